package it.samira.mylib.data;

import android.util.Log;

import it.samira.mylib.ui.Marker;
import it.samira.mylib.util.Streams;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * A source of markers on the network: builds the request for the device position and range,
 * fetches the JSON answer and turns it into markers.
 */
public abstract class NetworkDataSource {

	private static final String TAG = "NetworkDataSource";

	/** Request for the markers around the position, within radius km. */
	public abstract String createRequestURL(double lat, double lon, double alt, float radius);

	/** Markers from the JSON answer. */
	public abstract List<Marker> parse(JSONObject root);

	/** Fetches the URL and parses its answer; null when the request or the parsing fails. */
	public List<Marker> parse(String url) {
		if (url == null) return null;
		InputStream stream = null;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setReadTimeout(10000);
			conn.setConnectTimeout(10000);
			stream = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = stream.read(buf)) > 0;)
				body.write(buf, 0, n);
			return parse(new JSONObject(body.toString("UTF-8")));
		} catch (Exception e) {
			Log.e(TAG, "Request " + url + " failed", e);
			return null;
		} finally {
			Streams.close(stream);
		}
	}
}
