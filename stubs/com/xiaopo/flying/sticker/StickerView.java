/*
 * Stand-in for the sticker view library com.xiaopo.flying.sticker, which no registry serves here:
 * own code with the members that the editor calls.
 */
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws its stickers over its children, and the selected one's border and icons. A touch on a
 * sticker selects and drags it, a touch on an icon hands the gesture to the icon's event, and any
 * other touch is not taken, so it reaches the views beneath.
 */
public class StickerView extends FrameLayout {
    private final List<Sticker> stickers = new ArrayList<>();
    /**
     * Starts empty, unlike the library, which sets its own delete, zoom and flip icons.
     */
    private List<BitmapStickerIcon> icons = new ArrayList<>();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix downMatrix = new Matrix();
    private final int touchSlop;
    private boolean locked;
    private boolean constrained;
    private OnStickerOperationListener onStickerOperationListener;
    private Sticker currentSticker;
    private BitmapStickerIcon currentIcon;
    private float downX, downY;
    private boolean moved;
    private Sticker lastClickedSticker;
    private long lastClickTime;

    public interface OnStickerOperationListener {
        void onStickerAdded(Sticker sticker);

        void onStickerClicked(Sticker sticker);

        void onStickerDeleted(Sticker sticker);

        void onStickerDragFinished(Sticker sticker);

        void onStickerTouchedDown(Sticker sticker);

        void onStickerZoomFinished(Sticker sticker);

        void onStickerFlipped(Sticker sticker);

        void onStickerDoubleTapped(Sticker sticker);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(2);
    }

    public void setIcons(List<BitmapStickerIcon> icons) {
        this.icons = icons;
        invalidate();
    }

    /**
     * Locked, the view draws no border or icons and takes no touch.
     */
    public void setLocked(boolean locked) {
        this.locked = locked;
        invalidate();
    }

    public boolean isLocked() {
        return locked;
    }

    /**
     * Constrained, a drag keeps the sticker inside the view.
     */
    public void setConstrained(boolean constrained) {
        this.constrained = constrained;
    }

    public void setOnStickerOperationListener(OnStickerOperationListener listener) {
        onStickerOperationListener = listener;
    }

    public OnStickerOperationListener getOnStickerOperationListener() {
        return onStickerOperationListener;
    }

    public List<Sticker> getStickers() {
        return stickers;
    }

    public Sticker getCurrentSticker() {
        return currentSticker;
    }

    /**
     * Adds the sticker in the middle of the view and selects it.
     */
    public void addSticker(Sticker sticker) {
        // Unlike the library, this does not scale the sticker to fit the view.
        sticker.getMatrix().setTranslate((getWidth() - sticker.getWidth()) / 2f,
                (getHeight() - sticker.getHeight()) / 2f);
        stickers.add(sticker);
        currentSticker = sticker;
        invalidate();
        // With no listener set, this and the other listener calls throw, where the library checks
        // for null.
        onStickerOperationListener.onStickerAdded(sticker);
    }

    /**
     * Puts the sticker in the selected one's place, with its matrix.
     */
    public void replace(Sticker sticker) {
        if (currentSticker != null) {
            // Unlike the library's replace, this does not carry over the flip state.
            sticker.getMatrix().set(currentSticker.getMatrix());
            stickers.set(stickers.indexOf(currentSticker), sticker);
            currentSticker = sticker;
            invalidate();
        }
    }

    public void removeCurrentSticker() {
        Sticker sticker = currentSticker;
        stickers.remove(sticker);
        currentSticker = null;
        invalidate();
        onStickerOperationListener.onStickerDeleted(sticker);
    }

    public void flipCurrentSticker() {
        // Throws when nothing is selected, where the library's flip does nothing.
        currentSticker.flipHorizontally();
        invalidate();
        onStickerOperationListener.onStickerFlipped(currentSticker);
    }

    /**
     * Scales and turns the selected sticker about its centre, as it was at touch down, by how far
     * the finger has moved away from the centre and around it since then.
     */
    public void zoomAndRotateCurrentSticker(MotionEvent event) {
        float[] center = {currentSticker.getWidth() / 2f, currentSticker.getHeight() / 2f};
        downMatrix.mapPoints(center);
        float oldDistance = (float) Math.hypot(downX - center[0], downY - center[1]);
        float newDistance = (float) Math.hypot(event.getX() - center[0], event.getY() - center[1]);
        double oldAngle = Math.atan2(downY - center[1], downX - center[0]);
        double newAngle = Math.atan2(event.getY() - center[1], event.getX() - center[0]);
        Matrix matrix = currentSticker.getMatrix();
        matrix.set(downMatrix);
        matrix.postScale(newDistance / oldDistance, newDistance / oldDistance, center[0], center[1]);
        matrix.postRotate((float) Math.toDegrees(newAngle - oldAngle), center[0], center[1]);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
        if (currentSticker == null || locked) {
            return;
        }
        float[] c = currentSticker.getMappedCorners();
        canvas.drawLines(new float[]{c[0], c[1], c[2], c[3], c[2], c[3], c[6], c[7],
                c[6], c[7], c[4], c[5], c[4], c[5], c[0], c[1]}, borderPaint);
        for (BitmapStickerIcon icon : icons) {
            icon.draw(canvas, currentSticker);
        }
    }

    private BitmapStickerIcon findIcon(float x, float y) {
        if (currentSticker != null) {
            for (BitmapStickerIcon icon : icons) {
                float[] center = icon.getCenter(currentSticker);
                if (Math.hypot(x - center[0], y - center[1]) <= icon.getRadius()) {
                    return icon;
                }
            }
        }
        return null;
    }

    private Sticker findSticker(float x, float y) {
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(x, y)) {
                return stickers.get(i);
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Second-finger events are ignored here, where the library also zooms and turns with two
        // fingers.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (locked) {
                    return false;
                }
                currentIcon = findIcon(event.getX(), event.getY());
                if (currentIcon == null) {
                    currentSticker = findSticker(event.getX(), event.getY());
                    invalidate();
                    if (currentSticker == null) {
                        return false;
                    }
                }
                downX = event.getX();
                downY = event.getY();
                downMatrix.set(currentSticker.getMatrix());
                moved = false;
                if (currentIcon != null) {
                    currentIcon.getIconEvent().onActionDown(this, event);
                } else {
                    onStickerOperationListener.onStickerTouchedDown(currentSticker);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                moved |= Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop;
                if (currentIcon != null) {
                    currentIcon.getIconEvent().onActionMove(this, event);
                } else if (moved) {
                    Matrix matrix = currentSticker.getMatrix();
                    matrix.set(downMatrix);
                    matrix.postTranslate(event.getX() - downX, event.getY() - downY);
                    if (constrained) {
                        constrain(matrix);
                    }
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (currentIcon != null) {
                    currentIcon.getIconEvent().onActionUp(this, event);
                    currentIcon = null;
                } else if (moved) {
                    onStickerOperationListener.onStickerDragFinished(currentSticker);
                } else {
                    click(event.getEventTime());
                }
                return true;
        }
        return true;
    }

    /**
     * A tap with no drag is a click. A second one on the same sticker within the double-tap time
     * is a double tap too.
     */
    private void click(long time) {
        Sticker sticker = currentSticker;
        onStickerOperationListener.onStickerClicked(sticker);
        if (sticker == lastClickedSticker && time - lastClickTime <= ViewConfiguration.getDoubleTapTimeout()) {
            onStickerOperationListener.onStickerDoubleTapped(sticker);
            sticker = null;
        }
        lastClickedSticker = sticker;
        lastClickTime = time;
    }

    /**
     * Moves the sticker's box back inside the view where it sticks out on one side.
     */
    private void constrain(Matrix matrix) {
        RectF bounds = new RectF(0, 0, currentSticker.getWidth(), currentSticker.getHeight());
        matrix.mapRect(bounds);
        float dx = bounds.left < 0 ? -bounds.left : Math.min(0, getWidth() - bounds.right);
        float dy = bounds.top < 0 ? -bounds.top : Math.min(0, getHeight() - bounds.bottom);
        matrix.postTranslate(dx, dy);
    }
}
