/*
 * Holds one map's data in fixed-size arrays: layer cells, image and hit lists, four neighbours, up
 * to 50 object entries, 10 events and 10 warps, plus up to 20 textures and objects. The
 * constructor allocates the arrays and calls init, which fills every slot with the -1 empty
 * marker, zeroes the counters, and frees any textures still held on the given GL context. This
 * lets the same instance be cleared and reused for the next map.
 */
package net.galbetro.flee_f;

import java.lang.reflect.Array;

import javax.microedition.khronos.opengles.GL10;

import net.galbetro.mylib.mTexture;

public class mapData {
	public static final int MAX_LAYER=2;
	public static final int MAX_WIDTH=1;
	public static final int EVENT_PARAM_MAX=15;
	int[][] mdata;
	int img_num;
	int[] img_list;
	int num_layer,num_width,num_height;
	int obj_list_num;
	int[] hits;
	int bgmID;
	int[] neighbor;
	int[] neighbor_flg;
	int[][] obj_list;
	int[] img_obj_list;
	int img_list_num;
	int[][] ev_list;
	int[][] warp;
	public int nowSceneID;
	mTexture[] imgObj;
	myObject[] obj;
	mTexture imgBack;
	int imgObj_num;
	int obj_num;
	boolean fLoadEnd;
	
	
	public mapData(GL10 gl){
		img_list=new int[20];
		hits=new int[20];
		neighbor=new int[4];
		neighbor_flg=new int[4];
		mdata=new int[MAX_LAYER][MAX_WIDTH];
		obj_list=new int[50][7];
		img_obj_list=new int[50];
		ev_list=new int[10][EVENT_PARAM_MAX];
		warp=new int[10][7];		
		imgObj=new mTexture[20];
		obj=new myObject[20];
		imgBack=null;
		imgObj_num=0;
		obj_num=0;
		for(int i=0;i<20;i++){
			imgObj[i]=null;
			obj[i]=null;
		}
		init(gl);
	}
	void init(GL10 gl){
		fLoadEnd=false;
		obj_list_num=0;
		for(int i=0;i<50;i++){
			// Only column 0 of each object entry is reset, and it serves as the empty marker.
			obj_list[i][0]=-1;
			img_obj_list[i]=-1;
		}
		
		img_list_num=0;
		img_num=0;
		for(int i=0;i<20;i++){
			img_list[i]=-1;
			hits[i]=-1;
		}
		for(int i=0;i<MAX_LAYER;i++){
			for(int j=0;j<MAX_WIDTH;j++){
				mdata[i][j]=-1;
			}
		}
		for(int i=0;i<4;i++){
			neighbor[i]=-1;
			neighbor_flg[i]=-1;
		}
		
		for(int i=0;i<10;i++){
			for(int j=0;j<EVENT_PARAM_MAX;j++){
				ev_list[i][j]=-1;
			}
			for(int j=0;j<7;j++) warp[i][j]=-1;
		}
		
		// Textures are deleted on the GL context before the references are dropped, so init needs
		// a valid gl.
		if(imgBack!=null){ imgBack.delete(gl);imgBack=null;}

		imgObj_num=0;
		obj_num=0;
		for(int i=0;i<20;i++){
			if(imgObj[i]!=null) {
				imgObj[i].delete(gl);
				imgObj[i]=null;
			}
			if(obj[i]!=null) {
				obj[i]=null;
			}
		}	
	}


}
