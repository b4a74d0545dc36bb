/*
 * WCM 发布服务器的替身（stand-in for the WCM publishing server）。
 * 用 JDK 自带的 com.sun.net.httpserver 在 127.0.0.1 上把示例站点目录发布在 /pub/mo/ 下，
 * 文本文件中的 {#host} 换成本服务器的地址；检索、评论、推送由本类按站点数据实时处理。
 * 单独运行：java stubs/wcm/java/com/calbedor/wcmstub/WcmServer.java stubs/wcm/site [port]
 * （标准输入中的一行 "push 文档id" 发布一条推送）；测试中：new WcmServer(dir, 0).start()。
 * 它也替代股票行情服务（hq/image.sinajs.cn）：把 http 代理设置指向本服务器，走势图请求由它回答。
 */
package com.calbedor.wcmstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

public class WcmServer {
	public static final String BASE_PATH = "/pub/mo";

	private final File m_oSiteDir;
	private final int m_nPort;
	private HttpServer m_oServer = null;
	//key为文档id，评论按发表先后保存
	private final Map<String, List<String[]>> m_oComments = new HashMap<String, List<String[]>>();
	//已推送的文档，最新的在前
	private final List<Map<String, String>> m_oPushes = new ArrayList<Map<String, String>>();
	private long m_lLastPushTime = 0;
	//update.txt发布的最新版本号
	private int m_nVersion = 2;
	//已回答的请求路径，按先后（测试用来确认客户端取过或没取过什么）
	private final List<String> m_oRequests = new java.util.concurrent.CopyOnWriteArrayList<String>();

	public WcmServer(File _siteDir, int _port) {
		m_oSiteDir = _siteDir;
		m_nPort = _port;
	}

	public void start() throws IOException {
		m_oServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), m_nPort), 0);
		m_oServer.createContext(BASE_PATH + "/", this::handle);
		//作为http代理时，行情服务的走势图请求（/newchart/周期/n/代码.gif）回答一张图
		m_oServer.createContext("/newchart/", _exchange -> {
			// Every chart request gets this same fixed image from the site directory, whatever
			// period or stock code the path names, unlike the real quote service, which draws a
			// chart for the requested code.
			sendBytes(_exchange, 200, "image/png", Files.readAllBytes(new File(m_oSiteDir, "images/green_300.png").toPath()));
			_exchange.close();
		});
		m_oServer.start();
	}

	public void stop() {
		m_oServer.stop(0);
	}

	public List<String> getRequests() {
		return m_oRequests;
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + m_oServer.getAddress().getPort() + BASE_PATH;
	}

	/**
	 * 发布一条推送：站点文档列表中id为_docId的文档（带所在栏目的channelid），推送时间为当前时间。
	 */
	public synchronized void publishPush(int _docId) throws Exception {
		for (Map<String, String> doc : findDocuments("")) {
			if (String.valueOf(_docId).equals(doc.get("id"))) {
				m_oPushes.add(0, doc);
				m_lLastPushTime = System.currentTimeMillis();
				return;
			}
		}
		throw new IllegalArgumentException("no document " + _docId);
	}

	/** 发布新的版本号（update.txt） */
	public void publishVersion(int _nVersion) {
		m_nVersion = _nVersion;
	}

	private void handle(HttpExchange _exchange) throws IOException {
		try {
			String sName = _exchange.getRequestURI().getPath().replaceAll("/+", "/").substring(BASE_PATH.length() + 1);
			Map<String, String> params = parseParams(_exchange.getRequestURI().getRawQuery());
			if ("POST".equals(_exchange.getRequestMethod())) {
				params.putAll(parseParams(new String(_exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			}
			if (sName.equals("search.xml")) {
				send(_exchange, 200, "xml", docListXml(findDocuments(params.getOrDefault("SearchValue", ""))));
			} else if (sName.equals("comment")) {
				send(_exchange, 200, "xml", comment(_exchange.getRequestMethod(), params));
			} else if (sName.equals("notify.xml")) {
				String sXml = pushedXml();
				send(_exchange, sXml == null ? 404 : 200, "xml", sXml == null ? "" : sXml);
			} else if (sName.equals("notifylpt.txt")) {
				long lTime = m_lLastPushTime;
				send(_exchange, lTime == 0 ? 404 : 200, "txt", lTime == 0 ? "" : String.valueOf(lTime));
			} else if (sName.equals("update.txt")) {
				send(_exchange, 200, "txt", String.valueOf(m_nVersion));
			} else if (sName.equals("oauth/callback")) {
				send(_exchange, 200, "html", "<html><body></body></html>");
			} else {
				sendFile(_exchange, sName);
			}
		} catch (Exception e) {
			send(_exchange, 500, "txt", String.valueOf(e));
		} finally {
			_exchange.close();
			m_oRequests.add(_exchange.getRequestURI().getPath());
		}
	}

	private void sendFile(HttpExchange _exchange, String _name) throws IOException {
		File file = new File(m_oSiteDir, _name);
		if (_name.contains("..") || !file.isFile()) {
			send(_exchange, 404, "txt", "");
			return;
		}
		String sExt = _name.substring(_name.lastIndexOf('.') + 1).toLowerCase();
		byte[] data = Files.readAllBytes(file.toPath());
		if (contentType(sExt).startsWith("text/")) {
			send(_exchange, 200, sExt, new String(data, StandardCharsets.UTF_8));
		} else {
			sendBytes(_exchange, 200, contentType(sExt), data);
		}
	}

	private void send(HttpExchange _exchange, int _code, String _ext, String _text) throws IOException {
		sendBytes(_exchange, _code, contentType(_ext),
				_text.replace("{#host}", getBaseUrl()).getBytes(StandardCharsets.UTF_8));
	}

	private static void sendBytes(HttpExchange _exchange, int _code, String _type, byte[] _data) throws IOException {
		_exchange.getResponseHeaders().set("Content-Type", _type);
		_exchange.sendResponseHeaders(_code, _data.length == 0 ? -1 : _data.length);
		try (OutputStream os = _exchange.getResponseBody()) {
			os.write(_data);
		}
	}

	private static String contentType(String _ext) {
		switch (_ext) {
		case "xml": case "txt": case "css": case "html":
			return "text/" + ("txt".equals(_ext) ? "plain" : _ext) + "; charset=utf-8";
		case "js":
			return "text/javascript; charset=utf-8";
		case "png": case "jpeg":
			return "image/" + _ext;
		case "jpg":
			return "image/jpeg";
		case "mp4":
			return "video/mp4";
		case "pdf":
			return "application/pdf";
		default:
			return "application/octet-stream";
		}
	}

	private static Map<String, String> parseParams(String _query) {
		Map<String, String> params = new HashMap<String, String>();
		if (_query != null) {
			for (String sPair : _query.split("&")) {
				int nIndex = sPair.indexOf('=');
				if (nIndex > 0) {
					params.put(URLDecoder.decode(sPair.substring(0, nIndex), StandardCharsets.UTF_8),
							URLDecoder.decode(sPair.substring(nIndex + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return params;
	}

	/**
	 * 站点各栏目文档列表（documents.xml、documents_1.xml...）中标题含_value的文档，按id去重，
	 * 每篇带上所在栏目目录名作为channelid。
	 */
	private List<Map<String, String>> findDocuments(String _value) throws Exception {
		Map<String, Map<String, String>> docs = new LinkedHashMap<String, Map<String, String>>();
		List<Path> files;
		try (Stream<Path> paths = Files.walk(m_oSiteDir.toPath())) {
			files = paths.filter(p -> p.getFileName().toString().matches("documents(_\\d+)?\\.xml"))
					.sorted().collect(Collectors.toList());
		}
		for (Path file : files) {
			NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file.toFile())
					.getElementsByTagName("d");
			for (int i = 0; i < nodes.getLength(); i++) {
				NamedNodeMap attrs = nodes.item(i).getAttributes();
				Map<String, String> doc = new LinkedHashMap<String, String>();
				for (int j = 0; j < attrs.getLength(); j++) {
					doc.put(attrs.item(j).getNodeName(), attrs.item(j).getNodeValue());
				}
				doc.putIfAbsent("channelid", file.getParent().getFileName().toString());
				if (doc.getOrDefault("title", "").contains(_value)) {
					docs.putIfAbsent(doc.get("id"), doc);
				}
			}
		}
		return new ArrayList<Map<String, String>>(docs.values());
	}

	private static String docListXml(List<Map<String, String>> _docs) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ds>\n");
		for (Map<String, String> doc : _docs) {
			sb.append(element("d", doc));
		}
		return sb.append("</ds>\n").toString();
	}

	private static String element(String _name, Map<String, String> _attrs) {
		StringBuilder sb = new StringBuilder("<").append(_name);
		for (Map.Entry<String, String> attr : _attrs.entrySet()) {
			sb.append(' ').append(attr.getKey()).append("=\"").append(attr.getValue().replace("&", "&amp;")
					.replace("<", "&lt;").replace("\"", "&quot;")).append('"');
		}
		return sb.append("/>\n").toString();
	}

	private synchronized String pushedXml() {
		return m_oPushes.isEmpty() ? null : docListXml(m_oPushes);
	}

	/**
	 * GET action=view：newsid文档的第page页（从1起，每页PageSize条，最新的在前）；
	 * POST：保存newsid文档的一条评论（username、content），成功回答1。
	 */
	private synchronized String comment(String _method, Map<String, String> _params) {
		String sNewsId = _params.getOrDefault("newsid", "");
		List<String[]> comments = m_oComments.computeIfAbsent(sNewsId, k -> new ArrayList<String[]>());
		if ("POST".equals(_method)) {
			String sContent = _params.getOrDefault("content", "");
			if (!sNewsId.matches("\\d+") || sContent.isEmpty()) {
				return "0";
			}
			String sTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
			comments.add(0, new String[] { _params.getOrDefault("username", ""), sTime, sContent });
			return "1";
		}
		int nPage = Integer.parseInt(_params.getOrDefault("page", "1"));
		int nSize = Integer.parseInt(_params.getOrDefault("PageSize", "10"));
		// 客户端把回答按GBK存成文件后再解析，所以声明为GBK
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"GBK\"?>\n<cs>\n");
		for (int i = (nPage - 1) * nSize; i >= 0 && i < nPage * nSize && i < comments.size(); i++) {
			Map<String, String> attrs = new LinkedHashMap<String, String>();
			attrs.put("user", comments.get(i)[0]);
			attrs.put("time", comments.get(i)[1]);
			attrs.put("content", comments.get(i)[2]);
			sb.append(element("c", attrs));
		}
		return sb.append("</cs>\n").toString();
	}

	public static void main(String[] _args) throws Exception {
		WcmServer server = new WcmServer(new File(_args.length > 0 ? _args[0] : "stubs/wcm/site"),
				_args.length > 1 ? Integer.parseInt(_args[1]) : 8080);
		server.start();
		System.out.println("WCM stand-in: " + server.getBaseUrl());
		BufferedReader reader = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String sLine;
		while ((sLine = reader.readLine()) != null) {
			try {
				server.publishPush(Integer.parseInt(sLine.replace("push", "").trim()));
				System.out.println("pushed" + sLine.replace("push", ""));
			} catch (Exception e) {
				System.out.println(e);
			}
		}
	}
}
