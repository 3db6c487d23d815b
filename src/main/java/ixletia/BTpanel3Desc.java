/*
 * Wizard step that saves a new watched-device connection. Pressing the panel's button runs
 * createConnection on a background thread. That method checks that the two password fields agree,
 * asks for the current password when one is stored, optionally proves the device reachable with
 * BTPolaczenie.polaczenieTestowe, and then writes all settings to the package's Preferences node.
 * Passwords are stored only as a SHA-1 digest rendered by hasztostring. From aboutToDisplayPanel
 * on, the Finish button stays disabled until a run succeeds.
 */
package ixletia;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.prefs.Preferences;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

/**
 * Wizard panel descriptor for creating a connection. It also
 * implements an ActionListener that is registered with a button
 * in this panel.
 */
public class BTpanel3Desc extends WizardPanelDescriptor implements ActionListener {
  /**
   * Identifier for this panel
   */
  public static final String IDENTIFIER = "CREATE_CONNECTION_PANEL";
  BTpanel3 panel3;
  String haslo;
  String stare_haslo;
  /**
   * Count of wrong entries of the old password; bledneHaslo uses it to lengthen the wait before
   * each further error message.
   */
  int ktory_blad=0;
  String docelowyKanal="1";
  /**
   * URL found by the test connection; it stays null when the test is skipped.
   */
  String urlPolaczenia=null;
  FindBTDev fbt;

  public BTpanel3Desc(FindBTDev	f ) {
	panel3 = new BTpanel3();
	setPanelDescriptorIdentifier(IDENTIFIER);
	setPanelComponent(panel3);	  
	// Register the action listeners for notification.
	panel3.addButtonActionListener(this);
	fbt=f;
  }

   /**
	* Return the Identifier for the panel to be displayed
	* after the Finish button.
	*/
  public Object getNextPanelDescriptor() {
	return FINISH;
  }

   /**
	* Return the identifier for the panel
	* to be displayed before this one.
	*/
  public Object getBackPanelDescriptor() {
	return "CONNECTION_CHOOSE_PANEL";
  }

   /**
	* Loads the settings into the panel and disables the Next/Finish
	* button until a connection is created.
	*/
  public void aboutToDisplayPanel() {
    panel3.wczytaj_ustawienia();
	getWizard().setNextFinishButtonEnabled(false);
	getWizard().setBackButtonEnabled(true);
  }
  public void	 poprawHaslo(){    
	JOptionPane jop=new JOptionPane();  
	jop.showMessageDialog(jop,"Sorry, your passwords mismatch " ,"Password mismatch",JOptionPane.ERROR_MESSAGE);
	}
  public void bledneHaslo(){    
	try{
	  // The delay is 4 s times the earlier failure count: 0 s for the first failure, 4 s for the
	  // second, 8 s for the third. It runs on the connection thread, not the event thread.
	  Thread.sleep(1000*(ktory_blad++)*4 );	  
	}catch(Exception e ){}
	JOptionPane jop=new JOptionPane();  
	jop.showMessageDialog(jop,"Sorry, your password is incorrect " ,"Incorrect password",JOptionPane.ERROR_MESSAGE);
	}

  public void	 polaczenieZalozone(){
	JOptionPane jop=new JOptionPane();  
	jop.showMessageDialog(jop,"New connection: "+panel3.jTNazwaPolaczenia.getText()+" created","Connection created.",JOptionPane.INFORMATION_MESSAGE);
  }
  /** check if both passwords matches
   * @return true if both passwords are equal
   */
  public boolean checkPassword(){
	String h1=new String(panel3.jPHaslo1.getPassword());
	String h2=new String(panel3.jPHaslo2.getPassword());
	// haslo takes the first field's text even when the two fields differ; it is only used after
	// they match.
	haslo=h1;
	if(h1.equals(h2) )return true;
	else return false;
  }  
  public static String zapytajOHaslo(){
	Object[] message=new Object[2];
	message[0]="Enter deactivation password";
	JPasswordField c=new JPasswordField("");
	message[1]=c;
	String[] options=new String[2];
	options[0]="Ok";
	options[1]="Cancel";
	int result= JOptionPane.showOptionDialog(
	  new JPanel(),
	  message,
	  "Password",
	  JOptionPane.DEFAULT_OPTION ,
	  JOptionPane.INFORMATION_MESSAGE,
	  null,
	  options,
	  options[0]
	);

	// Only the Ok button (index 0) returns the typed text; Cancel or closing the dialog gives an
	// empty string.
	if (result==0){
	   return new String(c.getPassword())  ;
	}
	return "";
   }	

  /** czy mozna ustanowic polaczenie z urzadzeniem
   * @param adr adres bluetooth urzadzenia
   * @return true jesli poloczenie sie udalo
   */
  private boolean polacz2(String adr){
	panel3.setCursor(new Cursor(Cursor.WAIT_CURSOR));  
	BTPolaczenie btp=new BTPolaczenie();
	 // The address doubles as the test file content, so the device receives its own address.
	 urlPolaczenia=btp.polaczenieTestowe(adr, adr );
	if(urlPolaczenia!=null){      
	  zapamietaj_domyslne_ustawienia("btaddr",adr);
	  zapamietaj_domyslne_ustawienia("bturl",urlPolaczenia);
	  panel3.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	  return true;
	}else{
	  panel3.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	  return false;
	}
  } 

  private boolean polacz(String adr){  
    panel3.setCursor(new Cursor(Cursor.WAIT_CURSOR));  
    fbt.zamknijPolaczenie();
    fbt.ustawSledzonyAdres(adr);
	if (fbt.utworzWolnePolaczenie()==true){	  
	  this.zapamietaj_domyslne_ustawienia("btaddr",fbt.podajAdresPolaczenia());
	  this.zapamietaj_domyslne_ustawienia("btchannel",fbt.podajDocelowyKanal());
	  fbt.zamknijPolaczenie();
	  panel3.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	  return true;
	}else{
	  panel3.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	  return false;
	}
  }
  private boolean createConnection(){

	if(checkPassword()==false){
	  this.poprawHaslo();
	  return false;
	}
	stare_haslo=panel3.wczytaj_domyslne_ustawienia("depas");
	// A stored digest of 2 characters or fewer counts as no password; otherwise the entered
	// password must digest to the same string. Because digests contain only digits, matches acts
	// as an exact comparison here.
	if (stare_haslo.length()>2){
	  String stare=zaszyfrujCiag(zapytajOHaslo());
	  System.out.println("Sprawdzam stare haslo");
	  if (stare_haslo.matches(stare)==false){
		  this.bledneHaslo();
		  return false;
	  }
	}
	if (panel3.getCheckBoxStatus()==true){
	  if (polacz2(panel3.podajAdres())!=true) {
		panel3.pokazZePolaczenieNieZalozone(panel3.jTNazwaPolaczenia.getText());
		return false;			
	  };
	}else{
	  System.out.println("Zapisuje bez testowania polaczenia");
	}
	zapiszInfoOPolaczeniu();
	panel3.pokazZePolaczenieZalozone(panel3.jTNazwaPolaczenia.getText());
	return true;
  }

  private void zapiszInfoOPolaczeniu(){

	// A null urlPolaczenia (test skipped) is saved as a single space. That is shorter than 10
	// characters, so BTPolaczenie.utworzPolaczenie looks the URL up by address when given this
	// value.
	this.zapamietaj_domyslne_ustawienia("bturl",urlPolaczenia);

	this.zapamietaj_domyslne_ustawienia("dename",panel3.jTNazwaPolaczenia.getText());

	this.zapamietaj_domyslne_ustawienia("deaddr",panel3.podajAdres() );
	this.zapamietaj_domyslne_ustawienia("delock","15");	 


	this.zapamietaj_domyslne_ustawienia("dewar","5");	 
	// An empty password is stored as an empty string, which the length check in createConnection
	// treats as no password.
	if (haslo.length()>0) this.zapamietaj_domyslne_ustawienia("depas",this.zaszyfrujCiag(haslo));
	else this.zapamietaj_domyslne_ustawienia("depas","");

	if(panel3.czySoftLocking() ==true)this.zapamietaj_domyslne_ustawienia("slocking","true");
	else this.zapamietaj_domyslne_ustawienia("slocking","false");
	this.zapamietaj_domyslne_ustawienia("baloons","true");
	this.zapamietaj_domyslne_ustawienia("playsound","false");
	this.zapamietaj_domyslne_ustawienia("pwrmonitor","true");
	this.zapamietaj_domyslne_ustawienia("wpwrmonitor","false");
	this.zapamietaj_domyslne_ustawienia("pwronmonitor","true");

  }


  /**
   * Each byte is appended as an unsigned decimal with no separator; for example, bytes 0x0A and
   * 0xFF give 10255.
   */
  private static String hasztostring(byte[] ba){
	StringBuffer sb = new StringBuffer();
	for (int i=0; i<ba.length; i++) {
	    byte b = ba[i];
	    sb.append(0xFF & b);
	}
	return sb.toString();
  }

  public static String zaszyfrujCiag(String s)   {
	MessageDigest md = null;
	try{
	  md = MessageDigest.getInstance("SHA-1");
	}catch(NoSuchAlgorithmException nsae){
	  System.out.println("dostalem NoSuchAlgorithmException ");
	}
	// getBytes uses the platform default charset, so the same password can give a different digest
	// on a platform with a different default.
	byte[] b = md.digest(s.getBytes());
	return hasztostring(b );

  }

   /**
	* ActionListener for the panel's button. Creates the connection in a
	* background thread and enables the Next/Finish button if it succeeded.
	*/

  public void actionPerformed(ActionEvent e) {
	  panel3.pokazPostepLaczenia(true);
	  panel3.setActivejBUtworz(false);
	Thread t = new Thread("BT Test Connection") {
		public void run() {
		  // The button is re-enabled whatever the outcome, so a failed attempt can be retried;
		  // Finish is enabled only on success.
		  if (createConnection()==true){
			getWizard().setNextFinishButtonEnabled(true);
		  }
		  panel3.setActivejBUtworz(true);
		}
	  };
	  t.start();

  }
   void zapamietaj_domyslne_ustawienia(String co ,String wartosc){
	Preferences prefs = Preferences.userNodeForPackage(BTpanel3Desc.class);
	// Preferences.put rejects null values, so null is stored as a single space.
	if (wartosc!=null)prefs.put(co ,wartosc);
	else  prefs.put(co ," ");
  }

    public void wlacz_program(){
	boolean udalo=true;
	String uruchomprogram;
	String kp = System.getProperty("user.dir");
	// Launches btwatchpro.exe from the working directory; btwatch.exe is tried only if that exec
	// throws.
	uruchomprogram="\""+kp+"\\btwatchpro.exe\" ";
	try{
	  Runtime.getRuntime().exec(uruchomprogram);	
	}catch (Exception e){
	  udalo=false;
	  System.out.println("Cannot_run_program: "+uruchomprogram);
	}
	if (udalo==false){
	  uruchomprogram="\""+kp+"\\btwatch.exe\" ";
	  try{
		Runtime.getRuntime().exec(uruchomprogram);
	  }catch (Exception e){
		System.out.println("Cannot_run_program: "+uruchomprogram);
	  }
	}
   }

  public void aboutToHidePanel(){

	// The same checkbox that turns on the test connection also decides whether the program is
	// launched.
	if (panel3.getCheckBoxStatus()==true){
	  this.wlacz_program();
	}
  }

}
