/*
 * Carries fuc, start and end bounds as long values, and two paging ints, numPag and elemPag. The
 * Date constructor turns each bound into milliseconds since the epoch through getTime, while the
 * long constructor and the setters store their values without conversion.
 */
package es.lorlavan.paysys.clientServicesSSM.Sync.DataSync;

import java.util.Date;

public class ConsultaVentasDTO {
    private String fuc;
    private long fechaInicio;
    private long fechaFin;
    private int numPag;
    private int elemPag;

    /**
     * The explicit zeros match Java's field defaults; fuc stays null.
     */
    public ConsultaVentasDTO () {
        fechaInicio = 0;
        fechaFin = 0;
        numPag = 0;
        elemPag = 0;
    }

    public ConsultaVentasDTO (String fuc, long fechaIni, long fechaFin, int numPag, int elemPag) {
        this.fuc = fuc;
        this.fechaInicio = fechaIni;
        this.fechaFin = fechaFin;
        this.numPag = numPag;
        this.elemPag = elemPag;
    }

    public ConsultaVentasDTO (String fuc, Date fechaIni, Date fechaFin, int numPag, int elemPag) {
        this.fuc = fuc;

        // A null bound becomes 0, the same value the no-argument constructor uses. A null Date and
        // new Date(0) therefore both store 0 and cannot be told apart afterwards.
        if (fechaIni != null)
            this.fechaInicio = fechaIni.getTime();
        else
            this.fechaInicio = 0;

        if (fechaFin != null)
            this.fechaFin = fechaFin.getTime();
        else
            this.fechaFin = 0;

        this.numPag = numPag;
        this.elemPag = elemPag;
    }

	public int getElemPag() {
		return elemPag;
	}

	public long getFechaFin() {
		return fechaFin;
	}

	public long getFechaInicio() {
		return fechaInicio;
	}

	public String getFuc() {
		return fuc;
	}

	public int getNumPag() {
		return numPag;
	}

	public void setElemPag(int elemPag) {
		this.elemPag = elemPag;
	}

	public void setFechaFin(long fechaFin) {
		this.fechaFin = fechaFin;
	}

	public void setFechaInicio(long fechaInicio) {
		this.fechaInicio = fechaInicio;
	}

	public void setFuc(String fuc) {
		this.fuc = fuc;
	}

	public void setNumPag(int numPag) {
		this.numPag = numPag;
	}    

}
