/*
 * Holds one saved frame's encoded image bytes, written and read whole by Java serialization.
 */
package unnamed;

import java.io.Serializable;

/**
 * A frame image the user saved, kept in a file as a serialized object.
 */
public class SavedFrame implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * The encoded image (PNG or JPEG bytes).
     */
    public byte[] imageData;
}
