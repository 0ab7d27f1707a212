/*
 * Stores one Serializable object per file with Java serialization and reads it back. saveFile
 * creates missing parent directories and only prints failures. loadFile returns an Object that the
 * caller must cast.
 */
package com.pririto.utils.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 对象存取文件
 */
public class SerializeManager {

	public static void saveFile(Serializable object, String path) {
		try {
			File file = new File(path);
			file.getParentFile().mkdirs();
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
			out.writeObject(object);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 文件不存在或读取失败返回null */
	public static Object loadFile(String path) {
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(path));
			// A class that cannot be resolved during readObject also ends in null.
			Object object = in.readObject();
			in.close();
			return object;
		} catch (Exception e) {
			return null;
		}
	}
}
