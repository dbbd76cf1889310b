/*
 * Host part, not app code: under Robolectric (a JVM, not an Android device) Fresco 1.2 lacks its
 * native byte pools and its bitmap decoder can't reuse bitmaps. This Application runs the app's
 * own RakulPreetSingh.onCreate, then sets Fresco up again with byte buffers kept in Java arrays
 * and a plain BitmapFactory decoder. It also gives the device an id (ANDROID_ID), which a device
 * has and Robolectric's hasn't. src/test/resources/robolectric.properties names it.
 */
package com.telriza.rakulpreetsingh.host;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.Settings;

import com.facebook.common.memory.PooledByteBuffer;
import com.facebook.common.memory.PooledByteBufferFactory;
import com.facebook.common.memory.PooledByteBufferOutputStream;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.facebook.imagepipeline.memory.PoolConfig;
import com.facebook.imagepipeline.memory.PoolFactory;
import com.telriza.rakulpreetsingh.services.RakulPreetSingh;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

public class HostApplication extends RakulPreetSingh {

    @Override
    public void onCreate() {
        if (Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID) == null) {
            Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID,
                    Long.toHexString(new Random().nextLong()));
        }
        super.onCreate();
        Fresco.shutDown();
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setPoolFactory(new HeapPoolFactory())
                .setImageDecoder((encodedImage, length, qualityInfo, options) -> {
                    Bitmap bitmap = BitmapFactory.decodeStream(encodedImage.getInputStream());
                    // The release callback does nothing, so closing this image never recycles the
                    // bitmap; the length and decode options are ignored and the whole stream is
                    // decoded.
                    return new CloseableStaticBitmap(bitmap, b -> { }, qualityInfo,
                            encodedImage.getRotationAngle());
                })
                .build());
    }

    static class HeapPoolFactory extends PoolFactory {
        HeapPoolFactory() {
            super(PoolConfig.newBuilder().build());
        }

        @Override
        public PooledByteBufferFactory getPooledByteBufferFactory() {
            return new PooledByteBufferFactory() {
                @Override
                public PooledByteBuffer newByteBuffer(int size) {
                    return new HeapBuffer(new byte[size]);
                }

                @Override
                public PooledByteBuffer newByteBuffer(InputStream in) throws IOException {
                    return newByteBuffer(in, 0);
                }

                @Override
                public PooledByteBuffer newByteBuffer(byte[] bytes) {
                    return new HeapBuffer(bytes.clone());
                }

                // The initialCapacity argument is ignored here and in newOutputStream(int).
                @Override
                public PooledByteBuffer newByteBuffer(InputStream in, int initialCapacity) throws IOException {
                    HeapOutput out = new HeapOutput();
                    byte[] chunk = new byte[16384];
                    for (int n; (n = in.read(chunk)) != -1; ) {
                        out.write(chunk, 0, n);
                    }
                    return out.toByteBuffer();
                }

                @Override
                public PooledByteBufferOutputStream newOutputStream() {
                    return new HeapOutput();
                }

                @Override
                public PooledByteBufferOutputStream newOutputStream(int initialCapacity) {
                    return new HeapOutput();
                }
            };
        }
    }

    static class HeapOutput extends PooledByteBufferOutputStream {
        private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        @Override
        public void write(int b) {
            bytes.write(b);
        }

        @Override
        public void write(byte[] b, int off, int len) {
            bytes.write(b, off, len);
        }

        @Override
        public PooledByteBuffer toByteBuffer() {
            return new HeapBuffer(bytes.toByteArray());
        }

        @Override
        public int size() {
            return bytes.size();
        }
    }

    static class HeapBuffer implements PooledByteBuffer {
        private final byte[] bytes;
        private boolean closed;

        HeapBuffer(byte[] bytes) {
            this.bytes = bytes;
        }

        @Override
        public int size() {
            return bytes.length;
        }

        @Override
        public byte read(int offset) {
            return bytes[offset];
        }

        @Override
        public void read(int offset, byte[] buffer, int bufferOffset, int length) {
            System.arraycopy(bytes, offset, buffer, bufferOffset, length);
        }

        @Override
        public long getNativePtr() {
            // There is no native memory behind this buffer, so this throws where Fresco's native
            // buffers return a pointer.
            throw new UnsupportedOperationException("heap buffer");
        }

        @Override
        public void close() {
            // Closing only sets the flag and keeps the array, so reads after close still succeed,
            // unlike Fresco's pooled buffers, which reject reads once closed.
            closed = true;
        }

        @Override
        public boolean isClosed() {
            return closed;
        }
    }
}
