/*
 * Reads one dictionary file into an in-memory Lucene index and answers Lucene queries against the
 * word field. The constructor parses each line into a document with an analyzed word and a
 * stored-only definition, closes the writer, and only then opens a read-only searcher on the
 * directory. Index and query share one analyzer, so a query term is split and lowercased exactly
 * as the indexed words were.
 */
package org.elranix.dictionary;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Collections;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.queryParser.ParseException;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.Hits;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Searcher;
import org.apache.lucene.store.RAMDirectory;
import org.apache.lucene.util.Version;

/**
 * One dictionary: the entries of a UTF-8 file named &lt;id&gt;.txt, a line
 * an entry, <code>word&lt;TAB&gt;definition</code>, indexed in memory.
 */
public class Dictionary {
    // no stop words: "a" and "the" are words to look up too
    private static final Analyzer ANALYZER = new StandardAnalyzer(
            Version.LUCENE_29, Collections.emptySet() );

    /**
     * The file name without ".txt", also used as the dictionary's key in DictionaryManager and as
     * the text of its menu item.
     */
    private String id;
    /**
     * Opened once, after every entry is written; later searches reuse it.
     */
    private Searcher searcher;

    public Dictionary( File file ) throws IOException
    {
        String name = file.getName();
        // Assumes the name ends in ".txt", which DictionaryManager.load checks first:
        // "english.txt" gives the id "english".
        id = name.substring( 0, name.length() - ".txt".length() );

        RAMDirectory directory = new RAMDirectory();
        // The true flag creates a fresh index; UNLIMITED indexes every token of a long word field.
        IndexWriter writer = new IndexWriter( directory, ANALYZER, true,
                IndexWriter.MaxFieldLength.UNLIMITED );
        BufferedReader reader = new BufferedReader( new InputStreamReader(
                new FileInputStream( file ), "UTF-8" ) );
        try {
            String line;
            while ( ( line = reader.readLine() ) != null ) {
                int tab = line.indexOf( '\t' );
                // A line with no tab, or one starting with a tab and so having an empty word, is
                // skipped; a later tab stays part of the definition.
                if ( tab > 0 ) {
                    Document doc = new Document();
                    // Analyzed, so queries on the word field match its tokens.
                    doc.add( new Field( "word", line.substring( 0, tab ),
                            Field.Store.YES, Field.Index.ANALYZED ) );
                    // Stored but not indexed: the definition is returned with a hit but never
                    // searched.
                    doc.add( new Field( "definition",
                            line.substring( tab + 1 ),
                            Field.Store.YES, Field.Index.NO ) );
                    writer.addDocument( doc );
                }
            }
        }
        finally {
            // Both close even if reading fails; closing the writer commits the documents, which
            // the searcher below needs in order to see them.
            reader.close();
            writer.close();
        }
        // The true flag opens the index read-only.
        searcher = new IndexSearcher( directory, true );
    }
    public String getId()
    {
        return id;
    }
    /**
     * @param query a Lucene query on the words, such as "hous*" or "helo~"
     */
    public Hits search( String query ) throws IOException, ParseException
    {
        // A new parser for each call; terms without a field prefix go to "word", analyzed like the
        // index.
        QueryParser parser
                = new QueryParser( Version.LUCENE_29, "word", ANALYZER );
        return searcher.search( parser.parse( query ) );
    }
}
