package pla;

import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

/**
 * Shows key strokes as a person reads them.
 */
public class KeyStrokeDisplayer {

	/**
	 * @param key a key stroke
	 * @return e.g. "Ctrl+Shift+O"
	 */
	public static String displayKeyStroke(KeyStroke key) {
		String modifiers = KeyEvent.getModifiersExText(key.getModifiers());
		return (modifiers.isEmpty() ? "" : modifiers + "+") + KeyEvent.getKeyText(key.getKeyCode());
	}
}
