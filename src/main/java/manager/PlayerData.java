/*
 * Holds the player's display name and a generated id, serialized to private storage under KEY. The
 * id is built once in the constructor from the current time, the SDK level and random letters and
 * digits, and does not change afterwards.
 */
package manager;

import android.os.Build;

import java.io.Serializable;
import java.util.Calendar;

public class PlayerData implements Serializable
{

	/**
	 * Keeps earlier saved files readable; a mismatch makes the read fail, and RankingManager then
	 * creates a fresh PlayerData with a new id.
	 */
	private static final long serialVersionUID = 20141001;
	public static final String KEY = "PlayerData.sushi";
	private static final String LETTERS[] =
		{"A","B","C","D","E","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z"};
	private static final String DIGITS[] =
		{"0","1","2","3","4","5","6","7","8","9"};

	private String name;
	private String id;

	public PlayerData()
	{
		this.name = "No Name";
		id = createId();
	}

	public String getName()
	{
		return name;
	}

	public String getId()
	{
		return id;
	}

	private String createId()
	{
    	Calendar cal = Calendar.getInstance();
    	String year = String.format("%02d",cal.get(Calendar.YEAR)%100);
    	String month = String.format("%02d",cal.get(Calendar.MONTH)+1);
    	String date = String.format("%02d",cal.get(Calendar.DAY_OF_MONTH));
    	String hour = String.format("%02d",cal.get(Calendar.HOUR_OF_DAY));
    	String min = String.format("%02d",cal.get(Calendar.MINUTE));
		String sdkVer = String.format("%02d", Build.VERSION.SDK_INT);

		// The layout is two-digit year, day and month, then random characters, a dash, the SDK
		// level, two letters, and hour and minute. With a two-digit SDK level the id has 25
		// characters.
		return year+date+month+randomLetters(2)+randomDigits(4)+randomLetters(4)+"-"+sdkVer+randomLetters(2)+hour+min;
	}

	private final String randomLetters(int length)
	{
		String str = "";
		for(int i=0; i<length; i++)
		{
			// (int)(random*100) lies in 0..99, and the modulo keeps the index inside the array.
			str += LETTERS[((int)(Math.random() * 100)) % LETTERS.length];
		}
		return str;
	}

	private final String randomDigits(int length)
	{
		String str = "";
		for(int i=0; i<length; i++)
		{
			str += DIGITS[((int)(Math.random() * 10)) % DIGITS.length];
		}
		return str;
	}

	public void setName(String name)
	{
		this.name = name;
	}

}
