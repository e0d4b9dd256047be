package pla.actions;

import g2d.graph.IOPEdge;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import pla.BulkInputDialog;
import pla.PLABaseFrame;
import pla.graph.PLAGraph;
import pla.graph.PLANode;

/**
 * Opens a child frame with the nodes named in a dialog and, when exploring, their neighbours.
 */
public class SubgraphAction extends PLAAbstractAction {

	private final PLABaseFrame frame;
	private final int mode;

	/**
	 * @param frame the frame whose graph the subgraph is taken from
	 * @param text the name
	 * @param icon the icon
	 * @param tooltip the tool tip
	 * @param accelerator the accelerator key
	 * @param mnemonic the mnemonic key
	 * @param mode 0 the named nodes, 1 also their neighbours
	 */
	public SubgraphAction(PLABaseFrame frame, String text, Icon icon, String tooltip,
			KeyStroke accelerator, Integer mnemonic, int mode) {
		super(text, icon, tooltip, accelerator, mnemonic);
		this.frame = frame;
		this.mode = mode;
	}

	public void actionPerformed(ActionEvent e) {
		PLAGraph graph = frame.getGraphPanel().getGraph();
		if (graph == null) {
			Toolkit.getDefaultToolkit().beep();
			return;
		}
		String[] names = BulkInputDialog.showDialog(frame, (String) getValue(NAME),
			"Enter a list of nodes below or read from ", "Take all nodes NOT in list above");
		if (names == null)
			return;
		List<String> listed = Arrays.asList(names);
		Set<PLANode> named = new HashSet<PLANode>();
		for (PLANode node : graph.getPLANodes())
			if (listed.contains(node.getNodeThing().getLongName()) != BulkInputDialog.isNegated())
				named.add(node);
		if (named.isEmpty()) {
			JOptionPane.showMessageDialog(frame, "No node of the graph is in the list.",
				"No nodes", JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		Set<PLANode> kept = new HashSet<PLANode>(named);
		if (mode == 1) {
			for (IOPEdge edge : graph.getEdgesInArray()) {
				if (named.contains(edge.getSource()))
					kept.add((PLANode) edge.getSink());
				if (named.contains(edge.getSink()))
					kept.add((PLANode) edge.getSource());
			}
		}
		PLAGraph subgraph = new PLAGraph();
		for (PLANode node : graph.getPLANodes())
			if (kept.contains(node))
				subgraph.addNode(new PLANode(node, node.getNodeThing().getID()));
		for (IOPEdge edge : graph.getEdgesInArray())
			if (kept.contains(edge.getSource()) && kept.contains(edge.getSink()))
				subgraph.addEdge(new IOPEdge(edge,
					subgraph.getPLANode(((PLANode) edge.getSource()).getNodeThing()),
					subgraph.getPLANode(((PLANode) edge.getSink()).getNodeThing())));
		subgraph.doLayout();

		PLABaseFrame child = new PLABaseFrame((mode == 0 ? "Subgraph of " : "Exploring ")
			+ frame.getTitleWithoutID(), frame, true);
		child.setGraph(subgraph);
		child.getToolBar().prepend(child.createLayoutButton());
		child.setLocation(frame.getX() + 40, frame.getY() + 40);
		child.setVisible(true);
	}
}
