package it.samira.mylib.herman.activities;

import org.json.JSONObject;

public class OKResponse extends Response {

	public OKResponse() {
		super();
	}
	
	public OKResponse(JSONObject response) {
		super();
		try {
			// A null response throws here, and any exception sets the message to Ok.
			if (response.has(RESULT_OK))
				response.getString(RESULT_OK);
		} catch (Exception e) {
			this.message = "Ok";
		}
	}
	
	@Override
	public void run(boolean result, String message) {
		
	}

}
