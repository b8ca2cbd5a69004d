/*
 * Runs the application's search when chosen; it starts disabled until the window enables it.
 */
package org.elranix.action.program;

import org.elranix.ElraNix;
import org.elranix.action.BaseAction;

public class SearchAction extends BaseAction {
    public SearchAction( ElraNix application )
    {
        super( application );
        setEnabled( false );
    }
    public void run()
    {
        application.search();
    }
}
