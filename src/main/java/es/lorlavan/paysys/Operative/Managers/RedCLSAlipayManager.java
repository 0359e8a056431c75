/*
 * Sends one Alipay payment request and turns the outcome into a card-operation response.
 * peticionAlipay builds the XML from the data object, posts it through a connection to the
 * web-service URL and wraps the reply. A processing exception is logged and remapped rather than
 * thrown.
 */
package es.lorlavan.paysys.Operative.Managers;

import android.content.Context;

import es.lorlavan.paysys.Exceptions.RedCLSProcesoErroneoException;
import es.lorlavan.paysys.iTPVPC.RedCLSiTPVPCConection;
import es.lorlavan.paysys.logger.Logger;

public class RedCLSAlipayManager {

    private RedCLSAlipayData alipayData;
    private RedCLSTerminalData terminalData = null;
    private Context context;

    public RedCLSAlipayManager(Context context, RedCLSAlipayData alipayData) {
        this.context = context;
        this.alipayData = alipayData;
        setTerminalData(null);
    }

    private void setTerminalData(RedCLSTerminalData terminalData) {
        this.terminalData = terminalData;
    }

    public RedCLSOperativeWithCardResponse peticionAlipay() {
        String peticion = alipayData.generateXML(context);
        RedCLSiTPVPCConection conexionIPosClavex = null;
        try {
            conexionIPosClavex = new RedCLSiTPVPCConection(ServiceUrls.wsdlUrl(), "http://webservices.tpvpc.example/");
            String respuesta = conexionIPosClavex.peticionAlipay(peticion);
            RedCLSOperativeWithCardResponse respuestaPeticion = new RedCLSOperativeWithCardResponse(respuesta);
            return respuestaPeticion;
        } catch (RedCLSProcesoErroneoException e) {
            RedCLSOperativeWithCardResponse respuensta = new RedCLSOperativeWithCardResponse(e);
            Logger.writeToFile("RedCLSOperativeWithCardResponse: "+respuensta.toString());
            switch (e.getErrorCode()){
                case 1010:
                    return new RedCLSOperativeWithCardResponse(new RedCLSProcesoErroneoException(e.getMessage()+"", 1010));
                default:
                    return new RedCLSOperativeWithCardResponse(new RedCLSProcesoErroneoException(e.getMessage()+"", 1008));
            }

        }

    }
}
