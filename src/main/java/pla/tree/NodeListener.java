/*
 * Declares two callbacks: one takes an enabled flag, and the other takes no arguments.
 */
package pla.tree;

public interface NodeListener {

	void nodeEnabled(boolean yes);
	void unregisterMe();
}
