package pla;

import g2d.mwa.MWAControl;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import org.junit.After;

import pla.graph.PLANode;

/**
 * Starts frames as the program does and drives them on the event dispatch thread.
 */
public abstract class FrameTestSupport {

	/** The example graph */
	protected static final String EXAMPLE = "examples/pathway.txt";

	private final PrintStream stdout = System.out;
	private ByteArrayOutputStream captured;

	/** Disposes every window. */
	@After
	public void closeAll() throws Exception {
		System.setOut(stdout);
		onEdt(new Runnable() {
			public void run() {
				PLABaseFrame.hideProgressDialog();
				MWAControl.getInstance().closeAll();
			}
		});
	}

	/** Starts the program with graph files and returns the last frame it opened. */
	protected static PLABaseFrame start(String... files) {
		PLABaseFrame.main(files);
		return (PLABaseFrame) IDFrame.topFrames.get(IDFrame.topFrames.size() - 1);
	}

	protected static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	protected static <T> T onEdt(final Callable<T> c) throws Exception {
		final AtomicReference<T> result = new AtomicReference<T>();
		onEdt(new Runnable() {
			public void run() {
				try {
					result.set(c.call());
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		return result.get();
	}

	/** Captures standard output from now on. */
	protected void captureOut() {
		captured = new ByteArrayOutputStream();
		System.setOut(new PrintStream(captured, true));
	}

	/** @return what was printed since captureOut */
	protected String out() { return captured.toString(); }

	/** Finds a menu item on a frame's menu bar by its menu's and its own text. */
	protected static AbstractButton menuItem(final PLABaseFrame frame, final String menu,
			final String item) throws Exception {
		return onEdt(new Callable<AbstractButton>() {
			public AbstractButton call() {
				JMenuBar bar = frame.getJMenuBar();
				for (int i = 0; i < bar.getMenuCount(); i++) {
					JMenu m = bar.getMenu(i);
					if (m.getText().equals(menu))
						for (int j = 0; j < m.getItemCount(); j++)
							if (m.getItem(j) != null && item.equals(m.getItem(j).getText()))
								return m.getItem(j);
				}
				throw new AssertionError("no menu item " + menu + " > " + item);
			}
		});
	}

	/** Clicks a menu item and waits for it. */
	protected static void click(PLABaseFrame frame, String menu, String item) throws Exception {
		doClick(menuItem(frame, menu, item));
	}

	/** Clicks a button and waits for it. */
	protected static void doClick(final AbstractButton button) throws Exception {
		onEdt(new Runnable() {
			public void run() {
				button.doClick();
			}
		});
	}

	/** Counts down when what opened the last modal dialog has returned */
	private static CountDownLatch modalDone;

	/** Runs something that opens a modal dialog, and returns the dialog. */
	protected static JDialog modal(final Runnable r) throws Exception {
		final CountDownLatch done = modalDone = new CountDownLatch(1);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				try {
					r.run();
				} finally {
					done.countDown();
				}
			}
		});
		return dialogBesides(null);
	}

	/** Waits for a modal dialog other than the one given. */
	protected static JDialog dialogBesides(JDialog other) throws Exception {
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w != other && w.isShowing() && ((JDialog) w).isModal())
					return (JDialog) w;
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog");
	}

	/** Clicks a menu item that opens a modal dialog, and returns the dialog. */
	protected static JDialog modal(PLABaseFrame frame, String menu, String item) throws Exception {
		final AbstractButton button = menuItem(frame, menu, item);
		return modal(new Runnable() {
			public void run() {
				button.doClick();
			}
		});
	}

	/** Clicks a button of a modal dialog and waits until what opened the dialog returns. */
	protected static void close(AbstractButton button) throws Exception {
		doClick(button);
		modalDone.await(10, TimeUnit.SECONDS);
	}

	/** Finds a component of a class, and with a text where one is given. */
	protected static <T extends Component> T find(Container c, Class<T> type, String text) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child) && (text == null
					|| child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())
					|| child instanceof JLabel && text.equals(((JLabel) child).getText())))
				return type.cast(child);
			if (child instanceof Container) {
				T found = find((Container) child, type, text);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** Clicks on a component at a point. */
	protected static void mouse(final Component c, final int id, final int x, final int y)
			throws Exception {
		onEdt(new Runnable() {
			public void run() {
				c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), 0, x, y, 1, false));
			}
		});
	}

	/** Clicks on a node of the frame's graph. */
	protected static void clickNode(PLABaseFrame frame, String name) throws Exception {
		Rectangle2D b = frame.getGraphPanel().getGraph().getPLANode(name).getBounds();
		mouse(frame.getGraphPanel(), MouseEvent.MOUSE_CLICKED, (int) b.getCenterX(), (int) b.getCenterY());
	}

	/** @return whether the shared progress dialog is showing */
	protected static boolean progressShowing() {
		for (Window w : Window.getWindows())
			if (w instanceof ProgressDialog && w.isShowing())
				return true;
		return false;
	}

	/** @return the node's status in the frame's graph */
	protected static Object status(PLABaseFrame frame, String name) {
		PLANode node = frame.getGraphPanel().getGraph().getPLANode(name);
		return node.getAttribute("status");
	}
}
