package net.galbetro.flee_f;

import static org.junit.Assert.assertTrue;

// Starts a game as a player who continues one: the game writes its save file, then Continue is
// pressed on the Title and play goes on once the scene has come in.
final class Saved {
	static Game at(int scene, int[] flags, int... items) {
		Game game = new Game();
		assertTrue(game.until("Title", 300));
		flee_f.nowSceneID = scene;
		for (int f : flags) flee_f.GID[f][0] = 1;
		for (int i : items) flee_f.items[i] = 1;
		assertTrue(game.activity.saveData());
		game.tap(120, 60);
		game.ticks(15);
		game.tap(195, 75);
		assertTrue(game.until("GameMain", 40));
		exploring(game);
		game.texts.clear();
		game.sounds.clear();
		return game;
	}

	static Game at(int scene, int... items) {
		return at(scene, new int[0], items);
	}

	/** Ticks until the scene is loaded and the player can look around (mode 1). */
	static void exploring(Game game) {
		GameMain g = game.gameMain();
		for (int i = 0; i < 60 && !(g.gMode == 1 && g.map.fLoadEnd && !g.fLoadScene); i++) game.tick();
		assertTrue(g.gMode == 1 && g.map.fLoadEnd);
	}
}
