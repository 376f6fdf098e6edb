/*
 * A Serializable value object for one fake call, shared by the editor, the call screen and the
 * saved list. Its only behaviour is deleting a photo file that the app copied itself.
 */
package com.belnotix.fake.call.simulator;

import java.io.File;
import java.io.Serializable;
import java.util.UUID;

/**
 * One fake call: who calls, how it rings and when. It travels as the Intent extra "O" and is
 * saved with the other scheduled calls in the file "calls".
 */
public class CallItem implements Serializable {
    /**
     * Kept fixed so that added fields still read from older saves; an incompatible change makes
     * loadCallsList return an empty list.
     */
    private static final long serialVersionUID = 1L;

    public String name = "";
    public String number = "";
    // 0 to 10 are the built-in images; -1 is photoPath, a file path or a content Uri.
    public int photoIx = -1;
    public String photoPath = "";
    public boolean photoHasFileCopy = false;
    public String voiceTitle = "";
    public String voicePath = "";
    // 0 or more is a bundled sound; -1 is the recording at voicePath.
    public int voiceIx = -1;
    public String ringtonePath = "";
    public boolean isVibrate;
    public boolean isPrivateNumber;
    public int repeatCalls;
    public int talkTime;
    public long timeStamp;
    /**
     * A new random value for each instance; it ties an alarm to its call, and its hash serves as
     * the alarm's request code.
     */
    public String guid = UUID.randomUUID().toString();

    /**
     * Removes what the call owns on disk before it leaves the list.
     */
    public void prepareToDelete() {
        // Only app-made copies are deleted; a contact or gallery Uri in photoPath is left in
        // place.
        if (photoHasFileCopy && photoPath != null)
            new File(photoPath).delete();
    }
}
