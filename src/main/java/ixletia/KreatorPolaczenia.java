/*
 * Builds the two-page connection wizard, device choice then connection creation, and shows it.
 * Closing the wizard by any route ends the program.
 */
package ixletia;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Uruchamia kreator polaczenia: wybor urzadzenia, potem zalozenie polaczenia.
 */
public class KreatorPolaczenia {
  static Wizard utworzKreator() {
	// Both page descriptors share this one FindBTDev.
	FindBTDev fbt = new FindBTDev();
	Wizard wizard = new Wizard();
	wizard.registerWizardPanel(new BTpanel2Desc(fbt));
	wizard.registerWizardPanel(new BTpanel3Desc(fbt));
	wizard.setCurrentPanel(BTpanel2Desc.IDENTIFIER);
	return wizard;
  }

  public static void main(String[] args) {
	Wizard wizard = utworzKreator();
	wizard.addWindowListener(new WindowAdapter() {
	  public void windowClosed(WindowEvent e) {
		System.exit(0);
	  }
	});
	wizard.setVisible(true);
  }
}
