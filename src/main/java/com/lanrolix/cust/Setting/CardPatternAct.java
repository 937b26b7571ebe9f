/*
 * Performs the same check-or-register flow as the PIN keypad, but the secret comes from a drawn
 * pattern on a PatternView. When a pattern is drawn, the listener turns the view's pattern string
 * into a run of digits, stores it in patternString, and calls submitPattern. In confirm mode,
 * verifyPattern decrypts cardInfoTmp's blob with a key made from those digits plus
 * StaticObj.sDpNum, padded to width 32, and then runs the follow-up chosen by nConfirmType. In
 * setup mode, the first pattern encrypts the card fields and a repeated pattern must decrypt them
 * before the lock type becomes CARD_LOCK_PATTERN.
 */
package com.lanrolix.cust.Setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eftimoff.patternview.PatternView;
import com.lanrolix.R;
import com.lanrolix.StaticObj;
import com.lanrolix.Util.Utility;

public class CardPatternAct extends Activity implements View.OnClickListener {

    TextView titleView, infoView;

    private PatternView patternView;

    /**
     * Read from the "nConfirmType" extra. Values 0, 2, 3 and 4 mean confirm mode, and any other
     * value means setup.
     */
    int confirmType = 1;

    final int modeNone = 0, modeSetup = 1;

    int phase = modeNone;

    /**
     * Only matters in setup mode. It is true between storing the first pattern's blob and checking
     * the repeated pattern.
     */
    boolean reentering = false;

    /**
     * maxLength (16) is only used for the confirmType 0 re-encryption. minLength (32) is both the
     * key width and the plaintext block size in setup.
     */
    final int maxLength = 16, minLength = 32;

    /**
     * Set by the pattern listener to the digit string derived from the drawn pattern. It stays
     * null until a pattern with at least two parts has been drawn.
     */
    private String patternString;

    /**
     * During setup confirmation this also clears the drawn pattern, so the user draws again from a
     * blank grid.
     */
    private void refreshLabels() {
        if (phase == modeNone) {
            titleView.setText("패턴 확인");
            infoView.setText("패턴를 입력해 주세요");
        } else {
            titleView.setText("패턴 설정");
            if (reentering == true) {
                infoView.setText("확인을 위해 다시 입력해 주세요");
                resetPattern();
            } else {
                infoView.setText("카드결제시 이용할 패턴 등록");
            }
        }
    }

    private void finishScreen() {
        finish();
    }

    private void submitPattern() {
        if (phase == modeNone) {
            if (verifyPattern()) {
                // As on the PIN screen, the card fields are re-encrypted under a key from
                // StaticObj.sDpNum alone and marked as CARD_LOCK_NO.
                if (confirmType == 0) {
                    StaticObj.cardInfoTmp.setnLockType(StaticObj.CARD_LOCK_NO);
                    StringBuilder pass = new StringBuilder(), value = new StringBuilder();
                    pass.append(Utility.fillZero(StaticObj.sDpNum, 1, 16));
                    value.append(StaticObj.cardInfoTmp.getsCardNo()).append("|").append(StaticObj.cardInfoTmp.getsCardMonth()).append("|")
                            .append(this.getPackageName());
                    int len = value.toString().trim().length();
                    // pad the value up to a multiple of the block length
                    int cnt = len / maxLength;

                    // Rounds up to whole 16-character blocks. For example, 37 characters gives cnt
                    // = 2 plus one more block, which is 48 in total.
                    if ((len % maxLength) != 0) {
                        cnt += 1;
                    }

                    len = cnt * maxLength;

                    String sValue = Utility.fillZero(value.toString().trim(), 1, len);

                    StaticObj.cardInfoTmp.setEnc(StaticObj.getEncrypt(pass.toString(), sValue));

                    finish();
                } else if (confirmType == 2) {
                    // After the pattern is proven, this opens CardPassAct in setup mode so a PIN
                    // can replace the pattern.
                    Intent it = new Intent(CardPatternAct.this, CardPassAct.class);
                    it.putExtra("nConfirmType", 1);
                    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(it);
                } else if (confirmType == 3) {// 고객&주문 저장하기
                    // The first non-null registered screen, in this order, is resumed. Only the
                    // setCustAct path changes the lock type.
                    if (StaticObj.setCustAct != null) {
                        StaticObj.cardInfoTmp.setnLockType(StaticObj.CARD_LOCK_PATTERN);

                        StaticObj.setCustAct.mySetFragment.sendCardAct();
                    } else if (StaticObj.ordCustAddAct != null) {
                        StaticObj.ordCustAddAct.ordSaveGo();
                    } else if (StaticObj.ordAllocAct != null && !StaticObj.ordAllocAct.isFinishing()) {
                        StaticObj.ordAllocAct.fragReday.ordSaveRetry();
                    } else if (StaticObj.ordAllocListAct != null) {
                        StaticObj.ordAllocListAct.ordSaveRetry();
                    }

                } else if (confirmType == 4) {
                    if (StaticObj.ordAllocAct != null) {
                        StaticObj.cardInfoTmp.setnLockType(StaticObj.CARD_LOCK_PATTERN);
                        startActivity(new Intent(CardPatternAct.this, CardInfoAct.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                }

                // Any successful confirmation closes this screen.
                finish();
            } else {
                StaticObj.showToast("패턴이 일치하지 않습니다.");
                resetPattern();
                refreshLabels();
            }

        } else {
            if (reentering == false) {
                StringBuilder pass = new StringBuilder(), value = new StringBuilder();
                // The key is the pattern digits followed by StaticObj.sDpNum, passed through
                // Utility.fillZero with width 32. verifyPattern builds exactly the same string.
                if (patternString != null) {
                    pass.append(patternString);
                }
                String p = pass.append(StaticObj.sDpNum).toString();

                String sPass = Utility.fillZero(p, 1, minLength);

                value.append(StaticObj.cardInfoTmp.getsCardNo()).append("|").append(StaticObj.cardInfoTmp.getsCardMonth()).append("|")
                        .append(this.getPackageName());
                int len = value.toString().trim().length();
                // pad the value up to a multiple of the block length
                int cnt = len / minLength;

                // Here the block is 32. For example, 37 characters gives cnt = 1, the remainder
                // adds one block, and the padded length is 64.
                if ((len % minLength) != 0) {
                    cnt += 1;
                }

                len = cnt * minLength;

                String sValue = Utility.fillZero(value.toString().trim(), 1, len);

                StaticObj.cardInfoTmp.setEnc(StaticObj.getEncrypt(sPass, sValue));

                // The label refresh shows the re-enter prompt and clears the grid for the second
                // drawing.
                reentering = true;
                refreshLabels();
            } else {
                if (verifyPattern()) {
                    StaticObj.cardInfoTmp.setnLockType(StaticObj.CARD_LOCK_PATTERN);
                    StaticObj.showToast("패턴이 설정 되었습니다.");
                    finish();
                } else {
                    // The blob is discarded and the flag is reset, so the next pattern starts
                    // setup over as a first entry.
                    reentering = false;
                    StaticObj.showToast("서로 일치하지 않습니다. 다시 입력해 주세요.");
                    StaticObj.cardInfoTmp.setEnc(null);
                    resetPattern();
                    refreshLabels();
                }
            }
        }
    }

    /**
     * Rebuilds the setup key from the current patternString and decrypts the stored blob. It
     * accepts the pattern only if the package name appears after position 0, and then copies the
     * first two "|" fields back into cardInfoTmp as the card number and month.
     */
    private boolean verifyPattern() {
        boolean result = true;

        StringBuilder pass = new StringBuilder();
        if (patternString != null) {
            pass.append(patternString);
        }

        String p = pass.append(StaticObj.sDpNum).toString();

        String sPass = Utility.fillZero(p, 1, minLength);

        String sVal = StaticObj.getDecrypt(sPass, StaticObj.cardInfoTmp.getEnc());

        if (sVal.indexOf(this.getPackageName()) > 0) {
            String[] sValues = Utility.split(sVal, "|");

            StaticObj.cardInfoTmp.setsCardNo(sValues[0]);
            StaticObj.cardInfoTmp.setsCardMonth(sValues[1]);
        } else {
            result = false;
        }

        return result;
    }

    /**
     * The null check guards calls that happen before onCreate has found the view.
     */
    private void resetPattern() {
        if (patternView != null) {
            patternView.clearPattern();
        }
    }

    @Override
    public void onClick(View view) {

        // Only the back controls are handled here, and input comes from the pattern listener
        // instead.
        if (view.getId() == R.id.LINE_BACK || view.getId() == R.id.BTN_BACK) {
            finishScreen();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StaticObj.g_Context = this;

        Intent it = getIntent();
        Bundle b = it.getExtras();
        // The extra is read before the layout is built, and the phase decision below depends on
        // it.
        confirmType = b.getInt("nConfirmType");

        setContentView(R.layout.act_pattern);

        titleView = (TextView) findViewById(R.id.TXT_TITLE);
        if (StaticObj.nTitleColor != -1) {
            titleView.setBackgroundColor(StaticObj.nTitleColor);
        }
        infoView = (TextView) findViewById(R.id.TXT_PASS_INFO);

        LinearLayout lineBack = (LinearLayout) findViewById(R.id.LINE_BACK);
        lineBack.setOnClickListener(this);

        Button btnBack = (Button) findViewById(R.id.BTN_BACK);
        btnBack.setOnClickListener(this);

        // 패턴부분
        patternView = (PatternView) findViewById(R.id.patternView);
        patternView.setOnPatternDetectedListener(new PatternView.OnPatternDetectedListener() {
            @Override
            public void onPatternDetected() {
                // The raw pattern string is split on "&". Each non-empty part is split on "-",
                // each piece goes through Utility.StringToInt, and the results are joined into one
                // digit string.
                patternString = patternView.getPatternString();
                String[] sParts = Utility.split(patternString, "&");

                // Patterns that give fewer than two "&" parts are rejected with a toast, and
                // patternString then keeps the raw, unconverted text until the next drawing.
                if (sParts.length >= 2) {
                    StringBuilder sbpS = new StringBuilder();

                    for (String sP : sParts) {
                        if (!TextUtils.isEmpty(sP)) {
                            String[] sPP = Utility.split(sP, "-");
                            for (String s : sPP) {
                                sbpS.append(Utility.StringToInt(s));
                            }
                        }
                    }

                    patternString = sbpS.toString().trim();

                    // Submission happens straight from the detection callback, so a pattern that
                    // qualifies is checked or stored as soon as it is drawn.
                    submitPattern();

                } else {
                    StaticObj.showToast("패턴은 2개 이상부터 가능합니다.");
                }
            }
        });

        // Types 0, 2, 3 and 4 confirm an existing pattern, and any other type registers a new one.
        if (confirmType == 0 || confirmType == 2 || confirmType == 3 || confirmType == 4) {
            phase = modeNone;
        } else {
            phase = modeSetup;
        }

        refreshLabels();

    }

    @Override
    public boolean onKeyDown(int key, KeyEvent e) {
        // The back key closes the screen and the event is reported as handled. Other keys go to
        // the default handling.
        if (key == KeyEvent.KEYCODE_BACK) {
            finishScreen();
        }
        return key == KeyEvent.KEYCODE_BACK || super.onKeyDown(key, e);
    }

}
