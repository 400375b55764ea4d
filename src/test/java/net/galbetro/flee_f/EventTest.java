/*
 * Robolectric tests of map events: one-shot items, toggles that need a selected item, prerequisite
 * and excluding flags, and item trades that set flags. Each test starts from a save at a given
 * scene. It then checks flee_f's items and GID flags, the game mode, and the texts and sounds the
 * game reports.
 */
package net.galbetro.flee_f;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// J10 events
@RunWith(RobolectricTestRunner.class)
public class EventTest {
	/**
	 * Returns event message i of the current GameMain.
	 */
	static String event(Game game, int i) {
		return game.gameMain().ev_text[i];
	}

	@Test
	public void anItemIsGivenOnceWithItsFrameNameAndSound() {
		Game game = Saved.at(0);
		GameMain g = game.gameMain();
		assertTrue(g.map.obj[0].visible);
		game.tap(120, 100);
		assertEquals(1, flee_f.items[0]);
		assertEquals(1, flee_f.GID[1][0]);
		// Mode 4 shows the item's name until a touch returns the game to mode 1.
		assertEquals(4, g.gMode);
		assertEquals(0, g.getItemID);
		assertEquals(Collections.singletonList(g.itemlist.dat[0]), game.texts);
		assertEquals(Collections.singletonList("get"), game.sounds);
		game.sounds.clear();
		game.tap(120, 100);		// a touch returns
		assertEquals(1, g.gMode);
		assertFalse(g.map.obj[0].visible);
		game.tap(120, 100);		// one-shot: nothing more
		assertEquals(1, flee_f.items[0]);
		assertEquals(1, g.gMode);
		assertTrue(game.sounds.isEmpty());
	}

	@Test
	public void aToggleNeedsItsItemSelectedAndAFlaglessEventShowsItsMessage() {
		Game game = Saved.at(0);
		GameMain g = game.gameMain();
		game.tap(200, 120);
		assertEquals(Collections.singletonList(event(game, 0)), game.texts);
		game.texts.clear();
		game.tap(60, 70);
		assertEquals(Collections.singletonList(event(game, 1)), game.texts);
		// Without the item selected, the flag keeps its -1 and only message 1 shows.
		assertEquals(-1, flee_f.GID[3][0]);

		// An item is selected by opening the item menu with softkey L, tapping its cell and
		// closing the menu with L again.
		game.softkey('L');
		game.tap(20, 30);		// the first cell: item 35
		game.softkey('L');
		game.sounds.clear();
		game.tap(60, 70);
		assertEquals(1, flee_f.GID[3][0]);
		assertTrue(g.map.obj[1].visible);
		assertEquals(Collections.singletonList("on"), game.sounds);
		game.tap(60, 70);
		assertEquals(-1, flee_f.GID[3][0]);
		assertFalse(g.map.obj[1].visible);
	}

	@Test
	public void prerequisiteAndExcludingFlagsBlockOrSkipARow() {
		Game game = Saved.at(166, 1);
		game.tap(200, 110);
		assertEquals(Collections.singletonList(event(game, 10)), game.texts);
		assertEquals(0, flee_f.items[8]);
		// Flag 43 is the prerequisite; once it is set, the same tap gives item 8.
		flee_f.GID[43][0] = 1;
		game.tap(200, 110);
		assertEquals(1, flee_f.items[8]);
		assertEquals(0, flee_f.items[1]);		// item 8 replaces item 1

		game = Saved.at(132);
		game.tap(120, 60);
		assertEquals(Collections.singletonList(event(game, 4)), game.texts);
		game.texts.clear();
		// Flag 17 excludes the row, so the same tap now shows nothing.
		flee_f.GID[17][0] = 1;
		game.tap(120, 60);
		assertTrue(game.texts.isEmpty());
	}

	@Test
	public void usedItemsAreReplacedAndFlags9To11Open12() {
		Game game = Saved.at(98, new int[] {9, 11}, 11, 2);
		GameMain g = game.gameMain();
		game.tap(80, 90);		// item 11 not selected
		assertEquals(Collections.singletonList(event(game, 5)), game.texts);
		game.tap(170, 90);		// item 2 not selected: the text is cleared
		assertTrue(game.lastLines.isEmpty());
		game.softkey('L');
		game.tap(50, 30);		// cells: 2, 11, 35
		game.softkey('L');
		game.texts.clear();
		game.sounds.clear();
		// With item 11 selected, the tap trades it for item 30 and sets flag 10. Flags 9, 10 and
		// 11 together then set flag 12.
		game.tap(80, 90);
		assertEquals(1, flee_f.items[30]);
		assertEquals(0, flee_f.items[11]);
		assertEquals(1, flee_f.GID[10][0]);
		assertEquals(1, flee_f.GID[12][0]);
		assertTrue(game.texts.contains(event(game, 29)));
		assertTrue(game.sounds.containsAll(Arrays.asList("get", "open_b")));

		game = Saved.at(88, 0);
		// In scene 88 the tap trades item 0 for item 2.
		game.tap(120, 100);
		assertEquals(1, flee_f.items[2]);
		assertEquals(0, flee_f.items[0]);
	}
}
