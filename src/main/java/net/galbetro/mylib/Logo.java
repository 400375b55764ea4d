/*
 * Shows a full-screen logo taken from imgLogoP when type is 0 and from imgLogoL otherwise, and
 * runs each logo through three phases in main: an owner effect started with startEffect(0,2), a
 * hold counted in frames, then an effect started with startEffect(1,2). main moves to the next
 * phase each time owner.fEffect_End reports that the running effect is done. After the last logo
 * it sets fEndThread, and EndFunc then hands back retID. init3D loads the textures, resume3D
 * reloads them and end3D deletes them.
 */
package net.galbetro.mylib;

import javax.microedition.khronos.opengles.GL10;

public class Logo extends Scene {

	mTexture[] imgLogoP = new mTexture[LOGO_NUM];
	mTexture[] imgLogoL = new mTexture[LOGO_NUM];
	int	type;
	int	retID;

	int nowLogo;
	public static final int LOGO_NUM = 1;
	
	int waitFrame;
	
	public Logo(myGLView gapp, int t, int return_sceneID) {
		super(gapp);
		type = t;
		retID = return_sceneID;
		init3D();
		nowLogo = 0;
		// While gMode is -1, paint draws nothing; the first main call starts the first effect and
		// sets gMode to 0.
		gMode = -1;
	}

	@Override
	public boolean init3D() {
		// init image
		for(int i=0;i<LOGO_NUM;i++) {
			mTexture img = owner.loadTexture2(owner.loadImage(R.drawable.logo_p0 + i), DEFAULT_SCREEN_WIDTH, DEFAULT_SCREEN_HEIGHT);
			if(imgLogoP[i] == null) {
				imgLogoP[i] = img;
			} else {
				// If init3D runs again, the existing texture object is kept and only takes the new
				// texture ID.
				imgLogoP[i].texID = img.texID;
			}

			img = owner.loadTexture2(owner.loadImage(R.drawable.logo_l0 + i), DEFAULT_SCREEN_WIDTH, DEFAULT_SCREEN_HEIGHT);
			if(imgLogoL[i] == null) {
				imgLogoL[i] = img;
			} else {
				imgLogoL[i].texID = img.texID;
			}
		}
		return true;
	}
	
	@Override
	public void resume3D() {
		for(int i=0;i<LOGO_NUM;i++) {
			owner.reloadTexture(imgLogoP[i]);
			owner.reloadTexture(imgLogoL[i]);
		}
	}
	
	@Override
	public void end3D() {
		for(int i=0;i<LOGO_NUM;i++) {
			if(imgLogoP[i] != null) imgLogoP[i].delete(owner.gl);
			if(imgLogoL[i] != null) imgLogoL[i].delete(owner.gl);
		}
	}

	@Override
	public void paint(GL10 gl) {
		if(gMode <= -1) return;
		owner.g3d.bind2D(DEFAULT_SCREEN_WIDTH, DEFAULT_SCREEN_HEIGHT);
		if(type == 0) {
			DrImg(imgLogoP[nowLogo], OFF_X, OFF_Y, DEFAULT_SCREEN_WIDTH, DEFAULT_SCREEN_HEIGHT);
		} else {
			DrImg(imgLogoL[nowLogo], OFF_X, OFF_Y, DEFAULT_SCREEN_WIDTH, DEFAULT_SCREEN_HEIGHT);
		}
	}

	@Override
	public void main() {
		if(gMode == -1) {
			owner.startEffect(0,2);
			gMode = 0;
			return;
		}
		if(owner.fEffect_End) {
			// gMode%3 picks the phase: 0 means the first effect is done, 1 is the hold, and 2
			// means the second effect is done.
			switch(gMode%3) {
			case 0:
				gMode++;
				waitFrame = 0;
				owner.endEffect();
				break;
			case 1:
				break;
			case 2:
				owner.endEffect();
				nowLogo++;
				if(nowLogo >= LOGO_NUM) {
					// nowLogo steps back so paint still indexes a valid image until the scene
					// ends; with LOGO_NUM 1 this happens after the first logo.
					nowLogo--;
					fEndThread = true;
				} else {
					gMode = 0;
					owner.startEffect(0,2);
				}
				break;
			}
		}
		if(gMode == 1) {
			waitFrame++;
			// waitFrame is reset to 0 and then counts from 1, so the hold lasts 81 frames before
			// the second effect starts.
			if(waitFrame > 80) {
				gMode++;
				owner.startEffect(1,2);
			}
		}
	}
	
	@Override
	public int EndFunc() {
		return retID;
	}
	
	@Override
	public void initSound() {}
}
