/*
 * Rectangle held as origin plus size, converting to and from android Rect, which stores edges.
 * Rect(10, 20, 50, 80) becomes x 10, y 20, w 40, h 60.
 */
package net.galbetro.mylib.hzlib;

import android.graphics.Rect;

final class URect {
	int x, y, w, h;
	
	URect() { }
	
	URect(int x, int y, int w, int h) {
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
	}
	
	URect(Rect r) {
		set(r);
	}
	
	URect(URect r) {
		this.x = r.x;
		this.y = r.y;
		this.w = r.w;
		this.h = r.h;
	}
	
	public void inset(int x, int y) {
		this.x += x;
		this.y += y;
		this.w -= x * 2;
		this.h -= y * 2;
	}	
	
	public void inset(int xy) {
		x += xy;
		y += xy;
		w -= xy * 2;
		h -= xy * 2;
	}	
	
	public void copy(URect r) {
		// Writes this rect into r, the reverse direction of the copy constructor.
		r.x = x;
		r.y = y;
		r.w = w;
		r.h = h;
	}
	
	public void set(int x, int y, int w, int h) {
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
	}
	
	public void set(Rect r) {
		x = r.left;
		y = r.top;
		w = r.right - r.left;
		h = r.bottom - r.top;
	}
	
	public  Rect createRect() {
		return new Rect(x, y, x + w, y + h);
	}
}
