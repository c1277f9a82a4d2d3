/*
 * Renders a RenderData scene into a bitmap of the configured size and writes it as PNG to
 * temp/result.png. It then opens a share chooser for that file. The scene can be given directly or
 * as JSON parsed by Gson. Sharing reads the same fixed path, so it must run after the file is
 * written, as saveImage does.
 */
package com.belderix.collages.managers.applayer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.caverock.androidsvg.SVGParseException;
import com.google.gson.Gson;
import com.belderix.collages.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class Applayer {
    private static final String TAG = "Applayer";
    /**
     * Defaults produce a 1000×1000 result unless the three-argument constructor sets other sizes.
     */
    private int heightResult = 1000;
    private int widthResult = 1000;
    private Context context;

    public Applayer(Context context) {
        super();
        this.context = context;
    }

    public Applayer(Context context, int widthResult, int heightResult) {
        super();
        this.context = context;
        this.widthResult = widthResult;
        this.heightResult = heightResult;
    }

    public static final void share(final Context context) {
        // The chooser is posted to the main looper, so share and saveImage can be called from a
        // background thread.
        Handler uiHandler = new Handler(Looper.getMainLooper());
        Runnable uiTask = new Runnable() {
            @Override
            public void run() {
                File tempFolder = Utils.getFolder("temp", context);
                String absolutePath = tempFolder.getAbsolutePath();
                // The same fixed path that saveImage writes, so each save replaces the previous
                // result.
                String path = absolutePath + "/result.png";
                File imageFile = new File(path);
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFile));
                Intent chooserIntent = Intent.createChooser(intent, "Share image using");
                // Needed so startActivity works when the context is not an Activity.
                chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(chooserIntent);
            }
        };
        uiHandler.post(uiTask);
    }

    public void saveImage(RenderData renderData) throws IOException, FileNotFoundException,
            SVGParseException {
        Utils.logMemInfo("ser_3", context);
        RenderDataApplayer renderDataApplayer =
                new RenderDataApplayer(context, widthResult, heightResult);
        Bitmap bitmap = renderDataApplayer.applay(renderData);
        Log.e(TAG, "bitmap created");
        File folder = Utils.getFolder("temp", context);
        String absolutePath = folder.getAbsolutePath();
        String path = absolutePath + "/result.png";
        FileOutputStream out = new FileOutputStream(path);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        Log.e(TAG, "result saved");
        // The bitmap is recycled after it is written and must not be used afterward.
        bitmap.recycle();
        share(context);
        Utils.logMemInfo("ser3", context);
    }

    public void saveImage(String json) throws IOException, FileNotFoundException, SVGParseException {
        Gson gson = new Gson();
        // Gson maps JSON keys to RenderData field names, so renaming those fields changes the
        // expected JSON.
        RenderData renderData = gson.fromJson(json, RenderData.class);
        Log.e(TAG, "json readed");
        saveImage(renderData);
    }
}
