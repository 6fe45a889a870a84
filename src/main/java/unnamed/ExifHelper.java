/*
 * Maps the EXIF orientation tag of an image file to a clockwise turn of 0, 90, 180 or 270 degrees.
 */
package unnamed;

import android.media.ExifInterface;

/**
 * Reads how far a camera photo is turned.
 */
public class ExifHelper {

    /**
     * The EXIF orientation of the image file in degrees clockwise; 0 when the file has none or
     * can't be read.
     */
    public static int getRotation(String path) {
        try {
            // A missing tag defaults to normal, which lands in the 0 case.
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                // Normal, undefined and the mirrored orientations all count as no turn.
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }
}
