/*
 * Tests the voice picker reached from the call editor. Before each test, one empty recording is
 * placed in files/audio. Each test then opens the picker through the editor and checks four
 * things: the list, playback toggled from a row's icon, microphone recording with its permission,
 * and what a tapped row returns. It also checks that a long press deletes a recording. The list
 * holds the recordings first and the bundled sounds after them. The helpers read rows from the
 * RecyclerView and drive touches through the main looper, which must be idled so that posted
 * layout and timer work runs.
 */
package com.belnotix.fake.call.simulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/** The voice picker, opened from the call editor's voice row. */
public class SoundActivityTest extends AppTestBase {
    /**
     * Recreated by keepOneRecording before every test, so deleting it in one test does not affect
     * another.
     */
    private File recording;

    @Before
    public void keepOneRecording() throws Exception {
        File folder = new File(app.getFilesDir(), "audio");
        folder.mkdirs();
        // The file is empty, so the 01:15 its row shows (75 seconds) can only come from the number
        // before .ogg. The name has the same UUID-audio-seconds shape that the recording test
        // expects of saved files.
        recording = new File(folder, "0f8fad5b-d9cb-469f-a165-70867728950e-audio-75.ogg");
        new FileOutputStream(recording).close();
    }

    /**
     * Returns the controller rather than the activity, so a test can pause and resume the picker.
     */
    private ActivityController<SoundActivity> openSounds() {
        Main2Activity editor = openEditor();
        editor.findViewById(R.id.frameButton2).performClick();
        return follow(editor, SoundActivity.class);
    }

    private static RecyclerView list(Activity sounds) {
        return sounds.findViewById(R.id.recycler_view);
    }

    /**
     * Gives the resource id the icon's drawable was made from, which tells the play and pause
     * icons apart.
     */
    private int icon(Activity sounds, int position) {
        ImageView icon = row(list(sounds), position).findViewById(R.id.icon);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void listsRecordingsAboveTheBundledSounds() {
        SoundActivity sounds = openSounds().get();
        // 18 rows are the one recording plus 17 bundled sounds. Deleting the recording later
        // leaves 17.
        assertEquals(18, list(sounds).getAdapter().getItemCount());
        View first = row(list(sounds), 0);
        assertTrue(text(first, R.id.title).startsWith("Recorded Audio ("));
        assertEquals("01:15", text(first, R.id.length));
        View henry = row(list(sounds), 12);
        assertEquals("Henry V", text(henry, R.id.title));
        assertEquals("02:07", text(henry, R.id.length));
    }

    @Test
    public void iconPlaysAndStopsTheSoundAndLeavingStopsIt() throws Exception {
        ActivityController<SoundActivity> controller = openSounds();
        SoundActivity sounds = controller.get();
        // Row 3 is bundled sound index 2, because the recording takes row 0, hence asset(2).
        row(list(sounds), 3).findViewById(R.id.icon).performClick();
        ShadowMediaPlayer player = lastPlayer();
        assertEquals(asset(2), player.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertEquals(R.drawable.ic_pause_circle_outline_white_48dp, icon(sounds, 3));

        // A second tap on the playing row releases the player (END) and restores the play icon.
        row(list(sounds), 3).findViewById(R.id.icon).performClick();
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
        assertEquals(R.drawable.ic_play_circle_outline_white_48dp, icon(sounds, 3));

        // A recording is played from its file path, not from an asset.
        row(list(sounds), 0).findViewById(R.id.icon).performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, lastPlayer().getState());
        assertEquals(DataSource.toDataSource(recording.getPath()), lastPlayer().getDataSource());
        // Pausing the screen must stop playback, leaving the player IDLE. After resuming, a new
        // tap must still start a sound.
        controller.pause();
        assertEquals(ShadowMediaPlayer.State.IDLE, lastPlayer().getState());
        controller.resume();
        row(list(sounds), 3).findViewById(R.id.icon).performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, lastPlayer().getState());
    }

    @Test
    public void playTappedWhileRecordingSavesTheRecordingAndPlaysTheTappedSound() throws Exception {
        SoundActivity sounds = openSounds().get();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        sounds.findViewById(R.id.recordLayout).performClick();
        // Creates the file at the path the activity is recording to, so that stopping the
        // recording has a file to save and list.
        new FileOutputStream((String) ReflectionHelpers.getField(sounds, "mRecordingFileName")).close();
        row(list(sounds), 3).findViewById(R.id.icon).performClick();
        // The saved recording goes to the top: 18 becomes 19, and the tapped sound moves from row
        // 3 to row 4, which is why row 4 shows the pause icon.
        assertEquals(19, list(sounds).getAdapter().getItemCount());
        assertEquals(asset(2), lastPlayer().getDataSource());
        assertEquals(R.drawable.ic_pause_circle_outline_white_48dp, icon(sounds, 4));
    }

    @Test
    public void recordAsksPermissionThenRecordsAndListsTheFileFirst() throws Exception {
        SoundActivity sounds = openSounds().get();
        String[] permissions = {Manifest.permission.RECORD_AUDIO};
        // With the permission denied, the click must ask for it instead of recording.
        shadowOf(app).denyPermissions(permissions);
        sounds.findViewById(R.id.recordLayout).performClick();
        assertEquals(permissions[0], shadowOf(sounds).getLastRequestedPermission().requestedPermissions[0]);
        // The result is delivered by hand with request code 3. A denial leaves the title
        // unchanged.
        sounds.onRequestPermissionsResult(3, permissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.record_audio), text(sounds, R.id.titleRecordAudio));

        shadowOf(app).grantPermissions(permissions);
        sounds.onRequestPermissionsResult(3, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(app.getString(R.string.record_audio_recording), text(sounds, R.id.titleRecordAudio));
        // Advancing the main looper two seconds lets the recording timer tick twice, so the length
        // reads 00:02.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("00:02", text(sounds, R.id.lengthRecordAudio));
        // What the microphone wrote.
        File recorded = new File((String) ReflectionHelpers.getField(sounds, "mRecordingFileName"));
        new FileOutputStream(recorded).close();

        sounds.findViewById(R.id.recordLayout).performClick();
        assertEquals(app.getString(R.string.record_audio), text(sounds, R.id.titleRecordAudio));
        // The file that was recorded into is gone, because stopping saves it under a new name in
        // files/audio.
        assertFalse(recorded.exists());
        assertEquals(19, list(sounds).getAdapter().getItemCount());
        String path = recordedPath(sounds, 0);
        // 36 hex digits and hyphens are a UUID, and the digits after "-audio-" are the length in
        // seconds. The path is also the failure message.
        assertTrue(path, path.matches(app.getFilesDir() + "/audio/[-0-9a-f]{36}-audio-\\d+\\.ogg"));
        assertTrue(new File(path).exists());
    }

    /**
     * A row tap sets the result and finishes the picker, so each call needs a freshly opened
     * screen.
     */
    private String recordedPath(SoundActivity sounds, int position) {
        row(list(sounds), position).performClick();
        return shadowOf(sounds).getResultIntent().getStringExtra("P");
    }

    @Test
    public void tappedRowIsReturnedWithTitleAndSource() {
        SoundActivity sounds = openSounds().get();
        // Row 5 is bundled index 4, Kid 1. A bundled sound returns its title under T and its index
        // under S, and never a path under P.
        row(list(sounds), 5).performClick();
        Intent result = shadowOf(sounds).getResultIntent();
        assertTrue(sounds.isFinishing());
        assertEquals("Kid 1", result.getStringExtra("T"));
        assertEquals(4, result.getIntExtra("S", -1));
        assertFalse(result.hasExtra("P"));

        sounds = openSounds().get();
        // A recording returns its path under P and no S index.
        assertEquals(recording.getPath(), recordedPath(sounds, 0));
        assertFalse(shadowOf(sounds).getResultIntent().hasExtra("S"));
    }

    /** A row as the list shows it: long presses need the row attached. */
    private static View shown(Activity sounds, int position) {
        // Idling runs the pending layout. Without it, findViewHolderForAdapterPosition finds no
        // holder.
        ShadowLooper.idleMainLooper();
        return list(sounds).findViewHolderForAdapterPosition(position).itemView;
    }

    /** A finger held on the view past the long-press timeout, then lifted. */
    private static void holdAndLift(View view) {
        // Down at time 0, then the clock is moved a full second, past the long-press timeout,
        // before the up at 1000 ms.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        view.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 1, 1, 0));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void longPressDeletesARecordingOnlyWhenConfirmed() {
        SoundActivity sounds = openSounds().get();
        // A bundled sound at row 1 cannot be deleted, so a long press opens no dialog.
        shown(sounds, 1).performLongClick();
        assertNull(ShadowDialog.getLatestDialog());

        holdAndLift(shown(sounds, 0));
        // The lift after a real hold must not count as a tap that picks the row.
        assertFalse(sounds.isFinishing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Lets the dialog's click handling run before the file and the list are checked.
        ShadowLooper.idleMainLooper();
        assertTrue(recording.exists());
        assertEquals(18, list(sounds).getAdapter().getItemCount());

        // Cancel left the recording in place, so row 0 is still the recording.
        shown(sounds, 0).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(recording.exists());
        assertEquals(17, list(sounds).getAdapter().getItemCount());
        // With the recording gone, the first bundled sound moves up to row 0.
        assertEquals("Cartoon gibberish", text(row(list(sounds), 0), R.id.title));
    }
}
