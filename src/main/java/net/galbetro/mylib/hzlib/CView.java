/*
 * Transparent view that draws registered CViewPartsText parts in layer order. The list of parts is
 * guarded by its own lock, so addParts and delParts can run on other threads while onDraw works
 * from a copy. For each visible part, onDraw calls main and then draw. During draw the canvas is
 * moved and clipped to the part's rectangle.
 */
package net.galbetro.mylib.hzlib;

import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

//GLビューの上に重ねる透明なビュー。登録したパーツを描く（タッチは下へ通す）
public class CView extends View {
	public static final float CTEXT_FONT_SIZE_S = 18;
	public static final float CTEXT_FONT_SIZE_M = 22;
	public static final float CTEXT_FONT_SIZE_L = 28;
	static final int LAYER_DEFAULT = 100;

	public int	FPS = 25;				//ゲームは40ms毎
	public int	counter;				//onDraw毎に+1
	public long	mFrameTime;				//前フレームからの時間(ms)
	private long	mLastTime;
	private final ArrayList<CViewPartsText> mParts = new ArrayList<CViewPartsText>();

	//コンストラクタ
	public CView( Context context ) {
		super( context );
	}

	public CView( Context context, AttributeSet attrs ) {
		super( context, attrs );
	}

	public int width() {
		return getWidth();
	}
	public int height() {
		return getHeight();
	}

	//パーツ登録
	public void addParts( CViewPartsText p ) {
		addParts( p, LAYER_DEFAULT );
	}
	/**
	 * Inserts after every part whose layer is not greater, so parts with equal layers draw in the
	 * order they were registered. With layers 100, 100, 200, a new part at 100 goes to index 2. A
	 * part that is already registered keeps its old layer.
	 */
	void addParts( CViewPartsText p, int layer ) {
		synchronized ( mParts ) {
			if ( mParts.contains( p ) ) return;			//二重登録しない
			p.mLayer = layer;
			int i = mParts.size();
			while ( 0 < i && layer < mParts.get( i-1 ).mLayer ) i--;
			mParts.add( i, p );
		}
	}
	public void delParts( CViewPartsText p ) {
		synchronized ( mParts ) {
			mParts.remove( p );
		}
	}

	//描画
	@Override
	protected void onDraw( Canvas c ) {
		long now = SystemClock.uptimeMillis();
		// On the first frame mLastTime is 0, so mFrameTime keeps its old value, which is 0 at
		// start.
		if ( mLastTime != 0 ) mFrameTime = now - mLastTime;
		mLastTime = now;
		// Masking with 0x7fffffff keeps the counter non-negative when it wraps past
		// Integer.MAX_VALUE.
		counter = ( counter + 1 ) & 0x7fffffff;

		CViewPartsText[] list;
		synchronized ( mParts ) {
			// The list is copied under the lock, so parts added or removed during drawing do not
			// disturb the loop.
			list = mParts.toArray( new CViewPartsText[mParts.size()] );
		}
		for ( CViewPartsText p : list ) {
			if ( !p.visible() ) continue;
			p.main();
			int sc = c.save();
			c.translate( p.mX, p.mY );
			c.clipRect( 0, 0, p.width(), p.height() );
			p.cv = c;
			p.draw();
			p.cv = null;
			// Restoring to the saved count undoes this part's translate and clip before the next
			// part is drawn.
			c.restoreToCount( sc );
		}
	}
}
