/*
 * Shows the static stickers held in StaticStickerData as images. Tapping one passes its sticker id
 * to the send listener that StaticStickerData currently holds.
 */
package com.elvalio.emoji.Helper;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.elvalio.emoji.R;
import com.elvalio.emoji.sticker.StaticSticker;
import com.elvalio.emoji.sticker.StaticStickerData;

import java.util.List;

class StaticStickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The list reference is read once, when the adapter is built; getItemCount treats a null list
     * as empty.
     */
    private final List<StaticSticker> items = StaticStickerData.Companion.getStaticDataList();

    StaticStickerAdapter() {
        notifyDataSetChanged();
    }

    @Override
    public staticStickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View v = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.static_sticker, parent, false);
        return new staticStickerViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder created by this adapter is a staticStickerViewHolder, so the type check
        // always passes here.
        StaticSticker item = items.get(position);
        if (holder instanceof staticStickerViewHolder) {
            ((staticStickerViewHolder) holder).bindView(item);
        }
    }

    @Override
    public int getItemCount() {
        return (items == null) ? 0 : items.size();
    }


    private static class staticStickerViewHolder extends RecyclerView.ViewHolder {

        ImageView ivSticker;

        staticStickerViewHolder(View itemView) {
            super(itemView);
            ivSticker = itemView.findViewById(R.id.ivSticker);
        }

        public void bindView(final StaticSticker item) {
            // Glide loads the drawable resource with a thumbnail at 20% size, no animation, and
            // ic_sticker on error.
            Glide.with(itemView.getContext())
                    .load(item.getStickerResDrawableId())
                    .error(R.drawable.ic_sticker)
                    .dontAnimate()
                    .thumbnail(0.2f)
                    .into(ivSticker);
            itemView.setOnClickListener(v -> {
                // The listener is read at click time, so the most recently set one is used; when
                // none is set the tap does nothing.
                if (StaticStickerData.Companion.getOnStaticStickerSendListener() != null)
                    StaticStickerData.Companion.getOnStaticStickerSendListener().sendStaticSticker(item.getStickerId());
            });
        }
    }

}
