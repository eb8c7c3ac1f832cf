/*
 * Turns a server JSON reply into a failure Response whose message comes from the KO entry, or else
 * the ERROR entry, with Ko as the fallback.
 */
package it.samira.mylib.herman.activities;

import org.json.JSONObject;

public class KOResponse extends Response {

	public KOResponse() {
		super();
	}
	
	public KOResponse(JSONObject response) {
		super();
		try {
			if (response == null)
				this.message = "Ko";
			else {
				Object e = null;
				if (response.has(RESULT_KO))
					e = response.get(RESULT_KO);
				else if (response.has(RESULT_ERROR))
					e = response.get(RESULT_ERROR);
				if (e == null)
					this.message = "Ko";
				else {
					// A string entry is the message itself, and an object entry gives its DS text,
					// or else its CD text; a JSON error, such as a non-string DS, lands in the
					// catch and gives Ko.
					if (e instanceof String)
						this.message = (String)e;
					else if (e instanceof JSONObject) {
						JSONObject eObj = (JSONObject)e;
						if (eObj.has("DS"))
							this.message = eObj.getString("DS");
						else if (eObj.has("CD"))
							this.message = eObj.getString("CD");
						else
							this.message = "Ko";
					}
				}
			}
		} catch (Exception e) {
			this.message = "Ko";
		}
	}
	
	@Override
	public void run(boolean result, String message) {
		
	}

}
