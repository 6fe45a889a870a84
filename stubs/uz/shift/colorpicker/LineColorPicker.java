package uz.shift.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import unnamed.ColorChangeListener;

/**
 * Stand-in for the line colour picker widget: a row of equal colour segments; the one touched
 * becomes selected and is drawn full height with a white outline, the others shorter.
 */
public class LineColorPicker extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int[] colors = new int[0];
    private int selected = -1;
    private ColorChangeListener listener;

    public LineColorPicker(Context context) {
        super(context);
    }

    public LineColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColors(int[] colors) {
        this.colors = colors.clone();
        selected = colors.length > 0 ? 0 : -1;
        invalidate();
    }

    /** Selects the first segment of this colour, if any; the listener is not told. */
    public void setSelectedColor(int color) {
        for (int i = 0; i < colors.length; i++) {
            if (colors[i] == color) {
                selected = i;
                invalidate();
                return;
            }
        }
    }

    /** The selected colour, or 0 when there are no colours. */
    public int getColor() {
        return selected >= 0 ? colors[selected] : 0;
    }

    public void setOnColorChangedListener(ColorChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = (float) getWidth() / Math.max(1, colors.length);
        float h = getHeight();
        float inset = h / 5;
        paint.setStrokeWidth(Math.max(2f, inset / 3));
        for (int i = 0; i < colors.length; i++) {
            boolean sel = i == selected;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(colors[i]);
            canvas.drawRect(i * w, sel ? 0 : inset, (i + 1) * w, sel ? h : h - inset, paint);
            if (sel) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(0xFFFFFFFF);
                canvas.drawRect(i * w, 0, (i + 1) * w, h, paint);
            }
        }
    }

    /** DOWN, MOVE and UP select the segment under the finger; a change is reported. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (colors.length == 0 || getWidth() == 0 || action == MotionEvent.ACTION_CANCEL) {
            return colors.length > 0;
        }
        int i = Math.max(0, Math.min(colors.length - 1, (int) (event.getX() * colors.length / getWidth())));
        if (i != selected) {
            selected = i;
            invalidate();
            if (listener != null) {
                listener.onColorChanged(colors[i]);
            }
        }
        return true;
    }
}
