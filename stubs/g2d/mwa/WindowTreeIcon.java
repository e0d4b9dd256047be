/*
 * Stand-in for the g2d library's WindowTreeIcon class, which is not served by any registry.
 */
package g2d.mwa;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JMenuItem;

/**
 * Draws one row of a tree of frames in front of a menu item.
 */
public class WindowTreeIcon implements Icon {

	private final int depth;
	private final int[] lines;
	private final int step;
	private final int height;

	/**
	 * @param item the menu item whose font gives the size
	 * @param depth the depth of the row in the tree
	 * @param lines the depths at which a tree line passes this row
	 */
	public WindowTreeIcon(JMenuItem item, int depth, int[] lines) {
		this.depth = depth;
		this.lines = lines;
		height = item.getFontMetrics(item.getFont()).getHeight();
		step = height;
	}

	public void paintIcon(Component c, Graphics g, int x, int y) {
		g.setColor(Color.gray);
		for (int line : lines)
			g.drawLine(x + line * step - step / 2, y, x + line * step - step / 2, y + height);
		if (depth > 0) {
			int branch = x + depth * step - step / 2;
			g.drawLine(branch, y, branch, y + height / 2);
			g.drawLine(branch, y + height / 2, x + depth * step + step / 2, y + height / 2);
		}
	}

	public int getIconWidth() { return (depth + 1) * step; }

	public int getIconHeight() { return height; }
}
