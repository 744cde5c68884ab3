/*
 * Gives text a black shadow with zero offset and a radius of 2 dp, so it reads as an outline; at
 * density 3 the radius is 6 px.
 */
package com.tortemex.threecomrades.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 带黑色描边的文字，在视频画面上也能看清
 */
public class OutlineTextView extends TextView {

	public OutlineTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setShadowLayer(2 * context.getResources().getDisplayMetrics().density, 0, 0, Color.BLACK);
	}
}
