/*
 * Tests ZnajdzWszystko against an emulated phone. One test checks that a startInquiry refused
 * while another instance's inquiry runs does not stop a later findDevices. The other runs main on
 * its own thread and reads its printed output.
 */
package ixletia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** by name: the scanner of main runs until the JVM ends, so its test goes last */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ZnajdzWszystkoTest {
  @Test(timeout = 20000)
  public void poNieudanymStarcieOdpytywanieRuszaZnowu() {
	Emulator.start();
	Emulator.telefon();
	ZnajdzWszystko z = new ZnajdzWszystko();
	ZnajdzWszystko inny = new ZnajdzWszystko();
	assertTrue(inny.startInquiry());
	assertFalse(z.startInquiry());
	// Ending the other inquiry lets findDevices on z start its own.
	inny.przerwijInquiry();
	z.findDevices();
	assertEquals(1, z.ileZnalezionych());
  }

  @Test
  public void szukaBezPrzerwyRundaPoRundzie() {
	Emulator.start();
	Emulator.telefon();
	Thread skaner = new Thread() {
	  public void run() {
		ZnajdzWszystko.main(new String[0]);
	  }
	};
	// The thread is a daemon because main never returns, and a non-daemon thread would keep the
	// JVM from exiting after the tests.
	skaner.setDaemon(true);
	skaner.start();
	assertTrue(Emulator.czekajNa("0 Found " + Emulator.ADRES_TELEFONU + " : EmuDevice" + Emulator.ADRES_TELEFONU, 3, 60));
	assertTrue(Emulator.ile("inqCompleted  urzadzen 1") >= 2);
  }
}
