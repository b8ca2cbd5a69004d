/*
 * Holds the dictionaries of the folder that the preference dictionary.path names, plus the
 * selected one, as a lazily created singleton that loads the folder on first use. load builds a
 * new id-to-dictionary map and swaps it in whole; refresh calls it, looks the selection up again
 * by id and notifies listeners of the update, while setSelectedDictionary changes the selection
 * and notifies them of the change. Listeners are called synchronously on the caller's thread, in
 * the order they were added.
 */
package org.elranix.dictionary;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.preference.JFacePreferences;

/**
 * The dictionaries of the folder that the preference dictionary.path
 * names, and the one that is selected.
 */
public class DictionaryManager {
    private static Log log
            = LogFactory.getLog( DictionaryManager.class );
    /**
     * Created by the first getInstance call and kept for the life of the program.
     */
    private static DictionaryManager instance;

    /**
     * A TreeMap keyed by id, so getDictionaries yields ids in sorted order, such as first before
     * second.
     */
    private SortedMap dictionaries;
    private Dictionary selectedDictionary;
    /**
     * Listeners can be added but never removed.
     */
    private List listeners = new ArrayList();

    /**
     * Loads at once, so the preference store must hold dictionary.path before the first
     * getInstance call.
     */
    private DictionaryManager()
    {
        load();
    }
    public static synchronized DictionaryManager getInstance()
    {
        if ( instance == null ) {
            instance = new DictionaryManager();
        }
        return instance;
    }
    private void load()
    {
        // The default "dictionaries" is relative, so it resolves against the working folder.
        String path = JFacePreferences.getPreferenceStore()
                .getString( "dictionary.path" );
        SortedMap loaded = new TreeMap();
        // listFiles returns null when the path is not a readable folder; the loop then runs no
        // times and leaves the map empty.
        File[] files = new File( path ).listFiles();
        for ( int i = 0; files != null && i < files.length; i++ ) {
            if ( files[ i ].getName().endsWith( ".txt" ) ) {
                try {
                    Dictionary dictionary = new Dictionary( files[ i ] );
                    loaded.put( dictionary.getId(), dictionary );
                }
                catch ( IOException e ) {
                    // A file that fails to read is logged and skipped; the others still load.
                    log.warn( "Unable to read dictionary " + files[ i ], e );
                }
            }
        }
        // Assigned only when complete, so readers see either the old map or the new one, never a
        // half-filled one.
        dictionaries = loaded;
    }
    /**
     * Reads the folder again; the selection stays where it still exists.
     */
    public void refresh()
    {
        load();
        if ( selectedDictionary != null ) {
            // load made new Dictionary objects, so the selection is looked up again by id; it
            // becomes null if that file is gone.
            selectedDictionary = getDictionary( selectedDictionary.getId() );
        }
        // Listeners run only after both the map and the selection are updated.
        for ( Iterator it = listeners.iterator(); it.hasNext(); ) {
            ( ( DictionaryListener ) it.next() )
                    .dictionaryUpdated( new DictionaryEvent( this ) );
        }
    }
    /**
     * Iterates over the current map in id order; a later refresh swaps the map and does not touch
     * this iterator.
     */
    public Iterator getDictionaries()
    {
        return dictionaries.values().iterator();
    }
    public Dictionary getDictionary( String id )
    {
        return ( Dictionary ) dictionaries.get( id );
    }
    public Dictionary getSelectedDictionary()
    {
        return selectedDictionary;
    }
    public void setSelectedDictionary( String id )
    {
        // An unknown id clears the selection, and listeners are still told of the change.
        selectedDictionary = getDictionary( id );
        for ( Iterator it = listeners.iterator(); it.hasNext(); ) {
            ( ( DictionaryListener ) it.next() )
                    .dictionaryChanged( new DictionaryEvent( this ) );
        }
    }
    public void addDictionaryListener( DictionaryListener listener )
    {
        listeners.add( listener );
    }
}
