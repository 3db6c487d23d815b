package ixletia;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ZnajdzWszystkoTest {
  @Test
  public void szukaBezPrzerwyRundaPoRundzie() {
	Emulator.start();
	Emulator.telefon();
	Thread skaner = new Thread() {
	  public void run() {
		ZnajdzWszystko.main(new String[0]);
	  }
	};
	skaner.setDaemon(true);
	skaner.start();
	assertTrue(Emulator.czekajNa("0 Found " + Emulator.ADRES_TELEFONU + " : EmuDevice" + Emulator.ADRES_TELEFONU, 3, 60));
	assertTrue(Emulator.ile("inqCompleted  urzadzen 1") >= 2);
  }
}
