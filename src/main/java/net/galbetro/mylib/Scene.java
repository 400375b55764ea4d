/*
 * Base class for game screens drawn through a myGLView owner, which supplies the GL handle,
 * scaling, sound (MM) and a text canvas. The constructor copies the owner's screen size and touch
 * codes, zeroes its dofset offsets, creates one shared Sprite and registers a text part on the
 * owner's tCanvas. Screen transitions work in two steps: setEffect picks a type and its starting
 * counters, then drawEffect is called once per frame on an Android Canvas and advances those
 * counters until it sets fEffect_End. Every DrImg, Fill and DrString call reconfigures the same
 * scene_obj before drawing, so a property one helper leaves set carries into the next call.
 */
package net.galbetro.mylib;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.os.Message;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import net.galbetro.mylib.hzlib.CTextVP;
import net.galbetro.mylib.hzlib.CView;

public abstract class Scene {
	/**
	 * Static, so one flag is shared by every Scene instance.
	 */
	public static boolean fInitDone;
	public static final int GAME_HEIGHT = 160;

	/**
	 * Starts at -1 from the constructor; subclasses assign their own modes.
	 */
	public int gMode;
	public int gMode_bk;
	public GL11    gl;
	public boolean fEffect;
	public boolean fEffect_End;
	public myGLView owner;

	/**
	 * Offsets and size used as the drawing area by effect types 10 to 15; the constructor sets the
	 * offsets to 0 and the size to the owner's default_rect.
	 */
	public int OFF_X;
	public int OFF_Y;
	public int SCREEN_WIDTH;
	public int SCREEN_HEIGHT;
	public int DEFAULT_SCREEN_WIDTH;
	public int DEFAULT_SCREEN_HEIGHT;

	/**
	 * Per-instance copies of myGLView's touch codes, taken once in the constructor.
	 */
	public int TOUCH_NONE;
	public int TOUCH_START;
	public int TOUCH_MOVE;
	public int TOUCH_END;
	public int TOUCH_SMALL;
	public int TOUCH_LARGE;
    public int TOUCH_RIGHT;
    public int TOUCH_LEFT;
    public int TOUCH_UP;
    public int TOUCH_DOWN;

	/**
	 * Effect state written by setEffect and advanced by drawEffect: fType picks the case, fParam
	 * is the per-frame step, fillRate the current size or cell size in pixels, and effectTemp0 a
	 * grid count, progress counter or alpha, depending on the type.
	 */
	private short fType;
	private short fParam;
	private short fillRate;
	private short effectTemp0;
	private short effectTemp1;
	private short effectTemp2;
	public boolean fEndThread;
	/**
	 * Single sprite reused by all draw helpers; its fields are overwritten on each call.
	 */
	public Sprite scene_obj;

	/** テキスト用CanvasTexture */
	public textCanvasParts textParts;
	/** テキスト用エリア(基本非表示のテンプレート用) */
	public CTextVP		 textField;

	/**
	 * Last ids passed to playSE and playBGM, -1 until one is played.
	 */
	public int nowSE;
	public int nowBGM;


	/**
	 * Reads own.gl, own.default_rect and own.tCanvas, so the owner must have all three set up
	 * before a Scene is built.
	 */
	public Scene(myGLView own){
		owner = own;
		gl = own.gl;
		gMode = -1;
		OFF_X = 0;
		OFF_Y = 0;
		SCREEN_WIDTH = own.default_rect.width();
		SCREEN_HEIGHT = own.default_rect.height();
		DEFAULT_SCREEN_WIDTH = myGLView.DEFAULT_SCREEN_WIDTH;
		DEFAULT_SCREEN_HEIGHT = myGLView.DEFAULT_SCREEN_HEIGHT;

		TOUCH_NONE = myGLView.TOUCH_NONE;
		TOUCH_START = myGLView.TOUCH_START;
		TOUCH_MOVE = myGLView.TOUCH_MOVE;
		TOUCH_END = myGLView.TOUCH_END;
		TOUCH_SMALL = myGLView.TOUCH_SMALL;
		TOUCH_LARGE = myGLView.TOUCH_LARGE;
	    TOUCH_RIGHT = myGLView.TOUCH_RIGHT;
	    TOUCH_LEFT = myGLView.TOUCH_LEFT;
	    TOUCH_UP = myGLView.TOUCH_UP;
	    TOUCH_DOWN = myGLView.TOUCH_DOWN;

		// Clears the owner's dofset offsets for each new scene.
		owner.dofset_x = 0;
		owner.dofset_y = 0;

		fEndThread = false;

		scene_obj = new Sprite(null, 100, 100, 1, 1);

		/** テキスト用Canvas準備 */
		textParts = new textCanvasParts(this,owner.tCanvas);
		// The part is made visible and added to the owner's text canvas, which is how
		// drawTextCanvas gets reached through textParts.draw.
		textParts.setVisible(true);
		own.tCanvas.addParts(textParts);

		nowSE = -1;
		nowBGM = -1;
	}
	public abstract void main();
	public abstract void initSound();
	public abstract int EndFunc();

    public abstract boolean init3D();
    public abstract void resume3D();
    public abstract void paint(GL10 gl);
    public abstract void end3D();
	protected void handleMessage(Message m){}

	/**
	 * SCALE, SCALEF and X all use the owner's horizontal factor; only Y and SCALE_Y use the
	 * vertical one. The int versions truncate the float result toward zero.
	 */
	public int SCALE(int val){
		return (int)owner.SCALE_X((val));
	}
	public float SCALEF(float val){
		return (owner.SCALE_X(val));
	}
	public int X(int x){
		return (int)owner.SCALE_X((x));
	}
	public int Y(int y){
		return (int)owner.SCALE_Y((y));
	}
	public float SCALE_X(float x){
	    return owner.SCALE_X(x);
	}
	public float SCALE_Y(float y){
	    return owner.SCALE_Y(y);
	}

	/**
	 * Records the id before delegating to owner.MM.
	 */
	public void playBGM(int id, boolean fRepeat){
		nowBGM = id;
		owner.MM.playBGM(id, fRepeat);
	}
	public void playSE(int id){
		nowSE = id;
		owner.MM.playSE(id);
	}

	/**
	 * Passing false only clears fEffect and leaves the counters as they are. A type with no case
	 * here, such as 9, keeps fillRate, fParam and effectTemp0 from the previous call.
	 */
	public void setEffect(boolean fON, short type, short param){
		fEffect = fON;
		if(fON){
			fType = type;
			// Each case sets fillRate to the starting size and fParam to the per-frame step; types
			// that use effectTemp0 also set its start.
			switch(fType){
				case 0: //上下から塗る
					fillRate = 0;
					fParam = param;
					break;
				case 1: //左右上下がかる
				case 2:
				case 7:
				case 8:
					// Type 1 starts with empty cells. Types 2, 7 and 8 start with cells at the
					// full 10 px.
					fillRate = (short) ((fType != 1)?10:0);
					fParam = param;
					// effectTemp0 becomes the cell count per side of a square grid of 10 px cells,
					// taken from the larger screen side plus one. Example 480x320: 480/10=48 beats
					// 32, so there are 49 cells per side, covering 490 px in each direction.
					effectTemp0 = (short) ((SCREEN_WIDTH / 10 > SCREEN_HEIGHT / 10)?(SCREEN_WIDTH / 10):(SCREEN_HEIGHT / 10));
					effectTemp0++;
					break;
				case 3: //ターンレタ
				case 14: //ターンレタ 赤
					fillRate = 0;
					fParam = param;
					break;
				case 4: //ターンレタターンダウン
					// Type 4 starts at the fully covered state of type 3, half the height in line
					// pairs, and shrinks from there.
					fillRate = (short)(SCREEN_HEIGHT / 2);
					fParam = param;
					break;
				case 5://横ぎりソリッド
					fillRate = 0;
					fParam = param;
					break;
                case 6:
					// Type 6 starts with each band filled to one twenty-fourth of the screen
					// height, the end state of type 5.
					fillRate = (short)(SCREEN_HEIGHT / 24);
					fParam = param;
					break;
				case 15: //フェードアウト
					fillRate = 0;
					effectTemp0 = 0;
					fParam = param;
					break;
				case 10:
				case 11:
					// fillRate here is the column or cell width, SCREEN_WIDTH/24, so 12 of them
					// span half the width; effectTemp0 is the progress counter. Example: width 480
					// gives 20 px.
					fillRate = (short)(SCREEN_WIDTH / 24);
					fParam = param;
					effectTemp0 = 0;
					break;
				case 12:
				case 13:
					fillRate = (short)(SCREEN_WIDTH / 24);
					fParam = param;
					effectTemp0 = 0;
					break;
			}
			// Cleared only when an effect starts; turning effects off leaves it as it was.
			fEffect_End = false;
		}
	}

	/**
	 *
	 * @param g
	 * @return 1:効果0,1,2,7,8が終了したフレーム それ以外は0
	 */
	public int drawEffect(Canvas g){
		int		i,j,xx,yy;
        Paint m_Paint = new Paint();
		// With no effect active nothing is drawn and fEffect_End is untouched.
		if(!fEffect) return 0;

        // Black fill unless a case below changes the colour.
        m_Paint.setColor(Color.BLACK);
        m_Paint.setStyle(Style.FILL);

		switch(fType){
			case 0: //上下から塗る
			    // Bars grow from the top and bottom, both fillRate tall; the effect ends on the
			    // frame the bars reach half the canvas height. Example: height 320 and fParam 16
			    // give ten frames growing from 0 to 144, then an eleventh that draws two 160 px
			    // bars meeting in the middle and returns 1.
			    g.drawRect(0,0,g.getWidth(),fillRate,m_Paint);
			    g.drawRect(0,g.getHeight()-fillRate,g.getWidth(),g.getHeight()-fillRate+fillRate,m_Paint);
		        if(fillRate < g.getHeight()/2){
		            fillRate +=fParam;
		        }else{
		        	fEffect_End = true;
		        	return 1;
		        }
				return 0;
			case 1: //左右上下がかる
			case 7: //左右上下がかる 白
	            if(fType ==7){
	                m_Paint.setColor(Color.WHITE);
	            }
				// Draws the effectTemp0 by effectTemp0 grid, each cell a fillRate square anchored
				// at its 10 px corner, so the cells merge once fillRate reaches 10.
				for(yy=0;yy<effectTemp0;yy++){
					for(xx=0;xx<effectTemp0;xx++){
						i = xx*10;
						j = yy*10;
			            g.drawRect( i , j , i+fillRate , j+fillRate ,m_Paint);
					}
				}
				// Growth continues while fillRate is at most 10, so the last drawn size exceeds
				// 10. Example fParam 3: sizes go 0, 3, 6, 9, 12, and the frame that draws 12
				// returns 1.
				if(fillRate <= 10){
					fillRate += fParam;
				}else{
					fEffect_End = true;
					return 1;
				}
				return 0;
			case 2: //左右上下とじる
			case 8: //左右上下とじる 白
			    if(fType ==8){
                    m_Paint.setColor(Color.WHITE);
                }
				// Shrinks from 10 and clamps at 0; the frame after reaching 0 draws nothing and
				// returns 1.
				if(fillRate > 0){
		            for(yy=0;yy<effectTemp0;yy++){
		                for(xx=0;xx<effectTemp0;xx++){
		                    i = xx*10;
		                    j = yy*10;
		                    g.drawRect( i , j , i+fillRate , j+fillRate ,m_Paint);
		                }
		            }
					fillRate -= fParam;
					if(fillRate < 0) fillRate = 0;
				}else{
					fEffect_End = true;
					return 1;
				}
				return 0;
			case 3: //ターンダウン
			case 4: //ターンダウン
			case 14: //ターンダウン 赤
                if(fType ==14){
                    m_Paint.setColor(0xffff0000);
                }
                // Draws fillRate line pairs 2 px apart, one set moving down from the top and one
                // moving up from the bottom, so only every other row is covered.
                for(i = 0; i < fillRate; i++){
                	xx = i*2;
                    g.drawLine(0,xx,g.getWidth(),xx,m_Paint);
                    g.drawLine(0,g.getHeight()-xx-1,g.getWidth(),g.getHeight()-xx-1,m_Paint);
                }
				// These types always return 0, so callers must watch fEffect_End. Types 3 and 14
				// grow until fillRate reaches half the canvas height; type 4 shrinks until
				// fillRate is at most 0.
				if(fType == 3 || fType == 14){//ターンレタ
					if(fillRate < g.getHeight()/2){
						fillRate += fParam;
					}else{
						fEffect_End = true;
					}
				}else{//ターンダウン
					if(fillRate > 0){
						fillRate -= fParam;
					}else{
						fEffect_End = true;
					}
				}
				return 0;
			case 5:  //上下左右とじる
            case 6:  //上下左右ひらく
           		// yy is the height of one of 24 horizontal bands of the canvas; each band is
           		// covered from its top down by fillRate pixels. Type 5 ends once fillRate reaches
           		// yy, and type 6 once it is at most 0.
           		yy = g.getHeight() / 24;
                for(i = 0; i < 24; i++){
                    g.drawRect(0,i*yy,g.getWidth(), (i*yy)+fillRate, m_Paint);
                }
                if(fType == 5){
                	if(fillRate < yy){
                		fillRate+=fParam;
                	}else{
                		fEffect_End = true;
                	}
                }else{
                	if(fillRate > 0){
                		fillRate-=fParam;
                	}else{
                		fEffect_End = true;
                	}
                }
				return 0;
			case 10: //上下左右とじる.フリップ版
                // Draws 12 columns of width fillRate starting at OFF_X; column i is covered
                // effectTemp0 - i wide, so it starts once the counter exceeds i. After the loop i
                // is 12, so the effect ends when the last column is full. Example: width 480 and
                // fParam 1 give fillRate 20, and the effect ends once effectTemp0 reaches 32.
                for(i = 0; i < 12; i++){
                	if((effectTemp0-i) > 0){
                		xx = OFF_X+i*fillRate;
                		g.drawRect(xx, OFF_Y, xx+(effectTemp0-i),SCREEN_HEIGHT, m_Paint);
                	}
                }
				effectTemp0 += fParam;
				if((effectTemp0 - i) >= fillRate) fEffect_End = true;
				return 0;
			case 11: //上下左右とじるフリップ
                // The inverse of type 10: each column is covered only to the right of an opening
                // gap of effectTemp0 - i, and columns the counter has not reached stay fully
                // covered. The end test is the same as in type 10.
                for(i = 0; i < 12; i++){
                	if((effectTemp0-i) > 0){
                		xx = OFF_X+i*fillRate;
                		g.drawRect(xx+(effectTemp0-i), OFF_Y, xx+fillRate,SCREEN_HEIGHT, m_Paint);
                	}else{
                		xx = OFF_X+i*fillRate;
                		g.drawRect(xx, OFF_Y, xx+fillRate,SCREEN_HEIGHT, m_Paint);
                	}
                }
				effectTemp0 += fParam;
				if((effectTemp0 - i) >= fillRate) fEffect_End = true;
				return 0;
			case 12://左右上下とじる.フリップ版
				// Uses a 12 by 12 grid of fillRate cells mirrored into the four corners; a cell is
				// effectTemp0 - i wide and effectTemp0 - j tall, drawn only once its width is
				// positive. The end test is the same as in type 10.
				for(i = 0; i < 12; i++){
					xx = effectTemp0-i;
					for(j = 0; j < 12; j++){
						yy = effectTemp0-j;
						if(xx > 0){
							/*左上*/ g.drawRect(OFF_X+fillRate*i,OFF_Y+fillRate*j, OFF_X+fillRate*i+xx, OFF_Y+fillRate*j+yy,m_Paint);
							/*右上*/ g.drawRect(OFF_X+SCREEN_WIDTH-fillRate*i-xx,OFF_Y+fillRate*j, OFF_X+SCREEN_WIDTH-fillRate*i-xx+xx, OFF_Y+fillRate*j+yy,m_Paint);
							/*左下*/ g.drawRect(OFF_X+fillRate*i,OFF_Y+SCREEN_HEIGHT-fillRate*j-yy, OFF_X+fillRate*i+xx, OFF_Y+SCREEN_HEIGHT-fillRate*j-yy+yy,m_Paint);
							/*右下*/ g.drawRect(OFF_X+SCREEN_WIDTH-fillRate*i-xx,OFF_Y+SCREEN_HEIGHT-fillRate*j-yy, OFF_X+SCREEN_WIDTH-fillRate*i+xx-xx, OFF_Y+SCREEN_HEIGHT-fillRate*j-yy+yy,m_Paint);
						}
					}
				}
				effectTemp0 += fParam;
				if((effectTemp0 - i) >= fillRate) fEffect_End = true;
				return 0;
			case 13://左右上下とじるフリップ
				// Cells are laid out outward from the screen centre. While xx is positive, each
				// cell is drawn reduced by xx and yy; otherwise it is drawn at full size. The
				// cells nearest the centre shrink first as the counter rises, and the end test is
				// the same as in type 10.
				for(i = 0; i < 12; i++){
					xx = effectTemp0-i;
					for(j = 0; j < 12; j++){
						yy = effectTemp0-j;
						if(xx > 0){
							/*左上*/ g.drawRect(OFF_X+SCREEN_WIDTH/2-fillRate*(i+1),OFF_Y+SCREEN_HEIGHT/2-fillRate*(j+1), OFF_X+SCREEN_WIDTH/2-fillRate*(i+1)+(fillRate-xx), OFF_Y+SCREEN_HEIGHT/2-fillRate*(j+1)+fillRate-yy,m_Paint);
							/*右上*/ g.drawRect(OFF_X+SCREEN_WIDTH/2+fillRate*(i+1)+xx,OFF_Y+SCREEN_HEIGHT/2-fillRate*(j+1), OFF_X+SCREEN_WIDTH/2+fillRate*(i+1)+xx+fillRate-xx, OFF_Y+SCREEN_HEIGHT/2-fillRate*(j+1)+fillRate-yy,m_Paint);
							/*左下*/ g.drawRect(OFF_X+SCREEN_WIDTH/2-fillRate*(i+1),OFF_Y+SCREEN_HEIGHT/2+fillRate*(j)+yy, OFF_X+SCREEN_WIDTH/2-fillRate*(i+1)+(fillRate-xx), OFF_Y+SCREEN_HEIGHT/2+fillRate*(j)+yy+fillRate-yy,m_Paint);
							/*右下*/ g.drawRect(OFF_X+SCREEN_WIDTH/2+fillRate*(i+1)+xx,OFF_Y+SCREEN_HEIGHT/2+fillRate*(j)+yy, OFF_X+SCREEN_WIDTH/2+fillRate*(i+1)+xx+fillRate-xx, OFF_Y+SCREEN_HEIGHT/2+fillRate*(j)+yy+fillRate-yy,m_Paint);
						}else{
							/*左上*/ g.drawRect(OFF_X+SCREEN_WIDTH/2-fillRate*(i+1),OFF_Y+SCREEN_HEIGHT/2-fillRate*(j+1), OFF_X+SCREEN_WIDTH/2-fillRate*(i+1)+fillRate, OFF_Y+SCREEN_HEIGHT/2-fillRate*(j+1)+fillRate,m_Paint);
							/*右上*/ g.drawRect(OFF_X+SCREEN_WIDTH/2+fillRate*(i),OFF_Y+SCREEN_HEIGHT/2-fillRate*(j+1), OFF_X+SCREEN_WIDTH/2+fillRate*(i)+fillRate, OFF_Y+SCREEN_HEIGHT/2-fillRate*(j+1)+fillRate,m_Paint);
							/*左下*/ g.drawRect(OFF_X+SCREEN_WIDTH/2-fillRate*(i+1),OFF_Y+SCREEN_HEIGHT/2+fillRate*(j), OFF_X+SCREEN_WIDTH/2-fillRate*(i+1)+fillRate, OFF_Y+SCREEN_HEIGHT/2+fillRate*(j)+fillRate,m_Paint);
							/*右下*/ g.drawRect(OFF_X+SCREEN_WIDTH/2+fillRate*(i),OFF_Y+SCREEN_HEIGHT/2+fillRate*(j), OFF_X+SCREEN_WIDTH/2+fillRate*(i)+fillRate, OFF_Y+SCREEN_HEIGHT/2+fillRate*(j)+fillRate,m_Paint);
						}
					}
				}
				effectTemp0 += fParam;
				if((effectTemp0 - i) >= fillRate) fEffect_End = true;
				return 0;
			case 15: int argb;
			    // effectTemp0 becomes the alpha byte of a black fill. Example fParam 17: alpha
			    // steps 0, 17, ..., 255; after the frame that draws 255 the counter passes 255, is
			    // clamped, and the effect ends.
			    argb = effectTemp0 << 24;
			    m_Paint.setColor(argb+0x000000);
	            m_Paint.setStyle(Style.FILL);
	            g.drawRect(OFF_X,OFF_Y,SCREEN_WIDTH,SCREEN_HEIGHT,m_Paint);
				effectTemp0 += fParam;
				if(effectTemp0 > 255){
					effectTemp0 = 255;
					fEffect_End = true;
				}
				return 0;
		}
		return 0;
	}


	/**
	 *  3D用スプライト描画
	 */

	public void DrImg(mTexture tex, float x, float y){
		scene_obj.tex = tex;
		scene_obj.width = tex.width;
		scene_obj.height = tex.height;
		scene_obj.f_w = 1;
		scene_obj.f_h = 1;
		scene_obj.aframe = 1;
		scene_obj.alpha = 255;
		scene_obj.color[0] = 255;
		scene_obj.color[1] = 255;
		scene_obj.color[2] = 255;
		scene_obj.setFrame(0);
		scene_obj.draw(owner.gl, x, y);
	}
    /**
     * The same as the three-argument form, plus a depth; z is put back to 0 so later draws are not
     * affected.
     */
    public void DrImg(mTexture tex, float x, float y, float z){
        scene_obj.tex = tex;
        scene_obj.width = tex.width;
        scene_obj.height = tex.height;
        scene_obj.f_w = 1;
        scene_obj.f_h = 1;
        scene_obj.aframe = 1;
        scene_obj.alpha = 255;
        scene_obj.color[0] = 255;
        scene_obj.color[1] = 255;
        scene_obj.color[2] = 255;
        scene_obj.setFrame(0);
        scene_obj.z = z;
        scene_obj.draw(owner.gl, x, y);
        scene_obj.z = 0;
    }
	/**
	 * w and h replace the texture size as the drawn size.
	 */
	public void DrImg(mTexture tex, float x, float y, float w, float h){
		scene_obj.tex = tex;
		scene_obj.width = w;
		scene_obj.height = h;
		scene_obj.f_w = 1;
		scene_obj.f_h = 1;
		scene_obj.aframe = 1;
		scene_obj.alpha = 255;
		scene_obj.color[0] = 255;
		scene_obj.color[1] = 255;
		scene_obj.color[2] = 255;
		scene_obj.setFrame(0);
		scene_obj.draw(owner.gl, x, y);
	}
	/**
	 * pos_type is passed on to Sprite.draw; angle is reset to 0 afterwards, because the other
	 * helpers don't set it.
	 */
	public void DrImg(mTexture tex, float x, float y, float w, float h, int pos_type,float angle){
		scene_obj.tex = tex;
		scene_obj.width = w;
		scene_obj.height = h;
		scene_obj.f_w = 1;
		scene_obj.f_h = 1;
		scene_obj.aframe = 1;
		scene_obj.angle = angle;
		scene_obj.alpha = 255;
		scene_obj.color[0] = 255;
		scene_obj.color[1] = 255;
		scene_obj.color[2] = 255;
		scene_obj.setFrame(0);
		scene_obj.draw(owner.gl, x, y,pos_type);
		scene_obj.angle = 0;
	}
	/**
	 * Alpha is left at the given value; the other helpers set their own alpha before drawing.
	 */
	public void DrImgA(mTexture tex, float x, float y, int alpha){
		scene_obj.tex = tex;
		scene_obj.width = scene_obj.tex.width;
		scene_obj.height = scene_obj.tex.height;
		scene_obj.f_w = 1;
		scene_obj.f_h = 1;
		scene_obj.aframe = 1;
		scene_obj.alpha = alpha;
		scene_obj.color[0] = 255;
		scene_obj.color[1] = 255;
		scene_obj.color[2] = 255;
		scene_obj.setFrame(0);
		scene_obj.draw(owner.gl, x, y);
	}
	public void DrImgA(mTexture tex, float x, float y, float w, float h,int alpha){
		scene_obj.tex = tex;
		scene_obj.width = w;
		scene_obj.height = h;
		scene_obj.f_w = 1;
		scene_obj.f_h = 1;
		scene_obj.aframe = 1;
		scene_obj.alpha = alpha;
		scene_obj.color[0] = 255;
		scene_obj.color[1] = 255;
		scene_obj.color[2] = 255;
		scene_obj.setFrame(0);
		scene_obj.draw(owner.gl, x, y);
		scene_obj.alpha = 255;
	}
	/**
	 * Frame layout comes from changeImg with w and h, and fid selects the frame, whereas the other
	 * helpers force a single frame.
	 */
	public void DrImg(mTexture tex, int fid, float x, float y, float w, float h){
		scene_obj.changeImg(tex, w, h);

		scene_obj.setFrame(fid);
		scene_obj.alpha = 255;
		scene_obj.color[0] = 255;
		scene_obj.color[1] = 255;
		scene_obj.color[2] = 255;
		scene_obj.draw(owner.gl, x, y);
	}
	/**
	 * DrImg leaves blend alone, so the mode set here applies to that draw and is put back to
	 * BLEND_NORMAL afterwards.
	 */
	public void DrImgBl(mTexture tex, float x, float y, int blend_mode){
		scene_obj.blend = blend_mode;
		DrImg(tex,x,y);
		scene_obj.blend = Sprite.BLEND_NORMAL;
	}

	public void DrImgBl(mTexture tex, float x, float y, int blend_mode, int alpha){
		scene_obj.alpha = alpha;
		scene_obj.blend = blend_mode;
		scene_obj.tex = tex;
		scene_obj.width = tex.width;
		scene_obj.height = tex.height;
		scene_obj.f_w = 1;
		scene_obj.f_h = 1;
		scene_obj.aframe = 1;
		scene_obj.color[0] = 255;
		scene_obj.color[1] = 255;
		scene_obj.color[2] = 255;
		scene_obj.setFrame(0);
		scene_obj.draw(owner.gl, x, y);
		scene_obj.blend = Sprite.BLEND_NORMAL;
		scene_obj.alpha = 255;
	}

	/**
	 * color is packed ARGB: its top byte becomes alpha and the rest becomes the tint. Example
	 * 0x80FF0000: alpha 128, red 255, green and blue 0. The mask after each shift also removes
	 * sign extension for negative ints.
	 */
	public void DrImgBl(mTexture tex, float x, float y, float w, float h, int blend_mode, int color){
		scene_obj.blend = blend_mode;
		scene_obj.tex = tex;
		scene_obj.width = w;
		scene_obj.height = h;
		scene_obj.f_w = 1;
		scene_obj.f_h = 1;
		scene_obj.aframe = 1;
		scene_obj.alpha = (color >> 24)&0xff;
		scene_obj.color[0] = (color >> 16)&0xff;
		scene_obj.color[1] = (color >> 8)&0xff;
		scene_obj.color[2] = (color)&0xff;
		scene_obj.setFrame(0);
		scene_obj.draw(owner.gl, x, y);
		scene_obj.blend = Sprite.BLEND_NORMAL;
		scene_obj.alpha = 255;
	}

	/**
	 * tex is set to null and color's channels are applied as in DrImgBl. Afterwards blend, alpha
	 * and tint go back to BLEND_NORMAL, 255 and white.
	 */
	public void Fill(float x, float y, float w, float h, int color){
		scene_obj.tex = null;
		scene_obj.width = w;
		scene_obj.height = h;
		scene_obj.f_w = 1;
		scene_obj.f_h = 1;
		scene_obj.aframe = 1;
		scene_obj.alpha = (color >> 24)&0xff;
		scene_obj.color[0] = (color >> 16)&0xff;
		scene_obj.color[1] = (color >> 8)&0xff;
		scene_obj.color[2] = (color)&0xff;
		scene_obj.setFrame(0);
		scene_obj.draw(owner.gl, x, y);
		scene_obj.blend = Sprite.BLEND_NORMAL;
		scene_obj.alpha = 255;
		scene_obj.color[0] = 0xff;
		scene_obj.color[1] = 0xff;
		scene_obj.color[2] = 0xff;
	}
	/**
	 * Like Fill, but draws with the given blend mode, which is restored to BLEND_NORMAL
	 * afterwards.
	 */
	public void Fill2(float x, float y, float w, float h, int color,int mode){
		scene_obj.tex = null;
		scene_obj.width = w;
		scene_obj.height = h;
		scene_obj.f_w = 1;
		scene_obj.f_h = 1;
		scene_obj.aframe = 1;
		scene_obj.alpha = (color >> 24)&0xff;
		scene_obj.color[0] = (color >> 16)&0xff;
		scene_obj.color[1] = (color >> 8)&0xff;
		scene_obj.color[2] = (color)&0xff;
		scene_obj.blend    = mode;
		scene_obj.setFrame(0);
		scene_obj.draw(owner.gl, x, y);
		scene_obj.blend = Sprite.BLEND_NORMAL;
		scene_obj.alpha = 255;
		scene_obj.color[0] = 0xff;
		scene_obj.color[1] = 0xff;
		scene_obj.color[2] = 0xff;
	}
	/**
	 * Strings are frames of a texture cut into 128 by 16 cells, and fid picks the frame.
	 */
	public void DrString(mTexture tex, int fid, float x, float y){
		int strsize = 128;
		scene_obj.changeImg(tex, strsize, 16);

		scene_obj.setFrame(fid);
		scene_obj.alpha = 255;
		scene_obj.color[0] = 255;
		scene_obj.color[1] = 255;
		scene_obj.color[2] = 255;
		scene_obj.draw(owner.gl, x, y);
	}
	/**
	 * Runs changeImg without drawing, so scene_obj's size may change; rec receives left, top,
	 * right and bottom, and must hold at least four values.
	 */
	public void getDrawArea(float [] rec,mTexture tex, float x, float y, float w, float h){
		scene_obj.changeImg(tex, w, h);
		rec[0] = x;
		rec[1] = y;
		rec[2] = x + scene_obj.width ;
		rec[3] =  y + scene_obj.height ;
	}


	/**************************************************************
	 **
	 ** テキスト用エリア拡張
	 **
	 **************************************************************/
	public class textCanvasParts extends CTextVP{
		/**
		 * The Scene passed in; draw reads the fEffect flag of this Scene's owner, the view, not of
		 * the Scene itself.
		 */
		Scene owner;
		public textCanvasParts(Scene owner,CView view){
			super(view);
			this.owner = owner;
		}
		@Override
		public void draw(){
			if(!owner.owner.fEffect){
				owner.drawTextCanvas();
			}
		}
		/**
		 * Positions are scaled by the enclosing Scene and then cast to int.
		 */
		public void drawStringS(String msg,float pos_x,float pos_y){
			textShadow2(msg,(int)Scene.this.SCALE_X(pos_x),(int)Scene.this.SCALE_Y(pos_y));
		}
		public void drawString(String msg,float pos_x,float pos_y){
			text(msg,(int)Scene.this.SCALE_X(pos_x),(int)Scene.this.SCALE_Y(pos_y));
		}
	}
	/**
	 * Empty hook for subclasses, reached through textParts.draw.
	 */
	public void drawTextCanvas(){
	}
	/**
	 * 工場メソッド
	 * @param x,y X.Y座標
	 * @param width,height 幅.高さ
	 * @param font_size font_size
	 * @return CTextVP
	 */
	public CTextVP createTextField(int x,int y,int width,int height,int font_size){
		// Position and size are scaled by the owner, while font_size is used as given; the field
		// starts white and hidden.
		CTextVP  vp = new CTextVP(owner.tCanvas,(int)owner.SCALE_X(x),(int)owner.SCALE_Y(y),(int)owner.SCALE_X(width),(int)owner.SCALE_Y(height));
		vp.initCTextVP(font_size);
		vp.setColor(Color.WHITE);
		vp.setVisible(false);

		return vp;
	}
	public void initTextArea(int x,int y,int width,int height,int font_size){
		// The field is stored in textField and registered on the owner's text canvas, but stays
		// hidden until setVisible(true) is called on it.
		textField = createTextField(x, y, width, height, font_size);
		owner.tCanvas.addParts(textField);
		textField.setVisible(false);
	}

}
