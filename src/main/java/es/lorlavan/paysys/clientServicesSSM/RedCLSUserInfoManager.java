/*
 * Stores each user's activation data in a private SharedPreferences file named by the SHA hash of
 * the user name: saveInfo writes it, getInfo reads it back into a RedCLSUserInfo, and removeInfo
 * clears it. getInfoLT instead builds a record holding only the control digit from LTPreferences.
 * When the hash cannot be computed, getInfo returns null, saveInfo returns false and removeInfo
 * does nothing.
 */
package es.lorlavan.paysys.clientServicesSSM;

import android.content.Context;
import android.content.SharedPreferences;

import es.lorlavan.paysys.Exceptions.RedCLSCifradoException;
import es.lorlavan.paysys.Utils.Log;
import es.lorlavan.paysys.Utils.RedCLSCifradoUtil;
import es.lorlavan.paysys.clientServicesSSM.logintransparente.LTPreferences;

class RedCLSUserInfoManager {

  private static final String TAG = "RedCLSUserInfoManager";

  static RedCLSUserInfo getInfo(Context context, String user) {
    String userPrefName = getPrefNameFromUser(user);

    if (userPrefName != null) {
      SharedPreferences preferences = context.getSharedPreferences(userPrefName, Context.MODE_PRIVATE);
      RedCLSUserInfo userInfo = new RedCLSUserInfo();

      String userId = preferences.getString(RedCLSUserInfo.USER_ID, null);
      String terId = preferences.getString(RedCLSUserInfo.TERMINAL_ID, null);
      String appId = preferences.getString(RedCLSUserInfo.APPLICATION_ID, null);
      String codAct = preferences.getString(RedCLSUserInfo.ACTIVATION_CODE, null);
      int dc = preferences.getInt(RedCLSUserInfo.CONTROL_DIGIT, -1);

      // A record is returned only when all four strings are present and dc is above zero; a
      // missing digit reads as -1, and a stored 0 also yields null.
      if (userId != null
          && terId != null
          && appId != null
          && codAct != null
          && dc > 0) {

        // The file name becomes userHash, so getNextDC later writes the advanced digit back into
        // this same file.
        userInfo.setUser(userPrefName);
        userInfo.setUserId(userId);
        userInfo.setTerId(terId);
        userInfo.setAppId(appId);
        userInfo.setCodAct(codAct);
        userInfo.setDc(dc);

        return userInfo;
      } else {
        return null;
      }
    } else {
      return null;
    }
  }

  static RedCLSUserInfo getInfoLT(Context context) {

    RedCLSUserInfo userInfo = new RedCLSUserInfo();
    // Only dc is set and userHash stays null, so getNextDC on this record saves nothing and
    // returns a negative value, while getNextDCLoginTrans advances and saves the digit when it is
    // not negative.
    userInfo.setDc(LTPreferences.getInstance(context).getControlDigit());

    return userInfo;
  }

  /**
   * Returns the SHA hash of the user, used as the preferences file name, or null if it cannot be computed.
   */
  private static String getPrefNameFromUser(String user) {
    try {
      return RedCLSCifradoUtil.SHA(user);
    } catch (RedCLSCifradoException e) {
      Log.e(TAG, "Error: Imposible to get preferences name by user.");
    }
    return null;
  }

  static void removeInfo(Context context, String user) {
    String userPrefName = getPrefNameFromUser(user);

    if (userPrefName != null) {
      SharedPreferences preferences = context.getSharedPreferences(userPrefName, Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = preferences.edit();
      // clear() followed by apply() empties this user's whole file asynchronously; other users'
      // files are untouched.
      editor.clear();
      editor.apply();
    }
  }

  static boolean saveInfo(Context context, String user, RedCLSInitializationLibraryResponse clsResponse, int dc) {
    String userPrefName = getPrefNameFromUser(user);

    if (userPrefName != null) {
      SharedPreferences preferences = context.getSharedPreferences(userPrefName, Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = preferences.edit();

      editor.putString(RedCLSUserInfo.USER_ID, clsResponse.getUsuarioIdDb());
      editor.putString(RedCLSUserInfo.TERMINAL_ID, clsResponse.getTerminalIdDb());
      editor.putString(RedCLSUserInfo.APPLICATION_ID, clsResponse.getApplicationIdDb());
      editor.putString(RedCLSUserInfo.ACTIVATION_CODE, clsResponse.getActivationCode());
      editor.putInt(RedCLSUserInfo.CONTROL_DIGIT, dc);

      // apply() queues the write and reports no failure, so true only means the hash was computed
      // and the edit was queued.
      editor.apply();

      return true;
    } else {
      return false;
    }
  }
}
