/*
 * Builds an AlertDialog around a vertical layout holding a swatch and three 0 to 255 seek bars,
 * one per channel. Every bar change recolours the swatch from all three bars. OK passes that same
 * opaque colour to the listener. Cancel and back-dismiss both end in the dialog's cancel listener,
 * so onCancel is the single cancel path. The dialog is built in the constructor and shown only
 * when show is called.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * Plain colour picker: a preview swatch above red, green and blue bars (0 to 255) that start at
 * the given colour. OK reports the opaque colour; Cancel or dismissing reports a cancel.
 */
public class ColorPickerDialog implements SeekBar.OnSeekBarChangeListener {

    public interface OnColorSelectedListener {
        void onColorSelected(ColorPickerDialog dialog, int color);

        void onCancel(ColorPickerDialog dialog);
    }

    private final AlertDialog dialog;
    private final View preview;
    private final SeekBar[] bars = new SeekBar[3];

    public ColorPickerDialog(Context context, int color, final OnColorSelectedListener listener) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // 16 dp of padding in pixels; the swatch and each bar are three times that tall, 48 dp,
        // such as 144 px at density 3.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        preview = new View(context);
        layout.addView(preview, LinearLayout.LayoutParams.MATCH_PARENT, pad * 3);
        // The given colour's alpha is dropped here, as only the three channels have bars.
        int[] start = {Color.red(color), Color.green(color), Color.blue(color)};
        for (int i = 0; i < 3; i++) {
            bars[i] = new SeekBar(context);
            bars[i].setMax(255);
            bars[i].setProgress(start[i]);
            // Listened to only after its start value, so getColor never meets a missing bar.
            bars[i].setOnSeekBarChangeListener(this);
            layout.addView(bars[i], LinearLayout.LayoutParams.MATCH_PARENT, pad * 3);
        }
        preview.setBackgroundColor(getColor());

        dialog = new AlertDialog.Builder(context)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onColorSelected(ColorPickerDialog.this, getColor());
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // Cancel goes through cancel(), so it fires the same OnCancelListener as
                        // back-dismiss.
                        d.cancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        listener.onCancel(ColorPickerDialog.this);
                    }
                })
                .create();
    }

    public void show() {
        dialog.show();
    }

    private int getColor() {
        // Color.rgb sets alpha to 255, so the reported colour is always opaque.
        return Color.rgb(bars[0].getProgress(), bars[1].getProgress(), bars[2].getProgress());
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Redraws from all three bars rather than just the one that moved.
        preview.setBackgroundColor(getColor());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
