/*
 * Static helpers for local files: whole-file byte reads and writes, line appends, copying,
 * recursive delete and size totals, plus a comparator and a size formatter. read and write hold
 * whole arrays in memory, copy is read followed by write, and getSizeHumanDisp formats the total
 * from getSize using the KB and MB constants.
 */
package com.m2.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.Comparator;

/**
 * ファイル用ユーティリティクラス
 */
public class FileUtil {

	public static final long KB = 1024L;
	public static final String KB_DISP = "KB";
	public static final long MB = 1024L * 1024L;
	public static final String MB_DISP = "MB";
	public static final String BYTE_DISP = "byte";

	/** Fileファイルタイプ名称・フォルダ順に並べ替えComparator */
	public static final Comparator<File> TYPE_NAME_FILE_COMPARATOR = new Comparator<File>() {
		@Override
		public int compare(File f1, File f2) {
			// Directories sort before files and files after directories. Any other pair, including
			// two directories or two files, is ordered by name with the case-sensitive
			// String.compareTo.
			return f1.isDirectory() && f2.isFile() ? -1
					: f1.isFile() && f2.isDirectory() ? 1
					: f1.getName().compareTo(f2.getName());
		}
	};

	/**
	 * 指定ファイルからbyte配列を読み込む
	 * @param file ファイル
	 * @return byte配列
	 */
	public static byte[] read(File file) throws FileNotFoundException, IOException {

		// The checks run in order: null gives IllegalArgumentException, a directory gives
		// FileNotFoundException, and an unreadable file gives IOException.
		if (file == null) {
			throw new IllegalArgumentException("引数が不正です。");
		}
		if (file.isDirectory()) {
			throw new FileNotFoundException("ファイルを指定してください。 -> " + file.getAbsolutePath());
		}
		if (! file.canRead()) {
			throw new IOException("ファイルを読み込むことができません。 -> " + file.getAbsolutePath());
		}

		FileInputStream reader = null;
		byte[] data;
		try {
			reader = new FileInputStream(file);
			// The buffer is sized from file.length() cast to int, so the whole file is held in
			// memory.
			data = new byte[(int)file.length()];
			reader.read(data);
		} finally {
			if (reader != null) { try { reader.close(); } catch (IOException e) {} }
		}
		return data;
	}

	/**
	 * 指定されたファイルに対してbyte配列を書き込む<br>
	 * 上書きモード
	 * @param f ファイル
	 * @param data byte配列
	 */
	public static void write(File f, byte[] data) throws IOException {

		FileUtil.write(f, data, false);
	}

	public static void write(File f, byte[] data, boolean append) throws IOException {
		
		if (f == null || data == null) {
			throw new IllegalArgumentException("引数が不正です。");
		}
		FileOutputStream fos = null;
		try {
			// With append false the file is truncated first; with true the bytes go after its
			// current end.
			fos = new FileOutputStream(f, append);
			fos.write(data);
			fos.flush();
		} finally {
			if (fos != null) {
				fos.close();
			}
		}
	}

	/**
	 * Writes the string followed by the platform line separator, through println.
	 */
	public static void write(File f, String line, boolean append) throws IOException {

		PrintWriter writer = null;
		try {
			writer = new PrintWriter(new FileOutputStream(f, append));
			writer.println(line);
			writer.flush();
		} finally {
			if (writer != null) writer.close();
		}
	}

	/**
	 * ファイルをコピーする
	 * @param input コピー元ファイル
	 * @param output コピー先ファイル
	 */
	public static void copy(File input, File output) throws FileNotFoundException, IOException {

		byte[] data = FileUtil.read(input);
		output.setLastModified(input.lastModified());
		FileUtil.write(output, data);
	}

	/**
	 * indirectory配下のファイルを再帰的に削除します。
	 * @param dir delete dir
	 */
	public static void deleteResursive(File dir) {
		// 配下のディレクトリが存在する場合は
		if (dir.isDirectory()) {
			// 配下のファイルを取得
			File[] files = dir.listFiles();
			// 再帰的にこのメソッドを呼び出して削除
			if (files != null) {
				for (File f : files) {
					FileUtil.deleteResursive(f);
				}
			}
		}
		// This runs after the children are removed, because File.delete only removes an empty
		// directory; the same call removes a plain file passed in directly.
		dir.delete();
	}

	/**
	 * 指定ファイル、またはフォルダ配下のファイルサイズの合計
	 * @param file ファイルまたはフォルダ
	 * @return 合計ファイルサイズ
	 */
	public static long getSize(File file) {

		long length = 0l;
		if (file.isFile()) {
			length = file.length();
		} else {
			// A path that is neither a file nor a listable directory gives null here and adds 0 to
			// the total.
			File[] children = file.listFiles();
			if (children != null) {
				for (File f : children) {
					if (f.isFile()) {
						length += f.length();
					} else {
						length += FileUtil.getSize(f);
					}
				}
			}
		}
		return length;
	}

	/**
	 * リーダー解放
	 * @param reader reader
	 */
	public static void closeReader(Reader reader) {

		if (reader != null) {
			try {
				reader.close();
			} catch (IOException e) {
				// nothing to do
			}
		}
	}

	/**
	 * ライター解放
	 * @param writer writer
	 */
	public static void closeWriter(Writer writer) {

		if (writer != null) {
			try {
				writer.close();
			} catch (IOException e) {
				// nothing to do
			}
		}
	}

	/**
	 * 指定ファイルオブジェクト指定のファイルサイズを人が読みやすい形式で返す
	 * @param file ファイルオブジェクト
	 * @return ファイルサイズ情報（byte, KB, MB）
	 */
	public static String getSizeHumanDisp(File file) {

		long fileLength = FileUtil.getSize(file);
		String fileLenStr;
		// The thresholds are strict and the division truncates. For example, 1024 bytes shows
		// "1024byte", 1536 shows "1KB" because 1536/1024 = 1, and 3 MB plus 1 byte shows "3MB".
		if (fileLength > MB) {
			fileLenStr = (fileLength / MB) + MB_DISP;
		} else if (fileLength > KB) {
			fileLenStr = (fileLength / KB) + KB_DISP;
		} else {
			fileLenStr = Long.toString(fileLength) + BYTE_DISP;
		}

		return fileLenStr;
	}

}
