package net.galbetro.mylib.xsi;

import net.galbetro.mylib.mTexture;

// Scene data held by the root model
public class xsiScene {
	public int sFrame;			// 開始フレーム
	public int eFrame;			// 終了フレーム
	public int mat_num;			// マテリアル数
	public xsiMaterial[] materials;		// マテリアル
	public int curve_num;			// シーンカーブの数
	public xsiCurve[] curves;		// シーンカーブ
	public int tex_num;			// テクスチャ数
	public String[] texList;		// テクスチャ名
	public mTexture[] images;		// テクスチャ (null if no name matched)
	public int env_num;			// エンベロープ数
	public xsiEnvelope[] envelopes;		// エンベロープ
}
