/*
 * Moves the search history back one word and searches for that word without updating the history;
 * it starts disabled.
 */
package org.elranix.action.program;

import org.elranix.ElraNix;
import org.elranix.action.BaseAction;

public class BackAction extends BaseAction {
    public BackAction( ElraNix application )
    {
        super( application );
        setEnabled( false );
    }
    public void run()
    {
        String word = application.getSearchHistory().back();
        application.search( word, false );
    }
}
