/*
 * Holds the latest server reply for the UI and parses ranking replies into one map per entry,
 * keyed by the MAPKEY constants.
 */
package manager;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class ReceiveManager
{
	String data;
	public static final String MAPKEY_RANK = "Rank";
	public static final String MAPKEY_DATETIME = "DateTime";
	public static final String MAPKEY_ID = "Id";
	public static final String MAPKEY_NAME = "Name";
	public static final String MAPKEY_SCORE = "Score";
	public static final String MAPKEY_CORRECT = "Correct";
	public static final String MAPKEY_COMBO = "Combo";

	public synchronized void setMessage(String s)
	{
		data = s;
	}

	public synchronized void addMessage(String s)
	{
		data += s;
	}
	
	public String getMessage()
	{
		return data;
	}

	public static ArrayList<HashMap<String,String>> getDataMap(String data)
	{
		ArrayList<HashMap<String,String>> dataMapList = new ArrayList<HashMap<String,String>>();

		// Example: "SUCCESS\n/DATA,t,i,n,900,12,5" splits into a header and one record, which
		// becomes rank 1 with Score "900", Correct "12皿" and Combo "5".
		String[] records = data.split("\n/DATA,");
		if(records[0].contains(CorrespondManager.SUCCESS))
		{
			//すべてのDATAを処理
			for(int i=1; i<records.length; i++)
			{
				//1件ごとのデータを処理
				HashMap<String,String> map = new HashMap<String,String>();
				String[] fields = records[i].split(",");
				//一件ごと
				try {
					// Rank is the record's position in the reply, so ranks follow the order in
					// which the server lists entries.
					map.put(MAPKEY_RANK, ""+i);
					map.put(MAPKEY_DATETIME, fields[0]);
					map.put(MAPKEY_ID, fields[1]);
					map.put(MAPKEY_NAME, fields[2]);
					map.put(MAPKEY_SCORE, fields[3]);
					map.put(MAPKEY_CORRECT, fields[4]+"皿");
					map.put(MAPKEY_COMBO, fields[5]);
			
					dataMapList.add(map);
				}
				catch(ArrayIndexOutOfBoundsException e)
				{
					Log.v("getDataMap", e.toString());
					// Any record with fewer than six fields discards the whole list.
					return null;
				}
			}
			
			return dataMapList;
		}
		else
		{
			return null;
		}
		
	}
	
	
}
