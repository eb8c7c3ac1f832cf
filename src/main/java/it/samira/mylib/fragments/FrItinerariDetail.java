/*
 * Shows one itinerary's details inside a reusable fragment: showItinerariDetail(uid) loads the
 * itinerary from SamiraDataSource and fills the title, thumbnail gallery, expandable description,
 * favourite star, share button, POI list and map button. onAttach must run before
 * showItinerariDetail, because it sets the display metrics and the shared gallery listener that
 * the thumbnail loop uses. Thumbnails come from preparaImmagine, which uses a local file when it
 * exists and otherwise downloads the image and saves a JPEG copy. bitmapGalleryCleanup empties the
 * gallery before each reload and again when the view is destroyed. The click listeners read the
 * itinerario field when clicked, so they always act on the itinerary shown last.
 */
package it.samira.mylib.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import it.samira.mylib.R;
import it.samira.mylib.activities.AFDettaglioItinerari;
import it.samira.mylib.activities.AFDettaglioPoi;
import it.samira.mylib.activities.AFItinerariList;
import it.samira.mylib.activities.AMapv2Iti;
import it.samira.mylib.adapters.ItinerariPOIAdapter;
import it.samira.mylib.bean.Immagine;
import it.samira.mylib.bean.Itinerari;
import it.samira.mylib.bean.POI;
import it.samira.mylib.control.Profile;
import it.samira.mylib.picGallery.PictureGalleryActivity;
import it.samira.mylib.protocol.ImageHandler;
import it.samira.mylib.protocol.ListHelper;
import it.samira.mylib.protocol.SamiraDataSource;
import it.samira.mylib.view.ExpandedListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class FrItinerariDetail extends Fragment {
    /**
     * Null until showItinerariDetail loads an itinerary; it stays null if the load returns null,
     * and every listener checks it or runs only after a successful load.
     */
    private Itinerari itinerario = null;
    /**
     * Filled in onAttach; its density turns dp sizes into pixels for the thumbnails and their
     * margins.
     */
    private DisplayMetrics dispMetrics = null;
    /**
     * One listener shared by all thumbnails; it finds the clicked image by the Integer tag set on
     * each thumbnail.
     */
    private View.OnClickListener galleryClickListener = null;
    private ListView poi = null;

    private ItinerariPOIAdapter poiAdapter;
    String testoIconeType = null;

    /**
     * Holds ImageViews whose bitmaps bitmapGalleryCleanup recycles before the list is cleared.
     */
    private final ArrayList<ImageView> galleryPics = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_itineraridetail_view, container, false);
    }

    /**
     * Returns -1 when no itinerary is loaded, so a caller can compare the result with a real uid.
     */
    public int shownItinerariuid() {
        return itinerario!=null ? itinerario.uid : -1;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        dispMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dispMetrics);

        // Built here rather than in showItinerariDetail so one instance exists before any
        // thumbnail is created.
        galleryClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itinerario != null) {
                    Intent intent = new Intent(getActivity().getApplicationContext(),
                            PictureGalleryActivity.class);
                    ArrayList<String> urls = new ArrayList<>();
                    ArrayList<String> titles = new ArrayList<>();

                    ArrayList<String> des = new ArrayList<>();
                    // The three lists are filled in the same pass, so index i of urls, titles and
                    // des all describe the same image, and the thumbnail tag indexes into them.
                    for (Immagine pic : itinerario.immagini) {
                        urls.add(pic.url);
                        titles.add(pic.title);
                        des.add(pic.ds);
                    }
                    intent.putExtra("com.example.testpictures.picsGallery.PICSLIST", urls);
                    // The tag is always the Integer picCount set during gallery construction, so
                    // the cast holds for every thumbnail built by this fragment.
                    intent.putExtra("com.example.testpictures.picsGallery.CURIMG", (Integer) (v.getTag()));
                    intent.putExtra("com.example.testpictures.picsGallery.PICSTITLE", titles);
                    intent.putExtra("com.example.testpictures.picsGallery.PICSDS", des);
                    startActivityForResult(intent, 255);
                }
            }
        };
    }

    /**
     * Needs the fragment's view to exist; it only hides the container and keeps the loaded
     * itinerary.
     */
    public void hideItinerariDetail() {
        getView().findViewById(R.id.it_container).setVisibility(View.GONE);
    }

    /**
     * Call only after onCreateView, since every step goes through getView(); the method resets the
     * UI first, then loads the data, then fills each section.
     */
    public void showItinerariDetail(int uid) {
        getView().findViewById(R.id.it_container).setVisibility(View.VISIBLE);
        // In the itinerary-detail activity the close button is shown; elsewhere the share button
        // is aligned to the parent's right edge.
        if (getActivity() instanceof AFDettaglioItinerari) {
            getView().findViewById(R.id.close).setVisibility(View.VISIBLE);
        } else {
            ImageButton share = ((ImageButton)getView().findViewById(R.id.share));
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) share.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            share.setLayoutParams(params);
        }

        final ScrollView sc = (ScrollView)getView().findViewById(R.id.scroll);
        // Scrolls back to the top so a newly selected itinerary does not open at the previous
        // scroll position.
        sc.scrollTo(0, 0);

        final ImageButton share=(ImageButton)getView().findViewById(R.id.share);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(itinerario!=null){
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    String nome=getString(R.string.nomeappshare)+" "+itinerario.nome;
                    intent.putExtra(Intent.EXTRA_SUBJECT, nome);
                    intent.putExtra(Intent.EXTRA_TEXT, itinerario.ds_breve);
                    // Only the first image's URL is attached, and only when it is neither null nor
                    // empty.
                    if(itinerario.immagini.size()>0){
                        if(itinerario.immagini.get(0).url!=null &&  !itinerario.immagini.get(0).url.isEmpty()){
                            intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, itinerario.immagini.get(0).url);
                        }
                    }
                    startActivity(Intent.createChooser(intent, null));
                }
            }
        });

        testoIconeType = null;

        poi = (ListView) getView().findViewById(R.id.list_poi);
        // The old adapter and thumbnails are cleared before loading, so they are already gone even
        // if the new itinerary cannot be found.
        poi.setAdapter(null);
        bitmapGalleryCleanup();

        // When this returns null, nothing below runs, and the title and description keep their
        // previous text.
        itinerario = SamiraDataSource.getItinerariDetail(uid,getActivity().getApplicationContext());
        if (itinerario!=null) {
            // stella
            final ImageButton stella = (ImageButton)getView().findViewById(R.id.star);
            // The star appears only when the profile setting equals "si" in any letter case; its
            // icon shows the action available, so an itinerary already in favourites shows the
            // remove icon.
            if(Profile.getPreferitiItinerari().equalsIgnoreCase("si")){
                if(itinerario.preferito){
                    stella.setImageResource(R.drawable.star_remove);
                }else{
                    stella.setImageResource(R.drawable.star_add);
                }

                stella.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The icon is chosen from preferito as it stands before togglePreferred is
                        // called, and both branches make the same call.
                        if(itinerario.preferito==false){
                            stella.setImageResource(R.drawable.star_remove);
                            SamiraDataSource.togglePreferred(getActivity().getApplicationContext(), itinerario);
                        }else{
                            stella.setImageResource(R.drawable.star_add);
                            SamiraDataSource.togglePreferred(getActivity().getApplicationContext(),itinerario);
                        }
                        // Only the itinerary list activity is told to reload, so its list reflects
                        // the changed favourite.
                        if (getActivity() instanceof AFItinerariList) {
                            ((AFItinerariList)getActivity()).forceListDataReload();
                        }
                    }
                });

            }else{
                stella.setVisibility(View.GONE);
            }

            // The title view is looked up in the activity's layout, not in this fragment's view.
            TextView titolo = ((TextView)getActivity().findViewById(R.id.titolo));
            titolo.setText(itinerario.nome);

            // galleria immagini
            List<Immagine> images = itinerario.immagini;
            LinearLayout linGalleryLayout = ((LinearLayout)getView().findViewById(R.id.lista_galleria_immagini));
            linGalleryLayout.setVisibility(View.VISIBLE);
            // picCount is both the next thumbnail's tag and the count of thumbnails added; when it
            // stays 0 the gallery row is hidden.
            int picCount=0;
            if(images.size()>0){
                for (Immagine pic : images) {
                    ImageView prevImg = preparaImmagine(getActivity(), pic.urlThumb);

                    // Square 70dp thumbnail; for example, at density 2.0 it is 140 by 140 pixels,
                    // with 6 pixel side margins and 8 pixel top and bottom margins.
                    LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
                            (int)(70*dispMetrics.density),
                            (int)(70*dispMetrics.density));

                    lParams.setMargins((int)(3*dispMetrics.density), (int)(4*dispMetrics.density), (int)(3*dispMetrics.density), (int)(4*dispMetrics.density));

                    prevImg.setLayoutParams(lParams);

                    linGalleryLayout.addView(prevImg);
                    // The tag equals the image's index in itinerario.immagini, the same order the
                    // gallery listener uses to build its lists.
                    prevImg.setTag(picCount);
                    prevImg.setOnClickListener(galleryClickListener);
                    picCount++;
                }
            }
            if (picCount==0) {
                linGalleryLayout.setVisibility(View.GONE);
            }

            final TextView ds=(TextView)getView().findViewById(R.id.ds_breve);
            ds.setText(itinerario.ds_breve);
            final Button leggiTutto=(Button)getView().findViewById(R.id.leggi_tutto);
            leggiTutto.setText(getResources().getText(R.string.read_more));

            // The toggle button appears only when there is a short description to expand from.
            if(!itinerario.ds_breve.isEmpty()){
                leggiTutto.setVisibility(View.VISIBLE);
                final String readMoreString = (String) getResources().getText(R.string.read_more);
                final String readLessString = (String)getResources().getText(R.string.read_less);
                leggiTutto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final ScrollView sv = (ScrollView)getView().findViewById(R.id.scroll);
                        // The current state lives only in the button's text: matching read_more
                        // means the short text is showing, so the full ds is shown next, and the
                        // other way round.
                        if(leggiTutto.getText().toString().equals(readMoreString)){
                            ds.setText(itinerario.ds);
                            leggiTutto.setText(readLessString);
                        }else{
                            ds.setText(itinerario.ds_breve);
                            leggiTutto.setText(readMoreString);
                        }
                        // Moves the scroll so the description's top sits just below the top bar;
                        // for example, scrollY 300, description screen y 500, scroll view top 100
                        // and top bar height 80 give 300 - 80 + 400 = 620.
                        int[] viewLoc = new int [2];
                        getView().findViewById(R.id.ds_breve).getLocationOnScreen(viewLoc);
                        viewLoc[1] -= sv.getTop();
                        sv.scrollTo(0, sv.getScrollY()-getActivity().findViewById(R.id.top).getHeight()+viewLoc[1]);
                    }
                });
            }else{
                leggiTutto.setVisibility(View.GONE);
            }


            // The list heading and POI section start hidden and become visible only when the
            // itinerary has POI ids.
            View titoloListe=getView().findViewById(R.id.liste);
            titoloListe.setVisibility(View.GONE);
            final RelativeLayout poiLayout = (RelativeLayout)getView().findViewById(R.id.poi);
            poiLayout.setVisibility(View.GONE);

            poi.setFadingEdgeLength(0);
            // The cast requires itinerario.poi to be an ArrayList at runtime.
            final ArrayList<Integer> listaIdPOI = (ArrayList<Integer>) itinerario.poi;

            if(listaIdPOI!=null&&!listaIdPOI.isEmpty()){
                poiLayout.setVisibility(View.VISIBLE);
                TextView testoPoi=(TextView)getView().findViewById(R.id.testo_poi);
                testoPoi.setVisibility(View.VISIBLE);
                final ImageButton pulsanteMappa=(ImageButton)getView().findViewById(R.id.map_button);

                if(Profile.getAbilitaMappaIti()){
                    // Copies the ids into a separate list, which the map click later passes as an
                    // Integer array-list extra.
                    final List<Integer> listaPOIMappa = new ArrayList<>();
                    for(Integer intUid:listaIdPOI){
                        listaPOIMappa.add(intUid);
                    }
                    pulsanteMappa.setVisibility(View.VISIBLE);
                    pulsanteMappa.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), AMapv2Iti.class);
                            // The map activity receives the itinerary's kml together with the ids
                            // of its POIs.
                            intent.putExtra("kml", itinerario.kml);
                            intent.putIntegerArrayListExtra("listapoi",(ArrayList<Integer>) listaPOIMappa);
                            startActivity(intent);
                        }
                    });
                }else{
                    pulsanteMappa.setVisibility(View.GONE);
                }

                // Each id is resolved to a POI in list order; the item click checks for a null POI
                // before opening it.
                List<POI> listaDaPassare = new ArrayList<POI>();
                for(Integer intUid:listaIdPOI) {
                    listaDaPassare.add(ListHelper.getPOIDetail(intUid, getActivity()));
                }

                poiAdapter = new ItinerariPOIAdapter(getActivity(), R.layout.itinerario_item, listaDaPassare);
                poi.setAdapter(poiAdapter);

                // The ListView sits inside a ScrollView, so its height is set from its children to
                // show every row rather than scrolling inside the page.
                ExpandedListView.setListViewHeightBasedOnChildren(poi,poi.getWidth());
                poi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Adapter adapter = poi.getAdapter();
                        // The adapter's item at the clicked position supplies the uid passed to
                        // the POI detail activity.
                        POI p = (POI)adapter.getItem(position);
                        if (p!=null) {
                            Intent intent = new Intent(getActivity(), AFDettaglioPoi.class);
                            intent.putExtra("poi", p.uid);
                            startActivity(intent);
                        }
                    }
                });

            }

            // The logo bar is hidden only when the profile setting equals "no" in any letter case;
            // otherwise its visibility from the layout is left as it is.
            if(Profile.getBarraLoghi().equalsIgnoreCase("no")){
                LinearLayout loghi=(LinearLayout)getView().findViewById(R.id.loghi);
                loghi.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Frees the gallery on view teardown, using the same routine that showItinerariDetail runs
        // before each reload.
        bitmapGalleryCleanup();
    }

    /**
     * Recycles every non-null bitmap held by an ImageView in galleryPics, then removes all
     * thumbnails from the gallery row, hides it and clears the list; it relies on getView() still
     * returning the layout.
     */
    private void bitmapGalleryCleanup() {
        if (galleryPics!=null) {
            for (ImageView imv:galleryPics) {
                Drawable drawable=imv.getDrawable();
                if (drawable instanceof BitmapDrawable) {
                    BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                    Bitmap bitmap = bitmapDrawable.getBitmap();
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                }
            }
            LinearLayout linGalleryLayout = ((LinearLayout)getView().findViewById(R.id.lista_galleria_immagini));
            linGalleryLayout.removeAllViews();
            linGalleryLayout.setVisibility(View.GONE);
            galleryPics.clear();
        }
    }

    /**
     * Shares only the short description, placed in the subject, while the share button's listener
     * uses the app name plus the itinerary name as subject and the short description as text.
     */
    public void doShare(View v) {
        if (itinerario!=null) {
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, itinerario.ds_breve);
            startActivity(Intent.createChooser(intent, null));
        }
    }

    // Uses the locally cached copy when present, otherwise downloads the image and caches it as JPEG.
    public static ImageView preparaImmagine(final Activity activity, final String url) {
        // Picasso loads asynchronously, so the returned view is empty at first and shows the image
        // once the load finishes.
        ImageView prevImg = new ImageView(activity.getBaseContext());

        // A null path and a missing file both lead to a download; only an existing local file is
        // loaded directly.
        String pathLocale = SamiraDataSource.getImagePath(activity, url);

        if(pathLocale != null) {
            File imFile = new File(pathLocale);
            if (imFile.exists()) {
                Picasso.with(activity).load(imFile).into(prevImg);
            } else {
                // Two requests for the same URL: one fills the view, and the Target receives the
                // bitmap so it can be saved for later calls.
                Picasso.with(activity).load(url).into(prevImg);
                Picasso.with(activity).load(url).into(new Target() {

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                    }

                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

                        // saveImage supplies the file path for this URL under "poi"; the bitmap is
                        // written there as JPEG at quality 75.
                        String percorso = ImageHandler.saveImage(activity, url, "poi");

                        File file = new File(percorso);
                        try {
                            file.createNewFile();
                            FileOutputStream ostream = new FileOutputStream(file);
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 75, ostream);
                            ostream.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                    }
                });
            }
        } else {
            // With no local path, the image is fetched from the URL and the same JPEG copy is
            // written on arrival.
            Picasso.with(activity).load(url).into(prevImg);
            Picasso.with(activity).load(url).into(new Target() {

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }

                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

                    String percorso = ImageHandler.saveImage(activity, url, "poi");

                    File file = new File(percorso);
                    try {
                        file.createNewFile();
                        FileOutputStream ostream = new FileOutputStream(file);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 75, ostream);
                        ostream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                }
            });
        }

        // Center crop fills the square thumbnail and trims whatever extends past its bounds.
        prevImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return prevImg;
    }
}
