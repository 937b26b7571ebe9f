/*
 * Runs a customer's waiting-order screen. A 2-second timer refreshes the shared order status and
 * posts message 3. checkOrderStatus then either hands over to another fragment by the order's
 * send-status code, returns to the main map, or redraws through refreshView. Background work
 * (status polls, card-state queries, tip and pay saves, cancellation) reports back only by posting
 * Message codes to one main-thread handler, which calls the matching method. The order field is a
 * private clone that each poll replaces, and saveTask and cardTask are single slots, so a new task
 * cancels the one before it. Card orders pause status polling until handleCardState sees approval,
 * approval cancel or a non-card answer.
 */
package com.lanrolix.cust.Order;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.telephony.PhoneNumberUtils;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanrolix.JNIHelper;
import com.lanrolix.JNIPARAMETER;
import com.lanrolix.R;
import com.lanrolix.StaticObj;
import com.lanrolix.Util.CustomDialog;
import com.lanrolix.Util.Utility;
import com.lanrolix.cust.CARDINFO;
import com.lanrolix.cust.MainMapAct;
import com.lanrolix.cust.Setting.CardInfoAct;
import com.lanrolix.cust.Setting.CardPassAct;
import com.lanrolix.cust.Setting.CardPatternAct;
import com.lanrolix.store.Order.ORDERINFO;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * 주문 대기 상태 화면 Fragment
 *
 * 역할:
 *  - 주문 상태를 2초마다 폴링하여 상태 변화 시 화면 전환 (checkOrderStatus)
 *  - 팁 금액 조절 및 서버 저장 (SeekBar, -/+ 버튼)
 *  - 신용카드 결제 시 카드 승인 상태 조회 및 실패 시 재시도 UI (queryCardState, showCardFailDialog)
 *  - 현금 결제 시 금액 직접 입력 팝업 (showPayEditor)
 *  - 주문 취소 확인 팝업 및 서버 전송 (showCancelConfirm, cancelOrder)
 */
public class OrdStatusReady extends Fragment implements View.OnClickListener {

    /**
     * Only set once showPayEditor has built its popup. updatePayAmount reads it, and messages 7
     * and 8 are posted only by that popup's cash buttons.
     */
    EditText payEdit;      // 결제 금액 입력 에디트 (현금 결제 시)
    /**
     * Replaced by a fresh clone on every poll and by the result of saveOrder in cancelOrder.
     * onStart fills it only while it is null, so a retained instance keeps its copy.
     */
    ORDERINFO order;       // 현재 주문 데이터 복사본
    Activity activity;
    TextView statusInfoText, startAddressText, destAddressText,
            payText, payNameText, tipTitleText, tipText, custTelText;
    LinearLayout tipLayout;
    LinearLayout tipMsgLayout;
    TextView tipMsgText;   // 팁 안내 메시지 텍스트
    SeekBar tipSeekBar;
    TextView tipAmountText, tipMessageText;
    Button cashMinusButton, cashPlusButton;   // 현금 금액 -/+ 버튼
    Button tipMinusButton, tipPlusButton;     // 팁 금액 -/+ 버튼
    Button phoneCallButton;

    /**
     * 팁 SeekBar 리스너
     * - onProgressChanged: 프로그레스를 1000원 단위로 절사해서 tipValue 저장 후 즉시 UI 반영
     * - onStartTrackingTouch: 드래그 시작 시 주문 상태 폴링(statusTimer) 중단
     * - onStopTrackingTouch: 드래그 완료 시 팁 값이 변한 경우 서버에 저장하고 폴링 재개
     */
    private SeekBar.OnSeekBarChangeListener tipSeekBarListener = new SeekBar.OnSeekBarChangeListener() {

        // Apart from the FRAGEMENT_CURRENT 1 case, this runs for user drags and for the
        // setProgress calls in refreshView and adjustTip, so tipValue follows the bar floored to
        // thousands. Nothing is saved here; saving happens when a drag stops or in adjustTip.
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // When the host activity's FRAGEMENT_CURRENT is 1, every tip listener returns at once,
            // so tipValue and the label keep their previous values.
            if (StaticObj.ordAllocAct.FRAGEMENT_CURRENT == 1) return;
            // Integer division floors the progress to whole thousands, e.g. progress 3,750 gives
            // thousands 3 and tipValue 3,000. The bar itself is not snapped, so the thumb can rest
            // between steps.
            long thousands = seekBar.getProgress() / 1000;
            tipValue = (int)(thousands * 1000);  // 1000원 단위로 절사
            String ss = "￦" + Utility.StrToComma(tipValue);
            if (tipAmountText != null)
                tipAmountText.setText(ss);
        }

        // Polling is paused so that a poll's refreshView cannot call setProgress with the server
        // tip and move the thumb while the user is still dragging it.
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // 드래그 시작 → 폴링 중단
            if (StaticObj.ordAllocAct.FRAGEMENT_CURRENT == 1) return;
            stopStatusPolling();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // 드래그 완료 → 팁 변경 시 서버 저장, 폴링 재개
            if (StaticObj.ordAllocAct.FRAGEMENT_CURRENT == 1) return;
            // Comparing with savedTip skips the server call when the drag ends on the same
            // thousand it started from. For example, a saved 3,000 and a drop at 3,900 both floor
            // to 3,000, so nothing is sent.
            if (tipValue != savedTip)
                saveTip();
            // Polling restarts whether or not a save was sent. The save runs as its own task, and
            // its success reply arrives later as message 4.
            startStatusPolling();
        }
    };

    /**
     * One repeatTimer is shared by the minus and plus buttons. It is created on the first
     * non-release touch event and cancelled on release or when updatePayAmount hits a limit.
     */
    Timer repeatTimer = null; boolean longPressed = false; // 현금 -/+ 버튼을 누르고 있는 동안 150ms 간격으로 반복 입력
    /**
     * Created in onCreate on the main thread, so messages posted from Timer and AsyncTask threads
     * are handled there. Because the fragment is retained, it survives configuration changes.
     */
    Handler handler;
    Dialog popupDialog;    // 금액 입력 팝업 다이얼로그
    Dialog cardLoadingDialog;   // 카드 결제 진행 중 로딩 팝업
    /**
     * tipValue is the bar position floored to thousands, savedTip is the tip last read from or
     * saved to the server, and idleCount counts consecutive polls that found no order.
     */
    int tipValue = 0, savedTip = 0, idleCount = 0;
    /**
     * cardStateEnabled gates queryCardState. Once states 04, 11 or -1 set it false, nothing sets
     * it true again, because only a query can lead back to handleCardState. finishing lets the
     * cleanup in leaveToMain run once.
     */
    boolean cardStateEnabled = true, finishing = false;

    /**
     * Non-null while the failure popup is open; showCardFailDialog builds a new one only when this
     * is null.
     */
    Dialog cardRetryDialog;     // 카드 결제 재시도/변경 선택 팝업

    /**
     * The stored Activity is used for dialogs, intents and the JNIHelper connections that the
     * background tasks open.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    /**
     * Handler 생성 및 메시지 분기 초기화
     *
     * 처리 메시지:
     *  1 / 2: 알림 표시
     *  3: 주문 상태 확인 (checkOrderStatus)
     *  4: 화면 갱신 (refreshView)
     *  5: 메인 화면으로 돌아가기 (leaveToMain)
     *  6: 카드 결제 상태 처리 (handleCardState)
     *  7 / 8: 현금 결제 금액 증가 / 감소 (updatePayAmount)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Codes 1 and 2 pass the Message itself to alertNotice, so msg.obj carries the
                // text. Every task starts with code 2 and an error text, and overwrites them only
                // on success.
                if (msg.what == 1 || msg.what == 2)
                    StaticObj.alertNotice(msg);
                else if (msg.what == 3)
                    checkOrderStatus();
                else if (msg.what == 4)
                    refreshView(false);
                else if (msg.what == 5)
                    leaveToMain();
                else if (msg.what == 6)
                    handleCardState();
                 else if (msg.what == 7)
                    updatePayAmount(true, true);
                 else if (msg.what == 8)
                    updatePayAmount(false, true);
            }
        };
    }

    /**
     * Fragment 화면 구성
     *
     *  - 결제 금액(payText, payNameText) 클릭 시 onClick으로 처리
     *  - loginInfo != null 이면 팁 SeekBar 최대값 설정
     *  - 패키지명에 따라 전화 버튼 문구 설정
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frame_ord_ready, container, false);
        custTelText = (TextView)view.findViewById(R.id.TXT_CUST_TEL);
        statusInfoText = (TextView)view.findViewById(R.id.TXT_ORD_STATUS_INFO);
        startAddressText = (TextView)view.findViewById(R.id.TXT_ORD_START);
        destAddressText = (TextView)view.findViewById(R.id.TXT_ORD_DEST);
        payText = (TextView)view.findViewById(R.id.TXT_ORD_PAY);
        payNameText = (TextView)view.findViewById(R.id.TXT_ORD_PAY_NM);
        // Both the amount and its label open the pay editor through onClick, which acts only for
        // orders whose card flag is 0.
        payText.setOnClickListener(OrdStatusReady.this);
        payNameText.setOnClickListener(OrdStatusReady.this);
        tipTitleText = (TextView)view.findViewById(R.id.TXT_ORD_PAY_TIP_TITLE);
        tipText = (TextView)view.findViewById(R.id.TXT_ORD_PAY_TIP);
        tipLayout = (LinearLayout)view.findViewById(R.id.LINE_TIP);
        tipMsgLayout = (LinearLayout)view.findViewById(R.id.LINE_TIP_MSG);
        tipMsgText = (TextView)view.findViewById(R.id.TXT_TIP_MSG);
        tipMessageText = (TextView) view.findViewById(R.id.TXT_TIP_MESSAGE);
        tipSeekBar = (SeekBar) view.findViewById(R.id.SEEKBAR_TIP);
        tipAmountText = (TextView)view.findViewById(R.id.TXT_TIP);
        tipPlusButton = (Button)view.findViewById(R.id.BTN_TIP_PLUS);
        tipMinusButton = (Button)view.findViewById(R.id.BTN_TIP_MINUS);
        tipPlusButton.setOnClickListener(OrdStatusReady.this);
        tipMinusButton.setOnClickListener(OrdStatusReady.this);
        // Without login info the bar keeps the maximum from the layout; adjustTip clamps against
        // whatever getMax returns.
        if (StaticObj.loginInfo != null)
            tipSeekBar.setMax(StaticObj.loginInfo.getnTipMax());
        tipSeekBar.setOnSeekBarChangeListener(tipSeekBarListener);
        ((Button)view.findViewById(R.id.BTN_ORD_CANCEL)).setOnClickListener(OrdStatusReady.this);

        phoneCallButton = (Button)view.findViewById(R.id.BTN_PHONE_CALL);
        phoneCallButton.setOnClickListener(OrdStatusReady.this);
        // Package names ending in this suffix get a different label. Both labels trigger the same
        // onClick branch, which calls getsJisaTel.
        if (getActivity().getPackageName().endsWith("cust_28294"))
            phoneCallButton.setText("상담원 전화걸기");
        else
            phoneCallButton.setText("대리운전통화");

        // 팁 안내 메시지: "팁은 현금 지급입니다.(요금과 별도)"
        SpannableStringBuilder b = new SpannableStringBuilder();
        b.append("팁은 ");
        StaticObj.appendBold(b, "현금");
        b.append(" 지급입니다.(요금과 별도)");
        tipMsgText.setText(b);
        // Runs after every findViewById because it writes statusInfoText and tipMessageText; it
        // reads StaticObj.opt as it is when the view is created.
        showNotices();
        return view;
    }

    /**
     * 화면 시작 시 초기 설정
     *
     * 순서:
     * 1. FRAGEMENT_CURRENT 확인 → 1이면 무시
     * 2. startStatusPolling() 시작 (2초 주기 주문 상태 조회)
     * 3. order가 없으면 현재 ordStatus 복사본 생성
     * 4. finishing = false 초기화
     * 5. refreshView(true) 최초 화면 갱신
     */
    @Override
    public void onStart() {
        super.onStart();
        // Returning here skips polling and refreshView entirely, so the screen keeps whatever the
        // last refresh drew.
        if (StaticObj.ordAllocAct.FRAGEMENT_CURRENT == 1) return;
        startStatusPolling();

        // refreshView below reads order unconditionally once a shared order exists, so order must
        // be set before that call.
        if (order == null)
            order = (ORDERINFO) StaticObj.ordStatus.clone();
        // Reset on each start so that leaveToMain can run its cleanup once more.
        finishing = false;
        refreshView(true);
    }

    /**
     * 주문 정보를 화면에 반영
     *
     * - 카드 결제 주문이면 (cardStateEnabled && getStrCardYn == "1") 상태 폴링 중단 후 카드 상태 조회
     * - force == true 이거나 저장된 팁이 바뀌었으면 팁 SeekBar 갱신
     * - StaticObj.opt.getsCustTipShow() == "1" 이면 팁 영역 숨김
     * - 그 외에는 팁이 0보다 클 때만 팁 영역 표시
     */
    private void refreshView(boolean force) {
        // No shared order means the order is gone. The main map is started only when no MainMapAct
        // instance is recorded, and then this activity closes.
        if (StaticObj.ordStatus == null) {
            // 주문 없음 → 정리
            if (StaticObj.mainMapAct == null)
                activity.startActivity(new Intent(activity, MainMapAct.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            activity.finish();
        } else {
            // 카드 결제 주문이면 주문 상태 폴링을 멈추고 카드 상태 조회
            if (order.getStrCardYn().equals("1") && cardStateEnabled) {
                stopStatusPolling();
                queryCardState();
            }

            // 팁 UI 갱신
            savedTip = (int) order.getlPayTip();
            if (force || savedTip != tipValue) {
                tipSeekBar.setProgress(savedTip);
                String ss = "￦" + Utility.StrToComma(savedTip);
                tipAmountText.setText(ss);
            }

            // 출발지 주소
            StringBuilder StartAddress = new StringBuilder();
            // The detail text goes on its own line in braces. trim drops the leading newline when
            // the area name is empty, so an empty name with detail X shows {X}.
            if (!TextUtils.isEmpty(order.getStrStartAreaNm()))
                StartAddress.append(order.getStrStartAreaNm());
            if (!TextUtils.isEmpty(order.getStrStartDetail()))
                StartAddress.append("\n{").append(order.getStrStartDetail()).append("}");
            startAddressText.setText(StartAddress.toString().trim());

            // 목적지 주소
            StringBuilder DestAddress = new StringBuilder();
            // The destination is built the same way as the start address.
            if (!TextUtils.isEmpty(order.getStrDestAreaNm()))
                DestAddress.append(order.getStrDestAreaNm());
            if (!TextUtils.isEmpty(order.getStrDestDetail()))
                DestAddress.append("\n{").append(order.getStrDestDetail()).append("}");
            // The destination may be absent, so an empty result shows a placeholder word instead
            // of a blank.
            String ss = DestAddress.toString().trim();
            if (TextUtils.isEmpty(ss))
                destAddressText.setText("미정");
            else
                destAddressText.setText(ss);

            // 고객 전화번호
            String ssTel = order.getStrCustTel();
            // An empty customer phone falls back to StaticObj.sDpNum; either number is formatted
            // by the platform's PhoneNumberUtils.
            if (!ssTel.isEmpty())
                custTelText.setText(PhoneNumberUtils.formatNumber(ssTel));
            else
                custTelText.setText(PhoneNumberUtils.formatNumber(StaticObj.sDpNum));

            // 결제 금액 표시
            ss = Utility.StrToComma(order.getlPay()) + "원";
            payText.setText(ss);

            // 팁 UI 제어
            if (StaticObj.opt != null && StaticObj.opt.getsCustTipShow().equals("1")) {
                // 팁 UI 숨김
                tipLayout.setVisibility(View.INVISIBLE);
                // With option value 1, tipLayout above becomes INVISIBLE and keeps its space,
                // while the title and amount become GONE and free theirs.
                tipTitleText.setVisibility(View.GONE);
                tipText.setVisibility(View.GONE);
            } else {
                // 팁 표시
                tipText.setText(Utility.StrToComma(order.getlPayTip()) + "원");
                // tipText is updated in either case, but tipLayout is shown only while the stored
                // tip is positive.
                if (order.getlPayTip() > 0)
                    tipLayout.setVisibility(View.VISIBLE);
                else
                    tipLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 카드 결제 실패 팝업 표시
     *
     * 선택 옵션:
     *  - 재시도: retryCardPayment
     *  - 카드 정보 변경: CARD_LOCK_TYPE에 따라 CardInfoAct, CardPassAct, CardPatternAct 실행
     *  - 닫기: 주문 취소 (cancelOrder)
     */
    private void showCardFailDialog() {
        // The null check keeps at most one failure popup. Further failures while it is open do not
        // rebuild it, so it keeps showing the first cardStateMsg.
        if (cardRetryDialog == null) {
            StringBuilder sb = new StringBuilder();
            // cardStateMsg is the CV_STATE_NM field from the last card-state query.
            sb.append("고객님!").append("\n").append("카드 결제가 실패하였습니다.").append("\n").append("실패사유:").append(cardStateMsg);
            LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.alert_card_retry, null);

            TextView message = (TextView)layout.findViewById(R.id.TXT_P_MESSAGE);
            Button cancelButton = (Button)layout.findViewById(R.id.BTN_P_CLOSE);
            Button retryButton = (Button)layout.findViewById(R.id.BTN_POP_RETRY);
            Button modifyButton = (Button)layout.findViewById(R.id.BTN_POP_MODIFY);

            // Closing cancels the whole order, not just the popup; on success the message 5 from
            // cancelOrder leads to leaveToMain.
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelOrder();
                    cardRetryDialog.dismiss();
                    cardRetryDialog = null;
                }
            });
            // Retry leaves the popup open; ordSaveRetry dismisses it only after the server accepts
            // the new payment request.
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    retryCardPayment();
                }
            });
            // Reuses a card number already held in cardInfoTmp. Otherwise it rebuilds cardInfoTmp
            // from the stored encrypted card and opens the card editor or a lock screen by
            // CARD_LOCK_TYPE, passing confirm type 4 where retryCardPayment passes 3.
            modifyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (StaticObj.cardInfoTmp != null && !TextUtils.isEmpty(StaticObj.cardInfoTmp.getsCardNo()))
                        activity.startActivity(new Intent(activity, CardInfoAct.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    else {
                        StaticObj.cardInfoTmp = new CARDINFO();
                        StaticObj.cardInfoTmp.setEnc(StaticObj.cardInfo.getEnc());
                        if (StaticObj.CARD_LOCK_TYPE == StaticObj.CARD_LOCK_NO) {
                            String sKey = StaticObj.sDpNum;
                            // The decrypted text counts as valid only if it contains this app's
                            // package name after its first character. Its first two '|' fields are
                            // then taken as card number and month.
                            String sInput = StaticObj.getDecrypt("" + Utility.fillZero(sKey, 1, 16), StaticObj.cardInfoTmp.getEnc());
                            int nPos = sInput.indexOf(activity.getPackageName());
                            if (nPos > 0) {
                                String[] arResult = Utility.split(sInput, "|");
                                StaticObj.cardInfoTmp.setsCardNo(arResult[0]);
                                StaticObj.cardInfoTmp.setsCardMonth(arResult[1]);
                                StaticObj.cardInfoTmp.setnLockType(StaticObj.CARD_LOCK_NO);
                            } else {
                                // When the check fails, cardInfoTmp is cleared, but the card
                                // editor below still opens.
                                StaticObj.cardInfoTmp = null;
                            }

                            activity.startActivity(new Intent(activity.getApplicationContext(), CardInfoAct.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        } else if (StaticObj.CARD_LOCK_TYPE == StaticObj.CARD_LOCK_PASS) { // 비밀번호 잠금
                            Intent i = new Intent(activity, CardPassAct.class);
                            i.putExtra("nConfirmType", 4);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                        } else if (StaticObj.CARD_LOCK_TYPE == StaticObj.CARD_LOCK_PATTERN) { // 패턴 잠금
                            Intent i = new Intent(activity, CardPatternAct.class);
                            i.putExtra("nConfirmType", 4);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                        }
                    }
                }
            });
            // Each line is cut by TextCut to 80 percent of the screen width, measured with the
            // message view's paint, and the lines are then joined again with newlines.
            TextPaint pain = message.getPaint();
            String[] messages = Utility.split(sb.toString(),"\n");
            sb = new StringBuilder();
            for (String m: messages)
                sb.append(Utility.TextCut(pain, m, (int) (StaticObj.screen_width * 0.8))).append("\n");
            message.setText(sb.toString());

            CustomDialog.Builder builder = new CustomDialog.Builder(activity, R.layout.popup_design_content_view);
            builder.setContentView(layout);
            cardRetryDialog = builder.create();
            // Not cancelable, so the back key cannot dismiss it; the user has to close, retry or
            // modify.
            cardRetryDialog.setCancelable(false);
            cardRetryDialog.show();
        }
    }

    /**
     * 카드 재시도: 저장된 카드 정보로 카드 결제 API 재호출
     *
     * 복호화 로직:
     *  - lockType == 0: 전화번호 기반 복호화 → "cardNo|month" 파싱
     *  - lockType == 1: CardPassAct 비밀번호 입력 (nConfirmType 3)
     *  - lockType == 2: CardPatternAct 패턴 입력 (nConfirmType 3)
     */
    private void retryCardPayment() {
        // Without a stored encrypted card, only a notice is shown and no request is sent.
        if (StaticObj.cardInfo.getEnc() == null)
            handler.sendMessage(Message.obtain(handler, 2, "내정보에서 카드를 등록해 주세요."));
        else if (StaticObj.cardInfoTmp != null && !TextUtils.isEmpty(StaticObj.cardInfoTmp.getsCardNo()))
            ordSaveRetry();
        else {
            // A fresh cardInfoTmp is filled here. With no lock, the card is decrypted locally and
            // the request goes out at once.
            StaticObj.cardInfoTmp = new CARDINFO();
            StaticObj.cardInfoTmp.setEnc(StaticObj.cardInfo.getEnc());

            if (StaticObj.CARD_LOCK_TYPE == StaticObj.CARD_LOCK_NO) {
                String sKey = StaticObj.sDpNum;
                String sInput = StaticObj.getDecrypt("" + Utility.fillZero(sKey, 1, 16), StaticObj.cardInfo.getEnc());
                int nPos = sInput.indexOf(activity.getPackageName());
                // If the package-name check fails, nothing is sent and cardInfoTmp keeps no card
                // number, so the next retry decrypts again.
                if (nPos > 0) {
                    String[] arResult = Utility.split(sInput, "|");
                    StaticObj.cardInfoTmp.setsCardNo(arResult[0]);
                    StaticObj.cardInfoTmp.setsCardMonth(arResult[1]);
                    ordSaveRetry();
                }
            } else if (StaticObj.CARD_LOCK_TYPE == StaticObj.CARD_LOCK_PASS) { // 비밀번호 잠금
                // Locked cards go through CardPassAct or CardPatternAct with confirm type 3; this
                // method sends nothing in these branches.
                Intent i = new Intent(activity, CardPassAct.class);
                i.putExtra("nConfirmType", 3);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            } else if (StaticObj.CARD_LOCK_TYPE == StaticObj.CARD_LOCK_PATTERN) { // 패턴 잠금
                Intent i = new Intent(activity, CardPatternAct.class);
                i.putExtra("nConfirmType", 3);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        }
    }

    /**
     * 카드 결제 대기중이던 로딩 팝업 해제
     */
    private void dismissCardLoading() {
        // Also cancels cardStateTimer, which ends the 2-second card queries tied to the popup.
        // Each part does nothing when it is already null.
        if (cardLoadingDialog != null) {
            cardLoadingDialog.dismiss();
            cardLoadingDialog = null;
        }
        if (cardStateTimer != null) {
            cardStateTimer.cancel();
            cardStateTimer = null;
        }
    }

    /**
     * Non-null only while the loading popup is up; showCardLoading creates it and
     * dismissCardLoading cancels it.
     */
    Timer cardStateTimer;
    /**
     * Written by the background thread of queryCardState and read by handleCardState on the main
     * thread after message 6.
     */
    String cardState = "", cardStateMsg = "";

    /**
     * 카드 결제 진행 중 로딩 팝업 표시
     * 팝업이 떠 있는 동안 2초 간격으로 카드 상태 조회
     */
    private void showCardLoading() {
        // Repeated 00 answers call this again. The null check turns those calls into no-ops, so
        // there is one popup and one query timer at a time.
        if (cardLoadingDialog == null) {
            Animation anim = AnimationUtils.loadAnimation(activity, R.anim.loading_circle);
            StringBuilder sb = new StringBuilder();
            sb.append("고객님!").append("\n").append("카드 결제중 입니다.").append("\n").append("잠시만 기다려 주세요.");
            LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.alert_card_state, null);
            TextView message = (TextView)layout.findViewById(R.id.TXT_P_MESSAGE);
            ImageView imageView = (ImageView)layout.findViewById(R.id.IMG_LOADING);
            imageView.startAnimation(anim);

            TextPaint pain = message.getPaint();
            String[] messages = Utility.split(sb.toString(),"\n");
            sb = new StringBuilder();
            for (String m: messages)
                sb.append(Utility.TextCut(pain, m, (int) (StaticObj.screen_width * 0.8))).append("\n");
            message.setText(sb.toString());

            CustomDialog.Builder builder = new CustomDialog.Builder(activity, R.layout.popup_design_content_view);
            builder.setContentView(layout);
            cardLoadingDialog = builder.create();
            cardLoadingDialog.setCancelable(false);
            cardLoadingDialog.show();

            // 2초 간격 카드 상태 주기 확인
            if (cardStateTimer == null) {
                // A daemon timer: the first query runs 2 s after the popup appears, then every 2 s
                // until dismissCardLoading cancels it.
                cardStateTimer = new Timer(true);
                cardStateTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // posted to the main thread, where cancelOrder and ordSaveRetry also
                        // replace the shared cardTask
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                queryCardState();
                            }
                        });
                    }
                }, 2000, 2000);
            }
        }
    }

    /**
     * One slot shared by queryCardState, cancelOrder and ordSaveRetry; each of them cancels
     * whatever the slot holds before starting its own task.
     */
    AsyncTask<Void, Void, ?> cardTask;

    /**
     * 카드 결제 상태 조회 (mbsp_s_cust_card_state)
     * 결과는 handler 메시지 6으로 handleCardState에서 처리
     */
    private void queryCardState() {
        // Once handleCardState has disabled card queries, this returns without querying or posting
        // anything.
        if (cardStateEnabled) {
            if (cardTask != null) {
                cardTask.cancel(true); cardTask = null;
            }
            cardTask = new AsyncTask<Void, Void, Message>() {
                @Override
                protected Message doInBackground(Void... params) {
                    Message msg = new Message();
                    msg.what = 2; msg.obj = "정보 조회중 오류가 발생하였습니다.";
                    JNIHelper jni = new JNIHelper(activity, false);
                    if (jni.bConnect()) {
                        jni.setCommandText("dbo.mbsp_s_cust_card_state");
                        java.util.Vector vPara = new Vector();
                        // The card state is looked up by the order's operating day and order
                        // number.
                        vPara.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(), order.getStrOperDay()));
                        vPara.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(), order.getStrOrdNo()));
                        jni.setParameter(vPara);

                        try {
                            // Only a successful call with at least one row gives code 6. A
                            // connection failure, an exception or an empty result keeps code 2
                            // with the error text, handleCardState is not reached, and cardState
                            // keeps its previous value.
                            if (jni.IsExcute(true))
                                if (jni.RecordCount() > 0) {
                                    msg.what = 6;
                                    cardState = jni.GetFieldString("CV_STATE");
                                    cardStateMsg = jni.GetFieldString("CV_STATE_NM");
                                }
                        } catch (Exception e) {
                        } finally {
                            jni.ConnectClose();
                        }
                    }
                    return msg;
                }

                @Override
                protected void onPreExecute() {
                    // The progress overlay appears only for queries made without the loading
                    // popup, so the periodic queries under that popup add no second indicator.
                    if (cardLoadingDialog == null)
                        StaticObj.showPro(getActivity());
                }

                @Override
                protected void onPostExecute(Message msg) {
                    StaticObj.showStop("_CardPayState");
                    handler.sendMessage(msg);
                }
            };
            cardTask.execute(null, null, null);
        }
    }

    /**
     * 주문 상태 폴링 주기 시작 (2초)
     * StaticObj.custOrderStatus() → handler.sendEmptyMessage(3) → checkOrderStatus()
     */
    private void startStatusPolling()
    {
        // Stopping first means repeated calls replace the timer instead of adding another, so at
        // most one 2-second poll runs.
        stopStatusPolling();
        if (statusTimer == null) {
            statusTimer = new Timer(true);
            statusTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // custOrderStatus runs on the Timer thread, and message 3 is posted only after
                    // it returns, so checkOrderStatus runs afterwards on the main thread.
                    StaticObj.custOrderStatus();
                    handler.sendEmptyMessage(3);
                }
            }, 2000, 2000);
        }
    }

    /**
     * Timer.cancel drops future runs, but a run already in progress can still post one more
     * message 3.
     */
    private void stopStatusPolling() {
        if (statusTimer != null) {
            statusTimer.cancel();
            statusTimer = null;
        }
    }

    /**
     * null whenever polling is stopped; startStatusPolling and stopStatusPolling are the only
     * writers.
     */
    Timer statusTimer;

    /**
     * 현금 결제 금액 직접 입력 팝업
     *
     * 동작:
     *  - EditText 포커스 on → 숫자 입력형 전환 + 전체 선택 + 키보드 표시
     *  - EditText 포커스 off → 1000원 단위로 맞춤 (updatePayAmount)
     *  - -/+ 버튼: 누르고 있는 동안 150ms 간격으로 handler 메시지 8/7 반복
     *  - 취소: popupDialog dismiss
     *  - OK: 입력 금액을 서버에 저장 (savePay)
     */
    private void showPayEditor() {
        // Any earlier popup, including the cancel confirmation, is closed first because both use
        // the popupDialog field.
        if (popupDialog != null) {
            popupDialog.dismiss();
            popupDialog = null;
        }
        // Without an order no editor is shown.
        if (order != null) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.ord_cust_pay_editor_popup_menu, null);
            layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            payEdit = (EditText) layout.findViewById(R.id.POP_EDIT_PAY);
            payEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // On focus the field switches to number input and selects its whole text, so
                    // typing replaces the formatted amount.
                    if (hasFocus) {
                        payFocused = true;
                        payEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                        payEdit.setSelection(0, payEdit.getText().toString().trim().length());
                        try {
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (imm != null)
                                imm.showSoftInput(payEdit, InputMethodManager.SHOW_IMPLICIT);
                        } catch (Exception e) {
                        }
                    } else {
                        // Leaving the field floors the typed value to thousands and clamps it,
                        // through updatePayAmount with step false.
                        payFocused = false;
                        payEdit.setInputType(InputType.TYPE_CLASS_TEXT);

                        updatePayAmount(false, false);
                    }
                }
            });
            cashMinusButton = (Button) layout.findViewById(R.id.POP_BTN_CASH_MINUS);
            cashPlusButton = (Button) layout.findViewById(R.id.POP_BTN_CASH_PLUS);
            // The field starts with the current pay, comma formatted plus 원; updatePayAmount and
            // the OK button read it back through getNumberLong.
            payEdit.setText(Utility.StrToComma(order.getlPay()) + "원");

            // - 버튼: 연속 터치 시 updatePayAmount(감소) 반복
            cashMinusButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Every event other than ACTION_UP and ACTION_CANCEL starts the 150 ms repeat
                    // if it is not running. Only those two stop it.
                    if (event.getAction() == MotionEvent.ACTION_UP
                            || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        longPressed = false;
                        if (repeatTimer != null) {
                            repeatTimer.cancel();
                            repeatTimer = null;
                        }
                    } else {
                        if (repeatTimer == null) {
                            repeatTimer = new Timer(true);
                            repeatTimer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    handler.sendEmptyMessage(8); // LongClick
                                }
                            }, 150, 150);
                        }
                    }
                    // Returning false lets the same touch reach click and long-click handling. A
                    // tap released before the first 150 ms tick gives exactly one step from
                    // onClick; a press held past the long-press timeout gives repeated steps and
                    // no click.
                    return false;
                }
            });
            cashMinusButton.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning true marks the long press as handled, so no click (and no extra
                    // step) follows on release; longPressed is cleared again by the touch
                    // listener.
                    longPressed = true;
                    return true;
                }
            });
            cashMinusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handler.sendEmptyMessage(8);
                }
            });

            // + 버튼: 연속 터치 시 updatePayAmount(증가) 반복
            cashPlusButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP
                            || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        longPressed = false;
                        if (repeatTimer != null) {
                            repeatTimer.cancel();
                            repeatTimer = null;
                        }
                    } else {
                        if (repeatTimer == null) {
                            repeatTimer = new Timer(true);
                            repeatTimer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    handler.sendEmptyMessage(7); // LongClick
                                }
                            }, 150, 150);
                        }
                    }
                    return false;
                }
            });
            cashPlusButton.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    longPressed = true;
                    return true;
                }
            });
            cashPlusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handler.sendEmptyMessage(7);
                }
            });
            Button cancelButton = (Button) layout.findViewById(R.id.BTN_CANCEL);
            Button okButton = (Button) layout.findViewById(R.id.BTN_OK);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupDialog.dismiss();
                }
            });
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 입력값 정수 추출
                    long l = Utility.getNumberLong(payEdit.getText().toString());
                    // A payFocused still true means the typed value was never snapped, so OK
                    // floors it to thousands; for example 12,800 becomes 12,000.
                    if (payFocused) {
                        payFocused = false;
                        int interval = 1 * 1000;
                        l = (int) (l / (long) interval) * interval;
                    }
                    // A value below the login's minimum order pay is raised to that minimum before
                    // it is saved.
                    if (l < StaticObj.loginInfo.getlOrdPayMin()) l = StaticObj.loginInfo.getlOrdPayMin();
                    payEdit.setText(Utility.StrToComma(l) + "원");
                    // 서버 저장
                    savePay(l);
                    // The popup closes at once; the save result arrives later as message 4
                    // (refreshView) or message 2 (notice).
                    popupDialog.dismiss();
                }
            });
            CustomDialog.Builder builder = new CustomDialog.Builder(getActivity(), R.layout.popup_design_content_view);
            builder.setContentView(layout);
            popupDialog = builder.create();
            popupDialog.show();
        }
    }

    boolean payFocused = false;

    /**
     * 현금 결제 금액 입력값을 1000원 단위로 맞추거나 1000원씩 증감
     * 최대 500,000원, 최소 주문 금액으로 제한하고 한도에 닿으면 반복 타이머 중단
     */
    private void updatePayAmount(boolean increase, boolean step) {
        // Called with step true from messages 7 and 8, and with step false when the field loses
        // focus.
        long l = Utility.getNumberLong(payEdit.getText().toString());
        if (payFocused) {
            payFocused = false;
            // First floors a freshly typed value, for example 12,800 to 12,000, so a step from it
            // lands on a whole thousand.
            l = (int) (l / 1000L) * 1000;
        }
        long value;
        if (step) {
            if (increase)
                value = l + 1000;
            else
                value = l - 1000;
        } else
            value = (int) (l / 1000L) * 1000;
        boolean inRange = true;
        // Example: 499,500 stepped up gives 500,500, which is capped to 500,000. Any clamp here or
        // at the minimum cancels repeatTimer, so holding a button stops at the limit.
        if (value > 500000) {
            inRange = false;
            value = 500000;
        }
        if (value < StaticObj.loginInfo.getlOrdPayMin()) {
            value = StaticObj.loginInfo.getlOrdPayMin();
            inRange = false;
        }
        if (!inRange && repeatTimer != null) {
            repeatTimer.cancel();
            repeatTimer = null;
        }
        payEdit.setText(Utility.StrToComma(value) + "원");
    }

    /**
     * 서버(결제 금액 변경)
     * mbsp_u_cust_ord_pay
     */
    private void savePay(final long newTip) {
        // saveTask is shared with saveTip, so starting a pay save cancels a tip save that is still
        // pending, and the reverse.
        if (saveTask != null) {
            saveTask.cancel(true); saveTask = null;
        }
        saveTask = new AsyncTask<Void, Void, Message>() {
            @Override
            protected Message doInBackground(Void... params) {
                Message msg = new Message();
                msg.what = 2; msg.obj = "정보 수정중 오류가 발생하였습니다.";
                JNIHelper jni = new JNIHelper(activity, false);
                if (jni.bConnect()) {
                    jni.setCommandText("dbo.mbsp_u_cust_ord_pay");
                    java.util.Vector vPara = new Vector();
                    vPara.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(), order.getStrOperDay()));
                    vPara.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(), order.getStrOrdNo()));
                    // newTip carries the new pay amount for this procedure.
                    vPara.add(new JNIPARAMETER(StaticObj.enumVT.typeLong.value(), StaticObj.enumDIR.typeInput.value(), newTip));
                    // The two output strings sit at parameter positions 3 and 4 and are read back
                    // below as the return code and message.
                    vPara.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeOutput.value(), ""));
                    vPara.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeOutput.value(), ""));
                    vPara.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(), "1"));
                    vPara.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(), order.getStrCustHp()));
                    vPara.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(), StaticObj.loginInfo.getsJisaCD()));
                    jni.setParameter(vPara);

                    try {
                        // Return code 00 maps to message 4, which reruns refreshView. Any other
                        // code shows the server's message, and a connection failure or exception
                        // keeps the default error text.
                        if (jni.IsExcute(false)) {
                            String rtn = jni.OutPutString(3), rtnMsg = jni.OutPutString(4);
                            if (rtn.equals("00"))
                                msg.what = 4;
                            else {
                                msg.what = 2; msg.obj = rtnMsg;
                            }
                        }
                    } catch (Exception e) {
                    } finally {
                        jni.ConnectClose();
                    }
                }
                return msg;
            }

            @Override
            protected void onPreExecute() {
                StaticObj.showPro(getActivity());
            }

            @Override
            protected void onPostExecute(Message msg) {
                if (msg.what == 4) { // success
                    // order is updated only on success, so the refreshView triggered by message 4
                    // shows the new amount before the next poll replaces order.
                    order.setlPay(newTip);
                }
                StaticObj.showStop("saveTipChange");
                handler.sendMessage(msg);
            }
        };
        saveTask.execute(null, null, null);
    }

    AsyncTask<Void, Void, ?> saveTask;

    /**
     * 주문 취소 저장 (StaticObj.saveOrder)
     * 성공 시 handler 메시지 5로 메인 화면 복귀
     */
    private void cancelOrder() {
        // Without an order nothing is sent.
        if (order != null) {
            if (cardTask != null) {
                cardTask.cancel(true); cardTask = null;
            }
            // The cancel uses the cardTask slot, so starting it cancels a pending card query or
            // retry.
            cardTask = new AsyncTask<Void, Void, Message>() {
                @Override
                protected Message doInBackground(Void... params) {
                    Message msg = new Message();
                    msg.what = 2; msg.obj = "정보 수정중 오류가 발생하였습니다.";
                    // saveOrder runs off the main thread and its result replaces order, so the
                    // return code and message are read from the returned object.
                    order = StaticObj.saveOrder("U", "1", order, "0");
                    // Code 00 posts 5, which leads to leaveToMain. Otherwise the server message is
                    // shown and the screen stays, with status polling still stopped by the caller.
                    if (order.getStrRtn().equals("00"))
                        msg.what = 5; // 00: 성공
                    else
                        msg.obj = order.getStrRtnMsg();
                    return msg;
                }

                @Override
                protected void onPreExecute() {
                    StaticObj.showPro(getActivity());
                }

                @Override
                protected void onPostExecute(Message msg) {
                    StaticObj.showStop("custOrderCancel");
                    handler.sendMessage(msg);
                }
            };
            cardTask.execute(null, null, null);
        }
    }

    /**
     * 주문 취소 확인 팝업 표시, 확인 시 cancelOrder()
     */
    private void showCancelConfirm() {
        if (StaticObj.ordAllocAct.SENDST_CURRENT == 2) return;
        if (order != null) {
            // The loading popup, its card timer and status polling are stopped before asking, so
            // no refresh or card answer redraws the screen while the question is open.
            dismissCardLoading();
            stopStatusPolling();
            if (popupDialog != null) {
                popupDialog.dismiss();
                popupDialog = null;
            }
            LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.alert_prog_exit, null);
            TextView message = (TextView)layout.findViewById(R.id.TXT_P_MESSAGE);
            message.setText("취소 하시겠습니까?");
            Button okButton = (Button)layout.findViewById(R.id.BTN_POP_OK);
            okButton.setBackgroundResource(R.drawable.i_button_black);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupDialog.dismiss();
                    cancelOrder();
                }
            });
            Button cancelButton = (Button)layout.findViewById(R.id.BTN_POP_CANCEL);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupDialog.dismiss();
                    // Declining restarts status polling. For a card order still waiting, the next
                    // refreshView pauses polling again and resumes card queries.
                    startStatusPolling();
                }
            });
            CustomDialog.Builder builder = new CustomDialog.Builder(activity, R.layout.popup_design_content_view);
            builder.setContentView(layout);
            popupDialog = builder.create();
            popupDialog.show();
        }
    }

    /**
     * 상태 안내 문구 "기사님을 배차하는 중입니다." 표시
     * 서버 옵션에 팁 메시지가 있으면 팁 메시지 텍스트에 표시
     */
    private void showNotices() {
        if (statusInfoText != null) {
            SpannableStringBuilder txt = new SpannableStringBuilder();
            txt.append("기사님을 ");
            StaticObj.appendUnderLine(txt, "배차하는 중");
            txt.append("입니다.");
            statusInfoText.setText(txt);
        }
        // The tip message is set only when the options define one. setSelected(true) lets the view
        // scroll its text when the layout gives it marquee ellipsizing.
        if (StaticObj.opt != null && !TextUtils.isEmpty(StaticObj.opt.getStrTipMessage())) {
            tipMessageText.setText(StaticObj.opt.getStrTipMessage());
            tipMessageText.setSelected(true);
        }
    }

    /**
     * 주문 상태 확인 루틴 (폴링 주기마다 실행)
     * StaticObj의 주문 정보로 현재 order를 동기화
     *
     * SendSt → action:
     *  - 00/06: SENDST_CURRENT가 0이 아니면 fragmentReplace(0, 0)
     *  - 01: SENDST_CURRENT가 1이 아니면 fragmentReplace(0, 1)
     *  - 02: SENDST_CURRENT가 2가 아니면 fragmentReplace(1, 2)
     *  - 그 외: 메인 화면 반환 (주문 종료)
     *  화면 전환이 없으면 refreshView
     */
    private void checkOrderStatus() {
        // A poll that finds an order resets idleCount, so only three consecutive empty polls close
        // the screen; for example, counts 1, 2 and 3 fall at 2, 4 and 6 s.
        if (StaticObj.ordStatus == null) {
            idleCount++;
            if (idleCount % 3 == 0) {   // 약 6초 무응답 후 메인 화면 반환
                stopStatusPolling();
                if (StaticObj.mainMapAct == null)
                    activity.startActivity(new Intent(activity, MainMapAct.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                activity.finish();
            }
        } else {
            idleCount = 0;
            // A copy of the shared order vector is iterated, so changes to StaticObj.mVecOrd
            // during the loop do not affect it.
            Vector vOrders = (Vector)StaticObj.mVecOrd.clone();
            // With several orders and a list screen present, the order selected there is followed
            // instead of ordStatus, matched by operating day and order number.
            if (StaticObj.isOneMoreOrd && StaticObj.ordAllocListAct != null) {
                // 선택된 주문을 목록에서 찾으면 교체, 없으면 기존 order 유지
                for (Object o: vOrders) {
                    ORDERINFO check = (ORDERINFO)o;
                    if (check.getStrOperDay().equals(StaticObj.ordAllocListAct.ordSelData.getStrOperDay()) &&
                            check.getStrOrdNo().equals(StaticObj.ordAllocListAct.ordSelData.getStrOrdNo())) {
                        order = (ORDERINFO) check.clone();
                        break;
                    }
                }
            } else
                order = (ORDERINFO)StaticObj.ordStatus.clone();
            // Each known code has a matching SENDST_CURRENT value. When they already agree,
            // nothing is replaced and the method falls through to refreshView.
            if (order.getStrSendSt().equals("00") || order.getStrSendSt().equals("06")) {
                // 상태 00/06 → 현재 화면이면 refreshView만, 아니면 화면 전환
                if (StaticObj.ordAllocAct.SENDST_CURRENT != 0) {
                    // After the fragment is handed over, pending card and save tasks are
                    // cancelled; a cancelled AsyncTask skips onPostExecute, so their results never
                    // reach this handler.
                    StaticObj.ordAllocAct.fragmentReplace(0, 0);
                    if (cardTask != null) {
                        cardTask.cancel(true); cardTask = null;
                    }
                    if (saveTask != null) {
                        saveTask.cancel(true); saveTask = null;
                    }
                    return;
                }
            } else if (order.getStrSendSt().equals("01")) {
                // 상태 01 → 화면 전환
                if (StaticObj.ordAllocAct.SENDST_CURRENT != 1) {
                    StaticObj.ordAllocAct.fragmentReplace(0, 1);
                    if (cardTask != null) {
                        cardTask.cancel(true); cardTask = null;
                    }
                    if (saveTask != null) {
                        saveTask.cancel(true); saveTask = null;
                    }
                    return;
                }
            } else if (order.getStrSendSt().equals("02")) {
                // 상태 02 → 화면 전환
                if (StaticObj.ordAllocAct.SENDST_CURRENT != 2) {
                    StaticObj.ordAllocAct.fragmentReplace(1, 2);
                    if (cardTask != null) {
                        cardTask.cancel(true); cardTask = null;
                    }
                    if (saveTask != null) {
                        saveTask.cancel(true); saveTask = null;
                    }
                    return;
                }
            } else {
                // Any other code ends the order for this screen: polling stops and the activity
                // closes, opening the main map first when none is recorded.
                stopStatusPolling();
                if (StaticObj.mainMapAct == null)
                    activity.startActivity(new Intent(activity, MainMapAct.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                activity.finish();
                return;
            }
            // Reached only when the status matches the fragment already shown.
            refreshView(false);
        }
    }

    /**
     * 카드 상태 처리:
     *  - "00": 결제 진행 중 → 로딩 팝업 표시
     *  - "04": 승인 완료 → 로딩 해제 + 폴링 재개 + 알림
     *  - "11": 승인 취소 → 로딩 해제 + 알림
     *  - "-1": 카드 주문 아님 → 로딩 해제 + 현금 결제 안내 + 폴링 재개
     *  - 그 외 ("03","05" 등): 결제 실패 → showCardFailDialog()
     */
    private void handleCardState() {
        // 카드 결제 상태 처리
        // 00: 폴링 중, 04: 승인 완료, 11: 승인 취소, 03/05: 결제 실패
        if (cardState.equals("00")) { // 폴링
            // Stays enabled so that the queries of the loading timer keep running.
            cardStateEnabled = true;
            // A retry sent from the lock screen: this screen's query on return cancelled its dismissal.
            if (cardRetryDialog != null) {
                cardRetryDialog.dismiss(); cardRetryDialog = null;
            }
            showCardLoading();
        } else if (cardState.equals("04")) {
            // From here on, queries return early, and only a query could enable them again.
            cardStateEnabled = false;
            dismissCardLoading();
            // "04", "11" and "-1" restart the polling that refreshView stopped.
            startStatusPolling();
            handler.sendMessage(Message.obtain(handler, 2, "카드승인이 완료 되었습니다."));
        } else if (cardState.equals("11")) {
            cardStateEnabled = false;
            dismissCardLoading();
            handler.sendMessage(Message.obtain(handler, 2, "카드승인이 취소 되었습니다."));
            startStatusPolling();
        } else if (cardState.equals("03") || cardState.equals("05")) {
            // Failure keeps queries enabled and leaves status polling stopped, so the screen waits
            // on the choice made in the failure popup.
            cardStateEnabled = true;
            dismissCardLoading();
            showCardFailDialog();
        } else if (cardState.equals("-1")) {
            cardStateEnabled = false;
            dismissCardLoading();
            handler.sendMessage(Message.obtain(handler, 2, "신용카드 오더가 아닙니다.\n현금으로 결제해야 합니다."));
            startStatusPolling();
        } else {
            // Any code not listed above is handled like a failure.
            cardStateEnabled = true;
            dismissCardLoading();
            showCardFailDialog();
        }
    }

    @Override
    public void onClick(View v) {
        // All clicks are ignored while FRAGEMENT_CURRENT is 1, the same guard the seek bar
        // listener uses.
        if (StaticObj.ordAllocAct.FRAGEMENT_CURRENT == 1) return;
        if (v.getId() == R.id.BTN_ORD_CANCEL)
            showCancelConfirm(); // 주문 취소 확인
        else if (v.getId() == R.id.BTN_PHONE_CALL)
            StaticObj.Calling(StaticObj.loginInfo.getsJisaTel());
        else if (v.getId() == R.id.TXT_ORD_PAY || v.getId() == R.id.TXT_ORD_PAY_NM) {
            if (order.getStrCardYn().equals("0"))
                showPayEditor(); // 현금 결제일 경우만 금액 입력 팝업
        } else if (v.getId() == R.id.BTN_TIP_MINUS)
            adjustTip(false);
        else if (v.getId() == R.id.BTN_TIP_PLUS)
            adjustTip(true);
    }

    /**
     * 팁 SeekBar를 1000원씩 증감하고 서버에 저장
     */
    private void adjustTip(boolean add) {
        // Example: progress 2,500 plus one step gives 3,500, and the listener floors that to a
        // tipValue of 3,000. If the max were 10,000, a progress of 9,500 plus one step would clamp
        // to 10,000.
        int progress = tipSeekBar.getProgress();
        if (add)
            progress += 1 * 1000;
        else
            progress -= 1 * 1000;
        if (progress > tipSeekBar.getMax())
            progress = tipSeekBar.getMax();
        else if (progress < 0)
            progress = 0;
        // setProgress(int, boolean) exists from API 24, hence the check; older devices jump to the
        // new position without animation.
        if (Build.VERSION.SDK_INT > 23) // Android N 이상
            tipSeekBar.setProgress(progress, true);
        else
            tipSeekBar.setProgress(progress);
        // saveTip sends tipValue, so it relies on the listener having already floored the new
        // progress into it. Restarting polling also resets its 2-second delay.
        if (StaticObj.ordAllocAct.FRAGEMENT_CURRENT != 1) {
            stopStatusPolling();
            saveTip();
            startStatusPolling();
        }
    }

    /**
     * 팁 서버 저장
     * mbsp_u_cust_tip_pay
     */
    private void saveTip() {
        // A pending pay save is cancelled here as well.
        if (saveTask != null) {
            saveTask.cancel(true); saveTask = null;
        }
        saveTask = new AsyncTask<Void, Void, Message>() {
            @Override
            protected Message doInBackground(Void... params) {
                Message msg = new Message();
                msg.what = 2; msg.obj = "정보 수정중 오류가 발생하였습니다.";
                JNIHelper jni = new JNIHelper(activity, false);
                if (jni.bConnect()) {
                    jni.setCommandText("dbo.mbsp_u_cust_tip_pay");
                    java.util.Vector vPara = new Vector();
                    vPara.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(), order.getStrOperDay()));
                    vPara.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(), order.getStrOrdNo()));
                    // tipValue is read when the background work runs, not when saveTip is called.
                    vPara.add(new JNIPARAMETER(StaticObj.enumVT.typeLong.value(), StaticObj.enumDIR.typeInput.value(), tipValue));
                    vPara.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeOutput.value(), ""));
                    vPara.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeOutput.value(), ""));
                    vPara.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(), "1"));
                    vPara.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(), order.getStrCustHp()));
                    vPara.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(), StaticObj.loginInfo.getsJisaCD()));
                    jni.setParameter(vPara);

                    try {
                        if (jni.IsExcute(false)) {
                            String rtn = jni.OutPutString(3), rtnMsg = jni.OutPutString(4);
                            if (rtn.equals("00"))
                                msg.what = 4;
                            else {
                                msg.what = 2; msg.obj = rtnMsg;
                            }
                        }
                    } catch (Exception e) {
                    } finally {
                        jni.ConnectClose();
                    }
                }
                return msg;
            }

            @Override
            protected void onPreExecute() {
                StaticObj.showPro(getActivity());
            }

            @Override
            protected void onPostExecute(Message msg) {
                // On success, savedTip and the order take tipValue as it is now. Message 4 then
                // reruns refreshView, which reads savedTip back from the order.
                if (msg.what == 4) { // success
                    savedTip = tipValue;
                    order.setlPayTip(tipValue);
                }
                StaticObj.showStop("saveTipChange");
                handler.sendMessage(msg);
            }
        };
        saveTask.execute(null, null, null);
    }

    /**
     * 카드 결제 재요청 (mbsp_m_cust_card_payment)
     * 성공 시 실패 팝업을 닫고 카드 상태 조회, 실패 시 알림
     */
    public void ordSaveRetry() {
        // Public, but it sends nothing unless cardInfoTmp holds a card number.
        if ((StaticObj.cardInfoTmp != null) && !TextUtils.isEmpty(StaticObj.cardInfoTmp.getsCardNo())) {
            if (cardTask != null) {
                cardTask.cancel(true); cardTask = null;
            }
            cardTask = new AsyncTask<Void, Void, Message>() {
                @Override
                protected Message doInBackground(Void... params) {
                    Message msg = new Message();
                    msg.what = 2; msg.obj = "정보 조회중 오류가 발생하였습니다.";
                    JNIHelper jni = new JNIHelper(activity, false);
                    if (jni.bConnect()) {
                        jni.setCommandText("dbo.mbsp_m_cust_card_payment");
                        java.util.Vector vPara = new Vector();
                        // The last two parameters, at positions 10 and 11, are outputs read back
                        // as the return code and message.
                        vPara.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(), "1"));
                        vPara.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(), StaticObj.sDpNum));
                        vPara.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(), StaticObj.loginInfo.getsJisaCD()));
                        vPara.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(), order.getStrOperDay()));
                        vPara.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(), order.getStrOrdNo()));
                        // The charge uses the pay held in order when the task runs, which includes
                        // a successful savePay edit.
                        vPara.add(new JNIPARAMETER(StaticObj.enumVT.typeLong.value(), StaticObj.enumDIR.typeInput.value(), order.getlPay()));
                        vPara.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(), StaticObj.cardInfoTmp.getsCardNo()));
                        vPara.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(), StaticObj.cardInfoTmp.getsCardMonth()));
                        vPara.add(new JNIPARAMETER(StaticObj.enumVT.typeLong.value(), StaticObj.enumDIR.typeInput.value(), 0));
                        vPara.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(), StaticObj.cardInfo.getsEmail()));
                        vPara.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeOutput.value(), "")); // rtn
                        vPara.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeOutput.value(), "")); // rtn message
                        jni.setParameter(vPara);

                        try {
                            if (jni.IsExcute(false)) {
                                String rtn = jni.OutPutString(10), rtnMsg = jni.OutPutString(11);
                                // Success is code 0, which is never handed to the handler;
                                // onPostExecute handles it directly.
                                if (rtn.equals("00"))
                                    msg.what = 0;
                                else {
                                    msg.what = 2; msg.obj = rtnMsg;
                                }
                            }
                        } catch (Exception e) {
                        } finally {
                            jni.ConnectClose();
                        }
                    }
                    return msg;
                }

                @Override
                protected void onPreExecute() {
                    StaticObj.showPro(getActivity());
                }

                @Override
                protected void onPostExecute(Message msg) {
                    StaticObj.showStop("ordSaveRetry");
                    // On success the failure popup closes and the card state is queried at once; a
                    // 00 answer then brings up the loading popup and its 2-second queries.
                    if (msg.what == 0) {
                        cardRetryDialog.dismiss(); cardRetryDialog = null;
                        queryCardState();
                    } else
                        handler.sendMessage(msg);
                }
            };
            cardTask.execute(null, null, null);
        }
    }

    /**
     * 폴링과 작업을 정리하고 주문 상태를 비운 뒤 메인 화면으로 복귀
     */
    private void leaveToMain() {
        // Polling and both task slots are stopped on every call, even when finishing is already
        // set.
        stopStatusPolling();
        if (cardTask != null) {
            cardTask.cancel(true); cardTask = null;
        }
        if (saveTask != null) {
            saveTask.cancel(true); saveTask = null;
        }
        // Clearing ordStatus and closing happen only once per start; onStart resets the flag.
        if (!finishing) {
            finishing = true;
            // Clearing the shared status makes any later status check or refresh see no order.
            StaticObj.ordStatus = null;
            StaticObj.mainActView();
            activity.finish();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only status polling stops here; a card loading popup keeps its own timer until
        // dismissCardLoading. onStart restarts polling.
        stopStatusPolling();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // For a retained fragment, this runs when the fragment is finally removed, not on a
        // configuration change.
        dismissCardLoading();      // 카드 결제 진행 중 로딩 팝업 종료
        stopStatusPolling();       // 주문 상태 폴링 중단
    }

    public static OrdStatusReady newInstance() {
        OrdStatusReady fragment = new OrdStatusReady();
        // Retaining keeps order, timers and task slots across configuration changes. onCreateView
        // rebuilds the views and onStart restarts polling.
        fragment.setRetainInstance(true);
        return fragment;
    }
}
