/*
 * Static display helpers: one turns the keep-screen-on window flag on or off for an activity, the
 * other rejects file names that are empty or contain forbidden characters.
 */
package com.velbeno.alpha.ningxia.utils;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

/**
 * 显示相关的工具类.
 */
public class DisplayUtils {

  /**
   * 控制屏幕常亮.
   *
   * @param activity activity
   * @param on true:亮屏; false:取消常亮
   */
  public static void setKeepScreenOn(Activity activity, boolean on) {
    // A null activity is ignored without error, so callers need not check it first.
    if (activity != null) {
      Window window = activity.getWindow();
      if (on) {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      } else {
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      }
    }
  }
  /**
   * 文件名是否合法。不能为空，字符中不能有"\*<>|"和换行符
   *
   * @param name 文件名字符
   * @return true 文件名字符合法，false 文件名字符不合法
   */
  public static boolean isValidFileName(String name) {
   boolean is = true;
   if (name == null || name.length() == 0) {
    return false;
   }
   // The forbidden characters are backslash, asterisk, the two angle brackets, pipe and newline;
   // for example "a<b" returns false while "a-b" returns true.
   String argmentString = "\\*<>|\n";
   for (int i = 0; i < name.length(); i++) {
    for (int j = 0; j < argmentString.length(); j++) {
     if (name.charAt(i) == argmentString.charAt(j)) {
      is = false;
      break;
     }
    }
   }
   return is;
  }
}
