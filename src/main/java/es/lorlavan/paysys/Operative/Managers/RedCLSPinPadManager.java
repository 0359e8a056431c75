package es.lorlavan.paysys.Operative.Managers;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Base64;

import androidx.core.app.ActivityCompat;

import es.lorlavan.paysys.ConnectionPinPad.RedCLSConnectionPinPad;
import es.lorlavan.paysys.ConnectionPinPad.RedCLSConnectionPinPadBluetooth;
import es.lorlavan.paysys.ConnectionPinPad.RedCLSConnectionPinPadUsb;
import es.lorlavan.paysys.ConnectionPinPad.RedCLSConnectionPinPadWifi;
import es.lorlavan.paysys.Exceptions.RedCLSProcesoErroneoException;
import es.lorlavan.paysys.Operative.DTO.RedCLSConfigurationPinPadData;
import es.lorlavan.paysys.Operative.RedCLSConfigurationLibrary;
import es.lorlavan.paysys.Operative.RedCLSPinPadInterface;
import es.lorlavan.paysys.PUP.RedCLSPupGenerationManager;
import es.lorlavan.paysys.PUP.RedCLSPupProcessingManager;
import es.lorlavan.paysys.PUP.RedCLSPupUtils;
import es.lorlavan.paysys.Utils.Log;
import es.lorlavan.paysys.Utils.RedCLSConstantes;
import es.lorlavan.paysys.Utils.RedCLSErrorCodes;
import es.lorlavan.paysys.Utils.RedCLSXmlParser;
import es.lorlavan.paysys.Utils.SendOfflineFilesTask;
import es.lorlavan.paysys.Utils.TpvLibUtils;
import es.lorlavan.paysys.clientServicesSSM.logintransparente.LTPreferences;
import es.lorlavan.paysys.iTPVPC.RedCLSiTPVPCConection;
import es.lorlavan.paysys.iTPVPC.RedCLSiTPVPCGeneration;
import es.lorlavan.paysys.iTPVPC.RedCLSiTPVPCUtils;
import es.lorlavan.paysys.logger.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.TimeoutException;
import java.util.regex.Pattern;

/**
 * Manages the communication with the PinPad and with the iTPVPC web service.
 */
public class RedCLSPinPadManager {

	// Content of the last 2010 message, written at the start of each offline file.
	private String initMsg;
	// Parsed 2010 message, used to build the refund reference.
	private String pinPadInfoMsg;
	/**
	 * Application-specific external directory "mPosOfflineOperations", set once in the
	 * constructor; offline files are created here, and sendOfflineFiles uploads every file it
	 * lists.
	 */
	private File offlineDirectory;
	/**
	 * File that offline records are appended to; created by inicializarPinPad and replaced by
	 * writeOfflineOperation once the file reports 100 or more transactions.
	 */
	private File offlineFile;
	/**
	 * Copied from the init response's permiteOff flag by buildInitResponse; together with a
	 * missing network it sends each card message to processOfflineTransaction instead of the
	 * service.
	 */
	private boolean offlineEnabled;
	/**
	 * Last successful init result; its offline limits (limOpOff and the values read by
	 * TpvLibUtils) drive both the offline authorization checks and the record layout.
	 */
	private RedCLSInitPinPadResponse initResponse;
	/**
	 * Result of TpvLibUtils.canAuthorizeOffline; 0 means the amount fits the offline limits.
	 * handleEmvTagResponse overwrites it with -10 when the card does not approve, which prevents
	 * the record from being written.
	 */
	private int offlineCanAuthorize;
	/**
	 * Result of TpvLibUtils.isOperationAuthorizedOffline. A record is stored only when this and
	 * offlineCanAuthorize are both 0; operativaConTarjeta reports this value, or
	 * offlineCanAuthorize when this one is 0.
	 */
	private int offlineAuthorized;
	/**
	 * Hex text of MensajeSalida, kept when an Accion 10 answer carries DatosVisor;
	 * processSignatureResponse shows it after the signature step, and sendDisplayMsg0080 sets it
	 * back to null.
	 */
	private String visorMessage;
	/**
	 * Runtime class name, used as the tag for most log lines.
	 */
	private final String logTag = this.getClass().getName();

	/**
	 * Created by connectWithPinPad; inicializarPinPad attaches the generator to it, and every
	 * sendiTPVPCRequest goes through it.
	 */
	private RedCLSiTPVPCConection tpvpcConnection;
	/**
	 * Built by inicializarPinPad, or with empty PUP fields by pagoConReferencia; null means "not
	 * initialized". It carries the session id that every request sends.
	 */
	private RedCLSiTPVPCGeneration tpvpcGenerator;
	/**
	 * Caller-supplied bridge that gives the Android context and asks the app for deferred payment
	 * and DCC currency choices.
	 */
	private RedCLSPinPadInterface pinPadInterface;
	/**
	 * The physical link chosen in the constructor; all PUP messages are sent and read through it.
	 */
	private RedCLSConnectionPinPad pinPadConnection;
	/**
	 * Shared list of accepted reply ids. Every step clears and refills it just before its
	 * exchange, except processDccEmvResponse with false, which reuses whatever the previous step
	 * left in it.
	 */
	private ArrayList<Integer> expectedMsgIds = new ArrayList<>();
	/**
	 * Number of send/read rounds before an exchange gives up with error 1009 (or 1005 for an
	 * unanswered 0110).
	 */
	private int maxAttempts = 3;
	/**
	 * Currency code sent with every operation request; set by setTermData.
	 */
	private int currency;
	private RedCLSTerminalData terminalData = null;
	/**
	 * ARC value taken from EMV tag 8A of the service's MsgPinPad. It is appended as an ARC element
	 * to some answers and reset to "" at the start of each operation.
	 */
	private String arcValue = null;
	/**
	 * DCC offer built by fillDccSelection. Non-null at the end of an operation makes
	 * operativaConTarjeta return the answer through buildDccResponse; it is set to null when the
	 * holder keeps the original currency.
	 */
	private RedCLSDccSelectionData dccData = null;
	/**
	 * This field and the next three are copied from the latest service answer. sendAndReadExpected
	 * and annulIfAuthorized use them to annul an authorized payment that the PinPad never
	 * received; clearTransactionState empties them.
	 */
	private String rtsId = "";
	private String orderId = "";
	private String transactionState = "";
	private String transactionResult = "";

	/**
	 * Stores the interface and terminal, registers the Bluetooth receiver and picks the connection
	 * type; it does not open the link, which is done by connectWithPinPad.
	 */
	public RedCLSPinPadManager(RedCLSPinPadInterface context,
							   RedCLSConfigurationPinPadData configurationPinPad,
							   RedCLSTerminalData termData) {

		this.pinPadInterface = context;

		// Se informa el terminal
		setTermData(termData);

		// The receiver runs on its own HandlerThread looper, so a disconnect that calls
		// cerrarConexiones, with its blocking PinPad exchange, runs outside the main thread.
		final Handler handler;
		HandlerThread handlerThread = new HandlerThread("Handler");
		handlerThread.start();
		Looper looper = handlerThread.getLooper();
		handler = new Handler(looper);

		// Bluetooth receivers: a lost connection closes the connections with the PinPad
		try {
			// Registered with the broadcast permission "permission.ALLOW_BROADCAST", so Android
			// delivers only broadcasts from senders that hold that permission. A registration
			// failure is only logged, and the manager then works without disconnect detection.
			this.pinPadInterface.getContext().registerReceiver(connectionReceiver,
					new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED),
					"permission.ALLOW_BROADCAST", handler);
			this.pinPadInterface.getContext().registerReceiver(connectionReceiver,
					new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED),
					"permission.ALLOW_BROADCAST", handler);
			this.pinPadInterface.getContext().registerReceiver(connectionReceiver,
					new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED),
					"permission.ALLOW_BROADCAST", handler);
		} catch (Exception e) {
			Log.w("Exception Registering receivers", "Cannot register bluetooth receiver");
		}

		// Connection by physical type: 0 Bluetooth, 1 USB, 2 WiFi
		switch (configurationPinPad.getPhysicalConnection()) {
			case 0:
				pinPadConnection = new RedCLSConnectionPinPadBluetooth(context, configurationPinPad);
				break;
			case 1:
				pinPadConnection = new RedCLSConnectionPinPadUsb(context, configurationPinPad);
				break;
			case 2:
				pinPadConnection = new RedCLSConnectionPinPadWifi(context, configurationPinPad);
				break;
			default:
				pinPadConnection = new RedCLSConnectionPinPadBluetooth(context, configurationPinPad);
				break;
		}

		// Offline files live in app-specific external storage under this name;
		// buildOfflineFileName supplies the file names inside it.
		offlineDirectory = context.getContext().getExternalFilesDir("mPosOfflineOperations");
	}

	/**
	 * Parses the selection result (0-no selection) or (1-selection); 0 when missing or not numeric.
	 */
	private static int parseSelectionResult(String response) {
		// The requireNonNull call turns a missing field into an exception, which the catch maps to
		// 0. For example, "1" gives 1, while a missing or non-numeric value gives 0 ("no
		// selection").
		String sel = "";

		sel = RedCLSXmlParser.parserCampoRespuesta(response, "seleccionrealizada");
		try {
			return Integer.parseInt(Objects.requireNonNull(sel));
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Appends text to offlineFile. When the count is 100 or more, it starts a new file and first
	 * writes initMsg through a call with 0, which cannot roll over again; the record is then
	 * appended to the new file.
	 */
	private void writeOfflineOperation(String text, int transactionNumber) {
		// A full file is replaced by a new one that starts with the init message
		if (transactionNumber >= 100) {
			offlineFile = new File(offlineDirectory.getPath(), buildOfflineFileName());
			writeOfflineOperation(initMsg, 0);
		}

		// Opened in append mode, so records accumulate across calls. A write failure is only
		// logged, and that record is lost.
		try (FileOutputStream fOut = new FileOutputStream(offlineFile, true)) {
			fOut.write(text.getBytes());
		} catch (Exception e) {
			Log.e("exception writing file", "cannot write offline operation");
		}

	}

	/**
	 * Read message from PinPad, verify if this is the expected. Expected list
	 * has answers IDs
	 *
	 */
	private byte[] readExpectedResponse(List<Integer> expectedMsgId) throws RedCLSProcesoErroneoException {
		// Reads up to maxAttempts messages without sending anything, for replies the PinPad sends
		// on its own after a previous exchange. A read or id-parse failure is logged and counts as
		// an attempt; result keeps its previous value (0 at first).
		byte[] buffer = null; // return value
		int result = 0;
		int attempts = 0;

		do {
			// get message from pinpad
			try {
				buffer = pinPadConnection.readStreamTimeOut();
				// parse msgId field
				result = Integer.parseInt(RedCLSPupUtils.recuperaStringIdMsg(buffer));
			} catch (Exception e) {
				Log.e(this.getClass().getName(), "" + e.getLocalizedMessage());
			}
			attempts++;
		} while ((!expectedMsgId.contains(result)) && (attempts < maxAttempts));

		// Running out of attempts raises error 1009, which callers such as inicializarPinPad treat
		// as final.
		if (attempts == maxAttempts) {
			throw new RedCLSProcesoErroneoException("Class:" + this.getClass().getName() + "The expected msg can not be read in " + maxAttempts + "attempts", 1009);
		}
		return buffer;
	}

	// Builds the 0110 answer for an offline 0100: authorized with a generated code, or denied.
	private byte[] buildFinalizationMsg(byte[] buffer) {
		// The headerless 0100 body feeds generateCodAut. When both offline checks returned 0, the
		// fixed 0110 template carries that authorization code; any other result sends the shorter
		// fixed denial template.
		String elementData = RedCLSPupUtils.recuperaMsgSinCabeceras(buffer);
		byte[] msg208;

		if (offlineAuthorized == 0 && offlineCanAuthorize == 0) {
			msg208 = RedCLSPupGenerationManager.finalizacionMSGSinCabecera("0110006600248A0259338906" + RedCLSiTPVPCUtils.generateCodAut(elementData)
					+ "00030001%4155544F52495A414441%@000", false);
		} else {
			msg208 = RedCLSPupGenerationManager.finalizacionMSGSinCabecera("0110002600088A023035%%@000", false);
		}
		return msg208;
	}

	/**
	 * Send message to PinPad and catch possibles error. Here is verified if
	 * response ID is as expected.
	 * @throws RedCLSProcesoErroneoException
	 */
	private byte[] sendAndReadExpected(byte[] buffer, List<Integer> expectedMsgIds) throws RedCLSProcesoErroneoException {
		// Sends the message and reads one reply per round. A timeout or an unexpected id resends
		// the same message, up to maxAttempts rounds. A reply whose id is not numeric ends the
		// loop and is returned unchecked, so callers still parse and verify the id themselves.
		int attempts = 0;
		byte[] response = null;

		do {
			pinPadConnection.sendMessage(buffer);
			try {
				response = pinPadConnection.readStreamTimeOut();
			} catch (TimeoutException e) {
				Log.e(this.getClass().getName(), "Exception in recieve or send msg, retrying the last msg send to PinPad if possible " + attempts);
				attempts++;
				continue;
			}

			int msgId;
			try {
				msgId = Integer.parseInt(RedCLSPupUtils.recuperaStringIdMsg(response));
			} catch (NumberFormatException e) {
				Log.w(logTag, "NumberFormatException in getting ID msg.");
				break;
			}
			if (expectedMsgIds.contains(msgId)) {
				break;
			}
			attempts++;
		} while (attempts < maxAttempts);

		// Example: three timeouts in a row leave attempts at 3 and reach this branch; a match on
		// any round breaks out earlier with attempts below 3.
		if (attempts == maxAttempts) {
			// The first four characters of the headerless message are its PUP id; "0110" parses to
			// 110, so this branch covers an operation result that the PinPad never acknowledged.
			if (RedCLSiTPVPCUtils.isNumeric(RedCLSPupUtils.recuperaMsgSinCabeceras(buffer).substring(0, 4))
					&& Integer.parseInt(RedCLSPupUtils.recuperaMsgSinCabeceras(buffer).substring(0, 4)) == 110) {
				// The service has already authorized the payment (state F, result autorizada) but
				// the PinPad did not confirm it, so annulIfAuthorized tries to annul it before the
				// error is raised.
				if (transactionState != null && transactionState.equals("F") && transactionResult.equalsIgnoreCase("autorizada")) {
					annulIfAuthorized();
				}

				// Marks the Bluetooth link as no longer connected, because the PinPad stopped
				// answering.
				if (pinPadConnection instanceof RedCLSConnectionPinPadBluetooth) {
					((RedCLSConnectionPinPadBluetooth) pinPadConnection).setIsConnected(false);
				}

				throw new RedCLSProcesoErroneoException("Class:" + this.getClass().getName() + "Operacion anulada por no poder comunicarse con el pinpad", 1005);
			} else {
				throw new RedCLSProcesoErroneoException("Class:" + this.getClass().getName() + " No more retries possible, the expected response msg can not be read in " + maxAttempts + "attempts", 1009);
			}
		}
		return response;
	}

	/**
	 * Sends the holder's currency choice ("true", "false" or "") with dccData and the original
	 * card message, then records the transaction state. Accion 5 (as "05" or "5") with
	 * EnvRespPinPad true runs the DCC EMV exchange and then the signature step. Accion 16 with
	 * true runs the contactless ending. Any other answer is returned as it is.
	 */
	private String processMonedaTitular(int originalAction, byte[] msg, RedCLSOperativeWithCardData data, String respuestaPeticion) throws RedCLSProcesoErroneoException {
		String xmlResponse;
		String accion;
		String envRespPinpad;
		String msgPinPad;
		String emvARC;
		xmlResponse = sendiTPVPCRequest("trataOperacionPinPad", "datosOperXML",
				tpvpcGenerator.MSG_iTPVPC_0200_0100_0010_monedaTitular(originalAction, RedCLSPupUtils.recuperaMsgSinCabeceras(msg), data, data.getTipoPago(),
						currency, respuestaPeticion, dccData), tpvpcGenerator.getIdSesion());

		LogWrapper.info(logTag, "respuestaiTPVPC0100moneda:" + xmlResponse);

		rtsId = RedCLSXmlParser.parserCampoRespuesta(xmlResponse, "IdentificadorRTS");
		orderId = RedCLSXmlParser.parserCampoRespuesta(xmlResponse, "Pedido");
		transactionState = RedCLSXmlParser.parserCampoRespuesta(xmlResponse, "estado");
		transactionResult = RedCLSXmlParser.parserCampoRespuesta(xmlResponse, "resultado");
		accion = RedCLSXmlParser.parserCampoRespuesta(xmlResponse, "Accion");
		envRespPinpad = RedCLSXmlParser.parserCampoRespuesta(xmlResponse, "EnvRespPinPad");
		if (accion != null && (accion.equals("05") || accion.equals("5")) && envRespPinpad != null && envRespPinpad.equals("true")) {
			msgPinPad = RedCLSXmlParser.parserCampoRespuesta(xmlResponse, "MsgPinPad");
			// The ARC is read from tag 8A inside MsgPinPad before processDccEmvResponse sends that
			// same MsgPinPad to the PinPad; callers append it as an ARC element.
			emvARC = RedCLSiTPVPCUtils.analizarTagEmv8AARC(msgPinPad);

			arcValue = emvARC;
			xmlResponse = processDccEmvResponse(xmlResponse, data, true);
			return processSignatureResponse(xmlResponse, data);
		} else {
			if (accion != null && accion.equals("16")) {
				if (envRespPinpad != null && envRespPinpad.equals("true")) {
					xmlResponse = processContactless(xmlResponse, data);
				}
			}
		}
		return xmlResponse;
	}

	/**
	 * Reads the card message from the PinPad and processes the operation.
	 * @return String response in XML format.
	 */
	private String runCardOperation(RedCLSOperativeWithCardData data) throws RedCLSProcesoErroneoException {
		// Waits for the card message that follows 1010 and dispatches on its id: 400 and 10 are
		// stripe reads, 200 an encrypted or plain PAN, 102 EMV offline, and 100 EMV. Each branch
		// first diverts to processOfflineTransaction when offline is enabled and there is no
		// network. Id 300 is accepted by the read but ends in the default error.
		byte[] msg;
		ArrayList<Integer> expected = new ArrayList<>();

		expected.clear();
		expected.add(100);
		expected.add(10);
		expected.add(102);
		expected.add(200);
		expected.add(300);
		expected.add(400);
		msg = readExpectedResponse(expected);

		// responseProcess turns the raw message into tagged text; parseMsgId reads its id field,
		// so "0100" becomes 100.
		String parsedMessage = RedCLSPupProcessingManager.responseProcess(pinPadConnection.getConfigurationPinPad(), msg);
		switch (parseMsgId(parsedMessage)) {
			case 400: {
				// isSpecialBinCard also closes the PinPad flow for an unencrypted card, so the
				// raw-track return below needs no further PinPad message.
				if (isSpecialBinCard(parsedMessage)) {
					String tracking1 = RedCLSXmlParser.parserCampoRespuesta(parsedMessage, "pista1");
					String tracking2 = RedCLSXmlParser.parserCampoRespuesta(parsedMessage, "pista2");
					String mode = RedCLSXmlParser.parserCampoRespuesta(parsedMessage, "tipotarjeta");

					// Capture modes "1" and "4" are rejected with 1024. Otherwise the tracks are
					// returned as "mode||track1||track2", without contacting the service.
					if (Objects.requireNonNull(mode).equalsIgnoreCase("1") || mode.equalsIgnoreCase("4")) {
						throw new RedCLSProcesoErroneoException("Modo de captura de tarjeta no válido", 1024);
					}

					return mode + "||" + tracking1 + "||" + tracking2;
				}

				// Offline: the PinPad operation is finished locally, and the parsed PinPad text is
				// returned. Its positive id makes operativaConTarjeta build the response from the
				// offline status fields.
				if (offlineEnabled && !RedCLSiTPVPCUtils.hasConnection(pinPadInterface.getContext())) {
					processOfflineTransaction(data, msg, initResponse);
					return parsedMessage;
				}
				return buildAndSendOperation(msg, data);
			}

			case 200: {
				String panCifrado = RedCLSXmlParser.parserCampoRespuesta(parsedMessage, "cifradotarjeta");

				// cifradotarjeta 0 means the PAN came unencrypted; the result "1||pan||expiry" is
				// returned without any service request.
				if (Integer.valueOf(Objects.requireNonNull(panCifrado)) == 0) {
					String pan = RedCLSXmlParser.parserCampoRespuesta(parsedMessage, "numerotarjeta");
					String exp = RedCLSXmlParser.parserCampoRespuesta(parsedMessage, "caducidad");

					return "1" + "||" + pan + "||" + exp;
				}
				if (offlineEnabled && !RedCLSiTPVPCUtils.hasConnection(pinPadInterface.getContext())) {
					processOfflineTransaction(data, msg, initResponse);
					return parsedMessage;
				}
				return processAccionResponse(msg, data);
			}

			case 102: {
				// requireNonNull makes a missing estado fail with NullPointerException; state 1 is
				// rejected with 1024.
				int state = Integer.parseInt(Objects.requireNonNull(RedCLSXmlParser.parserCampoRespuesta(parsedMessage, "estado")));

				if (state == 1) {
					throw new RedCLSProcesoErroneoException("Tarjeta no válida", 1024);
				}

				if (offlineEnabled && !RedCLSiTPVPCUtils.hasConnection(pinPadInterface.getContext())) {
					processOfflineTransaction(data, msg, initResponse);
					// Returns null here, unlike the other offline branches, so operativaConTarjeta
					// puts the PinPad idle and reports error 1008 even though the operation was
					// stored.
					return null;
				}
				// It evaluates the TAG EMV 9F27 (TC EMV Offline)
				return processEmvOffline(msg, data);
			}

			case 10: {
				if (isSpecialBinCard(parsedMessage)) {
					String tracking1;
					String tracking2;
					String mode;

					tracking1 = RedCLSXmlParser.parserCampoRespuesta(parsedMessage, "pista1");
					tracking2 = RedCLSXmlParser.parserCampoRespuesta(parsedMessage, "pista2");
					mode = RedCLSXmlParser.parserCampoRespuesta(parsedMessage, "contactless");

					if (Objects.requireNonNull(mode).equalsIgnoreCase("1") || mode.equalsIgnoreCase("4")) {
						throw new RedCLSProcesoErroneoException("Modo de captura de tarjeta no válido", 1024);
					}
					return mode + "||" + tracking1 + "||" + tracking2;
				}

				if (offlineEnabled && !RedCLSiTPVPCUtils.hasConnection(pinPadInterface.getContext())) {
					processOfflineTransaction(data, msg, initResponse);
					return parsedMessage;
				}
				return processBandaResponse(msg, data);
			}

			case 100: {
				// Estado 0 and 4 continue; 1, 2 and 3 map to errors 1024, 1005 and 1025; any other
				// value returns null, which operativaConTarjeta reports as 1008.
				int state = Integer.parseInt(Objects.requireNonNull(RedCLSXmlParser.parserCampoRespuesta(parsedMessage, "estado")));
				switch (state) {
					case 0:
					case 4:
						break;
					case 1:
						throw new RedCLSProcesoErroneoException("Tarjeta no válida", 1024);
					case 2:
						throw new RedCLSProcesoErroneoException("0100 - Operación cancelada", 1005);
					case 3:
						throw new RedCLSProcesoErroneoException("0100 - Aplicación incorrecta", 1025);
					default:
						return null;
				}

				if (offlineEnabled && !RedCLSiTPVPCUtils.hasConnection(pinPadInterface.getContext())) {
					processOfflineTransaction(data, msg, initResponse);
					return parsedMessage;
				}

				String respuestaPeticion = sendiTPVPCRequest("trataOperacionPinPad", "datosOperXML",
						tpvpcGenerator.MSG_iTPVPC_0100_0200_0010_0102_0060(null, RedCLSPupUtils.recuperaMsgSinCabeceras(msg), data, data.getTipoPago(), currency, null),
						tpvpcGenerator.getIdSesion());

				// An answer without a numeric Accion (for example a service error) is returned
				// unchanged for operativaConTarjeta to interpret.
				String accionAux = RedCLSXmlParser.parserCampoRespuesta(respuestaPeticion, "Accion");
				if (accionAux == null || accionAux.equals("") || !RedCLSiTPVPCUtils.isNumeric(accionAux)) {
					return respuestaPeticion;
				}
				int accion = Integer.parseInt(accionAux);

				switch (accion) {
					case 5:
						// Accion 5 needs MsgPinPad: the ARC is read, the 0110/0101 exchange runs,
						// and the ARC is appended when present. Without MsgPinPad the branch
						// returns null, which becomes error 1008.
						if (respuestaPeticion.contains("MsgPinPad")) {
							arcValue = RedCLSiTPVPCUtils.analizarTagEmv8AARC(RedCLSXmlParser.parserCampoRespuesta(respuestaPeticion, "MsgPinPad"));
							respuestaPeticion = processEmv0101Response(respuestaPeticion, data);
							if (arcValue != null) {
								return RedCLSiTPVPCUtils.addValueToXMLiTPVPCResponse(respuestaPeticion, "ARC", arcValue);
							} else {
								return respuestaPeticion;
							}
						}
						return null;

					case 6: {
						// Accion 6: the PinPad itself asks the holder about DCC through 1002/1012.
						// The choice counts as true only when seleccionrealizada is 1.
						byte[] msg1002 = RedCLSPupGenerationManager.MSG1002(pinPadConnection.getConfigurationPinPad(),
								RedCLSiTPVPCUtils.hexToString(Objects.requireNonNull(RedCLSXmlParser.parserCampoRespuesta(respuestaPeticion, "MsgPinPad"))));
						expected.clear();
						expected.add(1012);
						byte[] msg1012 = sendAndReadExpected(msg1002, expected);
						boolean selected = true;
						if (parseSelectionResult(RedCLSPupProcessingManager.responseProcess(pinPadConnection.getConfigurationPinPad(), msg1012)) != 1) {
							selected = false;
						}
						// With false, fillDccSelection only fills dccData from the offer and asks
						// the app nothing; the PinPad's choice is sent instead.
						fillDccSelection(respuestaPeticion, false);
						String monedaResponse = sendiTPVPCRequest("trataOperacionPinPad", "datosOperXML",
								tpvpcGenerator.MSG_iTPVPC_0200_0100_0010_monedaTitular(6, RedCLSPupUtils.recuperaMsgSinCabeceras(msg), data, data.getTipoPago(),
										currency, "" + selected, dccData), tpvpcGenerator.getIdSesion());
						// Dropping dccData on refusal keeps DCC fields out of the answer, and
						// operativaConTarjeta then skips buildDccResponse.
						if (!selected) {
							dccData = null;
						}
						String dccResponse = addDccValues(monedaResponse, dccData);
						String accionDcc = RedCLSXmlParser.parserCampoRespuesta(dccResponse, "Accion");
						if (accionDcc != null && !accionDcc.equals("") && RedCLSiTPVPCUtils.isNumeric(accionDcc)
								&& Integer.parseInt(accionDcc) == 16) {
							return processContactless(dccResponse, data);
						}
						return processEmv0101Response(dccResponse, data);
					}

					case 7: {
						// Accion 7: the app chooses the currency through seleccionMonedaPagoDCC.
						// The method returns "true" for the foreign currency and "false" for the
						// original one, or throws 1015.
						String monedaTitular = fillDccSelection(respuestaPeticion, true);
						respuestaPeticion = processMonedaTitular(accion, msg, data, monedaTitular);

						if (arcValue != null) {
							respuestaPeticion = RedCLSiTPVPCUtils.addValueToXMLiTPVPCResponse(respuestaPeticion, "ARC", arcValue);
						}
						if (monedaTitular.equals("false")) {
							dccData = null;
						}
						return addDccValues(respuestaPeticion, dccData);
					}

					case 16:
						return processContactless(respuestaPeticion, data);

					case 20:
						respuestaPeticion = processDeferPayment(respuestaPeticion, msg, data);
						if (arcValue != null) {
							return RedCLSiTPVPCUtils.addValueToXMLiTPVPCResponse(respuestaPeticion, "ARC", arcValue);
						}
						return respuestaPeticion;

					case 24: {
						// Accion 24: MsgPinPad is hex text for a 1004 message. msgId keeps the
						// characters from index 18 onwards and selects the follow-up below ("00",
						// "01" or "02").
						String msgContent = RedCLSiTPVPCUtils.hexToString(Objects.requireNonNull(RedCLSXmlParser.parserCampoRespuesta(respuestaPeticion, "MsgPinPad")));
						String msgId = msgContent.substring(18);

						byte[] msg1004 = RedCLSPupGenerationManager.MSG1004(pinPadConnection.getConfigurationPinPad(), msgContent);
						expected.clear();
						expected.add(1014);
						byte[] msg1014 = sendAndReadExpected(msg1004, expected);

						String operationResult = RedCLSPupProcessingManager.responseProcess(pinPadConnection.getConfigurationPinPad(), msg1014);
						int indicadorproceso = Integer.parseInt(Objects.requireNonNull(RedCLSXmlParser.parserCampoRespuesta(operationResult, "indicadorproceso")));
						// indicadorproceso 0 goes on; 1, 2 and 9 raise 1009 with their PinPad
						// reasons; any other value returns the last service answer.
						switch (indicadorproceso) {
							case 0:
								respuestaPeticion = sendiTPVPCRequest("trataOperacionPinPad", "datosOperXML",
										tpvpcGenerator.MSG_iTPVPC_0100_0200_0010_0102_0060(24, RedCLSPupUtils.recuperaMsgSinCabeceras(msg1014), data,
												data.getTipoPago(), currency, ""), tpvpcGenerator.getIdSesion());

								// With "00", the 0050/0060 exchange runs, and when the answer asks
								// for a PinPad reply, the 0110 result is sent and the signature
								// step follows.
								if (msgId.equalsIgnoreCase("00")) {
									respuestaPeticion = exchangeMsg0050(respuestaPeticion, 24, data);
									String envResp = RedCLSXmlParser.parserCampoRespuesta(respuestaPeticion, "EnvRespPinPad");
									if (envResp != null && envResp.equals("true")) {
										byte[] msg110 = RedCLSPupGenerationManager.MSG0110(pinPadConnection.getConfigurationPinPad(),
												RedCLSiTPVPCUtils.hexToString(Objects.requireNonNull(RedCLSXmlParser.parserCampoRespuesta(respuestaPeticion, "MsgPinPad"))));
										pinPadConnection.sendMessage(msg110);
										return processSignatureResponse(respuestaPeticion, data);
									}
								} else {
									// For other values, the 0110 prompts the PinPad to send a
									// fresh 0100, which is read back before continuing.
									byte[] msg110 = RedCLSPupGenerationManager.MSG0110(pinPadConnection.getConfigurationPinPad(),
											RedCLSiTPVPCUtils.hexToString(Objects.requireNonNull(RedCLSXmlParser.parserCampoRespuesta(respuestaPeticion, "MsgPinPad"))));
									expected.clear();
									expected.add(100);
									byte[] msg100 = sendAndReadExpected(msg110, expected);

									String msg100String = RedCLSPupProcessingManager.responseProcess(pinPadConnection.getConfigurationPinPad(), msg100);
									if (parseMsgId(msg100String) != 100) {
										throw new RedCLSProcesoErroneoException("RedCLSOperativa: Se ha recibido por parte del PinPad MENSAJE INCORRECTO", 1009);
									}

									// Only PUP 184 reports estado in the new 0100; other versions
									// reuse the outer 0100's estado, which is 0 or 4 at this point
									// and so never equals 2.
									int valorEstado = state;
									if (pinPadConnection.getConfigurationPinPad().getPupVersion() == 184) {
										valorEstado = Integer.parseInt(Objects.requireNonNull(RedCLSXmlParser.parserCampoRespuesta(msg100String, "estado")));
									}
									if (valorEstado == 2) {
										throw new RedCLSProcesoErroneoException("0100 - Operación cancelada", 1005);
									}

									// "01" sends the new 0100 to the service: Accion 5 leads to
									// the EMV 0110/0101 ending, and any other numeric Accion to
									// the contactless ending. "02" runs the EMV ending on the 1014
									// answer.
									if (msgId.equalsIgnoreCase("01")) {
										respuestaPeticion = sendiTPVPCRequest("trataOperacionPinPad", "datosOperXML",
												tpvpcGenerator.MSG_iTPVPC_0100_0200_0010_0102_0060(null, RedCLSPupUtils.recuperaMsgSinCabeceras(msg100), data,
														data.getTipoPago(), currency, null), tpvpcGenerator.getIdSesion());
										String accion01 = RedCLSXmlParser.parserCampoRespuesta(respuestaPeticion, "Accion");
										if (accion01 != null && !accion01.equals("") && RedCLSiTPVPCUtils.isNumeric(accion01)) {
											if (Integer.parseInt(accion01) == 5) {
												return processEmv0101Response(respuestaPeticion, data);
											}
											return processContactless(respuestaPeticion, data);
										}
									} else if (msgId.equalsIgnoreCase("02")) {
										respuestaPeticion = processEmv0101Response(respuestaPeticion, data);
									}
								}
								break;

							case 1:
								throw new RedCLSProcesoErroneoException("RedCLSOperativa: Se ha recibido por parte del PinPad MENSAJE INCORRECTO", 1009);
							case 2:
								throw new RedCLSProcesoErroneoException("RedCLSOperativa: Se ha recibido por parte del PinPad IMPORTE INCORRECTO", 1009);
							case 9:
								throw new RedCLSProcesoErroneoException("RedCLSOperativa: Pinpad no operativo", 1009);
							default:
								break;
						}
						return respuestaPeticion;
					}

					default:
						return respuestaPeticion;
				}
			}

			default:
				// Ids accepted by the read but not handled above, such as 300, end the operation
				// with 1009.
				throw new RedCLSProcesoErroneoException("Mensaje recibido (" + parseMsgId(parsedMessage) + ") no esperado, se esperaba un 0100 o 0200", 1009);
		}
	}

	/**
	 * Records the transaction state, sends the service's 0110 and expects 0101. The card
	 * cryptogram in tag 9F27 then decides the 0111 sent back: 0 when the tag is missing or the
	 * card declines, 2 when signature data came, and 1 otherwise. The declined and signed cases
	 * report the 0101 to the service before the signature step.
	 */
	private String processEmv0101Response(String xmlResponse, RedCLSOperativeWithCardData data) throws RedCLSProcesoErroneoException {
		rtsId = RedCLSXmlParser.parserCampoRespuesta(xmlResponse, "IdentificadorRTS");
		orderId = RedCLSXmlParser.parserCampoRespuesta(xmlResponse, "Pedido");
		transactionState = RedCLSXmlParser.parserCampoRespuesta(xmlResponse, "estado");
		transactionResult = RedCLSXmlParser.parserCampoRespuesta(xmlResponse, "resultado");

		byte[] msg110;
		msg110 = RedCLSPupGenerationManager.MSG0110(pinPadConnection.getConfigurationPinPad(),
				RedCLSiTPVPCUtils.hexToString(Objects.requireNonNull(RedCLSXmlParser.parserCampoRespuesta(xmlResponse, "MsgPinPad"))));

		expectedMsgIds.clear();
		expectedMsgIds.add(101);
		byte[] msg101 = sendAndReadExpected(msg110, expectedMsgIds);

		// the response of the tag EMV is parsed with the purpose of knowing the value
		String msg101Response = RedCLSPupProcessingManager.responseProcess(pinPadConnection.getConfigurationPinPad(), msg101);
		if (parseMsgId(msg101Response) != 101) {
			throw new RedCLSProcesoErroneoException("Se ha recibido un mensaje: " + parseMsgId(msg101Response) + " donde se espera un 0101", 1009);
		}

		Boolean tagEMV9F27 = RedCLSiTPVPCUtils.analizarTagEmv9F27(msg101);
		// A missing tag returns the service's answer to the 0101 directly, skipping
		// processSignatureResponse.
		if (tagEMV9F27 == null) {
			Log.i(logTag, "No se ha encontrado el TAG EMV 9F27. No se puede continuar la transacción.");
			byte[] msg111 = RedCLSPupGenerationManager.MSG0111(pinPadConnection.getConfigurationPinPad(), 0, data.getProprietaryData());
			pinPadConnection.sendMessage(msg111);

			rtsId = RedCLSXmlParser.parserCampoRespuesta(xmlResponse, "IdentificadorRTS");
			transactionState = RedCLSXmlParser.parserCampoRespuesta(xmlResponse, "estado");
			transactionResult = RedCLSXmlParser.parserCampoRespuesta(xmlResponse, "resultado");

			return sendiTPVPCRequest("trataOperacionPinPad", "datosOperXML",
					tpvpcGenerator.MSG_iTPVPC_0101(RedCLSPupUtils.recuperaMsgSinCabeceras(msg101), rtsId, data, data.getTipoPago(), currency),
					tpvpcGenerator.getIdSesion());
		}

		// indexOf returns the start of "</PinPad>"; the added 9 is that tag's length, so the
		// marker element goes right after the closing tag. Example: a tag at index 120 puts the
		// marker at 129.
		int index = xmlResponse.indexOf("</PinPad>");
		String result;
		if (tagEMV9F27) {
			Log.i(logTag, "TagEMV9F27 con valor de criptograma TC correcto (\"4\").");

			String tipoinformacion;
			tipoinformacion = RedCLSXmlParser.parserCampoRespuesta(msg101Response, "tipoinformacion");

			if (tipoinformacion != null && !tipoinformacion.equals("")) {
				Log.i(logTag, "Se ha encontrado firma digitalizada. Enviamos 101.");
				byte[] msg111 = RedCLSPupGenerationManager.MSG0111(pinPadConnection.getConfigurationPinPad(), 2, data.getProprietaryData());
				pinPadConnection.sendMessage(msg111);
				rtsId = RedCLSXmlParser.parserCampoRespuesta(xmlResponse, "IdentificadorRTS");
				transactionState = RedCLSXmlParser.parserCampoRespuesta(xmlResponse, "estado");
				transactionResult = RedCLSXmlParser.parserCampoRespuesta(xmlResponse, "resultado");
				String tervi = sendiTPVPCRequest("trataOperacionPinPad", "datosOperXML",
						tpvpcGenerator.MSG_iTPVPC_0101(RedCLSPupUtils.recuperaMsgSinCabeceras(msg101), rtsId, data, data.getTipoPago(), currency),
						tpvpcGenerator.getIdSesion());
				// Same insertion as above, applied to the service's answer to the 0101 that
				// carried the signature data.
				int terviIndex = tervi.indexOf("</PinPad>") + 9;
				String cadena = tervi.substring(0, terviIndex);
				cadena += "<FirmaPinpadRealizada>true</FirmaPinpadRealizada>";
				result = cadena + tervi.substring(terviIndex);
			} else {
				Log.i(logTag, "No se ha encontrado firma digitalizada. Transacción finalizada.");
				byte[] msg111 = RedCLSPupGenerationManager.MSG0111(pinPadConnection.getConfigurationPinPad(), 1, data.getProprietaryData());
				pinPadConnection.sendMessage(msg111);
				index += 9;
				String cadena = xmlResponse.substring(0, index);
				cadena += "<FirmaPinpadCancelada>true</FirmaPinpadCancelada>";
				result = cadena + xmlResponse.substring(index);
			}
		} else {
			Log.i(logTag, "El TAG EMV 9F27 ha denegado la transacción. Transaccón finalizada.");
			byte[] msg111 = RedCLSPupGenerationManager.MSG0111(pinPadConnection.getConfigurationPinPad(), 0, data.getProprietaryData());
			pinPadConnection.sendMessage(msg111);
			result = sendiTPVPCRequest("trataOperacionPinPad", "datosOperXML",
					tpvpcGenerator.MSG_iTPVPC_0101(RedCLSPupUtils.recuperaMsgSinCabeceras(msg101), RedCLSXmlParser.parserCampoRespuesta(xmlResponse, "IdentificadorRTS"),
							data, data.getTipoPago(), currency), tpvpcGenerator.getIdSesion());
		}
		return processSignatureResponse(result, data);
	}

	/**
	 * Builds RedCLSDeferPaymentData from the answer with type 1 (this EMV path; the stripe path
	 * uses 2 and the 0200 path 3) and lets the app pick a code. The choice goes to the service
	 * with action 20, and the answer then ends as contactless (Accion 16) or EMV.
	 */
	private String processDeferPayment(String xmlResponse, byte[] msg, RedCLSOperativeWithCardData data) throws RedCLSProcesoErroneoException {
		String codAplazamiento;
		String respuestaPeticion;

		RedCLSDeferPaymentData deferPayment = new RedCLSDeferPaymentData(xmlResponse, 1);
		codAplazamiento = pinPadInterface.selectionDeferPayment(deferPayment);

		// if the cod of differed payment is not matching the responded ones, it will be cancelled.
		if (deferPayment.hasDeferPaymentCode(codAplazamiento)) {
			throw new RedCLSProcesoErroneoException("Se ha recibido un codigo de aplazamiento: " + codAplazamiento + " el cual no esta entre los posibles.", 1026);
		}

		respuestaPeticion = sendiTPVPCRequest("trataOperacionPinPad", "datosOperXML",
				tpvpcGenerator.MSG_iTPVPC_0020_0100_0210_deferPayment(20, RedCLSPupUtils.recuperaMsgSinCabeceras(msg), data, data.getTipoPago(), currency, codAplazamiento),
				tpvpcGenerator.getIdSesion());

		String accionAux = RedCLSXmlParser.parserCampoRespuesta(respuestaPeticion, "Accion");
		if (accionAux != null && !accionAux.equals("") && RedCLSiTPVPCUtils.isNumeric(accionAux)
				&& Integer.parseInt(accionAux) == 16) {
			return processContactless(respuestaPeticion, data);
		}
		return processEmv0101Response(respuestaPeticion, data);
	}

	/**
	 * The three-second pause gives the service time to register the operation before the query.
	 * Only the first transaction of today's query is compared with orderId. It is annulled only
	 * when it is in state F and AUTORIZADA; a different first entry leaves everything unchanged
	 * without error.
	 */
	private void annulIfAuthorized() throws RedCLSProcesoErroneoException {
		try {
			Thread.sleep(3000);
		} catch (InterruptedException e) {
			Log.w("Error general", "Error al anular la operación");
		}

		// Before an anulation is performed, the tx is checked to be already done.
		RedCLSQueryData queryData = new RedCLSQueryData(terminalData, new Date(), new Date());
		RedCLSDateQueryResponse query = RedCLSQueryManager.peticionConsultaFecha(pinPadInterface.getContext(), queryData);

		if (query.getTransactionDataList() != null && query.getTransactionDataList().size() > 0) {
			RedCLSTransactionData bTxData = (RedCLSTransactionData) query.getTransactionDataList().get(0);

			if (bTxData.getOrder().equalsIgnoreCase(orderId)
					&& bTxData.getState().equalsIgnoreCase("F")
					&& bTxData.getResult().equalsIgnoreCase("AUTORIZADA")) {

				String strSend;
				String strReceive;
				String resultado;

				// The generator acts as the "initialized" marker; tpvpcConnection, which builds
				// the annulment body, must also exist from connectWithPinPad.
				if (tpvpcGenerator == null) {
					throw RedCLSErrorCodes.getExceptionFromCode(1013, "operativaConTarjeta: No se ha realizado una inicilización antes de realizar la operativa");
				}

				strSend = tpvpcConnection.msgAnulacion(4, rtsId, orderId, terminalData);
				Log.d("peticion anulacion", "" + strSend);

				strReceive = new RedCLSiTPVPCConection(ServiceUrls.wsdlUrl(), "http://webservices.payments.example/")
						.peticionAnulacion(ServiceUrls.wsdlUrl(), strSend);
				Log.i("Operacion anulada", "" + strReceive);

				resultado = RedCLSXmlParser.parserCampoRespuesta(strReceive, "resultado");
				// Only an "Autorizada" result of the annulment clears the stored state; any other
				// result raises 1008, which replaces the caller's original error.
				if (resultado != null && resultado.equalsIgnoreCase("Autorizada")) {
					Log.d("", "Operacion anulada por no poder comunicarse con el pinpad");

					// After anulation, the transactionState must be removed.
					clearTransactionState();
				} else {
					throw RedCLSErrorCodes.getExceptionFromCode(1008, "Error al anular la operación");
				}
			}
		}
	}

	/**
	 * Sends the service's MsgPinPad as 0050, expects 0060, and reports the 0060 body to the
	 * service. For action 24 the extra hex field is null; for other actions it carries the 0060
	 * body in hex.
	 */
	private String exchangeMsg0050(String respuestaPeticion, int accion, RedCLSOperativeWithCardData data) throws RedCLSProcesoErroneoException {

		byte[] msg50;
		String msgPinPad;

		String msgPinPadAux = RedCLSXmlParser.parserCampoRespuesta(respuestaPeticion, "MsgPinPad");
		msgPinPad = RedCLSiTPVPCUtils.hexToString(msgPinPadAux);

		msg50 = RedCLSPupGenerationManager.MSG0050(pinPadConnection.getConfigurationPinPad(), msgPinPad);

		expectedMsgIds.clear();
		expectedMsgIds.add(60);

		byte[] msg60;
		msg60 = sendAndReadExpected(msg50, expectedMsgIds);

		String contenidoMsg = RedCLSiTPVPCUtils.asciiToHex(RedCLSPupUtils.recuperaMsgSinCabeceras(msg60));
		return sendiTPVPCRequest("trataOperacionPinPad", "datosOperXML",
				tpvpcGenerator.MSG_iTPVPC_0100_0200_0010_0102_0060(accion, RedCLSPupUtils.recuperaMsgSinCabeceras(msg60), data, data.getTipoPago(), currency,
						(accion == 24) ? null : contenidoMsg), tpvpcGenerator.getIdSesion());
	}

	/**
	 * Sends the headerless card message as a first request, with no action and no extra value, and
	 * returns the service's raw answer.
	 */
	private String buildAndSendOperation(byte[] msg, RedCLSOperativeWithCardData data) throws RedCLSProcesoErroneoException {
		String xmlResponse = sendiTPVPCRequest("trataOperacionPinPad", "datosOperXML",
				tpvpcGenerator.MSG_iTPVPC_0100_0200_0010_0102_0060(null, RedCLSPupUtils.recuperaMsgSinCabeceras(msg), data, data.getTipoPago(), currency, null),
				tpvpcGenerator.getIdSesion());
		return xmlResponse;
	}

	/**
	 * Uses empty strings rather than null, so the check for state F in sendAndReadExpected fails
	 * and no annulment is attempted afterwards.
	 */
	private void clearTransactionState() {
		rtsId = "";
		orderId = "";
		transactionState = "";
		transactionResult = "";
	}

	// Answers a not encrypted card message and tells whether the card has the special bin
	private boolean isSpecialBinCard(String status) {
		// For an unencrypted card, it first closes the PinPad flow: 0410 for a 400 message, 0020
		// otherwise, with value 1. A failure there is only logged. It then reports whether the bin
		// field equals "600833"; a missing cifrado or bin field throws NullPointerException.
		String isc = RedCLSXmlParser.parserCampoRespuesta(status, "cifrado");

		if (Integer.parseInt(Objects.requireNonNull(isc)) == 0) {
			try {
				byte[] tecla;

				if (parseMsgId(status) == 400) {
					tecla = RedCLSPupGenerationManager.MSG0410(pinPadConnection.getConfigurationPinPad(), 1, "");
					pinPadConnection.sendMessage(tecla);
				} else {
					tecla = RedCLSPupGenerationManager.MSG0020(pinPadConnection.getConfigurationPinPad(), 1, "");
					pinPadConnection.sendMessage(tecla);
				}
			} catch (RedCLSProcesoErroneoException e) {
				Log.w(logTag, "Can't put PinPad down");
			}
		}

		String bin = RedCLSXmlParser.parserCampoRespuesta(status, "bin");

		return (Objects.requireNonNull(bin)).equals("600833");
	}

	/**
	 * Called only when dccData is non-null. It copies the display literals and final DCC figures
	 * from the closing answer into dccData, logs the response and returns a response built from
	 * the same text.
	 */
	private RedCLSOperativeWithCardResponse buildDccResponse(String response) {

		dccData.setLiteralLinLitTrans(RedCLSXmlParser.parserCampoRespuesta(response, "LinLitTrans"));
		dccData.setLiteralLinMarkUp(RedCLSXmlParser.parserCampoRespuesta(response, "LinMarkUp"));
		dccData.setLiteralLinCambio(RedCLSXmlParser.parserCampoRespuesta(response, "LinCambio"));
		dccData.setLiteralLinLitComision(RedCLSXmlParser.parserCampoRespuesta(response, "LinLitComision"));
		dccData.setLiteralLinMarca(RedCLSXmlParser.parserCampoRespuesta(response, "LinMarca"));
		dccData.setLiteralLinLitEntidad(RedCLSXmlParser.parserCampoRespuesta(response, "LinLitEntidad"));
		dccData.setLiteralLinLitInfCambio(RedCLSXmlParser.parserCampoRespuesta(response, "LinLitInfCambio"));
		dccData.setLiteralLinLitInfCambio(RedCLSXmlParser.parserCampoRespuesta(response, "LinLitDivisa"));
		dccData.setDecTasaConversion(RedCLSXmlParser.parserCampoRespuesta(response, "DecTasaDivisa"));
		dccData.setBanco(RedCLSXmlParser.parserCampoRespuesta(response, "Banco"));
		dccData.setDiferencialCambio(RedCLSXmlParser.parserCampoRespuesta(response, "DiferencialCambio"));
		dccData.setTasaConversion(RedCLSXmlParser.parserCampoRespuesta(response, "TasaDivisaSinComision"));
		dccData.setImporteEnDivisa(RedCLSXmlParser.parserCampoRespuesta(response, "ImporteDivisa"));
		dccData.setCodISODivisa(RedCLSXmlParser.parserCampoRespuesta(response, "CodigoDivisa"));
		Logger.writeToFile("RedCLSOperativeWithCardResponse: " + new RedCLSOperativeWithCardResponse(response).toString());

		return new RedCLSOperativeWithCardResponse(response);
	}

	/**
	 * Private accessor used when building the generator in inicializarPinPad and
	 * pagoConReferencia.
	 */
	private RedCLSTerminalData getTerminalData() {
		return terminalData;
	}

	/**
	 * Builds one offline record. The layout is: a leading "|" while numLic is below limOpOff, the
	 * amount with two decimals, a yyyyMMdd date, "2" plus a nine-character time stamp, the next
	 * ONA number, and the headerless PinPad message. initResponse is non-null here, because
	 * offline mode is enabled only by buildInitResponse.
	 */
	private String buildOfflineRecord(double amount, String licToWrite, int numLic) {
		StringBuilder result = new StringBuilder();
		String amountString;
		SimpleDateFormat dfdate = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
		SimpleDateFormat df0 = new SimpleDateFormat("MMddHHmms", Locale.getDefault());

		if (numLic < initResponse.getLimOpOff()) {
			result.append("|");
		}

		// The amount is always stored with "." as decimal separator.
		DecimalFormat formatOfAmount = new DecimalFormat("0.00");
		DecimalFormatSymbols decimalSymbols = DecimalFormatSymbols.getInstance();
		decimalSymbols.setDecimalSeparator('.');
		formatOfAmount.setDecimalFormatSymbols(decimalSymbols);
		amountString = formatOfAmount.format(amount);

		Date fechalic = new Date();
		// The single "s" prints seconds without padding: at 14:05:07 "HHmms" gives "14057", at
		// 14:05:37 "140537". Taking 9 characters therefore keeps the first form whole and drops
		// the last seconds digit of the second.
		String toAddToStudNumber = df0.format(fechalic).substring(0, 9);

		LTPreferences preferences = LTPreferences.getInstance(this.pinPadInterface.getContext());
		// The same "2" plus stamp value is stored through saveOO and written into the record.
		preferences.saveOO("2" + toAddToStudNumber);

		result.append(RedCLSPupUtils.completarCerosIzquierda(amountString, 13)).append(dfdate.format(fechalic)).append("2" + toAddToStudNumber).append(nextOnaNumber()).append(licToWrite);

		return result.toString();
	}

	/**
	 * Maps the stored PUP version code to the name sent to the generator; every other code, 16
	 * included, is reported as "6.1".
	 */
	private String mapPupVersionName(int versionDb) {
		switch (versionDb) {
		case 14:
			return "4.1";
		case 15:
			return "5.1";
		case 171:
			return "7.1";
		case 184:
			return "8.1";
		default:
			return "6.1";
		}
	}

	/**
	 * Records the state and, when MsgPinPad is present, sends it as 0110; a send failure is
	 * ignored because the service already finished the operation. The signature is captured on the
	 * PinPad only when RequiereFirma is true and either the PinPad action is not 2 or
	 * OperContactLess is true. Without MsgPinPad the answer is returned unchanged.
	 */
	private String processContactless(String xmlResponse, RedCLSOperativeWithCardData data) throws RedCLSProcesoErroneoException {
		byte[] buffer;
		String msgPinPad;
		String msgVisibleCliente;
		String msg0030;
		byte[] msg30;
		byte[] respMsgFirma;
		String longFirmaString;
		int pos;
		int posFin;
		String strLlamadaSoap;
		String respuestaPeticion = xmlResponse;
		String aux;
		String actionString;
		int action;
		int posicion;

		rtsId = RedCLSXmlParser.parserCampoRespuesta(xmlResponse, "IdentificadorRTS");
		orderId = RedCLSXmlParser.parserCampoRespuesta(xmlResponse, "Pedido");
		transactionState = RedCLSXmlParser.parserCampoRespuesta(xmlResponse, "estado");
		transactionResult = RedCLSXmlParser.parserCampoRespuesta(xmlResponse, "resultado");

		if ((xmlResponse.contains("MsgPinPad"))) {

			// send MSG0110 to PinPad
			msgPinPad = Objects.requireNonNull(RedCLSXmlParser.parserCampoRespuesta(xmlResponse, "MsgPinPad"));
			buffer = RedCLSPupGenerationManager.MSG0110(pinPadConnection.getConfigurationPinPad(),
					RedCLSiTPVPCUtils.hexToString(msgPinPad));
			try {
				pinPadConnection.sendMessage(buffer);
			} catch (RedCLSProcesoErroneoException e) {
				Log.w("operativaConTarjeta_TransaccionEmvContactless",
						"Error in sending 0110 in Contactless but the operation is finished - Return the response.");
			}

			boolean firma = Boolean.parseBoolean(RedCLSXmlParser.parserCampoRespuesta(xmlResponse, "RequiereFirma"));
			boolean aplazado = Boolean.parseBoolean(RedCLSXmlParser.parserCampoRespuesta(xmlResponse, "OperContactLess"));

			msgVisibleCliente = RedCLSiTPVPCUtils.hexToString(msgPinPad);
			// The four characters at 8..12 hold a length; the action code starts 12 characters
			// past it. Example: "0020" there gives posicion 32 and reads characters 32..36. A
			// non-numeric code counts as 2.
			posicion = Integer.parseInt(msgVisibleCliente.substring(8, 12)) + 12;
			actionString = msgVisibleCliente.substring(posicion, posicion + 4);
			if (RedCLSiTPVPCUtils.isNumeric(actionString)) {
				action = Integer.parseInt(actionString);
			} else {
				action = 2;
			}

			if (firma && (action != 2 || aplazado)) {
				msg0030 = null;
				// send MSG0030 to PinPad
				msg30 = RedCLSPupGenerationManager.MSG0030(pinPadConnection.getConfigurationPinPad(), msg0030);
				expectedMsgIds.clear();
				expectedMsgIds.add(40);
				respMsgFirma = sendAndReadExpected(msg30, expectedMsgIds);
				aux = RedCLSPupProcessingManager.responseProcess(pinPadConnection.getConfigurationPinPad(), respMsgFirma);
				longFirmaString = RedCLSXmlParser.parserCampoRespuesta(aux, "longitudFirma");

				pos = xmlResponse.indexOf("<PinPad>");
				posFin = xmlResponse.indexOf("</PinPad>") + 9;
				// IdentificadorRTS is read from the <PinPad> block only, while DatosAdicionales is
				// read from the whole answer.
				aux = xmlResponse.substring(pos, posFin);

				// A length of "0000" or 0 means no signature was captured, and the answer is then
				// marked FirmaPinpadCancelada.
				if (longFirmaString != null && !longFirmaString.equals("0000")
						&& Integer.parseInt(longFirmaString) != 0) {
					// response to the request for additional data
					String idRts = RedCLSXmlParser.parserCampoRespuesta(aux, "IdentificadorRTS");
					String datosAdicionales = RedCLSXmlParser.parserCampoRespuesta(xmlResponse, "DatosAdicionales");
					strLlamadaSoap = tpvpcGenerator.MSG_iTPVPC_0101_0040(RedCLSPupUtils.recuperaMsgSinCabeceras(respMsgFirma), idRts, data, data.getTipoPago(), currency, datosAdicionales, 10);
					String tervi = sendiTPVPCRequest("trataOperacionPinPad", "datosOperXML", strLlamadaSoap, tpvpcGenerator.getIdSesion());
					int index = tervi.indexOf("</PinPad>") + 9;
					String cadena = tervi.substring(0, index);
					cadena += "<FirmaPinpadRealizada>true</FirmaPinpadRealizada>";
					respuestaPeticion = cadena + tervi.substring(index);

				} else {
					// If the signature is not correct, we add the message "cancelled signature"
					respuestaPeticion = xmlResponse.substring(0, posFin);
					respuestaPeticion += "<FirmaPinpadCancelada>true</FirmaPinpadCancelada>";
					respuestaPeticion += xmlResponse.substring(posFin);
				}
			} else {
				// On all-in-one devices that need a signature but skip PinPad capture, a
				// ten-second pause precedes the signature step.
				if (RedCLSConstantes.isAllinOneDevice()) {
					if (firma) {
						try {
							Thread.sleep(10000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				respuestaPeticion = processSignatureResponse(xmlResponse, data);
			}
		}
		return respuestaPeticion;
	}

	/**
	 * Handles a 0200 (encrypted PAN) operation. A missing or non-numeric Accion raises 1010 as
	 * "Codigo: Descripcion". Accion 22 is a deferred payment, 13 a plain confirmation, 14 a DCC
	 * choice made on the PinPad, and 15 a DCC choice made by the app. Each sends 0210 with value 1
	 * to close the 0200 on the PinPad; any other Accion puts the PinPad idle and returns the
	 * answer.
	 */
	private String processAccionResponse(byte[] msg, RedCLSOperativeWithCardData data) throws RedCLSProcesoErroneoException {
		String respuestaPeticion;
		int accion;
		byte[] msg200;

		respuestaPeticion = sendiTPVPCRequest("trataOperacionPinPad", "datosOperXML",
				tpvpcGenerator.MSG_iTPVPC_0100_0200_0010_0102_0060(null, RedCLSPupUtils.recuperaMsgSinCabeceras(msg), data, data.getTipoPago(), currency, null),
				tpvpcGenerator.getIdSesion());

		String accionStr = RedCLSXmlParser.parserCampoRespuesta(respuestaPeticion, "Accion");
		if (accionStr == null || accionStr.equalsIgnoreCase("") || !(RedCLSiTPVPCUtils.isNumeric(accionStr))) {
			// Error message code + description
			String datoRespuesta = RedCLSXmlParser.parserCampoRespuesta(respuestaPeticion, "Descripcion");
			String codigoRespuesta = RedCLSXmlParser.parserCampoRespuesta(respuestaPeticion, "Codigo");
			throw new RedCLSProcesoErroneoException(codigoRespuesta + ": " + datoRespuesta, 1010);
		}
		accion = Integer.parseInt(accionStr);
		LogWrapper.info(logTag, "respuestaiTPVPC0200 con accion : " + accion + "  " + respuestaPeticion);

		switch (accion) {
		case 22: {
			String codAplazamiento;

			RedCLSDeferPaymentData deferPayment = new RedCLSDeferPaymentData(respuestaPeticion, 3);
			codAplazamiento = pinPadInterface.selectionDeferPayment(deferPayment);

			// if the cod of diffeered payment is not matching the responded ones, it will be cancelled.
			if (deferPayment.hasDeferPaymentCode(codAplazamiento)) {
				throw new RedCLSProcesoErroneoException("Se ha recibido un codigo de aplazamiento: " + codAplazamiento + " el cual no esta entre los posibles.", 1026);
			}

			respuestaPeticion = sendiTPVPCRequest("trataOperacionPinPad", "datosOperXML",
					tpvpcGenerator.MSG_iTPVPC_0020_0100_0210_deferPayment(22, RedCLSPupUtils.recuperaMsgSinCabeceras(msg), data, data.getTipoPago(), currency,
							codAplazamiento), tpvpcGenerator.getIdSesion());
			// Answer with MSG0210 to close 0200 tx
			msg200 = RedCLSPupGenerationManager.MSG0210(pinPadConnection.getConfigurationPinPad(), 1, "");
			pinPadConnection.sendMessage(msg200);

			// These follow-ups assume the answer has an Accion. Accion 17 shows the display
			// message through 0070/0080 now, while Accion 10 with DatosVisor keeps MensajeSalida
			// for processSignatureResponse to show after the signature.
			if (RedCLSXmlParser.parserCampoRespuesta(respuestaPeticion, "Accion").equals("17")) {
				sendDisplayMsg0080(respuestaPeticion, msg, data);
			} else if (RedCLSXmlParser.parserCampoRespuesta(respuestaPeticion, "Accion").equals("10")) {
				if (respuestaPeticion.contains("DatosVisor")) {
					visorMessage = RedCLSXmlParser.parserCampoRespuesta(respuestaPeticion, "MensajeSalida");
				}
			}

			respuestaPeticion = processSignatureResponse(respuestaPeticion, data);
			LogWrapper.info(logTag, "respuestaiTPVPC0200_22:" + respuestaPeticion);
			return respuestaPeticion;
		}
		case 13: // case Dynamic Currency Conversion
			// Send confirmation message to the pinpad
			msg200 = RedCLSPupGenerationManager.MSG0210(pinPadConnection.getConfigurationPinPad(), 1, "");
			pinPadConnection.sendMessage(msg200);
			respuestaPeticion = sendiTPVPCRequest("trataOperacionPinPad", "datosOperXML",
					tpvpcGenerator.MSG_iTPVPC_0100_0200_0010_0102_0060(13, RedCLSPupUtils.recuperaMsgSinCabeceras(msg), data, data.getTipoPago(), currency, null),
					tpvpcGenerator.getIdSesion());

			if (RedCLSXmlParser.parserCampoRespuesta(respuestaPeticion, "Accion").equals("17")) {
				sendDisplayMsg0080(respuestaPeticion, msg, data);
			} else if (RedCLSXmlParser.parserCampoRespuesta(respuestaPeticion, "Accion").equals("10")) {
				if (respuestaPeticion.contains("DatosVisor")) {
					visorMessage = RedCLSXmlParser.parserCampoRespuesta(respuestaPeticion, "MensajeSalida");
				}
			}

			return processSignatureResponse(respuestaPeticion, data);
		case 14: {
			String tag23;
			// Send MSG1002 to PinPad
			byte[] msgToPinpad = RedCLSPupGenerationManager.MSG1002(pinPadConnection.getConfigurationPinPad(),
					RedCLSiTPVPCUtils.hexToString(RedCLSXmlParser.parserCampoRespuesta(respuestaPeticion, "MsgPinPad")));
			expectedMsgIds.clear();
			expectedMsgIds.add(1012);

			byte[] msg1012 = sendAndReadExpected(msgToPinpad, expectedMsgIds);
			tag23 = RedCLSPupProcessingManager.responseProcess(pinPadConnection.getConfigurationPinPad(), msg1012);

			boolean respuestaPeticion2;
			// As in runCardOperation's Accion 6, the choice counts as true only when
			// seleccionrealizada is 1; fillDccSelection with false takes the offer without asking
			// the app.
			if (parseSelectionResult(tag23) == 1) {
				respuestaPeticion2 = true;
			} else {
				respuestaPeticion2 = false;
			}

			fillDccSelection(respuestaPeticion, false);

			// Send MSG0210 to PinPad acknowledging changes
			msg200 = RedCLSPupGenerationManager.MSG0210(pinPadConnection.getConfigurationPinPad(), 1, "");
			pinPadConnection.sendMessage(msg200);

			String strLlamadaSoap = tpvpcGenerator.MSG_iTPVPC_0200_0100_0010_monedaTitular(14, RedCLSPupUtils.recuperaMsgSinCabeceras(msg), data, data.getTipoPago(), currency,
					"" + respuestaPeticion2, dccData);

			if (!respuestaPeticion2)
				dccData = null;

			respuestaPeticion = addDccValues(sendiTPVPCRequest("trataOperacionPinPad", "datosOperXML", strLlamadaSoap, tpvpcGenerator.getIdSesion()), dccData);

			if (RedCLSXmlParser.parserCampoRespuesta(respuestaPeticion, "Accion").equals("17")) {
				sendDisplayMsg0080(respuestaPeticion, msg, data);
			} else if (RedCLSXmlParser.parserCampoRespuesta(respuestaPeticion, "Accion").equals("10")) {
				if (respuestaPeticion.contains("DatosVisor")) {
					visorMessage = RedCLSXmlParser.parserCampoRespuesta(respuestaPeticion, "MensajeSalida");
				}
			}

			return processSignatureResponse(respuestaPeticion, data);
		}
		case 15: { // DCC
			// Send MSG0210 to PinPad
			msg200 = RedCLSPupGenerationManager.MSG0210(pinPadConnection.getConfigurationPinPad(), 1, "");
			pinPadConnection.sendMessage(msg200);

			String respuestaPeticion2 = fillDccSelection(respuestaPeticion, true);

			String strLlamadaSoap = tpvpcGenerator.MSG_iTPVPC_0200_0100_0010_monedaTitular(15, RedCLSPupUtils.recuperaMsgSinCabeceras(msg), data, data.getTipoPago(), currency, respuestaPeticion2, dccData);
			respuestaPeticion = sendiTPVPCRequest("trataOperacionPinPad", "datosOperXML", strLlamadaSoap, tpvpcGenerator.getIdSesion());

			LogWrapper.info(logTag, "respuestaiTPVPC0200_15:" + respuestaPeticion);

			// The signature step runs before dccData is dropped and the DCC values are added,
			// unlike case 14, which adds them first.
			respuestaPeticion = processSignatureResponse(respuestaPeticion, data);
			if (respuestaPeticion2.equals("false")) {
				dccData = null;
			}
			return addDccValues(respuestaPeticion, dccData);
		}
		default:
			try {
				setPinPadIdle();
			} catch (RedCLSProcesoErroneoException ex) {
				Log.w(logTag, "Can't put PinPad down");
			}
			return respuestaPeticion;
		}
	}

	/**
	 * Returns -1 for null text, text without "id", a missing id field or a non-numeric value.
	 * Example: an id field "0100" gives 100, which is why callers compare with numbers like 100
	 * rather than strings.
	 */
	private static int parseMsgId(String msgText) {
		int id;
		try {
			if (msgText != null) {
				if (!msgText.contains("id")) {
					return -1;
				}
				if (RedCLSXmlParser.parserCampoRespuesta(msgText, "id") == null) {
					return -1;
				}
				id = Integer.parseInt(Objects.requireNonNull(RedCLSXmlParser.parserCampoRespuesta(msgText, "id")));
			} else {
				return -1;
			}

			return id;
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * @return the connection with the PinPad
	 */
	private RedCLSConnectionPinPad getPinPadConnection() {
		return pinPadConnection;
	}

	/**
	 * Returns the text unchanged when data is null. Otherwise each DCC value is added through
	 * addValueToXMLiTPVPCResponse. An error stops the additions and returns the text with whatever
	 * was added up to that point.
	 */
	private String addDccValues(String respuestaPeticion, RedCLSDccSelectionData data) {
		if (data == null) {
			return respuestaPeticion;
		}
		try {
			respuestaPeticion = RedCLSiTPVPCUtils.addValueToXMLiTPVPCResponse(respuestaPeticion, "ImporteOriginal", data.getOriginalAmount());
			respuestaPeticion = RedCLSiTPVPCUtils.addValueToXMLiTPVPCResponse(respuestaPeticion, "MonedaOriginal", data.getOriginalCurrency());
			respuestaPeticion = RedCLSiTPVPCUtils.addValueToXMLiTPVPCResponse(respuestaPeticion, "ImporteDivisa", data.getCurrencyChangeAmount());
			respuestaPeticion = RedCLSiTPVPCUtils.addValueToXMLiTPVPCResponse(respuestaPeticion, "ImporteDivisa", data.getImporteEnDivisa());
			respuestaPeticion = RedCLSiTPVPCUtils.addValueToXMLiTPVPCResponse(respuestaPeticion, "CodigoDivisa", data.getCurrencyChangeCode());
			respuestaPeticion = RedCLSiTPVPCUtils.addValueToXMLiTPVPCResponse(respuestaPeticion, "CodigoDivisa", data.getCodISODivisa());
			respuestaPeticion = RedCLSiTPVPCUtils.addValueToXMLiTPVPCResponse(respuestaPeticion, "NombreDivisa", data.getCurrencyChangeName());
			respuestaPeticion = RedCLSiTPVPCUtils.addValueToXMLiTPVPCResponse(respuestaPeticion, "SimboloDivisa", data.getCurrencyChangeSymbol());
			respuestaPeticion = RedCLSiTPVPCUtils.addValueToXMLiTPVPCResponse(respuestaPeticion, "PorcentajeComision", data.getPercentageCommission());
			if (data.getPercentageCommission() == null) {
				respuestaPeticion = RedCLSiTPVPCUtils.addValueToXMLiTPVPCResponse(respuestaPeticion, "PocentajeComision", data.getPercentageCommission());
			}
			respuestaPeticion = RedCLSiTPVPCUtils.addValueToXMLiTPVPCResponse(respuestaPeticion, "TasaDivisaConComision", data.getCurrencyRateWithCommission());
			respuestaPeticion = RedCLSiTPVPCUtils.addValueToXMLiTPVPCResponse(respuestaPeticion, "TasaDivisaSinComision", data.getCurrencyRateWithOutCommission());
			respuestaPeticion = RedCLSiTPVPCUtils.addValueToXMLiTPVPCResponse(respuestaPeticion, "NombreEntTermAct", data.getNameEntTermAct());
			if (data.getDecTasaConversion() != null) {
				respuestaPeticion = RedCLSiTPVPCUtils.addValueToXMLiTPVPCResponse(respuestaPeticion, "DecTasaDivisa", data.getDecTasaConversion() + "");
			}
			if (data.getBanco() != null) {
				respuestaPeticion = RedCLSiTPVPCUtils.addValueToXMLiTPVPCResponse(respuestaPeticion, "Banco", data.getBanco());
			}
			if (data.getDiferencialCambio() != null) {
				respuestaPeticion = RedCLSiTPVPCUtils.addValueToXMLiTPVPCResponse(respuestaPeticion, "DiferencialCambio", data.getDiferencialCambio());
			}
			if (data.getTasaConversion() != null) {
				respuestaPeticion = RedCLSiTPVPCUtils.addValueToXMLiTPVPCResponse(respuestaPeticion, "TasaDivisaSinComision", data.getTasaConversion());
			}
			if (data.getFechaValidezCambio() != null) {
				respuestaPeticion = RedCLSiTPVPCUtils.addValueToXMLiTPVPCResponse(respuestaPeticion, "FechaValidezCambio", data.getFechaValidezCambio());
			}
			// PorcentajeECB is added only when true, so a false flag leaves no element.
			if (data.isPorcentajeECB()) {
				respuestaPeticion = RedCLSiTPVPCUtils.addValueToXMLiTPVPCResponse(respuestaPeticion, "PorcentajeECB", data.isPorcentajeECB() + "");
			}
		} catch (RedCLSProcesoErroneoException e) {
		}

		return respuestaPeticion;
	}

	/**
	 * Every service call goes through here. Without network it raises 1004 before sending. For PUP
	 * version 16 outside environments 2, 4 and 7, a request sent without a session id adopts the
	 * IdSesion of the answer for later requests.
	 */
	private String sendiTPVPCRequest(String tipoOperacion, String variableEnvio, String mensajeEnvio, String idSesion) throws RedCLSProcesoErroneoException {
		String bOut = "";

		if (!RedCLSiTPVPCUtils.isConnected(pinPadInterface.getContext())) {
			throw new RedCLSProcesoErroneoException("No existe conectividad.", 1004);
		}

		try {
			bOut = tpvpcConnection.peticioniTPVPC(tipoOperacion, variableEnvio, mensajeEnvio, idSesion);

			// Without a session id, the one in the response is kept
			if (pinPadConnection.getConfigurationPinPad().getPupVersion() == 16 &&
					RedCLSConfigurationLibrary.getiEntorno() != 2 &&
					RedCLSConfigurationLibrary.getiEntorno() != 7 &&
					RedCLSConfigurationLibrary.getiEntorno() != 4 &&
					(idSesion == null || idSesion.equals(""))) {
				String idSesionString = RedCLSXmlParser.parserCampoRespuesta(bOut, "IdSesion");
				if (idSesionString != null && !idSesionString.equals("")) {
					Log.d("mPOSLog", "NohaySession y la coge del xml: " + idSesionString);
					tpvpcGenerator.setIdSesion(idSesionString);
				}
			}
		} catch (RedCLSProcesoErroneoException e) {
			// When the error comes from peticioniTPVPC itself, bOut is still empty, so the
			// "denegada" test does not stop the annulment attempt; the annulment's own error, if
			// any, replaces the 1010.
			if (e.getErrorCode() == 1010 && !bOut.toLowerCase(Locale.ROOT).contains("denegada")) {
				annulIfAuthorized();
				throw new RedCLSProcesoErroneoException("" + e.getMessage(), 1010);
			} else {
				throw e;
			}
		}

		return bOut;
	}

	/**
	 * Handles a 0010 (magnetic stripe) operation. The PinPad flow is closed with 0020 value 1, and
	 * the next step depends on Accion: 0 returns the answer, 21 is a deferred payment, 8 a plain
	 * second request, 9 a DCC choice on the PinPad, 11 a DCC choice by the app, 12 the 0050/0060
	 * exchange. An answer without a numeric Accion raises 1010 as "Codigo: Descripcion".
	 */
	private String processBandaResponse(byte[] msg, RedCLSOperativeWithCardData data) throws RedCLSProcesoErroneoException {
		String respuestaPeticion = sendiTPVPCRequest("trataOperacionPinPad", "datosOperXML",
				tpvpcGenerator.MSG_iTPVPC_0100_0200_0010_0102_0060(null, RedCLSPupUtils.recuperaMsgSinCabeceras(msg), data, data.getTipoPago(), currency, null),
				tpvpcGenerator.getIdSesion());

		LogWrapper.info(logTag + " lectura banda", "respuestaiTPVPC0010:" + respuestaPeticion);

		if (respuestaPeticion.contains("Accion")) {
			String accionAux = RedCLSXmlParser.parserCampoRespuesta(respuestaPeticion, "Accion");
			if (accionAux != null && !accionAux.equals("") && RedCLSiTPVPCUtils.isNumeric(accionAux)) {
				int accion = Integer.parseInt(accionAux);
				byte[] msg20;
				String respuestaPeticion2;

				switch (accion) {
				case 0:
					msg20 = RedCLSPupGenerationManager.MSG0020(pinPadConnection.getConfigurationPinPad(), 1, "");
					pinPadConnection.sendMessage(msg20);
					return respuestaPeticion;

				case 21: {
					String codigoAp;
					// Type 2 marks the deferred payment as coming from a stripe read; the same
					// hasDeferPaymentCode test as in processDeferPayment applies.
					RedCLSDeferPaymentData deferPayment = new RedCLSDeferPaymentData(respuestaPeticion, 2);
					codigoAp = pinPadInterface.selectionDeferPayment(deferPayment);

					// if the cod of diffeered payment is not matching the responded ones, it will be cancelled.
					if (deferPayment.hasDeferPaymentCode(codigoAp)) {
						throw new RedCLSProcesoErroneoException("Se ha recibido un codigo de aplazamiento: " + codigoAp + " el cual no esta entre los posibles.", 1026);
					}

					String strLlamadaSoap = tpvpcGenerator.MSG_iTPVPC_0020_0100_0210_deferPayment(21, RedCLSPupUtils.recuperaMsgSinCabeceras(msg), data, data.getTipoPago(),
							currency, codigoAp);
					respuestaPeticion2 = sendiTPVPCRequest("trataOperacionPinPad", "datosOperXML", strLlamadaSoap, tpvpcGenerator.getIdSesion());
					// Answer with MSG0020 to close 0010 tx
					msg20 = RedCLSPupGenerationManager.MSG0020(pinPadConnection.getConfigurationPinPad(), 1, "");
					pinPadConnection.sendMessage(msg20);

					LogWrapper.info(logTag, "respuestaiTPVPC0010_21:" + respuestaPeticion2);

					if (RedCLSXmlParser.parserCampoRespuesta(respuestaPeticion2, "Accion").equals("17")) {
						sendDisplayMsg0080(respuestaPeticion2, msg, data);
					} else if (RedCLSXmlParser.parserCampoRespuesta(respuestaPeticion2, "Accion").equals("10")) {
						if (respuestaPeticion2.contains("DatosVisor")) {
							visorMessage = RedCLSXmlParser.parserCampoRespuesta(respuestaPeticion2, "MensajeSalida");
						}
					}

					return processSignatureResponse(respuestaPeticion2, data);
				}

				case 8: {
					msg20 = RedCLSPupGenerationManager.MSG0020(pinPadConnection.getConfigurationPinPad(), 1, "");
					pinPadConnection.sendMessage(msg20);

					String strLlamadaSoap = tpvpcGenerator.MSG_iTPVPC_0100_0200_0010_0102_0060(accion, RedCLSPupUtils.recuperaMsgSinCabeceras(msg), data, data.getTipoPago(), currency,
							null);
					respuestaPeticion2 = sendiTPVPCRequest("trataOperacionPinPad", "datosOperXML", strLlamadaSoap, tpvpcGenerator.getIdSesion());

					Log.i(logTag, "Envio 0010 con acción 8");
					LogWrapper.info(logTag, "respuestaiTPVPC0010_8:" + respuestaPeticion2);

					if (Objects.requireNonNull(RedCLSXmlParser.parserCampoRespuesta(respuestaPeticion2, "Accion")).equals("17")) {
						sendDisplayMsg0080(respuestaPeticion2, msg, data);
					} else if (Objects.requireNonNull(RedCLSXmlParser.parserCampoRespuesta(respuestaPeticion2, "Accion")).equals("10")) {
						if (respuestaPeticion2.contains("DatosVisor")) {
							visorMessage = RedCLSXmlParser.parserCampoRespuesta(respuestaPeticion2, "MensajeSalida");
						}
					}

					return processSignatureResponse(respuestaPeticion2, data);
				}

				case 9: {
					byte[] msg1002 = RedCLSPupGenerationManager.MSG1002(pinPadConnection.getConfigurationPinPad(),
							RedCLSiTPVPCUtils.hexToString(RedCLSXmlParser.parserCampoRespuesta(respuestaPeticion, "MsgPinPad")));
					expectedMsgIds.clear();
					expectedMsgIds.add(1012);
					byte[] msg1012 = sendAndReadExpected(msg1002, expectedMsgIds);
					String operationResult2 = RedCLSPupProcessingManager.responseProcess(pinPadConnection.getConfigurationPinPad(), msg1012);
					boolean respuestaPeticion3;

					if (parseSelectionResult(operationResult2) == 1) {
						respuestaPeticion3 = true;
					} else {
						respuestaPeticion3 = false;
					}

					msg20 = RedCLSPupGenerationManager.MSG0020(pinPadConnection.getConfigurationPinPad(), 1, "");
					pinPadConnection.sendMessage(msg20);

					// The PinPad made the choice, so fillDccSelection is called with false and
					// only fills dccData.
					fillDccSelection(respuestaPeticion, false);

					String strLlamadaSoap = tpvpcGenerator.MSG_iTPVPC_0200_0100_0010_monedaTitular(
							9, RedCLSPupUtils.recuperaMsgSinCabeceras(msg), data, data.getTipoPago(),
							currency, "" + respuestaPeticion3, dccData);
					respuestaPeticion2 = sendiTPVPCRequest("trataOperacionPinPad", "datosOperXML",
							strLlamadaSoap, tpvpcGenerator.getIdSesion());

					if (!respuestaPeticion3)
						dccData = null;
					respuestaPeticion2 = addDccValues(respuestaPeticion2, dccData);

					if (respuestaPeticion2 != null) {
						if (RedCLSXmlParser.parserCampoRespuesta(respuestaPeticion2, "Accion").equals("17")) {
							sendDisplayMsg0080(respuestaPeticion2, msg, data);
						} else if (RedCLSXmlParser.parserCampoRespuesta(respuestaPeticion2, "Accion").equals("10")) {
							if (respuestaPeticion2.contains("DatosVisor")) {
								visorMessage = RedCLSXmlParser.parserCampoRespuesta(respuestaPeticion2, "MensajeSalida");
							}
						}
					}

					return processSignatureResponse(respuestaPeticion2, data);
				}

				case 11: {
					msg20 = RedCLSPupGenerationManager.MSG0020(pinPadConnection.getConfigurationPinPad(), 1, "");
					pinPadConnection.sendMessage(msg20);

					String monedaTitular = fillDccSelection(respuestaPeticion, true);

					String strLlamadaSoap = tpvpcGenerator.MSG_iTPVPC_0200_0100_0010_monedaTitular(
							accion, RedCLSPupUtils.recuperaMsgSinCabeceras(msg), data, data.getTipoPago(),
							currency, monedaTitular, dccData);
					respuestaPeticion2 = sendiTPVPCRequest("trataOperacionPinPad", "datosOperXML",
							strLlamadaSoap, tpvpcGenerator.getIdSesion());

					// Only this branch copies the transaction state from the final answer itself,
					// before the DCC values are added.
					rtsId = RedCLSXmlParser.parserCampoRespuesta(respuestaPeticion2, "IdentificadorRTS");
					orderId = RedCLSXmlParser.parserCampoRespuesta(respuestaPeticion2, "Pedido");
					transactionState = RedCLSXmlParser.parserCampoRespuesta(respuestaPeticion2, "estado");
					transactionResult = RedCLSXmlParser.parserCampoRespuesta(respuestaPeticion2, "resultado");
					if (monedaTitular.equals("false")) {
						dccData = null;
					}
					respuestaPeticion2 = addDccValues(respuestaPeticion2, dccData);

					if (RedCLSXmlParser.parserCampoRespuesta(respuestaPeticion2, "Accion").equals("17")) {
						sendDisplayMsg0080(respuestaPeticion2, msg, data);
					} else if (RedCLSXmlParser.parserCampoRespuesta(respuestaPeticion2, "Accion").equals("10")) {
						if (respuestaPeticion2.contains("DatosVisor")) {
							visorMessage = RedCLSXmlParser.parserCampoRespuesta(respuestaPeticion2, "MensajeSalida");
						}
					}

					return processSignatureResponse(respuestaPeticion2, data);
				}

				case 12: {
					msg20 = RedCLSPupGenerationManager.MSG0020(pinPadConnection.getConfigurationPinPad(), 1, "");
					pinPadConnection.sendMessage(msg20);
					// Without EnvRespPinPad true, no PinPad exchange follows and the first answer
					// is returned.
					String envResp = RedCLSXmlParser.parserCampoRespuesta(respuestaPeticion, "EnvRespPinPad");
					if (envResp != null && envResp.equals("true")) {
						respuestaPeticion2 = exchangeMsg0050(respuestaPeticion, accion, data);

						// Send the received value in the visor so that it can be processed in the PinPad
						String accionAux2 = RedCLSXmlParser.parserCampoRespuesta(respuestaPeticion2, "Accion");
						if (accionAux2 != null && accionAux2.equals("17")) {
							sendDisplayMsg0080(respuestaPeticion2, msg, data);
						} else if (accionAux2 != null && accionAux2.equals("10")) {
							if (respuestaPeticion2.contains("DatosVisor")) {
								visorMessage = RedCLSXmlParser.parserCampoRespuesta(respuestaPeticion2, "MensajeSalida");
							}
						}

						return processSignatureResponse(respuestaPeticion2, data);
					}
					return respuestaPeticion;
				}

				default:
					try {
						setPinPadIdle();
					} catch (RedCLSProcesoErroneoException ex) {
						Log.w(logTag, "Can't put PinPad down");
					}
					return respuestaPeticion;
				}
			}
		}
		String datoRespuesta = RedCLSXmlParser.parserCampoRespuesta(respuestaPeticion, "Descripcion");
		String codigoRespuesta = RedCLSXmlParser.parserCampoRespuesta(respuestaPeticion, "Codigo");
		throw new RedCLSProcesoErroneoException(codigoRespuesta + ": " + datoRespuesta, 1010);
	}

	/**
	 * File name: FUC, terminal with width 2, reverse PUP version with width 3, the time as
	 * yyMMddHHmm, then ".txt". The stamp has minute precision, so files started in the same minute
	 * share a name.
	 */
	private String buildOfflineFileName() {
		String hourAndDay;
		SimpleDateFormat calendar; // file name date format
		Date fechaFichero;
		String licToWrite;
		int echoVersion;

		echoVersion = pinPadConnection.getConfigurationPinPad().getReversePupVersion();

		calendar = new SimpleDateFormat("yyMMddHHmm", Locale.getDefault());
		fechaFichero = new Date();
		hourAndDay = calendar.format(fechaFichero);
		licToWrite = terminalData.getFuc()
				+ RedCLSPupUtils.completarCerosIzquierda(terminalData.getTerminal(), 2)
				+ RedCLSPupUtils.completarCerosIzquierda(String.valueOf(echoVersion), 3)
				+ hourAndDay + ".txt";

		return licToWrite;
	}

	/**
	 * Returns the next ONA number of the offline records, kept in the preferences.
	 * @return String
	 */
	private String nextOnaNumber() {
		// Stored value: add 1, wrap to 0 once above 500000 (500000 itself is kept), and store it
		// with width 6. First use: a random non-negative value below 500000. Example: stored
		// "500000" gives 500001, which wraps to 0.
		LTPreferences ltPreferences = LTPreferences.getInstance(pinPadInterface.getContext());

		String onaFile = ltPreferences.getONA();

		if (onaFile != null) { // ONA already stored
			onaFile = ltPreferences.getONA();
			int onaInt = Integer.parseInt(onaFile) + 1;
			if (onaInt > 500000) {
				onaInt = 0;
			}
			onaFile = "" + onaInt;
			onaFile = RedCLSPupUtils.completarCerosIzquierda(onaFile, 6);
			ltPreferences.saveONA(onaFile);
		} else { // first ONA is random
			Random oRandom = new Random();
			int numAleatorio = oRandom.nextInt();
			// if it is Negative, we change sign
			if (numAleatorio < 0) {
				numAleatorio = numAleatorio * -1;
			}
			onaFile = "" + (numAleatorio % 500000 + 0);
			onaFile = RedCLSPupUtils.completarCerosIzquierda(onaFile, 6);
			ltPreferences.saveONA(onaFile);
			Log.e("Num aleatorio generado", onaFile);
		}

		return onaFile;
	}

	/**
	 * Without a pending visorMessage, it builds 0070 from the answer's MsgPinPad; with one, it
	 * sends the given bytes as they are. In both cases it expects 0080 and then clears
	 * visorMessage. Errors are only printed, so a failed display never fails the operation.
	 */
	private void sendDisplayMsg0080(String respuestaPeticion, byte[] msg, RedCLSOperativeWithCardData data) {
		/* Send Display Message 0080 to finish the signature */
		try {
			String msgPinPad;
			byte[] msgVisualFinp;
			byte[] msg70;

			if (visorMessage == null) {
				String msgPinPadAux;
				msgPinPadAux = RedCLSXmlParser.parserCampoRespuesta(respuestaPeticion, "MsgPinPad");
				msgPinPad = RedCLSiTPVPCUtils.hexToString(Objects.requireNonNull(msgPinPadAux));
				msg70 = RedCLSPupGenerationManager.MSG0070(pinPadConnection.getConfigurationPinPad(), msgPinPad);
			} else {
				msg70 = msg;
			}

			expectedMsgIds.clear();
			expectedMsgIds.add(80);
			msgVisualFinp = sendAndReadExpected(msg70, expectedMsgIds);
			String msgVisualFinpHex = RedCLSiTPVPCUtils.asciiToHex(RedCLSPupUtils.recuperaMsgSinCabeceras(msgVisualFinp));
			Log.d("MSG0080", msgVisualFinpHex);
			visorMessage = null;
		} catch (RedCLSProcesoErroneoException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unregister receivers, puts the PinPad idle and closes the connection. This method must always be called at the end of an operation.
	 */
	public RedCLSCloseConnectionPinPadResponse cerrarConexiones() {
		// Unregistering and the idle message share one try, so a second call, such as the
		// receiver's after an explicit close, fails at unregistering and skips the idle message.
		// The connection is still closed in finally. Status is set to 0 even when the idle step
		// failed, and dropping the generator means inicializarPinPad must run again before another
		// operation.
		RedCLSCloseConnectionPinPadResponse response = null;
		try {
			// unregister receiver
			this.pinPadInterface.getContext().unregisterReceiver(connectionReceiver);

			setPinPadIdle();
		} catch (RedCLSProcesoErroneoException ex) {
			response = new RedCLSCloseConnectionPinPadResponse(ex);
		} catch (Exception e) {
			Log.e("Exception closing connection", "" + e.getMessage());
		} finally {
			if (pinPadConnection != null) {
				pinPadConnection.closeConnection();
			}
		}

		if (response == null) {
			response = new RedCLSCloseConnectionPinPadResponse(Integer.toString(0));
		} else {
			// The connection is closed even when the PinPad could not be put idle
			response.setStatus(0);
		}

		// We delete the last operation code.
		tpvpcGenerator = null;
		clearTransactionState();

		Log.e("close response", response.toString());
		return response;
	}

	/**
	 * Opens the device link and then the service connection. A failure building the service
	 * connection is only logged, leaving tpvpcConnection unset, and inicializarPinPad then fails
	 * when it attaches the generator.
	 */
	public void connectWithPinPad() {
		this.pinPadConnection.connectWithDevice();
		try {
			tpvpcConnection = new RedCLSiTPVPCConection(ServiceUrls.iTpvpcUrl().toString(), ServiceUrls.namespaceUrl().toString());
		} catch (RedCLSProcesoErroneoException e) {
			Log.e(logTag, e.getMsgReturn());
		}
	}

	/**
	 * Refund without reference to the original operation: the card is read in the PinPad
	 * and the refund is requested with the PinPad data.
	 *
	 * @param amount The amount of the refund.
	 * @param order The order to be referenced with the operation.
	 */
	public RedCLSRefundResponse devolucionSinOriginal(double amount, String order) {
		// Sends 1001 with type 1 and the amount in cents, expects 1011, and on estadolectura 0
		// reads the 0300 tracks. The refund request is built from those tracks plus PinPad data
		// from the 2010 message. Values 1, 2, 3 and 9 raise 1009 with their reasons; any other
		// value ends with the generic 1008.
		if (tpvpcGenerator == null) {
			return new RedCLSRefundResponse(RedCLSErrorCodes.getExceptionFromCode(1013, "Pinpad no inicializado"));
		}

		try {
			String sLecturaPista2;
			String sResp1011;

			// Convert amount to cents
			int amountCents = (int) (100.0 * amount);

			byte[] msg1001 = RedCLSPupGenerationManager.MSG1001(pinPadConnection.getConfigurationPinPad(), 1, "" + amountCents, "");

			expectedMsgIds.clear();
			expectedMsgIds.add(1011);
			byte[] msg1011 = sendAndReadExpected(msg1001, expectedMsgIds);

			sResp1011 = RedCLSPupProcessingManager.responseProcess(pinPadConnection.getConfigurationPinPad(), msg1011);

			if (parseMsgId(sResp1011) == 1011) {
				sLecturaPista2 = Objects.requireNonNull(RedCLSXmlParser.parserCampoRespuesta(sResp1011, "estadolectura"));
				if (!RedCLSiTPVPCUtils.isNumeric(sLecturaPista2)) {
					throw new RedCLSProcesoErroneoException("Mensaje recibido (" + parseMsgId(sResp1011) + ") no esperado, se esperaba un 1010", 1009);
				}
				switch (Integer.parseInt(sLecturaPista2)) {
				case 0: { // OK

					// Read the tracks block
					(expectedMsgIds = new ArrayList<>()).clear();
					expectedMsgIds.add(300);
					byte[] msg0300 = readExpectedResponse(expectedMsgIds);

					String sRespuesta = RedCLSPupProcessingManager.responseProcess(pinPadConnection.getConfigurationPinPad(), msg0300);

					if (parseMsgId(sRespuesta) != 300) {
						throw new RedCLSProcesoErroneoException("RedCLSOperativa: Se ha recibido por parte del PinPad MENSAJE INCORRECTO", 1009);
					}

					// Other PUP versions leave the state at 0, so their track block is treated as
					// a valid read.
					int iTagEstado = 0; // only PUP 8.1 sends the state
					if (pinPadConnection.getConfigurationPinPad().getPupVersion() == 184) {
						iTagEstado = Integer.parseInt(Objects.requireNonNull(RedCLSXmlParser.parserCampoRespuesta(sRespuesta, "estado")));
					}

					if (iTagEstado == 1) {
						return new RedCLSRefundResponse(new RedCLSProcesoErroneoException("Tarjeta no válida", 1024));
					} else if (iTagEstado == 2) {
						return new RedCLSRefundResponse(new RedCLSProcesoErroneoException("0300 - Operación cancelada", 1005));
					}

					// Send ACK 0310 to the pinpad
					byte[] msg0310 = RedCLSPupGenerationManager.MSG0310(pinPadConnection.getConfigurationPinPad(), 1, "");
					pinPadConnection.sendMessage(msg0310);

					int pupVersion = pinPadConnection.getConfigurationPinPad().getPupVersion();
					// PUP 184 is sent as version code 18; other versions go as they are, for
					// example 171.
					int pupVersionCode = pupVersion == 184 ? 18 : pupVersion;

					// PinPad data from the 2010 init message
					String sNumSerie = RedCLSXmlParser.parserCampoRespuesta(pinPadInfoMsg, "numserie");
					String sFabricante = RedCLSXmlParser.parserCampoRespuesta(pinPadInfoMsg, "fabricante");
					String sIndClaveDePista = RedCLSXmlParser.parserCampoRespuesta(pinPadInfoMsg, "clavepista");

					// Get hex representation of the tracks
					String sPistaHEX = RedCLSiTPVPCUtils.asciiToHex(RedCLSPupUtils.recuperaMsgSinCabeceras(msg0300));

					new RedCLSRefundManager();

					// Create a transaction object
					RedCLSTransactionData transactionData = new RedCLSTransactionData();
					transactionData.setAmount(amount);
					transactionData.setInvoice(order);

					// Concatenated in this order: serial number, manufacturer, track key
					// indicator, "02", PUP version code and the hex track block.
					String sDatos2010_0300 = sNumSerie + sFabricante + sIndClaveDePista + "02" + pupVersionCode + sPistaHEX;

					RedCLSRefundData credits = new RedCLSRefundData(terminalData, transactionData, sDatos2010_0300);

					// Call to the refund method
					return RedCLSRefundManager.peticionDevolucionSinOriginal(
							this.pinPadInterface.getContext(), credits);
				}
				case 1:
					throw new RedCLSProcesoErroneoException("RedCLSOperativa: Se ha recibido por parte del PinPad MENSAJE INCORRECTO", 1009);
				case 2:
					throw new RedCLSProcesoErroneoException("RedCLSOperativa: Se ha recibido por parte del PinPad IMPORTE INCORRECTO", 1009);
				case 3:
					throw new RedCLSProcesoErroneoException("RedCLSOperativa: El PinPad no ha sido inicializado.", 1009);
				case 9:
					throw new RedCLSProcesoErroneoException("RedCLSOperativa: Pinpad no operativo", 1009);
				default:
					break;
				}
			}
		} catch (RedCLSProcesoErroneoException ex) {
			return new RedCLSRefundResponse(ex);
		}

		return new RedCLSRefundResponse(RedCLSErrorCodes.getExceptionFromCode(1008, "No se ha podido realizar la devolución"));
	}

	/**
	 * Reads and identifies a private card in the PinPad.
	 *
	 * @param iTipoIdent
	 *            The type of identification sent to the PinPad.
	 * @param data
	 *            The operation data.
	 */
	public RedCLSReadPrivateCardResponse identificacionTarjetaPrivada(int iTipoIdent, RedCLSOperativeWithCardData data) {
		// Sends 1003 with the identification type, expects 1013, and on estadolectura 0 reads the
		// 0320 card block. It acknowledges with 0330 and puts the PinPad idle. Unencrypted cards
		// with bin 600833 return their tracks directly; other cards send the block to the service
		// and return its Pista1 and Pista2. Estadolectura 2 and unknown values end with the final
		// 1024.
		if (tpvpcGenerator == null) {
			return new RedCLSReadPrivateCardResponse(RedCLSErrorCodes.getExceptionFromCode(1013, "Pinpad no inicializado"));
		}

		// Send MSG 1003
		try {
			String sLecturaPista2;
			String sResp1013;

			byte[] msg1003 = RedCLSPupGenerationManager.MSG1003(pinPadConnection.getConfigurationPinPad(), data.getProprietaryData(), iTipoIdent, null);

			expectedMsgIds.clear();
			expectedMsgIds.add(1013);
			byte[] msg1013 = sendAndReadExpected(msg1003, expectedMsgIds);

			sResp1013 = RedCLSPupProcessingManager.responseProcess(pinPadConnection.getConfigurationPinPad(), msg1013);

			if (parseMsgId(sResp1013) != 1013) {
				throw new RedCLSProcesoErroneoException("Mensaje recibido (" + parseMsgId(sResp1013) + ") no esperado, se esperaba un 1010", 1009);
			}

			sLecturaPista2 = Objects.requireNonNull(RedCLSXmlParser.parserCampoRespuesta(sResp1013, "estadolectura"));

			if (RedCLSiTPVPCUtils.isNumeric(sLecturaPista2)) {
				switch (Integer.parseInt(sLecturaPista2)) {
				case 0: {
					ArrayList<Integer> expected = new ArrayList<Integer>();
					expected.clear();
					expected.add(320);

					byte[] msg320 = readExpectedResponse(expected);

					String sRespuesta2 = RedCLSPupProcessingManager.responseProcess(pinPadConnection.getConfigurationPinPad(), msg320);

					// A 0320 read that parses to another id breaks out of the switch and ends in
					// the final "Tarjeta no válida" error.
					if (parseMsgId(sRespuesta2) == 320) {
						int iTagEstado = Integer.parseInt(Objects.requireNonNull(RedCLSXmlParser.parserCampoRespuesta(sRespuesta2, "estado")));

						if (iTagEstado == 1) {
							return new RedCLSReadPrivateCardResponse(new RedCLSProcesoErroneoException("Tarjeta no válida", 1024));
						} else if (iTagEstado == 2) {
							return new RedCLSReadPrivateCardResponse(new RedCLSProcesoErroneoException("LecturaPrivada - Operación cancelada", 1005));
						}

						// Send ACK 0330
						byte[] msg0330 = RedCLSPupGenerationManager.MSG0330(pinPadConnection.getConfigurationPinPad(), 1, "");
						pinPadConnection.sendMessage(msg0330);

						int iCifrado = Integer.parseInt(Objects.requireNonNull(RedCLSXmlParser.parserCampoRespuesta(sRespuesta2, "cifrado")));
						String sIxPAN = Objects.requireNonNull(RedCLSXmlParser.parserCampoRespuesta(sRespuesta2, "bin"));

						try {
							setPinPadIdle();
						} catch (RedCLSProcesoErroneoException ex) {
							Log.w(logTag, "Can't put PinPad down");
						}

						// These tracks get ECI "099" and are returned without any service request.
						// Capture modes 1 and 4 are rejected with 1024.
						if (iCifrado == 0 && sIxPAN.equals("600833")) {
							// Not encrypted card with the special bin: the tracks are read directly
							String sLecturaTarjeta_sPista1 = RedCLSXmlParser.parserCampoRespuesta(sRespuesta2, "pista1");
							String sLecturaTarjeta_sPista2 = RedCLSXmlParser.parserCampoRespuesta(sRespuesta2, "pista2");
							String cardReader = RedCLSXmlParser.parserCampoRespuesta(sRespuesta2, "tipotarjeta");

							if (!Objects.requireNonNull(cardReader).equalsIgnoreCase("1") && !cardReader.equalsIgnoreCase("4")) {
								return new RedCLSReadPrivateCardResponse("099", sLecturaTarjeta_sPista1, sLecturaTarjeta_sPista2, true, false);
							}

							return new RedCLSReadPrivateCardResponse(new RedCLSProcesoErroneoException("Modo de captura de tarjeta no válido", 1024));
						}

						String trataOperacionPinPadResponse = sendiTPVPCRequest("trataOperacionPinPad", "datosOperXML", tpvpcGenerator.MSG_iTPVPC_0300(RedCLSPupUtils.recuperaMsgSinCabeceras(msg320)), tpvpcGenerator.getIdSesion());

						// Without Pista2 in the service answer, the card counts as invalid (1024).
						if (trataOperacionPinPadResponse.contains("Pista2")) {
							String pista1 = "";
							String pista2 = "";
							pista1 += RedCLSXmlParser.parserCampoRespuesta(trataOperacionPinPadResponse, "Pista1");
							pista2 += RedCLSXmlParser.parserCampoRespuesta(trataOperacionPinPadResponse, "Pista2");
							String ECI = RedCLSXmlParser.parserCampoRespuesta(trataOperacionPinPadResponse, "TarjetaPrivadaECI");
							return new RedCLSReadPrivateCardResponse(ECI, pista1, pista2, true, true);
						}

						return new RedCLSReadPrivateCardResponse(new RedCLSProcesoErroneoException("Tarjeta no válida", 1024));
					}
					break;
				}
				case 1:
					return new RedCLSReadPrivateCardResponse(new RedCLSProcesoErroneoException("Se ha recibido por parte del PinPad MENSAJE INCORRECTO", 1009));
				case 3:
					return new RedCLSReadPrivateCardResponse(new RedCLSProcesoErroneoException("RedCLSOperativa: El PinPad no ha sido inicializado.", 1009));
				case 9:
					return new RedCLSReadPrivateCardResponse(new RedCLSProcesoErroneoException("RedCLSOperativa: Pinpad no operativo", 1009));
				default:
					break;
				}
			}
		} catch (RedCLSProcesoErroneoException ex) {
			return new RedCLSReadPrivateCardResponse(ex);
		}

		return new RedCLSReadPrivateCardResponse(new RedCLSProcesoErroneoException("Tarjeta no válida", 1024));
	}

	/**
	 * Runs up to three rounds of 2000/2010 followed by validaConfiguracionPinPad. Accion 1 ends
	 * successfully; 2 loads parameters and starts over; 3 updates the keys and repeats the round;
	 * 4 downloads new software; 99 and unusable answers map to error statuses. Errors 33 and 1009
	 * end at once, and other errors put the PinPad idle and retry. After the third round the
	 * result is 1018.
	 */
	public RedCLSInitPinPadResponse inicializarPinPad() {
		byte[] msg2000;
		String contenidoMsg;
		RedCLSInitPinPadResponse response = new RedCLSInitPinPadResponse();

		if (!ServiceUrls.validateTerminal(terminalData, 2, "100101", response)) {
			return response;
		}
		try {
			msg2000 = RedCLSPupGenerationManager.MSG2000(pinPadConnection.getConfigurationPinPad(), "");
		} catch (RedCLSProcesoErroneoException ex) {
			return new RedCLSInitPinPadResponse(ex);
		}

		int attempt;
		String info2010 = null;

		// Every continue still increments attempt, so a round that re-sends 2000 uses up one of
		// the three rounds.
		for (attempt = 0; (info2010 == null) && (attempt < 3); attempt++) {
			try {
				String idSesion = null;
				if (this.tpvpcGenerator != null) {
					idSesion = tpvpcGenerator.getIdSesion();
				}

				// Set the list of expected messages.
				expectedMsgIds.clear();
				expectedMsgIds.add(2010);
				byte[] msg2010 = sendAndReadExpected(msg2000, expectedMsgIds);

				contenidoMsg = RedCLSPupUtils.recuperaMsgSinCabeceras(msg2010);
				// initMsg keeps the raw headerless 2010 body, which becomes the first record of
				// every offline file.
				initMsg = contenidoMsg;

				// The PUP version is taken from the data block of the 2010 message
				if (contenidoMsg.length() > 59 && (contenidoMsg.substring(56, 59)).equalsIgnoreCase("171")) {
					pinPadConnection.getConfigurationPinPad().setPupVersion(171);
				} else if (contenidoMsg.length() > 59 && (contenidoMsg.substring(56, 59)).equalsIgnoreCase("184")) {
					pinPadConnection.getConfigurationPinPad().setPupVersion(184);
				} else if (contenidoMsg.length() > 44 && contenidoMsg.charAt(42) == '0' && contenidoMsg.charAt(43) == '0') {
					pinPadConnection.getConfigurationPinPad().setPupVersion(16);
				}

				info2010 = RedCLSPupProcessingManager.responseProcess(pinPadConnection.getConfigurationPinPad(), msg2010);

				pinPadInfoMsg = info2010;

				if (info2010 == null || Integer.parseInt(Objects.requireNonNull(RedCLSXmlParser.parserCampoRespuesta(info2010, "id"))) != 2010) {
					continue;
				}

				// The PinPad's buffer size limits the block size of the fractionated software
				// download.
				pinPadConnection.getConfigurationPinPad().setSizeBufferPinPad(Integer.parseInt(Objects.requireNonNull(RedCLSXmlParser.parserCampoRespuesta(info2010, "buffer"))));

				/* Save PUP version only when it was not decided yet */
				if (pinPadConnection.getConfigurationPinPad().getPupVersion() != 184 && pinPadConnection.getConfigurationPinPad().getPupVersion() != 171) {
					pinPadConnection.getConfigurationPinPad().setPupVersion(Integer.parseInt(Objects.requireNonNull(RedCLSXmlParser.parserCampoRespuesta(info2010, "versionpup"))));
				}

				try {
					if (RedCLSiTPVPCUtils.isExternalStorageAvailable() && !RedCLSiTPVPCUtils.isExternalStorageReadOnly()) {
						offlineFile = new File(offlineDirectory.getPath(), buildOfflineFileName());
					}
				} catch (NoClassDefFoundError e) {
					Log.w("getFileName", "Cannot get filename");
				}

				String gloSoftName = RedCLSXmlParser.parserCampoRespuesta(info2010, "nombresoft");

				// The generator carries the raw 2010 body and the version name, and every later
				// request of the session is built from it.
				tpvpcGenerator = new RedCLSiTPVPCGeneration(pinPadConnection.getConfigurationPinPad().getPetitionVersion(),
						getTerminalData().getFuc(), getTerminalData().getTerminal(),
						mapPupVersionName(pinPadConnection.getConfigurationPinPad().getPupVersion()), "Msg2010",
						RedCLSPupUtils.recuperaMsgSinCabeceras(msg2010), getTerminalData().merchantKey,
						this.pinPadInterface.getContext(), getTerminalData().terminalKey, getTerminalData().getFirmaUnica(), getTerminalData().getIdTerminalE());

				// Keeps the previous session id across a repeated init, so the service sees the
				// same session.
				if (idSesion != null) tpvpcGenerator.setIdSesion(idSesion);

				tpvpcConnection.setiTPVPCGenerator(tpvpcGenerator);

				String respuestaPeticion = sendiTPVPCRequest("validaConfiguracionPinPad", "datosConfXML", tpvpcGenerator.MSG_iTPVPC_2010(null), tpvpcGenerator.getIdSesion());

				// check the action code
				String accionStr = RedCLSXmlParser.parserCampoRespuesta(respuestaPeticion, "Accion");
				if (accionStr == null || accionStr.equalsIgnoreCase("") || !(RedCLSiTPVPCUtils.isNumeric(accionStr))) {
					Log.i(logTag, "RedCLSOperativa: Accion erronea " + accionStr);

					try {
						setPinPadIdle();
					} catch (RedCLSProcesoErroneoException ex) {
						Log.w(logTag, "Can't put PinPad down");
					}
					RedCLSInitPinPadResponse returnValue;

					String codigoRespuesta = RedCLSXmlParser.parserCampoRespuesta(respuestaPeticion, "Codigo");

					// TPV-PC_EMV0006 maps to 1019, "no symmetric keys"; any other code maps to
					// 1013.
					if (codigoRespuesta != null && codigoRespuesta.equals("TPV-PC_EMV0006")) {
						returnValue = new RedCLSInitPinPadResponse(Integer.toString(1019));
						returnValue.setStatus(1019);
						returnValue.setMsgKO("Terminal no Operativo. Sin Claves Simetricas");
					} else {
						returnValue = new RedCLSInitPinPadResponse(Integer.toString(1013));
						returnValue.setStatus(1013);
					}
					return returnValue;
				}

				int accion = Integer.parseInt(accionStr);
				if (accion == 1) {
					return buildInitResponse(respuestaPeticion, info2010);
				}
				if (accion == 2) {
					Logger.writeToFile("Actualizacion parametros");
					// param load
					loadParameters(respuestaPeticion);
					// Parameter loading is followed by a full recursive init, whose result is
					// returned.
					return inicializarPinPad();
				}
				if (accion == 3) {
					// Update of the symmetric keys: 2002/2012 and 2003/2013
					Log.d(logTag, "Se inicia la actulización de claves simétricas");

					// Key update in two PinPad exchanges: 2002/2012, then 2003/2013. The 2012 and
					// 2013 answers are sent to the service, which must each time reply with
					// EnvRespPinPad true.
					String envPinPad = RedCLSXmlParser.parserCampoRespuesta(respuestaPeticion, "EnvRespPinPad");
					if (envPinPad == null || !envPinPad.equals("true")) {
						return new RedCLSInitPinPadResponse(RedCLSErrorCodes.getExceptionFromCode(1017,
								"Se esperaba \"true\" en el campo \"EnvRespPinPad\" de la respuesta WS-iTPVPC"));
					}

					String msgPinPad = RedCLSiTPVPCUtils.hexToString(Objects.requireNonNull(RedCLSXmlParser.parserCampoRespuesta(respuestaPeticion, "MsgPinPad")));
					byte[] msg2002 = RedCLSPupGenerationManager.MSG2002(pinPadConnection.getConfigurationPinPad(), msgPinPad);

					expectedMsgIds.clear();
					expectedMsgIds.add(2012);

					byte[] msg2012 = sendAndReadExpected(msg2002, expectedMsgIds);

					String xmlResponse = RedCLSPupProcessingManager.responseProcess(pinPadConnection.getConfigurationPinPad(), msg2012);

					if (parseMsgId(xmlResponse) != 2012) {
						return new RedCLSInitPinPadResponse(RedCLSErrorCodes.getExceptionFromCode(1017,
								"Se esperaba un 2012 y se ha recibido un mensaje: " + parseMsgId(xmlResponse)));
					}

					respuestaPeticion = sendiTPVPCRequest("validaConfiguracionPinPad", "datosConfXML",
							tpvpcGenerator.MSG_iTPVPC_2012_2013(3, RedCLSPupUtils.recuperaMsgSinCabeceras(msg2012)),
							tpvpcGenerator.getIdSesion());

					envPinPad = RedCLSXmlParser.parserCampoRespuesta(respuestaPeticion, "EnvRespPinPad");
					if (envPinPad == null || !envPinPad.equals("true")) {
						return new RedCLSInitPinPadResponse(RedCLSErrorCodes.getExceptionFromCode(1017,
								"Error en la carga de claves"));
					}

					String kdm = RedCLSiTPVPCUtils.hexToString(Objects.requireNonNull(RedCLSXmlParser.parserCampoRespuesta(respuestaPeticion, "MsgPinPad")));
					byte[] msg2003 = RedCLSPupGenerationManager.MSG2003(pinPadConnection.getConfigurationPinPad(), kdm);
					expectedMsgIds.clear();
					expectedMsgIds.add(2013);
					byte[] msg2013 = sendAndReadExpected(msg2003, expectedMsgIds);

					xmlResponse = RedCLSPupProcessingManager.responseProcess(pinPadConnection.getConfigurationPinPad(), msg2013);

					String respuestaPeticion2 = sendiTPVPCRequest(
							"validaConfiguracionPinPad",
							"datosConfXML",
							tpvpcGenerator.MSG_iTPVPC_2012_2013(3, RedCLSPupUtils.recuperaMsgSinCabeceras(msg2013)),
							tpvpcGenerator.getIdSesion());

					String indicadorProcesoS = RedCLSXmlParser.parserCampoRespuesta(xmlResponse, "indicadorproceso");
					// The 2013 result must report "000"; an absent field is accepted.
					if (indicadorProcesoS != null && !indicadorProcesoS.equals("000")) {
						throw RedCLSErrorCodes.getExceptionFromCode(1017, "Error en la carga de claves");
					}

					if (!respuestaPeticion2.contains("Accion")) {
						if (respuestaPeticion2.contains("MsgPinPad")) {
							// The nested init's result is not used; this round then moves on and
							// the loop runs again.
							inicializarPinPad();
						} else {
							// Second call without action to finish the update of the keys
							respuestaPeticion2 = sendiTPVPCRequest(
									"validaConfiguracionPinPad",
									"datosConfXML",
									tpvpcGenerator.MSG_iTPVPC_2012_2013(3, ""),
									tpvpcGenerator.getIdSesion());

							accionStr = RedCLSXmlParser.parserCampoRespuesta(respuestaPeticion2, "Accion");
							if (accionStr != null && !accionStr.equalsIgnoreCase("") && RedCLSiTPVPCUtils.isNumeric(accionStr)) {
								accion = Integer.parseInt(accionStr);

								setPinPadIdle();

								if (accion == 2) {
									Logger.writeToFile("Actualización params");
									loadParameters(respuestaPeticion2);
								} else if (accion == 1) {
									return inicializarPinPad();
								} else if (accion == 3) {
									return buildInitResponse(respuestaPeticion2, pinPadInfoMsg);
								}
							}
						}
					}
					// Clearing info2010 makes the loop send 2000 again on the next round, for
					// example round 1 after a key update in round 0.
					info2010 = null;
					continue;
				}
				if (accion == 4) {
					// Download PUP
					Log.i(logTag, "Se inicia la actualización de software");

					// Software download: 4001 starts it, and the 4011 estado decides whether to go
					// on (0 or 1), repeat (2), or stop with 1027 or 1016.
					contenidoMsg = RedCLSXmlParser.parserCampoRespuesta(respuestaPeticion, "MsgPinPad");
					contenidoMsg = RedCLSiTPVPCUtils.hexToString(Objects.requireNonNull(contenidoMsg));

					// Send 4001 to initiate download procedure
					byte[] msg4001 = RedCLSPupGenerationManager.MSG4001(
							pinPadConnection.getConfigurationPinPad(),
							contenidoMsg);

					expectedMsgIds.clear();
					expectedMsgIds.add(4011);

					byte[] msg4011 = sendAndReadExpected(msg4001, expectedMsgIds);

					info2010 = RedCLSPupProcessingManager.responseProcess(
							pinPadConnection.getConfigurationPinPad(),
							msg4011);

					int estado = Integer.parseInt(Objects.requireNonNull(RedCLSXmlParser.parserCampoRespuesta(info2010, "estado")));
					switch (estado) {
						case 0: // Start download
						case 1: // Download original PUP
							break;
						case 2: // Device rebooting
							// info2010 now holds the 4011 text, so the loop condition ends the
							// loop and the method returns 1018.
							continue;
						case 3: // Download rejected
							try {
								setPinPadIdle();
							} catch (RedCLSProcesoErroneoException ex1) {
								Log.w(logTag, "Can't put PinPad down");
							}
							return new RedCLSInitPinPadResponse(RedCLSErrorCodes.getExceptionFromCode(1027,
									"Solicitud de telecarga rechazada"));
						default: // Unknown status
							try {
								setPinPadIdle();
							} catch (RedCLSProcesoErroneoException ex2) {
								Log.w(logTag, "Can't put PinPad down");
							}
							return new RedCLSInitPinPadResponse(RedCLSErrorCodes.getExceptionFromCode(1016,
									"Telecarga de software incorrecta"));
					}

					try {
						String msg = RedCLSPupUtils.recuperaMsgSinCabeceras(msg4011);
						respuestaPeticion = sendiTPVPCRequest("validaConfiguracionPinPad",
								"datosConfXML",
								tpvpcGenerator.MSG_iTPVPC_4011_4012(msg),
								tpvpcGenerator.getIdSesion());

						// Each block from the service is sent fractionated by the PinPad buffer
						// size; the PinPad's 4012 is reported back until its estado is 0.
						do { // Download the image blocks
							String msgPinPadAux = RedCLSXmlParser.parserCampoRespuesta(respuestaPeticion, "MsgPinPad");

							expectedMsgIds.clear();
							expectedMsgIds.add(4012);

							msg4011 = sendFractionatedAndRead(msgPinPadAux, expectedMsgIds,
									pinPadConnection.getConfigurationPinPad().getSizeBufferPinPad());

							estado = Integer.parseInt(Objects.requireNonNull(RedCLSXmlParser.parserCampoRespuesta(
									RedCLSPupProcessingManager.responseProcess(
											pinPadConnection.getConfigurationPinPad(),
											msg4011),
									"estado")));

							// Notify iTPVPC
							msg = RedCLSPupUtils.recuperaMsgSinCabeceras(msg4011);
							respuestaPeticion = sendiTPVPCRequest(
									"validaConfiguracionPinPad",
									"datosConfXML",
									tpvpcGenerator.MSG_iTPVPC_4011_4012(msg),
									tpvpcGenerator.getIdSesion());
						} while (estado != 0);

						// Send 4003 to execute/validate final image
						contenidoMsg = RedCLSXmlParser.parserCampoRespuesta(
								respuestaPeticion,
								"MsgPinPad");

						byte[] msg4003 = RedCLSPupGenerationManager.MSG4003(pinPadConnection.getConfigurationPinPad(),
								RedCLSiTPVPCUtils.hexToString(Objects.requireNonNull(contenidoMsg)));

						expectedMsgIds.clear();
						expectedMsgIds.add(4013);

						byte[] msg4013 = sendAndReadExpected(msg4003, expectedMsgIds);

						// Verify 4013
						String msg4013S = RedCLSPupProcessingManager.responseProcess(
								pinPadConnection.getConfigurationPinPad(),
								msg4013);

						// A 4013 confirmation other than 1 fails with 1016; a reply with another
						// id skips this check.
						if (Integer.parseInt(Objects.requireNonNull(RedCLSXmlParser.parserCampoRespuesta(msg4013S, "id"))) == 4013) {
							String confirmationS = RedCLSXmlParser.parserCampoRespuesta(msg4013S, "confirmation");

							if (Integer.parseInt(Objects.requireNonNull(confirmationS)) != 1) {
								return new RedCLSInitPinPadResponse(RedCLSErrorCodes.getExceptionFromCode(1016,
										"Actualizacion de software incorrecta"));
							}

							Log.i(logTag, "Actualizacion de software correcta");
						}

						// Waiting for terminal to reboot
						try {
							// The reboot wait is 55 seconds for software APPPUP01 and 10 seconds
							// otherwise; status 4013 tells the caller that the PinPad was updated.
							if (gloSoftName != null && gloSoftName.equalsIgnoreCase("APPPUP01")) {
								Thread.sleep(55000);
							} else {
								Thread.sleep(10000);
							}
						} catch (InterruptedException e) {
							Log.w("InterruptedException", "" + e.getMessage());
						}

						RedCLSInitPinPadResponse returnValue = new RedCLSInitPinPadResponse(Integer.toString(0));
						returnValue.setStatus(4013);
						return returnValue;
					} catch (RedCLSProcesoErroneoException ex) {
						try {
							setPinPadIdle();
						} catch (RedCLSProcesoErroneoException ex3) {
							Log.w(logTag, "Can't put PinPad down");
						}
						return new RedCLSInitPinPadResponse(new RedCLSProcesoErroneoException("Problem in initialization / "
								+ ex.getMsgReturn(), ex.getErrorCode()));
					}
				}
				// Accion 99: TPC0957 maps to 33 with the service description, TPV-PC_EMV0006 to
				// 1019, any other code to 1013.
				if (accion == 99) {
					try {
						setPinPadIdle();
					} catch (RedCLSProcesoErroneoException ex) {
						Log.w(logTag, "Can't put PinPad down");
					}

					String codigoRespuesta = RedCLSXmlParser.parserCampoRespuesta(respuestaPeticion, "Codigo");
					RedCLSInitPinPadResponse returnValue;
					if (codigoRespuesta.equalsIgnoreCase("TPC0957")) {
						returnValue = new RedCLSInitPinPadResponse(Integer.toString(33));
						returnValue.setStatus(33);
						returnValue.setMsgKO(RedCLSXmlParser.parserCampoRespuesta(respuestaPeticion, "Descripcion"));
					} else if (!codigoRespuesta.equals("TPV-PC_EMV0006")) {
						returnValue = new RedCLSInitPinPadResponse(Integer.toString(1013));
						returnValue.setStatus(1013);
					} else {
						returnValue = new RedCLSInitPinPadResponse(Integer.toString(1019));
						returnValue.setStatus(1019);
						returnValue.setMsgKO("Terminal no Operativo. Sin Claves Simetricas");
					}
					Logger.writeToFile("InitPinpadResponse: " + returnValue.toString());
					return returnValue;
				}

				// An unknown Accion puts the PinPad idle and lets the loop retry from 2000.
				Log.i(logTag, "RedCLSOperativa: Accion erronea -> " + accion);

				try {
					setPinPadIdle();
				} catch (RedCLSProcesoErroneoException ex) {
					Log.w(logTag, "Can't put PinPad down");
				}
				info2010 = null;
			} catch (RedCLSProcesoErroneoException ex) {
				// Errors 33 and 1009 end the init at once; other errors are retried until the
				// third round.
				if (ex.getErrorCode() == 33 || ex.getErrorCode() == 1009) {
					return new RedCLSInitPinPadResponse(ex);
				}
				Log.e(logTag, "RedCLSProcesoErroneoException: " + ex.getMessage() + "->Se reintenta el envio del mensaje");
				try {
					setPinPadIdle();
				} catch (RedCLSProcesoErroneoException e) {
					Log.w(logTag, "Can't put PinPad down");
				}
				if (attempt == 2) {
					return new RedCLSInitPinPadResponse(ex);
				}
				info2010 = null;
			}
		}

		return new RedCLSInitPinPadResponse(RedCLSErrorCodes.getExceptionFromCode(1018, "Pinpad no inicializado"));
	}

	/**
	 * Sends the service's MsgPinPad as 3000, expects 3010, and requires datosActualizados 1; a
	 * reply with another id passes without the check.
	 */
	private void loadParameters(String response) throws RedCLSProcesoErroneoException {
		byte[] msg3000;
		Logger.writeToFile("prepara 3000 para enviar");

		String contenidoMsg = RedCLSXmlParser.parserCampoRespuesta(response, "MsgPinPad");
		contenidoMsg = RedCLSiTPVPCUtils.hexToString(Objects.requireNonNull(contenidoMsg));

		// send 3000 msg to initiate param load procedure
		msg3000 = RedCLSPupGenerationManager.MSG3000(pinPadConnection.getConfigurationPinPad(), contenidoMsg);

		expectedMsgIds.clear();
		expectedMsgIds.add(3010);

		byte[] msg3010 = sendAndReadExpected(msg3000, expectedMsgIds);

		String xmlResponse = RedCLSPupProcessingManager.responseProcess(pinPadConnection.getConfigurationPinPad(), msg3010);

		Logger.writeToFile("respuesta MSG3010 string: " + xmlResponse);

		int id = Integer.parseInt(Objects.requireNonNull(RedCLSXmlParser.parserCampoRespuesta(xmlResponse, "id")));
		if (id == 3010) {
			int datosActualizados = Integer.parseInt(
					Objects.requireNonNull(RedCLSXmlParser.parserCampoRespuesta(xmlResponse, "datosActualizados")));

			if (datosActualizados != 1) {
				throw RedCLSErrorCodes.getExceptionFromCode(1016,
						"Error en la carga de parámetros");
			}
		}
	}

	/**
	 * Offline counterpart of the 0101 step: it sends 0111 with 0, 1 or 2 as processEmv0101Response
	 * does, but involves no service. A missing or declining tag sets offlineCanAuthorize to -10,
	 * so the record is not stored and the response reports -10. Errors are swallowed.
	 */
	private void handleEmvTagResponse(byte[] msg101, RedCLSOperativeWithCardData data) {
		try {
			String xmlResponse;
			// the response of the tag EMV is parsed with the purpose of knowing the value
			xmlResponse = RedCLSPupProcessingManager.responseProcess(pinPadConnection.getConfigurationPinPad(), msg101);
			if (parseMsgId(xmlResponse) != 101) {
				return;
			}
			Boolean tagEMV9F27 = RedCLSiTPVPCUtils.analizarTagEmv9F27(msg101);
			if (tagEMV9F27 == null) {
				Log.i(logTag, "No se ha encontrado el TAG EMV 9F27. No se puede continuar la transacción.");
				byte[] msg111 = RedCLSPupGenerationManager.MSG0111(pinPadConnection.getConfigurationPinPad(), 0, data.getProprietaryData());
				pinPadConnection.sendMessage(msg111);
				offlineCanAuthorize = -10;
			} else if (tagEMV9F27) {
				Log.i(logTag, "TagEMV9F27 con valor de criptograma TC correcto (\"4\").");
				String tipoinformacion;
				tipoinformacion = RedCLSXmlParser.parserCampoRespuesta(xmlResponse, "tipoinformacion");

				if (tipoinformacion != null && !tipoinformacion.equals("")) {
					Log.i(logTag, "Se ha encontrado firma digitalizada. Enviamos 101.");
					byte[] msg111 = RedCLSPupGenerationManager.MSG0111(pinPadConnection.getConfigurationPinPad(), 2, data.getProprietaryData());
					pinPadConnection.sendMessage(msg111);
				} else {
					Log.i(logTag, "No se ha encontrado firma digitalizada. Transacción finalizada.");
					byte[] msg111 = RedCLSPupGenerationManager.MSG0111(pinPadConnection.getConfigurationPinPad(), 1, data.getProprietaryData());
					pinPadConnection.sendMessage(msg111);
				}
			} else {
				Log.i(logTag, "El TAG EMV 9F27 ha denegado la transacción. Transaccón finalizada.");
				byte[] msg111 = RedCLSPupGenerationManager.MSG0111(pinPadConnection.getConfigurationPinPad(), 0, data.getProprietaryData());
				pinPadConnection.sendMessage(msg111);
				offlineCanAuthorize = -10;
			}
		} catch (RedCLSProcesoErroneoException ex) {
		}
	}

	/**
	 * Same retry rules as sendAndReadExpected, but the text is sent in blocks of msgSize through
	 * sendMessageFractionated. A non-numeric id sets retry to false, and the loop ends returning
	 * that reply; running out of attempts puts the PinPad idle and raises 1009.
	 */
	private byte[] sendFractionatedAndRead(String respuestaPeticion, List<Integer> expectedMsgId, int msgSize) throws RedCLSProcesoErroneoException {
		int attempts = 0;
		byte[] read = null;

		boolean retry;
		do {
			pinPadConnection.sendMessageFractionated(pinPadConnection, respuestaPeticion, msgSize);
			retry = true;
			try {
				read = pinPadConnection.readStreamTimeOut();
			} catch (TimeoutException e) {
				Log.e(this.getClass().getName(), "Exception in recieve or send msg, retrying the last msg send to PinPad if possible");
				attempts++;
				continue;
			}

			// exception when he read a message not expected
			int msgId;
			try {
				msgId = Integer.parseInt(RedCLSPupUtils.recuperaStringIdMsg(read));
			} catch (NumberFormatException ex) {
				Log.w(logTag, "NumberFormatException in getting ID msg in sendMsgWithExpectedListResponseAndRetryMsgFraccionated.");
				retry = false;
				continue;
			}

			if (expectedMsgId.contains(msgId)) {
				break;
			}
			attempts++;
		} while (retry && (attempts < maxAttempts));

		if (attempts == maxAttempts) {
			try {
				setPinPadIdle();
			} catch (RedCLSProcesoErroneoException ex) {
				Log.w(logTag, "Can't put PinPad down");
			}
			throw new RedCLSProcesoErroneoException("Class:" + this.getClass().getName() + " No more retries possible, the expected response msg can not be read in " + maxAttempts + "attempts", 1009);
		}

		return read;
	}

	/**
	 * Turns the service's accion 1 answer and the parsed 2010 into the init result. Offline limits
	 * come from the answer (with defaults); manufacturer, model, serial, software version, public
	 * key state and the key slots come from the 2010 message. It stores the result and the offline
	 * flag on the manager, and uploads pending offline files when offline is allowed.
	 */
	private RedCLSInitPinPadResponse buildInitResponse(String respuestaPeticion, String response) {
		RedCLSInitPinPadResponse logInitPinpadResponse = new RedCLSInitPinPadResponse(
				Integer.toString(0));

		logInitPinpadResponse.setStatus(0);
		String strPermiteOff = RedCLSXmlParser.parserCampoRespuesta(respuestaPeticion, "permiteOff");

		if (strPermiteOff != null && strPermiteOff.length() > 0) {
			// offline transactions allowed.
			logInitPinpadResponse.setCanOperateOffline(strPermiteOff.equals("1"));
			// Assumes permiteBandaOff is present whenever permiteOff is; a missing field throws
			// NullPointerException.
			logInitPinpadResponse
					.setCanOperateOfflineWithBand((RedCLSXmlParser.parserCampoRespuesta(respuestaPeticion, "permiteBandaOff")).equals("1"));

			String limOpOff = RedCLSXmlParser.parserCampoRespuesta(respuestaPeticion, "limOpOff");
			// Without limOpOff, 100 transactions are allowed, matching the rollover count of
			// writeOfflineOperation.
			logInitPinpadResponse.setLimOpOff((limOpOff != null) ? Long.valueOf(limOpOff) : 100L);

			String limImpOff = RedCLSXmlParser.parserCampoRespuesta(respuestaPeticion, "limImpOff");
			logInitPinpadResponse.setLimImpOff((limImpOff != null) ? Double.valueOf(limImpOff) : 0d);
		} else {
			logInitPinpadResponse.setCanOperateOffline(false);
			logInitPinpadResponse.setLimOpOff(0L); // número de transacciones
			logInitPinpadResponse.setLimImpOff(-1d); // importe máximo
			logInitPinpadResponse.setCanOperateOfflineWithBand(false);
		}

		logInitPinpadResponse.setPinPadManufacturer(RedCLSXmlParser.parserCampoRespuesta(response, "fabricante"));
		// Some devices report "unknown" as manufacturer, and the brand is used instead.
		logInitPinpadResponse.setDeviceManufacturer((Build.MANUFACTURER.equalsIgnoreCase("unknown")) ? Build.BRAND : Build.MANUFACTURER);
		logInitPinpadResponse.setPinPadModel(RedCLSXmlParser.parserCampoRespuesta(response, "modelo"));
		logInitPinpadResponse.setDeviceModel(Build.MODEL);
		logInitPinpadResponse.setSerialNumber(RedCLSXmlParser.parserCampoRespuesta(response, "numserie"));
		logInitPinpadResponse.setSoftwareVersion(RedCLSXmlParser.parserCampoRespuesta(response, "versionsoft"));
		logInitPinpadResponse.setSdkVersion(RedCLSConfigurationLibrary.getVerSdk());
		String sTagCp = RedCLSXmlParser.parserCampoRespuesta(response, "clavepublica");

		// The public key state is 1 unless clavepublica is absent or "000".
		if (sTagCp != null && !sTagCp.equals("000")) {
			logInitPinpadResponse.setPublicKeyState(1);
		} else {
			logInitPinpadResponse.setPublicKeyState(0);
		}

		// Maps the configured link to the reported type: Bluetooth 3, USB 2, WiFi 4, anything else
		// -1.
		switch (pinPadConnection.getConfigurationPinPad().getPhysicalConnection()) {
		case 0:
			// Bluetooth
			logInitPinpadResponse.setConnectionType(3);
			break;
		case 1:
			// USB
			logInitPinpadResponse.setConnectionType(2);
			break;
		case 2:
			// wifi
			logInitPinpadResponse.setConnectionType(4);
			break;
		default:
			logInitPinpadResponse.setConnectionType(-1);
			break;
		}

		String streamCajones = RedCLSXmlParser.parserCampoRespuesta(response, "cajones");

		int nCajones;

		if (streamCajones != null) {
			nCajones = Integer.parseInt(Objects.requireNonNull(streamCajones));
		} else {
			nCajones = 0;
		}

		if (nCajones > 0) {
			String numCPin;

			List<RedCLSInitPinPadResponse.Cajon> listadoCajones = new ArrayList<>();

			for (int i = 0; i < nCajones; i++) {
				String valorCTC;
				RedCLSInitPinPadResponse.Cajon cajon = (new RedCLSInitPinPadResponse()).new Cajon();

				// Slot fields carry the slot index as a suffix: numcajon0, versionCI0, and so on.
				cajon.setNumCajon(Integer.parseInt(Objects.requireNonNull(RedCLSXmlParser.parserCampoRespuesta(response, "numcajon" + i))));
				cajon.setVersionCI(RedCLSXmlParser.parserCampoRespuesta(response, "versionCI" + i));

				cajon.setCajonVersion(RedCLSXmlParser.parserCampoRespuesta(response, "versionCI" + i));
				cajon.setValorCI(RedCLSXmlParser.parserCampoRespuesta(response, "VCCdelaCI" + i));
				cajon.setValorCA(RedCLSXmlParser.parserCampoRespuesta(response, "VCCdelaCA" + i));

				valorCTC = RedCLSXmlParser.parserCampoRespuesta(response, "VCCdelaCTC" + i);
				cajon.setValorCTC(valorCTC);

				cajon.setValorClavePin(RedCLSXmlParser.parserCampoRespuesta(response, "VCCdeClavePin" + i));

				// indiceCPin is tested without the index suffix but read with it; the slot index
				// is set only when the unsuffixed field is numeric.
				if ((RedCLSXmlParser.parserCampoRespuesta(response, "indiceCPin") != null)
						&& (RedCLSiTPVPCUtils.isNumeric(RedCLSXmlParser.parserCampoRespuesta(response, "indiceCPin")))) {
					numCPin = RedCLSXmlParser.parserCampoRespuesta(response, "indiceCPin" + i);
					cajon.setIndiceCPin(Integer.parseInt(numCPin));
				}

				// A slot whose VCCdelaCA is absent gets EstadoCA 1, otherwise 0.
				cajon.setEstadoCA((cajon.getValorCA() == null) ? 1 : 0);

				listadoCajones.add(cajon);
			}

			logInitPinpadResponse.setCajones(listadoCajones);

		}

		Log.e("RESULTADO INIT", logInitPinpadResponse.toString());

		initResponse = logInitPinpadResponse;
		offlineEnabled = logInitPinpadResponse.getCanOperateOffline();

		// Pending offline files are sent to the server.
		if (offlineEnabled) {
			sendOfflineFiles();
		}

		return logInitPinpadResponse;
	}

	/**
	 * Starts one upload task per file in the offline directory, sending its bytes as unwrapped
	 * Base64. The regex drops only the last extension and keeps names that start with a dot:
	 * "A01.txt" gives "A01".
	 */
	private void sendOfflineFiles() {
		List<File> files;
		files = RedCLSiTPVPCUtils.getListFiles(offlineDirectory);
		byte[] bArray;
		for (File file : files) {
			// get file bytes
			bArray = RedCLSiTPVPCUtils.getFileBytes(file);
			String base64Bytes = Base64.encodeToString(bArray, Base64.NO_WRAP);
			// file name without extension
			String fileName = Pattern.compile("(?<=.)\\.[^.]+$").matcher(file.getName()).replaceAll("");

			SendOfflineFilesTask mUploadTask = new SendOfflineFilesTask(ServiceUrls.uploadFileUrl(), fileName, base64Bytes, offlineDirectory);
			mUploadTask.execute(new Context[]{pinPadInterface.getContext()});
		}
	}

	/**
	 * Runs the PinPad signature step when MsgPinPad is present and either Accion is 10, MsgPinPad
	 * starts with "0030", or its first eight characters are "30303330". It sends MsgPinPad without
	 * headers and expects 0040. A captured signature is sent to the service and marked
	 * FirmaPinpadRealizada; otherwise the answer is marked FirmaPinpadCancelada. A pending display
	 * message is shown in both cases.
	 */
	private String processSignatureResponse(String xmlResponse, RedCLSOperativeWithCardData data) throws RedCLSProcesoErroneoException {
		String respuestaPeticion;
		String contenidoMsg;
		byte[] msg40;
		byte[] msgVisibleCliente;
		byte[] respMsgFirma;
		String longFirmaString;

		String accionStr = RedCLSXmlParser.parserCampoRespuesta(xmlResponse, "Accion");
		String msgPinPad = RedCLSXmlParser.parserCampoRespuesta(xmlResponse, "MsgPinPad");

		if (msgPinPad != null && ((accionStr != null && accionStr.equals("10"))
				|| (msgPinPad.length() > 4 && msgPinPad.substring(0, 4).equals("0030"))
				|| (msgPinPad.length() > 9 && msgPinPad.substring(0, 8).equals("30303330")))) {
			// signature request to the PinPad
			msg40 = RedCLSPupGenerationManager.MSGSWithoutHeaders(pinPadConnection.getConfigurationPinPad(), RedCLSiTPVPCUtils.hexToString(msgPinPad));
			expectedMsgIds.clear();
			expectedMsgIds.add(40);
			respMsgFirma = sendAndReadExpected(msg40, expectedMsgIds);
			longFirmaString = RedCLSXmlParser.parserCampoRespuesta(
					RedCLSPupProcessingManager.responseProcess(pinPadConnection.getConfigurationPinPad(), respMsgFirma), "longitudFirma");
			int pos = xmlResponse.indexOf("<PinPad>");
			int posFin = xmlResponse.indexOf("</PinPad>") + 9;
			String pinPadBlock = xmlResponse.substring(pos, posFin);

			// An empty, "0000" or zero length means no signature, leading to the cancelled branch.
			if (longFirmaString != null && !longFirmaString.equalsIgnoreCase("") && !longFirmaString.equals("0000") && Integer.parseInt(longFirmaString) != 0) {
				// response to the request for additional data
				String idRts = RedCLSXmlParser.parserCampoRespuesta(pinPadBlock, "IdentificadorRTS");
				String datosAdicionales = RedCLSXmlParser.parserCampoRespuesta(xmlResponse, "DatosAdicionales");
				String sLlamadaSoap = tpvpcGenerator.MSG_iTPVPC_0101_0040(RedCLSPupUtils.recuperaMsgSinCabeceras(respMsgFirma), idRts, data, data.getTipoPago(), currency, datosAdicionales, 10);
				String tervi = sendiTPVPCRequest("trataOperacionPinPad", "datosOperXML", sLlamadaSoap, tpvpcGenerator.getIdSesion());
				int index = tervi.indexOf("</PinPad>") + 9;
				String cadena = tervi.substring(0, index);
				cadena += "<FirmaPinpadRealizada>true</FirmaPinpadRealizada>";
				respuestaPeticion = cadena + tervi.substring(index);

				if (visorMessage != null) {
					// Send Display Message 0080 to finish the signature.
					contenidoMsg = RedCLSiTPVPCUtils.hexToString(visorMessage);
					msgVisibleCliente = RedCLSPupGenerationManager.MSGSWithoutHeaders(pinPadConnection.getConfigurationPinPad(), contenidoMsg);
					sendDisplayMsg0080(respuestaPeticion, msgVisibleCliente, data);
				}
			} else {
				if (visorMessage != null) {
					contenidoMsg = RedCLSiTPVPCUtils.hexToString(visorMessage);
					msgVisibleCliente = RedCLSPupGenerationManager.MSGSWithoutHeaders(pinPadConnection.getConfigurationPinPad(), contenidoMsg);
					sendDisplayMsg0080(xmlResponse, msgVisibleCliente, data);
				}

				// If the signature is not correct, we add the message "cancelled signature"
				respuestaPeticion = xmlResponse.substring(0, posFin);
				respuestaPeticion += "<FirmaPinpadCancelada>true</FirmaPinpadCancelada>";
				respuestaPeticion += xmlResponse.substring(posFin);
			}
		} else {
			respuestaPeticion = xmlResponse;
		}
		// Every path, with or without a signature, clears the transaction state, so a later PinPad
		// failure no longer triggers an annulment for this operation.
		clearTransactionState();
		return respuestaPeticion;
	}

	/**
	 * Sends the service's 0110 and expects 0101. With false, it reuses the expected ids left by
	 * the previous step. A missing tag 9F27 sends 0111 with 0 and raises 1011. An approving tag
	 * sends 0111 with 1 when tipoinformacion is empty, or 2 otherwise, and returns the input
	 * answer. A declining tag sends 0111 with 0 and returns the service's answer to the 0101.
	 */
	private String processDccEmvResponse(String xmlResponse, RedCLSOperativeWithCardData data, boolean withLectT2Tranport) throws RedCLSProcesoErroneoException {
		String osxml;
		String tipoinformacion;
		byte[] msg110 = RedCLSPupGenerationManager.MSG0110(pinPadConnection.getConfigurationPinPad(), RedCLSiTPVPCUtils.hexToString(Objects.requireNonNull(RedCLSXmlParser.parserCampoRespuesta(xmlResponse, "MsgPinPad"))));

		if (withLectT2Tranport) {
			expectedMsgIds.clear();
			expectedMsgIds.add(101);
		}

		byte[] msg101 = sendAndReadExpected(msg110, expectedMsgIds);

		// the response of the tag EMV is parsed with the purpose of knowing the value
		osxml = RedCLSPupProcessingManager.responseProcess(pinPadConnection.getConfigurationPinPad(), msg101);
		if (parseMsgId(osxml) != 101) {
			throw new RedCLSProcesoErroneoException("Se ha recibido un mensaje: " + parseMsgId(osxml) + " donde se espera un 0101", 1009);
		}

		Log.i(logTag, "(DCC)" + "Estado 0101:" + RedCLSXmlParser.parserCampoRespuesta(osxml, "estado"));

		Boolean tagEMV9F27 = RedCLSiTPVPCUtils.analizarTagEmv9F27(msg101);

		if (tagEMV9F27 == null) {
			byte[] msg111 = RedCLSPupGenerationManager.MSG0111(pinPadConnection.getConfigurationPinPad(), 0, data.getProprietaryData());
			pinPadConnection.sendMessage(msg111);
			throw new RedCLSProcesoErroneoException("RedCLSOperativa(operativaConTarjeta_TransaccionEmvDccAplicacion): No se ha encontrado el Tag EMV 9F27 en el mensaje , no se puede continuar la transacción.", 1011);
		}
		if (tagEMV9F27) {
			Log.i(logTag, "TagEMV9F27 con valor de criptograma TC correcto (\"4\").");
			tipoinformacion = RedCLSXmlParser.parserCampoRespuesta(osxml, "tipoinformacion");
			// A missing tipoinformacion (null) takes the 2 branch, because only an empty value
			// counts as no signature data.
			if (tipoinformacion != null && tipoinformacion.equals("")) {
				Log.i(logTag, "No se ha encontrado firma digitalizada. Transaccion finalizada.");
				byte[] msg111 = RedCLSPupGenerationManager.MSG0111(pinPadConnection.getConfigurationPinPad(), 1, data.getProprietaryData());
				pinPadConnection.sendMessage(msg111);
			} else {
				Log.i(logTag, "Se ha encontrado informacion sobre la firma.");
				byte[] msg111 = RedCLSPupGenerationManager.MSG0111(pinPadConnection.getConfigurationPinPad(), 2, data.getProprietaryData());
				pinPadConnection.sendMessage(msg111);
			}
			return xmlResponse;
		}

		Log.i(logTag, "El TAG EMV 9F27 ha denegado la transacción. Transaccón finalizada.");
		byte[] msg111 = RedCLSPupGenerationManager.MSG0111(pinPadConnection.getConfigurationPinPad(), 0, data.getProprietaryData());
		pinPadConnection.sendMessage(msg111);
		osxml = sendiTPVPCRequest("trataOperacionPinPad", "datosOperXML",
				tpvpcGenerator.MSG_iTPVPC_0101(RedCLSPupUtils.recuperaMsgSinCabeceras(msg101), RedCLSXmlParser.parserCampoRespuesta(xmlResponse, "IdentificadorRTS"),
						data, data.getTipoPago(), currency), tpvpcGenerator.getIdSesion());
		LogWrapper.info(logTag, "respuestaiTPVPC0101:" + osxml);

		return osxml;
	}

	/**
	 * Replaces dccData with the offer from the answer, falling back to Importe and Moneda when the
	 * original fields are absent. The commission is accepted under both spellings. With true, the
	 * app picks a currency and the result is "true" for the foreign code or "false" for the
	 * original one; null or any other code raises 1015. With false the result is "".
	 */
	private String fillDccSelection(String responseData, boolean withLectT2Tranport) throws RedCLSProcesoErroneoException
	{
		dccData = new RedCLSDccSelectionData();
		dccData.setOriginalAmount(RedCLSXmlParser.parserCampoRespuesta(responseData, "ImporteOriginal"));
		if(!responseData.contains("ImporteOriginal"))
		{
			dccData.setOriginalAmount(RedCLSXmlParser.parserCampoRespuesta(responseData, "Importe"));
		}
		dccData.setOriginalCurrency(RedCLSXmlParser.parserCampoRespuesta(responseData, "MonedaOriginal"));
		if(!responseData.contains("MonedaOriginal"))
		{
			dccData.setOriginalCurrency(RedCLSXmlParser.parserCampoRespuesta(responseData, "Moneda"));
		}
		if(!responseData.contains("PorcentajeECB")) {
			dccData.setPorcentajeECB(false);
		}else{
			dccData.setPorcentajeECB(Boolean.parseBoolean(RedCLSXmlParser.parserCampoRespuesta(responseData, "PorcentajeECB")));
		}
		if(responseData.contains("FechaValidezCambio")) {
			dccData.setFechaValidezCambio(RedCLSXmlParser.parserCampoRespuesta(responseData, "FechaValidezCambio"));
		}

		dccData.setCurrencyChangeAmount(RedCLSXmlParser.parserCampoRespuesta(responseData, "ImporteDivisa"));
		dccData.setImporteEnDivisa(RedCLSXmlParser.parserCampoRespuesta(responseData, "ImporteDivisa"));
		dccData.setCurrencyChangeCode(RedCLSXmlParser.parserCampoRespuesta(responseData, "CodigoDivisa"));
		dccData.setCodISODivisa(RedCLSXmlParser.parserCampoRespuesta(responseData, "CodigoDivisa"));
		dccData.setCurrencyChangeName(RedCLSXmlParser.parserCampoRespuesta(responseData, "NombreDivisa"));
		dccData.setCurrencyChangeSymbol(RedCLSXmlParser.parserCampoRespuesta(responseData, "SimboloDivisa"));
		if(responseData.contains("PorcentajeComision")) {
			String porcentajeComision = RedCLSXmlParser.parserCampoRespuesta(responseData, "PorcentajeComision");
			Log.e("Valor Porcentaje", porcentajeComision);
			dccData.setPercentageCommission(RedCLSXmlParser.parserCampoRespuesta(responseData, "PorcentajeComision"));
		}else if(responseData.contains("PocentajeComision")) {
			String porcentajeComision = RedCLSXmlParser.parserCampoRespuesta(responseData, "PocentajeComision");//Porcentaje mal deletreado
			Log.e("Valor Porcentaje mal deletr", porcentajeComision);
			dccData.setPercentageCommission(RedCLSXmlParser.parserCampoRespuesta(responseData, "PocentajeComision"));
		}
		dccData.setCurrencyRateWithCommission(RedCLSXmlParser.parserCampoRespuesta(responseData, "TasaDivisaConComision"));
		dccData.setCurrencyRateWithOutCommission(RedCLSXmlParser.parserCampoRespuesta(responseData, "TasaDivisaSinComision"));
		dccData.setNameEntTermAct(RedCLSXmlParser.parserCampoRespuesta(responseData, "NombreEntTermAct"));

		if(responseData.contains("DecTasaDivisa")) {
			dccData.setDecTasaConversion(RedCLSXmlParser.parserCampoRespuesta(responseData, "DecTasaDivisa"));
		}
		dccData.setBanco(RedCLSXmlParser.parserCampoRespuesta(responseData, "Banco"));
		dccData.setDiferencialCambio(RedCLSXmlParser.parserCampoRespuesta(responseData, "DiferencialCambio"));
		dccData.setTasaConversion(RedCLSXmlParser.parserCampoRespuesta(responseData, "TasaDivisaSinComision"));
		boolean confirmationDCC = withLectT2Tranport;

		if (confirmationDCC)
		{
			// The app returns a currency code. For example, if it returns the value of
			// CodigoDivisa, the result is "true"; if it returns the value of MonedaOriginal, the
			// result is "false".
			String respuestaPeticion2 = pinPadInterface.seleccionMonedaPagoDCC(dccData);

			if (respuestaPeticion2 == null) {
				// Something has gone wrong or user has canceled operation
				throw new RedCLSProcesoErroneoException(getClass().getName() + ": No ha seleccionado ninguna moneda, se cancela la operación: ", 1015);
			}

			if (respuestaPeticion2.equals(dccData.getCurrencyChangeCode()))
			{
				responseData = "true";
			}
			else if (respuestaPeticion2.equals(dccData.getOriginalCurrency()))
			{
				responseData = "false";
			} else
			{
				// The selected currency is not valid
				throw new RedCLSProcesoErroneoException(getClass().getName() + ": El valor de la moneda utilizada no es válido" + respuestaPeticion2, 1015);
			}
		}
		else
		{
			responseData = "";
		}
		return responseData;
	}

	/**
	 * Handles a 0102 EMV offline card message. A missing tag 9F27 sends 0111 with 0 and raises
	 * 1011. A declining tag sends 0112 and raises 1006. An approving tag sends the message to the
	 * service; Accion 0 then sends its MsgPinPad as 0110, or puts the PinPad idle when no
	 * MsgPinPad came, and the signature step follows.
	 */
	private String processEmvOffline(byte[] buffer, RedCLSOperativeWithCardData data) throws RedCLSProcesoErroneoException {
		Boolean tagEMV9F27 = RedCLSiTPVPCUtils.analizarTagEmv9F27(buffer);

		// Evalúa TAG EMV 9F27 (Criptograma)
		if (tagEMV9F27 == null) {
			// Message error 0111
			byte[] msg111 = RedCLSPupGenerationManager.MSG0111(pinPadConnection.getConfigurationPinPad(), 0, data.getProprietaryData());

			pinPadConnection.sendMessage(msg111);

			Log.i(logTag, "RedCLSOperativa: No se ha encontrado el Tag EMV 9F27 en el mensaje , no se puede continuar la transacción.");
			throw new RedCLSProcesoErroneoException(
					"RedCLSOperativa(operativaConTarjeta_EMVOffline): No se ha encontrado el Tag EMV 9F27 en el mensaje , no se puede continuar la transacción.",
					1011);
		}
		if (tagEMV9F27)
		{
			Log.i(logTag, "tagEMV9F27 TRUE");
			String respuestaPeticion = sendiTPVPCRequest("trataOperacionPinPad", "datosOperXML",
					tpvpcGenerator.MSG_iTPVPC_0100_0200_0010_0102_0060(null, RedCLSPupUtils.recuperaMsgSinCabeceras(buffer), data, data.getTipoPago(), currency, null),
					tpvpcGenerator.getIdSesion());

			LogWrapper.info(logTag, "respuestaiTPVPC0102:" + respuestaPeticion);

			String accionAux = RedCLSXmlParser.parserCampoRespuesta(respuestaPeticion, "Accion");
			if (accionAux != null && !accionAux.equals("") && RedCLSiTPVPCUtils.isNumeric(accionAux)) {
				int accion = Integer.parseInt(accionAux);
				if (accion == 0)
				{
					// se ha encontrado un error en iTPVPC
					if (respuestaPeticion.contains("MsgPinPad")) {
						String msgPinPadAux = RedCLSXmlParser.parserCampoRespuesta(respuestaPeticion, "MsgPinPad");
						String msgPinPad = RedCLSiTPVPCUtils.hexToString(Objects.requireNonNull(msgPinPadAux));

						byte[] msg112 = RedCLSPupGenerationManager.MSG0110(pinPadConnection.getConfigurationPinPad(), msgPinPad);

						pinPadConnection.sendMessage(msg112);
					} else {
						setPinPadIdle();
					}
					Log.i(logTag, "Se ha enviado MSG0112-ERROR");
				}
			}

			respuestaPeticion = processSignatureResponse(respuestaPeticion, data);
			return respuestaPeticion;

		} else {
			Log.i(logTag, "tagEMV9F27 FALSE");
			// Transacción denegada
			Log.i(logTag, "El TAG EMV 9F27 ha denegado la transacción. Transacción EMV OFFLINE finalizada.");

			// Message error 0112
			byte[] msg112 = RedCLSPupGenerationManager.MSG0112(pinPadConnection.getConfigurationPinPad(), 0, "");
			pinPadConnection.sendMessage(msg112);

			throw new RedCLSProcesoErroneoException("EMVOffline denied by TAGEMV9F27 - Send MSG0112-ERROR", 1006);

		}
	}

	/**
	 * Send message 2001 to the pinpad. Verify the received ID 2011.
	 * @throws RedCLSProcesoErroneoException
	 */
	private void setPinPadIdle() throws RedCLSProcesoErroneoException {
		// Se limpia el buffer para estar seguros de que no queda nada por leer
		pinPadConnection.cleanQueue();

		// cleanQueue drops unread replies first, so a late message is not taken as the 2011; the
		// 300 ms pause comes before the 2001 is sent.
		byte[] msg2001 = RedCLSPupGenerationManager.MSG2001(pinPadConnection.getConfigurationPinPad(), "");
		try {
			Thread.sleep(300);
		} catch (InterruptedException e) {
			Log.e(logTag, "Interrupted Exception in sleep (estadoReposo)");
		}
		expectedMsgIds.clear();
		expectedMsgIds.add(2011);
		byte[] msg2011 = sendAndReadExpected(msg2001, expectedMsgIds);
		if (parseMsgId(RedCLSPupProcessingManager.responseProcess(pinPadConnection.getConfigurationPinPad(), msg2011)) != 2011) {
			throw RedCLSErrorCodes.getExceptionFromCode(1009, "Mensaje recibido no esperado, se esperaba un 2011");
		}
	}

	// Finishes the operation in the PinPad without connection and stores it in the offline file
	private void processOfflineTransaction(RedCLSOperativeWithCardData data, byte[] msg, RedCLSInitPinPadResponse initResponse) {
		// Finishes the PinPad flow without the service and stores the operation when both offline
		// checks return 0. For 0100, the 0110 from buildFinalizationMsg is sent; unless character
		// 8 of the body is "1", the 0101 is read and its tag 9F27 checked. 0200 gets 0210, and
		// 0010 gets 0020. Errors are only logged.
		byte[] msg210;

		String recoveryType = RedCLSPupUtils.recuperaMsgSinCabeceras(msg);
		try {

			String inputValues = RedCLSPupProcessingManager.responseProcess(pinPadConnection.getConfigurationPinPad(), msg);

			// The parameter shadows the field, but every caller passes the field itself.
			offlineCanAuthorize = TpvLibUtils.canAuthorizeOffline(data.getAmount(), initResponse, offlineFile);
			offlineAuthorized = TpvLibUtils.isOperationAuthorizedOffline(inputValues, initResponse, offlineCanAuthorize);

			if (recoveryType.startsWith("0100")) { // 0100
				msg210 = buildFinalizationMsg(msg);

				String strTagCPOS = recoveryType.substring(8, 9);
				if (!strTagCPOS.equalsIgnoreCase("1")) {
					// send 0110 and read 101
					expectedMsgIds.clear();
					expectedMsgIds.add(101);
					byte[] msg101 = sendAndReadExpected(msg210, expectedMsgIds);

					handleEmvTagResponse(msg101, data);
				} else {
					pinPadConnection.sendMessage(msg210);
				}
			} else if (recoveryType.startsWith("0200")) { // 0200
				msg210 = RedCLSPupGenerationManager.MSG0210(pinPadConnection.getConfigurationPinPad(), 1, "");
				pinPadConnection.sendMessage(msg210);
			} else if (recoveryType.startsWith("0010")) {
				msg210 = RedCLSPupGenerationManager.MSG0020(pinPadConnection.getConfigurationPinPad(), 1, "");
				pinPadConnection.sendMessage(msg210);
			}
			if (offlineCanAuthorize == 0 && offlineAuthorized == 0) {
				if (!RedCLSiTPVPCUtils.hasReadPerms(pinPadInterface.getContext()) || !RedCLSiTPVPCUtils.hasWritePerms(pinPadInterface.getContext())) {
					// Casts the context to Activity, so this request needs an Activity context
					// when storage permissions are missing.
					ActivityCompat.requestPermissions((Activity) pinPadInterface.getContext(), new String[]{
							Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
				}

				Thread.sleep(1500);
				int transactionNumber;
				// The transaction count read from the current file decides both the leading init
				// record and the rollover inside writeOfflineOperation.
				transactionNumber = TpvLibUtils.readFile(offlineFile);

				// The first record of a file is the init message.
				if (transactionNumber == 0) {
					// An empty file gets the 2010 body first, so every offline file starts with
					// the init message.
					writeOfflineOperation(initMsg, transactionNumber);
				}

				writeOfflineOperation(buildOfflineRecord(data.getAmount(), recoveryType, transactionNumber), transactionNumber);

			}
		} catch (InterruptedException | RedCLSProcesoErroneoException e) {
			Log.w("operativaConTarjeta_Transaccion Offline", "Error in sending message but the operation is finished - Return the response.");
		}
	}

	/**
	 * Reports the device state of the current connection only; it does not exchange any message
	 * with the PinPad.
	 */
	public boolean isPinPadConnected() {
		return getPinPadConnection().isDeviceConnected();
	}

	/**
	 * Like devolucionSinOriginal, but with the caller's read type, amount and proprietary data. An
	 * unencrypted 0300 returns its tracks with ECI "099" for any bin, rejecting capture modes 1
	 * and 4. An encrypted 0300 is sent to the service and returns its Pista1 and Pista2; without
	 * Pista2 the result is 1024.
	 */
	public RedCLSReadPrivateCardResponse lecturaPista2(int tipoLectura, RedCLSOperativeWithCardData data) {
		if (tpvpcGenerator == null) {
			return new RedCLSReadPrivateCardResponse(RedCLSErrorCodes.getExceptionFromCode(1013, "Pinpad no inicializado"));
		}

		try {
			byte[] msg1001 = RedCLSPupGenerationManager.MSG1001(pinPadConnection.getConfigurationPinPad(), tipoLectura,
					"" + (int) (data.getAmount() * 100.0), data.getProprietaryData());
			expectedMsgIds.clear();
			expectedMsgIds.add(1011);
			byte[] msg1011 = sendAndReadExpected(msg1001, expectedMsgIds);
			String sResp1011 = RedCLSPupProcessingManager.responseProcess(pinPadConnection.getConfigurationPinPad(), msg1011);
			if (parseMsgId(sResp1011) != 1011) {
				throw new RedCLSProcesoErroneoException("Mensaje recibido (" + parseMsgId(sResp1011) + ") no esperado, se esperaba un 1010", 1009);
			}

			String sLecturaPista2 = Objects.requireNonNull(RedCLSXmlParser.parserCampoRespuesta(sResp1011, "estadolectura"));
			if (RedCLSiTPVPCUtils.isNumeric(sLecturaPista2)) {
				switch (Integer.parseInt(sLecturaPista2)) {
				case 0: {
					ArrayList<Integer> expected = new ArrayList<>();
					expected.clear();
					expected.add(300);
					byte[] msg0300 = readExpectedResponse(expected);
					String sRespuesta = RedCLSPupProcessingManager.responseProcess(pinPadConnection.getConfigurationPinPad(), msg0300);
					if (parseMsgId(sRespuesta) == 300) {
						byte[] msg0310 = RedCLSPupGenerationManager.MSG0310(pinPadConnection.getConfigurationPinPad(), 1, "");
						pinPadConnection.sendMessage(msg0310);

						if (Integer.valueOf(Objects.requireNonNull(RedCLSXmlParser.parserCampoRespuesta(sRespuesta, "cifrado"))) == 0) {
							String pista1 = RedCLSXmlParser.parserCampoRespuesta(sRespuesta, "pista1");
							String pista2 = RedCLSXmlParser.parserCampoRespuesta(sRespuesta, "pista2");
							String cardReader = RedCLSXmlParser.parserCampoRespuesta(sRespuesta, "tipotarjeta");
							if (!Objects.requireNonNull(cardReader).equalsIgnoreCase("1") && !cardReader.equalsIgnoreCase("4")) {
								return new RedCLSReadPrivateCardResponse("099", pista1, pista2, true, false);
							}
							return new RedCLSReadPrivateCardResponse(new RedCLSProcesoErroneoException("Modo de captura de tarjeta no válido", 1024));
						}

						String trataOperacionPinPadResponse = sendiTPVPCRequest("trataOperacionPinPad", "datosOperXML",
								tpvpcGenerator.MSG_iTPVPC_0300(RedCLSPupUtils.recuperaMsgSinCabeceras(msg0300)), tpvpcGenerator.getIdSesion());
						if (trataOperacionPinPadResponse.contains("Pista2")) {
							String pista1 = "" + RedCLSXmlParser.parserCampoRespuesta(trataOperacionPinPadResponse, "Pista1");
							String pista2 = "" + RedCLSXmlParser.parserCampoRespuesta(trataOperacionPinPadResponse, "Pista2");
							String ECI = RedCLSXmlParser.parserCampoRespuesta(trataOperacionPinPadResponse, "TarjetaPrivadaECI");
							return new RedCLSReadPrivateCardResponse(ECI, pista1, pista2, true, true);
						}
						return new RedCLSReadPrivateCardResponse(new RedCLSProcesoErroneoException("Tarjeta no válida", 1024));
					}
					break;
				}
				case 1:
					throw new RedCLSProcesoErroneoException("RedCLSOperativa: Se ha recibido por parte del PinPad MENSAJE INCORRECTO", 1009);
				case 2:
					throw new RedCLSProcesoErroneoException("RedCLSOperativa: Se ha recibido por parte del PinPad IMPORTE INCORRECTO", 1009);
				case 3:
					throw new RedCLSProcesoErroneoException("RedCLSOperativa: El PinPad no ha sido inicializado.", 1009);
				case 9:
					throw new RedCLSProcesoErroneoException("RedCLSOperativa: Pinpad no operativo", 1009);
				default:
					break;
				}
			}
		} catch (RedCLSProcesoErroneoException ex) {
			return new RedCLSReadPrivateCardResponse(ex);
		}
		return new RedCLSReadPrivateCardResponse(new RedCLSProcesoErroneoException("Tarjeta no válida", 1024));
	}

	/**
	 * Uses an amount of 0.01. PUP 184 PinPads use identificacionTarjetaPrivada with type 2; others
	 * run a full operativaConTarjeta and take TipoTarjetaPrivada and the tracks from its
	 * transaction data. Status 1005 is passed through, and anything else becomes 1024.
	 */
	public RedCLSReadPrivateCardResponse lecturaTarjetaPrivada() {
		Logger.writeToFile("Lectura Tarjeta privada");
		RedCLSOperativeWithCardData data = new RedCLSOperativeWithCardData(0.01, "");
		if (getPinPadConnection().getConfigurationPinPad().getPupVersion() == 184) {
			return identificacionTarjetaPrivada(2, data);
		}

		RedCLSOperativeWithCardResponse response = operativaConTarjeta(data);
		if (response.getTransactionData() != null && response.getTransactionData().getTipoTarjetaPrivada() != null) {
			String pista1 = response.getTransactionData().getPista1();
			String pista2 = response.getTransactionData().getPista2();
			String tipoTarjetaPrivada = response.getTransactionData().getTipoTarjetaPrivada();
			RedCLSReadPrivateCardResponse privateCardResponse = new RedCLSReadPrivateCardResponse(tipoTarjetaPrivada, pista1,
					pista2, true, true);
			privateCardResponse.setPista1(pista1);
			privateCardResponse.setPista2(pista2);
			Logger.writeToFile("Lectura Tarjeta privada correcta: " + privateCardResponse.toString());
			return privateCardResponse;
		}
		if (response.getStatus() == 1005) {
			Logger.writeToFile("Lectura Tarjeta privada erronea: 1005");
			return new RedCLSReadPrivateCardResponse(new RedCLSProcesoErroneoException(response.getMsgKO(),
					response.getStatus()));
		}
		Logger.writeToFile("Lectura Tarjeta privada: " + response.getStatus());
		return new RedCLSReadPrivateCardResponse(RedCLSErrorCodes.getExceptionFromCode(1024,
				"La tarjeta utilizada no es válida"));
	}

	/**
	 * Resets arcValue and dccData, sends 1000 with the amount, and accepts 1010 or 1011.
	 * Estadolectura 0 runs runCardOperation; a failure there puts the PinPad idle and becomes the
	 * response. The result text is then turned into a response: Accion 99 errors, DCC, raw PinPad
	 * text, or a service answer.
	 */
	public RedCLSOperativeWithCardResponse operativaConTarjeta(RedCLSOperativeWithCardData data) {
		arcValue = "";
		String operationResponse = null;
		dccData = null;
		if (tpvpcGenerator == null) {
			return new RedCLSOperativeWithCardResponse(RedCLSErrorCodes.getExceptionFromCode(1013, "Pinpad no inicializado"));
		}

		try {
			byte[] msg1000 = RedCLSPupGenerationManager.MSG1000(pinPadConnection.getConfigurationPinPad(), data.getAmount(),
					data.getProprietaryData());
			expectedMsgIds.clear();
			expectedMsgIds.add(1010);
			expectedMsgIds.add(1011);
			byte[] msg1010 = sendAndReadExpected(msg1000, expectedMsgIds);
			String sResp1010 = RedCLSPupProcessingManager.responseProcess(pinPadConnection.getConfigurationPinPad(), msg1010);
			if (parseMsgId(sResp1010) != 1010 && parseMsgId(sResp1010) != 1011) {
				throw new RedCLSProcesoErroneoException("Mensaje recibido (" + parseMsgId(sResp1010) + ") no esperado, se esperaba un 1010", 1009);
			}

			String sLectura = Objects.requireNonNull(RedCLSXmlParser.parserCampoRespuesta(sResp1010, "estadolectura"));
			if (RedCLSiTPVPCUtils.isNumeric(sLectura)) {
				switch (Integer.parseInt(sLectura)) {
				case 0:
					try {
						operationResponse = runCardOperation(data);
					} catch (RedCLSProcesoErroneoException ex) {
						try {
							setPinPadIdle();
						} catch (RedCLSProcesoErroneoException ex1) {
							Log.w(getClass().getName(), "Exception in estadoResposo, not critically");
						}
						return new RedCLSOperativeWithCardResponse(ex);
					}
					break;
				case 1:
					throw new RedCLSProcesoErroneoException("RedCLSOperativa: Se ha recibido por parte del PinPad MENSAJE INCORRECTO", 1009);
				case 2:
					throw new RedCLSProcesoErroneoException("RedCLSOperativa: Se ha recibido por parte del PinPad IMPORTE INCORRECTO", 1009);
				case 3:
					throw new RedCLSProcesoErroneoException("RedCLSOperativa: El PinPad no ha sido inicializado.", 1009);
				case 9:
					throw new RedCLSProcesoErroneoException("RedCLSOperativa: Pinpad no operativo", 1009);
				default:
					break;
				}
			}

			int errorCode = 1008;
			if (operationResponse != null && operationResponse.contains("Accion")) {
				String accionAux = RedCLSXmlParser.parserCampoRespuesta(operationResponse, "Accion");
				// Accion 99 maps TPV-PC0055 to 1055 and TPC0957 to 33; any other code keeps 1008.
				// The PinPad is put idle first.
				if (accionAux != null && !accionAux.equals("") && RedCLSiTPVPCUtils.isNumeric(accionAux) && Integer.parseInt(accionAux) == 99) {
					String descripcion = "" + RedCLSXmlParser.parserCampoRespuesta(operationResponse, "Descripcion");
					String codigo = "" + RedCLSXmlParser.parserCampoRespuesta(operationResponse, "Codigo");
					if (codigo.equalsIgnoreCase("TPV-PC0055")) {
						errorCode = 1055;
					} else if (codigo.equalsIgnoreCase("TPC0957")) {
						errorCode = 33;
					}
					setPinPadIdle();
					return new RedCLSOperativeWithCardResponse(new RedCLSProcesoErroneoException(descripcion, errorCode));
				}
			}

			// An empty result becomes the text "1005"; null stays null and reaches the
			// idle-and-1008 path below.
			String result = operationResponse != null && operationResponse.equals("") ? Integer.toString(1005) : operationResponse;
			if (dccData != null) {
				return buildDccResponse(result);
			}
			if (result != null) {
				// A positive id means the text is a parsed PinPad message, as returned by the
				// offline branches, so the response is built with the offline status:
				// offlineAuthorized, or offlineCanAuthorize when that is 0.
				if (parseMsgId(result) > 0) {
					return new RedCLSOperativeWithCardResponse(pinPadInterface.getContext(), result, data.getAmount(),
							terminalData.getTerminal(), offlineAuthorized == 0 ? offlineCanAuthorize : offlineAuthorized);
				}
				Logger.writeToFile("RedCLSOperativeWithCardResponse: "
						+ new RedCLSOperativeWithCardResponse(result).toString());
				return new RedCLSOperativeWithCardResponse(result);
			}
			try {
				setPinPadIdle();
			} catch (RedCLSProcesoErroneoException ex) {
				Log.w(logTag, "Can't put PinPad down");
			}
			return new RedCLSOperativeWithCardResponse(new RedCLSProcesoErroneoException("Error respuesta operación", 1008));
		} catch (RedCLSProcesoErroneoException ex) {
			Logger.writeToFile("RedCLSOperativeWithCardResponse: " + new RedCLSOperativeWithCardResponse(ex).toString());
			return new RedCLSOperativeWithCardResponse(ex);
		}
	}

	/**
	 * Reference payment without extra information; both optional values go as null.
	 */
	public RedCLSOperativeWithCardResponse pagoConReferencia(String reference, double amount) {
		return pagoConReferencia(reference, amount, null);
	}

	/**
	 * Reference payment with extra information and no additional information.
	 */
	public RedCLSOperativeWithCardResponse pagoConReferencia(String reference, double amount, String extraInfo) {
		return pagoConReferencia(reference, amount, extraInfo, null);
	}

	/**
	 * Works without inicializarPinPad. It builds a generator with empty PUP fields when none
	 * exists, which also makes tpvpcGenerator non-null for later card operations. The request goes
	 * to the reference payment service on its own connection, not through sendiTPVPCRequest.
	 */
	public RedCLSOperativeWithCardResponse pagoConReferencia(String reference, double amount, String extraInfo, String additionalInfo) {
		if (tpvpcGenerator == null) {
			tpvpcGenerator = new RedCLSiTPVPCGeneration(pinPadConnection.getConfigurationPinPad().getPetitionVersion(), getTerminalData().getFuc(),
					getTerminalData().getTerminal(), "", "", "", getTerminalData().merchantKey, pinPadInterface.getContext(), getTerminalData().terminalKey,
					getTerminalData().getFirmaUnica(), getTerminalData().getIdTerminalE());
		}
		// Two decimals with a dot, e.g. 12.5 gives "12.50" under a comma or a dot locale
		// separator.
		String amountText = new DecimalFormat("0.00").format(amount).replace(",", ".");
		String request = tpvpcGenerator.msgPagoReferencia(reference, amountText, "" + currency, extraInfo, additionalInfo);
		Log.d("Peticion pagoref", "" + request);
		Logger.writeToFile("peticion pago referencia: " + request);
		try {
			String answer = new RedCLSiTPVPCConection(ServiceUrls.referencePaymentUrl(), "http://webservices.payments.example/")
					.peticionPagoReferencia(ServiceUrls.referencePaymentUrl(), request);
			Log.d("respuesta pagoref", "" + answer);
			Logger.writeToFile("respuesta pago referencia: " + answer);
			String mensaje = RedCLSXmlParser.parserCampoRespuesta(answer, "mensaje");
			RedCLSProcesoErroneoException error = new RedCLSProcesoErroneoException(mensaje, 1008);
			// Any "Error" text in the answer turns it into a 1008 error carrying the answer's
			// mensaje.
			if (answer.contains("Error")) {
				Logger.writeToFile("RedCLSOperativeWithCardResponse Error: "
						+ new RedCLSOperativeWithCardResponse(error).toString());
				return new RedCLSOperativeWithCardResponse(error);
			}
			Logger.writeToFile("RedCLSOperativeWithCardResponse: " + new RedCLSOperativeWithCardResponse(answer).toString());
			return new RedCLSOperativeWithCardResponse(answer);
		} catch (RedCLSProcesoErroneoException ex) {
			Log.e(logTag, ex.getMessage());
			return new RedCLSOperativeWithCardResponse(new RedCLSProcesoErroneoException("Pago con Referencia: No se ha podido realizar la operación",
					1005));
		}
	}

	/**
	 * Replaces the terminal used by later operations; init and file names read it, and the
	 * currency is recomputed from it.
	 */
	public void setTermData(RedCLSTerminalData termData) {
		this.terminalData = termData;
		// 978 (EUR) when the terminal has no currency
		currency = termData.getCurrency() != null ? termData.getCurrency().intValue() : 978;
	}

	/**
	 * BROADCAST RECEIVER used to detect devices connectivity changes.
	 */
	private final BroadcastReceiver connectionReceiver = new BroadcastReceiver() {

		// Runs on the handler thread from the constructor. Adapter state changes and connections
		// are only logged. An ACL disconnection closes everything through cerrarConexiones; the
		// intent's device is not checked, so any Bluetooth device disconnecting has this effect.
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
				final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
				switch (state) {
					case BluetoothAdapter.STATE_OFF:
						Log.i("BluetoothAdapter", "Bluetooth off");
						break;
					case BluetoothAdapter.STATE_TURNING_OFF:
						Log.i("BluetoothAdapter", "Turning Bluetooth off...");
						break;
					case BluetoothAdapter.STATE_ON:
						Log.i("BluetoothAdapter", "Bluetooth on");
						break;
					case BluetoothAdapter.STATE_TURNING_ON:
						Log.i("BluetoothAdapter", "Turning Bluetooth on...");
						break;
					default:
						break;
				}
			}

			if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
				Log.i("BluetoothAdapter.ACTION_ACL_CONNECTED", "Device connected");

			} else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
				// When this is called connection has been lost.
				Log.w("BluetoothAdapter.BluetoothAdapter.ACTION_ACL_DISCONNECTED", "Device disconnected");
				cerrarConexiones();
			}

		}
	};

}
