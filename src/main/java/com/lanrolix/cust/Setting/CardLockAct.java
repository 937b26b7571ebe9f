/*
 * Lets the user pick a card lock type: password, pattern or none. The three choices are BANKINFO
 * label/code pairs shown in a DroppyMenu dropdown anchored on the lock-type text, which also
 * displays the current StaticObj.CARD_LOCK_TYPE. onCreate builds the menu, and a tap on the text
 * shows it and binds its list the first time. Picking a different type starts CardPassAct or
 * CardPatternAct, passing an nConfirmType extra.
 */
package com.lanrolix.cust.Setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrolix.Charge.BANKINFO;
import com.lanrolix.Charge.BankListAdapter;
import com.lanrolix.R;
import com.lanrolix.StaticObj;
import com.shehabic.droppy.DroppyMenuCustomItem;
import com.shehabic.droppy.DroppyMenuPopup;

import java.util.Vector;

public class CardLockAct extends Activity implements View.OnClickListener
{
	BankListAdapter bankListAdapter;
	/**
	 * Holds the menu choices with codes 1 for password, 2 for pattern and 0 for none.
	 * switchLockType compares these codes directly with CARD_LOCK_TYPE.
	 */
	Vector<BANKINFO> bankList = new Vector<BANKINFO>();
	BANKINFO selectedBank = null;
	TextView lockTypeView;
	
	/**
	 * 잠금 방식 선택 메뉴
	 */
	DroppyMenuPopup lockTypeMenu;
	DroppyMenuPopup.Builder lockTypeMenuBuilder;
	
	private void setupLockTypeMenu()
	{
		// The list is cleared before adding, so calling this again does not duplicate the choices.
		bankList.clear();
		bankList.add(new BANKINFO("비밀번호", 1));
		bankList.add(new BANKINFO("패턴", 2));
		bankList.add(new BANKINFO("미사용", 0));
		
		lockTypeMenuBuilder = new DroppyMenuPopup.Builder(StaticObj.g_Context, lockTypeView);
		DroppyMenuCustomItem customItem = new DroppyMenuCustomItem(R.layout.droppy_list);
		lockTypeMenuBuilder.addMenuItem(customItem);
		// With anchor triggering off, the menu does not open by itself on a tap; onClick shows it
		// explicitly and then binds the list.
		lockTypeMenuBuilder.triggerOnAnchorClick(false);
		lockTypeMenu = lockTypeMenuBuilder.build();
		
		// If CARD_LOCK_TYPE matches none of the three constants, the label keeps its layout text.
		if(StaticObj.CARD_LOCK_TYPE == StaticObj.CARD_LOCK_NO)
		{
			lockTypeView.setText("미사용");
		}
		else if(StaticObj.CARD_LOCK_TYPE == StaticObj.CARD_LOCK_PASS)
		{
			lockTypeView.setText("비밀번호");
		}
		else if(StaticObj.CARD_LOCK_TYPE == StaticObj.CARD_LOCK_PATTERN)
		{
			lockTypeView.setText("패턴");
		}
	}
	
	
	/**
	 * 잠금화면 타입 변경시 Activity 이동/값 전달 처리
	 */
	private void switchLockType(BANKINFO type)
	{
		// Choosing the current type does nothing. From none, code 1 opens CardPassAct and code 2
		// opens CardPatternAct, both with nConfirmType 1. From password, codes 0 and 2 open
		// CardPassAct with nConfirmType 0 and 2. From pattern, codes 0 and 1 open CardPatternAct
		// with nConfirmType 0 and 2. CARD_LOCK_TYPE itself is not changed here.
		if(StaticObj.CARD_LOCK_TYPE != type.getnType())
		{
			if(StaticObj.CARD_LOCK_TYPE == StaticObj.CARD_LOCK_NO) 
			{
				if(type.getnType() == 1)
				{
					// 비밀번호 입력화면으로 이동
					Intent intent = new Intent(this,CardPassAct.class);
					intent.putExtra("nConfirmType", 1);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
				else if(type.getnType() == 2)
				{
					// 패턴 설정 화면으로 이동
					Intent intent = new Intent(this,CardPatternAct.class);
					intent.putExtra("nConfirmType", 1);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			}
			else if(StaticObj.CARD_LOCK_TYPE == StaticObj.CARD_LOCK_PASS)
			{
				if(type.getnType() == 0)
				{
					// 비밀번호 입력화면으로 이동 - 비밀번호 해제
					Intent intent = new Intent(this,CardPassAct.class);
					intent.putExtra("nConfirmType", 0);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
				else if(type.getnType() == 2)
				{
					// 비밀번호 확인 후 패턴 설정 화면으로 이동
					Intent intent = new Intent(this,CardPassAct.class);
					intent.putExtra("nConfirmType", 2);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			}
			else if(StaticObj.CARD_LOCK_TYPE == StaticObj.CARD_LOCK_PATTERN)
			{
				if(type.getnType() == 0)
				{
					// 패턴 입력화면으로 이동 - 패턴 해제
					Intent intent = new Intent(this,CardPatternAct.class);
					intent.putExtra("nConfirmType", 0);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
				else if(type.getnType() == 1)
				{
					// 패턴 확인 후 비밀번호 설정 화면으로 이동
					Intent intent = new Intent(this,CardPatternAct.class);
					intent.putExtra("nConfirmType", 2);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			}
		}
	}
	
		
	/**
	 * 드랍다운메뉴 - 잠금 방식 리스트 바인딩
	 */
	private void bindMenuList()
	{
		// The adapter is built only once. If the list view cannot be found, the adapter stays null
		// and binding is tried again on the next tap.
		if(bankListAdapter == null)
		{
			ListView lv = null;
			try
			{
				lv = (ListView) lockTypeMenu.getMenuView().findViewById(R.id.Droppy_List);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
				
			if(lv != null)
			{
				bankListAdapter = new BankListAdapter(this);
				for(BANKINFO bank : bankList)
				{
					bankListAdapter.addItem(bank);
				}
				
				lv.setAdapter(bankListAdapter);
				
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() 
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
					{
						try
						{
							// If the lookup throws, selectedBank keeps its earlier value.
							selectedBank = bankList.get(position);
						}
						catch(Exception e)
						{
							
						}
						
						if(selectedBank != null)
						{
							switchLockType(selectedBank);
						}
						
						try
						{
							// The menu is dismissed after the switch whether or not an activity
							// was started.
							if(lockTypeMenu != null)
							{
								lockTypeMenu.dismiss(false);
							}
						}
						catch(Exception e)
						{
						}
					}
				});
			}
		}	
	}
	
	@Override
	public void onClick(View v) 
	{
		if(v.getId() == R.id.TXT_LOCK_TYPE)
		{
			if(lockTypeMenu != null)
			{
				lockTypeMenu.show();
				
				bindMenuList();
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_card_lock);
		
		StaticObj.g_Context = this;
		
		lockTypeView = (TextView) findViewById(R.id.TXT_LOCK_TYPE);
		lockTypeView.setOnClickListener(this);
		
		setupLockTypeMenu();
		
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// The shared context is reassigned on every resume, so it points back at this activity
		// after another activity has been in front.
		StaticObj.g_Context = this;
	}
}
