/*
 * Drives the Selections menu, the Reset All item, the In Bulk dialog and the node context panel on
 * a frame started from the example graph. Each test first assigns frame, and show then points tree
 * at the tree now displayed in the settings tab; path, leaf and clickRow read that tree, so they
 * must follow a show. Rows are clicked by dispatching MOUSE_CLICKED events at their bounds.
 * Results are checked two ways: through the setting's value map and through each node's status
 * attribute in the graph.
 */
package pla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.tree.TreePath;

import org.junit.Test;

import pla.data.NodeThing;
import pla.tree.PLATree;
import pla.tree.PLATreeNode;

/**
 * The Selections trees, Reset All and the node context menu.
 */
public class SelectionsTest extends FrameTestSupport {

	private PLABaseFrame frame;
	private PLATree tree;

	private void show(String item) throws Exception {
		click(frame, "Selections", item);
		// The depth-first search returns the first PLATree under the settings tab, which after the
		// menu click is the tree of the setting just chosen.
		tree = find(frame.getSEPanel().getTabSettings(), PLATree.class, null);
	}

	/** @return the path of the shown tree to the row of that name */
	private TreePath path(String name) {
		// getRowCount counts only visible rows, so a name inside a collapsed category is not found
		// and ends in the AssertionError; the first row whose text matches wins.
		for (int i = 0; i < tree.getRowCount(); i++) {
			TreePath path = tree.getPathForRow(i);
			if (path.getLastPathComponent().toString().equals(name))
				return path;
		}
		throw new AssertionError("no row " + name);
	}

	private PLATreeNode leaf(String name) {
		return (PLATreeNode) path(name).getLastPathComponent();
	}

	private void clickRow(String name) throws Exception {
		// The click lands five pixels inside the row's left edge at half its height; for bounds at
		// x 20, y 36, height 18 it goes to (25, 45).
		Rectangle r = tree.getPathBounds(path(name));
		mouse(tree, MouseEvent.MOUSE_CLICKED, r.x + 5, r.y + r.height / 2);
	}

	/** @return the long names selected in a setting */
	private List<String> selected(String setting) {
		// Only entries mapped to true count, and the names are sorted so the string comparisons do
		// not depend on the map's order.
		List<String> names = new ArrayList<String>();
		for (Map.Entry<NodeThing, Boolean> e : frame.getSEPanel().getTabSettings()
				.getValuesFor(setting).entrySet())
			if (e.getValue().booleanValue())
				names.add(e.getKey().getLongName());
		Collections.sort(names);
		return names;
	}

	@Test
	public void goalsTreeSelectsGoalsAndDisablesTheirAvoids() throws Exception {
		frame = start(EXAMPLE);
		// Row 0 is the root named after the setting and row 1 a category, so leaves start below
		// them; Erk1-act is already a goal when the file is read.
		show("Set Goals...");
		assertEquals("Goals", tree.getModel().getRoot().toString());
		assertEquals("GTPases", tree.getPathForRow(1).getLastPathComponent().toString());
		assertEquals("[Erk1-act]", selected("Goals").toString());
		assertEquals("goal", status(frame, "Erk1-act"));
		clickRow("Ras-GTP");
		assertEquals("goal", status(frame, "Ras-GTP"));
		show("Set Avoids...");
		// A goal's row in the Avoids tree is disabled, and clicking it leaves Avoids empty; after
		// the goal is cleared its status falls back to none and the row is enabled again.
		assertFalse(leaf("Ras-GTP").isEnabled());
		assertTrue(leaf("Ras-GDP").isEnabled());
		clickRow("Ras-GTP");
		assertEquals("[]", selected("Avoids").toString());
		show("Set Goals...");
		clickRow("Ras-GTP");
		assertEquals("none", status(frame, "Ras-GTP"));
		show("Set Avoids...");
		assertTrue(leaf("Ras-GTP").isEnabled());
	}

	@Test
	public void resetAllClearsSelectionsAndStatuses() throws Exception {
		frame = start(EXAMPLE);
		// Hiding a rule sets its status to hide; Reset All then empties Rules and Goals and sets
		// both that rule and the goal given by the file back to none.
		show("Hide Rules...");
		clickRow("raf.activation");
		assertEquals("hide", status(frame, "raf.activation"));
		click(frame, "Selections", "Reset All");
		assertEquals("[]", selected("Rules").toString());
		assertEquals("[]", selected("Goals").toString());
		assertEquals("none", status(frame, "raf.activation"));
		assertEquals("none", status(frame, "Erk1-act"));
	}

	@Test
	public void sortCategoriesKeepsTheSelections() throws Exception {
		File file = File.createTempFile("avoid", ".txt");
		file.deleteOnExit();
		// Copies the example into a temp file and adds status=avoid to the Ras-GDP line, so the
		// graph starts with one avoid.
		Files.write(file.toPath(), new String(Files.readAllBytes(Paths.get(EXAMPLE)), "UTF-8")
			.replace("4 Ras-GDP", "4 Ras-GDP status=avoid").getBytes("UTF-8"));
		frame = start(file.getPath());
		show("Set Goals...");
		clickRow("Ras-GTP");
		// Toggling Sort categories rebuilds the tree; the goal clicked before, the avoid from the
		// file and the disabled Avoids row must all survive it.
		doClick(find(frame.getSEPanel().getTabSettings(), JCheckBox.class, "Sort categories"));
		assertEquals("[Erk1-act, Ras-GTP]", selected("Goals").toString());
		assertEquals("[Ras-GDP]", selected("Avoids").toString());
		show("Set Avoids...");
		assertFalse(leaf("Ras-GTP").isEnabled());
	}

	/** Clicks In Bulk... of the shown setting, enters names and presses OK. */
	private void bulk(String names, boolean negate) throws Exception {
		JDialog dialog = modal(new Runnable() {
			public void run() {
				// The In Bulk button is only painted by the renderer, so the root row's component
				// is built and laid out to learn where the button sits in the row, and that offset
				// is added to row 0's bounds to hit it with a click on the tree.
				JPanel rootRow = (JPanel) tree.getCellRenderer().getTreeCellRendererComponent(tree,
					tree.getModel().getRoot(), false, true, false, 0, false);
				rootRow.setSize(rootRow.getPreferredSize());
				rootRow.doLayout();
				Rectangle button = find(rootRow, JButton.class, "In Bulk...").getBounds();
				Rectangle r = tree.getPathBounds(tree.getPathForRow(0));
				tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, 0, 0,
					r.x + (int) button.getCenterX(), r.y + (int) button.getCenterY(), 1, false));
			}
		});
		// Fills the dialog's text area and its negate check box, then presses OK and waits until
		// the click that opened the dialog has returned.
		find(dialog, JTextArea.class, null).setText(names);
		find(dialog, JCheckBox.class, null).setSelected(negate);
		close(find(dialog, JButton.class, "OK"));
	}

	@Test
	public void inBulkSelectsTheListedNamesOrAllOthers() throws Exception {
		frame = start(EXAMPLE);
		show("Set Avoids...");
		bulk(" Ras-GDP \n\nRaf1-CLc\nnothing", false);
		// Names are trimmed, blank lines are skipped and an unknown name is ignored, leaving two
		// avoids.
		assertEquals("[Raf1-CLc, Ras-GDP]", selected("Avoids").toString());
		show("Hide Rules...");
		// With negate set, every rule except the listed two is selected.
		bulk("ras.activation\nraf.activation", true);
		assertEquals("[egf.binds.egfr, erk.activation, mek.activation]",
			selected("Rules").toString());
	}

	@Test
	public void contextMenuCheckBoxTogglesAndFollowsContradictions() throws Exception {
		frame = start(EXAMPLE);
		// Clicking a node shows its Goal and Avoid check boxes in the side panel; each disables
		// the other while it is checked, and checking Goal adds the node to Goals next to the goal
		// from the file.
		clickNode(frame, "Mek1-act");
		JCheckBox goal = find(frame.getSEPanel(), JCheckBox.class, "Goal");
		JCheckBox avoid = find(frame.getSEPanel(), JCheckBox.class, "Avoid");
		doClick(avoid);
		assertEquals("avoid", status(frame, "Mek1-act"));
		assertFalse(goal.isEnabled());
		doClick(avoid);
		assertTrue(goal.isEnabled());
		doClick(goal);
		assertTrue(goal.isSelected());
		assertEquals("goal", status(frame, "Mek1-act"));
		assertFalse(avoid.isEnabled());
		assertEquals("[Erk1-act, Mek1-act]", selected("Goals").toString());
	}
}
