/*
 * Static access point to configuration values kept as Android string resources. init or fastInit
 * stores the Application, and every getter then reads a resource through it. A getter called
 * before either setup method throws NullPointerException because app is still null. Boolean flags
 * are read as text and are true only when the resource equals "true", ignoring case.
 */
package it.samira.mylib.control;

import android.app.Activity;
import android.app.Application;

import it.samira.mylib.R;

public class Profile {

	/**
	 * Shared by all getters for the life of the process; set only by init or fastInit.
	 */
	private static Application app=null;

	
	/**
	 * Always replaces any Application already stored, unlike fastInit.
	 */
	public static void init(Application application) throws Exception{
		
		app=application;
		
	}
	
	/**
	 * Takes the Application from the activity only when none is stored yet, so an earlier init is
	 * kept and repeated calls change nothing.
	 */
	public static void fastInit(Activity activity) {
		if (app==null) {
			app=activity.getApplication();
		}
	}

	/**
	 * Each call resolves the resource again instead of caching the value.
	 */
	public static String profileKey(){
		return app.getString(R.string.profile_key);
	}

	public static String privacy(){
		return app.getString(R.string.privacy);
	}

	public static String trackId() {
		return app.getString(R.string.trackId);

	}

	
	/*Defizioni stringhe relative alla configurazione client*/

	public static String getCodice(){
		return app.getString(R.string.codice);
	}

	public static String getNomeJsonTest(){
		return app.getString(R.string.jsonnometest);
	}

	public static String getServerURL(){

		return app.getString(R.string.serverurl);
	}

	public static String getRicercaPOI(){
		return app.getString(R.string.ricpoi);
	}

	public static String getRicercaItinerari(){
		return app.getString(R.string.ricit);
	}

	public static String getRicercaPOI2(){
		return app.getString(R.string.ricpoi2);
	}

	public static String getPreferitiPOI(){

		return app.getString(R.string.prefpoi);
	}

	public static String getRicercaScomparsa(){
		return app.getString(R.string.ricscomp);
	}

	public static String getPreferitiItinerari(){
		return app.getString(R.string.prefit);
	}

	public static String getPreferitiPOI2(){
		return app.getString(R.string.prefpoi2);
	}

	public static String getBarraLoghi(){

		return app.getString(R.string.barraloghi);
	}

	public static String getEventiNews(){
		return app.getString(R.string.eventinews);

	}

	public static String getBottoneNews(){
		return app.getString(R.string.bottonenews);

	}

	public static String getTastoEsci(){
		return app.getString(R.string.tastoesci);

	}

	public static String getTastoInfo(){
		return app.getString(R.string.tastoinfo);

	}

	public static String getAHome(){

		return app.getString(R.string.ahome);

	}

	/**
	 * Unlike the other getters, this reads a string-array resource rather than a single string.
	 */
	public static String[] menuBarItems(){
		return app.getResources().getStringArray(R.array.menubar);
	}



	public static String getSloveno(){
		return app.getString(R.string.sloveno);
	}



	public static String getInglese(){
		return app.getString(R.string.inglese);
	}


	/**
	 * The news getters return the raw resource strings with no parsing or defaults applied.
	 */
	public static String newsWebview() {
		return app.getString(R.string.newsWebview);
	}

	public static String newsImage() {
		return app.getString(R.string.newsImage);
	}

	public static String newsPOI() {
		return app.getString(R.string.newsPOI);
	}


	public static String viewPoinews() {
		return app.getString(R.string.viewPOINews);
	}


	public static String vaiSito(){

		return app.getString(R.string.vaisitourl);
	}

	public static String getEspandibile(){

		return app.getString(R.string.listaEspandibile);
	}

	public static boolean getDisabilitaAperturaMenuEspandibile(){

		// Example: a resource of "TRUE" gives true, while "yes", "1" or an empty string give
		// false.
		return "true".equalsIgnoreCase(app.getString(R.string.disabapemenuespand));
	}

	public static boolean getVisualizzaDistanza(){

		return "true".equalsIgnoreCase(app.getString(R.string.visualizzadistanza));
	}

	public static boolean getPulsanteGalleria(){

		return "true".equalsIgnoreCase(app.getString(R.string.pulsantegalleria));
	}


	public static boolean getPulsantePianta(){

		return "true".equalsIgnoreCase(app.getString(R.string.pulsantepianta));
	}


	public static boolean getPulsanteDidattica() {

		return "true".equalsIgnoreCase(app.getString(R.string.pulsantedidattica));
	}

	public static boolean getPulsanteEventi() {
		return "true".equalsIgnoreCase(app.getString(R.string.pulsanteeventi));

	}

	public static boolean getPulsanteAttivita() {
		return "true".equalsIgnoreCase(app.getString(R.string.pulsanteattivita));

	}


	public static boolean getSezioneWebview() {
		return "true".equalsIgnoreCase(app.getString(R.string.sezionewebview));

	}

	public static boolean getAbilitaGioco() {
		return "true".equalsIgnoreCase(app.getString(R.string.abilitagioco));

	}


	/**
	 * Paired with getServerInfoEn, which reads a separate resource, so the two values can differ.
	 */
	public static String getServerInfo(){

		return app.getString(R.string.serverinfo);
	}

	public static String getServerInfoEn(){

		return app.getString(R.string.serverinfoen);
	}




	/**
	 * getMapAllNews and getMapNews read distinct resources, so both can be true at the same time.
	 */
	public static boolean getMapAllNews() {
		return "true".equalsIgnoreCase(app.getString(R.string.mapallnews));
	}



	public static boolean getMapNews() {
		return "true".equalsIgnoreCase(app.getString(R.string.mapnews));
	}




	/**
	 * Follows the same text-to-boolean rule as the other flags: only a case-insensitive "true"
	 * enables it.
	 */
	public static boolean getAbilitaMappaIti() {
		return "true".equalsIgnoreCase(app.getString(R.string.abilitamappaiti));
	}



}
