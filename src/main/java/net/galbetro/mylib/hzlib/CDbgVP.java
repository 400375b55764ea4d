/*
 * Debug overlay built on the text part. A dotted square button in the top-right corner cycles
 * mMode through 0, 1 and 2. Mode 0 draws only the button, and mode 1 also draws the text and the
 * frame status. Mode 2 first dims the whole screen and passes other touches on to the text part.
 */
package net.galbetro.mylib.hzlib;

//テキストオーダーエリアを拡張したデバッグ用画面効果
class CDbgVP extends CTextVP {
	static final float[] sDbgHasen = { 1, 3 };
	int		mMode = 0;
	int		BTNW = U.SP2( 50 );
	
	public CDbgVP() {
	}
	
	public CDbgVP( CView v ) {
		super( v );
		initCDbgVP();
	}
	
	public CDbgVP( CView v, int x, int y, int w, int h ) {
		super( v, x, y, w, h );
		initCDbgVP();
	}
	
	public void initCDbgVP() {
		setLineSpace( 0 );									//行間を初期化
		add( "<c 255,255,200>" );							//説明文の色を設定
	}

	//描画
	@Override
	protected void draw() {
		if ( mMode==2 ) cv.drawColor(0xaa000000);			//全画面半透明にする
		dotRect( width()-BTNW,0, BTNW,BTNW, -1, sDbgHasen );
		
		if ( mMode == 0 ) return;
		
		super.draw();										//仮想画面の描画
		drawStatus();
	}
	
	//毎フレーム処理
	@Override
	protected void main() {
		update( 10000 );									//テキストを全て表示させておく
	}
	
	//タッチ
	@Override
	protected boolean eventTouchDown( int x, int y ) {		//画面内の座標
		if ( U.inRect( x,y, width() - BTNW,0,BTNW,BTNW )){	//? ボタン？
			setBackLogMode( false );						//パネルモードに戻す
			// Each tap on the button advances the mode, wrapping from 2 back to 0.
			if ( ++mMode > 2 ) mMode=0;
			return true;
		}
		
		if ( mMode == 2 ) {
			super.eventTouchDown( x, y );					//CTextVPに回す
			return true;
		}
		return false;
	}
	
	protected void drawStatus() {
		setTextColor(0xff0080ff);
		textBottom( "*", U.valGoBack( mV.counter, 0, mV.FPS-1)*10 );
		textRightBottom( mV.mFrameTime + "ms" );
	}
}
