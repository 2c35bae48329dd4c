/*
 * Stand-in for the server behind serverDomain, which cannot be had here. It serves
 * POST /mqttgateway/brokerurl over HTTPS with the JDK's own server and checks the two fields that
 * sdk/Utility.getBroker sends against the account and password it is started with: customerId is
 * the account ID Base64-encoded twice, gatewayPassword the SHA-512 hex of the password. It answers
 * with the broker as tls:host:port when both match, and with a text without ':' when they do not.
 *
 * Run: java stubs/BrokerUrlServer.java <port> <keystore.p12> <storepass> <accountID> <password> <broker>
 */
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HexFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BrokerUrlServer {

	public static void main(String[] args) throws Exception {
		int port = Integer.parseInt(args[0]);
		char[] storePass = args[2].toCharArray();
		Base64.Encoder base64 = Base64.getEncoder();
		String customerId = base64.encodeToString(base64.encode(args[3].getBytes(StandardCharsets.UTF_8)));
		String gatewayPassword = HexFormat.of().formatHex(
				MessageDigest.getInstance("SHA-512").digest(args[4].getBytes(StandardCharsets.UTF_8)));
		String broker = args[5];

		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(args[1])) {
			keyStore.load(in, storePass);
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keyStore, storePass);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keyManagers.getKeyManagers(), null, null);

		HttpsServer server = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/mqttgateway/brokerurl", exchange -> {
			if (!exchange.getRequestMethod().equals("POST")) {
				exchange.sendResponseHeaders(405, -1);
				exchange.close();
				return;
			}
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			boolean valid = customerId.equals(field(body, "customerId"))
					&& gatewayPassword.equals(field(body, "gatewayPassword"));
			byte[] answer = (valid ? broker : "Invalid credentials").getBytes(StandardCharsets.UTF_8);
			System.out.println("brokerurl request: " + (valid ? "accepted" : "refused"));
			exchange.getResponseHeaders().set("Content-Type", "text/plain");
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();
		System.out.println("Broker URL stand-in listening on https://localhost:" + port);
	}

	/** The string value of a top-level field in the JSON body, or null when it is absent. */
	private static String field(String json, String name) {
		Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
		return m.find() ? m.group(1) : null;
	}
}
