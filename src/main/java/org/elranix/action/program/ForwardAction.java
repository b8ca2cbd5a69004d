/*
 * Moves the search history forward one word and searches for it without updating the history; it
 * starts disabled as well.
 */
package org.elranix.action.program;

import org.elranix.ElraNix;
import org.elranix.action.BaseAction;

public class ForwardAction extends BaseAction {
    public ForwardAction( ElraNix application )
    {
        super( application );
        setEnabled( false );
    }
    public void run()
    {
        String word = application.getSearchHistory().forward();
        application.search( word, false );
    }
}
