/*
 * Speaks text with FreeTTS's kevin16 voice through a lazily created singleton; the first
 * getInstance call sets up the voice directory, looks the voice up and allocates it.
 */
package org.elranix.speech;

import com.sun.speech.freetts.Voice;
import com.sun.speech.freetts.VoiceManager;

/**
 * Speaks text with FreeTTS's kevin16 voice.
 */
public class SpeechManager {
    private static SpeechManager instance;

    private Voice voice;

    private SpeechManager()
    {
        // Must be set before VoiceManager is asked for a voice, since it names the directory that
        // provides kevin16.
        System.setProperty( "freetts.voices",
                "com.sun.speech.freetts.en.us.cmu_us_kal.KevinVoiceDirectory" );
        voice = VoiceManager.getInstance().getVoice( "kevin16" );
        // The voice is allocated once and kept, so each speak call reuses it.
        voice.allocate();
    }
    public static synchronized SpeechManager getInstance()
    {
        if ( instance == null ) {
            instance = new SpeechManager();
        }
        return instance;
    }
    /**
     * Synchronized so that only one text is spoken at a time; speak returns when that text is
     * done.
     */
    public synchronized void speak( String text )
    {
        voice.speak( text );
    }
}
