/*
 * Finds nearby Bluetooth devices with JSR-82 inquiries, follows one device chosen by address, and
 * keeps checking whether it is still in range. In connectionless mode the device counts as seen
 * whenever an inquiry reports its address. Otherwise an OBEX session is held open with a PUT
 * stream, a few test bytes are written on each check, and a failed write closes the session so the
 * next check reconnects. The discovery callbacks fill the shared device and record arrays and
 * clear the inquiring and serviceSearch flags, which the other methods poll in sleep loops. The
 * constructor must obtain the local device before anything else is called, and the tracked address
 * should be set before wlaczSledzenie starts the polling thread.
 */
package ixletia;

import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.prefs.Preferences;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DataElement;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.L2CAPConnection;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.obex.ClientSession;
import javax.obex.HeaderSet;
import javax.obex.ResponseCodes;
import javax.swing.ComboBoxModel;
import javax.swing.JOptionPane;
import javax.swing.event.ListDataListener;

public class FindBTDev implements DiscoveryListener, ComboBoxModel  {
/**
 * Six one-element UUID arrays. utworzPolaczenieTestowe runs a separate service search for each
 * one, in this order, and stops at the first that yields a working connection.
 */
public static final UUID[] [] wszystkieUuidy = {
                                        { new UUID(0x1105) },
                                        { new UUID(0x1103) },
                                        { new UUID(0x1106) },
                                        { new UUID(0x1104) },
                                        { new UUID(0x1107) },
                                        { new UUID(0x111B) }
    
    };   
    /**
     * The UUID used for the automatic service search that inquiryCompleted starts once it finds
     * the tracked device.
     */
    public static final UUID [] uuidy = { new UUID(0x1106) };
    private String docelowyUuid="1103"; //UUID serwisu ktory normalnie poslugujemy sie
        
                                        

    DataOutputStream dos=null;

    /**
     * Sizes both device arrays. deviceDiscovered writes at index ileUrzadzen, so one inquiry can
     * store at most this many devices.
     */
    final int MAX_URZADZEN=200; // maksymalna liczba urzadzen, ktore potrafie obsluzyc
    int odstepMiedzySprawdzaniem=2100; // ms
    /**
     * Both flags are polled by sleep loops while the discovery callbacks change them, which is why
     * they are volatile.
     */
    volatile boolean inquiring;   // czy prowadzimy odpytywanie
    volatile boolean serviceSearch=false;// czy prowadzimy szukanie serwisow
    boolean znalezionySerwis=false; // czy zakonczylem szukanie serwisow i znalazlem jakis    
    boolean pytajOFriendly=false;
    boolean autoryzujPolaczenie=false;
    boolean szyfrujPolaczenie=false;
    boolean logoj=true;
    boolean connectionless=false;
    
    /**
     * Pre-filled by the constructor so that deviceDiscovered only sets fields on an existing slot.
     * The same index matches listaUrzadzen.
     */
    BTUrzadzenie [] urzadzenie;
    int ileUrzadzen=0;
    int ileSerwisow=0;        // liczba serwisow znalezionych, ktorych moge sie podlaczyc
    int transID=0; // jakis taki numer transakcji
    LocalDevice lokalnyBluetooth;
    int znalezione=0;      // liczba znalezionych urzadzen
    int licznik=0;
    boolean szukaj;  // czy okresowo wlaczac szukanie
    int wybrane;     // indeks wybranego urzadzenia (do comboboxa)
    /**
     * Time in milliseconds from System.currentTimeMillis, updated each time the tracked device is
     * confirmed present.
     */
    long kiedyOstatnioWidziany=0;
    String sledzonyAdres="";  // adres sledzonego urzadzenia
    /**
     * A value of "0", or anything that does not parse as an integer, makes
     * przygotojAdresPolaczenia wait for a service search first.
     */
    String docelowyKanal="0" ;
    String zapamietanyAdresPolaczenia="";  
    String adresPolaczenia=null;

    public boolean czyWlaczoneInquiry() {
        return inquiring;
    }
    public boolean czyConnectionless() {
        return connectionless;
    }    
    public void logEvent(String tresc) {
        // Each call opens btwatcher.log in the working directory in append mode and closes it
        // again. A failed write is dropped, so logging never interrupts the caller.
        Calendar cal=new GregorianCalendar() ; 
        // Calendar.MONTH counts from 0, hence the +1. Fields are not zero-padded, so 9:05:03 is
        // written as 9:5:3.
        String data=""+cal.get(Calendar.YEAR)+"-"+(cal.get(Calendar.MONTH)+1)+"-"+cal.get(Calendar.DAY_OF_MONTH)+
                    " "+cal.get(Calendar.HOUR_OF_DAY)+":"+cal.get(Calendar.MINUTE)+":"+cal.get(Calendar.SECOND);
        try {
            try (BufferedWriter out=new BufferedWriter(new FileWriter("btwatcher.log",true))) {
                out.write(data+" "+tresc+"\n");
            }
        } catch (IOException e) {
           
        }        
    }    
    public void ustawCzyConnectionnless(boolean czy) {
        connectionless=czy;
    }
    /**
     * Returns true when an inquiry is already running or has just started, and false only when the
     * stack refuses to start one. The end is signalled later through inquiryCompleted.
     */
    public boolean startInquiry() {
        if(inquiring)  {
            return true;
        }
        // Reset only when a new inquiry starts, so a running one keeps the devices it reported.
        ileUrzadzen=0;        
       
        try {
          // A short pause before asking the stack for a new inquiry.
          Thread.sleep(400);
        } catch (Exception e) {
        }
        try {
            lokalnyBluetooth.getDiscoveryAgent().startInquiry(
                    DiscoveryAgent.GIAC,
                    this);
        } catch (BluetoothStateException e) {
            System.err.println("Cannot start inquiry: " + e);
             inquiring=false;
             lokalnyBluetooth.getDiscoveryAgent().cancelInquiry(this);
             return false;            
        }
       inquiring = true;
       return true;

    }
    RemoteDevice [] listaUrzadzen;
    RemoteDevice obserwowany=null;
    /**
     * Called by the stack for each device found during an inquiry. The device is stored at slot
     * ileUrzadzen in both arrays, and the counter is advanced only at the end.
     */
    public void deviceDiscovered(RemoteDevice btDevice, DeviceClass cod) {
String frnazwa="pusty";

                       listaUrzadzen[ileUrzadzen]=btDevice;
                       urzadzenie[ileUrzadzen].setAddress(btDevice.getBluetoothAddress().toUpperCase());
                       urzadzenie[ileUrzadzen].setDeviceClass(""+cod.getMajorDeviceClass()
                                                               +" "+cod.getMinorDeviceClass());
                      try {
                         // With false, a name the stack already holds may be used instead of
                         // asking the device again. If the name lookup fails, a name is built from
                         // the slot number and the address, for example Device3 followed by the
                         // address.
                         urzadzenie[ileUrzadzen].setFriendlyName(btDevice.getFriendlyName(false));
                      } catch (IOException ioe) {
                          urzadzenie[ileUrzadzen].setFriendlyName("Device"+ileUrzadzen+
                                           " "+btDevice.getBluetoothAddress());
                      }
                    System.out.println(ileUrzadzen+" Found "+btDevice.getBluetoothAddress()+" : "+urzadzenie[ileUrzadzen].frname+" : "+cod+" "+frnazwa);
                        // sledzonyAdres is used as a regular expression matched against the whole
                        // upper-cased address. Cancelling the inquiry ends it early, and the stack
                        // then still calls inquiryCompleted.
                        if(urzadzenie[ileUrzadzen].getAddress().matches(sledzonyAdres.toUpperCase())) {
                             obserwowany=listaUrzadzen[ileUrzadzen];
                             lokalnyBluetooth.getDiscoveryAgent().cancelInquiry(this); // nie ma co dalej szukac
                        }

    ileUrzadzen++;
   }

/**
 * The arrays are built before the local device is looked up. If the lookup fails, an error dialog
 * is shown and lokalnyBluetooth stays null, so every method that uses it fails afterwards.
 */
public FindBTDev() {
     
    urzadzenie=new BTUrzadzenie[MAX_URZADZEN];
    listaUrzadzen=new RemoteDevice[MAX_URZADZEN];
    kiedyOstatnioWidziany=System.currentTimeMillis(); //zakladamy, ze nie znika, dopoki nie zniknie
    
    for(int i=0;i<MAX_URZADZEN;i++) {
        urzadzenie[i]=new BTUrzadzenie();
    }
    records=new ServiceRecord[100];    // mozna szukac wielu serwisow
 
    try {
                lokalnyBluetooth = LocalDevice.getLocalDevice();
        } catch (BluetoothStateException e) {
                System.err.println("Cannot get local device: " + e);
                nieWidzeBluetooth(1);
                return;
        } catch (RuntimeException e) {
                System.err.println("Nie moge znalezc stosu bluetooth: "+e);
                nieWidzeSoftBluetooth(100);
                return;
        }catch (Exception e) {
                System.err.println("Nie moge zainicjalizowac stosu bluetooth: "+e);
                nieWidzeSoftBluetooth(0);
                return;
        }      
}
    public boolean widzeLokalneUrzedzenie() {
   System.out.println("Local btaddr is " + lokalnyBluetooth.getBluetoothAddress());
    // An all-zero address is treated as no usable local adapter.
    if(!lokalnyBluetooth.getBluetoothAddress().matches("000000000000") ) {
            return true;
        } else {
            return false;
    }
}
public void nieWidzeBluetooth(int i) {
            JOptionPane jop=new JOptionPane();
	JOptionPane.showMessageDialog(	jop,
					"Cannot find bluetooth device.",
					"BT Watcher: Bluetooth not found! (error "+i+")",
					JOptionPane.ERROR_MESSAGE);    
}
public void nieWidzeSoftBluetooth(int i) {
            JOptionPane jop=new JOptionPane();
	JOptionPane.showMessageDialog(	jop,
					"Cannot find bluetooth software.",
					"BT Watcher: Bluetooth software not found! (error "+i+")",
					JOptionPane.ERROR_MESSAGE);    
}
    
/**
 * Blocks the caller, checking every 100 ms, until inquiryCompleted clears inquiring. It returns at
 * once if the inquiry cannot be started.
 */
public void findDevices() {
    System.out.println("findDevices()");
    if(!startInquiry()) {
        return;
    }
    
    while(inquiring) {
    try {
          Thread.sleep(100);
        } catch (Exception e) {
        }
    }
}
ServiceRecord [] records;
/**
 * Only records that give a connection URL are kept. They are stored from index 0 on each call, so
 * ileSerwisow counts those of the latest batch, and records holds at most 100.
 */
public void servicesDiscovered (int transID, ServiceRecord [] servRecord) {
    int j=0;
     for (int i = 0; i < servRecord.length; i++) {
        String url = servRecord[i].getConnectionURL(
                       ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);
           if (url == null) {
                continue;
                       }
                       DataElement serviceName = servRecord[i].getAttributeValue(0x0100);
                       if (serviceName != null) {
                         System.out.println("service " + serviceName.getValue() + 
                                        " found " + url);
                       } else {
                         System.out.println("service found " + url);
                        }
                       records[j]=servRecord[i];j++;ileSerwisow=j;
                       
                       // Each kept record overwrites docelowyKanal and sets znalezionySerwis, so
                       // the channel of the last record in the batch wins.
                       ustawDocelowyKanal(new ServiceRecord[] { servRecord[i] });     // zapamietamy ktory to kanal
      }
}
      /**
       * A search with no records clears znalezionySerwis. Every outcome clears serviceSearch,
       * which releases the loops waiting on it.
       */
      public void serviceSearchCompleted(int transID, int respCode) {
        System.out.println("Service Search complet: " + respCode + "  ");
              if(respCode==DiscoveryListener.SERVICE_SEARCH_NO_RECORDS) {
               znalezionySerwis=false;
              }
              serviceSearch=false;
    }
    /**
     * Runs when an inquiry ends or is cancelled. znalezione keeps this inquiry's count for
     * ileZnalezionych. notifyAll wakes any thread waiting on this object's monitor.
     */
    public synchronized void inquiryCompleted(int discType) {
        znalezione=ileUrzadzen; // zostawiam poprzedni zapis
        int i=0;
        System.out.println("inqCompleted  urzadzen "+ileUrzadzen);
        for(i=0;i<ileUrzadzen;i++) {
           this.notifyAll();
            if(urzadzenie[i].getAddress().matches(sledzonyAdres.toUpperCase())) { break;}
        }
        // i stops below ileUrzadzen only when the tracked address matched. In connectionless mode
        // that match alone is what refreshes the last-seen time.
        if(i<ileUrzadzen) {
          if(connectionless)  ustawWlasnieZobaczylem();
          System.out.println(" znalazlem sledzone urzadzenie  "+ obserwowany.getBluetoothAddress());
          obserwowany=listaUrzadzen[i];
        // szukaj serwisow jesli NIE pracuje w trybie bezpolaczeniowym
          if( !serviceSearch && !czyConnectionless())
              szukajSerwisow(obserwowany,uuidy);
        }
  
        // Cleared last, so the loops polling this flag see a finished device list.
        inquiring=false;   // zeby startInquiry mialo znowu co robic
       
    }
    public boolean przerwijInquiry() {
         // inquiring is cleared only when the stack confirms the cancel. Otherwise it stays as it
         // was.
         if(lokalnyBluetooth.getDiscoveryAgent().cancelInquiry(this)) {
                    inquiring=false;
                    return true;
        } else {
            return false;
        }
    }

        public boolean serwisZnaleziony() {
            return znalezionySerwis;
        }
        public void ustawWlasnieZobaczylem() {   //zapamietuje kiedy ostatnio widziany
            kiedyOstatnioWidziany=System.currentTimeMillis();
        }
        public void ustawAutoryzacje(boolean szyf,boolean aut) {
            System.out.println(" USTAWIAM AUTORYZACJE szyfrowanie: "+szyf +" autoryzacja:"+aut);
            szyfrujPolaczenie=szyf;
            autoryzujPolaczenie=aut;
        }
        public void ustawWlasnieZgubilem() {
            zamknijPolaczenie();
        }

    /**
     * Starts an asynchronous search for the given UUIDs on device d. ileSerwisow is reset so that
     * servicesDiscovered counts only the records of this search. If the stack refuses, the flag is
     * cleared again so callers do not wait forever.
     */
    public synchronized void szukajSerwisow(    RemoteDevice d, UUID [] uuids) {

        // Only one service search at a time. serviceSearch is set before searchServices, since
        // serviceSearchCompleted, which clears it, may come before searchServices returns.
        if(serviceSearch) return;

        System.out.print("szukamSerwisow: dla "+d.getBluetoothAddress()+" ... " );
            try {
                serviceSearch=true;
                ileSerwisow=0;
                transID=lokalnyBluetooth.getDiscoveryAgent().searchServices(null, uuids, d, this);
            } catch (BluetoothStateException e) {
                e.printStackTrace();
                serviceSearch=false;
            }
    }
    /**
     * Encryption forces authentication, so encrypt true with authenticate false gives a URL with
     * both set to true. Each replacement needs the trailing semicolon, which the URL from
     * przygotojAdresPolaczenia always has.
     */
    public void ustawAdresPolaczenia(String a,boolean autoryzuj,boolean szyfruj) {
            //ewentualne korekcje ze wzgledu na reczne wysterowane checkboksy
            if(szyfruj) autoryzuj=true;
            if(autoryzuj)  {
                 a=a.replaceFirst("authenticate=false;", "authenticate=true;");
            }
            if(szyfruj) {
                a=a.replaceFirst("encrypt=false;", "encrypt=true;");
            }
            if(!autoryzuj )  {
                 a=a.replaceFirst("authenticate=true;", "authenticate=false;");
            }
            if(!szyfruj) {
                a=a.replaceFirst("encrypt=true;", "encrypt=false;");
            }            
            System.out.println("Ustawiony adres: "+a+" warunki: a "+autoryzuj+" b "+szyfruj);
            adresPolaczenia=a;
    }
    public void ustawDocelowyKanal(ServiceRecord [] servRecord) {
       String u="";
       String k="";
       for(int i=0;i<servRecord.length;i++) {
                u=servRecord[i].getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT,false);
                k=u.substring(u.indexOf(":",10)+1,u.indexOf(";",10));
               System.out.println("Znalazlem serwis : "+servRecord[i].getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT,false));
               System.out.println("Wybralem kanal: "+k);
               docelowyKanal=k;
               znalezionySerwis=true;
       }
    }
    public String podajAdresPolaczenia() {
        return adresPolaczenia;
    }
    public String podajSledzonyAdres() {
        return sledzonyAdres;
    }
    public String podajDocelowyKanal() {
        return docelowyKanal;
    }

    /**
     * A channel of 0 first waits in polaczenieDoKonkretnegoUuida, which can set docelowyKanal
     * through a service search. The btspp URL is then built from the tracked address and whatever
     * channel is current, adjusted to the stored security flags, and stored as adresPolaczenia.
     * The result is always true.
     */
    protected boolean przygotojAdresPolaczenia(int odKtoregoRekorduZaczac) {
         Integer iK=null;
         try {
            iK = new Integer(podajDocelowyKanal());
         } catch(Exception e) {
             iK = new Integer(0);
         }

         if(iK.intValue()==0) {
                 polaczenieDoKonkretnegoUuida(podajSledzonyAdres(), docelowyUuid);
         }
            ustawAdresPolaczenia(  "btspp://"+
                                podajSledzonyAdres()+":"+
                                docelowyKanal+
                                ";authenticate=false"+
                                ";encrypt=false"+
                                ";master=false;",autoryzujPolaczenie,szyfrujPolaczenie);
                return true;

    }
    /**
     * Waits at most 11 ticks of 90 ms, about one second, for znalezionySerwis. Whenever neither an
     * inquiry nor a search is running, it starts an inquiry, and finding the tracked device then
     * launches the service search that sets the channel. The result is the url set at the start,
     * so callers depend only on that side effect.
     */
    public String polaczenieDoKonkretnegoUuida(String adr,String uuid) {  
        String url="";
        int i=0;
         if(!startInquiry()) {try{Thread.sleep(500);}catch(Exception e){}}
          while (!serwisZnaleziony() && i<11/*czy juz odpytano wszystkie serwisy*/) {
                  try {
                    Thread.sleep(90);
                  } catch (Exception e) {
                  }
              i++;

             if(!serviceSearch && !czyWlaczoneInquiry()) { startInquiry(); }
                 
          }

        // tutaj mam w zasadzie wszystkie urzadzenia, ktore odpowiadaja na szukanie
        return url;
    }
    L2CAPConnection conn;
    ClientSession sconn;
    OutputStream os;
    
    /**
     * Keeps the session in sconn and the stream of a PUT in os, which sprawdzCzyJest writes to.
     * Returns false, with no session kept, when the connection fails.
     */
    public boolean utworzSzybkiePolaczenie(String adr) {
        try {
             sconn = (ClientSession)Connector.open(adr);

                // A reply code other than OBEX_HTTP_OK closes everything opened so far and reports
                // failure.
                HeaderSet hsConnectReply = sconn.connect(null);
                if (hsConnectReply.getResponseCode() != ResponseCodes.OBEX_HTTP_OK) {
                    System.out.println("utworzSzybkiePolaczenie: Failed to connect");
                    zamknijPolaczenie();
                    return false;
                }

                HeaderSet hsOperation = sconn.createHeaderSet();
                hsOperation.setHeader(HeaderSet.NAME, "BTWatcherTest.txt");
                hsOperation.setHeader(HeaderSet.TYPE, "text");
                // The PUT stays open: sprawdzCzyJest keeps writing to this stream to prove the
                // link is alive.
                os = sconn.put(hsOperation).openOutputStream();
        } catch(IllegalArgumentException e) {
              przygotojAdresPolaczenia(0); // nie bylo normalnego adresu polaczenia zapisanego
              e.printStackTrace();
              return false;
        } catch (IOException e) {
            e.printStackTrace();
            zamknijPolaczenie();
            return false;
        }  
        return true;
    }    
    /**
     * Restarts the inquiry at most 8 times while waiting, then connects to records[0] if a service
     * was found.
     */
    public boolean utworzWolnePolaczenie() {
        if(sconn!=null) {
            System.out.println("utworzPolaczenie : proba zalozenia polaczeniakiedy polaczenie istnieje");
            return true;
        } else {
            int i=0;
              // i only grows when an inquiry is restarted, so the wait continues for as long as an
              // inquiry or a search is running.
              while (!serwisZnaleziony() && i<8) {
                      try {
                        Thread.sleep(90);
                      } catch (Exception e) {
                      }
                       if(!serviceSearch && !czyWlaczoneInquiry()) {
                          i++;
                          startInquiry();
                        }
              }        
            if(!serwisZnaleziony()) {
                return false;
            }
            // Connects to the first record of the latest service search.
            return utworzSzybkiePolaczenie(records[0].getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT,false));
        }
    }
    /**
     * Does nothing until an address has been stored by ustawAdresPolaczenia. A failed connect is
     * not logged, and the next check simply tries again.
     */
    public void utworzPolaczenie() {
        System.out.println("utworzPolaczenie: ");

        if(adresPolaczenia!=null) {
            if(utworzSzybkiePolaczenie(adresPolaczenia)) {
                if(logoj) logEvent("Connection created (fast) "+adresPolaczenia);        
                return;
            }
        }
        else {
            System.out.println(" Blad utworzPolaczenie: "+podajAdresPolaczenia());
        }
    }
    
    /**
     * Returns -10 if a session exists, 0 on success, -1 if the device is not found or no record
     * connects. Each UUID class is searched in turn, waiting for the search to end, and there is a
     * 5 s pause after each connect attempt.
     */
    public int  utworzPolaczenieTestowe(String adr) {
        if(sconn!=null) {
            System.out.println("polaczenieTestowe : proba zalozenia polaczeniakiedy polaczenie istnieje");
            return -10;
        }
            // The device list is rebuilt by a fresh inquiry, and this method blocks until it ends,
            // so adr is looked up among current results only.
            startInquiry();
            while(inquiring) {
              try {
                Thread.sleep(90);
              } catch (Exception e) {
                e.printStackTrace();
              }
            }
        obserwowany=null;
        for(int i=0;i<ileUrzadzen;i++) {
            if(urzadzenie[i].getAddress().matches(adr.toUpperCase())) {
                obserwowany=listaUrzadzen[i];
                System.out.println("polaczenieTestowe znalazlem sledzone urzadzenie  "+ obserwowany.getBluetoothAddress());
                break;
            }
        } 
        if(obserwowany==null) {
            return -1;
        }
        // przechodze przez wszystkie uuidy i szukam odpowiednich serwisow
        for(int i=0;i<wszystkieUuidy.length;i++){
            szukajSerwisow(obserwowany,wszystkieUuidy[i]);
            // Each search must finish before records is read, because the next search reuses the
            // same array and counter.
            while(serviceSearch) {
                try {Thread.sleep(90);} catch (Exception e){
                e.printStackTrace();                                   
                }
            }
            for(int j=0;j<ileSerwisow;j++) {
                String url=records[j].getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT,false);                
                if(utworzSzybkiePolaczenie(url)) {
                    // After a connect, a 5 s pause, and then the session must still be there. A
                    // failure during the pause that closes it sends the loop on to the next
                    // record.
                    try {Thread.sleep(5000);} catch (Exception e){ e.printStackTrace();}
                        
                    if(sconn!=null) {
                        return 0;
                    }
                }
                System.out.println("utworzTestowePolaczenie: Przygotowuje polaczenie "+j+" z "+ileSerwisow+" serwisow");
            }
        }
        return -1;
        
    }
    /**
     * The stream is closed before the session, each even if the other fails. sconn is nulled so
     * later checks try to reconnect.
     */
    public void zamknijPolaczenie() {
      try {
          if(os!=null) {
              os.close();
          }
      } catch (IOException e) {
          e.printStackTrace();
      }
      try {
        if(sconn!=null) {
            sconn.close();
        }
      } catch (IOException e) {
          e.printStackTrace();
      }
        sconn=null;
        // The counter of successful writes starts again for the next connection.
        licznik=0;
        if(logoj) logEvent("Connection closed "+adresPolaczenia);
        System.out.println("zamknijPolaczenie(): zamykam polaczenie");
    }
    public boolean trwaOdpytywanie() {
            return inquiring;
        }
    public int ileZnalezionych(){
        return znalezione;
    }
    public void ustawSledzonyAdres(String a) {
        sledzonyAdres=a;
        System.out.println("Ustawiam adres do sledzenia:"+sledzonyAdres);
    }
    public void ustawSledzonyAdresIKanal(String a,String k) {
        sledzonyAdres=a;
        docelowyKanal=k;
        System.out.println("Ustawiam adres do sledzenia:"+sledzonyAdres);
    }    
    public void ustawPytajOFriendly(boolean b) {
    pytajOFriendly=b;

    }
    public long podajKiedyWidziany() {
        return kiedyOstatnioWidziany;
    }
    /**
     * Each call starts another polling thread, and it runs until przerwijSzukanie clears szukaj.
     * The last-seen time is reset, so the device starts out as present.
     */
    public void wlaczSledzenie() {
      szukaj=true;
      kiedyOstatnioWidziany=System.currentTimeMillis(); //zakladamy, ze nie znika, dopoki nie zniknie
        Thread t=new Thread("sledzenie") {
             public void run() {
            while(szukaj) {
                    sprawdzCzyJest(); 
                       try {
                          Thread.sleep(odstepMiedzySprawdzaniem);
                        } catch (Exception e) {
                        }                    
            }
         }
       };
       
       t.start();
    }
    /**
     * Clearing szukaj stops the polling loop after its current sleep. Closing the connection also
     * sets sconn to null, so a restart reconnects.
     */
    public void przerwijSzukanie() {
        szukaj=false;
        System.out.println("Przerywam szukanie");
        zamknijPolaczenie();
    }
    public boolean czySzuka() {
        return szukaj;
    }
     void zapamietaj_domyslne_ustawienia(String co,String wartosc) {
        // Stored under the user root node of java.util.prefs.
        Preferences prefs=Preferences.userRoot();
        prefs.put(co,wartosc);
                                
    }
     /* The interface ComboBoxModel */
        public Object getSelectedItem() { return urzadzenie[wybrane];}
        public void setSelectedItem(Object u) {
            BTUrzadzenie urz=(BTUrzadzenie) u;
        for(int i=0;i<ileUrzadzen;i++) {
              // The address of the chosen item is used as a regular expression, and the loop does
              // not stop at a match, so the last matching slot wins.
              if(urz.getAddress().matches(urzadzenie[i].getAddress())) wybrane=i ;
        }
        }

      /**
       * One check per tick of the polling thread. It is skipped while an inquiry runs. In
       * connectionless mode it sleeps 4 s and starts an inquiry, and inquiryCompleted then records
       * the sighting.
       */
      public void sprawdzCzyJest() {
        if(inquiring) return;
        if(czyConnectionless()) {
            System.out.println("praca bez podlaczenia");
            try {Thread.sleep(4000);} catch(Exception e) {}
                startInquiry();
            return;
        }
                // If the first connect attempt leaves sconn null, the else branch below tries once
                // more in the same tick.
                if(sconn==null) {System.err.println("sprawdzCzyJest:  nie ma polaczenia "); utworzPolaczenie();}
                if(sconn!=null) {
                    try {

                        byte [] wiadomosc_testowa="zufi".getBytes();

                        // A successful write of the test bytes counts as proof the device is in
                        // range. An IOException closes the session, and a later tick reconnects.
                        os.write(wiadomosc_testowa);
                        System.out.println("Polacznony "+licznik++);
                        ustawWlasnieZobaczylem();
                    } catch (IOException e) {
                        System.err.println("SprawdzCzyJest: Dostalem IOException #"+licznik);
                        e.printStackTrace();


                        ustawWlasnieZgubilem();
                    }
                } else {
                    System.out.println("nie ma polaczenia, wiec zakladam.");
                    utworzPolaczenie();
                }
    }
     /* The interface ListModel */
    public BTUrzadzenie getElementAt(int index) { return urzadzenie[index]; }
    public int getSize() { return ileUrzadzen; }
    public void removeListDataListener(ListDataListener l){}
    public void addListDataListener(ListDataListener l) {}
}
