/*
 * Runs the device-search page. Search refills the shared FindBTDev, which also serves as the combo
 * box model, and Next is allowed only while it holds a device. Leaving the page stores the chosen
 * device's address under btaddr for the next page to read.
 */
package ixletia;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.prefs.Preferences;

import javax.swing.DefaultComboBoxModel;
import javax.swing.SwingUtilities;

/**
 * Strona kreatora z wyborem urzadzenia: wyszukuje urzadzenia przez FindBTDev
 * i zapisuje adres wybranego jako "btaddr".
 */
public class BTpanel2Desc extends WizardPanelDescriptor implements ActionListener {
  public static final String IDENTIFIER = "CONNECTION_CHOOSE_PANEL";
  BTpanel2 panel2 = new BTpanel2();
  FindBTDev fbt;

  public BTpanel2Desc(FindBTDev f) {
	fbt = f;
	setPanelDescriptorIdentifier(IDENTIFIER);
	setPanelComponent(panel2);
	panel2.addButtonActionListener(this);
  }

  public Object getNextPanelDescriptor() {
	return BTpanel3Desc.IDENTIFIER;
  }

  public void aboutToDisplayPanel() {
	getWizard().setBackButtonEnabled(false);
	// Back stays off on the first page. Returning here with devices already found keeps Next
	// usable.
	getWizard().setNextFinishButtonEnabled(fbt.getSize() > 0);
  }

  public void aboutToHidePanel() {
	BTUrzadzenie wybrane = (BTUrzadzenie) fbt.getSelectedItem();
	// This is the package's one node, the same one BTpanel3 reads btaddr from.
	Preferences.userNodeForPackage(BTpanel3Desc.class).put("btaddr", wybrane.getAddress());
  }

  public void actionPerformed(ActionEvent e) {
	panel2.jBSzukaj.setEnabled(false);
	getWizard().setNextFinishButtonEnabled(false);
	panel2.jCUrzadzenia.setModel(new DefaultComboBoxModel());
	panel2.jLStan.setText("Searching...");
	// findDevices blocks until the inquiry ends, so it runs off the event thread and the results
	// reach the widgets through invokeLater.
	new Thread("BT Search") {
	  public void run() {
		fbt.findDevices();
		SwingUtilities.invokeLater(new Runnable() {
		  public void run() {
			boolean znalezione = fbt.getSize() > 0;
			if (znalezione) {
			  panel2.jCUrzadzenia.setModel(fbt);
			}
			panel2.jLStan.setText(znalezione ? "Devices found: " + fbt.getSize() : "No devices found.");
			panel2.jBSzukaj.setEnabled(true);
			getWizard().setNextFinishButtonEnabled(znalezione);
		  }
		});
	  }
	}.start();
  }
}
