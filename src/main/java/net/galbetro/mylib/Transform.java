/*
 * Holds a translation, a rotation and a scale as three vectors, starting at zeros, zeros and ones;
 * each setter overwrites components rather than composing with the current values.
 */
package net.galbetro.mylib;

public class Transform {
	public Vector3D trans;
	public Vector3D rot;
	public Vector3D scl;
	
	public Transform() {
		trans = new Vector3D(0,0,0);
		rot = new Vector3D(0,0,0);
		scl = new Vector3D(1,1,1);
	}
	/**
	 * After this, every method except end dereferences a null vector.
	 */
	public void end() {
		if(trans!=null) trans = null;
		if(rot!=null) rot = null;
		if(scl!=null) scl = null;
	}
	
	public void setIdentity() {
		trans.set(0,0,0);
		rot.set(0,0,0);
		scl.set(1,1,1);
	}
	
	public void translate(Vector3D v) {
		trans.x = v.x;
		trans.y = v.y;
		trans.z = v.z;		
	}
	public void rotateX(float r) {
		rot.x = r;
	}
	public void rotateY(float r) {
		rot.y = r;
	}
	public void rotateZ(float r) {
		rot.z = r;
	}
	
	/**
	 * Sets the translation to a + b, ignoring its current value.
	 */
	public void transVector(Vector3D a, Vector3D b) {
		trans.x = a.x + b.x;
		trans.y = a.y + b.y;
		trans.z = a.z + b.z;
	}
	public void scale(float x, float y, float z) {
		scl.x = x;
		scl.y = y;
		scl.z = z;
	}
	
	public void multiply(Transform t) {
		
	}
	
	public void multiply(Transform a, Transform b) {
		
	}

}
