/*
 * Form page for creating a connection. It shows the device address chosen on the previous page and
 * collects a connection name, a password typed twice, and whether to test the connection and use
 * soft locking. Its descriptor reads these through the getters, attaches the Create listener and
 * uses the show methods to report the outcome.
 */
package ixletia;

import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

/**
 * Panel strony kreatora, na ktorej zaklada sie polaczenie z wybranym urzadzeniem.
 */
public class BTpanel3 extends JPanel {
  JLabel jLAdres = new JLabel();
  JTextField jTNazwaPolaczenia = new JTextField(20);
  JPasswordField jPHaslo1 = new JPasswordField();
  JPasswordField jPHaslo2 = new JPasswordField();
  JCheckBox jCTestuj = new JCheckBox("Test the connection", true);
  JCheckBox jCSoftLocking = new JCheckBox("Soft locking");
  JButton jBUtworz = new JButton("Create");
  JProgressBar jPBPostep = new JProgressBar();
  String adres = "";

  public BTpanel3() {
	super(new GridLayout(0, 2, 4, 4));
	add(new JLabel("Device address:"));
	add(jLAdres);
	add(new JLabel("Connection name:"));
	add(jTNazwaPolaczenia);
	add(new JLabel("Deactivation password:"));
	add(jPHaslo1);
	add(new JLabel("Confirm password:"));
	add(jPHaslo2);
	add(jCTestuj);
	add(jCSoftLocking);
	add(jBUtworz);
	add(jPBPostep);
	jPBPostep.setIndeterminate(true);
	// The indeterminate bar stays hidden until work starts.
	jPBPostep.setVisible(false);
  }

  public void addButtonActionListener(ActionListener l) {
	jBUtworz.addActionListener(l);
  }

  /**
   * Pass false while work runs: Create is disabled and the progress bar is shown. Passing true
   * reverses both.
   */
  public void setActivejBUtworz(boolean b) {
	jBUtworz.setEnabled(b);
	jPBPostep.setVisible(!b);
  }

  public void pokazPostepLaczenia(boolean b) {
	jPBPostep.setVisible(b);
  }

  public boolean getCheckBoxStatus() {
	return jCTestuj.isSelected();
  }

  public boolean czySoftLocking() {
	return jCSoftLocking.isSelected();
  }

  public String podajAdres() {
	return adres;
  }

  /** wczytuje adres urzadzenia wybranego na poprzedniej stronie */
  public void wczytaj_ustawienia() {
	// The address is empty when none was stored, because the default is "".
	adres = wczytaj_domyslne_ustawienia("btaddr");
	jLAdres.setText(adres);
  }

  public String wczytaj_domyslne_ustawienia(String co) {
	// Every class in the package maps to the same node, so this reads what the search page wrote.
	return Preferences.userNodeForPackage(BTpanel3.class).get(co, "");
  }

  public void pokazZePolaczenieZalozone(String nazwa) {
	JOptionPane.showMessageDialog(this, "New connection: " + nazwa + " created", "Connection created.", JOptionPane.INFORMATION_MESSAGE);
  }

  public void pokazZePolaczenieNieZalozone(String nazwa) {
	JOptionPane.showMessageDialog(this, "Cannot connect to the device, connection: " + nazwa + " not created", "Connection not created.", JOptionPane.ERROR_MESSAGE);
  }
}
