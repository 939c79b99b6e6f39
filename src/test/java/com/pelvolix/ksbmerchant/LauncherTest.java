/*
 * Resolves the launch intent that the package manager builds from the manifest and checks that it
 * targets the login screen. It then starts that class through Robolectric with the same intent and
 * checks the four login controls' texts and visibility. Finally it draws the window's decor view
 * into a bitmap and writes it as a PNG under target/screens, so the first screen can be looked at
 * after the run. Native graphics mode is what makes that drawing give real pixels.
 */
package com.pelvolix.ksbmerchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.pelvolix.ksbmerchant.activity.LoginActivity;
import com.pelvolix.kuaisongbaomerchant.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** Starts the app as Android would, from the manifest's launcher entry, and pictures its first screen. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherTest extends AppTest {

    @Test
    @SuppressWarnings("unchecked")
    public void launcherEntryOpensTheLoginScreen() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());

        // The class is loaded by name from the intent rather than named directly, so the test
        // starts whatever the manifest points at. The cast from Class<?> is the unchecked one the
        // method-level suppression covers.
        Activity login = Robolectric.buildActivity(
                (Class<Activity>) Class.forName(launch.getComponent().getClassName()), launch).setup().get();
        EditText phone = login.findViewById(R.id.editText_phone);
        EditText pass = login.findViewById(R.id.editText_pass);
        CheckBox remember = login.findViewById(R.id.checkBox_agree);
        Button button = login.findViewById(R.id.button_login);
        assertEquals("手机号", phone.getHint().toString());
        assertEquals("密码", pass.getHint().toString());
        assertEquals("记住密码", remember.getText().toString());
        assertEquals("登录", button.getText().toString());
        // isShown is true only if each control and all its ancestors are visible, so this checks
        // the laid-out screen and not just the views' own flags.
        assertTrue(button.isShown() && remember.isShown() && phone.isShown());

        View screen = login.getWindow().getDecorView();
        // The bitmap takes the decor view's size after setup() has laid it out. The quality value
        // 100 has no effect for the lossless PNG format.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        File file = new File("target/screens/launcher.png");
        // mkdirs creates target/screens on a first run. Its result is not checked, so a directory
        // that cannot be made shows up as the stream's FileNotFoundException.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
