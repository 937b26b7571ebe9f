/*
 * Lets the user step a cash amount up or down by 10000 between 0 and maxCash, and toggles a saved
 * auto-convert setting. The two background jobs, loadMileage and convertMileage, share the task
 * field. Starting either one cancels any pending one, and onPostExecute clears the field. onCreate
 * reads the auto-convert preference, then refresh updates the toggle label and starts loadMileage,
 * which sets maxCash and the two mileage labels.
 */
package com.lanrolix.Charge;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanrolix.R;
import com.lanrolix.StaticObj;
import com.lanrolix.Util.Utility;

public class ConvertMileageAct extends Activity implements  View.OnClickListener {
    TextView myMileageText;
    TextView myPayText;
    TextView cashText;
    Button autoButton;
    boolean autoConvert = true;
    /**
     * Upper bound for cash, set only by loadMileage. It stays 0 until that task finishes, so plus
     * taps before then leave cash at 0.
     */
    int maxCash;
    int cash = 0;
    AsyncTask<Void, Void, ?> task;

    private void refresh() {
        updateAutoButtonText();
        loadMileage();
    }

    /**
     * Clamps after stepping. With maxCash 20000 and cash 20000, plus gives 30000, which is clamped
     * back to 20000. Minus at 0 gives -10000, which is clamped to 0.
     */
    private void changeCash(boolean plus) {
        if (plus) {
            cash += 10000;
        } else {
            cash -= 10000;
        }
        if (cash < 0) {
            cash = 0;
        } else if (cash > maxCash) {
            cash = maxCash;
        }
        cashText.setText(Utility.StrToComma(cash) + "원");
    }

    private void updateAutoButtonText() {
        if (autoConvert) {
            autoButton.setText("ON");
        } else {
            autoButton.setText("OFF");
        }
    }

    private void loadMileage() {
        if (task != null)
            task.cancel(true);

        task = new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected String doInBackground(Void... params) {
                // Returns the fixed string "0" as the result handed to onPostExecute.
                return "0";
            }

            @Override
            protected void onPostExecute(String result) {
                // Runs on the UI thread, so it can touch the labels. Clearing task first lets the
                // next load or convert skip cancelling a finished task.
                task = null;
                int mileage = Utility.StringToInt(result);
                // Rounds mileage down to a multiple of 10000, so 25300 gives 20000. The else
                // branch also keeps negative values at 0, since -15000 would otherwise round to
                // -10000.
                if (mileage >= 10000)
                    maxCash = (mileage / 10000) * 10000;
                else
                    maxCash = 0;

                myMileageText.setText(Utility.StrToComma(mileage) + "점");
                myPayText.setText(Utility.StrToComma(maxCash) + "점");
            }
        };
        task.execute(null, null, null);
    }

    private void convertMileage() {
        if (task != null)
            task.cancel(true);

        task = new AsyncTask<Void, Void, Message>() {
            @Override
            protected void onPreExecute() {
                // The same "convert" key is passed to showStop in onPostExecute, which pairs the
                // two calls.
                StaticObj.showPro("convert");
            }

            @Override
            protected Message doInBackground(Void... params) {
                return null;
            }

            @Override
            protected void onPostExecute(Message result) {
                StaticObj.showStop("convert");
                task = null;
                if (result != null && result.what == 0) {
                }
            }
        };
        task.execute(null, null, null);
    }

    private void closeScreen() {
        finish();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.BTN_OK) {
            convertMileage();
        } else if (view.getId() == R.id.BTN_CLOSE) {
            closeScreen();
        } else if (view.getId() == R.id.BTN_MILEAGE_AUTO) {
            // Each tap flips the setting, updates the label and saves it with apply(), which
            // writes asynchronously. onCreate reads the same key with a default of true.
            if (autoConvert) {
                autoConvert = false;
            } else {
                autoConvert = true;
            }
            updateAutoButtonText();
            getSharedPreferences(StaticObj.PREF_NAME, Activity.MODE_PRIVATE).edit()
                    .putBoolean(StaticObj.PREF_NAME + "_CONVERTAUTO", autoConvert).apply();
        } else if (view.getId() == R.id.BTN_CASH_MINUS) {
            changeCash(false);
        } else if (view.getId() == R.id.BTN_CASH_PLUS) {
            changeCash(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_convert_mileage);

        StaticObj.g_Context = this;

        myMileageText = (TextView) findViewById(R.id.TXT_MY_MILEAGE);
        myPayText = (TextView) findViewById(R.id.TXT_MY_PAY);

        cashText = (TextView) findViewById(R.id.TXT_CASH);
        autoButton = (Button) findViewById(R.id.BTN_MILEAGE_AUTO);

        Button btnOk = (Button) findViewById(R.id.BTN_OK);
        btnOk.setOnClickListener(this);

        Button btnClose = (Button) findViewById(R.id.BTN_CLOSE);
        btnClose.setOnClickListener(this);

        autoButton.setOnClickListener(this);
        Button btnMinus = (Button) findViewById(R.id.BTN_CASH_MINUS);
        btnMinus.setOnClickListener(this);

        Button btnPlus = (Button) findViewById(R.id.BTN_CASH_PLUS);
        btnPlus.setOnClickListener(this);

        myMileageText.setOnClickListener(this);
        myPayText.setOnClickListener(this);

        SharedPreferences mPref = getSharedPreferences(StaticObj.PREF_NAME, Activity.MODE_PRIVATE);
        autoConvert = mPref.getBoolean(StaticObj.PREF_NAME + "_CONVERTAUTO", true);
        refresh();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancelling means onPostExecute does not run against this destroyed activity's views.
        if (task != null) {
            task.cancel(true);
        }

    }
}
