/*
 * Shows the program's title and about message in a blocking information dialog.
 */
package org.elranix.action.help;

import org.elranix.ElraNix;
import org.elranix.action.BaseAction;
import org.elranix.resource.ResourceManager;
import org.eclipse.jface.dialogs.MessageDialog;

public class AboutAction extends BaseAction {
    public AboutAction( ElraNix application )
    {
        super( application );
    }
    public void run()
    {
        ResourceManager resources = ResourceManager.getInstance();
        // The application's shell parents the dialog, and openInformation returns only once the
        // user closes it.
        MessageDialog.openInformation( application.getShell(),
                resources.getString( "application.title" ),
                resources.getString( "about.message" ) );
    }
}
