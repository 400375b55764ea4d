/*
 * Walks the player between scenes by tapping arrows, swiping and using warps and the elevator, and
 * checks the scene file loaded into the map for scene 155. Each test starts from Saved.at and
 * reads the shared static state flee_f.nowSceneID and the flag table flee_f.GID, which the tests
 * also write to open arrows and warps. Taps and swipes are given in the logical 240x160
 * coordinates that Game scales to the surface.
 */
package net.galbetro.flee_f;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// J8 walk, J9 warps, J16 elevator, and the scene file layout they rest on
@RunWith(RobolectricTestRunner.class)
public class WalkTest {
	/**
	 * Taps, requires the move to have reached scene within the tap's two ticks, then passes the
	 * game to Saved.exploring before the next step.
	 */
	static void go(Game game, float x, float y, int scene) {
		game.tap(x, y);
		assertEquals(scene, flee_f.nowSceneID);
		Saved.exploring(game);
	}

	@Test
	public void arrowsAndSwipesLeadToTheNeighbours() {
		Game game = Saved.at(0);
		GameMain g = game.gameMain();
		game.tap(21, 10);
		assertEquals(49, flee_f.nowSceneID);
		// the transition runs six steps, then the player looks around
		assertEquals(0, g.gMode);
		// Counting starts at move_frame, so any steps already run during the tap count toward the
		// six, and the cap of 20 makes a transition that never ends fail instead of hanging.
		int steps = g.move_frame;
		for (; g.gMode == 0 && steps < 20; steps++) game.tick();
		assertEquals(6, steps);
		assertEquals(1, g.gMode);
		// Swipes name the finger's direction, not the move's, so a finger going up from y 120 to
		// 40 walks back.
		game.swipe(120, 120, 120, 40);		// finger up: back
		assertEquals(0, flee_f.nowSceneID);
		Saved.exploring(game);
		game.swipe(200, 80, 100, 80);		// finger left: right
		assertEquals(51, flee_f.nowSceneID);
		Saved.exploring(game);
		game.swipe(100, 80, 200, 80);		// finger right: left
		assertEquals(0, flee_f.nowSceneID);
		Saved.exploring(game);
		assertEquals(Arrays.asList("forest"), game.music());
		go(game, 7, 24, 155);
		assertEquals(Arrays.asList("pond"), game.music());		// each scene its music
		go(game, 36, 24, 0);
		assertEquals(Arrays.asList("forest"), game.music());		// also one heard before
		game.swipe(120, 40, 120, 120);		// finger down: front
		assertEquals(49, flee_f.nowSceneID);
	}

	@Test
	public void anArrowNeedsItsNeighbourAndItsFlag() {
		Game game = Saved.at(0);
		GameMain g = game.gameMain();
		game.tick();
		assertTrue(g.sButton[0].visible);
		assertFalse(g.sButton[2].visible);		// 180 waits for flag 12
		// While flag 12 is unset, neither the hidden arrow's tap nor the swipe up leaves scene 0.
		game.tap(21, 38);
		game.swipe(120, 120, 120, 40);
		assertEquals(0, flee_f.nowSceneID);
		flee_f.GID[12][0] = 1;
		// The arrow shows only after a tick, so visibility is updated per tick and not when the
		// flag is set.
		game.tick();
		assertTrue(g.sButton[2].visible);
		go(game, 21, 38, 180);
		go(game, 21, 10, 0);
		go(game, 21, 10, 49);
		assertFalse(g.sButton[0].visible);		// 58 waits for flag 17
		assertFalse(g.sButton[1].visible);		// no neighbour
		// A tap where hidden arrow 0 sits does nothing, so 49 stays.
		game.tap(21, 10);
		assertEquals(49, flee_f.nowSceneID);
	}

	@Test
	public void withFlag17FourMovesAreRedirected() {
		// Flag 17 is set from the start, and each move marked "a -> b" lands on b instead of a,
		// for example up from 49 gives 88, not 58.
		Game game = Saved.at(49, new int[] {17}, 5);
		go(game, 21, 10, 88);		// 49 -> 58
		go(game, 21, 38, 49);
		go(game, 21, 38, 0);
		go(game, 36, 24, 51);
		go(game, 36, 24, 104);		// 51 -> 74
		go(game, 7, 24, 51);
		go(game, 21, 10, 118);
		go(game, 21, 10, 98);		// 118 -> 68
		go(game, 21, 38, 118);
		go(game, 36, 24, 132);
		go(game, 21, 10, 98);		// 132 -> 68
	}

	@Test
	public void aWarpNeedsItsFlag() {
		Game game = Saved.at(155);
		// Flag 53 is still unset, so the warp tap leaves the player in 155.
		game.tap(80, 45);
		assertEquals(155, flee_f.nowSceneID);
		flee_f.GID[53][0] = 1;
		go(game, 80, 45, 175);
	}

	@Test
	public void theElevatorPassesByItselfUpAndDown() {
		Game game = Saved.at(163);
		GameMain g = game.gameMain();
		// The tap starts the ride in mode 7 at 164, and ticks alone carry it to 166, with up to 80
		// allowed.
		game.tap(120, 80);
		assertEquals(164, flee_f.nowSceneID);
		assertEquals(7, g.gMode);
		assertTrue(game.sounds.contains("elevetor"));
		for (int i = 0; i < 80 && flee_f.nowSceneID != 166; i++) game.tick();
		assertEquals(166, flee_f.nowSceneID);
		Saved.exploring(game);

		// Going down passes 165 and then 164 on its own, each within 40 ticks, before stopping at
		// 163.
		game.tap(120, 80);
		assertEquals(165, flee_f.nowSceneID);
		for (int i = 0; i < 40 && flee_f.nowSceneID == 165; i++) game.tick();
		assertEquals(164, flee_f.nowSceneID);
		for (int i = 0; i < 40 && flee_f.nowSceneID == 164; i++) game.tick();
		assertEquals(163, flee_f.nowSceneID);
		Saved.exploring(game);
	}

	@Test
	public void aSceneFileFillsTheMapInItsOrder() {
		Game game = Saved.at(155);
		mapData map = game.gameMain().map;
		assertEquals(1, map.num_layer);
		assertEquals(8, map.img_list[0]);
		assertEquals(-1, map.neighbor[0]);
		assertEquals(0, map.neighbor[1]);
		assertEquals(5, map.obj_list_num);
		assertEquals(44, map.obj_list[0][6]);
		assertEquals(20, map.obj_list[4][6]);
		assertEquals(1, map.img_list_num);
		assertEquals(32, map.img_obj_list[0]);
		assertEquals(56, map.ev_list[5][4]);
		assertEquals(58, map.ev_list[5][12]);
		assertEquals(9, map.ev_list[6][14]);
		assertEquals(-1, map.ev_list[7][1]);
		// Warp 0 holds the scene 175 and the flag 53 that aWarpNeedsItsFlag goes through.
		assertEquals(175, map.warp[0][4]);
		assertEquals(53, map.warp[0][5]);
		assertEquals(-1, map.warp[1][0]);
		assertEquals(3, map.bgmID);
	}
}
