/*
 * Stand-in for the sticker view library com.xiaopo.flying.sticker, which no registry serves here:
 * own code with the members that the editor calls.
 */
package com.xiaopo.flying.sticker;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * A handle drawn on one corner of the selected sticker. gravity picks the corner: 0 left top,
 * 1 right top, 2 left bottom, 3 right bottom.
 */
public class BitmapStickerIcon {
    private final Drawable drawable;
    private final int gravity;
    private StickerIconEvent iconEvent;

    public BitmapStickerIcon(Drawable drawable, int gravity) {
        this.drawable = drawable;
        this.gravity = gravity;
    }

    public void setIconEvent(StickerIconEvent iconEvent) {
        this.iconEvent = iconEvent;
    }

    public StickerIconEvent getIconEvent() {
        return iconEvent;
    }

    /**
     * Half the drawable's width here, where the library uses a set icon radius.
     */
    int getRadius() {
        return drawable.getIntrinsicWidth() / 2;
    }

    /**
     * The icon's centre, the corner of the sticker that gravity picks, as an x, y pair.
     */
    float[] getCenter(Sticker sticker) {
        float[] corners = sticker.getMappedCorners();
        return new float[]{corners[gravity * 2], corners[gravity * 2 + 1]};
    }

    void draw(Canvas canvas, Sticker sticker) {
        float[] center = getCenter(sticker);
        int radius = getRadius();
        drawable.setBounds((int) center[0] - radius, (int) center[1] - radius,
                (int) center[0] + radius, (int) center[1] + radius);
        drawable.draw(canvas);
    }
}
