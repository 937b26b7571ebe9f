/*
 * Shows the users the current account has blocked and lets each row be unblocked or blocked again
 * from its toggle. onCreate sets the layout and swipe-to-close, then initViews wires the close
 * button and calls loadRejectList, which fetches the list with a GET and builds one card per user.
 * rejectItems holds each row's block flag, found through the index stored as the toggle's tag. A
 * tap reads that flag to choose unblockUser (DELETE) or blockUser (POST) on the same endpoint, and
 * each reply replaces the entry and sets the toggle. On destroy the timeline search runs again.
 */
package com.lanrolix.cust.Board.activity;

import android.animation.LayoutTransition;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.bumptech.glide.Glide;
import com.lanrolix.R;
import com.lanrolix.StaticObj2;
import com.lanrolix.Util.CLoading;
import com.lanrolix.cust.Board.fragment.TimelineFragment;
import com.lanrolix.cust.Board.item.RejectItem;
import com.lanrolix.cust.Board.net.Constant;
import com.lanrolix.cust.Board.net.NetListener;
import com.lanrolix.cust.Board.theme.drawable.ColorFilterDrawable;
import com.lanrolix.cust.Board.theme.util.ViewUtil;
import com.lanrolix.cust.Board.theme.widget.TextViewTheme;
import com.r0adkll.slidr.Slidr;
import com.r0adkll.slidr.model.SlidrListenerAdapter;
import com.r0adkll.slidr.model.SlidrPosition;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class RejectUserActivity extends AppCompatActivity implements View.OnClickListener {
    ImageButton closeButton;
    /**
     * Kept in step with the cards in container: card i has toggle tag i and its state is
     * rejectItems.get(i), so entries and cards must be appended in the same order.
     */
    ArrayList<RejectItem> rejectItems;
    LinearLayout container = null;
    LinearLayout emptyLayout;

    /**
     * Must run after setContentView because it looks up views. It starts with a fresh rejectItems
     * and an emptied container so tag indexes begin at 0.
     */
    private void initViews(){
        rejectItems = new ArrayList<RejectItem>();
        container = (LinearLayout)findViewById(R.id.container_reject);

        container.removeAllViews();
        // Animates each card as loadRejectList adds it.
        LayoutTransition layoutTransition = new LayoutTransition();
        container.setLayoutTransition(layoutTransition);

        emptyLayout = (LinearLayout)findViewById(R.id.ll_empty);

        closeButton = (ImageButton)findViewById(R.id.ib_btn_close);
        closeButton.setOnClickListener(this);
        ViewUtil.setBackground(closeButton, new ColorFilterDrawable(this, closeButton, R.array.image_icon, 1));

        loadRejectList();
    }



    /**
     * 특정 유저 차단하기
     */
    private void blockUser(final ToggleButton toggle, final int position, String strUserId) {
        // Blocking and unblocking use the same URL and body; only the HTTP method differs (POST
        // here, DELETE in unblockUser).
        String url = Constant.getServer("v1/") + "block/user";
        HashMap<String, String> datas = new HashMap<String, String>();

        datas.put("block_user_id", strUserId);

        StaticObj2.onNetHandler().API_PostType(getSupportFragmentManager(), RejectUserActivity.this, url, null, datas, null, null, null, true, new NetListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                Toast.makeText(RejectUserActivity.this, getString(R.string.reject_msg_true,rejectItems.get(position).getNickName()), Toast.LENGTH_SHORT).show();
                // The entry is replaced with a new RejectItem that copies id, nickname and image
                // path and sets the flag to true. The next tap on this row then goes to
                // unblockUser.
                RejectItem item = new RejectItem(rejectItems.get(position).getUserId(), rejectItems.get(position).getNickName(), rejectItems.get(position).getProfileImgPath(), true);
                rejectItems.set(position, item);
                toggle.setChecked(true);
            }

            @Override
            public void onFail(String dialogTitle, String dialogMessage) {
                // The widget flipped itself on the tap; it goes back to the stored block flag.
                toggle.setChecked(rejectItems.get(position).getBlock());
                CLoading.showMessageDialog(getSupportFragmentManager(), RejectUserActivity.this, dialogTitle, dialogMessage);
            }
        });
    }

    /**
     * 차단 유저 리스트
     */
    private void loadRejectList(){
        // Same path as block and unblock, read with GET. Every entry returned is treated as
        // currently blocked.
        String url = Constant.getServer("v1/")+"block/user";

        StaticObj2.onNetHandler().API_GetType(getSupportFragmentManager(), RejectUserActivity.this, url, null, true, new NetListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    JSONArray jsonArray = jsonObject.getJSONArray("items");

                    // With zero items the empty view is shown and the loop below adds no cards.
                    if( jsonArray.length() == 0 ){
                        emptyLayout.setVisibility(View.VISIBLE);
                    }else{
                        emptyLayout.setVisibility(View.GONE);
                    }

                    String strUserId, strNickName, strProfilePath;
                    for( int i = 0; i < jsonArray.length(); i++ ){
                        JSONObject jsonItem = jsonArray.getJSONObject(i);

                        // Null fields get defaults: a null user_id becomes "0", and a null
                        // nickname or image path becomes "". For example
                        // {"user_id":7,"nick_name":null} gives an item ("7", "", "", true).
                        strUserId = jsonItem.isNull("user_id") ? "0" : jsonItem.get("user_id").toString();
                        strNickName = jsonItem.isNull("nick_name") ? "" : jsonItem.get("nick_name").toString();
                        strProfilePath = jsonItem.isNull("profile_img_path") ? "" : jsonItem.get("profile_img_path").toString();

                        // Starts as blocked, matching the checked toggle set further down.
                        RejectItem item = new RejectItem(strUserId,strNickName,strProfilePath, true);
                        rejectItems.add(item);

                        final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        final CardView cardView = (CardView) inflater.inflate(R.layout.row_reject_user, null);
                        final ImageView ivProfile = (ImageView)cardView.findViewById(R.id.ivProfile_img_full_path);
                        final ToggleButton toggleButton = (ToggleButton)cardView.findViewById(R.id.tb_reject);
                        // Because rejectItems started empty, i here equals this item's index in
                        // rejectItems. The click handler depends on that.
                        toggleButton.setTag(i);

                        TextViewTheme txtNickName = (TextViewTheme)cardView.findViewById(R.id.txtNick_name) ;
                        txtNickName.setText(strNickName);

                        // Loads the profile image at 30dp square with a transparent placeholder.
                        // If the load fails or the path is empty, the default user icon is shown.
                        Glide.with(RejectUserActivity.this).load(strProfilePath)
                                .override(StaticObj2.dpToPx(RejectUserActivity.this, 30), StaticObj2.dpToPx(RejectUserActivity.this, 30))
                                .placeholder(R.color.tran)
                                .error(R.mipmap.ic_user_default)
                                .thumbnail(0.1f)
                                .centerCrop()
                                .crossFade()
                                .into(ivProfile);

                        toggleButton.setChecked(true);

                        toggleButton.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                // The index comes from the tag, not the loop variable, so each
                                // listener points at its own row.
                                int position = (int) v.getTag();
                                // By the time this runs, the tap has already flipped the widget.
                                // The stored flag, not the widget, decides the request, and the
                                // callbacks set the toggle's final state.
                                if( rejectItems.get(position).getBlock()){ //차단된 유저라면 차단 해제
                                    unblockUser(toggleButton, position, rejectItems.get(position).getUserId());
                                }else{
                                    blockUser(toggleButton, position,rejectItems.get(position).getUserId());
                                }
                            }
                        });

                        container.addView(cardView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String dialogTitle, String dialogMessage) {
                // On failure no rows are added, and the empty view keeps whatever visibility the
                // layout gave it.
                CLoading.showMessageDialog(getSupportFragmentManager(), RejectUserActivity.this, dialogTitle, dialogMessage);
            }
        });
    }

    /**
     * 특정 유저 차단 해제
     */
    private void unblockUser(final ToggleButton toggle, final int position, String strUserId) {
        String url = Constant.getServer("v1/") + "block/user";
        HashMap<String, String> datas = new HashMap<>();
        datas.put("block_user_id", strUserId);

        // Called only when the stored flag is true. Success sets it to false and the toggle off.
        StaticObj2.onNetHandler().API_DeleteType(getSupportFragmentManager(), RejectUserActivity.this, url, null, datas, true, new NetListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                Toast.makeText(RejectUserActivity.this, getString(R.string.reject_msg_false,rejectItems.get(position).getNickName()), Toast.LENGTH_SHORT).show();
                RejectItem item = new RejectItem(rejectItems.get(position).getUserId(), rejectItems.get(position).getNickName(), rejectItems.get(position).getProfileImgPath(), false);
                rejectItems.set(position, item);
                toggle.setChecked(false);
            }

            @Override
            public void onFail(String dialogTitle, String dialogMessage) {
                // Same restore as in blockUser's failure branch. Here the stored flag is still
                // true, so the toggle goes back on.
                toggle.setChecked(rejectItems.get(position).getBlock());
                CLoading.showMessageDialog(getSupportFragmentManager(), RejectUserActivity.this, dialogTitle, dialogMessage);
            }
        });
    }

    /**
     * 화면 닫기
     */
    private void closeScreen(){
        // The transition override comes right after finish so it applies to this exit.
        finish();
        overridePendingTransition(R.anim.anim_pop_slide_in, R.anim.anim_pop_slide_out);
    }

    @Override
    public void onBackPressed() {
        // Back navigation uses the same exit animation as the close button.
        super.onBackPressed();

        overridePendingTransition(R.anim.anim_pop_slide_in, R.anim.anim_pop_slide_out);
    }

    @Override
    public void onClick(View v) {
        // Only the close button is registered with this listener, so any other id does nothing.
        switch (v.getId()) {
            case R.id.ib_btn_close://화면 닫기
                closeScreen();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Below API 26 the screen is locked to portrait. On 26 and up the orientation is left as
        // the manifest sets it.
        if (Build.VERSION.SDK_INT < 26) {  // API 26 : 오레오 버전
            //세로만 가능하다...
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_reject_user);

        // Swiping down from the top closes the screen over a dark scrim with alpha 85 of 255.
        // Haptic feedback is added at two points.
        Slidr.attach(this, StaticObj2.makeSwipeBack(SlidrPosition.TOP, Color.argb(85, 0, 0, 0), new SlidrListenerAdapter() {
            @Override
            public void onSlideChange(float percent) {
                // Fires only on a frame where the truncated percentage is exactly 50. For example,
                // 0.507 gives 50 and vibrates, while 0.49 gives 49 and does not.
                if ((int) (percent * 100) == 50) {
                    // 클로징 할때..
                    StaticObj2.makeVibrate(getBaseContext(), 35);
                }
            }

            @Override
            public void onSlideStateChanged(int state) {
                if (state == 1) {
                    // 드래그 시작
                    StaticObj2.makeVibrate(getBaseContext(), 35);
                }
            }
        }));

        // Runs after setContentView and Slidr.attach, so the views initViews looks up already
        // exist.
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Runs on every destroy, whether or not any block state changed. It passes "0" along with
        // TimelineFragment's static search type and user id.
        TimelineFragment.timelineSearch("0",TimelineFragment.mSearchType, TimelineFragment.mSearchUserId);

    }
}
