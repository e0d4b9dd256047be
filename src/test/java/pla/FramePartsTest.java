/*
 * Checks parts of a frame on the example pathway: finding occurrences by name, the Show Info text,
 * the menu tab opened by a click on a node, the image file filter, scrolling from the navigation
 * thumbnail, and the frame methods that set subtitles, titles, menus, tools, graphs and the
 * progress dialog. Swing state is changed and read on the event thread through onEdt, while the
 * inherited helpers click menus and nodes and send mouse events.
 */
package pla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JTextField;

import org.junit.Test;

import pla.toolbar.ToolBar;
import pla.toolbar.ToolButton;

/**
 * Show Info, Find, a click on a node, the navigation thumbnail
 * and the frame calls.
 */
public class FramePartsTest extends FrameTestSupport {

	/** Types a name in the occurrence field and presses Enter. */
	private static void find(final PLABaseFrame frame, final String name) throws Exception {
		// Runs on the event thread; postActionEvent fires the field's action as pressing Enter
		// would.
		onEdt(new Runnable() {
			public void run() {
				JTextField field = find(frame.getSEPanel().getTabFind(), JTextField.class, null);
				field.setText(name);
				field.postActionEvent();
			}
		});
	}

	@Test
	public void findHighlightsAndShowsTheNodeAndIgnoresUnlistedNames() throws Exception {
		final PLABaseFrame frame = start(EXAMPLE);
		click(frame, "Find", "Find Occurrences...");
		assertSame(frame.getSEPanel().getTabFind(), frame.getSEPanel().getSelectedComponent());
		// The lower-case name finds Erk1-act, so matching ignores case, and the panel must scroll
		// until the node lies in the visible area.
		find(frame, "erk1-act");
		GraphPanel panel = frame.getGraphPanel();
		assertEquals("Erk1-act", panel.getHighlighted().getNodeThing().getLongName());
		Rectangle node = panel.getHighlighted().getBounds().getBounds();
		assertTrue(onEdt(new Callable<Rectangle>() {
			public Rectangle call() {
				return frame.getGraphPanel().getVisibleRect();
			}
		}).contains(node));
		// Erk is not a full name, so the highlight stays on Erk1-act.
		find(frame, "Erk");
		assertEquals("Erk1-act", panel.getHighlighted().getNodeThing().getLongName());
	}

	@Test
	public void showInfoNamesTheIDsAndNodeCount() throws Exception {
		PLABaseFrame frame = start(EXAMPLE);
		click(frame, "Graph", "Show Info");
		String text = find(frame.getSEPanel(), JEditorPane.class, null).getText();
		// For a top frame the frame ID and the top-frame ID are the same UID.
		assertTrue(text, text.startsWith("Frame ID: \t" + frame.getID().getUID() + "\n"
			+ "Top-Frame ID: \t" + frame.getID().getUID() + "\n"
			+ "Graph ID: \t" + frame.getGraphPanel().getGraph().getUID() + "\n"));
		// 16 is the node count of the example, which other tests rely on too.
		assertTrue(text, text.endsWith("No. of nodes: \t16\n"));
	}

	@Test
	public void clickOnNodeFillsTheMenuTabAndClosingItBringsBackTheTab() throws Exception {
		PLABaseFrame frame = start(EXAMPLE);
		SEPanel sePanel = frame.getSEPanel();
		click(frame, "Find", "Find Rules...");
		// The Find tab is opened first so that closing the context menu can be seen to return to
		// it.
		clickNode(frame, "ras.activation");
		assertEquals("ras.activation",
			frame.getGraphPanel().getHighlighted().getNodeThing().getLongName());
		assertEquals("Menu", sePanel.getTitleAt(sePanel.getSelectedIndex()));
		assertTrue(find(sePanel, JButton.class, "Close Context Menu").isShowing());
		assertTrue(find(sePanel, JCheckBox.class, "Hide").isShowing());
		doClick(find(sePanel, JButton.class, "Close Context Menu"));
		assertSame(sePanel.getTabFind(), sePanel.getSelectedComponent());
	}

	@Test
	public void imageFilterAcceptsItsExtensionIgnoringCase() {
		ImageFilter png = new ImageFilter("Portable Network Graphics (*.png)", 1);
		// x.PNG passes, so the extension check ignores case; the type comes back as given.
		assertTrue(png.accept(new File("x.PNG")));
		assertFalse(png.accept(new File("x.eps")));
		assertEquals(1, png.getType());
	}

	@Test
	public void pressOnThumbnailScrollsTheGraphThere() throws Exception {
		final PLABaseFrame frame = start(EXAMPLE);
		NavPanel nav = frame.getNavPanel();
		Callable<Rectangle> view = new Callable<Rectangle>() {
			public Rectangle call() {
				return frame.getGraphPanel().getVisibleRect();
			}
		};
		assertEquals(0, onEdt(view).y);
		// A press two pixels above the thumbnail's bottom scrolls to the end, where the view's
		// bottom equals the panel height.
		mouse(nav, MouseEvent.MOUSE_PRESSED, 5, nav.getHeight() - 2);
		Rectangle scrolled = onEdt(view);
		assertEquals(frame.getGraphPanel().getHeight(), scrolled.y + scrolled.height);
		// Dragging back to the top returns the view to y 0.
		mouse(nav, MouseEvent.MOUSE_DRAGGED, 5, 2);
		assertEquals(0, onEdt(view).y);
	}

	@Test
	public void frameCallsForTheCodeThatOpensFrames() throws Exception {
		final PLABaseFrame frame = start(EXAMPLE);
		final String uid = frame.getGraphPanel().getGraph().getUID();
		final BufferedImage thumbnail = new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB);
		onEdt(new Runnable() {
			public void run() {
				// setSubtitle shows a tab as four non-breaking spaces and a newline as a line
				// break in an HTML label.
				frame.setSubtitle("a\tb\nc");
				assertNotNull(find(frame.getContentPane(), JLabel.class,
					"<html>a&nbsp;&nbsp;&nbsp;&nbsp;b<br>c</html>"));
				frame.setTitle("T");
				// The title gets the graph's UID appended in brackets.
				assertEquals("T (" + uid + ")", frame.getTitle());
				int menus = frame.getMenuCount();
				frame.addMenuAt(new JMenu("X"), menus);
				assertEquals("X", frame.getJMenuBar().getMenu(menus).getText());
				ToolBar toolBar = frame.getToolBar();
				int tools = toolBar.getComponentCount();
				toolBar.append(new ToolButton("last"));
				toolBar.insertAt(new ToolButton("first"), 0);
				// After the append and the insert, index 1 holds what was the first tool, so the
				// net change is one tool and first leads.
				toolBar.removeFrom(1);
				assertEquals(tools + 1, toolBar.getComponentCount());
				assertEquals("first", ((ToolButton) toolBar.getComponent(0)).getText());
				// setGraph gives the navigation panel the very thumbnail passed in.
				frame.setGraph(frame.getGraphPanel().getGraph(), null, thumbnail);
				assertSame(thumbnail, frame.getNavPanel().getImage());
				PLABaseFrame.showProgressDialog("Working", frame);
			}
		});
		// The progress dialog, shown and hidden on the event thread, is checked from the test
		// thread each time.
		assertTrue(progressShowing());
		onEdt(new Runnable() {
			public void run() {
				PLABaseFrame.hideProgressDialog();
			}
		});
		assertFalse(progressShowing());
	}
}
