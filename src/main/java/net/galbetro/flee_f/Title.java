/*
 * A title scene that loads its textures, builds three menu buttons plus a full-version button, and
 * runs as a per-frame state machine on gMode. It moves from -1 to 99, where it waits for a touch,
 * then to 100, where the buttons fade in, and then to 0, the menu. A menu touch either starts the
 * exit effect (mode 2), opens a web page and closes the app, or starts an in-app purchase (modes
 * 50 and 51) whose status is polled every frame. When the scene ends, EndFunc turns the chosen
 * button in cur into the next scene ID.
 */
package net.galbetro.flee_f;

import android.content.Intent;
import android.net.Uri;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import net.galbetro.mylib.CButton;
import net.galbetro.mylib.Scene;
import net.galbetro.mylib.Utility;
import net.galbetro.mylib.mTexture;
import net.galbetro.mylib.myGLView;
import net.galbetro.mylib.showString;

public class Title extends Scene {
	mTexture imgTitle,imgButton,imgLogo,imgString,imgButtonFull;
	/**
	 * The three menu buttons; index 0 leads to continue or the opening, 1 to the opening, and 2
	 * opens a web page.
	 */
	CButton[] sButton=new CButton[3];
	CButton button_full;
	showString strings;
	/**
	 * Text drawn over the dimmed screen while a purchase runs; null draws nothing.
	 */
	String textInPurchase;
	/**
	 * The chosen menu entry, read by EndFunc to pick the next scene.
	 */
	int cur;
	boolean fEND;
	
	public Title(myGLView gapp){
		super(gapp);
		
		// Must run before the buttons are built, because each CButton is given the texture objects
		// that init3D fills.
		init3D();
		
		// Resets the shared game state to defaults; EndFunc later overwrites it with the save file
		// when continuing.
		flee_f.app.initData();
		owner.endEffect();
		
		
		// Each button is 60x15 and cut from the 60x96 title_button sheet; setFrames picks frames
		// 0, 2 and 4, and alpha 0 keeps the buttons hidden until the fade in mode 100.
		sButton[0]=new CButton(imgButton, 60, 15, 1, 6);
		sButton[1]=new CButton(imgButton, 60, 15, 1, 6);
		sButton[2]=new CButton(imgButton, 60, 15, 1, 6);
		sButton[0].setFrames(0, 0);
		sButton[1].setFrames(2, 2);
		sButton[2].setFrames(4, 4);
		sButton[0].alpha=0;
		sButton[1].alpha=0;
		sButton[2].alpha=0;
		// Integer division comes first: with a width of 240, 240/4*3+15 gives 195; the rows sit at
		// y 75, 100 and 125.
		sButton[0].setPosition(DEFAULT_SCREEN_WIDTH/4*3+15, 75);
		sButton[1].setPosition(DEFAULT_SCREEN_WIDTH/4*3+15, 100);
		sButton[2].setPosition(DEFAULT_SCREEN_WIDTH/4*3+15, 125);
		
		button_full=new CButton(imgButtonFull, 60, 15, 1, 2);
		button_full.setPosition(DEFAULT_SCREEN_WIDTH/4-15, 125);
		button_full.alpha=0;
		
		strings=new showString(imgString, 12, 14, 16, 16);
		textInPurchase=null;	
		cur=0;
	    
		initSound();
	    owner.SetSoftkeyL(-1);
	    fEND=false;
	    // Starting at -1 keeps paint from drawing anything until the first main() tick moves the
	    // scene to 99.
	    gMode=-1;
	}	
	
	public void initSound(){
		owner.MM.setBGM(R.raw.title,0);
		owner.MM.setSE(flee_f.app,R.raw.decide,0);
		owner.MM.playBGM(0, true);
	}
	

	/**
	 * When a field already holds an mTexture, only its texID is replaced, so the CButton and
	 * showString objects that keep that same instance keep drawing after the GL context is rebuilt
	 * through resume3D.
	 */
	public boolean init3D(){
		mTexture temp;
		temp=owner.loadTexture2(owner.loadImage(R.drawable.title),240,160);	
		if(imgTitle==null)imgTitle=temp;else imgTitle.texID=temp.texID;
		temp=owner.loadTexture2(owner.loadImage(R.drawable.title_button),60,96);		
		if(imgButton==null)imgButton=temp;else imgButton.texID=temp.texID;
		temp=owner.loadTexture2(owner.loadImage(R.drawable.button_full),60,96);		
		if(imgButtonFull==null)imgButtonFull=temp;else imgButtonFull.texID=temp.texID;
		temp=owner.loadTexture2(owner.loadImage(R.drawable.title_lite),40,20);		
		if(imgLogo==null)imgLogo=temp;else imgLogo.texID=temp.texID;
		temp=owner.loadTexture2(owner.loadImage(R.drawable.text),40,20);		
		if(imgString==null)imgString=temp;else imgString.texID=temp.texID;
		return true;
	}
	public void resume3D(){
		init3D();
	}
	/**
	 * Frees only the GL textures; the mTexture objects stay so init3D can give them new IDs.
	 */
	public void end3D(){
		if(imgTitle!=null)imgTitle.delete(owner.gl);
		if(imgButton!=null)imgButton.delete(owner.gl);
		if(imgButtonFull!=null)imgButtonFull.delete(owner.gl);
		if(imgLogo!=null)imgLogo.delete(owner.gl);
		if(imgString!=null)imgString.delete(owner.gl);
	}
	
	public void paint(GL10 gl){
		if(gMode>-1){
			owner.g3d.bind2D(DEFAULT_SCREEN_WIDTH, DEFAULT_SCREEN_HEIGHT);	
			DrImg(imgTitle, OFF_X,OFF_Y);
			sButton[0].paint(gl, 0,0);
			sButton[1].paint(gl, 0,0);
			sButton[2].paint(gl, 0,0);
			// The logo and the full-version button appear only until the purchase flag is set.
			if(flee_f.fBuy==false){
				DrImg(imgLogo,OFF_X+195,OFF_Y+DEFAULT_SCREEN_HEIGHT/4);
				button_full.paint(gl, 0,0);
			}
		}
		if(gMode==40|| gMode==50){
			// Modes 40 and 50 dim the whole screen with black at alpha 0x7F, about half opacity.
			Fill(OFF_X,OFF_Y,DEFAULT_SCREEN_WIDTH,DEFAULT_SCREEN_HEIGHT,0x7F000000);
			if(textInPurchase!=null)strings.drawString(gl, textInPurchase, DEFAULT_SCREEN_WIDTH/2-50, DEFAULT_SCREEN_HEIGHT/2);
		}

	}
	/**
	 * cur 5 leads to the ending; cur 0 continues only if a save file can be read, loading it
	 * first; every other case, including cur 0 with no save, starts the opening.
	 */
	public int EndFunc(){
		if(cur==5)
		   return flee_f.CV_ENDING;
		if(cur==0){
			if(flee_f.app.checkSaveData()){
				flee_f.app.loadData();
				return flee_f.CV_GAMEMAIN;
			}
		}
		return flee_f.CV_OPENING;
	}
	
	public void main(){		
		switch(gMode){
		    case -1:
		    	gMode=99;
		    	break;
		    // Also handles mode 0 and any mode without its own case; the first button hit wins,
		    // and each branch returns so only one action runs per touch.
		    default: 
		    	if(owner.TouchID==TOUCH_START){
		    		if(sButton[0].check(owner.touch_x, owner.touch_y)){
		    			cur=0;
		    			playSE(0);
		    			owner.startEffect(1, 1);
		    		    gMode=2;
		    			return;		    			
		    		}		    		
		    		if(sButton[1].check(owner.touch_x, owner.touch_y)){
		    			cur=1;
		    			playSE(0);
		    			owner.startEffect(1, 1);
		    		    gMode=2;
		    			return;
		    		}		    		
		    		if(sButton[2].check(owner.touch_x, owner.touch_y)){
		    			// Finishing the activity right after starting the browser ends the game
		    			// rather than returning to the menu.
		    			Intent queryWebStore = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.studio.example/m/"));
		    			owner.app.startActivity(queryWebStore);
		    			flee_f.app.finish();
		    			return;
		    		}
		    		if(flee_f.fBuy==false){
		    			if(button_full.check(owner.touch_x, owner.touch_y)){
			    			// With no connection the menu just stays active in mode 0; otherwise
			    			// mode 50 shows the overlay and starts the query on the next frame.
			    			if(Utility.isConnected(flee_f.app)==false)gMode=0;
				    		else{
				    		   textInPurchase="App-InPurchase";
				    		   gMode=50;
				    		}
		    			} 
		    		}		    			    
		    	}		    	
		    	break;
		    case 50:
		    	// each attempt waits for its own answer, not the last attempt's status
		    	flee_f.myBilling.setBillStatus(0);
		    	// The product details arrive in a callback on another thread; an empty answer sets
		    	// mode 1, which lands in the default case and reopens the menu, and otherwise the
		    	// purchase flow is launched for the first result.
		    	List<String> skuList = new ArrayList<String> ();
			    skuList.add("net.galbetro.fleef.fullversion");
			    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();  
			    params.setSkusList(skuList).setType("inapp");
			    flee_f.myBilling.getBillingClient().querySkuDetailsAsync(params.build(),
					(result, skuDetailsList) -> {
						if (skuDetailsList == null || skuDetailsList.isEmpty()) {
							gMode = 1;
							return;
						}
						flee_f.myBilling.setBillStatus(0);
						BillingClient billingClient = flee_f.myBilling.getBillingClient();
						SkuDetails skuDetails = skuDetailsList.get(0);
						BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
								.setSkuDetails(skuDetails)
								.build();
						billingClient.launchBillingFlow(flee_f.app, billingFlowParams);
					}); 
			    // Switching to 51 at once keeps the query from being sent again on later frames,
			    // which only poll.
			    gMode=51;
			    // falls through to poll the billing status
		    case 51:
		    	int result=flee_f.myBilling.getBillStatus();
		    	// 1: purchased, 2 or 3: cancelled or failed
		    	if(result==1){
		    		// saveInpurchase also sets fBuy, so from then on paint no longer draws the
		    		// logo or the button.
		    		flee_f.app.saveInpurchase(true);
	    			textInPurchase=null;
	    			button_full.visible=false;
	    			gMode=0;
		    	}else if(result==2 ||
	    			result==3){
	    			textInPurchase=null;
	    			gMode=0;	    			
	    		}
		    	break;
		    case 2:
		    	// Waits for the transition effect started by the menu touch to finish before
		    	// signalling the end of the scene.
		    	if(owner.fEffect_End)fEndThread=true;
				break;
		    case 99:
		    	if(owner.TouchID==TOUCH_START){
		    		gMode=100;
		    	}break;
		    case 100:
		    	// Alpha rises by 20 per frame and is capped at 255: starting from 0 it reaches 240
		    	// after 12 frames and is clamped on the 13th, and only then does the menu open.
		    	for(int i=0;i<3;i++){
		    		sButton[i].alpha+=20;
		    		if(sButton[i].alpha>255)sButton[i].alpha=255;
		    	}
		    	if(sButton[0].alpha==255){
		    		if(flee_f.fBuy==false)
		    		    button_full.alpha=255;
		    		gMode=0;
		    	}break;
	    }	    
	}
}
