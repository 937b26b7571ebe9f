/*
 * Shows a two-tab header and swaps a child fragment below it: the friend tab hosts
 * RecommendSubFriendFragment and the cash tab hosts RecommendSubCashFragment. currentTab holds the
 * selection. onCreate adds the friend child, onCreateView paints both tabs from currentTab, and
 * selectTab restyles the tabs and replaces the child when the selection changes.
 */
package com.lanrolix.Setting;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrolix.R;
import com.lanrolix.StaticObj;

public class RecommendListFragment extends Fragment implements View.OnClickListener {
Handler handler;

TextView friendTab;
TextView cashTab;

/**
 * Tab ids compared against currentTab; selectTab does nothing for any other value.
 */
final int TAB_FRIEND=0;
final int TAB_CASH=1;

int currentTab=TAB_FRIEND;

    public static RecommendListFragment newInstance() {
        RecommendListFragment fragment = new RecommendListFragment();
        // A retained instance keeps currentTab and the child fragment when the activity is
        // recreated, and onCreate is not called again at that point, so the friend child is not
        // added twice.
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Message code 1 shows the exit notice; other codes are ignored.
        handler = new Handler(){
            // 핸들러에서 메시지를 받을 handleMessage() 메소들를 오버라이드합니다.
            @Override
            public void handleMessage(Message msg) {
                if(msg.what==1){
                    StaticObj.exitNotice(msg);

                }
            }
        };
            // The friend child is added to match currentTab's starting value of TAB_FRIEND.
            getChildFragmentManager().beginTransaction()
                    .add(R.id.SubFragmentContainer, RecommendSubFriendFragment.newInstance()).commit();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =inflater.inflate(R.layout.act_recommend_title, container, false);
        friendTab = (TextView)view.findViewById(R.id.TXT_SUB_TITLE_01);
        cashTab = (TextView)view.findViewById(R.id.TXT_SUB_TITLE_02);

        friendTab.setOnClickListener(this);
        cashTab.setOnClickListener(this);

            // Initial styling must match currentTab. selectTab ignores the tab that
            // is already current, so it never repaints this one.
            boolean friendOn = currentTab==TAB_FRIEND;
            friendTab.setBackgroundResource(friendOn ? R.mipmap.sub_title_left_green_on : R.mipmap.sub_title_left_green_off);
            friendTab.setTextColor(friendOn ? Color.WHITE : StaticObj.MAINCOLOR);

            cashTab.setBackgroundResource(friendOn ? R.mipmap.sub_title_right_green_off : R.mipmap.sub_title_right_green_on);
            cashTab.setTextColor(friendOn ? StaticObj.MAINCOLOR : Color.WHITE);
        return view;
    }

    /**
     * Does nothing when the tab is already current, so tapping the active tab does not recreate
     * its child. Otherwise both tabs swap their on and off backgrounds and text colours, and the
     * container's child is replaced. Example: on TAB_FRIEND, selectTab(TAB_CASH) gives the cash
     * tab the on background with white text and loads RecommendSubCashFragment.
     */
    private void selectTab(int selected){
        if(selected != currentTab){
            currentTab = selected;
            if(selected==TAB_FRIEND){
                friendTab.setBackgroundResource(R.mipmap.sub_title_left_green_on);
                friendTab.setTextColor(Color.WHITE);

                cashTab.setBackgroundResource(R.mipmap.sub_title_right_green_off);
                cashTab.setTextColor(StaticObj.MAINCOLOR);
                getChildFragmentManager().beginTransaction().replace(R.id.SubFragmentContainer, RecommendSubFriendFragment.newInstance()).commit();

            }else if(selected==TAB_CASH){
                friendTab.setBackgroundResource(R.mipmap.sub_title_left_green_off);
                friendTab.setTextColor(StaticObj.MAINCOLOR);

                cashTab.setBackgroundResource(R.mipmap.sub_title_right_green_on);
                cashTab.setTextColor(Color.WHITE);
                getChildFragmentManager().beginTransaction().replace(R.id.SubFragmentContainer, RecommendSubCashFragment.newInstance()).commit();
            }
        }
    }

    @Override
    public void onStart(){
        super.onStart();

    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.TXT_SUB_TITLE_01){
            selectTab(TAB_FRIEND);
        }else if(v.getId()==R.id.TXT_SUB_TITLE_02){
                selectTab(TAB_CASH);
        }else if(v.getId()==R.id.TXT_BOTTOM_BACK){
            StaticObj.setStoreAct.fragmentReplace(1);
        }
    }
}
