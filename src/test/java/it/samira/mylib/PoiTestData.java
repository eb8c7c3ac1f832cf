package it.samira.mylib;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import it.samira.mylib.bean.POI;
import it.samira.mylib.protocol.ListHelper;
import it.samira.mylib.receivers.AudioPlayerReceiver;

/** The sample content with the tipologie the "her" profile lists, downloaded by the app. */
public class PoiTestData {
	public static final File DATA = new File("target/poi-data");
	private static boolean copied;

	/** Downloads the sample content, with her tipologie, into a fresh database. */
	public static void download(Context cx) throws Exception {
		if (!copied) {   // fresh each run
			Path src = ContentFixture.SAMPLE.toPath();
			try (Stream<Path> all = Files.walk(src)) {
				for (Path p : (Iterable<Path>) all::iterator) {
					Path d = DATA.toPath().resolve(src.relativize(p).toString());
					if (Files.isDirectory(p)) Files.createDirectories(d);
					else Files.copy(p, d, StandardCopyOption.REPLACE_EXISTING);
				}
			}
			File f = new File(DATA, "schede.json");
			JSONObject o = new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
			JSONArray schede = o.getJSONArray("schede");
			String[] tipo = { "Musei", "Monumenti Unesco", "Porto di Classe", "Porto di Classe" };
			for (int i = 0; i < schede.length() && i < tipo.length; i++)
				schede.getJSONObject(i).put("tipologia", tipo[i]);
			Files.write(f.toPath(), o.toString().getBytes(StandardCharsets.UTF_8));
			copied = true;
		}
		ContentFixture.resetDatabase();
		if (AudioPlayerReceiver.isAudioPlaying()) // the player is static: from an earlier test
			AudioPlayerReceiver.getCurrentMediaPlayer().stop();
		for (int i = 0; ; i++) {
			try {
				ContentFixture.serve(DATA);
				break;
			} catch (IllegalStateException e) {
				if (i > 600) throw e;   // port shared
				Thread.sleep(500);
			}
		}
		try {
			ContentFixture.update(cx);
		} finally {
			ContentFixture.stop();
		}
	}

	/** A POI stored the way the download stores it. */
	public static POI store(Context cx, String json) throws Exception {
		POI p = new POI().populate(new JSONObject(json));
		ListHelper.createOrUpdate(p, cx);
		return p;
	}

	/** Runs the main looper until the condition holds (filters publish from their own thread). */
	public static void idleUntil(Callable<Boolean> c) throws Exception {
		for (int i = 0; i < 300 && !c.call(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
	}
}
