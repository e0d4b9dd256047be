/*
 * Shows settings, categories and items as a fully expanded tree. Clicking an item toggles its
 * selected flag, and the buttons on a row select, clear or bulk-select the leaves below it. Every
 * change of selection goes through selectEnabledNodeThing, which updates the NodeThing, writes the
 * status of the matching graph node, lets the model disable or re-enable contradicting occurrences
 * and fires a node change so the row repaints. The tree has no selection model of its own, so the
 * selected state lives only in the NodeThing objects. The Setting held by the root node decides
 * which status value is written to the graph.
 */
package pla.tree;

import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.event.MouseInputAdapter;
import javax.swing.tree.TreePath;

import pla.BulkInputDialog;
import pla.PLABaseFrame;
import pla.data.Category;
import pla.data.NodeThing;
import pla.data.Occurrence;
import pla.data.Rule;
import pla.data.Setting;
import pla.graph.PLAGraph;
import pla.graph.PLANode;

/*
 *  Visualisation of the relevant data structure in a tree shape.
 */
public class PLATree extends JTree {

    /**
     * May be null, in which case graph marking, graph resets and repaints are skipped.
     */
    PLABaseFrame owner = null;

    public PLATree(PLATreeModel model, PLABaseFrame owner, Font font) {
        super(model);
        this.owner = owner;

        setFont(font);
        setRootVisible(true);
        setShowsRootHandles(true);
        // A click count no user can reach stops clicks from expanding or collapsing rows, which
        // leaves clicks free for selection.
        setToggleClickCount(Integer.MAX_VALUE);
        expandRow(0);

        // JTree installs an empty selection model when given null, so rows are never highlighted
        // as selected.
        setSelectionModel(null);

        // Each row is the font's line height plus 4 pixels.
        setRowHeight(this.getFontMetrics(this.getFont()).getHeight() + 4);
        setCellRenderer(new PLATreeRenderer(this));

        this.addMouseListener(new TreeMouseAdapter());
    }

    /**
     * The tree is expanded again after the model takes new data, so every node stays visible.
     */
    public void setCategorization(List<Category> categorization) {
        ((PLATreeModel) getModel()).setCategorization(categorization);
        expandAll();
        repaint();
    }

    public void setRules(List<Rule> rules) {
        ((PLATreeModel) getModel()).setRules(rules);
        expandAll();
        repaint();
    }

    /**
     * Only a real change of the flag triggers a rebuild; setting the current value again does
     * nothing.
     */
    public void setSortCategorization(boolean bSort) {
        PLATreeModel model = (PLATreeModel) getModel();
        if (bSort != model.sortCategories) {
            model.sortCategories = bSort;
            model.rebuild();
            expandAll();
        }
    }

    public void expandAll() {
        PLATreeNode root = (PLATreeNode) getModel().getRoot();
        if (root != null) {
            // expandPath makes the path's ancestors visible as well and does nothing on a leaf, so
            // walking every node in depth-first order opens every inner node.
            Enumeration eTree = root.depthFirstEnumeration();
            while (eTree.hasMoreElements()) {
                PLATreeNode node = (PLATreeNode) eTree.nextElement();
                this.expandPath(new TreePath(node.getPath()));
            }
        }
    }

    /**
     * Resets the model first and then the status of every graph element, so the tree and the graph
     * agree again.
     */
    public void resetAll() {
        ((PLATreeModel) getModel()).resetAll();
        if (owner != null) {
            // reset the status of all graph elements
            PLAGraph graph = owner.getGraphPanel().getGraph();
            if (graph != null) {
                graph.resetAllStatus();
            }
            owner.repaint();
        }
    }

    /**
     * Flips the current state of an item, while selectNode below always switches it on; null
     * arguments are ignored.
     */
    public void toggleNode(Setting rootSetting, PLATreeNode node) {
        if (rootSetting != null && node != null) {
            selectEnabledNodeThing(rootSetting, node, true, false);
        }
    }

    public void selectNode(Setting rootSetting, PLATreeNode node) {
        if (rootSetting != null && node != null) {
            selectEnabledNodeThing(rootSetting, node, false, true);
        }
    }

    /**
     * Disabled nodes are ignored. With toggle true, the bSelectOn passed in is replaced by the
     * opposite of the current state, so a selected item becomes false. If the state already
     * matches, nothing happens and no event is fired, which makes repeated select-all clicks
     * harmless.
     */
    private void selectEnabledNodeThing(Setting rootSetting, PLATreeNode node, boolean toggle, boolean bSelectOn) {
        if (node.isEnabled()) {
            NodeThing o = (NodeThing) node.getUserObject();
            if (toggle) {
                bSelectOn = !o.isSelected();
            }
            if (o.isSelected() != bSelectOn) {
                o.setSelected(bSelectOn);
                // mark corresponding edge|nodes in the graph
                if (owner != null) {
                    PLAGraph graph = owner.getGraphPanel().getGraph();
                    if (graph != null) {
                        // find corresponding node in graph and mark
                        PLANode n = graph.getPLANode(o);
                        if (n != null) {
                            if (bSelectOn) {
                                // The status value comes from the root Setting, so each setting
                                // marks its graph nodes in its own way; deselecting writes "none".
                                n.setAttribute("status", rootSetting.getStatusAttr());
                            } else {
                                n.setAttribute("status", "none");
                            }
                            //repaint the graph
                            // TODO: ugly solution, repaint the whole application
                            owner.repaint();
                        }
                    }
                }

                PLATreeModel model = (PLATreeModel) getModel();
                // Selecting an occurrence disables the occurrences that contradict it under this
                // setting, and deselecting enables them again; this is why the enabled check above
                // matters.
                if (o instanceof Occurrence) {
                    if (bSelectOn) {
                        model.disableContradicting(rootSetting, (Occurrence) o);
                    } else {
                        model.enableContradicting(rootSetting, (Occurrence) o);
                    }
                }

                // The event names the node by its parent's path and its index within that parent,
                // so the node must have a parent.
                model.fireTreeNodesChanged(this, ((PLATreeNode) node.getParent()).getPath(), new int[] { node.getParent().getIndex(
                        node) }, new Object[] { node });
            }

        }
    }

    private class TreeMouseAdapter extends MouseInputAdapter {
        public void mouseClicked(MouseEvent e) {
            super.mouseClicked(e);
            Point pt = e.getPoint();
            // A click outside any row gives a null path and is ignored.
            TreePath path = getPathForLocation(pt.x, pt.y);
            if (path != null) {
                PLATreeNode node = (PLATreeNode) path.getLastPathComponent();
                // The row bounds give the origin used to turn the click into coordinates inside
                // the rendered panel.
                Rectangle r = getPathBounds(path);
                if (node != null) {
                    Object o = node.getUserObject();
                    // Path component 0 is the tree root, and its user object is cast to Setting.
                    Setting rootSetting = (Setting) ((PLATreeNode) path.getPathComponent(0)).getUserObject();
                    // is it an icon/button clicked
                    if (o instanceof Category || o instanceof Setting) {
                        // get the panel to decide on the button
                        JPanel panel = (JPanel) PLATree.this.getCellRenderer().getTreeCellRendererComponent(PLATree.this, node, false, true, false, 0,
                                false);
                        for (int i = 0; i < panel.getComponentCount(); i++) {
                            Component comp = panel.getComponent(i);
                            Rectangle bounds = comp.getBounds();
                            if (bounds.contains(pt.x - r.x, pt.y - r.y)) {
                                // component hit by mouse
                                if (comp.equals(PLATreeRenderer.allOn)) {
                                    // Breadth-first order reaches every descendant, but only
                                    // leaves are changed; the inner nodes are skipped.
                                    Enumeration eTree = node.breadthFirstEnumeration();
                                    while (eTree.hasMoreElements()) {
                                        PLATreeNode leaf = (PLATreeNode) eTree.nextElement();
                                        if (leaf.isLeaf()) {
                                            selectEnabledNodeThing(rootSetting, leaf, false, true);
                                        }
                                    }
                                }
                                if (comp.equals(PLATreeRenderer.allOff)) {
                                    Enumeration eTree = node.breadthFirstEnumeration();
                                    while (eTree.hasMoreElements()) {
                                        PLATreeNode leaf = (PLATreeNode) eTree.nextElement();
                                        if (leaf.isLeaf()) {
                                            selectEnabledNodeThing(rootSetting, leaf, false, false);
                                        }
                                    }
                                }
                                if (comp.equals(PLATreeRenderer.bulkSelect)) {
                                    if (o instanceof Setting) {
                                        Setting s = (Setting) o;
                                        // The dialog's title and prompts are built from the root
                                        // setting's text, name and verb.
                                        String titles[] = BulkInputDialog.showDialog(PLATree.this, rootSetting + " in bulk",
                                                "Enter a list of " + rootSetting.getName().toLowerCase() + " below or read from ",
                                                rootSetting.getVerb() + "all " + rootSetting.getName().toLowerCase() + " NOT in list above");
                                        if (titles != null && titles.length > 0) {
                                            PLATreeModel model = (PLATreeModel) getModel();
                                            // A negated input inverts the list: if A and B are
                                            // entered and the known long names are A, B and C,
                                            // only C is selected.
                                            if (BulkInputDialog.isNegated()) {
                                                // compile a list of titles *not* in the selected input list
                                                Set allKnown = model.collectLongnames(s);
                                                // allKnown now contains all longnames except the ones in the dialog
                                                allKnown.removeAll(Arrays.asList(titles));
                                                // reuse titles
                                                titles = (String[]) allKnown.toArray(new String[0]);
                                            }
                                            for (String title : titles) {
                                                // The lookup and the selection both use the clicked
                                                // Setting s rather than the root setting.
                                                PLATreeNode leaf = model.findNodeByLongname(s, title);
                                                if (leaf != null) { // avoid problems with typos
                                                    selectEnabledNodeThing(s, leaf, false, true);
                                                }
                                            }
                                        }
                                    }
                                }

                            }
                        }

                    }

                    // is it a leaf and title clicked
                    if (o instanceof NodeThing) {
                        // This runs for items after any button handling, so a click on an item's
                        // row flips its selection.
                        selectEnabledNodeThing(rootSetting, node, true, false);
                    }
                }
            }

        }
    }
}
