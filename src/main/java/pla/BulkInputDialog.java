package pla;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * A modal dialog that takes a list of long names, one a line, typed or read from a file.
 */
public class BulkInputDialog {

	private static boolean negated = false;

	/**
	 * @param parent the dialog's parent
	 * @param title the title
	 * @param message the text in front of the "File..." button
	 * @param negateLabel the label of the check box that negates the list
	 * @return the non-empty trimmed lines, or null on Cancel
	 */
	public static String[] showDialog(final Component parent, String title, String message,
			String negateLabel) {
		final JTextArea area = new JTextArea(12, 30);
		JButton file = new JButton("File...");
		file.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JFileChooser chooser = new JFileChooser();
				if (chooser.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION)
					return;
				try {
					FileReader reader = new FileReader(chooser.getSelectedFile());
					area.read(reader, null);
					reader.close();
				} catch (IOException ex) {
					JOptionPane.showMessageDialog(parent, "Cannot read " +
						chooser.getSelectedFile() + ": " + ex.getMessage(), "Error",
						JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		JPanel top = new JPanel(new FlowLayout(FlowLayout.LEADING));
		top.add(new JLabel(message));
		top.add(file);
		JCheckBox negate = new JCheckBox(negateLabel);
		JPanel panel = new JPanel(new BorderLayout(0, 6));
		panel.add(top, BorderLayout.PAGE_START);
		panel.add(new JScrollPane(area), BorderLayout.CENTER);
		panel.add(negate, BorderLayout.PAGE_END);

		int answer = JOptionPane.showConfirmDialog(parent, panel, title,
			JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
		negated = negate.isSelected();
		if (answer != JOptionPane.OK_OPTION)
			return null;
		List<String> lines = new ArrayList<String>();
		for (String line : area.getText().split("\n"))
			if (!line.trim().isEmpty())
				lines.add(line.trim());
		return lines.toArray(new String[0]);
	}

	/** @return whether the last dialog's list was negated */
	public static boolean isNegated() { return negated; }
}
