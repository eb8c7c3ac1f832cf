/*
 * Sends one GET request to the server on a background thread as soon as it is constructed, and
 * reports back through two abstract callbacks. The constructor stores the action and parameters
 * and starts an AsyncTask. The task adds the app code, action and language to the parameters,
 * fetches and parses the JSON body, then calls onResponse with the status code and body, or calls
 * onError when the task is cancelled.
 */
package it.samira.mylib.herman.activities;

import android.os.AsyncTask;

import it.samira.mylib.control.Profile;
import it.samira.mylib.control.Strings;
import it.samira.mylib.protocol.Interactor;

import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public abstract class ServerTask {

	private static final DateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.getDefault());
	
	private List<NameValuePair> params;
	private String action;
	private Date ifModifiedSince;

	private boolean SSL = false;
	
	public ServerTask(String action, List<NameValuePair> params, Date ifModified, boolean SSL) {
		super();
		// A blank action leaves the fields unset and starts no request, so neither callback ever
		// runs.
		if (Strings.isBlank(action))
			return;
		this.action = action;
		this.params = params;
		this.ifModifiedSince = ifModified;
		this.SSL = SSL;
		new AsyncServerTask().execute();
	}
	
	public ServerTask(String action, List<NameValuePair> params, Date ifModified) {
		this(action, params, ifModified, false);
	}
	
	public ServerTask(String action, List<NameValuePair> params) {
		this(action, params, null);
	}
	
	protected abstract void onResponse(int statusCode, JSONObject response);
	
	protected abstract void onError();

	private class AsyncServerTask extends AsyncTask<Void, Void, JSONObject> {

		HttpClient http = null;
		int statusCode = -1;
		
		@Override
		protected void onPreExecute() {
			// The caller's list is extended in place; a null list is replaced with a new one.
			if (params == null)
				params = new ArrayList<NameValuePair>();
			
			try {
				params.add(new BasicNameValuePair(Params.APP, Profile.getCodice()));
				params.add(new BasicNameValuePair(Params.ACTION, action));
				
				Locale locale = Locale.getDefault();
				if (locale != null)
					params.add(new BasicNameValuePair(Params.LOCALE, locale.getLanguage()));
				
				http = new DefaultHttpClient();
			} catch (Exception e) {
				// Any failure here cancels the task, so onCancelled, and through it onError, is
				// called instead of onResponse.
				cancel(true);
			}
		}
		
		@Override
		protected JSONObject doInBackground(Void... args) {
			JSONObject result = null;
			try {
				if (isCancelled()) {
					cancel(true);
					return result;
				}
				
				String uri = Profile.getServerURL();
				
				HttpGet get = new HttpGet(Interactor.getURI(uri, params));
				
				HttpParams httpParams = new BasicHttpParams();
				// The request waits up to 10 seconds to connect and 20 seconds for data; a timeout
				// throws and so ends in onError.
				HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
				HttpConnectionParams.setSoTimeout(httpParams, 20000);
				get.setParams(httpParams);
				
				HttpResponse response = http.execute(get);
				statusCode = response.getStatusLine().getStatusCode();
				// Only a 200 reply is read. Any other status, or an empty body, reaches onResponse
				// with that code and a null object, while unparseable JSON cancels the task.
				if (statusCode == 200) {
					HttpEntity entity = response.getEntity();
					if (entity != null) {
						InputStreamReader stream = new InputStreamReader(entity.getContent());
						String s = Strings.fetchFromStream(stream);
						if (!Strings.isBlank(s))
							result = new JSONObject(s);
					}
				}
				
			} catch (Exception ex) {
				cancel(true);
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(JSONObject response) {
			onResponse(statusCode, response);
		}
		
		@Override
		protected void onCancelled() {
			onError();
		}
		
	}
}
