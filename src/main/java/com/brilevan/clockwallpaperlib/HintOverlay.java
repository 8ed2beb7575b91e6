package com.brilevan.clockwallpaperlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import com.brilevan.sevenartlib.AbstractTheme;

/**
 * Draws a text info once the wallpaper is added
 * instructing the user on how he can customize
 * the wallpaper further
 */

public final class HintOverlay extends AbstractTheme {

	private String[] hintLines;
	private float density, cornerRadius;
	private boolean fadingOut;
	
	final private Paint backgroundPaint = new Paint();
	final private Paint textPaint = new Paint();
	final private RectF textBounds = new RectF();
	
	public HintOverlay(int id) {
		super(id);
		backgroundPaint.setColor(Color.argb(200, 128, 128, 128));
		backgroundPaint.setStyle(Paint.Style.FILL);
		
		textPaint.setColor(Color.rgb(230, 230, 230));
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setAntiAlias(true);		
	}

	@Override
	protected Rect loadResources(Context context) {
		// One entry per line of the hint resource. Line count and widest line drive the layout
		// below.
		hintLines = context.getResources().getString( ResString.hintText ).split("\n");

		density = context.getResources().getDisplayMetrics().density;
		textPaint.setTextSize(16.0f * density);
		
		return new Rect(0, 0, 10, 10); //return dummy frame
	}
	
	@Override
	protected void recycle() { }
	
	@Override
	public void onTouchDown(float x, float y) {
		super.onTouchDown(x, y);
	}

	@Override
	public void setSize(int w, int h) {
		super.setSize(w, h);
		
		// dp to pixels, rounded. At density 1.5: top = 42, bottom = 42 + 113 = 155, margins = 8.
		int hintTop = (int)(28.0f * density + 0.5f); //from dp to pixels
		int hintBottom = hintTop + (int)(75.0f * density + 0.5f);
		int hintMargins = (int)(5.0f * density + 0.5f);

		cornerRadius = 10.0f * density;
		textBounds.set( hintMargins, hintTop, w - hintMargins, hintBottom );
		
		//adjust text size until it fits in the given bounds.
		
		while (true) {
			Rect wordBounds = new Rect(); //used only to retrieve text width and height
			//calculate width
			int rectWidth = 0;
			for (String line : hintLines) {
				textPaint.getTextBounds(line, 0, line.length(), wordBounds);
				if (wordBounds.width() > rectWidth)
					rectWidth = wordBounds.width();
			}
			
			int margins = (int)(10.0f * density + 0.5f); //from dp to pixels
			float widthOverflow = textBounds.width() - (rectWidth + margins*2);
			
			if (widthOverflow > 0) {
				textBounds.left += widthOverflow / 2.0f;
				textBounds.right -= widthOverflow / 2.0f;
				
				float lineHeight = -textPaint.ascent() + textPaint.descent();
				float heightOverflow = textBounds.height() - (lineHeight * hintLines.length + margins*2);
				if (heightOverflow < 0)
					textBounds.bottom += -heightOverflow;
				
				break;
			}

			textPaint.setTextSize( textPaint.getTextSize() - 1.0f );
			Log.d("test", "warning! hint text does not fit, adjusted text size to "+textPaint.getTextSize());
		}
	}
	
	@Override
	public void draw(Canvas canvas, int msec) {
		//Do nothing.
		//This theme draws over others in drawOverlay.
	}

	@Override
	public void onTap(float x, float y) {
		// A tap inside the hint box starts the fade-out.
		super.onTap(x, y);
		if (textBounds.contains(x, y))
			fadingOut = true;
	}
	
	@Override
	public synchronized void drawOverlay(Canvas canvas, int msec) {
		if (isVisible() == false)
			return;
		
		if (fadingOut) {
			// The fade step scales with frame time. msec = 30 removes 25.5 alpha, so starting from
			// 200 the hint is gone after about 8 frames.
			float change = 255f * (float)msec / 300f; //fade about 300ms
			int alpha = (int) (backgroundPaint.getAlpha() - change + 0.5f);
			// Once alpha reaches 0, isVisible() is false. This class never raises alpha again, so
			// the hint stays hidden.
			if (alpha <= 0) {
				alpha = 0;
				fadingOut = false; //set on last draw call
			}
			backgroundPaint.setAlpha(alpha);
			textPaint.setAlpha(alpha);
		}
		
		canvas.drawRoundRect(textBounds, cornerRadius, cornerRadius, backgroundPaint);

		float lineHeight = -textPaint.ascent() + textPaint.descent();
		// Places the first baseline so the block of lines is roughly centered vertically. With 2
		// lines, the first baseline is centerY - descent.
		float startLine = textBounds.centerY() - textPaint.descent() - ((hintLines.length - 2) * lineHeight)/2f;
		for (String line : hintLines) {
			canvas.drawText(line, textBounds.centerX(), startLine, textPaint);
			startLine += lineHeight;
		}
	}

	public final boolean isVisible() {
		return (backgroundPaint.getAlpha() != 0 || textPaint.getAlpha() != 0);
	}
}
