package net.galbetro.mylib;

// 3D vector with a homogeneous w (1 unless a caller changes it)
public class Vector3D {
	public float x, y, z;
	public float w;

	public Vector3D() {
		x = 0;
		y = 0;
		z = 0;
		w = 1;
	}

	public Vector3D(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
		this.w = 1;
	}

	// Sets x, y and z in place; w is left as it is.
	public void set(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	// Copies the values of v, w included; v itself is not kept.
	public void set(Vector3D v) {
		x = v.x;
		y = v.y;
		z = v.z;
		w = v.w;
	}
}
