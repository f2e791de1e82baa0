/*
 * Packs recent debug log files into a zip under the app cache, then uploads the files waiting
 * there for one task id. uploadLog first runs prepareUploadLog, which sets up
 * cacheDir/u/<taskId>/, deletes other task folders and, when that folder is new or empty, zips the
 * newest logs up to 10 MiB into it. doUpload then checks network and traffic settings and posts
 * each file, deleting the ones the server accepts. Files left after a failure stay for the next
 * call and block a new archive until they are sent. One process-wide instance keeps the settings
 * from the first getInstance call.
 */
package onetrack.upload;

import util.ConfigUtils;
import util.DeviceIdProvider;
import util.DeviceInfo;
import util.FileUtils;
import util.Logger;
import util.TimeUtils;
import util.UploadUrlProvider;

import android.text.TextUtils;
import android.util.Log;

import identity.AdIdProvider;

import policy.TrafficPolicy;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import onetrack.core.NetworkAccessController;

import app.AppContext;

import network.HttpUploader;
import network.NetworkUtils;

public class UploadLogTaskManager {
    private String appKey;
    private int taskId;

    private String debugLogDir;

    /**
     * Set once; every later getInstance call returns it and ignores its own arguments.
     */
    private static UploadLogTaskManager instance;

    /**
     * Keeps files in list order while the running total stays within the limit, and stops at the
     * first file that would pass it, so later smaller files are dropped too: sizes of 6, 5 and 1
     * MiB keep only the first. With the newest-first list this keeps the newest logs. Null or
     * empty input gives an empty list.
     */
    private List filterFilesBySize(List fileList) {
        List result = new ArrayList();
        if (fileList != null && !fileList.isEmpty()) {
            // 10 MiB upper bound for the files taken into one archive
            long maxSize = 10485760;
            long currentTotalSize = 0;
            for (int i = 0, size = fileList.size(); i < size; i++) {
                File file = (File) fileList.get(i);
                if (file == null || !file.exists() || file.length() < 0) {
                    Logger.debug("UploadLogTaskManager", "Skip invalid file "
                            + (file == null ? "null" : file.getAbsolutePath()));
                    continue;
                }

                long fileSize = file.length();
                long newTotal = currentTotalSize + fileSize;
                if (newTotal > maxSize) break;

                currentTotalSize = newTotal;
                result.add(file);
                Logger.debug("UploadLogTaskManager", "Add file " + file.getName() +
                        ", file size: " + fileSize + " B, total size: " + currentTotalSize + " B");
            }
            Logger.debug("UploadLogTaskManager", "Filter finish, list size: " +
                    result.size() + ", total bytes: " + currentTotalSize);
        } else {
            Logger.warn("UploadLogTaskManager", "sortedFileList is empty!");
        }
        return result;
    }

    private UploadLogTaskManager(String appKey, int taskId, String debugLogDir) {
        this.appKey = appKey;
        this.taskId = taskId;
        this.debugLogDir = debugLogDir;
    }

    public static UploadLogTaskManager getInstance(String appKey, int taskId, String debugLogDir) {
        if (instance == null) {
            synchronized (UploadLogTaskManager.class) {
                if (instance == null) {
                    instance = new UploadLogTaskManager(appKey, taskId, debugLogDir);
                }
            }
        }
        return instance;
    }

    /**
     * Deletes every entry under the root whose name is not the task id, so with taskId 7 the
     * folder "7" stays and "5" or stray files go. It is called only after the root is known to
     * exist.
     */
    private void clearOtherFiles(File uploadRootDir) {
        File[] files = uploadRootDir.listFiles();
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            if (!String.valueOf(taskId).equals(file.getName())) {
                FileUtils.deleteRecursively(file);
            }
        }
    }

    /**
     * A task folder that already holds files means an earlier archive is still waiting to upload,
     * so no new one is made; logs are zipped only into a new or empty folder.
     */
    private void prepareUploadLog() {
        String cacheRootPath = this.getCacheRootPath();
        String uploadDirPath = this.getUploadDirPath();
        if (TextUtils.isEmpty(cacheRootPath) || TextUtils.isEmpty(uploadDirPath)) {
            Logger.debug("UploadLogTaskManager", "prepareUploadLog, but uploadRootDir or uploadDir path is empty");
            return;
        }

        File uploadRootDir = new File(cacheRootPath);
        File uploadDir = new File(uploadDirPath);
        // With no root yet, mkdirs creates the root and the task folder together, and there are no
        // other task folders to clear.
        if (!uploadRootDir.exists()) {
            // 未创建缓存app数据的文件夹
            if (!uploadDir.mkdirs()) {
                // Failure is only logged here and moveLogs still runs, unlike the later branch,
                // which returns.
                Logger.debug("UploadLogTaskManager", "prepareUploadLog, but create uploadDir failed");
            }
        } else {
            // 已经创建app缓存数据文件夹，清除其他taskId的缓存数据
            clearOtherFiles(uploadRootDir);
            if (uploadDir.exists()) {
                if (uploadDir.listFiles().length > 0) {
                    // taskId文件夹被占用
                    Logger.debug("UploadLogTaskManager", "prepareUploadLog, but uploadDir has files");
                    return;
                }
            } else {
                // taskId文件夹还未创建
                if (!uploadDir.mkdirs()) {
                    Logger.debug("UploadLogTaskManager", "prepareUploadLog, but create uploadDir failed");
                    return;
                }
            }
        }
        moveLogs();
    }

    /**
     * The trailing slash lets getUploadDirPath append the task id directly. Returns null when the
     * cache dir is unavailable, which makes callers stop.
     */
    private String getCacheRootPath() {
        File cachedDir = AppContext.getContext().getCacheDir();
        if (cachedDir != null) {
            return cachedDir.getPath() + "/u/";
        }
        Log.e(Logger.buildTag("UploadLogTaskManager"), "Fail to getCacheDir");
        return null;
    }

    private String getUploadDirPath() {
        String cacheRootPath = getCacheRootPath();
        if (TextUtils.isEmpty(cacheRootPath)) {
            return null;
        }
        return cacheRootPath + taskId + "/";
    }

    private void moveLogs() {
        try {
            if (TextUtils.isEmpty(this.debugLogDir)) {
                Logger.warn("UploadLogTaskManager", "moveLogs, but log path is empty");
                return;
            }
            File logDir = new File(this.debugLogDir);
            if (!logDir.exists() || !logDir.isDirectory()) {
                Logger.warn("UploadLogTaskManager", "moveLogs, but debugLogDir not exist or not a directory");
                return;
            }
            File[] filesInLogDir = logDir.listFiles();
            if (filesInLogDir == null || filesInLogDir.length == 0) {
                Logger.warn("UploadLogTaskManager", String.format("moveLogs, but debugLogDir(%s) is empty!", this.debugLogDir));
                return;
            }

            // Only regular files directly inside the log folder are taken; subfolders are skipped.
            List fileList = new ArrayList();
            for (int i = 0; i < filesInLogDir.length; i++) {
                File file = filesInLogDir[i];
                if (file.isFile()) {
                    fileList.add(file);
                }
            }
            Collections.sort(fileList, new NewestFirstComparator(this));

            String uploadDirPath = getUploadDirPath();
            // For taskId 42 the archive is <cacheDir>/u/42/42_<current time string>.zip.
            String targetPath = uploadDirPath + this.taskId + "_" + TimeUtils.currentTimeString() + ".zip";
            FileUtils.zipFiles(this.filterFilesBySize(fileList), targetPath);
        } catch (Exception e) {
            // Failures stay here, so uploadLog still goes on to doUpload with whatever the folder
            // holds.
            Logger.exception("UploadLogTaskManager", "moveLogs error: ", e);
        }
    }

    /**
     * Returns true when the task folder is empty or every file in it was accepted. Returns false
     * when a network or traffic check fails, the folder is missing, a file is rejected or an
     * exception occurs.
     */
    private boolean doUpload() {
        Logger.debug("UploadLogTaskManager", "doUpload");
        if (!NetworkUtils.isConnected()) {
            Logger.debug("UploadLogTaskManager", "network is not connected, skip it!");
            return false;
        }
        if (!NetworkAccessController.isNetworkAccessEnabled()) {
            Logger.debug("UploadLogTaskManager", "network access disable, skip it!");
            return false;
        }
        if (TrafficPolicy.useSystemNetTrafficOnly()) {
            Logger.debug("UploadLogTaskManager", "onetrack use system net traffic only, skip it!");
            return false;
        }

        String uploadDirPath = this.getUploadDirPath();
        Logger.debug("UploadLogTaskManager", "doUpload, uploadDirPath: " + uploadDirPath);
        if (TextUtils.isEmpty(uploadDirPath)) {
            Logger.debug("UploadLogTaskManager", "doUpload, but uploadDirPath is empty");
            return false;
        }

        File uploadDir = new File(uploadDirPath);
        if (!uploadDir.exists()) {
            Logger.debug("UploadLogTaskManager", "doUpload, but uploadDir not exist");
            return false;
        }

        try {
            File[] files = uploadDir.listFiles();
            if (files == null || files.length == 0) {
                Logger.debug("UploadLogTaskManager", "doUpload, but uploadDir is empty");
                // An empty folder counts as done; it is left in place, not deleted.
                return true;
            }
            files = uploadDir.listFiles();

            int i = 0;
            for (int length = files.length; i < length; ++i) {
                File file = files[i];
                Logger.debug("UploadLogTaskManager", "doUpload, upload file: " + file.getName());
                // The URL and device id are looked up again for each file.
                String uploadUrl = UploadUrlProvider.getInstance().getUploadLogUrl();
                Map parameters = new HashMap();
                parameters.put("a", this.appKey);
                String deviceId;
                // The device id falls back from the primary id to the secondary id and then to the
                // provider's id; when device identifiers are off, the advertising id is sent
                // instead.
                if (ConfigUtils.useDeviceIdentifiers()) {
                    deviceId = DeviceInfo.getPrimaryDeviceId(AppContext.getContext());
                    if (TextUtils.isEmpty(deviceId)) {
                        deviceId = DeviceInfo.getSecondaryDeviceId(AppContext.getContext());
                    }
                    if (TextUtils.isEmpty(deviceId)) {
                        deviceId = DeviceIdProvider.getInstance().getDeviceId();
                    }
                } else {
                    deviceId = AdIdProvider.getInstance().getAdId(AppContext.getContext());
                }
                parameters.put("d", deviceId);
                parameters.put("t", String.valueOf(this.taskId));
                parameters.put("f", file.getName());
                Logger.debug("UploadLogTaskManager", "doUpload, parameters: " + parameters);
                JSONObject jsonObj = null;
                String jsonString = HttpUploader.uploadFile(uploadUrl, parameters, file);
                if (!TextUtils.isEmpty(jsonString)) {
                    jsonObj = new JSONObject(jsonString);
                }
                // Stops at the first empty or non-zero reply and leaves that file and the rest for
                // a later call. optInt gives 0 when code is absent, so a JSON reply without code
                // counts as accepted; a reply that is not JSON throws and ends in the catch.
                if (jsonObj == null || jsonObj.optInt("code") != 0) {
                    break;
                }
                // The file is deleted only after acceptance, so a rejected file stays for a retry.
                file.delete();
            }

            // Any file still present means a failure, so false is returned and the folder is kept;
            // the next prepareUploadLog then finds it non-empty and adds no new archive.
            if (uploadDir.listFiles().length == 0) {
                // upload的文件夹为空，说明全部上传成功
                Logger.debug("UploadLogTaskManager", "upload task : " + this.taskId + " is done");
                // Removing the empty folder lets the next prepareUploadLog create it again and zip
                // fresh logs.
                uploadDir.delete();
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            Logger.exception("UploadLogTaskManager", "doUpload error: ", e);
        }
        return false;
    }

    /**
     * Prepares the archive, then uploads, and turns any exception into false.
     */
    public boolean uploadLog() {
        try {
            prepareUploadLog();
            return doUpload();
        } catch (Exception e) {
            Logger.exception("UploadLogTaskManager", "uploadLog error: ", e);
            return false;
        }
    }
}
