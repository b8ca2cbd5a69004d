/*
 * Selects one dictionary as a radio item of the Dictionary menu, saves the choice as a preference
 * and searches again. JFace runs a radio action for the item being unchecked as well, so only the
 * checked one acts.
 */
package org.elranix.action.dictionary;

import org.elranix.ElraNix;
import org.elranix.dictionary.Dictionary;
import org.elranix.dictionary.DictionaryManager;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.preference.JFacePreferences;

/**
 * Selects a dictionary; one of the radio items of the Dictionary menu.
 */
public class SetDictionaryAction extends Action {
    private ElraNix application;
    private Dictionary dictionary;

    public SetDictionaryAction( ElraNix application, Dictionary dictionary )
    {
        // The dictionary's id becomes the item's text, which is why the menu lists ids such as
        // "first" and "second".
        super( dictionary.getId(), IAction.AS_RADIO_BUTTON );
        this.application = application;
        this.dictionary = dictionary;
    }
    public void run()
    {
        // the item that is unchecked runs too
        if ( isChecked() ) {
            String id = dictionary.getId();
            DictionaryManager.getInstance().setSelectedDictionary( id );
            // Saved under default.dictionary, the key ElraNixPreferenceStore defaults to an empty
            // string.
            JFacePreferences.getPreferenceStore()
                    .setValue( "default.dictionary", id );
            // Repeats the search so the definitions shown come from the newly selected dictionary.
            application.search();
        }
    }
}
