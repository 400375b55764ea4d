/*
 * Image button that can slide to a new position, draws a label over its image, and reports clicks
 * and finished moves through a CImageButtonVPEvent. move turns milliseconds into a frame count and
 * a per-frame step using mV.FPS. main advances one step per frame and sends the moved event on the
 * last frame. done stays false until both the move and the inherited wipe have finished, and the
 * touch handlers swap images only while done is true, so a moving or fading button ignores
 * presses.
 */
package net.galbetro.mylib.hzlib;

import android.graphics.Bitmap;

//CViewParts内のCImageVPに対してクルクル表示・描画の改善・コールバックを設定したもの
public class CImageButtonVP extends CImageVP {
  Bitmap      mNormalImage;    //通常の画像
  Bitmap      mPushImage;      //押したときの画像
  CImageButtonVPEvent mButtonEvent;  //イベント管理クラス
    
  String      mBtText;         //ボタンに表示する文字列
  int         mBtTextMargin;   //文字表示の横方向のマージン値
    
  int         mBtTextEffect = 1;
    
  //コンストラクタ
  public CImageButtonVP(CView v, CImageButtonVPListener listener,
                        int x, int y, Bitmap img, Bitmap imgPush, String text) {
    super(v, x, y, img);
        
    mBtText = text;
    mNormalImage = mImage;          //Imageクラスから画像の引き継ぎ
    mPushImage = imgPush;
    setFontSize(15);  //フォントサイズの設定
        
    mButtonEvent = new CImageButtonVPEvent();
    mButtonEvent.addListener( listener );
  }
    
  //ボタンの文字列の設定
  public void setButtonText(String s) {
    mBtText = s;
  }
    
  //ボタンの文字列のマージン設定
  public void setMargin( int left) {
    mBtTextMargin = left;
  }
    
  //位置移動：int 
  int mMvX;               //着地する位置X
  int mMvY;               //　　　　　　Y
  float mMvXnow;          //現在の位置X
  float mMvYnow;          //　　　　　  Y
  int mMvCount;           //動き終わる時間
  float mMvDX;            //ＤＸ
  float mMvDY;            //ＤＹ
  int mMvDelay;           //移動処理遅延カウント
  
  /****
  *    移動処理
  *
  *    @param        xView       　 移動する位置X
  *    @param        yView          移動する位置Y
  *    @param        ms             移動にかける時間 (ms)
  *    @param        delayms        移動前に待つ時間として使う用 (ms)
  *    @return       なし
  ****/
  public void move(int xView, int yView, int ms, int delayms) {
    //１秒間のflameを計測 mV.FPS;
    int makeFPS = mV.FPS ;
    
    this.mMvCount = U.INTms2FPS( makeFPS, ms );
    
    this.mMvDelay = U.INTms2FPS( makeFPS, delayms);
    
    mMvXnow = mX;
    mMvYnow = mY;
    
    mMvX = xView;
    mMvY = yView;
    // The step is the distance divided by the frame count: moving from x 0 to 100 over 10 frames
    // adds 10 per frame, and main snaps to the exact target on the last frame.
    mMvDX = (xView - mX) / mMvCount;
    mMvDY = (yView - mY) / mMvCount;
  }

  /****
  *    ボタンをクリックした時の文字表示のエフェクトタイプの決定
  *    
  *    @param        effect     0:エフェクト無し
  *                             1:点灯
  *                             2:段々表れる(onActionup呼び出しでエフェクト)
  *　　　　　　　　　　                 3:段々消える(onActionup呼び出しでエフェクト)
  *    @return       なし
  *    
  ****/
  
  public void setTextFadeSyncImage(int effect ) {
    this.mBtTextEffect = effect;
  }
  
  
  //毎フレームの処理
  public void main() {
    
    //クルクル移動処理---------------------------------------------------------------
    if ( this.mMvCount > 0) {
      // The delay is counted down before the move: with delay 3, two frames return early and the
      // third starts moving.
      this.mMvDelay --;
      if ( this.mMvDelay > 0) return; //ボタン表示遅延過程ではこれ以上処理しない
      this.mMvCount --;
      if (this.mMvCount == 0) {
        // The float positions are replaced by the exact target, so rounding in the steps cannot
        // leave the button a pixel off.
        mMvXnow = mMvX;
        mMvYnow = mMvY;
        setSize ( mMvX, mMvY, mW, mH);
        
        mButtonEvent.sendMoved(this);
      } else {
        mMvXnow += mMvDX;
        mMvYnow += mMvDY;
        setSize ( (int)mMvXnow, (int)mMvYnow, mW, mH);
      }
    }
    //---------------------------------クルクル移動処理/
  }
    
  //自動描画
  public void draw() {
    super.draw();
    
    // Effects 2 and 3 put the low byte of mWipeSynthANow into the alpha byte. A wipe alpha of 0x80
    // gives 0x80FFFFE0 for effect 2 and 0x7FFFFFE0 for effect 3; once the wipe stops blending,
    // effect 3 is set to 0 and no label is drawn.
    if (mBtText != null && mBtTextEffect != 0) {
      if (mBtTextEffect == 1){setTextColor( 0xfFFFFFE0 ); }  //今しがた点灯中は無条件に白文字の表示にする
      
      //wipeの状態に合わせて文字のアルファ値を変える
      else if (mBtTextEffect == 2){setTextColor( 0x00FFFFE0 + ( 0xff000000  &  (mWipeSynthANow << 24) ) ); }
      else if (mBtTextEffect == 3){
        if (mWipe != WIPE_BLEND){
          mBtTextEffect = 0; //もうfadeの状態は終わらせる
          return;
        } else {
          //上記(2)のの逆をやる
          setTextColor( 0x00FFFFE0 + ( 0xff000000  &  ( ( 0xff - mWipeSynthANow) << 24 ) ) );
        }
      }
      textShadow( mBtText, cxText( mBtText, width()/2 + mBtTextMargin ), this.cyText( height()/2 ) );  //縦の描画中央・横へ辺り判定の原点から少しずらしたところ
    }
  }
    
  //完了判定(CViewPartsに上書きする感じ)
  public boolean done() {
    if ( mMvCount > 0) return false;    //クルクル処理はまだ終わってない
    
    return super.done();    //CViewPartsの完了判定に従う
  }
    
  //タッチ
  //  タッチダウン
  protected boolean eventTouchDown( int x, int y ) {
    // Pressing shows the pushed image only when done is true, but the touch is consumed either
    // way.
    if (done()) {
        if (mImage != mPushImage) setImage(mPushImage); 
    }
    return true;    //タッチ取得
  }
  //  タッチアップ
  @Override
  protected void eventTouchUp( int x, int y, boolean doubleTap ) {
    if (done()) {
        // A click is sent only if the pushed image was showing, and only when the release lies
        // within 25 pixels outside the button's rectangle.
        if (mImage != mNormalImage) {
            setImage(mNormalImage);
            
            //ボタンから指が離れていないかをチェック
            if (U.inRect(x, y, -25, -25, mW + 50, mH + 50)) {
                //****** 指が離れていない
                pushed();
            }
        }
    }
  }
    
  //  タッチムーブ
  @Override
  protected void eventTouchMove( int x, int y) {
    // Dragging keeps the pushed image within a 20 pixel margin and shows the normal image beyond
    // it. A release after the normal image has come back sends no click.
    if (done()) {
        //ボタン外にEvent位置がスライドしているか判定
        if (U.inRect(x, y, -20, -20, mW + 40, mH + 40)) {
            //****** 指が離れていない
            if (mImage != mPushImage) setImage(mPushImage); 
        } else{
            //指が離れている
            if (mImage != mNormalImage) setImage(mNormalImage); 
        }
    }
  }
    
   public void pushed() {
            mButtonEvent.sendClick(this);
   }
}
