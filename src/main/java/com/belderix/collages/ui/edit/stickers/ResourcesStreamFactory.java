/*
 * Opens a stream for a sticker resource path: the file itself if it exists on disk, otherwise an
 * asset found by rewriting the path into the "resources/" asset folder.
 */
package com.belderix.collages.ui.edit.stickers;

import android.content.Context;

import com.belderix.collages.managers.preinstall.FileManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ResourcesStreamFactory {
    public static InputStream getStream(String path, Context context) throws IOException {
        InputStream stream;
        if (new File(path).exists()) {
            stream = new FileInputStream(path);
        } else {
            // Not on disk: look the resource up in the bundled assets instead
            try {
                // The first try swaps the FileManager result folder for "resources/"; if that
                // asset is missing, the second try swaps everything up to and including
                // "/result/". An IOException from the second open reaches the caller.
                path = path.replaceAll(new FileManager(context).getResourcesResultFolder(), "resources/");
                stream = context.getAssets().open(path);
            } catch (IOException e) {
                e.printStackTrace();
                path = path.replaceAll(".*/result/", "resources/");
                stream = context.getAssets().open(path);
            }
        }
        return stream;
    }
}
