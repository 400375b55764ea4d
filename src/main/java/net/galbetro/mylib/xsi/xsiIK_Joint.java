package net.galbetro.mylib.xsi;

// IK joint rotation and its limits
public class xsiIK_Joint {
	public float[] rot = new float[3];
	public float[] rot_min = new float[3];
	public float[] rot_max = new float[3];
}
