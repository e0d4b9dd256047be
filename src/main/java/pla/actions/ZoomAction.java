package pla.actions;

import java.awt.event.ActionEvent;

import javax.swing.Icon;
import javax.swing.KeyStroke;

import pla.GraphPanel;

/**
 * Zooms a graph panel.
 */
public class ZoomAction extends PLAAbstractAction {

	private final GraphPanel graphPanel;
	private final int mode;

	/**
	 * @param text the name
	 * @param icon the icon
	 * @param tooltip the tool tip
	 * @param accelerator the accelerator key
	 * @param mnemonic the mnemonic key
	 * @param graphPanel the panel to zoom
	 * @param mode 1 in, 2 out, 3 to fit, 4 original size
	 */
	public ZoomAction(String text, Icon icon, String tooltip, KeyStroke accelerator,
			Integer mnemonic, GraphPanel graphPanel, int mode) {
		super(text, icon, tooltip, accelerator, mnemonic);
		this.graphPanel = graphPanel;
		this.mode = mode;
	}

	public void actionPerformed(ActionEvent e) {
		graphPanel.zoom(mode);
	}
}
