/*
 * Menu buttons are stacked in a vertical box inside a scroll pane, between a title label and a
 * fixed close button that calls sePanel.clearMenu. Window-wide key bindings for mnemonics and ESC
 * are named with a "!doClick" suffix, so clearMenu can find and remove exactly those, along with
 * the tracked button components and NodeListener registrations.
 */
package pla;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

import pla.tree.NodeListener;

/**
 * A panel that displays buttons for different functions (similar to a context menu).
 * The buttons are added by calling <code>displayMenu</code>.
 */
public class TabMenu extends JPanel 
{
	private JLabel label;
	/**
	 * Holds both the buttons and the spacers placed after them, so clearMenu removes exactly what
	 * addButton added.
	 */
	private List<Component> components=new ArrayList<Component> ();
	private Font font;
	/**
	 * Buttons that are NodeListeners are collected so clearMenu can call unregisterMe on each of
	 * them.
	 */
	private Set<NodeListener> listeners=new HashSet<NodeListener> ();
	private JButton escape;
	private JPanel buttons;


	public TabMenu(Font font, final SEPanel sePanel) {
		this.setOpaque(false);
		this.font=font;
		this.setLayout(new BorderLayout(0, 6));
		this.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
		
		label=new JLabel(" ");
		label.setFont(this.font);
		this.add(label, BorderLayout.PAGE_START);

		buttons=new JPanel();
		buttons.setLayout(new BoxLayout(buttons, BoxLayout.PAGE_AXIS));
		JScrollPane buttonPane = new JScrollPane(buttons);
		this.add(buttonPane, BorderLayout.CENTER);

		escape=new JButton("Close Context Menu");
		escape.setToolTipText("Close this menu and return to last (enabled) tab [ESC]");
		escape.setOpaque(false);
		escape.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				sePanel.clearMenu();
			} 
		});
		this.add(escape, BorderLayout.PAGE_END);
	}


	public void displayMenu(String rootName, List<AbstractButton> bs) 
	{
		displayMenu(rootName, bs, true); 
	}


	/**
	 * With clearFirst false, the buttons are appended below the current ones and the title is
	 * kept.
	 */
	public void displayMenu(String rootName, List<AbstractButton> bs, boolean clearFirst) 
	{
		if(clearFirst) {
			clearMenu();
			label.setText(rootName);
		}

		if(bs != null) {
			for(int i=0, l=bs.size(); i<l; i++) {
				final AbstractButton b=bs.get(i);
				addButton(b);
				final int mi=b.getDisplayedMnemonicIndex();
				// The key is the lowercase letter at the displayed mnemonic index, e.g. "Expand"
				// with index 0 binds 'e'; because it is bound WHEN_IN_FOCUSED_WINDOW, typing it
				// anywhere in the window clicks the button.
				if(mi!=-1) {
					// bind the mnemonic key to a click on the button
					getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).
						put(KeyStroke.getKeyStroke(b.getText().toLowerCase().charAt(mi)), b.toString()+"!doClick");
					getActionMap().put(b.toString()+"!doClick", new AbstractAction() {
						public void actionPerformed(ActionEvent ev) {
							b.doClick();
						}
					});
				}
				if(b instanceof NodeListener) {
					listeners.add((NodeListener)b);
				}
			} 
		}

		// ESC clicks the close button
		getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).
			put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), escape.toString()+"!doClick");
		// The binding is added again on every display because clearMenu removes every "!doClick"
		// entry, including this one.
		getActionMap().put(escape.toString()+"!doClick", new AbstractAction() {
			public void actionPerformed(ActionEvent ev) {
				escape.doClick();
			}
		});

		this.revalidate();
		this.repaint();
	}


	public void clearMenu() {
		label.setText(" ");

		for(Component c : components)
			buttons.remove(c);
		components.clear();

		for(NodeListener nL : listeners)
			nL.unregisterMe();
		listeners.clear();

		// Bindings from other sources are left alone; only keys mapped to names ending in
		// "!doClick" are removed, together with their actions.
		InputMap iM=this.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		ActionMap aM=this.getActionMap();
		KeyStroke[] arr=iM.keys();
		// clear possible AbstractButton InputMap bindings and Actions
		for(int i=0; arr!=null && i<arr.length; i++) {
			Object o=iM.get(arr[i]);
			if(o instanceof String && ((String)o).endsWith("!doClick")) {
				iM.remove(arr[i]);
				aM.remove(o);
			}
		}
	}


	private void addButton(AbstractButton button) {
		button.setOpaque(false);
		button.setHorizontalAlignment(SwingConstants.LEADING);
		button.setFont(font);
		button.setAlignmentX(0);
		button.revalidate();
		// An unlimited width with the preferred height lets BoxLayout stretch each button
		// horizontally but not vertically.
		button.setMaximumSize(new Dimension(Integer.MAX_VALUE, button.getPreferredSize().height));
		// A 5-pixel rigid area follows each button as spacing.
		components.add(buttons.add(button));
		components.add(buttons.add(Box.createRigidArea(new Dimension(0, 5))));
	}
}
