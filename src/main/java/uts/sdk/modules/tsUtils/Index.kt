package uts.sdk.modules.tsUtils

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Build

import com.dordevex.tinrec.AppBadgeHelper
import com.dordevex.tinrec.AudioConverter
import com.dordevex.tinrec.LocalFileHelper
import com.dordevex.tinrec.PermissionRequestTipHelper

import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSError
import io.dcloud.uts.UTSPromise
import io.dcloud.uts._uA
import io.dcloud.uts.console
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

val normalizeAndroidNativeFilePath: ((String) -> String) = { path ->
  if (path.startsWith("file://")) {
    path.substring(7);
  } else {
    path;
  };
}

/**
 * The output file is written next to the input with the extension swapped. successCallback is only
 * ever called with true and an empty message, and every failure goes through failCallback with a
 * text reason.
 */
fun convertWavToAacAsync(url : String,
                          successCallback: (success : Boolean,outputPath: String,msg:String) -> Unit,
                          failCallback: (error:String) -> Unit) {
  if(url == ""){
      failCallback("无效的文件路径");
      return;
  }
  
  console.log("convertWavToAacAsync", url)
  
  try {
      var outputPath: String;
      // The match is case-sensitive in only two spellings: "/a/rec.wav" gives "/a/rec.aac", but
      // "/a/rec.Wav" gives "/a/rec.Wav.aac".
      if (url.endsWith(".wav") || url.endsWith(".WAV")) {
          outputPath = url.substring(0, url.length - 4) + ".aac";
      } else {
          outputPath = url + ".aac";
      }
      
      console.log("开始转换 WAV 到 AAC:", url, "->", outputPath);
      
      AudioConverter.convertWavToAacAsync(
          url,
          outputPath,
          { progress ->
              // 可选：报告转换进度
              if (numberEquals(progress, 50) || numberEquals(progress, 100)) {
                  // Only the exact values 50 and 100 are logged, so all other progress updates
                  // pass silently.
                  console.log("转换进度: " + progress.toString(10) + "%");
              }
          },
          { success ->
              try {
                  if (success) {
                      // The converter's success flag is not taken alone: the output must exist and
                      // be non-empty, so a zero-length file is reported as a failure.
                      val file = java.io.File(outputPath);
                      if (file.exists() && file.length() > 0) {
                          console.log("✅ WAV 转 AAC 成功:", outputPath);
                          successCallback(true, outputPath, "");
                      } else {
                          console.log("❌ 转换失败，输出文件不存在");
                          failCallback("转换失败，输出文件不存在");
                      }
                  } else {
                      console.log("❌ WAV 转 AAC 失败");
                      failCallback("转换失败");
                  }
              } catch (e: Throwable) {
                  console.log("❌ 转换后处理异常:", e);
                  failCallback("转换后处理异常: " + e);
              }
          }
      );
  } catch (e: Throwable) {
      console.log("❌ 转换初始化失败:", e);
      failCallback("转换初始化失败: " + e);
  }
}

/**
 * Works the same way as convertWavToAacAsync, but it produces a ".m4a" file through
 * AudioConverter.convertWavToM4aAsync.
 */
fun convertWavToM4aAsync(url : String,
                          successCallback: (success : Boolean,outputPath: String,msg:String) -> Unit,
                          failCallback: (error:String) -> Unit) {
  if(url == ""){
      failCallback("无效的文件路径");
      return;
  }
  
  console.log("convertWavToM4aAsync", url)
  
  try {
      // 确定输出文件路径（替换扩展名为.m4a）
      var outputPath: String;
      // For example, "/a/rec.WAV" gives "/a/rec.m4a", and "/a/rec.mp3" gives "/a/rec.mp3.m4a".
      if (url.endsWith(".wav") || url.endsWith(".WAV")) {
          outputPath = url.substring(0, url.length - 4) + ".m4a";
      } else {
          outputPath = url + ".m4a";
      }
      
      console.log("开始转换 WAV 到 M4A:", url, "->", outputPath);
      
      AudioConverter.convertWavToM4aAsync(
          url,
          outputPath,
          { progress ->
              // 可选：报告转换进度
              if (numberEquals(progress, 50) || numberEquals(progress, 100)) {
                  console.log("转换进度: " + progress.toString(10) + "%");
              }
          },
          { success ->
              try {
                  if (success) {
                      val file = java.io.File(outputPath);
                      if (file.exists() && file.length() > 0) {
                          console.log("✅ WAV 转 M4A 成功:", outputPath);
                          successCallback(true, outputPath, "");
                      } else {
                          console.log("❌ 转换失败，输出文件不存在");
                          failCallback("转换失败，输出文件不存在");
                      }
                  } else {
                      console.log("❌ WAV 转 M4A 失败");
                      failCallback("转换失败");
                  }
              } catch (e: Throwable) {
                  console.log("❌ 转换后处理异常:", e);
                  failCallback("转换后处理异常: " + e);
              }
          }
      );
  } catch (e: Throwable) {
      console.log("❌ 转换初始化失败:", e);
      failCallback("转换初始化失败: " + e);
  }
}

/**
 * Resolves true whenever the grant callback fires, without inspecting grantedList, and resolves
 * false from the denial callback. The promise is never rejected.
 */
fun requestAudioPermission(): UTSPromise<Boolean> {
  return UTSPromise<Boolean> { resolve, reject ->
    UTSAndroid.requestSystemPermission(
      UTSAndroid.getUniActivity()!!,
      _uA(
        "android.permission.RECORD_AUDIO"
      ),
      { _, grantedList ->
        console.log(grantedList)
        resolve(true)
      },
      { _, _ ->
        resolve(false)
      }
    )
  }
}

/**
 * Returns the strings "granted" or "denied" rather than a Boolean, unlike checkCameraPermission.
 */
fun checkAudioPermission(): String {
  if(UTSAndroid.checkSystemPermissionGranted(UTSAndroid.getUniActivity()!!, _uA(
    "android.permission.RECORD_AUDIO"
  ))){
    return "granted"
  }
  return "denied"
}

fun requestNotificationPermission(): UTSPromise<Boolean> {
  return UTSPromise<Boolean> { resolve, reject ->
    try {
      // Android 13 (API 33) 及以上才需要运行时权限
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
        // 低于 Android 13，直接返回已授权
        resolve(true);
        // Returning here after resolving stops the request below from running on devices older
        // than API 33.
        return@UTSPromise;
      }
      
      UTSAndroid.requestSystemPermission(
        UTSAndroid.getUniActivity()!!,
        _uA("android.permission.POST_NOTIFICATIONS"),
        { _, _ ->
          resolve(true)
        },
        { _, _ ->
          resolve(false)
        }
      )
    } catch (e : Throwable){
      // 发生异常时，默认返回未授权
      resolve(false)
    }
  }
}

/**
 * Reports "granted" below API 33, where this permission is not requested at runtime. Any exception
 * during the check is reported as "denied".
 */
fun checkNotificationPermission(): String {
  try {
    // Android 13 (API 33) 及以上才需要运行时权限
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
      return "granted";
    }
    
    val isGranted = UTSAndroid.checkSystemPermissionGranted(
      UTSAndroid.getUniActivity()!!,
      _uA("android.permission.POST_NOTIFICATIONS")
    );
    
    return if (isGranted) {
      "granted";
    } else {
      "denied";
    }
  } catch (e : Throwable){
    // 发生异常时，默认返回未授权
    return "denied";
  }
}

/**
 * Returns true only for an existing regular file, so a directory path yields false.
 */
fun nativeLocalFileExists(filePath: String): Boolean {
  if (filePath == "") {
    return false;
  }

  try {
    val normalized = normalizeAndroidNativeFilePath(filePath);
    if (normalized == "") {
      return false;
    }
    val file = java.io.File(normalized);
    return file.exists() && file.isFile();
  } catch (e: Throwable) {
    return false;
  }
}

/**
 * Returns -1 for an empty path, a missing file, a directory or an exception. Otherwise it returns
 * the length in bytes, so an empty file gives 0, which stays distinct from -1.
 */
fun nativeLocalFileSize(filePath: String): Number {
  if (filePath == "") {
    return -1;
  }

  try {
    val normalized = normalizeAndroidNativeFilePath(filePath);
    if (normalized == "") {
      return -1;
    }
    val file = java.io.File(normalized);
    if (!file.exists() || !file.isFile()) {
      return -1;
    }
    return file.length();
  } catch (e: Throwable) {
    return -1;
  }
}

/**
 * LocalFileHelper is used only when the context lookup throws. A null context returns "" directly
 * without trying the helper.
 */
fun getAndroidFilesDirAbsolutePath(): String {
  try {
    val ctx = UTSAndroid.getAppContext();
    if (ctx == null) {
      return "";
    }
    return ctx.getFilesDir().getAbsolutePath();
  } catch (e: Throwable) {
    try {
      return LocalFileHelper.getFilesDirAbsolutePath();
    } catch (_: Throwable) {
      return "";
    }
  }
}

fun nativeCopyLocalFile(srcPath: String, destPath: String): Boolean {
  if (srcPath == "" || destPath == "") {
    return false;
  }

  try {
    val source = normalizeAndroidNativeFilePath(srcPath);
    val destination = normalizeAndroidNativeFilePath(destPath);
    if (source == "" || destination == "") {
      return false;
    }
    if (source == destination) {
      return nativeLocalFileExists(source);
    }

    return LocalFileHelper.copyFile(source, destination);
  } catch (e: Throwable) {
    console.log("[ts-utils] nativeCopyLocalFile failed:", e);
    return false;
  }
}

/**
 * Empty or prefix-only paths return false before LocalFileHelper.deleteFile is reached.
 */
fun nativeDeleteLocalFile(filePath: String): Boolean {
  if (filePath == "") {
    return false;
  }

  try {
    val normalized = normalizeAndroidNativeFilePath(filePath);
    if (normalized == "") {
      return false;
    }
    return LocalFileHelper.deleteFile(normalized);
  } catch (e: Throwable) {
    console.log("[ts-utils] nativeDeleteLocalFile failed:", e);
    return false;
  }
}

/**
 * Phones are locked to portrait, while tablets follow the sensor and may rotate. A missing
 * activity or a thrown error leaves the orientation unchanged.
 */
fun disableLandscape(){
  try {
    val activity = UTSAndroid.getUniActivity();
    if (activity == null) {
      return;
    }
    
    // 检测设备类型
    val screenSize = activity.getResources().getConfiguration().screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK;
    // Only the LARGE and XLARGE size classes count as tablets, so SMALL, NORMAL and undefined
    // layouts get portrait.
    val isTablet = screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE
                  || screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE;
    
    if (isTablet) {
      // 平板：允许竖屏和横屏
      activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    } else {
      // 手机：锁定为竖屏
      activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
  } catch (e : Throwable){
    console.log("Android: 设置屏幕方向失败: " + e)
  }
}

/**
 * Rejects only when no activity exists. It resolves true without prompting if the permission is
 * already held, and otherwise resolves with allRight from the grant callback or false on denial.
 */
fun requestCameraPermission(): UTSPromise<Boolean> {
  return UTSPromise<Boolean> { resolve, reject ->
    val activity = UTSAndroid.getUniActivity();
    if (activity == null) {
      reject(UTSError("Camera permission requires an active page"));
      return@UTSPromise;
    }

    val permissions = _uA("android.permission.CAMERA");
    if (UTSAndroid.checkSystemPermissionGranted(activity, permissions)) {
      resolve(true);
      return@UTSPromise;
    }

    UTSAndroid.requestSystemPermission(
      activity,
      permissions,
      { allRight, _ ->
        resolve(allRight);
      },
      { _, _ ->
        resolve(false);
      }
    );
  }
}

/**
 * Returns false, rather than throwing, when there is no current activity.
 */
fun checkCameraPermission(): Boolean {
  val activity = UTSAndroid.getUniActivity();
  if (activity == null) {
    return false;
  }

  return UTSAndroid.checkSystemPermissionGranted(activity, _uA("android.permission.CAMERA"));
}

/**
 * Passes the current activity, possibly null, straight to the helper. hidePermissionRequestTip
 * removes the tip.
 */
fun showPermissionRequestTip(title: String, content: String) {
  PermissionRequestTipHelper.show(UTSAndroid.getUniActivity(), title, content);
}

fun hidePermissionRequestTip() {
  PermissionRequestTipHelper.hide();
}

/**
 * toInt truncates toward zero, so a badge of 3.7 is set as 3.
 */
fun setAppBadge(badge: Number): Boolean {
  return AppBadgeHelper.setBadge(UTSAndroid.getAppContext(), badge.toInt());
}
