package com.calvetia;

import static com.calvetia.SavedTasks.app;
import static com.calvetia.SavedTasks.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.ListFragment;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toolbar;

import com.android.vending.billing.InAppBillingStandInService;
import com.calvetia.content.SoundAction;
import com.calvetia.content.Task;
import com.calvetia.model.TaskManager;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;
import java.util.function.Predicate;

/**
 * Drives the app in Robolectric as its user would: starts activities with the device's billing
 * service, taps list rows, menus and dialog buttons, then lets the main looper run what the taps
 * posted, and finds rows, dialogs and started intents. Tasks are saved through {@link SavedTasks}.
 */
public final class AppUser {

    /**
     * Static helpers only.
     */
    private AppUser() {
    }

    /**
     * A rule for each test: the device's billing service registered before it, and after it the
     * stand-in back to unpaid with no local purchase record.
     */
    public static ExternalResource device() {
        // Used as a JUnit rule, so before and after wrap every single test.
        return new ExternalResource() {
            @Override
            protected void before() {
                DeviceServices.register(app());
            }

            @Override
            protected void after() {
                // Resets the purchase state and removes the "unlock" file, so an unlocked state
                // does not carry into the next test.
                InAppBillingStandInService.setPurchased(null);
                app().deleteFile("unlock");
            }
        };
    }

    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup drives the activity through create, start and resume to visible; idle then runs
        // what those callbacks posted.
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    static HomeActivity startHome() {
        return start(HomeActivity.class, new Intent(app(), HomeActivity.class));
    }

    /** Opens the editor on a stored task, as a tap on its task list row does. */
    public static TaskAddActivity openTask(long taskId) {
        return start(TaskAddActivity_.class, TaskAddActivity_.intent(app()).taskId(taskId).get());
    }

    static void idleFor(long millis) {
        // Advances the main looper's clock by millis and runs the delayed posts that fall due
        // within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The next activity the app started, past the text-to-speech check HomeActivity makes. */
    static Intent nextStartedActivity() {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        // Skips every text-to-speech check intent; returns null once no started intents are left.
        while (intent != null && TextToSpeech.Engine.ACTION_CHECK_TTS_DATA.equals(intent.getAction())) {
            intent = shadowOf(app()).getNextStartedActivity();
        }
        return intent;
    }

    /** A sound action whose file is gone: it fails when it runs. */
    static SoundAction deletedSong() {
        SoundAction song = new SoundAction();
        song.operation = SoundAction.Operation.START.value();
        // A path with no file behind it, so the sound action fails when it runs.
        song.filepath = "/sdcard/Music/deleted.mp3";
        return song;
    }

    static Task taskNamed(String name) {
        // Returns the first task with that name, or null. Every stored task must have a non-null
        // name.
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
        // Without measure and layout the list creates no child rows. At 1080x1920, only the rows
        // that fit in that height exist.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /** The text of the text view id under the parent. */
    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The shown row whose text view textId reads text. */
    static View row(ListView list, int textId, String text) {
        // Only laid-out children are searched; a row scrolled out of view is reported as missing.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (text.equals(text(row, textId))) {
                return row;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** The drawable resource an image view of a row shows, 0 for none. */
    static int icon(View row, int id) {
        Drawable drawable = ((ImageView) row.findViewById(id)).getDrawable();
        // 0 when the image view shows no drawable.
        return drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
    }

    /** Chooses an item of a task row's popup menu. */
    static void choosePopup(HomeActivity home, String taskName, int itemId) {
        // Opens the row's popup through its more icon. The item is then chosen by calling the
        // listener directly, since popup items are not clicked through views.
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

    /**
     * Taps the row of the list (or grid) whose item satisfies {@code matches}.
     *
     * @return whether a click listener took the tap
     */
    static boolean pick(AdapterView<?> list, Predicate<Object> matches) {
        Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (matches.test(adapter.getItem(i))) {
                // The view passed in is made fresh by the adapter, not taken from the shown row;
                // only the first matching item is tapped.
                boolean handled = list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                idle();
                return handled;
            }
        }
        throw new AssertionError("not offered in " + list);
    }

    /** Taps the row of the dialog's list (or grid) whose item satisfies {@code matches}. */
    static void pick(DialogFragment dialog, Predicate<Object> matches) {
        // Uses the first AdapterView found depth-first in the dialog's view tree.
        pick(find(dialog.getDialog().getWindow().getDecorView(), AdapterView.class), matches);
    }

    /** Taps the row showing {@code item} in the select dialog under the tag. */
    public static void pick(Activity activity, String tag, Object item) {
        pick(dialog(activity, tag), item::equals);
    }

    /** The framework dialog fragment under the tag, once the main looper has shown it. */
    @SuppressWarnings("unchecked")
    public static <T extends DialogFragment> T dialog(Activity activity, String tag) {
        // Idles first so that a dialog shown through a fragment transaction has been added under
        // its tag.
        idle();
        return (T) activity.getFragmentManager().findFragmentByTag(tag);
    }

    /** The shown framework dialog fragment of the given class, or null. */
    static <T extends DialogFragment> T shownDialog(Activity activity, Class<T> cls) {
        // Returns null when no fragment of that class has a showing dialog.
        for (android.app.Fragment f : activity.getFragmentManager().getFragments()) {
            if (cls.isInstance(f) && ((DialogFragment) f).getDialog() != null
                    && ((DialogFragment) f).getDialog().isShowing()) {
                return cls.cast(f);
            }
        }
        return null;
    }

    static CharSequence message(DialogFragment dialog) {
        return shadowOf((AlertDialog) dialog.getDialog()).getMessage();
    }

    /**
     * which is one of DialogInterface's BUTTON_ constants.
     */
    static void clickButton(DialogFragment dialog, int which) {
        ((AlertDialog) dialog.getDialog()).getButton(which).performClick();
        idle();
    }

    public static void ok(DialogFragment dialog) {
        clickButton(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    /** Taps the save item of the screen's toolbar menu. */
    static void tapSave(Activity activity) {
        idle();
        // Assumes save is the toolbar menu's first item. The idle before this lets the menu be
        // inflated.
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
        idle();
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(View view, Class<T> type) {
        // Depth-first and pre-order, so the view itself wins if it matches; null when nothing
        // matches.
        if (type.isInstance(view)) return (T) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
