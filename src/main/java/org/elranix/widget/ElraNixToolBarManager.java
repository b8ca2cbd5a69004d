package org.elranix.widget;

import org.elranix.ElraNix;
import org.elranix.action.ActionMap;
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
    actions = application.getActionMap();
    initialize();
  }

  /**
   * Initializes this widget for use.
   */
  protected void initialize() {

    ResourceManager.getInstance();
   
    add(actions.get((speakActionClass == null ? speakActionClass = classForName("org.elranix.action.program.SpeakAction"):speakActionClass).getName()));
    add(actions.get((spellCheckActionClass == null ? spellCheckActionClass = classForName("org.elranix.action.program.SpellCheckAction"):spellCheckActionClass).getName()));
    add(new Separator());
    add(actions.get((backActionClass == null ? backActionClass = classForName("org.elranix.action.program.BackAction"):backActionClass).getName()));
    add(actions.get((forwardActionClass == null ? forwardActionClass = classForName("org.elranix.action.program.ForwardAction"):forwardActionClass).getName()));
    add(new Separator());
    add(actions.get((settingsActionClass == null ? settingsActionClass = classForName("org.elranix.action.program.SettingsAction"):settingsActionClass).getName()));
    add(new Separator());
    add(actions.get((quitActionClass == null ? quitActionClass = classForName("org.elranix.action.program.QuitAction"):quitActionClass).getName()));
  }

	static  Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
  //Cache
  static Class speakActionClass;
  static Class spellCheckActionClass;
  static Class backActionClass;
  static Class forwardActionClass;
  static Class settingsActionClass;
  static Class quitActionClass;
}
