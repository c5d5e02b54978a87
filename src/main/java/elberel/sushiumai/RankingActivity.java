/*
 * Shows a ranking screen with two parts: the player's own local results from RankingManager, as a
 * top-three panel that can expand into a full list, and a world ranking fetched from a server and
 * shown one 100-entry page at a time. onCreate posts the best result and then requests the world
 * list. On the first visit a name dialog runs first and starts the same post and fetch when it
 * closes. changePage moves the worldRankStart/worldRankEnd window over rankData, and
 * setListView_WorldRanking copies that window into showRankData for the adapter. A banner ad
 * follows the activity's pause, resume and destroy.
 */
package elberel.sushiumai;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.HashMap;

import manager.RankingManager;
import manager.ReceiveManager;
import manager.ResultData;

public class RankingActivity extends Activity implements View.OnClickListener {

	ListView lv_world;
	Button btn_prev, btn_middle, btn_next;
	TextView tv_name, tv_world;
	// WORLD
	RankingManager rankMgr;
	Handler handler;
	ReceiveManager receiveMgr;

	LayoutInflater inf;
	LinearLayout ll_userRanking;
	/**
	 * Half-open window [start, end) into rankData for the visible page; end starts at 100 before
	 * the data size is known.
	 */
	private int worldRankStart, worldRankEnd;
	/** 1ページに表示する数 */
	private static final int NUMBER_IN_PAGE = 100;

	private String playerId;
	/**
	 * Index of the player's row in rankData, found once by showYourRank and then kept; -1 means
	 * not found yet.
	 */
	private int playerRank = -1;

	SharedPreferences pref;

	/**
	 * rankData holds every parsed world row; showRankData holds only the rows of the visible page
	 * and backs the list adapter.
	 */
	private ArrayList<HashMap<String, String>> rankData;
	private ArrayList<HashMap<String, String>> showRankData;

	private AdView adView ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ranking);

		handler = new Handler();
		rankMgr = new RankingManager(this);
		receiveMgr = new ReceiveManager();
		showRankData = new ArrayList<HashMap<String, String>>();

		worldRankStart = 0;
		worldRankEnd = worldRankStart + NUMBER_IN_PAGE;
		playerId = rankMgr.getPlayerData().getId();

		inf = getLayoutInflater();

		tv_name = (TextView) findViewById(R.id.tv_top_name);
		tv_world = (TextView) findViewById(R.id.tv_top_world);
		btn_prev = (Button) findViewById(R.id.button_prev);
		btn_middle = (Button) findViewById(R.id.button_middle);
		btn_next = (Button) findViewById(R.id.button_next);
		lv_world = (ListView) findViewById(R.id.list_ranking_grobal);
		ll_userRanking = (LinearLayout) findViewById(R.id.ll_ranking_user);
		
		// 広告
		LinearLayout ll_admob = (LinearLayout) findViewById(R.id.ll_admob);
		adView = new AdView(this);
		adView.setAdUnitId("ca-app-pub-0000000000000000/1111111111");
		adView.setAdSize(AdSize.BANNER);
		ll_admob.addView(adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		
		tv_name.setOnClickListener(this);
		btn_prev.setOnClickListener(this);
		btn_middle.setOnClickListener(this);
		btn_next.setOnClickListener(this);

		pref = getSharedPreferences("System", MODE_PRIVATE);

		// The flag defaults to true, so only the first visit opens the name dialog; passing true
		// makes the post and fetch wait until that dialog closes.
		if (pref.getBoolean("RankingIsFirst", true)) {
			changeName(true);
			pref.edit().putBoolean("RankingIsFirst", false).commit();
		} else {
			postWorld();
			getWorld();
		}

		tv_name.setText(rankMgr.getPlayerName());
		setUserRanking();

	}

	/**
	 * Replaces the top-three panel with every local result, numbered in list order. With at least
	 * 102 results the last row shows 最低. instead of its number; for example, 150 results give No.1
	 * to No.149 followed by 最低.
	 */
	private void showUserRankingAll() {

		final ArrayList<ResultData> resultList = rankMgr.getResultList();
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

		for (int i = 0; i < resultList.size(); i++) {
			ResultData data = resultList.get(i);
			HashMap<String, String> map = new HashMap<String, String>();

			map.put("No", "No." + (i + 1));
			if (i > 100 && i == resultList.size() - 1)
				map.put("No", "最低.");
			map.put("Score", "" + data.score);
			map.put("Correct", data.correct + "皿");
			map.put("Combo", data.maxCombo + "ｺﾝﾎﾞ");
			list.add(map);
		}

		SimpleAdapter sAdapter = new SimpleAdapter(this, list,
				R.layout.ranking_list_user, new String[] { "No", "Score",
						"Correct", "Combo" }, new int[] { R.id.tv_rank,
						R.id.tv_score, R.id.tv_correct, R.id.tv_combo });

		ListView lv = new ListView(this);
		lv.setAdapter(sAdapter);
		ll_userRanking.removeAllViews();
		ll_userRanking.addView(lv);
	}

	private void setUserRanking() {
		ll_userRanking.removeAllViews();
		// With ll_userRanking passed as root, the layout is attached to it and inflate returns
		// that root, so the slot lookups search the panel just added.
		View rootView = inf.inflate(R.layout.ranking_layout_user,
				ll_userRanking);

		ArrayList<ResultData> list = rankMgr.getResultList();
		int[] id_userRank = { R.id.rank1, R.id.rank2, R.id.rank3 };
		int[] id_image = { R.drawable.sara_kin, R.drawable.sara_gin,
				R.drawable.sara_dou };

		// Slot i gets the gold, silver or bronze plate and the i-th local result; with fewer
		// results, list.get throws and later slots keep only their plate.
		for (int i = 0; i < id_userRank.length; i++) {
			View view = rootView.findViewById(id_userRank[i]);
			ImageView image = (ImageView) view.findViewById(R.id.imageView1);
			TextView tv_score = (TextView) view.findViewById(R.id.tv_score);
			TextView tv_correct = (TextView) view.findViewById(R.id.tv_correct);
			image.setImageResource(id_image[i]);

			try {
				ResultData data = list.get(i);
				tv_score.setText("" + data.score);
				tv_correct.setText(data.correct + "皿");
			} catch (IndexOutOfBoundsException e) {
				// 記録が3件未満の場合は空欄のまま
			}
		}

		final TextView tv_more = (TextView) rootView.findViewById(R.id.tv_more);
		// Returning true consumes the down event, which is what lets the up event reach this
		// listener and expand the list.
		tv_more.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					tv_more.setBackgroundColor(0x990099FF);
					break;
				case MotionEvent.ACTION_UP:
					tv_more.setBackgroundColor(Color.TRANSPARENT);
					showUserRankingAll();
					break;
				}
				return true;
			}
		});
	}

	public void postWorld() {

		// Sends the best result. The callback is empty; getWorldData waits for the post to finish.
		rankMgr.postBestData(handler, new Runnable() {

			public void run() {
			}
		}, receiveMgr);

	}

	public void getWorld() {

		// The callback reads the reply stored in receiveMgr. A reply containing SUCCESS is parsed
		// into rankData, the current page is shown and the list jumps to the player; a missing or
		// failed reply shows the offline label.
		rankMgr.getWorldData(handler, new Runnable() {
			public void run() {
				String msg = receiveMgr.getMessage();

				if (msg != null && msg.contains("SUCCESS")) {
					rankData = ReceiveManager.getDataMap(msg);
					if (setListView_WorldRanking()) {
						showYourRank();
					}
				} else {
					tv_world.setText("World:未接続");
				}

			}

		}, receiveMgr);

	}

	/** @return 成功したらtrue */
	private boolean setListView_WorldRanking() {
		boolean result = false;

		if (rankData != null) {
			showRankData.clear();
			try {
				// If the window runs past the data, as with the initial end of 100 on a shorter
				// list, the exception stops the copy, and the page shows only the rows that exist.
				for (int i = worldRankStart; i < worldRankEnd; i++) {
					showRankData.add(rankData.get(i));
				}
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			}

			SimpleAdapter sAdapter = new SimpleAdapter(this, showRankData,
					R.layout.ranking_list, new String[] { "Rank", "Name",
							"Score", "Correct" }, new int[] { R.id.tv_rank,
							R.id.tv_name, R.id.tv_score, R.id.tv_correct }) {
				@Override
				public View getView(int position, View convertView,
						ViewGroup parent) {
					View view = super.getView(position, convertView, parent);

					TextView tv = (TextView) view.findViewById(R.id.tv_rank);
					ImageView iv = (ImageView) view.findViewById(R.id.iv_rank);
					// Every branch sets both the background and the plate, so a recycled row view
					// never keeps the look of the row it showed before. The player's row is
					// matched by Id, and the plate follows the rank text: 1 to 3 get medals and
					// the rest the plain plate.
					if (showRankData.get(position).get("Id")
							.equals(playerId)) {
						view.setBackgroundColor(0xFFFFF630); // 自分の行を強調
					} else {
						if (position % 2 == 0) {
							// 偶数行の背景色を指定
							view.setBackgroundColor(0xFFFCFCFC);
						} else {
							view.setBackgroundColor(0xFFF9F9F9);
						}
					}

					if (tv.getText().toString().equals("1")) {
						iv.setImageResource(R.drawable.rank_sara_kin);
					} else if (tv.getText().toString().equals("2")) {
						iv.setImageResource(R.drawable.rank_sara_gin);
					} else if (tv.getText().toString().equals("3")) {
						iv.setImageResource(R.drawable.rank_sara_dou);
					} else
						iv.setImageResource(R.drawable.rank_sara_siro);

					return view;
				}
			};

			lv_world.setAdapter(sAdapter);
			result = true;
		} else {
			tv_world.setText("World");
		}

		return result;
	}

	/**
	 * When willCorrespond is true, closing by OK with a valid name, by the cancel button, or by
	 * back/outside cancel starts the post and fetch. Dismissing from the buttons does not fire the
	 * cancel listener, so the pair runs once per close.
	 */
	private void changeName(final boolean willCorrespond) {

		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_ranking_name);
		Button cancel = (Button) dialog.findViewById(R.id.button_cancel);
		Button ok = (Button) dialog.findViewById(R.id.button_ok);
		final EditText et = (EditText) dialog.findViewById(R.id.editText1);
		final TextView tv = (TextView) dialog.findViewById(R.id.textView1);
		et.setHint(R.string.ranking_name);

		et.setText(rankMgr.getPlayerName());

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (willCorrespond) {
					postWorld();
					getWorld();
				}
				dialog.dismiss();
			}
		});

		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String s = et.getText().toString();
				// Checked in order: empty, then containing an apostrophe or comma, then equal to
				// one reserved name. Each failure shows its own red message and leaves the dialog
				// open.
				if (s.length() > 0) {
					if (s.contains("'") || s.contains(",")) {
						tv.setTextColor(0xFFFF1100);
						tv.setText(R.string.ranking_message_error2);
					} else {
						if (s.equals("Studio-Maker")) {
							tv.setTextColor(0xFFFF1100);
							tv.setText(R.string.ranking_message_error3);
						} else {
							rankMgr.setPlayerName(s);
							tv_name.setText(rankMgr.getPlayerName());
							if (willCorrespond) {
								postWorld();
								getWorld();
							}
							dialog.dismiss();
						}
					}
				} else {
					tv.setTextColor(0xFFFF1100);
					tv.setText(R.string.ranking_message_error1);
				}

			}
		});

		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (willCorrespond) {
					postWorld();
					getWorld();
				}
			}
		});

		dialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_top_name:
			changeName(false);
			break;
		case R.id.button_prev:
			// changePage ignores a start outside the data, so Prev on the first page or Next on
			// the last only redraws the current page.
			changePage(worldRankStart - NUMBER_IN_PAGE);
			break;
		case R.id.button_middle:
			showYourRank();
			break;
		case R.id.button_next:
			changePage(worldRankStart + NUMBER_IN_PAGE);
			break;

		}
	}

	/**
	 * @param pageStart 表示するページの先頭順位
	 * @return 表示に成功したらtrue
	 */
	private boolean changePage(int pageStart) {
		boolean result = false;
		if (rankData != null) {
			// Only a start inside the data moves the window, and its end is clamped to the size;
			// with 250 rows, a start of 200 gives [200, 250). The list is redrawn either way.
			if (pageStart < rankData.size() && pageStart >= 0) {
				worldRankStart = pageStart;
				worldRankEnd = worldRankStart + NUMBER_IN_PAGE;
				if (worldRankEnd >= rankData.size()) {
					worldRankEnd = rankData.size();
				}
			}
			result = setListView_WorldRanking();
		}
		return result;
	}

	private void showYourRank() {
		if (rankData != null) {
			if (playerRank < 0) {
				for (int i = 0; i < rankData.size(); i++) {
					if (rankData.get(i).get("Id")
							.equals(playerId)) {
						playerRank = i;
						break;
					}
				}
			}

			// Rounds the index down to its page start and selects the row within it; for index 234
			// the page starts at 200 and row 34 is selected. If the player was never found, -1 /
			// 100 truncates to 0 and the first page is shown.
			int rankStart = (playerRank / NUMBER_IN_PAGE) * NUMBER_IN_PAGE;
			changePage(rankStart);
			if (setListView_WorldRanking()) {
				try {
					lv_world.setSelection(playerRank % NUMBER_IN_PAGE);
				} catch (IndexOutOfBoundsException e) {
					e.printStackTrace();
				}
			}

		}
	}
	

	/**
	 * The ad is paused before the activity pauses, resumed after it resumes, and destroyed before
	 * it is torn down.
	 */
	@Override
    public void onPause() {
		adView.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        adView.resume();
    }

    @Override
    public void onDestroy() {
    	adView.destroy();
        super.onDestroy();
    }
}
