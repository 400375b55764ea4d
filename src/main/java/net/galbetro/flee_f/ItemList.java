/*
 * Reads the names of all NUM_ITEMS (36) items from the txt_item_name text resource at
 * construction.
 */
package net.galbetro.flee_f;

/////////////////////////////////////////////////////////////////////
// アイテム名

public class ItemList {
	
	// 取りうるアイテムの数
	public static final int NUM_ITEMS = 36;
	
	// リスト
	String[] dat;
	
	public ItemList(){
		dat = new String[NUM_ITEMS];
		flee_f.app.loadText(dat, R.raw.txt_item_name);
	}
	

}
