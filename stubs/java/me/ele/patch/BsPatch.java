// Stand-in for me.ele's BsPatch (a native library, not served): applies a bsdiff (BSDIFF40) patch
// with io.sigpipe:jbsdiff, on a background thread.
package me.ele.patch;

import android.content.Context;

import io.sigpipe.jbsdiff.Patch;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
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
                    OutputStream os = new FileOutputStream(newPath);
                    try {
                        Patch.patch(read(oldPath), read(patchPath), os);
                    } finally {
                        os.close();
                    }
                } catch (Exception e) {
                    listener.onFail(oldPath, newPath, patchPath, e);
                    return;
                }
                listener.onSuccess(oldPath, newPath, patchPath);
            }
        }, "BsPatch").start();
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
}
