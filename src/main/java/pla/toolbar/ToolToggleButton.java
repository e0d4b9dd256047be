/*
 * A toggle button that caps its maximum height at the tool bar height and keeps the preferred
 * width it measured when it was constructed.
 */
package pla.toolbar;

import java.awt.Dimension;

import javax.swing.JToggleButton;

public class ToolToggleButton extends JToggleButton {

	public ToolToggleButton(String text) {
		super(text);
		updateSize();
	}

	private void updateSize() {
		Dimension maxSize = this.getPreferredSize();

		if (maxSize != null) {
			maxSize.height = ToolBar.TOOL_BTN_HEIGHT;
			this.setMaximumSize(maxSize);
		}
	}
}
