/*
 * Holds one sale entry: its concept, date, amount text and a numeric type, the card-terminal and
 * virtual transaction records from the payment library, and the terminal type, result and virtual
 * status. The constructor fills every field at once, and the getters and setters give plain
 * access. Nothing is derived or checked.
 */
package es.melvono.lorlavan.mPOS.movil.model;

import es.lorlavan.paysys.Operative.Managers.RedCLSTransactionData;
import es.lorlavan.paysys.Operative.Managers.RedCLSVirtualTransactionData;

import java.util.Date;

public class Sale {

    private String concepto;
    private Date fecha;
    private String importe;
    /**
     * Starts at -1, but the constructor overwrites it with the caller's tipo.
     */
    private int tipo = -1;
    /**
     * Either record may stay null; the constructor stores whatever it receives.
     */
    private RedCLSTransactionData redCLSTransactionData = null;
    private RedCLSVirtualTransactionData redCLSVirtualTransactionData = null;
    private String tipoTPVPC;
    private String resultadoTPVPC;
    /**
     * A single-character status, whereas Transaction keeps the same kind of value as a String.
     */
    private char estadoVirtual;

    /**
     * Parameter order differs from field order: tipoTransaccion ends up in tipoTPVPC. importe
     * stays a String, so any numeric formatting is left to whoever reads the amount.
     */
    public Sale(RedCLSTransactionData redCLSTransactionData,
                RedCLSVirtualTransactionData redCLSVirtualTransactionData,
                int tipo, String concepto, Date fecha, String importe,
                String tipoTransaccion, String resultadoTPVPC, char estadoVirtual) {

        this.redCLSTransactionData = redCLSTransactionData;
        this.redCLSVirtualTransactionData = redCLSVirtualTransactionData;
        // These setters only assign, so going through them gives the same result as assigning the
        // fields directly.
        setTipo(tipo);
        this.concepto = concepto;
        this.fecha = fecha;
        this.importe = importe;
        setTipoTPVPC(tipoTransaccion);
        setResultadoTPVPC(resultadoTPVPC);
        setEstadoVirtual(estadoVirtual);

    }

    public String getConcepto() {
        return concepto;
    }

    public void setConcepto(String concepto) {
        this.concepto = concepto;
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

    public int getTipo() {
        return tipo;
    }

    public void setTipo(int tipo) {
        this.tipo = tipo;
    }


    public String getTipoTPVPC() {
        return tipoTPVPC;
    }

    public void setTipoTPVPC(String tipoTPVPC) {
        this.tipoTPVPC = tipoTPVPC;
    }

    public String getResultadoTPVPC() {
        return resultadoTPVPC;
    }

    public void setResultadoTPVPC(String resultadoTPVPC) {
        this.resultadoTPVPC = resultadoTPVPC;
    }

    public char getEstadoVirtual() {
        return estadoVirtual;
    }

    public void setEstadoVirtual(char estadoVirtual) {
        this.estadoVirtual = estadoVirtual;
    }

    public RedCLSTransactionData getRedCLSTransactionData() {
        return redCLSTransactionData;
    }

    public void setRedCLSTransactionData(RedCLSTransactionData redCLSTransactionData) {
        this.redCLSTransactionData = redCLSTransactionData;
    }

    public RedCLSVirtualTransactionData getRedCLSVirtualTransactionData() {
        return redCLSVirtualTransactionData;
    }

    public void setRedCLSVirtualTransactionData(RedCLSVirtualTransactionData redCLSVirtualTransactionData) {
        this.redCLSVirtualTransactionData = redCLSVirtualTransactionData;
    }
}
