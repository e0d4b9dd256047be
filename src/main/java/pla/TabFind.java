/*
 * Builds a two-column search panel, with occurrences on the left and rules on the right, each
 * column having a text field, a list backed by a PLAListModel, a Find button and a Click button.
 * Typing in a field makes its SelectingListener select the matching list entry, Tab cycles through
 * completions via CompleteAction, and clicking a list copies the entry into the field. FindAction
 * then highlights the selected entry's node in the owner's graph panel and can open its menu. The
 * completion state (lastIndex and three flags) lives in the outer instance and is shared by both
 * columns.
 */
package pla;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import pla.data.NodeThing;
import pla.data.Occurrence;
import pla.data.Rule;
import pla.graph.PLANode;
import pla.list.PLAListModel;
import pla.list.PLAListRenderer;

public class TabFind extends JPanel 
{
	private static final String COMPLETE = "complete";
	private static final String FIND_SELECT = "find_and_select";
	/**
	 * Can be null; FindAction then only normalises the field text and does nothing to the graph.
	 */
	private final PLABaseFrame owner;
	private JTextField occField;
	private JTextField ruleField;
	private PLAListModel occurrences = new PLAListModel();
	private PLAListModel rules = new PLAListModel();
	private JList occList = new JList(occurrences);
	private JList ruleList = new JList(rules);
	/**
	 * Index of the entry the running Tab completion last showed; CompleteAction writes it and
	 * selectInList starts its lookup from it, so the list follows the cycle.
	 */
	private int lastIndex;
    /**
     * True from a Tab that found a completion until the next user edit or setTFText; while true,
     * Tab moves to the next completion instead of starting over.
     */
    private boolean completionInProgress=false;
    /**
     * Set just before CompleteAction calls setText, so the remove and insert events of that call
     * do not end the completion; each listener method clears its own flag after one event.
     */
    private boolean completionRemove=false;
    private boolean completionInsert=false;
	
	public TabFind(PLABaseFrame owner, Font font) {
		this.owner=owner;
		this.setOpaque(false);
		occList.setFont(font);
		occList.setCellRenderer(new PLAListRenderer(font, owner));

		ruleList.setFont(font);
		ruleList.setCellRenderer(new PLAListRenderer(font, owner));
		
		this.setLayout(new GridBagLayout());
		GridBagConstraints c=new GridBagConstraints();
		c.anchor=GridBagConstraints.LINE_START;
		c.fill = GridBagConstraints.BOTH;
		c.insets = new Insets(3,6,3,6);

		c.gridy=0;
		c.weightx=0.0;
		c.weighty=0.0;
		c.gridx=0;
		JLabel occL=new JLabel("Find Occurrence ("+
				           KeyStrokeDisplayer.displayKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_O,
								                                                      KeyEvent.SHIFT_MASK | Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()))
                           +"):");
		occL.setFont(font);
		this.add(occL,c);
		c.gridx=1;
		JLabel ruleL=new JLabel("Find Rule ("+
		                        KeyStrokeDisplayer.displayKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_R,
								                                                           KeyEvent.SHIFT_MASK | Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()))
								+"):");
		ruleL.setFont(font);
		this.add(ruleL,c);

		c.gridy=1;
		c.weightx=1.0;
		c.gridx=0;
		occField=makeField(occurrences, occList, font);
		this.add(occField,c);
		c.gridx=1;
		ruleField=makeField(rules, ruleList, font);
		this.add(ruleField,c);

		c.gridy=2;
		c.weightx=0.5;
		c.weighty=1;
		c.gridx=0;
		// makeList returns the list it was given, so occList still refers to the list built on the
		// occurrences model.
		occList=makeList(occList, occField);
		JScrollPane occPane=new JScrollPane(occList);
		occPane.setBackground(Color.white);
		this.add(occPane,c);
		c.gridx=1;
		ruleList=makeList(ruleList, ruleField);
		JScrollPane rulePane=new JScrollPane(ruleList);
		rulePane.setBackground(Color.white);
		this.add(rulePane,c);

		c.gridy=3;
		c.weightx=0;
		c.weighty=0;
		c.fill=GridBagConstraints.NONE;
		c.gridx=0;
		// The button reuses the field's own FindAction (select false), so clicking it and pressing
		// Enter run the same code.
		JButton occButton=new JButton(occField.getAction());
		occButton.setToolTipText("Find node (or [ENTER] in text field)");
		occButton.setOpaque(false);
		this.add(occButton,c);
		c.gridx=1;
		JButton ruleButton=new JButton(ruleField.getAction());
		ruleButton.setToolTipText("Find node (or [ENTER] in text field)");
		ruleButton.setOpaque(false);
		this.add(ruleButton,c);

		c.gridy=4;
		c.gridx=0;
		this.add(makeSelectButton(occField, occList),c);
		c.gridx=1;
		this.add(makeSelectButton(ruleField, ruleList),c);

		// Each listener is also stored as a document property so that setTFText can detach it
		// while replacing the text.
		SelectingListener sl;
		occField.getDocument().addDocumentListener(sl=new SelectingListener(occField, occurrences, occList));
		occField.getDocument().putProperty("SelectingListener", sl);

		ruleField.getDocument().addDocumentListener(sl=new SelectingListener(ruleField, rules, ruleList));
		ruleField.getDocument().putProperty("SelectingListener", sl);
	}


	private JTextField makeField(final PLAListModel model, final JList list, final Font font)
	{
		final JTextField result=new JTextField(25);
		result.setFont(font);
		result.setFocusable(true);
		// Selecting everything on focus lets the next keystroke replace the previous search.
		result.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent ev) {
				super.focusGained(ev);
				result.setCaretPosition(0);
				result.selectAll();
			}
		});
		// A JTextField fires its action on Enter, so Enter only finds and highlights; the
		// menu-shortcut-Enter binding below uses a FindAction with select true, which also opens
		// the node's menu.
		result.setAction(new FindAction(result, list, false));

		// Without this, Tab would move focus and never reach the COMPLETE binding.
		result.setFocusTraversalKeysEnabled(false);
		result.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0), COMPLETE);
		result.getActionMap().put(COMPLETE, new CompleteAction(result, model));
		result.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 
		                                                         Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()),
		                                  FIND_SELECT);
		result.getActionMap().put(FIND_SELECT, new FindAction(result, list, true));

		return result;
	}


	private JList makeList(JList list, final JTextField field)
	{
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.setVisibleRowCount(-1);
		list.addMouseListener(new FindListener(list, field));
		return list;
	}


	private JButton makeSelectButton(JTextField field, JList list)
	{
		JButton result = new JButton(new FindAction(field, list, true));
		result.setText("Click");
		result.setOpaque(false);
		result.setToolTipText("Find and click node\n"+
							  "to bring up context menu\n"+
							  "(or [CMD/CTRL-ENTER] in text field)\\");
		return result;
	}


	public void setOccsAndRules(List<Occurrence> occs, List<Rule> rules) {
		occurrences.setData(occs);
		this.rules.setData(rules);
	}


	/**
	 * Detaching the SelectingListener keeps setText from rerunning selectInList, so the list
	 * selection that led here stays put; it also ends any running Tab completion.
	 */
	private void setTFText(JTextField field, String text) {
		completionInProgress=false;
		SelectingListener sl=(SelectingListener)field.getDocument().getProperty("SelectingListener");
		field.getDocument().removeDocumentListener(sl);
		field.setText(text);
		field.getDocument().addDocumentListener(sl);
	}


	public void focus(boolean occurrenceTab) {
		if(occurrenceTab)
			occField.requestFocus();
		else
			ruleField.requestFocus();
	}


	/**
	 * The listener removes itself after the first componentShown, so focus is requested only once.
	 */
	public void wait4VisibleNFocus(boolean occurrenceTab) {
		Visible2Focus vf;
		if(occurrenceTab)
			vf=new Visible2Focus(occField);
		else
			vf=new Visible2Focus(ruleField);
		this.addComponentListener(vf);
	}


	class SelectingListener implements DocumentListener 
	{
		private JTextField tf;
		private PLAListModel model;
		private JList list;

		public SelectingListener(JTextField tf, PLAListModel model, JList list) { 
			this.tf=tf;
			this.model=model;
			this.list=list;
		}

		/**
		 * An exact name match is selected in the normal selection colour; failing that, the first
		 * completion is selected in light gray to mark it as partial; with neither, the selection
		 * is cleared.
		 */
		private void selectInList() {
			int index=0;

			String name = tf.getText();
			if(completionInProgress)
				index=lastIndex;

			// While completing, the lookup starts at lastIndex instead of 0.
			index = model.indexOfName(name, true, index);

			if(index != -1) {
				list.setSelectionBackground(UIManager.getColor("List.selectionBackground"));
				list.setSelectionInterval(index, index);
				list.ensureIndexIsVisible(index);
			}
			else {
				index=model.indexOfCompletion(name, 0);
				if(index == -1)
					list.clearSelection();
				else 
				{
					list.setSelectionBackground(Color.LIGHT_GRAY);
					list.setSelectionInterval(index, index);
					list.ensureIndexIsVisible(index);
				} 
			}
		}

        public void insertUpdate(DocumentEvent ev) {
			selectInList();

			// A typed character ends the completion; the insert caused by CompleteAction's setText
			// does not, because completionInsert was set just before it.
			if(!completionInsert)
				completionInProgress=false;
			completionInsert=false;
        }

        public void removeUpdate(DocumentEvent ev) {
			selectInList();

			if(!completionRemove)
				completionInProgress=false;
			completionRemove=false;
        }

        public void changedUpdate(DocumentEvent ev) { 
        }
	}


	class FindListener extends MouseAdapter 
	{
		private JList list;
		private JTextField tf;


		public FindListener(JList list, JTextField textField) {
			this.list=list;
			tf=textField;
		}


		public void mouseClicked(MouseEvent e) {
			// Single clicks copy the entry into the field; only a double click (count 2) also runs
			// the field's find.
			if(e.getClickCount()<=0) 
				return;

			list.setSelectionBackground(UIManager.getColor("List.selectionBackground"));
			int idx=list.locationToIndex(e.getPoint());
			if(idx != -1) {
				list.setSelectionInterval(idx, idx);
				list.ensureIndexIsVisible(idx);
				// Copying through setTFText keeps the listener from reselecting based on the new
				// text.
				setTFText(tf, list.getSelectedValue().toString());

				if(e.getClickCount() == 2)
					tf.getAction().actionPerformed(new ActionEvent(list, ActionEvent.ACTION_PERFORMED, ""));
			}
		}
	}


	class CompleteAction extends AbstractAction 
	{
		private JTextField tf;
		private PLAListModel model;
		private String toBeCompleted="";
		private int firstIndex;

		public CompleteAction(JTextField tf, PLAListModel model) {
			this.tf=tf;
			this.model=model;
		}

		public void actionPerformed(ActionEvent e) {
			String newText;

			// First Tab: remember the typed prefix and jump to its first completion, or beep and
			// stay idle when there is none.
			if(!completionInProgress) {
				completionInProgress=true;
				toBeCompleted=tf.getText();
				lastIndex=model.indexOfCompletion(toBeCompleted, 0);
				firstIndex=lastIndex;
				if(lastIndex == -1) { // there is no completion!
					completionInProgress=false;
					Toolkit.getDefaultToolkit().beep();
					return;
				}
				newText=model.getElementAt(lastIndex).toString();

				// If the first completion already equals the text, nothing would change, so a
				// synthetic Tab is dispatched; with completionInProgress now true it searches from
				// lastIndex+1, and firstIndex++ makes the later wrap-around skip this exact match.
				if(tf.getText().equals(newText)) {
					// we've found this occurrence/rule already!
					// continue searching (note the index!)
					firstIndex++; // lastIndex is reused below! (still pointing to the same occurrence/rule)

					// send another TAB so the completion moves on to the next match
					tf.dispatchEvent(new KeyEvent(tf, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_TAB, KeyEvent.CHAR_UNDEFINED));
					return;
				}
			}
			else {
				// Later Tabs cycle. Example: completions of "ab" at 3 and 7. Tab 1 shows entry 3
				// and Tab 2 shows 7. Tab 3 finds none from 8, so the text goes back to "ab" and
				// lastIndex becomes 2. Tab 4 searches from 3 and shows entry 3 again.
				lastIndex=model.indexOfCompletion(toBeCompleted, lastIndex+1);
				if(lastIndex==-1) { // there are no more completions!
					lastIndex=firstIndex-1;
					newText=toBeCompleted;
				}
				else
					newText=model.getElementAt(lastIndex).toString();
			}

			// These flags stop the remove and insert events fired by setText from clearing
			// completionInProgress.
			completionInsert=true;
			completionRemove=true;
			tf.setText(newText);
		}
	}


	class FindAction extends AbstractAction 
	{
		private JTextField tf;
		private JList list;
		private boolean select;

		public FindAction(JTextField textField, JList list, boolean select) {
			super("Find");
			tf=textField;
			this.list=list;
			this.select=select;
		}

		public void actionPerformed(ActionEvent e) {
			Object obj=list.getSelectedValue();
			// Acts only when the selected entry is a NodeThing whose text matches the field
			// ignoring case; any other case beeps.
			if(obj instanceof NodeThing && 
			   obj.toString().equalsIgnoreCase(tf.getText()))
			{
				NodeThing data=(NodeThing)obj;
				// Rewrites the field with the entry's own casing, e.g. "foo" becomes "Foo".
				setTFText(tf, data.toString()); 
				if(owner!=null)
				{
					GraphPanel gp=owner.getGraphPanel();
					if(gp!=null && gp.getGraph() != null) 
					{
						PLANode node=gp.getGraph().getPLANode(data);
						// The previous selection is cleared before the new node is highlighted and
						// centred.
						gp.removeLastSelection();
						gp.highlight(node);

						gp.centerOn(node.getBounds().getBounds());

						if(select)
							gp.displayMenu(node);
					}
				}
			}
			else 
				Toolkit.getDefaultToolkit().beep();
		}
	}	


	class Visible2Focus extends ComponentAdapter 
	{
		JTextField tf;

		public Visible2Focus(JTextField textField) {
			tf=textField;
		}

		public void componentShown(ComponentEvent ev) {
			tf.requestFocus();
			TabFind.this.removeComponentListener(this);
		}
	}
}
