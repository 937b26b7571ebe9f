/*
 * Binds a list of CommentItem rows into a RecyclerView, using each item's view type to pick one of
 * three row layouts. onCreateViewHolder inflates a writing, photo or link-preview row for types 1,
 * 2 and 3. onBindViewHolder then fills the row with the nickname, the expandable comment text, a
 * registration-time Chronometer, Glide-loaded images and click listeners. Clicks are not handled
 * here; they are passed to the CommentClicked listener given at construction. The item list is the
 * caller's own list object: addItem, removeItem and updateData change it in place and then post
 * the matching change notification.
 */
package com.lanrolix.cust.Board.recycler.comment;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.lanrolix.R;
import com.lanrolix.StaticObj2;
import com.lanrolix.cust.Board.item.CommentItem;
import com.lanrolix.cust.Board.theme.drawable.ColorFilterDrawable;
import com.lanrolix.cust.Board.theme.util.ViewUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Created empty and shared by every bound row. Each ExpandableTextView gets it together with
     * its bind position, so its entries are keyed by adapter position rather than by comment.
     */
    SparseBooleanArray expandedStates;
    /**
     * This is the list object passed to the constructor, not a copy; every bind and every
     * more-button click reads it by position.
     */
    ArrayList<CommentItem> items;
    CommentClicked clickListener;

    Context context;
    /**
     * Parses each item's registration string in year-month-day hour:minute:second form, in the
     * device's default time zone. One instance is reused for every bind, and all binds run on the
     * main thread.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);

    public CommentAdapter(Context context, ArrayList<CommentItem> items, CommentClicked listener) {
        this.context = context;
        this.expandedStates = new SparseBooleanArray();
        this.items = items;
        this.clickListener = listener;
    }

    /**
     * position must lie between 0 and the current size inclusive; otherwise ArrayList throws
     * IndexOutOfBoundsException before any notification is sent.
     */
    public void addItem(int position, CommentItem item) {
        items.add(position, item);
        notifyItemInserted(position);
    }

    /**
     * position must be an existing index, or the remove throws before notifyItemRemoved is
     * reached.
     */
    public void removeItem(int position) {
        items.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Copies the new contents into the existing list object instead of replacing the reference, so
     * the list shared with the constructor's caller holds the same rows. notifyDataSetChanged then
     * rebinds every visible row.
     */
    public void updateData(ArrayList<CommentItem> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The value returned here feeds onCreateViewHolder, which throws for anything other than
        // 1, 2 or 3.
        return items.get(position).getViewType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Dispatches on the holder's class, which onCreateViewHolder chose from the same item's
        // view type, so each branch touches only views its layout has.
        if (holder instanceof CommentWritingHolder) {

            final CommentWritingHolder writingHolder = (CommentWritingHolder) holder;

            // theme
            ViewUtil.setBackground(writingHolder.mBtnMore, new ColorFilterDrawable(context, writingHolder.mBtnMore, R.array.image_icon, 1));

            final CommentItem item = items.get(position);
            writingHolder.mTxtNickName.setText(item.getNickName());

            // The bind position is the key this row uses in the shared expandedStates array.
            writingHolder.mTxtContents.setText(item.getComment(), expandedStates, position);

            try {
                // A null or malformed registration string throws here. The catch only logs it, so
                // this bind does not set a base or start the chronometer.
                Date date = dateFormat.parse(item.getRegDate());
                // The base is wall-clock epoch milliseconds, not elapsedRealtime. This matches the
                // holder's tick listener, which subtracts it from System.currentTimeMillis() and
                // overwrites the chronometer's own text.
                writingHolder.mTxtRegDate.setBase(date.getTime());
                // start() begins the once-a-second ticks that refresh the age label; the holder's
                // listener stops them once the age reaches seven days.
                writingHolder.mTxtRegDate.start();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Decodes the profile image as a 30dp square. A transparent placeholder shows while
            // loading, the default user icon shows on failure, and a 10%-size thumbnail may appear
            // first.
            Glide.with(context)
                    .load(item.getProfileImgFullPath())
                    .override(StaticObj2.dpToPx(context, 30), StaticObj2.dpToPx(context, 30))
                    .placeholder(R.color.tran)
                    .error(R.mipmap.ic_user_default)
                    .thumbnail(0.1f)
                    .centerCrop()
                    .crossFade()
                    .into(writingHolder.mIvProfileImgFullPath);

            // setOnClickListener replaces the listener from any earlier bind, so a recycled holder
            // never reports clicks for the item it showed before.
            writingHolder.mIvProfileImgFullPath.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickListener.setProfile(item.getNickName(), item.getProfileImgFullPath());
                }
            });

            // Unlike the profile listeners, which use the captured item, this one reads the item
            // at the holder's current adapter position when clicked and passes that position on.
            writingHolder.mBtnMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 코멘트 신고 팝업 호출
                    int pos = writingHolder.getAdapterPosition();
                    // NO_POSITION (-1) is returned while the row is being removed or a layout is
                    // pending; items.get(-1) would throw, so the click is dropped.
                    if (pos == RecyclerView.NO_POSITION) return;
                    clickListener.setCommentReport(pos, items.get(pos).getCommentSeq(), items.get(pos).getCommentUserId(), items.get(pos).getComment());
                }
            });

            writingHolder.mTxtNickName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickListener.setProfile(item.getNickName(), item.getProfileImgFullPath());
                }
            });

        } else if (holder instanceof CommentPreviewHolder) {

            final CommentPreviewHolder previewHolder = (CommentPreviewHolder) holder;

            // theme
            ViewUtil.setBackground(previewHolder.mBtnMore, new ColorFilterDrawable(context, previewHolder.mBtnMore, R.array.image_icon, 1));
            final CommentItem item = items.get(position);
            previewHolder.mTxtNickName.setText(item.getNickName());

            // The Open Graph title, url and description are shown exactly as the item holds them.
            previewHolder.mTxtMetaTitle.setText(item.getMetaOgTitle());
            previewHolder.mTxtMetaUrl.setText(item.getMetaOgUrl());
            previewHolder.mTxtMetaDesc.setText(item.getMetaOgDesc());

            previewHolder.mTxtContents.setText(item.getComment(), expandedStates, position);

            try {
                Date date = dateFormat.parse(item.getRegDate());
                previewHolder.mTxtRegDate.setBase(date.getTime());
                previewHolder.mTxtRegDate.start();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // No override is set for the link image, so Glide sizes it to the target view; on
            // failure the URL default icon is shown.
            Glide.with(context)
                    .load(item.getMetaOgImage())
                    .placeholder(R.color.tran)
                    .error(R.mipmap.ic_url_default)
                    .thumbnail(0.1f)
                    .centerCrop()
                    .crossFade()
                    .into(previewHolder.mIvMetaImage);

            Glide.with(context)
                    .load(item.getProfileImgFullPath())
                    .override(StaticObj2.dpToPx(context, 30), StaticObj2.dpToPx(context, 30))
                    .placeholder(R.color.tran)
                    .error(R.mipmap.ic_user_default)
                    .thumbnail(0.1f)
                    .centerCrop()
                    .crossFade()
                    .into(previewHolder.mIvProfileImgFullPath);

            previewHolder.mIvProfileImgFullPath.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickListener.setProfile(item.getNickName(), item.getProfileImgFullPath());
                }
            });

            previewHolder.mBtnMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 코멘트 신고 팝업 호출
                    int pos = previewHolder.getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION) return;
                    clickListener.setCommentReport(pos, items.get(pos).getCommentSeq(), items.get(pos).getCommentUserId(), items.get(pos).getComment());
                }
            });

            previewHolder.mTxtNickName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickListener.setProfile(item.getNickName(), item.getProfileImgFullPath());
                }
            });

            // Tapping anywhere in the meta block sends the Open Graph url of the item captured at
            // bind time.
            previewHolder.mLinearMeta.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickListener.setUrlPreview(item.getMetaOgUrl());
                }
            });

        } else if (holder instanceof CommentPhotoHolder) {

            final CommentPhotoHolder photoHolder = (CommentPhotoHolder) holder;
            // theme
            ViewUtil.setBackground(photoHolder.mBtnMore, new ColorFilterDrawable(context, photoHolder.mBtnMore, R.array.image_icon, 1));

            final CommentItem item = items.get(position);
            photoHolder.mTxtNickName.setText(item.getNickName());

            photoHolder.mTxtContents.setText(item.getComment(), expandedStates, position);

            try {
                Date date = dateFormat.parse(item.getRegDate());
                photoHolder.mTxtRegDate.setBase(date.getTime());
                photoHolder.mTxtRegDate.start();
            } catch (Exception e) {
                e.printStackTrace();
            }

            Glide.with(context)
                    .load(item.getProfileImgFullPath())
                    .override(StaticObj2.dpToPx(context, 30), StaticObj2.dpToPx(context, 30))
                    .placeholder(R.color.tran)
                    .error(R.mipmap.ic_user_default)
                    .thumbnail(0.1f)
                    .centerCrop()
                    .crossFade()
                    .into(photoHolder.mIvProfileImgFullPath);

            // Only the first photo is shown. Items of this type must carry at least one photo,
            // because get(0) on an empty list throws IndexOutOfBoundsException during bind.
            Glide.with(context)
                    .load(item.getPhotos().get(0).getTimelineFileFullPath())
                    .placeholder(R.color.alpha)
                    .error(R.mipmap.ic_broken_image_48)
                    .thumbnail(0.1f)
                    .centerCrop()
                    .crossFade()
                    .into(photoHolder.mPhotos1);

            photoHolder.mIvProfileImgFullPath.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickListener.setProfile(item.getNickName(), item.getProfileImgFullPath());
                }
            });

            photoHolder.mBtnMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 코멘트 신고 팝업 호출
                    int pos = photoHolder.getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION) return;
                    clickListener.setCommentReport(pos, items.get(pos).getCommentSeq(), items.get(pos).getCommentUserId(), items.get(pos).getComment());
                }
            });

            photoHolder.mTxtNickName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickListener.setProfile(item.getNickName(), item.getProfileImgFullPath());
                }
            });

            photoHolder.mPhotos1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the first photo's path again at click time from the bind-time item and
                    // passes it on for the detail view.
                    clickListener.setPhotoDetail(item.getPhotos().get(0).getTimelineFileFullPath());
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Each branch below either assigns both variables or throws, so these null initial values
        // are never returned.
        RecyclerView.ViewHolder holder = null;
        View convertView = null;

        // 1: writing, 2: photo, 3: preview
        if (viewType == 1) {

            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_writing_comment, parent, false);
            holder = new CommentWritingHolder(convertView);

        } else if (viewType == 2) {

            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_photo_comment, parent, false);
            holder = new CommentPhotoHolder(convertView);

        } else if (viewType == 3) {

            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_preview_comment, parent, false);
            holder = new CommentPreviewHolder(convertView);

        } else {
            // Reached when getItemViewType reports a value with no layout. Throwing here stops
            // RecyclerView from receiving a null holder.
            throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
        }

        return holder;
    }
}
