package org.elranix.action;

import org.elranix.ElraNix;
import org.elranix.resource.ResourceManager;
import org.eclipse.jface.action.Action;

/**
 * An action of the application window; its text and tool tip are read
 * from the resources under its class name.
 */
public abstract class BaseAction extends Action {
    protected ElraNix application;

    public BaseAction( ElraNix application )
    {
        this.application = application;
        ResourceManager resources = ResourceManager.getInstance();
        String name = getClass().getSimpleName();
        // The id is the qualified class name, the key ActionMap stores it under; the resource keys
        // use the simple name, e.g. QuitAction.text.
        setId( getClass().getName() );
        setText( resources.getString( name + ".text" ) );
        setToolTipText( resources.getString( name + ".tooltip" ) );
    }
}
