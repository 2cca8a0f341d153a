// Stand-in for the closed UltraFile library's UltraFile: file work through java.io on the given
// path, and the permission checks and requests the app makes. Root is never granted and Shizuku
// is never running here.
package com.exclusive.order.ultra.file;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.Settings;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Map;

/**
 * One file or folder, reached through java.io whatever UltraFileConfig's mode. canRead, canWrite
 * and the reads and writes follow the owner's mode bits as well, so a file made read-only (chmod
 * 444) reads as not writable even when this JVM runs as root, as it would for the app on a phone.
 * A refused read throws an IOException whose message contains "Permission denied".
 */
public class UltraFile {

    private static Context sContext;
    private static isBoolean sShizukuListener;
    private final File mFile;

    /**
     * Receives a yes/no answer (a permission result).
     */
    public interface isBoolean {
        void Boolean(boolean isBoolean);
    }

    private UltraFile(String path) {
        mFile = new File(path);
    }

    /**
     * Gives the checks their Context; App.onCreate calls it before anything else here.
     */
    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static UltraFile file(String path) {
        return new UltraFile(path);
    }

    /**
     * Asks about the primary external storage by name: Robolectric lists no external dirs for the
     * no-argument form to take the first of.
     */
    public static boolean hasAllFilePermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Environment.isExternalStorageManager(Environment.getExternalStorageDirectory());
    }

    public static boolean hasStoragePermission() {
        return granted(Manifest.permission.READ_EXTERNAL_STORAGE) && granted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static boolean granted(String permission) {
        return sContext.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True when a persisted tree-URI permission names the package (Android/data/<packageName>).
     */
    public static boolean hasDocPermission(String packageName) {
        for (UriPermission permission : sContext.getContentResolver().getPersistedUriPermissions()) {
            if (permission.getUri().toString().contains(packageName)) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasRootPermission() {
        return false;
    }

    /**
     * Does nothing: there is no su here.
     */
    public static void requestRootPermission() {
    }

    public static boolean pingShizukuBinder() {
        return false;
    }

    public static boolean hasShizukuPermission() {
        return false;
    }

    public static void registerShizukuPermission(isBoolean listener) {
        sShizukuListener = listener;
    }

    /**
     * Shizuku is not running, so the registered listener (if any) is told false at once.
     */
    public static void requestShizukuPermission() {
        if (sShizukuListener != null) {
            sShizukuListener.Boolean(false);
        }
    }

    public static ActivityResultCallback<ActivityResult> AllFileCallback(isBoolean callback) {
        return result -> callback.Boolean(hasAllFilePermission());
    }

    public static ActivityResultCallback<Map<String, Boolean>> StorageCallback(isBoolean callback) {
        return result -> callback.Boolean(hasStoragePermission());
    }

    /**
     * Takes a persistable read/write permission on the returned tree URI, then reports whether
     * one was returned.
     */
    public static ActivityResultCallback<ActivityResult> DocCallback(isBoolean callback) {
        return result -> {
            Uri uri = result.getData() == null ? null : result.getData().getData();
            boolean granted = result.getResultCode() == Activity.RESULT_OK && uri != null;
            if (granted) {
                sContext.getContentResolver().takePersistableUriPermission(uri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            callback.Boolean(granted);
        };
    }

    public static void requestAllFilePermission(ActivityResultLauncher<Intent> launcher) {
        launcher.launch(new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                Uri.parse("package:" + sContext.getPackageName())));
    }

    public static void requestStoragePermission(ActivityResultLauncher<String[]> launcher) {
        launcher.launch(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE});
    }

    /**
     * Opens the folder picker at Android/data/<packageName>.
     */
    public static void requestDocPermission(ActivityResultLauncher<Intent> launcher, String packageName) {
        Uri initial = DocumentsContract.buildDocumentUri("com.android.externalstorage.documents",
                "primary:Android/data/" + packageName);
        launcher.launch(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
                .putExtra(DocumentsContract.EXTRA_INITIAL_URI, initial));
    }

    public boolean exists() {
        return mFile.exists();
    }

    public boolean delete() {
        return mFile.delete();
    }

    public boolean createNewFile() {
        try {
            return mFile.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Creates the missing parent folders, then the file.
     */
    public boolean createNewFileAnd() {
        File parent = mFile.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        return createNewFile();
    }

    public boolean canRead() {
        return mFile.canRead() && ownerMay(PosixFilePermission.OWNER_READ);
    }

    public boolean canWrite() {
        return mFile.canWrite() && ownerMay(PosixFilePermission.OWNER_WRITE);
    }

    public boolean isDirectory() {
        return mFile.isDirectory();
    }

    public String getName() {
        return mFile.getName();
    }

    public String getParent() {
        return mFile.getParent();
    }

    public boolean renameTo(String newPath) {
        return mFile.renameTo(new File(newPath));
    }

    /**
     * The content as UTF-8; a missing file throws FileNotFoundException.
     */
    public String readString() throws IOException {
        byte[] bytes = readBytes();
        if (bytes == null) {
            throw new FileNotFoundException(mFile.getPath() + ": open failed: ENOENT (No such file or directory)");
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * The content, or null when the file does not exist.
     */
    public byte[] readBytes() throws IOException {
        if (!mFile.exists()) {
            return null;
        }
        if (!canRead()) {
            throw new IOException(mFile.getPath() + ": open failed: EACCES (Permission denied)");
        }
        return Files.readAllBytes(mFile.toPath());
    }

    public boolean writeString(String content) {
        return writeBytes(content.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Replaces the content, creating the file when its folder exists; false when refused.
     */
    public boolean writeBytes(byte[] bytes) {
        if (mFile.exists() && !canWrite()) {
            return false;
        }
        try {
            Files.write(mFile.toPath(), bytes);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private boolean ownerMay(PosixFilePermission permission) {
        try {
            return Files.getPosixFilePermissions(mFile.toPath()).contains(permission);
        } catch (IOException | UnsupportedOperationException e) {
            return true;
        }
    }
}
