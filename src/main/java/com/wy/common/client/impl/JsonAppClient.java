/*
 * Posts JSON to "host/method" or PUTs a file to a full address, and returns the answer body as
 * UTF-8 text. Any IOException is printed and becomes null. The host comes from setHost first, and
 * a non-empty system property then takes its place. So a subclass picks the default host, but the
 * property still wins.
 */
package com.wy.common.client.impl;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends JSON to the app's server and returns its answer as text, or null when it cannot be
 * reached. The system property crabyter.api, when set, replaces the address that setHost gives.
 */
public class JsonAppClient {

	public static final String HOST_PROPERTY = "crabyter.api";

	protected String appHost;

	public JsonAppClient() {
		setHost();
		String host = System.getProperty(HOST_PROPERTY);
		if (host != null && host.length() > 0) {
			appHost = host;
		}
	}

	public void setHost() {
		appHost = "";
	}

	/**
	 * The address of a page the server shows, beside its API.
	 */
	public String getPageUrl(String page) {
		// The host is cut at its last '/': a host ending "/api" becomes the same prefix ending
		// "/app/AppHtml/Help" for page "Help".
		return appHost.substring(0, appHost.lastIndexOf('/')) + "/app/AppHtml/" + page;
	}

	/**
	 * POSTs the body as JSON to the named method; session, when given, goes in the
	 * Authorization header.
	 */
	public String post(String method, Object body, String session) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(appHost + "/" + method).openConnection();
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			if (session != null && session.length() > 0) {
				conn.setRequestProperty("Authorization", session);
			}
			return send(conn, "POST", new Gson().toJson(body).getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * PUTs the file's bytes to the address.
	 */
	public String put(String url, File file) {
		try {
			InputStream in = new FileInputStream(file);
			byte[] data;
			try {
				data = readAll(in);
			} finally {
				in.close();
			}
			return send((HttpURLConnection) new URL(url).openConnection(), "PUT", data);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	private String send(HttpURLConnection conn, String method, byte[] data) throws IOException {
		// Connecting may take 15 seconds and each read 30; a timeout surfaces as an IOException
		// and so as null.
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		conn.setRequestMethod(method);
		conn.setDoOutput(true);
		OutputStream out = conn.getOutputStream();
		try {
			out.write(data);
		} finally {
			out.close();
		}
		// Statuses of 400 and above read the error stream, so the server's error JSON is still
		// returned as text. No error body gives null.
		InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
		try {
			return in == null ? null : new String(readAll(in), "UTF-8");
		} finally {
			if (in != null) {
				in.close();
			}
			// The connection is released on every path, even after a failed read.
			conn.disconnect();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, n);
		}
		return bytes.toByteArray();
	}
}
