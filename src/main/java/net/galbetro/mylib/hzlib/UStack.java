/*
 * Stack of ints over a ring of slots: pushing past capacity overwrites the oldest values, and
 * popping past the stored data returns iniV.
 */
package net.galbetro.mylib.hzlib;

// ring buffer stack; numRingArray must be a power of two
final class UStack {
	int vs[];
	int numMask;
	int iniV;
	int rp;
	
	UStack(int numRingArray, int iniValue) {
		iniV = iniValue;
		vs = new int[numRingArray];
		numMask = numRingArray - 1;
		
		reset();
	}
	
	public void reset() {
		for (int i=0; i<=numMask; i++) vs[i] = iniV;
		rp = 0;
	}
	
	public void push(int val) {
		vs[rp++] = val;
		rp &= numMask;
	}
	
	public int pop() {
		rp = (rp - 1) & numMask;
		int ret = vs[rp];
		vs[rp] = iniV;
		return ret;
	}
}
