/*
 * Stores one face group of a mesh: vertex and UV index lists with short buffers, an index buffer
 * name in IB0[0] (0 until created), and its material, -1 until assigned.
 */
package net.galbetro.mylib;

import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

public class Face {
	private GL10 gl;
	
	// vertex
	public int				verNum;
	public short []			vlist;
	public int []			IB0;
	public ShortBuffer		v_buf;
			
	// uv
	public int				uvNum;
	public short []			uvlist;
	public ShortBuffer 		uv_buf;

	// material
	public int 				materialID;
	
	
	public Face(GL10 gl){
		this.gl = gl;
		// vertex
		verNum =0;
		vlist = null;
		
		// index buffer object
		IB0 = new int[1];
		IB0[0] = 0;

		// uv
		uvNum =0;
		uvlist = null;
		
		// material
		materialID = -1;
	}
		
	public void end()
	{
	}

	
	
}
