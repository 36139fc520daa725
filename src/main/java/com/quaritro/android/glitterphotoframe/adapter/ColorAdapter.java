/*
 * Backs a list of plain colour swatches. Each item is inflated from image_item, and its background
 * is set to the colour at its position. A click passes that colour value, not the position, to the
 * listener given through setOnColorClickListener.
 */
package com.quaritro.android.glitterphotoframe.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quaritro.android.glitterphotoframe.R;

import java.util.List;

/**
 * One swatch per colour. A tap reports the swatch's colour.
 */
public class ColorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final List<Integer> colors;
    /**
     * Starts null and must be set before any swatch is clicked, because onClick calls it without a
     * check.
     */
    private OnColorClickListener onColorClickListener;

    public interface OnColorClickListener {
        void onColorClick(int color);
    }

    public ColorAdapter(Context context, List<Integer> colors) {
        this.context = context;
        this.colors = colors;
    }

    public void setOnColorClickListener(OnColorClickListener onColorClickListener) {
        this.onColorClickListener = onColorClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is enough when only
        // itemView is needed.
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.image_item,
                parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Kept as a final local so the click reports the colour bound here, even if the list
        // shifts after binding.
        final int color = colors.get(position);
        holder.itemView.setBackgroundColor(color);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onColorClickListener.onColorClick(color);
            }
        });
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }
}
