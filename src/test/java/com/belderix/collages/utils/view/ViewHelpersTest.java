/*
 * Robolectric unit tests that build each view helper directly on the plain Application, so none of
 * the app's own startup code runs. Each test feeds a helper exact input, such as an SVG file,
 * padding and progress, or hand-built touch events, and checks one number or property of the
 * result against a value worked out by hand. The touch helper builds multi-pointer events with
 * pointer ids equal to their index, which the scroller and gesture controller tests share.
 */
package com.belderix.collages.utils.view;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Region;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.belderix.collages.model.Areas;
import com.belderix.collages.utils.Utils;
import com.belderix.collages.utils.controller.MatrixControllerSingleAction;
import com.belderix.collages.utils.view.scroller.ScrollerController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileWriter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * The helpers that the editor's and share screen's views rest on: the SVG mask outline, the seek
 * and progress bars, the scroller, the single-action gesture controller, links and gallery saves.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewHelpersTest {

    /**
     * A 100x100 mask in a full-size cell drawn at 100x100 px: the outline lies on the SVG's own
     * user units. It holds a triangle, a square rotated inside a translated group and
     * three quarters of a disc drawn by an arc.
     */
    @Test
    public void svgMaskOutline() throws Exception {
        // Three shapes: a triangle with a 40-unit leg, a 20-unit square turned 45 degrees at (50,
        // 50), and an arc of radius 10 from (70, 10) to (80, 0).
        File file = File.createTempFile("mask", ".svg");
        FileWriter writer = new FileWriter(file);
        writer.write("<svg xmlns=\"http://www.w3.org/2000/svg\">"
                + "<path d=\"M0 0 L40 0 L0 40 Z\"/>"
                + "<g transform=\"translate(50,50)\"><rect width=\"20\" height=\"20\" transform=\"rotate(45)\"/></g>"
                + "<path d=\"M70 10 A10 10 0 1 1 80 0 Z\"/>"
                + "</svg>");
        writer.close();
        Areas.Area area = new Areas.Area();
        area.setAreaType("svgMask");
        area.setSvgMask(file.getPath());
        area.setSvgWidth(100);
        area.setSvgHeight(100);
        // The area spans the cell's full 0 to 1 range, so the 100-unit SVG maps one to one onto
        // the 100-pixel outline.
        area.setX2(1);
        area.setY2(1);

        Path path = new SvgMarginHelper(area, RuntimeEnvironment.getApplication()).getPath(100, 100);
        Region region = new Region();
        // The clip keeps the region to the 100 by 100 cell the outline was drawn for.
        region.setPath(path, new Region(0, 0, 100, 100));

        // Inside the triangle means x + y below 40: (10, 10) sums to 20 and is in, while (15, 30)
        // sums to 45 and is out.
        assertTrue(region.contains(10, 10));
        assertFalse(region.contains(15, 30));
        // The turned square is a diamond from (50, 50) down to about (50, 78.3), so (50, 70) is
        // in, while (60, 52) lies above its upper-right edge.
        assertTrue(region.contains(50, 70));
        assertFalse(region.contains(60, 52));
        // The arc's centre is (70, 0); (62, 3) is about 8.5 from it, inside radius 10, while (80,
        // 15) is about 18 away.
        assertTrue(region.contains(62, 3));
        assertFalse(region.contains(80, 15));
    }

    /** A bar drawn from its centre puts the thumb at the progress, left of the centre too. */
    @Test
    public void seekBarFromCenterDrawsTheThumbAtTheProgress() {
        CustomSeekBar bar = new CustomSeekBar(RuntimeEnvironment.getApplication());
        bar.isFromCenter = true;
        bar.setPadding(10, 0, 10, 0);
        bar.setMax(100);
        bar.setProgress(25);
        // Padding of 10 on each side of 220 leaves a 200-pixel track from x = 10, so 25 of 100
        // puts the thumb at 10 + 50 = 60, left of the centre at 110.
        bar.layout(0, 0, 220, 40);
        bar.draw(new Canvas(Bitmap.createBitmap(220, 40, Bitmap.Config.ARGB_8888)));
        assertEquals(60, bar.getThumb().getBounds().centerX(), 1);
    }

    /** A progress bar lower than its pattern tile still draws. */
    @Test
    public void progressBarLowerThanItsPatternDraws() {
        ProgressBarAnimated bar = new ProgressBarAnimated(RuntimeEnvironment.getApplication());
        bar.setMax(100);
        bar.setProgress(50);
        // One pixel high is lower than the pattern tile; the test passes if drawing completes
        // without throwing.
        bar.layout(0, 0, 300, 1);
        bar.draw(new Canvas(Bitmap.createBitmap(300, 1, Bitmap.Config.ARGB_8888)));
    }

    private static MotionEvent touch(int action, float... xy) {
        // Coordinates come as x, y pairs, so four floats make two pointers with ids 0 and 1.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // The trailing arguments are meta and button state 0, precisions of 1, and device, edge
        // flags, source and flags all 0.
        return MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** The content follows a finger dragged down, as a fling down moves it. */
    @Test
    public void scrollerFollowsAVerticalDrag() {
        final float[] shift = new float[1];
        ScrollerController scroller = new ScrollerController(RuntimeEnvironment.getApplication()) {
            @Override
            protected void onMoveEnd() {
            }

            @Override
            protected void onShiftTo(float delta) {
                // Deltas are summed so the test sees the total movement the scroller reported.
                shift[0] += delta;
            }
        };
        scroller.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 50, 50));
        scroller.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 50, 150));
        // A drag from y = 50 to y = 150 should shift the content by the full 100.
        assertEquals(100, shift[0], 0.01);
    }

    /** A two-finger rotation that a parent cancels leaves the next drag free to move the item. */
    @Test
    public void dragAfterACancelledRotationMoves() {
        MatrixControllerSingleAction controller = new MatrixControllerSingleAction(RuntimeEnvironment.getApplication());
        controller.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        // The pointer index is shifted into the action bits, so this is the second finger going
        // down at (100, 200).
        controller.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 100, 100, 200));
        // The fingers move 30 px in opposite directions along x, which turns the pair rather than
        // dragging it.
        controller.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 130, 100, 70, 200));
        controller.onTouchEvent(touch(MotionEvent.ACTION_CANCEL, 130, 100, 70, 200));
        float[] before = new float[9];
        // The matrix after the cancel is the baseline, so only the later drag is measured.
        controller.matrix.getValues(before);

        controller.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        controller.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 150, 100));
        controller.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 200, 100));
        controller.onTouchEvent(touch(MotionEvent.ACTION_UP, 200, 100));
        float[] after = new float[9];
        controller.matrix.getValues(after);
        // The single finger moves from x = 100 to x = 200, so the translation must grow by exactly
        // 100.
        assertEquals(before[Matrix.MTRANS_X] + 100, after[Matrix.MTRANS_X], 0.01);
    }

    /** A link keeps the case of its path and query. */
    @Test
    public void browserOpensTheLinkAsGiven() {
        final Intent[] started = new Intent[1];
        // The wrapper captures the intent instead of starting a browser.
        Utils.showBrowser("www.example.com/Pics?Id=AbC", new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public void startActivity(Intent intent) {
                started[0] = intent;
            }
        });
        // The scheme is added in front of a link that has none, while the mixed case in the path
        // and query is left as given.
        assertEquals("http://www.example.com/Pics?Id=AbC", started[0].getDataString());
    }

    /** Saving to the gallery leaves no file of the app open. */
    @Test
    public void savedGalleryImageIsClosed() throws Exception {
        File saved = Utils.saveImageToGallery(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888),
                RuntimeEnvironment.getApplication());
        // Each entry in this process's descriptor table resolves to the file it has open, so a
        // match with the saved file would mean it was never closed.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            assertNotEquals(saved.getCanonicalPath(), fd.getCanonicalPath());
        }
    }
}
