/*
 * Binds GalleryItem entries to grid cells. Each cell shows a Glide thumbnail, a live relative
 * "taken ago" label and the size in megabytes. Taps are forwarded to a GalleryClicked listener. In
 * multi-pick mode the listener gets the cell view, position and current selection state, and
 * changeSelection later flips that state through the holder stored as the view's tag. In single
 * mode the listener gets the file path, name and MIME type.
 */
package com.lanrolix.cust.Gallery;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.lanrolix.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);
    /**
     * The adapter's own list, replaced wholesale by addAll. The entries are the same objects the
     * activity holds.
     */
    private ArrayList<GalleryItem> items = new ArrayList<>();
    private boolean multiplePick;
    GalleryClicked listener;

    public GalleryAdapter(Context context, GalleryClicked listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Clears first, so calling it again replaces the contents instead of appending. Any exception
     * while copying is printed, and the grid is refreshed regardless.
     */
    public void addAll(ArrayList<GalleryItem> items) {
        try {
            this.items.clear();
            this.items.addAll(items);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        notifyDataSetChanged();
    }

    public void changeSelection(View v, int position, boolean isSeleted) {
        // The tag is the holder set in onBindViewHolder, so v must be a bound cell's itemView.
        GalleryHolder holder = (GalleryHolder) v.getTag();

        // isSeleted is the state before the tap, so the stored flag becomes its opposite.
        if (isSeleted){
            items.get(position).isSeleted = false;
        } else {
            items.get(position).isSeleted = true;
        }

        // The enabled state of the background and check images mirrors the item's selection.
        holder.imgBack.setEnabled(items.get(position).isSeleted);
        holder.imgCheck.setEnabled(items.get(position).isSeleted);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        GalleryHolder rHolder = (GalleryHolder) holder;

        Uri imageUri = Uri.parse("file://" + items.get(position).filePath);
        Glide.with(context).load(imageUri).error(R.mipmap.ic_broken_image_48).placeholder(R.color.alpha).thumbnail(0.1f).into(rHolder.imgQueue);

        // 사진 촬영 시간을 경과 시간으로 표시
        try {
            // Parses the string written by the activity back into epoch milliseconds. The holder's
            // tick listener measures elapsed time from this base.
            Date date = dateFormat.parse(items.get(position).fileDate);
            rHolder.tvDate.setBase(date.getTime());
            rHolder.tvDate.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Bytes to MB, rounded up to two decimals. For example, 1,500,000 bytes is 1.4305 MB;
        // times 100 that is 143.05, ceil gives 144, and the label reads "1.44 MB".
        rHolder.tvSize.setText(Math.ceil(items.get(position).fileSize / (1024 * 1024) * 100) / 100 + " MB");

        // Stores the holder on the view so changeSelection can reach the check images from the
        // clicked view.
        rHolder.itemView.setTag(rHolder);
        rHolder.imgBack.setEnabled(items.get(position).isSeleted);
        rHolder.imgCheck.setEnabled(items.get(position).isSeleted);

        if (multiplePick) {
            rHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is fixed at bind time, and the item's current selection flag is
                    // passed so the listener knows which way to toggle.
                    listener.setMultiGallery(view, position, items.get(position).isSeleted);
                }
            });
        } else {
            rHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.setSingleGallery(items.get(position).filePath, items.get(position).fileName, items.get(position).fileMime);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_gallery, parent, false);
        return new GalleryHolder(view);
    }

    public void setMultiplePick(boolean multiplePick) {
        this.multiplePick = multiplePick;
    }

}
