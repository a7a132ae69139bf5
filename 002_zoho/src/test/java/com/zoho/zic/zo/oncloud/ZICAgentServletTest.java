/*
 * Runs ZICAgentServlet in an embedded Jetty on a free loopback port and calls its sync and reset
 * actions with empty POST requests, checking the JSON or plain-text answers. Before each test,
 * RegistryTestSupport.set points sas.db.url at a private in-memory H2 database and sets the Redis
 * user and password settings; restore() puts them back afterwards. The sync checks read rows the
 * test inserts through DBUtil. The encrypted passwords are opened with the same AES-GCM key scheme
 * the servlet's answer is expected to use. One Jetty server serves every test in the class.
 */
package com.zoho.zic.zo.oncloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import com.adventnet.sas.util.DBUtil;
import com.zoho.zic.zo.RedisTestSupport;
import com.zoho.zic.zo.ZICHandler;
import com.zoho.zic.zo.cache.CacheKey;
import com.zoho.zic.zo.cache.redis.RedisKeyValueStore;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** ZICAgentServlet in an embedded Jetty, over ZICDBSetup, the H2 DBUtil stand-in and the registry. */
public class ZICAgentServletTest {
	/**
	 * DB_CLOSE_DELAY=-1 keeps the in-memory database alive while no connection is open, so rows
	 * inserted over one connection are still there when the servlet opens its own. The name
	 * agentsync keeps it apart from DBUtil's default database.
	 */
	private static final String DB = "jdbc:h2:mem:agentsync;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:sas-schema.sql'";
	private static Server jetty;

	@BeforeClass
	public static void startJetty() throws Exception {
		// Port 0 makes Jetty bind a free port; post() reads the bound port back through
		// getLocalPort().
		jetty = new Server(0);
		((ServerConnector) jetty.getConnectors()[0]).setHost("127.0.0.1");
		ServletContextHandler context = new ServletContextHandler();
		context.addServlet(ZICAgentServlet.class, "/zic/agent/*");
		jetty.setHandler(context);
		jetty.start();
	}

	@AfterClass
	public static void stopJetty() throws Exception {
		jetty.stop();
	}

	@Before
	public void setUp() {
		// Besides these pairs, set() also sets iam.security.secret. The user and password values
		// here are what the type=2 sync must report.
		RegistryTestSupport.set("sas.db.url", DB, "redis.app.username", "app", "redis.app.password", "app-pw",
				"redis.ro.username", "ro", "redis.ro.password", "ro-pw", "redis.root.username", "root", "redis.root.password", "root-pw");
	}

	@After
	public void tearDown() {
		RegistryTestSupport.restore();
	}

	/**
	 * HttpURLConnection.getInputStream throws on a 4xx or 5xx status, so every answer checked
	 * here, refusals included, has to arrive with a success status.
	 */
	private static String post(String query) throws Exception {
		URL url = new URL("http://127.0.0.1:" + ((ServerConnector) jetty.getConnectors()[0]).getLocalPort() + "/zic/agent/" + query);
		HttpURLConnection con = (HttpURLConnection) url.openConnection();
		con.setRequestMethod("POST");
		return new String(con.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/**
	 * Reverses the expected encryption: the Base64 text holds a 12-byte IV, then cipher text with
	 * a 128-bit tag. The key is SHA-256 of "test-ear:TestSvc", which is LABEL (the
	 * ear.secret.label that RegistryTestSupport writes) joined to the service name. A wrong key
	 * makes doFinal throw.
	 */
	private static String decrypt(String value) throws Exception {
		byte[] all = Base64.getDecoder().decode(value);
		byte[] key = MessageDigest.getInstance("SHA-256").digest((RegistryTestSupport.LABEL + ":TestSvc").getBytes(StandardCharsets.UTF_8));
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, all, 0, 12));
		return new String(cipher.doFinal(all, 12, all.length - 12), StandardCharsets.UTF_8);
	}

	@Test
	public void syncAnswersAppServersClustersAndEncryptedAuth() throws Exception {
		try (Connection con = DBUtil.getConnection(); Statement st = con.createStatement()) {
			// PORT and GRID are stored with surrounding spaces, while the expected JSON has "8443"
			// and "grid-a", so the servlet must trim them.
			st.execute("INSERT INTO AppServer (IP, SERVICE, PORT, GRID) VALUES ('10.1.0.5', 'TestSvc', ' 8443 ', ' grid-a ')");
			st.execute("INSERT INTO GridAddress VALUES (1, '10.2.0.1'), (2, '10.2.0.2'), (3, '10.2.0.3')");
			st.execute("INSERT INTO GridAccount VALUES (21, 1), (22, 2), (23, 3)");
			st.execute("INSERT INTO RedisClusterCategory VALUES (7, 'cache')");
			st.execute("INSERT INTO RedisCluster VALUES (21, 22, 23, NULL, 6400, 3072, 7)");
		}
		JSONObject app = new JSONObject(post("sync?pkg=zo&type=0"));
		assertEquals(1, app.getInt("status"));
		assertEquals("{\"port\":\"8443\",\"grid\":\"grid-a\",\"ip\":\"10.1.0.5\"}",
				app.getJSONObject("result").getJSONArray("result").getJSONObject(0).toString());

		JSONObject cluster = new JSONObject(post("sync?pkg=zo&type=1")).getJSONObject("result").getJSONArray("result").getJSONObject(0);
		// The six fields are joined so that one assertion checks them all. Memory 3072 must come
		// back as "3GB", that is 3072 / 1024.
		assertEquals("10.2.0.1 10.2.0.2 10.2.0.3 6400 3GB cache", cluster.getString("cluster") + " " + cluster.getString("master") + " "
				+ cluster.getString("slave") + " " + cluster.getInt("port") + " " + cluster.getString("maxMemory") + " " + cluster.getString("category"));

		JSONObject auth = new JSONObject(post("sync?pkg=zo&type=2")).getJSONObject("result");
		assertEquals("app ro root", auth.getString("app.user") + " " + auth.getString("ro.user") + " " + auth.getString("root.user"));
		assertEquals("app-pw ro-pw root-pw", decrypt(auth.getString("app.pass")) + " " + decrypt(auth.getString("ro.pass")) + " "
				+ decrypt(auth.getString("root.pass")));
	}

	@Test
	public void unknownSyncTypeAndUnregisteredPackageAreRefused() throws Exception {
		JSONObject resp = new JSONObject(post("sync?pkg=zo&type=9"));
		assertEquals(0, resp.getInt("status"));
		// An unknown type gets status 0 with a message, whereas an unregistered package gets the
		// bare text below and no JSON.
		assertEquals("sync param not found", resp.getString("result"));
		assertEquals("Package not registered", post("sync?pkg=nosuchpkg&type=0"));
	}

	@Test
	public void resetClearsThePoolTheAgentsAndTheHandler() throws Exception {
		CacheKey key = new CacheKey("agent:k", null, null, true, 60);
		RedisTestSupport.onePool("agentpool", 7);
		RedisKeyValueStore.getInstance("agentpool", "TestSvc").setValue(key, "in-db-7");
		RedisTestSupport.onePool("agentpool", 8);
		// The value was written while onePool had given the pool database 7, and the pool was then
		// moved to 8. A null read after the reset shows that the store picked up the new pool
		// settings. Key agent:k is then removed from database 7 by hand.
		assertEquals("true", post("reset?pkg=zo&sname=TestSvc&cname=cache&value=agentpool"));
		assertNull(RedisKeyValueStore.getInstance("agentpool", "TestSvc").getValueAsString(key));
		RedisTestSupport.delete(7, "agent:k");

		assertEquals("true", post("reset?pkg=zo&sname=TestSvc&cname=cacheagent"));

		ZICHandler before = ZICHandler.getInstance();
		// The reset with cname=zic must replace the ZICHandler singleton. A custom handler that
		// was in place is set back, so later tests in the same JVM keep it.
		assertEquals("true", post("reset?pkg=zo&sname=TestSvc&cname=zic"));
		assertNotSame(before, ZICHandler.getInstance());
		if ("Custom".equals(before.getZICType())) {
			ZICHandler.setCustomZICHander(before);
		}
	}
}
