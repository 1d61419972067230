package com.calvetia.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.calvetia.DeviceServices;

import localserver.GmailServer;
import localserver.UsageStatServer;
import localserver.WeatherServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: does the Android launcher's part in Robolectric and no more. Starts the replacements
 * of the outside servers that the app reaches, boots the app as the manifest declares it, registers
 * the device-side stand-ins a phone would have, starts the MAIN/LAUNCHER activity, follows the
 * activities it starts, and prints the shown activity's class, the path of a PNG screenshot of its
 * window and the number of posts the usage-statistics replacement received. Run with
 * {@code mvn -Pstart test}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        UsageStatServer usageStats = new UsageStatServer();
        WeatherServer weather = new WeatherServer();
        GmailServer gmail = new GmailServer();
        Application app = RuntimeEnvironment.getApplication();
        DeviceServices.register(app);

        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity shown = null;
        while (intent != null) {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            ActivityController<? extends Activity> controller =
                    Robolectric.buildActivity(cls, intent).setup();
            shown = controller.get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            intent = shadowOf(app).getNextStartedActivity();
            if (intent != null && (intent.getComponent() == null
                    || !intent.getComponent().getPackageName().equals(app.getPackageName()))) {
                intent = null;
            }
        }

        File png = new File("target/screenshot.png").getAbsoluteFile();
        View decor = shown.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1),
                Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Shown activity: " + shown.getClass().getName());
        System.out.println("Screenshot: " + png);
        // HomeActivity's start posts the usage statistics on a thread of its own
        for (int i = 0; i < 100 && usageStats.getReceived().isEmpty(); i++) {
            Thread.sleep(100);
        }
        System.out.println("Usage-statistics replacement received: "
                + usageStats.getReceived().size() + " post(s)");
        usageStats.stop();
        weather.stop();
        gmail.stop();
    }
}
