/*
 * Robolectric tests that drive the photo album widgets with real PNG files written to a temporary
 * folder: the preview popup's pager, the folder-list popup, an auto-loading RecyclerView and a
 * ListImageView fed by an ImageLoader. Each test starts from the plain Activity built in setUp. It
 * writes pictures with picture(), looks up views by resource-id name with find(), and waits for
 * background image loading with await(). await() alternates real sleeps with advancing the main
 * Looper, so results posted back from loader threads get delivered.
 */
package com.taltevia.photoalbum_camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltevia.photoalbum_camera.photoalbum.bean.ImageFloderDir;
import com.taltevia.photoalbum_camera.photoalbum.util.ImageLoader;
import com.taltevia.photoalbum_camera.photoalbum.util.XLinearLayoutManager;
import com.taltevia.photoalbum_camera.photoalbum.view.ListImageDirPopupWindow;
import com.taltevia.photoalbum_camera.photoalbum.view.PreviewPopupWindow;
import com.taltevia.photoalbum_camera.photoalbum.view.widget.AutoLoadRecyclerView;
import com.taltevia.photoalbum_camera.photoalbum.view.widget.ListImageView;
import com.taltevia.widget.RecyclerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PhotoAlbumTest {
    /**
     * TemporaryFolder gives each test a fresh root directory and deletes it afterwards, so picture
     * files never carry over between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Activity activity;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so its window and decor
        // view exist for the later showAtLocation, showAtDropDownCenter and setContentView calls.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Writes a 400×300 picture filled with one colour and returns its path; the name may hold a
     * subfolder, as in "Camera/1.png", so the parent directories are created first.
     */
    private String picture(String name, int color) throws Exception {
        File file = new File(folder.getRoot(), name);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so a pixel read back later equals the colour written here; the
            // getPixel assertions depend on this.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    private View find(View root, String idName) {
        // Ids are resolved by name at run time, so no generated R class is needed; getIdentifier
        // gives 0 for a name it does not know.
        return root.findViewById(activity.getResources().getIdentifier(idName, "id", activity.getPackageName()));
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 300 rounds of 10 ms, about 3 s of wall time; each round also moves the main
        // Looper's clock 10 ms so messages posted from worker threads run.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        // Checked once more so a condition that never came true fails with "timed out" instead of
        // passing silently.
        assertTrue("timed out", condition.getAsBoolean());
    }

    @Test
    public void previewPagesCountsTogglesAndRecycles() throws Exception {
        // Two pictures give the pager two pages, so the page counter starts at "1/2".
        List<String> paths = Arrays.asList(picture("a.png", Color.RED), picture("b.png", Color.BLUE));
        PreviewPopupWindow preview = new PreviewPopupWindow(activity, paths);
        List<String> toggles = new ArrayList<>();
        preview.setOnImageSelectedStatus((path, unselected) -> toggles.add(path + " " + unselected));
        View content = preview.getContentView();
        TextView tag = (TextView) find(content, "mixsdk_bigimg_list_tag");
        ViewPager pager = (ViewPager) find(content, "mixsdk_viewpager");
        assertEquals("1/2", tag.getText().toString());
        assertEquals(2, pager.getChildCount());
        // The ViewPager in use hides every page but the current one with GONE, so visibility shows
        // which page is current.
        assertEquals(View.VISIBLE, pager.getChildAt(0).getVisibility());
        assertEquals(View.GONE, pager.getChildAt(1).getVisibility());
        // setCurrentItem fires onPageSelected, and the next assertion shows the popup updating its
        // counter from that call.
        pager.setCurrentItem(1);
        assertEquals("2/2", tag.getText().toString());
        assertEquals(View.VISIBLE, pager.getChildAt(1).getVisibility());

        ImageView select = (ImageView) find(pager.getChildAt(1), "mixsdk_iv_img_select");
        select.performClick();
        select.performClick();
        // Two clicks on the second page's mark each report that page's path, first with true and
        // then with false, so a click toggles the state and reports it every time.
        assertEquals(Arrays.asList(paths.get(1) + " true", paths.get(1) + " false"), toggles);

        // Page 0 shows a.png, so pixel (10, 10) is red; the bitmap is kept so it can be checked
        // after dismiss.
        Bitmap shown = ((BitmapDrawable) ((ImageView) find(pager.getChildAt(0), "mixsdk_big_imageview")).getDrawable()).getBitmap();
        assertEquals(Color.RED, shown.getPixel(10, 10));
        // The popup is shown first so that dismiss runs on a popup that is actually showing.
        preview.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        preview.dismiss();
        assertTrue(shown.isRecycled());
    }

    @Test
    public void folderListLoadsThumbnailsReportsTapsAndToggles() throws Exception {
        List<ImageFloderDir> folders = new ArrayList<>();
        // Two folders, each holding one green picture in its own subfolder of the temporary root,
        // with a count of 1.
        for (String name : new String[]{"Camera", "Screenshots"}) {
            ImageFloderDir dir = new ImageFloderDir();
            dir.setDir(new File(folder.getRoot(), name).getPath());
            dir.setFirstImagePath(picture(name + "/1.png", Color.GREEN));
            dir.setCount(1);
            folders.add(dir);
        }
        ListImageDirPopupWindow popup = new ListImageDirPopupWindow(activity, folders);
        View content = popup.getContentView();
        RecyclerView list = (RecyclerView) find(content, "mixsdk_recycleview");
        // Right after construction the loading panel is visible and the list hidden; thumbnails
        // load in the background, and the test waits for the list to appear.
        assertEquals(View.VISIBLE, find(content, "mixsdk_rlay_loading").getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        await(() -> list.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, find(content, "mixsdk_rlay_loading").getVisibility());
        assertEquals(2, list.getAdapter().getItemCount());
        // The list's first child is treated as the container of the rows, in the order of the
        // folders list, so row 1 is "Screenshots".
        ViewGroup items = (ViewGroup) list.getChildAt(0);
        assertEquals("Screenshots", ((TextView) find(items.getChildAt(1), "mixsdk_tv_dir_name")).getText().toString());
        // The source picture is 400 px wide but the thumbnail is 100 px, so the popup loads folder
        // images scaled down.
        assertEquals(100, ((BitmapDrawable) ((ImageView) find(items.getChildAt(1), "mixsdk_iv_dir_img")).getDrawable()).getBitmap().getWidth());

        List<ImageFloderDir> chosen = new ArrayList<>();
        popup.setOnImageDirSelected(chosen::add);
        // Tapping row 1 hands the same ImageFloderDir object to the listener, not a copy.
        items.getChildAt(1).performClick();
        assertEquals(Arrays.asList(folders.get(1)), chosen);

        View anchor = activity.getWindow().getDecorView();
        popup.showAtDropDownCenter(anchor);
        assertTrue(popup.isShowing());
        // showAtDropDownCenter toggles: the first call shows the popup and a second call on the
        // showing popup dismisses it.
        popup.showAtDropDownCenter(anchor);
        assertFalse(popup.isShowing());
    }

    /**
     * Records the order of pause and resume calls, then passes each call on to ImageLoader so
     * loading behaves as usual.
     */
    private static class RecordingLoader extends ImageLoader {
        final List<String> calls = new ArrayList<>();

        @Override
        public void pause() {
            calls.add("pause");
            super.pause();
        }

        @Override
        public void resume() {
            calls.add("resume");
            super.resume();
        }
    }

    @Test
    public void autoLoadAsksForMoreOnceNearTheEndAndPausesItsLoader() {
        // Twenty rows of 100 px in a 500 px high list give 2000 px of content, so the furthest
        // scroll is 1500.
        AutoLoadRecyclerView list = new AutoLoadRecyclerView(activity);
        list.setLayoutManager(new XLinearLayoutManager(activity));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            public int getItemCount() {
                return 20;
            }

            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View item = new View(activity);
                item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(item) { };
            }

            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }
        });
        activity.setContentView(list, new FrameLayout.LayoutParams(400, 500));
        shadowOf(Looper.getMainLooper()).idle();
        int[] loads = {0};
        list.setLoadMoreListener(() -> loads[0]++);
        // At 1000 the view reaches 1500 of the 2000 px and nothing is requested.
        list.scrollTo(0, 1000);
        assertEquals(0, loads[0]);
        list.scrollTo(0, 1400);
        // Reaching 1400 and then 1500 produces a single request, because another one is not asked
        // for until loadFinish is called.
        list.scrollTo(0, 1500);
        assertEquals(1, loads[0]);
        // loadFinish clears the pending request; scrolling back to 1300 and then forward to 1450
        // asks again, making two.
        list.loadFinish(null);
        list.scrollTo(0, 1300);
        list.scrollTo(0, 1450);
        assertEquals(2, loads[0]);

        RecordingLoader loader = new RecordingLoader();
        // The expected list below requires one pause/resume pair from the drag and another from
        // the fling.
        list.setOnPauseListenerParams(loader, true, true);
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 100, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200, 300, 0));
        // The finger holds still for 490 ms before lifting, so the drag ends with little release
        // speed.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, 200, 300, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 510, MotionEvent.ACTION_UP, 200, 300, 0));
        list.fling(3000);
        // One second of Looper time lets the fling run out and the scroll come to rest.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("pause", "resume", "pause", "resume"), loader.calls);
    }

    @Test
    public void listImageViewShowsItsPathWhileAttached() throws Exception {
        String path = picture("c.png", Color.YELLOW);
        ImageLoader loader = new ImageLoader();
        ListImageView shown = new ListImageView(activity);
        shown.setImageLoader(loader);
        shown.setImagePath(path);
        activity.setContentView(shown);
        // The load starts only once the view is attached by setContentView, and it finishes on
        // another thread, hence the wait.
        await(() -> shown.getDrawable() != null);
        assertEquals(Color.YELLOW, ((BitmapDrawable) shown.getDrawable()).getBitmap().getPixel(1, 1));

        ListImageView dropped = new ListImageView(activity);
        dropped.setImageLoader(loader);
        dropped.setImagePath(picture("d.png", Color.CYAN));
        // The loader is paused while the second view is attached and then replaced, so that view
        // is detached before any loading can run.
        loader.pause();
        activity.setContentView(dropped);
        activity.setContentView(new View(activity));
        // Even after resuming and waiting, the detached view gets no drawable, while the view
        // loaded earlier keeps its image.
        loader.resume();
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(dropped.getDrawable());
        assertNotNull(shown.getDrawable());
    }
}
