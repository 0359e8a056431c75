package es.lorlavan.paysys.Operative.Managers;

import android.content.Context;
import android.util.Log;

import es.lorlavan.paysys.Exceptions.RedCLSProcesoErroneoException;
import es.lorlavan.paysys.Utils.RedCLSErrorCodes;

import java.util.Arrays;
import java.util.List;

/**
 * Esta clase gestionar&aacute; todas las opeativas con las distintas versiones de terminal Virtual.
 */
public class RedCLSVirtualManager {
    /**
     * Service code the terminal must list for the date query and refund operations; matched by
     * exact string equality in hasServices.
     */
    public static final String SERVICE_SMARTSYS = "100201";
    public static final String SERVICE_PAYGOLD = "100301";


    /**
     * Validador generico de datos de entrada para terminal virtual
     *
     * @param inputData       Datos de entrada a validar.
     * @param versionTerminal Versión esperada del terminal.
     * @param service         Servicio esperado habilitado en el terminal.
     * @param outputData      Datos de salida, para informar del error.
     */
    private static boolean validateTerminal(RedCLSTerminalData inputData, int versionTerminal, String service, RedCLSGenericOperativeResponse outputData) {

        // A null terminal skips both checks and falls through to true, so callers with no terminal
        // data are never rejected here.
        if (inputData != null && inputData.getType() != versionTerminal) {
            // The type mismatch is reported before services are looked at, so a wrong-type
            // terminal yields error 1022 even if it also lacks the service.
            RedCLSProcesoErroneoException excep = RedCLSErrorCodes.getExceptionFromCode(1022, "Terminal no válido (Esperado: " + versionTerminal + ", recibido " + inputData.getType() + ")");
            outputData.fillWithException(excep);
            return false;
        } else if (inputData != null) {
            // Wraps the single required service so hasServices can check a list; every entry must
            // be present for validation to pass.
            List<String> services = Arrays.asList(service);
            if (!hasServices(inputData, services)) {
                RedCLSProcesoErroneoException excep = RedCLSErrorCodes.getExceptionFromCode(1023, "El terminal no tiene los permisos necesarios (" + service + ")");
                outputData.fillWithException(excep);
                return false;
            }
        }
        return true;
    }

    /**
     * Comprobar si un terminal tiene los servicios requeridos
     */
    private static boolean hasServices(RedCLSTerminalData inputData, List<String> services) {
        // Assumes getServices() returns a non-null list; an empty list fails any non-empty
        // requirement, and an empty requirement list always passes.
        List<String> serviciosTerminal = inputData.getServices();
        for (String service : services) {
            boolean hasService = false;
            for (String servicioTerminal : serviciosTerminal)
            {
                // Comparison is case-sensitive and exact; duplicates in either list do not change
                // the result.
                if (servicioTerminal.equals(service)) {
                    hasService = true;
                    break;
                }
            }
            if (!hasService) {
                return false;
            }
        }
        return true;
    }

    /**
     * Peticion de consulta de fecha para Terminal Virtual Gold
     */
    public static RedCLSDateVirtualQueryResponse peticionConsultaFechaTPV_Virtual(Context context, RedCLSVirtualQueryData inputData) {
        RedCLSDateVirtualQueryResponse outputData = new RedCLSDateVirtualQueryResponse();

        //Primero vamos a validar que los datos de entrada corresponden con el terminal validado.
        if (!validateTerminal(inputData.getTerminalData(), 1, SERVICE_SMARTSYS, outputData)) {
            Log.i("VirtualPaymentManager", "peticionConsultaFechaTPV_Virtual: La validación de los datos de entrada no ha sido correcta, alguno de los datos no es valido para este método");
            return outputData;
        } else {
            Log.i("VirtualPaymentManager", "peticionConsultaFechaTPV_Virtual: La validación de los datos de entrada ha sido correcta");
        }

        // Whole days by integer division of the millisecond difference, truncating toward zero: a
        // 15 day 23 hour range gives 15 and passes, 16 days gives 16 and is rejected. An end date
        // before the start gives a negative value and is not rejected here.
        long diferenciaDias = ((inputData.getEndDate().getTime() - inputData.getStartDate().getTime()) / 1000 / 60 / 60 / 24);

        Log.e("Days entre fechas: ", diferenciaDias + "");

        // Ranges over 15 days are refused locally with status -1 and no request is sent.
        if (diferenciaDias > 15) {
            outputData.setResponse("XML00039");
            outputData.setStatus(-1);
            outputData.setMsgKO("No es posible realizar una consulta de más de 15 días");
            return outputData;
        }

        // The last argument selects the operation sent: 4 for the date query, 8 for the refund and
        // 1 for the payment in this class.
        outputData = (RedCLSDateVirtualQueryResponse) GenericOperativeSender.sendOperation(context, inputData, new RedCLSDateVirtualQueryResponse(), 4);
        Log.i("VirtualPaymentManager", "peticionConsultaFechaTPV_Virtual: petición ha finalizado");
        return outputData;
    }

    /**
     * Peticion de devolución para terminal virtual de tipo Gold
     */
    public static RedCLSVirtualPaymentResponse peticionDevolucionVirtual(Context context, RedCLSVirtualRefundData inputData) {
        RedCLSVirtualPaymentResponse outputData = new RedCLSVirtualPaymentResponse();

        //Primero vamos a validar que los datos de entrada corresponden con el terminal validado.
        if (!validateTerminal(inputData.getTerminalData(), 1, SERVICE_SMARTSYS, outputData)) {
            String mensaje = "peticionDevolucion: La validación de los datos de entrada no ha sido correcta, alguno de los datos no es valido para este método";
            // Unlike the other two operations, the refund also puts a fixed message in msgKO,
            // replacing whatever text validateTerminal's exception set there.
            outputData.setMsgKO(mensaje);
            Log.i("VirtualPaymentManager", mensaje);
            return outputData;
        } else {
            Log.i("VirtualPaymentManager", "peticionDevolucion: La validación de los datos de entrada ha sido correcta.");
        }

        outputData = (RedCLSVirtualPaymentResponse) GenericOperativeSender.sendOperation(context, inputData, new RedCLSVirtualPaymentResponse(), 8);

        // Logs the response on status 0, otherwise the error text.
        Log.i("VirtualPaymentManager", (outputData.getStatus() == 0 ? outputData.getResponse() : outputData.getMsgKO()) + "");
        Log.i("VirtualPaymentManager", "peticionDevolucion: La petición ha finalizado");
        return outputData;
    }

    /**
     * Petición de pago para Virtual Gold
     *
     * @param context   El contexto de la aplicación
     * @param inputData Los datos de entrada necesarios para el Gold
     */
    public static RedCLSVirtualPaymentResponse peticionPaygold(Context context, RedCLSVirtualPaymentData inputData) {
        RedCLSVirtualPaymentResponse outputData = new RedCLSVirtualPaymentResponse();

        //Primero vamos a validar que los datos de entrada corresponden con el terminal validado.
        if (!validateTerminal(inputData.getTerminalData(), 1, SERVICE_PAYGOLD, outputData)) {
            Log.i("VirtualPaymentManager", "peticionPaygold: La validación de los datos de entrada no ha sido correcta, alguno de los datos no es valido para este método");
            return outputData;
        } else {
            Log.i("VirtualPaymentManager", "peticionPaygold: La validación de los datos de entrada ha sido correcta.");
        }

        outputData = (RedCLSVirtualPaymentResponse) GenericOperativeSender.sendOperation(context, inputData, new RedCLSVirtualPaymentResponse(), 1);
        // Marks customer data as added when either the mail or the mobile is non-null and
        // non-empty, matching the fields generateXML includes only when non-empty. This is set
        // from the input regardless of whether the send succeeded.
        if ((inputData.getCustomerMail() != null && !inputData.getCustomerMail().equals("")) || (inputData.getCustomerMobile() != null && !inputData.getCustomerMobile().equals(""))) {
            outputData.setCustomerDataAdded(true);
        } else {
            outputData.setCustomerDataAdded(false);
        }
        Log.i("VirtualPaymentManager", "peticionPaygold: La petición ha finalizado.");
        return outputData;
    }
}
