package pla.data;

/**
 * A kind of selection in the Selections tab, such as the goals, with the kind of thing it
 * selects and the status it gives the selected graph nodes.
 */
public class Setting {

	private final String name;
	private final Class<? extends NodeThing> leafClass;
	private final String verb;
	private final String statusAttr;
	private Setting contradicted;

	/**
	 * @param name the name
	 * @param leafClass the kind of thing selected
	 * @param verb the verb for selecting, with a trailing blank
	 * @param statusAttr the status of selected graph nodes
	 * @param contradicted the setting this one contradicts, and that contradicts it, or null
	 */
	public Setting(String name, Class<? extends NodeThing> leafClass, String verb,
			String statusAttr, Setting contradicted) {
		this.name = name;
		this.leafClass = leafClass;
		this.verb = verb;
		this.statusAttr = statusAttr;
		this.contradicted = contradicted;
		if (contradicted != null)
			contradicted.contradicted = this;
	}

	/** @return the name */
	public String getName() { return name; }

	/** @return the kind of thing selected */
	public Class<? extends NodeThing> getLeafClass() { return leafClass; }

	/** @return the verb for selecting */
	public String getVerb() { return verb; }

	/** @return the status of selected graph nodes */
	public String getStatusAttr() { return statusAttr; }

	/**
	 * @param other another setting
	 * @return whether a thing selected here may not be selected there
	 */
	public boolean contradicts(Setting other) {
		return other != null && other == contradicted;
	}

	public String toString() { return name; }
}
