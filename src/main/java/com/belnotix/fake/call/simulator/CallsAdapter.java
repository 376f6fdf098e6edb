/*
 * Backs the schedule list with an in-memory copy of the saved calls, read once at construction.
 * addNew appends to that copy, rewrites the whole file from it and refreshes the list. Each row
 * shows the name (or the private label), the number and the trigger time.
 */
package com.belnotix.fake.call.simulator;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.ArrayList;

/**
 * The scheduling tab's list of saved calls.
 */
public class CallsAdapter extends RecyclerView.Adapter<CallsAdapter.MyViewHolder> {

    private ArrayList<CallItem> callsList;

    /**
     * Holds the three row views so that binding doesn't look them up again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name, number, time;

        public MyViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.callName);
            number = view.findViewById(R.id.callNumber);
            time = view.findViewById(R.id.callTime);
        }
    }

    public CallsAdapter(Context cx) {
        callsList = Helper.loadCallsList(cx);
    }

    public void addNew(Context cx, CallItem ci) {
        callsList.add(ci);
        // Saves the full list, not just the new item, because the file holds a single serialized
        // ArrayList.
        Helper.saveCallsListToFile(cx, callsList);
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.call_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        CallItem ci = callsList.get(position);
        // A private call hides the name but still shows the stored number.
        if (ci.isPrivateNumber)
            holder.name.setText(R.string.private_number);
        else
            holder.name.setText(ci.name);
        holder.number.setText(ci.number);
        // Uses a medium date and a short time in the device locale; timeStamp is in epoch
        // milliseconds.
        holder.time.setText(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(ci.timeStamp));
    }

    @Override
    public int getItemCount() {
        return callsList.size();
    }
}
