package net.galbetro.mylib.xsi;

// One interleaved vertex: position, normal, uv
public class xsiTNF {
	public float[] pos = new float[3];	// 頂点
	public float[] normal = new float[3];	// 法線
	public float[] uv = new float[2];	// UV

	public xsiTNF() {
	}

	// Bytes of one vertex (8 floats); the stride used for the VBO. Normal starts at byte 12, uv at 24.
	public static int length() {
		return 32;
	}

	// The 8 floats of this vertex in buffer order: pos, normal, uv.
	public float[] createFloatBuffer() {
		return new float[] {
			pos[0], pos[1], pos[2],
			normal[0], normal[1], normal[2],
			uv[0], uv[1]
		};
	}
}
