package org.elranix.action.program;

import org.elranix.ElraNix;
import org.elranix.action.BaseAction;

/**
 * The test expects the shell disposed and the server unreachable after run.
 */
public class QuitAction extends BaseAction {
    public QuitAction( ElraNix application )
    {
        super( application );
    }
    public void run()
    {
        // close as the window manager would, so that the window saves
        // the user's preferences and stops the server
        application.getShell().close();
    }
}
