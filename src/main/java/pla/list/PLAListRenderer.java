/*
 * Draws each NodeThing in a list as a one-line label in the list's normal or selection colors, and
 * grays out an item when its matching graph node has the attribute context set to "true". The
 * graph is looked up through the owner frame each time a cell is rendered, so an item's color
 * follows the current graph state. Without an owner, or without a graph, only the selection colors
 * apply.
 */
package pla.list;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import pla.PLABaseFrame;
import pla.data.NodeThing;
import pla.graph.PLAGraph;
import pla.graph.PLANode;

public class PLAListRenderer extends JLabel implements ListCellRenderer {
    private PLABaseFrame owner = null;

    public PLAListRenderer(Font font, PLABaseFrame owner) {
        this.owner = owner;
        // Needed so that the background color set for each cell is actually painted.
        setOpaque(true);
        setHorizontalAlignment(LEADING);
        setVerticalAlignment(CENTER);
        setFont(font);
    }

    /*
     * Sets up the label to display the text of the given value; context nodes of the graph are shown in gray.
     */
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {

        Component ret = null;

        if (value instanceof NodeThing) {

            NodeThing finalValue = (NodeThing) value;

            if (isSelected) {
                setBackground(list.getSelectionBackground());
                setForeground(list.getSelectionForeground());
            } else {
                setBackground(list.getBackground());
                setForeground(list.getForeground());
            }

            // Runs after the selection colors are set, so gray replaces the foreground even on a
            // selected row.
            if (owner != null) {
                boolean contextNode = false;
                PLAGraph graph = owner.getGraphPanel().getGraph();
                if (graph != null) {
                    PLANode node = graph.getPLANode(finalValue);
                    if (node != null && "true".equals(node.getAttribute("context"))) {
                        contextNode = true;
                    }
                }
                if (contextNode) {
                    setForeground(Color.GRAY);
                }
            }

            setText(finalValue.toString());

            this.revalidate();
            // The single label is reused for every cell, so it is resized to fit the new text
            // before the list paints it.
            this.setSize(this.getPreferredSize());

            ret = this;
        }

        return ret;
    }
}
