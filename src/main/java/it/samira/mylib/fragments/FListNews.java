/*
 * Shows events and news in up to two sections of a SeparatedListAdapter. forceDataReload fetches
 * every Evento, splits them with isNews, and sorts each part with CustomComparator. It adds a
 * section only when that part is not empty. Its lista argument picks both parts (0), events only
 * (1) or news only (2). After the adapter is set, an AFNewsList host is told which uid to show.
 * That is the last clicked uid stored in shared preferences if it still loads. Otherwise it is the
 * first event, or the first news item when there are no events. Row clicks show the tapped item
 * and store its uid for the next reload.
 */
package it.samira.mylib.fragments;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import it.samira.mylib.R;
import it.samira.mylib.activities.AFNewsList;
import it.samira.mylib.activities.APrefs;
import it.samira.mylib.adapters.NewsAdapter;
import it.samira.mylib.adapters.SeparatedListAdapter;
import it.samira.mylib.bean.Evento;
import it.samira.mylib.control.Profile;
import it.samira.mylib.protocol.SamiraDataSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FListNews extends ListFragment {
    public static final String ITEM_TITLE = "title";
    public static final String ITEM_CAPTION = "caption";

    /**
     * Sorts events that have both dates by start relative to now: started ones first, ordered by
     * end date, then upcoming ones, ordered by start date. For the her profile, a category rank
     * comes before these date rules.
     */
    public class CustomComparator implements Comparator<Evento> {
        @Override
        public int compare(final Evento o1, final Evento o2) {
            // Each early return of result puts o1 before o2.
            int result = -1;
            // The current time is read on each comparison and splits dated events into started and
            // upcoming.
            final long adesso = System.currentTimeMillis();
            // An event lacking a date goes after those with both; two that lack one are ordered by ds.
            if ((o1.dtIni != null) && (o2.dtIni != null) && (o1.dtFine != null) && (o2.dtFine != null)) {
                final long dtIni1 = o1.dtIni.getTime();
                final long dtIni2 = o2.dtIni.getTime();

            // for the "her" profile, order by category first
            if (Profile.getCodice().equalsIgnoreCase("her")) {
                if (o1.tipo.equalsIgnoreCase("Mostre") && !o2.tipo.equalsIgnoreCase("Mostre"))
                    return result;
                if (o2.tipo.equalsIgnoreCase("Mostre") && !o1.tipo.equalsIgnoreCase("Mostre"))
                    return 1;

                if (o1.tipo.equalsIgnoreCase("Teatro") && !o2.tipo.equalsIgnoreCase("Teatro"))
                    return result;
                if (o2.tipo.equalsIgnoreCase("Teatro") && !o1.tipo.equalsIgnoreCase("Teatro"))
                    return 1;

                if (o1.tipo.equalsIgnoreCase("Musica") && !o2.tipo.equalsIgnoreCase("Musica"))
                    return result;
                if (o2.tipo.equalsIgnoreCase("Musica") && !o1.tipo.equalsIgnoreCase("Musica"))
                    return 1;

                if (o1.tipo.equalsIgnoreCase("News") && !o2.tipo.equalsIgnoreCase("News"))
                    return result;
                if (o2.tipo.equalsIgnoreCase("News") && !o1.tipo.equalsIgnoreCase("News"))
                    return 1;

                if (o1.tipo.equalsIgnoreCase("Visite guidate") && !o2.tipo.equalsIgnoreCase("Visite guidate"))
                    return result;
                if (o2.tipo.equalsIgnoreCase("Visite guidate") && !o1.tipo.equalsIgnoreCase("Visite guidate"))
                    return 1;

                if (o1.tipo.equalsIgnoreCase("Cinema") && !o2.tipo.equalsIgnoreCase("Cinema"))
                    return result;
                if (o2.tipo.equalsIgnoreCase("Cinema") && !o1.tipo.equalsIgnoreCase("Cinema"))
                    return 1;

                if (o1.tipo.equalsIgnoreCase("Video") && !o2.tipo.equalsIgnoreCase("Video"))
                    return result;
                if (o2.tipo.equalsIgnoreCase("Video") && !o1.tipo.equalsIgnoreCase("Video"))
                    return 1;
            }

                // An event whose start has passed sorts before one that starts later.
                if ((dtIni1 < adesso) && (dtIni2 > adesso))
                    return result;
                else if ((dtIni2 < adesso) && (dtIni1 > adesso))
                    return 1;
                else if ((dtIni1 < adesso) && (dtIni2 < adesso)) {

                    // Both events have started: the one that ends sooner comes first. Equal end
                    // dates fall through to the description compare.
                    if (o1.dtFine.before(o2.dtFine))
                        return result;
                    else if (o1.dtFine.after(o2.dtFine))
                        return 1;
                } else if ((dtIni1 > adesso) && (dtIni2 > adesso)) {
                    // Both events are upcoming: the earlier start comes first, and equal starts
                    // are ordered by ds.
                    if (o1.dtIni.before(o2.dtIni))
                        return result;
                    else if (o1.dtIni.after(o2.dtIni))
                        return 1;
                    else
                        return o1.ds.compareToIgnoreCase(o2.ds);
                }
            } else if ((o1.dtIni == null || o1.dtFine == null) != (o2.dtIni == null || o2.dtFine == null))
                return (o1.dtIni == null || o1.dtFine == null) ? 1 : result;
            // Reached when both events have started with equal end dates, when a start equals the
            // current time, or when both events lack a date. Descriptions are then compared
            // ignoring case.
            return o1.ds.compareToIgnoreCase(o2.ds);
        }
    }

    /**
     * Returns a map with the title under ITEM_TITLE and the caption under ITEM_CAPTION.
     */
    public Map<String, ?> createItem(String title, String caption) {
        Map<String, String> item = new HashMap<>();
        item.put(ITEM_TITLE, title);
        item.put(ITEM_CAPTION, caption);
        return item;
    }

    public interface OnMyListFragmentItemClick {
        void onClick(String link);
    }


    /**
     * Replaced on each forceDataReload.
     */
    SeparatedListAdapter adapter;
    /**
     * The full fetch. If it is null, both lists stay empty and no section is added.
     */
    List<Evento> evento = null;
    private List<Evento> listaElemento;
    private List<Evento> listaNewsFinale;
    private List<Evento> listaEventiFinale;
    private final List<String> listaTipo = new ArrayList<>();

    private OnMyListFragmentItemClick mActivityAttached;
    private String[] mObjectArrayProva;
    private String[] mObjectArrayProva1;


    public FListNews() {
    }

    @Override
    public void onAttach(final Activity attachingActivity) {
        super.onAttach(attachingActivity);
        // Hosts without the callback get a no-op listener, so mActivityAttached is not null after
        // attach.
        if (attachingActivity instanceof OnMyListFragmentItemClick)
            mActivityAttached = (OnMyListFragmentItemClick) attachingActivity;
        else {
            mActivityAttached = new OnMyListFragmentItemClick() {
                @Override
                public void onClick(String link) {
                }
            };
        }

    }

    public void forceDataReload(final int lista) {
        evento = SamiraDataSource.getEventiList(getActivity());
        adapter = new SeparatedListAdapter(getActivity());
        // Both lists start empty so the first-uid lookup below works for a part that is not built.
        // With lista 2, listaEventiFinale stays empty and the first news uid is used.
        listaEventiFinale = new ArrayList<>();
        listaNewsFinale = new ArrayList<>();
        int j;
        // A lista value other than 0, 1 or 2 builds neither section, so the list is empty.
        if (lista == 0 || lista == 1) {
            listaEventiFinale = new ArrayList<>();
            if (evento != null) {
                for (j = 0; j < evento.size(); j++) {
                    final Evento el = evento.get(j);
                    if (!el.isNews())
                        listaEventiFinale.add(el);
                }
            }

            // Empty parts get no section, so no header appears without rows.
            if (!listaEventiFinale.isEmpty()) {
                Collections.sort(listaEventiFinale, new CustomComparator());
                adapter.addSection(getString(R.string.bt_eventi), new NewsAdapter(getActivity(), R.layout.news_item, listaEventiFinale));
            }
        }

        if (lista == 0 || lista == 2) {
            listaNewsFinale = new ArrayList<>();
            if (evento != null) {
                for (j = 0; j < evento.size(); j++) {
                    final Evento el = evento.get(j);
                    if (el.isNews())
                        listaNewsFinale.add(el);
                }
            }

            if (!listaNewsFinale.isEmpty()) {
                Collections.sort(listaNewsFinale, new CustomComparator());
                adapter.addSection(getString(R.string.bt_news), new NewsAdapter(getActivity(), R.layout.news_item, listaNewsFinale));
            }
        }

        setListAdapter(adapter);
        // Reloads that show one section scroll the list back to the top.
        if(lista==2)
            getListView().setSelection(0);
        else if(lista==1)
            getListView().setSelection(0);

        // Stays 0 when both lists are empty, and 0 is still passed to showNewsDetail.
        int firstNewsUid = 0;

        if (!listaEventiFinale.isEmpty() && listaEventiFinale.get(0)!=null)
            firstNewsUid = listaEventiFinale.get(0).uid;
        else if (!listaNewsFinale.isEmpty() && listaNewsFinale.get(0)!=null)
            firstNewsUid = listaNewsFinale.get(0).uid;

        // @@@ SHARED PREF
        SharedPreferences settings = getActivity().getSharedPreferences("MyPrefsFile", 0);
        // For example, a saved uid 42 whose detail no longer loads falls back to firstNewsUid. A
        // stored 0 means nothing was visited yet.
        int newssaved = settings.getInt(APrefs.PREFS_NEWSVISITED, 0);

        if (newssaved > 0) {
            final Evento newsesiste = SamiraDataSource.getEventoDetail(newssaved, getActivity());
            if (getActivity() instanceof AFNewsList)
                ((AFNewsList) getActivity()).showNewsDetail(newsesiste != null ? newssaved : firstNewsUid, true);
        } else
            if (getActivity() instanceof AFNewsList)
                ((AFNewsList) getActivity()).showNewsDetail(firstNewsUid, true);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load builds both sections.
        forceDataReload(0);
    }

    @Override
    public void onListItemClick(final ListView l, final View v, final int position, final long id) {
        super.onListItemClick(l, v, position, id);
        // The uid is read from the row tag under news_tag_uid_key and passed with false, while the
        // reload path passes true.
        if (getActivity() instanceof AFNewsList)
            ((AFNewsList) getActivity()).showNewsDetail((Integer) v.getTag(R.string.news_tag_uid_key), false);

        // @@@ SHARED PREF
        SharedPreferences settings = getActivity().getSharedPreferences("MyPrefsFile", 0);
        SharedPreferences.Editor editor = settings.edit();
        // Saved so the next forceDataReload reopens this item.
        editor.putInt(APrefs.PREFS_NEWSVISITED, (Integer) v.getTag(R.string.news_tag_uid_key));

        // Commit the edits!
        editor.commit();
    }

    /**
     * Passes the toggle to an AFNewsList host, and does nothing for any other host.
     */
    public void newsPreferredToggle(final int uid) {
        if (getActivity() instanceof AFNewsList)
            ((AFNewsList) getActivity()).newsChangePreferred(uid);
    }


}
