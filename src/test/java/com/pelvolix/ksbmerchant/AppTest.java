package com.pelvolix.ksbmerchant;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.pelvolix.ksbmerchant.utils.MD5Util;
import com.pelvolix.ksbmerchant.utils.SharePrefUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.DeliveryServer;

/**
 * Runs each test against its own server stand-in on a free port of 127.0.0.1, reached through the
 * JVM's HTTP proxy setting as the app's host names stay as they are. With -Dstandin.port=N the tests
 * use a stand-in already running there instead.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected DeliveryServer server;

    @Before
    public void pointAppAtStandIn() throws IOException {
        // With the property set, no server is started here, so server stays null and stopStandIn
        // has nothing to stop.
        String port = System.getProperty("standin.port");
        if (port == null) {
            // Port 0 lets the system pick a free port, and port() reports the one it picked, so
            // parallel runs do not collide.
            server = new DeliveryServer(0);
            port = String.valueOf(server.port());
        }
        // These are JVM-wide settings, so every test sets both again before the app makes any
        // request; this also undoes serverUnreachable from an earlier test.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
    }

    /** Sends the app's requests to a closed port, as when the network or the server is down. */
    protected static void serverUnreachable() {
        // Nothing listens on port 1, so connections are refused and the app takes its failure
        // path; this lasts until the next test's setup.
        System.setProperty("http.proxyPort", "1");
    }

    @After
    public void stopStandIn() {
        if (server != null) {
            server.stop();
        }
    }

    /** Runs the main thread's work until condition holds, as the answers of background work arrive. */
    protected static void await(String what, BooleanSupplier condition) {
        // The 10 s limit is wall time because the HTTP work runs on real background threads while
        // the main looper is paused.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling first runs the callbacks that background work has posted, so the condition
            // sees their effects.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                // A short sleep gives the background threads time to answer without spinning the
                // CPU.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static void awaitToast(String text) {
        // Only the latest toast counts: a matching toast followed by another one never satisfies
        // this.
        await("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** The view showing text: root or one inside it; null if none does. */
    protected static View withText(View root, String text) {
        // The search is depth-first with root first, needs the whole text to match, and returns
        // the first match in child order.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = withText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static String textOf(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    /** The drawable resource that the image view inside item shows. */
    protected static int drawableOf(View item, int id) {
        return shadowOf(((ImageView) item.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The app's adapter of a list, without the header and footer the pull-to-refresh list adds. */
    protected static ListAdapter adapterOf(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // A list with headers or footers wraps the app's adapter in a HeaderViewListAdapter.
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /** Scrolls a list to its top and pulls it down by a finger's drag, as far as a user pulls to refresh. */
    protected static void pull(PullToRefreshListView list) {
        // A pull only starts from the list's top, so the list scrolls there first and gets 100 ms
        // to lay out.
        list.getRefreshableView().setSelection(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        // The down lands 5 px from the top edge, in the middle of the list's width.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
        // There are thirty moves of 20 px, from 25 to 605, each timed y ms after the down. This
        // makes a 600 px drag over about 0.6 s.
        for (int y = 25; y <= 605; y += 20) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // The release at 700 ms starts the refresh, and the following second of idling lets its
        // animation and callback run.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, x, 605, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Taps what shows text in the latest dialog, as a finger on it reaches the view that takes taps. */
    protected static void clickInDialog(String text) {
        // A dialog must already have been shown; otherwise getLatestDialog gives nothing to
        // search.
        View view = withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        if (view == null) {
            fail("no " + text + " in the dialog");
        }
        // Text inside a row or container often does not take taps, so the walk climbs to the
        // nearest clickable ancestor. If there is none, the walk leaves the view tree and the cast
        // fails.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // This does not idle the looper; callers wait for whatever the tap leads to.
        view.performClick();
    }

    protected static <T extends Activity> T start(Class<T> screen) {
        // setup() runs create, start, post-create, resume and makes the window visible.
        return Robolectric.buildActivity(screen).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The next screen that activity starts, checked to be of the given class. */
    protected static Intent nextScreen(Activity activity, Class<? extends Activity> expected) {
        // Peeking leaves the intent queued; getNextStartedActivity then removes it, so a later
        // call sees the following screen.
        await(expected.getSimpleName(), () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        // An intent without a component, such as an implicit one, fails here with the intent in
        // the message.
        if (next == null || next.getComponent() == null || !next.getComponent().getClassName().equals(expected.getName())) {
            fail("expected " + expected.getSimpleName() + " to start, got " + next);
        }
        return next;
    }

    /** Posts params to the server's path as the app does, and gives its answer. */
    protected static JSONObject post(String path, RequestParams params) {
        final String[] answer = new String[1];
        // The host name is reached only through the proxy set up before each test, so it never has
        // to resolve.
        new HttpUtils().send(HttpRequest.HttpMethod.POST, "http://api.test.example" + path, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        answer[0] = responseInfo.result;
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // A failure takes the shape of a server refusal, with success false and
                        // errors set to msg. A msg containing a quote would make this invalid JSON
                        // and fail below.
                        answer[0] = "{\"success\":false,\"errors\":\"" + msg + "\"}";
                    }
                });
        await("answer of " + path, () -> answer[0] != null);
        try {
            return new JSONObject(answer[0]);
        } catch (JSONException e) {
            // An answer that is not JSON fails the test, with the raw text as the message.
            throw new AssertionError(answer[0], e);
        }
    }

    protected static RequestParams params(String... namesAndValues) {
        RequestParams params = new RequestParams();
        // Arguments come in name/value pairs; an odd count throws on the last name.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            params.addBodyParameter(namesAndValues[i], namesAndValues[i + 1]);
        }
        return params;
    }

    /** Registers a merchant through the server, reading the code as the SMS would bring it; its sp_id. */
    protected String register(String phone, String password) throws JSONException {
        // Asking for a captcha first makes the server hold a code for the phone, and codeFor reads
        // that code where a user would read the SMS.
        post("/mobile/code/captcha", params("phone", phone));
        return post("/mobile/sp/add_user", params("phone", phone, "passwd", password, "code",
                server.codeFor(phone))).getJSONObject("obj").getString("sp_id");
    }

    /** Completes a merchant's information, its shop at 西湖文化广场, as SetAddressActivity uploads it. */
    protected static void completeInfo(String spId, String shopName) throws IOException {
        RequestParams params = params("sp_id", spId, "sp_name", shopName, "contact", "张三", "phone", "13800000009",
                "address", "中山北路599号", "address_detail", "1楼", "province", "浙江省", "city", "杭州市",
                "district", "下城区", "x", "120.1655", "y", "30.2771", "identity_card_name", "张三",
                "identity_card_id", "330100199001010011", "takeout_platform", "[]", "source_code", "3333");
        for (String[] picture : new String[][]{{"business_licence_pic", "business_license_pic_md5"},
                {"identity_card_pic", "identity_card_pic_md5"}}) {
            // Each file holds only its own field name as UTF-8. Each md5 field is computed over
            // that same text, for example the text "identity_card_pic" for identity_card_pic.
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), picture[0] + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(picture[0].getBytes("UTF-8"));
            }
            params.addBodyParameter(picture[0], file);
            params.addBodyParameter(picture[1], MD5Util.MD5(picture[0]));
        }
        // optBoolean gives false when "success" is absent, so a malformed answer also fails.
        if (!post("/mobile/sp/makeup", params).optBoolean("success")) {
            fail("makeup refused");
        }
    }

    /** Logs the merchant in through the server and keeps what LoginActivity keeps. */
    protected static void logIn(String phone, String password) throws JSONException {
        // The password is sent as its MD5. The server's x and y go to sp_x and sp_y, and sp_name
        // goes to shipper_name.
        JSONObject obj = post("/mobile/sp/login", params("phone", phone, "passwd", MD5Util.MD5(password)))
                .getJSONObject("obj");
        android.content.Context app = RuntimeEnvironment.getApplication();
        SharePrefUtil.saveString(app, "sp_id", obj.getString("sp_id"));
        SharePrefUtil.saveString(app, "shipper_name", obj.getString("sp_name"));
        SharePrefUtil.saveString(app, "city", obj.getString("city"));
        SharePrefUtil.saveString(app, "user_phone", obj.getString("user_phone"));
        SharePrefUtil.saveString(app, "sp_x", obj.getString("x"));
        SharePrefUtil.saveString(app, "sp_y", obj.getString("y"));
    }
}
