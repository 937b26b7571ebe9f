/*
 * Shows a two-tab header that switches a child container between the history graph and list
 * fragments. Taps on the left and right titles call fragmentReplace, which uses the shared
 * StaticObj.FRAGEMENT_SUB_CURRENT to ignore a tap on the tab already shown, restyles both titles
 * and replaces the child fragment. onStart adds the graph fragment once per instance.
 */
package com.lanrolix.Charge;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrolix.R;
import com.lanrolix.StaticObj;

public class OrdHisFragment extends Fragment implements View.OnClickListener {

    TextView leftTitleView;
    TextView rightTitleView;

    /**
     * True until the first onStart, which adds the graph fragment and then clears it.
     */
    boolean initialized = true;

    public OrdHisFragment() {

    }

    public static OrdHisFragment newInstance() {
        OrdHisFragment fragment = new OrdHisFragment();
        // Retained across configuration changes, so field values such as initialized are kept
        // while the views are recreated.
        fragment.setRetainInstance(true);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frame_ordhis_title, container, false);

        leftTitleView = (TextView)rootView.findViewById(R.id.TXT_SUB_TITLE_01);
        rightTitleView = (TextView)rootView.findViewById(R.id.TXT_SUB_TITLE_02);

        leftTitleView.setOnClickListener(this);
        rightTitleView.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.TXT_SUB_TITLE_01) {
            fragmentReplace(StaticObj.FRAGEMENT_HIS_GRAPH);
        } else if(v.getId() == R.id.TXT_SUB_TITLE_02) {
            fragmentReplace(StaticObj.FRAGEMENT__HIS_LIST);
        }
    }

    /**
     * Stores the new index before restyling; an index matching neither tab is still stored but
     * changes no view or child fragment.
     */
    public void fragmentReplace(int reqNewFragmentIndex) {
        if(reqNewFragmentIndex != StaticObj.FRAGEMENT_SUB_CURRENT) {
            StaticObj.FRAGEMENT_SUB_CURRENT = reqNewFragmentIndex;
        } else {
            return;
        }

        if(reqNewFragmentIndex == StaticObj.FRAGEMENT_HIS_GRAPH) {
            // The selected title gets the on background and white text, and the other gets the off
            // background and the s_font_frame_title_sel colour.
            leftTitleView.setBackgroundResource(R.mipmap.sub_title_left_on);
            rightTitleView.setBackgroundResource(R.mipmap.sub_title_right_off);

            leftTitleView.setTextColor(Color.WHITE);
            rightTitleView.setTextColor(this.getResources().getColor(R.color.s_font_frame_title_sel));

            // A new child instance replaces whatever the container holds, so switching back to a
            // tab rebuilds it.
            getChildFragmentManager().beginTransaction().replace(R.id.SubFragmentContainer, OrdHisGraphFragment.newInstance()).commit();
        } else if(reqNewFragmentIndex == StaticObj.FRAGEMENT__HIS_LIST) {
            leftTitleView.setBackgroundResource(R.mipmap.sub_title_left_off);
            rightTitleView.setBackgroundResource(R.mipmap.sub_title_right_on);
            leftTitleView.setTextColor(this.getResources().getColor(R.color.s_font_frame_title_sel));
            rightTitleView.setTextColor(Color.WHITE);

            getChildFragmentManager().beginTransaction().replace(R.id.SubFragmentContainer, OrdHisListFragment.newInstance()).commit();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Uses add rather than replace on the empty container, and the flag keeps later starts
        // from stacking another graph fragment; setting the shared index first makes a tap on the
        // left tab a no-op.
        if(initialized) {
            StaticObj.FRAGEMENT_SUB_CURRENT = StaticObj.FRAGEMENT_HIS_GRAPH;
            getChildFragmentManager().beginTransaction().add(R.id.SubFragmentContainer, OrdHisGraphFragment.newInstance()).commit();
            initialized = false;
        }
    }
}
