/*
 * Computes the byte size of a file, a directory tree or a list of paths and turns it into a
 * readable string. getFileSize and getTotalSize choose for each path between a recursive directory
 * walk and a single file's channel size, sum the bytes and pass the total to formatSize.
 */
package com.velbeno.alpha.ningxia.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.List;

public class FileSizeUtils {
	public static String getFileSize(String path) {
		long len = 0;
		File f = new File(path);
		try {
			if (f.isDirectory()) {
				len = getDirectoryBytes(f);
			} else {
				len = getFileBytes(f);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return formatSize(len);
	}
	public static String getTotalSize(List<String> filePathList) {
		long len = 0;
		try {
			for (String path : filePathList) {
				File f = new File(path);
				if (f.isDirectory()) {
					len += getDirectoryBytes(f);
				} else {
					len += getFileBytes(f);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return formatSize(len);
	}
	/**
	 * The size is the size of the stream's file channel. A path that does not exist is created as
	 * an empty file and counts as 0.
	 */
	private static long getFileBytes(File file) throws IOException {
		long size = 0;
		if (file.exists()) {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(file);
				size = fis.getChannel().size();
			} finally {
				if (fis != null) {
					fis.close();
				}
			}
		} else {
			file.createNewFile();
		}
        return size;
    }
    private static long getDirectoryBytes(File f) throws IOException {
        long size = 0;
        File fileList[] = f.listFiles();
        // Recurses into each subdirectory and adds every file's size; directory entries themselves
        // add no bytes.
        for (int i = 0; i < fileList.length; i++) {
            if (fileList[i].isDirectory()) {
                size += getDirectoryBytes(fileList[i]);
            } else {
                size += getFileBytes(fileList[i]);
            }
        }
        return size;
    }
    private static String formatSize(long totalBytes) {
        // Units step by 1024 and keep two decimals, so 512 gives "512.00B" and 1536 bytes becomes
        // 1.5 KB, printed as "1.50KB"; zero is handled separately as "0B".
        DecimalFormat format = new DecimalFormat("#.00");
        String total = "";
        if(totalBytes != 0){
        	// 如果小于1kb
            if (totalBytes < 1024) {
            	total = format.format((double) totalBytes) + "B";
            	// 如果大于 1kb 小于1M
            } else if (totalBytes < 1024 * 1024) {
            	total = format.format((double) totalBytes / 1024) + "KB";
            	// 如果大于 1M 小于 1GB
            } else if (totalBytes < 1024 * 1024 * 1024) {
            	total = format.format((double) totalBytes / (1024 * 1024)) + "MB";
            	// 如果大于1G
            } else {
            	total = format.format((double) totalBytes / (1024 * 1024 * 1024)) + "GB";
            } 
        } else {
        	total = "0B";
        }
        return total;
    }
}
