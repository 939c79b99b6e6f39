/*
 * Exercises the address list screen, the add/edit screen and the parser for the address list
 * answer. Every test starts with an existing default address plus a non-default one added in
 * @Before, so the list opens with two rows and the default first. Screens are driven through the
 * controller kept in list. Rows are checked by asking the adapter for fresh views and comparing
 * which of two drawables marks the default.
 */
package com.pelvolix.ksbmerchant;

import static com.pelvolix.ksbmerchant.InfoTest.app;
import static com.pelvolix.ksbmerchant.InfoTest.placeDevice;
import static com.pelvolix.ksbmerchant.InfoTest.runLocationService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvolix.ksbmerchant.activity.AddAddressActivity;
import com.pelvolix.ksbmerchant.activity.AddressListActivity;
import com.pelvolix.ksbmerchant.bean.AddressListBean;
import com.pelvolix.ksbmerchant.utils.ParseJson;
import com.pelvolix.ksbmerchant.utils.SharePrefUtil;
import com.pelvolix.kuaisongbaomerchant.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** The merchant's addresses: the list, a new one, editing, deleting and the default. */
public class AddressTest extends ShopTest {
    /**
     * Controller of the list screen that is currently open. It is kept so that a test can cycle
     * its lifecycle, and so that item and awaitCount can reach its ListView.
     */
    private ActivityController<AddressListActivity> list;

    @Before
    public void aSecondAddress() {
        // Added directly on the server with is_default 0, so it comes after the default and the
        // mark stays where it was.
        post("/mobile/sp/add_address", params("sp_id", spId, "contact", "李四", "phone", "13800000010",
                "address", "武林广场", "address_detail", "2号门", "province", "浙江省", "city", "杭州市",
                "district", "下城区", "x", "120.1628", "y", "30.2735", "is_default", "0"));
    }

    private AddressListActivity openList(int count) {
        list = Robolectric.buildActivity(AddressListActivity.class).setup();
        return awaitCount(count);
    }

    private AddressListActivity awaitCount(int count) {
        ListView view = list.get().findViewById(R.id.listView_address);
        // Waits on the adapter's count, because the rows only fill in once an answer arrives, not
        // during setup.
        await(count + " addresses", () -> view.getAdapter().getCount() == count);
        return list.get();
    }

    private View item(int position) {
        ListView view = list.get().findViewById(R.id.listView_address);
        // Builds a fresh row without a recycled view, so the row shows the adapter's current data.
        return view.getAdapter().getView(position, null, view);
    }

    /**
     * The two images a row can show for default and non-default; tests compare these resource ids
     * with what drawableOf reports.
     */
    private static final int MARKED = R.drawable.nsdk_drawable_rg_hud_back;
    private static final int UNMARKED = R.drawable.nsdk_drawable_rg_gps_progressbar_style;

    /**
     * Reads one address as the server holds it, so a test can check what a screen actually sent.
     */
    private JSONObject serverAddress(int position) throws Exception {
        return post("/mobile/sp/address_list", params("sp_id", spId)).getJSONArray("obj").getJSONObject(position);
    }

    @Test
    public void listShowsTheServersAddressesWithTheDefaultMarked() {
        openList(2);
        View first = item(0);
        assertEquals("张三", ((TextView) first.findViewById(R.id.textView_shipper_name)).getText().toString());
        assertEquals("中山北路599号", ((TextView) first.findViewById(R.id.textView_address_detail)).getText().toString());
        assertEquals(MARKED, drawableOf(first, R.id.imageView_setDefault));
        View second = item(1);
        assertEquals("13800000010", ((TextView) second.findViewById(R.id.textView_shipper_phone)).getText().toString());
        assertEquals(UNMARKED, drawableOf(second, R.id.imageView_setDefault));
    }

    @Test
    public void newAddressStartsFromTheLocationAndJoinsTheListAsDefault() {
        // The device is placed before the list opens. The add screen is started from the intent
        // the list fired, and the street field only fills after runLocationService. Province, city
        // and district are then joined with slashes, and the position and district are saved to
        // preferences.
        placeDevice(30.2633, 120.1647);
        AddressListActivity screen = openList(2);
        click(screen, R.id.button_confirm);
        AddAddressActivity add = start(AddAddressActivity.class, nextScreen(screen, AddAddressActivity.class));
        runLocationService();
        await("located", () -> "延安路376号".equals(text(add, R.id.editText_street)));
        assertEquals("浙江省/杭州市/下城区", text(add, R.id.editText_ssq));
        assertEquals("120.1647", SharePrefUtil.getString(app(), "sp_x", ""));
        assertEquals("下城区", SharePrefUtil.getString(app(), "district", ""));

        View addView = add.getWindow().getDecorView();
        // The default image and its label both toggle the same mark: on, off, then on again before
        // saving.
        click(add, R.id.imageView_default);
        assertEquals(MARKED, drawableOf(addView, R.id.imageView_default));
        click(add, R.id.textView_default);
        assertEquals(UNMARKED, drawableOf(addView, R.id.imageView_default));
        click(add, R.id.imageView_default);
        type(add, R.id.editText_contacts, "王五");
        type(add, R.id.editText_shipper_phone, "13800000011");
        click(add, R.id.button_confirm);
        awaitToast("设置成功");
        assertTrue(add.isFinishing());

        // Taking the list through pause, stop, restart, start and resume makes it load again. It
        // must then show three rows, with the new address marked and the old default unmarked.
        list.pause().stop().restart().start().resume();
        awaitCount(3);
        assertEquals("王五", ((TextView) item(2).findViewById(R.id.textView_shipper_name)).getText().toString());
        assertEquals(MARKED, drawableOf(item(2), R.id.imageView_setDefault));
        assertEquals(UNMARKED, drawableOf(item(0), R.id.imageView_setDefault));
    }

    @Test
    public void editOpensPrefilledGeocodesTheStreetAndSaves() throws Exception {
        AddressListActivity screen = openList(2);
        // The row's edit link opens the add screen with contact, places, street and door number
        // filled in from that address.
        item(1).findViewById(R.id.textView_edit).performClick();
        AddAddressActivity edit = start(AddAddressActivity.class, nextScreen(screen, AddAddressActivity.class));
        assertEquals("李四", text(edit, R.id.editText_contacts));
        assertEquals("浙江省/杭州市/下城区", text(edit, R.id.editText_ssq));
        assertEquals("武林广场", text(edit, R.id.editText_street));
        assertEquals("2号门", text(edit, R.id.editText_door_num));
        // the last position located lies in another city
        SharePrefUtil.saveString(app(), "province", "上海市");
        SharePrefUtil.saveString(app(), "city", "上海市");
        SharePrefUtil.saveString(app(), "district", "黄浦区");
        // Saving must take city, province and district from the address being edited rather than
        // from preferences, and the longitude must be geocoded from the new street.
        type(edit, R.id.editText_street, "延安路258号");
        type(edit, R.id.editText_door_num, "3号门");
        click(edit, R.id.button_confirm);
        awaitToast("编辑地址成功");
        assertTrue(edit.isFinishing());
        JSONObject saved = serverAddress(1);
        assertEquals("延安路258号", saved.getString("address"));
        assertEquals("3号门", saved.getString("address_detail"));
        assertEquals("120.1638", saved.getString("x"));
        assertEquals("杭州市", saved.getString("city"));
        assertEquals("浙江省", saved.getString("province"));
        assertEquals("下城区", saved.getString("district"));
    }

    @Test
    public void theDefaultIsNotDeletedAnotherIs() {
        openList(2);
        // Deleting the default row is refused with a toast; deleting the other row succeeds, and
        // the list loads again with one row.
        item(0).findViewById(R.id.textView_delete).performClick();
        awaitToast("默认不能删除");
        item(1).findViewById(R.id.textView_delete).performClick();
        awaitToast("删除成功");
        awaitCount(1);
    }

    @Test
    public void setDefaultMovesTheMarkAndKeepsItsCityAndCoordinates() throws Exception {
        openList(2);
        // Making the second address the default must copy its coordinates and city into
        // preferences and move the mark once the list loads again, and the server must then hold
        // is_default 1 for it.
        item(1).findViewById(R.id.textView_setDefault).performClick();
        awaitToast("设置成功");
        assertEquals("120.1628", SharePrefUtil.getString(app(), "sp_x", ""));
        assertEquals("30.2735", SharePrefUtil.getString(app(), "sp_y", ""));
        assertEquals("杭州市", SharePrefUtil.getString(app(), "city", ""));
        await("list reloaded", () -> drawableOf(item(1), R.id.imageView_setDefault) == MARKED);
        assertEquals(UNMARKED, drawableOf(item(0), R.id.imageView_setDefault));
        assertEquals("1", serverAddress(1).getString("is_default"));

        // unsent, the choice leaves the city and coordinates of the address that stays the default
        serverUnreachable();
        item(0).findViewById(R.id.textView_setDefault).performClick();
        awaitToast("服务器连接失败!");
        assertEquals("120.1628", SharePrefUtil.getString(app(), "sp_x", ""));
        assertEquals("30.2735", SharePrefUtil.getString(app(), "sp_y", ""));
    }

    @Test
    public void addressListAnswerBecomesBeansWithNullPlacesEmpty() throws Exception {
        // An address sent with only contact, phone and street has no places or coordinates on the
        // server; the parser must turn those into empty strings, while the default address keeps
        // all its values.
        post("/mobile/sp/add_address", params("sp_id", spId, "contact", "赵六", "phone", "13800000012",
                "address", "河坊街100号"));
        String answer = post("/mobile/sp/address_list", params("sp_id", spId)).toString();
        List<AddressListBean> beans = ParseJson.parseJsonToAddressList(answer);
        // Three beans in server order: the default, then the one from @Before, then this one.
        assertEquals(3, beans.size());
        AddressListBean first = beans.get(0);
        assertEquals("张三", first.getShipper_name());
        assertEquals("1", first.getIs_default());
        assertEquals(spId, first.getSp_id());
        assertEquals("下城区", first.getDistrict_name());
        assertEquals("120.1655", first.getAddress_x());
        AddressListBean last = beans.get(2);
        assertEquals("河坊街100号", last.getShipper_address());
        assertEquals("0", last.getIs_default());
        assertEquals("", last.getProvince_name());
        assertEquals("", last.getCity_name());
        assertEquals("", last.getDistrict_name());
        assertEquals("", last.getAddress_x());
        assertEquals("", last.getAddress_y());
    }
}
