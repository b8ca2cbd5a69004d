/*
 * Opens a one-page preference dialog for the dictionary folder and rereads the dictionaries once
 * the user accepts. The page edits the shared JFace preference store, so the path the user picks
 * is the one DictionaryManager.load reads next.
 */
package org.elranix.action.program;

import org.elranix.ElraNix;
import org.elranix.action.BaseAction;
import org.elranix.dictionary.DictionaryManager;
import org.elranix.resource.ResourceManager;
import org.eclipse.jface.preference.DirectoryFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.JFacePreferences;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.jface.window.Window;

public class SettingsAction extends BaseAction {
    public SettingsAction( ElraNix application )
    {
        super( application );
    }
    public void run()
    {
        ResourceManager resources = ResourceManager.getInstance();
        final String label = resources.getString( "label.dictionary.path" );
        // GRID lays each field editor out in a grid of label and control columns; the page has a
        // single field.
        FieldEditorPreferencePage page = new FieldEditorPreferencePage(
                resources.getString( "label.settings" ),
                FieldEditorPreferencePage.GRID ) {
            protected void createFieldEditors()
            {
                // Bound to dictionary.path, the same key DictionaryManager.load reads; the default
                // is the relative folder "dictionaries".
                addField( new DirectoryFieldEditor( "dictionary.path",
                        label, getFieldEditorParent() ) );
            }
        };
        PreferenceManager manager = new PreferenceManager();
        // A single root node, so the dialog shows just this page.
        manager.addToRoot( new PreferenceNode( "dictionary", page ) );
        PreferenceDialog dialog
                = new PreferenceDialog( application.getShell(), manager );
        // the dialog saves the store when OK is pressed
        dialog.setPreferenceStore( JFacePreferences.getPreferenceStore() );
        // Only OK reloads the folder; Cancel leaves the store unsaved and the dictionaries loaded
        // as they were.
        if ( dialog.open() == Window.OK ) {
            DictionaryManager.getInstance().refresh();
        }
    }
}
