package pla;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Accepts directories and the files of one extension, and knows the dot output format for them.
 */
public class ImageFilter extends FileFilter {

	private final String description;
	private final int type;
	private final String extension;

	/**
	 * The extension is taken from the "(*.ext)" in the description.
	 * @param description e.g. "Portable Network Graphics (*.png)"
	 * @param type the dot output format
	 */
	public ImageFilter(String description, int type) {
		this(description, type, description.substring(description.lastIndexOf("*.") + 2,
			description.lastIndexOf(')')));
	}

	/**
	 * @param description the description
	 * @param type the dot output format
	 * @param extension the file extension, without the dot
	 */
	public ImageFilter(String description, int type, String extension) {
		this.description = description;
		this.type = type;
		this.extension = extension;
	}

	public boolean accept(File file) {
		return file.isDirectory()
			|| file.getName().toLowerCase().endsWith("." + extension.toLowerCase());
	}

	public String getDescription() { return description; }

	/** @return the dot output format */
	public int getType() { return type; }
}
