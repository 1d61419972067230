package com.calvetia;

import static com.calvetia.AppUser.*;
import static com.calvetia.SavedTasks.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.view.View;
import android.widget.TextView;

import com.calvetia.content.CalvetiaContent.Action.ActionType;
import com.calvetia.content.WidgetTask;
import com.calvetia.fragment.dialog.MessageDisplayDialog;
import com.calvetia.fragment.dialog.NotificationActionInputDialog;
import com.calvetia.model.TaskManager;
import com.calvetia.widget.CalvetiaWidgetProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

/** The home-screen widget: its configuration, its button and its removal. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    private AppWidgetManager mWidgets;

    @Rule
    public final ExternalResource mDevice = device();

    @Before
    public void setUp() {
        mWidgets = AppWidgetManager.getInstance(app());
    }

    @Test
    public void configuredWidgetShowsItsNameAndItsButtonRunsItsActions() throws Exception {
        // The widget exists before its configuration, as when the launcher places it.
        int widgetId = shadowOf(mWidgets).createWidget(CalvetiaWidgetProvider.class, R.layout.widget);
        WidgetConfigActivity config = configure(widgetId);

        ((TextView) config.findViewById(R.id.activity_widget_add_name)).setText("Good night");
        config.findViewById(R.id.action2).performClick();
        idle();
        pick(config, "", ActionType.NOTIFICATION);
        NotificationActionInputDialog input = shownDialog(config, NotificationActionInputDialog.class);
        ((TextView) input.getDialog().findViewById(R.id.dialog_action_notification_message)).setText("Sleep well");
        ok(input);
        config.findViewById(R.id.menu_item_save).performClick();
        idle();

        // RESULT_OK with the widget's id in the result is what the launcher needs to keep the
        // widget.
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        assertEquals(widgetId, shadowOf(config).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        WidgetTask task = new TaskManager(app()).getWidgetTask(widgetId);
        assertEquals("Good night", task.name);
        assertEquals(1, task.actions.size());
        View widget = shadowOf(mWidgets).getViewFor(widgetId);
        assertEquals("Good night", text(widget, R.id.widget_text));

        widget.findViewById(R.id.widget_btn).performClick();
        // A widget's run posts its notification under the widget id plus 10000, so id 3 posts as
        // 10003.
        waitFor("the widget's notification", () -> posted(widgetId + 10000) != null);
        Notification notification = posted(widgetId + 10000);
        assertEquals("Good night", shadowOf(notification).getContentTitle());
        assertEquals("Sleep well", shadowOf(notification).getContentText());
    }

    @Test
    public void savingWithoutANameOrAnActionShowsItsMessageAndSavesNothing() throws Exception {
        int widgetId = shadowOf(mWidgets).createWidget(CalvetiaWidgetProvider.class, R.layout.widget);
        WidgetConfigActivity config = configure(widgetId);

        config.findViewById(R.id.menu_item_save).performClick();
        idle();
        assertMessage(config, R.string.dialog_message_required_taskname);

        ((TextView) config.findViewById(R.id.activity_widget_add_name)).setText("Good night");
        config.findViewById(R.id.menu_item_save).performClick();
        idle();
        assertMessage(config, R.string.dialog_message_required_action);
        // After either refusal no widget task is stored.
        assertNull(new TaskManager(app()).getWidgetTask(widgetId));
    }

    @Test
    public void removingTheWidgetDeletesItsTask() throws Exception {
        int kept = shadowOf(mWidgets).createWidget(CalvetiaWidgetProvider.class, R.layout.widget);
        int removed = shadowOf(mWidgets).createWidget(CalvetiaWidgetProvider.class, R.layout.widget);
        // Two widget tasks are stored so that a deletion can be shown to touch only its own.
        for (int widgetId : new int[] {kept, removed}) {
            WidgetTask task = new WidgetTask();
            task.appWidgetId = widgetId;
            task.name = "Widget " + widgetId;
            task.actions.add(notification("Hello"));
            new TaskManager(app()).addWidgetTask(task);
        }

        // Android sends it explicitly, past the receiver's filter, one widget at a time
        new CalvetiaWidgetProvider().onReceive(app(), new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .setComponent(new ComponentName(app(), CalvetiaWidgetProvider.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, removed));

        assertNull(new TaskManager(app()).getWidgetTask(removed));
        assertNotNull(new TaskManager(app()).getWidgetTask(kept));
    }

    /** Opens the provider's configure activity for the widget, as the launcher does. */
    private static WidgetConfigActivity configure(int widgetId) throws Exception {
        // The configure activity is taken from the provider's appwidget meta-data, as the launcher
        // does, not named directly.
        PackageManager pm = app().getPackageManager();
        ActivityInfo provider = pm.getReceiverInfo(new ComponentName(app(), CalvetiaWidgetProvider.class),
                PackageManager.GET_META_DATA);
        XmlResourceParser xml = provider.loadXmlMetaData(pm, AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
        // This skips to the first start tag, the provider element that carries the configure
        // attribute.
        while (xml.next() != XmlPullParser.START_TAG) {
        }
        // The attribute is read in the android namespace and is used as the activity's class name.
        String configure = xml.getAttributeValue("http://schemas.android.com/apk/res/android", "configure");
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setComponent(new ComponentName(app().getPackageName(), configure))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // The meta-data must resolve to WidgetConfigActivity in the manifest.
        assertEquals(WidgetConfigActivity.class.getName(),
                pm.resolveActivity(intent, 0).activityInfo.name);
        return start(WidgetConfigActivity.class, intent);
    }

    private static void assertMessage(Activity activity, int messageId) {
        MessageDisplayDialog message = shownDialog(activity, MessageDisplayDialog.class);
        // The dialog's text is passed in its arguments under "message".
        assertEquals(activity.getString(messageId), message.getArguments().getString("message"));
        ok(message);
    }
}
