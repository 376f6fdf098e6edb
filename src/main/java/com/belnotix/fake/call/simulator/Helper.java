/*
 * Static utilities for the screens and the scheduler: file copying, choosing the caller image, and
 * storing the call list as one serialized ArrayList in the private file "calls". startCallService
 * reads that file, so a call must be saved before it runs to get an alarm.
 */
package com.belnotix.fake.call.simulator;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class Helper {

    /**
     * Index i holds caller(i+1), so photoIx 0 to 10 map directly.
     */
    private static final int[] CALLER_IMAGES = new int[]{R.drawable.caller1, R.drawable.caller2,
            R.drawable.caller3, R.drawable.caller4, R.drawable.caller5, R.drawable.caller6,
            R.drawable.caller7, R.drawable.caller8, R.drawable.caller9, R.drawable.caller10,
            R.drawable.caller11};

    public static void copyFile(File src, File dst) throws IOException {
        // Both streams close even when a read or write throws; dst is overwritten.
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0)
                out.write(buf, 0, n);
        }
    }

    public static void setSmallCallerImage(ImageView iv, CallItem ci) {
        // A valid built-in index beats any path: photoIx 3 shows caller4, and -1 with an empty
        // path shows the default. A leading slash means a file; anything else, such as a contact
        // photo, is parsed as a Uri.
        if (ci.photoIx >= 0 && ci.photoIx < CALLER_IMAGES.length)
            iv.setImageResource(CALLER_IMAGES[ci.photoIx]);
        else if (ci.photoPath == null || ci.photoPath.isEmpty())
            iv.setImageResource(R.drawable.caller_default);
        else if (ci.photoPath.startsWith("/"))
            iv.setImageURI(Uri.fromFile(new File(ci.photoPath)));
        else
            iv.setImageURI(Uri.parse(ci.photoPath));
    }

    public static void saveCallsListToFile(Context cx, ArrayList<CallItem> list) {
        // MODE_PRIVATE replaces the whole file; a failed write is only logged.
        try (ObjectOutputStream os = new ObjectOutputStream(cx.openFileOutput("calls", Context.MODE_PRIVATE))) {
            os.writeObject(list);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The saved calls, as NewCall reads them; an empty list when there is no readable file. */
    @SuppressWarnings("unchecked")
    static ArrayList<CallItem> loadCallsList(Context cx) {
        try (ObjectInputStream is = new ObjectInputStream(cx.openFileInput("calls"))) {
            return (ArrayList<CallItem>) is.readObject();
        } catch (Exception e) {
            // This is also the result for corrupt or incompatible data.
            return new ArrayList<>();
        }
    }

    /**
     * Arms one alarm for each saved call at its timeStamp; each starts NewCall with the call's
     * guid, which tells NewCall which call is due.
     */
    public static void startCallService(Context cx) {
        AlarmManager am = (AlarmManager) cx.getSystemService(Context.ALARM_SERVICE);
        for (CallItem ci : loadCallsList(cx)) {
            Intent intent = new Intent(cx, NewCall.class).putExtra("guid", ci.guid);
            // The guid-based request code with FLAG_UPDATE_CURRENT makes re-arming a call replace
            // its earlier alarm.
            PendingIntent pi = PendingIntent.getService(cx, ci.guid.hashCode(), intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // Wall-clock time that wakes the device; a timeStamp already in the past fires at
            // once.
            am.setExact(AlarmManager.RTC_WAKEUP, ci.timeStamp, pi);
        }
    }
}
