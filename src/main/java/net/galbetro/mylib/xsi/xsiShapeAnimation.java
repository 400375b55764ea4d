package net.galbetro.mylib.xsi;

// One frame of a mesh's shape animation; each record is 4 floats: index, x, y, z
public class xsiShapeAnimation {
	public int pos_num;		// 頂点数
	public float[] pos;		// 頂点 (pos_num * 4)
	public int normal_num;		// 法線数
	public float[] normal;		// 法線 (normal_num * 4)
}
