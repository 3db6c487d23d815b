/*
 * Starts the BlueWatch11 main window with the system look and feel and relabels its name menu item
 * with this program's name and version. Opening the options first requires the password check
 * without confirmation and then shows BTWatchProOptions15. otworzBuy opens a web page through the
 * command shell.
 */
package ixletia;

import java.io.IOException;

import javax.swing.UIManager;

/**
 * Pro version of the main program.
 */
public class  BlueWatchPro12  extends BlueWatch11  {
  String nazwa_programu = "BT Watcher Pro ";
  
  String wersja_programu="1.6.0";

  

  public BlueWatchPro12(){
	super();
	jMnazwa.setLabel(nazwa_programu+" "+wersja_programu);
  }
  public void otworzOpcje(){

	if(!sprawdzHasloBezPotwierdzania( ) ){
	  bledneHaslo();
	  return;
	}
	BTWatchProOptions15 op=new BTWatchProOptions15(this);
  	op.setVisible(true);
	System.out.println("wlaczone opcje pro 15");
  }

    public void otworzBuy(){
	String jaki_system=System.getProperty("os.name");
	String m="cmd.exe";
	// The lowercased os.name picks the shell: cmd.exe by default, and command.exe when it equals
	// windows 98.
	if (jaki_system.toLowerCase().matches("windows2000")){
	  m="cmd.exe";
	}
	if (jaki_system.toLowerCase().matches("windows nt")){
	  m="cmd.exe";
	}
	if (jaki_system.toLowerCase().matches("Windows XP")){
	  m="cmd.exe";
	}
	if (jaki_system.toLowerCase().matches("windows 98") ){
	  m="command.exe";
	}

	// /C makes the shell run START, which opens the page with the default handler, and then exit.
	m=m+" /C ";
	m=m+" START http://btwatcher.example/buy12pro.html";
	try{         	  
	  Runtime.getRuntime().exec(m);
	}catch(IOException e){
	  System.out.println("Cannot_open_buy_page");
	}
}

   public static void main(String[] args) {
	  //current L&F
	try {
	  UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
	} catch (Exception e) {
	  System.out.println("cannot find valid uimanager class");
	}
	new  BlueWatchPro12();
  }

}
