package it.samira.mylib.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import it.samira.mylib.R;
import it.samira.mylib.bean.Evento;
import it.samira.mylib.bean.Immagine;
import it.samira.mylib.protocol.SamiraDataSource;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Adapter for news items with no filtering. Each row shows a title, a date line and a thumbnail.
 */
public class NewsAdapter extends ArrayAdapter<Evento> {
    private int resource;
    private LayoutInflater inflater;

    public NewsAdapter(Context context, int resourceId, List<Evento> objects) {
        super(context, resourceId, objects);
        this.resource = resourceId;
        this.inflater = LayoutInflater.from(context);
    }


    /**
     * Ritorna una vista di elemento dell'elenco corrispondente all'elemento in posizione <code>position</code>.
     *
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View v, ViewGroup parent) {
        final Evento news = getItem(position);
        final ViewHolder holder;
        if (v == null) {
            // crea la vista dal layout della riga

            v = this.inflater.inflate(
                    this.resource, parent, false);

            // Prepara un link con gli elementi della vista

            holder = new ViewHolder();
            holder.dataTextView = (TextView) v
                    .findViewById(R.id.data_news_item);
            holder.titoloTextView = (TextView) v.findViewById(R.id.titolo_news);
            holder.thumb = (ImageView) v.findViewById(R.id.imageView_item);
            v.setTag(holder);
        } else {
            // Riusa l'holder salvato nella vista riciclata

            holder = (ViewHolder) v.getTag();
        }

        // Setta il nome
        holder.titoloTextView.setText(news.titolo);

        // Setta la data qualsiasi di esse sia appropriata
        StringBuilder stringDataDa;
        StringBuilder stringDataA;
        // Two-digit day and month and a four-digit year, separated by hyphens.
        SimpleDateFormat dateformatDDMMYYYY = new SimpleDateFormat("dd-MM-yyyy");
	        // With no start date, the publication date is shown instead, or an empty line if that
	        // is also missing.
	        if (news.dtIni == null) {
	        	if (news.dtPubblIni == null) {
	        		holder.dataTextView.setText("");
	        	} else {
	        		StringBuilder stringDataPub = new StringBuilder(dateformatDDMMYYYY.format(news.dtPubblIni));
	        		holder.dataTextView.setText(stringDataPub);
	        	}
        	} else if (news.dtIni != null) {
        		stringDataDa = new StringBuilder(dateformatDDMMYYYY.format(news.dtIni));
        		// With both start and end dates, equal instants show a single date and different
        		// ones show "start - end"; without an end date the start date alone is shown. A
        		// non-empty luogo is prepended, followed by ", ".
        		if (news.dtFine != null) {
        			stringDataA = new StringBuilder(dateformatDDMMYYYY.format(news.dtFine));
	        		// compareTo compares full timestamps, not just days.
	        		if (news.dtIni.compareTo(news.dtFine) == 0) {
	        			if (!news.luogo.isEmpty())
	        				holder.dataTextView.setText(news.luogo + ", " + stringDataDa);
	        			else {
			        		
			        		holder.dataTextView.setText(stringDataDa);
	        			}
	        		} else {
	        			if (!news.luogo.isEmpty())
	        				holder.dataTextView.setText(news.luogo + ", " + stringDataDa + " - " + stringDataA);
	        			else
	        				holder.dataTextView.setText(stringDataDa + " - " + stringDataA);
	        		}
        		} else if (!news.luogo.isEmpty())
        			holder.dataTextView.setText(news.luogo + ", " + stringDataDa);
        		else
        			holder.dataTextView.setText(stringDataDa);
        	} else {
        		holder.dataTextView.setText("Error");
        	}

        // Carica la miniatura
        List<Immagine> img = news.getImmagini();
        
        // Only the first image's thumbnail is used. A null or empty list shows the default image.
        if (img != null && !img.isEmpty()) {
        	holder.thumb.setImageDrawable(SamiraDataSource.getImage(this.getContext(), img.get(0).urlThumb, 3));
        } else {
        	holder.thumb.setImageResource(R.drawable.pigna);
        }

        // Setta il tag con l'uid: il suo valore
        // è ciò che permette ad altre parti del
        // programma di ritornare informazioni
        // su questo elemento della vista dell'elenco
        v.setTag(
                R.string.news_tag_uid_key, news.uid);        

        return v;
    }


    // Il mantenimento di un riferimento alle viste dov'è rappresentata una notizia
    // fa risparmiare memoria, evitando l'inflazione del layout e rende più veloce l'interfaccia.
    private static class ViewHolder {
        TextView titoloTextView;
        TextView dataTextView;
        ImageView thumb;
    }
}
