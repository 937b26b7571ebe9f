/*
 * Builds a four-level tree of customers recommended by or below the logged-in customer and shows
 * it as a flat vertical list. Each onStart calls getData, which starts a background task that runs
 * a stored procedure for the customer's own list, then for direct children, then once per child
 * and once per grandchild. The task flattens the results depth-first and posts them as message 3
 * to the handler, whose setData builds a new adapter. The handler is created in onCreate and the
 * RecyclerView in onCreateView, and both are used when results arrive.
 */
package com.lanrolix.Setting;

import android.app.Activity;
import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanrolix.JNIHelper;
import com.lanrolix.JNIPARAMETER;
import com.lanrolix.R;
import com.lanrolix.StaticObj;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class RecommendExListFragment extends Fragment implements View.OnClickListener{
    AsyncTask<Void, Void, ?> searchTask;

    Handler handler;
    RecyclerView recyclerView;
    Activity activity = null;
    List<MYFRIEND> friends = new ArrayList<>();
    List<MYFRIEND> pendingFriends = new ArrayList<>();
    int count = 0;
    /**
     * Passed as the category argument of the procedure: "0" fetches the customer's own list, "1"
     * fetches the children under a customer.
     */
    final String searchParentCode = "0";
    final String searchChildCode = "1";

    public static RecommendExListFragment newInstance() {
        RecommendExListFragment fragment = new RecommendExListFragment();
        // Retaining the instance keeps these fields, including the running search task, when the
        // activity is recreated.
        fragment.setRetainInstance(true);
        return fragment;

    }

    public void getData(final String custNo) {

        // Cancelling the previous task means its onPostExecute is skipped and onCancelled runs
        // instead, so only the newest search reaches the list.
        if(searchTask !=null){
            searchTask.cancel(true);
            searchTask=null;
        }

        searchTask = new AsyncTask<Void, Void, Object>() {
            // Each returned row becomes one MYFRIEND; a code of -1 means "use this row's index".
            // For example, children get parent 0,1,2; the grandchildren of the child with parent 1
            // get parent 1 and child 0,1; their children get parent 1, the grandchild's child
            // code, and subChild 0,1.
            protected List<MYFRIEND> searchFriends(String custNo, String bizCateCode, int type, int rootCode, int childCode, int childCode2){

                // position of the record within this search, used when no code is given
                int index = 0;
                List<MYFRIEND> myFriends = new ArrayList<MYFRIEND>();
                JNIHelper jniHelper = new JNIHelper(activity, false);

                // If the connection fails, an empty list is returned and no close is attempted.
                if (jniHelper.bConnect()) {
                    jniHelper.setCommandText("dbo.mbsp_s_biz_cust_recommend_search");
                    Vector vPM = new Vector();

                    vPM.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(), custNo));
                    vPM.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(), bizCateCode));


                    jniHelper.setParameter(vPM);

                    try {
                        boolean result = jniHelper.IsExcute(true);
                        // A failed execution still passes through finally, so the connection is
                        // closed.
                        if (!result) return myFriends;

                        int recCount = jniHelper.RecordCount();
                        if(recCount > 0)
                        {
                            while(! jniHelper.IsEOF()) {
                                MYFRIEND myFriend = new MYFRIEND();

                                myFriend.setType(type);
                                if(rootCode > -1) {
                                    myFriend.setParent(rootCode);
                                } else {
                                    myFriend.setParent(index);
                                }

                                if(childCode > -1) {
                                    myFriend.setChild(childCode);
                                } else {
                                    myFriend.setChild(index);
                                }

                                if(childCode2 > -1) {
                                    myFriend.setSubChild(childCode2);
                                } else {
                                    myFriend.setSubChild(index);
                                }


                                myFriend.setText(jniHelper.GetFieldString("CUST_HP_R4"));
                                myFriend.setsCustNo(jniHelper.GetFieldString("CUST_NO"));
                                myFriends.add(myFriend);
                                // Advancing the cursor is what lets IsEOF eventually end the loop.
                                jniHelper.IsRecordsetNext();
                                index++;
                            }

                        }
                    } catch (Exception e) {
                        // Rows read before the exception are still returned.
                        return myFriends;
                    } finally {
                        jniHelper.ConnectClose();
                    }
                }
                return myFriends;
            }

            @Override
            protected Object doInBackground(Void... params) {
                // Runs off the UI thread because every searchFriends call makes a database round
                // trip.
                return collectFriends(params);
            }

            @Override
            protected void onCancelled() {
                // Hides the progress indicator that onPreExecute showed, since onPostExecute will
                // not run.
                StaticObj.showStop("getRecommedFriendInfo onCancelled");
            }

            @Override
            protected void onPreExecute() {
                StaticObj.showPro("getRecommedFriendInfo");
            }

            @Override
            protected void onPostExecute(Object data) {
                showResult((List<MYFRIEND>)data);
            }

            protected void showResult(List<MYFRIEND> data) {
                StaticObj.showStop("getRecommedFriendInfo");
                final int SHOW_PROFILE = 3;
                // The what value 3 must match the case in the fragment's handler that calls
                // setData.
                handler.sendMessage(Message.obtain(handler, SHOW_PROFILE, data));
            }

            protected List<MYFRIEND> collectFriends(Void... params) {
                final int SELF_TYPE = 0;
                final int CHILD_TYPE = 1;
                final int GRAND_TYPE = 2;
                final int GRANDGRAND_TYPE = 3;

                // The own list is added first and is not nested, so its index-based parent codes
                // are never matched.
                List<MYFRIEND> selfFriends = searchFriends(custNo, searchParentCode, SELF_TYPE, -1,-1, -1);
                List<MYFRIEND> childFriends = searchFriends(custNo, searchChildCode, CHILD_TYPE, -1,-1, -1);
                List<MYFRIEND> grandFriends = new ArrayList<MYFRIEND>();
                for(MYFRIEND friend : childFriends ) {
                    // Passing the child's parent code keeps all grandchildren of one child under
                    // the same parent value.
                    grandFriends.addAll(searchFriends(friend.sCustNo, searchChildCode, GRAND_TYPE, friend.getParent(),-1, -1));
                }

                List<MYFRIEND> grandGrandFriends = new ArrayList<MYFRIEND>();
                for(MYFRIEND friend : grandFriends ) {
                    // Passing both the grandchild's parent and child codes ties each
                    // great-grandchild to one grandchild.
                    grandGrandFriends.addAll(searchFriends(friend.sCustNo, searchChildCode, GRANDGRAND_TYPE, friend.getParent(), friend.getChild(), -1));
                }

                List<MYFRIEND> allFriends = new ArrayList<MYFRIEND>();

                for(MYFRIEND friend : selfFriends) {
                    allFriends.add(friend);
                }

                // order the tree: each child followed by its grandchildren and their children
                for(MYFRIEND friend : childFriends) {
                    allFriends.add(friend);
                    for(MYFRIEND friend2 : grandFriends) {
                        // Grandchildren are matched to a child by parent code alone.
                        if( friend.getParent()== friend2.getParent() ) {
                            allFriends.add(friend2);
                            for(MYFRIEND friend3 : grandGrandFriends) {
                                // Both codes must match because grandchildren of different
                                // children can share the same child index.
                                if( friend2.getParent()== friend3.getParent() && friend2.getChild()== friend3.getChild() ) {
                                    allFriends.add(friend3);
                                }
                            }
                        }
                    }
                }

                return allFriends;
            }
        };
        // The task ignores its parameters, so nulls are passed.
        searchTask.execute(null, null, null);
    }


    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public RecommendExListFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for the database helper and the layout manager, which both need a context.
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // A what of 1 goes to the exit notice; 3 carries the search result list.
                if (msg.what == 1) {
                    StaticObj.exitNotice(msg);
                } else  if (msg.what == 3) {
                    setData(msg.obj);
                }
            }
        };
    }


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.act_ex_recommend_list, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.RecyclerExView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);

        return view;
    }


    @Override
    public void onStart() {
        super.onStart();
        // The search reruns on every start, so returning to the screen reloads the whole tree.
        getData(StaticObj.loginInfo.getsCustNo());
    }

    public void setData(Object inputData) {
        // The list comes from collectFriends, which always builds an ArrayList, so the cast holds.
        List<MYFRIEND> data = (ArrayList<MYFRIEND>) inputData;

        RecommendExListAdapter adapter = new RecommendExListAdapter();

        for(MYFRIEND friend : data ) {
            adapter.addItem(friend);
        }

        // Each result replaces the previous adapter rather than adding to it.
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }


}
