/*
 * Panel contract: report the picked images and whether all are set, and react to an image being
 * selected, removed or changed.
 */
package com.belderix.collages.ui.picker.view;

import com.belderix.collages.ui.picker.model.Image;

import java.util.List;

public interface ImagesPanel {
    List<Image> getImages();

    boolean isAllSelected();

    void onImageRemoved(Image image);

    boolean onImageSelected(Image image);
    void onImageStateChanged();
}
