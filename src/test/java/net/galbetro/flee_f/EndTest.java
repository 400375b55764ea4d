/*
 * Robolectric tests of the game's ends: the countdown running out, the dead-end scene 118, the
 * pictures of scene 180 and the ending. Each test starts from a save through Saved.at and is
 * driven by taps and ticks. The checks cover the texts, the sounds and the return to the Title.
 */
package net.galbetro.flee_f;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// J15 time over, J17 game over, J18 scene 180, J19 ending
@RunWith(RobolectricTestRunner.class)
public class EndTest {
	@Test
	public void timeOverShowsTheBlastThenTheTitle() {
		Game game = Saved.at(155, new int[] {58}, 35);
		GameMain g = game.gameMain();
		game.tap(120, 60);
		// Moving the start time back 180000 ms, which is three minutes, makes the next tick find
		// the time over and switch to mode 10.
		g.startTime -= 180000;
		game.tick();
		assertEquals(10, g.gMode);
		game.texts.clear();
		game.ticks(50);
		assertTrue(game.sounds.contains("exp"));
		assertEquals(Arrays.asList(g.ev_text[28]), game.texts);
		assertTrue(game.until("Title", 80));
	}

	@Test
	public void scene118WithoutItem5IsTheEnd() {
		Game game = Saved.at(51);
		GameMain g = game.gameMain();
		game.tap(21, 10);
		assertEquals(118, flee_f.nowSceneID);
		// Ticks at most 30 times until message 32 appears, so the test does not depend on exact
		// frame timing.
		for (int i = 0; i < 30 && !game.texts.contains(g.ev_text[32]); i++) game.tick();
		assertEquals(5, g.gMode);
		assertTrue(game.texts.contains(g.ev_text[32]));
		assertTrue(game.sounds.contains("ng"));
		game.tap(120, 80);
		assertTrue(game.until("Title", 3));
	}

	@Test
	public void scene180PlaysItsPicturesAndSetsFlag58() {
		Game game = Saved.at(0, new int[] {12}, 35);
		GameMain g = game.gameMain();
		game.tap(21, 38);
		assertEquals(180, flee_f.nowSceneID);
		assertEquals(1, flee_f.GID[58][0]);
		game.ticks(25);
		assertEquals(13, g.frame);
		assertEquals(Arrays.asList(g.ev_text[24]), game.texts);

		flee_f.GID[56][0] = 1;		// the countdown runs
		// With flag 56 set and a fresh start time, a second visit to scene 180 ends on message 25
		// instead of 24.
		g.startTime = System.currentTimeMillis();
		game.tap(21, 10);
		Saved.exploring(game);
		game.texts.clear();
		game.tap(21, 38);
		game.ticks(25);
		assertEquals(Arrays.asList(g.ev_text[25]), game.texts);
	}

	@Test
	public void goingFrontFrom175PlaysTheEnding() {
		Game game = Saved.at(175);
		game.tap(21, 10);
		assertTrue(game.until("Ending", 12));
		game.texts.clear();
		assertTrue(game.until("Title", 700));
		String[] lines = new String[3];
		game.activity.loadText(lines, R.raw.txt_ending);
		assertEquals(Arrays.asList(lines), game.texts);
		assertTrue(game.sounds.containsAll(Arrays.asList("elevetor", "rocket", "exp", "end")));
	}
}
