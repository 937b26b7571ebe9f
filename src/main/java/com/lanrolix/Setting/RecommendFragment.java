/*
 * Builds the recommend screen and forwards each share button to StaticObj.sendRecommend with a
 * channel code from "01" to "06"; only SMS passes a number, taken from the phone field. Before the
 * view is built, onCreate copies each channel's message into StaticObj.recMapSave, which is where
 * sendRecommend finds the text. The activity kept from onAttach is used for preferences, for
 * starting RecommendMsgAct and, when it is a SettingAct, for switching to the recommend list.
 */
package com.lanrolix.Setting;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrolix.R;
import com.lanrolix.StaticObj;

/**
 * The recommend tab: shares the install link with the recommender code through SMS, KakaoTalk,
 * KakaoStory, Band, Facebook or LINE (StaticObj.sendRecommend), and opens the message settings and, in the
 * store's settings, the recommend list.
 */
public class RecommendFragment extends Fragment implements View.OnClickListener {

    /**
     * Set in onAttach; loadMessages and onClick rely on it being non-null.
     */
    Activity activity = null;
    EditText telEdit;

    public static RecommendFragment newInstance() {
        return new RecommendFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    /**
     * Each channel's message is the one saved in RecommendMsgAct, else the branch's default from
     * StaticObj.recMap, else empty. Codes and keys as RecommendMsgAct keeps them.
     */
    private void loadMessages() {
        SharedPreferences pref = activity.getSharedPreferences(StaticObj.PREF_NAME, Activity.MODE_PRIVATE);
        // Each pair is a channel code and its preference key suffix: "02" reads PREF_NAME +
        // "_TYPE_TALK".
        String[][] types = {{"01", "_TYPE_SMS"}, {"02", "_TYPE_TALK"}, {"03", "_TYPE_LINE"},
                {"04", "_TYPE_STORY"}, {"05", "_TYPE_BAND"}, {"06", "_TYPE_FACE"}};
        for (String[] type : types) {
            String def = StaticObj.recMap.get(type[0]);
            // A missing default becomes "", so none of the six defaults passed to getString is
            // null.
            StaticObj.recMapSave.put(type[0], pref.getString(StaticObj.PREF_NAME + type[1], def == null ? "" : def));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView, so the messages are in recMapSave before any button can be
        // pressed.
        loadMessages();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frame_recommend, container, false);

        // Without a code, the line keeps the text the layout gives it.
        if (!TextUtils.isEmpty(StaticObj.sDpNumHex)) {
            ((TextView) view.findViewById(R.id.TXT_RECOMMEND_CODE)).setText("추천인코드: " + StaticObj.sDpNumHex);
        }
        telEdit = (EditText) view.findViewById(R.id.EDIT_RECO_TEL);

        view.findViewById(R.id.BTN_RECO_SMS).setOnClickListener(this);
        view.findViewById(R.id.BTN_RECO_TALK).setOnClickListener(this);
        view.findViewById(R.id.BTN_RECO_STORY).setOnClickListener(this);
        view.findViewById(R.id.BTN_RECO_BAND).setOnClickListener(this);
        view.findViewById(R.id.BTN_RECO_FACE).setOnClickListener(this);
        view.findViewById(R.id.BTN_RECO_LINE).setOnClickListener(this);
        view.findViewById(R.id.TXT_RECO_MSG_SET).setOnClickListener(this);
        // The list entry is shown and clickable only under the store's SettingAct; the cast in
        // onClick depends on this check.
        if (activity instanceof com.lanrolix.store.Setting.SettingAct) {
            view.findViewById(R.id.TXT_RECO_LIST).setVisibility(View.VISIBLE);
            view.findViewById(R.id.TXT_RECO_LIST).setOnClickListener(this);
        }

        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.BTN_RECO_SMS) {
            // The number is trimmed; an empty field still passes "" on to sendRecommend.
            StaticObj.sendRecommend("01", telEdit.getText().toString().trim());
        } else if (v.getId() == R.id.BTN_RECO_TALK) {
            // Every channel other than SMS passes an empty number.
            StaticObj.sendRecommend("02", "");
        } else if (v.getId() == R.id.BTN_RECO_LINE) {
            StaticObj.sendRecommend("03", "");
        } else if (v.getId() == R.id.BTN_RECO_STORY) {
            StaticObj.sendRecommend("04", "");
        } else if (v.getId() == R.id.BTN_RECO_BAND) {
            StaticObj.sendRecommend("05", "");
        } else if (v.getId() == R.id.BTN_RECO_FACE) {
            StaticObj.sendRecommend("06", "");
        } else if (v.getId() == R.id.TXT_RECO_MSG_SET) {
            startActivity(new Intent(activity, RecommendMsgAct.class));
        } else if (v.getId() == R.id.TXT_RECO_LIST) {
            // The cast holds because TXT_RECO_LIST gets this listener only when the activity is a
            // SettingAct.
            com.lanrolix.store.Setting.SettingAct settings = (com.lanrolix.store.Setting.SettingAct) activity;
            settings.fragmentReplace(settings.FRAGEMENT_RECOMMEND_LIST);
        }
    }
}
