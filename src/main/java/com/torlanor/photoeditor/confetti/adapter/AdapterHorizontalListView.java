/*
 * Lays out every adapter item as a square child as tall as the view, side by side and shifted left
 * by scrollOffset. Drags seen by the GestureDetector move scrollOffset within the content width
 * and request a new layout. Taps are hit-tested against the children and passed to
 * performItemClick. Any data change drops all children, so the next layout rebuilds them from the
 * adapter.
 */
package com.torlanor.photoeditor.confetti.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Horizontal scrolling list of square items from a ListAdapter. Items are laid left to right; a
 * finger drag scrolls them and a tap reports the item to the OnItemClickListener.
 */
public class AdapterHorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    /**
     * Pixels of content scrolled off the left edge; 0 shows the first item flush left.
     */
    private int scrollOffset;
    private int contentWidth;
    private final GestureDetector gestureDetector;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            removeAllViewsInLayout();
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public AdapterHorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event is what lets the detector see the scroll and tap that
                // follow.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Kept between 0 and contentWidth minus the view width: with 900 px of items in a
                // 600 px view the offset stops at 300. If the items are narrower than the view,
                // max turns the negative limit into 0.
                scrollOffset = Math.max(0, Math.min(scrollOffset + (int) distanceX,
                        contentWidth - getWidth()));
                requestLayout();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                Rect r = new Rect();
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    child.getHitRect(r);
                    if (r.contains((int) e.getX(), (int) e.getY())) {
                        // Child index equals adapter position because children are added in item
                        // order and all of them are kept.
                        performItemClick(child, i, adapter.getItemId(i));
                        break;
                    }
                }
                return true;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) this.adapter.unregisterDataSetObserver(observer);
        this.adapter = adapter;
        adapter.registerDataSetObserver(observer);
        // Clears the children at once, so the new adapter's items replace the old ones on the next
        // layout.
        observer.onChanged();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Children are made once per data change and kept; child i is item i.
        int height = bottom - top;
        int x = -scrollOffset;
        for (int i = 0; i < adapter.getCount(); i++) {
            View child = getChildAt(i);
            if (child == null) {
                child = adapter.getView(i, null, this);
                addViewInLayout(child, i, generateDefaultLayoutParams(), true);
            }
            // Each item is a square as tall as the list.
            int size = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            child.measure(size, size);
            // With a height of 120 px, item 2 spans 240 to 360 before the offset is subtracted.
            child.layout(x, 0, x + height, height);
            x += height;
        }
        // x ends at the right edge of the last item, so adding the offset back gives the
        // unscrolled width: 5 items of 120 px give 600.
        contentWidth = x + scrollOffset;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }
}
