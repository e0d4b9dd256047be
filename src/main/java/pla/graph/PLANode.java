package pla.graph;

import g2d.graph.IOPNode;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Map;

import pla.data.NodeThing;
import pla.data.Occurrence;
import pla.data.Rule;

/**
 * A node of a PLAGraph: the occurrence or rule it stands for, its attributes ("context",
 * "init", "status", ...), its fill colour and its bounds in graph coordinates.
 */
public class PLANode extends IOPNode {

	private final NodeThing nodeThing;
	private final Map<String, Object> attributes = new HashMap<String, Object>();
	private Color fillColor = null;
	private Rectangle2D bounds = new Rectangle2D.Double();

	/**
	 * @param nodeThing the occurrence or rule the node stands for
	 */
	public PLANode(NodeThing nodeThing) {
		this.nodeThing = nodeThing;
	}

	/**
	 * Copies a node with the same node thing, attributes, colour and bounds.
	 * @param other the node to copy
	 * @param context whether the copy is a context node
	 */
	public PLANode(PLANode other, boolean context) {
		this(other, other.nodeThing);
		if (context)
			attributes.put("context", "true");
	}

	/**
	 * Copies a node with a new node thing of the same kind and name and the given ID.
	 * @param other the node to copy
	 * @param id the ID of the new node thing
	 */
	public PLANode(PLANode other, int id) {
		this(other, other.nodeThing instanceof Rule
			? (NodeThing) new Rule(other.nodeThing.getLongName(), id)
			: new Occurrence(other.nodeThing.getLongName(), id));
	}

	private PLANode(PLANode other, NodeThing nodeThing) {
		this(nodeThing);
		attributes.putAll(other.attributes);
		fillColor = other.fillColor;
		bounds = (Rectangle2D) other.bounds.clone();
	}

	/** @return the occurrence or rule the node stands for */
	public NodeThing getNodeThing() { return nodeThing; }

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

	/** @return the fill colour, or null for the default of its kind */
	public Color getFillColor() { return fillColor; }

	/** @param color the fill colour, or null for the default of its kind */
	public void setFillColor(Color color) { fillColor = color; }

	/** @return the bounds in graph coordinates */
	public Rectangle2D getBounds() { return bounds; }

	/** @param bounds the bounds in graph coordinates */
	public void setBounds(Rectangle2D bounds) { this.bounds = (Rectangle2D) bounds.clone(); }
}
