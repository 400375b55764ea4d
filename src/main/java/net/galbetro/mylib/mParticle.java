/*
 * Emits particles from a fixed ring of p_num sprite and billboard pairs. Once started, each run
 * call spawns one particle every span frames at the emitter position, then moves and ages the
 * visible ones through exec until they hide at age life. draw and drawB paint billboards mapped
 * from sprite coordinates, and drawS paints the sprites.
 */
package net.galbetro.mylib;

public class mParticle {
	int p_num;
	Sprite []obj;
	Billboard []bils;
	float pos_x, pos_y, acc, angle;
	int life, span, frame, now_p;
	boolean fRun;
	/**
	 * Tint for new particles, 0 to 255 per channel; billboards get it divided by 255.
	 */
	int []color= {255,255,255};
	mTexture imgObj;

	public mParticle(G3D g3d, mTexture iObj, float width, float height, int frame_x, int frame_y, int num){
		p_num = num;
		now_p = 0;
		frame = 0;
		obj = new Sprite[p_num];
		bils = new Billboard[p_num];
		imgObj = iObj;
		for(int i=0;i<p_num;i++){
			obj[i] = new Sprite(iObj, width, height, frame_x, frame_y);
			obj[i].visible = false;
			bils[i] = new Billboard(0f ,0f ,0f ,width ,height ,0);
			bils[i].setTexture(iObj, frame_x, frame_y);
			bils[i].visible = false;
			bils[i].dir_x = 20f;
		}
	}

	public void setPosition(float x, float y){ pos_x = x; pos_y = y;}
	public void setLife(int lf, int sp){ life = lf; span = sp;}
	public void setAcc(float v, float an){ acc = v; angle = an;}
	public void setParam(float x, float y, int lf, int sp, float v, float an){
		setPosition(x, y);
		setLife(lf, sp);
		setAcc(v, an);
	}
	public void start(boolean fReset){
		if(fReset){
			frame = 0;
			for(int i=0;i<p_num;i++){
				obj[i].visible = false;
				bils[i].visible = false;
			}
		}
		fRun = true;
	}
	public void setColor(int r, int g, int b){
		color[0] = r; color[1] = g; color[2] = b;
	}

	// 毎フレーム実行
	public void run(){
		int rnd_x = Utility.getRand();
		// The remainder of Utility.getRand() by 5 jitters the spawn x around pos_x - 2.
		rnd_x %= 5;
		if(!fRun) return;

		// 新規作成
		if(frame%span == 0){
			obj[now_p].visible = true;
			obj[now_p].setPosition(pos_x - 2f + rnd_x, pos_y - 4f);
			obj[now_p].temp[0] = 0.0f;
			obj[now_p].alpha = 255;
			obj[now_p].color[0] = color[0];
			obj[now_p].color[1] = color[1];
			obj[now_p].color[2] = color[2];

			bils[now_p].visible = true;
			bils[now_p].setPosition(pos_x - 2f + rnd_x, pos_y - 4f, 1f);
			bils[now_p].alpha = 1.0f;
			bils[now_p].r = color[0]/255f;
			bils[now_p].g = color[1]/255f;
			bils[now_p].b = color[2]/255f;
			if(++now_p == p_num) now_p = 0;
		}
		// 移動・時間
		for(int i=0;i<p_num;i++){
			if(!obj[i].visible) continue;
			exec(obj[i], bils[i]);
		}
		// Example: with life 10 and span 3, spawns fall at frames 0, 3, ..., 18, then the wrap to
		// 0 spawns again two frames later.
		if(++frame == life*2) frame = 0;
	}

	// 実行停止
	public void stop(){
		fRun = false;
	}
	
	public void exec(Sprite fobj, Billboard bil){
		float rad = Utility.getRad(angle);
		// The step is acc times the particle's age along angle, so ages 0, 1 and 2 move 0, acc and
		// 2·acc.
		fobj.setPosition(fobj.x + (float)Math.cos(rad)*acc*fobj.temp[0], fobj.y + (float)Math.sin(rad)*acc*fobj.temp[0]);
		bil.setPosition(fobj.x + (float)Math.cos(rad)*acc*fobj.temp[0], fobj.y + (float)Math.sin(rad)*acc*fobj.temp[0], 1f);
		// Ages life-3 to life-1 fade it, taking sprite alpha from 255 to 66 and billboard alpha
		// from 1.0 to 0.25; for life under 4, fading starts at once.
		if(fobj.temp[0] > life - 4){ fobj.alpha -= 63; bil.alpha -= 0.25f;};
		if(fobj.alpha < 0){
			fobj.alpha = 0;
			bil.alpha = 0.0f;
		}
		fobj.temp[0] += 1f;
		if(fobj.temp[0] == life){
			fobj.visible = false;
			bil.visible = false;
		}
	}

	public void draw(G3D g3d, float cx, float cy, int parent_alp, int blend){
		for(int i=0;i<p_num;i++){
			obj[i].blend = blend;
			obj[i].temp[1]= obj[i].x;
			obj[i].temp[2]= obj[i].y;
			bils[i].blend = blend;
			// Centres x by half of DEFAULT_SCREEN_WIDTH, flips y about that same half, and fixes z
			// at 3.
			bils[i].setPosition(obj[i].x - g3d.DEFAULT_SCREEN_WIDTH/2f, g3d.DEFAULT_SCREEN_WIDTH/2f - obj[i].y, 3.0f);
			bils[i].paint(g3d, false);
			obj[i].x = obj[i].temp[1];
			obj[i].y = obj[i].temp[2];
		}
	}
	public void drawS(G3D g3d, float cx, float cy, int parent_alp, int blend){
		for(int i=0;i<p_num;i++){
			obj[i].blend = blend;
			obj[i].temp[1]= obj[i].x;
			obj[i].temp[2]= obj[i].y;
			// x and y are restored from temp[1] and temp[2] afterwards, so the draw leaves no
			// change in them.
			obj[i].draw(g3d.gl, obj[i].x + cx, obj[i].y + cy, parent_alp);
			obj[i].x = obj[i].temp[1];
			obj[i].y = obj[i].temp[2];
		}
	}
	public void drawB(G3D g3d, float cx, float cy, int parent_alp, int blend){
		for(int i=0;i<p_num;i++){
			obj[i].blend = blend;
			obj[i].temp[1]= obj[i].x;
			obj[i].temp[2]= obj[i].y;
			bils[i].blend = blend;
			bils[i].setPosition(obj[i].x - g3d.DEFAULT_SCREEN_WIDTH/2f, g3d.DEFAULT_SCREEN_WIDTH/2f - obj[i].y, 3.0f);
			bils[i].paint(g3d, false);
			obj[i].x = obj[i].temp[1];
			obj[i].y = obj[i].temp[2];
		}
	}
}
