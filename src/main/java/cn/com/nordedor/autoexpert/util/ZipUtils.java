/*
 * Opens a zip archive, reads its entry list and returns each entry name in the order the archive
 * lists them.
 */
package cn.com.nordedor.autoexpert.util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtils {

    /**
     * 压缩包中各条目的名字，按包内顺序
     */
    public static List<String> getEntriesNames(File zip) throws IOException {
        List<String> names = new ArrayList<String>();
        ZipFile zipFile = new ZipFile(zip);
        try {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                names.add(entries.nextElement().getName());
            }
        } finally {
            // Runs even if enumeration throws, so the file handle is released; the exception then
            // propagates and no names are returned.
            zipFile.close();
        }
        return names;
    }
}
