package it.samira.mylib.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import it.samira.mylib.R;
import it.samira.mylib.bean.Immagine;
import it.samira.mylib.bean.POI2;
import it.samira.mylib.control.Profile;
import it.samira.mylib.fragments.FListPOI2;
import it.samira.mylib.protocol.SamiraDataSource;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the full POI list plus a filtered view of it. getCount and getItem read only the filtered
 * list, so every position refers to the filtered order.
 */
public class POI2Adapter extends ArrayAdapter<POI2> implements Filterable {
    /**
     * When true, the filter keeps only favourites, even with empty search text. The change takes
     * effect on the next filter() call, not immediately.
     */
    public boolean preferiti = false;

    private SearchFilter filter = null;
    private List<POI2> fullObjectList = null;
    private List<POI2> filteredObjectList = null;
    private WeakReference<FListPOI2> listReference = null;
    private int resource;
    private LayoutInflater inflater;

    public POI2Adapter(Context context, int resourceId, List<POI2> objects) {
        super(context, resourceId, objects);
        this.resource = resourceId;
        this.inflater = LayoutInflater.from(context);
        this.filter = new SearchFilter();
        // The caller's list is held by reference, not copied. Both fields point to it until a
        // filter result is published.
        this.fullObjectList = objects;
        this.filteredObjectList = fullObjectList;
        preferiti = false;
    }

    public void setListReference(FListPOI2 list) {
        // Held weakly so the adapter does not keep the fragment alive.
        this.listReference = new WeakReference<FListPOI2>(list);
    }

    /**
     * Ritorna il numero di elementi nella lista/grid/elenco che utilizzerà questo adattatore. L'elenco
     * degli elementi puù essere una lista filtrata, non obbligatoriamente l'elenco
     * originale di tutti gli elementi.
     *
     * @see android.widget.ListAdapter#getCount()
     */
    @Override
    public int getCount() {
        return this.filteredObjectList.size();
    }


    /**
     * Ritorna l'elemento in una determinata posizione (identificato da <code>position</code>)
     * nell'elenco. L'elenco usato è quello filtrato, se il filtro è stato
     * applicato, altrimenti è semplicemente l'elenco originale di tutti gli elementi
     *
     * @see android.widget.ListAdapter#getItem(int)
     */
    @Override
    public POI2 getItem(int position) {
        return this.filteredObjectList.get(position);
    }

    /**
     * ritorna il filtro applicato al dataset associato a questo adattatore.
     * <p/>
     * dipende dall'interfaccia <strong>Filterable</strong>.
     *
     * @return un filtro costruito per gli elementi di questo dataset.
     * @see android.widget.Filterable#getFilter()
     */
    @Override
    public Filter getFilter() {
        return this.filter;
    }

    /**
     * Ritorna una vista di elemento dell'elenco corrispondente all'elemento in posizione <code>position</code>.
     *
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View v, ViewGroup parent) {
        final POI2 poi = getItem(position);
        final ViewHolder holder;
        if (v == null) {
            // crea la vista dal layout della riga

            v = this.inflater.inflate(
                    this.resource, parent, false);

            // Prepara un link con gli elementi della vista

            holder = new ViewHolder();
            holder.nameTextView = (TextView) v
                    .findViewById(R.id.nome_poi2);
            holder.locTextView = (TextView) v.findViewById(R.id.textViewSub);
            holder.thumb = (ImageView) v.findViewById(R.id.imageView);
            holder.star = (ImageButton) v.findViewById(R.id.starView);
            v.setTag(holder);
        } else {
            // Riusa l'holder salvato nella vista riciclata

            holder = (ViewHolder) v.getTag();
        }

        // Setta il nome
        holder.nameTextView.setText(poi.nome);

        // Setta località e provincia
        holder.locTextView.setText(poi.contatto.getLocalita() + " " + poi.contatto.getProvincia());

        // Carica la miniatura
        List<Immagine> img = poi.immagini;
        // Only the first image's thumbnail is used. An empty list leaves immagine null and the
        // default image is shown.
        Drawable immagine = null;
        if (img.size() > 0) {
        	immagine = SamiraDataSource.getImage(this.getContext(), img.get(0).urlThumb, 0);
        }

        // Setta la miniatura
        if (immagine != null) {
            holder.thumb.setImageDrawable(immagine);
        } else {
            // In mancanza di immagine usa quella di default
            holder.thumb.setImageResource(R.drawable.pigna);
        }
		
		// Stella dei preferiti, se abilitati nel profilo
		if (Profile.getPreferitiPOI2().equalsIgnoreCase("si")) {
        
			if (poi.preferito)
				holder.star.setImageDrawable(getContext().getResources().getDrawable(R.drawable.star_full));
			else
				holder.star.setImageDrawable(getContext().getResources().getDrawable(R.drawable.star_empty));
			// The listener is set again on every getView. It captures this row's item and holder,
			// so a recycled row acts on its current item.
			holder.star.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	if (!poi.preferito) {
	            		 holder.star.setImageDrawable(getContext().getResources().getDrawable(R.drawable.star_full));
	            		 SamiraDataSource.togglePreferred(getContext(), poi);
	            	} else {
	            		holder.star.setImageDrawable(getContext().getResources().getDrawable(R.drawable.star_empty));
	            		SamiraDataSource.togglePreferred(getContext(), poi);
	            	}
	            	// Tells the owning fragment which uid changed, but only once a reference has
	            	// been set.
	            	if (listReference != null)
	            		listReference.get().poi2PreferredToggle(poi.uid);	            		
	            }
	        });

        	} else {
        		// Favourites are not enabled in the profile, so the star is hidden.
        		holder.star.setVisibility(View.GONE);
        	}

        // Setta il tag con l'uid: il suo valore
        // è ciò che permette ad altre parti del
        // programma di ritornare informazioni
        // su questo elemento della vista dell'elenco
        v.setTag(
                R.string.poi2_tag_uid_key, poi.uid);        

        return v;
    }

    // Il mantenimento di un riferimento alle viste dov'è rappresentato un POI
    // fa risparmiare memoria, evitando l'inflazione del layout e rende più veloce l'interfaccia.
    private static class ViewHolder {
        TextView nameTextView;
        TextView locTextView;
        ImageView thumb;
        ImageButton star;
    }


    /**
     * Il filtro da applicare ai nomi degli elementi di questo dataset
     * in base a ciò che l'utene scrive nel filtro di testo.
     *
     * @see Filter
     */
    public class SearchFilter extends Filter {
        /**
         * Filtra l'elenco originale confrontando il testo di ricerca con nome,
         * comune, provincia, località e descrizione di ogni elemento; con il
         * filtro preferiti attivo tiene solo gli elementi preferiti.
         *
         * @see android.widget.Filter#performFiltering(java.lang.CharSequence)
         */
        @SuppressLint("DefaultLocale")
		@Override
        protected Filter.FilterResults performFiltering(CharSequence constraint) {
            // Empty text with favourites off returns the full list itself, not a copy.
            Filter.FilterResults result = new Filter.FilterResults();
            // senza testo di ricerca e senza filtro preferiti si ritorna l'elenco completo
            if ((constraint.length() == 0) && !preferiti) {
                result.values = fullObjectList;
                result.count = fullObjectList.size();
            } else {
                // prepara un elenco locale
                final ArrayList<POI2> filtered = new ArrayList<POI2>();
                // recupera le stringhe
                final String filterString = constraint.toString().toLowerCase();
                String filterableString=null;
                int match = -1;
                for (final POI2 obj : fullObjectList) {
                	// costruisce la stringa su cui fare il filtro
                	filterableString = obj.nome;
                	// Name, comune, provincia, localita and description are joined with spaces and
                	// lowercased. A query can span two fields: nome "Torre" with comune "Pisa"
                	// matches "torre pisa". String concatenation turns a null field into "null",
                	// which then becomes searchable text.
                	filterableString = filterableString + " " + obj.contatto.getComune() + " " + obj.contatto.getProvincia() + " " + obj.contatto.getLocalita();
                	filterableString = filterableString + " " + obj.ds;
                    // match is only ever 0 or -1.
                    match = filterableString.toLowerCase().contains(filterString) ? 0 : -1;
                    // With preferiti on, an item must match the text and also be a favourite.
                    // Empty text matches every item, so the result is then all favourites.
                    if (match >= 0 ) { 
                    	if (!preferiti)
                    		filtered.add(obj);
                    	else if (obj.preferito)
                    		filtered.add(obj);
                    	}
                }
                // prepara il risultato
                result.values = filtered;
                result.count = filtered.size();
            }
            return result;
        }

        /**
         * Il filtro pubblica il risultato quando lo fa. Lo facciamo in questo metodo
         * attraverso l'ausilio del metodo <code>notifyDataSetChanged()</code> dell'adattatore.
         *
         * @see android.widget.Filter#publishResults(java.lang.CharSequence, android.widget.Filter.FilterResults)
         */
        @Override
        protected void publishResults(
                CharSequence constraint, Filter.FilterResults results) {
            // Rendiamo il risultato pubblico all'adattatore
            filteredObjectList = (List<POI2>) results.values;
            // Replaces the list that getCount and getItem read, then redraws the rows.
            notifyDataSetChanged();
        }
    }
}
