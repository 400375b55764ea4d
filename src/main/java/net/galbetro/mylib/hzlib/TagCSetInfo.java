package net.galbetro.mylib.hzlib;

//<cset>で置いた立ち絵の情報
class TagCSetInfo {
	String		file;		//画像ファイル
	CImageVP	vp;			//表示パーツ
	char		xpos;		//横位置 L/C/R
	char		ypos;		//縦位置 T/C/B

	TagCSetInfo( String file, CImageVP vp, char xpos, char ypos ) {
		this.file = file;
		this.vp = vp;
		this.xpos = xpos;
		this.ypos = ypos;
	}
}
