/*
 * Boots the app's launcher activity in a Robolectric test, follows the screens it starts by
 * itself, can sign in, and saves a PNG of the screen it ends on. The Jt808Platform is started and
 * its address is published as the ibms.jt808 system property before any activity opens.
 * BmsDevice.install also runs before launch. follow() runs after every open(), so chains such as
 * splash to login to home are followed until no new activity starts.
 */
package com.meltatec.ibms;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import standin.BmsDevice;
import standin.Jt808Platform;

/**
 * The start: runs the manifest's launcher activity under Robolectric against the stand-in platforms
 * and the stand-in battery packs,
 * follows the screens it opens, prints the screen reached and saves a PNG of it
 * (-Dibms.png, default target/start.png). With -Dibms.account (and -Dibms.password) it signs in
 * on the login screen as a user would.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        Jt808Platform jt808 = new Jt808Platform().start(0);
        System.setProperty("ibms.jt808", jt808.address());
        BmsDevice.install(RuntimeEnvironment.getApplication());
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = follow(open(launch));
        String account = System.getProperty("ibms.account");
        // Sign-in happens only when an account property is given and the chain actually stopped on
        // Login_Activity. Otherwise the screen that was reached is captured as it is.
        if (account != null && screen instanceof Login_Activity) {
            ((EditText) screen.findViewById(R.id.account_number)).setText(account);
            ((EditText) screen.findViewById(R.id.password_et)).setText(System.getProperty("ibms.password", "123456"));
            screen.findViewById(R.id.login).performClick();
            // The login click starts the next activity later, so waitForStart(screen) waits for
            // that intent, which is then opened and followed like the launch.
            screen = follow(open(waitForStart(screen)));
        }
        waitFor(() -> true);
        System.out.println("Screen reached: " + screen.getClass().getSimpleName());
        View root = screen.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. With the w360dp-h640dp-xhdpi qualifier
        // (2x density), a window that fills the screen gives 720x1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("ibms.png", "target/start.png"));
        // The parent directory is taken from the absolute file because a bare file name has a null
        // parent. Creating it lets the output stream open on a fresh checkout.
        png.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the result.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath());
        jt808.stop();
    }

    /** Follows the activities that each screen starts by itself, until one stays for two seconds. */
    private static Activity follow(Activity screen) throws InterruptedException {
        // i counts quiet passes of about 1 ms each. Any newly started activity resets i to 0, so
        // the method returns only after 2000 passes in a row with nothing new started.
        for (int i = 0; i < 2000; i++) {
            waitFor(() -> true);
            Intent next = shadowOf(screen).getNextStartedActivity();
            // An intent with no component names no activity in this app and cannot be opened here.
            // It is only printed, and the current screen stays.
            if (next != null && next.getComponent() == null) {
                System.out.println("Intent sent to the system: " + next);
            } else if (next != null) {
                screen = open(next);
                i = 0;
            }
            Thread.sleep(1);
        }
        return screen;
    }
}
