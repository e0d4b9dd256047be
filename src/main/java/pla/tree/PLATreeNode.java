package pla.tree;

import java.util.HashSet;
import java.util.Set;

import javax.swing.tree.DefaultMutableTreeNode;

import pla.PLABaseFrame;
import pla.data.NodeThing;
import pla.graph.PLAGraph;
import pla.graph.PLANode;

/**
 * This can be used directly, but it's also a way to parameterize
 * the type of node used in a Category hierarchy.
 */
public class PLATreeNode extends DefaultMutableTreeNode {
	
    /** 
     * This is needed so that upon query to isEnabled, we can determine
     * if we're making a context node out of this one.
     */
    private PLABaseFrame owner = null;
    
	/**
	 * This is updated by use during user interaction.
	 */
    private boolean enabled = false;
    
	/*
	 * All of our listeners.
	 */
	private Set<NodeListener> listeners = new HashSet<NodeListener>();
    
    /**
     * Defers to superclass on construction; NodeThing nodes start enabled.
     * 
     * @param o
     *      the user object
     */
    public PLATreeNode(Object o) {
    	super(o);
    	// Setting and category nodes start disabled; only NodeThing nodes start enabled.
    	if(o instanceof NodeThing) {
    		this.enabled = true;
    	}
    }
    
    /**
     * Defers to superclass on construction
     * 
     * @param b
     *      this is the owner application
     * @param o
     *      the user object
     */
    public PLATreeNode(PLABaseFrame b, Object o) {
    	this(o);
    	// Without an owner, isEnabled never consults the graph.
    	this.owner = b;
    }
    
    /**
     * A node whose graph node is marked as context is never enabled.
     */
    public boolean isEnabled() {
    	// The graph is consulted on every call. The context check hides the stored flag without
    	// changing it, so clearing "context" brings the stored value back.
    	if(owner != null) {
    		PLAGraph graph = owner.getGraphPanel().getGraph();
    		if(graph != null) {
    			Object o = this.getUserObject();
    			if(o instanceof NodeThing) {
    				PLANode pn = graph.getPLANode((NodeThing) o);
    				if(pn != null) {
    					// A missing attribute compares unequal, so the node is not treated as
    					// context.
    					if("true".equals(pn.getAttribute("context"))) {
    						return false;
    					}
    				}
    			}
    		}
    	}
		return enabled;
    }
    
    
	/**
	 * Sets the enabled flag and notifies the listeners.
	 */
	public void setEnabled(boolean en) {
		this.enabled = en;
		// Listeners are told even when the value is unchanged, and they get the stored flag rather
		// than isEnabled().
		for(NodeListener l : listeners) {
			l.nodeEnabled(en);
		}
	}
	
	public void addNodeListener(NodeListener l) {
		this.listeners.add(l);
	}
	
	public void removeNodeListener(NodeListener l) {
		this.listeners.remove(l);
	}
    
}
