/*
 * Holds the common result of an operation: a numeric status, a response string, an error message
 * and a stack trace as text, and carries them between Android components as a Parcelable. A
 * success result is built from a response string and gets status OK (0). A failure result is built
 * from a RedCLSProcesoErroneoException, whose error code fills both status and response.
 * Subclasses write their own fields after the four that writeToParcel writes, and must read them
 * back in the same order after calling the Parcel constructor.
 */
package es.lorlavan.paysys.Operative.Managers;

import android.os.Parcel;
import android.os.Parcelable;

import es.lorlavan.paysys.Exceptions.RedCLSProcesoErroneoException;

import java.io.PrintWriter;
import java.io.StringWriter;

public abstract class RedCLSGenericOperativeResponse implements Parcelable {
   public static final int OK = 0;
   public static final String ERROR_CODE_NEW = "codeNew";
   public static final int TELECARGA_FINALIZADA = 4013;
   protected static final String PAY022 = "PAY022";
   protected static final String SIS0327 = "SIS0327";
   /**
    * Stays -1 until a constructor or setStatus assigns a value; OK is 0.
    */
   private int status = -1;
   private String response = null;
   private String msgKO = null;
   private String stackTraceKO = null;
   private Integer codeNew = null;

   protected RedCLSGenericOperativeResponse() {
   }

   protected RedCLSGenericOperativeResponse(String response) {
      this.setStatus(0);
      this.setResponse(response);
   }

   /**
    * Reads in exactly the order writeToParcel writes: status, response, msgKO, stackTraceKO.
    * Changing either side alone misaligns every later read, including the fields subclasses read
    * after this.
    */
   protected RedCLSGenericOperativeResponse(Parcel parcel) {
      this.setStatus(parcel.readInt());
      this.setResponse(parcel.readString());
      this.setMsgKO(parcel.readString());
      this.setStackTraceKO(parcel.readString());
   }

   protected RedCLSGenericOperativeResponse(RedCLSProcesoErroneoException exception) {
      this.fillWithException(exception);
   }

   public int describeContents() {
      return 0;
   }

   /**
    * Turns a failure into this response. For error code 1004, status becomes 1004, response
    * becomes the text "1004", msgKO takes the exception's return message and stackTraceKO its
    * printed trace.
    */
   public void fillWithException(RedCLSProcesoErroneoException exception) {
      this.setStatus(exception.getErrorCode());
      this.setMsgKO(exception.getMsgReturn());
      this.setResponse(exception.getErrorCode() + "");
      this.setStackTraceKO(exception);
   }

   public String getMsgKO() {
      return this.msgKO;
   }

   public String getResponse() {
      return this.response;
   }

   public String getStackTraceKO() {
      return this.stackTraceKO;
   }

   public int getStatus() {
      return this.status;
   }

   public void setMsgKO(String msgKO) {
      this.msgKO = msgKO;
   }

   protected void setResponse(String response) {
      this.response = response;
   }

   /**
    * Prints the full stack trace into a string so it can travel in the parcel as plain text.
    */
   protected void setStackTraceKO(Exception exception) {
      StringWriter writer = new StringWriter();
      exception.printStackTrace(new PrintWriter(writer));
      this.stackTraceKO = writer.toString();
   }

   protected void setStackTraceKO(String stackTraceKO) {
      this.stackTraceKO = stackTraceKO;
   }

   public void setStatus(int status) {
      this.status = status;
   }

   public String toString() {
      return (new StringBuffer("RedCLSGenericOperativeResponse{")).append("status=").append(this.status).append(", response='").append(this.response).append('\'').append(", msgKO='").append(this.msgKO).append('\'').append(", stackTraceKO='").append(this.stackTraceKO).append('\'').append(", codeNew=").append(this.codeNew).append('}').toString();
   }

   public void writeToParcel(Parcel parcel, int flags) {
      parcel.writeInt(this.getStatus());
      parcel.writeString(this.getResponse());
      parcel.writeString(this.getMsgKO());
      parcel.writeString(this.getStackTraceKO());
   }
}
