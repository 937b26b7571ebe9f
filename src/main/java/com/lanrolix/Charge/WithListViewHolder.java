/*
 * Caches one list row's views and the position it currently shows, kept as the row's tag.
 */
package com.lanrolix.Charge;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class WithListViewHolder {
    int position;

    View colorBar;
    TextView bankText;
    TextView dateText;
    TextView amountText;
    Button actionButton;
}
