/*
 * Drives the connection wizard through its widgets against the emulated phone. It covers searching
 * for and choosing the phone, creating a connection with and without a test, rejecting mismatched
 * passwords and a wrong old password, and going Back and then Finish. Each test starts from an
 * empty preferences node and a fresh wizard, and the asserts read back the keys the wizard saves.
 */
package ixletia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.prefs.Preferences;

import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Test;

public class KreatorPolaczeniaTest {
  static final String ADRES = Emulator.ADRES_TELEFONU;
  /**
   * The package node, the one the wizard writes to.
   */
  Preferences prefs = Preferences.userNodeForPackage(BTpanel3Desc.class);
  Wizard wizard;
  BTpanel2Desc wybor;
  BTpanel3Desc tworzenie;

  @Before
  public void kreator() throws Exception {
	Emulator.start();
	Emulator.telefon();
	prefs.clear();
	wizard = KreatorPolaczenia.utworzKreator();
	wybor = (BTpanel2Desc) wizard.strony.get(BTpanel2Desc.IDENTIFIER);
	tworzenie = (BTpanel3Desc) wizard.strony.get(BTpanel3Desc.IDENTIFIER);
	// The wizard is shown on the event thread, as its later clicks are.
	SwingUtilities.invokeAndWait(() -> wizard.setVisible(true));
  }

  /** searches, chooses the phone and goes on to the create panel */
  void wybierzTelefon() throws Exception {
	// Next is off until a search finds something.
	assertFalse(wizard.jBNext.isEnabled());
	Okna.kliknij(wybor.panel2.jBSzukaj);
	assertTrue(Okna.czekaj(() -> wizard.jBNext.isEnabled(), 30));
	// The list shows the phone as its name and address.
	assertEquals("EmuDevice" + ADRES + " (" + ADRES + ")", wybor.panel2.jCUrzadzenia.getSelectedItem().toString());
	// Leaving the search page stores btaddr before the create page loads it.
	SwingUtilities.invokeAndWait(() -> wizard.jBNext.doClick());
  }

  void utworz(String haslo1, String haslo2, boolean testuj) {
	BTpanel3 panel = tworzenie.panel3;
	panel.jTNazwaPolaczenia.setText("My phone");
	panel.jPHaslo1.setText(haslo1);
	panel.jPHaslo2.setText(haslo2);
	panel.jCTestuj.setSelected(testuj);
	Okna.kliknij(panel.jBUtworz);
  }

  @Test
  public void wyszukujeIWybieraTelefon() throws Exception {
	wybierzTelefon();
	assertSame(tworzenie, wizard.biezaca);
	assertEquals(ADRES, prefs.get("btaddr", null));
	assertEquals(ADRES, tworzenie.panel3.podajAdres());
	// The create page is last, so the button reads Finish.
	assertEquals("Finish", wizard.jBNext.getText());
  }

  @Test
  public void tworzyPolaczenieTestujacTelefon() throws Exception {
	wybierzTelefon();
	int przed = Emulator.ile("Phone received btwatchersecret.txt: 12 bytes");
	utworz("secret", "secret", true);
	Okna.kliknij(Okna.czekajNaDialog("Connection created."), null);
	assertTrue(Okna.czekaj(() -> wizard.jBNext.isEnabled(), 10));
	// A tested connection makes the phone receive a 12-byte file.
	assertTrue(Emulator.czekajNa("Phone received btwatchersecret.txt: 12 bytes", przed + 1, 5));
	assertEquals("My phone", prefs.get("dename", null));
	assertEquals(ADRES, prefs.get("deaddr", null));
	assertEquals(BTPolaczenieTest.URL, prefs.get("bturl", null));
	assertEquals("15", prefs.get("delock", null));
	assertEquals("5", prefs.get("dewar", null));
	assertEquals(BTpanel3Desc.zaszyfrujCiag("secret"), prefs.get("depas", null));
	// With no changes in Options, the defaults 15 and 5 are saved, and slocking is false because
	// the box was not ticked.
	assertEquals("false", prefs.get("slocking", null));
  }

  @Test
  public void bezTestuZapisujeNieLaczacSieZTelefonem() throws Exception {
	wybierzTelefon();
	int przed = Emulator.ile("Phone received");
	utworz("", "", false);
	Okna.kliknij(Okna.czekajNaDialog("Connection created."), null);
	assertTrue(Okna.czekaj(() -> wizard.jBNext.isEnabled(), 10));
	assertEquals(ADRES, prefs.get("deaddr", null));
	assertEquals("", prefs.get("depas", null));
	// With the test off, the phone receives nothing.
	assertEquals(przed, Emulator.ile("Phone received"));
  }

  @Test
  public void rozneHaslaNicNieZapisuja() throws Exception {
	wybierzTelefon();
	utworz("secret", "other", true);
	Okna.kliknij(Okna.czekajNaDialog("Password mismatch"), null);
	assertTrue(Okna.czekaj(() -> tworzenie.panel3.jBUtworz.isEnabled(), 10));
	assertNull(prefs.get("dename", null));
	// Nothing is saved, so Finish stays unavailable.
	assertFalse(wizard.jBNext.isEnabled());
  }

  @Test
  public void zleStareHasloNicNieZapisuje() throws Exception {
	prefs.put("depas", BTpanel3Desc.zaszyfrujCiag("old"));
	wybierzTelefon();
	utworz("secret", "secret", false);
	// An existing password must be given before anything changes, and a wrong one leaves the old
	// value.
	Okna.podajHaslo("wrong");
	Okna.kliknij(Okna.czekajNaDialog("Incorrect password"), null);
	assertTrue(Okna.czekaj(() -> tworzenie.panel3.jBUtworz.isEnabled(), 10));
	assertNull(prefs.get("dename", null));
	assertEquals(BTpanel3Desc.zaszyfrujCiag("old"), prefs.get("depas", null));
  }

  @Test
  public void wsteczWracaDoWyboruAFinishZamykaKreator() throws Exception {
	wybierzTelefon();
	SwingUtilities.invokeAndWait(() -> wizard.jBBack.doClick());
	assertSame(wybor, wizard.biezaca);
	// Back re-enters the search page, which re-enables Next because its earlier results remain.
	assertTrue(wizard.jBNext.isEnabled());
	SwingUtilities.invokeAndWait(() -> wizard.jBNext.doClick());
	utworz("", "", false);
	Okna.kliknij(Okna.czekajNaDialog("Connection created."), null);
	assertTrue(Okna.czekaj(() -> wizard.jBNext.isEnabled(), 10));
	SwingUtilities.invokeAndWait(() -> wizard.jBNext.doClick());
	// Finish disposes the wizard, so it is no longer displayable.
	assertFalse(wizard.isDisplayable());
  }
}
