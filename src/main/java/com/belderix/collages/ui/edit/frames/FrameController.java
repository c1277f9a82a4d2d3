/*
 * Builds the frames panel of the edit screen and applies a chosen frame to the activity's frame
 * overlay. show inflates the panel, hands it to the activity's slider, and keeps the list hidden
 * behind a waiting view while a worker thread reloads the adapter; the result is published on the
 * main looper, where the adapter is notified and the list revealed. A click creates a
 * FrameApplayer, which tells the activity about the choice and then loads the large rendered frame
 * into the image from getFrameRender, generating it on demand, falling back to decoding the source
 * file, and finally to a transparent bitmap when nothing loads.
 */
package com.belderix.collages.ui.edit.frames;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.belderix.collages.R;
import com.belderix.collages.api.errors.HandledException;
import com.belderix.collages.ui.edit.EditActivity;
import com.belderix.collages.ui.edit.backgrounds.BackgroundController;
import com.belderix.collages.utils.ELog;
import com.belderix.collages.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;

public class FrameController {

    public void show(final EditActivity editActivity) {
        LayoutInflater inflater = LayoutInflater.from(editActivity);
        final View layout = inflater.inflate(R.layout.view_edit_menu_frames, null);

        BackgroundController.initPreinstallListener(editActivity, layout);

        final RecyclerView recyclerView = (RecyclerView) layout.findViewById(R.id.recycler_view);
        final View waiter = layout.findViewById(R.id.panel_waiter);
        // Hidden until the worker thread has loaded the items; the waiter view stays visible until
        // then.
        recyclerView.setVisibility(View.GONE);

        final FrameAdapter adapter = new FrameAdapter(editActivity);
        LinearLayoutManager layoutManager = new LinearLayoutManager(editActivity, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        editActivity.addViewToSlider(layout);
        adapter.setOnClickListener(new FrameAdapter.OnClickListener() {
            @Override
            public void onClick(View v, FrameItem frame) {
                new FrameApplayer(editActivity).updateFrameItem(frame);
            }
        });

        // FramesFactoryImpl reads files and purchase storage, so that work runs here;
        // notifyDataSetChanged and the visibility changes must run on the main thread, hence the
        // post to the main looper.
        new Thread() {
            @Override
            public void run() {
                adapter.updateItems();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                        waiter.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                });
            }
        }.start();
    }

    public static class FrameApplayer {
        private EditActivity editActivity;

        public FrameApplayer(EditActivity editActivity) {
            this.editActivity = editActivity;
        }

        /**
         * BitmapFactory returns null rather than throwing for a missing or undecodable file, so
         * null is turned into FileNotFoundException to send updateFrameItem into its fallback
         * path. The tag records which FrameItem the overlay shows; a cleared overlay has a null
         * tag.
         */
        private void setFrameImage(EditActivity editActivity, ImageView imageUnderEdit, FrameItem item) throws IOException {
            Bitmap bitmap = BitmapFactory.decodeFile(item.getFilePathBigGenerated());
            if (bitmap == null) {
                throw new FileNotFoundException(item.getFilePathBigGenerated());
            }
            imageUnderEdit.setImageBitmap(bitmap);
            imageUnderEdit.setTag(item);
            editActivity.requestRender();
        }

        /**
         * Decodes the source file at getFilePath directly and at full size, instead of the
         * pre-rendered one; a file that cannot be opened throws, which the caller handles.
         */
        private void setImageFromAssets(EditActivity editActivity, ImageView imageUnderEdit, FrameItem item) throws IOException {
            Bitmap bitmap;
            try (FileInputStream in = new FileInputStream(item.getFilePath())) {
                bitmap = BitmapFactory.decodeStream(in);
            }
            imageUnderEdit.setImageBitmap(bitmap);
            imageUnderEdit.setTag(item);
            editActivity.requestRender();
        }

        /**
         * onFrameChanged runs before any loading, so the activity learns of the choice even if
         * loading later fails. A null item, or one without a big path such as the adapter's empty
         * entry, clears the overlay to a transparent bitmap with a null tag.
         */
        public void updateFrameItem(FrameItem item) {
            this.editActivity.onFrameChanged(item);
            final ImageView imageUnderEdit = editActivity.getFrameRender();
            if (item == null || item.getFilePathBigGenerated() == null) {
                imageUnderEdit.setImageBitmap(Utils.createBitmapColor(Color.TRANSPARENT));
                imageUnderEdit.setTag(null);
            } else {
                try {
                    setFrameImage(editActivity, imageUnderEdit, item);
                } catch (Throwable e) {
                    ELog.e(e);
                    // If the big render file is missing or empty, it is generated synchronously on
                    // this thread and loading is retried once.
                    if (new File(item.getFilePathBigGenerated()).length() == 0) {
                        //сохраняем фрейм на карте, если его нет
                        FrameGenerator frameGenerator = new FrameGenerator(editActivity);
                        // File.length is 0 for a missing file as well as an empty one. A new
                        // VisitorBig starts with an empty loaded list, so generation always runs
                        // for this non-null item and writes the PNG to its big path.
                        frameGenerator.generatePreview(Arrays.asList(item), new FrameGenerator.VisitorBig());
                        try {
                            setFrameImage(editActivity, imageUnderEdit, item);
                            return;
                        } catch (Throwable e1) {
                            ELog.e(e);
                            HandledException.logHandled("Edit - frame not saved to sd.", null, e1);
                        }

                    }
                    // Reached when the big file existed but could not be decoded, or when
                    // regenerating it failed; the source file is tried next.
                    try {
                        setImageFromAssets(editActivity, imageUnderEdit, item);
                    } catch (Throwable e2) {
                        // Last resort: the user sees a toast and the overlay is cleared, just as
                        // when the empty frame is picked.
                        HandledException.logHandled("Edit - frame not loaded from sd.", null, e2);
                        Toast.makeText(editActivity, "Can't create frame file on sd", Toast.LENGTH_LONG).show();
                        ELog.e(e);
                        imageUnderEdit.setImageBitmap(Utils.createBitmapColor(Color.TRANSPARENT));
                        imageUnderEdit.setTag(null);
                    }
                }
            }
        }
    }
}
