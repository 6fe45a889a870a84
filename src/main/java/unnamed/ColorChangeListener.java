/*
 * Callback taking one colour as an int when a pick is made.
 */
package unnamed;

/**
 * Told when a colour is picked.
 */
public interface ColorChangeListener {
    void onColorChanged(int color);
}
