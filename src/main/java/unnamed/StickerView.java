/*
 * Draws one StickerInfo drawable, tinted and faded, in a view sized and positioned from the info
 * times the scales sx and sy. TouchHelper changes the view's translation, scale and rotation
 * directly, and getComponentInfo reads them back into template pixels. setScale and
 * setComponentInfo re-place the view from the info and reset scale and translation, so a gesture
 * not yet read back is lost. place, readBox and drawBorder are shared with TextStickerView.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * A placed drawable. The info is in template pixels; sx/sy turn it into on-screen pixels.
 */
public class StickerView extends View {
    private StickerInfo info;
    private Drawable drawable;
    /**
     * Screen pixels per template pixel on each axis; both stay 1 until setScale is called.
     */
    private float sx = 1, sy = 1;
    private boolean borderVisible;
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public StickerView(Context context) {
        super(context);
    }

    public void setComponentInfo(StickerInfo info) {
        this.info = info;
        int id = getResources().getIdentifier(info.getResName(), "drawable", getContext().getPackageName());
        // mutate keeps the tint and alpha set in onDraw from reaching other users of the same
        // drawable resource.
        drawable = getResources().getDrawable(id).mutate();
        apply();
    }

    // Folds what TouchHelper did to the view back into the info first
    public StickerInfo getComponentInfo() {
        float[] box = readBox(this, sx, sy);
        info.setPosX(box[0]);
        info.setPosY(box[1]);
        info.setWidth(Math.round(box[2]));
        info.setHeight(Math.round(box[3]));
        info.setRotation(getRotation());
        return info;
    }

    public void setScale(float sx, float sy) {
        this.sx = sx;
        this.sy = sy;
        apply();
    }

    public void setBorderVisibility(boolean visible) {
        borderVisible = visible;
        invalidate();
    }

    public boolean getBorderVisbilty() {
        return borderVisible;
    }

    public void setOpacity(int opacity) {
        info.setOpacity(opacity);
        invalidate();
    }

    public void setColor(int color) {
        info.setColor(color);
        invalidate();
    }

    private void apply() {
        place(this, info.getPosX(), info.getPosY(), info.getWidth(), info.getHeight(), info.getRotation(), sx, sy);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawable.setBounds(0, 0, getWidth(), getHeight());
        // SRC_ATOP recolours only the drawable's painted pixels and keeps its shape; colour 0
        // removes any filter.
        drawable.setColorFilter(info.getColor() != 0
                ? new PorterDuffColorFilter(info.getColor(), PorterDuff.Mode.SRC_ATOP) : null);
        drawable.setAlpha(info.getOpacity() * 255 / 100);
        drawable.draw(canvas);
        if (borderVisible) {
            drawBorder(this, canvas, borderPaint);
        }
    }

    // Sizes and places v from a box in template pixels, with scale and translation reset
    static void place(View v, float x, float y, int w, int h, float rotation, float sx, float sy) {
        v.setLayoutParams(new RelativeLayout.LayoutParams(Math.round(w * sx), Math.round(h * sy)));
        // Scale and translation are what TouchHelper changes, so they are cleared before the box
        // is applied.
        v.setScaleX(1);
        v.setScaleY(1);
        v.setTranslationX(0);
        v.setTranslationY(0);
        // setX stores the position as translation from the laid-out left edge, which is where
        // TouchHelper's drags then add.
        v.setX(x * sx);
        v.setY(y * sy);
        v.setRotation(rotation);
    }

    // The shown box {left, top, width, height} in template pixels; scale is about the centre.
    // Uses the layout params size, which is already set before the first layout.
    static float[] readBox(View v, float sx, float sy) {
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        float w = lp.width * v.getScaleX();
        float h = lp.height * v.getScaleY();
        // Scaling keeps the centre fixed, so width 100 at scale 1.5 shows 150 wide and its left
        // edge moves 25 to the left: x 20 gives -5.
        float left = v.getX() + lp.width * (1 - v.getScaleX()) / 2;
        float top = v.getY() + lp.height * (1 - v.getScaleY()) / 2;
        // Rotation is not folded in; the box is the unrotated one, and the angle is read
        // separately.
        return new float[]{left / sx, top / sy, w / sx, h / sy};
    }

    // Selection mark: a 2dp white rectangle with a dark outline
    static void drawBorder(View v, Canvas canvas, Paint paint) {
        float d = v.getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4 * d);
        paint.setColor(0x99000000);
        // Both strokes use this rectangle inset by 2dp, so the 4dp dark stroke reaches the view
        // edge and the 2dp white line sits in its middle with 1dp of dark on each side.
        canvas.drawRect(2 * d, 2 * d, v.getWidth() - 2 * d, v.getHeight() - 2 * d, paint);
        paint.setStrokeWidth(2 * d);
        paint.setColor(Color.WHITE);
        canvas.drawRect(2 * d, 2 * d, v.getWidth() - 2 * d, v.getHeight() - 2 * d, paint);
    }
}
