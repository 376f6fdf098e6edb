/*
 * Shows one incoming fake call from the Intent extra "O" and takes it through ringing, talking and
 * hanging up. onCreate fills the caller views and starts a looping ringtone, plus vibration if it
 * is enabled. answer() tears that down, plays the chosen voice once and runs a CountDownTimer over
 * the talk time. The fields mediaPlayer, vibrator and talkTimer are shared by these steps, and
 * stopCall() is where all three are released.
 */
package com.belnotix.fake.call.simulator;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import java.io.File;

/**
 * The incoming-call screen for the CallItem extra "O": it rings until answered or declined;
 * answered, it plays the voice and hangs up after talkTime seconds.
 */
public class CallActivity extends AppCompatActivity {

    private CallItem callItem;
    private MediaPlayer mediaPlayer;
    private Vibrator vibrator;
    private CountDownTimer talkTimer;
    private TextView timeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call);
        // The extra is required: without it callItem is null and the lines below throw.
        callItem = (CallItem) getIntent().getSerializableExtra("O");

        TextView name = findViewById(R.id.callName);
        TextView number = findViewById(R.id.callNumber);
        timeView = findViewById(R.id.callTime);
        // A private call shows only the private label, and the number view is left untouched.
        if (callItem.isPrivateNumber) {
            name.setText(R.string.private_number);
        } else {
            name.setText(callItem.name);
            number.setText(callItem.number);
        }
        Helper.setSmallCallerImage(findViewById(R.id.callPhoto), callItem);

        findViewById(R.id.buttonAnswer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding the button keeps a second tap from starting another voice player and
                // timer.
                v.setVisibility(View.GONE);
                answer();
            }
        });
        findViewById(R.id.buttonDecline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hangUp();
            }
        });

        // A null or empty ringtonePath falls back to the system default ringtone.
        Uri ringtone = callItem.ringtonePath == null || callItem.ringtonePath.isEmpty()
                ? RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
                : Uri.parse(callItem.ringtonePath);
        play(ringtone, null, true);
        if (callItem.isVibrate) {
            vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            // The pattern is no delay, then 1000 ms on and 1000 ms off; repeat index 0 loops it
            // until cancel() in stopCall().
            vibrator.vibrate(new long[]{0, 1000, 1000}, 0);
        }
    }

    private void answer() {
        // This must come first because play() overwrites mediaPlayer; otherwise the ringing player
        // would be lost and keep looping.
        stopCall();
        try {
            // A bundled sound wins over a recording: voiceIx 11 opens asset s12.ogg even when
            // voicePath is set. With neither, nothing plays, but the timer still runs.
            if (callItem.voiceIx >= 0)
                play(null, getAssets().openFd(String.format("s%02d.ogg", callItem.voiceIx + 1)), false);
            else if (callItem.voicePath != null && !callItem.voicePath.isEmpty())
                play(Uri.fromFile(new File(callItem.voicePath)), null, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // talkTime is in seconds; with 0 the timer finishes at once and hangs up.
        talkTimer = new CountDownTimer(callItem.talkTime * 1000L, 1000) {
            @Override
            public void onTick(long l) {
                // Elapsed seconds are talkTime minus the remaining seconds rounded up: talkTime 5
                // with 2000 ms left gives 5 - 2 = 3.
                timeView.setText(SoundItem.getLengthAsString(callItem.talkTime - (l + 999) / 1000));
            }

            @Override
            public void onFinish() {
                hangUp();
            }
        }.start();
    }

    /** Plays the sound at uri, or else the asset afd. */
    private void play(Uri uri, AssetFileDescriptor afd, boolean looping) {
        try {
            // The player is stored before setDataSource, so if a later step throws, stopCall()
            // still releases the half-built player.
            mediaPlayer = new MediaPlayer();
            if (afd != null) {
                mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                // The descriptor can be closed once handed over, because the player holds its own
                // reference to the data.
                afd.close();
            } else {
                mediaPlayer.setDataSource(this, uri);
            }
            mediaPlayer.setLooping(looping);
            // prepare() blocks until the player is ready, so start() can follow at once.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Stops ringing, vibration, the voice and the talk-time count. */
    private void stopCall() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // Nulling the player lets stopCall() run again, as hangUp followed by onDestroy does,
            // without releasing it twice.
            mediaPlayer = null;
        }
        if (vibrator != null)
            vibrator.cancel();
        if (talkTimer != null)
            talkTimer.cancel();
    }

    private void hangUp() {
        stopCall();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onDestroy() {
        // This covers leaving the screen without either button; otherwise the timer and the player
        // would outlive the activity.
        stopCall();
        super.onDestroy();
    }
}
