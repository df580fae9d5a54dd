import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Talks to the hall-of-fame server at the JAD's Score-Server-URL. Mode 0 fetches the top 10 for
 * MenuScreen.parseScores; mode 1 sends the player's name and score.
 */
final class ScoreLoader extends Thread {

	private static ScoreLoader current;
	private final int mode;
	private HttpConnection connection;
	private boolean cancelled;

	ScoreLoader(int mode) {
		this.mode = mode;
		current = this;
	}

	public void run() {
		String url = GameCanvas.midlet.getAppProperty("Score-Server-URL");
		if (mode == 1) {
			url += "?name=" + MenuScreen.playerName + "&score=" + MenuScreen.playerScore;
		}
		try {
			synchronized (ScoreLoader.class) {
				connection = (HttpConnection) Connector.open(url);
			}
			InputStream in = connection.openInputStream();
			StringBuffer reply = new StringBuffer();
			for (int c = in.read(); c != -1; c = in.read()) {
				reply.append((char) c);
			}
			in.close();
			synchronized (ScoreLoader.class) {
				if (mode == 0 && !cancelled) {
					MenuScreen.parseScores(reply.toString());
				}
			}
		} catch (Exception e) {
			System.out.println("score server " + url + ": " + e);
		} finally {
			close(this);
		}
	}

	/**
	 * Closes the running request and drops its reply.
	 */
	static void cancel() {
		close(current);
	}

	/**
	 * Closes the loader's request; a reply that comes after is dropped.
	 */
	private static synchronized void close(ScoreLoader loader) {
		if (loader != null && !loader.cancelled) {
			loader.cancelled = true;
			try {
				if (loader.connection != null) {
					loader.connection.close();
				}
			} catch (Exception e) {
				System.out.println("score server: " + e);
			}
		}
	}
}
