/*
 * Checks the statistics and history screens against orders moved through the server, and checks
 * that the about and notification screens close with their back controls. It also checks where
 * errors end up once the crash agent is installed. The crash tests first clear the agent's
 * singleton fields by reflection, so the agent installs again for this test's application, and
 * then read the report it stored through ReportStore. The uncaught-exception test installs a
 * recording default handler, which the agent then wraps. Because the default handler is global to
 * the JVM, the earlier one is put back in a finally block.
 */
package com.pelvolix.ksbmerchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelvolix.ksbmerchant.activity.AboutUsActivity;
import com.pelvolix.ksbmerchant.activity.AddAddressActivity;
import com.pelvolix.ksbmerchant.activity.HistoryStatisticsActivity;
import com.pelvolix.ksbmerchant.activity.LoginActivity;
import com.pelvolix.ksbmerchant.activity.NotificationActivity;
import com.pelvolix.ksbmerchant.activity.StatisticsActivity;
import com.pelvolix.kuaisongbaomerchant.R;
import com.testin.agent.crash.CrashHandler;
import com.testin.agent.crash.CrashMonitor;
import com.testin.agent.report.ReportStore;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Statistics, the about and notification screens, and what becomes of an error in a screen or a thread. */
public class ScreensTest extends ShopTest {

    /**
     * Checks one statistics row. The date must be today's in yyyy-MM-dd, so the row is expected to
     * cover orders made during this test.
     */
    private static void assertRow(View row, String success, String errors, String fee, String km) {
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), textOf(row, R.id.textView_date));
        assertEquals(success, textOf(row, R.id.textView_success_num));
        assertEquals(errors, textOf(row, R.id.textView_abnomal));
        assertEquals(fee, textOf(row, R.id.textView_money));
        assertEquals(km, textOf(row, R.id.textView_km));
    }

    @Test
    public void statisticsCountPickedUpAndCancelledOrdersTodayAndPerDay() throws Exception {
        // Two deliveries and one cancelled waiting order give today's row: 2 done, 1 abnormal, fee
        // 10.0 and 1.0 km. A third delivery raises these to 3, 15.0 and 1.5, as the history row
        // shows.
        deliver(2);
        JSONArray waiting = post("/mobile/order/sp/query", params("sp_id", spId, "status", "0")).getJSONArray("obj");
        post("/mobile/order/sp/cancel", params("sp_id", spId, "id", waiting.getJSONObject(0).getString("id"),
                "remarks", "买家取消"));
        StatisticsActivity today = start(StatisticsActivity.class);
        PullToRefreshListView pull = today.findViewById(R.id.pullToRefreshListView_dummy);
        ListView list = pull.getRefreshableView();
        awaitToast("查询成功");
        assertEquals(1, adapterOf(list).getCount());
        assertRow(adapterOf(list).getView(0, null, list), "2", "1", "10.0", "1.0");

        deliver(1);
        // The pull must reload the single row with the new count rather than add a second row.
        pull(pull);
        await("reloaded", () -> adapterOf(list).getCount() == 1
                && textOf(adapterOf(list).getView(0, null, list), R.id.textView_success_num).equals("3"));

        click(today, R.id.textView_history);
        // nextScreen returns the intent that the history click started, and the history screen is
        // started with it.
        HistoryStatisticsActivity history = start(HistoryStatisticsActivity.class,
                nextScreen(today, HistoryStatisticsActivity.class));
        ListView days = ((PullToRefreshListView) history.findViewById(R.id.pullToRefreshListView_dummy)).getRefreshableView();
        await("per day", () -> adapterOf(days).getCount() == 1);
        assertRow(adapterOf(days).getView(0, null, days), "3", "1", "15.0", "1.5");
    }

    @Test
    public void aboutAndNotificationsOpenAndTheirBackControlsCloseThem() {
        AboutUsActivity about = start(AboutUsActivity.class);
        assertTrue(about.findViewById(R.id.relativeLayout_back).isShown());
        click(about, R.id.relativeLayout_back);
        assertTrue(about.isFinishing());

        NotificationActivity notifications = start(NotificationActivity.class);
        assertTrue(notifications.findViewById(R.id.relativeLayout_order_info).isShown());
        click(notifications, R.id.imageView_back);
        assertTrue(notifications.isFinishing());
    }

    /** Forgets the crash agent's singletons, which an earlier test's app may hold. */
    private static void forgetCrashAgent() throws Exception {
        // Each class's static field named instance is set to null. If a class has no such field, a
        // NoSuchFieldException fails the test.
        for (Class<?> type : new Class<?>[]{CrashHandler.class, CrashMonitor.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    @Test
    public void anUncaughtExceptionAfterLaunchIsKeptAndHandedToAndroidsHandler() throws Exception {
        forgetCrashAgent();
        Application app = RuntimeEnvironment.getApplication();
        // Grants every permission that the manifest requests before the app is launched.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> androids = new CopyOnWriteArrayList<>();
        // The recording handler is in place before launch, so the agent chains to it. The last
        // assertion shows that the agent passed the exception on.
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> androids.add(throwable));
        try {
            start(LoginActivity.class);
            // The agent installs its handler some time after launch, so the test waits until the
            // default handler is a CrashHandler.
            await("crash handler", () -> Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
            Thread worker = new Thread(() -> {
                throw new IllegalStateException("charge answer is not JSON");
            });
            worker.start();
            // join waits for the thread to end, so the throw and its handling are done before the
            // stored report is read.
            worker.join();
            String kept = new ReportStore(app).loadPayload().toJson().toString();
            assertTrue(kept, kept.contains("IllegalStateException: charge answer is not JSON"));
            assertEquals("charge answer is not JSON", androids.get(0).getMessage());
        } finally {
            // Puts back the JVM-wide handler even when an assertion fails, so later tests are not
            // affected.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void anErrorInAScreensSetupIsReportedAndKeptWhileTheScreenStaysOpen() throws Exception {
        forgetCrashAgent();
        // an edit without the address's door number: its setup throws
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), AddAddressActivity.class)
                .putExtra("flag", 2).putExtra("contacts", "李四").putExtra("address", "武林广场");
        // The error in setup must not finish the screen. It is logged at error level under the
        // MobclickAgent tag with its NullPointerException, and a stored report holding it may only
        // appear after start returns, hence the await.
        AddAddressActivity screen = start(AddAddressActivity.class, edit);
        assertFalse(screen.isFinishing());
        assertTrue(ShadowLog.getLogsForTag("MobclickAgent").stream()
                .anyMatch(log -> log.type == Log.ERROR && log.throwable instanceof NullPointerException));
        ReportStore store = new ReportStore(RuntimeEnvironment.getApplication());
        await("kept report", () -> store.loadPayload() != null);
        String kept = store.loadPayload().toJson().toString();
        assertTrue(kept, kept.contains("NullPointerException"));
        assertNotNull(screen.findViewById(R.id.button_confirm));
    }
}
