/*
 * Describes one selectable sound: a title, a type that is either an asset index (0 or more) or -1
 * for a recorded file given by path, and a length in seconds. Each item holds the shared list it
 * belongs to. setAsPlaying and setAsRecording first clear both flags on every item in that list
 * and then set their own flag, so at most one item is marked at a time.
 */
package com.belnotix.fake.call.simulator;

import java.util.ArrayList;

public class SoundItem {
    private String title;
    private int type;
    private String path;
    private long length;
    protected boolean isPlaying = false;
    protected boolean isRecord = false;
    /**
     * The list this item belongs to, shared with its sibling items; the flag setters walk it.
     */
    private ArrayList<SoundItem> list;

    public SoundItem() {

    }

    public SoundItem(String title, String path, int type, long length, ArrayList<SoundItem> list) {
        this.title = title;
        this.type = type;
        this.path = path;
        this.length = length;
        this.list = list;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String name) {
        this.title = name;
    }

    public long getLength() {
        return length;
    }

    public String getLengthAsString() {
        return getLengthAsString(length);
    }

    /**
     * Formats seconds as minutes:seconds with two-digit padding; 127 gives "02:07" and 600 gives
     * "10:00". Minutes are not capped, so 6000 gives "100:00".
     */
    public static String getLengthAsString(long i) {
        return String.format("%02d:%02d", (int)i / 60, (int)i % 60);
    }

    public void setLength(int n) {
        this.length = n;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Both flags on every list item, this one included, are cleared first. Passing false therefore
     * leaves no item playing or recording.
     */
    public void setAsPlaying(boolean b) {
        for (int i = 0; i < list.size(); i++) {
            list.get(i).isPlaying = false;
            list.get(i).isRecord = false;
        }

        isPlaying = b;
    }

    public boolean getIsPlaying() {
        return isPlaying;
    }

    public boolean getIsRecording() {
        return isRecord;
    }

    /**
     * Clears playing as well, so marking an item as recording also stops it counting as playing.
     */
    public void setAsRecording(boolean b) {
        for (int i = 0; i < list.size(); i++) {
            list.get(i).isPlaying = false;
            list.get(i).isRecord = false;
        }

        isRecord = b;
    }
}
