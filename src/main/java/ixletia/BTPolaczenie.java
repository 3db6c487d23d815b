/*
 * Keeps an OBEX link to one Bluetooth device open and uses it to tell whether the device is still
 * in range. A server URL is either supplied or found by running BTServicesSearch and taking the
 * first discovered service whose URL contains the device address. utworzPolaczenie connects and
 * leaves a PUT operation open, with its body stream in os. wlaczSledzenie starts a thread that
 * calls sprawdzCzyJest every odstepMiedzySprawdzaniem milliseconds: each successful write to os
 * refreshes kiedyOstatnioWidziany, and a failed write closes everything so the next tick
 * reconnects. Every reconnect passes urlPolaczenia and adres, so these should be set through
 * ustawAdresyPolaczenia before tracking starts.
 */
package ixletia;

import java.io.IOException;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.LocalDevice;
import javax.microedition.io.Connector;
import javax.obex.ClientSession;
import javax.obex.HeaderSet;
import javax.obex.Operation;
import javax.obex.ResponseCodes;

public class BTPolaczenie {
  String TAG="BTPolaczenie: ";	
  ClientSession clientSession = null;
  HeaderSet hsConnectReply=null;
  HeaderSet hsOperation = null; 
  /**
   * Body stream of the PUT left open by utworzPolaczenie; sprawdzCzyJest writes its probes into
   * it, and null means there is nothing to write to.
   */
  OutputStream os=null;
  String urlPolaczenia=null;
  String adres=null;
  boolean szyfrujPolaczenie=false;
  boolean autoryzujPolaczenie=false;
  boolean connectionless=false;
  /**
   * Loop flag of the tracking thread; volatile so that a przerwijSzukanie call from another thread
   * is seen by the loop after its current sleep.
   */
  volatile boolean szukaj=true;
  LocalDevice lokalnyBluetooth = null;
  int licznik=0;
  /**
   * Time in milliseconds of the last successful probe write; podajKiedyWidziany exposes it so
   * callers can measure how long the device has been silent.
   */
  long kiedyOstatnioWidziany=0;
  /**
   * Pause between probes in milliseconds; with 500, a device that stays out of reach for three
   * seconds misses about six probes.
   */
  int odstepMiedzySprawdzaniem=500;


  public BTPolaczenie(){
	try {
	  // If the stack cannot be reached, the failure is only printed and lokalnyBluetooth stays
	  // null; the object is still constructed.
	  lokalnyBluetooth = LocalDevice.getLocalDevice();
	} catch (BluetoothStateException e) {
	  System.err.println("Cannot get local device: " + e);
	  return;
	} catch (RuntimeException e) {
	  System.err.println("Nie moge znalezc stosu bluetooth: " + e);
	  return;
	} catch (Exception e) {
	  System.err.println("Nie moge zainicjalizowac stosu bluetooth: " + e);
	  return;
	}
  }


  /** podaj url polaczenia z serwerem obex wskazanym przez adres bluetooth
   * @param adrBluetooth - adres bluetooth serwera OBEX, do ktorego ma byc polaczenie
   * @return zwraca url jesli znalazl sprawny serwer obex
   */
  public  String urlPolaczenia(String adrBluetooth) {
	  String serverURL =null;

	  try {
		  // Runs service discovery with its default parameters; the URLs it finds are then read
		  // from the static vector BTServicesSearch.serviceFound.
		  BTServicesSearch.main(null);
	  if (BTServicesSearch.serviceFound.isEmpty()) {
		  System.out.println(TAG+" OBEX service not found");
		  return null;
	  }
	  }catch(IOException e ){
		  e.printStackTrace();
		  return null;
	  }catch(InterruptedException e ){
	    e.printStackTrace();
	    return null;
	  }
	  serverURL = (String ) BTServicesSearch.serviceFound.elementAt(0);
	  for(int i=0;i<BTServicesSearch.serviceFound.size();i++){
		  System.out.println(" Szukam urzadzenia: "+adrBluetooth+" mam url: "+serverURL);
		  serverURL = (String ) BTServicesSearch.serviceFound.elementAt(i);
		  // A plain substring test: the address must be written exactly as it appears inside the
		  // service URL. The first matching service wins, and null is returned when none matches.
		  if (serverURL.contains(adrBluetooth)){
			  System.out.println("Pasuje urzadzenie: "+adrBluetooth+" i serwis: "+serverURL  );
			  return serverURL;
		  }
	  }
	  return null;
  }
  /** nawiaz polaczenie testowe podanym urzadzeniem
   * @param adres adres Bluetooth urzadzenia
   * @param tresc dane transmitowane urzadzeniu
   * @return url polaczenia
   */
  public  String polaczenieTestowe(String adres,String tresc) {
	  String serverURL =urlPolaczenia(adres);
	  if (serverURL==null){
		  return null;
	  }
	  try{
		  clientSession = (ClientSession) Connector.open(serverURL);
		  // Connects with no headers; any response code other than OK counts as failure, and the
		  // session is closed.
		  hsConnectReply = clientSession.connect(null);
		  if (hsConnectReply.getResponseCode() != ResponseCodes.OBEX_HTTP_OK) {
			  System.out.println("Failed to connect responseCode: "+hsConnectReply.getResponseCode() );
			  zamknijPolaczenie();
			  return null;
		  }
		  hsOperation = clientSession.createHeaderSet();
		  hsOperation.setHeader(HeaderSet.NAME, "btwatchersecret.txt");
		  //Create PUT Operation
		  hsOperation.setHeader(HeaderSet.TYPE, "text");
		  //Send some text to server
		  Operation putOperation = clientSession.put(hsOperation);
		  byte[] dane;
		  // A match against the empty pattern is true only for an empty string, so an empty tresc
		  // sends the fixed sample text instead.
		  if(tresc.matches("")){
			  dane="Sample BTWatcher".getBytes("iso-8859-1");
		  }else{
			  dane=tresc.getBytes("iso-8859-1"); 
		  }
		  // The stream and the operation are closed before disconnecting, which completes the
		  // transfer; the URL is returned only after this whole round trip succeeds.
		  os=putOperation.openOutputStream();	  
		  os.write(dane);
		  os.close();
		  putOperation.close();
		  //Disconnect
		  clientSession.disconnect(null);
		  clientSession.close();
	  }catch(IOException ex) {
		  Logger.getLogger(BTPolaczenie.class.getName()).log(Level.SEVERE, null, ex);
		  zamknijPolaczenie();
		  return null;
	  }	

	  return serverURL;
  }


  /** tworzy polaczenie
   * @param serverU URL polaczenia
   * @param adrBluetooth adres Bluetooth
   */
  public boolean utworzPolaczenie(String serverU ,String adrBluetooth) {
	  boolean trzebaZapisacURL=false;
	  String serverURL = serverU;
	  System.out.println(TAG+"utworzPolaczenie: "+serverU+"\n     a jako parametry wskazano: URL #"+serverURL+"# adres: "+adrBluetooth);
	  // brak sensownego URL - wyszukaj go po adresie
	  if (serverU==null || serverU.length()<10){
		  serverURL =urlPolaczenia(adrBluetooth);
		  if (serverURL==null){
			  return false;
		  }
		  trzebaZapisacURL=true;
	  }	  
	  try{
		  // Any previous session is disconnected and closed first, so only one session is held at
		  // a time.
		  if(clientSession!=null){
			  clientSession.disconnect(null);
			  clientSession.close();
		  }
		  clientSession = (ClientSession) Connector.open(serverURL);
		  hsConnectReply = clientSession.connect(null);
		  if (hsConnectReply.getResponseCode() != ResponseCodes.OBEX_HTTP_OK) {
			  System.out.println("Failed to connect responseCode: "+hsConnectReply.getResponseCode() );
			  return false;
		  }
		  if (trzebaZapisacURL==true){
			  zapamietaj_domyslne_ustawienia("bturl", serverURL);
			  ustawAdresyPolaczenia(serverURL,adrBluetooth);
		  }

		  hsOperation = clientSession.createHeaderSet();
		  hsOperation.setHeader(HeaderSet.NAME, "btwatchersecret.txt");
		  //Create PUT Operation
		  hsOperation.setHeader(HeaderSet.TYPE, "text");
		  // Unlike polaczenieTestowe, this PUT is left open: os stays the body stream of this one
		  // operation, and every later probe from sprawdzCzyJest is written into it.
		  Operation putOperation = clientSession.put(hsOperation);
		  os=putOperation.openOutputStream();	  		  
		  return true;
	  }catch(IOException ex) {
		  Logger.getLogger(BTPolaczenie.class.getName()).log(Level.SEVERE, null, ex);
		  return false;
	  }		
  }
  public boolean widzeLokalneUrzedzenie(){
	LocalDevice localDevice = null;
	try {
	  localDevice = LocalDevice.getLocalDevice();
	} catch (BluetoothStateException e) {
	  System.err.println("Cannot get local device: " + e);
	  return false;
	} catch (RuntimeException e) {
	  System.err.println("Nie moge znalezc stosu bluetooth: " + e);
	  return false;
	} catch (Exception e) {
	  System.err.println("Nie moge zainicjalizowac stosu bluetooth: " + e);
	}
	 System.out.println("Local btaddr is " + localDevice.getBluetoothAddress());	 
	 // Returns false when the reported address is the twelve-zero string, and true for any other
	 // address.
	 if (localDevice.getBluetoothAddress().matches("000000000000")){
	  return false;
	}else{
	  return true;
	}
  }
  public String podajUrlPolaczenia(){
	return urlPolaczenia;
  }
  public void ustawAdresyPolaczenia(String u,String a){
	System.out.println(TAG+"ustawAdresyPolaczenia Ustawiam adresy polaczenia: URL: "+u+" adr: "+a);
	urlPolaczenia=u;
	adres=a;
  }

  public void ustawAutoryzacje(boolean szyf,boolean aut){
	System.out.println(" USTAWIAM AUTORYZACJE szyfrowanie: "+szyf+" autoryzacja:" +aut);
	szyfrujPolaczenie=szyf;
	autoryzujPolaczenie=aut;
  }

  public void wlaczSledzenie(){
	szukaj=true;
	kiedyOstatnioWidziany=System.currentTimeMillis();
	// The loop runs on its own thread named sledzenie and ends only when szukaj turns false; an
	// interrupted sleep is printed and the loop goes on.
	Thread t = new Thread("sledzenie") {
	  public void run() {
		  while(szukaj==true){
			sprawdzCzyJest();
			try{
			  Thread.sleep(odstepMiedzySprawdzaniem);
			}catch(Exception e){
			 e.printStackTrace(); 
			}
		  }
		  
	  }
	};
	t.start();	  
  }
  public void sprawdzCzyJest(){
	// A missing session is rebuilt from the stored urlPolaczenia and adres; if that fails, the
	// else branch below tries once more in the same tick.
	if(clientSession==null){
	  System.err.println(TAG+"sprawdzCzyJest:  nie ma polaczenia, parametry -  adres: "+adres+" url "+ urlPolaczenia);
	  utworzPolaczenie(urlPolaczenia, adres);
	}	
	if (clientSession!=null){
	  		  
	  try {
		  // Only whether this write throws matters; the content is never read back, and no reply
		  // is awaited.
		  byte[] wiadomosc_testowa=   "\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0".getBytes(); 
		  if(os!=null){
			os.write(wiadomosc_testowa);
			System.out.println("Polacznony "+licznik++);
			ustawWlasnieZobaczylem();							
		  }else{
			//jesli nie ma podanego polaczenia , to znajdz i utworz
			System.out.println(TAG+" output  stream is  null, co robic?");
			// The session exists but no PUT stream is open, so the whole connection is rebuilt.
			this.utworzPolaczenie(this.urlPolaczenia,adres);
		  }		  			
	  } catch (IOException ex) {
		  System.err.println("SprawdzCzyJest: Dostalem IOException #"+licznik);
		  ex.printStackTrace();
		  // A failed write treats the device as lost: the connection is closed, so the next tick
		  // starts from a null session and reconnects, while kiedyOstatnioWidziany keeps its old
		  // value.
		  this.ustawWlasnieZgubilem();								
	  }
	}else{
		  System.out.println("nie ma polaczenia, wiec zakladam. Url polaczenia: "+this.urlPolaczenia);
		  utworzPolaczenie(urlPolaczenia,adres);		  		
	  }
  }

  public void ustawWlasnieZobaczylem(){
	kiedyOstatnioWidziany=System.currentTimeMillis();
  }
  public void ustawCzyConnectionnless(boolean czy){
	connectionless=czy;//ustaw czy chce connectionless
  }

  public void ustawWlasnieZgubilem(){
	this.zamknijPolaczenie();
  }

  public long podajKiedyWidziany(){
	return kiedyOstatnioWidziany;
  }

  public void przerwijSzukanie(){
	// Stops the tracking loop after its current pass and closes the link.
	szukaj=false;
	System.out.println("Przerywam szukanie");
	this.zamknijPolaczenie();
  }

  public boolean czySzuka(){
	return szukaj;
  }
  /**
   * The stream is closed first, which ends the PUT, and then the session. Afterwards os is null
   * and, if the closes succeed, clientSession is null too; sprawdzCzyJest reads a null session as
   * its cue to reconnect. licznik restarts at 0.
   */
  public void zamknijPolaczenie(){
	try {
	  if(os!=null){
		os.close();
		os=null;
		clientSession.close();
	  }
	}catch(IOException e){
	  e.printStackTrace();		
	  os=null;
	}
	try{

	  if(os!=null){
		os.close();
	  }
	  if(clientSession!=null){
		clientSession.close();
	  }
	  clientSession=null;
	}  catch(IOException e){
	  e.printStackTrace();
	}
	licznik=0;
	System.out.println("zamknijPolaczenie(): zamykam polaczenie");
  }


    void zapamietaj_domyslne_ustawienia(String co ,String wartosc){
	// userNodeForPackage picks the node of the class's package, so this is the same node that
	// BTpanel3Desc writes bturl and btaddr to.
	Preferences prefs = Preferences.userNodeForPackage(BlueWatch11.class);
	prefs.put(co ,wartosc);
  }


  /**
   * Standalone check: connects to the URL given as the first argument or, without one, to the
   * first discovered service, and sends one small text file.
   */
  public static void main(String[] args) throws IOException, InterruptedException {
    String serverURL = null;
	if (args != null && args.length > 0) {
	  serverURL = args[0];

	}
	if (serverURL == null) {
	  /* We do not have a specific service to use so find one */

	  /* No search parameters mean the search uses the defaults */
	  BTServicesSearch.main(null);
	  if (BTServicesSearch.serviceFound.size() == 0) {
		  System.out.println("OBEX service not found");
		  return;
	  }
	  serverURL = (String ) BTServicesSearch.serviceFound.elementAt(0);
	}
	System.out.println("Connecting to " + serverURL);
	ClientSession clientSession = (ClientSession) Connector.open(serverURL);
	HeaderSet hsConnectReply = clientSession.connect(null);
	if (hsConnectReply.getResponseCode() != ResponseCodes.OBEX_HTTP_OK) {
	  System.out.println("Failed to connect");
	  return;
	}
	HeaderSet hsOperation = clientSession.createHeaderSet();
	hsOperation.setHeader(HeaderSet.NAME, "Hello.txt");
	//Create PUT Operation
	hsOperation.setHeader(HeaderSet.TYPE, "text");
	//Send some text to server
	Operation putOperation = clientSession.put(hsOperation);
	byte data[] = "Sample BTWatcher".getBytes("iso-8859-1");
	OutputStream os = putOperation.openOutputStream();
	os.write(data);
	os.close();
	putOperation.close();
	//Disconnect
	clientSession.disconnect(null);
	clientSession.close();
  }

}
