/*
 * Runs an Android OpenGL ES 1.1 game loop on a GLSurfaceView that draws only on request.
 * onDrawFrame draws a frame, or handles first start, resume, pause or a scene change, and then
 * starts one logic tick: it either posts MESSAGE_NEXT to a Handler or calls thread_main directly.
 * thread_main paces the tick to about 30 ms and calls requestRender, which brings the next frame.
 * Touch events are mapped into a logical 320x480 space and turned into keyMap bits and TouchID
 * swipe or pinch codes; each tick reads them and initMotion then clears them. A subclass supplies
 * init, init3D, loadScene, resume3D and setKeys, while the Scene does per-tick work and painting
 * under a drawn dialog, fade overlay, virtual keys and system confirm dialogs.
 */
package net.galbetro.mylib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import net.galbetro.mylib.hzlib.CTextVP;
import net.galbetro.mylib.hzlib.CView;
import net.galbetro.mylib.hzlib.CViewPartsText;

//　３Ｄライブラリ　フレームワーク　シーケンサ
public abstract class myGLView extends GLSurfaceView implements  GLSurfaceView.Renderer {

    
	/*------------------*/
	/*      runtime     */
	/*------------------*/
	public long delta_time=0;
	/**
	 * Milliseconds from the end of the previous tick's sleep to this tick's timing point, the same
	 * value as delta_time; thread_main refreshes both every tick.
	 */
	public long execTime;
	public long drawTime;
 	/**
 	 * Integer frames-per-second estimate, 1000 divided by that elapsed time.
 	 */
 	public long fps;
	
	/**
	 * When set and not paused, the next logic tick calls mainthreadInit once and clears the flag.
	 */
	public boolean fMainInit=false;
	
	public Resources mRes;
	/**
	 * Appended directly to the files directory path by loadImage(String), so it must begin with a
	 * separator; "/res" gives files/res/name.
	 */
	public String   ResourcePath;
	
	Paint  paint;
	 
	/*--------------------------*/
	/*      OpenGL             */
	/*--------------------------*/
     boolean fResize;
     /**
      * Set when the pacing sleep in thread_main is interrupted; the next onDrawFrame then finishes
      * the Activity instead of drawing.
      */
     public boolean fError;
     
     /**
      * Built for each new surface in onSurfaceCreated and ended and cleared on the GL thread in
      * onPause; initGL hands it the current GL every frame.
      */
     public G3D g3d;
     /**
      * The GL11 of the frame in progress, stored by onDrawFrame. The texture loaders and key
      * drawing use it, so they work only on the GL thread after the first frame.
      */
     public GL11 gl;
     EGL11 openGL;
     EGLDisplay GLDisplay;
     EGLContext GLcontext;
     EGLSurface GLsurface;
     FloatBuffer fb_ver;
     float [] vertexs;
     public int gMode;
     
	/**
	 * Textures requested through stack_loadTexture wait in this array, up to 100 at a time, until
	 * the next onDrawFrame loads them on the GL thread and resets the count to 0.
	 */
	int stack_texture_num=0;
	mTexture [] stack_texture=new mTexture[100];

	/*----------------------------------*/
	/*      GL Bitmap   text canvas     */
	/*----------------------------------*/
	public CTextVP textDialog;
	/**
	 * Text canvas whose thread onDrawFrame starts after each frame; initDialog requires it to be
	 * set first and adds the dialog text parts to it.
	 */
	public textCanvas tCanvas=null;
	
	/*-----------------------------------*/
	/*     Dialog    ( original )        */
	/*-----------------------------------*/
	public boolean fShowDialog;
	/**
	 * Offset in logical units applied to the dialog window, its buttons and its label and body
	 * texts.
	 */
	public float dofset_x;
	public float dofset_y;
	/**
	 * Number of dialog buttons, 0 to 2, counted from the non-null labels given to createDialog.
	 */
	int dbutton_num;
	
	/**
	 * Set by thread_main when a TOUCH_START lands on a button; button 1 is tested after button 0,
	 * so if both match the result is 1.
	 */
	public int dialogButtonState;
	   //    -1 ... none
	   //     0 ... left button
	   //     1 ... right button
	
	Window windowDialog;
	public mTexture imgWindow;
	public mTexture imgButton;
	CButton [] buttons=new CButton[2];
	/**
	 * Slot 0 holds the ok label and slot 1 the ng label; forDialogParts draws them over the GL
	 * buttons.
	 */
	String [] buttonStrings=new String[2];
	
	/**
	 * Raised by thread_main when the scene ends without a return to title, cleared after
	 * loadScene; while set, forDialogParts draws the loading caption.
	 */
	public boolean fLoading=false;

	/*--------------------------------------*/
	/*   GL Dialog Canvas                   */
	/*--------------------------------------*/
	public forDialogParts dialogCanvas=null;

	/*-------------------*/
	/*    Activity       */
	/*-------------------*/
	public Context app;
	   /**
	    * Created in the constructor, so its messages run on the thread that built the view; in
	    * multi-thread mode every logic tick runs there.
	    */
	   Handler handle;
	   
	   /**
	    * A message id waiting from stackMessage; the next onDrawFrame sends it to handle and
	    * clears both fields. Only one id is held, so a second stackMessage before that frame
	    * replaces the first.
	    */
	   boolean fMessage;
	   int  messageID;
	   

	/*------------------*/
	/*     Music        */
	/*------------------*/
	public MusicManager MM;
	public static boolean DEBUG_MODE=false;
	
	/*-------------------*/
	/*    Threads        */
	/*-------------------*/
	  static long memMax;
	  /**
	   * While set, thread_main skips all game logic but still paces and calls requestRender, so
	   * frames keep coming.
	   */
	  public boolean fEndThread;
	  Thread thread;
	  
	  long nowTime;
	  /**
	   * Milliseconds slept per paused frame and after onPause.
	   */
	  public static int SYSTEM_USE=20;
	  /**
	   * Target tick period in milliseconds used by the pacing in thread_main.
	   */
	  public static int  FRAME_MILS0=30;
	  
	  
	  /*------------------------*/
	  /*     main  scene        */
	  /*------------------------*/
	  public Scene scene=null;

/*----------------------*/
/*    softkey param     */
/*----------------------*/
	  public static int SOFTKEY_NUM=0;
	  /**
	   * Touch targets for the three soft keys, created only when SOFTKEY_NUM is above 0;
	   * onTouchEvent tests them only in that case.
	   */
	  public Sprite  objSoftkeyR;
	  public Sprite  objSoftkeyL;
	  public Sprite  objSoftkeyC;
	  /**
	   * Index into imgSoftkey of the image each soft key shows; -1 hides the key, and resetSoftkey
	   * sets all three to -1.
	   */
	  int softkeyR;
	  int softkeyL;
	  int softkeyC;
	  /**
	   * Ten-slot pointer tables: touchs holds down positions, moves tracks stick drags by pointer
	   * id with pointID -1 marking a free slot, and ends holds lift positions.
	   */
	  public MyTouchPoint touchs[];
	  public MyTouchPoint moves[];
	  public MyTouchPoint ends[];
	  public int touch_num;
	  public int move_num;
	  public int end_num;
	  /**
	   * True while a down inside the stick circle waits for a drag; it blocks further stick starts
	   * on down events and is cleared once the drag yields a direction.
	   */
	  public boolean fMoveStart;
	  
	  public float touch_x,touch_y;   // touch point
	  public float move_x,move_y; // move point(multi touch)
	  /**
	   * Anchor of a single-touch drag, taken at the first down or move while fTouchStart was
	   * clear; swipes are measured from it.
	   */
	  public float start_x,start_y;
	  
	  public boolean fTouchStart;

	  /**
	   * Bit set of the KY_ flags below. Direction bits persist across ticks until an up, cancel,
	   * outside or null event zeroes keyMap, whereas initMotion clears the fire, fire-up and soft
	   * key bits after every tick, so those last one tick. Clearing is written as "if the bit is
	   * set, subtract it", which removes exactly that bit.
	   */
	  public int   keyMap;
	  public static final int KY_SOFTR=0x0001;
	  public static final int KY_SOFTL=0x0002;
	  public static final int KY_SOFTC=0x0004;
	  public static final int KY_FIRE=0x0008;
	  public static final int KY_RIGHT=0x0010;
	  public static final int KY_LEFT=0x0020;
	  public static final int KY_UP=0x0040;
	  public static final int KY_DOWN=0x0080;
	  public static final int KY_FIRE_UP=0x0100;
	  
	  /**
	   * Virtual keys are drawn only while this is true; initSoftkey sets it false on first start.
	   */
	  public boolean fKeyShow;
	  public Sprite objKeyUp;
	  public Sprite objKeyDown;
	  public Sprite objKeyLeft;
	  public Sprite objKeyRight;
	  public mTexture imgSoftkey[];
	  public mTexture imgKeys[];
	  public Sprite objKeyFire;
	  /**
	   * Center of the 60-unit stick circle in logical units, set to (50,190) by initSoftkey.
	   */
	  public float keyPosX;
	  public float keyPosY;

	  // touch define
	  public static final int TOUCH_NONE=-1;
	  /**
	   * START, END and MOVE equal MotionEvent's ACTION_DOWN, ACTION_UP and ACTION_MOVE codes (0,
	   * 1, 2), so the raw action stored in TouchID compares directly with them; the remaining
	   * codes are this view's own swipe and pinch results.
	   */
	  public static final int TOUCH_START=(0x000000);
	  public static final int TOUCH_MOVE=(0x000002);
	  public static final int TOUCH_END=(0x000001);

	  public static final int TOUCH_SMALL=(0x000003);
	  public static final int TOUCH_LARGE=(0x000004);

	  public static final int TOUCH_RIGHT=(0x000005);
	  public static final int TOUCH_LEFT=(0x000006);

	  public static final int TOUCH_UP=(0x000007);
	  public static final int TOUCH_DOWN=(0x000008);

	  /**
	   * Result of the last analysed event: a raw action code, a TOUCH_ swipe or pinch code, or
	   * TOUCH_NONE after a soft key hit or initMotion.
	   */
	  public int TouchID;
	  /**
	   * Set by an up, cancel, outside or null event and cleared only by initMotion; while set,
	   * each event resets the tables and keyMap.
	   */
	  public boolean fUp; 
	  /**
	   * Logical-unit offset added after scaling each single-touch point; the y default of -1 moves
	   * every point up by one unit.
	   */
	  public float touch_off_x=0.0f;
	  public float touch_off_y=-1.0f;

	  // key define
	  public static final boolean LANG_JAPANESE=true;
	  
	  /*--------------------------*/
	  /*    gesture pinch         */
	  /*--------------------------*/
	  public boolean fgesture=false;
	  /**
	   * Product of the detector's scale factors since the pinch began: above 1 is reported as
	   * TOUCH_LARGE, below 1 as TOUCH_SMALL.
	   */
	  public float scaleFactor=1.0f; 
	  public ScaleGestureDetector gesture; 
	  
	  /*----------------------------*/
	  /*    messages                */
	  /*----------------------------*/
	  public static final int MESSAGE_NEXT=0;
	  /**
	   * What codes handled by MyHandler: NEXT runs one logic tick, ORG is passed to the scene,
	   * TERMINATE and RETURN_TITLE open confirm dialogs, TCANVAS_UPDATE redraws the text canvas
	   * and then runs a tick.
	   */
	  public static final int MESSAGE_ORG=1;
	  public static final int MESSAGE_TERMINATE=2;
	  public static final int MESSAGE_RETURN_TITLE=3;
	  public static final int MESSAGE_TCANVAS_UPDATE=4;

	/*----------------------*/
	/*  transform matrix    */
	/*----------------------*/
	public static int OFF_X=0;
	public static int OFF_Y=0;
	/**
	 * Surface width over DEFAULT_SCREEN_WIDTH, set in onSurfaceChanged; a 720-pixel width gives
	 * 720/320 = 2.25.
	 */
	public float view_scale= 1.0f;  // display scale (now / org)
	public float view_scale_y= 1.0f;  // display scale (now / org)
	/**
	 * Selects the pointer-table analysis in onTouchEvent; when false, only single-touch drags are
	 * tracked.
	 */
	public static boolean fMultiTouch=true;
	/**
	 * When true each logic tick runs as a MESSAGE_NEXT on handle; when false onDrawFrame calls
	 * thread_main itself inside the frame on the GL thread.
	 */
	public static boolean fMultiThread=true;
	public static int [] gparam;
	
	/*---------------*/
	/*     Game      */
	/*---------------*/
	public static int DEFAULT_SCREEN_WIDTH=320;
	/**
	 * Logical screen size; the projection, touch mapping and every layout value here are in these
	 * units.
	 */
	public static int DEFAULT_SCREEN_HEIGHT=480;
	/**
	 * Surface size in pixels from onSurfaceChanged; both stay 0 until the first surface change.
	 */
	public static int NOW_SCREEN_WIDTH;
	public static int NOW_SCREEN_HEIGHT;
	public static int SOFTKEY_W=27;
	public static int SOFTKEY_H=13;
	/**
	 * Integer division makes 13/2 = 6, so this evaluates to 474.
	 */
	public static float SOFTKEY_Y=480-13/2;
	public static int VIEW_OFF_X=0;
	public static int VIEW_OFF_Y=0;
	   
	/**
	 * Order matters: start() builds the touch tables first, and the config chooser is set before
	 * setRenderer, which GLSurfaceView requires. With RENDERMODE_WHEN_DIRTY a frame is drawn only
	 * after requestRender, which onSurfaceCreated and thread_main call.
	 */
	public myGLView(Context context, AttributeSet attrs) {
	     super(context, attrs);

	     app=context;
	     	// initialize

	     mTranslucentBackground=false;
	     handle = new MyHandler();
	     fMessage=false;
	     messageID=-1;
	     gparam=new int[3];
	     MM=new MusicManager(app, 15);
	     scene=null;
	     

	     //8b + 8b + 8b + 8b...  (32bit)		
	     start();
		 // 8 bits each of red, green, blue and alpha, a 16-bit depth buffer and an 8-bit stencil
		 // buffer; initGL sets the stencil clear value to 0.
		 super.setEGLConfigChooser(8,8,8,8,16,8);

	     super.setRenderer(this);
	     // Render the view only when there is a change in the drawing data
	     super.setRenderMode(RENDERMODE_WHEN_DIRTY);

	     view_scale=1.0f;
	     view_scale_y=1.0f;

	     /*----------------------*/
	     /*   Main thread  start */
	     /*----------------------*/
	     fRun=false;
	     fPause=false;
	     fTitle=false;
	     fDraw=false;
	     fTerminate=false;
	     
	     /*---------------------------*/
	     /*   gesture detector        */
	     /*---------------------------*/
	     touch_off_x=0.0f;
	     touch_off_y=-1.0f;

	     fgesture=false;
	     scaleFactor=1.0f;
	     // The pinch listener only keeps fgesture and scaleFactor current; onTouchEvent turns them
	     // into TOUCH_LARGE or TOUCH_SMALL.
	     gesture=new ScaleGestureDetector(context,new ScaleGestureDetector.SimpleOnScaleGestureListener(){

			     @Override public void onScaleEnd(ScaleGestureDetector detector) {
					// 指が離されたときにコール
					scaleFactor*= detector.getScaleFactor();

					fgesture=false;
		  			super.onScaleEnd(detector);
			     }
	     
			     @Override public boolean onScaleBegin(ScaleGestureDetector detector) {
					// ピンチのとき、最初の部分でコールバックされる
					fgesture=true;

					// Restarting the product at 1 measures each pinch from its own start.
					scaleFactor=1.0f;
	
		  			return super.onScaleBegin(detector);
			     }
	     
				@Override
			     public boolean onScale(ScaleGestureDetector detector) {
					// ピンチ中はコールバックされてくる
					scaleFactor*= detector.getScaleFactor();

					return true;
				}
	     
	     
	     	} // class内 抽象クラスの実装
	     ); // コンストラクタ呼び出し
	     	
	     endDialog=null;
	     
	     fResize=false;
	     fError=false;
	     
	     // fResume is raised by onResume so the next frame takes the resume branch.
	     fResume=false;
	     gMode=-1;
	}
	
		// gl re-init on every frame
	public void initGL(GL11 gl){
		
		
		// Called by draw every frame, so g3d always holds the GL of the current frame and the
		// viewport follows the latest surface size. Any exception from these calls is swallowed
		// and the frame still draws.
		this.gl=gl;
		g3d.gl=gl;
		try{

			 gl.glViewport(0,0, NOW_SCREEN_WIDTH, NOW_SCREEN_HEIGHT);
			 gl.glMatrixMode(GL10.GL_PROJECTION);
			 gl.glLoadIdentity();
			 // Top 0 and bottom DEFAULT_SCREEN_HEIGHT make logical y grow downward, and x 0..320,
			 // y 0..480 fill the viewport at any pixel size, so logical (160,240) is always the
			 // surface center.
			 gl.glOrthof(0, DEFAULT_SCREEN_WIDTH,DEFAULT_SCREEN_HEIGHT, 0, 0.5f, -0.5f);
			 gl.glMatrixMode(GL10.GL_MODELVIEW);
			 
			 
			 // Set clear color to black
			 if (mTranslucentBackground) {
			     gl.glClearColor(0,0,0,0);
			 } else {
			     gl.glClearColor(0,0,0,1);
			 }
			 gl.glClearStencil(0);
			 gl.glDisable(GL10.GL_DITHER);
			 gl.glShadeModel(GL10.GL_SMOOTH);
			 gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			 gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
			 // Source-alpha blending lets texture transparency and the fade overlay's alpha show
			 // through what is behind them.
			 gl.glEnable(GL10.GL_ALPHA_TEST);
			 gl.glEnable(GL10.GL_BLEND);
			 gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			 gl.glEnable(GL10.GL_TEXTURE_2D);
			 gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			 gl.glEnable(GL10.GL_DEPTH_TEST);
			 // With LEQUAL and a clear depth of 1, a fragment at the same depth as one already
			 // drawn still passes, so later draws at equal depth cover earlier ones.
			 gl.glDepthFunc(GL10.GL_LEQUAL);
			 gl.glClearDepthf(1f);

			}catch(Exception e){
			  
			}
			
		} // end


	
	 
	/**
	 * Subclass hooks: init3D and then init run once on the first frame, loadScene runs when the
	 * scene sets fEndThread, and resume3D runs on the first frame after onResume.
	 */
	abstract public void init();   // must be override
	abstract public void init3D();  // must be override
	abstract public void loadScene(); // must be override
	abstract public void resume3D();  // must be override
	
	    /**
	     * Chooses a transparent clear color in initGL and the full RGBA list in getConfigSpec; the
	     * constructor sets it false.
	     */
	    private boolean mTranslucentBackground;

	    /**
	     * Builds an EGL attribute list terminated by EGL_NONE: 8 bits per channel plus 16-bit
	     * depth when translucent, otherwise only the 16-bit depth request.
	     */
	    public int[] getConfigSpec()
	    {
	      if (mTranslucentBackground) {
	         // We want an 8888 pixel format.
	          int[] configSpec = {
	              EGL10.EGL_RED_SIZE, 8,
	              EGL10.EGL_GREEN_SIZE, 8,
	              EGL10.EGL_BLUE_SIZE, 8,
	              EGL10.EGL_ALPHA_SIZE, 8,
	              EGL10.EGL_DEPTH_SIZE, 16,
	              EGL10.EGL_NONE
	          };
	          return configSpec;
	      } else {
	         // depth buffer only
	          int[] configSpec = {
	              EGL10.EGL_DEPTH_SIZE, 16,
	              EGL10.EGL_NONE
	          };
	          return configSpec;
	      }
	    }
	  
		/**
		 * Frame state machine, checked in order: terminated, first start, error, resume, queued
		 * message, pause, scene change, then the normal draw. Every return except the terminate
		 * and error exits starts exactly one logic tick, and that tick's requestRender brings the
		 * next frame, so a new branch must keep this hand-off or the loop stops.
		 */
		@Override
		public void onDrawFrame(GL10 gl0) {
			
			

		    gl=(GL11)gl0;
	    	long drawStart;
	    	
	    	
	    	drawStart=System.currentTimeMillis();
     
	     // After onPause the loop halts here; onSurfaceCreated clears fTerminate and calls
	     // requestRender to restart it.
	     if (fTerminate) return;
		    	
			if(fRun==false){
				// The full-screen fade sprite is built before init so startEffect can already be
				// used there.
				effect=new Sprite(null, DEFAULT_SCREEN_WIDTH, DEFAULT_SCREEN_HEIGHT,1,1);
				fEffect=false;
				init3D();
				initSoftkey(false);
				init();
				fRun=true;
				// Stamps the pacing clock so the first tick's delta starts now.
				nowTime=System.currentTimeMillis();

				if(fMultiThread)
					{
					     Message m = handle.obtainMessage(MESSAGE_NEXT);
					     // In multi-thread mode the tick runs on handle's thread, leaving the GL
					     // thread free; otherwise it runs right here inside the frame.
					     handle.sendMessageAtTime(m,SystemClock.uptimeMillis());
					}else{
						thread_main();
					}
				return;
			}
			
			
		/*----------------------------------------*/
		/*   surface lost  (interrupt system)     */
		/*----------------------------------------*/
			
			if(fError){
    			((Activity)app).finish();
    			// No tick is started, so no further frame is requested while the Activity
    			// finishes.
    			return;
    		}
			
			if(fResume)
			{
				 // initSoftkey(true) only zeroes keyMap and keeps the key sprites; the subclass
				 // and the scene then rebuild their GL state after onPause ended it.
				 fResume=false;
				initSoftkey(true);
				resume3D();
				scene.resume3D();
				nowTime=System.currentTimeMillis();

				if(fMultiThread)
				{
				     Message m = handle.obtainMessage(MESSAGE_NEXT);
				     handle.sendMessage(m);
				}else{
					thread_main();
				}
				return;
			}
			
	     if(fMessage){
	    	 	// Sent from the GL thread, so MyHandler acts on it on handle's thread rather than
	    	 	// inside the frame.
	    	 	handle.sendMessage(Message.obtain(handle,messageID));
	    	    fMessage=false;
	    	    messageID=-1;
	      }

		/*----------------------------*/
		/*   system suspend           */
		/*----------------------------*/
			
			if(fPause){
				// While paused nothing is drawn but ticks keep running; thread_main also holds
				// back mainthreadInit during the pause.
				try{
		    		Thread.sleep(SYSTEM_USE);
		    	}
		    	catch(Exception e){}
		    	 

				if(fMultiThread)
				{
				     Message m = handle.obtainMessage(MESSAGE_NEXT);
				     handle.sendMessage(m);
				}else{
					thread_main();
				}
				return;
			}
					
		
		/*--------------------*/
		/*    end loading     */
		/*--------------------*/
	     if(scene!=null){
		    // A scene that sets fEndThread is replaced here: soft key images and music phrases are
		    // cleared, the subclass loadScene installs the next scene, and the loading caption is
		    // dropped.
		    if(scene.fEndThread){
				 resetSoftkey();

				 MM.removeAllPhrase();
				 
				 gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
				 loadScene();
				 fDraw=false;
				 fLoading=false;
					if(fMultiThread)
					{
					     Message m = handle.obtainMessage(MESSAGE_NEXT);
					     handle.sendMessage(m);
					}else{
						thread_main();
					}
					return;
		    }
	     }
	     
	    	/*-------------------*/
	    	/*  reload image     */
	    	/*-------------------*/
	    	if(stack_texture_num>0){
	    		// Deferred loads from stack_loadTexture are done here because they need the GL
	    		// thread; each queued object keeps its identity and receives a new texID.
	    		for(int p=0;p<stack_texture_num;p++){
	    			reloadTexture(stack_texture[p]);
	    		}
	    		stack_texture_num=0;
	    	}
	    	
			
			draw(gl);
	    	// Measured from the top of onDrawFrame, so it includes the texture reloads as well as
	    	// draw.
	    	drawTime=System.currentTimeMillis()-drawStart;
	    	if(fMultiThread)
			{
			     Message m = handle.obtainMessage(MESSAGE_NEXT);
			     handle.sendMessage(m);
			}else{
				thread_main();
			}
			// The field is read once into a local so the null test and the call see the same
			// object even if another thread changes tCanvas.
			textCanvas l_Canvas=tCanvas;  // localize
			if(l_Canvas!=null){
				l_Canvas.startThread();
			}
	    	return;

			
		} // end func
		
	

		
		/**
		 * Called from the constructor before the renderer is set; allocates the ten-slot pointer
		 * tables that onTouchEvent indexes and clears the touch state.
		 */
		public void start(){
			// init
			app=getContext();
			mRes = app.getResources();

			paint=new Paint();
			
			

			/*----------------*/
			/* motion control */
			/*----------------*/
			touch_num=0;
			move_num=0;

			touchs=new MyTouchPoint[10];
			moves=new MyTouchPoint[10];
			ends=new MyTouchPoint[10];
			fMoveStart=false;
			
			for(int p=0;p<10;p++){
				touchs[p]=new MyTouchPoint(0.0f,0.0f);
				moves[p]=new MyTouchPoint(0.0f,0.0f);
				ends[p]=new MyTouchPoint(0.0f,0.0f);
			}
			initMotion();
			fTouchStart=false;
			setFocusable(true);
			
		 }
		
		/**
		 * Called by start and after every logic tick. Setting fTouch_refresh lets onTouchEvent
		 * analyse one more event; TouchID, the positions and the one-tick key bits are cleared so
		 * the scene sees each tap once, while direction bits are left as they are.
		 */
		void initMotion(){
			  fTouch_refresh=true;
			// key init
			fUp=false;
				  TouchID=TOUCH_NONE;
				  touch_x=0;
				  touch_y=0;

				  move_x=0;
				  move_y=0;

				  touch_num=0;
				  move_num=0;
				  end_num=0;
					/*-------------------------*/
					/*     off   virtual key   */
					/*-------------------------*/
				  if((keyMap & KY_FIRE)!=0)keyMap=keyMap-KY_FIRE;
				  if((keyMap & KY_FIRE_UP)!=0)keyMap=keyMap-KY_FIRE_UP;
				  if((keyMap & KY_SOFTL)!=0)keyMap=keyMap-KY_SOFTL;
				  if((keyMap & KY_SOFTR)!=0)keyMap=keyMap-KY_SOFTR;
				  if((keyMap & KY_SOFTC)!=0)keyMap=keyMap-KY_SOFTC;

		}

		 /**
		  * Clips a Canvas to the logical screen scaled by view_scale and fills it opaque black.
		  * The right and bottom edges are the scaled size itself, so with scale 2 and offsets 0
		  * the clip is (0,0)-(640,960).
		  */
		 void resetRect(Canvas canvas){

				canvas.clipRect(new Rect(OFF_X,OFF_Y, (int)(DEFAULT_SCREEN_WIDTH*view_scale),(int)(DEFAULT_SCREEN_HEIGHT*view_scale)));
				canvas.drawARGB(255, 0, 0, 0);
		 }
					
					
		/**
		 * Draw order sets layering: the scene, then the dialog window and buttons, then the
		 * virtual keys, the soft keys and finally the fade sprite, which covers everything. The
		 * scene paints only once its gMode is above -1.
		 */
		void draw(GL11 gl){

			if(gl!=null){
				  initGL(gl);

					// Color, depth and stencil are cleared every frame before anything is drawn.
					gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
					gl.glClear(GL10.GL_DEPTH_BUFFER_BIT);
					gl.glClear(GL11.GL_STENCIL_BUFFER_BIT);
					
					
					
					if(scene!=null){
						if(scene.gMode>-1){
							scene.paint(gl);
						}
					}
					
					if(fShowDialog){
						windowDialog.draw(gl, (int)dofset_x, (int)dofset_y, 255);	
						if(dbutton_num>0){
		                  if(dbutton_num==1){
		                         // Button y is 160+80-20-16 = 204 for a 320 width; a single button
		                         // sits at x 160, two buttons at 160-53 = 107 and 160+53 = 213
		                         // since 320/6 = 53. The y uses DEFAULT_SCREEN_WIDTH as well, and
		                         // forDialogParts places the labels with the same formula.
		                         buttons[0].setPosition(DEFAULT_SCREEN_WIDTH/2,DEFAULT_SCREEN_WIDTH/2+DEFAULT_SCREEN_WIDTH/4-20-DEFAULT_SCREEN_WIDTH/20);
		                         buttons[0].paint(gl, dofset_x, dofset_y);
		                   }
		                   else if(dbutton_num==2){
		                        buttons[0].setPosition(DEFAULT_SCREEN_WIDTH/2-DEFAULT_SCREEN_WIDTH/6,DEFAULT_SCREEN_WIDTH/2+DEFAULT_SCREEN_WIDTH/4-20-DEFAULT_SCREEN_WIDTH/20);
		                        buttons[0].paint(gl, dofset_x, dofset_y);
		                         buttons[1].setPosition(DEFAULT_SCREEN_WIDTH/2+DEFAULT_SCREEN_WIDTH/6,DEFAULT_SCREEN_WIDTH/2+DEFAULT_SCREEN_WIDTH/4-20-DEFAULT_SCREEN_WIDTH/20);
		                         buttons[1].paint(gl, dofset_x, dofset_y);
		                   }
		                	
		                }
					}
					
					/*----------------------*/
					/*     draw    keys     */
					/*----------------------*/
					drawKeys();
					drawSoftkeyC();
					drawSoftkeyR();
					drawSoftkeyL();

					// fEffect stays true after a fade completes, so the overlay keeps covering the
					// screen at its final alpha, e.g. fully black after type 1, until endEffect.
					if(effect!=null && fEffect){
						effect.draw(gl);
					}

					
	
			}
			return;
			
		}
		
		

		
		/**
		 * Runs on every surface size change and stores the pixel size and both scale ratios;
		 * 720x1280 gives view_scale 2.25 and view_scale_y 1280/480 = 2.667. initGL applies the new
		 * viewport on the next frame.
		 */
		@Override
		public void onSurfaceChanged(GL10 gl0, int width, int height) {
					default_rect=new Rect(0,0,width,height);
					NOW_SCREEN_WIDTH=default_rect.right-default_rect.left;
					NOW_SCREEN_HEIGHT=default_rect.bottom-default_rect.top;				
					view_scale=(float)(NOW_SCREEN_WIDTH)/(float)(DEFAULT_SCREEN_WIDTH);
					view_scale_y=(float)(NOW_SCREEN_HEIGHT)/(float)(DEFAULT_SCREEN_HEIGHT);
					Log.d("myGLView","onSurfaceChanged:now_width"+NOW_SCREEN_WIDTH+" now_height:"+NOW_SCREEN_HEIGHT);

			}

		  /**
		   * Whole-surface rectangle from the last onSurfaceChanged.
		   */
		  Rect default_rect;
	
	    /**
	     * Each new surface gets a fresh G3D for its context; clearing fTerminate and calling
	     * requestRender restarts the frame loop that onPause stopped.
	     */
	    @Override
		public void onSurfaceCreated(GL10 gl0, EGLConfig config) {
	    	
			Log.d("myGLView","onSurfaceCreated");

			GL11 gl=(GL11)gl0;
			g3d=new G3D(gl,DEFAULT_SCREEN_WIDTH,DEFAULT_SCREEN_HEIGHT);
		    gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT,
		              GL10.GL_NICEST);
		    fTerminate=false;
		 	requestRender();

		}
	    
	    public boolean fResume;
	    
		/**
		 * Acts only after the first frame has run: it raises fResume so the next onDrawFrame
		 * rebuilds GL state, and asks the scene to set its sound up again.
		 */
		@Override
		    public void onResume() {
		         // Ideally a game should implement onResume() and onPause()
		         // to take appropriate action when the activity looses focus
		         super.onResume();
		        if(fRun){
		        	if(scene!=null){
		        			fResume=true;
		        	}
		        	scene.initSound();
		        }
		     }
		    
		/**
		 * The scene and G3D cleanup is queued to the GL thread because it needs the context;
		 * fTerminate then makes onDrawFrame return at once, and a SYSTEM_USE sleep follows.
		 */
		@Override
		public void onPause() {
	         // Ideally a game should implement onResume() and onPause()
	         // to take appropriate action when the activity looses focus
	         super.onPause();

	         queueEvent(new Runnable() {
	 			public void run() {
	 				if(scene!=null)	scene.end3D();
	 	  		    if(g3d!=null){
	 	  		    	g3d.end();
	 	  		    	g3d=null;
	 	  		    }
	 			}});
	 	    MM.removeAllPhrase();
			fTerminate=true;
	 	    try{Thread.sleep(SYSTEM_USE);}catch(Exception e){}

	     }

		/**
		 * Resets the down and stick tables; ends keeps its last values.
		 */
		private void touchReset(){
			for(int p=0;p<10;p++){
				touchs[p].reset();
				moves[p].reset();
			}
		}
		
		/**
		 * Gate for onTouchEvent: cleared after each analysed event and set again by initMotion, so
		 * one event per tick is analysed and its result stays in TouchID until the scene has read
		 * it.
		 */
		boolean fTouch_refresh;
		
		/**
		 * Always returns true so the view keeps receiving the whole gesture. Reset handling and
		 * the pinch detector run for every event; the analysis runs only while fTouch_refresh is
		 * set and the action is not CANCEL. Results go to keyMap, TouchID and the logical touch
		 * and move positions.
		 */
		@Override
		public boolean onTouchEvent(MotionEvent event){
			// multi touch support
			
			int pointCount=0;
			float gapX=0,gapY=0;

			int p;
			
			// touch reset request
			if(event==null){
				 // A null event serves as a reset request from code: the tables and every key bit
				 // are cleared.
				 touchReset();
				 fUp=true;
				 keyMap=0;
				 return true;
			}
			
			if(event.getAction()==MotionEvent.ACTION_UP){
				fUp=true;
			}
			if(event.getAction()==MotionEvent.ACTION_CANCEL){
				fUp=true;
			}
			if(event.getAction()==MotionEvent.ACTION_OUTSIDE){
				fUp=true;
			}
			// fUp stays set until the next tick's initMotion, so every event until then repeats
			// this reset.
			if(fUp){
				touchReset();
				TouchID=TOUCH_END;
				fTouchStart=false;
				keyMap=0;
			}
				
				
				// The detector sees every event, even when the analysis is gated off, so a pinch
				// is tracked across ticks.
				gesture.onTouchEvent(event);
				
		    if(fTouch_refresh && (event.getAction()!=MotionEvent.ACTION_CANCEL)){
				/*----------------------*/
				/*  multi touch         */
				/*----------------------*/
				if(fMultiTouch){
					
					pointCount = event.getPointerCount();
					// ACTION_MASK strips the pointer index bits, so POINTER_DOWN and POINTER_UP
					// for any finger land in these cases.
					switch (event.getAction() & MotionEvent.ACTION_MASK) {
					
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_POINTER_DOWN:
						touch_num=pointCount;
					      // MyTouchPoint.set and setMoveStart convert event pixels to the
					      // logical space, so the keys and the stick test logical points.
					      for (int q = 0; q < pointCount; q++) {

							    // Pointers beyond the tenth are ignored because every table holds
							    // ten slots.
							    if (q > 9) break;
					        	touchs[q].set(event.getX(q), event.getY(q));

					            
					            /*--------------------------*/
					            /*  key process             */
					            /*--------------------------*/
					            if(!fMoveStart){
							      // A down within 60 logical units of the stick center starts a
							      // drag in the first free moves slot, keyed by pointer id; no
							      // other start happens until fMoveStart is cleared.
							      if(Utility.checkInCircle(touchs[q].x, touchs[q].y, keyPosX, keyPosY, 60.0f)){
					            		/*-------------------*/
					            		/* search free area  */
					            		/*-------------------*/
					            		int p2=0;
					            		while(p2<10){
					            			if(moves[p2].pointID==-1)break;
					            			else{
					            				p2++;
					            			}
					            		}
					            		moves[p2].setMoveStart(event.getPointerId(q), touchs[q].x,touchs[q].y);
					            		fMoveStart=true;
									}
					            }
							    // Direction keys are exclusive: a hit sets one bit and removes the
							    // other three, and the else-if chain lets the first matching key
							    // win. Fire is tested separately, so it can combine with a
							    // direction.
							    if(objKeyUp!=null && Utility.checkInBound(touchs[q].x, touchs[q].y, objKeyUp.getRect(Sprite.POS_C_CENTER))){
							    	keyMap=keyMap|KY_UP;
							    	if((keyMap & KY_DOWN)!=0)keyMap=keyMap-KY_DOWN;
							    	if((keyMap & KY_LEFT)!=0)keyMap=keyMap-KY_LEFT;
							    	if((keyMap & KY_RIGHT)!=0)keyMap=keyMap-KY_RIGHT;
							    }
							    else if(objKeyDown!=null && Utility.checkInBound(touchs[q].x, touchs[q].y, objKeyDown.getRect(Sprite.POS_C_CENTER))){
							    	keyMap=keyMap|KY_DOWN;
						    		if((keyMap & KY_UP)!=0)keyMap=keyMap-KY_UP;
						    		if((keyMap & KY_LEFT)!=0)keyMap=keyMap-KY_LEFT;
						    		if((keyMap & KY_RIGHT)!=0)keyMap=keyMap-KY_RIGHT;
							    }
							    else if(objKeyLeft!=null && Utility.checkInBound(touchs[q].x, touchs[q].y, objKeyLeft.getRect(Sprite.POS_C_CENTER))){
							    	keyMap=keyMap|KY_LEFT;
						    		if((keyMap & KY_UP)!=0)keyMap=keyMap-KY_UP;
						    		if((keyMap & KY_DOWN)!=0)keyMap=keyMap-KY_DOWN;
						    		if((keyMap & KY_RIGHT)!=0)keyMap=keyMap-KY_RIGHT;
							    }
							    else if(objKeyRight!=null && Utility.checkInBound(touchs[q].x, touchs[q].y, objKeyRight.getRect(Sprite.POS_C_CENTER))){
							    	keyMap=keyMap|KY_RIGHT;
						    		if((keyMap & KY_UP)!=0)keyMap=keyMap-KY_UP;
						    		if((keyMap & KY_DOWN)!=0)keyMap=keyMap-KY_DOWN;
						    		if((keyMap & KY_LEFT)!=0)keyMap=keyMap-KY_LEFT;
							    }
					            
					        	/*----------------------*/
					        	/*     key  fire        */
					        	/*----------------------*/
							    if(objKeyFire!=null && Utility.checkInBound(touchs[q].x, touchs[q].y, objKeyFire.getRect(Sprite.POS_C_CENTER))){
							    	keyMap=keyMap|KY_FIRE;
							    }
					        } // end loop
					        
							break;

					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_POINTER_UP:
						end_num=pointCount;
				       // Only the pointer at the action index is lifted. Its moves slot is
				       // released only when objKeyFire exists.
				       for (int q = 0; q < pointCount; q++) {
						    if (q > 9) break;
						    if (q != event.getActionIndex()) continue;

						    if(objKeyFire!=null){
					            int pointerId = event.getPointerId(q);
						        // del move key
						    	for(p=0;p<10;p++){
						    		if(moves[p].pointID==pointerId){
						    			moves[p].reset();
						    		}
						    	}
						    	ends[q].set(event.getX(q), event.getY(q));
							    // A lift ending over the fire key sets KY_FIRE_UP, which
							    // initMotion clears after one tick.
							    if(Utility.checkInBound(ends[q].x, ends[q].y, objKeyFire.getRect(Sprite.POS_C_CENTER))){
							    	keyMap=keyMap|KY_FIRE_UP;
							    }
						    }
						   }
						break;
					case MotionEvent.ACTION_MOVE:
						  /*-------------------*/
				    	 /* search fast touch */
				    	/*-------------------*/
					      move_num=pointCount;
							// Slot index of the pointer being handled; each pointer either updates
							// its own slot or claims a free one below.
							int r_id=-1;
				      for (int q = 0; q < pointCount; q++) {

						    if (q > 9) break;
				    	  int p2=0;
				    	  for(p2=0;p2<10;p2++){

				    		  if(moves[p2].pointID==event.getPointerId(q)){

				    		 moves[p2].set(event.getX(q), event.getY(q));
											r_id=p2;
				    		 break;
							}
						}
						// No slot had this pointer id, so the first free slot is claimed and the
						// pointer's current position becomes its drag start.
						if(p2==10){
								/*---------------------*/
				    		  /* newest point search */
				    		  /*---------------------*/
								for(p2=0;p2<10;p2++){
				    			  if(moves[p2].pointID==-1){
										fMoveStart=true;
					    			  moves[p2].setMoveStart(event.getPointerId(q),event.getX(q),event.getY(q));
										r_id=p2;
					    			  break;
					    		}
								}
					    	  }
					    	  /*-------------*/
					    	  /* check out   */
					    	  /*-------------*/
								gapX=moves[r_id].x-moves[r_id].start_x;
								gapY=moves[r_id].y-moves[r_id].start_y;
								// Swipe test: a drag more than 30 logical units from its start
								// frees the slot and ends the event with a direction code.
								// Horizontal is tested first, so a drag of (40,35) reads as
								// TOUCH_RIGHT. Returning here leaves the remaining pointers of
								// this event unprocessed.
								if(Math.abs(gapX)>30){
									 move_x=moves[r_id].x;
									 move_y=moves[r_id].y;
									 moves[r_id].reset();
									 if(gapX<0){
										fTouchStart=false;
										fTouch_refresh=false; 
					                	TouchID=TOUCH_LEFT;
					                	return true;
					               }else{
										fTouchStart=false;
										fTouch_refresh=false; 
					                	TouchID=TOUCH_RIGHT;
					                	return true;
					                }
					               }
								else if(Math.abs(gapY)>30){
									 move_x=moves[r_id].x;
									 move_y=moves[r_id].y;
									 moves[r_id].reset();
									 if(gapY<0){
											fTouchStart=false;
											fTouch_refresh=false; 
						                	TouchID=TOUCH_UP;
						                	return true;
									}else{
											fTouchStart=false;
											fTouch_refresh=false; 
						                	TouchID=TOUCH_DOWN;
						                	return true;
									}
								}
							// Stick reading: while the finger stays within 60 units of the center,
							// the larger axis of the drag picks a direction once it exceeds 10
							// units, so (12,-5) sets KY_RIGHT. Unlike the key sprites, this adds
							// the bit without removing other directions, and any direction found
							// ends the stick start.
							if(fMoveStart)
							{
					            /*----------------------*/
								/*  key analyze         */
					            /*----------------------*/
									// center key process
					            if(Utility.checkInCircle(moves[r_id].x,moves[r_id].y,keyPosX,keyPosY,60.0f)){
					            	gapX=moves[r_id].x-moves[r_id].start_x;
					            	gapY=moves[r_id].y-moves[r_id].start_y;
					            	if(Math.abs(gapX)>Math.abs(gapY)){
					            		if(gapX>10){
					                    	keyMap=keyMap|KY_RIGHT;
											fMoveStart=false;

					            		}
					            		else if(gapX<-10){
					                    	keyMap=keyMap|KY_LEFT;
											fMoveStart=false;
					            		}
					            	}else{
					            		if(gapY>10){
						            		keyMap=keyMap|KY_DOWN;
											fMoveStart=false;
					            		}
					            		else if(gapY<-10){
						            		keyMap=keyMap|KY_UP;
											fMoveStart=false;
					            		}
					            		
					            	}
					            }
					            if(objKeyUp!=null && Utility.checkInBound(moves[r_id].x, moves[r_id].y, objKeyUp.getRect(Sprite.POS_C_CENTER))){
					            	keyMap=keyMap|KY_UP;
					            	if((keyMap & KY_DOWN)!=0)keyMap=keyMap-KY_DOWN;
					            	if((keyMap & KY_LEFT)!=0)keyMap=keyMap-KY_LEFT;
					            	if((keyMap & KY_RIGHT)!=0)keyMap=keyMap-KY_RIGHT;
								fMoveStart=false;
					            }
					            else if(objKeyDown!=null && Utility.checkInBound(moves[r_id].x, moves[r_id].y, objKeyDown.getRect(Sprite.POS_C_CENTER))){
					            	keyMap=keyMap|KY_DOWN;
					        		if((keyMap & KY_UP)!=0)keyMap=keyMap-KY_UP;
					        		if((keyMap & KY_LEFT)!=0)keyMap=keyMap-KY_LEFT;
					        		if((keyMap & KY_RIGHT)!=0)keyMap=keyMap-KY_RIGHT;
								fMoveStart=false;
					            }
					            else if(objKeyLeft!=null && Utility.checkInBound(moves[r_id].x, moves[r_id].y, objKeyLeft.getRect(Sprite.POS_C_CENTER))){
					            	keyMap=keyMap|KY_LEFT;
					        		if((keyMap & KY_UP)!=0)keyMap=keyMap-KY_UP;
					        		if((keyMap & KY_DOWN)!=0)keyMap=keyMap-KY_DOWN;
					        		if((keyMap & KY_RIGHT)!=0)keyMap=keyMap-KY_RIGHT;
								fMoveStart=false;
					            }
					            else if(objKeyRight!=null && Utility.checkInBound(moves[r_id].x, moves[r_id].y, objKeyRight.getRect(Sprite.POS_C_CENTER))){
					            	keyMap=keyMap|KY_RIGHT;
					        		if((keyMap & KY_UP)!=0)keyMap=keyMap-KY_UP;
					        		if((keyMap & KY_DOWN)!=0)keyMap=keyMap-KY_DOWN;
					        		if((keyMap & KY_LEFT)!=0)keyMap=keyMap-KY_LEFT;
								fMoveStart=false;
					            }
							}
				      }
							break;
						}
				} // end multi touch
		
		
					// The lift point is stored in logical units: x*320/NOW_SCREEN_WIDTH -
					// VIEW_OFF_X + touch_off_x, and y likewise with 480 and touch_off_y. A lift at
					// pixel (360,640) on a 720x1280 surface gives (160,239).
					if(fUp){
						fTouchStart=false;
        			TouchID=TOUCH_END;
        			    if(event!=null){
        			    	touch_x=event.getX();
        			    	touch_y=event.getY();
        			    	touch_x=touch_x*DEFAULT_SCREEN_WIDTH/NOW_SCREEN_WIDTH-VIEW_OFF_X;
        			    	touch_y=touch_y*DEFAULT_SCREEN_HEIGHT/NOW_SCREEN_HEIGHT;
        			    	touch_x+=touch_off_x;
        			    	touch_y+=touch_off_y;
        			    }
						 touchReset();
						 fTouch_refresh=false;
				         return true;
					}
					
                     // A pinch in progress with two or more fingers reports its direction from the
                     // product so far; a product of exactly 1 falls through to the single-touch
                     // code.
                     if(fgesture && event.getPointerCount()>1){
        			if(scaleFactor>1.0f){
        				TouchID=TOUCH_LARGE;
	    				fTouch_refresh=false;
	    				return true;
        			}
        			else if(scaleFactor<1.0f){
        				TouchID=TOUCH_SMALL;
        				fTouch_refresh=false;
        				return true;
        			}
        		}
		    	/*---------------------*/
				/* single touch        */
				/*---------------------*/
				
				TouchID=event.getAction();
				// TouchID now holds the raw action, which matches TOUCH_START, END or MOVE for
				// first-finger events. Drag tracking here runs only when multi-touch is off; the
				// down branch below runs in both modes.
				if(!fMultiTouch && TouchID==MotionEvent.ACTION_MOVE){
                   	 move_x=event.getX();
                   	 move_y=event.getY();
 		    			
	    		   	 move_x=move_x*DEFAULT_SCREEN_WIDTH/NOW_SCREEN_WIDTH-VIEW_OFF_X;
	    		   	 move_y=move_y*DEFAULT_SCREEN_HEIGHT/NOW_SCREEN_HEIGHT;
         			 move_x+=touch_off_x;
         			 move_y+=touch_off_y;
	    		   	 
	    		   	 // The first move anchors start_x/y. Within 100 ms of the down, each later
	    		   	 // move clears the anchor so the next one sets it again; after 100 ms a drag
	    		   	 // beyond 30 units from the anchor becomes a swipe code, horizontal first.
	    		   	 if(!fTouchStart){
    		    		   		fTouchStart=true;
    		    		   		start_x=move_x;
    		    		   		start_y=move_y;
    		    		   }else{
    		    			   	if(event.getEventTime()-event.getDownTime()>100){
	    		   	           	// 移動を拾う ( swap )
	   							gapX=move_x-start_x;
	   							gapY=move_y-start_y;
	   							if(Math.abs(gapX)>30){
	       		   					 if(gapX<0){
	       		   						fTouchStart=false;
	       		   						fTouch_refresh=false;
	       			                	TouchID=TOUCH_LEFT;
	       			                	return true;
	       			               }else{
	       		   						fTouchStart=false;
	       		   						fTouch_refresh=false; 
	       			                	TouchID=TOUCH_RIGHT;
	       			                	return true;
	       			                }
	       			               }
	   							else if(Math.abs(gapY)>30){
	       		   					 if(gapY<0){
	       		   							fTouchStart=false;
	       		   							fTouch_refresh=false;
	       			                	TouchID=TOUCH_UP;
	       			                	return true;
	   								}else{
	       		   							fTouchStart=false;
	       		   							fTouch_refresh=false; 
	       			                	TouchID=TOUCH_DOWN;
	       			                	return true;
	   								}
	   							}
	    		   			}else{
	    		   				// force reset
	    		   				fTouchStart=false;
	    		   			}
    		    		}
    	         }else if(TouchID==MotionEvent.ACTION_DOWN){
    		    		 touch_x=event.getX();
    		    		 touch_y=event.getY();
	    		   	 touch_x=touch_x*DEFAULT_SCREEN_WIDTH/NOW_SCREEN_WIDTH-VIEW_OFF_X;
	    		   	 touch_y=touch_y*DEFAULT_SCREEN_HEIGHT/NOW_SCREEN_HEIGHT;
    	            	 touch_x+=touch_off_x;
    	            	 touch_y+=touch_off_y;
    		    		 
    		    		// Only the first down of a gesture sets the drag anchor.
    		    		if(!fTouchStart){
    		    		   		fTouchStart=true;
    		    		   				start_x=touch_x;
    		    		   				start_y=touch_y;
    		    		   		}
	    		   	 /*----------------------*/
	    		   	 /*     direction keys   */
	    		   	 /*----------------------*/
					if(objKeyUp!=null && Utility.checkInBound(touch_x, touch_y, objKeyUp.getRect(Sprite.POS_C_CENTER))){
						keyMap=keyMap|KY_UP;
						if((keyMap & KY_DOWN)!=0)keyMap=keyMap-KY_DOWN;
						if((keyMap & KY_LEFT)!=0)keyMap=keyMap-KY_LEFT;
						if((keyMap & KY_RIGHT)!=0)keyMap=keyMap-KY_RIGHT;
					}
					else if(objKeyDown!=null && Utility.checkInBound(touch_x, touch_y, objKeyDown.getRect(Sprite.POS_C_CENTER))){
						keyMap=keyMap|KY_DOWN;
						if((keyMap & KY_UP)!=0)keyMap=keyMap-KY_UP;
						if((keyMap & KY_LEFT)!=0)keyMap=keyMap-KY_LEFT;
						if((keyMap & KY_RIGHT)!=0)keyMap=keyMap-KY_RIGHT;
					}
					else if(objKeyLeft!=null && Utility.checkInBound(touch_x, touch_y, objKeyLeft.getRect(Sprite.POS_C_CENTER))){
						keyMap=keyMap|KY_LEFT;
						if((keyMap & KY_UP)!=0)keyMap=keyMap-KY_UP;
						if((keyMap & KY_DOWN)!=0)keyMap=keyMap-KY_DOWN;
						if((keyMap & KY_RIGHT)!=0)keyMap=keyMap-KY_RIGHT;
					}
					else if(objKeyRight!=null && Utility.checkInBound(touch_x, touch_y, objKeyRight.getRect(Sprite.POS_C_CENTER))){
						keyMap=keyMap|KY_RIGHT;
						if((keyMap & KY_UP)!=0)keyMap=keyMap-KY_UP;
						if((keyMap & KY_DOWN)!=0)keyMap=keyMap-KY_DOWN;
						if((keyMap & KY_LEFT)!=0)keyMap=keyMap-KY_LEFT;
					}
	    		   	 /*----------------------*/
	    		   	 /*     key  fire        */
	    		   	 /*----------------------*/
				    if(objKeyFire!=null && Utility.checkInBound(touch_x, touch_y, objKeyFire.getRect(Sprite.POS_C_CENTER))){
				    	keyMap=keyMap|KY_FIRE;
				    }

     		   	 		// With no soft keys the event ends after the direction and fire tests.
     		   	 		if(SOFTKEY_NUM==0){
     		   	 		fTouch_refresh=false;
     		   	 		return true;   // not support softkey
     		   	 		}
    		   	/*----------------------*/
    		   	/*      softkey         */
    		   	/*----------------------*/
				if(Utility.checkInBound(touch_x, touch_y, objSoftkeyR.getRect(Sprite.POS_C_CENTER))){
					keyMap=keyMap|KY_SOFTR;
               		 // A soft key hit replaces TouchID with TOUCH_NONE, so the scene does not also
               		 // treat the tap as TOUCH_START.
               		 TouchID=TOUCH_NONE;

				}else if(Utility.checkInBound(touch_x, touch_y, objSoftkeyL.getRect(Sprite.POS_C_CENTER))){
					keyMap=keyMap|KY_SOFTL;
               		 TouchID=TOUCH_NONE;

				}else if(Utility.checkInBound(touch_x, touch_y, objSoftkeyC.getRect(Sprite.POS_C_CENTER))){
					keyMap=keyMap|KY_SOFTC;
               		 TouchID=TOUCH_NONE;
				}
             }
		    	} // fTouch_refresh
			// Every analysed or skipped event closes the gate until the next tick's initMotion
			// reopens it.
			fTouch_refresh=false;
			return true;
	}

		/**************************************************/
		/*                                                */
		/*                                                */
		/*              main  thread  for logic           */
		/*                                                */
		/*                                                */
		/**************************************************/
	    
	    public void thread_main(){
	    	
	    	// One logic tick: read keys, run the one-time init, run the scene, raise the loading
	    	// flag, hit-test dialog buttons on a new touch, clear one-tick input and step the
	    	// fade. The pacing below runs even when fEndThread is set or there is no scene,
	    	// because its requestRender is what keeps frames coming.
	    	if (!fEndThread) {
				setKeys();
				
				if(scene!=null){
					if(!fPause && fMainInit){
					        mainthreadInit();
							fMainInit=false;
					}
					if(scene!=null)	scene.main();
					
					// With fTitle set the scene ends for a return to title, and no loading caption
					// is shown.
					if(scene!=null)	if(scene.fEndThread && (!fTitle)){
						fLoading=true;
					}
					
					/*----------------*/
					/*   dialog       */
					/*----------------*/
	    	       	if(fShowDialog){
	    	       		
		                  // TOUCH_START is 0, the raw ACTION_DOWN value stored by onTouchEvent;
		                  // touch_x/y are already in logical units here.
		                  if(TouchID==TOUCH_START){
		                	  dialogButtonState=-1;
		                  if(dbutton_num>0){
		                          if(buttons[0].check(touch_x, touch_y)){ 
		                              dialogButtonState=0;
		                          }
		                   }
		                   if(dbutton_num>1){
		                          if(buttons[1].check(touch_x, touch_y)){ 
		                              dialogButtonState=1;
		                          }
		                   }
		                   
		                  }
	    	       	}
					// Input is cleared after the scene has run, so each tap or swipe is seen by
					// exactly one tick.
					initMotion();
					eff_exec();
				} // end scene
	    	} // end fEndThread
			    	// Frame pacing. nowTime is stamped after the sleep, so delta_time covers the
			    	// draw and this tick's work. With FRAME_MILS0 = 30 and 12 ms elapsed, it
			    	// sleeps 18 ms. fps is 1000/elapsed, for example 1000/40 = 25.
			    	// When elapsed is 0 it falls back to 1000/30 = 33.
			    	long frameMils=FRAME_MILS0;
			    	long currentTime=System.currentTimeMillis();
			    	delta_time=currentTime-nowTime;
			    	long waitMils=frameMils-delta_time;
			    	execTime=(currentTime-nowTime);
			    	fps=currentTime-nowTime;
			    	fps=1000/(fps>0?fps:frameMils);
			    	if(waitMils>0){
				    	try{
				    		Thread.sleep(waitMils);
				    	}
				    	catch(Exception e){fError=true;}
			    	}
			    	nowTime=System.currentTimeMillis();
			    	// In RENDERMODE_WHEN_DIRTY this call is what brings the next onDrawFrame.
			    	requestRender();
	    }
	    
	    
	    /**
	     * Empty hook a subclass can override; thread_main calls it once after fMainInit is set,
	     * while not paused.
	     */
	    protected void mainthreadInit(){

	    }
	    
	    /**
	     * Set by the return-to-title dialog and cleared by any of its answers; while set, frames
	     * skip drawing but ticks still run.
	     */
	    public boolean fPause;
		public  boolean fRun;
		public  boolean fTitle;   // for stop thread
		public  boolean fDraw;
		
		/**
		 * Set by onPause so onDrawFrame returns at once; cleared by onSurfaceCreated.
		 */
		private boolean fTerminate;
	    
	    /**
	     * Queues one message id for the next onDrawFrame to send to handle.
	     */
	    public void stackMessage(int mid){
	    	messageID=mid;
	    	fMessage=true;
	    }
	    
		public void resetSoftkey(){
			   softkeyL=-1;
			   softkeyR=-1;
			   softkeyC=-1;
		}
		

		/**************************************************/
		/*                                                */
		/*                                                */
		/*                softkey  control                */
		/*                                                */
		/*                                                */
		/**************************************************/
		public abstract void setKeys();      // implement for game programmer
		
		/**
		 * On first start, builds the five virtual key sprites, 64 units square, and, when
		 * SOFTKEY_NUM is above 0, three soft key hit areas; on resume it only zeroes keyMap. Left,
		 * right and fire take imgKeys 0, 1 and 2, which are null if the array was just created
		 * here.
		 */
		protected void initSoftkey(boolean fResume){
			   keyMap=0;
			   if(!fResume){
				   resetSoftkey();
				    if(imgKeys==null)imgKeys=new mTexture[3];
				    objKeyUp=new Sprite(null, 64.0f,64.0f,1,1);
				    objKeyDown=new Sprite(null, 64.0f,64.0f,1,1);
				    objKeyLeft=new Sprite(imgKeys[0], 64.0f,64.0f,1,1);
				    objKeyRight=new Sprite(imgKeys[1],64.0f,64.0f,1,1);
				    objKeyFire=new Sprite(imgKeys[2], 64.0f,64.0f,1,1);
				    
				    // Stick center used by the 60-unit circle tests in onTouchEvent.
				    keyPosX=50.0f;
				    keyPosY=190.0f;

				    fKeyShow=false;

		                //tap object create
				    if(SOFTKEY_NUM>0){
				    	 
				         // The 100x100 size is replaced right below by SOFTKEY_W x SOFTKEY_H.
				         objSoftkeyR=new  Sprite(null,100f,100f,1,1);
				         objSoftkeyL=new  Sprite(null,100f,100f,1,1);
				         objSoftkeyC=new  Sprite(null,100f,100f,1,1);
				         objSoftkeyC.width=SOFTKEY_W;
				         objSoftkeyC.height=SOFTKEY_H;
				         objSoftkeyR.width=SOFTKEY_W;
				         objSoftkeyR.height=SOFTKEY_H;
				         objSoftkeyL.width=SOFTKEY_W;
				         objSoftkeyL.height=SOFTKEY_H;
				         // Laid out from the right edge in 32-unit steps, 27 wide plus a 5 gap:
				         // with a 320 width L is at x 288, R at 256 and C at 224, all at y 4.
				         objSoftkeyL.setPosition(DEFAULT_SCREEN_WIDTH-SOFTKEY_W-5.0f, 4.0f);
				         objSoftkeyR.setPosition(DEFAULT_SCREEN_WIDTH-SOFTKEY_W-5.0f-(SOFTKEY_W+5.0f)*1.0f, 4.0f);
				         objSoftkeyC.setPosition(DEFAULT_SCREEN_WIDTH-SOFTKEY_W-5.0f-(SOFTKEY_W+5.0f)*2.0f, 4.0f);
				     } // end support softkey

			   } // end first init
		}
		
		public void SetSoftkeyR(int id){
			   softkeyR=id;
		}

		public void SetSoftkeyL(int id){
			   softkeyL=id;
		}

		public void SetSoftkeyC(int id){
			   softkeyC=id;
		}
		
		void drawSoftkeyR(){
			   
			   // Draws imgSoftkey[softkeyR] in the R slot; the id set by SetSoftkeyR must be a
			   // valid index into imgSoftkey or -1.
			   if(softkeyR>-1 && objSoftkeyR!=null){
				   objSoftkeyR.tex=  imgSoftkey[softkeyR];
				   objSoftkeyR.draw(gl,Sprite.POS_C_CENTER);
			   }
				
		 }
		 
		void drawSoftkeyL(){
			   
			   if(softkeyL>-1 &&  objSoftkeyL!=null){
				   objSoftkeyL.tex=  imgSoftkey[softkeyL];
				   objSoftkeyL.draw(gl, Sprite.POS_C_CENTER);
			   }
			}

		void drawSoftkeyC(){
			   
			   if(softkeyC>-1 &&  objSoftkeyC!=null){
				   objSoftkeyC.tex=  imgSoftkey[softkeyC];
				   objSoftkeyC.draw(gl,Sprite.POS_C_CENTER);
			   }
		 }

		/**
		 * Keys held in keyMap are drawn at 0.9 scale as a press cue; runs only with fKeyShow set
		 * and after initSoftkey has made the sprites.
		 */
		void  drawKeys(){
			
			if(!fKeyShow)return;
			
			  if((keyMap & KY_UP)!=0)objKeyUp.scale=0.9f;
			  else objKeyUp.scale=1.0f;

			  if((keyMap & KY_DOWN)!=0)objKeyDown.scale=0.9f;
			  else objKeyDown.scale=1.0f;

			  if((keyMap & KY_LEFT)!=0)objKeyLeft.scale=0.9f;
			  else objKeyLeft.scale=1.0f;

			  if((keyMap & KY_RIGHT)!=0)objKeyRight.scale=0.9f;
			  else objKeyRight.scale=1.0f;

			  if((keyMap & KY_FIRE)!=0)objKeyFire.scale=0.9f;
			  else objKeyFire.scale=1.0f;
			
			objKeyUp.draw(gl,Sprite.POS_C_CENTER);
			objKeyDown.draw(gl,Sprite.POS_C_CENTER);
			objKeyLeft.draw(gl,Sprite.POS_C_CENTER);
			objKeyRight.draw(gl,Sprite.POS_C_CENTER);
			objKeyFire.draw(gl,Sprite.POS_C_CENTER);
		}
		
		  /*----------------------*/
		  /*    effect            */
		  /*----------------------*/
		  // types 0,2: fade from full (black / white), types 1,3: fade to full (black / white)
		  Sprite effect;
		  public boolean fEffect; // running flag
		  public boolean fEffect_End;
		  int eff_type;
		  int eff_param;
		  
		/**
		 * Resets the full-screen sprite to an untextured black or white fill at its starting alpha
		 * and arms fEffect; a type other than 0 to 3 leaves the effect off.
		 */
		public void startEffect(int type,int param){
			eff_type=type;
			eff_param=param;
			fEffect=true;
			fEffect_End=false;
			switch(eff_type){
			case 1:
			case 3:
				effect.tex=null;
				effect.alpha=0;
				if(eff_type==1){
				effect.color[0]=0;
				effect.color[1]=0;
				effect.color[2]=0;
			   }else{
					effect.color[0]=255;
					effect.color[1]=255;
					effect.color[2]=255;
			   }
				
				effect.setFrame(0);
				break;
			case 0:
			case 2:
				effect.tex=null;
				effect.alpha=255;
				if(eff_type==0){
				effect.color[0]=0;
				effect.color[1]=0;
				effect.color[2]=0;
			   }else{
					effect.color[0]=255;
					effect.color[1]=255;
					effect.color[2]=255;
			   }
				
				effect.setFrame(0);
				break;
			default:
				fEffect=false;
				break;
			}
		}
		
		/**
		 * The overlay keeps drawing at its final alpha until this call, because finishing a fade
		 * only sets fEffect_End.
		 */
		public void endEffect(){
			fEffect=false;
			fEffect_End=false;
		}

		
		//执行
		void eff_exec(){
			// Steps alpha by 15 per logic tick, so a full fade takes 255/15 = 17 ticks, about half
			// a second at 30 ms pacing; reaching the end clamps alpha and raises fEffect_End.
			if(!fEffect)return;
			switch(eff_type){
			case 1:
			case 3:
				if(effect!=null){
					if((effect.alpha+=15)>=255){
						effect.alpha=255;
						fEffect_End=true;
					}
				}
				break;
			case 0:
			case 2:
				if(effect!=null){
					if((effect.alpha-=15)<=0){
						effect.alpha=0;
						fEffect_End=true;
					}
				}
				break;
			}
		}

		
/**************************************************/
		/*                                                */
		/*        extended  bitmap load                   */
		/*                                                */
		/**************************************************/
		public Bitmap loadImage(int id){
			BitmapFactory.Options opt=new BitmapFactory.Options();
			// inScaled false keeps the resource's own pixel size instead of scaling it for screen
			// density, so texture sizes match the image files.
			opt.inScaled=false;
			
			opt.inPurgeable=true;
			return  BitmapFactory.decodeResource(mRes,id,opt);
		}
	
		public Bitmap loadImage(String name){
			File basePath;
			basePath=app.getFilesDir();
			// Reads files dir + ResourcePath + "/" + name; returns null when opening throws, and
			// the decoder itself yields null for data it cannot decode.
			File resourcePath=new File(basePath.getAbsolutePath()+ResourcePath);

			Bitmap bitmapSrc = null;

			File file = new File(resourcePath.getPath() + "/"+name);

			try (FileInputStream in = new FileInputStream(file)) {
			    bitmapSrc = BitmapFactory.decodeStream(in);
			} catch (Exception e) {
				return null;
			}
			return  bitmapSrc;
		}

		/**************************************************/
		/*                                                */
		/*        extended  bitmap resize                 */
		/*                                                */
		/**************************************************/
		public Bitmap resizeBitmap(Bitmap bmpFrom, int width, int height) {

			Bitmap bmpTo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

			Canvas canvas = new Canvas(bmpTo);
			BitmapDrawable drw = new BitmapDrawable(bmpFrom);
			// The drawable's bounds are the source's own size, so its pixels are copied 1:1 into
			// the top-left of the new width x height ARGB_8888 bitmap; a larger target leaves the
			// rest transparent and a smaller one crops.
			drw.setBounds(0, 0, bmpFrom.getWidth(), bmpFrom.getHeight());
			drw.draw(canvas);

			return bmpTo;

		}
		
	    /**
	     * ビットマップの読み込み
	     * @param src ビットマップ
	     * @return テクスチャ
	     */
	    public mTexture  loadTexture(Bitmap src) {
	    	// Needs gl from a frame in progress, so call it on the GL thread. A null bitmap gives
	    	// null. The source bitmap is recycled after upload and must not be used afterwards;
	    	// the texture keeps the bitmap's pixel size, with linear filtering and edge clamping.
	    	if(src==null)return null;
	    	int [] textures=new int[1];
			int width=src.getWidth();
			int height=src.getHeight();
	        
	        //テクスチャの生成
	        gl.glGenTextures(1, textures, 0);
	        
	        //生成したテクスチャをパイプラインにバインドします
	        gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
	 
	        //texture filterの設定
	        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
	        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
	 
	        // clamp to edge
	        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
	        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
	        
	        /*-------------------------------------------------------*/
	        // ARGB pixels to RGBA bytes
	    	int [] pix=new int[width*height];
			byte [] pixels=new byte[width*height*4];

			src.getPixels(pix, 0, width, 0, 0, width, height);
			

        // Android packs pixels as ARGB ints while GL_RGBA with GL_UNSIGNED_BYTE reads R, G, B, A
        // bytes, so each pixel is split: 0x80FF0000 becomes bytes FF, 00, 00, 80.
        for(int p=0;p<width*height;p++){
        	pixels[p*4+0]=(byte) Color.red(pix[p]);
        	pixels[p*4+1]=(byte) Color.green(pix[p]);
        	pixels[p*4+2]=(byte) Color.blue(pix[p]);
        	pixels[p*4+3]=(byte) Color.alpha(pix[p]);
        }   

        /*-------------------------------------------------------------*/
	    	
	        int fmt=GL10.GL_RGBA;
	        int typ=GL10.GL_UNSIGNED_BYTE;

	        ByteBuffer bbuf=ByteBuffer.wrap(pixels);
		    gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, fmt, src.getWidth(), src.getHeight(), 0, fmt, typ, bbuf);
		    
		    // bitmap release
		    src.recycle();
	        return new mTexture(textures[0], width, height);
	}
 
		    /**
		     * 
		     * @param src ビットマップ
		     * @param w 横サイズ (テクスチャ幅)
		     * @param h 縦サイズ
		     * @return テクスチャ
		     */
		public mTexture  loadTexture2(Bitmap src, int w, int h) {
		    	mTexture tex;
		    	// Uploads at the bitmap's pixel size but records w and h as the texture size, so
		    	// drawing code can use a logical size that differs from the pixel size.
		    	tex=loadTexture(src);
		    	if(tex==null)return null;
		    	tex.width=w;
		    	tex.height=h;
		    	return tex;
  		}
		  
		
		public mTexture loadTexture(int rid){
			mTexture ret;
			ret=loadTexture(loadImage(rid));
			// Tags the texture with its resource id, which lets reloadTexture rebuild it from the
			// resource.
			ret.resID=rid;
			return ret;
		}
		
		public mTexture loadTexture2(int rid,int w,int h){
			mTexture ret;
			ret=loadTexture2(loadImage(rid),w,h);
			ret.resID=rid;
			return ret;
		}

		/**
		 * Same as loadTexture(Bitmap) except the rows are flipped top to bottom before upload.
		 */
		public mTexture  loadTextureR(Bitmap src) {
			if(src==null)return null;
	    	int [] textures=new int[1];
			int width=src.getWidth();
			int height=src.getHeight();
	        
	        //テクスチャの生成
	        gl.glGenTextures(1, textures, 0);
	        
	        //生成したテクスチャをパイプラインにバインドします
	        gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
	 
	        //texture filterの設定
	        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
	        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
	 
	        // clamp to edge
	        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
	        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
	        
	        /*-------------------------------------------------------*/
	        // ARGB pixels to RGBA bytes
	    	int [] pix=new int[width*height];
	    	int [] pix2=new int[width*height];
			byte [] pixels=new byte[width*height*4];

			src.getPixels(pix, 0, width, 0, 0, width, height);

			/*-------------------------*/
			/*  vertical flip          */
			/*-------------------------*/
			for(int y=0;y<height;y++){
				for(int x=0;x<width;x++){
					// Row y takes source row height-1-y; for height 4, rows 0 to 3 come from rows
					// 3 to 0.
					pix2[y*width+x]=pix[(height-(y+1))*width+x];
				}
			}

        for(int p=0;p<width*height;p++){
        	pixels[p*4+0]=(byte) Color.red(pix2[p]);
        	pixels[p*4+1]=(byte) Color.green(pix2[p]);
        	pixels[p*4+2]=(byte) Color.blue(pix2[p]);
        	pixels[p*4+3]=(byte) Color.alpha(pix2[p]);
        }   
        
        /*-------------------------------------------------------------*/

        	int fmt=GL10.GL_RGBA;
        	int typ=GL10.GL_UNSIGNED_BYTE;
        
        ByteBuffer bbuf=ByteBuffer.wrap(pixels);
		gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, fmt, src.getWidth(), src.getHeight(), 0, fmt, typ, bbuf);
	        
		    // bitmap release
		    src.recycle();
	        return new mTexture(textures[0], width, height);
	}
 
		    /**
		     * 
		     * @param src ビットマップ
		     * @param w 横サイズ (テクスチャ幅)
		     * @param h 縦サイズ
		     * @return テクスチャ
		     */
		public mTexture  loadTexture2R(Bitmap src, int w, int h) {
		    	mTexture tex;
		    	tex=loadTextureR(src);
		    	if(tex==null)return null;
		    	tex.width=w;
		    	tex.height=h;
		    	return tex;
  		}
		  
		
		public mTexture loadTextureR(int rid){
			mTexture ret;

			ret=loadTextureR(loadImage(rid));
			if(ret!=null){
				ret.resID=rid;
				// The resource entry name plus ".png" is stored as filename, so an entry named
				// title gives title.png.
				ret.filename=mRes.getResourceEntryName(rid) + ".png";
			}
			return ret;
		}
		
		public mTexture loadTexture2R(int rid,int w,int h){
			mTexture ret;

			ret=loadTexture2R(loadImage(rid),w,h);
			if(ret!=null){
				ret.resID=rid;
				ret.filename=mRes.getResourceEntryName(rid) + ".png";
			}
			return ret;
		}

		public mTexture loadTexture(String name, mTexture tex){
			// When tex is given, the new GL name is copied into it and tex itself is returned, so
			// every holder of that object draws the new image; with tex null the fresh object is
			// returned.
			mTexture ret;
			ret=loadTexture(loadImage(name));
			// A file that is missing or unreadable leaves tex as it was, or gives null.
			if(ret==null)return tex;
			ret.filename=name;
			ret.resID=-1;
			if(tex==null)return ret;
			tex.resID=-1;
			tex.filename=name;
			tex.texID=ret.texID;
			return tex;	
		}

		public mTexture loadTexture2(String name, int w, int h,mTexture tex){
			// Same as loadTexture(String, mTexture), with the recorded size set to w and h.
			mTexture ret;
			ret=loadTexture2(loadImage(name),w,h);
			if(ret==null)return tex;
			ret.filename=name;
			if(tex==null)return ret;
			tex.resID=-1;
			tex.filename=name;
			tex.texID=ret.texID;
			return tex;	
		}
		
		
		public mTexture loadTextureR(String name, mTexture tex){
			mTexture ret;
			ret=loadTextureR(loadImage(name));
			if(ret==null)return tex;
			ret.filename=name;
			if(tex==null)return ret;
			tex.resID=-1;
			tex.filename=name;
			tex.texID=ret.texID;
			return tex;	
		}

		public mTexture loadTexture2R(String name, int w, int h,mTexture tex){
			mTexture ret;
			ret=loadTexture2R(loadImage(name),w,h);
			if(ret==null)return tex;
			ret.filename=name;
			if(tex==null)return ret;
			tex.resID=-1;
			tex.filename=name;
			tex.texID=ret.texID;
			return tex;	
		}
		
		public mTexture stack_loadTexture(String name){
			// Returns a placeholder with texID 0 at once and queues it; the next onDrawFrame loads
			// the file into this same object through reloadTexture. resID -1 marks a file source,
			// and at most 100 entries can wait between frames.
			mTexture ret=new mTexture(0,0,0);
			ret.resID=-1;
			ret.filename=name;
			stack_texture[stack_texture_num]=ret;
			stack_texture_num++;
			return ret;
		}
		
		public mTexture stack_loadTexture(String name,int w,int h){
			mTexture ret=new mTexture(0,w,h);
			ret.filename=name;
			ret.resID=-1;
			stack_texture[stack_texture_num]=ret;
			stack_texture_num++;
			return ret;
		}

		public mTexture loadTexture(int rid,mTexture tex){
			// Uploads a new texture from the resource and moves its GL name and id into tex, so
			// tex keeps its identity; with tex null the fresh object is returned.
			mTexture ret;
			ret=loadTexture(rid);
			if(tex==null)return ret;
			tex.resID=rid;
			tex.texID=ret.texID;
			return tex;
		}
		
		public mTexture loadTexture2(int rid,int w,int h,mTexture tex){
			mTexture ret;
			ret=loadTexture2(rid,w,h);
			if(tex==null)return ret;
			tex.resID=rid;
			tex.texID=ret.texID;
			return tex;
		}
		
		
		public mTexture loadTextureR(int rid,mTexture tex){
			mTexture ret;
			ret=loadTextureR(rid);
			if(tex==null)return ret;
			tex.resID=rid;
			tex.texID=ret.texID;
			return tex;
		}
		
		public mTexture loadTexture2R(int rid,int w,int h,mTexture tex){
			mTexture ret;
			ret=loadTexture2R(rid,w,h);
			if(tex==null)return ret;
			tex.resID=rid;
			tex.texID=ret.texID;
			return tex;
		}
		
		public mTexture stack_loadTexture(int rid){
			// Resource form of the deferred load; reloadTexture reads resID, so an entry with
			// resID 0 is skipped there.
			mTexture ret=new mTexture(0,0,0);
			ret.resID=rid;
			stack_texture[stack_texture_num]=ret;
			stack_texture_num++;
			return ret;
		}
		
		public mTexture stack_loadTexture(int rid,int w,int h){
			mTexture ret=new mTexture(0,w,h);
			ret.resID=rid;
			stack_texture[stack_texture_num]=ret;
			stack_texture_num++;
			return ret;
		}
		
		public void reloadTexture(mTexture tex){
			mTexture work;
			
			// Rebuilds a texture on the GL thread from what it records: resID -1 with a filename
			// reloads the file into tex, any other nonzero resID loads the resource, and 0 does
			// nothing. The new GL name ends up in tex, so existing references see it.
			if(tex==null)return;
			if(tex.resID==0)return;
			
			work=null;
			if(tex.resID==-1 && tex.filename!=null){
				work=loadTexture(tex.filename,tex);
				tex.texID=work.texID;
			}else{
				work=loadTexture(tex.resID);
				tex.texID=work.texID;
			}
			
			return;
		}
		
	    /**
	     * Logical-to-pixel ratio; for a 720-wide surface it is 2.25, and DN_X below is its
	     * inverse, 0.444.
	     */
	    public float SCL_X(){
	    	return (float)NOW_SCREEN_WIDTH/(float)DEFAULT_SCREEN_WIDTH;
	    }

	    public float DN_X(){
	    	return (float)DEFAULT_SCREEN_WIDTH/(float)NOW_SCREEN_WIDTH;
	    }

	    public float SCL_Y(){
	    	return (float)NOW_SCREEN_HEIGHT/(float)DEFAULT_SCREEN_HEIGHT;
	    }

	    public float DN_Y(){
	    	return (float)DEFAULT_SCREEN_HEIGHT/(float)NOW_SCREEN_HEIGHT;
	    }
	    
	    /**
	     * Converts a logical length to pixels, e.g. SCALE_X(100) = 225 on a 720-wide surface.
	     */
	    public float SCALE_X(float val){
	    	return val*((float)NOW_SCREEN_WIDTH/(float)DEFAULT_SCREEN_WIDTH);
	    }
	    
	    public float SCALE_Y(float val){
	    	return val*((float)NOW_SCREEN_HEIGHT/(float)DEFAULT_SCREEN_HEIGHT);
	    }
	    
	 	
		/**************************************************/
		/*                                                */
		/*          dialog (for android gl view)          */
		/*                                                */
		/**************************************************/
	    
	    public void initDialog(){
	        // Requires tCanvas, imgWindow and imgButton to be set. Builds the shared window, two
	        // buttons and text area once; createDialog only fills them. With width 320 and integer
	        // division (320/12 = 26) the window arguments are 208, 160, 52 and 80, and each button
	        // is 80 by 32.
	        dialogCanvas=new forDialogParts(tCanvas);
	        tCanvas.addParts(dialogCanvas);
			dbutton_num=0;
		    fShowDialog=false;
		    dialogButtonState=-1;
		       windowDialog=new  Window(imgWindow,
		    		   DEFAULT_SCREEN_WIDTH/12*8,DEFAULT_SCREEN_WIDTH/2,
		    		   DEFAULT_SCREEN_WIDTH/12*2,(DEFAULT_SCREEN_WIDTH-DEFAULT_SCREEN_WIDTH/2)/2);
		       for(int p=0;p<2;p++){
				       buttons[p] =new CButton(imgButton, DEFAULT_SCREEN_WIDTH/4,DEFAULT_SCREEN_WIDTH/10, 1, 1);
				       buttonStrings[p]=null;
		       }
			   // The text area is positioned in pixels, so logical values go through
			   // SCALE_X/SCALE_Y: left 62, top 90 and width 204 logical, and a height of 160
			   // logical scaled minus 20 pixels.
			   textDialog=new CTextVP(tCanvas,
					   (int)(SCALE_X(DEFAULT_SCREEN_WIDTH/12*2+10)),
					   (int)(SCALE_Y((DEFAULT_SCREEN_WIDTH-DEFAULT_SCREEN_WIDTH/2)/2+10)), 
					   (int)SCALE_X(DEFAULT_SCREEN_WIDTH/10*7-20), 
					   (int)SCALE_Y(DEFAULT_SCREEN_WIDTH/2)-20);
			   textDialog.initCTextVP((int)CView.CTEXT_FONT_SIZE_S);
			   textDialog.setColor(0xffffffff);
			   textDialog.setVisible(false);
			   tCanvas.addParts(textDialog);
			   dofset_x=0.0f;
			   dofset_y=0.0f;

	    }
	    
		    public void createDialog(String txt,String ok_txt,String ng_txt){
		    	
		    	// Replaces any open dialog. The ok label goes to slot 0 and the ng label to slot
		    	// 1, and the button count is the number of non-null labels; the body text is
		    	// placed with the current dofset and shown at once.
		    	closeDialog();
		    	
		    	dbutton_num=0;
		    	if(ok_txt!=null){
		    		buttonStrings[0]=ok_txt;
		    		dbutton_num++;
		    	}
		    	if(ng_txt!=null){
		    		buttonStrings[1]=ng_txt;
		    		dbutton_num++;
		    	}
				   textDialog.setSize((int)(SCALE_X(DEFAULT_SCREEN_WIDTH/12*2+10+dofset_x)),
				   (int)(SCALE_Y((DEFAULT_SCREEN_WIDTH-DEFAULT_SCREEN_WIDTH/2)/2+10+dofset_y)), 
						   (int)SCALE_X(DEFAULT_SCREEN_WIDTH/10*7-20), 
						   (int)SCALE_Y(DEFAULT_SCREEN_WIDTH/2)-20);
				   textDialog.clr();
				   textDialog.add(txt);
				   textDialog.update(1000);
		    	fShowDialog=true;
				   textDialog.setVisible(true);
		    	// Stays -1 until thread_main sees a tap on a button.
		    	dialogButtonState=-1;
		    }
		    
		    public void closeDialog(){
		    	// Hides the dialog and drops both labels; the window, buttons and text part stay
		    	// for the next createDialog.
		    	fShowDialog=false;
		    	for(int p=0;p<2;p++){
		    		if(buttonStrings[p]!=null)buttonStrings[p]=null;
		    		buttonStrings[p]=null;
		    	}
		    	if(textDialog!=null)textDialog.setVisible(false);
		    }
		    
			/**************************************************/
			/*                                                */
			/*                                                */
			/*              messaging          		          */
			/*                                                */
			/*                                                */
			/**************************************************/
		      class MyHandler extends Handler {
		          @Override
		          public void handleMessage(Message m) {
		        	  // Runs on handle's thread. NEXT and TCANVAS_UPDATE both end in thread_main
		        	  // there, and each confirm dialog is built on first use and shown again
		        	  // later.
		        	  if(m.what==MESSAGE_TCANVAS_UPDATE){
		        		  if(tCanvas!=null)	 tCanvas.invalidate();
		        		  
							     Message m2 = handle.obtainMessage(MESSAGE_NEXT);
							     handle.sendMessage(m2);
		        		  
		        	  }else if(m.what==MESSAGE_NEXT){
		        		  thread_main();
		        	  }else if(m.what==MESSAGE_RETURN_TITLE){
		        		  	// title return check
		        		  	fPause=true;
		        		      // fPause stops drawing while the question is open. Yes ends the
		        		      // scene with fTitle set, so onDrawFrame calls loadScene without the
		        		      // loading caption; no or cancel just resumes.
		        		      if(sceneDialog==null)
		        		    	  sceneDialog=new AlertDialog.Builder(app)
		        		    	  .setIcon(iconID)
		        		    	  .setTitle(sApp_name)
		        		    	  .setMessage(sReturn_title)
		        		    	  .setPositiveButton(app.getText(R.string.mylib_yes), new DialogInterface.OnClickListener() {
		        		    	   public void onClick(DialogInterface dialog, int whichButton) {
		        		    		   fPause=false;
		        		    		   	scene.fEndThread=true;
		        		    		   	fTitle=true;
		        		    	   }
		        		    	   })
		        		    	   .setNegativeButton(app.getText(R.string.mylib_no), new DialogInterface.OnClickListener() {
		        		    	   public void onClick(DialogInterface dialog, int whichButton) {
		        		    			fPause=false;
		        		    	   }
		        		    	   })
		        		    	   // Back or a touch outside plays on, as No does.
		        		    	   .setOnCancelListener(new DialogInterface.OnCancelListener() {
		        		    	   public void onCancel(DialogInterface dialog) {
		        		    			fPause=false;
		        		    	   }
		        		    	   })
		        		    	   .create();
		        		      sceneDialog.show(); // now scene return title
		        	  }else if(m.what==MESSAGE_ORG){
		        		  if(scene!=null)   scene.handleMessage(m);
		        	  }else if(m.what==MESSAGE_TERMINATE){
		        	    		// Yes finishes the Activity; no closes the dialog and leaves the
		        	    		// game running.
		        	    		if(endDialog==null){
		        	    			endDialog=new AlertDialog.Builder(app)
		          		    	  .setIcon(iconID)
		          		    	  .setTitle(sApp_name)
		          		    	  .setMessage(sFinish_string)
		          		    	  .setPositiveButton(app.getText(R.string.mylib_yes), new DialogInterface.OnClickListener() {
		          		    	   public void onClick(DialogInterface dialog, int whichButton) {
		          		    		   		((android.app.Activity)app).finish();
		          		    	   }
		          		    	   })
		          		    	   .setNegativeButton(app.getText(R.string.mylib_no), new DialogInterface.OnClickListener() {
		          		    	   public void onClick(DialogInterface dialog, int whichButton) {
		
		          		    	   }
		          		    	   })
		          		    	   .create();
		        	    		}
		        	        endDialog.show();
		        	  }
		          }
		      };
		      
		      /**
		       * Texts and icon used by the confirm dialogs; they must be set before
		       * MESSAGE_TERMINATE or MESSAGE_RETURN_TITLE is handled.
		       */
		      public String sFinish_string;
		      public String sApp_name;
		      public String sReturn_title;
		      
		      public  int iconID;
		      /**
		       * Built on first use and reused for later messages.
		       */
		      public  AlertDialog endDialog;
		      public  AlertDialog sceneDialog;
		      
			/**************************************************/
			/*                                                */
			/*                                                */
			/*              text canvas objects    		          */
			/*                                                */
			/*                                                */
			/**************************************************/
		      public String loadText(int resID){
		    		// read text from raw dir
		    		String str = null;
		    		// Reads the raw resource into one buffer sized by available() and decodes it
		    		// with the platform default charset; returns null if opening or reading
		    		// throws.
		    		try (InputStream in = mRes.openRawResource(resID)) {
		    			byte[] buffer = new byte[in.available()];
		    			in.read(buffer);
		    			str=new String(buffer);
		    		} catch (Exception e) {
		    		}
		    		return str;
		    }
		      
		      /**
		       * Text layer drawn by the text canvas: the dialog button labels over the GL buttons
		       * and the loading caption. Each block restores the small font size after drawing.
		       */
		      class forDialogParts extends CViewPartsText {

		          public forDialogParts(CView c) {
		              super(c);
		           }
		          @Override
		          protected void draw() {

		              if(textDialog!=null){
		              	if(fShowDialog){
		                          if(dbutton_num==1){
		                        	  setFontSize((int)CView.CTEXT_FONT_SIZE_M);
			                          // Centered by subtracting half the label's pixel width from
			                          // the scaled button x; the y is 160+80-18-16-8 = 198 logical
			                          // plus dofset_y.
			                          textShadow2(buttonStrings[0], 
			                        		  
		                        			  (int)(SCALE_X(DEFAULT_SCREEN_WIDTH/2+dofset_x))-textDialog.stringWidth(buttonStrings[0], (int)CView.CTEXT_FONT_SIZE_M)/2, 
			                        			  (int)(SCALE_Y(DEFAULT_SCREEN_WIDTH/2+DEFAULT_SCREEN_WIDTH/4-18-DEFAULT_SCREEN_WIDTH/20-8.0f+dofset_y)));
		                        	  setFontSize((int)CView.CTEXT_FONT_SIZE_S);

		                        	  }
		                        	  if(dbutton_num==2){
			                        	  setFontSize((int)CView.CTEXT_FONT_SIZE_M);
			                          textShadow2(buttonStrings[0], 
			                        		  (int)(SCALE_X(DEFAULT_SCREEN_WIDTH/2-DEFAULT_SCREEN_WIDTH/6+dofset_x))-textDialog.stringWidth(buttonStrings[0], (int)CView.CTEXT_FONT_SIZE_M)/2, 
				                        			  (int)(SCALE_Y(DEFAULT_SCREEN_WIDTH/2+DEFAULT_SCREEN_WIDTH/4-18-DEFAULT_SCREEN_WIDTH/20-8.0f+dofset_y)));
	
			                          textShadow2(buttonStrings[1], 
			                        		  (int)(SCALE_X(DEFAULT_SCREEN_WIDTH/2+DEFAULT_SCREEN_WIDTH/6+dofset_x))-textDialog.stringWidth(buttonStrings[1], (int)CView.CTEXT_FONT_SIZE_M)/2, 
				                        			  (int)(SCALE_Y(DEFAULT_SCREEN_WIDTH/2+DEFAULT_SCREEN_WIDTH/4-18-DEFAULT_SCREEN_WIDTH/20-8.0f+dofset_y)));

		                        	  setFontSize((int)CView.CTEXT_FONT_SIZE_S);
		                        	  }
		              	}
		        	  
		      		}

		      		if(fLoading){
	                	  setFontSize((int)CView.CTEXT_FONT_SIZE_L);
		      			// Right-aligned 10 logical units from the right edge and 20 above the
		      			// bottom.
		      			textShadow2("Now Loading...",
			      			  (int)SCALE_X(DEFAULT_SCREEN_WIDTH-10)-super.stringWidth("Now Loading..."), (int)(SCALE_Y(DEFAULT_SCREEN_HEIGHT-20)));
		            	  setFontSize((int)CView.CTEXT_FONT_SIZE_S);
		      	  
		      		}
		      		
		      }

		  } // end class CViewParts

}
