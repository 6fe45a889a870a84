/*
 * Immutable value for one row of the frames table, set once in the constructor and read through
 * getters. FrameDatabase builds these from the query columns id, type, resource and thumbnail, in
 * that order.
 */
package unnamed;

/**
 * One frame row: a DEFAULT frame names a raw resource, a USER frame a SavedFrame file.
 */
public class FrameInfo {
    private final int id;
    private final String type;
    private final String resource;
    private final String thumbnailPath;

    public FrameInfo(int id, String type, String resource, String thumbnailPath) {
        this.id = id;
        this.type = type;
        this.resource = resource;
        this.thumbnailPath = thumbnailPath;
    }

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getResource() {
        return resource;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }
}
