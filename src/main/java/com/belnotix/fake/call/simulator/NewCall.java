/*
 * Runs when a scheduled fake call comes due: it reads the "guid" extra, loads the saved list of
 * CallItem objects from the private "calls" file and looks for the entry with that guid. A call
 * with no repeats left is removed; otherwise its timeStamp is pushed forward by repeatCalls
 * minutes and repeatCalls is cleared, so the next time it fires it is removed. The updated list is
 * saved, CallActivity is started with the item as extra "O", and Helper.startCallService is
 * called. An unknown guid or an empty list changes nothing.
 */
package com.belnotix.fake.call.simulator;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;

public class NewCall extends IntentService {
    public NewCall() {
        super("NewCall");
    }

    public NewCall(String name) {
        super(name);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {
        // Gets data from the incoming Intent
        String guid = workIntent.getExtras().getString("guid");
        if (guid != null) {
            Context cx = this.getApplicationContext();

            ArrayList<CallItem> callsList = new ArrayList<>();
            // If the "calls" file is missing or unreadable, the list stays empty and no call is
            // shown. The streams are closed either way.
            try (FileInputStream fis = cx.openFileInput("calls");
                 ObjectInputStream is = new ObjectInputStream(fis)) {
                // The cast is unchecked, so the file must hold an ArrayList of CallItem; any other
                // content fails here and is caught below, leaving the list empty.
                callsList = (ArrayList<CallItem>) is.readObject();
            } catch (Exception e) {
            }


            if (callsList.size() > 0) {
                for (int i = 0; i < callsList.size(); i++) {
                    // The first match is handled and the loop then ends at the break, so a guid is
                    // expected to be unique in the list.
                    if (callsList.get(i).guid.equals(guid)) {
                        // Found the call!

                        CallItem ci = callsList.get(i);

                        if (ci.repeatCalls == 0) {
                            // no repetitions, delete the call
                            callsList.get(i).prepareToDelete();
                            // ci still refers to the removed item, so it can still be passed to
                            // the call screen below.
                            callsList.remove(i);
                        } else {
                            // Adds repeatCalls minutes in milliseconds; for example, repeatCalls 5
                            // adds 5 * 60000 = 300000. Clearing repeatCalls makes the next firing
                            // take the delete branch.
                            callsList.get(i).timeStamp += 60 * 1000 * ci.repeatCalls;
                            callsList.get(i).repeatCalls = 0;
                        }

                        // The list is saved before the activity starts, so the stored list already
                        // reflects the removal or the new time.
                        Helper.saveCallsListToFile(cx, callsList);


                        Intent intent = new Intent(cx, CallActivity.class);
                        // NEW_TASK is needed because the activity is started from a service
                        // context rather than from an activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        intent.putExtra("O", ci);
                        cx.startActivity(intent);

                        Helper.startCallService(cx);


                        // Leaving at once also keeps the loop from reading indexes that shifted
                        // after remove(i).
                        break;
                    }

                }
            }

            stopSelf();
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
