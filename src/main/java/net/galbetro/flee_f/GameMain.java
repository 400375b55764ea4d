/*
 * Runs the main exploration scene of a point-and-click room game. Each tick, main calls one of
 * twelve Operate handlers chosen by gMode, and paint loads any pending scene, draws it with a
 * slide or zoom transition, then draws the arrows, menus and countdown on top. Scenes come from
 * binary raw resources that loadScene_org parses into mapData; its event and warp tables decide
 * what a touch does. Progress lives in the shared flee_f.GID flag table and flee_f.items counts,
 * where -1 usually marks an unset flag. Handlers only set fLoadScene and gMode; paint does the
 * load, and loadScene resets gMode to 0 so the transition always plays first.
 */
package net.galbetro.flee_f;

import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

import net.galbetro.mylib.CButton;
import net.galbetro.mylib.Scene;
import net.galbetro.mylib.Score;
import net.galbetro.mylib.Sprite;
import net.galbetro.mylib.Utility;
import net.galbetro.mylib.hzlib.CTextVP;
import net.galbetro.mylib.hzlib.CView;
import net.galbetro.mylib.mTexture;
import net.galbetro.mylib.myGLView;
import net.galbetro.mylib.showString;

public class GameMain extends Scene
{
    /**
     * Sets the size of both text tables the constructor fills from raw resources, so every index
     * into ev_text and item_text must stay below 36.
     */
    public static final int NUM_TEXTS=36;
    public static final int GAME_HEIGHT=160;
    /**
     * These are the values of myObject.STT that event_ope tests: an STT_OBJ object shows while its
     * GID flag is set (not -1), and an STT_OBJ2 object shows while that flag is -1.
     */
    public static final int STT_OBJ=0;
    public static final int STT_OBJ2=1;


    /**
     * Base class of the per-mode handlers. main calls func of ope[gMode] once per tick, but only
     * after the current map reports fLoadEnd. Each handler reads and writes the owning GameMain's
     * fields directly.
     */
    abstract static class Operate
    {
        public myGLView app;
        GameMain own;
        public Operate(GameMain game)
        {
        	own=game;
            // app is the same view object as own.owner, kept so handlers can reach touch state,
            // softkeys, effects and the sound manager.
            app=own.owner;
        }
        abstract void func();
    }

    /**
     * Mode 0 counts the transition that paint draws from map_bk to map.
     */
    class Ope0 extends Operate
    {
        public Ope0(GameMain game)
        {
            super(game);
        }
        void func()
        {
            // move_frame goes 0, 1, ... 5 over six ticks. On the tick it is already 5, both
            // counters reset and exploration (mode 1) begins, so paint's zoom and slide formulas
            // only ever see steps 0 to 5.
            if(own.move_frame==5)
            {
                own.frame=0;
                own.move_frame=0;
                own.gMode=1;
            }
            else own.move_frame++;
        }

    }
    /**
     * Mode 9 is the pause menu with a save button and a quit button; main opens it on keyMap 1.
     */
    class Ope9 extends Operate
    {
        public Ope9(GameMain game)
        {
            super(game);
        }

        void func()
        {
            // The same key that opened the menu closes it and returns to mode 1. An interstitial
            // is then shown only when flee_f.fBuy is false and an ad has finished loading.
            if(app.keyMap==1)
            {
                textField.clr();
                app.SetSoftkeyR(7);
                app.keyMap=0;
                own.gMode=1;

                if(!flee_f.fBuy  && (flee_f.mInterstitialAd != null) )
                {
                    // Every outcome of showing the ad starts loading the next one. Passing true
                    // keeps that reload from changing gMode.
                    flee_f.mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            Log.d("TAG", "The ad was dismissed.");
                            own.initInterstatialAd(true);
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            Log.d("TAG", "The ad failed to show.");
                            own.initInterstatialAd(true);
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            own.initInterstatialAd(true);
                        }
                    });
                    flee_f.mInterstitialAd.show(flee_f.app);
                }

            }
            else if(app.TouchID==TOUCH_START)
            {
                if(own.mButtons[0].check(owner.touch_x,owner.touch_y))
                {
                    // Saving is refused while countdown flag 56 is active; the player only sees
                    // message 31.
                    if(flee_f.GID[56][0]!=-1)
                    {
                        textField.clr();
                        textField.add(own.ev_text[31]);
                        textField.update(1000);

                    }
                    else
                    {
                        own.playSE(0);
                        textField.clr();

                        // saveData's boolean result picks the message: 30 when it returns true, 35
                        // otherwise.
                        if(flee_f.app.saveData())
                            textField.add(own.ev_text[30]);
                        else
                            textField.add(own.ev_text[35]);
                        textField.update(1000);
                    }
                }
                else if(own.mButtons[1].check(app.touch_x, app.touch_y))
                    own.fEndThread=true;
            }

        }

    }
    /**
     * Mode 11 raises fEndThread on the next touch.
     */
    class Ope11 extends Operate {
        public int pmode=0;

        public Ope11(GameMain game) {
            super(game);
        }

        void func() {
            if (owner.TouchID == TOUCH_START) {
                own.fEndThread = true;
            }
        }
    }
    /**
     * Mode 10 is the time-over sequence that paint enters when the countdown reaches zero. paint
     * switches among imgEvents 0, 1 and 2 as frame passes 35 and 45.
     */
    class Ope10 extends Operate {
        public Ope10(GameMain game) {
            super(game);
        }

        void func() {
            // The post-increment compares the old value, so the message appears when frame goes
            // from 46 to 47, just after the last image switch at 45.
            if (own.frame++ == 46) {
                textField.clr();
                textField.add(own.ev_text[28]);
                textField.update(1000);
                textField.setVisible(true);
            }
            if (own.frame == 35)
                app.MM.playSE(11);
            // The sequence can't be skipped before frame 70. After that a touch ends it, and at
            // 120 it ends by itself.
            if (own.frame > 70 && (app.TouchID == TOUCH_START || own.frame >= 120)) {
                own.fEndThread = true;
            }
        }
    }
    /**
     * Mode 8 is set by Ope1 when the player walks from scene 175 toward 176; Ope1 resets frame to
     * 0 first.
     */
    class Ope8 extends Operate
    {
        public Ope8(GameMain game)
        {
            super(game);
        }
        void func()
        {
            // frame climbs 30, 60, ... 240, then 270 is clamped to 255, so the ninth tick raises
            // fEndThread. gMode is still 8 at that point, which is the case where EndFunc returns
            // the ending ID instead of the title.
            own.frame+=30;
            if(own.frame>255) own.frame=255;
            if(own.frame==255)
                own.fEndThread=true;
        }
    }

    /**
     * Mode 7 runs in scenes 164 and 165, which hand the player on automatically. It uses flags 54
     * and 55, which the warps out of 163 and 166 set.
     */
    class Ope7 extends Operate
    {
        public Ope7(GameMain game)
        {
            super(game);
        }
        void func()
        {
        	// Acts when the old frame value is 30, which is the 31st tick after loadScene reset
        	// frame to 0.
        	if(own.frame++>=30)
                {
                int next_mode=0;
                // Example: the warp from 163 to 164 sets GID[54]=1, so 164 moves on to 165, and
                // 165 moves on to 166, clearing 54. The warp from 166 to 165 sets GID[55]=1; with
                // 54 not 1, 165 goes back to 164, then 164 to 163, clearing 55.
                if(flee_f.nowSceneID==164)
                {
                    if(flee_f.GID[54][0]==1)
                    {
                        flee_f.nowSceneID=165;
                        next_mode=7;
                    }
                    else
                    {
                        flee_f.nowSceneID=163;
                        flee_f.GID[55][0]=-1;
                    }
                }
                else if(flee_f.nowSceneID==165)
                {
                    if(flee_f.GID[54][0]!=1)
                    {
                        flee_f.nowSceneID=164;
                        next_mode=7;
                    }
                    else
                    {
                        flee_f.nowSceneID=166;
                        flee_f.GID[54][0]=-1;
                    }
                }
                // next_mode is 7 only for a middle hop. loadScene still resets gMode to 0, so
                // paint's own 164/165 check is what restores mode 7 after the load.
                own.fLoadScene=true;
                own.gMode=next_mode;
            }
        }
    }

    /**
     * Mode 6 waits for the view's screen effect to finish, then raises fEndThread.
     */
    class Ope6 extends Operate
    {
        public Ope6(GameMain game)
        {
            super(game);
        }
        void func()
        {
            if(app.fEffect_End)
                own.fEndThread=true;
        }
    }
    /**
     * paint sets mode 5 when scene 118 is entered while flee_f.items[5] is below 1; Ope1 has
     * already started effect 1 for that case.
     */
    class Ope5 extends Operate
    {
    	/**
    	 * Makes the message and sound fire once, on the first tick after the effect ends, rather
    	 * than on every later tick.
    	 */
    	public boolean fEnd=false;

        public Ope5(GameMain game)
        {
            super(game);
        }
        void func()
        {
            if(app.fEffect_End)
            {
                if(!fEnd)
                {
                	textField.clr();
                    textField.add(own.ev_text[32]);
                    textField.update(1000);
                    own.playSE(12);
                    fEnd=true;
                }
                // A touch counts only after the effect has finished and the message is up; it then
                // raises fEndThread while gMode is 5, so EndFunc returns the title.
                if(app.TouchID==TOUCH_START)
                    own.fEndThread=true;
            }

        }
    }

    /**
     * Mode 4 is the item-received popup that Ope1 opens; any touch clears the text and returns to
     * exploration.
     */
    class Ope4 extends Operate
    {
    	public Ope4(GameMain game)
        {
            super(game);
        }
        void func()
        {
        	if(app.TouchID==TOUCH_START)
            {
                textField.clr();
                own.gMode=1;
            }

        }
    }
    /**
     * Mode 3 waits for own.key to become 1, then restores both softkeys and replays the mode-0
     * transition.
     */
    class Ope3 extends Operate
    {
    	public Ope3(GameMain game)
        {
            super(game);
        }
        void func()
        {
        	if(own.key==1)
            {
                textField.clr();
                app.SetSoftkeyR(7);
                app.SetSoftkeyL(8);
                own.gMode=0;
            }

        }
    }
    /**
     * Mode 2 is the item menu. Owned items sit in a 7-wide grid of 30-pixel cells starting at
     * (15,25), the same layout paint uses. A touch toggles the item's selection and shows its name
     * and description.
     */
    class Ope2 extends Operate
    {
    	public Ope2(GameMain game)
        {
            super(game);
        }
        void func()
        {
        	// Touches at y 20 or above the top of the screen are ignored by the grid.
        	if(owner.TouchID==TOUCH_START&&app.touch_y>20)
            {
                // Column and row come from the cell size. The int cast truncates toward zero, so
                // any x from 0 up to 44 gives column 0, and the clamps keep the cell within 7
                // columns and 4 rows. Example: a touch at (80,70) gives column 2, row 1, index 9,
                // which is the tenth owned item.
                own.cur_i_x=(int)((app.touch_x-15)/30);
                own.cur_i_y=(int)((app.touch_y-25)/30);
                if(own.cur_i_x>6) own.cur_i_x=6;
                if(own.cur_i_y>3) own.cur_i_y=3;


                // c counts how many items are already selected across the whole list; it is
                // checked against the limit of three before a new one is added.
                int c=0,i=0,j=0;
                for(j=0;j<ItemList.NUM_ITEMS;j++)
                    if(flee_f.sel_items[j]!=0) c++;
                // The index counts owned items only: j below advances just for items[i]!=0, so
                // gaps in the inventory leave no holes in the grid.
                int index=own.cur_i_x+own.cur_i_y*7;

                // toggle the touched item; at most three can be selected at once
                for(i=j=0;i<ItemList.NUM_ITEMS;i++)
                {
                    if(flee_f.items[i]!=0)
                    {
                        if(j==index)
                        {
                            // Deselecting always works; selecting a fourth item is silently
                            // ignored.
                            if(flee_f.sel_items[i]==0)
                            {
                                if(c<3) flee_f.sel_items[i]=1;
                            }
                            else flee_f.sel_items[i]=0;
                        }
                        j++;
                    }
                }

                // The second pass finds the same owned item again to show its name from itemlist
                // and its description from item_text. A touch past the last owned item leaves both
                // texts as they were.
                for(i=j=0;i<ItemList.NUM_ITEMS;i++)
                {
                    if(flee_f.items[i]!=0)
                    {

                        if(j==own.cur_i_x+own.cur_i_y*7)
                        {
                            textName.clr();
                            textName.add(own.itemlist.dat[i]);
                            textName.update(1000);
                            textInfo.clr();
                            textInfo.add(own.item_text[i]);
                            textInfo.update(1000);
                            j++;
                            break;
                        }
                        j++;
                    }
                }

            }

        }
    }




    /**
     * Mode 1 is exploration. It checks, in order, arrow and key moves, the fixed code panels of
     * scenes 181 and 179, warp circles and event circles. Each stage returns once it has acted on
     * the touch.
     */
    class Ope1 extends Operate
    {
    	public boolean fItem=false;
        public Ope1(GameMain game)
        {
            super(game);
        }

        void func()
        {
        	// Remembers the scene before any move so a change can be detected after the movement
        	// checks.
        	int scn=flee_f.nowSceneID;
            if(gMode==4)
            {
                if(owner.TouchID==TOUCH_START)
                {
                	textField.clr();
                }
                return;
            }
            else if(owner.TouchID==TOUCH_START)
            {
                // Arrow buttons 0 to 3 mean front, right, back and left. paint sets visible every
                // frame with the same passage rule, so a hidden arrow is skipped here.
                if(own.sButton[0].visible&&own.sButton[0].check(owner.touch_x,owner.touch_y))
                {
                    // A passage exists when the neighbor ID is not -1. It is open when it has no
                    // flag (-1) or the flag's value is above 0. dir stores the direction code that
                    // paint's transition switch reads.
                    if((own.map.neighbor[0]!=-1)&&((own.map.neighbor_flg[0]==-1)||(flee_f.GID[own.map.neighbor_flg[0]][0]>0)))
                    {
                        flee_f.nowSceneID=own.map.neighbor[0];
                        own.dir=117;
                    }
                }
                else if(own.sButton[1].visible&&own.sButton[1].check(owner.touch_x,owner.touch_y))
                {
                    if((own.map.neighbor[1]!=-1)&&((own.map.neighbor_flg[1]==-1)||(flee_f.GID[own.map.neighbor_flg[1]][0]>0)))
                    {
                        flee_f.nowSceneID=own.map.neighbor[1];
                        own.dir=114;
                    }
                }
                else if(own.sButton[2].visible&&own.sButton[2].check(owner.touch_x,owner.touch_y))
                {
                    if((own.map.neighbor[2]!=-1)&&((own.map.neighbor_flg[2]==-1)||(flee_f.GID[own.map.neighbor_flg[2]][0]>0)))
                    {
                        flee_f.nowSceneID=own.map.neighbor[2];
                        own.dir=100;
                    }
                }
                else if(own.sButton[3].visible&&own.sButton[3].check(owner.touch_x,owner.touch_y))
                {
                    if((own.map.neighbor[3]!=-1)&&((own.map.neighbor_flg[3]==-1)||(flee_f.GID[own.map.neighbor_flg[3]][0]>0)))
                    {
                        flee_f.nowSceneID=own.map.neighbor[3];
                        own.dir=108;
                    }
                }
            }
            else
            {
                // With no touch, TouchID values 5 to 8 act as direction keys and use the same
                // passage rule as the arrow buttons.
                switch(app.TouchID)
                {
                    case 6: //right
                        if((own.map.neighbor[1]!=-1)&&((own.map.neighbor_flg[1]==-1)||(flee_f.GID[own.map.neighbor_flg[1]][0]>0)))
                        {
                            flee_f.nowSceneID=own.map.neighbor[1];
                            own.dir=114;
                        }
                        break;
                    case 5: //left
                        if((own.map.neighbor[3]!=-1)&&((own.map.neighbor_flg[3]==-1)||(flee_f.GID[own.map.neighbor_flg[3]][0]>0)))
                        {
                            flee_f.nowSceneID=own.map.neighbor[3];
                            own.dir=108;
                        }
                        break;
                    case 7: //back
                        if((own.map.neighbor[2]!=-1)&&((own.map.neighbor_flg[2]==-1)||(flee_f.GID[own.map.neighbor_flg[2]][0]>0)))
                        {
                            flee_f.nowSceneID=own.map.neighbor[2];
                            own.dir=100;
                        }
                        break;
                    case 8: //front
                        if((own.map.neighbor[0]!=-1)&&((own.map.neighbor_flg[0]==-1)||(flee_f.GID[own.map.neighbor_flg[0]][0]>0)))
                        {
                            flee_f.nowSceneID=own.map.neighbor[0];
                            own.dir=117;
                        }
                        break;
                }
            }

            // Any move resets the transition counter, enters mode 0 and drops a partly entered
            // code.
            if(scn!=flee_f.nowSceneID)
            {
                own.frame=0;
                own.gMode=0;
                // A partly entered code is dropped, as with a warp.
                for(int j=0;j<6;j++)
                    own.password[j]=-1;
                own.nowPass=0;

                // Walking from 175 into 176 does not load 176; it switches to mode 8, whose fade
                // leads to the ending.
                if((scn==175)&&(flee_f.nowSceneID==176))
                {
                    own.gMode=8;
                    return;
                }

                // Once flag 17 is set, these moves land on a different scene ID instead of the
                // neighbor read from the map file.
                if((scn==49)&&(flee_f.nowSceneID==58)&&(flee_f.GID[17][0]!=-1))
                    flee_f.nowSceneID=88;

                if((scn==51)&&(flee_f.nowSceneID==74)&&(flee_f.GID[17][0]!=-1))
                    flee_f.nowSceneID=104;

                if((scn==118)&&(flee_f.nowSceneID==68)&&(flee_f.GID[17][0]!=-1))
                    flee_f.nowSceneID=98;
                if((scn==132)&&(flee_f.nowSceneID==68)&&(flee_f.GID[17][0]!=-1))
                    flee_f.nowSceneID=98;


                // paint performs the actual load on its next call.
                own.fLoadScene=true;

                // Entering 118 without item 5 starts effect 1, and after loading, paint puts the
                // scene in mode 5.
                if((flee_f.nowSceneID==118)&&(flee_f.items[5]<1))
                    app.startEffect(1,1);
                return;
            }

            // The cursor sprite is set to frame 1 on every exploration tick that did not move; the
            // frame-9 check further down reads this sprite.
            own.sCursor.setFrame(1);

            // Scene 181's panel appends the index of the touched circle among the first ten
            // events; only the first circle hit counts. Six entries form a decimal number, for
            // example entries 1,2,0,0,0,0 give 120000.
            if((flee_f.nowSceneID==181)&&(app.TouchID==TOUCH_START))
            {
                own.cur_x=(int)app.touch_x;
                own.cur_y=(int)app.touch_y;
                for(int i=0;i<10;i++)
                {
                    if(Utility.checkInCircle(own.cur_x,own.cur_y,own.map.ev_list[i][1],own.map.ev_list[i][2],own.map.ev_list[i][3]))
                    {
                        if(own.nowPass<6)
                        {
                            own.password[own.nowPass]=i;
                            own.nowPass++;
                            if(own.nowPass==6)
                            {
                                int password=own.password[0]*100000+own.password[1]*10000+own.password[2]*1000+own.password[3]*100+own.password[4]*10+own.password[5];

                                // A match sets flag 51 and shows message 34. Any other six-entry
                                // number is cleared so entry starts over.
                                if(password==234150)
                                {
                                    own.playSE(4);
                                    textField.clr();
                                    textField.add(own.ev_text[34]);
                                    textField.update(1000);
                                    flee_f.GID[51][0]=1;
                                    return;
                                }
                                else
                                {
                                    own.nowPass=0;
                                    for(int j=0;j<6;j++)
                                        own.password[j]=-1;
                                }
                            }

                        }
                        break;
                    }

                }

            }

            // Scene 179's keypad: event 9 is the enter circle, a circle of the same radius 60
            // pixels to its right clears, and events 0 to 8 enter digits.
            if((flee_f.nowSceneID==179)&&(app.TouchID==TOUCH_START))
            {
                own.cur_x=(int)app.touch_x;
                own.cur_y=(int)app.touch_y;
                if(Utility.checkInCircle(own.cur_x,own.cur_y,own.map.ev_list[9][1],own.map.ev_list[9][2],own.map.ev_list[9][3]))
                {
                    // Enter with six digits checks the code. A match sets frame to 1, which makes
                    // drawMap show the objects after the first six, and sets flag 43. A wrong
                    // six-digit code is not reset here; pressing enter with fewer than six digits
                    // clears the entry.
                    if(own.nowPass==6)
                    {
                        int password=own.password[0]*100000+own.password[1]*10000+own.password[2]*1000+own.password[3]*100+own.password[4]*10+own.password[5];
                        if(password==524631)
                        {
                            own.frame=1;
                            flee_f.GID[43][0]=1;
                            own.playSE(1);

                            own.nowPass=0;
                            for(int i=0;i<6;i++)
                                own.password[i]=-1;
                            return;
                        }
                    }
                    else
                    {
                        own.nowPass=0;
                        for(int i=0;i<6;i++)
                            own.password[i]=-1;
                        return;
                    }
                }
                // The clear circle is checked even after a failed enter, so it resets any entry,
                // full or partial.
                if(Utility.checkInCircle(own.cur_x,own.cur_y,own.map.ev_list[9][1]+60,own.map.ev_list[9][2],own.map.ev_list[9][3]))
                {
                    own.nowPass=0;
                    for(int i=0;i<6;i++)
                        own.password[i]=-1;
                    return;
                }
                for(int i=0;i<9;i++)
                    if(own.nowPass<6&&Utility.checkInCircle(own.cur_x,own.cur_y,own.map.ev_list[i][1],own.map.ev_list[i][2],own.map.ev_list[i][3]))
                    {
                        // Stored one higher than the circle index, so circles 0 to 8 enter 1 to 9
                        // and -1 stays free to mean empty. drawMap subtracts 1 again to choose the
                        // digit object's frame.
                        own.password[own.nowPass]=i+1;
                        own.nowPass++;
                        break;
                    }

            }
            // Warp circles: the first active one (column 0 not -1) that contains the touch wins,
            // provided it has no flag (column 5 is -1) or its flag is set. Column 4 gives the
            // target scene.
            if(app.TouchID==TOUCH_START)
            {
                own.cur_x=(int)app.touch_x;
                own.cur_y=(int)app.touch_y;
                int index=-1;
                int i=0;
                for(i=0;i<10;i++)
                {
                    if(own.map.warp[i][0]!=-1&&Utility.checkInCircle(own.cur_x,own.cur_y,own.map.warp[i][1],own.map.warp[i][2],own.map.warp[i][3]))
                    {
                        if(own.map.warp[i][5]==-1)
                        {
                            index=own.map.warp[i][4];
                            break;
                        }
                        else if(flee_f.GID[own.map.warp[i][5]][0]!=-1)
                        {
                            index=own.map.warp[i][4];
                            break;
                        }
                    }
                }


                if(index!=-1)
                {
                    // These flags tell Ope7 which direction the player is taking through 164 and
                    // 165.
                    if((flee_f.nowSceneID==163)&&(index==164))
                    {
                        flee_f.GID[54][0]=1;
                    }
                    else if((flee_f.nowSceneID==166)&&(index==165))
                    {
                        flee_f.GID[55][0]=1;
                    }

                    flee_f.nowSceneID=index;
                    own.fLoadScene=true;
                    // loadScene resets gMode to 0, so paint's own check for 164/165 is what keeps
                    // mode 7 once the load has run.
                    if((flee_f.nowSceneID==164)||(flee_f.nowSceneID==165))
                        own.gMode=7;
                    else
                        own.gMode=0;
                    for(int j=0;j<6;j++)
                        own.password[j]=-1;
                    own.nowPass=0;
                    return;
                }

            }

            // No event touches are handled while the cursor sprite shows frame 9.
            if(own.sCursor.frame==9) return;

            if(app.TouchID==TOUCH_START)
            {
                own.cur_x=(int)app.touch_x;
                own.cur_y=(int)app.touch_y;
                for(int i=0;i<10;i++)
                {
                    // An event is a candidate when the touch falls in its circle (columns 1 to 3)
                    // and it can still fire: it sets no flag (column 4 is -1), it is a toggle
                    // (column 6 not -1), or its flag is still -1. Every branch below that acts
                    // returns, so the first such event decides the touch.
                    if(Utility.checkInCircle(own.cur_x,own.cur_y,own.map.ev_list[i][1],own.map.ev_list[i][2],own.map.ev_list[i][3])&&((own.map.ev_list[i][4]==-1)||(own.map.ev_list[i][6]!=-1)||(flee_f.GID[own.map.ev_list[i][4]][0]==-1)))
                    {
                        // Column 12 is a prerequisite flag. While that flag is -1, the event only
                        // shows its column-14 text, and the loop moves on to later events.
                        if((own.map.ev_list[i][12]!=-1)&&(flee_f.GID[own.map.ev_list[i][12]][0]==-1))
                        {
                            if((own.map.ev_list[i][14]!=-1))
                            {
                                textField.clr();
                                textField.add(own.ev_text[own.map.ev_list[i][14]]);
                                textField.update(1000);

                            }
                        }
                        else if((own.map.ev_list[i][13]==-1)||(flee_f.GID[own.map.ev_list[i][13]][0]==-1))
                        {

                            // Reached only when column 13 names no flag or that flag is still -1,
                            // so column 13 switches the event off for good once its flag is set.
                            // fExecute records whether the event's conditions were met.
                            boolean fExecute=false;
                            {
                            	// need counts the required items in columns 9 to 11, and c counts
                            	// those not currently selected in the item menu. The event runs
                            	// with no requirement or with every required item selected.
                            	// Example: two requirements with one selected gives need=2, c=1,
                            	// so the event fails.
                            	int need=0,c=0;
                                for(int j=0;j<3;j++)
                                {
                                    if(own.map.ev_list[i][j+9]!=-1)
                                    {
                                        need++;
                                        if(flee_f.sel_items[own.map.ev_list[i][j+9]]==0) c++;
                                    }
                                }
                                // Toggle events flip their flag between -1 and 1. Without item
                                // requirements they also feed the switch-order check below.
                                if(own.map.ev_list[i][6]!=-1)
                                {
                                    if(need==0)
                                    {
                                        if(flee_f.GID[own.map.ev_list[i][4]][0]!=-1)
                                            flee_f.GID[own.map.ev_list[i][4]][0]=-1;
                                        else
                                            flee_f.GID[own.map.ev_list[i][4]][0]=1;

                                        {
                                            // While countdown flag 56 is active, turning on one of
                                            // switch flags 0, 4, 6, 20 or 44 adds it to switchs in
                                            // the first free slot, and turning one off removes it.
                                            if(flee_f.GID[56][0]!=-1)
                                            {
                                                if(flee_f.GID[own.map.ev_list[i][4]][0]==1)
                                                {
                                                    // remember the order in which the switches were turned on
                                                    if(own.map.ev_list[i][4]==0||own.map.ev_list[i][4]==4||own.map.ev_list[i][4]==6||own.map.ev_list[i][4]==20||own.map.ev_list[i][4]==44)
                                                        for(int j=0;j<5;j++)
                                                        {
                                                            if(own.switchs[j]==-1)
                                                            {
                                                                own.switchs[j]=own.map.ev_list[i][4];
                                                                break;
                                                            }
                                                        }
                                                    // Only the exact on-order 44, 0, 4, 6, 20 sets flag
                                                    // 53 and shows message 27; it returns before the
                                                    // usual success handling.
                                                    if((own.switchs[0]==44&&own.switchs[1]==0&&own.switchs[2]==4&&own.switchs[3]==6&&own.switchs[4]==20))
                                                    {
                                                        own.playSE(4);
                                                        textField.clr();
                                                        textField.add(own.ev_text[27]);
                                                        textField.update(1000);

                                                        flee_f.GID[53][0]=1;
                                                        return;

                                                    }
                                                }
                                                else
                                                {

                                                    // Removal shifts later entries left. Example: with
                                                    // {44,0,4,-1,-1} and 0 turned off, slot 1 becomes
                                                    // -1, then 4 moves into slot 1 and the -1 values
                                                    // move down, giving {44,4,-1,-1,-1}.
                                                    boolean fDelete=false;
                                                    for(int j=0;j<5;j++)
                                                    {
                                                        if((j>0)&&(fDelete==true))
                                                        {
                                                            own.switchs[j-1]=own.switchs[j];
                                                        }
                                                        else if(own.switchs[j]==own.map.ev_list[i][4])
                                                        {
                                                            fDelete=true;
                                                            own.switchs[j]=-1;
                                                        }
                                                    }
                                                    // the last slot is free after the shift
                                                    if(fDelete) own.switchs[4]=-1;



                                                }
                                            }
                                        }


                                        fExecute=true;
                                    }
                                    else if(c==0)
                                    {
                                        // A toggle whose item requirements are met flips its flag
                                        // but skips the switch-order bookkeeping.
                                        if(flee_f.GID[own.map.ev_list[i][4]][0]!=-1) flee_f.GID[own.map.ev_list[i][4]][0]=-1;
                                        else flee_f.GID[own.map.ev_list[i][4]][0]=1;
                                        fExecute=true;
                                    }
                                }
                                else
                                {
                                    // One-shot events set their flag to 1 when column 4 names one.
                                    if(need==0)
                                    {
                                        if(own.map.ev_list[i][4]!=-1)  flee_f.GID[own.map.ev_list[i][4]][0]=1;
                                        fExecute=true;
                                    }
                                    else if(c==0)
                                    {
                                        if(own.map.ev_list[i][4]!=-1) flee_f.GID[own.map.ev_list[i][4]][0]=1;
                                        fExecute=true;
                                    }
                                }

                            }


                            if(fExecute)
                            {
                                // On success, an event with no flag shows its column-14 text, and
                                // column 8's text then replaces it when present.
                                if((own.map.ev_list[i][4]==-1)&&(own.map.ev_list[i][14]!=-1))
                                {
                                    textField.clr();
                                    textField.add(own.ev_text[own.map.ev_list[i][14]]);
                                    textField.update(1000);
                                }
                                if(own.map.ev_list[i][8]!=-1)
                                {
                                    textField.clr();
                                    textField.add(own.ev_text[own.map.ev_list[i][8]]);
                                    textField.update(1000);
                                }
                                // Column 5 grants an item: its count grows by one. Receiving item
                                // 2, 8 or 30 sets item 0, 1 or 11 to zero, so that item is
                                // replaced. The popup then takes over in mode 4, showing the
                                // item's name.
                                if(own.map.ev_list[i][5]!=-1)
                                {
                                    own.playSE(1);
                                    flee_f.items[own.map.ev_list[i][5]]++;
                                    if(own.map.ev_list[i][5]==2) flee_f.items[0]=0;
                                    if(own.map.ev_list[i][5]==8) flee_f.items[1]=0;
                                    if(own.map.ev_list[i][5]==30) flee_f.items[11]=0;

                                    own.getItemID=own.map.ev_list[i][5];
                                    own.gMode=4;
                                    textField.clr();
                                    textField.add(own.itemlist.dat[own.getItemID]);
                                    textField.update(1000);
                                    System.out.println(own.itemlist.dat[own.getItemID]);
                                }
                                if(own.map.ev_list[i][7]!=-1) own.playSE(own.map.ev_list[i][7]);

                                // Setting flag 56 starts the three-minute countdown that paint
                                // draws. startTime is taken now, the five switch flags and the
                                // order buffer are cleared, all sound stops and music 0 loops.
                                if(own.map.ev_list[i][4]==56)
                                {
                                    own.startTime=System.currentTimeMillis();
                                    flee_f.GID[0][0]=-1;
                                    flee_f.GID[4][0]=-1;
                                    flee_f.GID[6][0]=-1;
                                    flee_f.GID[20][0]=-1;
                                    flee_f.GID[44][0]=-1;
                                    for(int j=0;j<5;j++) own.switchs[j]=-1;
                                    app.MM.stopAll();
                                    app.MM.playBGM(0,true);
                                }

                                // Returning ends the scan, so one touch fires at most one event.
                                return;
                            }
                            else
                            {
                                // With unmet requirements, the event shows its column-14 text, or
                                // clears the field when it has none.
                                if(own.map.ev_list[i][14]!=-1)
                                {
                                    textField.clr();
                                    textField.add(own.ev_text[own.map.ev_list[i][14]]);
                                    textField.update(1000);
                                }
                                else
                                {
                                    textField.clr();
                                    textField.update(1000);
                                }
                                return;
                            }
                        }
                    }

                }
            }
        }
    }

	
	/**
	 * Countdown start in milliseconds from System.currentTimeMillis, set when flag 56 turns on;
	 * paint counts 180000 ms down from it.
	 */
	double startTime;

	
	/**
	 * The current scene. map_bk keeps the previous one only for paint's transition and is released
	 * on the next loadScene or in end3D.
	 */
	mapData map;
    mapData map_bk;

    /**
     * Order in which switch flags were turned on during the countdown, with -1 in empty slots.
     */
    int[] switchs=new int[5];

    /**
     * Transition step 0 to 5, advanced by Ope0 and read by paint.
     */
    int move_frame;
    /**
     * Per-mode tick counter whose meaning depends on gMode and scene: wait time in mode 7, fade
     * level in mode 8, image index in scene 180, code success in scene 179.
     */
    int frame;

    /**
     * Direction code of the last move, set by Ope1 and read by paint: 117 front, 114 right, 100
     * back, 108 left.
     */
    int dir;

    /**
     * Music slot of the current scene; bgm_bk keeps the one before it.
     */
    int bgmID;
    int bgm_bk;


    /**
     * Number of code entries made, 0 to 6. password holds them, with -1 in unused slots.
     */
    int nowPass;
    int[] password=new int[6];

    /**
     * Read only by Ope3.
     */
    int key;
    /**
     * Request to load flee_f.nowSceneID. Handlers and main set it, and paint consumes it before
     * drawing.
     */
    boolean fLoadScene;
    int nowSE;

    /**
     * Handlers indexed by gMode 0 to 11.
     */
    Operate[] ope=new Operate[12];
    String[] item_text=new String[NUM_TEXTS];
    String[] ev_text=new String[NUM_TEXTS];

    ItemList itemlist;

    /**
     * textField is the message line at the bottom of the screen; textName and textInfo show the
     * item menu's name and description.
     */
    CTextVP textField,textName,textInfo;

    mTexture imgItem,imgItemInfo,frameItem,imgCursor;    
    
    mTexture imgNumbers;
    mTexture[] imgButton=new mTexture[5];
    mTexture[] imgEv=new mTexture[7];
    mTexture[] imgEvents=new mTexture[3];
    mTexture imgFrame,imgFrame_i;
    mTexture imgFrame_get;
    mTexture imgIndicator;
    mTexture imgButtonM;
    mTexture imgButtonFull;
    mTexture imgString;

    /**
     * Entries 0 to 3 are the arrow buttons; entry 4 uses the cursor sheet.
     */
    CButton[] sButton=new CButton[5];
    /**
     * Save and quit buttons of the mode-9 menu.
     */
    CButton[] mButtons=new CButton[2];
    CButton button_full;
    
    /**
     * Minutes, seconds and hundredths of the countdown display.
     */
    Score sMin;
    Score sSec;
    Score sMsec;

    Sprite sCursor,sSel;
    Sprite sNumber;
    Sprite sIndicator;
    Sprite sItem;
    showString strings;
    
    int getItemID;
    int cur_m;
    int cur_i_x,cur_i_y;
    int cur_x,cur_y;

    String textInPurchase;
    

    
    /**
     * Sprites and buttons wrap textures, so init3D runs before they are built. map is still null
     * at that point, so init3D loads no scene yet.
     */
    GameMain(myGLView game)
    {
        super(game);


        owner.endEffect();
        init3D();
        ope[0]=new Ope0(this);
        ope[1]=new Ope1(this);
        ope[2]=new Ope2(this);
        ope[3]=new Ope3(this);
        ope[4]=new Ope4(this);   
        ope[5]=new Ope5(this);
        ope[6]=new Ope6(this);
        ope[7]=new Ope7(this);
        ope[8]=new Ope8(this);
        ope[9]=new Ope9(this);
        ope[10]=new Ope10(this);
        ope[11]=new Ope11(this); 

        map=new mapData(owner.gl);
        map_bk=null;


        itemlist=new ItemList();
        sItem=new Sprite(imgItem,30,30,6,6);

        // Arrow buttons use imgButton[1] to [4]. Odd i (1 and 3) makes buttons 0 and 2, drawn top
        // and bottom, 20x14; even i makes the side buttons 14x20.
        for(int i=1;i<5;i++)
        {
            if(i%2!=0)
                sButton[i-1]=new CButton(imgButton[i],20,14,1,1);
            else 
                sButton[i-1]=new CButton(imgButton[i],14,20,1,1);
        }               


        // Positions and sizes are given in the default layout's coordinates and scaled to the real
        // screen.
        textField=new CTextVP(owner.tCanvas, (int)SCALE_X(20),(int)SCALE_Y(DEFAULT_SCREEN_HEIGHT-30),(int)SCALE_X(DEFAULT_SCREEN_WIDTH/2),(int)SCALE_Y(50));
        owner.tCanvas.addParts(textField);
        textField.setFontSize((int)CView.CTEXT_FONT_SIZE_M);

        textName=new CTextVP(owner.tCanvas,(int)SCALE_X(8),(int)SCALE_Y(5),(int)SCALE_X(DEFAULT_SCREEN_WIDTH/2),(int)SCALE_Y(30));
        owner.tCanvas.addParts(textName);
        textName.setFontSize((int)CView.CTEXT_FONT_SIZE_M);

        textInfo=new CTextVP(owner.tCanvas,(int)SCALE_X(10),(int)SCALE_Y(130),(int)SCALE_X(DEFAULT_SCREEN_WIDTH),(int)SCALE_Y(50));
        owner.tCanvas.addParts(textInfo);
        textInfo.setFontSize((int)CView.CTEXT_FONT_SIZE_M);

        // Both tables hold NUM_TEXTS entries; events and items index them by number.
        flee_f.app.loadText(item_text, R.raw.txt_item);
        flee_f.app.loadText(ev_text, R.raw.txt_event);

        owner.SetSoftkeyR(7);
        owner.SetSoftkeyL(8);

        // Both menu buttons share one texture; setFrames picks frame 0 for save and frame 2 for
        // quit.
        mButtons[0]=new CButton(imgButtonM,80,20,1,4);
        mButtons[1]=new CButton(imgButtonM,80,20,1,4);
        mButtons[0].setFrames(0, 0);
        mButtons[1].setFrames(2, 2);
        sMin=new Score(imgNumbers,8,11,0,0,true);
        sSec=new Score(imgNumbers,8,11,0,0,true);
        sMsec=new Score(imgNumbers,8,11,0,0,true);
        sNumber=new Sprite(imgNumbers,8,11,4,3);
        sNumber.setFrame(10);

        // Seconds and hundredths are padded to two digits.
        sSec.numZero=2;
        sMsec.numZero=2;

        // -1 makes the first loaded scene's music count as a change, so it starts.
        bgmID=-1;
        bgm_bk=-1;


        cur_x=DEFAULT_SCREEN_WIDTH/2;
        cur_y=DEFAULT_SCREEN_HEIGHT/2;
        sCursor=new Sprite(imgCursor,16,16,5,2);

        sSel=new Sprite(imgCursor,16,16,5,2);
        sButton[4]=new CButton(imgCursor,16,16,5,2);
        sButton[4].setFrame(9);
        sButton[4].setPosition(22, 197);

        sIndicator=new Sprite(imgIndicator, 10, 10, 4, 2);
        for(int i=0;i<6;i++) password[i]=-1;

        initSound();



        nowSE=-1;


        button_full=new CButton(imgButtonFull,60,15,1,2);
        button_full.setPosition(DEFAULT_SCREEN_WIDTH/2,DEFAULT_SCREEN_HEIGHT/2);
        button_full.visible=false;



        strings=new showString(imgString,12,14,16,16);
        textInPurchase=null;


        // Starting mode -4: main first requests an interstitial, and play begins once that load
        // reports back, whether it succeeded or failed.
        gMode=-4;
    }
    /**
     * Registers six looping-music slots and thirteen sound effects. These slot numbers are what
     * playBGM, playSE, a scene file's bgmID and event column 7 refer to.
     */
    public void initSound()
    {
        owner.MM.setBGM(R.raw.climax,0);        
        owner.MM.setBGM(R.raw.forest,1);
        owner.MM.setBGM(R.raw.wind,2);
        owner.MM.setBGM(R.raw.pond,3);
        owner.MM.setBGM(R.raw.snow,4);
        owner.MM.setBGM(R.raw.city,5);


    	owner.MM.setSE(flee_f.app,R.raw.decide,0);
    	owner.MM.setSE(flee_f.app,R.raw.get,1);
        owner.MM.setSE(flee_f.app,R.raw.on,2);
 
        owner.MM.setSE(flee_f.app,R.raw.key_open,3);
        owner.MM.setSE(flee_f.app,R.raw.open_b,4);
    	owner.MM.setSE(flee_f.app,R.raw.bom,5);
    	owner.MM.setSE(flee_f.app,R.raw.button,6);
        owner.MM.setSE(flee_f.app,R.raw.valve,7);
        owner.MM.setSE(flee_f.app,R.raw.crash,8);
        owner.MM.setSE(flee_f.app,R.raw.gun,9);
        owner.MM.setSE(flee_f.app,R.raw.elevetor,10);
        owner.MM.setSE(flee_f.app,R.raw.exp,11);
        owner.MM.setSE(flee_f.app,R.raw.ng,12);


    }

    /**
     * Loads every texture. On the first call each field takes the new texture object. On later
     * calls, such as resume3D after the GL context is rebuilt, only texID is copied into the
     * existing object, so sprites and buttons built around it keep working.
     */
    public boolean init3D()
    {
        mTexture img;
        img=owner.loadTexture(owner.loadImage(R.drawable.item));
        if(imgItem==null) imgItem=img;
        else imgItem.texID=img.texID;

        img=owner.loadTexture2(owner.loadImage(R.drawable.frame),240,80);
        if(imgFrame==null) imgFrame=img;
        else imgFrame.texID=img.texID;
        img=owner.loadTexture2(owner.loadImage(R.drawable.menu_item),240,160);
        if(imgFrame_i==null) imgFrame_i=img;
        else imgFrame_i.texID=img.texID;

        img=owner.loadTexture2(owner.loadImage(R.drawable.frame_get),58,58);
        if(imgFrame_get==null) imgFrame_get=img;
        else imgFrame_get.texID=img.texID;

        img=owner.loadTexture2(owner.loadImage(R.drawable.item_frame),30,30);
        if(frameItem==null) frameItem=img;
        else frameItem.texID=img.texID;

        img=owner.loadTexture2(owner.loadImage(R.drawable.item_ifo),100,10);
        if(imgItemInfo==null) imgItemInfo=img;
        else imgItemInfo.texID=img.texID;



    	for(int i=1;i<5;i++)
        {
            // Relies on button_l+i and ev0+i being consecutive drawable IDs in loop order.
            img=owner.loadTexture(owner.loadImage(R.drawable.button_l+i));
            if(imgButton[i]==null) imgButton[i]=img;
            else imgButton[i].texID=img.texID;
        }
    	for(int i=0;i<7;i++)
        {
            img=owner.loadTexture2(owner.loadImage(R.drawable.ev0+i),240,160);
            if(imgEv[i]==null) imgEv[i]=img;
            else imgEv[i].texID=img.texID;
        }


        img=owner.loadTexture2(owner.loadImage(R.drawable.ed05),240,160);
        if(imgEvents[0]==null) imgEvents[0]=img;
        else imgEvents[0].texID=img.texID;
        img=owner.loadTexture2(owner.loadImage(R.drawable.ed06),240,160);
        if(imgEvents[1]==null) imgEvents[1]=img;
        else imgEvents[1].texID=img.texID;
        img=owner.loadTexture2(owner.loadImage(R.drawable.ed07),240,160);
        if(imgEvents[2]==null) imgEvents[2]=img;
        else imgEvents[2].texID=img.texID;

        img=owner.loadTexture2(owner.loadImage(R.drawable.button1),118,116);
        if(imgButtonM==null) imgButtonM=img;
        else imgButtonM.texID=img.texID;
        
        img=owner.loadTexture2(owner.loadImage(R.drawable.numbers),32,33);
        if(imgNumbers==null) imgNumbers=img;
        else imgNumbers.texID=img.texID;
        
        img=owner.loadTexture2(owner.loadImage(R.drawable.cursor),80,32);
        if(imgCursor==null) imgCursor=img;
        else imgCursor.texID=img.texID;
        
        img=owner.loadTexture(owner.loadImage(R.drawable.indicator));
        if(imgIndicator==null) imgIndicator=img;
        else imgIndicator.texID=img.texID;
        
        // Reloads the current scene's own textures, which this method doesn't hold itself. The
        // constructor's call skips this because map is still null.
        if(map!=null) loadScene(flee_f.nowSceneID);

        img=owner.loadTexture2(owner.loadImage(R.drawable.button_full),60,96);
        if(imgButtonFull==null) imgButtonFull=img;
        else imgButtonFull.texID=img.texID;
        
        img=owner.loadTexture2(owner.loadImage(R.drawable.text),40,20);
        if(imgString==null) imgString=img;
        else imgString.texID=img.texID;
        
        return true;
   
    }

    public void resume3D()
    {
        init3D();
        // The music ended at pause plays again: the countdown's while it runs, else the scene's.
        if(flee_f.GID[56][0]!=-1) owner.MM.playBGM(0,true);
        else if(bgmID>0) owner.MM.playBGM(bgmID,true);
    }

    /**
     * Deletes every texture from the GL context and lets both maps release theirs through init.
     * Clearing map_bk keeps the next loadScene from calling init on it a second time.
     */
    public void end3D()
    {


    	if(imgItem!=null) imgItem.delete(owner.gl);
        if(imgItemInfo!=null) imgItemInfo.delete(owner.gl);
    	
        if(imgFrame_i!=null) imgFrame_i.delete(owner.gl);
        if(imgFrame_get!=null) imgFrame_get.delete(owner.gl);
        if(frameItem!=null) frameItem.delete(owner.gl);
        
        for(int i=1;i<5;i++)
        	if(imgButton[i]!=null) imgButton[i].delete(owner.gl);

        for(int i=0;i<7;i++)
        	if(imgEv[i]!=null) imgEv[i].delete(owner.gl);

        if(imgEvents[0]!=null) imgEvents[0].delete(owner.gl);
        if(imgEvents[1]!=null) imgEvents[1].delete(owner.gl);
        if(imgEvents[2]!=null) imgEvents[2].delete(owner.gl);

        if(imgButtonM!=null) imgButtonM.delete(owner.gl);
        if(imgNumbers!=null) imgNumbers.delete(owner.gl);
        if(imgCursor!=null) imgCursor.delete(owner.gl);
        if(imgFrame!=null) imgFrame.delete(owner.gl);
        if(imgIndicator!=null) imgIndicator.delete(owner.gl);
        if(imgButtonFull!=null) imgButtonFull.delete(owner.gl);
        if(imgString!=null) imgString.delete(owner.gl);
        
        if(map!=null) map.init(owner.gl);
        if(map_bk!=null) map_bk.init(owner.gl);
        map_bk=null;
    }


    /**
     * Detaches the three text views and picks what comes next: the ending if the scene finished in
     * mode 8, otherwise the title.
     */
    public int EndFunc()
    {
        owner.tCanvas.delParts(textField);
        owner.tCanvas.delParts(textName);
        owner.tCanvas.delParts(textInfo);

    	if(this.gMode==8) 
    		return flee_f.CV_ENDING;
    	return flee_f.CV_TITLE;
    }

    /**
     * Loads an interstitial into flee_f.mInterstitialAd, or sets it to null on failure. With
     * fReload false, both callbacks move startup from mode -3 to -2, so a failed load still lets
     * play begin.
     */
    void initInterstatialAd(Boolean fReload)
    {
        InterstitialAd.load(
                flee_f.app,
                flee_f.app.getResources().getString(R.string.interstatial_id),
                new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        flee_f.mInterstitialAd = interstitialAd;
                        Log.i("ContentValues", "onAdLoaded");
                        if(!fReload) gMode=-2;

                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.i("ContentValues", loadAdError.getMessage());
                        flee_f.mInterstitialAd = null;
                        if(!fReload) gMode=-2;
                    }
                });
    }    
    /**
     * Per-tick logic. Negative modes run the startup steps. Otherwise the current handler runs
     * once the map is loaded, then object visibility is refreshed, scene 180's timed message is
     * handled and the softkeys can open the item menu or the pause menu.
     */
    public void main()
    {
        if(gMode<0)
        {
            // -3 has no case: it only waits for the ad callback to set -2.
            switch(gMode)
            {
                case -4:
                    initInterstatialAd(false);

                    gMode=-3; //the ad load callback moves on to -2
                    break;
            // Clears the texts, requests the first scene load and starts effect 2. The load then
            // resets gMode to 0, so the first scene also opens with the transition.
            case -2:
                    textField.clr();
                    textName.clr();
                    textInfo.clr();
                    fLoadScene=true;

                    owner.SetSoftkeyR(7);
                    owner.SetSoftkeyL(8);
                    owner.startEffect(2,1);
                    gMode=1;
                    break;
                default:
                    break;
            }           
            return;
        }


        // loadScene sets fLoadEnd, so no handler runs against a map whose tables are not filled
        // yet.
        if(map.fLoadEnd)
        {
            ope[gMode].func();
        }

        // Mode 11 skips the rest of the tick, including event_ope and the softkey checks.
        if(gMode==11) return;


        event_ope();

        // Scene 180 counts frame up to 13 and shows message 24 or 25 at 12, depending on the
        // countdown flag. drawMap shows imgEv[frame/2], so 13/2=6 is the last of the seven images.
        if(flee_f.nowSceneID==180)
        {
            if(frame==12)
            {
                textField.clr();
                if(flee_f.GID[56][0]==-1)
                    textField.add(ev_text[24]);
                else
                    textField.add(ev_text[25]);

                textField.update(1000);
            }
            frame++;
            if(frame>13) frame=13;
        }

        // Texts are cleared while a load is pending so old messages don't carry into the next
        // scene.
        if(fLoadScene)
        {
            textName.clr();
            textInfo.clr();
            textField.clr();
        }
        // While the countdown runs, both softkeys are hidden and neither menu can open.
        if(flee_f.GID[56][0]!=-1)
        {
            owner.SetSoftkeyL(-1);
            owner.SetSoftkeyR(-1);
        }
        else
        {
            // keyMap 2 opens the item menu from modes 0 and 1 and closes it from mode 2. Opening
            // resets the cursor and the selected cell to the first item.
            if((owner.keyMap==2)&&(gMode<3))
            {
                textName.clr();
                textInfo.clr();
                textField.clr();

                if(gMode==2)
                {
                    owner.SetSoftkeyL(8);
                    gMode=1;
                    return;
                }	
                sCursor.setFrame(0);
                cur_x=DEFAULT_SCREEN_WIDTH/2;
                cur_y=DEFAULT_SCREEN_HEIGHT/2;
                cur_i_x=0;
                cur_i_y=0;
                owner.SetSoftkeyL(9);
                gMode=2;
                return;
            }
            else if((owner.keyMap==1)&&(gMode<3))
            {
                textName.clr();
                textInfo.clr();
                textField.clr();
                // keyMap 1 opens the pause menu (mode 9); Ope9 closes it on the same key.
                cur_m=0;
                owner.SetSoftkeyR(9);
                gMode=9;
            }
        }
        
        // Advances the indicator animation drawn in scenes 179 and 155; the early returns above
        // skip it for that tick.
        sIndicator.nextFrame();

    }

    /**
     * Draws one map: the background at nowAlpha, then its objects layer by layer in slot order,
     * each object at full opacity.
     */
    void drawMap(GL10 gl,mapData mp,int nowAlpha)
    {
        // Scene 180 replaces the background with imgEv[frame/2], drawn only when all seven images
        // are loaded and no transition is running.
        if(flee_f.nowSceneID==180)
        {
        	int e=0;
            for(e=0;e<7;e++)
                if(imgEv[e]==null) break;
            if(gMode!=0&&e==7)
            DrImg(imgEv[frame/2],OFF_X,OFF_Y);
        }
        else
        if(mp.imgBack!=null) 
            DrImgA(mp.imgBack,OFF_X,OFF_Y,nowAlpha);
        for(int i=0;i<mp.num_layer;i++)
        {
            for(int j=0;j<20;j++)
            {
                if(mp.obj[j]!=null&&mp.obj[j].layer==i)
                {
                    // In scene 181, slot j draws the object whose index is the j-th code entry, so
                    // each touched part shows in entry order.
                    if(flee_f.nowSceneID==181)
                    {
                        if(password[j]!=-1)
                        {
                            mp.obj[password[j]].drawObj(gl,OFF_X,OFF_Y,255);
                        }
                    }
                    else if(flee_f.nowSceneID==179)
                    {
                        // In 179, the first six objects show the entered digits, using
                        // password[j]-1 as the frame because digits are stored as 1 to 9. The
                        // remaining objects appear once frame is nonzero, which Ope1 sets on a
                        // correct code.
                        if(j<6)
                        {
                            if(password[j]!=-1)
                            {
                                
                            	mp.obj[j].setFrame(password[j]-1);
                            	mp.obj[j].drawObj(gl, OFF_X,OFF_Y,255);
                            	
                            }
                        }
                        else if(frame!=0)
                            mp.obj[j].drawObj(gl,OFF_X,OFF_Y,255);

                    }
                    else
                        mp.obj[j].drawObj(gl,OFF_X,OFF_Y,255);
                }
            }
        }

    }
    /**
     * Draws one frame. It performs a pending scene load, draws the map (with the transition in
     * mode 0), then the arrows, the current mode's overlay and the countdown.
     */
    public void paint(GL10 gl)
    {
        if(gMode<0) return;
        if(fLoadScene)
        {
            loadScene(flee_f.nowSceneID);
            fLoadScene=false;
            // These checks must come after loadScene, because loadScene resets gMode to 0.
            if((flee_f.nowSceneID==118)&&(flee_f.items[5]<1))
            {
                gMode=5;
            }

            if((flee_f.nowSceneID==164)||(flee_f.nowSceneID==165))
                gMode=7;
        }

        // Full-screen viewport and a 2D projection in layout coordinates for the base draw.
        gl.glViewport(0,0,myGLView.NOW_SCREEN_WIDTH,myGLView.NOW_SCREEN_HEIGHT);
        owner.g3d.bind2D(DEFAULT_SCREEN_WIDTH,DEFAULT_SCREEN_HEIGHT);

         drawMap(gl,map,255);
        if(flee_f.nowSceneID==179)
        {
        	sIndicator.setPosition(76, 29);
        	sIndicator.draw(gl, 4);
        }
        if(flee_f.nowSceneID==155)
        {
        	sIndicator.setPosition(102, 29);
        	sIndicator.draw(gl, 4);
        }


        if(gMode==0)
        {
            switch(dir)
            {
                // Back: the old scene shrinks and fades while the new one shrinks from 1.5x into
                // place. At move_frame 5 the old scene is at 0.65 scale and alpha 5, the new one
                // at 1.0 scale and alpha 250.
                case 100: //back
                    {
                        float w=myGLView.NOW_SCREEN_WIDTH*(1f-move_frame*0.07f);
                        float h=myGLView.NOW_SCREEN_HEIGHT*(1f-move_frame*0.07f);
                        gl.glViewport((int)((myGLView.NOW_SCREEN_WIDTH-w)/2f),(int)((myGLView.NOW_SCREEN_HEIGHT-h)/2f),(int)(w),(int)h);
                        drawMap(gl,map_bk,255-move_frame*50);
                        w=myGLView.NOW_SCREEN_WIDTH*(1.5f-move_frame*0.1f);
                        h=myGLView.NOW_SCREEN_HEIGHT*(1.5f-move_frame*0.1f);
                        gl.glViewport((int)((myGLView.NOW_SCREEN_WIDTH-w)/2f),(int)((myGLView.NOW_SCREEN_HEIGHT-h)/2f),(int)(w),(int)h);
                        drawMap(gl,map,+move_frame*50);
                    }
                    break;
                // Right: both scenes slide left by a fifth of the width per step. The new one
                // starts at x=w and reaches x=0 at step 5.
                case 114: //right
                    {
                        float w=myGLView.NOW_SCREEN_WIDTH;
                        float h=myGLView.NOW_SCREEN_HEIGHT;
                        gl.glViewport((int)(-w/5*move_frame),(int)(0.0f),(int)(w),(int)h);
                        drawMap(gl,map_bk,255);
                        w=myGLView.NOW_SCREEN_WIDTH;
                        h=myGLView.NOW_SCREEN_HEIGHT;
                        gl.glViewport((int)(w-w/5*move_frame),(int)(0.0f),(int)(w),(int)h);
                        drawMap(gl,map,255);
                    }
                    break;
                // Left mirrors right: the new scene starts at -w and slides to 0.
                case 108: //left
                    {
                        float w=myGLView.NOW_SCREEN_WIDTH;
                        float h=myGLView.NOW_SCREEN_HEIGHT;
                        gl.glViewport((int)(w/5*move_frame),(int)(0.0f),(int)(w),(int)h);
                        drawMap(gl,map_bk,255);
                        w=myGLView.NOW_SCREEN_WIDTH;
                        h=myGLView.NOW_SCREEN_HEIGHT;
                        gl.glViewport((int)(-w+w/5*move_frame),(int)(0.0f),(int)(w),(int)h);
                        drawMap(gl,map,255);
                    }
                    break;
                // Front: the old scene grows from 1.0x to 1.35x while fading, and the new one
                // grows from 0.5x to 1.0x.
                case 117: //front
                    {
                        float w=myGLView.NOW_SCREEN_WIDTH*(1+move_frame*0.07f);
                        float h=myGLView.NOW_SCREEN_HEIGHT*(1+move_frame*0.07f);
                        gl.glViewport((int)((myGLView.NOW_SCREEN_WIDTH-w)/2),(int)((myGLView.NOW_SCREEN_HEIGHT-h)/2),(int)w,(int)h);
                        drawMap(gl,map_bk,255-move_frame*50);
                        w=myGLView.NOW_SCREEN_WIDTH*(0.5f+move_frame*0.1f);
                        h=myGLView.NOW_SCREEN_HEIGHT*(0.5f+move_frame*0.1f);
                        gl.glViewport((int)((myGLView.NOW_SCREEN_WIDTH-w)/2),(int)((myGLView.NOW_SCREEN_HEIGHT-h)/2),(int)(w),(int)h);
                        drawMap(gl,map,+move_frame*50);
                    }
                    break;
            }
        }

        // Darkens the message strip beneath the item popup.
        if(gMode==4)
        	Fill(0,DEFAULT_SCREEN_HEIGHT-30,DEFAULT_SCREEN_WIDTH,30,0x66000000);

        gl.glViewport(0,0,myGLView.NOW_SCREEN_WIDTH,myGLView.NOW_SCREEN_HEIGHT);

        // Arrow visibility is recomputed each frame with the same passage rule Ope1 uses, and Ope1
        // relies on it for hit testing.
        for(int i=0;i<4;i++)
        {
        	sButton[i].visible=false;
            if((map.neighbor[i]!=-1))
            {
                if((map.neighbor_flg[i]==-1)||(flee_f.GID[map.neighbor_flg[i]][0]>0))
                	sButton[i].visible=true;
            }
            int x=21,y=10;
            if(i==0) y=10;
            else if(i==1) { x=36; y=24; }
            else if(i==2) y=38;
            else if(i==3) { x=7; y=24; }
            sButton[i].setPosition(x,y);
            sButton[i].paint(gl,OFF_X,OFF_Y);
        }

        switch(gMode)
        {
            case 2: //item menu
            {
                DrImg(imgFrame_i,OFF_X+0,OFF_Y+0);
                
                // Owned items are packed into the 7-column grid in list order. The cell at
                // cur_i_x+cur_i_y*7 is drawn at full brightness and the others at 0x80.
                for(int i=0,cnt=0;i<ItemList.NUM_ITEMS;i++)
                {
                    if(flee_f.items[i]!=0)
                    {
                        sItem.setFrame(i);
                        if(cnt==cur_i_x+cur_i_y*7)
                        {
                            sItem.color[0]=0xff;
                            sItem.color[1]=0xff;
                            sItem.color[2]=0xff;
                        }
                        else
                        {
                            sItem.color[0]=0x80;
                            sItem.color[1]=0x80;
                            sItem.color[2]=0x80;
                        }
                        sItem.setPosition((cnt%7)*30+15,(cnt/7)*30+25);
                        sItem.draw_offset(gl, OFF_X, OFF_Y, 0);

                        cnt++;
                    }
                }
                // Restores full color so later draws of sItem, such as the get-item popup, are not
                // dimmed.
                sItem.color[0]=0xff;
                sItem.color[1]=0xff;
                sItem.color[2]=0xff;

                
                // Selected items get frameItem drawn over their cell, using the same packed
                // positions.
                for(int i=0,cnt=0;i<ItemList.NUM_ITEMS;i++)
                {
                    if(flee_f.items[i]!=0)
                    {
                        if(flee_f.sel_items[i]!=0)
                            DrImg(frameItem,OFF_X+15+(cnt%7)*30,OFF_Y+25+(cnt/7)*30);
                        cnt++;
                    }


                }
 

                DrImg(imgItemInfo,DEFAULT_SCREEN_WIDTH/2+8,DEFAULT_SCREEN_HEIGHT-47);

            }
            break;
            case 9:
            {
                for(int i=0;i<2;i++)
                {
                	// Buttons sit 40 pixels apart from y=60 at the horizontal center. The offset
                	// is already in the position, so paint gets 0,0.
                	mButtons[i].setPosition(OFF_X+DEFAULT_SCREEN_WIDTH/2,OFF_Y+60-20+20+i*40);
                    mButtons[i].paint(gl,0,0);
                }
            }
            break;
            case 4: //get item
            {
                sItem.setFrame(getItemID);
                DrImg(imgFrame_get,OFF_X+(DEFAULT_SCREEN_WIDTH-imgFrame_get.width)/2,OFF_Y+(DEFAULT_SCREEN_HEIGHT-imgFrame_get.height)/2);
                sItem.setPosition(DEFAULT_SCREEN_WIDTH/2,DEFAULT_SCREEN_HEIGHT/2);
                sItem.draw_offset(gl,OFF_X,OFF_Y,4);

            }
            break;
            case 10:
            {
                // Time-over images change at frame 35 and 45, matching Ope10's sound at 35 and its
                // message just after 46.
                if(frame<35)
                	DrImg(imgEvents[0],OFF_X,OFF_Y);
                else if(frame<45)
                	DrImg(imgEvents[1],OFF_X,OFF_Y);
                else
                	DrImg(imgEvents[2],OFF_X,OFF_Y);

            }
            break;
            
        }

        
        // Countdown: 180000 ms from startTime, drawn in any positive mode except 10. Example: with
        // 95432 ms left it shows 1, 35 and 43.
        if(gMode>0 && flee_f.GID[56][0]!=-1&&gMode!=10) 
        {
        	double endTime=System.currentTimeMillis();
        	double diff=180000-(endTime-startTime);
        	// Reaching zero stops all sound and hands over to mode 10, and this frame draws 0.
        	if(diff<=0)
        	{
            	textField.clr();
        		owner.MM.stopAll();

        		frame=0;
        		gMode=10; //time over
        		diff=0;
        	}
        	
            // Splits the remaining milliseconds into minutes, seconds and hundredths by integer
            // division.
            int min=(int)diff/(60*1000);
            int sec=(int)(diff-min*60*1000)/1000;
            int msec=(int)(diff-min*60*1000-sec*1000)/10;

           	sMin.drawScore(gl,  min, OFF_X+186, OFF_Y+5);
           	sNumber.draw(gl, OFF_X+185, OFF_Y+5);
           	sSec.drawScore(gl,  sec, OFF_X+205, OFF_Y+5);
        	sNumber.draw(gl, OFF_X+206, OFF_Y+5);
           	sMsec.drawScore(gl,  msec, OFF_X+226, OFF_Y+5);
        	
        }

    }




    public void drawTextCanvas()
    {
    }

    /**
     * Loads scene id. It clears item selections, moves map into map_bk, parses raw resource
     * scene000+id, loads background and object textures, builds the objects, updates visibility
     * and music, then sets mode 0 so the transition plays.
     */
    void loadScene(int id)
    {
        // Item selections don't carry between scenes; 50 slots are cleared.
        for(int i=0;i<50;i++)
            flee_f.sel_items[i]=0;

        // Only the map from two scenes back is released; the current one survives as map_bk for
        // the transition.
        if(map_bk!=null) map_bk.init(owner.gl);
        map_bk=map;
        map=new mapData(owner.gl);
        
        // Scene files are found by offset from scene000, so their resource IDs must be consecutive
        // in scene order.
        InputStream is=flee_f.app.getResources().openRawResource(id+R.raw.scene000);
    	byte[] mAry=null; 
        try {
            int len = is.available();
			mAry = new byte[len];
            is.read(mAry);
            is.close();
        } catch (Exception e) {       
            // On a read failure, parsing is skipped and the map keeps the defaults of a fresh
            // mapData.
            mAry=null;
        }
     	if(mAry!=null) loadScene_org(mAry);
     	// A background image index of -1 means the scene has no background.
     	if(map.img_list[0]!=-1)
     	{
            map.imgBack=owner.loadTexture2(owner.loadImage(R.drawable.img00+map.img_list[0]),240,160);
        }
       else map.imgBack=null;


        map.fLoadEnd=true;

        if(map.img_list_num!=0)
        {
            map.imgObj_num=map.img_list_num;
            for(int i=0;i<map.img_list_num;i++)
            {
                int width,height;
                // Texture size in pixels for each object image ID; IDs not listed get 1x1.
                switch(map.img_obj_list[i])
                {
                    case 0:
                        width=42;height=27;
                        break;
                    case 1:
                        width=118;height=70;
                        break;
                    case 39:
                    case 2:
                        width=118;height=113;
                        break;
                    case 3:
                        width=59;height=50;
                        break;
                    case 4:
                        width=113;height=73;
                        break;
                    case 5:
                        width=81;height=61;
                        break;
                    case 6:
                        width=52;height=56;
                        break;
                    case 7:
                        width=67;height=34;
                        break;
                    case 8:
                        width=145;height=100;
                        break;
                    case 9:
                        width=91;height=70;
                        break;
                    case 10:
                        width=240;height=130;
                        break;
                    case 13:
                    case 12:
                    case 11:
                    case 37:
                        width=30;height=30;
                        break;
                    case 14:
                        width=193;height=53;
                        break;
                    case 15:
                        width=50;height=45;
                        break;
                    case 16:
                        width=140;height=160;
                        break;
                    case 17:
                        width=182;height=105;
                        break;
                    case 18:
                        width=53;height=50;
                        break;
                    case 19:
                        width=46;height=78;
                        break;
                    case 20:
                        width=35;height=35;
                        break;
                    case 21:
                        width=58;height=58;
                        break;
                    case 22:
                        width=25;height=17;
                        break;
                    case 23:
                        width=27;height=19;
                        break;
                    case 24:
                        width=80;height=49;
                        break;
                    case 25:
                        width=129;height=79;
                        break;
                    case 26:
                        width=42;height=25;
                        break;
                    case 27:
                    case 33:
                        width=58;height=41;
                        break;
                    case 28:
                    case 34:
                        width=78;height=51;
                        break;
                    case 29:
                    case 35:
                        width=91;height=72;
                        break;
                    case 30:
                        width=25;height=13;
                        break;
                    case 31:
                        width=33;height=32;
                        break;
                    case 32:
                        width=18;height=18;
                        break;
                    case 36:
                        width=28;height=18;
                        break;
                    case 38:
                        width=200;height=40;
                        break;
                    case 40:
                        width=27;height=20;
                        break;

                    case 41:
                    case 42:
                    case 43:
                    case 44:
                        width=66;height=51;
                        break;
                    case 45:
                        width=59;height=106;
                        break;
                    case 46:
                    case 87:
                        width=98;height=126;
                        break;
                    case 47:
                        width=108;height=40;
                        break;
                    case 48:
                    case 86:
                        width=134;height=156;
                        break;
                    case 49:
                        width=84;height=84;
                        break;
                    case 50:
                        width=36;height=21;
                        break;
                    case 51:
                        width=240;height=99;
                        break;
                    case 52:
                        width=28;height=55;
                        break;
                    case 53:
                    case 54:
                        width=133;height=133;
                        break;
                    case 55:
                    case 56:
                    case 57:
                    case 58:
                    case 59:
                    case 60:
                        width=49;height=49;
                        break;
                    case 61:
                        width=142;height=20;
                        break;
                    case 62:
                        width=147;height=20;
                        break;
                    case 63:
                        width=154;height=29;
                        break;
                    case 64:
                        width=58;height=34;
                        break;
                    case 65:
                        width=240;height=51;
                        break;
                    case 66:
                        width=171;height=100;
                        break;
                    case 67:
                        width=19;height=18;
                        break;
                    case 68:
                        width=227;height=125;
                        break;
                    case 69:
                        width=55;height=38;
                        break;
                    case 70:
                        width=19;height=11;
                        break;
                    case 71:
                        width=26;height=13;
                        break;
                    case 72:
                        width=39;height=23;
                        break;
                    case 73:
                        width=35;height=28;
                        break;
                    case 74:
                        width=25;height=15;
                        break;
                    case 75:
                        width=33;height=19;
                        break;
                    case 76:
                        width=50;height=30;
                        break;
                    case 77:
                        width=13;height=16;
                        break;
                    case 78:
                        width=16;height=20;
                        break;
                    case 79:
                        width=25;height=35;
                        break;
                    case 80:
                        width=95;height=31;
                        break;
                    case 81:
                        width=148;height=49;
                        break;
                    case 82:
                        width=47;height=55;
                        break;
                    case 83:
                        width=60;height=78;
                        break;
                    case 84:
                        width=95;height=116;
                        break;
                    case 85:
                        width=159;height=135;
                        break;
                    default:
                    	width=1;
                    	height=1;
                    	break;

                }
                map.imgObj[i]=owner.loadTexture2(owner.loadImage(R.drawable.icon00+map.img_obj_list[i]),width,height);
            }

            map.obj_num=map.obj_list_num;
            for(int i=0;i<map.obj_list_num;i++)
            {
                // Finds the first loaded texture slot whose image ID matches this object's.
                int imgIndex=map.img_list_num;
                for(int j=0;j<map.img_list_num;j++)
                {
                    if(map.img_obj_list[j]==map.obj_list[i][0])
                    {
                        imgIndex=j;
                        break;
                    }
                }

                mTexture img=map.imgObj[imgIndex];
                // Some images are sheets split into frames; the cell size is the texture size
                // divided by the frame count. Image 38, for example, has five frames across and
                // draws blended at alpha 128.
                if(map.img_obj_list[imgIndex]==38)
                {
                    map.obj[i]=new myObject(img,img.width/5,img.height);
                    map.obj[i].blend=1;
                    map.obj[i].alpha=128;
                }
                else if(map.img_obj_list[imgIndex]==46)
                {
                    map.obj[i]=new myObject(img,img.width/2,img.height/2);
                }
                else if(map.img_obj_list[imgIndex]==47)
                {
                    map.obj[i]=new myObject(img,img.width/4,img.height/2);
                }
                else if(map.img_obj_list[imgIndex]==48)
                {
                    map.obj[i]=new myObject(img,img.width/1,img.height/4);
                }
                else if(map.img_obj_list[imgIndex]==49)
                {
                    map.obj[i]=new myObject(img,img.width/3,img.height/3);
                }
                else if(map.img_obj_list[imgIndex]==87)
                {
                    map.obj[i]=new myObject(img,img.width/2,img.height/2);
                }
                else
                    map.obj[i]=new myObject(img,img.width,img.height);
                map.obj[i].OBJ_ID=map.img_obj_list[imgIndex];
                map.obj[i].x=map.obj_list[i][2];
                map.obj[i].y=map.obj_list[i][3];
                map.obj[i].layer=map.obj_list[i][1];
                // STT is combined by OR with the object's existing bits; event_ope then compares
                // it with STT_OBJ and STT_OBJ2.
                map.obj[i].STT|=map.obj_list[i][4];
                map.obj[i].TRE=map.obj_list[i][5];
                map.obj[i].GID=map.obj_list[i][6];


                // per-object position adjustments
                switch(map.obj[i].OBJ_ID)
                {
                    case 0: map.obj[i].x+=1;map.obj[i].y+=1;break;
                    case 50: map.obj[i].x+=1;map.obj[i].y-=0;break;
                    case 52: map.obj[i].x+=0;map.obj[i].y+=0.3f;break;
                    case 22: map.obj[i].x-=3;map.obj[i].y-=0;break;
                    case 23: map.obj[i].x+=3;map.obj[i].y-=0;break;
                    case 19: map.obj[i].x+=5;map.obj[i].y-=1;break;
                    case 77: map.obj[i].x+=4;map.obj[i].y-=1;break;
                    case 15: map.obj[i].x-=0;map.obj[i].y-=2;break;
                    case 14: map.obj[i].x+=0.5f;map.obj[i].y-=2;break;
                    case 55: map.obj[i].x+=0.19f;map.obj[i].y-=1.1f;break;                    
                    case 56: map.obj[i].x+=0.5f;map.obj[i].y-=1;break;
                    case 16: map.obj[i].x+=0.1f;map.obj[i].y+=0.1f;break;
                    case 17: map.obj[i].x+=0.2f;map.obj[i].y+=0.2f;break;
                    case 18: map.obj[i].x+=0.5f;map.obj[i].y+=0.2f;break;
                    case 24: map.obj[i].x+=0.5f;map.obj[i].y+=0.2f;break;
                    case 57: map.obj[i].x+=0.2f;map.obj[i].y+=0.05f;break;
                    case 12: map.obj[i].x+=0.2f;map.obj[i].y-=0;break;
                    case 13: map.obj[i].x-=0;map.obj[i].y-=1;break;
                    case 58: map.obj[i].x-=0.06f;map.obj[i].y+=0.05f;break;
                    case 1: map.obj[i].x+=0.1f;map.obj[i].y+=0.3f;break;                    
                    case 6: map.obj[i].x+=0.1f;map.obj[i].y+=0.3f;break;                    
                    case 4: map.obj[i].x+=0.5f;map.obj[i].y+=1.0f;break;                    
                    case 8: map.obj[i].x+=0.9f;map.obj[i].y+=0.3f;break;                    
                    case 29: map.obj[i].x+=0.9f;map.obj[i].y+=0.2f;break;                    
                    case 53: map.obj[i].x+=0.7f;map.obj[i].y+=0.1f;break;                    
                    case 60: map.obj[i].x+=1.48f;map.obj[i].y+=0.3f;break;                    
                    case 59: map.obj[i].x+=1.2f;map.obj[i].y+=0.15f;break;                   
                    case 43: map.obj[i].x+=0.7f;map.obj[i].y+=0.6f;break;                    
                    case 41: map.obj[i].x+=0.4f;map.obj[i].y-=0;break;
                    case 42: map.obj[i].x+=0.4f;map.obj[i].y-=0;break;
                    case 25: map.obj[i].x+=0.9f;map.obj[i].y-=0;break;                   
                    case 10: map.obj[i].x-=1;map.obj[i].y-=0;break;
                    case 54: map.obj[i].x+=0.5f;map.obj[i].y-=0;break;
                    case 11: map.obj[i].x-=0;map.obj[i].y-=0.6f;break;
                    case 73: map.obj[i].x-=0.1f;map.obj[i].y-=1;break;
                    case 74: map.obj[i].x-=1;map.obj[i].y-=0;break;
                    case 78: map.obj[i].x+=2.2f;map.obj[i].y-=0;break;
                    case 82: map.obj[i].x+=1;map.obj[i].y-=0;break;
                    case 84: map.obj[i].x-=1;map.obj[i].y-=0;break;
                    case 28: map.obj[i].x-=1;map.obj[i].y-=0;break;
                    case 7: map.obj[i].x+=2;map.obj[i].y-=1;break;                    
                    case 68: map.obj[i].x+=0.5f;map.obj[i].y-=0;break;
                    case 27: map.obj[i].x-=1.7f;map.obj[i].y+=1;break;
                    case 79: map.obj[i].x+=1;map.obj[i].y-=0;break;
                    case 20: map.obj[i].x+=0.8f;map.obj[i].y+=1;break;
                    case 80: map.obj[i].x+=1;map.obj[i].y-=0;break;
                    case 75: map.obj[i].x+=1;map.obj[i].y+=1;break;
                    case 67: map.obj[i].x+=1.1f;map.obj[i].y+=0.8f;break;
                    case 70: map.obj[i].x+=1.6f;map.obj[i].y+=1.3f;break;
                    case 71: map.obj[i].x-=1.6f;map.obj[i].y-=1;break;
                    case 69: map.obj[i].x+=1.5f;map.obj[i].y-=0.13f;break;                    
                    // Image 26 is moved a long way, and event 0's tap circle moves by the same
                    // amount so the touch area stays on the object.
                    case 26: 
                        map.ev_list[0][1]+=(79);
                        map.ev_list[0][2]-=(27.65f);
                        map.obj[i].x+=79;map.obj[i].y-=27.65f;break;                   
                    case 61: map.obj[i].x+=1;map.obj[i].y-=2;break;                    
                    case 65: map.obj[i].x+=0;map.obj[i].y-=1;break;
                    case 47: map.obj[i].x+=0.2f;map.obj[i].y+=0.1f;break;
                    case 48: map.obj[i].x-=0;map.obj[i].y-=0.3f;break;


                }
            }


        }


        
        
    	// Entering scene 180 sets flag 58.
    	if(flee_f.nowSceneID==180) 
    		flee_f.GID[58][0]=1;
        // Object visibility must match the flags before the new scene's first draw.
        event_ope();
        
        // Music follows the scene only while the countdown is off; during the countdown, music 0
        // keeps playing. A scene music value of 0 or less stops the music and starts nothing.
        if(flee_f.GID[56][0]==-1)
        {
            if(map.bgmID!=this.bgmID)
            {
                bgm_bk=this.bgmID;
                this.bgmID=map.bgmID;
                owner.MM.stopAll();
                if(bgmID>0) owner.MM.playBGM(this.bgmID,true);
            }
        }

        // Scenes 164 and 165 play sound 10 on every load, including Ope7's automatic hops.
        if(flee_f.nowSceneID==164||flee_f.nowSceneID==165)
        	playSE(10);
        	
        // Starts the mode-0 transition from map_bk to map with fresh counters.
        move_frame=0;
        frame=0;
        gMode=0;
    }

    /**
     * Reads the scene file as a flat run of 4-byte integers, advancing pos by 4 per value, so
     * fields must appear in exactly this order: sizes, tile layers, images, hit values, neighbors,
     * objects, image list, ten events, ten warps, music.
     */
    void loadScene_org(byte[] dat)
    {
        int pos=0;
        map.num_layer=Utility.Byte4toInteger(dat,pos); pos+=4;
        map.num_width=Utility.Byte4toInteger(dat,pos); pos+=4;
        map.num_height=Utility.Byte4toInteger(dat,pos); pos+=4;
        for(int i=0;i<map.num_layer;i++)
        {
            for(int j=0;j<map.num_width*map.num_height;j++)
            {
                map.mdata[i][j]=Utility.Byte4toInteger(dat,pos); pos+=4;
            }
        }

        map.img_num=Utility.Byte4toInteger(dat,pos); pos+=4;


        for(int i=0;i<map.img_num;i++)
        {
            map.img_list[i]=Utility.Byte4toInteger(dat,pos); pos+=4;
        }

        for(int i=0;i<map.img_num;i++)
        {
            map.hits[i]=Utility.Byte4toInteger(dat,pos); pos+=4;
        }

        // neighbor count, not used
        Utility.Byte4toInteger(dat,pos); pos+=4;
        for(int i=0;i<4;i++)
        {
            map.neighbor[i]=Utility.Byte4toInteger(dat,pos); pos+=4;
        }
        for(int i=0;i<4;i++)
        {
            map.neighbor_flg[i]=Utility.Byte4toInteger(dat,pos); pos+=4;
        }


        // Each object record has seven values: image ID, layer, x, y, STT, TRE and GID, which
        // loadScene copies into the object.
        int obj_list_num=Utility.Byte4toInteger(dat,pos); pos+=4;
        map.obj_list_num=obj_list_num;
        for(int i=0;i<obj_list_num;i++)
        {
            map.obj_list[i][0]=Utility.Byte4toInteger(dat,pos); pos+=4;
            map.obj_list[i][1]=Utility.Byte4toInteger(dat,pos); pos+=4;
            map.obj_list[i][2]=Utility.Byte4toInteger(dat,pos); pos+=4;
            map.obj_list[i][3]=Utility.Byte4toInteger(dat,pos); pos+=4;
            map.obj_list[i][4]=Utility.Byte4toInteger(dat,pos); pos+=4;
            map.obj_list[i][5]=Utility.Byte4toInteger(dat,pos); pos+=4;
            map.obj_list[i][6]=Utility.Byte4toInteger(dat,pos); pos+=4;
        }

        int img_list_num=Utility.Byte4toInteger(dat,pos); pos+=4;
        map.img_list_num=img_list_num;
        for(int i=0;i<img_list_num;i++)
        {
            map.img_obj_list[i]=Utility.Byte4toInteger(dat,pos); pos+=4;
        }

        for(int i=0;i<10;i++)
            map.ev_list[i][0]=-1;

        // Ten events of EVENT_PARAM_MAX values each; the column meanings are the ones Ope1 reads.
        for(int i=0;i<10;i++)
            for(int j=0;j<mapData.EVENT_PARAM_MAX;j++)
            {
                map.ev_list[i][j]=Utility.Byte4toInteger(dat,pos); pos+=4;
            }

        for(int i=0;i<10;i++)
            map.warp[i][0]=-1;

        // Ten warps of seven values each; Ope1 reads columns 0 to 5.
        for(int i=0;i<10;i++)
            for(int j=0;j<7;j++)
            {
                map.warp[i][j]=Utility.Byte4toInteger(dat,pos); pos+=4;
            }

        map.bgmID=Utility.Byte4toInteger(dat,pos); pos+=4;

    }
    /**
     * Sets each flag-linked object's visibility from flee_f.GID, then runs the combined flag check
     * below. main calls it every tick and loadScene calls it after each load.
     */
    void event_ope()
    {
        if(map.obj_num!=0)
            for(int m0=0;m0<map.obj_num;m0++)
            {
                if(map.obj[m0].GID!=-1)
                {
                    if(map.obj[m0].STT==STT_OBJ)
                        map.obj[m0].visible=(flee_f.GID[map.obj[m0].GID][0]!=-1);
                    else if(map.obj[m0].STT==STT_OBJ2)
                        map.obj[m0].visible=(flee_f.GID[map.obj[m0].GID][0]==-1);

                }
            }
        // When flags 9, 10 and 11 are all set, flag 12 is set with a sound and message 29. Because
        // flag 12 is then set, this fires only once.
        if((flee_f.GID[12][0]==-1)&&(flee_f.GID[9][0]!=-1)&&(flee_f.GID[10][0]!=-1)&&(flee_f.GID[11][0]!=-1))
        {
            flee_f.GID[12][0]=1;
            playSE(4);
            textField.clr();
            textField.add(ev_text[29]);
            textField.update(1000);
        }
	    
    }
    /**
     * Plays the given music slot on loop.
     */
    void playBGM(int phraseID)
    {
    	owner.MM.playBGM(phraseID,true);
    }

}
