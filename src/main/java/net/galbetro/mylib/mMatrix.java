/*
 * Keeps a 4x4 column-major float transform and builds it by post-multiplication. scale, translate
 * and rotate each fill a temporary matrix and pass it to mul, which replaces m with m times that
 * matrix, so the newest transform acts on vertices first.
 */
package net.galbetro.mylib;

public class mMatrix {
	/**
	 * Index is column*4 + row, so the translation column sits in m[12], m[13] and m[14].
	 */
	public float []m;

	public mMatrix(){
		m = new float[16];
		m[0]= 1.0f;	m[4]= 0.0f;	m[8]=  0.0f;	m[12]=   0.0f;
		m[1]= 0.0f;	m[5]= 1.0f;	m[9]=  0.0f;	m[13]=   0.0f;
		m[2]= 0.0f;	m[6]= 0.0f;	m[10]= 1.0f;	m[14]=   0.0f;
		m[3]= 0.0f;	m[7]= 0.0f;	m[11]= 0.0f;	m[15]=   1.0f;
	}//コンストラクタ

	public void setIdentity(){
		m[0]= 1.0f;	m[4]= 0.0f;	m[8]=  0.0f;	m[12]=   0.0f;
		m[1]= 0.0f;	m[5]= 1.0f;	m[9]=  0.0f;	m[13]=   0.0f;
		m[2]= 0.0f;	m[6]= 0.0f;	m[10]= 1.0f;	m[14]=   0.0f;
		m[3]= 0.0f;	m[7]= 0.0f;	m[11]= 0.0f;	m[15]=   1.0f;
}

	/**
	 * Keeps the array reference itself, so later writes to mat change this matrix.
	 */
	public void setMatrix(float []mat){m = mat;}

	public void scale(float x,float y,float z){
		mMatrix m1 = new mMatrix();
		m1.m[0]  *= x;
		m1.m[5]  *= y;
		m1.m[10] *= z;
		// Example: scale(2,2,2) on an identity maps the point (1,1,1) to (2,2,2).
		mul(m1);
	}

	public void translate(Vector3D v){
		mMatrix m1 = new mMatrix();
		m1.m[12] += v.x;
		m1.m[13] += v.y;
		m1.m[14] += v.z;
		mul(m1);
	}

	public void translate(float x,float y,float z){
		mMatrix m1 = new mMatrix();
		m1.m[12] += x;
		m1.m[13] += y;
		m1.m[14] += z;
		mul(m1);
	}

	/**
	 * Angles are radians, and a zero angle skips its axis. The result is m × Rx × Ry × Rz, so a
	 * vertex turns about Z first, then Y, then X.
	 */
	public void rotate(float tx, float ty, float tz){
		float []w = new float[16];
		mMatrix tmp = new mMatrix();

		if(tx != 0.0f){
			w[0]= 1.0f;				w[4]= 0.0f;				w[8] =  0.0f;			w[12]=   0.0f;
			w[1]= 0.0f;				w[5]= (float)Math.cos(tx); w[9] = -(float)Math.sin(tx);	w[13]=   0.0f;
			w[2]= 0.0f;				w[6]= (float)Math.sin(tx); w[10]=  (float)Math.cos(tx);	w[14]=   0.0f;
			w[3]= 0.0f;				w[7]= 0.0f;              w[11]=  0.0f;              w[15]=   1.0f;
			// w can be refilled for the next axis because mul writes its product into a new array.
			tmp.setMatrix(w);
			mul(tmp);
		}

		if(ty != 0.0f){
			w[0]=  (float)Math.cos(ty);w[4]= 0.0f;	w[8] =  (float)Math.sin(ty);w[12]=   0.0f;
			w[1]= 0.0f;				w[5]= 1.0f;				w[9] =  0.0f;			w[13]=   0.0f;
			w[2]= -(float)Math.sin(ty);w[6]= 0.0f;	w[10]=  (float)Math.cos(ty);w[14]=   0.0f;
			w[3]= 0.0f;				w[7]= 0.0f;				w[11]=  0.0f;			w[15]=   1.0f;
			tmp.setMatrix(w);
			mul(tmp);
		}

		if(tz != 0.0f){
			w[0]=  (float)Math.cos(tz);w[4]= -(float)Math.sin(tz);w[8] =  0.0f;w[12]=   0.0f;
			w[1]=  (float)Math.sin(tz);w[5]=  (float)Math.cos(tz);w[9] =  0.0f;w[13]=   0.0f;
			w[2]= 0.0f;              w[6]= 0.0f;                w[10]=  1.0f;w[14]=   0.0f;
			w[3]= 0.0f;              w[7]= 0.0f;                w[11]=  0.0f;w[15]=   1.0f;
			tmp.setMatrix(w);
			mul(tmp);
		}
	}

	public void mul(mMatrix m2){
		float []w = new float[16];
		float []m1= m2.m;

		// w[c*4+r] sums m[k*4+r] × m2.m[c*4+k] over k; for example, identity times
		// translate(1,2,3) gives m[12..14] = 1, 2, 3.
		w[0]=  m1[0]*m[0] + m1[1]*m[4] + m1[2]*m[8] +  m1[3]* m[12];	w[1]=  m1[0]*m[1] + m1[1]*m[5] + m1[2]*m[9] +  m1[3]* m[13];	w[2]=  m1[0]*m[2] + m1[1]*m[6] + m1[2]*m[10] + m1[3]* m[14];	w[3]=  m1[0]*m[3] + m1[1]*m[7] + m1[2]*m[11] + m1[3]* m[15];
		w[4]=  m1[4]*m[0] + m1[5]*m[4] + m1[6]*m[8] +  m1[7]* m[12];	w[5]=  m1[4]*m[1] + m1[5]*m[5] + m1[6]*m[9] +  m1[7]* m[13];	w[6]=  m1[4]*m[2] + m1[5]*m[6] + m1[6]*m[10] + m1[7]* m[14];	w[7]=  m1[4]*m[3] + m1[5]*m[7] + m1[6]*m[11] + m1[7]* m[15];
		w[8]=  m1[8]*m[0] + m1[9]*m[4] + m1[10]*m[8] + m1[11]*m[12];  	w[9]=  m1[8]*m[1] + m1[9]*m[5] + m1[10]*m[9] + m1[11]*m[13];  	w[10]= m1[8]*m[2] + m1[9]*m[6] + m1[10]*m[10] + m1[11]*m[14]; 	w[11]= m1[8]*m[3] + m1[9]*m[7] + m1[10]*m[11] + m1[11]*m[15]; 
		w[12]= m1[12]*m[0] + m1[13]*m[4] + m1[14]*m[8] + m1[15]*m[12]; w[13]= m1[12]*m[1] + m1[13]*m[5] + m1[14]*m[9] + m1[15]*m[13]; w[14]= m1[12]*m[2] + m1[13]*m[6] + m1[14]*m[10] + m1[15]*m[14];w[15]= m1[12]*m[3] + m1[13]*m[7] + m1[14]*m[11] + m1[15]*m[15];

		// Summing into a fresh array keeps both inputs intact, even when m2 is this matrix.
		setMatrix(w);
	}


}
