/*
 * Drives the editor's first tab through its real buttons and checks what reaches the call screen:
 * caller fields, contact and photo pickers, the voice list, settings, and ringing, answering, the
 * timer and declining. Most tests end in preview(), which reads the CallItem from the intent the
 * editor would start, then follow that intent to inspect the call screen. Preferences are written
 * before openEditor() so the editor starts with them.
 */
package com.belnotix.fake.call.simulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.NavUtils;
import android.widget.ImageView;

import com.onegravity.contactpicker.core.ContactPickerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import siclo.com.ezphotopicker.api.PhotoPickActivity;

/** The call editor's first tab, the settings, the preview and the call screen. */
public class EditorTest extends AppTestBase {

    /**
     * editText3 and editText4 take the caller name and number, as the tests below show.
     */
    private Main2Activity editorWithCaller() {
        Main2Activity editor = openEditor();
        type(editor, R.id.editText3, "Alice");
        type(editor, R.id.editText4, "555 0101");
        return editor;
    }

    @Test
    public void launcherOpensTwoTabsNextShowsScheduleAndUpReturns() {
        // Expects two tabs, the second titled settings2. buttonNext moves the pager to index 1,
        // the home item is handled, and the declared parent is MainActivity.
        Main2Activity editor = openEditor();
        TabLayout tabs = editor.findViewById(R.id.sliding_tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals(app.getString(R.string.settings2), tabs.getTabAt(1).getText());

        editor.findViewById(R.id.buttonNext).performClick();
        assertEquals(1, editor.mViewPager.getCurrentItem());

        assertTrue(editor.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertEquals(MainActivity.class.getName(), NavUtils.getParentActivityIntent(editor).getComponent().getClassName());
    }

    @Test
    public void nameAndNumberReachTheCallScreen() {
        Main2Activity editor = editorWithCaller();
        CallItem call = preview(editor);
        assertEquals("Alice", call.name);
        assertEquals("555 0101", call.number);
        CallActivity screen = follow(editor, CallActivity.class).get();
        assertEquals("Alice", text(screen, R.id.callName));
        assertEquals("555 0101", text(screen, R.id.callNumber));
    }

    @Test
    public void previewNeedsNameAndNumberUnlessPrivate() {
        Main2Activity editor = openEditor();
        // With a name but no number, the preview is blocked with the putsomedata toast and nothing
        // starts.
        type(editor, R.id.editText3, "Alice");
        assertNull(preview(editor));
        assertEquals(app.getString(R.string.putsomedata), ShadowToast.getTextOfLatestToast());

        // With notif_unknowncaller stored first, a call with neither name nor number is allowed
        // and marked private; the screen shows only the private label.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("notif_unknowncaller", true).commit();
        editor = openEditor();
        assertTrue(preview(editor).isPrivateNumber);
        CallActivity screen = follow(editor, CallActivity.class).get();
        assertEquals(app.getString(R.string.private_number), text(screen, R.id.callName));
    }

    /**
     * Serves the contacts authority in tests, answering every query with the same three rows.
     * MatrixCursor is built on the caller's projection, so the picker must ask for exactly four
     * columns, in the order the row values are written. The two rows sharing first value 1 form
     * one contact with two numbers.
     */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{1, "Bob", "555 0001", "content://com.android.contacts/photo/1"});
            cursor.addRow(new Object[]{1, "Bob", "555 0002", "content://com.android.contacts/photo/1"});
            cursor.addRow(new Object[]{2, "Carol", "555 0003", null});
            return cursor;
        }

        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void contactAsksPermissionThenFillsNameNumberAndPhoto() {
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        String[] permissions = {Manifest.permission.READ_CONTACTS};
        // Denying first checks that the editor asks for READ_CONTACTS instead of opening the
        // picker.
        shadowOf(app).denyPermissions(permissions);
        Main2Activity editor = openEditor();
        editor.findViewById(R.id.imageViewPickContact).performClick();
        assertEquals(permissions[0], shadowOf(editor).getLastRequestedPermission().requestedPermissions[0]);
        // Drains anything already queued, so the peek below sees only what the denial starts.
        shadowOf(editor).getNextStartedActivity();
        // Request code 2 must match the one the editor used, and a denial must start nothing.
        editor.onRequestPermissionsResult(2, permissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(editor).peekNextStartedActivity());

        shadowOf(app).grantPermissions(permissions);
        editor.onRequestPermissionsResult(2, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // After a grant the picker opens and groups the three rows into two contacts.
        ContactPickerActivity picker = follow(editor, ContactPickerActivity.class).get();
        assertEquals(2, picker.getListAdapter().getCount());
        // Picking the first contact must fill the name, its first number, and its photo Uri as
        // photoPath.
        picker.getListView().performItemClick(null, 0, 0);
        returnResult(editor, picker);

        assertEquals("Bob", text(editor, R.id.editText3));
        assertEquals("555 0001", text(editor, R.id.editText4));
        assertEquals("content://com.android.contacts/photo/1", preview(editor).photoPath);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photoFromBuiltInImagesOrGalleryIsCopiedAndShown() throws Exception {
        Main2Activity editor = editorWithCaller();
        ImageView photo = editor.findViewById(R.id.imageViewPhoto);
        // Each dialog item img(i+1) must show drawable caller(i+1) and set photoIx to i, matching
        // the order of CALLER_IMAGES.
        for (int i = 0; i < 11; i++) {
            photo.performClick();
            int id = app.getResources().getIdentifier("img" + (i + 1), "id", app.getPackageName());
            ShadowDialog.getLatestDialog().findViewById(id).performClick();
            assertEquals(app.getResources().getIdentifier("caller" + (i + 1), "drawable", app.getPackageName()),
                    shadowOf(photo.getDrawable()).getCreatedFromResId());
            assertEquals(i, preview(editor).photoIx);
        }

        photo.performClick();
        // The gallery path goes through PhotoPickActivity, which asks the system with
        // ACTION_GET_CONTENT.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogGallery).performClick();
        PhotoPickActivity picker = follow(editor, PhotoPickActivity.class).get();
        Intent gallery = shadowOf(picker).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        Uri picked = Uri.parse("content://media/external/images/1");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real 40 by 30 PNG, encoded under NATIVE graphics, is served for the picked Uri so the
        // picker can read and copy it.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(picker).receiveResult(gallery, RESULT_OK, new Intent().setData(picked));
        returnResult(editor, picker);

        // A gallery photo ends up as a copy: photoIx -1, photoHasFileCopy set, a non-empty file
        // directly in the files directory, and an empty ezphotopick folder.
        CallItem call = preview(editor);
        assertEquals(-1, call.photoIx);
        assertTrue(call.photoHasFileCopy);
        assertTrue(new File(call.photoPath).length() > 0);
        assertEquals(app.getFilesDir(), new File(call.photoPath).getParentFile());
        assertEquals(0, new File(app.getFilesDir(), "ezphotopick").list().length);
    }

    @Test
    public void voiceIsShownAndPlayedWhenTheCallIsAnswered() throws Exception {
        Main2Activity editor = editorWithCaller();
        editor.findViewById(R.id.frameButton2).performClick();
        SoundActivity sounds = follow(editor, SoundActivity.class).get();
        // Row 11 of the voice list carries the title Henry V.
        row(sounds.findViewById(R.id.recycler_view), 11).performClick();
        returnResult(editor, sounds);
        assertEquals("Henry V", text(editor, R.id.textViewVoice));

        preview(editor);
        CallActivity screen = follow(editor, CallActivity.class).get();
        screen.findViewById(R.id.buttonAnswer).performClick();
        // Answering must play bundled sound 11, which shows that voiceIx 11 reached the call.
        assertEquals(asset(11), lastPlayer().getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, lastPlayer().getState());
    }

    @Test
    public void voiceIsShownAfterTheEditorIsRecreated() {
        // Built without the launcher and recreated before picking, so the result must reach the
        // new instance's views.
        Main2Activity editor = Robolectric.buildActivity(Main2Activity.class).setup().recreate().get();
        editor.findViewById(R.id.frameButton2).performClick();
        SoundActivity sounds = follow(editor, SoundActivity.class).get();
        row(sounds.findViewById(R.id.recycler_view), 11).performClick();
        returnResult(editor, sounds);
        assertEquals("Henry V", text(editor, R.id.textViewVoice));
    }

    @Test
    public void settingsReachTheCall() {
        Main2Activity editor = editorWithCaller();
        editor.findViewById(R.id.frameButton1).performClick();
        SettingsActivity settings = follow(editor, SettingsActivity.class).get();
        ((CheckBoxPreference) settings.findPreference("notifications_new_message_vibrate")).setChecked(true);
        ((ListPreference) settings.findPreference("pref_repeat")).setValue("5");
        ((ListPreference) settings.findPreference("pref_talktime")).setValue("60");
        // List item 0 is the ringtone preference; clicking it starts the system picker, whose
        // result is delivered by hand.
        settings.getListView().performItemClick(null, 0, 0);
        Intent picker = shadowOf(settings).getNextStartedActivity();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        Uri ringtone = Uri.parse("content://media/internal/audio/media/7");
        shadowOf(settings).receiveResult(picker, RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, ringtone));
        // Finishing directly must still give RESULT_OK, which the editor needs before it reloads
        // the settings.
        settings.finish();
        returnResult(editor, settings);

        CallItem call = preview(editor);
        assertEquals(ringtone.toString(), call.ringtonePath);
        assertTrue(call.isVibrate);
        assertFalse(call.isPrivateNumber);
        // The string list values arrive as numbers: "5" becomes repeatCalls 5 and "60" becomes
        // talkTime 60.
        assertEquals(5, call.repeatCalls);
        assertEquals(60, call.talkTime);
    }

    @Test
    public void answeredCallStopsRingingPlaysRecordingAndHangsUpAfterTalkTime() throws Exception {
        File recording = new File(app.getFilesDir(), "rec-audio-4.ogg");
        // An empty file is enough, since the media info provider gives every source a length.
        new FileOutputStream(recording).close();
        CallItem call = new CallItem();
        call.voicePath = recording.getPath();
        call.isVibrate = true;
        call.talkTime = 5;
        // Started without the editor, so the empty ringtonePath must fall back to the default
        // ringtone.
        CallActivity screen = Robolectric.buildActivity(CallActivity.class, new Intent().putExtra("O", call)).setup().get();
        ShadowMediaPlayer ring = lastPlayer();
        assertEquals(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)),
                ring.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, ring.getState());
        Vibrator vibrator = app.getSystemService(Vibrator.class);
        assertTrue(shadowOf(vibrator).isVibrating());

        screen.findViewById(R.id.buttonAnswer).performClick();
        // Answering releases the ring player (END) and stops the vibration before the recording
        // starts.
        assertEquals(ShadowMediaPlayer.State.END, ring.getState());
        assertFalse(shadowOf(vibrator).isVibrating());
        assertEquals(DataSource.toDataSource(app, Uri.fromFile(recording)), lastPlayer().getDataSource());
        // talkTime 5 with 3 s elapsed leaves 2000 ms, so onTick shows 5 - 2 = 3.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals("00:03", text(screen, R.id.callTime));
        assertFalse(screen.isFinishing());
        // Three more seconds pass the 5 s mark, so onFinish hangs up.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(screen.isFinishing());
        assertEquals(RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void declineEndsThePreviewAtOnceWithTheChosenRingtone() {
        String ringtone = "content://media/internal/audio/media/9";
        // Stored before the editor opens, so the preview plays this ringtone rather than the
        // default.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("notifications_new_message_ringtone", ringtone).commit();
        Main2Activity editor = editorWithCaller();
        preview(editor);
        CallActivity screen = follow(editor, CallActivity.class).get();
        ShadowMediaPlayer ring = lastPlayer();
        assertEquals(DataSource.toDataSource(app, Uri.parse(ringtone)), ring.getDataSource());

        screen.findViewById(R.id.buttonDecline).performClick();
        assertEquals(ShadowMediaPlayer.State.END, ring.getState());
        assertEquals(RESULT_OK, shadowOf(screen).getResultCode());
        returnResult(editor, screen);
        // The editor receives the result but stays open; a preview doesn't end editing.
        assertFalse(editor.isFinishing());
    }

    /**
     * Activity's constant, named here because this class doesn't extend Activity.
     */
    private static final int RESULT_OK = android.app.Activity.RESULT_OK;
}
