/*
 * Caches one graph row's views and the position it currently shows.
 */
package com.lanrolix.Charge;

import android.widget.Button;
import android.widget.TextView;

public class GraphListViewHolder {
	TextView date;
	TextView pay;
	TextView count;
	Button button1;
	int position;
}
