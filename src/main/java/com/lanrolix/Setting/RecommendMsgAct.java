/*
 * Lets the user view and edit six share-message texts, one per channel code from "01" to "06". The
 * labels show StaticObj.recMapSave. Tapping a label or its pen icon opens an edit dialog, and its
 * OK button passes the trimmed text to saveType, which updates recMapSave and that channel's
 * preference key. TXT_GO_RECO_MSG instead resets all six texts from StaticObj.recMap and stores
 * them. Every save ends in refreshLabels, so the screen matches the saved texts.
 */
package com.lanrolix.Setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrolix.R;
import com.lanrolix.StaticObj;
import com.lanrolix.Util.CustomDialog;
import com.lanrolix.Util.Utility;

import java.util.HashMap;

public class RecommendMsgAct extends Activity implements View.OnClickListener {

    TextView titleView;

    TextView smsText;
    TextView talkText;
    TextView storyText;
    TextView bandText;
    TextView faceText;
    TextView lineText;

    EditText messageEdit;
    TextView lengthText;

    /**
     * The open edit dialog, if any; showEditDialog dismisses it before opening another.
     */
    Dialog editDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_recommend_msg);

        titleView = (TextView)findViewById(R.id.TXT_TITLE);
        StaticObj.txtTitleBg(titleView);

        smsText = (TextView)findViewById(R.id.TXT_RECO_EDIT_SMS);
        talkText = (TextView)findViewById(R.id.TXT_RECO_EDIT_TALK);
        storyText = (TextView)findViewById(R.id.TXT_RECO_EDIT_STORY);
        bandText = (TextView)findViewById(R.id.TXT_RECO_EDIT_BAND);
        faceText = (TextView)findViewById(R.id.TXT_RECO_EDIT_FACE);
        lineText = (TextView)findViewById(R.id.TXT_RECO_EDIT_LINE);

        smsText.setOnClickListener(this);
        talkText.setOnClickListener(this);
        storyText.setOnClickListener(this);
        bandText.setOnClickListener(this);
        faceText.setOnClickListener(this);
        lineText.setOnClickListener(this);

        ((ImageView)findViewById(R.id.IMG_PEN_01)).setOnClickListener(this);
        ((ImageView)findViewById(R.id.IMG_PEN_02)).setOnClickListener(this);
        ((ImageView)findViewById(R.id.IMG_PEN_03)).setOnClickListener(this);
        ((ImageView)findViewById(R.id.IMG_PEN_04)).setOnClickListener(this);
        ((ImageView)findViewById(R.id.IMG_PEN_05)).setOnClickListener(this);
        ((ImageView)findViewById(R.id.IMG_PEN_06)).setOnClickListener(this);

        ((Button)findViewById(R.id.BTN_BACK)).setOnClickListener(this);
        ((LinearLayout)findViewById(R.id.LINE_BACK)).setOnClickListener(this);

        ((TextView)findViewById(R.id.TXT_GO_RECO_MSG)).setOnClickListener(this);

        // Labels are filled from recMapSave at once, so all six codes must already be present in
        // it.
        refreshLabels();
    }

    /**
     * Replaces every edit with StaticObj.recMap's texts and writes them under the six _TYPE_ keys.
     * Example: after "01" was edited to "Hi", this puts recMap's "01" text back on the SMS label
     * and in _TYPE_SMS.
     */
    private void saveAllTypes(){
        // A copy, so later saveType edits leave the branch's own texts in recMap.
        StaticObj.recMapSave=new HashMap<String, String>(StaticObj.recMap);
        SharedPreferences pref = getSharedPreferences(StaticObj.PREF_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // Codes map to keys as 01 SMS, 02 TALK, 03 LINE, 04 STORY, 05 BAND and 06 FACE; saveType
        // and refreshLabels use the same mapping.
        editor.putString(StaticObj.PREF_NAME+"_TYPE_SMS", StaticObj.recMap.get("01"));
        editor.putString(StaticObj.PREF_NAME+"_TYPE_TALK", StaticObj.recMap.get("02"));
        editor.putString(StaticObj.PREF_NAME+"_TYPE_STORY", StaticObj.recMap.get("04"));
        editor.putString(StaticObj.PREF_NAME+"_TYPE_BAND", StaticObj.recMap.get("05"));
        editor.putString(StaticObj.PREF_NAME+"_TYPE_FACE", StaticObj.recMap.get("06"));
        editor.putString(StaticObj.PREF_NAME+"_TYPE_LINE", StaticObj.recMap.get("03"));
        // commit writes synchronously on the UI thread before the labels are refreshed.
        editor.commit();
        refreshLabels();
    }

    /**
     * Stores one edited text in memory and under its channel's key; onClick only passes the six
     * codes handled here, so str is never left empty.
     */
    private void saveType(String type, String msg){
        StaticObj.recMapSave.put(type, msg);
        SharedPreferences pref = getSharedPreferences(StaticObj.PREF_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        String str = "";
        if(type.equals("01")){
            str = "_TYPE_SMS";
        }else if(type.equals("02")){
            str = "_TYPE_TALK";
        }else if(type.equals("04")){
            str = "_TYPE_STORY";
        }else if(type.equals("05")){
            str = "_TYPE_BAND";
        }else if(type.equals("06")){
            str = "_TYPE_FACE";
        }else if(type.equals("03")){
            str = "_TYPE_LINE";
        }
        editor.putString(StaticObj.PREF_NAME+str, msg);
        editor.commit();
        StaticObj.recMapSave.put(type, msg);
        refreshLabels();
    }

    /**
     * get() must return non-null for each code, since toString() is called on the result; the
     * texts are trimmed before they are shown.
     */
    private void refreshLabels(){
        smsText.setText(StaticObj.recMapSave.get("01").toString().trim());
        talkText.setText(StaticObj.recMapSave.get("02").toString().trim());
        storyText.setText(StaticObj.recMapSave.get("04").toString().trim());
        bandText.setText(StaticObj.recMapSave.get("05").toString().trim());
        lineText.setText(StaticObj.recMapSave.get("03").toString().trim());
        faceText.setText(StaticObj.recMapSave.get("06").toString().trim());
    }

    /**
     * type is the label shown in the dialog title, and onlyType is the code used to read and save
     * the text.
     */
    private void showEditDialog(String type, final String onlyType){
        if(editDialog!=null){
            editDialog.dismiss();
            editDialog=null;
        }
        // Must be non-null, since its length places the cursor at the end of the text below.
        final String value = StaticObj.recMapSave.get(onlyType);
        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View alertLayout = inflater.inflate(R.layout.alert_msg_edit, null);
        messageEdit = (EditText) alertLayout.findViewById(R.id.EDIT_P_MSG);

        lengthText=(TextView)alertLayout.findViewById(R.id.TXT_P_LENGTH);
        ((TextView)alertLayout.findViewById(R.id.TXT_P_TITLE)).setText(type+"문구 설정");

        // Registered before setText, so the byte count is also shown for the existing text; it
        // updates on each edit using Utility.CharLength.
        messageEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                lengthText.setText(Utility.CharLength(s.toString())+" bytes");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        messageEdit.setText(value);
        messageEdit.setSelection(value.length());

        ((Button) alertLayout.findViewById(R.id.BTN_BACK)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editDialog.dismiss();
            }
        });
        ((LinearLayout) alertLayout.findViewById(R.id.LINE_BACK)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editDialog.dismiss();
            }
        });
        ((Button) alertLayout.findViewById(R.id.BTN_POP_OK)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK saves the trimmed text, so leading and trailing spaces are dropped, and then
                // refreshes the labels.
                editDialog.dismiss();
                saveType(onlyType, messageEdit.getText().toString().trim());
            }
        });
        CustomDialog.Builder builder = new CustomDialog.Builder(this, R.layout.popup_design_content_view);
        builder.setContentView(alertLayout);
        editDialog = builder.create();
        // Not cancelable, so the back key and outside taps do not close it; only the back controls
        // or OK do.
        editDialog.setCancelable(false);
        // The window resizes for the soft keyboard so the edit field stays visible.
        editDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        editDialog.show();
    }

    /**
     * Each channel has a label and a pen icon, and both open the same editor with that channel's
     * title and code.
     */
    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.TXT_GO_RECO_MSG){
            saveAllTypes();
        }else if(v.getId()==R.id.TXT_RECO_EDIT_SMS || v.getId()==R.id.IMG_PEN_01){
            showEditDialog("SMS", "01");
        }else if(v.getId()==R.id.TXT_RECO_EDIT_TALK || v.getId()==R.id.IMG_PEN_02){
            showEditDialog("카카오톡", "02");
        }else if(v.getId()==R.id.TXT_RECO_EDIT_STORY || v.getId()==R.id.IMG_PEN_03){
            showEditDialog("카카오스토리", "04");
        }else if(v.getId()==R.id.TXT_RECO_EDIT_BAND || v.getId()==R.id.IMG_PEN_04){
            showEditDialog("밴드", "05");
        }else if(v.getId()==R.id.TXT_RECO_EDIT_FACE || v.getId()==R.id.IMG_PEN_05){
            showEditDialog("페이스북", "06");
        }else if(v.getId()==R.id.TXT_RECO_EDIT_LINE || v.getId()==R.id.IMG_PEN_06){
            showEditDialog("라인", "03");
        }else if(v.getId()==R.id.BTN_BACK || v.getId()==R.id.LINE_BACK){
            finish();
        }
    }
}
