/*
 * A formatted field whose first value, the Integer 1, sets the type it formats. It uses a 10-point
 * button font and caps its height at the tool bar height.
 */
package pla.toolbar;

import java.awt.Dimension;

import javax.swing.JFormattedTextField;
import javax.swing.UIManager;

public class ToolTextField extends JFormattedTextField {

	public ToolTextField() {
		super(Integer.valueOf(1));
		// The font is shrunk before updateSize runs, so the width it measures reflects the smaller
		// text.
		this.setFont(UIManager.getFont("Button.font").deriveFont(10f));
		updateSize();
	}

	private void updateSize() {
		Dimension size = this.getPreferredSize();

		if (size != null) {
			size.height = ToolBar.TOOL_BTN_HEIGHT;
			this.setMaximumSize(size);
		}
	}
}
