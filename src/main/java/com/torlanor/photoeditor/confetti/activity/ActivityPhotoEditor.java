/*
 * Builds its screen in code: a preview filling the free height above a row of three equal-width
 * buttons. Rotate and mirror each replace the working bitmap with a transformed copy of the
 * current one, so edits stack. Only Done copies the result back to
 * ActivityPictureCreate.frameBitmap and calls onImageBitmapUpdated(0) on the create screen's
 * activityInstance before closing.
 */
package com.torlanor.photoeditor.confetti.activity;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import unnamed.BaseActivity;
import unnamed.ViewListener;

/**
 * Turns or mirrors the photo the create screen handed over in ActivityPictureCreate.frameBitmap.
 * Done writes the result back there and tells the create screen; back leaves the photo as it was.
 */
public class ActivityPhotoEditor extends BaseActivity implements View.OnClickListener {
    /**
     * Working copy; it starts as the create screen's bitmap and is replaced on every edit.
     */
    private Bitmap photo;
    private ImageView preview;
    private Button rotateButton, mirrorButton, doneButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        photo = ActivityPictureCreate.frameBitmap;
        preview = new ImageView(this);
        preview.setImageBitmap(photo);
        LinearLayout buttons = new LinearLayout(this);
        rotateButton = addButton(buttons, "Rotate");
        mirrorButton = addButton(buttons, "Mirror");
        doneButton = addButton(buttons, "Done");
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // Height 0 with weight 1 lets the preview take whatever height the button row leaves.
        root.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(buttons);
        setContentView(root);
    }

    private Button addButton(LinearLayout row, String label) {
        Button button = new Button(this);
        button.setText(label);
        button.setOnClickListener(this);
        row.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    @Override
    public void onClick(View v) {
        if (v == doneButton) {
            ActivityPictureCreate.frameBitmap = photo;
            ((ViewListener) ActivityPictureCreate.activityInstance).onImageBitmapUpdated(0);
            finish();
            return;
        }
        Matrix m = new Matrix();
        if (v == rotateButton) {
            // A quarter turn swaps the sides, so a 400 by 300 photo becomes 300 by 400.
            m.postRotate(90);
        } else if (v == mirrorButton) {
            // A negative x scale flips left to right; the new bitmap is sized to the transformed
            // bounds, so the flip needs no separate translate.
            m.postScale(-1, 1);
        }
        photo = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), m, true);
        preview.setImageBitmap(photo);
    }
}
