package it.samira.mylib.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;

import it.samira.mylib.activities.ATranslucentActivity;
import it.samira.mylib.bean.POI;
import it.samira.mylib.protocol.SamiraDataSource;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * <code>BroadcastReceiver</code> di messaggi ricevuti dall'attività di aggiornamento della posizione. Ricevuti i
 * messaggi di <i>Intent</i> effettua le operazioni necessarie in base alle impostazioni utente riguardo le
 * riproduzioni multimedia e l'interazione con l'interfaccia utente. Alla ricezione di una nuova posizione,
 * l'attività <code>LocationReceiver</code> stabilisce se un POI conosciuto si trova in <i>prossimità</i>.
 * In caso di <i>prossimità</i> rilevata effettua poi le seguenti attività:<br>
 * <ul>
 * <li> Se definito dall'utente, viene avviata una clip <b>audio</b> di sottofondo. La riproduzione della stessa
 * viene effettuata a cura di <code>AudioPlayerReceiver</code>.<br>
 * <li> Se definito dall'utente, viene mostrato, in un'attività <code>Activity</code> semitrasparente, informazioni
 * riguardanti il POI rilevato.
 * </ul>
 *
 */
public class LocationReceiver extends BroadcastReceiver {
    
    
    public static final String LOC_UPDATE_INTENT = "it.samira.mylib.receivers.LocUpdatedIntent";
    public static final String LOC_UPDATE_EXTRA_LOC = "LocUpdatedIntent_Location";


    @Override
    public void onReceive(Context context, Intent intent) {
        
        SharedPreferences settings = context.getSharedPreferences("MyPrefsFile", 0);
        
        Bundle b = intent.getExtras();
        Location loc = null;
        if (b != null) {
            // Any intent without this extra yields a null location and skips all proximity
            // handling.
            loc = (Location) b.get("com.commonsware.cwac.locpoll.EXTRA_LOCATION");
        }
        
        // The update is rebroadcast on every call, carrying the location extra only when one was
        // received.
        Intent i = new Intent(LOC_UPDATE_INTENT);
        if(loc!=null) {
            i.putExtra(LOC_UPDATE_EXTRA_LOC, loc);
        }
        context.sendBroadcast(i);
        
        if (loc != null) {
            
            
            System.out.println("Received location: " + loc);
 
            POI nearPOI = SamiraDataSource.getPointInProximity(context, loc, 25);  
            System.out.println(nearPOI);
            // With no POI nearby every shown activity is closed and the method returns, so the
            // code below can rely on nearPOI not being null.
            if(nearPOI==null) {
                // Nessun POI vicino: tutte le attività mostrate vengono chiuse
                 
                synchronized (ATranslucentActivity.shownActivities) {
                    // A copy is iterated so the shared list can change while activities finish
                    // without breaking the loop.
                    ArrayList<ATranslucentActivity> actList = (ArrayList<ATranslucentActivity>)ATranslucentActivity.shownActivities.clone();
                    for (Iterator<ATranslucentActivity> iterator = actList.iterator(); iterator.hasNext();) {
                        ATranslucentActivity fAct = iterator.next();
                        fAct.finish();
                    }
                    return;
                }
            }
            
            // Both options default to off when never saved.
            if(settings.getBoolean("audio", false)) {
            
                String urlAudio = nearPOI.audio;
                
                Boolean audioReproducible = true;
                // Posso provare a far partire l'audio in background!
                if (urlAudio != null && audioReproducible) {
                    Intent playAudioIntent = new Intent(AudioPlayerReceiver.AUDIOPLAYER_START_INTENT);
                    playAudioIntent.putExtra(AudioPlayerReceiver.AUDIOPLAYER_START_URL_EXTRA, urlAudio);
                    // AudioPlayerReceiver ignores this while a clip is still playing, so repeated
                    // fixes near the same POI do not restart the audio.
                    context.sendBroadcast(playAudioIntent);
                }
            }
            
            if(settings.getBoolean("poi", false)) {
                Boolean poiDialogFound = false;
                
                synchronized (ATranslucentActivity.shownActivities) {
                    ArrayList<ATranslucentActivity> actList = (ArrayList<ATranslucentActivity>)ATranslucentActivity.shownActivities.clone();
                    for (Iterator<ATranslucentActivity> iterator = actList.iterator(); iterator.hasNext();) {
                        ATranslucentActivity fAct = iterator.next();
                        // Activities for other POIs are closed; if one for this POI is already
                        // shown, no new one is started.
                        if(fAct.poi != null && fAct.poi.uid == nearPOI.uid) {
                            poiDialogFound = true;
                        }
                        
                        else {
                            fAct.finish();
                        }
                    }
                    
                    if (poiDialogFound) {
                        return;
                    }
                    Intent warningIntent = new Intent(context, ATranslucentActivity.class);
                    // Required to start an activity from a receiver's context, which is not an
                    // activity.
                    warningIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    warningIntent.putExtra("ATranslucentActivity_INTENT_Extra_UID", nearPOI.uid);
                    context.startActivity(warningIntent);
                }
            }
        }
    }

    private void enableLocationSettings(Context context) {
        Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        context.startActivity(settingsIntent);
    }

}
