/*
 * Fetches a JSON payload as text, preferring a test file bundled in the app's assets and falling
 * back to an HTTP GET on the profile's server URL. callServer drives the flow. It tags the query
 * with the device language, tries the asset, then builds the request URI through getURI. It sends
 * an optional If-Modified-Since date and reads the body through fetchFromStream or a SAX parse.
 * The static errorStatus is shared with callers and flags only server-side failures.
 */
package it.samira.mylib.protocol;

import android.content.Context;
import android.util.Log;

import it.samira.mylib.control.Profile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URI;
import java.net.URL;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

// Ritorna una stringa Json dagli assets o alternativamente dal web
public abstract class Interactor<T> {
		
	/**
	 * Set to "ERROR_SERVER" only when the server exchange throws or answers an error status; reset
	 * at the start of every callServer call.
	 */
	public static String errorStatus = null;
	
	public static URI getURI(String url, final List<NameValuePair> list) {
		URL purl;
		URI uri = null;
		try {
			purl = new URL(url);
			uri = URIUtils.createURI(purl.getProtocol(),purl.getHost(),purl.getPort(),purl.getPath(),URLEncodedUtils.format(list, "UTF-8"),null);
		} catch (Exception e) {
			Log.e("ADRI","Errore in parsing "+e);
		}
		return uri;
	}

	/* se la ricezione va a buon fine, ritorna il contenuto e la data Last-Modified, sennò null */
	protected static String[] callServer(final List<NameValuePair> params, String dataDB, boolean listaPoiSax, Context ctx) {
		errorStatus = null;

	    HttpClient httpClient = new DefaultHttpClient();
	    // A null or empty list yields null before any asset or network access.
	    if (params==null || params.isEmpty()) 
	    	return null;
	    // Appends to the caller's own list, so the list must be mutable, and reusing it adds a
	    // second lc pair.
	    addLocale(params);
	    try {
			// When the asset exists, its text is returned and the server is never contacted. The
			// second slot is an empty string, not a date.
			InputStream stream = ctx.getAssets().open(Profile.getNomeJsonTest());
	        InputStreamReader input = new InputStreamReader(stream);
		    String contenuto = Interactor.fetchFromStream(input);
		    
		    String[] risultati = new String[2];
		    risultati[0] = contenuto;
		    risultati[1] = "";
			  Log.i("Load JSON", "Caricato il file jsontext.json negli assets");
			  return risultati;
	    }
	    catch(Exception e) {
	    	// c'è problema nel caricare dagli assets, si prova da web
	    	  Log.i("Load JSON", "Non è presente il file jsontext.json negli assets");
	    }
	    
	    try {
	    	HttpGet httpget = new HttpGet(getURI(Profile.getServerURL(), params));
	    	// dataDB is a Last-Modified value from an earlier result, which lets the server answer
	    	// 304.
	    	if (dataDB!=null)
		        httpget.addHeader("If-Modified-Since",dataDB);
		    HttpResponse response = httpClient.execute(httpget);
		    // An error status (4xx, 5xx) is a failure, not content.
		    if (response.getStatusLine().getStatusCode() >= 400)
		    	throw new IOException(response.getStatusLine().toString());
		
		    HttpEntity entity = response.getEntity();
		    if (entity == null) 
		    	return null;
	        // A 304 gives null without setting errorStatus, so callers tell "unchanged" from
	        // "failed" only through errorStatus.
	        if (response.getStatusLine().getStatusCode() == 304) 
	    	  return null;
	        else {
			    String contenuto = null;
			    if (listaPoiSax)
			    	contenuto = SamiraDataSource.saxParse(entity.getContent(),ctx);
			    else {
				    InputStreamReader input = new InputStreamReader(entity.getContent());
				    contenuto = Interactor.fetchFromStream(input);
			    }
			    Header lastMod = response.getFirstHeader("Last-Modified");
			    String[] risultati = new String[2];
			    risultati[0] = contenuto;
			    // A missing Last-Modified header stores null, so passing it back later sends no
			    // If-Modified-Since.
			    risultati[1] = lastMod!=null?lastMod.getValue():null;
			    return risultati;
	        	}
	    	} catch (Exception e) {
	    	Log.e("ADRI","Errore colloquio server"+e.getMessage(),e);
	    	errorStatus = "ERROR_SERVER";
	  	} finally {
	  		httpClient.getConnectionManager().shutdown();
	  	}
	    return null;
	}
	
    // leggo lo stream e lo ritorno come stringa
    public static String fetchFromStream(Reader  in) {
    	try {
	    	BufferedReader r = new BufferedReader(in, 8 * 1024);
	        StringBuilder total = new StringBuilder();
	        String line;
	        while ((line = r.readLine()) != null) {
	            total.append(line + System.getProperty("line.separator"));
	        }
	        r.close();
	        return total.toString();
    	} catch (Exception e) {
    		Log.e("ADRI","Errore in parsing "+e);
	    	return null;
    	}
    }

	/**
	 * Only the language code, such as "it", is sent as lc.
	 */
	private static void addLocale(List<NameValuePair> params) {
		Locale current = Locale.getDefault();
	    if (current!=null)
	    	params.add(new BasicNameValuePair("lc", current.getLanguage()));
	}
    
}
