package pla.data;

/**
 * What a graph node stands for: a name and an integer ID. Things of the same kind and ID are
 * equal whatever their names; they sort by name, ignoring case.
 */
public abstract class NodeThing implements Comparable<NodeThing> {

	private final String name;
	private final int id;
	private boolean selected = false;

	/**
	 * @param name the long name
	 * @param id the ID
	 */
	public NodeThing(String name, int id) {
		this.name = name;
		this.id = id;
	}

	/** @return the ID */
	public int getID() { return id; }

	/** @return the long name */
	public String getLongName() { return name; }

	/** @return whether it is selected in a Selections tree */
	public boolean isSelected() { return selected; }

	/** @param selected whether it is selected in a Selections tree */
	public void setSelected(boolean selected) { this.selected = selected; }

	public String toString() { return name; }

	public int compareTo(NodeThing other) {
		return name.compareToIgnoreCase(other.name);
	}

	public boolean equals(Object other) {
		return other != null && other.getClass() == getClass()
			&& ((NodeThing) other).id == id;
	}

	public int hashCode() {
		return getClass().hashCode() * 31 + id;
	}
}
