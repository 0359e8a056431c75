/*
 * Holds the inputs for an extended ticket query: the terminal configuration and the RTS
 * identifier. Both are set at construction and can be replaced through the setters.
 */
package es.lorlavan.paysys.Operative.Managers;

public class RedCLSQueryTicketCloudData {

    private RedCLSTerminalData terminalData;
    private String idRts;

    public RedCLSQueryTicketCloudData(final RedCLSTerminalData tdata, final String idRts ) {
        this.terminalData = tdata;
        this.idRts = idRts;
    }

    public String getIdRts() {
        return idRts;
    }

    public RedCLSTerminalData getTerminalData() {
        return terminalData;
    }

    public void setIdRts(String idRts) {
        this.idRts = idRts;
    }

    public void setTerminalData(RedCLSTerminalData terminalData) {
        this.terminalData = terminalData;
    }
}
