/*
 * Single callback through which a CImageVP reports that its wipe has ended.
 */
package net.galbetro.mylib.hzlib;

//CImageVPのイベント受け取り
public interface CImageVPListener {
	void eventWipeEnd( CImageVP vp );			//ワイプ終了
}
