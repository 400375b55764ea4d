/*
 * Keeps at most one CImageVPListener, replaced by each addListener call, and forwards wipe-end
 * events to it when one is set.
 */
package net.galbetro.mylib.hzlib;

//CImageVPのイベント処理を行うクラス
class CImageVPEvent {
  
  private CImageVPListener mListener;
    
  //初回のみ
  void addListener( CImageVPListener listener) {
    mListener = listener;
  }
  
  void delListener() {
    mListener = null;
  }
  
  //CImageVP内のイベント処理内で呼び出し
  void sendWipeEnd( CImageVP vp ) {
    if ( mListener != null) {
      mListener.eventWipeEnd( vp );
    }
  }
    
}
