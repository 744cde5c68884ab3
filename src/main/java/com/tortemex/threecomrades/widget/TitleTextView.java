/*
 * Draws the view's text one character at a time with its own Paint, wrapping whenever the next
 * glyph does not fit the measured width and on each newline. Before drawing, a separate measuring
 * pass finds where the line limit is hit and returns the index at which "..." replaces the
 * remaining text, so onDraw can stop there. After drawing, the view sets its own height from the
 * number of lines it drew.
 */
package com.tortemex.threecomrades.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.tortemex.threecomrades.R;

public class TitleTextView extends TextView {

	private String text;
	private float maxWidth;
	private float dotWidth;
	private Paint paint;
	private float lineSpacing;
	private float textSize;
	private int textColor;
	private int maxLine;
	private int endIndex;

	public TitleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
		lineSpacing = 1.3f;
		dotWidth = 0;
		textSize = super.getTextSize();

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.TitleTextView);
		textColor = a
				.getColor(R.styleable.TitleTextView_text_color, Color.BLACK);
		// The default leaves the line count unlimited.
		maxLine = a.getInt(R.styleable.TitleTextView_maxLines, Integer.MAX_VALUE);
		boolean singleLine = a.getBoolean(
				R.styleable.TitleTextView_singleLine, false);

		if (singleLine)
			maxLine = 1;
		
		a.recycle();
		// The paint takes the TextView's text size, so glyph measurements match the size given in
		// the layout.
		paint.setTextSize(super.getTextSize());
		paint.setColor(textColor);
		paint.setAntiAlias(true);
		// The width of one dot is measured once here; the truncation pass compares the free space
		// with three of these widths.
		dotWidth = paint.measureText(".");
	}

	@Override
	protected void onDraw(Canvas canvas) {
		endIndex = 0;
		int mLineCount = 0;
		// maxWidth must be set before measureTotalWidth runs, because that pass reads it to find
		// the wrap points.
		maxWidth = this.getMeasuredWidth();
		text = this.getText().toString();
		if (text != null) {

			char[] chars = text.toCharArray();
			float left = 0;
			endIndex = measureTotalWidth(chars);

			for (int i = 0; i < chars.length; i++) {
				float charWidth = paint.measureText(chars, i, 1);
				if (chars[i] == '\n') {
					mLineCount++;
					left = 0;
				} else {
					if (maxWidth - left < charWidth) {
						mLineCount++;
						left = 0;
					}
					// past the truncation point: draw the ellipsis and stop
					if (0 != endIndex && i >= endIndex) {
						char[] endString = "...".toCharArray();
						float startY = (mLineCount + 1)* textSize;
						canvas.drawText(endString, 0, 3, left, lineSpacing * startY, paint);
						canvas.save();
						break;
					}

					canvas.drawText(chars, i, 1, left, (mLineCount + 1)* textSize * lineSpacing, paint);
					left += charWidth;
				}
			}
			int linesHeight = ((mLineCount + 1) * (int) textSize);
			// Example: three lines at textSize 40 give 120 * 1.3 + 10 = 166 pixels of height.
			this.setHeight((int) (linesHeight * lineSpacing + 10));
		}
	}

	public void setText(String text) {
		super.setText(text);
		this.invalidate();
	}

	/**
	 * Returns the index from which the ellipsis replaces the text once
	 * maxLine is reached, or 0 if the whole text fits.
	 */
	private int measureTotalWidth(char[] chars) {

		float left = 0;
		int mLineCount = 0;

		for (int i = 0; i < chars.length; i++) {
			float charWidth = paint.measureText(chars, i, 1);
			if (chars[i] == '\n') {
				mLineCount++;
				left = 0;
			} else {
				// Example: maxWidth 100, left 95 and dots 4 wide give room 5 < 12; a previous
				// glyph of width 6 makes 11, still short, and one more of width 5 makes 16, so i-2
				// is returned.
				if (maxWidth - left < charWidth) {
					mLineCount++;
					// Steps back one to three characters from the wrap point, stopping once the
					// space left on the last line plus the measured width exceeds three dot widths.
					if (mLineCount >= maxLine) {
						float roomForDots = maxWidth - left;
						float dotsWidth = dotWidth*3;
						float prevCharWidth = paint.measureText(chars, i-1, 1);
						roomForDots += prevCharWidth;
						if(roomForDots>dotsWidth){
							return (i-1);
						}else{
							float prevPrevCharWidth = paint.measureText(chars, i-2, 1);
							roomForDots += prevPrevCharWidth;
							return roomForDots>dotsWidth?(i-2):(i-3);
						}
					}
					left = 0;
				}
				left += charWidth;
			}
		}
		return 0;
	}

	@Override
	public void setTextColor(int color) {
		// onDraw never calls super, so only this paint's color reaches the screen.
		paint.setColor(color);
		this.invalidate();
	}

	@Override
	public void setSingleLine() {
		// Only maxLine changes, and it takes effect on the next draw.
		this.maxLine = 1;
	}

}
