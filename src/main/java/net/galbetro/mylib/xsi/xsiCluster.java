/*
 * Holds ver_num vertices as packed x,y,z floats; pos stays null when the count is not positive.
 */
package net.galbetro.mylib.xsi;

public class xsiCluster {
	public int ver_num;
	float[] pos;

	public xsiCluster(int num) {
		ver_num = num;
		if (ver_num > 0)
			pos = new float[ver_num * 3];
	}
}
