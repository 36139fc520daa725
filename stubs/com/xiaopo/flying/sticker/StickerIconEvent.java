/*
 * Stand-in for the sticker view library com.xiaopo.flying.sticker, which no registry serves here:
 * own code with the members that the editor calls.
 */
package com.xiaopo.flying.sticker;

import android.view.MotionEvent;

/**
 * What an icon does: the view calls it on touch down, move and up on the icon.
 */
public interface StickerIconEvent {
    void onActionDown(StickerView stickerView, MotionEvent event);

    void onActionMove(StickerView stickerView, MotionEvent event);

    void onActionUp(StickerView stickerView, MotionEvent event);
}
