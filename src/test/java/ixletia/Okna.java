/*
 * Drives the program's Swing dialogs from a test thread. czekaj polls a condition, dialog and
 * czekajNaDialog find a showing JDialog by exact title, znajdz searches a component tree, and
 * kliknij queues a button press on the event thread. podajHaslo chains these to fill the password
 * field and press "Ok".
 */
package ixletia;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

/** Test helper: finds the program's dialogs and presses their buttons as a user would. */
class Okna {
  /**
   * Polls every 100 ms until the condition holds or the deadline passes, then asks once more, so a
   * condition that turns true at the deadline still returns true.
   */
  static boolean czekaj(Callable<Boolean> warunek, int sekundy) throws Exception {
	long koniec = System.currentTimeMillis() + sekundy * 1000L;
	while (!warunek.call() && System.currentTimeMillis() < koniec) {
	  Thread.sleep(100);
	}
	return warunek.call();
  }

  /**
   * Takes the first showing JDialog in Window.getWindows() order whose title equals tytul exactly,
   * or null if none.
   */
  static JDialog dialog(String tytul) {
	for (Window w : Window.getWindows()) {
	  if (w instanceof JDialog && w.isShowing() && tytul.equals(((JDialog) w).getTitle())) {
		return (JDialog) w;
	  }
	}
	return null;
  }

  /** waits for the dialog with this title, at most 30 s */
  static JDialog czekajNaDialog(final String tytul) throws Exception {
	czekaj(() -> dialog(tytul) != null, 30);
	JDialog d = dialog(tytul);
	if (d == null) {
	  throw new AssertionError("no dialog " + tytul);
	}
	return d;
  }

  /**
   * Depth-first search that returns the first match in pre-order, checking c itself before its
   * children; a null tekst accepts any component of the class.
   */
  static <T extends Component> T znajdz(Component c, Class<T> klasa, String tekst) {
	if (klasa.isInstance(c) && (tekst == null || tekst.equals(((AbstractButton) c).getText()))) {
	  return klasa.cast(c);
	}
	if (c instanceof Container) {
	  for (Component d : ((Container) c).getComponents()) {
		T t = znajdz(d, klasa, tekst);
		if (t != null) {
		  return t;
		}
	  }
	}
	return null;
  }

  /** presses the button on the event thread without waiting, as a dialog it opens may block */
  static void kliknij(final AbstractButton b) {
	SwingUtilities.invokeLater(() -> b.doClick());
  }

  static void kliknij(JDialog d, String tekst) {
	kliknij(znajdz(d, AbstractButton.class, tekst));
  }

  /** answers the deactivation password prompt */
  static void podajHaslo(String haslo) throws Exception {
	JDialog d = czekajNaDialog("Password");
	// A null tekst here means the password field is matched by class alone.
	znajdz(d, JPasswordField.class, null).setText(haslo);
	kliknij(d, "Ok");
  }
}
