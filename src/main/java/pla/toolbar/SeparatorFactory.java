/*
 * Builds blank AWT labels that act as tool bar gaps, 2 or 10 pixels wide and as tall as the tool
 * buttons. Each call returns a new label.
 */
package pla.toolbar;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Label;

public class SeparatorFactory {

	private static final Dimension SMALL = new Dimension(2, ToolBar.TOOL_BTN_HEIGHT);
	private static final Dimension LARGE = new Dimension(10, ToolBar.TOOL_BTN_HEIGHT);

	public static Component makeSmallSep() {
		Label sep = new Label();
		// Setting all four sizes stops layout managers from stretching or squeezing the gap.
		sep.setSize(SMALL);
		sep.setMaximumSize(SMALL);
		sep.setMinimumSize(SMALL);
		sep.setPreferredSize(SMALL);
		return sep;
	}

	public static Component makeLargeSep() {
		Label sep = new Label();
		sep.setSize(LARGE);
		sep.setMaximumSize(LARGE);
		sep.setMinimumSize(LARGE);
		sep.setPreferredSize(LARGE);
		return sep;
	}
}
