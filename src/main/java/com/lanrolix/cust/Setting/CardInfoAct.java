/*
 * Runs the settings screen where a customer enters, masks, saves or deletes a payment card and
 * picks how the card is locked. The card's working state lives in the shared
 * StaticObj.cardInfoTmp, which validateCardInput builds from the inputs and saveCard fills with an
 * encrypted blob before saveCardToServer registers it. When the server answers "00",
 * messageHandler receives what 0 and saveCardPrefs copies the blob into StaticObj.cardInfo and
 * preferences. deleteCard runs the same stored procedure in delete mode and clears that state.
 * Lock changes are handed off to the password or pattern activities, and onResume re-reads the
 * lock type they leave in cardInfoTmp.
 */
package com.lanrolix.cust.Setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrolix.Charge.BANKINFO;
import com.lanrolix.Charge.BankListAdapter;
import com.lanrolix.JNIHelper;
import com.lanrolix.JNIPARAMETER;
import com.lanrolix.R;
import com.lanrolix.StaticObj;
import com.lanrolix.Util.CustomDialog;
import com.lanrolix.Util.Utility;
import com.lanrolix.cust.CARDINFO;
import com.shehabic.droppy.DroppyMenuCustomItem;
import com.shehabic.droppy.DroppyMenuPopup;

import java.util.Calendar;
import java.util.Vector;

public class CardInfoAct extends Activity implements View.OnClickListener {

	TextView deleteText, lockTypeText, dateWarningText;
	
	EditText cardNoPart1Edit, cardNoPart2Edit, cardNoPart3Edit, cardNoPart4Edit, yearEdit, monthEdit, emailEdit;
	
	LinearLayout etcLayout;
	
	/**
	 * Set while a FocusAdvanceWatcher is moving focus, so a text change fired during that move is
	 * not handled again.
	 */
	boolean isTextUpdating = false;
	
	/**
	 * Messages with what 0 finish a successful save; what 2 carries a notice text in obj that is
	 * shown in an alert.
	 */
	Handler messageHandler;
	
	DroppyMenuPopup lockMenuPopup;
	DroppyMenuPopup.Builder lockMenuBuilder;
	
	/**
	 * Lock option last chosen from the menu or derived from the stored lock type in onResume.
	 */
	BANKINFO selectedBank = null;
	BankListAdapter bankListAdapter;
	/**
	 * Lock menu entries in a fixed order: password (type 1), pattern (type 2), none (type 0);
	 * onResume picks entries by these indices, so the order must not change.
	 */
	Vector<BANKINFO> bankList = new Vector<BANKINFO>();
	Dialog dialog = null;
	/**
	 * One task slot shared by saving and deleting; starting either cancels any task still pending.
	 */
	AsyncTask<Void, Void, ?> saveTask;
	
	/**
	 * Width used both for the zero-filled encryption key and as the unit the plain text is padded
	 * to.
	 */
	final int blockSize = 16;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.act_card);		
		// Kept current because the lock menu builder and JNIHelper are given StaticObj.g_Context
		// rather than this.
		StaticObj.g_Context = this;
		
		StaticObj.txtTitleBg((TextView)findViewById(R.id.TXT_TITLE));
		
		this.etcLayout = (LinearLayout) findViewById(R.id.LINE_CARD_ETC);
		this.dateWarningText = (TextView) findViewById(R.id.TXT_CARD_DATE_WARING);
		
		this.deleteText = (TextView) findViewById(R.id.TXT_CARD_DEL);
		
		this.cardNoPart1Edit = (EditText) findViewById(R.id.EDIT_CARD_NO_1);
		this.cardNoPart2Edit = (EditText) findViewById(R.id.EDIT_CARD_NO_2);
		this.cardNoPart3Edit = (EditText) findViewById(R.id.EDIT_CARD_NO_3);
		this.cardNoPart4Edit = (EditText) findViewById(R.id.EDIT_CARD_NO_4);
		this.yearEdit = (EditText) findViewById(R.id.EDIT_CARD_YEAR);
		this.monthEdit = (EditText) findViewById(R.id.EDIT_CARD_MONTH);
		this.emailEdit = (EditText) findViewById(R.id.EDIT_CARD_EMAIL);
		
		this.lockTypeText = (TextView) findViewById(R.id.TXT_LOCK_TYPE);
		
		// Each watcher moves focus along the sequence part 1, 2, 3, 4, month, year, email once its
		// field is long enough.
		cardNoPart1Edit.addTextChangedListener(new FocusAdvanceWatcher(cardNoPart1Edit.getId()));
		cardNoPart2Edit.addTextChangedListener(new FocusAdvanceWatcher(cardNoPart2Edit.getId()));
		cardNoPart3Edit.addTextChangedListener(new FocusAdvanceWatcher(cardNoPart3Edit.getId()));
		cardNoPart4Edit.addTextChangedListener(new FocusAdvanceWatcher(cardNoPart4Edit.getId()));
		monthEdit.addTextChangedListener(new FocusAdvanceWatcher(monthEdit.getId()));
		yearEdit.addTextChangedListener(new FocusAdvanceWatcher(yearEdit.getId()));
		
		this.deleteText.setOnClickListener(this);
		this.lockTypeText.setOnClickListener(this);
		
		((Button)findViewById(R.id.BTN_SAVE)).setOnClickListener(this);
		((Button)findViewById(R.id.BTN_CLOSE)).setOnClickListener(this);
		((Button)findViewById(R.id.BTN_BACK)).setOnClickListener(this);
		
		// Starting with an empty card with no lock lets the later null checks on cardInfoTmp treat
		// this case as "no card entered yet".
		if(StaticObj.cardInfoTmp == null){
			StaticObj.cardInfoTmp = new CARDINFO();
			StaticObj.cardInfoTmp.setnLockType(StaticObj.CARD_LOCK_NO);
		}
		refreshCardFields();
		initLockMenu();
		
		this.messageHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what == 0){
					saveCardPrefs();
				} else if(msg.what == 2){
					StaticObj.alertNotice(msg);
				}
			}
		};
		
		
	}
	
	/**
	 * Closes the screen, then commits the lock type, email and Base64 form of the encrypted card
	 * to preferences and copies the blob and email into StaticObj.cardInfo. Reached only through
	 * messageHandler, after a server save or when a card is already saved.
	 */
	private void saveCardPrefs(){
		finish();
		StaticObj.showToast("저장 되었습니다.");
		StaticObj.cardInfo.setEnc(StaticObj.cardInfoTmp.getEnc());
		
		String sEmail = this.emailEdit.getText().toString().trim();
		
		this.getApplicationContext().getSharedPreferences(StaticObj.PREF_NAME,0).edit().putInt(StaticObj.PREF_NAME+"_CARD_LOCK_TYPE", StaticObj.cardInfoTmp.getnLockType()).commit();
		this.getApplicationContext().getSharedPreferences(StaticObj.PREF_NAME,0).edit().putString(StaticObj.PREF_NAME+"_CARD_EMAIL", sEmail).commit();
		String enc = new String(Base64.encodeToString(StaticObj.cardInfoTmp.getEnc(), 0));
		this.getApplicationContext().getSharedPreferences(StaticObj.PREF_NAME,0).edit().putString(StaticObj.PREF_NAME+"_CARD_ENC", enc).commit();
		
		StaticObj.cardInfo.setsEmail(sEmail);
	}
	
	/**
	 * Does nothing when the chosen type equals the current one. Setting a lock from none opens the
	 * matching activity with confirm type 1. Removing or switching a lock opens the activity of
	 * the current lock with confirm type 0 (remove) or 2 (switch), e.g. pattern to password opens
	 * CardPatternAct with 2. The type is not changed here; onResume reads what those activities
	 * store.
	 */
	private void changeLockType(BANKINFO i){
		if(StaticObj.cardInfoTmp.getnLockType() != i.getnType()){
			if(StaticObj.cardInfoTmp.getnLockType() == StaticObj.CARD_LOCK_NO){
				if(i.getnType() == 1){
					Intent intent = new Intent(this, CardPassAct.class);
					intent.putExtra("nConfirmType", 1);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				} else if(i.getnType() == 2){
					Intent intent = new Intent(this, CardPatternAct.class);
					intent.putExtra("nConfirmType", 1);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			} else if(StaticObj.cardInfoTmp.getnLockType() == StaticObj.CARD_LOCK_PASS){
				if(i.getnType() == 0){
					Intent intent = new Intent(this, CardPassAct.class);
					intent.putExtra("nConfirmType", 0);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				} else if(i.getnType() == 2){
					Intent intent = new Intent(this, CardPassAct.class);
					intent.putExtra("nConfirmType", 2);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			} else if(StaticObj.cardInfoTmp.getnLockType() == StaticObj.CARD_LOCK_PATTERN){
				if(i.getnType() == 0){
					Intent intent = new Intent(this, CardPatternAct.class);
					intent.putExtra("nConfirmType", 0);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				} else if(i.getnType() == 1){
					Intent intent = new Intent(this, CardPatternAct.class);
					intent.putExtra("nConfirmType", 2);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			}
		}
	}
	
	private void initLockMenu(){
		bankList.clear();
		bankList.add(new BANKINFO("비밀번호", 1));
		bankList.add(new BANKINFO("패턴", 2));
		bankList.add(new BANKINFO("미사용", 0));
		
		lockMenuBuilder = new DroppyMenuPopup.Builder(StaticObj.g_Context, lockTypeText);
		DroppyMenuCustomItem customView1 = new DroppyMenuCustomItem(R.layout.droppy_list);
        lockMenuBuilder.addMenuItem(customView1);
        // The popup is opened from onClick only after the card input validates, so it must not
        // open on its own when the anchor is tapped.
        lockMenuBuilder.triggerOnAnchorClick(false);
        
        lockMenuPopup = lockMenuBuilder.build();
		
        // The label follows the stored lock type; any value other than the three known types
        // leaves the label as it was.
        if(StaticObj.cardInfoTmp != null){
        	if(StaticObj.cardInfoTmp.getnLockType() == StaticObj.CARD_LOCK_NO){
    			lockTypeText.setText("미사용");
    		} else if(StaticObj.cardInfoTmp.getnLockType() == StaticObj.CARD_LOCK_PASS){
    			lockTypeText.setText("비밀번호");
    		} else if(StaticObj.cardInfoTmp.getnLockType() == StaticObj.CARD_LOCK_PATTERN){
    			lockTypeText.setText("패턴");
    		}
        } else {
        	lockTypeText.setText("미사용");
        }
	}
	
	/**
	 * With an encrypted card present, only the first two groups of the stored number are shown,
	 * the rest and the expiry are masked, and all these fields are locked against editing.
	 * Otherwise the fields are cleared and editable. The email always comes from
	 * StaticObj.cardInfo, not from the temporary card.
	 */
	private void refreshCardFields(){
		if(StaticObj.cardInfoTmp != null && StaticObj.cardInfoTmp.getEnc() != null){
			cardNoPart1Edit.setText(Utility.getCardNumber(StaticObj.cardInfoTmp.getsCardNo(), 1));
			cardNoPart2Edit.setText(Utility.getCardNumber(StaticObj.cardInfoTmp.getsCardNo(), 2));				
			cardNoPart3Edit.setText(("****"));
			cardNoPart4Edit.setText(("****"));
			yearEdit.setText(("**"));
			monthEdit.setText(("**"));
			
			cardNoPart1Edit.setBackground(null);
			cardNoPart2Edit.setBackground(null);
			cardNoPart3Edit.setBackground(null);
			cardNoPart4Edit.setBackground(null);
			yearEdit.setBackground(null);
			monthEdit.setBackground(null);
			
			cardNoPart1Edit.setEnabled(false); cardNoPart1Edit.setClickable(false);
			cardNoPart2Edit.setEnabled(false); cardNoPart2Edit.setClickable(false);
			cardNoPart3Edit.setEnabled(false); cardNoPart3Edit.setClickable(false);
			cardNoPart4Edit.setEnabled(false); cardNoPart4Edit.setClickable(false);
			yearEdit.setEnabled(false); yearEdit.setClickable(false);
			monthEdit.setEnabled(false); monthEdit.setClickable(false);
		} else {			
			cardNoPart1Edit.setText(("")); 
			cardNoPart2Edit.setText(("")); 
			cardNoPart3Edit.setText(("")); 
			cardNoPart4Edit.setText(("")); 
			yearEdit.setText(("")); 
			monthEdit.setText(("")); 
			
			cardNoPart1Edit.setEnabled(true); cardNoPart1Edit.setClickable(true);
			cardNoPart2Edit.setEnabled(true); cardNoPart2Edit.setClickable(true);
			cardNoPart3Edit.setEnabled(true); cardNoPart3Edit.setClickable(true);
			cardNoPart4Edit.setEnabled(true); cardNoPart4Edit.setClickable(true);
			yearEdit.setEnabled(true); yearEdit.setClickable(true);
			monthEdit.setEnabled(true); monthEdit.setClickable(true);
		}
		this.emailEdit.setText(StaticObj.cardInfo.getsEmail());
	}
	
	/**
	 * Builds the menu's list adapter once, on the first opening; it is called after show(), and a
	 * failure to find the list view is caught and leaves the adapter unset so a later opening
	 * tries again.
	 */
	private void populateLockList(){
		if(bankListAdapter == null){
			ListView list = null;
        	try {
        		list = (ListView)lockMenuPopup.getMenuView().findViewById(R.id.Droppy_List);
			} catch (Exception e) {
				e.printStackTrace();
			}
        	
        	if(list != null){
        		bankListAdapter = new BankListAdapter(CardInfoAct.this);
    			for(BANKINFO bi : bankList){
    				bankListAdapter.addItem(bi);	
    			}
    			list.setAdapter(bankListAdapter);
    			list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
    				@Override
    				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
    					try {
    						// An index outside bankList is ignored and leaves the previous
    						// selection in place.
    						selectedBank = bankList.get(arg2);
						} catch (Exception e) {}
    					
    					if(selectedBank != null){
    						changeLockType(selectedBank);
    					}
    					
    					try {
    						if(lockMenuPopup != null) lockMenuPopup.dismiss(false);
						} catch (Exception e) {}
    				}
    	        });
        	}
		}
	}
	
	/**
	 * Any dialog still open is dismissed first so only one confirmation exists at a time.
	 */
	private void showDeleteConfirm(){
		if(dialog != null){
			dialog.dismiss();
			dialog = null;
		}
		
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		View msglayout = inflater.inflate(R.layout.alert_prog_exit, null);
		((TextView) msglayout.findViewById(R.id.TXT_P_MESSAGE)).setText("카드 정보를 삭제 하시겠습니까?\n잠금 방식도 삭제 됩니다.");
		Button okBtn = (Button) msglayout.findViewById(R.id.BTN_POP_OK);
		okBtn.setBackgroundResource(R.drawable.i_button_black);
		okBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				deleteCard();
			}
		});
		Button cancelBtn = (Button) msglayout.findViewById(R.id.BTN_POP_CANCEL);
		cancelBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		CustomDialog.Builder builder = new CustomDialog.Builder(this, R.layout.popup_design_content_view);
		builder.setContentView(msglayout);
		
		dialog = builder.create();
		dialog.show();
	} 
	
	/**
	 * Calls the card stored procedure in mode "D" with empty card fields. On "00" it clears the
	 * stored blob, email and lock type in preferences and in StaticObj, hides the extra options
	 * and reopens the inputs for a new card.
	 */
	private void deleteCard(){
		if(saveTask != null) saveTask.cancel(true);
    	saveTask = new AsyncTask<Void, Void, Message>() {
			@Override
			protected void onPreExecute() {
				StaticObj.showPro("cardInfoDelete");
			}

			@Override
			protected Message doInBackground(Void... params) {
				Message msg = new Message();
				// deleted only when the server answers "00"
				msg.what = 2;
				msg.obj = "삭제 실패 하였습니다.";
				JNIHelper cQuery = new JNIHelper(StaticObj.g_Context, false);
				
				// If the connection fails, the default failure message prepared above is returned.
				if (cQuery.bConnect()) {
					cQuery.setCommandText("dbo.mbsp_m_cust_card_info");
					Vector<JNIPARAMETER> parameter = new Vector<JNIPARAMETER>();
					parameter.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(), "1"));
					parameter.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(), "D"));
					parameter.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(), StaticObj.sDpNum));
					parameter.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(), StaticObj.loginInfo.getsJisaCD()));
					parameter.add(new JNIPARAMETER(StaticObj.enumVT.typeLong.value(), StaticObj.enumDIR.typeInput.value(), 0));
					parameter.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(), ""));
					parameter.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(), ""));
					parameter.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeOutput.value(), ""));
					parameter.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeOutput.value(), ""));
					
					cQuery.setParameter(parameter);

					try {
						if (cQuery.IsExcute(false)) {
							// Indices 7 and 8 are the two output parameters added last: a result
							// code and a server message.
							String sGub = cQuery.OutPutString(7);
							String Msg = cQuery.OutPutString(8);

							if (!sGub.equals("00")) {
								msg.obj = Msg;
							} else {
								msg.what = 0;
							}
						}
					} catch (Exception e) {
						 
					} finally {
						cQuery.ConnectClose();
					}
				}
				return msg;
			}

			@Override
			protected void onPostExecute(Message result) {
				StaticObj.showStop("cardInfoDelete");
				saveTask = null;
				if(result.what == 0){
					SharedPreferences.Editor e = CardInfoAct.this.getApplicationContext().getSharedPreferences(StaticObj.PREF_NAME,0).edit();
					e.putString(StaticObj.PREF_NAME+"_CARD_ENC", "");
					e.putString(StaticObj.PREF_NAME+"_CARD_EMAIL", "");
					e.putInt(StaticObj.PREF_NAME+"_CARD_LOCK_TYPE", StaticObj.CARD_LOCK_NO);
					e.commit();
					
					StaticObj.CARD_LOCK_TYPE = StaticObj.CARD_LOCK_NO;
					
					StaticObj.cardInfo.setEnc(null);
					StaticObj.cardInfoTmp = null;
					etcLayout.setVisibility(View.GONE);
					lockTypeText.setText("미사용");
					refreshCardFields();
				}
				// Success also reaches the user as a notice (what 2), so saveCardPrefs is not run
				// after a deletion.
				messageHandler.sendMessage(Message.obtain(messageHandler, 2, result.what == 2 ? result.obj : "삭제 되었습니다."));
			}
    	};
    	saveTask.execute(new Void[] { null, null,  null });
	}
	
	/**
	 * Moves focus to the next field once the watched field holds minLength characters: 4 for card
	 * groups, 2 for month and year. Example: typing the fourth digit into part 1 focuses part 2.
	 */
	private class FocusAdvanceWatcher implements TextWatcher {
		int viewId, minLength=4;
		EditText nextField;
		FocusAdvanceWatcher(int vid){
			this.viewId = vid;
		}
		@Override
		public void afterTextChanged(Editable s) {
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// nextField and minLength depend only on viewId, so they are re-derived on every
			// change; month leads to year and year to email.
			if(viewId == R.id.EDIT_CARD_NO_1){
				nextField = cardNoPart2Edit;
			} else if(viewId == R.id.EDIT_CARD_NO_2){
				nextField = cardNoPart3Edit;
			} else if(viewId == R.id.EDIT_CARD_NO_3){
				nextField = cardNoPart4Edit;
			} else if(viewId == R.id.EDIT_CARD_NO_4){
				nextField = monthEdit;
			} else if(viewId == R.id.EDIT_CARD_MONTH){
				nextField = yearEdit;
				minLength = 2;
			} else if(viewId == R.id.EDIT_CARD_YEAR){
				nextField = emailEdit;
				minLength = 2;
			}			
			
			if(!isTextUpdating){
				isTextUpdating = true;
				
				if(s.length() >= minLength){
					nextField.requestFocus();
					nextField.setSelectAllOnFocus(true);
					nextField.setFocusableInTouchMode(true);
				}
				
				isTextUpdating = false;
			}
		}	
	}

	/**
	 * Runs only while no encrypted card exists; with one, it returns true without reading the
	 * inputs. Year is read as two digits and 2000 is added, so "25" is compared as 2025. The
	 * expiry checks come before the month range check, so month 13 in a future year is rejected
	 * only by the range check. On success it replaces cardInfoTmp, splitting the number into the
	 * first 8 characters (kept locally) and the rest (sent to the server).
	 */
	private boolean validateCardInput(){
		if(StaticObj.cardInfoTmp == null || StaticObj.cardInfoTmp.getEnc() == null){			
			StringBuilder sb = new StringBuilder();
			sb.append(cardNoPart1Edit.getText().toString().trim())
			.append(cardNoPart2Edit.getText().toString().trim())
			.append(cardNoPart3Edit.getText().toString().trim())
			.append(cardNoPart4Edit.getText().toString().trim());
			
			String cardNo = sb.toString();
			int year = Utility.StringToInt(yearEdit.getText().toString().trim());
			int month = Utility.StringToInt(monthEdit.getText().toString().trim());
			
			// Formatted before the 2000 is added, so the stored year stays two digits and month 5
			// becomes "05".
			String sY = String.format("%02d", year);
			String sM = String.format("%02d", month);
			
			Calendar cal = Calendar.getInstance();
			int currentYear = cal.get(Calendar.YEAR);
			int currentMonth = cal.get(Calendar.MONTH) + 1;
					
			year += 2000;
			// Requires at least 14 characters once hyphens are removed, e.g. 16 digits pass and 13
			// fail.
			if(TextUtils.isEmpty(Utility.removeChars(cardNo, "-")) || Utility.removeChars(cardNo, "-").trim().length() < 14){
				StaticObj.showToast("카드번호를 입력해 주세요.");
				this.cardNoPart1Edit.requestFocus();
				this.cardNoPart1Edit.setSelectAllOnFocus(true);
				this.cardNoPart1Edit.setFocusableInTouchMode(true);
				return false;
			} else if(year < currentYear){
				StaticObj.showToast("이미 지난 유효기간입니다.");
				this.yearEdit.requestFocus();
				this.yearEdit.setSelectAllOnFocus(true);
				this.yearEdit.setFocusableInTouchMode(true);
				return false;
			} else if(year == currentYear && month < currentMonth){
				StaticObj.showToast("이미 지난 유효기간입니다.");
				this.monthEdit.requestFocus();
				this.monthEdit.setSelectAllOnFocus(true);
				this.monthEdit.setFocusableInTouchMode(true);
				return false;
			} else if(!(month <= 12 && month > 0)){
				StaticObj.showToast("유효기간 [월]이 잘못 입력 되었습니다.");
				this.monthEdit.requestFocus();
				this.monthEdit.setSelectAllOnFocus(true);
				this.monthEdit.setFocusableInTouchMode(true);
				return false;
			}
			
			
			StaticObj.cardInfoTmp = new CARDINFO();
			StaticObj.cardInfoTmp.setsCardNo(cardNo.substring(0, 8));
			StaticObj.cardInfoTmp.setsCardNoSvr(cardNo.substring(8));
			StaticObj.cardInfoTmp.setsCardYear(sY);
			StaticObj.cardInfoTmp.setsCardMonth(sM);
		}
		return true;
	}
	
	/**
	 * An empty email is accepted; any other text must pass Utility.IsEmail. When
	 * StaticObj.cardInfo already holds a blob, nothing is re-encrypted or sent and the save goes
	 * straight to saveCardPrefs. Otherwise the inputs are validated, the first 8 digits, month and
	 * package name are encrypted once, and the rest goes to the server.
	 */
	private void saveCard(){
		String sEmail = this.emailEdit.getText().toString().trim();
		if(TextUtils.isEmpty(sEmail) || Utility.IsEmail(sEmail)){
			if(StaticObj.cardInfo.getEnc() == null){
				if(this.validateCardInput()){
					// Skips encryption when an earlier attempt already set a blob, so a retried
					// save reuses it.
					if(StaticObj.cardInfoTmp.getEnc() == null){
						StringBuilder sbKey = new StringBuilder();
						StringBuilder sbOrg = new StringBuilder();
						
						sbKey.append(Utility.fillZero(StaticObj.sDpNum, 1, blockSize));
						
						sbOrg.append(StaticObj.cardInfoTmp.getsCardNo())
						.append("|")
						.append(StaticObj.cardInfoTmp.getsCardMonth())
						.append("|")
						.append(this.getPackageName());
						
						// pad the plain text up to a whole number of blocks
						int len = sbOrg.toString().trim().length();
						// Rounds up to whole blocks: a 35-character text gives n = 2, then 3
						// because 35 % 16 is 3, and is padded to 48 characters.
						int n = len / blockSize;
						if(len % blockSize != 0) n ++;
						String orgTxt = Utility.fillZero(sbOrg.toString().trim(), 1, blockSize * n);
						
						byte[] enc = StaticObj.getEncrypt(sbKey.toString(), orgTxt);
						StaticObj.cardInfoTmp.setEnc(enc);
					}
					
					saveCardToServer();
					
				}
			} else {
				this.messageHandler.sendEmptyMessage(0);
			}
		} else {
			this.messageHandler.sendMessage(Message.obtain(this.messageHandler, 2, "이메일 주소가 잘못 입력 되었습니다.\nex)abc@google.com"));
			this.emailEdit.requestFocus();
			this.emailEdit.setSelectAllOnFocus(true);
			this.emailEdit.setFocusableInTouchMode(true);
		}
	}
	
	/**
	 * Calls the card stored procedure in mode "I" with the number after the first 8 digits and the
	 * two-digit year. Any failure, thrown exception or missing connection yields what 2 with a
	 * message; "00" yields what 0, which makes messageHandler run saveCardPrefs.
	 */
	private void saveCardToServer(){
		if(saveTask != null) saveTask.cancel(true);
    	saveTask = new AsyncTask<Void, Void, Message>() {
			@Override
			protected void onPreExecute() {
				StaticObj.showPro("cardInfoSaveServer");
			}

			@Override
			protected Message doInBackground(Void... params) {
				Message msg = new Message();
				msg.what = 2;
				msg.obj = "저장 실패 하였습니다.";
				JNIHelper cQuery = new JNIHelper(StaticObj.g_Context, false);
				
				if (cQuery.bConnect()) {
					cQuery.setCommandText("dbo.mbsp_m_cust_card_info");
					Vector<JNIPARAMETER> parameter = new Vector<JNIPARAMETER>();
					parameter.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(), "1"));
					parameter.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(), "I"));
					parameter.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(), StaticObj.sDpNum));
					parameter.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(), StaticObj.loginInfo.getsJisaCD()));
					parameter.add(new JNIPARAMETER(StaticObj.enumVT.typeLong.value(), StaticObj.enumDIR.typeInput.value(), 0));
					parameter.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(), StaticObj.cardInfoTmp.getsCardNoSvr()));
					parameter.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(), StaticObj.cardInfoTmp.getsCardYear()));
					parameter.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeOutput.value(), ""));
					parameter.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeOutput.value(), ""));
					
					cQuery.setParameter(parameter);

					try {
						if (cQuery.IsExcute(false)) {
							String sGub = cQuery.OutPutString(7);
							String Msg = cQuery.OutPutString(8);

							if (!sGub.equals("00")) {
								msg.what = 2;
								msg.obj = Msg;
							} else {
								msg.what = 0;
							}
						}
					} catch (Exception e) {
						
					} finally {
						cQuery.ConnectClose();
					}
				}
				return msg;
			}

			@Override
			protected void onPostExecute(Message result) {
				StaticObj.showStop("cardInfoSaveServer");
				saveTask = null;
				messageHandler.sendMessage(result);
			}
    	};
    	saveTask.execute(new Void[] { null, null,  null });
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.BTN_SAVE){
			saveCard();
		} else if(v.getId() == R.id.BTN_CLOSE || v.getId() == R.id.BTN_BACK){
			finish();
		} else if(v.getId() == R.id.TXT_LOCK_TYPE){
			// Builds cardInfoTmp from the inputs first, so a lock type is only chosen for a valid
			// card and the lock activities find it in StaticObj.
			if(this.validateCardInput()){
				if (lockMenuPopup != null){
					lockMenuPopup.show();	
					this.populateLockList();	
				}	
			}
		} else if(v.getId() == R.id.TXT_CARD_DEL){
			this.showDeleteConfirm();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		StaticObj.g_Context = this;
		
		if(StaticObj.cardInfoTmp != null && StaticObj.cardInfoTmp.getEnc() != null){
			etcLayout.setVisibility(View.VISIBLE);
			if(StaticObj.cardInfoTmp.getnLockType() == StaticObj.CARD_LOCK_PASS){
				selectedBank = bankList.get(0);
			} else if(StaticObj.cardInfoTmp.getnLockType() == StaticObj.CARD_LOCK_PATTERN){
				selectedBank = bankList.get(1);
			} else if(StaticObj.cardInfoTmp.getnLockType() == StaticObj.CARD_LOCK_NO){
				selectedBank = bankList.get(2);
			}
			
			this.lockTypeText.setText(selectedBank.getsName());
		} else {
			etcLayout.setVisibility(View.GONE);
		}
	}
}
