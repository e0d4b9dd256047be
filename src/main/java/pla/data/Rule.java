package pla.data;

/**
 * A rule, shown as a box in the graph.
 */
public class Rule extends NodeThing {

	/**
	 * @param name the long name
	 * @param id the ID
	 */
	public Rule(String name, int id) {
		super(name, id);
	}
}
