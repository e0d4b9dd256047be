package pla.actions;

import g2d.util.ActorMsg;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import pla.GraphPanel;
import pla.PLABaseFrame;
import pla.TabSettings;
import pla.data.NodeThing;
import pla.graph.PLAGraph;

/**
 * Sends Maude a query with the goals, avoids and hidden rules selected in the graph's frame.
 */
public class QueryAction extends PLAAbstractAction {

	private final GraphPanel graphPanel;
	private final String command;
	private final String kind;

	/**
	 * @param graphPanel the panel whose graph is queried
	 * @param text the name
	 * @param icon the icon
	 * @param tooltip the tool tip
	 * @param accelerator the accelerator key
	 * @param mnemonic the mnemonic key
	 * @param command the command for Maude, such as "displayPath"
	 * @param kind what is searched, such as "path"
	 */
	public QueryAction(GraphPanel graphPanel, String text, Icon icon, String tooltip,
			KeyStroke accelerator, Integer mnemonic, String command, String kind) {
		super(text, icon, tooltip, accelerator, mnemonic);
		this.graphPanel = graphPanel;
		this.command = command;
		this.kind = kind;
	}

	public void actionPerformed(ActionEvent e) {
		PLAGraph graph = graphPanel.getGraph();
		if (graph == null) {
			Toolkit.getDefaultToolkit().beep();
			return;
		}
		PLABaseFrame frame = (PLABaseFrame) graph.getAttribute("frame");
		TabSettings tabSettings = frame.getSEPanel().getTabSettings();
		String goals = selected(tabSettings, "Goals");
		if (goals.isEmpty()) {
			JOptionPane.showMessageDialog(frame, "Select at least one goal first.",
				"No goal", JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		ActorMsg.send("maude", graph.getUID(), command + " " + kind + " goals:" + goals
			+ " avoids:" + selected(tabSettings, "Avoids")
			+ " hidden:" + selected(tabSettings, "Rules"));
		PLABaseFrame.showProgressDialog("Searching " + kind + "...", frame);
	}

	/** @return the IDs selected in a setting, ascending, each after a blank */
	private static String selected(TabSettings tabSettings, String setting) {
		List<Integer> ids = new ArrayList<Integer>();
		for (Map.Entry<NodeThing, Boolean> entry : tabSettings.getValuesFor(setting).entrySet())
			if (entry.getValue().booleanValue())
				ids.add(Integer.valueOf(entry.getKey().getID()));
		Collections.sort(ids);
		StringBuilder text = new StringBuilder();
		for (Integer id : ids)
			text.append(' ').append(id);
		return text.toString();
	}
}
