/*
 * Builds the signed request that queries one merchant terminal's operations over a range of days.
 * Either constructor stores the terminal data, and the second one also stores the start and end
 * dates. When generateXML is called, buildQueryXML takes the merchant code, the terminal and the
 * dc value from the terminal data. It reads the dates as they are at that moment, so it uses
 * whichever values were set last.
 */
package es.lorlavan.paysys.Operative.Managers;

import android.content.Context;
import android.util.Log;

import es.lorlavan.paysys.Utils.RedCLSTimeUtil;
import es.lorlavan.paysys.logger.Logger;

import java.util.Date;

public class RedCLSVirtualQueryData extends RedCLSGenericOperativeData {

    private static final String CLASS_NAME = RedCLSVirtualQueryData.class.getName();
    private Date startDate = null;
    private Date endDate = null;

    public RedCLSVirtualQueryData(RedCLSTerminalData aTerminalData) {
        super(aTerminalData, 2);
    }

    /**
     * Calls the one-argument constructor first so the superclass setup runs before the date range
     * is stored.
     */
    public RedCLSVirtualQueryData(RedCLSTerminalData aTerminalData, Date aStartDate, Date aEndDate) {
        this(aTerminalData);
        setStartDate(aStartDate);
        setEndDate(aEndDate);

    }

    /**
     * The signature covers only the bare Version element followed by the dc value as plain text.
     * The CDATA Messages wrapper, the dc element and the Signature element are added after
     * signing, so they are not part of the signed text.
     */
    private String buildQueryXML(Context context) {
        int iDc = getTerminalData().getUser().getDc(context);
        // The start is pinned to 00.00.00 and the end to 23.59.59, so both boundary days are
        // covered in full. For example, year Y, month M and day D become "Y-M-D-00.00.00" for the
        // start and "Y-M-D-23.59.59" for the end.
        String startDate = RedCLSTimeUtil.getAnoTimestamp(getStartDate()) + "-"
                + RedCLSTimeUtil.getMesTimestamp(getStartDate()) + "-"
                + RedCLSTimeUtil.getDiaTimestamp(getStartDate()) + "-00.00.00";
        String endDate = RedCLSTimeUtil.getAnoTimestamp(getEndDate()) + "-"
                + RedCLSTimeUtil.getMesTimestamp(getEndDate()) + "-"
                + RedCLSTimeUtil.getDiaTimestamp(getEndDate()) + "-23.59.59";

        StringBuilder oXML = new StringBuilder();

        oXML.append("<Version Ds_Version=\"0.0\"><Message><MonitorMasiva>");
        oXML.append("<Ds_MerchantCode>").append(getTerminalData().getFuc()).append("</Ds_MerchantCode>");
        oXML.append("<Ds_Terminal>").append(getTerminalData().getTerminal()).append("</Ds_Terminal>");
        oXML.append("<Ds_Fecha_inicio>").append(startDate).append("</Ds_Fecha_inicio>");
        oXML.append("<Ds_Fecha_fin>").append(endDate).append("</Ds_Fecha_fin>");
        oXML.append("</MonitorMasiva></Message></Version>");
        String firma = generateSignature(context, oXML.toString() + iDc);

        // Inserting at index 0 puts the opening wrapper in front of the payload that has already
        // been signed, which leaves the signed content unchanged.
        oXML.insert(0, "<![CDATA[<Messages>");
        oXML.append("<dc>").append(iDc).append("</dc>");
        oXML.append("<Signature>").append(firma).append("</Signature></Messages>]]>");
        Log.e("Peticion queryVirtual",oXML.toString());
        Logger.writeToFile("Peticion queryVirtual: " + oXML.toString());

        return oXML.toString();
    }

    @Override
    protected String generateXML(Context context) {
        return buildQueryXML(context);
    }

    public Date getEndDate() {
        return endDate;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setEndDate(Date aEndDate) {
        this.endDate = aEndDate;
    }

    public void setStartDate(Date aStartDate) {
        this.startDate = aStartDate;
    }

    @Override
    public String toString() {
        return "RedCLSQueryData{" +
                "startDate=" + startDate +
                ", endDate=" + endDate +
                '}';
    }
}
