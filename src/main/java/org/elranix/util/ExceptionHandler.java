/*
 * Logs a throwable and shows it in an error dialog with the program's title. As a JFace
 * Window.IExceptionHandler it takes exceptions thrown in the event loop; the static method lets
 * other code report an error with its own message.
 */
package org.elranix.util;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.elranix.resource.ResourceManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;

/**
 * Logs an error and tells the user of it in a dialog.
 */
public class ExceptionHandler implements Window.IExceptionHandler {
    private static Log log
            = LogFactory.getLog( ExceptionHandler.class );

    /**
     * Uses the generic localized message, since the event loop has nothing more specific to say.
     */
    public void handleException( Throwable t )
    {
        String msg = "error.message.unknown";
        handleException( ResourceManager.getInstance().getString( msg ), t );
    }
    public static void handleException( String message, Throwable t )
    {
        log.error( message, t );
        String title = ResourceManager.getInstance()
                .getString( "application.title" );
        // With no parent shell the dialog stands alone; the text is the message, a blank line and
        // the throwable's toString.
        MessageDialog.openError( null, title, message + "\n\n" + t );
    }
}
