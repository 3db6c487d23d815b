/*
 * Walks one absence end to end: a warning after dewar, a lock after delock, and presence once the
 * phone returns.
 */
package ixletia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.JTextField;

import org.junit.Test;

public class BlueWatchPro12ZasiegTest {
  @Test
  public void ostrzegaBlokujeRazIWidziTelefonZnowu() throws Exception {
	Emulator.start();
	Emulator.telefon();
	BlueWatchPro12Test.zapisanePolaczenie("");
	// With dewar 2 and delock 4, the test sees both stages within seconds. A 2.5 s gap gives a
	// status of 2 s and a warning.
	BlueWatchPro12Test.prefs.put("dewar", "2");
	File log = new File("rundll32.exe.log");
	log.delete();
	BlueWatchPro12 watcher = new BlueWatchPro12();
	assertTrue(Emulator.czekajNa("Polacznony", 3, 20));
	// no password saved: Options opens at once, and the new lock delay is used
	Okna.kliknij(watcher.jMIOpcje);
	JDialog opcje = Okna.czekajNaDialog("Options");
	Okna.znajdz(opcje, JTextField.class, null).setText("4");
	Okna.kliknij(opcje, "OK");

	Emulator.telefonOdchodzi();
	assertTrue(Okna.czekaj(() -> watcher.jLStan.getText().startsWith("Warning: My phone out of range for 2 s"), 30));
	assertTrue(Okna.czekaj(() -> watcher.jLStan.getText().equals("My phone: out of range for 4 s, workstation locked"), 5));
	Thread.sleep(3000);
	// The test environment records the lock command's arguments in rundll32.exe.log.
	assertEquals("user32.dll,LockWorkStation", Files.readString(log.toPath()).trim());

	Emulator.telefon();
	// Seeing the phone again clears zablokowany, so a later absence would lock again.
	assertTrue(Okna.czekaj(() -> "My phone: present".equals(watcher.jLStan.getText()), 30));
  }
}
