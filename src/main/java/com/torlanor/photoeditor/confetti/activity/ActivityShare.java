/*
 * Builds a screen in code with the picture at the path extra filling the height above a Share
 * button. The button sends a file Uri for that same path through a system chooser as image/png, so
 * the file must still exist when the user taps.
 */
package com.torlanor.photoeditor.confetti.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;

import unnamed.BaseActivity;

/**
 * Shows the saved picture (extra "path") and offers to share it.
 */
public class ActivityShare extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Final so the click listener below can read it; the same string feeds both the preview
        // and the shared Uri.
        final String path = getIntent().getStringExtra("path");
        ImageView image = new ImageView(this);
        image.setImageBitmap(BitmapFactory.decodeFile(path));
        Button share = new Button(this);
        share.setText("Share");
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent send = new Intent(Intent.ACTION_SEND).setType("image/png")
                        .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
                startActivity(Intent.createChooser(send, "Share"));
            }
        });
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(share);
        setContentView(root);
    }
}
