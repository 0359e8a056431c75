/*
 * Represents an app user by name plus a session string, and can be passed between Android
 * components as a Parcelable. The activation code and the control digit come from the user's
 * stored record in RedCLSUserInfoManager, while the app bundle and device identifier come from
 * RedCLSClientServicesSSMUtils.
 */
package es.lorlavan.paysys.clientServicesSSM;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import es.lorlavan.paysys.Operative.Managers.RedCLSMerchantConfigurationManager;

public class RedCLSUser implements Parcelable {

  private String name    = null;
  private String jsession = null;

  /**
   * Only the name is kept; jsession stays null until setJsession is called, and the context
   * argument is not read.
   */
  public RedCLSUser(Context context, String name) {
    setName(name);
  }

  /**
   * Fields are read in the order writeToParcel writes them, name then jsession; changing one order
   * without the other swaps the two values.
   */
  protected RedCLSUser(Parcel in) {
    name = in.readString();
    jsession = in.readString();
  }

  public static final Creator<RedCLSUser> CREATOR = new Creator<RedCLSUser>() {
    @Override public RedCLSUser createFromParcel(Parcel in) {
      return new RedCLSUser(in);
    }

    @Override public RedCLSUser[] newArray(int size) {
      return new RedCLSUser[size];
    }
  };

  @Override public int describeContents() {
    return 0;
  }

  /**
   * getInfo returns null when the user's stored record is incomplete, so this call expects the
   * user's data to have been saved first.
   */
  public String getActivationCode(Context context) {
    RedCLSUserInfo userInfo = RedCLSUserInfoManager.getInfo(context, this.getName());
    return userInfo.getCodAct();
  }

  public String getAppBundle(Context context) {
    String appBundle = RedCLSClientServicesSSMUtils.getAppBundle(context);
    return appBundle;
  }

  /**
   * In the CODIGO_ACTIVADO login state the digit comes from LTPreferences and ignores the name;
   * otherwise it comes from this user's record. When the digit is valid, each call increments and
   * persists it, so two calls consume two values.
   */
  public int getDc(Context context) {
    RedCLSUserInfo info;
    if (RedCLSMerchantConfigurationManager.getCurrentLoginTransState(context) == LoginTransState.CODIGO_ACTIVADO) {
      info = RedCLSUserInfoManager.getInfoLT(context);
      return info.getNextDCLoginTrans(context);
    } else {
      info = RedCLSUserInfoManager.getInfo(context, this.getName());
      return info.getNextDC(context);
    }
  }

  public String getJsession() {
    return jsession;
  }

  public String getName() {
    return name;
  }

  public String getUniqueDispositiveIdentifier(Context context) {
    String id = RedCLSClientServicesSSMUtils.getUniqueDispotiveIdentifier(context);
    return id;
  }

  public void setJsession(String jsession) {
    this.jsession = jsession;
  }

  public void setName(String name) {
    this.name = name;
  }

  @Override public String toString() {
    return "RedCLSUser{"
        + "name='"
        + name
        + '\''
        + ", jsession='"
        + jsession
        + '\''
        + '}';
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(name);
    dest.writeString(jsession);
  }
}
