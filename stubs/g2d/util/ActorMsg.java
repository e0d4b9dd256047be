/*
 * Stand-in for the g2d library's ActorMsg class and the actor system behind it, which carries
 * messages to Maude, LoLA and the system actor. None of them runs here: each message is printed.
 */
package g2d.util;

/**
 * Sends messages to actors.
 */
public class ActorMsg {

	/**
	 * Prints the message as one line on standard output: to, from and text.
	 * @param to the receiving actor
	 * @param from the sender
	 * @param text the message
	 */
	public static void send(String to, String from, String text) {
		System.out.println(to + " " + from + " " + text);
		System.out.flush();
	}
}
