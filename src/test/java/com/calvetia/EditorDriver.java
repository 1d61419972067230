package com.calvetia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Toolbar;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.Predicate;

/**
 * Drives the task editor and its dialogs as a user does: taps cards, list rows and dialog buttons,
 * then lets the main looper run what the taps posted.
 */
final class EditorDriver {

    private EditorDriver() {
    }

    /** Opens the editor on a stored task, as a tap on its task list row does. */
    static TaskAddActivity openTask(long taskId) {
        return Robolectric.buildActivity(TaskAddActivity_.class,
                TaskAddActivity_.intent(RuntimeEnvironment.getApplication()).taskId(taskId).get())
                .setup().get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    static <T extends DialogFragment> T dialog(Activity activity, String tag) {
        idle();
        return (T) activity.getFragmentManager().findFragmentByTag(tag);
    }

    /** Taps the row of the dialog's list (or grid) whose item satisfies {@code matches}. */
    static void pick(DialogFragment dialog, Predicate<Object> matches) {
        AdapterView<?> list = find(dialog.getDialog().getWindow().getDecorView(), AdapterView.class);
        Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (matches.test(adapter.getItem(i))) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                idle();
                return;
            }
        }
        throw new AssertionError("not offered in " + dialog);
    }

    /** Taps the row showing {@code item} in the select dialog under the tag. */
    static void pick(Activity activity, String tag, Object item) {
        pick(dialog(activity, tag), item::equals);
    }

    static void ok(DialogFragment dialog) {
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static CharSequence message(DialogFragment dialog) {
        return shadowOf((AlertDialog) dialog.getDialog()).getMessage();
    }

    /** Taps the save item of the screen's toolbar menu. */
    static void save(Activity activity) {
        idle();
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
        idle();
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(View view, Class<T> type) {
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
