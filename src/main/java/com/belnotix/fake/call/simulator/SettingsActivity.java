/*
 * Builds the preference screen from pref_general, and the preferences store their own values. So
 * this class only sets the result, once in onCreate, before any user action.
 */
package com.belnotix.fake.call.simulator;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Ring settings, kept in the default SharedPreferences under the keys that Main2Activity reads.
 * Main2Activity reloads them only on RESULT_OK, so that is the result however the screen is left.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_general);
        setResult(RESULT_OK);
    }
}
