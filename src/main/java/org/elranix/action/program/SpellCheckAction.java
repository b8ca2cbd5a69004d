/*
 * Runs the application's fuzzy search, which lists words spelt like the one typed; it starts
 * disabled.
 */
package org.elranix.action.program;

import org.elranix.ElraNix;
import org.elranix.action.BaseAction;

public class SpellCheckAction extends BaseAction {
    public SpellCheckAction( ElraNix application )
    {
        super( application );
        setEnabled( false );
    }
    public void run()
    {
        application.fuzzySearch();
    }
}
