/*
 * Runs the game against an HttpServer of the test's own on a free local port. A temporary copy of
 * the .jad puts that port in place of localhost:8080, so ScoreLoader's Score-Server-URL reaches
 * it. The handler queues each request URI, then waits on gate before answering with reply. A gate
 * of count zero answers at once, while a count of one holds the answer back so the test can cancel
 * a request that is still open.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

/**
 * The hall of fame and the score submission, against a score server of the test's own that the
 * game finds through its .jad.
 */
public class HallOfFameTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private HttpServer server;
	private final BlockingQueue<String> requests = new LinkedBlockingQueue<String>();
	private volatile String reply;
	/**
	 * Volatile because the server's handler thread reads gate while the test thread replaces it.
	 */
	private volatile CountDownLatch gate = new CountDownLatch(0);
	private Phone phone;

	@Before
	public void startServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/scores", exchange -> {
			requests.add(exchange.getRequestURI().toString());
			try {
				gate.await();
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			byte[] body = reply.getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		});
		server.start();
		String jad = new String(Files.readAllBytes(Paths.get(Phone.JAD)), "UTF-8");
		File copy = folder.newFile("game.jad");
		Files.write(copy.toPath(), jad.replace("localhost:8080", "localhost:"
				+ server.getAddress().getPort()).getBytes("UTF-8"));
		phone = Phone.start(copy.getPath());
		phone.toMenu(Phone.RIGHT_SOFT);
	}

	@After
	public void stop() throws Exception {
		phone.stop();
		// Releases any request still held at the gate, so server.stop does not wait on a blocked
		// handler.
		gate.countDown();
		server.stop(0);
	}

	private String[] names() throws Exception {
		return (String[]) phone.get("MenuScreen", "scoreNames");
	}

	/**
	 * Item 5 opens page 7, and LEFT_SOFT there starts the fetch. A bare /scores with no query
	 * shows it is the top-ten request, not a submission.
	 */
	private void fetch() throws Exception {
		phone.choose(5);
		assertEquals(7, phone.page());
		phone.press(Phone.LEFT_SOFT);
		assertEquals("/scores", requests.poll(30, TimeUnit.SECONDS));
	}

	@Test
	public void hallOfFameShowsTheServersTopTenPlaceholdersForNoDataAndBackCancels()
			throws Exception {
		// The reply lists name and score pairs split by "~~". Here it holds two entries, so the
		// rows from the third onward show "empty".
		reply = "ANN~~500~~BOB~~300~~";
		fetch();
		Phone.waitFor("the table", () -> phone.flag("MenuScreen", "scoreLoaded"));
		assertEquals("ANN", names()[0]);
		assertEquals("BOB", names()[1]);
		assertEquals("empty", names()[2]);
		assertEquals("300", ((String[]) phone.get("MenuScreen", "scoreValues"))[1]);
		phone.press(Phone.RIGHT_SOFT);
		assertEquals(2, phone.page());

		// A reply of nulls shows as "empty" with a score of "--".
		reply = "null~~null";
		fetch();
		Phone.waitFor("the table", () -> phone.flag("MenuScreen", "scoreLoaded"));
		assertEquals("empty", names()[0]);
		assertEquals("--", ((String[]) phone.get("MenuScreen", "scoreValues"))[0]);
		phone.press(Phone.RIGHT_SOFT);

		// The held request is cancelled by going back. Once the gate opens, its reply is dropped,
		// so names[0] keeps the "empty" from the previous reply instead of LATE.
		gate = new CountDownLatch(1);
		reply = "LATE~~900~~";
		fetch();
		phone.press(Phone.RIGHT_SOFT);
		assertEquals(2, phone.page());
		gate.countDown();
		phone.ticks(20);
		assertFalse("the cancelled reply is dropped", phone.flag("MenuScreen", "scoreLoaded"));
		assertEquals("empty", names()[0]);

		// With the server gone, the request fails and its exception is caught inside ScoreLoader.
		// The page keeps waiting, with the request made and no table loaded.
		server.stop(0);
		phone.choose(5);
		phone.press(Phone.LEFT_SOFT);
		Phone.waitFor("the failed request", () -> phone.flag("MenuScreen",
				"scoreThreadStarted"));
		phone.ticks(20);
		assertEquals("a failed request leaves the page as it is", 7, phone.page());
		assertTrue(phone.flag("MenuScreen", "scoreRequested"));
		assertFalse(phone.flag("MenuScreen", "scoreLoaded"));
	}

	@Test
	public void enteredNameAndScoreAreSentToTheServer() throws Exception {
		reply = "OK";
		phone.startPlaying();
		phone.set(phone.game(), "totalScore", 1800);
		phone.loseAllLives();
		phone.waitForPage(11);
		// One press of 5 stores the name "j". LEFT_SOFT on page 12 then sends it with the score
		// and returns to the menu; the reply is not read for a submission.
		phone.typeName("5");
		phone.press(Phone.LEFT_SOFT);
		phone.waitForPage(12);
		phone.press(Phone.LEFT_SOFT);
		assertEquals(2, phone.page());
		assertEquals("/scores?name=j&score=1800", requests.poll(30, TimeUnit.SECONDS));
	}
}
