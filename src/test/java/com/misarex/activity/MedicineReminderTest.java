/*
 * Tests the medicine reminder flow. The list screen starts the setting form for a result. The form
 * collects medicine, note, end date, amount and alarm times, then saves. The list redraws its
 * cards, and the main screen posts a notification for reminders that are due. Helpers build each
 * screen with Robolectric and drive the pickers through the dialogs they open. They hand the
 * form's result back to the list with receiveResult, since no screen is started for real. Each
 * test begins with the database helper reset and user "u1" named "Ann" stored.
 */
package com.misarex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.misarex.AppTest;
import com.misarex.dao.SQLHandle;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

public class MedicineReminderTest extends AppTest {

    /**
     * Hour-minute pattern used to find an added alarm time in a card's text.
     */
    private static final DateTimeFormatter HM = DateTimeFormatter.ofPattern("HH:mm");

    @Before
    public void loggedInWithFreshDatabase() {
        // SQLHandle keeps its helper in a static field that would otherwise outlive a single test,
        // so it is reset to null by reflection before each test.
        ReflectionHelpers.setStaticField(SQLHandle.class, "helper", null);
        // The stored uid lets the add button open the form, and "Ann" is the name the form shows
        // in its person field.
        prefs().edit().putString("uid", "u1").putString("uname", "Ann").commit();
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static void check(MainActivity main) {
        ((Handler) ReflectionHelpers.getField(main, "bleHandler")).obtainMessage(12).sendToTarget();
        idle();
    }

    private static AddMedicineReminderActivity listScreen() {
        return Robolectric.buildActivity(AddMedicineReminderActivity.class).setup().get();
    }

    private static ShadowActivity.IntentForResult clickAdd(AddMedicineReminderActivity list) {
        list.findViewById(R.id.add).performClick();
        // Returns the intent the add button started for a result, or null when none was started,
        // as in the logged-out case.
        return shadowOf(list).getNextStartedActivityForResult();
    }

    private static MedicineReminderSettingActivity form(Intent intent) {
        return Robolectric.buildActivity(MedicineReminderSettingActivity.class, intent).setup().get();
    }

    private static void pickDate(MedicineReminderSettingActivity form, int row, LocalDate date) {
        form.findViewById(row).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so the java.time month is reduced by one; March,
        // month 3, is passed as 2.
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void pickAmount(MedicineReminderSettingActivity form, int index) {
        form.findViewById(R.id.medicineAmountLay).performClick();
        assertEquals(View.VISIBLE, form.findViewById(R.id.bottom_lay).getVisibility());
        ListView options = (ListView) form.findViewById(R.id.listview);
        // Builds the row view for index from the list's adapter and clicks it, then confirms.
        // Index 2 is the third option, which the form shows as "3" plus the pc unit.
        options.getAdapter().getView(index, null, options).performClick();
        form.findViewById(R.id.repeat_confirm).performClick();
    }

    /**
     * Each call opens a new time picker from the add-time button and confirms it, so two calls add
     * two alarm times.
     */
    private static void addTime(MedicineReminderSettingActivity form, LocalTime time) {
        form.findViewById(R.id.medicineAlarmAddBtn).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(time.getHour(), time.getMinute());
        picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Fills the add form with a reminder due now (this minute or the next) and saves it. */
    private static void addDueReminder(AddMedicineReminderActivity list, String medicine, String note) {
        // The form is started for a result, and its intent is kept so the same request can be
        // answered back to the list after saving.
        ShadowActivity.IntentForResult started = clickAdd(list);
        MedicineReminderSettingActivity form = form(started.intent);
        assertEquals("Ann", text(form, R.id.personNameEdit));
        ((EditText) form.findViewById(R.id.medicineNameEdit)).setText(medicine);
        ((EditText) form.findViewById(R.id.medicineNoteEdit)).setText(note);
        // An end date a year ahead keeps the reminder active. The end-date text has no zero
        // padding, so a single-digit month or day appears as one digit.
        LocalDate end = LocalDate.now().plusYears(1);
        pickDate(form, R.id.medicineEndDateLay, end);
        assertEquals(end.getYear() + "-" + end.getMonthValue() + "-" + end.getDayOfMonth(),
                text(form, R.id.medicineEndDateText));
        pickAmount(form, 2);
        assertEquals("3 " + form.getString(R.string.medicine_pc),
                text(form, R.id.medicineAmountText));
        // Times for this minute and the next are both added, so one of them still matches if the
        // clock crosses a minute boundary before the check runs.
        LocalTime now = LocalTime.now();
        addTime(form, now);
        addTime(form, now.plusMinutes(1));
        form.findViewById(R.id.saveBtn).performClick();
        assertTrue(form.isFinishing());
        // Answering the request with RESULT_OK is followed by the list showing the new card.
        shadowOf(list).receiveResult(started.intent, Activity.RESULT_OK, null);
    }

    private static String cardText(AddMedicineReminderActivity list, int card) {
        StringBuilder text = new StringBuilder();
        collectText(((ViewGroup) list.findViewById(R.id.list_Lin)).getChildAt(card), text);
        return text.toString();
    }

    /**
     * Walks the view tree depth first and appends each TextView's text followed by '|'. Empty
     * texts therefore still leave a separator: "Aspirin|Ann||08:00 " has an empty text between the
     * name and 08:00.
     */
    private static void collectText(View view, StringBuilder text) {
        if (view instanceof TextView) {
            text.append(((TextView) view).getText()).append('|');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /** The ids of the newest card: the list screen keeps the ids of cards it has dropped on reload. */
    private static MedicineLayoutItemInfo shown(AddMedicineReminderActivity list) {
        // Requires at least one entry, since the last index of an empty list is -1.
        return list.layoutItemInfoList.get(list.layoutItemInfoList.size() - 1);
    }

    private static int cards(AddMedicineReminderActivity list) {
        return ((ViewGroup) list.findViewById(R.id.list_Lin)).getChildCount();
    }

    @Test
    public void reminderAddedFromMainScreenIsListedAndNotifiedWhenDue() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The list screen is reached through the main screen's fuyaotixing view and shows no cards
        // because the database helper was reset.
        AddMedicineReminderActivity list = open(main, R.id.fuyaotixing, AddMedicineReminderActivity.class);
        assertEquals(0, cards(list));

        addDueReminder(list, "Aspirin", "after meals");

        assertEquals(1, cards(list));
        LocalTime now = LocalTime.now();
        String card = cardText(list, 0);
        // The card starts with the medicine, the person, an empty text and 08:00, then the added
        // times. The minute before now is also accepted, because the clock may have moved on since
        // the times were picked.
        assertTrue(card, card.startsWith("Aspirin|Ann||08:00 "));
        assertTrue(card, card.contains(now.format(HM)) || card.contains(now.minusMinutes(1).format(HM)));

        check(main);
        List<Notification> posted = shadowOf(notifications()).getAllNotifications();
        // Only one notification is posted, although two alarm times were added.
        assertEquals(1, posted.size());
        assertEquals("com.misarex.activity", posted.get(0).getChannelId());
        // The content text joins medicine, amount with its unit, and note, separated by spaces.
        assertEquals("Aspirin 3 " + main.getString(R.string.medicine_pc) + " after meals",
                shadowOf(posted.get(0)).getContentText().toString());
    }

    @Test
    public void formRefusesMissingFieldsEndBeforeStartAndNoLogin() {
        AddMedicineReminderActivity list = listScreen();
        MedicineReminderSettingActivity form = form(clickAdd(list).intent);
        form.findViewById(R.id.saveBtn).performClick();
        assertEquals(form.getString(R.string.complete_medicine_info), ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());

        pickAmount(form, 0);
        pickDate(form, R.id.medicineEndDateLay, LocalDate.now().minusDays(1));
        form.findViewById(R.id.saveBtn).performClick();
        assertEquals(form.getString(R.string.endbeforestart), ShadowToast.getTextOfLatestToast());
        // A newly built list screen shows no cards, so the refused save stored nothing.
        assertEquals(0, cards(listScreen()));
        assertFalse(form.isFinishing());
        pickDate(form, R.id.medicineEndDateLay, LocalDate.now());
        form.findViewById(R.id.saveBtn).performClick();
        assertTrue(form.isFinishing());
        assertEquals(1, cards(listScreen()));

        // With the uid removed, the add button starts nothing and shows the login toast instead.
        prefs().edit().remove("uid").commit();
        AddMedicineReminderActivity loggedOut = listScreen();
        assertNull(clickAdd(loggedOut));
        assertEquals(form.getString(R.string.login_function), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editKeepsNoteSwitchStopsNotificationsDeleteRemoves() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AddMedicineReminderActivity list = listScreen();
        addDueReminder(list, "Aspirin", "after meals");

        // The card's layout id comes from shown(). The form opened for editing shows the stored
        // note, and renaming and saving still leaves a single card.
        list.findViewById(shown(list).layoutId).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(list).getNextStartedActivityForResult();
        MedicineReminderSettingActivity form = form(edit.intent);
        assertEquals("after meals", text(form, R.id.medicineNoteEdit));
        ((EditText) form.findViewById(R.id.medicineNameEdit)).setText("Ibuprofen");
        form.findViewById(R.id.saveBtn).performClick();
        shadowOf(list).receiveResult(edit.intent, Activity.RESULT_OK, null);
        assertEquals(1, cards(list));
        assertTrue(cardText(list, 0).startsWith("Ibuprofen|"));

        // Turning the switch off leaves nothing to post at the next check. After it is turned back
        // on, two checks leave one entry in reminderItemList and one notification, so repeating
        // the check posts no second one.
        list.findViewById(shown(list).switchImgId).performClick();
        check(main);
        assertEquals(0, shadowOf(notifications()).getAllNotifications().size());
        list.findViewById(shown(list).switchImgId).performClick();
        check(main);
        check(main);
        assertEquals(1, main.reminderItemList.size());
        assertEquals(1, shadowOf(notifications()).getAllNotifications().size());

        // Deleting removes the card from this screen and from a newly built one.
        list.findViewById(shown(list).delImgId).performClick();
        assertEquals(0, cards(list));
        assertEquals(0, cards(listScreen()));
    }
}
