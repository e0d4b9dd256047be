package pla.graph;

import g2d.graph.Dot;
import g2d.graph.IOPEdge;
import g2d.graph.IOPNode;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.rmi.server.UID;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import pla.data.NodeThing;
import pla.data.Occurrence;
import pla.data.Rule;

/**
 * A graph of occurrences and rules, laid out by dot, that paints itself.
 */
public class PLAGraph {

	/** Pixels per inch of dot's layout */
	private static final double DPI = 72;

	/** Space around the laid out graph, in pixels */
	private static final int MARGIN = 10;

	/** Default fill colours: occurrence, init occurrence, rule, context node */
	private static final Color[] DEFAULT_FILLS = {
		new Color(255,255,204), new Color(255,204,102), new Color(204,229,255),
		new Color(235,235,235)
	};

	private static final Font FONT = new Font("SansSerif", Font.PLAIN, 10);

	private String uid = "graph" + (new UID()).hashCode();
	private final Map<String, Object> attributes = new LinkedHashMap<String, Object>();
	private final List<PLANode> nodes = new ArrayList<PLANode>();
	private final List<IOPEdge> edges = new ArrayList<IOPEdge>();
	/** Edges added from a supergraph by the in-context layout */
	private final List<IOPEdge> contextEdges = new ArrayList<IOPEdge>();
	private int strokeWidth = 1;

	/** @return the graph's unique ID */
	public String getUID() { return uid; }

	/** @param uid the graph's unique ID */
	public void setUID(String uid) { this.uid = uid; }

	/**
	 * @param key the attribute's name
	 * @return the attribute's value, or null
	 */
	public Object getAttribute(String key) { return attributes.get(key); }

	/**
	 * @param key the attribute's name
	 * @param value the attribute's value
	 */
	public void setAttribute(String key, Object value) { attributes.put(key, value); }

	/** @return the attributes' names */
	public String[] getKeys() { return attributes.keySet().toArray(new String[0]); }

	/** @param node the node to add */
	public void addNode(PLANode node) { nodes.add(node); }

	/** @param edge the edge to add, between nodes of this graph */
	public void addEdge(IOPEdge edge) { edges.add(edge); }

	/** @return the nodes */
	public PLANode[] getPLANodes() { return nodes.toArray(new PLANode[0]); }

	/** @return the nodes */
	public IOPNode[] getNodesInArray() { return nodes.toArray(new IOPNode[0]); }

	/** @return the edges */
	public IOPEdge[] getEdgesInArray() { return edges.toArray(new IOPEdge[0]); }

	/**
	 * @param thing an occurrence or rule
	 * @return the node of an equal node thing, or null
	 */
	public PLANode getPLANode(NodeThing thing) {
		for (PLANode node : nodes)
			if (node.getNodeThing().equals(thing))
				return node;
		return null;
	}

	/**
	 * @param longName a long name
	 * @return the first node of that long name, or null
	 */
	public PLANode getPLANode(String longName) {
		for (PLANode node : nodes)
			if (node.getNodeThing().getLongName().equals(longName))
				return node;
		return null;
	}

	/** @param width the width of the lines the graph is painted with */
	public void setStrokeWidth(int width) { strokeWidth = width; }

	/** Sets every node's status to "none". */
	public void resetAllStatus() {
		for (PLANode node : nodes)
			node.setAttribute("status", "none");
	}

	/**
	 * @return the graph in dot's language: nodes named by their index, labelled with their
	 * names, shaped and filled by kind; edges in their colours
	 */
	public String makeDotInput() {
		StringBuilder dot = new StringBuilder("digraph \"" + uid + "\" {\n");
		dot.append("\tnode [style=filled, fontname=Helvetica, fontsize=10];\n");
		for (int i = 0; i < nodes.size(); i++) {
			PLANode node = nodes.get(i);
			dot.append("\tn").append(i).append(" [label=\"")
				.append(node.getNodeThing().getLongName().replace("\\", "\\\\").replace("\"", "\\\""))
				.append("\", shape=").append(node.getNodeThing() instanceof Rule ? "box" : "ellipse")
				.append(", fillcolor=\"").append(hex(fillOf(node))).append("\"];\n");
		}
		for (IOPEdge edge : edges)
			dot.append("\tn").append(nodes.indexOf(edge.getSource())).append(" -> n")
				.append(nodes.indexOf(edge.getSink())).append(" [color=\"")
				.append(hex(edge.getColor())).append("\"];\n");
		return dot.append("}\n").toString();
	}

	private static String hex(Color c) {
		return String.format("#%02x%02x%02x", c.getRed(), c.getGreen(), c.getBlue());
	}

	/**
	 * Lays the graph out with dot and sets each node's bounds from dot's positions and sizes.
	 * @throws IllegalStateException when dot fails
	 */
	public void doLayout() {
		try {
			File in = File.createTempFile("layout", ".dot");
			File out = File.createTempFile("layout", ".txt");
			in.deleteOnExit();
			out.deleteOnExit();
			PrintWriter writer = new PrintWriter(in);
			writer.print(makeDotInput());
			writer.close();
			Dot.queryDot(Dot.PLAIN, in, out);
			BufferedReader reader = new BufferedReader(new FileReader(out));
			double height = 0;
			String line;
			// "graph scale width height" and "node name x y width height ...", in inches with y
			// growing upwards
			while ((line = reader.readLine()) != null) {
				String[] f = line.split(" ");
				if (f[0].equals("graph"))
					height = Double.parseDouble(f[3]);
				else if (f[0].equals("node")) {
					double w = Double.parseDouble(f[4]), h = Double.parseDouble(f[5]);
					nodes.get(Integer.parseInt(f[1].substring(1))).setBounds(new Rectangle2D.Double(
						(Double.parseDouble(f[2]) - w / 2) * DPI + MARGIN,
						(height - Double.parseDouble(f[3]) - h / 2) * DPI + MARGIN,
						w * DPI, h * DPI));
				}
			}
			reader.close();
			in.delete();
			out.delete();
		} catch (IOException e) {
			throw new IllegalStateException("Cannot lay out graph " + uid, e);
		}
	}

	/**
	 * Lays the graph out inside a supergraph: each node takes the place of the supergraph's node
	 * of the same node thing, and the supergraph's other nodes and edges are added as context.
	 * @param supergraph the graph to lay out in, or null to drop the context and lay out with dot
	 */
	public void doLayout(PLAGraph supergraph) {
		for (Iterator<IOPEdge> it = edges.iterator(); it.hasNext();) {
			IOPEdge edge = it.next();
			if (contextEdges.contains(edge) || isContext(edge.getSource()) || isContext(edge.getSink()))
				it.remove();
		}
		contextEdges.clear();
		for (Iterator<PLANode> it = nodes.iterator(); it.hasNext();)
			if (isContext(it.next()))
				it.remove();
		if (supergraph == null) {
			doLayout();
			return;
		}
		for (PLANode superNode : supergraph.nodes) {
			PLANode node = getPLANode(superNode.getNodeThing());
			if (node != null) {
				node.setBounds(superNode.getBounds());
			} else {
				node = new PLANode(superNode, superNode.getNodeThing().getID());
				node.setAttribute("context", "true");
				nodes.add(node);
			}
		}
		for (IOPEdge superEdge : supergraph.edges) {
			PLANode source = getPLANode(((PLANode) superEdge.getSource()).getNodeThing());
			PLANode sink = getPLANode(((PLANode) superEdge.getSink()).getNodeThing());
			boolean present = false;
			for (IOPEdge edge : edges)
				present |= edge.getSource() == source && edge.getSink() == sink;
			if (!present) {
				IOPEdge edge = new IOPEdge(superEdge, source, sink);
				edges.add(edge);
				contextEdges.add(edge);
			}
		}
	}

	private static boolean isContext(IOPNode node) {
		return "true".equals(((PLANode) node).getAttribute("context"));
	}

	/** @return the size of the laid out graph, in pixels */
	public Dimension getSize() {
		Rectangle2D all = new Rectangle2D.Double();
		for (PLANode node : nodes)
			all.add(node.getBounds());
		return new Dimension((int) Math.ceil(all.getMaxX()) + MARGIN,
			(int) Math.ceil(all.getMaxY()) + MARGIN);
	}

	/**
	 * @param node a node
	 * @return its outline: a box for a rule, an ellipse for an occurrence
	 */
	public static Shape shapeOf(PLANode node) {
		Rectangle2D b = node.getBounds();
		if (node.getNodeThing() instanceof Rule)
			return b;
		return new Ellipse2D.Double(b.getX(), b.getY(), b.getWidth(), b.getHeight());
	}

	private static Color fillOf(PLANode node) {
		if (isContext(node))
			return DEFAULT_FILLS[3];
		if (node.getFillColor() != null)
			return node.getFillColor();
		if (node.getNodeThing() instanceof Rule)
			return DEFAULT_FILLS[2];
		return DEFAULT_FILLS["true".equals(node.getAttribute("init")) ? 1 : 0];
	}

	/**
	 * Paints the graph in graph coordinates: edges with arrow heads, nodes filled by kind with
	 * their names, context nodes grey, and goals, avoids and hidden rules outlined in green, red
	 * and dashed blue.
	 * @param g where to paint
	 */
	public void paint(Graphics2D g) {
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setFont(FONT);
		BasicStroke stroke = new BasicStroke(strokeWidth);
		for (IOPEdge edge : edges) {
			boolean context = contextEdges.contains(edge)
				|| isContext(edge.getSource()) || isContext(edge.getSink());
			g.setColor(context ? Color.lightGray : edge.getColor());
			g.setStroke(stroke);
			paintEdge(g, ((PLANode) edge.getSource()).getBounds(), (PLANode) edge.getSink());
		}
		FontMetrics metrics = g.getFontMetrics();
		for (PLANode node : nodes) {
			Shape shape = shapeOf(node);
			g.setColor(fillOf(node));
			g.fill(shape);
			Object status = node.getAttribute("status");
			if ("goal".equals(status) || "avoid".equals(status) || "hide".equals(status)) {
				g.setColor("goal".equals(status) ? new Color(0,160,0)
					: "avoid".equals(status) ? Color.red : Color.blue);
				g.setStroke("hide".equals(status) ? new BasicStroke(3, BasicStroke.CAP_BUTT,
					BasicStroke.JOIN_MITER, 10, new float[] {6, 3}, 0) : new BasicStroke(3));
			} else {
				g.setColor(isContext(node) ? Color.lightGray : Color.black);
				g.setStroke(stroke);
			}
			g.draw(shape);
			g.setColor(isContext(node) ? Color.gray : Color.black);
			String name = node.getNodeThing().getLongName();
			Rectangle2D b = node.getBounds();
			g.drawString(name, (float) (b.getCenterX() - metrics.stringWidth(name) / 2.0),
				(float) (b.getCenterY() + metrics.getAscent() / 2.0 - 1));
		}
	}

	/** Draws a line from the source's centre to the sink's outline, with an arrow head. */
	private static void paintEdge(Graphics2D g, Rectangle2D from, PLANode sink) {
		Rectangle2D to = sink.getBounds();
		double dx = from.getCenterX() - to.getCenterX(), dy = from.getCenterY() - to.getCenterY();
		double a = to.getWidth() / 2, b = to.getHeight() / 2;
		if (dx == 0 && dy == 0)
			return;
		// the share of the way back to the source at which the line meets the sink's outline
		double t = sink.getNodeThing() instanceof Rule
			? Math.min(dx == 0 ? Double.MAX_VALUE : a / Math.abs(dx), dy == 0 ? Double.MAX_VALUE : b / Math.abs(dy))
			: 1 / Math.sqrt((dx / a) * (dx / a) + (dy / b) * (dy / b));
		double x = to.getCenterX() + t * dx, y = to.getCenterY() + t * dy;
		g.drawLine((int) from.getCenterX(), (int) from.getCenterY(), (int) x, (int) y);
		double angle = Math.atan2(dy, dx);
		Polygon head = new Polygon();
		head.addPoint((int) x, (int) y);
		head.addPoint((int) (x + 9 * Math.cos(angle + 0.4)), (int) (y + 9 * Math.sin(angle + 0.4)));
		head.addPoint((int) (x + 9 * Math.cos(angle - 0.4)), (int) (y + 9 * Math.sin(angle - 0.4)));
		g.fill(head);
	}

	/** @return the whole graph painted into an image of its size */
	public BufferedImage getBufferedImage() {
		Dimension size = getSize();
		BufferedImage image = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, size.width, size.height);
		paint(g);
		g.dispose();
		return image;
	}

	/**
	 * Reads a graph file: "occurrence ID NAME [key=value ...]", "rule ID NAME [key=value ...]",
	 * "edge FROM-ID TO-ID" and "category NAME OCCURRENCE-ID ..." lines; blank lines and lines
	 * starting with # are skipped. The graph is laid out with dot.
	 * @param file the graph file
	 * @param categorization receives the category rows, name then IDs
	 * @return the graph
	 * @throws IOException when the file cannot be read or a line does not fit, naming its number
	 */
	public static PLAGraph read(File file, List<String[]> categorization) throws IOException {
		PLAGraph graph = new PLAGraph();
		Map<String, PLANode> byId = new HashMap<String, PLANode>();
		BufferedReader reader = new BufferedReader(new FileReader(file));
		try {
			String line;
			for (int number = 1; (line = reader.readLine()) != null; number++) {
				String[] f = line.trim().split("\\s+");
				boolean fits = true;
				if (f[0].equals("occurrence") || f[0].equals("rule")) {
					fits = f.length >= 3 && f[1].matches("\\d+") && !byId.containsKey(f[1]);
					if (fits) {
						int id = Integer.parseInt(f[1]);
						PLANode node = new PLANode(f[0].equals("rule")
							? (NodeThing) new Rule(f[2], id) : new Occurrence(f[2], id));
						for (int i = 3; i < f.length; i++) {
							int eq = f[i].indexOf('=');
							fits &= eq > 0;
							if (eq > 0)
								node.setAttribute(f[i].substring(0, eq), f[i].substring(eq + 1));
						}
						graph.addNode(node);
						byId.put(f[1], node);
					}
				} else if (f[0].equals("edge")) {
					fits = f.length == 3 && byId.containsKey(f[1]) && byId.containsKey(f[2]);
					if (fits)
						graph.addEdge(new IOPEdge(byId.get(f[1]), byId.get(f[2])));
				} else if (f[0].equals("category")) {
					fits = f.length >= 2;
					for (int i = 2; i < f.length; i++)
						fits &= f[i].matches("\\d+");
					String[] row = new String[f.length - 1];
					System.arraycopy(f, 1, row, 0, row.length);
					categorization.add(row);
				} else {
					fits = f[0].isEmpty() || f[0].startsWith("#");
				}
				if (!fits)
					throw new IOException(file + ":" + number + ": cannot read \"" + line.trim() + "\"");
			}
		} finally {
			reader.close();
		}
		graph.doLayout();
		return graph;
	}
}
