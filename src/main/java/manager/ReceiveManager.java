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

		String[] data1 = data.split("\n/DATA,");
		if(data1[0].contains(CorrespondManager.SUCCESS))
		{
			//すべてのDATAを処理
			for(int i=1; i<data1.length; i++)
			{
				//1件ごとのデータを処理
				HashMap<String,String> map = new HashMap<String,String>();
				String[] data2 = data1[i].split(",");
				//一件ごと
				try {
					map.put(MAPKEY_RANK, ""+i);
					map.put(MAPKEY_DATETIME, data2[0]);
					map.put(MAPKEY_ID, data2[1]);
					map.put(MAPKEY_NAME, data2[2]);
					map.put(MAPKEY_SCORE, data2[3]);
					map.put(MAPKEY_CORRECT, data2[4]+"皿");
					map.put(MAPKEY_COMBO, data2[5]);
			
					dataMapList.add(map);
				}
				catch(ArrayIndexOutOfBoundsException e)
				{
					Log.v("getDataMap", e.toString());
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
