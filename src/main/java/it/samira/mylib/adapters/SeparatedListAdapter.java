/*
 * Joins several child adapters into one flat list in the order their sections were added, drawing
 * each section as a header row followed by its items when the section is open. Sections whose
 * adapter has no items are left out entirely, header included. Each position method walks the
 * sections and subtracts each section's row count until the position falls inside one. An observer
 * forwards changes in any child adapter to this adapter's own observers. When the list is
 * expandable, tapping a header opens or closes its section.
 */
package it.samira.mylib.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import it.samira.mylib.R;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

public class SeparatedListAdapter extends BaseAdapter {
	
	public final Map<String, Adapter> sections = new LinkedHashMap<String, Adapter>();
	public final ArrayAdapter<String> headers;
	public boolean espandibile = false;
	/**
	 * Only used with espandibile: opens the next section added and is then cleared, so only that
	 * one section starts open.
	 */
	public boolean openFirstElement = false;
	/**
	 * Names of the sections whose items are shown; a closed section shows only its header.
	 */
	public final HashSet<String> openSections = new HashSet<String>();
	private DataSetObserver dataObserver = null;
	
	public static final int TYPE_SECTION_HEADER = 0;
	public static final int TYPE_SECTION_ELEMENT = 1;
	
	public SeparatedListAdapter( Context context ) {
		headers = new ArrayAdapter<String>( context, R.layout.list_header );
		dataObserver = new DataSetObserver() {
			@Override
			public void onChanged() {
				SeparatedListAdapter.this.notifyDataSetChanged();
			}
			@Override
			public void onInvalidated() {
				SeparatedListAdapter.this.notifyDataSetInvalidated();
			}
		};
	}
	
	public void addSection( String section, Adapter adapter ) {
		headers.add( section );
		sections.put( section, adapter );
		
		// A list that is not expandable keeps every section open.
		if (!espandibile) {
			openSections.add(section);
		} else if (espandibile && openFirstElement) {
			openSections.add( section );
			openFirstElement = false;	
		}
		
		adapter.registerDataSetObserver( dataObserver );

	}

	@Override
	public Object getItem( int position ) {
		for ( Object section : this.sections.keySet() ) {
			Adapter adapter = sections.get( section );
			if ( adapter.getCount() == 0 ) {
				continue;
			}
			
			// An open section takes its item count plus one header row; a closed one takes just
			// the header row. E.g. open A with 3 items and closed B with 2 give positions 0–3 for
			// A and position 4 for B's header.
			int size = openSections.contains( section ) ? adapter.getCount() + 1 : 1;
			if ( position == 0 ) {
				return section;
			}
			
			if ( position < size ) {
				return adapter.getItem( position - 1 );
			}
			
			position -= size;
		}
		return null;
	}

	@Override
	public int getCount() {
		int total = 0;
		for ( Object section : sections.keySet() ){
			Adapter adapter = sections.get( section );
			if ( adapter.getCount() > 0 ) {
				int size = openSections.contains( section ) ? adapter.getCount() : 0;
				// For the example above this gives 4 + 1 = 5 rows.
				total += (size + 1); //+1 per l'header
			}
		}
		return total;
	}

	@Override
	public int getViewTypeCount() {
		// Matches the two types returned by getItemViewType.
		return 2;
	}

	@Override
	public int getItemViewType( int position ) {
		for ( Object section : sections.keySet() ) {
			Adapter adapter = sections.get( section );
			if ( adapter.getCount() == 0 ) {
				continue;
			}
			
			int size = openSections.contains( section ) ? adapter.getCount() + 1 : 1;
			if ( position == 0 ) {
				return TYPE_SECTION_HEADER;
			}
			if ( position < size ) {
				return TYPE_SECTION_ELEMENT;
			}
			
			position -= size;
		}
		// Returned only for a position past the last row.
		return -1;
	}

	public boolean areAllItemsSelectable() {
		return false;
	}

	@Override
	public boolean isEnabled( int position ) {
		// In an expandable list headers stay enabled so clicks on them can open or close sections.
		return espandibile ? true : (getItemViewType( position )!=TYPE_SECTION_HEADER);
	}

	@Override
	public View getView( int position, View convertView, ViewGroup parent ) {
		// Counts every section, including empty ones, so it stays in step with the header list's
		// indices, which also hold one entry per added section.
		int sectionnum = 0;
		for ( Object section : sections.keySet() ) {
			Adapter adapter = sections.get( section );
			if ( adapter.getCount() == 0 ) {
				sectionnum++;
				continue;
			}
			
			int size = openSections.contains( section ) ? adapter.getCount() + 1 : 1;
			if ( position == 0 ) {
				return headers.getView( sectionnum, convertView, parent );
			}
			
			if ( position < size ) {
				return adapter.getView( position - 1, convertView, parent );
			}
			
			position -= size;
			sectionnum++;
		}
		return null;
	}

	@Override
	public long getItemId( int position ) {
		// The id is just the flat position, so it changes when a section is opened or closed.
		return position;
	}
	
	/**
	 * Controlla se è stato cliccato sull'header di uno dei segmenti.
	 * Se si, chiude o apre quel segmento.
	 */
	public boolean isClickedHeader( int position ) {
		if ( espandibile ) {
			for ( Object section : sections.keySet() ) {
				Adapter adapter = sections.get( section );
				if ( adapter.getCount() == 0 ) {
					continue;
				}
				
				int size = openSections.contains( section ) ? adapter.getCount() + 1 : 1;
				if ( position == 0 ) {
					// remove returns false when the section was closed, so it is added; this flips
					// the state either way.
					if ( ! openSections.remove( section ) ) {
						openSections.add( (String) section );
					}
					
					// The row count changes, so observers must be notified for the list to redraw.
					notifyDataSetChanged();
					
					return true;
				}
				
				if ( position < size ) {
					return false;
				}
				
				position -= size;
			}
			return (getItemViewType( position ) == TYPE_SECTION_HEADER);
		}
		return false;
	}
	
}
