package ixletia;

import java.awt.BorderLayout;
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
	super(new BorderLayout(4, 4));
	add(jLStan, BorderLayout.NORTH);
	add(jCUrzadzenia, BorderLayout.CENTER);
	add(jBSzukaj, BorderLayout.EAST);
  }

  public void addButtonActionListener(ActionListener l) {
	jBSzukaj.addActionListener(l);
  }
}
