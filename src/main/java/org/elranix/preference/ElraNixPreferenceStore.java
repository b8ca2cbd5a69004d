/*
 * Keeps the user's preferences in the file .elranix in the home folder, with defaults for the
 * window's place and size and for the dictionary settings.
 */
package org.elranix.preference;

import java.io.File;
import java.io.IOException;

import org.eclipse.jface.preference.PreferenceStore;

/**
 * The user's preferences, kept in a file in the user's home folder.
 */
public class ElraNixPreferenceStore extends PreferenceStore {
    private static final File FILE
            = new File( System.getProperty( "user.home" ), ".elranix" );

    public ElraNixPreferenceStore() throws IOException
    {
        super( FILE.getPath() );
        // Defaults are not written to the file; only values that differ from them are.
        setDefault( "location.x", 100 );
        setDefault( "location.y", 100 );
        setDefault( "size.width", 800 );
        setDefault( "size.height", 600 );
        setDefault( "default.dictionary", "" );
        // A relative folder, resolved against the working folder.
        setDefault( "dictionary.path", "dictionaries" );
        // On a first run there is no file and the defaults alone apply; a file that exists but
        // cannot be read makes the constructor throw.
        if ( FILE.exists() ) {
            load();
        }
    }
}
