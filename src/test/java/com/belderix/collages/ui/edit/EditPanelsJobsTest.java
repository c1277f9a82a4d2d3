/*
 * Robolectric tests that open each editor panel the way a user would and then check what the
 * editor's render objects hold. startEditor runs before every test and hands each one a fresh
 * editor activity. The helpers send raw touches and clicks and then let a fixed number of
 * Host.waitFor steps pass, or wait on a condition, so work the app has posted can finish. Panel
 * tests read the list adapters. Cell tests go through the arc menu, and a tapped cell's index
 * matches its index in areas(). The purchase tests set store prices, answer the store screen as
 * unpaid and then check that back or closing the drawer removes the paid choice.
 */
package com.belderix.collages.ui.edit;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.vending.billing.BillingActivity;
import com.android.vending.billing.BillingService;
import com.belderix.collages.Host;
import com.belderix.collages.R;
import com.belderix.collages.managers.purchases.PurchaseManager;
import com.belderix.collages.managers.purchases.UpdatePurchases;
import com.belderix.collages.model.Areas;
import com.belderix.collages.ui.edit.backgrounds.BackgroundItem;
import com.belderix.collages.ui.edit.backgrounds.BackgroundsAdapter;
import com.belderix.collages.ui.edit.filters.FilterAdapter;
import com.belderix.collages.ui.edit.filters.applay.model.Effect;
import com.belderix.collages.ui.edit.filters.applay.model.Filter;
import com.belderix.collages.ui.edit.frames.FrameAdapter;
import com.belderix.collages.ui.edit.frames.FrameItem;
import com.belderix.collages.ui.edit.opengl.ArcLayout;
import com.belderix.collages.ui.edit.opengl.scene.types.AreaGl;
import com.belderix.collages.ui.edit.opengl.scene.types.FrameBufferRender;
import com.belderix.collages.ui.edit.stickers.GroupView;
import com.belderix.collages.ui.edit.stickers.StickersShopActivity;
import com.belderix.collages.ui.edit.stickers.SvgGroup;
import com.belderix.collages.ui.edit.stickers.SvgListPanel;
import com.belderix.collages.ui.home.autocollage.CollagesLoaderSynch;
import com.belderix.collages.ui.picker.model.Image;
import com.belderix.collages.utils.Utils;
import com.belderix.collages.utils.view.CustomDiscreteSeekBar;
import com.belderix.collages.utils.view.CustomDiscreteSeekBarShadows;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The editor's panels, each opened as the user opens it, on the pack's first two-cell layout
 * (left and right half) holding a red and a blue photo. The test draws the frames the GL thread
 * would draw.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditPanelsJobsTest {
    /**
     * Set as the store price of every paid pack in storePrices; the banner text must contain it.
     */
    private static final String PRICE = "$0.99";
    /**
     * System name of the paid sticker group, compared with each shop tile's and pager page's
     * group.
     */
    private static final String PAID_STICKERS = "belderix_stickers_pack_1";
    /**
     * A new editor for each test, started in startEditor; every helper reads its views and render
     * state from here.
     */
    private EditActivityImpl activity;

    /**
     * The pack unpacked as on the home screen, then the editor started with the intent the app
     * builds for the picker's photos.
     */
    @Before
    public void startEditor() throws Exception {
        // Frames come when the clock reaches them, as on a device, so the looper goes idle while
        // the help panel's pin pulses on the first open of the editor.
        ShadowChoreographer.setPaused(true);
        // A frame arrives only once the clock has moved forward 16 ms, so waiting steps pass time
        // the way a device would.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        // Each test starts with no store prices unless it calls storePrices; the banner test
        // without prices depends on that.
        BillingService.resetForTest();
        Application app = RuntimeEnvironment.getApplication();
        // The layouts below are read from the pack, so it has to be unpacked first.
        Host.unpack();

        // The areas == null check keeps the first layout that has exactly two cells, not the last
        // one.
        Areas areas = null;
        for (Areas layout : CollagesLoaderSynch.loadCollages(app).get(0).getCollages()) {
            if (areas == null && layout.getAreas().size() == 2) {
                areas = layout;
            }
        }
        List<Image> images = new ArrayList<>();
        // Index 0 (red) fills the left cell and index 1 (blue) fills the right, matching
        // areas().get(0) and get(1).
        images.add(EditJobsTest.image(EditJobsTest.photo(Color.RED)));
        images.add(EditJobsTest.image(EditJobsTest.photo(Color.BLUE)));
        // show needs an activity to start from, so a plain one stands in for the picker; the
        // intent it starts is then read from its shadow.
        Activity picker = Robolectric.buildActivity(Activity.class).setup().get();
        EditActivityImpl.show(picker, areas, images);
        activity = Host.start(shadowOf(picker).getNextStartedActivity());
        EditJobsTest.openSurface(activity);
    }

    private void frame() {
        // Draws one frame on the test thread. Filter passes such as the grayscale one exist only
        // after a draw, so tests call this before reading them.
        activity.getEditGLSurfaceView().getRenderer().onDrawFrame(null);
    }

    private List<AreaGl> areas() {
        // Index 0 is the left cell and index 1 the right; cellMenu(1, ...) taps the right one.
        return activity.getEditGLSurfaceView().getSceneGL().getAreaGlObjects();
    }

    private static void touch(View view, int action, float x, float y) throws Exception {
        long time = SystemClock.uptimeMillis();
        // Down time and event time are the same and the meta state is 0. The event goes straight
        // to the view rather than through the window.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
        // The condition never holds, so the wait just lets one step pass for the work the touch
        // posted.
        Host.waitFor(() -> false, 1);
    }

    /** Slides a seek bar of the open panel to the given share of its width. */
    private View slide(int id, float share) throws Exception {
        View bar = activity.findViewById(id);
        float y = bar.getHeight() / 2f;
        // The finger goes down at the bar's middle and moves to the share. For example, 0.3 on a
        // 400 px bar moves from 200 to 120, and 1 ends on the right edge.
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y);
        touch(bar, MotionEvent.ACTION_MOVE, bar.getWidth() * share, y);
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() * share, y);
        return bar;
    }

    private void click(int id) throws Exception {
        activity.findViewById(id).performClick();
        // Two steps so the panel or change that the click posts can run.
        Host.waitFor(() -> false, 2);
    }

    /** Taps a tool of the editor and waits until its panel's list has loaded. */
    private RecyclerView openPanel(int tool) throws Exception {
        click(tool);
        return loadedList();
    }

    private RecyclerView loadedList() throws Exception {
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // Every panel shows its items in the same recycler_view, so this waits until the drawer is
        // open, the list is visible and at least one row is bound.
        Host.waitFor(() -> activity.isInEditMode() && list.getVisibility() == View.VISIBLE
                && list.getChildCount() > 0);
        return list;
    }

    /** Taps the cell, then the item of its menu; waits until the drawer holds the panel. */
    private void cellMenu(int cell, int item) throws Exception {
        View scene = activity.getEditGLSurfaceView();
        // cell is 0 or 1. For a 400 px wide scene, cell 1 gives x = 400 * 1.5 / 2 = 300, the
        // middle of the right half.
        float x = scene.getWidth() * (cell + 0.5f) / 2;
        float y = scene.getHeight() / 2f;
        touch(scene, MotionEvent.ACTION_DOWN, x, y);
        touch(scene, MotionEvent.ACTION_UP, x, y);
        final ArcLayout menu = activity.getArcMenu().getArcLayout();
        // Tapping an item while the arc is still opening could miss it, so this waits for it to be
        // fully open.
        Host.waitFor(() -> menu.isExpanded() && !menu.isAnimating());
        // item is a child index of the arc: 2 opens the filters, 3 the light sliders and 4 the
        // transform tools.
        menu.getChildAt(item).performClick();
        Host.waitFor(() -> activity.isInEditMode() && !menu.isAnimating());
    }

    private void tap(final RecyclerView list, final int position) throws Exception {
        // A row off screen has no view holder, so the list scrolls first and waits for it to be
        // bound. position is an adapter position, spacers included.
        list.scrollToPosition(position);
        Host.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        Host.waitFor(() -> false, 2);
    }

    /** Taps the filter of that name; the list shows one spacer before the filters. */
    private Filter tapFilter(String name) throws Exception {
        RecyclerView list = loadedList();
        List<Filter> filters = ((FilterAdapter) list.getAdapter()).getImages();
        for (int i = 0; i < filters.size(); i++) {
            if (filters.get(i).getName().equals(name)) {
                // The adapter position is i + 1 because of the leading spacer. A name with no
                // match ends the test with an AssertionError that carries the name.
                tap(list, i + 1);
                return filters.get(i);
            }
        }
        throw new AssertionError(name);
    }

    private Matrix matrix(AreaGl area) {
        // The live matrix object. rotateFlipAndScaleTheTappedPhoto keeps this reference and reads
        // it after each change, so it depends on the controller changing it in place.
        return area.getMatrixController().matrix;
    }

    @Test
    public void frameFromThePanelCoversTheCollage() throws Exception {
        RecyclerView list = openPanel(R.id.menu_border);
        // between two spacers: the empty frame, the free group's two frames, the paid group's two
        assertEquals(2 + 5, list.getAdapter().getItemCount());
        // The images list has no spacers, so its index 1 sits at adapter position 2, and position
        // 1 is the empty frame at images index 0.
        FrameItem item = ((FrameAdapter) list.getAdapter()).getImages().get(1);
        tap(list, 2);

        ImageView overlay = activity.getFrameRender();
        assertSame(item, overlay.getTag());
        Bitmap frame = ((BitmapDrawable) overlay.getDrawable()).getBitmap();
        // The frame bitmap is built as wide as the GL surface.
        assertEquals(Utils.getSurfaceSize(activity).width(), frame.getWidth());
        // Opaque near the corner and clear in the middle: the frame covers only the collage's
        // edges.
        assertNotEquals(Color.TRANSPARENT, frame.getPixel(1, 1));
        assertEquals(Color.TRANSPARENT, frame.getPixel(frame.getWidth() / 2, frame.getHeight() / 2));

        // Picking the empty frame clears the overlay's tag.
        tap(list, 1);
        assertNull(overlay.getTag());
    }

    /** A frame whose big picture is not in storage is drawn again when it is picked. */
    @Test
    public void frameWhoseBigPictureIsMissingIsMadeAgain() throws Exception {
        RecyclerView list = openPanel(R.id.menu_border);
        FrameItem item = ((FrameAdapter) list.getAdapter()).getImages().get(1);
        // as after the system has cleared the app's cache
        item.setFilePathBigGenerated(new File(activity.getCacheDir(), "frame-big").getPath());
        tap(list, 2);
        ImageView overlay = activity.getFrameRender();
        assertSame(item, overlay.getTag());
        // A bitmap as wide as the surface shows the frame was drawn again at full size.
        assertEquals(Utils.getSurfaceSize(activity).width(), ((BitmapDrawable) overlay.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void backgroundTakesTheTouchedColourThenAPattern() throws Exception {
        RecyclerView list = openPanel(R.id.menu_bucket);
        ImageView strip = (ImageView) activity.findViewById(R.id.color_picker);
        Bitmap palette = ((BitmapDrawable) strip.getDrawable()).getBitmap();
        // The touch is at the strip's right edge, and the expected colour is read from the palette
        // bitmap's last column.
        touch(strip, MotionEvent.ACTION_DOWN, strip.getWidth(), strip.getHeight() / 2f);
        touch(strip, MotionEvent.ACTION_UP, strip.getWidth(), strip.getHeight() / 2f);
        int colour = palette.getPixel(palette.getWidth() - 1, 0);
        assertNotEquals(Color.WHITE, colour);
        // Type 0 is a plain colour; after the pattern tap below it becomes 1.
        assertEquals(0, activity.getBackgroundRender().getBackgroundRenderData().getType());
        assertEquals(colour, activity.getBackgroundRender().getBackgroundRenderData().getColor());

        // the grid shows two spacers before the patterns
        final BackgroundItem item = ((BackgroundsAdapter) list.getAdapter()).getImages().get(0);
        tap(list, 2);
        assertEquals(1, activity.getBackgroundRender().getBackgroundRenderData().getType());
        assertSame(item, activity.getBackgroundRender().getBackgroundRenderData().getBackgroundItem());
        // one tile of the pattern, decoded at its share of the width (an even count of pixels)
        final int tile = Utils.getSurfaceSize(activity).width() / item.getGroupRepeatcount();
        Host.waitFor(() -> Math.abs(activity.getBackgroundRender().getImageWidth() - tile) <= 1);
    }

    @Test
    public void filterOnTheTappedPhotoAndItsMix() throws Exception {
        // The right cell, then the menu's third item, which opens the filters.
        cellMenu(1, 2);
        Filter mono = tapFilter("Mono");
        FrameBufferRender tapped = areas().get(1).getFrameBufferRender();
        FrameBufferRender other = areas().get(0).getFrameBufferRender();
        assertSame(mono, tapped.getFilterItem());
        assertNull(other.getFilterItem());
        // The grayscale pass is added only while drawing, so a frame is drawn before the filter
        // groups are checked.
        frame();
        assertTrue(hasGrayscale(tapped));
        assertFalse(hasGrayscale(other));

        // The bar starts at its middle and goes to 30% of its width, so the percent ends strictly
        // between 0 and 1.
        CustomDiscreteSeekBar mix = (CustomDiscreteSeekBar) slide(R.id.seekBar_mix, 0.3f);
        assertTrue(mix.getPercent() > 0 && mix.getPercent() < 1);
        // The blend weight is one minus the bar's percent; a percent of 0.3 gives 0.7. The
        // untapped cell stays at 0.
        assertEquals(1 - mix.getPercent(), tapped.getAlphaBlend(), 1e-6);
        assertEquals(0, other.getAlphaBlend(), 0);
    }

    private static boolean hasGrayscale(FrameBufferRender render) {
        // True as soon as any pass in the area's group is a grayscale filter.
        for (GPUImageFilter filter : render.getFilterGroup().getFilters()) {
            if (filter instanceof GPUImageGrayscaleFilter) {
                return true;
            }
        }
        return false;
    }

    /** The layers of a filter, turned a quarter and then flipped, all flip along one axis. */
    @Test
    public void turnedFilterLayersFlipAlike() {
        // Runs without the editor: a filter with two rotatable layers, turned once and then
        // flipped horizontally.
        Filter filter = new Filter();
        for (int i = 0; i < 2; i++) {
            Effect layer = new Effect();
            layer.setRotatable(true);
            filter.getEffects().add(layer);
        }
        filter.rotateLayers();
        filter.flipLayers(true);
        Effect first = filter.getEffects().get(0);
        Effect second = filter.getEffects().get(1);
        assertEquals(first.isLayerFlipHorizontal(), second.isLayerFlipHorizontal());
        assertEquals(first.isLayerFlipVertical(), second.isLayerFlipVertical());
    }

    @Test
    public void lightSlidersAdjustTheTappedPhoto() throws Exception {
        // The right cell's fourth menu item opens the light sliders.
        cellMenu(1, 3);
        FrameBufferRender render = areas().get(1).getFrameBufferRender();
        // Each bar is pushed to an end, and the values below are what those ends give: sun 0.25,
        // contrast 0.75, exposure 0.5, sharpness -0.5.
        slide(R.id.seekBar_sun, 1);
        slide(R.id.seekBar_contrast, 0);
        slide(R.id.seekBar_exposure, 1);
        slide(R.id.seekBar_sharper, 0);
        assertEquals(0.25f, render.getBrightness(), 1e-6);
        assertEquals(0.75f, render.getContrast(), 1e-6);
        assertEquals(0.5f, render.getExposure(), 1e-6);
        assertEquals(-0.5f, render.getSharp(), 1e-6);
        assertEquals(0, areas().get(0).getFrameBufferRender().getBrightness(), 0);

        // Tapping the sun label resets brightness to 0 and moves its bar back to the middle, 0.5.
        click(R.id.seekBar_sun_label);
        assertEquals(0, render.getBrightness(), 1e-6);
        assertEquals(0.5, ((CustomDiscreteSeekBarShadows) activity.findViewById(R.id.seekBar_sun)).getPercent(), 1e-6);
    }

    @Test
    public void rotateFlipAndScaleTheTappedPhoto() throws Exception {
        // The right cell's fifth menu item opens rotate, flip and scale.
        cellMenu(1, 4);
        Matrix matrix = matrix(areas().get(1));
        click(R.id.rotate_right);
        // A quarter turn, with a determinant of 1: the photo is turned, not resized.
        assertEquals(90, Math.abs(Math.toDegrees(Utils.getRotate(matrix))), 1e-3);
        assertEquals(1, determinant(matrix), 1e-3);

        click(R.id.flip_horizontal);
        // The flip makes the determinant negative while its size stays 1.
        assertEquals(-1, determinant(matrix), 1e-3);

        slide(R.id.seekBar_scale, 1);
        // |det| is the scale squared, so -4 means the bar's end doubles each axis and the flip
        // stays.
        assertEquals(-4, determinant(matrix), 1e-3);

        float[] before = new float[9];
        matrix.getValues(before);
        slide(R.id.seekBar_rotate, 1);
        float[] after = new float[9];
        matrix.getValues(after);
        // a quarter of a turn's half: the bar's right half turns by 45 degrees
        assertEquals(Math.sqrt(2), Math.abs(after[Matrix.MSCALE_X]), 1e-3);
        // At 90 degrees the cosine is 0, so MSCALE_X starts at 0. A further 45 degrees at scale 2
        // gives 2 * cos 45 = sqrt(2).
        assertEquals(0, before[Matrix.MSCALE_X], 1e-3);
        // Only the tapped cell changes; the left cell's matrix is still the identity.
        assertTrue(matrix(areas().get(0)).isIdentity());
    }

    private static double determinant(Matrix matrix) {
        float[] v = new float[9];
        matrix.getValues(v);
        // Determinant of the matrix's 2x2 linear part: the sign shows a flip, and the absolute
        // value is the area scale.
        return v[Matrix.MSCALE_X] * v[Matrix.MSCALE_Y] - v[Matrix.MSKEW_X] * v[Matrix.MSKEW_Y];
    }

    private TextView bannerButton() {
        // The text of the purchase banner's button; its parent is the whole banner.
        return (TextView) activity.findViewById(R.id.shop_notify_button_text);
    }

    /** The store's price for each paid pack, as the home screen fetches them at start. */
    private void storePrices() throws Exception {
        for (String sku : new String[]{"belderix_backgrounds_pack_1", "belderix_frames_pack_1",
                "belderix_filters_pack_1", "belderix_stickers_pack_1"}) {
            // Four packs are given the same PRICE before purchases are requested.
            BillingService.setSkuDetailsForTest(new BillingService.SkuDetails(sku, PRICE, 990000, "USD"));
        }
        new UpdatePurchases(activity).startRequest();
        final PurchaseManager manager = new PurchaseManager(activity);
        // The stickers pack is the last one priced, so its entry in PurchaseManager is taken as
        // the sign that the request is done.
        Host.waitFor(() -> manager.getPurchase("belderix_stickers_pack_1") != null);
    }

    /** Taps the first pattern of the paid group; the grid shows two spacers before them. */
    private void tapPaidBackground() throws Exception {
        RecyclerView list = openPanel(R.id.menu_bucket);
        List<BackgroundItem> backgrounds = ((BackgroundsAdapter) list.getAdapter()).getImages();
        int paid = 0;
        // Skips the free patterns to reach the first paid one; if every pattern were free, the
        // index would run past the list.
        while (backgrounds.get(paid).isGroupFree()) {
            paid++;
        }
        // The grid's two leading spacers add 2 to the list index.
        tap(list, paid + 2);
    }

    @Test
    public void paidBackgroundFrameAndFilterAreTakenBack() throws Exception {
        storePrices();
        tapPaidBackground();
        assertTrue(bannerButton().isShown());
        assertTrue(bannerButton().getText().toString().contains(PRICE));

        // buy: the store's screen answers unpaid
        bannerButton().performClick();
        // The banner starts the store screen for a result. The shadow also lists it as the next
        // started activity, which the next line checks.
        ShadowActivity.IntentForResult buy = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BillingActivity.class.getName(), buy.intent.getComponent().getClassName());
        assertSame(buy.intent, shadowOf(activity).getNextStartedActivity());
        Activity store = Robolectric.buildActivity(BillingActivity.class, buy.intent).setup().get();
        // The store screen finishes straight away, and its result code and intent are handed back
        // to the editor unchanged, which leaves the pack unpaid.
        assertTrue(store.isFinishing());
        shadowOf(activity).receiveResult(buy.intent, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
        Host.waitFor(() -> false, 2);
        assertTrue(bannerButton().isShown());
        assertFalse(new PurchaseManager(activity).isPurchased("belderix_backgrounds_pack_1"));

        // share waits for the purchase (its screenshot would come with the next frame); back
        // takes the background back
        click(R.id.header_share);
        frame();
        Host.waitFor(() -> false, 4);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Back removes the unpaid pattern and closes the drawer, leaving white of type 0.
        activity.onBackPressed();
        Host.waitFor(() -> !bannerButton().isShown() && !activity.isInEditMode());

        assertEquals(0, activity.getBackgroundRender().getBackgroundRenderData().getType());
        assertEquals(Color.WHITE, activity.getBackgroundRender().getBackgroundRenderData().getColor());

        RecyclerView list = openPanel(R.id.menu_border);
        // The count minus 2 is the last frame before the trailing spacer, one of the paid group's
        // frames.
        tap(list, list.getAdapter().getItemCount() - 2);
        assertTrue(bannerButton().isShown());
        activity.onBackPressed();
        Host.waitFor(() -> !bannerButton().isShown() && !activity.isInEditMode());
        assertNull(activity.getFrameRender().getTag());

        // a paid filter goes when the user closes the drawer
        cellMenu(1, 2);
        // Fade is paid, which is why the banner appears.
        tapFilter("Fade");
        assertTrue(bannerButton().isShown());
        // Closing the drawer with its handle also removes the paid filter, and the cell falls back
        // to a filter from a free group.
        activity.findViewById(R.id.drawer_handle).performClick();
        Host.waitFor(() -> !bannerButton().isShown() && !activity.isInEditMode());
        Filter filter = areas().get(1).getFrameBufferRender().getFilterItem();
        assertTrue(filter.getGroup().isFree());
        // the filter's passes are gone: the four adjustments, the mix and a last pass are left
        frame();
        // Six passes: the four adjustments, the mix and the last pass.
        assertEquals(4 + 2, areas().get(1).getFrameBufferRender().getFilterGroup().getFilters().size());
    }

    @Test
    public void paidBackgroundIsTakenBackBeforeTheStoreHasAPrice() throws Exception {
        // No storePrices here, so the banner shows its waiter instead of a price.
        tapPaidBackground();
        View banner = (View) bannerButton().getParent();
        assertTrue(banner.isShown());
        assertTrue(activity.findViewById(R.id.shop_notify_waiter).isShown());
        activity.onBackPressed();
        Host.waitFor(() -> !banner.isShown() && !activity.isInEditMode());
        assertEquals(0, activity.getBackgroundRender().getBackgroundRenderData().getType());
    }

    @Test
    public void paidStickerStaysInTheShop() throws Exception {
        storePrices();
        click(R.id.menu_sticker);
        click(R.id.shop);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(StickersShopActivity.class.getName(), intent.getComponent().getClassName());
        final StickersShopActivity shop = Robolectric.buildActivity(StickersShopActivity.class, intent).setup().get();
        final ViewGroup tiles = (ViewGroup) shop.findViewById(R.id.group_layout);
        Host.waitFor(() -> tiles.getChildCount() > 0);
        // Clicks the tile whose group has the paid pack's system name.
        for (int i = 0; i < tiles.getChildCount(); i++) {
            if (PAID_STICKERS.equals(((GroupView) tiles.getChildAt(i)).getSvgGroup().getSystemName())) {
                tiles.getChildAt(i).performClick();
            }
        }
        Host.waitFor(() -> false, 10);
        ViewPager pager = (ViewPager) shop.findViewById(R.id.pager);
        SvgListPanel panel = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Pages are found through their SvgGroup tag. If none matches, panel stays null and
            // the next line fails.
            if (PAID_STICKERS.equals(((SvgGroup) pager.getChildAt(i).getTag()).getSystemName())) {
                panel = (SvgListPanel) pager.getChildAt(i);
            }
        }
        GridView grid = (GridView) panel.findViewById(R.id.gridView);
        TextView buy = (TextView) panel.findViewById(R.id.shop_notify_button_text);
        assertTrue(buy.isShown());
        assertTrue(buy.getText().toString().contains(PRICE));

        buy.performClick();
        ShadowActivity.IntentForResult started = shadowOf(shop).getNextStartedActivityForResult();
        Activity store = Robolectric.buildActivity(BillingActivity.class, started.intent).setup().get();
        // As above, the store screen's result is handed straight back, so the pack stays unpaid
        // and the buy button stays shown.
        shadowOf(shop).receiveResult(started.intent, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
        Host.waitFor(() -> false, 2);
        assertTrue(buy.isShown());

        // a tap on one of the pack's stickers only shakes the banner
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Host.waitFor(() -> false, 2);
        assertFalse(shop.isFinishing());
        assertTrue(activity.getStickersView().getControllers().isEmpty());
    }
}
