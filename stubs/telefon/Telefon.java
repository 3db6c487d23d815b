/*
 * Stand-in for the phone: an emulated, discoverable Bluetooth device (BlueCove's
 * emulator) with an OBEX Object Push server (UUID 0x1105). It accepts CONNECT and PUT,
 * prints each object's name when it arrives and its size when it ends, and runs until
 * it is ended; ending it is the phone leaving range.
 */
package telefon;

import java.io.IOException;
import java.io.InputStream;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.obex.HeaderSet;
import javax.obex.Operation;
import javax.obex.ResponseCodes;
import javax.obex.ServerRequestHandler;
import javax.obex.SessionNotifier;

public class Telefon extends ServerRequestHandler {

  public static void main(String[] args) throws IOException {
	LocalDevice telefon = LocalDevice.getLocalDevice();
	telefon.setDiscoverable(DiscoveryAgent.GIAC);
	SessionNotifier serwer = (SessionNotifier) Connector.open("btgoep://localhost:" + new UUID(0x1105) + ";name=OBEX Object Push");
	System.out.println("Phone " + telefon.getFriendlyName() + " " + telefon.getBluetoothAddress() + " ready");
	while (true) {
	  serwer.acceptAndOpen(new Telefon());
	}
  }

  public int onConnect(HeaderSet request, HeaderSet reply) {
	return ResponseCodes.OBEX_HTTP_OK;
  }

  public int onPut(Operation operacja) {
	try {
	  String nazwa = (String) operacja.getReceivedHeaders().getHeader(HeaderSet.NAME);
	  System.out.println("Phone received " + nazwa);
	  InputStream in = operacja.openInputStream();
	  byte[] bufor = new byte[1024];
	  long rozmiar = 0;
	  for (int n = in.read(bufor); n != -1; n = in.read(bufor)) {
		rozmiar += n;
	  }
	  in.close();
	  System.out.println("Phone received " + nazwa + ": " + rozmiar + " bytes");
	  return ResponseCodes.OBEX_HTTP_OK;
	} catch (IOException e) {
	  System.out.println("Phone lost the transfer: " + e);
	  return ResponseCodes.OBEX_HTTP_INTERNAL_ERROR;
	}
  }
}
