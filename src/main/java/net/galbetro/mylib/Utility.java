/*
 * Static helpers for an Android OpenGL ES game, in several independent groups: SharedPreferences
 * storage and device IDs, a one-time reward check over the network, big-endian byte packing, 2D
 * and 3D hit tests, direct NIO buffers, 4x4 matrix math, and loaders for raw text resources. The
 * only shared state is two preference files: "uid" holds the generated ID, and "app_params" holds
 * the integer values and the "reward_finished" flag. checkRewards chains isConnected, the stored
 * flag and getUID before it sends a request. Every matrix helper uses the same float[16] layout,
 * with translation in slots 12 to 14, and multiplies row vectors on the left, so mulMatrix(A, B)
 * applies A first and then B.
 */
package net.galbetro.mylib;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.Date;
import java.util.Random;
import java.util.UUID;

import javax.microedition.khronos.opengles.GL10;

public class Utility {
	public static final int		BILLING_RESPONSE_RESULT_OK               = 0;
	public static final int		BILLING_RESPONSE_RESULT_USER_CANCELED    = 1;
	public static final int		BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE =3;
	public static final int		BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
	public static final int		BILLING_RESPONSE_RESULT_DEVELOPER_ERROR  = 5;
 	public static final int		BILLING_RESPONSE_RESULT_ERROR            = 6;
	public static final int		BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED=7;
	public static final int		BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED   = 8;
	
	
	public static final float FLT_EPSILON	=	1e-45f;
	public static int getRand() {
		// Math.random() is in [0,1), so the truncated product is already in 0..999.
		int r = (int)(Math.random() * 1000 % 1000);
		if (r < 0) r *= -1;
		return r;
	}

	public static int getRand(int num) {
		final Random rand = new Random();
		return rand.nextInt(num);
	}

	/**
	 * Returns the same ID on every call once the first call has stored it.
	 */
	public static String getUID(Context c) {
		final SharedPreferences app_pref = c.getSharedPreferences("uid",Context.MODE_PRIVATE);
		String uid;
		uid = app_pref.getString("uid",null);
		if (uid == null) {
			// The 36-character UUID keeps its length after the dashes become '0', and the suffix
			// brings it to 42 characters.
			uid = UUID.randomUUID().toString().replace('-', '0') + "000and";
			final SharedPreferences.Editor editor = app_pref.edit();
			editor.putString("uid", uid);
			// commit() writes synchronously, so the ID is on disk before this method returns.
			editor.commit();
		}
		return uid;
	}

	public static void setPrefIntData(Context c,String str,int data){
		// The Context must really be an Activity, or this cast throws ClassCastException.
		final Activity a = (Activity)c;
		final SharedPreferences sp = a.getSharedPreferences("app_params",Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sp.edit();
        editor.putInt(str,data);
        editor.commit();
	}

	public static int getPrefIntData(Context c,String str){
		final Activity a = (Activity)c;
		final SharedPreferences sp = a.getSharedPreferences("app_params",Context.MODE_PRIVATE);
		// A key that was never set reads as 0.
		return sp.getInt(str,0);
	}

	public static boolean isConnected(final Context c){
		final ConnectivityManager cnct_manager = (ConnectivityManager)c.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null network info means there is no active network, which counts as not connected.
		if (cnct_manager.getActiveNetworkInfo() != null) {
			return cnct_manager.getActiveNetworkInfo().isConnected();
		}
		return false;
	}

	/**
	 * Contacts the server at most until it once answers "1". After that the stored flag makes
	 * every later call return before any request is made.
	 */
	public static void checkRewards(final Context c,final String APP_ID) {
		if (!isConnected(c)) return;

		final Activity a = (Activity)c;
		final SharedPreferences sp = a.getSharedPreferences("app_params",Context.MODE_PRIVATE);
		if (sp.contains("reward_finished")){
			if (sp.getBoolean("reward_finished",false) == true){
				Log.d("utility.reward","already_finished");
				return ;
			}
		}
		final String uid = getUID(c);
		// The server reads the device ID and the caller's app ID from the query string.
		final String url = new String("http://rewards.example/gameapp/drpg/a_rewards/process?status=1&uid="+uid+"&appid="+APP_ID);
		final fileTransferURL ftu = new fileTransferURL(a);
		final String result_content = ftu.sendRequest(url);
		Log.d("utility.reward","checkreward:UID="+uid);
		if (result_content == null) {
			Log.d("utility.reward","error!");
			return ;
		}
		// The response must be an integer string, or parseInt throws NumberFormatException to the
		// caller. Only 1 sets the flag, and any other number just logs "no_reward".
		if (Integer.parseInt(result_content) == 1){
			final SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("reward_finished",true);
			editor.commit();
			Log.d("utility.reward","reward_get");
		}else{
			Log.d("utility.reward","no_reward");
		}
	}

	/**
	 * Reads four bytes as a big-endian int, so {0x00,0x00,0x01,0x02} gives 258. The & 0xff stops a
	 * negative byte from sign-extending over the higher bytes.
	 */
	public static int Byte4toInteger(byte[] ary,int ofset) {
		final int[] a = new int[4];
		for (int i = 0; i < 4; i++) {
			a[i] = ary[i + ofset] & 0xff;
		}
		return (a[0] << 24) | (a[1] << 16) | (a[2] << 8) | a[3];
	}
	/**
	 * Inverse of Byte4toInteger: writes the most significant byte first, at index through index+3.
	 */
	public static void IntegerToByte4(byte[] ary_out,int data,int index) {
		ary_out[index + 0] = (byte) ((data >> 24) & 0xff);
		ary_out[index + 1] = (byte) ((data >> 16) & 0xff);
		ary_out[index + 2] = (byte) ((data >> 8) & 0xff);
		ary_out[index + 3] = (byte) (data & 0xff);
	}
	
	public static float Byte4toFloat(byte[] ary,int ofset) {
		final int[] a = new int[4];
		for (int i = 0; i < 4; i++) {
			a[i] = ary[i + ofset] & 0xff;
		}
		// Reinterprets the same big-endian bits as an IEEE float, so bytes 3F 80 00 00 give 1.0f.
		return Float.intBitsToFloat((a[0] << 24) | (a[1] << 16) | (a[2] << 8) | a[3]);
	}
	
	/**
	 * Each array is {minX, minY, maxX, maxY}. The inequalities are strict, so rectangles that only
	 * share an edge, such as {0,0,2,2} and {2,0,4,2}, are not a hit because 2 > 2 fails.
	 */
	static public boolean checkHitBound(float[] A,float[] B){
		if ( A[0] < B[2] && A[2] > B[0] ){
			if ( A[1] < B[3] && A[3] > B[1] ) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Same {minX, minY, maxX, maxY} layout, and a point exactly on an edge is outside.
	 */
	static public boolean checkInBound(float x,float y,float[] Bound){
		if ( (x > Bound[0]) && (x < Bound[2]) ){
			if ( (y > Bound[1]) && (y < Bound[3]) ){
				return true;
			}
		}
		return false;
	}
	/**
	 * Reads Bound as four x,y pairs. x must lie strictly inside both (pair0.x, pair3.x) and
	 * (pair1.x, pair2.x), and y inside both (pair0.y, pair3.y) and (pair2.y, pair1.y), so the
	 * point passes only inside the overlap of those ranges.
	 */
	static public boolean checkInBoundX(float x,float y,float[] Bound){
		if ( (x > Bound[0]) && (x < Bound[6]) ){
			if ( (y > Bound[1]) && (y < Bound[7]) ){
				if ( (x > Bound[2]) && (x < Bound[4]) ){
					if ( (y > Bound[5]) && (y < Bound[3]) ){
						return true;
					}
				}
			}
		}
		return false;
	}

	public static boolean checkHitCircle(int x0,int y0,int r0,int x1,int y1,int r1){
		int dist_x = (x0 - x1);
		int dist_y = (y0 - y1);
		// Compares squared distance with the squared sum of radii to avoid a square root. Centers
		// (0,0) r3 and (4,0) r2 give 16 < 25, a hit, while (5,0) gives 25 < 25, which is not.
		// Values must stay small enough for the squares to fit in an int.
		if ( dist_x*dist_x + dist_y*dist_y < (r0+r1)*(r0+r1) ){
			return true;
		}
		return false;
	}

	public static boolean checkInCircle(float x,float y,float tx,float ty,float r0) {
		float dist_x = (tx - x);
		float dist_y = (ty - y);
		// Strict test, so a point exactly r0 away is outside.
		if ( dist_x*dist_x + dist_y*dist_y < (r0)*(r0) ){
			return true;
		}
		return false;	
	}

	public static void drawCircle(float x,float y, float z,float r,int num_point,int cR,int cG,int cB,int al){

	}

	/**
	 * Tests whether segment vs to ve comes within r of pos by finding the nearest point on the
	 * segment. AB·AC says whether that point is the start (negative), the end (above |AB|²) or an
	 * interior projection. Only the start case writes the squared distance into dist[0].
	 */
	public static boolean checkCrossCircle(final Vector3D pos,final float r,final Vector3D vs,final Vector3D ve,float[] dist){
		final Vector3D AB = new Vector3D();
		final Vector3D AC = new Vector3D();
		final Vector3D BC = new Vector3D();
		AB.x = ve.x - vs.x;
		AB.y = ve.y - vs.y;
		AB.z = ve.z - vs.z;

		AC.x = pos.x - vs.x;
		AC.y = pos.y - vs.y;
		AC.z = pos.z - vs.z;
		float dot_ab_ac = (dotProduct(AB,AC));
		if (dot_ab_ac < 0){
			dist[0] = AC.x*AC.x+AC.y*AC.y+AC.z*AC.z;
			if ( dist[0] < (r*r) ) return true;
			return false;
		}
		float sq_ab = dotProduct(AB,AB);
		
		// The projection lies past ve, so the end point is the closest point.
		if (dot_ab_ac > sq_ab) {
			BC.x = ve.x - pos.x;
			BC.y = ve.y - pos.y;
			BC.z = ve.z - pos.z;
			if ( (BC.x*BC.x+BC.y*BC.y+BC.z*BC.z) < (r*r) ){
				return true;
			}
			return false;
		}else{
			final float ratio = dot_ab_ac / sq_ab;
			// Squared perpendicular distance is |AC|² - (AB·AC)²/|AB|². With vs=(0,0,0),
			// ve=(10,0,0), pos=(5,3,0) and r=4, this is 34 - 50·0.5 = 9 < 16, a hit. A zero-length
			// segment makes the ratio 0/0, which is NaN, and the test returns false.
			final float sq_dist = dotProduct(AC,AC) - ratio * dot_ab_ac;
			if (sq_dist < (r*r) ) return true;	
			return false;
		}
	}
	/**
	 * OpenGL reads these from native memory, so the buffer is direct and in native byte order. The
	 * position is reset to 0 so the data is read from the start.
	 */
	public static FloatBuffer makeFloatBuffer(float[] v){
		ByteBuffer bb = ByteBuffer.allocateDirect(v.length * 4);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer dest = bb.asFloatBuffer();
        dest.put(v);
        dest.position(0);
		return dest;
	}
	/**
	 * Writes from dest's current position, which needs src.length slots remaining, then rewinds so
	 * the whole buffer is read again.
	 */
	public static void setFloatBuffer(FloatBuffer dest,float[] src){
		dest.put(src,0,src.length);
		dest.position(0);
	}
	public static IntBuffer makeIntBuffer(int[] v){
		ByteBuffer bb = ByteBuffer.allocateDirect(v.length * 4);
        bb.order(ByteOrder.nativeOrder());
        IntBuffer dest = bb.asIntBuffer();
        dest.put(v);
        dest.position(0);
		return dest;
	}
	public static void setIntBuffer(IntBuffer dest,int[] v){
		dest.put(v,0,v.length);
		dest.position(0);
	}	
	public static ShortBuffer makeShortBuffer(short[] v){
		ByteBuffer bb = ByteBuffer.allocateDirect(v.length * 2);
        bb.order(ByteOrder.nativeOrder());
        ShortBuffer dest = bb.asShortBuffer();
        dest.put(v);
        dest.position(0);
		return dest;
	}
	public static void setShortBuffer(ShortBuffer dest,short[] v){
		dest.put(v,0,v.length);
		dest.position(0);
	}
	public static float getDeg(float v){
		return (float)Math.toDegrees(v);
	}
	public static float getRad(float v){
		return (float)Math.toRadians(v);
	}
	
	/**
	 * Wall-clock milliseconds as a double, not a monotonic clock.
	 */
	public static double GETTIMEMS() {
		return (double)System.currentTimeMillis();
	}
	/**
	 * Repeated multiplication, so power(2,10) is 1024. Any x <= 0 returns 1, and large results
	 * wrap around in int.
	 */
	public static int power(int k,int x){
		int r = 1;
		for(int i = 0;i < x;i++){
			r = r * k;
		}
		return r;
	}

	/**
	 * Shifts the tail starting at endIndex left to startIndex. "abcdef" with 1 and 3 becomes
	 * "adefef": the last endIndex-startIndex chars keep their old values. Copying front to back
	 * works because the source is never left of the target.
	 */
	public static void strMmove(char[] target,int startIndex,int endIndex){
		final int ary_size = target.length - endIndex;
		for(int i = 0;i < ary_size;i++){
			target[startIndex + i] = target[endIndex + i];
		}
	}

	/**
	 * Extract 8-bit channels from a packed 0xRRGGBB int, so 0x123456 gives R 0x12, G 0x34, B 0x56.
	 */
	public static int R(int k) { return (k >> 16) & 0xFF; }
	public static int G(int k) { return (k >> 8 ) & 0xFF; }
	public static int B(int k) { return (k ) & 0xFF; }


	public static String getAndroidID(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}


	/**
	 * Uses only x, y and z and ignores w.
	 */
	public static float dotProduct(Vector3D v1, Vector3D v2) {
		return(v1.x * v2.x + v1.y * v2.y + v1.z * v2.z);
	}

	/**
	 * Normalizes in place. A zero vector divides 0 by 0 and every component becomes NaN.
	 */
	public static void normalVector(final Vector3D v) {
		final float len = (float)Math.sqrt(v.x*v.x + v.y*v.y + v.z*v.z);
		v.x /= len;
		v.y /= len;
		v.z /= len;
	}

	public static void identifyMatrix(float[] _mat){
		for (int i = 0; i < 16; i++) {
			_mat[i] = 0.0f;
		}
		// Slots 0, 5, 10 and 15 are the diagonal of the 16-float layout.
		_mat[0	] = 1.0f;
		_mat[5	] = 1.0f;
		_mat[10	] = 1.0f;
		_mat[15	] = 1.0f;
	}

	/**
	 * Inverts by cofactors: det is the full 24-term expansion, each _ret slot is an adjugate
	 * entry, and the last loop divides by det. _ret must be a separate array from _mat, because
	 * every entry reads _mat while _ret is being filled.
	 */
	public static void inverseMatrix(float[] _mat, float[] _ret) {
		float det =
		_mat[0] * _mat[5] * _mat[10] * _mat[15] + 
		_mat[0] * _mat[6] * _mat[11] * _mat[13] +
		_mat[0] * _mat[7] * _mat[ 9] * _mat[14] + 
		_mat[1] * _mat[4] * _mat[11] * _mat[14] + 
		_mat[1] * _mat[6] * _mat[ 8] * _mat[15] + 
		_mat[1] * _mat[7] * _mat[10] * _mat[12] + 
		_mat[2] * _mat[4] * _mat[ 9] * _mat[15] + 
		_mat[2] * _mat[5] * _mat[11] * _mat[12] + 
		_mat[2] * _mat[7] * _mat[ 8] * _mat[13] + 
		_mat[3] * _mat[4] * _mat[10] * _mat[13] + 
		_mat[3] * _mat[5] * _mat[ 8] * _mat[14] + 
		_mat[3] * _mat[6] * _mat[ 9] * _mat[12] - (
		_mat[0] * _mat[5] * _mat[11] * _mat[14] + 
		_mat[0] * _mat[6] * _mat[ 9] * _mat[15] + 
		_mat[0] * _mat[7] * _mat[10] * _mat[13] + 
		_mat[1] * _mat[4] * _mat[10] * _mat[15] + 
		_mat[1] * _mat[6] * _mat[11] * _mat[12] + 
		_mat[1] * _mat[7] * _mat[ 8] * _mat[14] + 
		_mat[2] * _mat[4] * _mat[11] * _mat[13] + 
		_mat[2] * _mat[5] * _mat[ 8] * _mat[15] + 
		_mat[2] * _mat[7] * _mat[ 9] * _mat[12] + 
		_mat[3] * _mat[4] * _mat[ 9] * _mat[14] + 
		_mat[3] * _mat[5] * _mat[10] * _mat[12] + 
		_mat[3] * _mat[6] * _mat[ 8] * _mat[13]);

	    // Only an exact zero is caught, and then _ret keeps its previous contents.
	    if (det == 0){
			return ;
		}

		_ret[0 ] = _mat[ 5] * _mat[10] * _mat[15] + _mat[ 6] * _mat[11] * _mat[13] + _mat[ 7] * _mat[ 9] * _mat[14] - _mat[ 5] * _mat[11] * _mat[14] - _mat[ 6] * _mat[ 9] * _mat[15] - _mat[ 7] * _mat[10] * _mat[13];
		_ret[1 ] = _mat[ 1] * _mat[11] * _mat[14] + _mat[ 2] * _mat[ 9] * _mat[15] + _mat[ 3] * _mat[10] * _mat[13] - _mat[ 1] * _mat[10] * _mat[15] - _mat[ 2] * _mat[11] * _mat[13] - _mat[ 3] * _mat[ 9] * _mat[14];
		_ret[2 ] = _mat[ 1] * _mat[ 6] * _mat[15] + _mat[ 2] * _mat[ 7] * _mat[13] + _mat[ 3] * _mat[ 5] * _mat[14] - _mat[ 1] * _mat[ 7] * _mat[14] - _mat[ 2] * _mat[ 5] * _mat[15] - _mat[ 3] * _mat[ 6] * _mat[13];
		_ret[3 ] = _mat[ 1] * _mat[ 7] * _mat[10] + _mat[ 2] * _mat[ 5] * _mat[11] + _mat[ 3] * _mat[ 6] * _mat[ 9] - _mat[ 1] * _mat[ 6] * _mat[11] - _mat[ 2] * _mat[ 7] * _mat[ 9] - _mat[ 3] * _mat[ 5] * _mat[10];
		_ret[4 ] = _mat[ 4] * _mat[11] * _mat[14] + _mat[ 6] * _mat[ 8] * _mat[15] + _mat[ 7] * _mat[10] * _mat[13] - _mat[ 4] * _mat[10] * _mat[15] - _mat[ 6] * _mat[11] * _mat[12] - _mat[ 7] * _mat[ 8] * _mat[14];
		_ret[5 ] = _mat[ 0] * _mat[10] * _mat[15] + _mat[ 2] * _mat[11] * _mat[12] + _mat[ 3] * _mat[ 8] * _mat[14] - _mat[ 0] * _mat[11] * _mat[14] - _mat[ 2] * _mat[ 8] * _mat[15] - _mat[ 3] * _mat[10] * _mat[12];
		_ret[6 ] = _mat[ 0] * _mat[ 7] * _mat[14] + _mat[ 2] * _mat[ 4] * _mat[15] + _mat[ 3] * _mat[ 6] * _mat[12] - _mat[ 0] * _mat[ 6] * _mat[15] - _mat[ 2] * _mat[ 7] * _mat[12] - _mat[ 3] * _mat[ 4] * _mat[14];
		_ret[7 ] = _mat[ 0] * _mat[ 6] * _mat[11] + _mat[ 2] * _mat[ 7] * _mat[ 8] + _mat[ 3] * _mat[ 4] * _mat[10] - _mat[ 0] * _mat[ 7] * _mat[10] - _mat[ 2] * _mat[ 4] * _mat[11] - _mat[ 3] * _mat[ 6] * _mat[ 8];
		_ret[8 ] = _mat[ 4] * _mat[ 9] * _mat[15] + _mat[ 5] * _mat[11] * _mat[12] + _mat[ 7] * _mat[ 8] * _mat[13] - _mat[ 4] * _mat[11] * _mat[13] - _mat[ 5] * _mat[ 8] * _mat[15] - _mat[ 7] * _mat[ 9] * _mat[12];
		_ret[9 ] = _mat[ 0] * _mat[11] * _mat[13] + _mat[ 1] * _mat[ 8] * _mat[15] + _mat[ 3] * _mat[ 9] * _mat[12] - _mat[ 0] * _mat[ 9] * _mat[15] - _mat[ 1] * _mat[11] * _mat[12] - _mat[ 3] * _mat[ 8] * _mat[13];
		_ret[10] = _mat[ 0] * _mat[ 5] * _mat[15] + _mat[ 1] * _mat[ 7] * _mat[12] + _mat[ 3] * _mat[ 4] * _mat[13] - _mat[ 0] * _mat[ 7] * _mat[13] - _mat[ 1] * _mat[ 4] * _mat[15] - _mat[ 3] * _mat[ 5] * _mat[12];
		_ret[11] = _mat[ 0] * _mat[ 7] * _mat[ 9] + _mat[ 1] * _mat[ 4] * _mat[11] + _mat[ 3] * _mat[ 5] * _mat[ 8] - _mat[ 0] * _mat[ 5] * _mat[11] - _mat[ 1] * _mat[ 7] * _mat[ 8] - _mat[ 3] * _mat[ 4] * _mat[ 9];
		_ret[12] = _mat[ 4] * _mat[10] * _mat[13] + _mat[ 5] * _mat[ 8] * _mat[14] + _mat[ 6] * _mat[ 9] * _mat[12] - _mat[ 4] * _mat[ 9] * _mat[14] - _mat[ 5] * _mat[10] * _mat[12] - _mat[ 6] * _mat[ 8] * _mat[13];
		_ret[13] = _mat[ 0] * _mat[ 9] * _mat[14] + _mat[ 1] * _mat[10] * _mat[12] + _mat[ 2] * _mat[ 8] * _mat[13] - _mat[ 0] * _mat[10] * _mat[13] - _mat[ 1] * _mat[ 8] * _mat[14] - _mat[ 2] * _mat[ 9] * _mat[12];
		_ret[14] = _mat[ 0] * _mat[ 6] * _mat[13] + _mat[ 1] * _mat[ 4] * _mat[14] + _mat[ 2] * _mat[ 5] * _mat[12] - _mat[ 0] * _mat[ 5] * _mat[14] - _mat[ 1] * _mat[ 6] * _mat[12] - _mat[ 2] * _mat[ 4] * _mat[13];
		_ret[15] = _mat[ 0] * _mat[ 5] * _mat[10] + _mat[ 1] * _mat[ 6] * _mat[ 8] + _mat[ 2] * _mat[ 4] * _mat[ 9] - _mat[ 0] * _mat[ 6] * _mat[ 9] - _mat[ 1] * _mat[ 4] * _mat[10] - _mat[ 2] * _mat[ 5] * _mat[ 8];
		for (int i = 0; i < 16; i++) {
			_ret[i] /= det;
		}
	}



	/**
	 * dist[r*4+c] is the sum over k of mat_0[r*4+k]*mat_1[k*4+c]. dist must differ from both
	 * inputs, since later entries still read them.
	 */
	public static void mulMatrix(float[] mat_0,float[] mat_1,float[] dist){
		dist[0]  = mat_0[0] * mat_1[0] + mat_0[1] * mat_1[4] + mat_0[2]  * mat_1[8] + mat_0[3]  * mat_1[12];
		dist[1]  = mat_0[0] * mat_1[1] + mat_0[1] * mat_1[5] + mat_0[2]  * mat_1[9] + mat_0[3]  * mat_1[13];
		dist[2]  = mat_0[0] * mat_1[2] + mat_0[1] * mat_1[6] + mat_0[2]  * mat_1[10] + mat_0[3]  * mat_1[14];
		dist[3]  = mat_0[0] * mat_1[3] + mat_0[1] * mat_1[7] + mat_0[2]  * mat_1[11] + mat_0[3]  * mat_1[15];

		dist[4]  = mat_0[4] * mat_1[0] + mat_0[5] * mat_1[4] + mat_0[6]  * mat_1[8] + mat_0[7]  * mat_1[12];
		dist[5]  = mat_0[4] * mat_1[1] + mat_0[5] * mat_1[5] + mat_0[6]  * mat_1[9] + mat_0[7]  * mat_1[13];
		dist[6]  = mat_0[4] * mat_1[2] + mat_0[5] * mat_1[6] + mat_0[6]  * mat_1[10] + mat_0[7]  * mat_1[14];
		dist[7]  = mat_0[4] * mat_1[3] + mat_0[5] * mat_1[7] + mat_0[6]  * mat_1[11] + mat_0[7]  * mat_1[15];

		dist[8]  = mat_0[8] * mat_1[0] + mat_0[9] * mat_1[4] + mat_0[10]  * mat_1[8] + mat_0[11]  * mat_1[12];
		dist[9]  = mat_0[8] * mat_1[1] + mat_0[9] * mat_1[5] + mat_0[10]  * mat_1[9] + mat_0[11]  * mat_1[13];
		dist[10]  = mat_0[8] * mat_1[2] + mat_0[9] * mat_1[6] + mat_0[10]  * mat_1[10] + mat_0[11]  * mat_1[14];
		dist[11]  = mat_0[8] * mat_1[3] + mat_0[9] * mat_1[7] + mat_0[10]  * mat_1[11] + mat_0[11]  * mat_1[15];

		dist[12]  = mat_0[12] * mat_1[0] + mat_0[13] * mat_1[4] + mat_0[14]  * mat_1[8] + mat_0[15]  * mat_1[12];
		dist[13]  = mat_0[12] * mat_1[1] + mat_0[13] * mat_1[5] + mat_0[14]  * mat_1[9] + mat_0[15]  * mat_1[13];
		dist[14]  = mat_0[12] * mat_1[2] + mat_0[13] * mat_1[6] + mat_0[14]  * mat_1[10] + mat_0[15]  * mat_1[14];
		dist[15]  = mat_0[12] * mat_1[3] + mat_0[13] * mat_1[7] + mat_0[14]  * mat_1[11] + mat_0[15]  * mat_1[15];
	}

	/**
	 * Treats vec as the row vector (x,y,z,w) times mat, so w=1 picks up the translation in slots
	 * 12 to 14. dist must not be vec, because vec is read after dist.x is written.
	 */
	public static void mulMatrixV(final Vector3D vec,final float[] mat,final Vector3D dist){
		dist.x = vec.x*mat[0] + vec.y*mat[4] + vec.z*mat[ 8] + vec.w*mat[12];
		dist.y = vec.x*mat[1] + vec.y*mat[5] + vec.z*mat[ 9] + vec.w*mat[13];
		dist.z = vec.x*mat[2] + vec.y*mat[6] + vec.z*mat[10] + vec.w*mat[14];
		dist.w = vec.x*mat[3] + vec.y*mat[7] + vec.z*mat[11] + vec.w*mat[15];
	}		

	public static void getScaleMatrix(float sx,float sy,float sz,float[] dist){
		         identifyMatrix(dist);
		         dist[ 0] = sx;
		         dist[ 5] = sy;
		         dist[10] = sz;
	}

	/**
	 * Angle is in degrees. At 90 the row vector (0,1,0) maps to (0,0,1), so y turns toward z.
	 */
	public static void getRotMatrixX(float r_x,float[] dist){
		final float cos = (float)Math.cos(getRad(r_x) );
		final float sin = (float)Math.sin(getRad(r_x) );

		                  identifyMatrix(dist);
		                  dist[ 5] = cos;
		                  dist[ 6] = sin;
		                  dist[ 9] = -sin;
		                  dist[10] = cos;
	}

	/**
	 * At 90 degrees, (1,0,0) maps to z = -1, so x turns toward -z.
	 */
	public static void getRotMatrixY(float r_y,float[] dist){
		final float cos = (float)Math.cos(getRad(r_y) );
		final float sin = (float)Math.sin(getRad(r_y) );

		                  identifyMatrix(dist);
		                  dist[ 0] = cos;
		                  dist[ 2] = -sin;
		                  dist[ 8] = sin;
		                  dist[10] = cos;
	}

	/**
	 * At 90 degrees, (1,0,0) maps to (0,1,0), so x turns toward y.
	 */
	public static void getRotMatrixZ(float r_z,float[] dist){
		final float cos = (float)Math.cos(getRad(r_z) );
		final float sin = (float)Math.sin(getRad(r_z) );
		                  identifyMatrix(dist);
		                  dist[ 0] = cos;
		                  dist[ 1] = sin;
		                  dist[ 4] = -sin;
		                  dist[ 5] = cos;
	}

	/**
	 * With w=1, the point (1,2,3) and t=(10,0,0) become (11,2,3).
	 */
	public static void getTransMatrix(float tx,float ty,float tz,float[] dist){
		        identifyMatrix(dist);
		        dist[12] =  tx;
		        dist[13] =  ty;
		        dist[14] =  tz;
	}
	/**
	 * dst must be a different array from org. In place, dst[4] overwrites org[4] before it is
	 * copied to slot 1.
	 */
	public static void transposeMatrix(final float[] org,float[] dst){
		for(int i = 0;i < 4;i++){
			for(int j = 0;j < 4;j++){
				dst[j*4 + i] = org[i*4 + j];
			}
		}
	}

	// Reads CRLF-separated lines into dist; a backslash followed by 'n' becomes a newline.
	public static void loadText(Context context,String[] dist,int rawTextId) {
		// The whole body runs in a try whose catch ignores every failure, so on a read error the
		// remaining dist entries keep their old values.
		try {
			InputStream is = context.getResources().openRawResource(rawTextId);
			final ByteArrayOutputStream out = new ByteArrayOutputStream(300);
			final byte[] _bytes = new byte[1];
			// Flags: [0] a backslash is waiting for its next byte, [1] a CR is waiting to see
			// whether LF follows, [2] the current line has ended.
			final boolean[] key_word = {false,false,false};
			int data = 0;
			int _c = 0;
			for (_c = 0; _c < 3; _c++){
				key_word[_c] = false;
			}
			int line = 0;
			while (true) {
				data = is.read(_bytes);
				if (data >= 0 && !key_word[2]) {
					// LF ends the line only right after a CR. A lone LF stays in the text.
					if ((_bytes[0] == 0x0a)){
						if (key_word[1]){
							key_word[2] = true;	
						}else{
							out.write(_bytes);							
						}
						continue;					
					}else if ((_bytes[0] == 0x0d)){
						key_word[1] = true;
						continue;
					}else if ((_bytes[0] == 0x5c)){
						key_word[0] = true;	
						continue;
					}
					// A pending backslash plus 'n' becomes a real newline, and a plain 'n' is
					// copied.
					if ((_bytes[0] == 0x6e)){
						if (key_word[0]) {	
							out.write(0x0a);
							key_word[0] = false;
							continue;
						}
						out.write(_bytes);	
						continue;
					}
					// Any other byte releases a pending backslash or CR as literal text before
					// itself.
					if (key_word[0]){
						out.write(0x5c);
						key_word[0] = false;
					}
					if (key_word[1]){
						out.write(0x0d);
						key_word[1] = false;
					}
					out.write(_bytes);			
					continue;
				}
				for( _c = 0;_c < 3 ;_c++){
					key_word[_c] = false;
				}
				// Reached with a line complete and one byte of the next line already read, or at
				// end of stream. A stream that ends without CRLF still stores its last line.
				dist[line] = out.toString();
				line++;
				out.reset();
				// Stops once dist is full and leaves the rest of the resource unread.
				if (data < 0 || line == dist.length) {
					is.close();
					return;
				}
				// The next line's first byte gets the same CR and escape handling as the rest.
				if (_bytes[0] == 0x0d) key_word[1] = true;
				else if (_bytes[0] == 0x5c) key_word[0] = true;
				else out.write(_bytes);
			}
		} catch (Exception e) {
 		}
	}
	// Reads one integer per line into dist.
	public static void loadText(Context context,int[] dist,int rawTextId){
		// Parsing failures are swallowed by the catch below. An empty or non-numeric line,
		// including the empty text after a final newline, ends loading and leaves the later
		// entries unchanged.
		try (InputStream is = context.getResources().openRawResource(rawTextId)) {
			final ByteArrayOutputStream out = new ByteArrayOutputStream(300);
			final byte[] _bytes = new byte[1];
			boolean key_word = false;
			int data = 0;
			int _c = 0;
			while (true) {
				data = is.read(_bytes);
				// The byte after a CR always ends the line and is dropped, which normally removes
				// the LF of a CRLF pair. A lone LF also ends the line.
				if (data >= 0 && _bytes[0] != 0x0a && !key_word) {
					if ((_bytes[0] != 0x0a) && (_bytes[0] != 0x0d)){
						out.write(_bytes);
						continue;
					}
					key_word = true;
					continue;
				}
				// The collected bytes must be only an optional sign and digits, since spaces make
				// Integer.valueOf throw.
				dist[_c] = Integer.valueOf(new String(out.toByteArray()));
				_c++;
				out.reset();
				if (data < 0 || _c == dist.length) {
					is.close();
					return;
				}
				key_word = false;
			}
		} catch (Exception e) {
 		}				
	}

	/**
	 * key is the wrap mode used for both S and T. Binding texture 0 at the end keeps later
	 * texture-parameter calls from changing this texture.
	 */
	public static void changeTexMap(GL10 gl,mTexture obj,int key){
		gl.glBindTexture(GL10.GL_TEXTURE_2D,obj.texID);

		gl.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_MAG_FILTER,GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_MIN_FILTER,GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_WRAP_S,key);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_WRAP_T,key);

		gl.glBindTexture(GL10.GL_TEXTURE_2D,0);
	}	


	public static String getTimeText(Context context,long time){
		// time is milliseconds since the epoch, shown in the device locale's long date format
		// without the time of day.
		return DateFormat.getLongDateFormat(context).format(new Date(time));
	}

	/**
	 * Decodes UTF-8 and joins lines with "\n". readLine accepts LF, CR or CRLF, so every ending
	 * comes out as LF, a final line break is dropped, and an empty stream gives "". Closing the
	 * reader also closes is.
	 */
	public static String readFile(InputStream is) throws IOException {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader( new InputStreamReader(is,"utf-8") );
			StringBuilder text = new StringBuilder();
            String line;
            String separator = "";
            while ((line = reader.readLine()) != null) {
                text.append(separator).append(line);
                separator = "\n";
            }
            return text.toString();
		} finally {
			if (reader != null) {
				reader.close();
			}
		}
    }
}
