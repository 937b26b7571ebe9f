/*
 * Shows one timeline post in full and lets the user like it, comment on it, copy it, edit it,
 * delete it, hide it, report it or block its author. The post's data is read from the shared
 * TimelineFragment.mTimelineData list, at the index passed in the launching intent. onCreate sets
 * the layout and calls initViews, which wires the listeners and then calls loadDetail. loadDetail
 * binds the post, adds optional order-review, link-preview and photo cards, and starts
 * loadComments, which fetches the replies and renders at most two of them. Each server call goes
 * through StaticObj2.onNetHandler(). On success, the handlers rebuild or remove the post's entry
 * in mTimelineData, push the list to TimelineFragment.mTimelineAdapter, and then refresh this
 * screen or close it. Menus are bottom sheets whose actions run 400 ms after the sheet is
 * dismissed. Destructive actions first pass through a themed confirmation dialog.
 */
package com.lanrolix.cust.Board.activity;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lanrolix.R;
import com.lanrolix.StaticObj2;
import com.lanrolix.Util.CLoading;
import com.lanrolix.Util.LinkifyCustom;
import com.lanrolix.Util.PrefUtil;
import com.lanrolix.cust.Board.fragment.TimelineFragment;
import com.lanrolix.cust.Board.item.PhotosItem;
import com.lanrolix.cust.Board.item.TimelineItem;
import com.lanrolix.cust.Board.net.Constant;
import com.lanrolix.cust.Board.net.NetListener;
import com.lanrolix.cust.Board.theme.app.BottomSheetDialog;
import com.lanrolix.cust.Board.theme.app.DialogThemeFragment;
import com.lanrolix.cust.Board.theme.app.SimpleDialogTheme;
import com.lanrolix.cust.Board.theme.app.ThemeManager;
import com.lanrolix.cust.Board.theme.drawable.ColorFilterDrawable;
import com.lanrolix.cust.Board.theme.shine.ShineButton;
import com.lanrolix.cust.Board.theme.util.ViewUtil;
import com.lanrolix.cust.Board.theme.widget.ButtonTheme;
import com.lanrolix.cust.Board.theme.widget.ExpandableTextView;
import com.lanrolix.cust.Board.theme.widget.TextSwitcherTheme;
import com.lanrolix.cust.Board.theme.widget.TextViewTheme;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is the one click listener for the header views, the like, comment and more buttons
 * and the two count views. onClick tells them apart by view id, so a view registered here needs a
 * matching case there.
 */
public class TimelineDetActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * It is final and set from a literal, so it is a compile-time constant and can serve as the
     * case label in onActivityResult. Without final, that switch would not compile. The same value
     * is passed to startActivityForResult when CommentActivity is opened.
     */
    final int requestCode = 700;
    /**
     * These are snapshots taken in loadDetail from the post's entry in the shared list, with
     * boardUserId and timelineSeq taken from the intent. Counts are kept as strings and are parsed
     * only when a handler changes them. Only commentCount is reassigned afterwards, in the comment
     * handlers and in onActivityResult.
     */
    String currentUserId, boardUserId, nickName, profileImgPath, contents, likeCount
            , commentCount, timelineSeq, metaOgTitle, metaOgImage, metaOgUrl, metaOgDesc
            , ordNo, ordEndDate, startAreaNm, destAreaNm, ordPay;
    /**
     * The post's attached photos. addPhotos iterates this list, so it must be non-null when
     * loadDetail runs. An empty list just adds no photo cards.
     */
    ArrayList<PhotosItem> photos;
    /**
     * Index of this post in TimelineFragment.mTimelineData. Every handler that rebuilds the post
     * reads and writes the shared list at this index, so the list must still hold the same post
     * there while the page is open.
     */
    int position;
    /**
     * Holds the sheet most recently created by showTimelineMenu, showCommentMenu or showProfile.
     * Each action listener dismisses whatever sheet the field holds when it is clicked, which is
     * its own sheet as long as only one sheet is open at a time.
     */
    BottomSheetDialog bottomSheet;
    /**
     * Each container is emptied in initViews and then filled with cards inflated at run time, so
     * none of them relies on children declared in the layout.
     */
    LinearLayout photosContainer = null, commentContainer = null, previewContainer = null, reviewContainer = null;
    TextViewTheme nickNameView, contentsView;
    TextSwitcherTheme likeCountView, commentCountView;
    RelativeLayout topLayout;
    ImageButton closeButton, commentButton, moreButton;
    ImageView profileImage;
    /**
     * Used as a self-updating relative-time label rather than as a stopwatch. The tick listener in
     * initViews replaces its text on every tick.
     */
    Chronometer regDateView;
    ShineButton likeButton;
    /**
     * Matches the server's registration-date strings for both the post and its comments.
     * SimpleDateFormat parses in the device's default time zone, so the resulting base is the
     * instant the string denotes in that zone.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The superclass must run first so the activity is attached before the orientation request
        // and setContentView.
        super.onCreate(savedInstanceState);
        // Below API level 26 the screen is locked to portrait. From API level 26 on, this call is
        // skipped and the orientation comes from the manifest or the platform default.
        if(Build.VERSION.SDK_INT < 26)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The layout must be in place before initViews, because each findViewById there would
        // otherwise return null and the following listener calls would throw.
        setContentView(R.layout.activity_timeline_detail);
        initViews();
    }

    private void initViews() {
        profileImage = (ImageView) findViewById(R.id.ivProfile_img_full_path);
        profileImage.setOnClickListener(this);

        nickNameView = (TextViewTheme) findViewById(R.id.txtNick_name);
        nickNameView.setOnClickListener(this);

        regDateView = (Chronometer) findViewById(R.id.txtRegDate);
        try {
            // The listener is registered before loadDetail sets a base and calls start, so the
            // very first tick already uses the relative-time text.
            regDateView.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                public void onChronometerTick(Chronometer cArg) {
                    // The base is a wall-clock value from dateFormat.parse, not an elapsedRealtime
                    // value, so elapsed time is measured against System.currentTimeMillis().
                    // Because the listener overwrites the text on each tick, the Chronometer's own
                    // counter text is never shown while it runs.
                    long time = System.currentTimeMillis() - cArg.getBase();
                    // Both values are truncated to whole units. For example, 30 hours of elapsed
                    // time gives h = 30 and d = 1.
                    int h = (int) (time / 3600000);
                    int d = (int) (time / 86400000);
                    // This is the number of minutes past the last whole hour. It is shown only
                    // when the elapsed time is under one hour, where h is 0, so it then equals
                    // whole minutes. For example, 150000 ms gives m = 2, which is passed to
                    // mm_ago.
                    int m = (int) (time - h * 3600000) / 60000;
                    String dd = String.valueOf(d);
                    String hh = String.valueOf(h);
                    String mm = String.valueOf(m);
                    // The branches run by increasing threshold: under one minute, under one hour,
                    // under one day, and under seven days (604800000 ms). For example, 5400000 ms
                    // (1.5 hours) fails the first two tests and falls into the hour branch with hh
                    // = "1".
                    if (time < 60000) {
                        cArg.setText(getString(R.string.bb_ago));
                    } else if (time < 3600000) {
                        cArg.setText(getString(R.string.mm_ago, mm));
                    } else if (time < 86400000) {
                        cArg.setText(getString(R.string.hh_ago, hh));
                    } else if (time < 604800000) {
                        cArg.setText(getString(R.string.dd_ago, dd));
                    } else {
                        // Past seven days the label switches to the absolute registration date, as
                        // a two-digit year, month and day separated by dots. This format uses the
                        // default locale, unlike the parsing format.
                        long date = cArg.getBase();
                        String dateString = new SimpleDateFormat("yy.MM.dd").format(new Date(date));
                        cArg.setText(dateString);
                        // Once the absolute date is shown, the text can no longer change, so the
                        // chronometer stops and no further ticks occur.
                        cArg.stop();
                    }
                }
            });
        } catch (Exception e) {
            // A failure while registering the listener is only logged. The chronometer then keeps
            // its default counter text once started.
            e.printStackTrace();
        }

        reviewContainer = (LinearLayout) findViewById(R.id.container_review);
        // Clearing first means that the cards added by addReview are the container's only
        // children.
        reviewContainer.removeAllViews();
        // A LayoutTransition animates each card as loadDetail adds it. The same setup is used for
        // the other three containers.
        reviewContainer.setLayoutTransition(new LayoutTransition());

        previewContainer = (LinearLayout) findViewById(R.id.container_preview);
        previewContainer.removeAllViews();
        previewContainer.setLayoutTransition(new LayoutTransition());

        photosContainer = (LinearLayout) findViewById(R.id.container_photos);
        photosContainer.removeAllViews();
        photosContainer.setLayoutTransition(new LayoutTransition());

        commentContainer = (LinearLayout) findViewById(R.id.container_comment);
        // The comment container is emptied here and again at the start of every loadComments
        // response, so each reload replaces rows instead of appending to them.
        commentContainer.removeAllViews();
        commentContainer.setLayoutTransition(new LayoutTransition());

        contentsView = (TextViewTheme) findViewById(R.id.tv_board_contents);
        topLayout = (RelativeLayout) findViewById(R.id.rl_top);
        // Tapping the top bar closes the page through onClick, the same way as the close button.
        topLayout.setOnClickListener(this);

        closeButton = (ImageButton) findViewById(R.id.ib_btn_close);
        closeButton.setOnClickListener(this);

        likeButton = (ShineButton) findViewById(R.id.btnLike);
        // The like button and the like count view share one toggle path in onClick.
        likeButton.setOnClickListener(this);

        commentButton = (ImageButton) findViewById(R.id.btnComment);
        commentButton.setOnClickListener(this);

        moreButton = (ImageButton) findViewById(R.id.btnMore);
        moreButton.setOnClickListener(this);

        likeCountView = (TextSwitcherTheme) findViewById(R.id.txtLikeCnt);
        // The count text views are clickable too. The like count toggles the like, and the comment
        // count opens CommentActivity with the keyboard hidden.
        likeCountView.setOnClickListener(this);

        commentCountView = (TextSwitcherTheme) findViewById(R.id.txtCommentCnt);
        commentCountView.setOnClickListener(this);

        // The three buttons get their icon tint through ColorFilterDrawable with the
        // R.array.image_icon resource. The close button passes 0 as the last argument where the
        // other two pass 1.
        ViewUtil.setBackground(commentButton, new ColorFilterDrawable(this, commentButton, R.array.image_icon, 1));
        ViewUtil.setBackground(moreButton, new ColorFilterDrawable(this, moreButton, R.array.image_icon, 1));
        ViewUtil.setBackground(closeButton, new ColorFilterDrawable(this, closeButton, R.array.image_icon, 0));

        // This must stay the last step, because loadDetail writes into every view looked up above.
        loadDetail();
    }

    private void loadDetail() {
        // The signed-in user's id from shared preferences, or "" when none is stored. The comment
        // menus compare it with boardUserId and with each commenter's id to decide which actions
        // to offer.
        currentUserId = PrefUtil.getAppSharedString(this, "CNS_USER_ID", "");

        Intent intent = getIntent();
        // If the extra is missing, the index defaults to 0. Every later read of
        // TimelineFragment.mTimelineData uses this index, so the launching screen must pass the
        // position the list currently holds for this post.
        position = intent.getIntExtra("position", 0);
        // The sequence number and owner id come from the intent rather than from the list entry.
        // They build every request URL and decide ownership in the menus.
        timelineSeq = intent.getStringExtra("timelineSeq");
        boardUserId = intent.getStringExtra("boardUserId");
        // The display fields are copied once from the shared entry. Later changes written back to
        // the list by the like handlers are not copied into these fields; those handlers update
        // the views directly instead.
        nickName = TimelineFragment.mTimelineData.get(position).getNickName();
        profileImgPath = TimelineFragment.mTimelineData.get(position).getProfileImgFullPath();
        photos = TimelineFragment.mTimelineData.get(position).getPhotos();
        likeCount = TimelineFragment.mTimelineData.get(position).getLikeCnt();
        commentCount = TimelineFragment.mTimelineData.get(position).getCommentCnt();
        contents = TimelineFragment.mTimelineData.get(position).getContents();
        metaOgTitle = TimelineFragment.mTimelineData.get(position).getMetaOgTitle();
        metaOgImage = TimelineFragment.mTimelineData.get(position).getMetaOgImage();
        metaOgUrl = TimelineFragment.mTimelineData.get(position).getMetaOgUrl();
        metaOgDesc = TimelineFragment.mTimelineData.get(position).getMetaOgDesc();

        // The order fields feed addReview, which adds its card only when ordNo is non-empty.
        ordNo = TimelineFragment.mTimelineData.get(position).getOrdNo();
        ordEndDate = TimelineFragment.mTimelineData.get(position).getOrdEndDate();
        startAreaNm = TimelineFragment.mTimelineData.get(position).getStartAreaNm();
        destAreaNm = TimelineFragment.mTimelineData.get(position).getDestAreaNm();
        ordPay = TimelineFragment.mTimelineData.get(position).getOrdPay();

        // The raw registration date, parsed further down with dateFormat to start the
        // relative-time label.
        String regDate = TimelineFragment.mTimelineData.get(position).getRegDate();
        // The intent must carry a categoryCd extra. The category code "004" hides the more menu,
        // and every other code shows it.
        if(intent.getStringExtra("categoryCd").equals("004")) {
            moreButton.setVisibility(View.GONE);
        } else {
            moreButton.setVisibility(View.VISIBLE);
        }

        // On Lollipop and later, the name, avatar and body views get transition names built from
        // their own content. A shared-element transition from the launching screen can match them
        // only if it uses the same strings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ViewCompat.setTransitionName(nickNameView, nickName);
            ViewCompat.setTransitionName(profileImage, profileImgPath);
            ViewCompat.setTransitionName(contentsView, contents);
        }

        nickNameView.setText(nickName);
        // The avatar is decoded at a 30 dp square. It shows a transparent placeholder, then a 10
        // percent thumbnail, then the center-cropped image, and falls back to the default user
        // icon on error.
        Glide.with(this)
                .load(profileImgPath)
                .override(StaticObj2.dpToPx(this, 30), StaticObj2.dpToPx(this, 30))
                .placeholder(R.color.tran)
                .error(R.mipmap.ic_user_default)
                .thumbnail(0.1f)
                .centerCrop()
                .crossFade()
                .into(profileImage);

        try {
            // The parsed time becomes the chronometer base, and start begins the ticks handled
            // above. If the string does not match the format, the exception is logged and the
            // label never starts.
            Date date = dateFormat.parse(regDate);
            regDateView.setBase(date.getTime());
            regDateView.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

        contentsView.setText(contents);
        // The cast assumes the view keeps its text as a Spannable after setText. LinkifyCustom
        // then marks links in place.
        LinkifyCustom.addLinks(TimelineDetActivity.this, (Spannable) contentsView.getText(), 1);
        // LinkMovementMethod is what makes the spans added above respond to taps.
        contentsView.setMovementMethod(android.text.method.LinkMovementMethod.getInstance());

        // Only "1" marks the post as liked by this user. Any other value leaves the button
        // unchecked.
        if (TimelineFragment.mTimelineData.get(position).getLikeSelfYn().equals("1")) {
            likeButton.setChecked(true);
        } else {
            likeButton.setChecked(false);
        }

        // The count labels are the title resource followed by the raw count string, with no
        // separator added here.
        likeCountView.setText(getString(R.string.like_cnt_title) + likeCount);
        commentCountView.setText(getString(R.string.comment_cnt_title) + commentCount);

        // The three cards are built synchronously from the copied fields. loadComments, called
        // last, fills the comment container later, when its network response arrives.
        addPreview();
        addReview();
        addPhotos();
        loadComments();
    }

    private void addReview() {
        // TextUtils.isEmpty treats null and "" alike, so a post without an order number gets no
        // review card.
        if(!TextUtils.isEmpty(ordNo)){
            final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The card is inflated with no parent. Its size is therefore set by the MATCH_PARENT
            // arguments of addView below rather than by the root layout parameters in the XML.
            CardView cardView = (CardView) inflater.inflate(R.layout.row_detail_review, null);
            TextViewTheme reviewDateView = (TextViewTheme) cardView.findViewById(R.id.tv_review_date);
            TextViewTheme reviewStartView = (TextViewTheme) cardView.findViewById(R.id.tv_review_start);
            TextViewTheme reviewDestView = (TextViewTheme) cardView.findViewById(R.id.tv_review_dest);
            TextViewTheme reviewPayView = (TextViewTheme) cardView.findViewById(R.id.tv_review_pay);

            reviewDateView.setText(ordEndDate);
            reviewStartView.setText(startAreaNm);
            reviewDestView.setText(destAreaNm);
            reviewPayView.setText(ordPay);
            reviewContainer.addView(cardView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        }
    }

    private void addPreview() {
        // A preview card is added only when a link URL exists. The title, description and image
        // may still be empty, in which case the image falls back to the default link icon.
        if(!TextUtils.isEmpty(metaOgUrl)){
            final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            CardView cardView = (CardView) inflater.inflate(R.layout.row_detail_preview, null);
            LinearLayout metaOgLayout = (LinearLayout) cardView.findViewById(R.id.ll_meta_og);
            ImageView metaOgImageView = (ImageView) cardView.findViewById(R.id.iv_meta_og_image);
            TextViewTheme metaOgTitleView = (TextViewTheme) cardView.findViewById(R.id.tv_meta_og_title);
            TextViewTheme metaOgUrlView = (TextViewTheme) cardView.findViewById(R.id.tv_meta_og_url);
            TextViewTheme metaOgDescView = (TextViewTheme) cardView.findViewById(R.id.tv_meta_og_desc);

            metaOgTitleView.setText(metaOgTitle);
            metaOgUrlView.setText(metaOgUrl);
            metaOgDescView.setText(metaOgDesc);
            Glide.with(this)
                    .load(metaOgImage)
                    .placeholder(R.color.tran)
                    .error(R.mipmap.ic_url_default)
                    .thumbnail(0.1f)
                    .centerCrop()
                    .crossFade()
                    .into(metaOgImageView);

            metaOgLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the preview opens the URL with ACTION_VIEW. The resolveActivity
                    // check means that, when no installed app handles the URI, the tap does
                    // nothing instead of throwing ActivityNotFoundException.
                    Uri webpage = Uri.parse(metaOgUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent);
                    }
                }
            });
            previewContainer.addView(cardView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        }
    }

    private void addPhotos() {
        // One card is added per photo, in list order.
        for (int i = 0; i < photos.size(); i++) {
            final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            CardView cardView = (CardView) inflater.inflate(R.layout.row_detail_photos, null);
            ImageView photoImage = (ImageView) cardView.findViewById(R.id.iv_photos);
            Glide.with(this)
                    .load(photos.get(i).getTimelineFileFullPath())
                    .placeholder(R.color.alpha)
                    .error(R.mipmap.ic_broken_image_48)
                    .thumbnail(0.1f)
                    .centerCrop()
                    .crossFade()
                    .into(photoImage);

            // The loop variable i is not effectively final, so the anonymous listener cannot
            // capture it. The tag carries the photo index to onClick instead.
            photoImage.setTag(i);
            photoImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // StaticObj2.duplicateClickCheck() must return false for the tap to proceed.
                    // Every other tap handler in this class uses the same guard.
                    if (!StaticObj2.duplicateClickCheck()) {
                        int index = (int) v.getTag();
                        Intent intent = new Intent(TimelineDetActivity.this, PhotosViewPagerActivity.class);
                        // The viewer receives the post's index in the shared list and the tapped
                        // photo's index, so it can look the photos up there itself.
                        intent.putExtra("position", position);
                        intent.putExtra("item", index);
                        startActivity(intent);
                        // The slide animation applies only when it is called immediately after
                        // startActivity, as here.
                        overridePendingTransition(R.anim.anim_pop_slide_in, R.anim.anim_pop_slide_out);
                    }
                }
            });
            photosContainer.addView(cardView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * The parameters shadow the fields of the same names. The listeners below capture these
     * copies, which the caller always fills from the fields.
     */
    private void showTimelineMenu(final int position, final String timelineSeq) {
        bottomSheet = new BottomSheetDialog(this, R.style.Material_App_BottomSheetDialog);
        // Ownership is decided by comparing the stored user id, read fresh from preferences, with
        // the post's owner id. Equal ids get the copy, edit and delete sheet. Any other user gets
        // copy, hide, block and report.
        if (PrefUtil.getAppSharedString(TimelineDetActivity.this, "CNS_USER_ID", "").equals(boardUserId)) {
            View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_mod_more, null);
            ButtonTheme copyButton = (ButtonTheme) dialogView.findViewById(R.id.sheet_bt_copy);
            ButtonTheme updateButton = (ButtonTheme) dialogView.findViewById(R.id.sheet_bt_update);
            ButtonTheme deleteButton = (ButtonTheme) dialogView.findViewById(R.id.sheet_bt_delete);
            copyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!StaticObj2.duplicateClickCheck()) {
                        // The sheet is dismissed first, and the action runs 400 ms later on a
                        // Handler bound to the main looper, so the sheet's dismissal can play out
                        // before the next screen, dialog or toast appears.
                        bottomSheet.dismiss();
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                try {
                                    // This is the legacy android.text.ClipboardManager. It copies
                                    // the post body held in contents as plain text, and a toast
                                    // confirms the copy.
                                    android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                    clipboard.setText(contents);
                                    Toast.makeText(TimelineDetActivity.this, getString(R.string.clipboard_copy), Toast.LENGTH_SHORT).show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 400L);
                    }
                }
            });
            updateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!StaticObj2.duplicateClickCheck()) {
                        bottomSheet.dismiss();
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                try {
                                    // The edit screen receives the post's list index and sequence
                                    // number. This page then closes, so going back from the editor
                                    // does not return here.
                                    Intent intent = new Intent(TimelineDetActivity.this, TimelineModActivity.class);
                                    intent.putExtra("position", position);
                                    intent.putExtra("timelineSeq", timelineSeq);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.anim_pop_slide_in, R.anim.anim_pop_slide_out);
                                    onClosedPage();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 400L);
                    }
                }
            });
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!StaticObj2.duplicateClickCheck()) {
                        bottomSheet.dismiss();
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                try {
                                    // Deletion always goes through a confirmation dialog. Only its
                                    // positive button reaches deleteTimeline.
                                    confirmDeleteTimeline(position, timelineSeq);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 400L);
                    }
                }
            });
            bottomSheet.contentView(dialogView).show();
        } else {
            // The non-owner sheet uses a different layout with four actions.
            View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_rej_more, null);
            ButtonTheme copyButton = (ButtonTheme) dialogView.findViewById(R.id.sheet_bt_copy);
            ButtonTheme hideButton = (ButtonTheme) dialogView.findViewById(R.id.sheet_bt_hide);
            ButtonTheme rejectButton = (ButtonTheme) dialogView.findViewById(R.id.sheet_bt_reject);
            ButtonTheme reportButton = (ButtonTheme) dialogView.findViewById(R.id.sheet_bt_report);
            copyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!StaticObj2.duplicateClickCheck()) {
                        bottomSheet.dismiss();
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                try {
                                    android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                    clipboard.setText(contents);
                                    Toast.makeText(TimelineDetActivity.this, getString(R.string.clipboard_copy), Toast.LENGTH_SHORT).show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 400L);
                    }
                }
            });
            hideButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!StaticObj2.duplicateClickCheck()) {
                        bottomSheet.dismiss();
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                try {
                                    // Hiding removes the post from the feed after confirmation.
                                    // blockTimeline does the server call and the list update.
                                    confirmHideTimeline(position, timelineSeq);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 400L);
                    }
                }
            });
            rejectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!StaticObj2.duplicateClickCheck()) {
                        bottomSheet.dismiss();
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                try {
                                    // Blocking targets the post's author, boardUserId, not a
                                    // commenter.
                                    confirmRejectUser(boardUserId);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 400L);
                    }
                }
            });
            reportButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!StaticObj2.duplicateClickCheck()) {
                        bottomSheet.dismiss();
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                try {
                                    // Reporting after confirmation ends in reportTimeline, which
                                    // also removes the post from the feed.
                                    confirmReportTimeline(position, timelineSeq);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 400L);
                    }
                }
            });
            bottomSheet.contentView(dialogView).show();
        }
    }

    /**
     * treatType selects the actions: "delete" shows only delete, "report" shows only report, and
     * any other value, such as the "all" passed for the post owner, shows both. Copy is always
     * visible. Each divider view follows the visibility of its button.
     */
    private void showCommentMenu(final String commentSeq, final String currentContents, String treatType) {
        bottomSheet = new BottomSheetDialog(this, R.style.Material_App_BottomSheetDialog);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_comment_report, null);
        View deleteView = dialogView.findViewById(R.id.sheet_v_delete);
        View reportView = dialogView.findViewById(R.id.sheet_v_report);
        ButtonTheme deleteButton = (ButtonTheme) dialogView.findViewById(R.id.sheet_bt_delete);
        ButtonTheme reportButton = (ButtonTheme) dialogView.findViewById(R.id.sheet_bt_report);
        ButtonTheme copyButton = (ButtonTheme) dialogView.findViewById(R.id.sheet_bt_copy);
        if (treatType.equals("delete")) {
            deleteButton.setVisibility(View.VISIBLE);
            reportButton.setVisibility(View.GONE);
            deleteView.setVisibility(View.VISIBLE);
            reportView.setVisibility(View.GONE);
        } else if (treatType.equals("report")) {
            deleteButton.setVisibility(View.GONE);
            reportButton.setVisibility(View.VISIBLE);
            deleteView.setVisibility(View.GONE);
            reportView.setVisibility(View.VISIBLE);
        } else {
            deleteButton.setVisibility(View.VISIBLE);
            reportButton.setVisibility(View.VISIBLE);
            deleteView.setVisibility(View.VISIBLE);
            reportView.setVisibility(View.VISIBLE);
        }
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!StaticObj2.duplicateClickCheck()) {
                    bottomSheet.dismiss();
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            try {
                                android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                // This copies the text of the comment the menu was opened for, not
                                // the post body.
                                clipboard.setText(currentContents);
                                Toast.makeText(TimelineDetActivity.this, getString(R.string.clipboard_copy), Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 400L);
                }
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!StaticObj2.duplicateClickCheck()) {
                    bottomSheet.dismiss();
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            try {
                                // The comment sequence number passes through a confirmation dialog
                                // before deleteComment sends it.
                                confirmDeleteComment(commentSeq);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 400L);
                }
            }
        });
        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!StaticObj2.duplicateClickCheck()) {
                    bottomSheet.dismiss();
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            try {
                                // As with deletion, the report runs only after the dialog's
                                // positive button.
                                confirmReportComment(commentSeq);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 400L);
                }
            }
        });
        bottomSheet.contentView(dialogView).show();
    }

    private void confirmRejectUser(final String userId) {
        // The current theme index 0 maps to the light dialog style, and any other index maps to
        // the dark style. For example, a current theme of 1 makes theme 0 and selects
        // SimpleDialogThemeDark. All six confirmation methods use this mapping.
        int theme = ThemeManager.getInstance().getCurrentTheme() == 0 ? 1 : 0;
        // An anonymous Builder subclass hooks the buttons. The negative override only delegates to
        // super, and the positive override calls blockUser after super.
        final SimpleDialogTheme.Builder builder = new SimpleDialogTheme.Builder(theme != 0 ? R.style.SimpleDialogThemeLight : R.style.SimpleDialogThemeDark) {
            @Override
            public void onNegativeActionClicked(DialogThemeFragment fragment) {
                super.onNegativeActionClicked(fragment);
            }

            @Override
            public void onPositiveActionClicked(DialogThemeFragment fragment) {
                super.onPositiveActionClicked(fragment);
                blockUser(userId);
            }
        };
        // The text is set after the builder is created. The overridden callbacks run later, when
        // the user taps a button in the shown fragment.
        builder.message(getString(R.string.user_reject_msg))
                .title(getString(R.string.user_reject))
                .positiveAction(getString(R.string.alert_OK))
                .negativeAction(getString(R.string.alert_NO));

        // The fragment is shown with a null tag, so nothing here can look it up again through the
        // fragment manager.
        DialogThemeFragment fragment = DialogThemeFragment.newInstance(builder);
        fragment.show(getSupportFragmentManager(), null);
    }

    /**
     * This confirms hiding the post. Its positive action calls blockTimeline with the same index
     * and sequence number.
     */
    private void confirmHideTimeline(final int position, final String timelineSeq) {
        int theme = ThemeManager.getInstance().getCurrentTheme() == 0 ? 1 : 0;
        final SimpleDialogTheme.Builder builder = new SimpleDialogTheme.Builder(theme != 0 ? R.style.SimpleDialogThemeLight : R.style.SimpleDialogThemeDark) {
            @Override
            public void onNegativeActionClicked(DialogThemeFragment fragment) {
                super.onNegativeActionClicked(fragment);
            }

            @Override
            public void onPositiveActionClicked(DialogThemeFragment fragment) {
                super.onPositiveActionClicked(fragment);
                blockTimeline(position, timelineSeq);
            }
        };
        builder.message(getString(R.string.timeline_hide_msg))
                .title(getString(R.string.timeline_hide))
                .positiveAction(getString(R.string.alert_OK))
                .negativeAction(getString(R.string.alert_NO));

        DialogThemeFragment fragment = DialogThemeFragment.newInstance(builder);
        fragment.show(getSupportFragmentManager(), null);
    }

    /**
     * This confirms reporting the post. Its positive action calls reportTimeline, which also
     * removes the post from the feed.
     */
    private void confirmReportTimeline(final int position, final String timelineSeq) {
        int theme = ThemeManager.getInstance().getCurrentTheme() == 0 ? 1 : 0;
        final SimpleDialogTheme.Builder builder = new SimpleDialogTheme.Builder(theme != 0 ? R.style.SimpleDialogThemeLight : R.style.SimpleDialogThemeDark) {
            @Override
            public void onNegativeActionClicked(DialogThemeFragment fragment) {
                super.onNegativeActionClicked(fragment);
            }

            @Override
            public void onPositiveActionClicked(DialogThemeFragment fragment) {
                super.onPositiveActionClicked(fragment);
                reportTimeline(position, timelineSeq);
            }
        };
        builder.message(getString(R.string.timeline_report_msg))
                .title(getString(R.string.timeline_report))
                .positiveAction(getString(R.string.alert_OK))
                .negativeAction(getString(R.string.alert_NO));

        DialogThemeFragment fragment = DialogThemeFragment.newInstance(builder);
        fragment.show(getSupportFragmentManager(), null);
    }

    /**
     * This confirms reporting a comment. Its positive action calls reportComment with the
     * comment's sequence number.
     */
    private void confirmReportComment(final String commentSeq) {
        int theme = ThemeManager.getInstance().getCurrentTheme() == 0 ? 1 : 0;
        final SimpleDialogTheme.Builder builder = new SimpleDialogTheme.Builder(theme != 0 ? R.style.SimpleDialogThemeLight : R.style.SimpleDialogThemeDark) {
            @Override
            public void onNegativeActionClicked(DialogThemeFragment fragment) {
                super.onNegativeActionClicked(fragment);
            }

            @Override
            public void onPositiveActionClicked(DialogThemeFragment fragment) {
                super.onPositiveActionClicked(fragment);
                reportComment(commentSeq);
            }
        };
        builder.message(getString(R.string.comment_report_msg))
                .title(getString(R.string.comment_report))
                .positiveAction(getString(R.string.alert_OK))
                .negativeAction(getString(R.string.alert_NO));

        DialogThemeFragment fragment = DialogThemeFragment.newInstance(builder);
        fragment.show(getSupportFragmentManager(), null);
    }

    /**
     * This confirms deleting the post. Its positive action calls deleteTimeline.
     */
    private void confirmDeleteTimeline(final int position, final String timelineSeq) {
        int theme = ThemeManager.getInstance().getCurrentTheme() == 0 ? 1 : 0;
        final SimpleDialogTheme.Builder builder = new SimpleDialogTheme.Builder(theme != 0 ? R.style.SimpleDialogThemeLight : R.style.SimpleDialogThemeDark) {
            @Override
            public void onNegativeActionClicked(DialogThemeFragment fragment) {
                super.onNegativeActionClicked(fragment);
            }

            @Override
            public void onPositiveActionClicked(DialogThemeFragment fragment) {
                super.onPositiveActionClicked(fragment);
                deleteTimeline(position, timelineSeq);
            }
        };
        builder.message(getString(R.string.timeline_del_msg))
                .title(getString(R.string.timeline_del))
                .positiveAction(getString(R.string.alert_OK))
                .negativeAction(getString(R.string.alert_NO));

        DialogThemeFragment fragment = DialogThemeFragment.newInstance(builder);
        fragment.show(getSupportFragmentManager(), null);
    }

    /**
     * This confirms deleting a comment. Its positive action calls deleteComment.
     */
    private void confirmDeleteComment(final String commentSeq) {
        int theme = ThemeManager.getInstance().getCurrentTheme() == 0 ? 1 : 0;
        final SimpleDialogTheme.Builder builder = new SimpleDialogTheme.Builder(theme != 0 ? R.style.SimpleDialogThemeLight : R.style.SimpleDialogThemeDark) {
            @Override
            public void onNegativeActionClicked(DialogThemeFragment fragment) {
                super.onNegativeActionClicked(fragment);
            }

            @Override
            public void onPositiveActionClicked(DialogThemeFragment fragment) {
                super.onPositiveActionClicked(fragment);
                deleteComment(commentSeq);
            }
        };
        builder.message(getString(R.string.comment_del_msg))
                .title(getString(R.string.comment_del))
                .positiveAction(getString(R.string.alert_OK))
                .negativeAction(getString(R.string.alert_NO));

        DialogThemeFragment fragment = DialogThemeFragment.newInstance(builder);
        fragment.show(getSupportFragmentManager(), null);
    }

    private void reportTimeline(final int position, final String timelineSeq) {
        // This POSTs the post's sequence number to the report endpoint under the version prefix
        // from Constant.getServer. On failure, the server's error code and message are shown in a
        // dialog.
        String url = Constant.getServer("v1/") + "report/timeline";
        HashMap<String, String> reqData = new HashMap<>();
        reqData.put("timeline_seq", timelineSeq);

        StaticObj2.onNetHandler().API_PostType(getSupportFragmentManager(), this, url, null, reqData, null, null, null, true, new NetListener() {
            @Override
            public void onFail(String errCode, String errMsg) {
                CLoading.showMessageDialog(getSupportFragmentManager(), TimelineDetActivity.this, errCode, errMsg);
            }

            @Override
            public void onSuccess(JSONObject jsonObj) {
                // The entry is removed from the shared list and from the adapter at the same
                // index, in that order, so both hold the same items. The page then starts closing.
                TimelineFragment.mTimelineData.remove(position);
                TimelineFragment.mTimelineAdapter.removeItem(position);
                onClosedPage();
                // The follow-up runs 400 ms later on the main looper. It hands the
                // already-shortened list to the adapter and shows the fragment's empty view when
                // no posts remain, or hides it otherwise.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        TimelineFragment.mTimelineAdapter.updateData(TimelineFragment.mTimelineData);
                        if (TimelineFragment.mTimelineData.size() == 0) {
                            TimelineFragment.mLinearEmpty.setVisibility(View.VISIBLE);
                        } else {
                            TimelineFragment.mLinearEmpty.setVisibility(View.GONE);
                        }
                    }
                }, 400L);
            }
        });
    }

    private void reportComment(final String commentSeq) {
        // The report goes to the reply-report endpoint. It carries the post's sequence number,
        // taken from the field, together with the comment's sequence number.
        String url = Constant.getServer("v1/") + "report/reply";
        HashMap<String, String> reqData = new HashMap<>();
        reqData.put("timeline_seq", timelineSeq);
        reqData.put("comment_seq", commentSeq);

        StaticObj2.onNetHandler().API_PostType(getSupportFragmentManager(), this, url, null, reqData, null, null, null, true, new NetListener() {
            @Override
            public void onFail(String errCode, String errMsg) {
                CLoading.showMessageDialog(getSupportFragmentManager(), TimelineDetActivity.this, errCode, errMsg);
            }

            @Override
            public void onSuccess(JSONObject jsonObj) {
                // The local count is reduced by one, so "5" becomes "4". Integer.parseInt needs
                // commentCount to be a plain decimal string.
                commentCount = String.valueOf(Integer.parseInt(commentCount) - 1);
                commentCountView.setText(getString(R.string.comment_cnt_title) + commentCount);

                // The shared entry is replaced by a rebuilt copy in which only the comment count
                // differs. Every other field is read back from the current entry at this
                // activity's position.
                TimelineItem item = new TimelineItem.Builder(TimelineFragment.mTimelineData.get(position).getViewType(), TimelineFragment.mTimelineData.get(position).getRowType())
                        .setTimelineSeq(TimelineFragment.mTimelineData.get(position).getTimelineSeq())
                        .setUserId(TimelineFragment.mTimelineData.get(position).getUserId())
                        .setCategoryCd(TimelineFragment.mTimelineData.get(position).getCategoryCd())
                        .setContents(TimelineFragment.mTimelineData.get(position).getContents())
                        .setLikeCnt(TimelineFragment.mTimelineData.get(position).getLikeCnt())
                        .setCommentCnt(commentCount)
                        .setNickName(TimelineFragment.mTimelineData.get(position).getNickName())
                        .setPhotos(TimelineFragment.mTimelineData.get(position).getPhotos())
                        .setLikeSelfYn(TimelineFragment.mTimelineData.get(position).getLikeSelfYn())
                        .setRegDate(TimelineFragment.mTimelineData.get(position).getRegDate())
                        .setProfileImgFullPath(TimelineFragment.mTimelineData.get(position).getProfileImgFullPath())
                        .setMetaOgTitle(TimelineFragment.mTimelineData.get(position).getMetaOgTitle())
                        .setMetaOgImage(TimelineFragment.mTimelineData.get(position).getMetaOgImage())
                        .setMetaOgUrl(TimelineFragment.mTimelineData.get(position).getMetaOgUrl())
                        .setMetaOgDesc(TimelineFragment.mTimelineData.get(position).getMetaOgDesc())
                        .setOrdNo(TimelineFragment.mTimelineData.get(position).getOrdNo())
                        .setOrdEndDate(TimelineFragment.mTimelineData.get(position).getOrdEndDate())
                        .setStartAreaNm(TimelineFragment.mTimelineData.get(position).getStartAreaNm())
                        .setDestAreaNm(TimelineFragment.mTimelineData.get(position).getDestAreaNm())
                        .setOrdPay(TimelineFragment.mTimelineData.get(position).getOrdPay())
                        .build();
                // After the replacement, the adapter is refreshed with the whole list so the feed
                // row shows the new count.
                TimelineFragment.mTimelineData.set(position, item);
                TimelineFragment.mTimelineAdapter.updateData(TimelineFragment.mTimelineData);

                // Reloading makes the comment list on this page match the server after the report.
                loadComments();
            }
        });
    }

    private void blockUser(final String userId) {
        // This POSTs the post author's id to the block endpoint.
        String url = Constant.getServer("v1/") + "block/user";
        HashMap<String, String> reqData = new HashMap<>();
        reqData.put("block_user_id", userId);
        StaticObj2.onNetHandler().API_PostType(getSupportFragmentManager(), this, url, null, reqData, null, null, null, true, new NetListener() {
            @Override
            public void onFail(String errCode, String errMsg) {
                CLoading.showMessageDialog(getSupportFragmentManager(), TimelineDetActivity.this, errCode, errMsg);
            }

            @Override
            public void onSuccess(JSONObject jsonObj) {
                // On success the page closes, and the fragment's search is re-run with its current
                // search type and user id so the feed reloads from the server.
                onClosedPage();
                TimelineFragment.timelineSearch("0", TimelineFragment.mSearchType, TimelineFragment.mSearchUserId);
            }
        });
    }

    private void blockTimeline(final int position, final String timelineSeq) {
        // Hiding the post is a POST of its sequence number to the block-timeline endpoint. The
        // success path matches reportTimeline.
        String url = Constant.getServer("v1/") + "block/timeline";
        HashMap<String, String> reqData = new HashMap<>();
        reqData.put("timeline_seq", timelineSeq);
        StaticObj2.onNetHandler().API_PostType(getSupportFragmentManager(), this, url, null, reqData, null, null, null, true, new NetListener() {
            @Override
            public void onFail(String errCode, String errMsg) {
                CLoading.showMessageDialog(getSupportFragmentManager(), TimelineDetActivity.this, errCode, errMsg);
            }

            @Override
            public void onSuccess(JSONObject jsonObj) {
                // The list and adapter are shortened at the same index before the page closes. The
                // delayed block then syncs the adapter and the empty view.
                TimelineFragment.mTimelineData.remove(position);
                TimelineFragment.mTimelineAdapter.removeItem(position);
                onClosedPage();
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        TimelineFragment.mTimelineAdapter.updateData(TimelineFragment.mTimelineData);
                        if (TimelineFragment.mTimelineData.size() == 0) {
                            TimelineFragment.mLinearEmpty.setVisibility(View.VISIBLE);
                        } else {
                            TimelineFragment.mLinearEmpty.setVisibility(View.GONE);
                        }
                    }
                }, 400L);
            }
        });
    }

    private void deleteTimeline(final int position, final String timelineSeq) {
        // The sequence number is part of the URL path of this DELETE request, and no request data
        // is sent.
        String url = Constant.getServer("v1/") + "timeline/" + timelineSeq;
        StaticObj2.onNetHandler().API_DeleteType(getSupportFragmentManager(), this, url, null, null, true, new NetListener() {
            @Override
            public void onFail(String errCode, String errMsg) {
                CLoading.showMessageDialog(getSupportFragmentManager(), TimelineDetActivity.this, errCode, errMsg);
            }

            @Override
            public void onSuccess(JSONObject jsonObj) {
                // After deletion, the feed drops the post exactly as in the report and hide
                // handlers.
                TimelineFragment.mTimelineData.remove(position);
                TimelineFragment.mTimelineAdapter.removeItem(position);
                onClosedPage();
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        TimelineFragment.mTimelineAdapter.updateData(TimelineFragment.mTimelineData);
                        if (TimelineFragment.mTimelineData.size() == 0) {
                            TimelineFragment.mLinearEmpty.setVisibility(View.VISIBLE);
                        } else {
                            TimelineFragment.mLinearEmpty.setVisibility(View.GONE);
                        }
                    }
                }, 400L);
            }
        });
    }

    private void deleteComment(final String commentSeq) {
        // The DELETE targets the post's reply path and passes the comment's sequence number as
        // request data.
        String url = Constant.getServer("v1/") + "timeline/" + timelineSeq + "/reply";
        HashMap<String, String> reqData = new HashMap<>();
        reqData.put("comment_seq", commentSeq);
        StaticObj2.onNetHandler().API_DeleteType(getSupportFragmentManager(), this, url, null, reqData, true, new NetListener() {
            @Override
            public void onFail(String errCode, String errMsg) {
                CLoading.showMessageDialog(getSupportFragmentManager(), TimelineDetActivity.this, errCode, errMsg);
            }

            @Override
            public void onSuccess(JSONObject jsonObj) {
                // The count is decremented the same way as in reportComment, and the label is
                // refreshed before the shared entry is rebuilt.
                commentCount = String.valueOf(Integer.parseInt(commentCount) - 1);
                commentCountView.setText(getString(R.string.comment_cnt_title) + commentCount);

                // The shared entry is rebuilt with only the new comment count changed, so the feed
                // row and this page stay in agreement.
                TimelineItem item = new TimelineItem.Builder(TimelineFragment.mTimelineData.get(position).getViewType(), TimelineFragment.mTimelineData.get(position).getRowType())
                        .setTimelineSeq(TimelineFragment.mTimelineData.get(position).getTimelineSeq())
                        .setUserId(TimelineFragment.mTimelineData.get(position).getUserId())
                        .setCategoryCd(TimelineFragment.mTimelineData.get(position).getCategoryCd())
                        .setContents(TimelineFragment.mTimelineData.get(position).getContents())
                        .setLikeCnt(TimelineFragment.mTimelineData.get(position).getLikeCnt())
                        .setCommentCnt(commentCount)
                        .setNickName(TimelineFragment.mTimelineData.get(position).getNickName())
                        .setPhotos(TimelineFragment.mTimelineData.get(position).getPhotos())
                        .setLikeSelfYn(TimelineFragment.mTimelineData.get(position).getLikeSelfYn())
                        .setRegDate(TimelineFragment.mTimelineData.get(position).getRegDate())
                        .setProfileImgFullPath(TimelineFragment.mTimelineData.get(position).getProfileImgFullPath())
                        .setMetaOgTitle(TimelineFragment.mTimelineData.get(position).getMetaOgTitle())
                        .setMetaOgImage(TimelineFragment.mTimelineData.get(position).getMetaOgImage())
                        .setMetaOgUrl(TimelineFragment.mTimelineData.get(position).getMetaOgUrl())
                        .setMetaOgDesc(TimelineFragment.mTimelineData.get(position).getMetaOgDesc())
                        .setOrdNo(TimelineFragment.mTimelineData.get(position).getOrdNo())
                        .setOrdEndDate(TimelineFragment.mTimelineData.get(position).getOrdEndDate())
                        .setStartAreaNm(TimelineFragment.mTimelineData.get(position).getStartAreaNm())
                        .setDestAreaNm(TimelineFragment.mTimelineData.get(position).getDestAreaNm())
                        .setOrdPay(TimelineFragment.mTimelineData.get(position).getOrdPay())
                        .build();
                TimelineFragment.mTimelineData.set(position, item);
                TimelineFragment.mTimelineAdapter.updateData(TimelineFragment.mTimelineData);

                // The remaining comments are fetched again from the server, and the container is
                // replaced with them.
                loadComments();
            }
        });
    }

    private void loadComments() {
        // This GETs the post's replies starting at offset "0". Each response, success or failure,
        // goes to the listener below.
        String url = Constant.getServer("v1/") + "timeline/" + timelineSeq + "/reply";
        HashMap<String, String> reqData = new HashMap<>();
        reqData.put("offset", "0");
        StaticObj2.onNetHandler().API_GetType(getSupportFragmentManager(), this, url, reqData, false, new NetListener() {
            @Override
            public void onFail(String errCode, String errMsg) {
                CLoading.showMessageDialog(getSupportFragmentManager(), TimelineDetActivity.this, errCode, errMsg);
            }

            @Override
            public void onSuccess(JSONObject jsonObj) {
                try {
                    // The container is cleared at the start of each response, so calling this
                    // method again after a delete, report or return from CommentActivity replaces
                    // the rows instead of duplicating them.
                    commentContainer.removeAllViews();
                    // The response must contain items.list. If either key is missing, a
                    // JSONException jumps to the catch at the end, and nothing is rendered.
                    JSONObject items = jsonObj.getJSONObject("items");
                    JSONArray jsonArray = items.getJSONArray("list");
                    int total_count = 0;
                    // JSONObject.isNull is true both for a missing key and for JSON null, so in
                    // either case the header shows 0.
                    if (!items.isNull("total_count")) {
                        total_count = items.getInt("total_count");
                    }

                    // The loop walks the list backwards but renders only indices 1 and 0. For
                    // example, with five comments the header is added at i = 4, then the card for
                    // index 1, then the card for index 0, so the second item appears above the
                    // first.
                    for (int i = jsonArray.length() - 1; i >= 0; i--) {
                        // The header is created only on the first pass. An empty list never enters
                        // the loop, so the container then stays empty with no header.
                        if (i == jsonArray.length() - 1) {
                            TextViewTheme titleText = new TextViewTheme(TimelineDetActivity.this);
                            // Theme 0 gets the light body style and theme 1 the dark one. Any
                            // other theme value leaves the view's default style.
                            int theme = ThemeManager.getInstance().getCurrentTheme();
                            if (theme == 0) {
                                titleText.applyStyle(R.style.LightBodyText);
                            } else if (theme == 1) {
                                titleText.applyStyle(R.style.DarkBodyText);
                            }

                            titleText.setPadding(StaticObj2.dpToPx(TimelineDetActivity.this, 8), StaticObj2.dpToPx(TimelineDetActivity.this, 8), StaticObj2.dpToPx(TimelineDetActivity.this, 8), StaticObj2.dpToPx(TimelineDetActivity.this, 8));
                            // The header is disabled, so it does not react as a clickable view.
                            titleText.setEnabled(false);
                            // The header shows the server's total count rather than the number of
                            // cards, so it can exceed the two rows rendered below.
                            titleText.setText(getString(R.string.comment_cnt_title) + "[ " + total_count + " ]");

                            commentContainer.addView(titleText);
                        }

                        // Only the first two comments of the response get a card. The others count
                        // toward the header total only.
                        if (i == 0 || i == 1) {
                            final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            // Each rendered comment gets its own photo list, filled from its
                            // photos array below.
                            ArrayList<PhotosItem> photosData = new ArrayList<>();

                            JSONObject row = jsonArray.getJSONObject(i);
                            // Every field falls back to a default when it is null or missing. The
                            // sequence number falls back to "0" and the text fields to "".
                            String commentSeq = "0";
                            if (!row.isNull("comment_seq")) {
                                commentSeq = row.get("comment_seq").toString();
                            }
                            String currentContents = "";
                            if (!row.isNull("comment")) {
                                currentContents = row.get("comment").toString();
                            }
                            // Despite its name, this holds the commenter's user id, or "0" when
                            // absent. The more button compares it with currentUserId to pick the
                            // menu mode.
                            String treatType = "0";
                            if (!row.isNull("user_id")) {
                                treatType = row.get("user_id").toString();
                            }
                            String userName = "";
                            if (!row.isNull("nick_name")) {
                                userName = row.get("nick_name").toString();
                            }
                            String regDate = "";
                            if (!row.isNull("reg_date")) {
                                regDate = row.get("reg_date").toString();
                            }
                            String profileImgFullPath = "";
                            if (!row.isNull("profile_img_full_path")) {
                                profileImgFullPath = row.get("profile_img_full_path").toString();
                            }
                            String previewTitle = "";
                            if (!row.isNull("meta_og_title")) {
                                previewTitle = row.get("meta_og_title").toString();
                            }
                            String previewImgPath = "";
                            if (!row.isNull("meta_og_image")) {
                                previewImgPath = row.get("meta_og_image").toString();
                            }
                            String previewUrl = "";
                            if (!row.isNull("meta_og_url")) {
                                previewUrl = row.get("meta_og_url").toString();
                            }
                            String previewDesc = "";
                            if (!row.isNull("meta_og_desc")) {
                                previewDesc = row.get("meta_og_desc").toString();
                            }

                            // The photos array is required. If it is missing, a JSONException
                            // abandons the rest of the loop, and only the cards already added stay
                            // on screen.
                            JSONArray fileArray = row.getJSONArray("photos");
                            for (int j = 0; j < fileArray.length(); j++) {
                                JSONObject photo = fileArray.getJSONObject(j);
                                String commentFileSeq = "0";
                                if (!photo.isNull("comment_file_seq")) {
                                    commentFileSeq = photo.get("comment_file_seq").toString();
                                }
                                String commentFileFullPath = "";
                                if (!photo.isNull("comment_file_full_path")) {
                                    commentFileFullPath = photo.get("comment_file_full_path").toString();
                                }

                                // Comment attachments reuse PhotosItem, built from the file's
                                // sequence number and full path.
                                photosData.add(new PhotosItem(commentFileSeq, commentFileFullPath));
                            }

                            final CardView cardView;
                            // A fresh, empty SparseBooleanArray is created for every row and
                            // passed to the row's ExpandableTextView together with the row index.
                            SparseBooleanArray selectedItems = new SparseBooleanArray();
                            // The layout is chosen by content. A comment with photos uses the
                            // photo row, one with a link URL uses the preview row, and any other
                            // comment uses the plain text row.
                            if (photosData.size() == 0) {
                                if (!TextUtils.isEmpty(previewUrl)) {
                                    cardView = (CardView) inflater.inflate(R.layout.row_preview_comment, null);
                                    ImageView ivProfile = (ImageView) cardView.findViewById(R.id.ivProfileImgFullPath);
                                    final ExpandableTextView txtContents = (ExpandableTextView) cardView.findViewById(R.id.txtContents);
                                    TextViewTheme txtNickName = (TextViewTheme) cardView.findViewById(R.id.txtNickName);
                                    ImageButton btnMore = (ImageButton) cardView.findViewById(R.id.btnMore);

                                    TextViewTheme metaOgTitleView = (TextViewTheme) cardView.findViewById(R.id.tv_meta_og_title);
                                    TextViewTheme metaOgUrlView = (TextViewTheme) cardView.findViewById(R.id.tv_meta_og_url);
                                    TextViewTheme metaOgDescView = (TextViewTheme) cardView.findViewById(R.id.tv_meta_og_desc);
                                    ImageView metaOgImageView = (ImageView) cardView.findViewById(R.id.iv_meta_og_image);
                                    LinearLayout metaOgLayout = (LinearLayout) cardView.findViewById(R.id.ll_meta_og);

                                    // The more icon is tinted the same way as the post's own more
                                    // button.
                                    ViewUtil.setBackground(btnMore, new ColorFilterDrawable(cardView.getContext(), btnMore, R.array.image_icon, 1));
                                    // The row's locals are reassigned after their declaration, so
                                    // they are not effectively final. These final copies let the
                                    // anonymous listeners capture them.
                                    final String _userId = treatType;
                                    final String _commentSeq = commentSeq, _currentContents = currentContents;
                                    btnMore.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The checks run top to bottom. A post owner who wrote
                                            // the comment gets delete only. A post owner viewing
                                            // someone else's comment gets both actions. The
                                            // comment's author gets delete. Everyone else gets
                                            // report only. For example, with currentUserId "a",
                                            // boardUserId "b" and commenter "a", the third branch
                                            // picks "delete".
                                            if (currentUserId.equals(boardUserId) && currentUserId.equals(_userId)) {
                                                showCommentMenu(_commentSeq, _currentContents,"delete");
                                            } else if (currentUserId.equals(boardUserId)) {
                                                showCommentMenu(_commentSeq, _currentContents,"all");
                                            } else if (currentUserId.equals(_userId)) {
                                                showCommentMenu(_commentSeq, _currentContents,"delete");
                                            } else {
                                                showCommentMenu(_commentSeq, _currentContents,"report");
                                            }
                                        }
                                    });

                                    final String _userName = userName, _profileImgFullPath = profileImgFullPath;
                                    ivProfile.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Tapping the avatar or the nickname opens the profile
                                            // sheet with this commenter's name and image.
                                            showProfile(_userName, _profileImgFullPath);
                                        }
                                    });
                                    txtNickName.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            showProfile(_userName, _profileImgFullPath);
                                        }
                                    });

                                    final String _previewUrl = previewUrl;
                                    metaOgLayout.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The link opens with ACTION_VIEW only if some
                                            // installed app can resolve it.
                                            Uri webpage = Uri.parse(_previewUrl);
                                            Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                                            if (intent.resolveActivity(getPackageManager()) != null) {
                                                startActivity(intent);
                                            }
                                        }
                                    });

                                    final Chronometer txtRegDate = (Chronometer) cardView.findViewById(R.id.txtRegDate);
                                    try {
                                        // The thresholds and text are the same as those of the
                                        // post's date label, registered before the base is set and
                                        // started below.
                                        txtRegDate.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                                            public void onChronometerTick(Chronometer cArg) {
                                                long time = System.currentTimeMillis() - cArg.getBase();
                                                int h = (int) (time / 3600000);
                                                int d = (int) (time / 86400000);
                                                // As in the post's label, this counts minutes past
                                                // the whole hour and is shown only under one hour.
                                                int m = (int) (time - h * 3600000) / 60000;
                                                String dd = String.valueOf(d);
                                                String hh = String.valueOf(h);
                                                String mm = String.valueOf(m);
                                                if (time < 60000) {
                                                    cArg.setText(getString(R.string.bb_ago));
                                                } else if (time < 3600000) {
                                                    cArg.setText(getString(R.string.mm_ago, mm));
                                                } else if (time < 86400000) {
                                                    cArg.setText(getString(R.string.hh_ago, hh));
                                                } else if (time < 604800000) {
                                                    cArg.setText(getString(R.string.dd_ago, dd));
                                                } else {
                                                    long date = cArg.getBase();
                                                    String dateString = new SimpleDateFormat("yy.MM.dd").format(new Date(date));
                                                    cArg.setText(dateString);
                                                    // After seven days the row shows its fixed date and
                                                    // stops ticking.
                                                    cArg.stop();
                                                }
                                            }
                                        });
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    txtNickName.setText(userName);
                                    metaOgTitleView.setText(previewTitle);
                                    metaOgUrlView.setText(previewUrl);
                                    metaOgDescView.setText(previewDesc);
                                    // The preview image falls back to the default link icon if it
                                    // fails to load.
                                    Glide.with(TimelineDetActivity.this)
                                            .load(previewImgPath)
                                            .placeholder(R.color.tran)
                                            .error(R.mipmap.ic_url_default)
                                            .thumbnail(0.1f)
                                            .centerCrop()
                                            .crossFade()
                                            .into(metaOgImageView);

                                    try {
                                        // If the comment's date string does not parse, the
                                        // chronometer is never started, and the row shows its
                                        // default counter text.
                                        Date date = dateFormat.parse(regDate);
                                        txtRegDate.setBase(date.getTime());
                                        txtRegDate.start();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // The avatar is loaded exactly like the post author's: 30 dp
                                    // square, with the default user icon on error.
                                    Glide.with(TimelineDetActivity.this)
                                            .load(profileImgFullPath)
                                            .override(StaticObj2.dpToPx(TimelineDetActivity.this, 30), StaticObj2.dpToPx(TimelineDetActivity.this, 30))
                                            .placeholder(R.color.tran)
                                            .error(R.mipmap.ic_user_default)
                                            .thumbnail(0.1f)
                                            .centerCrop()
                                            .crossFade()
                                            .into(ivProfile);

                                    // The comment text goes to ExpandableTextView with this row's
                                    // state array and index.
                                    txtContents.setText(currentContents, selectedItems, i);

                                    commentContainer.addView(cardView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                                } else {
                                    // This row has no link and no photos, so it uses the plain
                                    // text layout, with the same menu, profile and date wiring as
                                    // above.
                                    cardView = (CardView) inflater.inflate(R.layout.row_writing_comment, null);
                                    ImageView ivProfile = (ImageView) cardView.findViewById(R.id.ivProfileImgFullPath);
                                    final ExpandableTextView txtContents = (ExpandableTextView) cardView.findViewById(R.id.txtContents);
                                    TextViewTheme txtNickName = (TextViewTheme) cardView.findViewById(R.id.txtNickName);
                                    ImageButton btnMore = (ImageButton) cardView.findViewById(R.id.btnMore);

                                    ViewUtil.setBackground(btnMore, new ColorFilterDrawable(cardView.getContext(), btnMore, R.array.image_icon, 1));
                                    // Final copies again, so the listeners below can capture the
                                    // row's values.
                                    final String _userId = treatType;
                                    final String _commentSeq = commentSeq, _currentContents = currentContents;
                                    btnMore.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // This is the same menu-mode table as the preview row.
                                            if (currentUserId.equals(boardUserId) && currentUserId.equals(_userId)) {
                                                showCommentMenu(_commentSeq, _currentContents,"delete");
                                            } else if (currentUserId.equals(boardUserId)) {
                                                showCommentMenu(_commentSeq, _currentContents,"all");
                                            } else if (currentUserId.equals(_userId)) {
                                                showCommentMenu(_commentSeq, _currentContents,"delete");
                                            } else {
                                                showCommentMenu(_commentSeq, _currentContents,"report");
                                            }
                                        }
                                    });

                                    final String _userName = userName, _profileImgFullPath = profileImgFullPath;
                                    ivProfile.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            showProfile(_userName, _profileImgFullPath);
                                        }
                                    });
                                    txtNickName.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            showProfile(_userName, _profileImgFullPath);
                                        }
                                    });

                                    final Chronometer txtRegDate = (Chronometer) cardView.findViewById(R.id.txtRegDate);
                                    try {
                                        // The relative-time logic is the same as in the other
                                        // rows.
                                        txtRegDate.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                                            public void onChronometerTick(Chronometer cArg) {
                                                long time = System.currentTimeMillis() - cArg.getBase();
                                                int h = (int) (time / 3600000);
                                                int d = (int) (time / 86400000);
                                                int m = (int) (time - h * 3600000) / 60000;
                                                String dd = String.valueOf(d);
                                                String hh = String.valueOf(h);
                                                String mm = String.valueOf(m);
                                                if (time < 60000) {
                                                    cArg.setText(getString(R.string.bb_ago));
                                                } else if (time < 3600000) {
                                                    cArg.setText(getString(R.string.mm_ago, mm));
                                                } else if (time < 86400000) {
                                                    cArg.setText(getString(R.string.hh_ago, hh));
                                                } else if (time < 604800000) {
                                                    cArg.setText(getString(R.string.dd_ago, dd));
                                                } else {
                                                    long date = cArg.getBase();
                                                    String dateString = new SimpleDateFormat("yy.MM.dd").format(new Date(date));
                                                    cArg.setText(dateString);
                                                    cArg.stop();
                                                }
                                            }
                                        });
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    txtNickName.setText(userName);

                                    try {
                                        // A failed parse leaves this row's label unstarted.
                                        Date date = dateFormat.parse(regDate);
                                        txtRegDate.setBase(date.getTime());
                                        txtRegDate.start();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    Glide.with(TimelineDetActivity.this)
                                            .load(profileImgFullPath)
                                            .override(StaticObj2.dpToPx(TimelineDetActivity.this, 30), StaticObj2.dpToPx(TimelineDetActivity.this, 30))
                                            .placeholder(R.color.tran)
                                            .error(R.mipmap.ic_user_default)
                                            .thumbnail(0.1f)
                                            .centerCrop()
                                            .crossFade()
                                            .into(ivProfile);

                                    // Each row passes its own loop index with the text.
                                    txtContents.setText(currentContents, selectedItems, i);

                                    commentContainer.addView(cardView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                                }
                            } else {
                                // This comment has attachments, so it uses the photo row. That
                                // layout has a single image slot.
                                cardView = (CardView) inflater.inflate(R.layout.row_photo_comment, null);
                                ImageView ivProfile = (ImageView) cardView.findViewById(R.id.ivProfileImgFullPath);
                                ImageView ivPhoto1 = (ImageView) cardView.findViewById(R.id.ivPhotos1);
                                final ExpandableTextView txtContents = (ExpandableTextView) cardView.findViewById(R.id.txtContents);
                                TextViewTheme txtNickName = (TextViewTheme) cardView.findViewById(R.id.txtNickName);
                                ImageButton btnMore = (ImageButton) cardView.findViewById(R.id.btnMore);

                                ViewUtil.setBackground(btnMore, new ColorFilterDrawable(cardView.getContext(), btnMore, R.array.image_icon, 1));
                                final String _userId = treatType;
                                final String _commentSeq = commentSeq, _currentContents = currentContents;
                                // The menu-mode rules are the same as in the text rows.
                                btnMore.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (currentUserId.equals(boardUserId) && currentUserId.equals(_userId)) {
                                            showCommentMenu(_commentSeq, _currentContents,"delete");
                                        } else if (currentUserId.equals(boardUserId)) {
                                            showCommentMenu(_commentSeq, _currentContents,"all");
                                        } else if (currentUserId.equals(_userId)) {
                                            showCommentMenu(_commentSeq, _currentContents,"delete");
                                        } else {
                                            showCommentMenu(_commentSeq, _currentContents,"report");
                                        }
                                    }
                                });

                                final String _userName = userName, _profileImgFullPath = profileImgFullPath;
                                ivProfile.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        showProfile(_userName, _profileImgFullPath);
                                    }
                                });
                                txtNickName.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        showProfile(_userName, _profileImgFullPath);
                                    }
                                });

                                final Chronometer txtRegDate = (Chronometer) cardView.findViewById(R.id.txtRegDate);
                                try {
                                    // The date ticking is the same as in the other comment rows.
                                    txtRegDate.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                                        public void onChronometerTick(Chronometer cArg) {
                                            long time = System.currentTimeMillis() - cArg.getBase();
                                            int h = (int) (time / 3600000);
                                            int d = (int) (time / 86400000);
                                            int m = (int) (time - h * 3600000) / 60000;
                                            String dd = String.valueOf(d);
                                            String hh = String.valueOf(h);
                                            String mm = String.valueOf(m);
                                            if (time < 60000) {
                                                cArg.setText(getString(R.string.bb_ago));
                                            } else if (time < 3600000) {
                                                cArg.setText(getString(R.string.mm_ago, mm));
                                            } else if (time < 86400000) {
                                                cArg.setText(getString(R.string.hh_ago, hh));
                                            } else if (time < 604800000) {
                                                cArg.setText(getString(R.string.dd_ago, dd));
                                            } else {
                                                long date = cArg.getBase();
                                                String dateString = new SimpleDateFormat("yy.MM.dd").format(new Date(date));
                                                cArg.setText(dateString);
                                                cArg.stop();
                                            }
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                txtNickName.setText(userName);

                                try {
                                    // A date string that does not parse only skips starting this
                                    // row's chronometer.
                                    Date date = dateFormat.parse(regDate);
                                    txtRegDate.setBase(date.getTime());
                                    txtRegDate.start();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                Glide.with(TimelineDetActivity.this)
                                        .load(profileImgFullPath)
                                        .override(StaticObj2.dpToPx(TimelineDetActivity.this, 30), StaticObj2.dpToPx(TimelineDetActivity.this, 30))
                                        .placeholder(R.color.tran)
                                        .error(R.mipmap.ic_user_default)
                                        .thumbnail(0.1f)
                                        .centerCrop()
                                        .crossFade()
                                        .into(ivProfile);
                                // Only the first attachment is shown, even when the comment has
                                // more than one.
                                Glide.with(TimelineDetActivity.this)
                                        .load(photosData.get(0).getTimelineFileFullPath())
                                        .placeholder(R.color.alpha)
                                        .error(R.mipmap.ic_broken_image_48)
                                        .thumbnail(0.1f)
                                        .centerCrop()
                                        .crossFade()
                                        .into(ivPhoto1);
                                // photosData is assigned once, so it is effectively final and is
                                // captured directly. Tapping opens PhotosActivity with the first
                                // attachment's URL.
                                ivPhoto1.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (!StaticObj2.duplicateClickCheck()) {
                                            Intent intent = new Intent(TimelineDetActivity.this, com.lanrolix.cust.Board.activity.PhotosActivity.class);
                                            intent.putExtra("imgUrl", photosData.get(0).getTimelineFileFullPath());
                                            startActivity(intent);
                                            overridePendingTransition(R.anim.anim_pop_slide_in, R.anim.anim_pop_slide_out);
                                        }
                                    }
                                });

                                txtContents.setText(currentContents, selectedItems, i);

                                commentContainer.addView(cardView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void likeTimeline(final int position, final String timelineSeq) {
        // This POSTs to the post's like path with no request data.
        String url = Constant.getServer("v1/") + "timeline/" + timelineSeq + "/like";
        StaticObj2.onNetHandler().API_PostType(getSupportFragmentManager(), this, url, null, null, null, null, null, true, new NetListener() {
            @Override
            public void onFail(String errCode, String errMsg) {
                // On failure, the server message is shown, and the entry is rebuilt from its own
                // current values, so the adapter is refreshed with an unchanged like state and
                // count.
                CLoading.showMessageDialog(getSupportFragmentManager(), TimelineDetActivity.this, errCode, errMsg);
                TimelineItem item = new TimelineItem.Builder(TimelineFragment.mTimelineData.get(position).getViewType(), TimelineFragment.mTimelineData.get(position).getRowType())
                        .setTimelineSeq(TimelineFragment.mTimelineData.get(position).getTimelineSeq())
                        .setUserId(TimelineFragment.mTimelineData.get(position).getUserId())
                        .setCategoryCd(TimelineFragment.mTimelineData.get(TimelineDetActivity.this.position).getCategoryCd())
                        .setContents(TimelineFragment.mTimelineData.get(position).getContents())
                        .setLikeCnt(TimelineFragment.mTimelineData.get(position).getLikeCnt())
                        .setCommentCnt(TimelineFragment.mTimelineData.get(position).getCommentCnt())
                        .setNickName(TimelineFragment.mTimelineData.get(position).getNickName())
                        .setPhotos(TimelineFragment.mTimelineData.get(position).getPhotos())
                        .setLikeSelfYn(TimelineFragment.mTimelineData.get(position).getLikeSelfYn())
                        .setRegDate(TimelineFragment.mTimelineData.get(position).getRegDate())
                        .setProfileImgFullPath(TimelineFragment.mTimelineData.get(position).getProfileImgFullPath())
                        .setMetaOgTitle(TimelineFragment.mTimelineData.get(TimelineDetActivity.this.position).getMetaOgTitle())
                        .setMetaOgImage(TimelineFragment.mTimelineData.get(TimelineDetActivity.this.position).getMetaOgImage())
                        .setMetaOgUrl(TimelineFragment.mTimelineData.get(TimelineDetActivity.this.position).getMetaOgUrl())
                        .setMetaOgDesc(TimelineFragment.mTimelineData.get(TimelineDetActivity.this.position).getMetaOgDesc())
                        .setOrdNo(TimelineFragment.mTimelineData.get(TimelineDetActivity.this.position).getOrdNo())
                        .setOrdEndDate(TimelineFragment.mTimelineData.get(TimelineDetActivity.this.position).getOrdEndDate())
                        .setStartAreaNm(TimelineFragment.mTimelineData.get(TimelineDetActivity.this.position).getStartAreaNm())
                        .setDestAreaNm(TimelineFragment.mTimelineData.get(TimelineDetActivity.this.position).getDestAreaNm())
                        .setOrdPay(TimelineFragment.mTimelineData.get(TimelineDetActivity.this.position).getOrdPay())
                        .build();
                TimelineFragment.mTimelineData.set(position, item);
                TimelineFragment.mTimelineAdapter.updateData(TimelineFragment.mTimelineData);
            }

            @Override
            public void onSuccess(JSONObject jsonObj) {
                int likeCnt;
                try {
                    // The count is parsed from the shared entry, not from the likeCount field, and
                    // falls back to 0 when it is not numeric. For example, "12" gives 13 after the
                    // increment below, and "" gives 1.
                    likeCnt = Integer.parseInt(TimelineFragment.mTimelineData.get(position).getLikeCnt());
                } catch (Exception e) {
                    likeCnt = 0;
                }

                // The rebuilt entry carries the incremented count and likeSelfYn "1". The next tap
                // on the like button or count therefore sends an unlike.
                TimelineItem item = new TimelineItem.Builder(TimelineFragment.mTimelineData.get(position).getViewType(), TimelineFragment.mTimelineData.get(position).getRowType())
                        .setTimelineSeq(TimelineFragment.mTimelineData.get(position).getTimelineSeq())
                        .setUserId(TimelineFragment.mTimelineData.get(position).getUserId())
                        .setCategoryCd(TimelineFragment.mTimelineData.get(TimelineDetActivity.this.position).getCategoryCd())
                        .setContents(TimelineFragment.mTimelineData.get(position).getContents())
                        .setLikeCnt(String.valueOf(likeCnt + 1))
                        .setCommentCnt(TimelineFragment.mTimelineData.get(position).getCommentCnt())
                        .setNickName(TimelineFragment.mTimelineData.get(position).getNickName())
                        .setPhotos(TimelineFragment.mTimelineData.get(position).getPhotos())
                        .setLikeSelfYn("1")
                        .setRegDate(TimelineFragment.mTimelineData.get(position).getRegDate())
                        .setProfileImgFullPath(TimelineFragment.mTimelineData.get(position).getProfileImgFullPath())
                        .setMetaOgTitle(TimelineFragment.mTimelineData.get(TimelineDetActivity.this.position).getMetaOgTitle())
                        .setMetaOgImage(TimelineFragment.mTimelineData.get(TimelineDetActivity.this.position).getMetaOgImage())
                        .setMetaOgUrl(TimelineFragment.mTimelineData.get(TimelineDetActivity.this.position).getMetaOgUrl())
                        .setMetaOgDesc(TimelineFragment.mTimelineData.get(TimelineDetActivity.this.position).getMetaOgDesc())
                        .setOrdNo(TimelineFragment.mTimelineData.get(TimelineDetActivity.this.position).getOrdNo())
                        .setOrdEndDate(TimelineFragment.mTimelineData.get(TimelineDetActivity.this.position).getOrdEndDate())
                        .setStartAreaNm(TimelineFragment.mTimelineData.get(TimelineDetActivity.this.position).getStartAreaNm())
                        .setDestAreaNm(TimelineFragment.mTimelineData.get(TimelineDetActivity.this.position).getDestAreaNm())
                        .setOrdPay(TimelineFragment.mTimelineData.get(TimelineDetActivity.this.position).getOrdPay())
                        .build();
                TimelineFragment.mTimelineData.set(position, item);
                TimelineFragment.mTimelineAdapter.updateData(TimelineFragment.mTimelineData);
                // The button and the label are updated directly from the computed count. The
                // likeCount field keeps its value from loadDetail.
                likeButton.setChecked(true);
                likeCountView.setText(getString(R.string.like_cnt_title) + String.valueOf(likeCnt + 1));
            }
        });
    }

    private void unlikeTimeline(final int position, final String timelineSeq) {
        // Unliking sends a DELETE to the same like path.
        String url = Constant.getServer("v1/") + "timeline/" + timelineSeq + "/like";
        StaticObj2.onNetHandler().API_DeleteType(getSupportFragmentManager(), this, url, null, null, true, new NetListener() {
            @Override
            public void onFail(String errCode, String errMsg) {
                CLoading.showMessageDialog(getSupportFragmentManager(), TimelineDetActivity.this, errCode, errMsg);
                // On failure, the entry is rebuilt unchanged and the adapter refreshed, as in
                // likeTimeline.
                TimelineItem item = new TimelineItem.Builder(TimelineFragment.mTimelineData.get(position).getViewType(), TimelineFragment.mTimelineData.get(position).getRowType())
                        .setTimelineSeq(TimelineFragment.mTimelineData.get(position).getTimelineSeq())
                        .setUserId(TimelineFragment.mTimelineData.get(position).getUserId())
                        .setCategoryCd(TimelineFragment.mTimelineData.get(TimelineDetActivity.this.position).getCategoryCd())
                        .setContents(TimelineFragment.mTimelineData.get(position).getContents())
                        .setLikeCnt(TimelineFragment.mTimelineData.get(position).getLikeCnt())
                        .setCommentCnt(TimelineFragment.mTimelineData.get(position).getCommentCnt())
                        .setNickName(TimelineFragment.mTimelineData.get(position).getNickName())
                        .setPhotos(TimelineFragment.mTimelineData.get(position).getPhotos())
                        .setLikeSelfYn(TimelineFragment.mTimelineData.get(position).getLikeSelfYn())
                        .setRegDate(TimelineFragment.mTimelineData.get(position).getRegDate())
                        .setProfileImgFullPath(TimelineFragment.mTimelineData.get(position).getProfileImgFullPath())
                        .setMetaOgTitle(TimelineFragment.mTimelineData.get(TimelineDetActivity.this.position).getMetaOgTitle())
                        .setMetaOgImage(TimelineFragment.mTimelineData.get(TimelineDetActivity.this.position).getMetaOgImage())
                        .setMetaOgUrl(TimelineFragment.mTimelineData.get(TimelineDetActivity.this.position).getMetaOgUrl())
                        .setMetaOgDesc(TimelineFragment.mTimelineData.get(TimelineDetActivity.this.position).getMetaOgDesc())
                        .setOrdNo(TimelineFragment.mTimelineData.get(TimelineDetActivity.this.position).getOrdNo())
                        .setOrdEndDate(TimelineFragment.mTimelineData.get(TimelineDetActivity.this.position).getOrdEndDate())
                        .setStartAreaNm(TimelineFragment.mTimelineData.get(TimelineDetActivity.this.position).getStartAreaNm())
                        .setDestAreaNm(TimelineFragment.mTimelineData.get(TimelineDetActivity.this.position).getDestAreaNm())
                        .setOrdPay(TimelineFragment.mTimelineData.get(TimelineDetActivity.this.position).getOrdPay())
                        .build();
                TimelineFragment.mTimelineData.set(position, item);
                TimelineFragment.mTimelineAdapter.updateData(TimelineFragment.mTimelineData);
            }

            @Override
            public void onSuccess(JSONObject jsonObj) {
                int likeCnt;
                try {
                    // The current count is parsed from the shared entry, with 0 when it is not a
                    // number.
                    likeCnt = Integer.parseInt(TimelineFragment.mTimelineData.get(position).getLikeCnt());
                } catch (Exception e) {
                    likeCnt = 0;
                }

                // The rebuilt entry carries the count minus one and likeSelfYn "0". For example,
                // "13" becomes 12.
                TimelineItem item = new TimelineItem.Builder(TimelineFragment.mTimelineData.get(position).getViewType(), TimelineFragment.mTimelineData.get(position).getRowType())
                        .setTimelineSeq(TimelineFragment.mTimelineData.get(position).getTimelineSeq())
                        .setUserId(TimelineFragment.mTimelineData.get(position).getUserId())
                        .setCategoryCd(TimelineFragment.mTimelineData.get(TimelineDetActivity.this.position).getCategoryCd())
                        .setContents(TimelineFragment.mTimelineData.get(position).getContents())
                        .setLikeCnt(String.valueOf(likeCnt - 1))
                        .setCommentCnt(TimelineFragment.mTimelineData.get(position).getCommentCnt())
                        .setNickName(TimelineFragment.mTimelineData.get(position).getNickName())
                        .setPhotos(TimelineFragment.mTimelineData.get(position).getPhotos())
                        .setLikeSelfYn("0")
                        .setRegDate(TimelineFragment.mTimelineData.get(position).getRegDate())
                        .setProfileImgFullPath(TimelineFragment.mTimelineData.get(position).getProfileImgFullPath())
                        .setMetaOgTitle(TimelineFragment.mTimelineData.get(TimelineDetActivity.this.position).getMetaOgTitle())
                        .setMetaOgImage(TimelineFragment.mTimelineData.get(TimelineDetActivity.this.position).getMetaOgImage())
                        .setMetaOgUrl(TimelineFragment.mTimelineData.get(TimelineDetActivity.this.position).getMetaOgUrl())
                        .setMetaOgDesc(TimelineFragment.mTimelineData.get(TimelineDetActivity.this.position).getMetaOgDesc())
                        .setOrdNo(TimelineFragment.mTimelineData.get(TimelineDetActivity.this.position).getOrdNo())
                        .setOrdEndDate(TimelineFragment.mTimelineData.get(TimelineDetActivity.this.position).getOrdEndDate())
                        .setStartAreaNm(TimelineFragment.mTimelineData.get(TimelineDetActivity.this.position).getStartAreaNm())
                        .setDestAreaNm(TimelineFragment.mTimelineData.get(TimelineDetActivity.this.position).getDestAreaNm())
                        .setOrdPay(TimelineFragment.mTimelineData.get(TimelineDetActivity.this.position).getOrdPay())
                        .build();
                TimelineFragment.mTimelineData.set(position, item);
                TimelineFragment.mTimelineAdapter.updateData(TimelineFragment.mTimelineData);
                // The checked state and the label follow the new values, matching the shared
                // entry.
                likeButton.setChecked(false);
                likeCountView.setText(getString(R.string.like_cnt_title) + String.valueOf(likeCnt - 1));
            }
        });
    }

    @Override
    public void onActivityResult(int request, int result, Intent data) {
        super.onActivityResult(request, result, data);
        // Only a RESULT_OK return is handled. Cancelled or failed returns leave the page as it is.
        if (result == Activity.RESULT_OK) {
            switch (request) {
                case requestCode:
                    try {
                        // The comment count is re-read from the shared list entry and not from the
                        // returned Intent. The comment list is then reloaded from the server.
                        commentCount = TimelineFragment.mTimelineData.get(position).getCommentCnt();
                        commentCountView.setText(getString(R.string.comment_cnt_title) + commentCount);
                        loadComments();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity, and the slide animation then replaces the
        // default exit transition.
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_pop_slide_in, R.anim.anim_pop_slide_out);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_btn_close:
            case R.id.rl_top:
                onClosedPage();
                break;
            // The like toggle follows the shared entry's likeSelfYn rather than the button's
            // checked state. "0" sends a like, and any other value sends an unlike.
            case R.id.btnLike:
                if (!StaticObj2.duplicateClickCheck()) {
                    if (TimelineFragment.mTimelineData.get(position).getLikeSelfYn().equals("0")) {
                        likeTimeline(position, timelineSeq);
                    } else {
                        unlikeTimeline(position, timelineSeq);
                    }
                }
                break;
            // Tapping the like count runs the same toggle as the like button.
            case R.id.txtLikeCnt:
                if (!StaticObj2.duplicateClickCheck()) {
                    if (TimelineFragment.mTimelineData.get(position).getLikeSelfYn().equals("0")) {
                        likeTimeline(position, timelineSeq);
                    } else {
                        unlikeTimeline(position, timelineSeq);
                    }
                }
                break;
            case R.id.btnComment:
                if (!StaticObj2.duplicateClickCheck()) {
                    Intent intent = new Intent(this, CommentActivity.class);
                    // The comment button opens CommentActivity asking for the keyboard to be
                    // shown.
                    intent.putExtra("SoftInputMode", "stateAlwaysVisible");
                    intent.putExtra("boardUserId", boardUserId);
                    intent.putExtra("timelineSeq", timelineSeq);
                    intent.putExtra("position", position);
                    // Starting for result with requestCode routes the return through
                    // onActivityResult, which refreshes the count and the comments.
                    startActivityForResult(intent, requestCode);
                    overridePendingTransition(R.anim.anim_pop_slide_in, R.anim.anim_pop_slide_out);
                }
                break;
            case R.id.txtCommentCnt:
                if (!StaticObj2.duplicateClickCheck()) {
                    Intent intent = new Intent(this, CommentActivity.class);
                    // Tapping the comment count opens the same screen with the keyboard hidden.
                    // All other extras are the same.
                    intent.putExtra("SoftInputMode", "stateAlwaysHidden");
                    intent.putExtra("boardUserId", boardUserId);
                    intent.putExtra("timelineSeq", timelineSeq);
                    intent.putExtra("position", position);
                    startActivityForResult(intent, requestCode);
                    overridePendingTransition(R.anim.anim_pop_slide_in, R.anim.anim_pop_slide_out);
                }
                break;
            case R.id.btnMore:
                if (!StaticObj2.duplicateClickCheck()) {
                    // The menu is built for this post's index and sequence number. Ownership is
                    // checked when the menu is built.
                    showTimelineMenu(position, timelineSeq);
                }
                break;
            case R.id.txtNick_name:
            case R.id.ivProfile_img_full_path:
                if (!StaticObj2.duplicateClickCheck()) {
                    // The header avatar and nickname open the post author's profile sheet with the
                    // values copied in loadDetail.
                    showProfile(nickName, profileImgPath);
                }
                break;
        }
    }

    public void onClosedPage() {
        // ActivityCompat.finishAfterTransition plays the reverse shared-element transition on
        // Lollipop and later, and otherwise just finishes the activity. Every handler that closes
        // this page goes through here.
        ActivityCompat.finishAfterTransition(this);
        overridePendingTransition(R.anim.anim_pop_slide_in, R.anim.anim_pop_slide_out);
    }

    public void showProfile(final String userName, final String profileImg) {
        // The sheet is stored in bottomSheet so the avatar listener below can dismiss it.
        bottomSheet = new BottomSheetDialog(this, R.style.Material_App_BottomSheetDialog);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_profile_view, null);
        ImageView ivProfile = (ImageView) dialogView.findViewById(R.id.iv_profile_img);
        TextViewTheme tvProfileName = (TextViewTheme) dialogView.findViewById(R.id.tv_profile_name);
        tvProfileName.setText(userName);
        // The sheet's image is loaded at full size, with no 30 dp override, and falls back to the
        // default user icon on error.
        Glide.with(this)
                .load(profileImg)
                .placeholder(R.color.alpha)
                .error(R.mipmap.ic_user_default)
                .thumbnail(0.1f)
                .centerCrop()
                .crossFade()
                .into(ivProfile);
        ivProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!StaticObj2.duplicateClickCheck()) {
                    bottomSheet.dismiss();
                    // After the sheet is dismissed, the full-screen viewer opens 400 ms later with
                    // the same image URL.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            try {
                                Intent intent = new Intent(TimelineDetActivity.this, PhotosActivity.class);
                                intent.putExtra("imgUrl", profileImg);
                                startActivity(intent);
                                overridePendingTransition(R.anim.anim_pop_slide_in, R.anim.anim_pop_slide_out);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 400L);
                }
            }
        });
        bottomSheet.contentView(dialogView).show();
    }
}
