/*
 * Sets up Bluetooth emulation for the tests: an in-process BlueCove emulator server, this JVM's
 * own emulated device as every thread's default, and the phone on a thread with its own stack and
 * fixed address. All console output is also copied into a buffer, so tests can wait for and count
 * the lines the phone prints.
 */
package ixletia;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.LocalDevice;

import com.intel.bluetooth.BlueCoveImpl;
import com.intel.bluetooth.EmulatorTestsHelper;

import telefon.Telefon;

/**
 * Test helper: BlueCove's emulator server in this JVM, the phone stand-in on a device of
 * its own, and everything printed, so a test can see what the phone received.
 */
class Emulator {
  static final String ADRES_TELEFONU = "0B1000000099";
  static final ByteArrayOutputStream wydruk = new ByteArrayOutputStream();
  static Object stosTelefonu;

  static synchronized void start() {
	// Only start installs a Wydruk, so finding one means setup already ran.
	if (System.out instanceof Wydruk) {
	  return;
	}
	final PrintStream konsola = System.out;
	System.setOut(new Wydruk(new OutputStream() {
	  public void write(int b) {
		konsola.write(b);
		synchronized (wydruk) {
		  wydruk.write(b);
		}
	  }
	}));
	EmulatorTestsHelper.startInProcessServer();
	try {
	  // this JVM's own device stays the default of every thread but the phone's
	  BlueCoveImpl.useThreadLocalBluetoothStack();
	  LocalDevice.getLocalDevice();
	  // getLocalDevice first brings up this thread's stack, whose ID then becomes the default.
	  BlueCoveImpl.setDefaultThreadBluetoothStackID(BlueCoveImpl.getThreadBluetoothStackID());
	} catch (BluetoothStateException e) {
	  throw new IllegalStateException(e);
	}
  }

  /** the phone comes into range (again), always under the same address */
  static void telefon() {
	// Only one phone runs at a time; telefonOdchodzi clears this field to allow another.
	if (stosTelefonu != null) {
	  return;
	}
	String gotowy = "Phone EmuDevice" + ADRES_TELEFONU;
	int przed = ile(gotowy);
	new Thread("phone") {
	  public void run() {
		try {
		  EmulatorTestsHelper.useThreadLocalEmulator(null, ADRES_TELEFONU);
		  stosTelefonu = BlueCoveImpl.getThreadBluetoothStackID();
		  Telefon.main(new String[0]);
		} catch (Exception e) {
		  System.out.println("phone ended: " + e);
		}
	  }
	}.start();
	// The phone prints its ready line each time it starts, so one more occurrence than before
	// means this start is ready. The wait lasts up to 20 s.
	czekajNa(gotowy, przed + 1, 20);
  }

  /** the phone leaves range: its Bluetooth stack is shut down */
  static void telefonOdchodzi() throws InterruptedException {
	Thread t = new Thread() {
	  public void run() {
		// Shutting down needs a thread bound to the phone's stack. The join makes it finish before
		// the field is cleared.
		BlueCoveImpl.setThreadBluetoothStackID(stosTelefonu);
		BlueCoveImpl.shutdownThreadBluetoothStack();
	  }
	};
	t.start();
	t.join();
	stosTelefonu = null;
  }

  static class Wydruk extends PrintStream {
	Wydruk(OutputStream out) {
	  super(out, true);
	}
  }

  static String wydruk() {
	synchronized (wydruk) {
	  return wydruk.toString();
	}
  }

  static int ile(String tekst) {
	String w = wydruk();
	int n = 0;
	// Searching from i + 1 counts overlapping matches: "aa" occurs twice in "aaa".
	for (int i = w.indexOf(tekst); i >= 0; i = w.indexOf(tekst, i + 1)) {
	  n++;
	}
	return n;
  }

  /** waits until the output holds the text, at most the given seconds */
  static boolean czekajNa(String tekst, int sekundy) {
	return czekajNa(tekst, 1, sekundy);
  }

  static boolean czekajNa(String tekst, int razy, int sekundy) {
	long koniec = System.currentTimeMillis() + sekundy * 1000L;
	while (ile(tekst) < razy && System.currentTimeMillis() < koniec) {
	  try {
		Thread.sleep(100);
	  } catch (InterruptedException e) {
		return false;
	  }
	}
	// The text is checked again after the deadline, so a match that arrives in the last poll still
	// counts.
	return ile(tekst) >= razy;
  }
}
