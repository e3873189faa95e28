/*
 * Downloads an APK for a given Version to external storage when the SD card is mounted, or to the
 * app's internal files otherwise, and then launches the package installer on that file. A download
 * resumes from a byte count kept in Preferences. downloadAndSaveApk runs on an IO thread and emits
 * percent progress. It opens its target through getOutputStream, which checks the stored URL, may
 * move an existing partial file aside and copy it back, and records how many bytes already exist.
 * The fields output, input, total, fileLength and fileName hold the state of one download, so two
 * concurrent downloads on this singleton would overwrite each other's values.
 */
package com.aldaria.driver.core.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.dao.GenericDao;
import com.aldaria.driver.core.domain.MobileVersion;
import com.aldaria.driver.core.domain.MobileVersionResponse;
import com.aldaria.driver.core.domain.Version;
import com.aldaria.driver.core.exception.FileLockedException;
import com.aldaria.driver.core.exception.SdCardUnavailableException;
import com.aldaria.driver.core.network.MobileVersionNetwork;
import com.aldaria.driver.core.preferences.Preferences;
import com.aldaria.driver.core.provider.VersionProvider;
import com.aldaria.driver.core.util.DeviceUtil;
import com.solberen.webclient.exception.MonetException;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.TimeUnit;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import static com.aldaria.driver.core.constant.SharedPreferenceKey.CURRENT_FILE_LENGTH;
import static com.aldaria.driver.core.constant.SharedPreferenceKey.CURRENT_URL;
import static com.aldaria.driver.core.constant.SharedPreferenceKey.REAL_FILE_LENGTH;

@Singleton
public class MobileVersionService extends GenericService<MobileVersion> {

    private final static int SAVE_APK_BYTE_BUFFER_SIZE = 1024;
    /**
     * Scale for progress: total * 100 / fileLength gives a whole percent, e.g. 512 of 2048 bytes
     * emits 25.
     */
    private final static int PROGRESS_TOTAL = 100;
    private final static int TIMEOUT_SECONDS = 10;
    public final static String APK_DATA_TYPE = "application/vnd.android.package-archive";
    /**
     * Prefix for the side copy of an existing file, e.g. aldaria.apk becomes temporary_aldaria.apk
     * while its bytes are copied into a freshly opened stream.
     */
    private final static String TEMPORARY = "temporary_";

    public final static String ALDARIA_UPDATER_PACKAGE_NAME = "com.aldaria.updater";
    /**
     * Evaluated once at class load from the external storage directory.
     */
    public final static String ALDARIA_EXTERNAL_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Aldaria";
    public final static String ALDARIA_EXTERNAL_VERSION_FILE_PATH = ALDARIA_EXTERNAL_PATH + "/version/";

    /**
     * Set by getOutputStream and set back to null by closeFileOutputStream; the finally block of
     * the public downloadAndSaveApk closes it together with input.
     */
    private FileOutputStream output = null;
    private InputStream input = null;
    /**
     * Bytes already on disk: it is seeded from CURRENT_FILE_LENGTH, used as the Range start, and
     * grows as chunks arrive.
     */
    private long total;
    /**
     * Expected full size, taken either from Content-Length or from the stored REAL_FILE_LENGTH.
     */
    private long fileLength;
    /**
     * Set by getOutputStream before either stream opener runs, because both build their paths from
     * it.
     */
    private String fileName;

    @Inject Context context;
    @Inject DeviceUtil deviceUtil;
    @Inject Preferences preferences;
    @Inject MobileVersionNetwork mobileVersionNetwork;
    @Inject VersionProvider versionProvider;

    @Override
    protected GenericDao<MobileVersion> getDao() {
        return null;
    }

    @Inject
    public MobileVersionService() {
    }

    /**
     * The file comes from getVersionFile, which follows the current mount state, so that state
     * must match the one at download time. Without an activity, the app context starts the
     * installer in a new task and no result comes back; with one, the result goes to the activity
     * under requestCode.
     */
    public void installNewVersion(Activity activity, Version version, int requestCode) {
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        installIntent.setDataAndType(Uri.fromFile(getVersionFile(version)), APK_DATA_TYPE);
        if (activity == null) {
            installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(installIntent);
        } else {
            activity.startActivityForResult(installIntent, requestCode);
        }
    }

    /**
     * Runs the download on an IO thread and delivers progress percents and completion on the main
     * thread. A malformed URL is reported as a MonetException; any other IOException becomes
     * FileLockedException when the SD card is mounted and SdCardUnavailableException otherwise.
     */
    public Observable<Integer> downloadAndSaveApk(final String url, final Version version) {
        return Observable.create((Subscriber<? super Integer> subscriber) -> {
            try {
                downloadAndSaveApk(url, version, subscriber);
                subscriber.onCompleted();
            } catch (MalformedURLException mue) {
                logger.e("Error downloading apk: ", mue);
                subscriber.onError(new MonetException(mue));
            } catch (IOException ioe) {
                logger.e("Error downloading apk: ", ioe);
                if (deviceUtil.isSdCardMounted()) {
                    subscriber.onError(new FileLockedException());
                } else {
                    subscriber.onError(new SdCardUnavailableException());
                }
            } finally {
                // The integer percent is 100 once total reaches fileLength; the resume offset is
                // then reset to 0 so the next download starts from scratch. For example, 3000 of
                // 4000 gives 75 and leaves the stored offset as it was. The fileLength > 0 check
                // guards the division.
                if (fileLength > 0 && (total * PROGRESS_TOTAL / fileLength) == 100) {
                    preferences.addLong(CURRENT_FILE_LENGTH.getValue(), 0);
                }
                // Closing here also flushes and syncs the file and clears the output field.
                closeFileOutputStream(output);
                closeInputStream(input);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    private void downloadAndSaveApk(String url, Version version, Subscriber<? super Integer> subscriber) throws IOException {
        OkHttpClient httpClient = new OkHttpClient();
        // Must run before total is read: it sets fileName, may reset CURRENT_FILE_LENGTH when the
        // URL changed, and stores the length of any partial file it copies back.
        output = getOutputStream(version, url);
        total = preferences.getLong(CURRENT_FILE_LENGTH.getValue());

        httpClient.setReadTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS);

        // Asks only for the bytes from total onward, so a partial file is continued rather than
        // refetched.
        Request request = new Request.Builder()
                .addHeader("Range", "bytes=" + total + "-")
                .url(url)
                .build();

        Response response = httpClient.newCall(request).execute();
        // A 200 instead of a partial reply means the server ignored the Range and is sending the
        // whole file. The partial bytes are therefore truncated away and counting restarts at 0.
        if (total > 0 && response.code() == 200) {
            output.getChannel().truncate(0);
            total = 0;
        }
        input = response.body().byteStream();
        input = new BufferedInputStream(input);

        // A failed response is accepted only when the file is already complete locally, meaning
        // total equals the stored full length, e.g. 5000 of 5000 bytes when a range starting at
        // the end is refused.
        if (!response.isSuccessful() && !(total > 0 && total == preferences.getLong(REAL_FILE_LENGTH.getValue()))) {
            throw new IOException("Unexpected response code " + response.code());
        }

        // A fresh download, or one with no stored size, takes its size from Content-Length and
        // stores it. A resumed partial reply only counts the remaining bytes, so the stored full
        // size is used instead.
        if (total == 0 || preferences.getLong(REAL_FILE_LENGTH.getValue()) == 0) {
            fileLength = response.body().contentLength();
            preferences.addLong(REAL_FILE_LENGTH.getValue(), fileLength);
        } else {
            fileLength = preferences.getLong(REAL_FILE_LENGTH.getValue());
        }

        // Reading is skipped when the file is already complete. Progress is emitted before each
        // chunk is written, as a percent of the full size; e.g. resuming at 1000 of 4000 and
        // reading 1024 bytes emits 50.
        if (total != fileLength) {
            byte buffer[] = new byte[SAVE_APK_BYTE_BUFFER_SIZE];
            int count;
            while ((count = input.read(buffer)) != -1) {
                total += count;
                subscriber.onNext((int)(total * PROGRESS_TOTAL / fileLength));
                output.write(buffer, 0, count);
            }
        }
    }

    public Observable<MobileVersionResponse> checkAppVersion(int mobileDeviceId) {
        // The result is emitted on an IO thread and observed on the main thread; a MonetException
        // from the network call goes to onError.
        return Observable.create((Subscriber<? super MobileVersionResponse> subscriber) -> {
            try {
                subscriber.onNext(mobileVersionNetwork.checkAppVersion(mobileDeviceId));
            } catch (MonetException me) {
                subscriber.onError(me);
            }
            subscriber.onCompleted();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * NameNotFoundException from the package manager is the only signal of absence.
     */
    private boolean isAppInstalled(String packageName) {
        PackageManager pm = context.getPackageManager();
        boolean isInstalled;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            isInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            isInstalled = false;
        }
        return isInstalled;
    }

    public boolean isUpdaterInstalled() {
        return isAppInstalled(ALDARIA_UPDATER_PACKAGE_NAME);
    }

    /**
     * Throws a RuntimeException when the updater is absent instead of returning null, so callers
     * should check isUpdaterInstalled first.
     */
    public String getUpdaterVersion() {
        try {
            return getPackageInfo(ALDARIA_UPDATER_PACKAGE_NAME).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Updater is not installed");
        }
    }

    public String getDriverVersion() {
        return versionProvider.getDriverVersion();
    }

    /**
     * Compares versionName by exact string equality, and passes on the RuntimeException when the
     * updater is not installed.
     */
    public boolean isUpdaterOnTargetVersion(String targetVersion) {
        String currentUpdaterVersion = getUpdaterVersion();
        return currentUpdaterVersion.equals(targetVersion);
    }

    private PackageInfo getPackageInfo(String packageName) throws PackageManager.NameNotFoundException {
        return context.getPackageManager()
                .getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
    }

    /**
     * Both branches return a stream positioned after any bytes carried over from an earlier
     * attempt.
     */
    private FileOutputStream getOutputStream(Version version, String url) throws IOException {
        fileName = getFileName(version);
        FileOutputStream fileOutputStream;
        if (deviceUtil.isSdCardMounted()) {
            createExternalStoragePath();
            fileOutputStream = getFileOutputStream(url);
        } else {
            fileOutputStream = getFileOutputStreamFromInternalStorage(url);
        }
        return fileOutputStream;
    }

    private void createExternalStoragePath() {
        File filePath = new File(ALDARIA_EXTERNAL_VERSION_FILE_PATH);
        if (!filePath.exists()) {
            filePath.mkdirs();
        }
    }

    private FileOutputStream getFileOutputStream(String url) throws IOException {
        File expectedFile = new File(ALDARIA_EXTERNAL_VERSION_FILE_PATH + fileName);
        File temporaryFile = new File(ALDARIA_EXTERNAL_VERSION_FILE_PATH + TEMPORARY + fileName);
        FileOutputStream fileOutputStream;

        // When the URL is new, the existing file is deleted and the URL is recorded before the
        // existence check, so a file from another URL is not resumed.
        validateUrl(url, expectedFile);

        // Opening a FileOutputStream truncates the file, so the partial bytes are first renamed
        // aside. The file is then recreated and the copy writes the bytes back, leaving the stream
        // at their end, ready to append.
        if (expectedFile.exists()) {
            expectedFile.renameTo(temporaryFile);
            fileOutputStream = new FileOutputStream(ALDARIA_EXTERNAL_VERSION_FILE_PATH + fileName);
            fileOutputStream = getFileOutputStream(temporaryFile, fileOutputStream);
        } else {
            fileOutputStream = new FileOutputStream(ALDARIA_EXTERNAL_VERSION_FILE_PATH + fileName);
        }
        return fileOutputStream;
    }

    /**
     * With no stored URL, the file is deleted and the URL saved, but CURRENT_FILE_LENGTH is kept.
     * With a different stored URL, the offset is also reset to 0, so the Range header starts at
     * byte 0.
     */
    private void validateUrl(String url, File expectedFile) {
        String currentUrl = preferences.getString(CURRENT_URL.getValue());
        if (currentUrl == null) {
            validateAndDeleteFileSettingActualUrl(url, expectedFile);
        } else {
            if (!currentUrl.equals(url)) {
                validateAndDeleteFileSettingActualUrl(url, expectedFile);
                preferences.addLong(CURRENT_FILE_LENGTH.getValue(), 0);
            }
        }
    }

    private void validateAndDeleteFileSettingActualUrl(String url, File expectedFile) {
        validateAndDeleteFile(expectedFile);
        preferences.addString(CURRENT_URL.getValue(), url);
    }

    private void validateAndDeleteFile(File file) {
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Copies the side file into the new stream, stores the side file's length as the resume
     * offset, and deletes it. A read error is only logged, and the stored offset still comes from
     * the side file's length, not from the bytes actually copied.
     */
    private FileOutputStream getFileOutputStream(File temporaryFile, FileOutputStream fileOutputStream) throws IOException {
        InputStream in = null;

        try {
            in = new FileInputStream(temporaryFile);
            in = new BufferedInputStream(in);
            byte[] buffer = new byte[SAVE_APK_BYTE_BUFFER_SIZE];
            int n;
            while ((n = in.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, n);
            }
        } catch (IOException e) {
            logger.e("Error to close stream", e);
        } finally {
            closeInputStream(in);
            preferences.addLong(CURRENT_FILE_LENGTH.getValue(), temporaryFile.length());
            temporaryFile.delete();
        }
        return fileOutputStream;
    }

    /**
     * Follows the same flow as the external variant, but in the app's files directory. The
     * temporary file is created and closed first; then any existing file is renamed onto it and
     * its bytes are copied into a reopened stream.
     */
    public FileOutputStream getFileOutputStreamFromInternalStorage(String url) throws IOException {
        File expectedFile = context.getFileStreamPath(fileName);
        File temporaryFile = context.getFileStreamPath(TEMPORARY + fileName);
        FileOutputStream fileOutputStream;

        fileOutputStream = context.openFileOutput(TEMPORARY + fileName, Context.MODE_WORLD_READABLE);
        fileOutputStream.close();
        validateUrl(url, expectedFile);

        if (expectedFile.exists()) {
            expectedFile.renameTo(temporaryFile);
            fileOutputStream = context.openFileOutput(fileName, Context.MODE_WORLD_READABLE);
            fileOutputStream = getFileOutputStream(temporaryFile, fileOutputStream);
        } else {
            fileOutputStream = context.openFileOutput(fileName, Context.MODE_WORLD_READABLE);
        }
        return fileOutputStream;
    }

    /**
     * Maps each Version to a fixed file name; any other value throws IllegalArgumentException.
     */
    public String getFileName(Version version) {
        String fileName;
        switch (version) {
            case ALDARIA_DRIVER:
                fileName = "aldaria.apk";
                break;
            case ALDARIA_UPDATER:
                fileName = "aldaria-updater.apk";
                break;
            default:
                throw new IllegalArgumentException("Invalid version");
        }
        return fileName;
    }

    /**
     * Chooses its location by the same mount check as getOutputStream, so it finds the download as
     * long as the mount state has not changed.
     */
    private File getVersionFile(Version version) {
        String fileName = getFileName(version);
        return deviceUtil.isSdCardMounted() ? new File(ALDARIA_EXTERNAL_VERSION_FILE_PATH + fileName) : context.getFileStreamPath(fileName);
    }

    private void closeInputStream(InputStream input) {
        if (input != null) {
            try {
                input.close();
            } catch (IOException ioe) {
                logger.e("Error to close stream", ioe);
            }
        }
    }

    /**
     * Flushes and syncs the descriptor before closing so that every byte reaches storage before
     * the installer reads it. The output field is cleared only when all three calls succeed.
     */
    private void closeFileOutputStream(FileOutputStream output) {
        if (output != null) {
            try {
                output.flush();
                output.getFD().sync();
                output.close();
                this.output = null;
            } catch (IOException ioe) {
                logger.e("Error to close stream", ioe);
            }
        }
    }

    /**
     * Both known versions are handled identically; any other value does nothing.
     */
    public void deleteDownloadedArchive(Version version) {
        switch (version) {
            case ALDARIA_DRIVER:
                searchAndDeleteDownloadedArchives(version);
                break;
            case ALDARIA_UPDATER:
                searchAndDeleteDownloadedArchives(version);
                break;
        }
    }

    /**
     * Removes the file from both external and internal storage, whatever the current mount state.
     */
    private void searchAndDeleteDownloadedArchives(Version version) {
        String fileName = getFileName(version);
        File externalDirectory = new File(ALDARIA_EXTERNAL_VERSION_FILE_PATH + fileName);
        validateAndDeleteFile(externalDirectory);

        File internalDirectory = context.getFileStreamPath(fileName);
        validateAndDeleteFile(internalDirectory);
    }

    /**
     * Get the SHA1 checksum of a file inside the same folder that the file
     * is being stored
     *
     * @param version
     * @return checksum in format SHA1
     * @throws IOException
     */
    public String generateChecksum(Version version) throws IOException, NoSuchAlgorithmException {
        // Hashes whichever copy getVersionFile selects and hex-encodes the 20-byte SHA-1 digest as
        // 40 lowercase characters; the stream is closed even if hashing fails.
        File f = getVersionFile(version);
        FileInputStream fis = new FileInputStream(f);
        try {
            return new String(Hex.encodeHex(DigestUtils.sha1(fis)));
        } finally {
            fis.close();
        }
    }
}
