/*
 * Walks a merchant through the three tabs of AllInformationActivity and checks what the server
 * stores, plus how LocationService and AddAddressActivity behave with and without a fix. Each test
 * sets up its account through AppTest's register and logIn, places the device through
 * Robolectric's LocationManager shadow, drives the screens, and reads the result back by logging
 * in again through the server. Photos come from photograph, which answers the app's camera request
 * by writing a real JPEG into the file the request names. LocationService is never started by
 * Robolectric itself, so runLocationService builds it from the intent the app queued. placeDevice
 * must run before that service runs, or no fix is found.
 */
package com.pelvolix.ksbmerchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.pelvolix.ksbmerchant.activity.AddAddressActivity;
import com.pelvolix.ksbmerchant.activity.AllInformationActivity;
import com.pelvolix.ksbmerchant.activity.ApproveInfoActivity;
import com.pelvolix.ksbmerchant.activity.LoginActivity;
import com.pelvolix.ksbmerchant.activity.MainActivity;
import com.pelvolix.ksbmerchant.activity.NoInfoActivity;
import com.pelvolix.ksbmerchant.activity.PlatFormActivity;
import com.pelvolix.ksbmerchant.activity.SetAddressActivity;
import com.pelvolix.ksbmerchant.service.LocationService;
import com.pelvolix.ksbmerchant.utils.SharePrefUtil;
import com.pelvolix.kuaisongbaomerchant.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;

import java.io.File;
import java.io.FileOutputStream;

/** Completing the shop's information in AllInformationActivity's three tabs. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InfoTest extends AppTest {
    /**
     * The phone that register, logIn and each final login share, so the account read back is the
     * one the test created.
     */
    static final String PHONE = "13800000001";

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Turns GPS and network location on, and puts the device at lat/lng as its GPS reads it. */
    static void placeDevice(double lat, double lng) {
        // The fix is set only as the GPS provider's last known location; the network provider is
        // enabled below but given no location.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // locationOffOffersTheSettingsScreen skips placeDevice, and with these flags left unset
        // the app shows its GPS dialog instead of locating.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** Runs the LocationService that StartLocation asked for. */
    static LocationService runLocationService() {
        Intent[] started = new Intent[1];
        // The intent is kept inside the lambda because getNextStartedService removes it from
        // Robolectric's queue, so a second read would find nothing.
        await("location service", () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null);
        // Checks that the app starts the service by this action string.
        assertEquals("com.ksb.service.LocationService", started[0].getAction());
        ServiceController<LocationService> service = Robolectric.buildService(LocationService.class, started[0]);
        // Android queues the start's arguments right behind the creation, ahead of the fix it begins
        new Handler(Looper.getMainLooper()).post(() -> service.get().onStartCommand(started[0], 0, 1));
        // create() runs onCreate at once, while the posted onStartCommand waits for the main
        // looper to idle, as in the caller's next await, so the service is always created before
        // it is started.
        return service.create().get();
    }

    /**
     * The screen of the current tab. Robolectric's TabHost only records its tabs, so the test starts
     * the current tab's screen from the intent that the tab holds, as Android's host would.
     */
    static Activity currentTab(AllInformationActivity all) throws ClassNotFoundException {
        // ShadowTabHost keeps the TabSpec objects, and only their shadow exposes the intent given
        // as the tab's content.
        Intent intent = Shadow.<ShadowTabHost.ShadowTabSpec>extract(shadowOf(all.getTabHost()).getCurrentTabSpec())
                .getContentAsIntent();
        // Each call builds a new activity through AppTest.start, so the screen got here is not the
        // one the tab host would reuse; anything carried between screens has to be saved by the
        // app.
        return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    /**
     * The device's media store, which Android asks to scan the file a camera is to write into (for
     * apps targeting SDK 22); this one keeps the file's own Uri.
     */
    public static class MediaStoreScanner extends ContentProvider {
        /**
         * The scan's path argument becomes the file Uri under EXTRA_STREAM in the returned Bundle,
         * which is where Android reads the scanned file's Uri.
         */
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle scanned = new Bundle();
            scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return scanned;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * The scan uses only call; these operations do nothing and return null or zero.
         */
        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String s, String[] a) {
            return 0;
        }
    }

    @Before
    public void installMediaStore() {
        // Registered before every test under the media store's authority, so the scan that a
        // camera request triggers resolves to MediaStoreScanner.
        Robolectric.setupContentProvider(MediaStoreScanner.class, MediaStore.AUTHORITY);
    }

    /** Answers the camera request that parent's screen made by writing a photo into its file. */
    static void takePhoto(Activity parent) throws Exception {
        // RESULT_OK with null data is how a camera answers when it sends no thumbnail, so the app
        // must read the photo from its own file.
        shadowOf(parent).receiveResult(photograph(parent).intent, Activity.RESULT_OK, null);
    }

    /** The camera request that parent's screen made, its photo written into the file it names. */
    static ShadowActivity.IntentForResult photograph(Activity parent) throws Exception {
        ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
        // As in runLocationService, the request is captured in the lambda because reading it also
        // removes it.
        await("camera", () -> (request[0] = shadowOf(parent).getNextStartedActivityForResult()) != null);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request[0].intent.getAction());
        // The same start also sits in the queue of plain started activities; draining it keeps a
        // later nextScreen from seeing the camera intent first.
        shadowOf(parent).getNextStartedActivity();
        // A request made without EXTRA_OUTPUT leaves this null, and getPath then throws.
        Uri output = request[0].intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A 640 by 480 image painted blue and saved as JPEG at quality 90 is a real decodable
        // file, which the class's native graphics mode allows; the app can then show a drawable
        // from it.
        Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The whole request is returned so a caller can deliver its result with its requestCode to
        // another activity instance.
        return request[0];
    }

    @Test
    public void aPhotoIsKeptWhenTheScreenWasRebuiltMeanwhileOrTheCameraAnswersWithoutAThumbnail() throws Exception {
        // The first instance makes the camera request and is then saved and destroyed before the
        // answer arrives, as when Android reclaims the screen while the camera is open.
        ActivityController<ApproveInfoActivity> first = Robolectric.buildActivity(ApproveInfoActivity.class).setup();
        click(first.get(), R.id.imageView_identity);
        ShadowActivity.IntentForResult identity = photograph(first.get());
        Bundle saved = new Bundle();
        first.pause().stop().saveInstanceState(saved).destroy();
        ApproveInfoActivity again = Robolectric.buildActivity(ApproveInfoActivity.class).setup(saved).get();
        // The new instance gets the old instance's request code with null data, so the photo's
        // file must have survived through the saved state or the app's preferences.
        shadowOf(again).callOnActivityResult(identity.requestCode, Activity.RESULT_OK, null);
        assertNotNull(((ImageView) again.findViewById(R.id.imageView_identity)).getDrawable());
        assertTrue(SharePrefUtil.getString(app(), "identity_path", "").endsWith("IMG_identity.jpg"));

        click(again, R.id.imageView_license);
        // An empty Intent rather than null is a camera answer that carries data but no thumbnail.
        shadowOf(again).receiveResult(photograph(again).intent, Activity.RESULT_OK, new Intent());
        assertNotNull(((ImageView) again.findViewById(R.id.imageView_license)).getDrawable());
        assertTrue(SharePrefUtil.getString(app(), "license_path", "").endsWith("IMG_license.jpg"));
    }

    @Test
    public void completingTheThreeStepsUploadsTheShopAndOpensMain() throws Exception {
        // register returns the sp_id that the account read back at the end must still have.
        String spId = register(PHONE, "secret1");
        logIn(PHONE, "secret1");
        // Placed before any screen starts so the fix is there when step three runs the location
        // service.
        placeDevice(30.2771, 120.1655);
        NoInfoActivity noInfo = start(NoInfoActivity.class);
        click(noInfo, R.id.button_complete_info);
        // nextScreen both checks and consumes the intent, and that intent starts
        // AllInformationActivity.
        AllInformationActivity all = start(AllInformationActivity.class, nextScreen(noInfo, AllInformationActivity.class));

        // step one: identity and shop, each photographed
        ApproveInfoActivity approve = (ApproveInfoActivity) currentTab(all);
        click(approve, R.id.relativeLayout_identity);
        assertTrue(approve.findViewById(R.id.editText_name).isShown());
        // Nothing is filled or photographed yet, so the app refuses with this toast.
        click(approve, R.id.button_next);
        awaitToast("请检查是否全部填写或拍照");
        type(approve, R.id.editText_name, "张三");
        type(approve, R.id.editText_identity_num, "330100199001010011");
        click(approve, R.id.imageView_identity);
        takePhoto(approve);
        click(approve, R.id.relativeLayout_shipper_info);
        type(approve, R.id.editText_shipper_name, "张记小吃");
        click(approve, R.id.imageView_license);
        takePhoto(approve);
        assertNotNull(((ImageView) approve.findViewById(R.id.imageView_identity)).getDrawable());
        assertNotNull(((ImageView) approve.findViewById(R.id.imageView_license)).getDrawable());
        click(approve, R.id.button_next);
        // A valid step one moves the host to the tab tagged TWO and makes step one's image
        // clickable, so the user can return to it.
        assertEquals("TWO", all.getTabHost().getCurrentTabTag());
        assertTrue(AllInformationActivity.imageView_step_one.isClickable());
        // A fresh instance shows the name, shop name and licence photo, so step one's data is kept
        // outside the instance that entered it.
        ApproveInfoActivity again = start(ApproveInfoActivity.class);
        assertEquals("张三", text(again, R.id.editText_name));
        assertEquals("张记小吃", text(again, R.id.editText_shipper_name));
        assertNotNull(((ImageView) again.findViewById(R.id.imageView_license)).getDrawable());
        click(again, R.id.relativeLayout_identity);
        click(again, R.id.relativeLayout_identity);
        // Two taps on the header open and then close the section, leaving the name field hidden.
        assertFalse(again.findViewById(R.id.editText_name).isShown());

        // step two: a platform account
        PlatFormActivity platform = (PlatFormActivity) currentTab(all);
        click(platform, R.id.relativeLayout_eleme);
        click(platform, R.id.button_confirm1);
        // Confirming with the account fields empty is refused with this toast.
        awaitToast("请填写完整信息");
        type(platform, R.id.editText_eleme_id, "zhangji");
        type(platform, R.id.editText_eleme_pass, "pw");
        click(platform, R.id.button_confirm1);
        assertFalse(platform.findViewById(R.id.editText_eleme_id).isShown());
        click(platform, R.id.button_next);
        assertEquals("THREE", all.getTabHost().getCurrentTabTag());
        JSONArray accounts = new JSONArray(SharePrefUtil.getString(app(), "platform_json", ""));
        // Only one platform was filled, yet four entries are saved, with the filled account first.
        assertEquals(4, accounts.length());
        assertEquals("zhangji", accounts.getJSONObject(0).getString("account"));

        // step three: located, then uploaded
        SetAddressActivity address = (SetAddressActivity) currentTab(all);
        // Run only after SetAddressActivity has started, since starting that tab is what queues
        // the service.
        runLocationService();
        await("located", () -> "中山北路599号".equals(text(address, R.id.editText_street)));
        // Province, city and district are joined by slashes in one field.
        assertEquals("浙江省/杭州市/下城区", text(address, R.id.editText_ssq));
        type(address, R.id.editText_contacts_name, "张三");
        type(address, R.id.editText_contacts_phone, "13800000009");
        click(address, R.id.button_confirm);
        // Confirming uploads the shop and then opens MainActivity; nextScreen waits for that
        // start.
        nextScreen(address, MainActivity.class);

        // Logging in again through the server shows what the upload stored: status 1, the shop
        // name from step one and the longitude placed on the device.
        JSONObject account = post("/mobile/sp/login", params("phone", PHONE, "passwd",
                com.pelvolix.ksbmerchant.utils.MD5Util.MD5("secret1"))).getJSONObject("obj");
        assertEquals("1", account.getString("status"));
        assertEquals("张记小吃", account.getString("sp_name"));
        assertEquals("120.1655", account.getString("x"));
        assertEquals(spId, account.getString("sp_id"));
    }

    /** Two photos on the device, as step one leaves them. */
    static void photographed() throws Exception {
        // Writes the two photos into the cache directory and stores their paths under the
        // preference keys that the first test shows the app using.
        for (String which : new String[]{"identity", "license"}) {
            File file = new File(app().getCacheDir(), which + ".jpg");
            Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
            photo.eraseColor(Color.GREEN);
            try (FileOutputStream out = new FileOutputStream(file)) {
                photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            SharePrefUtil.saveString(app(), which + "_path", file.getPath());
        }
        // Runs after logIn in its caller, so this shop name overwrites the one that logIn saved
        // from the server.
        SharePrefUtil.saveString(app(), "shipper_name", "张记小吃");
        SharePrefUtil.saveString(app(), "editText_name", "张三");
        SharePrefUtil.saveString(app(), "editText_identity_num", "330100199001010011");
    }

    @Test
    public void anEditedStreetIsGeocodedFirstAndAnUnknownOneRefused() throws Exception {
        register(PHONE, "secret1");
        logIn(PHONE, "secret1");
        photographed();
        placeDevice(30.2771, 120.1655);
        SetAddressActivity address = start(SetAddressActivity.class);
        runLocationService();
        await("located", () -> "中山北路599号".equals(text(address, R.id.editText_street)));
        type(address, R.id.editText_contacts_name, "张三");
        type(address, R.id.editText_contacts_phone, "13800000009");

        // A street the server cannot geocode is refused with a toast before anything is uploaded.
        type(address, R.id.editText_street, "火星路1号");
        click(address, R.id.button_confirm);
        awaitToast("地址无法识别");

        type(address, R.id.editText_street, "延安路258号");
        click(address, R.id.button_confirm);
        nextScreen(address, MainActivity.class);
        JSONObject account = post("/mobile/sp/login", params("phone", PHONE, "passwd",
                com.pelvolix.ksbmerchant.utils.MD5Util.MD5("secret1"))).getJSONObject("obj");
        // The stored coordinates come from geocoding the edited street, not from the device's fix
        // placed earlier.
        assertEquals("120.1638", account.getString("x"));
        assertEquals("30.2566", account.getString("y"));
    }

    @Test
    public void aStickyRestartWithoutItsIntentStillSavesTheFix() {
        placeDevice(30.2771, 120.1655);
        // Created without an intent, as Android does when it recreates a sticky service.
        LocationService service = Robolectric.buildService(LocationService.class).create().get();
        // Android restarts a sticky service whose process it killed with no intent
        service.onStartCommand(null, Service.START_FLAG_RETRY, 1);
        // The service writes the street and coordinates to the preferences itself, with no screen
        // running.
        await("located", () -> "中山北路599号".equals(SharePrefUtil.getString(app(), "street", "")));
        assertEquals("120.1655", SharePrefUtil.getString(app(), "sp_x", ""));
    }

    @Test
    public void locationOffOffersTheSettingsScreen() {
        // No placeDevice here, so both location providers stay off.
        Intent intent = new Intent(app(), AddAddressActivity.class).putExtra("flag", 1);
        AddAddressActivity screen = start(AddAddressActivity.class, intent);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("GPS未打开,请设置", shadowOf(dialog).getMessage().toString());
        // The dialog's positive button opens the location settings, and no location service is
        // started.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(screen).getNextStartedActivity();
        assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", settings.getAction());
        assertNull(shadowOf(screen).getNextStartedService());
    }

    @Test
    public void noPositionOrNoAddressShowsTheFailureDialog() {
        // A fix for which the server gives no address, so the failure dialog appears and no street
        // is saved.
        placeDevice(39.9087, 116.3975);
        start(AddAddressActivity.class, new Intent(app(), AddAddressActivity.class).putExtra("flag", 1));
        runLocationService();
        await("failure dialog", () -> ShadowDialog.getLatestDialog() != null);
        assertNotNull(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "定位失败,请检查定位设置后重试"));
        assertEquals("", SharePrefUtil.getString(app(), "street", ""));

        // Clearing the dialogs lets the next await see only a new one; clearing the GPS location
        // leaves the service with no position at all.
        ShadowDialog.reset();
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        start(AddAddressActivity.class, new Intent(app(), AddAddressActivity.class).putExtra("flag", 1));
        runLocationService();
        await("failure dialog", () -> ShadowDialog.getLatestDialog() != null);
        // The same failure dialog is shown for a missing position as for a missing address.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
