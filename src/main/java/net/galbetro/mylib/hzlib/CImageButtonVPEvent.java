/*
 * Holds at most one CImageButtonVPListener and forwards click and moved events to it. addListener
 * replaces any earlier listener, and both send methods do nothing when none is set.
 */
package net.galbetro.mylib.hzlib;

//CImageButtonVPのイベント処理を行うクラス
class CImageButtonVPEvent {
    
    private CImageButtonVPListener mListener;
    
    //初回のみ
    void addListener( CImageButtonVPListener listener) {
        mListener = listener;
    }
    
    void delListener() {
        mListener = null;
    }
    
    //CImageButtonVP内のイベント処理内で呼び出し
    void sendClick( CImageButtonVP vp ) {
        if ( mListener != null) {
            mListener.eventClick( vp );
        }
    }
    
    void sendMoved( CImageButtonVP vp ) {
        if ( mListener != null) {
            mListener.eventMoved( vp );
        }
    }
    
}
