/*
 * Sends HTTP requests to a given URL with a fresh Apache client per call and turns the reply into
 * a String. get never returns null: it yields the body, a status line or exception text. post
 * sends form fields as UTF-8 and returns the body only on status 200, and null otherwise. Each
 * call shuts its own client down in a finally block, so no connection outlives the call.
 */
package manager;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class CorrespondManager
{
	/**
	 * Marker that callers look for inside a reply body to tell that the server accepted a request.
	 */
	public static String SUCCESS = "SUCCESS";

	public String get(String URL)
	{
	    // Returned unchanged only if execute gives back a null response without throwing.
	    String tStr = "No message\n";	//受信メッセージ

	    //リクエストを作成
    	HttpClient httpClient = new DefaultHttpClient();
        HttpGet request = new HttpGet(URL);

        try
        {
        	HttpResponse httpResponse = null;

        	//リクエストを実行
            httpResponse = httpClient.execute(request);

            if ( httpResponse != null )
                {
            	//ステータスコードを取得
                int status = httpResponse.getStatusLine().getStatusCode();

            	if ( HttpStatus.SC_OK == status )
            	{
                    ByteArrayOutputStream ostr = new ByteArrayOutputStream();
                    // Copies the whole entity into memory and decodes it with the platform default
                    // charset, whereas post decodes UTF-8.
                    httpResponse.getEntity().writeTo(ostr);

                    tStr = ostr.toString();
            	}
            	else
            	{
        			tStr = "Status:" + status + "\n";
            	}
            }
        }
        catch (Exception e)
        {
			// Any failure, such as a malformed URL or a network error, becomes the exception's
			// text instead of propagating.
			tStr = e.toString();
		}
        finally
        {
        	httpClient.getConnectionManager().shutdown();
        }

       	return tStr;
	}

	/* POSTリクエスト */
	public synchronized String post(final ArrayList<NameValuePair> postData, String URL)
	{
	    // The method is synchronized, so on one instance only one POST runs at a time, even though
	    // each call builds its own client.
	    HttpClient httpClient = new DefaultHttpClient();
	    HttpPost httpPost = new HttpPost(URL);
	    UrlEncodedFormEntity entity;
	    try
		{
			// An encoding failure is reported by returning its text before any request is made.
			entity = new UrlEncodedFormEntity(postData, "utf-8");
		}
		catch (IOException e1)
		{
			return e1.toString();
		}
		httpPost.setEntity(entity);
	    try {
			// Create a response handler
			ResponseHandler<String> responseHandler = new ResponseHandler<String>(){
				@Override
				public String handleResponse(HttpResponse response)
						throws ClientProtocolException, IOException {

		              String responseBody = null;
		              Log.d("postResponse", "response code："+ response.getStatusLine().getStatusCode());
		              // A 404 or any other non-200 status leaves responseBody null, so the caller
		              // sees the same null as for a network failure.
		              switch (response.getStatusLine().getStatusCode()) {
		                  case HttpStatus.SC_OK:
		                	  Log.d("postResponse", "レスポンス取得に成功");
		                      responseBody = EntityUtils.toString(response.getEntity() , "UTF-8");
		                      break;
		                  case HttpStatus.SC_NOT_FOUND:
		                	  Log.d("postResponse", "no data");
		                      break;
		                  default:
			                  Log.d("postResponse", "correspond error");
		                      break;
		              }
		              return responseBody;
				}
	        };
			return httpClient.execute(httpPost, responseHandler);
		} catch (IOException e) {
			Log.d("postResponse", "correspond failed："+e.toString());
		} finally {
	        httpClient.getConnectionManager().shutdown();
	    }
		return null;
	}
}
