// Stand-in for the device that runs the game: Robolectric creates flee_f and its views, but no GL
// thread or display runs here. This class does their part: it gives myGLView a surface, then per
// tick calls onDrawFrame, runs the main looper (where the game's logic tick runs) and draws the text
// layer as the display would. It plays a player's input in logical 240x160 coordinates and records
// what the player sees and hears.
package net.galbetro.flee_f;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL11;

import net.galbetro.mylib.MusicManager;
import net.galbetro.mylib.myGLView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class Game {
	public final ActivityController<flee_f> controller;
	public final flee_f activity;
	public final Main main;
	final GL11 gl = NullGL.create();
	int width, height;

	/** Lines the text layer drew, sounds started and intents started since the last report. */
	public final List<String> texts = new ArrayList<String>();
	public final List<String> sounds = new ArrayList<String>();
	final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
	final Set<MediaPlayer> playing = new LinkedHashSet<MediaPlayer>();
	List<String> lastLines = new ArrayList<String>();
	int adsShown;

	public Game() {
		// The device plays every sound file it is given.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		// Each player has a source of its own, so that it can be prepared again.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			try {
				shadow.setDataSource(DataSource.toDataSource("player" + players.size()));
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			players.add(player);
		});
		flee_f.mInterstitialAd = null;
		controller = Robolectric.buildActivity(flee_f.class).setup();
		activity = controller.get();
		main = (Main) activity.findViewById(R.id.Main);
		// Ticks last 1 ms instead of 40 (0 would divide by zero in thread_main's fps).
		myGLView.FRAME_MILS0 = 1;
		myGLView.SYSTEM_USE = 0;
		surface();
	}

	/** A new window surface: created, then sized, before the next frame. */
	void surface() {
		width = main.getWidth() > 0 ? main.getWidth() : 480;
		height = main.getHeight() > 0 ? main.getHeight() : 320;
		main.onSurfaceCreated(gl, null);
		main.onSurfaceChanged(gl, width, height);
	}

	public void tick() {
		main.onDrawFrame(gl);
		shadowOf(Looper.getMainLooper()).idle();
		see();
		hear();
	}

	public void ticks(int n) {
		for (int i = 0; i < n; i++) tick();
	}

	/** Ticks until the named scene runs (Logo, Title, Opening, GameMain, Ending); false if it never does. */
	public boolean until(String scene, int maxTicks) {
		for (int i = 0; i < maxTicks; i++) {
			if (scene.equals(sceneName())) return true;
			tick();
		}
		return scene.equals(sceneName());
	}

	public String sceneName() {
		return main.scene == null ? "none" : main.scene.getClass().getSimpleName();
	}

	public GameMain gameMain() {
		return main.scene instanceof GameMain ? (GameMain) main.scene : null;
	}

	// ---- input ----

	void touch(int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x * width / 240, (y + 1) * height / 160, 0);
		activity.dispatchTouchEvent(e);
		e.recycle();
	}

	public void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		tick();
		touch(MotionEvent.ACTION_UP, x, y);
		tick();
	}

	public void swipe(float x1, float y1, float x2, float y2) {
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		tick();
		touch(MotionEvent.ACTION_MOVE, x1, y1);
		tick();
		touch(MotionEvent.ACTION_MOVE, x2, y2);
		tick();
		touch(MotionEvent.ACTION_UP, x2, y2);
		tick();
	}

	/** Softkey L sits at (224,8), R at (194,8). */
	public void softkey(char key) {
		tap(key == 'L' ? 224 : 194, 8);
	}

	/** The back key; an open dialog takes it and is cancelled. */
	public void back() {
		if (dialog() != null) {
			dialog().cancel();
		} else {
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		}
		tick();
	}

	public AlertDialog dialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d != null && d.isShowing() ? d : null;
	}

	public void answer(boolean yes) {
		dialog().getButton(yes ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
		tick();
	}

	/** The player leaves the game: pause (the GL thread then drops its surface), stop. */
	public void leave() throws InterruptedException {
		controller.pause();
		CountDownLatch done = new CountDownLatch(1);
		main.queueEvent(done::countDown);
		done.await(10, TimeUnit.SECONDS);
		controller.stop();
	}

	/** The player comes back: restart, resume, and a new surface. */
	public void comeBack() {
		controller.restart().resume();
		surface();
		tick();
	}

	// ---- what the player sees and hears ----

	/** Draws the text layer as the display would, and keeps the lines it drew. */
	void see() {
		Layer layer = new Layer(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
		main.tCanvas.draw(layer);
		List<String> lines = layer.lines();
		for (String line : lines)
			if (!lastLines.contains(line)) texts.add(line);
		lastLines = lines;
	}

	/**
	 * A canvas that notes each text it is given at its place on the layer. A text drawn twice in
	 * a row (a shadow, then the text) counts once, and a text that goes on along the same row
	 * joins the line before it.
	 */
	static class Layer extends Canvas {
		final List<Object[]> drawn = new ArrayList<Object[]>();
		final ArrayDeque<float[]> saved = new ArrayDeque<float[]>();
		float dx, dy;

		Layer(Bitmap bitmap) {
			super(bitmap);
		}

		@Override
		public int save() {
			saved.push(new float[] {dx, dy});
			return super.save();
		}

		@Override
		public void restore() {
			float[] p = saved.pop();
			dx = p[0];
			dy = p[1];
			super.restore();
		}

		@Override
		public void translate(float x, float y) {
			dx += x;
			dy += y;
			super.translate(x, y);
		}

		@Override
		public void drawText(String text, float x, float y, Paint paint) {
			super.drawText(text, x, y, paint);
			drawn.add(new Object[] {text, x + dx, y + dy});
		}

		List<String> lines() {
			List<String> lines = new ArrayList<String>();
			Object[] prev = null;
			for (int i = 0; i < drawn.size(); i++) {
				Object[] d = drawn.get(i);
				if (i + 1 < drawn.size() && d[0].equals(drawn.get(i + 1)[0])) continue;
				if (prev != null && d[2].equals(prev[2]) && (Float) d[1] > (Float) prev[1] && !lines.isEmpty())
					lines.set(lines.size() - 1, lines.get(lines.size() - 1) + d[0]);
				else
					lines.add((String) d[0]);
				prev = d;
			}
			lines.replaceAll(String::trim);
			lines.removeIf(String::isEmpty);
			return lines;
		}
	}

	/** Notes the sound effects played and the music started in the last tick. */
	void hear() {
		try {
			Field slots = MusicManager.class.getDeclaredField("atrackList");
			slots.setAccessible(true);
			for (Object slot : (Object[]) slots.get(main.MM)) {
				if (slot == null) continue;
				Field f = slot.getClass().getDeclaredField("sp");
				f.setAccessible(true);
				SoundPool sp = (SoundPool) f.get(slot);
				for (Field raw : R.raw.class.getFields()) {
					if (shadowOf(sp).wasResourcePlayed(raw.getInt(null))) sounds.add(raw.getName());
				}
				shadowOf(sp).clearPlayed();
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
		for (MediaPlayer p : players) {
			// From its first tick on, a player is prepared, as a device's create leaves it, and
			// plays in no wrong state.
			ShadowMediaPlayer device = (ShadowMediaPlayer) Shadow.extract(p);
			if (device.getState() == ShadowMediaPlayer.State.INITIALIZED) {
				try {
					p.prepare();
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			}
			device.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
			boolean now;
			try {
				now = p.isPlaying();
			} catch (IllegalStateException e) {
				now = false;
			}
			if (now && playing.add(p))
				sounds.add("music " + activity.getResources().getResourceEntryName(((ShadowMediaPlayer) Shadow.extract(p)).getSourceResId()));
			else if (!now) playing.remove(p);
		}
	}

	/** The music playing now, by resource name. */
	public List<String> music() {
		List<String> names = new ArrayList<String>();
		for (MediaPlayer p : playing)
			names.add(activity.getResources().getResourceEntryName(((ShadowMediaPlayer) Shadow.extract(p)).getSourceResId()));
		return names;
	}

	/** What a player sees and hears since the last report, one fact a line. */
	public String report() {
		StringBuilder s = new StringBuilder();
		GameMain g = gameMain();
		s.append("  scene: ").append(sceneName());
		if (g != null) s.append(" ").append(flee_f.nowSceneID).append(", mode ").append(g.gMode);
		s.append('\n');
		for (String t : texts) s.append("  text: ").append(t).append('\n');
		for (String t : sounds) s.append("  sound: ").append(t).append('\n');
		if (g != null) {
			s.append("  items:");
			for (int i = 0; i < 50; i++)
				if (flee_f.items[i] != 0) s.append(' ').append(i).append(' ').append(g.itemlist.dat[i]).append(flee_f.sel_items[i] != 0 ? " (selected)" : "").append(',');
			s.setLength(s.length() - (s.charAt(s.length() - 1) == ',' ? 1 : 0));
			s.append('\n');
		}
		int ads = ShadowLog.getLogsForTag("InterstitialAd").size();
		for (; adsShown < ads; adsShown++) s.append("  an interstitial ad was shown\n");
		AlertDialog d = dialog();
		if (d != null) s.append("  dialog: ").append(shadowOf(d).getMessage()).append(" (Yes/No)\n");
		Intent intent;
		while ((intent = shadowOf(activity).getNextStartedActivity()) != null)
			s.append("  intent: ").append(intent.getAction()).append(' ').append(intent.getData()).append('\n');
		if (activity.isFinishing()) s.append("  the activity is finishing\n");
		texts.clear();
		sounds.clear();
		return s.toString();
	}
}
