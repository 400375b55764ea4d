/*
 * Robolectric tests of leaving the app and coming back. GameMain, its message, its music and play
 * carry on, with textures loaded again. A new game started from a resumed Title begins fresh.
 */
package net.galbetro.flee_f;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// J21 leave and return
@RunWith(RobolectricTestRunner.class)
public class ResumeTest {
	@Test
	public void gameMainCarriesOnWithItsMessageAndTextures() throws Exception {
		Game game = Saved.at(0);
		GameMain g = game.gameMain();
		game.tap(200, 120);
		String sign = g.ev_text[0];
		assertTrue(game.lastLines.contains(sign));
		int texture = g.map.imgBack.texID;

		game.leave();
		game.comeBack();
		game.ticks(10);
		// The same GameMain object is kept, but the back image gets a new texture id, so the
		// textures were loaded again.
		assertEquals(g, game.gameMain());
		assertTrue(game.lastLines.contains(sign));
		assertNotEquals(texture, g.map.imgBack.texID);
		assertEquals(Collections.singletonList("forest"), game.music());
		Saved.exploring(game);
		game.tap(21, 10);
		assertEquals(49, flee_f.nowSceneID);
	}

	@Test
	public void theCountdownMusicPlaysOnAfterAReturn() throws Exception {
		Game game = Saved.at(155, new int[] {58}, 35);
		game.tap(120, 60);		// the countdown starts
		game.leave();
		game.comeBack();
		game.ticks(10);
		// The music started by the countdown comes back after the return.
		assertEquals(Collections.singletonList("climax"), game.music());
	}

	@Test
	public void newGameOnATitleLeftAndResumedIsFresh() throws Exception {
		Game game = Saved.at(88, new int[] {9, 17}, 2);
		game.back();
		game.answer(true);
		assertTrue(game.until("Title", 3));
		game.leave();
		game.comeBack();
		TitleTest.buttons(game);
		TitleTest.newGame(game);
		assertEquals(0, flee_f.nowSceneID);
		// Flag 9 and item 2 from the earlier save are gone after New Game.
		assertEquals(-1, flee_f.GID[9][0]);
		assertEquals(0, flee_f.items[2]);
	}
}
