/*
 * One finished game's figures, fixed at construction, plus a flag recording whether the game was
 * sent to the server; lists of these are serialized under KEY.
 */
package manager;

import java.io.Serializable;

public class ResultData implements Serializable
{
	private static final long serialVersionUID = 1;
	public static final String KEY = "ResultData.sushi";
	public final String name;
	public final int score;
	public final int maxCombo;
	public final int correct;
	public final int miss;
	private boolean isPost;
	public ResultData(String name, int score,int maxCombo, int correct, int miss)
	{
		this.name = name;
		this.maxCombo = maxCombo;
		this.score = score;
		this.correct = correct;
		this.miss = miss;
		isPost = false;
	}

	/**
	 * Set once the server replied with SUCCESS; never cleared.
	 */
	public void posted()
	{
		isPost = true;
	}
	
	public boolean getIsPost()
	{
		return isPost;
	}
	
}
