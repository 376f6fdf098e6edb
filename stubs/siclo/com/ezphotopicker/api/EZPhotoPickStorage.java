// Stand-in for the photo picker library's storage: picked photos are kept in files/ezphotopick.
package siclo.com.ezphotopicker.api;

import android.content.Context;

import java.io.File;

public class EZPhotoPickStorage {
    private final File folder;

    public EZPhotoPickStorage(Context context) {
        folder = new File(context.getFilesDir(), "ezphotopick");
    }

    public String getAbsolutePathOfStoredPhoto(String albumName, String photoName) {
        return new File(new File(folder, albumName), photoName).getAbsolutePath();
    }
}
