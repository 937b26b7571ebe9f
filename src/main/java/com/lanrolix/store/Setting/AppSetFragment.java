/*
 * Settings screen for three push-notification flags: a master switch plus rider and order-change
 * switches. onStart copies the flags from StaticObj.loginInfo into booleans, each click toggles
 * one and redraws through onChangedCheck, and the save button sends all three to a stored
 * procedure through JNIHelper on an AsyncTask. Only after the server returns code "00" are the
 * values written back to loginInfo and the screen closed. The sub-switches can change only while
 * the master switch is on.
 */
package com.lanrolix.store.Setting;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lanrolix.JNIHelper;
import com.lanrolix.JNIPARAMETER;
import com.lanrolix.R;
import com.lanrolix.StaticObj;
import com.lanrolix.store.MainAct;

import java.util.Vector;

public class AppSetFragment extends Fragment implements View.OnClickListener {

	/**
	 * Set in onAttach and used to finish the screen, to start MainAct and as the JNIHelper
	 * context.
	 */
	private Activity activity = null;

	Button pushButton, riderCheckButton, ordCheckButton;

	TextView riderText, ordText;

	/**
	 * On-screen state: a loginInfo value of 1 maps to true. onStart reloads these, so unsaved
	 * toggles are lost whenever the fragment restarts.
	 */
	boolean pushChk = true;
	boolean pushRiderChk = true;
	boolean pushOrdChk = true;

	/**
	 * Holds at most one save; saveApp cancels the previous one before starting another.
	 */
	AsyncTask<Void, Void, ?> saveTask = null;

	public static AppSetFragment newInstance() {
		AppSetFragment fragment = new AppSetFragment();
		// Retained across configuration changes, so fields such as saveTask survive recreation of
		// the activity, and onAttach supplies the new activity.
		fragment.setRetainInstance(true);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.act_app_setting, container, false);

		pushButton = (Button) rootView.findViewById(R.id.BTN_PUSH);

		riderCheckButton = (Button) rootView.findViewById(R.id.CHK_RIDER);
		ordCheckButton = (Button) rootView.findViewById(R.id.CHK_ORD);

		riderText = (TextView) rootView.findViewById(R.id.TXT_RIDER);
		ordText = (TextView) rootView.findViewById(R.id.TXT_ORD);
		
		riderCheckButton.setOnClickListener(this);
		ordCheckButton.setOnClickListener(this);

		riderText.setOnClickListener(this);
		ordText.setOnClickListener(this);

		pushButton.setOnClickListener(this);

		((Button) rootView.findViewById(R.id.BTN_SAVE)).setOnClickListener(this);
		
		((Button) rootView.findViewById(R.id.BTN_CANCEL)).setOnClickListener(this);

		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();

		// Any value other than 1 counts as off.
		pushChk = (StaticObj.loginInfo.getnPush() == 1) ? true : false;
		pushRiderChk = (StaticObj.loginInfo.getnBecahPush() == 1) ? true : false;
		pushOrdChk = (StaticObj.loginInfo.getnOrdChangPush() == 1) ? true : false;

		onChangedCheck();

	}
	
	@Override
	public void onClick(View v) {
		
		if(v.getId() == R.id.BTN_SAVE) {
			
			saveApp();
			
		} else if(v.getId() == R.id.BTN_CANCEL) {
			
			exitApp();
			
		} else if (v.getId() == R.id.BTN_PUSH) {
			
			if (pushChk) {
				pushChk = false;
			} else {
				pushChk = true;
			}
			
			onChangedCheck();
			
		} else if (v.getId() == R.id.TXT_RIDER || v.getId() == R.id.CHK_RIDER) {
			
			// While the master switch is off, these clicks are ignored; the sub-flags keep their
			// values and are still sent on save.
			if (pushChk) {
				
				if (pushRiderChk) {
					pushRiderChk = false;
				} else {
					pushRiderChk = true;
				}
				
				onChangedCheck();
			}
			
		} else if (v.getId() == R.id.TXT_ORD || v.getId() == R.id.CHK_ORD) {
			
			if (pushChk) {
				
				if (pushOrdChk) {
					pushOrdChk = false;
				} else {
					pushOrdChk = true;
				}
				
				onChangedCheck();
			}
		}
		
	}

	/**
	 * Finishes first, then opens MainAct in a new task only when StaticObj.mainAct is null.
	 */
	private void exitApp() {

		activity.finish();
		
		if(StaticObj.mainAct == null) {
    		activity.startActivity(new Intent(activity, MainAct.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    	}

	}

	private void saveApp() {

		// loginInfo is updated only after the server reports success.
		final int nPush = (pushChk == true) ? 1 : 0;
		// The flags are captured as finals before the task starts, so toggles made during the
		// request change neither what is sent nor what is written back.
		final int nOrdChangPush = (pushOrdChk == true) ? 1 : 0;
		final int nBecahPush = (pushRiderChk == true) ? 1 : 0;

		if (saveTask != null) {
			// A cancelled task runs onCancelled, which stops the progress display, instead of
			// onPostExecute.
			saveTask.cancel(true);
			saveTask = null;
		}

		saveTask = new AsyncTask<Void, Void, Message>() {

			@Override
			protected void onPreExecute() {
				StaticObj.showPro("appSetSave");
			}

			@Override
			protected Message doInBackground(Void... args) {

				Message msg = new Message();

				JNIHelper jniHelper = new JNIHelper(activity, false);

				if (jniHelper.bConnect()) {

					jniHelper.setCommandText("dbo.mbsp_m_cust_push_alaram");

					// Parameter order: a fixed "1", customer number, sJisaCD, then nPush,
					// nBecahPush and nOrdChangPush as longs, then two output strings read back at
					// indexes 6 and 7.
					Vector<Object> vPara = new Vector<Object>();

					vPara.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(),
							"1"));
					vPara.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(),
							StaticObj.loginInfo.getsCustNo()));
					vPara.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(),
							StaticObj.loginInfo.getsJisaCD()));
					vPara.add(new JNIPARAMETER(StaticObj.enumVT.typeLong.value(), StaticObj.enumDIR.typeInput.value(),
							nPush));
					vPara.add(new JNIPARAMETER(StaticObj.enumVT.typeLong.value(), StaticObj.enumDIR.typeInput.value(),
							nBecahPush));
					vPara.add(new JNIPARAMETER(StaticObj.enumVT.typeLong.value(), StaticObj.enumDIR.typeInput.value(),
							nOrdChangPush));
					vPara.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeOutput.value(),
							""));
					vPara.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeOutput.value(),
							""));

					jniHelper.setParameter(vPara);

					try {

						if (jniHelper.IsExcute(false)) {
							String strRetCode = jniHelper.OutPutString(6);//strRetCode
							
							msg.what = 0;
							msg.obj = "";
							
							// Any return code other than "00" yields what = 2, carrying the
							// message from output 7.
							if (!strRetCode.equals("00")) {

								msg.what = 2;
								msg.obj = jniHelper.OutPutString(7);//strRetMsg

							}

							return msg;
						}

					} catch (Exception e) {
						// An exception, a failed connect or a failed execute all end in null. The
						// finally block closes the connection even after a return.
						return null;
					} finally {

						jniHelper.ConnectClose();

					}
				}

				return null;
			}

			@Override
			protected void onPostExecute(Message msg) {
				// Runs on the UI thread; loginInfo changes only on what == 0, so a failed save
				// keeps the previous stored flags.
				if (msg != null && msg.what == 0) {
					StaticObj.loginInfo.setnPush(nPush);
					StaticObj.loginInfo.setnOrdChangPush(nOrdChangPush);
					StaticObj.loginInfo.setnBecahPush(nBecahPush);
				}
				onSaveResult(msg);
			}

			@Override
			protected void onCancelled() {
				StaticObj.showStop("appSetSave onCancelled");
			}
		};

		saveTask.execute(null, null, null);

	}

	/**
	 * A null result only hides the progress display and shows no alert.
	 */
	private void onSaveResult(Message msg) {

		StaticObj.showStop("appSetSave");

		if (msg != null) {

			if (msg.what == 0) {//저장성공

				exitApp();

			} else {
				StaticObj.alertNotice(msg);
			}

		}
	}

	/**
	 * Redraws from the three booleans. With the master switch off, the labels turn grey and the
	 * checkbox buttons are disabled, but their on/off images still show the stored sub-flags.
	 */
	private void onChangedCheck() {

		if (pushChk) {

			pushButton.setBackgroundResource(R.mipmap.chk_circle_on);
			riderText.setTextColor(Color.BLACK);
			ordText.setTextColor(Color.BLACK);
			
			riderCheckButton.setEnabled(true);
			ordCheckButton.setEnabled(true);

		} else {

			pushButton.setBackgroundResource(R.mipmap.chk_circle_off);
			riderText.setTextColor(Color.GRAY);
			ordText.setTextColor(Color.GRAY);
			
			riderCheckButton.setEnabled(false);
			ordCheckButton.setEnabled(false);

		}
		
		if (pushRiderChk) {
			riderCheckButton.setBackgroundResource(R.mipmap.chkbox_on);
		} else {
			riderCheckButton.setBackgroundResource(R.mipmap.chkbox_off);
		}
		
		if (pushOrdChk) {
			ordCheckButton.setBackgroundResource(R.mipmap.chkbox_on);
		} else {
			ordCheckButton.setBackgroundResource(R.mipmap.chkbox_off);
		}
		
	}
}
