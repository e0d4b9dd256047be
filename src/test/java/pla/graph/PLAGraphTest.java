/*
 * Reads graph text written to temp files through PLAGraph.read and checks what comes back: node
 * bounds from the layout, the layout against a supergraph and its removal, dot input that graphviz
 * accepts, and the reader's nodes, edges, categories and errors. Edges are found by index in file
 * order, and a failed read is an IOException naming file and line.
 */
package pla.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import g2d.graph.Dot;
import g2d.graph.IOPEdge;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

import pla.data.Occurrence;
import pla.data.Rule;

/**
 * The graph's layouts, its dot input and its reader.
 */
public class PLAGraphTest {

	private static File write(String text) throws IOException {
		File file = File.createTempFile("graph", ".txt");
		// Temp files are removed when the JVM exits.
		file.deleteOnExit();
		FileWriter writer = new FileWriter(file);
		writer.write(text);
		writer.close();
		return file;
	}

	private static PLAGraph read(String text, List<String[]> categories) throws IOException {
		return PLAGraph.read(write(text), categories);
	}

	/**
	 * A three-node chain from occurrence A through rule r to occurrence 3, whose quoted name is
	 * why later lookups of that node go by ID.
	 */
	private static final String CHAIN = "occurrence 1 A init=true\nrule 2 r\noccurrence 3 \"B\\\"\n"
		+ "edge 1 2\nedge 2 3\n";

	@Test
	public void doLayoutGivesDistinctBounds() throws IOException {
		PLAGraph graph = read(CHAIN, new ArrayList<String[]>());
		Set<Object> seen = new HashSet<Object>();
		for (PLANode node : graph.getPLANodes()) {
			assertFalse(node.getBounds().isEmpty());
			// Bounds must be non-empty and no two equal, and the graph must reach below the third
			// node.
			assertTrue(seen.add(node.getBounds()));
		}
		assertTrue(graph.getSize().height > graph.getPLANodes()[2].getBounds().getMaxY());
	}

	@Test
	public void inContextLayoutAddsTheSupergraphAndNullTakesItAway() throws IOException {
		PLAGraph supergraph = read(CHAIN, new ArrayList<String[]>());
		PLAGraph graph = new PLAGraph();
		PLANode a = new PLANode(new Occurrence("A", 1));
		PLANode r = new PLANode(new Rule("r", 2));
		graph.addNode(a);
		graph.addNode(r);
		graph.doLayout();
		// Laying out against the supergraph copies positions from it and adds its missing node and
		// both edges, marking the added node with context=true while the graph's own nodes stay
		// unmarked.
		graph.doLayout(supergraph);
		assertEquals(supergraph.getPLANode("r").getBounds(), r.getBounds());
		assertEquals(3, graph.getPLANodes().length);
		assertEquals(2, graph.getEdgesInArray().length);
		assertEquals("true", graph.getPLANodes()[2].getAttribute("context"));
		assertNull(r.getAttribute("context"));
		// A null supergraph removes the added node and edges, leaving the two own nodes in order
		// and no edges.
		graph.doLayout(null);
		assertEquals(Arrays.asList(a, r), Arrays.asList(graph.getPLANodes()));
		assertEquals(0, graph.getEdgesInArray().length);
	}

	@Test
	public void dotAcceptsTheDotInput() throws IOException {
		PLAGraph graph = read(CHAIN, new ArrayList<String[]>());
		graph.getEdgesInArray()[0].setColor(java.awt.Color.red);
		File in = write(graph.makeDotInput());
		File out = File.createTempFile("graph", ".png");
		out.deleteOnExit();
		// Format code 1 makes dot write a PNG, so this needs graphviz installed; over 100 bytes
		// shows dot accepted the input.
		Dot.queryDot(1, in, out);
		assertTrue(out.length() > 100);
		// The red edge colour appears in the dot input as a hex colour attribute.
		assertTrue(graph.makeDotInput().contains("[color=\"#ff0000\"]"));
	}

	@Test
	public void readerBuildsNodesEdgesAndCategories() throws IOException {
		List<String[]> categories = new ArrayList<String[]>();
		// A comment line and a blank line are skipped; category lines give the name and then their
		// IDs as strings, and a category without IDs keeps just its name.
		PLAGraph graph = read("# comment\n\n" + CHAIN + "category First 1 3\ncategory Empty\n",
			categories);
		assertEquals("true", graph.getPLANode("A").getAttribute("init"));
		assertTrue(graph.getPLANode("r").getNodeThing() instanceof Rule);
		IOPEdge edge = graph.getEdgesInArray()[1];
		assertEquals(graph.getPLANode("r"), edge.getSource());
		// Occurrence equality goes by class and ID, so a node with any name and ID 3 finds the
		// sink.
		assertEquals(graph.getPLANode(new Occurrence("?", 3)), edge.getSink());
		assertEquals("[First, 1, 3]", Arrays.toString(categories.get(0)));
		assertEquals("[Empty]", Arrays.toString(categories.get(1)));
	}

	@Test
	public void readerRejectsAnEdgeToAnUnknownID() throws IOException {
		try {
			read(CHAIN + "edge 1 9\n", new ArrayList<String[]>());
			fail();
		} catch (IOException e) {
			assertTrue(e.getMessage(), e.getMessage().endsWith(":6: cannot read \"edge 1 9\""));
		}
	}
}
