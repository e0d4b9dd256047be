package pla.data;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A named group of occurrences.
 */
public class Category implements Comparable<Category> {

	private final String name;
	private final List<Occurrence> children;

	/**
	 * @param name the name
	 * @param children the occurrences
	 */
	public Category(String name, List<Occurrence> children) {
		this.name = name;
		this.children = children;
	}

	/** @return the occurrences */
	public List<Occurrence> getChildren() { return children; }

	/**
	 * A category of the same name holding the given occurrences with the IDs of this one's;
	 * IDs the map lacks are left out.
	 * @param occs occurrences by ID
	 * @return the new category
	 */
	public Category cloneWithGivenOccs(Map<Integer, Occurrence> occs) {
		List<Occurrence> list = new ArrayList<Occurrence>();
		for (Occurrence o : children) {
			Occurrence given = occs.get(Integer.valueOf(o.getID()));
			if (given != null)
				list.add(given);
		}
		return new Category(name, list);
	}

	public int compareTo(Category other) {
		return name.compareTo(other.name);
	}

	public String toString() { return name; }
}
