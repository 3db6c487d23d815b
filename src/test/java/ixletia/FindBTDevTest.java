/*
 * Tests FindBTDev against the emulated phone: test connections, tracking, the slow connection
 * path, and restarting an inquiry after a failed start.
 */
package ixletia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** by name: the test whose inquiry must start goes first, before others leave one running */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FindBTDevTest {
  static final String NIEOBECNY = "0B10000000FF";
  FindBTDev fbt;

  @Before
  public void telefon() {
	Emulator.start();
	Emulator.telefon();
	fbt = new FindBTDev();
  }

  @Test
  public void polaczenieTestoweTylkoZObecnymTelefonem() {
	assertEquals(-1, fbt.utworzPolaczenieTestowe(NIEOBECNY));
	assertEquals(0, fbt.utworzPolaczenieTestowe(Emulator.ADRES_TELEFONU));
	assertNotNull(fbt.sconn);
	fbt.zamknijPolaczenie();
  }

  @Test
  public void sledzenieWidziTelefonABrakSerwisuToBrakPolaczenia() throws Exception {
	// The phone does not serve channel 7, so the quick connection fails and leaves sconn null.
	assertFalse(fbt.utworzSzybkiePolaczenie("btgoep://" + Emulator.ADRES_TELEFONU + ":7;authenticate=false;encrypt=false;master=false"));
	assertNull(fbt.sconn);

	fbt.ustawAdresPolaczenia(BTPolaczenieTest.URL, false, false);
	long przed = fbt.podajKiedyWidziany();
	// The pause makes the new timestamp strictly later.
	Thread.sleep(10);
	fbt.sprawdzCzyJest();
	assertTrue(fbt.podajKiedyWidziany() > przed);
	fbt.zamknijPolaczenie();
  }

  @Test
  public void wolnePolaczenieBezZnalezionegoSerwisuSieNieUdaje() {
	// the search after an inquiry asks for OBEX File Transfer, which the phone does not serve
	fbt.ustawSledzonyAdres(Emulator.ADRES_TELEFONU);
	assertFalse(fbt.utworzWolnePolaczenie());
  }

  /**
   * Under NAME_ASCENDING, poNieudanym sorts before polaczenie because 'N' precedes 'l', so this
   * test runs first.
   */
  @Test(timeout = 20000)
  public void poNieudanymStarcieOdpytywanieRuszaZnowu() {
	FindBTDev inny = new FindBTDev();
	assertTrue(inny.startInquiry());
	// While the other instance's inquiry runs, a second one cannot start. Once that inquiry is
	// cancelled, findDevices finds exactly the phone.
	assertFalse(fbt.startInquiry());
	inny.przerwijInquiry();
	fbt.findDevices();
	assertEquals(1, fbt.getSize());
  }
}
