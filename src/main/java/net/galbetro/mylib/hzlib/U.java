/*
 * Static helpers used by the rest of the package. They cover value clamping and cycling,
 * frame-count timing, random numbers, rect insets, resource and bitmap loading, image compositing,
 * SharedPreferences storage of arrays and maps, and window and orientation settings on an
 * Activity. The image helpers draw through UOffscreen, which in turn calls U.cx, U.cy and U.crop
 * and reuses the static scratch Rects held here. Each rnd call records its raw draw so that rndl
 * can return it afterwards. Preference arrays and maps are stored as a count under the key plus
 * one entry per index under key[i].
 */
package net.galbetro.mylib.hzlib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;

public final class U {
	static final boolean SIMULATOR = false;
	static final int DEBUG = 0;
	/**
	 * Scratch rects: UOffscreen.setImageFit and setImageCrop overwrite sRect as the source and
	 * sRect0 as the destination on every call, so their contents do not carry over between calls.
	 */
	static Rect sRect   = new Rect();
	static Rect sRect0  = new Rect();
	static Rect sRect1  = new Rect();
	static Random sRnd = new Random();
	/**
	 * Raw int from the latest nextInt() made by either rnd overload, taken before masking and
	 * modulo; rndl() returns it.
	 */
	static int    sRndLastVal;
	
	/**
	 * Size and text size of the placeholder bitmap that loadImage draws, showing the failing name
	 * or id, when an image cannot be loaded.
	 */
	static final int NOIMG_W = 80;
	static final int NOIMG_H = 30;
	static final int NOIMG_BCKCOL = 0x500000ff;
	static final int NOIMG_FSIZE  = 13;

	/**
	 * Placement of an image scaled to fit inside a container. Offset and size are truncated to
	 * ints, magnification keeps the float scale, and mag holds the scale in hundredths, so 0.755
	 * becomes 75.
	 */
	public static final class ResultCrop {
		public int x, y, w, h, mag;
		public float magnification;

		public ResultCrop(float x, float y, float w, float h, float mag) {
			this.x = (int) x;
			this.y = (int) y;
			this.w = (int) w;
			this.h = (int) h;
			this.magnification = mag;
			this.mag = (int) (mag * 100f);
		}	
	}
	
	// clamps a color component to 0..255
	static final int zff(int color) {
		return color < 0 ? 0 : color > 0xff ? 0xff : color;
	}
	
	/**
	 * Steps val through the cycle val0, val1, val2 and back to val0; any value other than val0 or
	 * val1 restarts at val0.
	 */
	static final int valLoop(int val, int val0, int val1, int val2) {
		return val == val0 ? val1 : val == val1 ? val2 : val0; 
	}
	
	/**
	 * Four-step form of the same cycle; an unknown value maps to val0.
	 */
	static final int valLoop(int val, int val0, int val1, int val2, int val3) {
		return val == val0 ? val1 : val == val1 ? val2 : val == val2 ? val3 : val0; 
	}
	
	/**
	 * Half-open test: x0 and y0 are inside, but x0 + w and y0 + h are outside. The Rect overload
	 * below instead counts right and bottom as inside.
	 */
	static final boolean inRect(int x, int y, int x0, int y0, int w, int h) {
		return x >= x0 && y >= y0 && x < x0 + w && y < y0 + h;
	}

	// true if null or empty
	static final boolean ku(String s) { return s == null || s.length() == 0; }
	// true if not null and not empty
	static final boolean ar(String s) { return !ku(s); }

	/**
	 * Returns 0 for null, empty or non-numeric input, so a stored 0 and a parse failure give the
	 * same result.
	 */
	static final int atoi(String sdec) {
		try {
			return Integer.parseInt(sdec);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static final String itoa(int dec) {
		return Integer.toString(dec);
	}
	
	static final String itoh(int i) {
		return Integer.toHexString(i);
	}
	
	/**
	 * Copies only up to the first null, so {a, b, null, c} yields the two-element array {a, b};
	 * each element is a new String with the same characters.
	 */
	static final String[] createCopy(String[] src) {
		int i, num = src.length;
		
		for (i=0; i<num; i++) if (src[i] == null) {
			num = i;
			break;
		}
		String[] s = new String[num];
		for (i=0; i<num; i++) s[i] = new String(src[i]);
		return s;
	}


	/***********************************************************/
	/* Time                                                    */
	/***********************************************************/
	
	static final int INTms2FPS(int fps, int ms)	{
		// Frames that fit in ms at fps, truncated and floored at 1. At 30 fps, 20 ms gives 600 /
		// 1000 = 0, which is returned as 1, so the result is always at least 1.
		int n = fps * ms / 1000;
		if (n <= 0) n = 1;
		return n;
	};  
	
	/**
	 * Same conversion without the floor, so short durations give 0.
	 */
	static final int INTms2FPS0(int fps, int ms)	{
		return fps * ms / 1000;
	};  
	
	static final float FLOATms2FPS(int fps, float ms) {
		return fps * ms / 1000f;
	}
	
	static final int FPS2ms(int fps) {
		// Milliseconds per frame, truncated, so 30 fps gives 33; an fps of 0 throws
		// ArithmeticException.
		return 1000 / fps;
	}
	
	static final boolean isCycle(int timeCount, int period) {
		// True on every period-th tick, including tick 0.
		return timeCount % period == 0;
	}
	
	static final int valCycle(int timeCount, int endval, int period) {
		// Advances one step every period ticks and wraps after endval. With period 4 and endval 2,
		// ticks 0-3 give 0, ticks 4-7 give 1, ticks 8-11 give 2, and tick 12 gives 0 again.
		return (timeCount / period) % (endval + 1);
	}
	
	static final int valCycle(int timeCount, int startval, int endval, int period) { 
		// Same stepping shifted to begin at startval; endval - startval is the wrap span, so
		// values run from startval to endval inclusive.
		return startval + valCycle(timeCount, endval - startval, period);
	}
	
	/**
	 * Triangle wave with period 2n: it counts up from startval to endval, then back down to
	 * startval + 1. With startval 0 and endval 3, ticks 0 through 5 give 0, 1, 2, 3, 2, 1.
	 */
	static final int valGoBack(int timeCount, int startval, int endval) {
		int n  = (endval - startval);
		int nt = timeCount % n;
		return ((timeCount % (n * 2)) < n) ? startval + nt : endval - nt;
	}

	//[start,end_]
	static final int rnd(int start, int end_) {
		// Masking off the sign bit keeps the draw non-negative before the modulo. With start 5 and
		// end_ 8, the remainder 0..3 is shifted to 5..8.
		return (0x7fffffff & (sRndLastVal = sRnd.nextInt())) % (end_ - start + 1) + start;
	}
	
	//[0,to_]
	static final int rnd(int to_) {
		return (0x7fffffff & (sRndLastVal = sRnd.nextInt())) % (to_ + 1);
	}

	static final int rndl() {
		return sRndLastVal;
	}
	
	/**
	 * Scales a random pick in [start, end] by percent and truncates, so 50 percent of a pick of 7
	 * gives 3.
	 */
	static final int rndw(int percent, int start, int end) { return percent * rnd(start, end) / 100; }

	/***********************************************************/
	/* Rect                                                    */
	/***********************************************************/
	
	//dst.inset(dx, dy);
	static final Rect inset(Rect dst, int dx, int dy) {
		// Changes dst in place and returns it for chaining; a positive dx shrinks the width by 2 *
		// dx.
		dst.left  += dx;
		dst.top   += dy;
		dst.right -= dx;
		dst.bottom-= dy;
		return dst;
	}
	
	//dst.inset(dxdy, dxdy);
	static final Rect inset(Rect dst, int dxdy) {
		dst.left  += dxdy;
		dst.top   += dxdy;
		dst.right -= dxdy;
		dst.bottom-= dxdy;
		return dst;
	}		
	
	/****************************************/
	/* File                                 */
	/****************************************/
	
	static final long fileLen(String file) { return new File(file).length(); }
	static final boolean fileExist(String file) { return new File(file).exists(); }
	static final boolean deleteFile(String fpath) { return new File(fpath).delete(); }
	
	/****************************************/
	/* Resource                             */
	/****************************************/
	
	static final int id(Context app, String name, String type) {
		// Returns 0 when the name is not found or the lookup throws; loadImage treats 0 as a
		// missing resource.
		int id = 0;
		try {
			Resources res = app.getResources();
			id = res.getIdentifier(name, type, app.getPackageName());
		} catch (Exception e) {
		}
		return id;
	}
	
	static final String loadText(Context app, String fname, String encode) {
		// Looks the name up among raw resources through id() and passes the resulting id, or 0, to
		// the overload below.
		return loadText(app, id(app, fname, "raw"), encode);
	}

	static final String loadText(Context app, int resId, String encode) {
		// Reads line by line and appends a newline after each line, so any CRLF endings come out
		// as single newlines. An IOException returns a fixed error text in place of the content.
		StringBuffer buf = new StringBuffer();
		try {
			Resources res = app.getResources();
			InputStream ins = res.openRawResource(resId);
			BufferedReader br = new BufferedReader(new InputStreamReader(ins, encode));
			String str;
			while ((str = br.readLine()) != null) {
				buf.append(str).append("\n");
			}
			br.close();
		} catch (IOException e) {
			return "err! U.loadText()";
		}
		return buf.toString();
	}  
	 
	static final Bitmap loadImage(Context app, String fname) {
		Bitmap bmp;
		try {
			// A missing drawable gives id 0; in that case a placeholder bitmap showing fname is
			// returned in place of null.
			int id = id(app, fname, "drawable");
			if (id != 0) {  
				Resources res = app.getResources();
				bmp = BitmapFactory.decodeResource(res, id);
			} else {
				UOffscreen uos = new UOffscreen(NOIMG_W, NOIMG_H);
				uos.cv.drawColor(NOIMG_BCKCOL);
				uos.setText(fname, uos.cx(fname, NOIMG_FSIZE), uos.cy(NOIMG_FSIZE), 0xffff0000, NOIMG_FSIZE);		
				bmp = uos.image();
			}
		} catch (Exception e) {
			// An exception raised while decoding also falls back to the same placeholder.
			UOffscreen uos = new UOffscreen(NOIMG_W, NOIMG_H);
			uos.cv.drawColor(NOIMG_BCKCOL);
			uos.setText(fname, uos.cx(fname, NOIMG_FSIZE), uos.cy(NOIMG_FSIZE), 0xffff0000, NOIMG_FSIZE);		
			bmp = uos.image();
		}
		return bmp;
	}  
	
	static final Bitmap loadImage(Context app, int resId) {
		Bitmap bmp;
		try {
			Resources res = app.getResources();
			bmp = BitmapFactory.decodeResource(res, resId);
		} catch (Exception e) {
			// No name exists here, so the placeholder shows the numeric id instead.
			UOffscreen uos = new UOffscreen(NOIMG_W, NOIMG_H);
			uos.cv.drawColor(NOIMG_BCKCOL);
			String fname = ""+resId;
			uos.setText(fname, uos.cx(fname, NOIMG_FSIZE), uos.cy(NOIMG_FSIZE), 0xffff0000, NOIMG_FSIZE);
			bmp = uos.image();
		}
		return bmp;
	}  
	
	static final Bitmap binImage(byte[] bin) {
		// Decodes the whole array; BitmapFactory returns null when the bytes are not a supported
		// image.
		return BitmapFactory.decodeByteArray(bin, 0, bin.length);
	}
	
	static final boolean inRect(int x, int y, Rect r) {
		// Inclusive on all four edges, unlike the int overload above, so a point on r.right or
		// r.bottom counts as inside.
		return (x >= r.left && y >= r.top && x <= r.right && y <= r.bottom);
	}
	
	static final int cx(int w0, int w1) {
		// Offset that centers a span of w1 inside w0; it is negative when w1 is wider, so cx(100,
		// 140) = -20.
		return (w0 - w1) / 2; 
	}
	
	static final int cy(int h0, int h1) {
		return (h0 - h1) / 2; 
	}
	
	static final float SP2(float sp) {
		// Converts scaled pixels to pixels using the system display metrics rather than a
		// context's metrics.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, Resources.getSystem().getDisplayMetrics());
	}
	
	//sp to px
	static final int SP2(int sp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, Resources.getSystem().getDisplayMetrics());
	}
	
	static final ResultCrop crop(float cw, float ch, float img_w, float img_h) {
		// Picks the scale that fits the whole image inside the container. If the image is taller
		// relative to its width than the container, height decides the scale; otherwise width
		// does. For a 200x100 container and a 50x100 image, 2 is not <= 0.5, so bias = 100 / 100 =
		// 1, giving 50x100 placed at x 75, y 0.
		float bias = img_h / img_w <= ch / cw ? cw / img_w : ch / img_h;
		float rw = img_w * bias;
		float rh = img_h * bias;
		return new ResultCrop((cw - rw) / 2f, (ch - rh) / 2f, rw, rh, bias);		
	}
	
	static final Bitmap colorImage(int w, int h, int argb /*ARGB*/) {
		UOffscreen uos = new UOffscreen(w, h);
		uos.cv.drawColor(argb);
		return uos.image();
	}
	
	static final Bitmap synthImagePercent(Bitmap backImage, Bitmap frontImage, int frontPercent) {
		// Maps 0..100 percent onto 0..255 alpha with truncation, so 50 gives 127.
		return synthImage(backImage, frontImage, 255 * frontPercent / 100);
	}
	
	static final Bitmap synthImage(Bitmap backImage, Bitmap frontImage, int frontAlpha) {
		// Two nulls give null. If only one image is null, it is replaced by a transparent bitmap
		// the size of the other so both draws below can proceed.
		if (backImage == null) if (frontImage == null) return null;
								  else backImage = colorImage(frontImage.getWidth(), frontImage.getHeight(), Color.TRANSPARENT);
		if (frontImage == null) frontImage = colorImage(backImage.getWidth(), backImage.getHeight(), Color.TRANSPARENT);		
		
		int backW  = backImage .getWidth();
		int backH  = backImage .getHeight();
		int frontW = frontImage.getWidth();
		int frontH = frontImage.getHeight();
		// The result is as large as the bigger image in each dimension, and both images are
		// centered in it.
		int width  = backW  > frontW  ? backW  : frontW;
		int height = backH  > frontH  ? backH  : frontH;

		UOffscreen uos = new UOffscreen(width, height);						
		uos.cv.drawBitmap(backImage, cx(width, backW), cy(height, backH), uos.pa);
		// Alpha is set after the back image is drawn, so only the front image is blended. The
		// paint belongs to this new offscreen, so no other drawing sees the change.
		uos.pa.setAlpha(frontAlpha);
		uos.cv.drawBitmap(frontImage, cx(width, frontW), cy(height, frontH), uos.pa);
		return uos.image();
	}

	static final Bitmap zoomImage(Bitmap img, int zoomPercent) {
		// Output size scales with zoomPercent, and setImageFit stretches the whole source into it,
		// so a 200x100 image at 50 gives 100x50.
		UOffscreen uos = new UOffscreen(img.getWidth() * zoomPercent / 100, img.getHeight() * zoomPercent / 100);
		uos.setImageFit(img, 100);
		return uos.image();
	}
	 
	static final SharedPreferences getPrefs(Context context, String name) { 
		return context.getSharedPreferences(name, Context.MODE_PRIVATE); 
	} 
	 
	static final String[] getStringArray(SharedPreferences prefs, String key) { 
		// Reads the count stored under key, then each element from key[i]. Missing elements read
		// as empty strings, and a missing count gives an empty array.
		int num = prefs.getInt(key, 0); 
		String[] s = new String[num]; 
		for (int i = 0; i < num; i++) { 
			s[i] = prefs.getString(key + "[" + i + "]", ""); 
		} 
		return s; 
	} 
	 
	static final void putArray(Editor editor, String key, String[] s) {  
		int i;
		// A null array stores a count of 0, and elements after the first null are dropped, so {a,
		// null, b} stores count 1 and only key[0]. Entries left over from a longer earlier array
		// stay in the file, but getStringArray never reads past the count.
		int num = s != null ? s.length : 0; 
		for (i=0; i<num; i++) if (s[i] == null) { num=i; break; }
		
		editor.putInt(key, num); 
	 
		for (i = 0; i < num; i++) { 
			editor.putString(key + "[" + i + "]", s[i]); 
		} 
	} 
	 
	static final int[] getIntArray(SharedPreferences prefs, String key) { 
		int num = prefs.getInt(key, 0); 
		int[] s = new int[num]; 
		for (int i = 0; i < num; i++) { 
			s[i] = prefs.getInt(key + "[" + i + "]", 0); 
		} 
		return s; 
	} 
	 
	static final void putArray(Editor editor, String key, int[] s) {    
		int i;
		// Same layout as the String form, except this one has no null cut-off and stores every
		// element.
		int num = s != null ? s.length : 0; 
	 
		editor.putInt(key, num); 
	 
		for (i = 0; i < num; i++) { 
			editor.putInt(key + "[" + i + "]", s[i]); 
		} 
	} 
	 
	static final void putIntHashMap(Editor editor, String key, HashMap<String, Integer> map) { 
		// Each entry is stored as one string "name:value" under key[i], in the map's iteration
		// order.
		editor.putInt(key, map.size()); 
	 
		int cnt = 0; 
		for (Object o : map.keySet()) {
			editor.putString(key + "[" + cnt + "]", o + ":" + map.get(o)); 
			cnt++; 
		} 
	} 
	 
	static final void putStringHashMap(Editor editor, String key, HashMap<String, String> map) { 
		editor.putInt(key, map.size()); 
	 
		int cnt = 0; 
		for (Object o : map.keySet()) { 
			editor.putString(key + "[" + cnt + "]", o + ":" + map.get(o)); 
			cnt++; 
		} 
	} 
	 
	static final HashMap<String, Integer> getIntHashMap(SharedPreferences prefs, String key) { 
		int num = prefs.getInt(key, 0); 
		HashMap<String, Integer> map = new HashMap<String, Integer>(); 
	 
		for (int i = 0; i < num; i++) { 
			String str = prefs.getString(key + "[" + i + "]", ""); 
			// Splits at the first colon, so a key containing ':' is cut short on reading while a
			// value may contain colons. A value that does not parse becomes 0.
			int index = str.indexOf(':'); 
			String k = str.substring(0, index); 
			Integer value = atoi(str.substring(index + 1, str.length())); 
			map.put(k, value); 
		} 
		return map; 
	} 
	 
	static final HashMap<String, String> getStringHashMap(SharedPreferences prefs, String key) { 
		int num = prefs.getInt(key, 0); 
		HashMap<String, String> map = new HashMap<String, String>(); 
	 
		for (int i = 0; i < num; i++) { 
			String str = prefs.getString(key + "[" + i + "]", ""); 
			int index = str.indexOf(':'); 
			String k = str.substring(0, index); 
			String value = str.substring(index + 1, str.length()); 
			map.put(k, value); 
		} 
		return map; 
	} 
	 
	static final Object[] hashMap2Array(HashMap<?,?> hash) { 
		// Collects only the values, in key-set iteration order, and drops the keys.
		Object[] o = new Object[hash.size()]; 
		int i = 0; 
		for(Iterator<?> it = hash.keySet().iterator(); it.hasNext();) { 
			o[i++] = hash.get( it.next() ); 
		} 
		return o; 
	} 
	
	static final void launchWWW(Context app, String uriString) {
		// Hands the URI to whichever app handles ACTION_VIEW for it; startActivity throws
		// ActivityNotFoundException if no app does.
		android.net.Uri uri = android.net.Uri.parse(uriString);
		Intent      intentInet = new Intent(Intent.ACTION_VIEW, uri);
		app.startActivity(intentInet);
	}
	
	static final void toastLong(Context app, String message) {
		Toast.makeText(app, message, Toast.LENGTH_LONG).show();
	}
	
	static final void toastShort(Context app, String message) {
		Toast.makeText(app, message, Toast.LENGTH_SHORT).show();
	}

	static final int screenWidth(Activity app) {
		return app.getWindow().getWindowManager().getDefaultDisplay().getWidth();
	}

	static final int screenHeight(Activity app) {
		return app.getWindow().getWindowManager().getDefaultDisplay().getHeight();
	}
	
	static final void hideTitleBar(Activity app) {
		// requestWindowFeature must run before the content view is set, so this belongs early in
		// onCreate.
		app.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		app.requestWindowFeature(Window.FEATURE_PROGRESS);  
	}

	static final void hideStatusBar(Activity app) {
		app.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
			                     WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	static final void setDeviceSleep(Activity app, boolean isCanSleep) {
		// Passing true clears FLAG_KEEP_SCREEN_ON so the device may sleep; passing false adds the
		// flag, keeping the screen on while this window is visible.
		if (isCanSleep) {
			app.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			app.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	static final boolean portrait(Activity app) {
		// Reads the current configuration; any orientation value other than portrait or landscape
		// makes both of these tests false.
		return app.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	static final boolean landscape(Activity app) {
		return app.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}
	
	static final void setPortrait(Activity app) {
		app.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
  	}
	
	static final void setLandscape(Activity app) {
		app.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
 	}

	/**
	 * Bit tests against a mask. B0ALL is true when every masked bit is clear, B0ANY when at least
	 * one is clear, B1ALL when every masked bit is set, and B1ANY when at least one is set; B0
	 * matches B0ALL and B1 matches B1ANY. For X = 0b0110 and mask 0b0011, B1ANY and B0ANY are true
	 * while B1ALL and B0ALL are false.
	 */
	static final boolean B0(int X, int BIT_PTN)			{ return (X & (BIT_PTN)) == 0; }
	static final boolean B0ALL(int X, int BIT_PTN)		{ return (X & (BIT_PTN)) == 0; }
	static final boolean B0ANY(int X, int BIT_PTN)		{ return (X & (BIT_PTN)) != (BIT_PTN); }

	/**
	 * Returns X with the mask bits cleared; B1SET below returns X with them set instead.
	 */
	static final int B0RESET(int X, int BIT_PTN)		{ return X & ~(BIT_PTN); }

	static final boolean B1(int X, int BIT_PTN)			{ return (X & (BIT_PTN)) != 0; }
	static final boolean B1ALL(int X, int BIT_PTN)		{ return (X & (BIT_PTN)) == (BIT_PTN); }
	static final boolean B1ANY(int X, int BIT_PTN)		{ return (X & (BIT_PTN)) != 0; }

	static final int B1SET(int X, int BIT_PTN)			{ return X | (BIT_PTN); }	
}
