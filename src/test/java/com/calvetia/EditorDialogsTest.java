package com.calvetia;

import static com.calvetia.AppUser.*;
import static com.calvetia.SavedTasks.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.appwidget.AppWidgetManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.calvetia.content.Action;
import com.calvetia.content.AppsAction;
import com.calvetia.content.CameraAction;
import com.calvetia.content.KillAction;
import com.calvetia.content.CalvetiaContent.Action.ActionType;
import com.calvetia.content.CalvetiaContent.Limit.LimitType;
import com.calvetia.content.CalvetiaContent.Tasks.TriggerType;
import com.calvetia.content.RecordingAction;
import com.calvetia.content.ScreenLockLimit;
import com.calvetia.content.SettingsAction;
import com.calvetia.content.TelephoneAction;
import com.calvetia.content.Task;
import com.calvetia.content.TriggerApp;
import com.calvetia.content.TriggerBoot;
import com.calvetia.content.TriggerPower;
import com.calvetia.content.TriggerScreen;
import com.calvetia.content.WallpaperAction;
import com.calvetia.model.TaskManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowCamera;

/**
 * The trigger, action and limit dialogs written for the editor, each set on the stored sample
 * task through the editor and saved; and the mail action dialog on the widget screen.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorDialogsTest {

    @Rule
    public final ExternalResource mDevice = device();

    private final TaskManager taskManager = new TaskManager(app());
    private long taskId;
    private TaskAddActivity editor;

    @Before
    public void setUp() {
        // The first stored task is the sample task. Tests that store their own task overwrite
        // taskId before opening the editor.
        taskId = taskManager.getTasks().get(0).taskId;
    }

    @Test
    public void powerTriggerSetThroughItsDialogIsSaved() {
        DialogFragment power = chooseTrigger(TriggerType.POWER);
        ((Spinner) power.getDialog().findViewById(R.id.dialog_trigger_power_connect)).setSelection(1);
        ok(power);
        tapSave(editor);

        Task task = taskManager.getTask(taskId);
        assertEquals(TriggerType.POWER, task.triggerType);
        assertFalse(((TriggerPower) task.trigger).whenConnect);
    }

    @Test
    public void screenTriggerSetThroughItsDialogIsSaved() {
        DialogFragment screen = chooseTrigger(TriggerType.SCREEN);
        ((Spinner) screen.getDialog().findViewById(R.id.dialog_trigger_screen_light)).setSelection(2);
        ok(screen);
        tapSave(editor);

        Task task = taskManager.getTask(taskId);
        assertEquals(TriggerType.SCREEN, task.triggerType);
        assertEquals(TriggerScreen.LIGHT_BOTH, ((TriggerScreen) task.trigger).light);
    }

    @Test
    public void appTriggerOfAnUninstalledAppOpensWithTheDefaultIconAndIsKept() {
        TriggerApp gone = new TriggerApp();
        gone.label = "Old Mail";
        gone.packageName = "com.example.uninstalled";
        // This package is never installed here, so the dialog has no icon to load. It must show
        // the trigger type's icon and still keep the stored label and package.
        taskId = add(task("Mail opened", gone, notification("Mail")));
        DialogFragment app = chooseTrigger(TriggerType.APP);
        View shown = app.getDialog().getWindow().getDecorView();
        assertEquals("Old Mail", text(shown, R.id.dialog_trigger_app_label));
        assertEquals(TriggerType.APP.getIcon(), icon(shown, R.id.dialog_trigger_app_icon));
        ok(app);
        tapSave(editor);

        assertEquals("com.example.uninstalled", ((TriggerApp) taskManager.getTask(taskId).trigger).packageName);
    }

    @Test
    public void appPickerShownWhenTheEditorIsRecreatedStillSetsTheAppTrigger() {
        ActivityController<TaskAddActivity_> controller = Robolectric.buildActivity(
                TaskAddActivity_.class, TaskAddActivity_.intent(app()).taskId(taskId).get()).setup();
        editor = controller.get();
        editor.findViewById(R.id.trigger).performClick();
        // The type list is the fragment tagged "". The chosen type's own dialog is then found by
        // its tag.
        pick(editor, "", TriggerType.APP);
        dialog(editor, "triggerInputDialog").getDialog().findViewById(R.id.dialog_trigger_app).performClick();
        // Recreating while the app picker shows checks that the restored picker still delivers its
        // choice to the restored trigger dialog.
        editor = controller.recreate().get();
        // Picks this app's own entry, because it is the one package the test's package manager is
        // sure to resolve.
        pick(dialog(editor, ""), item -> app().getPackageName().equals(((ResolveInfo) item).activityInfo.packageName));
        DialogFragment trigger = dialog(editor, "triggerInputDialog");
        assertEquals("Calvetia", text(trigger.getDialog().findViewById(android.R.id.content),
                R.id.dialog_trigger_app_label));
        ok(trigger);
        tapSave(editor);

        assertEquals(app().getPackageName(), ((TriggerApp) taskManager.getTask(taskId).trigger).packageName);
    }

    @Test
    public void screenLockLimitSetThroughItsDialogIsSaved() {
        editor = openTask(taskId);
        editor.findViewById(R.id.activity_task_add_limit_add).performClick();
        pick(editor, "", LimitType.SCREEN_LOCK);
        DialogFragment lock = dialog(editor, "limitDialog");
        ((RadioButton) lock.getDialog().findViewById(R.id.dialog_limit_screenlock_locking)).setChecked(true);
        ok(lock);
        tapSave(editor);

        Task task = taskManager.getTask(taskId);
        // Exactly one limit is stored, so OK on the dialog adds the limit once.
        assertEquals(1, task.limits.size());
        assertTrue(((ScreenLockLimit) task.limits.get(0)).locking);
    }

    @Test
    public void appPickedInTheAppGridIsSavedAsTheAppLaunchAction() {
        DialogFragment apps = chooseSecondAction(ActionType.APPS);
        apps.getDialog().findViewById(R.id.frame).performClick();
        // The app grid's picker is the fragment tagged "". Its choice must fill the label shown in
        // the open apps dialog.
        pick(dialog(editor, ""), item -> app().getPackageName().equals(((ResolveInfo) item).activityInfo.packageName));
        assertEquals("Calvetia", text(apps.getDialog().getWindow().getDecorView(), R.id.text));
        ok(apps);
        tapSave(editor);

        // The second card is index 1 of the task's action list.
        AppsAction action = (AppsAction) taskManager.getTask(taskId).actions.get(1);
        assertEquals(app().getPackageName(), action.packageName);
        assertEquals("Calvetia", action.label);
    }

    @Test
    public void appPickedAfterTheEditorWasRecreatedWithThePickerShownIsSaved() {
        ActivityController<TaskAddActivity_> screen = recreatedWithPickerShown(ActionType.APPS, R.id.frame);
        editor = screen.get();
        pick(dialog(editor, ""), item -> app().getPackageName().equals(((ResolveInfo) item).activityInfo.packageName));
        ok(dialog(editor, "actionInputDialog"));
        tapSave(editor);

        assertEquals(app().getPackageName(), ((AppsAction) taskManager.getTask(taskId).actions.get(1)).packageName);
    }

    @Test
    public void killSettingAndSwitchPickersAreShownAgainWhenTheEditorIsRecreated() {
        // Each action type is paired with the view in its dialog that opens its picker. The ids
        // are boxed in Object[], so they are cast back to Integer below.
        Object[][] pickers = {{ActionType.KILL, R.id.frame}, {ActionType.SETTINGS, R.id.dialog_action_settings_property},
                {ActionType.SWITCH, R.id.dialog_action_switch_target_task_name}};
        for (Object[] picker : pickers) {
            // The picker must still be showing in the recreated editor, not just restored as a
            // fragment.
            DialogFragment shown = dialog(recreatedWithPickerShown(picker[0], (Integer) picker[1]).get(), "");
            assertTrue(picker[0] + " picker", shown.getDialog().isShowing());
        }
    }

    @Test
    public void settingPickedInTheSettingListIsSavedAsTheSettingsAction() {
        DialogFragment settings = chooseSecondAction(ActionType.SETTINGS);
        settings.getDialog().findViewById(R.id.dialog_action_settings_property).performClick();
        pick(editor, "", SettingsAction.Item.WIFI);
        ((RadioButton) settings.getDialog().findViewById(R.id.dialog_action_settings_sub_to_on)).setChecked(true);
        ok(settings);
        tapSave(editor);

        SettingsAction action = (SettingsAction) taskManager.getTask(taskId).actions.get(1);
        assertEquals(SettingsAction.Item.WIFI.getKey(), action.name);
        // Ticking "on" is stored as the string "1".
        assertEquals("1", action.value);
    }

    @Test
    public void recordingActionSetThroughItsDialogIsSaved() {
        // Robolectric reports no system features until a test sets them, so the microphone is
        // declared here.
        shadowOf(app().getPackageManager()).setSystemFeature("android.hardware.microphone", true);
        DialogFragment recording = chooseSecondAction(ActionType.RECORDING);
        ((EditText) recording.getDialog().findViewById(R.id.dialog_action_recording_time_sec)).setText("10");
        ok(recording);
        tapSave(editor);

        assertEquals(10, ((RecordingAction) taskManager.getTask(taskId).actions.get(1)).recTimeSec);
    }

    @Test
    public void mailActionDialogOnTheWidgetScreenAsksForGmailAccessInsteadOfCrashing() {
        WidgetConfigActivity widget = start(WidgetConfigActivity.class, new Intent(app(), WidgetConfigActivity.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7));
        widget.findViewById(R.id.action1).performClick();
        pick(widget, "", ActionType.MAIL);
        // OK on the mail dialog must end in the warning dialog rather than a crash. The card stays
        // unselected.
        ok(dialog(widget, "actionInputDialog"));

        assertEquals(widget.getString(R.string.msg_warn_required_accessible_api), message(dialog(widget, "")));
        assertEquals(widget.getString(R.string.label_noselected), text(widget.findViewById(R.id.action1),
                R.id.card_actrigger_name));
    }

    @Test
    public void cameraActionKeepsItsSavedPictureSize() {
        addBackCamera();
        // Facing 0 is CAMERA_FACING_BACK, the camera added above. The saved 800x600 size must come
        // back unchanged.
        CameraAction camera = (CameraAction) okSavedAction(action(ActionType.CAMERA, "facing", 0, "width", 800, "height", 600));
        assertEquals(800, camera.width);
        assertEquals(600, camera.height);
    }

    /** A camera whose parameters list no picture sizes: getSupportedPictureSizes gives null. */
    @Implements(Camera.class)
    public static class CameraWithoutSizes extends ShadowCamera {
        @Implementation
        @Override
        protected Camera.Parameters getParameters() {
            Camera.Parameters parameters = super.getParameters();
            parameters.remove("picture-size-values");
            return parameters;
        }
    }

    @Test
    @Config(shadows = CameraWithoutSizes.class)
    public void cameraThatListsNoPictureSizesLeavesTheSizeToTheCamera() {
        addBackCamera();
        ok(chooseSecondAction(ActionType.CAMERA));
        tapSave(editor);

        // A width of -1 means no size was chosen, so the camera uses its own.
        assertEquals(-1, ((CameraAction) taskManager.getTask(taskId).actions.get(1)).width);
    }

    @Test
    public void killActionOfAnUninstalledAppOpensAndKeepsIt() {
        // The package is never installed. The dialog must still open and keep the stored package.
        KillAction kill = (KillAction) okSavedAction(action(ActionType.KILL, "label", "Gone", "packageName", "com.example.gone"));
        assertEquals("com.example.gone", kill.packageName);
    }

    @Test
    public void settingsDialogPutsBackAPreviewedBrightnessAndAnUntickedVolumeHoldsNoStream() {
        // Mode 0 is manual brightness. The dialog previews 30, and after the switch to volume the
        // stored 100 must be back in place.
        Settings.System.putInt(app().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 0);
        Settings.System.putInt(app().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 100);
        DialogFragment settings = chooseSecondAction(ActionType.SETTINGS);
        settings.getDialog().findViewById(R.id.dialog_action_settings_property).performClick();
        pick(editor, "", SettingsAction.Item.BRIGHTNESS);
        ((SeekBar) settings.getDialog().findViewById(R.id.dialog_action_settings_sub_brightness_brightness)).setProgress(30);
        settings.getDialog().findViewById(R.id.dialog_action_settings_property).performClick();
        // Switching the property to volume with no stream ticked must store the value "{}".
        pick(editor, "", SettingsAction.Item.VOLUME);
        ok(settings);
        tapSave(editor);

        assertEquals(100, Settings.System.getInt(app().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
        SettingsAction action = (SettingsAction) taskManager.getTask(taskId).actions.get(1);
        assertEquals(SettingsAction.Item.VOLUME.getKey(), action.name);
        assertEquals("{}", action.value);
    }

    @Test
    public void sleepSettingKeepsItsSavedTimeOrNeverSleep() {
        // Both values must come back as the same strings: 60000 as a time, and -1 as never sleep.
        for (String value : new String[] {"60000", "-1"}) {
            assertEquals(value, ((SettingsAction) okSavedAction(setting("sleep", value))).value);
        }
    }

    @Test
    public void wallpaperDialogOpensAnImageItMayNoLongerReadAndKeepsOnlyAPickedImageItDecodes() {
        // Reading image 7 throws SecurityException. The dialog must still open with this saved
        // URI.
        Uri saved = image("7", () -> { throw new SecurityException("no permission"); });
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8x4 PNG gives image 8 real bytes that decode.
        Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri beach = image("8", () -> new ByteArrayInputStream(png.toByteArray()));
        // As on a device, a stream that is no image decodes to null.
        ShadowBitmapFactory.setAllowInvalidImageData(false);

        DialogFragment wallpaper = openSavedAction(action(ActionType.WALLPAPER, "image_uri", saved.toString()));
        pickImage(wallpaper, beach);
        // The bytes of "notes" decode to null, so this pick is dropped and image 8 stays chosen.
        pickImage(wallpaper, image("9", () -> new ByteArrayInputStream("notes".getBytes())));
        ok(wallpaper);
        tapSave(editor);

        // openSavedAction stored the action as the task's only one, at index 0.
        assertEquals(beach.toString(), ((WallpaperAction) taskManager.getTask(taskId).actions.get(0)).imageUri);
        // Only the kept image gets a persisted read permission, so it is the first entry.
        assertEquals(beach, app().getContentResolver().getPersistedUriPermissions().get(0).getUri());
    }

    /** The device's contacts: contact 7, Hana, with one number; keeps the cursors it hands out. */
    public static class ContactsProvider extends ContentProvider {
        final List<Cursor> cursors = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The phone query answers with one number. Any other query answers with contact 7's id
            // and name.
            boolean phones = uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
            MatrixCursor cursor = new MatrixCursor(phones ? new String[] {"data1"} : new String[] {"_id", "display_name"});
            cursor.addRow(phones ? new Object[] {"0312345678"} : new Object[] {"7", "Hana"});
            // Every cursor handed out is kept, so the test can check afterwards that each was
            // closed.
            cursors.add(cursor);
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void contactPickedForTheCallActionGivesItsNumberAndItsCursorsAreClosed() {
        shadowOf(app().getPackageManager()).setSystemFeature("android.hardware.telephony", true);
        // Registered under the contacts authority, so the app's contact and phone queries reach
        // this provider.
        ContactsProvider contacts = Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        DialogFragment telephone = chooseSecondAction(ActionType.TELEPHONE);
        telephone.getDialog().findViewById(R.id.dialog_action_telephone_contact).performClick();
        // Answers the contact picker that the tap started with contact 7's URI.
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        ok(telephone);
        tapSave(editor);

        TelephoneAction call = (TelephoneAction) taskManager.getTask(taskId).actions.get(1);
        assertEquals("Hana 0312345678", call.contactName + " " + call.phoneNumber);
        // Two queries are expected: one for the contact's name and one for its phone number.
        assertEquals(2, contacts.cursors.size());
        for (Cursor cursor : contacts.cursors) {
            assertTrue("a contacts cursor is left open", cursor.isClosed());
        }
    }

    // --- helpers -------------------------------------------------------------------------------

    /** Opens the sample task and chooses the trigger type on its trigger card. */
    private DialogFragment chooseTrigger(TriggerType type) {
        editor = openTask(taskId);
        editor.findViewById(R.id.trigger).performClick();
        pick(editor, "", type);
        return dialog(editor, "triggerInputDialog");
    }

    /** Opens the sample task and chooses the action type on its second action card. */
    private DialogFragment chooseSecondAction(ActionType type) {
        editor = openTask(taskId);
        editor.findViewById(R.id.action2).performClick();
        pick(editor, "", type);
        return dialog(editor, "actionInputDialog");
    }

    /** Opens the sample task, the action type's dialog on its second card and its picker, then recreates the editor. */
    private ActivityController<TaskAddActivity_> recreatedWithPickerShown(Object type, int pickerView) {
        // A controller is kept instead of a started activity, so the editor can be recreated
        // afterwards.
        ActivityController<TaskAddActivity_> screen = Robolectric.buildActivity(TaskAddActivity_.class,
                TaskAddActivity_.intent(app()).taskId(taskId).get()).setup();
        screen.get().findViewById(R.id.action2).performClick();
        pick(screen.get(), "", type);
        dialog(screen.get(), "actionInputDialog").getDialog().findViewById(pickerView).performClick();
        return screen.recreate();
    }

    private static Action setting(String name, String value) {
        return action(ActionType.SETTINGS, "name", name, "value", value);
    }

    private static void addBackCamera() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Camera id 0 with back facing, the only camera the dialogs see.
        ShadowCamera.addCameraInfo(0, back);
    }

    /** Stores a task with the action and opens that action's dialog from the editor's first card. */
    private DialogFragment openSavedAction(Action action) {
        taskId = add(task("Saved", new TriggerBoot(), action));
        editor = openTask(taskId);
        editor.findViewById(R.id.action1).performClick();
        pick(editor, "", action.getType());
        return dialog(editor, "actionInputDialog");
    }

    /** Opens the stored action's dialog, taps OK and saves; returns the action as stored then. */
    private Action okSavedAction(Action action) {
        ok(openSavedAction(action));
        tapSave(editor);
        return taskManager.getTask(taskId).actions.get(0);
    }

    /** A document of the device's image provider whose content the supplier gives. */
    private static Uri image(String id, java.util.function.Supplier<java.io.InputStream> content) {
        // Each id gives its own document URI, so each one can carry its own content supplier.
        Uri uri = Uri.parse("content://com.android.providers.media.documents/document/image%3A" + id);
        shadowOf(app().getContentResolver()).registerInputStreamSupplier(uri, content);
        return uri;
    }

    /** Taps the wallpaper dialog's image and picks the image in the document picker. */
    private void pickImage(DialogFragment wallpaper, Uri image) {
        ((View) wallpaper.getDialog().findViewById(R.id.dialog_action_wallpaper_image).getParent()).performClick();
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(image));
        // Runs the work the result posts to the main looper before the next pick or OK.
        idle();
    }
}
