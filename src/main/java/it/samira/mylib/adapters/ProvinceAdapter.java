package it.samira.mylib.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import it.samira.mylib.R;
import it.samira.mylib.fragments.FListProvince;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Shows the comuni of one province, one row each. The row's tag under poi_tag_uid_key is the
 * comune name, which FListProvince passes to AFPOIList as extra "comune".
 */
public class ProvinceAdapter extends ArrayAdapter<String> {

	private int resource;
	private LayoutInflater inflater;
	private WeakReference<FListProvince> listReference = null;

	public ProvinceAdapter(Context context, int resourceId, List<String> objects) {
		super(context, resourceId, objects);
		resource = resourceId;
		inflater = LayoutInflater.from(context);
	}

	public void setListReference(FListProvince list) {
		this.listReference = new WeakReference<FListProvince>(list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final String comune = getItem(position);
		View view = convertView;
		if (view == null)
			view = inflater.inflate(resource, parent, false);

		((TextView) view.findViewById(R.id.nome_province)).setText(comune);
		view.setTag(R.string.poi_tag_uid_key, comune);
		return view;
	}
}
