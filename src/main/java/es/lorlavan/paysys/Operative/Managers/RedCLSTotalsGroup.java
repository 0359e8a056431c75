/*
 * Holds the totals of one group in a totals response (the Autorizaciones, Devoluciones,
 * PreAutorizaciones or Confirmaciones element): authorized and refused counts, authorized amount,
 * dto amount and the list of brands with activity. The string setters parse the XML text into
 * numbers, and the public constants are the element names that
 * RedCLSTotalsQueryResponse.parseGroup matches against. Parceling writes the four numbers and then
 * the brand list, and the private Parcel constructor reads them back in that same order.
 */
package es.lorlavan.paysys.Operative.Managers;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class RedCLSTotalsGroup extends RedCLSGenericOperativeResponse implements Parcelable {

    /**
     * parseGroup matches these names case-insensitively, and it reuses the authorized, refused and
     * amount names for each brand's children.
     */
    public final static String DTO_AUTHORIZATIONS="dto_autorizadas";
    public final static String AMOUNT_AUTHORIZED="importe_autorizadas";
    public final static String BRANDS="Marcas";
    public final static String AUTHORIZED_TRANSACTIONS="autorizadas";
    public final static String REFUSED_TRANSACTIONS="denegadas";

    /**
     * -1 marks a value the response did not contain, because the setters run only for elements
     * that are present.
     */
    private int authorizedTransactions=-1;
    private int refusalsTransactions=-1;
    private double amountAuthorizations=-1;
    private double dtoAuthorizations=-1;
    private List<RedCLSTotalsBrand> redCLSTotalsBrands=new ArrayList<>();

    public RedCLSTotalsGroup() {
        super();
    }

    /**
     * Reads in the exact order writeToParcel writes: two ints, two doubles, then the brand list.
     * The brand list is read with RedCLSTotalsBrand's class loader so that its elements can be
     * recreated.
     */
    private RedCLSTotalsGroup(Parcel p) {
        super();
        this.authorizedTransactions=p.readInt();
        this.refusalsTransactions=p.readInt();
        this.amountAuthorizations=p.readDouble();
        this.dtoAuthorizations=p.readDouble();
        List<RedCLSTotalsBrand> marcas=new ArrayList<>();
        p.readList(marcas,RedCLSTotalsBrand.class.getClassLoader());
        this.redCLSTotalsBrands=marcas;
    }

    @Override public int describeContents()
    {
        return 0;
    }

    public double getAmountAuthorizations() {
        return amountAuthorizations;
    }

    public int getAuthorizedTransactions() {
        return authorizedTransactions;
    }

    public double getDtoAuthorizations() {
        return dtoAuthorizations;
    }

    public List<RedCLSTotalsBrand> getRedCLSTotalsBrands() {
        return redCLSTotalsBrands;
    }

    public int getRefusalsTransactions() {
        return refusalsTransactions;
    }

    /**
     * Parses the element text, so for example "125.40" becomes 125.4. A null or non-numeric value
     * throws, and the response parser turns that into a failure of the whole response with status
     * 1010.
     */
    public void setAmountAuthorizations(String amountAuthorizations) {
        this.amountAuthorizations = Double.parseDouble(amountAuthorizations);
    }

    public void setAuthorizedTransactions(String authorizedTransactions) {
        this.authorizedTransactions = Integer.parseInt(authorizedTransactions);
    }

    public void setAuthorizedTransactions(int authorizedTransactions) {
        this.authorizedTransactions = authorizedTransactions;
    }

    public void setDtoAuthorizations(String dtoAuthorizations) {
        this.dtoAuthorizations = Double.parseDouble(dtoAuthorizations);
    }

    /**
     * Replaces the list reference, so this object holds the given list itself rather than a copy.
     */
    public void setRedCLSTotalsBrands(List<RedCLSTotalsBrand> redCLSTotalsBrands) {
        this.redCLSTotalsBrands = redCLSTotalsBrands;
    }

    public void setRefusalsTransactions(String refusalsTransactions) {
        this.refusalsTransactions = Integer.parseInt(refusalsTransactions);
    }

    @Override
    public String toString() {
        return "RedCLSTotalsGroup{" +
                "authorizedTransactions=" + authorizedTransactions +
                ", refusalsTransactions=" + refusalsTransactions +
                ", amountAuthorizations=" + amountAuthorizations +
                ", dtoAuthorizations=" + dtoAuthorizations +
                ", redCLSTotalsBrands=" + redCLSTotalsBrands.toString() +
                '}';
    }

    @Override public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(this.authorizedTransactions);
        dest.writeInt(this.refusalsTransactions);
        dest.writeDouble(this.amountAuthorizations);
        dest.writeDouble(this.dtoAuthorizations);
        dest.writeList(this.redCLSTotalsBrands);
    }

    public static final Creator<RedCLSTotalsGroup> CREATOR = new Creator<RedCLSTotalsGroup>()
    {
        @Override public RedCLSTotalsGroup createFromParcel(Parcel p) {
            return new RedCLSTotalsGroup(p);
        }

        @Override public RedCLSTotalsGroup[] newArray(int size) {
            return new RedCLSTotalsGroup[size];
        }
    };
}
