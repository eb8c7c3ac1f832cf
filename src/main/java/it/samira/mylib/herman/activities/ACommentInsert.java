/*
 * Lets the user write a comment with a title and a required body, and sends it through
 * InteractorComm. A progress dialog stays up until the Response callback reports the outcome.
 * onAdd is the button path, and onCreate runs the same send once if the body field already holds
 * text when the layout is set. On success a short toast shows and the screen closes; on failure a
 * long toast leaves the typed text in place for another try. The dialog is also kept in a field so
 * that onDestroy can dismiss it.
 */
package it.samira.mylib.herman.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import it.samira.mylib.control.Strings;
import it.samira.mylib.control.Talk;
import it.samira.mylib.herman.R;

public class ACommentInsert extends Activity {

    String docName;
    /**
     * Holds the most recent progress dialog, so onDestroy can close it if the screen goes away
     * before the callback runs.
     */
    Dialog progress;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comm_insert);
        EditText editTitle = (EditText) findViewById(R.id.title);
        String titolo = editTitle.getText().toString();
        EditText editBody = (EditText) findViewById(R.id.body);
        String body = editBody.getText().toString();
        if (!Strings.isBlank(body)) {
            Comment c = new Comment();
            c.setTitolo(titolo);
            c.setCommento(body);
            final Dialog dialog = ProgressDialog.show(this, "", getString(R.string.wait));
            progress = dialog;
            InteractorComm interactor = new InteractorComm(ACommentInsert.this);
            Response response = new Response() {
                @Override
                public void run(boolean result, String message) {
                    // The dialog is dismissed before either outcome, so it never outlives the
                    // request's answer.
                    dialog.dismiss();
                    if (result) {
                        Talk.sToast(
                                ACommentInsert.this,
                                R.string.comment_add_success);
                        finish();
                    } else {
                        Talk.lToast(
                                ACommentInsert.this,
                                R.string.comment_add_failure);
                    }
                }
            };
            interactor.add(c, response);
        }
    }

    /**
     * Button handler. The title is sent as typed, even when empty, while a blank body is refused
     * with a toast and nothing is sent.
     */
    public void onAdd(View v) {
        EditText editTitle = (EditText) findViewById(R.id.title);
        String titolo = editTitle.getText().toString();
        EditText editBody = (EditText) findViewById(R.id.body);
        String body = editBody.getText().toString();
        if (Strings.isBlank(body)) {
            Talk.sToast(ACommentInsert.this, R.string.comment_add_missing_body);
        } else {
            Comment c = new Comment();
            c.setTitolo(titolo);
            c.setCommento(body);
            final Dialog dialog = ProgressDialog.show(this, "", getString(R.string.wait));
            progress = dialog;
            InteractorComm interactor = new InteractorComm(ACommentInsert.this);
            // Runs once when the request ends: success closes the screen, and failure keeps it
            // open with the fields untouched.
            Response response = new Response() {
                @Override
                public void run(boolean result, String message) {
                    dialog.dismiss();
                    if (result) {
                        Talk.sToast(
                                ACommentInsert.this,
                                R.string.comment_add_success);
                        finish();
                    } else {
                        Talk.lToast(
                                ACommentInsert.this,
                                R.string.comment_add_failure);
                    }
                }
            };
            interactor.add(c, response);
        }
    }
    /**
     * Closes without sending; any text typed so far is discarded.
     */
    public void doClose(View v) {
        finish();
    }

    @Override
    protected void onDestroy() {
        // A comment still being sent takes its progress dialog down with the screen.
        if (progress != null)
            progress.dismiss();
        super.onDestroy();
    }


}
