/*
 * Gives each test class its own install folder under target/test-home, an HTTPS broker-URL server,
 * a connector JVM, and an MQTT client on the broker at localhost:1883. The constructor must run
 * first: it rebuilds the folder, creates the key pair the server uses and the JVMs trust, and
 * subscribes to DEVICETOCONNECTOR so every message there is parsed as JSON into answers. Tests
 * then write settings and scanner files, start the server and connector, and read answers through
 * next, which consumes the queue in arrival order.
 */
package com.zallaren.dsc;

import com.hivemq.client.mqtt.mqtt5.Mqtt5BlockingClient;
import com.hivemq.client.mqtt.mqtt5.Mqtt5Client;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.json.JSONObject;

/**
 * Runs the connector the README's way for a test class: an install folder under target/ that
 * dsc.programFiles points at, the broker-URL stand-in, Main in its own JVM, and an MQTT client on
 * the local mosquitto that sends jobs and collects what arrives on DEVICETOCONNECTOR.
 */
class Harness implements AutoCloseable {
	static final String ACCOUNT = "test-account";
	static final String PASSWORD = "test-password";
	/**
	 * Broker answer in the tls:host:port form the server returns, naming the local MQTT broker on
	 * port 1883.
	 */
	static final String BROKER = "false:localhost:1883";

	final Path home;
	final Path keystore;
	final int serverPort;
	/**
	 * Filled from the MQTT client's callback thread and drained by next; an answer that next skips
	 * while waiting for another is gone for good.
	 */
	final BlockingQueue<JSONObject> answers = new LinkedBlockingQueue<>();
	private final Mqtt5BlockingClient mqtt;
	private Process server;
	private Process connector;
	/**
	 * Counts connector starts so each writes its own output file: connector-1.out, connector-2.out
	 * and so on.
	 */
	private int starts;

	/** Lays out a fresh install folder and points this JVM's dsc classes and trust store at it. */
	Harness(String name) throws Exception {
		home = Path.of("target", "test-home", name).toAbsolutePath();
		if (Files.exists(home)) {
			try (Stream<Path> paths = Files.walk(home)) {
				// Reverse order puts the deepest paths first, so files are deleted before the
				// directories holding them; File.delete fails on a non-empty directory, and its
				// result is ignored.
				paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
			}
		}
		Files.createDirectories(home.resolve("42GearsDSC"));
		Files.createDirectories(home.resolve("DLSOPOS/DLRMU"));
		Files.copy(Path.of("stubs/DLRMU.exe"), home.resolve("DLSOPOS/DLRMU/DLRMU.exe"), StandardCopyOption.COPY_ATTRIBUTES);
		keystore = home.resolve("keystore.p12");
		run("keytool", "-genkeypair", "-alias", "localhost", "-keyalg", "RSA", "-dname", "CN=localhost",
				"-ext", "san=dns:localhost", "-keystore", keystore.toString(), "-storetype", "PKCS12",
				"-storepass", "changeit");
		// Set in this JVM as well, so classes the tests call directly, such as IoTSDK and
		// DBHelper, see the same folder and trust the server.
		System.setProperty("dsc.programFiles", home.toString());
		System.setProperty("javax.net.ssl.trustStore", keystore.toString());
		System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
		serverPort = freePort();
		mqtt = Mqtt5Client.builder().serverHost("localhost").serverPort(1883).buildBlocking();
		mqtt.connect();
		// Waiting on get() until the subscription is acknowledged keeps answers published right
		// after the constructor from being lost.
		mqtt.toAsync().subscribeWith().topicFilter("DEVICETOCONNECTOR")
				.callback(p -> answers.add(new JSONObject(new String(p.getPayloadAsBytes(), StandardCharsets.UTF_8))))
				.send().get();
	}

	void writeConf(String account, String password, String enrollDummy) throws Exception {
		Files.writeString(home.resolve("42GearsDSC/DSC.conf"), "serverDomain=localhost:" + serverPort
				+ "\naccountID=" + account + "\ngatewayPassword=" + password + "\nenrollDummy=" + enrollDummy + "\n");
	}

	/** Attaches a scanner of the type by writing the file the DLRMU stand-in reads. */
	void attach(String type, String serial, String model, String scanCount) throws Exception {
		Files.writeString(home.resolve("DLSOPOS/DLRMU/" + type + ".txt"), "SerialNumber : " + serial
				+ "\nTopModelNumber : " + model + "\nApplicationROM : 610018914\nScanCount : " + scanCount
				+ "\nVendor : Vendor1\nInterface : OEM USB\nPowerOnHours : 9833\nBootloaderROMID : 610023707"
				+ "\nApplicationRevisionLevel : 0261\n");
	}

	void detach(String type) throws Exception {
		Files.delete(home.resolve("DLSOPOS/DLRMU/" + type + ".txt"));
	}

	void startServer() throws Exception {
		// Runs the server from source in a child JVM; its output goes to server.out in the folder.
		server = new ProcessBuilder(javaCommand(), "stubs/BrokerUrlServer.java", String.valueOf(serverPort),
				keystore.toString(), "changeit", ACCOUNT, PASSWORD, BROKER)
				.redirectErrorStream(true).redirectOutput(home.resolve("server.out").toFile()).start();
		// Polls up to 150 times, 200 ms apart (about 30 seconds), until a TCP connection to the
		// port succeeds.
		for (int i = 0; i < 150; i++) {
			try (Socket s = new Socket("localhost", serverPort)) {
				return;
			} catch (Exception e) {
				Thread.sleep(200);
			}
		}
		throw new IllegalStateException("stand-in server did not start");
	}

	void stopServer() throws Exception {
		stop(server);
	}

	/** Starts com.zallaren.dsc.Main in its own JVM, as the README's start command does. */
	Process startConnector() throws Exception {
		// A child JVM does not inherit System.setProperty values, so the folder and trust store
		// are passed again as -D options, along with this JVM's class path.
		connector = new ProcessBuilder(javaCommand(), "-Ddsc.programFiles=" + home,
				"-Djavax.net.ssl.trustStore=" + keystore, "-Djavax.net.ssl.trustStorePassword=changeit",
				"-cp", System.getProperty("java.class.path"), "com.zallaren.dsc.Main")
				.redirectErrorStream(true).redirectOutput(home.resolve("connector-" + (++starts) + ".out").toFile())
				.start();
		return connector;
	}

	void stopConnector() throws Exception {
		stop(connector);
	}

	void send(String topic, String payload) {
		mqtt.publishWith().topic(topic).payload(payload.getBytes(StandardCharsets.UTF_8)).send();
	}

	void sendJob(String thingId, String payload) {
		send("CONNECTORTODEVICE/" + thingId + "/" + ACCOUNT, payload);
	}

	/** The next answer with this subTopic for this thing, skipping others, or null after the wait. */
	JSONObject next(String subTopic, String thingId, int seconds) throws InterruptedException {
		// The remaining time is recomputed each round, so answers that do not match cannot stretch
		// the total wait past the given seconds.
		long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(seconds);
		for (long left; (left = end - System.nanoTime()) > 0;) {
			JSONObject answer = answers.poll(left, TimeUnit.NANOSECONDS);
			if (answer != null && answer.getString("subTopic").equals(subTopic)
					&& answer.getJSONObject("data").optString("thingId").equals(thingId)) {
				return answer.getJSONObject("data");
			}
		}
		return null;
	}

	@Override
	public void close() throws Exception {
		stop(connector);
		stop(server);
		mqtt.disconnect();
	}

	private static void stop(Process process) throws InterruptedException {
		if (process != null) {
			// Waiting for exit keeps a later start from overlapping the stopped process.
			process.destroy();
			process.waitFor();
		}
	}

	private static String javaCommand() {
		return Path.of(System.getProperty("java.home"), "bin", "java").toString();
	}

	private static int freePort() throws Exception {
		// The OS picks a free port, released again when the socket closes so the server can bind
		// it.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	private static void run(String... command) throws Exception {
		if (new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD)
				.start().waitFor() != 0) {
			// Any non-zero exit fails the constructor, with the command line as the message.
			throw new IllegalStateException(String.join(" ", command));
		}
	}
}
