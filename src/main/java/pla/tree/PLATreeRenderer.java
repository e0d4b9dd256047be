package pla.tree;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.TreeCellRenderer;

import pla.data.Category;
import pla.data.NodeThing;
import pla.data.Setting;

/**
 * This is a "generic" renderer for the tree nodes.
 */
public class PLATreeRenderer extends JComponent implements TreeCellRenderer {

	/** 
	 * Buttons shown in the Category and Setting rows.
	 */
	protected static JButton allOn;
	/**
	 * These buttons are static, so every renderer instance shares them, and constructing a new
	 * renderer replaces them for all. Adding a button to a new panel removes it from the previous
	 * one; this works only because rendered panels are painted and then discarded.
	 */
	protected static JButton allOff;
	protected static JButton bulkSelect;
	
	/**
	 * Create a bunch of components, all of which are the same height.
	 * 
	 * @param heightContext
	 * 		This is what we get our height from.
	 */
	public PLATreeRenderer(JTree heightContext) {
		this.setFont(heightContext.getFont());
		// Buttons are capped two pixels below the row; for example, a row height of 20 gives
		// buttons at most 18 pixels high.
		int h = heightContext.getRowHeight() - 2;
		
		allOn = makeButton("All On", h);
		allOff = makeButton("All Off", h);
		bulkSelect = makeButton("In Bulk...", h);
	}
		
	private JButton makeButton(String label, int h) {
		JButton rv = (JButton) decorate(new JButton(label));
		// The width stays at the preferred size, while the height cap keeps BoxLayout from
		// stretching the button past the row.
		rv.setMaximumSize(new Dimension(rv.getPreferredSize().width, h));
		return rv;
	}

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value,
			boolean selected, boolean expanded, boolean leaf, int row,
			boolean hasFocus) {
		
		/* 
		 * The 'value' is a tree node; its user object decides the look.
		 */
		PLATreeNode ptn = (PLATreeNode) value;
		// Every node rendered by this tree must be a PLATreeNode, or the cast fails.
		Object o = ptn.getUserObject();
		if(o instanceof NodeThing) {
			JCheckBox checkWidget = new JCheckBox(value.toString());
			/* 
			 * This may be something from the external tree model,
			 * or something the user has 'broken' by using interaction.
			 */
			boolean ena = ((NodeThing)o).isSelected()
				&& ptn.isEnabled();
			// A selected leaf that is disabled, for instance a context node, is drawn unchecked.
			checkWidget.setSelected(ena);
			checkWidget.setEnabled(ptn.isEnabled());
			// A new checkbox is built on every call. It is only painted, so clicks never reach it
			// directly.
			return this.decorate(checkWidget);
		} else if((o instanceof Category) || (o instanceof Setting)) {
			JPanel multiple = new JPanel();
			BoxLayout lay = new BoxLayout(multiple, BoxLayout.LINE_AXIS);
			multiple.setLayout(lay);
				
			JLabel label = new JLabel(value.toString());
			label = (JLabel) decorate(label);
			multiple.add(label);
			multiple.add(Box.createRigidArea(new Dimension(12, 0)));
			if(o instanceof Setting) {
				// Only setting rows carry the bulk button; category rows get just All On and All
				// Off.
				multiple.add(bulkSelect);
				multiple.add(Box.createRigidArea(new Dimension(6, 0)));
			}
			multiple.add(allOn);
			multiple.add(Box.createRigidArea(new Dimension(6, 0)));
			multiple.add(allOff);
			
			return decorate(multiple); 
		} else {
			/* 
			 * Any other user object just gets a label.
			 */
			JLabel label = new JLabel(value.toString());
			return decorate(label);
		}
	}

	/**
	 * @param c
	 * 		the raw component
	 * @return
	 * 		fix up the look and feel to match the JTree 
	 * 		(or some other widget).  Return the incoming component.
	 */
	private JComponent decorate(JComponent c) {
		// A null component passes through undecorated.
		if(c == null) return null;
		c.setBackground(Color.white);
		c.setForeground(UIManager.getColor("Tree.textForeground"));
		c.setFont(this.getFont());
		c.revalidate();
		return c;
	}
}
