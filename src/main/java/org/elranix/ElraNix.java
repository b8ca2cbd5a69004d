/*
 * Runs a desktop dictionary lookup window built on JFace and SWT. configureShell runs first: it
 * builds the action map, installs the preference store, starts a DictionaryServer and ties
 * search-history changes to the back/forward actions. Only then does createContents lay out the
 * word field, the search button, the result list and the browser, so the server URL is ready for
 * the first page. Searches go through search(word, updateHistory), which runs a SearchWorker with
 * progress support; the worker queries the server off the UI thread, then fills the list and the
 * browser on the UI thread. Closing the shell stores the window bounds and the selected dictionary
 * in preferences and stops the server.
 */
package org.elranix;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.lucene.document.Document;
import org.apache.lucene.search.Hits;
import org.elranix.action.ActionMap;
import org.elranix.action.BaseAction;
import org.elranix.action.program.BackAction;
import org.elranix.action.program.ForwardAction;
import org.elranix.action.program.SearchAction;
import org.elranix.action.program.SpeakAction;
import org.elranix.action.program.SpellCheckAction;
import org.elranix.dictionary.Dictionary;
import org.elranix.dictionary.DictionaryManager;
import org.elranix.dictionary.DictionaryServer;
import org.elranix.dictionary.HistoryListener;
import org.elranix.dictionary.SearchHistory;
import org.elranix.preference.ElraNixPreferenceStore;
import org.elranix.resource.ResourceManager;
import org.elranix.speech.SpeechManager;
import org.elranix.util.ExceptionHandler;
import org.elranix.widget.ElraNixMenuManager;
import org.elranix.widget.ElraNixToolBarManager;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.JFacePreferences;
import org.eclipse.jface.util.Assert;
import org.eclipse.jface.window.ApplicationWindow;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

// TODO This class badly needs refactoring.
public class ElraNix extends ApplicationWindow {
    /**
     * Shared by the window and its inner worker; debug, info, warn and fatal messages are guarded
     * by level checks before the strings are built.
     */
    private static Log log
            = LogFactory.getLog(ElraNix.class);

    /**
     * Created and started in configureShell; supplies the base URL for every browser page, runs
     * the searches and owns the search history, and is stopped in handleShellCloseEvent.
     */
    private DictionaryServer server;
    private Browser browser;
    /**
     * Holds the sorted words of the latest search; selecting one shows its definition.
     */
    private List list;
    private Button searchButton;
    /**
     * Single-line text field whose content is what search(), fuzzySearch() and getSearchWord()
     * read.
     */
    private Text combo;
    /**
     * Filled by createActionMap at the start of configureShell, before any listener or enablement
     * update looks actions up by class name.
     */
    private ActionMap actionMap;
    /**
     * Set to true only while SearchWorker.run writes a single hit into the text field, and reset
     * right after.
     */
    private boolean skipTextModifiedEvent = false;

    public ElraNix()
    {
        // A null parent makes this a top-level window.
        super( null );
    }
    /* (non-Javadoc)
     * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
     */
    protected void configureShell( Shell shell )
    {
        if (log.isDebugEnabled()) {
            log.debug("Configuring shell...");
        }

        // Built first so that the history listener and handleTextModified can find their actions.
        actionMap = createActionMap();
        ResourceManager resources = ResourceManager.getInstance();

        if (log.isDebugEnabled()) {
            log.debug("Initializing preference store...");
        }
        // make the preference store available through JFacePreferences
        try {
            // If the store cannot be created, the error is reported and startup continues without
            // installing it.
            IPreferenceStore store
                    = new ElraNixPreferenceStore();
            JFacePreferences.setPreferenceStore( store );
        }
        catch ( IOException e ) {
            String msg = "error.message.preferences";
            msg = resources.getString( msg );
            ExceptionHandler.handleException( msg, e );
        }

        // Speech initialization runs on its own thread so the window does not wait for it; calling
        // getInstance is enough to trigger it.
        Thread thread = new Thread( new Runnable() {
            public void run()
            {
                if ( log.isDebugEnabled() ) {
                    log.debug( "Initializing speech manager..." );
                }
                SpeechManager.getInstance();
            }
        } );
        thread.start();

        // Makes open() run the event loop and return only after the window closes, so main's
        // finally block runs at shutdown.
        setBlockOnOpen( true );

        // Requested before super.configureShell so the superclass finds the managers when it
        // builds the shell's menu bar and trim.
        addMenuBar();
        addToolBar( SWT.FLAT );
        addStatusLine();


        super.configureShell( shell );

        // install the application's exception handler
        Window.setExceptionHandler( new ExceptionHandler() );

        // set the shell title
        shell.setText( resources.getString( "application.title" ) );

        // set the icon
        shell.setImage( resources.getImage( "application.icon" )
                .createImage() );

        // get location and size from the user's preferences
        Point size = getInitialSize();
        // Bounds come from preference keys; for example location 100,50 and size 800,600 give
        // setBounds(100, 50, 800, 600).
        Point location = getInitialLocation(size);
        shell.setBounds(location.x, location.y, size.x, size.y);

        // start the server
        try {
            // Must succeed before createContents reads server.getUrl(); on failure the error is
            // shown and the process exits with status -1.
            server = new DictionaryServer();
            server.start();
        }
        catch ( IOException e ) {
            String msg = "error.message.server";
            msg = resources.getString( msg );
            ExceptionHandler.handleException( msg, e );
            System.exit( -1 );
        }

        // Every history change re-reads the history from the server and sets back/forward
        // enablement from it.
        SearchHistory history = server.getSearchHistory();
        history.addHistoryListener( new HistoryListener() {
            public void historyUpdated( Event event )
            {
                SearchHistory history = server.getSearchHistory();
                // update the back/forward actions if appropriate
                actionMap.get( BackAction.class.getName() )
                        .setEnabled( history.isBackEnabled() );
                actionMap.get( ForwardAction.class.getName() )
                        .setEnabled( history.isForwardEnabled() );
            }
        } );
    }
    /**
     * Loads each action class named in the resources and calls its first public constructor with
     * this window as the single argument. A class that fails to load or construct is logged and
     * skipped, so the others still load. The debug count is the number of names, not of successes:
     * five names with one failure still logs "Loaded 5 action classes.".
     */
    protected ActionMap createActionMap()
    {
        if ( log.isDebugEnabled() ) {
            log.debug( "Initializing action map..." );
        }

        ActionMap actionMap = new ActionMap();

        ResourceManager resources = ResourceManager.getInstance();
        Collection actionNames = resources.getActionNames();
        for ( Iterator it = actionNames.iterator(); it.hasNext(); ) {
            String actionName = ( String ) it.next();
            try {
                Class actionClass = Class.forName( actionName );
                // Only constructors[0] is used, so each action class's first public constructor
                // must accept the window; otherwise newInstance throws and the action is skipped.
                Constructor[] constructors
                        = actionClass.getConstructors();

                // creates an action with this window as argument
                BaseAction action
                        = ( BaseAction ) constructors[ 0 ].newInstance(
                                new Object[] { this } );
                // Lookups elsewhere use the action's class name, as in
                // actionMap.get(BackAction.class.getName()).
                actionMap.put( action );
            }
            catch ( Exception e ) {
                String msg = "Unable to instantiate action class ";
                msg += actionName;
                log.warn( msg, e );
            }
        }

        if ( log.isDebugEnabled() ) {
            String msg = "Loaded " + actionNames.size();
            msg += " action classes.";
            log.debug( msg );
        }

        return actionMap;
    }
    /**
     * For a server base URL B and the word "house", the browser loads B/house.dic; the word is
     * appended as typed.
     */
    private void showDefinition( String word )
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append( server.getUrl() );
        buffer.append( "/" );
        buffer.append( word );
        buffer.append( ".dic" );
        browser.setUrl( buffer.toString() );
    }
    /**
     * Blank input does nothing: "   " trims to length 0.
     */
    public void search()
    {
        String word = combo.getText();
        if ( ( word != null ) && ( word.trim().length() > 0 ) ) {
            search( word, true );
        }
    }
    /**
     * Only simple queries get a trailing tilde, which in Lucene query syntax asks for a fuzzy
     * match; "colr" becomes "colr~". Blank or non-simple input is ignored.
     */
    public void fuzzySearch()
    {
        String word = combo.getText();
        if ( ( word != null ) && ( word.trim().length() > 0 ) ) {
            if ( DictionaryServer.isSimpleQuery( word ) ) {
                word = word.concat( "~" );
                search( word, true );
            }
        }
    }
    public void search( String word )
    {
        search( word, true );
    }
    /**
     * A null word is ignored. run(true, false, ...) forks the worker onto a non-UI thread without
     * a cancel option; any exception it passes back is reported with the generic error message.
     */
    public void search( String word, boolean updateHistory )
    {
        if ( word != null ) {
            try {
                // if the word to be searched is different from the one
                // in the combo box, update the combo value
                if ( !word.equals( combo.getText() ) ) {
                    // setText fires the modify listener, so button and action states follow the
                    // new word.
                    combo.setText( word );
                }
                run( true, false, new SearchWorker( word, updateHistory ) );
            }
            catch ( Exception e ) {
                ResourceManager resources
                        = ResourceManager.getInstance();
                String msg = "error.message.unknown";
                msg = resources.getString( msg );
                ExceptionHandler.handleException( msg, e );
            }
        }
    }
    /* (non-Javadoc)
     * @see org.eclipse.jface.window.Window#createMenuManager()
     */
    protected MenuManager createMenuManager()
    {
        // Called by JFace when addMenuBar sets up the menu bar.
        return new ElraNixMenuManager( this );
    }
    /* (non-Javadoc)
     * @see org.eclipse.jface.window.Window#createToolBarManager(int)
     */
    protected ToolBarManager createToolBarManager( int style )
    {
        // Called by JFace when addToolBar sets up the tool bar.
        return new ElraNixToolBarManager( this );
    }
    /* (non-Javadoc)
     * @see org.eclipse.jface.window.Window#createContents(org.eclipse.swt.widgets.Composite)
     */
    protected Control createContents( Composite parent )
    {
        // creates the root composite
        Composite composite = new Composite( parent, SWT.NONE );

        ResourceManager resources = ResourceManager.getInstance();

        // One column with zero margins and spacing, so the search bar and the sash reach the
        // window edges.
        GridLayout layout = new GridLayout();
        layout.numColumns = 1;
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.horizontalSpacing = 0;
        layout.verticalSpacing = 0;
        composite.setLayout( layout );

        // creates the search area composite
        Composite searchArea = new Composite( composite, SWT.NONE );
        searchArea.setLayoutData( new GridData( GridData.FILL_HORIZONTAL ) );
        layout = new GridLayout();
        // Three columns: label, text field and button.
        layout.numColumns = 3;
        searchArea.setLayout( layout );

        // creates and configures the "word" text label
        Label label = new Label( searchArea, SWT.NONE );
        GridData labelLayoutData = new GridData();
        labelLayoutData.horizontalIndent = 3;
        label.setText( resources.getString( "label.word" ) );
        label.setLayoutData( labelLayoutData );

        // creates and configures the "word" combo edit field
        combo = new Text( searchArea, SWT.BORDER );
        // The text field takes all spare width in the search row.
        GridData comboLayoutData = new GridData(
                GridData.FILL_HORIZONTAL );
        combo.setLayoutData( comboLayoutData );
        combo.addModifyListener( new ModifyListener() {
            public void modifyText( ModifyEvent e )
            {
                handleTextModified();
            }
        } );

        // creates and configures the "search" button
        searchButton = new Button( searchArea, SWT.PUSH );
        // Starts disabled because the field is empty; handleTextModified turns it on once the text
        // is not blank.
        searchButton.setEnabled( false );
        searchButton.setText( resources.getString( "label.search" ) );
        searchButton.setToolTipText(
                resources.getString( "label.search.tooltip" ) );
        searchButton.addListener( SWT.Selection, new Listener() {
            public void handleEvent( Event e )
            {
                search();
            }
        } );
        GridData layoutData = new GridData();
        // make the button bigger
        layoutData.widthHint = 100;
        searchButton.setLayoutData( layoutData );

        // Pressing Enter in the text field activates this button and so runs search().
        getShell().setDefaultButton( searchButton );

        // creates the results area using a sash form
        SashForm sashForm = new SashForm( composite, SWT.HORIZONTAL );
        sashForm.setLayoutData( new GridData(
                GridData.FILL_HORIZONTAL
                | GridData.FILL_VERTICAL ) );

        // creates and configures the similar words list widget
        list = new List( sashForm, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL );
        // With SWT.SINGLE at most one item is selected; choosing one only loads its definition and
        // does not search again or touch the history.
        list.addListener( SWT.Selection, new Listener() {
            public void handleEvent(Event e)
            {
                if(list.getSelectionCount() > 0)
                {
                    String word = list.getSelection()[0];
                    showDefinition( word );
                }
            }
        } );

        // creates and configures the word definition browser
        // TODO evaluate whether it's worth to disable the context menu
        // for the word definition panel.
        browser = new Browser( sashForm, SWT.WRAP );
        // The browser first shows the server's index.html start page.
        StringBuffer buffer = new StringBuffer();
        buffer.append( server.getUrl() );
        buffer.append( "/" );
        buffer.append( "index.html" );
        browser.setUrl( buffer.toString() );

        // Splits the width 20 to 80 between the word list and the definition browser.
        int[] weights = { 20, 80 };
        sashForm.setWeights( weights );

        // set the focus on the combo edit field
        combo.setFocus();

        return composite;
    }
    /**
     * Ignores the size and reads the saved location; keys with no stored value read as the store's
     * default int.
     */
    protected Point getInitialLocation( Point size )
    {
        IPreferenceStore store = JFacePreferences.getPreferenceStore();
        int x = store.getInt( "location.x" );
        int y = store.getInt( "location.y" );
        return new Point( x, y );
    }

    /**
     * The saved width and height from the last shutdown.
     */
    protected Point getInitialSize()
    {
        IPreferenceStore store = JFacePreferences.getPreferenceStore();
        int w = store.getInt( "size.width" );
        int h = store.getInt( "size.height" );
        return new Point( w, h );
    }

    public ActionMap getActionMap()
    {
        return actionMap;
    }
    public String getSearchWord()
    {
        return combo.getText();
    }
    public SearchHistory getSearchHistory()
    {
        return server.getSearchHistory();
    }

    /**
     * Blank text, for example "  " with trimmed length 0, disables the search button, SearchAction
     * and SpeakAction. SpellCheckAction instead follows isSimpleQuery, so it can differ from the
     * other two.
     */
    private void handleTextModified()
    {
        String word = combo.getText();

        // update the search button state
        int length = word.trim().length();
        boolean searchEnabled = ( length > 0 );
        searchButton.setEnabled( searchEnabled );
        actionMap.get( SearchAction.class.getName() )
                .setEnabled( searchEnabled );

        // enable/disable speech actions
        actionMap.get( SpeakAction.class.getName() )
                .setEnabled( searchEnabled );

        // enable/disable fuzzy search action
        actionMap.get( SpellCheckAction.class.getName() )
                .setEnabled( DictionaryServer.isSimpleQuery( word ) );
    }
    /**
     * Location and size are read before super.handleShellCloseEvent, because afterwards the shell
     * may be closed and no longer queryable.
     */
    protected void handleShellCloseEvent()
    {
        Shell shell = getShell();
        Point location = shell.getLocation();
        Point size = shell.getSize();

        super.handleShellCloseEvent();

        // save the user's preferences when the application shuts down
        if ( log.isInfoEnabled() ) {
            log.info( "Saving user preferences..." );
        }

        // The cast requires that configureShell installed an ElraNixPreferenceStore.
        ElraNixPreferenceStore store
                = ( ElraNixPreferenceStore ) JFacePreferences.getPreferenceStore();
        store.setValue( "location.x", location.x );
        store.setValue( "location.y", location.y );
        store.setValue( "size.width", size.x );
        store.setValue( "size.height", size.y );

        DictionaryManager dictionaryManager
                = DictionaryManager.getInstance();
        Dictionary selectedDictionary
                = dictionaryManager.getSelectedDictionary();
        // The default dictionary is written only when one is selected, so a saved choice is kept
        // otherwise.
        if ( selectedDictionary != null ) {
            store.setValue( "default.dictionary",
                    selectedDictionary.getId() );
        }

        // Failures while saving preferences or stopping the server are only logged, so shutdown
        // always reaches the end of this method.
        try {
            store.save();
        }
        catch (IOException e) {
            if ( log.isWarnEnabled() ) {
                String msg = "Failed to save user preferences data.";
                log.warn( msg, e );
            }
        }

        // stop the server
        try {
            server.stop();
        }
        catch(IOException e) {
            if ( log.isWarnEnabled() ) {
                String msg = "Failed to stop dictionary server.";
                log.warn( msg, e );
            }
        }

    }
    /**
     * open() blocks until the window closes. Any Throwable during startup or the event loop is
     * logged as fatal. The finally block disposes the current display and exits with status 0 in
     * every case.
     */
    public static void main( String[] args )
    {
        try {
            ApplicationWindow window = new ElraNix();
            window.open();
        }
        catch (Throwable t) {
            // TODO show a message to the user!
            if ( log.isFatalEnabled() ) {
                String msg = "Unable to initialize application.";
                log.fatal( msg, t );
            }
        }
        finally {

            Display.getCurrent().dispose();
            System.exit( 0 );
        }
    }
    /**
     * Has two entry points that share the hits field: run(IProgressMonitor) queries the server on
     * the worker thread, and run() fills the widgets on the UI thread through syncExec.
     */
    private class SearchWorker implements IRunnableWithProgress, Runnable {
        private String word;
        private boolean updateHistory;
        private Hits hits;
        private SearchWorker( String word, boolean updateHistory )
        {
            // A word is required; search(word, updateHistory) already filters out null.
            Assert.isNotNull( word );
            this.word        = word;
            this.updateHistory = updateHistory;
        }
        public void run( IProgressMonitor monitor )
                throws InvocationTargetException, InterruptedException
        {

            try {
                // TODO indicate percentage...
                ResourceManager resources
                        = ResourceManager.getInstance();
                // UNKNOWN makes the progress indicator indeterminate.
                monitor.beginTask( resources.getString("label.progress"),
                        IProgressMonitor.UNKNOWN );
                // With updateHistory true the server may record the word, which fires the history
                // listener that refreshes back/forward.
                hits = server.search( word, updateHistory );

                // fill the list widget with the search results (if any);
                // this operation must be executed in the UI thread...
                getShell().getDisplay().syncExec( this );

            }
            catch ( final Exception e ) {
                // The error is reported through the display thread, where the UI calls in
                // ExceptionHandler run.
                getShell().getDisplay().syncExec( new Runnable() {
                    public void run()
                    {
                        ResourceManager resources
                                = ResourceManager.getInstance();
                        String msg = "error.message.unknown";
                        msg = resources.getString( msg );
                        ExceptionHandler.handleException( msg, e );
                    }
                } );
            }
            finally {
                monitor.done();
            }
        }
        public void run()
        {
            Assert.isNotNull(hits);
            // With no hits the browser goes back to the start page and the list keeps its previous
            // items.
            if(hits == null || hits.length() == 0) {
                browser.setUrl( new StringBuffer().append( server.getUrl())
                        .append( "/index.html" ).toString() );
            }
            else {
                try {
                    // Each hit's "word" field becomes one list entry.
                    int length = hits.length();
                    String[] words = new String[ length ];
                    for ( int i = 0; i < length; i++ ) {
                        Document doc = hits.doc( i );
                        String value
                                = doc.getField( "word" ).stringValue();

                        // if there's only one result, store it in the
                        // combo edit text field
                        if ( length == 1 ) {
                            // With exactly one hit, the field shows the found word; a search for
                            // "hous~" with the single hit "house" leaves "house" in the field.
                            skipTextModifiedEvent = true;
                            combo.setText( value );
                            skipTextModifiedEvent = false;
                        }
                        words[ i ] = value;
                    }

                    // Sorted in String natural order, which is case-sensitive, so "Zebra" comes
                    // before "apple".
                    Arrays.sort( words );
                    list.setItems( words );
                    // Loads the definition for the searched text, not for a hit; after the fuzzy
                    // search "colr~" the browser loads B/colr~.dic.
                    showDefinition( word );
                }
                catch(Exception e) {
                    // Failures reading hit documents are reported here on the UI thread, and the
                    // list and browser keep their previous state.
                    ResourceManager resources
                            = ResourceManager.getInstance();
                    String msg = "error.message.unknown";
                    msg = resources.getString( msg );
                    ExceptionHandler.handleException( msg, e );
                }
            }
        }
    }
}
