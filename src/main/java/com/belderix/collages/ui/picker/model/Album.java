/*
 * A titled group of images. Its id and thumbnail URI come from its first image, and the
 * photo-count text and thumb field are stored separately.
 */
package com.belderix.collages.ui.picker.model;

import java.util.ArrayList;
import java.util.List;

public class Album {

    private String thumb;
    private String countPhotos;
    private String title;
    private List<Image> images = new ArrayList<Image>();

    public Album(String title) {
        this.title = title;
    }

    public void add(Image image) {
        images.add(image);
    }

    public String getCountPhotos() {
        return countPhotos;
    }

    /**
     * Returns -1 when the list is empty or the first entry is null; otherwise the first image's
     * id.
     */
    public long getId(){
        return images != null && images.size() > 0 && images.get( 0 ) != null ? images.get( 0 ).getId() : -1;
    }

    public List<Image> getImages() {
        return images;
    }

    public int getSize() {
        return images.size();
    }

    public String getThumb() {
        return thumb;
    }

    public String getThumbUri() {
        return getSize() <= 0 ? "" : images.get(0).getThumb();
    }

    public String getTitle() {
        return title;
    }

    public void setCountPhotos(String countPhotos) {
        this.countPhotos = countPhotos;
    }

    /**
     * Replaces the list reference. add and getSize then work on the given list and need it to be
     * non-null.
     */
    public void setImages(List<Image> images) {
        this.images = images;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
