/*
 * Binds a deformed model to the model that drives it, with one weight per listed vertex index and
 * an offset matrix.
 */
package net.galbetro.mylib.xsi;

public class xsiEnvelope {
	public xsiModel exec_model;	// 変形される側のモデル
	public xsiModel base_model;	// 変形するために必要なモデルのポインタ
	public int[] verIndex;		// 頂点インデクス
	public float[] rate;		// 影響度
	public int ver_num;		// 頂点数
	public float[] offsetMat = new float [16];	// オフセットマトリクス

	public xsiEnvelope(int num) {
		ver_num = num;
		exec_model = null;
		base_model = null;
		verIndex = new int[ver_num];
		rate = new float[ver_num];
	}

	/**
	 * Depth-first search of parent's subtree, checking parent before its children in order;
	 * returns the first node with a matching modelID, or null.
	 */
	xsiModel checkModels(xsiModel parent, int id) {
		if (parent.modelID == id)
			return parent;

		xsiModel model = null;
		for (int i = 0; i < parent.child_num; i++) {
			model = checkModels(parent.children[i], id);
			if (model != null)
				break;
		}
		return model;
	}
}
