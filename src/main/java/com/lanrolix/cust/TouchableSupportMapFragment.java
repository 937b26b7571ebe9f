/*
 * Map fragment that wraps the view created by SupportMapFragment in a TouchableWrapper and returns
 * the wrapper as its root, while getView returns the inner map view. onAttach runs before
 * onCreateView and overwrites any activity given to a constructor, so the attached activity is the
 * one handed to the wrapper.
 */
package com.lanrolix.cust;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * GoogleMap Fragment Support Class
 *
 */

public class TouchableSupportMapFragment extends SupportMapFragment {
    public View mContentView;
    public TouchableWrapper mTouchView;
    Activity activity = null;

    public TouchableSupportMapFragment() {

    }

    public TouchableSupportMapFragment(Activity activity) {
        this.activity = activity;
    }

    public TouchableSupportMapFragment(View mContentView, Activity activity) {
        this.mContentView = mContentView;
        this.activity = activity;
    }

    public TouchableSupportMapFragment(View mContentView, TouchableWrapper mTouchView, Activity activity) {
        this.mContentView = mContentView;
        this.mTouchView = mTouchView;
        this.activity = activity;
    }

    /**
     * Returns the map view, not the wrapper; it is null before onCreateView unless a constructor
     * supplied one.
     */
    @Override
    public View getView() {
        return mContentView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity= activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Replaces any constructor-supplied views with the newly created map view and a new
        // wrapper holding it.
        mContentView = super.onCreateView(inflater, parent, savedInstanceState);
        mTouchView = new TouchableWrapper(activity);
        mTouchView.addView(mContentView);
        return mTouchView;
    }
}
