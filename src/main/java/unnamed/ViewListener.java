/*
 * Callback with the index of the image the photo editor updated.
 */
package unnamed;

/**
 * Told when the photo editor has written its result back.
 */
public interface ViewListener {
    void onImageBitmapUpdated(int index);
}
