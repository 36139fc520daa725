/*
 * Turns raw touches on a RecyclerView into item clicks. Each intercepted event is fed to a
 * GestureDetector, whose listener says yes only on the up that completes a single tap. Only then
 * is the child under that point reported, and the event is consumed. All other events return
 * false, so scrolling and the children's own handlers keep working.
 */
package com.quaritro.android.glitterphotoframe.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reports a single tap on a child of the list with the child's adapter position. A scroll is no
 * tap.
 */
public class ItemClickListener implements RecyclerView.OnItemTouchListener {
    private final OnItemClickListener onItemClickListener;
    private final GestureDetector gestureDetector;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public ItemClickListener(Context context, OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes gestureDetector.onTouchEvent return true for the ACTION_UP
                // that ends a tap. A move past touch slop before the up cancels the tap.
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        // Null when the touch lands between or outside children, so a tap in a gap reports
        // nothing.
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        if (child != null && gestureDetector.onTouchEvent(e)) {
            // The position can be NO_POSITION (-1) when the child is an item that is being
            // removed.
            onItemClickListener.onItemClick(child, recyclerView.getChildAdapterPosition(child));
            return true;
        }
        return false;
    }

    /**
     * Empty, because onInterceptTouchEvent already handles the tap and returns true only on its
     * final up.
     */
    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
