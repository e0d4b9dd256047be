/*
 * A button that keeps its preferred width but caps its maximum height at the tool bar height. The
 * size is measured only in the constructors, so later changes to text or icon keep the old cap.
 */
package pla.toolbar;

import java.awt.Dimension;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;

public class ToolButton extends JButton {

	public ToolButton(Action a) {
		super(a);
		updateSize();
	}

	public ToolButton(String text) {
		super(text);
		updateSize();
	}

	public ToolButton(Icon icon) {
		super(icon);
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
