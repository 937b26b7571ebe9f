/*
 * The store's home screen, which serves in two roles chosen by the APP_SET extra. The home role
 * sets up the shared database and store settings through StaticObj, wires the four buttons and
 * asks before the app closes on back. The APP_SET role is a second MainAct stacked on top, which
 * hides the home layout and hosts only the settings fragment. Both keep StaticObj.g_Context
 * pointed at whichever instance is on top.
 */
package com.lanrolix.store;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanrolix.R;
import com.lanrolix.StaticObj;
import com.lanrolix.store.Order.OrdAddAct;
import com.lanrolix.store.Order.OrdListAct;
import com.lanrolix.store.Setting.AppSetFragment;
import com.lanrolix.store.Setting.SettingAct;

/**
 * The store's home: opens the order form, today's orders, the store settings and the push
 * settings. Started with APP_SET it is only the host of AppSetFragment, which finishes it and
 * comes back to the home.
 */
public class MainAct extends Activity implements View.OnClickListener {
	/**
	 * This is both the extra's key and what the push-settings button sets to true.
	 */
	static final String APP_SET = "APP_SET";

	boolean isAppSet = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_main_store);
		StaticObj.g_Context = this;

		isAppSet = getIntent().getBooleanExtra(APP_SET, false);
		if (isAppSet) {
			// Hiding the home layout leaves only the fragment container on screen.
			findViewById(R.id.LINE_MAIN).setVisibility(View.GONE);
			// After a recreation the fragment manager restores the fragment, so adding it again
			// would stack a duplicate.
			if (savedInstanceState == null) {
				getFragmentManager().beginTransaction().add(R.id.fragmentContainer, AppSetFragment.newInstance()).commit();
			}
			// The settings copy returns before touching StaticObj.mainAct, so the home instance
			// underneath stays the registered one.
			return;
		}

		StaticObj.mainAct = this;
		// The database is created before the store settings are loaded.
		StaticObj.dbCreate();
		StaticObj.mySetLoadStore();

		((Button) findViewById(R.id.BTN_ORD_ADD)).setOnClickListener(this);
		((Button) findViewById(R.id.BTN_ORD_LIST)).setOnClickListener(this);
		((Button) findViewById(R.id.BTN_SETTING)).setOnClickListener(this);
		((Button) findViewById(R.id.BTN_PUSH_SET)).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This is set again on every resume, because the stacked settings copy took it over while
		// it was on top.
		StaticObj.g_Context = this;
		if (isAppSet) return;
		// the store's name as the settings last saved it
		if (StaticObj.loginInfo != null && !TextUtils.isEmpty(StaticObj.loginInfo.getsStoreName())) {
			((TextView) findViewById(R.id.TXT_TITLE)).setText(StaticObj.loginInfo.getsStoreName());
		}
		StaticObj.checkAdPage(this);
	}

	@Override
	protected void onDestroy() {
		// mainAct is cleared only when this instance registered itself, so a settings copy being
		// destroyed leaves the home's reference alone.
		if (StaticObj.mainAct == this) {
			StaticObj.mainAct = null;
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.BTN_ORD_ADD) {
			// a new order: OrdAddAct reads this flag from its extras
			Intent i = new Intent(this, OrdAddAct.class);
			// The key is built from StaticObj.PREF_NAME, so it must match the way OrdAddAct builds
			// it.
			i.putExtra(StaticObj.PREF_NAME + "_ADD", true);
			startActivity(i);
		} else if (v.getId() == R.id.BTN_ORD_LIST) {
			startActivity(new Intent(this, OrdListAct.class));
		} else if (v.getId() == R.id.BTN_SETTING) {
			startActivity(new Intent(this, SettingAct.class));
		} else if (v.getId() == R.id.BTN_PUSH_SET) {
			startActivity(new Intent(this, MainAct.class).putExtra(APP_SET, true));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back on the home is consumed and passed to ProgClose with its prompt, while back on the
		// settings copy falls through and simply finishes it.
		if (keyCode == KeyEvent.KEYCODE_BACK && !isAppSet) {
			StaticObj.ProgClose("종료 하시겠습니까?");
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
