/*
 * Holds one user's stored identifiers and control digit in memory, as filled in by
 * RedCLSUserInfoManager from a preferences file whose name is kept in userHash. The control digit
 * advances one step at a time and is persisted either to that file or, on the transparent-login
 * path, through LTPreferences.
 */
package es.lorlavan.paysys.clientServicesSSM;

import android.content.Context;
import android.content.SharedPreferences;

import es.lorlavan.paysys.Utils.Log;
import es.lorlavan.paysys.clientServicesSSM.logintransparente.LTPreferences;

class RedCLSUserInfo {

  private final String TAG = this.getClass().getName();

  /**
   * These short strings are the preference keys RedCLSUserInfoManager reads and writes, so
   * renaming one leaves earlier saved values unreachable.
   */
  static final String USER_ID = "ui";
  static final String TERMINAL_ID = "ti";
  static final String APPLICATION_ID = "ai";
  static final String ACTIVATION_CODE = "ca";
  static final String CONTROL_DIGIT = "dc";

  private String userHash = null;
  private String userId = null;
  private String terId = null;
  private String appId = null;
  private String codAct = null;

  /**
   * -2 means unset; any negative value makes getNextDC return -2 and getNextDCLoginTrans return
   * -1.
   */
  private int dc = -2;

  private String getUser() {
    return userHash;
  }

  String getAppId() {
    return appId;
  }

  String getCodAct() {
    return codAct == null ? "" : codAct;
  }

  protected int getDc() {
    return dc;
  }

  /**
   * Pre-increments before saving: with dc at 5 it writes 6 under the "dc" key of the file named by
   * userHash and returns 6. If userHash is null, dc is left as is and -1 is returned. apply()
   * writes asynchronously.
   */
  int getNextDC(Context context) {
    if (dc >= 0) {
      if (getUser() != null) {
        SharedPreferences sp = context.getSharedPreferences(userHash, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ++dc;
        ed.putInt(CONTROL_DIGIT, dc);
        ed.apply();

        return dc;
      } else {
        Log.e(TAG, "The user is not initializated.");
        return -1;
      }
    } else {
      Log.e(TAG, "The dc is not initializated or less than 0.");
      return -2;
    }
  }

  /**
   * Same increment as getNextDC, but the new value goes to LTPreferences, so no userHash is
   * needed.
   */
  int getNextDCLoginTrans(Context context) {
    if (dc >= 0) {
      ++dc;
      LTPreferences prefs = LTPreferences.getInstance(context);
      prefs.saveControlDigit(dc);

      return dc;
    } else {
      Log.e(TAG, "The user is not initializated.");
      return -1;
    }
  }

  String getTerId() {
    return terId;
  }

  String getUserId() {
    return userId;
  }

  void setAppId(String appId) {
    this.appId = appId;
  }

  void setCodAct(String codAct) {
    this.codAct = codAct;
  }

  protected void setDc(int dc) {
    this.dc = dc;
  }

  void setTerId(String terId) {
    this.terId = terId;
  }

  protected void setUser(String userHash) {
    this.userHash = userHash;
  }

  void setUserId(String userId) {
    this.userId = userId;
  }

  @Override public String toString() {
    return "RedCLSUserInfo ["
        + "TAG="
        + TAG
        + ", userHash="
        + userHash
        + ", userId="
        + userId
        + ", terId="
        + terId
        + ", appId="
        + appId
        + ", codAct="
        + codAct
        + ", dc="
        + dc
        + "]";
  }
}
