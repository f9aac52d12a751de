/*
 * Robolectric tests of two utilities: ImageMoveUtil, which copies the app's picture folder tree
 * into a backup folder on external storage, and LogUtil, whose logging depends on a switch and
 * which formats each message with the caller's class name.
 */
package com.taltevia.photoalbum_camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import com.pudding.Constants;
import com.taltevia.photoalbum_camera.util.ImageMoveUtil;
import com.taltevia.photoalbum_camera.util.LogUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PhotoAlbumUtilTest {

    @Test
    public void picturesFolderTreeIsCopiedToTheBackup() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File pictures = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), Constants.LOG_PIC_PATH);
        // A 3000-byte file at the top and a one-byte file two folders down check both that sizes
        // survive the copy and that subfolders are copied recursively.
        new File(pictures, "2026/12").mkdirs();
        Files.write(new File(pictures, "a.jpg").toPath(), new byte[3000]);
        Files.write(new File(pictures, "2026/12/b.jpg").toPath(), "b".getBytes());
        new ImageMoveUtil().copyApkAndFiles(app);
        File backup = new File(Environment.getExternalStorageDirectory(), "Zengge2_ImgBackUp");
        assertEquals(3000, new File(backup, "a.jpg").length());
        assertEquals("b", new String(Files.readAllBytes(new File(backup, "2026/12/b.jpg").toPath())));

        // copyFolder returns false when the source folder does not exist.
        assertFalse(new ImageMoveUtil().copyFolder(new File(pictures, "missing").getPath(), backup.getPath()));
    }

    @Test
    public void logUtilLogsOnlyWhileSwitchedOn() {
        // This call happens while the switch is still off, so it must not reach the log; only the
        // error call below is counted.
        LogUtil.d(PhotoAlbumUtilTest.class, "hidden");
        LogUtil.setLogSwitch(true);
        LogUtil.e(PhotoAlbumUtilTest.class, "shown");
        // The switch is turned off again so that later code starts with logging off.
        LogUtil.setLogSwitch(false);
        assertEquals(1, ShadowLog.getLogsForTag(LogUtil.TAG).size());
        // The message wraps the caller's simple class name and the text in 【】 brackets after a
        // fixed arrow prefix.
        assertEquals("---->>>>:【PhotoAlbumUtilTest】【shown】", ShadowLog.getLogsForTag(LogUtil.TAG).get(0).msg);
        assertTrue(ShadowLog.getLogsForTag(LogUtil.TAG).get(0).type == android.util.Log.ERROR);
    }
}
