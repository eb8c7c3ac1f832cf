/*
 * Sends a user comment to the server as the "commenta" action and reports only success or failure
 * to a callback.
 */
package it.samira.mylib.herman.activities;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class InteractorComm {

    private Activity activity;

    private static final String PARAM_CD = "email";
    private static final String PARAM_DS = "testo";

    private static final String ACTION_COMMENTA =  "commenta";

    public InteractorComm(Activity activity) {
        this.activity = activity;
    }

    /**
     * The comment's getTitolo goes under "email" and getCommento under "testo". Only status 200
     * counts as success; any other status, or onError, calls response.run(false, null), and the
     * data argument is always null.
     */
    public void add(Comment comment, final Response response) {

        List<NameValuePair> params = new ArrayList<>();

        params.add(new BasicNameValuePair(PARAM_CD, comment.getTitolo()));

        params.add(new BasicNameValuePair(PARAM_DS, comment.getCommento()));

        new ServerTask(ACTION_COMMENTA, params, null, true){
            @Override
            protected void onResponse(int statusCode, JSONObject data) {
                if (statusCode!=200){
                    response.run(false, null);
                } else {
                    response.run(true, null);
                }
            }

            @Override
            protected void onError() {
                response.run(false, null);
            }
        };
    }
}
