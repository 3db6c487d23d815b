/*
 * Searches before and after the phone comes into range. The first run needs no phone started yet
 * in this JVM, and the second must find exactly the phone's URL, printed on its own line.
 */
package ixletia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BTServicesSearchTest {
  @Test
  public void znajdujeUslugeObexTelefonuTylkoGdyJestWZasiegu() throws Exception {
	Emulator.start();
	BTServicesSearch.main(new String[0]);
	assertTrue(BTServicesSearch.serviceFound.isEmpty());

	Emulator.telefon();
	BTServicesSearch.main(new String[0]);
	assertEquals(1, BTServicesSearch.serviceFound.size());
	assertEquals(BTPolaczenieTest.URL, BTServicesSearch.serviceFound.elementAt(0));
	assertTrue(Emulator.wydruk().contains("\n" + BTPolaczenieTest.URL));
  }
}
