/*
 * Runs a two-tab screen where the user composes a simulated incoming call and then schedules it.
 * The activity owns one mutable CallItem that both tab fragments reach by casting their host to
 * Main2Activity. The first tab edits the name and number through text watchers and starts contact,
 * photo, sound and settings screens; their results come back through onActivityResult, which
 * writes into the CallItem and calls updateUI to refresh that tab. The second tab stamps a time on
 * the same CallItem, adds it to a CallsAdapter, starts the call service through Helper and
 * finishes the activity.
 */
package com.belnotix.fake.call.simulator;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.NavUtils;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.flurry.Ca;
import com.onegravity.contactpicker.contact.Contact;
import com.onegravity.contactpicker.contact.ContactDescription;
import com.onegravity.contactpicker.contact.ContactSortOrder;
import com.onegravity.contactpicker.core.ContactPickerActivity;
import com.onegravity.contactpicker.picture.ContactPictureType;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import siclo.com.ezphotopicker.api.EZPhotoPick;
import siclo.com.ezphotopicker.api.EZPhotoPickStorage;
import siclo.com.ezphotopicker.api.models.EZPhotoPickConfig;
import siclo.com.ezphotopicker.api.models.PhotoSource;

public class Main2Activity extends AppCompatActivity {

    /**
     * Request codes for startActivityForResult; onActivityResult compares the returned code
     * against these to decide which CallItem fields the result Intent fills.
     */
    protected static final int REQUEST_CONTACT = 1;
    /**
     * Used only for the runtime READ_CONTACTS request and matched in onRequestPermissionsResult,
     * which is a separate callback from onActivityResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 2;
    protected static final int REQUEST_SOUND_SEL = 2;
    protected static final int REQUEST_SETTINGS = 7;
    protected static final int REQUEST_RESULT_FROM_PREVIEW = 8;
    /**
     * Read by updateUI to reach the pager adapter and by the first tab's Next button to switch
     * pages.
     */
    ViewPager mViewPager;
    /**
     * Turns the photo name returned by the picker into an absolute file path in onActivityResult.
     */
    EZPhotoPickStorage ezPhotoPickStorage;


    /**
     * The one CallItem every pick, edit and settings reload writes into, and the object the
     * schedule buttons time-stamp and hand to CallsAdapter.
     */
    private CallItem callItem = new CallItem();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme has to be set before setContentView so the layout inflates with AppTheme's
        // attributes.
        setTheme(R.style.AppTheme);
        setContentView(R.layout.activity_main2);

        ezPhotoPickStorage = new EZPhotoPickStorage(this);

        ActionBar ab = getSupportActionBar();
        // The Up arrow this enables is handled as android.R.id.home in onOptionsItemSelected.
        ab.setDisplayHomeAsUpEnabled(true);

        mViewPager = findViewById(R.id.viewpager);
        mViewPager.setAdapter(new TabsPagerAdapter(getSupportFragmentManager(), this));
        TabLayout tabLayout = findViewById(R.id.sliding_tabs);
        tabLayout.setupWithViewPager(mViewPager);


        // Loads the saved call settings at startup, so a new CallItem begins with the user's
        // ringtone, vibrate, private-number, repeat and talk-time choices.
        updateCallItemFromSharedPref();
    }




    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Returns to this activity's declared parent and finishes this one, rather than
                // simply popping the back stack.
                NavUtils.navigateUpFromSameTask(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }



    /**
     * Supplies the two tab fragments and keeps a position-to-fragment map, so the activity can
     * reach the live first-tab fragment without a view lookup.
     */
    public class TabsPagerAdapter extends FragmentPagerAdapter {

        /**
         * Filled in instantiateItem, so it also holds fragments the FragmentManager restored by
         * itself without calling getItem.
         */
        private HashMap<Integer, Fragment> mPageReferenceMap = new HashMap<Integer, Fragment>();

        public TabsPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
        }


        /**
         * Returns null while that page is not instantiated or after it was destroyed; updateUI
         * checks for that null.
         */
        public Fragment getFragment(int key) {
            return mPageReferenceMap.get(key);
        }

        @Override
        public Fragment getItem(int position) {

            Fragment myFragment;

            // Position 0 yields the editing fragment and every other position the scheduling one;
            // with getCount at 2 only positions 0 and 1 occur.
            if (position == 0)
            {
                myFragment = Frag1Fragment.newInstance(1);
                mPageReferenceMap.put(0, myFragment);
            }
            else
            {
                myFragment = SchedFragment.newInstance(2);
                mPageReferenceMap.put(1, myFragment);
            }

            return myFragment;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0)
                return Main2Activity.this.getString(R.string.settings);
            else
                return Main2Activity.this.getString(R.string.settings2);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass hands back a fragment the FragmentManager already holds for this
            // position, or calls getItem to create one.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            mPageReferenceMap.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Dropping the entry stops getFragment from returning a fragment whose views are gone.
            mPageReferenceMap.remove(position);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every branch below needs RESULT_OK, so a cancelled screen leaves callItem unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_SOUND_SEL) {
                try {
                    // Extras "T", "P" and "S" carry the chosen voice; a missing "S" gives voiceIx
                    // -1. Any exception, such as one from a null Intent, ends the update silently,
                    // keeping whatever fields were already assigned.
                    callItem.voiceTitle = data.getStringExtra("T");
                    callItem.voicePath = data.getStringExtra("P");
                    callItem.voiceIx = data.getIntExtra("S",-1);
                    updateUI();
                } catch (Exception e) {
                }
            }

            if (requestCode == REQUEST_SETTINGS)
            {
                // Re-reads the preferences the settings screen may have changed.
                updateCallItemFromSharedPref();
            }

            if (requestCode == REQUEST_RESULT_FROM_PREVIEW) {
                // Runs only when the preview screen returns RESULT_OK.
                Ca.rmpjtmfs(this);
            }

            // photo picker results (camera or gallery)
            if (requestCode == 9068 || requestCode == 9067) {
                String photoName = data.getStringExtra("PICKED_PHOTO_NAME");
                if (photoName != null) {

                    // A random UUID name gives each picked photo its own file, so an earlier copy
                    // is never overwritten; the full path becomes getFilesDir() + "/" +
                    // "/<uuid>.jpg".
                    String fnameDest = "/"+UUID.randomUUID()+".jpg";

                    try {

                        File fSrc = new File(ezPhotoPickStorage.getAbsolutePathOfStoredPhoto(
                                "",
                                photoName
                        ));

                        // The photo is copied into the app's private files directory, and that
                        // copy is what callItem points at.
                        Helper.copyFile(fSrc,new File(
                                getFilesDir() + "/" + fnameDest
                        ));

                        // Removing the picker's stored file after the copy leaves only the app's
                        // copy on disk.
                        fSrc.delete();
                    }
                    catch(Exception e)
                    {
                        // Without the copy the photo can't be used; callItem stays unchanged.
                        return;
                    }

                    // photoIx -1 goes together with a photoPath here, in contrast to the built-in
                    // picks, which set photoIx 0 to 10.
                    callItem.photoIx = -1;
                    callItem.photoPath = getFilesDir() + "/" + fnameDest;
                    // Marks photoPath as a file this activity created; the contact branch does not
                    // touch this flag.
                    callItem.photoHasFileCopy = true;

                    updateUI();

                }

            }
            else if (requestCode == REQUEST_CONTACT && resultCode == RESULT_OK) {
                if (data != null && data.hasExtra("RESULT_CONTACT_DATA")) {
                    @SuppressWarnings("unchecked")
                    List<Contact> contacts = (List<Contact>) data.getSerializableExtra("RESULT_CONTACT_DATA");

                    // The picker is told to allow one selection, but if several contacts come back
                    // each one overwrites callItem and refreshes the UI, so the last one wins.
                    for (Contact contact : contacts) {

                        callItem.name = contact.getDisplayName();
                        // Takes the contact's first phone entry, at index 0.
                        callItem.number = contact.getPhone(0);


                        Uri imgUri = contact.getPhotoUri();

                        if (imgUri != null)
                        {
                            callItem.photoIx = -1;
                            callItem.photoPath = imgUri.toString();
                        }
                        else
                        {
                            callItem.photoIx = -1;
                            // With no contact photo the path is cleared, so a photo from an
                            // earlier pick does not stay attached to the new contact.
                            callItem.photoPath = "";
                        }

                        updateUI();
                    }
                }
            }
        }
    }

    /**
     * Builds the contact-picker Intent from string-keyed extras read by ContactPickerActivity,
     * limited to one selection; the result returns as REQUEST_CONTACT.
     */
    private void openContactsAfterPermissions() {

        Intent contactIntent = new Intent(this, ContactPickerActivity.class)
                .putExtra("EXTRA_THEME", R.style.Theme_Dark_picker)
                .putExtra("EXTRA_CONTACT_BADGE_TYPE", ContactPictureType.ROUND.name())
                .putExtra("EXTRA_SHOW_CHECK_ALL", false)
                .putExtra("EXTRA_CONTACT_DESCRIPTION", ContactDescription.ADDRESS.name())
                .putExtra("EXTRA_CONTACT_DESCRIPTION_TYPE", 2)
                .putExtra("EXTRA_SELECT_CONTACTS_LIMIT", 1)
                .putExtra("EXTRA_CONTACT_SORT_ORDER", ContactSortOrder.AUTOMATIC.name());
        startActivityForResult(contactIntent, REQUEST_CONTACT);
    }

    /**
     * On API 23 and later READ_CONTACTS has to be granted at runtime. If it is missing, the picker
     * opens later from onRequestPermissionsResult; otherwise it opens at once. Below API 23 the
     * permission is granted at install.
     */
    protected void openContactsIfMayI()
    {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.READ_CONTACTS)
                        != PackageManager.PERMISSION_GRANTED) {

                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.READ_CONTACTS},
                            MY_PERMISSIONS_REQUEST_READ_CONTACTS);

            } else {
                // Permission has already been granted
                openContactsAfterPermissions();
            }
        } else
        {
            openContactsAfterPermissions();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_CONTACTS: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    openContactsAfterPermissions();

                }
                return;
            }
        }
    }

    private void updateCallItemFromSharedPref() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Repeat count and talk time are stored as strings and parsed here, with defaults "0" and
        // "30". A non-numeric stored value throws NumberFormatException, and because this also
        // runs from onCreate the screen would fail to open.
        callItem.ringtonePath = prefs.getString("notifications_new_message_ringtone", "");
        callItem.isVibrate = prefs.getBoolean("notifications_new_message_vibrate", false);
        callItem.isPrivateNumber = prefs.getBoolean("notif_unknowncaller", false);
        callItem.repeatCalls = Integer.parseInt(prefs.getString("pref_repeat", "0"));
        callItem.talkTime = Integer.parseInt(prefs.getString("pref_talktime", "30"));
    }



    /**
     * First tab: edits name, number, photo and voice of the shared CallItem and can preview it or
     * open the settings.
     */
    public static class Frag1Fragment extends Fragment {
        private static final String ARG_SECTION_NUMBER = "section_number";

        EditText editTextDisplayName;
        EditText editTextPhoneNumber;

        public Frag1Fragment() {
        }

        /**
         * Passes arguments through a Bundle so they survive the fragment being recreated through
         * its no-argument constructor.
         */
        public static Frag1Fragment newInstance(int sectionNumber) {
            Frag1Fragment fragment = new Frag1Fragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }


        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.frag1, container, false);


            Button buttonPreview = rootView.findViewById(R.id.buttonPreview);
            buttonPreview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {

                    CallItem callItem = ((Main2Activity)getActivity()).callItem;

                    // A private-number call skips validation; otherwise both the trimmed number
                    // and the trimmed name must be non-empty. For example, a name of "  " trims to
                    // length 0 and shows the toast.
                    if (!callItem.isPrivateNumber && (callItem.number.trim().length() == 0 || callItem.name.trim().length() == 0))
                    {
                        Toast.makeText(getContext(),R.string.putsomedata, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    Intent i = new Intent(getActivity(), CallActivity.class);
                    // The CallItem travels as extra "O", so it has to be Serializable or
                    // Parcelable. It is started from the activity, so the result reaches
                    // Main2Activity.onActivityResult.
                    i.putExtra("O",callItem);
                    getActivity().startActivityForResult(i, REQUEST_RESULT_FROM_PREVIEW);
                }
            });

            FrameLayout frame1 = rootView.findViewById(R.id.frameButton1);
            frame1.setOnClickListener(new View.OnClickListener() {

            @Override
                public void onClick(View v) {
                    Intent i = new Intent(getActivity(), SettingsActivity.class);
                    // Started through getActivity() rather than the fragment so the request code
                    // reaches the activity's onActivityResult unchanged.
                    getActivity().startActivityForResult(i, REQUEST_SETTINGS);
                }
            });

            FrameLayout frame2 = rootView.findViewById(R.id.frameButton2);
            frame2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getActivity(), SoundActivity.class);
                    getActivity().startActivityForResult(i, REQUEST_SOUND_SEL);
                }
            });

            Button buttonNext = rootView.findViewById(R.id.buttonNext);
            buttonNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    ((Main2Activity)getActivity()).mViewPager.setCurrentItem(1,true);
                }
            });

            ImageView imageViewPickContact = rootView.findViewById(R.id.imageViewPickContact);
            imageViewPickContact.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ((Main2Activity)getActivity()).openContactsIfMayI();
                }
            });

            ImageView imageViewPhoto = rootView.findViewById(R.id.imageViewPhoto);
            imageViewPhoto.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Dialog offering eleven built-in images plus camera, gallery and OK buttons.
                    final Dialog dialog = new Dialog(getActivity(),R.style.Dialog);

                    // Include photopick layout
                    dialog.setContentView(R.layout.photopick);
                    // Set dialog title
                    dialog.setTitle("Select Photo");

                    // One listener serves all eleven images; selectImageFromDrawable turns the
                    // clicked view's id into an index.
                    View.OnClickListener voc = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // if an image is clicked, select it and close the custom dialog
                            int id = v.getId();
                            selectImageFromDrawable(id);
                            dialog.dismiss();
                        }
                    };

                    dialog.findViewById(R.id.img1).setOnClickListener(voc);
                    dialog.findViewById(R.id.img2).setOnClickListener(voc);
                    dialog.findViewById(R.id.img3).setOnClickListener(voc);
                    dialog.findViewById(R.id.img4).setOnClickListener(voc);
                    dialog.findViewById(R.id.img5).setOnClickListener(voc);
                    dialog.findViewById(R.id.img6).setOnClickListener(voc);
                    dialog.findViewById(R.id.img7).setOnClickListener(voc);
                    dialog.findViewById(R.id.img8).setOnClickListener(voc);
                    dialog.findViewById(R.id.img9).setOnClickListener(voc);
                    dialog.findViewById(R.id.img10).setOnClickListener(voc);
                    dialog.findViewById(R.id.img11).setOnClickListener(voc);

                    Button dialogButton = dialog.findViewById(R.id.dialogButtonOK);
                    // if button is clicked, close the custom dialog
                    dialogButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });


                    Button dialogButton2 = dialog.findViewById(R.id.dialogCamera);
                    // if button is clicked, close the custom dialog
                    dialogButton2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // Single photo with a 200-pixel thumbnail and a 1000-pixel export.
                            // Because the activity is passed, the picker's result arrives in
                            // Main2Activity.onActivityResult.
                            EZPhotoPickConfig config = new EZPhotoPickConfig();
                            config.photoSource = PhotoSource.CAMERA;
                            config.needToExportThumbnail = true;
                            config.isAllowMultipleSelect = false;
                            config.exportingThumbSize = 200; //pixels
                            config.exportingSize = 1000; // pixels
                            EZPhotoPick.startPhotoPickActivity(getActivity(), config);
                        }
                    });

                    Button dialogButton3 = dialog.findViewById(R.id.dialogGallery);
                    // if button is clicked, close the custom dialog
                    dialogButton3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            EZPhotoPickConfig config = new EZPhotoPickConfig();
                            config.photoSource = PhotoSource.GALLERY;
                            config.needToExportThumbnail = true;
                            config.isAllowMultipleSelect = false;
                            config.exportingThumbSize = 200; //pixels
                            config.exportingSize = 1000; // pixels
                            EZPhotoPick.startPhotoPickActivity(getActivity(),config);
                        }
                    });

                    dialog.show();
                }

                // Maps img1 to img11 onto indices 0 to 10; an id matching none of them leaves
                // index 0.
                private void selectImageFromDrawable(int id) {
                    int imageIndex = 0;
                    switch (id)
                    {
                        case R.id.img1:
                        {
                            imageIndex = 0;
                            break;
                        }
                        case R.id.img2:
                        {
                            imageIndex = 1;
                            break;
                        }
                        case R.id.img3:
                        {
                            imageIndex = 2;
                            break;
                        }
                        case R.id.img4:
                        {
                            imageIndex = 3;
                            break;
                        }
                        case R.id.img5:
                        {
                            imageIndex = 4;
                            break;
                        }
                        case R.id.img6:
                        {
                            imageIndex = 5;
                            break;
                        }
                        case R.id.img7:
                        {
                            imageIndex = 6;
                            break;
                        }
                        case R.id.img8:
                        {
                            imageIndex = 7;
                            break;
                        }
                        case R.id.img9:
                        {
                            imageIndex = 8;
                            break;
                        }
                        case R.id.img10:
                        {
                            imageIndex = 9;
                            break;
                        }
                        case R.id.img11:
                        {
                            imageIndex = 10;
                            break;
                        }

                    }
                    CallItem callItem = ((Main2Activity)getActivity()).callItem;
                    // Only photoIx changes here; any earlier photoPath and photoHasFileCopy stay
                    // as they were.
                    callItem.photoIx = imageIndex;
                    ((Main2Activity)getActivity()).updateUI();
                }
            });



            editTextDisplayName = rootView.findViewById(R.id.editText3);
            editTextPhoneNumber = rootView.findViewById(R.id.editText4);

            // Copies each edit into callItem.name. updateCallItemViews calls setText, which fires
            // this watcher too, writing the same value back.
            editTextDisplayName.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                    try {
                        // The instanceof test is false when the fragment is detached and
                        // getActivity() is null, so the write is skipped in that case.
                        if ((getActivity() instanceof Main2Activity)) {
                            CallItem callItem = ((Main2Activity) getActivity()).callItem;
                            if (callItem != null && editTextDisplayName != null)
                                callItem.name = editTextDisplayName.getText().toString();
                        }
                    }
                    catch (Exception e)
                    {
                        //do nothing
                    }
                }
            });
            editTextPhoneNumber.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Unlike the name watcher there is no host check, so an edit while detached
                    // would throw here.
                    CallItem callItem = ((Main2Activity) getActivity()).callItem;
                    callItem.number = editTextPhoneNumber.getText().toString();
                }
            });


            return rootView;
        }


        /**
         * Pushes callItem into the visible widgets; getView() must be non-null, so this works only
         * after onCreateView.
         */
        public void updateCallItemViews(CallItem callItem) {
            editTextDisplayName.setText(callItem.name);
            editTextPhoneNumber.setText(callItem.number);

            ImageView iv = getView().findViewById(R.id.imageViewPhoto);
            Helper.setSmallCallerImage(iv,callItem);

            TextView smallVoice = getView().findViewById(R.id.textViewVoice);
            smallVoice.setText(callItem.voiceTitle);


        }
    }

    /**
     * Finds the first tab through the adapter's map; when that fragment is not instantiated
     * nothing is refreshed, while callItem itself is already updated.
     */
    private void updateUI() {
        TabsPagerAdapter tab = ((TabsPagerAdapter)mViewPager.getAdapter());
        if (tab != null) {
            Frag1Fragment frag1 = (Frag1Fragment) tab.getFragment(0);
            if (frag1 != null && callItem != null)
                frag1.updateCallItemViews(callItem);
        }
    }

    //SCHEDULING FRAGMENT

    public static class SchedFragment extends Fragment {
        private static final String ARG_SECTION_NUMBER = "section_number";

        /**
         * The list of scheduled calls; mAdapter is both its data source and where new schedules
         * are added.
         */
        private RecyclerView recyclerView;

        private CallsAdapter mAdapter;

        public SchedFragment() {
        }

        public static SchedFragment newInstance(int sectionNumber) {
            SchedFragment fragment = new SchedFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }


        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.frag2, container, false);

            View.OnClickListener buttonScheduleClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Maps the preset buttons to delays in seconds: b1 10, b2 30, b3 60, b4 180,
                    // b5 600, b6 900, b7 1800; an unmatched id leaves 0.
                    int sec = 0;

                    switch(v.getId())
                    {
                        case R.id.b1:sec = 10; break;
                        case R.id.b2:sec = 30; break;
                        case R.id.b3:sec = 60; break;
                        case R.id.b4:sec = 3*60; break;
                        case R.id.b5:sec = 10*60; break;
                        case R.id.b6:sec = 15*60; break;
                        case R.id.b7:sec = 30*60; break;
                    }

                    // The due time is now plus sec*1000 milliseconds; for b4 that is now + 180000.
                    // The largest product, 1800000, fits in an int.
                    Main2Activity act = (Main2Activity)getActivity();
                    CallItem ci = act.callItem;

                    //add to schedule
                    ci.timeStamp = System.currentTimeMillis()+sec*1000;
                    // The activity's own CallItem object is handed to the adapter together with
                    // the context.
                    mAdapter.addNew(getContext(),ci);

                    //start call service
                    Helper.startCallService(getContext());

                    Toast.makeText(getContext(),R.string.schedule_ok,Toast.LENGTH_LONG).show();
                    // Reports success to the caller before closing the screen.
                    getActivity().setResult(RESULT_OK);
                    getActivity().finish();
                }
            };

            rootView.findViewById(R.id.b1).setOnClickListener(buttonScheduleClickListener);
            rootView.findViewById(R.id.b2).setOnClickListener(buttonScheduleClickListener);
            rootView.findViewById(R.id.b3).setOnClickListener(buttonScheduleClickListener);
            rootView.findViewById(R.id.b4).setOnClickListener(buttonScheduleClickListener);
            rootView.findViewById(R.id.b5).setOnClickListener(buttonScheduleClickListener);
            rootView.findViewById(R.id.b6).setOnClickListener(buttonScheduleClickListener);
            rootView.findViewById(R.id.b7).setOnClickListener(buttonScheduleClickListener);

            ImageButton btnCalendar = rootView.findViewById(R.id.b8);
            btnCalendar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Asks for a date, and from its callback a time, each starting at the current
                    // value; false gives a 12-hour time picker.
                    final Calendar cal = Calendar.getInstance();
                    DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                            Calendar c = Calendar.getInstance();
                            TimePickerDialog timePickerDialog = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {

                                @Override
                                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                                    // Builds the absolute due time from the picked values with
                                    // seconds and milliseconds zeroed, so picking 14:05 yields
                                    // exactly 14:05:00.000. DatePicker months are zero-based,
                                    // matching Calendar.MONTH.
                                    Calendar c = Calendar.getInstance();
                                    c.set(Calendar.YEAR,year);
                                    c.set(Calendar.MONTH,monthOfYear);
                                    c.set(Calendar.DATE,dayOfMonth);
                                    c.set(Calendar.HOUR_OF_DAY,hourOfDay);
                                    c.set(Calendar.MINUTE,minute);
                                    c.set(Calendar.SECOND,0);
                                    c.set(Calendar.MILLISECOND,0);

                                    Main2Activity act = (Main2Activity)getActivity();
                                    CallItem ci = act.callItem;

                                    //add to schedule
                                    ci.timeStamp = c.getTimeInMillis();
                                    mAdapter.addNew(getContext(),ci);

                                    //start call service
                                    Helper.startCallService(getContext());


                                    // This path closes the screen with RESULT_OK like the preset
                                    // buttons, but shows no confirmation toast.
                                    getActivity().setResult(RESULT_OK);
                                    getActivity().finish();


                                }
                            }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), false);
                            timePickerDialog.show();
                        }
                    }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                    datePickerDialog.show();
                }
            });

            recyclerView = rootView.findViewById(R.id.recycler_view);

            // Created here, before any button can be tapped, so the click handlers above always
            // find mAdapter set.
            mAdapter = new CallsAdapter(getContext());

            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(mAdapter);

            return rootView;
        }

    }

}
