package it.samira.mylib.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import it.samira.mylib.R;
import it.samira.mylib.bean.Filmati;

import java.util.List;

/**
 * Adapter for the films of a POI or section: each row shows the description, or the address when there is none.
 */
public class FilmatiAdapter extends ArrayAdapter<Filmati> {
    private int resource;
    private LayoutInflater inflater;

    public FilmatiAdapter(Context context, int resourceId, List<Filmati> objects) {
        super(context, resourceId, objects);
        this.resource = resourceId;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        final Filmati item = getItem(position);
        if (v == null) {
            // crea la vista dal layout della riga
            v = this.inflater.inflate(this.resource, parent, false);
        }
        TextView nome = (TextView) v.findViewById(R.id.nome_filmati);
        nome.setText((item.getDs() != null && !item.getDs().isEmpty()) ? item.getDs() : item.getFilmati());
        return v;
    }
}
