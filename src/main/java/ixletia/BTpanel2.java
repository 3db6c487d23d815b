/*
 * Search page of the wizard: a status label, a device list and a Search button, stacked in one
 * column. Its descriptor registers the button listener and fills the list.
 */
package ixletia;

import java.awt.GridLayout;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Panel strony kreatora, na ktorej wyszukuje sie i wybiera urzadzenie.
 */
public class BTpanel2 extends JPanel {
  JButton jBSzukaj = new JButton("Search");
  JComboBox jCUrzadzenia = new JComboBox();
  JLabel jLStan = new JLabel("Press Search to find devices in range.");

  public BTpanel2() {
	super(new GridLayout(0, 1, 4, 4));
	add(jLStan);
	add(jCUrzadzenia);
	add(jBSzukaj);
  }

  public void addButtonActionListener(ActionListener l) {
	jBSzukaj.addActionListener(l);
  }
}
