/*
 * A list of image strings. getImages returns this same object, so changes made through either
 * reference are one and the same change.
 */
package com.belderix.collages.ui.edit.opengl;

import java.util.ArrayList;
import java.util.List;

/**
 * A camera answer given as a JSON array of image paths or URIs. It is the list itself, so Gson
 * reads the array straight into it.
 */
public class PhotoImageResponce extends ArrayList<String> {

    public List<String> getImages() {
        return this;
    }
}
