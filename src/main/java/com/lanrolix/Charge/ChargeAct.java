/*
 * Hosts a three-tab screen whose body is one fragment container: tab 0 shows ChargeFragment, tab 1
 * MileageFragment and tab 2 OrdHisFragment. Title clicks go through onClick to selectTab.
 * selectTab recolors the three titles and their underline bars, animates the newly selected bar
 * and swaps in a fresh fragment. currentTab is the shared state that both ignores a repeated
 * selection and picks the animation. onCreate also publishes the activity through StaticObj
 * fields, and viewMileage refreshes the mileage label when called.
 */
package com.lanrolix.Charge;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrolix.R;
import com.lanrolix.StaticObj;
import com.lanrolix.Util.Utility;

public class ChargeAct extends Activity implements View.OnClickListener {
    TextView titleText;
    TextView title01;
    TextView title02;
    TextView title03;
    TextView titleLine01;
    TextView titleLine02;
    TextView titleLine03;
    TextView mileageTop;

    /**
     * The indices run 0, 1, 2 in title order, and selectTab picks a one-step or two-step bar
     * animation from how far apart the old and new tabs are.
     */
    final int tabCharge = 0;
    final int tabMileage = 1;
    final int tabOrderHistory = 2;
    int currentTab = tabCharge;

    Animation moveLeftAnim;
    Animation moveLeftTwoStepAnim;
    Animation moveRightAnim;
    Animation moveRightTwoStepAnim;

    /**
     * Returns early when the tab is already shown, so repeated taps neither replay the animation
     * nor rebuild the fragment.
     */
    private void selectTab(int tab) {
        if (tab == currentTab){
            return;
        }

        if(tab == tabCharge){

            title01.setTextColor(getResources().getColor(R.color.s_font_frame_title_sel));
            title02.setTextColor(Color.GRAY);
            title03.setTextColor(Color.GRAY);
            titleLine01.setBackgroundColor(getResources().getColor(R.color.s_font_frame_title_sel));
            titleLine02.setBackgroundColor(Color.WHITE);
            titleLine03.setBackgroundColor(Color.WHITE);
            // Coming from tab 1 the bar moves one step. Otherwise the previous tab can only be tab
            // 2, two steps away, so the two-step animation is used.
            if(currentTab == tabMileage){
                titleLine01.startAnimation(moveRightAnim);
            } else {
                titleLine01.startAnimation(moveRightTwoStepAnim);
            }

            // Each switch replaces the container with a new instance, so the previous tab's
            // fragment object is not reused.
            getFragmentManager().beginTransaction().replace(R.id.fragmentContainer, ChargeFragment.newInstance()).commit();
        } else if (tab == tabMileage) {
            title01.setTextColor(Color.GRAY);
            title02.setTextColor(getResources().getColor(R.color.s_font_frame_title_sel));
            title03.setTextColor(Color.GRAY);
            titleLine01.setBackgroundColor(Color.WHITE);
            titleLine02.setBackgroundColor(getResources().getColor(R.color.s_font_frame_title_sel));
            titleLine03.setBackgroundColor(Color.WHITE);
            // From tab 0 or tab 2 the bar moves one step either way, so only the direction
            // differs.
            if(currentTab == tabCharge){
                titleLine02.startAnimation(moveLeftAnim);
            } else {
                titleLine02.startAnimation(moveRightAnim);
            }

            getFragmentManager().beginTransaction().replace(R.id.fragmentContainer, MileageFragment.newInstance()).commit();
        } else if (tab == tabOrderHistory) {
            title02.setTextColor(Color.GRAY);
            title01.setTextColor(Color.GRAY);
            title03.setTextColor(getResources().getColor(R.color.s_font_frame_title_sel));
            titleLine02.setBackgroundColor(Color.WHITE);
            titleLine01.setBackgroundColor(Color.WHITE);
            titleLine03.setBackgroundColor(getResources().getColor(R.color.s_font_frame_title_sel));
            // From tab 0 this is two steps; from tab 1 it is one.
            if(currentTab == tabCharge){
                titleLine03.startAnimation(moveLeftTwoStepAnim);
            } else {
                titleLine03.startAnimation(moveLeftAnim);
            }

            getFragmentManager().beginTransaction().replace(R.id.fragmentContainer, OrdHisFragment.newInstance()).commit();
        }

        // Updated last because the branches above compare against the previous tab to choose the
        // animation.
        currentTab = tab;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.TXT_TITLE_01) {
            selectTab(tabCharge);
        } else if (view.getId() == R.id.TXT_TITLE_02) {
            selectTab(tabMileage);
        } else if (view.getId() == R.id.TXT_TITLE_03) {
            selectTab(tabOrderHistory);
        } else if (view.getId() == R.id.BTN_BACK || view.getId() == R.id.LINE_BACK) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frame_charge);

        // Stores this activity in global StaticObj fields. Code reading them sees this instance
        // until something else assigns them, as ConvertMileageAct does with g_Context.
        StaticObj.g_Context = this;
        StaticObj.chargeAct = this;
        moveLeftAnim = AnimationUtils.loadAnimation(this, R.anim.move_from_left_to_right);
        moveLeftTwoStepAnim = AnimationUtils.loadAnimation(this, R.anim.move_from_left_to_right_2step);
        moveRightAnim = AnimationUtils.loadAnimation(this, R.anim.move_from_right_to_left);
        moveRightTwoStepAnim = AnimationUtils.loadAnimation(this, R.anim.move_from_right_to_left_2step);

        titleText = (TextView) findViewById(R.id.TXT_TITLE);
        // A value of -1 leaves the layout's own title background in place.
        if (StaticObj.nTitleColor != -1) {
            titleText.setBackgroundColor(StaticObj.nTitleColor);
        }
        title01 = (TextView) findViewById(R.id.TXT_TITLE_01);
        title02 = (TextView) findViewById(R.id.TXT_TITLE_02);
        title03 = (TextView) findViewById(R.id.TXT_TITLE_03);
        titleLine01 = (TextView) findViewById(R.id.TXT_TITLE_LINE_01);
        titleLine02 = (TextView) findViewById(R.id.TXT_TITLE_LINE_02);
        titleLine03 = (TextView) findViewById(R.id.TXT_TITLE_LINE_03);
        mileageTop = (TextView) findViewById(R.id.TXT_MILEAGE_TOP);

        // The back button and the surrounding back line both reach finish through onClick.
        Button backButton = (Button) findViewById(R.id.BTN_BACK);
        backButton.setOnClickListener(this);
        LinearLayout lineBack = (LinearLayout) findViewById(R.id.LINE_BACK);
        lineBack.setOnClickListener(this);

        title01.setOnClickListener(this);
        title02.setOnClickListener(this);
        title03.setOnClickListener(this);

        StaticObj.isAdPageCall = true;
        // The charge fragment replaces anything restored into the container, so it matches currentTab.
        getFragmentManager().beginTransaction().replace(R.id.fragmentContainer, ChargeFragment.newInstance()).commit();
    }

    /**
     * mileageTop is null until onCreate looks it up, and a call before then changes nothing. The
     * label shows StaticObj.lMyMileage, formatted by Utility.StrToComma, between a fixed prefix
     * and suffix.
     */
    public void viewMileage(){
        if(mileageTop != null){
            mileageTop.setText("마일:" + Utility.StrToComma(StaticObj.lMyMileage) + "점");
        }
    }


}
