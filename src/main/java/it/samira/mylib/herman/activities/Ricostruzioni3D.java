/*
 * Shows three image views, and each opens the picture gallery on one drawable with its own title
 * and caption. A click copies the drawable into a private app directory once, then passes the file
 * path, title and caption as single-element lists in the intent extras that the gallery reads.
 */
package it.samira.mylib.herman.activities;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import it.samira.mylib.herman.R;
import it.samira.mylib.picGallery.PictureGalleryActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class Ricostruzioni3D extends Activity {

	String docName;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ricostruzioni);

		ImageView uno = (ImageView)findViewById(R.id.prima_immagine);
		ImageView due = (ImageView)findViewById(R.id.seconda_immagine);
		ImageView tre = (ImageView)findViewById(R.id.terza_immagine);

		uno.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openDrawableImage(R.drawable.edificio2, "edificio2.jpg", getString(R.string.edif2), getString(R.string.ricedif2));
			}
		});
		
		due.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openDrawableImage(R.drawable.edificio14, "edificio14.jpg", getString(R.string.edif14), getString(R.string.ricedif14));
			}
		});
		
		tre.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openDrawableImage(R.drawable.edificio17, "edificio17.jpg", getString(R.string.edif17), getString(R.string.ricedif17));
			}
		});
	}
	
	void openDrawableImage(int id, String nomeFile, String titolo, String didascalia) {
		Intent intent = new Intent(this, PictureGalleryActivity.class);
		ArrayList<String> urls = new ArrayList<String>();
		ArrayList<String> titles = new ArrayList<String>();
		ArrayList<String> des = new ArrayList<String>();
		
		// Builds an android.resource URI from the package name and the numeric resource id, so the
		// content resolver can open the drawable as a stream.
		Uri uri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://it.samira.mylib.herman/" + id);
		try {
			File dirt = getDir("TMP_LOCAL", MODE_PRIVATE);
			File newfile = new File(dirt, nomeFile);
			// The copy is kept between opens, and an existing file with this name is reused
			// without copying, so each file name must stay unique to its drawable.
			if (!newfile.exists()) {
				InputStream in = getContentResolver().openInputStream(uri);
				OutputStream out =  new FileOutputStream(newfile);
				byte[] buffer = new byte[1024];
				int read;
				while((read = in.read(buffer)) != -1){
					out.write(buffer, 0, read);
				}
				in.close();
				out.flush();
				out.close();
			}
			// A path is added only after a successful copy or when the file already exists, so on
			// failure the gallery gets an empty path list but still one title and one caption.
			urls.add(newfile.getAbsolutePath());
		} catch (Exception e) {
			// a partial copy is removed, so that the next open copies it again
			new File(getDir("TMP_LOCAL", MODE_PRIVATE), nomeFile).delete();
		}
		titles.add(titolo);
		des.add(didascalia);
		// The three lists go under the gallery's extra keys, and their entries line up by index.
		intent.putExtra("com.example.testpictures.picsGallery.PICSLIST", urls);
		intent.putExtra("com.example.testpictures.picsGallery.PICSTITLE", titles);
		intent.putExtra("com.example.testpictures.picsGallery.PICSDS", des);
		startActivity(intent);
	}
	
	public void doClose(View v) {
		finish();
	}
}
