/*
 * Drives the activity class Test under Robolectric. A click on the second child of its root layout
 * opens a confirmation dialog with an ad in its custom area. The test reloads that ad, then uses
 * the negative button to close the dialog with the activity still running. It then reopens the
 * dialog and uses the positive button to finish the activity.
 */
package elberel.sushiumai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AdTestScreenTest {

	/**
	 * Each call checks again that the newest AlertDialog is showing, has the expected title and
	 * holds an AdView in the first FrameLayout of its custom area. This lets the test open the
	 * dialog a second time after closing it.
	 */
	private AlertDialog open(Test act) {
		LinearLayout ll = (LinearLayout) ((ViewGroup) act.findViewById(android.R.id.content)).getChildAt(0);
		ll.getChildAt(1).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("確認", shadowOf(dialog).getTitle().toString());
		FrameLayout frameAd = (FrameLayout) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
		assertTrue(frameAd.getChildAt(0) instanceof AdView);
		return dialog;
	}

	@org.junit.Test
	public void adDialogResumesThenCloses() {
		Test act = Robolectric.buildActivity(Test.class).setup().get();
		// Runs the work posted during setup before the first click.
		shadowOf(Looper.getMainLooper()).idle();

		AlertDialog dialog = open(act);
		// a refresh loads the shown ad once more
		FrameLayout frameAd = (FrameLayout) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
		((AdView) frameAd.getChildAt(0)).loadAd(new AdRequest.Builder().build());
		shadowOf(Looper.getMainLooper()).idle();
		// A reload must keep exactly one child in the ad frame, not stack a second ad view.
		assertEquals(1, frameAd.getChildCount());
		assertEquals("再開", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(act.isFinishing());

		// The dialog reopens after being dismissed, so the second check runs on a freshly shown
		// dialog.
		dialog = open(act);
		assertEquals("閉店", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(act.isFinishing());
	}
}
