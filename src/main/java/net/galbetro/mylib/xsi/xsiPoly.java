/*
 * Describes one polygon through per-vertex indices into points, normals and UVs plus a material
 * ID. It can pack its vertex data into a FloatBuffer; vbo holds a buffer id that starts at 0.
 */
package net.galbetro.mylib.xsi;

import java.nio.Buffer;
import java.nio.FloatBuffer;

public class xsiPoly {
	public int type;	// ポリゴンの種類(頂点の数)
	public int ver_num;	// 頂点の数
	public int[] pointIndex;	// 頂点へのインデクス
	public int[] normalIndex;	// 法線へのインデクス
	public int[] uvIndex;		// UVへのインデクス
	public int mateID;		// マテリアルID
	public int val;
	float []pos;		// 原点頂点の座標へのポインタ
	float []s_pos;		// スキン化された頂点
	xsiTNF []tnfs;		// 頂点/法線/UVの集合ポインタ
	xsiTNF []s_tnfs;	// スキン化された頂点/法線/UVの集合ポインタ
	float []normal;		// 法線へのポインタ
	float []s_normal;	// スキン化された法線へのポインタ
	float []uv;		// UVへのポインタ
	float []s_uv;		// スキン化されたUVへのポインタ
	int[] vbo = new int[1];	// VertexBufferObject
	FloatBuffer vb;		// FloatBuffer

	public xsiPoly(int t, int num) {
		type = t;
		ver_num = num;
		pointIndex = new int[ver_num];
		normalIndex = new int[ver_num];
		uvIndex = new int[ver_num];
		vbo[0] = 0;
	}

	/**
	 * tnfs must hold at least ver_num entries; each one adds xsiTNF.length() floats, in vertex
	 * order.
	 */
	public FloatBuffer createFloatBuffer() {
		vb = FloatBuffer.allocate(ver_num * xsiTNF.length());
		for (int i = 0; i < ver_num; i++)
			vb.put(tnfs[i].createFloatBuffer());
		((Buffer) vb).position(0);
		return vb;
	}
}
