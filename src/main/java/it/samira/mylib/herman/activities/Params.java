/*
 * Names of the query parameters sent to the server, kept as constants; interface fields are
 * implicitly public, static and final. ServerTask adds APP and ACTION, plus LOCALE when a default
 * locale exists, to each request's parameter list in its pre-execute step.
 */
package it.samira.mylib.herman.activities;

public interface Params {

	static final String SYSB = "sysb";
	static final String BIB = "bb";
	static final String BIB_ID = "ib";
	static final String INV = "in";
	static final String DOC = "do";
	static final String APP = "app";
	static final String ACTION = "a";
	static final String CD = "cd";
	static final String TIPO = "tp";
	static final String USER = "us";
	static final String APP_NAME = "APP_NAME";
	static final String OAUTH_TOKEN = "OAUTH_TOKEN";
	static final String OAUTH_USER = "USER";
	static final String PWD = "pw";
	static final String TITOLO = "tt";
	static final String ANNO = "an";
	static final String EDITORE = "ed";
	static final String AUTORE = "au";
	static final String ID_MOVIMENTO = "im";
	static final String NOTE = "nt";
	static final String ID_SUGGERIMENTO = "is";
	static final String SERIE = "sr";
	static final String PREZZO = "pr";
	static final String APPENDICE = "ap";
	static final String LOCALE = "lc";

}
