/*
 * Routes the start screen's three buttons to the create screen. Frames sets
 * AppSettings.templateFlag and opens the template grid, which starts the create screen on a tap.
 * Random starts it directly with index -1. Photo frame opens a system image chooser; once a
 * picture decodes, it is parked in the static userFrameBitmap and the create screen is started
 * with loadUserFrame set. The static field is the hand-off, so it must be set before that start.
 */
package com.torlanor.photoeditor.confetti.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.torlanor.photoeditor.R;

import java.io.IOException;

import unnamed.AppSettings;
import unnamed.BaseActivity;
import unnamed.ResourceHelper;

/**
 * The start screen: the create screen's three ways in, a frame from the template grid, a random
 * frame, or a photo of the user's used as the frame.
 */
public class ActivityMugGamesMain extends BaseActivity implements View.OnClickListener {
    /**
     * The photo picked as a frame, read by the create screen when it is started with
     * loadUserFrame.
     */
    public static Bitmap userFrameBitmap;
    /**
     * Request code matched in onActivityResult, so only the chooser started here is handled.
     */
    private static final int PICK_FRAME_PHOTO = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mug_games_main);
        findViewById(R.id.btn_frames).setOnClickListener(this);
        findViewById(R.id.btn_random).setOnClickListener(this);
        findViewById(R.id.btn_photo_frame).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_frames:
                // The template grid then opens the create screen itself.
                AppSettings.templateFlag = true;
                startActivity(new Intent(this, ActivityTemplate.class));
                break;
            case R.id.btn_random:
                // -1 lies outside the grid's positions; it is the random-frame entry described
                // above.
                startActivity(new Intent(this, ActivityPictureCreate.class).putExtra("index", -1));
                break;
            case R.id.btn_photo_frame:
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
                startActivityForResult(Intent.createChooser(intent, getString(R.string.select_picture)),
                        PICK_FRAME_PHOTO);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled chooser, another request or a missing intent all return without touching
        // userFrameBitmap.
        if (requestCode != PICK_FRAME_PHOTO || resultCode != RESULT_OK || data == null) {
            return;
        }
        try {
            userFrameBitmap = ResourceHelper.decodeUri(data.getData(), this);
        } catch (IOException e) {
            // A read failure is folded into the null case, so both end in the same not-an-image
            // toast.
            userFrameBitmap = null;
        }
        if (userFrameBitmap == null) {
            Toast.makeText(this, R.string.error_NotImage, Toast.LENGTH_SHORT).show();
        } else {
            startActivity(new Intent(this, ActivityPictureCreate.class).putExtra("loadUserFrame", true));
        }
    }
}
