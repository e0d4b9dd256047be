/*
 * Shows a one-line label above a scrollable, read-only editor pane that holds either HTML or plain
 * text. Activating a link opens it through BrowserLauncher.
 */
package pla;

import edu.stanford.ejalbert.BrowserLauncher;
import edu.stanford.ejalbert.exception.BrowserLaunchingInitializingException;
import edu.stanford.ejalbert.exception.UnsupportedOperatingSystemException;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class TabInfo extends JPanel
{
	private JLabel label;
	private JEditorPane editorpane;
	private BrowserLauncher launcher;


	public TabInfo(Font font) {
		// A failure to create the launcher is rethrown unchecked, so constructing the panel fails
		// with it.
		try {
			launcher=new BrowserLauncher();
		} catch(BrowserLaunchingInitializingException e) {
			throw new RuntimeException(e);
		} catch(UnsupportedOperatingSystemException e) {
			throw new RuntimeException(e);
		}

		this.setOpaque(false);
		this.setLayout(new GridBagLayout());
		GridBagConstraints c=new GridBagConstraints();
		c.anchor=GridBagConstraints.LINE_START;
		c.fill = GridBagConstraints.BOTH;
		c.gridx = 0;
		c.gridy = 0;
		c.weightx=0.0;
		c.weighty=0.0;
		
		c.gridx=0;
		c.insets=new Insets(3,6,3,6);
		label=new JLabel(" ");
		label.setFont(font);
		this.add(label,c);

		c.gridy=1;
		c.weightx=1.0;
		c.weighty=1.0;
		c.insets=new Insets(3,6,13,6);
		editorpane=new JEditorPane();
		// This makes the font set on the pane apply to HTML content as well.
		editorpane.putClientProperty("JEditorPane.honorDisplayProperties", Boolean.TRUE);
		editorpane.setFont(font);
		// A JEditorPane fires hyperlink events only when it is not editable.
		editorpane.setEditable(false);
		editorpane.addHyperlinkListener(new HyperlinkListener() {	
			public void hyperlinkUpdate(HyperlinkEvent e) {
				if(e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
					// A link that is no URL, e.g. a relative one, opens as written.
					launcher.openURLinBrowser(e.getURL() != null ? e.getURL().toString()
						: e.getDescription());
				}
			}
		});
		JScrollPane scrollPane=new JScrollPane(editorpane);
		scrollPane.setBackground(Color.white);
		this.add(scrollPane,c);
	}


	public void displayText(String lLabel, String text) {
		label.setText(lLabel);

		// HTML is detected only by a leading "<html>" after trimming, e.g. "  <html><b>x</b>"
		// renders as HTML; null or any other text is shown as plain.
		if(text!=null && text.trim().startsWith("<html>"))
			editorpane.setContentType("text/html");
		else
			editorpane.setContentType("text/plain");

		// The text is set after setContentType because changing the content type replaces the
		// pane's document.
		editorpane.setText(text);
		this.revalidate();
	}
}
