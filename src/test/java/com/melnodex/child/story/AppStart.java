/*
 * Boots the whole app under Robolectric with native rendering on a 360 by 640 dp xhdpi screen. It
 * lets the main looper run for three seconds of wall time, then reads the finished view tree
 * twice: once to gather the visible texts and once to draw it into a bitmap.
 */
package com.melnodex.child.story;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnodex.child.story.ui.activity.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: runs the backend stand-in, launches MainActivity, prints the texts the home screen
 * shows and saves a picture of it to target/start-screen.png. Run with -Dtest=AppStart (it is
 * not part of the default test run).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    /** Before the application is created, so its config request in App.onCreate reaches it. */
    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The condition only turns true once three seconds have passed. Until then await keeps
        // idling the main looper, so background replies can post their results, and it stays under
        // await's ten-second limit.
        long end = System.currentTimeMillis() + 3000;
        TestSupport.await(() -> System.currentTimeMillis() > end);

        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("Home screen shows:" + texts);

        // The bitmap takes the laid-out decor view's size, 720 pixels wide here since xhdpi
        // doubles 360 dp. A view not yet laid out would give zero, and createBitmap would throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath());
    }

    /**
     * Walks the tree depth-first, parents before children. A view that is not VISIBLE is skipped
     * along with its whole subtree, and buttons count because they are TextViews.
     */
    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
