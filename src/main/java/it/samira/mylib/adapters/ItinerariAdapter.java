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
import it.samira.mylib.bean.Itinerari;
import it.samira.mylib.control.Profile;
import it.samira.mylib.fragments.FListItinerari;
import it.samira.mylib.protocol.SamiraDataSource;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the full itinerary list plus a filtered view of it. getCount and getItem read only the
 * filtered list, so every position refers to the filtered order.
 */
public class ItinerariAdapter extends ArrayAdapter<Itinerari> implements 
Filterable {
    /**
     * When true, the filter keeps only favourites, even with empty search text. The change takes
     * effect on the next filter() call, not immediately.
     */
    public boolean preferiti = false;

    private SearchFilter filter = null;
    private List<Itinerari> fullObjectList = null;
    private List<Itinerari> filteredObjectList = null;
    private WeakReference<FListItinerari> listReference = null;
    private int resource;
    private LayoutInflater inflater;

    public ItinerariAdapter(Context context, int resourceId, List<Itinerari> objects) {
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

    public void setListReference(FListItinerari list) {
        // Held weakly so the adapter does not keep the fragment alive.
        this.listReference = new WeakReference<FListItinerari>(list);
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
    public Itinerari getItem(int position) {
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
        final Itinerari itinerari = getItem(position);
        final ViewHolder holder;
        if (v == null) {
            // crea la vista dal layout della riga

            v = this.inflater.inflate(
                    this.resource, parent, false);

            // Prepara un link con gli elementi della vista

            holder = new ViewHolder();
            holder.nameTextView = (TextView) v
                    .findViewById(R.id.nome_it);
            holder.locTextView = (TextView) v.findViewById(R.id.textViewSub);
            holder.thumb = (ImageView) v.findViewById(R.id.imageView);
            holder.star = (ImageButton) v.findViewById(R.id.starView);
            v.setTag(holder);
        } else {
            // Riusa l'holder salvato nella vista riciclata

            holder = (ViewHolder) v.getTag();
        }

        // Setta il nome
        holder.nameTextView.setText(itinerari.nome);

        // Carica la miniatura (la seconda immagine, se presente)
        List<Immagine> img = itinerari.immagini;
        Drawable immagine = null;
        // With two or more images the second one's thumbnail is used, otherwise the first. An
        // empty list leaves immagine null and the default image is shown.
        if (img.size() > 0) {
        	if (img.size() > 1)
        		immagine = SamiraDataSource.getImage(this.getContext(), img.get(1).urlThumb, 0);
        	else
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
		if (Profile.getPreferitiItinerari().equalsIgnoreCase("si")) {
        
        if (Profile.getPreferitiItinerari().equalsIgnoreCase("si")) {
			if (itinerari.preferito)
				holder.star.setImageDrawable(getContext().getResources().getDrawable(R.drawable.star_full));
			else
				holder.star.setImageDrawable(getContext().getResources().getDrawable(R.drawable.star_empty));
			// The listener is set again on every getView. It captures this row's item and holder,
			// so a recycled row acts on its current item.
			holder.star.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	if (!itinerari.preferito) {
	            		 holder.star.setImageDrawable(getContext().getResources().getDrawable(R.drawable.star_full));
	            		 SamiraDataSource.togglePreferred(getContext(), itinerari);
	            	} else {
	            		holder.star.setImageDrawable(getContext().getResources().getDrawable(R.drawable.star_empty));
	            		SamiraDataSource.togglePreferred(getContext(), itinerari);
	            	}
	            	// Tells the owning fragment which uid changed, but only once a reference has
	            	// been set.
	            	if (listReference != null)
	            		listReference.get().itPreferredToggle(itinerari.uid);	            		
	            }
	        });
        } else {
        	holder.star.setVisibility(View.GONE);
        	}
		} else {
			// Favourites are not enabled in the profile, so the star is hidden.
			holder.star.setVisibility(View.GONE);
		}

        // Setta il tag con l'uid: il suo valore
        // è ciò che permette ad altre parti del
        // programma di ritornare informazioni
        // su questo elemento della vista dell'elenco
        v.setTag(
                R.string.it_tag_uid_key, itinerari.uid);        

        return v;
    }
    
    // Il mantenimento di un riferimento alle viste dov'è rappresentato un itinerari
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
         * Filtra l'elenco originale confrontando il testo di ricerca con nome e
         * descrizione di ogni elemento; con il filtro preferiti attivo tiene
         * solo gli elementi preferiti.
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
                final ArrayList<Itinerari> filtered = new ArrayList<Itinerari>();
                // recupera le stringhe
                final String filterString = constraint.toString().toLowerCase();
                String filterableString=null;
                int match = -1;
                for (final Itinerari obj : fullObjectList) {
                	// costruisce la stringa su cui fare il filtro
                	filterableString = obj.nome;
                	// The searched text is "nome ds", lowercased with the default locale. A query
                	// also matches across the joining space. For example, nome "Giro Lago" with ds
                	// "breve" matches "lago breve".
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
            filteredObjectList = (List<Itinerari>) results.values;
            // Replaces the list that getCount and getItem read, then redraws the rows.
            notifyDataSetChanged();
        }
    }
}
