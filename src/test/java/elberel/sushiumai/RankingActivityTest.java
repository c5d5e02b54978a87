/*
 * Tests RankingActivity with local results, a local ranking server and the name-change dialog.
 * Each test first sets RankingIsFirst to false in the System preferences, so no first-launch name
 * prompt appears. await() polls a condition for up to 5 s, idling the main looper every 50 ms so
 * results handed back from background work reach the views. post() seeds the server through
 * CorrespondManager. The tests check the top-three slots, the full own list, the World label when
 * no server answers, paging of the world list around the player's row, and name checks.
 */
package elberel.sushiumai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.URI;
import java.util.ArrayList;
import java.util.Map;
import java.util.function.BooleanSupplier;

import manager.CorrespondManager;
import manager.RankingManager;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.RankingServer;

@RunWith(RobolectricTestRunner.class)
public class RankingActivityTest {
	Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void notFirstLaunch() {
		ctx.getSharedPreferences("System", 0).edit().putBoolean("RankingIsFirst", false).commit();
	}

	/**
	 * Fails if the condition is still false after 100 tries of 50 ms.
	 */
	private static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static int image(View v, int id) {
		// Returns the resource id the image's drawable was created from.
		return shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void ownResultsTopThreeThenAllAndNoServer() throws Exception {
		RankingManager rm = new RankingManager(ctx);
		// Four results are stored out of order; the slots must show them sorted as 900, 600 and
		// 300, with the kin, gin and dou plates.
		for (int score : new int[] { 300, 900, 100, 600 }) rm.addResult(score, 1, 2, 0);
		RankingActivity act = Robolectric.buildActivity(RankingActivity.class).setup().get();
		LinearLayout user = act.findViewById(R.id.ll_ranking_user);
		int[] slots = { R.id.rank1, R.id.rank2, R.id.rank3 };
		int[] plates = { R.drawable.sara_kin, R.drawable.sara_gin, R.drawable.sara_dou };
		String[] scores = { "900", "600", "300" };
		for (int i = 0; i < 3; i++) {
			View slot = user.findViewById(slots[i]);
			assertEquals(scores[i], text(slot, R.id.tv_score));
			assertEquals("2皿", text(slot, R.id.tv_correct));
			assertEquals(plates[i], image(slot, R.id.imageView1));
		}
		View more = user.findViewById(R.id.tv_more);
		// A press and release on the more link replace the first child with a list of all 4
		// results; the last row is No.4 with 100.
		more.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		more.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		ListView all = (ListView) user.getChildAt(0);
		assertEquals(4, all.getAdapter().getCount());
		assertEquals("100", ((Map<?, ?>) all.getAdapter().getItem(3)).get("Score"));
		assertEquals("No.4", ((Map<?, ?>) all.getAdapter().getItem(3)).get("No"));

		TextView world = act.findViewById(R.id.tv_top_world);
		// No server runs in this test, so the World label must end up showing the text the
		// assertion expects.
		await(() -> world.getText().toString().equals("World:未接続"));
	}

	private static void post(String id, String name, int score) {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		String[] kv = { "isPost", "TRUE", "id", id, "name", name, "score", "" + score, "combo", "1", "correct", "2" };
		// Walks the flat array two entries at a time, as key and value.
		for (int i = 0; i < kv.length; i += 2) params.add(new BasicNameValuePair(kv[i], kv[i + 1]));
		assertEquals(CorrespondManager.SUCCESS, new CorrespondManager().post(params, RankingManager.URL));
	}

	@Test
	public void worldRankingPagesFromTheServer() throws Exception {
		HttpServer server = RankingServer.start(URI.create(RankingManager.URL).getPort());
		try {
			// Seeds 150 other players scoring 100 to 15000 in steps of 100.
			for (int k = 1; k <= 150; k++) post("OTHER" + k, "P" + k, k * 100);
			RankingManager rm = new RankingManager(ctx);
			rm.setPlayerName("Taro");
			// The own best is 2050. Others with k × 100 above it are k = 21..150, which is 130
			// players, so the player ranks 131st.
			rm.addResult(2050, 3, 4, 1);
			rm.addResult(1000, 3, 4, 1);

			// the best is still unposted, as after a round: the screen posts it, then fetches the list
			RankingActivity act = Robolectric.buildActivity(RankingActivity.class).setup().get();
			ListView lv = act.findViewById(R.id.list_ranking_grobal);
			await(() -> lv.getAdapter() != null);
			// 130 players are better: the player's page starts at 101, with the own row highlighted
			assertEquals(51, lv.getAdapter().getCount());
			assertEquals("101", ((Map<?, ?>) lv.getAdapter().getItem(0)).get("Rank"));
			// Row 30 of the page starting at rank 101 is rank 131, the player's row.
			View own = lv.getAdapter().getView(30, null, lv);
			assertEquals("Taro", text(own, R.id.tv_name));
			assertEquals("2050", text(own, R.id.tv_score));
			// The own row is highlighted with 0xFFFFF630, and ranks past fourth get the siro
			// medal.
			assertEquals(0xFFFFF630, ((ColorDrawable) own.getBackground()).getColor());
			assertEquals(R.drawable.rank_sara_siro, image(own, R.id.iv_rank));
			// Showing the screen posts the best result and marks it as posted.
			assertTrue(new RankingManager(ctx).getResultList().get(0).getIsPost());

			act.findViewById(R.id.button_prev).performClick();
			// The previous page holds ranks 1 to 100.
			assertEquals(100, lv.getAdapter().getCount());
			int[] medals = { R.drawable.rank_sara_kin, R.drawable.rank_sara_gin, R.drawable.rank_sara_dou,
					R.drawable.rank_sara_siro };
			for (int i = 0; i < 4; i++) {
				View row = lv.getAdapter().getView(i, null, lv);
				assertEquals("" + (i + 1), text(row, R.id.tv_rank));
				assertEquals("" + (15000 - i * 100), text(row, R.id.tv_score));
				assertEquals(medals[i], image(row, R.id.iv_rank));
				// Rows alternate between 0xFFFCFCFC and 0xFFF9F9F9. The first four ranks get the
				// kin, gin, dou and siro medals.
				assertEquals(0xFFFCFCFC - (i % 2) * 0x030303, ((ColorDrawable) row.getBackground()).getColor());
			}
			act.findViewById(R.id.button_next).performClick();
			assertEquals(51, lv.getAdapter().getCount());
			act.findViewById(R.id.button_next).performClick();
			// Next on the last page stays on the page starting at 101.
			assertEquals("101", ((Map<?, ?>) lv.getAdapter().getItem(0)).get("Rank"));
			act.findViewById(R.id.button_prev).performClick();
			assertEquals("1", ((Map<?, ?>) lv.getAdapter().getItem(0)).get("Rank"));
			act.findViewById(R.id.button_middle).performClick();
			// The middle button returns to the player's own page.
			assertEquals("101", ((Map<?, ?>) lv.getAdapter().getItem(0)).get("Rank"));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void nameChangeChecksTheName() {
		RankingActivity act = Robolectric.buildActivity(RankingActivity.class).setup().get();
		act.findViewById(R.id.tv_top_name).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText et = dialog.findViewById(R.id.editText1);
		Object[][] refused = { { "", R.string.ranking_message_error1 }, { "it's", R.string.ranking_message_error2 },
				{ "Studio-Maker", R.string.ranking_message_error3 } };
		for (Object[] r : refused) {
			et.setText((String) r[0]);
			dialog.findViewById(R.id.button_ok).performClick();
			assertTrue(dialog.isShowing());
			assertEquals(act.getString((Integer) r[1]), text(dialog.getWindow().getDecorView(), R.id.textView1));
		}
		// Once a name passes the checks, it closes the dialog, shows in the header and is stored.
		et.setText("Sample-Maker");
		dialog.findViewById(R.id.button_ok).performClick();
		assertTrue(!dialog.isShowing());
		assertEquals("Sample-Maker", text(act.getWindow().getDecorView(), R.id.tv_top_name));
		assertEquals("Sample-Maker", new RankingManager(ctx).getPlayerName());
	}
}
