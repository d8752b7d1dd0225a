/*
 * Stand-in for the recovery server that RecoveryModePage uploads to: an HTTP server on this machine
 * that keeps each upload it is sent (path, headers, body) and answers 200.
 * Start: java -cp target/classes recovery.RecoveryServer 8099
 * then run the app with -Djalriro.recovery_server=http://localhost:8099
 */
package recovery;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class RecoveryServer {
	/** One upload as it arrived. */
	public static class Upload {
		public final String path;
		public final Map<String, List<String>> headers;
		public final byte[] body;

		Upload(String path, Map<String, List<String>> headers, byte[] body) {
			this.path = path;
			this.headers = headers;
			this.body = body;
		}

		public String header(String name) {
			List<String> values = headers.get(name);
			return values == null ? null : values.get(0);
		}
	}

	public final List<Upload> uploads = new CopyOnWriteArrayList<>();
	private final HttpServer server;

	public RecoveryServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", exchange -> {
			try (InputStream in = exchange.getRequestBody()) {
				Upload upload = new Upload(exchange.getRequestURI().getPath(), exchange.getRequestHeaders(),
					in.readAllBytes());
				uploads.add(upload);
				System.out.println(exchange.getRequestMethod() + " " + upload.path + " (" + upload.body.length + " bytes)");
			}
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		RecoveryServer server = new RecoveryServer(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
		System.out.println("recovery server on http://localhost:" + server.port());
	}
}
