/*
 * Runs a screen that withdraws a mileage balance as cash to a bank account. On start it shows the
 * saved account details, then a background task loads the bank list (first time only) and the
 * balances, withdrawal unit and maximum through stored-procedure calls. It then posts message 0 so
 * the handler runs refreshViews on the UI thread. The plus and minus buttons step the amount, and
 * the withdrawal button checks the account fields, copies them into StaticObj.bankInfoTmp and runs
 * a check procedure whose success opens WithdrawalAct. The account number and holder are encrypted
 * into preferences on focus loss and on stop, and are shown masked on screen.
 */
package com.lanrolix.Charge;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrolix.JNIHelper;
import com.lanrolix.JNIPARAMETER;
import com.lanrolix.MESSAGEINFO;
import com.lanrolix.R;
import com.lanrolix.StaticObj;
import com.lanrolix.StaticObj.enumDIR;
import com.lanrolix.StaticObj.enumVT;
import com.lanrolix.Util.Utility;
import com.shehabic.droppy.DroppyMenuCustomItem;
import com.shehabic.droppy.DroppyMenuPopup;
import com.ssomai.android.scalablelayout.ScalableLayout;

import java.util.Vector;

/**
 * Needs an attached Activity before its views are used, because saving, the bank popup and opening
 * WithdrawalAct all go through the stored activity reference.
 */
public class WithdrawalFragment extends Fragment implements View.OnClickListener {
    TextView mileageText;
    TextView cashText;
    TextView bankTypeText;
    TextView payText;

    EditText cautionText;

    EditText bankNumEdit;
    EditText bankNameEdit;

    Button minusButton;
    Button plusButton;
    Button initButton;
    Button withdrawalButton;

    DroppyMenuPopup bankMenu;
    DroppyMenuPopup.Builder bankMenuBuilder;
    BankListAdapter bankListAdapter;

    Activity activity = null;

    Handler handler;

    AsyncTask<Void, Void, ?> basicDataTask;

    /**
     * Amount the user has chosen. refreshViews resets it, and adjustWithdrawal keeps it between 0
     * and mileageBalance.
     */
    long withdrawalAmount = 0;
    /**
     * Stays null until the first loadBasicData background pass fills it. It is never reloaded
     * after that, even when the view is recreated.
     */
    Vector<BANKINFO> bankList = null;
    /**
     * Withdrawable balance (output 4 of the mileage procedure), which caps withdrawalAmount.
     */
    long mileageBalance = 0;

    /**
     * Bank picked from the popup list. While it is null, saving falls back to the code in
     * StaticObj.bankInfo, and requestWithdrawal replaces it with a clone of that record.
     */
    BANKINFO selectedBank = null;
    long unitAmount = 0; // 출금단위 금액
    /**
     * Upper limit per request (output 6 of the mileage procedure). adjustWithdrawal undoes any
     * step that would pass it.
     */
    long maxWithdrawal = 0; 

    ScalableLayout labelLayout;

    /**
     * Set when the user focuses a field, which swaps the masked text for the real value. While a
     * flag is false, save and request use the stored value, because the field only holds
     * asterisks. saveBankInfo clears both flags.
     */
    boolean bankNumChanged = false;
    boolean bankNameChanged = false;

    /**
     * On focus the full stored value replaces the masked text so the user edits real digits. On
     * focus loss the value is saved, which masks the field again.
     */
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (v.getId() == R.id.EDIT_BANK_NUM) {
                if (hasFocus) {
                    bankNumChanged = true;
                    String s = StaticObj.bankInfo.getsAccountNumber();
                    bankNumEdit.setText(s);
                } else {
                    saveBankInfo();
                }
            } else if (v.getId() == R.id.EDIT_BANK_NAME) {
                if (hasFocus) {
                    bankNameChanged = true;
                    String s = StaticObj.bankInfo.getsAccountName();
                    bankNameEdit.setText(s);
                } else {
                    saveBankInfo();
                }
            }
        }
    };

    /**
     * Encryption works on 16-character blocks. Both the key and the padded account text are sized
     * to multiples of this.
     */
    final int blockSize = 16;
    
	public WithdrawalFragment() {
	}

	@Override
    public void onClick(View v) {
        // Minus and plus move the amount by one withdrawal unit.
        if (v.getId() == R.id.BTN_CASH_MINUS) {
            adjustWithdrawal(false);
        } else if (v.getId() == R.id.BTN_CASH_PLUS) {
            adjustWithdrawal(true);
        } else if (v.getId() == R.id.BTN_INIT) {
            // Reset reloads balances, drops the stored ciphertext and empties both fields. It
            // forces both flags true so saveBankInfo takes the empty field text instead of the
            // stored values, then shows the freshly saved result.
            loadBasicData();
            StaticObj.bankInfo.setBankEnc(null);
            bankNumEdit.setText("");
            bankNameEdit.setText("");
            bankNameChanged = true;
            bankNumChanged = true;
            saveBankInfo();
            restoreBankInfo();
        } else if (v.getId() == R.id.BTN_WITHDRAWAL) {
            requestWithdrawal();
        } else if (v.getId() == R.id.TXT_BANK_TYPE) {
            // The popup exists only after refreshViews has run with a loaded bank list. Until
            // then, tapping the bank name does nothing.
            if (bankMenu != null) {
                bankMenu.show();
                // The list adapter can only be filled after the popup exists, because the list
                // view lives inside the popup's menu view.
                showBankListMenu();
            }
        }
    }

    /**
     * Called through the handler after basic data arrives. Example: with a balance of 25,000 and a
     * unit of 10,000 the amount starts at 10,000; with a balance of 5,000 it starts at 0.
     */
    private void refreshViews() {
        try {
            // Closes a popup left open from before the reload. Failures while dismissing are
            // ignored.
            if (bankMenu != null) {
                bankMenu.dismiss(false);
            }
        } catch (Exception e) {
        }
        // Built once per view, since onCreateView clears the builder. It also waits for bankList,
        // because the menu content depends on it.
        if (bankList != null && bankMenuBuilder == null) {

            bankMenuBuilder = new DroppyMenuPopup.Builder(activity, bankTypeText);
            DroppyMenuCustomItem customItem = new DroppyMenuCustomItem(R.layout.droppy_list);
            bankMenuBuilder.addMenuItem(customItem);
            // Anchor clicks are left to onClick, which shows the menu and fills the list itself.
            bankMenuBuilder.triggerOnAnchorClick(false);
            bankMenu = bankMenuBuilder.build();
        }
        if (StaticObj.chargeAct != null) {
            StaticObj.chargeAct.viewMileage();
        }
        mileageText.setText(Utility.StrToComma(StaticObj.lMyMileage) + "점");
        cashText.setText(Utility.StrToComma(mileageBalance) + "점");
        withdrawalAmount = 0;
        if (mileageBalance >= unitAmount) {
            withdrawalAmount = unitAmount;
        }
        payText.setText(Utility.StrToComma(withdrawalAmount) + "원");
        showNotice();
    }

    /**
     * Masks the values held in StaticObj.bankInfo, not the field text, so the screen always
     * reflects what is stored. Values of length 4 or less (1 or less for the holder) pass an empty
     * prefix to fillAsterisk.
     */
    private void maskBankInfo(String from) {
        // 계좌번호는 4자리전까지 *처리.
        String s = StaticObj.bankInfo.getsAccountNumber();
        String ms = "";
        if (s.length() > 4) {
            ms = s.substring(0, s.length() - 4);
            ms = Utility.fillAsterisk(ms, 1, s.length());
        } else {
            ms = Utility.fillAsterisk("", 1, s.length());
        }
        bankNumEdit.setText(ms);
        // 예금주는 끝자리 1자리만 *처리.
        s = StaticObj.bankInfo.getsAccountName();
        if (s.length() > 1) {
            ms = s.substring(0, s.length() - 1);
            ms = Utility.fillAsterisk(ms, 1, s.length());
        } else {
            ms = Utility.fillAsterisk("", 1, s.length());
        }
        bankNameEdit.setText(ms);


    }

    /**
     * Example with unit 10,000, max 50,000 and balance 35,000: from 30,000, plus gives 40,000,
     * which is over the balance and is clamped to 35,000. From 50,000, plus gives 60,000, which is
     * over the max and steps back to 50,000. Minus from 5,000 gives -5,000, which is clamped to 0.
     */
    private void adjustWithdrawal(boolean toIncrease) {
        if (toIncrease) {
            withdrawalAmount += unitAmount;
        } else {
            withdrawalAmount -= unitAmount;
        }
        // Only one unit is taken back, so this assumes the amount was at most maxWithdrawal before
        // the step.
        if (withdrawalAmount > maxWithdrawal) {
            withdrawalAmount -= unitAmount;
        }

        if (withdrawalAmount > mileageBalance) {
            withdrawalAmount = mileageBalance;
        } else if (withdrawalAmount < 0) {
            withdrawalAmount = 0;
        }
        payText.setText(Utility.StrToComma(withdrawalAmount) + "원");
    }

    /**
     * Runs on the background thread. It retries once a second, with a new helper each attempt,
     * until a call returns at least one row. Connection failures, exceptions and empty results all
     * lead to another attempt.
     */
    private Vector<BANKINFO> loadBankList() {
        Vector<BANKINFO> list = new Vector<BANKINFO>();
        for (;;) {
            JNIHelper jniHelper = new JNIHelper(StaticObj.g_Context,false);
            try {
                if (jniHelper.bConnect()) {
                    jniHelper.setCommandText("dbo.mbsp_s_cust_bank");
                    Vector<JNIPARAMETER> vecData = new Vector<>();
                    // The procedure's single input is an empty string.
                    vecData.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeInput.value(),
                            ""));
                    jniHelper.setParameter(vecData);

                    if (jniHelper.IsExcute(true) && jniHelper.RecordCount() > 0) {
                        while(!jniHelper.IsEOF()){
                            BANKINFO bankinfo = new BANKINFO();
                            bankinfo.setsCode( jniHelper.GetFieldString("BANK_CD"));
                            bankinfo.setsName(jniHelper.GetFieldString("BANK_NM"));
                            list.add(bankinfo);
                            jniHelper.IsRecordsetNext();
                        }
                        // The only way out of the loop is a successful call with at least one row.
                        break;
                    }
                }
            } catch (Exception ex) {
            } finally {
                // Closes the connection on every attempt, success or failure, before the pause or
                // the break.
                jniHelper.ConnectClose();
            }
            try {
                Thread.sleep(1000);
            } catch (Exception e) {
            }
        }

        return list;
    }

    /**
     * Fetches a server notice in the background and puts it under a fixed two-line text stating
     * the withdrawal unit and a 500 won fee deduction. On any failure it returns null and the
     * existing caution text stays.
     */
    private void showNotice() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
        JNIHelper jniHelper = new JNIHelper(StaticObj.g_Context,false);
        try {
            if (jniHelper.bConnect()) {
                jniHelper.setCommandText("dbo.mbsp_s_cust_mileage_notice_01");
                Vector<JNIPARAMETER> vecData = new Vector<>();
                vecData.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeInput.value(),
                        "1"));
                vecData.add(new JNIPARAMETER(enumVT.typeString.value(),
                        enumDIR.typeInput.value(), StaticObj.loginInfo.getsJisaCD()));
                vecData.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeOutput.value(),
                        ""));
                jniHelper.setParameter(vecData);

                if (jniHelper.IsExcute(false)) {
                    // Index 2 is the output parameter added third, after the "1" flag and the
                    // branch code.
                    String s = jniHelper.OutPutString(2);
                    StringBuilder sb = new StringBuilder();
                    sb.append("출금액은 ")
                            .append(Utility.StrToComma(unitAmount) + "원 단위로 가능하며,").append("\n")
                            .append("출금시 수수료 500원은 차감하고 출금합니다.").append("\n")
                            .append(s);
                    return sb.toString();
                }
            }
        } catch (Exception e) {
        } finally {
            jniHelper.ConnectClose();
        }
        return null;
            }

            @Override
            protected void onPostExecute(String result) {
                if (result != null) {
                    cautionText.setText(result);
                }
            }
        }.execute();
    }

    /**
     * Blocks its background thread until the mileage call succeeds, reconnecting the same helper
     * each loop with a one-second pause after each failure. Parameters 0 to 2 are inputs, and
     * outputs 3 to 6 are the four long values read below.
     */
    private void loadMileage() {
        boolean successful = false;
        JNIHelper jniHelper = new JNIHelper(StaticObj.g_Context,false);
        while (!successful) {
            try {
                if (jniHelper.bConnect()) {
                    jniHelper.setCommandText("dbo.mbsp_s_cust_mileage_01");
                    Vector<JNIPARAMETER> vecData = new Vector<>();
                    vecData.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeInput.value(),
                            "1"));
                    vecData.add(new JNIPARAMETER(enumVT.typeString.value(),
                            enumDIR.typeInput.value(), StaticObj.loginInfo.getsJisaCD()));
                    vecData.add(new JNIPARAMETER(enumVT.typeString.value(),
                            enumDIR.typeInput.value(), StaticObj.loginInfo.getsCustNo()));
                    vecData.add(new JNIPARAMETER(enumVT.typeLong.value(), enumDIR.typeOutput.value(),
                            "")); // 마일리지잔액
                    vecData.add(new JNIPARAMETER(enumVT.typeLong.value(), enumDIR.typeOutput.value(),
                            "")); // 어플리케이션용 잔액
                    vecData.add(new JNIPARAMETER(enumVT.typeLong.value(), enumDIR.typeOutput.value(),
                            "")); // 출금단위
                    vecData.add(new JNIPARAMETER(enumVT.typeLong.value(), enumDIR.typeOutput.value(),
                            "")); // 출금최대
                    vecData.add(new JNIPARAMETER(enumVT.typeString.value(),
                            enumDIR.typeOutput.value(), ""));
                    vecData.add(new JNIPARAMETER(enumVT.typeString.value(),
                            enumDIR.typeOutput.value(), ""));
                    jniHelper.setParameter(vecData);

                    if (jniHelper.IsExcute(false)) {
                        // Output 3 goes to the shared StaticObj.lMyMileage, which the mileage text
                        // and the activity's viewMileage display.
                        StaticObj.lMyMileage = jniHelper.OutPutLong(3);
                        mileageBalance = jniHelper.OutPutLong(4);
                        unitAmount = jniHelper.OutPutLong(5);
                        maxWithdrawal = jniHelper.OutPutLong(6);
                        successful = true;
                    }
                }
            } catch (Exception e) {
            } finally {
                jniHelper.ConnectClose();
            }
            if (!successful) {
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Cancels any task still stored in basicDataTask, including a pending withdrawal check, since
     * both use the same field. The bank list loads before the balances, and message 0 is posted
     * only after both finish.
     */
    private void loadBasicData() {
        if (basicDataTask != null) {
            basicDataTask.cancel(true);
        }
        basicDataTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                // The "getBasicData" tag pairs this progress display with the showStop call in
                // onPostExecute.
                StaticObj.showPro("getBasicData");
            }

            @Override
            protected Void doInBackground(Void... url) {
                if (bankList == null) {
                    bankList = loadBankList();
                }
                loadMileage();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                StaticObj.showStop("getBasicData");
                // Clearing the field means a later loadBasicData or requestWithdrawal finds no
                // task to cancel.
                basicDataTask = null;
                handler.sendEmptyMessage(0);
            }
        };
        basicDataTask.execute(null, null, null);
    }

    /**
     * Encrypts "number|holder|package name" with a key made from StaticObj.sDpNum and stores it as
     * Base64 in private preferences. It also updates StaticObj.bankInfo and re-masks the fields.
     * The plain number and name keys are written empty, so only the ciphertext holds them.
     */
    private void saveBankInfo() {
        SharedPreferences pref = activity.getApplicationContext().getSharedPreferences(StaticObj.PREF_NAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        String sBank =bankTypeText.getText().toString().trim();
        String sBankNum = bankNumEdit.getText().toString().trim();
        String sBankOwner = bankNameEdit.getText().toString().trim();

        // With an unchanged flag the field shows asterisks, so the stored value is used. With a
        // changed flag the typed text is used and the flag is cleared for the next save.
        if(bankNumChanged == false) sBankNum = StaticObj.bankInfo.getsAccountNumber();
        else  bankNumChanged = false;
        if(bankNameChanged == false) sBankOwner = StaticObj.bankInfo.getsAccountName();
        else  bankNameChanged = false;

        String sCode;
        if(selectedBank != null) sCode = selectedBank.getsCode();
        else sCode = StaticObj.bankInfo.getsCode();

        //계좌정보 암호화
        StringBuilder sbKey = new StringBuilder();
        StringBuilder sbValue = new StringBuilder();
        // The key is sDpNum passed through fillZero to blockSize characters. decryptBankInfo
        // builds the same key and must match it.
        sbKey.append(Utility.fillZero(StaticObj.sDpNum, 1, blockSize));
        sbValue.append(sBankNum).append("|").append(sBankOwner).append("|"+activity.getPackageName());
        int len = sbValue.toString().trim().length();
        // Rounds the length up to whole blocks. Example: 37 characters give p = 2 with remainder
        // 5, so p becomes 3 and the text is padded to 48.
        int p = len / blockSize;
        if(len % blockSize != 0) p+= 1;
        String sVal = Utility.fillZero(sbValue.toString().trim(), 1, p * blockSize);

        StaticObj.bankInfo.setBankEnc(StaticObj.getEncrypt(sbKey.toString(), sVal));
        // Flag 0 is Base64.DEFAULT. The encrypted bytes are also kept in bankInfo for
        // decryptBankInfo.
        String sEnc = new String(Base64.encodeToString(StaticObj.bankInfo.getBankEnc(), 0));

        edit.putString(StaticObj.PREF_NAME + "_" + "BANK_ENC", sEnc)  ;
        edit.putString(StaticObj.PREF_NAME + "_" + "BANKCD", sCode)  ;
        edit.putString(StaticObj.PREF_NAME + "_" + "BANKTYPE", sBank)  ;
        edit.putString(StaticObj.PREF_NAME + "_" + "BANKNUM", "")  ;
        edit.putString(StaticObj.PREF_NAME + "_" + "BANKNAME", "")  ;
        // commit writes synchronously, so the values are on disk before onStop returns.
        edit.commit();

        StaticObj.bankInfo.setsCode(sCode);
        StaticObj.bankInfo.setsName(sBank);
        StaticObj.bankInfo.setsAccountNumber(sBankNum);
        StaticObj.bankInfo.setsAccountName(sBankOwner);

        maskBankInfo("saveBankInfo");
    }

    /**
     * A stored bank name containing the placeholder "선택하세요" means no bank was chosen, so any
     * earlier selection is dropped. If decryption fails, the fields keep whatever text they had.
     */
    private void restoreBankInfo() {
        if (StaticObj.bankInfo.getsName().indexOf("선택하세요") != -1) {
            selectedBank = null;
        }
        bankTypeText.setText(StaticObj.bankInfo.getsName());
        if (StaticObj.bankInfo.getBankEnc() == null) {
            maskBankInfo("onLayoutView enc is null");
        }else{
            if(decryptBankInfo()) maskBankInfo("onLayoutView enc is not null");
         }
    }

    /**
     * Decrypts with the same padded key as saveBankInfo. It accepts the result only if the package
     * name appears after position 0, which rules out a wrong key or foreign data. Splitting on "|"
     * gives the number at index 0 and the holder at index 1. The zero padding ends up after the
     * package name, and those parts are not read.
     */
    private boolean decryptBankInfo(){
        boolean bRet = false;
        StringBuilder sbKey = new StringBuilder();
        sbKey.append(Utility.fillZero(StaticObj.sDpNum, 1, blockSize));
        String sDec = StaticObj.getDecrypt(""+sbKey, StaticObj.bankInfo.getBankEnc());
        int p = sDec.indexOf(activity.getPackageName());
        if(p >0){
            String[] arVal = Utility.split(sDec, "|");
            StaticObj.bankInfo.setsAccountNumber(arVal[0]);
            StaticObj.bankInfo.setsAccountName(arVal[1]);
            bRet = true;
        }
        return bRet;
    }

    /**
     * Checks bank code, then account number, then holder, and shows a toast for the first one
     * missing. On success it copies the account data and amount into StaticObj.bankInfoTmp and
     * runs the check procedure in the background.
     */
    private void requestWithdrawal() {
        boolean verified = false;
        String cause = "";
        String bankType =bankTypeText.getText().toString().trim();
        String bankNum = bankNumEdit.getText().toString().trim();
        String bankOwner = bankNameEdit.getText().toString().trim();

        // Same rule as saveBankInfo: untouched fields hold masked text, so the stored values are
        // sent. The flags are not cleared here.
        if (bankNumChanged == false) bankNum = StaticObj.bankInfo.getsAccountNumber();
        if (bankNameChanged == false) bankOwner = StaticObj.bankInfo.getsAccountName();

        if (selectedBank == null) {
            // The clone stays in selectedBank, so later requests and saves reuse its code until
            // the user picks another bank.
            selectedBank = (BANKINFO) StaticObj.bankInfo.clone();
        }
         if (TextUtils.isEmpty(selectedBank.getsCode())) {
            cause = "입금 받을 은행을 선택해 주세요.";
        } else {
            verified = true;
        }

        if (verified) {
            if (TextUtils.isEmpty(bankNum)) {
                verified = false;
                cause = "입금 받을 계좌번호를 입력해 주세요.";
            }
        }

         if (verified) {
             if (TextUtils.isEmpty(bankOwner)) {
                verified = false;
                cause = "예금주를 입력해 주세요.";
            }
        }
         if (!verified) {
            StaticObj.showToast(cause);
            return;
        }else{  //출금계좌 복사
             StaticObj.bankInfoTmp.setsCode(selectedBank.getsCode());
             StaticObj.bankInfoTmp.setsName(bankType);
             StaticObj.bankInfoTmp.setsAccountNumber(bankNum);
             StaticObj.bankInfoTmp.setsAccountName(bankOwner);
             StaticObj.bankInfoTmp.setlWithdrawalPay(withdrawalAmount);
         }
        if (basicDataTask != null) {
            basicDataTask.cancel(true);
        }
         basicDataTask = new AsyncTask<Void, Void, Message>() {
            @Override
            protected void onPreExecute() {
                StaticObj.showPro("WithdrawalChk");
            }

            @Override
            protected Message doInBackground(Void... params) {
                // Defaults to an alert with the "try again" text (what 2). This result stands if
                // the connection, the execution or the reading fails.
                Message msg = new Message();
                msg.what = 2;
                msg.obj = "다시 시도해 주세요.";
                JNIHelper jniHelper = new JNIHelper(StaticObj.g_Context,false);
                if(jniHelper.bConnect()) {
                    jniHelper.setCommandText("dbo.mbsp_m_cust_mileage_out_check_01");
                    Vector<JNIPARAMETER> vecData = new Vector<>();
                    vecData.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeInput.value(),"1"));
                    vecData.add(new JNIPARAMETER(enumVT.typeString.value(),enumDIR.typeInput.value(), StaticObj.loginInfo.getsCustNo()));
                    vecData.add(new JNIPARAMETER(enumVT.typeString.value(),enumDIR.typeInput.value(), StaticObj.loginInfo.getsJisaCD()));
                    // Inputs are a "1" flag, customer number, branch code, sDpNum, the amount,
                    // device serial and model, then the four bankInfoTmp fields. The four string
                    // outputs follow at indexes 11 to 14.
                    vecData.add(new JNIPARAMETER(enumVT.typeString.value(),enumDIR.typeInput.value(), StaticObj.sDpNum));
                    vecData.add(new JNIPARAMETER(enumVT.typeLong.value(),enumDIR.typeInput.value(), withdrawalAmount));
                    vecData.add(new JNIPARAMETER(enumVT.typeString.value(),enumDIR.typeInput.value(), StaticObj.sSerial));
                    vecData.add(new JNIPARAMETER(enumVT.typeString.value(),enumDIR.typeInput.value(), StaticObj.sModel));
                    vecData.add(new JNIPARAMETER(enumVT.typeString.value(),enumDIR.typeInput.value(), StaticObj.bankInfoTmp.getsCode()));
                    vecData.add(new JNIPARAMETER(enumVT.typeString.value(),enumDIR.typeInput.value(), StaticObj.bankInfoTmp.getsName()));
                    vecData.add(new JNIPARAMETER(enumVT.typeString.value(),enumDIR.typeInput.value(), StaticObj.bankInfoTmp.getsAccountNumber()));
                    vecData.add(new JNIPARAMETER(enumVT.typeString.value(),enumDIR.typeInput.value(), StaticObj.bankInfoTmp.getsAccountName()));
                    vecData.add(new JNIPARAMETER(enumVT.typeString.value(),enumDIR.typeOutput.value(), "")); //11
                    vecData.add(new JNIPARAMETER(enumVT.typeString.value(),enumDIR.typeOutput.value(), "")); //12
                    vecData.add(new JNIPARAMETER(enumVT.typeString.value(),enumDIR.typeOutput.value(), "")); //13
                    vecData.add(new JNIPARAMETER(enumVT.typeString.value(),enumDIR.typeOutput.value(), "")); //14
                    jniHelper.setParameter(vecData);

                    try {
                        if (jniHelper.IsExcute(false)) {
                            String value = jniHelper.OutPutString(13);
                            String errMsg = jniHelper.OutPutString(14);
                            if (value.equals("00")) { // 성공
                                String dateStr = jniHelper.OutPutString(11);
                                String timeStr = jniHelper.OutPutString(12);
                                // The date and time outputs are stored in bankInfoTmp next to the
                                // account data for the next screen.
                                StaticObj.bankInfoTmp.setsAuthDate(dateStr);
                                StaticObj.bankInfoTmp.setsAuthTime(timeStr);
                                msg.what = 0;
                                msg.obj = errMsg;
                             } else {
                                // A rejection becomes a titled notice carrying the server's
                                // message. It goes to the handler as what 2, which calls
                                // alertNotice.
                                MESSAGEINFO messageInfo = new MESSAGEINFO();
                                messageInfo.setsTitle("출금실패");
                                messageInfo.setsMessage(errMsg);
                                msg.what = 2;
                                msg.obj = messageInfo;
                            }
                        }
                    } catch (Exception e) {
                    } finally {
                        jniHelper.ConnectClose();
                    }
                }
                return msg;
            }

            @Override
            protected void onPostExecute(Message msg) {
                StaticObj.showStop("WithdrawalChk");
                basicDataTask = null;
                // Only a successful check (what 0) moves on. Everything else is shown as an alert
                // through the handler.
                if (msg.what != 0) {
                    handler.sendMessage(msg);
                } else {
                    openWithdrawalAct();
                }
            }
        };
        basicDataTask.execute(null, null, null);
    }

    private void openWithdrawalAct() {
        // No extras are attached. What this request filled into StaticObj.bankInfoTmp is the data
        // left for WithdrawalAct.
        Intent intent = new Intent(activity.getApplicationContext(), WithdrawalAct.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * Fills the popup's list once per view from bankList. onCreateView clears the adapter so a new
     * view gets a new one.
     */
    private void showBankListMenu() {
        if (bankListAdapter == null) {
            ListView bankListView = null;

                try {
                    bankListView = (ListView) bankMenu.getMenuView().findViewById(R.id.Droppy_List);
                } catch (Exception e) {
                    e.printStackTrace();
                }


            if (bankListView != null) {
                bankListAdapter = new BankListAdapter(activity);
                // Assumes bankList is loaded, which holds because bankMenu is only built once
                // bankList is non-null.
                for (BANKINFO bank : bankList) {
                    bankListAdapter.addItem(bank);
                }
                bankListView.setAdapter(bankListAdapter);
                bankListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        try {
                            // Positions match bankList because the adapter was filled from it in
                            // order. On an exception the previous selection is kept.
                            selectedBank = bankList.get(position);
                        } catch (Exception e) {
                        }
                        if (selectedBank != null) {
                            bankTypeText.setText(selectedBank.getsName());
                        }
                        try {
                            if (bankMenu != null) {
                                bankMenu.dismiss(false);
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }
        }
    }


    public static WithdrawalFragment newInstance() {
        WithdrawalFragment fragment = new WithdrawalFragment();
        // Keeps this instance across configuration changes, so bankList, balances and selections
        // survive while onCreateView rebuilds the views.
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created on the main thread, so refreshViews and alerts posted from background tasks run
        // on the UI thread. 0 refreshes the screen, 1 and 2 show alerts, and other codes are
        // ignored.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    refreshViews();
                } else if (msg.what == 1 || msg.what == 2) {
                    StaticObj.alertNotice(msg);
                }
            }
        };
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frame_withdrawal, container, false);

        mileageText = (TextView) view.findViewById(R.id.TXT_MILEAGE);
        cashText = (TextView) view.findViewById(R.id.TXT_CASH);
        bankTypeText = (TextView) view.findViewById(R.id.TXT_BANK_TYPE);
        bankNumEdit = (EditText) view.findViewById(R.id.EDIT_BANK_NUM);
        bankNameEdit = (EditText) view.findViewById(R.id.EDIT_BANK_NAME);
        payText = (TextView) view.findViewById(R.id.TXT_PAY);
        minusButton = (Button) view.findViewById(R.id.BTN_CASH_MINUS);
        plusButton = (Button) view.findViewById(R.id.BTN_CASH_PLUS);
        initButton = (Button) view.findViewById(R.id.BTN_INIT);
        withdrawalButton = (Button) view.findViewById(R.id.BTN_WITHDRAWAL);
        cautionText = (EditText) view.findViewById(R.id.TXT_CAUTION);
        labelLayout = (ScalableLayout) view.findViewById(R.id.sl_label);
        // The popup, builder and adapter belong to the previous view tree, so they are cleared to
        // be built again for the new one.
        bankMenuBuilder = null;
        bankMenu = null;
        bankListAdapter = null;

        bankNumEdit.setOnFocusChangeListener(focusListener);
        bankNameEdit.setOnFocusChangeListener(focusListener);

        // The label block is visible only for package names ending in this suffix.
        if(getActivity().getPackageName().endsWith("cust_25445")){
            labelLayout.setVisibility(View.VISIBLE);
         }else{
            labelLayout.setVisibility(View.GONE);
        }

        withdrawalButton.setBackgroundResource(R.drawable.i_button_black);
        withdrawalButton.setText("출금하기");
        withdrawalButton.setTextColor(Color.WHITE);


        bankTypeText.setOnClickListener(this);
        minusButton.setOnClickListener(this);
        plusButton.setOnClickListener(this);
        initButton.setOnClickListener(this);
        withdrawalButton.setOnClickListener(this);


        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Shows the stored account data masked before the network load starts. The load then posts
        // message 0 to refresh the amounts.
        restoreBankInfo();

         loadBasicData();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Saves on every stop, so a bank picked from the list is kept even if the fields were
        // never focused.
        saveBankInfo();
    }
}
