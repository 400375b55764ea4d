/*
 * Runs the opening as a frame-driven sequence: main() walks gMode from image checking through
 * timed caption stages, a white flash, a scroll between two backgrounds and a final fade, while
 * paint() draws the backgrounds and white overlays for the current gMode. frame and scr_y are the
 * shared counters, reset at stage changes. A keyMap value of 2 jumps to stage 99 at any point.
 * Both that skip and the normal end set fEndThread, and EndFunc() names CV_GAMEMAIN as the next
 * scene.
 */
package net.galbetro.flee_f;

import javax.microedition.khronos.opengles.GL10;

import net.galbetro.mylib.Scene;
import net.galbetro.mylib.hzlib.CTextVP;
import net.galbetro.mylib.hzlib.CView;
import net.galbetro.mylib.mTexture;
import net.galbetro.mylib.myGLView;

//////////////////////////////////////////////
// オープニング

public class Opening extends Scene {

	// テクスチャ

	mTexture[] imgImages; 	/* 画像 */
	mTexture   imgFrame;

	// 構成要素

	CTextVP     textField; 	 /* テキストテキストフィールド */
	String[]    texts;

	// 演出

	int frame;
	int scr_y;

	// サウンド

	int bgmID;
	int bgm_bk; 	/* 前に演奏していたBGM */

	// コンストラクタ

	public Opening(myGLView gapp) {
		super(gapp);

		// 演出用

		owner.endEffect();

		// テクスチャ

		imgImages = new mTexture[3];
		// Thirteen lines, texts[0] to texts[12], shown in order across stages 0 to 6.
		texts = new String[13];
		init3D();

		// 構成要素

		textField = new CTextVP(owner.tCanvas, (int) SCALE_X(20), (int) SCALE_Y(DEFAULT_SCREEN_HEIGHT - 40),
				               (int) SCALE_X(DEFAULT_SCREEN_WIDTH/2), (int) SCALE_Y(50));
		owner.tCanvas.addParts(textField);
		textField.setFontSize((int) CView.CTEXT_FONT_SIZE_M);
		flee_f.app.loadText(texts, R.raw.txt_opening);

		// ゲーム情報

		owner.SetSoftkeyL(6);

		// サウンド

		initSound();
		bgmID = -1;
		bgm_bk = -1;

		// 演出制御

		frame = 0;

		// ゲーム制御

		gMode = -1;
	}

	// サウンド初期化

	public void initSound() {
		// Slot 0 plays at the end of stage 0 and again when the flash in stage 2 peaks.
		owner.MM.setSE(flee_f.app, R.raw.bird, 0);
	}

	// テクスチャ初期化

	public boolean init3D() {
		mTexture img;
		// フレーム

		img = owner.loadTexture2(owner.loadImage(R.drawable.frame), 240, 80);
		if (imgFrame == null) {
			imgFrame = img;
		} else {
			imgFrame.texID = img.texID;
		}
		// 背景画像

		img = owner.loadTexture2(owner.loadImage(R.drawable.op0), 240, 160);
		if (imgImages[0] == null) {
			imgImages[0] = img;
		} else {
			imgImages[0].texID = img.texID;
		}

		img = owner.loadTexture2(owner.loadImage(R.drawable.op1), 240, 160);
		if (imgImages[1] == null) {
			imgImages[1] = img;
		} else {
			imgImages[1].texID = img.texID;
		}

		img = owner.loadTexture2(owner.loadImage(R.drawable.bk000), 240, 160);
		if (imgImages[2] == null) {
			imgImages[2] = img;
		} else {
			imgImages[2].texID = img.texID;
		}
		return true;
	}

	// テクスチャ再読み込み

	public void resume3D () {
		init3D();
	}

	// テクスチャ解放

	public void end3D () {
		if( imgFrame != null ) imgFrame.delete(owner.gl);
		for ( int i = 0; i < 3; i++ )
			if( imgImages[i] != null ) imgImages[i].delete(owner.gl);
	}

	// 終了処理

	public int EndFunc() {
		owner.tCanvas.delParts(textField);
		return flee_f.CV_GAMEMAIN;
	}

	// メイン処理

	public void main() {
		// スキップ

		if ((gMode != 99) && (owner.keyMap == 2)) {
			gMode = 99;
			owner.startEffect(1, 1);
		}
		switch (gMode) {

		// 画像実読み込み

		case -1:
			if ((imgImages[0] != null) && (imgImages[1] != null) && (imgImages[2] != null)) {
				gMode = 0;
			}
			break;

		// ゲーム開始時

		case 0:
			// Captions 0 to 3 appear every 40 calls; at 200 the early break skips frame++, so
			// stage 1 starts from 0.
			if (frame == 40) {
				textField.clr();
				textField.add(texts[0]);
				textField.update(1000);
			} else if (frame == 80) {
				textField.clr();
				textField.add(texts[1]);
				textField.update(1000);
			} else if (frame == 120) {
				textField.clr();
				textField.add(texts[2]);
				textField.update(1000);
			} else if (frame == 160) {
				textField.clr();
				textField.add(texts[3]);
				textField.update(1000);
			} else if (frame == 200) {
				frame = 0;
				gMode = 1;
				owner.MM.playSE(0);
				break;
			}
			frame++;
			break;

		// ゲーム開始時１

		case 1:
			if (frame == 20) {
				textField.clr();
				textField.add(texts[4]);
				textField.update(1000);
			}
			if (frame == 60) {
				textField.clr();
				textField.add(texts[5]);
				textField.update(1000);
			}
			if (frame == 90) {
				textField.clr();
				textField.update(1000);
				gMode = 2;
				frame = 0;
			}
			else {
				frame++;
			}
			break;

		// 開始演出１

		case 2:
			// Rises 20, 40, ... 240, then 260 is clamped to 255 on the 13th call, which also
			// resets scr_y for the scroll.
			frame += 20;
			if (frame >= 255) {
				gMode = 3;
				frame = 255;
				scr_y = 0;
				owner.MM.playSE(0);
			}
			break;

		// 開始演出２

		case 3:
			// frame falls from 255 by 20 and is floored at 0 after 13 calls (15, then -5), fading
			// the white overlay out while scr_y climbs by 2.
			frame -= 20;
			scr_y+=2;
			if (frame <= 0)
				frame = 0;
			// scr_y only takes even values, so 10 and 40 are hit exactly, on the 5th and 20th
			// calls; 160 is reached on the 80th.
			if (scr_y == 10) {
				textField.clr();
				textField.add(texts[6]);
				textField.update(1000);
			}
			if (scr_y == 40) {
				textField.clr();
				textField.add(texts[7]);
				textField.update(1000);
			}
			if (scr_y >= 160) {
				textField.clr();
				textField.add("!!!");
				textField.update(1000);
				scr_y = 160;
				gMode = 4;
				frame = 0;
			}
			break;

		// ゲーム開始時２

		case 4:
			// Captions 8 to 10 appear at 40, 120 and 200; at 280 the closing effect starts and
			// stage 5 waits for it.
			if (frame == 40) {
				textField.clr();
				textField.add(texts[8]);
				textField.update(1000);
			}
			if (frame == 120) {
				textField.clr();
				textField.add(texts[9]);
				textField.update(1000);
			}
			if (frame == 200) {
				textField.clr();
				textField.add(texts[10]);
				textField.update(1000);
			}
			if (frame == 280) {
				textField.clr();
				textField.update(1000);
				owner.startEffect(1, 1);
				gMode = 5;
			}
			frame++;
			break;

		// フェード完了後のテキスト表示

		case 5:
			// Once the effect reports fEffect_End, it is ended here and caption 11 is shown.
			if (owner.fEffect_End) {
				owner.endEffect(); /* フェード初期化 */
				textField.clr();
				textField.add(texts[11]);
				textField.update(1000);
				gMode = 6;
				frame = 0;
			}
			break;

		// ゲーム本編へ

		case 6:
			// Pre-increment: caption 12 appears on the 60th call and the scene ends on the 120th.
			frame++;
			if (frame == 60) {
				textField.clr();
				textField.add(texts[12]);
				textField.update(1000);
			}
			if (frame == 120) {
				fEndThread = true;
			}
			break;

		// ループ脱出

		case 99:
			if (owner.fEffect_End) {
				fEndThread = true;
			}
			break;
		}
	}

	// 描画処理

	public void paint (GL10 gl) {
		// Nothing is drawn before the three images are confirmed in stage -1.
		if (gMode < 0)
			return;

		owner.g3d.bind2D(DEFAULT_SCREEN_WIDTH, DEFAULT_SCREEN_HEIGHT);

		// 背景

		switch (gMode) {
		case 0:
			break;

		case 1:
			DrImg(imgImages[0], OFF_X, OFF_Y);
			break;

		case 2:
			DrImg(imgImages[0], OFF_X, OFF_Y);
			// frame 0..255 fills the alpha byte.
			Fill(OFF_X, OFF_Y, DEFAULT_SCREEN_WIDTH, DEFAULT_SCREEN_HEIGHT,
					0xffffff|(frame << 24));
			break;

		case 3:
			// Image 1 slides up by scr_y and image 2 follows 160 pixels below it, so at scr_y 160
			// image 2 fills the screen.
			DrImg(imgImages[1], OFF_X, OFF_Y-scr_y);
			DrImg(imgImages[2], OFF_X, OFF_Y+160-scr_y);
			// 白フェードのアルファ値
			Fill(OFF_X, OFF_Y, DEFAULT_SCREEN_WIDTH, DEFAULT_SCREEN_HEIGHT,
					0xffffff|(frame << 24));
			break;

		case 4:
		case 5:
			DrImg(imgImages[2], OFF_X, OFF_Y);
			break;

		case 6:
			break;
		}

	}
}
