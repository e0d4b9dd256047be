package pla;

import g2d.mwa.MWAFrame;

import java.rmi.server.UID;
import java.util.ArrayList;
import java.util.List;

/**
 * A frame with a unique ID. Frames without a parent are kept in topFrames.
 */
public class IDFrame extends MWAFrame implements Comparable<IDFrame> {

	/** The open frames without a parent */
	public static List<IDFrame> topFrames = new ArrayList<IDFrame>();

	private final ID id = new ID();

	/**
	 * @param title the title
	 * @param parent the parent frame, or null for a top frame
	 */
	public IDFrame(String title, MWAFrame parent) {
		super(title, parent);
		if (parent == null) {
			synchronized (topFrames) {
				topFrames.add(this);
			}
		}
	}

	/** @return the frame's ID */
	public ID getID() { return id; }

	/** Leaves topFrames. */
	public void dispose() {
		synchronized (topFrames) {
			topFrames.remove(this);
		}
		super.dispose();
	}

	/** Frames sort by title. */
	public int compareTo(IDFrame other) {
		return getTitle().compareTo(other.getTitle());
	}

	/**
	 * A unique ID.
	 */
	public static class ID {

		private final String uid = new UID().toString();

		/** @return the ID as a string */
		public String getUID() { return uid; }
	}
}
