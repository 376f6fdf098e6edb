// Stand-in for the contact picker library's screen: lists the phone's contacts that have a number;
// a tap returns that contact as a one-element List under "RESULT_CONTACT_DATA".
package com.onegravity.contactpicker.core;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.onegravity.contactpicker.contact.Contact;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class ContactPickerActivity extends ListActivity {

    private final ArrayList<Contact> contacts = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int theme = getIntent().getIntExtra("EXTRA_THEME", 0);
        if (theme != 0)
            setTheme(theme);
        super.onCreate(savedInstanceState);

        LinkedHashMap<Long, Contact> byId = new LinkedHashMap<>();
        Cursor c = getContentResolver().query(Phone.CONTENT_URI,
                new String[]{Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.PHOTO_URI},
                null, null, Phone.DISPLAY_NAME);
        if (c != null) {
            while (c.moveToNext()) {
                Contact contact = byId.get(c.getLong(0));
                if (contact == null) {
                    contact = new Contact(c.getString(1), c.getString(3));
                    byId.put(c.getLong(0), contact);
                }
                contact.getPhones().add(c.getString(2));
            }
            c.close();
        }
        contacts.addAll(byId.values());

        ArrayList<String> labels = new ArrayList<>();
        for (Contact contact : contacts)
            labels.add(contact.getDisplayName() + "\n" + contact.getPhone(0));
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
    }

    /**
     * Unlike the library's picker, where several contacts can be selected, one tap here returns a
     * single contact at once; the sort, description and picture options are never read.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        ArrayList<Contact> picked = new ArrayList<>();
        picked.add(contacts.get(position));
        setResult(RESULT_OK, new Intent().putExtra("RESULT_CONTACT_DATA", picked));
        finish();
    }
}
