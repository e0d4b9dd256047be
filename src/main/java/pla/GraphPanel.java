package pla;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JPanel;

import pla.graph.PLAGraph;
import pla.graph.PLANode;

/**
 * Paints a graph at a zoom factor; a click on a node highlights it and shows its context menu.
 */
public class GraphPanel extends JPanel {

	/** Factor of one zoom step */
	private static final double STEP = 1.25;

	private PLAGraph graph = null;
	private double zoom = 1;
	private PLANode highlighted = null;

	/**
	 * Creates an empty panel.
	 */
	public GraphPanel() {
		setBackground(Color.white);
		addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (graph == null)
					return;
				PLANode[] nodes = graph.getPLANodes();
				for (int i = nodes.length - 1; i >= 0; i--) {
					if (PLAGraph.shapeOf(nodes[i]).contains(e.getX() / zoom, e.getY() / zoom)) {
						removeLastSelection();
						highlight(nodes[i]);
						displayMenu(nodes[i]);
						return;
					}
				}
			}
		});
	}

	/** @param graph the graph to show, or null */
	public void setGraph(PLAGraph graph) {
		this.graph = graph;
		revalidate();
		repaint();
	}

	/** @return the graph shown, or null */
	public PLAGraph getGraph() { return graph; }

	/** @return whether there is no graph or a graph without nodes */
	public boolean isEmpty() {
		return graph == null || graph.getPLANodes().length == 0;
	}

	/**
	 * Zooms the view.
	 * @param mode 1 in, 2 out, 3 to fit the viewport, 4 original size
	 */
	public void zoom(int mode) {
		if (mode == 1) {
			zoom *= STEP;
		} else if (mode == 2) {
			zoom /= STEP;
		} else if (mode == 3 && graph != null) {
			Dimension size = graph.getSize();
			Rectangle view = getVisibleRect();
			zoom = Math.min(view.getWidth() / size.width, view.getHeight() / size.height);
		} else if (mode == 4) {
			zoom = 1;
		}
		revalidate();
		repaint();
	}

	public Dimension getPreferredSize() {
		if (graph == null)
			return new Dimension(1, 1);
		Dimension size = graph.getSize();
		return new Dimension((int) (size.width * zoom), (int) (size.height * zoom));
	}

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (graph == null)
			return;
		Graphics2D g2 = (Graphics2D) g.create();
		g2.scale(zoom, zoom);
		graph.paint(g2);
		if (highlighted != null) {
			Rectangle2D b = highlighted.getBounds();
			g2.setColor(Color.orange);
			g2.setStroke(new BasicStroke(3));
			g2.draw(new Rectangle2D.Double(b.getX() - 4, b.getY() - 4,
				b.getWidth() + 8, b.getHeight() + 8));
		}
		g2.dispose();
	}

	/** @param node the node to mark so it stands out */
	public void highlight(PLANode node) {
		highlighted = node;
		repaint();
	}

	/** @return the marked node, or null */
	public PLANode getHighlighted() { return highlighted; }

	/** Unmarks the marked node. */
	public void removeLastSelection() {
		highlighted = null;
		repaint();
	}

	/**
	 * Scrolls so that a rectangle is in the middle of the view.
	 * @param r the rectangle, in graph coordinates
	 */
	public void centerOn(Rectangle r) {
		Rectangle view = getVisibleRect();
		scrollRectToVisible(new Rectangle((int) (r.getCenterX() * zoom) - view.width / 2,
			(int) (r.getCenterY() * zoom) - view.height / 2, view.width, view.height));
	}

	/**
	 * Shows a node's context menu in the Menu tab of its frame.
	 * @param node the node
	 */
	public void displayMenu(PLANode node) {
		PLABaseFrame frame = (PLABaseFrame) graph.getAttribute("frame");
		TabSettings tabSettings = frame.getSEPanel().getTabSettings();
		List<AbstractButton> buttons = tabSettings == null ? null
			: tabSettings.makeMenuButtons(node.getNodeThing());
		frame.getSEPanel().displayMenu(node.getNodeThing().getLongName(), buttons);
	}
}
