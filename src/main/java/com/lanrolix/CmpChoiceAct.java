/*
 * Lets the user choose a driver company in one of two ways: by typing a phone number, which runs a
 * delayed search and shows matching numbers in a popup, or by picking an area from a list loaded
 * from the database. Each onResume reloads the area list and then runs a pre-install check. If
 * that check returns a company, a notice dialog offers to save it directly. A chosen company is
 * written to shared preferences and the next activity is started. The methods coordinate through
 * shared fields: selectedCmp, selectedPoi, the byTelSearch/byAreaSearch flags and the single
 * recommendTask slot.
 */
package com.lanrolix;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrolix.Setting.RecommendInsAct;
import com.lanrolix.Util.CustomDialog;
import com.lanrolix.Util.Utility;
import com.shehabic.droppy.DroppyClickCallbackInterface;
import com.shehabic.droppy.DroppyMenuCustomItem;
import com.shehabic.droppy.DroppyMenuItem;
import com.shehabic.droppy.DroppyMenuPopup;
import com.ssomai.android.scalablelayout.ScalableLayout;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class CmpChoiceAct extends Activity implements View.OnClickListener {
	/**
	 * Created in onCreate. noCompanyFound and the area-load task post to it, so they must not run
	 * before onCreate.
	 */
	Handler handler = null;
	CmpChoiceAct activity;
	/**
	 * Holds at most one running area or company query. Starting a new one cancels the previous
	 * one, and onStop cancels whichever is running.
	 */
	AsyncTask<Void, Void, ?> recommendTask;

	EditText telInput;
	TextView recommendText;
	Button nextButton, cancelButton;
	ScalableLayout lineLayout;

	//지역추천
	DroppyMenuPopup recommendPopup;
	DroppyMenuPopup.Builder recommendPopupBuilder;
	RecommendListAdapter recommendAdapter;
	/**
	 * Flipped on every click of the area text and cleared on an item pick or on back.
	 * onBackPressed trusts this flag, not the popup's real visibility.
	 */
	boolean recommendPopupShown = false;

	Dialog dialog;

	DroppyMenuPopup telPopup;
	DroppyMenuPopup.Builder telPopupBuilder;

	/**
	 * Matches from the latest phone search. Popup click ids index into this list.
	 */
	Vector<CMPINFO> telCandidates = new Vector<>();
	Vector<CMPINFO> cmpInfos = new Vector<>();

	/**
	 * The company to save. It is set by a phone pick, by the pre-install check, or by the area
	 * recommendation query.
	 */
	CMPINFO selectedCmp = null;

	/**
	 * Set by a phone popup pick so that the watcher does not search again while the field still
	 * holds the chosen number.
	 */
	boolean telSelected = false;
	/**
	 * When false, the phone watcher ignores exactly one text change and sets this back to true.
	 */
	boolean skipTextChange = true;

	Vector<POIDATA> poiList = new Vector<>();
	POIDATA selectedPoi = null;

	/**
	 * Records which path produced the current choice. Both false is the idle state that reset
	 * restores.
	 */
	boolean byTelSearch = false;
	boolean byAreaSearch = false;

	/**
	 * Runs on the area task's background thread. It returns a what=3 message carrying the ERR_MSG
	 * output and stores the first row in selectedCmp, but only when RET is "00" and a row exists.
	 * A failed connection, failed execution or other RET returns null.
	 */
	private Message checkBeforeInstall() {
		Message msg = null;
		JNIHelper JNIDBHelper = new JNIHelper(StaticObj.g_Context, false);
		if (JNIDBHelper.bConnect()) {
			JNIDBHelper.setCommandText("dbo.mbsp_s_biz_app_before_install");
			Vector ivtList = new Vector();
			ivtList.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(),"1")); //MODE
			ivtList.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(), StaticObj.sDpNum)); //DP_NUM
			// Output parameters are read back by position, so OutPutString(2) and (3) below depend
			// on this exact order.
			ivtList.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeOutput.value(), "")); //RET
			ivtList.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeOutput.value(), "")); //ERR_MSG
			JNIDBHelper.setParameter(ivtList);
			try {
				if (JNIDBHelper.IsExcute(true)) {
					String sRet = JNIDBHelper.OutPutString(2);
					String sErrMsg = JNIDBHelper.OutPutString(3);

					//성공
					if (sRet.equals("00") && !JNIDBHelper.IsEOF()) {
						msg = new Message();
						msg.what = 3;
						msg.obj = sErrMsg;

						String strJisa_cd = JNIDBHelper.GetFieldString("JISA_CD");
						String strTel = JNIDBHelper.GetFieldString("JISA_TEL");
						String strRoute = JNIDBHelper.GetFieldString("ROUTE_CD");
						String strAreaCd = JNIDBHelper.GetFieldString("SELECTED_AREA");

						selectedCmp = new CMPINFO();
						selectedCmp.setStrJisa_cd(strJisa_cd);
						selectedCmp.setStrTel(strTel);
						selectedCmp.setStrRoute(strRoute);
						selectedCmp.setStrAreaCd(strAreaCd);
					}
				}
			} catch (Exception e) {
			} finally {
				// Closes the connection once it has been opened, whether execution succeeded,
				// failed or threw.
				JNIDBHelper.ConnectClose();
			}
		}

		return msg;
	}

	/**
	 * Passing -1 means no area id is known, so fixed route and area values are stored. Otherwise
	 * the given id is stored with route "02". For example, loadRecommendJisa passes the picked POI
	 * id, while a phone pick reaches here with -1.
	 */
	private void proceedWithArea(long regionId) {
		// With no company yet but an area chosen, the company is first fetched for that area, and
		// this method is re-entered from onPostExecute when one is found.
		if (selectedCmp == null && selectedPoi != null) {
			loadRecommendJisa();
		} else if (selectedCmp == null) {
			noCompanyFound();
		} else {
			if (regionId != -1) {
				// Each value gets its own editor and a synchronous commit before the activity is
				// left.
				getApplicationContext().getSharedPreferences(StaticObj.PREF_NAME, 0).edit().putString(StaticObj.PREF_NAME + "_ROUTECD", "02").commit();
				getApplicationContext().getSharedPreferences(StaticObj.PREF_NAME, 0).edit().putLong(StaticObj.PREF_NAME + "_SELECTED_AREA", regionId).commit();
			} else {
				getApplicationContext().getSharedPreferences(StaticObj.PREF_NAME, 0).edit().putString(StaticObj.PREF_NAME + "_ROUTECD", "00").commit();
				getApplicationContext().getSharedPreferences(StaticObj.PREF_NAME, 0).edit().putLong(StaticObj.PREF_NAME + "_SELECTED_AREA", 17).commit();
			}
			getApplicationContext().getSharedPreferences(StaticObj.PREF_NAME, 0).edit().putString(StaticObj.PREF_NAME + "_JISACD", selectedCmp.getStrJisa_cd()).commit();
			getApplicationContext().getSharedPreferences(StaticObj.PREF_NAME, 0).edit().putString(StaticObj.PREF_NAME + "_JISATEL", selectedCmp.getStrTel()).commit();
			getApplicationContext().getSharedPreferences(StaticObj.PREF_NAME, 0).edit().putBoolean(StaticObj.PREF_NAME + "_CmpChoice", true).commit();

			// Finishing right after the start removes this screen from the back stack.
			startActivity(new Intent(this, RecommendInsAct.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			finish();
		}
	}

	/** Re-enables the next button that onClick disabled and says that no company was found. */
	private void noCompanyFound() {
		setNextButtonState(true);
		Message msg = Message.obtain(handler, 2, "조회한 업체가 없습니다.\n많이 이용하시는 <지역>을 선택하시면 대리운전 업체를 추전해 드립니다.");
		handler.sendMessage(msg);
	}

	/**
	 * selectedCmp is assigned before setText because the text watcher compares the field's new
	 * text with that company's number.
	 */
	private void applyCmpInfo(CMPINFO info) {
		selectedCmp = info;
		telInput.setText(info.getStrTel());
		setNextEnabled(true);

		try {
			// A failure to hide the keyboard is ignored. It does not affect the selection.
			InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(telInput.getWindowToken(), 0);
		} catch (Exception e) {

		}
	}

	/**
	 * Shows the pre-install result. Cancel drops the company the check stored, and OK saves it
	 * through confirmSelection. The dialog field keeps the latest dialog so that both handlers
	 * dismiss it.
	 */
	private void showNotice(String sMessage) {

		final View			message = ((LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.alert_notice_gps, null);          //커스텀컨텐츠레이아웃

		((TextView) message.findViewById(R.id.TXT_P_MESSAGE)).setText(sMessage);

		((Button) message.findViewById(R.id.BTN_POP_CANCEL)).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
						selectedCmp = null;
					}
				}
		);

		Button			btn_ok					= ((Button) message.findViewById(R.id.BTN_POP_OK));
		btn_ok.setBackgroundResource(R.drawable.i_button_black);
		btn_ok.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// confirmSelection finishes the activity before this dismiss runs.
						confirmSelection();
						dialog.dismiss();
					}
				}
		);

		CustomDialog.Builder 	builder 				= new CustomDialog.Builder(this,R.layout.popup_design_content_view);
		builder.setContentView(message);
		dialog				= builder.create();
		dialog.show();
	}

	/**
	 * Unlike setNextButtonState, this also swaps the background, so the button looks active or
	 * inactive.
	 */
	private void setNextEnabled(boolean enabled)
	{
		if (nextButton != null)
		{
			nextButton.setEnabled(enabled);
			nextButton.setClickable(enabled);

			if (enabled)
			{
				nextButton.setBackgroundResource(R.drawable.i_button_black);
			}
			else
			{
				nextButton.setBackgroundResource(R.mipmap.btn_blue_off);
			}
		}
	}

	/**
	 * With no path chosen, both inputs are cleared and unlocked and cancel is greyed out.
	 * Otherwise the chosen path's input stays active, the other input is locked, and
	 * proceedWithArea is entered.
	 */
	private void refreshState()
	{
		if(!byTelSearch && !byAreaSearch)
		{
			telInput.setText("");
			recommendText.setText("");

			telInput.setClickable(true);
			telInput.setEnabled(true);
			recommendText.setClickable(true);
			recommendText.setEnabled(true);

			lineLayout.setVisibility(View.GONE);

			cancelButton.setEnabled(false);
			cancelButton.setClickable(false);
			cancelButton.setTextColor(Color.GRAY);
		}
		else
		{
			lineLayout.setVisibility(View.VISIBLE);

			cancelButton.setEnabled(true);
			cancelButton.setClickable(true);
			cancelButton.setTextColor(Color.BLACK);

			if(byTelSearch)
			{
				//전화번호로 선택한 경우 지역 선택 초기화
				telInput.setClickable(true);
				telInput.setEnabled(true);

				recommendText.setText("");
				recommendText.setClickable(false);
				recommendText.setEnabled(false);
			}
			else if(byAreaSearch)
			{	//지역으로 선택한 경우 전화번호 입력 초기화
				telInput.setText("");

				telInput.setClickable(false);
				telInput.setEnabled(false);

				recommendText.setClickable(true);
				recommendText.setEnabled(true);
			}
			// Every selection reaches this call. A phone pick, which already holds a company, is
			// saved and leaves at once. An area pick with no company starts the company lookup.
			proceedWithArea(-1);
		}
	}

	/**
	 * Only blocks taps, without restyling. onClick uses it so Next cannot be pressed again while a
	 * lookup runs.
	 */
	private void setNextButtonState(boolean enabled) {
    	if (nextButton != null) {
    		nextButton.setEnabled(enabled);
    		nextButton.setClickable(enabled);
		}
	}

	/**
	 * Clears only the path flags. selectedCmp and selectedPoi keep their values.
	 */
	private void reset()
	{
		byTelSearch = false;
		byAreaSearch = false;
		refreshState();
	}

	/**
	 * Does nothing until an area is picked. Cancelling recommendTask here can also stop an area
	 * list load that is still running.
	 */
	private void loadRecommendJisa() {
    	if (selectedPoi != null) {
    		if (recommendTask != null) {
    			recommendTask.cancel(true);
			}

    		recommendTask = new AsyncTask<Void, Void, Void>() {
				@Override
				protected void onPreExecute() {

				}

				@Override
				protected Void doInBackground(Void... params) {
					JNIHelper JNIDBHelper = new JNIHelper(StaticObj.g_Context, false);
					if (JNIDBHelper.bConnect()) {
						JNIDBHelper.setCommandText("dbo.mbsp_s_cust_jisa_recommend");

						Vector ivtList = new Vector();
						ivtList.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(),"1"));				//MODE
						ivtList.add(new JNIPARAMETER(StaticObj.enumVT.typeLong.value(), StaticObj.enumDIR.typeInput.value(), selectedPoi.getlPoiId()));	//POI_NO

						JNIDBHelper.setParameter(ivtList);
						try {
							if (JNIDBHelper.IsExcute(true) && !JNIDBHelper.IsEOF()) {
								// Only the company code is filled in. The other CMPINFO fields
								// keep whatever that class starts with.
								selectedCmp = new CMPINFO();
								selectedCmp.setStrJisa_cd(JNIDBHelper.GetFieldString("JISA_CD"));
							}

						} catch (Exception e) {
						} finally {
							JNIDBHelper.ConnectClose();
						}
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					// Clearing the slot keeps onStop from cancelling a task that has already
					// finished.
					recommendTask = null;
					if (selectedCmp == null) {
						noCompanyFound();
					} else {
						proceedWithArea(selectedPoi.getlPoiId());
					}
				}
			}.execute(null, null, null);
		}
	}

	/**
	 * Called on every onResume. poiList is emptied on the UI thread and refilled by the background
	 * query, and then the pre-install check runs in the same background call.
	 */
	private void loadRecommendAreas() {
    	poiList.clear();

    	if (recommendTask != null) {
    		recommendTask.cancel(true);
		}

    	recommendTask = new AsyncTask<Void, Void, Message>() {
			@Override
			protected void onPreExecute() {

			}

			@Override
			protected Message doInBackground(Void... params) {
				JNIHelper JNIDBHelper = new JNIHelper(StaticObj.g_Context, false);
				if (JNIDBHelper.bConnect()) {
					JNIDBHelper.setCommandText("dbo.mbsp_s_cust_jisa_recommend_area");

					Vector ivtList = new Vector();
					ivtList.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(),"1"));			//MODE

					JNIDBHelper.setParameter(ivtList);
					try {
						if (JNIDBHelper.IsExcute(true)) {
							// Each row adds one POIDATA (POI_ID, SIDO). IsRecordsetNext advances
							// to the next row until the end is reached.
							while (!JNIDBHelper.IsEOF()) {
								POIDATA po = new POIDATA();
								po.setlPoiId(JNIDBHelper.GetFieldLong("POI_ID"));
								po.setsSido(JNIDBHelper.GetFieldString("SIDO"));
								poiList.add(po);

								JNIDBHelper.IsRecordsetNext();
							}

						}
					}catch (Exception e) {

					}finally {
						JNIDBHelper.ConnectClose();
					}
				}

				// The pre-install check runs even when the area query failed or returned no rows.
				return checkBeforeInstall();
			}

			@Override
			protected void onPostExecute(Message result) {
				recommendTask = null;

				// A new popup is built on each load, with one custom item that holds the list.
				// Anchor clicks are turned off, so only onClick opens it.
				recommendPopupBuilder = new DroppyMenuPopup.Builder(StaticObj.g_Context, recommendText);
				DroppyMenuCustomItem customItem = new DroppyMenuCustomItem(R.layout.droppy_list);
				recommendPopupBuilder.addMenuItem(customItem);
				recommendPopupBuilder.triggerOnAnchorClick(false);
				recommendPopup = recommendPopupBuilder.build();
				// Dropping the adapter makes setupRecommendList fill the new popup's list from the
				// reloaded poiList.
				recommendAdapter = null;

				if (result != null) {
					// The result was created with new Message(), so a copy is posted through the
					// handler. For what 3, the handler shows the notice dialog.
					handler.sendMessage(Message.obtain(result));
				}
			}
		}.execute(null, null, null);
	}

	/**
	 * Called right after show(), when the popup's menu view exists and the list can be found in
	 * it.
	 */
	private void setupRecommendList()
	{
		// The adapter is filled from poiList once per built popup. Later reloads of poiList do not
		// reach it, while clicks still index poiList by position.
		if (recommendAdapter == null)
		{
			ListView listView = null;
			try {
				recommendPopup.getMenuView();
				listView = (ListView) recommendPopup.getMenuView().findViewById(R.id.Droppy_List);
			}catch (Exception e){
				e.printStackTrace();
			}
			if (listView != null)
			{
				recommendAdapter = new RecommendListAdapter(this);
				for ( POIDATA poi : poiList)
				{
					recommendAdapter.addItem(poi);
				}

				listView.setAdapter(recommendAdapter);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						try {
							byTelSearch = false;
							byAreaSearch = true;
							selectedPoi = poiList.get(position);
						} catch (Exception e) {
							byTelSearch = false;
							byAreaSearch = false;
						}

						// With byAreaSearch set, this locks the phone field and enters
						// proceedWithArea, which starts the company query for the picked area.
						refreshState();

						if (selectedPoi != null) {
							recommendText.setText(selectedPoi.getsSido());
							setNextEnabled(true);
							// The next phone text change is ignored once.
							skipTextChange = false;
						}

						try {
							if (recommendPopup != null) {
								recommendPopupShown = false;
								recommendPopup.dismiss(false);
							}
						} catch (Exception e) {

						}
					}
				});
			}
		}
	}

	/**
	 * Saves the company returned by the pre-install check. Route and area come from that row, and
	 * the area code is parsed to a long. For example, route "01" with area "17" also sets
	 * RECOMMEND_INS and opens ConsentAct; any other pair opens RecommendInsAct.
	 */
	private void confirmSelection() {
		long regionId = Utility.StringToLong(selectedCmp.getStrAreaCd());

		getApplicationContext().getSharedPreferences(StaticObj.PREF_NAME, 0).edit().putString(StaticObj.PREF_NAME + "_ROUTECD", selectedCmp.getStrRoute()).commit();
		getApplicationContext().getSharedPreferences(StaticObj.PREF_NAME, 0).edit().putLong(StaticObj.PREF_NAME + "_SELECTED_AREA", regionId).commit();
		getApplicationContext().getSharedPreferences(StaticObj.PREF_NAME, 0).edit().putString(StaticObj.PREF_NAME + "_JISACD", selectedCmp.getStrJisa_cd()).commit();
		getApplicationContext().getSharedPreferences(StaticObj.PREF_NAME, 0).edit().putString(StaticObj.PREF_NAME + "_JISATEL", selectedCmp.getStrTel()).commit();
		getApplicationContext().getSharedPreferences(StaticObj.PREF_NAME, 0).edit().putBoolean(StaticObj.PREF_NAME + "_CmpChoice", true).commit();

		// Calls equals on the stored route and area strings, so both must be non-null here.
		if(selectedCmp.getStrRoute().equals("01") && selectedCmp.getStrAreaCd().equals("17"))
		{
			getApplicationContext().getSharedPreferences(StaticObj.PREF_NAME, 0).edit().putBoolean(StaticObj.PREF_NAME + "_RECOMMEND_INS", true).commit();

			Intent intent = new Intent(this, ConsentAct.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
		else
		{
			Intent intent = new Intent(this, RecommendInsAct.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
		finish();
	}

	@Override
	public void onBackPressed() {
    	// Back closes the area popup if it is marked shown, otherwise the phone popup. The
    	// activity finishes when no phone popup is showing or a dismiss throws, for instance when
    	// no phone popup was ever built.
    	boolean dismissFailed = false;
    	if (recommendPopup != null && recommendPopupShown) {
    		try {
				recommendPopup.dismiss(false);
				recommendPopupShown = false;
			} catch (Exception e) {
				dismissFailed = true;
			}
		} else {
			try {
				if (telPopup.getMenuView().isShown()) {
					telPopup.dismiss(false);
				} else {
					dismissFailed = true;
				}
			} catch (Exception e) {
				dismissFailed = true;
			}
		}
		if (dismissFailed) {
    		finish();
		}
	}

	@Override
	public void onClick(View v)
	{
		if(v.getId() == R.id.BTN_CANCEL )
		{
			reset();
		}
		else if(v.getId() == R.id.BTN_NEXT)
		{
			// Next stays disabled until noCompanyFound enables it again or the activity finishes.
			setNextButtonState(false);
			proceedWithArea(-1);
		}
		else if(v.getId() == R.id.TXT_RECOMMEND)
		{
			if(recommendPopup != null)
			{
				// The flag is flipped but show() is called either way, so the flag can drift from
				// the popup's real state.
				if(recommendPopupShown==false) recommendPopupShown = true;
				else recommendPopupShown = false;

				recommendPopup.show();
				setupRecommendList();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_cmp_choice);
		activity = CmpChoiceAct.this;

		// The background queries and the popup builders read this shared context, so it must point
		// at this activity before they run.
		StaticObj.g_Context = this;
		StaticObj.cmpAct	= this;


		StaticObj.txtTitleBg((TextView)findViewById(R.id.TXT_TITLE));

		telInput = (EditText) findViewById(R.id.EDIT_TEL);
		recommendText = (TextView) findViewById(R.id.TXT_RECOMMEND);
		recommendText.setOnClickListener(this);
		lineLayout = (ScalableLayout)findViewById(R.id.SCALE_LINE);

		cancelButton = (Button) findViewById(R.id.BTN_CANCEL);
		nextButton = (Button) findViewById(R.id.BTN_NEXT);

		// The initial state: Next is off, both inputs are empty, and cancel is greyed out.
		setNextEnabled(false);
		refreshState();


		nextButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		telInput.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
		// Added after the formatting watcher, so it runs second for each change.
		telInput.addTextChangedListener(telWatcher);

		//핸들메세지 수신
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// what 1 asks for an exit notice, what 2 for an alert and what 3 for the notice
				// dialog. Other codes are ignored.
				if (msg.what != 0)
				{
					if (msg.what == 1) //종료체크(버튼클릭종료)
					{
						StaticObj.exitNotice(msg);
					} else if (msg.what == 2) //전문오류메세지출력
					{
						StaticObj.alertNotice(msg);
					} else if (msg.what == 3) //전문오류메세지출력(Popup)
					{
						showNotice((String) msg.obj);
					}
				}
			}
		};

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reloading on each resume rebuilds the area popup and repeats the pre-install check.
		loadRecommendAreas();
	}

	@Override
	protected void onStop() {
		super.onStop();

		if (recommendTask != null) {
			// A cancelled AsyncTask skips onPostExecute, so no popup or message is produced after
			// the screen stops.
			recommendTask.cancel(true);
		}
	}

	/**
	 * Searches companies by the typed number. Results are collected in found on the background
	 * thread and copied into telCandidates on the UI thread.
	 */
	class TelSearchTask extends AsyncTask<Void, Void, Void>
	{
		String	tel				= "";
		Vector<CMPINFO> found = new Vector<>();

		public TelSearchTask(String Tel) {
			tel				= Tel;
			// The candidates are cleared on the UI thread when the task is created; the background
			// query collects into its own list, which replaces them in onPostExecute.
			telCandidates.clear();
		}

		@Override
		protected Void	doInBackground(Void... params)
		{
			JNIHelper JNIDBHelper = new JNIHelper(StaticObj.g_Context, false);
			if (JNIDBHelper.bConnect())
			{
				JNIDBHelper.setCommandText("dbo.mbsp_s_jisa_tel_no_search");

				Vector ivtList = new Vector();
				ivtList.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(),"1"));		//MODE
				ivtList.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(), tel));		//TEL

				JNIDBHelper.setParameter(ivtList);
				try
				{
					if (JNIDBHelper.IsExcute(true))
					{
						// Rows are read only when the result reports at least one record.
						if(JNIDBHelper.RecordCount() > 0 )
						{
							while(!JNIDBHelper.IsEOF())
							{
								CMPINFO cmpinfo = new CMPINFO();

								cmpinfo.setStrJisa_cd(JNIDBHelper.GetFieldString("JISA_CD"));
								// The number shown and compared later is APP_TEL_NO.
								cmpinfo.setStrTel(JNIDBHelper.GetFieldString("APP_TEL_NO"));
								found.add(cmpinfo);

								JNIDBHelper.IsRecordsetNext();
							}
						}
					}
				}catch (Exception e) {

				}finally {
					JNIDBHelper.ConnectClose();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			telCandidates.clear();
			telCandidates.addAll(found);
			try {
				// Any earlier phone popup is closed first so that only the latest results are
				// shown.
				if (telPopup != null) {
					telPopup.dismiss(false);
				}
			}catch (Exception e) {

			}

			telPopupBuilder = new DroppyMenuPopup.Builder(StaticObj.g_Context, telInput);

			// With no matches, two informational items are shown and no click callback is set.
			if(telCandidates.size() > 0)
			{
				for (CMPINFO info : telCandidates)
				{
					telPopupBuilder.addMenuItem(new DroppyMenuItem(Utility.getTelNumber(info.getStrTel()))).addSeparator();
				}
				telPopupBuilder.setOnClick(new DroppyClickCallbackInterface() {
					@Override
					public void call(View view, int id) {
						// telSelected and selectedCmp are set together in this callback, which the
						// watcher relies on when it reads selectedCmp.
						telSelected = true;

						byTelSearch = true;
						byAreaSearch = false;

						applyCmpInfo(telCandidates.get(id));

						// Because a company is now set, refreshState leads into proceedWithArea,
						// which saves it and leaves the screen.
						refreshState();
					}
				});

				telInput.setFocusable(true);
				telInput.setFocusableInTouchMode(true);

			}
			else
			{
				telPopupBuilder.addMenuItem(new DroppyMenuItem("조회하신 업체가 검색되지 않습니다.")).addMenuItem(new DroppyMenuItem("<대리업체 추전받기>에서 지역을 선택해 주세요.")).addSeparator();
			}

			telPopup = telPopupBuilder.build();
			telPopup.show();
		}
	}

	/**
	 * Waits 500 ms after the last change before searching, and searches only when the trimmed text
	 * has at least 4 characters. For example, "0212" searches and "021" does not. Each change
	 * cancels the pending timer.
	 */
	private TextWatcher telWatcher = new TextWatcher() {
		Timer timer = null;

		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (!skipTextChange) {
				skipTextChange = true;
			} else {
				// Searches again unless the text still equals the chosen company's number. Any
				// edit of that number clears telSelected.
				if (!telSelected || !selectedCmp.getStrTel().equals(s.toString())) {
					telSelected = false;

					if (timer != null) {
						timer.cancel();
					}
					TimerTask timerTask = new TimerTask() {
						@Override
						public void run() {
							// TimerTask runs on a timer thread, so the field read and the task
							// start are moved to the UI thread.
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (telInput.getText().toString().trim().length() >= 4)
									{
										new TelSearchTask(telInput.getText().toString().trim()).execute(null, null, null);
									}
									// Cancels the field's timer, which is the one that just fired,
									// ending its thread.
									timer.cancel();
								}
							});
						}
					};
					timer = new Timer();
					timer.schedule(timerTask, 500);
				}
			}
		}
	};

}
