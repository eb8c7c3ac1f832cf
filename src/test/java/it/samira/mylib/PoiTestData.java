package it.samira.mylib;

import android.content.Context;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import it.samira.mylib.bean.POI;
import it.samira.mylib.protocol.ListHelper;

/** The sample content, downloaded by the app into a fresh database. */
public class PoiTestData {

	public static void download(Context cx) throws Exception {
		ContentFixture.reset();
		ContentFixture.download(cx);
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
