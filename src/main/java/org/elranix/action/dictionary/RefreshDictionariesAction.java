/*
 * Rereads the dictionary folder when chosen; DictionaryManager keeps the selection where it still
 * exists and then notifies its listeners.
 */
package org.elranix.action.dictionary;

import org.elranix.ElraNix;
import org.elranix.action.BaseAction;
import org.elranix.dictionary.DictionaryManager;

public class RefreshDictionariesAction extends BaseAction {
    public RefreshDictionariesAction( ElraNix application )
    {
        super( application );
    }
    public void run()
    {
        DictionaryManager.getInstance().refresh();
    }
}
