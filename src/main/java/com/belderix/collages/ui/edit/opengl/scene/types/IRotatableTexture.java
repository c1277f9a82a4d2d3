/*
 * Declares one hook for handing a texture an android Matrix.
 */
package com.belderix.collages.ui.edit.opengl.scene.types;

import android.graphics.Matrix;

public interface IRotatableTexture {
    void setMatrix(Matrix matrix);
}
