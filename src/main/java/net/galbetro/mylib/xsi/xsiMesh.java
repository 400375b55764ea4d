package net.galbetro.mylib.xsi;

// One mesh of a model node
public class xsiMesh {
	public int pos_num;			// 頂点数
	public float[] pos;			// 頂点 (pos_num * 3)
	public float[] s_pos;			// スキン化された頂点 (pos_num * 3)
	public int normal_num;			// 法線数
	public float[] normal;			// 法線 (normal_num * 3)
	public float[] s_normal;		// スキン化された法線 (normal_num * 3)
	public int uv_num;			// UV数
	public float[] uv;			// UV (uv_num * 2)
	public int triangle_num;		// 三角形の数
	public xsiPoly[] triangles;		// 三角形 (null if none)
	public int triStrip_num;		// ストリップの数
	public xsiPoly[] triStrips;		// ストリップ (null if none)
	public int tStrip_ver_num;		// ストリップの頂点数の合計 (starts at 0)
	public int sAnim_num;			// シェイプアニメーションの数
	public xsiShapeAnimation[] sAnims;	// シェイプアニメーション
}
