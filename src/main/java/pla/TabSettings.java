package pla;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

import pla.data.Category;
import pla.data.NodeThing;
import pla.data.Occurrence;
import pla.data.Rule;
import pla.data.Setting;
import pla.graph.PLAGraph;
import pla.graph.PLANode;
import pla.tree.NodeListener;
import pla.tree.PLATree;
import pla.tree.PLATreeModel;
import pla.tree.PLATreeNode;

/**
 * The Selections tab: the goals, avoids and hidden rules in one tree, one setting shown at a
 * time.
 */
public class TabSettings extends JPanel {

	private final Map<String, Setting> settings = new LinkedHashMap<String, Setting>();
	private final PLATreeModel model;
	private final PLATree tree;

	/**
	 * @param owner the frame
	 * @param font the font
	 */
	public TabSettings(final PLABaseFrame owner, Font font) {
		Setting goals = new Setting("Goals", Occurrence.class, "Select ", "goal", null);
		settings.put("Goals", goals);
		settings.put("Avoids", new Setting("Avoids", Occurrence.class, "Select ", "avoid", goals));
		settings.put("Rules", new Setting("Rules", Rule.class, "Hide ", "hide", null));
		model = new PLATreeModel(owner, settings);
		tree = new PLATree(model, owner, font);

		this.setOpaque(false);
		this.setLayout(new BorderLayout(0, 6));
		this.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
		JPanel controls = new JPanel(new GridLayout(0, 2, 4, 4));
		controls.setOpaque(false);
		for (final String name : settings.keySet()) {
			JButton button = new JButton(name + " (" +
				KeyStrokeDisplayer.displayKeyStroke(getKeyStroke(name)) + ")");
			button.setFont(font);
			button.setMargin(new Insets(2, 2, 2, 2));
			button.setOpaque(false);
			button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					showSetting(name);
				}
			});
			controls.add(button);
		}
		final JCheckBox sort = new JCheckBox("Sort categories", true);
		sort.setFont(font);
		sort.setOpaque(false);
		sort.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				tree.setSortCategorization(sort.isSelected());
				// The rebuilt trees hold new leaves: select the graph's statuses again, as
				// PLABaseFrame.setGraph does.
				PLAGraph graph = owner.getGraphPanel().getGraph();
				if (graph != null)
					for (PLANode node : graph.getPLANodes())
						selectNode(node.getNodeThing(), (String) node.getAttribute("status"));
			}
		});
		controls.add(sort);
		this.add(controls, BorderLayout.PAGE_START);
		this.add(new JScrollPane(tree), BorderLayout.CENTER);
	}

	/**
	 * @param name a setting's name: "Goals", "Avoids" or "Rules"
	 * @return Shift + menu shortcut + G, A or H
	 */
	public static KeyStroke getKeyStroke(String name) {
		int key = "Goals".equals(name) ? KeyEvent.VK_G
			: "Avoids".equals(name) ? KeyEvent.VK_A : KeyEvent.VK_H;
		return KeyStroke.getKeyStroke(key, KeyEvent.SHIFT_MASK |
			Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
	}

	/**
	 * Shows a setting's tree, fully expanded.
	 * @param name the setting's name
	 */
	public void showSetting(String name) {
		model.useSetting(settings.get(name));
		tree.expandAll();
	}

	/** Clears every selection and the graph's statuses. */
	public void resetAll() {
		tree.resetAll();
	}

	/**
	 * Selects a thing in the setting that gives the status.
	 * @param thing an occurrence or rule
	 * @param status a status such as "goal"; null or "none" selects nothing
	 */
	public void selectNode(NodeThing thing, String status) {
		for (Setting setting : settings.values())
			if (setting.getStatusAttr().equals(status))
				tree.selectNode(setting, model.findNode(setting, thing));
	}

	/** @param rules the rules that may be hidden, or null */
	public void setRules(List<Rule> rules) {
		tree.setRules(rules);
	}

	/** @param categories the categories of the occurrences */
	public void setCategorization(List<Category> categories) {
		tree.setCategorization(categories);
	}

	/**
	 * @param name a setting's name
	 * @return the things of that setting and whether each is selected, or null
	 */
	public Map<NodeThing, Boolean> getValuesFor(String name) {
		return model.getValuesFor(name);
	}

	/**
	 * @param thing an occurrence or rule
	 * @return a check box for each setting that selects such things
	 */
	public List<AbstractButton> makeMenuButtons(NodeThing thing) {
		List<AbstractButton> buttons = new ArrayList<AbstractButton>();
		for (Setting setting : settings.values()) {
			PLATreeNode node = model.findNode(setting, thing);
			if (setting.getLeafClass() == thing.getClass() && node != null)
				buttons.add(new NodeCheckBox(setting, node));
		}
		return buttons;
	}

	/**
	 * A context menu's check box that selects a thing in a setting as its tree node does.
	 */
	class NodeCheckBox extends JCheckBox implements NodeListener {

		private final PLATreeNode node;

		NodeCheckBox(final Setting setting, final PLATreeNode node) {
			super(setting.getStatusAttr().substring(0, 1).toUpperCase()
				+ setting.getStatusAttr().substring(1));
			this.node = node;
			setMnemonic(getText().charAt(0));
			setSelected(((NodeThing) node.getUserObject()).isSelected());
			setEnabled(node.isEnabled());
			node.addNodeListener(this);
			addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					tree.toggleNode(setting, node);
					setSelected(((NodeThing) node.getUserObject()).isSelected());
					tree.repaint();
				}
			});
		}

		public void nodeEnabled(boolean yes) {
			setEnabled(yes && node.isEnabled());
		}

		public void unregisterMe() {
			node.removeNodeListener(this);
		}
	}
}
