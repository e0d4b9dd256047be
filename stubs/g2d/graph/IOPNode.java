/*
 * Stand-in for the g2d library's IOPNode class, which is not served by any registry.
 */
package g2d.graph;

/**
 * A node that edges can join.
 */
public class IOPNode {
}
