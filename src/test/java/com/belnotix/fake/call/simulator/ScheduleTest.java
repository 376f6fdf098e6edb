/*
 * Tests scheduling: the second tab's time buttons save a call and arm its alarm, the saved list is
 * shown, NewCall handles a fired alarm, and a boot broadcast re-arms everything. Alarms are found
 * by the guid extra in their saved intent. Firing one runs NewCall's onHandleIntent directly on
 * the test thread. Saved state is always read fresh from the "calls" file through
 * Helper.loadCallsList.
 */
package com.belnotix.fake.call.simulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;

/** The scheduling tab, the alarm, NewCall and the boot receiver. */
public class ScheduleTest extends AppTestBase {

    /**
     * Fills in the caller and moves to the scheduling tab, where the time buttons are.
     */
    private Main2Activity editorWithCaller(String name) {
        Main2Activity editor = openEditor();
        type(editor, R.id.editText3, name);
        type(editor, R.id.editText4, "555 0101");
        editor.findViewById(R.id.buttonNext).performClick();
        return editor;
    }

    private ArrayList<CallItem> saved() {
        // Reads the file each time, so it shows what was written rather than an adapter's copy.
        return Helper.loadCallsList(app);
    }

    private ShadowAlarmManager alarms() {
        return shadowOf(app.getSystemService(AlarmManager.class));
    }

    private ShadowAlarmManager.ScheduledAlarm alarmOf(String guid) {
        // Matches on the guid extra, as startCallService stores it.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms())
            if (guid.equals(shadowOf(alarm.operation).getSavedIntent().getStringExtra("guid")))
                return alarm;
        throw new AssertionError("no alarm for " + guid);
    }

    /** The call that the alarm armed for guid starts, handled by NewCall as the system would. */
    private void fire(String guid) {
        Intent intent = shadowOf(alarmOf(guid).operation).getSavedIntent();
        // Runs synchronously, so the effects are visible on return, without a worker thread.
        Robolectric.buildIntentService(NewCall.class, intent).create().get().onHandleIntent(intent);
    }

    @Test
    public void timeButtonSavesArmsAndClosesTheEditor() {
        Main2Activity editor = editorWithCaller("Alice");
        // before and after bracket the click, so the stored timeStamp must be 180000 ms past a
        // moment between them.
        long before = System.currentTimeMillis();
        editor.findViewById(R.id.b4).performClick();
        long after = System.currentTimeMillis();

        CallItem call = saved().get(0);
        assertEquals("Alice", call.name);
        assertTrue(call.timeStamp >= before + 180000 && call.timeStamp <= after + 180000);
        // The alarm is armed for exactly the saved time.
        assertEquals(call.timeStamp, alarmOf(call.guid).getTriggerAtMs());
        assertEquals(app.getString(R.string.schedule_ok), ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
    }

    @Test
    public void calendarAsksDateThenTimeAndCancelSavesNothing() {
        Main2Activity editor = editorWithCaller("Alice");
        View calendar = editor.findViewById(R.id.b8);
        calendar.performClick();
        // A cancelled date dialog leads nowhere.
        ShadowDialog.getLatestDialog().cancel();
        calendar.performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The time dialog is posted after the date is accepted, so the looper must run before it
        // exists.
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
        // Cancelling the time dialog as well saves nothing and keeps the editor open.
        ShadowDialog.getLatestDialog().cancel();
        assertTrue(saved().isEmpty());
        assertFalse(editor.isFinishing());

        calendar.performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2031, 6, 14);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(21, 45);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // The expected value is built the same way, in the default time zone with months counted
        // from zero, so the saved and armed times must equal it.
        long at = new GregorianCalendar(2031, 6, 14, 21, 45).getTimeInMillis();
        assertEquals(at, saved().get(0).timeStamp);
        assertEquals(at, alarmOf(saved().get(0).guid).getTriggerAtMs());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void scheduleTabListsTheSavedCalls() {
        // A private call saved straight to the file, to check that it lists first and keeps its
        // number.
        CallItem hidden = new CallItem();
        hidden.isPrivateNumber = true;
        hidden.number = "555 0199";
        ArrayList<CallItem> calls = new ArrayList<>();
        calls.add(hidden);
        Helper.saveCallsListToFile(app, calls);
        // Saves Alice after it; a fresh editor then loads both, in saved order.
        editorWithCaller("Alice").findViewById(R.id.b1).performClick();

        RecyclerView list = openEditor().findViewById(R.id.recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());
        View first = row(list, 0);
        assertEquals(app.getString(R.string.private_number), text(first, R.id.callName));
        assertEquals("555 0199", text(first, R.id.callNumber));
        View second = row(list, 1);
        assertEquals("Alice", text(second, R.id.callName));
        assertEquals(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)
                .format(saved().get(1).timeStamp), text(second, R.id.callTime));
    }

    @Test
    public void alarmShowsTheCallThenDropsItOrRepeatsItOnce() throws Exception {
        File photo = new File(app.getFilesDir(), "photo.jpg");
        new FileOutputStream(photo).close();
        CallItem once = new CallItem();
        once.name = "Once";
        // Both times are already past; the shadow alarm manager only records them.
        once.timeStamp = 1000;
        once.photoPath = photo.getPath();
        // With photoHasFileCopy set, dropping this call must delete photo.jpg.
        once.photoHasFileCopy = true;
        CallItem repeated = new CallItem();
        repeated.name = "Again";
        repeated.timeStamp = 2000;
        // repeatCalls 5 must re-arm the call once, 5 minutes later.
        repeated.repeatCalls = 5;
        ArrayList<CallItem> calls = new ArrayList<>();
        calls.add(once);
        calls.add(repeated);
        Helper.saveCallsListToFile(app, calls);
        Helper.startCallService(app);

        Intent unknown = new Intent().putExtra("guid", "no such call");
        // An unknown guid changes nothing and starts no screen.
        Robolectric.buildIntentService(NewCall.class, unknown).create().get().onHandleIntent(unknown);
        assertEquals(2, saved().size());
        assertNull(shadowOf(app).getNextStartedActivity());

        // Once has no repeat, so it is shown, removed, and its copied photo deleted.
        fire(once.guid);
        assertEquals("Once", ((CallItem) shadowOf(app).getNextStartedActivity().getSerializableExtra("O")).name);
        assertEquals(1, saved().size());
        assertFalse(photo.exists());

        fire(repeated.guid);
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals("Again", ((CallItem) shown.getSerializableExtra("O")).name);
        CallItem kept = saved().get(0);
        // Re-armed once: 2000 + 5 × 60000 = 302000, with repeatCalls zeroed and the alarm moved to
        // that time.
        assertEquals(2000 + 5 * 60000, kept.timeStamp);
        assertEquals(0, kept.repeatCalls);
        assertEquals(kept.timeStamp, alarmOf(repeated.guid).getTriggerAtMs());

        // The second firing, now with repeatCalls 0, drops the call.
        fire(repeated.guid);
        assertTrue(saved().isEmpty());
    }

    @Test
    public void bootArmsTheSavedCallsAgain() {
        editorWithCaller("Alice").findViewById(R.id.b7).performClick();
        CallItem call = saved().get(0);
        // Cancelling the only alarm mimics a reboot, which clears alarms.
        app.getSystemService(AlarmManager.class).cancel(alarms().getNextScheduledAlarm().operation);
        assertNull(alarms().getNextScheduledAlarm());

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Runs the looper so the boot receiver gets the broadcast.
        ShadowLooper.idleMainLooper();
        assertEquals(call.timeStamp, alarmOf(call.guid).getTriggerAtMs());
    }
}
