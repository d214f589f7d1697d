/*
 * Holds the metadata of one cached file and turns it into a single UTF-8 record. toBytes writes
 * size, lastModified, url, md5, eTag, mimeType and encoding in that order, joined by '~' or '_' as
 * useTildeSeparator selects; expiresAt is not written. copy gives a plain FileInfo for an
 * instance.
 */
package android.taobao.windvane.cache;

import android.taobao.windvane.util.TaoLog;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;

/**
 * 缓存文件结构信息定义
 * 
 */
public class FileInfo {
	/**
	 * 文件大小
	 */
	public long size;

	/**
	 * 最后修改时间
	 */
	public long lastModified;

	/**
	 * Url
	 */
	public String url;

	/**
	 * 服务器返回的ETag
	 */
	public String eTag;

	/**
	 * MD5
	 */
	public String md5;

	/**
	 * MIME类型
	 */
	public String mimeType;

	/**
	 * 文件编码格式
	 */
	public String encoding;

	/**
	 * 过期时间
	 */
	public long expiresAt;

	/**
	 * 分隔符：true 为 '~'，false 为 '_'
	 */
	public boolean useTildeSeparator = true;

	public FileInfo() {
		super();
	}

	/**
	 * For an exact FileInfo the same object is returned, so changes to the result change the
	 * original; only subclasses get a new FileInfo, which carries these fields and none of the
	 * subclass's own.
	 */
	public FileInfo copy() {
		// 返回自己
		if (getClass().equals(FileInfo.class)) {
			return this;
		}

		FileInfo other = new FileInfo();
		other.size = this.size;
		other.lastModified = this.lastModified;
		other.url = this.url;
		other.eTag = this.eTag;
		other.md5 = this.md5;
		other.mimeType = this.mimeType;
		other.encoding = this.encoding;
		other.expiresAt = this.expiresAt;
		other.useTildeSeparator = this.useTildeSeparator;

		return other;
	}

	// 将文件信息拼接为 UTF-8 字节
	public byte[] toBytes() {
		StringBuilder fileinfoSB = new StringBuilder();
		// A non-positive value becomes thirteen zeros, so the field is never empty; for example
		// size 1024, lastModified 0, url "a", null md5, eTag and mimeType with tilde separators
		// give 1024~0000000000000~a~~~~utf-8.
		if (this.size > 0) {
			fileinfoSB.append(this.size);
		} else {
			fileinfoSB.append("0000000000000");
		}

		if (useTildeSeparator) {
			fileinfoSB.append('~');
		} else {
			fileinfoSB.append('_');
		}

		if (this.lastModified > 0) {
			fileinfoSB.append(this.lastModified);
		} else {
			fileinfoSB.append("0000000000000");
		}

		if (useTildeSeparator) {
			fileinfoSB.append('~');
		} else {
			fileinfoSB.append('_');
		}

		// url
		if (this.url == null) {
			fileinfoSB.append("");
		} else {
			fileinfoSB.append(this.url);
		}

		if (useTildeSeparator) {
			fileinfoSB.append('~');
		} else {
			fileinfoSB.append('_');
		}

		// md5
		if (this.md5 == null) {
			fileinfoSB.append("");
		} else {
			fileinfoSB.append(this.md5);
		}

		if (useTildeSeparator) {
			fileinfoSB.append('~');
		} else {
			fileinfoSB.append('_');
		}

		// etag
		if (this.eTag == null) {
			fileinfoSB.append("");
		} else {
			fileinfoSB.append(this.eTag);
		}

		if (useTildeSeparator) {
			fileinfoSB.append('~');
		} else {
			fileinfoSB.append('_');
		}

		// mimeType
		if (this.mimeType == null) {
			fileinfoSB.append("");
		} else {
			fileinfoSB.append(this.mimeType);
		}

		if (useTildeSeparator) {
			fileinfoSB.append('~');
		} else {
			fileinfoSB.append('_');
		}

		// encoding
		if (TextUtils.isEmpty(this.encoding)) {
			fileinfoSB.append("utf-8");
		} else {
			fileinfoSB.append(this.encoding);
		}

		if (TaoLog.isEnabled()) {
			TaoLog.verbose("FileInfo", "composeFileInfoStr:" + fileinfoSB);
		}

		byte[] fileinfo = null;
		try {
			// UTF-8 is a charset every Java platform must support, so the catch branch and its
			// null result are not expected in practice.
			fileinfo = fileinfoSB.toString().getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return fileinfo;
	}
}
