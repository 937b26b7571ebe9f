package com.lanrolix;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanrolix.cust.MainMapAct;
import com.lanrolix.store.MainAct;
import com.lanrolix.store.Setting.SettingAct;

import java.net.HttpURLConnection;
import java.util.Vector;

public class ConsentAct extends Activity implements View.OnClickListener {

    HttpURLConnection connection = null;

    Handler handler;

    TextView termsText;            // 이용약관 텍스트뷰
    TextView personalInfoText;      // 개인정보 텍스트뷰
    Button checkBox1, checkBox2;    // 체크박스
    Button okButton;                // 동의하기 버튼

    // 체크 상태 관리 변수
    boolean terms1Checked = true;   // 첫 번째 이용약관 동의 여부
    /**
     * Both terms start as agreed and are sent as "1" unless the user toggles them off.
     */
    boolean terms2Checked = true;   // 두 번째 이용약관 동의 여부

    // 서버에서 가져온 이용약관 데이터
    String useTerms;
    String personalInfo;

    AsyncTask<Void, Void, Void> consentTask;

    /**
     * 서버에서 가져온 이용약관/개인정보처리방침 텍스트를 화면에 표시한다.
     * ProgressBar 숨기고 텍스트 뷰에 내용을 설정.
     */
    private void showConsentText() {
        ((ProgressBar) findViewById(R.id.PROGRESS1)).setVisibility(View.GONE);
        ((ProgressBar) findViewById(R.id.PROGRESS2)).setVisibility(View.GONE);

        if (termsText != null) {
            termsText.setVisibility(View.VISIBLE);
        }
        if (personalInfoText != null) {
            personalInfoText.setVisibility(View.VISIBLE);
        }
        termsText.setText(this.useTerms);
        personalInfoText.setText(this.personalInfo);
    }

    /**
     * 체크박스 이미지를 업데이트한다.
     * 고객사에 따라 체크 표시 이미지를 다르게 적용.
     * @param index 1번째 또는 2번째 체크박스 (1 또는 2)
     */
    private void updateCheckBox(int index) {
        if (index == 1) {
            // 첫 번째 체크박스 업데이트
            if (terms1Checked) {
                // This condition is always true, so the green on/off images are the ones applied.
                // The same holds for the three checks below.
                if ("1".equals("1")) {
                    checkBox1.setBackgroundResource(R.mipmap.check_green_on);
                } else {
                    checkBox1.setBackgroundResource(R.mipmap.chkbox_on);
                }
            } else {
                if ("1".equals("1")) {
                    checkBox1.setBackgroundResource(R.mipmap.check_green_off);
                } else {
                    checkBox1.setBackgroundResource(R.mipmap.chkbox_off);
                }
            }
        } else {
            // 두 번째 체크박스 업데이트
            if (terms2Checked) {
                if ("1".equals("1")) {
                    checkBox2.setBackgroundResource(R.mipmap.check_green_on);
                } else {
                    checkBox2.setBackgroundResource(R.mipmap.chkbox_on);
                }
            } else {
                if ("1".equals("1")) {
                    checkBox2.setBackgroundResource(R.mipmap.check_green_off);
                } else {
                    checkBox2.setBackgroundResource(R.mipmap.chkbox_off);
                }
            }
        }
    }

    /**
     * 서버에서 이용약관/개인정보처리방침 텍스트를 비동기로 로드한다.
     * mbsp_s_cust_use_terms 프로시저를 호출하여 USE_TERMS, PERSONAL_INFO를 가져옴.
     */
    private void loadConsentText() {
        consentTask = new AsyncTask<Void, Void, Void>() {
            protected Void doInBackground(Void... params) {
                // 데이터 가져오기 및 처리 로직
                JNIHelper jniHelper = new JNIHelper(StaticObj.g_Context, false);
                if (jniHelper.bConnect()) {
                    jniHelper.setCommandText("dbo.mbsp_s_cust_use_terms");
                    Vector<JNIPARAMETER> parameters = new Vector<>();
                    parameters.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(), "1"));
                    jniHelper.setParameter(parameters);
                    try {
                        if (jniHelper.IsExcute(true)) {
                            if (jniHelper.RecordCount() > 0) {
                                // Only the first row is read. With no rows, both fields keep their
                                // previous values.
                                if (!jniHelper.IsEOF()) {
                                    useTerms = jniHelper.GetFieldString("USE_TERMS");
                                    personalInfo = jniHelper.GetFieldString("PERSONAL_INFO");
                                }
                            }
                        }
                    } catch (Exception e) {
                        // 예외 발생 시 조회 없이 종료
                        return null;
                    }finally {
                        // Runs on every path that opened a connection, including the early return
                        // above.
                        jniHelper.ConnectClose();
                    }
                }
                return null;
            }

            protected void onPreExecute() {
            }

            protected void onPostExecute(Void result) {
                // 데이터 가져오기 및 처리 완료 후의 로직
                consentTask = null;
                // This is sent even when the connect, query or row read fails. In that case
                // showConsentText runs with useTerms and personalInfo still unset.
                handler.sendEmptyMessage(0);
            }
        };
        consentTask.execute(null, null, null);
    }

    /**
     * 동의 완료 후 다음 화면으로 이동한다.
     * - 동의 여부(_Consent)를 저장하고 FirstSetting 여부로 분기
     *   - 고객0: FirstSetting이면 MainAct, 아니면 SettingAct
     *   - 고객1: FirstSetting이면 MainMapAct, 아니면 SettingAct
     */
    private void goToNextScreen() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(StaticObj.PREF_NAME, 0);
        SharedPreferences.Editor editor = pref.edit();
        // commit() writes synchronously, so the consent flag is stored before this screen
        // finishes.
        editor.putBoolean(StaticObj.PREF_NAME + "_Consent", true).commit(); // Boolean타입을 SharedPreferences에 저장

        pref = getApplicationContext().getSharedPreferences(StaticObj.PREF_NAME, 0);
        boolean bFS = pref.getBoolean(StaticObj.PREF_NAME+"_FirstSetting", false);

        // Always false, while the next condition is always true, so navigation always goes to the
        // com.lanrolix.cust screens.
        if("1".equals("0")) {
            if (bFS) {
                startActivity(new Intent(this, MainAct.class)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } else {
                startActivity(new Intent(this, SettingAct.class)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }else if("1".equals("1")) {
            if (bFS) {
                startActivity(new Intent(this, MainMapAct.class)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } else {
                startActivity(new Intent(this, com.lanrolix.cust.Setting.SettingAct.class)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }
        // Removes the consent screen so going back does not return to it.
        finish();
    }

    /**
     * 동의 처리를 서버에 전송한다.
     * mbsp_i_cust_agree 프로시저를 호출하여 DP_NUM, TERMS1, TERMS2를 저장.
     * 서버가 에러 코드를 반환하면 에러 메시지 표시, 그 외에는 goToNextScreen() 호출.
     */
    protected void ConsentAgree() {
        new AsyncTask<Void, Void, Boolean>() {
            protected Boolean doInBackground(Void... params) {
                boolean bRet = true;
                //Concent Send
                JNIHelper jniHelper = new JNIHelper(StaticObj.g_Context, false);
                if (jniHelper.bConnect()) {
                    jniHelper.setCommandText("dbo.mbsp_i_cust_agree");
                    Vector<JNIPARAMETER> parameters = new Vector<>();
                    parameters.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(),"1"));
                    parameters.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(), StaticObj.sDpNum));
                    // Each checkbox state goes to the server as "1" when checked and "0" when not.
                    parameters.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(), terms1Checked ? "1" : "0"));
                    parameters.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(), terms2Checked ? "1" : "0"));
                    parameters.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeOutput.value(), ""));
                    parameters.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeOutput.value(), ""));
                    jniHelper.setParameter(parameters);
                    try {
                        if (jniHelper.IsExcute(false)) {
                            // The two output parameters are the last of the six added above, at
                            // positions 4 and 5 counted from 0. Reorder the list and these indices
                            // must change with it.
                            String err_code = jniHelper.OutPutString(4);
                            // Only "00" counts as success. Any other code shows the server message
                            // through handler case 2 and keeps the user on this screen.
                            if (!err_code.equals("00")) {
                                String err_msg = jniHelper.OutPutString(5);
                                handler.sendMessage(Message.obtain(handler, 2, err_msg));
                                // Same as setting bRet to false.
                                bRet &= false;
                            }
                        }
                    } catch (Exception e) {
                        // 예외 발생 시에도 다음 화면으로 진행
                    }finally{
                        jniHelper.ConnectClose();
                    }
                }

                return bRet;
            }

            protected void onPostExecute(Boolean result) {
                // Navigation happens only while bRet stays true. An exception or a failed connect
                // leaves it true, so the user still moves on; only a non-"00" code blocks it.
                if(result.booleanValue() == true) {
                    goToNextScreen();
                }
            }
        }.execute(null, null, null);
    }

    /**
     * 동의 취소 처리.
     * 취소 확인 메시지를 핸들러(ProgClose2)로 전달.
     */
    protected void ConsentCancel() {
        String TITLE = "동의하지 않으시면 이용이 불가합니다.\n그래도 취소 하시겠습니까?";
        // Case 3 of the handler passes this text to StaticObj.ProgClose2.
        handler.sendMessage(Message.obtain(handler, 3, TITLE));
    }

    /**
     * SharedPreferences에서 레퍼러(_Referrer) 수신 여부를 반환.
     * @return 레퍼러 수신 여부 (true=수신됨)
     */
    public boolean getReferrer1() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(StaticObj.PREF_NAME, 0);
        return pref.getBoolean(StaticObj.PREF_NAME + "_Referrer", false);
    }

    /**
     * 체크박스, 버튼 등의 클릭 이벤트를 처리한다.
     * - BTN_CONSENT_OK: ConsentAgree() 호출 (동의 전송)
     * - BTN_CONSENT_CANCEL: ConsentCancel() 호출 (취소 확인)
     * - CHK_CONSENT_01/02: Terms 체크 토글 + 체크박스 UI 업데이트
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.BTN_CONSENT_OK) {
            ConsentAgree();
        } else if (v.getId() == R.id.BTN_CONSENT_CANCEL) {
            ConsentCancel();
        } else if (v.getId() == R.id.CHK_CONSENT_01 || v.getId() == R.id.TXT_CONSENT_01) {
            if (terms1Checked) {
                terms1Checked = false;
            } else {
                terms1Checked = true;
            }
            updateCheckBox(1);
        } else if (v.getId() == R.id.CHK_CONSENT_02 || v.getId() == R.id.TXT_CONSENT_02) {
            if (terms2Checked) {
                terms2Checked = false;
            } else {
                terms2Checked = true;
            }
            updateCheckBox(2);
        }
    }

    /**
     * 약관동의 화면을 초기화한다.
     * - 체크박스/버튼 클릭 리스너 등록
     * - 이전 액티비티(cmpAct) 정리
     * - 서버에서 약관 텍스트 비동기 로드
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_consent);
        // Must be set before loadConsentText, because both background tasks build their JNIHelper
        // from StaticObj.g_Context.
        StaticObj.g_Context = this;

        TextView txtT = (TextView) findViewById(R.id.TXT_TITLE);
        StaticObj.txtTitleBg(txtT);

        termsText = (TextView) findViewById(R.id.EDIT_CONSENT_01);           // 이용약관동의 - 텍스트
        personalInfoText = (TextView) findViewById(R.id.EDIT_CONSENT_02);    // 개인정보처리방침 - 텍스트
        checkBox1 = (Button) findViewById(R.id.CHK_CONSENT_01);              // 이용약관 동의
        checkBox2 = (Button) findViewById(R.id.CHK_CONSENT_02);              // 개인정보처리방침 동의
        okButton = (Button) findViewById(R.id.BTN_CONSENT_OK);               // 동의하기 버튼

        StaticObj.btnSetBg(okButton);
        StaticObj.chkSetBg(checkBox1);
        StaticObj.chkSetBg(checkBox2);

        checkBox1.setOnClickListener(this);
        checkBox2.setOnClickListener(this);

        TextView txtView01 = (TextView) findViewById(R.id.TXT_CONSENT_01);
        TextView txtView02 = (TextView) findViewById(R.id.TXT_CONSENT_02);

        txtView01.setOnClickListener(this);
        txtView02.setOnClickListener(this);
        okButton.setOnClickListener(this);
        Button cancelButton = (Button) findViewById(R.id.BTN_CONSENT_CANCEL);
        cancelButton.setOnClickListener(this);

        //-- handler --
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    showConsentText();
                } else if (msg.what == 1) {
                    StaticObj.exitNotice(msg);
                }else if (msg.what == 2) {
                    StaticObj.alertNotice(msg);
                }else if (msg.what == 3) {
                    StaticObj.ProgClose2((String)msg.obj);
                }
            }
        };

        // Finishes the activity stored in cmpAct and clears the reference, so it is closed only
        // once.
        if(StaticObj.cmpAct != null) {
            StaticObj.cmpAct.finish();
            StaticObj.cmpAct = null;
        }

        loadConsentText();
    }
}
