/*
 * Robolectric tests of the keypad code, the order of touching the circles, and the switch order
 * during the countdown. Each test starts from a save at the puzzle's scene and taps the pieces by
 * their screen positions. It then checks the state entered in GameMain and the flag the puzzle
 * sets.
 */
package net.galbetro.flee_f;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import net.galbetro.mylib.Sprite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// J13 keypad, J14 touch order, J15 countdown and switch order
@RunWith(RobolectricTestRunner.class)
public class PuzzleTest {
	/**
	 * Keys 1 to 9 lie on a 3 by 3 grid, 30 pixels apart, starting at (70, 60). Key 5 gives index
	 * 4, which is column 1 and row 1, so it is tapped at (100, 90).
	 */
	static void digits(Game game, int... ds) {
		for (int d : ds) game.tap(70 + 30 * ((d - 1) % 3), 60 + 30 * ((d - 1) / 3));
	}

	@Test
	public void theKeypadOpensOnlyFor524631() {
		Game game = Saved.at(179);
		GameMain g = game.gameMain();
		int[] none = {-1, -1, -1, -1, -1, -1};
		digits(game, 5, 2);
		assertArrayEquals(new int[] {5, 2, -1, -1, -1, -1}, g.password);
		game.tap(170, 120);		// enter with too few digits
		// Entering with fewer than six digits clears the code.
		assertArrayEquals(none, g.password);
		digits(game, 1, 2, 3);
		game.tap(230, 120);		// clear
		assertArrayEquals(none, g.password);
		digits(game, 1, 2, 3, 4, 5, 6, 7);
		game.tap(170, 120);		// six wrong digits: nothing
		// The seventh digit is dropped, because the code holds at most six.
		assertArrayEquals(new int[] {1, 2, 3, 4, 5, 6}, g.password);
		assertEquals(-1, flee_f.GID[43][0]);
		game.tap(230, 120);

		digits(game, 5, 2, 4, 6, 3, 1);
		assertEquals(4, ((Sprite) g.map.obj[0]).frame);		// digit 5 shows as frame 4
		game.sounds.clear();
		game.tap(170, 120);
		assertEquals(1, flee_f.GID[43][0]);
		assertEquals(Collections.singletonList("get"), game.sounds);
		assertEquals(1, g.frame);		// objects 6 and up show
	}

	@Test
	public void theCirclesOpenOnlyIn234150() {
		// a code begun on the keypad stays behind
		Game game = Saved.at(179);
		GameMain g = game.gameMain();
		digits(game, 9, 8, 7);
		WalkTest.go(game, 36, 24, 166);
		WalkTest.go(game, 36, 24, 181);
		game.tick();
		for (int i = 0; i < 6; i++) game.tap(40 + 32 * i, 100);
		// The circles are at x = 40 + 32i, y 100, so circle 5 is at x 200. Touching them left to
		// right is not the order, so nowPass ends at 0 and flag 51 stays off.
		assertEquals(0, g.nowPass);
		assertEquals(-1, flee_f.GID[51][0]);
		for (int i : new int[] {2, 3, 4, 1, 5, 0}) game.tap(40 + 32 * i, 100);
		assertEquals(1, flee_f.GID[51][0]);
		assertTrue(game.texts.contains(g.ev_text[34]));
		assertTrue(game.sounds.contains("open_b"));
	}

	@Test
	public void theCountdownBlocksTheMenusAndTheSwitchOrderOpensTheWay() {
		Game game = Saved.at(155, new int[] {58}, 35);
		GameMain g = game.gameMain();
		game.tap(120, 60);
		assertEquals(1, flee_f.GID[56][0]);
		assertTrue(game.texts.contains(g.ev_text[8]));
		assertEquals(Collections.singletonList("climax"), game.music());
		// During the countdown both softkeys are ignored and the mode stays at 1.
		game.softkey('L');
		game.softkey('R');
		assertEquals(1, g.gMode);

		int[] x = {40, 80, 120, 160, 200};		// switches 44, 0, 4, 6, 20
		game.tap(x[0], 110);
		game.tap(x[1], 110);
		game.tap(x[1], 110);		// off again: out of the order
		game.tap(x[2], 110);
		game.tap(x[1], 110);
		game.tap(x[3], 110);
		game.tap(x[4], 110);
		assertEquals(-1, flee_f.GID[53][0]);		// 44, 4, 0, 6, 20
		for (int i : new int[] {1, 2, 3, 4, 0}) game.tap(x[i], 110);		// all off
		game.texts.clear();
		// Starting from all switches off, turning them on left to right gives the order 44, 0, 4,
		// 6, 20, which sets flag 53.
		for (int i = 0; i < 5; i++) game.tap(x[i], 110);
		assertEquals(1, flee_f.GID[53][0]);
		assertTrue(game.texts.contains(g.ev_text[27]));
		game.tap(80, 45);
		assertEquals(175, flee_f.nowSceneID);
	}
}
