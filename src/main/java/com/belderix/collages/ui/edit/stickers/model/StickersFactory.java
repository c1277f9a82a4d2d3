/*
 * Builds the list of sticker groups from unpacked resource folders, then applies the buy and share
 * unlocks stored in SettingsApp. getInitStickers reads stickers/order.json to get folder numbers.
 * For each folder it reads config.json and the image list and produces one SvgGroup. getStickers
 * then marks a group free when its buy key is set or all content is free. getStickersFast and
 * updateStickersCache keep a copy of that list in the settings-backed cache. onStickerByed and
 * onStickerShared change a group in memory and store its key, so the next getStickers call sees
 * the unlock.
 */
package com.belderix.collages.ui.edit.stickers.model;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.belderix.collages.managers.preinstall.FileManager;
import com.belderix.collages.managers.preinstall.IoUtils;
import com.belderix.collages.managers.preinstall.model.Order;
import com.belderix.collages.managers.preinstall.model.StickerConfig;
import com.belderix.collages.ui.edit.stickers.SvgGroup;
import com.belderix.collages.utils.SettingsApp;

import java.util.ArrayList;
import java.util.List;

public class StickersFactory {

    private Context context;

    private SettingsApp settings;

    /**
     * Buy keys are this prefix plus the group's product SKU, so groups that share a SKU share one
     * purchase flag.
     */
    private static final String KEY_STICKER_BUY_PREFIX = "KEY_STICKER_BUY_";

    private static final String KEY_STICKER_SHARE_PREFIX = "KEY_STICKER_SHARE_";

    public StickersFactory(Context context) {
        this.context = context;
        settings = new SettingsApp(context);
    }

    /**
     * A single catch wraps the whole loop, so any failure returns the groups built before it,
     * whether from a missing order.json or a color string parseColor rejects. If the third
     * folder's config is unreadable, only the first two groups come back; the list is never null.
     */
    private final List<SvgGroup> getInitStickers() {

        List<SvgGroup> result = new ArrayList<>();

        try {
            FileManager fileManager = new FileManager(context);
            String stickerDirName = fileManager.getResourcesResultFolder() + "stickers/";

            Order order = IoUtils.getGson(stickerDirName + "order.json", Order.class);

            for (int folder : order.getOrder()) {
                StickerConfig config = IoUtils.getGson(stickerDirName + folder + "/" + "config.json", StickerConfig.class);

                int color = Color.parseColor(config.getDefaultColor());

                // A white default becomes 0xffffff, the same RGB with a zero alpha byte, instead
                // of the opaque value parseColor returns.
                if ("#ffffff".equalsIgnoreCase(config.getDefaultColor())) {
                    color = 0xffffff;
                }

                // A group whose color cannot change gets -1, whatever its default, overriding both
                // values above.
                if (!config.isColorChangeable()) {
                    color = -1;
                }

                SvgGroup group = new SvgGroup();
                group.setColor(color);
                group.setColumnsCount(config.getCountCol());
                group.setForShare(false);
                group.setFree(isGroupFree(config));
                group.setPrice(null);
                group.setSystemName(config.getProductSku());
                group.setCover(stickerDirName + folder + "/" + config.getImagesPath() + "/" + config.getCover());

                String[] files = IoUtils.listFiles(stickerDirName + folder + "/" + config.getImagesPath());

                IoUtils.sortFilesByNumber(files);

                for (String file : files) {
                    group.addItem(file);
                }

                result.add(group);

            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return result;
    }

    private String getKeyBuy(SvgGroup group) {
        return KEY_STICKER_BUY_PREFIX + group.getSystemName();
    }

    /**
     * Builds the key from the cover path, with slashes and dots (the regex needs the escaped dot)
     * turned into underscores. For example, a/b/1/img/c.png gives
     * KEY_STICKER_SHARE_a_b_1_img_c_png. getCover must not be null, or replaceAll throws.
     */
    private String getKeySahre(SvgGroup group) {
        String resourcePath = group.getCover();
        resourcePath = resourcePath.replaceAll("/", "_");
        resourcePath = resourcePath.replaceAll("\\.", "_");
        return KEY_STICKER_SHARE_PREFIX + resourcePath;
    }

    private boolean isGroupFree(StickerConfig config) {
        return config.isFree();
    }

    /**
     * Each call rebuilds the groups from disk before applying unlocks. A paid group becomes free
     * if its buy key is true or isAllFree is on. A group still marked for share loses that mark
     * when its share key is true, or under the same global switch. This method only sets these
     * flags and never clears them.
     */
    public List<SvgGroup> getStickers() {
        List<SvgGroup> result = getInitStickers();
        boolean forAll = settings.isAllFree();

        for (SvgGroup group : result) {
            if (!group.isFree()) {
                String keyBuy = getKeyBuy(group);
                if (settings.getBoolean(keyBuy, false) || forAll) {
                    group.setFree(true);
                }
            }


            if (group.isForShare()) {
                String keyShare = getKeySahre(group);
                if (settings.getBoolean(keyShare, false) || forAll) {
                    group.setForShare(false);
                }
            }
        }

        return result;
    }


    /**
     * On a cache hit, returns the cached list as stored, without reading disk or checking keys
     * again. Only on a miss does it build the list with getStickers and store that result.
     */
    public List<SvgGroup> getStickersFast() {
        SettingsApp settingsApp = new SettingsApp(context);
        List<SvgGroup> result = settingsApp.getStickersGroupCache();
        if (null == result) {
            result = getStickers();
            new SettingsApp(context).setStickersGroupCache(result);
        }

        return result;
    }

    /**
     * Groups without a SKU are ignored, because their buy key would be the bare prefix shared by
     * all such groups.
     */
    public void onStickerByed(SvgGroup sticker) {
        if (null == sticker || TextUtils.isEmpty(sticker.getSystemName())) {
            return;
        }

        sticker.setFree(true);
        settings.setBoolean(getKeyBuy(sticker), true);

    }

    /**
     * Only a null group is rejected here. The share key comes from the cover path, so the group
     * needs a non-null cover.
     */
    public void onStickerShared(SvgGroup sticker) {
        if (null == sticker)
            return;

        sticker.setFree(true);
        sticker.setForShare(false);

        settings.setBoolean(getKeySahre(sticker), true);
    }

    /**
     * Rebuilds from disk and overwrites the cache unconditionally. This is how getStickersFast
     * comes to reflect unlocks made since the last caching.
     */
    public void updateStickersCache() {
        List<SvgGroup> result = getStickers();
        new SettingsApp(context).setStickersGroupCache(result);
    }

}
