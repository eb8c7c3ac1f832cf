/*
 * Builds each row from the layout passed as resourceId, inflating it only when the list offers no
 * recycled view. It then fills the TextView nome_bottega with the Bottega at that position.
 */
package it.samira.mylib.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import it.samira.mylib.R;
import it.samira.mylib.bean.Bottega;

import java.util.List;

/**
 * Adapter for the shops and restaurants of a POI: each row shows the name.
 */
public class BottegaAdapter extends ArrayAdapter<Bottega> {
    private int resource;
    private LayoutInflater inflater;

    /**
     * The row layout must contain a view with id nome_bottega, or getView fails on the null
     * returned by findViewById.
     */
    public BottegaAdapter(Context context, int resourceId, List<Bottega> objects) {
        super(context, resourceId, objects);
        this.resource = resourceId;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        final Bottega item = getItem(position);
        if (v == null) {
            // crea la vista dal layout della riga
            v = this.inflater.inflate(this.resource, parent, false);
        }
        TextView nome = (TextView) v.findViewById(R.id.nome_bottega);
        nome.setText(item.getNome());
        return v;
    }
}
