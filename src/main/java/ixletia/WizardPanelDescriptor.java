/*
 * Base for wizard pages: holds the page's identifier and component, and has empty hooks and null
 * targets that each page overrides. Wizard sets the wizard field on registration, so getWizard is
 * null before that.
 */
package ixletia;

import java.awt.Component;

/**
 * Opis jednej strony kreatora: identyfikator, panel i metody, ktore
 * kreator wywoluje przy zmianie strony.
 */
public class WizardPanelDescriptor {
  /** identyfikator zwracany przez getNextPanelDescriptor na ostatniej stronie */
  public static final String FINISH = "FINISH";
  private Object identyfikator;
  private Component panel;
  Wizard wizard;

  public void setPanelDescriptorIdentifier(Object id) {
	identyfikator = id;
  }

  public Object getPanelDescriptorIdentifier() {
	return identyfikator;
  }

  public void setPanelComponent(Component p) {
	panel = p;
  }

  public Component getPanelComponent() {
	return panel;
  }

  public Wizard getWizard() {
	return wizard;
  }

  public void aboutToDisplayPanel() {
  }

  public void aboutToHidePanel() {
  }

  /**
   * This returns null here, and Wizard compares with FINISH.equals(...), so a null target is never
   * taken for Finish.
   */
  public Object getNextPanelDescriptor() {
	return null;
  }

  public Object getBackPanelDescriptor() {
	return null;
  }
}
