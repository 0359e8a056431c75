/*
 * Represents one payment-history entry of three kinds (card terminal, virtual or cash) that can be
 * passed between Android components as a Parcelable and sorted newest first. Display text comes
 * from the methods that take a Context. getMethodPaymentString chooses by tipo, getSaleText and
 * getTransactionTypeTPVVirtualString map library type codes to string resources, and
 * getAmountToShow adds a sign. The Parcel constructor must read fields in exactly the order
 * writeToParcel writes them, and dates travel as epoch milliseconds.
 */
package es.melvono.lorlavan.mPOS.movil.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import es.melvono.lorlavan.mPOS.movil.R;
import es.melvono.lorlavan.mPOS.movil.utils.AmountFormatUtil;
import es.lorlavan.paysys.Operative.Managers.RedCLSTransactionData;
import es.lorlavan.paysys.Operative.Managers.RedCLSVirtualTransactionData;

import java.text.DecimalFormat;
import java.util.Date;

public class Transaction implements Parcelable, Comparable<Transaction>, Cloneable {

    /**
     * Values for tipo. The no-argument constructor leaves tipo at -1, which matches none of them.
     */
    public final static int TYPE_TPVPC = 0;
    public final static int TYPE_VIRTUAL = 1;
    public final static int TYPE_CASH = 2;

    /**
     * Android uses this to rebuild single instances and arrays from a Parcel; single instances go
     * through the private Parcel constructor.
     */
    public static final Creator<Transaction> CREATOR = new Creator<Transaction>() {
        public Transaction createFromParcel(Parcel source) {
            return new Transaction(source);
        }

        public Transaction[] newArray(int size) {
            return new Transaction[size];
        }
    };

    private String concepto;
    private Date fecha;
    private String importe;
    private int tipo = -1;
    /**
     * Set from the id argument of the full constructor.
     */
    private String referenceCash = null;
    private RedCLSTransactionData redCLSTransactionData = null;
    private RedCLSVirtualTransactionData redCLSVirtualTransactionData = null;
    /**
     * tipoTPVPC and tipoVirtual carry status and operation codes as text. getAmountToShow compares
     * tipoTPVPC with "DENEGADA" and tipoVirtual with "3" and "9".
     */
    private String tipoTPVPC;
    private String tipoVirtual;
    private String resultadoTPVPC;
    private String estadoVirtual;

    public Transaction() {
    }

    /**
     * Reads in the same order writeToParcel writes: date, concepto, importe, tipo, referenceCash,
     * tipoTPVPC, resultadoTPVPC, tipoVirtual, estadoVirtual, then the two library records. Adding
     * or moving a field on one side but not the other shifts every later value.
     */
    private Transaction(Parcel source) {
        long tmpDate = source.readLong();
        // -1 is the marker writeToParcel uses for a null date, so a null fecha survives the round
        // trip.
        this.fecha = tmpDate != -1 ? new Date(tmpDate) : null;
        this.concepto = source.readString();
        this.importe = source.readString();
        this.tipo = source.readInt();
        this.referenceCash = source.readString();
        this.tipoTPVPC = source.readString();
        this.resultadoTPVPC = source.readString();
        this.tipoVirtual = source.readString();
        this.estadoVirtual = source.readString();
        // Each record is read with its own class's loader so the Parcel can instantiate the
        // library types.
        this.redCLSTransactionData = source.readParcelable(RedCLSTransactionData.class.getClassLoader());
        this.redCLSVirtualTransactionData = source.readParcelable(RedCLSVirtualTransactionData.class.getClassLoader());
    }

    /**
     * Parameter order differs from field order: id becomes referenceCash, and tipoVirtual comes
     * after resultadoTPVPC.
     */
    public Transaction(Date fecha, String concepto, String importe, int tipo, String id, String tipoTPVPC,
                       String resultadoTPVPC, String tipoVirtual, String estadoVirtual,
                       RedCLSTransactionData redCLSTransactionData, RedCLSVirtualTransactionData redCLSVirtualTransactionData) {

        this.tipo = tipo;
        this.concepto = concepto;
        this.fecha = fecha;
        this.referenceCash = id;
        this.importe = importe;
        this.tipoTPVPC = tipoTPVPC;
        this.resultadoTPVPC = resultadoTPVPC;
        this.estadoVirtual = estadoVirtual;
        this.tipoVirtual = tipoVirtual;
        this.redCLSTransactionData = redCLSTransactionData;
        this.redCLSVirtualTransactionData = redCLSVirtualTransactionData;
    }

    public String getConcepto() {
        return concepto;
    }

    public void setConcepto(String concepto) {
        this.concepto = concepto;
    }

    private String getTipoVirtual() {
        return tipoVirtual;
    }

    public Date getFecha() {
        return fecha;
    }

    public void setFecha(Date fecha) {
        this.fecha = fecha;
    }


    public String getImporte() {
        return importe;
    }

    public void setImporte(String importe) {
        this.importe = importe;
    }

    public RedCLSTransactionData getRedCLSTransactionData() {
        return redCLSTransactionData;
    }

    public RedCLSVirtualTransactionData getRedCLSVirtualTransactionData() {
        return redCLSVirtualTransactionData;
    }

    public String getReferenceCash() {
        return referenceCash;
    }

    public void setReferenceCash(String id) {
        this.referenceCash = id;
    }

    public int getTipo() {
        return tipo;
    }

    public void setTipo(int tipo) {
        this.tipo = tipo;
    }

    private String getTipoTPVPC() {
        return tipoTPVPC;
    }

    /**
     * Starts from the card label, so a tipo outside the three constants, such as the default -1,
     * shows as card.
     */
    public String getMethodPaymentString(Context context) {
        String result = context.getString(R.string.payment_method_card);

        switch (tipo) {

            case TYPE_CASH:
                result = context.getString(R.string.payment_method_cash);
                break;

            case TYPE_TPVPC:
                // For terminal sales the label is derived from the library record, so that record
                // must be set here.
                result = getSaleText(getRedCLSTransactionData(), context);
                break;

            case TYPE_VIRTUAL:
                result = context.getString(R.string.payment_method_paygold);
                break;

        }

        return result;
    }


    /**
     * Maps the virtual operation code in tipoVirtual to a label, and any code not listed keeps the
     * paygold label. tipoVirtual must not be null, because a switch on a null String throws
     * NullPointerException.
     */
    public String getTransactionTypeTPVVirtualString(Context context) {

        String result = context.getString(R.string.payment_method_paygold);
        String tipoVirtual = this.tipoVirtual;

        switch (tipoVirtual) {
            // The dosFases text contains a #PAYGOLD# placeholder that is replaced with the
            // localized paygold label. "F" and "15" produce the same text.
            case "F":
                String textoCompleto = context.getResources().getString(R.string.dosFases);
                textoCompleto = textoCompleto.replace("#PAYGOLD#",
                        context.getResources().getString(R.string.payment_method_paygold));
                result = textoCompleto;
                break;

            case "15":
                textoCompleto = context.getResources().getString(R.string.dosFases);
                textoCompleto = textoCompleto.replace("#PAYGOLD#",
                        context.getResources().getString(R.string.payment_method_paygold));
                result = textoCompleto;
                break;

            case "0":
                result = context.getResources().getString(R.string.pagoNormal);
                break;

            case "1":
                result = context.getResources().getString(R.string.preautorizacion);
                break;

            case "2":
                result = context.getResources().getString(R.string.confirmacion);
                break;

            case "3":
                result = context.getResources().getString(R.string.devolucion);
                break;

            case "4":
                result = context.getResources().getString(R.string.pagoReferencia);
                break;

            case "5":
                result = context.getResources().getString(R.string.recurrenteInicial);
                break;

            case "6":
                result = context.getResources().getString(R.string.recurrenteSucesivo);
                break;

            case "7":
                result = context.getResources().getString(R.string.preautorizacionSeparada);
                break;

            case "8":
                result = context.getResources().getString(R.string.confirmacionSeparada);
                break;

            case "9":
                result = context.getResources().getString(R.string.anulacion);
                break;

            case "A":
                result = context.getResources().getString(R.string.pagoTradicional);
                break;

            case "O":
                result = context.getResources().getString(R.string.preautorizacionDiferido);
                break;

            case "P":
                result = context.getResources().getString(R.string.confirmacionDiferido);
                break;

            case "Q":
                result = context.getResources().getString(R.string.anulacionDiferido);
                break;

            case "R":
                result = context.getResources().getString(R.string.recurrenteInicialDiferido);
                break;

            case "S":
                result = context.getResources().getString(R.string.recurrenteSucesivoDiferido);
                break;

            case "L":
                result = context.getResources().getString(R.string.tarjetaArchivoInicial);
                break;

            case "M":
                result = context.getResources().getString(R.string.tarjetaArchivoSucesivo);
                break;

            case "D":
                result = context.getResources().getString(R.string.recargaPrepago);
                break;

            case "I":
                result = context.getResources().getString(R.string.obtenSaldoTarjetaPrepago);
                break;

            case "E":
                result = context.getResources().getString(R.string.consultaTarjetaPrepago);
                break;

            case "37":
                result = context.getResources().getString(R.string.pagoPremioApuesta);
                break;

            // Uses the same #PAYGOLD# substitution as the two-phase cases, but on a different
            // template.
            case "38":
                result = context.getResources().getString(R.string.pago2fasesFinalizado);
                result = result.replace("#PAYGOLD#", context.getResources().getString(R.string.payment_method_paygold));
                break;
        }

        return result;
    }


    /**
     * Formats importe with two decimals and prefixes "+" or "-". A parsed 12.5 becomes "12.50",
     * and a virtual entry with tipoVirtual "9" yields "-12.50". Cash entries and any other tipo
     * always get "+".
     */
    public String getAmountToShow() {

        AmountFormatUtil amountFormatUtil = new AmountFormatUtil();
        // A DecimalFormat built this way uses the default locale's symbols, so the separator may
        // be a comma rather than a point.
        String amount = new DecimalFormat("0.00").format(amountFormatUtil.getAmountAsDouble(this.getImporte()));
        String finalAmount = "+";

        switch (tipo) {
            case TYPE_TPVPC:
                // && binds tighter than ||, so this reads as (tipoTPVPC is "DENEGADA") or (record
                // type is "Devolucion"). The record is only consulted when the first part is
                // false, and then it must not be null.
                if (getTipoTPVPC() != null && getTipoTPVPC().equals("DENEGADA")
                        || getRedCLSTransactionData().getType().equals("Devolucion")) {
                    finalAmount = "-";
                }
                break;
            case TYPE_VIRTUAL:
                if (getTipoVirtual() != null &&
                        (getTipoVirtual().equals("3") || getTipoVirtual().equals("9"))) {
                    finalAmount = "-";
                }
                break;
        }

        finalAmount = finalAmount + amount;

        return finalAmount;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special contents flag is reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null date is written as -1 so the reader can restore null.
        dest.writeLong((this.fecha != null) ? this.fecha.getTime() : -1);
        dest.writeString(this.concepto);
        dest.writeString(this.importe);
        dest.writeInt(this.tipo);
        dest.writeString(this.referenceCash);
        dest.writeString(this.tipoTPVPC);
        dest.writeString(this.resultadoTPVPC);
        dest.writeString(this.tipoVirtual);
        dest.writeString(this.estadoVirtual);
        dest.writeParcelable(this.redCLSTransactionData, 0);
        dest.writeParcelable(this.redCLSVirtualTransactionData, 0);
    }

    @Override
    public int compareTo(Transaction obj) {
        // An entry without a date compares equal to anything, so it has no defined place in a
        // sort.
        if (this.getFecha() == null || obj.getFecha() == null) return 0;
        // The arguments are reversed so that a later fecha sorts before an earlier one, giving
        // newest first.
        return obj.getFecha().compareTo(this.getFecha());
    }

    @Override
    public String toString() {
        // Delegates entirely to the terminal record, so that record must be set.
        return this.redCLSTransactionData.toString();
    }

    /**
     * Chooses a label from the record. It returns the Alipay label when the brand code is "99" or
     * the Alipay flag is set; otherwise it compares the type name case-insensitively. Known types
     * map to string resources, and an unknown type is shown as its own name in upper case, so
     * "Anulacion" becomes "ANULACION".
     */
    public String getSaleText(RedCLSTransactionData data, Context context) {

        if ((data.getCardBrand() != null && data.getCardBrand().equals("99")) || data.isAlipayOperation()) {
            return context.getString(R.string.payment_method_alipay).toUpperCase();
        } else if (data.getType().equalsIgnoreCase("Autorizacion")) {
            // Unlike the other branches, the sale label is returned without upper-casing.
            return "" + context.getResources().getString(R.string.sale);
        }

        if (data.getType().equalsIgnoreCase("PreAutorizacion")) {
            return "" + context.getResources().getString(R.string.preautorizacion).toUpperCase();
        } else if (data.getType().equalsIgnoreCase("Devolucion")) {
            return context.getResources().getString(R.string.refund).toUpperCase();
        } else if (data.getType().equalsIgnoreCase("Confirmacion")) {
            return context.getResources().getString(R.string.confirmacion).toUpperCase();
        } else {
            return data.getType().toUpperCase();
        }
    }
}
