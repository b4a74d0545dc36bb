/*
 * Static helpers over HttpURLConnection: one downloads a URL with GET into a local file, and two
 * send form parameters and return the response body decoded as UTF-8. The download returns false
 * on a bad URL and makes at most two attempts. Both form senders build their parameter string
 * through makePostParam and read the whole response into memory before returning it. Each call
 * opens its own connection, then closes its streams and disconnects in finally blocks, so calls
 * share no state. Any status other than 200 becomes an exception carrying the URL and the status
 * code.
 */
package com.calbedor.util;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * 通用的http访问处理类
 * 
 */
public class HttpClient {

	/**
	 * 从web服务器下载文档到本地
	 * 
	 * @param _postUrl
	 *            访问地址
	 * @param _saveAbsPath
	 *            文档的保存本地路径
	 * @return 是否下载成功
	 * @throws Exception
	 */
	public static boolean post(String _postUrl, String _saveAbsPath)
			throws Exception {
		// 调用post方法并指定当前重连次数为0，防止无限重连
		return post(_postUrl, _saveAbsPath, 0);
	}

	/**
	 * 从web服务器下载文档到本地
	 * 
	 * @param _postUrl
	 *            访问地址
	 * @param _saveAbsPath
	 *            文档的保存本地路径
	 * @param count
	 *            当前已重联的次数
	 * @return 是否下载成功
	 * @throws Exception
	 */
	private static boolean post(String _postUrl, String _saveAbsPath, int count)
			throws Exception {
		// 没有输入URL直接返回false
		if (StringHelper.isEmpty(_postUrl))
			return false;
		// 检查Url是否正确，不正确直接返回false
		if (!_postUrl.startsWith("http"))
			return false;
		// 从url中提取的文件名,为了检查扩展名
		String sFileName = _postUrl.substring(_postUrl.lastIndexOf("/") + 1,
				_postUrl.length());

		if (sFileName.indexOf(".") < 0)
			return false;

		// Url连接对象
		HttpURLConnection conn = null;
		// 字节数组输出流对象，用于保存文件到内存
		ByteArrayOutputStream byteOut = null;
		// 文件输出流对象，用于保存文件到本地
		FileOutputStream fileOut = null;
		// http输入流对象，包括了文件数据
		BufferedInputStream reader = null;
		try {
			// 链接Url
			conn = (HttpURLConnection) new URL(_postUrl).openConnection();
			// 设置10秒连接超时
			conn.setConnectTimeout(10000);
			// 设置连接属性
			conn.setRequestProperty("Accept-Encoding", "gzip");
			conn.setReadTimeout(5000);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("charset", "utf-8");
			// 定义缓冲器
			byte[] buff = new byte[10240];

			int res = conn.getResponseCode();

			if (res != HttpURLConnection.HTTP_OK) {
				// The status code is appended to the message, which is how the catch block below
				// spots a 404 and gives up without retrying.
				throw new Exception("\ufffd\ufffd" + _postUrl + "" + res);
			}
			// 服务器指定如果使用了gzip，则尝试gzip解压数据
			String sEncoding = conn.getContentEncoding();
			// Only a gzip Content-Encoding is unwrapped, matching the Accept-Encoding header sent
			// above; any other encoding is read as raw bytes.
			if (sEncoding != null && sEncoding.toLowerCase().equals("gzip")) {
				GZIPInputStream gin = new GZIPInputStream(
						conn.getInputStream());
				reader = new BufferedInputStream(gin);
			} else {
				reader = new BufferedInputStream(conn.getInputStream());
			}
			// 读入数据到byteOut
			byteOut = new ByteArrayOutputStream();
			int len;
			while ((len = reader.read(buff)) != -1) {
				byteOut.write(buff, 0, len);
			}
			// The whole body is held in memory, and the target file is opened only after the read
			// has finished, so a failed or timed-out transfer never touches an existing file at
			// _saveAbsPath.
			File parentFile = new File(_saveAbsPath).getParentFile();
			if (!parentFile.exists()) {
				parentFile.mkdirs();
			}
			fileOut = new FileOutputStream(_saveAbsPath);
			byteOut.writeTo(fileOut);

			// 成功返回
			return true;
		} catch (Exception ex) {
			// A message containing "404" ends the download at once by rethrowing; every other
			// failure, such as another non-200 status or a timeout, gets a retry.
			String sMsg = ex.getMessage();
			if (sMsg != null && sMsg.contains("404"))
				throw ex;
			int nRetryCount = count + 1;
			// count is 0 on the first attempt, so that failure gives nRetryCount 1 and a second
			// attempt; a failure there gives 2 and the wrapped exception, two attempts in total.
			if (nRetryCount >= 2) { // 设置数据读取时最多2次重连
				throw new Exception("\ufffd\ufffd" + _postUrl + "", ex);
			}
			// 继续尝试重连（再次调用本函数）
			CMyLog.i("HttpClient", "\ufffd\ufffd" + nRetryCount + "" + _postUrl + "\ufffd\ufffd");
			return post(_postUrl, _saveAbsPath, nRetryCount);
		} finally {
			// 关闭各种stream
			if (byteOut != null) {
				try {
					byteOut.close();
				} catch (Exception e) {
				}
			}
			if (fileOut != null) {
				try {
					fileOut.close();
				} catch (Exception e) {
				}
			}
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
				}
			}
			if (conn != null) {
				try {
					conn.disconnect();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * 生成post方法的参数
	 * 
	 * @param paramMap
	 * @param needEncode
	 * @return
	 */
	private static String makePostParam(Map paramMap, boolean needEncode) {
		StringBuilder sb = new StringBuilder();
		// Builds key=value pairs joined by "&" in the map's iteration order, and null or empty
		// maps give "". With encoding, {a:"x y", b:null} gives "a=x+y&b=": null values become ""
		// and keys are never encoded.
		if (paramMap == null || paramMap.size() == 0) {
			return "";
		} else {
			boolean isFirst = true;
			Iterator it = paramMap.entrySet().iterator();
			while (it.hasNext()) {
				String key;
				String val;
				Map.Entry entry = (Map.Entry) it.next();
				key = (String) entry.getKey();
				val = StringHelper.showNull((String) entry.getValue(), "");
				// Entries with a blank key are dropped, as are values the encoder rejects; isFirst
				// flips only once a pair is written, so skipped leading entries leave no stray
				// "&".
				if (StringHelper.isEmpty(key)) {
					continue;
				}
				String sParamVal = val;
				String sEncoding = "utf-8";
				if (!StringHelper.isEmpty(sParamVal) && needEncode) {
					try {
						sParamVal = URLEncoder.encode(sParamVal, sEncoding);
					} catch (UnsupportedEncodingException uee) {
						continue;
					}
				}
				if (!isFirst) {
					sb.append("&").append(key).append("=").append(sParamVal);
				} else {
					sb.append(key).append("=").append(sParamVal);
					isFirst = false;
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Sends _params URL-encoded as an application/x-www-form-urlencoded POST body and returns the
	 * whole response decoded as UTF-8. Any failure, including a non-200 status, surfaces as an
	 * Exception wrapping the cause, with no retry.
	 */
	public static String post(String actionUrl, Map<String, String> _params)
			throws Exception {
		HttpURLConnection conn = null;
		String sResult = null;
		BufferedInputStream bis = null;
		ByteArrayOutputStream bos = null;
		String sParams = makePostParam(_params, true);
		try {
			URL url = new URL(actionUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(5000);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			// Values are already URL-encoded, so for plain ASCII keys the default charset of
			// getBytes() does not alter the body.
			byte[] params = sParams.getBytes();
			// 添加参数
			conn.getOutputStream().write(params);
			conn.getOutputStream().flush();
			conn.getOutputStream().close();
			int res = conn.getResponseCode();
			if (res != HttpURLConnection.HTTP_OK) {
				throw new Exception("\ufffd\ufffd" + actionUrl + "" + res);
			} else {
				Log.i("httpclient", "resultResponseCode:" + res);
			}

			InputStream in = conn.getInputStream();
			try {
				bis = new BufferedInputStream(in);
				bos = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int length = 0;
				while ((length = bis.read(buffer)) != -1) {
					bos.write(buffer, 0, length);
				}
				byte[] data = bos.toByteArray();
				sResult = new String(data, "utf-8");
			} catch (Exception e) {
				throw new Exception("\ufffd\ufffd" + actionUrl + "", e);
			} finally {
				// Setting the fields to null after closing keeps the outer finally from closing
				// them a second time.
				if (bis != null) {
					try {
						bis.close();
						bis = null;
					} catch (Exception e) {
					}
				}
				if (bos != null) {
					try {
						bos.close();
						bos = null;
					} catch (Exception e) {
					}
				}
			}

		} catch (Exception ex) {
			// Exceptions from the inner block, the non-200 one included, are wrapped again here,
			// so callers find the original cause nested one or two levels deep.
			throw new Exception("\ufffd\ufffd" + actionUrl + "", ex);
		} finally {
			if (bis != null) {
				try {
					bis.close();
				} catch (Exception e) {
				}
			}
			if (bos != null) {
				try {
					bos.close();
				} catch (Exception e) {
				}
			}
			if (conn != null) {
				try {
					conn.disconnect();
				} catch (Exception e) {
				}
			}
		}
		return sResult;
	}

	/**
	 * Like the two-argument post, but method chooses where the parameters go: exactly "GET"
	 * appends them to the URL as a query, and exactly "POST" writes them as the body. The test is
	 * case-sensitive, so any other value sends neither.
	 */
	public static String post(String url, Map<String, String> params,
			String method) throws Exception {
		HttpURLConnection conn = null;
		String sResult = null;
		BufferedInputStream bis = null;
		ByteArrayOutputStream bos = null;
		String sParams = makePostParam(params, true);
		try {
			if ("GET".equals(method)) {
				url = StringHelper.setStrEndWith(url, "?") + sParams;
			}

			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setReadTimeout(5000);
			conn.setDoInput(true);
			// Output is enabled only for POST, since a GET carries no body here.
			conn.setDoOutput("POST".equals(method));
			conn.setUseCaches(false);
			conn.setRequestMethod(method);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");

			// 如果是post请求，则将参数提交到输出流
			if ("POST".equals(method)) {
				byte[] bParams = sParams.getBytes();
				// 添加参数
				conn.getOutputStream().write(bParams);
				conn.getOutputStream().flush();
				conn.getOutputStream().close();
			}

			int res = conn.getResponseCode();
			if (res != HttpURLConnection.HTTP_OK) {
				throw new Exception("\ufffd\ufffd" + url + "" + res);
			} else {
				Log.i("httpclient", "resultResponseCode:" + res);
			}

			InputStream in = conn.getInputStream();
			try {
				bis = new BufferedInputStream(in);
				bos = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int length = 0;
				while ((length = bis.read(buffer)) != -1) {
					bos.write(buffer, 0, length);
				}
				byte[] data = bos.toByteArray();
				sResult = new String(data, "utf-8");
			} catch (Exception e) {
				throw new Exception("\ufffd\ufffd" + url + "", e);
			} finally {
				if (bis != null) {
					try {
						bis.close();
						bis = null;
					} catch (Exception e) {
					}
				}
				if (bos != null) {
					try {
						bos.close();
						bos = null;
					} catch (Exception e) {
					}
				}
			}
		} catch (Exception ex) {
			throw new Exception("\ufffd\ufffd" + url + "", ex);
		} finally {
			if (bis != null) {
				try {
					bis.close();
				} catch (Exception e) {
				}
			}
			if (bos != null) {
				try {
					bos.close();
				} catch (Exception e) {
				}
			}
			if (conn != null) {
				try {
					conn.disconnect();
				} catch (Exception e) {
				}
			}
		}
		return sResult;
	}

}
