/*
 * Describes one light that is always sent to GL_LIGHT0. The setters fill RGBA arrays and a
 * homogeneous position, startLight enables lighting and uploads position, diffuse and ambient, and
 * endLight turns lighting off. start_diffAnim begins a linear diffuse color change, and
 * exec_diffAnim advances it each frame by writing into the diffuse array that the next startLight
 * uploads.
 */
package net.galbetro.mylib;

import javax.microedition.khronos.opengles.GL10;

public class CLight {
	static final int CLIGHT_DIR = 0;
	static final int CLIGHT_POINT = 1;
	static final int CLIGHT_AMBIENT = 2;

	
	public int type;
	
	//　設定
	public float [] start_color = new float [4];
	public float [] end_color = new float [4];
	/**
	 * The constructor never sets ambient, so it stays all zeros until setAmbient is called.
	 */
	public float [] ambient = new float [4];
	public float [] pos = new float[4];
	public float [] color = new float [4];
	public float [] diffuse = new float [4];

	// アニメーション時間
	public long anim_time, total_time;
	public boolean fAnim;
	
	public CLight()
	{
		type = CLIGHT_POINT;
		setPosition(0.0f, 0.0f, 0.0f);
		setColor(1.0f, 1.0f, 1.0f, 1.0f);
		setDiffuse(1.0f, 1.0f, 1.0f, 1.0f);
	}
		
	public void end()
	{
	}
	
	//拡散光を設定する
	public void setDiffuse(float r, float g, float b, float a)
	{
		diffuse[0] = r;
		diffuse[1] = g;
		diffuse[2] = b;
		diffuse[3] = a;
	}
	
	// 発色を設定する
	public void setColor(float r, float g, float b, float a)
	{
		color[0] = r;
		color[1] = g;
		color[2] = b;
		color[3] = a;
	}
	
	//ベクトル（方向）を設定する。
	public void setDirection(Vector3D n)
	{
		// Stores the negated vector with w = 0, which GL treats as a directional light shining
		// along n. For example, n = (0,-1,0) gives pos (0,1,0,0), a light coming from above.
		pos[0] = -n.x;
		pos[1] = -n.y;
		pos[2] = -n.z;
		pos[3] = 0.0f;
	}
	public void setDirection(float x, float y, float z)
	{
		pos[0] = -x;
		pos[1] = -y;
		pos[2] = -z;
		pos[3] = 0.0f;
	}

	// 三次元座標を設定する
	public void setPosition(Vector3D v)
	{
		pos[0] = v.x;
		pos[1] = v.y;
		pos[2] = v.z;
		// With w = 1, GL treats pos as the location of a point light.
		pos[3] = 1.0f;
	}
	public void setPosition(float x, float y, float z)
	{
		pos[0] = x;
		pos[1] = y;
		pos[2] = z;
		pos[3] = 1.0f;
	}	

	// ambientを設定する
	public void setAmbient(float r, float g, float b, float a)
	{
		ambient[0] = r;
		ambient[1] = g;
		ambient[2] = b;
		ambient[3] = a;
	}
	
	/**
	 * GL transforms GL_POSITION by the modelview matrix current at this call, so set the view
	 * transform first.
	 */
	public void startLight( GL10 gl)
	{
		//ライティング処理を有効にする。
		gl.glEnable(GL10.GL_LIGHTING);

		// ライトをアクティベイトする。
		gl.glEnable(GL10.GL_LIGHT0);
		
		// ライトの位置を設定する。
		gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_POSITION, pos, 0);
		
		// 拡散光を設定する。
		gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_DIFFUSE, diffuse, 0);
		
		// 環境光を設定する。
		gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_AMBIENT, ambient, 0);
	}
	public void endLight(GL10 gl)
	{
		gl.glDisable(GL10.GL_LIGHTING);
	}

	// アニメション開始
	public void start_diffAnim(float sr, float sg, float sb, float sa,
										float gr, float gg, float gb, float ga, long anim_time)
	{
		start_color[0] = sr;
		start_color[1] = sg;
		start_color[2] = sb;
		start_color[3] = sa;
	
		end_color[0] = gr;
		end_color[1] = gg;
		end_color[2] = gb;
		end_color[3] = ga;
		
		diffuse[0] = sr;
		diffuse[1] = sg;
		diffuse[2] = sb;
		diffuse[3] = sa;
		
		this.anim_time = anim_time;
		total_time = 0;
		
		fAnim = true;
	}
	
	// アニメションの実作業
	public void exec_diffAnim(long dtime)
	{
		if ( fAnim ){
			for(int i=0; i<4; i++)
			{
				// Interpolates with total_time before it is advanced, so the first frame shows
				// exactly start_color. For example, start 0, end 1, anim_time 1000 and total_time
				// 250 give 0.25.
				diffuse[i] = start_color[i] + (end_color[i]-start_color[i])/(float)anim_time*(float)total_time;
			}
			
			total_time += dtime;
			// Once time runs out, the color snaps to end_color exactly and updates stop.
			if ( total_time >= anim_time ){
				fAnim = false;
				for(int i=0; i<4; i++)
					diffuse[i] = end_color[i];
			}
		}
	}
	
}
