/*
 * Carries only its source, the DictionaryManager that fired the notice.
 */
package org.elranix.dictionary;

import java.util.EventObject;

public class DictionaryEvent extends EventObject {
    public DictionaryEvent( DictionaryManager source )
    {
        super( source );
    }
}
