/*
 * Adapts a list of POI objects to list rows, and lets the shown rows be narrowed by a text search
 * and by a favourites-only flag. The constructor keeps the given list as the full list and shows
 * all of it at first. SearchFilter builds a new list in the background, and publishResults swaps
 * it in as the list that getCount, getItem and getView read. Each row's text, distance, thumbnail
 * and star depend on the settings read from Profile for each row. Tapping the star toggles the
 * POI's favourite state and tells the list fragment through a weak reference.
 */
package it.samira.mylib.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import it.samira.mylib.R;
import it.samira.mylib.bean.Immagine;
import it.samira.mylib.bean.POI;
import it.samira.mylib.control.Profile;
import it.samira.mylib.fragments.FListPOI;
import it.samira.mylib.protocol.SamiraDataSource;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class POIAdapter extends ArrayAdapter<POI> implements Filterable {
	
	/**
	 * When true, the filter keeps only POIs marked as favourites, even when the search text is
	 * empty.
	 */
	public boolean preferiti = false;
	
	private int resource;
	private LayoutInflater inflater;
	private SearchFilter filter = null;
	/**
	 * Used only for the "alt" profile code: show just the locality instead of locality, town and
	 * province.
	 */
	public boolean mostraSoloLocalita =  false;
	
	/**
	 * The full list is also the one passed to the superclass; the filtered list is what the
	 * adapter reports and draws.
	 */
	private List<POI> fullObjectList = null; 
	private List<POI> filteredObjectList = null;
	
	/**
	 * A weak reference, so the adapter does not by itself keep the fragment from being garbage
	 * collected.
	 */
	private WeakReference<FListPOI> listReference = null;
	
	public void setListReference(FListPOI list) {
		this.listReference = new WeakReference<FListPOI>(list);
	}
	
	public POIAdapter( Context context, int resourceId, List<POI> objects) {
		super( context, resourceId, objects );
		
		resource = resourceId;
		inflater = LayoutInflater.from( context );
		
		this.filter = new SearchFilter();
		
		// Both fields point to the same list until a filter result is published.
		fullObjectList = objects;
		filteredObjectList = fullObjectList;
		
		preferiti = false;
	}

	@Override
	public int getCount() {
		return filteredObjectList.size();
	}

	@Override
	public POI getItem( int position ) {
		return filteredObjectList.get( position );
	}
	
	@Override
	public Filter getFilter() {
		return this.filter;
	}
	
	/**
	 * Populate new items in the list.
	 */
	@Override
	public View getView( int position, View convertView, ViewGroup parent ) {
		final POI poi = getItem( position );
		View view;
		final ViewHolder holder;
		if ( convertView == null ) {
			view = inflater.inflate( resource, parent, false );
			holder = new ViewHolder();
			
			holder.spazio = (ImageView) view.findViewById( R.id.spazio );
			holder.nameTextView = (TextView) view.findViewById( R.id.nome_poi );
			holder.locTextView = (TextView) view.findViewById( R.id.textViewSub );
			holder.thumb = (ImageView) view.findViewById( R.id.imageView );
			holder.star = (ImageButton) view.findViewById( R.id.starView );
			holder.km = (TextView) view.findViewById( R.id.km );
			
			view.setTag( holder );
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		

		holder.nameTextView.setText( poi.nome );
		// Rows are recycled, so the location text and distance are reset here before the branches
		// below fill them in again.
		holder.locTextView.setText( "" );
		holder.km.setVisibility(View.GONE);
		if ( poi.contatto != null ) {
			
			if (Profile.getCodice().equalsIgnoreCase("alt")) {
				if (mostraSoloLocalita)
					holder.locTextView.setText( poi.contatto.getLocalita());
				else
					holder.locTextView.setText( poi.contatto.getLocalita() + " " + poi.contatto.getComune() + " (" + poi.contatto.getProvincia() + ")");
				
			} else if (Profile.getCodice().equalsIgnoreCase("del") || Profile.getCodice().equalsIgnoreCase("mon")) {
				holder.locTextView.setText( poi.contatto.getLocalita());
			} else {
				holder.locTextView.setText( poi.contatto.getLocalita() + " " + poi.contatto.getProvincia() );
			}
			
			
			//Distanza
			if (Profile.getVisualizzaDistanza() && FListPOI.currentLocation != null) {
				Location poiLoc = poi.contatto.getLocation();
				
				if (poiLoc != null) {
					float distance = FListPOI.currentLocation.distanceTo(poiLoc);
					// distanceTo gives metres, so this divides by 1000 for kilometres with two
					// decimals in the default locale, e.g. 1534 m gives "1.53 Km".
					String textDistance = String.format("%.2f", distance / 1000) + " Km";
					
					holder.km.setText(textDistance);
					holder.km.setVisibility(View.VISIBLE);
				}
			}

		}
		
		boolean letto = false;
		// Only the first image's thumbnail is used, and only if a local file for it exists;
		// otherwise the category icon below is used.
		if (poi.immagini != null && poi.immagini.size() > 0) {
			String pathLocale = SamiraDataSource.getImagePath(getContext(), poi.immagini.get(0).urlThumb);
			if (pathLocale != null) {
				File imFile = new File(pathLocale);
				if (imFile.exists()) {
					letto = true;
					Picasso.with(getContext()).load(imFile).into(holder.thumb);
				}
			}
		}
		
		if (!letto) {
			//Icone di categoria
			if (Profile.getCodice().equalsIgnoreCase("alt")) {
				if (poi.categoria.equalsIgnoreCase("natura"))
					holder.thumb.setImageResource(R.drawable.natura);
				else if (poi.categoria.equalsIgnoreCase("cultura"))
					holder.thumb.setImageResource(R.drawable.cultura);
				else if (poi.categoria.equalsIgnoreCase("ospitalita"))
					holder.thumb.setImageResource(R.drawable.ospitalita);
				else
					holder.thumb.setImageResource(R.drawable.servizi);
			} else {
				holder.thumb.setImageResource(R.drawable.pigna);
			}
		}
		
		if (Profile.getPreferitiPOI().equalsIgnoreCase("si")) {
			if (poi.preferito) {
				// star pallino
				holder.star.setImageDrawable(getContext().getResources().getDrawable( R.drawable.star_full));
			} else {
				// star vuoto
				holder.star.setImageDrawable(getContext().getResources().getDrawable( R.drawable.star_empty));	
			}
			
			// A new listener is set on each bind, so the captured poi and holder always match the
			// row's current item.
			holder.star.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The icon is chosen from the state before the toggle, so it shows the state
					// that togglePreferred is about to set.
					if ( poi.preferito == false ) {
						//setta come preferito
						holder.star.setImageDrawable( getContext().getResources().getDrawable( R.drawable.star_full) );
						SamiraDataSource.togglePreferred(getContext(), poi);
					} else {
						//toglie da preferiti
						holder.star.setImageDrawable( getContext().getResources().getDrawable( R.drawable.star_empty) );
						SamiraDataSource.togglePreferred(getContext(), poi);
					}
					
					// The fragment is told the uid so it can update itself after the favourite
					// change.
					if (listReference != null) {
						listReference.get().poiPreferredToggle(poi.uid);
					}
				}
			});
		} else {
			holder.star.setVisibility(View.GONE);
		}
		
		//X PAM
		if (Profile.getCodice().equalsIgnoreCase("pam")) {
			if (poi.nome != null && (poi.nome.startsWith("Sezione") || poi.nome.toLowerCase().contains("section"))) {
				holder.spazio.setVisibility(View.VISIBLE);
			} else {
				holder.spazio.setVisibility(View.GONE);
			}
		}
		
		// Stores the POI uid on the row under a resource key, so code holding only the view can
		// find which POI it shows.
		view.setTag(R.string.poi_tag_uid_key, poi.uid);
		
		return view;
	}
	
	private static class ViewHolder {
		TextView nameTextView;
		TextView locTextView;
		ImageView thumb;
		ImageButton star;
		TextView km;
		ImageView spazio;
	}
	
	public class SearchFilter extends Filter {
		
		@SuppressLint("DefaultLocale")
		@Override
		protected FilterResults performFiltering( CharSequence constraint ) {
			FilterResults result = new Filter.FilterResults();
			// An empty query without the favourites flag skips the regex and returns the full list
			// itself.
			if ( constraint.length() == 0 && !preferiti ) {
				result.values = fullObjectList;
				result.count = fullObjectList.size();
			} else {
				ArrayList<POI> filterList = new ArrayList<POI>();
				String filterString = constraint.toString().toLowerCase();
				
				// The quoted query must match as a whole word: "roma" matches "via roma 3" but
				// "rom" does not, and special characters are taken literally.
				Pattern p = Pattern.compile("\\b" + Pattern.quote(filterString) + "\\b" );
				
				for ( POI poi : fullObjectList ) {
					// With empty text the only way here is with preferiti set, so the result is
					// just the favourites.
					if ( constraint.length() == 0 ) {
						if ( poi.preferito ) {
							filterList.add( poi );
						}
					} else {
						// The searched text joins the name, the contact's town, province and
						// locality if there is a contact, and the ds field, all lower-cased to
						// match the query.
						String filterableString = poi.nome;
						if (poi.contatto != null)
							filterableString += " " + poi.contatto.getComune() + " " + poi.contatto.getProvincia() + " " + poi.contatto.getLocalita();
						
						filterableString += " " + poi.ds;
						filterableString = filterableString.toLowerCase();
						if ( preferiti ) {
							if ( !poi.preferito ) {
								continue;
							}
						}
						//Match con Regular Expression
						Matcher m = p.matcher(filterableString);
						if ( m.find() ) {
							filterList.add( poi );
						}
					}
				}
				result.values = filterList;
				result.count = filterList.size();
			}
			return result;
		}
		
		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults( CharSequence constraint, FilterResults results ) {
			// Replacing the list and then notifying makes the ListView redraw from the new count
			// and items.
			filteredObjectList = (List<POI>) results.values;
			notifyDataSetChanged();
		}
	}

}
