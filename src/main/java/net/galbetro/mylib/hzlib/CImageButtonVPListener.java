/*
 * Callback pair that a CImageButtonVP listener implements: a click, and the end of a move.
 */
package net.galbetro.mylib.hzlib;

//CImageButtonVPのイベント受け取り
public interface CImageButtonVPListener {
	void eventClick( CImageButtonVP vp );		//クリック
	void eventMoved( CImageButtonVP vp );		//移動終了
}
