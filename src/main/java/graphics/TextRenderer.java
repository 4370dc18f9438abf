/*
 * Renders a string to a tight ARGB bitmap as outlined text. It strokes the glyphs in a dark
 * outline colour, then fills them in the requested colour at the same origin, so the outline shows
 * around the fill.
 */
package graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

public class TextRenderer {
	public static Bitmap renderText(String text, int size, int color,Typeface font) {
		Paint textPaint = new Paint();
		textPaint.setColor(color);
		
		textPaint.setTypeface(font);
		textPaint.setTextSize(size);
		int origColor=textPaint.getColor();
		
		textPaint.setStyle(Paint.Style.STROKE);
		// The outline is a tenth of the text size, with a minimum of 1: size 48 gives 4, size 8
		// gives 1.
		int strokeWid = size / 10;
		if (strokeWid < 1)
			strokeWid = 1;
		textPaint.setStrokeWidth(strokeWid);
		textPaint.setColor(0xF0000000);
		Rect textBounds = new Rect();
		textPaint.getTextBounds(text, 0, text.length(), textBounds);
		// The text bounds get one stroke width added on each side, so the outline is not clipped.
		int bitmapWidth = textBounds.right - textBounds.left + strokeWid * 2;
		int bitmapHeight = textBounds.bottom - textBounds.top + strokeWid * 2;
		Bitmap textBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight,
				Bitmap.Config.ARGB_8888);
		Canvas textCanvas = new Canvas(textBitmap);
		// Offsetting by -left and -top plus the stroke puts the bounds' corner at (stroke,
		// stroke). Both passes use the same origin, so the fill lines up with the outline.
		textCanvas.drawText(text, -textBounds.left + strokeWid, -textBounds.top
				+ strokeWid, textPaint);
		textPaint.setColor(origColor);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setStrokeWidth(0);
		textCanvas.drawText(text, -textBounds.left + strokeWid, -textBounds.top
				+ strokeWid, textPaint);
		return textBitmap;
	}
}
