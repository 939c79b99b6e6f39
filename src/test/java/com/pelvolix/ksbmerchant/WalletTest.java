/*
 * Drives the wallet, recharge and spending-history screens under Robolectric against the backend
 * that ShopTest's setup fills, each test using await for the asynchronous answers before checking
 * views. Balances follow from the seed credit of 50 less a fee of 5 for each order that deliver
 * completes, so the expected numbers depend on that helper. The recharge tests take the card,
 * payment-method and confirm steps in the order the screen checks them. Two tests make the charge
 * request fail: one picks a card the server refuses, and the other sets http.proxyPort to a local
 * server that answers 502.
 */
package com.pelvolix.ksbmerchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelvolix.ksbmerchant.activity.HistoryConsumeActivity;
import com.pelvolix.ksbmerchant.activity.MyWalletActivity;
import com.pelvolix.ksbmerchant.activity.RechargeActivity;
import com.pelvolix.kuaisongbaomerchant.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;

/** The wallet, recharging it, and the spending history. A new merchant starts with the seed's credit of 50. */
public class WalletTest extends ShopTest {

    @Test
    public void walletShowsTheBalanceAndTodaysEntriesAndLeadsOn() throws Exception {
        // One delivery leaves 50 - 5 = 45, and the list then holds two entries: the fee and the
        // seed credit.
        deliver(1);
        MyWalletActivity wallet = start(MyWalletActivity.class);
        await("balance", () -> text(wallet, R.id.textView_wallet_balance).equals("余额: 45.0"));
        ListView list = wallet.findViewById(R.id.listView_wallet);
        // Entries come newest first, so the fee is at index 0 and the seed credit at index 1.
        await("entries", () -> list.getAdapter().getCount() == 2);
        View spent = list.getAdapter().getView(0, null, list);
        assertEquals("消费", textOf(spent, R.id.textView_money_type));
        assertEquals("-5.0", textOf(spent, R.id.textView_money));
        // Spending is drawn in the zhichu colour, so changing the colour resource for outgoing
        // money breaks this check.
        assertEquals(wallet.getResources().getColor(R.color.zhichu),
                ((TextView) spent.findViewById(R.id.textView_money)).getCurrentTextColor());
        assertEquals("余额:   45.0", textOf(spent, R.id.textView_balance));
        // Entries show only the time of day, as hh:mm:ss.
        assertTrue(textOf(spent, R.id.textView_date).matches("\\d\\d:\\d\\d:\\d\\d"));
        View credit = list.getAdapter().getView(1, null, list);
        assertEquals("充值", textOf(credit, R.id.textView_money_type));
        assertEquals("+50.0", textOf(credit, R.id.textView_money));

        // Each row must open its own screen, so each tap is followed by a check of the activity it
        // started.
        click(wallet, R.id.relativeLayout_recharge);
        nextScreen(wallet, RechargeActivity.class);
        click(wallet, R.id.relativeLayout_history);
        nextScreen(wallet, HistoryConsumeActivity.class);
    }

    /**
     * Gives the resource that the view's background drawable was created from, which tells whether
     * a card is drawn as chosen.
     */
    private static int backgroundOf(Activity screen, int id) {
        return shadowOf(screen.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void rechargeAsksForAChargeAndThePaymentStandInPaysNothing() throws Exception {
        RechargeActivity recharge = start(RechargeActivity.class);
        // The cards come from the server; waiting for the last one's label makes sure the list is
        // filled before any tap.
        await("cards", () -> text(recharge, R.id.textView_4).equals("1000元(停售)"));
        assertEquals("50元", text(recharge, R.id.textView_1));
        assertEquals(View.VISIBLE, recharge.findViewById(R.id.textView_3).getVisibility());
        assertTrue(recharge.findViewById(R.id.textView_5).getVisibility() != View.VISIBLE);

        // The amount is checked before the payment method, so confirming with neither chosen must
        // give the amount toast first.
        click(recharge, R.id.button_confirm);
        awaitToast("请选择充值金额");
        click(recharge, R.id.textView_2);
        // The chosen card takes the horizontal drawable, while the others, such as textView_1,
        // keep the plain one.
        assertEquals(R.drawable.nsdk_drawable_rg_ic_get_return_horizontal, backgroundOf(recharge, R.id.textView_2));
        assertEquals(R.drawable.nsdk_drawable_rg_ic_get_return, backgroundOf(recharge, R.id.textView_1));
        click(recharge, R.id.button_confirm);
        awaitToast("请选择支付方式");
        click(recharge, R.id.relativeLayout_alipay);
        assertEquals(R.drawable.nsdk_drawable_rg_bg_zoomout_prj_center_selector_night,
                shadowOf(((ImageView) recharge.findViewById(R.id.imageView_selector2)).getDrawable()).getCreatedFromResId());
        click(recharge, R.id.button_confirm);

        // A one-element array lets the await lambda store the started request, since a lambda may
        // only capture effectively final locals.
        ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
        await("payment screen", () -> (request[0] = shadowOf(recharge).getNextStartedActivityForResult()) != null);
        Intent payment = request[0].intent;
        assertTrue(payment.getStringExtra("com.pingplusplus.android.PaymentActivity.CHARGE").contains("\"channel\":\"alipay\""));
        // The intent names an activity alias, and targetActivity gives the class that is built to
        // run it.
        ActivityInfo screen = RuntimeEnvironment.getApplication().getPackageManager()
                .getActivityInfo(payment.getComponent(), 0);
        Activity payer = Robolectric.buildActivity(Class.forName(screen.targetActivity).asSubclass(Activity.class), payment)
                .create().get();
        // The payment activity finishes during create, so its result is already set when it is
        // handed back to the recharge screen.
        assertTrue(payer.isFinishing());
        // Handing back the result runs the screen's result handling, which shows the outcome in a
        // dialog.
        shadowOf(recharge).receiveResult(payment, shadowOf(payer).getResultCode(), shadowOf(payer).getResultIntent());
        assertNotNull(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "fail,未付款(支付服务替身,不扣款)"));
        ShadowDialog.getLatestDialog().dismiss();
        // Dismissing the dialog leads to the screen finishing; idling the main looper runs the
        // queued work before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(recharge.isFinishing());
        // The balance asked from the server is still the seed's 50, compared with a delta of 0.
        assertEquals(50, post("/mobile/pay/sp_account", params("sp_id", spId)).getJSONObject("obj").getDouble("balance"), 0);
    }

    @Test
    public void aCardTheServerRefusesShowsWhy() {
        RechargeActivity recharge = start(RechargeActivity.class);
        await("cards", () -> text(recharge, R.id.textView_4).equals("1000元(停售)"));
        // The last card is one the server refuses to charge, so confirming shows the reason in a
        // dialog and no payment screen starts.
        click(recharge, R.id.textView_4);
        click(recharge, R.id.relativeLayout_weixin);
        click(recharge, R.id.button_confirm);
        await("refusal", () -> ShadowDialog.getLatestDialog() != null);
        assertNotNull(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "请求出错,该充值卡已停售"));
    }

    @Test
    public void aChargeAnswerThatIsNotJsonShowsThatTheRequestFailed() throws Exception {
        RechargeActivity recharge = start(RechargeActivity.class);
        await("cards", () -> text(recharge, R.id.textView_4).equals("1000元(停售)"));
        click(recharge, R.id.textView_1);
        click(recharge, R.id.relativeLayout_alipay);
        // Port 0 lets the system pick a free port; every path answers 502 with an HTML page, which
        // cannot be parsed as JSON.
        HttpServer gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        gateway.createContext("/", exchange -> {
            byte[] page = "<html>502 Bad Gateway</html>".getBytes("UTF-8");
            exchange.sendResponseHeaders(502, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        gateway.start();
        // The charge request goes to this local server once http.proxyPort holds its port.
        System.setProperty("http.proxyPort", String.valueOf(gateway.getAddress().getPort()));
        try {
            click(recharge, R.id.button_confirm);
            await("refusal", () -> ShadowDialog.getLatestDialog() != null);
            assertNotNull(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "请求出错,请检查URL,URL无法获取charge"));
        } finally {
            gateway.stop(0);
        }
    }

    /** Lets the list report that its last item came into view, as scrolling to it does. */
    private static void scrollToLast(PullToRefreshListView pull) {
        ListView list = pull.getRefreshableView();
        // The selection is moved near the end, and 100 ms of main-looper time lets the list lay
        // out its last rows before the scroll callbacks are fed by hand.
        list.setSelection(list.getCount() - 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // onScroll gets the list's real first position and counts so that the library sees the
        // last item on screen; the idle state that follows lets its end-of-list handling run.
        pull.onScroll(list, list.getFirstVisiblePosition(), list.getChildCount(), list.getCount());
        pull.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    private static void pickDate(HistoryConsumeActivity history, int field, Calendar day) {
        // Opens the field's date picker, sets the day and presses the positive button; idling the
        // looper then runs what that button posted.
        click(history, field);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void historyOpensOnThisMonthPagesToTheEndAndReloadsForTheChosenDates() throws Exception {
        // Eleven fees plus the seed credit make 12 entries: a first page of 10, then a second page
        // of 2 with the credit last.
        deliver(11);
        HistoryConsumeActivity history = start(HistoryConsumeActivity.class);
        Calendar today = Calendar.getInstance();
        // The start field opens on the first day of this month, and the month number is not
        // zero-padded.
        assertEquals(today.get(Calendar.YEAR) + "-" + (today.get(Calendar.MONTH) + 1) + "-01",
                text(history, R.id.editText_start_time));
        PullToRefreshListView pull = history.findViewById(R.id.pullToRefreshListView_dummy);
        ListView list = pull.getRefreshableView();
        await("first page", () -> adapterOf(list).getCount() == 10);
        scrollToLast(pull);
        await("second page", () -> adapterOf(list).getCount() == 12);
        assertEquals("+50.0", textOf(adapterOf(list).getView(11, null, list), R.id.textView_money));
        scrollToLast(pull);
        // Scrolling again after the last page loads nothing and only shows the toast that all data
        // is loaded.
        awaitToast("数据加载完毕");

        Calendar yesterday = (Calendar) today.clone();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // Every entry was made today, so a range that ends yesterday leaves the list empty.
        pickDate(history, R.id.editText_end_time, yesterday);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(yesterday.getTime()), text(history, R.id.editText_end_time));
        await("no entries", () -> adapterOf(list).getCount() == 0);
        Calendar lastMonth = (Calendar) today.clone();
        lastMonth.add(Calendar.MONTH, -1);
        // A range from a month back through today brings all 12 entries back, shown again from a
        // first page of 10.
        pickDate(history, R.id.editText_start_time, lastMonth);
        pickDate(history, R.id.editText_end_time, today);
        await("first page again", () -> adapterOf(list).getCount() == 10);

        scrollToLast(pull);
        await("second page", () -> adapterOf(list).getCount() == 12);
        // Pulling to refresh starts again from the first page, so the second page's 2 entries are
        // dropped.
        pull(pull);
        await("reloaded", () -> adapterOf(list).getCount() == 10);
    }
}
