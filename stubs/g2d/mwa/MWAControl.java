/*
 * Stand-in for the g2d library's MWAControl class, which is not served by any registry.
 */
package g2d.mwa;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps every open MWAFrame.
 */
public class MWAControl {

	private static final MWAControl instance = new MWAControl();

	/** The open frames */
	final List<MWAFrame> frames = new ArrayList<MWAFrame>();

	/** @return the one control */
	public static MWAControl getInstance() { return instance; }

	/**
	 * Disposes every open frame, then the program's other windows, such as dialogs still shown,
	 * so that the program can end.
	 */
	public void closeAll() {
		for (MWAFrame frame : new ArrayList<MWAFrame>(frames))
			frame.dispose();
		for (Window window : Window.getWindows())
			window.dispose();
	}
}
