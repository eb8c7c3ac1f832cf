/*
 * Tests the province list on provinces written straight into the database from JSON like the
 * server's reply. Each province is a header that a tap opens or closes to show its towns below it.
 * Tapping a town starts AFPOIList for that town. Rows are read by rendering each adapter view, and
 * click drains the main looper after each tap so the list has rebuilt before the next read.
 */
package it.samira.mylib.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import it.samira.mylib.ContentFixture;
import it.samira.mylib.R;
import it.samira.mylib.bean.Province;
import it.samira.mylib.control.Profile;
import it.samira.mylib.fragments.FListProvince;
import it.samira.mylib.protocol.ListHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Provinces (AFProvinceList, FListProvince, ProvinceAdapter): each province with its towns. */
@RunWith(RobolectricTestRunner.class)
public class AFProvinceListTest {

	private Context ctx;

	@Before
	public void setUp() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		Profile.init(RuntimeEnvironment.getApplication());
		ContentFixture.reset();
	}


	/** Stores the provinces of an a=province reply as the data layer does. */
	private void storeProvinces(String json) throws Exception {
		// ProvinceList turns the JSON array into Province beans, and each one is saved on its own.
		for (Province p : Province.ProvinceList(new JSONArray(json)))
			ListHelper.createOrUpdate(p, ctx);
	}

	private static List<String> rows(ListView list) {
		List<String> out = new ArrayList<String>();
		ListAdapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			android.view.View v = a.getView(i, null, list);
			// Headers may be plain TextViews. Otherwise the name sits in nome_province.
			out.add(((TextView) (v instanceof TextView ? v : v.findViewById(R.id.nome_province))).getText().toString());
		}
		return out;
	}

	private static void click(ListView list, int pos) {
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
		// The tap's result, a reopened section or a started activity, is posted, so the looper is
		// drained before reading.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void provincesOpenToTheirTownsAndATownOpensItsPoiList() throws Exception {
		storeProvinces("[{cd:'RA',nome:'Ravenna',comuni:['Cervia','Faenza']},{cd:'FC',nome:'Forli-Cesena',comuni:['Cesena']}]");
		AFProvinceList a = Robolectric.buildActivity(AFProvinceList.class).setup().get();
		ListView list = ((FListProvince) a.getSupportFragmentManager().findFragmentById(R.id.listprovince)).getListView();
		// provinces by name, closed
		assertEquals(Arrays.asList("Forli-Cesena", "Ravenna"), rows(list));
		Robolectric.buildActivity(AFProvinceList.class).setup();	// a second list opened since keeps its own state

		click(list, 1);
		// Ravenna's towns appear right after its header, in the order given in the JSON.
		assertEquals(Arrays.asList("Forli-Cesena", "Ravenna", "Cervia", "Faenza"), rows(list));

		// Row 3 is Faenza, a town, so the tap starts the POI list with the town as the comune
		// extra.
		click(list, 3);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(AFPOIList.class.getName(), next.getComponent().getClassName());
		assertEquals("Faenza", next.getStringExtra("comune"));

		// a header tap closes its province again and opens nothing
		click(list, 1);
		assertEquals(Arrays.asList("Forli-Cesena", "Ravenna"), rows(list));
		// getNextStartedActivity already returned Faenza's intent, so null here means the header
		// tap started nothing new.
		assertEquals(null, shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void downloadedProvincesRefreshTheOpenList() throws Exception {
		AFProvinceList a = Robolectric.buildActivity(AFProvinceList.class).setup().get();
		ListView list = ((FListProvince) a.getSupportFragmentManager().findFragmentById(R.id.listprovince)).getListView();
		// With no provinces stored the list starts empty.
		assertEquals(0, list.getAdapter().getCount());

		storeProvinces("[{cd:'RA',nome:'Ravenna',comuni:['Cervia']}]");
		// The update broadcast carries an extra of 0. Once the looper is drained, the open list
		// shows the newly stored province.
		ctx.sendBroadcast(new Intent("it.samira.mylib.protocol.SamiraDataSource_UPDATE")
				.putExtra("SamiraDataSource_UPDATE_Intent_EXTRA", 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("Ravenna"), rows(list));
	}
}
