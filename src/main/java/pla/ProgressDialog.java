package pla;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JProgressBar;

/**
 * A non-modal dialog with an indeterminate progress bar.
 */
public class ProgressDialog extends JDialog {

	/**
	 * Creates the dialog, hidden.
	 */
	public ProgressDialog() {
		JProgressBar bar = new JProgressBar();
		bar.setIndeterminate(true);
		bar.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		getContentPane().add(bar);
		setSize(300, 80);
	}
}
