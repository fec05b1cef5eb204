package com.brivirex.sdk.internal.ota;

import android.net.Uri;

import com.brivirex.sdk.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Keeps the embedded portal's files up to date with the latest release of the portal update
 * source. The version file is written last, so an update that stops halfway is done again.
 */
public class OtaUpdateManager {
    private static final String TAG = "OtaUpdateManager";
    private static final String VERSION_FILE = "version";

    public final Object lock = new Object();
    public OtaUpdateTask currentTask;

    private final Logger logger;
    private final PortalUpdateSource source;
    public final File portalDirectory;
    private final Executor executor = Executors.newSingleThreadExecutor();

    public OtaUpdateManager(Logger logger, PortalUpdateSource source, File portalDirectory) {
        this.logger = logger;
        this.source = source;
        this.portalDirectory = portalDirectory;
    }

    public Executor getExecutor() {
        return executor;
    }

    /** The installed portal's version, or null when none is installed. */
    public String installedVersion() throws IOException {
        File versionFile = new File(portalDirectory, VERSION_FILE);
        return versionFile.exists() ? new String(Files.readAllBytes(versionFile.toPath()), StandardCharsets.UTF_8) : null;
    }

    /** The installed portal's start page, or null when none is installed. */
    public Uri embeddedPortalUri() {
        return new File(portalDirectory, VERSION_FILE).exists() ? Uri.fromFile(new File(portalDirectory, "index.html")) : null;
    }

    /**
     * Runs one update on the calling thread. False when it failed or was cancelled.
     */
    public boolean update() {
        OtaUpdateTask task = new OtaUpdateTask();
        synchronized (lock) {
            currentTask = task;
        }
        try {
            String latest = source.latestVersion();
            if (latest.equals(installedVersion())) {
                logger.d(TAG, "Portal " + latest + " is up to date.");
                return true;
            }
            for (Map.Entry<String, byte[]> file : source.download(latest).entrySet()) {
                if (task.isCancelled()) {
                    logger.i(TAG, "Portal update cancelled.");
                    return false;
                }
                write(new File(portalDirectory, file.getKey()), file.getValue());
            }
            write(new File(portalDirectory, VERSION_FILE), latest.getBytes(StandardCharsets.UTF_8));
            logger.i(TAG, "Portal updated to " + latest + ".");
            return true;
        } catch (IOException e) {
            logger.w(TAG, "Portal update failed.", e);
            return false;
        } finally {
            synchronized (lock) {
                if (currentTask == task) {
                    currentTask = null;
                }
            }
        }
    }

    private static void write(File file, byte[] content) throws IOException {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
    }
}
