/*
 * Sends cancellation and refund requests to the web service and turns the replies into either a
 * numeric code or a response object. Each call opens its own connection to the same service URL
 * and namespace, logs the request and the reply to file, and reads the reply with the XML parser.
 * The cancellation path retries by calling itself, limited by a static counter shared by every
 * call.
 */
package es.lorlavan.paysys.Operative.Managers;

import android.content.Context;

import es.lorlavan.paysys.Exceptions.RedCLSProcesoErroneoException;
import es.lorlavan.paysys.Utils.Log;
import es.lorlavan.paysys.Utils.RedCLSXmlParser;
import es.lorlavan.paysys.iTPVPC.RedCLSiTPVPCConection;
import es.lorlavan.paysys.logger.Logger;

public class RedCLSRefundManager {

	/**
	 * Counts recursive retries of peticionAnulacion across all calls; nothing in this class sets
	 * it back to zero, so once it reaches 2 no further retries happen.
	 */
	private static int attempts = 0;

	public static int peticionAnulacion(RedCLSTerminalData terminalData, String pedido, String numeroAutorizacion)
	{
		try
		{
			RedCLSiTPVPCConection vPeticionAnulacion = new RedCLSiTPVPCConection(ServiceUrls.wsdlUrl(), 
																			   "http://webservices.tpvpc.sermepa.es/");
			String peticionAnulacion = vPeticionAnulacion.msgAnulacionECI(terminalData, pedido, numeroAutorizacion);
			Logger.writeToFile("peticion anulacion: " + peticionAnulacion);

			String mensajeDevuelto = vPeticionAnulacion.peticionAnulacion(ServiceUrls.wsdlUrl(), peticionAnulacion);

			String resultado = RedCLSXmlParser.parserCampoRespuesta(mensajeDevuelto, "resultado");
			String codigo = RedCLSXmlParser.parserCampoRespuesta(mensajeDevuelto, "codigo");

			Log.d("respuesta anulacion", mensajeDevuelto);
			Logger.writeToFile("respuesta anulacion: " + mensajeDevuelto);

			// When the reply is not authorised and attempts is below 2, code TPV-PC0123 gives
			// 1057. Any other code is parsed as the return value, so 0190 gives 190, and a
			// non-numeric code ends in the 1008 catch. A missing code triggers a retry. With
			// attempts at 2 or more, a reply that is not authorised falls through to 1008.
			if( ((resultado == null || !resultado.equalsIgnoreCase("Autorizada")) && attempts < 2) )
			{
				if ( codigo != null && codigo.equals("TPV-PC0123") )
				{
					return 1057;
				}
				if ( codigo != null )
				{
					return Integer.valueOf(codigo);
				}
				attempts++;
				return peticionAnulacion(terminalData, pedido, numeroAutorizacion);
			}
			if( resultado != null && resultado.equalsIgnoreCase("Autorizada") )
			{
				return 0;
			}
		}
		catch(RedCLSProcesoErroneoException pe)
		{
			// A failed request is only logged and then ends in the 1008 default below.
			Log.e("RedCLSRefundManager", pe.getMsgReturn());
		}
		catch (NumberFormatException numberFormatException)
		{
			return 1008;
		}

		return 1008;
	}

	public static RedCLSRefundResponse peticionDevolucion(Context ctx, RedCLSRefundData refundData)
	{
		RedCLSRefundResponse refundResponse = new RedCLSRefundResponse();

		try
		{
			RedCLSiTPVPCConection vPeticionDevolucion = new RedCLSiTPVPCConection(ServiceUrls.wsdlUrl(), 
																			   "http://webservices.tpvpc.sermepa.es/");
			
			Logger.writeToFile("peticion devolucion: " + refundData.generateXML(ctx));
			String mensajeDevuelto = vPeticionDevolucion.peticionDevolucion(ServiceUrls.wsdlUrl(), refundData.generateXML(ctx));
			Logger.writeToFile("respuesta devolucion: " + mensajeDevuelto);
			
			// The SOAP envelope is stripped first so the response constructor gets only the body;
			// on failure the exception itself builds the response instead.
			refundResponse = new RedCLSRefundResponse(RedCLSXmlParser.removeSoapEnvelope(mensajeDevuelto));
		}
		catch(RedCLSProcesoErroneoException pe)
		{
			Log.e("RedCLSRefundManager", pe.getMsgReturn());
			refundResponse = new RedCLSRefundResponse(pe);
		}
		
		return refundResponse;
	}

	public static RedCLSRefundResponse peticionDevolucionSinOriginal(Context ctx, RedCLSRefundData refundData)
	{
		RedCLSRefundResponse refundResponse = null;

		try
		{
			RedCLSiTPVPCConection vPeticionDevolucion = new RedCLSiTPVPCConection(ServiceUrls.wsdlUrl(), 
																			   "http://webservices.tpvpc.sermepa.es/");
			
			// card track data is masked before it is written to the log
			Logger.writeToFile("peticion devolucion sin original: " + refundData.generateXMLSinOriginal(ctx)
					.replaceAll("<pistaDevolucion>.*</pistaDevolucion>", "<pistaDevolucion>****</pistaDevolucion>"));
			// The request is generated again for sending, so the logged body and the sent body
			// come from separate calls to the generator.
			String mensajeDevuelto = vPeticionDevolucion.peticionDevolucion(ServiceUrls.wsdlUrl(), refundData.generateXMLSinOriginal(ctx));
			Logger.writeToFile("respuesta devolucion sin original: " + mensajeDevuelto);
			
			refundResponse = new RedCLSRefundResponse(RedCLSXmlParser.removeSoapEnvelope(mensajeDevuelto));
		}
		catch(RedCLSProcesoErroneoException pe)
		{
			Log.e("RedCLSRefundManager", pe.getMsgReturn());
			refundResponse = new RedCLSRefundResponse(pe);
		}

		return refundResponse;
	}
}
