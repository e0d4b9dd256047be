/*
 * Starts the program as main does, with the example file, with no file and with a malformed file,
 * and follows a link on the Info tab. Each check looks at the frame that start or main opens: its
 * graph, title, menus and navigation image, or the error dialog shown instead.
 */
package pla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.event.HyperlinkEvent;

import org.junit.Test;

import pla.graph.PLAGraph;

/**
 * The start and the Info tab's links.
 */
public class StartTest extends FrameTestSupport {

	@Test
	public void startShowsTheGraphFileWithAllMenus() throws Exception {
		PLABaseFrame frame = start(EXAMPLE);
		PLAGraph graph = frame.getGraphPanel().getGraph();
		// The example holds 16 nodes and 15 edges, and the title joins the file name with the
		// graph's UID.
		assertEquals(16, graph.getPLANodes().length);
		assertEquals(15, graph.getEdgesInArray().length);
		assertEquals("pathway.txt (" + graph.getUID() + ")", frame.getTitle());
		List<String> menus = new ArrayList<String>();
		JMenuBar bar = frame.getJMenuBar();
		for (int i = 0; i < bar.getMenuCount(); i++)
			menus.add(bar.getMenu(i).getText());
		assertEquals(Arrays.asList("File", "Graph", "Find", "HUDI", "Selections", "Query",
			"Compare", "View"), menus);
		// A navigation image taller than 100 pixels shows that the layout was drawn.
		assertTrue(frame.getNavPanel().getImage().getHeight() > 100);
	}

	@Test
	public void withoutFileTheEmptyTestFrameOpens() throws Exception {
		PLABaseFrame frame = start();
		assertEquals("Testing Main PLA", frame.getTitle());
		assertNull(frame.getGraphPanel().getGraph());
	}

	@Test
	public void malformedLineIsReportedWithItsNumber() throws Exception {
		final File bad = File.createTempFile("bad", ".txt");
		FileWriter writer = new FileWriter(bad);
		writer.write("occurrence 1 A\noccurrence 2 B init\n");
		writer.close();
		int frames = IDFrame.topFrames.size();
		// main runs on its own thread because the error dialog is modal and would block; the empty
		// Runnable only lets modal wait for that dialog.
		new Thread(new Runnable() {
			public void run() {
				PLABaseFrame.main(new String[] {bad.getPath()});
			}
		}).start();
		JDialog dialog = modal(new Runnable() {
			public void run() {
			}
		});
		JOptionPane pane = find(dialog, JOptionPane.class, null);
		assertEquals(bad + ":2: cannot read \"occurrence 2 B init\"", pane.getMessage());
		// An unchanged frame count means no frame was opened for the bad file.
		assertEquals(frames, IDFrame.topFrames.size());
	}

	@Test
	public void infoLinkOpensInBrowser() throws Exception {
		// The file named by BROWSER_LOG is deleted first, so its appearance shows that activating
		// the link was handled; the test expects the URL as its only line.
		File log = new File(System.getenv("BROWSER_LOG"));
		log.delete();
		PLABaseFrame frame = start();
		final JEditorPane pane = find(frame.getSEPanel(), JEditorPane.class, null);
		assertTrue(pane.getText().contains("http://www.google.com/"));
		onEdt(new Runnable() {
			public void run() {
				try {
					pane.fireHyperlinkUpdate(new HyperlinkEvent(pane,
						HyperlinkEvent.EventType.ACTIVATED, new URL("http://www.google.com/")));
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		// Polls up to 100 times at 100 ms, about ten seconds.
		for (int i = 0; i < 100 && !log.exists(); i++)
			Thread.sleep(100);
		assertEquals(Arrays.asList("http://www.google.com/"), Files.readAllLines(log.toPath()));
	}
}
