package org.elranix.resource;

import java.util.Arrays;
import java.util.Collection;
import java.util.ResourceBundle;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Gives the strings, images and action names of the application, read
 * from the elranix.properties bundle beside this class.
 */
public class ResourceManager {
    private static ResourceManager instance;

    /**
     * A missing bundle makes getBundle throw when the first getInstance runs.
     */
    private ResourceBundle bundle
            = ResourceBundle.getBundle( "org.elranix.resource.elranix" );

    public static synchronized ResourceManager getInstance()
    {
        if ( instance == null ) {
            instance = new ResourceManager();
        }
        return instance;
    }
    public String getString( String key )
    {
        return bundle.getString( key );
    }
    /**
     * @return the image of the file that the string under key names
     */
    public ImageDescriptor getImage( String key )
    {
        // The file is looked up beside this class, as the bundle is.
        return ImageDescriptor.createFromFile( ResourceManager.class,
                getString( key ) );
    }
    /**
     * @return the fully qualified class names of the actions
     */
    public Collection getActionNames()
    {
        // Comma-separated with no trimming: a space after a comma becomes part of the next name.
        return Arrays.asList( getString( "application.actions" ).split( "," ) );
    }
}
