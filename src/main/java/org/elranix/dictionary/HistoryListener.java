/*
 * Told by SearchHistory after each add, back or forward; the Event it receives is empty.
 */
package org.elranix.dictionary;

import org.eclipse.swt.widgets.Event;

public interface HistoryListener {
    void historyUpdated( Event event );
}
