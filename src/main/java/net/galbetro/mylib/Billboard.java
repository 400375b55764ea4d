/*
 * Draws a textured quad in 3D with OpenGL ES 1.x and runs simple timed animations on it. paint
 * turns the quad toward the camera or to a fixed heading, picks one cell of a texture sheet by
 * frame number, can scroll or repeat the texture coordinates, sets a blend function, and can
 * project four corners to screen pixels. calcState builds the same kind of transform into one of
 * two mMatrix buffers instead of the GL stack. exec is called once per tick with the elapsed time
 * and advances flip-book, move, scale, color and rotation animations in that order; each is armed
 * by its start method and stops itself at its goal by clearing its running flag and setting its
 * goal flag.
 */
package net.galbetro.mylib;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class Billboard {

    public float x,y,z;
    /**
     * dir is the heading in degrees about the y axis, used by paint and calcState only when fLook
     * is false and written by the rotation animation; dir_x is a tilt in degrees about the x axis.
     */
    public float dir,dir_x;
    public float r,g,b;
    public float alpha;
    public float scale;
    public float width,height;
    /**
     * Only the value 7 changes anything in paint: the quad is then drawn half its height higher
     * than y.
     */
    public int posType;
    public boolean fLook;                                   // trueだとｶﾒﾗに向く.
    public int frame;                                       // ﾃｸｽﾁｬの描画ﾌﾚｰﾑ.
    public mTexture tex;
    public boolean fZRotate;                                // z回転ﾌﾗｸﾞ.
    public boolean fPrevZ;                                  // 先にz回転を行う.
    public float zAngle;                                    // 回転角.
    public boolean fBothFace;                               // 両面表示ﾌﾗｸﾞ.
    /**
     * Any value outside 1 to 3 falls back to standard alpha blending; 2 sets no blend function, so
     * the last one set stays in effect.
     */
    public int blend;                                       // 0:標準 1:加算 2:半加算 3:乗算.
    public boolean visible;
    public boolean fGetScreenRect;                          // スクリーン上の矩形を取得.
    public boolean fGetRectOnly;                            // 画面の更新を行わない(矩形取得のみ).
    private boolean fUVAnim;
    public boolean fRepeat;
 
    /**
     * ru and rv become the right-edge u and the bottom-edge v while repeat mode is on; with left
     * and top edges at 0, values above 1 tile the texture that many times.
     */
    public float ru,rv;
    /**
     * wcount and hcount are the sheet's columns and rows; every UV formula divides by them, so
     * they must be nonzero before setFrame or calcTexPos runs with a texture.
     */
    public int hcount,wcount;
    /**
     * Holds the cell of the frame chosen by the last setTexture or setFrame; the UV scroll offsets
     * from it, and stopUVAnim, stopRepeat and paint's repeat cleanup copy it back into uvBuffer.
     */
    private float src_uv[] = new float[8];                  // 標準のUV座標.
    public float[] uvBuffer = new float[8];                 // 矩形のﾃｸｽﾁｬ座標バッファ.
    /**
     * Filled from the GL modelview matrix during paint when fGetScreenRect is set, and read
     * afterwards by getViewPosition.
     */
    public float[] mvm = new float[16];                     // スクリーン上の矩形取得用変数.  
    public float[] prm = new float[16];
    private FloatBuffer fb_mvm = Utility.makeFloatBuffer(mvm);
    private FloatBuffer fb_prm = Utility.makeFloatBuffer(prm);
    public float[] viewRect = new float[8];                 // 矩形－スクリーン座標.
    private FloatBuffer fb_uv = Utility.makeFloatBuffer(uvBuffer);
    private float[] eyePos = new float[4];
    private float[] clipPos = new float[4];
    mMatrix matrix[]= new mMatrix[2];
    /**
     * Total cell count, wcount*hcount; frame wraps to 0 on reaching it.
     */
    public int aframe;

    /*********************************
        ｱﾆﾒｰｼｮﾝ用変数
    *********************************/
    // paraAnim
    long baseTime,nextTime;
    boolean fStopEnd;
    boolean animFinish;
    /**
     * In each animation group below the fAnim flag means running and the Goal flag is set once it
     * reaches its end; exec tests only the running flags.
     */
    public boolean fAnimP,fAnimPGoal;
    boolean fAnimPRepeat;

    // scaleAnim
    float s_scale, g_scale;
    long scale_period,scale_now_time;
    public boolean	fAnimS, fAnimSGoal;

    // rotAnim
    float s_angle,g_angle;
    long rot_period,rot_now_time;
    public boolean fAnimR, fAnimRGoal;

    // colorAnim
    float s_r,s_g,s_b,s_a;
    float g_r,g_g,g_b,g_a;
    long color_period,color_now_time;
    public boolean fAnimC,fAnimCGoal;
    
    // moveAnim
    float move_sx,move_sy,move_sz;
    float move_gx,move_gy,move_gz;
    float delta_x,delta_y,delta_z;
    long move_period,move_now_time;
    /**
     * Set together with x, y and z by setPosition; the animations below change x, y and z but not
     * these.
     */
    public float bx,by,bz;                                  // ﾍﾞｰｽ座標.
    public boolean fAnimT,fAnimTGoal;
	float[] ftemp = new float[3];
	double[] dtemp = new double[10];

    /**
     * cw and ch become width and height, which paint and calcState divide by 100 for their scale
     * factors; tpos becomes posType. The quad starts white, opaque, visible, camera-facing and
     * without a texture.
     */
    public Billboard(float x,float y,float z,float cw,float ch,int tpos){
        this.x = x;
        this.y = y;
        this.z = z;
        dir = 0.0f;
        dir_x = 0.0f;

        r = g = b = 1.0f;
        alpha = 1.0f;
        scale = 1.0f;

        // ｻｲｽﾞの設定.
        width = cw;
        height = ch;

        // 表示ﾓｰﾄﾞの設定.
        posType = tpos;
        fLook = true;

        frame = 0;
        tex = null;
        fZRotate = false;
        fPrevZ = true;
        zAngle = 0.0f;
        fBothFace = true;
        blend = 0;
        visible = true;
        fGetScreenRect = false;
        fGetRectOnly = false;
        fUVAnim = false;
        fRepeat = false;

        // mMatrixの設定.
        matrix = new mMatrix[2];
        matrix[0] = new mMatrix();
        matrix[1] = new mMatrix();

        /*********************************
         アニメ変数初期化
        *********************************/
        baseTime = nextTime = 0;
        fStopEnd = false;
        animFinish = false;

        fAnimP = fAnimPGoal = false;
        fAnimPRepeat = false;

        fAnimT = fAnimTGoal = false;
        fAnimS = fAnimSGoal = false;
        fAnimC = fAnimCGoal = false;
        fAnimR = fAnimRGoal = false;
    }


    // テクスチャの設定(テクスチャ,横コマ数,縦コマ数).
    public void setTexture(mTexture t,int cw,int ch){
        // Resets to frame 0 and stores the grid; a null texture still updates the grid counts but
        // leaves both UV arrays as they were.
        tex = t;
        frame = 0;
        wcount = cw;
        hcount = ch;
        aframe = cw*ch;
        frame = 0;

        // UV座標の算出.
        if(t != null){
            // calcTexPos writes frame 0's cell into uvBuffer and the lines below store the same
            // cell in src_uv. The pairs run (u0,v0), (u0,v1), (u1,v0), (u1,v1) for the triangle
            // strip; in a 4x2 sheet frame 0 spans u 0 to 0.25 and v 0 to 0.5.
            calcTexPos();
            src_uv[0] = (frame%wcount)*(1.0f/wcount);
            src_uv[1] = (frame/wcount)*(1.0f/hcount);

            src_uv[2] = (frame%wcount)*(1.0f/wcount);
            src_uv[3] = (frame/wcount+1)*(1.0f/hcount);

            src_uv[4] = (frame%wcount+1)*(1.0f/wcount);
            src_uv[5] = (frame/wcount)*(1.0f/hcount);

            src_uv[6] = (frame%wcount+1)*(1.0f/wcount);
            src_uv[7] = (frame/wcount+1)*(1.0f/hcount);
        }
    }

    // フレーム番号をセット.
    public void setFrame(int f){
        // 最大番号以上の場合.
        if(f >= aframe)
            frame = 0;
        // それ以外は番号をセット.
        else
            frame = f;

        // UV座標を算出.
        calcTexPos();
        // Numbers at or past aframe jump to 0 rather than wrapping by modulo, so with aframe 8 a
        // request for 9 shows frame 0. src_uv is refreshed too, unlike in nextFrame, so a later
        // stopUVAnim or stopRepeat returns to this frame's cell.
        src_uv[0] = (frame%wcount)*(1.0f/wcount);
        src_uv[1] = (frame/wcount)*(1.0f/hcount);

        src_uv[2] = (frame%wcount)*(1.0f/wcount);
        src_uv[3] = (frame/wcount+1)*(1.0f/hcount);

        src_uv[4] = (frame%wcount+1)*(1.0f/wcount);
        src_uv[5] = (frame/wcount)*(1.0f/hcount);

        src_uv[6] = (frame%wcount+1)*(1.0f/wcount);
        src_uv[7] = (frame/wcount+1)*(1.0f/hcount);
    }

    // 次のフレームへ.
    public void nextFrame(){
        // Only uvBuffer moves to the new cell; src_uv keeps the cell from the last setTexture or
        // setFrame.
        frame++;
        if(frame==aframe)frame=0;

        // UV座標の算出.
        calcTexPos();
    }

    // 次のフレームへ.
    public void nextFrameT(long delta_time){
        // Advances at most one frame per call and drops any time beyond baseTime: with baseTime
        // 100 a delta of 250 moves one frame and leaves nextTime at 0.
        nextTime += delta_time;
        if(nextTime >= baseTime)
        {
            // 時間のﾘｾｯﾄ(次ﾌﾚｰﾑの起動を待つ).
            nextTime = 0;

            // 次のﾌﾚｰﾑへ.
            nextFrame();
        }
    }


    // UVｱﾆﾒｰｼｮﾝ開始.
    public void startUVAnim(float paramu, float paramv){
        // paramu and paramv are added to the u and v coordinates once per paint call, so the
        // scroll speed follows the paint rate rather than elapsed time; the counters restart at 0.
        fUVAnim = true;
        uanim = paramu;
        vanim = paramv;
        uframe = 0;
        vframe = 0;
    }

    // UVｱﾆﾒｰｼｮﾝ終了.
    public void stopUVAnim(){
        // Puts the unshifted cell back so the next paint draws it without offset.
        fUVAnim = false;
        for(int i=0;i<8;i++)
            uvBuffer[i] = src_uv[i];
    }

    // ﾘﾋﾟｰﾄﾓｰﾄﾞ用ﾊﾟﾗﾒｰﾀ設定.
    public void startRepeat(float u, float v) {
        // Takes effect in paint, which overwrites the right and bottom edges with u and v for each
        // draw and restores them afterwards.
        fRepeat = true;
        ru = u;
        rv = v;
    }

    // ﾘﾋﾟｰﾄﾓｰﾄﾞ用ﾊﾟﾗﾒｰﾀ解除.
    public void stopRepeat() {
        fRepeat = false;
        for(int i=0;i<8;i++)
            uvBuffer[i] = src_uv[i];
    }

    /**
     * モデルを描画.
     * 
     * @param g3d G3Dクラスのインスタンス
     * @param prevCalc	未使用
     */
    public void paint(G3D g3d,boolean prevCalc){
        // Draws with whatever vertex arrays are current and leaves the caller's modelview matrix
        // as it found it; prevCalc is not read. A hidden quad changes nothing, including its UV
        // scroll counters.
        if(!visible)
        	return;
        
        float angle=0.0f;

        // カメラを向かせる.
        if(fLook){
            // Facing the camera uses 180 minus the camera heading, moved into range when negative:
            // a heading of 270 gives -90, drawn as 270.
            angle = 180.0f-g3d.cam.dir_angle;
            if(angle < 0.0f)
                angle += 360.0f;
        }
        // カメラを向かない場合.
        else
            angle = dir;

        // ﾃｸｽﾁｬが割り当てられていない場合.
        if(tex == null){
            // Texturing and the coordinate array are switched off for an untextured quad and
            // switched back on after drawing, so later draws keep them.
            g3d.gl.glDisable(GL11.GL_TEXTURE_2D);
            g3d.gl.glDisableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
        }
        else{
            // ﾚﾝﾀﾞﾀから最後に描画したﾃｸｽﾁｬと現在描画したいﾃｸｽﾁｬが同じ場合は
            // ﾃｸｽﾁｬのｾｯﾄを行わない.
            if(G3D.prevTexID != tex.texID){
                // G3D.prevTexID is shared by every quad, so the bind is skipped when the previous
                // draw used the same texture id.
                G3D.prevTexID = tex.texID;
                g3d.gl.glBindTexture(GL10.GL_TEXTURE_2D,tex.texID);

                // ﾘﾋﾟｰﾄﾓｰﾄﾞ
                if(fRepeat || fUVAnim){
                    // The wrap mode is only set when the bind above happens; a texture already
                    // bound keeps whatever wrap mode it has.
                    g3d.gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
                    g3d.gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);
                }
            }

            // 描画時のUV座標を設定.
            // ﾘﾋﾟｰﾄﾓｰﾄﾞ.
            if(fRepeat){
                // Indices 4 and 6 are the right-edge u values and 3 and 7 the bottom-edge v
                // values; they are restored from src_uv after the draw.
                uvBuffer[4] = uvBuffer[6] = ru;
                uvBuffer[3] = uvBuffer[7] = rv;
            }
            // UVｱﾆﾒｰｼｮﾝ.
            else if(fUVAnim){
                // The current offsets are applied first and the counters advanced after, so the
                // first paint after startUVAnim draws the unshifted cell.
                for(int i=0;i<4;i++)
                    uvBuffer[i*2] = src_uv[i*2]+uanim*uframe;

                for(int i=0;i<4;i++)
                    uvBuffer[i*2+1] = src_uv[i*2+1]+vanim*vframe;

                // When the next offset would pass the cell's width or height, the coordinates and
                // counter reset before the upload, so that paint draws the unshifted cell. With a
                // cell 0.25 wide and uanim 0.1, paints draw offsets 0, 0.1 and then 0, because the
                // third sees 0.3 > 0.25.
                uframe++;
                vframe++;

                // UVｱﾆﾒｰｼｮﾝ.
                if(uanim*uframe >  src_uv[4]-src_uv[0]){
                    for(int i=0;i<4;i++)
                        uvBuffer[i*2] = src_uv[i*2];
                    uframe = 0;
                }

                if(vanim*vframe > src_uv[3]-src_uv[1]){
                    for(int i=0;i<4;i++)
                        uvBuffer[i*2+1] = src_uv[i*2+1];
                    vframe = 0;
                }
            }
            // uvBuffer is passed into fb_uv here, and glTexCoordPointer then points GL at fb_uv
            // for this draw.
            Utility.setFloatBuffer(fb_uv, uvBuffer);

            g3d.gl.glTexCoordPointer(2,GL10.GL_FLOAT,0,fb_uv);
        }

        // ﾌﾞﾚﾝﾃﾞｨﾝｸﾞﾓｰﾄﾞ.
        switch(blend){
          // 加算.
          case 1:
            // Additive: the source, weighted by its alpha, is added to what is already drawn.
            g3d.gl.glBlendFunc(GL10.GL_SRC_ALPHA,GL10.GL_ONE);
            break;
          // 半加算は未実装.
          case 2:
            break;
          // 乗算.
          case 3:
            g3d.gl.glBlendFunc(GL10.GL_ZERO,GL10.GL_SRC_COLOR);
            break;
          default:
            // Covers blend 0 and any unlisted value.
            g3d.gl.glBlendFunc(GL10.GL_SRC_ALPHA,GL10.GL_ONE_MINUS_SRC_ALPHA);
            break;
        }

        // 行列を退避.
        g3d.gl.glPushMatrix();
        
        
        // For posType 7 the draw point moves up by half the height; x and z stay as given.
        float draw_x,draw_y;
        // 位置の補正.
        if(posType != 7){
            draw_x = x;
            draw_y = y;
        }
        else{
            draw_x = x;
            draw_y = y+height/2.0f;
        }

        // 位置をｾｯﾄ.
        g3d.gl.glTranslatef(draw_x,draw_y,z);

        // z軸回転前に回転を行う.
        if(!fPrevZ && fZRotate)
            g3d.gl.glRotatef(zAngle,0,0,1);
        // y軸回転.
        g3d.gl.glRotatef(angle,0,1,0);
        // x軸回転.
        g3d.gl.glRotatef(dir_x,1.0f,0,0);

        // z軸回転後に回転を行う.
        if(fPrevZ && fZRotate)
            g3d.gl.glRotatef(zAngle,0,0,1);

        // 拡大率をｾｯﾄ.
        g3d.gl.glScalef((width*scale)/100.0f,(height*scale)/100.0f,scale);
        // GL applies the rotations above to the vertices in reverse call order, so with fPrevZ
        // true the z rotation, called last, spins the quad in its own plane before the x tilt and
        // y heading. The scale divides width and height by 100, so width 50 at scale 2 gives an x
        // factor of 1.0.
        g3d.gl.glColor4f(r,g,b,alpha);

        // 描画する場合.
        // ---------------------------
        // Triangle Stripで２Ｄ矩形を描画.
        // ---------------------------
        if(!fGetRectOnly)
            g3d.gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP,0,4);

        // 画面上の矩形を取得.
        if(fGetScreenRect){
        	// Runs whether or not the draw above happened, so the rectangle can be measured alone;
        	// the corners come from g3d.screenPos as four x, y, z, w groups.
        	Vector3D  corner =  new Vector3D();
        	Vector3D  eyeCorner = new Vector3D();
            // Read inside the push, so mvm holds this quad's full translate, rotate and scale.
            g3d.gl.glGetFloatv(GL11.GL_MODELVIEW_MATRIX , mvm, 0);
        	for(int i = 0 ; i < 4;i++){
        		corner.x = g3d.screenPos[i*4 + 0];
        		corner.y = g3d.screenPos[i*4 + 1];
        		corner.z = g3d.screenPos[i*4 + 2];
        		corner.w = g3d.screenPos[i*4 + 3];

        		// Each corner goes from model space to eye space with mvm and then through
        		// g3d.prm.
        		Utility.mulMatrixV(corner , mvm , eyeCorner );
        		Utility.mulMatrixV(eyeCorner , g3d.prm,corner );
        		// --------------------------------
        		// 除算した値を画面上のXY座標に変換
        		// --------------------------------
        		viewRect[i*2 + 0] = (corner.x / corner.z + 1.0f)*(g3d.screen_width/2.0f);
        		// After dividing by z, a ratio of -1 maps to pixel 0 and 1 to the full width; y is
        		// flipped, so a ratio of 1 lands on the top row.
        		viewRect[i*2 + 1] = ( 1.0f - corner.y / corner.z)*(g3d.screen_height/2.0f);
        	}
        }

        // Restores the caller's modelview matrix, discarding the quad's transforms.
        g3d.gl.glPopMatrix();

        // ﾃｸｽﾁｬが割り当てられていない場合.
        if(tex == null){
            g3d.gl.glEnable(GL10.GL_TEXTURE_2D);
            g3d.gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        }
        else{
            // ﾘﾋﾟｰﾄﾓｰﾄﾞ.
            if(fRepeat){
                // リピート用倍率を標準の状態へ
                uvBuffer[4] = src_uv[4];
                // Only the edges that repeat mode overwrote are restored; the left u and top v
                // were never changed.
                uvBuffer[3] = src_uv[3];
                uvBuffer[6] = src_uv[6];
                uvBuffer[7] = src_uv[7];
            }
        }
    }

    // 位置設定.
    public void setPosition(float x,float y,float z){
        // Also records the position in bx, by and bz.
        this.x = bx = x;
        this.y = by = y;
        this.z = bz = z;
    }

    // 定義ベクトルと現在の行列、射影変換行列からスクリーン座標を取得.
	public void getViewPosition(G3D g3d, float[] v){
		// 計算結果, [0]-->x, [1]-->y, [2]-->z, [3]-->w
		eyePos[0] = v[0] * mvm[0]  + v[1] * mvm[4]   + v[2] * mvm[8]  + v[3] * mvm[12];    // x0 * m0 + y0 * m4 + z0 * m8   + w0 * m12
		// Projects the point v (x, y, z, w) with mvm from the last paint that had fGetScreenRect
		// set and then with this quad's prm, both read column-major as OpenGL stores them, and
		// writes pixel coordinates back into v[0] and v[1]. v needs at least four elements.
		eyePos[1] = v[0] * mvm[1]  + v[1] * mvm[5]   + v[2] * mvm[9]  + v[3] * mvm[13];   // x0 * m1 + y0 * m5 + z0 * m9   + w0 * m13
		eyePos[2] = v[0] * mvm[2]  + v[1] * mvm[6]   + v[2] * mvm[10] + v[3] * mvm[14];   // x0 * m2 + y0 * m6 + z0 * m10  + w0 * m14
		eyePos[3] = v[0] * mvm[3]  + v[1] * mvm[7]   + v[2] * mvm[11] + v[3] * mvm[15];   // x0 * m3 + y0 * m7 + z0 * m11  + w0 * m15
		
		// 計算結果, [0]-->x, [1]-->y, [2]-->z, [3]-->w
		clipPos[0] = eyePos[0] * prm[0]  + eyePos[1] * prm[4]   + eyePos[2] * prm[8]  + eyePos[3] * prm[12];    // x0 * m0 + y0 * m4 + z0 * m8   + w0 * m12
		clipPos[1] = eyePos[0] * prm[1]  + eyePos[1] * prm[5]   + eyePos[2] * prm[9]  + eyePos[3] * prm[13];   // x0 * m1 + y0 * m5 + z0 * m9   + w0 * m13
		clipPos[2] = eyePos[0] * prm[2]  + eyePos[1] * prm[6]   + eyePos[2] * prm[10] + eyePos[3] * prm[14];   // x0 * m2 + y0 * m6 + z0 * m10  + w0 * m14
		clipPos[3] = eyePos[0] * prm[3]  + eyePos[1] * prm[7]   + eyePos[2] * prm[11] + eyePos[3] * prm[15];   // x0 * m3 + y0 * m7 + z0 * m11  + w0 * m15
		
		// スクリーン座標をセット
		v[0] = ( (clipPos[0] / clipPos[2]) + 1.0f )*(g3d.DEFAULT_SCREEN_WIDTH/2.0f);
		// Uses the G3D default screen size rather than the screen_width and screen_height that
		// paint uses; as in paint, the division is by the third component.
		v[1] = ( (1.0f - (clipPos[1] / clipPos[2])) )*(g3d.DEFAULT_SCREEN_HEIGHT/2.0f);
    }
    
    
    /**
     * Swaps the texture, makes w and h the quad size, and derives the grid from them, truncating:
     * img.width 256 with w 64 gives 4 columns. A null image keeps the old grid. The UVs stay as
     * they were until the next setFrame, nextFrame or setTexture.
     */
    public void changeImg(mTexture img,float w,float h){
        tex = img;
        width = w;
        height = h;
        frame = 0;
        if(img != null){
            wcount = (int)(img.width/w);
            hcount = (int)(img.height/h);
        }
        aframe = wcount*hcount;
    }

    public void setColor(float cr,float cg,float cb,float ca){
        r = cr;
        g = cg;
        b = cb;
        alpha = ca;
    }

    // 現在のフレームからUV座標を算出.
    private void calcTexPos(){
        // The column is frame % wcount and the row is frame / wcount: in a 4x2 sheet frame 5 is
        // column 1, row 1, spanning u 0.25 to 0.5 and v 0.5 to 1.0. Without a texture nothing
        // changes.
        if(tex != null){
            uvBuffer[0] = (frame%wcount)*(1.0f/wcount);
            uvBuffer[1] = (frame/wcount)*(1.0f/hcount);

            uvBuffer[2] = (frame%wcount)*(1.0f/wcount);
            uvBuffer[3] = (frame/wcount+1)*(1.0f/hcount);

            uvBuffer[4] = (frame%wcount+1)*(1.0f/wcount);
            uvBuffer[5] = (frame/wcount)*(1.0f/hcount);

            uvBuffer[6] = (frame%wcount+1)*(1.0f/wcount);
            uvBuffer[7] = (frame/wcount+1)*(1.0f/hcount);
        }
    }

    /**
     * 座標計算.
     * @param g3d G3Dクラスのインスタンス
     * @param buf buffer番号
     */
    public void calcState(G3D g3d,int buf){
        // Builds the transform into matrix[buf] rather than the GL stack; buf must be 0 or 1. The
        // heading here is the camera heading itself, reduced once when 360 or more, not the
        // 180-minus form paint uses, and angles go to radians through Utility.getRad.
        if(!visible)
            return;

        float angle=0.0f;

        // カメラを向かせる.
        if(fLook){
            angle = g3d.cam.dir_angle;
            if(angle >= 360.0f)
                angle -= 360.0f;
        }
        // カメラを向かない場合.
        else
            angle = dir;

        // 位置の補正.
        matrix[buf].setIdentity();
        // The steps run translate, rotations, scale, with no posType offset; the z rotation comes
        // before the y and x rotations when fPrevZ is set and after them otherwise.
        matrix[buf].translate(x, y, z);

        // z軸回転前に回転を行う.
        if(fPrevZ && fZRotate)
            matrix[buf].rotate(0.0f, 0.0f, Utility.getRad(zAngle));

        matrix[buf].rotate(0.0f, Utility.getRad(angle), 0.0f);
        matrix[buf].rotate(Utility.getRad(dir_x), 0.0f, 0.0f);

        // z軸回転後に回転を行う.
        if(!fPrevZ && fZRotate)
            matrix[buf].rotate(0.0f, 0.0f, Utility.getRad(zAngle));

        matrix[buf].scale((width*scale)/100.0f,(height*scale)/100.0f,scale);
    }
    
    // 解放処理(現在は何もしない).
    public void end(){
    }

    //----------------------------------
    //  ｱﾆﾒｰｼｮﾝ処理.
    //----------------------------------
    public void exec(long delta_time){
        // Hidden quads skip every animation and gather no time, so they resume where they stopped
        // once shown again.
        if(!visible) return;

        // 各ｱﾆﾒｰｼｮﾝの実行(優先度).
        // 1.パラパラ.
        // 2.移動.
        // 3.拡大縮小.
        // 4.色変化.
        // 5.回転.
        if(fAnimP)
            execParaAnim(delta_time);
        if(fAnimT)
            execTransAnim(delta_time);
        if(fAnimS)
            execScaleAnim(delta_time);
        if(fAnimC)
            execColorAnim(delta_time);
        if(fAnimR)
            execRotAnim(delta_time);

    }

    // ｱﾆﾒｰｼｮﾝの解除.
    public void stopAnimAll(){
        // Only the running flags drop; every value stays where its animation left it and the Goal
        // flags are unchanged.
        fAnimP = false;
        fAnimT = false;
        fAnimS = false;
        fAnimC = false;
        fAnimR = false;
    }

    // パラパラアニメ用.
    public void startParaAnim(int s_f,int g_f,long period,boolean fR){
        // s_f becomes the current frame at once; fR chooses between cycling and stopping on g_f.
        fAnimP = true;
        fAnimPGoal = false;
        fAnimPRepeat = fR;
        if(fR)				// リピートオン.
            fStopEnd = false;
        else
            fStopEnd = true;

        s_frame = s_f;
        frame = s_f;
        g_frame = g_f;

        // フレームが同じ場合の対策.
        int delta = g_frame-s_frame;
        // baseTime is the time per frame: frames 0 to 4 over 400 gives 100 per frame; equal start
        // and goal frames divide by 1 instead of 0.
        baseTime = period/( (delta!=0)?(delta):(1) );
        nextTime = 0;
    }

    public void execParaAnim(long delta_time){
        // The goal test runs after advancing, so a one-shot run stops on the first tick that lands
        // on g_frame; frames wrap at aframe, so a goal below the start is reached after wrapping.
        // With repeat on nothing stops it, and it cycles through all aframe frames.
        nextFrameT(delta_time);
        if(!fAnimPRepeat){
            if(frame == g_frame){
                // 動作の停止.
                fAnimPGoal = true;
                fAnimP = false;
            }
        }
    }
    /**
     * Start and goal frames of the flip-book animation.
     */
    int s_frame,g_frame;

    /*********************************
     移動アニメ.
    *********************************/
    public void startTransAnim(float sx,float sy,float sz,float gx,float gy,float gz,long period){
        // The quad jumps to the start point at once.
        x = sx;
        y = sy;
        z = sz;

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

    // 位置変更アニメ.
    public void execTransAnim(long delta_time){
        if(!fAnimTGoal){
            move_now_time += delta_time;

            // Linear in time: from x 0 to 100 over 1000, 250 elapsed gives 25.
            x = move_sx + ((move_gx-move_sx)/move_period)*move_now_time;
            y = move_sy + ((move_gy-move_sy)/move_period)*move_now_time;
            z = move_sz + ((move_gz-move_sz)/move_period)*move_now_time;
        }

        // Reaching or passing the period snaps to the goal and ends the run, so a zero period
        // finishes on its first tick.
        if(move_now_time >= move_period){
            fAnimT = false;						// 移動アニメ.
            fAnimTGoal = true;					// 移動アニメゴールフラグ.
            x = move_gx;
            y = move_gy;
            z = move_gz;
        }
    }

    /**
     * Scale jumps to sscale at once; execScaleAnim then interpolates linearly and snaps to gscale
     * when the period is reached.
     */
    public void startScaleAnim(float sscale,float gscale,long period){
        fAnimS = true;
        fAnimSGoal = false;

        s_scale = sscale;
        g_scale = gscale;

        scale_period = period;
        scale_now_time = 0;
        scale = s_scale;
    }

    public void execScaleAnim(long delta_time){
        if(fAnimS == true && fAnimSGoal == false){
            scale_now_time += delta_time;
            scale = s_scale+((g_scale-s_scale)/scale_period)*scale_now_time;
            if(scale_now_time >= scale_period){
                scale = g_scale;
                fAnimS = false;
                fAnimSGoal = true;
            }
        }
    }

    /*********************************
     カラーアニメ.
    *********************************/
    public void startColorAnim(float sr,float sg,float sb,float sa,float gr,float gg,float gb,float ga,long period){
        // The color jumps to the start values at once.
        fAnimC = true;
        fAnimCGoal = false;

        s_r = sr;
        r = sr;
        s_g = sg;
        g = sg;
        s_b = sb;
        b = sb;
        s_a = sa;
        alpha = sa;

        g_r = gr;
        g_g = gg;
        g_b = gb;
        g_a = ga;

        color_period = period;
        color_now_time = 0;
    }

    public void execColorAnim(long delta_time){
        if(fAnimC == true && fAnimCGoal == false){
            float fr,fg,fb,fa;
            // Each channel multiplies before dividing: alpha 1 to 0 over 500 gives 0.6 after 200.
            color_now_time += delta_time;

            // 各色を算出.
            fr = r = s_r+(((g_r-s_r)*color_now_time)/color_period);
            fg = g = s_g+(((g_g-s_g)*color_now_time)/color_period);
            fb = b = s_b+(((g_b-s_b)*color_now_time)/color_period);
            fa = alpha = s_a+(((g_a-s_a)*color_now_time)/color_period);

            // 条件.
            if(fr>1.0f)r=1.0f;
            // Values along the way are clamped to 0..1; fr to fa keep the unclamped values that
            // the upper tests read.
            if(fg>1.0f)g=1.0f;
            if(fb>1.0f)b=1.0f;
            if(fa>1.0f)alpha=1.0f;

            if(r < 0.0f)r=0.0f;
            if(g < 0.0f)g=0.0f;
            if(b < 0.0f)b=0.0f;
            if(alpha < 0.0f)alpha=0.0f;

            // The final values are the goals as given, without clamping.
            if(color_now_time >= color_period){
                r = g_r;
                g = g_g;
                b = g_b;
                alpha = g_a;

                fAnimC = false;
                fAnimCGoal = true;
            }
        }
    }

    /**
     * Sets dir at once; paint and calcState use dir only while fLook is false.
     */
    public void startRotAnim(float s_a, float g_a, long period){
        s_angle = dir = s_a;
        g_angle = g_a;
        rot_period = period;
        rot_now_time = 0;
        fAnimR = true;
        fAnimRGoal = false;
    }

    public void execRotAnim(double delta_time){
        // dir is computed from the time before this tick is added, so it lags a step: 0 to 90 over
        // 300 with ticks of 100 gives 0, 30, then 90 on the third tick, when the period is
        // reached.
        dir = s_angle + ((g_angle-s_angle)/rot_period)*rot_now_time;

        // 方向の正規化.
        if(dir > 360.0f)
            dir -= 360.0f;
        // Only one wrap is applied and exactly 360 is kept; the final goal angle is not
        // normalised.
        if(dir < 0.0f)
            dir += 360.0f;

        // The double delta is added to a long, so the compound assignment truncates the sum.
        rot_now_time += delta_time;
        if(rot_now_time >= rot_period){
            dir = g_angle;
            fAnimR = false;					// 移動アニメ.
            fAnimRGoal = true;
        }
    }

    // ｱﾆﾒｰｼｮﾝ用
    private float uanim,vanim;
    /**
     * Paints counted since the UV scroll last wrapped, separately for u and v.
     */
    private int uframe,vframe;
}
