/*
 * Draws one textured or untextured quad with OpenGL ES 1.x fixed-function calls, using a
 * sub-rectangle of a texture laid out as a grid of equal frames, and animates it. setFrame,
 * nextFrame and prevFrame turn a frame index into four UV pairs through setUV. draw binds the
 * texture, sets tint, blend, translation, rotation and scale, and draws a 4-vertex strip. The
 * start*Anim methods record a start, a goal and a period. exec, called once per tick with the
 * elapsed time, then interpolates position, scale, color, angle or frame. The fields are public
 * and read directly by draw, so any change shows on the next draw.
 */
package net.galbetro.mylib;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class Sprite {
	/**
	 * Anchor codes for draw and getRect. T, C or B picks the top, center or bottom row, and LEFT,
	 * CENTER or RIGHT picks the column of the point placed at (x,y).
	 */
	static public final int POS_T_LEFT = 0;
	static public final int POS_T_CENTER = 1;
	static public final int POS_T_RIGHT = 2;
	static public final int POS_C_LEFT = 3;
	static public final int POS_C_CENTER = 4;
	static public final int POS_C_RIGHT = 5;
	static public final int POS_B_LEFT = 6;
	static public final int POS_B_CENTER = 7;
	static public final int POS_B_RIGHT = 8;
	
	/**
	 * Blend modes chosen in draw; any other value falls back to the normal alpha blend.
	 */
	static public final int BLEND_NORMAL = 0;
	static public final int BLEND_ADD = 1;  //加
	static public final int BLEND_MINUS = 2; //減
	static public final int BLEND_X = 3; //乘
	
	
	public float x,y,z;
	public float width,height;
	/**
	 * Columns and rows of frames in the texture grid; setUV divides by f_w, so it must be nonzero.
	 */
	public int f_w,f_h;
	public int color[];
	public int alpha;
	public int blend;
	public int frame;
	/**
	 * Set to f_w*f_h by the constructors and changeImg; the modulo in setFrame and the wraps in
	 * nextFrame and prevFrame rely on it.
	 */
	public int aframe;	//frame count
	public float angle,angle_x,angle_y;
	public float scale;

	public mTexture tex;
	private float vcolor[];
	private float texCoords[];
	private FloatBuffer  fb_texcoord;
	private FloatBuffer  fb_color;
	public boolean visible;
	/**
	 * Reused by every getRect call, so all returned arrays share this storage.
	 */
	public float rect[];
	/**
	 * Accumulated scroll offset for drawSlide, kept between calls.
	 */
	private float slide_x,slide_y;
	
	/**
	 * The grid size is given directly. setColor and setFrame run last because both write into the
	 * buffers allocated just before them.
	 */
	public Sprite(mTexture tex, float w, float h, int f_w, int f_h) {
		this.tex = tex;
		width = w;
		height = h;
		x=y=z=0;
		this.f_w = f_w;
		this.f_h = f_h;
		color = new int[3];
		color[0] = 255;
		color[1] = 255;
		color[2] = 255;
		alpha = 255;
		blend = BLEND_NORMAL;
		frame =0;
		aframe = f_w*f_h;
		angle =angle_x = angle_y = 0;
		scale = 1.0f;

		// Four vertices times RGBA, and four vertices times UV, matching the 4-vertex strip that
		// draw issues.
		vcolor = new float[16];
		texCoords = new float[8];

		fb_texcoord = Utility.makeFloatBuffer(texCoords);
		fb_color = Utility.makeFloatBuffer(vcolor);

		setColor(color[0],color[1],color[2],alpha);
		setFrame(0);
		visible = true;
		rect = new float[4];
		temp = new float[5];//回転用テンポラリバッファ
		
		slide_x = 0;
		slide_y = 0;
	}

	/**
	 * Derives the grid from the texture size, truncating: a 64×32 texture with 16×16 frames gives
	 * f_w 4, f_h 2 and 8 frames. Without a texture the grid is 1×1.
	 */
	public Sprite(mTexture tex, float w, float h) {
		this.tex = tex;
		width = w;
		height = h;
		x=y=z=0;
		if(tex!=null) {
			this.f_w = (int)(tex.width/w);
			this.f_h = (int)(tex.height/h);
		}
		else {
			this.f_w = 1;
			this.f_h = 1;
		}
		
		color = new int[3];
		color[0] = 255;
		color[1] = 255;
		color[2] = 255;
		alpha = 255;
		blend = BLEND_NORMAL;
		frame =0;
		aframe =f_w*f_h;
		angle =angle_x = angle_y = 0;
		scale = 1.0f;

		vcolor = new float[16];
		texCoords = new float[8];

		fb_texcoord = Utility.makeFloatBuffer(texCoords);
		fb_color = Utility.makeFloatBuffer(vcolor);

		setColor(color[0],color[1],color[2],alpha);
		setFrame(0);
		visible = true;
		rect = new float[4];
		temp = new float[5];//回転用テンポラリバッファ
	}

	public void setPosition(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public void draw(GL10 g3, int pos_flag) {
		// An invisible sprite issues no GL calls at all.
		if(!visible) return;
		
		if(tex!=null) {
			// G3D.prevTexID caches the last bound texture for all sprites, so consecutive sprites
			// on one texture skip glBindTexture.
			if (G3D.prevTexID != tex.texID) {
				g3.glBindTexture(GL10.GL_TEXTURE_2D, tex.texID);
				G3D.prevTexID = tex.texID;
			}

			g3.glTexCoordPointer(2, GL10.GL_FLOAT, 0, fb_texcoord);
		} 
		else { //non tex
			// Texturing is switched off for this draw and switched back on at the end of the
			// method, which assumes both were enabled on entry.
			g3.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			g3.glDisable(GL10.GL_TEXTURE_2D);
		}
		
		// The tint comes from the color and alpha fields, so changes made by execColorAnim show
		// without calling setColor.
		g3.glColor4f(color[0]/255.0f, color[1]/255.0f, color[2]/255.0f, alpha/255.0f);

		// Shifts the quad's center away from (x,y) so that (x,y) lands on the chosen anchor. With
		// POS_T_LEFT, width 32, height 16 and x=100, the center goes to x 116 and y+8.
		float trans_x=0,trans_y=0;
		switch(pos_flag) {
		case POS_T_LEFT:
		default:
			trans_x = width/2;
			trans_y = height/2;
			break;
		case POS_T_CENTER:
			trans_x = 0;
			trans_y = height/2;
			break;
		case POS_T_RIGHT:
			trans_x = -width/2;
			trans_y = height/2;
			break;
		case POS_C_LEFT:
			trans_x = width/2;
			trans_y = 0;
			break;
		case POS_C_CENTER:
			trans_x = 0;
			trans_y = 0;
			break;
		case POS_C_RIGHT:
			trans_x = -width/2;
			trans_y = 0;
			break;
		case POS_B_LEFT:
			trans_x = width/2;
			trans_y = -height/2;
			break;
		case POS_B_CENTER:
			trans_x = 0;
			trans_y = -height/2;
			break;
		case POS_B_RIGHT:
			trans_x = -width/2;
			trans_y = -height/2;
			break;
		}

		switch(blend) {
		case BLEND_ADD:
			// Additive: the source, weighted by its alpha, is added onto the frame buffer.
			g3.glBlendFunc(GL10.GL_SRC_ALPHA,GL10.GL_ONE);
			break;
		case BLEND_MINUS:
			g3.glBlendFunc(GL10.GL_SRC_ALPHA,GL10.GL_ONE_MINUS_SRC_ALPHA);
			break;
		case BLEND_X:
			// Multiplies the frame buffer by the source color; source alpha plays no part.
			g3.glBlendFunc(GL10.GL_ZERO,GL10.GL_SRC_COLOR);
			break;
		default:
			g3.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			break;
		}

		
		// Push and pop keep this sprite's transform off the caller's matrix.
		g3.glPushMatrix();

		g3.glTranslatef(trans_x + x, trans_y+y, z);

		// These calls apply to vertices in reverse order. The quad is scaled first, then rotated
		// by X, Y and Z, then moved. Scale and rotation therefore act about the offset point, not
		// about (x,y).
		g3.glRotatef(angle,0,0,1);
		g3.glRotatef(angle_y,0,1,0);
		g3.glRotatef(angle_x,1,0,0);
		
		// The vertex pointer is not set here. The strip already bound is scaled by width/100 and
		// height/100, times scale, but the anchor offset above uses the unscaled size.
		g3.glScalef((width/100.0f)*scale, (height/100.0f)*scale, 1);
		
		g3.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		g3.glPopMatrix();
		if(tex==null) {
			g3.glEnable(GL10.GL_TEXTURE_2D);
			g3.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		}
	}

	public void draw(GL10 g3) {
		draw(g3, POS_T_LEFT);
	}

	/**
	 * Unlike draw_offset, this stores the new position in the sprite.
	 */
	public void draw(GL10 g3, float x,float y) {
		this.x = x;
		this.y = y;
		draw(g3);
	}

	//offsetによる移動
	public void draw_offset(GL10 g3, float offx, float offy, int pos_flag) {
		// x and y are restored after drawing, so the offset affects only this one draw.
		float px = x, py = y;
		x += offx;
		y += offy;
		draw(g3, pos_flag);
		x = px; y = py;
	}
	public void draw_offset(GL10 g3, float offx, float offy) {
		draw_offset(g3, offx, offy, POS_T_LEFT);
	}
	public void draw(GL10 g3, float x,float y, int pos_flag) {
		this.x = x;
		this.y = y;
		draw(g3, pos_flag);
	}
	/**
	 * Draws a half-transparent normal pass at the current scale, then an opaque additive pass at
	 * scale 1.2. Blend, alpha and scale are then restored.
	 */
	public void drawDouble(GL10 g3, int pos_flag) {
		int old_blend = blend;
		int old_alpha = alpha; 
		float old_scale = scale;
		
		blend = BLEND_NORMAL;
		alpha = 128;
		draw(g3, pos_flag);
		
		alpha = 255;
		scale = 1.2f;
		blend = BLEND_ADD;
		draw(g3, pos_flag);
		
		blend = old_blend;
		alpha = old_alpha; 
		scale = old_scale;
	}
	/**
	 * Adds slidex and slidey to the stored scroll on each call, then draws with POS_T_LEFT at the
	 * position plus offset plus scroll, and restores x and y afterwards.
	 */
	public void drawSlide(GL10 g3, float offx, float offy, float slidex, float slidey) {
		float px = x, py = y;
		slide_x += slidex;
		slide_y += slidey;
		
		//移動限界
		if(Math.abs(slide_x) > width) {
			// Takes one width off once per call: with width 32, slide_x 33 becomes 1.
			if(slide_x < 0) slide_x += width;
			else slide_x -= width;
		}
		if(Math.abs(slide_y) > height) {
			if(slide_y < 0) slide_y += height;
			else slide_y -= height;
		}
		
		x += offx + slide_x;
		y += offy + slide_y;
		draw(g3);
		x = px; y = py;
	}

	/**
	 * Frames are numbered row by row: the column is frame%f_w and the row is frame/f_w. Each edge
	 * is pulled in by 0.5 and divided by the grid size width*f_w, not by the texture's own size.
	 * Example: width 16, f_w 4 and frame 5 give column 1 and row 1, so tx1 = 16.5/64 ≈ 0.258 and
	 * tx3 = 31.5/64 ≈ 0.492.
	 */
	private void setUV() {

		float tx1 = 0.5f + width*(frame%f_w);
		float ty1 = 0.5f + (frame/f_w)*(height);
		tx1 = tx1/(width*f_w);
		ty1 = ty1/(height*f_h);

		float tx3 = ((frame%f_w+1)*width-0.5f)/(width*f_w);
		float ty3 = ((frame/f_w+1)*height-0.5f)/(height*f_h);

		// Caps the far edges at 1 when frame lies outside the grid.
		if(tx3>1) tx3 = 1;
		if(ty3>1) ty3 = 1;

		//UV
		texCoords[0] = tx1;
		// Vertex order is top-left, top-right, bottom-left, bottom-right, the order a 4-vertex
		// triangle strip needs to cover the quad.
		texCoords[1] = ty1;
		texCoords[2] = tx3;
		texCoords[3] = ty1;
		texCoords[4] = tx1;
		texCoords[5] = ty3;
		texCoords[6] = tx3;
		texCoords[7] = ty3;
		// 座標更新
		Utility.setFloatBuffer(fb_texcoord, texCoords);

	}

	/**
	 * Stores the tint in color and alpha, which draw reads, and writes the same RGBA for all four
	 * vertices into the color buffer; the values are not clamped.
	 */
	public void setColor(int r, int g, int b, int a) {
		color[0] = r;
		color[1] = g;
		color[2] = b;
		alpha = a;
		//color
		vcolor[0] = color[0]/255.0f;
		vcolor[1] = color[1]/255.0f;
		vcolor[2] = color[2]/255.0f;
		vcolor[3] = alpha/255.0f;
		vcolor[0+4] = color[0]/255.0f;
		vcolor[1+4] = color[1]/255.0f;
		vcolor[2+4] = color[2]/255.0f;
		vcolor[3+4] = alpha/255.0f;
		vcolor[0+4*2] = color[0]/255.0f;
		vcolor[1+4*2] = color[1]/255.0f;
		vcolor[2+4*2] = color[2]/255.0f;
		vcolor[3+4*2] = alpha/255.0f;
		vcolor[0+4*3] = color[0]/255.0f;
		vcolor[1+4*3] = color[1]/255.0f;
		vcolor[2+4*3] = color[2]/255.0f;
		vcolor[3+4*3] = alpha/255.0f;
		Utility.setFloatBuffer(fb_color, vcolor);
	}

	public void setFrame(int n) {
		// A negative n stays negative, because Java's % keeps the dividend's sign; an aframe of 0
		// throws ArithmeticException.
		frame = n % aframe;
		setUV();
	}


	/**
	 * Only a step landing exactly on aframe sets animFinish and then either holds the last frame
	 * (fStopEnd) or goes back to 0.
	 */
	public void nextFrame() {
		frame ++;
		if(frame==aframe) {
			animFinish = true;
			if(fStopEnd)
				frame = aframe-1;
			else
				frame = 0;
		}
		
		setUV();
	}

	//wait time ticks frame
	public long baseTime;
	public long nextTime;
	public boolean animFinish;
	public boolean fStopEnd;
	/**
	 * Advances at most one frame per call and drops the leftover time: with baseTime 100 and ticks
	 * of 60, the frame changes on every second call, at 120.
	 */
	public void nextFrameT(long ht) {
		nextTime += ht;
		if(nextTime>=baseTime) {
			nextTime = 0;
			nextFrame();
		}
	}

	/**
	 * Wraps from 0 to the last frame; animFinish is left untouched.
	 */
	public void prevFrame() {
		frame--;
		if(frame < 0) frame = aframe-1;
		setUV();
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}

	/**
	 * With a null tex, the old f_w and f_h are kept. The UVs are not refreshed here, so the old
	 * image stays until setFrame, nextFrame or prevFrame runs.
	 */
	public void changeImg(mTexture tex, float w, float h) {
		this.tex = tex;
		width = w;
		height = h;
		frame = 0;
		if(tex!=null) {
			this.f_w = (int)(tex.width/w);
			this.f_h = (int)(tex.height/h);
		}
		aframe = f_w*f_h;
	}


	/**
	 * Returns axis-aligned bounds as min x, min y, max x, max y, ignoring scale and rotation.
	 * Width 32, height 16, x=100 and y=50 with POS_C_CENTER give 84, 42, 116, 58. Unknown flags
	 * behave as POS_T_LEFT.
	 */
	public float[] getRect(int pos_flag) {
		float trans_x=0,trans_y=0;

		switch(pos_flag) {
		case POS_T_LEFT:
			trans_x = 0;
			trans_y = 0;
			break;
		case POS_T_CENTER:
			trans_x = -width/2;
			trans_y = 0;
			break;
		case POS_T_RIGHT:
			trans_x = -width;
			trans_y = 0;
			break;
		case POS_C_LEFT:
			trans_y = -height/2;
			trans_x = 0;
			break;
		case POS_C_CENTER:
			trans_x = -width/2;
			trans_y = -height/2;
			break;
		case POS_C_RIGHT:
			trans_x = -width;
			trans_y = -height/2;
			break;
		case POS_B_LEFT:
			trans_x = 0;
			trans_y = -height;
			break;
		case POS_B_CENTER:
			trans_x = -width/2;
			trans_y = -height;
			break;
		case POS_B_RIGHT:
			trans_x = -width;
			trans_y = -height;
			break;
		}

		rect[0] = x+trans_x;
		rect[1] = y+trans_y;
		rect[2] = x+trans_x+width;
		rect[3] = y+trans_y+height;

		return rect;
	}

	public boolean isVisible() {
		return visible;
	}

	//anim
	public boolean fAnimUV;
	public boolean fAnimUVGoal;
	boolean fAnimUVRepeat;
	public boolean fAnimT;
	public boolean fMoveLineGoal;
	public boolean fAnimS;
	public boolean fAnimSGoal;
	public boolean fAnimC;
	public boolean fAnimCGoal;
	public boolean fAnimR;
	public boolean fAnimRGoal;

	int s_frame,g_frame;
	float s_scale,g_scale;

	float g_angle,s_angle;

	int s_r,s_g,s_b,s_a;
	int g_r,g_g,g_b,g_a;

	long move_period;
	long color_period;
	long scale_period;
	long move_now_time;
	long color_now_time;
	public long scale_now_time;
	long rot_period;
	long rot_now_time;
	public float move_sx,move_sy;
	public float move_gx,move_gy;
	public float move_ax,move_ay;	//移動加速度
	float delta_x,delta_y;
	/**
	 * Every running animation advances by the same dtime; an invisible sprite is frozen.
	 */
	public void exec(long dtime) {
		if(!visible) return;
		if(fAnimUV) execUVAnim(dtime);
		if(fAnimT) execMoveLine(dtime);
		if(fAnimS) execScaleAnim(dtime);
		if(fAnimC) execColorAnim(dtime);
		if(fAnimR) execRotAnim(dtime);
	}

	public void stopAnimAll() {
		fAnimUV = false;
		fAnimUVGoal = false;
		fAnimT = false;
		fMoveLineGoal = false;
		fAnimS = false;
		fAnimSGoal = false;
		fAnimC = false;
		fAnimCGoal = false;
		fAnimR = false;
		fAnimRGoal = false;
	}

	///現在のフレームから目標のフレームまでスムーズアニメ
	public void startUVAnim(int start,int goal,long period, boolean fRepeat) {
		fAnimUV = true;
		fAnimUVGoal = false;
		fAnimUVRepeat = fRepeat;
		if(fRepeat) fStopEnd = false;
		else fStopEnd = true;// 最後のフレームで止まる
		s_frame = start;
		// frame is set without setUV, so the previous image shows until the first advance.
		frame = start;
		g_frame = goal;
		// Integer division: a period of 1000 over frames 0 to 4 gives 250 per frame. A goal equal
		// to start divides by zero.
		baseTime = period / (goal-start);//1フレームあたりの時間
		nextTime = 0;
	}
	public void execUVAnim(long dtime) {
		nextFrameT(dtime);
		// The goal is reached only through single steps of nextFrame. The repeat jump back to
		// s_frame skips setUV, so the goal frame's image stays until the next advance.
		if(frame == g_frame) {
			if(!fAnimUVRepeat) {
				fAnimUVGoal = true;
				fAnimUV = false;
			}
			else {
				frame = s_frame; //repeat
			}
		}
	}
	///現在の位置から目標まで直線移動
	///sx -> sy 初期位置  gx -> gy 目標位置 period 時間 
	public void startMoveLine(float sx,float sy,float gx, float gy, long period) {
		 // Clears the acceleration; move_ax and move_ay are public, so a caller can set them after
		 // this call to add a quadratic term.
		 x = sx; y= sy;
		 move_sx = sx;
		 move_sy = sy;
		 move_gx = gx; move_gy = gy;
		 move_ax = move_ay = 0;
		 move_period = period;
		 move_now_time = 0;	
		 fAnimT = true;	
		 fMoveLineGoal = false;
	}
	public void execMoveLine(long delta_time) {
		 if (!fMoveLineGoal) {
			 move_now_time += delta_time;
			 // Linear interpolation plus move_a*t²: sx 0, gx 100 and period 500 give x 50 at t
			 // 250. When time reaches the period, the goal is assigned exactly.
			 x = move_sx + ((move_gx-move_sx) /move_period)*move_now_time +move_ax*move_now_time*move_now_time;
			 y = move_sy + ((move_gy-move_sy) /move_period)*move_now_time +move_ay*move_now_time*move_now_time;
		 }
		 if(move_now_time>=move_period) {
			 fAnimT = false;
			 fMoveLineGoal = true;
			 x = move_gx; y = move_gy;
		 }	
	}
	
	//スケールアニメ
	public void startScaleAnim(float sscale, float gscale, long period) {
		fAnimS = true;
		fAnimSGoal = false;
		s_scale = sscale;
		scale = sscale;
		g_scale = gscale;
		scale_period = period;
		scale_now_time = 0;
		scale = sscale;
	}
	public void execScaleAnim(long delta_time) {
		if(fAnimS&&!fAnimSGoal) {
			scale_now_time += delta_time;
			// Linear in elapsed time; the last step snaps to g_scale.
			scale = s_scale+((g_scale-s_scale)/scale_period)*scale_now_time;
			if(scale_now_time>=scale_period) {
				scale = g_scale;
				fAnimS = false;
				fAnimSGoal = true;
			}
		}
	}

	//色変化アニメ
	public void startColorAnim(int sr,int sg,int sb, int sa,
			int gr, int gg,int gb,int ga,long period) {
		fAnimC = true;
		fAnimCGoal = false;
		color[0] = s_r = sr;
		color[1] = s_g = sg;
		color[2] = s_b = sb;
		alpha = s_a = sa;//alpha
		g_r = gr; g_g = gg; g_b = gb; g_a = ga; //alpha
		color_period = period;
		color_now_time = 0;
	}
	public void execColorAnim(long delta_time) {
		if(fAnimC&&!fAnimCGoal) {
			color_now_time += delta_time;
			// (g-s)*t is computed as a long and divided by the period, truncating: 0 to 255 over
			// 1000 gives 127 at t 500. Results are clamped to 0..255, but the final snap assigns
			// the goal values as given.
			color[0] = (int) (s_r + (g_r-s_r)*(color_now_time)/color_period);
			color[1] = (int) (s_g + (g_g-s_g)*(color_now_time)/color_period);
			color[2] = (int) (s_b + (g_b-s_b)*(color_now_time)/color_period);
			alpha = (int) (s_a + (g_a-s_a)*(color_now_time)/color_period);
			if(color[0]>255)color[0]=255;
			if(color[1]>255)color[1]=255;
			if(color[2]>255)color[2]=255;
			if(color[0]<0)color[0]=0;
			if(color[1]<0)color[1]=0;
			if(color[2]<0)color[2]=0;
			if(alpha>255) alpha=255;
			if(alpha<0) alpha=0;

			if(color_now_time>=color_period) {
				color[0] = g_r;
				color[1] = g_g;
				color[2] = g_b;
				alpha = g_a;
				fAnimC = false;
				fAnimCGoal = true;
			}
		}
	}

	public void startRotAnim(float sa,float ga, long period) {
		s_angle = sa;
		angle = sa;
		g_angle = ga;
		rot_period = period;
		rot_now_time = 0;
		fAnimR = true;
		fAnimRGoal = false;
	}
	public float temp[];
	public void execRotAnim(long delta_time) {
		// The angle uses the time from before this tick is added, so it lags one tick: 0 to 90
		// over 300 with ticks of 100 gives 0, 30, then 90. One ±360 adjustment is applied; the
		// goal itself is not wrapped.
		angle = s_angle + (g_angle-s_angle)/rot_period * rot_now_time;
		if(angle>360.0f) angle -= 360.0f;
        if(angle<0) angle += 360.0f;
		rot_now_time += delta_time;
		if(rot_now_time>=rot_period) {
			fAnimR = false;
			angle = g_angle;
			fAnimRGoal = true;
		}
	}


}
