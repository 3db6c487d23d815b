/*
 * Tests BTPolaczenie against the emulated phone: sending Hello.txt found by search or by a given
 * URL, failure on a channel nothing serves, a failing test connection, and tracking a device that
 * is absent.
 */
package ixletia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;

import javax.bluetooth.BluetoothStateException;
import javax.microedition.io.Connection;
import javax.microedition.io.Connector;

import org.junit.BeforeClass;
import org.junit.Test;

public class BTPolaczenieTest {
  /**
   * Channel 1 on the phone's address, with the options BTServicesSearch puts in every URL.
   */
  static final String URL = "btgoep://" + Emulator.ADRES_TELEFONU + ":1;authenticate=false;encrypt=false;master=false";

  @BeforeClass
  public static void telefon() {
	Emulator.start();
	Emulator.telefon();
  }

  @Test
  public void bezArgumentuWysylaHelloDoZnalezionegoTelefonu() throws Exception {
	BTPolaczenie.main(new String[0]);
	assertTrue(Emulator.czekajNa("Phone received Hello.txt: 16 bytes", 5));
	// After this call, BTServicesSearch's static list must hold the phone's URL first.
	assertEquals(URL, BTServicesSearch.serviceFound.elementAt(0));
  }

  @Test
  public void zAdresemWysylaPodTenAdres() throws Exception {
	// Output piles up over all tests, so the count before the call sets the target.
	int przed = Emulator.ile("Phone received Hello.txt: 16 bytes");
	BTPolaczenie.main(new String[] { URL });
	assertTrue(Emulator.czekajNa("Phone received Hello.txt: 16 bytes", przed + 1, 5));
  }

  @Test
  public void adresBezSerwisuKonczySieBledem() throws Exception {
	try {
	  BTPolaczenie.main(new String[] { "btgoep://" + Emulator.ADRES_TELEFONU + ":7;authenticate=false;encrypt=false;master=false" });
	  fail("connected to a channel that nothing serves");
	} catch (IOException e) {
	  // The failure must come from the connection itself, not from the Bluetooth stack.
	  assertFalse(e instanceof BluetoothStateException);
	}
  }

  @Test
  public void nieudanePolaczenieTestoweNieZwracaUrl() throws Exception {
	// this device already holds the phone's port, so the test connection fails
	Connection zajety = Connector.open(URL);
	try {
	  assertNull(new BTPolaczenie().polaczenieTestowe(Emulator.ADRES_TELEFONU, ""));
	} finally {
	  zajety.close();
	}
  }

  @Test
  public void sledzenieBezUrlINieobecnegoUrzadzeniaNieLaczy() {
	BTPolaczenie btp = new BTPolaczenie();
	// 0B10000000FF is an address no emulated device has.
	btp.ustawAdresyPolaczenia(null, "0B10000000FF");
	btp.sprawdzCzyJest();
	assertNull(btp.clientSession);
  }
}
