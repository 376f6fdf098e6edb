/*
 * A Robolectric base that records every MediaPlayer shadow, makes asset sources comparable and
 * moves between activities the way the app starts them. Started intents are taken from the shadow
 * queue and rebuilt with buildActivity, and results go back through receiveResult. This lets a
 * test walk through the launcher, editor, pickers and call screen in order.
 */
package com.belnotix.fake.call.simulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Starts screens the way the app joins them, and records what the media players play. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled in creation order, so the last entry is the newest player.
     */
    protected final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void recordMedia() {
        // An asset is known by its offset inside the apk.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        // Every source reports a 1000 ms length and no preparation delay, so prepare() and start()
        // succeed at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            // Calls in a wrong state throw, as on a phone.
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            players.add(shadow);
        });
    }

    /**
     * Rebuilds the key that the transform gives the asset CallActivity opens, using the same file
     * name rule: voiceIx 11 means s12.ogg, compared by its offset.
     */
    protected DataSource asset(int voiceIx) throws IOException {
        try (AssetFileDescriptor fd = app.getAssets().openFd(String.format("s%02d.ogg", voiceIx + 1))) {
            return DataSource.toDataSource("asset@" + fd.getStartOffset());
        }
    }

    protected ShadowMediaPlayer lastPlayer() {
        // Throws when no player has been created yet.
        return players.get(players.size() - 1);
    }

    /** The launcher's button opens the call editor. */
    protected Main2Activity openEditor() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.buttonNewCall).performClick();
        return follow(main, Main2Activity.class).get();
    }

    /** Creates the activity that from started last, which must be of class cls. */
    protected <T extends Activity> ActivityController<T> follow(Activity from, Class<T> cls) {
        // Consumes the intent, so the next call sees the activity started after it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // Building with the real intent carries its extras, such as the call in "O".
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /** Hands the finished child's result to the activity that started it. */
    protected void returnResult(Activity parent, Activity child) {
        assertTrue(child.isFinishing());
        // Passes the child's own intent so that the parent's request code can be matched.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
    }

    /** Preview: the call that the editor hands to the call screen, or null when none opens. */
    protected CallItem preview(Main2Activity editor) {
        editor.findViewById(R.id.buttonPreview).performClick();
        // Peeking leaves the intent queued for a later follow().
        Intent intent = shadowOf(editor).peekNextStartedActivity();
        return intent == null ? null : (CallItem) intent.getSerializableExtra("O");
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    protected View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // Creating and binding a holder directly yields the row without laying out the list.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
