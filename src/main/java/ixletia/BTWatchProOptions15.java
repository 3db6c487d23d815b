/*
 * Modal dialog that edits the lock and warning delays kept under delock and dewar. It opens with
 * the stored values, defaulting to 15 and 5. OK writes both back only when both parse as integers,
 * and Cancel closes it with nothing changed.
 */
package ixletia;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * Okno opcji: opoznienie blokady (delock) i ostrzezenia (dewar) w sekundach.
 */
public class BTWatchProOptions15 extends JDialog implements ActionListener {
  JTextField jTBlokada = new JTextField(6);
  JTextField jTOstrzezenie = new JTextField(6);
  JButton jBOk = new JButton("OK");
  JButton jBAnuluj = new JButton("Cancel");
  /**
   * userNodeForPackage gives one node per package, so this is the same node the main window reads
   * delock and dewar from.
   */
  Preferences prefs = Preferences.userNodeForPackage(BTWatchProOptions15.class);

  public BTWatchProOptions15(BlueWatchPro12 okno) {
	super(okno, "Options", true);
	getContentPane().setLayout(new GridLayout(0, 2, 4, 4));
	add(new JLabel("Lock after (s):"));
	add(jTBlokada);
	add(new JLabel("Warn after (s):"));
	add(jTOstrzezenie);
	add(jBOk);
	add(jBAnuluj);
	jTBlokada.setText(prefs.get("delock", "15"));
	jTOstrzezenie.setText(prefs.get("dewar", "5"));
	jBOk.addActionListener(this);
	jBAnuluj.addActionListener(this);
	pack();
	setLocationRelativeTo(okno);
  }

  public void actionPerformed(ActionEvent e) {
	if (e.getSource() == jBOk) {
	  try {
		// Both values are parsed before anything is stored, so one bad field keeps both old values
		// and the dialog stays open.
		int blokada = Integer.parseInt(jTBlokada.getText().trim());
		int ostrzezenie = Integer.parseInt(jTOstrzezenie.getText().trim());
		prefs.put("delock", "" + blokada);
		prefs.put("dewar", "" + ostrzezenie);
	  } catch (NumberFormatException ex) {
		JOptionPane.showMessageDialog(this, "Please enter whole numbers of seconds.", "Invalid value", JOptionPane.ERROR_MESSAGE);
		return;
	  }
	}
	dispose();
  }
}
