/*
 * Creates a file together with any missing parent directories, or returns the file if it already
 * exists.
 */
package com.fensario.net;

import com.fensario.net.utils.Logger;

import java.io.File;
import java.io.IOException;

public class FileUtils {

    /**
     * 创建文件，父目录不存在时一并创建
     */
    public static boolean createFile(File file) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // If the directories can't be made, createNewFile below throws an IOException.
            parent.mkdirs();
        }
        // Returns false when the file already exists.
        return file.createNewFile();
    }

    /**
     * 返回路径对应的文件，不存在时创建；创建失败返回null
     */
    public static File getAccessFileOrCreate(String path) {
        File file = new File(path);
        try {
            if (!file.exists()) {
                createFile(file);
            }
            // The File is returned whether or not it was created just now. Only an IOException
            // gives null.
            return file;
        } catch (IOException e) {
            Logger.e("FileUtils", "create " + path + " failed " + e);
            return null;
        }
    }
}
