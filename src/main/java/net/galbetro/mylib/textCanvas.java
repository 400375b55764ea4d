/*
 * CView subclass built from a layout; startThread lets a caller on a non-UI thread queue a redraw
 * through postInvalidate.
 */
package net.galbetro.mylib;

import android.content.Context;
import android.util.AttributeSet;

import net.galbetro.mylib.hzlib.CView;

//GLビューの上に重ねる文字レイヤー（res/layout/main.xmlから生成）
public class textCanvas extends CView {

	public textCanvas( Context context, AttributeSet attrs ) {
		super( context, attrs );
	}

	//GLスレッドから毎フレーム呼ばれる：再描画を1回頼むだけ
	public void startThread() {
		postInvalidate();
	}
}
