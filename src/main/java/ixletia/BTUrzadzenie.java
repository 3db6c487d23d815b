/*
 * Holds one found device's address, class and name as strings, each empty until set.
 */
package ixletia;

/**
 * Dane jednego znalezionego urzadzenia Bluetooth: adres, klasa i nazwa przyjazna.
 */
public class BTUrzadzenie {
  String adres = "";
  String klasa = "";
  String frname = "";

  public void setAddress(String a) {
	adres = a;
  }

  public String getAddress() {
	return adres;
  }

  public void setDeviceClass(String k) {
	klasa = k;
  }

  public void setFriendlyName(String n) {
	frname = n;
  }

  /** nazwa i adres, tak jak je pokazuje lista urzadzen */
  public String toString() {
	// A device named EmuDevice0B1000000099 at 0B1000000099 shows as EmuDevice0B1000000099
	// (0B1000000099).
	return frname + " (" + adres + ")";
  }
}
