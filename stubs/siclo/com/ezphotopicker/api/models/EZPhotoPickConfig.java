// Stand-in for the photo picker library's options; sizes are in pixels.
package siclo.com.ezphotopicker.api.models;

import java.io.Serializable;

public class EZPhotoPickConfig implements Serializable {
    public PhotoSource photoSource = PhotoSource.GALLERY;
    public boolean needToExportThumbnail;
    public boolean isAllowMultipleSelect;
    public int exportingThumbSize;
    public int exportingSize;
}
