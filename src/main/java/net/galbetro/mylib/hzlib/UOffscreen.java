/*
 * Wraps an ARGB_8888 bitmap with a Canvas and one anti-aliased Paint, so callers draw images and
 * text into it and then take the bitmap from image(). The Paint is reused across calls: setText,
 * cx and cy change its text size and color, and U.synthImage changes its alpha, so each draw uses
 * whatever was set last.
 */
package net.galbetro.mylib.hzlib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

final class UOffscreen {
	Bitmap offscrn; 
	Canvas cv;
	Paint  pa;
	int w, h;
	
	UOffscreen(int w, int h) {
		this.w = w;
		this.h = h;
		offscrn  = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		cv = new Canvas(offscrn);
		pa  = new Paint();
		pa.setAntiAlias(true);
	}  
	
	Bitmap image()
		{ return offscrn; }
	
	void setImage(Bitmap img, int x, int y) { 
		cv.drawBitmap(img, x, y, pa); 
	}
	
	void setImage(Bitmap img) { 
		cv.drawBitmap(img, U.cx(w, img.getWidth()), U.cy(h, img.getHeight()), pa); 
	}

	/**
	 * Stretches the whole source over the full buffer, ignoring aspect ratio. Other magnifications
	 * center a scaled area, so 50 on an 80x30 buffer draws into 20,7 to 60,22.
	 */
	void setImageFit(Bitmap img, int magnification /*100%*/) {
		Rect r0  = U.sRect;
		Rect r1  = U.sRect0;
		r0.top   = 0;
		r0.left  = 0;		
		r0.right = img.getWidth();
		r0.bottom= img.getHeight();
		
		if (magnification == 100) {		
			r1.top   = 0;
			r1.left  = 0;
			r1.right = w;
			r1.bottom= h;
		} else {
			int nw = w *  magnification / 100;
			int nh = h *  magnification / 100;
			r1.left  = U.cx(w, nw);
			r1.top   = U.cy(h, nh);
			r1.right = r1.left + nw;
			r1.bottom= r1.top + nh; 
		}
		cv.drawBitmap(img, r0, r1, pa);
	}
		
	void setImageCrop(Bitmap img, int magnification /*100%*/) {
		Rect r0  = U.sRect;
		Rect r1  = U.sRect0;
		r0.top   = 0;
		r0.left  = 0;		
		r0.right = img.getWidth();
		r0.bottom= img.getHeight();
		
		U.ResultCrop cropInfo = U.crop(w, h, r0.right, r0.bottom);
		if (magnification == 100) {		
			r1.left  = cropInfo.x;
			r1.top   = cropInfo.y;
			r1.right = cropInfo.x + cropInfo.w;
			r1.bottom= cropInfo.y + cropInfo.h;
		}
		// Scales the aspect-preserving fit from U.crop by magnification and centers the result in
		// the buffer.
		int nw = cropInfo.w * magnification / 100;
		int nh = cropInfo.h * magnification / 100;
		r1.left  = U.cx(w, nw);
		r1.top   = U.cy(h, nh);
		r1.right = r1.left + nw;
		r1.bottom= r1.top + nh; 
		cv.drawBitmap(img, r0, r1, pa);
	}
	
	void setText(String string, int x, int y, int color, int fontSize) {
		pa.setTextSize(fontSize);
		pa.setColor(color);
		pa.setStyle(Paint.Style.FILL);
		Paint.FontMetrics fm = pa.getFontMetrics();
		// drawText takes a baseline, so subtracting the negative ascent places the top of the text
		// at y.
		cv.drawText(string, x, y - fm.ascent, pa);		
	}
	
	int cx(String string, int fontSize) {
		pa.setTextSize(fontSize);
		int width = (int)pa.measureText(string);
		return U.cx(w, width);
	}

	int cy(int fontSize) {
		pa.setTextSize(fontSize);
		Paint.FontMetrics fm = pa.getFontMetrics();
		// Centers the ascent-to-descent height, giving a y for setText.
		int height = (int)(-fm.ascent + fm.descent);
		return (h - height) / 2;
	}
}
