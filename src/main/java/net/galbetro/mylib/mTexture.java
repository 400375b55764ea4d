/*
 * Holds a GL texture name with its size and source fields. delete frees the texture through
 * glDeleteTextures when the name is nonzero and a GL10 is given, and it leaves texID unchanged.
 */
package net.galbetro.mylib;

import javax.microedition.khronos.opengles.GL10;

public class mTexture {
	public int 	texID;
	public int	width, height;
	
	public int	resID = 0;
	public String	filename;
	
	//コンストラクタ
	public mTexture( int id, int w, int h )
	{
		this.texID = id;
		this.width = w;
		this.height = h;
	}
	
	//デストラクタ
	public void delete( GL10 gl )
	{
		int[] temp = new int[ 1 ];
		
		if ( this.texID != 0 ) {
			temp[ 0 ] = this.texID;
			if ( gl != null ) gl.glDeleteTextures( 1, temp, 0 );
		}
	}
	
};
