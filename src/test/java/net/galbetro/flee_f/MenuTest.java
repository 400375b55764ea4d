/*
 * Robolectric tests of the item menu, the game menu with its save and ad, and the back key during
 * play. Item cells are tapped 30 pixels apart, starting at x 20, in order of the item ids held.
 * Each check reads flee_f's selection, save and ad state.
 */
package net.galbetro.flee_f;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

// J11 item menu, J12 game menu and save, J20 back key in play
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	@Test
	public void theItemMenuSelectsAtMostThreeAndForgetsThemOnTheNextScene() {
		Game game = Saved.at(0, 0, 1, 5, 8);
		GameMain g = game.gameMain();
		game.softkey('L');
		assertEquals(2, g.gMode);
		// cells in order of the item ids held: 0, 1, 5, 8, 35
		game.tap(20, 30);
		game.tap(50, 30);
		game.tap(80, 30);
		// A fourth pick is refused while three items are selected, yet its name and text still
		// show.
		game.tap(110, 30);
		assertEquals(1, flee_f.sel_items[0]);
		assertEquals(1, flee_f.sel_items[1]);
		assertEquals(1, flee_f.sel_items[5]);
		assertEquals(0, flee_f.sel_items[8]);
		assertEquals(Arrays.asList(g.itemlist.dat[8], g.item_text[8]), game.lastLines);
		// Tapping a selected cell frees it, which makes room for another pick.
		game.tap(50, 30);
		assertEquals(0, flee_f.sel_items[1]);
		game.tap(140, 30);		// the fifth cell: item 35
		assertEquals(1, flee_f.sel_items[35]);
		game.softkey('L');
		assertEquals(1, g.gMode);
		assertEquals(1, flee_f.sel_items[0]);
		game.tap(21, 10);
		Saved.exploring(game);
		// Moving to the next scene clears every selection.
		for (int i = 0; i < 50; i++) assertEquals(0, flee_f.sel_items[i]);
	}

	@Test
	public void theGameMenuSavesAndItsClosingShowsAnAd() {
		Game game = Saved.at(51, new int[] {17}, 5);
		GameMain g = game.gameMain();
		// The save is deleted first, so loadData can only succeed from what the menu writes.
		new File(game.activity.getFilesDir(), flee_f.SAVE_NAME).delete();
		game.softkey('R');
		assertEquals(9, g.gMode);
		game.tap(120, 60);
		assertEquals(Arrays.asList(g.ev_text[30]), game.texts);
		assertTrue(game.sounds.contains("decide"));
		// The scene and flag are changed so that the reload visibly puts them back.
		flee_f.nowSceneID = 0;
		flee_f.GID[17][0] = -1;
		assertTrue(game.activity.loadData());
		assertEquals(51, flee_f.nowSceneID);
		assertEquals(1, flee_f.GID[17][0]);
		assertEquals(1, flee_f.items[5]);

		InterstitialAd ad = flee_f.mInterstitialAd;
		game.softkey('R');
		assertEquals(1, g.gMode);
		// Closing the game menu logs one interstitial ad and replaces the ad object.
		assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
		assertNotSame(ad, flee_f.mInterstitialAd);		// reloaded

		game.softkey('R');
		game.tap(120, 100);
		assertTrue(game.until("Title", 3));
	}

	@Test
	public void backInPlayAsksToReturnToTheTitle() {
		Game game = Saved.at(0);
		game.back();
		game.back();		// back again closes the dialog: play goes on
		game.tap(21, 10);
		assertEquals(49, flee_f.nowSceneID);
		Saved.exploring(game);
		// Answering no keeps play going; answering yes returns to the Title without finishing the
		// activity.
		game.back();
		game.answer(false);
		game.tap(21, 38);
		assertEquals(0, flee_f.nowSceneID);
		Saved.exploring(game);
		game.back();
		game.answer(true);
		assertTrue(game.until("Title", 3));
		assertFalse(game.activity.isFinishing());
	}
}
