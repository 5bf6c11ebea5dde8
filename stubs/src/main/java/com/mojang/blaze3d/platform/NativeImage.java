// Stand-in for Mojang blaze3d's com.mojang.blaze3d.platform.NativeImage (not the real class): a PNG read for its
// size; pixels are not kept since nothing is rendered here.
package com.mojang.blaze3d.platform;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class NativeImage implements AutoCloseable {
    private static final byte[] PNG_SIGNATURE = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'};

    private final int width;
    private final int height;

    private NativeImage(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static NativeImage m_85058_(InputStream stream) throws IOException {
        DataInputStream data = new DataInputStream(stream);
        byte[] signature = data.readNBytes(8);
        if (!Arrays.equals(signature, PNG_SIGNATURE)) {
            throw new IOException("Bad PNG Signature");
        }
        data.readInt();
        data.readInt();
        return new NativeImage(data.readInt(), data.readInt());
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    @Override
    public void close() {
    }
}
