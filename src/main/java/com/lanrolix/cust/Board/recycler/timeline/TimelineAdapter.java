/*
 * Feeds a RecyclerView with timeline posts, choosing one of seven row layouts for each item and
 * passing row taps to a listener. getItemViewType joins an item's view type and row type into a
 * two-digit code. onCreateViewHolder inflates the layout and holder that match that code, and
 * onBindViewHolder fills the holder from the item at the bound position. The item list is shared
 * by reference with the caller and is changed through addItem, removeItem and updateData, each of
 * which notifies the RecyclerView after the list has changed. Click handlers pass the tapped
 * item's ids, and the holder's position at click time, to the TimelineClicked listener.
 */
package com.lanrolix.cust.Board.recycler.timeline;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.lanrolix.R;
import com.lanrolix.StaticObj2;
import com.lanrolix.cust.Board.item.TimelineItem;
import com.lanrolix.cust.Board.theme.drawable.ColorFilterDrawable;
import com.lanrolix.cust.Board.theme.util.ViewUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Every bind branch below runs the same steps on its own holder type: tint the comment and more
 * buttons, set the like state, nickname, registration time, counts and text, load images with
 * Glide, then attach click handlers. Only the type-specific fields and the number of images
 * differ, so a change to shared behavior has to be made in all seven branches.
 */
public class TimelineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used for string resources, Glide requests and the tinted button backgrounds. The row layouts
     * themselves are inflated from the parent's context instead.
     */
    Context context;
    /**
     * This is the caller's list itself, held by reference, so getItemCount and onBindViewHolder
     * see any change the caller makes to it. The RecyclerView only hears about such changes
     * through the methods here or through the caller's own notify calls.
     */
    ArrayList<TimelineItem> items;
    /**
     * Parses each item's registration string. The text must follow this pattern field by field,
     * with a four-digit year, month, day, then 24-hour hours, minutes and seconds. Otherwise parse
     * throws, and that bind branch skips setting the time.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);

    /**
     * Receives every click callback. It is never null-checked, so a null listener only fails once
     * a row is tapped.
     */
    TimelineClicked listener;

    /**
     * Stores the three arguments as given. Nothing is bound until the RecyclerView asks for the
     * item count and the view types.
     */
    public TimelineAdapter(Context context, ArrayList<TimelineItem> items, TimelineClicked listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    /**
     * position must be between 0 and size inclusive, or ArrayList.add throws
     * IndexOutOfBoundsException before anything is notified. Rows after the insert point move down
     * one but are not rebound; their click callbacks read the holder's current position.
     */
    public void addItem(int position, TimelineItem item) {
        items.add(position, item);
        notifyItemInserted(position);
    }

    /**
     * This removes by index, not by object, and position must be between 0 and size - 1. Rows
     * after it move up one without being rebound; their click callbacks read the holder's current
     * position.
     */
    public void removeItem(int position) {
        // Removing by index calls the ArrayList.remove(int) overload, so an Integer-like position
        // is never mistaken for an element.
        items.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Replaces the content in place rather than swapping the list reference, so the list shared
     * with the caller is emptied and then refilled.
     */
    public void updateData(ArrayList<TimelineItem> update_items) {
        // If update_items is the very list held in items, clear empties it before addAll reads it,
        // and the adapter ends with zero rows.
        items.clear();
        items.addAll(update_items);
        // A full change notice rebinds every visible row, with no per-row animation, and positions
        // read by pending click handlers may be NO_POSITION until the next layout.
        notifyDataSetChanged();
    }

    /**
     * Maps the code from getItemViewType to a layout and holder: 10 is the writing row, 11 to 14
     * are the photo1 to photo4 rows, 15 is the link preview row and 16 is the review row. Each
     * layout is inflated against parent with attachToRoot false, so it takes the parent's layout
     * params while the RecyclerView does the attaching itself.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // 어떤 타입의 레이아웃 생성할지 선택

        RecyclerView.ViewHolder viewHolder = null;

        if(viewType == 10){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_feed_writing_timeline,parent,false);
            viewHolder = new FeedWritingHolder(view);
        }else if(viewType == 16){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_feed_review_timeline,parent,false);
            viewHolder = new FeedReviewHolder(view);
        }else if(viewType == 15){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_feed_preview_timeline,parent,false);
            viewHolder = new FeedPreviewHolder(view);
        }else if(viewType == 11){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_feed_photo1_timeline,parent,false);
            viewHolder = new FeedPhoto1Holder(view);
        }else if(viewType == 12){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_feed_photo2_timeline,parent,false);
            viewHolder = new FeedPhoto2Holder(view);
        }else if(viewType == 13){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_feed_photo3_timeline,parent,false);
            viewHolder = new FeedPhoto3Holder(view);
        }else if(viewType == 14){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_feed_photo4_timeline,parent,false);
            viewHolder = new FeedPhoto4Holder(view);
        }else {
            // Any other code, such as 17 or 20, ends up here. A new combination of view type and
            // row type needs its own branch above before any item that uses it can be shown.
            throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
        }

        return viewHolder;
    }

    /**
     * The joined text is parsed back into an int, so 1 and 0 give 10. A part with more than one
     * digit shifts the code, for example 1 and 10 give 110, which onCreateViewHolder rejects. A
     * non-numeric part makes parseInt throw NumberFormatException.
     */
    @Override
    public int getItemViewType(int position) {
        // view type digit followed by row type digit, e.g. 1 and 4 give 14
        return Integer.parseInt(items.get(position).getViewType() + "" + items.get(position).getRowType());
    }

    /**
     * The count is read live from the shared list, so it always matches items even when the caller
     * changes the list without notifying.
     */
    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The branch is chosen by holder class rather than by view type, which relies on
     * onCreateViewHolder having built the holder from this same position's code. position is used
     * only to fetch the item at bind time. The click handlers instead ask the holder for its
     * position when tapped, and RecyclerView reports NO_POSITION for a row that is being removed
     * or while a full reload is pending.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // Writing rows show text only, with no images besides the profile picture.
        if(holder instanceof FeedWritingHolder) {
            FeedWritingHolder writingHolder = (FeedWritingHolder) holder;

            // Both tinted backgrounds are rebuilt on every bind, so a recycled holder always gets
            // new drawables built from R.array.image_icon.
            ViewUtil.setBackground(writingHolder.mBtnComment, new ColorFilterDrawable(context, writingHolder.mBtnComment, R.array.image_icon, 1));
            ViewUtil.setBackground(writingHolder.mBtnMore, new ColorFilterDrawable(context, writingHolder.mBtnMore, R.array.image_icon, 1));

            // Every listener below captures this item and reports the holder's current position,
            // which stays right when rows above are inserted or removed.
            final TimelineItem item = items.get(position);

            // Only the exact string "1" checks the like button, and any other value unchecks it.
            // Both branches are needed because a recycled holder keeps the checked state of the
            // row it last showed. A null value throws NullPointerException from equals.
            if(item.getLikeSelfYn().equals("1")) {
                writingHolder.mBtnLike.setChecked(true);
            } else {
                writingHolder.mBtnLike.setChecked(false);
            }
            writingHolder.mTxtNickName.setText(item.getNickName());
            try {
                // On a ParseException, or on a NullPointerException from a null registration
                // string, the stack trace is printed and the view keeps the base it already had,
                // which may come from the row it showed before. The rest of the bind still runs.
                Date day = dateFormat.parse(item.getRegDate());
                // The parsed instant, in epoch milliseconds, becomes the view's base before start
                // is called on it.
                writingHolder.mTxtRegDate.setBase(day.getTime());
                writingHolder.mTxtRegDate.start();
            } catch(Exception e) {
                e.printStackTrace();
            }
            // Each count is appended directly after its resource string with no separator, so a
            // count of 3 appears right after the title text.
            writingHolder.mTxtLikeCnt.setText(context.getString(R.string.like_cnt_title) + item.getLikeCnt());
            writingHolder.mTxtCommentCnt.setText(context.getString(R.string.comment_cnt_title) + item.getCommentCnt());
            writingHolder.mTxtContents.setText(item.getContents());

            // The profile image is requested at a 30dp square sized by StaticObj2.dpToPx in both
            // dimensions. While loading it shows a transparent color and then a thumbnail at 0.1
            // of full size, and it falls back to the default user icon if loading fails.
            // centerCrop fills the square by cropping the longer side.
            Glide.with(context)
                    .load(item.getProfileImgFullPath())
                    .override(StaticObj2.dpToPx(context, 30), StaticObj2.dpToPx(context, 30))
                    .placeholder(R.color.tran)
                    .error(R.mipmap.ic_user_default)
                    .thumbnail(0.1f)
                    .centerCrop()
                    .crossFade()
                    .into(writingHolder.mIvProfileImgFullPath);

            // A tap anywhere on the row opens the post detail. The tapped view is passed along
            // with the row's current position.
            writingHolder.mRowFeed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.setTimelineDetail(v, holder.getAdapterPosition(), item.getUserId(), item.getTimelineSeq());
                }
            });
            // The profile image and the nickname open the same user detail with the same three
            // values. These values come from the captured item, not from a fresh read of the list
            // at tap time.
            writingHolder.mIvProfileImgFullPath.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.setTimelineUserDetail(item.getUserId(), item.getNickName(), item.getProfileImgFullPath());
                }
            });
            writingHolder.mTxtNickName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.setTimelineUserDetail(item.getUserId(), item.getNickName(), item.getProfileImgFullPath());
                }
            });
            // The like button and the like count send the same call. The adapter never changes the
            // item's like fields itself, so the checked state shown comes from whatever the item
            // holds at the next bind.
            writingHolder.mBtnLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.setTimelineLike(holder.getAdapterPosition(), item.getTimelineSeq());
                }
            });
            writingHolder.mTxtLikeCnt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.setTimelineLike(holder.getAdapterPosition(), item.getTimelineSeq());
                }
            });
            // The comment button and the comment count call the same method with a different first
            // argument, 1 from the button and 0 from the count, so the listener can tell which one
            // was tapped.
            writingHolder.mBtnComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.setTimelineComment(1, holder.getAdapterPosition(), item.getTimelineSeq());
                }
            });
            writingHolder.mTxtCommentCnt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.setTimelineComment(0, holder.getAdapterPosition(), item.getTimelineSeq());
                }
            });
            // Category "004" hides the more button and attaches no new handler to it. The else
            // branch has to set VISIBLE again, because a recycled holder may come from a hidden
            // row, and it also replaces any handler left over from that row. A null category
            // throws NullPointerException.
            if (item.getCategoryCd().equals("004")) {
                writingHolder.mBtnMore.setVisibility(View.GONE);
            } else {
                writingHolder.mBtnMore.setVisibility(View.VISIBLE);
                writingHolder.mBtnMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.setTimelineMore(holder.getAdapterPosition(), item.getUserId(), item.getTimelineSeq());
                    }
                });
            }

        } else if(holder instanceof FeedReviewHolder) {
            // Runs the same steps as the writing branch. Only the extra review fields set after
            // the contents differ.
            FeedReviewHolder reviewHolder = (FeedReviewHolder) holder;

            ViewUtil.setBackground(reviewHolder.mBtnComment, new ColorFilterDrawable(context, reviewHolder.mBtnComment, R.array.image_icon, 1));
            ViewUtil.setBackground(reviewHolder.mBtnMore, new ColorFilterDrawable(context, reviewHolder.mBtnMore, R.array.image_icon, 1));

            final TimelineItem item = items.get(position);

            if(item.getLikeSelfYn().equals("1")) {
                reviewHolder.mBtnLike.setChecked(true);
            } else {
                reviewHolder.mBtnLike.setChecked(false);
            }

            reviewHolder.mTxtNickName.setText(item.getNickName());
            try {
                Date day = dateFormat.parse(item.getRegDate());
                reviewHolder.mTxtRegDate.setBase(day.getTime());
                reviewHolder.mTxtRegDate.start();
            } catch(Exception e) {
                e.printStackTrace();
            }
            reviewHolder.mTxtLikeCnt.setText(context.getString(R.string.like_cnt_title) + item.getLikeCnt());
            reviewHolder.mTxtCommentCnt.setText(context.getString(R.string.comment_cnt_title) + item.getCommentCnt());
            reviewHolder.mTxtContents.setText(item.getContents());
            // The order end date, start area, destination area and pay are shown exactly as the
            // item stores them. None of them goes through dateFormat.
            reviewHolder.mTxtReviewDate.setText(item.getOrdEndDate());
            reviewHolder.mTxtReviewStart.setText(item.getStartAreaNm());
            reviewHolder.mTxtReviewDest.setText(item.getDestAreaNm());
            reviewHolder.mTxtReviewPay.setText(item.getOrdPay());

            Glide.with(context)
                    .load(item.getProfileImgFullPath())
                    .override(StaticObj2.dpToPx(context, 30), StaticObj2.dpToPx(context, 30))
                    .placeholder(R.color.tran)
                    .error(R.mipmap.ic_user_default)
                    .thumbnail(0.1f)
                    .centerCrop()
                    .crossFade()
                    .into(reviewHolder.mIvProfileImgFullPath);

            // As in every branch, these handlers are replaced on each bind, because
            // setOnClickListener keeps only the latest one. A recycled holder therefore never
            // reports taps for the item it showed before.
            reviewHolder.mRowFeed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.setTimelineDetail(v, holder.getAdapterPosition(), item.getUserId(), item.getTimelineSeq());
                }
            });
            reviewHolder.mIvProfileImgFullPath.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.setTimelineUserDetail(item.getUserId(), item.getNickName(), item.getProfileImgFullPath());
                }
            });
            reviewHolder.mTxtNickName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.setTimelineUserDetail(item.getUserId(), item.getNickName(), item.getProfileImgFullPath());
                }
            });
            reviewHolder.mBtnLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.setTimelineLike(holder.getAdapterPosition(), item.getTimelineSeq());
                }
            });
            reviewHolder.mTxtLikeCnt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.setTimelineLike(holder.getAdapterPosition(), item.getTimelineSeq());
                }
            });
            reviewHolder.mBtnComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.setTimelineComment(1, holder.getAdapterPosition(), item.getTimelineSeq());
                }
            });
            reviewHolder.mTxtCommentCnt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.setTimelineComment(0, holder.getAdapterPosition(), item.getTimelineSeq());
                }
            });
            if (item.getCategoryCd().equals("004")) {
                reviewHolder.mBtnMore.setVisibility(View.GONE);
            } else {
                reviewHolder.mBtnMore.setVisibility(View.VISIBLE);
                reviewHolder.mBtnMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.setTimelineMore(holder.getAdapterPosition(), item.getUserId(), item.getTimelineSeq());
                    }
                });
            }

        } else if(holder instanceof FeedPreviewHolder) {
            // Preview rows also show the item's meta title, URL, description and image, and they
            // add one more tap target for the preview block.
            FeedPreviewHolder previewHolder = (FeedPreviewHolder) holder;

            ViewUtil.setBackground(previewHolder.mBtnComment, new ColorFilterDrawable(context, previewHolder.mBtnComment, R.array.image_icon, 1));
            ViewUtil.setBackground(previewHolder.mBtnMore, new ColorFilterDrawable(context, previewHolder.mBtnMore, R.array.image_icon, 1));

            final TimelineItem item = items.get(position);

            if(item.getLikeSelfYn().equals("1")) {
                previewHolder.mBtnLike.setChecked(true);
            } else {
                previewHolder.mBtnLike.setChecked(false);
            }
            previewHolder.mTxtNickName.setText(item.getNickName());
            try {
                Date day = dateFormat.parse(item.getRegDate());
                previewHolder.mTxtRegDate.setBase(day.getTime());
                previewHolder.mTxtRegDate.start();
            } catch(Exception e) {
                e.printStackTrace();
            }
            previewHolder.mTxtLikeCnt.setText(context.getString(R.string.like_cnt_title) + item.getLikeCnt());
            previewHolder.mTxtCommentCnt.setText(context.getString(R.string.comment_cnt_title) + item.getCommentCnt());
            previewHolder.mTxtContents.setText(item.getContents());
            previewHolder.mTxtMetaTitle.setText(item.getMetaOgTitle());
            // A null meta URL shows as empty text here, and the preview tap below then passes that
            // same null to setUrlPreview.
            previewHolder.mTxtMetaUrl.setText(item.getMetaOgUrl());
            previewHolder.mTxtMetaDesc.setText(item.getMetaOgDesc());

            Glide.with(context)
                    .load(item.getProfileImgFullPath())
                    .override(StaticObj2.dpToPx(context, 30), StaticObj2.dpToPx(context, 30))
                    .placeholder(R.color.tran)
                    .error(R.mipmap.ic_user_default)
                    .thumbnail(0.1f)
                    .centerCrop()
                    .crossFade()
                    .into(previewHolder.mIvProfileImgFullPath);

            // The preview image has no size override, so Glide sizes it to its target view. It
            // falls back to R.mipmap.ic_url_default on error.
            Glide.with(context)
                    .load(item.getMetaOgImage())
                    .placeholder(R.color.tran)
                    .error(R.mipmap.ic_url_default)
                    .thumbnail(0.1f)
                    .centerCrop()
                    .crossFade()
                    .into(previewHolder.mIvMetaImage);

            previewHolder.mRowFeed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.setTimelineDetail(v, holder.getAdapterPosition(), item.getUserId(), item.getTimelineSeq());
                }
            });
            // Tapping the preview block passes only the item's meta URL, the same value shown in
            // mTxtMetaUrl, and none of the row's ids.
            previewHolder.mLinearMeta.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.setUrlPreview(item.getMetaOgUrl());
                }
            });
            previewHolder.mIvProfileImgFullPath.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.setTimelineUserDetail(item.getUserId(), item.getNickName(), item.getProfileImgFullPath());
                }
            });
            previewHolder.mTxtNickName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.setTimelineUserDetail(item.getUserId(), item.getNickName(), item.getProfileImgFullPath());
                }
            });
            previewHolder.mBtnLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.setTimelineLike(holder.getAdapterPosition(), item.getTimelineSeq());
                }
            });
            previewHolder.mTxtLikeCnt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.setTimelineLike(holder.getAdapterPosition(), item.getTimelineSeq());
                }
            });
            previewHolder.mBtnComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.setTimelineComment(1, holder.getAdapterPosition(), item.getTimelineSeq());
                }
            });
            previewHolder.mTxtCommentCnt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.setTimelineComment(0, holder.getAdapterPosition(), item.getTimelineSeq());
                }
            });
            if (item.getCategoryCd().equals("004")) {
                previewHolder.mBtnMore.setVisibility(View.GONE);
            } else {
                previewHolder.mBtnMore.setVisibility(View.VISIBLE);
                previewHolder.mBtnMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.setTimelineMore(holder.getAdapterPosition(), item.getUserId(), item.getTimelineSeq());
                    }
                });
            }

        } else if(holder instanceof FeedPhoto1Holder){
            // Photo rows index into getPhotos directly. An item whose code picks a photo layout
            // must carry at least as many photos as that layout loads, or get throws
            // IndexOutOfBoundsException during the bind.
            FeedPhoto1Holder photo1Holder = (FeedPhoto1Holder) holder;

            ViewUtil.setBackground(photo1Holder.mBtnComment, new ColorFilterDrawable(context, photo1Holder.mBtnComment, R.array.image_icon, 1));
            ViewUtil.setBackground(photo1Holder.mBtnMore, new ColorFilterDrawable(context, photo1Holder.mBtnMore, R.array.image_icon, 1));

            final TimelineItem item = items.get(position);

            if(item.getLikeSelfYn().equals("1")) {
                photo1Holder.mBtnLike.setChecked(true);
            } else {
                photo1Holder.mBtnLike.setChecked(false);
            }
            photo1Holder.mTxtNickName.setText(item.getNickName());
            try {
                Date day = dateFormat.parse(item.getRegDate());
                photo1Holder.mTxtRegDate.setBase(day.getTime());
                photo1Holder.mTxtRegDate.start();
            } catch(Exception e) {
                e.printStackTrace();
            }
            photo1Holder.mTxtLikeCnt.setText(context.getString(R.string.like_cnt_title) + item.getLikeCnt());
            photo1Holder.mTxtCommentCnt.setText(context.getString(R.string.comment_cnt_title) + item.getCommentCnt());
            photo1Holder.mTxtContents.setText(item.getContents());

            Glide.with(context)
                    .load(item.getProfileImgFullPath())
                    .override(StaticObj2.dpToPx(context, 30), StaticObj2.dpToPx(context, 30))
                    .placeholder(R.color.tran)
                    .error(R.mipmap.ic_user_default)
                    .thumbnail(0.1f)
                    .centerCrop()
                    .crossFade()
                    .into(photo1Holder.mIvProfileImgFullPath);

            // Photos use a different placeholder color and a broken-image icon on error. They also
            // have no override, so each one is sized to its own view.
            Glide.with(context)
                    .load(item.getPhotos().get(0).getTimelineFileFullPath())
                    .placeholder(R.color.alpha)
                    .error(R.mipmap.ic_broken_image_48)
                    .thumbnail(0.1f)
                    .centerCrop()
                    .crossFade()
                    .into(photo1Holder.mPhotos1);

            photo1Holder.mRowFeed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.setTimelineDetail(v, holder.getAdapterPosition(), item.getUserId(), item.getTimelineSeq());
                }
            });
            photo1Holder.mIvProfileImgFullPath.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.setTimelineUserDetail(item.getUserId(), item.getNickName(), item.getProfileImgFullPath());
                }
            });
            photo1Holder.mTxtNickName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.setTimelineUserDetail(item.getUserId(), item.getNickName(), item.getProfileImgFullPath());
                }
            });
            photo1Holder.mBtnLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.setTimelineLike(holder.getAdapterPosition(), item.getTimelineSeq());
                }
            });
            photo1Holder.mTxtLikeCnt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.setTimelineLike(holder.getAdapterPosition(), item.getTimelineSeq());
                }
            });
            photo1Holder.mBtnComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.setTimelineComment(1, holder.getAdapterPosition(), item.getTimelineSeq());
                }
            });
            photo1Holder.mTxtCommentCnt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.setTimelineComment(0, holder.getAdapterPosition(), item.getTimelineSeq());
                }
            });
            if (item.getCategoryCd().equals("004")) {
                photo1Holder.mBtnMore.setVisibility(View.GONE);
            } else {
                photo1Holder.mBtnMore.setVisibility(View.VISIBLE);
                photo1Holder.mBtnMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.setTimelineMore(holder.getAdapterPosition(), item.getUserId(), item.getTimelineSeq());
                    }
                });
            }

        } else if(holder instanceof FeedPhoto2Holder){
            // Loads photos at indexes 0 and 1, so the item needs at least two photos.
            FeedPhoto2Holder photo2Holder = (FeedPhoto2Holder) holder;

            ViewUtil.setBackground(photo2Holder.mBtnComment, new ColorFilterDrawable(context, photo2Holder.mBtnComment, R.array.image_icon, 1));
            ViewUtil.setBackground(photo2Holder.mBtnMore, new ColorFilterDrawable(context, photo2Holder.mBtnMore, R.array.image_icon, 1));

            final TimelineItem item = items.get(position);

            if(item.getLikeSelfYn().equals("1")) {
                photo2Holder.mBtnLike.setChecked(true);
            } else {
                photo2Holder.mBtnLike.setChecked(false);
            }
            photo2Holder.mTxtNickName.setText(item.getNickName());
            try {
                Date day = dateFormat.parse(item.getRegDate());
                photo2Holder.mTxtRegDate.setBase(day.getTime());
                photo2Holder.mTxtRegDate.start();
            } catch(Exception e) {
                e.printStackTrace();
            }
            photo2Holder.mTxtLikeCnt.setText(context.getString(R.string.like_cnt_title) + item.getLikeCnt());
            photo2Holder.mTxtCommentCnt.setText(context.getString(R.string.comment_cnt_title) + item.getCommentCnt());
            photo2Holder.mTxtContents.setText(item.getContents());

            Glide.with(context)
                    .load(item.getProfileImgFullPath())
                    .override(StaticObj2.dpToPx(context, 30), StaticObj2.dpToPx(context, 30))
                    .placeholder(R.color.tran)
                    .error(R.mipmap.ic_user_default)
                    .thumbnail(0.1f)
                    .centerCrop()
                    .crossFade()
                    .into(photo2Holder.mIvProfileImgFullPath);

            Glide.with(context)
                    .load(item.getPhotos().get(0).getTimelineFileFullPath())
                    .placeholder(R.color.alpha)
                    .error(R.mipmap.ic_broken_image_48)
                    .thumbnail(0.1f)
                    .centerCrop()
                    .crossFade()
                    .into(photo2Holder.mPhotos1);

            Glide.with(context)
                    .load(item.getPhotos().get(1).getTimelineFileFullPath())
                    .placeholder(R.color.alpha)
                    .error(R.mipmap.ic_broken_image_48)
                    .thumbnail(0.1f)
                    .centerCrop()
                    .crossFade()
                    .into(photo2Holder.mPhotos2);

            photo2Holder.mRowFeed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.setTimelineDetail(v, holder.getAdapterPosition(), item.getUserId(), item.getTimelineSeq());
                }
            });
            photo2Holder.mIvProfileImgFullPath.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.setTimelineUserDetail(item.getUserId(), item.getNickName(), item.getProfileImgFullPath());
                }
            });
            photo2Holder.mTxtNickName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.setTimelineUserDetail(item.getUserId(), item.getNickName(), item.getProfileImgFullPath());
                }
            });
            photo2Holder.mBtnLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.setTimelineLike(holder.getAdapterPosition(), item.getTimelineSeq());
                }
            });
            photo2Holder.mTxtLikeCnt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.setTimelineLike(holder.getAdapterPosition(), item.getTimelineSeq());
                }
            });
            photo2Holder.mBtnComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.setTimelineComment(1, holder.getAdapterPosition(), item.getTimelineSeq());
                }
            });
            photo2Holder.mTxtCommentCnt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.setTimelineComment(0, holder.getAdapterPosition(), item.getTimelineSeq());
                }
            });
            if (item.getCategoryCd().equals("004")) {
                photo2Holder.mBtnMore.setVisibility(View.GONE);
            } else {
                photo2Holder.mBtnMore.setVisibility(View.VISIBLE);
                photo2Holder.mBtnMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.setTimelineMore(holder.getAdapterPosition(), item.getUserId(), item.getTimelineSeq());
                    }
                });
            }

        } else if(holder instanceof FeedPhoto3Holder){
            // Loads photos at indexes 0, 1 and 2, so the item needs at least three photos.
            FeedPhoto3Holder photo3Holder = (FeedPhoto3Holder) holder;

            ViewUtil.setBackground(photo3Holder.mBtnComment, new ColorFilterDrawable(context, photo3Holder.mBtnComment, R.array.image_icon, 1));
            ViewUtil.setBackground(photo3Holder.mBtnMore, new ColorFilterDrawable(context, photo3Holder.mBtnMore, R.array.image_icon, 1));

            final TimelineItem item = items.get(position);

            if(item.getLikeSelfYn().equals("1")) {
                photo3Holder.mBtnLike.setChecked(true);
            } else {
                photo3Holder.mBtnLike.setChecked(false);
            }
            photo3Holder.mTxtNickName.setText(item.getNickName());
            try {
                Date day = dateFormat.parse(item.getRegDate());
                photo3Holder.mTxtRegDate.setBase(day.getTime());
                photo3Holder.mTxtRegDate.start();
            } catch(Exception e) {
                e.printStackTrace();
            }
            photo3Holder.mTxtLikeCnt.setText(context.getString(R.string.like_cnt_title) + item.getLikeCnt());
            photo3Holder.mTxtCommentCnt.setText(context.getString(R.string.comment_cnt_title) + item.getCommentCnt());
            photo3Holder.mTxtContents.setText(item.getContents());

            Glide.with(context)
                    .load(item.getProfileImgFullPath())
                    .override(StaticObj2.dpToPx(context, 30), StaticObj2.dpToPx(context, 30))
                    .placeholder(R.color.tran)
                    .error(R.mipmap.ic_user_default)
                    .thumbnail(0.1f)
                    .centerCrop()
                    .crossFade()
                    .into(photo3Holder.mIvProfileImgFullPath);

            Glide.with(context)
                    .load(item.getPhotos().get(0).getTimelineFileFullPath())
                    .placeholder(R.color.alpha)
                    .error(R.mipmap.ic_broken_image_48)
                    .thumbnail(0.1f)
                    .centerCrop()
                    .crossFade()
                    .into(photo3Holder.mPhotos1);

            Glide.with(context)
                    .load(item.getPhotos().get(1).getTimelineFileFullPath())
                    .placeholder(R.color.alpha)
                    .error(R.mipmap.ic_broken_image_48)
                    .thumbnail(0.1f)
                    .centerCrop()
                    .crossFade()
                    .into(photo3Holder.mPhotos2);


            Glide.with(context)
                    .load(item.getPhotos().get(2).getTimelineFileFullPath())
                    .placeholder(R.color.alpha)
                    .error(R.mipmap.ic_broken_image_48)
                    .thumbnail(0.1f)
                    .centerCrop()
                    .crossFade()
                    .into(photo3Holder.mPhotos3);


            photo3Holder.mRowFeed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.setTimelineDetail(v, holder.getAdapterPosition(), item.getUserId(), item.getTimelineSeq());
                }
            });
            photo3Holder.mIvProfileImgFullPath.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.setTimelineUserDetail(item.getUserId(), item.getNickName(), item.getProfileImgFullPath());
                }
            });
            photo3Holder.mTxtNickName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.setTimelineUserDetail(item.getUserId(), item.getNickName(), item.getProfileImgFullPath());
                }
            });
            photo3Holder.mBtnLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.setTimelineLike(holder.getAdapterPosition(), item.getTimelineSeq());
                }
            });
            photo3Holder.mTxtLikeCnt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.setTimelineLike(holder.getAdapterPosition(), item.getTimelineSeq());
                }
            });
            photo3Holder.mBtnComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.setTimelineComment(1, holder.getAdapterPosition(), item.getTimelineSeq());
                }
            });
            photo3Holder.mTxtCommentCnt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.setTimelineComment(0, holder.getAdapterPosition(), item.getTimelineSeq());
                }
            });
            if (item.getCategoryCd().equals("004")) {
                photo3Holder.mBtnMore.setVisibility(View.GONE);
            } else {
                photo3Holder.mBtnMore.setVisibility(View.VISIBLE);
                photo3Holder.mBtnMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.setTimelineMore(holder.getAdapterPosition(), item.getUserId(), item.getTimelineSeq());
                    }
                });
            }

        } else if(holder instanceof FeedPhoto4Holder){
            // Shows only the first three photos, plus a label that counts the rest, so the item
            // needs at least three photos.
            FeedPhoto4Holder photo4Holder = (FeedPhoto4Holder) holder;

            ViewUtil.setBackground(photo4Holder.mBtnComment, new ColorFilterDrawable(context, photo4Holder.mBtnComment, R.array.image_icon, 1));
            ViewUtil.setBackground(photo4Holder.mBtnMore, new ColorFilterDrawable(context, photo4Holder.mBtnMore, R.array.image_icon, 1));

            final TimelineItem item = items.get(position);

            if(item.getLikeSelfYn().equals("1")) {
                photo4Holder.mBtnLike.setChecked(true);
            } else {
                photo4Holder.mBtnLike.setChecked(false);
            }
            photo4Holder.mTxtNickName.setText(item.getNickName());
            try {
                Date day = dateFormat.parse(item.getRegDate());
                photo4Holder.mTxtRegDate.setBase(day.getTime());
                photo4Holder.mTxtRegDate.start();
            } catch(Exception e) {
                e.printStackTrace();
            }
            photo4Holder.mTxtLikeCnt.setText(context.getString(R.string.like_cnt_title) + item.getLikeCnt());
            photo4Holder.mTxtCommentCnt.setText(context.getString(R.string.comment_cnt_title) + item.getCommentCnt());
            photo4Holder.mTxtContents.setText(item.getContents());

            Glide.with(context)
                    .load(item.getProfileImgFullPath())
                    .override(StaticObj2.dpToPx(context, 30), StaticObj2.dpToPx(context, 30))
                    .placeholder(R.color.tran)
                    .error(R.mipmap.ic_user_default)
                    .thumbnail(0.1f)
                    .centerCrop()
                    .crossFade()
                    .into(photo4Holder.mIvProfileImgFullPath);

            // These three loads use the same indexes and options as the photo3 branch. Any further
            // photos are counted by the label but never loaded here.
            Glide.with(context)
                    .load(item.getPhotos().get(0).getTimelineFileFullPath())
                    .placeholder(R.color.alpha)
                    .error(R.mipmap.ic_broken_image_48)
                    .thumbnail(0.1f)
                    .centerCrop()
                    .crossFade()
                    .into(photo4Holder.mPhotos1);

            Glide.with(context)
                    .load(item.getPhotos().get(1).getTimelineFileFullPath())
                    .placeholder(R.color.alpha)
                    .error(R.mipmap.ic_broken_image_48)
                    .thumbnail(0.1f)
                    .centerCrop()
                    .crossFade()
                    .into(photo4Holder.mPhotos2);


            Glide.with(context)
                    .load(item.getPhotos().get(2).getTimelineFileFullPath())
                    .placeholder(R.color.alpha)
                    .error(R.mipmap.ic_broken_image_48)
                    .thumbnail(0.1f)
                    .centerCrop()
                    .crossFade()
                    .into(photo4Holder.mPhotos3);


            photo4Holder.mRowFeed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.setTimelineDetail(v, holder.getAdapterPosition(), item.getUserId(), item.getTimelineSeq());
                }
            });
            photo4Holder.mIvProfileImgFullPath.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.setTimelineUserDetail(item.getUserId(), item.getNickName(), item.getProfileImgFullPath());
                }
            });
            photo4Holder.mTxtNickName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.setTimelineUserDetail(item.getUserId(), item.getNickName(), item.getProfileImgFullPath());
                }
            });
            // The label counts the photos beyond the three shown: with 7 photos it reads "+ 4"
            // followed by the fixed suffix, and with exactly three it reads "+ 0". An item with
            // fewer than three photos has already thrown at the loads above.
            photo4Holder.mTxtPhotosCnt.setText("+ " + String.valueOf(item.getPhotos().size() - 3) + "장");
            photo4Holder.mBtnLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.setTimelineLike(holder.getAdapterPosition(), item.getTimelineSeq());
                }
            });
            photo4Holder.mTxtLikeCnt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.setTimelineLike(holder.getAdapterPosition(), item.getTimelineSeq());
                }
            });
            photo4Holder.mBtnComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.setTimelineComment(1, holder.getAdapterPosition(), item.getTimelineSeq());
                }
            });
            photo4Holder.mTxtCommentCnt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.setTimelineComment(0, holder.getAdapterPosition(), item.getTimelineSeq());
                }
            });
            // Follows the same rule as the other branches: category "004" hides the more button,
            // and every other category shows it again and rebinds its handler.
            if (item.getCategoryCd().equals("004")) {
                photo4Holder.mBtnMore.setVisibility(View.GONE);
            } else {
                photo4Holder.mBtnMore.setVisibility(View.VISIBLE);
                photo4Holder.mBtnMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.setTimelineMore(holder.getAdapterPosition(), item.getUserId(), item.getTimelineSeq());
                    }
                });
            }

        }

    }
}
