/*
 * Clips its children to the alpha of a mask bitmap. dispatchDraw paints the children into an
 * offscreen layer, then draws the mask over them with DST_IN, so only pixels where the mask is
 * opaque survive. onMeasure forces every child to cover the frame, enlarged to its bounding box
 * when the child is rotated, and image children are switched to centre-crop as they are added.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * A photo slot: its child shows only where the mask drawable, stretched to the frame, is opaque.
 */
public class MaskFrame extends FrameLayout {
    private Bitmap mask;
    /**
     * Filtering smooths the mask when it is stretched to the frame's size.
     */
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Rect bounds = new Rect();

    public MaskFrame(Context context) {
        super(context);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    public void setMask(int drawableId) {
        // The decoded size does not matter, because dispatchDraw stretches the mask to the frame's
        // bounds.
        mask = BitmapFactory.decodeResource(getResources(), drawableId);
        invalidate();
    }

    // Every child covers the frame, whatever its layout params say: a child turned against the
    // frame (a photo counter-rotated in a rotated slot) gets the turned frame's bounding box
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = getMeasuredWidth(), h = getMeasuredHeight();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            double angle = Math.toRadians(child.getRotation());
            double cos = Math.abs(Math.cos(angle)), sin = Math.abs(Math.sin(angle));
            // For a 100 x 50 frame and a child at 90 degrees this gives 50 x 100; at 45 degrees
            // both sides are ceil(150 x 0.707) = 107.
            child.measure(MeasureSpec.makeMeasureSpec((int) Math.ceil(w * cos + h * sin), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec((int) Math.ceil(w * sin + h * cos), MeasureSpec.EXACTLY));
        }
    }

    // A photo covers the whole slot
    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child instanceof ImageView) {
            ((ImageView) child).setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The offscreen layer confines DST_IN to the children; drawn straight onto the canvas, it
        // would also cut away whatever lies beneath the frame.
        int count = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
        super.dispatchDraw(canvas);
        // Without a mask, the children still go through the layer but show unclipped.
        if (mask != null) {
            bounds.set(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(mask, null, bounds, maskPaint);
        }
        canvas.restoreToCount(count);
    }
}
