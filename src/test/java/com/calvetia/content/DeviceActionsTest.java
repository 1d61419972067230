package com.calvetia.content;

import static com.calvetia.SavedTasks.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;
import android.widget.TextView;

import com.calvetia.CameraActionActivity;
import com.calvetia.R;
import com.calvetia.RecordingActivity_;
import com.calvetia.content.CalvetiaContent.Action.ActionType;
import com.calvetia.model.TaskManager;
import com.m2.util.BitmapUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Actions that change the device: settings, wallpaper, camera, recording.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceActionsTest {

    /**
     * A settings action names one setting and its new value as text.
     */
    private static Action setting(String name, String value) {
        return action(ActionType.SETTINGS, "name", name, "value", value);
    }

    @Test
    public void settingsActionsWriteTheDeviceSettings() throws Exception {
        WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi starts on, so the "0" setting has something to change.
        wifi.setWifiEnabled(true);
        // Wi-Fi "0" must turn Wi-Fi off, ringermode "2" must give RINGER_MODE_VIBRATE, and volume
        // takes a JSON map of stream name to level (music at 7).
        long taskId = add(task("Quiet", new TriggerBoot(), setting("wifi", "0"),
                setting("ringermode", "2"), setting("volume", "{\"MUSIC\":\"7\"}")));
        // The sleep value is the screen-off timeout in milliseconds: 30000 = 30 s.
        long sleepId = add(task("Sleep", new TriggerBoot(), setting("sleep", "30000")));

        new TaskManager(app()).runActions(taskId);
        new TaskManager(app()).runActions(sleepId);

        // Only the first task's log is checked; the sleep task's result shows in the system
        // setting.
        assertEquals(0, (int) log(taskId).getAsInteger("status"));
        assertFalse(wifi.isWifiEnabled());
        AudioManager am = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, am.getRingerMode());
        assertEquals(7, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(30000, Settings.System.getInt(app().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
    }

    /**
     * Stands in for Robolectric 4.18.1's ShadowWallpaperManager, which cannot load on SDK 35 (it
     * names the SDK 36 class android.app.wallpaper.WallpaperDescription); keeps the image the
     * wallpaper service receives.
     */
    @Implements(WallpaperManager.class)
    public static class WallpaperService {
        /**
         * Static, so the test can read what the shadow instance received.
         */
        static Bitmap wallpaper;

        @Implementation
        protected int setStream(InputStream data, Rect visibleCropHint, boolean allowBackup, int which) {
            wallpaper = BitmapFactory.decodeStream(data);
            // setStream returns the new wallpaper's id and 0 on failure, so a nonzero value
            // reports success.
            return 1;
        }
    }

    @Test
    @Config(shadows = WallpaperService.class)
    public void wallpaperIsSetFromAnImageFile() throws Exception {
        File image = new File(app().getCacheDir(), "beach.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // An 8x4 image; reading back width 8 shows the file's own pixels reached the wallpaper
            // service.
            Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        ContentValues log = run("Beach", action(ActionType.WALLPAPER, "image_uri", Uri.fromFile(image).toString()));

        assertEquals(0, (int) log.getAsInteger("status"));
        assertEquals(8, WallpaperService.wallpaper.getWidth());
    }

    /**
     * getBitmap must return null, not throw, when the bytes behind the URI are no image.
     */
    @Test
    public void anImageReadFromAUriIsNullWhenItsContentIsNoImage() throws Exception {
        ShadowBitmapFactory.setAllowInvalidImageData(false); // as a device's decoder
        File text = new File(app().getCacheDir(), "notes.txt");
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write("no image".getBytes());
        }

        assertNull(BitmapUtil.getBitmap(app().getContentResolver(), Uri.fromFile(text), 100, 100));
    }

    @Test
    public void cameraActivityTakesAndSavesAPhoto() {
        // Registers a back camera at index 0, so the activity finds one with the facing the action
        // asks for.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);

        ContentValues log = run("Snap", action(ActionType.CAMERA, "facing", Camera.CameraInfo.CAMERA_FACING_BACK,
                "width", 640, "height", 480));

        assertEquals(0, (int) log.getAsInteger("status"));
        Intent started = shadowOf(app()).getNextStartedActivity();
        CameraActionActivity camera = Robolectric.buildActivity(CameraActionActivity.class, started).setup().get();
        // The activity finishes by itself once the photo is saved.
        assertTrue(camera.isFinishing());
        // Photos go to a folder named after the app on external storage; exactly one .jpg must be
        // there.
        File dir = new File(Environment.getExternalStorageDirectory(), app().getString(R.string.app_name));
        assertEquals(1, dir.listFiles((d, name) -> name.endsWith(".jpg")).length);
    }

    @Test
    public void recordingStartsTheRecordingScreenWithItsTimeAndPath() {
        ContentValues log = run("Memo", action(ActionType.RECORDING, "rec_time_sec", 30));

        assertEquals(0, (int) log.getAsInteger("status"));
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals(RecordingActivity_.class.getName(), started.getComponent().getClassName());
        assertEquals(30, started.getIntExtra("rec_time_sec", 0));
        String path = started.getStringExtra("save_file_path");
        // The log's message holds the save path, trimmed here before comparing.
        assertEquals(path, log.getAsString("message").trim());
        ActivityController<RecordingActivity_> screen = Robolectric.buildActivity(RecordingActivity_.class, started).setup();
        assertEquals(path, ((TextView) screen.get().findViewById(R.id.activity_recording_save_filepath)).getText().toString());
        // Destroyed so the activity's lifecycle ends within the test.
        screen.destroy();
    }
}
