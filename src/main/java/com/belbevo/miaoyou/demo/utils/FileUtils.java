/*
 * Reads a text file line by line in the given charset into a list, and returns null on any I/O
 * failure, which includes a missing file or an unknown charset.
 */
package com.belbevo.miaoyou.demo.utils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件工具
 */
public final class FileUtils {

    private FileUtils() {
    }

    /** 按行读取文件，读取失败返回 null */
    public static List<String> readFileToList(String path, String charset) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), charset));
            List<String> lines = new ArrayList<>();
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips line terminators, so an empty file gives an empty list rather
                // than null.
                lines.add(line);
            }
            return lines;
        } catch (IOException e) {
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    // the lines are already read
                }
            }
        }
    }
}
