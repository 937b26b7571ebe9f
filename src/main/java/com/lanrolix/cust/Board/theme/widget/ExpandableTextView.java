/*
 * onMeasure does the work. When mRelayout is set, it measures the text at full length. Only if the
 * text runs past the limit does it show the toggle and, when collapsed, measure again with the
 * line cap. setText and a toggle click set mRelayout and request layout; other layout passes reuse
 * the last decision with a plain measure. setText needs a non-null state array, because it reads
 * the stored state for the position at once.
 */
package com.lanrolix.cust.Board.theme.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrolix.R;
import com.lanrolix.cust.Board.theme.app.ThemeManager;

/**
 * Text that shows at most MAX_COLLAPSED_LINES lines, with a toggle under it ("더보기" / "접기")
 * when it is longer. The expanded state of each row is kept in the caller's SparseBooleanArray
 * under the row's position, so a recycled view shows each row as the user left it.
 */
public class ExpandableTextView extends LinearLayout implements View.OnClickListener {

	private static final int MAX_COLLAPSED_LINES = 3;

	private TextViewTheme mText;
	private TextView mToggle;

	private SparseBooleanArray mExpandedStates;
	private int mPosition;
	private boolean mExpanded = false;
	// Set by setText and the toggle: the next measure works out again whether the toggle shows.
	private boolean mRelayout = true;

	public ExpandableTextView(Context context) {
		this(context, null);
	}

	public ExpandableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		boolean light = ThemeManager.getInstance().getCurrentTheme() == 0;

		mText = new TextViewTheme(context);
		mText.applyStyle(light ? R.style.LightBodyText : R.style.DarkBodyText);
		addView(mText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		mToggle = new TextView(context);
		mToggle.setTextColor(light ? 0xFF1565C0 : 0xFF90CAF9);
		int pad = (int) (4 * getResources().getDisplayMetrics().density);
		mToggle.setPadding(0, pad, pad * 2, pad);
		mToggle.setVisibility(GONE);
		mToggle.setOnClickListener(this);
		addView(mToggle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public void setText(String text, SparseBooleanArray expandedStates, int position) {
		mExpandedStates = expandedStates;
		mPosition = position;
		// Rows never toggled read as collapsed through the false default.
		mExpanded = expandedStates.get(position, false);
		mRelayout = true;
		mText.setText(text);
		requestLayout();
	}

	@Override
	public void onClick(View v) {
		mExpanded = !mExpanded;
		if (mExpandedStates != null) {
			// Written back so that a recycled view later bound to this position gets the same
			// state. Before any setText the array is null, and a click then only flips this view.
			mExpandedStates.put(mPosition, mExpanded);
		}
		mRelayout = true;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (!mRelayout) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		mRelayout = false;
		mToggle.setVisibility(GONE);
		// Lift the cap and hide the toggle first, so the line count reflects the whole text and
		// not the last collapsed layout.
		mText.setMaxLines(Integer.MAX_VALUE);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Three lines or fewer: the toggle stays hidden and the full-length measure stands.
		if (mText.getLineCount() <= MAX_COLLAPSED_LINES) {
			return;
		}
		mToggle.setText(mExpanded ? R.string.theme_collapse : R.string.theme_expand);
		mToggle.setVisibility(VISIBLE);
		if (!mExpanded) {
			mText.setMaxLines(MAX_COLLAPSED_LINES);
		}
		// The second measure takes in the toggle and the cap. For example, a 7-line text that is
		// collapsed is measured at 3 lines plus the toggle row.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
