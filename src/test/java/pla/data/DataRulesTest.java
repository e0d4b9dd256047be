/*
 * Unit checks, without any window, of the rules the data classes keep: things are equal by class
 * and ID, sort by name ignoring case, a category cloned from a map of occurrences takes the map's
 * objects, and settings report which others contradict them.
 */
package pla.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * The rules of equality, order, category cloning and contradiction that the jobs rest on.
 */
public class DataRulesTest {

	@Test
	public void thingsAreEqualByKindAndID() {
		// Names do not count for equality or hashing; a different class or ID does.
		assertEquals(new Occurrence("foo", 3), new Occurrence("Ras", 3));
		assertEquals(new Occurrence("foo", 3).hashCode(), new Occurrence("Ras", 3).hashCode());
		assertNotEquals(new Occurrence("Ras", 3), new Rule("Ras", 3));
		assertNotEquals(new Occurrence("Ras", 3), new Occurrence("Ras", 4));
	}

	@Test
	public void thingsSortByNameIgnoringCase() {
		// Occurrences and rules sort together by name regardless of case, giving A, b, C.
		List<NodeThing> things = new ArrayList<NodeThing>(Arrays.asList(
			new Occurrence("b", 1), new Rule("C", 2), new Occurrence("A", 3)));
		Collections.sort(things);
		assertEquals("[A, b, C]", things.toString());
	}

	@Test
	public void cloneWithGivenOccsKeepsTheMapsObjectsAndDropsMissingIDs() {
		// The clone keeps the name and takes the map's object for each ID it already holds: Raf
		// with ID 1 is missing from the map and is dropped, and Erk with ID 7 is not added,
		// leaving only the copy of Mek.
		Category category = new Category("Kinases", Arrays.asList(
			new Occurrence("Raf", 1), new Occurrence("Mek", 2)));
		Map<Integer, Occurrence> given = new HashMap<Integer, Occurrence>();
		Occurrence copy = new Occurrence(new Occurrence("Mek", 2));
		given.put(2, copy);
		given.put(7, new Occurrence("Erk", 7));
		Category clone = category.cloneWithGivenOccs(given);
		assertEquals("Kinases", clone.toString());
		assertEquals(1, clone.getChildren().size());
		assertSame(copy, clone.getChildren().get(0));
	}

	@Test
	public void goalsAndAvoidsContradictEachOtherOnly() {
		Setting goals = new Setting("Goals", Occurrence.class, "Select ", "goal", null);
		// Only avoids names goals as its contradicting setting, yet the contradiction must hold
		// both ways; a setting never contradicts itself and Rules contradicts neither.
		Setting avoids = new Setting("Avoids", Occurrence.class, "Select ", "avoid", goals);
		Setting rules = new Setting("Rules", Rule.class, "Hide ", "hide", null);
		assertTrue(goals.contradicts(avoids));
		assertTrue(avoids.contradicts(goals));
		assertFalse(goals.contradicts(goals));
		assertFalse(rules.contradicts(goals));
		assertFalse(avoids.contradicts(rules));
	}
}
