// Stand-in for the contact picker library's picked contact: a name, its numbers and its photo.
package com.onegravity.contactpicker.contact;

import android.net.Uri;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Contact implements Serializable {
    private final String displayName;
    private final List<String> phones = new ArrayList<>();
    private final String photoUri;

    public Contact(String displayName, String photoUri) {
        this.displayName = displayName;
        this.photoUri = photoUri;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getPhone(int i) {
        return phones.get(i);
    }

    public List<String> getPhones() {
        return phones;
    }

    public Uri getPhotoUri() {
        return photoUri == null ? null : Uri.parse(photoUri);
    }
}
