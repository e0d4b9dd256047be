package pla;

import g2d.graph.Dot;
import g2d.graph.IOPEdge;
import g2d.mwa.MWAControl;
import g2d.mwa.MWAFrame;
import g2d.mwa.WindowTreeIcon;
import g2d.util.ActorMsg;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.rmi.server.UID;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.filechooser.FileFilter;

import pla.actions.PLAAbstractAction;
import pla.actions.QueryAction;
import pla.actions.SubgraphAction;
import pla.actions.ZoomAction;
import pla.data.NodeThing;
import pla.data.Occurrence;
import pla.data.Rule;
import pla.graph.PLAGraph;
import pla.graph.PLANode;
import pla.toolbar.SeparatorFactory;
import pla.toolbar.ToolBar;
import pla.toolbar.ToolButton;
import pla.toolbar.ToolToggleButton;

/**
 * Frame that contains a graph in a graph panel and a bird view on a 
 * navigation panel.
 */
public class PLABaseFrame extends IDFrame implements ChangeListener {

	/** The width of the navigation panel */
	public static final int NAV_WIDTH = 300;
	
	/** The maximum height of the navigation panel */
	public static final int NAV_MAX_HEIGHT = 200;
	
	private final boolean allowsSelections;
	
	private String dishName = null;
	
	private String[][] categorization = null;
	
	/**
	 * Shared by all frames, so showing it from one frame and hiding it from another affects the
	 * same dialog.
	 */
	private static ProgressDialog progressDialog = new ProgressDialog();
	
	/** Menues */
	private JMenu fileMenu,  zoomMenu, findMenu, selectMenu, 
					compareMenu, queryMenu, graphMenu;
	
	/** Sub title */
	private JLabel subtitle = new JLabel(" ");

	/** Tool bar */
	private ToolBar toolBar;

	/** The graph panel of the Graph in the left/top */
	private final GraphPanel graphPanel = new GraphPanel();

	/** Scroll panel for the graph */
	private JScrollPane scrollGraph;
	
	/** The navigational overview in the top/right */
	NavPanel navPanel;

	/** The tabbed panel with context menue and selection */
	private SEPanel sePanel;
	
	/** File saving dialog */	
	private JFileChooser chooser = new JFileChooser();
	
	/** Filter for Postscript files */
	private FileFilter psFilter = new ImageFilter("PostScript (*.ps)", 4);

	/** Filter for Postscript level 2 files */
	private FileFilter ps2Filter = new ImageFilter("PostScript (*.ps2)", 5);

	/** Filter for Encapsulated Postscript files */
	private FileFilter epsFilter = new ImageFilter("Encapsulated PostScript (*.eps)", 4, "eps");

	/** Filter for Portable Network Graphics files */
	private FileFilter pngFilter = new ImageFilter("Portable Network Graphics (*.png)", 1);

	/** The previously saved file */
	private File lastFile = null;
	
	/** The title of this frame */
	private String title = "";
	
	private static final String textContext = "In Context";
	private static final String ttipContext = "Layout graph according to original and show other nodes in context.";
	private static final String textDot = "DOT Layout";
	private static final String ttipDot = "Invoke dot to layout graph.";	
	
	/* COLOR CONSTANTS */
	
	BufferedImage lastThumbnail = null;
	
	/**
	 * Number of brightness levels per node kind, used as the block size in FILL_COLORS indexing.
	 */
	private static final int FACTOR = 3;
	// POSSIBLE KINDS OF A NODE
	private static final int PARENT_COLOR = 1;
	private static final int OTHER_COLOR = 2;
	private static final int BOTH_COLOR = 0;
	// POSSIBLE "BRIGHTNESS" OF THE NODE
	private static final int LIGHT_COLOR = 2;
	private static final int MEDIUM_COLOR = 1;
	private static final int DARK_COLOR = 0;
		
	/**
	 * Layout is three blocks of three, one block per node kind, ordered dark, medium, light. The
	 * merge methods pick an entry as kind * FACTOR + brightness, so the slot for PARENT_COLOR with
	 * MEDIUM_COLOR is 1 * 3 + 1 = 4 (medium orange). Reordering entries or changing the kind and
	 * brightness constants changes every merged graph's colors.
	 */
	private static Color[] FILL_COLORS = {
		new Color(135,135,135), // DARK GREY (IN BOTH)
		new Color(180,180,180), // MEDIUM GREY (IN BOTH)
		new Color(220,220,220), // LIGHT GREY (IN BOTH)
		
		new Color(204,76,0), // DARK ORANGE (ONLY IN THIS)
		new Color(255,99,49), // MEDIUM ORANGE (ONLY IN THIS)
		new Color(255,192,128), // LIGHT ORANGE (ONLY IN THIS)
					
		new Color(108,154,127), // DARK GREEN (ONLY IN OTHER)
		new Color(128,182,150), // MEDIUM GREEN (ONLY IN OTHER)
		new Color(204,232,215), // LIGHT GREEN (ONLY IN OTHER)
		
		Color.black,
		new Color(166,166,166),
		new Color(230,230,230)
	};

	/**
	 * Constructor knows its title and a reference to its parent frame.
	 * @param title name of the frame
	 * @param parentFrame MWAFrame, e.g., MWADish
	 * @param allowsSelections selection of tabs enabled 
	 */
	public PLABaseFrame(String title, MWAFrame parentFrame, 
			boolean allowsSelections) {

		super(title,parentFrame);
		this.title = title;
		this.allowsSelections = allowsSelections;
		
		this.initialSize = new Dimension(600,600);

		// Prepare the file saving JFileChooser
		chooser.setDialogTitle("Export Graph As Image");
		chooser.setMultiSelectionEnabled(false);
		// Every choosable filter is later cast to ImageFilter. Without this setting the accept-all
		// filter would also be in that list.
		chooser.setAcceptAllFileFilterUsed(false);
		chooser.addChoosableFileFilter(epsFilter);
		chooser.addChoosableFileFilter(pngFilter);
		// EPS is also first in the list, so a file accepted by several filters gets the EPS type.
		chooser.setFileFilter(epsFilter);
		
		createMenus();
		createPanels();
	}
	
	/** 
	 * Getter for allowsSelection flag.
	 * @return allowsSelections
	 */
	public boolean allowsSelections() { return allowsSelections; }
	
	/**
	 * Writes the input from a stream to an output stream.
	 * It also closes both reader and writer.
	 * @param reader
	 * @param writer 
	 */
	private void copy(BufferedReader reader, BufferedWriter writer) 
		throws IOException {
		// Copies one character at a time until end of stream. It closes the writer and then the
		// reader, so callers must not use either afterwards.
		int read = 0;
		
		while ( (read = reader.read()) != -1)
			writer.write(read);
		writer.close();
		reader.close();
	}
	
	/** Returns the "Search" menu */
	private JMenu createFindMenu() {
		findMenu = new JMenu("Find");
		findMenu.setMnemonic(KeyEvent.VK_I);
		
		JMenuItem item = new JMenuItem("Find Occurrences...",KeyEvent.VK_O);
		item.setAccelerator
			(KeyStroke.getKeyStroke(KeyEvent.VK_O, ActionEvent.SHIFT_MASK | 
				Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				findOccurrences();
			}
		});
		findMenu.add(item);
		
		item = new JMenuItem("Find Rules...",KeyEvent.VK_R);
		item.setAccelerator
			(KeyStroke.getKeyStroke(KeyEvent.VK_R, ActionEvent.SHIFT_MASK | 
				Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				findRules();
			}
		});
		findMenu.add(item);
		
		return findMenu;
	}
	
	/** 
	 * Returns the "Selections" menu.
	 * @return selectMenu
	 */
	private JMenu createSelectMenu() {
		JMenu menu = new JMenu("Selections");
		menu.setMnemonic(KeyEvent.VK_S);		

		JMenuItem item = new JMenuItem(
			new ShowSettingAction("Set Goals...",null,
				"Focus on sub-tree for goals in \"Selections\" tab",
				new Integer(KeyEvent.VK_G),"Goals"));
		menu.add(item);
			
		item = new JMenuItem(
			new ShowSettingAction("Set Avoids...",null,
				"Focus on sub-tree for avoids in \"Selections\" tab",
				new Integer(KeyEvent.VK_A),"Avoids"));
		menu.add(item);
		
		menu.addSeparator();
		
		item = new JMenuItem(
			new ShowSettingAction("Hide Rules...",null,
				"Focus on sub-tree for hiding rules in \"Selections\" tab",
				new Integer(KeyEvent.VK_H),"Rules"));
		menu.add(item);
			
		menu.addSeparator();
		
		item = new JMenuItem("Reset All",KeyEvent.VK_R);
		item.setAccelerator
			(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, ActionEvent.SHIFT_MASK | 
				Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				TabSettings tabSettings = sePanel.getTabSettings();
				if(tabSettings != null) tabSettings.resetAll();
			}
		});
		menu.add(item);

		return menu;
	}
	
	/** Returns the "File" menu */
	private JMenu createFileMenu() {
		JMenu menu = new JMenu("File");
		menu.setMnemonic(KeyEvent.VK_F);
				
		JMenuItem item = new JMenuItem("Export Image...",KeyEvent.VK_E);
		item.setAccelerator
			(KeyStroke.getKeyStroke(KeyEvent.VK_E, 
				Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				PLAGraph graph = graphPanel.getGraph();
				if (graph == null)
					return;
	
				// Set current directory and selected file as last saved file
				if (lastFile != null) {				
					chooser.setSelectedFile(lastFile);
					chooser.setCurrentDirectory(lastFile.getParentFile());			
				}
	
				// Show dialog, return if Cancel
				if ( chooser.showDialog(PLABaseFrame.this,"Export") 
					!= JFileChooser.APPROVE_OPTION ) return;
	
				// Get the choosen file
				File file = chooser.getSelectedFile();
				
				// Get the filter to the choosen file
				FileFilter fileFilter;
				boolean success = false;
				int outputFormat = 0;
				// The first filter that accepts the file name sets the output format. This depends
				// on the name, not on the filter selected in the dialog.
				Iterator it = 
					Arrays.asList(chooser.getChoosableFileFilters()).iterator();
				
				FILTER_LOOP: 
				while (it.hasNext()) {
					fileFilter = (FileFilter) it.next();
					if (fileFilter.accept(file)) {
						outputFormat = 
							((ImageFilter) fileFilter).getType();
						success = true;
						break FILTER_LOOP;
					}
				}
	
				// Check the filter
				if (!success) {
					Toolkit.getDefaultToolkit().beep();					
					JOptionPane.showMessageDialog(PLABaseFrame.this,
						"Cannot export to unknown file type of chosen file \""+
						file.getName()+"\"",
						"Error",JOptionPane.ERROR_MESSAGE);					
				} else {
					// Export the graph
					try {
						// Write dot input to temp file
						File tempFile = File.createTempFile("dotInput",".dot");
						// It is deleted right after dot runs. deleteOnExit also covers the case
						// where dot throws first.
						tempFile.deleteOnExit();
	
						PrintWriter writer = new PrintWriter(
							new FileWriter(tempFile));
	
						writer.println(graph.makeDotInput());
						writer.close();
	
						// Use dot to create output
						Dot.queryDot(outputFormat,tempFile,file);
						tempFile.delete();
	
						// Do special crap only needed if eps export has been chosen
						if (epsFilter.accept(file)) {
							// Create temp file for Encapsulated PostScript
							File epsFile = File.createTempFile("EPSfile",".eps");
							// dot's PostScript output in the chosen file is rewritten so its first
							// line becomes the EPSF header. The rest is copied to a temp file and
							// then back over the file. Like the output format, this step depends
							// on the file's name.
							epsFile.deleteOnExit();
	
							// Create writer
							BufferedWriter wr = new BufferedWriter(
								new FileWriter(epsFile));
	
							// Write header
							wr.write("%!PS-Adobe-3.0 EPSF-3.0");
							wr.newLine();
	
							// Create reader to thrown out first line
							BufferedReader reader = new BufferedReader(
								new FileReader(file));
	
							// Throw away first line
							reader.readLine();
	
							// Copy of reader to eps file
							copy(reader,wr);
	
							// Copy eps file to real file
							copy(new BufferedReader(new FileReader(epsFile)),
								new BufferedWriter(new FileWriter(file)));
	
							// Delete eps file
							epsFile.delete();
						}
					} catch (IOException e) { 
						// An I/O failure is printed and shown, and the file is not kept as the
						// last one.
						e.printStackTrace();
						JOptionPane.showMessageDialog(PLABaseFrame.this,
							"Cannot export to \""+file.getName()+"\": "+e.getMessage(),
							"Error",JOptionPane.ERROR_MESSAGE);
						return;
					}
						
					// Set as last file
					lastFile = file;
				}
			}
		});
		menu.add(item);
				
		menu.addSeparator();
		
		item = new JMenuItem("Close",KeyEvent.VK_C);
		item.setAccelerator
			(KeyStroke.getKeyStroke(KeyEvent.VK_W, 
				Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// Sends a closing event instead of disposing directly, so window listeners and the
				// default close operation run as for the window's close box.
				dispatchEvent(new WindowEvent(PLABaseFrame.this,
					WindowEvent.WINDOW_CLOSING));
			}
		});
		menu.add(item);
		
		item = new JMenuItem("Quit",KeyEvent.VK_Q);
		item.setAccelerator
			(KeyStroke.getKeyStroke(KeyEvent.VK_Q, 
				Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// All windows are closed after the stop message is sent.
				ActorMsg.send("system","graphics2d","stop system");
				MWAControl.getInstance().closeAll();
			}
		});
		menu.add(item);
	
		return menu;
	}
	
	/** Returns the "Graph" menu */
	private JMenu createGraphMenu() {
		JMenu menu = new JMenu("Graph");
		menu.setMnemonic(KeyEvent.VK_F);
				
		JMenuItem item = new JMenuItem("Show Info",KeyEvent.VK_I);
		item.setAccelerator
			(KeyStroke.getKeyStroke(KeyEvent.VK_I, 
				Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				StringBuffer info = new StringBuffer();
				info.append("Frame ID: \t").
					append(getID().getUID()).append("\n");
				// The parent frame must be null or an IDFrame, or this cast fails.
				IDFrame parent = (IDFrame) getParentFrame();
				if(parent != null)
					info.append("Parent ID: \t").
						append(parent.getID().getUID()).append("\n");
				info.append("Top-Frame ID: \t").
					append(getTopBaseFrame().getID().getUID()).append("\n");
				PLAGraph g = graphPanel.getGraph();
				if(g != null) {
					info.append("Graph ID: \t").
						append(g.getUID()).append("\n");
					// Output attributes
					String keys[] = g.getKeys();
					info.append("      attributes: " + keys.length +"\n");
					for(int i=0; i < keys.length; i++)
						info.append("        " + keys[i] + " = " + 
								g.getAttribute(keys[i]) + "\n");
					// Output number of nodes
					info.append("No. of nodes: \t").
						append(g.getNodesInArray().length).append("\n");
				} 
				sePanel.displayText("Info about this graph:", info.toString());
			}
		});		
		menu.add(item);
		menu.addSeparator();

		return menu;
	}
	
	/** Returns the "Query" menu */
	private JMenu createQueryMenu() {
		JMenu menu = new JMenu("Query");
		menu.setMnemonic(KeyEvent.VK_Q);
		
		Action action = new QueryAction(
			graphPanel,
			"Find Path (LoLA)",
			null,
			"Find a path using LoLA",
			KeyStroke.getKeyStroke(KeyEvent.VK_L, 
				Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()),
			new Integer(KeyEvent.VK_L),
			"displayPath",
			"path"
		);
		menu.add(action);

		action = new QueryAction(
			graphPanel,
			"Relevant Subnet",
			null,
			"Display relevant subnet",
			null,
			new Integer(KeyEvent.VK_R),
			"displaySubnet",
			"subnet"
		);
	
		menu.add(action);
		
		menu.addSeparator();
		
		action = new SubgraphAction(this,
			"Show Subgraph...",
			null,
			"",
			KeyStroke.getKeyStroke(KeyEvent.VK_B, 
				Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()),
			new Integer(KeyEvent.VK_B),
			0);
		menu.add(action);

		action = new SubgraphAction(this,
			"Explore Graph...",
			null,
			"",
			KeyStroke.getKeyStroke(KeyEvent.VK_X, 
				Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()),
			new Integer(KeyEvent.VK_X),
			1);
		menu.add(action);
		
		return menu;
	}
	
	/** Returns the "Compare to" menu */
	private JMenu createCompareMenu() {
		JMenu menu = new JMenu("Compare");
		menu.setMnemonic(KeyEvent.VK_C);
		final List<JMenuItem> staticMenuItems = new ArrayList<JMenuItem>();
		menu.addMenuListener(new CompareToMenuListener(menu, staticMenuItems));
		return menu;
	}
	
	/** Returns the "Zoom" menu (which is now a "View" menu)*/
	private JMenu createZoomMenu() {		
		JMenu menu = new JMenu("View");
		menu.setMnemonic(KeyEvent.VK_V);
		
		// The last argument selects the zoom mode, 1 in, 2 out, 3 fit, 4 original size. The
		// toolbar buttons use the same codes.
		Action action = new ZoomAction("Zoom In", null, null,
			KeyStroke.getKeyStroke(KeyEvent.VK_EQUALS,
				Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()),
			new Integer(KeyEvent.VK_I), graphPanel, 1);
		menu.add(action);
		
		JMenuItem item = new JMenuItem(new ZoomAction("Zoom Out", null, null,
			KeyStroke.getKeyStroke(KeyEvent.VK_MINUS,
				Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()),
			new Integer(KeyEvent.VK_O), graphPanel, 2));
		// Underlines index 5, the capital O of "Zoom Out", rather than the first 'o' in "Zoom".
		item.setDisplayedMnemonicIndex(5);
		menu.add(item);
		
		action = new ZoomAction("Zoom to Fit", null, null, null,
			new Integer(KeyEvent.VK_F), graphPanel, 3);
		menu.add(action);

		action = new ZoomAction("Original Size", null, null, null,
			new Integer(KeyEvent.VK_S), graphPanel, 4);
		menu.add(action);

		return menu;
	}
	
	/**
	 * Creates the Super menue bar.
	 */
	private void createMenus() {
		JMenuBar menuBar = new JMenuBar();
	
		// Add file menu
		fileMenu = createFileMenu();
		// Every menu goes on the bar in the order built, and is kept in a field reachable
		// through its getter. Selections and Query work on the Selections tab, so a frame
		// without selections leaves them off the bar.
		menuBar.add(fileMenu);

		// Add graph menu
		graphMenu = createGraphMenu();
		menuBar.add(graphMenu);
			
		// Add search menu
		findMenu = createFindMenu();
		menuBar.add(findMenu);
		
		// Add selections menu
		selectMenu = createSelectMenu();
		if(allowsSelections) menuBar.add(selectMenu);
		
		// Add query menu
		queryMenu = createQueryMenu();
		if(allowsSelections) menuBar.add(queryMenu);
		
		// Add compare menu
		compareMenu = createCompareMenu();
		menuBar.add(compareMenu);
		
		// Add zoom menu
		zoomMenu = createZoomMenu();
		menuBar.add(zoomMenu);

		// Set super menu bar
		super.setJMenuBar(menuBar);
	}
	
	/**
	 * Creates the toolbar with the zoom buttons.
	 */
	private void createToolbar() {
		PLABaseFrame.this.toolBar = new ToolBar();
		toolBar.setFloatable(false);
			
		// Fill up the toolbar
		toolBar.append(new ToolButton(
			new ZoomAction(null, makeIcon("/g2d/Images/ZoomIn24.gif"),
				"Zoom into graph", null, null,
				PLABaseFrame.this.graphPanel, 1)));
		toolBar.append(SeparatorFactory.makeSmallSep());
		
		toolBar.append(new ToolButton(
			new ZoomAction(null, makeIcon("/g2d/Images/ZoomOut24.gif"),
				"Zoom out of graph", null, null,
			PLABaseFrame.this.graphPanel, 2)));
		toolBar.append(SeparatorFactory.makeSmallSep());
		
		toolBar.append(new ToolButton(
			new ZoomAction(null, makeIcon("/g2d/Images/Zoom24.gif"),
				"Zoom graph to fit window", null, null,
				PLABaseFrame.this.graphPanel, 3)));
		toolBar.append(SeparatorFactory.makeSmallSep());
		
		toolBar.append(new ToolButton(
			new ZoomAction(null, makeIcon("/g2d/Images/ZoomOne24.gif"),
				"Zoom graph to original size", null, null,
				PLABaseFrame.this.graphPanel, 4)));		
	}
	
	/**
	 * Fill up the base frame with its GUI.
	 */
	private void createPanels() {
		JPanel contain = new JPanel(new BorderLayout(10,10));
			
		createToolbar();
		contain.add(toolBar, BorderLayout.PAGE_START);
		
		scrollGraph = new JScrollPane(PLABaseFrame.this.graphPanel);
		PLABaseFrame.this.scrollGraph.setBackground(Color.white);
		PLABaseFrame.this.scrollGraph.setPreferredSize(new Dimension(300, 500));
		PLABaseFrame.this.scrollGraph.getViewport().
			setScrollMode(JViewport.BLIT_SCROLL_MODE);
		// Every scroll or resize of the viewport updates the porthole in the navigation panel
		// through stateChanged.
		PLABaseFrame.this.scrollGraph.getViewport().
			addChangeListener(PLABaseFrame.this);
			
		subtitle.setBorder(BorderFactory.createEmptyBorder(4,2,4,2));
		subtitle.setVerticalAlignment(SwingConstants.TOP);
		Dimension dim = subtitle.getMinimumSize();
		// The single-space initial text gives a one-line minimum height. It is raised by 30
		// percent so the subtitle pane does not collapse to nothing.
		subtitle.setMinimumSize(new Dimension(0,(int) (dim.height*1.3)));

		JSplitPane splitPaneL = new JSplitPane(JSplitPane.VERTICAL_SPLIT, 
			false, subtitle, scrollGraph);
		splitPaneL.setOneTouchExpandable(false);
		splitPaneL.setDividerSize(10);
		// Weight 0 gives extra height to the lower component, the scrolled graph here and the SE
		// panel on the right.
		splitPaneL.setResizeWeight(0.0);
		
		navPanel = new NavPanel(PLABaseFrame.this.graphPanel, 
			NAV_WIDTH,NAV_MAX_HEIGHT);
		JPanel grid = new JPanel(new GridBagLayout());
		// Default constraints center the navigation panel in the grid cell.
		grid.add(navPanel, new GridBagConstraints());
		// The thumbnail is rescaled to the space the grid gets from the split pane.
		grid.addComponentListener(new ComponentAdapter(){
			public void componentResized(ComponentEvent e) {
				navPanel.resizeThumb(grid.getSize());				
			}
		});
		
		sePanel = new SEPanel(this);

		JSplitPane splitPaneR = new JSplitPane(JSplitPane.VERTICAL_SPLIT, 
			false, grid, sePanel);
		splitPaneR.setOneTouchExpandable(false);
		splitPaneR.setDividerSize(10);
		splitPaneR.setResizeWeight(0.0);

		JSplitPane splitPaneA = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
			false,splitPaneL,splitPaneR);
		splitPaneA.setOneTouchExpandable(false);
		splitPaneA.setDividerSize(10);
		// Extra width goes to the graph side, so the navigation column keeps its width on resize.
		splitPaneA.setResizeWeight(1.0);
		
		contain.add(splitPaneA, BorderLayout.CENTER);

		contain.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		this.setContentPane(contain);
		// Must come before the divider location is computed from the packed size.
		this.pack();
		// This runs after pack() because the size is only known then. It leaves exactly NAV_WIDTH
		// for the right side, e.g. width 900, right inset 0 and divider 10 give a location of 590.
		splitPaneA.setDividerLocation
			(splitPaneA.getSize().width - splitPaneA.getInsets().right - 
				splitPaneA.getDividerSize() - NAV_WIDTH);
	}
	
	/** 
	 * Loads and creates the specified ImageIcon.
	 * @param icon filename	
	 * @return the icon to the filename, or null if not found
	 */
	private Icon makeIcon(String icon) {
		URL url = null;
		ImageIcon ico = null;
		if(icon != null)
			url = PLABaseFrame.class.getResource(icon);
		if(url != null)
			ico = new ImageIcon(url);
		return ico;
	}
	
	/** 
	 * Counts the menus in the menu bar.
	 * @return number of menus in menu bar, without "Window" menu
	 */
	public int getMenuCount() {
		JMenuBar menuBar = getJMenuBar();
		int count = menuBar.getMenuCount();
		this.setJMenuBar(menuBar);
		return count;
	}
	
	/**
	 * Add menu at specified position.
	 * @param menu JMenu to add
	 * @param position index of position
	 */
	public void addMenuAt(JMenu menu, int position) {
		JMenuBar menuBar = getJMenuBar();
		JMenuBar newMB = new JMenuBar();
		int count = menuBar.getMenuCount();
		if(menu == null)
			throw new IllegalArgumentException
				("Cannot add NULL as a menu");
		// Valid positions run from 0 to count inclusive. count means append.
		if(position < 0 || position > count)
			throw new IllegalArgumentException
				("Cannot add menu at given position " + position);
	
		int i = 0;			
		while(i < count) {
			if(position == i) {
				newMB.add(menu);
			} 
			// Adding a menu to newMB takes it off the old bar, so index 0 is always the next menu
			// still to move. Example: menus A, B, C with position 1 give A, menu, B, C.
			newMB.add(menuBar.getMenu(0));
			i++;
		}
		// position == count appends after the last existing menu.
		if(position == count) {
			newMB.add(menu);
		}
		this.setJMenuBar(newMB);
	}
	
	/**
	 * Sets the title and appends the ID of the current graph, if any.
	 * @param title the title, null is taken as empty
	 */
	public void setTitle(String title) {
		// Convert null title into empty string
		if (title == null) title = "";
		// Set title
		this.title = title;
		// graphPanel is assigned only after the superclass constructor returns, so a call from
		// there sees it as null.
		super.setTitle(title);
		// show graph id after title
		if(graphPanel != null) {
			// The stored title never includes the UID suffix; only the displayed one does, as
			// "title (uid)".
			PLAGraph g = graphPanel.getGraph();
			if(g != null)
				super.setTitle(title + " (" + g.getUID() + ")");
		}
	}
	
	/** 
	 * Returns the title of the PLA base frame without the attached graph ID.
	 * @return title
	 */
	public String getTitleWithoutID() { return title; }
		
	/**
	 * Replace subtitle in empty frame.
	 * @param the  text to display.
	 */
	public void setSubtitle(String text) {
		// Only text with a newline becomes HTML. Newlines turn into <br> and each tab into four
		// non-breaking spaces, e.g. "a\tb\nc" shows as a, four spaces, b, then c on the next line.
		// Single-line text and null are set unchanged.
		if(text != null && text.indexOf('\n') != -1) {
			text = text.replaceAll("\n","<br>");
			text = text.replaceAll("\t","&nbsp;&nbsp;&nbsp;&nbsp;");
			text = "<html>" + text + "</html>";
		}
		subtitle.setText(text);
		subtitle.repaint();
	}
	
	/**
	 * Find BaseFrame for top of parent frame tree.
	 * @return topFrame
	 */
	public PLABaseFrame getTopBaseFrame() {
		PLABaseFrame topFrame = this;
		
		MWAFrame parent;
		// Stops at the first ancestor that is not a PLABaseFrame, including a null parent, so a
		// frame with no such parent returns itself.
		while((parent = topFrame.getParentFrame())
		 instanceof PLABaseFrame)
			topFrame = (PLABaseFrame) parent;
		
		return topFrame;
	}
	
	/** 
	 * Return the name of the dish to which this frame belongs.
	 * @return name of the parent dish 
	 */
	public String getDishName() { return dishName; }
	
	/**
	 * Set the dish this frame belongs to.
	 * @param name name of the dish
	 */
	public void setDishName(String name) { dishName = name; }
	
	/**
	 * Get the fill colors for the nodes in the view.
	 * @return array of fill colors 
	 */
	public static Color[] getFILL_COLORS() { return FILL_COLORS; }
	
	/**
	 * Set the fill colors array. Arrays with fewer than 12 colors are ignored.
	 * @param fillColors array of at least 12 colors
	 */
	public static void setFILL_COLORS(Color[] fillColors) { 
		// Shorter arrays are ignored because the merge methods index this array by kind * FACTOR +
		// brightness.
		if(fillColors.length >= 12)
			FILL_COLORS = fillColors; 
	}
	
	/**
	 * Request for an occurrence search.
	 */
	public void findOccurrences() { focusOnTextField(true); }
	
	/**
	 * Request for a rule search.
	 */
	public void findRules() { focusOnTextField(false); }

	/**
	 * If FIND tab is already visible, set focus on find field
	 * in front of the correct tab. Otherwise let the tab wait
	 * until it is visible before requesting the focus, and
	 * bring it to the front. Specify the first tab of
	 * the search panel by calling onOccurrenceTab.
	 */
	private void focusOnTextField(boolean onOccurrenceTab) {
		TabFind tabFind = sePanel.getTabFind();
		if(tabFind.isVisible()) {
			tabFind.focus(onOccurrenceTab);
		} else {
			// The focus request is registered before the tab is selected, so it is in place when
			// the tab becomes visible.
			tabFind.wait4VisibleNFocus(onOccurrenceTab);
			sePanel.setSelectedComponent(tabFind);
		}
	}
	
	/**
	 * Give back the "File" menu.
	 * @return fileMenu
	 */
	public JMenu getFileMenu() {
		return fileMenu;
	}
	
	/**
	 * Give back the "Search" menu.
	 * @return findMenu
	 */
	public JMenu getFindMenu() {
		return findMenu;
	}

	/**
	 * Give back the "Selections" menu.
	 * @return selectMenu
	 */	
	public JMenu getSelectMenu() {
		return selectMenu;
	}
	
	/**
	 * Give back the "Query" menu.
	 * @return queryMenu
	 */	
	public JMenu getQueryMenu() {
		return queryMenu;
	}
	
	/**
	 * Give back the "Compare to" menu.
	 * @return compareMenu
	 */	
	public JMenu getCompareMenu() {
		return compareMenu;
	}
	
	/**
	 * Give back the "Zoom" menu.
	 * @return zoomMenu
	 */	
	public JMenu getZoomMenu() {
		return zoomMenu;
	}
	
	/**
	 * Give back the "Graph" menu.
	 * @return graphMenu
	 */	
	public JMenu getGraphMenu() {
		return graphMenu;
	}
	
	/**
	 * Create toggle button in toolbar that switches 
	 * between 'dot' layout and in-context layout.
	 * The graph is searched in the parent frame.
	 * Returns the toggle button, but does not fill the toolbar. 
	 * @return ToolToggleButton
	 */
	public ToolToggleButton createLayoutButton() {
		// Without a PLABaseFrame parent the button has no supergraph and is created disabled.
		MWAFrame parent = getParentFrame();
		if(parent instanceof PLABaseFrame) {
			return createLayoutButton(((PLABaseFrame) parent).graphPanel.getGraph());
		} else {			
			return createLayoutButton(null);
		}
	}
	
	/**
	 * Create toggle button in toolbar that switches 
	 * between 'dot' layout (out of context) and layout in context.
	 * Returns the toggle button, but does not fill the toolbar. 
	 * @param supergraph graph in parent frame
	 * @return ToolToggleButton
	 */
	public ToolToggleButton createLayoutButton(final PLAGraph supergraph) {
		final ToolToggleButton toggleLayout = 
			new ToolToggleButton(textContext);
		toggleLayout.setToolTipText(ttipContext);
		// With no supergraph the button cannot be clicked, so the listener's layout branch needs
		// both graphs.
		toggleLayout.setEnabled(supergraph != null);
		toggleLayout.addItemListener(new ItemListener() {
			// The navigation image from before the first toggle is kept in lastThumbnail and is
			// not overwritten by later toggles.
			public void itemStateChanged(ItemEvent e) {
				// TAKE OVER CURRENT THUMBNAIL
				if(lastThumbnail == null)				
					lastThumbnail = navPanel.getImage();
				// CLEAR LAST STATES
				graphPanel.removeLastSelection();
				sePanel.clearText();
				sePanel.clearMenu();
				// AND PERFORM NEW LAYOUT IF GRAPH EXISTS
				PLAGraph g = graphPanel.getGraph();
				if(g != null && supergraph != null) {
					// The label always offers the other mode. It reads "In Context" while the dot
					// layout is shown, and the other way round.
					if (e.getStateChange() == ItemEvent.DESELECTED) {
						// Out of context - dot
						g.doLayout(null);
						toggleLayout.setText(textContext);
						toggleLayout.setToolTipText(ttipContext);
						// Reuses the current categorization so re-laying out does not reset the
						// categories.
						PLABaseFrame.this.setGraph(g, getCategorization());
					} else {
						// In context
						g.doLayout(supergraph);
						toggleLayout.setText(textDot);
						toggleLayout.setToolTipText(ttipDot);
						PLABaseFrame.this.setGraph(g, getCategorization());
					}
					// Jumps back to the top-left corner after the new layout.
					graphPanel.scrollRectToVisible(new Rectangle(0,0,1,1));
				} else {
					// NO GRAPH - NO LAYOUT 
					toggleLayout.setSelected(false);
					toggleLayout.setText(textContext);
					toggleLayout.setToolTipText(ttipContext);
				}
			}
		});
		return toggleLayout;
	}
	
	/**
	 * Give back a reference to the toolbar.
	 * @return toolBar
	 */
	public ToolBar getToolBar() {
		return toolBar;
	}
	
	/**
	 * Give back a reference to the graph panel.
	 * @return graphPanel
	 */
	public GraphPanel getGraphPanel() {
		return graphPanel;
	}
	
	/**
	 * Give back a reference to the search/explanation panel.
	 * @return sePanel
	 */
	public SEPanel getSEPanel() {
		return sePanel;
	}
	
	/**
	 * Give back a reference to the navigation panel.
	 * @return navPanel
	 */
	public NavPanel getNavPanel() {
		return navPanel;
	}
	
	/**
	 * Set graph on the graph panel.
	 * @param graph the graph to add
	 */
	public void setGraph(PLAGraph graph) {
		setGraph(graph,null);
	}

	/**
	 * Set graph on the graph panel.
	 * @param graph the graph to add
	 * @param categorization for occurence categorizations
	 */
	public void setGraph(PLAGraph graph, String[][] categorization) {
		setGraph(graph,categorization,null);
	}
	
	/**
	 * Set graph on the graph panel.
	 * @param graph the graph to add
	 * @param categorization for occurence categorizations
	 * @param thumbnail a predefined thumbnail
	 */
	public void setGraph(PLAGraph graph, String[][] categorization, 
			BufferedImage thumbnail) {
		
		// Reference base frame in graph container
		if(graph != null) graph.setAttribute("frame",this);
		// Clean and set up sub-panels
			
		// 1. Remove last selection
		graphPanel.removeLastSelection();
		
		// 2. Remove old/add new graph
		graphPanel.setGraph(graph);
		// A given thumbnail takes priority over the image rendered from the graph. A null graph
		// clears the navigation image.
		if(graph != null) {
			if(thumbnail == null) {
				navPanel.setImage(graph.getBufferedImage());
			} else {
				navPanel.setImage(thumbnail);
			}
		} else {
			navPanel.setImage(null);
		}
		// Called after the panel has the new graph, so the title shows the new graph's UID.
		setTitle(title);
		
		// 3. Collect occurrences and rules in this graph for searches
		if(graph != null) {
			List occurrences = new ArrayList();
			List rules = new ArrayList();
			PLANode[] nodes = graph.getPLANodes();
			for (int i = 0; i < nodes.length; i++) {
				NodeThing nodeThing = nodes[i].getNodeThing();
				// The two checks are independent, so a node thing that is both kinds appears in
				// both lists.
				if (nodeThing instanceof Occurrence)
					occurrences.add(nodeThing);
				if (nodeThing instanceof Rule)
					rules.add(nodeThing);
			}
			// Set occurrences and rules list
			sePanel.setOccsAndRules
				((Occurrence[]) occurrences.toArray(new Occurrence[0]),
					(Rule[]) rules.toArray(new Rule[0]));
		} else {
			// A null graph clears both search lists.
			sePanel.setOccsAndRules(null, null);
		}
		
		// 4. Adjust categorization
		setCategorization(categorization);
		
		// 5. Set up Settings panel
		if(allowsSelections() && graph != null) {
			// Runs only for frames created with allowsSelections. Each node's "status" attribute,
			// possibly null, is passed on.
			TabSettings tabSettings = sePanel.getTabSettings();
			PLANode[] nodes = graph.getPLANodes();
			for (int i = 0; i < nodes.length; i++) {
				NodeThing nodeThing = nodes[i].getNodeThing();
				String status = (String) nodes[i].getAttribute("status");
				tabSettings.selectNode(nodeThing, status);
			}
		}

		// 6. Re-paint the frame
		PLABaseFrame.this.validate();
		// Recomputes the porthole for the new view size. It comes after validate() so the viewport
		// sizes are current.
		stateChanged(new ChangeEvent(scrollGraph.getViewport()));
		PLABaseFrame.this.repaint();
		
		// Closes any dialog opened by showProgressDialog, which is shared by all frames.
		hideProgressDialog();
	}
	
	public boolean isEmpty() {
		return graphPanel.isEmpty();
	}
	
	/**
	 * The dialog is placed relative to parent each time it is shown.
	 */
	public static void showProgressDialog(String title, Component parent) {
		if(progressDialog != null) {
			progressDialog.setTitle(title);
			progressDialog.setLocationRelativeTo(parent);
			progressDialog.setVisible(true);
		}
	}
	
	public static void hideProgressDialog() {
		if(progressDialog != null) progressDialog.setVisible(false);
	}
	
	public void stateChanged(ChangeEvent event) {
		if(event.getSource() instanceof JViewport) {
			JViewport portWindow = (JViewport) event.getSource();
			Dimension e = portWindow.getExtentSize();
			Dimension v = portWindow.getViewSize();
			// A porthole is shown only when the view is larger than the visible extent in some
			// direction. Example: view 800x600 in extent 400x600 shows the view rectangle; 300x300
			// in 400x600 clears it.
			if(!(v.width > e.width || v.height > e.height))
				navPanel.setPorthole(null);
			else navPanel.setPorthole(portWindow.getViewRect());
		}
	}
	
	/**
	 * Set the occurrence categorization.
	 * @param categorization
	 */
	public void setCategorization(String[][] categorization) {
		this.categorization = categorization;
		
		PLAGraph graph = graphPanel.getGraph();
		if(graph != null) {
			PLANode[] nodes = graph.getPLANodes();
		
			List occurrences = new ArrayList();		
			for (int j = 0; j < nodes.length; j++) {
				NodeThing nodeThing = nodes[j].getNodeThing();
				if (nodeThing instanceof Occurrence)
					occurrences.add(nodeThing);
			}
			
			// Without occurrences the SE panel is not updated, so it keeps its previous
			// categorization.
			if(!occurrences.isEmpty()) {
				if(categorization == null) {
					// Create one and only category "ALL"
					Object[] cat = new Object[occurrences.size()+1];
					// With no categorization, one row named "All" holds every occurrence after the
					// name: {"All", occ1, occ2, ...}.
					System.arraycopy(occurrences.toArray(new Occurrence[0]),0,cat,1, occurrences.size());
					cat[0] = "All";
					Object[][] mat = new Object[][] {cat};
					sePanel.setCategorization(mat);
				} else {
					// Create corresponding Object[][]
					Object[][] cat = new Object[categorization.length][];
					// Rows keep their lengths, so a row holding only a name gives a category with
					// no members.
					for(int i = 0; i < categorization.length; i++) {
						cat[i] = new Object[categorization[i].length];
						// Category name		
						cat[i][0] = categorization[i][0];
						for(int j = 1; j < categorization[i].length; j++) {
							// Each categorization row is the category name followed by occurrence
							// IDs as decimal strings. A non-numeric entry throws
							// NumberFormatException.
							int id = Integer.parseInt(categorization[i][j]);
							// The lookup uses a probe Occurrence built from the ID, so the result
							// depends on how Occurrence equality treats the name and ID.
							int index = occurrences.indexOf(new Occurrence("foo", id));
							// IDs with no matching occurrence leave a null slot. Example:
							// {"A","3","7"} with only occurrence 3 present gives {"A", occ3,
							// null}.
							if(index != -1) {
								cat[i][j] = occurrences.get(index);
							}
						}								
					}
					sePanel.setCategorization(cat);
				}
			}
		}
	}
	
	public String[][] getCategorization() { return categorization; }
	
	/**
	 * Merges two graphs whose nodes are matched by their long names.
	 * Nodes of the second graph that are not in the first one get new IDs.
	 * The merged graph is colored by where the nodes come from.
	 * @param superG first graph 
	 * @param subG second graph
	 * @return merged new merged graph or null, if one of the graphs is null
	 */
	private PLAGraph mergeUnrelatedGraphs(PLAGraph superG, PLAGraph subG) {		
		// Returns null rather than a partial graph when either input is missing.
		if(superG == null || subG == null)
			return null;

		int maxNodeID=0;
		HashMap edgeColor = new HashMap();

		PLAGraph merged = new PLAGraph();
		merged.setStrokeWidth(1);
		// The merged graph gets a fresh "graph" name built from a new UID's hash code.
		merged.setUID("graph"+(new UID()).hashCode());

		// COPY THE NON-CONTEXT NODES OF THE FIRST GRAPH
		// -> CHANGE COLOR IN THE MERGED GRAPH
		PLANode node,prevNode;
		PLANode[] array = superG.getPLANodes();
		for(int i=0; i < array.length; i++) {
			node = array[i];
			if(!("true".equals(node.getAttribute("context")))) {
				prevNode = new PLANode(node,false);
				merged.addNode(prevNode);
				// Only non-context nodes of the first graph count toward the ID base for the
				// second graph's new nodes.
				if(node.getNodeThing().getID() > maxNodeID)
					maxNodeID = node.getNodeThing().getID();
				
				int mySubgraphColor, otherSubgraphColor;
				// Nodes are matched by long name here. A match that is a context node in the
				// second graph counts as absent.
				if(subG.getPLANode(node.getNodeThing().getLongName()) != null
					&& !("true".equals(
						subG.getPLANode(node.getNodeThing().getLongName()).getAttribute("context")))) {
					// Node present in both graphs -> common node
					mySubgraphColor = BOTH_COLOR; 
					if("true".equals(subG.getPLANode(node.getNodeThing().getLongName()).getAttribute("init"))
							&& ("true".equals(node.getAttribute("init"))))
						otherSubgraphColor = MEDIUM_COLOR;
					else otherSubgraphColor = LIGHT_COLOR;
				} else {
					// Node not present in other graph -> only here node
					mySubgraphColor = PARENT_COLOR;
					if("true".equals(node.getAttribute("init")))
						otherSubgraphColor = MEDIUM_COLOR;
					else otherSubgraphColor = LIGHT_COLOR;
				}
				// Edge coloring later looks up both ends by long name. Every non-context node is
				// entered here or in the next loop, so those lookups find a value.
				edgeColor.put(prevNode.getNodeThing().getLongName(),new Integer(mySubgraphColor));				
			    // Example: a node only in the first graph with "init" set gives 1 * 3 + 1 = 4; a
			    // common node without "init" in both graphs gives 0 * 3 + 2 = 2.
			    prevNode.setFillColor(FILL_COLORS[(mySubgraphColor * FACTOR) + otherSubgraphColor]);					
			}
		}
				
		// COPY THE NON-CONTEXT NODES ONLY IN THE SECOND GRAPH WITH NEW IDS
		// -> CHANGE COLOR IN THE MERGED GRAPH
		array = subG.getPLANodes();
		for(int i=0; i < array.length; i++) {
			node = array[i];
			if(!("true".equals(node.getAttribute("context")))
				&& merged.getPLANode(node.getNodeThing().getLongName())==null) {
				// IDs for nodes only in the second graph start above the largest ID copied from
				// the first graph. Adding the array index keeps them distinct, e.g. maxNodeID 10
				// and indices 0 and 3 give 11 and 14. Gaps are possible.
				prevNode = new PLANode(node,maxNodeID+1+i);
				merged.addNode(prevNode);

				int mySubgraphColor = OTHER_COLOR, otherSubgraphColor;			
				if("true".equals(node.getAttribute("init")))
					otherSubgraphColor = MEDIUM_COLOR;
				else otherSubgraphColor = LIGHT_COLOR;

				edgeColor.put(prevNode.getNodeThing().getLongName(),new Integer(mySubgraphColor));
					
			    prevNode.setFillColor(FILL_COLORS[(mySubgraphColor * FACTOR) + otherSubgraphColor]);	
			}
		}
			
		// GRAPH EDGES...
		IOPEdge cloneEdge;
			
		// FIRST BATCH FROM THE FIRST GRAPH
		for(IOPEdge edge : superG.getEdgesInArray()) {
			PLANode sink = (PLANode) edge.getSink();
			PLANode source = (PLANode) edge.getSource();
			if(!"true".equals(sink.getAttribute("context"))
			 && !"true".equals(source.getAttribute("context")))	{
				cloneEdge = new IOPEdge(edge,merged.getPLANode(source.getNodeThing()),merged.getPLANode(sink.getNodeThing()));
				int mySubgraphColor = ((Integer)(edgeColor.get(source.getNodeThing().getLongName()))).intValue();
				int otherSubgraphColor = ((Integer)(edgeColor.get(sink.getNodeThing().getLongName()))).intValue();					
				// BOTH_COLOR is 0, so taking the maximum lets any end that is not common decide
				// the edge color. An edge from a PARENT_COLOR node to an OTHER_COLOR node gets 2
				// and is drawn dark green.
				int kind = Math.max(mySubgraphColor,otherSubgraphColor);
				cloneEdge.setColor(FILL_COLORS[kind * FACTOR + DARK_COLOR]);	
				merged.addEdge(cloneEdge);
			}
		}
			
		// SECOND BATCH FROM THE SECOND GRAPH, SKIPPING EDGES BETWEEN COMMON NODES
		for(IOPEdge edge : subG.getEdgesInArray()) {
			PLANode sink = (PLANode) edge.getSink();
			PLANode source = (PLANode) edge.getSource();
			if(!"true".equals(sink.getAttribute("context"))
			 && !"true".equals(source.getAttribute("context"))) {
				int mySubgraphColor = ((Integer)(edgeColor.get(source.getNodeThing().getLongName()))).intValue();
				int otherSubgraphColor = ((Integer)(edgeColor.get(sink.getNodeThing().getLongName()))).intValue();					
				int kind = Math.max(mySubgraphColor,otherSubgraphColor);
				// Both ends being common gives kind 0. Such edges come only from the first graph,
				// so they are added once.
				if(kind != BOTH_COLOR) {
					cloneEdge = new IOPEdge(edge,merged.getPLANode((source).getNodeThing().getLongName()),merged.getPLANode((sink).getNodeThing().getLongName()));
					cloneEdge.setColor(FILL_COLORS[kind * FACTOR + DARK_COLOR]);	
					merged.addEdge(cloneEdge);
				}
			}
		}
					
		// RE-LAY-OUT THE GRAPH!
		merged.doLayout();
		return merged;
	}
	
	/**
	 * Merges two graphs whose nodes are matched by their node things.
	 * Information is coded in the color of the nodes and edges:
	 * grey for nodes in both graphs, orange for nodes only in superG,
	 * green for nodes only in subG.
	 * @param superG graph from outer parent frame
	 * @param subG graph from small inner frame
	 * @return merged new merged graph or null, if one of the previous graphs is null
	 */
	private PLAGraph mergeRelatedGraphs(PLAGraph superG, PLAGraph subG) {
		if(superG == null || subG == null)
			return null;
			
		HashMap edgeColor = new HashMap();

		PLAGraph merged = new PLAGraph();
		merged.setStrokeWidth(1);
		merged.setUID("graph"+(new UID()).hashCode());

		// COPY THE NON-CONTEXT NODES OF THIS FRAME'S GRAPH
		// -> CHANGE COLOR IN THE MERGED GRAPH
		PLANode node,prevNode;
		PLANode[] array = superG.getPLANodes();
		for(int i=0; i < array.length; i++) {
			node = array[i];
			if(!("true".equals(node.getAttribute("context")))) {
				prevNode = new PLANode(node,false); // DON'T CHANGE THE NODE-ID!
				merged.addNode(prevNode); //node (other then prevNode) is not changed at all here (nor in later uses)
				
				int mySubgraphColor, otherSubgraphColor;
				// Nodes are matched by their node thing here, not by long name. IDs stay as they
				// are in both graphs.
				if(subG.getPLANode((prevNode).getNodeThing()) != null
					&& !("true".equals(
						subG.getPLANode((prevNode).getNodeThing()).getAttribute("context")))) {
					// Node from parent frame present in other frame - common node
					mySubgraphColor = BOTH_COLOR; 
					if("true".equals(subG.getPLANode((prevNode).getNodeThing()).getAttribute("init"))
							&& ("true".equals(node.getAttribute("init"))))
						otherSubgraphColor = MEDIUM_COLOR;
					else otherSubgraphColor = LIGHT_COLOR;
				} else {
					// Node from parent not present in other frame - only here node
					mySubgraphColor = PARENT_COLOR;
					if("true".equals(node.getAttribute("init")))
						otherSubgraphColor = MEDIUM_COLOR;
					else otherSubgraphColor = LIGHT_COLOR;
				}
				// Keyed by node thing, so the edge loops below must look up by node thing too.
				edgeColor.put(prevNode.getNodeThing(),new Integer(mySubgraphColor));			
					
			    prevNode.setFillColor(FILL_COLORS[(mySubgraphColor * FACTOR) + otherSubgraphColor]);					
			}
		}
				
		// COPY THE NON-CONTEXT NODES ONLY IN THE OTHER GRAPH
		// -> CHANGE COLOR IN THE MERGED GRAPH
		array = subG.getPLANodes();
		for(int i=0; i < array.length; i++) {
			node = array[i];
			// A node already copied from the first graph is skipped. This keeps the node from the
			// first graph, with its common-node color.
			if(!("true".equals(node.getAttribute("context")))
				&& merged.getPLANode(node.getNodeThing())==null) {
				// DON'T CHANGE THE NODE-ID's!!!
				prevNode = new PLANode(node,false);
				merged.addNode(prevNode);

				int mySubgraphColor = OTHER_COLOR, otherSubgraphColor;			
				if("true".equals(node.getAttribute("init")))
					otherSubgraphColor = MEDIUM_COLOR;
				else otherSubgraphColor = LIGHT_COLOR;

				edgeColor.put(prevNode.getNodeThing(),new Integer(mySubgraphColor));
					
			    prevNode.setFillColor(FILL_COLORS[((mySubgraphColor) * FACTOR) + (otherSubgraphColor)]);	
			}
		}

		// GRAPH EDGES...
		IOPEdge cloneEdge;
			
		// FIRST BATCH FROM GRAPH THAT IS LAID OUT, i.e., this frame's graph
		for(IOPEdge edge : superG.getEdgesInArray()) {
			PLANode sink = (PLANode) edge.getSink();
			PLANode source = (PLANode) edge.getSource();
			if(!"true".equals(sink.getAttribute("context"))
			 && !"true".equals(source.getAttribute("context")))	{
				cloneEdge = new IOPEdge(edge,merged.getPLANode(source.getNodeThing()),merged.getPLANode(sink.getNodeThing()));
				int mySubgraphColor = ((Integer)(edgeColor.get(source.getNodeThing()))).intValue();
				int otherSubgraphColor = ((Integer)(edgeColor.get(sink.getNodeThing()))).intValue();
				int kind = Math.max(mySubgraphColor,otherSubgraphColor);
				cloneEdge.setColor(FILL_COLORS[kind * FACTOR + DARK_COLOR]);
				merged.addEdge(cloneEdge);
			}
		}
			
		// SECOND BATCH FROM THE GRAPH TO MERGE, SKIPPING EDGES BETWEEN COMMON NODES
		for(IOPEdge edge : subG.getEdgesInArray()) {
			PLANode sink = (PLANode) edge.getSink();
			PLANode source = (PLANode) edge.getSource();
			if(!"true".equals(sink.getAttribute("context"))
			 && !"true".equals(source.getAttribute("context")))
			{
				int mySubgraphColor = ((Integer)(edgeColor.get(source.getNodeThing()))).intValue();
				int otherSubgraphColor = ((Integer)(edgeColor.get(sink.getNodeThing()))).intValue();
				int kind = Math.max(mySubgraphColor,otherSubgraphColor);
				// Both ends being common gives kind 0. Such edges come only from the first graph,
				// so they are added once.
				if(kind > BOTH_COLOR) {
					cloneEdge = new IOPEdge(edge,merged.getPLANode((source).getNodeThing()),merged.getPLANode((sink).getNodeThing()));
					cloneEdge.setColor(FILL_COLORS[kind * FACTOR + DARK_COLOR]);	
					merged.addEdge(cloneEdge);
				}
			}
		}
			
		// RE-LAY-OUT THE GRAPH!
		merged.doLayout();
		return merged;
	}
	
//** MAIN METHOD FOR STANDALONG TESTING **//

	/** 
	 * Main method for standalone testing.
	 * @param args graph files, each shown in a frame of its own; none: an empty frame
	 */
	public static void main(String[] args) {
		for (int i = 0; i < Math.max(1, args.length); i++)
			openFrame(args.length == 0 ? null : new File(args[i]));
	}

	/**
	 * Opens a top-level frame with the graph of a file.
	 * @param file the graph file, or null for the empty test frame
	 */
	private static void openFrame(final File file) {
		try {
			// The frame is built and shown on the event dispatch thread; exceptions from there
			// arrive wrapped in InvocationTargetException.
			SwingUtilities.invokeAndWait(new Runnable() { 
				public void run() {
					List<String[]> categorization = new ArrayList<String[]>();
					PLAGraph graph = null;
					if(file != null) {
						try {
							graph = PLAGraph.read(file, categorization);
						} catch (IOException e) {
							System.err.println(e.getMessage());
							JOptionPane.showMessageDialog(null, e.getMessage(),
								"Cannot load graph", JOptionPane.ERROR_MESSAGE);
							return;
						}
					}
					// new PLABaseFrame with a test title and no parent frame
					PLABaseFrame plaBaseFrame =
						new PLABaseFrame(file == null ? "Testing Main PLA" : file.getName(),
							null,true);
					if(graph != null)
						plaBaseFrame.setGraph(graph, categorization.isEmpty() ? null
							: categorization.toArray(new String[0][]));

					plaBaseFrame.setDefaultCloseOperation
						(WindowConstants.EXIT_ON_CLOSE);
					plaBaseFrame.setVisible(true);
					
					// Testing hyperlinks in explanations
					String text = "<html>PubMed ID" +
						" <a href=\"http://www.ncbi.nlm.nih.gov/entrez/query.fcgi?cmd=Retrieve&db=PubMed&list_uids=10880430&dopt=Abstract\">10880430</a><br>" +
						"PubMed ID <a href=\"http://www.google.com/search?q=11566606&btnI=I\">11566606</a><br>" +
						"<a href=\"http://www.google.com/\">Google</a></html>";
					plaBaseFrame.getSEPanel().displayText("TEsting hyperlinks:",text);
					
					System.err.println("# of menus (without \"Window\" menu): "
						+ plaBaseFrame.getMenuCount());					
						
					// Test possibility of adding new menus
					plaBaseFrame.addMenuAt(new JMenu("HUDI"),3);	
					
					// Test standard toolbar addition possibility
					ToolBar toolBar = plaBaseFrame.getToolBar();
					toolBar.prepend(SeparatorFactory.makeLargeSep());
					toolBar.prepend(plaBaseFrame.createLayoutButton(null));
				}
			});
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * <code>MenuListener</code> that insures that
	 * the menu is rebuild on each display. 
	 */
	class CompareToMenuListener implements MenuListener {
		
		JMenu menu;
		List<JMenuItem> constantItems;
		
		public CompareToMenuListener(JMenu menu, List<JMenuItem> constantItems) {
			super();
			this.menu = menu;
			this.constantItems = constantItems;
		}
		
		public void menuSelected(MenuEvent event) {
			boolean hasChildren = false;

			synchronized(IDFrame.topFrames) {
				if(IDFrame.topFrames != null) {
					// A null comparator sorts by natural ordering, so the frames must be
					// Comparable.
					Collections.sort(IDFrame.topFrames,null);
					for (IDFrame idFrame : IDFrame.topFrames) { 
						traverse(menu, idFrame, 0, new int[0]);
						hasChildren = true;
					}
				}
			}
			
			// The separator appears only when there are both frame entries and constant items. The
			// list created in createCompareMenu is empty, so no separator or extra item is added
			// from it.
			if(constantItems.size() > 0 && hasChildren) menu.addSeparator();
			
			for (JMenuItem item : constantItems) {
				menu.add(item);
			}
		}
		
		private void traverse(final JMenu menu, final IDFrame frame, int depth, int[] array) {
			JMenuItem item = new JMenuItem(frame.getTitle());
			item.setEnabled(false);

			// Create icon instance and draw it on JMenuItem
			WindowTreeIcon icon = 
				new WindowTreeIcon(item, depth, array);
			item.setIcon(icon);
			item.setDisabledIcon(icon);
			
			// If a PLABaseFrame is given, create actions for the windows to compare to
			if(frame instanceof PLABaseFrame) {
				final PLABaseFrame baseFrame = (PLABaseFrame) frame;
				// don't compare with own graph, or when either graph is empty
				if(!baseFrame.equals(PLABaseFrame.this) && !baseFrame.isEmpty()
						&& !PLABaseFrame.this.isEmpty()) {
					item.setEnabled(true);
					// The request goes to the "maude" actor. The sender is this frame's graph UID
					// and the argument is the other graph's UID.
					item.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							// Inform main Maude actor
							ActorMsg.send("maude", 
								PLABaseFrame.this.graphPanel.getGraph().getUID(),
								"compareGraphs "+
								baseFrame.graphPanel.getGraph().getUID());
							// Show the comparison in a child frame
							PLAGraph mine = PLABaseFrame.this.graphPanel.getGraph();
							PLAGraph other = baseFrame.graphPanel.getGraph();
							PLABaseFrame comparison = new PLABaseFrame(getTitleWithoutID() +
								" vs. " + baseFrame.getTitleWithoutID(), PLABaseFrame.this, false);
							comparison.setGraph(getTopBaseFrame() == baseFrame.getTopBaseFrame()
								? mergeRelatedGraphs(mine, other) : mergeUnrelatedGraphs(mine, other));
							comparison.setVisible(true);
						}
					});				
				}
			}
			
			menu.add(item);
			
			List children = Arrays.asList(frame.getChildrenFrames());
			Collections.sort(children,null);
			// The last child receives the parent's array unchanged, so its line ends there.
			// Example: a top frame with children A and B passes [1] to A and [] to B.
			if (children.size() > 0) {
				// All children but the last continue the tree line at this depth
				List ch = children.subList(0,children.size()-1);
				
				for (MWAFrame cframe : (List<MWAFrame>) ch) { 
					// array lists the depths at which a tree line continues past this row. Every
					// child except the last gets depth + 1 appended, because more siblings follow
					// below it.
					int[] tmp = new int[array.length + 1];
					System.arraycopy(array, 0, tmp, 0, array.length);
					tmp[tmp.length - 1] = depth + 1;
					// Every child frame is cast to PLABaseFrame, so only such frames are expected
					// below a top frame.
					traverse(menu, (PLABaseFrame) cframe, depth + 1, tmp);
				}	
				// Traverse the last child of this layer to finish up the line
				traverse(menu, (PLABaseFrame) children.get(children.size()-1),
						depth +1, array);
			}
		}
		
		public void menuDeselected(MenuEvent evt) {
			// The menu is rebuilt on every open. Clearing it here and on cancel keeps the entries
			// from being added twice.
			menu.removeAll();
		}
		
		public void menuCanceled(MenuEvent evt) {
			// Canceled so remove anything
			// that we might have added
			menu.removeAll();
		}
	}
	
	/**
	 * Set a title and a mnemonic for this action.
	 */
	class ShowSettingAction extends PLAAbstractAction {
		
		/** Filter string for settings */
		String name;

		/**
		 * The accelerator comes from TabSettings for the given setting name, so it matches the key
		 * shown there.
		 */
		public ShowSettingAction(String text, Icon icon,			String tooltip,			Integer mnemonic,			String name) {
			super(text, icon, tooltip, 
				TabSettings.getKeyStroke(name), mnemonic);
			this.name = name;
		}

		public void actionPerformed(ActionEvent e) {
			// get tabSettings of PLABaseFrame (and then show this panel!)
			TabSettings tabSettings = sePanel.getTabSettings();
			// Set the settings panel active/the front tab
			sePanel.setSelectedComponent(tabSettings);
			// The settings tab is brought to the front before the setting is shown.
			tabSettings.showSetting(name);
		}
	}
}
