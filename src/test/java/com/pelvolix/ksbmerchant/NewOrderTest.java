/*
 * Drives the new-order screen: typing a buyer phone starts a buyer lookup, the address field's
 * dropdown fills asynchronously, and confirming posts the order. Each test then reads the server's
 * waiting orders (status 0) to check what was sent. The helpers first wait for a dropdown entry to
 * appear and then pick it through the field's item click listener, so the order of typing, waiting
 * and picking matters. The tests cover a known buyer, a new buyer choosing a nearby place, a
 * failed post, missing fields, and a far buyer who needs confirming.
 */
package com.pelvolix.ksbmerchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;

import com.pelvolix.ksbmerchant.activity.NewOrderActivity;
import com.pelvolix.kuaisongbaomerchant.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Placing an order for a known or a new buyer. */
public class NewOrderTest extends ShopTest {

    /**
     * Returns the obj array of this shop's status-0 orders. The tests read index 0 as the order
     * just placed, and use the array's length to show that no order was added.
     */
    private JSONArray waitingOrders() throws Exception {
        return post("/mobile/order/sp/query", params("sp_id", spId, "status", "0")).getJSONArray("obj");
    }

    /** Picks the dropdown's entry that reads text, as a tap on it does. */
    private static void pick(NewOrderActivity screen, String text) {
        AutoCompleteTextView address = screen.findViewById(R.id.autoCompleteTextView_buyer_address);
        ListAdapter offered = address.getAdapter();
        for (int i = 0; i < offered.getCount(); i++) {
            if (offered.getItem(i).equals(text)) {
                address.setText(text);
                // The listener is called directly with position i as both position and id, and
                // with a null parent and view, so the screen's handler has to work from the
                // position. setText runs first, so the field already reads the picked text when
                // the handler runs.
                address.getOnItemClickListener().onItemClick(null, null, i, i);
                return;
            }
        }
        // Reached when no entry equals text, for example if the adapter still holds an earlier
        // list because no awaitOffered came first.
        throw new AssertionError(text + " not offered");
    }

    /**
     * Polls until the address field's adapter holds an entry equal to text. The adapter is fetched
     * again on each poll and may be null before the first suggestions arrive; null counts as not
     * yet offered.
     */
    private static void awaitOffered(NewOrderActivity screen, String text) {
        AutoCompleteTextView address = screen.findViewById(R.id.autoCompleteTextView_buyer_address);
        await(text + " offered", () -> {
            ListAdapter offered = address.getAdapter();
            for (int i = 0; offered != null && i < offered.getCount(); i++) {
                if (offered.getItem(i).equals(text)) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void aKnownBuyerFillsTheNameAndOffersItsAddresses() throws Exception {
        // An earlier order for this phone at another address makes the buyer known with two
        // addresses. The test expects the lookup to fill the name and a default address and door,
        // and to offer 河坊街 with door 5号 as a second choice.
        post("/mobile/order/sp/save", params("sp_id", spId, "buyer_name", "陈女士", "buyer_phone", "13700000001",
                "buyer_address", "河坊街", "buyer_address_detail", "5号", "order_source", "KSB"));
        NewOrderActivity screen = start(NewOrderActivity.class);
        type(screen, R.id.editText_buyer_phone, "13700000001");
        await("buyer", () -> "陈女士".equals(text(screen, R.id.editText_buyer_name)));
        assertEquals("湖滨银泰", text(screen, R.id.autoCompleteTextView_buyer_address));
        assertEquals("B座1201", text(screen, R.id.editText_door));
        awaitOffered(screen, "河坊街");
        // Picking the other saved address must also replace the door with the door saved for that
        // address.
        pick(screen, "河坊街");
        assertEquals("5号", text(screen, R.id.editText_door));

        type(screen, R.id.autoCompleteTextView_platform, "其他");
        click(screen, R.id.button_confirm);
        awaitToast("发单成功");
        assertTrue(screen.isFinishing());
        // The test expects the placed order to keep source KSB even though 其他 was typed as the
        // platform.
        JSONObject placed = waitingOrders().getJSONObject(0);
        assertEquals("河坊街", placed.getString("buyer_address"));
        assertEquals("5号", placed.getString("buyer_address_detail"));
        assertEquals("KSB", placed.getString("order_source"));
    }

    @Test
    public void aNewBuyerIsToldAndPicksANearbyPlaceWhoseCoordinatesGoWithTheOrder() throws Exception {
        NewOrderActivity screen = start(NewOrderActivity.class);
        type(screen, R.id.editText_buyer_phone, "13700000009");
        // An unknown phone gives a toast instead of a filled-in buyer. Typing 广场 is then expected
        // to bring up nearby places.
        awaitToast("无此用户");
        type(screen, R.id.autoCompleteTextView_buyer_address, "广场");
        awaitOffered(screen, "武林广场");
        awaitOffered(screen, "西湖文化广场");
        pick(screen, "武林广场");
        type(screen, R.id.autoCompleteTextView_platform, "美团外卖");
        click(screen, R.id.button_confirm);
        awaitToast("发单成功");
        JSONObject placed = waitingOrders().getJSONObject(0);
        assertEquals("武林广场", placed.getString("buyer_address"));
        assertEquals("MT", placed.getString("order_source"));
        // The picked place's coordinates go with the order, and the server records a distance of
        // 0.5 and a fee of 5 for it.
        assertEquals(0.5, placed.getDouble("distance"), 0.001);
        assertEquals(5, placed.getDouble("order_fee"), 0.001);
    }

    @Test
    public void aNearbyPlaceForAKnownBuyerKeepsTheDoorAndAFailedPostCanBeSentAgain() throws Exception {
        NewOrderActivity screen = start(NewOrderActivity.class);
        type(screen, R.id.editText_buyer_phone, "13700000009");
        awaitToast("无此用户");
        type(screen, R.id.editText_buyer_phone, "13700000001");
        // Waiting for the door rather than the name makes sure the known buyer's door is filled
        // before a place is picked over it.
        await("buyer", () -> "B座1201".equals(text(screen, R.id.editText_door)));
        type(screen, R.id.autoCompleteTextView_buyer_address, "广场");
        awaitOffered(screen, "武林广场");
        pick(screen, "武林广场");
        // A nearby place carries no door of its own, so the known buyer's door stays.
        assertEquals("B座1201", text(screen, R.id.editText_door));

        type(screen, R.id.autoCompleteTextView_platform, "其他");
        // From here on, posts fail. After the failure the confirm button must be clickable again,
        // so the order can be sent again.
        serverUnreachable();
        click(screen, R.id.button_confirm);
        // String.valueOf turns a missing toast into the text "null", so the poll simply keeps
        // waiting until the failure toast appears.
        await("failure", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("服务器连接失败!"));
        assertTrue(screen.findViewById(R.id.button_confirm).isClickable());
    }

    @Test
    public void anEmptyPhoneOrNoPlatformIsRefused() throws Exception {
        NewOrderActivity screen = start(NewOrderActivity.class);
        click(screen, R.id.button_confirm);
        awaitToast("手机号不能为空");
        type(screen, R.id.editText_buyer_phone, "13700000009");
        awaitToast("无此用户");
        type(screen, R.id.autoCompleteTextView_buyer_address, "河坊街");
        click(screen, R.id.button_confirm);
        awaitToast("请选择外卖平台!");
        // The test expects two waiting orders before it starts, so a length of 2 shows that
        // neither refusal posted an order.
        assertEquals(2, waitingOrders().length());
    }

    @Test
    public void aBuyerThreeKilometresAwayIsAskedAboutFirst() throws Exception {
        NewOrderActivity screen = start(NewOrderActivity.class);
        type(screen, R.id.editText_buyer_phone, "13700000009");
        awaitToast("无此用户");
        type(screen, R.id.autoCompleteTextView_buyer_address, "西溪");
        awaitOffered(screen, "西溪湿地");
        pick(screen, "西溪湿地");
        type(screen, R.id.autoCompleteTextView_platform, "饿了么外卖");
        click(screen, R.id.button_confirm);
        // For a buyer the server later puts at 9.9 km, confirm shows a question dialog instead of
        // posting.
        assertNotNull(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "买家距离超过3公里,确定发单吗?"));
        // Cancel closes the dialog, makes confirm clickable again and posts nothing.
        clickInDialog("取消");
        assertTrue(screen.findViewById(R.id.button_confirm).isClickable());
        assertEquals(2, waitingOrders().length());
        click(screen, R.id.button_confirm);
        // Dismissing the dialog without pressing a button must also re-enable confirm. That
        // happens on the main looper, hence the await.
        ShadowDialog.getLatestDialog().cancel(); // as a touch outside it does
        await("confirm enabled", () -> screen.findViewById(R.id.button_confirm).isClickable());

        click(screen, R.id.button_confirm);
        clickInDialog("确定");
        awaitToast("发单成功");
        JSONObject placed = waitingOrders().getJSONObject(0);
        assertEquals("ELE", placed.getString("order_source"));
        assertEquals(9.9, placed.getDouble("distance"), 0.001);
        // Only the third confirm, answered with 确定, posts the order, recorded with distance 9.9
        // and fee 19.
        assertEquals(19, placed.getDouble("order_fee"), 0.001);
    }
}
