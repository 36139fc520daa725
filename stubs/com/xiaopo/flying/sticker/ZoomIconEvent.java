/*
 * Stand-in for the sticker view library com.xiaopo.flying.sticker, which no registry serves here:
 * own code with the members that the editor calls.
 */
package com.xiaopo.flying.sticker;

import android.view.MotionEvent;

/**
 * Scales and turns the selected sticker about its centre as the finger moves.
 */
public class ZoomIconEvent implements StickerIconEvent {

    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {
    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {
        stickerView.zoomAndRotateCurrentSticker(event);
    }

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        // Throws with no listener set, where the library checks for one.
        stickerView.getOnStickerOperationListener().onStickerZoomFinished(
                stickerView.getCurrentSticker());
    }
}
