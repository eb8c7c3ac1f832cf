package it.samira.mylib.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import it.samira.mylib.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Immagini del gioco e delle cartoline: lettura dagli asset, salvataggio e condivisione.
 */
public class ImageUtils {

	/** Legge un'immagine dagli asset; null se manca. */
	public static Bitmap getBitmapFromAsset(Context context, String filePath) {
		try {
			InputStream in = context.getAssets().open(filePath);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (IOException e) {
			SLog.e(e);
			return null;
		}
	}

	/**
	 * Salva l'immagine come JPEG nella cartella Pictures dell'app e la offre alla condivisione
	 * (ACTION_SEND con il file).
	 */
	public static void SaveImage(Bitmap finalBitmap, Activity activity) {
		File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (dir == null)
			dir = activity.getFilesDir();
		dir.mkdirs();
		File file = new File(dir, "Image-" + System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			out.close();
		} catch (IOException e) {
			SLog.e(e);
			return;
		}
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("image/jpeg");
		share.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.nomeappshare));
		share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		activity.startActivity(Intent.createChooser(share, null));
	}
}
