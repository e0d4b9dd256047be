package pla;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

/**
 * A thumbnail of the graph with the graph panel's visible part drawn on it; pressing or
 * dragging on it scrolls the graph view there.
 */
public class NavPanel extends JPanel {

	private final GraphPanel graphPanel;
	private BufferedImage image = null;
	private Image thumb = null;
	private Dimension space;
	private Rectangle porthole = null;

	/**
	 * @param graphPanel the panel to navigate
	 * @param width the thumbnail's width
	 * @param maxHeight the thumbnail's largest height
	 */
	public NavPanel(GraphPanel graphPanel, int width, int maxHeight) {
		this.graphPanel = graphPanel;
		space = new Dimension(width, maxHeight);
		setBackground(Color.white);
		setPreferredSize(space);
		MouseAdapter scroller = new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				scrollTo(e.getX(), e.getY());
			}

			public void mouseDragged(MouseEvent e) {
				scrollTo(e.getX(), e.getY());
			}
		};
		addMouseListener(scroller);
		addMouseMotionListener(scroller);
	}

	/** @param image the graph's image, or null */
	public void setImage(BufferedImage image) {
		this.image = image;
		resizeThumb(space);
	}

	/** @return the graph's image, or null */
	public BufferedImage getImage() { return image; }

	/**
	 * Rescales the thumbnail into the space given.
	 * @param space the space
	 */
	public void resizeThumb(Dimension space) {
		this.space = new Dimension(space);
		thumb = null;
		if (image != null && space.width > 0 && space.height > 0) {
			double scale = Math.min((double) space.width / image.getWidth(),
				(double) space.height / image.getHeight());
			thumb = image.getScaledInstance(Math.max(1, (int) (image.getWidth() * scale)),
				Math.max(1, (int) (image.getHeight() * scale)), Image.SCALE_SMOOTH);
			setPreferredSize(new Dimension(thumb.getWidth(null), thumb.getHeight(null)));
		}
		revalidate();
		repaint();
	}

	/** @param porthole the graph panel's visible rectangle, or null for none */
	public void setPorthole(Rectangle porthole) {
		this.porthole = porthole;
		repaint();
	}

	/** @return the thumbnail's scale against the zoomed graph's size */
	private double scale() {
		return thumb == null ? 0
			: (double) thumb.getWidth(null) / graphPanel.getPreferredSize().width;
	}

	private void scrollTo(int x, int y) {
		double scale = scale();
		if (scale > 0) {
			Rectangle view = graphPanel.getVisibleRect();
			graphPanel.scrollRectToVisible(new Rectangle((int) (x / scale) - view.width / 2,
				(int) (y / scale) - view.height / 2, view.width, view.height));
		}
	}

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (thumb != null)
			g.drawImage(thumb, 0, 0, null);
		double scale = scale();
		if (porthole != null && scale > 0) {
			g.setColor(Color.red);
			g.drawRect((int) (porthole.x * scale), (int) (porthole.y * scale),
				(int) (porthole.width * scale) - 1, (int) (porthole.height * scale) - 1);
		}
	}
}
