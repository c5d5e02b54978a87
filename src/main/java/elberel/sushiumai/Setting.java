/*
 * Stores three on/off switches, sound, BGM and vibration, in the Setting preferences file and lets
 * the user change them in a dialog. showDialog registers this object on all three radio groups and
 * only then checks each group to its stored value. Those check calls therefore pass through
 * onCheckedChanged, which writes the same value back and sets the BGM label's enabled state. Each
 * change is committed at once, and every getter returns true for a key never written.
 */
package elberel.sushiumai;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

public class Setting implements RadioGroup.OnCheckedChangeListener {

	SharedPreferences pref;
	SharedPreferences.Editor edit;

	Dialog dialog;
	RadioGroup rg_sound, rg_bgm, rg_vib;
	TextView tv_bgm;

	private Context context;

	// セッティングの保存名
	public static final String KEY_PREF = "Setting";
	public static final String KEY_PREF_SOUND = "Sound";
	public static final String KEY_PREF_BGM = "BGM";
	public static final String KEY_PREF_VIB = "Vibrate";

	public Setting(Context context) {
		this.context = context;
		pref = context.getSharedPreferences(KEY_PREF, Context.MODE_PRIVATE);
		edit = pref.edit();
		dialog = new Dialog(context);
	}

	public void showDialog() {
		// The no-title feature must be requested before setContentView, so it comes first.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_main_setting);

		rg_sound = (RadioGroup) dialog.findViewById(R.id.radioGroup_sound);
		rg_bgm = (RadioGroup) dialog.findViewById(R.id.radioGroup_bgm);
		rg_vib = (RadioGroup) dialog.findViewById(R.id.radioGroup_vibrate);

		tv_bgm = (TextView) dialog.findViewById(R.id.tv_bgm);

		Button btn = (Button) dialog.findViewById(R.id.button_close);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		rg_sound.setOnCheckedChangeListener(this);
		rg_bgm.setOnCheckedChangeListener(this);
		rg_vib.setOnCheckedChangeListener(this);

		checkId(rg_sound);
		checkId(rg_bgm);
		checkId(rg_vib);

		dialog.show();
	}

	private void checkId(RadioGroup group) {
		switch (group.getId()) {
		case R.id.radioGroup_sound:
			if (isSound())
				group.check(R.id.radio_on);
			else
				group.check(R.id.radio_off);
			break;
		case R.id.radioGroup_bgm:
			if (isBGM())
				group.check(R.id.radio_on);
			else
				group.check(R.id.radio_off);
			break;
		case R.id.radioGroup_vibrate:
			if (isVibrate())
				group.check(R.id.radio_on);
			else
				group.check(R.id.radio_off);
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (group.getId()) {
		case R.id.radioGroup_sound:
			// Turning sound off only disables the BGM label; the stored BGM value is left as it
			// was.
			if (checkedId == R.id.radio_on) {
				edit.putBoolean(KEY_PREF_SOUND, true);
				tv_bgm.setEnabled(true);
			} else {
				edit.putBoolean(KEY_PREF_SOUND, false);
				tv_bgm.setEnabled(false);
			}
			break;
		case R.id.radioGroup_bgm:
			if (checkedId == R.id.radio_on)
				edit.putBoolean(KEY_PREF_BGM, true);
			else
				edit.putBoolean(KEY_PREF_BGM, false);
			break;
		case R.id.radioGroup_vibrate:
			if (checkedId == R.id.radio_on)
				edit.putBoolean(KEY_PREF_VIB, true);
			else
				edit.putBoolean(KEY_PREF_VIB, false);
			break;

		}
		// Committing after every change keeps the stored switches in step with the dialog,
		// whichever way it is closed.
		edit.commit();
	}

	public boolean isSound() {
		return pref.getBoolean(KEY_PREF_SOUND, true);
	}

	public boolean isBGM() {
		return pref.getBoolean(KEY_PREF_BGM, true);
	}

	public boolean isVibrate() {
		return pref.getBoolean(KEY_PREF_VIB, true);
	}

}
