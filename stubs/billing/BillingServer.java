package billing;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the billing server that the game sends its HTTP orders to, which can't be had
 * here. It runs on this machine and serves as the emulator's HTTP proxy (-Dhttp.proxyHost and
 * -Dhttp.proxyPort), so the address the game names reaches it unchanged. Every order is written
 * to standard output and answered unpaid.
 */
public final class BillingServer implements HttpHandler {

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args.length > 0 ? args[0] : "8080"));
		System.out.println("Billing server on port " + server.getAddress().getPort());
	}

	/**
	 * Port 0 takes any free port.
	 */
	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new BillingServer());
		server.start();
		return server;
	}

	public void handle(HttpExchange exchange) throws IOException {
		System.out.println("Order " + exchange.getRequestURI() + ": unpaid");
		byte[] answer = "UNPAID".getBytes("UTF-8");
		exchange.sendResponseHeaders(200, answer.length);
		OutputStream body = exchange.getResponseBody();
		body.write(answer);
		body.close();
	}
}
