/*
 * Copies the image folder under the app's external Documents directory (the Constants.LOG_PIC_PATH
 * subfolder) into a backup folder at the root of shared external storage. copyApkAndFiles creates
 * the backup folder and hands off to copyFolder. copyFolder walks the source recursively, mirrors
 * each subdirectory and streams each regular file across, and returns false at the first entry it
 * cannot copy.
 */
package com.taltevia.photoalbum_camera.util;

import android.content.Context;
import android.os.Environment;

import com.pudding.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class ImageMoveUtil {

    public void copyApkAndFiles(Context context) {
        File targetFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "Zengge2_ImgBackUp");
        if (!targetFile.exists()) {
            targetFile.mkdirs();
        }

            copyFolder(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + File.separator + Constants.LOG_PIC_PATH, targetFile.getAbsolutePath());

    }

    /**
     * Returns true only when every entry was copied. A failure stops the walk and leaves a partial
     * copy behind. The source must be an existing directory: if list() returns null, the loop
     * throws, the catch handles it, and the method returns false.
     */
    public boolean copyFolder(String sourceFile, String targetFile) {
        try {
            File targetDir = new File(targetFile);
            if (!targetDir.exists()) {
                if (!targetDir.mkdirs()) {
                    return false;
                }
            }

            String[] names = new File(sourceFile).list();
            File temp = null;
            for (String s : names) {

                // Joins with a separator only when the source path lacks a trailing one, so "a/"
                // and "a" both resolve to "a/x".
                if (sourceFile.endsWith(File.separator)) {
                    temp = new File(sourceFile + s);
                } else {
                    temp = new File(sourceFile + File.separator + s);
                }

                // A subdirectory is copied by recursion into the matching target subpath. A false
                // from any depth is passed straight up.
                if (temp.isDirectory()) {

                    String deepFileSource = sourceFile + File.separator + s;
                    String deepFileTarget = targetFile + File.separator + s;
                    if (!copyFolder(deepFileSource, deepFileTarget)) {
                        return false;
                    }
                } else {
                    if (!temp.exists()) {
                        return false;
                    }

                    if (!temp.isFile()) {
                        return false;
                    }

                    if (!temp.canRead()) {
                        return false;
                    }

                    // Copies in 1024-byte chunks. FileOutputStream truncates any existing target
                    // file with the same name, so earlier backups are overwritten rather than
                    // appended.
                    byte[] bytes = new byte[1024];
                    try (FileInputStream input = new FileInputStream(temp);
                         FileOutputStream output = new FileOutputStream(targetFile + File.separator + temp.getName())) {
                        int len = -1;
                        while ((len = input.read(bytes)) != -1) {
                            output.write(bytes, 0, len);
                        }
                        output.flush();
                    }
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
