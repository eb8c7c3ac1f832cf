package it.samira.mylib.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import it.samira.mylib.R;
import it.samira.mylib.bean.Link;

import java.util.List;

/**
 * Adapter for the links of a POI: each row shows the description, or the address when there is none.
 */
public class LinkAdapter extends ArrayAdapter<Link> {
    private int resource;
    private LayoutInflater inflater;

    public LinkAdapter(Context context, int resourceId, List<Link> objects) {
        super(context, resourceId, objects);
        this.resource = resourceId;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        final Link item = getItem(position);
        if (v == null) {
            // crea la vista dal layout della riga
            v = this.inflater.inflate(this.resource, parent, false);
        }
        TextView nome = (TextView) v.findViewById(R.id.nome_link);
        nome.setText((item.getDs() != null && !item.getDs().isEmpty()) ? item.getDs() : item.getLink());
        return v;
    }
}
