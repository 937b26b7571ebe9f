/*
 * Shows two sub-tabs inside ChargeAct's charge tab, swapping WithdrawalFragment and
 * WithdrawalListFragment in this fragment's child container. onCreate adds the first sub-tab's
 * fragment and onCreateView wires the two titles to onClick. selectSubTab then restyles the titles
 * and replaces the child fragment. currentSubTab starts at tabWithdrawal to match what onCreate
 * adds.
 */
package com.lanrolix.Charge;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrolix.R;

public class ChargeFragment extends Fragment implements View.OnClickListener {
    TextView subTitle1;
    TextView subTitle2;

    final int tabWithdrawal = 0;
    final int tabWithdrawalList = 1;
    int currentSubTab = tabWithdrawal;

    private void selectSubTab(int tab) {
        // Ignoring the current sub-tab keeps a repeated tap from rebuilding the child fragment.
        if (tab == currentSubTab){
            return;
        }
        currentSubTab = tab;
        // The selected title gets the on background with white text, and the other gets the off
        // background with the selection color, so exactly one looks active.
        if(tab == tabWithdrawal) {
            subTitle1.setBackgroundResource(R.mipmap.sub_title_left_on);
            subTitle1.setTextColor(Color.WHITE);
            subTitle2.setBackgroundResource(R.mipmap.sub_title_right_off);
            subTitle2.setTextColor(getResources().getColor(R.color.s_font_frame_title_sel));

            getChildFragmentManager().beginTransaction().replace(R.id.SubFragmentContainer, WithdrawalFragment.newInstance()).commit();
        } else if(tab == tabWithdrawalList){
            subTitle1.setBackgroundResource(R.mipmap.sub_title_left_off);
            subTitle1.setTextColor(getResources().getColor(R.color.s_font_frame_title_sel));
            subTitle2.setBackgroundResource(R.mipmap.sub_title_right_on);
            subTitle2.setTextColor(Color.WHITE);

            getChildFragmentManager().beginTransaction().replace(R.id.SubFragmentContainer, WithdrawalListFragment.newInstance()).commit();
        }

    }

    /**
     * setRetainInstance(true) keeps this fragment object across activity re-creation, so its
     * fields, including currentSubTab, survive a configuration change such as rotation.
     */
    public static ChargeFragment newInstance() {
        ChargeFragment chargeFragment = new ChargeFragment();
        chargeFragment.setRetainInstance(true);
        return chargeFragment;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.TXT_SUB_TITLE_01) {
            selectSubTab(tabWithdrawal);
        } else if (view.getId() == R.id.TXT_SUB_TITLE_02) {
            selectSubTab(tabWithdrawalList);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses getChildFragmentManager(), so sub-fragments belong to this fragment. SubFragmentContainer lives in this
        // fragment's own layout from onCreateView.
        getChildFragmentManager().beginTransaction().add(R.id.SubFragmentContainer, WithdrawalFragment.newInstance()).commit();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // subTitle1 and subTitle2 are assigned only here, and selectSubTab relies on them, which
        // holds because clicks can only come from this inflated view.
        View view = inflater.inflate(R.layout.frame_withdrawal_title, container, false);

        subTitle1 = (TextView) view.findViewById(R.id.TXT_SUB_TITLE_01);
        subTitle2 = (TextView) view.findViewById(R.id.TXT_SUB_TITLE_02);
        subTitle1.setOnClickListener(this);
        subTitle2.setOnClickListener(this);

        return view;
    }
    @Override
    public void onStart(){
        super.onStart();

    }
}
