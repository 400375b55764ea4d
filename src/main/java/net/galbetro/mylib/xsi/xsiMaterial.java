package net.galbetro.mylib.xsi;

// Scene material
public class xsiMaterial {
	public int texID;			// テクスチャ番号 (-1 = none)
	public float[] a_color = new float[3];	// アンビエント
	public float[] d_color = new float[3];	// ディフューズ
	public float[] s_color = new float[3];	// スペキュラ
}
