// Stand-in for the contact picker library's option of that name; this picker does not vary by it.
package com.onegravity.contactpicker.contact;

public enum ContactDescription {
    ADDRESS
}
