package pla.data;

/**
 * An occurrence, shown as an ellipse in the graph.
 */
public class Occurrence extends NodeThing {

	/**
	 * @param name the long name
	 * @param id the ID
	 */
	public Occurrence(String name, int id) {
		super(name, id);
	}

	/**
	 * Copies the name and ID; the copy's selection is its own.
	 * @param other the occurrence to copy
	 */
	public Occurrence(Occurrence other) {
		this(other.getLongName(), other.getID());
	}
}
