/*
 * Runs a withdrawal screen that shows the pending payout account and amount from
 * StaticObj.bankInfoTmp, requests an SMS authorization number from the server, then sends the
 * withdrawal with the typed code. Both server calls run as AsyncTasks through JNIHelper stored
 * procedures and report back by posting Messages to the activity's Handler, where what 1, 2 and 3
 * pick an exit notice, an alert, or a closing notice. The authRequested flag, shared by both tasks
 * and the click handlers, gates the withdrawal button: it is set only when the SMS request returns
 * code "00" and is restored after a failed withdrawal. Only one task runs at a time, because
 * starting a request cancels the one held in task.
 */
package com.lanrolix.Charge;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrolix.JNIHelper;
import com.lanrolix.JNIPARAMETER;
import com.lanrolix.R;
import com.lanrolix.StaticObj;
import com.lanrolix.Util.CustomDialog;
import com.lanrolix.Util.Utility;

import java.util.Vector;

/**
 * 출금화면
 */
public class WithdrawalAct extends Activity implements OnClickListener {

    Button withdrawButton, closeButton, smsSendButton;
    TextView titleView, bankInfoView, adminNumberView;
    EditText smsAuthEdit;

    /**
     * Holds the single in-flight server request; each new request cancels it, and each finished
     * one clears it back to null.
     */
    AsyncTask<Void, Void, ?> task;

    /**
     * True only while a server-issued authorization number is held and no request is in flight;
     * requestWithdrawal refuses to proceed while it is false.
     */
    boolean authRequested;
    boolean unusedFlag;
    /**
     * Number returned by the SMS request's output slot 4, passed back to the server with the
     * user's typed code.
     */
    String authNumber;
    /**
     * Created in onCreate before showBankInfo runs, because showBankInfo may post to it.
     */
    Handler handler;
    /**
     * The closing notice dialog, kept so that a new notice can dismiss an old one first.
     */
    Dialog dialog;

    /**
     * Starts with no authorization requested and an empty stored number.
     */
    public WithdrawalAct() {
        super();
        unusedFlag = false;
        authRequested = false;
        authNumber = "";
    }

    /**
     * Clears the shared StaticObj.withAct set in onCreate, so that it no longer refers to this
     * finished screen.
     */
    private void closeWithdrawal() {
        finish();
        StaticObj.withAct = null;
    }

    /**
     * Shows a message whose OK button closes the screen; a blank message closes it at once without
     * a dialog.
     */
    private void showNotice(String message) {
        // Dismisses any earlier notice so that at most one dialog is open and the field points at
        // the current one.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }

        // Whitespace-only text counts as empty here, e.g. "  " trims to "" and closes the screen
        // directly.
        if (TextUtils.isEmpty(message.trim())) {
            closeWithdrawal();

        } else {
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = layoutInflater.inflate(R.layout.alert_notice_none_title, null);
            TextView contentTxt = (TextView) layout.findViewById(R.id.TXT_P_MESSAGE);
            contentTxt.setText(message);

            Button okButton = (Button) layout.findViewById(R.id.BTN_POP_OK);
            okButton.setBackgroundResource(R.drawable.i_button_black);
            okButton.setText("확인");
            okButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Dismisses before finishing the activity so that the dialog does not outlive
                    // its window.
                    dialog.dismiss();
                    //close withdrawal menu
                    closeWithdrawal();
                }
            });

            CustomDialog.Builder builder = new CustomDialog.Builder(this, R.layout.popup_design_content_view);
            builder.setContentView(layout);
            dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Enables or disables the SMS send button and swaps its background to match: the drawable when
     * enabled, the mipmap image when disabled.
     */
    private void setSmsButtonEnabled(boolean yes) {
        if (smsSendButton != null) {
            smsSendButton.setEnabled(yes);
            smsSendButton.setClickable(yes);
        } else {
            // Without a button there is nothing to restyle, so the background step is skipped.
            return;
        }

        if (yes) {
            smsSendButton.setBackgroundResource(R.drawable.i_button_sms_send);
        } else {
            smsSendButton.setBackgroundResource(R.mipmap.btn_sms_send);
        }
    }

    /**
     * Fills the admin number and a three-line account summary: bank name and account number,
     * holder, and comma-formatted amount.
     */
    private void showBankInfo() {
        adminNumberView.setText(StaticObj.sDpNum);
        if (StaticObj.bankInfoTmp != null) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(StaticObj.bankInfoTmp.getsName()).append(" : ")
                    .append(StaticObj.bankInfoTmp.getsAccountNumber()).append("\n")
                    .append("예금주 : ").append(StaticObj.bankInfoTmp.getsAccountName()).append("\n")
                    .append("금 액 : ")
                    .append(Utility.StrToComma(StaticObj.bankInfoTmp.getlWithdrawalPay()))
                    .append("\n");

            // Trims the trailing newline left by the last append.
            bankInfoView.setText(stringBuilder.toString().trim());
        } else {
            // With no account data the screen posts a what-3 notice, whose OK button closes the
            // screen.
            handler.sendMessage(Message.obtain(handler, 3, "잘못된 접근입니다."));
        }
    }

    /**
     * Asks the server for an SMS authorization number; on code "00" stores the number and sets
     * authRequested, and in every case shows the server or default message as an alert.
     */
    private void requestSmsAuth() {

        // cancel(true) stops the earlier task from reaching onPostExecute, so its onResult never
        // clears task or re-enables the button.
        if (task != null)
            task.cancel(true);

        task = new AsyncTask<Void, Void, Message>() {

            @Override
            protected void onPreExecute() {
                // Cleared before the call so a withdrawal cannot be attempted with a stale number
                // while this request runs.
                authRequested = false;
            }

            @Override
            protected Message doInBackground(Void... voids) {
                return runInBackground(voids);
            }

            @Override
            protected void onPostExecute(Message result) {
                onResult(result);
            }

            protected Message runInBackground(Void... params) {
                // Default result for a failed connection, a failed execution or an exception: an
                // alert asking the user to try again.
                Message message = new Message();
                message.what = 2;
                message.obj = "다시 시도해 주세요.";

                JNIHelper helper = new JNIHelper(StaticObj.g_Context, false);

                if (helper.bConnect()) {
                    helper
                            .setCommandText("dbo.mbsp_m_cust_mileage_out_auth_number_request_01");

                    // Parameter order matters: four inputs take indexes 0 to 3, and the four
                    // outputs that follow take indexes 4 to 7.
                    Vector<JNIPARAMETER> vector = new Vector<>();
                    vector.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(),
                            StaticObj.enumDIR.typeInput.value(), "1"));
                    vector.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(),
                            StaticObj.enumDIR.typeInput.value(), StaticObj.loginInfo
                            .getsJisaCD()));
                    vector.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(),
                            StaticObj.enumDIR.typeInput.value(), StaticObj.bankInfoTmp
                            .getsAuthDate()));
                    vector.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(),
                            StaticObj.enumDIR.typeInput.value(), StaticObj.bankInfoTmp
                            .getsAuthTime()));

                    // output
                    vector.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(),
                            StaticObj.enumDIR.typeOutput.value(), ""));
                    vector.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(),
                            StaticObj.enumDIR.typeOutput.value(), ""));
                    vector.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(),
                            StaticObj.enumDIR.typeOutput.value(), ""));
                    vector.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(),
                            StaticObj.enumDIR.typeOutput.value(), ""));

                    helper.setParameter(vector);

                    try {
                        if (helper.IsExcute(false)) {
                            // Slots 6 and 7 hold the result code and text; slot 4 holds the
                            // authorization number, and slot 5 is not read.
                            String resCode = helper.OutPutString(6);
                            String resMsg = helper.OutPutString(7);
                            if (resCode.equals("00")) {
                                authRequested = true;
                                authNumber = helper.OutPutString(4);

                            }
                            // put each sentence of the server message on its own line
                            if (!TextUtils.isEmpty(resMsg)) {
                                // Splits the server text on the sentence ending "다." so that each
                                // sentence can be placed on its own line.
                                String[] msgs = Utility.split(resMsg, "다.");
                                StringBuilder stringBuilder = new StringBuilder();
                                for (String m1 : msgs) {
                                    if (!TextUtils.isEmpty(m1)) {
                                        // Adds "다." back to every piece except the one that ends
                                        // the whole message; e.g. if "A다.B" splits into "A" and
                                        // "B", the result is "A다.\nB".
                                        stringBuilder.append(m1.trim()).append(resMsg.endsWith(m1) ? "" : "다.").append("\n");
                                    }
                                }
                                resMsg = stringBuilder.toString().trim();
                            }

                            message.what = 2;
                            message.obj = resMsg;

                        }
                    } catch (Exception ex) {
                    } finally {
                        // The connection is closed whether execution succeeded, failed or threw.
                        helper.ConnectClose();
                    }
                }

                return message;
            }

            protected void onResult(Message result) {
                // Runs on the UI thread and stops the progress indicator started in onClick under
                // the same "sendSMS" key.
                StaticObj.showStop("sendSMS");
                task = null;
                // a refused request may be asked again
                if (!authRequested) setSmsButtonEnabled(true);
                // Always posted as what 2, so both success and refusal appear as an alert and the
                // screen stays open.
                handler.sendMessage(result);
            }

        };

        task.execute(null, null, null);
    }

    /**
     * Checks locally that a number was requested and a code typed, and posts an alert if either is
     * missing; otherwise sends the withdrawal request.
     */
    private void requestWithdrawal() {
        final String userInputCode = smsAuthEdit.getText().toString().trim();
        if (!authRequested) {
            handler.sendMessage(Message.obtain(handler, 2, "SMS 인증번호 요청이 되지 않았습니다."));
        } else if (TextUtils.isEmpty(userInputCode)) {
            handler.sendMessage(Message.obtain(handler, 2, "SMS 인증번호를 입력해 주세요."));
        } else {
            if (task != null)
                task.cancel(true);

            task = new AsyncTask<Void, Void, Message>() {

                @Override
                protected void onPreExecute() {
                    // Cleared during the call so a second tap cannot send a duplicate request
                    // before this one answers.
                    authRequested = false;
                }

                @Override
                protected Message doInBackground(Void... voids) {
                    return runInBackground(voids);
                }

                @Override
                protected void onPostExecute(Message result) {
                    onResult(result);
                }

                protected Message runInBackground(Void... params) {
                    Message message = new Message();
                    message.what = 2;
                    message.obj = "다시 시도해 주세요.";

                    JNIHelper helper = new JNIHelper(StaticObj.g_Context, false);

                    if (helper.bConnect()) {

                        helper
                                .setCommandText("dbo.mbsp_m_cust_mileage_out_request_01");
                        // Fourteen inputs fill indexes 0 to 13, so the two outputs added after
                        // them land at 14 and 15, which are the indexes read below.
                        Vector<JNIPARAMETER> vector = new Vector<>();
                        vector.add(new JNIPARAMETER(StaticObj.enumVT.typeString
                                .value(), StaticObj.enumDIR.typeInput.value(),
                                "1"));
                        vector.add(new JNIPARAMETER(StaticObj.enumVT.typeString
                                .value(), StaticObj.enumDIR.typeInput.value(),
                                StaticObj.loginInfo.getsCustNo()));
                        vector.add(new JNIPARAMETER(StaticObj.enumVT.typeString
                                .value(), StaticObj.enumDIR.typeInput.value(),
                                StaticObj.loginInfo.getsJisaCD()));
                        vector.add(new JNIPARAMETER(StaticObj.enumVT.typeLong
                                .value(), StaticObj.enumDIR.typeInput.value(),
                                StaticObj.bankInfoTmp.getlWithdrawalPay()));
                        vector.add(new JNIPARAMETER(StaticObj.enumVT.typeString
                                .value(), StaticObj.enumDIR.typeInput.value(),
                                StaticObj.sSerial));
                        vector.add(new JNIPARAMETER(StaticObj.enumVT.typeString
                                .value(), StaticObj.enumDIR.typeInput.value(),
                                StaticObj.sModel));
                        vector.add(new JNIPARAMETER(StaticObj.enumVT.typeString
                                .value(), StaticObj.enumDIR.typeInput.value(),
                                StaticObj.bankInfoTmp.getsCode()));
                        vector.add(new JNIPARAMETER(StaticObj.enumVT.typeString
                                .value(), StaticObj.enumDIR.typeInput.value(),
                                StaticObj.bankInfoTmp.getsName()));
                        vector.add(new JNIPARAMETER(StaticObj.enumVT.typeString
                                .value(), StaticObj.enumDIR.typeInput.value(),
                                StaticObj.bankInfoTmp.getsAccountNumber()));
                        vector.add(new JNIPARAMETER(StaticObj.enumVT.typeString
                                .value(), StaticObj.enumDIR.typeInput.value(),
                                StaticObj.bankInfoTmp.getsAccountName()));
                        vector.add(new JNIPARAMETER(StaticObj.enumVT.typeString
                                .value(), StaticObj.enumDIR.typeInput.value(),
                                StaticObj.bankInfoTmp.getsAuthDate()));
                        vector.add(new JNIPARAMETER(StaticObj.enumVT.typeString
                                .value(), StaticObj.enumDIR.typeInput.value(),
                                StaticObj.bankInfoTmp.getsAuthTime()));
                        // Sends both the number the server issued and the code the user typed.
                        vector.add(new JNIPARAMETER(StaticObj.enumVT.typeString
                                .value(), StaticObj.enumDIR.typeInput.value(),
                                authNumber));
                        vector.add(new JNIPARAMETER(StaticObj.enumVT.typeString
                                .value(), StaticObj.enumDIR.typeInput.value(),
                                userInputCode));

                        // output
                        vector.add(new JNIPARAMETER(StaticObj.enumVT.typeString
                                .value(), StaticObj.enumDIR.typeOutput.value(),
                                ""));
                        vector.add(new JNIPARAMETER(StaticObj.enumVT.typeString
                                .value(), StaticObj.enumDIR.typeOutput.value(),
                                ""));

                        helper.setParameter(vector);

                        try {
                            if (helper.IsExcute(false)) {
                                // Result code at output index 14 and message at index 15.
                                String resCode = helper.OutPutString(14);
                                String resMsg = helper.OutPutString(15);

                                if (resCode.equals("00")) {
                                    // Code "00" becomes what 3, so the handler shows the closing
                                    // notice; any other code is a what-2 alert and the screen
                                    // stays open.
                                    message.what = 3;
                                } else {
                                    message.what = 2;
                                }
                                message.obj = resMsg;
                            }
                        } catch (Exception ex) {
                        } finally {
                            helper.ConnectClose();
                        }
                    }

                    return message;
                }

                // Any non-success result restores authRequested and the SMS button, so the user
                // can retype the code or ask for a new number.
                protected void onResult(Message result) {
                    task = null;
                    // a failed withdrawal may retype the code, or ask a new one, and try again
                    if (result.what != 3) {
                        authRequested = true;
                        setSmsButtonEnabled(true);
                    }
                    handler.sendMessage(result);
                }

            };

            task.execute(null, null, null);
        }
    }

    /**
     * 인증번호 자동입력
     *
     * @param message
     */
    public void inputSMS_Auth_Code(SmsMessage message) {
        // Fills the code field from an incoming SMS whose body contains the marker text; other
        // messages are ignored.
        if (message != null) {
            String body = message.getDisplayMessageBody();
            if (!TextUtils.isEmpty(body)) {
                String mark = "I_DRIVER [출금요청]";
                int m_Index = body.indexOf(mark);
                if (m_Index != -1) {
                    // Starts the cut seven characters after "인증번호" begins, skipping the
                    // four-character word plus three more; if the word is absent, indexOf gives -1
                    // and the cut starts at index 6.
                    String code = body.substring(body.indexOf("인증번호") + 1 + 6);
                    smsAuthEdit.setText(code);
                }
            }
        }

    }

    /**
     * The SMS check is a separate if rather than part of the else chain; it handles its own button
     * id only.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.BTN_WITHDRAWAL) {
            requestWithdrawal();
        } else if (v.getId() == R.id.BTN_CLOSE || v.getId() == R.id.BTN_BACK) {
            finish();
        }

        if (v.getId() == R.id.BTN_SMS_SEND) {
            // call progress
            StaticObj.showPro("sendSMS");
            requestSmsAuth();
            // Disabling after execute still comes before the task's onResult, because
            // onPostExecute is posted to this same UI thread and runs later.
            setSmsButtonEnabled(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_withdrawal);

        // Publishes this activity and context in StaticObj; the background JNIHelper calls build
        // their connection from g_Context.
        StaticObj.withAct = this;
        StaticObj.g_Context = this;
        withdrawButton = (Button) findViewById(R.id.BTN_WITHDRAWAL);
        closeButton = (Button) findViewById(R.id.BTN_CLOSE);
        smsSendButton = (Button) findViewById(R.id.BTN_SMS_SEND);
        titleView = (TextView) findViewById(R.id.TXT_TITLE);
        bankInfoView = (TextView) findViewById(R.id.TXT_BANK_INFO);
        adminNumberView = (TextView) findViewById(R.id.TXT_ADMIN_NUMBER);
        smsAuthEdit = (EditText) findViewById(R.id.EDIT_SMS_AUTH);

        StaticObj.txtTitleBg(titleView);
        withdrawButton.setBackgroundResource(R.drawable.i_button_black);
        withdrawButton.setTextColor(Color.WHITE);
        withdrawButton.setText("출금하기");

        // The watcher is attached before showBankInfo sets the number, so the admin number is
        // shown formatted.
        adminNumberView.addTextChangedListener(new PhoneNumberFormattingTextWatcher());

        findViewById(R.id.BTN_BACK).setOnClickListener(this);

        smsSendButton.setOnClickListener(this);
        withdrawButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        // Maps message codes to display: 1 exit notice, 2 alert that keeps the screen open, 3
        // notice that closes it.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    StaticObj.exitNotice(msg);
                } else if (msg.what == 2) {
                    StaticObj.alertNotice(msg);
                } else if (msg.what == 3) {
                    showNotice((String) msg.obj);
                }
            }
        };
        // Called last, after the views and handler exist, since it writes to both.
        showBankInfo();
    }

    /**
     * Back key closes through closeWithdrawal, which also clears StaticObj.withAct.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeWithdrawal();
        }
        // Returns true for Back so that the activity's default back handling does not run as well;
        // other keys go to the superclass.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

}
