package pla.actions;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.KeyStroke;

/**
 * An action with a name, icon, tool tip, accelerator and mnemonic; null ones are left unset.
 */
public abstract class PLAAbstractAction extends AbstractAction {

	/**
	 * @param text the name
	 * @param icon the icon
	 * @param tooltip the tool tip
	 * @param accelerator the accelerator key
	 * @param mnemonic the mnemonic key
	 */
	public PLAAbstractAction(String text, Icon icon, String tooltip,
			KeyStroke accelerator, Integer mnemonic) {
		super(text, icon);
		if (tooltip != null)
			putValue(SHORT_DESCRIPTION, tooltip);
		if (accelerator != null)
			putValue(ACCELERATOR_KEY, accelerator);
		if (mnemonic != null)
			putValue(MNEMONIC_KEY, mnemonic);
	}
}
