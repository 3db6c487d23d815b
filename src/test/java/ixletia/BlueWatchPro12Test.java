/*
 * Tests the main window against the emulated phone with a saved connection. It covers tracking at
 * start, starting with nothing saved, the Buy item, and the password-guarded Options dialog with a
 * valid value, a non-integer value and a wrong password. Every test builds its own window, which
 * @After stops and disposes.
 */
package ixletia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.prefs.Preferences;

import javax.swing.JDialog;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class BlueWatchPro12Test {
  /**
   * The package node, shared with the wizard and the Options dialog.
   */
  static Preferences prefs = Preferences.userNodeForPackage(BlueWatch11.class);
  BlueWatchPro12 watcher;

  /** the connection as the wizard saves it */
  static void zapisanePolaczenie(String depas) throws Exception {
	prefs.clear();
	prefs.put("dename", "My phone");
	prefs.put("deaddr", Emulator.ADRES_TELEFONU);
	prefs.put("bturl", BTPolaczenieTest.URL);
	prefs.put("delock", "15");
	prefs.put("dewar", "5");
	prefs.put("depas", depas);
  }

  @Before
  public void telefon() throws Exception {
	Emulator.start();
	Emulator.telefon();
	// Stores the transformed password so that Options asks for it.
	zapisanePolaczenie(BTpanel3Desc.zaszyfrujCiag("secret"));
  }

  @After
  public void zamknij() {
	if (watcher.polaczenie != null) {
	  // Stops the tracking so that it does not run on into later tests.
	  watcher.polaczenie.przerwijSzukanie();
	}
	watcher.dispose();
  }

  @Test
  public void startPokazujeNazweWersjeITelefonWZasiegu() throws Exception {
	int przed = Emulator.ile("Polacznony");
	watcher = new BlueWatchPro12();
	assertEquals("BT Watcher Pro  1.6.0", watcher.jMnazwa.getText());
	// Waits up to 20 s for three more Polacznony lines from the phone, then for the status to read
	// present.
	assertTrue(Emulator.czekajNa("Polacznony", przed + 3, 20));
	assertTrue(Okna.czekaj(() -> "My phone: present".equals(watcher.jLStan.getText()), 5));
  }

  @Test
  public void bezZapisanegoPolaczeniaNicNieSledzi() throws Exception {
	prefs.clear();
	watcher = new BlueWatchPro12();
	assertEquals("No connection saved: run the connection wizard first.", watcher.jLStan.getText());
	assertNull(watcher.polaczenie);
  }

  @Test
  public void buyOtwieraStroneZakupu() throws Exception {
	File log = new File("cmd.exe.log");
	log.delete();
	watcher = new BlueWatchPro12();
	Okna.kliknij(watcher.jMIBuy);
	assertTrue(Okna.czekaj(() -> log.exists(), 10));
	// The test environment records the command's arguments in cmd.exe.log, and the window opens
	// the purchase page through that command.
	assertEquals("/C START http://btwatcher.example/buy12pro.html", Files.readString(log.toPath()).trim());
  }

  JDialog otworzOpcje(String haslo) throws Exception {
	watcher = new BlueWatchPro12();
	Okna.kliknij(watcher.jMIOpcje);
	Okna.podajHaslo(haslo);
	return Okna.czekajNaDialog("Options");
  }

  @Test
  public void opcjeZapisujaNoweOpoznienie() throws Exception {
	JDialog opcje = otworzOpcje("secret");
	// The first text field is the lock delay, which is added before the warning field.
	Okna.znajdz(opcje, JTextField.class, null).setText("30");
	Okna.kliknij(opcje, "OK");
	assertTrue(Okna.czekaj(() -> !opcje.isShowing(), 10));
	assertEquals("30", prefs.get("delock", null));
	assertEquals("5", prefs.get("dewar", null));
  }

  @Test
  public void opcjeOdrzucajaWartoscNieCalkowita() throws Exception {
	JDialog opcje = otworzOpcje("secret");
	Okna.znajdz(opcje, JTextField.class, null).setText("abc");
	Okna.kliknij(opcje, "OK");
	// Closes the error message; Options must still be showing and delock must keep 15.
	Okna.kliknij(Okna.czekajNaDialog("Invalid value"), null);
	assertTrue(Okna.czekaj(() -> Okna.dialog("Invalid value") == null, 10));
	assertTrue(opcje.isShowing());
	assertEquals("15", prefs.get("delock", null));
	Okna.kliknij(opcje, "Cancel");
  }

  @Test
  public void zleHasloNieOtwieraOpcji() throws Exception {
	watcher = new BlueWatchPro12();
	Okna.kliknij(watcher.jMIOpcje);
	Okna.podajHaslo("wrong");
	Okna.kliknij(Okna.czekajNaDialog("Incorrect password"), null);
	assertTrue(Okna.czekaj(() -> Okna.dialog("Incorrect password") == null, 10));
	// Gives a wrongly opened Options dialog time to appear before checking that it did not.
	Thread.sleep(500);
	assertNull(Okna.dialog("Options"));
  }
}
