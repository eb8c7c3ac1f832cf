/*
 * Builds each row from the layout passed as resourceId, inflating it only when the list offers no
 * recycled view. It then writes the name of the Sezione at that position into the TextView
 * nome_sezione.
 */
package it.samira.mylib.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import it.samira.mylib.R;
import it.samira.mylib.bean.Sezione;

import java.util.List;

/**
 * Adapter for the sections of a POI: each row shows the section title.
 */
public class SezioniAdapter extends ArrayAdapter<Sezione> {
    private int resource;
    private LayoutInflater inflater;

    /**
     * The row layout must contain a view with id nome_sezione, or getView fails on the null
     * returned by findViewById.
     */
    public SezioniAdapter(Context context, int resourceId, List<Sezione> objects) {
        super(context, resourceId, objects);
        this.resource = resourceId;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        final Sezione item = getItem(position);
        if (v == null) {
            // crea la vista dal layout della riga
            v = this.inflater.inflate(this.resource, parent, false);
        }
        TextView nome = (TextView) v.findViewById(R.id.nome_sezione);
        nome.setText(item.getNome());
        return v;
    }
}
