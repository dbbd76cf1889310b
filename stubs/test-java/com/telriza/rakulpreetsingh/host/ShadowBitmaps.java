/*
 * Host part, not app code: Fresco copies a bitmap for a postprocessor (BasePostprocessor) through
 * its native library, which this host (a JVM) lacks. This copies the pixels in Java instead;
 * src/test/resources/robolectric.properties names it.
 */
package com.telriza.rakulpreetsingh.host;

import android.graphics.Bitmap;

import com.facebook.imagepipeline.nativecode.Bitmaps;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Bitmaps.class)
public class ShadowBitmaps {

    @Implementation
    protected static void __staticInitializer__() {
        // the native library is not loaded
    }

    @Implementation
    protected static void copyBitmap(Bitmap dest, Bitmap src) {
        int width = src.getWidth();
        int height = src.getHeight();
        int[] pixels = new int[width * height];
        src.getPixels(pixels, 0, width, 0, 0, width, height);
        dest.setPixels(pixels, 0, width, 0, 0, width, height);
    }
}
