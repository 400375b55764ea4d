/*
 * Robolectric tests of the start: the logo fading into the Title, the length of a tick, the
 * Title's buttons fading in, and the back key's dialogs on the Title and on the logo. Each test
 * builds a fresh Game and drives it with ticks, taps and back presses.
 */
package net.galbetro.flee_f;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import net.galbetro.mylib.myGLView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// J1 start, J2 title screen, J20 back key
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void logoFadesInHoldsAndOutThenTitle() {
		Game game = new Game();
		game.tick();
		assertEquals("Logo", game.sceneName());
		int ticks = 0;
		while (!game.sceneName().equals("Title") && ticks < 300) {
			game.tick();
			ticks++;
		}
		assertEquals("Title", game.sceneName());
		// The logo takes between 110 and 125 ticks to give way to the Title.
		assertTrue("about 115 ticks, was " + ticks, ticks >= 110 && ticks <= 125);
	}

	@Test
	public void eachTickLastsAFrame() {
		Game game = new Game();
		game.tick();
		myGLView.FRAME_MILS0 = 200;
		game.tick();
		long start = System.currentTimeMillis();
		game.ticks(4);
		long took = System.currentTimeMillis() - start;
		// Four ticks of 200 ms make 800 ms; the check asks for at least 750 to leave room for
		// timer slack.
		assertTrue("4 ticks of 200 ms took " + took, took >= 750);
	}

	@Test
	public void aTouchOnTheTitleFadesInItsButtons() {
		Game game = new Game();
		assertTrue(game.until("Title", 300));
		game.ticks(2);
		Title title = (Title) game.main.scene;
		// Before a touch, the buttons are fully transparent.
		assertEquals(0, title.sButton[0].alpha);
		assertTrue(game.music().contains("title"));

		game.tap(120, 60);
		game.ticks(15);
		// Fifteen ticks after the touch, all three buttons are opaque.
		for (int i = 0; i < 3; i++) assertEquals(255, title.sButton[i].alpha);
		assertEquals(0, title.gMode);
		// unpaid: the full-version badge is drawn and its button shows
		assertFalse(flee_f.fBuy);
		assertTrue(title.button_full.visible);
		assertEquals(255, title.button_full.alpha);
	}

	@Test
	public void backOnTheTitleAsksToQuit() {
		Game game = new Game();
		assertTrue(game.until("Title", 300));
		game.back();
		assertNotNull(game.dialog());
		assertEquals(game.activity.getString(R.string.finish_string), shadowOf(game.dialog()).getMessage());
		// Answering no keeps the Title running; answering yes finishes the activity.
		game.answer(false);
		game.ticks(3);
		assertFalse(game.activity.isFinishing());
		assertEquals("Title", game.sceneName());

		game.back();
		game.answer(true);
		assertTrue(game.activity.isFinishing());
	}

	@Test
	public void backOnTheLogoReturnsToTheTitle() {
		Game game = new Game();
		game.ticks(10);
		game.back();
		// Back on the logo asks to return to the Title rather than to quit.
		assertEquals(game.activity.getString(R.string.return_title), shadowOf(game.dialog()).getMessage());
		game.answer(true);
		assertNull(game.dialog());
		assertTrue(game.until("Title", 3));
	}
}
