/*
 * Loads the orders returned by the stored procedure dbo.mbsp_s_cust_today_order_01, lists them,
 * and opens an action popup for a tapped order. Control passes through the Handler's message
 * codes. onResume posts 9, which loads into orders, and finishing that load posts 0 to rebuild the
 * adapter. A tap stores the row index; selectOrder then posts 8 to rerun the same query into
 * searchOrders, and finishing that posts 4 to open the popup on a clone kept in
 * StaticObj.ordInfoMod. Popup actions all read that shared order, and only the task held in
 * asyncTask is running at a time.
 */
package com.lanrolix.store.Order;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrolix.JNIHelper;
import com.lanrolix.JNIPARAMETER;
import com.lanrolix.R;
import com.lanrolix.StaticObj;
import com.lanrolix.Util.CustomDialog;
import com.lanrolix.Util.Utility;

import java.util.Vector;

public class OrdListAct extends Activity implements View.OnClickListener {
    ListView listView;
    OrdListAdapter adapter;

    AsyncTask<Void, Void, Void> asyncTask;
    Handler handler;
    /**
     * Set by selectOrder before it posts 8; showPopupMenu relies on it being non-null when
     * matching the reloaded rows.
     */
    ORDERINFO selectedOrder = null;
    /**
     * Kept so the popup can be dismissed both by its own items and by a later selectOrder.
     */
    Dialog dialog;
    GestureDetector gestureDetector;
    Vector<ORDERINFO> orders = new Vector<ORDERINFO>();
    Vector<ORDERINFO> searchOrders = new Vector<ORDERINFO>();

    final int ACTION_MODIFY = 0;
    final int ACTION_CANCEL = 1;
    final int ACTION_CALL_DRIVER = 2;
    final int ACTION_RESERVED = 3;

    /**
     * Set by a search click and cleared only when refreshOrderList finishes, so repeated clicks
     * during one load start no extra loads.
     */
    boolean searchPending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_ord_list);

        ((Button) findViewById(R.id.BTN_BACK)).setOnClickListener(this);
        ((Button) findViewById(R.id.BTN_SEARCH)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.LINE_BACK)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.LINE_SEARCH)).setOnClickListener(this);

        ((Button) findViewById(R.id.BTN_ORD_MENU)).setOnClickListener(this);

        listView = (ListView)findViewById(R.id.LIST_ORD);

        // -1 means no row has been tapped yet, so the menu button shows a toast instead of picking
        // an order.
        StaticObj.nTouchIdx = -1;
        // The background query builds its JNIHelper from StaticObj.g_Context, so this must point
        // at the live activity before any load.
        StaticObj.g_Context = this;

        initHelpers();

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Codes: 0 rebuild list, 1 or 2 alert, 4 open popup, 8 reload for popup, 9 reload
                // list, 10 show cancel result.
                if (msg.what == 0) {
                    refreshOrderList();
                }
                else if (msg.what == 1 || msg.what == 2) {
                    StaticObj.alertNotice(msg);
                }
                else if (msg.what == 4) {
                    showPopupMenu();
                }
                else if (msg.what == 8) {
                    loadOrders(false);
                }
                else if (msg.what == 9) {
                    loadOrders(true);
                }
                else if (msg.what == 10) {
                    showCancelResult();
                }
            }
        };

        StaticObj.isAdPageCall = true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        StaticObj.g_Context = this;
        // Reloads on every resume, so the list is current again after returning from the edit or
        // allocation screens.
        handler.sendEmptyMessage(9);
    }

    @Override
    protected void onStop() {
        super.onStop();

        if(asyncTask != null) {
            // A cancelled AsyncTask skips onPostExecute, so no handler message arrives after the
            // activity has stopped.
            asyncTask.cancel(true);
        }
    }

    private void initHelpers() {
    }

    // forOrders: fill the displayed list; otherwise fill searchOrders to open the popup menu
    private void loadOrders(final boolean forOrders) {
        // Cancelling the previous task keeps its onPostExecute from posting a message that would
        // race this load's result.
        if(asyncTask != null) {
            asyncTask.cancel(true);
        }
        asyncTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                StaticObj.showPro("getOrdList");
                // Clearing runs on the UI thread before doInBackground fills the same vector, so
                // each load starts from empty.
                if(forOrders) {
                    orders.clear();
                }
                else {
                    searchOrders.clear();
                }
            }

            @Override
            protected Void doInBackground(Void... params) {
                StaticObj.getMileage();
                JNIHelper jni = new JNIHelper(StaticObj.g_Context,false);
                // If there is no connection, the vector stays empty and onPostExecute still posts,
                // giving the placeholder row or no popup.
                if(jni.bConnect()) {

                            jni.setCommandText("dbo.mbsp_s_cust_today_order_01");
                            Vector arrParam = new Vector();
                            // Four string inputs are passed in list order: "1", the login's
                            // getsJisaCD and getsCustNo values, and StaticObj.sDpNum.
                            arrParam.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(), "1"));
                            arrParam.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(), StaticObj.loginInfo.getsJisaCD()));
                            arrParam.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(), StaticObj.loginInfo.getsCustNo()));
                            arrParam.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(), StaticObj.sDpNum));
                            jni.setParameter(arrParam);

                            try {
                                // Each pass maps the current row into a new ORDERINFO, then
                                // IsRecordsetNext moves on until IsEOF.
                                if(jni.IsExcute(true)) {
                                    if(jni.RecordCount() > 0) {
                                        ORDERINFO ord = null;
                                        while(!jni.IsEOF()){
                                            ord = new ORDERINFO();
                                            ord.setStrOperDay(jni.GetFieldString("OPER_DAY"));
                                            ord.setStrOrdNo(jni.GetFieldString("ORD_NO"));
                                            ord.setStrCustNm(jni.GetFieldString("CUST_NM"));
                                            ord.setStrCustHp(jni.GetFieldString("CUST_HP"));
                                            ord.setStrOrdSalesCD(jni.GetFieldString("ORD_SALESCD"));
                                            ord.setStrCustTel(jni.GetFieldString("CUST_TEL1"));
                                            ord.setStrSendSt(jni.GetFieldString("ORD_SENDST"));
                                            ord.setStrOrdType(jni.GetFieldString("ORD_SENDSTNM"));
                                            ord.setStrStart(jni.GetFieldString("ORD_START"));
                                            ord.setStrStartAreaCod(jni.GetFieldString("START_AREA_COD"));
                                            ord.setlStartPOI(jni.GetFieldLong("START_POI_ID"));
                                            ord.setlStartTmX(jni.GetFieldLong("START_TM_X_POS"));
                                            ord.setlStartTmY(jni.GetFieldLong("START_TM_Y_POS"));
                                            ord.setStrDest(jni.GetFieldString("ORD_LOCAL"));
                                            ord.setStrDestDetail(jni.GetFieldString("MAP_EPOS_LNM"));
                                            ord.setStrDestAreaNm(jni.GetFieldString("LOCAL_AREA_NM"));
                                            ord.setStrDestAreaCod(jni.GetFieldString("DEST_AREA_COD"));
                                            ord.setlDestPOI(jni.GetFieldLong("LOCAL_POI_ID"));
                                            ord.setlDestTmX(jni.GetFieldLong("LOCAL_TM_X_POS"));
                                            ord.setlDestTmY(jni.GetFieldLong("LOCAL_TM_Y_POS"));
                                            ord.setlPay(jni.GetFieldLong("ORD_PAY"));
                                            ord.setStrOrdKmRange(jni.FieldValue("ORD_KMRANGE"));
                                            ord.setStrJisaTel(jni.FieldValue("ORDJISA_TEL"));
                                            ord.setStrDrivHp(jni.FieldValue("DRIV_HP"));
                                            ord.setStrDate(jni.GetFieldString("ORD_DATE"));
                                            ord.setStrMemo(jni.GetFieldString("CUST_MEMO"));
                                            // TAKSONG_FLAG arrives as a string and is stored as an
                                            // int via Utility.StringToInt.
                                            ord.setnTakSong(Utility.StringToInt(jni.GetFieldString("TAKSONG_FLAG")));
                                            ord.setStrStartAreaNm(jni.GetFieldString("START_AREA_NM"));
                                            ord.setnDrivSex(jni.GetFieldInt("SEX_TYPE"));
                                            ord.setStrDrivNm(jni.GetFieldString("DRIV_NM"));
                                            ord.setStrBoName(jni.GetFieldString("BO_NAME"));
                                            ord.setlDrivTMX(jni.GetFieldLong("DRIV_START_TM_X_POS"));
                                            ord.setlDrivTMY(jni.GetFieldLong("DRIV_START_TM_Y_POS"));
                                            ord.setStrCardYn(jni.GetFieldString("CARD_YN"));
                                            ord.setlMileage(jni.GetFieldLong("REMAIN_PAY"));
                                            // The same mapping serves both purposes; only the
                                            // target vector differs.
                                            if (forOrders) {
                                                orders.add(ord);
                                            } else {
                                                searchOrders.add(ord);
                                            }

                                            jni.IsRecordsetNext();
                                        }
                                    }
                                }

                            } catch (Exception e) {
                                // Rows added before the exception stay in the vector, and the
                                // finally block still closes the connection.
                                return null;
                            } finally {
                                jni.ConnectClose();
                            }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                StaticObj.showStop("getOrdList");
                // Clearing the field means later calls find no finished task to cancel.
                asyncTask = null;

                // A list load rebuilds the view; a popup load opens the menu from the freshly
                // queried data.
                if(forOrders) {
                    handler.sendEmptyMessage(0);
                }
                else {
                    handler.sendEmptyMessage(4);
                }
            }
        };
        asyncTask.execute(null,null,null);
    }

    /**
     * Builds a new adapter on every call instead of updating the old one.
     */
    private void refreshOrderList() {
        if(adapter != null) {
            adapter = null;
        }

        adapter = new OrdListAdapter(this);
        // With no orders, one placeholder row is shown. Its send status "-1" makes the adapter
        // hide the date and pay and skip its touch listener.
        if(orders.size() == 0) {
            ORDERINFO ord = new ORDERINFO();
            ord.setStrSendSt("-1");
            ord.setStrDest("내역이 없습니다.");
            ord.setStrDate("");
            ord.setlPay(0L);

            adapter.addItem(ord);
        }
        else {
            for(ORDERINFO ord : orders) {
                adapter.addItem(ord);
            }

            // A tap on the list goes to TouchGestureListener, which turns the row index recorded
            // by the adapter into a selection.
            gestureDetector = new GestureDetector(listView.getContext(),new TouchGestureListener());
            listView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return gestureDetector.onTouchEvent(event);
                }
            });
        }
        listView.setAdapter(adapter);

        // Lets the search button start another load.
        searchPending = false;
    }

    private void showPopupMenu() {
        // An order that is gone from the reload opens no popup, rather than the one tapped before.
        StaticObj.ordInfoMod = null;
        for(ORDERINFO ord : searchOrders) {
            if(selectedOrder.getStrOrdNo().equals(ord.getStrOrdNo())) {
                // The popup and its actions work on a clone stored in StaticObj.ordInfoMod, not on
                // the searchOrders entry.
                StaticObj.ordInfoMod = (ORDERINFO) ord.clone();
                break;
            }
        }

        if(StaticObj.ordInfoMod != null) {
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(this.LAYOUT_INFLATER_SERVICE);
            final View v = layoutInflater.inflate(R.layout.ord_popup_menu, null);
            v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));

            ((TextView)v.findViewById(R.id.TXT_ORD_MOD)).setOnClickListener(popupClickListener);
            ((TextView)v.findViewById(R.id.TXT_ORD_CANCEL)).setOnClickListener(popupClickListener);
            // The driver call is wired only when a driver phone exists; otherwise the item is
            // greyed and has no listener, so tapping it does nothing.
            if(!TextUtils.isEmpty(StaticObj.ordInfoMod.getStrDrivHp())) {
                ((TextView)v.findViewById(R.id.TXT_CALL_DRIV)).setOnClickListener(popupClickListener);
            }
            else {
                ((TextView)v.findViewById(R.id.TXT_CALL_DRIV)).setTextColor(Color.GRAY);
            }
            ((TextView)v.findViewById(R.id.TXT_CALL_CMP)).setOnClickListener(popupClickListener);

            LinearLayout line = (LinearLayout)v.findViewById(R.id.LINE_MAP_VIEW);
            // The map entry, which opens OrdAllocAct, appears only for send status "02".
            if(StaticObj.ordInfoMod.getStrSendSt().equals("02")) {
                line.setVisibility(View.VISIBLE);
                ((TextView)v.findViewById(R.id.TXT_MAP_VIEW)).setOnClickListener(popupClickListener);
            }
            else {
                line.setVisibility(View.GONE);
            }

            CustomDialog.Builder builder = new CustomDialog.Builder(this, R.layout.popup_design_content_view);
            builder.setContentView(v);

            dialog = builder.create();

            dialog.show();
        }
    }

    /**
     * Closes any open popup, resolves the tapped index against orders, then asks for a fresh query
     * before showing the menu.
     */
    private void selectOrder() {
        if(dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        if(StaticObj.nTouchIdx == -1) {
            StaticObj.showToast("오더를 선택해 주세요.");
        }
        else if(orders.size() != 0){
            try {
                // A stale index beyond the current list, such as 5 when orders holds 3 entries,
                // throws here and the method returns without reloading.
                selectedOrder = orders.get(StaticObj.nTouchIdx);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            // Posting 8 rereads the orders so the popup reflects the order's latest state rather
            // than the list's.
            handler.sendEmptyMessage(8);
        }
    }

    /**
     * Does nothing unless a popup order has been resolved.
     */
    private void openAllocation() {
        if(StaticObj.ordInfoMod != null) {
            startActivity(new Intent(this,OrdAllocAct.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /**
     * Sends the update in the background and stores the returned order back into
     * StaticObj.ordInfoMod, where showCancelResult reads its return message.
     */
    private void cancelOrder() {
        if(StaticObj.ordInfoMod != null) {
            if(asyncTask != null) {
                asyncTask.cancel(true);
            }

            asyncTask = new AsyncTask<Void, Void, Void>() {
                @Override
                protected void onPreExecute() {
                    StaticObj.showPro("setOrdCancel");
                }

                @Override
                protected Void doInBackground(Void... params) {
                    // The call's result replaces the shared order, so later popup actions see what
                    // saveOrder returned.
                    StaticObj.ordInfoMod = StaticObj.saveOrder("U","1",StaticObj.ordInfoMod,"0");

                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    StaticObj.showStop("setOrdCancel");
                    asyncTask = null;
                    handler.sendEmptyMessage(10);
                }
            };

            asyncTask.execute(null,null,null);
        }
    }

    /**
     * Only a non-empty return message gives a toast and a list reload; an empty one leaves the
     * screen unchanged.
     */
    private void showCancelResult() {

    if(!TextUtils.isEmpty(StaticObj.ordInfoMod.getStrRtnMsg())) {
        StaticObj.showToast(StaticObj.ordInfoMod.getStrRtnMsg());
        handler.sendEmptyMessage(9);
    }

    }

    /**
     * Dials the login's getsJisaTel number through StaticObj.Calling.
     */
    private void callCompany() {

        StaticObj.Calling(StaticObj.loginInfo.getsJisaTel());

    }

    @Override
    public void onClick(View view) {
        // Search just reloads the list, guarded by searchPending.
        if(view.getId() == R.id.BTN_SEARCH || view.getId() == R.id.LINE_SEARCH) {
            if(!searchPending) {
                searchPending = true;

                handler.sendEmptyMessage(9);
            }
        }
        else if(view.getId() == R.id.BTN_ORD_MENU) {
            // The menu button acts on the last row tapped, as stored in StaticObj.nTouchIdx.
            selectOrder();
        }
        else if(view.getId() == R.id.LINE_BACK || view.getId() == R.id.BTN_BACK) {
            finish();
        }


    }

    /**
     * Every popup item dismisses the dialog after its action, whether or not the action did
     * anything.
     */
    private View.OnClickListener popupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(view.getId() == R.id.TXT_ORD_MOD) {
                performMenuAction(ACTION_MODIFY);
            }
            else if(view.getId() == R.id.TXT_ORD_CANCEL) {
                performMenuAction(ACTION_CANCEL);
            }
            else if(view.getId() == R.id.TXT_CALL_DRIV) {
                performMenuAction(ACTION_CALL_DRIVER);
            }
            else if(view.getId() == R.id.TXT_CALL_CMP) {
                callCompany();
            }
            else if(view.getId() == R.id.TXT_MAP_VIEW) {
                openAllocation();
            }

            if(dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
        }
    };

    /**
     * Permission checks come first, so a user without the right gets a toast even if no order is
     * resolved.
     */
    private void performMenuAction(int cmd) {

        if(cmd == ACTION_MODIFY && !StaticObj.loginInfo.isUpdate()) {
            StaticObj.showToast("오더에 대한 수정 권한이 없습니다.");
            return;
        }
        else if(cmd == ACTION_CANCEL && !StaticObj.loginInfo.isCancel()) {
            StaticObj.showToast("오더에 대한 취소 권한이 없습니다.");
            return;
        }
        if(StaticObj.ordInfoMod != null) {
            if(cmd == ACTION_MODIFY) {

                Intent i = new Intent(this, OrdAddAct.class);

                // Passes false under the key StaticObj.PREF_NAME + "_ADD" when opening OrdAddAct
                // from the modify item.
                i.putExtra(StaticObj.PREF_NAME + "_ADD",false);
                startActivity(i);


            }
            else if(cmd == ACTION_CANCEL) {

                cancelOrder();

            }
            else if(cmd == ACTION_CALL_DRIVER) {

                // Reachable only when the driver phone is non-empty, since otherwise showPopupMenu
                // attached no listener.
                StaticObj.Calling(StaticObj.ordInfoMod.getStrDrivHp());

            }
        }
    }

    class TouchGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // nTouchTmpIdx was written by the adapter's row touch listener during this gesture;
            // copying it commits the selection.
            StaticObj.nTouchIdx = StaticObj.nTouchTmpIdx;

            selectOrder();

            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            // Returning true marks double-tap events as handled.
            e.getAction();

            return true;
        }
    }
}
