package com.quaritro.android.glitterphotoframe.adapter;

import android.content.Context;

/**
 * The effect thumbnails. Taps are read by an ItemClickListener on the list, not here.
 */
public class LayerAdapter extends FrameAdapter {

    /**
     * Takes its arguments in the reverse order of FrameAdapter's constructor.
     */
    public LayerAdapter(Context context, int[] ids) {
        super(ids, context);
    }
}
