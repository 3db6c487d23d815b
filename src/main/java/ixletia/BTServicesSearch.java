/*
 * Finds the devices in range, then asks each in turn for a service with the given UUID and
 * collects the matches' connection URLs. The calling thread starts each inquiry or search and
 * waits on koniec. The Bluetooth stack's callbacks fill urzadzenia or serviceFound, and end each
 * step through zakonczone.
 */
package ixletia;

import java.io.IOException;
import java.util.Vector;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;

/**
 * Szuka urzadzen w zasiegu i na kazdym z nich uslugi OBEX Object Push
 * (lub uslugi o UUID podanym w args[0]); zbiera URL-e polaczen w serviceFound.
 */
public class BTServicesSearch implements DiscoveryListener {
  /** URL-e polaczen znalezionych uslug (String) */
  public static final Vector serviceFound = new Vector();

  final Object koniec = new Object();
  final Vector urzadzenia = new Vector();
  boolean wToku = false;

  public static void main(String[] args) throws IOException, InterruptedException {
	UUID uuid = new UUID(0x1105);
	if (args != null && args.length > 0) {
	  uuid = new UUID(args[0], false);
	}
	// serviceFound is static, so without this it would keep URLs from earlier runs.
	serviceFound.clear();
	new BTServicesSearch().szukaj(uuid);
  }

  void szukaj(UUID uuid) throws BluetoothStateException, InterruptedException {
	DiscoveryAgent agent = LocalDevice.getLocalDevice().getDiscoveryAgent();
	// wToku is set under the monitor that the callback also needs, so an early completion cannot
	// notify before wait() starts. A false result from startInquiry skips the wait.
	synchronized (koniec) {
	  wToku = agent.startInquiry(DiscoveryAgent.GIAC, this);
	  while (wToku) {
		koniec.wait();
	  }
	}
	System.out.println("Znaleziono urzadzen: " + urzadzenia.size());
	for (int i = 0; i < urzadzenia.size(); i++) {
	  RemoteDevice d = (RemoteDevice) urzadzenia.elementAt(i);
	  synchronized (koniec) {
		wToku = true;
		agent.searchServices(null, new UUID[] { uuid }, d, this);
		while (wToku) {
		  koniec.wait();
		}
	  }
	}
  }

  void zakonczone() {
	synchronized (koniec) {
	  wToku = false;
	  koniec.notifyAll();
	}
  }

  public void deviceDiscovered(RemoteDevice btDevice, DeviceClass cod) {
	urzadzenia.addElement(btDevice);
  }

  public void inquiryCompleted(int discType) {
	zakonczone();
  }

  public void servicesDiscovered(int transID, ServiceRecord[] servRecord) {
	for (int i = 0; i < servRecord.length; i++) {
	  // The URL ends in authenticate=false;encrypt=false;master=false, and records without a URL
	  // are skipped.
	  String url = servRecord[i].getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);
	  if (url != null) {
		serviceFound.addElement(url);
		System.out.println(url);
	  }
	}
  }

  public void serviceSearchCompleted(int transID, int respCode) {
	zakonczone();
  }
}
