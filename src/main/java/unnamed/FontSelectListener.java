/*
 * Single-method callback for a picked font path.
 */
package unnamed;

/**
 * Told the asset path of the font picked in the font grid.
 */
public interface FontSelectListener {
    void onFontSelected(String fontPath);
}
