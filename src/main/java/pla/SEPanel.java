package pla;

import java.awt.Component;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JTabbedPane;

import pla.data.Category;
import pla.data.Occurrence;
import pla.data.Rule;

/**
 * The tabs beside the graph: Find, Info, Menu and, in frames that allow selections, Selections.
 */
public class SEPanel extends JTabbedPane {

	private final TabFind tabFind;
	private final TabInfo tabInfo;
	private final TabMenu tabMenu;
	private TabSettings tabSettings = null;

	/** The tab in front before the menu was shown */
	private Component beforeMenu = null;

	/**
	 * @param owner the frame
	 */
	public SEPanel(PLABaseFrame owner) {
		Font font = new Font("SansSerif", Font.PLAIN, 12);
		tabFind = new TabFind(owner, font);
		tabInfo = new TabInfo(font);
		tabMenu = new TabMenu(font, this);
		addTab("Find", tabFind);
		addTab("Info", tabInfo);
		addTab("Menu", tabMenu);
		if (owner.allowsSelections()) {
			tabSettings = new TabSettings(owner, font);
			addTab("Selections", tabSettings);
		}
	}

	/** @return the Find tab */
	public TabFind getTabFind() { return tabFind; }

	/** @return the Selections tab, or null */
	public TabSettings getTabSettings() { return tabSettings; }

	/**
	 * Shows a text in the Info tab and brings it to the front.
	 * @param label the label above the text
	 * @param text the text, HTML when it starts with "&lt;html&gt;"
	 */
	public void displayText(String label, String text) {
		tabInfo.displayText(label, text);
		setSelectedComponent(tabInfo);
	}

	/** Empties the Info tab. */
	public void clearText() {
		tabInfo.displayText(" ", null);
	}

	/**
	 * Shows a menu in the Menu tab and brings it to the front.
	 * @param rootName the menu's name
	 * @param buttons the menu's buttons, or null
	 */
	public void displayMenu(String rootName, List<AbstractButton> buttons) {
		if (getSelectedComponent() != tabMenu)
			beforeMenu = getSelectedComponent();
		tabMenu.displayMenu(rootName, buttons);
		setSelectedComponent(tabMenu);
	}

	/** Empties the menu and brings back the tab that was in front before it. */
	public void clearMenu() {
		tabMenu.clearMenu();
		if (beforeMenu != null && getSelectedComponent() == tabMenu)
			setSelectedComponent(beforeMenu);
		beforeMenu = null;
	}

	/**
	 * @param occurrences the occurrences to find and select, or null
	 * @param rules the rules to find and hide, or null
	 */
	public void setOccsAndRules(Occurrence[] occurrences, Rule[] rules) {
		List<Rule> ruleList = rules == null ? null : Arrays.asList(rules);
		tabFind.setOccsAndRules(occurrences == null ? null : Arrays.asList(occurrences), ruleList);
		if (tabSettings != null)
			tabSettings.setRules(ruleList);
	}

	/**
	 * @param categorization rows of a name and its occurrences; null entries are skipped
	 */
	public void setCategorization(Object[][] categorization) {
		List<Category> categories = new ArrayList<Category>();
		for (Object[] row : categorization) {
			List<Occurrence> occurrences = new ArrayList<Occurrence>();
			for (int i = 1; i < row.length; i++)
				if (row[i] != null)
					occurrences.add((Occurrence) row[i]);
			categories.add(new Category((String) row[0], occurrences));
		}
		if (tabSettings != null)
			tabSettings.setCategorization(categories);
	}
}
