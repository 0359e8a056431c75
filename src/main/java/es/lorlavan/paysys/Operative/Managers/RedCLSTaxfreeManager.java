package es.lorlavan.paysys.Operative.Managers;

import es.lorlavan.paysys.Exceptions.RedCLSProcesoErroneoException;
import es.lorlavan.paysys.Utils.Log;
import es.lorlavan.paysys.iTPVPC.RedCLSiTPVPCConection;
import es.lorlavan.paysys.iTPVPC.RedCLSiTPVPCGeneration;

/**
 * <p/>
 * Class that manage the Taxfree operative. It sends the message to the service and manage the answer
 */
public class RedCLSTaxfreeManager {

    /**
     * A single static connection is shared by all calls, so concurrent requests overwrite each
     * other's connector.
     */
    private static RedCLSiTPVPCConection conexion;


    /****************************************************************************************
     *
     * PUBLIC STATIC METHODS
     *
     ****************************************************************************************/

    /**
     * Main method to process the Taxfree request to the service. Receive a parameter object with all data to
     * generate the Request
     */
    public static RedCLSTaxfreeResponse peticionTaxfree(RedCLSTaxfreeData data) {


        //result:
        RedCLSTaxfreeResponse result = new RedCLSTaxfreeResponse();

        // Only RedCLSProcesoErroneoException is caught; any other runtime error goes up to the
        // caller.
        try {
            //Create request String
            String msg = RedCLSiTPVPCGeneration.MSG_TAXFREE(data);

            //Create connector object
            conexion = new RedCLSiTPVPCConection(ServiceUrls.taxFreeUrl(), "http://webservices.tpvpc.example/");

            //Process request to service
            String mensajeOUTProcesado = conexion.peticioniTPVPCTaxfree("trataOperacionMultiIVA", msg);

            //Get result and parse it to RedCLSTaxfreeResponse
            result = new RedCLSTaxfreeResponse(mensajeOUTProcesado);

        } catch (RedCLSProcesoErroneoException exc) {
            // On failure the caller still gets a response object, marked with status 45 and a
            // retry message instead of an exception.
            Log.e("RedCLSProcesoErroneoException", "RedCLSProcesoErroneoException", exc);
            result.setMsgKO("Error: Imposible obtener la respuesta de taxfree, intentelo de nuevo ");
            result.setStatus(45);


        }

        return result;
    }
}
