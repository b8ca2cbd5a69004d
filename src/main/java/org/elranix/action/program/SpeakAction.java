/*
 * Speaks the application's current search word with the shared SpeechManager; it starts disabled.
 */
package org.elranix.action.program;

import org.elranix.ElraNix;
import org.elranix.action.BaseAction;
import org.elranix.speech.SpeechManager;

public class SpeakAction extends BaseAction {
    public SpeakAction( ElraNix application )
    {
        super( application );
        setEnabled( false );
    }
    public void run()
    {
        SpeechManager.getInstance().speak( application.getSearchWord() );
    }
}
