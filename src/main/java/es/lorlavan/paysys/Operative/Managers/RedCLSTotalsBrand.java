/*
 * Holds one card brand's totals inside a group: the brand name, the authorized count, the denied
 * count and the authorized amount. All four are kept as the text read from the response XML.
 * RedCLSTotalsQueryResponse.parseGroup builds one of these for each brand element, and
 * RedCLSTotalsGroup carries the list of them through Parcels, where the four strings travel
 * together as a single array.
 */
package es.lorlavan.paysys.Operative.Managers;

import android.os.Parcel;
import android.os.Parcelable;

public class RedCLSTotalsBrand implements Parcelable {

    private String name;
    private String numAuthorizedTransactions;
    private String numDeniedTransactions;
    private String amountTransactionsAuthorized;

    /**
     * Reads back the array written by writeToParcel. The array must have exactly four slots,
     * matching the four values written, and the index order name, authorized, denied, amount must
     * stay in step with writeToParcel.
     */
    private RedCLSTotalsBrand(Parcel p) {
        String[] data = new String[4];
        p.readStringArray(data);
        this.name=data[0];
        this.numAuthorizedTransactions=data[1];
        this.numDeniedTransactions=data[2];
        this.amountTransactionsAuthorized=data[3];
    }

    /**
     * Only the name is set here; the counts and the amount stay null until the setters fill them
     * from the brand element's children.
     */
    public RedCLSTotalsBrand(String name) {
        super();
        this.name = name;
    }

    @Override public int describeContents()
    {
        return 0;
    }

    public String getAmountTransactionsAuthorized() {
        return amountTransactionsAuthorized;
    }

    public String getName() {
        return name;
    }

    public String getNumAuthorizedTransactions() {
        return numAuthorizedTransactions;
    }

    public String getNumDeniedTransactions() {
        return numDeniedTransactions;
    }

    public void setAmountTransactionsAuthorized(String amountTransactionsAuthorized) {
        this.amountTransactionsAuthorized = amountTransactionsAuthorized;
    }
    public void setName(String name) {
        this.name = name;
    }
    public void setNumAuthorizedTransactions(String numAuthorizedTransactions) {
        this.numAuthorizedTransactions = numAuthorizedTransactions;
    }
    public void setNumDeniedTransactions(String numDeniedTransactions) {
        this.numDeniedTransactions = numDeniedTransactions;
    }

    @Override
    public String toString() {
        return "RedCLSTotalsBrand{" +
                "name='" + name + '\'' +
                ", numAuthorizedTransactions='" + numAuthorizedTransactions + '\'' +
                ", numDeniedTransactions='" + numDeniedTransactions + '\'' +
                ", amountTransactionsAuthorized='" + amountTransactionsAuthorized + '\'' +
                '}';
    }

    /**
     * Writes the four fields as one string array in a fixed order, and null fields travel as null
     * entries.
     */
    @Override public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeStringArray(new String[]{this.name, this.numAuthorizedTransactions, this.numDeniedTransactions, this.amountTransactionsAuthorized});
    }

    public static final Creator CREATOR = new Creator()
    {
        @Override public RedCLSTotalsBrand createFromParcel(Parcel p) {
            return new RedCLSTotalsBrand(p);
        }

        @Override public RedCLSTotalsBrand[] newArray(int size) {
            return new RedCLSTotalsBrand[size];
        }
    };
}
