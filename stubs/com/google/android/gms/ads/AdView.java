/*
 * Stand-in for the ad service com.google.android.gms.ads, which is not rebuilt here: it shows no
 * real ad and calls nothing outside.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A banner's place: loadAd shows a plain labelled placeholder.
 */
public class AdView extends TextView {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Unlike the SDK, this loads nothing and only shows a label.
     */
    public void loadAd(AdRequest adRequest) {
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.BLACK);
        setText("Ad placeholder");
    }
}
