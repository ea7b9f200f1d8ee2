/*
 * Stand-in for the servers this app talks to and that can't be had here: the reciter audio hosts
 * (http://audio.example/...) and the licence web service (http://license.example/...). It is
 * reached as the JVM's HTTP proxy (http.proxyHost/http.proxyPort), answers GETs for the audio
 * hosts from the files of the folder it is given (404 when absent), and answers every licence
 * call with a refusal.
 * Run: java -cp target/classes standin.StandInServer PORT FOLDER
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

public class StandInServer {
	/** The licence answer: not activated, code 60. */
	public static final String REFUSAL = "90,60,";

	private final HttpServer server;
	private final File folder;
	private final AtomicInteger licenceCalls = new AtomicInteger();

	public StandInServer(int port, File folder) throws IOException {
		this.folder = folder;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** How many licence calls it has refused. */
	public int licenceCalls() {
		return licenceCalls.get();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String host = exchange.getRequestHeaders().getFirst("Host");
		String path = exchange.getRequestURI().getPath();
		if (host != null && host.startsWith("license.example")) {
			exchange.getRequestBody().readAllBytes();
			licenceCalls.incrementAndGet();
			String action = String.valueOf(exchange.getRequestHeaders().getFirst("SOAPAction")).replace("\"", "");
			String method = action.substring(action.lastIndexOf('/') + 1);
			String namespace = action.substring(0, action.lastIndexOf('/') + 1);
			send(exchange, 200, "text/xml; charset=utf-8", ("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
					+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
					+ "<" + method + "Response xmlns=\"" + namespace + "\"><" + method + "Result>" + REFUSAL + "</"
					+ method + "Result></" + method + "Response></soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8));
			return;
		}
		File file = new File(folder, path);
		if (!"GET".equals(exchange.getRequestMethod()) || path.contains("..") || !file.isFile())
			send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		else
			send(exchange, 200, "audio/mpeg", Files.readAllBytes(file.toPath()));
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		StandInServer s = new StandInServer(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("stand-in server on 127.0.0.1:" + s.port() + " serving " + args[1]);
	}
}
