/*
 * Holds the totals of one shift from a totals response: date, currency, currency format, the four
 * operation groups and the two overall totals. RedCLSTotalsQueryResponse.parseTurno creates it
 * empty and fills it through the public setters. The query response carries a list of these
 * through Parcels, and this class writes the base response state first and then its own fields in
 * a fixed order.
 */
package es.lorlavan.paysys.Operative.Managers;

import android.os.Parcel;
import android.os.Parcelable;

public class RedCLSTotalsTurno extends RedCLSGenericOperativeResponse implements Parcelable {

    /**
     * Each field stays null, or -1 for the totals, when the shift's Totales element lacks the
     * matching child.
     */
    private String date=null;
    private String currency=null;
    private String currency_format=null;
    private RedCLSTotalsGroup authorizations=null;
    private RedCLSTotalsGroup refunds=null;
    private RedCLSTotalsGroup preauthorizations=null;
    private RedCLSTotalsGroup confirmations=null;
    private double netTotal=-1;
    private double dtoTotal=-1;


    /**
     * Leaves every field at its default, so parseTurno has to set only the elements that the
     * response contains.
     */
    public RedCLSTotalsTurno() {
        super();
    }

    /**
     * The base class consumes its part of the Parcel before readFromParcel reads this class's
     * fields.
     */
    protected RedCLSTotalsTurno(Parcel p){
        super(p);
        readFromParcel(p);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public RedCLSTotalsGroup getAuthorizations() {
        return authorizations;
    }

    public RedCLSTotalsGroup getConfirmations() {
        return confirmations;
    }

    public String getCurrency() {
        return currency;
    }

    public String getCurrency_format() {
        return currency_format;
    }

    public String getDate() {
        return date;
    }

    public double getDtoTotal() {
        return dtoTotal;
    }

    public double getNetTotal() {
        return netTotal;
    }

    public RedCLSTotalsGroup getPreauthorizations() {
        return preauthorizations;
    }

    public RedCLSTotalsGroup getRefunds() {
        return refunds;
    }


    public void setAuthorizations(RedCLSTotalsGroup authorizations) {
        this.authorizations = authorizations;
    }

    public void setConfirmations(RedCLSTotalsGroup confirmations) {
        this.confirmations = confirmations;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setCurrency_format(String currency_format) {
        this.currency_format = currency_format;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDtoTotal(double dtoTotal) {
        this.dtoTotal = dtoTotal;
    }

    public void setNetTotal(double netTotal) {
        this.netTotal = netTotal;
    }

    public void setPreauthorizations(RedCLSTotalsGroup preauthorizations) {
        this.preauthorizations = preauthorizations;
    }

    public void setRefunds(RedCLSTotalsGroup refunds) {
        this.refunds = refunds;
    }

    /**
     * Groups print through RedCLSTotalsGroup.toString, so their brand lists appear too, and null
     * groups print as null.
     */
    @Override
    public String toString() {
        return "RedCLSTotalsTurno{" +
                "date='" + date + '\'' +
                ", currency='" + currency + '\'' +
                ", currency_format='" + currency_format + '\'' +
                ", authorizations=" + authorizations +
                ", refunds=" + refunds +
                ", preauthorizations=" + preauthorizations +
                ", confirmations=" + confirmations +
                ", netTotal=" + netTotal +
                ", dtoTotal=" + dtoTotal +
                '}';
    }

    /**
     * Reads in the exact order writeToParcel writes after the base part: three strings, four
     * groups, then netTotal and dtoTotal. Reordering either side shifts every later value. Each
     * group is recreated with RedCLSTotalsGroup's class loader, and a group written as null comes
     * back null.
     */
    private void readFromParcel(Parcel parcel) {
        date=parcel.readString();
        currency=parcel.readString();
        currency_format=parcel.readString();
        this.authorizations = parcel.readParcelable(RedCLSTotalsGroup.class.getClassLoader());
        this.refunds = parcel.readParcelable(RedCLSTotalsGroup.class.getClassLoader());
        this.preauthorizations = parcel.readParcelable(RedCLSTotalsGroup.class.getClassLoader());
        this.confirmations = parcel.readParcelable(RedCLSTotalsGroup.class.getClassLoader());
        this.netTotal =parcel.readDouble();
        this.dtoTotal = parcel.readDouble();
    }

    public static final Creator<RedCLSTotalsTurno> CREATOR=new Creator<RedCLSTotalsTurno>()
    {
        @Override public RedCLSTotalsTurno createFromParcel(Parcel p) {
            return new RedCLSTotalsTurno(p);
        }

        @Override public RedCLSTotalsTurno[] newArray(int size) {
            return new RedCLSTotalsTurno[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Base state goes first because the Parcel constructor calls super(p) before
        // readFromParcel.
        super.writeToParcel(parcel, i);
        parcel.writeString(date);
        parcel.writeString(currency);
        parcel.writeString(currency_format);
        // writeParcelable records each group's class name along with it, which lets readParcelable
        // find RedCLSTotalsGroup.CREATOR when reading back.
        parcel.writeParcelable(authorizations, i);
        parcel.writeParcelable(refunds, i);
        parcel.writeParcelable(preauthorizations, i);
        parcel.writeParcelable(confirmations, i);
        parcel.writeDouble(netTotal);
        parcel.writeDouble(dtoTotal);
    }
}
