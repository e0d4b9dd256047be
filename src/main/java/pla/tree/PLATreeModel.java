package pla.tree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import pla.PLABaseFrame;
import pla.data.Category;
import pla.data.NodeThing;
import pla.data.Occurrence;
import pla.data.Rule;
import pla.data.Setting;

/**
 * This class is the model wrapper around the internal representation of the
 * batch selection. It handles building the internal representation from 
 * the external representation, reading it back, and applying constraints.
 */
public class PLATreeModel implements TreeModel {
	
	/**
	 * When true, each rebuild shows the categories in their natural Category ordering; changing it
	 * takes effect only at the next rebuild.
	 */
	protected boolean sortCategories = true;
	
	/**
	 *  The owner is the frame that requested this tree model.  It is
	 *  needed, among other things, in order to determine the current graph
	 */
	private PLABaseFrame owner = null; 
	
	/**
	 * The forest of settings.  Initially the "root" is the last
	 * element in this collection.
	 */
	private Map<Setting, PLATreeNode> forest = new HashMap<Setting, PLATreeNode>();

	/**
     * This is the 'active root' of any particular display.  
     */
	private PLATreeNode root = null;
	
	/**
	 * Rules may be given as a pure list.  
	 */
	private List<Rule> rules = null;
	
	/**
	 * The category structure is a sequence of category hierarchies,
	 * each of which may be completely independent of the others.
	 */
	private List<Category> categories = null;
	
    /**
     * The occurrence list is a 'convenience' map that helps us
     * build the classification hierarchy.  The keys are the
     * occurrence IDs of the sub-elements of the category structure.
     */
	private Map<Integer, Occurrence> occurrences = new HashMap<Integer, Occurrence>();
	
	/**
	 * All of our listeners.
	 */
	private Set<TreeModelListener> listeners = new HashSet<TreeModelListener>();
	
	/**
	 * Creates a tree node for every setting and uses the last one
	 * as the starting setting.
	 * 
	 * @param b
	 * 		the owner frame
	 * @param settings
	 * 		the settings, each of which becomes a sub-forest
	 */
	public PLATreeModel (PLABaseFrame b, Map<String, Setting> settings) {
	    this.owner = b;
	    Setting last = null;
	    // Iteration follows HashMap order, not the caller's order, so "last" is whichever setting
	    // the map happens to yield last.
	    for(Setting s : settings.values()) {
	    	PLATreeNode n = new PLATreeNode(s);
	    	forest.put(s, n);
	    	last = s;
	    }
	    // An empty settings map leaves last null, which makes useSetting throw
	    // IllegalArgumentException.
	    useSetting(last);
	}
	
	/**
	 * Assuming that our forest already is built, use the given 
	 * setting for our root.
	 * 
	 * @param setting0
	 * 		this must be non-null and a member of the internal forest collection.
	 */
	public void useSetting(Setting setting0) {
		if(setting0 == null) {
			throw new IllegalArgumentException("Cannot use NULL as setting");
		}
		// A setting that is not in the forest leaves root null, and the following fire then
		// notifies nobody.
		this.root = forest.get(setting0);
		
		// Note that this fires the tree structure changed signal.
		fireTreeStructureChanged();
	}
		
	/**
	 * Called on internal data changes.  Clear out all of the children
	 * in each sub-forest and commence a rebuild.  NOTE:  the other setters do not
	 * fire "changed" signals because we expect this will take care of everything.
	 */
	protected void rebuild() {
		// Every sub-forest is rebuilt from scratch, so any selected or enabled state held by the
		// old nodes and their cloned occurrences is discarded.
		for(PLATreeNode c : forest.values()) {
			c.removeAllChildren();
			addCategorization(c);
			addRules(c);
		}
		fireTreeStructureChanged();
	}
	
	/**
	 * This should be sent from an external data model
	 * 
	 * @param rules0
	 * 		the set of rules
	 */
	protected void setRules(List<Rule> rules0) {
		this.rules = rules0;
		rebuild();
	}
	
	/**
	 * Add the rules to the node, if its setting has rules as leaves.
	 * 
	 * @param node
	 * 		This is the node that may get the rule leaves.
	 */
	private void addRules(PLATreeNode node) {
		Setting setting = (Setting) node.getUserObject();
		if(Rule.class.equals(setting.getLeafClass())) {
			if(rules != null) {
				// The same Rule objects go under every rule setting, so a rule's selection state
				// is shared across those settings.
				for(Rule r : rules) {
					PLATreeNode t = new PLATreeNode(this.owner, r);
					node.add(t);
				}
			}
		}
	}
	
	/**
	 * Set the categorization variable and index the occurrences
	 * of the categories by their IDs.
	 * 
	 * @param categorization0
	 * 		the categorization is the set of Category trees that contain 
	 * 		additional information about any particular thing we consider.
	 */
	protected void setCategorization(List<Category> categorization0) {
		this.categories = categorization0;
		
		// Map all of our sub-occurrences.
		this.occurrences = new HashMap<Integer, Occurrence>();
		if(this.categories != null) {
			for(Category c : categorization0) {
				for(Occurrence o : c.getChildren()) {
					// Only the direct children of each top-level category are indexed; a repeated
					// ID keeps the occurrence seen last.
					this.occurrences.put(new Integer(o.getID()), o);
				}
			}
		}
		
		rebuild();
	}
	
	/**
	 * Adds cloned categories, each with its occurrences, below the node
	 * if its setting has occurrences as leaves.
	 * 
	 * @param node
	 * 		This is the node that may get the cloned Category nodes 
	 * 		and their sub-tree.
	 */
	private void addCategorization(PLATreeNode node) {
		Setting setting = (Setting) node.getUserObject();
		if(Occurrence.class.equals(setting.getLeafClass())) {
			// Each setting gets its own Occurrence copies, so selecting an occurrence under one
			// setting does not select it under another.
			Map<Integer, Occurrence> myOccs = cloneOccurrences();
			if(this.categories != null) {
				// The list is sorted as a copy, so the caller's list passed to setCategorization
				// is never reordered.
				List<Category> cats = new ArrayList<Category>(this.categories);
				if(sortCategories) Collections.sort(cats);
				for(Category c : cats) {
					Category sub = c.cloneWithGivenOccs(myOccs);
					PLATreeNode catnode = new PLATreeNode(sub);
					node.add(catnode);
					for(Occurrence o : sub.getChildren()) {
						PLATreeNode onode = new PLATreeNode(this.owner, o);
						catnode.add(onode);
					}
				}
			}
		}
	}
	
	/**
	 * This is a subroutine for copying the "occurrences" map.
	 * 
	 * @return
	 * 		Creates a copy of the occurrences Map into something that can be
	 *   	used by the categories.
	 */
	private Map<Integer, Occurrence> cloneOccurrences() {
		Map<Integer, Occurrence> rv = new HashMap<Integer, Occurrence>();
		for(Map.Entry<Integer, Occurrence> e : occurrences.entrySet()) {
			rv.put(e.getKey(), new Occurrence(e.getValue()));
		}
		return rv;
	}
	
	/**
	 * This is called on node selection.  Disables the leaves for the
	 * value in every setting that contradicts the given one.
	 * 
	 * @param setting
	 * @param value
	 */
	public void disableContradicting(Setting setting, Occurrence value) {
		for(PLATreeNode node : forest.values()) {
			if(setting.contradicts((Setting)node.getUserObject())) {
				// Matching uses equals on the leaf's user object. Whether the copies in other
				// settings match therefore depends on Occurrence.equals. No model event is fired;
				// only the node listeners hear of it.
				Enumeration<?> leaves = node.breadthFirstEnumeration();
				while(leaves.hasMoreElements()) {
					PLATreeNode leaf = (PLATreeNode) leaves.nextElement();
					if(leaf.isLeaf() && leaf.getUserObject().equals(value)) {
						leaf.setEnabled(false);
					}
				}
			}
		}
	}
	
	/**
	 * This requires the same thing as usual -- an active leaf node.
	 * This time, however, it enumerates over all the other nodes (categories, etc.)
	 * and re-enables the value only where no contradicting leaf is still selected.
	 * 
	 * @param setting
	 * @param value
	 */
	public void enableContradicting(Setting setting, Occurrence value) {
		for(PLATreeNode node : forest.values()) {
			Setting srcSetting = (Setting)node.getUserObject();
			if(setting.contradicts(srcSetting)) {
				// The flag only ever goes from true to false. One selected matching leaf in any
				// setting that contradicts srcSetting blocks re-enabling.
				boolean reenable = true;
				/*
				 * We now have to  traverse the pieces, looking for other affecting nodes.
				 */
				for(PLATreeNode otherNode : forest.values()) {
					Setting otherSetting = (Setting)otherNode.getUserObject();
					// The scan covers every setting that contradicts srcSetting, which can include
					// the setting passed in.
					if(srcSetting.contradicts(otherSetting)) {
						Enumeration<?> leaves = otherNode.breadthFirstEnumeration();
						while(leaves.hasMoreElements()) {
							PLATreeNode leaf = (PLATreeNode) leaves.nextElement();
							if(leaf.isLeaf() && leaf.getUserObject().equals(value)) {
								Occurrence occ = (Occurrence)leaf.getUserObject();
								reenable &= !occ.isSelected();			
							}
						}		
					}
				}
				
				/*
				 * If no contradicting leaf is selected, re-enable.
				 */
				if(reenable) {
					Enumeration<?> leaves = node.breadthFirstEnumeration();
					while(leaves.hasMoreElements()) {
						PLATreeNode leaf = (PLATreeNode) leaves.nextElement();
						if(leaf.isLeaf() && leaf.getUserObject().equals(value)) {
							leaf.setEnabled(true);
						}
					}
				}
			}
		}
	}
	
	public void resetAll() {
		// Rule and occurrence leaves alike end up unselected and enabled; category and setting
		// nodes are left as they are.
		for(PLATreeNode node : forest.values()) {
			Enumeration<?> leaves = node.breadthFirstEnumeration();
			while(leaves.hasMoreElements()) {
				PLATreeNode leaf = (PLATreeNode) leaves.nextElement();
				if(leaf.getUserObject() instanceof NodeThing) {
					((NodeThing)leaf.getUserObject()).setSelected(false);
					leaf.setEnabled(true);
				}
			}
		}
		fireTreeStructureChanged();
	}
	
	/**
	 * Given an application-specific setting keystring, traverse the
	 * appropriate sub-tree and gather all the contents.  Return as a map
	 * from nodething to selected boolean).
	 * 
	 * @param name
	 * 		the setting name
	 * @return
	 * 		the map, or null if no setting has the name
	 */
	public Map<NodeThing, Boolean> getValuesFor(String name) {
		if(name == null) return null;
		// When several settings share a name, the first one in HashMap order wins.
		for(Map.Entry<Setting, PLATreeNode> e : forest.entrySet()) {
			if(name.equals(e.getKey().getName())) {
				Map<NodeThing, Boolean> vals = new HashMap<NodeThing, Boolean>();
				Enumeration<?> leaves = e.getValue().breadthFirstEnumeration();
				while(leaves.hasMoreElements()) {
					PLATreeNode leaf = (PLATreeNode) leaves.nextElement();
					if(leaf.getUserObject() instanceof NodeThing) {
						NodeThing occ = (NodeThing) leaf.getUserObject();
						// Leaves that are equal overwrite each other, keeping the one reached last
						// breadth-first.
						vals.put(occ, new Boolean(occ.isSelected()));
					}
				}
				return vals;
			}
		}
		return null;
	}
	
	/**
	 * Just enumerate all the nodes that the node would match and return the first.
	 * 
	 * @param setting
	 * 		this is the setting running along the siblings
	 * @param user
	 * 		this is the occurrence or rule
	 * @return
	 * 		the matching node, or null
	 */
	public PLATreeNode findNode(Setting setting, NodeThing user) {
		PLATreeNode base = forest.get(setting);
		if(base != null) {
			// This is a postorder walk, so among equal leaves the deepest, leftmost one is found
			// first.
			Enumeration<?> leaves = base.depthFirstEnumeration();
			while(leaves.hasMoreElements()) {
				PLATreeNode leaf = (PLATreeNode) leaves.nextElement();
				Object user0 = leaf.getUserObject();
				if((user0 instanceof NodeThing) && (user0.equals(user))) {
					return leaf;
				}
			}
		}
		return null;
	}
	
	public PLATreeNode findNodeByLongname(Setting setting, String name) {
		// A null or empty name never matches, even if a leaf's long name is empty.
		if((name == null) || ("".equals(name))) {
			return null;
		}
		PLATreeNode base = forest.get(setting);
		if(base != null) {
			Enumeration<?> leaves = base.depthFirstEnumeration();
			while(leaves.hasMoreElements()) {
				PLATreeNode leaf = (PLATreeNode) leaves.nextElement();
				Object user0 = leaf.getUserObject();
				if((user0 instanceof NodeThing) && (name.equals(((NodeThing)user0).getLongName()))) {
					return leaf;
				}
			}
		}
		return null;
	}
	
	
	/**
	 * Gather the names of all the nodes in this setting forest.
	 * 
	 * @param setting
	 * 		this is the setting running along the siblings
	 * @return
	 * 		the long names
	 */
	public Set<String> collectLongnames(Setting setting) {
		// An unknown setting yields an empty set, not null.
		Set<String> rv = new HashSet<String>();
		PLATreeNode base = forest.get(setting);
		if(base != null) {
			Enumeration<?> leaves = base.depthFirstEnumeration();
			while(leaves.hasMoreElements()) {
				PLATreeNode leaf = (PLATreeNode) leaves.nextElement();
				Object user0 = leaf.getUserObject();
				if(user0 instanceof NodeThing) {
					rv.add(((NodeThing)user0).getLongName());
				}
			}
		}
		return rv;
	}
	
	/**
	 * Use our own private member for the event source.
	 */
	protected void fireTreeStructureChanged() {
		if(root != null) {
			// The path is only the active root, so listeners redraw the whole visible tree. This
			// happens even when the change was in a setting that is not shown.
			TreeModelEvent e = new TreeModelEvent(this, new TreePath(root));
			for(TreeModelListener l : listeners) {
				l.treeStructureChanged(e);
			}
		}
	}
	
	/**
	 * The tree element is passed in as the event source.
	 */
	protected void fireTreeNodesChanged(PLATree src, Object[] path,
	        int[] childIndices,
	        Object[] children) {
		// The tree, not this model, is the event source here.
		TreeModelEvent e = new TreeModelEvent(src, path, childIndices, children);
		for(TreeModelListener l : listeners) {
			l.treeNodesChanged(e);
		}
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.tree.TreeModel#getRoot()
	 */
	@Override
	public Object getRoot() {
		return this.root;
	}

	/* (non-Javadoc)
	 * @see javax.swing.tree.TreeModel#getChild(java.lang.Object, int)
	 */
	@Override
	public Object getChild(Object parent, int index) {
		if(parent instanceof DefaultMutableTreeNode) {
			// Non-DefaultMutableTreeNode parents have no children in this model.
			return ((DefaultMutableTreeNode) parent).getChildAt(index);
		}
		return null;
	}

	/* (non-Javadoc)
	 * @see javax.swing.tree.TreeModel#getChildCount(java.lang.Object)
	 */
	@Override
	public int getChildCount(Object parent) {
		if(parent instanceof DefaultMutableTreeNode) {
			return ((DefaultMutableTreeNode) parent).getChildCount();
		}
		return 0;
	}

	/* (non-Javadoc)
	 * @see javax.swing.tree.TreeModel#isLeaf(java.lang.Object)
	 */
	@Override
	public boolean isLeaf(Object node) {
		if(node instanceof DefaultMutableTreeNode) {
			Object user = ((DefaultMutableTreeNode) node).getUserObject();
			// Only nodes holding a NodeThing count as leaves, so a category with no occurrences
			// still shows as expandable. This differs from DefaultMutableTreeNode.isLeaf, which
			// disableContradicting and enableContradicting use.
			if(user instanceof NodeThing) {
				return true;
			}
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see javax.swing.tree.TreeModel#valueForPathChanged(javax.swing.tree.TreePath, java.lang.Object)
	 */
	@Override
	public void valueForPathChanged(TreePath path, Object newValue) {
	}

	/* (non-Javadoc)
	 * @see javax.swing.tree.TreeModel#getIndexOfChild(java.lang.Object, java.lang.Object)
	 */
	@Override
	public int getIndexOfChild(Object parent, Object child) {
		if((parent instanceof DefaultMutableTreeNode) && (child instanceof TreeNode)) {
			// getIndex gives -1 when child is not under parent.
			return ((DefaultMutableTreeNode)parent).getIndex((TreeNode) child);
		}
		return 0;
	}

	/* (non-Javadoc)
	 * @see javax.swing.tree.TreeModel#addTreeModelListener(javax.swing.event.TreeModelListener)
	 */
	@Override
	public void addTreeModelListener(TreeModelListener l) {
		// The set ignores a listener that is added twice, and the notification order is
		// unspecified.
		listeners.add(l);
	}

	/* (non-Javadoc)
	 * @see javax.swing.tree.TreeModel#removeTreeModelListener(javax.swing.event.TreeModelListener)
	 */
	@Override
	public void removeTreeModelListener(TreeModelListener l) {
		listeners.remove(l);
	}

}
