/*
 * One node of a matrix tree that mirrors a model hierarchy; next_draw chains nodes outside the
 * child links, and parent points back to the owning character.
 */
package net.galbetro.mylib.xsi;

public class xsiModelMatrix {
	public float[] mat = new float[16];	// このモデルの行列(アニメーションを考慮した)
	public float[] mat_all = new float[16];
	public int child_num;			// 子供のモデルの数
	public xsiModelMatrix[] children;	// 子供のモデルの行列
	public xsiModelMatrix next_draw;	// 関係ないモデルの行列へのリスト(子供へリンクされていない)
	public xsiCharacter parent;		// 一番親のモデルからのリンク

	public xsiModelMatrix(int num) {
		child_num = num;
		// children stays null for zero or negative counts.
		if (child_num > 0)
			children = new xsiModelMatrix[child_num];
		next_draw = null;
	}
}
