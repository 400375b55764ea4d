/*
 * Configures the game's shared view: the constructor sets strings, a 240x160 logical screen, frame
 * timing and softkey sizes, init() opens with a Logo scene, and loadScene() replaces a finished
 * scene with the one its EndFunc() names, creating Title, Opening, GameMain or Ending.
 */
package net.galbetro.flee_f;

import android.content.Context;
import android.util.AttributeSet;

import net.galbetro.mylib.Logo;
import net.galbetro.mylib.mTexture;
import net.galbetro.mylib.myGLView;

///////////////////////////////////////////////////////////////////////

public class Main extends myGLView {
	public Main(Context context, AttributeSet attrs) {
		super(context, attrs);

		sApp_name = mRes.getString(R.string.app_name);
		
		// === ユーザデフォルト変数 ===

		sReturn_title = mRes.getString(R.string.return_title);
		sFinish_string = mRes.getString(R.string.finish_string);

		DEFAULT_SCREEN_WIDTH = 240;
		DEFAULT_SCREEN_HEIGHT = 160;

		FRAME_MILS0 = 40;

		iconID = R.drawable.icon;

		SOFTKEY_NUM = 12;
		SOFTKEY_W = 27;
		SOFTKEY_H = 13;
		// With the 160 height and 13-pixel softkeys this is 160*2 + 40 - 13 = 347.
		SOFTKEY_Y = (DEFAULT_SCREEN_HEIGHT*2 + 40) - SOFTKEY_H;

		// シーンを初期化

		fDraw = false;
		
		scene = null;
	}

	// 終了処理

	public void EndFunc() {
	}
	

	// メインフォーム初期化
	
	public void init() {
		scene = new Logo(this, 1, flee_f.CV_TITLE); // ロゴ
		gMode = flee_f.CV_LOGO;
	}

	
	// キー配置を設定
	
	public void setKeys() {
        objKeyUp.setPosition(keyPosX,
        					 keyPosY - 3000.0F);
        objKeyDown.setPosition(keyPosX, 
        		               keyPosY + 30000.0F);
        objKeyLeft.setPosition(keyPosX - 80.0F, 
        		               keyPosY);
        objKeyRight.setPosition(keyPosX + 80.0F, 
        		                keyPosY);
        // Left softkey centre: 240 - 27/2 - 3 = 224 (integer division) across and 13/2 + 2 = 8
        // down; the right one sits one 30-pixel slot further left, at 194.
        objSoftkeyL.setPosition(DEFAULT_SCREEN_WIDTH-SOFTKEY_W/2-3,
        		                SOFTKEY_H/2 + 2);
        objSoftkeyR.setPosition(DEFAULT_SCREEN_WIDTH-SOFTKEY_W/2-3 - (SOFTKEY_W+3) * 1,
        		                SOFTKEY_H/2 + 2);
        objKeyFire.setPosition(160.0F,
        		               432.0F);
	}

	//  テクスチャ初期化
	
	public void init3D() {
		// Allocated once, so resume3D can pass each existing texture back to loadTexture2.
		if( imgSoftkey == null )
			imgSoftkey = new mTexture[SOFTKEY_NUM];

		// ソフトキー

		for (int i = 0; i < SOFTKEY_NUM; i++) {
			imgSoftkey[i] = loadTexture2(R.drawable.key_space+i,SOFTKEY_W, SOFTKEY_H, imgSoftkey[i]);
		}
	}
	
	// テクスチャ再読み込み

	public void resume3D () {
		init3D();
	}
	
	// シーン切り替え
	
	public void loadScene() {
		// The old scene and its sound effects are dropped before the next scene's constructor
		// registers its own.
		gMode = scene.EndFunc();  // 次のシーンを設定する
		scene = null; // 終わったシーンを解放する
		MM.removeAllPhrase(); // SEを開放する
		System.gc();

		// フェードインから始まる。Loadの設定は無視される。
		if (fTitle) {
			// fTitle overrides the mode returned by EndFunc and is cleared after one use.
			gMode = flee_f.CV_TITLE;
			fTitle = false;
		}

		// 次のシーンを開始する

		switch (gMode) {
		case flee_f.CV_TITLE:
			scene = new Title(this);
			break;
		case flee_f.CV_OPENING:
			scene = new Opening(this);
			break;
		case flee_f.CV_GAMEMAIN:
			scene = new GameMain(this);
			break;
		case flee_f.CV_ENDING:
			scene = new Ending(this);
			break;
		// Any other mode calls finish on flee_f.app.
		default:
			flee_f.app.finish();
		}
	}
}
