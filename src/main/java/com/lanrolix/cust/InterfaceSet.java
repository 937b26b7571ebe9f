package com.lanrolix.cust;

import android.view.View;

/**
 * Interface Class
 *
 */
public class InterfaceSet {

    // Menu click interface
    public interface MenuClickListener {
        /**
         * position is the row's index in the list given to TopMenuView.makeView, not MENUINFO idx.
         */
        void onClick(View view, int position);
    }

}
