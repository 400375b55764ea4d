/*
 * The Android activity that hosts the GL view and keeps the game-wide state in static fields: the
 * scene ID, the 256x2 GID table, the item arrays and the purchase flag. saveData and loadData pack
 * the scene ID, GID and items as 4-byte integers into a 4096-byte buffer stored in a private file,
 * and both must use the same order. The purchase flag is kept separately in SharedPreferences.
 * onCreate sets up the view, the billing helper and the ads SDK, and loadText splits raw text
 * resources into lines for other scenes.
 */
package net.galbetro.flee_f;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.galbetro.eitan_f.MyBilling;
import net.galbetro.mylib.Utility;
import net.galbetro.mylib.myGLView;
import net.galbetro.mylib.textCanvas;

public class flee_f extends Activity {
	public static final int CV_TITLE        =1;
	public static final int CV_OPENING        =2;
	public static final int CV_GAMEMAIN        =3;
	public static final int CV_ENDING        =4;
	/**
	 * Shares the value 4 with CV_ENDING.
	 */
	public static final int CV_LOGO        =4;
	public static final String SAVE_NAME="flee.bin";
	public static final int SAVE_SIZE=4096;
	/**
	 * The save buffer; the used part is 4 + 256*2*4 + 50*4 = 2252 bytes, and the rest of the 4096
	 * is written out unchanged.
	 */
	public static byte[] mData;
	public static int nowSceneID;
	public static int GID[][]=new int[256][2];
	public static final String perchase_save_name="flee_purchase_data.bin";
	public static final String mPerchaseID="net.galbetro.fleef.fullversion";
	public static final boolean fUseInPurchase=true;
	
	public static boolean fBuy;
	public static int items[]=new int[50];	
	/**
	 * Reset by initData but not included in the save buffer.
	 */
	public static int sel_items[]=new int[50];
	private myGLView main;
	public static InterstitialAd mInterstitialAd;
	/**
	 * Static handle to the running activity, used by the scenes for files, resources and billing.
	 */
	static flee_f app;
	public static MyBilling myBilling;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before anything else so that static code reached from here, such as initData, can
        // use app.
        app=this;
        super.onCreate(savedInstanceState);
        
        fBuy=loadInpurchase();
                
	    nowSceneID=0;
	    mData=new byte[SAVE_SIZE];
	    initData();
	    	    
	    setContentView(R.layout.main);
	    main=(myGLView)findViewById(R.id.Main);  
	    main.tCanvas=(textCanvas)findViewById(R.id.textCanvas);	    
	    
	    myBilling=new MyBilling(this);
	    	    
        loadInpurchase();
        // Initialize the Google Mobile Ads SDK.
		MobileAds.initialize(this, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {}
		});
    }
    
	@Override
	public void onStart() {
	    super.onStart();

	}	 
    @Override
    public void onStop(){
    	super.onStop();
    	// Stops the view's sound manager whenever the activity leaves the screen.
    	if(main.MM!=null)main.MM.end();
    }    
     
    @Override
    protected void onDestroy() {
    	super.onDestroy();

    }    
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		// Back is always consumed; the view receives message 2 when its gMode equals CV_TITLE
    		// and 3 otherwise, and every other key returns false to be handled elsewhere.
    		if(main!=null){
    			if(main.gMode==CV_TITLE)
    				main.stackMessage(2);
    			else
    				main.stackMessage(3);
    		}
    		return true;
    	}

    	return false;
    }  
	protected void onResume() {
	    super.onResume();
    	main.onResume();
	}
	
	protected void onPause() {
	    super.onPause();
	    main.onPause();
	}
	
	/**
	 * On an I/O error it returns false before decoding, so the static state stays as it was;
	 * otherwise it decodes in the same order saveData writes.
	 */
	public boolean loadData(){
		try {
			InputStream is=openFileInput(SAVE_NAME);
			is.read(mData);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		
		int pnt=0;	
		nowSceneID=Utility.Byte4toInteger(mData, pnt);
		pnt+=Integer.SIZE/8;
		for(int i=0;i<256;i++)
			for(int j=0;j<2;j++){
				GID[i][j]=Utility.Byte4toInteger(mData, pnt);
				pnt+=Integer.SIZE/8;
			}
		for(int i=0;i<50;i++){
			items[i]=Utility.Byte4toInteger(mData, pnt);
			pnt+=Integer.SIZE/8;
		}
		return true;
	}
	/**
	 * Reports only whether the save file can be opened and read; the content is not checked.
	 */
	public boolean checkSaveData(){
		byte[] mBD=new byte[SAVE_SIZE];
		try {
			InputStream is=openFileInput(SAVE_NAME);
			is.read(mBD);
			is.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	public boolean saveData(){
		int pnt=0;
		Utility.IntegerToByte4(mData, nowSceneID, pnt);
		pnt+=Integer.SIZE/8;;

		for(int i=0;i<256;i++)
			for(int j=0;j<2;j++){
				Utility.IntegerToByte4(mData, GID[i][j], pnt);
				pnt+=Integer.SIZE/8;;
			}
		for(int i=0;i<50;i++){
			Utility.IntegerToByte4(mData, items[i], pnt);
			pnt+=Integer.SIZE/8;;
		}
		try {
			OutputStream os=openFileOutput(SAVE_NAME, MODE_PRIVATE);
			os.write(mData);
			os.close();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	public void initData(){
		nowSceneID=0;
		for(int i=0;i<256;i++)
			for(int j=0;j<2;j++){
				GID[i][j]=-1;
			}
		for(int i=0;i<50;i++)items[i]=0;
		for(int i=0;i<50;i++)sel_items[i]=0;
		// Item 35 starts at 1 in every new game.
		items[35]=1;
	}
    
    
	/**
	 * Splits a raw resource into out, one entry per line ending in CR LF: a backslash followed by
	 * n becomes a newline, a backslash before any other byte is kept, and a lone CR or LF stays in
	 * the text. For example, the bytes A\nB, CR, LF, C give out[0] "A" newline "B" and out[1] "C".
	 * Reading stops when the resource ends or out is full, and exceptions are swallowed.
	 */
	public void loadText(String[] out,int id){
		try {		    
			InputStream is = app.getResources().openRawResource(id);
			ByteArrayOutputStream output = new ByteArrayOutputStream(300);
		    byte[] buf= new byte[1];
		    boolean fShift[]=new boolean[3];
		    int cnt=0;
		    int result=0;
		    for(int i=0;i<3;i++)fShift[i]=false;
			while(true){
				// read() runs before the flag is tested, so the loop leaves with the byte after CR
				// LF already in buf; that byte is written into the next line further down.
				while ((result=is.read(buf)) >= 0 && fShift[2]==false) {
					switch(buf[0]){
					case '\\':
						fShift[0]=true;
						break;
					case 'n':
					    if(fShift[0]){
					    	output.write((byte)'\n');
						    fShift[0]=false;
					    }else
					    	output.write(buf);
						break;
					case '\r':
						fShift[1]=true;
						break;
					case '\n':
					    if(fShift[1]){
						   fShift[2]=true;
					    }else
					    	output.write(buf);
					    break;
					default:
						if(fShift[0]){
							output.write((byte)'\\');
						    fShift[0]=false;
						}
						if(fShift[1]){
							output.write((byte)'\r');
						    fShift[1]=false;
						}
						output.write(buf);
						break;
					}
				}
				// a line ended by CR LF, or the end of the resource
				for(int i=0;i<3;i++)fShift[i]=false;
				out[cnt]=output.toString();
				cnt++;
				output.reset();
				if(result<0 || cnt==out.length)break;
				else output.write(buf);
			}
			is.close();
		}catch(Exception e){}
	}
	public void saveInpurchase(boolean val){
	    // apply() writes asynchronously, but fBuy is updated at once for the scenes that read it.
	    SharedPreferences data= getSharedPreferences(perchase_save_name,Activity.MODE_PRIVATE);
	    SharedPreferences.Editor ed = data.edit();
	    ed.putBoolean("inPurchase", val);
	    ed.apply();
	    flee_f.fBuy=val;
	}
	/**
	 * Returns whether a value was ever stored; fBuy is false when none was.
	 */
	public boolean loadInpurchase(){
	    SharedPreferences data= getSharedPreferences(perchase_save_name,Activity.MODE_PRIVATE);
	    boolean val=false;
	    if(data.contains("inPurchase")){
	    	val=data.getBoolean("inPurchase",false);
	    	fBuy=val;
	    	return true;
	    }else{
	    	fBuy=false;
	    	return false;
	    }
	}
}
