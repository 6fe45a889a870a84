/*
 * Shows one centred line of text saying there are no offers right now. The screen is built in code
 * from a single text view, with no layout resource and nothing to tap.
 */
package com.torlanor.photoeditor.confetti.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import unnamed.BaseActivity;

/**
 * Stand-in for the house-ads screen behind the gift button: the ad service is not part of this
 * build, so it only says there is nothing to offer.
 */
public class ActivityCustomeAds extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText("No offers right now.");
        setContentView(text);
    }
}
