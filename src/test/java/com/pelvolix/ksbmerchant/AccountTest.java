/*
 * Drives the login, registration, password-reset and password-change screens under Robolectric and
 * checks what they save, show and open next. Each test starts screens with start, types and clicks
 * by view id, and waits with await or awaitToast before it asserts. logsIn checks the server
 * directly, so a test can prove which password is really in effect rather than trusting the
 * screen.
 */
package com.pelvolix.ksbmerchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.pelvolix.ksbmerchant.activity.EditPassActivity;
import com.pelvolix.ksbmerchant.activity.ForgetPass1Activity;
import com.pelvolix.ksbmerchant.activity.ForgetPass2Activity;
import com.pelvolix.ksbmerchant.activity.LoginActivity;
import com.pelvolix.ksbmerchant.activity.MainActivity;
import com.pelvolix.ksbmerchant.activity.NoInfoActivity;
import com.pelvolix.ksbmerchant.activity.RegisterActivity;
import com.pelvolix.ksbmerchant.activity.RegistrationProtocolActivity;
import com.pelvolix.ksbmerchant.utils.MD5Util;
import com.pelvolix.ksbmerchant.utils.SharePrefUtil;
import com.pelvolix.kuaisongbaomerchant.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

/** Starting and logging in, registering, resetting and changing the password, against the stand-in. */
public class AccountTest extends AppTest {
    /**
     * One phone number shared across the tests, so that registering, logging in and resetting all
     * refer to the same merchant.
     */
    private static final String PHONE = "13800000001";

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Skips the screens: it posts the phone and the MD5 of the password to the login endpoint and
     * reads success, which optBoolean turns into false when the key is missing.
     */
    private static boolean logsIn(String phone, String password) {
        return post("/mobile/sp/login", params("phone", phone, "passwd", MD5Util.MD5(password))).optBoolean("success");
    }

    @Test
    public void versionCheckIsSilentWhenTheInstalledVersionIsOffered() {
        start(LoginActivity.class);
        // The check counts as finished once the login screen has saved version_code; when that
        // matches the installed version, no alert may appear.
        await("version check", () -> "1.0".equals(SharePrefUtil.getString(app(), "version_code", null)));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void newerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        // An installed versionCode of 0 makes the offered version newer, so the update dialog has
        // to appear; mounted external storage gives the download a place to be written.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionCode = 0;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        LoginActivity login = start(LoginActivity.class);
        await("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("快送宝1.0", shadowOf(dialog).getMessage().toString());

        // Accepting must download the package and start an ACTION_VIEW intent with the
        // package-archive type, pointing at the downloaded file, whose first line is then checked.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent install = nextScreenIntent(login);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        String release = new String(Files.readAllBytes(new File(install.getData().getPath()).toPath()), "UTF-8");
        assertTrue(release.startsWith("ksb-merchant 1.0 build 1\n"));
    }

    /**
     * Peeks until some activity has been started, then takes it, so the next call sees the one
     * started after it.
     */
    private static Intent nextScreenIntent(LoginActivity login) {
        await("installer", () -> shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).getNextStartedActivity();
    }

    @Test
    public void rightPasswordOpensNoInfoUntilTheShopIsCompletedThenMain() throws Exception {
        // register returns the new merchant id, which login must save as sp_id. Without shop
        // details, login opens NoInfoActivity and finishes itself. After completeInfo sets a shop
        // name, the same login opens MainActivity and saves that name as shipper_name.
        String spId = register(PHONE, "secret1");
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.editText_phone, PHONE);
        type(login, R.id.editText_pass, "secret1");
        click(login, R.id.button_login);
        nextScreen(login, NoInfoActivity.class);
        assertTrue(login.isFinishing());
        assertEquals(spId, SharePrefUtil.getString(app(), "sp_id", ""));

        completeInfo(spId, "张记小吃");
        login = start(LoginActivity.class);
        type(login, R.id.editText_phone, PHONE);
        type(login, R.id.editText_pass, "secret1");
        click(login, R.id.button_login);
        nextScreen(login, MainActivity.class);
        assertEquals("张记小吃", SharePrefUtil.getString(app(), "shipper_name", ""));
    }

    @Test
    public void wrongPasswordSaysWhyAndStays() throws Exception {
        register(PHONE, "secret1");
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.editText_phone, PHONE);
        type(login, R.id.editText_pass, "secret2");
        click(login, R.id.button_login);
        // A wrong password must show the server's reason and start no other screen.
        awaitToast("登录失败,密码错误");
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void tickedCheckBoxFillsPhoneAndPasswordOnTheNextStart() {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.editText_phone, PHONE);
        type(login, R.id.editText_pass, "secret1");
        ((CheckBox) login.findViewById(R.id.checkBox_agree)).setChecked(true);
        click(login, R.id.button_login);
        LoginActivity again = start(LoginActivity.class);
        assertEquals(PHONE, text(again, R.id.editText_phone));
        assertEquals("secret1", text(again, R.id.editText_pass));
        assertTrue(((CheckBox) again.findViewById(R.id.checkBox_agree)).isChecked());

        ((CheckBox) again.findViewById(R.id.checkBox_agree)).setChecked(false);
        // With the box unticked, logging in must leave pass as an empty string, and the third
        // start must show both fields empty.
        click(again, R.id.button_login);
        assertEquals("", SharePrefUtil.getString(again, "pass", null));
        LoginActivity third = start(LoginActivity.class);
        assertEquals("", text(third, R.id.editText_phone));
        assertEquals("", text(third, R.id.editText_pass));
    }

    @Test
    public void loginLinksOpenRegisterAndForgotPassword() {
        LoginActivity login = start(LoginActivity.class);
        // Both links open their screens in order, and after the register link the login screen
        // must be finishing.
        click(login, R.id.textView_forget_pass);
        nextScreen(login, ForgetPass1Activity.class);
        click(login, R.id.textView_register);
        nextScreen(login, RegisterActivity.class);
        assertTrue(login.isFinishing());
    }

    @Test
    public void registeringWithTheCodeSavesTheMerchantAndOpensNoInfo() {
        // Asking for a code starts a countdown on the button. The code the server issued for the
        // phone is typed back, and confirming with matching passwords must save a non-empty sp_id,
        // open NoInfoActivity and leave a login that works.
        RegisterActivity register = start(RegisterActivity.class);
        type(register, R.id.editText_phone, PHONE);
        click(register, R.id.button_verification_code);
        await("countdown", () -> text(register, R.id.button_verification_code).startsWith("验证码("));
        await("code", () -> server.codeFor(PHONE) != null);
        type(register, R.id.editText_verification_code, server.codeFor(PHONE));
        type(register, R.id.editText_pass, "secret1");
        type(register, R.id.editText_confirm_pass, "secret1");
        click(register, R.id.button_confirm);
        nextScreen(register, NoInfoActivity.class);
        assertFalse(SharePrefUtil.getString(app(), "sp_id", "").isEmpty());
        assertTrue(logsIn(PHONE, "secret1"));
    }

    @Test
    public void registerRefusesAnEmptyPhoneUnequalPasswordsAndAWrongCode() {
        RegisterActivity register = start(RegisterActivity.class);
        // The refusals are checked in turn on one screen: a code request with no phone, then
        // passwords that differ before any code is sent, then a code known to be wrong.
        click(register, R.id.button_verification_code);
        awaitToast("手机号不能为空");

        type(register, R.id.editText_phone, PHONE);
        type(register, R.id.editText_pass, "secret1");
        type(register, R.id.editText_confirm_pass, "secret2");
        click(register, R.id.button_confirm);
        awaitToast("密码输入的不一致,请重输");

        click(register, R.id.button_verification_code);
        await("code", () -> server.codeFor(PHONE) != null);
        // Picks whichever of two six-digit values differs from the issued code, so the code is
        // wrong whatever the server sent.
        type(register, R.id.editText_verification_code, server.codeFor(PHONE).equals("000000") ? "111111" : "000000");
        type(register, R.id.editText_confirm_pass, "secret1");
        click(register, R.id.button_confirm);
        awaitToast("注册失败,验证码错误");
        // A refused registration must leave no account that can log in.
        assertFalse(logsIn(PHONE, "secret1"));
    }

    @Test
    public void agreementLinkOpensTheAgreementPageAndBackReturnsToLogin() throws Exception {
        RegisterActivity register = start(RegisterActivity.class);
        // The agreement screen is started from the intent that the register screen fired, and it
        // must load the page bundled in assets, whose text contains the agreement title. The
        // register screen's back row must then open login and finish itself.
        click(register, R.id.relativeLayout_regist_protocol);
        RegistrationProtocolActivity protocol = start(RegistrationProtocolActivity.class,
                nextScreen(register, RegistrationProtocolActivity.class));
        String url = shadowOf((WebView) protocol.findViewById(R.id.web)).getLastLoadedUrl();
        assertEquals("file:///android_asset/html/sp2.html", url);
        assertTrue(new String(app().getAssets().open("html/sp2.html").readAllBytes(), "UTF-8").contains("注册协议"));

        click(register, R.id.relativeLayout_back);
        nextScreen(register, LoginActivity.class);
        assertTrue(register.isFinishing());
    }

    @Test
    public void forgottenPasswordIsResetWithTheCode() throws Exception {
        register(PHONE, "old111");
        // Resetting runs over two screens: the first checks the phone and the code, and its intent
        // starts the second, which sets the new password. That same intent starts the second
        // screen twice, so that its back button can be shown to finish it first.
        ForgetPass1Activity first = start(ForgetPass1Activity.class);
        type(first, R.id.editText_phone, PHONE);
        click(first, R.id.button_verification_code);
        await("code", () -> server.codeFor(PHONE) != null);
        type(first, R.id.editText_verification_code, server.codeFor(PHONE));
        click(first, R.id.button_confirm);
        Intent reset = nextScreen(first, ForgetPass2Activity.class);
        ForgetPass2Activity left = start(ForgetPass2Activity.class, reset);
        click(left, R.id.imageView_back);
        assertTrue(left.isFinishing());
        ForgetPass2Activity second = start(ForgetPass2Activity.class, reset);
        type(second, R.id.editText_new_pass, "new222");
        type(second, R.id.editText_again_new_pass, "new222");
        click(second, R.id.button_confirm);
        awaitToast("重新设置成功");
        assertTrue(second.isFinishing());
        // After the reset, only the new password logs in.
        assertTrue(logsIn(PHONE, "new222"));
        assertFalse(logsIn(PHONE, "old111"));
    }

    @Test
    public void resetRefusesUnequalPasswordsAndAWrongCode() throws Exception {
        register(PHONE, "old111");
        // Starting the second screen directly, with a code that was never requested, skips the
        // first. Passwords that differ are refused first, then the server must reject the code and
        // the old password must still work.
        Intent intent = new Intent(app(), ForgetPass2Activity.class).putExtra("phone", PHONE).putExtra("code", "123456");
        ForgetPass2Activity second = start(ForgetPass2Activity.class, intent);
        type(second, R.id.editText_new_pass, "new222");
        type(second, R.id.editText_again_new_pass, "new333");
        click(second, R.id.button_confirm);
        awaitToast("新密码输入的不一致,请重输");
        type(second, R.id.editText_again_new_pass, "new222");
        click(second, R.id.button_confirm);
        awaitToast("找回密码失败,验证码错误");
        assertTrue(logsIn(PHONE, "old111"));
    }

    @Test
    public void passwordIsChangedOnlyWithTheRightOldOne() throws Exception {
        register(PHONE, "old111");
        // Changing the password needs a logged-in merchant. The first attempt has both a wrong old
        // password and differing new ones, and the differing ones are reported, so that check runs
        // first. A wrong old password then changes nothing, and only the right one changes it and
        // closes the screen.
        logIn(PHONE, "old111");
        EditPassActivity edit = start(EditPassActivity.class);
        type(edit, R.id.editText_old_pass, "wrong1");
        type(edit, R.id.editText_new_pass, "new222");
        type(edit, R.id.editText_again_new_pass, "new333");
        click(edit, R.id.button_confirm);
        awaitToast("新密码输入的不一致,请重输");

        type(edit, R.id.editText_again_new_pass, "new222");
        click(edit, R.id.button_confirm);
        awaitToast("修改失败,原密码错误");
        assertTrue(logsIn(PHONE, "old111"));

        type(edit, R.id.editText_old_pass, "old111");
        click(edit, R.id.button_confirm);
        awaitToast("修改成功");
        assertTrue(edit.isFinishing());
        assertTrue(logsIn(PHONE, "new222"));
    }
}
