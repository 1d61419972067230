/*
 * Runs at app launch. It counts the start, optionally shows a splash layout, then opens
 * HomeActivity after a delay and finishes itself. During onCreate it also deletes private map PNG
 * files that no location or weather task still references. It sets a review-request attribute on
 * the application object. The one posted runnable is removed in onDestroy, so a destroyed splash
 * never launches anything.
 */
package com.calvetia;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.calvetia.content.CalvetiaContent.Tasks;
import com.calvetia.content.Task;
import com.calvetia.content.TriggerLocation;
import com.calvetia.content.TriggerWeather;
import com.calvetia.model.TaskManager;
import com.calvetia.util.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Predicate;

public class SplashActivity extends Activity {
    public final static String TAG = SplashActivity.class.getSimpleName();
    private SharedPreferences pref;
    private Handler handler = new Handler();
    /**
     * A single instance is used so that onDestroy removes exactly the runnable that onCreate
     * posted.
     */
    private SplashRunnable splashRunnable = new SplashRunnable();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtil.d(TAG, "[onCreate]");

        super.onCreate(savedInstanceState);

        pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // A screen recreated (e.g. rotated) is the same start, so it is counted once.
        if (savedInstanceState == null) {
            countUpStart();
        }

        /* display splash */
        boolean isSplashEnabled = pref.getBoolean(getString(R.string.pref_key_splash), true);
        // When the splash is disabled, no layout is set and the delay stays 0. The launch is still
        // posted, so it runs only after onCreate returns.
        long displayMsec = 0;
        if (isSplashEnabled) {
            setContentView(R.layout.splash);
            displayMsec = 700;
        }

        /* launch home activity. */
        handler.postDelayed(splashRunnable, displayMsec);

        // Runs synchronously on the main thread, so it finishes before the posted launch can run.
        cleanUpLocalFile();

        CalvetiaApplication application = (CalvetiaApplication) getApplication();
        application.addAttribute("review_request_enable", true);
    }

    @Override
    protected void onDestroy() {
        // A recreated splash posts its own launch, so HomeActivity opens once.
        handler.removeCallbacks(splashRunnable);
        super.onDestroy();
    }

    private void cleanUpLocalFile() {
        // fileList() gives the names of all files in this app's private storage.
        List<String> allFileNames = Arrays.asList(fileList());
        List<String> usingFileNames = getTaskUsesMapFileNames();
        // Names present on disk but not used by any task. Example: files [map_1.png, map_2.png,
        // data.db] with used [map_1.png] give [map_2.png, data.db].
        Collection<String> delFileNames = CollectionUtils.subtract(allFileNames, usingFileNames);
        // Filters in place and keeps only map_*.png names, so the example above leaves
        // [map_2.png]; other unused files are never deleted.
        CollectionUtils.filter(delFileNames, IS_MAP_IMG_FILE_NAME);
        for (String delFileName: delFileNames) {
            deleteFile(delFileName);
        }
    }

    private List<String> getTaskUsesMapFileNames() {
        List<Task> tasks = new ArrayList<>();
        TaskManager taskManager = new TaskManager(getApplicationContext());
        // Only location and weather tasks in the START and STOP states count as users, so a map
        // file referenced by nothing else in these four lists is deleted.
        tasks.addAll(taskManager.getTasks(Tasks.TriggerType.LOCATION, Tasks.State.START));
        tasks.addAll(taskManager.getTasks(Tasks.TriggerType.LOCATION, Tasks.State.STOP));
        tasks.addAll(taskManager.getTasks(Tasks.TriggerType.WEATHER, Tasks.State.START));
        tasks.addAll(taskManager.getTasks(Tasks.TriggerType.WEATHER, Tasks.State.STOP));
        LogUtil.d(TAG, "[getExistTaskFileNames] tasks.size: " + tasks.size());

        List<String> fileNames = new ArrayList<>();
        for (Task t : tasks) {
            // Tasks with any other trigger class add no file name.
            if (t.trigger instanceof TriggerLocation) {
                fileNames.add(((TriggerLocation) t.trigger).mapImageFilename);
            } else if (t.trigger instanceof TriggerWeather) {
                fileNames.add(((TriggerWeather) t.trigger).mapImageFilename);
            }
        }

        return fileNames;
    }

    private void countUpStart() {
        // count up appStartCount.
        String key = getString(R.string.pref_key_startcount);
        // Defaults to 0, so the first launch stores 1.
        int startCount = pref.getInt(key, 0);
        LogUtil.d(TAG, "[countUpStart] App start count: " + startCount);
        // commit() writes synchronously on the main thread before onCreate continues.
        pref.edit().putInt(key, startCount + 1).commit();
    }

    class SplashRunnable implements Runnable {
        @Override
        public void run() {
            Intent intent = new Intent(getApplication(), HomeActivity.class);
            startActivity(intent);
            // Finishing removes the splash from the back stack, so Back from HomeActivity does not
            // return here.
            finish();
        }
    }

    private static Predicate<String> IS_MAP_IMG_FILE_NAME = new Predicate<String>() {
        @Override
        public boolean evaluate(String filename) {
            // "map_3.png" matches; "map_3.jpg" and "old_map_3.png" do not.
            return (filename.startsWith("map_") && filename.endsWith(".png"));
        }
    };

}
