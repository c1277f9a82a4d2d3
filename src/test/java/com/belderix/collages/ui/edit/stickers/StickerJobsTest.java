/*
 * Drives the sticker tools of an editor opened on the pack's first layout with one blue 300x300
 * photo. Before each test, the help panel is tapped away and the sticker menu is opened. The
 * window helpers draw the decor view into a bitmap so animations move forward, and they send
 * touches through the decor view at view-relative points. run repeats that drawing in 50 ms steps.
 * The tests pick stickers in the shop and then drag, turn, recolour, duplicate, align and delete
 * them. They also reload the shop's groups, check where long-press hint toasts appear, and make
 * and edit a text sticker.
 */
package com.belderix.collages.ui.edit.stickers;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.belderix.collages.Host;
import com.belderix.collages.R;
import com.belderix.collages.managers.preinstall.FileManager;
import com.belderix.collages.managers.preinstall.ResourcesApplayer;
import com.belderix.collages.model.Areas;
import com.belderix.collages.ui.edit.EditActivityImpl;
import com.belderix.collages.ui.edit.stickers.model.StickersFactory;
import com.belderix.collages.ui.edit.stickers.scale.Controller;
import com.belderix.collages.ui.edit.stickers.scale.ControllerItem;
import com.belderix.collages.ui.edit.stickers.scale.ImageViewRotate;
import com.belderix.collages.ui.edit.stickers.scale.PngItem;
import com.belderix.collages.ui.edit.stickers.scale.SvgItem;
import com.belderix.collages.ui.edit.stickers.scale.TextControllerItem;
import com.belderix.collages.ui.edit.stickers.scale.text.TextEditActivity;
import com.belderix.collages.ui.edit.stickers.scale.text.TextModel;
import com.belderix.collages.ui.home.autocollage.CollagesLoaderSynch;
import com.belderix.collages.ui.picker.model.Image;
import com.belderix.collages.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Collections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The sticker jobs, from the editor the app opens on a one-photo layout of the pack.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerJobsTest {
    /**
     * A new editor for each test, started in openStickerMenu.
     */
    private EditActivityImpl editor;
    /**
     * The view that holds the sticker controllers, in the order they were added; set last in
     * openStickerMenu, after the menu has opened.
     */
    private ImageViewRotate stickers;

    @Before
    public void openStickerMenu() throws Exception {
        // frames come at vsync as time passes, so the help pin's endless pulse runs only while
        // the test runs the looper for a time
        ShadowChoreographer.setPaused(true);
        Application app = RuntimeEnvironment.getApplication();
        // The first layout of the first pack, given a single photo.
        Areas layout = CollagesLoaderSynch.loadCollages(app).get(0).getCollages().get(0);
        Image image = new Image();
        image.setImage(photo().getPath());
        // the picker's call, from an activity
        Activity picker = Robolectric.buildActivity(Activity.class).setup().get();
        EditActivityImpl.show(picker, layout, Collections.singletonList(image));
        editor = Host.start(shadowOf(picker).getNextStartedActivity());
        // the first open shows the help panel; the user taps it away, then opens the sticker menu
        View help = editor.findViewById(R.id.help_panel);
        // The panel appears only once the editor has opened, so this waits for it. It then draws
        // for 200 ms before tapping it away.
        Host.waitFor(() -> help.getVisibility() == View.VISIBLE);
        run(editor, 200);
        tap(editor, help);
        editor.findViewById(R.id.floating_action_button).performClick();
        // The floating button must open the menu before its sticker item can be clicked; the 300
        // ms run lets the menu finish coming in.
        editor.findViewById(R.id.menu_sticker).performClick();
        run(editor, 300);
        stickers = editor.getStickersView();
    }

    private static File photo() throws Exception {
        File file = File.createTempFile("photo", ".png");
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 has no effect on PNG, which is lossless; the file path becomes the
            // editor's photo.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** A frame of the window, drawn as the display would: scrolls and view animations advance in it. */
    private static Bitmap draw(Activity activity) {
        return draw(activity.getWindow());
    }

    private static Bitmap draw(Window window) {
        View screen = window.getDecorView();
        if (screen.getWidth() == 0) {
            // A window not yet laid out gives null, which wait conditions such as draw(shop) !=
            // null use as "not ready".
            return null;
        }
        // the frame's time, which view animations read
        ReflectionHelpers.setField(ReflectionHelpers.getField(screen, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** A touch of the window at a point of the view (view coordinates). */
    private static void touch(Window window, View view, int action, float x, float y) {
        int[] xy = new int[2];
        view.getLocationInWindow(xy);
        long time = SystemClock.uptimeMillis();
        // The view-relative point plus the view's position in the window; the decor view then
        // sends it down through normal hit testing.
        MotionEvent event = MotionEvent.obtain(time, time, action, xy[0] + x, xy[1] + y, 0);
        window.getDecorView().dispatchTouchEvent(event);
        event.recycle();
        // Runs what the touch posted before the next event.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(Activity activity, View view, float x, float y) {
        tap(activity.getWindow(), view, x, y);
    }

    private static void tap(Window window, View view, float x, float y) {
        touch(window, view, MotionEvent.ACTION_DOWN, x, y);
        touch(window, view, MotionEvent.ACTION_UP, x, y);
    }

    private static void tap(Activity activity, View view) {
        tap(activity, view, view.getWidth() / 2f, view.getHeight() / 2f);
    }

    /** Runs the app for a time with the screen in front drawn each 50 ms. */
    private static void run(Activity activity, int millis) throws Exception {
        run(activity.getWindow(), millis);
    }

    private static void run(Dialog dialog, int millis) throws Exception {
        run(dialog.getWindow(), millis);
    }

    private static void run(Window window, int millis) throws Exception {
        // Each step draws the window and never ends early, so a call lasts millis / 50 steps: 300
        // ms gives 6 draws, and anything below 50 gives none.
        Host.waitFor(() -> {
            draw(window);
            return false;
        }, millis / 50);
    }

    /** A finger put down on the sticker view at the first point, moved through the others and lifted. */
    private void drag(float... xy) {
        // xy holds pairs. Six values give last = 2: down at pair 0, moves to pairs 1 and 2, then
        // up at pair 2. An odd trailing value is ignored.
        int last = xy.length / 2 - 1;
        for (int i = 0; i <= last; i++) {
            touch(editor.getWindow(), stickers, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, xy[2 * i], xy[2 * i + 1]);
        }
        touch(editor.getWindow(), stickers, MotionEvent.ACTION_UP, xy[2 * last], xy[2 * last + 1]);
    }

    private StickersShopActivity openShop() throws Exception {
        editor.findViewById(R.id.shop).performClick();
        Intent intent = shadowOf(editor).getNextStartedActivity();
        assertEquals(StickersShopActivity.class.getName(), intent.getComponent().getClassName());
        StickersShopActivity shop = Robolectric.buildActivity(StickersShopActivity.class, intent).setup().get();
        // its items loaded and its opening animation over
        View base = shop.findViewById(R.id.stickersBaseView);
        // Ready once the shop has been drawn, its base view's opening animation is gone and the
        // free group's page grid has more than three items.
        Host.waitFor(() -> draw(shop) != null && base.getAnimation() == null
                && panel(shop, 1) != null && grid(panel(shop, 1)).getChildCount() > 3);
        return shop;
    }

    /** The shop's page of the pack's sticker group in the folder (1 free, 2 paid). */
    private static View panel(StickersShopActivity shop, int folder) {
        ViewGroup pager = shop.findViewById(R.id.pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            SvgGroup group = (SvgGroup) pager.getChildAt(i).getTag();
            // Matches on the group's cover path. Pages with no tag or no cover are skipped, and
            // null is returned when the pager has not built the page.
            if (group != null && group.getCover() != null && group.getCover().contains("/stickers/" + folder + "/")) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    /** Taps the group's tile in the strip and waits for its page to scroll in. */
    private static View page(StickersShopActivity shop, int tile, int folder) throws Exception {
        tap(shop, ((ViewGroup) shop.findViewById(R.id.group_layout)).getChildAt(tile));
        int[] xy = new int[2];
        Host.waitFor(() -> {
            draw(shop);
            panel(shop, folder).getLocationInWindow(xy);
            // Done when the page's left edge in the window is 0, meaning the page has scrolled
            // fully into view.
            return xy[0] == 0;
        });
        return panel(shop, folder);
    }

    /** A tap on the item of the page's grid, placed by the grid's layout. */
    private static void tapItem(StickersShopActivity shop, View page, int index) {
        View item = grid(page).getChildAt(index);
        // The item's left and top are relative to the grid, so its centre is tapped in grid
        // coordinates.
        tap(shop, grid(page), item.getLeft() + item.getWidth() / 2f, item.getTop() + item.getHeight() / 2f);
    }

    private static ViewGroup grid(View panel) {
        return panel.findViewById(R.id.gridView);
    }

    private static float[] map(ControllerItem item, float x, float y) {
        float[] point = new float[]{x, y};
        // Maps a point from the item's own space through its matrix into the sticker view's space;
        // the tests take (50, 50) as a circle's centre and (0, 0) and (100, 100) as its corners.
        item.getMatrix().mapPoints(point);
        return point;
    }

    private Bitmap stickersDrawn() {
        Bitmap bitmap = Bitmap.createBitmap(stickers.getWidth(), stickers.getHeight(), Bitmap.Config.ARGB_8888);
        // Draws only the sticker view, without the photo under it.
        stickers.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Taps a sticker in the shop; the shop closes and the editor takes it. */
    private ControllerItem pick(StickersShopActivity shop, View page, int index) throws Exception {
        int count = stickers.getControllers().size();
        tapItem(shop, page, index);
        // The shop must finish and the view must gain a controller. The new sticker is at index
        // count, because new ones go at the end.
        Host.waitFor(() -> shop.isFinishing() && stickers.getControllers().size() > count);
        return stickers.getControllers().get(count).getItem();
    }

    @Test
    public void stickers() throws Exception {
        // the circle of the free group comes in the group's colour
        StickersShopActivity shop = openShop();
        // Item 2 on the free group's page is the circle.
        ControllerItem circle = pick(shop, panel(shop, 1), 2);
        assertTrue(circle instanceof SvgItem);
        // c is used for both coordinates because a new sticker's centre lands at (c, c), as the
        // circle's centre check further down shows.
        float c = stickers.getWidth() / 2f;
        assertEquals(0xFFE53935, stickersDrawn().getPixel((int) c, (int) c));

        StickersShopActivity again = openShop();

        // the PNG of the free group, moved up left; the circle stays
        ControllerItem png = pick(again, page(again, 0, 1), 3);
        assertTrue(png instanceof PngItem);
        // The drag starts on the PNG, which is on top, so only the PNG moves, by -80 on each axis.
        drag(c, c, c - 40, c - 40, c - 80, c - 80);
        assertArrayEquals(new float[]{c - 80, c - 80}, map(png, png.getRect().centerX(), png.getRect().centerY()), 0.5f);
        assertArrayEquals(new float[]{c, c}, map(circle, 50, 50), 0.5f);

        // select the circle; its corner handle turns it a quarter round and makes it 1.5 times as big
        tap(editor, stickers, c + 20, c + 20);
        float[] corner = map(circle, 100, 100);
        // r is half the circle's side on screen, measured from its centre to the corner handle.
        float r = corner[0] - c;
        // The finger goes from the corner at (r, r) from the centre to (-1.5r, 1.5r) through
        // points on the way: the same direction turned a quarter, 1.5 times as far.
        drag(corner[0], corner[1], c + r * 0.5f, c + r * 1.2f, c - r, c + r * 1.2f, c - 1.5f * r, c + 1.5f * r);
        assertArrayEquals(new float[]{c + 1.5f * r, c - 1.5f * r}, map(circle, 0, 0), 0.5f);
        assertArrayEquals(new float[]{c - 1.5f * r, c + 1.5f * r}, map(circle, 100, 100), 0.5f);

        // a tap on the selected circle opens the colours; a drag along the strip picks one
        tap(editor, stickers, c, c);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's opening animation runs for a second before the strip is touched.
        run(dialog, 1000);
        View strip = dialog.findViewById(R.id.border_color);
        float left = strip.getPaddingLeft();
        float width = strip.getWidth() - strip.getPaddingLeft() - strip.getPaddingRight();
        float y = strip.getHeight() / 2f;
        // Five events over the strip's width without padding, at 66%, 68%, 70%, 72% and 74%: down
        // first, up last.
        for (int i = 0; i <= 4; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            touch(dialog.getWindow(), strip, action, left + width * (0.66f + 0.02f * i), y);
        }
        dialog.findViewById(R.id.tool_applay).performClick();
        // 200 ms of drawing, after which the circle's centre pixel has the new colour.
        run(editor, 200);
        assertEquals(0xFF43A047, stickersDrawn().getPixel((int) c, (int) c));

        // duplicate: a copy of it, 20 dp lower right, selected
        float shift = 20 * editor.getResources().getDisplayMetrics().density;
        editor.findViewById(R.id.add).performClick();
        // Index 2 follows the circle and the PNG, so the copy is at the end.
        ControllerItem copy = stickers.getControllers().get(2).getItem();
        assertEquals(circle.getName(), copy.getName());
        assertEquals(0xFF43A047, copy.getColor());
        assertArrayEquals(new float[]{c + shift, c + shift}, map(copy, 50, 50), 0.5f);

        // align turns the copy over left to right
        float[] right = map(copy, 100, 0);
        editor.findViewById(R.id.align).performClick();
        // 500 ms for the turn-over animation to finish.
        run(editor, 500);
        assertArrayEquals(right, map(copy, 0, 0), 0.5f);

        // delete takes the copy away
        editor.findViewById(R.id.trash).performClick();
        assertEquals(2, stickers.getControllers().size());
        // The copy was at the end, so the two stickers before it keep their order.
        assertTrue(stickers.getControllers().get(0).getItem() == circle && stickers.getControllers().get(1).getItem() == png);

        // "More": a colour picked in the palette is the one ✓ gives the circle
        tap(editor, stickers, c, c);
        tap(editor, stickers, c, c);
        Dialog colours = ShadowDialog.getLatestDialog();
        run(colours, 1000);
        colours.findViewById(R.id.detailedColorPicker).performClick();
        Dialog palette = ShadowDialog.getLatestDialog();
        run(palette, 300);
        // its value pin stands where the circle's green lies on the light-to-dark strip
        View shades = palette.findViewById(R.id.gradient);
        View valuePin = palette.findViewById(R.id.pin_dark);
        float[] hsv = new float[3];
        Color.colorToHSV(0xFF43A047, hsv);
        // The pin centre is the strip's left plus its width times one minus the colour's HSV
        // value, within 2 px; a value of 0.6 on a 300 px strip puts it 120 px in.
        assertEquals(shades.getLeft() + shades.getWidth() * (1 - hsv[2]), valuePin.getLeft() + valuePin.getWidth() / 2f, 2);
        View hues = palette.findViewById(R.id.palette);
        tap(palette.getWindow(), hues, hues.getWidth() * 0.6f, hues.getHeight() * 0.3f);
        // The palette's apply already gives the circle the new colour, before the outer dialog's
        // tick is pressed.
        palette.findViewById(R.id.applay).performClick();
        int picked = circle.getColor();
        assertTrue(picked != 0xFF43A047);
        colours.findViewById(R.id.tool_applay).performClick();
        run(editor, 200);
        // The tick keeps the colour picked in the palette and does not go back to the strip's
        // colour.
        assertEquals(picked, circle.getColor());
    }

    @Test
    public void shopTakesAResourcesUpdateWhileOpen() throws Exception {
        // an update while the shop is open lists five groups (the pack's two folders, repeated):
        // a tile and a page for each
        StickersShopActivity shop = openShop();
        Application app = RuntimeEnvironment.getApplication();
        // The sticker order file in the resources result folder. Its five entries list folders 1
        // and 2 more than once.
        File order = new File(new FileManager(app).getResourcesResultFolder() + "stickers/order.json");
        Files.write(order.toPath(), "{\"order\": [1, 2, 1, 2, 1]}".getBytes());
        new StickersFactory(app).updateStickersCache();
        // The cache is rebuilt first, so the broadcast finds the new order while the shop is open.
        app.sendBroadcast(new Intent(ResourcesApplayer.ACTION_RESOURCES_UPDATED));
        ViewGroup tiles = shop.findViewById(R.id.group_layout);
        ViewPager pager = shop.findViewById(R.id.pager);
        Host.waitFor(() -> pager.getAdapter().getCount() == 5);
        assertEquals(5, tiles.getChildCount());

        // the first page, then the fourth tile, the first and the last: the last page shows its
        // stickers, and a tap picks one
        int[] xy = new int[2];
        // Each tap waits until that group's page is built, has width, sits at left 0 and the
        // pager's scroll state, read by reflection, is idle.
        for (int tile : new int[]{0, 3, 0, 4}) {
            tiles.getChildAt(tile).performClick();
            SvgGroup group = ((GroupView) tiles.getChildAt(tile)).getSvgGroup();
            Host.waitFor(() -> {
                draw(shop);
                View page = pager.findViewWithTag(group);
                if (page != null) {
                    page.getLocationInWindow(xy);
                }
                return page != null && page.getWidth() > 0 && xy[0] == 0
                        && (int) ReflectionHelpers.getField(pager, "mScrollState") == ViewPager.SCROLL_STATE_IDLE;
            });
        }
        View page = pager.findViewWithTag(((GroupView) tiles.getChildAt(4)).getSvgGroup());
        // The last page's grid has to be drawn and filled before an item can be tapped.
        Host.waitFor(() -> draw(shop) != null && grid(page).getChildCount() > 3);
        assertTrue(pick(shop, page, 2) instanceof SvgItem);
    }

    /** Long-presses the button; its hint toast, centred on it, says its description. */
    private static Toast hint(View button, String description) {
        // true means the long press was handled.
        assertTrue(button.performLongClick());
        Toast toast = ShadowToast.getLatestToast();
        assertEquals(description, ShadowToast.getTextOfLatestToast());
        assertEquals(Gravity.TOP | Gravity.LEFT, toast.getGravity());
        int[] xy = new int[2];
        button.getLocationOnScreen(xy);
        // The toast's horizontal centre is the button's on-screen centre, within 1 px.
        assertEquals(xy[0] + button.getWidth() / 2, toast.getXOffset() + toast.getView().getMeasuredWidth() / 2, 1);
        return toast;
    }

    @Test
    public void longPressHints() throws Exception {
        // the sticker menu lies on the screen's bottom edge, so the hint comes just above its button
        View shop = editor.findViewById(R.id.shop);
        Toast toast = hint(shop, "Sticker shop");
        int statusBar = Utils.getStatusBarHeight(editor);
        int[] xy = new int[2];
        shop.getLocationOnScreen(xy);
        // The toast's offsets are measured below the status bar, so its bottom edge sits at the
        // button's top minus the status bar height.
        assertEquals(xy[1] - statusBar, toast.getYOffset() + toast.getView().getMeasuredHeight());

        // the text screen's close button, at the top, has its hint just under it
        editor.findViewById(R.id.text).performClick();
        TextEditActivity text = openText();
        View close = text.findViewById(R.id.close);
        toast = hint(close, "Close");
        close.getLocationOnScreen(xy);
        // Here the toast's top is at the close button's bottom, again minus the status bar.
        assertEquals(xy[1] + close.getHeight() - statusBar, toast.getYOffset());
    }

    /** The text screen as the editor starts it, opened. */
    private TextEditActivity openText() throws Exception {
        // The text screen has to be the activity the editor started last; 300 ms lets it settle.
        Intent intent = shadowOf(editor).getNextStartedActivity();
        assertEquals(TextEditActivity.class.getName(), intent.getComponent().getClassName());
        TextEditActivity text = Robolectric.buildActivity(TextEditActivity.class, intent).setup().get();
        run(text, 300);
        return text;
    }

    private static boolean shows(Bitmap bitmap, int color) {
        // True at the first pixel exactly equal to the colour, scanning column by column.
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (bitmap.getPixel(x, y) == color) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void text() throws Exception {
        // the text screen: type, pick a font, a text colour, a border colour and width
        editor.findViewById(R.id.text).performClick();
        TextEditActivity text = openText();
        ((EditText) text.findViewById(R.id.text_center)).setText("Hi");
        text.findViewById(R.id.menu_text).performClick();
        ViewGroup fonts = text.findViewById(R.id.fontsLayout);
        // The font list is ready when it has three entries and the second is shown with a width.
        Host.waitFor(() -> draw(text) != null && fonts.getChildCount() == 3 && fonts.getChildAt(1).isShown()
                && fonts.getChildAt(1).getWidth() > 0);
        tap(text, fonts.getChildAt(1));
        text.findViewById(R.id.menu_settings).performClick();
        View textColors = text.findViewById(R.id.text_color);
        Host.waitFor(() -> draw(text) != null && textColors.isShown() && textColors.getWidth() > 0);
        // Touches at 30% of the text colour strip and 70% of the border colour strip.
        tap(text, textColors, textColors.getWidth() * 0.3f, textColors.getHeight() / 2f);
        View borderColors = text.findViewById(R.id.border_color);
        tap(text, borderColors, borderColors.getWidth() * 0.7f, borderColors.getHeight() / 2f);
        View border = text.findViewById(R.id.seekBar_border);
        // A tap at the middle of the border bar gives a border percent of about 0.5.
        tap(text, border, border.getWidth() / 2f, border.getHeight() / 2f);
        text.findViewById(R.id.menu_applay).performClick();
        assertTrue(text.isFinishing());

        // the sticker on the editor
        Host.waitFor(() -> stickers.getControllers().size() == 1);
        Controller controller = stickers.getControllers().get(0);
        TextModel model = ((TextControllerItem) controller.getItem()).getTextModel();
        assertEquals("Hi", model.getText());
        assertEquals("fonts_edit/DejaVuSerif.ttf", model.getFont());
        assertEquals(0xFFE53935, model.getColor());
        assertEquals(0xFF43A047, model.getBorderColor());
        assertEquals(0.5f, model.getBorderPercent(), 0.02f);
        Bitmap drawn = stickersDrawn();
        // Both colours show up somewhere in the drawn sticker.
        assertTrue(shows(drawn, 0xFFE53935) && shows(drawn, 0xFF43A047));

        // a tap on it opens it again; the changed text takes its place
        float c = stickers.getWidth() / 2f;
        // A tap on the text sticker reopens the text screen with its current text.
        tap(editor, stickers, c, c);
        TextEditActivity edit = openText();
        EditText field = edit.findViewById(R.id.text_center);
        assertEquals("Hi", field.getText().toString());
        field.setText("Hello");
        edit.findViewById(R.id.menu_applay).performClick();
        // Waits on the same controller object: the edit replaces its text and adds no new sticker.
        Host.waitFor(() -> controller.getItem() instanceof TextControllerItem
                && "Hello".equals(((TextControllerItem) controller.getItem()).getTextModel().getText()));
        assertEquals(1, stickers.getControllers().size());
        TextModel edited = ((TextControllerItem) controller.getItem()).getTextModel();
        assertEquals("fonts_edit/DejaVuSerif.ttf", edited.getFont());
        assertEquals(0xFFE53935, edited.getColor());
        assertEquals(0xFF43A047, edited.getBorderColor());
        ControllerItem item = controller.getItem();
        // The edited text stays centred where the first one was.
        assertArrayEquals(new float[]{c, c}, map(item, item.getRect().centerX(), item.getRect().centerY()), 0.5f);
    }
}
