/*
 * Immutable holder of fuc, terminal and tipo, set once by the constructor. Its getters are
 * package-private, so only code in this package can read the values.
 */
package es.lorlavan.paysys.clientServicesSSM.logintransparente;

import java.io.Serializable;

public class RedCLSLoginTransAutologinTerminalData implements Serializable {

	private static final long serialVersionUID = 8730856959016539376L;

	private String fuc;
	private String terminal;
	/**
	 * The -1 initializer is always replaced, because the only constructor assigns tipo from its
	 * argument.
	 */
	private int tipo = -1;

	public RedCLSLoginTransAutologinTerminalData(String fuc, String terminal, int tipo) {
		this.fuc = fuc;
		this.terminal = terminal;
		this.tipo = tipo;
	}

	String getFuc() {
		return fuc;
	}

	String getTerminal() {
		return terminal;
	}

	int getTipo() {
		return tipo;
	}

}
