/*
 * Drives frames opened on the example pathway through their menus and tool bar, checking zoom, the
 * Query actions that print commands for Maude, subgraph and explore frames, the in-context layout,
 * comparisons, image export, close and quit. Menu clicks, dialogs, event-thread calls and output
 * capture come from the inherited support methods, while helpers here open a subgraph child
 * through the Query dialog, pick a Compare menu entry and count context nodes. captureOut is
 * called just before the action whose printed command is compared, so that only that action's
 * output is checked.
 */
package pla;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import g2d.mwa.MWAFrame;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;

import org.junit.Test;

import pla.data.Occurrence;
import pla.data.Rule;
import pla.graph.PLAGraph;
import pla.graph.PLANode;
import pla.toolbar.ToolButton;
import pla.toolbar.ToolToggleButton;

/**
 * Export, close, quit, queries, subgraphs, compare and zoom.
 */
public class ActionsTest extends FrameTestSupport {

	/**
	 * Takes the newest child to be last in getChildrenFrames; with no children the index is -1 and
	 * the access throws, which compare avoids by checking the length first.
	 */
	private static PLABaseFrame lastChild(MWAFrame frame) {
		MWAFrame[] children = frame.getChildrenFrames();
		return (PLABaseFrame) children[children.length - 1];
	}

	/**
	 * Opens the Query dialog for the given menu item, types the names one per line, presses OK and
	 * returns the child frame this opened.
	 */
	private static PLABaseFrame subgraph(PLABaseFrame frame, String item, String names)
			throws Exception {
		JDialog dialog = modal(frame, "Query", item);
		find(dialog, JTextArea.class, null).setText(names);
		close(find(dialog, JButton.class, "OK"));
		return lastChild(frame);
	}

	private static PLAGraph graph(PLABaseFrame frame) {
		return frame.getGraphPanel().getGraph();
	}

	/**
	 * Counts nodes whose context attribute is the string true, the mark
	 * PLAGraph.doLayout(PLAGraph) puts on nodes it borrows from the supergraph.
	 */
	private static int contextNodes(PLAGraph graph) {
		int count = 0;
		for (PLANode node : graph.getPLANodes())
			if ("true".equals(node.getAttribute("context")))
				count++;
		return count;
	}

	@Test
	public void zoomInOutToFitAndOriginalSize() throws Exception {
		PLABaseFrame frame = start(EXAMPLE);
		GraphPanel panel = frame.getGraphPanel();
		Dimension original = panel.getPreferredSize();
		click(frame, "View", "Zoom In");
		// One Zoom In multiplies the preferred height by 1.25, for example 400 to 500; one pixel
		// of tolerance absorbs rounding to whole pixels.
		assertEquals(original.height * 1.25, panel.getPreferredSize().height, 1);
		// The first ToolButton of the tool bar zooms in again; after two steps the factor is
		// 1.5625, so two pixels of rounding are allowed.
		doClick(find(frame.getToolBar(), ToolButton.class, null));
		assertEquals(original.height * 1.25 * 1.25, panel.getPreferredSize().height, 2);
		click(frame, "View", "Zoom to Fit");
		// Zoom to Fit is only required to make the graph fit the visible height, not to reach an
		// exact size.
		assertTrue(panel.getPreferredSize().height <= panel.getVisibleRect().height);
		click(frame, "View", "Original Size");
		// Original Size must restore the exact starting size, so no rounding from the zoom steps
		// may remain.
		assertEquals(original, panel.getPreferredSize());
	}

	@Test
	public void findPathSendsTheSelectionsToMaude() throws Exception {
		final PLABaseFrame frame = start(EXAMPLE);
		onEdt(new Runnable() {
			public void run() {
				TabSettings settings = frame.getSEPanel().getTabSettings();
				// Selections are made on the event thread by node thing, with IDs of the example
				// graph; the avoids are given as 5 then 4.
				settings.selectNode(new Occurrence("Ras-GTP", 5), "avoid");
				settings.selectNode(new Occurrence("Ras-GDP", 4), "avoid");
				settings.selectNode(new Rule("raf.activation", 103), "hide");
			}
		});
		captureOut();
		click(frame, "Query", "Find Path (LoLA)");
		// The avoids are expected as 4 5, ascending whatever the order of selection, and goal 8,
		// which nothing here selects, comes from the frame's selections at start.
		assertEquals("maude " + graph(frame).getUID()
			+ " displayPath path goals: 8 avoids: 4 5 hidden: 103\n", out());
		assertTrue(progressShowing());
	}

	@Test
	public void queryWithoutGoalSendsNothing() throws Exception {
		PLABaseFrame frame = start(EXAMPLE);
		// Reset All clears the goal the example starts with, so the query has none.
		click(frame, "Selections", "Reset All");
		captureOut();
		JDialog dialog = modal(frame, "Query", "Relevant Subnet");
		assertEquals("Select at least one goal first.",
			find(dialog, JOptionPane.class, null).getMessage());
		close(find(dialog, JButton.class, "OK"));
		assertEquals("", out());
	}

	@Test
	public void showSubgraphAndItsInContextLayout() throws Exception {
		PLABaseFrame frame = start(EXAMPLE);
		// The third name, none, adds no node, so the subgraph holds only Ras-GTP and
		// raf.activation and the one edge between them.
		PLABaseFrame child = subgraph(frame, "Show Subgraph...", "Ras-GTP\nraf.activation\nnone");
		assertEquals("Subgraph of pathway.txt", child.getTitleWithoutID());
		assertEquals(2, graph(child).getPLANodes().length);
		assertEquals(1, graph(child).getEdgesInArray().length);
		ToolToggleButton inContext = (ToolToggleButton) child.getToolBar().getComponent(0);
		// Toggling on switches to the in-context layout; the button then offers DOT Layout to
		// switch back.
		doClick(inContext);
		assertEquals("DOT Layout", inContext.getText());
		// 16 nodes: the 2 subgraph nodes plus the parent's other 14, added as context.
		assertEquals(16, graph(child).getPLANodes().length);
		assertEquals(14, contextNodes(graph(child)));
		// The in-context layout copies each shared node's bounds from the parent, so the positions
		// agree exactly.
		assertEquals(graph(frame).getPLANode("Ras-GTP").getBounds(),
			graph(child).getPLANode("Ras-GTP").getBounds());
		// Toggling off drops the context nodes and edges and lays out with dot again, giving back
		// 2 nodes and 1 edge.
		doClick(inContext);
		assertEquals(2, graph(child).getPLANodes().length);
		assertEquals(1, graph(child).getEdgesInArray().length);
	}

	@Test
	public void exploreGraphAddsTheNeighbours() throws Exception {
		PLABaseFrame child = subgraph(start(EXAMPLE), "Explore Graph...", "raf.activation");
		// Exploring raf.activation gives it, its three neighbours and the three edges joining
		// them, none of them context nodes.
		assertEquals(4, graph(child).getPLANodes().length);
		assertEquals(3, graph(child).getEdgesInArray().length);
		assertEquals(0, contextNodes(graph(child)));
	}

	/** Picks the other frame in the Compare menu and returns the comparison frame, if any. */
	private static PLABaseFrame compare(final PLABaseFrame from, final PLABaseFrame to)
			throws Exception {
		// Runs on the event thread: the menu is selected while its entries are searched and
		// deselected after, and the entry whose text equals the target frame's full title is
		// clicked.
		onEdt(new Runnable() {
			public void run() {
				JMenu menu = from.getCompareMenu();
				menu.setSelected(true);
				for (int i = 0; i < menu.getItemCount(); i++) {
					JMenuItem item = menu.getItem(i);
					if (item.getText().equals(to.getTitle()))
						item.doClick();
				}
				menu.setSelected(false);
			}
		});
		// No new child frame means no comparison opened, so null is returned.
		return from.getChildrenFrames().length == 0 ? null : lastChild(from);
	}

	@Test
	public void compareWithTheParentColoursNodesByOrigin() throws Exception {
		PLABaseFrame frame = start(EXAMPLE);
		PLABaseFrame child = subgraph(frame, "Show Subgraph...", "Ras-GTP\nraf.activation");
		captureOut();
		PLABaseFrame comparison = compare(child, frame);
		// The comparison request names the child's graph UID first and the parent's second.
		assertEquals("maude " + graph(child).getUID() + " compareGraphs " + graph(frame).getUID()
			+ "\n", out());
		assertEquals("Subgraph of pathway.txt vs. pathway.txt", comparison.getTitleWithoutID());
		Color[] fill = PLABaseFrame.getFILL_COLORS();
		// The comparison holds the parent's 16 nodes; the shared Ras-GTP and the parent-only
		// EGF-out and Raf1-act each get the fill colour the assertions name.
		assertEquals(16, graph(comparison).getPLANodes().length);
		assertEquals(fill[2], graph(comparison).getPLANode("Ras-GTP").getFillColor());
		assertEquals(fill[7], graph(comparison).getPLANode("EGF-out").getFillColor());
		assertEquals(fill[8], graph(comparison).getPLANode("Raf1-act").getFillColor());
	}

	@Test
	public void compareTopFramesMatchesNodesByLongName() throws Exception {
		File other = File.createTempFile("other", ".txt");
		other.deleteOnExit();
		FileWriter writer = new FileWriter(other);
		writer.write("occurrence 1 Ras-GTP\noccurrence 2 Other\nrule 3 r\nedge 1 3\nedge 3 2\n");
		writer.close();
		PLABaseFrame frame = start(EXAMPLE);
		PLABaseFrame comparison = compare(frame, start(other.getPath()));
		PLAGraph merged = graph(comparison);
		Color[] fill = PLABaseFrame.getFILL_COLORS();
		// 18 nodes are the example's 16 plus Other and r; Ras-GTP is matched by long name and
		// appears once.
		assertEquals(18, merged.getPLANodes().length);
		assertEquals(17, merged.getEdgesInArray().length);
		assertEquals(fill[2], merged.getPLANode("Ras-GTP").getFillColor());
		assertEquals(fill[4], merged.getPLANode("EGF-out").getFillColor());
		assertEquals(fill[8], merged.getPLANode("Other").getFillColor());
		// Other does not keep its file ID 2 but gets ID 107 in the merged graph.
		assertEquals(107, merged.getPLANode("Other").getNodeThing().getID());
	}

	@Test
	public void compareFromAFrameWithoutGraphOpensNothing() throws Exception {
		PLABaseFrame frame = start(EXAMPLE);
		PLABaseFrame empty = start();
		captureOut();
		// A frame without a graph opens no comparison and prints nothing.
		assertNull(compare(empty, frame));
		assertEquals("", out());
	}

	/**
	 * Opens the export chooser from the File menu and selects the file on the event thread,
	 * leaving the Export button to the caller.
	 */
	private static JDialog export(PLABaseFrame frame, final File file) throws Exception {
		JDialog dialog = modal(frame, "File", "Export Image...");
		final JFileChooser chooser = find(dialog, JFileChooser.class, null);
		onEdt(new Runnable() {
			public void run() {
				chooser.setSelectedFile(file);
			}
		});
		return dialog;
	}

	@Test
	public void exportWritesPngAndEpsAndRefusesOtherTypes() throws Exception {
		PLABaseFrame frame = start(EXAMPLE);
		File dir = Files.createTempDirectory("export").toFile();
		File png = new File(dir, "graph.png");
		close(find(export(frame, png), JButton.class, "Export"));
		byte[] head = Arrays.copyOf(Files.readAllBytes(png.toPath()), 4);
		// The written file must begin with the PNG signature.
		assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, head);

		File eps = new File(dir, "graph.eps");
		close(find(export(frame, eps), JButton.class, "Export"));
		BufferedReader reader = new BufferedReader(new FileReader(eps));
		// The EPS header and a graphviz creator line show that graphviz writes the EPS file.
		assertEquals("%!PS-Adobe-3.0 EPSF-3.0", reader.readLine());
		assertTrue(reader.readLine().startsWith("%%Creator: graphviz"));
		reader.close();

		JDialog chooser = export(frame, new File(dir, "graph.txt"));
		// Clicked rather than closed, because the refusal leaves the chooser open with an error
		// dialog beside it.
		doClick(find(chooser, JButton.class, "Export"));
		JDialog error = dialogBesides(chooser);
		assertEquals("Cannot export to unknown file type of chosen file \"graph.txt\"",
			find(error, JOptionPane.class, null).getMessage());
		close(find(error, JButton.class, "OK"));
		// Only the PNG and EPS files exist, so the refused type wrote nothing.
		assertEquals(2, dir.list().length);
	}

	@Test
	public void quitStopsTheSystemAndClosesEveryFrame() throws Exception {
		PLABaseFrame frame = start(EXAMPLE);
		PLABaseFrame child = subgraph(frame, "Show Subgraph...", "Ras-GTP");
		// A query is left running so that quit is checked while the progress dialog shows.
		click(frame, "Query", "Find Path (LoLA)");
		assertTrue(progressShowing());
		captureOut();
		click(child, "File", "Quit");
		// Quit from a child prints the stop command once and closes the top frame, the child and
		// every window, the progress dialog included.
		assertEquals("system graphics2d stop system\n", out());
		assertTrue(IDFrame.topFrames.isEmpty());
		assertFalse(frame.isDisplayable());
		assertFalse(child.isDisplayable());
		for (Window window : Window.getWindows())
			assertFalse(window.isShowing());
	}

	@Test
	public void closeDisposesAChildFrame() throws Exception {
		PLABaseFrame frame = start(EXAMPLE);
		PLABaseFrame child = subgraph(frame, "Show Subgraph...", "Ras-GTP");
		click(child, "File", "Close");
		assertFalse(child.isDisplayable());
		// Closing a child disposes only that child and removes it from the parent's children.
		assertEquals(0, frame.getChildrenFrames().length);
		assertTrue(frame.isDisplayable());
	}
}
