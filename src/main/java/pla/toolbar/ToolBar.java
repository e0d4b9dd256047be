/*
 * Adds and removes tool bar components by position and revalidates after each change, so the bar
 * lays out again at once. TOOL_BTN_HEIGHT is the shared height to which the tool widgets cap
 * themselves.
 */
package pla.toolbar;

import java.awt.Component;

import javax.swing.JToolBar;

public class ToolBar extends JToolBar {

	public static final int TOOL_BTN_HEIGHT = 32;

	public Component prepend(Component c) {
		Component added = this.add(c, 0);
		this.revalidate();
		return added;
	}

	public Component append(Component c) {
		// In Container.add an index of -1 appends the component at the end.
		Component added = this.add(c, -1);
		this.revalidate();
		return added;
	}

	public Component insertAt(Component c, int index) {
		// Only existing positions are accepted, so insertAt cannot add at the end; append covers
		// that case.
		if (index >= 0 && index < this.getComponentCount()) {
			Component added = this.add(c, index);
			this.revalidate();
			return added;

		} else {
			throw new IndexOutOfBoundsException("Cannot insert component into tool bar at given position " + index);
		}
	}

	public void removeFrom(int index) {
		if (index >= 0 && index < this.getComponentCount()) {
			this.remove(index);
			this.revalidate();

		} else {
			throw new IndexOutOfBoundsException("Cannot remove component from tool bar at given position " + index);
		}
	}
}
