/*
 * Saves and loads single Java-serialized objects, either by name in the app's private file area or
 * at a full file path. Each write reports whether it finished. Each read returns the object, or
 * null on any failure, and logs the kind of error instead of throwing. Callers cast the result
 * themselves.
 */
package manager;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

public class ReadWriteManager
{
	Context context;

	public ReadWriteManager(Context con)
	{
		context = con;
	}
 
	////オブジェクトを保存する
	public boolean writeObjectPrivate(String fileName,Object object)
	{
		boolean result = false;
		FileOutputStream outFile = null;
		try
		{
			// MODE_PRIVATE replaces any existing file of that name and keeps it readable only by
			// this app.
			outFile = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			ObjectOutputStream outObject = new ObjectOutputStream(outFile);
			outObject.writeObject(object);
			outObject.close();
			outFile.close();
			result = true;
		}
		catch (FileNotFoundException e)
		{
			Log.v("mySaveObject", "FileNotFoundException");
		}
		catch (IOException e)
		{
			Log.v("mySaveObject", "IOException");
		}
		finally
		{
			// Closes the file stream when writeObject or close threw before the try block reached
			// its own close.
			try { if (outFile != null) outFile.close(); } catch (IOException e) {}
		}
		return result;
	}
 
	////オブジェクトを読み込む
	@SuppressWarnings("deprecation")
	public Object readObjectPrivate(String fileName)
	{
		Object object = null;
		FileInputStream inFile = null;
		try {
			inFile = context.openFileInput(fileName);
			ObjectInputStream inObject = new ObjectInputStream(inFile);
			// The result is unchecked; a stored object of another type only fails later, at the
			// caller's cast.
			object = inObject.readObject();
			inObject.close();
			inFile.close();
		}
		catch (FileNotFoundException e)
		{
			Log.v("myLoadObject", "FileNotFound");
		}
		catch (StreamCorruptedException e)
		{
			Log.v("myLoadObject", "StreamCorrupt");
		}
		catch (IOException e)
		{
			Log.v("myLoadObject", "IOException");
		}
		catch (ClassNotFoundException e)
		{
			Log.v("myLoadObject", "ClassNotFound");
		}
		finally
		{
			try { if (inFile != null) inFile.close(); } catch (IOException e) {}
		}
 
		return object;
	}

	//オブジェクトを保存
	public int writeObject(String filePath, Object obj)
	{
		// Returns 1 on success and 0 on any failure, instead of a boolean like writeObjectPrivate.
		int result = 0;
		File file = new File(filePath);
	    File parent = file.getParentFile();
	    // Creates missing parent directories. If that fails, opening the stream throws
	    // FileNotFoundException and 0 is returned.
	    if (parent != null) parent.mkdirs();

	    FileOutputStream outFile = null;
	    try
		{
			outFile = new FileOutputStream(file);
			ObjectOutputStream outObject = new ObjectOutputStream(outFile);
			outObject.writeObject(obj);
			outObject.close();
			outFile.close();
			result = 1;
		}
		catch (FileNotFoundException e)
		{
			Log.v("myException", "FileNotFoundException");
		}
		catch (IOException e)
		{
			Log.v("myException", "IOException");
		}
		finally
		{
			try { if (outFile != null) outFile.close(); } catch (IOException e) {}
		}
		return result;
	}

	 //オブジェクトを読み込む
	@SuppressWarnings("deprecation")
	public Object readObject(String filePath)
	{
		File file = new File(filePath);
		FileInputStream inFile = null;
		try
		{
			inFile = new FileInputStream(file);
			ObjectInputStream inObject = new ObjectInputStream(inFile);
			Object obj = inObject.readObject();
			inObject.close();
			inFile.close();
			// Returns from inside the try; every failure path falls through to the null below.
			return obj;
		}
		catch (FileNotFoundException e)
		{
			Log.v("myException", "FileNotFound");
		}
		catch (StreamCorruptedException e)
		{
			Log.v("myException", "StreamCorrupt");
		}
		catch (IOException e)
		{
			Log.v("myException", "IOException");
		}
		catch (ClassNotFoundException e)
		{
			Log.v("myException", "ClassNotFound");
		}
		finally
		{
			try { if (inFile != null) inFile.close(); } catch (IOException e) {}
		}
		return null;
	}
	
}
