package es.melvono.lorlavan.mPOS.movil.paysys;

import android.content.Context;

import es.melvono.lorlavan.mPOS.movil.model.Transaction;
import es.melvono.lorlavan.mPOS.movil.utils.AmountFormatUtil;
import es.lorlavan.paysys.Exceptions.RedCLSProcesoErroneoException;
import es.lorlavan.paysys.Operative.Managers.RedCLSDateVirtualQueryResponse;
import es.lorlavan.paysys.Operative.Managers.RedCLSVirtualManager;
import es.lorlavan.paysys.Operative.Managers.RedCLSVirtualQueryData;
import es.lorlavan.paysys.Operative.Managers.RedCLSVirtualTransactionData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Clase que maneja la operativa de TPV VIRTUAL del SDK
 *
 *
 */
public class TPVVirtualTransactions {

    /**
     * Contexto
     */
	private Context context = null;

	/**
	 * Constructor de la clase
	 *
	 * @param context - Objeto Context
	 */
	public TPVVirtualTransactions(Context context){
		// The context is only stored; doTPVVirtualQuery rejects a null one with error 1021.
		this.context = context;
	}

	/**
	 * Realiza una consulta de operaciones de las TPV Virtuales
	 *
	 * @param data - Filtro de la petici&oacute;n
	 * @return - Respuesta con las operaciones realizadas
	 * @throws RedCLSProcesoErroneoException - PROCESO ERRONEO
	 */
	public RedCLSDateVirtualQueryResponse doTPVVirtualQuery (RedCLSVirtualQueryData data) throws RedCLSProcesoErroneoException {
		RedCLSDateVirtualQueryResponse queryResponse = null;

		// A null context or filter is reported with the same message and code 1021 as a failed
		// server reply, so callers see one error for both.
		if(context==null || data==null)
			throw new RedCLSProcesoErroneoException("La respuesta del servidor contiene un error", 1021);
		else {
			try {
				// A NullPointerException raised inside the SDK call is turned into the same 1021
				// error rather than escaping to the caller.
				queryResponse = RedCLSVirtualManager.peticionConsultaFechaTPV_Virtual(context, data);
			}catch (NullPointerException ex) {
				throw new RedCLSProcesoErroneoException("La respuesta del servidor contiene un error", 1021);
			}
		}

		return queryResponse;
	}

	/**
	 * Manager de convierte la lista de operaciones de TPV Virtual
	 * en el objeto Transaction para el dise&ntilde;o
	 *
	 * @param operativaTPVVirtual - Listado de operaciones de TPV Virtual
	 * @param filterCard - Filtro para las operaciones (tipo de tarjeta)
	 * @return - Lista con las operaciones de TPV Virtual
	 */
	public List<Transaction>manageTPVVirtualResponse(List<RedCLSVirtualTransactionData> operativaTPVVirtual, int filterCard){
		List<Transaction> transactions = new ArrayList<Transaction>();

		AmountFormatUtil amountFormatUtil = new AmountFormatUtil();

		// A null list throws here; an empty list returns an empty result.
		for (RedCLSVirtualTransactionData transactionData : operativaTPVVirtual) {
			String order = transactionData.getOrder();
			String type = transactionData.getType();
			String amount = amountFormatUtil.getAmountAsString(transactionData.getAmount());
			String state = transactionData.getState();
			String fecha = transactionData.getOperationDate();
			String horaStr = transactionData.getOperationHour();
			// The date must be at least 10 characters shaped "YYYY?MM?DD" and the hour at least 8
			// shaped "HH?mm?ss"; the separators are skipped by position, so "2024-03-07" gives
			// 2024, 3 and 7. Shorter or non-numeric text throws.
			int year = Integer.parseInt(fecha.substring(0, 4));
			int month = Integer.parseInt(fecha.substring(5, 7));
			int day = Integer.parseInt(fecha.substring(8, 10));

			int hour = Integer.parseInt(horaStr.substring(0, 2));
			int min = Integer.parseInt(horaStr.substring(3, 5));
			int seg = Integer.parseInt(horaStr.substring(6, 8));

			Calendar calendar = Calendar.getInstance();
			// Calendar months start at 0, hence month - 1. Milliseconds are not set and keep the
			// value from getInstance().
			calendar.set(year, month - 1, day, hour, min, seg);
			Transaction transaction = new Transaction(calendar.getTime(), "",
					amount, 1, order, "", "", type, state, null, transactionData);

			// Filter 1 keeps every type except "3", filter 2 keeps only type "3", and any other
			// value keeps all operations.
			if (filterCard == 1) {
				if (!type.equals("3"))
					transactions.add(transaction);
			} else if (filterCard == 2) {
				if (type.equals("3"))
					transactions.add(transaction);
			} else {
				transactions.add(transaction);
			}
		}

		return transactions;
	}

}
