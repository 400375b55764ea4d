package net.galbetro.mylib.xsi;

// Animation curve: keys of one or more animated parameters
public class xsiCurve {
	public String obj_name;		// 対象のオブジェクト名 (scene curves only)
	public int type;		// 対象のパラメータ (bit mask)
	public int param_num;		// パラメータの数
	public int data_num;		// キーの数
	public float[][] datas;		// キー: [data_num][param_num + 1], [0] is the frame
}
