/*
 * Keeps the local player profile and a best-first list of up to a hundred results, persisted
 * through ReadWriteManager, and exchanges data with the ranking server. Every change to the name
 * or the results is saved at once. Server requests run on background threads chained through the
 * thread field. Each new thread joins the one started before it, so requests reach
 * CorrespondManager in call order. The caller's Runnable is posted to the given Handler once a
 * reply arrives.
 */
package manager;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RankingManager
{
	PlayerData playerData;
	ArrayList<ResultData> resultList;
	ReadWriteManager rw;
	CorrespondManager correspondMgr;

	/** -Dranking.url points it at another server (the stand-in in stubs/ on this machine). */
	public static final String URL = System.getProperty("ranking.url", "http://game-server.example/sushiumai/ranking/");

	Handler handler = new Handler();
	Thread thread;

	public RankingManager(Context context)
	{
		rw = new ReadWriteManager(context);
		correspondMgr = new CorrespondManager();

		load();
	}

	public PlayerData getPlayerData()
	{
		return playerData;
	}

	public ArrayList<ResultData> getResultList()
	{
		return resultList;
	}

	public int addResult(final int score, final int combo, final int correct, final int miss)
	{
		// Example: with scores 500, 300, 100 and a new 300, the scan stops at the existing 300, so
		// posi is 1 and the method returns rank 2. Ties go above older equal scores.
		final ResultData result = new ResultData(playerData.getName(),score, combo, correct, miss);
		int posi = 0;
		for(int i=0; i<Math.min(100, resultList.size()); i++)
		{
			ResultData data = resultList.get(i);
			if(score <  data.score)
				posi++;
			else break;
		}
		resultList.add(posi, result);
		// Trims the list back toward the hundred-entry cap before it is saved.
		for(int i=100; i<resultList.size(); i++)
		{
			resultList.remove(i);
		}
		save();
		return posi + 1;
	}

	public void load()
	{
		// A missing or unreadable file yields null, which falls back to a new PlayerData with a
		// new id, or to an empty list.
		playerData = (PlayerData)rw.readObjectPrivate(PlayerData.KEY);
		if(playerData==null)playerData = new PlayerData();

		resultList = (ArrayList<ResultData>)rw.readObjectPrivate(ResultData.KEY);
		if(resultList==null)resultList = new ArrayList<ResultData>();
	}

	public void save()
	{
		rw.writeObjectPrivate(PlayerData.KEY,playerData);
		rw.writeObjectPrivate(ResultData.KEY,resultList);
	}

	public void setPlayerName(String name)
	{
		playerData.setName(name);
		save();
	}

	public String getPlayerName()
	{
		return playerData.getName();
	}

	/** Waits for the earlier request, so posts and fetches reach the server in call order. */
	private static void waitFor(Thread prev)
	{
		try {
			if(prev != null) prev.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public String getWorldData(Handler handler, final Runnable runnable, final ReceiveManager receive)
	{
		final ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("isGet", "TRUE"));

		final Thread prev = thread;
		thread = new Thread()
		{
			public void run()
			{
				waitFor(prev);
				String s = correspondMgr.post(params,URL);
				// A null reply leaves the previous message in place, but the Runnable still runs.
				if( s!= null ) receive.setMessage(s);
				handler.post(runnable);
			}
		};
		thread.start();
		return "";
	}

	public boolean postBestData(Handler handler, final Runnable runnable, final ReceiveManager receive)
	{
		boolean isPosted = false;

		// Reloads from disk first, so best is the same object that save later writes back with its
		// posted flag set.
		load();

		if(resultList.size() > 0)
		{

			final ResultData best = resultList.get(0);	//一番上
			final ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

			if(!best.getIsPost())
			{
				params.add(new BasicNameValuePair("isPost", "TRUE"));
				params.add(new BasicNameValuePair("id", playerData.getId()));
				params.add(new BasicNameValuePair("name", playerData.getName()));
				params.add(new BasicNameValuePair("score", ""+best.score));
				params.add(new BasicNameValuePair("combo", ""+best.maxCombo));
				params.add(new BasicNameValuePair("correct", ""+best.correct));
			}

			final Thread prev = thread;
			thread = new Thread()
			{
				public void run()
				{
					waitFor(prev);
					String s = correspondMgr.post(params,URL);
					// The result is marked posted and saved only when the reply contains SUCCESS,
					// so a failed post is sent again on the next call.
					if( s != null && s.contains(CorrespondManager.SUCCESS))
					{
						best.posted();
						save();
					}
					receive.setMessage(s);
					handler.post(runnable);
				}
			};
			thread.start();
			isPosted = true;
		}
		else
		{
			// With no results, nothing is sent and the Runnable is posted straight away from the
			// calling thread.
			receive.setMessage("No Data");
			handler.post(runnable);
		}
		return isPosted;
	}

}
