/*
 * Checks RankingManager persistence and ReceiveManager parsing under Robolectric. A second
 * RankingManager on the same context reads back the name, id and results that the first one
 * stored. addResult returns the new result's 1-based place, and the list keeps only the best 100,
 * highest score first.
 */
package manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RankingManagerTest {
	Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void resultsAndPlayerSurviveARestart() {
		RankingManager rm = new RankingManager(ctx);
		String id = rm.getPlayerData().getId();
		rm.setPlayerName("Taro");
		assertEquals(1, rm.addResult(500, 4, 6, 1));
		assertEquals(1, rm.addResult(800, 2, 3, 0));
		// 100 lands third, below 800 and 500.
		assertEquals(3, rm.addResult(100, 1, 1, 2));

		RankingManager again = new RankingManager(ctx);
		assertEquals("Taro", again.getPlayerName());
		assertEquals(id, again.getPlayerData().getId());
		ArrayList<ResultData> list = again.getResultList();
		assertEquals(3, list.size());
		assertEquals(800, list.get(0).score);
		assertEquals(500, list.get(1).score);
		assertEquals(4, list.get(1).maxCombo);
		assertEquals(6, list.get(1).correct);
		assertEquals("Taro", list.get(1).name);
	}

	@Test
	public void keepsTheBestHundred() {
		RankingManager rm = new RankingManager(ctx);
		for (int i = 1; i <= 100; i++) rm.addResult(i * 10, 0, 0, 0);
		// 5 is below all of 10..1000, so it gets place 101 and is dropped; the list stays at 100
		// with 10 last.
		assertEquals(101, rm.addResult(5, 0, 0, 0));
		assertEquals(100, rm.getResultList().size());
		assertEquals(10, rm.getResultList().get(99).score);
		// 505 is beaten by 510..1000, which is 50 scores, so it takes place 51; 10 falls off and
		// 20 becomes the lowest.
		assertEquals(51, rm.addResult(505, 0, 0, 0));
		assertEquals(100, rm.getResultList().size());
		assertEquals(20, rm.getResultList().get(99).score);
		assertEquals(100, new RankingManager(ctx).getResultList().size());
	}

	@Test
	public void dataMapReadsOnlySuccessfulAnswers() {
		// After a SUCCESS header, each /DATA row gives a date, id, name, score, correct count and
		// combo. The rank is the row's position from 1, and the correct count gets a suffix.
		ArrayList<HashMap<String, String>> rows = ReceiveManager
				.getDataMap("SUCCESS\n/DATA,2026-12-17 10:00:00,ID1,Taro,900,4,3\n/DATA,2026-12-17 10:01:00,ID2,Jiro,800,2,1");
		assertEquals(2, rows.size());
		assertEquals("2", rows.get(1).get(ReceiveManager.MAPKEY_RANK));
		assertEquals("ID1", rows.get(0).get(ReceiveManager.MAPKEY_ID));
		assertEquals("Taro", rows.get(0).get(ReceiveManager.MAPKEY_NAME));
		assertEquals("900", rows.get(0).get(ReceiveManager.MAPKEY_SCORE));
		assertEquals("4皿", rows.get(0).get(ReceiveManager.MAPKEY_CORRECT));
		assertEquals("3", rows.get(0).get(ReceiveManager.MAPKEY_COMBO));
		// A header other than SUCCESS, or a row short of fields, gives null.
		assertNull(ReceiveManager.getDataMap("ERROR\n/DATA,2026-12-17 10:00:00,ID1,Taro,900,4,3"));
		assertNull(ReceiveManager.getDataMap("SUCCESS\n/DATA,2026-12-17 10:00:00,ID1,Taro,900"));
	}
}
