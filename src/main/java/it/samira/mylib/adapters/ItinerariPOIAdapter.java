package it.samira.mylib.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import it.samira.mylib.R;
import it.samira.mylib.bean.POI;

import java.util.List;

/**
 * Le POI di un itinerario, nell'ordine dell'itinerario: una riga col nome per ciascuna.
 * Una POI non presente nel database arriva come null e ha una riga vuota.
 */
public class ItinerariPOIAdapter extends ArrayAdapter<POI> {
	private int resource;
	private LayoutInflater inflater;

	public ItinerariPOIAdapter(Context context, int resourceId, List<POI> objects) {
		super(context, resourceId, objects);
		this.resource = resourceId;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		// crea la vista dal layout della riga
		if (v == null)
			v = this.inflater.inflate(this.resource, parent, false);

		POI poi = getItem(position);
		((TextView) v.findViewById(R.id.nome_sezione)).setText(poi != null ? poi.nome : "");
		return v;
	}
}
