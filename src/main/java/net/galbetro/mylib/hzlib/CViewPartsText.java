/*
 * Base for parts that CView draws: a rectangle in view pixels, plus helpers for text, shadowed
 * text, images and dashed frames. CView calls main and then draw once per frame. It puts its
 * Canvas in cv only for the length of draw, with the origin at the part's top-left, so the drawing
 * helpers belong inside draw.
 */
package net.galbetro.mylib.hzlib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;

//CViewに登録して描くパーツの基底クラス（文字・画像の描画補助付き）
public class CViewPartsText {
	CView	mV;						//所属するビュー
	int		mX, mY;					//ビュー内の位置(px)
	int		mW, mH;					//大きさ(px)
	Canvas	cv;						//描画中のCanvas（パーツの左上が原点）
	Paint	pa = new Paint(Paint.ANTI_ALIAS_FLAG);

	int		mLayer;					//描画順（CViewが設定）
	private boolean	mVisible = true;
	private boolean	mFull;			//ビュー全体を覆う
	private String	mName;
	private final Paint	mMeasure = new Paint(Paint.ANTI_ALIAS_FLAG);	//計測用
	private final Rect	mDst = new Rect();

	//コンストラクタ
	public CViewPartsText() {
		pa.setColor(Color.WHITE);
		pa.setTextSize(22);
	}

	public CViewPartsText( CView v ) {
		this();
		mV = v;
		// In full mode width and height are read from the view on each call, so the part follows
		// the view when it is resized.
		mFull = true;				//大きさはビューに合わせる
	}

	public CViewPartsText( CView v, int x, int y, int w, int h ) {
		this();
		mV = v;
		mX = x;	mY = y;
		mW = w;	mH = h;
	}

	void dealloc() {
		cv = null;
	}

	//描画（CView.onDrawから毎フレーム）
	protected void draw() {
	}

	//毎フレーム処理（drawの前）
	protected void main() {
	}

	//タッチ（パーツ内の座標）
	protected boolean eventTouchDown( int x, int y ) {
		return false;
	}
	protected void eventTouchUp( int x, int y, boolean doubleTap ) {
	}
	protected void eventTouchMove( int x, int y ) {
	}

	//表示
	public void setVisible( boolean f ) {
		mVisible = f;
	}
	boolean visible() {
		return mVisible;
	}

	//位置と大きさ
	public void setSize( int x, int y, int w, int h ) {
		mX = x;	mY = y;
		mW = w;	mH = h;
		mFull = false;
	}
	int width() {
		return mFull ? mV.width() : mW;
	}
	int height() {
		return mFull ? mV.height() : mH;
	}

	//文字色（背景は塗らない）
	public void setColor( int argb ) {
		setTextColor( argb );
	}

	void setName( String s ) {
		mName = s;
	}
	String name() {
		return mName;
	}

	//フォント
	public void setFontSize( int size ) {
		pa.setTextSize( size );
	}
	int fontSize() {
		return (int)pa.getTextSize();
	}
	/**
	 * The height is descent minus the negative ascent, rounded up, so a line is never cut short.
	 */
	int fontHeight( int size ) {			//現在のサイズは変えない
		mMeasure.setTextSize( size );
		Paint.FontMetrics fm = mMeasure.getFontMetrics();
		return (int)Math.ceil( fm.descent - fm.ascent );
	}
	protected int stringWidth( String s ) {
		return (int)Math.ceil( pa.measureText( s ) );
	}
	public int stringWidth( String s, int size ) {	//現在のサイズは変えない
		mMeasure.setTextSize( size );
		return (int)Math.ceil( mMeasure.measureText( s ) );
	}
	private int lineHeight() {
		return fontHeight( fontSize() );
	}

	//文字色
	void setTextColor( int argb ) {
		pa.setColor( argb );
	}
	void setTextColor( int r, int g, int b, int a ) {
		pa.setColor( Color.argb( a, r, g, b ) );
	}

	//文字描画：yは行の上端
	protected void text( String s, int x, int y ) {
		// The baseline is y minus the ascent, which is negative: with an ascent of -20, a top of
		// 10 draws on baseline 30.
		cv.drawText( s, x, y - pa.ascent(), pa );
	}
	void textShadow( String s, int x, int y ) {
		shadow( s, x + 1, y + 1 );
		text( s, x, y );
	}
	protected void textShadow2( String s, int x, int y ) {
		shadow( s, x + 2, y + 2 );
		text( s, x, y );
	}
	private void shadow( String s, int x, int y ) {
		int c = pa.getColor();
		// Only the alpha byte is kept, so 0x80FF0000 gives a half-transparent black. The shadow is
		// drawn first so the text lies over it, and the colour is restored afterwards.
		pa.setColor( c & 0xff000000 );		//文字と同じアルファの黒
		text( s, x, y );
		pa.setColor( c );
	}
	int cxText( String s, int cx ) {		//cxに中央揃えした左端
		// A 41-pixel string centred on 100 starts at 80, because integer division rounds the half
		// width down to 20.
		return cx - stringWidth( s ) / 2;
	}
	int cyText( int cy ) {					//cyに中央揃えした上端
		return cy - lineHeight() / 2;
	}
	void textBottom( String s, int x ) {
		// Gives the top of the last line that fits, so the text's bottom sits on the part's bottom
		// edge.
		text( s, x, height() - lineHeight() );
	}
	void textRightBottom( String s ) {
		text( s, width() - stringWidth( s ), height() - lineHeight() );
	}

	//画像をパーツ全体に描く
	void image( Bitmap img ) {
		if ( img == null ) return;
		mDst.set( 0, 0, width(), height() );
		// A null source rectangle draws the whole bitmap, scaled to the part's size.
		cv.drawBitmap( img, null, mDst, pa );
	}

	//破線の枠
	void dotRect( int x, int y, int w, int h, int color, float[] dash ) {
		Paint p = new Paint( Paint.ANTI_ALIAS_FLAG );
		p.setStyle( Paint.Style.STROKE );
		p.setColor( color );
		p.setPathEffect( new DashPathEffect( dash, 0 ) );
		// The right and bottom edges are x + w - 1 and y + h - 1, so a frame at 0 with w of 10
		// spans pixels 0 to 9.
		cv.drawRect( x, y, x + w - 1, y + h - 1, p );
	}
}
