/*
 * Caches a row's position and views so OrdListAdapter can reuse recycled rows.
 */
package com.lanrolix.store.Order;

import android.view.View;
import android.widget.TextView;

public class OrdListViewHolder {
    int position;
    View valueView;
    TextView value1View;
    TextView value2View;
    TextView value3View;
}
