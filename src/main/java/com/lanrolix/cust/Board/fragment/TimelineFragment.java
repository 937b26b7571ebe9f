/*
 * Shows a paged timeline of board posts loaded from the server, with like, comment, detail, copy,
 * edit, delete, hide, report and block actions, plus a profile sheet that switches the list
 * between all posts, liked posts and one user's posts. onViewCreated calls initViews, which reads
 * the user's stored id, type and prompt date and wires the views; it then calls setupList, which
 * builds the adapter and the scroll pager and triggers the first timelineSearch. Loaded items live
 * in the static mTimelineData. timelineSearch fills that list, and the action callbacks edit it by
 * position before handing it to mTimelineAdapter.updateData. For users whose type is still "000",
 * most actions first compare the stored prompt date with today and show the nickname dialog
 * instead when the two differ.
 */
package com.lanrolix.cust.Board.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.Pair;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lanrolix.R;
import com.lanrolix.StaticObj2;
import com.lanrolix.Util.CLoading;
import com.lanrolix.Util.PrefUtil;
import com.lanrolix.cust.Board.MainTimelineActivity;
import com.lanrolix.cust.Board.activity.CommentActivity;
import com.lanrolix.cust.Board.activity.PhotosActivity;
import com.lanrolix.cust.Board.activity.ProfileSetting;
import com.lanrolix.cust.Board.activity.RejectUserActivity;
import com.lanrolix.cust.Board.activity.TimelineAddActivity;
import com.lanrolix.cust.Board.activity.TimelineDetActivity;
import com.lanrolix.cust.Board.activity.TimelineModActivity;
import com.lanrolix.cust.Board.item.PhotosItem;
import com.lanrolix.cust.Board.item.TimelineItem;
import com.lanrolix.cust.Board.net.Constant;
import com.lanrolix.cust.Board.net.NetHandler;
import com.lanrolix.cust.Board.net.NetListener;
import com.lanrolix.cust.Board.recycler.timeline.TimelineAdapter;
import com.lanrolix.cust.Board.recycler.timeline.TimelineClicked;
import com.lanrolix.cust.Board.theme.app.BottomSheetDialog;
import com.lanrolix.cust.Board.theme.app.DialogTheme;
import com.lanrolix.cust.Board.theme.app.DialogThemeFragment;
import com.lanrolix.cust.Board.theme.app.SimpleDialogTheme;
import com.lanrolix.cust.Board.theme.app.ThemeManager;
import com.lanrolix.cust.Board.theme.drawable.ColorFilterDrawable;
import com.lanrolix.cust.Board.theme.util.ViewUtil;
import com.lanrolix.cust.Board.theme.widget.ButtonTheme;
import com.lanrolix.cust.Board.theme.widget.TextViewTheme;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Clicks on the add button, the header nickname, the header avatar and the list-top button all go
 * to this fragment's onClick.
 */
public class TimelineFragment extends Fragment implements View.OnClickListener {

    public static RecyclerView mRecyclerTimeline;
    public static TextViewTheme mTxtMyNickName;
    public static TextView mTxtEmpty;
    public static ImageView mImgMyProfile;
    public static LinearLayout mLinearEmpty;
    /**
     * Backs the adapter. Every offset-0 load replaces it with a new list, and later pages append
     * to it. The action callbacks index it by the adapter position they receive, so its order has
     * to match the rows on screen.
     */
    public static ArrayList<TimelineItem> mTimelineData;
    ButtonTheme boardAddButton;
    public static FragmentManager mTimelineFragmentManager;
    public static Context mTimelineContext;
    /**
     * Request code used when starting TimelineAddActivity. As a final int set from a constant, it
     * can serve as the switch case label in onActivityResult.
     */
    final int timelineRequestCode = 400;
    public static TimelineAdapter mTimelineAdapter;
    public static SwipeRefreshLayout swipeRefreshLayout;
    FloatingActionButton listTopButton;
    BottomSheetDialog bottomSheet;
    /**
     * Paging gate. The scroll listener fetches the next page only while this is true and sets it
     * false before sending the request. timelineSearch sets it back to true on failure, and after
     * each added item sets it false once the list size reaches TIMELINE_COUNT.
     */
    public static boolean lastScrollYn = true;
    LinearLayoutManager layoutManager;
    /**
     * Scroll metrics that onScrolled refreshes from layoutManager on each downward scroll; only
     * that callback reads them.
     */
    int childCount;
    int itemCount;
    int firstVisibleItem;
    /**
     * Current filter: "all", "like" or "writing", with the user id that "writing" uses. initViews
     * resets them to "all" and "0", and the profile sheet's filter buttons change them. Every
     * reload passes both to timelineSearch, so a refresh keeps the current filter.
     */
    public static String mSearchType;
    public static String mSearchUserId;
    /**
     * The total_count from the latest response, or 0 when it is null. It drives the empty view and
     * ends paging when the loaded list reaches it.
     */
    public static int TIMELINE_COUNT;

    //user 정보 Shared에 담기 위한 변수 선언
    String today;
    /**
     * "000" until a nickname update succeeds, then "001". Only "000" users pass through the daily
     * nickname prompt. Static so that ProfileSetting's nickname change reaches it.
     */
    public static String userType;
    /**
     * The signed-in user's id from prefs. It is compared with a post's author to choose the
     * own-post sheet, and with a tapped profile to decide isSelf.
     */
    String userId;
    /**
     * timeline setup
     */
    private void setupList() {
        // The header shows the stored nickname and profile image. Glide resizes the image to a
        // 30dp square, shows the transparent placeholder while loading and shows the default user
        // icon when loading fails.
        String profileImgPath = PrefUtil.getAppSharedString(getActivity(), "CNS_PROFILE_IMG_PATH","");

        mTxtMyNickName.setText(PrefUtil.getAppSharedString(getActivity(), "CNS_NICK_NAME",""));

        Glide.with(getActivity()).load(profileImgPath)
                .override(StaticObj2.dpToPx(getActivity(), 30), StaticObj2.dpToPx(getActivity(), 30))
                .placeholder(R.color.tran)
                .error(R.mipmap.ic_user_default)
                .thumbnail(0.1f)
                .centerCrop()
                .crossFade()
                .into(mImgMyProfile);

        // Starts empty. The adapter below is built over this list, and the timelineSearch call at
        // the end of this method fills it.
        mTimelineData = new ArrayList<>();

        // Row taps come back through this TimelineClicked. Each callback receives the adapter
        // position and reads the matching item from mTimelineData.
        mTimelineAdapter = new TimelineAdapter(getActivity(), mTimelineData, new TimelineClicked() {
            @Override
            public void setTimelineComment(int isSoftinputType, int position, String timelineSeq) {
                // A tap is ignored when StaticObj2.duplicateClickCheck() returns true. For type
                // "000" users, the stored prompt date is compared with today's date in "yy.MM.dd"
                // form. On a new day the nickname dialog appears instead, so the tap that triggers
                // it does not open comments. Example: if the stored date is "" or yesterday's, the
                // dialog appears and CNS_TODAY becomes today's date; a second tap on the same day
                // opens comments.
                if (!StaticObj2.duplicateClickCheck()) {
                    if (userType.equals("000")) {
                        long today = System.currentTimeMillis();
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yy.MM.dd");
                        Date saveDate = new Date(today);
                        if (!(TimelineFragment.this.today.equals(dateFormat.format(saveDate)))) {
                            onNickNameOption();
                        } else {
                            // An isSoftinputType of 0 asks CommentActivity to start with the
                            // keyboard hidden; any other value asks for it shown, through the
                            // SoftInputMode extra. Both branches pass the author id, the post seq
                            // and the list position.
                            if (isSoftinputType == 0) {//소프트입력바 숨기기
                                Intent commentIntent = new Intent(getActivity(), CommentActivity.class);
                                commentIntent.putExtra("SoftInputMode", "stateAlwaysHidden");
                                commentIntent.putExtra("boardUserId", mTimelineData.get(position).getUserId());
                                commentIntent.putExtra("timelineSeq", timelineSeq);
                                commentIntent.putExtra("position", position);
                                startActivity(commentIntent);
                                getActivity().overridePendingTransition(R.anim.anim_pop_slide_in, R.anim.anim_pop_slide_out);
                            } else {//소프트입력바 보이기
                                Intent commentIntent = new Intent(getActivity(), CommentActivity.class);
                                commentIntent.putExtra("SoftInputMode", "stateAlwaysVisible");
                                commentIntent.putExtra("boardUserId", mTimelineData.get(position).getUserId());
                                commentIntent.putExtra("timelineSeq", timelineSeq);
                                commentIntent.putExtra("position", position);
                                startActivity(commentIntent);
                                getActivity().overridePendingTransition(R.anim.anim_pop_slide_in, R.anim.anim_pop_slide_out);
                            }
                        }
                    } else {
                        // Users past the nickname update, with a type other than "000", go
                        // straight to comments with the same extras as the branch above.
                        if (isSoftinputType == 0) {//소프트입력바 숨기기
                            Intent commentIntent = new Intent(getActivity(), CommentActivity.class);
                            commentIntent.putExtra("SoftInputMode", "stateAlwaysHidden");
                            commentIntent.putExtra("boardUserId", mTimelineData.get(position).getUserId());
                            commentIntent.putExtra("timelineSeq", timelineSeq);
                            commentIntent.putExtra("position", position);
                            startActivity(commentIntent);
                            getActivity().overridePendingTransition(R.anim.anim_pop_slide_in, R.anim.anim_pop_slide_out);
                        } else {//소프트입력바 보이기
                            Intent commentIntent = new Intent(getActivity(), CommentActivity.class);
                            commentIntent.putExtra("SoftInputMode", "stateAlwaysVisible");
                            commentIntent.putExtra("boardUserId", mTimelineData.get(position).getUserId());
                            commentIntent.putExtra("timelineSeq", timelineSeq);
                            commentIntent.putExtra("position", position);
                            startActivity(commentIntent);
                            getActivity().overridePendingTransition(R.anim.anim_pop_slide_in, R.anim.anim_pop_slide_out);
                        }
                    }
                }
            }

            @Override
            public void setTimelineDetail(View view, int position, String boardUserId, String timelineSeq) {
                if (!StaticObj2.duplicateClickCheck()) {
                    // On Lollipop and later, the detail screen opens with a shared-element
                    // transition: three views from the tapped row are paired with names taken from
                    // the item's nickname, profile image path and contents. Older versions start
                    // it plainly with the slide animation. Both paths pass position, author id,
                    // seq and category code.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        String categoryCd = mTimelineData.get(position).getCategoryCd();

                        Intent gomain = new Intent(getActivity(), TimelineDetActivity.class);

                        gomain.putExtra("position", position);
                        gomain.putExtra("boardUserId", boardUserId);
                        gomain.putExtra("timelineSeq", timelineSeq);
                        gomain.putExtra("categoryCd", categoryCd);

                        // The paired views come from view.findViewById, so the row layout must
                        // contain txtNick_name, ivProfile_img_full_path and txtContents.
                        Pair<View, String>[] pairs = new Pair[3];
                        pairs[0] = Pair.create(view.findViewById(R.id.txtNick_name), mTimelineData.get(position).getNickName());
                        pairs[1] = Pair.create(view.findViewById(R.id.ivProfile_img_full_path), mTimelineData.get(position).getProfileImgFullPath());
                        pairs[2] = Pair.create(view.findViewById(R.id.txtContents), mTimelineData.get(position).getContents());

                        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), pairs);
                        Bundle bundle = options.toBundle();
                        ActivityCompat.startActivity(getActivity(), gomain, bundle);
                    } else {
                        String categoryCd = mTimelineData.get(position).getCategoryCd();

                        Intent gomain = new Intent(getActivity(), TimelineDetActivity.class);

                        gomain.putExtra("position", position);
                        gomain.putExtra("boardUserId", boardUserId);
                        gomain.putExtra("timelineSeq", timelineSeq);
                        gomain.putExtra("categoryCd", categoryCd);

                        startActivity(gomain);
                        getActivity().overridePendingTransition(R.anim.anim_pop_slide_in, R.anim.anim_pop_slide_out);
                    }
                }
            }

            @Override
            public void setTimelineLike(int position, String timelineSeq) {
                if (!StaticObj2.duplicateClickCheck()) {
                    // Like taps pass through the same daily nickname gate. A likeSelfYn of "0"
                    // sends a like. Any other value, including the "" that a null like_self_yn
                    // becomes, sends an unlike.
                    if (userType.equals("000")) {
                        long today = System.currentTimeMillis();
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yy.MM.dd");
                        Date saveDate = new Date(today);
                        if (!(TimelineFragment.this.today.equals(dateFormat.format(saveDate)))) {
                            onNickNameOption();
                        } else {
                            if (mTimelineData.get(position).getLikeSelfYn().equals("0")) {
                                likeTimeline(position, timelineSeq);
                            } else {
                                unlikeTimeline(position, timelineSeq);
                            }
                        }

                    } else {
                        if (mTimelineData.get(position).getLikeSelfYn().equals("0")) {
                            likeTimeline(position, timelineSeq);
                        } else {
                            unlikeTimeline(position, timelineSeq);
                        }
                    }

                }
            }

            @Override
            public void setTimelineMore(int position, String boardUserId, String timelineSeq) {
                // The more menu passes the same daily gate and then opens showMoreDialog for this
                // post.
                if (userType.equals("000")) {
                    long today = System.currentTimeMillis();
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yy.MM.dd");
                    Date saveDate = new Date(today);
                    if (!(TimelineFragment.this.today.equals(dateFormat.format(saveDate)))) {
                        onNickNameOption();
                    } else {
                        showMoreDialog(position, boardUserId, timelineSeq);
                    }

                } else {
                    showMoreDialog(position, boardUserId, timelineSeq);
                }
            }

            @Override
            public void setTimelineUserDetail(String userId, String nickName, String profileImgPath) {
                // No gate here: showUserDetail applies the nickname gate only when the tapped
                // profile is the user's own.
                if (!StaticObj2.duplicateClickCheck()) {
                    showUserDetail(userId, nickName, profileImgPath);
                }
            }

            @Override
            public void setUrlPreview(String url) {
                // The link opens in whichever app handles ACTION_VIEW for it. When resolveActivity
                // finds no such app, the tap does nothing.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivity(intent);
                }
            }
        });

        mRecyclerTimeline.setAdapter(mTimelineAdapter);

        // Infinite scroll checks only downward scrolls (dy > 0). When the first visible position
        // plus the visible count reaches the item count, the gate closes and the next page is
        // requested at offset mTimelineData.size(). Example: first visible 16, 4 rows visible, 20
        // items gives 20 >= 20, so offset "20" is fetched. Further scrolls are ignored until
        // timelineSearch reopens the gate.
        mRecyclerTimeline.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) { // 아래로 스크롤할 때 이벤트 처리
                    childCount = layoutManager.getChildCount(); // 현재 보여지는 목록이 몇개인지 등록
                    itemCount = layoutManager.getItemCount(); // 현재 보여지고 있는 총 데이터 개수
                    firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    if (lastScrollYn) {//무한 스크롤링 중복 걸림 방지
                        if (((firstVisibleItem + childCount) >= itemCount)) { //스크롤이 제일 아래로 내려갔을 경우
                            lastScrollYn = false;
                            timelineSearch(String.valueOf(mTimelineData.size()), mSearchType, mSearchUserId);
                        }
                    }
                }
            }
        });

        // The first load starts at offset 0 with the filter that initViews set.
        timelineSearch("0", mSearchType, mSearchUserId);
    }

    /**
     * Asks for confirmation of a report in a themed dialog; a ThemeManager theme of 0 selects the
     * light style. OK dismisses through super and then calls reportTimeline; the negative button
     * only dismisses.
     */
    private void showReportDialog(final int position, final String timelineSeq) {
        boolean isLightTheme = ThemeManager.getInstance().getCurrentTheme() == 0;

        DialogTheme.Builder builder;
        builder = new SimpleDialogTheme.Builder(isLightTheme ? R.style.SimpleDialogThemeLight : R.style.SimpleDialogThemeDark) {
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

        ((SimpleDialogTheme.Builder) builder).message(getString(R.string.timeline_report_msg))
                .title(getString(R.string.timeline_report))
                .positiveAction(getActivity().getString(R.string.alert_OK))
                .negativeAction(getActivity().getString(R.string.alert_NO));

        DialogThemeFragment fragment = DialogThemeFragment.newInstance((SimpleDialogTheme.Builder) builder);
        fragment.show(getFragmentManager(), null);
    }

    /**
     * Builds the per-post bottom sheet into the bottomSheet field, which onPause dismisses. Own
     * posts, where the author id equals userId, get copy, delete and edit; other posts get copy,
     * hide, block-user and report. Each button skips duplicate clicks, dismisses the sheet and
     * runs its action 400 ms later on a Handler, so the sheet closes before the next dialog or
     * screen appears. Exceptions inside the delayed action are caught and printed.
     */
    private void showMoreDialog(final int position, final String boardUserId, final String timelineSeq) {
        bottomSheet = new BottomSheetDialog(getActivity(), R.style.Material_App_BottomSheetDialog);

        if (userId.equals(boardUserId)) {
            View modSheet = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_mod_more, null);
            ButtonTheme btnCopy = (ButtonTheme) modSheet.findViewById(R.id.sheet_bt_copy);
            ButtonTheme btnDel = (ButtonTheme) modSheet.findViewById(R.id.sheet_bt_delete);
            ButtonTheme btnEdit = (ButtonTheme) modSheet.findViewById(R.id.sheet_bt_update);

            btnCopy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!StaticObj2.duplicateClickCheck()) {
                        bottomSheet.dismiss();
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                try {
                                    // Copies the post's contents to the clipboard and confirms
                                    // with a toast. The item is read by position when the delayed
                                    // task runs, not when the sheet opened.
                                    ClipboardManager clipboardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                                    clipboardManager.setText(mTimelineData.get(position).getContents());
                                    Toast.makeText(getActivity(), getString(R.string.clipboard_copy), Toast.LENGTH_SHORT).show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 400);
                    }
                }
            });
            btnEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!StaticObj2.duplicateClickCheck()) {
                        bottomSheet.dismiss();
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                try {
                                    // Passes only the position and seq. The editor is started
                                    // without requesting a result, so onActivityResult does not
                                    // reload the list when it closes.
                                    Intent modIntent = new Intent(getActivity(), TimelineModActivity.class);
                                    modIntent.putExtra("position", position);
                                    modIntent.putExtra("timelineSeq", timelineSeq);
                                    startActivity(modIntent);
                                    getActivity().overridePendingTransition(R.anim.anim_pop_slide_in, R.anim.anim_pop_slide_out);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 400);
                    }
                }
            });
            btnDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!StaticObj2.duplicateClickCheck()) {
                        bottomSheet.dismiss();
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                try {
                                    // Deletion requires a second confirmation in showDeleteDialog
                                    // before any request is sent.
                                    showDeleteDialog(position, timelineSeq);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 400);
                    }
                }
            });

            bottomSheet.contentView(modSheet).show();
        } else {
            View modSheet = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_rej_more, null);
            ButtonTheme btnCopy = (ButtonTheme) modSheet.findViewById(R.id.sheet_bt_copy);
            ButtonTheme btnReject = (ButtonTheme) modSheet.findViewById(R.id.sheet_bt_reject);
            ButtonTheme btnReport = (ButtonTheme) modSheet.findViewById(R.id.sheet_bt_report);
            ButtonTheme btnHide = (ButtonTheme) modSheet.findViewById(R.id.sheet_bt_hide);

            btnCopy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!StaticObj2.duplicateClickCheck()) {
                        bottomSheet.dismiss();
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                try {
                                    // Same copy action as on the own-post sheet.
                                    ClipboardManager clipboardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                                    clipboardManager.setText(mTimelineData.get(position).getContents());
                                    Toast.makeText(getActivity(), getString(R.string.clipboard_copy), Toast.LENGTH_SHORT).show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 400);
                    }
                }
            });
            btnHide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!StaticObj2.duplicateClickCheck()) {
                        bottomSheet.dismiss();
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                try {
                                    // Hiding requires confirmation in showHideDialog before
                                    // blockTimeline runs.
                                    showHideDialog(position, timelineSeq);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 400);
                    }
                }
            });
            btnReject.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!StaticObj2.duplicateClickCheck()) {
                        bottomSheet.dismiss();
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                try {
                                    // Blocking acts on the author's id, not on the post.
                                    showRejectDialog(boardUserId);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 400);
                    }
                }
            });
            btnReport.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!StaticObj2.duplicateClickCheck()) {
                        bottomSheet.dismiss();
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                try {
                                    // Reporting requires confirmation in showReportDialog before
                                    // reportTimeline runs.
                                    showReportDialog(position, timelineSeq);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 400);
                    }
                }
            });

            bottomSheet.contentView(modSheet).show();
        }
    }

    /**
     * Loads the user's stored state and wires the views. setupList is called last because it reads
     * layoutManager and the header views, and because timelineSearch reads the static context,
     * fragment manager and views set here. userType defaults to "000" when nothing is stored and
     * today to "", so the first gated action shows the nickname prompt.
     */
    private void initViews(View view) {
        today = PrefUtil.getAppSharedString(getActivity(), "CNS_TODAY","");
        userType = PrefUtil.getAppSharedString(getActivity(), "CNS_USER_TYPE","000");
        userId = PrefUtil.getAppSharedString(getActivity(), "CNS_USER_ID","");
        mSearchType = "all";
        mSearchUserId = "0";

        mLinearEmpty = (LinearLayout) view.findViewById(R.id.ll_empty);
        mTxtEmpty = (TextViewTheme) view.findViewById(R.id.tv_empty);

        // Static copies of the fragment manager and activity let the static timelineSearch show
        // dialogs and load strings. Each new view creation overwrites them.
        mTimelineFragmentManager = getFragmentManager();
        mTimelineContext = getActivity();

        mTxtMyNickName = (TextViewTheme) view.findViewById(R.id.txtMyNickName);
        mTxtMyNickName.setOnClickListener(this);
        mImgMyProfile = (ImageView) view.findViewById(R.id.ivMyProfileImgFullPath);
        mImgMyProfile.setOnClickListener(this);
        boardAddButton = (ButtonTheme) view.findViewById(R.id.btn_board_add);
        boardAddButton.setOnClickListener(this);

        mRecyclerTimeline = (RecyclerView) view.findViewById(R.id.rv_timeline);
        // The scroll listener in setupList reads this layoutManager, so it must be set before
        // setupList runs.
        layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerTimeline.setLayoutManager(layoutManager);

        listTopButton = (FloatingActionButton) view.findViewById(R.id.fbtn_list_top);
        listTopButton.setOnClickListener(this);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.sr_timeline);
        // A pull to refresh reloads from offset 0. timelineSearch's callbacks turn the refreshing
        // spinner off.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            timelineSearch("0", mSearchType, mSearchUserId);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

        setupList();

    }

    /**
     * Sends a PUT to profile/me/nickname with nick_name. On success the header label, the stored
     * CNS_NICK_NAME and the user type all change. Setting the type to "001" in both prefs and the
     * static field turns off every daily nickname gate. On failure only a message dialog appears,
     * and nothing stored changes.
     */
    private void updateNickName(final String nickName) {
        String userApi = "profile/me/nickname";
        String serverUrl = Constant.getServer("v1/");
        serverUrl = serverUrl + userApi;

        HashMap<String, String> params = new HashMap<String, String>();

        params.put("nick_name", nickName);

        StaticObj2.onNetHandler().API_PutType(getFragmentManager(), getActivity(), serverUrl, null, params, false, new NetListener() {

            @Override
            public void onFail(String title, String msg) {
                CLoading.showMessageDialog(getFragmentManager(), getActivity(), title, msg);
            }

            @Override
            public void onSuccess(JSONObject response) {
                mTxtMyNickName.setText(nickName);
                PrefUtil.putAppSharedString(getActivity(), "CNS_NICK_NAME", nickName);
                PrefUtil.putAppSharedString(getActivity(), "CNS_USER_TYPE","001");
                userType = "001";
            }
        });
    }

    /**
     * Opens the profile sheet. For the user's own profile, a type "000" user on a new day gets the
     * nickname dialog instead. Other users' profiles always open, with isSelf false so the
     * owner-only buttons are hidden.
     */
    private void showUserDetail(String userId, String nickName, String profileImgPath) {
        if (this.userId.equals(userId)) {//본인일 경우
            if (this.userType.equals("000")) {
                long today = System.currentTimeMillis();
                SimpleDateFormat dateFormat = new SimpleDateFormat("yy.MM.dd");
                Date saveDate = new Date(today);
                if (!(this.today.equals(dateFormat.format(saveDate)))) {
                    onNickNameOption();
                } else {
                    onProfile(userId, nickName, profileImgPath, true);
                }
            } else {
                onProfile(userId, nickName, profileImgPath, true);
            }
        } else {//본인이 아닐 경우
            onProfile(userId, nickName, profileImgPath, false);
        }
    }

    /**
     * Sends a POST of timeline_seq to report/timeline. On success, mTimelineData and the adapter
     * each drop the row at the position captured when the sheet opened. 400 ms later the adapter
     * receives the list again, and the empty view shows if no rows remain.
     */
    private void reportTimeline(final int position, String timelineSeq) {
        String timelineApi = "report/timeline";
        String serverUrl = Constant.getServer("v1/");
        serverUrl = serverUrl + timelineApi;

        HashMap<String, String> params = new HashMap<String, String>();

        params.put("timeline_seq", timelineSeq);
        StaticObj2.onNetHandler().API_PostType(getFragmentManager(), getActivity(), serverUrl, null, params, null, null, null, true, new NetListener() {
            @Override
            public void onFail(String title, String msg) {
                CLoading.showMessageDialog(getFragmentManager(), getActivity(), title, msg);
            }

            @Override
            public void onSuccess(JSONObject response) {
                mTimelineData.remove(position);
                mTimelineAdapter.removeItem(position);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        mTimelineAdapter.updateData(mTimelineData);
                        if (mTimelineData.size() == 0) {
                            mLinearEmpty.setVisibility(View.VISIBLE);
                        } else {
                            mLinearEmpty.setVisibility(View.GONE);
                        }
                    }
                }, 400);
            }
        });
    }

    /**
     * Asks for confirmation of blocking a user; OK calls blockUser with the post author's id.
     */
    private void showRejectDialog(final String rejectUserId) {
        boolean isLightTheme = ThemeManager.getInstance().getCurrentTheme() == 0;

        DialogTheme.Builder builder;
        builder = new SimpleDialogTheme.Builder(isLightTheme ? R.style.SimpleDialogThemeLight : R.style.SimpleDialogThemeDark) {
            @Override
            public void onNegativeActionClicked(DialogThemeFragment fragment) {
                super.onNegativeActionClicked(fragment);
            }

            @Override
            public void onPositiveActionClicked(DialogThemeFragment fragment) {
                super.onPositiveActionClicked(fragment);
                blockUser(rejectUserId);
            }
        };

        ((SimpleDialogTheme.Builder) builder).message(getString(R.string.user_reject_msg))
                .title(getString(R.string.user_reject))
                .positiveAction(getActivity().getString(R.string.alert_OK))
                .negativeAction(getActivity().getString(R.string.alert_NO));

        DialogThemeFragment fragment = DialogThemeFragment.newInstance((SimpleDialogTheme.Builder) builder);
        fragment.show(getFragmentManager(), null);
    }

    /**
     * Asks for confirmation of hiding one post; OK calls blockTimeline with its position and seq.
     */
    private void showHideDialog(final int position, final String timelineSeq) {
        boolean isLightTheme = ThemeManager.getInstance().getCurrentTheme() == 0;

        DialogTheme.Builder builder;
        builder = new SimpleDialogTheme.Builder(isLightTheme ? R.style.SimpleDialogThemeLight : R.style.SimpleDialogThemeDark) {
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

        ((SimpleDialogTheme.Builder) builder).message(getString(R.string.timeline_hide_msg))
                .title(getString(R.string.timeline_hide))
                .positiveAction(getActivity().getString(R.string.alert_OK))
                .negativeAction(getActivity().getString(R.string.alert_NO));

        DialogThemeFragment fragment = DialogThemeFragment.newInstance((SimpleDialogTheme.Builder) builder);
        fragment.show(getFragmentManager(), null);
    }

    /**
     * Sends a POST of block_user_id to block/user. On success the whole list reloads from offset 0
     * with the current filter, instead of dropping a single row.
     */
    private void blockUser(final String blockedUserId) {
        String timelineApi = "block/user";
        String serverUrl = Constant.getServer("v1/");
        serverUrl = serverUrl + timelineApi;

        HashMap<String, String> params = new HashMap<String, String>();

        params.put("block_user_id", blockedUserId);
        StaticObj2.onNetHandler().API_PostType(getFragmentManager(), getActivity(), serverUrl, null, params, null, null, null, true, new NetListener() {
            @Override
            public void onFail(String title, String msg) {
                CLoading.showMessageDialog(getFragmentManager(), getActivity(), title, msg);
            }

            @Override
            public void onSuccess(JSONObject response) {
                timelineSearch("0", mSearchType, mSearchUserId);
            }
        });
    }

    /**
     * Sends a POST of timeline_seq to block/timeline. On success it removes the row the same way
     * reportTimeline does, including the delayed empty-view check.
     */
    private void blockTimeline(final int position, final String timelineSeq) {
        String timelineApi = "block/timeline";
        String serverUrl = Constant.getServer("v1/");
        serverUrl = serverUrl + timelineApi;

        HashMap<String, String> params = new HashMap<String, String>();

        params.put("timeline_seq", timelineSeq);
        StaticObj2.onNetHandler().API_PostType(getFragmentManager(), getActivity(), serverUrl, null, params, null, null, null, true, new NetListener() {
            @Override
            public void onFail(String title, String msg) {
                CLoading.showMessageDialog(getFragmentManager(), getActivity(), title, msg);
            }

            @Override
            public void onSuccess(JSONObject response) {
                mTimelineData.remove(position);
                mTimelineAdapter.removeItem(position);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        mTimelineAdapter.updateData(mTimelineData);
                        if (mTimelineData.size() == 0) {
                            mLinearEmpty.setVisibility(View.VISIBLE);
                        } else {
                            mLinearEmpty.setVisibility(View.GONE);
                        }
                    }
                }, 400);
            }
        });
    }

    /**
     * Asks for confirmation of deleting the user's own post; OK calls deleteTimeline.
     */
    private void showDeleteDialog(final int position, final String timelineSeq) {
        boolean isLightTheme = ThemeManager.getInstance().getCurrentTheme() == 0;

        DialogTheme.Builder builder;
        builder = new SimpleDialogTheme.Builder(isLightTheme ? R.style.SimpleDialogThemeLight : R.style.SimpleDialogThemeDark) {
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

        ((SimpleDialogTheme.Builder) builder).message(getString(R.string.timeline_del_msg))
                .title(getString(R.string.timeline_del))
                .positiveAction(getActivity().getString(R.string.alert_OK))
                .negativeAction(getActivity().getString(R.string.alert_NO));

        DialogThemeFragment fragment = DialogThemeFragment.newInstance((SimpleDialogTheme.Builder) builder);
        fragment.show(getFragmentManager(), null);
    }

    /**
     * Sends a DELETE to timeline/{seq}. On success the row is removed from the list and from the
     * adapter, and 400 ms later the adapter receives the list again. This path leaves the empty
     * view's visibility as it is.
     */
    private void deleteTimeline(final int position, final String timelineSeq) {
        String timelineApi = "timeline/" + timelineSeq;
        String serverUrl = Constant.getServer("v1/");
        serverUrl = serverUrl + timelineApi;

        StaticObj2.onNetHandler().API_DeleteType(getFragmentManager(), getActivity(), serverUrl, null, null, true, new NetListener() {

            @Override
            public void onFail(String title, String msg) {
                CLoading.showMessageDialog(getFragmentManager(), getActivity(), title, msg);
            }

            @Override
            public void onSuccess(JSONObject response) {
                mTimelineData.remove(position);
                mTimelineAdapter.removeItem(position);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        mTimelineAdapter.updateData(mTimelineData);
                    }
                }, 400);
            }
        });
    }

    /**
     * Sends a DELETE to timeline/{seq}/like. Both outcomes rebuild the item at position with
     * TimelineItem.Builder, copying every field. On failure all values are copied unchanged and
     * the adapter is refreshed after the message dialog. On success like_cnt drops by one and
     * likeSelfYn becomes "0".
     */
    private void unlikeTimeline(final int position, final String timelineSeq) {
        String userApi = "timeline/" + timelineSeq + "/like";
        String serverUrl = Constant.getServer("v1/");
        serverUrl = serverUrl + userApi;

        StaticObj2.onNetHandler().API_DeleteType(getFragmentManager(), getActivity(), serverUrl, null, null, true, new NetListener() {

            @Override
            public void onFail(String title, String msg) {
                CLoading.showMessageDialog(getFragmentManager(), getActivity(), title, msg);
                TimelineItem timelineItem = new TimelineItem.Builder(mTimelineData.get(position).getViewType(), mTimelineData.get(position).getRowType())
                        .setTimelineSeq(mTimelineData.get(position).getTimelineSeq())
                        .setUserId(mTimelineData.get(position).getUserId())
                        .setCategoryCd(mTimelineData.get(position).getCategoryCd())
                        .setContents(mTimelineData.get(position).getContents())
                        .setLikeCnt(mTimelineData.get(position).getLikeCnt())
                        .setCommentCnt(mTimelineData.get(position).getCommentCnt())
                        .setNickName(mTimelineData.get(position).getNickName())
                        .setPhotos(mTimelineData.get(position).getPhotos())
                        .setLikeSelfYn(mTimelineData.get(position).getLikeSelfYn())
                        .setRegDate(mTimelineData.get(position).getRegDate())
                        .setProfileImgFullPath(mTimelineData.get(position).getProfileImgFullPath())
                        .setMetaOgTitle(mTimelineData.get(position).getMetaOgTitle())
                        .setMetaOgImage(mTimelineData.get(position).getMetaOgImage())
                        .setMetaOgUrl(mTimelineData.get(position).getMetaOgUrl())
                        .setMetaOgDesc(mTimelineData.get(position).getMetaOgDesc())
                        .setOrdNo(mTimelineData.get(position).getOrdNo())
                        .setOrdEndDate(mTimelineData.get(position).getOrdEndDate())
                        .setStartAreaNm(mTimelineData.get(position).getStartAreaNm())
                        .setDestAreaNm(mTimelineData.get(position).getDestAreaNm())
                        .setOrdPay(mTimelineData.get(position).getOrdPay())
                        .build();

                mTimelineData.set(position, timelineItem);
                mTimelineAdapter.updateData(mTimelineData);
            }

            @Override
            public void onSuccess(JSONObject response) {
                // A like count that fails to parse counts as 0, so the unliked count becomes "-1".
                // Example: "7" becomes "6".
                int getLikeNum = 0;
                try {
                    getLikeNum = Integer.parseInt(mTimelineData.get(position).getLikeCnt());
                } catch (Exception e) {

                }
                TimelineItem timelineItem = new TimelineItem.Builder(mTimelineData.get(position).getViewType(), mTimelineData.get(position).getRowType())
                        .setTimelineSeq(mTimelineData.get(position).getTimelineSeq())
                        .setUserId(mTimelineData.get(position).getUserId())
                        .setCategoryCd(mTimelineData.get(position).getCategoryCd())
                        .setContents(mTimelineData.get(position).getContents())
                        .setLikeCnt(String.valueOf(--getLikeNum))
                        .setCommentCnt(mTimelineData.get(position).getCommentCnt())
                        .setNickName(mTimelineData.get(position).getNickName())
                        .setPhotos(mTimelineData.get(position).getPhotos())
                        .setLikeSelfYn("0")
                        .setRegDate(mTimelineData.get(position).getRegDate())
                        .setProfileImgFullPath(mTimelineData.get(position).getProfileImgFullPath())
                        .setMetaOgTitle(mTimelineData.get(position).getMetaOgTitle())
                        .setMetaOgImage(mTimelineData.get(position).getMetaOgImage())
                        .setMetaOgUrl(mTimelineData.get(position).getMetaOgUrl())
                        .setMetaOgDesc(mTimelineData.get(position).getMetaOgDesc())
                        .setOrdNo(mTimelineData.get(position).getOrdNo())
                        .setOrdEndDate(mTimelineData.get(position).getOrdEndDate())
                        .setStartAreaNm(mTimelineData.get(position).getStartAreaNm())
                        .setDestAreaNm(mTimelineData.get(position).getDestAreaNm())
                        .setOrdPay(mTimelineData.get(position).getOrdPay())
                        .build();

                mTimelineData.set(position, timelineItem);
                mTimelineAdapter.updateData(mTimelineData);
            }
        });
    }

    /**
     * Sends a POST with no params to timeline/{seq}/like. The callbacks mirror unlikeTimeline: an
     * unchanged copy on failure, and on success the count goes up by one and likeSelfYn becomes
     * "1".
     */
    private void likeTimeline(final int position, String timelineSeq) {
        final String userApi = "timeline/" + timelineSeq + "/like";
        final String serverUrl = Constant.getServer("v1/");

        StaticObj2.onNetHandler().API_PostType(getFragmentManager(), getActivity(), serverUrl + userApi, null, null, null, null, null, true, new NetListener() {

            @Override
            public void onFail(String title, String msg) {
                CLoading.showMessageDialog(getFragmentManager(), getActivity(), title, msg);
                TimelineItem timelineItem = new TimelineItem.Builder(mTimelineData.get(position).getViewType(), mTimelineData.get(position).getRowType())
                        .setTimelineSeq(mTimelineData.get(position).getTimelineSeq())
                        .setUserId(mTimelineData.get(position).getUserId())
                        .setCategoryCd(mTimelineData.get(position).getCategoryCd())
                        .setContents(mTimelineData.get(position).getContents())
                        .setLikeCnt(mTimelineData.get(position).getLikeCnt())
                        .setCommentCnt(mTimelineData.get(position).getCommentCnt())
                        .setNickName(mTimelineData.get(position).getNickName())
                        .setPhotos(mTimelineData.get(position).getPhotos())
                        .setLikeSelfYn(mTimelineData.get(position).getLikeSelfYn())
                        .setRegDate(mTimelineData.get(position).getRegDate())
                        .setProfileImgFullPath(mTimelineData.get(position).getProfileImgFullPath())
                        .setMetaOgTitle(mTimelineData.get(position).getMetaOgTitle())
                        .setMetaOgImage(mTimelineData.get(position).getMetaOgImage())
                        .setMetaOgUrl(mTimelineData.get(position).getMetaOgUrl())
                        .setMetaOgDesc(mTimelineData.get(position).getMetaOgDesc())
                        .setOrdNo(mTimelineData.get(position).getOrdNo())
                        .setOrdEndDate(mTimelineData.get(position).getOrdEndDate())
                        .setStartAreaNm(mTimelineData.get(position).getStartAreaNm())
                        .setDestAreaNm(mTimelineData.get(position).getDestAreaNm())
                        .setOrdPay(mTimelineData.get(position).getOrdPay())
                        .build();

                mTimelineData.set(position, timelineItem);
                mTimelineAdapter.updateData(mTimelineData);
            }

            @Override
            public void onSuccess(JSONObject response) {
                // A count that fails to parse starts from 0, so the first like shows "1". Example:
                // "7" becomes "8".
                int getLikeNum = 0;
                try {
                    getLikeNum = Integer.parseInt(mTimelineData.get(position).getLikeCnt());
                } catch (Exception e) {

                }

                TimelineItem timelineItem = new TimelineItem.Builder(mTimelineData.get(position).getViewType(), mTimelineData.get(position).getRowType())
                        .setTimelineSeq(mTimelineData.get(position).getTimelineSeq())
                        .setUserId(mTimelineData.get(position).getUserId())
                        .setCategoryCd(mTimelineData.get(position).getCategoryCd())
                        .setContents(mTimelineData.get(position).getContents())
                        .setLikeCnt(String.valueOf(++getLikeNum))
                        .setCommentCnt(mTimelineData.get(position).getCommentCnt())
                        .setNickName(mTimelineData.get(position).getNickName())
                        .setPhotos(mTimelineData.get(position).getPhotos())
                        .setLikeSelfYn("1")
                        .setRegDate(mTimelineData.get(position).getRegDate())
                        .setProfileImgFullPath(mTimelineData.get(position).getProfileImgFullPath())
                        .setMetaOgTitle(mTimelineData.get(position).getMetaOgTitle())
                        .setMetaOgImage(mTimelineData.get(position).getMetaOgImage())
                        .setMetaOgUrl(mTimelineData.get(position).getMetaOgUrl())
                        .setMetaOgDesc(mTimelineData.get(position).getMetaOgDesc())
                        .setOrdNo(mTimelineData.get(position).getOrdNo())
                        .setOrdEndDate(mTimelineData.get(position).getOrdEndDate())
                        .setStartAreaNm(mTimelineData.get(position).getStartAreaNm())
                        .setDestAreaNm(mTimelineData.get(position).getDestAreaNm())
                        .setOrdPay(mTimelineData.get(position).getOrdPay())
                        .build();

                mTimelineData.set(position, timelineItem);
                mTimelineAdapter.updateData(mTimelineData);
            }
        });
    }

    /**
     * Loads one page of posts into mTimelineData. Because it is static, it relies on
     * mTimelineContext, mTimelineFragmentManager, swipeRefreshLayout, the empty views and
     * mTimelineAdapter, all set during initViews and setupList. Offset "0" replaces the list; any
     * other offset appends. searchType picks the endpoint, params and empty message: "like" calls
     * timeline/like with only the offset, "writing" calls timeline with the given user id, and
     * anything else calls timeline with user_id "0".
     */
    public static void timelineSearch(final String offset, String searchType, String userId) {
        String timelineApi;
        final String timelineSearchMsg;

        final HashMap<String, String> params = new HashMap<String, String>();

        if (searchType.equals("like")) {
            timelineApi = "timeline/like";

            params.put("offset", offset);
            timelineSearchMsg = mTimelineContext.getString(R.string.empty_timeline_like);
        } else if (searchType.equals("writing")) {
            timelineApi = "timeline";

            params.put("offset", offset);
            params.put("user_id", userId);
            params.put("timelineSeq", "0");
            timelineSearchMsg = mTimelineContext.getString(R.string.empty_timeline_writing);
        } else {
            timelineApi = "timeline";

            params.put("offset", offset);
            params.put("user_id", "0");
            params.put("timelineSeq", "0");
            timelineSearchMsg = mTimelineContext.getString(R.string.empty_timeline_all);
        }

        String serverUrl = Constant.getServer("v1/");
        serverUrl = serverUrl + timelineApi;

        new NetHandler().API_GetType(mTimelineFragmentManager, mTimelineContext, serverUrl, params, true, new NetListener() {

            @Override
            public void onFail(String title, String msg) {
                // A failed load stops the spinner too, and opens the paging gate the scroll
                // listener closed, so the next scroll to the end asks again.
                swipeRefreshLayout.setRefreshing(false);
                lastScrollYn = true;
                CLoading.showMessageDialog(mTimelineFragmentManager, mTimelineContext, title, msg);
            }

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // The refresh spinner stops on any response, including ones that fail to
                    // parse further on.
                    swipeRefreshLayout.setRefreshing(false);

                    JSONObject items = response.getJSONObject("items");

                    // total_count is compared below with the whole loaded list, not with this
                    // page's size.
                    TIMELINE_COUNT = items.isNull("total_count") ? 0 : items.getInt("total_count");
                    JSONArray jsonArray = items.getJSONArray("list");

                    // Offset "0" starts a fresh list. That covers the first load, a refresh, the
                    // list-top button, a filter change, a user block and a successful return from
                    // posting. The adapter receives the new list through updateData at the end.
                    if (offset.equals("0")) {
                        mTimelineData = new ArrayList<>();
                    }

                    //검색 결과가 0 일 경우
                    if (TIMELINE_COUNT == 0) {
                        // The empty view follows total_count only, so a later page with no rows
                        // but a non-zero total keeps it hidden.
                        mLinearEmpty.setVisibility(View.VISIBLE);
                        mTxtEmpty.setText(timelineSearchMsg);
                    } else {
                        mLinearEmpty.setVisibility(View.GONE);
                    }

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // Null fields default to "0" for ids and counts, "001" for category_cd and
                        // "" for text, so every item holds non-null strings. A null like_self_yn
                        // becomes "", which the like tap treats as already liked.
                        String timelineSeq = jsonObject.isNull("timeline_seq") ? "0" : jsonObject.get("timeline_seq").toString();
                        String userId = jsonObject.isNull("user_id") ? "0" : jsonObject.get("user_id").toString();
                        String categoryCd = jsonObject.isNull("category_cd") ? "001" : jsonObject.get("category_cd").toString();
                        String contents = jsonObject.isNull("contents") ? "" : jsonObject.get("contents").toString();
                        String likeCnt = jsonObject.isNull("like_cnt") ? "0" : jsonObject.get("like_cnt").toString();
                        String commentCnt = jsonObject.isNull("comment_cnt") ? "0" : jsonObject.get("comment_cnt").toString();
                        String nickName = jsonObject.isNull("nick_name") ? "" : jsonObject.get("nick_name").toString();
                        String likeSelfYn = jsonObject.isNull("like_self_yn") ? "" : jsonObject.get("like_self_yn").toString();
                        String regDate = jsonObject.isNull("reg_date") ? "" : jsonObject.get("reg_date").toString();
                        String profileImgFullPath = jsonObject.isNull("profile_img_full_path") ? "" : jsonObject.get("profile_img_full_path").toString();
                        String metaOgTitle = jsonObject.isNull("meta_og_title") ? "" : jsonObject.get("meta_og_title").toString();
                        String metaOgImage = jsonObject.isNull("meta_og_image") ? "" : jsonObject.get("meta_og_image").toString();
                        String metaOgUrl = jsonObject.isNull("meta_og_url") ? "" : jsonObject.get("meta_og_url").toString();
                        String metaOgDesc = jsonObject.isNull("meta_og_desc") ? "" : jsonObject.get("meta_og_desc").toString();
                        String ordNo = jsonObject.isNull("ord_no") ? "" : jsonObject.get("ord_no").toString();
                        String ordEndDate = jsonObject.isNull("ord_end_date") ? "" : jsonObject.get("ord_end_date").toString();
                        String startAreaNm = jsonObject.isNull("start_area_nm") ? "" : jsonObject.get("start_area_nm").toString();
                        String destAreaNm = jsonObject.isNull("dest_area_nm") ? "" : jsonObject.get("dest_area_nm").toString();
                        String ordPay = jsonObject.isNull("ord_pay") ? "" : jsonObject.get("ord_pay").toString();
                        ArrayList<PhotosItem> photos = new ArrayList<>();

                        // photos is read without an isNull check. If it is missing or not an
                        // array, the JSONException ends the whole parse in the outer catch. Items
                        // added before that point stay in mTimelineData, and updateData is not
                        // called.
                        JSONArray photosArray = jsonObject.getJSONArray("photos");

                        for (int j = 0; j < photosArray.length(); j++) {
                            JSONObject photosObject = photosArray.getJSONObject(j);
                            // A missing photo seq becomes "0" and a missing path becomes "".
                            // Photos keep the server's order.
                            String timelineFileSeq = photosObject.isNull("timeline_file_seq") ? "0" : photosObject.get("timeline_file_seq").toString();
                            String timelineFileFullPath = photosObject.isNull("timeline_file_full_path") ? "" : photosObject.get("timeline_file_full_path").toString();

                            photos.add(j, new PhotosItem(timelineFileSeq, timelineFileFullPath));
                        }

                        // 콘텐츠 종류 결정
                        int rowType;
                        // rowType picks the row layout. A non-empty ord_no wins with 6. Otherwise
                        // the photo count decides: 1, 2 or 3 photos map to the same number, and 4
                        // or more map to 4. With no photos, a non-empty meta_og_url gives 5;
                        // otherwise the type is 0. Example: 5 photos and no ord_no give 4; no
                        // photos with meta_og_url set give 5.
                        if (!TextUtils.isEmpty(ordNo))
                            rowType = 6;
                        else {
                            if (photos.size() == 0) {
                                if (!TextUtils.isEmpty(metaOgUrl))
                                    rowType = 5;
                                else
                                    rowType = 0;
                            } else if (photos.size() == 1) rowType = 1;
                            else if (photos.size() == 2) rowType = 2;
                            else if (photos.size() == 3) rowType = 3;
                            else rowType = 4;
                        }

                        // Every server row gets view type 1.
                        TimelineItem item = new TimelineItem.Builder(1, rowType)
                                .setTimelineSeq(timelineSeq)
                                .setUserId(userId)
                                .setCategoryCd(categoryCd)
                                .setContents(contents)
                                .setLikeCnt(likeCnt)
                                .setCommentCnt(commentCnt)
                                .setNickName(nickName)
                                .setPhotos(photos)
                                .setLikeSelfYn(likeSelfYn)
                                .setRegDate(regDate)
                                .setProfileImgFullPath(profileImgFullPath)
                                .setMetaOgTitle(metaOgTitle)
                                .setMetaOgImage(metaOgImage)
                                .setMetaOgUrl(metaOgUrl)
                                .setMetaOgDesc(metaOgDesc)
                                .setOrdNo(ordNo)
                                .setOrdEndDate(ordEndDate)
                                .setStartAreaNm(startAreaNm)
                                .setDestAreaNm(destAreaNm)
                                .setOrdPay(ordPay)
                                .build();

                        mTimelineData.add(item);
                        // Set after each item: the gate closes when the loaded list reaches
                        // total_count and reopens otherwise. Example: with a total of 25, a list
                        // at 20 leaves it open, and a list at 25 closes it. A page with no items
                        // leaves the gate unchanged.
                        if (TIMELINE_COUNT == mTimelineData.size()) lastScrollYn = false;
                        else lastScrollYn = true;
                    }

                    // After an offset-0 load, the list object handed over here differs from the
                    // one the adapter was built with.
                    mTimelineAdapter.updateData(mTimelineData);

                } catch (Exception e) {
                    // Parse errors are only printed. The refresh spinner was already turned off at
                    // the start of this callback.
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the add-post request code is handled. RESULT_OK reloads from offset 0 with the
        // current filter; any other result changes nothing.
        switch (requestCode) {
            case timelineRequestCode:
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        timelineSearch("0", mSearchType, mSearchUserId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs after onCreateView has inflated fragment_timeline, so the findViewById calls in
        // initViews find their views.
        initViews(view);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_timeline, container, false);
    }

    @Override
    public void onClick(View v) {
        // The add button passes the daily nickname gate and then opens TimelineAddActivity for a
        // result. The header nickname and avatar open the user's own profile with values re-read
        // from prefs, so a nickname saved elsewhere is shown. The floating button jumps to the top
        // and reloads page one.
        switch (v.getId()) {
            case R.id.btn_board_add:
                if (userType.equals("000")) {
                    long today = System.currentTimeMillis();
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yy.MM.dd");
                    Date saveDate = new Date(today);
                    if (!(this.today.equals(dateFormat.format(saveDate)))) {
                        onNickNameOption();
                    } else {
                        startActivityForResult(new Intent(getActivity(), TimelineAddActivity.class), timelineRequestCode);
                        getActivity().overridePendingTransition(R.anim.anim_pop_slide_in, R.anim.anim_pop_slide_out);
                    }
                } else {
                    startActivityForResult(new Intent(getActivity(), TimelineAddActivity.class), timelineRequestCode);
                    getActivity().overridePendingTransition(R.anim.anim_pop_slide_in, R.anim.anim_pop_slide_out);
                }
                break;
            case R.id.txtMyNickName:
            case R.id.ivMyProfileImgFullPath:
                showUserDetail(PrefUtil.getAppSharedString(getActivity(), "CNS_USER_ID",""), PrefUtil.getAppSharedString(getActivity(), "CNS_NICK_NAME",""), PrefUtil.getAppSharedString(getActivity(), "CNS_PROFILE_IMG_PATH",""));
                break;
            case R.id.fbtn_list_top:
                mRecyclerTimeline.scrollToPosition(0);
                timelineSearch("0", mSearchType, mSearchUserId);
                break;
        }
    }

    /**
     * Writes today's "yy.MM.dd" date to the field and to CNS_TODAY before showing the dialog. The
     * prompt therefore appears at most once a day, whether the user registers a nickname or
     * presses the negative button. The positive button submits through updateNickName only when
     * errorState is 0; otherwise super is not called and the dialog stays open.
     */
    public void onNickNameOption() {
        long today = System.currentTimeMillis();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yy.MM.dd");
        Date saveDate = new Date(today);
        this.today = dateFormat.format(saveDate);
        PrefUtil.putAppSharedString(getActivity(), "CNS_TODAY",dateFormat.format(saveDate));

        boolean isLightTheme = ThemeManager.getInstance().getCurrentTheme() == 0;

        DialogTheme.Builder builder;
        builder = new SimpleDialogTheme.Builder(isLightTheme ? R.style.SimpleDialogThemeLight : R.style.SimpleDialogThemeDark) {
            EditText nickNameInput;
            TextSwitcher errorSwitcher;
            TextSwitcher passSwitcher;

            // Validation result: 0 valid, 1 over 20 bytes, 2 characters outside the pattern, 3
            // under 4 bytes, 4 empty. It starts at 0 and the pass text is shown at build time, so
            // the prefilled nickname can be submitted before any edit.
            int errorState = 0;

            private TextWatcher nickNameWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Checks run in the order empty, under 4 bytes, pattern, over 20 bytes, so
                    // only the first failing rule is reported; byte counts come from
                    // StaticObj2.getByte. Each branch writes the switchers only when the state
                    // changes, so a TextSwitcher does not re-animate on every keystroke. Example:
                    // typing a valid name past 20 bytes moves the state from 0 to 1 once.
                    if (TextUtils.isEmpty(s.toString())) {
                        if (errorState != 4) {
                            errorState = 4;
                            passSwitcher.setText(null);
                            errorSwitcher.setText(getString(R.string.nickname_error_null));
                        }
                    } else if (StaticObj2.getByte(s.toString()) < 4) {
                        if (errorState != 3) {
                            errorState = 3;
                            passSwitcher.setText(null);
                            errorSwitcher.setText(getString(R.string.nickname_error_4byte));
                        }
                    } else {
                        // Allowed characters are ASCII letters, digits, space and the two escaped
                        // ranges in the pattern. Pattern.matches tests the whole string, so any
                        // other single character fails it.
                        if (!Pattern.matches("[a-zA-Z0-9\u3131-\u314e\uac00-\ud7a3 ]+", s)) {//정규식
                            if (errorState != 2) {
                                errorState = 2;
                                passSwitcher.setText(null);
                                errorSwitcher.setText(getString(R.string.nickname_error_null));
                            }
                        } else {//최대길이가 넘어갔을 경우
                            if (StaticObj2.getByte(s.toString()) > 20) {
                                if (errorState != 1) {
                                    errorState = 1;
                                    passSwitcher.setText(null);
                                    errorSwitcher.setText(getString(R.string.nickname_error_20byte));
                                }
                            } else {
                                if (errorState != 0) {
                                    errorState = 0;
                                    passSwitcher.setText(getString(R.string.nickname_pass));
                                    errorSwitcher.setText(null);
                                }
                            }
                        }
                    }
                }
            };

            @Override
            protected void onBuildDone(DialogTheme dialogTheme) {
                // Runs once the dialog has inflated dialog_nickname. The stored nickname is set
                // before the watcher is attached, so the prefill does not trigger validation; the
                // cursor is placed at the end of the text.
                dialogTheme.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                nickNameInput = (EditText) dialogTheme.findViewById(R.id.et_nicknname);
                errorSwitcher = (TextSwitcher) dialogTheme.findViewById(R.id.ts_error);
                passSwitcher = (TextSwitcher) dialogTheme.findViewById(R.id.ts_pass);


                String nickName = PrefUtil.getAppSharedString(getActivity(), "CNS_NICK_NAME","");

                nickNameInput.setText(nickName);
                nickNameInput.setSelection(nickName.length());

                nickNameInput.addTextChangedListener(nickNameWatcher);
                nickNameInput.setFilters(new InputFilter[]{StaticObj2.filterNickName});

                passSwitcher.setText(getString(R.string.nickname_pass));
            }

            @Override
            public void onNegativeActionClicked(DialogThemeFragment fragment) {
                super.onNegativeActionClicked(fragment);
            }

            @Override
            public void onPositiveActionClicked(DialogThemeFragment fragment) {
                if (errorState == 0) {
                    super.onPositiveActionClicked(fragment);
                    updateNickName(nickNameInput.getText().toString());
                }
            }
        };


        // The negative button only dismisses; the date already written above keeps the prompt away
        // for the rest of the day.
        builder.positiveAction(getString(R.string.nickname_reg))
                .negativeAction(getString(R.string.nickname_next))
                .contentView(R.layout.dialog_nickname);

        DialogThemeFragment fragment = DialogThemeFragment.newInstance(builder);
        fragment.show(getFragmentManager(), null);
    }

    @Override
    public void onPause() {
        // Dismisses any open bottom sheet at once and drops the reference, so the sheet does not
        // stay up while the screen is paused.
        super.onPause();

        if (bottomSheet != null) {
            bottomSheet.dismissImmediately();
            bottomSheet = null;
        }
    }

    /**
     * Builds the profile bottom sheet in the shared bottomSheet field. With isSelf, the filter and
     * block-list buttons and the edit button show, and the name opens ProfileSetting. Otherwise
     * they are INVISIBLE, still taking up space, and the name's listener is cleared. Every button
     * follows the same pattern: skip duplicate clicks, dismiss the sheet, act 400 ms later.
     */
    public void onProfile(final String userId, final String nickName, final String profileImgPath, boolean isSelf) {
        bottomSheet = new BottomSheetDialog(getActivity(), R.style.Material_App_BottomSheetDialog);

        View modSheet = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_profile, null);
        ImageView img = (ImageView) modSheet.findViewById(R.id.iv_profile_img);
        TextViewTheme textViewTheme = (TextViewTheme) modSheet.findViewById(R.id.tv_profile_name);
        ImageButton btnEdit = (ImageButton) modSheet.findViewById(R.id.btn_editor);
        ButtonTheme btnLike = (ButtonTheme) modSheet.findViewById(R.id.btn_filter_like);
        ButtonTheme btnWriting = (ButtonTheme) modSheet.findViewById(R.id.btn_filter_writing);
        ButtonTheme btnReject = (ButtonTheme) modSheet.findViewById(R.id.btn_reject_user);
        View btnLayout = modSheet.findViewById(R.id.ll_profile_btn);

        if (isSelf) {
            btnLayout.setVisibility(View.VISIBLE);
            btnEdit.setVisibility(View.VISIBLE);
            textViewTheme.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!StaticObj2.duplicateClickCheck()) {
                        bottomSheet.dismiss();
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                try {
                                    Intent profileIntent = new Intent(getActivity(), ProfileSetting.class);
                                    startActivity(profileIntent);
                                    getActivity().overridePendingTransition(R.anim.anim_pop_slide_in, R.anim.anim_pop_slide_out);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 400);
                    }
                }
            });
        } else {
            btnLayout.setVisibility(View.INVISIBLE);
            btnEdit.setVisibility(View.INVISIBLE);
            textViewTheme.setOnClickListener(null);
        }
        // The edit listener is attached in both cases. When isSelf is false the button is
        // INVISIBLE and receives no taps.
        btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!StaticObj2.duplicateClickCheck()) {
                    bottomSheet.dismiss();
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            try {
                                Intent profileIntent = new Intent(getActivity(), ProfileSetting.class);
                                startActivity(profileIntent);
                                getActivity().overridePendingTransition(R.anim.anim_pop_slide_in, R.anim.anim_pop_slide_out);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 400);
                }
            }
        });

        Drawable drawable;
        drawable = new ColorFilterDrawable(getActivity(), btnEdit, R.array.image_alphaicon, Color.TRANSPARENT);
        ViewUtil.setBackground(btnEdit, drawable);

        textViewTheme.setText(nickName);

        // Unlike the header avatar, no size override is applied here, and the placeholder is
        // R.color.alpha.
        Glide.with(getActivity()).load(profileImgPath)
                .placeholder(R.color.alpha)
                .error(R.mipmap.ic_user_default)
                .thumbnail(0.1f)
                .centerCrop()
                .crossFade()
                .into(img);

        // Tapping the avatar opens PhotosActivity with the image path as the imgUrl extra.
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!StaticObj2.duplicateClickCheck()) {
                    bottomSheet.dismiss();
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            try {
                                Intent photosIntent = new Intent(getActivity(), PhotosActivity.class);
                                photosIntent.putExtra("imgUrl", profileImgPath);
                                startActivity(photosIntent);
                                getActivity().overridePendingTransition(R.anim.anim_pop_slide_in, R.anim.anim_pop_slide_out);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 400);
                }
            }
        });

        btnReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!StaticObj2.duplicateClickCheck()) {
                    bottomSheet.dismiss();
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            try {
                                // Opens RejectUserActivity with no extras.
                                Intent rejectIntent = new Intent(getActivity(), RejectUserActivity.class);
                                startActivity(rejectIntent);
                                getActivity().overridePendingTransition(R.anim.anim_pop_slide_in, R.anim.anim_pop_slide_out);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 400);
                }
            }
        });

        // Switches the timeline to liked posts. It sets the action bar title through
        // MainTimelineActivity's static mActionBarNavigation, stores the filter and reloads from
        // offset 0. timelineSearch does not send the stored user id for "like" searches.
        btnLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!StaticObj2.duplicateClickCheck()) {
                    bottomSheet.dismiss();
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            try {
                                MainTimelineActivity.mActionBarNavigation.setTitle(getActivity().getString(R.string.like_board_title));
                                mSearchType = "like";
                                mSearchUserId = userId;
                                timelineSearch("0", mSearchType, mSearchUserId);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 400);
                }
            }
        });

        // Switches to posts written by this profile's user; timelineSearch sends that id as
        // user_id and reloads from offset 0.
        btnWriting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!StaticObj2.duplicateClickCheck()) {
                    bottomSheet.dismiss();
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            try {
                                MainTimelineActivity.mActionBarNavigation.setTitle(getActivity().getString(R.string.writing_board_title));
                                mSearchType = "writing";
                                mSearchUserId = userId;
                                timelineSearch("0", mSearchType, mSearchUserId);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 400);
                }
            }
        });

        bottomSheet.contentView(modSheet).show();
    }
}
