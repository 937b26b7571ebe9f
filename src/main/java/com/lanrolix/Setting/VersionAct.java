/*
 * Shows the app's installed version next to the latest version reported in the shared login info
 * and, when the reported version number is higher, reveals an update panel whose button opens the
 * store page for this app's own package. onCreate binds the views, picks a header icon by
 * package-name suffix, wires the click listeners and a message handler, and then calls
 * showVersionInfo once, so the comparison reflects StaticObj as it stands when the screen is
 * created. The back key, the back row and the back button all route through goBack, which just
 * finishes the activity. The mileage label is refreshed only when the handler receives message
 * code 3.
 */
package com.lanrolix.Setting;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrolix.R;
import com.lanrolix.StaticObj;
import com.lanrolix.Util.Utility;

/**
 * Registered as the click listener for the back row, the back button and the update button, and
 * onClick tells them apart by view id.
 */
public class VersionAct extends Activity implements View.OnClickListener {

    // 디바이스 백키이벤트
    @Override
    public boolean onKeyDown(int nKeyCode, android.view.KeyEvent event) {
        // Back is consumed here and finishes the screen through goBack, so the default back
        // handling never runs for it.
        if(nKeyCode == android.view.KeyEvent.KEYCODE_BACK){
            goBack();
        }

        // Only back is reported as handled; other keys reach the default handling.
        return nKeyCode == android.view.KeyEvent.KEYCODE_BACK || super.onKeyDown(nKeyCode, event);
    }

    /**
     * Built in onCreate; it reacts only to message code 3 by redrawing the mileage label, and
     * ignores any other code.
     */
    Handler handler;

    ImageView iconView;
    LinearLayout backgroundLayout;
    TextView titleView;
    TextView mileageView;
    TextView currentVersionView;
    TextView newVersionView;
    TextView updateMessageView;
    Button updateButton;
    LinearLayout updateLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_version);

        // Publishes this activity in a shared static field, so code that reads StaticObj.g_Context
        // after this point sees this screen.
        StaticObj.g_Context = this;

        // All views are looked up before the icon branch, handler setup and showVersionInfo,
        // because each of those writes into these fields.
        iconView = (ImageView) findViewById(R.id.IMG_ICON);
        backgroundLayout = (LinearLayout) findViewById(R.id.LINE_BG);
        titleView = (TextView) findViewById(R.id.TXT_TITLE);
        mileageView = (TextView) findViewById(R.id.TXT_MILEAGE_TOP);
        currentVersionView = (TextView) findViewById(R.id.TXT_VER_NOW);
        newVersionView = (TextView) findViewById(R.id.TXT_VER_NEW);
        updateMessageView = (TextView) findViewById(R.id.TXT_UPT_MSG);
        updateButton = (Button) findViewById(R.id.BTN_UPDATE);
        updateLayout = (LinearLayout) findViewById(R.id.LINE_UPDATE);
        // 패키지명 끝부분에 따라 아이콘 선택
        if(getPackageName().endsWith("cust_01134")) {
            // Icons are chosen by the end of the package name, and the first suffix that matches
            // wins; the chain is checked top to bottom on every creation.
            iconView.setBackgroundResource(R.mipmap.icon_01134_144);
		} else if(getPackageName().endsWith("cust_01820")) {
            iconView.setBackgroundResource(R.mipmap.icon_01820_144);
		} else if(getPackageName().endsWith("cust_02774")) {
            iconView.setBackgroundResource(R.mipmap.icon_02774_144);
		} else if(getPackageName().endsWith("cust_04787")) {
            iconView.setBackgroundResource(R.mipmap.icon_04787_144);
		} else if(getPackageName().endsWith("cust_07679")) {
            iconView.setBackgroundResource(R.mipmap.icon_07679_144);
		} else if(getPackageName().endsWith("cust_14388")) {
            iconView.setBackgroundResource(R.mipmap.icon_14388_144);
		} else if(getPackageName().endsWith("cust_18499")) {
            iconView.setBackgroundResource(R.mipmap.icon_18499_144);
		} else if(getPackageName().endsWith("cust_20454")) {
            iconView.setBackgroundResource(R.mipmap.icon_20454_144);
		} else if(getPackageName().endsWith("cust_21638")) {
            iconView.setBackgroundResource(R.mipmap.icon_21638_144);
		} else if(getPackageName().endsWith("cust_22087")) {
            iconView.setBackgroundResource(R.mipmap.icon_22087_144);
		} else if(getPackageName().endsWith("cust_25010")) {
            iconView.setBackgroundResource(R.mipmap.icon_25010_144);
		} else if(getPackageName().endsWith("cust_25011")) {
            iconView.setBackgroundResource(R.mipmap.icon_25011_144);
		} else if(getPackageName().endsWith("cust_25026")) {
            iconView.setBackgroundResource(R.mipmap.icon_25026_144);
		} else if(getPackageName().endsWith("cust_25235")) {
            iconView.setBackgroundResource(R.mipmap.icon_25235_144);
		} else if(getPackageName().endsWith("cust_25445")) {
            iconView.setBackgroundResource(R.mipmap.icon_25445_144);
		} else if(getPackageName().endsWith("cust_25475")) {
            iconView.setBackgroundResource(R.mipmap.icon_25475_144);
		} else if(getPackageName().endsWith("cust_25968")) {
            iconView.setBackgroundResource(R.mipmap.icon_25968_144);
		} else if(getPackageName().endsWith("cust_26313")) {
            iconView.setBackgroundResource(R.mipmap.icon_26313_144);
		} else if(getPackageName().endsWith("cust_26855")) {
            iconView.setBackgroundResource(R.mipmap.icon_26855_144);
		} else if(getPackageName().endsWith("cust_26879")) {
            iconView.setBackgroundResource(R.mipmap.icon_26879_144);
		} else if(getPackageName().endsWith("cust_26881")) {
            iconView.setBackgroundResource(R.mipmap.icon_26881_144);
		} else if(getPackageName().endsWith("cust_27070")) {
            iconView.setBackgroundResource(R.mipmap.icon_27070_144);
		} else if(getPackageName().endsWith("cust_27928")) {
            iconView.setBackgroundResource(R.mipmap.icon_27928_144);
		} else if(getPackageName().endsWith("cust_28294")) {
            iconView.setBackgroundResource(R.mipmap.icon_28294_144);
		} else if(getPackageName().endsWith("cust_28400")) {
            iconView.setBackgroundResource(R.mipmap.icon_28400_144);
		} else if(getPackageName().endsWith("cust_28574")) {
            iconView.setBackgroundResource(R.mipmap.icon_28574_144);
		} else if(getPackageName().endsWith("cust_28881")) {
            iconView.setBackgroundResource(R.mipmap.icon_28881_144);
		} else if(getPackageName().endsWith("cust_28943")) {
            iconView.setBackgroundResource(R.mipmap.icon_28943_144);
		} else if(getPackageName().endsWith("cust_29536")) {
            iconView.setBackgroundResource(R.mipmap.icon_29536_144);
		} else if(getPackageName().endsWith("cust_29687")) {
            iconView.setBackgroundResource(R.mipmap.icon_29687_144);
		} else if(getPackageName().endsWith("cust_22521")) {
            iconView.setBackgroundResource(R.mipmap.icon_22521_144);
		} else if(getPackageName().endsWith("cust_13305")) {
            iconView.setBackgroundResource(R.mipmap.icon_13305_144);
		} else if(getPackageName().endsWith("cust_29024")) {
            iconView.setBackgroundResource(R.mipmap.icon_29024_144);
		} else if(getPackageName().endsWith("cust_28635")) {
            iconView.setBackgroundResource(R.mipmap.icon_28635_144);
		} else if(getPackageName().endsWith("cust_19510")) {
            iconView.setBackgroundResource(R.mipmap.icon_19510_144);
		} else if(getPackageName().endsWith("cust_28008")) {
            iconView.setBackgroundResource(R.mipmap.icon_28008_144);
		} else if(getPackageName().endsWith("cust_29566")) {
            iconView.setBackgroundResource(R.mipmap.icon_29566_144);
		} else if(getPackageName().endsWith("cust_28421")) {
            iconView.setBackgroundResource(R.mipmap.icon_28421_144);
		} else if(getPackageName().endsWith("cust_30542")) {
            iconView.setBackgroundResource(R.mipmap.icon_30542_144);
		} else if(getPackageName().endsWith("cust_23462")) {
            iconView.setBackgroundResource(R.mipmap.icon_23462_144);
		} else if(getPackageName().endsWith("cust_31310")) {
            iconView.setBackgroundResource(R.mipmap.icon_31310_144);
		} else if(getPackageName().endsWith("cust_32556")) {
            iconView.setBackgroundResource(R.mipmap.icon_32556_144);
		} else if(getPackageName().endsWith("cust_31187")) {
            iconView.setBackgroundResource(R.mipmap.icon_31187_144);
		} else if(getPackageName().endsWith("cust_19125")) {
            iconView.setBackgroundResource(R.mipmap.icon_19125_144);
        } else if(getPackageName().endsWith("cust_25809")) {
            iconView.setBackgroundResource(R.mipmap.icon_25809_144);
        } else if(getPackageName().endsWith("cust_31880")) {
            iconView.setBackgroundResource(R.mipmap.icon_31880_144);
        } else if(getPackageName().endsWith("cust_30354")) {
            iconView.setBackgroundResource(R.mipmap.icon_30354_144);
		} else if(getPackageName().endsWith("cust_22119")) {
            iconView.setBackgroundResource(R.mipmap.icon_22119_144);
		} else if(getPackageName().endsWith("cust_34321")) {
            iconView.setBackgroundResource(R.mipmap.icon_34321_144);
		} else if(getPackageName().endsWith("cust_34647")) {
            iconView.setBackgroundResource(R.mipmap.icon_34647_144);
		} else if(getPackageName().endsWith("cust_20923")) {
            iconView.setBackgroundResource(R.mipmap.icon_20923_144);
		} else if(getPackageName().endsWith("cust_08401")) {
            iconView.setBackgroundResource(R.mipmap.icon_08401_144);
		} else if(getPackageName().endsWith("cust_35317")) {
            iconView.setBackgroundResource(R.mipmap.icon_35317_144);
		} else if(getPackageName().endsWith("cust_33889")) {
            iconView.setBackgroundResource(R.mipmap.icon_33889_144);
		} else if(getPackageName().endsWith("cust_10983")) {
            iconView.setBackgroundResource(R.mipmap.icon_10983_144);
		} else if(getPackageName().endsWith("cust_31377")) {
            iconView.setBackgroundResource(R.mipmap.icon_31377_144);
		} else if(getPackageName().endsWith("cust_20581")) {
            iconView.setBackgroundResource(R.mipmap.icon_20581_144);
		} else if(getPackageName().endsWith("cust_35265")) {
            iconView.setBackgroundResource(R.mipmap.icon_35265_144);
		} else if(getPackageName().endsWith("cust_33811")) {
            iconView.setBackgroundResource(R.mipmap.icon_33811_144);
        } else if(getPackageName().endsWith("cust_21515")) {
            iconView.setBackgroundResource(R.mipmap.icon_21515_144);
        } else if(getPackageName().endsWith("cust_31598")) {
            iconView.setBackgroundResource(R.mipmap.icon_31598_144);
        } else if(getPackageName().endsWith("cust_35285")) {
            iconView.setBackgroundResource(R.mipmap.icon_35285_144);
        } else if(getPackageName().endsWith("cust_31601")) {
            iconView.setBackgroundResource(R.mipmap.icon_31601_144);
        } else if(getPackageName().endsWith("cust_03067")) {
            iconView.setBackgroundResource(R.mipmap.icon_03067_144);
        } else if(getPackageName().endsWith("cust_35955")) {
			iconView.setBackgroundResource(R.mipmap.icon_35955_144);
		} else if(getPackageName().endsWith("cust_34718")) {
			iconView.setBackgroundResource(R.mipmap.icon_34718_144);
        } else {
            // Any package name that matches none of the suffixes above falls back to the generic
            // launcher icon.
            iconView.setBackgroundResource(R.mipmap.ic_launcher_cust_144);
        }
        // Title styling is delegated to the shared helper so it matches the other screens that use
        // it.
        StaticObj.txtTitleBg(titleView);

        ((LinearLayout) findViewById(R.id.LINE_BACK)).setOnClickListener(this);
        ((Button) findViewById(R.id.BTN_BACK)).setOnClickListener(this);
        updateButton.setOnClickListener(this);

        handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                // Mileage is not drawn in onCreate; the label stays as laid out until something
                // sends code 3 to this handler.
                if(msg.what==3)
                    viewMilease();
            }
        };

        // Alpha 127 out of 255 makes the green background roughly half transparent over whatever
        // lies beneath it.
        backgroundLayout.setBackgroundColor(Color.argb(127, 78, 194, 102));

        // Runs once per creation, so a change to StaticObj.loginInfo afterwards is not shown until
        // the activity is recreated.
        showVersionInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel(true) also interrupts the task's worker thread if it is running, so background
        // work isn't left going after the screen is gone.
        if (updateTask != null) {
            updateTask.cancel(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void viewMilease()
	{
		// Builds the label as the prefix, the value StrToComma returns for StaticObj.lMyMileage,
		// and the suffix, with no spaces between them.
		mileageView.setText("마일:"+Utility.StrToComma(StaticObj.lMyMileage)+"점");
	}

    /**
     * Kept as a field so onDestroy can cancel it; the null check there covers the case where it
     * was never set.
     */
    AsyncTask<Void, Void, ?> updateTask;

    private void showVersionInfo() {
        // The installed version text is shown whether or not login info exists.
        if(currentVersionView != null){
            currentVersionView.setText(StaticObj.VERSION_VIEW);
        }

        // Without login info there is nothing to compare against, so the new-version label repeats
        // the installed version and the update panel keeps its layout visibility.
        if (StaticObj.loginInfo == null) {
            newVersionView.setText(StaticObj.VERSION_VIEW);
        } else {
            // The server's version string is turned into an int and compared with the built-in
            // INT_VERSION; only a strictly greater server value shows the update panel, and an
            // equal value takes the else branch.
            int version = Utility.StringToInt(StaticObj.loginInfo.getsVersion());
            Utility.StringToInt(StaticObj.loginInfo.getsVersionPerm());

            boolean isOlderVersion = version > StaticObj.INT_VERSION;
            if (isOlderVersion) {
                updateLayout.setVisibility(View.VISIBLE);

                // The message is split so that only its second half, saying the current version is
                // not the latest, is bold and black.
                SpannableStringBuilder sbMessage = new SpannableStringBuilder();
                sbMessage.append("*현재 버전은 ");
                StaticObj.appendBoldColored(sbMessage, "최신버전이 아닙니다.", Color.BLACK);
                updateMessageView.setText(sbMessage);

                String strTmp = StaticObj.loginInfo.getsVersion();
                // Defaults cover a null or empty string; with them the label reads the major value
                // StringToInt returns for "0", then .00.00.
                String strMajor = "0";
                String strMinor = "00";
                String strMiner = "00";
                if(strTmp != null && !strTmp.equals("")) {
                    // Each two-character slice has its own try, so a short string keeps the parts
                    // it has. For "0201", major "02" and minor "01" are taken, while
                    // substring(4,6) throws and the patch part stays "00".
                    try { strMajor = strTmp.substring(0,2); } catch(Exception e) {}
                    try { strMinor = strTmp.substring(2,4); } catch(Exception e) {}
                    try { strMiner = strTmp.substring(4,6); } catch(Exception e) {}
                }
                StringBuilder sbVersion = new StringBuilder();
                // Only the major part passes through StringToInt; minor and patch are appended as
                // raw text, so their zero padding survives. For "020105" the label is the major
                // value returned for "02", then .01.05.
                sbVersion
                        .append(Utility.StringToInt(strMajor)).append(".")
                        .append(strMinor).append(".")
                        .append(strMiner);

                newVersionView.setTextColor(Color.BLACK);
                newVersionView.setText(sbVersion.toString());
            } else {
                // When the server version is not higher, the panel is removed from the layout
                // entirely and the new-version label shows the installed version.
                updateLayout.setVisibility(View.GONE);
                updateMessageView.setText("*현재 버전은 최신버전입니다.");
                newVersionView.setText(StaticObj.VERSION_VIEW);
            }
        }
    }

    // Button Back Function
    private void goBack() {
        // Shared by the back key and both back controls, so any change to leaving this screen
        // belongs here.
        finish();
    }

    @Override
    public void onClick(View v) {
        if ((v.getId() == R.id.LINE_BACK) || (v.getId() == R.id.BTN_BACK)) {
            goBack();
        } else if (v.getId() == R.id.BTN_UPDATE) {
            // The market scheme with this app's own package name opens its store detail page, so
            // each customer build links to its own listing.
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

}
