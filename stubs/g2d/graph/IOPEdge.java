/*
 * Stand-in for the g2d library's IOPEdge class, which is not served by any registry.
 */
package g2d.graph;

import java.awt.Color;

/**
 * A directed edge from a source node to a sink node, with a colour.
 */
public class IOPEdge {

	private final IOPNode source;
	private final IOPNode sink;
	private Color color = Color.black;

	/**
	 * Creates an edge.
	 * @param source where the edge starts
	 * @param sink where the edge ends
	 */
	public IOPEdge(IOPNode source, IOPNode sink) {
		this.source = source;
		this.sink = sink;
	}

	/**
	 * Copies an edge, keeping its colour, between other nodes.
	 * @param other the edge to copy
	 * @param source where the copy starts
	 * @param sink where the copy ends
	 */
	public IOPEdge(IOPEdge other, IOPNode source, IOPNode sink) {
		this(source, sink);
		this.color = other.color;
	}

	/** @return where the edge starts */
	public IOPNode getSource() { return source; }

	/** @return where the edge ends */
	public IOPNode getSink() { return sink; }

	/** @param color the colour the edge is drawn in */
	public void setColor(Color color) { this.color = color; }

	/** @return the colour the edge is drawn in */
	public Color getColor() { return color; }
}
