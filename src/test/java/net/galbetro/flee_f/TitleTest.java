/*
 * Robolectric tests of the Title's buttons: New Game, Continue, the more-games link, buying the
 * full version online and offline, and the opening's lines. The helpers buttons and newGame bring
 * a Game to the Title's buttons and from there into play; ResumeTest uses them too. Billing is
 * checked through flee_f.myBilling, fBuy, the full-version badge and a shared preference.
 */
package net.galbetro.flee_f;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

// J3 new game, J4 continue, J5 more games, J6 buy, J7 opening
@RunWith(RobolectricTestRunner.class)
public class TitleTest {
	/**
	 * Waits up to 300 ticks for the Title, taps to show the buttons, then gives them the 15 ticks
	 * that StartTest finds enough to fade in.
	 */
	static Title buttons(Game game) {
		assertTrue(game.until("Title", 300));
		game.tap(120, 60);
		game.ticks(15);
		return (Title) game.main.scene;
	}

	/** New game on the Title's buttons, the Opening skipped with softkey L. */
	static void newGame(Game game) {
		game.tap(195, 100);
		assertTrue(game.until("Opening", 30));
		// Softkey L skips the opening so play starts at once.
		game.softkey('L');
		assertTrue(game.until("GameMain", 30));
		Saved.exploring(game);
	}

	@Test
	public void newGameStartsFreshInSceneZero() {
		// a game with a save and a used state, left for the Title
		Game game = Saved.at(88, new int[] {9, 17}, 2);
		// The game is left through back and yes before New Game is pressed.
		game.back();
		game.answer(true);
		buttons(game);
		newGame(game);
		assertTrue(game.sounds.contains("decide"));
		assertEquals(0, flee_f.nowSceneID);
		// Only item 35 is held, and all 256 flags are back at -1.
		for (int i = 0; i < 50; i++) assertEquals(i == 35 ? 1 : 0, flee_f.items[i]);
		for (int i = 0; i < 256; i++) assertEquals(-1, flee_f.GID[i][0]);
	}

	@Test
	public void continueStartsTheOpeningOrLoadsTheSave() {
		Game game = new Game();
		buttons(game);
		// With no save written in this test, Continue starts the opening just as New Game does.
		game.tap(195, 75);
		assertTrue(game.until("Opening", 30));

		// Saved.at writes a save and continues it, so the scene, flags and items match what it
		// set.
		Saved.at(88, new int[] {9, 17}, 2);
		assertEquals(88, flee_f.nowSceneID);
		assertEquals(1, flee_f.GID[9][0]);
		assertEquals(1, flee_f.GID[17][0]);
		assertEquals(-1, flee_f.GID[10][0]);
		assertEquals(1, flee_f.items[2]);
		assertEquals(1, flee_f.items[35]);
	}

	@Test
	public void moreGamesOpensTheStudioPageAndFinishes() {
		Game game = new Game();
		buttons(game);
		game.tap(195, 125);
		Intent intent = shadowOf(game.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// More games starts a view intent and then finishes the activity.
		assertEquals("http://www.studio.example/m/", intent.getDataString());
		assertTrue(game.activity.isFinishing());
	}

	@Test
	public void buyingOfflineDoesNothing() {
		Game game = new Game();
		Title title = buttons(game);
		ConnectivityManager cm = (ConnectivityManager) game.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the buy button leaves the billing status at 0 and the badge
		// showing.
		shadowOf(cm).setActiveNetworkInfo(null);
		game.tap(45, 125);
		game.ticks(3);
		assertEquals(0, title.gMode);
		assertEquals(0, flee_f.myBilling.getBillStatus());
		assertTrue(title.button_full.visible);
	}

	@Test
	public void buyingOnlineLeftUnpaidKeepsTheBadge() {
		Game game = new Game();
		Title title = buttons(game);
		game.tap(45, 125);
		game.ticks(3);
		assertEquals(0, title.gMode);
		// Online, the flow runs but no purchase is made: billing status is 3, fBuy is false and no
		// purchase flag is stored.
		assertEquals(3, flee_f.myBilling.getBillStatus());
		assertFalse(flee_f.fBuy);
		assertTrue(title.button_full.visible);
		assertFalse(game.activity.getSharedPreferences(flee_f.perchase_save_name, Activity.MODE_PRIVATE).getBoolean("inPurchase", false));
	}

	@Test
	public void aPurchaseAfterACancelledAttemptHidesTheBadgeIsStoredAndStopsTheAds() {
		Game game = new Game();
		Title title = buttons(game);
		game.tap(45, 125);		// the stand-in cancels the first attempt
		game.ticks(3);
		// a store that sells: the purchase screen answers "purchased"
		BillingClient store = flee_f.myBilling.getBillingClient();
		// The replacement client passes connection, SKU queries and acknowledgement on to the
		// existing client. It answers launchBillingFlow by reporting a purchased item straight to
		// onPurchasesUpdated.
		flee_f.myBilling.setBillingClient(new BillingClient() {
			public void startConnection(BillingClientStateListener l) { store.startConnection(l); }
			public void querySkuDetailsAsync(SkuDetailsParams p, SkuDetailsResponseListener l) { store.querySkuDetailsAsync(p, l); }
			public void acknowledgePurchase(AcknowledgePurchaseParams p, AcknowledgePurchaseResponseListener l) { store.acknowledgePurchase(p, l); }
			public BillingResult launchBillingFlow(Activity a, BillingFlowParams p) {
				flee_f.myBilling.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.OK),
						new ArrayList<Purchase>(Collections.singletonList(new Purchase("token", Purchase.PurchaseState.PURCHASED, true))));
				return new BillingResult(BillingClient.BillingResponseCode.OK);
			}
		});
		game.tap(45, 125);
		game.ticks(3);
		assertEquals(0, title.gMode);
		// The purchase sets fBuy, hides the badge and stores inPurchase as true.
		assertTrue(flee_f.fBuy);
		assertFalse(title.button_full.visible);
		assertTrue(game.activity.getSharedPreferences(flee_f.perchase_save_name, Activity.MODE_PRIVATE).getBoolean("inPurchase", false));

		newGame(game);
		// Opening and closing the game menu, which otherwise shows an ad, logs no ad once the game
		// is bought.
		game.softkey('R');
		game.softkey('R');
		game.ticks(3);
		assertTrue(ShadowLog.getLogsForTag("InterstitialAd").isEmpty());
	}

	@Test
	public void theOpeningShowsItsLinesInOrderThenTheGame() {
		Game game = new Game();
		buttons(game);
		game.tap(195, 100);
		assertTrue(game.until("Opening", 30));
		game.texts.clear();
		// Allows up to 1000 ticks for the opening to reach GameMain on its own, without a skip.
		assertTrue(game.until("GameMain", 1000));
		String[] lines = new String[13];
		game.activity.loadText(lines, R.raw.txt_opening);
		List<String> seen = new ArrayList<String>(game.texts);
		// The "!!!" text is left out before comparing with the 13 lines of txt_opening.
		seen.remove("!!!");
		assertArrayEquals(lines, seen.toArray());
		assertTrue(game.sounds.contains("bird"));
	}
}
