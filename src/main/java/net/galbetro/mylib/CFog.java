/*
 * Wraps linear fixed-function fog. The constructor stores an opaque RGB color and the start and
 * end distances, startFog sends them to GL and enables fog, and endFog disables it.
 */
package net.galbetro.mylib;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class CFog {

	GL10 gl;
	
	public float color[] = new float [4];
	FloatBuffer	fb_color;
	public float near, far;
	
	public CFog(GL10 gl, float r, float g, float b, float near, float far)
	{
		this.gl = gl;
		
		// color
		color[0] = r;
		color[1] = g;
		color[2] = b;
		color[3] = 1.0f;
		
		// フォグの開始・終了距離
		this.near = near;
		this.far = far;
		
		fb_color = Utility.makeFloatBuffer(color);
	}

	public void end()
	{
		fb_color = null;
		color = null;
	}
	
	public void startFog()
	{
		// The public color array is copied into the buffer on every call, so edits to color take
		// effect. Do not call startFog after end, which nulls both.
		Utility.setFloatBuffer(fb_color, color);
	
		//設定を有効にする。
		gl.glEnable(GL10.GL_FOG);
		
		// フォグのカラー 
		gl.glFogfv(GL10.GL_FOG_COLOR, fb_color);
		
		// 補間モード
		gl.glFogf(GL10.GL_FOG_MODE, GL10.GL_LINEAR);
		
		// hintの設定
		gl.glHint(GL10.GL_FOG_HINT, GL10.GL_FASTEST);
		
    	//near, far
		gl.glFogf(GL10.GL_FOG_START, near);
		gl.glFogf(GL10.GL_FOG_END, far);
	}
	
	public void endFog()
	{
		gl.glDisable(GL10.GL_FOG);
	}
}
