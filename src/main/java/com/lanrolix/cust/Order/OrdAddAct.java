/*
 * Builds and saves one customer order. The form fills only once a login exists; a fresh process
 * logs in first through loadLogin, and clicks and results are ignored until orderInfo is set. The
 * start, destination and stop-overs arrive from other screens through onActivityResult, destChange
 * and StaticObj.mVecRoute, and each change rewrites the matching orderInfo fields. Every start or
 * destination change calls requestFare, which measures the route on a worker thread and posts the
 * fare and distance back as messages 3 and 16. Saving fixes the payment kind, unlocks the card
 * when needed, and posts the order once through ordSaveGo.
 */
package com.lanrolix.cust.Order;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrolix.Daum.Search.Item;
import com.lanrolix.Daum.Search.OnFinishSearchListener;
import com.lanrolix.Daum.Search.Searcher;
import com.lanrolix.MEMOINFO;
import com.lanrolix.POIDATA;
import com.lanrolix.R;
import com.lanrolix.REFERRINFO;
import com.lanrolix.StaticObj;
import com.lanrolix.Util.Utility;
import com.lanrolix.cust.CARDINFO;
import com.lanrolix.cust.Setting.CardPassAct;
import com.lanrolix.cust.Setting.CardPatternAct;
import com.lanrolix.store.Order.MemoListAdapter;
import com.lanrolix.store.Order.ORDERINFO;
import com.shehabic.droppy.DroppyMenuCustomItem;
import com.shehabic.droppy.DroppyMenuPopup;

import java.util.List;

/**
 * The customer's order form: start point (StartAct), destination (DestAct, which hands the place
 * back through destChange), up to three stop-overs (RouteAct), the fare, the payment kind and a
 * memo. Save places the order and goes on to the order status screens.
 */
public class OrdAddAct extends Activity implements View.OnClickListener {

	/**
	 * Request codes that tell StartAct's result apart from RouteAct's in onActivityResult.
	 */
	static final int REQ_START = 1, REQ_ROUTE = 2;
	// payment kinds as ORDERINFO.cardYn: cash, card, mileage
	static final String PAY_CASH = "0", PAY_CARD = "1", PAY_MILEAGE = "2";

	TextView startView, destView, destAreaView, routeView;
	TextView payView, distanceView, mileageInfoView, mileageText;
	Button cashRadio, mileageRadio, cardRadio;
	EditText memoEdit;
	DroppyMenuPopup memoMenu;

	public Handler handler;
	/**
	 * Non-null only while a save runs; ordSaveGo uses it to refuse a second save.
	 */
	AsyncTask<Void, Void, ?> asyncTask;

	ORDERINFO orderInfo;
	POIDATA startPoi, destPoi;
	/**
	 * The chosen payment kind; setPayKind is the only place that changes it.
	 */
	String payKind = PAY_CASH;
	// the whole fare; with mileage the cash part is payAmount less the mileage used
	long payAmount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StaticObj.g_Context = this;
		StaticObj.ordCustAddAct = this;
		setContentView(R.layout.act_ord_add_cust);
		StaticObj.txtTitleBg((TextView) findViewById(R.id.TXT_TITLE));

		startView = (TextView) findViewById(R.id.TXT_START);
		destView = (TextView) findViewById(R.id.TXT_DEST);
		destAreaView = (TextView) findViewById(R.id.TXT_DEST_AREA);
		routeView = (TextView) findViewById(R.id.TXT_ROUTE);
		payView = (TextView) findViewById(R.id.TXT_PAY);
		distanceView = (TextView) findViewById(R.id.TXT_DISTANCE_INFO);
		mileageInfoView = (TextView) findViewById(R.id.TXT_MILEAGE_INFO);
		mileageText = (TextView) findViewById(R.id.TXT_MILEAGE);
		cashRadio = (Button) findViewById(R.id.BTN_CASH);
		mileageRadio = (Button) findViewById(R.id.BTN_MILEAGE);
		cardRadio = (Button) findViewById(R.id.BTN_CARD);
		memoEdit = (EditText) findViewById(R.id.EDIT_MEMO);

		int[] clickIds = { R.id.BTN_CLOSE, R.id.LINE_CLOSE, R.id.LINE_START, R.id.LINE_DEST, R.id.LINE_ROUTE,
				R.id.BTN_CASH, R.id.TXT_CASH, R.id.BTN_MILEAGE, R.id.TXT_MILEAGE, R.id.BTN_CARD, R.id.TXT_CARD,
				R.id.BTN_MEMO, R.id.BTN_ORD_ADD };
		for (int id : clickIds) {
			findViewById(id).setOnClickListener(this);
		}

		// 1 exit notice, 2 alert, 3 fare (obj: the fare as text), 11 mileage and card loaded,
		// 16 distance (obj: metres)
		handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					StaticObj.exitNotice(msg);
				} else if (msg.what == 2) {
					StaticObj.alertNotice(msg);
				} else if (msg.what == 3) {
					long pay = Utility.StringToLong((String) msg.obj);
					// A fare of 0 or less falls back to the customer's basic fare.
					payAmount = pay > 0 ? pay : StaticObj.loginInfo.getLordPayBasic();
					refreshPayView();
				} else if (msg.what == 11) {
					showMileage();
				} else if (msg.what == 16) {
					showDistance((Double) msg.obj);
				}
			}
		};

		// a new order starts without stop-overs
		StaticObj.mVecRoute.clear();
		StaticObj.dbCreate();
		// Started from the home-screen shortcut the process may be new: log in first.
		if (StaticObj.loginInfo == null) {
			StaticObj.getDeviceInfo(this);
			loadLogin();
		} else {
			fillForm();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		StaticObj.g_Context = this;
		// onResume also runs after onCreate. When orderInfo is still null the login is running,
		// and loadLogin's success loads the balance instead. The call here also refreshes the
		// balance and card after a return from other screens.
		if (orderInfo != null)
			loadMileage();
	}

	@Override
	protected void onDestroy() {
		if (StaticObj.ordCustAddAct == this)
			StaticObj.ordCustAddAct = null;
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (orderInfo == null && id != R.id.BTN_CLOSE && id != R.id.LINE_CLOSE)
			return; // still logging in
		if (id == R.id.BTN_CLOSE || id == R.id.LINE_CLOSE) {
			finish();
		} else if (id == R.id.LINE_START) {
			startActivityForResult(new Intent(this, StartAct.class), REQ_START);
		} else if (id == R.id.LINE_DEST) {
			// No request code: the chosen place arrives through destChange.
			startActivity(new Intent(this, DestAct.class).putExtra("ISMENU", false));
		} else if (id == R.id.LINE_ROUTE) {
			startActivityForResult(new Intent(this, RouteAct.class), REQ_ROUTE);
		} else if (id == R.id.BTN_CASH || id == R.id.TXT_CASH) {
			setPayKind(PAY_CASH);
		} else if (id == R.id.BTN_MILEAGE || id == R.id.TXT_MILEAGE) {
			setPayKind(PAY_MILEAGE);
		} else if (id == R.id.BTN_CARD || id == R.id.TXT_CARD) {
			setPayKind(PAY_CARD);
		} else if (id == R.id.BTN_MEMO) {
			showMemoMenu();
		} else if (id == R.id.BTN_ORD_ADD) {
			saveOrder();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		StaticObj.g_Context = this;
		// Results that arrive before the login has filled the form are dropped.
		if (orderInfo == null)
			return;
		// StartAct leaves its choice in StaticObj.startPOI; a clone becomes this order's start.
		if (requestCode == REQ_START && resultCode == RESULT_OK && StaticObj.startPOI != null) {
			setStart((POIDATA) StaticObj.startPOI.clone());
			requestFare();
		} else if (requestCode == REQ_ROUTE) {
			showRoute();
		}
	}

	/**
	 * The destination picked on DestAct's list or map. May come from outside the UI thread.
	 */
	public void destChange(final POIDATA poi, final int areaType) {
		if (poi == null)
			return;
		// Views and orderInfo are touched only on the UI thread; a callback arriving before the
		// login finished does nothing.
		runOnUiThread(new Runnable() {
			public void run() {
				if (orderInfo == null)
					return;
				setDest((POIDATA) poi.clone(), areaType);
				requestFare();
			}
		});
	}

	/**
	 * Goes on with the save once the card is unlocked (CardPassAct/CardPatternAct confirm type 3
	 * call this after filling StaticObj.cardInfoTmp), or directly for cash and mileage.
	 */
	public void ordSaveGo() {
		if (orderInfo == null)
			return;
		// A card order whose card number is not yet unlocked stops here; the lock screens call
		// back once they fill it.
		if (PAY_CARD.equals(orderInfo.getStrCardYn())
				&& (StaticObj.cardInfoTmp == null || TextUtils.isEmpty(StaticObj.cardInfoTmp.getsCardNo())))
			return;
		if (asyncTask != null)
			return; // a save is on its way
		StaticObj.g_Context = this;
		asyncTask = new AsyncTask<Void, Void, ORDERINFO>() {
			@Override
			protected void onPreExecute() {
				StaticObj.showPro(OrdAddAct.this);
			}

			@Override
			protected ORDERINFO doInBackground(Void... voids) {
				// saveOrder leaves them as they are when the server is out of reach
				orderInfo.setStrRtn("");
				orderInfo.setStrRtnMsg("");
				// The save itself; its result code and message decide the outcome.
				ORDERINFO result = StaticObj.saveOrder("I", "0", orderInfo, "0");
				// the status screens read the new order from ordStatus
				if ("00".equals(result.getStrRtn()))
					StaticObj.custOrderStatus();
				return result;
			}

			@Override
			protected void onPostExecute(ORDERINFO result) {
				StaticObj.showStop("OrderSave");
				// Cleared before the result is handled, so a failed save can be tried again.
				asyncTask = null;
				if ("00".equals(result.getStrRtn())) {
					if (!TextUtils.isEmpty(result.getStrRtnMsg()))
						StaticObj.showToast(result.getStrRtnMsg());
					// On success the main screen shows and this form closes.
					StaticObj.mainActView();
					finish();
				} else {
					String msg = result.getStrRtnMsg();
					// Errors go out as message 2, shown through alertNotice, with a default text
					// when the server gave none.
					handler.sendMessage(Message.obtain(handler, 2,
							TextUtils.isEmpty(msg) ? "오더 저장중 오류가 발생하였습니다." : msg));
				}
			}
		};
		asyncTask.execute(null, null, null);
	}

	// ------------------------------------------------------------------------------------------

	/**
	 * The order of the logged-in customer, with the start and destination from the shortcut's
	 * extras, or else the start point the home map set (the customer's stored start without it)
	 * and the destination the menu's place list set.
	 */
	private void fillForm() {
		// A new order starts with an empty day and order number.
		orderInfo = new ORDERINFO();
		orderInfo.setStrOperDay("");
		orderInfo.setStrOrdNo("");
		orderInfo.setStrCustNm(StaticObj.loginInfo.getsCustNm());
		orderInfo.setStrCustHp(StaticObj.sDpNum);
		orderInfo.setStrCustTel(StaticObj.sDpNum);
		orderInfo.setStrOrdSalesCD(StaticObj.loginInfo.getsJisaCD());
		// Any value other than 1 becomes 0.
		orderInfo.setnTakSong(StaticObj.loginInfo.getnTaksong() == 1 ? 1 : 0);
		payAmount = StaticObj.loginInfo.getLordPayBasic();

		Intent intent = getIntent();
		// The start comes from the shortcut's extras first, then from the home map's start point,
		// then from the customer's stored place; with none of them the start stays empty.
		if (intent.hasExtra("START_TM_X_POS")) {
			setStart(shortcutPoi(intent, "START_AREA_COD", "START_TM_X_POS", "START_TM_Y_POS", "START_POI_ID",
					"START_AREA_NM", "MAP_SPOS_LNM"));
		} else if (StaticObj.startPOI != null) {
			setStart((POIDATA) StaticObj.startPOI.clone());
		} else if (!TextUtils.isEmpty(StaticObj.loginInfo.getsAreaCod())) {
			POIDATA poi = new POIDATA();
			poi.setnJibun(-3);
			poi.setsAreaCd(StaticObj.loginInfo.getsAreaCod());
			poi.setlPoiId(StaticObj.loginInfo.getlPoiID());
			poi.setlTmX(StaticObj.loginInfo.getlTmX());
			poi.setlTmY(StaticObj.loginInfo.getlTmY());
			poi.setsAddress(StaticObj.loginInfo.getsCustAreaNm());
			poi.setsFname(StaticObj.loginInfo.getsAresPosNM());
			setStart(poi);
			// After setStart, the stored customer location replaces the start text on the order,
			// though the screen keeps the text from setStart.
			orderInfo.setStrStart(StaticObj.loginInfo.getsCustLoaction());
		}
		// Without a shortcut or a picked place the destination stays empty, and requestFare only
		// redraws the basic fare.
		if (intent.hasExtra("LOCAL_TM_X_POS")) {
			setDest(shortcutPoi(intent, "DEST_AREA_COD", "LOCAL_TM_X_POS", "LOCAL_TM_Y_POS", "LOCAL_POI_ID",
					"LOCAL_AREA_NM", "MAP_EPOS_LNM"), 2);
		} else if (StaticObj.myPoi != null && StaticObj.myPoi.getPoi() != null) {
			setDest((POIDATA) StaticObj.myPoi.getPoi().clone(), StaticObj.myPoi.getnAreaType());
		}
		// Cleared so a later form does not reuse this destination.
		StaticObj.myPoi = null;
		showRoute();
		// Every new form starts as a cash order.
		setPayKind(PAY_CASH);
		requestFare();
	}

	/**
	 * A place from the shortcut's extras: area name and detail as OrdHisCustAct wrote them.
	 * nJibun -3 marks such a place: its text is the area name and the detail, as saved.
	 */
	private POIDATA shortcutPoi(Intent intent, String area, String tmX, String tmY, String poiId, String areaNm,
			String detail) {
		POIDATA poi = new POIDATA();
		poi.setnJibun(-3);
		poi.setsAreaCd(intent.getStringExtra(area));
		poi.setlTmX(intent.getLongExtra(tmX, 0));
		poi.setlTmY(intent.getLongExtra(tmY, 0));
		poi.setlPoiId(intent.getLongExtra(poiId, 0));
		poi.setsAddress(intent.getStringExtra(areaNm));
		poi.setsFname(intent.getStringExtra(detail));
		return poi;
	}

	/** The full text of a place, and with bDetail the part from the dong on. */
	private String poiText(POIDATA poi, boolean bDetail) {
		String text = null;
		// With address "North Area" and name "Bldg 5", the full text is "North Area Bldg 5" and
		// the detail is "Bldg 5".
		if (poi.getnJibun() == -3) {
			text = bDetail ? poi.getsFname()
					: (nvl(poi.getsAddress()) + " " + nvl(poi.getsFname())).trim();
		} else {
			try {
				// A failing lookup, or an empty one, falls back to the name, or else the address.
				text = StaticObj.getPoiAddress(poi, bDetail);
			} catch (Exception e) {
				text = null;
			}
			if (TextUtils.isEmpty(text))
				text = !TextUtils.isEmpty(poi.getsFname()) ? poi.getsFname() : poi.getsAddress();
		}
		// Never returns null, so the order's text fields are at worst empty.
		return nvl(text);
	}

	private static String nvl(String s) {
		return s == null ? "" : s;
	}

	private void setStart(POIDATA poi) {
		startPoi = poi;
		String text = poiText(poi, false);
		startView.setText(text);
		orderInfo.setStrStart(text);
		orderInfo.setStrStartDetail(poiText(poi, true));
		// A missing area code is stored as empty text rather than null.
		orderInfo.setStrStartAreaCod(nvl(poi.getsAreaCd()));
		orderInfo.setlStartPOI(poi.getlPoiId());
		orderInfo.setlStartTmX(poi.getlTmX());
		orderInfo.setlStartTmY(poi.getlTmY());
	}

	private void setDest(POIDATA poi, int areaType) {
		destPoi = poi;
		String text = poiText(poi, false);
		destView.setText(text);
		orderInfo.setStrDest(text);
		orderInfo.setStrDestDetail(poiText(poi, true));
		orderInfo.setStrDestAreaCod(nvl(poi.getsAreaCd()));
		orderInfo.setlDestPOI(poi.getlPoiId());
		orderInfo.setlDestTmX(poi.getlTmX());
		orderInfo.setlDestTmY(poi.getlTmY());
		// the saved place's kind, as on DestAct's list: home, company, other
		destAreaView.setVisibility(View.VISIBLE);
		if (areaType == 0)
			destAreaView.setBackgroundResource(R.mipmap.dest_home);
		else if (areaType == 1)
			destAreaView.setBackgroundResource(R.mipmap.dest_comp);
		else
			destAreaView.setBackgroundResource(R.mipmap.dest_etc);
	}

	/**
	 * The stop-overs RouteAct left in mVecRoute, in order, also kept on the order: TM points as
	 * "x,y" and their texts, each joined with "|".
	 */
	private void showRoute() {
		StringBuilder sbView = new StringBuilder(), sbLocation = new StringBuilder(), sbName = new StringBuilder();
		int count = 0;
		// Entries without a place are skipped and take no number.
		for (MYPOIINFO info : StaticObj.mVecRoute) {
			POIDATA poi = info.getPoi();
			if (poi == null)
				continue;
			String text = poiText(poi, false);
			// Two stops at TM (100,200) and (300,400) give "100,200|300,400" for the order and "1.
			// text\n2. text" on screen.
			if (count > 0) {
				sbView.append("\n");
				sbLocation.append("|");
				sbName.append("|");
			}
			count++;
			sbView.append(count).append(". ").append(text);
			sbLocation.append(poi.getlTmX()).append(",").append(poi.getlTmY());
			sbName.append(text);
		}
		routeView.setText(sbView.toString());
		orderInfo.setStrLudLocation(sbLocation.toString());
		orderInfo.setStrLudAreaNm(sbName.toString());
	}

	/**
	 * The fare to the destination (StaticObj.getPay) with the route distance between start and
	 * destination; without a distance the fare is asked with 0. Area codes missing on a picked
	 * place are looked up first. Answers come back as messages 3 and 16.
	 */
	private void requestFare() {
		// Without a destination no fare is asked; the current amount is redrawn.
		if (destPoi == null) {
			refreshPayView();
			return;
		}
		// Captured at call time, so the thread keeps working on these places even if the form
		// picks others meanwhile.
		final POIDATA dest = destPoi;
		final POIDATA start = startPoi;
		new Thread() {
			public void run() {
				if (TextUtils.isEmpty(dest.getsAreaCd()) && dest.getlTmX() != 0) {
					StaticObj.getAreaName(dest);
					// Writes to the order only if this place is still the destination; a lookup
					// that has gone stale leaves the newer choice alone.
					if (dest == destPoi) {
						orderInfo.setStrDestAreaCod(nvl(dest.getsAreaCd()));
						orderInfo.setlDestPOI(dest.getlPoiId());
					}
				}
				if (start != null && TextUtils.isEmpty(start.getsAreaCd()) && start.getlTmX() != 0) {
					StaticObj.getAreaName(start);
					if (start == startPoi) {
						orderInfo.setStrStartAreaCod(nvl(start.getsAreaCd()));
						orderInfo.setlStartPOI(start.getlPoiId());
					}
				}
				// A missing start or a place without a TM point asks the fare with distance 0.
				if (start == null || start.getlTmX() == 0 || dest.getlTmX() == 0) {
					sendFare(dest, 0);
					return;
				}
				double[] dStart = Utility.TMToLL(start.getlTmX(), start.getlTmY());
				double[] dDest = Utility.TMToLL(dest.getlTmX(), dest.getlTmY());
				ROUTEDATA routeStart = new ROUTEDATA();
				ROUTEDATA routeEnd = new ROUTEDATA();
				routeStart.setdTmx(dStart[0]);
				routeStart.setdTmy(dStart[1]);
				routeStart.setsName("출발지");
				routeEnd.setdTmx(dDest[0]);
				routeEnd.setdTmy(dDest[1]);
				routeEnd.setsName("도착지");
				new Searcher().searchKeyword(routeStart, routeEnd, new OnFinishSearchListener() {
					@Override
					public void onSuccess(List<Item> itemList) {
						double result = 0;
						// The loop keeps the last item's distance: items of 3200 and 3500 give
						// 3500, and an empty list gives 0.
						for (Item item : itemList) {
							result = Utility.StringToDouble(item.sDistance);
						}
						sendFare(dest, result);
					}

					@Override
					public void onFail() {
						sendFare(dest, 0);
					}
				});
			}
		}.start();
	}

	/** Runs off the UI thread: asks the fare and posts it with the distance. */
	private void sendFare(POIDATA dest, double distance) {
		if (dest != destPoi)
			return; // the destination changed meanwhile
		// The distance goes as whole metres: 3456.7 becomes "3456".
		int nPay = StaticObj.getPay(dest, dest.getsAreaCd(), "" + (long) distance);
		handler.sendMessage(Message.obtain(handler, 3, "" + nPay));
		// Both messages go to the UI thread, where payAmount and the distance text change.
		handler.sendMessage(Message.obtain(handler, 16, distance));
	}

	/** Metres, shown in km with one decimal; 0 hides the distance. */
	private void showDistance(double distance) {
		if (distance > 0) {
			// 3456 metres gives 3.456 km before rounding to one decimal.
			String str = Utility.calcMath("ROUND", distance / 1000.0, 1);
			orderInfo.setStrOrdKmRange(str);
			distanceView.setText(str + " Km");
			distanceView.setVisibility(View.VISIBLE);
		} else {
			orderInfo.setStrOrdKmRange("0");
			distanceView.setVisibility(View.GONE);
		}
	}

	/**
	 * Mileage needs at least 1,000 points, card a registered card; otherwise cash is kept.
	 */
	private void setPayKind(String kind) {
		// A refused choice keeps whichever kind was chosen before, and the view is still redrawn.
		if (PAY_MILEAGE.equals(kind) && StaticObj.lMyMileage < 1000) {
			StaticObj.showToast("사용할 마일리지가 없습니다.");
			kind = payKind;
		} else if (PAY_CARD.equals(kind) && StaticObj.cardInfo.getEnc() == null) {
			StaticObj.showToast("내정보에서 카드를 등록해 주세요.");
			kind = payKind;
		}
		payKind = kind;
		cashRadio.setBackgroundResource(PAY_CASH.equals(kind) ? R.mipmap.radio_on : R.mipmap.radio_off);
		mileageRadio.setBackgroundResource(PAY_MILEAGE.equals(kind) ? R.mipmap.radio_on : R.mipmap.radio_off);
		cardRadio.setBackgroundResource(PAY_CARD.equals(kind) ? R.mipmap.radio_on : R.mipmap.radio_off);
		refreshPayView();
	}

	/**
	 * With mileage the balance, floored to a whole 1,000, pays the fare first: balance 7,500 and
	 * fare 10,000 give mileage 7,000 and cash 3,000.
	 */
	private void refreshPayView() {
		long mileage = 0;
		if (PAY_MILEAGE.equals(payKind)) {
			// The fare caps the mileage: a balance of 15,200 with a fare of 10,000 uses 10,000
			// points and leaves 0 cash.
			mileage = Math.min((StaticObj.lMyMileage / 1000) * 1000, payAmount);
			mileageInfoView.setText(Utility.StrToComma(mileage) + "점 사용");
			mileageInfoView.setVisibility(View.VISIBLE);
		} else {
			mileageInfoView.setVisibility(View.GONE);
		}
		// The order always carries both parts; cash and card orders have mileage 0.
		orderInfo.setlMileage(mileage);
		orderInfo.setlPay(payAmount - mileage);
		payView.setText(Utility.StrToComma(payAmount - mileage) + "원");
	}

	/** After message 11: the balance, the branch's mileage option, and a mileage choice that no longer fits. */
	private void showMileage() {
		mileageText.setText("마일리지(" + Utility.StrToComma(StaticObj.lMyMileage) + "점)");
		// With no option loaded, the mileage choice stays visible.
		boolean visible = StaticObj.opt == null || StaticObj.opt.getnMileageVisible() != 0;
		((LinearLayout) findViewById(R.id.LINE_MILEAGE)).setVisibility(visible ? View.VISIBLE : View.GONE);
		// If mileage is now hidden or the balance is under 1,000, or the card is gone, the form
		// falls back to cash.
		if ((PAY_MILEAGE.equals(payKind) && (!visible || StaticObj.lMyMileage < 1000))
				|| (PAY_CARD.equals(payKind) && StaticObj.cardInfo.getEnc() == null))
			setPayKind(PAY_CASH);
		else
			refreshPayView();
	}

	/**
	 * The balance, and the registered card, its lock and the memos from the settings.
	 */
	private void loadMileage() {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... voids) {
				StaticObj.getMileage();
				StaticObj.mySetLoad();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// onPostExecute runs on the UI thread; message 11 leads to showMileage.
				handler.sendEmptyMessage(11);
			}
		}.execute(null, null, null);
	}

	/** The memos the company offers (StaticObj.mVecMemoS) to pick from. */
	private void showMemoMenu() {
		// With no memos there is nothing to pick and no popup opens.
		if (StaticObj.mVecMemoS.isEmpty())
			return;
		DroppyMenuPopup.Builder builder = new DroppyMenuPopup.Builder(this, memoEdit);
		builder.addMenuItem(new DroppyMenuCustomItem(R.layout.droppy_list));
		// Taps on the memo box keep editing its text; the popup opens only from the memo button.
		builder.triggerOnAnchorClick(false);
		memoMenu = builder.build();
		memoMenu.show();
		ListView list = (ListView) memoMenu.getMenuView().findViewById(R.id.Droppy_List);
		MemoListAdapter adapter = new MemoListAdapter(this);
		for (MEMOINFO memo : StaticObj.mVecMemoS) {
			adapter.addItem(memo);
		}
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter was filled from mVecMemoS in the same order, so the position indexes
				// it directly.
				memoEdit.setText(StaticObj.mVecMemoS.get(position).getsMemo());
				if (memoMenu != null) {
					memoMenu.dismiss(false);
					memoMenu = null;
				}
			}
		});
	}

	/**
	 * Fills the order from the form and saves it; a card order first unlocks the registered card
	 * as its lock type says (0: with the phone number, 1: password, 2: pattern).
	 */
	private void saveOrder() {
		orderInfo.setStrMemo(memoEdit.getText().toString().trim());
		// mileage that pays nothing is a cash order
		if (PAY_MILEAGE.equals(payKind) && orderInfo.getlMileage() <= 0)
			setPayKind(PAY_CASH);
		// Set after the fallback above, so ordSaveGo's card check sees the final kind.
		orderInfo.setStrCardYn(payKind);
		if (!PAY_CARD.equals(payKind)) {
			ordSaveGo();
			return;
		}
		// A fresh holder with only the stored encrypted card; the number and month are filled
		// after unlocking.
		StaticObj.cardInfoTmp = new CARDINFO();
		StaticObj.cardInfoTmp.setEnc(StaticObj.cardInfo.getEnc());
		if (StaticObj.CARD_LOCK_TYPE == StaticObj.CARD_LOCK_PASS) {
			startActivity(new Intent(this, CardPassAct.class).putExtra("nConfirmType", 3));
		} else if (StaticObj.CARD_LOCK_TYPE == StaticObj.CARD_LOCK_PATTERN) {
			startActivity(new Intent(this, CardPatternAct.class).putExtra("nConfirmType", 3));
		} else {
			// The phone-number lock: the key comes from the phone number passed through
			// Utility.fillZero.
			String strSave = StaticObj.getDecrypt(Utility.fillZero(StaticObj.sDpNum, 1, 16), StaticObj.cardInfoTmp.getEnc());
			// The decrypted text must contain the package name past its very start. Split on "|",
			// it gives the card number first and the month second.
			if (strSave != null && strSave.indexOf(getPackageName()) > 0) {
				String[] each = Utility.split(strSave, "|");
				StaticObj.cardInfoTmp.setsCardNo(each[0]);
				StaticObj.cardInfoTmp.setsCardMonth(each[1]);
				ordSaveGo();
			} else {
				handler.sendMessage(Message.obtain(handler, 2, "카드 정보를 읽을 수 없습니다.\n내정보에서 카드를 다시 등록해 주세요."));
			}
		}
	}

	/** Logs in with the branch, route and area saved by earlier runs, then fills the form. */
	private void loadLogin() {
		new AsyncTask<Void, Void, Message>() {
			@Override
			protected void onPreExecute() {
				StaticObj.showPro(OrdAddAct.this);
			}

			@Override
			protected Message doInBackground(Void... params) {
				REFERRINFO reInfo = new REFERRINFO();
				// Each value comes from what earlier runs stored, with a fixed default when
				// nothing was stored.
				reInfo.setStrJisaCD(getSharedPreferences(StaticObj.PREF_NAME, MODE_PRIVATE).getString(StaticObj.PREF_NAME + "_JISACD", ""));
				reInfo.setStrBizCD("0000");
				reInfo.setStrBizTeamCD("000");
				reInfo.setStrBizEmployeeCD("000");
				reInfo.setStrRouteCD(getSharedPreferences(StaticObj.PREF_NAME, MODE_PRIVATE).getString(StaticObj.PREF_NAME + "_ROUTECD", "00"));
				reInfo.setnAreaCD((int) getSharedPreferences(StaticObj.PREF_NAME, MODE_PRIVATE).getLong(StaticObj.PREF_NAME + "_SELECTED_AREA", 17));
				return StaticObj.setLogin(reInfo);
			}

			@Override
			protected void onPostExecute(Message result) {
				StaticObj.showStop("getCustLogin OrdAddAct");
				// what 0 is a login that worked: the form fills and the balance loads.
				if (result.what == 0) {
					StaticObj.emptyOrderSave();
					fillForm();
					loadMileage();
				} else {
					// Result 11 resets the referral data and is shown as message 1, the exit
					// notice; any other code goes to the handler as it is.
					if (result.what == 11) {
						StaticObj.setReferrInit(OrdAddAct.this);
						result.what = 1;
					}
					handler.sendMessage(Message.obtain(handler, result.what, result.obj));
				}
			}
		}.execute(null, null, null);
	}
}
