/*
 * Holds a perspective camera's position, projection settings and two angles, plus two independent
 * time-based animations: a linear move of pos and a linear sweep of dir_angle and cam_angle. Each
 * start method sets the endpoints and resets the elapsed time. exec is called each frame with the
 * elapsed time and advances whichever animations are flagged active. When an animation reaches its
 * period, it snaps to its goal and clears its flag.
 */
package net.galbetro.mylib;

public class Camera {

	public float fovy;
	public Vector3D pos;
	public int frame;
	// 初期の角度
	public float zero_angle_x, zero_angle_y, zero_angle_z;
	public boolean fZeroAngle;
	// upベクトルの他に特定のベクトルをカメラの向きとする
	public float dir_angle, cam_angle;
	
	public float width, height;
	public float near;
	public float far;
	
	// アニメション関連
	float move_sx, move_sy, move_sz, move_gx, move_gy, move_gz;
	long move_period;
	public long move_now_time;
	public boolean fAnimT, fAnimTGoal;
	float s_angle, g_angle;
	float s_camangle, g_camangle;
	float delta_x, delta_y, delta_z;
	public boolean fAnimR, fAnimRGoal;
	boolean fAnimRMinusD, fAnimRMinusC;
	long rot_period, rot_now_time;

	public Camera(float x, float y, float z)
	{
		pos = new Vector3D(x, y, z);
		frame = 0;
		dir_angle = 0.0f;
		cam_angle = 0.0f;

		
		fZeroAngle = false;
		zero_angle_x = 0.0f;
		zero_angle_y = 0.0f;
		zero_angle_z = 0.0f;
		width = myGLView.DEFAULT_SCREEN_WIDTH;
		height = myGLView.DEFAULT_SCREEN_HEIGHT;
		near = 0.1f;
		far = 1024.0f;
		fovy = 60.0f;
	}
	
	public void end()
	{
		pos = null;
	}
	
	public void setPos(float x, float y, float z)
	{
		pos.set(x, y, z);
	}
	public void setPos(Vector3D vec)
	{
		pos.set(vec);
	}
	
	public void exec(long dtime)
	{
		if ( fAnimT )
			execTransAnim(dtime);
		if ( fAnimR )
			execRotAnim(dtime);
	}
	
	// 移動アニメーションを用意
	// sx,sy,sz: 初期位置
	// gx,gy,gz: 目的位置
	// period: 移動完了までの時間
	public void startTransAnim(float sx, float sy, float sz, float gx, float gy, float gz,
			long period)
	{
		pos.x = sx;
		pos.y = sy;
		pos.z = sz;
		move_sx = sx;
		move_sy = sy;
		move_sz = sz;
		move_gx = gx;
		move_gy = gy;
		move_gz = gz;
		
		move_period = period;
		move_now_time = 0;
		
		fAnimT = true;
		fAnimTGoal = false;
	}

	// 移動アニメーション実行
	public void execTransAnim(double delta_time)
	{

		if ( fAnimTGoal == false ){
			// Time advances before interpolating, so the first call already moves. For example, sx
			// 0, gx 10, period 1000 and elapsed 250 give x = 2.5.
			move_now_time += delta_time;
	
			pos.x = move_sx + (move_gx-move_sx)/move_period*move_now_time ;
			pos.y = move_sy + (move_gy-move_sy)/move_period*move_now_time ;
			pos.z = move_sz + (move_gz-move_sz)/move_period*move_now_time ;
		
		}
		// 終了したか？
		if ( move_now_time >= move_period ){
			fAnimT = false; fAnimTGoal = true;
			pos.x = move_gx;
			pos.y = move_gy;
			pos.z = move_gz;
		}
	}

	// 回転アニメーションを用意
	public void startRotAnim(float s_a, float g_a, float s_ca, float g_ca,
			long period, boolean fMinusD, boolean fMinusC)
	{
		s_angle = s_a;
		dir_angle = s_a;
		g_angle = g_a;
		s_camangle = s_ca;
		g_camangle = g_ca;
		fAnimRMinusD = fMinusD;
		fAnimRMinusC = fMinusC;
		rot_period = period;
		rot_now_time = 0;
		fAnimR = true;
		fAnimRGoal = false;
	}

	// 回転アニメーションを行う。これをカメラの向きとする。
	public void execRotAnim(double dtime)
	{
		int minus_d, minus_c;
		// +-1にする
		minus_d = fAnimRMinusD ? -1 : 1;
		minus_c = fAnimRMinusC ? -1 : 1;
				
		// Interpolates before rot_now_time is advanced, so the first call yields exactly the start
		// angles.
		dir_angle=s_angle + minus_d*(g_angle-s_angle)/rot_period*rot_now_time ;
		cam_angle=s_camangle + minus_c*(g_camangle-s_camangle)/rot_period*rot_now_time ;
		// 0～360の範囲に収める
		if ( dir_angle > 360.0f ) dir_angle -= 360.0f;
		if ( dir_angle < 0.0f ) dir_angle += 360.0f;
		if ( cam_angle > 360.0f ) cam_angle -= 360.0f;
		if ( cam_angle < 0.0f ) cam_angle += 360.0f;
		
		rot_now_time += dtime;

		// 終了？
		if ( rot_now_time >= rot_period ){
			dir_angle = g_angle;
			cam_angle = g_camangle;
			fAnimR = false;
			fAnimRGoal = true;			
		}
	}

	
}
