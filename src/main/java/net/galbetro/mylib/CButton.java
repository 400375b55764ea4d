/*
 * A clickable sprite that swaps between an off frame and an on frame of its texture sheet. paint
 * draws it shifted by an offset and shrunk while pressed, and check hit-tests a point against the
 * rectangle at that same shifted place. With fKeep false a hit shows as pressed for the next paint
 * only, because paint clears it; with fKeep true each hit toggles it.
 */
package net.galbetro.mylib;

import javax.microedition.khronos.opengles.GL10;

public class CButton extends Sprite{
    boolean fON = false;
    public boolean fKeep = false;
    int onID = 0;
    int offID = 0;
    /**
     * Offset from the last paint, reused by check so touches match the drawn spot.
     */
    float ofset_x,ofset_y;
    float ox,oy;

    public CButton(mTexture tex, float width, float height) {
        super(tex, width, height);
        ofset_x = 0.0f;
        ofset_y = 0.0f;
    }

    public CButton(mTexture tex, float width, float height, int f_w, int f_h) {
        super(tex, width, height, f_w, f_h);
        ofset_x = 0.0f;
        ofset_y = 0.0f;
    }

    public void setFrames(int OFF,int ON){
        onID = ON;
        offID = OFF;
    }

    // 座標判定.
    public boolean check(float x,float y){
        // ﾎﾞﾀﾝが表示状態のみ.
        if(!visible) return false;

        // x and y are moved only for the hit test and restored before returning.
        ox = this.x;
        oy = this.y;
        this.x = this.x + ofset_x;
        this.y = this.y + ofset_y;
        boolean hit = Utility.checkInBound(x, y, getRect(POS_C_CENTER));
        // 位置を元に戻す.
        this.x = ox;
        this.y = oy;
        if(hit){
            if(fKeep){
                if(fON)
                    fON = false;
                else
                    fON = true;
            }
            else
                fON = true;

            return true;
        }

        return false;
    }

    // ﾎﾞﾀﾝの強制ON/OFF.
    public void set(boolean flg){
        fON = flg;
    }

    // ﾎﾞﾀﾝ描画: 注)4の頂点で描画.
    public void paint(GL10 gl,float ofx,float ofy){
        ox = x;
        oy = y;

        // 位置をﾂﾒる
        ofset_x = ofx;
        ofset_y = ofy;
        // The position is restored after drawing, so the offset never builds up across paints.
        setPosition(x+ofx, y+ofy);

        // ﾎﾞﾀﾝが押された場合はｽｹｰﾙを縮小.
        if(fON){
            scale = 0.9f;
            setFrame(onID);
        }
        else{
            scale = 1.0f;
            setFrame(offID);
        }
        draw(gl,POS_C_CENTER);
        // 位置を元に戻す.
        x = ox;
        y = oy;

        // 通常のﾎﾞﾀﾝの場合(押されたときだけ)
        if(!fKeep)
            if(fON) fON = false;
    }
}
