/*
 * Holds a node's scale, rotation and position and composes them into a 4x4 matrix; fUse marks
 * whether mat is valid and starts false.
 */
package net.galbetro.mylib.xsi;

import net.galbetro.mylib.Utility;

public class xsiTransform{
	public float[] scale = new float[3]; 
	public float[] rot = new float[3];
	public float[] pos = new float[3];
	public float[] mat = new float[16];
	public boolean fUse;	// 行列が有効かどうか

	public xsiTransform() {
		fUse = false;
	}

	// 拡大縮小・回転・平行移動から行列を求める
	void getMatrix(float []matrix) {
		float [] mats = new float[16];
		float [] matr = new float[16];
		float [] matt = new float[16];

		// Order is scale, rotate Z, rotate X, rotate Y, then translate, which differs from
		// xsiCharacter.exec (X before Z), so results match only when one of those angles is zero.
		Utility.getScaleMatrix(scale[0], scale[1], scale[2], mats);
		Utility.getRotMatrixZ(rot[2], matr);
		Utility.mulMatrix(mats, matr, matt);
		Utility.getRotMatrixX(rot[0], matr);
		Utility.mulMatrix(matt, matr, mats);
		Utility.getRotMatrixY(rot[1], matr);
		Utility.mulMatrix(mats, matr, matt);
		Utility.getTransMatrix(pos[0], pos[1], pos[2], matr);
		Utility.mulMatrix(matt, matr, matrix);
	}
}
