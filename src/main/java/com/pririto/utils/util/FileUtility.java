/*
 * Appends lines to a daily log file and copies the content of a URL into a local file.
 */
package com.pririto.utils.util;

import com.pririto.GuZhiApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.net.URL;
import java.util.Date;

/**
 * 日志与文件下载
 */
public class FileUtility {

	/** 在今天的日志文件末尾追加一行 */
	public static synchronized void wirteToFile(String text) {
		try {
			File dir = new File(GuZhiApplication.getInstance().getTodayPath());
			dir.mkdirs();
			// The file is named yyyyMMdd.log inside the application's today directory and opened
			// in append mode; any failure is only printed, never thrown to the caller.
			FileWriter writer = new FileWriter(new File(dir, DateUtils.getStringDate5(new Date()) + ".log"), true);
			writer.write(text + "\r\n");
			writer.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void loadFileFromUrl(String url, String path) throws Exception {
		InputStream in = new URL(url).openStream();
		FileOutputStream out = new FileOutputStream(path);
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		out.close();
		in.close();
	}
}
