/*
 * Recent-search suggestions provider that sets its authority and DATABASE_MODE_QUERIES storage in
 * the constructor, before the framework queries it.
 */
package it.samira.mylib.gcm;

import android.content.SearchRecentSuggestionsProvider;

public class SuggestionProvider extends SearchRecentSuggestionsProvider
{
    public static String AUTHORITY = "t.samira.mylib.gcm.SuggestionProvider";
    public static final int MODE = DATABASE_MODE_QUERIES;

    public SuggestionProvider()
    {
        setupSuggestions(AUTHORITY, MODE);
    }
}
