/*
 * Keeps the searched words as a list and an index to the current one, as a browser's history does.
 * add truncates everything after the current word before it appends; back and forward move the
 * index and return the word there. Each change notifies the listeners while the lock is still
 * held.
 */
package org.elranix.dictionary;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.swt.widgets.Event;

/**
 * The words searched, and the position of the current one.
 */
public class SearchHistory {
    private List words = new ArrayList();
    /**
     * -1 means the history is empty; otherwise the index of the current word.
     */
    private int position = -1;
    /**
     * Copy-on-write lets listeners be added, without the lock, while another thread is notifying.
     */
    private List listeners = new CopyOnWriteArrayList();

    /**
     * Drops the words after the current one and appends word.
     */
    public synchronized void add( String word )
    {
        // With [apple, book] at position 0, this removes book, and the append gives [apple, chair]
        // at position 1.
        words.subList( position + 1, words.size() ).clear();
        words.add( word );
        position++;
        fireHistoryUpdated();
    }
    public synchronized String back()
    {
        // Requires isBackEnabled to be true; BackAction starts disabled for this reason.
        position--;
        // Listeners are notified before the return and already see the new position.
        fireHistoryUpdated();
        return ( String ) words.get( position );
    }
    public synchronized String forward()
    {
        // Requires isForwardEnabled to be true.
        position++;
        fireHistoryUpdated();
        return ( String ) words.get( position );
    }
    public synchronized boolean isBackEnabled()
    {
        return position > 0;
    }
    public synchronized boolean isForwardEnabled()
    {
        // False for an empty history too, since -1 < -1 does not hold.
        return position < words.size() - 1;
    }
    public void addHistoryListener( HistoryListener listener )
    {
        listeners.add( listener );
    }
    private void fireHistoryUpdated()
    {
        for ( Object listener : listeners ) {
            ( ( HistoryListener ) listener ).historyUpdated( new Event() );
        }
    }
}
