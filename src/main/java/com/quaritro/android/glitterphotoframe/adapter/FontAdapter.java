/*
 * Fills a list with font_item views, each drawn in the typeface at its position. The root of
 * font_item must be a TextView, because onBindViewHolder casts itemView to one. The listener is
 * fixed at construction and receives a position, not a Typeface, so the receiver must index the
 * same list it passed in.
 */
package com.quaritro.android.glitterphotoframe.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaritro.android.glitterphotoframe.R;

import java.util.List;

/**
 * One text sample per typeface, drawn in it. A tap reports the sample's position.
 */
public class FontAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final List<Typeface> fonts;
    private final OnFontClickListener onFontClickListener;

    public interface OnFontClickListener {
        void onFontClick(int position);
    }

    public FontAdapter(Context context, List<Typeface> fonts, OnFontClickListener onFontClickListener) {
        this.context = context;
        this.fonts = fonts;
        this.onFontClickListener = onFontClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // An empty anonymous subclass, because the base ViewHolder is abstract and no view
        // references need caching.
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.font_item,
                parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setTypeface(fonts.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the click happens, not when the view is bound, so a
                // recycled holder reports its current item. During a pending layout change it can
                // be RecyclerView.NO_POSITION (-1).
                onFontClickListener.onFontClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return fonts.size();
    }
}
