/*
 * Main window that watches the device of the saved connection and reacts to its absence. When an
 * address is stored under deaddr, the constructor gives BTPolaczenie the saved URL and address and
 * starts its tracking. It also starts a one-second Swing timer. Each tick reaches actionPerformed
 * and sprawdz, which turns the time since the device was last seen into a status line and, once
 * per absence, a workstation lock. Subclasses supply what the Options and Buy menu items open.
 */
package ixletia;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.prefs.Preferences;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;
import javax.swing.Timer;

/**
 * Glowne okno programu: sledzi urzadzenie z polaczenia zapisanego przez kreator,
 * ostrzega, gdy go nie widac przez "dewar" sekund, i blokuje stacje po "delock" sekundach.
 */
public abstract class BlueWatch11 extends JFrame implements ActionListener {
  JMenu jMnazwa = new JMenu();
  JMenuItem jMIOpcje = new JMenuItem("Options");
  JMenuItem jMIBuy = new JMenuItem("Buy");
  JMenuItem jMIExit = new JMenuItem("Exit");
  JLabel jLStan = new JLabel("", SwingConstants.CENTER);
  BTPolaczenie polaczenie;
  String nazwa;
  /**
   * Set when a lock is issued and cleared when the device is seen again, so one absence locks only
   * once.
   */
  boolean zablokowany = false;

  public BlueWatch11() {
	setDefaultCloseOperation(EXIT_ON_CLOSE);
	JMenuBar menu = new JMenuBar();
	jMnazwa.add(jMIOpcje);
	jMnazwa.add(jMIBuy);
	jMnazwa.add(jMIExit);
	menu.add(jMnazwa);
	setJMenuBar(menu);
	jMIOpcje.addActionListener(this);
	jMIBuy.addActionListener(this);
	jMIExit.addActionListener(this);
	getContentPane().add(jLStan);
	setSize(400, 150);
	nazwa = wczytaj_ustawienia("dename");
	String adres = wczytaj_ustawienia("deaddr");
	if (adres.trim().length() == 0) {
	  jLStan.setText("No connection saved: run the connection wizard first.");
	} else {
	  polaczenie = new BTPolaczenie();
	  polaczenie.ustawAdresyPolaczenia(wczytaj_ustawienia("bturl"), adres);
	  polaczenie.wlaczSledzenie();
	  // The timer exists only when polaczenie was built, so sprawdz never runs with it null.
	  new Timer(1000, this).start();
	}
	setVisible(true);
  }

  public abstract void otworzOpcje();

  public abstract void otworzBuy();

  String wczytaj_ustawienia(String co) {
	return Preferences.userNodeForPackage(BlueWatch11.class).get(co, "");
  }

  /** co sekunde: ile czasu minelo od ostatniego zobaczenia urzadzenia */
  void sprawdz() {
	Preferences prefs = Preferences.userNodeForPackage(BlueWatch11.class);
	// This is integer division, so 4.9 s since last seen counts as 4. The lock threshold is tested
	// first: with delock 15 and dewar 5, a 7 s gap warns and a 15 s gap locks.
	long sekundy = (System.currentTimeMillis() - polaczenie.podajKiedyWidziany()) / 1000;
	if (sekundy >= prefs.getInt("delock", 15)) {
	  jLStan.setText(nazwa + ": out of range for " + sekundy + " s, workstation locked");
	  if (!zablokowany) {
		zablokowany = true;
		zablokuj();
	  }
	} else if (sekundy >= prefs.getInt("dewar", 5)) {
	  jLStan.setText("Warning: " + nazwa + " out of range for " + sekundy + " s");
	} else {
	  jLStan.setText(nazwa + ": present");
	  zablokowany = false;
	}
  }

  void zablokuj() {
	try {
	  Runtime.getRuntime().exec("rundll32.exe user32.dll,LockWorkStation");
	} catch (IOException e) {
	  System.out.println("Cannot_lock_workstation");
	}
  }

  /** true, jesli nie zapisano hasla albo uzytkownik podal poprawne */
  public boolean sprawdzHasloBezPotwierdzania() {
	String depas = wczytaj_ustawienia("depas");
	if (depas.trim().length() == 0) {
	  return true;
	}
	// The stored value is the zaszyfrujCiag form of the password, so the typed one is transformed
	// the same way before comparing.
	return depas.equals(BTpanel3Desc.zaszyfrujCiag(BTpanel3Desc.zapytajOHaslo()));
  }

  public void bledneHaslo() {
	JOptionPane.showMessageDialog(this, "Sorry, your password is incorrect ", "Incorrect password", JOptionPane.ERROR_MESSAGE);
  }

  public void actionPerformed(ActionEvent e) {
	if (e.getSource() == jMIOpcje) {
	  otworzOpcje();
	} else if (e.getSource() == jMIBuy) {
	  otworzBuy();
	} else if (e.getSource() == jMIExit) {
	  System.exit(0);
	} else {
	  sprawdz();
	}
  }
}
