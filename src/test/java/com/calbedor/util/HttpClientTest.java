/*
 * Starts a JDK HttpServer on a loopback port before each test and counts its requests in
 * m_nRequests. It checks two forms of HttpClient.post: one saves a URL to a file path and returns
 * a boolean, and one sends a map of parameters by POST or GET and returns the answer as a string.
 * handle picks each reply from the request path, so a test chooses the server's behaviour by the
 * name it asks for.
 */
package com.calbedor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 下载的拒绝与重试，以及带参数请求的应答解码 */
@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private HttpServer m_oServer;
	/**
	 * Counted atomically because handle runs on the server's thread while the test reads the
	 * count.
	 */
	private final AtomicInteger m_nRequests = new AtomicInteger();
	private String m_sBase;

	@Before
	public void startServer() throws Exception {
		// 出错信息中含"404"的地址不再重试：端口号不能含404
		do {
			if (m_oServer != null) {
				m_oServer.stop(0);
			}
			// Port 0 lets the system pick a free loopback port.
			m_oServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		} while (String.valueOf(m_oServer.getAddress().getPort()).contains("404"));
		m_oServer.createContext("/", this::handle);
		m_oServer.start();
		// The base ends with a slash so test names are appended directly.
		m_sBase = "http://127.0.0.1:" + m_oServer.getAddress().getPort() + "/";
	}

	@After
	public void stopServer() {
		m_oServer.stop(0);
	}

	//missing.xml 不存在，broken.xml 出错，echo 回答收到的方法与参数，其余应答"侨乡"
	private void handle(HttpExchange _exchange) throws java.io.IOException {
		m_nRequests.incrementAndGet();
		String sPath = _exchange.getRequestURI().getPath();
		String sQuery = _exchange.getRequestURI().getRawQuery();
		if ("POST".equals(_exchange.getRequestMethod())) {
			// POST parameters arrive in the body, so echo reports the same query text for GET and
			// for POST.
			sQuery = new String(_exchange.getRequestBody().readAllBytes(), "utf-8");
		}
		// echo answers the method followed by the decoded query, e.g. POST with q=侨乡 新闻& gives
		// "POSTq=侨乡 新闻&"; any other path answers 侨乡.
		byte[] body = ("/echo".equals(sPath) ? _exchange.getRequestMethod() + URLDecoder.decode(sQuery, "utf-8")
				: "侨乡").getBytes("utf-8");
		// Paths starting with /missing give 404, those starting with /broken give 500, and all
		// others give 200, each still with a body.
		int nCode = sPath.startsWith("/missing") ? 404 : sPath.startsWith("/broken") ? 500 : 200;
		// The length is the byte count, which is 6 for 侨乡 in UTF-8.
		_exchange.sendResponseHeaders(nCode, body.length);
		try (OutputStream out = _exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/**
	 * Resets the counter, saves under the temp root with the same name, expects post to throw,
	 * then checks how many requests reached the server.
	 */
	private void assertPostThrows(String _name, int _requests) {
		m_nRequests.set(0);
		try {
			HttpClient.post(m_sBase + _name, new File(tmp.getRoot(), _name).getPath());
			fail(_name);
		} catch (Exception e) {
		}
		assertEquals(_name, _requests, m_nRequests.get());
	}

	@Test
	public void downloadRefusesBadUrlsRetriesOnceAndStopsAt404() throws Exception {
		// Folders a and b do not exist, so the successful download must create them.
		String sSave = new File(tmp.getRoot(), "a/b/ok.xml").getPath();
		// Each of these is refused without any request: an empty URL, an ftp URL, and the name ok
		// without .xml.
		assertFalse(HttpClient.post("", sSave));
		assertFalse(HttpClient.post("ftp://127.0.0.1/ok.xml", sSave));
		assertFalse(HttpClient.post(m_sBase + "ok", sSave));
		assertEquals(0, m_nRequests.get());
		// A 404 stops at one request; a 500 is tried once more, giving two.
		assertPostThrows("missing.xml", 1);
		assertPostThrows("broken.xml", 2);
		assertTrue(HttpClient.post(m_sBase + "ok.xml", sSave));
		assertEquals("侨乡", new String(Files.readAllBytes(new File(sSave).toPath()), "utf-8"));
	}

	@Test
	public void paramsAreSentEncodedAndAnswerDecodedAsUtf8() throws Exception {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("q", "侨乡 新闻&");
		// The & comes back inside the value, so it was encoded on send, and the Chinese text was
		// decoded as UTF-8 on receipt.
		assertEquals("POSTq=侨乡 新闻&", HttpClient.post(m_sBase + "echo", params));
		assertEquals("GETq=侨乡 新闻&", HttpClient.post(m_sBase + "echo", params, "GET"));
		try {
			// A 500 on the parameter form throws too.
			HttpClient.post(m_sBase + "broken", params, "GET");
			fail("broken");
		} catch (Exception e) {
		}
	}
}
