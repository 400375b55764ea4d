/*
 * Holds one mesh's data for OpenGL ES: vertex, normal and UV arrays with float buffers, one vertex
 * buffer object name, and texture, material and face arrays filled in after construction. The
 * constructor only zeroes counts and nulls arrays. end deletes the GL buffer and then ends each
 * material and face.
 */
package net.galbetro.mylib;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class CFigure {
	GL10 gl;
	// color
	public int				colorNum;
	public float []			colors;

	// vertex buffer object用のバッファ
	public float []			vertices;
	public float []			normals;
	public float []			uvs;
	public FloatBuffer		ver_buf, nor_buf, uv_buf;
	
	// vertex
	public int				vertexNum;
	
	// uv
	public int				uvNum;
	public float[]			uv;
	
	// vertex buffer object
	public int []			VBO;
	
	// texture
	public int				texNum;
	public mTexture[]		texList;

	// material
	public int 				materialNum;
	public Material[]		materials;

	// face
	public int				faceNum;
	public Face[]			faces;
	
	
	
	
	public CFigure(GL10 gl){
		this.gl = gl;
		
		// color
		colorNum = 0;
		colors = null;
		
		// vertex
		vertexNum =0;
		vertices = null;
		normals = null;
		uvs = null;
		
		// uv
		uvNum = 0;
		uv = null;
		
		// vertex buffer object
		VBO = new int[1];
		VBO[0] = 0;
		
		// texture
		texNum = 0;
		texList = null;
		
		// material
		materialNum = 0;
		materials = null;
				
		// face
		faceNum =0;
		faces = null;
		
		}
	
	public void end(GL11 gl)
	{
		gl.glDeleteBuffers(1, VBO, 0);

		
		// マテリアルと面を解放する
		if ( materials != null )
			for(int i=0; i<materials.length; i++)
				materials[i].end();
		if ( faces != null )
			for(int i=0; i<faces.length; i++)
				faces[i].end();
	}
}
