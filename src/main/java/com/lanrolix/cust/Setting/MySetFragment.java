/*
 * Customer settings screen that shows and edits the stored credit card, the auto-SMS option with
 * its two phone numbers, the taksong flag, the gear type (auto or stick), mileage and a
 * recommender number. On start it either applies the already loaded StaticObj.loginInfo or logs in
 * first on a background task. Applying login data sets the checkboxes and radio buttons, starts a
 * retrying mileage load and decides whether the recommender row is shown. The mileage load, card
 * deletion and save run in AsyncTasks that share the single task field, so starting one of them
 * cancels whichever of the others is still running. Results reach the UI through handler messages
 * 1, 2 and 3 or directly in onPostExecute, and saved values go both to server procedures and to
 * SharedPreferences keys prefixed with StaticObj.PREF_NAME.
 */
package com.lanrolix.cust.Setting;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrolix.JNIHelper;
import com.lanrolix.JNIPARAMETER;
import com.lanrolix.POIDATA;
import com.lanrolix.R;
import com.lanrolix.REFERRINFO;
import com.lanrolix.StaticObj;
import com.lanrolix.Util.CustomDialog;
import com.lanrolix.Util.Utility;
import com.lanrolix.cust.CARDINFO;
import com.lanrolix.cust.Order.DestAct;
import com.ssomai.android.scalablelayout.ScalableLayout;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.regex.Pattern;

public class MySetFragment extends Fragment implements OnClickListener {

	Button cardSaveButton;
	ScalableLayout recommendFoundLayout, recommendNotFoundLayout;
	EditText recommendEdit;
	LinearLayout recommendLine;

	Button stickButton;

	LinearLayout cardDelLine;
	TextView cardDelText;
	TextView taksongCheck;
	TextView smsCheck;
	EditText mileageEdit;
	/**
	 * Shared by loadMileage, deleteCard and saveSettings; each cancels the task held here before
	 * storing its own, and the mileage and delete tasks set it back to null when they finish.
	 */
	AsyncTask<Void, Void, ?> task;
	Button autoButton;

	TextView cardStatusText;

	Dialog popupDialog;

	EditText phone1Edit;
	EditText phone2Edit;

	Vector<POIDATA> pois = new Vector<POIDATA>();

	/**
	 * "0" selects the auto button and any other value selects the stick button; the value is sent
	 * as-is to the save procedure and stored under _CARTYPE.
	 */
	String gearType = "0";
	String autoSmsTel1;
	String autoSmsTel2;
	Handler handler;
	boolean visible = true;
	/**
	 * Set by updateCardState to true when no encrypted card is held, so onCardButton opens a fresh
	 * card entry instead of an edit.
	 */
	boolean cardRegistered = true;
	/**
	 * Read from _HOME_SET in onResume; it picks the screen that finishAndNavigate opens.
	 */
	boolean fromHome = false;

	/**
	 * Result of checkRecommend: true hides the recommender row and skips the recommender call on
	 * save.
	 */
	boolean recommendFound = false;
	/**
	 * Becomes true only after a RecommendSearchTask reports a match for the current text; any edit
	 * resets it.
	 */
	boolean recommendChecked = false;

	/**
	 * smsAuto and taksong are 0/1 flags toggled by their checkboxes; smsAuto defaults to 1 from
	 * preferences, and taksong comes from login info with 2 folded to 0.
	 */
	int smsAuto = 0;
	int taksong = 0;

	Activity activity = null;

	public static MySetFragment newInstance() {

		MySetFragment f = new MySetFragment();

		// Keeps the instance across activity recreation; onAttach then refreshes the activity
		// field with the new host.
		f.setRetainInstance(true);

		return f;
	}

	public void mileageSearch() {
		// Asks the hosting StaticObj.setCustAct to replace the current fragment with the one it
		// indexes as 3.
		StaticObj.setCustAct.fragmentReplace(3);
	}

	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);
		// Stored because most of the class, background tasks included, uses this reference for
		// preferences, intents and database helpers.
		this.activity = activity;
	}

	/**
	 * Dispatches by view id; the gear and checkbox branches change only local state and repaint,
	 * and nothing reaches the server until BTN_SAVE runs saveSettings.
	 */
	public void onClick(View v) {

		if (v.getId() == R.id.BTN_CARD_SAVE) {
			onCardButton();
		} else if (v.getId() == R.id.BTN_MILEAGE_SEARCH) {
			mileageSearch();
		} else if (v.getId() == R.id.BTN_AUTO) {
			gearType = "0";
			updateGearRadio();
		} else if (v.getId() == R.id.BTN_STICK) {
			gearType = "1";
			updateGearRadio();
		} else if (v.getId() == R.id.BTN_CANCEL) {
			finishAndNavigate();
		} else if (v.getId() == R.id.BTN_SAVE) {
			saveSettings();
		} else if (v.getId() == R.id.TXT_CHK_SMS) {
			// Any non-zero smsAuto counts as on here and in updateCheckStates, so the toggle maps
			// it to 0.
			if (smsAuto == 0)
				smsAuto = 1;
			else
				smsAuto = 0;

			updateCheckStates();
		} else if (v.getId() == R.id.TXT_CHK_TAKSONG) {
			// Only exactly 1 counts as on; any other value becomes 1.
			if (taksong == 1)
				taksong = 0;
			else
				taksong = 1;

			updateCheckStates();
		} else if (v.getId() == R.id.TXT_CARD_DEL) {
			showCardDeleteDialog();
		}
	}

	/**
	 * Update to reflect current check states of the auto-SMS and taksong
	 * options.
	 */
	private void updateCheckStates() {
		// smsAuto is tested against 0 while taksong is tested against 1, matching the toggles in
		// onClick.
		if (smsAuto == 0) {
			smsCheck.setBackgroundResource(R.mipmap.check_green_off);
		} else {
			smsCheck.setBackgroundResource(R.mipmap.check_green_on);
		}

		if (taksong == 1) {
			taksongCheck.setBackgroundResource(R.mipmap.check_green_on);
		} else {
			taksongCheck.setBackgroundResource(R.mipmap.check_green_off);
		}
	}

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// A Handler built with no looper binds to the thread running onCreate, so messages sent
		// from task callbacks are handled on the UI thread: 1 shows an exit notice, 2 an alert,
		// and 3 refreshes the mileage display.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					StaticObj.exitNotice(msg);
				} else if (msg.what == 2) {
					StaticObj.alertNotice(msg);
				} else if (msg.what == 3) {
					updateMileage();
				}
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.act_my_setting_cust, container, false);
		cardSaveButton = (Button) view.findViewById(R.id.BTN_CARD_SAVE);

		cardDelLine = (LinearLayout) view.findViewById(R.id.LINE_CARD_DEL);
		cardDelText = (TextView) view.findViewById(R.id.TXT_CARD_DEL);
		smsCheck = (TextView) view.findViewById(R.id.TXT_CHK_SMS);
		taksongCheck = (TextView) view.findViewById(R.id.TXT_CHK_TAKSONG);

		autoButton = (Button) view.findViewById(R.id.BTN_AUTO);
		stickButton = (Button) view.findViewById(R.id.BTN_STICK);

		phone1Edit = (EditText) view.findViewById(R.id.EDIT_PHONE_01);
		phone2Edit = (EditText) view.findViewById(R.id.EDIT_PHONE_02);

		/*
		 * 추천인*
		 */
		recommendLine = (LinearLayout) view.findViewById(R.id.LINE_RECOMMEND);
		recommendEdit = (EditText) view.findViewById(R.id.EDIT_RECOMMEND);

		recommendFoundLayout = (ScalableLayout) view.findViewById(R.id.SCALE_LINE);
		recommendNotFoundLayout = (ScalableLayout) view.findViewById(R.id.SCALE_LINE2);

		// Formats the three phone-number fields as the user types.
		recommendEdit.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
		phone1Edit.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
		phone2Edit.addTextChangedListener(new PhoneNumberFormattingTextWatcher());

		// Starts the delayed recommender lookup on each text change.
		recommendEdit.addTextChangedListener(recommendWatcher);

		cardSaveButton.setOnClickListener(this);
		autoButton.setOnClickListener(this);
		stickButton.setOnClickListener(this);
		smsCheck.setOnClickListener(this);
		taksongCheck.setOnClickListener(this);
		cardDelText.setOnClickListener(this);
		((Button) view.findViewById(R.id.BTN_MILEAGE_SEARCH)).setOnClickListener(this);
		((Button) view.findViewById(R.id.BTN_CANCEL)).setOnClickListener(this);
		((Button) view.findViewById(R.id.BTN_SAVE)).setOnClickListener(this);

		cardStatusText = (TextView) view.findViewById(R.id.TXT_CARD);
		mileageEdit = (EditText) view.findViewById(R.id.EDIT_MILEAGE);
		// Preferences are read here, so the checkboxes and phone fields start from the last saved
		// values before login data arrives.
		SharedPreferences pref = activity.getApplicationContext().getSharedPreferences(StaticObj.PREF_NAME, Activity.MODE_PRIVATE);
		// Default 1 means auto-SMS is on until the user saves otherwise.
		smsAuto = pref.getInt(StaticObj.PREF_NAME + "_AUTO_SMS", 1);
		autoSmsTel1 = pref.getString(StaticObj.PREF_NAME + "_AUTO_SMS_TEL1", "");
		autoSmsTel2 = pref.getString(StaticObj.PREF_NAME + "_AUTO_SMS_TEL2", "");
		// Card data is stored Base64-encoded; both null and the empty string that deleteCard
		// writes leave cardInfo without an encrypted card, which updateCardState shows as
		// unregistered.
		String str = pref.getString(StaticObj.PREF_NAME + "_CARD_ENC", null);

		if (TextUtils.isEmpty(str)) {
			StaticObj.cardInfo.setEnc(null);
		} else {
			StaticObj.cardInfo.setEnc(Base64.decode(str, Base64.DEFAULT));
		}

		StaticObj.cardInfo.setsEmail(pref.getString(StaticObj.PREF_NAME + "_CARD_EMAIL", ""));
		// Paints the checkboxes from smsAuto and the current taksong; applyLoginInfo later
		// overwrites taksong and repaints.
		updateCheckStates();
		phone1Edit.setText(autoSmsTel1);
		phone2Edit.setText(autoSmsTel2);

		return view;
	}

	@Override
	public void onResume() {

		super.onResume();
		SharedPreferences pref = activity.getApplicationContext().getSharedPreferences(StaticObj.PREF_NAME, Activity.MODE_PRIVATE);
		// Reread on every resume so onCardButton branches on the lock type currently stored,
		// falling back to CARD_LOCK_NO.
		StaticObj.CARD_LOCK_TYPE = pref.getInt(StaticObj.PREF_NAME + "_CARD_LOCK_TYPE", StaticObj.CARD_LOCK_NO);
		fromHome = pref.getBoolean(StaticObj.PREF_NAME + "_HOME_SET", false);
	}

	@Override
	public void onStart() {

		super.onStart();
		// Register the global activity context.
		StaticObj.g_Context = activity;

		// When login info is already present the UI is filled at once; otherwise device info is
		// gathered and loadLogin fills the UI once the login succeeds.
		if (StaticObj.loginInfo != null) {
			applyLoginInfo();
		} else if (activity != null) {
			StaticObj.getDeviceInfo(activity);
			loadLogin();
		}
	}

	////////////////////////////////////////////////////////////////////////////////
	////////////////////// Private Methods ///////////////////////////
	////////////////////////////////////////////////////////////////////////////////

	private void loadLogin() {

		// Logs in on a background thread with a REFERRINFO built from stored preferences and hands
		// the server's Message to onPostExecute.
		AsyncTask<Void, Void, Message> as = new AsyncTask<Void, Void, Message>() {

			@Override
			protected void onPreExecute() {
				StaticObj.showPro(getActivity());
			}

			@Override
			protected Message doInBackground(Void... params) {

				String strJisaCD = activity.getApplicationContext().getSharedPreferences(StaticObj.PREF_NAME, Activity.MODE_PRIVATE).getString(StaticObj.PREF_NAME + "_JISACD", "");
				String strRouteCD = activity.getApplicationContext().getSharedPreferences(StaticObj.PREF_NAME, Activity.MODE_PRIVATE).getString(StaticObj.PREF_NAME + "_ROUTECD", "00");
				// Stored as a long with default 17 and narrowed to int for setnAreaCD.
				long selectedArea = activity.getApplicationContext().getSharedPreferences(StaticObj.PREF_NAME, Activity.MODE_PRIVATE).getLong(StaticObj.PREF_NAME + "_SELECTED_AREA", 17);
				REFERRINFO reInfo = new REFERRINFO();
				reInfo.setStrJisaCD(strJisaCD);
				// Business, team and employee codes are sent as fixed zero strings.
				reInfo.setStrBizCD("0000");
				reInfo.setStrBizTeamCD("000");
				reInfo.setStrBizEmployeeCD("000");
				reInfo.setStrRouteCD(strRouteCD);
				reInfo.setnAreaCD((int) selectedArea);
				return StaticObj.setLogin(reInfo);
			}

			@Override
			protected void onPostExecute(Message result) {

				StaticObj.showStop("getCustLogin mySetFrag");

				// what 0 means success: pending order state is emptied and the screen is filled
				// from the new login info.
				if (result.what == 0) {
					StaticObj.emptyOrderSave();
					applyLoginInfo();
				} else {
					// Code 11 first resets referral data, then is rewritten to 1 so the handler
					// shows the exit notice; any other code goes to the handler unchanged, so 2
					// shows an alert and codes the handler does not know are ignored.
					if (result.what == 11) {
						StaticObj.setReferrInit(activity);
						result.what = 1;
					}

					handler.sendMessage(result);
				}
			}
		};

		// The three null Void arguments are ignored by doInBackground.
		as.execute(new Void[] { null, null, null });
	}

	/**
	 * 추천인 입력이 바뀌면 0.5초 뒤에 추천인을 조회한다.
	 */
	TextWatcher recommendWatcher = new TextWatcher() {

		// Holds the pending lookup timer so a newer keystroke can cancel it; a lookup runs only
		// after 500 ms without a change.
		Timer timer = null;

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

			if (timer != null) {
				timer.cancel();
			}

			// Clears the previous match at once so that a save during the delay does not register
			// a number that no longer matches the text.
			recommendChecked = false;
			recommendFoundLayout.setVisibility(View.INVISIBLE);
			recommendNotFoundLayout.setVisibility(View.GONE);

			TimerTask task = new TimerTask() {

				@Override
				public void run() {

					// Runs on the Timer's own thread and reads the field there; empty text starts
					// no lookup and leaves both indicators hidden.
					if (!TextUtils.isEmpty(recommendEdit.getText().toString())) {
						try {
							new RecommendSearchTask(recommendEdit.getText().toString().trim()).execute(new Void[] { null, null, null });
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// Ends the timer's thread after its single run.
					timer.cancel();
				}
			};
			timer = new Timer();
			// Example: three keystrokes within 500 ms cancel two timers, and only the third fires,
			// 500 ms after the last keystroke.
			timer.schedule(task, 500);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * Checks whether the entered recommender exists via StaticObj.searchRecommend with type "0",
	 * then shows either the found or the not-found layout.
	 */
	class RecommendSearchTask extends AsyncTask<Void, Void, Boolean> {

		String searchText = "";

		public RecommendSearchTask(String text) {

			recommendChecked = false;
			searchText = text;
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			return StaticObj.searchRecommend(searchText, "0");
		}

		@Override
		protected void onPostExecute(Boolean result) {

			// Only a true result sets recommendChecked, which saveSettings requires before it
			// registers the recommender.
			if (result) {
				recommendChecked = true;
				recommendFoundLayout.setVisibility(View.VISIBLE);
				recommendNotFoundLayout.setVisibility(View.GONE);
			} else {
				recommendFoundLayout.setVisibility(View.GONE);
				recommendNotFoundLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Returns true as soon as a returned row's CUST_NO differs from the logged-in customer's own
	 * number; returns false when the connection fails, the call fails or throws, or every row is
	 * the customer's own.
	 */
	private boolean checkRecommend() {

		JNIHelper jObj = new JNIHelper(activity, false);

		if (jObj.bConnect()) {
			jObj.setCommandText("dbo.mbsp_s_biz_cust_recommend_search");
			Vector<JNIPARAMETER> vtParam = new Vector<JNIPARAMETER>();

			vtParam.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(), StaticObj.loginInfo.getsCustNo())); // 고객번호
			vtParam.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(), "0")); // 조회 타입

			jObj.setParameter(vtParam);

			try {
				if (jObj.IsExcute(true)) {
					if (jObj.RecordCount() > 0) {
						while (jObj.IsEOF() == false) {
							String tmpRecommend = jObj.GetFieldString("CUST_NO");

							// Example: with rows A (own number) then B, A is skipped and B returns
							// true; the finally block still closes the connection.
							if (!StaticObj.loginInfo.getsCustNo().equals(tmpRecommend))
								return true;

							jObj.IsRecordsetNext();
						}
					}
				}
			} catch (Exception e) {
				return false;
			} finally {
				// Runs on every exit from the try, including the early return.
				jObj.ConnectClose();
			}
		}

		return false;
	}

	/**
	 * Replaces any running task in the shared field with a mileage fetch that retries until it
	 * succeeds or is cancelled.
	 */
	private void loadMileage() {
		if (task != null) {
			task.cancel(true);
		}

		task = new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPreExecute() {
				StaticObj.showPro(getActivity());
			}

			@Override
			protected Void doInBackground(Void... params) {

				boolean complete = false;
				JNIHelper jObj = null;

				// 성공할 때까지 1초 간격으로 다시 조회; a task started after this one cancels it
				while (!complete && !isCancelled()) {

					// A fresh helper for each attempt, closed in finally whether or not the
					// attempt worked.
					jObj = new JNIHelper(activity, false);

					try {
						if (jObj.bConnect()) {
							jObj.setCommandText("dbo.mbsp_s_cust_mileage_01");
							Vector<JNIPARAMETER> vtParmeter = new Vector<JNIPARAMETER>();

							vtParmeter.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(), "1")); // 타입
							vtParmeter.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(), StaticObj.loginInfo.getsJisaCD())); // 지사코드

							vtParmeter.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(), StaticObj.loginInfo.getsCustNo())); // 고객번호

							vtParmeter.add(new JNIPARAMETER(StaticObj.enumVT.typeLong.value(), StaticObj.enumDIR.typeOutput.value(), "")); // 전체
							// 적립
							// 마일리지

							vtParmeter.add(new JNIPARAMETER(StaticObj.enumVT.typeLong.value(), StaticObj.enumDIR.typeOutput.value(), "")); // 사용
							// 가능한
							// 마일리지
							vtParmeter.add(new JNIPARAMETER(StaticObj.enumVT.typeLong.value(), StaticObj.enumDIR.typeOutput.value(), ""));
							vtParmeter.add(new JNIPARAMETER(StaticObj.enumVT.typeLong.value(), StaticObj.enumDIR.typeOutput.value(), ""));

							vtParmeter.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeOutput.value(), "")); // 마일리지
							// 만료일자
							vtParmeter.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeOutput.value(), "")); // 만료
							// 마일리지

							jObj.setParameter(vtParmeter);

							// Output indexes count every parameter, inputs included, so index 3 is
							// the first output, the one marked as total accumulated mileage.
							if (jObj.IsExcute(false)) {
								StaticObj.lMyMileage = jObj.OutPutLong(3);
								complete = true;
							}
						}
					} catch (Exception e) {
						// Any exception counts as a failed attempt, followed by another try after
						// the pause.
						complete = false;
					} finally {
						jObj.ConnectClose();
					}

					if (!complete) {
						try {
							// One-second pause between failed attempts; an interruption from
							// cancel(true) is swallowed, and the loop condition then sees
							// isCancelled().
							Thread.sleep(1000);
						} catch (Exception ex) {

						}
					}
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {

				// Clears the shared field and sends message 3 so the handler displays the new
				// StaticObj.lMyMileage.
				task = null;
				handler.sendEmptyMessage(3);
				StaticObj.showStop("getMileage");
			}
		};

		task.execute(new Void[] { null, null, null });
	}

	private void updateMileage() {

		// Refreshes both the hosting activity's mileage view and this screen's field.
		if (StaticObj.setCustAct != null) {
			StaticObj.setCustAct.viewMilease();
		}

		// Field text is the StaticObj.lMyMileage value formatted by Utility.StrToComma, followed
		// by the 점 unit.
		if (mileageEdit != null)
			mileageEdit.setText(Utility.StrToComma(StaticObj.lMyMileage) + "점");
	}

	/**
	 * Copies login data into UI state, starts the mileage load and sets recommender row
	 * visibility; checkRecommend runs directly on the calling thread, so the row is updated only
	 * after its database call returns.
	 */
	private void applyLoginInfo() {

		taksong = StaticObj.loginInfo.getnTaksong();

		// Value 2 is treated like 0, so the checkbox shows off and a save sends "0".
		if (taksong == 2) {
			taksong = 0;
		}

		updateCardState();

		if (TextUtils.isEmpty(StaticObj.loginInfo.getsGearType())) {
			gearType = "0";
		} else {
			gearType = StaticObj.loginInfo.getsGearType();
		}
		
		// Without a customer number, the gear type saved locally under _CARTYPE overrides the
		// login value.
		if(TextUtils.isEmpty(StaticObj.loginInfo.getsCustNo())){
			gearType = activity.getApplicationContext().getSharedPreferences(StaticObj.PREF_NAME, Activity.MODE_PRIVATE).getString(StaticObj.PREF_NAME + "_CARTYPE", "0");
		}

		updateCheckStates();
		updateGearRadio();

		loadMileage();

		recommendFound = checkRecommend();

		// The row is shown only when checkRecommend found no other customer's recommendation.
		if (!recommendFound) {
			recommendLine.setVisibility(View.VISIBLE);
		} else {
			recommendLine.setVisibility(View.GONE);
		}

	}

	/**
	 * (커드가 등록되어 있으면 삭제 버튼을 보여준다)
	 */
	private void updateCardState() {

		// A stored encrypted card sets cardRegistered to false so onCardButton treats the tap as
		// an edit; the button label switches between edit and register, and the delete row shows
		// only for a stored card.
		if (StaticObj.cardInfo.getEnc() != null) {
			cardRegistered = false;
			cardSaveButton.setText("수정");
			cardStatusText.setText("신용카드가 등록되었습니다.");
			cardDelLine.setVisibility(View.VISIBLE);
		} else {
			cardRegistered = true;
			cardSaveButton.setText("등록");
			cardStatusText.setText("등록된 신용카드가 없습니다.");
			cardDelLine.setVisibility(View.GONE);
		}
	}

	private void showCardDeleteDialog() {

		// Any dialog still open is dismissed first so popupDialog refers to the one that the
		// button listeners close.
		if (popupDialog != null) {
			popupDialog.dismiss();
			popupDialog = null;
		}

		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.alert_prog_exit, null);

		TextView titleText = (TextView) view.findViewById(R.id.TXT_P_MESSAGE);
		titleText.setText("카드 정보를 삭제 하시겠습니까?\n잠금 방식도 삭제 됩니다.");

		Button deleteBtn = (Button) view.findViewById(R.id.BTN_POP_OK);
		deleteBtn.setBackgroundResource(R.drawable.i_button_black);

		deleteBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Closes the dialog before deleting; the deletion itself runs in deleteCard's
				// background task.
				popupDialog.dismiss();
				deleteCard();
			}
		});

		Button cancelBtn = (Button) view.findViewById(R.id.BTN_POP_CANCEL);
		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupDialog.dismiss();
			}
		});

		CustomDialog.Builder builder = new CustomDialog.Builder(activity, R.layout.popup_design_content_view);
		builder.setContentView(view);
		popupDialog = builder.create();
		popupDialog.show();
	}

	private void deleteCard() {

		if (task != null) {
			task.cancel(true);
		}

		task = new AsyncTask<Void, Void, Message>() {
			@Override
			protected void onPreExecute() {
				StaticObj.showPro(getActivity());
			}

			@Override
			protected Message doInBackground(Void... params) {

				Message msg = new Message();
				// Starts as 2 (failure); only a "00" result code changes it to 0.
				msg.what = 2;

				JNIHelper jObj = new JNIHelper(activity, false);

				if (jObj.bConnect()) {
					jObj.setCommandText("dbo.mbsp_m_cust_card_info");
					Vector<JNIPARAMETER> vtParam = new Vector<JNIPARAMETER>();

					vtParam.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(), "1")); // CMD타입
					vtParam.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(), "D")); // DEL_CHK:조건에 체크항목.
					vtParam.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(), StaticObj.sDpNum)); // TEL_NO
					vtParam.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(), StaticObj.loginInfo.getsJisaCD())); // 지사코드
					vtParam.add(new JNIPARAMETER(StaticObj.enumVT.typeLong.value(), StaticObj.enumDIR.typeInput.value(), 0)); // SEQ_NO:
					vtParam.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(), "")); // CARD_NO:카드번호
					vtParam.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(), "")); // VALID_MONTH:유효월
					vtParam.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeOutput.value(), "")); // 결과코드
					vtParam.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeOutput.value(), "")); // RES_MSG:결과메세지

					jObj.setParameter(vtParam);

					try {

						if (jObj.IsExcute(false)) {
							// Output indexes count every parameter, so 7 and 8 are the two outputs
							// at the end of the list.
							String resCode = jObj.OutPutString(7);
							String resMesg = jObj.OutPutString(8);

							// Only result code "00" is a success; a failed connection or call stays
							// a failure too.
							if (!resCode.equals("00")) {
								msg.obj = resMesg;
							} else {
								msg.what = 0;
							}
						}
					} catch (Exception e) {
						// After an exception msg is still 2, so the fixed failure alert is shown.
						return msg;
					} finally {
						jObj.ConnectClose();
					}
				}

				return msg;
			}

			@Override
			protected void onPostExecute(Message msg) {

				StaticObj.showStop("cardInfoDelete mySetFrag");
				task = null;

				// On success the local copy is wiped to match: card and email become empty
				// strings, the lock type is reset in preferences and StaticObj, and cardInfo is
				// emptied so updateCardState shows no card.
				if (msg.what == 0) {
					SharedPreferences.Editor editor = activity.getSharedPreferences(StaticObj.PREF_NAME, Activity.MODE_PRIVATE).edit();
					editor.putString(StaticObj.PREF_NAME + "_CARD_ENC", "");
					editor.putString(StaticObj.PREF_NAME + "_CARD_EMAIL", "");
					editor.putInt(StaticObj.PREF_NAME + "_CARD_LOCK_TYPE", StaticObj.CARD_LOCK_NO);
					editor.commit();
					StaticObj.CARD_LOCK_TYPE = StaticObj.CARD_LOCK_NO;
					StaticObj.cardInfo.setEnc(null);
					updateCardState();
					handler.sendMessage(Message.obtain(handler, 2, "삭제 되었습니다."));
				} else {
					// The server's message in msg.obj is not used here; a fixed failure text is
					// shown.
					handler.sendMessage(Message.obtain(handler, 2, "삭제가 실패 하였습니다.\n다시 시도해 주세요."));
				}
			}
		};

		task.execute(new Void[] { null, null, null });
	}

	private void onCardButton() {

		if (cardRegistered) {
			// No card is stored, so no temporary copy is passed on.
			StaticObj.cardInfoTmp = null;
			sendCardAct();
		} else {
			/*
			 * 카드 수정
			 */
			StaticObj.cardInfoTmp = new CARDINFO();
			StaticObj.cardInfoTmp.setEnc(StaticObj.cardInfo.getEnc());

			// Without a lock the card is decrypted here with a key built from StaticObj.sDpNum;
			// password and pattern locks hand the unlock to their own screens with nConfirmType 3,
			// and any other lock type does nothing.
			if (StaticObj.CARD_LOCK_TYPE == StaticObj.CARD_LOCK_NO) {

				String pass = StaticObj.sDpNum;
				pass = "" + Utility.fillZero(pass, 1, 16);

				String decrypt = StaticObj.getDecrypt(pass, StaticObj.cardInfoTmp.getEnc());

				// A result is accepted only when it contains the package name after its first
				// character; its first two |-separated fields are then taken as card number and
				// valid month.
				if (decrypt.indexOf(activity.getPackageName()) > 0) {
					String[] tmpSplit = Utility.split(decrypt, "|");
					StaticObj.cardInfoTmp.setsCardNo(tmpSplit[0]);
					StaticObj.cardInfoTmp.setsCardMonth(tmpSplit[1]);
					StaticObj.cardInfoTmp.setnLockType(StaticObj.CARD_LOCK_NO);
				} else {
					// Data that fails the check is erased locally in the same way as in
					// deleteCard, and the card screen then opens with no temporary card.
					SharedPreferences.Editor editor = activity.getSharedPreferences(StaticObj.PREF_NAME, Activity.MODE_PRIVATE).edit();
					editor.putString(StaticObj.PREF_NAME + "_CARD_ENC", "");
					editor.putString(StaticObj.PREF_NAME + "_CARD_EMAIL", "");
					editor.putInt(StaticObj.PREF_NAME + "_CARD_LOCK_TYPE", StaticObj.CARD_LOCK_NO);
					editor.commit();
					StaticObj.CARD_LOCK_TYPE = StaticObj.CARD_LOCK_NO;
					StaticObj.cardInfo.setEnc(null);
					StaticObj.cardInfoTmp = null;
					cardDelLine.setVisibility(View.GONE);
				}

				// The card screen opens in both branches.
				activity.startActivity(new Intent(activity.getApplicationContext(), CardInfoAct.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			} else if (StaticObj.CARD_LOCK_TYPE == StaticObj.CARD_LOCK_PASS) {

				Intent cardPass = new Intent(activity, CardPassAct.class);
				cardPass.putExtra("nConfirmType", 3);
				cardPass.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(cardPass);
			} else if (StaticObj.CARD_LOCK_TYPE == StaticObj.CARD_LOCK_PATTERN) {

				Intent cardPass = new Intent(activity, CardPatternAct.class);
				cardPass.putExtra("nConfirmType", 3);
				cardPass.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(cardPass);
			}
		}
	}

	/**
	 * 설정 저장
	 */
	private void saveSettings() {

		// These locals shadow the fields of the same names; only the trimmed local values are
		// validated.
		String autoSmsTel1 = phone1Edit.getText().toString().trim();
		String autoSmsTel2 = phone2Edit.getText().toString().trim();

		// Example: "010-1234-5678" becomes "01012345678", where "010" matches 01. and the
		// remaining 8 digits match \d{7,8}; numbers of 10 or 11 digits starting with 01 pass.
		Pattern telPattern = Pattern.compile("(01.)\\d{7,8}");

		boolean telCheck1 = true;
		boolean telCheck2 = true;

		// An empty number is allowed; a non-empty one must match once spaces and dashes are
		// removed.
		if (!TextUtils.isEmpty(autoSmsTel1))
			telCheck1 = telPattern.matcher(Utility.removeChars(Utility.removeChars(autoSmsTel1, " "), "-")).matches();

		// Stops at the first bad number, focusing that field before any server call is made.
		if (!telCheck1) {
			StaticObj.showToast("안심문자 번호가 잘못 되었습니다.\n다시 설정해 주세요");
			phone1Edit.requestFocus();
			phone1Edit.setSelectAllOnFocus(true);
			phone1Edit.setFocusableInTouchMode(true);
			return;
		}

		if (!TextUtils.isEmpty(autoSmsTel2))
			telCheck2 = telPattern.matcher(Utility.removeChars(Utility.removeChars(autoSmsTel2, " "), "-")).matches();

		if (!telCheck2) {
			StaticObj.showToast("안심문자 번호가 잘못 되었습니다.\n다시 설정해 주세요");
			phone2Edit.requestFocus();
			phone2Edit.setSelectAllOnFocus(true);
			phone2Edit.setFocusableInTouchMode(true);
			return;
		}

		// Cancels any running mileage or delete task, since the shared field is reused.
		if (task != null) {
			task.cancel(true);
			task = null;
		}

		// Read on the UI thread before the task starts, so doInBackground works from this copy
		// rather than from the view.
		final String recommendText = recommendEdit.getText().toString().trim();

		task = new AsyncTask<Void, Void, Message>() {
			@Override
			protected void onPreExecute() {
				StaticObj.showPro(getActivity());
			}

			@Override
			protected Message doInBackground(Void... params) {

				Message msg = new Message();

				// 추천인 쿠폰...
				if (!recommendFound && recommendChecked) {
					StaticObj.searchRecommend(recommendText, "1");
				}

				JNIHelper jObj = new JNIHelper(activity, false);

				try {
					if (jObj.bConnect()) {
						jObj.setCommandText("dbo.mbsp_m_cust_save_02");

						Vector<JNIPARAMETER> vtParam = new Vector<JNIPARAMETER>();

						vtParam.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(), "1")); // 타입
						vtParam.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(), StaticObj.loginInfo.getsCustNo())); // 고객번호
						vtParam.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(), StaticObj.loginInfo.getsJisaCD())); // 지사코드

						vtParam.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(), "")); // 성명
						vtParam.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(), "")); // 회사명

						vtParam.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(), "")); // 기본도착지
						vtParam.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(), "")); // 기본도착지주소
						vtParam.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(), "")); // 기본도착지전화번호
						vtParam.add(new JNIPARAMETER(StaticObj.enumVT.typeLong.value(), StaticObj.enumDIR.typeInput.value(), "")); // 기본도착지경도
						vtParam.add(new JNIPARAMETER(StaticObj.enumVT.typeLong.value(), StaticObj.enumDIR.typeInput.value(), "")); // 기본도착지위도
						vtParam.add(new JNIPARAMETER(StaticObj.enumVT.typeLong.value(), StaticObj.enumDIR.typeInput.value(), "")); // 기본도착지X좌표
						vtParam.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeOutput.value(), "")); // 결과코드
						vtParam.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeOutput.value(), "")); // 결과메세지

						vtParam.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(), "")); // 이메일

						if (taksong == 1) {
							vtParam.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(), "1")); // 탁송여부
						} else {
							vtParam.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(), "0")); // 탁송여부
						}

						vtParam.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(), gearType)); // 기어종류
						vtParam.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(), StaticObj.sDpNum)); // TELNO
						vtParam.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(), smsAuto)); // 자동문자 사용여부

						jObj.setParameter(vtParam);

						// Output indexes count every parameter, so 11 and 12 are the result code
						// and message that follow the eleven inputs.
						if (jObj.IsExcute(false)) {
							String resCode = jObj.OutPutString(11);

							msg.what = 0;
							msg.obj = "";

							// Any code other than "00" becomes an alert that shows the server's
							// message.
							if (!resCode.equals("00")) {
								msg.what = 2;
								msg.obj = jObj.OutPutString(12);
							}

							return msg;
						}
					}
				} catch (Exception e) {
					// A null Message means an exception, and the final return covers a missing
					// connection or a failed call; in both cases onPostExecute only hides the
					// progress indicator.
					return null;
				} finally {
					jObj.ConnectClose();
				}

				return null;
			}

			@Override
			protected void onCancelled() {

				StaticObj.showStop("mySetSave onCancelled");
			}

			@Override
			protected void onPostExecute(Message msg) {

				// The choices are stored in preferences and loginInfo only on success, so the next
				// applyLoginInfo shows them; the phone numbers are read again from the fields.
				if (msg != null) {
					if (msg.what == 0) {

						SharedPreferences.Editor editor = activity.getApplicationContext().getSharedPreferences(StaticObj.PREF_NAME, Activity.MODE_PRIVATE).edit();
						editor.putBoolean(StaticObj.PREF_NAME + "_FirstSetting", true);
						editor.putString(StaticObj.PREF_NAME + "_CARTYPE", gearType);
						editor.putInt(StaticObj.PREF_NAME + "_AUTO_SMS", smsAuto);
						editor.putString(StaticObj.PREF_NAME + "_AUTO_SMS_TEL1", phone1Edit.getText().toString().trim());
						editor.putString(StaticObj.PREF_NAME + "_AUTO_SMS_TEL2", phone2Edit.getText().toString().trim());
						editor.commit();

						StaticObj.loginInfo.setnTaksong(taksong);
						StaticObj.loginInfo.setsGearType(gearType);

						// Leaves the screen only after a successful save; an error alert keeps it
						// open.
						finishAndNavigate();
					} else {
						StaticObj.alertNotice(msg);
					}
				}

				// Progress is hidden in every case, including a null result.
				StaticObj.showStop("mySetSave");
			}
		};
		task.execute(new Void[] { null, null, null });
	}

	/**
	 * Also used by BTN_CANCEL, so FirstSetting becomes true whether or not anything was saved.
	 */
	private void finishAndNavigate() {

		activity.finish();

		// finish() only requests the close, so activity is still usable for the preference write
		// and the navigation below.
		activity.getSharedPreferences(StaticObj.PREF_NAME, Activity.MODE_PRIVATE).edit().putBoolean(StaticObj.PREF_NAME + "_FirstSetting", true).commit();

		// fromHome returns to the main view through StaticObj; otherwise DestAct opens with ISMENU
		// set to true.
		if (fromHome) {
			StaticObj.mainActView();
		} else {
			Intent navi = new Intent(activity, DestAct.class);
			navi.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			navi.putExtra("ISMENU", true);
			activity.startActivity(navi);
		}
	}

	private void updateGearRadio() {

		// Exactly "0" selects auto; "1" and any other value select stick.
		if (gearType.equals("0")) {
			autoButton.setBackgroundResource(R.mipmap.radio_on);
			stickButton.setBackgroundResource(R.mipmap.radio_off);
		} else {
			autoButton.setBackgroundResource(R.mipmap.radio_off);
			stickButton.setBackgroundResource(R.mipmap.radio_on);
		}
	}

	public void sendCardAct() {

		// Starting an activity from the application context requires FLAG_ACTIVITY_NEW_TASK.
		activity.startActivity(new Intent(activity.getApplicationContext(), CardInfoAct.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}
