/*
 * Exercises the main screen, whose view pager holds three order lists (waiting, published,
 * abnormal), each inside a pull-to-refresh view, together with its side menu, its platform and
 * number filters, and the actions on single orders. The helpers reach a tab's list through the
 * pager adapter's fragment, wait for its count, and build row views from its adapter to read texts
 * and drawables. The main field must be set, by openMain or directly, before any helper runs.
 * Orders are set up by posting to the server (save, publish) and checked through its query
 * endpoint, so each test moves orders between status 0, 1 and -1 and watches the matching tab
 * follow. The tests expect two waiting orders, MT20261202 and ELE20261201, before they start.
 */
package com.pelvolix.ksbmerchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelvolix.ksbmerchant.activity.AboutUsActivity;
import com.pelvolix.ksbmerchant.activity.AddressListActivity;
import com.pelvolix.ksbmerchant.activity.EditPassActivity;
import com.pelvolix.ksbmerchant.activity.MainActivity;
import com.pelvolix.ksbmerchant.activity.MyWalletActivity;
import com.pelvolix.ksbmerchant.activity.StatisticsActivity;
import com.pelvolix.ksbmerchant.adapter.MyFragmentPagerAdapter;
import com.pelvolix.kuaisongbaomerchant.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;


/** The main screen's three tabs, its side menu and filters, and acting on orders. */
public class OrderTest extends ShopTest {
    /**
     * The screen under test. Every list helper reads it, so it must be assigned before they are
     * called.
     */
    private MainActivity main;

    /**
     * Saves a waiting order for this shop with fixed shop and buyer data. x and y set the buyer's
     * position, source sets the platform, and number is the order number a row shows as NO.
     * followed by the number.
     */
    private void order(String source, String number, String address, String x, String y) {
        post("/mobile/order/sp/save", params("sp_id", spId, "sp_x", "120.1655", "sp_y", "30.2771",
                "buyer_name", "周先生", "buyer_phone", "13700000005", "buyer_address", address,
                "buyer_address_detail", "", "buyer_x", x, "buyer_y", y, "order_source", source, "order_no", number));
    }

    /**
     * Starts the main screen and blocks until the first tab lists ordersInFirstTab orders, so
     * later lookups see a loaded list.
     */
    private MainActivity openMain(int ordersInFirstTab) {
        main = start(MainActivity.class);
        awaitCount(0, ordersInFirstTab);
        return main;
    }

    /**
     * Takes the fragment for the given tab from the pager adapter and finds its pull-to-refresh
     * list. The fragment's view must already exist, so the page has to have been created.
     */
    private PullToRefreshListView pullList(int tab) {
        MyFragmentPagerAdapter pages = (MyFragmentPagerAdapter) ((ViewPager) main.findViewById(R.id.viewPager_main)).getAdapter();
        return pages.getItem(tab).getView().findViewById(R.id.pullToRefreshListView_dummy);
    }

    /**
     * The adapter is fetched again on every call, so a poll also sees an adapter the screen has
     * replaced.
     */
    private ListAdapter orders(int tab) {
        return adapterOf(pullList(tab).getRefreshableView());
    }

    /**
     * Polls until the tab's list shows exactly count orders; a count of 0 waits for an emptied
     * list.
     */
    private void awaitCount(int tab, int count) {
        await(count + " orders in tab " + tab, () -> orders(tab).getCount() == count);
    }

    /**
     * Builds a fresh row view with no recycled view, so its texts reflect the adapter's current
     * data.
     */
    private View item(int tab, int position) {
        return orders(tab).getView(position, null, pullList(tab).getRefreshableView());
    }

    /**
     * Clicks the title for the page (0 waiting, 1 published, 2 abnormal) and runs pending
     * main-looper work, so the pager has switched before any assertion runs.
     */
    private void showPage(int page) {
        click(main, new int[]{R.id.textView_wait_send, R.id.textView_wait_take, R.id.textView_abnormal}[page]);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tabsShowThisShopsOrdersAndTheirTitlesSwitchPages() throws Exception {
        // An order saved for a second shop is never shown, which checks that the tabs hold only
        // this shop's orders.
        String other = register("13800000002", "secret2");
        post("/mobile/order/sp/save", params("sp_id", other, "buyer_phone", "13700000006", "buyer_address", "河坊街",
                "order_source", "KSB"));
        // Publishing the MT order moves it to tab 1 and leaves only the ELE order in tab 0, hence
        // openMain(1).
        post("/mobile/order/sp/publish", params("sp_id", spId, "id", orderId(0, "MT20261202")));
        openMain(1);
        View first = item(0, 0);
        assertEquals("NO.ELE20261201", textOf(first, R.id.textView_platform_num));
        assertEquals("湖滨银泰B座1201", textOf(first, R.id.textView_food_address));
        assertEquals("2.3km", textOf(first, R.id.textView_distance));
        TextView[] titles = {main.findViewById(R.id.textView_wait_send), main.findViewById(R.id.textView_wait_take),
                main.findViewById(R.id.textView_abnormal)};
        // The selected tab's title is disabled, so the current tab's title cannot be clicked
        // again.
        assertFalse(titles[0].isEnabled());

        showPage(1);
        assertEquals(1, ((ViewPager) main.findViewById(R.id.viewPager_main)).getCurrentItem());
        assertFalse(titles[1].isEnabled());
        assertTrue(titles[0].isEnabled());
        assertEquals(main.getResources().getColor(R.color.order_tv), titles[1].getCurrentTextColor());
        awaitCount(1, 1);
        assertEquals("王师傅", textOf(item(1, 0), R.id.textView_sender_name));

        showPage(2);
        awaitCount(2, 0);
        // An empty tab hides its list and shows the no-info image, which sits in the list's
        // parent.
        assertEquals(View.VISIBLE, ((View) pullList(2).getParent()).findViewById(R.id.imageView_no_info).getVisibility());
        assertEquals(View.GONE, pullList(2).getRefreshableView().getVisibility());
    }

    /** The id of the order with number no among the server's orders of status. */
    private String orderId(int status, String no) throws Exception {
        // Status 0, 1 or 2 maps to server status 0, 1 or -1, the same split as the three tabs. A
        // number not found fails the test.
        org.json.JSONArray list = post("/mobile/order/sp/query", params("sp_id", spId, "status",
                new String[]{"0", "1", "-1"}[status])).getJSONArray("obj");
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getString("order_no").equals(no)) {
                return list.getJSONObject(i).getString("id");
            }
        }
        throw new AssertionError("no order " + no);
    }

    @Test
    public void pullingAnEmptyTabReloadsItsOrders() throws Exception {
        openMain(2);
        showPage(1);
        awaitCount(1, 0);
        // The MT order is published on the server only after tab 1 was seen empty. The tab changes
        // only if the pull fetches again, so the count reaching 1 shows the pull reloaded it.
        post("/mobile/order/sp/publish", params("sp_id", spId, "id", orderId(0, "MT20261202")));
        pull(pullList(1));
        awaitCount(1, 1);
    }

    @Test
    public void sideMenuShowsTheShopAndOpensEachScreen() {
        openMain(2);
        click(main, R.id.relativeLayout_open);
        View menu = main.findViewById(R.id.textView_shipper_name);
        assertTrue(menu.isShown());
        assertEquals("张记小吃", ((TextView) menu).getText().toString());
        int[] entries = {R.id.relativeLayout_my_wallet, R.id.relativeLayout_data_statistics,
                R.id.relativeLayout_my_address, R.id.relativeLayout_about_us, R.id.relativeLayout_edit_pass};
        Class<?>[] screens = {MyWalletActivity.class, StatisticsActivity.class, AddressListActivity.class,
                AboutUsActivity.class, EditPassActivity.class};
        // Each menu entry must start the screen at the same index of screens, and nextScreen
        // checks the class of the started activity.
        for (int i = 0; i < entries.length; i++) {
            click(main, entries[i]);
            nextScreen(main, screens[i].asSubclass(android.app.Activity.class));
        }
        click(main, R.id.relativeLayout_exit);
        AlertDialog exit = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您是要退出应用吗?", shadowOf(exit).getMessage().toString());
        // The negative button dismisses the exit question without finishing the main screen.
        // Idling the looper lets the dismiss run before the checks.
        exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(exit.isShowing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void eachPlatformRowNarrowsTheListToItsOrders() {
        // These three orders bring the first tab to five, one for each platform row, all at the
        // same place.
        order("BD", "B1", "武林广场", "120.1628", "30.2735");
        order("TB", "T1", "武林广场", "120.1628", "30.2735");
        order("KSB", "K1", "武林广场", "120.1628", "30.2735");
        openMain(5);
        int[] rows = {R.id.linearLayout_tb, R.id.linearLayout_ele, R.id.linearLayout_bd, R.id.linearLayout_mt,
                R.id.linearLayout_ksb};
        String[] numbers = {"NO.T1", "NO.ELE20261201", "NO.B1", "NO.MT20261202", "NO.K1"};
        int[] logos = {R.drawable.nsdk_drawable_rg_bg_enlargeroadmap_distance, R.drawable.nsdk_drawable_rg_assist_children,
                R.drawable.nsdk_drawable_common_bg_red_ellipse, R.drawable.nsdk_drawable_rg_bg_gps_status,
                R.drawable.nsdk_drawable_rg_bg_zoomout_prj_center_pressed};
        for (int i = 0; i < rows.length; i++) {
            // The refresh broadcast brings the list back to all five orders before each filter, so
            // every row is tested from the full list.
            main.sendBroadcast(new Intent("action_refresh_order_listview"));
            awaitCount(0, 5);
            click(main, R.id.relativeLayuot_platform);
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            popup.getContentView().findViewById(rows[i]).performClick();
            awaitCount(0, 1);
            assertEquals(numbers[i], textOf(item(0, 0), R.id.textView_platform_num));
            // The row's platform logo is compared by drawable resource id.
            assertEquals(logos[i], drawableOf(item(0, 0), R.id.imageView_platform));
            assertFalse(popup.isShowing());
        }
    }

    @Test
    public void numberFilterRefusesAnEmptyNumberAndNarrowsToOne() {
        openMain(2);
        click(main, R.id.relativeLayuot_no);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Searching with an empty number gives a toast, and the list is left as it is.
        popup.findViewById(R.id.button_search_no).performClick();
        awaitToast("编号不能为空");
        ((TextView) popup.findViewById(R.id.editText_search_no)).setText("MT20261202");
        popup.findViewById(R.id.button_search_no).performClick();
        awaitCount(0, 1);
        assertEquals("NO.MT20261202", textOf(item(0, 0), R.id.textView_platform_num));
    }

    @Test
    public void backOnceOnlyHints() {
        openMain(2);
        // A single back press only shows the press-again hint; the screen keeps running.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        awaitToast("再按一次退出程序");
        assertFalse(main.isFinishing());
    }

    // ---- acting on orders

    @Test
    public void foodCompletePublishesToAFreeCourierOrLeavesItWaiting() {
        // With K1 the first tab holds three orders. Each food-complete click on row 0 publishes
        // that order, so the tab goes from 3 to 2 to 1 to 0.
        order("KSB", "K1", "武林广场", "120.1628", "30.2735");
        openMain(3);
        for (int published = 1; published <= 3; published++) {
            item(0, 0).findViewById(R.id.textView_food_complete).performClick();
            awaitCount(0, 3 - published);
        }
        showPage(1);
        awaitCount(1, 3);
        // newest first: K1 was published first, the seed's ELE order last
        assertEquals("王师傅", textOf(item(1, 0), R.id.textView_sender_name));
        // The elapsed-time text must read 14 or 15 minutes followed by two digits of seconds.
        assertTrue(textOf(item(1, 0), R.id.textView_minute).matches("1[45]分\\d\\d秒"));
        assertEquals("确定", textOf(item(1, 0), R.id.textView_confirm));
        assertEquals("李师傅", textOf(item(1, 1), R.id.textView_sender_name));
        // The third published order got no courier: it shows no name and a waiting-for-assignment
        // text, and its button offers cancel instead of confirm.
        View waiting = item(1, 2);
        assertEquals("", textOf(waiting, R.id.textView_sender_name));
        assertEquals("等待分配", textOf(waiting, R.id.textView_minute));
        assertEquals("取消", textOf(waiting, R.id.textView_confirm));

        // Cancelling picks a reason in the first dialog and confirms in the second. The order then
        // leaves tab 1 and appears in the abnormal tab with a type image.
        waiting.findViewById(R.id.textView_confirm).performClick();
        clickInDialog("买家取消");
        clickInDialog("确定");
        awaitCount(1, 2);
        showPage(2);
        awaitCount(2, 1);
        assertEquals(R.drawable.nsdk_drawable_bg_texture, drawableOf(item(2, 0), R.id.im_abnormal_type));
    }

    @Test
    public void confirmedPickupLeavesTheLists() throws Exception {
        post("/mobile/order/sp/publish", params("sp_id", spId, "id", orderId(0, "MT20261202")));
        openMain(1);
        showPage(1);
        awaitCount(1, 1);
        // Confirming the pickup takes the order off the published tab without adding it to the
        // abnormal tab.
        item(1, 0).findViewById(R.id.textView_confirm).performClick();
        awaitToast("操作成功");
        awaitCount(1, 0);
        showPage(2);
        awaitCount(2, 0);
    }

    @Test
    public void abnormalCancelsWithTheChosenReasonAndTheCourierCanBeCalled() throws Exception {
        post("/mobile/order/sp/publish", params("sp_id", spId, "id", orderId(0, "MT20261202")));
        openMain(1);
        showPage(1);
        awaitCount(1, 1);
        item(1, 0).findViewById(R.id.textView_touch_sender).performClick();
        // Contacting the courier starts a dial intent carrying the courier's number and does not
        // place the call itself.
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000101", dial.getDataString());

        // Reporting the order abnormal with a chosen reason moves it to tab 2, where its button
        // changes to contacting the courier.
        item(1, 0).findViewById(R.id.textView_order_abnormal).performClick();
        clickInDialog("菜品不全");
        clickInDialog("确定");
        awaitCount(1, 0);
        showPage(2);
        awaitCount(2, 1);
        assertEquals(R.drawable.nsdk_drawable_common_bg_card_normal, drawableOf(item(2, 0), R.id.im_abnormal_type));
        assertEquals("联系配送员", textOf(item(2, 0), R.id.textView_confirm));
        item(2, 0).findViewById(R.id.textView_confirm).performClick();
        assertEquals("tel:13900000101", shadowOf(main).getNextStartedActivity().getDataString());

        // the next cancellation, with no reason chosen, carries none
        post("/mobile/order/sp/publish", params("sp_id", spId, "id", orderId(0, "ELE20261201")));
        // Tab 1 was emptied, so a pull is needed to load the newly published ELE order.
        pull(pullList(1));
        awaitCount(1, 1);
        item(1, 0).findViewById(R.id.textView_order_abnormal).performClick();
        clickInDialog("确定");
        awaitCount(1, 0);
        org.json.JSONArray abnormal = post("/mobile/order/sp/query", params("sp_id", spId, "status", "-1")).getJSONArray("obj");
        // Only the MT order carries the chosen reason as its remarks. The ELE order, cancelled
        // with no reason chosen, carries an empty one, so a reason is not carried over from one
        // dialog to the next.
        for (int i = 0; i < abnormal.length(); i++) {
            assertEquals(abnormal.getJSONObject(i).getString("order_no").startsWith("MT") ? "菜品不全" : "",
                    abnormal.getJSONObject(i).getString("remarks"));
        }
    }

    @Test
    public void ordersLoadInTheTabsAndroidRebuildsWithTheMainScreen() {
        // recreate() destroys and rebuilds the activity, as a configuration change does. The
        // rebuilt screen's first list is found by id rather than through the pager helpers and
        // must still load two orders.
        main = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
        ListView first = ((PullToRefreshListView) main.findViewById(R.id.pullToRefreshListView_dummy)).getRefreshableView();
        await("2 orders", () -> adapterOf(first).getCount() == 2);
    }

    @Test
    public void aCourierWithoutAPhoneIsNotDialled() throws Exception {
        post("/mobile/order/sp/publish", params("sp_id", spId, "id", orderId(0, "MT20261202")));
        post("/mobile/order/sp/publish", params("sp_id", spId, "id", orderId(0, "ELE20261201")));
        openMain(0);
        showPage(1);
        awaitCount(1, 2);
        // The second published row is expected to belong to a courier with no phone. Its contact
        // click shows a toast and starts no activity.
        View second = item(1, 1);
        assertEquals("李师傅", textOf(second, R.id.textView_sender_name));
        second.findViewById(R.id.textView_touch_sender).performClick();
        awaitToast("手机号为空");
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void aPlatformOrderShowsItsFirstDishAndListsThemAll() {
        order("KSB", "K1", "武林广场", "120.1628", "30.2735");
        openMain(3);
        // A KSB order shows a generic dish name. The platform order at row 2 shows its first dish
        // followed by .., and a click on it opens a dialog listing every dish with its quantity
        // and price.
        assertEquals("快餐", textOf(item(0, 0), R.id.textView_food_name));
        View platformOrder = item(0, 2);
        assertEquals("宫保鸡丁..", textOf(platformOrder, R.id.textView_food_name));
        platformOrder.findViewById(R.id.textView_food_name).performClick();
        ListView dishes = ShadowDialog.getLatestDialog().findViewById(R.id.listView_food);
        assertEquals(2, dishes.getAdapter().getCount());
        assertEquals("宫保鸡丁  x2  ¥36", ((TextView) dishes.getAdapter().getView(0, null, dishes)).getText().toString());
        assertEquals("米饭  x2  ¥4", ((TextView) dishes.getAdapter().getView(1, null, dishes)).getText().toString());
    }
}
