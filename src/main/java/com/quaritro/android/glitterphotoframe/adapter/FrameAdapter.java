/*
 * Shows an int array of drawable ids as images from image_item, with index i of the array at
 * adapter position i. A click forwards the clicked view and its current adapter position to an
 * optional listener. When no listener is set, the click handler does nothing, so a subclass can
 * leave click handling to something else on the list.
 */
package com.quaritro.android.glitterphotoframe.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quaritro.android.glitterphotoframe.R;

/**
 * Shows each drawable id as an image. A tap reports the item's position in the ids it was given.
 */
public class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.ViewHolder> {
    /**
     * Kept as given. Its length is the item count, and each entry must be a drawable id that
     * setImageResource can load.
     */
    private final int[] ids;
    private final Context context;
    private OnFrameClickListener onFrameClickListener;

    public interface OnFrameClickListener {
        void onFrameClick(View view, int position);
    }

    public FrameAdapter(int[] ids, Context context) {
        this.ids = ids;
        this.context = context;
    }

    public void setOnFrameClickListener(OnFrameClickListener onFrameClickListener) {
        this.onFrameClickListener = onFrameClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.image_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Every rebind sets a fresh image and a fresh click listener, so a recycled view never
        // keeps its previous item's image or handler.
        holder.imageView.setImageResource(ids[position]);
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // LayerAdapter sets no listener: its taps go through ItemClickListener.
                if (onFrameClickListener != null) {
                    // The position comes from getAdapterPosition at click time. It can be
                    // NO_POSITION (-1) if the item is being removed.
                    onFrameClickListener.onFrameClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return ids.length;
    }

    /**
     * Caches the cast ImageView so binding needs no cast or lookup. The root of image_item must be
     * an ImageView, or the constructor throws ClassCastException.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;

        ViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView;
        }
    }
}
