/*
 * A sprite that stores map object attributes and animates itself according to OBJ_ID; drawObj
 * advances its frame counter on each call.
 */
package net.galbetro.flee_f;

import javax.microedition.khronos.opengles.GL10;

import net.galbetro.mylib.Sprite;
import net.galbetro.mylib.mTexture;

public class myObject extends Sprite{
    int frame=0;
    int OBJ_ID=0;
    int STT=0;
    int TRE=-1;
    int GID=-1;
    int layer;
    
    public myObject(mTexture img,int w,int h){
       super(img,w,h);
    }   
    void drawObj(GL10 gl,float ofx,float ofy,int alpha){
    	// Drawn only while frame is 11 to 14 of a 50-call cycle, showing sprite frames 0 to 3.
    	if(OBJ_ID==38){//拍手マーク
    		if(frame>10 && frame<15) super.draw_offset(gl, ofx,ofy, 7);
    		frame++;if(frame==50) frame=0;
    		if(frame>10 && frame<15){
    		   setFrame(frame-11);    		   
    		}
    	}else if(OBJ_ID==46 || OBJ_ID==48 || OBJ_ID==87){//看板や固定オブジェクト
    		// Loops sprite frames 0 to 3 with a 4-call cycle; ID 47 uses the same pattern with 8
    		// frames.
    		super.draw_offset(gl, ofx,ofy, 7);frame++;if(frame==4) frame=0;
    		setFrame(frame);		    		
    	}else if(OBJ_ID==47){//落ち葉拾う
    		super.draw_offset(gl, ofx,ofy, 7);
    		frame++;if(frame==8) frame=0;
    		setFrame(frame);		    		
    	}else{//通常オブジェクトの描画
    		super.draw_offset(gl, ofx,ofy, 7);  		
    	}		
	}
}
