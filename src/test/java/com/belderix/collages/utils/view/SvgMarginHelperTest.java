package com.belderix.collages.utils.view;

import android.app.Application;
import android.graphics.Path;
import android.graphics.Region;

import com.belderix.collages.model.Areas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileWriter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SvgMarginHelperTest {

    /**
     * A 100x100 mask in a full-size cell drawn at 100x100 px: the outline lies on the SVG's own
     * user units. It holds a triangle, a square rotated inside a translated group and
     * three quarters of a disc drawn by an arc.
     */
    @Test
    public void svgMaskOutline() throws Exception {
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
        area.setX2(1);
        area.setY2(1);

        Path path = new SvgMarginHelper(area, RuntimeEnvironment.getApplication()).getPath(100, 100);
        Region region = new Region();
        region.setPath(path, new Region(0, 0, 100, 100));

        assertTrue(region.contains(10, 10));
        assertFalse(region.contains(15, 30));
        assertTrue(region.contains(50, 70));
        assertFalse(region.contains(60, 52));
        assertTrue(region.contains(62, 3));
        assertFalse(region.contains(80, 15));
    }
}
