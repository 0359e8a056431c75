/*
 * Sends one operation to the SSM service over HTTPS and parses the reply into a typed response.
 * sendOperation records the type on the request data and picks an endpoint path and parameter name
 * for it. It then serializes the data to XML, posts it with the user's session id, and builds a
 * payment or date-query response from the body. On a caught network failure it prints the stack
 * trace and hands back the res it was given.
 */
package es.lorlavan.paysys.Operative.Managers;

import android.content.Context;

import es.lorlavan.paysys.Exceptions.RedCLSNoConnectionException;
import es.lorlavan.paysys.Exceptions.RedCLSProcesoErroneoException;
import es.lorlavan.paysys.Exceptions.RedCLSServerInaccesibleException;
import es.lorlavan.paysys.Utils.RedCLSHttpPetition;
import es.lorlavan.paysys.clientServicesSSM.RedCLSClientServicesSSMUtils;

import java.io.IOException;

import org.apache.http.util.EntityUtils;

class GenericOperativeSender {

    static RedCLSGenericOperativeResponse sendOperation(Context context, RedCLSGenericOperativeData data, RedCLSGenericOperativeResponse res, int type) {

        // The type is written onto data ahead of generateXML, so the serialization step sees the
        // chosen type.
        data.setType(type);
        String esrc = null;
        String namespace = null;
        switch (type) {
            case 1:
                namespace = "/realizarOperacion";
                esrc = "datoEntrada";
                break;
            case 4:
                namespace = "/consultaFechaTPVVirtual";
                esrc = "consultaFecha";
                break;
            case 8:
                namespace = "/devoTPVV";
                esrc = "datoEntrada";
                break;
        }

        try {

            String datoEntradaSSM = data.generateXML(context);
            String strXML = EntityUtils.toString(RedCLSHttpPetition.sendHttps(context, RedCLSClientServicesSSMUtils.dameURLSSM(), namespace, esrc, datoEntradaSSM, data.getTerminalData().getUser().getJsession()).getEntity());

            // Types 1 and 8 both become a RedCLSVirtualPaymentResponse and 4 a
            // RedCLSDateVirtualQueryResponse; any other type matches no case, so the body is read
            // but res is returned as passed in.
            switch (type) {
                case 1:
                    res = new RedCLSVirtualPaymentResponse(strXML);
                    break;
                case 4:
                    res = new RedCLSDateVirtualQueryResponse(strXML);
                    break;
                case 8:
                    res = new RedCLSVirtualPaymentResponse(strXML);
                    break;
            }

        } catch (IOException | RedCLSNoConnectionException | RedCLSServerInaccesibleException ioe) {
            // Any of the three caught failures falls through to the return, so the caller gets
            // back the object it supplied, null included.
            ioe.printStackTrace();
        }

        return res;
    }
}
