/*
 * Base class for server-reply results: a static factory picks KOResponse or OKResponse from the
 * JSON keys, and the subclass constructors fill the message. run() hands the result flag and
 * message to the subclass's two-argument run, so an instance can be posted wherever a Runnable is
 * taken.
 */
package it.samira.mylib.herman.activities;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public abstract class Response implements Runnable {

	public static final String RESULT_OK = "OK";
	public static final String RESULT_KO = "KO";
	public static final String RESULT_ERROR = "ERROR";
	
	private final Pattern localizationPattern = Pattern.compile("##([A-Za-z0-9$]{4,})##");
	
	protected String message;
	protected String returnCode;
	
	protected boolean result = false;

	public static Response get(JSONObject jObj) {
		// A null reply, or one with a KO or ERROR key, is a failure; for example {"OK":"done"}
		// gives an OKResponse whose message is done.
		return ((jObj == null) || jObj.has(RESULT_KO) || jObj.has(RESULT_ERROR)) ? new KOResponse(jObj) : new OKResponse(jObj);
	}

	public String getReturnCode() {
		return this.returnCode;
	}

	public String getMessage() {
		parseLocalizations();
		return this.message;
	}

	public void setResult(boolean result) {
		this.result = result;
	}

	private void parseLocalizations() {
		Matcher m = localizationPattern.matcher(message);
		if (!(m.find()))
			return;
		m.reset();
		StringBuffer buffer = new StringBuffer();
		while (m.find()) {
			String text = m.group(0);
			m.appendReplacement(buffer, Matcher.quoteReplacement(text));
		}
		m.appendTail(buffer);
		this.message = buffer.toString();
	}

	@Override
	public final void run() {
		run(this.result, this.message);
	}

	public abstract void run(boolean result, String message);

}
