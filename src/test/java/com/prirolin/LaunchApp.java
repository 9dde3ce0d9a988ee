/*
 * Launches the app's first screen under Robolectric with native graphics, as a tool rather than a
 * check. It lets the start screen's delayed work run, builds whatever activity that screen
 * started, prints its view tree and saves a PNG of it. launch drives the run, dump writes the
 * indented tree to standard output, and screenshot draws the decor view into a bitmap. The output
 * path can be overridden with the screenshot system property.
 */
package com.prirolin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prirolin.activity.AppStart;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Not a unit test (surefire does not pick up this name): RunApp runs it. Builds AppStart as the
 * system would, lets the splash run, follows the activity it starts and prints that screen's view
 * tree, then writes a screenshot (target/screenshot.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    @SuppressWarnings("unchecked")
    public void launch() throws Exception {
        Activity splash = Robolectric.buildActivity(AppStart.class).setup().get();
        // 2100 ms of virtual looper time lets work that AppStart posts within that span run,
        // including the start of the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The next screen's class is read from the intent's component, so the tool follows
        // whichever activity AppStart chose.
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        // visible attaches the window, so the views are measured and laid out with real sizes for
        // the dump and the picture.
        Activity activity = Robolectric.buildActivity(screen, next).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        View root = activity.getWindow().getDecorView();
        System.out.println("Started " + activity.getClass().getName() + " from " + splash.getClass().getName()
                + " in " + activity.getApplication().getClass().getName()
                + ", window " + root.getWidth() + "x" + root.getHeight());
        dump(root, 0);
        screenshot(root, new File(System.getProperty("screenshot", "target/screenshot.png")));
    }

    private static void screenshot(View root, File file) throws IOException {
        // The bitmap takes the decor view's laid-out size; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Creates the parent folders, resolving a relative path against the working directory
        // first.
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    /**
     * Prints one line per view, indented two spaces per level, then recurses into the children in
     * order.
     */
    private static void dump(View v, int depth) {
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < depth; i++) {
            line.append("  ");
        }
        line.append(v.getClass().getName());
        if (v.getId() != View.NO_ID) {
            try {
                line.append(" @id/").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (Resources.NotFoundException e) {
                // An id missing from the resources is printed in hex instead of ending the dump.
                line.append(" #").append(Integer.toHexString(v.getId()));
            }
        }
        // Bounds read [left,top widthxheight], relative to the parent.
        line.append(" [").append(v.getLeft()).append(',').append(v.getTop()).append(' ')
                .append(v.getWidth()).append('x').append(v.getHeight()).append(']');
        if (v.getVisibility() != View.VISIBLE) {
            line.append(v.getVisibility() == View.GONE ? " GONE" : " INVISIBLE");
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            line.append(" \"").append(((TextView) v).getText()).append('"');
        }
        System.out.println(line);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), depth + 1);
            }
        }
    }
}
