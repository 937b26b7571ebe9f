/*
 * Shows the comments on one timeline post and lets the user add, copy, delete or report them.
 * Pages come from the server through StaticObj2's net handler into commentItems, which the
 * CommentAdapter displays; a scroll listener asks for the next page, guarded by hasMore and
 * bounded by the server's totalCount. A new comment is sent with its text, the links LinkifyCustom
 * finds in it and the photos gathered from the camera or the gallery in onActivityResult. Photo
 * state is shared by photoItems, photoCount and the cards in photoContainer. On close or back, the
 * post's row in TimelineFragment's static list is rebuilt with the new comment count. The call
 * order is onCreate, then initViews, then setupCommentList, then the first loadComments("0").
 */
package com.lanrolix.cust.Board.activity;

import android.animation.LayoutTransition;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.widget.ViewDragHelper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lanrolix.R;
import com.lanrolix.StaticObj2;
import com.lanrolix.Util.CLoading;
import com.lanrolix.Util.LinkifyCustom;
import com.lanrolix.Util.MediaScanning;
import com.lanrolix.Util.PrefUtil;
import com.lanrolix.cust.Board.fragment.TimelineFragment;
import com.lanrolix.cust.Board.item.AddPhotosItem;
import com.lanrolix.cust.Board.item.CommentItem;
import com.lanrolix.cust.Board.item.LinkSpecCustom;
import com.lanrolix.cust.Board.item.PhotosItem;
import com.lanrolix.cust.Board.item.TimelineItem;
import com.lanrolix.cust.Board.net.Constant;
import com.lanrolix.cust.Board.net.NetListener;
import com.lanrolix.cust.Board.recycler.comment.CommentAdapter;
import com.lanrolix.cust.Board.recycler.comment.CommentClicked;
import com.lanrolix.cust.Board.theme.app.BottomSheetDialog;
import com.lanrolix.cust.Board.theme.app.DialogThemeFragment;
import com.lanrolix.cust.Board.theme.app.ObservableHorizontalScrollView;
import com.lanrolix.cust.Board.theme.app.SimpleDialogTheme;
import com.lanrolix.cust.Board.theme.app.ThemeManager;
import com.lanrolix.cust.Board.theme.drawable.ColorFilterDrawable;
import com.lanrolix.cust.Board.theme.util.ViewUtil;
import com.lanrolix.cust.Board.theme.widget.ButtonTheme;
import com.lanrolix.cust.Board.theme.widget.TextViewTheme;
import com.lanrolix.cust.Gallery.GalleryActivity;
import com.r0adkll.slidr.Slidr;
import com.r0adkll.slidr.model.SlidrConfig;
import com.r0adkll.slidr.model.SlidrListenerAdapter;
import com.r0adkll.slidr.model.SlidrPosition;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the one click listener for the close, send and photo buttons, which onClick routes by
 * view id. Sheets, dialogs and list rows build their own anonymous listeners instead.
 */
public class CommentActivity extends AppCompatActivity implements View.OnClickListener {
    RecyclerView commentList;
    /**
     * Comments held for the list, in server order. A new list replaces it when page zero loads,
     * and later pages append to it. Its size is the offset asked for next.
     */
    ArrayList<CommentItem> commentItems;
    CommentAdapter commentAdapter;
    /**
     * The bottom sheet shown most recently. Each of the three sheet builders overwrites it, and
     * onPause dismisses and clears it.
     */
    BottomSheetDialog bottomSheet;

    /**
     * Every photo attached since the last successful send, including removed ones. Removing a
     * photo only sets the item's display flag to false, and sendComment skips items with that flag
     * off.
     */
    ArrayList<AddPhotosItem> photoItems;

    /**
     * Holds one card per attached photo. It is assigned in initViews after the scroll listener
     * that reads it is registered, and that listener only runs once a scroll ends.
     */
    LinearLayout photoContainer = null;
    TextViewTheme photoCountText;
    /**
     * Number of photos currently shown as attached. It can exceed maxPhotoCount; the counter text
     * then turns red, and sendComment refuses to send.
     */
    int photoCount;
    int maxPhotoCount;
    // -1 until a page has loaded: the row keeps the count it had
    int totalCount = -1;
    /**
     * Index of this post's row in TimelineFragment.mTimelineData, taken from the intent (default
     * 0). It is used to rebuild that row when the activity closes.
     */
    int position;

    ImageButton closeButton, photoButton, sendButton;
    EditText commentInput;
    ObservableHorizontalScrollView imageScrollView;
    LinearLayout emptyView;

    /**
     * userId is the signed-in user from preferences, and boardUserId is the post author's id from
     * the intent. Comparing both with a comment's author decides which menu actions appear.
     */
    String userId, timelineSeq, boardUserId;
    /**
     * Paging gate. The scroll listener clears it before asking for a page, each parsed item sets
     * it back unless the held count has reached totalCount, and a failed request reopens it.
     */
    boolean hasMore = true;

    /**
     * Set just before the camera is launched and read back in onActivityResult. The camera is told
     * to write its picture to this file location.
     */
    Uri cameraUri = null;
    String cameraFileName = null;
    final int cameraRequestCode = 100;
    final int galleryRequestCode = 200;

    /**
     * Links found in the comment text. They are recomputed after every edit and sent along with
     * the comment in sendComment.
     */
    ArrayList<LinkSpecCustom> links;

    /**
     * Reads identity and intent extras, wires every view and listener, then ends with
     * setupCommentList, which makes the first page request. It relies on setContentView having run
     * in onCreate so the view lookups succeed.
     */
    private void initViews() {
        links = new ArrayList<>();

        userId = PrefUtil.getAppSharedString(CommentActivity.this, "CNS_USER_ID", "");

        Intent intent = getIntent();
        timelineSeq = intent.getStringExtra("timelineSeq");
        boardUserId = intent.getStringExtra("boardUserId");
        position = intent.getIntExtra("position",0);

        photoButton = (ImageButton) findViewById(R.id.ib_btn_photo);
        photoButton.setOnClickListener(this);

        //첨부파일 최대 업로드 개수
        maxPhotoCount = PrefUtil.getAppSharedInt(CommentActivity.this, "CNS_MAX_COMMENT_FILE_CNT", 1);

        /* 이미지 수평스크롤 */
        imageScrollView = (ObservableHorizontalScrollView) findViewById(R.id.sv_img_container);
        // When a horizontal scroll ends, snaps to a card. Child ix owns the window from 0.6 of a
        // width before its left edge to 0.4 of a width after it. With 300 px cards, child 1 owns
        // (120, 420], so stopping at 200 scrolls smoothly to 300 after 200 ms. Card offsets are
        // computed as index times width, which matches the layout because every card is added at
        // the same 100 dp size.
        imageScrollView.setOnScrollListener(new ObservableHorizontalScrollView.OnScrollListener() {
            @Override
            public void onEndScroll(final ObservableHorizontalScrollView scrollView) {
                final int scrollViewX = scrollView.getScrollX();
                for (int ix = 0; ix < photoContainer.getChildCount(); ix++) {
                    final int ixWidth = photoContainer.getChildAt(ix).getWidth();
                    final int ixLeft = (ix * ixWidth) - (int) (photoContainer.getChildAt(ix).getWidth() * 0.6);
                    final int ixRight = (ix * ixWidth) + (int) (photoContainer.getChildAt(ix).getWidth() * 0.4);

                    if (scrollViewX > ixLeft &&
                            scrollViewX <= ixRight) {
                        final int x = ixWidth * ix;
                        scrollView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                scrollView.smoothScrollTo(x, 0);
                            }
                        }, 200);
                    }
                }
            }
        });
        // Prepares the scroll view through StaticObj2 before any photo exists. Later
        // showImgContainer and hideImgContainer calls toggle it as the photo count leaves zero or
        // returns to it.
        StaticObj2.initImgContainer(imageScrollView);

        emptyView = (LinearLayout) findViewById(R.id.ll_empty);

        photoContainer = (LinearLayout) findViewById(R.id.container);
        // Clears any children, then installs a LayoutTransition so that cards animate when they
        // are added or removed by the clear button.
        photoContainer.removeAllViews();
        LayoutTransition transition = new LayoutTransition();
        photoContainer.setLayoutTransition(transition);
        photoItems = new ArrayList<>();

        photoCountText = (TextViewTheme) findViewById(R.id.tvPhotoCnt);

        closeButton = (ImageButton) findViewById(R.id.ib_btn_close);
        closeButton.setOnClickListener(this);

        sendButton = (ImageButton) findViewById(R.id.ib_btn_send);
        sendButton.setOnClickListener(this);

        commentInput = (EditText) findViewById(R.id.et_comment_add);
        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Rescans the whole text after every edit, not just the changed range, so links
                // always matches the current input when send is pressed.
                links = LinkifyCustom.returnLinks(CommentActivity.this, commentInput.getText(), 1);
            }
        });

        // Gives each of the three icon buttons a tinted background drawable built from the
        // image_icon colour array.
        ViewUtil.setBackground(photoButton, new ColorFilterDrawable(this, photoButton, R.array.image_icon, 1));
        ViewUtil.setBackground(closeButton, new ColorFilterDrawable(this, closeButton, R.array.image_icon, 1));
        ViewUtil.setBackground(sendButton, new ColorFilterDrawable(this, sendButton, R.array.image_icon, 1));

        commentList = (RecyclerView) findViewById(R.id.rv_comment);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Reverse layout places item 0 at the bottom edge and lays later items above it. This
        // affects which scroll position reads as offset zero in the paging listener.
        layoutManager.setReverseLayout(true);
        commentList.setLayoutManager(layoutManager);

        // The caller's SoftInputMode extra decides whether the keyboard opens with focus on the
        // input or stays hidden. Both branches keep ADJUST_RESIZE, so the window shrinks above the
        // keyboard. Any other value leaves the window's default mode.
        if (intent.getStringExtra("SoftInputMode").equals("stateAlwaysVisible")) {
            commentInput.requestFocus();
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } else if (intent.getStringExtra("SoftInputMode").equals("stateAlwaysHidden")) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        // Runs last because it creates the adapter and issues the first request, whose callback
        // uses emptyView and the list set up above.
        setupCommentList();
    }

    /**
     * Asks for confirmation before reportComment. The dialog style is the opposite of the current
     * theme number: theme 0 becomes 1 and picks SimpleDialogThemeLight, and any other theme
     * becomes 0 and picks SimpleDialogThemeDark.
     */
    private void showReportDialog(final int position, final String commentSeq) {
        int theme = ThemeManager.getInstance().getCurrentTheme();
        if (theme == 0) {
            theme = 1;
        } else {
            theme = 0;
        }

        final SimpleDialogTheme.Builder builder = new SimpleDialogTheme.Builder(theme != 0 ? R.style.SimpleDialogThemeLight : R.style.SimpleDialogThemeDark) {
            @Override
            public void onNegativeActionClicked(DialogThemeFragment fragment) {
                super.onNegativeActionClicked(fragment);
            }

            @Override
            public void onPositiveActionClicked(DialogThemeFragment fragment) {
                // Only the positive button sends the report. position and commentSeq are the
                // values captured from the menu that opened this dialog.
                super.onPositiveActionClicked(fragment);
                reportComment(position, commentSeq);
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
     * Builds the comment action sheet. Type delete shows only delete, type report shows only
     * report, and any other value shows both; setupCommentList passes all for that case. Copy is
     * always visible, and each delete or report button has a divider view that is toggled with it.
     */
    private void showCommentMenu(final int position, final String commentSeq,
                                 final String comment, String type) {
        bottomSheet = new BottomSheetDialog(CommentActivity.this, R.style.Material_App_BottomSheetDialog);
        final View view = LayoutInflater.from(CommentActivity.this).inflate(
                R.layout.dialog_comment_report, null);
        final View dialogVView = view.findViewById(R.id.sheet_v_delete);
        final View rdialogVView = view.findViewById(R.id.sheet_v_report);
        final ButtonTheme deleteButton = (ButtonTheme) view.findViewById(R.id.sheet_bt_delete);
        final ButtonTheme reportButton = (ButtonTheme) view.findViewById(R.id.sheet_bt_report);
        final ButtonTheme copyButton = (ButtonTheme) view.findViewById(R.id.sheet_bt_copy);

        if (type.equals("delete")) {
            deleteButton.setVisibility(View.VISIBLE);
            reportButton.setVisibility(View.GONE);
            dialogVView.setVisibility(View.VISIBLE);
            rdialogVView.setVisibility(View.GONE);
        } else if (type.equals("report")) {
            deleteButton.setVisibility(View.GONE);
            reportButton.setVisibility(View.VISIBLE);
            dialogVView.setVisibility(View.GONE);
            rdialogVView.setVisibility(View.VISIBLE);
        } else {
            deleteButton.setVisibility(View.VISIBLE);
            reportButton.setVisibility(View.VISIBLE);
            dialogVView.setVisibility(View.VISIBLE);
            rdialogVView.setVisibility(View.VISIBLE);
        }

        // Dismisses the sheet first, then after 400 ms copies the full comment text through the
        // android.text ClipboardManager and shows a toast. Every sheet button follows this
        // dismiss-then-delay order, so the next step starts after the sheet has closed.
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes on only when StaticObj2.duplicateClickCheck returns false, which filters
                // out repeated taps on the same control.
                if (!StaticObj2.duplicateClickCheck()) {
                    bottomSheet.dismiss();

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                clipboard.setText(comment);
                                Toast.makeText(CommentActivity.this,
                                        getString(R.string.clipboard_copy), Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 400);
                }
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!StaticObj2.duplicateClickCheck()) {
                    bottomSheet.dismiss();

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Leads to a second confirmation dialog instead of deleting at
                                // once. The deletion itself happens only in deleteComment after
                                // OK.
                                confirmDeleteComment(position, commentSeq);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 400);
                }
            }
        });

        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!StaticObj2.duplicateClickCheck()) {
                    bottomSheet.dismiss();

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                showReportDialog(position, commentSeq);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 400);
                }
            }
        });

        bottomSheet.contentView(view).show();
    }

    /**
     * Fetches one page of comments starting at offset, which is the number of comments already
     * held. Offset "0" rebuilds the list from scratch. The callbacks update commentItems, the
     * empty view, totalCount and hasMore, and on failure show the server's message.
     */
    private void loadComments(final String offset) {
        String url = Constant.getServer("v1/") + "timeline/" + timelineSeq + "/reply";

        HashMap<String, String> params = new HashMap<>();
        params.put("offset", offset);

        StaticObj2.onNetHandler().API_GetType(getSupportFragmentManager(), CommentActivity.this, url, params, true, new NetListener() {
            @Override
            public void onFail(String title, String msg) {
                // Opens the paging gate the scroll listener closed, so the next scroll asks again.
                hasMore = true;
                CLoading.showMessageDialog(getSupportFragmentManager(), CommentActivity.this, title, msg);
            }

            @Override
            public void onSuccess(JSONObject objs) {
                try {
                    JSONObject items = objs.getJSONObject("items");
                    // A null total_count counts as 0. Any loaded page replaces the -1 sentinel, so
                    // from then on the timeline row receives this value.
                    totalCount = items.isNull("total_count") ? 0 : items.getInt("total_count");
                    JSONArray list = items.getJSONArray("list");

                    // Page zero starts a fresh list and every other offset appends. Reloading
                    // offset 0 after a send therefore rebuilds the list without duplicating
                    // comments.
                    if (offset.equals("0")) {
                        commentItems = new ArrayList<>();
                    }

                    // The empty view shows only when no comment is held or received.
                    if (commentItems.size() + list.length() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }

                    for (int ix = 0; ix < list.length(); ix++) {
                        ArrayList<PhotosItem> photoList = new ArrayList<>();

                        JSONObject jsonItem = list.getJSONObject(ix);
                        // Each absent or null field gets a default: comment_seq becomes "0", and
                        // every other string field becomes empty.
                        String commentSeq = jsonItem.isNull("comment_seq") ? "0" : jsonItem.get("comment_seq").toString();
                        String comment = jsonItem.isNull("comment") ? "" : jsonItem.get("comment").toString();
                        String commentUserId = jsonItem.isNull("user_id") ? "" : jsonItem.get("user_id").toString();
                        String nickName = jsonItem.isNull("nick_name") ? "" : jsonItem.get("nick_name").toString();
                        String regDate = jsonItem.isNull("reg_date") ? "" : jsonItem.get("reg_date").toString();
                        String profileImgFullPath = jsonItem.isNull("profile_img_full_path") ? "" : jsonItem.get("profile_img_full_path").toString();

                        String metaOgTitle = jsonItem.isNull("meta_og_title") ? "" : jsonItem.get("meta_og_title").toString();
                        String metaOgImage = jsonItem.isNull("meta_og_image") ? "" : jsonItem.get("meta_og_image").toString();
                        String metaOgUrl = jsonItem.isNull("meta_og_url") ? "" : jsonItem.get("meta_og_url").toString();
                        String metaOgDesc = jsonItem.isNull("meta_og_desc") ? "" : jsonItem.get("meta_og_desc").toString();

                        // photos is read with getJSONArray, so an item without that array throws.
                        // The catch below then stops the page partway and skips the adapter
                        // update.
                        JSONArray cmtFiles = jsonItem.getJSONArray("photos");
                        for (int iy = 0; iy < cmtFiles.length(); iy++) {
                            JSONObject emptyItem = cmtFiles.getJSONObject(iy);
                            String commentFileSeq = emptyItem.isNull("comment_file_seq") ? "" : emptyItem.get("comment_file_seq").toString();
                            String commentFileFullPath = emptyItem.isNull("comment_file_full_path") ? "" : emptyItem.get("comment_file_full_path").toString();
                            photoList.add(new PhotosItem(commentFileSeq, commentFileFullPath));
                        }
                        // view type: 1 = text only, 2 = with photos, 3 = with url preview
                        if (photoList.size() == 0) {
                            if (!TextUtils.isEmpty(metaOgUrl)) {
                                commentItems.add(new CommentItem.Builder(3).setCommentSeq(commentSeq).setComment(comment)
                                        .setBoardUserId(boardUserId).setCommentUserId(commentUserId).setNickName(nickName).setRegDate(regDate)
                                        .setProfileImgFullPath(profileImgFullPath).setMetaOgTitle(metaOgTitle)
                                        .setMetaOgImage(metaOgImage).setMetaOgUrl(metaOgUrl).setMetaOgDesc(metaOgDesc)
                                        .setPhotos(photoList).build());
                            } else {
                                commentItems.add(new CommentItem.Builder(1).setCommentSeq(commentSeq).setComment(comment)
                                        .setBoardUserId(boardUserId).setCommentUserId(commentUserId).setNickName(nickName).setRegDate(regDate)
                                        .setProfileImgFullPath(profileImgFullPath).setMetaOgTitle(metaOgTitle)
                                        .setMetaOgImage(metaOgImage).setMetaOgUrl(metaOgUrl).setMetaOgDesc(metaOgDesc)
                                        .setPhotos(photoList).build());
                            }
                        } else {
                            commentItems.add(new CommentItem.Builder(2).setCommentSeq(commentSeq).setComment(comment)
                                    .setBoardUserId(boardUserId).setCommentUserId(commentUserId).setNickName(nickName).setRegDate(regDate)
                                    .setProfileImgFullPath(profileImgFullPath).setMetaOgTitle(metaOgTitle)
                                    .setMetaOgImage(metaOgImage).setMetaOgUrl(metaOgUrl).setMetaOgDesc(metaOgDesc)
                                    .setPhotos(photoList).build());
                        }

                        // Recomputed after each item, so the check after the last item decides.
                        // With total_count 25, a first page of 20 leaves the gate open, and the
                        // next page at offset 20 bringing 5 closes it for good. An empty page runs
                        // no iteration, so the gate stays as the scroll listener left it, closed.
                        if (totalCount == commentItems.size()) {
                            hasMore = false;
                        } else {
                            hasMore = true;
                        }
                    }
                    // Hands the whole list to the adapter once parsing is done. An exception
                    // midway skips this step, leaving items appended to commentItems but not shown
                    // until a later update.
                    commentAdapter.updateData(commentItems);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shows the commenter's nickname and profile picture in a bottom sheet. Glide loads the URL
     * with a transparent placeholder, falls back to a default avatar on error, and shows a 10%
     * thumbnail first.
     */
    private void showProfileDialog(final String nickName, final String profileImgUrl) {
        bottomSheet = new BottomSheetDialog(CommentActivity.this, R.style.Material_App_BottomSheetDialog);
        final View view = LayoutInflater.from(CommentActivity.this).inflate(
                R.layout.dialog_profile_view, null);
        ImageView profileImg = (ImageView) view.findViewById(R.id.iv_profile_img);
        TextViewTheme personName = (TextViewTheme) view.findViewById(R.id.tv_profile_name);
        personName.setText(nickName);

        Glide.with(CommentActivity.this)
                .load(profileImgUrl)
                .placeholder(R.color.alpha)
                .error(R.mipmap.ic_user_default)
                .thumbnail(0.1f)
                .centerCrop()
                .crossFade()
                .into(profileImg);

        // Tapping the picture closes the sheet and, 400 ms later, opens PhotosActivity with the
        // same URL for a full-size view.
        profileImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!StaticObj2.duplicateClickCheck()) {
                    bottomSheet.dismiss();

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Intent intent = new Intent(CommentActivity.this, PhotosActivity.class);
                                intent.putExtra("imgUrl", profileImgUrl);
                                startActivity(intent);
                                overridePendingTransition(R.anim.anim_pop_slide_in, R.anim.anim_pop_slide_out);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 400);
                }
            }
        });

        bottomSheet.contentView(view).show();
    }

    /**
     * Creates the adapter with callbacks for menu, photo, profile and link taps, attaches the
     * paging scroll listener, and then requests page zero.
     */
    private void setupCommentList() {
        commentItems = new ArrayList<>();
        commentAdapter = new CommentAdapter(CommentActivity.this, commentItems, new CommentClicked() {
            @Override
            public void setCommentReport(int position, String commentSeq, String commentUserId, String comment) {
                if (!StaticObj2.duplicateClickCheck()) {
                    // Chooses the menu. The post author on their own comment gets delete, the post
                    // author on someone else's comment gets all, a commenter on their own comment
                    // gets delete, and anyone else gets report. For example, userId A, boardUserId
                    // B and commentUserId C show report only.
                    if (userId.equals(boardUserId) && userId.equals(commentUserId)) {
                        showCommentMenu(position, commentSeq, comment, "delete");
                    } else if (userId.equals(boardUserId)) {
                        showCommentMenu(position, commentSeq, comment, "all");
                    } else if (userId.equals(commentUserId)) {
                        showCommentMenu(position, commentSeq, comment, "delete");
                    } else {
                        showCommentMenu(position, commentSeq, comment, "report");
                    }
                }
            }

            @Override
            public void setPhotoDetail(String imgUrl) {
                if (!StaticObj2.duplicateClickCheck()) {
                    Intent intent = new Intent(CommentActivity.this, PhotosActivity.class);
                    intent.putExtra("imgUrl", imgUrl);
                    startActivity(intent);
                    overridePendingTransition(R.anim.anim_pop_slide_in, R.anim.anim_pop_slide_out);
                }
            }

            @Override
            public void setProfile(String nickName, String profileImgUrl) {
                showProfileDialog(nickName, profileImgUrl);
            }

            @Override
            public void setUrlPreview(String url) {
                // Opens the preview URL in whichever app handles ACTION_VIEW. If no app resolves
                // the intent, the tap does nothing.
                Uri webUrl = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, webUrl);
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }
            }
        });
        commentList.setAdapter(commentAdapter);

        commentList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // When the list reports a vertical scroll offset of zero and the gate is open,
                // closes the gate and asks for the page at offset commentItems.size(). Closing the
                // gate first stops the many onScrolled calls of one gesture from sending duplicate
                // requests.
                if (recyclerView.computeVerticalScrollOffset() == 0) {
                    if (hasMore) {
                        hasMore = false;
                        loadComments(String.valueOf(commentItems.size()));
                    }
                }
            }
        });

        // The first page request, made once per activity creation. It is made again only after a
        // successful send.
        loadComments("0");
    }

    /**
     * Posts the report with the post and comment ids. On success the reported comment leaves the
     * local list and totalCount drops by one, and that count is what the timeline row receives on
     * exit.
     */
    private void reportComment(final int position, final String commentSeq) {
        String url = Constant.getServer("v1/") + "report/reply";

        HashMap<String, String> params = new HashMap<>();
        params.put("timeline_seq", timelineSeq);
        params.put("comment_seq", commentSeq);

        StaticObj2.onNetHandler().API_PostType(getSupportFragmentManager(), CommentActivity.this, url, null, params, null, null, null, true, new NetListener() {
            @Override
            public void onFail(String title, String msg) {
                CLoading.showMessageDialog(getSupportFragmentManager(), CommentActivity.this, title, msg);
            }

            @Override
            public void onSuccess(JSONObject objs) {
                // Removes the item from the held list and animates its removal in the adapter.
                // After 400 ms it pushes the full list and sets the empty view from the remaining
                // size. position is the adapter position given to the menu, so it must match the
                // index in commentItems.
                commentItems.remove(position);
                totalCount--;
                commentAdapter.removeItem(position);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        commentAdapter.updateData(commentItems);
                        if (commentItems.size() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                        }
                    }
                }, 400);
            }
        });
    }

    /**
     * Validates the comment, then posts it. It gathers the displayed photos and rejects an empty
     * post, too many photos, or text over the byte limit. Only then does it send text, links and
     * photos in one request.
     */
    private void sendComment() {
        String comment = commentInput.getText().toString();
        ArrayList<AddPhotosItem> photos = new ArrayList<>();

        // Copies only photos whose display flag is still true. Those removed with the clear button
        // are left out, though they remain in photoItems.
        for (int ix = 0; ix < photoItems.size(); ix++) {
            if (photoItems.get(ix).getTimelineFileDisplay()) {
                String type = photoItems.get(ix).getTimelineType();
                Uri uri = photoItems.get(ix).getTimelineFileUri();
                String name = photoItems.get(ix).getTimelineFileName();
                String path = photoItems.get(ix).getTimelineFilePath();
                String mime = photoItems.get(ix).getTimelineFileMimeType();
                boolean display = photoItems.get(ix).getTimelineFileDisplay();
                photos.add(new AddPhotosItem(type, uri, name, path, mime, "", "", display));
            }
        }

        // The limit comes from CNS_MAX_COMMENT_BYTE, defaulting to 1000 when unset. It is compared
        // with the byte count StaticObj2.getByte gives for the text.
        int maxByte = PrefUtil.getAppSharedInt(CommentActivity.this, "CNS_MAX_COMMENT_BYTE", 1000);
        int useByte = StaticObj2.getByte(comment);

        // Checks run in this order: no text and no photos, then the photo count, then the byte
        // size. Text alone or photos alone is enough to pass the first check.
        if (TextUtils.isEmpty(comment) && photos.size() == 0) {
            CLoading.showMessageDialog(getSupportFragmentManager(),
                    CommentActivity.this, getString(R.string.comment), getString(R.string.null_contents));
        } else if (photos.size() > maxPhotoCount) {
            CLoading.showMessageDialog(getSupportFragmentManager(), CommentActivity.this,
                    getString(R.string.comment), getString(R.string.max_img, maxPhotoCount));
        } else if (useByte > maxByte) {
            // Both figures are halved by integer division and then formatted with grouping. A 1000
            // limit shows 500, and 2403 used bytes shows 1,201.
            DecimalFormat format = new DecimalFormat("#,###");
            String byte2 = String.valueOf(format.format(Math.ceil(maxByte / 2)));
            String useByte2 = String.valueOf(format.format(Math.ceil(useByte / 2)));
            CLoading.showMessageDialog(getSupportFragmentManager(),
                    CommentActivity.this, getString(R.string.byte_check),
                    getString(R.string.byte_comment_msg, byte2) + getString(R.string.byte_now, useByte2));
        } else {
            String url = Constant.getServer("v1/") + "timeline/" + timelineSeq + "/reply";

            HashMap<String, String> params = new HashMap<>();
            params.put("comment", comment);

            StaticObj2.onNetHandler().API_PostType(getSupportFragmentManager(),
                    CommentActivity.this, url, null, params, links, photos, null, true, new NetListener() {
                @Override
                public void onFail(String title, String msg) {
                    try {
                        // Whether the post failed or succeeded, the temp_folder under public
                        // Pictures is deleted only when StaticObj2.resetExternalStorageMedia
                        // returns true. That call is then made again after the deletion.
                        if (StaticObj2.resetExternalStorageMedia(CommentActivity.this)) {
                            File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                                    getString(R.string.temp_folder));
                            if (dir.exists()) {
                                StaticObj2.DeleteDir(dir.getPath());
                                StaticObj2.resetExternalStorageMedia(CommentActivity.this);
                            }
                        }
                        CLoading.showMessageDialog(getSupportFragmentManager(), CommentActivity.this, title, msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onSuccess(JSONObject objs) {
                    try {
                        if (StaticObj2.resetExternalStorageMedia(CommentActivity.this)) {
                            File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                                    getString(R.string.temp_folder));
                            if (dir.exists()) {
                                StaticObj2.DeleteDir(dir.getPath());
                                StaticObj2.resetExternalStorageMedia(CommentActivity.this);
                            }
                        }

                        // After a successful post, resets all attachment state: the count, the
                        // list, the cards, the container, the counter text and the input. Then it
                        // reloads page zero so the new comment and a fresh total_count appear.
                        photoCount = 0;
                        photoItems = new ArrayList<>();
                        photoContainer.removeAllViews();
                        StaticObj2.hideImgContainer(imageScrollView);
                        photoCountText.setText(null);
                        commentInput.setText(null);
                        loadComments("0");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Uses the same theme inversion as showReportDialog. Only the positive button calls
     * deleteComment, with the captured position and sequence.
     */
    private void confirmDeleteComment(final int position, final String commentSeq) {
        int theme = ThemeManager.getInstance().getCurrentTheme();
        if (theme == 0) {
            theme = 1;
        } else {
            theme = 0;
        }

        final SimpleDialogTheme.Builder builder = new SimpleDialogTheme.Builder(theme != 0 ? R.style.SimpleDialogThemeLight : R.style.SimpleDialogThemeDark) {
            @Override
            public void onNegativeActionClicked(DialogThemeFragment fragment) {
                super.onNegativeActionClicked(fragment);
            }

            @Override
            public void onPositiveActionClicked(DialogThemeFragment fragment) {
                super.onPositiveActionClicked(fragment);
                deleteComment(position, commentSeq);
            }
        };

        builder.message(getString(R.string.comment_del_msg))
                .title(getString(R.string.comment_del))
                .positiveAction(getString(R.string.alert_OK))
                .negativeAction(getString(R.string.alert_NO));

        DialogThemeFragment fragment = DialogThemeFragment.newInstance(builder);
        fragment.show(getSupportFragmentManager(), null);
    }

    /**
     * Offers camera or gallery in a bottom sheet. Each choice dismisses the sheet and, 400 ms
     * later, starts its activity for a result; onActivityResult tells the two apart by request
     * code.
     */
    private void showPhotoSelector() {
        bottomSheet = new BottomSheetDialog(CommentActivity.this, R.style.Material_App_BottomSheetDialog);
        final View view = LayoutInflater.from(CommentActivity.this).inflate(
                R.layout.dialog_photo_selector, null);
        final ButtonTheme buttonCamera = (ButtonTheme) view.findViewById(R.id.sheet_bt_camera);
        final ButtonTheme buttonGallery = (ButtonTheme) view.findViewById(R.id.sheet_bt_gallery);

        buttonCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!StaticObj2.duplicateClickCheck()) {
                    bottomSheet.dismiss();

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Creates camera_folder under public Pictures if it is missing.
                                // The file is named from the time as yyyyMMdd_HHmmss followed by
                                // the camera_mimetype string, so two captures in the same second
                                // share a name.
                                File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                                        getString(R.string.camera_folder));
                                if (!dir.exists()) dir.mkdirs();

                                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                                cameraFileName = timeStamp + getString(R.string.camera_mimetype);
                                File file = new File(dir.getPath(), cameraFileName);

                                Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                // The file URI is stored in cameraUri and cameraFileName because
                                // the result arrives later in onActivityResult. The same URI is
                                // given to the camera as EXTRA_OUTPUT.
                                cameraUri = Uri.fromFile(file);
                                capture.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                                capture.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

                                // The camera starts only when some app handles image capture;
                                // otherwise the choice does nothing after the sheet closes.
                                if (capture.resolveActivity(getPackageManager()) != null) {
                                    startActivityForResult(capture, cameraRequestCode);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 400);
                }
            }
        });

        buttonGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!StaticObj2.duplicateClickCheck()) {
                    bottomSheet.dismiss();

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Reads the same preference as maxPhotoCount and passes it to
                                // GalleryActivity as MaxCnt, together with SINGLE as the Action
                                // extra.
                                int maxSelection = PrefUtil.getAppSharedInt(CommentActivity.this, "CNS_MAX_COMMENT_FILE_CNT", 1);
                                Intent intent = new Intent(CommentActivity.this, GalleryActivity.class);
                                intent.putExtra("Action", "SINGLE");
                                intent.putExtra("MaxCnt", maxSelection);
                                startActivityForResult(intent, galleryRequestCode);
                                overridePendingTransition(R.anim.anim_pop_slide_in, R.anim.anim_pop_slide_out);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 400);
                }
            }
        });

        bottomSheet.contentView(view).show();
    }

    /**
     * Sends a DELETE for the comment sequence to this post's reply endpoint. Success updates the
     * list, the count and the empty view the same way reportComment does.
     */
    private void deleteComment(final int position, final String commentSeq) {
        String url = Constant.getServer("v1/") + "timeline/" + timelineSeq + "/reply";

        HashMap<String, String> params = new HashMap<>();
        params.put("comment_seq", commentSeq);

        StaticObj2.onNetHandler().API_DeleteType(getSupportFragmentManager(), CommentActivity.this, url, null, params, true, new NetListener() {
            @Override
            public void onFail(String title, String msg) {
                CLoading.showMessageDialog(getSupportFragmentManager(), CommentActivity.this, title, msg);
            }

            @Override
            public void onSuccess(JSONObject objs) {
                commentItems.remove(position);
                totalCount--;
                commentAdapter.removeItem(position);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        commentAdapter.updateData(commentItems);
                        if (commentItems.size() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                        }
                    }
                }, 400);
            }
        });
    }

    private void returnTimelineResult() {
        // Rebuilds the timeline row at position from TimelineFragment's static list. Every field
        // is copied unchanged except the comment count, which becomes the server's total_count
        // once a page has loaded.
        // A field added to TimelineItem must be copied here and in onBackPressed.
        TimelineItem mItem = new TimelineItem.Builder(TimelineFragment.mTimelineData.get(position).getViewType(),
                TimelineFragment.mTimelineData.get(position).getRowType())
                .setTimelineSeq(TimelineFragment.mTimelineData.get(position).getTimelineSeq())
                .setUserId(TimelineFragment.mTimelineData.get(position).getUserId())
                .setCategoryCd(TimelineFragment.mTimelineData.get(position).getCategoryCd())
                .setContents(TimelineFragment.mTimelineData.get(position).getContents())
                .setLikeCnt(TimelineFragment.mTimelineData.get(position).getLikeCnt())
                .setCommentCnt(totalCount < 0 ? TimelineFragment.mTimelineData.get(position).getCommentCnt() : String.valueOf(totalCount))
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
        // Writes the rebuilt row back into the shared static list and refreshes the fragment's
        // adapter, before this activity finishes with RESULT_OK.
        TimelineFragment.mTimelineData.set(position, mItem);
        TimelineFragment.mTimelineAdapter.updateData(TimelineFragment.mTimelineData);

        setResult(RESULT_OK);
        finish();
        overridePendingTransition(R.anim.anim_pop_slide_in, R.anim.anim_pop_slide_out);
    }

    /**
     * Acts only on RESULT_OK. The gallery returns a path, a name and a MIME type as extras, while
     * the camera relies on cameraUri stored before launch. Either way a card is added, the counter
     * is updated and an AddPhotosItem with display true joins photoItems. Any exception is printed
     * and swallowed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            if (resultCode == RESULT_OK) {
                if (requestCode == galleryRequestCode && data != null) {
                    String filePath = data.getStringExtra("filePath");
                    String fileName = data.getStringExtra("fileName");
                    String fileType = data.getStringExtra("fileMime");

                    if (!TextUtils.isEmpty(filePath)) {
                        // Gallery items keep a null URI in AddPhotosItem and store the path
                        // instead. This file URI is built only for Glide to load the preview.
                        Uri uri = Uri.parse("file://" + filePath);

                        StaticObj2.showImgContainer(imageScrollView);

                        // The count rises even past the limit. The counter then shows the
                        // over-limit count in red and vibrates, and sendComment refuses to send
                        // until enough photos are cleared.
                        photoCount++;
                        if (photoCount > maxPhotoCount) {
                            photoCountText.setText(null);
                            try {
                                StaticObj2.makeVibrate(getBaseContext(), 200);
                                photoCountText.setAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_vibrate));

                                SpannableStringBuilder photoTextSpan = new SpannableStringBuilder(
                                        getString(R.string.img_cnt, photoCount) +
                                                getString(R.string.img_per) +
                                                getString(R.string.img_cnt, maxPhotoCount));
                                // Only the first segment, the formatted current count, is
                                // coloured: the span runs from 0 to that segment's length. With
                                // photoCount 2 and maxPhotoCount 1, the part showing 2 turns red
                                // and the rest keeps its colour.
                                int start = 0;
                                int end = start + getString(R.string.img_cnt, photoCount).length();
                                photoTextSpan.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                // Appending onto the text cleared just above keeps the span. If
                                // building it throws, the catch shows the same text without
                                // styling.
                                photoCountText.append(photoTextSpan);
                                photoTextSpan.clearSpans();
                            } catch (Exception e) {
                                photoCountText.setText(getString(R.string.img_cnt, photoCount) +
                                        getString(R.string.img_per) +
                                        getString(R.string.img_cnt, maxPhotoCount));
                            }
                        } else {
                            photoCountText.setText(getString(R.string.img_cnt, photoCount) +
                                    getString(R.string.img_per) +
                                    getString(R.string.img_cnt, maxPhotoCount));
                        }

                        // A type L item with display true. The same object is set as the clear
                        // button's tag, so a click flips that exact item's flag.
                        AddPhotosItem saveItem = new AddPhotosItem("L", null,
                                fileName, filePath, fileType, "", "", true);
                        photoItems.add(saveItem);

                        LayoutInflater inflater = (LayoutInflater)
                                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        final CardView itemView = (CardView) inflater.inflate(R.layout.row_add_photos, null);

                        ImageButton clearButton = (ImageButton) itemView.findViewById(R.id.btn_clear);
                        ViewUtil.setBackground(clearButton, new ColorFilterDrawable(CommentActivity.this, clearButton, R.array.image_alphaicon, 0));
                        clearButton.setTag(saveItem);

                        // Clear decrements the count, then hides the container at zero or redraws
                        // the counter, red again while still over the limit. It marks the tagged
                        // item as not displayed and removes its card; the item stays in
                        // photoItems.
                        clearButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                photoCount--;
                                if (photoCount == 0) {
                                    StaticObj2.hideImgContainer(imageScrollView);
                                    photoCountText.setText(null);
                                } else if (photoCount > maxPhotoCount) {
                                    photoCountText.setText(null);
                                    try {
                                        StaticObj2.makeVibrate(getBaseContext(), 200);
                                        photoCountText.setAnimation(AnimationUtils.loadAnimation(CommentActivity.this, R.anim.anim_vibrate));

                                        SpannableStringBuilder photoTextSpan = new SpannableStringBuilder(
                                                getString(R.string.img_cnt, photoCount) +
                                                        getString(R.string.img_per) +
                                                        getString(R.string.img_cnt, maxPhotoCount));
                                        int start = 0;
                                        int end = start + getString(R.string.img_cnt, photoCount).length();
                                        photoTextSpan.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        photoCountText.append(photoTextSpan);
                                        photoTextSpan.clearSpans();
                                    } catch (Exception e) {
                                        photoCountText.setText(getString(R.string.img_cnt, photoCount) +
                                                getString(R.string.img_per) +
                                                getString(R.string.img_cnt, maxPhotoCount));
                                    }
                                } else {
                                    photoCountText.setText(getString(R.string.img_cnt, photoCount) +
                                            getString(R.string.img_per) +
                                            getString(R.string.img_cnt, maxPhotoCount));
                                }

                                AddPhotosItem item = (AddPhotosItem) view.getTag();
                                item.setTimelineFileDisplay(false);
                                photoContainer.removeView(itemView);
                            }
                        });

                        ImageView imageView = (ImageView) itemView.findViewById(R.id.iv_add_photos);
                        Glide.with(CommentActivity.this)
                                .load(uri)
                                .placeholder(R.color.alpha).error(R.mipmap.ic_broken_image_48)
                                .thumbnail(0.1f).crossFade()
                                .into(imageView);
                        // Each card is 100 dp square, which keeps child widths equal for the snap
                        // arithmetic in the scroll listener.
                        photoContainer.addView(itemView, StaticObj2.dpToPx(this, 100.0f), StaticObj2.dpToPx(this, 100.0f));
                    } else {
                        // An empty path shows the capture_null toast and attaches nothing.
                        Toast.makeText(CommentActivity.this, getString(R.string.capture_null), Toast.LENGTH_SHORT).show();
                    }
                } else if (requestCode == cameraRequestCode) {
                    // cameraUri stays null unless a capture was launched from this activity
                    // instance. In that case the capture_null toast shows and nothing is attached.
                    if (cameraUri != null) {
                        StaticObj2.showImgContainer(imageScrollView);

                        photoCount++;
                        if (photoCount > maxPhotoCount) {
                            photoCountText.setText(null);
                            try {
                                StaticObj2.makeVibrate(getBaseContext(), 200);
                                photoCountText.setAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_vibrate));

                                SpannableStringBuilder photoTextSpan = new SpannableStringBuilder(
                                        getString(R.string.img_cnt, photoCount) +
                                                getString(R.string.img_per) +
                                                getString(R.string.img_cnt, maxPhotoCount));
                                int start = 0;
                                int end = start + getString(R.string.img_cnt, photoCount).length();
                                photoTextSpan.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                photoCountText.append(photoTextSpan);
                                photoTextSpan.clearSpans();
                            } catch (Exception e) {
                                photoCountText.setText(getString(R.string.img_cnt, photoCount) +
                                        getString(R.string.img_per) +
                                        getString(R.string.img_cnt, maxPhotoCount));
                            }
                        } else {
                            photoCountText.setText(getString(R.string.img_cnt, photoCount) +
                                    getString(R.string.img_per) +
                                    getString(R.string.img_cnt, maxPhotoCount));
                        }

                        new MediaScanning(this, cameraUri);

                        // Camera items keep both the URI and its path, with the JPEG format name
                        // as the MIME string, matching the outputFormat extra sent to the camera.
                        AddPhotosItem saveItem = new AddPhotosItem("L", cameraUri,
                                cameraFileName, cameraUri.getPath(),
                                Bitmap.CompressFormat.JPEG.toString(), "", "", true);
                        photoItems.add(saveItem);

                        LayoutInflater inflater = (LayoutInflater)
                                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        final CardView itemView = (CardView) inflater.inflate(R.layout.row_add_photos, null);

                        ImageButton clearButton = (ImageButton) itemView.findViewById(R.id.btn_clear);
                        ViewUtil.setBackground(clearButton, new ColorFilterDrawable(CommentActivity.this, clearButton, R.array.image_alphaicon, 0));
                        clearButton.setTag(saveItem);

                        // Same clear logic as the gallery card. The item stays in photoItems with
                        // its display flag off.
                        clearButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                photoCount--;
                                if (photoCount == 0) {
                                    StaticObj2.hideImgContainer(imageScrollView);
                                    photoCountText.setText(null);
                                } else if (photoCount > maxPhotoCount) {
                                    photoCountText.setText(null);
                                    try {
                                        StaticObj2.makeVibrate(getBaseContext(), 200);
                                        photoCountText.setAnimation(AnimationUtils.loadAnimation(CommentActivity.this, R.anim.anim_vibrate));

                                        SpannableStringBuilder photoTextSpan = new SpannableStringBuilder(
                                                getString(R.string.img_cnt, photoCount) +
                                                        getString(R.string.img_per) +
                                                        getString(R.string.img_cnt, maxPhotoCount));
                                        int start = 0;
                                        int end = start + getString(R.string.img_cnt, photoCount).length();
                                        photoTextSpan.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        photoCountText.append(photoTextSpan);
                                        photoTextSpan.clearSpans();
                                    } catch (Exception e) {
                                        photoCountText.setText(getString(R.string.img_cnt, photoCount) +
                                                getString(R.string.img_per) +
                                                getString(R.string.img_cnt, maxPhotoCount));
                                    }
                                } else {
                                    photoCountText.setText(getString(R.string.img_cnt, photoCount) +
                                            getString(R.string.img_per) +
                                            getString(R.string.img_cnt, maxPhotoCount));
                                }

                                AddPhotosItem item = (AddPhotosItem) view.getTag();
                                item.setTimelineFileDisplay(false);

                                photoContainer.removeView(itemView);
                            }
                        });

                        ImageView imageView = (ImageView) itemView.findViewById(R.id.iv_add_photos);
                        Glide.with(CommentActivity.this)
                                .load(cameraUri)
                                .placeholder(R.color.alpha).thumbnail(0.1f).error(R.mipmap.ic_broken_image_48).crossFade()
                                .into(imageView);
                        photoContainer.addView(itemView, StaticObj2.dpToPx(this, 100.0f), StaticObj2.dpToPx(this, 100.0f));
                    } else {
                        Toast.makeText(CommentActivity.this, getString(R.string.capture_null), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Performs the same row rebuild as returnTimelineResult, keeping the old count while
        // totalCount is still -1. It then closes through super.onBackPressed instead of finish;
        // both paths set RESULT_OK first.
        TimelineItem mItem = new TimelineItem.Builder(TimelineFragment.mTimelineData.get(position).getViewType(),
                TimelineFragment.mTimelineData.get(position).getRowType())
                .setTimelineSeq(TimelineFragment.mTimelineData.get(position).getTimelineSeq())
                .setUserId(TimelineFragment.mTimelineData.get(position).getUserId())
                .setCategoryCd(TimelineFragment.mTimelineData.get(position).getCategoryCd())
                .setContents(TimelineFragment.mTimelineData.get(position).getContents())
                .setLikeCnt(TimelineFragment.mTimelineData.get(position).getLikeCnt())
                .setCommentCnt(totalCount < 0 ? TimelineFragment.mTimelineData.get(position).getCommentCnt() : String.valueOf(totalCount))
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
        TimelineFragment.mTimelineData.set(position, mItem);
        TimelineFragment.mTimelineAdapter.updateData(TimelineFragment.mTimelineData);

        setResult(RESULT_OK);
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_pop_slide_in, R.anim.anim_pop_slide_out);
    }

    @Override
    public void onClick(View view) {
        // Close behaves like back, send validates and posts, and photo opens the source selector.
        // Any other id is ignored.
        switch (view.getId()) {
            case R.id.ib_btn_close:
                returnTimelineResult();
                break;
            case R.id.ib_btn_send:
                sendComment();
                break;
            case R.id.ib_btn_photo:
                showPhotoSelector();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is locked only below API 26. The layout is then set before Slidr and initViews,
        // both of which use the view tree.
        if (Build.VERSION.SDK_INT < 26) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_comment);

        // Swiping from the top closes the screen, with a dim of alpha 85 behind it. A short
        // vibration fires when a drag starts and when the truncated percent equals 50, which holds
        // for any slide fraction in [0.50, 0.51).
        SlidrConfig mSlidrConfig = StaticObj2.makeSwipeBack(SlidrPosition.TOP, Color.argb(85, 0, 0, 0), new SlidrListenerAdapter() {
                    @Override
                    public void onSlideChange(float percent) {
                        if ((int) (percent * 100) == 50) {
                            StaticObj2.makeVibrate(getBaseContext(), 35);
                        }
                    }

                    @Override
                    public void onSlideStateChanged(int state) {
                        if (state == ViewDragHelper.STATE_DRAGGING) {
                            StaticObj2.makeVibrate(getBaseContext(), 35);
                        }
                    }
                });
        Slidr.attach(this, mSlidrConfig);

        initViews();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Dismisses an open sheet without animation and drops the reference, so no sheet stays
        // open while the activity is paused and the next builder starts fresh.
        if (bottomSheet != null) {
            bottomSheet.dismissImmediately();
            bottomSheet = null;
        }
    }
}
