/*
 * Draws one TextInfo: a background drawable or colour filling the view, then the text at the
 * largest size that fits, centred both ways. Placement and read-back reuse StickerView's static
 * helpers, so the same order holds: call getTextInfo before setScale, or the gesture is lost. The
 * fitted StaticLayout is cached and cleared whenever the box may have changed. Colour, alpha and
 * shadow are set on the paint every draw, so they need no rebuild.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;

/**
 * A placed text over its background. Same placement rules as StickerView.
 */
public class TextStickerView extends View {
    private TextInfo info;
    private Drawable background;
    private float sx = 1, sy = 1;
    private boolean borderVisible;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    // Built for the current text and size; null means rebuild
    private StaticLayout layout;

    public TextStickerView(Context context) {
        super(context);
    }

    public void setTextInfo(TextInfo info) {
        this.info = info;
        // Cleared first so a new info without a background does not keep the previous one.
        background = null;
        if (!info.getBgDrawable().equals("0")) {
            int id = getResources().getIdentifier(info.getBgDrawable(), "drawable", getContext().getPackageName());
            background = getResources().getDrawable(id).mutate();
        }
        textPaint.setTypeface(info.getFontName().isEmpty() ? Typeface.DEFAULT
                : Typeface.createFromAsset(getContext().getAssets(), info.getFontName()));
        apply();
    }

    // Folds what TouchHelper did to the view back into the info first
    public TextInfo getTextInfo() {
        float[] box = StickerView.readBox(this, sx, sy);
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
        info.setTextAlpha(opacity);
        invalidate();
    }

    public void setTextColor(int color) {
        info.setTextColor(color);
        invalidate();
    }

    private void apply() {
        StickerView.place(this, info.getPosX(), info.getPosY(), info.getWidth(), info.getHeight(), info.getRotation(), sx, sy);
        layout = null;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A pinch changes scale, not size, so only placement and layout passes lead to a rebuild.
        layout = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        if (background != null) {
            background.setBounds(0, 0, w, h);
            background.setAlpha(info.getBgAlpha());
            background.draw(canvas);
        } else if (info.getBgColor() != 0) {
            // The paint is shared with drawBorder, which leaves it in stroke mode.
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(info.getBgColor());
            // The colour's alpha is multiplied by bgAlpha: 200 with bgAlpha 51 becomes 40.
            paint.setAlpha(Color.alpha(info.getBgColor()) * info.getBgAlpha() / 255);
            canvas.drawRect(0, 0, w, h, paint);
        }

        textPaint.setColor(info.getTextColor() != 0 ? info.getTextColor() : Color.WHITE);
        textPaint.setAlpha(info.getTextAlpha() * 255 / 100);
        if (info.getShadowProg() > 0) {
            textPaint.setShadowLayer(info.getShadowProg(), 0, 0, info.getShadowColor());
        } else {
            textPaint.clearShadowLayer();
        }
        if (layout == null) {
            layout = fitLayout(w, h);
        }
        canvas.save();
        // Centres vertically: a 60-pixel layout in a 100-pixel view starts 20 down; StaticLayout
        // already centres each line horizontally.
        canvas.translate(0, (h - layout.getHeight()) / 2f);
        layout.draw(canvas);
        canvas.restore();

        if (borderVisible) {
            StickerView.drawBorder(this, canvas, paint);
        }
    }

    // Largest text size whose layout fits the box without breaking a word
    private StaticLayout fitLayout(int w, int h) {
        String text = info.getText();
        // Sizes range from 1 up to the box height; if none fits, size 1 is still used.
        int lo = 1, hi = h;
        while (lo < hi) {
            // Rounding mid up keeps lo moving when hi is lo + 1, so the search always ends.
            int mid = (lo + hi + 1) / 2;
            if (fits(text, mid, w, h)) {
                lo = mid;
            } else {
                hi = mid - 1;
            }
        }
        textPaint.setTextSize(lo);
        return makeLayout(text, w);
    }

    private boolean fits(String text, int size, int w, int h) {
        textPaint.setTextSize(size);
        // A word wider than the box would be broken mid-word, so such sizes fail; empty text
        // splits to one empty word, which always fits.
        for (String word : text.split("\\s+")) {
            if (textPaint.measureText(word) > w) {
                return false;
            }
        }
        // A full layout is built for each probe, so one search costs about log2(h) layouts.
        return makeLayout(text, w).getHeight() <= h;
    }

    private StaticLayout makeLayout(String text, int w) {
        return new StaticLayout(text, textPaint, w, Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
    }
}
