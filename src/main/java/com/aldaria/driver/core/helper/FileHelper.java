/*
 * File utilities for the app's external storage folder: downsampled bitmap decoding, saving text
 * and JPEG images, deleting files and directories, listing .jpg files, channel-based copying, and
 * copying a file then packing it into a password-encrypted zip. The only mutable state is the
 * BitmapFactory.Options object that getBitmap reuses across calls. Most failures are logged
 * through the injected Logger and reported as false or null. copyFile and copyAndZip throw
 * instead.
 */
package com.aldaria.driver.core.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.logger.Logger;
import com.aldaria.driver.core.service.MobileVersionService;
import com.aldaria.driver.core.util.ArrayUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import org.apache.commons.io.FileUtils;

import roboguice.util.Ln;

@Singleton
public class FileHelper {
    public static final String ALDARIA = "Aldaria";
    public static final String TEMP = "temp";
    public static final String JPG = ".jpg";
    /**
     * Together with KILOBYTES_NUMBER this sizes the decode scratch buffer: 16 * 1024 = 16384
     * bytes.
     */
    private static final int KILOBYTES_AS_BYTES = 1024;
    private static final int KILOBYTES_NUMBER = 16;
    /**
     * Target size for getBitmap's downsampling; images no larger than 100 by 100 decode at full
     * size.
     */
    private static final int SAMPLE_REQUIRED_HEIGHT = 100;
    private static final int SAMPLE_REQUIRED_WIDTH = 100;
    /**
     * JPEG quality, on a 0 to 100 scale, used when saveImage writes a Bitmap.
     */
    private static final int BITMAP_COMPRESS_QUALITY = 70;

    public static final String SIGN = "Sign";
    public static final String CAM = "Cam";
    /**
     * Fixed password that zip applies to every file it adds.
     */
    private static final String PASSWORD = "ZIP_PASSWORD_PLACEHOLDER";

    /**
     * Built once on the first getBitmap call, then reused for every later decode; its
     * inSampleSize is recomputed from each file's bounds.
     */
    private BitmapFactory.Options options;

    @Inject
    Logger logger;

    public String getApplicationStorageDir() {
        // Built fresh on each call from the external storage root, with a trailing slash so
        // callers can append file names.
        return Environment.getExternalStorageDirectory().getPath() + "/" + ALDARIA + "/";
    }

    /**
     * Decodes in two passes: the first reads only the bounds into options, the second decodes
     * pixels downsampled by the computed power of two. Returns what BitmapFactory yields, which is
     * null when the file cannot be decoded.
     */
    public Bitmap getBitmap(String completePath) {
        configureOptions();
        // options is shared across calls, so the sample size left by the previous image is cleared
        // first.
        options.inSampleSize = 1;
        // Bounds-only pass fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(completePath, options);
        options.inSampleSize = calculateInSampleSize(options, SAMPLE_REQUIRED_WIDTH,
                SAMPLE_REQUIRED_HEIGHT);
        // Must be switched back, or the second decode would also return no bitmap.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(completePath, options);
    }

    /**
     * Creates options lazily once; later calls keep the existing instance untouched.
     */
    private void configureOptions() {
        if (options == null) {
            options = new BitmapFactory.Options();
            options.inDither = false; // I do not want dither method
            options.inPurgeable = true; // In order to support automatic release
            options.inTempStorage = new byte[KILOBYTES_NUMBER * KILOBYTES_AS_BYTES];

            options.inJustDecodeBounds = true;
            // Whatever this sets is overwritten by getBitmap before each decode.
            options.inSampleSize = calculateInSampleSize(options, SAMPLE_REQUIRED_WIDTH,
                    SAMPLE_REQUIRED_HEIGHT);
            options.inJustDecodeBounds = false;
        }
    }

    /**
     * Returns a power of two for inSampleSize, computed from outHeight and outWidth, so options
     * must already hold decoded bounds. Example: an 800 by 1000 image with 100 by 100 requested
     * halves to 400 and 500. The loop goes 1, 2, 4 and stops because 400 / 4 = 100 is not above
     * 100. It decodes at 200 by 250.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
            int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // A 150 by 150 image enters here but halves to 75, so the result stays 1.
        if (height > reqHeight || width > reqWidth) {

            final int heightRatio = height / 2;
            final int widthRatio = width / 2;

            // Largest power of two that keeps both halved dimensions above the
            // requested height and width.
            while ((heightRatio / inSampleSize) > reqHeight && (widthRatio / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Returns false for a null path or a missing file. Otherwise it returns File.delete's result,
     * which is false for a non-empty directory.
     */
    public boolean deleteFile(String completePath) {
        boolean result = false;
        if (completePath != null) {
            File f = new File(completePath);
            boolean exists = f.exists();
            if (exists) {
                result = f.delete();
            }
        }
        return result;
    }

    /**
     * Same as the path version, but the File must not be null.
     */
    public boolean deleteFile(File file) {
        boolean result = false;
        boolean exists = file.exists();
        if (exists) {
            result = file.delete();
        }
        return result;
    }

    /**
     * Writes text to fileName under the storage directory, replacing any existing file. Returns
     * its absolute path, or null on IOException.
     */
    public String saveTextFile(String text, String fileName) {
        FileWriter fw = null;
        String path = null;
        BufferedWriter out = null;
        try {
            File txtFile = new File(getApplicationStorageDir(), fileName);
            // Delete followed by createNewFile gives an empty file; mkdirs creates the Aldaria
            // folder on first use.
            txtFile.delete();
            txtFile.getParentFile().mkdirs();
            txtFile.createNewFile();
            fw = new FileWriter(txtFile.getAbsoluteFile());
            out = new BufferedWriter(fw);
            out.write(text);
            // Set only after the write succeeds, so any failure leaves null for the caller.
            path = txtFile.getAbsolutePath();
        } catch (IOException e) {
            logger.e("Error to save file", e);
        } finally {
            // Closing the BufferedWriter also closes fw and flushes the buffered text.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Ln.e(e, "Error to close stream");
                }
            }
        }
        return path;
    }

    /**
     * Compresses bitmap as JPEG into file, replacing any existing file and creating parent
     * folders. Returns true only if compress, flush and close all finish without exception; a null
     * file gives false.
     */
    public boolean saveImage(Bitmap bitmap, File file) {
        boolean result = false;
        FileOutputStream fos = null;
        if (file != null) {
            try {
                file.delete();
                file.getParentFile().mkdirs();
                fos = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, BITMAP_COMPRESS_QUALITY, fos);
                fos.flush();
                fos.close();
                result = true;
            } catch (FileNotFoundException e) {
                logger.e("Error to open stream to save picture", e);
            } catch (IOException e) {
                logger.e("Error to close stream to save picture", e);
            } finally {
                // bitmap is recycled on every path, including the null-file branch, so callers
                // must not use it afterwards.
                bitmap.recycle();
                if (fos != null) {
                    try {
                        // This second close matters only when an exception skipped the one in the
                        // try block.
                        fos.close();
                    } catch (IOException e) {
                        logger.e("Error to close stream to save picture", e);
                    }
                }
            }
        } else {
            bitmap.recycle();
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    logger.e("Error to close stream to save picture", e);
                }
            }
        }
        return result;

    }

    /**
     * Writes the raw bytes unchanged, with the same replace and mkdirs steps as the Bitmap
     * version. Returns true only if the write and close finish.
     */
    public boolean saveImage(byte[] imageRecording, File file) {
        boolean result = false;
        FileOutputStream fos = null;
        if (file != null) {
            try {
                file.delete();
                file.getParentFile().mkdirs();
                fos = new FileOutputStream(file);
                fos.write(imageRecording);
                fos.flush();
                fos.close();
                result = true;
            } catch (FileNotFoundException e) {
                logger.e("Error to open stream to save picture", e);
            } catch (IOException ie) {
                logger.e("Error to close stream to save picture", ie);
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        logger.e("Error to close stream to save picture", e);
                    }
                }
            }
        } else {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    logger.e("Error to close stream to save picture", e);
                }
            }
        }
        return result;

    }

    /**
     * Wraps the path in a File and delegates, so the bitmap is recycled here too.
     */
    public boolean saveImage(Bitmap originalBitmap, String completePath) {
        File file = new File(completePath);
        return saveImage(originalBitmap, file);
    }

    /**
     * Resolves fileName inside pathFile and delegates to the byte-array version.
     */
    public boolean saveImage(byte[] imageRecording, String pathFile, String fileName) {
        File file = new File(pathFile, fileName);
        return saveImage(imageRecording, file);
    }

    /**
     * Recursively removes an existing directory through FileUtils. Returns false for null, missing
     * paths or plain files; otherwise true, with any IOException logged rather than passed on.
     */
    public boolean deleteDirectory(File file) {
        boolean result = false;
        if (file != null) {
            boolean exists = file.exists();
            if (exists && file.isDirectory()) {
                try {
                    FileUtils.deleteDirectory(file);
                } catch (IOException e) {
                    logger.e("Error deleting directory", e);
                }
                result = true;
            }
        }
        return result;
    }

    /**
     * Returns the entries of directory file whose names end with .jpg, matched case-sensitively. A
     * non-empty result is a fixed-size list backed by the array.
     */
    public List<File> listImages(File file) {
        File[] files = file.listFiles(new FileFilter() {
            public boolean accept(File file) {
                return file.getName().endsWith(JPG);
            }
        });

        return ArrayUtil.isEmpty(files) ? Collections.<File>emptyList() : Arrays.asList(files);
    }


    /**
     * Recursively removes the whole storage directory, including files written by saveTextFile.
     */
    public boolean deleteAldariaFiles() {
        return deleteDirectory(new File(getApplicationStorageDir()));
    }


    /**
     * Path convenience over the File version; failures throw IOException instead of being logged.
     */
    public static void copyFile(String sourceFilePath, String destinationFilePath) throws IOException {
        File sourceFile = new File(sourceFilePath);
        File destinationFile = new File(destinationFilePath);
        copyFile(sourceFile, destinationFile);
    }

    public static void copyFile(File sourceFile, File destinationFile) throws IOException {
        // The destination is created with its parent folders; FileOutputStream then truncates any
        // existing content.
        destinationFile.getParentFile().mkdirs();
        if (!destinationFile.exists()) {
            destinationFile.createNewFile();
        }
        FileChannel source = null;
        FileChannel destination = null;

        try {
            source = new FileInputStream(sourceFile).getChannel();
            destination = new FileOutputStream(destinationFile).getChannel();

            long count = 0;
            long size = source.size();
            // transferFrom may move fewer bytes than asked, so it repeats from the current
            // position until size bytes are copied. An empty source runs once and transfers 0.
            do {
                count += destination.transferFrom(source, count, size - count);
            } while (count < size);
        } finally {
            // Both channels close even when the copy throws; closing a channel also closes its
            // stream.
            if (source != null) {
                source.close();
            }
            if (destination != null) {
                destination.close();
            }
        }

    }


    /**
     * Creates the folder at MobileVersionService.ALDARIA_EXTERNAL_PATH and its parents if absent;
     * the mkdirs result is ignored.
     */
    public void createExternalAldaRiaStoragePath(){
        File filePath = new File(MobileVersionService.ALDARIA_EXTERNAL_PATH);
        if (!filePath.exists()) {
            filePath.mkdirs();
        }
    }

    /**
     * Copies sourceFile to destinationFile in 1024-byte chunks, then zips destinationFile into the
     * archive at destinationFilePath. Copy errors propagate to the caller.
     */
    public void copyAndZip(File sourceFile, File destinationFile, String destinationFilePath) throws Exception{
        // Skipped when both are the same file: opening the FileOutputStream would truncate the
        // source before it is read, so nothing is copied or zipped.
        if (!sourceFile.getAbsolutePath().equals(destinationFile.getAbsolutePath())){
            InputStream is = new FileInputStream(sourceFile);
            OutputStream os = new FileOutputStream(destinationFile);
            byte[] buff = new byte[1024];
            int len;
            while ((len = is.read(buff)) > 0){
                os.write(buff, 0, len);
            }
            is.close();
            os.close();
            zip(Collections.singletonList(destinationFile.getAbsolutePath()), destinationFilePath);
        }
    }

    /**
     * Adds each path to the zip at zipFileName with deflate compression and standard zip
     * encryption under PASSWORD. ZipException is logged, not thrown.
     */
    private void zip(List<String> _files, String zipFileName) throws IOException {
        try {
            ZipFile zipFile = new ZipFile(zipFileName);
            ZipParameters parameters = new ZipParameters();
            ArrayList<File> files = new ArrayList<File>();

            for (String path : _files) {
                files.add(new File(path));
            }
            // set compression method to deflate compression
            parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);

            // set compression level. Higher levels will mean better compression
            parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
            parameters.setEncryptFiles(true); // Set the encryption flag to true
            // Set the encryption method to Standard Zip Encryption
            parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
            parameters.setPassword(PASSWORD); // password for zip

            // The same parameters, encryption included, apply to every file in the list.
            zipFile.addFiles(files, parameters);
        } catch (ZipException ex) {
            logger.e("FileHelper",ex);
        }
    }
}
