/*
 * Collects an optional recommender entry, checks it against the server while the user types, and
 * then routes to the consent, setup or main screen. Edits go to searchWatcher, which waits for a
 * pause in typing and then starts SearchRecommendTask. That task sets searchFound and shows one of
 * two result rows. onNextPressed reads searchFound to decide whether to confirm the entry again
 * before calling goToNextScreen. When StaticObj holds no login info, onCreate also logs in in the
 * background from stored preferences, and any result other than success is passed to
 * messageHandler.
 */
package com.lanrolix.Setting;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrolix.CmpChoiceAct;
import com.lanrolix.ConsentAct;
import com.lanrolix.R;
import com.lanrolix.REFERRINFO;
import com.lanrolix.StaticObj;
import com.lanrolix.cust.MainMapAct;
import com.lanrolix.store.MainAct;
import com.lanrolix.store.Setting.SettingAct;
import com.ssomai.android.scalablelayout.ScalableLayout;

import java.util.Timer;
import java.util.TimerTask;

public class RecommendInsAct  extends Activity implements View.OnClickListener{
Button nextButton;
Button nextButton2;
Button prevButton2;

ScalableLayout scaleLine;
ScalableLayout scaleLine2;

EditText recommendEdit;

LinearLayout lineBtn;
LinearLayout lineBtn2;

Handler messageHandler;

/**
 * Set by SearchRecommendTask on a match and cleared on each edit and each new lookup;
 * onNextPressed uses it to decide whether the entry must be confirmed before moving on.
 */
boolean searchFound =false;

/**
 * Cleared before the confirming lookup in onNextPressed and sent to messageHandler when that
 * lookup fails, if it has been set by then.
 */
public Message saveMsg=null;

private TextWatcher searchWatcher = new TextWatcher() {
    // Pending timer; a new one replaces it on every edit.
    Timer timer=null;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Cancelling the previous timer drops its pending lookup, so a burst of keystrokes
        // produces one search: three digits typed 100 ms apart schedule three tasks, but only the
        // last one runs, 500 ms after the third key.
        if(timer!=null)
            timer.cancel();
        searchFound = false;
        // Both result rows are hidden while the text is unconfirmed; INVISIBLE keeps scaleLine's
        // space while GONE collapses scaleLine2.
        scaleLine.setVisibility(View.INVISIBLE);
        scaleLine2.setVisibility(View.GONE);
        TimerTask task = new TimerTask(){
            public void run(){
                // A TimerTask runs on the Timer's own thread, so the view reads and the AsyncTask
                // start are moved onto the UI thread.
                RecommendInsAct.this.runOnUiThread(new Runnable(){
                    public void run(){
                        // look up the entered recommender after typing pauses
                        if(!TextUtils.isEmpty(recommendEdit.getText().toString())) {
                            try {
                                new SearchRecommendTask(recommendEdit.getText().toString().trim()).execute(null, null, null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Cancels the timer once its single task has run, so the timer's
                        // background thread ends.
                        timer.cancel();
                    }
                });
            }
        };
        timer = new Timer();
        timer.schedule(task, 500);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
};

/**
 * One lookup of the trimmed entry: the server call runs off the UI thread, and searchFound and the
 * result rows are updated back on it.
 */
class SearchRecommendTask extends AsyncTask<Void, Void, Boolean> {
    String keyword="";
    public SearchRecommendTask(String key){
        searchFound=false;
        keyword = key;
    }
    @Override
    protected Boolean doInBackground(Void... params) {
        // The lookup while typing passes "0" as the second argument; onNextPressed repeats it with
        // "1" before moving on.
        return StaticObj.searchRecommend(keyword, "0");
    }
    protected void onPostExecute(Boolean result) {

        // A match shows scaleLine and a miss shows scaleLine2, so after each lookup exactly one of
        // the two rows is visible.
        if(result){
            searchFound=true;
            scaleLine.setVisibility(View.VISIBLE);
            scaleLine2.setVisibility(View.GONE);
        }else{
            scaleLine.setVisibility(View.GONE);
            scaleLine2.setVisibility(View.VISIBLE);
        }
    }
}

/**
 * Builds a REFERRINFO from stored branch values plus fixed zero codes and logs in off the UI
 * thread, showing a progress indicator before the call and stopping it afterward.
 */
private void loadLogin() {
    new AsyncTask<Void, Void, Message>() {
        @Override
        protected Message doInBackground(Void... params) {
            String jisaCD = getApplicationContext().getSharedPreferences(StaticObj.PREF_NAME, Activity.MODE_PRIVATE).getString(StaticObj.PREF_NAME + "_JISACD", "");
            String jisaTEL = getApplicationContext().getSharedPreferences(StaticObj.PREF_NAME, Activity.MODE_PRIVATE).getString(StaticObj.PREF_NAME + "_JISATEL", "");
            // Missing preferences fall back to an empty branch code and phone, route "00" and area
            // 17.
            String routeCD = getApplicationContext().getSharedPreferences(StaticObj.PREF_NAME, Activity.MODE_PRIVATE).getString(StaticObj.PREF_NAME + "_ROUTECD", "00");
            long sArea = getApplicationContext().getSharedPreferences(StaticObj.PREF_NAME, Activity.MODE_PRIVATE).getLong(StaticObj.PREF_NAME + "_SELECTED_AREA", 17);
            REFERRINFO ad = new REFERRINFO();
            ad.setStrJisaCD(jisaCD);
            ad.setStrJisaTel(jisaTEL);
            ad.setStrBizCD("0000");
            ad.setStrBizTeamCD("000");
            ad.setStrBizEmployeeCD("000");
            ad.setStrRouteCD(routeCD);
            ad.setnAreaCD((int) sArea);
           return StaticObj.setLogin(ad);
        }

        protected void onPostExecute(Message msg) {
            StaticObj.showStop("getCustLogin");
            // Code 0 means success: the address is added and any saved order is emptied, and
            // nothing reaches the handler.
            if (msg.what == 0) {
                StaticObj.addAddress(RecommendInsAct.this);
                StaticObj.emptyOrderSave();

            }else {
                // Code 11 resets referral state and is rewritten to 1 so the handler shows the
                // exit notice; code 2 shows an alert, and messageHandler ignores any other code.
                if(msg.what==11) {
                    StaticObj.setReferrInit(RecommendInsAct.this);
                    msg.what = 1;
                }
                messageHandler.sendMessage(msg);
            }
        }
        @Override
        protected void onPreExecute() {
            StaticObj.showPro("getCustLogin");
        }
    }

            .execute(null, null, null);
}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_recommend_ins);

        // Stores this activity in StaticObj's static fields for shared helpers that need the
        // current context.
        StaticObj.g_Context=RecommendInsAct.this;
        StaticObj.recAct=RecommendInsAct.this;
        lineBtn=(LinearLayout)findViewById(R.id.LINE_BTN);
        lineBtn2=(LinearLayout)findViewById(R.id.LINE_BTN2);
        nextButton = (Button) findViewById(R.id.BTN_NEXT);
        nextButton2 = (Button) findViewById(R.id.BTN_NEXT2);
        prevButton2 = (Button) findViewById(R.id.BTN_PREV2);
        StaticObj.txtTitleBg((TextView) findViewById(R.id.TXT_TITLE));
        StaticObj.btnSetBg(nextButton);
        StaticObj.btnSetBg(nextButton2);
        scaleLine=(ScalableLayout)findViewById(R.id.SCALE_LINE);
        scaleLine2=(ScalableLayout)findViewById(R.id.SCALE_LINE2);
        recommendEdit = (EditText) findViewById(R.id.EDIT_RECOMMEND);
        // Formats the entry as a phone number while typing; searchWatcher, added below, reacts to
        // the same edits.
        recommendEdit.addTextChangedListener(new PhoneNumberFormattingTextWatcher());

        nextButton.setOnClickListener(this);
        nextButton2.setOnClickListener(this);
        prevButton2.setOnClickListener(this);

        recommendEdit.addTextChangedListener(searchWatcher);

        messageHandler = new Handler() {
            // 핸들러에서 메시지를 받을 handleMessage() 메소들를 오버라이드합니다.
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    StaticObj.exitNotice(msg);

                } else if (msg.what == 2) {
                    StaticObj.alertNotice(msg);

                }
            }
        };

        // StaticObj.isReffer selects which of the two button rows is visible; both next buttons
        // lead to onNextPressed.
        if(StaticObj.isReffer){
            lineBtn.setVisibility(View.VISIBLE);
            lineBtn2.setVisibility(View.GONE);
        }else{
            lineBtn.setVisibility(View.GONE);
            lineBtn2.setVisibility(View.VISIBLE);
        }

        // Logs in only when no login info is cached, after device info has been gathered.
        if(StaticObj.loginInfo ==null) {
            StaticObj.getDeviceInfo(RecommendInsAct.this);
            loadLogin();
        }

        // Marks the recommender step as reached; goToCmpChoice clears this flag when the user goes
        // back.
        getApplicationContext().getSharedPreferences(StaticObj.PREF_NAME, Activity.MODE_PRIVATE).edit().putBoolean(StaticObj.PREF_NAME+"_RECOMMEND_INS", true).commit();
    }



    /**
     * Going back clears the _RECOMMEND_INS and _CmpChoice flags and the cached login, so the flow
     * starts again from CmpChoiceAct.
     */
    private void goToCmpChoice(){
        getApplicationContext().getSharedPreferences(StaticObj.PREF_NAME, Activity.MODE_PRIVATE).edit().putBoolean(StaticObj.PREF_NAME+"_RECOMMEND_INS", false).commit();
        getApplicationContext().getSharedPreferences(StaticObj.PREF_NAME, Activity.MODE_PRIVATE).edit().putBoolean(StaticObj.PREF_NAME+"_CmpChoice", false).commit();
        StaticObj.loginInfo=null;
        startActivity(new Intent(RecommendInsAct.this, CmpChoiceAct.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * An entry that matched is confirmed with "1" and moves on only if that check succeeds; empty
     * or unmatched input skips the check and moves on directly.
     */
    private void onNextPressed(){
        final String input = recommendEdit.getText().toString().trim();

        if(searchFound){

            new AsyncTask<Void, Void, Boolean>() {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // Clearing saveMsg first keeps a message left from an earlier attempt from
                    // being re-sent.
                    saveMsg=null;

                }

                @Override
                protected Boolean doInBackground(Void... params) {
                    return StaticObj.searchRecommend(input, "1");
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    if(result){
                        goToNextScreen();
                    }else{
                        if(saveMsg!=null)
                            messageHandler.sendMessage(saveMsg);
                    }
                }
            }.execute(null, null, null);

        }else{
            goToNextScreen();
        }
    }

    /**
     * Consent comes first: without the _Consent flag the user goes to ConsentAct, and otherwise
     * _FirstSetting decides between a main screen and a setup screen. The activity finishes in
     * every case.
     */
    private void goToNextScreen(){
        boolean isConsent = getApplicationContext().getSharedPreferences(StaticObj.PREF_NAME, Activity.MODE_PRIVATE).getBoolean(StaticObj.PREF_NAME+"_Consent", false);
        boolean hasSetting = getApplicationContext().getSharedPreferences(StaticObj.PREF_NAME, Activity.MODE_PRIVATE).getBoolean(StaticObj.PREF_NAME+"_FirstSetting", false);
        if(!isConsent){
            startActivity(new Intent(RecommendInsAct.this, ConsentAct.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else if("1".equals("0")){
            if(hasSetting){
                startActivity(new Intent(RecommendInsAct.this, MainAct.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } else{
                startActivity(new Intent(RecommendInsAct.this, SettingAct.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        } else if("1".equals("1")){
            if(hasSetting){
                startActivity(new Intent(RecommendInsAct.this, MainMapAct.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } else{
                startActivity(new Intent(RecommendInsAct.this, com.lanrolix.cust.Setting.SettingAct.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }
        finish();
    }

    @Override
    public void onClick(View view) {
        // Both next buttons share one path, whichever button row is visible.
        if(view.getId() == R.id.BTN_NEXT || view.getId() == R.id.BTN_NEXT2){
            onNextPressed();
        }else if(view.getId() == R.id.BTN_PREV2){
            goToCmpChoice();
        }
    }
}
