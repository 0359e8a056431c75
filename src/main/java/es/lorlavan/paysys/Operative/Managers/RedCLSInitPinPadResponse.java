/*
 * Carries PIN pad data from an operation: offline-operation flags and limits, manufacturer, model,
 * serial and version texts, the state of the last key load, and a list of per-slot key records
 * (Cajon). Mostly package-private setters fill it, and public getters expose it. As a Parcelable
 * it writes and reads the base status fields first, then only the two offline flags and the two
 * offline limits. Every other field therefore comes back unset after a round trip. Both its
 * toString and each Cajon's toString switch to a short status-and-message form whenever msgKO is
 * set.
 */
package es.lorlavan.paysys.Operative.Managers;

import android.os.Parcel;
import android.os.Parcelable;

import es.lorlavan.paysys.Exceptions.RedCLSProcesoErroneoException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RedCLSInitPinPadResponse extends RedCLSGenericOperativeResponse {
   /**
    * Raw Creator whose Object-typed createFromParcel and newArray just delegate to the typed
    * helpers, so Android receives RedCLSInitPinPadResponse instances and arrays.
    */
   public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
      public RedCLSInitPinPadResponse fromParcel(Parcel parcel) {
         return new RedCLSInitPinPadResponse(parcel);
      }

      public RedCLSInitPinPadResponse[] newTypedArray(int size) {
         return new RedCLSInitPinPadResponse[size];
      }

      @Override
      public Object createFromParcel(Parcel parcel) {
         return fromParcel(parcel);
      }

      @Override
      public Object[] newArray(int size) {
         return newTypedArray(size);
      }
   };
   private boolean canOperateOffline;
   private boolean canOperateOfflineWithBand;
   private long limOpOff;
   private double limImpOff;
   private String codFabricante;
   private String descFabricante;
   private String modeloPinpad;
   private String descModeloPinpad;
   private String numeroSerie;
   private String versAppPinpad;
   private String versSDK;
   /**
    * Filled by setPublicKeyState.
    */
   private int estadoUltimaCargaClaves;
   /**
    * Defaults to 4 unless setConnectionType is called. A parcelled copy always reverts to 4.
    */
   private int tipoConexion = 4;
   /**
    * Null until setCajones is called; getCajones hides that null from callers.
    */
   private List<Cajon> cajones;

   RedCLSInitPinPadResponse() {
   }

   /**
    * Mirrors writeToParcel: after the base fields it reads two ints as flags, where only 1 means
    * true, then limOpOff as a long and limImpOff as a double. Descriptive fields and cajones are
    * not read, so they stay null or zero.
    */
   private RedCLSInitPinPadResponse(Parcel parcel) {
      super(parcel);
      boolean canOperateOffline = true;
      if (parcel.readInt() != 1) {
         canOperateOffline = false;
      }

      this.setCanOperateOffline(canOperateOffline);
      this.setCanOperateOfflineWithBand(parcel.readInt() == 1);
      this.setLimOpOff(parcel.readLong());
      this.setLimImpOff(parcel.readDouble());
   }

   RedCLSInitPinPadResponse(RedCLSProcesoErroneoException exception) {
      super(exception);
   }

   RedCLSInitPinPadResponse(String response) {
      super(response);
   }

   void setConnectionType(int tipoConexion) {
      this.tipoConexion = tipoConexion;
   }

   public int describeContents() {
      return 0;
   }

   /**
    * Returns the stored list itself, so a caller's changes show up here. When no list was set it
    * returns a fresh empty list that is not kept, so adding to it does not change this response.
    */
   public List<Cajon> getCajones() {
      List<Cajon> result;
      if (this.cajones == null) {
         result = new ArrayList<>();
      } else {
         result = this.cajones;
      }

      return result;
   }

   /**
    * Fills codFabricante, which getCodFabricante returns unchanged.
    */
   void setPinPadManufacturer(String codFabricante) {
      this.codFabricante = codFabricante;
   }

   /**
    * Fills estadoUltimaCargaClaves.
    */
   void setPublicKeyState(int estadoUltimaCargaClaves) {
      this.estadoUltimaCargaClaves = estadoUltimaCargaClaves;
   }

   /**
    * Fills descModeloPinpad, which getDescModeloPinpad shortens when it is read.
    */
   void setDeviceModel(String descModeloPinpad) {
      this.descModeloPinpad = descModeloPinpad;
   }

   void setLimOpOff(long limOpOff) {
      this.limOpOff = limOpOff;
   }

   /**
    * Fills numeroSerie.
    */
   void setSerialNumber(String numeroSerie) {
      this.numeroSerie = numeroSerie;
   }

   void setCajones(List<Cajon> cajones) {
      this.cajones = cajones;
   }

   void setLimImpOff(double limImpOff) {
      this.limImpOff = limImpOff;
   }

   /**
    * Fills descFabricante, which getDescFabricante shortens when it is read.
    */
   void setDeviceManufacturer(String descFabricante) {
      this.descFabricante = descFabricante;
   }

   void setCanOperateOffline(boolean canOperateOffline) {
      this.canOperateOffline = canOperateOffline;
   }

   /**
    * Package-private; outside this package the flag shows only through toString and the parcel.
    */
   boolean getCanOperateOffline() {
      return this.canOperateOffline;
   }

   /**
    * Fills modeloPinpad, the full model text, as opposed to descModeloPinpad.
    */
   void setPinPadModel(String modeloPinpad) {
      this.modeloPinpad = modeloPinpad;
   }

   /**
    * Fills versAppPinpad.
    */
   void setSoftwareVersion(String versAppPinpad) {
      this.versAppPinpad = versAppPinpad;
   }

   public boolean canOperateOfflineWithBand() {
      return this.canOperateOfflineWithBand;
   }

   public String getCodFabricante() {
      return this.codFabricante;
   }

   /**
    * Text of 11 or more characters becomes its first 9 characters; text of up to 10 is returned
    * whole. descFabricante must already hold non-null text, because its length is read directly.
    */
   public String getDescFabricante() {
      String result;
      if (this.descFabricante.length() > 10) {
         result = this.descFabricante.substring(0, 9);
      } else {
         result = this.descFabricante;
      }

      return result;
   }

   /**
    * Same shortening as getDescFabricante, applied to descModeloPinpad: a 15-character model text
    * yields its first 9 characters, and a 10-character one is returned as it is.
    */
   public String getDescModeloPinpad() {
      String result;
      if (this.descModeloPinpad.length() > 10) {
         result = this.descModeloPinpad.substring(0, 9);
      } else {
         result = this.descModeloPinpad;
      }

      return result;
   }

   public int getEstadoUltimaCargaClaves() {
      return this.estadoUltimaCargaClaves;
   }

   public double getLimImpOff() {
      return this.limImpOff;
   }

   public long getLimOpOff() {
      return this.limOpOff;
   }

   public String getModeloPinpad() {
      return this.modeloPinpad;
   }

   public String getNumeroSerie() {
      return this.numeroSerie;
   }

   public int getTipoConexion() {
      return this.tipoConexion;
   }

   public String getVersAppPinpad() {
      return this.versAppPinpad;
   }

   public String getVersSDK() {
      return this.versSDK;
   }

   /**
    * Fills versSDK.
    */
   void setSdkVersion(String versSDK) {
      this.versSDK = versSDK;
   }

   public void setCanOperateOfflineWithBand(boolean canOperateOfflineWithBand) {
      this.canOperateOfflineWithBand = canOperateOfflineWithBand;
   }

   /**
    * When msgKO is set, prints only status and message and skips every device field. Otherwise it
    * lists all fields and appends one ", cajon N= Cajon{...}" entry per slot.
    */
   public String toString() {
      StringBuilder errorBuilder;
      if (this.getMsgKO() != null) {
         errorBuilder = new StringBuilder();
         errorBuilder.append("Status=");
         errorBuilder.append(this.getStatus());
         errorBuilder.append(", MSGKO=");
         errorBuilder.append(this.getMsgKO());
      } else {
         StringBuilder builder = new StringBuilder("RedCLSInitPinPadResponse{canOperateOffline=");
         builder.append(this.canOperateOffline);
         builder.append(", isCanOperateOfflineWithBand=");
         builder.append(this.canOperateOfflineWithBand);
         builder.append(", limOpOff=");
         builder.append(this.limOpOff);
         builder.append(", limImpOff=");
         builder.append(this.limImpOff);
         builder.append(", codFabricante='");
         builder.append(this.codFabricante);
         builder.append('\'');
         builder.append(", descFabricante='");
         builder.append(this.descFabricante);
         builder.append('\'');
         builder.append(", modeloPinpad='");
         builder.append(this.modeloPinpad);
         builder.append('\'');
         builder.append(", descModeloPinpad='");
         builder.append(this.descModeloPinpad);
         builder.append('\'');
         builder.append(", numeroSerie='");
         builder.append(this.numeroSerie);
         builder.append('\'');
         builder.append(", versAppPinpad='");
         builder.append(this.versAppPinpad);
         builder.append('\'');
         builder.append(", versSDK='");
         builder.append(this.versSDK);
         builder.append('\'');
         builder.append(", estadoUltimaCargaClaves=");
         builder.append(this.estadoUltimaCargaClaves);
         builder.append(", tipoConexion=");
         builder.append(this.tipoConexion);
         StringBuilder result = builder;
         // getCajones turns a null list into an empty one, so reaching the iterator means
         // this.cajones is non-null.
         if (!this.getCajones().isEmpty()) {
            Iterator<Cajon> iterator = this.cajones.iterator();

            // Ends when the iterator is drained; result and builder refer to the same builder
            // throughout.
            while(true) {
               result = builder;
               if (!iterator.hasNext()) {
                  break;
               }

               RedCLSInitPinPadResponse.Cajon cajon = iterator.next();
               builder.append(", cajon " + cajon.getCajonClave() + "= " + cajon.toString());
            }
         }

         result.append('}');
         return result.toString();
      }

      return errorBuilder.toString();
   }

   /**
    * Writes after the base fields in the order the Parcel constructor reads them; each boolean
    * goes out as the int 1 or 0.
    */
   public void writeToParcel(Parcel parcel, int flags) {
      super.writeToParcel(parcel, flags);
      byte offline;
      if (this.canOperateOffline) {
         offline = 1;
      } else {
         offline = 0;
      }

      parcel.writeInt(offline);
      byte offlineWithBand;
      if (this.canOperateOfflineWithBand) {
         offlineWithBand = 1;
      } else {
         offlineWithBand = 0;
      }

      parcel.writeInt(offlineWithBand);
      parcel.writeLong(this.getLimOpOff());
      parcel.writeDouble(this.getLimImpOff());
   }

   /**
    * Inner, not static: each Cajon belongs to an enclosing response and is created inside this
    * package with response.new Cajon(). Its toString reads that response's status and msgKO.
    */
   public class Cajon {
      private String versionClave;
      private String versionCI;
      private String valorCI;
      private String valorCA;
      private String valorCTC;
      private String valorCPin;
      private int cajonClave;
      /**
       * -1 until setIndiceCPin assigns a value.
       */
      private int indiceCPin = -1;
      /**
       * Starts at 1 until setEstadoCA changes it.
       */
      private int estadoCargaClaves = 1;

      Cajon() {
      }

      /**
       * Fills cajonClave, the number the outer toString prints before each Cajon.
       */
      void setNumCajon(int cajonClave) {
         this.cajonClave = cajonClave;
      }

      void setValorCA(String valorCA) {
         this.valorCA = valorCA;
      }

      /**
       * Fills valorCPin.
       */
      void setValorClavePin(String valorCPin) {
         this.valorCPin = valorCPin;
      }

      void setIndiceCPin(int indiceCPin) {
         this.indiceCPin = indiceCPin;
      }

      void setValorCTC(String valorCTC) {
         this.valorCTC = valorCTC;
      }

      /**
       * Fills estadoCargaClaves.
       */
      void setEstadoCA(int estadoCargaClaves) {
         this.estadoCargaClaves = estadoCargaClaves;
      }

      void setVersionCI(String versionCI) {
         this.versionCI = versionCI;
      }

      void setValorCI(String valorCI) {
         this.valorCI = valorCI;
      }

      public int getCajonClave() {
         return this.cajonClave;
      }

      public int getEstadoCargaClaves() {
         return this.estadoCargaClaves;
      }

      public int getIndiceCPin() {
         return this.indiceCPin;
      }

      public String getValorCA() {
         return this.valorCA;
      }

      public String getValorCI() {
         return this.valorCI;
      }

      public String getValorCPin() {
         return this.valorCPin;
      }

      public String getValorCTC() {
         return this.valorCTC;
      }

      public String getVersionCI() {
         return this.versionCI;
      }

      public String getVersionClave() {
         return this.versionClave;
      }

      /**
       * Fills versionClave.
       */
      void setCajonVersion(String versionClave) {
         this.versionClave = versionClave;
      }

      /**
       * Falls back to the enclosing response's status and message whenever it has msgKO, so an
       * error response prints the same short text for every slot.
       */
      public String toString() {
         StringBuilder result;
         if (RedCLSInitPinPadResponse.this.getMsgKO() != null) {
            result = new StringBuilder();
            result.append("Status=");
            result.append(RedCLSInitPinPadResponse.this.getStatus());
            result.append("MSGKO=");
            result.append(RedCLSInitPinPadResponse.this.getMsgKO());
         } else {
            StringBuilder builder = new StringBuilder();
            builder.append("Cajon{cajonClave=");
            builder.append(this.cajonClave);
            builder.append(", versionClave='");
            builder.append(this.getVersionClave());
            builder.append('\'');
            builder.append(", versionCI='");
            builder.append(this.getVersionCI());
            builder.append('\'');
            builder.append(", valorCI='");
            builder.append(this.valorCI);
            builder.append('\'');
            builder.append(", valorCA='");
            builder.append(this.valorCA);
            builder.append('\'');
            builder.append(", valorCTC='");
            builder.append(this.valorCTC);
            builder.append('\'');
            builder.append(", valorCPin='");
            builder.append(this.valorCPin);
            builder.append('\'');
            builder.append(", indiceCPin=");
            builder.append(this.indiceCPin);
            builder.append(", estadoCargaClaves=");
            builder.append(this.estadoCargaClaves);
            builder.append('}');
            result = builder;
         }

         return result.toString();
      }
   }
}
