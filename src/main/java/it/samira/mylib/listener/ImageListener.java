package it.samira.mylib.listener;

import android.widget.ImageView;

/**
 * Gestione degli eventi generati durante il caricamento di un'immagine in una ImageView.
 * Da ereditare per i metodi che interessa gestire...
 */
public class ImageListener {
	/**
	 * Viene richiamato se l'immagine è stata impostata correttamente
	 * @return	'true' se l'immagine dev'essere considerata come usata
	 */
	public boolean onSuccess(ImageView inView, String imageFilePath) { return true; }
	
	/**
	 * Viene richiamato in caso che il file sorgente non venga risolto
	 */
	public void onFileNotFound(ImageView inView, String imageFilePath) {}
	
	/**
	 * Viene richiamato in caso di eccezione nel loading del file
	 */
	public void onException(ImageView inView, String imageFilePath) {}
}
