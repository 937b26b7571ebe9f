/*
 * Lists the friends the logged-in customer recommended, with each one's mileage, plus a friend
 * count and the summed mileage. Each onStart runs loadFriendList, whose background task calls a
 * stored procedure with the customer number and fills items. onPostExecute then posts message 3,
 * so updateList rebuilds the list and both summary texts on the main thread. onStop cancels a load
 * still running, and tapping the go-with text opens ChargeAct.
 */
package com.lanrolix.Setting;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrolix.Charge.ChargeAct;
import com.lanrolix.JNIHelper;
import com.lanrolix.JNIPARAMETER;
import com.lanrolix.R;
import com.lanrolix.StaticObj;
import com.lanrolix.Util.Utility;

import java.util.Vector;

public class RecommendSubFriendFragment extends Fragment implements View.OnClickListener{

    /**
     * The running load or null, so a new load or onStop can cancel it.
     */
    AsyncTask<Void, Void, ?> task;

    Handler handler;
    RecommendFriendListAdapter adapter;
    ListView listView;
    TextView countText;
    TextView payText;
    Vector<RECOMMENDINFO> items = new Vector<>();

    Activity activity = null;

    /**
     * Cancels any earlier load. Each load fills its own new items vector, so a cancelled load
     * that is still reading rows never adds to a later one.
     */
    private void loadFriendList() {

        if (task != null) {
            task.cancel(true);
            task = null;
        }

        items = new Vector<>();
        task = new AsyncTask<Void, Void, Void>() {
            final Vector<RECOMMENDINFO> found = items;

            protected void onPreExecute() {
                StaticObj.showPro("getRecommedFriendInfo");
            }

            protected Void loadData(Void... params) {
                Message msg = new Message();
                JNIHelper helper = new JNIHelper(activity, false);
                if (helper.bConnect()) {
                    helper.setCommandText("dbo.mbsp_s_cust_recommend");

                    Vector<JNIPARAMETER> vec = new Vector<>();
                    vec.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(), StaticObj.loginInfo.getsCustNo()));
                    helper.setParameter(vec);
                    try {
                        if (helper.IsExcute(true)) {
                            if (helper.RecordCount() > 0) {
                                // Rows are numbered from 1 in read order, and that number is
                                // stored as each row's index.
                                int index = 1;
                                while (!helper.IsEOF()) {
                                    RECOMMENDINFO item = new RECOMMENDINFO();
                                    item.setStrIdx("" + (index));
                                    item.setStrFriendCnt(helper.GetFieldString("CUST_HP_R4"));
                                    item.setStrTotal(helper.GetFieldLong("MILEAGE_TOTAL") + "");
                                    found.add(item);
                                    helper.IsRecordsetNext();
                                    index++;
                                }
                            }
                        }
                    } catch (Exception e) {
                        // A failure while reading ends the load with the rows read so far; the
                        // finally block still closes the connection, and onPostExecute still posts
                        // message 3.
                        return null;
                    } finally {
                        helper.ConnectClose();
                    }
                }
                return null;
            }

            // Runs only when the task was not cancelled. It posts message 3 even after a
            // connection or execution failure, so an empty list then shows its placeholder.
            protected void onLoaded(Void value) {
                StaticObj.showStop("getRecommedFriendInfo");
                handler.sendEmptyMessage(3);
            }

            @Override
            protected Void doInBackground(Void... params) {
                return loadData(params);
            }

            // On cancel only the progress indicator is stopped; the list is left as it was.
            @Override
            protected void onCancelled() {
                super.onCancelled();
                StaticObj.showStop("getRecommedFriendInfo onCancelled");
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                onLoaded(aVoid);
            }
        };
        task.execute(null , null , null);

    }

    /**
     * Builds a new adapter on every load, summing each row's total string with
     * Utility.StringToLong.
     */
    private void updateList() {
        adapter = new RecommendFriendListAdapter(activity);
        long total = 0;
        for(RECOMMENDINFO item : items) {
            adapter.addItem(item);
            total += Utility.StringToLong(item.getStrTotal());
        }

        if(items.size() == 0) {
            RECOMMENDINFO dummyItem = new RECOMMENDINFO();
            dummyItem.setStrIdx("");
            dummyItem.setStrFriendCnt("내역 없음.");
            dummyItem.setStrTotal("");
            adapter.addItem(dummyItem);
        }

        listView.setAdapter(adapter);

        // The count comes from items, so the placeholder row is not counted and an empty result
        // shows 0 with the person-counter suffix.
        countText.setText(items.size() + "명");
        payText.setText(Utility.StrToComma(total) + "원");
    }

    public static RecommendSubFriendFragment newInstance() {
        RecommendSubFriendFragment instance = new RecommendSubFriendFragment();
        // Retained across configuration changes, so the handler and loaded rows survive them.
        instance.setRetainInstance(true);
        return instance;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.TXT_GO_WITH) {
            // FLAG_ACTIVITY_NEW_TASK starts ChargeAct in a new task.
            startActivity(new Intent(activity , ChargeAct.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else if (v.getId() == R.id.TXT_RECOMMEND_CNT) {

        } else if (v.getId() == R.id.BTN_ARROW) {

        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created on the main thread in onCreate, so messages are handled there; this class itself
        // posts only message 3.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    StaticObj.exitNotice(msg);
                } else if (msg.what == 2) {
                    StaticObj.alertNotice(msg);
                } else if (msg.what == 3) {
                    updateList();
                }
            }
        };

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.act_recommend_friend, container, false);

        countText = (TextView)view.findViewById(R.id.TXT_RECOMMEND_CNT);
        payText = (TextView)view.findViewById(R.id.TXT_RECOMMEND_PAY);
        countText.setOnClickListener(this);
        listView = (ListView)view.findViewById(R.id.LIST_VIEW);

        TextView txtGo = (TextView)view.findViewById(R.id.TXT_GO_WITH);
        txtGo.setOnClickListener(this);
        countText.setOnClickListener(this);

        Button arrowBtn = (Button)view.findViewById(R.id.BTN_ARROW);
        arrowBtn.setOnClickListener(this);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloading on every start refreshes the list each time the fragment becomes visible
        // again.
        loadFriendList();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops a load still running so it cannot update the views after the fragment has stopped.
        if (task != null) {
            task.cancel(true);
            task = null;
        }
    }
}
