package com.lanrolix.store.Setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrolix.R;
import com.lanrolix.REFERRINFO;
import com.lanrolix.Setting.NoticeSubFragment;
import com.lanrolix.Setting.RecommendFragment;
import com.lanrolix.Setting.RecommendListFragment;
import com.lanrolix.StaticObj;
import com.lanrolix.Util.Utility;
import com.lanrolix.store.MainAct;

public class SettingAct extends Activity implements View.OnClickListener {
    public MySetFragment mySetFragment;
    public final int FRAGEMENT_RECOMMEND = 1;
    public final int FRAGEMENT_RECOMMEND_LIST = 2;
    RecommendFragment recommendFragment;
    RecommendListFragment recommendListFragment;
    NoticeSubFragment noticeFragment;
    final int FRAGEMENT_MYSET = 0;
    final int FRAGEMENT_NOTICE = 3;
    int currentFragment = -1;
    Handler handler;
    TextView mileageText;
    AsyncTask<Void, Void, ?> mileageTask;

    private void requestLogin() {
        new AsyncTask<Void, Void, Message>() {
            @Override
            protected Message doInBackground(Void[] params) {
                String strJisaCD = SettingAct.this.getApplicationContext().getSharedPreferences(StaticObj.PREF_NAME, Context.MODE_PRIVATE).getString(StaticObj.PREF_NAME + "_JISACD", "");
                String strJisaTEL = SettingAct.this.getApplicationContext().getSharedPreferences(StaticObj.PREF_NAME, Context.MODE_PRIVATE).getString(StaticObj.PREF_NAME + "_JISATEL", "");
                String strRouteCD = SettingAct.this.getApplicationContext().getSharedPreferences(StaticObj.PREF_NAME, Context.MODE_PRIVATE).getString(StaticObj.PREF_NAME + "_ROUTECD", "00");
                long nArea = SettingAct.this.getApplicationContext().getSharedPreferences(StaticObj.PREF_NAME, Context.MODE_PRIVATE).getLong(StaticObj.PREF_NAME + "_SELECTED_AREA", 17);

                REFERRINFO referrInfo = new REFERRINFO();
                referrInfo.setStrJisaCD(strJisaCD);
                referrInfo.setStrJisaTel(strJisaTEL);
                referrInfo.setStrBizCD("0000");
                referrInfo.setStrBizTeamCD("000");
                referrInfo.setStrBizEmployeeCD("000");
                referrInfo.setStrRouteCD(strRouteCD);
                referrInfo.setnAreaCD((int) nArea);
                return StaticObj.setLogin(referrInfo);
            }

            @Override
            protected void onPostExecute(Message message) {
                StaticObj.showStop("");

                if (message.what == 0) {
                    StaticObj.emptyOrderSave();
                    StaticObj.mySetLoadStore();
                    showStartFragment();
                } else {
                    if (message.what == 11) {
                        StaticObj.setReferrInit(SettingAct.this);
                        message.what = 1;
                    }

                    handler.sendMessage(message);
                }
            }

            @Override
            protected void onPreExecute() {
                StaticObj.showPro("");
            }
        }.execute(null, null, null);
    }

    TextView title01, title02, title03, titleNew;
    TextView titleLine01, titleLine02, titleLine03;

    public void fragmentReplace(int nFragment) {
        if (nFragment != currentFragment) {
            switch (currentFragment) {
                case FRAGEMENT_MYSET:
                    getFragmentManager().beginTransaction().remove(mySetFragment).commit();
                    break;
                case FRAGEMENT_RECOMMEND:
                    getFragmentManager().beginTransaction().remove(recommendFragment).commit();
                    break;
                case FRAGEMENT_RECOMMEND_LIST:
                    getFragmentManager().beginTransaction().remove(recommendListFragment).commit();
                    break;
                case FRAGEMENT_NOTICE:
                    getFragmentManager().beginTransaction().remove(noticeFragment).commit();
                    break;
            }

            if (nFragment == FRAGEMENT_MYSET) {
                title01.setTextColor(getResources().getColor(R.color.s_font_frame_title_sel));
                title02.setTextColor(Color.GRAY);
                title03.setTextColor(Color.GRAY);
                titleLine01.setBackgroundColor(getResources().getColor(R.color.s_font_frame_title_sel));
                titleLine02.setBackgroundColor(Color.WHITE);
                titleLine03.setBackgroundColor(Color.WHITE);

                if (currentFragment == FRAGEMENT_RECOMMEND) {
                    titleLine01.startAnimation(animFromRight);
                } else {
                    titleLine01.startAnimation(animFromRight2step);
                }

                getFragmentManager().beginTransaction().add(R.id.fragmentContainer, mySetFragment).commit();
            } else if (nFragment == FRAGEMENT_RECOMMEND) {
                title01.setTextColor(Color.GRAY);
                title02.setTextColor(getResources().getColor(R.color.s_font_frame_title_sel));
                title03.setTextColor(Color.GRAY);
                titleLine01.setBackgroundColor(Color.WHITE);
                titleLine02.setBackgroundColor(getResources().getColor(R.color.s_font_frame_title_sel));
                titleLine03.setBackgroundColor(Color.WHITE);

                if (currentFragment == FRAGEMENT_MYSET) {
                    titleLine02.startAnimation(animFromLeft);
                } else {
                    titleLine02.startAnimation(animFromRight);
                }

                getFragmentManager().beginTransaction().add(R.id.fragmentContainer, recommendFragment).commit();
            } else if (nFragment == FRAGEMENT_RECOMMEND_LIST) {
                title01.setTextColor(Color.GRAY);
                title02.setTextColor(getResources().getColor(R.color.s_font_frame_title_sel));
                title03.setTextColor(Color.GRAY);
                titleLine01.setBackgroundColor(Color.WHITE);
                titleLine02.setBackgroundColor(getResources().getColor(R.color.s_font_frame_title_sel));
                titleLine03.setBackgroundColor(Color.WHITE);
                getFragmentManager().beginTransaction().add(R.id.fragmentContainer, recommendListFragment).commit();
            } else if (nFragment == FRAGEMENT_NOTICE) {    // Notice
                title02.setTextColor(Color.GRAY);
                title01.setTextColor(Color.GRAY);
                title03.setTextColor(getResources().getColor(R.color.s_font_frame_title_sel));
                titleLine02.setBackgroundColor(Color.WHITE);
                titleLine01.setBackgroundColor(Color.WHITE);
                titleLine03.setBackgroundColor(getResources().getColor(R.color.s_font_frame_title_sel));

                if (currentFragment == FRAGEMENT_MYSET) {
                    titleLine03.startAnimation(animFromLeft2step);
                } else {
                    titleLine03.startAnimation(animFromLeft);
                }

                getFragmentManager().beginTransaction().add(R.id.fragmentContainer, noticeFragment).commit();
            }
            currentFragment = nFragment;
        }
    }

    /**
     * 왼쪽으로부터 들어오기 + 현재화면에서 2step 위에 있는 화면 들어오기
     */
    Animation animFromLeft;
    Animation animFromLeft2step;    // mySet -> Notice로 진행할 때 두단계 위에서 Animation 되어야 하는데 그 때 해당 애니메이션 진행
    /**
     * 오른쪽으로부터 들어오기 + 현재화면에서 2step 위에 있는 화면들어오기
     */
    Animation animFromRight;
    Animation animFromRight2step;    // 공지사항에서 홈에 이동했을 때 Animation을 적용

    @Override
    public void onClick(View v) {
        if ((v.getId() == R.id.TXT_TITLE_01) || (v.getId() == R.id.TXT_TITLE_01_))
            this.fragmentReplace(FRAGEMENT_MYSET);
        else if ((v.getId() == R.id.TXT_TITLE_02) || (v.getId() == R.id.TXT_TITLE_02_))
            this.fragmentReplace(FRAGEMENT_RECOMMEND);
        else if ((v.getId() == R.id.TXT_TITLE_03) || (v.getId() == R.id.TXT_TITLE_NEW))    // 공지
            this.fragmentReplace(FRAGEMENT_NOTICE);
        else if ((v.getId() == R.id.BTN_BACK) || (v.getId() == R.id.LINE_BACK)) {
            finish();
            if (StaticObj.mainAct == null)
                startActivity(new Intent(this, MainAct.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            else
                startActivity(new Intent(this, StaticObj.mainAct.getClass()).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();

        try {
            StaticObj.strPushID = extras.getString("GCM_NOTICE_IDX");
        } catch (Exception e) {
            StaticObj.strPushID = "";
        }

        setContentView(R.layout.frame_setting);

        animFromLeft = AnimationUtils.loadAnimation(this, R.anim.move_from_left_to_right);
        animFromLeft2step = AnimationUtils.loadAnimation(this, R.anim.move_from_left_to_right_2step);
        animFromRight = AnimationUtils.loadAnimation(this, R.anim.move_from_right_to_left);
        animFromRight2step = AnimationUtils.loadAnimation(this, R.anim.move_from_right_to_left_2step);

        mileageText = (TextView) findViewById(R.id.TXT_MILEAGE_TOP);
        title01 = (TextView) findViewById(R.id.TXT_TITLE_01);
        title02 = (TextView) findViewById(R.id.TXT_TITLE_02);
        title03 = (TextView) findViewById(R.id.TXT_TITLE_03);
        titleNew = (TextView) findViewById(R.id.TXT_TITLE_NEW);

        titleLine01 = (TextView) findViewById(R.id.TXT_TITLE_LINE_01);
        titleLine02 = (TextView) findViewById(R.id.TXT_TITLE_LINE_02);
        titleLine03 = (TextView) findViewById(R.id.TXT_TITLE_LINE_03);

        ((LinearLayout) findViewById(R.id.LINE_BACK)).setOnClickListener(this);    // 백버튼 터치하면
        ((Button) findViewById(R.id.BTN_BACK)).setOnClickListener(this);        // 백버튼 터치하면

        title01.setOnClickListener(this);
        title02.setOnClickListener(this);
        title03.setOnClickListener(this);
        titleNew.setOnClickListener(this);

        ((TextView) findViewById(R.id.TXT_TITLE_01_)).setOnClickListener(this);
        ((TextView) findViewById(R.id.TXT_TITLE_02_)).setOnClickListener(this);
        ((TextView) findViewById(R.id.TXT_TITLE_02_)).setOnClickListener(this);


        StaticObj.g_Context = this;
        StaticObj.setStoreAct = this;

        mySetFragment = MySetFragment.newInstance();
        recommendFragment = RecommendFragment.newInstance();
        recommendListFragment = RecommendListFragment.newInstance();
        noticeFragment = NoticeSubFragment.newInstance();

        StaticObj.isAdPageCall = true;

        if (StaticObj.loginInfo != null) {
            showStartFragment();
        } else {
            if (StaticObj.mainAct == null) {
                StaticObj.dbCreate();
                StaticObj.getDeviceInfo(this);
            }
            requestLogin();
        }

        handler = new Handler() {
            /*
             * 상태에 따라 분기
			 * */
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1)
                    StaticObj.exitNotice(msg);
                else if (msg.what == 11)
                    updateMileageText();
            }
        };
    }

    private void showStartFragment() {
        if (!TextUtils.isEmpty(StaticObj.strPushID))
            this.fragmentReplace(FRAGEMENT_NOTICE);    // Push ID가 있는 경우에는 공지사항 Tab을 보여줌
        else
            this.fragmentReplace(FRAGEMENT_MYSET);        // 첫 번째 Tab을 선택하도록

        loadMileage();
    }

    private void loadMileage() {
        // 이전 마일리지 요청이 있으면 취소
        if (mileageTask != null) {
            mileageTask.cancel(true);
        }

        mileageTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void[] params) {
                StaticObj.getMileage();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                StaticObj.showStop("");
                mileageTask = null;

                handler.sendEmptyMessage(11);
            }

            @Override
            protected void onPreExecute() {
                StaticObj.showPro("");
            }
        };

        mileageTask.execute(null, null, null);
    }

    private void updateMileageText() {
        if (mileageText != null) {
            mileageText.setText("마일:" + Utility.StrToComma(StaticObj.lMyMileage) + "점");
        }
    }

    public void setTextNew(boolean bEnable) {
        if (bEnable) {
            if (titleNew != null) titleNew.setText("NEW!");
        } else {
            if (titleNew != null) titleNew.setText("");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (currentFragment == FRAGEMENT_MYSET) {
            if (keyCode == KeyEvent.KEYCODE_BACK)
                mySetFragment.finishFragment();
        } else if (currentFragment == FRAGEMENT_RECOMMEND_LIST) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                this.fragmentReplace(FRAGEMENT_RECOMMEND);
            }
        } else {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (StaticObj.mainAct == null)
                    startActivity(new Intent(this, MainAct.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                else
                    startActivity(new Intent(this, StaticObj.mainAct.getClass()).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                finish();
            }
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if ((StaticObj.db == null) || (StaticObj.db.isReadOnly())) {
            StaticObj.db = StaticObj.dbHelper.getWritableDatabase();
        }

        int nNoRead = 0;

        try {
            nNoRead = Utility.nTblWhereCount("noticeTbl", "nRead=0");
        } catch (Exception Ex) {
        }

        StaticObj.setBadgeCount(this, nNoRead);

        if (nNoRead > 0)
            setTextNew(true);
        else
            setTextNew(false);
    }
}
