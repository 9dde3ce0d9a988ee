/*
 * Draws a solid bar along the bottom of a TextView in the text's default color, and reserves room
 * for it by adding the bar's height to any bottom padding set through setPadding.
 */
package com.prirolin.uihelper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class UnderlineTextView extends TextView {

	private final Paint mPaint = new Paint(); 
    private int mUnderlineHeight = 0;

    public UnderlineTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }
    
    public UnderlineTextView(Context context) {
		this(context, null);
	}

	public UnderlineTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

    private void init(Context context, AttributeSet attrs) {
    	int underlineThickness = 2;
    	// Converts 2dp into pixels for the current screen; at a density of 3.0 that is 6 pixels,
    	// and the int cast drops any fraction.
    	mUnderlineHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                underlineThickness, getResources().getDisplayMetrics());
    }
    
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom + mUnderlineHeight);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setColor(getTextColors().getDefaultColor());

        // Drawn after super.onDraw so the bar covers the last mUnderlineHeight pixels of the view
        // across its full width.
        canvas.drawRect(0, getHeight() - mUnderlineHeight,
        		getWidth(), getHeight(), mPaint);
    }
}
