package org.elranix.action;

import java.util.HashMap;
import java.util.Map;

/**
 * The application's actions, by the names of their classes.
 */
public class ActionMap {
    /**
     * Keyed by fully qualified class name, so there is one action per class; a second put of the
     * same class replaces the first.
     */
    private Map actions = new HashMap();

    public void put( BaseAction action )
    {
        actions.put( action.getClass().getName(), action );
    }
    public BaseAction get( String name )
    {
        return ( BaseAction ) actions.get( name );
    }
}
