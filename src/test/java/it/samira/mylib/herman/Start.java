package it.samira.mylib.herman;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import it.samira.mylib.ContentFixture;
import it.samira.mylib.herman.activities.AHome;

/**
 * The start (README, "Start"): the content server up, the launcher opened as a user opens the app
 * (first run: the download question, answered yes), each screen written to target/screens/*.png
 * and its visible texts to the console. Its name is outside the test
 * runner's default patterns, so only its own command (mvn -B test -Dtest=Start) runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		ContentFixture.serve();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), AHome.class.getName());
		AHome home = Robolectric.buildActivity(AHome.class, launcher).setup().get();

		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		if (ask != null && ask.isShowing()) {
			show("01-download-question", ask.getWindow().getDecorView());
			ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			ContentFixture.settle();
		}
		show("02-home", home.getWindow().getDecorView());
	}

	private static void show(String name, View root) throws Exception {
		System.out.println("== " + name);
		print(root);
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		File png = new File(dir, name + ".png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("-> " + png.getPath());
	}

	private static void print(View view) {
		if (!view.isShown())
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
