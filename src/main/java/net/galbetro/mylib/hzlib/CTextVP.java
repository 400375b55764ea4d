/*
 * Lays out scripted text inside a view part and animates it. Text goes into a circular character
 * buffer through add. Each update call consumes a few characters and turns them into AStr runs:
 * pieces of text that share one position, color, size and set of animation bits. Angle-bracket
 * tags in the stream are parsed by tagCode, which changes the single shared tState (color, size,
 * attribute bits, wait flags) and starts new runs through addNew or addNewLine. The draw methods
 * advance each run's animation by one frame and handle smooth scrolling and the touch cursor.
 * Touch events release waits, toggle fast-forward and switch to a back-log built by addLog, and
 * update returns false while a wait that an event must clear is set.
 */
package net.galbetro.mylib.hzlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

//=========================================
//	テキストビュー・パーツ
//=========================================
@SuppressWarnings("unused")
public class CTextVP extends CViewPartsText implements CImageVPListener, CImageButtonVPListener
{
	/**
	 * Added to the font height to form every run's height. setLineSpace can change it later, but
	 * heights already computed keep the old spacing.
	 */
	int CTXT_LINE_SPACE = 6;							// 行間
	int CTXT_UPDATE_COUNT = 1;
	/**
	 * Used by tagCSet as a percentage: at 150 a 200x400 image is placed at 300x600.
	 */
	int	CTXT_MAG_CHARIMAGE			= 100;				// 立ち絵の拡大率(%)

	/**
	 * The size that resetStatus and tagF restore, and the fallback when a closing size tag pops a
	 * value of 6 or less.
	 */
	int mDefaultFontSize = 22;
	/**
	 * Left edge of every line, and the x and y of the first run on a fresh page. addLog also uses
	 * the y margin as the gap between pages in the log.
	 */
	static final int CTXT_MARGINX = 12;
	static final int CTXT_MARGINY = 10;
	/**
	 * Must equal the number of entries in both ATTRINFO_NAME and ATTRINFO_BIT (37 each), because
	 * tag lookup and tagBit2FNo index both arrays up to this bound.
	 */
	static final int CTXT_TAGSN = 37;			// タグの種類
	static final int CTXT_DEBUG = 0;
	static final boolean DRAWN_DO_OPTIMIZE = false;

	/**
	 * Only one instance, mState, exists. Each new AStr copies from it, tags change it, and draw
	 * reads its shake origin and scroll offsets. The w-prefixed fields hold pending animation
	 * start values for the next run.
	 */
	class tState{
		int		attr;			//カレントの属性(A_EACH etc.)
		boolean	waitPriorityThanFast; //タグ<WAIT>が<FAST>より優先
		int		size;			//カレントの文字サイズ
		int		r,g,b;			//カレントの文字色
		int		maxLineHeight;	//文字や改行タグの最大高さ
		int		drawOffset;		//表示エリアのドットオフセット
		int		drawOffsetSmoothScroll;	//スムーススクロールゆえドットオフセットに向う
		int		waitState;		//待機状態(WAIT_xxx)
		char	tagFastChar;	//<FAST 文字>の文字
		int		tagShakeFrameX;//画面シェイク
		int		tagShakeFrameY;//画面シェイク
		int		tagRepUDCt;//<REPUD><REPLR>カウンタ
		int		tagRepUDBaseCt;//<REPUD><REPLR>基準値
		int		tagDelayBaseCt;//<DELAY>基準値
		int		tagWaitCt;		//WAIT待ちカウンタ
		int		tagWaitFPS;		//WAIT_EVERY時の復帰カウント値
		int		tagClrKind;		//<CLR=>
		boolean	tagTouchAutoMode;//オートモード
		int		tagTouchCount;//オート処理カウンタ
		int		tagTouchCountSize;//タッチ待ちまでに表示した文字数
		int		cursAlpha;
		boolean	cursAlphaFlag;
		int wattr;
		int wsize;
		int wx,wy;
		int wa;
		int tagFd;			//<FDIN>等のフェード量
	};

	/**
	 * One run of text drawn with one color, size and attribute set. Its w-prefixed fields are
	 * working values that draw changes every frame while an animation is in progress.
	 */
	class AStr{
		int x,		y;
		int size;
		int r,g,b,a;
		int attr;	//A_EACH等の属性
		int wattr;
		int wsize,wx,wy,wa;
		int wTagRepUDCt;//<REPUD><REPLR>
		int wTagDelayCt;//<DELAY>
		int wTagFd;			//<FDIN>
		//----------------------------------
		String	s;
		/**
		 * A width of 0 marks an empty run. addNew and addNewLine reuse such a run instead of
		 * appending, and draw, addLog and doneTextAnimation skip it.
		 */
		int		width, height;	//文字列の幅・高さ
		//----------------------------------
		AStr(){};
		AStr(tState pst){
			a = 0xff;
			s = "";
			copyFromTextState(pst);
		};
		void dealloc(){s = null;};
		/**
		 * Called when an attribute span continues into another run, either through the
		 * one-character-per-run split or after a line break. Each such run gets a fresh random
		 * start offset or size. For the wave tags it gets a phase counter 2 higher than the
		 * previous run, so the wave travels along the text. Fades restart at fully clear or fully
		 * opaque.
		 */
		void setAttrAfter2ndChar(tState pst){
			if(U.B1(attr, A_MVFROMR)) {
				int ww = CTextVP.this.width();
				int hh = CTextVP.this.height();
				wx = U.rnd(-ww, ww);
				wy = U.rnd(-hh, hh);
			}
			if(U.B1(attr, A_ZOOMFROMRND)) {
				wsize = U.rnd(4, size*4);
			}
			if(U.B1ANY(attr, A_REPLR|A_REPUD)){
				pst.tagRepUDBaseCt += 2;
				pst.tagRepUDCt = pst.tagRepUDBaseCt;
			}
			if(U.B1ANY(attr, A_FDIN|A_FDINOUT)){
				wa = 0x00;
			}
			if(U.B1(attr, A_FDOUT)){
				wa = 0xff;
			}
		};
		/**
		 * The height comes from the new size, so a run's height always matches its own font.
		 */
		void copyFromTextState(tState pst){
			r 		= pst.r;
			g 		= pst.g;
			b 		= pst.b;
			size 	= pst.size;
			attr 	= pst.attr;
			height	= fontHeight(size) + CTXT_LINE_SPACE;
			// The pending w values are copied only when an attribute other than EACH or FAST is
			// active. With EACH alone nothing is copied; with EACH|FDIN the fade values are
			// copied. Clearing DELAY from pst.wattr makes a pending delay flag apply only to the
			// first run that copies it.
			if(U.B1ANY(attr, ~(A_EACH | A_FAST))){
				wx 				= pst.wx;
				wy 				= pst.wy;
				wattr 			= pst.wattr;
				wsize 			= pst.wsize;
				wa 				= pst.wa;
				wTagRepUDCt 	= pst.tagRepUDCt;
				wTagDelayCt		= pst.tagDelayBaseCt;
				wTagFd			= pst.tagFd;
				pst.wattr 		&= ~A_DELAY;
			}
		};
	};

	/**
	 * One bit per animating tag. The bits are combined in mState.attr and AStr.attr, and
	 * ATTRINFO_BIT maps tag numbers 10 to 26 onto them.
	 */
	static final int A_EACH		= 0x0001;
	static final int A_DELAY	= 0x0002;
	static final int A_FAST 	= 0x0004;
	static final int A_VIB		= 0x0008;
	static final int A_MVFROMR	= 0x0010;
	static final int A_MVFROM	= 0x0020;
	static final int A_MVTO		= 0x0040;
	static final int A_REPUD	= 0x0080;
	static final int A_REPLR	= 0x0100;
	static final int A_ZOOMFROMRND= 0x0200;
	static final int A_ZOOMFROM	= 0x0400;
	static final int A_SHAKE	= 0x0800;
	static final int A_SHAKEFRAME = 0x1000;
	static final int A_SHINE	= 0x2000;
	static final int A_FDIN		= 0x4000;
	static final int A_FDOUT	= 0x8000;
	static final int A_FDINOUT	= 0x10000;
	// タグ番号ごとの属性ビット
	static final int ATTRINFO_BIT[] = {
		0
		,0
		,0
		,0
		,0
		,0
		,0
		,0
		,0
		,0
		,A_EACH
		,A_DELAY
		,A_FAST
		,A_VIB
		,A_MVFROMR
		,A_MVFROM
		,A_MVTO
		,A_REPUD
		,A_REPLR
		,A_ZOOMFROMRND
		,A_ZOOMFROM
		,A_SHAKE
		,A_SHAKEFRAME
		,A_SHINE
		,A_FDIN
		,A_FDOUT
		,A_FDINOUT
		,0
		,0
		,0
		,0
		,0
		,0
		,0
		,0
		,0
		,0
	};
	static final String CTXT_TAG_STR		= "<";
	static final int CTXT_TAG_CLOSE		= '>';
	static final int CTXT_TAG_LITERALCHR = '\'';
	static final String CTXT_TAG_LITERALSTR = "'";
	static final String CTXT_TAG_CLOSE_STR = ">";
	/**
	 * Its width is kept free at the right edge so that the two punctuation marks exempt from
	 * wrapping in appendChar can hang into that space.
	 */
	static final String CTXT_KINSOKUCHAR = "。";

	//tag
	static final int CTXT_TAG_TERM	= 47;	//'/'
	/**
	 * The first tag number whose entry in ATTRINFO_BIT is non-zero; tagBit2FNo starts its search
	 * here.
	 */
	static final int CTXT_TAG_ATTR_STARTNO	= 10;
	/**
	 * Tag numbers are indices into ATTRINFO_NAME. Index 0 holds the empty name, which is how "</>"
	 * matches and closes the most recent attribute.
	 */
	static final int CTXT_TAG_0 	= 0;
	static final int CTXT_TAG_A 	= 1;
	static final int CTXT_TAG_F 	= 2;
	static final int CTXT_TAG_AF 	= 3;
	static final int CTXT_TAG_R 	= 4;
	static final int CTXT_TAG_SIZE	= 5;
	static final int CTXT_TAG_C	= 6;
	static final int CTXT_TAG_CLR	= 7;
	static final int CTXT_TAG_TOUCH = 8;
	static final int CTXT_TAG_WAIT	= 9;
	static final int CTXT_TAG_EACH				= 10;
	static final int CTXT_TAG_DELAY = 11;
	static final int CTXT_TAG_FAST	= 12;
	static final int CTXT_TAG_VIB 	= 13;
	static final int CTXT_TAG_MVFROMR	= 14;
	static final int CTXT_TAG_MVFROM	= 15;
	static final int CTXT_TAG_MVTO				= 16;
	static final int CTXT_TAG_REPUD				= 17;
	static final int CTXT_TAG_REPLR				= 18;
	static final int CTXT_TAG_ZOOMFROMRND= 19;
	static final int CTXT_TAG_ZOOMFROM	= 20;
	// animation
	static final int CTXT_TAG_SHAKE 	= 21;
	static final int CTXT_TAG_SHAKEFRAME  = 22;
	static final int CTXT_TAG_SHINE		= 23;
	static final int CTXT_TAG_FDIN 		= 24;
	static final int CTXT_TAG_FDOUT 	= 25;
	static final int CTXT_TAG_FDINOUT 	= 26;
	static final int CTXT_TAG_VAL 		= 27;
	// sound
	static final int CTXT_TAG_PLAYSE	= 28;
	static final int CTXT_TAG_STOPSE	= 29;
	static final int CTXT_TAG_PLAYBGM	= 30;
	static final int CTXT_TAG_STOPBGM = 31;
	static final int CTXT_TAG_IMAGE	= 32;
	static final int CTXT_TAG_FILL	= 33;
	static final int CTXT_TAG_CSET	= 34;		//立ち絵
	static final int CTXT_TAG_CCLR	= 35;		//立ち絵
	static final int CTXT_TAG_SLIDE	= 36;

	/**
	 * Names are compared after the tag name is lower-cased, so "<SHAKE>" matches "shake". The
	 * order must match the CTXT_TAG_ numbers.
	 */
	static final String ATTRINFO_NAME[]={
		""	//0index
		,"a"	//1index
		,"f"
		,"af"
		,"r"
		,"size"
		,"c"
		,"clr"
		,"@"
		,"wait"
		,"each"
		,"delay"
		,"fast"
		,"vib"
		,"mvfromr"
		,"mvfrom"
		,"mvto"
		,"repud"
		,"replr"
		,"zoomfromrnd"
		,"zoomfrom"
		,"shake"
		,"shakeframe"
		,"shine"
		,"fdi"
		,"fdo"
		,"fdio"
		,"val"
		,"playse"
		,"stopse"
		,"playbgm"
		,"stopbgm"
		,"image"
		,"fill"
		,"cset"
		,"cclr"
		,"slide"
	};
	/**
	 * A tag name of 16 characters or more is rejected, and the '<' is then treated as text.
	 */
	static final int CTXT_TAG_MAX_NAMELEN	= 16;
	/**
	 * Copying of the parameter text stops at 511 characters, which leaves room for the terminator
	 * written after it.
	 */
	static final int CTXT_TAG_MAX_PARAMELEN	= 512;
	/**
	 * At most 20 comma-separated arguments are kept; any further ones are ignored.
	 */
	static final int CTXT_TAG_MAX_PARAMS	= 20;

/**
 * The size must stay a power of two so that masking wraps indices: (4095+1)&4095 gives 0.
 */
static final int CTXT_MAXCBUF			= 4096;
/**
 * Divided by 16, this gives the starting capacity of 32 for each tag stack.
 */
static final int CTXT_MAXSBUF			= 512;
static final int CTXT_MAXCBUF_MASK		= CTXT_MAXCBUF - 1;

	/**
	 * mArry holds the runs of the current page; mArryLog holds the back-log runs, positioned in
	 * log coordinates.
	 */
	UArrayList<AStr>   	mArry, mArryLog;
	/**
	 * The largest scroll offset allowed while the back-log is shown.
	 */
	int			mLogHeight;
	int			mTouchesPX,mTouchesPY;
	int			mTouchDownX,mTouchDownY;
	/**
	 * The log offset saved at touch-down. A drag scrolls relative to it.
	 */
	int			mArryLogOffset, mArryLogOffsetSave;
	/**
	 * Number of log entries appended when the back-log opens; setBackLogMode removes exactly that
	 * many when it closes.
	 */
	int			mAddLogN;
	Bitmap mImgCurs;
	Context		app;
	tState	 	mState;
	/**
	 * Each opening size, color or attribute tag pushes the previous value, and the matching
	 * closing tag pops it back.
	 */
	UStack 		mStkTagSize,mStkTagC,mStkTagA;	//<tag>専用
	/**
	 * Set by a long rightward swipe and cleared on the next touch-down. While it is set, touch
	 * waits are skipped and image transitions get a duration of 0.
	 */
	boolean fastForward;
	HashMap<String,Integer>	mTagValDic;
	HashMap<String,TagCSetInfo>	mTagCharDic;
	/**
	 * Circular buffer: cr is the read index and cw the write index. cr == cw means the buffer is
	 * empty, and add never lets cw catch up to cr.
	 */
	char		mC[]  = new char[CTXT_MAXCBUF];
	int			cr, cw;
	char		sName[]  = new char[CTXT_TAG_MAX_NAMELEN];
	char		sParam[] = new char[CTXT_TAG_MAX_PARAMELEN];
	//tag
	CImageVP		 	mImgVP;
	/**
	 * The amount the cursor alpha changes each frame, in either direction.
	 */
	int		CTXT_CURS_BLINK;	//カーソル点滅のアルファ増減量
	//slide
	String mSlideFile;
	static final int SLIDE_AUTO_TIME = 5000;	//ミリセコンド
	/**
	 * Frames left before the slide advances on its own in auto mode.
	 */
	int	mSlideAutoCounter;
	int	mSlideNowNo, mSlideStartNo, mSlideEndNo;
	CImageButtonVP mSlideL, mSlideR;
	//----------------------------------
	static final int WAIT_TIME		= 0x0001;
	static final int WAIT_EVERY		= 0x0002;
	static final int WAIT_TEXT_ANIM	= 0x0004;
	static final int WAIT_CLR		= 0x0010;
	static final int WAIT_BACKLOG	= 0x0020;
	static final int WAIT_IMAGE_ANIM= 0x0040;
	static final int WAIT_MENU		= 0x0080;
	static final int WAIT_SLIDE		= 0x0100;
	static final int WAIT_TOUCH		= 0x0008;
	static final int WAIT_HALT		= 0x0400;
	static final int WAIT_ETC		= 0x0200;



	//----------------------------------
	//	init
	//----------------------------------
	public CTextVP(){}
	/**
	 * Both view constructors use a default font size of 22.
	 */
	public CTextVP(CView pparent)				{super(pparent);initCTextVP(22);}
	public CTextVP(CView pparent,int px,int py,int pw,int ph){super(pparent,px,py,pw,ph);initCTextVP(22);}
	public void 	initCTextVP(int defaultsize)
	{
		// mState must exist before resetStatus and resetAStrArray run, because both read it. The
		// stacks are seeded with the default size, white and no attribute.
		mDefaultFontSize = defaultsize;
		mState 			= new tState();
		mStkTagSize = new UStack(CTXT_MAXSBUF/16,defaultsize);
		mStkTagC 	= new UStack(CTXT_MAXSBUF/16,Color.rgb(255,255,255));
		mStkTagA 	= new UStack(CTXT_MAXSBUF/16,0);
		resetStatus();
		resetAStrArray();
		resetLogAStrArray();
		//
		mImgCurs 	= null;
		mTagValDic 		= new HashMap<String,Integer>();
		mTagCharDic 	= new HashMap<String,TagCSetInfo>();
		// With an FPS value of 30 the divisor is 20 and the step is 12, so the cursor goes from
		// opaque to clear in about 21 frames.
		CTXT_CURS_BLINK = 0xff / (mV.FPS*2/3);
	};
	@Override
	public void		dealloc()
	{
		// Drops every collection and image reference this part holds before the parent releases
		// its own resources.
		mImgCurs 		= null;
		mArry 			= null;
		mArryLog 		= null;
		mStkTagSize 	= null;
		mStkTagC 		= null;
		mStkTagA 		= null;
		mTagValDic 		= null;
		mTagCharDic 	= null;
		mImgVP = null;
		super.dealloc();
	};
	//----------------------------------
	//	setter
	//----------------------------------
	public void 	setTagImageVP(CImageVP pp){
		// The name set here is the one eventWipeEnd checks, so only wipes from this image part
		// clear WAIT_IMAGE_ANIM.
		mImgVP = pp;
		mImgVP.setName("ImgADVP");
	}
	public void 	setLineSpace(int ph){
		CTXT_LINE_SPACE = ph;
		// Only ever raises maxLineHeight, so the line in progress never gets shorter.
		mState.maxLineHeight = Math.max(mState.maxLineHeight, fontHeight(mState.size)+CTXT_LINE_SPACE);
	}
	public void 	setMagCharImage(int pparcent){
		CTXT_MAG_CHARIMAGE = pparcent;
	}
	// 表示中の文字列をログへ追加し、追加した件数を返す
	int	addLog(){
		// First trims the old log. Walking from the newest entry, it adds the height of each
		// distinct row. Once the total reaches 1600 px, older entries are dropped and the rest are
		// shifted so the first one starts at y 0. Then it appends copies of the page.
		int lastYBk=-1,areaHeight=0,addCount=0;
		for(int i = mArryLog.size()-1; 0 <= i ; i--){
			AStr st = mArryLog.get(i);

			if(lastYBk != st.y){
				areaHeight += st.height;
				lastYBk=st.y;
			}
			if(1600 <= areaHeight){
				mArryLog.removeSize(0, i);
				int zurashi = mArryLog.get(0).y;
				for(int nn=0; nn < mArryLog.size(); nn++)
				{	mArryLog.get(nn).y -= zurashi;	}
				break;
			}
		}
		int nkezuri=mArry.size();
		// The trailing empty run that resetAStrArray or addNew leaves behind is not copied.
		if(mArry.lastObject().width == 0){	//最後の空要素は除く
			nkezuri--;
		}
		if(0 < nkezuri){
			int lasty;
			AStr st 	= mArryLog.lastObject();
			// Maps page y to log y. For example, if the first run is at y 10 and the last log
			// entry ends at 218, a page run at y 10 lands at 10 + 208 + 10 = 228 after the margin
			// is added.
			lasty 		= -mArry.get(0).y;
			if(null != st){	lasty += st.y + st.height;	}

			for(int i=0; i < nkezuri; i++){
				AStr st2 	= mArry.get(i);
				st 			= new AStr();
				st.s		= st2.s;
				st.size 	= st2.size;
				// Copies drop all attributes and use full alpha, so the log shows the text in its
				// final state.
				st.attr 	= 0;
				st.width 	= st2.width;
				st.height 	= st2.height;
				st.x 		= st2.x;
				st.y 		= st2.y + lasty + CTXT_MARGINY;
				st.a = 0xff;
				st.r 		= st2.r;st.g = st2.g;st.b = st2.b;
				mArryLog.add(st);
				addCount++;
			}
			{
				// A blank separator run, 8 px taller than the line spacing, is placed after the
				// last copied run to mark the page boundary. It is counted in the return value so
				// that leaving the back-log removes it too.
				AStr stSep = new AStr();
				stSep.s		= "";
				stSep.size 	= st.size;
				stSep.attr 	= 0;
				stSep.width 	= 0;
				stSep.height 	= CTXT_LINE_SPACE + 8;
				stSep.x 		= CTXT_MARGINX;
				stSep.y 		= st.y + st.height;
				mArryLog.add(stSep);
				addCount++;
			}
		}
		return addCount;
	}
	String tagFNo2Name(int pfno){
		if(pfno >= CTXT_TAGSN){
			return "UnknownTag";
		}
		return ATTRINFO_NAME[pfno];
	}
	int tagBit2FNo(int pbit){
		{for( int i = CTXT_TAG_ATTR_STARTNO; i < CTXT_TAGSN; i++){
			if(ATTRINFO_BIT[i]== pbit){
				return i;
			}
		}}
		return 0;
	}
	String tagBit2Name(int pbit){
		return tagFNo2Name(tagBit2FNo(pbit));
	}
	/**
	 * Both helpers advance cr with wraparound; inccrChr returns the character at the new position.
	 */
	void inccr(){
		cr = addc(cr, 1);
	}
	char inccrChr(){
		cr = addc(cr, 1);
		return mC[cr];
	}
	int cbufferedSize(){
		// Example: with cr 4090 and cw 6, there are 4096 - 4084 = 12 unread characters.
		if(cr < cw) return cw-cr;
		if(cr > cw) return CTXT_MAXCBUF - (cr-cw);
		return 0;//==
	}
	private void resetStatus(){
		// Touch auto-mode fields, cursor state and the pending w values are left unchanged.
		mState.attr 				= 0;
		mState.waitPriorityThanFast = false;
		mState.size 				= mDefaultFontSize;
		mState.b = mState.g 		= mState.r = 0xff;
		setFontSize(mDefaultFontSize);
		mState.maxLineHeight 		= fontHeight(mDefaultFontSize)+CTXT_LINE_SPACE;
		mState.drawOffsetSmoothScroll = mState.drawOffset = 0;
		mState.waitState 			= 0;
		mState.tagFastChar 			= 0;
		mState.tagShakeFrameX 		= mState.tagShakeFrameY = 0;
		mState.tagRepUDCt 			= mState.tagRepUDBaseCt  = 0;
		mState.tagDelayBaseCt  		= 0;	//delay
		mState.tagWaitCt			= mState.tagWaitFPS = 0;	//wait
		mState.tagClrKind			= 0;
	}
	private void resetAStrArray(){
		// Always leaves exactly one empty run at the top-left margin, so lastObject is never null
		// for addNew, appendChar or tagCode.
		if(mArry!=null){
			for(int i=0;i<mArry.size();i++)
				mArry.get(i).dealloc();
			mArry.clear();
		}
		else
			mArry = new UArrayList<AStr>();
		AStr st 	= new AStr(mState);
		st.x 		= CTXT_MARGINX + 0;
		st.y 		= CTXT_MARGINY + 0;
		mArry.add(st);
	}
	private void resetLogAStrArray(){
		if(mArryLog!=null){
			for(int i=0;i<mArryLog.size();i++)
				mArryLog.get(i).dealloc();
			mArryLog.clear();
		}
		else
			mArryLog = new UArrayList<AStr>();

	}
	public int		getTextTotalHeight(UArrayList<AStr> pstrpv){
		// Runs are appended in increasing y order, so the bottom of the last entry is the total
		// height.
		int NN = pstrpv.size();
		if(0 < NN){
			NN--;
			AStr	st = pstrpv.get(NN);
			return st.y + st.height;
		}
		return 0;
	}
	// cr位置のタグを解析・実行する。タグとして処理できなければcrを戻してfalse
	boolean tagCode(){
		// Called by update with cr on the character just after '<'. The name runs until '>', a
		// space or '='; the parameters run until a '>' outside single quotes. A newline right
		// after a tag is consumed, so tags on a line of their own leave no empty line. Returning
		// false tells update to output '<' as text.
		String ss[] =new String[CTXT_TAG_MAX_PARAMS];
		int nstart = cr;
		char ch = mC[cr];
		int	nn=0,np=0,nargs=0,iaddAttr=0;
		boolean fCloseTag;	//閉じタグ</...>ならtrue
		// "<<" consumes the second '<' and returns false, so update outputs a single '<'.
		if(ch == '<'){inccr();return false;	}	//"<<"はリテラル'<'
		if(ch == CTXT_TAG_TERM){
			ch = inccrChr();
			// "<//" starts a comment that runs to the next '>' and swallows a following line
			// break.
			if(ch == CTXT_TAG_TERM){	//"<//...>"はコメント
				while(inccrChr() != CTXT_TAG_CLOSE);
				// Consumes a line ending after the comment: one character for '\n', two for '\r'.
				if((ch=inccrChr()) == '\n')		inccr();
				else if(ch=='\r'){				inccr();inccr();}
				return true;
			}
			fCloseTag = true;
		}
		else{
			fCloseTag = false;
		}
		while(nn< CTXT_TAG_MAX_NAMELEN)
		{
			if(ch == CTXT_TAG_CLOSE){
				ch = inccrChr();
				// After "<@>" the newline is kept, so a touch wait at the end of a line still
				// breaks the line.
				if(nn != 1 || sName[0] != '@'){
					if(ch == '\n')		inccr();
					else if(ch=='\r'){	inccr();inccr();}
				}
				break;
			}
			if(ch == ' ' || ch == '='){
				ch = inccrChr();
				boolean inLiteral = false;	//'...'の中の'>'は閉じとしない
				while(true){
					sParam[np++]=ch;
					ch = inccrChr();
					// Quotes toggle literal mode: in <x 'a>b'> the inner '>' does not close the
					// tag.
					if(ch == CTXT_TAG_LITERALCHR){
						inLiteral = !inLiteral;
					}
					if(ch == CTXT_TAG_CLOSE && !inLiteral){
						if((ch=inccrChr()) == '\n')		inccr();
						else if(ch=='\r'){				inccr();inccr();}
						break;
					}
					if(np >= CTXT_TAG_MAX_PARAMELEN - 1)	break;
				}
				break;
			}
			sName[nn++] = ch;
			ch = inccrChr();
		}
		if(CTXT_TAG_MAX_NAMELEN <= nn){//タグ名が長すぎる
			cr = nstart;
			return false;
		}
		sName[nn] = sParam[np] = 0;
		// Names are matched case-insensitively.
		String strpv = new String(sName,0,nn).toLowerCase();
		if(np> 0){
			String strparam = new String(sParam,0,np);
			// StringTokenizer skips empty tokens, so "1,,2" gives two arguments rather than three.
			StringTokenizer st =new StringTokenizer(strparam,",");
			while(st.hasMoreTokens() && nargs < CTXT_TAG_MAX_PARAMS){
				ss[nargs] = st.nextToken();
				nargs++;
			}
		}
		// Many cases below test st.width == 0: if the current run is still empty, pending values
		// go straight onto it; otherwise they wait in mState for the next run.
		AStr st = mArry.lastObject();
		for(nn = 0; nn< CTXT_TAGSN; nn++)
		{
			if(strpv.equals(ATTRINFO_NAME[nn]))
			{
				// 名前なしの閉じタグは直前に積んだ属性を閉じる
				switch((nn==0 && mState.attr!=0) ? tagBit2FNo(mStkTagA.pop()) : nn)
				{
					case CTXT_TAG_A:
						// a, f and af are accepted only as closing tags. The opening forms restore
						// cr and are output as text.
						if(!fCloseTag)	{cr = nstart;return false;	}
						mStkTagA.reset();
						tagA();
						break;
					case CTXT_TAG_F:
						if(!fCloseTag)	{cr = nstart;return false;	}
						tagF();
						break;
					case CTXT_TAG_AF:
						if(!fCloseTag)	{cr = nstart;return false;	}
						mStkTagA.reset();
						tagA();
						tagF();
						break;
					case CTXT_TAG_R:{//ルビ
							// A ruby run in size 9 and a fixed pale-yellow color, placed just past
							// the end of the current run and raised above it. It is inserted at
							// the current run's index, so it comes before that run in the list,
							// and it keeps only the DELAY attribute.
							AStr st1 	= new			AStr(mState);
							st1.size 	= 9;
							st1.height	= fontHeight(9);
							st1.width 	= stringWidth(ss[0], 9);
							st1.x 		= st.x + st.width;
							st1.y 		= st.y - st1.height + 6;
							st1.s 		= ss[0];
							st1.r 	= 0x00ff;
						    st1.g 	= 0x00ff;
						    st1.b 	= 0x00d0;
							st1.a 		= 0xff;
							st1.attr = mState.attr & A_DELAY;
							if((mState.attr & A_DELAY) != 0)	st1.wTagDelayCt = mState.tagDelayBaseCt;
							mArry.add(mArry.indexOf(st),st1);
						break;
					}
					case CTXT_TAG_SIZE:{
						int	nsize;
						// The opening tag pushes the current size. The closing tag pops it,
						// falling back to the default when the popped value is 6 or less.
						if(!fCloseTag){
							mStkTagSize.push(mState.size);
							nsize	= U.atoi(ss[0]);
						}
						else{
							nsize	= mStkTagSize.pop();
							if(nsize<=6)		nsize		   = mDefaultFontSize;
						}
						tagSize(nsize);
						}break;
					case CTXT_TAG_C:
						// Colors are pushed packed as RGB and unpacked by tagC(int) when the
						// closing tag pops them.
						if(!fCloseTag){
							mStkTagC.push(Color.rgb(mState.r, mState.g, mState.b));
							tagC(U.atoi(ss[0]), U.atoi(ss[1]), U.atoi(ss[2]));
						}
						else	tagC(mStkTagC.pop());
						break;
					case CTXT_TAG_CLR:
						// The clear kind is remembered, so a later <clr> without an argument
						// repeats the previous effect.
						if(nargs>0)		mState.tagClrKind=U.atoi(ss[0]);
						tagClr(mState.tagClrKind, true);
						break;
					case CTXT_TAG_TOUCH:
						tagTouch();
						if(debug(0x2)){
							dbgAStr(mArry);
						}
						break;
					case CTXT_TAG_WAIT:
						// With a time argument, the opening tag pauses after every character
						// (WAIT_EVERY) and takes priority over fast mode. Without an argument it
						// waits for text animations to finish. The closing tag with a time is a
						// single pause; without one it cancels timed waits.
						if(!fCloseTag){
							if(nargs>0)
							{
								mState.waitPriorityThanFast = true;
								mState.waitState |= WAIT_EVERY|WAIT_TIME;
								mState.tagWaitFPS = mState.tagWaitCt= U.INTms2FPS(mV.FPS, U.atoi(ss[0]));
							}
							else{
								mState.waitState |= WAIT_TEXT_ANIM;
							}
						}
						else{
							mState.waitPriorityThanFast = false;
							if(nargs>0)
							{
								mState.waitState &=~(WAIT_EVERY);
								mState.waitState |= WAIT_TIME;
								mState.tagWaitFPS = mState.tagWaitCt= U.INTms2FPS(mV.FPS, U.atoi(ss[0]));
							}
							else{
								mState.waitState &=~(WAIT_EVERY|WAIT_TIME);
								mState.tagWaitCt = 0;
								mState.tagWaitFPS = 0;
							}
						}
						break;
					case CTXT_TAG_EACH:
						// Skips the attribute change when EACH is already in the requested state.
						if(!fCloseTag ? U.B1(mState.attr, A_EACH) : U.B0(mState.attr, A_EACH)){
							break;	//既に同じ状態
						}
						iaddAttr = A_EACH;
						break;
					case CTXT_TAG_DELAY:
						if(!fCloseTag){
							mState.tagDelayBaseCt 	= U.INTms2FPS(mV.FPS, U.atoi(ss[0]));
							// Attaches the delay to the empty current run. Otherwise mState.wattr
							// carries it to the next run, and copyFromTextState clears it after
							// that one use.
							if(st.width == 0){
								st.wattr |= A_DELAY;
								st.wTagDelayCt		= mState.tagDelayBaseCt;
							}
							else{
								mState.wattr |= A_DELAY;
							}
						}
						else{
							mState.tagDelayBaseCt = 0;
						}
						iaddAttr = A_DELAY;
						break;
					case CTXT_TAG_FAST:{
						mState.tagFastChar = 0;
						if(!fCloseTag){
							if(nargs> 0)	{
								// The optional argument is the character that still counts toward
								// update's budget during fast mode; a backslash stands for a line
								// break.
								mState.tagFastChar = ss[0].charAt(0);
								if(mState.tagFastChar=='\\')	mState.tagFastChar = '\n';
							}
							mState.waitPriorityThanFast = false;
						}
						iaddAttr = A_FAST;
						}break;
					case CTXT_TAG_MVFROMR:{
						if(!fCloseTag){
							int nn1				= width();
							int nn2				= height();
							// The random start offset can be anywhere within plus or minus the
							// part's width and height.
							mState.wx 			= U.rnd(-nn1,nn1);
							mState.wy 			= U.rnd(-nn2,nn2);
							if(st.width == 0){
								st.wx 				= mState.wx;
								st.wy 				= mState.wy;
							}
						}}
						iaddAttr = A_MVFROMR;
						break;
					case CTXT_TAG_MVFROM:
						if(!fCloseTag){
							mState.wx 			= U.atoi(ss[0]);
							mState.wy 			= U.atoi(ss[1]);
							if(st.width == 0){
								st.wx 				= mState.wx;
								st.wy 				= mState.wy;
							}
						}
						iaddAttr = A_MVFROM;
						break;
					case CTXT_TAG_MVTO:
						if(!fCloseTag){
							if(nargs > 0){
								mState.wx 			= U.atoi(ss[0]);
								// The target y includes drawOffset, so it is in page coordinates.
								// Without arguments the target is near the middle of the view.
								mState.wy 			= U.atoi(ss[1])+mState.drawOffset;
							}
							else{
								mState.wx 			= (width())/2-8;
								mState.wy 			= (height()-mState.maxLineHeight)/2 + mState.drawOffset;
							}
							if(st.width == 0){
								st.wx 				= mState.wx;
								st.wy 				= mState.wy;
							}
						}
						iaddAttr = A_MVTO;
						break;
					case CTXT_TAG_REPUD:
						iaddAttr = A_REPUD;
						break;
					case CTXT_TAG_REPLR:
						iaddAttr = A_REPLR;
						break;
					case CTXT_TAG_ZOOMFROMRND:
						iaddAttr = A_ZOOMFROMRND;
						if(!fCloseTag){
							mState.wsize 		= U.rnd(4,mState.size*4);
							if(st.width == 0){
								st.wsize			= mState.wsize;
							}
						}
						break;
					case CTXT_TAG_ZOOMFROM:
						if(!fCloseTag){
							mState.wsize 		= U.atoi(ss[0]);
							if(st.width == 0){
								st.wsize 			= mState.wsize;
							}
						}
						iaddAttr = A_ZOOMFROM;
						break;
					case CTXT_TAG_SHAKE:
						iaddAttr = A_SHAKE;
						break;
					case CTXT_TAG_SHAKEFRAME:
						iaddAttr = A_SHAKEFRAME;
						if(!fCloseTag){
							// Saves mX and mY so the closing tag can restore them after draw has
							// jittered them.
							mState.tagShakeFrameX = mX;
							mState.tagShakeFrameY = mY;
							break;
						}
						// Cleared right away so draw stops jittering before the attribute update
						// below.
						mState.attr &= ~A_SHAKEFRAME;
						mX = mState.tagShakeFrameX;
						mY = mState.tagShakeFrameY;
						break;
					case CTXT_TAG_SHINE:
						iaddAttr = A_SHINE;
						break;
					case CTXT_TAG_FDIN:
						if(!fCloseTag){
							mState.wa 			= 0x00;
							// The per-frame step is 255 divided by the fade length in frames, with
							// 800 ms when no length is given; 24 frames give a step of 10. A fade
							// longer than 255 frames steps by 1, so it still ends.
							mState.tagFd = Math.max(1, 0xff / (U.INTms2FPS(mV.FPS, nargs > 0 ? U.atoi(ss[0]) : 800)));
							if(st.width == 0){
								st.wa 				= 0x00;
								st.wTagFd			= mState.tagFd;
							}
						}
						iaddAttr = A_FDIN;
						break;
					case CTXT_TAG_FDOUT:
						if(!fCloseTag){
							mState.wa 			= 0xff;
							mState.tagFd = Math.max(1, 0xff / (U.INTms2FPS(mV.FPS, nargs > 0 ? U.atoi(ss[0]) : 800)));
							if(st.width == 0){
								st.wa 				= 0xff;
								st.wTagFd			= mState.tagFd;
							}
						}
						iaddAttr = A_FDOUT;
						break;
					case CTXT_TAG_FDINOUT:
						if(!fCloseTag){
							// The wattr bit marks the fade-in phase, and draw flips it at each end
							// so the run fades in and out indefinitely.
							mState.wattr |= A_FDINOUT;
							mState.wa 			= 0x00;
							mState.tagFd = Math.max(1, 0xff / (U.INTms2FPS(mV.FPS, nargs > 0 ? U.atoi(ss[0]) : 800)));
							if(st.width == 0){
								st.wa 			= 0x00;
								st.wattr 		|= A_FDINOUT;
								st.wTagFd 		= mState.tagFd;
							}
						}
						else{
							mState.wattr &= ~A_FDINOUT;
						}
						iaddAttr = A_FDINOUT;
						break;
					case CTXT_TAG_VAL:
						if(nargs > 0)   tagVal(ss[0]);
						else this.tagValReset();
						break;
					case CTXT_TAG_PLAYSE:
						tagPlaySE(ss[0]);
						break;
					case CTXT_TAG_STOPSE:
						tagStopSE();
						break;
					case CTXT_TAG_PLAYBGM:
						// The channel argument defaults to 0, and the stop tag below defaults to 0
						// and 2000.
						tagPlayBGM(ss[0], nargs < 2 ? 0 : U.atoi(ss[1]));
						break;
					case CTXT_TAG_STOPBGM:
						tagStopBGM(nargs < 1 ? 0 : U.atoi(ss[0]), nargs < 2 ? 2000 : U.atoi(ss[1]));
						break;
					case CTXT_TAG_IMAGE:{
						// The effect defaults to 1; tagImage and tagFill add 1 before passing it
						// on.
						int efct = 1;
						if(nargs > 1)	efct = U.atoi(ss[1]);
						tagImage(ss[0], efct);
						break;
					}
					case CTXT_TAG_FILL:{
						// Defaults to opaque black. At least three arguments are needed to change
						// the color; the fourth is alpha and the fifth is the effect.
						int rr = 0,gg = 0,bb = 0,aa = 0xff,efct=1;
						if(nargs >= 3){
							rr = U.atoi(ss[0]);
							gg = U.atoi(ss[1]);
							bb = U.atoi(ss[2]);
							if(nargs > 3){
								aa = U.atoi(ss[3]);
								if(nargs > 4)
									efct = U.atoi(ss[4]);
							}
						}
						tagFill(rr,gg,bb,aa,efct);
						break;
					}
					case CTXT_TAG_CSET:
						tagCSet(app,ss[0], ss[1], ss[2].charAt(0),ss[3].charAt(0));
						break;
					case CTXT_TAG_CCLR:
						if(nargs<1)	tagCClr();
						else tagCClr(ss[0]);
						break;
					case CTXT_TAG_SLIDE:
						tagSlide(ss[0], U.atoi(ss[1]), U.atoi(ss[2]));
						break;
					default:
						break;
				}
				// Applies to every attribute tag. Opening sets the bit and pushes it, then marks
				// the empty run or starts a new one. Closing clears the bit and starts a new run,
				// so the text before it keeps the attribute.
				if(iaddAttr!=0){
					if(!fCloseTag){
						mState.attr 	= U.B1SET(mState.attr, iaddAttr);
						mStkTagA.push(iaddAttr);
						if(st.width == 0)	st.attr 	|= iaddAttr;
						else				addNew();
					}
					else{
						mState.attr 	= U.B0RESET(mState.attr, iaddAttr);
						addNew();
					}
				}
				return true;
			}
		}
		// Unknown names go to tagUserCommand with a copy of the arguments. It returns false in
		// this class, so such tags are output as text.
		if(tagUserCommand(!fCloseTag,strpv,U.createCopy(ss))){
			return true;
		}
		cr = nstart;
		return false;
	}
	void clrReset(boolean addlogflag)
	{
		// Also sets both buffer indices to 0, which discards any unread text.
		mStkTagA.reset();
		resetStatus();
		tagClr(0,addlogflag);
		cw = cr = 0;
	}
	public void clr()
	{
		// Discards all runs and scrolls back to the top.
		resetAStrArray();
		mState.drawOffsetSmoothScroll = mState.drawOffset = 0;
	}
	void tagSize(int pnsize)
	{
		// If the current line is still empty at the margin, the run is resized in place and
		// maxLineHeight is set to its new height, which may be smaller. Otherwise a new run
		// starts, and maxLineHeight only grows: 22 to 30 raises it, 30 to 22 does not.
		if(mState.size != pnsize){
			boolean bnewpage = true;
			AStr st = mArry.lastObject();
			if(st.x == CTXT_MARGINX && st.width== 0 ){
				bnewpage = false;
				st.size = mState.size = pnsize;
				st.height = fontHeight(st.size)+CTXT_LINE_SPACE;
				mState.maxLineHeight = st.height;
			}
			if(bnewpage){
				mState.size = pnsize;
				st = addNew();
				if(st.height > mState.maxLineHeight){
					mState.maxLineHeight = st.height;
				}
			}
		}
	}
	void tagC(int pnr,int png,int pnb)
	{
		if(mState.r != pnr || mState.g != png || mState.b != pnb ){
			mState.r = pnr; mState.g = png; mState.b = pnb;
			addNew();
		}
	}
	void tagC(int pnrgb)
	{
		// Unpacks a packed color: 0xFF8000 gives r 255, g 128, b 0.
		int pnr = ((pnrgb)>>16)&0xff;
		int png = (pnrgb>>8)&0xff;
		int pnb = pnrgb&0xff;
		if(mState.r != pnr || mState.g != png || mState.b != pnb ){
			mState.r = pnr; mState.g = png; mState.b = pnb;
			addNew();
		}
	}
	// 画面クリア。pparam!=0なら表示中の文字に消去アニメを付け、終了後にクリアする
	void tagClr(int pparam,boolean addlogflag)
	{
		// Runs entirely above the scrolled view are left as they are, and scanning stops at the
		// first run more than 100 px below its bottom. Each visible run's attributes are replaced
		// by an exit animation. WAIT_CLR makes update call clr once doneTextAnimation reports
		// completion.
		if(addlogflag)	addLog();
		if(pparam==0)	clr();
		else {
			mState.waitState |= WAIT_CLR | WAIT_TEXT_ANIM;
			int nn = mState.drawOffsetSmoothScroll;
			int	nnn = nn + height() + 100;
			int	nnn2				= 0;
			for(int i = 0; i < mArry.size(); i++)
			{
				AStr st = mArry.get(i);
				if(st.width == 0 || (st.y + st.height) <= nn)
				{
				}
				else if((st.y)> nnn)	//画面外
				{
					return;
				}
				else{
					if(pparam==1){	//フェードアウト
						st.attr = A_FDOUT;
						st.wTagFd			= 0xff/(U.INTms2FPS(mV.FPS, 300));
						st.wa 				= st.a;
					}
					else if(pparam==2){
						// The run is moved down 100 px with a start offset of -100, so it is first
						// drawn where it was and then drifts down as it fades.
						st.attr = A_MVFROM | A_FDOUT;
						st.wTagFd			= 0xff/(U.INTms2FPS(mV.FPS, 500));
						st.wa 				= st.a;
						st.wx 				= 0;
						st.wy 				= -100;
						st.y 				+= 100;
					}
					else if(pparam==3){
						// Drifts 200 px to the right while fading.
						st.attr = A_MVFROM | A_FDOUT;
						st.wTagFd			= 0xff/(U.INTms2FPS(mV.FPS, 500));
						st.wa 				= st.a;
						st.wx 				= -200;
						st.wy 				= 0;
						st.x 				+= 200;
					}
					else if(pparam==4){	//LR
						st.attr = A_MVFROM | A_FDOUT;
						st.wTagFd			= 0xff/(U.INTms2FPS(mV.FPS, 500));
						st.wa 				= st.a;
						// Counts visible runs: odd ones drift 400 px right, even ones 400 px left.
						nnn2++;
						if((nnn2&1)!=0){
							st.x 			+= 400;
							st.wx 			= -400;
							st.wy 			= 0;
						}
						else{
							st.x 			-= 400;
							st.wx 			= +400;
							st.wy 			= 0;
						}
					}
					else if(pparam==5){	//中央へ
						st.attr 			= A_MVTO | A_FDOUT;
						st.wTagFd			= 0xff/(U.INTms2FPS(mV.FPS, 500));
						// MVTO is turned into a slide in draw, so the run moves from its place
						// toward the centre while fading.
						st.wa 				= st.a;
						st.wx 				= (width()-st.width)/2;
						st.wy 				= (height()-st.height)/2+mState.drawOffset;
					}
				}
			}
		}

	}
	void tagTouch()
	{
		// During fast-forward, touch tags do not wait at all.
		if(false == !fastForward)return;
		mState.cursAlpha			= 0;
		mState.cursAlphaFlag		= (false);
		// In auto mode the wait lasts (characters shown × 90 + 600) ms; 20 characters give 2400
		// ms.
		if(mState.tagTouchAutoMode)	mState.tagTouchCount = U.INTms2FPS(mV.FPS, mState.tagTouchCountSize * 90 + 600);
		mState.waitState 			|= WAIT_TOUCH;
	}
	void tagTouchSetAutoMode(boolean pflg)
	{
		mState.tagTouchAutoMode = pflg;
		// Turning auto mode on while a touch wait is already active starts the countdown
		// immediately.
		if(false != pflg && 0!= (mState.waitState & WAIT_TOUCH)){
			mState.tagTouchCount = U.INTms2FPS(mV.FPS, mState.tagTouchCountSize * 90 + 600);
		}
	}
	void tagA()
	{
		// Clears every attribute and timed wait. The stack is reset by the caller in tagCode.
		mState.attr = 0;
		if(0 != (mState.waitState & (WAIT_TIME | WAIT_EVERY)))
			mState.waitState &= ~(WAIT_TIME | WAIT_EVERY);
		addNew();
	}
	void tagF()
	{
		tagC(255, 255, 255);
		tagSize(mDefaultFontSize);
	}
	//=====================================================
	// "名前=値" "名前+値" "名前-値"で変数を操作する
	void	tagVal(String p){
		// Example: with hp at 10, "hp+5" stores 15, "hp=3" stores 3, and "hp" alone stores the
		// current value, or 0 for a new name.
		int	valport = 0,nn=p.length();
		char op=0;
		int i=0;
		for(;i<nn;i++){
			op = p.charAt(i);
			if(op=='=' || op=='+' || op=='-'){
				break;
			}
		}
		String vkey = null;
		if(i>=nn)	vkey = p;
		else		vkey = p.substring(0, i);
		if(mTagValDic.containsKey(vkey))		valport = mTagValDic.get(vkey);
		// Steps past the operator, so the rest of the string is read as the operand.
		i++;
		if(op=='='){
			valport = U.atoi(p.substring(i, nn));
		}
		else if(op=='+'){
			valport += U.atoi(p.substring(i, nn));
		}
		else if(op=='-'){
			valport -= U.atoi(p.substring(i, nn));
		}
		mTagValDic.put(vkey, valport);

	}
	void	tagValReset(){
		mTagValDic.clear();
	}
	//=====================================================
	void	tagCSet(Context cxt,String name,String pimgstr,char xpos,char ypos){
		// Adds the image as a new part on layer 101, scaled by CTXT_MAG_CHARIMAGE and placed left,
		// right or centre and top, bottom or centre. Position letters are normalised to upper
		// case. Reusing a name deletes the old part first.
		Bitmap img = U.loadImage(cxt, pimgstr);
		int xx,yy,ww,hh;
		ww = img.getWidth() * CTXT_MAG_CHARIMAGE/100;
		hh = img.getHeight() * CTXT_MAG_CHARIMAGE/100;
		CImageVP ivp = new CImageVP(mV,0,0,ww,hh);
		mV.addParts(ivp, 101);
		ivp.setImage(img);
		if(xpos=='L' || xpos=='l'){	xx = 0;			xpos = 'L';}
		else if(xpos=='R' || xpos=='r'){		xx = mV.width() - ww;	xpos = 'R';}
		else{									xx = (mV.width()-ww)/2;	xpos = 'C';}
		if(ypos=='T' || ypos=='t'){	yy=0;			ypos = 'T';}
		else if(ypos=='B' || ypos=='b'){		yy=mV.height()-hh;	ypos = 'B';}
		else{									yy=(mV.height()-hh)/2;ypos = 'C';}
		ivp.setSize(xx,yy,ww,hh);
		//----------------------------------
		TagCSetInfo	info = mTagCharDic.get(name);
		if(info==null){
			info = new TagCSetInfo(pimgstr,ivp, xpos,ypos);
			mTagCharDic.put(name,info);
		}
		else{
			mV.delParts(info.vp);
			info.vp = ivp;
			info.file = pimgstr;
			info.xpos = xpos;
			info.ypos = ypos;
		}
	}
	void	tagCClr(String name){
		// Unknown names are ignored.
		TagCSetInfo	info = mTagCharDic.get(name);
		if(info==null){return;}
		mV.delParts(info.vp);
		mTagCharDic.remove(name);
	}
	void	tagCClr(){
		for(Map.Entry<String,TagCSetInfo> e : mTagCharDic.entrySet()){
			mV.delParts(e.getValue().vp);
		}
		mTagCharDic.clear();
	}
	void		tagImage(String file,int efct){
		int dur = 800;
		if(fastForward)	dur = 0;
		// eventWipeEnd clears the wait when the wipe finishes; this part registers itself as the
		// listener so that it receives the callback.
		mState.waitState |= WAIT_IMAGE_ANIM;
		mImgVP.addCImageVPEvent(this);	//自分を設定
		mImgVP.setImageFit(file, efct+1, dur, 0xff);
	}
	void		tagFill(int rr,int gg,int bb,int aa,int efct){
		int dur = 800;
		if(fastForward)	dur = 0;
		mState.waitState |= WAIT_IMAGE_ANIM;
		mImgVP.addCImageVPEvent(this);	//自分を設定
		mImgVP.setColor(Color.rgb(rr, gg, bb),efct+1, dur, aa);
	}
	@Override
	public void	eventWipeEnd(CImageVP fromVP){
		if("ImgADVP".equals(fromVP.name())){
			mState.waitState &= ~WAIT_IMAGE_ANIM;
			fromVP.delCImageVPEvent();
		}
	}
	// スライドの左右ボタン
	@Override
	public void eventClick(CImageButtonVP e)
	{
		// Going past the last slide ends the slideshow, removes both buttons and clears
		// WAIT_SLIDE. The right button shows the position: start 3, end 7 and current 5 give
		// "3/5". Each step resets the auto-advance timer.
		if(mSlideR == e){
			if(++mSlideNowNo > mSlideEndNo){
				mState.waitState &= ~WAIT_SLIDE;
				mV.delParts(mSlideL);
				mV.delParts(mSlideR);
				return;
			}
			if(mSlideNowNo > mSlideStartNo){
				mSlideL.setVisible(true);
			}
			mImgVP.setImageFit(mSlideFile+mSlideNowNo);	//画像を変える
			mSlideR.setButtonText(( mSlideNowNo-mSlideStartNo+1) + "/" + (mSlideEndNo-mSlideStartNo+1));		//ボタンテキストもかえる
			mSlideAutoCounter = U.INTms2FPS(mV.FPS, SLIDE_AUTO_TIME);
		}
		else if(mSlideL == e){
			if(mSlideNowNo <= mSlideStartNo)	return;
			if(--mSlideNowNo == mSlideStartNo){
				mSlideL.setVisible(false);
			}
			mImgVP.setImageFit(mSlideFile+mSlideNowNo);	//画像を変える
			mSlideR.setButtonText(( mSlideNowNo-mSlideStartNo+1) + "/" + (mSlideEndNo-mSlideStartNo+1));	//ボタンテキストもかえる
			mSlideAutoCounter = U.INTms2FPS(mV.FPS, SLIDE_AUTO_TIME);
		}
	}
	@Override
	public void eventMoved(CImageButtonVP e){
	}
	void		tagSlide(String file,int startno,int endno){
		// Slide images are named by appending the number to the file name, so "pic" with 3 gives
		// "pic3". The left button starts hidden because the first slide is showing.
		mSlideFile = file;
		mSlideNowNo	= mSlideStartNo = startno;
		mSlideEndNo = endno;
		mSlideAutoCounter = U.INTms2FPS(mV.FPS, SLIDE_AUTO_TIME);
		mImgVP.setImageFit(file+startno);	//画像を変える
		mState.waitState |= WAIT_SLIDE;
		Bitmap imgl = U.loadImage(app, "bt_left");
		Bitmap imgr = U.loadImage(app, "bt_right");
		mSlideL = new CImageButtonVP(mV,this,(0),(mV.height()-imgl.getHeight()),imgl, null, null);
		mSlideR = new CImageButtonVP(mV,this,(mV.width()-imgr.getWidth()),(mV.height()-imgr.getHeight()),imgr, null, "1/"+(endno-startno+1));
		mV.addParts(mSlideL, 300);
		mV.addParts(mSlideR, 300);
		mSlideL.setVisible(false);
	}
	/**
	 * The sound tags are parsed, but in this class these methods and tagUserCommand do nothing.
	 */
	void		tagPlaySE(String file){
	}
	void		tagStopSE(){
	}
	void		tagPlayBGM(String file,int cnum){}
	void		tagStopBGM(int chgminik,int stopdurationk){}
	boolean		tagUserCommand(boolean starttag,String name,String param[]){	return false;	}
	AStr		addNewLine(){
			// The list is capped by dropping its oldest run once it has more than 512.
			if(mArry.size() > 512){
				mArry.remove(0);
			}
		AStr st 	= mArry.lastObject();
		// Reuses an empty trailing run by moving it down one line. For example, y 10 with
		// maxLineHeight 28 gives 38. maxLineHeight then restarts at the new run's height.
		if(st!=null && st.width == 0){	//空の要素は再利用
			st.copyFromTextState(mState);
			st.x 	= CTXT_MARGINX;
			st.y 	+= mState.maxLineHeight;
			mState.maxLineHeight = st.height;
		}
		else{
			AStr stNew 		= new			AStr(mState);
			mArry.add(stNew);
			stNew.x 	= CTXT_MARGINX;
			stNew.y 	= st.y+mState.maxLineHeight;
			mState.maxLineHeight = stNew.height;
			st = stNew;
		}
		st.setAttrAfter2ndChar(mState);
		return st;
	}
	AStr		addNew(){
			// The new run starts right after the end of the last run, on the same row. The list
			// always holds at least one run, so sto is not null.
			if(mArry.size() > 512){
				mArry.remove(0);
			}
		AStr sto 	= mArry.lastObject();
		if(null != sto && sto.width == 0){	//空の要素は再利用
			sto.copyFromTextState(mState);
		}
		else{
			AStr st			= new			AStr(mState);
			mArry.add(st);
			st.x = (sto.x + sto.width);
			st.y = sto.y;
			sto = st;
		}
		return sto;
	}
	// 1文字追加する。自動改行した場合はtrue
	boolean		appendChar(char pch,boolean optionfleg){
		// Wraps before a character that would pass the right edge minus the width of "。", except
		// for "、" and "。" or when optionfleg is true.
		boolean fNewPage = false;
		if(pch == '\n'){	//line break
			addNewLine();
		}
		else{
			String s = ""+pch;
			int chrw = stringWidth(s, mState.size);
			AStr st = mArry.lastObject();
			if((optionfleg == false) && pch!='、' && pch!='。' && (st.x + st.width + chrw)
			>(width()-stringWidth(CTXT_KINSOKUCHAR))){	//句読点はぶら下げ
				st = addNewLine();
				fNewPage = true;
			}
			int	ny = st.y + st.height;
			// Scrolls so the current run's bottom is visible. With a height of 300 and a run at y
			// 310 of height 28, drawOffset becomes 38.
			if((ny)> mState.drawOffset + height()){
				int z = ny - height();
				if(z> mState.drawOffset){
					mState.drawOffset = z;
				}
			}
			st.s += s;
			st.width += chrw;
			// EACH combined with another attribute gives every character its own run, so each one
			// animates separately.
			if(U.B1( mState.attr, A_EACH) && U.B1ANY(mState.attr, ~A_EACH)){
				//<EACH>中は1文字ずつ別要素にする
				st = addNew();
				st.setAttrAfter2ndChar(mState);
			}
		}
		return fNewPage;
	}
	void		doTouch(){
		mState.waitState &= ~WAIT_TOUCH;
		// Resets the character count that sets the auto-mode touch delay.
		mState.tagTouchCountSize = 0;
	}
	boolean		doneTextAnimation(){
		//画面外は見ないで良い
		int np		= mState.drawOffsetSmoothScroll;
		int nnn		= np + height();
		for(int i = 0; i < mArry.size(); i++)
		{
			AStr st = mArry.get(i);
			if((st.width == 0) || ((st.y + st.height) <= np))
			{
			}
			else if((st.y)> nnn)
			{
				return(true);
			}
			else if(U.B1ANY(st.attr, ~(A_EACH|A_DELAY|A_FAST|A_REPUD|A_REPLR|A_SHAKE|A_SHINE|A_FDINOUT)))	return(false);
		}
		return true;
	}

	void 		drawCurs(){
		AStr st = mArry.lastObject();
		// The cursor goes after the last run, wrapping to the next line when it does not fit, and
		// the view scrolls to keep it visible.
		int xx = (st.x + st.width);
		int yy = st.y;
		if(xx+mImgCurs.getWidth() > width()){	xx = CTXT_MARGINX;yy += st.height + CTXT_LINE_SPACE;	}
		if((yy)+st.height > height()){
			int z = yy+st.height - height();
			if(z >mState.drawOffset){
				mState.drawOffset = z;
 			}
		}
	//-----------------------------------------------------
	int		n;
	// In auto mode the cursor stays opaque. Otherwise its alpha rises and falls between 0 and 255
	// by CTXT_CURS_BLINK per frame.
	if(mState.tagTouchAutoMode == true){
	 	mState.cursAlpha = 0xff;
	}
	else if(mState.cursAlphaFlag == true){
	 	n = mState.cursAlpha + CTXT_CURS_BLINK;
	 	if(n > 0xff){mState.cursAlpha = 0xff;mState.cursAlphaFlag= (false);}else{mState.cursAlpha = n;}
 	}
	else{
	 	n = mState.cursAlpha - CTXT_CURS_BLINK;
	 	if(n <= 0){mState.cursAlpha = 0;mState.cursAlphaFlag= (true);}else{mState.cursAlpha = n;}
 	}
	//-----------------------------------------------------
			pa.setAlpha(mState.cursAlpha);
			// Centres the cursor vertically within the line, minus the line spacing, in scrolled
			// coordinates.
			cv.drawBitmap(mImgCurs, (xx), (yy+(st.height-mImgCurs.getHeight()-CTXT_LINE_SPACE)/2 - mState.drawOffsetSmoothScroll), pa);
			pa.setAlpha(0xff);
	}

	// pdrawoffsetから高さpdrawarea分の文字列を属性アニメ付きで描く
	void	draw(UArrayList<AStr> pstrpv, int pdrawoffset, int pdrawarea)
	{
		// Runs are drawn in list order, and the loop ends at the first run whose top is below the
		// area. Each call also advances every visible run's animation by one frame.
		int np		= pdrawoffset;
		int nnn		= pdrawoffset + pdrawarea;
		int fontsize = fontSize(),fontsizewk;
		// 256 is outside the 0-255 range, so the first drawn run always sets the color.
		int cbk_r=256,cbk_g=256,cbk_b=256,cbk_a=256;
		int	di;
		int iAStrToWrite=0;
		AStr cp,cpc;
		for(iAStrToWrite = 0; iAStrToWrite < pstrpv.size(); iAStrToWrite++)
		{
			cp = pstrpv.get(iAStrToWrite);
			if((cp.y + cp.height)> np)
			{
				if((cp.y)> nnn)	//画面外
				{
					return;
				}
				if(cp.width != 0)
				{
	                int s_x = cp.x;
	                int s_y = cp.y;
					fontsizewk	= cp.size;
					int rr = cp.r, gg = cp.g, bb = cp.b,aa = cp.a;
					di = cp.attr & ~(A_EACH|A_FAST);	//描画に無関係な属性を除く
					if(di!=0){
						if(0 != (di & A_SHAKEFRAME) && 0 != (mState.attr & A_SHAKEFRAME)){
							mX = mState.tagShakeFrameX + U.rnd(-3,3);
							mY = mState.tagShakeFrameY + U.rnd(-3,3);
						}
						// The previous run's attributes let delays chain, so delayed runs appear
						// one after another.
						cpc = iAStrToWrite-1<0?null:pstrpv.get(iAStrToWrite-1);

						int di2  			= ((cpc==null)?0:cpc.attr);
						if((di & (A_MVTO))!= 0){
							if(0 != (di & (A_DELAY))){
								di &= ~A_DELAY;
								if((0 != (cp.wattr & A_DELAY) || 0 == (di2 & A_DELAY)) && --cp.wTagDelayCt <= 0){
									cp.attr = U.B0RESET(cp.attr, A_DELAY);
								}
							}
							else{
								// Once any delay is over, MVTO becomes MVFROM. The run is placed
								// at the target and its offset points back to where it was. For
								// example, x 100 with target 200 gives x 200 and wx -100, so it
								// slides from 100 to 200.
								cp.attr &= ~(A_MVTO);cp.attr |= (A_MVFROM);
								cp.x = cp.wx;cp.y = cp.wy;
								cp.wx = s_x - cp.wx;
								cp.wy = s_y - cp.wy;
							}
						}
						if(0 != (di & (A_DELAY))){
							//遅延中は描かない
							if(!(0 == (cp.wattr & A_DELAY) && 0 != (di2 & A_DELAY)) && --cp.wTagDelayCt <= 0){
								cp.attr = U.B0RESET(cp.attr, A_DELAY);
							}
							continue;
						}
						if(0 != (di & (A_MVFROMR|A_MVFROM))){
							if(cp.wy>0){
								// Each frame removes a tenth of the offset plus 1 px, clamped at
								// 0: a wy of 100 goes to 89, then to 80.
								if((cp.wy -= (cp.wy/10+1)) < 0)	cp.wy = 0;
							}
							else if(cp.wy < 0){
								if((cp.wy -= (cp.wy/10-1)) > 0)	cp.wy = 0;
							}
							if(cp.wx>0){
								if((cp.wx -= (cp.wx/10+1)) < 0)	cp.wx = 0;
							}
							else if(cp.wx < 0){
								if((cp.wx -= (cp.wx/10-1)) > 0)	cp.wx = 0;
							}

							if((cp.wx == 0) && (cp.wy == 0)){
								cp.attr &= ~(A_MVFROMR|A_MVFROM);
							}
							s_x = s_x+(cp.wx);s_y = s_y+(cp.wy);
						}
						if(0 != (di & (A_REPUD))){
							// In EACH mode each run adds its own phase, so the characters move out
							// of step; REPLR adds 5 more to its phase.
							s_y += U.valGoBack(mV.counter + (0 != (cp.attr & A_EACH) ? cp.wTagRepUDCt : 0), -5, 5);
						}
						if(0 != (di & (A_REPLR))){
							s_x += U.valGoBack(mV.counter + (0 != (cp.attr & A_EACH) ? cp.wTagRepUDCt + 5 : 5), -5, 5);
						}
						if(0 != (di & (A_ZOOMFROM|A_ZOOMFROMRND))){
							if(fontsizewk > cp.wsize){
								// Moves the size 3 px per frame toward the run's size: 40 to 22
								// takes 6 frames, after which the attribute clears.
								if((cp.wsize += 3) >= fontsizewk)	{	cp.wsize = fontsizewk;cp.attr &= ~(A_ZOOMFROM|A_ZOOMFROMRND);}
							}else if(fontsizewk < cp.wsize){
								if((cp.wsize -= 3) <= fontsizewk)	{	cp.wsize = fontsizewk;cp.attr &= ~(A_ZOOMFROM|A_ZOOMFROMRND);}
							}
							fontsizewk = cp.wsize;
						}
						if(0 != (di & (A_SHAKE))){
							s_x += U.rnd(-1,1);
							s_y += U.rnd(-1,1);
						}
						if(0 != (di & (A_SHINE))){
							// Picks one of the tinted colors from a random value, so shining text
							// flickers.
							int	tmp = U.rnd(3);
							if(tmp==0){rr=0x40;gg = 0xff;bb = 0xff;}
							else if(tmp==1){rr=0xff;gg = 0xc0;bb = 0xff;}
							else if(tmp==2){rr=0xff;gg = 0xff;bb = 0xc0;}
							else if(tmp==3){rr=0xff;gg = 0xff;bb = 0xff;}
						}
							if((di & (A_FDIN))!= 0){
								if((cp.wa += cp.wTagFd) >= 0xff){	cp.wa= 0xff;cp.attr &= ~(A_FDIN);}
								aa = cp.wa;
							}
							if((di & (A_FDOUT))!= 0){
								// Setting a to 0 as well keeps the run invisible after the FDOUT
								// bit clears.
								if((cp.wa -= cp.wTagFd) <= 0){	cp.wa= 0;cp.attr &= ~(A_FDOUT);cp.a = 0;}
								aa = cp.wa;
							}
							if((di & (A_FDINOUT))!= 0){
								if( 0 != (cp.wattr &(A_FDINOUT))){
									// The wattr bit switches between fade-in and fade-out at each
									// end, so this never finishes.
									if((cp.wa += cp.wTagFd) >= 0xff){	cp.wa= 0xff;cp.wattr &= ~(A_FDINOUT);}
								}else{
									if((cp.wa -= cp.wTagFd) <= 0){	cp.wa= 0;cp.wattr |=(A_FDINOUT);}
								}
								aa = cp.wa;
							}
					}

					// Font size and color are set only when they differ from the previous run's.
					if(fontsize != fontsizewk)
					{
						setFontSize(fontsizewk);
						fontsize = fontsizewk;
					}
					if(
					(cbk_a != aa || cbk_r != rr	|| cbk_g != gg	|| cbk_b != bb))
					{
						cbk_a = aa;cbk_r = rr;cbk_g = gg;cbk_b = bb;

						setTextColor(rr, gg, bb,aa);
					}


					// Drawn at page position minus the area offset.
					textShadow2(cp.s, s_x, s_y - np);
				}
			}
		}
	}

	/**
	 * In back-log mode a translucent fill is drawn and then the log at its own scroll offset,
	 * instead of the page.
	 */
	@Override
	protected void		draw()
	{
		if (0 != (mState.waitState&WAIT_BACKLOG )){
			cv.drawColor(0xb0000000);
			draw(mArryLog	,mArryLogOffset,							height());
			return;
		}
		int	npDel = ((mState.drawOffset) - (mState.drawOffsetSmoothScroll));
		//スムーススクロール(最低4dot/frame)
		if(npDel!=0 && (mState.drawOffsetSmoothScroll+=(npDel/10+4)) > mState.drawOffset){
			mState.drawOffsetSmoothScroll = mState.drawOffset;
		}
		draw(mArry		,mState.drawOffsetSmoothScroll,		height());
		if(0 != (mState.waitState & WAIT_TOUCH)){
			drawCurs();
			// In auto mode the touch wait ends by itself when the countdown reaches zero.
			if(mState.tagTouchAutoMode && (--mState.tagTouchCount) <= 0)	doTouch();
		}
	}
	/**
	 * Records where the touch began, for the drag tests in eventTouchUp and eventTouchMove. Any
	 * touch-down stops fast-forward.
	 */
	@Override
	protected boolean				eventTouchDown(int px, int py) {
		mTouchDownX = px;	mTouchDownY = py;
		mArryLogOffsetSave = mArryLogOffset;
		if(fastForward)	{
			fastForward = false;
			if(debug(4)){
				U.B1SET(mState.attr, A_FDIN);
				mState.tagClrKind			= 0x1;
			}
		}
		return true;
	}

	/**
	 * In order: a double tap closes the back-log; a vertical drag of more than half the height
	 * opens it when no blocking wait is set; any tap during a slide advances it; a rightward drag
	 * of more than 65% of the width (over 312 px at 480) starts fast-forward. Except after the
	 * first three, the touch wait is released.
	 */
	@Override
	protected void			eventTouchUp(int px, int py, boolean isDblTap) {
		if(isDblTap){
			setBackLogMode(false);
			return;
		}
		//縦に大きく動かしたらバックログ表示
		if(0 == (mState.waitState & WAIT_BACKLOG) && U.B0ALL(mState.waitState, WAIT_CLR | WAIT_IMAGE_ANIM | WAIT_MENU | WAIT_SLIDE)
		&& Math.abs(py - mTouchDownY) > (height()/2)){
			setBackLogMode(true);
			return;
		}
		if((mState.waitState&WAIT_SLIDE)!=0){
			eventClick(mSlideR);
			return;
		}
		//右へ大きく動かしたら早送り
		if(U.B0ALL(mState.waitState, WAIT_BACKLOG | WAIT_MENU | WAIT_SLIDE) && px - mTouchDownX > width() * 65 / 100){
			fastForward = true;
			if(debug(4)){
				U.B0RESET(mState.attr, A_FDIN);
				mState.tagClrKind			= 0;
			}
		}
		doTouch();
	}

	@Override
	protected void			eventTouchMove(int px, int py) {
		if(0 != (mState.waitState&WAIT_BACKLOG)){
			// Dragging down moves the log toward older text; the offset is clamped between 0 and
			// mLogHeight.
			mArryLogOffset = mArryLogOffsetSave - (py - mTouchDownY);
			if(mArryLogOffset< 0)	mArryLogOffset = 0;
			else if( mArryLogOffset > mLogHeight )	mArryLogOffset = mLogHeight;
		}
	}

	public void setBackLogMode(boolean pflag)
	{
		// Calling it twice with the same flag does nothing the second time. Opening appends the
		// current page to the log and scrolls to its end. Closing removes exactly those appended
		// entries, so the page can be appended again next time.
		if(false != (pflag)){
			if(0 == (mState.waitState &WAIT_BACKLOG))		mState.waitState |= WAIT_BACKLOG;
			else return;
			mAddLogN = addLog();
			mLogHeight = mArryLogOffset = getTextTotalHeight(mArryLog)-height();
			if(mArryLogOffset< 0)	mArryLogOffset = 0;
		}
		else{
			if(0 != (mState.waitState &WAIT_BACKLOG))		mState.waitState &= ~WAIT_BACKLOG;
			else return;
			mArryLog.removeSize(mArryLog.size()-mAddLogN,mAddLogN);
		}

	}
	@Override
	protected void	main(){}

	// 最大pct文字を処理する。バッファを使い切ったらtrue
	public boolean update(int pct)
	{
		// Each pass handles waits first, then reads characters until one counts against pct. Tags
		// do not count. In fast mode only the tagFastChar character counts, and the method returns
		// true as soon as the buffer runs empty.
		while(0 < pct && cr != cw)
		{
			if(mState.waitState != 0)
			{
				if(0 != (mState.waitState & ( WAIT_TIME | WAIT_EVERY)))
				{
					// The counter is pre-decremented: from 3, the first two calls return false and
					// the third continues.
					if(0 < -- mState.tagWaitCt)return(false);
					// WAIT_EVERY reloads the counter for the next character unless a touch wait is
					// also set; otherwise the timed wait ends.
					if(WAIT_EVERY == (mState.waitState & (WAIT_EVERY | WAIT_TOUCH))){
						mState.tagWaitCt = mState.tagWaitFPS;
					}
					else{
						mState.waitState &= ~(WAIT_TIME );
						mState.tagWaitCt = 0;
					}
				}
				if(0 != (mState.waitState &WAIT_TEXT_ANIM)){
					if(false == doneTextAnimation())return false;
					mState.waitState &= ~WAIT_TEXT_ANIM;
				}
				if(0 != (mState.waitState &WAIT_CLR)){
					mState.waitState &= ~WAIT_CLR;
					clr();
				}
				if(0 != (mState.waitState &(WAIT_TOUCH | WAIT_BACKLOG | WAIT_IMAGE_ANIM | WAIT_MENU | WAIT_SLIDE | WAIT_ETC | WAIT_HALT))){
					// In auto mode a slide also advances when its timer runs out.
					if(mState.tagTouchAutoMode && (mState.waitState &WAIT_SLIDE)!=0 && --mSlideAutoCounter < 0)	{
						eventClick(mSlideR);
					}
					return false;
				}
			}
			while(true)
			{
				char ap = mC[cr];
				inccr();
				if(ap == '<' && false != (tagCode()))
				{
					break;	//タグは文字数に数えない
				}
				mState.tagTouchCountSize++;
				// If the character after an automatic wrap, skipping any tags, is a line break,
				// the wrapped run holding this character is removed and the character is added to
				// the previous line without the width check. This avoids a blank line.
				if(appendChar(ap,false))	{
					//自動改行直後が改行文字なら、自動改行を取り消す
					if(mC[skipTags(cr)]=='\n')
					{
						mArry.remove(mArry.size()-1);
						appendChar(ap, true);
					}
				}

				if(U.B1ANY(mState.attr, A_FAST) && !mState.waitPriorityThanFast){
					if(cr == cw)	return true;
					if(mState.tagFastChar != ap)	continue;	//<FAST 文字>
				}
				--pct;
				break;
			}
		}
		return cr == cw;
	}
	public void			add(String pappend){
		// '\r' is dropped. When the buffer is full, cw stays put, so the next character overwrites
		// the last one written; with cr 0 and cw 4095, cw stays at 4095.
		int cnt = pappend.length();
		for(int i = 0; i < cnt; i++)
		{
			char		cAdd = pappend.charAt(i);
			if(cAdd == '\r')	continue;
			mC[cw] = cAdd;
			int ncw = incc(cw);
			if(ncw == cr)	//バッファが一杯なら最後の文字を上書き
			{
				cw = decc(ncw);
			}else
			cw = ncw;
		}
	}
	public void			add(char pappend){
			if(pappend == '\r')	return;
			mC[cw] = pappend;
			int ncw = incc(cw);
			if(ncw == cr)	//バッファが一杯なら最後の文字を上書き
			{
				cw = decc(ncw);
			}else
			cw = ncw;
	}
	void	dbgAStr(UArrayList<AStr> pparr){
		// Builds a listing of rows showing x, y, index, the attribute in hex when it changes, and
		// each string in brackets. It does nothing unless debug(0x2) returns true, which this
		// class's debug never does.
		if(debug(0x2)){
			int lastY = -9999,lastAttr = 0;
			String ss = "\n--x---y-+idx+-<attr>[str]------ " + pparr.size() + "Items ";
			for( int i = 0; i < pparr.size(); i++ ){
				AStr b = pparr.get(i);
				if(lastY != b.y){	lastY = b.y; ss += "\n" + (b.x + "," + b.y+"|"+i+"|");
				if(lastAttr != b.attr){	lastAttr = b.attr;ss += "<" + Integer.toHexString(lastAttr)+">";}
				else ss += "[";
				}
				else ss += "[";
				ss += b.s + "]";
			}
		}
	}

	/**
	 * The masks wrap the buffer indices: decc(0) gives 4095.
	 */
	int addc(int pp, int pnnz)	{	return(((pp+pnnz)&CTXT_MAXCBUF_MASK));}
	/**
	 * A hook for subclasses; in this class every debug branch is skipped.
	 */
	protected boolean debug(int bitpat)	{	return false;	}
	int decc(int pp)			{return(((pp-1)&CTXT_MAXCBUF_MASK));}
	int incc(int pp)			{return(((pp+1)&CTXT_MAXCBUF_MASK));}

	// startから続くタグを読み飛ばした位置を返す
	protected int skipTags(int start){
		// A literal "<<" stops the scan at its first '<'. For "<@...>" it returns just past the
		// '>' without skipping the newline. Other tags also skip one following '\n'. An
		// unterminated tag returns cw. For example, "<c 1,2,3>\nX" returns the position of X.
		int lastpos = start,nnn;
		while(lastpos != cw && mC[lastpos]=='<'){
			nnn = incc(lastpos);
			if(mC[nnn]=='<'){//リテラル'<'
				return decc(nnn);
			}
			if(mC[nnn]=='@'){
				do{
					nnn = incc(nnn);
					if(nnn == cw)	return nnn;
				}while(mC[nnn]!=CTXT_TAG_CLOSE);
				return incc(nnn);
			}
			while(mC[nnn]!=CTXT_TAG_CLOSE) {
				nnn = incc(nnn);
				if(nnn == cw)	return nnn;
			}
			lastpos = incc(nnn);
			if(mC[lastpos]=='\n')	lastpos=incc(lastpos);
		}
		return lastpos;
	}
}
