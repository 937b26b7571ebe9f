/*
 * Shows the signed-in customer's past orders and lets them act on one: call its driver, save its
 * route as a home-screen shortcut that opens order entry, or post a review to the timeline.
 * loadOrderHistory reads rows through JNIHelper on a background task into the shared orders
 * vector. The Handler built in onCreate then turns the result into a freshly built list adapter.
 * Messages 4 and 5 carry a row index, store that order in selectedOrder and open the history or
 * review popup. Every popup lives in the single dialog field, which each opener dismisses first,
 * and a posted review reloads the list.
 */
package com.lanrolix.cust.Charge;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrolix.JNIHelper;
import com.lanrolix.JNIPARAMETER;
import com.lanrolix.R;
import com.lanrolix.StaticObj;
import com.lanrolix.StaticObj2;
import com.lanrolix.Util.CustomDialog;
import com.lanrolix.Util.LinkifyCustom;
import com.lanrolix.Util.PrefUtil;
import com.lanrolix.Util.Utility;
import com.lanrolix.cust.Board.item.AddPhotosItem;
import com.lanrolix.cust.Board.item.LinkSpecCustom;
import com.lanrolix.cust.Board.net.Constant;
import com.lanrolix.cust.Board.net.NetListener;
import com.lanrolix.cust.Order.OrdAddAct;
import com.lanrolix.store.Order.ORDERINFO;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import org.json.JSONObject;

public class OrdHisCustAct extends Activity implements View.OnClickListener {

    /**
     * Routes work by msg.what: 1 or 2 raise a notice, 3 rebuilds the list, 4 opens the history
     * popup and 5 opens the review popup for the row index held in msg.obj.
     */
    Handler handler;

    /**
     * Rebuilt from scratch by refreshOrderList each time the history loads, never updated in
     * place.
     */
    OrdCustHisAdapter adapter;
    ListView listView;

    TextView mileageText;

    final int limit = 3;
    boolean flag = false;
    /**
     * Filled by the background loader and read on the UI thread by the index lookups;
     * loadOrderHistory clears it before every reload, so indexes are only valid for the latest
     * load.
     */
    Vector<ORDERINFO> orders = new Vector<ORDERINFO>();
    /**
     * The order the open popup acts on; set only by selectOrderForHistory or selectOrderForReview
     * and read later by the popups, the call-driver click and addRouteShortcut.
     */
    ORDERINFO selectedOrder;

    /**
     * Holds whichever popup is showing; openers dismiss and null it before replacing it, so at
     * most one popup is tracked at a time.
     */
    Dialog dialog;
    /**
     * Recomputed from the review text on every edit and sent with the review post; onCreate starts
     * it as an empty list so a post without edits still passes a list.
     */
    ArrayList<LinkSpecCustom> links; // 연결할 link

    /**
     * The running history load, kept so closeScreen can cancel it; onResult clears it once the
     * load finishes.
     */
    AsyncTask<Void, Void, ?> loadTask;


    ////////////////////////////////////////////////////////////////////////////////
    Button timeLineButton;
    /**
     * Clears any open popup first, then does nothing if no order is selected, because every field
     * below comes from selectedOrder.
     */
    private void showReviewPopup() {
        /**
         * 모달 제거
         */
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        /**
         * 풍선 윈도우 표시
         */
        if (selectedOrder == null) {
            return;
        }

        LayoutInflater inflaterLogin = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layoutReview = inflaterLogin.inflate(R.layout.ord_cust_review_popup_menu, null);
        layoutReview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        final TextView tvDate = layoutReview.findViewById(R.id.tv_review_date);
        final TextView tvStart = layoutReview.findViewById(R.id.tv_review_start);
        final TextView tvDest = layoutReview.findViewById(R.id.tv_review_dest);
        final TextView tvPay = layoutReview.findViewById(R.id.tv_review_pay);
        final Spinner spinner = layoutReview.findViewById(R.id.sp_base_phrase);
        final Button cancel = layoutReview.findViewById(R.id.BTN_CANCEL);
        final Button ok = layoutReview.findViewById(R.id.BTN_OK);
        final LinearLayout layout = layoutReview.findViewById(R.id.ll_contents);
        final EditText editContents = layoutReview.findViewById(R.id.edit_contents);

        editContents.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps links in step with the text, so whatever is in the box when OK is pressed
                // is what registerReview sends.
                links = LinkifyCustom.returnLinks(OrdHisCustAct.this, editContents.getText(), 1);
            }
        });

        try {
            ReviewDataTask reviewDataTask = new ReviewDataTask();

            // get() waits on this thread for the task's list, in the fixed order end date, start,
            // destination, pay built by ReviewDataTask.
            ArrayList reviewDatas = reviewDataTask.execute().get();

            // If the task found no row or failed to connect, its list is empty, get(0) throws, and
            // the catch below shows the error toast and returns without opening the popup.
            tvDate.setText(reviewDatas.get(0).toString());
            tvStart.setText(reviewDatas.get(1).toString());
            tvDest.setText(reviewDatas.get(2).toString());
            tvPay.setText(reviewDatas.get(3).toString());

            BasePhraseTask basePhraseTask = new BasePhraseTask();

            ArrayList basePhraseDatas = basePhraseTask.execute().get();

            final ArrayAdapter adapter = new ArrayAdapter(this, R.layout.simple_list_item_spinner, basePhraseDatas);
            adapter.setDropDownViewResource(R.layout.simple_list_item_dropdown);
            spinner.setAdapter(adapter);

            // The first base phrase is the default review text, and the free-text area stays
            // hidden until the 직접입력 entry is picked; an empty phrase list throws here and ends in
            // the same error toast.
            editContents.setText(basePhraseDatas.get(0).toString());
            layout.setVisibility(View.GONE);

        } catch (Exception e) {
            e.printStackTrace();

            Toast.makeText(this, "일시적 오류가 발생하였습니다.\n잠시 후 다시 시도해 주세요.", Toast.LENGTH_LONG).show();
            return;
        }

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Picking 직접입력 opens an empty box for the user's own words; any other entry copies
                // that phrase into the box, still hidden, so it becomes the review text.
                if (adapterView.getSelectedItem().toString().equals("직접입력")) {
                    layout.setVisibility(View.VISIBLE);
                    editContents.setText("");
                } else {
                    layout.setVisibility(View.GONE);
                    editContents.setText(adapterView.getSelectedItem().toString());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text views hold the server's values for this order, so the review is sent
                // with what was shown rather than with the list row's fields.
                String ordDate = selectedOrder.getStrOperDay();
                String ordNo = selectedOrder.getStrOrdNo();
                String lastTime = tvDate.getText().toString();
                String start = tvStart.getText().toString();
                String dest = tvDest.getText().toString();
                String pay = tvPay.getText().toString();
                String contents = editContents.getText().toString();

                registerReview(ordDate, ordNo, lastTime, start, dest, pay, contents);
            }
        });

        // The dialog is only built and shown after both lookups succeed; on any failure above,
        // dialog stays null.
        CustomDialog.Builder builder = new CustomDialog.Builder(this, R.layout.popup_design_content_view);
        builder.setContentView(layoutReview);

        dialog = builder.create();
        dialog.show();
    }
    ////////////////////////////////////////////////////////////////////////////////


    ////////////////////////////////////////////////////////////////////////////////
    private class ReviewDataTask extends AsyncTask<Void, Void, ArrayList> {

        @Override
        protected void onPreExecute() {
            // Shares the progress key with BasePhraseTask, so both lookups drive the same
            // indicator.
            StaticObj.showPro("getReviewData");
        }

        @Override
        protected ArrayList doInBackground(Void... params) {

            // Stays empty if the connection or query fails, and exceptions are swallowed, so
            // callers must expect fewer than four entries.
            ArrayList encString = new ArrayList();

            JNIHelper jh = new JNIHelper(StaticObj.g_Context, false);
            if (jh.bConnect(1))  {

                // Looks up one order by branch code, customer number, operating day and order
                // number, in that parameter order.
                jh.setCommandText("dbo.mbsp_s_cust_order_review");

                Vector<JNIPARAMETER> pvc = new Vector<JNIPARAMETER>();
                pvc.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(), StaticObj.loginInfo.getsJisaCD()));
                pvc.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(), StaticObj.loginInfo.getsCustNo()));
                pvc.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(), selectedOrder.getStrOperDay()));
                pvc.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(), selectedOrder.getStrOrdNo()));
                jh.setParameter(pvc);

                try
                {
                    if(jh.IsExcute(true)) {
                        // Only the current row is read, and the add order here is the index order
                        // showReviewPopup relies on (0 date, 1 start, 2 dest, 3 pay).
                        encString.add(jh.GetFieldString("ORD_END_DATE"));
                        encString.add(jh.GetFieldString("START_AREA_NM"));
                        encString.add(jh.GetFieldString("DEST_AREA_NM"));
                        encString.add(jh.GetFieldString("ORD_PAY"));
                    }
                } catch (Exception e) {
                } finally {
                    // The connection is closed whether the query succeeded, failed or threw.
                    jh.ConnectClose();
                }
            }

            return encString;
        }

        @Override
        protected void onPostExecute(ArrayList result) {
            StaticObj.showStop("getReviewData");
        }
    }
    ////////////////////////////////////////////////////////////////////////////////


    ////////////////////////////////////////////////////////////////////////////////
    private class BasePhraseTask extends AsyncTask<Void, Void, ArrayList> {

        @Override
        protected void onPreExecute() {
            StaticObj.showPro("getReviewData");
        }

        @Override
        protected ArrayList doInBackground(Void... params) {

            ArrayList encString = new ArrayList();

            JNIHelper jh = new JNIHelper(StaticObj.g_Context, false);
            // Connects with argument 0, unlike the order lookups, which pass 1.
            if (jh.bConnect(0))  {

                jh.setCommandText("dbo.mbsp_s_cust_order_review_base_phrase");

                Vector<JNIPARAMETER> pvc = new Vector<JNIPARAMETER>();
                // The procedure takes a single string input, passed here as empty.
                pvc.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(), ""));
                jh.setParameter(pvc);

                try
                {
                    if(jh.IsExcute(true)) {

                        // Collects every returned row's phrase, in the order the server sends
                        // them; the list's first entry becomes the review's default text.
                        while (!jh.IsEOF()) {
                            encString.add(jh.GetFieldString("USE_MEMO"));
                            jh.IsRecordsetNext();
                        }
                    }
                } catch (Exception e) {
                } finally {
                    jh.ConnectClose();
                }
            }

            return encString;
        }

        @Override
        protected void onPostExecute(ArrayList result) {
            StaticObj.showStop("getReviewData");
        }
    }
    ////////////////////////////////////////////////////////////////////////////////


    ////////////////////////////////////////////////////////////////////////////////
    private void selectOrderForReview(Message msg) {

        // msg.obj must be the row index as a String; the bounds check below ignores indexes at or
        // past the list's end, including any from an older load.
        int nIndex = Utility.StringToInt((String) msg.obj);

        if (orders.size() > 0 && orders.size() > nIndex) {
            selectedOrder = orders.get(nIndex);
            showReviewPopup();
        }
    }
    ////////////////////////////////////////////////////////////////////////////////


    ////////////////////////////////////////////////////////////////////////////////
    private void registerReview(String operDay,
                                String ordNo,
                                String lastTime,
                                String start,
                                String dest,
                                String pay,
                                String contents) {

        // The byte limit comes from shared preferences and falls back to 4000 when unset.
        int max_byte = PrefUtil.getAppSharedInt(OrdHisCustAct.this, "CNS_MAX_TIMELINE_BYTE", 4000);
        int byte_str = StaticObj2.getByte(contents);

        // Empty text is refused before the size check; only text within the limit reaches the
        // network call.
        if (TextUtils.isEmpty(contents)) {
            Toast.makeText(OrdHisCustAct.this, getString(R.string.null_review_contents), Toast.LENGTH_LONG).show();
        } else if (byte_str > max_byte) {
            DecimalFormat decimalFormat = new DecimalFormat("#,###");
            // Both counts are halved before display, e.g. the default limit 4000 shows as 2,000
            // and a 4,500-byte text as 2,250.
            String max_str = String.valueOf(decimalFormat.format(Math.ceil(max_byte / 2)));
            String byte_byte_str = String.valueOf(decimalFormat.format(Math.ceil(byte_str / 2)));
            Toast.makeText(OrdHisCustAct.this, getString(R.string.byte_timeline_msg, max_str) + "" + getString(R.string.byte_now, byte_byte_str), Toast.LENGTH_LONG).show();
        } else {
            String url = Constant.getServer("v1/") + "timeline";

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("oper_day", operDay);
            params.put("ord_no", ordNo);
            params.put("ord_end_date", lastTime);
            params.put("start_area_nm", start);
            params.put("dest_area_nm", dest);
            params.put("ord_pay", pay);
            params.put("contents", contents);
            // Category 002 marks the post as an order review on the timeline endpoint.
            params.put("category_cd", "002");

            // The post sends no photos, only the text and its detected links.
            ArrayList<AddPhotosItem> sFilePath = new ArrayList<>();
            // The final listener runs once per call: failures show the server message and leave
            // the popup open for another try.
            StaticObj2.onNetHandler().API_PostType(OrdHisCustAct.this, url, null, params, links, sFilePath, null, true, new NetListener() {
                @Override
                public void onFail(String code, String message) {
                    try {
                        Toast.makeText(OrdHisCustAct.this, message, Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onSuccess(JSONObject response) {

                    try {
                        // On success the popup closes and the whole history is reloaded, so the
                        // row's review state comes from the server again.
                        dialog.dismiss();
                        Toast.makeText(OrdHisCustAct.this, getString(R.string.review_reg), Toast.LENGTH_LONG).show();
                        loadOrderHistory();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
    ////////////////////////////////////////////////////////////////////////////////


    private void showHistoryPopup() {
        /**
         * 모달 제거
         */
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        /**
         * 풍선 윈도우 표시
         */
        if (selectedOrder == null) {
            return;
        }

        LayoutInflater inflaterLogin = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layoutHistory = inflaterLogin.inflate(R.layout.ord_cust_his_popup_menu, null);
        layoutHistory.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The call-driver entry is only wired when the order has a driver phone; otherwise it is
        // just greyed and taps do nothing.
        if (!TextUtils.isEmpty(selectedOrder.getStrDrivHp())) {
            TextView titleText = layoutHistory.findViewById(R.id.TXT_CALL_DRIV);
            titleText.setOnClickListener(this);
        } else {
            TextView titleText = layoutHistory.findViewById(R.id.TXT_CALL_DRIV);
            titleText.setTextColor(0xFF888888);
        }

        // Adding the route goes through onClick, which swaps this popup for the route-add popup.
        TextView titleText = layoutHistory.findViewById(R.id.TXT_ORD_ADD);
        titleText.setOnClickListener(this);


        CustomDialog.Builder builder = new CustomDialog.Builder(this, R.layout.popup_design_content_view);
        builder.setContentView(layoutHistory);

        dialog = builder.create();
        dialog.show();
    }

    private void selectOrderForHistory(Message msg) {

        // Same index rule as selectOrderForReview: obj is the row index as a String and
        // out-of-range indexes are ignored.
        int nIndex = Utility.StringToInt((String) msg.obj);

        if (orders.size() > 0 && orders.size() > nIndex) {
            selectedOrder = orders.get(nIndex);
            showHistoryPopup();
        }
    }

    /**
     * Set by showRouteAddPopup and read by addRouteShortcut, so the add button must come from that
     * popup.
     */
    EditText routeTitleEdit;

    private void showRouteAddPopup() {

        /**
         * 모달 제거
         */
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        /**
         * 풍선 윈도우 표시
         */
        if (selectedOrder == null) {
            return;
        }

        LayoutInflater inflaterLogin = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View addView = inflaterLogin.inflate(R.layout.route_add, null);
        addView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Both buttons use the activity's onClick: BTN_CANCEL closes the dialog and BTN_ADD
        // creates the shortcut.
        Button closeButton = addView.findViewById(R.id.BTN_CANCEL);
        closeButton.setOnClickListener(this);
        Button addButton = addView.findViewById(R.id.BTN_ADD);
        addButton.setOnClickListener(this);

        routeTitleEdit = addView.findViewById(R.id.EDIT_ROUTE_TITLE);

        // The start line is the area name followed by the detail in braces, e.g. name A and detail
        // B give A{B}; trim drops edge spaces.
        StringBuilder sb = new StringBuilder();

        if(!TextUtils.isEmpty(selectedOrder.getStrStartAreaNm()))
            sb.append(selectedOrder.getStrStartAreaNm());

        if(!TextUtils.isEmpty(selectedOrder.getStrStartDetail()))
            sb.append("{")
                    .append(selectedOrder.getStrStartDetail())
                    .append("}");

        TextView startText = addView.findViewById(R.id.TXT_P_START);
        startText.setText(sb.toString().trim());

        TextView destText = addView.findViewById(R.id.TXT_P_DEST);
        destText.setText(selectedOrder.getStrDest());

        // The shortcut title defaults to the destination text, which the user may edit.
        routeTitleEdit.setText(selectedOrder.getStrDest());

        CustomDialog.Builder builder = new CustomDialog.Builder(this, R.layout.popup_design_content_view);
        builder.setContentView(addView);

        dialog = builder.create();
        dialog.show();
    }

    private void addRouteShortcut() {

        /**
         * 모달 제거
         */
        if (dialog != null) {
            // Dismissing clears dialog, but the title is still read from routeTitleEdit, whose
            // view survives the dismiss.
            dialog.dismiss();
            dialog = null;
        }

        String strTitle = routeTitleEdit.getText().toString().trim();

        Intent intent = new Intent(getApplicationContext(), OrdAddAct.class);

        // The start and destination extras carry area code, map x/y, POI id, name and detail,
        // under the keys OrdAddAct reads when the shortcut opens it.
        intent.putExtra("START_AREA_COD", selectedOrder.getStrStartAreaCod());
        intent.putExtra("START_TM_X_POS", selectedOrder.getlStartTmX());
        intent.putExtra("START_TM_Y_POS", selectedOrder.getlStartTmY());
        intent.putExtra("START_POI_ID", selectedOrder.getlStartPOI());
        intent.putExtra("START_AREA_NM", selectedOrder.getStrStartAreaNm());
        intent.putExtra("MAP_SPOS_LNM", selectedOrder.getStrStartDetail());

        intent.putExtra("DEST_AREA_COD", selectedOrder.getStrDestAreaCod());
        intent.putExtra("LOCAL_TM_X_POS", selectedOrder.getlDestTmX());
        intent.putExtra("LOCAL_TM_Y_POS", selectedOrder.getlDestTmY());
        intent.putExtra("LOCAL_POI_ID", selectedOrder.getlDestPOI());
        intent.putExtra("LOCAL_AREA_NM", selectedOrder.getStrDestAreaNm());
        intent.putExtra("MAP_EPOS_LNM", selectedOrder.getStrDestDetail());

        // ACTION_MAIN is set on the intent before it is handed to StaticObj.addShortcut with the
        // trimmed title.
        intent.setAction(Intent.ACTION_MAIN);

        StaticObj. addShortcut(getApplicationContext(), intent, strTitle);
    }

    // 리스트 새로 받기
    private void refreshOrderList() {

        // A new adapter is filled from the current orders on every call, so the list always shows
        // exactly the last load.
        adapter = new OrdCustHisAdapter(this);

        for (ORDERINFO item : orders) {
            adapter.addItem(item);
        }

        // The null check guards calls that arrive before onCreate has found the list view.
        if (listView != null) {
            listView.setAdapter(adapter);
        }
    }

    // 전체 주문 이력 다시 받기
    private void loadOrderHistory() {

        // Clearing first means popups opened during the reload find no rows until the new data
        // arrives.
        orders.clear();

        loadTask = new AsyncTask<Void, Void, Message>() {

            @Override
            protected void onPreExecute() {
                StaticObj.showPro("getOrdHisData");
            }

            protected Message loadOrderList(Void... params) {
                // what starts at 2 with the no-history text; it becomes 3 only when at least one
                // row is read, so connect failure, query failure or zero rows all end as the
                // toast.
                Message msg = new Message();
                msg.what = 2;

                msg.obj = "이용내역이 존재하지 않습니다.";

                JNIHelper jh = new JNIHelper(StaticObj.g_Context, false);
                // Runs on the background thread and adds straight into the shared orders vector;
                // the UI only reads it after message 3 arrives.
                if (jh.bConnect(1))  {
                    /****************************************
                     * 주문력 리스트 요청
                     ****************************************/
                    jh.setCommandText("dbo.mbsp_s_cust_old_order_list");

                    Vector<JNIPARAMETER> pvc = new Vector<JNIPARAMETER>();
                    pvc.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(), StaticObj.loginInfo.getsJisaCD()));
                    pvc.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(), StaticObj.loginInfo.getsCustNo()));
                    jh.setParameter(pvc);

                    try
                    {
                        if(!jh.IsExcute(true)){
                            // 쿼리 오류
                        } else {
                            // 조회 성공
                            while(jh.IsEOF() == false){

                                msg.what = 3;

                                ORDERINFO od = new ORDERINFO();
                                od.setStrOperDay(jh.GetFieldString("OPER_DAY"));
                                od.setStrOrdNo(jh.GetFieldString("ORD_NO"));

                                od.setStrDate(jh.GetFieldString("ORD_DATE"));
                                od.setStrEndDate(jh.GetFieldString("END_DATE"));
                                od.setStrStart(jh.GetFieldString("ORD_START"));
                                od.setStrDest(jh.GetFieldString("ORD_LOCAL"));

                                od.setStrOrdPayGB(jh.GetFieldString("ORD_PAYGB"));
                                od.setlPay(jh.GetFieldLong("ORD_PAY"));
                                od.setlPayTip(jh.GetFieldLong("TIP_PAY"));
                                od.setStrCardInfo(jh.GetFieldString("CARD_INFO"));

                                od.setStrDrivHp(jh.FieldValue("DRIV_HP"));

                                od.setStrStartAreaCod(jh.GetFieldString("START_AREA_COD"));
                                od.setlStartTmX(jh.GetFieldLong("START_TM_X_POS"));
                                od.setlStartTmY(jh.GetFieldLong("START_TM_Y_POS"));
                                od.setlStartPOI(jh.GetFieldLong("START_POI_ID"));
                                od.setStrStartAreaNm(jh.GetFieldString("START_AREA_NM"));
                                od.setStrStartDetail(jh.GetFieldString("MAP_SPOS_LNM"));

                                od.setStrDestAreaCod(jh.GetFieldString("DEST_AREA_COD"));
                                od.setlDestTmX(jh.GetFieldLong("LOCAL_TM_X_POS"));
                                od.setlDestTmY(jh.GetFieldLong("LOCAL_TM_Y_POS"));
                                od.setlDestPOI(jh.GetFieldLong("LOCAL_POI_ID"));
                                od.setStrDestAreaNm(jh.GetFieldString("LOCAL_AREA_NM"));
                                od.setStrDestDetail(jh.GetFieldString("MAP_EPOS_LNM"));

                                od.setStrDestDetail(jh.GetFieldString("MAP_EPOS_LNM"));
                                od.setStrReviewYn(jh.GetFieldString("REVIEW_YN"));

                                orders.add(od);

                                // Advances the recordset; without it IsEOF never turns true and
                                // the loop repeats the same row.
                                jh.IsRecordsetNext();
                            }
                        }
                    } catch (Exception e) {
                    } finally {
                        // The connection is closed whether the loop finished or threw; rows read
                        // before an exception stay in orders.
                        jh.ConnectClose();
                    }
                }

                return msg;
            }

            protected void onResult(Message msg) {
                // Runs on the UI thread after the load; clearing loadTask here keeps closeScreen
                // from cancelling a finished task.
                StaticObj.showStop("getOrdHisData");

                loadTask = null;

                if (msg.what == 2) {
                    StaticObj.showToast((String) msg.obj);
                } else {
                    // Only what 3 reaches the handler, which rebuilds the list from orders.
                    handler.sendMessage(msg);
                }
            }


            @Override
            protected Message doInBackground(Void... params) {
                return loadOrderList(params);
            }

            @Override
            protected void onPostExecute(Message msg) {
                onResult(msg);
            }
        };
        // The three null arguments fill the varargs, which doInBackground ignores.
        loadTask.execute(null, null, null);
    }

    private void closeScreen() {

        // Cancelling stops onPostExecute from running, so no list rebuild or toast is posted after
        // the screen has finished.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        this.finish();
        StaticObj.mainActView();
    }

    @Override
    public void onClick(View v) {
        // One listener serves this screen and the history and route-add popups, so ids from all
        // three layouts are handled here.
        if (v.getId() == R.id.BTN_BACK || v.getId() == R.id.LINE_BACK) {
            closeScreen();

        } else if (v.getId() == R.id.TXT_CALL_DRIV) {
            // Reached only when the history popup wired this entry, i.e. the selected order has a
            // driver phone.
            StaticObj. Calling(selectedOrder.getStrDrivHp());

        } else if (v.getId() == R.id.TXT_ORD_ADD) {
            showRouteAddPopup();

        } else if (v.getId() == R.id.BTN_CANCEL) {
            // This is the route-add popup's cancel; the review popup's cancel has its own
            // listener.
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
        }  else if (v.getId() == R.id.BTN_ADD) {
            addRouteShortcut();
        } else if (v.getId() == R.id.TIME_LINE_BTN) {
            StaticObj.startTimeLine(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_ord_cust_his);

        // Set before loadOrderHistory, because the background tasks build JNIHelper from
        // StaticObj.g_Context.
        StaticObj.g_Context = this;
        StaticObj.ordHisAct = this;

        TextView textTitle = (TextView) findViewById(R.id.TXT_TITLE);
        StaticObj.txtTitleBg(textTitle);

        // Starts empty so a review posted without any edits still sends a list.
        links = new ArrayList<LinkSpecCustom>(); // 연결할 link

        listView = (ListView) findViewById(R.id.LIST_VIEW);
        mileageText = (TextView) findViewById(R.id.TXT_MILEAGE_TOP);

        /**
         * Button 지정
         */
        Button cancelButton = (Button) findViewById(R.id.BTN_BACK);
        cancelButton.setOnClickListener(this);

        /**
         * 레이아웃 지정
         */
        LinearLayout cancelLayout = (LinearLayout) findViewById(R.id.LINE_BACK);
        cancelLayout.setOnClickListener(this);


        // Created before loadOrderHistory, whose result is posted through this handler.
        handler = new Handler(){
            public void handleMessage(Message msg){

                if(msg.what == 1 || msg.what == 2){
                    StaticObj.alertNotice(msg);
                } else if(msg.what == 3) {
                    refreshOrderList();
                } else if(msg.what == 4){
                    selectOrderForHistory(msg);
                } else if (msg.what == 5) {
                    selectOrderForReview(msg);
                }
            }
        };

        /*
         *  전체 순번의 주문 이력정보 가져옴
         *
         */
        loadOrderHistory();

        mileageText.setText("마일리지\n" + Utility.StrToComma(StaticObj.lMyMileage)+"점");

        ImageView imgNew = findViewById(R.id.ic_new);


        /*****
         * TIME LINE BTN
         */
        timeLineButton = findViewById(R.id.TIME_LINE_BTN);
        timeLineButton.setOnClickListener(this);
        timeLineButton.setVisibility(View.VISIBLE);

        // The new badge shows unless the preference is 0; unset means 1, so the badge is shown by
        // default with a red tint and animation.
        int isNewTimeline = PrefUtil.getAppSharedInt(this, "CNS_TIMELINE_NEW", 1);
        if (isNewTimeline == 0) {
            imgNew.setVisibility(View.GONE);
        } else {
            imgNew.setVisibility(View.VISIBLE);
            imgNew.setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);

            Animation new_anim = AnimationUtils.loadAnimation(this, R.anim.anim_new);
            imgNew.setAnimation(new_anim);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeScreen();
        }
        // Only back is consumed; it closes this screen.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
}
