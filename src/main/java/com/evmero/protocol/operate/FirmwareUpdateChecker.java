/*
 * Checks a server for newer watch firmware and, when one is found, makes sure a matching zip is in
 * local storage before starting the upgrade. getDeviceVersion builds the query from the stored
 * device info and runs checkVersion on a new thread, so the check and its first callbacks run off
 * the caller's thread. checkVersion parses the reply, reports the server version, and compares it
 * with the watch version. It then either reuses a cached zip whose MD5 matches or downloads it.
 * Each path that reaches a file ends in verifyLocalFile, which reports success and hands over to
 * OadUpgrader or reports a failure code through onCheckFail.
 */
package com.evmero.protocol.operate;

import android.content.Context;
import android.os.Environment;

import com.evmero.protocol.http.HttpClient;
import com.evmero.protocol.listener.oad.DownloadListener;
import com.evmero.protocol.listener.oad.OadCallback;
import com.evmero.protocol.model.FirmwareVersionInfo;
import com.evmero.protocol.model.setting.DeviceInfo2;
import com.evmero.protocol.util.Md5Util;
import com.evmero.protocol.util.EvmeroLog;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FirmwareUpdateChecker {
    private Context context;
    DeviceInfo2 deviceInfo;
    OadCallback callback;

    public FirmwareUpdateChecker(Context combinedOadContext, DeviceInfo2 deviceInfo, OadCallback oadCallback) {
        this.context = combinedOadContext;
        this.deviceInfo = deviceInfo;
        this.callback = oadCallback;
    }

    /**
     * Reads the fields under the "Version3" object. The setters run only after every key has been
     * read, so any JSON error, including a missing "Des", returns an object with no fields set.
     * hasAllFields then rejects that object and the check ends with code 13.
     */
    private FirmwareVersionInfo parseVersionInfo(String jsonStr) {
        FirmwareVersionInfo fw = new FirmwareVersionInfo();
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            JSONObject version = jsonObject.getJSONObject("Version3");
            String deviceNumberStr = version.getString("DeviceType"); // 设备编号
            String deviceVersionStr = version.getString("NewVersion");
            String md5Str = version.getString("NewMD5");
            String downUrlStr = version.getString("NewUrl");
            String sizeStr = version.getString("NewSize"); // 文件大小byte
            String desStr = version.getString("Des"); // 升级描述
            fw.setDeviceNumber(deviceNumberStr);
            fw.setDeviceVersion(deviceVersionStr);
            fw.setMd5(md5Str);
            fw.setDownUrl(downUrlStr);
            fw.setSize(sizeStr);
            fw.setDes(desStr);
            EvmeroLog.i(fw.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return fw;
    }

    /**
     * Progress is forwarded to onDownLoadOadFile, and the file is verified again when the download
     * finishes. If downloadFile throws IOException, verification still runs, so a missing or
     * partial file ends in code 15 or 16.
     */
    private void downloadFile(final String downURL, final String localPath, final String md5Str) {

        EvmeroLog.i("下载服务器文件");
        HttpClient httpClient = new HttpClient();
        try {
            httpClient.downloadFile(downURL, localPath, new DownloadListener() {
                @Override
                public void onFinish() {
                    EvmeroLog.i("下载完成");
                    verifyLocalFile(localPath, md5Str); // 下载完成 再次校验文件
                }

                @Override
                public void onProgress(float progress) {
                    callback.onDownLoadOadFile(progress);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            verifyLocalFile(localPath, md5Str);
        }
    }

    private void checkVersion(String vnStr, Map<String, String> params) {

        HttpClient httpClient = new HttpClient();
        // sendGet returns the body directly, so this call blocks the worker thread until the
        // server answers.
        String jsonStr = httpClient.sendGet("Version/GetVersionForSport", params);

        EvmeroLog.i("jsonStr:" + jsonStr);
        FirmwareVersionInfo fw = parseVersionInfo(jsonStr);
        if (hasAllFields(fw)) {
            // 先回调服务器上的版本
            callback.onNetVersionInfo(parseVersionNumber(fw.getDeviceNumber()), fw.getDeviceVersion(), fw.getDes());

            // 如果服务器上的版本高于当前手表版本
            if (isNetVersionNewer(vnStr, fw.getDeviceVersion())) {
                // The cache name is <DeviceType>_<NewVersion>.zip inside OAD_DIR, so a given
                // server version is downloaded once and reused while its MD5 still matches.
                String localPath = OAD_DIR + fw.getDeviceNumber() + "_" + fw.getDeviceVersion() + ".zip";
                // Both parts of the name come from the server reply, and a value containing
                // separators or ".." could resolve outside OAD_DIR. Such paths end the check with
                // code 13.
                if (!isInsideOadDir(localPath)) {
                    EvmeroLog.i("服务器文件路径无效");
                    callback.onCheckFail(13);
                    return;
                }
                String md5Str = fw.getMd5();
                // A cached file that passes here is hashed a second time inside verifyLocalFile.
                if (localFileExists(localPath) && checkLocalMd5(localPath, md5Str)) {
                    verifyLocalFile(localPath, md5Str);
                } else {
                    downloadFile(fw.getDownUrl(), localPath, md5Str);
                }
            } else {
                // Code 14 means the server version is not newer than vnStr, and an equal version
                // counts as not newer.
                callback.onCheckFail(14);
            }

        } else {
            EvmeroLog.i("服务器无最新版本");
            callback.onCheckFail(13);
        }
    }

    /**
     * Ends with a separator so file names can be appended directly. It is evaluated once, when the
     * class loads.
     */
    public static final String OAD_DIR = Environment.getExternalStorageDirectory()
            + File.separator + "vpsdk" + File.separator;

    private boolean isInsideOadDir(String localPath) {
        try {
            // Canonical paths resolve "." and ".." segments. The appended separator stops a
            // sibling folder such as vpsdk2 from matching the prefix.
            String base = new File(OAD_DIR).getCanonicalPath() + File.separator;
            return new File(localPath).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private boolean isNetVersionNewer(String vnStr, String vn) {
        boolean isVersionNew;
        // itg and vni only feed the log line. The decision comes from the part-by-part diff below.
        int itg = versionToInt(vnStr);
        int vni = versionToInt(vn);
        // Compared part by part, so 1.2.10 is newer than 1.2.9; a missing part counts as 0.
        String[] local = vnStr.split("\\."), net = vn.split("\\.");
        int diff = 0;
        // The loop stops at the first part that differs. Example: local 1.2.9 against net 1.2.10
        // gives 0, 0, then 10 - 9 = 1, so the result is true. Local 1.2 against net 1.2.0 ends
        // with diff 0, so it is false. Non-numeric parts count as 0.
        for (int i = 0; diff == 0 && i < Math.max(local.length, net.length); i++) {
            diff = (i < net.length ? parseVersionNumber(net[i]) : 0)
                    - (i < local.length ? parseVersionNumber(local[i]) : 0);
        }
        if (diff > 0) {
            EvmeroLog.i("网络版本大于本地版本，需要更新");

            isVersionNew = true;
        } else {
            EvmeroLog.i("网络版本大于本地版本，不需要更新");
            isVersionNew = false;
        }
        EvmeroLog.i("localVersion=" + itg + ",netVersion=" + vni + ",isVersionNew=" + isVersionNew);
        return isVersionNew;
    }

    private boolean localFileExists(String localPath) {
        // Creates OAD_DIR if it is absent, so a later download has a folder to write into. mkdir
        // creates only the last level of the path.
        File f = new File(OAD_DIR);
        if (!f.exists()) { // 判断输入路径是否存在，不存在则自动创建
            f.mkdir();
        }
        File localfile = new File(localPath); // 验证当前文件是否存在
        if (localfile.exists()) {
            EvmeroLog.i("本地文件存在文件");
            return true;
        } else {
            EvmeroLog.i("本地文件不存在文件");
            return false;
        }
    }

    private boolean checkLocalMd5(String localPath, String md5Str) {
        String localMD5 = Md5Util.md5sum(localPath);
        // The comparison ignores case, so an upper-case server hash still matches a lower-case
        // local sum.
        if (localMD5.toLowerCase().equals(md5Str.toLowerCase())) {
            EvmeroLog.i("本地文件MD5一致");
            return true;
        } else {
            EvmeroLog.i("本地文件MD5不一致");
            return false;
        }
    }

    /**
     * Joins all the parts into one number, so 1.2.10 becomes 1210.
     */
    private int versionToInt(String vn) {
        String[] vst = vn.split("\\.");
        String vni = "";
        for (int i = 0; i < vst.length; i++) {
            vni = vni + vst[i];
        }
        return parseVersionNumber(vni);
    }

    /**
     * Returns true only when the file exists and its MD5 matches. Code 15 means the file is absent
     * and 16 means the hash differs. On success, onCheckSuccess fires before a new OadUpgrader
     * switches the device into OAD mode.
     */
    private boolean verifyLocalFile(String localPath, String md5Str) {
        EvmeroLog.i("校验文件");
        boolean localfileExists = localFileExists(localPath);
        boolean checkLocalMd5 = false;
        if (localfileExists) {
            checkLocalMd5 = checkLocalMd5(localPath, md5Str);
            if (checkLocalMd5) { // 校验通过，进入OAD模式
                EvmeroLog.i("校验文件无误");
                callback.onCheckSuccess(localPath);
                new OadUpgrader(context, deviceInfo, callback).makeDeviceIntoOadModel();
            } else {
                callback.onCheckFail(16);
            }
        } else {
            callback.onCheckFail(15);
        }

        if (localfileExists && checkLocalMd5) {
            return true;
        }
        return false;
    }

    /**
     * Des is not checked, so a reply with an empty description still counts as complete.
     */
    private boolean hasAllFields(FirmwareVersionInfo fw) {
        // 服务器有无最新版本的判断条件
        if ((isNotEmpty(fw.getDeviceNumber()))
                && (isNotEmpty(fw.getDownUrl()))
                && (isNotEmpty(fw.getDeviceVersion()))
                && (isNotEmpty(fw.getSize()))
                && (isNotEmpty(fw.getMd5()))
                ) {
            return true;
        } else {
            return false;
        }
    }

    private int parseVersionNumber(String s) {
        if (isNotEmpty(s)) {
            try {
                // Parses as a float and then truncates, so "2.7" gives 2. Null, empty or
                // unparsable text gives 0.
                return (int) Float.valueOf(s).floatValue();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    private boolean isNotEmpty(String src) {
        return (null != src) && (!src.equals(""));
    }

    public void getDeviceVersion() {
        final Map<String, String> params = new HashMap<String, String>();
        params.put("type", "android");
        // devicetype and testVersion come from the device info passed to the constructor.
        params.put("devicetype", String.valueOf(deviceInfo.getDeviceNumber()));
        params.put("testVersion", deviceInfo.getDeviceTestVersion());

        new Thread(new Runnable() {
            public void run() {
                checkVersion(deviceInfo.getDeviceVersion(), params);
            }
        }).start();

    }
}
