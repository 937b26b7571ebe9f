/*
 * Shows a four-digit PIN keypad that either checks an existing card-payment PIN or registers a new
 * one, working on the card data held in StaticObj.cardInfoTmp. Each digit tap goes through
 * addDigit, which calls submitPassword once four digits are held. In confirm mode, verifyPassword
 * decrypts the stored blob with a key built from the digits and StaticObj.sDpNum, and on a match
 * the screen runs the action chosen by nConfirmType. In setup mode the first entry encrypts the
 * card number, month and package name under the new key, and a second entry must decrypt that blob
 * before the lock type is set.
 */
package com.lanrolix.cust.Setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrolix.R;
import com.lanrolix.StaticObj;
import com.lanrolix.Util.Utility;

import java.util.ArrayList;

public class CardPassAct extends Activity implements View.OnClickListener {

    TextView titleView, infoView, pass1View, pass2View, pass3View, pass4View;

    /**
     * Read from the required "nConfirmType" extra in onCreate. Values 0, 2, 3 and 4 run confirm
     * mode, each with its own follow-up action, and any other value runs setup.
     */
    int confirmType = 1;

    final int modeNone = 0, modeSetup = 1;

    /**
     * Chosen once in onCreate from confirmType and never changed afterwards.
     */
    int phase = modeNone;

    /**
     * Only used in setup mode. It becomes true after the first entry has stored an encrypted blob
     * and goes back to false when the confirmation entry does not match.
     */
    boolean reentering = false;

    /**
     * This is the block size used to round the plaintext length, not the PIN length, which is
     * four.
     */
    final int maxDigits = 16;

    /**
     * Holds one single-character string per entered digit. addDigit trims the list so that only
     * the first four are kept.
     */
    ArrayList<String> inputDigits = new ArrayList<String>();

    /**
     * During setup confirmation this also empties the digits, so the second entry starts from zero
     * even though the first-entry branch of submitPassword never clears them itself.
     */
    private void refreshLabels() {
        if (phase == modeNone) {
            titleView.setText("비밀번호 확인");
            infoView.setText("카드결제 비밀번호를 입력해 주세요");
        } else {
            titleView.setText("비밀번호 설정");
            if (reentering == true) {
                infoView.setText("확인을 위해 다시 입력해 주세요");
                clearDigits();
            } else {
                infoView.setText("카드결제시 이용할 비밀번호 등록");
            }
        }
    }

    private void finishScreen() {
        finish();
    }

    /**
     * Called from addDigit when the fourth digit arrives. Every failure path clears the digits, so
     * the next tap starts a new attempt.
     */
    private void submitPassword() {
        if (phase == modeNone) {
            if (verifyPassword()) {
                // Re-encrypts the card fields under a key built from StaticObj.sDpNum alone,
                // without the entered digits, and marks the card as CARD_LOCK_NO.
                if (confirmType == 0) {
                    StaticObj.cardInfoTmp.setnLockType(StaticObj.CARD_LOCK_NO);
                    StringBuilder pass = new StringBuilder(), value = new StringBuilder();
                    pass.append(Utility.fillZero(StaticObj.sDpNum, 1, 16));
                    value.append(StaticObj.cardInfoTmp.getsCardNo()).append("|").append(StaticObj.cardInfoTmp.getsCardMonth()).append("|")
                            .append(this.getPackageName());
                    int len = value.toString().trim().length();

                    // pad the value up to a multiple of the block length
                    int cnt = len / maxDigits;

                    // The length is rounded up to a whole number of 16-character blocks. For
                    // example, a plaintext of 37 characters gives cnt = 2, the remainder of 5 adds
                    // one more, and the padded length becomes 48.
                    if ((len % maxDigits) != 0) {
                        cnt += 1;
                    }

                    len = cnt * maxDigits;

                    String sValue = Utility.fillZero(value.toString().trim(), 1, len);

                    StaticObj.cardInfoTmp.setEnc(StaticObj.getEncrypt(pass.toString(), sValue));

                    finish();
                } else if (confirmType == 2) {
                    // Once the current PIN is proven, this opens CardPatternAct in setup mode
                    // (nConfirmType 1) so a pattern can replace the PIN.
                    Intent it = new Intent(CardPassAct.this, CardPatternAct.class);
                    it.putExtra("nConfirmType", 1);
                    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(it);
                } else if (confirmType == 3) {// 고객&주문 저장하기
                    // Only the first non-null registered screen, checked in this order, is
                    // resumed. Only the setCustAct path changes the lock type here.
                    if (StaticObj.setCustAct != null) {
                        StaticObj.cardInfoTmp.setnLockType(StaticObj.CARD_LOCK_PASS);

                        StaticObj.setCustAct.mySetFragment.sendCardAct();
                    } else if (StaticObj.ordCustAddAct != null) {
                        StaticObj.ordCustAddAct.ordSaveGo();
                    } else if (StaticObj.ordAllocAct != null && !StaticObj.ordAllocAct.isFinishing()) {
                        StaticObj.ordAllocAct.fragReday.ordSaveRetry();
                    } else if (StaticObj.ordAllocListAct != null) {
                        StaticObj.ordAllocListAct.ordSaveRetry();
                    }
                } else if (confirmType == 4) {
                    // Sets the lock type and opens CardInfoAct only when the allocation screen is
                    // registered. Otherwise, this screen just closes.
                    if (StaticObj.ordAllocAct != null) {
                        StaticObj.cardInfoTmp.setnLockType(StaticObj.CARD_LOCK_PASS);
                        startActivity(new Intent(CardPassAct.this, CardInfoAct.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                }

                // Every successful confirmation closes the screen, whatever follow-up ran.
                finish();
            } else {
                StaticObj.showToast("비밀번호가 일치하지 않습니다.");
                // The digits are cleared before the labels are refreshed so that the keypad shows
                // four empty slots for the retry.
                clearDigits();
                refreshLabels();
            }
        } else {
            if (reentering == false) {
                // The key is the four digits followed by StaticObj.sDpNum passed through
                // Utility.fillZero with width 12. verifyPassword rebuilds it the same way, so the
                // confirmation entry only decrypts if the same digits are typed.
                StringBuilder pass = new StringBuilder(), value = new StringBuilder();
                for (String sNum : inputDigits) {
                    pass.append(sNum);
                }
                pass.append(Utility.fillZero(StaticObj.sDpNum, 1, 12));
                value.append(StaticObj.cardInfoTmp.getsCardNo()).append("|").append(StaticObj.cardInfoTmp.getsCardMonth()).append("|")
                        .append(this.getPackageName());
                int len = value.toString().trim().length();

                // pad the value up to a multiple of the block length
                int cnt = len / maxDigits;

                if ((len % maxDigits) != 0) {
                    cnt += 1;
                }

                len = cnt * maxDigits;

                String sValue = Utility.fillZero(value.toString().trim(), 1, len);

                StaticObj.cardInfoTmp.setEnc(StaticObj.getEncrypt(pass.toString(), sValue));

                // refreshLabels now shows the re-enter prompt and empties the digits for the
                // second entry.
                reentering = true;
                refreshLabels();
            } else {
                // A match is proven by decrypting the blob stored on the first entry with the
                // newly entered digits.
                if (verifyPassword()) {
                    StaticObj.cardInfoTmp.setnLockType(StaticObj.CARD_LOCK_PASS);
                    StaticObj.showToast("비밀번호가 설정 되었습니다.");
                    finish();
                } else {
                    // The stored blob is dropped and the flag is reset, so the next four digits
                    // are treated as a new first entry.
                    reentering = false;
                    StaticObj.showToast("서로 일치하지 않습니다. 다시 입력해 주세요.");
                    StaticObj.cardInfoTmp.setEnc(null);
                    clearDigits();
                    refreshLabels();
                }
            }
        }
    }

    /**
     * Rebuilds the first-entry key from the current digits and decrypts cardInfoTmp's blob.
     * Success means the package name appears somewhere after position 0. On success, the first two
     * "|" fields are written back to cardInfoTmp as the card number and month. On failure,
     * cardInfoTmp is left unchanged.
     */
    private boolean verifyPassword() {
        boolean result = true;

        StringBuilder pass = new StringBuilder();

        for (String sNum : inputDigits) {
            pass.append(sNum);
        }
        pass.append(Utility.fillZero(StaticObj.sDpNum, 1, 12));

        String sVal = StaticObj.getDecrypt(pass.toString(), StaticObj.cardInfoTmp.getEnc());

        if (sVal.indexOf(this.getPackageName()) > 0) {
            String[] sValues = Utility.split(sVal, "|");

            StaticObj.cardInfoTmp.setsCardNo(sValues[0]);
            StaticObj.cardInfoTmp.setsCardMonth(sValues[1]);
        } else {
            result = false;
        }

        return result;
    }

    private void deleteDigit() {
        // Removes the last digit when the list is not empty. An empty list only leads to the slots
        // being redrawn.
        if (inputDigits.size() > 0) {
            if (inputDigits.size() > 4) {
                for (int i = 4; i < inputDigits.size(); i++) {
                    inputDigits.remove(i);
                }
            }

            inputDigits.remove(inputDigits.size() - 1);
        }

        // All slots are blanked first and then re-marked, because the list has just shrunk and the
        // old asterisks would otherwise remain.
        pass1View.setText("");
        pass2View.setText("");
        pass3View.setText("");
        pass4View.setText("");

        for (int i = 0; i < inputDigits.size(); i++) {
            if (i == 0) {
                pass1View.setText("*");
            } else if (i == 1) {
                pass2View.setText("*");
            } else if (i == 2) {
                pass3View.setText("*");
            } else if (i == 3) {
                pass4View.setText("*");
            }
        }
    }

    private void clearDigits() {
        inputDigits.clear();
        pass1View.setText("");
        pass2View.setText("");
        pass3View.setText("");
        pass4View.setText("");
    }

    @Override
    public void onClick(View view) {

        // Both the back row and the back button close the screen without saving. Each digit key
        // sends its value, and the delete row and icon both remove one digit.
        if (view.getId() == R.id.LINE_BACK || view.getId() == R.id.BTN_BACK) {
            finishScreen();
        } else if (view.getId() == R.id.TXT_NUM0) {
            addDigit(0);
        } else if (view.getId() == R.id.TXT_NUM1) {
            addDigit(1);
        } else if (view.getId() == R.id.TXT_NUM2) {
            addDigit(2);
        } else if (view.getId() == R.id.TXT_NUM3) {
            addDigit(3);
        } else if (view.getId() == R.id.TXT_NUM4) {
            addDigit(4);
        } else if (view.getId() == R.id.TXT_NUM5) {
            addDigit(5);
        } else if (view.getId() == R.id.TXT_NUM6) {
            addDigit(6);
        } else if (view.getId() == R.id.TXT_NUM7) {
            addDigit(7);
        } else if (view.getId() == R.id.TXT_NUM8) {
            addDigit(8);
        } else if (view.getId() == R.id.TXT_NUM9) {
            addDigit(9);
        } else if (view.getId() == R.id.LINE_DEL || view.getId() == R.id.IMG_DEL) {
            deleteDigit();
        }

    }

    /**
     * Stores the digit, marks one asterisk per held digit, and calls submitPassword exactly when
     * the count reaches four.
     */
    private void addDigit(int value) {
        inputDigits.add("" + value);

        if (inputDigits.size() > 4) {
            for (int i = 4; i < inputDigits.size(); i++) {
                inputDigits.remove(i);
            }
        }

        // Only sets slots and never clears them, which is enough because adding a digit can only
        // grow the list.
        for (int i = 0; i < inputDigits.size(); i++) {
            if (i == 0) {
                pass1View.setText("*");
            } else if (i == 1) {
                pass2View.setText("*");
            } else if (i == 2) {
                pass3View.setText("*");
            } else if (i == 3) {
                pass4View.setText("*");
            }
        }

        if (inputDigits.size() == 4) {
            submitPassword();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registers this screen in the shared StaticObj.g_Context.
        StaticObj.g_Context = this;

        Intent it = getIntent();
        Bundle b = it.getExtras();
        confirmType = b.getInt("nConfirmType");

        setContentView(R.layout.act_card_pass);

        titleView = (TextView) findViewById(R.id.TXT_TITLE);
        // A colour of -1 keeps the layout's own title background.
        if (StaticObj.nTitleColor != -1) {
            titleView.setBackgroundColor(StaticObj.nTitleColor);
        }
        infoView = (TextView) findViewById(R.id.TXT_PASS_INFO);
        pass1View = (TextView) findViewById(R.id.TXT_PASS1);
        pass2View = (TextView) findViewById(R.id.TXT_PASS2);
        pass3View = (TextView) findViewById(R.id.TXT_PASS3);
        pass4View = (TextView) findViewById(R.id.TXT_PASS4);

        LinearLayout lineBack = (LinearLayout) findViewById(R.id.LINE_BACK);
        lineBack.setOnClickListener(this);

        Button btnBack = (Button) findViewById(R.id.BTN_BACK);
        btnBack.setOnClickListener(this);

        TextView num0 = (TextView) findViewById(R.id.TXT_NUM0);
        TextView num1 = (TextView) findViewById(R.id.TXT_NUM1);
        TextView num2 = (TextView) findViewById(R.id.TXT_NUM2);
        TextView num3 = (TextView) findViewById(R.id.TXT_NUM3);
        TextView num4 = (TextView) findViewById(R.id.TXT_NUM4);
        TextView num5 = (TextView) findViewById(R.id.TXT_NUM5);
        TextView num6 = (TextView) findViewById(R.id.TXT_NUM6);
        TextView num7 = (TextView) findViewById(R.id.TXT_NUM7);
        TextView num8 = (TextView) findViewById(R.id.TXT_NUM8);
        TextView num9 = (TextView) findViewById(R.id.TXT_NUM9);

        LinearLayout lineDel = (LinearLayout) findViewById(R.id.LINE_DEL);
        ImageView imgDel = (ImageView) findViewById(R.id.IMG_DEL);

        num0.setOnClickListener(this);
        num1.setOnClickListener(this);
        num2.setOnClickListener(this);
        num3.setOnClickListener(this);
        num4.setOnClickListener(this);
        num5.setOnClickListener(this);
        num6.setOnClickListener(this);
        num7.setOnClickListener(this);
        num8.setOnClickListener(this);
        num9.setOnClickListener(this);

        lineDel.setOnClickListener(this);
        imgDel.setOnClickListener(this);

        // Types 0, 2, 3 and 4 check an existing PIN, and any other type registers a new one.
        if (confirmType == 0 || confirmType == 2 || confirmType == 3 || confirmType == 4) {
            phase = modeNone;
        } else {
            phase = modeSetup;
        }

        // Must run after the phase is chosen so that the labels match the mode.
        refreshLabels();

        inputDigits.clear();
    }

    @Override
    public boolean onKeyDown(int key, KeyEvent e) {
        // The back key closes the screen and the method returns true, so the event is consumed.
        // Other keys go to the default handling.
        if (key == KeyEvent.KEYCODE_BACK) {
            finishScreen();
        }
        return key == KeyEvent.KEYCODE_BACK || super.onKeyDown(key, e);
    }

}
