/*
 * Shows a list of sounds to pick from: 17 bundled asset sounds plus recordings kept in the app's
 * files folder under "/audio", with recordings placed first. Tapping a row's icon previews the
 * sound through one shared MediaPlayer. Tapping the row returns the choice to the caller as a
 * result, and a long press on a recording offers to delete it. The header row toggles microphone
 * recording. Audio is recorded to the cache folder with a one-second on-screen counter and a
 * ten-minute cap. When recording stops, the file is copied into the audio folder with its length
 * in seconds in the name and added to the top of the list. The SoundItem objects share sList, so
 * marking one item as playing clears the flag on all the others.
 */
package com.belnotix.fake.call.simulator;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SoundActivity extends AppCompatActivity {

    /**
     * The request code sent with the microphone permission request and checked again in
     * onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_RECORD_AUDIO = 3;
    /**
     * Counts timer ticks for the on-screen counter only; the length that is saved comes from
     * mElapsedMillis.
     */
    private long recordedSeconds;
    /**
     * The same list object is given to the adapter and to each SoundItem, so adapter positions,
     * indexes used here and SoundItem flag clearing all act on one list.
     */
    private ArrayList<SoundItem> sList = new ArrayList<>();
    private RecyclerView recyclerView;
    private SoundsAdapter mAdapter;
    /**
     * A released player cannot be reused, so every stop-and-release below replaces it with a new
     * instance.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();
    private TextView recordingLength, recordingTitle;
    private ImageView recordingIcon;
    private MediaRecorder mRecorder;
    private long mStartingTimeMillis;
    private long mElapsedMillis;
    private boolean isRecording = false;
    private String mRecordingFileName;
    private CountDownTimer countDownTimer = null;

    /**
     * Calling setAsPlaying(false) on any one item clears the playing flag on every item, so index
     * 0 stands for the whole list; an empty list throws and is ignored. The player is only stopped
     * and replaced when it is actually playing.
     */
    public void stopAssetSound(Context cx) {
        try {
            sList.get(0).setAsPlaying(false);
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = new MediaPlayer();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Plays sList item n. The caller sets the item's playing flag first, and this method clears it
     * again if playback fails or when it completes. A playing sound is stopped first, so there is
     * at most one preview at a time.
     */
    public void playAssetSound(Context cx, int n) {
        try {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = new MediaPlayer();
            }

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // After stop the player must be reset before it can take a new data source on
                    // the next play.
                    SoundActivity.this.mediaPlayer.stop();
                    SoundActivity.this.mediaPlayer.reset();
                    sList.get(n).setAsPlaying(false);

                    mAdapter.notifyDataSetChanged();
                }
            });

            // Asset items use their type as a zero-based index into files numbered from one: type
            // 0 opens "s01.ogg" and type 16 opens "s17.ogg". Recorded items have type -1 and play
            // from their file path instead.
            if (sList.get(n).getType() >= 0) {
                AssetFileDescriptor descriptor = cx.getAssets().openFd(String.format("s%02d.ogg", sList.get(n).getType() + 1));
                mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                // Closing the descriptor after setDataSource is fine, because the player no longer
                // needs it once the data source is set.
                descriptor.close();
            } else {
                mediaPlayer.setDataSource(sList.get(n).getPath());
            }

            // prepare() is synchronous, so start() can follow directly.
            mediaPlayer.prepare();
            mediaPlayer.setVolume(1f, 1f);
            mediaPlayer.setLooping(false);
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
            sList.get(n).setAsPlaying(false);
        }
    }

    /**
     * Records from the microphone as MPEG-4/AAC into a cache file with a random name. isRecording
     * and the UI switch to the recording state only after start() succeeds. On failure the
     * recorder is released and nulled, so stopRecording will later only reset the UI.
     */
    public void startRecording(Context cx) {
        String fname = "/" + UUID.randomUUID() + "-audio.ogg";
        mRecordingFileName = cx.getCacheDir() + fname;

        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mRecorder.setOutputFile(mRecordingFileName);

        try {
            mRecorder.prepare();
            mRecorder.start();
            mStartingTimeMillis = System.currentTimeMillis();

            isRecording = true;


            recordingTitle.setText(R.string.record_audio_recording);
            recordingIcon.setImageResource(R.drawable.ic_pause_circle_outline_white_48dp);


            recordedSeconds = 0;
            // The timer runs for 10 minutes, ticking once a second; onFinish stops and saves the
            // recording, so no recording runs past that length.
            countDownTimer = new CountDownTimer(10 * 60 * 1000, 1000) {
                @Override
                public void onTick(long l) {
                    // recordedSeconds is shown before the increment, so the first tick displays
                    // 00:00.
                    recordingLength.setText(SoundItem.getLengthAsString(recordedSeconds));
                    recordedSeconds++;
                }

                @Override
                public void onFinish() {
                    stopRecording(SoundActivity.this);
                }
            }.start();
        } catch (Exception e) {
            e.printStackTrace();
            mRecorder.release();
            mRecorder = null;
        }
    }

    /**
     * Always resets the header UI and isRecording. The rest runs only when mRecorder is set, so
     * clicked and onDestroy can call it whether or not a recording is in progress.
     */
    public void stopRecording(Context cx) {
        isRecording = false;
        recordingTitle.setText(R.string.record_audio);
        recordingIcon.setImageResource(R.drawable.ic_record_voice_over_white_48dp);
        recordingLength.setText("");

        if (mRecorder != null) {
            try {
                countDownTimer.cancel();
            } catch (Exception e) {
            }

            try {
                mRecorder.stop();
                mRecorder.release();
                // Length is measured by wall clock from the start of recording; for example, 65432
                // ms gives 65 seconds and a name like "<uuid>-audio-65.ogg", which
                // addNewRecordedAudioToTheList parses back out.
                mElapsedMillis = (System.currentTimeMillis() - mStartingTimeMillis);
                mRecorder = null;

                File folder = new File(cx.getFilesDir() + AUDIO_FOLDER);
                // mkdir simply returns false when the folder already exists, so it is called on
                // every save.
                folder.mkdir();

                String fnameDest = "/" + UUID.randomUUID() + "-audio-" + (mElapsedMillis / 1000) + ".ogg";

                try {
                    File fSrc = new File(mRecordingFileName);
                    Helper.copyFile(fSrc, new File(cx.getFilesDir() + AUDIO_FOLDER + fnameDest));
                    // The cache file is deleted only after the copy succeeds; if copyFile throws,
                    // the toast is shown and the cache file is left in place.
                    fSrc.delete();
                    // A dt of 0 makes the title use the current time.
                    addNewRecordedAudioToTheList(0, cx.getFilesDir() + AUDIO_FOLDER + fnameDest, mElapsedMillis / 1000);
                    recyclerView.scrollToPosition(0);
                    mAdapter.notifyDataSetChanged();

                } catch (IOException e) {
                    Toast.makeText(cx, "Problem saving recorded data.", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                // stop() throws when nothing was recorded yet: the recording is dropped.
                if (mRecorder != null) mRecorder.release();
                mRecorder = null;
                // mRecordingFileName is the cache path set by the last startRecording.
                new File(mRecordingFileName).delete();
            }
        }
    }

    /**
     * On Android 6.0 and later, a missing permission leads to a request, and recording then starts
     * from onRequestPermissionsResult once it is granted. Earlier versions grant it at install
     * time.
     */
    protected void startRecordingIfIMay(Context cx) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.RECORD_AUDIO},
                        MY_PERMISSIONS_REQUEST_RECORD_AUDIO);

            } else {
                startRecording(cx);
            }
        } else {
            startRecording(cx);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == MY_PERMISSIONS_REQUEST_RECORD_AUDIO) {

            // An empty result array, which happens when the request is interrupted, is treated the
            // same as a denial: nothing is started.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startRecording(this);
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.soundpicker);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerView = findViewById(R.id.recycler_view);
        // The adapter must exist before prepareSoundData runs, because that method calls
        // notifyDataSetChanged on it.
        mAdapter = new SoundsAdapter(sList, this);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
        recordingTitle = findViewById(R.id.titleRecordAudio);
        recordingLength = findViewById(R.id.lengthRecordAudio);
        recordingIcon = findViewById(R.id.iconRecordAudio);

        RelativeLayout recordLayout = findViewById(R.id.recordLayout);

        recordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isRecording) {
                    stopRecording(SoundActivity.this);
                } else {
                    // Any preview is stopped before the microphone starts, so playback and
                    // recording never run together.
                    stopAssetSound(SoundActivity.this);
                    startRecordingIfIMay(SoundActivity.this);
                }

                mAdapter.notifyDataSetChanged();
            }
        });
        prepareSoundData();
    }

    /**
     * The leading slash is needed because the folder is joined to getFilesDir() by string
     * concatenation.
     */
    public final String AUDIO_FOLDER = "/audio";

    private void prepareSoundData() {
        // Add assets data
        String[] titles = new String[]{"Cartoon gibberish", "Devil himself", "Russian party",
                "Psycho emotional", "Kid 1", "Kid 2", "Spanish", "Nightmares", "Silly call",
                "What are u doing?", "Strange backward", "Henry V", "Where I am?", "Farting",
                "Bicycle trumpet", "Group laugh", "Guy answering the phone"};

        // Lengths in seconds, parallel to the titles above, e.g. 127 is shown as 02:07. Both
        // arrays need 17 entries to match the loop bound.
        int[] lengths = new int[]{3, 8, 16, 82, 6, 13, 81, 9, 5, 7, 8, 127, 36, 24, 19, 27, 33};

        // Asset x gets type x, which playAssetSound turns into file s(x+1).
        for (int x = 0; x < 17; x++) {
            SoundItem s = new SoundItem(titles[x], "", x, lengths[x], sList);
            sList.add(s);
        }

        // Add saved items
        try {
            File fDir = new File(getFilesDir() + AUDIO_FOLDER);
            // listFiles returns null when the folder does not exist yet, before the first
            // recording; the NullPointerException is caught and the list keeps only the assets.
            File[] files = fDir.listFiles();

            for (int i = 0; i < files.length; i++) {
                // A length of 0 is passed because the real length is read back from the file name;
                // the file's modification time goes into the title.
                addNewRecordedAudioToTheList(files[i].lastModified(), files[i].getAbsolutePath(), 0);
            }
        } catch (Exception e) {
        }


        mAdapter.notifyDataSetChanged();
    }

    /**
     * Builds a recorded item and inserts it at index 0, above the assets. The title uses the
     * default-locale SimpleDateFormat pattern. If the name has no parsable length, the length
     * passed in is kept.
     */
    private void addNewRecordedAudioToTheList(long dt, String name, long length) {
        SimpleDateFormat sdf = new SimpleDateFormat();

        String sTitle = "Recorded Audio (" + sdf.format(dt == 0 ? System.currentTimeMillis() : dt) + ")";

        if (name.contains("-audio-")) {
            try {
                // Skips the 7 characters of "-audio-"; for ".../x-audio-65.ogg" this leaves
                // "65.ogg", and the text up to the first dot gives 65.
                String s1 = name.substring(name.indexOf("-audio-") + 7);
                length = Integer.parseInt(s1.substring(0, s1.indexOf(".")));
            } catch (Exception e) {
            }
        }

        SoundItem s = new SoundItem(sTitle, name, -1, length, sList);
        sList.add(0, s);
    }

    /**
     * An inner class, so its listeners call the activity's play, stop and record methods and its
     * sList directly.
     */
    class SoundsAdapter
            extends RecyclerView.Adapter<SoundsAdapter.MyViewHolder> {

        private List<SoundItem> soundsList;
        private Context cx;

        public class MyViewHolder
                extends RecyclerView.ViewHolder {
            public View view;
            public TextView title, length;
            public ImageView icon;

            public MyViewHolder(View viewIn) {
                super(viewIn);
                view = viewIn;
                title = view.findViewById(R.id.title);
                length = view.findViewById(R.id.length);
                icon = view.findViewById(R.id.icon);
            }
        }

        public SoundsAdapter(List<SoundItem> soundsList, Context cx) {
            this.soundsList = soundsList;
            this.cx = cx;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.sound_item, parent, false);

            return new MyViewHolder(itemView);
        }

        /**
         * Toggles the preview for position i: a playing item is stopped, otherwise any recording
         * is stopped and item i is played.
         */
        private void clicked(int i) {
            if (soundsList.get(i).getIsPlaying()) {
                stopAssetSound(cx);
            } else {
                SoundItem item = soundsList.get(i);
                // Saving a recording inserts it at index 0, which moves the tapped item down.
                stopRecording(cx);
                i = soundsList.indexOf(item);
                // The flag is set before playback starts; playAssetSound clears it again if it
                // fails.
                soundsList.get(i).setAsPlaying(true);
                playAssetSound(cx, i);
            }

            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            final SoundItem sound = soundsList.get(position);
            holder.title.setText(sound.getTitle());
            holder.length.setText(sound.getLengthAsString());
            // The listeners capture the bound position and use it as an index into sList, the same
            // list as soundsList. The list must be rebound after every insert or removal.
            final int i = position;
            holder.icon.setImageResource(sound.getIsPlaying() ? R.drawable.ic_pause_circle_outline_white_48dp : R.drawable.ic_play_circle_outline_white_48dp);

            holder.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clicked(i);
                }
            });

            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent resultIntent = new Intent();
                    // Result extras: "T" is the title, and either "P" (file path for recordings)
                    // or "S" (asset type index) identifies the sound.
                    resultIntent.putExtra("T", sList.get(i).getTitle());

                    if (sList.get(i).getType() == -1) {
                        resultIntent.putExtra("P", sList.get(i).getPath());
                    } else {
                        resultIntent.putExtra("S", sList.get(i).getType());
                    }

                    setResult(Activity.RESULT_OK, resultIntent);
                    finish();
                }
            });
            holder.view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Only recordings, with type -1, can be deleted; asset sounds ignore long
                    // presses.
                    if (sList.get(i).getType() == -1) {
                        AlertDialog.Builder alert = new AlertDialog.Builder(SoundActivity.this);
                        alert.setTitle(R.string.delete_file);
                        alert.setMessage(R.string.delete_file_q);

                        alert.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                File f = new File(sList.get(i).getPath());
                                // The file is deleted before the item is removed, because its path
                                // is read from the item at position i.
                                f.delete();
                                sList.remove(i);
                                // A full rebind refreshes the positions captured by every row's
                                // listeners after the removal.
                                mAdapter.notifyDataSetChanged();
                            }
                        });

                        alert.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // close dialog
                                dialog.cancel();
                            }
                        });

                        alert.show();
                    }

                    // A handled long press must not also fire the click, which would pick the item.
                    return sList.get(i).getType() == -1;
                }
            });
        }

        @Override
        public int getItemCount() {
            return soundsList.size();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        // Playback does not continue once the screen is left; reset leaves the player ready for the
        // next sound, also after one has completed.
        if (mediaPlayer != null) mediaPlayer.reset();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The player is not replaced after release, since the activity is ending.
        if (mediaPlayer != null) mediaPlayer.release();
        if (countDownTimer != null) {
            try {
                countDownTimer.cancel();
            } catch (Exception e) {
            }
        }
        // A recording still in progress is stopped and saved to the audio folder, so it shows up
        // the next time the list is built.
        stopRecording(this);
        super.onDestroy();
    }
}
