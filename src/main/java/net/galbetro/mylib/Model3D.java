/*
 * Places a CFigure mesh in the scene with a position, a Y-axis heading, an X tilt and a uniform
 * scale, and draws its faces with OpenGL ES 1.1. Each face uses the texture table slot named by
 * its material's texID. G3D.prevVboID and G3D.prevTexID are shared by all instances, so a buffer
 * or texture that is already bound is not bound again. init resets the transform and clears the
 * table, so setTexture must fill every slot the materials refer to before draw.
 */
package net.galbetro.mylib;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class Model3D {
	
	public CFigure model;
	public float dir;
	public float rotX;
	public float scale;
	public Vector3D pos;
	mTexture[] tex;
	int texNum;

	public static final int TEX_MAX = 10;
	
	public Model3D(CFigure fig) {
		model = fig;
		init();
	}

	public void setTexture(mTexture t[],int num) {
		texNum = num;
		// num may be at most TEX_MAX (10), the size of the table.
		for(int i=0;i<num;i++)
			tex[i] = t[i];
	}

	public void setTexture(mTexture t) {
		texNum = 1;
		tex[0] = t;
	}

	public void draw(G3D g3d) {
		GL11 gl = g3d.gl;
		if(model == null) return;
		// Vertex and normal pointers are set only when a different mesh was bound last.
		if(G3D.prevVboID != model.VBO[0]) {
			G3D.prevVboID = model.VBO[0];
			gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, model.VBO[0]);
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, 0);
			gl.glNormalPointer(GL11.GL_FLOAT, 12, model.ver_buf);
			gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
		}
		gl.glPushMatrix();
		gl.glTranslatef(pos.x, pos.y, pos.z);
		// The transforms run translate, then heading, then tilt, then scale, so the model turns
		// and scales about its own origin.
		gl.glRotatef(dir, 0, 1, 0);
		gl.glRotatef(rotX, 1, 0, 0);
		gl.glScalef(scale, scale, scale);
		if(model.uvs != null) {
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, model.uv_buf);
		} else {
			// A mesh without UVs draws untextured; texturing is switched back on after the face
			// loop.
			gl.glDisable(GL10.GL_TEXTURE_2D);
		}
		gl.glColor4f(1, 1, 1, 1);

		Face f;
		Material m;
		for(int i=0;i<model.faceNum;i++) {
			f = model.faces[i];
			m = model.materials[f.materialID];
			if(m.texID != -1 && texNum != 0 && G3D.prevTexID != tex[m.texID].texID) {
				gl.glBindTexture(GL11.GL_TEXTURE_2D, tex[m.texID].texID);
				G3D.prevTexID = tex[m.texID].texID;
			}
			// Each face is a triangle fan of verNum unsigned-short indices.
			gl.glDrawElements(GL11.GL_TRIANGLE_FAN, f.verNum, GL11.GL_UNSIGNED_SHORT, f.v_buf);
		}
		
		gl.glPopMatrix();
		if(model.uvs == null) {
			gl.glEnable(GL10.GL_TEXTURE_2D);
		}
		// Lighting is always left off when draw returns.
		g3d.gl.glDisable(GL10.GL_LIGHTING);
	}
	
	public void paintLook(G3D g3d) {
		if(model == null) return;
		draw(g3d);
	}
	
	public void init() {
		dir = 0;
		rotX = 0;
		scale = 1;
		pos = new Vector3D(0,0,0);
		texNum = 0;
		tex = new mTexture[TEX_MAX];
		for(int i=0;i<TEX_MAX;i++)
			tex[i] = null;
	}

	public void end() {
		
	}
}
