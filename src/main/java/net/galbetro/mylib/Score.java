/*
 * Draws an integer score as a row of digit sprites taken from frames of one sprite sheet, aligned
 * either to the right or to the left of a base position. It can also drop the digits of a score in
 * one at a time, and pulse the sprite's scale up and back down. For the drop animation, call
 * startAnim before exec and drawAnim each frame, and watch fAnim to see when it ends. For the
 * pulse, call startScaleAnim and then execScaleAnim each frame until fAnimScale turns false.
 */
package net.galbetro.mylib;

import javax.microedition.khronos.opengles.GL10;

//Score.java
public class Score {
	/**
	 * One sprite per digit for the drop animation, most significant digit first; only the first
	 * digit slots are filled.
	 */
	Sprite anim_score[] = new Sprite[20];
	public Sprite obj;
	public int alpha;
	public int score;
	public int posx, posy;
	public boolean fRight;

	private int width;
	private mTexture imgScore;

	float default_scale, max_scale;
	public int mode;

	public Score(mTexture img, int w, int h, int wn, int hn, int x, int y,
			boolean r) {
		obj = new Sprite(img, w, h, wn, hn);
		alpha = 255;
		width = w;
		posx = x;
		posy = y;
		fRight = r;
		fPlus = false;
		numZero = -1;
		fAnim = false;
		fAnimScale = false;

		final int max = 20;
		int i;
		for (i = 0; i < max; i++)
			anim_score[i] = null;
	}


	/**
	 * Leaves numZero at 0, which drawScore treats the same as -1 (seven digit slots).
	 */
	public Score(mTexture img, int w, int h, int x, int y, boolean r) {
		imgScore = img;
		obj = new Sprite(img, w, h);
		width = w;
		posx = x;
		posy = y;
		fRight = r;
		alpha = 255;
		fPlus = false;
	}


	public boolean fPlus, fAnim, fAnimScale;
	public int numZero;

	public void drawScore(GL10 gl, int ofx, int ofy) {
		drawScore(gl, score, ofx, ofy);
	}


	/**
	 * Each pass divides score by 10 again, so score%10 is always the next digit up; 345 draws 5,
	 * then 4, then 3. The loop stops once the rest is below 10.
	 */
	public void drawScore(GL10 gl, int score, float ofx, float ofy) {
		int tmp, f_r = 1, i, j;
		final int max = 7;

		if (score == -1) {
			// -1 はフレーム10を表示
			obj.setFrame(10);
			obj.draw(gl, posx + ofx + obj.width / 2.0f, posy + ofy + obj.height / 2.0f, Sprite.POS_C_CENTER);
			return;
		}
		if (score == -2) {
			// -2 はフレーム11を表示
			obj.setFrame(11);
			obj.draw(gl, posx + ofx + obj.width / 2.0f, posy + ofy + obj.height / 2.0f, Sprite.POS_C_CENTER);
			return;
		}
		obj.alpha = alpha;

		// 右寄せは桁が固定なので求める必要がない
		if (fRight == false) {
			// 桁を求める
			tmp = score / 10;
			// Counts the digits when left-aligned so the ones digit lands in the last slot; 345
			// gives f_r = 3.
			while (tmp > 0) {
				tmp /= 10;
				f_r++;
			}
		}

		// numZero未指定なら7桁分
		i = numZero;
		if (i <= 0)
			i = max;
		
		for (j = 0; j < i; j++) {
			tmp = 1;

			// 桁はないにしたかって取得していく。
			for (int calc = 1; calc <= j; calc *= 10) {
				tmp = calc * 10;
			}

			// 確実に0が上位にある場合(0落ち)
			if ((j > 0) && (tmp > score)) {
				if ( fPlus == true ){
					// 符号フレームを表示
					obj.setFrame(10 );
					if (fRight == true) {
						// Right-aligned digits step leftward from posx by 0.8 of the digit width.
						obj.draw(gl, posx + ofx - width * 0.8f * (j + 1)
								+ obj.width / 2.0f, posy + ofy
								+ obj.height / 2.0f, Sprite.POS_C_CENTER);
					} else {
						obj.draw(gl, posx + ofx + width * 0.8f * (f_r - (j + 1))
								+ obj.width / 2.0f, posy + ofy
								+ obj.height / 2.0f, Sprite.POS_C_CENTER);
					}
				}
				// With a set numZero, the loop goes on and draws zeros in the higher slots.
				if ( numZero >= 1 ){
					// ジロリロも含む場合は、上位に毎回表示
				} else {
					break;
				}
				
			}

			score /= tmp;

			// 現在の桁の数を描画する
			obj.setFrame((score%10) );
			if (fRight == true) {
				obj.draw(gl, posx + ofx - width * 0.8f * (j + 1)
						+ obj.width / 2.0f, posy + ofy + obj.height / 2.0f, Sprite.POS_C_CENTER);
			} else {
				obj.draw(gl, posx + ofx + width * 0.8f * (f_r - (j + 1))
						+ obj.width / 2.0f, posy + ofy + obj.height / 2.0f, Sprite.POS_C_CENTER);
			}
		}
	}


	/**
	 * Returns the digit count times the digit width; 345 gives 3 * width, and 0 or a negative
	 * value gives width.
	 */
	public int getLength(int score) {
		int len = 1;
		int calc = 10;

		while (score >= calc) {
			len++;
			calc *= 10;
		}

		return len * width;
	}


	/**
	 * Timing state for the drop animation, shared by startAnim and exec; digit is how many sprites
	 * exist and now_digit is how many have started.
	 */
	long duaring, show_time, total_time;
	long digit, now_digit;


	/**
	 * @param dtime
	 *            桁毎のアニメの間隔
	 * @param showtime
	 *            アニメ表示後、表示し続ける最大時間。
	 */
	public void startAnim(int score, float x, float y, long dtime, long showtime) {
		int i, cur, num;

		// 桁数を求める
		digit = 0;
		if (score == 0) {
			digit = 1;
			cur = 1;
		} else {
			i = score;
			int calc = 1;
			while (i > 0) {
				i /= 10;
				calc *= 10;
				digit++;
			}
			// cur becomes the highest power of ten in score; 345 gives calc 1000, so cur is 100.
			cur = calc / 10;
		}

		// イニシャル
		for (i = 0; i < 20; i++) {
			if (anim_score[i] != null) {
				anim_score[i] = null;
			}
		}

		// ワークから生成する
		for (i = 0; i < digit; i++) {
			anim_score[i] = new Sprite(obj.tex, obj.width, obj.height, obj.f_w, obj.f_h);
			anim_score[i].setPosition(x, y);
			num = score / cur % 10; 
			anim_score[i].setFrame(num);
			// 次のカレントを求める。
			score -= num * cur;
			cur /= 10;
			if (cur == 0) cur = 1;
		}

		duaring = dtime;
		show_time = showtime;
		now_digit = 0;
		total_time = 0;
		fAnim = true;
	}


	public void exec(long dtime) {
		total_time += dtime;

		// 表示中
		for (int i = 0; i < digit; i++)
			anim_score[i].exec(dtime);

		// アニメ終了チェック
		if (now_digit == digit) {
			// Totalタイムが表示時間を超えたらfAnimをfalseにする
			if (total_time > (show_time + duaring * digit)) {
				fAnim = false;
			}
			return;
		}
		// A new digit starts each duaring interval; the first starts on the first exec call with a
		// positive dtime.
		if (total_time > (now_digit * duaring)) {

			// ドロップアニメ
			float mx = -digit * anim_score[(int) now_digit].width / 2.0f + anim_score[(int) now_digit].width / 2.0f + ( anim_score[(int) now_digit].width * (float)now_digit); 
			anim_score[(int) now_digit].startMoveLine(anim_score[(int) now_digit].x, anim_score[(int) now_digit].y, anim_score[(int) now_digit].x + mx, anim_score[(int) now_digit].y+ anim_score[(int) now_digit].height, 100);
			now_digit++;
		}
	}


	/**
	 * Draws only the digits whose drop has begun.
	 */
	public void drawAnim(GL10 gl) {
		for (int i = 0; i < now_digit; i++) {
			anim_score[i].draw(gl, Sprite.POS_C_CENTER);
		}
	}


	public void startScaleAnim(float scale) {
		max_scale = scale;
		default_scale = obj.scale;

		// 現在の大きさから最大まで拡大
		obj.startScaleAnim(default_scale, scale, 150);

		mode = 0;
		fAnimScale = true;
	}


	/**
	 * Relies on the sprite setting fAnimSGoal when a scale step is done. Mode 0 starts the shrink
	 * back, and mode 1 snaps scale to its exact start value and ends the pulse.
	 */
	public void execScaleAnim( long dtime) {
		if (fAnimScale == false)
			return;

		obj.exec(dtime);
		if (obj.fAnimSGoal == true) {
			if (mode == 0) {
				// 元の大きさに戻す
				obj.startScaleAnim(max_scale, default_scale, 150);
				mode++;
			} else if (mode == 1) {
				// 終わり
				obj.scale = default_scale;
				fAnimScale = false;
			}
		}
	}

}
