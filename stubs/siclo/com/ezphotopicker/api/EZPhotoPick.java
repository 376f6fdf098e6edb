// Stand-in for the photo picker library's entry point: PhotoPickActivity takes the photo and
// returns its stored name to the caller under request code 9067 (gallery) or 9068 (camera).
package siclo.com.ezphotopicker.api;

import android.app.Activity;
import android.content.Intent;

import siclo.com.ezphotopicker.api.models.EZPhotoPickConfig;
import siclo.com.ezphotopicker.api.models.PhotoSource;

public class EZPhotoPick {
    public static void startPhotoPickActivity(Activity activity, EZPhotoPickConfig config) {
        Intent intent = new Intent(activity, PhotoPickActivity.class).putExtra("CONFIG", config);
        activity.startActivityForResult(intent, config.photoSource == PhotoSource.GALLERY ? 9067 : 9068);
    }
}
