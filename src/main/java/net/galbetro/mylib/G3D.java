/*
 * Wraps a GL11 context to set up fixed-function 2D and 3D drawing state, camera transforms and
 * lights, and loads binary figure resources into vertex buffers. The constructor builds two shared
 * quads in GPU buffers: a 3D billboard with +z normals and a flat 2D square. A 3D frame goes
 * through bind3D, which resets caches, state and the light slots. It then calls startCam or
 * startCamP, which push the camera matrix and enable the registered lights, and ends with endCam,
 * whose glPopMatrix matches that push. bind2D switches to screen-space orthographic drawing. The
 * static prevTexID/prevVboID caches let setTexture skip redundant binds, and each bind method
 * resets them to -1.
 */
package net.galbetro.mylib;

import android.content.res.Resources;

import java.io.InputStream;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import net.galbetro.mylib.xsi.xsiModel;

public class G3D {
	/**
	 * Number of light slots; slot i is sent to GL_LIGHT0 + i when a camera starts.
	 */
	public static final int LIGHT_MAX=8;
	/**
	 * Shared across instances; -1 means nothing is cached, so the next setTexture binds
	 * unconditionally.
	 */
	public static int prevTexID, prevVboID;
	public float[] mvm=new float[16], prm=new float[16];//model view matrix and projection matrix
	public int[] viewport=new int[4];//view port
//	按照mv_mat,prmat,vpsize顺序排列
	public float[] iv_mvm=new float[16],iv_prm=new float[16],iv_viewport=new float[16];
	/**
	 * Screen-to-world matrix, filled by startCam/startCamP when fMat is true and read by
	 * getScreenToWorldPos.
	 */
	public float[] iv_vpm=new float[16];
	public GL11 gl;
	public float DEFAULT_SCREEN_WIDTH, DEFAULT_SCREEN_HEIGHT;
	/**
	 * Center of the orthographic volume used by setParallelSize; set it before that call for it to
	 * take effect.
	 */
	private float center_x, center_y;
	public float screen_width, screen_height;
	/**
	 * s_width is the half-width of the frustum at the near plane.
	 */
	private float s_width, near, far;
	public Camera cam;

	private FloatBuffer fb0, fb1;
	public ShortBuffer sb0;
	/**
	 * Callers fill these between bind3D, which clears every slot, and startCam.
	 */
	public CLight[] lights=new CLight[LIGHT_MAX];
	private float[] bil_verBuffer;
	private float[] bil_norBuffer;
	public short[] bil_index;
	/**
	 * The billboard's four corners as x, y, 0, 1 groups, 16 floats in total.
	 */
	public float[] screenPos;

	/**
	 * vbo_bil holds 12 position floats followed by 12 normal floats; ibo_bil holds the indices
	 * 0..3.
	 */
	public int[] vbo_bil, ibo_bil;
	private float[] squareVertices;
	public int[] vbo_2d;
	private short[] squareIndex;
	public int calcBuffer, drawBuffer;

	/**
	 * Needs a current GL context, because buffers are generated and filled right away.
	 */
	public G3D(GL11 g, float w, float h) {
		gl = g;
		DEFAULT_SCREEN_WIDTH = w;
		DEFAULT_SCREEN_HEIGHT = h;
		prevTexID = -1;
		prevVboID = -1;
		center_x = 0.0f;
		center_y = 0.0f;
		screen_width = 0.0f;
		screen_height = 0.0f;
		near = 0.0f;
		far = 0.0f;
		cam = null;
		fb0 = null;
		fb1 = null;
		sb0 = null;
		int i;
		for (i = 0; i < LIGHT_MAX; i++) {
			lights[i] = null;
		}

		int j = 0;
		// billboard quad (4 vertices with normals facing +z)
		bil_verBuffer = new float[12];
		bil_norBuffer = new float[12];
		bil_index = new short[4];
		// Corners run top-left, bottom-left, top-right, bottom-right, so indices 0,1,2 and 1,2,3
		// together cover the square from -50 to 50.
		bil_verBuffer[j++] = -50;
		bil_verBuffer[j++] = 50;
		bil_verBuffer[j++] = 0;
		bil_verBuffer[j++] = -50;
		bil_verBuffer[j++] = -50;
		bil_verBuffer[j++] = 0;
		bil_verBuffer[j++] = 50;
		bil_verBuffer[j++] = 50;
		bil_verBuffer[j++] = 0;
		bil_verBuffer[j++] = 50;
		bil_verBuffer[j++] = -50;
		bil_verBuffer[j++] = 0;
		fb0 = Utility.makeFloatBuffer(bil_verBuffer);
		screenPos = new float[16];
		screenPos[0] = bil_verBuffer[0];
		screenPos[1] = bil_verBuffer[1];
		screenPos[2] = 0;
		screenPos[3] = 1;
		screenPos[4] = bil_verBuffer[3];
		screenPos[5] = bil_verBuffer[4];
		screenPos[6] = 0;
		screenPos[7] = 1;
		screenPos[8] = bil_verBuffer[6];
		screenPos[9] = bil_verBuffer[7];
		screenPos[10] = 0;
		screenPos[11] = 1;
		screenPos[12] = bil_verBuffer[9];
		screenPos[13] = bil_verBuffer[10];
		screenPos[14] = 0;
		screenPos[15] = 1;
		for (i = 0; i < 4; i++) {
			bil_norBuffer[i * 3 + 0] = 0.0f;
			bil_norBuffer[i * 3 + 1] = 0.0f;
			bil_norBuffer[i * 3 + 2] = 1.0f;
		}
		fb1 = Utility.makeFloatBuffer(bil_norBuffer);
		bil_index = new short[4];
		for (i = 0; i < 4; i++) {
			bil_index[i] = (short) i;
		}
		sb0 = Utility.makeShortBuffer(bil_index);

		vbo_bil = new int[1];
		gl.glGenBuffers(1, vbo_bil, 0);
		gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, vbo_bil[0]);
		// Reserves 96 bytes (12*4 + 12*4) without data; the two sub-uploads put positions at
		// offset 0 and normals at offset 48, the offset startBil uses for the normal pointer.
		gl.glBufferData(GL11.GL_ARRAY_BUFFER, bil_verBuffer.length * 4 + bil_norBuffer.length * 4, null, GL11.GL_STATIC_DRAW);
		gl.glBufferSubData(GL11.GL_ARRAY_BUFFER, 0, bil_verBuffer.length * 4, fb0);
		gl.glBufferSubData(GL11.GL_ARRAY_BUFFER, bil_verBuffer.length * 4, bil_norBuffer.length * 4, fb1);
		gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
		ibo_bil = new int[1];
		gl.glGenBuffers(1, ibo_bil, 0);
		gl.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, ibo_bil[0]);
		// Four shorts at two bytes each, 8 bytes of index data.
		gl.glBufferData(GL11.GL_ELEMENT_ARRAY_BUFFER, bil_index.length * 2, sb0, GL11.GL_STATIC_DRAW);
		gl.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);
		// x,y pairs (-50,-50), (50,-50), (-50,50), (50,50): 8 floats, 32 bytes.
		squareVertices = new float[8];
		squareVertices[0] = -50.0f;
		squareVertices[1] = -50.0f;
		squareVertices[2] = 50.0f;
		squareVertices[3] = -50.0f;
		squareVertices[4] = -50.0f;
		squareVertices[5] = 50.0f;
		squareVertices[6] = 50.0f;
		squareVertices[7] = 50.0f;
		// fb1 is reused here; the normals were already copied into vbo_bil, so replacing this
		// client buffer leaves that VBO unchanged.
		fb1 = Utility.makeFloatBuffer(squareVertices);
		vbo_2d = new int[1];
		gl.glGenBuffers(1, vbo_2d, 0);
		gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, vbo_2d[0]);
		gl.glBufferData(GL11.GL_ARRAY_BUFFER, squareVertices.length * 4, fb1, GL11.GL_STATIC_DRAW);
		gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
		squareIndex = new short[4];
		for (i = 0; i < 4; i++) {
			squareIndex[i] = (short) i;
		}
		calcBuffer=0;
		drawBuffer=0;
	}

	/**
	 * Each buffer is deleted only if its id is nonzero; this has to run while the same GL context
	 * is current.
	 */
	public void end() {
		if(vbo_bil[0]!=0)
			gl.glDeleteBuffers(1, vbo_bil, 0);
		if(ibo_bil[0]!=0)
			gl.glDeleteBuffers(1, ibo_bil, 0);
		if(vbo_2d[0]!=0)
			gl.glDeleteBuffers(1, vbo_2d, 0);
	}

	public void setCenter(float x, float y) {
		center_x = x;
		center_y = y;
	}

	/**
	 * Multiplies a symmetric frustum into the current matrix without loading identity first, so
	 * the projection matrix must already be selected and reset, as bind3D leaves it. Half-width =
	 * near * tan(H) and half-height = half-width / aspect; near 1 and an 800x480 screen give about
	 * 0.577 and 0.346. The method ends in modelview mode with identity loaded.
	 */
	public void setPerspective(float w, float h, float n, float f) {
		screen_width = w;
		screen_height = h;
		near = n;
		far = f;
		float aspect = screen_width / screen_height;
		final double H = 0.5235987755982988;
		s_width = near * (float) Math.tan(H);
		gl.glFrustumf(-s_width, s_width, -s_width / aspect, s_width / aspect, near, far);
		gl.glMatrixMode(GL11.GL_MODELVIEW);
		gl.glLoadIdentity();
	}

	/**
	 * view_angle is the full horizontal angle in degrees: 90 gives tan(45°) = 1, so the half-width
	 * equals near. The screen size fields are not updated.
	 */
	public void setPerspective2(float aspect, float view_angle, float n, float f) {
		near = n;
		far = f;
		s_width = near * (float) Math.tan(view_angle * Math.PI / 180.0 / 2.0);
		gl.glFrustumf(-s_width, s_width, -s_width / aspect, s_width / aspect, near, far);
		gl.glMatrixMode(GL11.GL_MODELVIEW);
		gl.glLoadIdentity();
	}

	/**
	 * Orthographic box w by h around (center_x, center_y); for example, center (0,0) with 800x480
	 * spans x -400..400 and y -240..240.
	 */
	public void setParallelSize(float w, float h, float n, float f) {
		screen_width = w;
		screen_height = h;
		near = n;
		far = f;
		gl.glOrthof(center_x - w / 2.0f, center_x + w / 2.0f, center_y - h / 2.0f, center_y + h / 2.0f, n, f);
		gl.glMatrixMode(GL11.GL_MODELVIEW);
		gl.glLoadIdentity();
	}

	/**
	 * Swapping bottom and top puts (0,0) at the upper-left with y growing downward, and eye z from
	 * -0.5 to 0.5 is visible, so quads at z 0 are drawn. The vertex pointer keeps referring to
	 * vbo_2d after the unbind, because GL records the buffer bound when the pointer is set.
	 * Texture coordinates are enabled, so the caller must supply their pointer before drawing.
	 */
	public void bind2D(float w, float h) {
		prevTexID = -1;
		prevVboID = -1;
		gl.glDisable(GL11.GL_DEPTH_TEST);
		gl.glDisable(GL11.GL_CULL_FACE);
		gl.glDisable(GL11.GL_FOG);
		gl.glMatrixMode(GL11.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glOrthof(0, w, h, 0, 0.5f, -0.5f);
		gl.glMatrixMode(GL11.GL_MODELVIEW);
		gl.glLoadIdentity();
		gl.glEnableClientState(GL11.GL_VERTEX_ARRAY);
		gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, vbo_2d[0]);
		gl.glVertexPointer(2, GL11.GL_FLOAT, 0, 0);
		gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
		gl.glDisableClientState(GL11.GL_COLOR_ARRAY);
		gl.glEnable(GL11.GL_TEXTURE_2D);
		gl.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
		gl.glDisable(GL11.GL_ALPHA_TEST);
		gl.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		gl.glEnable(GL11.GL_BLEND);
	}
	/**
	 * Same state as bind2D, with left px, right w, bottom h and top py given explicitly.
	 */
	public void bind2D(float px,float w, float h,float py) {
		prevTexID = -1;
		prevVboID = -1;
		gl.glDisable(GL11.GL_DEPTH_TEST);
		gl.glDisable(GL11.GL_CULL_FACE);
		gl.glDisable(GL11.GL_FOG);
		gl.glMatrixMode(GL11.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glOrthof(px, w, h, py, 0.5f, -0.5f);
		gl.glMatrixMode(GL11.GL_MODELVIEW);
		gl.glLoadIdentity();
		gl.glEnableClientState(GL11.GL_VERTEX_ARRAY);
		gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, vbo_2d[0]);
		gl.glVertexPointer(2, GL11.GL_FLOAT, 0, 0);
		gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
		gl.glDisableClientState(GL11.GL_COLOR_ARRAY);
		gl.glEnable(GL11.GL_TEXTURE_2D);
		gl.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
		gl.glDisable(GL11.GL_ALPHA_TEST);
		gl.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		gl.glEnable(GL11.GL_BLEND);
	}
	/**
	 * Stores the camera that startCam and startCamP read.
	 */
	public void bind3D(Camera c) {
		cam = c;
		bind3D();
	}

	/**
	 * Also resets xsiModel's polygon count and buffer cache so its first draw rebinds. The method
	 * leaves PROJECTION mode with identity loaded, which startCamP's glFrustumf multiplies into.
	 * Front faces are the ones culled.
	 */
	public void bind3D() {
		prevTexID = -1;
		
		prevVboID = -1;
		xsiModel.poly_num_3d = 0;
		xsiModel.prevBufferID = -1;
		gl.glMatrixMode(GL11.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
		gl.glEnable(GL11.GL_DEPTH_TEST);
		gl.glEnable(GL11.GL_CULL_FACE);
		gl.glCullFace(GL11.GL_FRONT);
		gl.glEnableClientState(GL11.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL11.GL_NORMAL_ARRAY);
		gl.glEnable(GL11.GL_TEXTURE_2D);
		gl.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL11.GL_COLOR_ARRAY);
		gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		gl.glDisable(GL11.GL_ALPHA_TEST);
		gl.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		gl.glEnable(GL11.GL_BLEND);
		for (int i = 0; i < LIGHT_MAX; i++)
			lights[i] = null;
		gl.glDisable(GL11.GL_FOG);

	}

	/**
	 * Sets no projection and works on whatever matrix mode is current. Because GL post-multiplies,
	 * vertices are first given the zero-angle rotations when fZeroAngle is set, then moved by
	 * -pos, then rotated by cam_angle about x and dir_angle about y. Lighting stays off unless
	 * some slot is non-null. Light positions are transformed by the modelview current at
	 * glLightfv, so setting them here places them in camera-adjusted world space.
	 */
	public void startCam(boolean fMat) {
		screen_width = cam.width;
		screen_height = cam.height;
		{
		gl.glPushMatrix();
				gl.glRotatef(cam.dir_angle * 1.0f, 0.0f, 1.0f, 0.0f);
				gl.glRotatef(cam.cam_angle * 1.0f, 1.0f, 0.0f, 0.0f);
				gl.glTranslatef(-cam.pos.x, -cam.pos.y, -cam.pos.z);
			if(cam.fZeroAngle){
				gl.glRotatef(cam.zero_angle_y, 0.0f, 1.0f, 0.0f);
				gl.glRotatef(cam.zero_angle_x, 1.0f, 0.0f, 0.0f);
				gl.glRotatef(cam.zero_angle_z, 0.0f, 0.0f, 1.0f);
			}
			gl.glDisable(GL11.GL_LIGHTING);
			for (int i = 0; i < LIGHT_MAX; i++) {
				if (lights[i] != null) {
					gl.glEnable(GL11.GL_LIGHTING);
					gl.glEnable(GL11.GL_LIGHT0 + i);
					gl.glLightfv(GL11.GL_LIGHT0 + i, GL11.GL_POSITION, lights[i].pos, 0);
					gl.glLightfv(GL11.GL_LIGHT0 + i, GL11.GL_DIFFUSE, lights[i].diffuse, 0);
					gl.glLightfv(GL11.GL_LIGHT0 + i, GL11.GL_AMBIENT, lights[i].ambient, 0);
				}
			}
		// With fMat set, viewport_mat maps NDC to window coordinates with y flipped: for an
		// 800x480 viewport, NDC (0,0) goes to (400,240) and NDC (-1,1) goes to (0,0).
		if (fMat)
		{
			//この時点のモデルビュー,プロジェクション
			gl.glGetIntegerv(GL11.GL_VIEWPORT, viewport, 0);
			gl.glGetFloatv(GL11.GL_MODELVIEW_MATRIX, mvm, 0);
			gl.glGetFloatv(GL11.GL_PROJECTION_MATRIX, prm, 0);
			Utility.inverseMatrix(mvm, iv_mvm);//mv matrix
			Utility.inverseMatrix(prm, iv_prm);
			Utility.inverseMatrix(mvm, iv_mvm);
			float[] viewport_mat = new float[16];
			Utility.identifyMatrix(viewport_mat);
			viewport_mat[0] = viewport[2] / 2;
			viewport_mat[5] = -viewport[3] / 2;
			viewport_mat[12] = viewport[2] / 2;
			viewport_mat[13] = viewport[3] / 2;
			Utility.inverseMatrix(viewport_mat, iv_viewport);
			// viewport_mat is reused as scratch for the inverse viewport combined with the inverse
			// projection, which is then combined with the inverse modelview into iv_vpm.
			Utility.mulMatrix(iv_viewport, iv_prm, viewport_mat);
			Utility.mulMatrix(viewport_mat, iv_mvm, iv_vpm);
		}
		}
	}

	/**
	 * Unlike startCam, it builds the perspective from the camera, relying on bind3D having left
	 * identity in PROJECTION mode, and then resets the modelview before pushing. With fovy 90 and
	 * near 1, s_width is 1.
	 */
	public void startCamP(boolean fMat) {
		xsiModel.poly_num_3d = 0;
		screen_width = cam.width;
		screen_height = cam.height;
		near = cam.near;
		far = cam.far;
		float aspect = screen_width / screen_height;
		s_width = near * (float) Math.tan(cam.fovy * Math.PI / 180 / 2);
		gl.glFrustumf(-s_width, s_width, -s_width / aspect, s_width / aspect, near, far);
		gl.glMatrixMode(GL11.GL_MODELVIEW);
		gl.glLoadIdentity();
		{
			gl.glPushMatrix();
					gl.glRotatef(cam.dir_angle * 1.0f, 0.0f, 1.0f, 0.0f);
					gl.glRotatef(cam.cam_angle * 1.0f, 1.0f, 0.0f, 0.0f);
					gl.glTranslatef(-cam.pos.x, -cam.pos.y, -cam.pos.z);
				if(cam.fZeroAngle){
					gl.glRotatef(cam.zero_angle_y, 0.0f, 1.0f, 0.0f);
					gl.glRotatef(cam.zero_angle_x, 1.0f, 0.0f, 0.0f);
					gl.glRotatef(cam.zero_angle_z, 0.0f, 0.0f, 1.0f);
				}
				gl.glDisable(GL11.GL_LIGHTING);
				for (int i = 0; i < LIGHT_MAX; i++) {
					if (lights[i] != null) {
						gl.glEnable(GL11.GL_LIGHTING);
						gl.glEnable(GL11.GL_LIGHT0 + i);
						gl.glLightfv(GL11.GL_LIGHT0 + i, GL11.GL_POSITION, lights[i].pos, 0);
						gl.glLightfv(GL11.GL_LIGHT0 + i, GL11.GL_DIFFUSE, lights[i].diffuse, 0);
						gl.glLightfv(GL11.GL_LIGHT0 + i, GL11.GL_AMBIENT, lights[i].ambient, 0);
					}
				}
			if (fMat)
			{
				//この時点のモデルビュー,プロジェクション
				gl.glGetIntegerv(GL11.GL_VIEWPORT, viewport, 0);
				gl.glGetFloatv(GL11.GL_MODELVIEW_MATRIX, mvm, 0);
				gl.glGetFloatv(GL11.GL_PROJECTION_MATRIX, prm, 0);
				Utility.inverseMatrix(mvm, iv_mvm);//mv matrix
				Utility.inverseMatrix(prm, iv_prm);
				Utility.inverseMatrix(mvm, iv_mvm);
				float[] viewport_mat = new float[16];
				Utility.identifyMatrix(viewport_mat);
				viewport_mat[0] = viewport[2] / 2;
				viewport_mat[5] = -viewport[3] / 2;
				viewport_mat[12] = viewport[2] / 2;
				viewport_mat[13] = viewport[3] / 2;
				Utility.inverseMatrix(viewport_mat, iv_viewport);
				Utility.mulMatrix(iv_viewport, iv_prm, viewport_mat);
				Utility.mulMatrix(viewport_mat, iv_mvm, iv_vpm);
			}
		}
	}

	/**
	 * Pops the matrix pushed by startCam/startCamP and turns off depth test and lighting so later
	 * 2D drawing is unaffected.
	 */
	public void endCam() {
		gl.glDisable(GL11.GL_DEPTH_TEST);
		gl.glDisable(GL11.GL_LIGHTING);
		gl.glPopMatrix();
	}

	/**
	 * Points the vertex and normal arrays at vbo_bil, with normals at byte 48, and disables
	 * culling so the quad shows from both sides. The vertex and normal client states must already
	 * be enabled, as bind3D does.
	 */
	public void startBil() {
		gl.glDisable(GL11.GL_CULL_FACE);
		gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, vbo_bil[0]);
		gl.glVertexPointer(3, GL11.GL_FLOAT, 0, 0);
		gl.glNormalPointer(GL11.GL_FLOAT, 0, bil_verBuffer.length * 4);
		gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
		gl.glDisableClientState(GL11.GL_COLOR_ARRAY);
		gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		gl.glEnable(GL11.GL_TEXTURE_2D);
		gl.glEnable(GL11.GL_BLEND);
		gl.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
	}

	/**
	 * Restores the culling that startBil turned off.
	 */
	public void endBil() {
		gl.glEnable(GL11.GL_CULL_FACE);
	}

	/**
	 * Code that binds textures directly must reset prevTexID to -1, as the bind methods do, or a
	 * later call here may skip a needed bind.
	 */
	public void setTexture(mTexture tex) {
		if (prevTexID != tex.texID) {
			prevTexID = tex.texID;
			gl.glBindTexture(GL10.GL_TEXTURE_2D, tex.texID);
		}
	}

	// Loads a figure from a raw resource and uploads its vertices and normals to a VBO
	public static CFigure loadFigure(Resources mRes, GL11 gl,int resid,String alpha) {
		// Returns null if the resource can't be read; the whole resource is read into one buffer
		// sized by available().
		CFigure ret = null;
		ret = new CFigure(gl);
		int size;
		byte[] buffer;
		InputStream in = null;
		try {
			in = mRes.openRawResource(resid);
			size = in.available();
			buffer = new byte[size];
			in.read(buffer);
			in.close();
		} catch (Exception e) {
			return null;
		}
		// index is the byte cursor, and every field is 4 bytes, so each read advances it by 4.
		int index = 0, i, j;
		// A count followed by three floats per color.
		ret.colorNum = Utility.Byte4toInteger(buffer, index);
		index += 4;
		if (ret.colorNum > 0) {
			ret.colors = new float[ret.colorNum * 3];
			for (i = 0; i < ret.colorNum; i++) {
				ret.colors[i * 3 + 0] = Utility.Byte4toFloat(buffer, index);
				index += 4;
				ret.colors[i * 3 + 1] = Utility.Byte4toFloat(buffer, index);
				index += 4;
				ret.colors[i * 3 + 2] = Utility.Byte4toFloat(buffer, index);
				index += 4;
			}
		}
		// Texture entries are skipped at 8 bytes each without being decoded.
		ret.texNum = Utility.Byte4toInteger(buffer,index);
		index+=4;
		for (i = 0; i < ret.texNum; i++) {//nameテクスチャ数だけ
			index+=8;
		}
		// Each material holds a texID int and a colorID int.
		ret.materialNum=Utility.Byte4toInteger(buffer,index);
		index+=4;
		if(ret.materialNum>0)
		{
	
			ret.materials=new Material[ret.materialNum];
			for(i=0;i<ret.materialNum;i++)
			{
				ret.materials[i]=new Material();
				ret.materials[i].texID=Utility.Byte4toInteger(buffer,index);
				index+=4;
				ret.materials[i].colorID=Utility.Byte4toInteger(buffer, index);
				index+=4;
			}
		}
		// The vertex count is followed by x, y, z floats.
		ret.vertexNum=Utility.Byte4toInteger(buffer, index);
		index+=4;
		if (ret.vertexNum > 0) {
			ret.vertices = new float[ret.vertexNum * 3];
			for (i = 0; i < ret.vertexNum * 3; i++) {
				ret.vertices[i] = Utility.Byte4toFloat(buffer, index);
				index += 4;
			}
			ret.ver_buf = Utility.makeFloatBuffer(ret.vertices);
		}
		// skip the 4-byte field preceding the normals
		index += 4;
		
		// Normals reuse vertexNum, so the file must hold exactly one normal per vertex.
		if (ret.vertexNum > 0) {
			ret.normals = new float[ret.vertexNum*3];
			for (i = 0; i < ret.vertexNum * 3; i++) {
				ret.normals[i] = Utility.Byte4toFloat(buffer, index);
				index += 4;
			}
			ret.nor_buf = Utility.makeFloatBuffer(ret.normals);
		}

		ret.uvNum = Utility.Byte4toInteger(buffer, index);
		index += 4;

		if (ret.uvNum > 0) {
			ret.uv = new float[ret.uvNum * 2];
			for (i = 0; i < ret.uvNum * 2; i++) {
				ret.uv[i] = Utility.Byte4toFloat(buffer, index);
				index += 4;
			}
			ret.uv_buf = Utility.makeFloatBuffer(ret.uv);
		}

		// Each face holds a materialID, a vertex index list and a uv index list. Indices are
		// stored as 4-byte ints and cast to short, so values above 32767 wrap to negative.
		ret.faceNum=Utility.Byte4toInteger(buffer, index);
		index+=4;
		if(ret.faceNum>0)
		{
			ret.faces=new Face[ret.faceNum];
			for (i = 0; i < ret.faceNum; i++) {
				ret.faces[i] = new Face(gl);
				ret.faces[i].materialID=Utility.Byte4toInteger(buffer,index);
				index+=4;
				ret.faces[i].verNum=Utility.Byte4toInteger(buffer,index);
				index+=4;
				if(ret.faces[i].verNum>0)
				{
					ret.faces[i].vlist=new short[ret.faces[i].verNum];
					for(j=0;j<ret.faces[i].verNum;j++)
					{
						ret.faces[i].vlist[j]=(short)Utility.Byte4toInteger(buffer,index);
						index+=4;
					System.out.print("faces["+i+"]"+":vlist["+j+"]="+ret.faces[i].vlist[j]+" ");
					}
					System.out.println("");
					ret.faces[i].v_buf=Utility.makeShortBuffer(ret.faces[i].vlist);
				}
				ret.faces[i].uvNum=Utility.Byte4toInteger(buffer,index);
				index+=4;
				if(ret.faces[i].uvNum>0)
				{
					ret.faces[i].uvlist=new short[ret.faces[i].uvNum];
					for(j=0;j<ret.faces[i].uvNum;j++)
					{
						ret.faces[i].uvlist[j]=(short)Utility.Byte4toInteger(buffer, index);
						index+=4;
					}
					ret.faces[i].uv_buf=Utility.makeShortBuffer(ret.faces[i].uvlist);
				}
			}
		}
		//各ポイントごとのuv情報
		int uv_num=Utility.Byte4toInteger(buffer,index);
		index+=4;
		System.out.println("point_num:" + ret.vertexNum);
		// A nonzero count only acts as a flag: vertexNum*2 floats are read, and uv_buf is replaced
		// by this per-point array. Afterwards uv_num equals vertexNum*2, the value the later log
		// prints.
		if (uv_num > 0) {
			ret.uvs = new float[ret.vertexNum * 2];
			for (uv_num = 0; uv_num < ret.vertexNum * 2; uv_num++) {
				ret.uvs[uv_num] = Utility.Byte4toFloat(buffer, index);
				index += 4;
			}
			ret.uv_buf = Utility.makeFloatBuffer(ret.uvs);
		}
				// Same layout as the billboard, positions then normals; 100 vertices give 1200
				// bytes of positions, normals at offset 1200 and 2400 bytes in total. With
				// vertexNum 0 the arrays stay null and this throws a NullPointerException.
				ret.VBO=new int[1];
				gl.glGenBuffers(1, ret.VBO,0);
				gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, ret.VBO[0]);
		
				gl.glBufferData(
						GL11.GL_ARRAY_BUFFER,
						ret.vertices.length * 4 + ret.normals.length * 4, null,
						GL11.GL_STATIC_DRAW);
				
				gl.glBufferSubData(GL11.GL_ARRAY_BUFFER, 0, ret.vertices.length * 4, ret.ver_buf);
				gl.glBufferSubData(GL11.GL_ARRAY_BUFFER, ret.vertices.length * 4, ret.normals.length * 4, ret.nor_buf);
				gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
		
		
				System.out.println("loadFigure():uv_num:" + uv_num);
				System.out.println("LoadFigure():size:" + index+"byte");
		return ret;
	}

	/**
	 * Needs a prior startCam/startCamP with fMat true. Depth z in [0,1] is mapped to NDC (0 to -1,
	 * 0.5 to 0, 1 to 1). A w of 0 yields the origin; any other w other than 1 is divided out.
	 */
	public Vector3D getScreenToWorldPos(float x, float y, float z) {
		Vector3D ret = new Vector3D();
		Vector3D winPos = new Vector3D();
		winPos.x = x;
		winPos.y = y;
		winPos.z = z*2-1;
		Utility.mulMatrixV(winPos, iv_vpm, ret);
		if (ret.w == 0.0f) {
			ret.z = 0.0f;
			ret.y = 0.0f;
			ret.x = 0.0f;
		} else if (ret.w != 1.0f) {
			ret.x = ret.x / ret.w;
			ret.y = ret.y / ret.w;
			ret.z = ret.z / ret.w;
			ret.w = 1.0f;
		}
		return ret;
	}

	/**
	 * Draws into the stencil only: color and depth writes are off, alpha test passes only alpha >=
	 * 1, and the ALWAYS test with REPLACE writes 1 wherever a fragment survives, whether or not it
	 * passes depth.
	 */
	public void startStencil() {
		gl.glEnable(GL10.GL_STENCIL_TEST);
		gl.glStencilOp(GL11.GL_KEEP, GL11.GL_REPLACE, GL11.GL_REPLACE);
		gl.glColorMask(false, false, false, false);
		gl.glDepthMask(false);
		gl.glEnable(GL10.GL_ALPHA_TEST);
		gl.glAlphaFunc(GL10.GL_GEQUAL, 1.0f);
		gl.glStencilFunc(GL11.GL_ALWAYS, 1, -1);
	}

	/**
	 * Restores color and depth writes and freezes the stencil. The EQUAL-1 function is stored, but
	 * stencil test is disabled on exit, so it applies only once a caller enables GL_STENCIL_TEST
	 * again.
	 */
	public void endStencil() {
		gl.glColorMask(true, true, true, true);
		gl.glDepthMask(true);
		gl.glStencilOp(GL11.GL_KEEP, GL11.GL_KEEP, GL11.GL_KEEP);
		gl.glDisable(GL10.GL_ALPHA_TEST);
		gl.glStencilFunc(GL11.GL_EQUAL, 1, -1);
		gl.glDisable(GL10.GL_STENCIL_TEST);
	}

}
