/*
 * Draws a horizontal gauge in three layers: a background bar of width by height in color, then a
 * fill bar in bcolor whose width is the value r as a share of rate (100), then an optional frame
 * sprite centred over the bar. Colors are packed as 0xAARRGGBB ints and split into channels on
 * every paint. setFrame creates the frame sprite or swaps its texture.
 */
package net.galbetro.mylib;

import javax.microedition.khronos.opengles.GL10;

//---------------------------------------------------------------------------
//   パラメータ表を管理するクラス
//---------------------------------------------------------------------------

public class Meter {

	private mTexture img;
	private int width;
	private int height;
	private int rate;
	public int posx;
	public int posy;
	public int bkcolor;
	public int bcolor;
	private int color;
	public float scale;

	public Sprite obj;
	public Sprite obj2;
	public Sprite objFrame;
	
	/**
	 * Image mode: the fill sprite uses img_org, tinted by bcolor, which starts as white.
	 */
	public Meter(mTexture img_org, int x, int y, int w, int h, int c) {
		img = img_org;
		width = w;
		height = h;
		rate = 100;
		posx = x;
		posy = y;
		color = c;
		bkcolor = 0;
		bcolor = 0xffffffff;
		scale = 1.0f;
		obj = new Sprite(img, w, h, 1, 1);
		obj2 = new Sprite(null, w, h, 1, 1);
		objFrame = null;
	}

	/**
	 * Color-only mode: neither sprite has a texture, and bc is the fill color.
	 */
	public Meter(int bc, int x, int y, int w, int h, int c) {
		img = null;
		width = w;
		height = h;
		rate = 100;
		posx = x;
		posy = y;
		bcolor = bc;
		color = c;
		scale = 1.0f;
		obj = new Sprite(null, w, h, 1, 1);
		obj2 = new Sprite(null, w, h, 1, 1);
		objFrame = null;
	}

	public void setPos(int x, int y) {
		posx = x;
		posy = y;
	}

	public void setSize(int w, int h) {
		width = w;
		height = h;
	}

	public void paint(GL10 g, int r, int ofx, int ofy) {
		obj.scale = scale;
		obj2.scale = scale;
		obj2.width = width;
		obj2.height = height;
		// For example, color 0x80FF0000 gives red 255, green 0, blue 0 and alpha 128.
		obj2.color[0] = (color >> 16) & 0xff;
		obj2.color[1] = (color >> 8) & 0xff;
		obj2.color[2] = color & 0xff;
		obj2.alpha = (color >> 24) & 0xff;
		obj2.setColor(obj2.color[0], obj2.color[1], obj2.color[2], obj2.alpha);		
		obj2.draw(g, posx + ofx, posy + ofy);
		// The fill width uses integer math, so width 200 and r 35 give 70, and any r above 100
		// makes the fill wider than the bar. The fill alpha is always 255, whatever the top byte
		// of bcolor.
		obj.width = width * r / rate;
		obj.height = height;
		obj.color[0] = (bcolor >> 16) & 0xff;
		obj.color[1] = (bcolor >> 8) & 0xff;
		obj.color[2] = bcolor & 0xff;
		obj.alpha = 255;
		obj.setColor(obj.color[0], obj.color[1], obj.color[2], obj.alpha);
		obj.draw(g, posx + ofx, posy + ofy);
		obj.draw(g, posx + ofx, posy + ofy);
		if(objFrame != null) {
			// draw on Image mode
			objFrame.setPosition(posx + ofx + (width/2), posy + ofy + (height/2));
			objFrame.draw(g, Sprite.POS_C_CENTER);
		}
	}

	public void setFrame(mTexture img) {
		if(objFrame == null) {
			// The frame takes the current width and height; a later setSize does not resize an
			// existing frame.
			objFrame = new Sprite(img, width, height, 1, 1);
		} else {
			objFrame.tex = img;
		}
	}

}
