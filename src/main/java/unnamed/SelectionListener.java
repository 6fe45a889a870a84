/*
 * Callback from the sticker pager with the cell index and page index of a tap.
 */
package unnamed;

/**
 * Told which item of which sticker category was picked.
 */
public interface SelectionListener {
    void onSelectionChanged(int position, int selectionType);
}
