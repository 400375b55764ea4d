/*
 * Holds one touch point in the fixed design coordinate space, converting raw screen positions by
 * the ratio of the default screen size to the current one. It also records which pointer started a
 * drag and where. reset clears the drag state but keeps x and y.
 */
package net.galbetro.mylib;

//---------------------------------------------------------------------------
//ポイントのクラス
//---------------------------------------------------------------------------

public class MyTouchPoint {
	public float x;
	public float y;
	public int pointID;
	public boolean fTouchStart;
	public float start_x;
	public float start_y;

	public MyTouchPoint(float px, float py) {
		pointID = -1;
		x = px;
		y = py;
		fTouchStart = false;
	}

	public void set(float px, float py) {
		// For example, a touch at 540 on a screen 1080 wide, with a default width of 720, gives
		// 360; the constructor stores its values unscaled.
		x = px * myGLView.DEFAULT_SCREEN_WIDTH / myGLView.NOW_SCREEN_WIDTH;
		y = py * myGLView.DEFAULT_SCREEN_HEIGHT / myGLView.NOW_SCREEN_HEIGHT;
	}

	public void setMoveStart(int pid, float px, float py) {
		pointID = pid;
		fTouchStart = true;
		x = start_x = px * myGLView.DEFAULT_SCREEN_WIDTH / myGLView.NOW_SCREEN_WIDTH;
		y = start_y = py * myGLView.DEFAULT_SCREEN_HEIGHT / myGLView.NOW_SCREEN_HEIGHT;
	}

	public void reset() {
		pointID = -1;
		fTouchStart = false;
		start_x = start_y = 0;
	}
}
