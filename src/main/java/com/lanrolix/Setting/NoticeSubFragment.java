/*
 * Shows the notices stored in the local noticeTbl as a paged, pull-to-refresh expandable list, and
 * toggles push-alarm consent. onStart reads the saved consent flag, then starts NoticeLoadTask,
 * which reads the next page in the background through loadNotices and appends it to noticeList on
 * the UI thread. Each pull loads the following page the same way. Expanding an unread notice sends
 * a read response, sets nRead to 1 and recomputes the badge from the unread rows. StaticObj shares
 * the database handle, the login info and a pending push id that the load task consumes.
 */
package com.lanrolix.Setting;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.lanrolix.R;
import com.lanrolix.StaticObj;
import com.lanrolix.Util.ExpandListAdapter;
import com.lanrolix.Util.NoticeListData;
import com.lanrolix.Util.Utility;

import java.util.ArrayList;

public class NoticeSubFragment extends Fragment implements View.OnClickListener
{
	Activity activity = null;
	private PullToRefreshExpandableListView refreshView;
	ExpandableListView listView;	// refreshable view inside refreshView
	ExpandListAdapter adapter;
	/**
	 * noticeCache is cleared and refilled on every load and returned as that page's result, so its
	 * contents last only until the next load. noticeList gathers all pages and backs the adapter.
	 */
	ArrayList<NoticeListData> noticeCache = new ArrayList<NoticeListData>();
	ArrayList<NoticeListData> noticeList = new ArrayList<NoticeListData>();

	TextView checkMessageView;
	/**
	 * 0 means declined and 1 means agreed, matching the boolean preference read in onStart.
	 */
	int agreeState = 0;

	AsyncTask<Void, Void, ?> loadTask;

	/**
	 * Number of pages already requested. loadNotices uses it as the page offset and then
	 * increments it.
	 */
	int pageIndex = 0;
	final int pageSize = 15;

	Handler handler;

	/**
	 * Retaining the instance keeps noticeList, pageIndex and the adapter across activity
	 * recreation.
	 */
	public static NoticeSubFragment newInstance()
	{
		NoticeSubFragment f = new NoticeSubFragment();
		f.setRetainInstance(true);
		return f;
	}

	public NoticeSubFragment()
	{}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		if ( v.getId() == R.id.TXT_CHK_MESSAGE ) {
			updateAgreeState(true);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Routes what 1 to exitNotice and what 2 to alertNotice, and ignores other codes.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if ( msg.what == 1 ) {
					StaticObj.exitNotice(msg);
				} else if (msg.what == 2 ) {
					StaticObj.alertNotice(msg);
				}
			}
		};
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.subframe_notice, container, false);

		refreshView = (PullToRefreshExpandableListView)rootView.findViewById(R.id.pull_refresh_expandable_list);

		checkMessageView = (TextView)rootView.findViewById(R.id.TXT_CHK_MESSAGE);
		checkMessageView.setOnClickListener(this);

		// A pull appends the next page instead of reloading from the first one.
		refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
				new NoticeLoadTask().execute();
			}
		});

		listView = refreshView.getRefreshableView();
		listView.setGroupIndicator(null);

		listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				try {
					// groupPosition indexes noticeList directly, because the adapter is built over
					// that same list.
					NoticeListData data = noticeList.get(groupPosition);
					if ( data.isNoticeNew() ) {
						StaticObj.alarmResponse(activity, data.getNoticeIdx(), "05"); // 읽음 상태 전송

						// 테이블 및 리스트에 읽은 표시로 변경 처리
						data.setNoticeNew(false);
						markAsRead(data);
					}
					// Redraws the list so the cleared new flag shows at once.
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		updateBadgeCount();
		return rootView;
	}

	private void updateBadgeCount() {
		if( StaticObj.db == null || StaticObj.db.isReadOnly() )
			StaticObj.db = StaticObj.dbHelper.getWritableDatabase();

		int badgeCnt = 0;
		try {
			// Counts unread rows. If the query throws, the badge is set to 0.
			badgeCnt = Utility.nTblWhereCount("noticeTbl", "nRead=0");
		} catch ( Exception e ) {
		}

		StaticObj.setBadgeCount(activity, badgeCnt);
	}

	/**
	 * Writes nRead=1 to the table row of every noticeList entry whose id matches, then recomputes
	 * the badge from the table.
	 */
	private void markAsRead( NoticeListData data ) {
		// 리스트에서 찾고
		for ( NoticeListData cachedListData : noticeList ) {
			if ( data.getNoticeIdx().equals(cachedListData.getNoticeIdx()) ) {
				if ( StaticObj.db == null || StaticObj.db.isReadOnly() )
					StaticObj.db = StaticObj.dbHelper.getWritableDatabase();

				try
				{
					ContentValues contentValues = new ContentValues();
					contentValues.put("nRead", 1);
					StaticObj.db.update("noticeTbl", contentValues, "sID = ? ", new String[]{data.getNoticeIdx()} );
					contentValues.clear();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}

		updateBadgeCount();
	}

	private void updateAgreeState(boolean doPublish)
	{
		// With doPublish false, this only sets the checkbox image from agreeState. With true, it
		// flips the state and sends a message of branch name, today's date in red, and a white
		// result line.
		SpannableStringBuilder ssb = new SpannableStringBuilder();

		ssb.append(StaticObj.loginInfo.getsJisaNm()).append("\n");
		StaticObj.appendColored(ssb, Utility.getDateFormat(System.currentTimeMillis(), "yyyy년 MM월 dd일 "), Color.rgb(255, 0, 0));

		if (doPublish)
		{
			if (agreeState == 0)
			{
				agreeState = 1;
				StaticObj.appendColored(ssb, "알림 수신동의 완료", Color.rgb(255, 255, 255));
			}
			else
			{
				agreeState = 0;
				StaticObj.appendColored(ssb, "알림 수신거부 완료", Color.rgb(255, 255, 255));
			}
		}

		if (agreeState == 0)
			checkMessageView.setBackgroundResource(R.mipmap.check_green_off);
		else
			checkMessageView.setBackgroundResource(R.mipmap.check_green_on);

		if (doPublish)
		{
			StaticObj.pucshAgree(agreeState != 0, ssb);
		}
	}

	private class NoticeLoadTask extends AsyncTask<Void, Void, ArrayList<NoticeListData>>
	{
		@Override
		protected ArrayList<NoticeListData> doInBackground(Void... params)
		{
			return loadNotices();
		}

		@Override
		protected void onPostExecute(ArrayList<NoticeListData> data)
		{
			// The adapter is created on the first finished load and bound to noticeList, so later
			// appends show after a notify.
			if ( adapter == null ) {
				adapter = new ExpandListAdapter(activity, noticeList, null);
			}
			if ( listView.getExpandableListAdapter() != adapter ) {
				listView.setAdapter(adapter);
			}

			// An empty page disables pulling, so no further loads can be triggered from the list.
			if ( data.size() > 0 ) {
				for ( NoticeListData listData : data ) {
					noticeList.add(listData);
				}
				adapter.notifyDataSetChanged();
			} else {
				refreshView.setMode(PullToRefreshBase.Mode.DISABLED);
			}

			refreshView.onRefreshComplete();

			// 푸시로 전달받은 알림을 찾아 펼침
			if ( !TextUtils.isEmpty( StaticObj.strPushID ) ) {
				boolean isFound = false;
				int handlePushPosition = 0;
				for ( NoticeListData expData : noticeList ) {
					if ( expData.getNoticeIdx().equals( StaticObj.strPushID ) ) {
						isFound = true;
						break;
					}
					handlePushPosition++;
				}

				if ( isFound ) {
					if ( !listView.expandGroup(handlePushPosition) ) {
						listView.setSelectedGroup(handlePushPosition);
					}
				}
				StaticObj.strPushID = "";
			}

			super.onPostExecute(data);
		}
	}

	private ArrayList<NoticeListData> loadNotices() {
		if( StaticObj.db == null || StaticObj.db.isReadOnly() )
			StaticObj.db = StaticObj.dbHelper.getWritableDatabase();

		noticeCache.clear();

		// Limit clause "offset, count". For example, pageIndex 2 gives "30, 15", which is rows 31
		// to 45 in descending sDate order.
		String tmpSQL = String.format("%d, %d", pageIndex*pageSize, pageSize);

		Cursor cursor = Utility.selectTbl("noticeTbl", new String[]{"sID, sTitle, sContents, sDate, nRead"}, null,
				null, null,null,"sDate Desc", tmpSQL);
		if ( cursor != null ) {
			try
			{
				if ( cursor.getCount() > 0 )
				{
					while ( cursor.moveToNext() )
					{
						NoticeListData cat = new NoticeListData();

						cat.setNoticeIdx(cursor.getString(cursor.getColumnIndex("sID")));
						cat.setNoticeTitle(cursor.getString(cursor.getColumnIndex("sTitle")));
						cat.setNoticeDetail(cursor.getString(cursor.getColumnIndex("sContents")));
						cat.setNoticeDate(cursor.getString(cursor.getColumnIndex("sDate")));
						// nRead 0 marks the notice as new.
						cat.setNoticeNew( cursor.getInt(cursor.getColumnIndex("nRead")) == 0 );

						noticeCache.add(cat);
					}
				}
			}
			catch ( Exception e ) {
				e.printStackTrace();
			}

			if ( cursor != null ) {
				cursor.close();
			}
		}

		// Advances even when the page came back empty or the cursor was null.
		pageIndex++;

		return noticeCache;
	}

	@Override
	public void onStart()
	{
		super.onStart();

		// 초기 동의여부 로딩, 클릭시 서버로 동의 전송
		agreeState = activity.getSharedPreferences(StaticObj.PREF_NAME, Context.MODE_PRIVATE).getBoolean(StaticObj.PREF_NAME + "_PUSH_ALARM_RECEIVE", false) ? 1 : 0;
		updateAgreeState(false);

		// noticeList is never cleared, so each onStart appends one more page to what is already
		// shown.
		new NoticeLoadTask().execute();
	}

	@Override
	public void onStop() {
		super.onStop();
		if ( loadTask != null ) {
			loadTask.cancel(true);
			loadTask = null;
		}
	}

}
