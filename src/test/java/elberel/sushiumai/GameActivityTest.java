/*
 * Plays whole rounds of GameActivity under Robolectric, moving the system clock by hand and
 * drawing frames into an offscreen 720x1280 bitmap in place of the surface. start() builds the
 * activity, reports the surface size and reads the GameView's private gameManager by reflection;
 * get and set reach other private fields the same way. Touches go straight to the view, and
 * serve() combines pick() with a drag to the first guest so the change in score can be measured.
 * The tests cover scoring, combos, misses, the vibration and sound settings, the result dialog,
 * the upload to a local ranking server, the back-key dialog, plate timing and TimeManager's pause
 * arithmetic.
 */
package elberel.sushiumai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.sun.net.httpserver.HttpServer;

import game.manager.GameManager;
import game.manager.GuestManager;
import game.manager.SushiManager;
import game.manager.TimeManager;
import game.object.Sara;
import game.object.Sushi;
import game.view.GameView;

import java.lang.reflect.Field;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;

import manager.CorrespondManager;
import manager.RankingManager;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;

import server.RankingServer;

/** The round runs on Robolectric's clock; the test plays the compositor's part. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "game.manager")
public class GameActivityTest {
	/**
	 * Surface size sent with the surface change; the touch coordinates and the pixel scan below
	 * are fractions of it.
	 */
	static final int W = 720, H = 1280;
	GameActivity act;
	GameView view;
	Bitmap bmp = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
	Canvas canvas = new Canvas(bmp);
	/**
	 * The sushi taken by the latest serve(), kept so the caller can compare the score change with
	 * its plate price.
	 */
	Sushi served;

	@Before
	public void setUp() {
		// Gives every data source a default media info, so the game's MediaPlayers can be prepared
		// and played under Robolectric.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
	}

	@After
	public void tearDown() {
		// Each registered callback is told that the surface is destroyed, so the view sees its
		// surface go away after every test, as it would on a device.
		if (view != null) for (SurfaceHolder.Callback cb : shadowOf(view).getFakeSurfaceHolder().getCallbacks())
			cb.surfaceDestroyed(view.getHolder());
	}

	private GameManager start() {
		act = Robolectric.buildActivity(GameActivity.class).setup().get();
		view = act.gameView;
		idle();
		// The size is reported after idling, so callbacks registered during setup receive it
		// before any frame is drawn.
		shadowOf(view).getFakeSurfaceHolder().emitSurfaceChanged(0, W, H);
		return game();
	}

	private GameManager game() {
		return get(view, "gameManager");
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Looks only at fields declared on the object's own class, not inherited ones; a missing field
	 * fails the test with an AssertionError.
	 */
	@SuppressWarnings("unchecked")
	static <T> T get(Object o, String name) {
		try {
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Same lookup as get, but reflection failures propagate to the test method.
	 */
	static void set(Object o, String name, Object value) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(o, value);
	}

	private void frames(GameManager gm, int n) {
		for (int i = 0; i < n; i++) {
			// Clears to light grey before each frame, so the pixel scan in playToEnd sees only
			// what the latest frames drew.
			canvas.drawARGB(255, 240, 240, 240);
			gm.draw(canvas);
		}
	}

	/** The clock past the 60 s: FINISH!, then the result dialog. */
	private Dialog playToEnd(GameManager gm) {
		// Sixty-one seconds passes the 60 s round in one step, so the next frame alone switches
		// the state to STATE_CLEAR.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
		frames(gm, 1);
		assertEquals(GameManager.STATE_CLEAR, gm.getState());
		frames(gm, 1);
		int red = 0;
		// Counts pixels in the top half that are exactly 0xFFFF0033; more than 100 of them shows
		// the finish text was drawn.
		for (int y = 0; y < H / 2; y++)
			for (int x = 0; x < W; x++)
				if (bmp.getPixel(x, y) == 0xFFFF0033) red++;
		assertTrue("FINISH! is drawn", red > 100);
		// Sixty more frames and an idle of the looper give the game time to post the result dialog
		// before the test reads it.
		frames(gm, 60);
		idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	private void touch(int action, int x, int y) {
		view.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/** Takes a sushi off the belt that is (or is not) the kind asked for, waiting for the belt. */
	private Sushi pick(GameManager gm, int kind, boolean same) {
		// Makes up to 8 sweeps with 14 frames between sweeps so the belt moves. Each sweep presses
		// 24 points 30 px apart (x = 1, 31, ..., 691) on the row at 5/8 of the height plus 10 px.
		for (int tries = 0; tries < 8; tries++, frames(gm, 14))
			for (int x = 1; x < W; x += W / 24) {
				touch(MotionEvent.ACTION_DOWN, x, H * 5 / 8 + 10);
				Sushi s = gm.getSelectedSushi();
				// Because the test compares (kind matches) with same, it takes a matching sushi
				// when same is true and any other kind when it is false. The finger stays down on
				// a hit so serve can drag it.
				if (s != null && (s.getSushiNo() == kind) == same) return s;
				touch(MotionEvent.ACTION_UP, x, H * 5 / 8 + 10);
			}
		fail("no such sushi on the belt");
		return null;
	}

	/** Drags a sushi to the first guest and returns the change in score. */
	private int serve(GameManager gm, boolean right) {
		GuestManager guests = get(gm, "guestMgr");
		int before = get(gm, "score");
		// The first guest's wanted kind decides whether pick seeks the right sushi or a wrong one.
		served = pick(gm, guests.getGuest()[0].getSushi(), right);
		// Drags to (90, 320) and releases there; this is the spot the test uses for the first
		// guest.
		touch(MotionEvent.ACTION_MOVE, W / 8, H / 4);
		touch(MotionEvent.ACTION_UP, W / 8, H / 4);
		return (Integer) get(gm, "score") - before;
	}

	private static int plate(Sushi s) {
		// The price comes from the plate type, from 0 → 1000 up to 3 → 10000; a type outside 0..3
		// throws.
		return new int[] { 1000, 2000, 5000, 10000 }[s.getSaraType()];
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	@Test
	public void roundPlaysToTheResultDialog() throws Exception {
		// The server listens on the port taken from RankingManager.URL; the finally block stops it
		// even when an assertion fails.
		HttpServer server = RankingServer.start(URI.create(RankingManager.URL).getPort());
		try {
			GameManager gm = start();
			// Eighty frames still leave the game in STATE_START and the 81st reaches STATE_PLAY.
			// The other tests rely on this count with frames(gm, 81).
			frames(gm, 80);
			assertEquals(GameManager.STATE_START, gm.getState());
			frames(gm, 1);
			assertEquals(GameManager.STATE_PLAY, gm.getState());
			assertTrue(((MediaPlayer) get(gm, "bgm")).isPlaying());

			int score = serve(gm, true);
			assertEquals(plate(served), score);
			int second = serve(gm, true);
			// The second hit in a row scores 10 more than the plate price.
			assertEquals(plate(served) + 10, second);
			score += second;

			Vibrator vib = act.getSystemService(Vibrator.class);
			// With vibration switched off in the preferences, a wrong sushi costs 100 points and
			// the device does not vibrate.
			act.getSharedPreferences(Setting.KEY_PREF, 0).edit().putBoolean(Setting.KEY_PREF_VIB, false).commit();
			assertEquals(-100, serve(gm, false));
			assertFalse(shadowOf(vib).isVibrating());
			act.getSharedPreferences(Setting.KEY_PREF, 0).edit().putBoolean(Setting.KEY_PREF_VIB, true).commit();
			assertEquals(-100, serve(gm, false));
			// With vibration on, the same miss vibrates for 100 ms.
			assertEquals(100, shadowOf(vib).getMilliseconds());
			// Takes the two misses off the running total that the dialog must show.
			score -= 200;

			Dialog dialog = playToEnd(gm);
			// The dialog shows the rank, 2 correct plates, a combo of 2 and the net score. A fresh
			// test starts with no stored results, so this round ranks first.
			assertEquals("1位", text(dialog, R.id.tv_rank));
			assertEquals("2 皿", text(dialog, R.id.tv_correct));
			assertEquals("2 ｺﾝﾎﾞ", text(dialog, R.id.tv_combo));
			assertEquals("" + score, text(dialog, R.id.tv_score));
			for (int id : new int[] { R.id.button_restart, R.id.button_finish }) {
				Button b = dialog.findViewById(id);
				// Each button must be at least as wide as its label measured with its own paint,
				// so the label is not cut off.
				assertTrue(b.getWidth() >= b.getPaint().measureText(b.getText().toString()));
			}
			RankingManager ranking = new RankingManager(act);
			assertEquals(score, ranking.getResultList().get(0).score);

			// the best result reaches the ranking server
			ArrayList<NameValuePair> get = new ArrayList<NameValuePair>();
			get.add(new BasicNameValuePair("isGet", "TRUE"));
			String world = "";
			// Polls the server up to 100 times, 50 ms apart, until the player's id appears,
			// because the upload can finish after the dialog is shown.
			for (int i = 0; i < 100 && !world.contains(ranking.getPlayerData().getId()); i++) {
				Thread.sleep(50);
				world = new CorrespondManager().post(get, RankingManager.URL);
			}
			// The server row is id, the default name, the score, then 2 and 2.
			assertTrue(world, world.contains(ranking.getPlayerData().getId() + ",No Name," + score + ",2,2"));

			// おかわり: a new round from 0
			dialog.findViewById(R.id.button_restart).performClick();
			assertFalse(dialog.isShowing());
			// Restarting replaces gameManager with a new instance at score 0 in STATE_START.
			GameManager again = game();
			assertNotSame(gm, again);
			assertEquals(0, (int) get(again, "score"));
			assertEquals(GameManager.STATE_START, again.getState());
			frames(again, 81);
			dialog = playToEnd(again);
			// The second round scores 0, so it ranks below the first round's result.
			assertEquals("2位", text(dialog, R.id.tv_rank));
			// おわり
			dialog.findViewById(R.id.button_finish).performClick();
			assertTrue(act.isFinishing());
		} finally {
			server.stop(0);
		}
	}

	/**
	 * The back key returns false from onKeyDown and shows a dialog whose FrameLayout1 holds a
	 * frame with an AdView. The frame is returned so two openings can be told apart.
	 */
	private FrameLayout backDialogAd() {
		assertFalse(act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		FrameLayout frameAd = (FrameLayout) ((FrameLayout) dialog.findViewById(R.id.FrameLayout1)).getChildAt(0);
		assertTrue(frameAd.getChildAt(0) instanceof AdView);
		return frameAd;
	}

	@Test
	public void backKeyDialogResumesOrFinishes() {
		GameManager gm = start();
		FrameLayout first = backDialogAd();
		ShadowDialog.getLatestDialog().findViewById(R.id.button_resume).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		idle();
		// After resume, 81 frames still bring the round to STATE_PLAY.
		frames(gm, 81);
		assertEquals(GameManager.STATE_PLAY, gm.getState());
		assertFalse(act.isFinishing());

		// A second back press builds a new ad frame rather than reusing the first.
		assertNotSame(first, backDialogAd());
		ShadowDialog.getLatestDialog().findViewById(R.id.button_finish).performClick();
		assertTrue(act.isFinishing());
	}

	@Test
	public void soundOffKeepsStartAndBgmSilent() {
		// The preference is written before start(), so the activity reads sound as off from its
		// first frame.
		RuntimeEnvironment.getApplication().getSharedPreferences(Setting.KEY_PREF, 0).edit()
				.putBoolean(Setting.KEY_PREF_SOUND, false).commit();
		GameManager gm = start();
		frames(gm, 81);
		assertEquals(GameManager.STATE_PLAY, gm.getState());
		assertFalse(((MediaPlayer) get(gm, "bgm")).isPlaying());
		assertFalse(((MediaPlayer) get(gm, "sound_start")).isPlaying());
	}

	@Test
	public void guestWhoWaitsTooLongCostsAMiss() {
		GameManager gm = start();
		// Frames 81 through 232 keep the first guest waiting with no penalty; the next frame
		// charges a miss of 100.
		frames(gm, 81 + 151);
		assertEquals(0, (int) get(gm, "score"));
		frames(gm, 1);
		assertEquals(-100, (int) get(gm, "score"));
	}

	@Test
	public void correctScoresPlateAndComboBonusAndAddsGuests() throws Exception {
		GameManager gm = start();
		GuestManager guests = get(gm, "guestMgr");
		// combo before the hit, plate, guests, points
		int[][] cases = { { 0, SushiManager.SARA_TYPE_SIRO, 1, 1000 }, { 5, SushiManager.SARA_TYPE_DOU, 1, 2050 },
				{ 10, SushiManager.SARA_TYPE_GIN, 1, 5100 }, { 11, SushiManager.SARA_TYPE_KIN, 1, 10100 },
				{ 21, SushiManager.SARA_TYPE_SIRO, 2, 1300 }, { 31, SushiManager.SARA_TYPE_SIRO, 2, 1400 },
				{ 41, SushiManager.SARA_TYPE_SIRO, 2, 1500 }, { 51, SushiManager.SARA_TYPE_SIRO, 2, 1600 } };
		// Each case resets the score, sets the combo and adds guests up to the count, then checks
		// the points and that the combo rose by one. For example, combo 5 on a DOU plate with one
		// guest returns 2000 + 50 = 2050.
		for (int[] c : cases) {
			set(gm, "score", 0);
			set(gm, "combo", c[0]);
			while (guests.getGuestNum() < c[2]) guests.addGuest();
			// The plate is built with a null first argument; only its type affects the points.
			Sushi s = new Sushi(gm, 0);
			s.setSara(new Sara(null, c[1]));
			assertEquals("combo " + c[0], c[3], gm.correct(s));
			assertEquals(c[0] + 1, (int) get(gm, "combo"));
		}

		// guests join once the score has passed 1000, 10000 and 50000
		set(guests, "guestNum", 1);
		Sushi s = new Sushi(gm, 0);
		s.setSara(new Sara(null, SushiManager.SARA_TYPE_SIRO));
		// A score of exactly 1000 adds no guest and 1001 adds the second; 10000/10001 and
		// 50000/50001 behave the same way.
		int[][] steps = { { 1000, 1 }, { 1001, 2 }, { 10000, 2 }, { 10001, 3 }, { 50000, 3 }, { 50001, 4 } };
		for (int[] step : steps) {
			set(gm, "score", step[0]);
			gm.correct(s);
			assertEquals("score " + step[0], step[1], guests.getGuestNum());
		}

		// above 100000 each hit raises the plate bonus, and a miss resets it
		set(gm, "combo", 0);
		set(gm, "score", 100001);
		assertEquals(1000, gm.correct(s));
		set(gm, "combo", 0);
		// The combo is reset again, yet the hit earns 1100, so the raise comes from the score
		// being above 100000, not from the combo.
		assertEquals(1100, gm.correct(s));
		assertEquals(-100, gm.miss());
		assertEquals(0, (int) get(gm, "combo"));
		assertEquals(1000, gm.correct(s));
	}

	@Test
	public void silverAndGoldPlatesComeAtTheirTimes() {
		GameManager gm = start();
		frames(gm, 81);
		SushiManager sushi = gm.getSushiManager();
		// seconds left, silver plates still to queue, gold still to queue
		int[][] steps = { { 46, 3, 1 }, { 44, 2, 1 }, { 32, 2, 1 }, { 30, 1, 1 }, { 19, 1, 1 }, { 17, 0, 1 },
				{ 11, 0, 1 }, { 9, 0, 0 } };
		// Holds the seconds still left; each step moves the clock by the difference to the next
		// value.
		int left = 60;
		for (int[] step : steps) {
			ShadowSystemClock.advanceBy(Duration.ofSeconds(left - step[0]));
			left = step[0];
			frames(gm, 1);
			// Silver counts drop between 46 and 44 s, between 32 and 30 s and between 19 and 17 s;
			// gold drops between 11 and 9 s.
			assertEquals(left + " s", step[1], (int) get(gm, "ginSaraCount"));
			assertEquals(left + " s", step[2], (int) get(gm, "kinSaraCount"));
		}
		// the queued plates go onto the belt as it wraps, gold first
		int silverWaiting = get(sushi, "standbyGin");
		assertTrue(silverWaiting > 0);
		for (int i = 0; i < 100 && (int) get(sushi, "standbyKin") > 0; i++)
			frames(gm, 1);
		// While gold is still waiting, the silver count stays the same, which proves gold goes
		// onto the belt first.
		assertEquals(silverWaiting, (int) get(sushi, "standbyGin"));
		for (int i = 0; i < 100 && (int) get(sushi, "standbyGin") > 0; i++)
			frames(gm, 1);
		int gold = 0, silver = 0;
		for (Sara sara : (Sara[]) get(sushi, "sara")) {
			if (sara.getType() == SushiManager.SARA_TYPE_KIN) gold++;
			if (sara.getType() == SushiManager.SARA_TYPE_GIN) silver++;
		}
		// Once the queues empty, the belt carries exactly the one gold and three silver plates
		// that were counted down above.
		assertEquals(1, gold);
		assertEquals(3, silver);
	}

	@Test
	public void timeManagerLeavesPausesOut() {
		TimeManager time = new TimeManager();
		// Pausing before start still returns true; start then begins counting, so the 5 s that
		// follow count as elapsed.
		assertTrue(time.pause());
		time.start();
		ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
		assertTrue(time.resume());
		assertEquals(5000, time.getElapsedTime());
		assertTrue(time.pause());
		// A second pause, and later a second resume, return false. The 10 s spent paused are left
		// out: 5 s + 5 s = 10000 ms.
		assertFalse(time.pause());
		ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
		assertTrue(time.resume());
		assertFalse(time.resume());
		ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
		assertEquals(10000, time.getElapsedTime());
		assertEquals(50000, time.getRemainingTime(60000));
		ShadowSystemClock.advanceBy(Duration.ofSeconds(60));
		// Once elapsed time passes the 60000 ms limit, the remaining time is 0 rather than
		// negative.
		assertEquals(0, time.getRemainingTime(60000));
		assertTrue(time.stop());
		assertEquals(70000, time.getElapsedTime());
		// 12345 ms shows as 12 whole seconds and 34 hundredths.
		assertEquals("12:34", time.getDisplayTime(12345));
	}
}
