package it.samira.mylib.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

/**
 * <code>BroadcastReceiver</code> usato per far riprodurre delle clip audio in background. La riproduzione avviene mediante
 * l'API <code>MediaPlayer</code>. Alla ricezione di un BrodcastIntent di richiesta di riproduzione invoca il
 * metodo <i>prepareAsync</i> per facilitare la riproduzione. Le successive fasi di inizio riproduzione sono poi
 * orchestrate da diversi listener delle quali le operazioni effettivamente eseguite sono illustrate nei commenti.
 *
 */ 
public class AudioPlayerReceiver extends BroadcastReceiver {

    /****** Costanti Intent di Avvio e Stop Riproduzione *******/
    /** <b>Stringa </b>indicante il nome del <i>BroadCastIntent</i> 
     * di <b>avvio</b> riproduzione audio. Deve essere fornito, mediante l'utilizzo di un <i>Extra</i> di nome
     * <code>AUDIOPLAYER_START_URL_EXTRA</code>, un url valido per l'operazione di riproduzione. **/
    public static final String AUDIOPLAYER_START_INTENT = "it.samira.mylib.receivers.AudioPlayerReceiver_START";
    /** <b>Stringa </b>indicante il nome dell'<b><i>Extra</i> Stringa</b> contente l'<b>URL</b> della traccia da
     * riprodurre. **/
    public static final String AUDIOPLAYER_START_URL_EXTRA = "AUDIOPLAYER_START_EXTRA_URL";
    
    /** <b>Stringa </b>indicante il nome del <i>BroadCastIntent</i> di <b>invio comandi</b> di controllo della riproduzione
     * audio. Un comando valido <b>DEVE</b> essere fornito mediante un'<b>Extra</b> di nome
     * <code>AUDIOPLAYER_CONTROL_EXTRA</code>. **/
    public static final String AUDIOPLAYER_CONTROL_INTENT = "it.samira.mylib.receivers.AudioPlayerReceiver_CONTROL";
    /** <b>Stringa </b>indicante il nome dell'<b><i>Extra</i> Intero</b> contente il comando, tra quelli definiti di seguito da
     * inviare all'AudioPlayer. **/
    public static final String AUDIOPLAYER_CONTROL_EXTRA = "AUDIOPLAYER_CONTROL_EXTRA";
    /** <b>Intero</b> indicante il comando di STOP della riproduzione **/
    public static final int AUDIOPLAYER_CONTROL_EXTRA_STOP = 0;
    /** <b>Intero</b> indicante il comando di PAUSE della riproduzione **/
    public static final int AUDIOPLAYER_CONTROL_EXTRA_PAUSE = 1;
    
    /** <b>Stringa </b>indicante il nome del <i>BroadCastIntent</i> di <b>ricezione info</b> riguardo
     * la riproduzione audio in corso. **/
    public static final String AUDIOPLAYER_INFO_INTENT = "it.samira.mylib.receivers.AudioPlayerReceiver_INFO";
    /** <b>Stringa </b>indicante il nome dell'<b><i>Extra</i> Intero</b> contente l'<b>info</b> della riproduzione, tra quelle definite di seguito. **/
    public static final String AUDIOPLAYER_INFO_EXTRA = "AUDIOPLAYER_INFO_EXTRA";
    /** <b>Intero</b> indicante l'info riguardante l'inizio riproduzione.  **/
    public static final int AUDIOPLAYER_INFO_EXTRA_STARTED = 0;
    /** <b>Intero</b> indicante l'info riguardante la pausa riproduzione.  **/
    public static final int AUDIOPLAYER_INFO_EXTRA_PAUSED = 1;
    /** <b>Intero</b> indicante l'info riguardante la stop riproduzione.  **/
    public static final int AUDIOPLAYER_INFO_EXTRA_STOPPED = 2;
    
    /** Stringa indicante il TAG usato per le stampe **/
    private static final String AUDIOPLAYER_RECEIVER_TAG = "AudioPlayerReceiver";
    
    
    
    /**
     * State is static because the system may create a new receiver instance for each broadcast;
     * every instance shares the one player, audio manager and listeners kept here.
     */
    private static Context appContext = null;
    // Istanza del media player, creata alla prima richiesta di riproduzione
    protected static MediaPlayer mPlayer = null;
    // Solo per ottener l'audiofocus e bloccare altre riproduzioni nello stesso momento...
    private static AudioManager am = null;
    
    // Listener che gestisce il cambiamento di stato dell'AudioFocus
    private static AudioManager.OnAudioFocusChangeListener changeListener = null;
    
    private static MediaPlayer.OnErrorListener errorListener = null;

    private static MediaPlayer.OnCompletionListener completionListener = null;
    
    
    // La preparazione vuol dire anche lo start della riproduzione, quindi appena pronto il sistema
    // si occuperà di notificare che è partito!
    private static MediaPlayer.OnPreparedListener preparedListener = null;
    
    /**
     * Null until the first start request reaches this receiver.
     */
    public static MediaPlayer getCurrentMediaPlayer() {
        return mPlayer;
    }
    
    /**
     * False when no player has been created yet.
     */
    public static Boolean isAudioPlaying() {
        if(mPlayer == null) return false;
        return mPlayer.isPlaying();
    }

    public AudioPlayerReceiver() {
        
        // I listener sono statici e vengono creati una sola volta
        System.out.println("Initializing AudioPlayerReceiver!");
        // Each listener is built only while its field is still null, so later instances reuse the
        // first objects and abandonAudioFocus always gets the same focus listener that was
        // registered.
        if (preparedListener == null) {
            preparedListener = new MediaPlayer.OnPreparedListener() {
                
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Focus is requested only once preparation completes; if it is refused, the
                    // player stays prepared but never starts and no info broadcast is sent.
                    int result = am.requestAudioFocus(changeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                    
                    if(result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                        // Notifico il fatto che la riproduzione è iniziata realmente...
                        Intent infoIntent = new Intent(AudioPlayerReceiver.AUDIOPLAYER_INFO_INTENT);
                        infoIntent.putExtra(AudioPlayerReceiver.AUDIOPLAYER_INFO_EXTRA, AudioPlayerReceiver.AUDIOPLAYER_INFO_EXTRA_STARTED);
                        
                        // Playback is started before STARTED is broadcast; the broadcast is
                        // skipped while no context has been captured.
                        mp.start();
                        if (appContext != null) {
                            appContext.sendBroadcast(infoIntent);
                        }
                    }
                    else {
                        Log.i(AudioPlayerReceiver.AUDIOPLAYER_RECEIVER_TAG, "Impossibile ottenere l'audiofocus! Riproduzione interrotta.");
                    }
                }
            };
        }
        
        if (changeListener == null) {
            changeListener = new AudioManager.OnAudioFocusChangeListener() {
                
                
                @Override
                public void onAudioFocusChange(int focusChange) { 
                
                    // GAIN resumes, LOSS stops and gives up focus, and LOSS_TRANSIENT pauses; any
                    // other change, such as a duckable transient loss, leaves playback as it is.
                    if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                        if(mPlayer!=null) {
                            // Notifico il fatto che la riproduzione è iniziata realmente...
                            Intent infoIntent = new Intent(AudioPlayerReceiver.AUDIOPLAYER_INFO_INTENT);
                            infoIntent.putExtra(AudioPlayerReceiver.AUDIOPLAYER_INFO_EXTRA, AudioPlayerReceiver.AUDIOPLAYER_INFO_EXTRA_STARTED);
                            
                            // Riprendo la riproduzione in quanto ho ripreso il focus dell'audio
                            mPlayer.start();
                            if(appContext !=null) {
                                appContext.sendBroadcast(infoIntent);
                            }
                        }
                        
                    } 
                    else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {

                        // Rilascio l'audiofocus
                        am.abandonAudioFocus(changeListener);
                        if(mPlayer!=null) {
                            // Notifico il fatto che la riproduzione è terminata...
                            Intent infoIntent = new Intent(AudioPlayerReceiver.AUDIOPLAYER_INFO_INTENT);
                            infoIntent.putExtra(AudioPlayerReceiver.AUDIOPLAYER_INFO_EXTRA, AudioPlayerReceiver.AUDIOPLAYER_INFO_EXTRA_STOPPED);
                            mPlayer.stop();
                            if(appContext !=null) {
                                appContext.sendBroadcast(infoIntent);
                            }
                        }
                        
                    } 
                    else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                        if(mPlayer!=null) {
                            Intent infoIntent = new Intent(AudioPlayerReceiver.AUDIOPLAYER_INFO_INTENT);
                            infoIntent.putExtra(AudioPlayerReceiver.AUDIOPLAYER_INFO_EXTRA, AudioPlayerReceiver.AUDIOPLAYER_INFO_EXTRA_PAUSED);
                                                        
                            // Non stoppo la riproduzione, ma la metto momentaneamente in pausa
                            mPlayer.pause();
                            
                            if(appContext !=null) {
                                appContext.sendBroadcast(infoIntent);
                            }
                        }
                    }
                }
            
            };
        }
        
        if (completionListener == null) {
            completionListener = new MediaPlayer.OnCompletionListener() {
                
                @Override
                public void onCompletion(MediaPlayer mp) {
                    
                    // Notifico il fatto che la riproduzione è terminata...
                    Intent infoIntent = new Intent(AudioPlayerReceiver.AUDIOPLAYER_INFO_INTENT);
                    infoIntent.putExtra(AudioPlayerReceiver.AUDIOPLAYER_INFO_EXTRA, AudioPlayerReceiver.AUDIOPLAYER_INFO_EXTRA_STOPPED);

                    // Stop then reset returns the player to idle; the instance is kept until the
                    // next start request replaces it.
                    mp.stop();
                    mp.reset();
                    am.abandonAudioFocus(changeListener);
                    if(appContext !=null) {
                        appContext.sendBroadcast(infoIntent);
                    }
                }
            };
        }
        
        if (errorListener == null) {
            errorListener = new MediaPlayer.OnErrorListener() {
                
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    
                    // Only errors of the current player are handled; late errors from a replaced
                    // player are passed through untouched.
                    if(mp != mPlayer) {
                        // Gli errori di altri lettori non vengono gestiti
                        return false;
                    }
                    
                    else {
                        // Notifico a chi di dovere il fatto che la riproduzione è terminata...
                        Intent infoIntent = new Intent(AudioPlayerReceiver.AUDIOPLAYER_INFO_INTENT);
                        infoIntent.putExtra(AudioPlayerReceiver.AUDIOPLAYER_INFO_EXTRA, AudioPlayerReceiver.AUDIOPLAYER_INFO_EXTRA_STOPPED);
                        mPlayer.stop();
                        mPlayer.reset();
                        am.abandonAudioFocus(changeListener);
                        if (appContext != null) {
                            appContext.sendBroadcast(infoIntent);
                        }
                    }
                    
                    // The error is handled here, so MediaPlayer does not also invoke the completion
                    // listener.
                    return true;
                }
            };
        }
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        
        // The application context is kept instead of the receiver's, because listener callbacks
        // send broadcasts after onReceive has returned.
        if(appContext ==null && context!=null) {
            appContext = context.getApplicationContext();
        }
        
        // The AudioManager is looked up only once; listeners use it, and it is set here before any
        // player is created below.
        if (context != null && am == null) {
            am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
        
        // Recupero la tipologia dell'intent ricevuto...
        String action = intent.getAction();
        // An intent without extras is ignored entirely, so even a control intent must carry some
        // extra; one with extras but no command falls back to STOP.
        if(intent.getExtras()!=null) {
               
            if(action.equals(AudioPlayerReceiver.AUDIOPLAYER_START_INTENT)) {
                String audioURLstr = intent.getStringExtra(AudioPlayerReceiver.AUDIOPLAYER_START_URL_EXTRA);
                
                if (audioURLstr != null) {
                
                    // A start request while a clip is playing is dropped, not queued; a paused or
                    // finished player is released and replaced, so playback restarts from the
                    // beginning.
                    if(mPlayer!= null && mPlayer.isPlaying()) {
                        // Una riproduzione e' gia' in corso: la nuova richiesta viene ignorata.
                        Log.i(AudioPlayerReceiver.AUDIOPLAYER_RECEIVER_TAG, "Tentativo di avviare riproduzione con esecuzione gia' avviata.");
                    }
                    
                    else { // Procedo alla riproduzione...
            
                        if(mPlayer != null) {
                            mPlayer.release();
                            mPlayer = null;
                        }
                        
                        // Listeners are attached before setDataSource and prepareAsync so that no
                        // prepared, error or completion callback can be missed.
                        mPlayer = new MediaPlayer();
                        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        
                        mPlayer.setOnCompletionListener(AudioPlayerReceiver.completionListener); // In caso di fine della riproduzione viene invocato...
                        mPlayer.setOnErrorListener(AudioPlayerReceiver.errorListener); // In caso di problemi, viene invocato...
                        mPlayer.setOnPreparedListener(AudioPlayerReceiver.preparedListener);
                        
                        Uri  audioURI = Uri.parse(audioURLstr);
                        if(audioURI != null) {
                
                            try {
                                mPlayer.setDataSource(context, audioURI);
                            } catch (Exception e) {
                                e.printStackTrace();
                                // If the data source cannot be set, the new player is left without
                                // a source, nothing is prepared and no info is broadcast.
                                return;
                            }
                            
                            // This returns at once; playback actually begins in the prepared
                            // listener, and only if focus is granted.
                            mPlayer.prepareAsync();
                        }
                    }
                }
            }
            
            else if(action.equals(AudioPlayerReceiver.AUDIOPLAYER_CONTROL_INTENT)) {
                // A missing command defaults to STOP.
                int ctrlCmd = intent.getIntExtra(AUDIOPLAYER_CONTROL_EXTRA, AUDIOPLAYER_CONTROL_EXTRA_STOP);
                
                // Creo l'intent di risposta qualunque sia il comando di controllo ricevuto
                Intent infoIntent = new Intent(AUDIOPLAYER_INFO_INTENT);
                
                switch (ctrlCmd) {
                    case AUDIOPLAYER_CONTROL_EXTRA_STOP:
                        if(mPlayer!=null) {
                            mPlayer.stop();
                            mPlayer.reset();
                        }
                        am.abandonAudioFocus(changeListener);
                        infoIntent.putExtra(AudioPlayerReceiver.AUDIOPLAYER_INFO_EXTRA, AudioPlayerReceiver.AUDIOPLAYER_INFO_EXTRA_STOPPED);
                        break;
                    case AUDIOPLAYER_CONTROL_EXTRA_PAUSE:
                        if(mPlayer!=null) {
                            mPlayer.pause();
                        }
                        // Pause also gives up audio focus, so no later GAIN callback resumes it; a
                        // new start request replaces the paused player instead.
                        am.abandonAudioFocus(changeListener);
                        infoIntent.putExtra(AudioPlayerReceiver.AUDIOPLAYER_INFO_EXTRA, AudioPlayerReceiver.AUDIOPLAYER_INFO_EXTRA_PAUSED);
                        break;
                    // An unknown command changes nothing but still sends the info broadcast, with
                    // no info extra.
                    default:
                }
                
                if(appContext!=null) {
                    appContext.sendBroadcast(infoIntent);
                }
            }
        }
    }
}
