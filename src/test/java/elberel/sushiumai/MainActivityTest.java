/*
 * Checks MainActivity under Robolectric. The tests cover the menu banner, menu buttons that act
 * only when the touch is released, and the player-name prompt shown on first launch with its three
 * refusal messages. They also cover the settings dialog, which writes each preference as soon as a
 * radio button is clicked. launch() sets up the activity and idles the main looper so posted work
 * has run before any checks.
 */
package elberel.sushiumai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import manager.RankingManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private MainActivity launch() {
		MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return act;
	}

	private static void touch(android.view.View v, int action) {
		// Sends a single touch at (1, 1) through the view's own dispatch, so the button's touch
		// handling sees it.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
	}

	private static String started(MainActivity act) {
		return shadowOf(act).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void menuShowsBannerAndActsOnRelease() {
		MainActivity act = launch();
		LinearLayout ll_admob = act.findViewById(R.id.ll_admob);
		assertTrue(ll_admob.getChildAt(0) instanceof AdView);

		touch(act.findViewById(R.id.button_start), MotionEvent.ACTION_DOWN);
		// A press alone starts nothing; the activity starts only on release.
		assertNull(shadowOf(act).getNextStartedActivity());
		touch(act.findViewById(R.id.button_start), MotionEvent.ACTION_UP);
		// started() takes the next started intent off the queue, so each check reads a new one.
		assertEquals(GameActivity.class.getName(), started(act));

		touch(act.findViewById(R.id.button_ranking), MotionEvent.ACTION_DOWN);
		touch(act.findViewById(R.id.button_ranking), MotionEvent.ACTION_UP);
		assertEquals(RankingActivity.class.getName(), started(act));

		touch(act.findViewById(R.id.button_setting), MotionEvent.ACTION_DOWN);
		touch(act.findViewById(R.id.button_setting), MotionEvent.ACTION_UP);
		Dialog setting = ShadowDialog.getLatestDialog();
		assertTrue(setting.isShowing());
		assertTrue(setting.findViewById(R.id.radioGroup_sound) != null);
	}

	@Test
	public void namePromptOnFirstLaunchChecksTheName() {
		MainActivity act = launch();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		for (int id : new int[] { R.id.button_cancel, R.id.button_ok }) {
			Button b = dialog.findViewById(id);
			assertTrue(b.getWidth() >= b.getPaint().measureText(b.getText().toString()));
		}
		EditText et = dialog.findViewById(R.id.editText1);
		TextView tv = dialog.findViewById(R.id.textView1);
		// An empty name, a name with a comma and one more form are each refused with their own
		// message.
		Object[][] refused = { { "", R.string.ranking_message_error1 },
				{ "a,b", R.string.ranking_message_error2 },
				{ "Sample-Maker", R.string.ranking_message_error3 } };
		for (Object[] r : refused) {
			et.setText((String) r[0]);
			dialog.findViewById(R.id.button_ok).performClick();
			assertTrue(dialog.isShowing());
			assertEquals(act.getString((Integer) r[1]), tv.getText().toString());
			// Each refusal keeps the dialog open and shows its message in red, 0xffff1100.
			assertEquals(0xffff1100, tv.getCurrentTextColor());
		}
		et.setText("Taro");
		dialog.findViewById(R.id.button_ok).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("Taro", new RankingManager(act).getPlayerName());

		launch();
		// A later launch shows no new prompt, so the latest dialog is still the first one.
		assertTrue(ShadowDialog.getLatestDialog() == dialog);

		// a first launch again: cancel keeps the stored name
		act.getSharedPreferences("System", 0).edit().putBoolean("RankingIsFirst", true).commit();
		launch();
		Dialog again = ShadowDialog.getLatestDialog();
		((EditText) again.findViewById(R.id.editText1)).setText("Jiro");
		// Cancel closes the prompt without storing the typed name.
		again.findViewById(R.id.button_cancel).performClick();
		assertFalse(again.isShowing());
		assertEquals("Taro", new RankingManager(act).getPlayerName());
	}

	@Test
	public void settingsAreStoredAtOnce() {
		MainActivity act = launch();
		SharedPreferences pref = act.getSharedPreferences(Setting.KEY_PREF, 0);
		new Setting(act).showDialog();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Both sound and vibration read as true here, before any choice is made.
		assertTrue(pref.getBoolean(Setting.KEY_PREF_SOUND, false));
		assertTrue(pref.getBoolean(Setting.KEY_PREF_VIB, false));

		RadioGroup sound = dialog.findViewById(R.id.radioGroup_sound);
		sound.findViewById(R.id.radio_off).performClick();
		assertFalse(pref.getBoolean(Setting.KEY_PREF_SOUND, true));
		// Turning sound off disables the BGM label at once.
		assertFalse(dialog.findViewById(R.id.tv_bgm).isEnabled());
		RadioGroup vib = dialog.findViewById(R.id.radioGroup_vibrate);
		vib.findViewById(R.id.radio_off).performClick();
		assertFalse(pref.getBoolean(Setting.KEY_PREF_VIB, true));
		// The BGM preference stays true while its label is disabled.
		assertTrue(pref.getBoolean(Setting.KEY_PREF_BGM, false));
		dialog.findViewById(R.id.button_close).performClick();
		assertFalse(dialog.isShowing());

		new Setting(act).showDialog();
		dialog = ShadowDialog.getLatestDialog();
		sound = dialog.findViewById(R.id.radioGroup_sound);
		// A new dialog reads the saved state back, with sound off and BGM disabled, until sound is
		// switched on again.
		assertEquals(R.id.radio_off, sound.getCheckedRadioButtonId());
		assertFalse(dialog.findViewById(R.id.tv_bgm).isEnabled());
		sound.findViewById(R.id.radio_on).performClick();
		assertTrue(dialog.findViewById(R.id.tv_bgm).isEnabled());
		assertTrue(new Setting(act).isSound());
	}
}
