package org.elranix.dictionary;

/**
 * Listeners are called on the thread that refreshes or selects.
 */
public interface DictionaryListener {
    /** The dictionaries were read again. */
    void dictionaryUpdated( DictionaryEvent event );

    /** Another dictionary was selected. */
    void dictionaryChanged( DictionaryEvent event );
}
