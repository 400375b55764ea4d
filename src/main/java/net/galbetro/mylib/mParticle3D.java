package net.galbetro.mylib;

/**
 * Particle emitter that reuses a fixed ring of Billboard objects. run adds the frame time to a
 * counter. Once the counter passes a jittered spawn interval while the emitter is started, run
 * resets the next billboard with position, colour fade-in, and randomised lifetime, scale and
 * velocity. It then calls exec on each visible billboard to move it, rotate it, fade it near the
 * end of its life and hide it afterwards. start and stop only toggle spawning, optionally hiding
 * every particle.
 */
public class mParticle3D {
	float[]			color = new float[ 3 ];
	float			alpha;
	float			pos_x, pos_y, pos_z;
	float			v_x, v_y, v_z;
	
	long	life, anim_time;
	double	span, now_span, next_span;
	int		p_num, now_p;
	mTexture	imgObj;
	
	Billboard[]	bils;
	boolean		fRotate, fRun, fAutoRole;
	float		angle, auto_role_angle;
	int			blend_mode;
	long		next_life;
	
	//コンストラクタ
	//	img:使用する画像
	//	w, h:1つのパーティクルの幅と高さ
	//	f_w, f_h:画像の分割数
	//	num:パーティクル数
	public mParticle3D( mTexture img, float w, float h, int f_w, int f_h, int num )
	{
		p_num = num;
		now_p = 0;
		
		now_span = 0;
		
		bils  = new Billboard[ num ];
		imgObj = img;
		
		fRotate = false;
		fRun = false;
		fAutoRole = false;
		
		int i;
		for ( i =0; i < num; ++i ) {
			bils[ i ] = new Billboard( 0, 0, 0, w, h, 0 );
			bils[ i ].setTexture( img, f_w, f_h );
			bils[ i ].visible = false;
			bils[ i ].fAnimPRepeat = true;	//animpattern終了時に先頭に戻る
		}
		
		color[ 0 ] = color[ 1 ] = color[ 2 ] = 1.0f;
		alpha = 1.0f;
		
		anim_time = 100;
		
		blend_mode = 0;
	}
	
	public void setPosition( float x, float y, float z ){
		pos_x = x; pos_y = y; pos_z = z;
	}
	
	public void setLife( long l, long s ){
		int ra;
		int d;
		
		life = l; //パーティクルの寿命
		span = s;	//１fあたりの生成間隔
		
		ra = Utility.getRand() % 10;
		if ( ra < 5 ) d = 1;
		else d = -1;
		// The interval is span plus or minus ra tenths of span: ra 3 gives 1.3 times span, and ra
		// 7 gives 0.3 times span.
		next_span = span + ( d * span / 10 * ra );
	}
	
	//パーティクルの速さ
	public void setVelocity( float vx, float vy, float vz ){
		v_x = vx;
		v_y = vy;
		v_z = vz;
	}
	
	//パーティクルの色
	public void setColor( float r, float g, float b ){
		color[ 0 ] = r;
		color[ 1 ] = g;
		color[ 2 ] = b;
	}
	
	//パーティクルの透明度
	public void setAlpha( float a ){
		alpha = a;
	}
	
	//ｺﾝｽﾄﾗｸﾀでは出現させた後、再生はﾕｰｻﾞ側で行う
	public void start( boolean fReset ){		// fReset:エフェクトの初期化？
		if ( fReset ) {
			for ( int i =0; i < p_num; ++i ) {
				bils[ i ].visible = false;
			}
		}
		
		fRun = true;
	}
	
	/*	nextSpanと経過時間を比べ、経過時間の方が大きかったら
		1パーティクル分表示
	*/
	public void run( long dtime )
	{	
		int ra;
		int d;
		
		now_span += dtime;	/*  FPSが設定値(例：30)に達していない場合、経過時間は1/FPS=33[ms]より大きくなる  */
		if ( now_span > next_span ) {
			now_span = 0;
			
			ra = Utility.getRand() % 10;
			if ( ra < 5 ) d = 1;
			else d = -1;
			next_span = span + ( d * span / 10 * ra );
			
			// bil[]を順番に再利用
			if ( fRun ) {
				bils[ now_p ].startColorAnim( color[ 0 ], color[ 1 ], color[ 2 ], 0.f,
											color[ 0 ], color[ 1 ], color[ 2 ], alpha, life / 10 );
				bils[ now_p ].visible = true;
				bils[ now_p ].setPosition( pos_x, pos_y, pos_z );
				bils[ now_p ].blend = blend_mode;
				
				// パーティクルの寿命をぶらす
				bils[ now_p ].dtemp[ 0 ] = 0;
				
				d = 1;
				ra = Utility.getRand() % 5;
				// ﾗﾝﾀﾞﾑ計算 (*-1)の確率
				if ( ( Utility.getRand() % 10 ) < 5 ) d = 1;
				else d = -1;
				
				// The lifetime is life plus or minus ra tenths with ra below 5, so life 1000 gives
				// 600 to 1400. dtemp[1] holds this lifetime, and dtemp[0], reset just above, holds
				// the age.
				bils[ now_p ].dtemp[ 1 ] = life + ( d * life / 10.0 * ra );
				bils[ now_p ].startParaAnim( 0, bils[ now_p ].aframe - 1, (long)bils[ now_p ].dtemp[ 1 ], true );
				
				d = 1;
				ra = Utility.getRand() % 5;
				if ( ( Utility.getRand() % 10 ) < 5 ) d = 1;
				else d = -1;
				
				// Scale likewise varies by up to 0.4 on either side of 1.
				bils[ now_p ].scale = 1 + d * ra * 0.1f;
				
				//割合
				double rate = ( v_x + v_y + v_z ) / 3.0;
				
				ra = Utility.getRand() % 10;
				if ( ( Utility.getRand() % 10 ) < 5 ) d = 1;
				else {
					d = -1;
					ra -= 5;
				}
				// Each velocity gets rate/20 per unit of ra, where rate is the mean of the three
				// set velocities, and the negative branch first lowers ra by 5. With rate 10 and
				// v_x 30, ra 6 gives 33, while ra 6 on the negative branch gives 29.5.
				bils[ now_p ].dtemp[ 3 ] = v_x + d * ra * rate / 20;
				ra = Utility.getRand() % 10;
				if ( ( Utility.getRand() % 10 ) < 5 ) d = 1;
				else {
					d = -1;
					ra -= 5;
				}
				bils[ now_p ].dtemp[ 4 ] = v_y + d * ra * rate / 20;
				ra = Utility.getRand() % 10;
				if ( ( Utility.getRand() % 10 ) < 5 ) d = 1;
				else {
					d = -1;
					ra -= 5;
				}
				bils[ now_p ].dtemp[ 5 ] = v_z + d * ra * rate / 20;
				
				// now_p wraps to 0, so once more particles have spawned than p_num, the oldest
				// billboard is restarted.
				++now_p;
				if ( now_p == p_num ) now_p = 0;
			}
		}
		
		for ( int i =0; i < p_num; ++i ) {
			if ( bils[ i ].visible ) exec( bils[ i ], dtime );
		}
	}
	
	public void stop( boolean fTerminate ) {	// fTerminate:描画中のエフェクトも終了させる？
		fRun = false;				//	「再生」フラグを倒す
		if ( fTerminate ) {
			for ( int i =0; i < p_num; ++i ) {
				bils[ i ].visible = false;	//	既に再生中のエフェクトも終了させる場合
			}
		}
	}
	
	public void exec( Billboard bil, long dtime )
	{
		// The position is bx, by, bz plus velocity times age divided by 1000, so velocity is per
		// 1000 units of dtime.
		bil.setPosition( (float)( bil.bx + bil.dtemp[ 3 ] * bil.dtemp[ 0 ] / 1000 ),
						(float)( bil.by + bil.dtemp[ 4 ] * bil.dtemp[ 0 ] / 1000 ),
						(float)( bil.bz + bil.dtemp[ 5 ] * bil.dtemp[ 0 ] / 1000 ) );
		bil.exec( anim_time );
		
		bil.dtemp[ 0 ] += dtime;		// 経過時間保存
		
		//auto role(画像の自動回転）
		if ( fAutoRole ) {
			bil.fZRotate = true;
			bil.zAngle += auto_role_angle;
			if ( bil.zAngle > 360f ) bil.zAngle -= 360f;
		}
		else bil.fZRotate = false;
		
		/*	寿命の4分の3を超えていたら徐々に消してく	*/
		if ( bil.dtemp[ 0 ] > ( bil.dtemp[ 1 ] / 4 * 3 ) ) {
			// After three quarters of the lifetime, alpha and scale each drop by dtime over a
			// quarter lifetime, clamped at 0. With lifetime 1000 and dtime 50, each call removes
			// 0.2.
			bil.alpha -= (float)( 1 * dtime / ( bil.dtemp[ 1 ] / 4 ) ) ;
			if ( bil.alpha < 0 ) bil.alpha = 0;
			
			bil.scale -= (float)( 1 * dtime / ( bil.dtemp[ 1 ] / 4 ) ) ;
			if ( bil.scale < 0 ) bil.scale = 0;
		}
		
		//	寿命を過ぎていたら非表示
		if ( bil.dtemp[ 0 ] > bil.dtemp[ 1 ] ) bil.visible = false;
	}
	
	//	自動回転
	public void setAutoRole( boolean fon, float angle ){
		fAutoRole = fon;
		auto_role_angle = angle;
	}

	public void draw( G3D g3d, float ofx, float ofy, int blend )
	{
		int i;
		for ( i =0; i < p_num; ++i ) {
			// blend replaces the blend mode that run set on each particle.
			bils[ i ].blend = blend;
			
			bils[ i ].paint( g3d, false );
		}
	}
	
	public void setAnimTime( long t ){
		anim_time = t;
	}
	
	// パーティクルのブレンドモード指定
	public void setBlendMode( int mode ){
		blend_mode = mode;
	}
	
};
