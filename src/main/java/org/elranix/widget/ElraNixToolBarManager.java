/*
 * Builds the application's tool bar once, at construction, from actions in the application's
 * shared action map, which are looked up by class name as in the menu. The one-argument
 * constructor uses a flat, wrapping style, while the other constructor takes the caller's own SWT
 * style bits.
 */
package org.elranix.widget;

import org.elranix.ElraNix;
import org.elranix.action.ActionMap;
import org.elranix.action.program.BackAction;
import org.elranix.action.program.ForwardAction;
import org.elranix.action.program.QuitAction;
import org.elranix.action.program.SettingsAction;
import org.elranix.action.program.SpeakAction;
import org.elranix.action.program.SpellCheckAction;
import org.elranix.resource.ResourceManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.util.Assert;
import org.eclipse.swt.SWT;

/**
 * Factory for the ElraNix tool bar
 * 
 * @see org.eclipse.jface.action.ToolBarManager
 */
public class ElraNixToolBarManager extends ToolBarManager {

  protected ActionMap actions;
  
  /**
   * 
   * @param application - The main {@link org.elranix.ElraNix} application instance
   */
  public ElraNixToolBarManager(ElraNix application) {
	this(application, SWT.FLAT | SWT.WRAP);
  }
  
  public ElraNixToolBarManager(ElraNix application,int style) {
	super(style);
    Assert.isNotNull(application);
    // The map has to be read before initialize runs, because every entry is looked up in it.
    actions = application.getActionMap();
    initialize();
  }

  /**
   * Initializes this widget for use.
   */
  protected void initialize() {

    ResourceManager.getInstance();
   
    // The order of these adds is the order of the buttons, with separators splitting speech and
    // spelling, navigation, settings and quit.
    add(actions.get(SpeakAction.class.getName()));
    add(actions.get(SpellCheckAction.class.getName()));
    add(new Separator());
    add(actions.get(BackAction.class.getName()));
    add(actions.get(ForwardAction.class.getName()));
    add(new Separator());
    add(actions.get(SettingsAction.class.getName()));
    add(new Separator());
    add(actions.get(QuitAction.class.getName()));
  }
}
