/*
 * Draws a rectangular frame by tiling 16×16 cells from one texture. Corners, edges and interior
 * each select a frame index 0–8 of the sprite's grid, and the cells are placed in 16-unit steps
 * from (px, py), shifted by the draw offset. Width and height are rounded down to whole cells.
 */
package net.galbetro.mylib;

import javax.microedition.khronos.opengles.GL10;

/***
 * Window class
 */
public class Window {
	public int width,height;
	public int px,py;
    public Sprite sFrame;
    
    public Window(mTexture tex, int width, int height, int x, int y) {
    	sFrame = new Sprite(tex, 16, 16);
    	this.width = width;
    	this.height = height;
    	px = x; py = y;
    }
    
    public void setSize(int w, int h) {
    	width = w;
    	height = h;
    }
    public void setPos(int x, int y) {
    	px = x;
    	py = y;
    }
    
    public void draw(GL10 g3, int x, int y, int alpha) {
    	// The alpha remains on the sprite after this call.
    	sFrame.alpha = alpha;
    	// Whole cells only: width 100 gives 6, so the corners sit at px and px+80 and the drawn
    	// frame is 96 wide.
    	int dw = width/16;
    	int dh = height/16;
    	
    	//左上
    	sFrame.setFrame(0);
    	sFrame.setPosition(px, py);
       	sFrame.draw_offset(g3, x, y);
       	//右上
       	sFrame.setFrame(2);
    	sFrame.setPosition(px+16*(dw-1), py);
       	sFrame.draw_offset(g3, x, y);
       	
       	//右下
       	sFrame.setFrame(8);
    	sFrame.setPosition(px+16*(dw-1), py+16*(dh-1));
       	sFrame.draw_offset(g3, x, y);
       	
    	//左下
       	sFrame.setFrame(6);
    	sFrame.setPosition(px, py+16*(dh-1));
       	sFrame.draw_offset(g3, x, y);
       	
    	for(int i=1; i<dw-1; i++) {
    		//上
	       	sFrame.setFrame(1);
	    	sFrame.setPosition(px+i*16, py);
	       	sFrame.draw_offset(g3, x, y);
	    	//下
	    	sFrame.setFrame(7);
	    	sFrame.setPosition(px + i*16, py + (dh-1)*16);
	       	sFrame.draw_offset(g3, x, y);
    	}
    	for(int i=1; i<dh-1; i++) {
    		//左
	    	sFrame.setFrame(3);
	    	sFrame.setPosition(px, py+16*i);
	       	sFrame.draw_offset(g3, x, y);
	    	//中
	    	int j;
	    	for(j=1; j<dw-1; j++) {
		    	sFrame.setFrame(4);
		    	sFrame.setPosition(px+j*16, py+i*16);
		       	sFrame.draw_offset(g3, x, y);
	    	}
	    	//右
	    	sFrame.setFrame(5);
	    	// After the inner loop, j equals dw-1 when dw is at least 2, so the right edge lines
	    	// up with the right corners.
	    	sFrame.setPosition(px+16*j, py+i*16);
	       	sFrame.draw_offset(g3, x, y);
    	}
    	
    }
}
