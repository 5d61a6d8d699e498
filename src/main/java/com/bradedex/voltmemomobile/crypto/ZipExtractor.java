/*
 * Unpacks a zip archive into an output directory, creating that directory when constructed.
 * extract streams the entries one by one and throws IOException for any entry whose resolved path
 * falls outside the output directory. File contents are copied through an 8 KB buffer. Entries
 * written before a rejected one stay on disk.
 */
package com.bradedex.voltmemomobile.crypto;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipExtractor {
    private String zipPath;
    private String outputDir;

    public ZipExtractor(String zipPath, String outputDir) {
        this.zipPath = zipPath;
        this.outputDir = outputDir;
        makeDirectory("");
    }

    public void extract() throws IOException {
        FileInputStream fileInputStream = new FileInputStream(zipPath);
        ZipInputStream zipInputStream = new ZipInputStream(fileInputStream);
        ZipEntry zipEntry;
        try {
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                String entryName = zipEntry.getName();
                if(zipEntry.isDirectory()) {
                    // Directory entries are joined by plain string concatenation, so outputDir
                    // needs a trailing separator; without it, "out" plus "sub/" resolves to
                    // "outsub" and the check throws.
                    if(!isInside(new File(outputDir), new File(outputDir + entryName))) {
                        zipInputStream.close();
                        throw new IOException("Zip entry is outside of the output directory: " + entryName);
                    }
                    makeDirectory(entryName);
                }
                else {
                    File outFile = new File(outputDir, entryName);
                    if(!isInside(new File(outputDir, ""), outFile)) {
                        zipInputStream.close();
                        throw new IOException("Zip entry is outside of the output directory: " + entryName);
                    }
                    // an archive need not list a file's folder as an entry of its own
                    outFile.getParentFile().mkdirs();
                    FileOutputStream fileOutputStream = new FileOutputStream(outFile.getPath());
                    int len;
                    byte buffer[] = new byte[8192];
                    try {
                        while((len = zipInputStream.read(buffer)) != -1) {
                            fileOutputStream.write(buffer, 0, len);
                        }
                    } finally {
                        fileOutputStream.close();
                    }
                    zipInputStream.closeEntry();
                }
            }
        } finally {
            zipInputStream.close();
        }
    }

    private static boolean isInside(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        // Adding the separator before the prefix test stops a sibling such as /data/out2 from
        // passing as inside /data/out; canonical paths also resolve .. segments first, so
        // sub/../../x is caught.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return targetPath.equals(basePath) || targetPath.startsWith(prefix);
    }

    /**
     * path is appended directly to outputDir, and an empty path creates outputDir itself.
     */
    private void makeDirectory(String path) {
        File dir = new File(outputDir + path);
        if(!dir.isDirectory()) dir.mkdirs();
    }
}
