/*
 * Stand-in for the g2d library's Dot class, which is not served by any registry.
 * It runs graphviz's dot, which must be installed.
 */
package g2d.graph;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Runs graphviz's <code>dot</code> on a file.
 */
public class Dot {

	/** Output format code for dot's plain text layout */
	public static final int PLAIN = 6;

	/** dot's output formats by code: 1 png, 4 ps, 5 ps2, 6 plain */
	private static final String[] FORMATS = {null, "png", null, null, "ps", "ps2", "plain"};

	/**
	 * Runs dot on a file and writes its output in the given format.
	 * @param format output format code
	 * @param in dot input file
	 * @param out output file
	 * @throws IOException when the format is unknown or dot fails; the message holds dot's errors
	 */
	public static void queryDot(int format, File in, File out) throws IOException {
		if (format < 0 || format >= FORMATS.length || FORMATS[format] == null)
			throw new IOException("Unknown dot output format " + format);
		Process process = new ProcessBuilder("dot", "-T" + FORMATS[format],
			"-o" + out.getPath(), in.getPath()).start();
		ByteArrayOutputStream errors = new ByteArrayOutputStream();
		InputStream err = process.getErrorStream();
		byte[] buffer = new byte[4096];
		int read;
		while ((read = err.read(buffer)) != -1)
			errors.write(buffer, 0, read);
		try {
			if (process.waitFor() != 0)
				throw new IOException("dot failed: " + errors.toString().trim());
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
	}
}
