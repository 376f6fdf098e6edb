// Stand-in for the photo picker library's choice of source.
package siclo.com.ezphotopicker.api.models;

public enum PhotoSource {
    CAMERA, GALLERY
}
