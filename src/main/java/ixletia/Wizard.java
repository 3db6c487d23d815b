/*
 * Dialog that shows one registered page at a time in a CardLayout, keyed by each descriptor's
 * identifier. Button presses ask the current descriptor where to go. Every switch calls
 * aboutToHidePanel on the page left and aboutToDisplayPanel on the page shown. The descriptors
 * enable or disable the Back and Next buttons through the setters.
 */
package ixletia;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Okno kreatora: pokazuje jedna zarejestrowana strone naraz, z przyciskami
 * Back, Next/Finish i Cancel.
 */
public class Wizard extends JDialog implements ActionListener {
  HashMap<Object, WizardPanelDescriptor> strony = new HashMap<Object, WizardPanelDescriptor>();
  WizardPanelDescriptor biezaca;
  CardLayout karty = new CardLayout();
  JPanel jPStrony = new JPanel(karty);
  JButton jBBack = new JButton("Back");
  JButton jBNext = new JButton("Next");
  JButton jBCancel = new JButton("Cancel");

  public Wizard() {
	setTitle("New connection");
	setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	JPanel przyciski = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	przyciski.add(jBBack);
	przyciski.add(jBNext);
	przyciski.add(jBCancel);
	jBBack.addActionListener(this);
	jBNext.addActionListener(this);
	jBCancel.addActionListener(this);
	getContentPane().add(jPStrony, BorderLayout.CENTER);
	getContentPane().add(przyciski, BorderLayout.SOUTH);
  }

  public void registerWizardPanel(WizardPanelDescriptor d) {
	d.wizard = this;
	strony.put(d.getPanelDescriptorIdentifier(), d);
	// Cards are named by id.toString(), so identifiers need distinct strings. Calling pack() after
	// each page sizes the dialog to the largest page.
	jPStrony.add(d.getPanelComponent(), d.getPanelDescriptorIdentifier().toString());
	pack();
  }

  /**
   * id must be registered. The hide hook runs before biezaca changes, so it still sees the old
   * page.
   */
  public void setCurrentPanel(Object id) {
	if (biezaca != null) {
	  biezaca.aboutToHidePanel();
	}
	biezaca = strony.get(id);
	biezaca.aboutToDisplayPanel();
	jBNext.setText(WizardPanelDescriptor.FINISH.equals(biezaca.getNextPanelDescriptor()) ? "Finish" : "Next");
	karty.show(jPStrony, id.toString());
  }

  public void setNextFinishButtonEnabled(boolean b) {
	jBNext.setEnabled(b);
  }

  public void setBackButtonEnabled(boolean b) {
	jBBack.setEnabled(b);
  }

  public void actionPerformed(ActionEvent e) {
	if (e.getSource() == jBBack) {
	  setCurrentPanel(biezaca.getBackPanelDescriptor());
	} else if (e.getSource() == jBCancel) {
	  dispose();
	} else if (WizardPanelDescriptor.FINISH.equals(biezaca.getNextPanelDescriptor())) {
	  biezaca.aboutToHidePanel();
	  dispose();
	} else {
	  setCurrentPanel(biezaca.getNextPanelDescriptor());
	}
  }
}
