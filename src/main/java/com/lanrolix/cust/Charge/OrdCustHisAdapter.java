/*
 * Binds a growing list of ORDERINFO order-history records to list rows, reusing inflated rows
 * through a ViewHolder kept in each row's tag. Callers fill the list with addItem, and getView
 * formats each record's start, destination, dates, fare, card and tip text. Taps on the text
 * fields or the review button post a Message to the handler of StaticObj.ordHisAct, carrying the
 * row position as a string: what 4 for the fields and 5 for the review button. Nothing is sent
 * when that activity is null. Taps on the image or card area expand or collapse the row's detail
 * panel in place.
 */
package com.lanrolix.cust.Charge;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrolix.R;
import com.lanrolix.StaticObj;
import com.lanrolix.Util.Utility;
import com.lanrolix.store.Order.ORDERINFO;

import java.util.ArrayList;
import java.util.List;

public class OrdCustHisAdapter extends BaseAdapter
{
    private List<ORDERINFO> items = new ArrayList<ORDERINFO>();
    private Context context;

    public OrdCustHisAdapter(Context context) {
        this.context = context;
    }

    /**
     * Only appends; as with any BaseAdapter, a list already on screen redraws only after
     * notifyDataSetChanged.
     */
    public void addItem(final ORDERINFO item) {
        items.add(item);
    }

    public int getCount() {
        return items.size();
    }

    public ORDERINFO getItem(int position) {
        return items.get(position);
    }

    /**
     * Every row reports id 0, so ids cannot tell rows apart.
     */
    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        ORDERINFO data;
        View v;
        try {
            // A position outside the list, or a null record, yields a null view instead of an
            // exception.
            data = items.get(position);
        } catch (Exception x) {
            return null;
        }
        if (data == null) return null;

        // A recycled convertView already carries its holder in the tag, so only a fresh row is
        // inflated and has its children looked up.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.list_ord_cust_his, parent, false);

            holder = new ViewHolder();
            holder.position	= position;

            holder.startTitleView = (TextView)v.findViewById(R.id.TXT_START_TITLE);
            holder.destTitleView = (TextView)v.findViewById(R.id.TXT_DEST_TITLE);
            holder.startAreaText = (TextView)v.findViewById(R.id.TXT_VALUE_01);
            holder.dateText = (TextView)v.findViewById(R.id.TXT_VALUE_02);
            holder.destText = (TextView)v.findViewById(R.id.TXT_VALUE_03);
            holder.endDateText = (TextView)v.findViewById(R.id.TXT_VALUE_04);
            holder.payText= (TextView)v.findViewById(R.id.TXT_VALUE_05);
            holder.cardInfoText = (TextView)v.findViewById(R.id.TXT_VALUE_06);

            holder.collapseIcon = (ImageView)v.findViewById(R.id.IMG_VALUE_01);
            holder.expandIcon = (ImageView)v.findViewById(R.id.IMG_VALUE_02);

            holder.imageLayout = (LinearLayout)v.findViewById(R.id.LINE_IMG_VALUE_01);
            holder.detailLayout = (LinearLayout)v.findViewById(R.id.LINE_VALUE_01);
            holder.cardLayout = (LinearLayout)v.findViewById(R.id.LINE_VALUE_02);

            holder.reviewOnLayout = (LinearLayout)v.findViewById(R.id.LINE_VALUE_03);
            holder.reviewOffLayout = (LinearLayout)v.findViewById(R.id.LINE_VALUE_04);
            holder.reviewOnButton = (Button)v.findViewById(R.id.BTN_REVIEW_ON);
            holder.reviewOffButton = (Button)v.findViewById(R.id.BTN_REVIEW_OFF);

            v.setTag(holder);
        } else {
            v = convertView;
            holder	= (ViewHolder)v.getTag();
        }
        // Set again on every bind because a recycled row may have shown another position, and the
        // listeners created below read this value.
        holder.position	= position;


        // Builds the start text from the area name and the detail, with braces around the detail.
        // Area A with detail B gives A{B}, detail B alone gives {B}, and neither gives an empty
        // string.
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(data.getStrStartAreaNm())) {
            sb.append(data.getStrStartAreaNm());
        }
        if (!TextUtils.isEmpty(data.getStrStartDetail())) {
            sb.append("{").append(data.getStrStartDetail()).append("}");
        }

        // A review flag of "1" shows the review-off layout and hides the review-on one; any other
        // value does the reverse.
        if (data.getStrReviewYn().equals("1")) {
            // 리뷰 작성 완료
            holder.reviewOnLayout.setVisibility(View.GONE);
            holder.reviewOffLayout.setVisibility(View.VISIBLE);
        } else {
            // 리뷰 작성 미 완료
            holder.reviewOnLayout.setVisibility(View.VISIBLE);
            holder.reviewOffLayout.setVisibility(View.GONE);
        }

        // A new listener per bind captures the current position, so a recycled button never
        // reports the row it showed before; the off button's listener is cleared.
        ReviewClickListener reviewClickListener = new ReviewClickListener(holder.position);
        holder.reviewOnButton.setOnClickListener(reviewClickListener);
        holder.reviewOffButton.setOnClickListener(null);

        holder.startAreaText.setText(sb.toString());
        holder.dateText.setText(Utility.getDateFormat(data.getStrDate(), ""));
        holder.destText.setText(data.getStrDest());
        holder.endDateText.setText(Utility.getDateFormat(data.getStrEndDate(), ""));
        holder.payText.setText(Utility.StrToComma(data.getlPay()) + "원");

        // The card and tip parts are appended with no separator, and the tip part appears only for
        // a tip above 0. If both are absent, the trimmed text is empty and the card area is
        // hidden.
        StringBuilder cardBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(data.getStrCardInfo())) {
            cardBuilder.append("카드결제 : ").append(data.getStrCardInfo());
        }
        if (data.getlPayTip() > 0) {
            cardBuilder.append("팁 : ").append(Utility.StrToComma(data.getlPayTip())).append("원");
        }
        if (!TextUtils.isEmpty(cardBuilder.toString().trim())) {
            holder.cardLayout.setVisibility(View.VISIBLE);
            holder.cardInfoText.setText(cardBuilder.toString().trim());

            // This listener holds the row's holder rather than a position, since toggling only
            // changes visibility inside the same row.
            ExpandClickListener expandClickListener = new ExpandClickListener(holder);
            holder.imageLayout.setOnClickListener(expandClickListener);
            holder.cardLayout.setOnClickListener(expandClickListener);

        } else {
            holder.cardLayout.setVisibility(View.GONE);
        }

        DetailClickListener detailClickListener = new DetailClickListener(holder.position);
        holder.startTitleView.setOnClickListener(detailClickListener);
        holder.destTitleView.setOnClickListener(detailClickListener);
        holder.startAreaText.setOnClickListener(detailClickListener);
        holder.dateText.setOnClickListener(detailClickListener);
        holder.destText.setOnClickListener(detailClickListener);
        holder.endDateText.setOnClickListener(detailClickListener);
        holder.payText.setOnClickListener(detailClickListener);


        return v;
    }

    /**
     * Caches a row's child views so recycled rows skip findViewById; position is the record last
     * bound to the row.
     */
    class ViewHolder
    {
        int position;

        TextView startTitleView;
        TextView destTitleView;
        TextView startAreaText;
        TextView dateText;
        TextView destText;
        TextView endDateText;
        TextView payText;
        TextView cardInfoText;

        ImageView collapseIcon;
        ImageView expandIcon;

        LinearLayout imageLayout;
        LinearLayout detailLayout;
        LinearLayout cardLayout;

        LinearLayout reviewOnLayout;
        LinearLayout reviewOffLayout;

        Button reviewOnButton;
        Button reviewOffButton;
    }

    class ReviewClickListener implements View.OnClickListener {
        int position;
        ReviewClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Sends what 5 with the position as a decimal string, for example "3" for the fourth
            // row; the receiving handler decides what follows.
            if ( StaticObj.ordHisAct != null ) {
                StaticObj.ordHisAct.handler.sendMessage(Message.obtain(StaticObj.ordHisAct.handler, 5, position + ""));
            }
        }
    }


    class ExpandClickListener implements View.OnClickListener {
        ViewHolder holder;

        ExpandClickListener(ViewHolder viewHolder) {
            this.holder = viewHolder;
        }

        @Override
        public void onClick(View v) {
            // Flips between two states: detail panel and collapse icon shown, or both hidden with
            // the expand icon shown.
            if (holder != null) {
                if (holder.detailLayout.getVisibility() == View.VISIBLE) {
                    holder.detailLayout.setVisibility(View.GONE);
                    holder.collapseIcon.setVisibility(View.GONE);
                    holder.expandIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.detailLayout.setVisibility(View.VISIBLE);
                    holder.collapseIcon.setVisibility(View.VISIBLE);
                    holder.expandIcon.setVisibility(View.GONE);
                }
            }
        }
    }


    class DetailClickListener implements View.OnClickListener {
        int position;

        DetailClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Works like the review listener but sends what 4; every plain text field of the row
            // shares one instance.
            if ( StaticObj.ordHisAct != null ) {
                StaticObj.ordHisAct.handler.sendMessage(Message.obtain(StaticObj.ordHisAct.handler, 4, position + ""));
            }
        }
    }

}
