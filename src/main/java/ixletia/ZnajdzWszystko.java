package ixletia;

import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.logging.Level;
import java.util.logging.Logger;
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
import javax.microedition.io.StreamConnection;
import javax.swing.ComboBoxModel;
import javax.swing.JOptionPane;
import javax.swing.event.ListDataListener;

/**
 * Obiekt ZnajdzWszystko szuka urządzeń rozgłaszajacych obecność, wyszukuje
 * ich usługi i ustala kanał Bluetootha, do którego mamy się podłączyć.
 * Obiekt ZnajdzWszystko również utrzymuje połaczenie BT z wymaganym
 * adresem.
 *
 */
public class ZnajdzWszystko implements DiscoveryListener, ComboBoxModel {

    /**
     * Lock and signal shared by the service-search loops and serviceSearchCompleted.
     */
    final Object serviceSearchCompletedEvent = new Object();
    // UUID usług, o które pytamy kolejno każde urządzenie
    public static final UUID uuidy[][] = {{new UUID(0x1106)}, // OBEX File Transfer Profile
    {new UUID(0x1105)}, // OBEX Object Push Profile
    {new UUID(0x1104)}, // IrMC Sync Profile
    {new UUID(0x1107)}, // IrMC Sync Command Profile
    {new UUID(0x111B)},
    {new UUID(0x1103)},
    };
    /**
     * Used only when the channel is unknown, passed to polaczenieDoKonkretnegoUuida.
     */
    private String docelowyUuid = "1103"; // domyślne uuid
    DataOutputStream dos = null; //data output stream do wysłania
    final int MAX_URZADZEN = 200; // maksymalna liczba urządzeń
    /**
     * Pause of the tracking thread between two sprawdzCzyJest calls.
     */
    int odstepMiedzySprawdzaniem = 2100; // czas między sprawdzeniami w ms 
    volatile boolean inquiring; // true jesli w toku zapytanie bluetooth
    volatile boolean serviceSearch = false; // true jesli w toku zapytanie o usługi
    boolean znalezionySerwis = false;  // true jesli znaleziono 
    boolean pytajOFriendly = false; // czy odczyta nazwę urządzenia za pierwszym razem( znacząco wolniej)
    boolean autoryzujPolaczenie = false; // czy Autoryzowac połaczenie 
    boolean szyfrujPolaczenie = false; // czy szyfrowac połaczenie
    boolean logoj = true;
    boolean connectionless = false; // czy nie próbować uzyskać połączenia
    BTUrzadzenie urzadzenie[]; // dane BTUrzadzenia znalezione przy testach
    int ileUrzadzen = 0; // ilość znalezionych urządzeń
    int ileSerwisow = 0; // ilość znalezionych serwisów
    int transID = 0; // ID transakcji
    LocalDevice lokalnyBluetooth; // lokalna maszyna
    int znalezione = 0; // liczba znalezionych
    int licznik = 0; // licznik
    boolean szukaj; // true jesli w toku zapytanie o śledzonego "opiekuna"
    int wybrane;
    long kiedyOstatnioWidziany = 0;// znacznik czasowy
    String sledzonyAdres = ""; // adres który ma być śledzony
    String docelowyKanal = "0";  // numer docelowego kanału
    String zapamietanyAdresPolaczenia = ""; // adres do cofnięcia si i ponownego użycia
    String adresPolaczenia = null; //  niezmienna czesc adresu używana do połączenia
    RemoteDevice listaUrzadzen[]; // lista urządzeń ogolnych obskurowanych
    RemoteDevice obserwowany = null; // referencja do obecnie śledzonego urządzenia
    ServiceRecord records[]; // lista serwisów rozgłaszanych
    L2CAPConnection conn;
    StreamConnection sconn; // streamy aby wymienić dane
    /*
     Najpierw otwieramy Connection, a potem Stream. 
     The RFCOMM Stream Connection exists to provide an
     equivalent of the serial port connection for RFCOMM.
     A connection is established by obtaining a connection object
     and then obtaining the streams.
     Parameters can be defined in the open string.
     */
    OutputStream os; // mamy otwarte stream więc zapamietaj go do wykorzystania 

    // konstruktor
    public ZnajdzWszystko() {
        // zaalokuj miejsce/indeksuj
        urzadzenie = new BTUrzadzenie[MAX_URZADZEN];
        listaUrzadzen = new RemoteDevice[MAX_URZADZEN];
        kiedyOstatnioWidziany = System.currentTimeMillis();
        // Every slot is filled up front, so getElementAt and getSelectedItem never return null,
        // even for slots not yet found.
        for (int i = 0; i < MAX_URZADZEN; i++) {
            this.urzadzenie[i] = new BTUrzadzenie();
        }
        records = new ServiceRecord[100];
        try {
            // Pobierz lokalne urządzenie
            lokalnyBluetooth = LocalDevice.getLocalDevice();
        } catch (BluetoothStateException e) {
            System.err.println("Cannot get local device: " + e);
            nieWidzeBluetooth(1);
            return;
        } catch (RuntimeException e) { // brak stosu bluetooth
            System.err.println("Nie moge znalezc stosu bluetooth: " + e);
            nieWidzeSoftBluetooth(100);
            return;
        } catch (Exception e) {
            System.err.println("Nie moge zainicjalizowac stosu bluetooth: " + e);
            nieWidzeSoftBluetooth(0);
        }
        return;
    } // konstruktor

    public boolean widzeLokalneUrzedzenie() {
        /* Sprawdź urządzenie lokalne. */
        System.out.println("Local btaddr is " + lokalnyBluetooth.getBluetoothAddress());
        // zerowy adres oznacza brak urządzenia
        if (!lokalnyBluetooth.getBluetoothAddress().matches("000000000000")) {
            return true;
        }
        return false;
    } // widzeLokalneUrzedzenie()

    public void nieWidzeBluetooth(int i) {
        JOptionPane jop = new JOptionPane();
        jop.showMessageDialog(jop, "Cannot find bluetooth device.", "BT Watcher: Bluetooth not found! (error " + i + ")", JOptionPane.ERROR_MESSAGE);
    }

    public void nieWidzeSoftBluetooth(int i) {
        JOptionPane jop = new JOptionPane();
        jop.showMessageDialog(jop, "Cannot find bluetooth software.", "BT Watcher: Bluetooth software not found! (error " + i + ")", JOptionPane.ERROR_MESSAGE);
    }

    public boolean czyWlaczoneInquiry() {
        return inquiring;
    }

    public boolean czyConnectionless() {
        return connectionless;
    }

    public void logEvent(String tresc) {
        Calendar cal = new GregorianCalendar();
        // Calendar months are zero-based, hence the +1. Fields are not zero-padded, so minute 5 is
        // written as "5".
        String data = cal.get(Calendar.YEAR) + "-"
                + (cal.get(Calendar.MONTH) + 1) + "-"
                + cal.get(Calendar.DATE) + " "
                + cal.get(Calendar.HOUR_OF_DAY) + ":"
                + cal.get(Calendar.MINUTE) + ":"
                + cal.get(Calendar.SECOND);
        // Opens the file in append mode for each event. Write errors are ignored.
        try {
            // append
            try (BufferedWriter out = new BufferedWriter(new FileWriter("btwatcher.log", true))) {
                out.write(data + " " + tresc + "\n");
            }
        } catch (IOException e) {
        }
    }

    // ustaw flage connectionless dla mozliwosci ignorowania połaczenia
    // traktujac je jako wywoałnie powtarzane.
    public void ustawCzyConnectionnless(boolean czy) {
        connectionless = czy;
    }

    // inicjalizuje znajdowanie rozgłaszajcych obecosc BT klientów  
    public boolean startInquiry() {
        if (inquiring) {
            return true;// we have allready started inquiry
        }
        ileUrzadzen = 0;
        try {
            // Every start attempt waits 400 ms first.
            Thread.sleep(400);
        } catch (Exception e) {;
        }
        try {
            lokalnyBluetooth.getDiscoveryAgent().startInquiry(DiscoveryAgent.GIAC, this);
        } catch (BluetoothStateException e) {
            System.err.println("Cannot start inquiry: " + e);
            // jesli nieudaje nam sie w jakiś sposób wystartować
            inquiring = false; // no inquiry runs, so none will complete and clear the flag
            lokalnyBluetooth.getDiscoveryAgent().cancelInquiry(this);
            return false;
        }
        inquiring = true; // rozpoczęto pobieranie
        return true;
    } // inicjalizuje rozpoczęcie wyszukiwania bluetooth zwracajac true jesli udalo sie ruszyć

    // zdarzenie wysyłane przez System bluetooth gdy tylko znajdzione zostanie urządzenie
    public void deviceDiscovered(RemoteDevice btDevice, DeviceClass cod) {
        String frnazwa = "pusty";
        // ileUrzadzen is the next free slot. startInquiry sets it back to 0 when it starts an
        // inquiry, so each inquiry overwrites the arrays from the start.
        listaUrzadzen[ileUrzadzen] = btDevice;
        urzadzenie[ileUrzadzen].setAddress(btDevice.getBluetoothAddress().toUpperCase());
        urzadzenie[ileUrzadzen].setDeviceClass(cod.getMajorDeviceClass() + " " + cod.getMinorDeviceClass());
        try {
            // false uses the name the stack already has, without asking the remote device. An
            // IOException falls back to a generated name.
            urzadzenie[ileUrzadzen].setFriendlyName(btDevice.getFriendlyName(false));
        } catch (IOException ioe) {
            urzadzenie[ileUrzadzen].setFriendlyName("Device" + ileUrzadzen + " " + btDevice.getBluetoothAddress());
        }
        System.out.println(ileUrzadzen + " Found " + btDevice.getBluetoothAddress() + " : " + urzadzenie[ileUrzadzen].frname + " : " + cod + " " + frnazwa);
        // Both sides are upper-cased before comparing, and sledzonyAdres is used as a regular
        // expression.
        if (urzadzenie[ileUrzadzen].getAddress().matches(sledzonyAdres.toUpperCase())) {
            obserwowany = listaUrzadzen[ileUrzadzen];
            // Cancelling the inquiry makes the stack call inquiryCompleted, which then starts the
            // service searches on the devices listed so far.
            lokalnyBluetooth.getDiscoveryAgent().cancelInquiry(this);  // znaleziono śledzone urządzenie, przerwij wyszukiwanie

        }
        ileUrzadzen++;
    } // urzadzenieZnalezione()

    public void findDevices() {
        System.out.println("findDevices()");
        if (!startInquiry()) {
            return; // Daj sobie spokój zainicjuj od nowa.
        }
        while (inquiring) {
            try {
                // nie ruszaj, aż do napotkania zdarzenia 
                Thread.sleep(100);
            } catch (Exception e) {;
            }
        }
    }

    // kiedy znajdzie jakies serwisy
    public void servicesDiscovered(int transID, ServiceRecord[] servRecord) {
        int j = 0;
        for (int i = 0; i < servRecord.length; i++) {
            String url = servRecord[i].getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);
            // Records that give no connection URL are skipped.
            if (url == null) {
                continue; // u nas serwis nieistnieje 
            }
            DataElement serviceName = servRecord[i].getAttributeValue(0x0100);// nazwa usługi
            if (serviceName != null) {
                System.out.println("service " + serviceName.getValue() + " found " + url);
            } else {
                System.out.println("service found " + url);
            }
            records[j] = servRecord[i];
            ileSerwisow = ++j;
            ustawDocelowyKanal(new ServiceRecord[]{servRecord[i]});
        }
    }

    // zdarzenie tuż po wykonaniu komendy search
    public void serviceSearchCompleted(int transID, int respCode) {
        System.out.println("Service Search complet: " + respCode + "  ");
        if (respCode == SERVICE_SEARCH_NO_RECORDS) {
            // znalezionySerwis is cleared only when there were no records. Other response codes
            // keep the value set by servicesDiscovered.
            znalezionySerwis = false;
        }
        // This clears the flag before the waiting thread wakes, so the next UUID's searchServices
        // can proceed.
        serviceSearch = false;
        System.out.println("service search completed!");
        synchronized (serviceSearchCompletedEvent) {
            serviceSearchCompletedEvent.notifyAll();
        }
    }// serviceSearchCompleted

    // kiedy Bluetooth zakończy wyszukiwanie
    public synchronized void inquiryCompleted(int discType) {
        znalezione = ileUrzadzen;
        System.out.println("inqCompleted  urzadzen " + ileUrzadzen);
        // zapytanie o usługi urzadzen

        if (!serviceSearch) {
            // This runs inside the stack's callback, and inquiring stays true until every service
            // search has finished. Meanwhile findDevices keeps sleeping and sprawdzCzyJest returns
            // early.
            szukajSerwisyWszystkich(listaUrzadzen);
        }

        inquiring = false;
    } // inqCompleted()

    // FUNKCJA  return true gdy udalo sie przerwać opytanie
    public boolean przerwijInquiry() {
        // zatrzymaj przeszukiwanie
        if (lokalnyBluetooth.getDiscoveryAgent().cancelInquiry(this)) {
            // The flag is cleared only when the stack confirms the cancel.
            inquiring = false; // so the inq cycle will keep going
            return true;
        }
        return false;
    } // przerwijInquiry

    // return true kiedy znajdzie serwis BLuetootha
    public boolean serwisZnaleziony() {
        return znalezionySerwis;
    }   // serwisZnaleziony

    // zapamiętuje czas ostatniego zobaczenia urządzenia
    public void ustawWlasnieZobaczylem() {
        kiedyOstatnioWidziany = System.currentTimeMillis();
    }

//blok do ustawienia autoryzacji
    public void ustawAutoryzacje(boolean szyf, boolean aut) {
        System.out.println(" USTAWIAM AUTORYZACJE szyfrowanie: " + szyf + " autoryzacja:" + aut);
        szyfrujPolaczenie = szyf;
        autoryzujPolaczenie = aut;
    }
// end blok do ustawienia autoryzacji

    public void ustawWlasnieZgubilem() {
        zamknijPolaczenie();
    }

    public void szukajSerwisyWszystkich(RemoteDevice[] listaUrzadzen) {
        synchronized (serviceSearchCompletedEvent) {
            // Only the devices found in this inquiry; szukajSerwisow itself waits for each search.
            for (int i = 0; i < ileUrzadzen; i++) {
                this.szukajSerwisow(listaUrzadzen[i]);
            }
        }
    }

    // wyszukuje na urządzeniu usługi o kolejnych UUID
    public synchronized void szukajSerwisow(RemoteDevice d) {
        // Only one search sequence runs at a time. A call made while one is in progress returns at
        // once.
        if (serviceSearch) {
            return;
        }
        synchronized (serviceSearchCompletedEvent) {
            for (int i = 0; i < uuidy.length; i++) {
                try {
                    System.out.println("szukamSerwisow: dla " + d.getBluetoothAddress() + " ... " + d.getFriendlyName(logoj) + " uuidy: " + uuidy[i]);
                } catch (IOException ex) {
                    Logger.getLogger(ZnajdzWszystko.class.getName()).log(Level.SEVERE, null, ex);
                }
                try {
                    transID = lokalnyBluetooth.getDiscoveryAgent().searchServices(null, uuidy[i], d, this);
                    serviceSearch = true;
                } catch (BluetoothStateException e) {
                    e.printStackTrace();
                    continue; // no search started, so no completion to wait for
                }
                try {
                    // Blocks until serviceSearchCompleted notifies, so the UUIDs are searched one
                    // at a time on d. The wait gives up the lock, so the callback is not blocked.
                    serviceSearchCompletedEvent.wait();
                } catch (InterruptedException ex) {
                    Logger.getLogger(ZnajdzWszystko.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            serviceSearch = false;
        }
    }

    // ustawAdrespolaczenia().. ustawia adres niezmienna czesc adresu
    public void ustawAdresPolaczenia(String a, boolean autoryzuj, boolean szyfruj) {
        // Encryption implies authentication, so szyfruj forces autoryzuj on before the URL is
        // rewritten.
        if (szyfruj) {
            autoryzuj = true;
        }
        if (autoryzuj) {
            a = a.replaceFirst("authenticate=false;", "authenticate=true;");
        }

        if (szyfruj) {
            a = a.replaceFirst("encrypt=false;", "encrypt=true;");
        }

        // The replacements run in both directions, so the result matches the flags whatever the
        // input held. E.g. "...;authenticate=false;encrypt=false;" with szyfruj true becomes
        // "...;authenticate=true;encrypt=true;".
        if (!autoryzuj) {
            a = a.replaceFirst("authenticate=true;", "authenticate=false;");
        }
        if (!szyfruj) {
            a = a.replaceFirst("encrypt=true;", "encrypt=false;");
        }
        System.out.println("Ustawiony adres: " + a + " warunki: a " + autoryzuj + " b " + szyfruj);
        adresPolaczenia = a;
    } // ustawAdresPolaczenia
/*
     * Analizuje servRecord i wyciąga z adresu usługi numer kanału.
     * Ustawia docelowy kanal żeby nie zadawać więcej pytań.
     * @param servRecord array z usługami do analizy
     */

    public void ustawDocelowyKanal(final ServiceRecord[] servRecord) {
        String u = "";
        String k = "";

        for (int i = 0; i < servRecord.length; i++) {
            u = servRecord[i].getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);
            k = u.substring(u.indexOf(":", 10) + 1, u.indexOf(";", 10));
            System.out.println("Znalazlem serwis : " + servRecord[i].getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false));
            System.out.println("Wybralem kanal: " + k);
            docelowyKanal = k;
            znalezionySerwis = true;
        }
    } // ustawDocelowyKanal

    // function for getting the address for the connection 
    public String podajAdresPolaczenia() {
        return adresPolaczenia;
    }

    // function for getting the address which we are following
    public String podajSledzonyAdres() {
        return sledzonyAdres;
    }

    // function for getting the target channel
    public String podajDocelowyKanal() {
        return docelowyKanal;
    }

// przygotowuje adres połączenia z kanałem oraz ustawieniami authenticate i encrypt;
// gdy kanał nie jest znany, najpierw próbuje go znaleźć

    protected boolean przygotojAdresPolaczenia(int odKtoregoRekorduZaczac) {
        Integer iK = null;
        try {
            iK = new Integer(podajDocelowyKanal());
        } catch (Exception e) {
            iK = new Integer(0);
        }
        // default target
        if (iK == 0) {
            polaczenieDoKonkretnegoUuida(podajSledzonyAdres(), docelowyUuid);
        }
        // The flags start as false here, and ustawAdresPolaczenia then rewrites them from
        // autoryzujPolaczenie and szyfrujPolaczenie. Returns true on every path.
        ustawAdresPolaczenia("btspp://" + podajSledzonyAdres() + ":" + docelowyKanal + ";authenticate=false;encrypt=false;", autoryzujPolaczenie, szyfrujPolaczenie);
        return true;
    } // przygotojAdresPolaczenia

    // czeka na znalezienie usługi, w razie potrzeby ponawiając wyszukiwanie
    public String polaczenieDoKonkretnegoUuida(String adr, String uuid) {
        String url = "";
        int i = 0;
        if (!startInquiry()) { // start a device  inquiry
            try {
                Thread.sleep(500);
            } catch (Exception e) {;
            }
        }
        /* Ruszajmy dapóki nie poznamy lokalizacji serwisu */
        while (!serwisZnaleziony() && i < 11) {
            try {
                Thread.sleep(90);
            } catch (Exception e) {;
            }
            // tylko wtedy kiedy nie szukamy na urządzeniu  i nie robimy odpytywania to podejmuejmy próby
            if (!serviceSearch && !czyWlaczoneInquiry()) {
                startInquiry(); // szukaj 
            }
            i++;
        } // while(!serwisZnaleziony() && i < 11)
        return url;
    } // polaczenieDoKonkretnegoUuida()

    /**
     * Utwórz polaczenie do podanego adresu
     *
     * @param adr String adres bluetooth
     * @return Wartosć boolean wskazuje czy powiodło się utworzenie
     */
    public boolean utworzSzybkiePolaczenie(String adr) {
        try {
            sconn = (StreamConnection) Connector.open(adr); // create a connection to the URL
            os = sconn.openOutputStream();
        } catch (IOException e) {
            System.out.println("Nie udalo sie  szybkie polaczenie.");
            e.printStackTrace();
            zamknijPolaczenie();
            return false;
        } catch (IllegalArgumentException e) {
            // A malformed URL rebuilds the address for the next attempt, with no connection made.
            przygotojAdresPolaczenia(0);
            e.printStackTrace();
            return false;
        }
        return true;
    } // utworzSzybkiePolaczenie() 

    /**
     * utworzWolnePolaczenie(). tworzy połączenie oraz zapamietuje jego wartości
     *
     */
    public boolean utworzWolnePolaczenie() {
        // An existing connection is reused and no search runs.
        if (sconn != null) {
            System.out.println("utworzPolaczenie : proba zalozenia polaczeniakiedy polaczenie istnieje");
            return true;
        }
        int i = 0;
        // dopóki nie znajdziemy wlasciwej usługi
        while (!serwisZnaleziony() && i < 8) {
            try {
                Thread.sleep(90);
            } catch (Exception e) {;
            }

            if (!serviceSearch && !czyWlaczoneInquiry()) {
                i++;
                startInquiry(); // jesli dalej jeszcze nie znaleziono ponów szukanie 
            }

        } // while

        if (przygotojAdresPolaczenia(0)) {
            return utworzSzybkiePolaczenie(adresPolaczenia);
        }
        return false;
    } // utworzWolnePolaczenie

    /**
     * utworzPolaczenie(). tworzy połączenie oraz zapamietuje jego wartości
     *
     */
    public void utworzPolaczenie() {
        System.out.println("utworzPolaczenie: ");
        // Open RFCOMM stream

        if (adresPolaczenia != null) {
            if (utworzSzybkiePolaczenie(adresPolaczenia)) {

                if (logoj) {
                    logEvent("Connection created (fast) " + adresPolaczenia);
                }
                return;
            } else {
                // The address is rebuilt only after a failure. A successful fast connection keeps
                // the same adresPolaczenia.
                przygotojAdresPolaczenia(0); //recreate the address next time, because of coonection failure
            }
        } else {
            System.out.println(" Blad utworzPolaczenie: " + podajAdresPolaczenia());
            przygotojAdresPolaczenia(0);
        }
    } // utworzPolaczenie()

    /**
     *  zamyka połaczenie
     */
    public void zamknijPolaczenie() {
        try {
            if (os != null) {
                os.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            if (sconn != null) {
                sconn.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A null sconn marks "no connection" for sprawdzCzyJest and utworzWolnePolaczenie, even
        // when a close failed. os keeps its old reference.
        sconn = null;
        licznik = 0;

        if (logoj) {
            logEvent("Connection closed " + adresPolaczenia);
        }
        System.out.println("zamknijPolaczenie(): zamykam polaczenie");
    }

    // return true if inquiry is not complete
    public boolean trwaOdpytywanie() {
        return inquiring;
    }

    // return the number of devices found when last inquiry completed
    public int ileZnalezionych() {
        return znalezione;
    }

    // set address to follow
    public void ustawSledzonyAdres(String a) {
        sledzonyAdres = a;
        System.out.println("Ustawiam adres do sledzenia:" + sledzonyAdres);
    }

    // set address and channel to follow
    public void ustawSledzonyAdresIKanal(String a, String k) {
        sledzonyAdres = a;
        docelowyKanal = k;
        System.out.println("Ustawiam adres do sledzenia:" + sledzonyAdres);
    }

    // ustaw czy pytac o nazwe przyjazna urządzeń
    public void ustawPytajOFriendly(boolean b) {
        pytajOFriendly = b;
    }

    // pobierz kiedy ostatnio zobaczono
    public long podajKiedyWidziany() {
        return kiedyOstatnioWidziany;
    }

    // włacz śledzenie 
    public void wlaczSledzenie() {
        // tworzenie nowego wątku, aby nie zablokować rozpoczynjaćego
        szukaj = true;
        kiedyOstatnioWidziany = System.currentTimeMillis(); // inicjalizuj 

        // Checks run on their own thread, so the caller is not blocked by the sleeps and Bluetooth
        // calls.
        Thread t = new Thread("sledzenie") {
            @Override
            public void run() {
                // The loop reads szukaj once per cycle. After przerwijSzukanie the thread can
                // still run one more check and sleep before it ends.
                while (szukaj) {
                    // sprawdzaj czy urządzenie jest w zasięgu
                    sprawdzCzyJest();
                    // poczekaj i zacznij od nowa
                    try {
                        Thread.sleep(odstepMiedzySprawdzaniem);
                    } catch (Exception e) {;
                    }
                } // while
            } // run()
        }; // new Thread
        t.start();
    } // wlaczSledzenie()

    // funkcja do przerywania szukania
    public void przerwijSzukanie() {
        szukaj = false;
        System.out.println("Przerywam szukanie");
        zamknijPolaczenie();
    }

    // return true gdy szuka urządzenia
    public boolean czySzuka() {
        return szukaj;
    }

    /**
     * Zapisuje domyślne ustawienia 
     * 
     * @param co klucz ustawienia
     * @param wartosc wartość ustawienia
     */
    void zapamietaj_domyslne_ustawienia(String co, String wartosc) {
        Preferences prefs = Preferences.userRoot();
        prefs.put(co, wartosc);
    }

    @Override
    public Object getSelectedItem() {
        // Until a selection is made, wybrane is 0, so the first slot is returned.
        return urzadzenie[wybrane];
    }

    // combo
    @Override
    public void setSelectedItem(Object u) {
        BTUrzadzenie urz = (BTUrzadzenie) u;
        int i;
        for (i = 0; i < ileUrzadzen; i++) {
            // If several slots match, the last one is selected. An item with no match leaves the
            // selection unchanged.
            if (urz.getAddress().matches(urzadzenie[i].getAddress())) {
                wybrane = i;
            }
        }
    }

    // regular call
    public void sprawdzCzyJest() {

        // A running inquiry is not interrupted. The check is skipped and retried on the next cycle
        // of the tracking thread.
        if (inquiring) {
            return; // end
        }

        if (czyConnectionless()) {
            System.out.println("praca bez podlaczenia");
            // minimalny odstęp przy pracy bez połączenia
            try {
                // In connectionless mode, presence comes only from inquiries. Each cycle waits
                // 4000 ms plus odstepMiedzySprawdzaniem, about 6.1 s with the default 2100 ms.
                Thread.sleep(4000);
            } catch (Exception e) {
            }

            startInquiry();
            return;
        }

        // jesli nie mamy połączenia, spróbuj je utworzyć
        if (sconn == null) {
            System.err.println("sprawdzCzyJest:  nie ma polaczenia "); // blad
            utworzPolaczenie(); // ..oraz utworzyc polaczenie
        } // if musze uzyskac polaczenie
        if (sconn != null) { // sprawdzam czy zdarzenie utworzenia połaczenia bylo udane
            try {
                // Presence is proved by writing 4 bytes. A successful write refreshes
                // kiedyOstatnioWidziany, and an IOException closes the connection so the next
                // cycle reconnects.
                byte[] wiadomosc_testowa = "zufi".getBytes();
                os.write(wiadomosc_testowa);
                System.out.println("Polacznony " + (licznik++));
                ustawWlasnieZobaczylem();
            } catch (IOException e) {
                System.err.println("SprawdzCzyJest: Dostalem IOException #" + licznik);
                e.printStackTrace();
                ustawWlasnieZgubilem();
            }
        } // if
        else { // we don't have a connection available, so create one
            System.out.println("nie ma polaczenia, wiec zakladam.");
            utworzPolaczenie();
        }
    } // sprawdzCzyJest()

    @Override
    public BTUrzadzenie getElementAt(int i) {
        return urzadzenie[i];
    }

    @Override
    public int getSize() {
        return ileUrzadzen;
    }

    /**
     * Listeners are not stored, so a combo box using this model gets no change events.
     */
    @Override
    public void removeListDataListener(ListDataListener l) {
    }

    @Override
    public void addListDataListener(ListDataListener l) {
    }

    public static void main(String[] args) {
        ZnajdzWszystko z = new ZnajdzWszystko();
        // ten kawalek bedzie szukal najszybciej jak sie da, nonstop
        while (true) {
            // findDevices starts one inquiry and waits until it has completed.
            z.findDevices();
        }
    }// main
} // klasa
