/*
 * Plays one audio clip at a time through a single shared MediaPlayer, coordinating with Android
 * audio focus. Callers get the instance with getInstance, which must receive a Context before any
 * playAudio or stopAudio call, since the AudioManager is looked up there. Each playAudio replaces
 * the current player and prepares it asynchronously. The prepared listener requests focus and
 * starts playback, the focus listener pauses, resumes or stops it, and the completion and error
 * listeners reset the player and give focus back.
 */
package it.samira.mylib.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

public class SingletonAudioPlayer extends BroadcastReceiver {

	/**
	 * Set from the first getInstance call only; contexts passed later are ignored, and all these
	 * static fields are shared by every caller.
	 */
	private static Context context;
	private static AudioManager am;
	protected static MediaPlayer mPlayer;

	private SingletonAudioPlayer() {
		mPlayer = new MediaPlayer();
	}

	private static final SingletonAudioPlayer INSTANCE = new SingletonAudioPlayer();

	public static SingletonAudioPlayer getInstance(Context nContext) {
		if (context == null) {
			context = nContext;
			am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		}
		return INSTANCE;
	}

	@Override
	public void onReceive(Context receivedContext, Intent receivedIntent) {
	}

	/**
	 * Playback does not start here: prepareAsync leads to onPrepared, which starts only once audio
	 * focus is granted. Any previous player is released before being replaced.
	 */
	public void playAudio(AssetFileDescriptor afd) {
		try {
			if (mPlayer != null) {
				mPlayer.release();
			}
			mPlayer = new MediaPlayer();
			mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mPlayer.setOnCompletionListener(completionListener);
			mPlayer.setOnErrorListener(errorListener);
			mPlayer.setOnPreparedListener(preparedListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			mPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			mPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same sequence as the descriptor variant, but the data source is resolved from the uri using
	 * the stored context.
	 */
	public void playAudio(Uri uri) {
		try {
			if (mPlayer != null) {
				mPlayer.release();
			}
			mPlayer = new MediaPlayer();
			mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mPlayer.setOnCompletionListener(completionListener);
			mPlayer.setOnErrorListener(errorListener);
			mPlayer.setOnPreparedListener(preparedListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			mPlayer.setDataSource(context, uri);
			mPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Resets rather than releases, leaving the player idle; focus is given up even when no player
	 * exists.
	 */
	public void stopAudio() {
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.reset();
		}
		am.abandonAudioFocus(changeListener);
	}

	private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mp) {
			int result = am.requestAudioFocus(changeListener, AudioManager.STREAM_MUSIC,
					AudioManager.AUDIOFOCUS_GAIN);
			if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
				mp.start();
			} else {
				System.out.println("ORRORE! No audiofocus!");
			}
		}
	};

	private AudioManager.OnAudioFocusChangeListener changeListener = new AudioManager.OnAudioFocusChangeListener() {
		@Override
		public void onAudioFocusChange(int focusChange) {
			// Regaining focus resumes the current player, a permanent loss gives focus up and
			// stops it, a transient loss only pauses it, and any other change, such as a duck
			// request, is ignored.
			if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
				if (mPlayer != null) {
					mPlayer.start();
				}
			} else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {

				am.abandonAudioFocus(changeListener);
				if (mPlayer != null) {
					mPlayer.stop();
				}
			} else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
				if (mPlayer != null) {
					mPlayer.pause();
				}
			}
		}

	};

	private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			mPlayer.stop();
			mPlayer.reset();
			am.abandonAudioFocus(changeListener);

			System.out.println("Completed");
		}

	};

	private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			if (mp == mPlayer) {
				mPlayer.stop();
				mPlayer.reset();
				am.abandonAudioFocus(changeListener);
			}
			// Only the current player is reset; returning false makes MediaPlayer go on to call
			// the completion listener.
			return false;
		}
	};
}
