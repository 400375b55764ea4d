package net.galbetro.mylib.xsi;

// Camera node data
public class xsiCamera {
	public float[] pos = new float[3];		// 位置
	public float[] interest = new float[3];	// 注視点
	public float roll;
	public float FOV;
	public float near;
	public float far;
}
