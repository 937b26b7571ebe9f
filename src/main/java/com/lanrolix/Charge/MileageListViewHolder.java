/*
 * Holds a mileage row's four text views and its current list position.
 */
package com.lanrolix.Charge;

import android.widget.TextView;

public class MileageListViewHolder {
	int		index;
	TextView contentView;
	TextView dateView;
	TextView payView;
	TextView janackView;
}
