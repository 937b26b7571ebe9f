/*
 * Builds a vertical stack of menu rows from a list of MENUINFO and forwards row clicks to one
 * MenuClickListener together with the row's list index. makeView inflates each row, fills its icon
 * and titles, and records the clickable baseRow in menuViews so setMenuOn can mark a row selected
 * by index. setOnMenuListener may be called before or after makeView, because each click reads the
 * current listener.
 */
package com.lanrolix.cust;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanrolix.R;
import com.lanrolix.Util.PrefUtil;

import java.util.ArrayList;

/**
 * Custom View Class
 *
 */
public class TopMenuView extends LinearLayout {

    /**
     * Null until setOnMenuListener is called; while null, clicks are ignored.
     */
    private InterfaceSet.MenuClickListener menuClickListener = null;

    /**
     * Custom View Button ArrayList
     */
    ArrayList<View> menuViews = new ArrayList<View>();

    public TopMenuView(Context context) {
        super(context);
    }

    public TopMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);

        menuClickListener = null;
    }

    /**
     * Make View Function
     *
     * @param menuInfo Menu Information Array
     */
    public void makeView(ArrayList<MENUINFO> menuInfo) {

        // Existing rows are removed before the empty check, so a null or empty list leaves the
        // view with no rows.
        removeAllViews();

        setOrientation(LinearLayout.VERTICAL);

        if (menuInfo == null || menuInfo.size() == 0)
            return;

        for (int i = 0; i < menuInfo.size(); i++) {
            MENUINFO item = menuInfo.get(i);
            View convertView = null;
            View baseRow;
            ImageView imgIcon;
            TextView txtTitle;

            // index 9: profile image + title + second title
            if (item.getnIdx() == 9) {
                // The index 9 row uses the two-title layout; when its drawable is -1 the icon is
                // loaded with Glide from the CNS_PROFILE_IMG_PATH preference, showing
                // R.color.alpha while loading and ic_user_default on failure.
                convertView = inflate(getContext(), R.layout.row_top_menu2, null);
                baseRow = convertView.findViewById(R.id.baseRow);
                imgIcon = (ImageView) convertView.findViewById(R.id.imgIcon);
                txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
                TextView txtTitle2 = (TextView) convertView.findViewById(R.id.txtTitle2);

                baseRow.setOnClickListener(new ClickMenu(i));

                if (imgIcon != null) {
                    if (item.getnDrawable() == -1) {
                        String strUrl = PrefUtil.getAppSharedString(getContext(), "CNS_PROFILE_IMG_PATH", "");
                        Glide.with(getContext())
                                .load(strUrl) // 이미지 URL입력
                                .placeholder(R.color.alpha)    // 다이얼로그 화면에 보여질 이미지(로딩)
                                .error(R.mipmap.ic_user_default)             // 에러떴을 시 나오는 이미지
                                .centerCrop()                      // 디폴트! CENTER INSIDE, FIT CENTER, CENTER CROP 등 옵션!
                                .into(imgIcon);                  // 세팅할 이미지 뷰
                    }
                }

                // spanStr wins when non-empty; otherwise depth 1 prefixes one space and depth 2
                // three spaces and a dash, so a name Help shows as " Help" or "   - Help".
                if (item.getnDepth() == 1) {
                    if (txtTitle != null) {
                        if (!TextUtils.isEmpty(item.getSpanStr())) {
                            txtTitle.setText(item.getSpanStr());
                        } else {
                            txtTitle.setText(" " + item.getsName());
                        }
                    }
                } else if (item.getnDepth() == 2) {
                    if (!TextUtils.isEmpty(item.getSpanStr())) {
                        txtTitle.setText(item.getSpanStr());
                    } else {
                        txtTitle.setText("   - " + item.getsName());
                    }
                }


                // Only the index 9 layout has this second title line.
                txtTitle2.setText(item.getsName2());

                menuViews.add(baseRow);

            } else {
                // Other rows use the single-title layout and load a drawable resource only when
                // drawable is not -1; otherwise the icon keeps what the layout defines.
                convertView = inflate(getContext(), R.layout.row_top_menu, null);
                baseRow = convertView.findViewById(R.id.baseRow);
                imgIcon = (ImageView) convertView.findViewById(R.id.imgIcon);
                txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);

                baseRow.setOnClickListener(new ClickMenu(i));

                if (imgIcon != null) {
                    if (item.getnDrawable() != -1) {
                        Glide.with(getContext())
                                .load(item.getnDrawable()) // 이미지 리소스 입력
                                .into(imgIcon);                  // 세팅할 이미지 뷰
                    }
                }

                if (item.getnDepth() == 1) {
                    if (txtTitle != null) {
                        if (!TextUtils.isEmpty(item.getSpanStr())) {
                            txtTitle.setText(item.getSpanStr());
                        } else {
                            txtTitle.setText(" " + item.getsName());
                        }
                    }
                } else if (item.getnDepth() == 2) {
                    if (!TextUtils.isEmpty(item.getSpanStr())) {
                        txtTitle.setText(item.getSpanStr());
                    } else {
                        txtTitle.setText("   - " + item.getsName());
                    }
                }


                menuViews.add(baseRow);

            }
            // The whole inflated row becomes the child, while clicks and selection act on its
            // baseRow.
            addView(convertView);
        }
    }

    /**
     * Set MenuViews, Selected Index
     *
     * @param position
     */
    public void setMenuOn(int position) {
        // A position at or beyond the row count changes nothing; otherwise that row is selected
        // and all others cleared, so with three rows position 1 selects row 1 and clears rows 0
        // and 2. A negative position passes this check and clears every row.
        if (menuViews == null || menuViews.size() <= position)
            return;

        for (int i = 0; i < menuViews.size(); i++) {
            View view = menuViews.get(i);
            if (view == null)
                continue;

            if (i == position)
                view.setSelected(true);
            else
                view.setSelected(false);
        }
    }

    public void setOnMenuListener(InterfaceSet.MenuClickListener listener) {
        this.menuClickListener = listener;
    }

    /**
     * Captures the row index at creation; onClick looks up the listener at click time and passes
     * it the clicked view and that index.
     */
    public class ClickMenu implements View.OnClickListener {
        private int position = 0;

        public ClickMenu(int index) {
            position = index;
        }

        @Override
        public void onClick(View v) {
            if (menuClickListener == null)
                return;

            menuClickListener.onClick(v, position);
        }

    }
}
