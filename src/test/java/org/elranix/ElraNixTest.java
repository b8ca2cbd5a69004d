/*
 * Drives the real window on an SWT display: each test opens a fresh ElraNix window with default
 * preferences, locates its widgets by walking the control tree, runs actions from the window's
 * ActionMap and checks the list, the browser, the history or the saved preference file. Slow
 * results are awaited by waitFor, which pumps the event loop, and modal dialogs are handled by
 * runnables queued with timerExec before the blocking call. The tests depend on a default
 * "dictionaries" folder with an english dictionary containing words such as house, household and
 * hello, and on the web pages the local server returns.
 */
package org.elranix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.elranix.action.BaseAction;
import org.elranix.action.dictionary.SetDictionaryAction;
import org.elranix.dictionary.DictionaryManager;
import org.elranix.dictionary.DictionaryServer;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.preference.JFacePreferences;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Drives the ElraNix window as a user would, under Xvfb.
 */
public class ElraNixTest {
    /**
     * The same file ElraNixPreferenceStore reads and writes.
     */
    private static final File PREFERENCES
            = new File( System.getProperty( "user.home" ), ".elranix" );

    /**
     * Every widget call in the tests runs on this display's thread.
     */
    private Display display = Display.getDefault();
    private ElraNix window;
    private Text text;
    private List list;
    private Browser browser;
    private Control searchButton;

    /**
     * Deletes the preference file first, so each test starts from the defaults: 800 by 600 and the
     * "dictionaries" folder.
     */
    @Before
    public void open()
    {
        PREFERENCES.delete();
        window = new ElraNix();
        window.create();
        window.getShell().open();
        // the dictionaries of the default folder, whatever a test chose
        DictionaryManager.getInstance().refresh();
        text = ( Text ) find( window.getShell(), Text.class::isInstance );
        list = ( List ) find( window.getShell(), List.class::isInstance );
        browser = ( Browser ) find( window.getShell(), Browser.class::isInstance );
        // find walks the tree depth first, so this is the first Button in the window, the one the
        // tests treat as the search button.
        searchButton = find( window.getShell(), Button.class::isInstance );
    }
    /**
     * A test that already closed the window has left no shell to close.
     */
    @After
    public void close()
    {
        if ( window.getShell() != null ) {
            window.getShell().close();
        }
    }
    @Test
    public void startShowsTheWindowAndTheIndexPage()
    {
        Shell shell = window.getShell();
        assertEquals( "ElraNix", shell.getText() );
        assertEquals( new Point( 800, 600 ), shell.getSize() );
        // Three menus; dictionaries() relies on the second being the Dictionary menu.
        assertEquals( 3, window.getMenuBarManager().getItems().length );
        // Disabled while the text field is empty.
        assertFalse( searchButton.isEnabled() );
        // The index page loads asynchronously, so this waits instead of asserting at once.
        waitFor( () -> browser.getText().contains( "Type a word" ) );
    }
    @Test
    public void searchListsTheWordsAndShowsTheirDefinitions()
    {
        // A prefix query; the simulated selection below runs the window's search.
        text.setText( "hous*" );
        searchButton.notifyListeners( SWT.Selection, new Event() );
        // The list holds the matching words in hit order.
        assertArrayEquals( new String[] { "house", "household" },
                list.getItems() );
        waitFor( () -> browser.getText().contains( "A building" )
                && browser.getText().contains( "The people who live" ) );
    }
    /**
     * Index 1 is "household", the second of the two words "hous*" matches.
     */
    @Test
    public void pickingAWordShowsItsDefinition()
    {
        window.search( "hous*" );
        list.select( 1 );
        list.notifyListeners( SWT.Selection, new Event() );
        // Only the picked word's definition is shown, not house's.
        waitFor( () -> browser.getText().contains( "The people who live" )
                && !browser.getText().contains( "A building" ) );
    }
    @Test
    public void spellCheckListsTheWordsSpeltAlike()
    {
        text.setText( "helo" );
        // Typing a word is expected to enable the spell check.
        BaseAction spellCheck = action( "program.SpellCheckAction" );
        assertTrue( spellCheck.isEnabled() );
        spellCheck.run();
        // "helo" is one edit from "hello", so the fuzzy search must list it.
        assertTrue( Arrays.asList( list.getItems() ).contains( "hello" ) );
    }
    @Test
    public void searchThatFindsNothingShowsTheIndexPage() throws IOException
    {
        window.search( "zebra" );
        // A search with no hits brings the index page back, which gives the server's base address.
        waitFor( () -> browser.getUrl().endsWith( "/index.html" ) );
        String url = browser.getUrl().replace( "index.html", "" );
        // nothing matches, or the query can't be parsed
        assertTrue( read( url + "zebra.dic" ).contains( "Nothing was found" ) );
        // AND is an operator for the query parser, so this request either hits getDefinitionPage's
        // catch or finds nothing; both end with the same page.
        assertTrue( read( url + "AND.dic" ).contains( "Nothing was found" ) );
    }
    @Test
    public void simpleQueryIsOneWordWithoutQuerySyntax()
    {
        // The same cases as the regular expression in isSimpleQuery, including a bare operator and
        // an empty string.
        assertTrue( DictionaryServer.isSimpleQuery( "hello" ) );
        assertFalse( DictionaryServer.isSimpleQuery( "hous*" ) );
        assertFalse( DictionaryServer.isSimpleQuery( "two words" ) );
        assertFalse( DictionaryServer.isSimpleQuery( "AND" ) );
        assertFalse( DictionaryServer.isSimpleQuery( "" ) );
    }
    @Test
    public void backAndForwardStepThroughTheHistory()
    {
        BaseAction back = action( "program.BackAction" );
        BaseAction forward = action( "program.ForwardAction" );
        // One word in the history, at position 0, so back stays disabled.
        window.search( "apple" );
        assertFalse( back.isEnabled() );
        window.search( "book" );
        assertTrue( back.isEnabled() );
        assertFalse( forward.isEnabled() );
        back.run();
        assertEquals( "apple", text.getText() );
        assertFalse( back.isEnabled() );
        forward.run();
        assertEquals( "book", text.getText() );
        assertFalse( forward.isEnabled() );
        // a new search drops the words after the current one
        back.run();
        // After back the history is [apple, book] at apple; this search drops book and gives
        // [apple, chair].
        window.search( "chair" );
        assertFalse( forward.isEnabled() );
        back.run();
        assertEquals( "apple", text.getText() );
    }
    @Test
    public void refreshListsANewDictionaryThatCanBeChosen() throws IOException
    {
        // A temporary folder that holds only first.txt.
        File folder = folder( "first" );
        JFacePreferences.getPreferenceStore()
                .setValue( "dictionary.path", folder.getPath() );
        action( "dictionary.RefreshDictionariesAction" ).run();
        // TreeMap order in the manager keeps the menu sorted, so second follows first.
        assertEquals( "[first]", dictionaries().keySet().toString() );
        write( folder, "second" );
        action( "dictionary.RefreshDictionariesAction" ).run();
        assertEquals( "[first, second]", dictionaries().keySet().toString() );

        text.setText( "word" );
        IAction second = dictionaries().get( "second" );
        // SetDictionaryAction acts only when checked, so the check is set before run, as a menu
        // click would do.
        second.setChecked( true );
        second.run();
        assertEquals( "second", DictionaryManager.getInstance()
                .getSelectedDictionary().getId() );
        // run searches again, so the definition from second.txt appears.
        waitFor( () -> browser.getText().contains( "A word of second" ) );
        // the choice outlives a refresh
        action( "dictionary.RefreshDictionariesAction" ).run();
        // The refresh rebuilds the menu, and the new item for second is checked again because the
        // selection is kept by id.
        assertTrue( dictionaries().get( "second" ).isChecked() );
    }
    @Test
    public void settingsChangeTheDictionaryFolder() throws IOException
    {
        String folder = folder( "other" ).getPath();
        // The dialog blocks in run below; this runnable fires from inside its event loop after 500
        // ms.
        display.timerExec( 500, () -> {
            Shell dialog = dialog();
            // the field that holds the folder
            ( ( Text ) find( dialog, c -> c instanceof Text
                    && ( ( Text ) c ).getText().equals( "dictionaries" ) ) )
                    .setText( folder );
            // The default button is expected to be OK, which makes open return OK so that
            // SettingsAction rereads the folder.
            dialog.getDefaultButton()
                    .notifyListeners( SWT.Selection, new Event() );
        } );
        action( "program.SettingsAction" ).run();
        // Only the dictionary in the chosen folder is listed.
        assertEquals( "[other]", dictionaries().keySet().toString() );
    }
    @Test
    public void aboutShowsTheProgramsName()
    {
        StringBuffer shown = new StringBuffer();
        // Fires while the about dialog's own event loop is running, reads its title and closes it
        // so run can return.
        display.timerExec( 500, () -> {
            Shell dialog = dialog();
            shown.append( dialog.getText() );
            dialog.close();
        } );
        action( "help.AboutAction" ).run();
        assertEquals( "ElraNix", shown.toString() );
    }
    @Test
    public void speakWritesTheSpokenWord()
    {
        // The test expects speaking to leave the audio in this file.
        File wav = new File( "target", "freetts0.wav" );
        wav.delete();
        text.setText( "hello" );
        action( "program.SpeakAction" ).run();
        // More than 1000 bytes means actual audio was written, not just an empty file.
        assertTrue( wav.length() > 1000 );
    }
    @Test
    public void quitSavesThePreferencesAndStopsTheServer() throws IOException
    {
        // The index page's URL is the server's address, which is needed after the window is gone.
        waitFor( () -> browser.getUrl().endsWith( "/index.html" ) );
        String url = browser.getUrl();
        Shell shell = window.getShell();
        shell.setSize( 640, 480 );
        // Quit closes the shell as the window manager would, so the window's close handling has to
        // run.
        action( "program.QuitAction" ).run();
        assertTrue( shell.isDisposed() );
        String saved = Files.readString( PREFERENCES.toPath() );
        // The changed size was saved instead of the 800 default.
        assertTrue( saved.contains( "size.width=640" ) );
        // The english dictionary selected at start was saved as the default.
        assertTrue( saved.contains( "default.dictionary=english" ) );
        try {
            // Must fail: the read timeout turns a server that accepts but never answers into an
            // IOException.
            read( url );
            fail( "the server still answers" );
        }
        catch ( IOException e ) {
            // stopped
        }
    }

    private BaseAction action( String name )
    {
        // ActionMap keys are full class names, so callers pass only the part after
        // "org.elranix.action.".
        return window.getActionMap().get( "org.elranix.action." + name );
    }
    private Map<String, IAction> dictionaries()
    {
        // The second menu is the Dictionary menu.
        MenuManager menu
                = ( MenuManager ) window.getMenuBarManager().getItems()[ 1 ];
        Map<String, IAction> actions = new LinkedHashMap<>();
        for ( IContributionItem item : menu.getItems() ) {
            if ( item instanceof ActionContributionItem ) {
                IAction action = ( ( ActionContributionItem ) item ).getAction();
                if ( action instanceof SetDictionaryAction ) {
                    // Keyed by item text, which SetDictionaryAction sets to the dictionary id;
                    // LinkedHashMap keeps the menu order.
                    actions.put( action.getText(), action );
                }
            }
        }
        return actions;
    }
    private Shell dialog()
    {
        for ( Shell shell : display.getShells() ) {
            // Any other visible shell is taken to be the dialog being tested.
            if ( shell != window.getShell() && shell.isVisible() ) {
                return shell;
            }
        }
        // Thrown if the runnable fires before any dialog has opened.
        throw new AssertionError( "no dialog" );
    }
    private static File folder( String dictionary ) throws IOException
    {
        // A new temporary folder each call, so tests do not see each other's files.
        File folder = Files.createTempDirectory( "dictionaries" ).toFile();
        write( folder, dictionary );
        return folder;
    }
    private static void write( File folder, String dictionary )
            throws IOException
    {
        Files.writeString( new File( folder, dictionary + ".txt" ).toPath(),
                "word\tA word of " + dictionary + ".\n" );
    }
    private static String read( String url ) throws IOException
    {
        // Reads a page of the local server as UTF-8.
        URLConnection connection = new URL( url ).openConnection();
        // WebKit's processes inherit the server's socket: once stopped,
        // it still accepts a connection, but nothing answers
        connection.setReadTimeout( 5000 );
        // try-with-resources closes the stream even when the read times out.
        try ( InputStream in = connection.getInputStream() ) {
            return new String( in.readAllBytes(), "UTF-8" );
        }
    }
    /**
     * Pre-order depth-first search: the control itself, then each child in order; null when
     * nothing matches.
     */
    private static Control find( Control control, Predicate<Control> test )
    {
        if ( test.test( control ) ) {
            return control;
        }
        if ( control instanceof Composite ) {
            for ( Control child : ( ( Composite ) control ).getChildren() ) {
                Control found = find( child, test );
                if ( found != null ) {
                    return found;
                }
            }
        }
        return null;
    }
    /**
     * Polls the condition while dispatching SWT events, so the browser can load pages during the
     * wait; the test fails after 20 seconds.
     */
    private void waitFor( BooleanSupplier condition )
    {
        // 20000 ms from now.
        long end = System.currentTimeMillis() + 20000;
        while ( !condition.getAsBoolean() ) {
            assertTrue( "timed out", System.currentTimeMillis() < end );
            // Sleeps 10 ms only when no event was waiting, so a busy event queue is drained
            // without delay.
            if ( !display.readAndDispatch() ) {
                try {
                    Thread.sleep( 10 );
                }
                catch ( InterruptedException e ) {
                    throw new AssertionError( e );
                }
            }
        }
    }
}
