// Stand-in for me.ele's BsPatch (a native library, not served): applies a bsdiff (BSDIFF40) patch
// in Java, with bzip2 from commons-compress, on a background thread.
package me.ele.patch;

import android.content.Context;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BsPatch {
    public interface BsPatchListener {
        void onSuccess(String oldPath, String newPath, String patchPath);

        void onFail(String oldPath, String newPath, String patchPath, Exception e);
    }

    // The real one loads its native library here.
    public static void init(Context context) {
    }

    // Writes newPath from oldPath and patchPath, then reports to the listener on the worker thread.
    public static void workAsync(final String oldPath, final String newPath, final String patchPath,
                                 final BsPatchListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    patch(oldPath, newPath, patchPath);
                } catch (Exception e) {
                    listener.onFail(oldPath, newPath, patchPath, e);
                    return;
                }
                listener.onSuccess(oldPath, newPath, patchPath);
            }
        }, "BsPatch").start();
    }

    // Header: "BSDIFF40", control block length, diff block length, new file length; then the three
    // bzip2 blocks. Each control entry adds diff bytes to old bytes, copies extra bytes, then moves
    // the old position.
    private static void patch(String oldPath, String newPath, String patchPath) throws IOException {
        byte[] old = read(oldPath);
        byte[] patch = read(patchPath);
        if (patch.length < 32 || !new String(patch, 0, 8, "US-ASCII").equals("BSDIFF40")) {
            throw new IOException("not a BSDIFF40 patch");
        }
        long ctrlLen = offtin(patch, 8);
        long diffLen = offtin(patch, 16);
        long newSize = offtin(patch, 24);
        if (ctrlLen < 0 || diffLen < 0 || newSize < 0 || newSize > Integer.MAX_VALUE
                || 32 + ctrlLen + diffLen > patch.length) {
            throw new IOException("corrupt patch header");
        }
        DataInputStream ctrl = block(patch, 32, ctrlLen);
        DataInputStream diff = block(patch, 32 + ctrlLen, diffLen);
        DataInputStream extra = block(patch, 32 + ctrlLen + diffLen, patch.length - 32 - ctrlLen - diffLen);

        byte[] out = new byte[(int) newSize];
        byte[] entry = new byte[24];
        int newPos = 0;
        long oldPos = 0;
        while (newPos < out.length) {
            ctrl.readFully(entry);
            long add = offtin(entry, 0);
            long copy = offtin(entry, 8);
            long seek = offtin(entry, 16);
            if (add < 0 || copy < 0 || add > out.length - newPos || copy > out.length - newPos - add) {
                throw new IOException("corrupt patch control block");
            }
            diff.readFully(out, newPos, (int) add);
            for (int i = 0; i < add; i++) {
                long o = oldPos + i;
                if (o >= 0 && o < old.length) {
                    out[newPos + i] += old[(int) o];
                }
            }
            newPos += add;
            oldPos += add;
            extra.readFully(out, newPos, (int) copy);
            newPos += copy;
            oldPos += seek;
        }
        OutputStream os = new FileOutputStream(newPath);
        try {
            os.write(out);
        } finally {
            os.close();
        }
    }

    private static byte[] read(String path) throws IOException {
        File file = new File(path);
        byte[] bytes = new byte[(int) file.length()];
        DataInputStream in = new DataInputStream(new FileInputStream(file));
        try {
            in.readFully(bytes);
        } finally {
            in.close();
        }
        return bytes;
    }

    private static DataInputStream block(byte[] patch, long offset, long length) throws IOException {
        InputStream in = new ByteArrayInputStream(patch, (int) offset, (int) length);
        return new DataInputStream(new BZip2CompressorInputStream(in));
    }

    // bsdiff's 8-byte integer: little-endian magnitude, sign in the top bit of the last byte.
    private static long offtin(byte[] b, int off) {
        long y = b[off + 7] & 0x7F;
        for (int i = 6; i >= 0; i--) {
            y = (y << 8) | (b[off + i] & 0xFF);
        }
        return (b[off + 7] & 0x80) != 0 ? -y : y;
    }
}
