/*
 * Runs the ending as a frame-driven sequence: main() advances gMode through timed stages, playing
 * the sound effects registered in initSound() and showing the three story lines in a text field,
 * while paint() draws the background for the current gMode. frame is the shared per-stage counter
 * and is reset at each stage change. Once the closing effect reports fEffect_End, fEndThread is
 * set, and EndFunc() names CV_TITLE as the next scene.
 */
package net.galbetro.flee_f;

import javax.microedition.khronos.opengles.GL10;

import net.galbetro.mylib.Scene;
import net.galbetro.mylib.hzlib.CTextVP;
import net.galbetro.mylib.hzlib.CView;
import net.galbetro.mylib.mTexture;
import net.galbetro.mylib.myGLView;

//////////////////////////////////////////////
// エンディング

public class Ending extends Scene {

	// テクスチャ

	mTexture[] imgImages;
	mTexture imgFrame;

	// 構成要素

	CTextVP textField;
	String[] texts;

	// 演出

	int frame;
	int scr_y;
	int text_length;

	// サウンド

	int bgmID;
	int bgm_bk; /* 前に演奏していたBGM */
	int key;
	int nowSE; /* 現在発音SE番号 */

	// コンストラクタ

	public Ending(myGLView gapp) {
		super(gapp);

		// 演出用

		owner.endEffect();

		// テクスチャ

		imgImages = new mTexture[12];
		// Holds the three story lines shown in stages 9, 10 and 11; loadText fills it from
		// txt_ending.
		texts = new String[3];
		init3D();

		// 構成要素

		textField = new CTextVP(owner.tCanvas, (int) SCALE_X(20), (int) SCALE_Y(DEFAULT_SCREEN_HEIGHT - 40),
				(int) SCALE_X(DEFAULT_SCREEN_WIDTH/2), (int) SCALE_Y(50));
		owner.tCanvas.addParts(textField);
		textField.setFontSize((int) CView.CTEXT_FONT_SIZE_M);
		flee_f.app.loadText(texts, R.raw.txt_ending);

		// ゲーム情報

		owner.SetSoftkeyR(-1);
		owner.SetSoftkeyL(-1);

		// サウンド

		bgmID = -1;
		bgm_bk = -1;
		nowSE = 0;
		initSound();

		// 演出制御

		frame = 0;

		// ゲーム制御

		gMode = -1;

	}

	// サウンド初期化

	public void initSound() {
		// The slot numbers are the indices passed to playSE in main(): 0 after stage 1, 1 after
		// stage 3, 2 after stage 6 and 3 at the end of stage 11.
		owner.MM.setSE(flee_f.app, R.raw.elevetor, 0);
		owner.MM.setSE(flee_f.app, R.raw.rocket, 1);
		owner.MM.setSE(flee_f.app, R.raw.exp, 2);
		owner.MM.setSE(flee_f.app, R.raw.end, 3);
	}

	// テクスチャ初期化

	public boolean init3D() {
		mTexture img;

		// フレーム

		img = owner.loadTexture2(owner.loadImage(R.drawable.frame), 240, 80);
		// On the first load the new texture object is stored; on a reload only its texID is
		// copied, so the same mTexture object stays in the field.
		if (imgFrame == null) {
			imgFrame = img;
		} else {
			imgFrame.texID = img.texID;
		}
		for ( int i = 0; i < 11; i++ ) {
			// Assumes the resource IDs of the eleven ending images follow ending000 consecutively.
			img = owner.loadTexture2(owner.loadImage(R.drawable.ending000+i), 240, 160);
			if (imgImages[i] == null) {
				imgImages[i] = img;
			} else {
				imgImages[i].texID = img.texID;
			}
		}
		img = owner.loadTexture2(owner.loadImage(R.drawable.ending_s), 122, 18);
		if (imgImages[11] == null) {
			imgImages[11] = img;
		} else {
			imgImages[11].texID = img.texID;
		}

		return true;
	}

	// テクスチャ再読み込み

	public void resume3D() {
		init3D();
	}

	// テクスチャ解放

	public void end3D () {
		if( imgFrame != null ) imgFrame.delete(owner.gl);
		for ( int i = 0; i < 12; i++ ) {
			if( imgImages[i] != null ) imgImages[i].delete(owner.gl);
		}
	}

	// 終了処理

	public int EndFunc() {
		owner.tCanvas.delParts(textField);
		// Main.loadScene uses this return value as the next gMode, so the ending always leads back
		// to the title.
		return flee_f.CV_TITLE;
	}

	// メイン処理

	public void main() {

		// メイン

		switch (gMode) {

		// 画像実読み込み

		case -1:
			int i;
			// Counts the leading non-null slots among 0 to 10; the stage starts only when all
			// eleven are set, and slot 11 is not checked.
			for (i = 0; (i < 11) && (imgImages[i] != null); i++)
				;
			if (i == 11) {
				textField.clr();
				owner.startEffect(2, 1);
				gMode = 0;
			}
			break;

		// 画面切替演出

		case 0:
			if (owner.fEffect_End) {
				owner.endEffect();
				frame = 0;
				gMode = 1;
			}
			break;

		// 開始演出１

		case 1:
			// The post-increment compares the old value, so the stage ends on the 16th call (frame
			// 0 through 15).
			if (frame++ == 15) {
				playSE(0);
				frame = 0;
				gMode = 2;
			}
			break;

		// 開始演出２

		case 2:
			if (frame++ == 15) {
				frame = 0;
				gMode = 3;
			}
			break;

		// 開始演出３

		case 3:
			if (frame++ == 15) {
				playSE(1);
				frame = 0;
				gMode = 4;
			}
			break;

		// 開始演出４

		case 4:
			if (frame++ == 15) {
				frame = 0;
				gMode = 5;
			}
			break;

		// 開始演出５

		case 5:
			// Steps through 25, 50, ... 250, then 275 is clamped to 255 on the 11th call, so paint
			// sees overlay alpha from 25 to 250.
			frame += 25;
			if (frame >= 255)
				frame = 255;
			if (frame == 255) {
				frame = 0;
				gMode = 6;
			}
			break;

		// 爆発演出１

		case 6:
			if (++frame == 30) {
				playSE(2);
				frame = 0;
				gMode = 7;
			}
			break;

		// 爆発演出２

		case 7:
			if (++frame == 20) {
				frame = 0;
				gMode = 8;
			}
			break;

		// 開始演出６

		case 8:
			if (frame++ == 30) {
				frame = 0;
				gMode = 9;
			}
			break;

		// ストーリ１

		case 9:
			// The first line appears on the 20th call and the field is made visible; stage 10
			// follows on the 70th call.
			if (++frame == 20) {
				textField.clr();
				textField.add(texts[0]);
				textField.update(1000);
				textField.setVisible(true);
			}
			if (frame == 70) {
				frame = 0;
				gMode = 10;
			}
			break;

		// ストーリ２

		case 10:
			// The text shows on the 21st call, because frame++ tests the old value, but the == 70
			// test sees the new value, ending the stage on the 70th call.
			if (frame++ == 20) {
				textField.clr();
				textField.add(texts[1]);
				textField.update(1000);
			}
			if (frame == 70) {
				frame = 0;
				gMode = 11;
			}
			break;

		// ストーリ３

		case 11:
			if (frame++ == 20) {
				textField.clr();
				textField.add(texts[2]);
				textField.update(1000);
			}
			if (frame == 70) {
				playSE(3);
				textField.clr();
				frame = 0;
				gMode = 12;
			}
			break;

		// フェードアウト

		case 12:
			// Waits 101 calls before starting the closing effect; stage 99 then polls fEffect_End.
			if (frame++ == 100) {
				owner.startEffect(1, 1);
				gMode = 99;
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
		if (gMode < 0)
			return;

		owner.g3d.bind2D(DEFAULT_SCREEN_WIDTH, DEFAULT_SCREEN_HEIGHT);

		// 背景

		switch (gMode) {
		case 0:
		case 1:
			DrImg(imgImages[0], OFF_X, OFF_Y);
			break;
		case 2:
			DrImg(imgImages[1], OFF_X, OFF_Y);
			break;
		case 3:
			DrImg(imgImages[2], OFF_X, OFF_Y);
			break;
		case 4:
			DrImg(imgImages[3], OFF_X, OFF_Y);
			break;
		case 5:
			DrImg(imgImages[4], OFF_X, OFF_Y);
			Fill(OFF_X, OFF_Y, DEFAULT_SCREEN_WIDTH, DEFAULT_SCREEN_HEIGHT, 0xffffff|(frame << 24));
			break;
		case 6:
			DrImg(imgImages[5], OFF_X, OFF_Y);
			break;
		case 7:
			DrImg(imgImages[6], OFF_X, OFF_Y);
			break;
		case 8:
			DrImg(imgImages[7], OFF_X, OFF_Y);
			break;
		case 9:
			DrImg(imgImages[8], OFF_X, OFF_Y);
			break;
		case 10:
			DrImg(imgImages[9], OFF_X, OFF_Y);
			break;
		case 11:
			DrImg(imgImages[10], OFF_X, OFF_Y);
			break;
		case 12:
			DrImg(imgImages[7], OFF_X, OFF_Y);
			// Stage 12 reuses image 7 and pins image 11 to the bottom-right corner using its own
			// width and height.
			DrImg(imgImages[11], OFF_X+DEFAULT_SCREEN_WIDTH-imgImages[11].width, OFF_Y+DEFAULT_SCREEN_HEIGHT-imgImages[11].height);
			break;
		}

	}
}
