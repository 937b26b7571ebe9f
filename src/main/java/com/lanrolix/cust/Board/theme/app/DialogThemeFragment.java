package com.lanrolix.cust.Board.theme.app;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;

/**
 * Shows the DialogTheme that its Builder makes, and hands the action clicks to the Builder.
 */
public class DialogThemeFragment extends DialogFragment {

	protected DialogTheme.Builder mBuilder;

	public static DialogThemeFragment newInstance(DialogTheme.Builder builder) {
		DialogThemeFragment fragment = new DialogThemeFragment();
		fragment.mBuilder = builder;
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Rebuilt by the system (a turn of the phone, a process restore) without its Builder, whose
		// clicks belong to the screen that was: it closes instead of showing.
		if (mBuilder == null) {
			setShowsDialog(false);
			dismiss();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		DialogTheme dialog = mBuilder.build(getActivity());
		dialog.mPositiveAction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mBuilder.onPositiveActionClicked(DialogThemeFragment.this);
			}
		});
		dialog.mNegativeAction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mBuilder.onNegativeActionClicked(DialogThemeFragment.this);
			}
		});
		return dialog;
	}
}
