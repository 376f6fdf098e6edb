// Stand-in for the photo picker library's screen: asks the system gallery (ACTION_GET_CONTENT) or
// camera (ACTION_IMAGE_CAPTURE) for a photo, stores it as a JPEG no larger than exportingSize and
// returns its name under "PICKED_PHOTO_NAME".
package siclo.com.ezphotopicker.api;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.UUID;

import siclo.com.ezphotopicker.api.models.EZPhotoPickConfig;
import siclo.com.ezphotopicker.api.models.PhotoSource;

public class PhotoPickActivity extends Activity {
    private EZPhotoPickConfig config;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only photoSource and exportingSize are read; unlike the library, no thumbnail is
        // exported and multiple selection is ignored.
        config = (EZPhotoPickConfig) getIntent().getSerializableExtra("CONFIG");
        if (savedInstanceState != null)
            return;
        Intent intent = config.photoSource == PhotoSource.CAMERA
                ? new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                : new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        try {
            startActivityForResult(intent, 1);
        } catch (Exception e) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            try {
                Bitmap bitmap;
                if (config.photoSource == PhotoSource.CAMERA) {
                    // Without EXTRA_OUTPUT the camera returns only a small preview bitmap here, so
                    // camera photos come out at low resolution.
                    bitmap = (Bitmap) data.getExtras().get("data");
                } else {
                    try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                        bitmap = BitmapFactory.decodeStream(in);
                    }
                }
                int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
                if (config.exportingSize > 0 && longest > config.exportingSize) {
                    float scale = config.exportingSize / (float) longest;
                    bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                            Math.round(bitmap.getHeight() * scale), true);
                }
                String name = UUID.randomUUID() + ".jpg";
                File file = new File(new EZPhotoPickStorage(this).getAbsolutePathOfStoredPhoto("", name));
                file.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
                setResult(RESULT_OK, new Intent().putExtra("PICKED_PHOTO_NAME", name));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        finish();
    }
}
