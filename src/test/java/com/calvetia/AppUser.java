package com.calvetia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.ListFragment;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingStandInService;
import com.calvetia.content.Action;
import com.calvetia.content.CalvetiaContent.Action.ActionType;
import com.calvetia.content.CalvetiaContent.Tasks.State;
import com.calvetia.content.NotificationAction;
import com.calvetia.content.SoundAction;
import com.calvetia.content.Task;
import com.calvetia.content.Trigger;
import com.calvetia.model.TaskManager;
import com.m2.enums.Flg;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * Drives the app in Robolectric as its user would: starts activities with the device's billing
 * service, saves tasks as the task editor does, finds rows, dialogs and started intents.
 */
final class AppUser {

    private AppUser() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * A rule for each test: the device's billing service registered before it, and after it the
     * stand-in back to unpaid with no local purchase record.
     */
    static ExternalResource device() {
        return new ExternalResource() {
            @Override
            protected void before() {
                DeviceServices.register(app());
            }

            @Override
            protected void after() {
                InAppBillingStandInService.setPurchased(null);
                app().deleteFile("unlock");
            }
        };
    }

    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    static HomeActivity startHome() {
        return start(HomeActivity.class, new Intent(app(), HomeActivity.class));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds (background work included), 10 s at most. */
    static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
                Thread.sleep(20);
                idle();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The next activity the app started, past the text-to-speech check HomeActivity makes. */
    static Intent nextStartedActivity() {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        while (intent != null && TextToSpeech.Engine.ACTION_CHECK_TTS_DATA.equals(intent.getAction())) {
            intent = shadowOf(app()).getNextStartedActivity();
        }
        return intent;
    }

    /** A repeating task as the task editor builds it. */
    static Task task(String name, Trigger trigger, Action... actions) {
        Task task = new Task();
        task.name = name;
        task.trigger = trigger;
        task.triggerType = trigger.getTriggerType();
        task.repeat = Flg.ON;
        task.actions.addAll(Arrays.asList(actions));
        return task;
    }

    /** Saves a task as the task editor does for a new one: stored stopped, then started. */
    static long save(Task task) {
        task.state = State.STOP;
        TaskManager taskManager = new TaskManager(app());
        long taskId = taskManager.addTask(task);
        taskManager.start(taskId);
        return taskId;
    }

    /** A sound action whose file is gone: it fails when it runs. */
    static SoundAction deletedSong() {
        SoundAction song = new SoundAction();
        song.operation = SoundAction.Operation.START.value();
        song.filepath = "/sdcard/Music/deleted.mp3";
        return song;
    }

    /** A status-bar notification action as its input dialog fills it. */
    static NotificationAction notification(String message) {
        NotificationAction action = new NotificationAction();
        ((Action) action).type = Integer.toString(ActionType.NOTIFICATION.getCode());
        action.message = message;
        action.soundOn = Flg.OFF.getCode();
        action.vibrationOn = Flg.OFF.getCode();
        action.ledOn = Flg.OFF.getCode();
        return action;
    }

    static Task taskNamed(String name) {
        for (Task task : new TaskManager(app()).getTasks()) {
            if (task.name.equals(name)) {
                return task;
            }
        }
        return null;
    }

    /** The list of the given tab (0 tasks, 1 logs) once its rows are laid out. */
    static ListView tabList(HomeActivity home, int tab) {
        ListFragment fragment = (ListFragment) home.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + tab);
        ListView list = fragment.getListView();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /** The shown row whose text view textId reads text. */
    static View row(ListView list, int textId, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (text.equals(((TextView) row.findViewById(textId)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** The drawable resource an image view of a row shows, 0 for none. */
    static int icon(View row, int id) {
        Drawable drawable = ((ImageView) row.findViewById(id)).getDrawable();
        return drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
    }

    /** Chooses an item of a task row's popup menu. */
    static void choosePopup(HomeActivity home, String taskName, int itemId) {
        row(tabList(home, 0), R.id.item_task_list_name, taskName).findViewById(R.id.item_task_list_icon_more).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        idle();
    }

    static void clickRow(ListView list, View row) {
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        idle();
    }

    /** The shown framework dialog fragment of the given class, or null. */
    static <T extends DialogFragment> T shownDialog(Activity activity, Class<T> cls) {
        for (android.app.Fragment f : activity.getFragmentManager().getFragments()) {
            if (cls.isInstance(f) && ((DialogFragment) f).getDialog() != null
                    && ((DialogFragment) f).getDialog().isShowing()) {
                return cls.cast(f);
            }
        }
        return null;
    }

    static void clickButton(DialogFragment dialog, int which) {
        ((AlertDialog) dialog.getDialog()).getButton(which).performClick();
        idle();
    }
}
