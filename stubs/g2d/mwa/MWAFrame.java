/*
 * Stand-in for the g2d library's MWAFrame class, which is not served by any registry.
 */
package g2d.mwa;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

/**
 * A frame in a tree of frames, known to MWAControl.
 */
public class MWAFrame extends JFrame {

	/** The size the frame takes when it is first shown, unless it is packed larger */
	protected Dimension initialSize = null;

	private final MWAFrame parentFrame;
	private final List<MWAFrame> children = new ArrayList<MWAFrame>();
	private boolean shown = false;

	/**
	 * Creates a frame and records it as a child of its parent.
	 * @param title the title
	 * @param parent the parent frame, or null
	 */
	public MWAFrame(String title, MWAFrame parent) {
		super(title);
		this.parentFrame = parent;
		if (parent != null)
			parent.children.add(this);
		MWAControl.getInstance().frames.add(this);
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
	}

	/** @return the parent frame, or null */
	public MWAFrame getParentFrame() { return parentFrame; }

	/** @return the open child frames */
	public MWAFrame[] getChildrenFrames() {
		return children.toArray(new MWAFrame[0]);
	}

	/** Takes the initial size on the first showing, unless it is packed larger. */
	public void setVisible(boolean visible) {
		if (visible && !shown && initialSize != null)
			setSize(Math.max(getWidth(), initialSize.width),
				Math.max(getHeight(), initialSize.height));
		shown |= visible;
		super.setVisible(visible);
	}

	/** Leaves the parent's children and MWAControl. */
	public void dispose() {
		if (parentFrame != null)
			parentFrame.children.remove(this);
		MWAControl.getInstance().frames.remove(this);
		super.dispose();
	}
}
