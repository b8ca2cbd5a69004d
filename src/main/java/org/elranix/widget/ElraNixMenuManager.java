/*
 * Builds the application's menu bar from three submenus (program, dictionary and help), filling
 * them with actions taken from the application's shared action map by class name and labelling
 * them with strings from the resource manager. The dictionary submenu is kept in a field so that
 * it can be rebuilt. A listener registered with the dictionary manager calls refreshDictionaryMenu
 * on each update event, which recreates one checkable entry per dictionary and marks the selected
 * one.
 */
package org.elranix.widget;

import java.util.Iterator;

import org.elranix.ElraNix;
import org.elranix.action.ActionMap;
import org.elranix.action.dictionary.RefreshDictionariesAction;
import org.elranix.action.dictionary.SetDictionaryAction;
import org.elranix.action.help.AboutAction;
import org.elranix.action.program.BackAction;
import org.elranix.action.program.ForwardAction;
import org.elranix.action.program.QuitAction;
import org.elranix.action.program.SearchAction;
import org.elranix.action.program.SettingsAction;
import org.elranix.action.program.SpeakAction;
import org.elranix.action.program.SpellCheckAction;
import org.elranix.dictionary.Dictionary;
import org.elranix.dictionary.DictionaryEvent;
import org.elranix.dictionary.DictionaryListener;
import org.elranix.dictionary.DictionaryManager;
import org.elranix.resource.ResourceManager;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.JFacePreferences;
import org.eclipse.jface.util.Assert;

/**
 * Factory for ElraNix Menus
 * 
 * @see org.eclipse.jface.action.MenuManager
 */
public class ElraNixMenuManager extends MenuManager {

	protected ActionMap actions;
	private ElraNix application;
	private ResourceManager resources;
	/**
	 * Stays null until createDictionaryMenu runs, and refreshDictionaryMenu does nothing while it
	 * is null.
	 */
	private MenuManager dictionaryMenu;
	
	/**
	 * 
	 * @param application - The main {@link org.elranix.ElraNix} application instance
	 */
	public ElraNixMenuManager(ElraNix application) {
		Assert.isNotNull(application);
		this.application = application;  
		this.actions = application.getActionMap();
		this.resources = ResourceManager.getInstance();
		initialize();
	}

	/**
	 * Initializes this widget for use.
	 */
	protected void initialize() {

//		 Program Menu
		add(createProgramMenu());
		
		//Dictionary Menu
		add(createDictionaryMenu());
		
		//Help Menu
		add(createHelpMenu());

		DictionaryManager manager = DictionaryManager.getInstance();
		// This is registered after the three menus are built, so the dictionary submenu field is
		// already set when an event arrives. Only update events rebuild the menu; change events do
		// nothing.
		manager.addDictionaryListener(new DictionaryListener() {
			public void dictionaryUpdated(DictionaryEvent event) {
				refreshDictionaryMenu();
			}
			public void dictionaryChanged(DictionaryEvent event) {
			}
			
		});
	}

	/**
	 * The "program" menu
	 * @return the program menu
	 */
	protected MenuManager createProgramMenu() {

		String menuString = resources.getString("menu.program");
		MenuManager programMenu = new MenuManager(menuString);

		//Actions are looked up by the name of their class.
		programMenu.add(actions.get(SearchAction.class.getName()));
		programMenu.add(actions.get(SpellCheckAction.class.getName()));
		programMenu.add(actions.get(SpeakAction.class.getName()));
		programMenu.add(new Separator());
		programMenu.add(actions.get(BackAction.class.getName()));
		programMenu.add(actions.get(ForwardAction.class.getName()));
		programMenu.add(new Separator());
		programMenu.add(actions.get(SettingsAction.class.getName()));
		programMenu.add(new Separator());
		programMenu.add(actions.get(QuitAction.class.getName()));
		return programMenu;
	}

	protected MenuManager createDictionaryMenu() {
		String menuString = resources.getString("menu.dictionary");
		// The field is set before the refresh call so that the refresh fills this menu instead of
		// returning early on null.
		dictionaryMenu = new MenuManager(menuString);
		refreshDictionaryMenu();
		return dictionaryMenu;
	}
	public void refreshDictionaryMenu() {
		if (dictionaryMenu != null) {
			// Clearing first keeps repeated updates from stacking duplicate entries. The group
			// marker is then added again so that appendToGroup below has its named anchor.
			dictionaryMenu.removeAll();
			dictionaryMenu.add(new GroupMarker("dictionary"));
			IPreferenceStore ps = JFacePreferences.getPreferenceStore();
			String id = ps.getString("default.dictionary");
			DictionaryManager manager = DictionaryManager.getInstance();
			Dictionary def = manager.getDictionary(id);
			// A saved id that names no known dictionary is treated as if there were no default.
			if(def==null) {
				id = null;
			}
			for (Iterator it=manager.getDictionaries();it.hasNext();) {
				Dictionary dic = (Dictionary) it.next();
				IAction setDictionary = new SetDictionaryAction(application,
						dic);
				// Without a valid default, the first dictionary becomes selected
				if(id==null) {
					// For example, if the saved id is "x" and no dictionary "x" exists, id becomes
					// null, so the first dictionary returned takes over as id and is checked. Each
					// later dictionary is compared against that id.
					id = dic.getId();
				}
				if(id.equals(dic.getId())) {
					// Only the matching entry is checked and reported to the manager as selected.
					// With no dictionaries at all, nothing is selected and the menu holds only the
					// separator and the refresh action.
					manager.setSelectedDictionary(id);
					setDictionary.setChecked(true);
				}
				dictionaryMenu.appendToGroup("dictionary", setDictionary);
			}
			dictionaryMenu.add(new Separator());
			dictionaryMenu.add(actions.get(RefreshDictionariesAction.class.getName()));
		}
	}

	protected MenuManager createHelpMenu() {

		String menuString = resources.getString("menu.help");
		MenuManager helpMenu = new MenuManager(menuString);
		helpMenu.add(actions.get(AboutAction.class.getName()));

		return helpMenu;
	}
}
