/*
 * Fragment shown when there is no order to display; it inflates a fixed layout and labels its call
 * button according to the app's package name.
 */
package com.lanrolix.cust.Order;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lanrolix.R;

public class OrdStatusEmpty extends Fragment
{
	Button callButton;		// 전화걸기 버튼

	public static OrdStatusEmpty newInstance()
	{
		OrdStatusEmpty f = new OrdStatusEmpty();
		// Retained so the same instance survives configuration changes such as rotation.
		f.setRetainInstance(true);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.frame_ord_ready, container, false);

		this.callButton = (Button) view.findViewById(R.id.BTN_PHONE_CALL);

		// The label depends only on the package name's suffix, so one layout serves both cases.
		if(getActivity().getPackageName().endsWith("cust_28294"))
			this.callButton.setText("상담원 전화걸기");
		else
			this.callButton.setText("대리업체 전화걸기");

		return view;
    }
}
