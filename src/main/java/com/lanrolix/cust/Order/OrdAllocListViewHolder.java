/*
 * Holds one order row's child views and its position, kept in the row's tag.
 */
package com.lanrolix.cust.Order;

import android.view.View;
import android.widget.TextView;

public class OrdAllocListViewHolder
{
	int position;
    View bgView;
	TextView statusText;
	TextView startText, destText;
	TextView dateText, payText;

}
