package it.samira.mylib.herman.activities;

import org.json.JSONObject;

public class OKResponse extends Response {

	public OKResponse() {
		super();
	}
	
	public OKResponse(JSONObject response) {
		super();
		try {
			// A null response throws here, and any exception sets the message to Ok. A reply
			// without the OK key, as in KOResponse, gives the generic Ok.
			if (response.has(RESULT_OK))
				this.message = response.getString(RESULT_OK);
			else
				this.message = "Ok";
		} catch (Exception e) {
			this.message = "Ok";
		}
	}
	
	@Override
	public void run(boolean result, String message) {
		
	}

}
