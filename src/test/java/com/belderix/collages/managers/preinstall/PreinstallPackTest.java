/*
 * Checks the bundled content pack end to end: the first-start unpack must leave a folder per
 * content type that the collage loader and the background, frame, filter and sticker factories can
 * read, with each factory's group count, order and SKU pinned. The private force-unpack method is
 * reached by reflection so no server fetch runs. A second test unpacks a tiny archive with one
 * empty entry and checks that Unzip leaves no task scheduled on the main looper.
 */
package com.belderix.collages.managers.preinstall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.belderix.collages.model.Areas;
import com.belderix.collages.ui.edit.backgrounds.BackgroundFactory;
import com.belderix.collages.ui.edit.backgrounds.BackgroundGroup;
import com.belderix.collages.ui.edit.filters.FiltersFactory;
import com.belderix.collages.ui.edit.filters.applay.model.FilterGroup;
import com.belderix.collages.ui.edit.frames.FrameGroup;
import com.belderix.collages.ui.edit.frames.FramesFactory;
import com.belderix.collages.ui.edit.stickers.SvgGroup;
import com.belderix.collages.ui.edit.stickers.model.StickersFactory;
import com.belderix.collages.ui.home.autocollage.CollagesLoaderSynch;
import com.belderix.collages.utils.SettingsApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PreinstallPackTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void preinstalledPackUnpacksIntoTheTreeTheFactoriesRead() throws Exception {
        // The first-start unpack only: startPreinstall() goes on to fetch updates from the server.
        Method force = PreinstallManager.class.getDeclaredMethod("startPreinstalForce");
        // The method is private, so access is opened first; anything it throws arrives wrapped in
        // an InvocationTargetException and fails the test.
        force.setAccessible(true);
        force.invoke(new PreinstallManager(context));

        assertTrue(new SettingsApp(context).getPreinstallSuccess());
        assertTrue(new PreinstallManager(context).isPresinstalExist());
        // No sync.0.zip may remain in the resources folder once the unpack is done.
        assertFalse(new FileManager(context).getResourcesFile("sync.0.zip").exists());
        String result = new FileManager(context).getResourcesResultFolder();
        // The result folder path must end with a separator, since each type name is appended
        // straight onto it; every type needs an order.json and a config.json in its folder named
        // 2.
        for (String type : new String[]{"collages", "backgrounds", "frames", "filters", "stickers"}) {
            assertTrue(type, new File(result + type + "/order.json").exists());
            assertTrue(type, new File(result + type + "/2/config.json").exists());
        }

        // the home jobs read the collages; the svgMask path is rewritten to the unpacked file
        Areas.Area mask = CollagesLoaderSynch.loadCollages(context).get(0).getCollages().get(5).getAreas().get(0);
        assertEquals("svgMask", mask.getAreaType());
        assertTrue(new File(mask.getSvgMask()).exists());

        List<BackgroundGroup> backgrounds = BackgroundFactory.getBackground(context);
        // Two background groups: the first with two items and the second tied to a pack SKU.
        assertEquals(2, backgrounds.size());
        assertEquals(2, backgrounds.get(0).getItems().size());
        assertEquals("belderix_backgrounds_pack_1", backgrounds.get(1).getSku());

        List<FrameGroup> frames = FramesFactory.getFrameGroups(context);
        assertEquals(2, frames.size());
        assertEquals(2, frames.get(0).getItems().size());
        assertEquals("belderix_frames_pack_1", frames.get(1).getSku());

        // The "original" group comes first.
        List<FilterGroup> filters = FiltersFactory.getFilterGroups(context);
        // With the original group at index 0, the pack's filter groups sit at 1 and 2.
        assertEquals(3, filters.size());
        assertEquals(3, filters.get(1).getFilters().size());
        assertTrue(new File(filters.get(1).getCoverUrl()).exists());
        assertEquals("belderix_filters_pack_1", filters.get(2).getProductSku());

        List<SvgGroup> stickers = new StickersFactory(context).getStickers();
        assertEquals(2, stickers.size());
        assertEquals(4, stickers.get(0).getItems().size());
        assertTrue(new File(stickers.get(0).getCover()).exists());
        assertEquals("belderix_stickers_pack_1", stickers.get(1).getSystemName());
    }

    @Test
    public void unpackProgressStopsWhenTheArchiveIsUnpacked() throws Exception {
        // an update whose only file is empty, so its progress has no total to reach
        File zip = new File(context.getCacheDir(), "sync.7.zip");
        // The entry name carries the sync.7/ folder, and the check below expects it under the
        // cache folder beside the archive.
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        out.putNextEntry(new ZipEntry("sync.7/empty.txt"));
        out.closeEntry();
        out.close();
        new Unzip(context, true).unzip(zip);
        assertTrue(new File(context.getCacheDir(), "sync.7/empty.txt").exists());

        // A second of virtual time runs every progress post due by then; a
        // getNextScheduledTaskTime of Duration.ZERO means the queue is empty, so no update keeps
        // rescheduling itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }
}
