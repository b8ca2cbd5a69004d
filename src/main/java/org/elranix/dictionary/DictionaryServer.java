/*
 * Runs an HTTP server on the loopback address that renders the selected dictionary's entries as
 * HTML pages, and keeps the search history of the window. handle serves /index.html from the
 * resources package and turns /<query>.dic into a page by way of search and getDefinitionPage; any
 * other path gets 404. search is also the entry point the window uses, and only it adds words to
 * the history. Call start before serving and stop to shut down.
 */
package org.elranix.dictionary;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.apache.lucene.document.Document;
import org.apache.lucene.queryParser.ParseException;
import org.apache.lucene.search.Hits;
import org.elranix.resource.ResourceManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Serves the definitions of the selected dictionary over HTTP on the
 * loopback address: /index.html is the welcome page, /&lt;query&gt;.dic
 * the entries that the query matches.
 */
public class DictionaryServer implements HttpHandler {
    private HttpServer server;
    private SearchHistory history = new SearchHistory();

    public DictionaryServer() throws IOException
    {
        // Port 0 lets the system pick a free port, read back by getUrl; a backlog of 0 takes the
        // system default.
        server = HttpServer.create( new InetSocketAddress(
                InetAddress.getLoopbackAddress(), 0 ), 0 );
        // One context for "/" sends every path to handle.
        server.createContext( "/", this );
    }
    public void start()
    {
        server.start();
    }
    public void stop() throws IOException
    {
        server.stop( 0 );
    }
    public String getUrl()
    {
        // Uses the port actually bound, which differs from run to run.
        return "http://localhost:" + server.getAddress().getPort();
    }
    public SearchHistory getSearchHistory()
    {
        return history;
    }
    /**
     * @return true for one word of letters or digits, with none of
     *         Lucene's query syntax
     */
    public static boolean isSimpleQuery( String query )
    {
        // One or more letters or digits, except exactly AND, OR or NOT: "hello" passes, while
        // "hous*", "two words" and "" fail.
        return query.matches( "(?!(AND|OR|NOT)$)[\\p{L}\\p{N}]+" );
    }
    /**
     * Searches the selected dictionary.
     */
    public Hits search( String word, boolean updateHistory )
            throws IOException, ParseException
    {
        Dictionary dictionary
                = DictionaryManager.getInstance().getSelectedDictionary();
        // With no selected dictionary the search fails with the localized message rather than
        // returning empty hits.
        if ( dictionary == null ) {
            throw new IOException( ResourceManager.getInstance()
                    .getString( "error.message.nodictionary" ) );
        }
        Hits hits = dictionary.search( word );
        // Only searches with updateHistory add to the history; pages built by getDefinitionPage
        // pass false, so loading them leaves it alone.
        if ( updateHistory ) {
            history.add( word );
        }
        return hits;
    }
    public void handle( HttpExchange exchange ) throws IOException
    {
        String path = exchange.getRequestURI().getPath();
        byte[] page;
        if ( path.endsWith( ".dic" ) ) {
            // Strips the leading "/" and the ".dic" suffix: "/hous*.dic" gives "hous*". getPath
            // has already decoded any percent escapes.
            String query = path.substring( 1, path.length() - 4 );
            page = getDefinitionPage( query ).getBytes( "UTF-8" );
        }
        else if ( path.equals( "/index.html" ) ) {
            // index.html is read from beside ResourceManager, in the org.elranix.resource package.
            InputStream in = ResourceManager.class
                    .getResourceAsStream( "index.html" );
            page = in.readAllBytes();
            in.close();
        }
        else {
            // The -1 length sends the 404 with no body.
            exchange.sendResponseHeaders( 404, -1 );
            exchange.close();
            return;
        }
        exchange.getResponseHeaders()
                .set( "Content-Type", "text/html; charset=UTF-8" );
        // The length is counted in encoded bytes, not characters, so words outside ASCII are sent
        // in full.
        exchange.sendResponseHeaders( 200, page.length );
        OutputStream out = exchange.getResponseBody();
        out.write( page );
        out.close();
    }
    private String getDefinitionPage( String query )
    {
        StringBuffer buffer = new StringBuffer( "<html><body>" );
        // Stays 0 when search throws, so failed and empty searches share one page.
        int found = 0;
        try {
            Hits hits = search( query, false );
            found = hits.length();
            for ( int i = 0; i < found; i++ ) {
                Document doc = hits.doc( i );
                // Words and definitions are escaped before they are placed between tags.
                buffer.append( "<h3>" ).append( escape( doc.get( "word" ) ) );
                buffer.append( "</h3><p>" );
                buffer.append( escape( doc.get( "definition" ) ) );
                buffer.append( "</p>" );
            }
        }
        catch ( Exception e ) {
            // a query that can't be parsed finds nothing
        }
        // Appended only when nothing matched, after the hits loop.
        if ( found == 0 ) {
            buffer.append( ResourceManager.getInstance()
                    .getString( "page.nothing.found" ) );
        }
        return buffer.append( "</body></html>" ).toString();
    }
    private static String escape( String text )
    {
        // The ampersand is replaced first, so the "&" of "&lt;" is not escaped again: "a<b & c"
        // becomes "a&lt;b &amp; c".
        return text.replace( "&", "&amp;" ).replace( "<", "&lt;" );
    }
}
