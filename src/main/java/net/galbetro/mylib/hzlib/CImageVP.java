/*
 * Image part that can cross-fade from its previous image to a new one over a number of frames, and
 * can remove itself after a set lifetime. The wipe setImage overloads store the old image in
 * mImage0 and the new one in mImage. Each frame, draw adds mWipeSynthAdd to the current alpha and
 * draws a blended image until the target alpha is reached. finishWipe then bakes the result and
 * notifies any CImageVPListener. done is true only when mWipe is WIPE_END.
 */
package net.galbetro.mylib.hzlib;

import android.content.Context;
import android.graphics.Bitmap;

//画像を管理するパーツ
public class CImageVP extends CViewPartsText {
    
  static final int WIPE_END = 0;  //終了
  static final int WIPE_NONE = 1; //瞬間表示
  static final int WIPE_BLEND = 2;// 段々ブレンド
    
  Context app;
  
  CImageVPEvent mImageEvent;    //イベント管理クラス
    
  int mWipe;
  int mWipeSynthA; //   エフェクト終了時
  int mWipeSynthANow;  //現在のエフェクト完了度（アルファ値)
  int mWipeSynthAdd;   //エフェクト中の加算値  最大で100が段々の100段階を現す
  Bitmap mImage;   //元の画像
  Bitmap mImage0;  //エフェクト前の画像
  
  int mLifeTimeCount = 0; //消える時間のカウンタ
  
  //コンストラクタ
  //  自己登録
  public CImageVP( CView v ) {
    super( v );
  }
  
  public CImageVP( CView v, int x, int y, int w, int h ) {
    super( v, x, y, w, h );
  }
  public CImageVP( CView v, int x, int y, Bitmap img ) {
    super( v, x, y, img.getWidth(), img.getHeight() );      //画像は作成されている前提
    mImage = img;
  }
  
  //コールバック設定
  void addCImageVPEvent( CImageVPListener listener ) {
    if (mImageEvent == null) mImageEvent = new CImageVPEvent();
    mImageEvent.addListener( listener);
  } 
  void delCImageVPEvent() {
    if (mImageEvent != null) mImageEvent.delListener();
  }
  
  
  //自動描画
  @Override
  public void draw() {
    // WIPE_NONE is finished at the next draw. While a blend is running, draw returns early, so the
    // lifetime counter only runs after the wipe ends.
    switch ( mWipe ) {
    case WIPE_END:
      break;
    case WIPE_NONE:
      finishWipe();
      break;
    case WIPE_BLEND:
      mWipeSynthANow += mWipeSynthAdd;
      if ( mWipeSynthANow < mWipeSynthA) {
        image( U.synthImage( mImage0, mImage, mWipeSynthANow ));
        return;
      } else {
        finishWipe();
      }
      break;
    }
      
    image( mImage );
    
    // setLifeTime converts milliseconds to frames. Each later draw counts one down, and on
    // reaching 0 the part removes itself from mV.
    if (0 < mLifeTimeCount) {
      if ( --mLifeTimeCount <= 0) {
        mV.delParts( this);            //自己消滅
        return;
      }
    }
    
  }
  private void finishWipe() {
    // The blend is baked into mImage and mImage0 is cleared, so later draws show a single bitmap.
    mImage = U.synthImage( mImage0, mImage, mWipeSynthA);
    mImage0 = null;
    mWipe = WIPE_END;
    if (mImageEvent != null) mImageEvent.sendWipeEnd( this );
  }
  
  //リソース読み込み
  public void setImage( int idRes ) {
    Bitmap img = U.loadImage(app, idRes );
    setImage( img );
  }
  public void setImage( String file ) {
    Bitmap img = U.loadImage(app,  file);
    setImage( img );
  }
  //画像セット
  public void setImage( Bitmap img ) {
    // Setting an image directly cancels any running wipe without sending a wipe-end event.
    mImage = img;
    mImage0 = null;
    mWipe = WIPE_END; 
  }
  
  //wipe付きのimgset function
  public void setImage( int idRes, int wipe, int wipems, int alpha )    {
    Bitmap img = U.loadImage(app, idRes );
    setImage( img , wipe, wipems, alpha);
  }
  public void setImage( String file, int wipe, int wipems, int alpha ) {
    Bitmap img = U.loadImage(app,  file);
    setImage( img, wipe, wipems, alpha );
  }
  public void setImage( Bitmap img, int wipe, int wipems, int alpha )  {
    //一番上の画像が作成中で無ければ現在mImage用の画像がは/mImage上にいるので、wipeのmImage0に入れる
    mImage0 = ( mWipe == WIPE_END) ? mImage : U.synthImage( mImage0, mImage, mWipeSynthA);
    
    // A zero or negative duration, or a wipe type of WIPE_END or WIPE_NONE, blends at once and
    // sends the wipe-end event immediately.
    if ( wipems <= 0 || wipe <= WIPE_NONE) {
      mImage = U.synthImage( mImage0, img, alpha);
      mImage0 = null;
      mWipe = WIPE_END;   //ブレンドしないで直接表示
      if (mImageEvent != null) mImageEvent.sendWipeEnd( this );
      return;
    }
    
    //仕上げの設定       
    mImage = img;    
    
    //ブレンド処理
    
    mWipe = wipe;
    mWipeSynthA = alpha;
    mWipeSynthANow = 0;
    // Integer step per frame. For example, alpha 100 over 15 frames gives 6, reaching the target
    // at frame 17. A frame count above alpha steps by 1, so the wipe still ends.
    mWipeSynthAdd = Math.max(1, alpha/(U.INTms2FPS( mV.FPS, wipems)) );
  }
  
  @Override public void setColor( int argb ) {
    setImage( U.colorImage( width(), height(), argb ) );
  }
  public void setColor( int argb, int wipe, int wipems, int alpha )    {
    setImage( U.colorImage( width(), height(), argb ), wipe, wipems, alpha );
    
  }
  //切り抜き配置
  public void  setImageCrop( String file ) {
    Bitmap img = U.loadImage( app,  file);
    setImageCrop( img );
  }
  public void setImageCrop( Bitmap img) {
    // The crop and fit variants render the bitmap into an offscreen buffer the size of this part,
    // then set that buffer's image with or without a wipe.
    UOffscreen off = new UOffscreen( width(), height() );
    off.setImageCrop(img, 100);
    setImage( off.image() );
  }
  
  public void setImageCrop( String file, int wipe, int wipems, int alpha )    {
    Bitmap img = U.loadImage( app,  file);
    setImageCrop( img, wipe, wipems, alpha );
  }
  public void setImageCrop( Bitmap img, int wipe, int wipems, int alpha )   {
    UOffscreen off = new UOffscreen( width(), height() );
    off.setImageCrop(img, 100);
  
    setImage( off.image(), wipe, wipems, alpha );
  }
  //画像を画面サイズに収めるのフィッティングリソース配置
  public void  setImageFit( String file ) {
    Bitmap img = U.loadImage( app,  file);
    setImageFit( img );
  }
  public void setImageFit( Bitmap img) {
    UOffscreen off = new UOffscreen( width(), height() );
    off.setImageFit(img, 100);
    setImage( off.image() );
  }
  
  public void setImageFit( String file, int wipe, int wipems, int alpha )    {
    Bitmap img = U.loadImage( app,  file);
    setImageFit( img, wipe, wipems, alpha );
  }
  public void setImageFit( Bitmap img, int wipe, int wipems, int alpha )   {
    UOffscreen off = new UOffscreen( width(), height() );
    off.setImageFit(img, 100);
  
    setImage( off.image(), wipe, wipems, alpha );
  }
  
  public boolean done() {
    return (0 == mWipe);    //エフェクトが終わっていればtrue
  }
  
  public void setLifeTime(int ms) {
    mLifeTimeCount = U.INTms2FPS(mV.FPS, ms);
  }
}
