/*
 * Draws text as a sprite font. Each character is mapped to a frame of the sprite sheet and drawn
 * with the sprite's draw, advancing 0.7 of the glyph width per character. matrix picks an anchor
 * that offsets the whole string before drawing.
 */
package net.galbetro.mylib;

import javax.microedition.khronos.opengles.GL10;

//フォントの描画（スプライト版）
public class showString extends Sprite {
	public showString(mTexture tex, int width,int height, int wf,int hf ) {
		super(tex, width,height, wf,hf );	//親（Sprite）のコンストラクタ呼び出し
	}
	
	public void setSize( float w, float h ) {
		this.width = w;
		this.height = h;
	}
	//文字列描画
	public void drawString(GL10 gl, String s ){
		// Draws at the sprite's current x and y, which are kept for the next call.
		float x0 = x, y0 = y;
		drawString( gl, s, x0, y0, 0 );
		// The four-argument form moves the sprite for every glyph, so the start position is put
		// back afterwards.
		setPosition( x0, y0 );
	}
	public void drawString(GL10 gl, String s, float x, float y ){
		drawString( gl, s, x, y, 0 );
	}
	//文字列描画（matrix指定）
	public void drawString(GL10 gl, String s, float x, float y , int matrix){
		int num = s.length();	//文字数取得
		int frm;
		float ofx = 0, ofy = 0, ch_y;
		
		// 1-2 top center/right, 3-5 middle left/center/right, 6-8 bottom left/center/right. The
		// offsets use the 0.7*width advance of each glyph.
		switch ( matrix ) {
			case 1:	//center-up
				ofx = -1 * width * .7f * num / 2;
				ofy = 0;
				break;
			case 2:	//right-up
				ofx = -1 * width * .7f * num;
				ofy = 0;
				break;
			case 3:
				ofx = 0;
				ofy =  -1 * height / 2;
				break;
			case 4:
				ofx = -1 * width * .7f * num / 2;
				ofy = -1 * height / 2;
				break;
			case 5:
				ofx = -1 * width * .7f * num;
				ofy = -1 * height / 2;
				break;
			case 6:
				ofx = 0;
				ofy = -1 * height;
				break;
			case 7:
				ofx = -1 * width * .7f * num / 2;
				ofy = -1 * height;
				break;
			case 8:
				ofx = -1 * width * .7f * num;
				ofy = -1 * height;
				break;
			default:
				ofx = 0;
				ofy = 0;
				break;
		}
		
		// With width 20, the string "AB" drawn at x 10 puts A at 10 and B at 24.
		for(int i=0;i<num; i++){
			int c = s.charAt(i );
			// Upper-case letters take frames 0 to 25, lower-case letters 26 to 51, and digits 52
			// to 61. Digits and all other characters get a y shift of -0.15 of the height, and
			// characters not listed fall back to frame 76.
			ch_y = 0;
			//フレーム番号を計算
			if ( c > 64 && c < 91 ) {
				frm = c - 65;
				setFrame( frm );
			}
			else if ( c > 96 && c < 123 ) {		//a〜z
				frm = c - 97;
				setFrame( frm + 26 );
			}
			else if ( c > 47 && c < 58 ) {		//0〜9
				frm = c - 48;
				setFrame( frm + 52 );
				ch_y = height * .15f * -1;
			}
			else {
				ch_y = height * .15f * -1;
				switch ( c ) {
					case 42:	 setFrame( 68 ); break;	/* * */
					case 43: setFrame( 69 ); break;	/* +*/
					case 44: setFrame( 65 ); break;	/* , */
					case 45: setFrame( 63 ); break;	// -
					case 46: setFrame( 75 ); break;	/* . */
					case 47: setFrame( 67 ); break;	/* / */
					case 58: setFrame( 66 ); break;	/* : */
					case 63: setFrame( 74 ); break;	/* ? */
					case 64: setFrame( 64 ); break;	/* @ */
					case 95: setFrame( 62 ); break;	/* _ */
					case 39: setFrame( 72 ); break;	/* ' */
					case 37: setFrame( 70 ); break;	/* ％ */
					case 35: setFrame( 71 ); break;	/* # */
					case 33: setFrame( 73 ); break;	/* ! */
					default: setFrame( 76 ); break;	/* ？ */
				}
			}
			
			setPosition(ofx + x + i * width * .7f, ofy + y + ch_y + height);	//その都度、座標をずらして指定
			
			//フレーム指定描画
			draw(gl);
		}
	}
};
