package com.lanrolix;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class CTextView extends TextView
{

	private int wrapWidth = 0;
	private List<String> lines = new ArrayList<String>();
	private Paint paint;
	public CTextView(Context context)
	{
		super(context);
	}

	public CTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * Rebuilds lines by greedy wrapping and returns the height needed. With viewHeight 0 it is
	 * line count times line height plus vertical padding. For example, 3 lines of 20px with 5px
	 * top and bottom padding give 70.
	 */
	private int layoutLines(String s, int viewWidth, int viewHeight)
	{
		int totalHeight = viewHeight; //if no height is specified, this will be the total height
		paint = getPaint(); //get a reference to the view's paint object
		paint.setColor(getTextColors().getDefaultColor()); //set the color of our paint object to match the view
		paint.setTextSize(getTextSize()); //set the text size of our paint object to match the view
		if (viewWidth > 0) //viewWidth will be 0 if our view is set to wrap content
		{
			wrapWidth = viewWidth - getPaddingLeft() - getPaddingRight();
			lines.clear();
			int breakNumber = 0;
			// The loop ends when breakText fits nothing. That happens when all text is used, or
			// when wrapWidth is narrower than the next character; in that case the remaining text
			// is not laid out.
			do
			{
				breakNumber = paint.breakText(s, true, wrapWidth, null); //we are using a simple algorithm to wrap the text (breaking when wrapWidth is exceeded)
				if (breakNumber > 0) //if our break is valid
				{
					lines.add(s.substring(0, breakNumber)); //extract the line of text
					s = s.substring(breakNumber); //move our string to the next piece of text
					if (viewHeight == 0) //total height will be 0 if our view is set to wrap content
					{
						totalHeight += getLineHeight();
					}
				}
			}
			while (breakNumber > 0);
		}
		//if our view is set to wrap content then WITHOUT any padding, we will use the totalHeight
		//we calculated whilst adding the line breaks during onMeasure below, so append the padding
		//on top / bottom to this and return. If our view is NOT set to wrap (i.e. it is set to force a size)
		//then the height will be whatever the forced height is.
		return totalHeight + (0 + getPaddingTop() + getPaddingBottom());
	}

	/**
	 * super.onDraw is not called, so only the wrapped lines are drawn and never TextView's own
	 * text.
	 */
	@Override
	protected void onDraw(Canvas canvas)
	{

		float x, y;
		x = getPaddingLeft();
		// drawText takes a baseline, so the first line sits one line height below the top padding.
		y = getPaddingTop() + getLineHeight();
		for (String l : lines)
		{
			canvas.drawText(l, x, y, paint);
			y += getLineHeight();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int desiredWidth = View.MeasureSpec.getSize(widthMeasureSpec);
		int desiredHeight = View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.EXACTLY ? View.MeasureSpec.getSize(heightMeasureSpec) : 0;
		int totalHeight = layoutLines(getText().toString(), desiredWidth, desiredHeight);
		if (desiredHeight == 0) //the paragraph has not been forced to a specific height
		{
			desiredHeight = totalHeight;
		}
		setMeasuredDimension(desiredWidth, desiredHeight);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		//if our width has changed, layout the lines again
		if (w != oldw)
		{
			layoutLines(getText().toString(), w, h);
		}
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter)
	{
		//the text has changed, so lay out the lines again
		layoutLines(text.toString(), getWidth(), getHeight());
	}

}
