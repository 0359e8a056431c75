/*
 * Connects to a PIN pad over TCP and exchanges framed byte messages with it. connectWithDevice
 * opens the socket on an AsyncTask and reports success or failure through pinPadInterface. The
 * first readStreamTimeOut starts a background ReadThread. That thread cuts incoming bytes into
 * frames and pushes them onto responseQueue, and readers poll that queue with the configured
 * timeout. The queue is also the monitor both sides wait and notify on. sendMessage writes a
 * message whole, or splits it into blocks and waits for a confirmation frame after each block but
 * the last.
 */
package es.lorlavan.paysys.ConnectionPinPad;

import android.os.AsyncTask;

import es.lorlavan.paysys.Exceptions.RedCLSProcesoErroneoException;
import es.lorlavan.paysys.Operative.DTO.RedCLSConfigurationPinPadData;
import es.lorlavan.paysys.Operative.RedCLSPinPadInterface;
import es.lorlavan.paysys.PUP.RedCLSPupGenerationManager;
import es.lorlavan.paysys.PUP.RedCLSPupProcessingManager;
import es.lorlavan.paysys.PUP.RedCLSPupUtils;
import es.lorlavan.paysys.Utils.Log;
import es.lorlavan.paysys.Utils.RedCLSErrorCodes;
import es.lorlavan.paysys.Utils.TpvLibUtils;
import es.lorlavan.paysys.iTPVPC.RedCLSiTPVPCUtils;
import es.lorlavan.paysys.logger.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.TimeoutException;

/**
 * The socket, both streams and responseQueue are shared between the caller's thread and
 * ReadThread.
 */
@SuppressWarnings("deprecation")
public class RedCLSConnectionPinPadWifi implements
		RedCLSConnectionPinPad {

	/**
	 * Runs the blocking connect off the main thread, then on the main thread calls
	 * conexionPinPadRealizada or pinPadNoEncontrado depending on whether the socket ended up
	 * connected.
	 */
	@SuppressWarnings("unchecked")
	private class ConnectTask extends AsyncTask<Void, Void, Void>
	{

		@Override
		protected Void doInBackground(Void... params) {
			return connectSocket(params);
		}

		protected void reportProgress(Void... progress)
		{
			super.onProgressUpdate(progress);
			Log.e("intentando conectar al socket","creando la conexion");
		}
		@Override
		protected void onPostExecute(Void result) {
			postExecuteResult(result);
		}

		protected void postExecuteResult(Void result) {

			// openSocket assigns a new Socket before connecting, so after a failed connect socket
			// can be non-null but unconnected; both that case and null lead to pinPadNoEncontrado.
			if((socket != null) && (socket.isConnected()))
			{

				pinPadInterface.conexionPinPadRealizada();
			}
			else
			{


				pinPadInterface.pinPadNoEncontrado();

			}
			super.onPostExecute(result);
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			reportProgress(values);
		}

	    protected Void connectSocket(Void... params)
	    {
	    	try {
				openSocket(configuration.getAddrDestination(), configuration.getDestPort());
				if (socket.isConnected()) {
					Log.d("conectado a puerto", configuration.getDestPort() + "");
				} else {
					Log.d("error conectando", configuration.getDestPort() + "");
					// Clearing socket makes isDeviceConnected false, so a later readStreamTimeOut
					// refuses to start the reader.
					socket = null;
				}
			}
	    	catch (IOException e) {
				// The exception is only logged; postExecuteResult still reports the failure
				// through pinPadNoEncontrado.
				Log.w("OpenSocketFailed", "cannot connect socket wifi");
			}
			return null;
	    }
	}

	/**
	 * Each pass of the outer loop builds one frame in fresh buffers and queues it; the loop ends
	 * only when the stream is missing or an exception occurs.
	 */
	private class ReadThread extends Thread
	{
		/**
		 * Count of bytes gathered in frameBuffer for the current frame; new reads are appended at
		 * this offset.
		 */
		int bytesAccumulated = 0;

		int bytesRead = 0;
		byte[] readBuffer = null;
		byte[] frameBuffer = null;
		private Boolean running = true;
		private Boolean frameComplete = false;
		@Override
		public void run() {
			// Set so that startReadThread does not start this thread a second time.
			readThreadRunning = true;
			do {
				try {

					bytesAccumulated = 0;
					bytesRead = 0;
					frameComplete = false;
					// Both buffers take the configured PIN pad buffer size, so one frame cannot be
					// longer than that.
					readBuffer = new byte[getConfigurationPinPad().getSizeBufferPinPad()];
					frameBuffer = new byte[getConfigurationPinPad().getSizeBufferPinPad()];
					running = true;

					do {
						bytesRead = 0;
						if (inputStream != null) {
							bytesRead = inputStream.read(readBuffer);
						} else {
							// Without a stream the thread stops and a fresh ReadThread replaces
							// it, since a Thread can be started only once. The notify wakes a
							// caller waiting in readStreamTimeOut, which then finds the queue
							// empty and throws TimeoutException.
							running = false;
							frameComplete = true;
							readThreadRunning = false;
							socket = null;
							readThread = new ReadThread();
							synchronized (responseQueue) {
								responseQueue.notify();
							}
						}
						try {
							Log.i("RedCLSConectionPinPadWifi", "id:" + this.getId() + "-- Se han leido:" + bytesRead + " bytes");
							// Appends the new bytes after those already held, so a frame that
							// arrives over several reads is joined. Overflowing frameBuffer throws
							// IndexOutOfBoundsException and closes the connection.
							System.arraycopy(readBuffer, 0, frameBuffer, bytesAccumulated, bytesRead);

						} catch (IndexOutOfBoundsException e) {
							closeConnection();
						}

						bytesAccumulated = bytesAccumulated + bytesRead;
						// Looks for an end pair: 0x10 followed by 0x03, 0x06 or 0x15. Stopping at
						// bytesAccumulated - 1 keeps i + 1 within the received bytes.
						for (int i = 0; i < (bytesAccumulated - 1); i++) {
							if (((i < (frameBuffer.length + 1)) && (frameBuffer[i] == 0x10 && frameBuffer[i + 1] == 0x03))
									|| (frameBuffer[i] == 0x10 && frameBuffer[i + 1] == 0x06)
									|| (frameBuffer[i] == 0x10 && frameBuffer[i + 1] == 0x15)) {

								//Hemos llegado al final de un mensaje exterior.
								for (int j = 0; j <= i; j++) {
									// Searches from the start for a start pair: 0x10 followed by
									// 0x02, 0x06 or 0x15. Bytes before it are skipped, and j
									// reports how far the frame was shifted.
									if ((frameBuffer[j] == 0x10 && frameBuffer[j + 1] == 0x02) || (frameBuffer[j] == 0x10 && frameBuffer[j + 1] == 0x06) || (frameBuffer[j] == 0x10 && frameBuffer[j + 1] == 0x15)) {
										Log.i(TAG, "Cabecera reconocida correctamente.");
										if (j != 0) {
											Log.i(TAG, "Cabecera estaba desplazada " + j + " posiciones");
										}
										Log.i(TAG, "LeidoFinish == TRUE");
										synchronized (responseQueue) {
											byte[] auxByte = new byte[getConfigurationPinPad().getSizeBufferPinPad()];
											// Copies from the start pair through the end pair plus
											// the two bytes after it, a length of (i + 4) - j.
											// Example: j = 0 and i = 10 copies indices 0 to 13,
											// which is 14 bytes.
											System.arraycopy(frameBuffer, j, auxByte, 0, ((i + 2) + 2) - j);
											byte[] bytesQueue = responseQueue.peek();
											if (bytesQueue != null) {
												// If the frame at the head of the queue has the same
												// message id, the new frame is treated as a retry
												// and is not queued.
												if ((RedCLSPupUtils.recuperaStringIdMsg(bytesQueue).equals(RedCLSPupUtils.recuperaStringIdMsg(frameBuffer)))){
													Log.w(this.getClass().getName(), "Se ha recibo un mensaje reintento que todavía está en la cola sin tratar, no se añade a la misma");
												}else{
													Log.i(this.getClass().getName(), "Existe un mensaje en la cabeza de la cola sin procesar(" + RedCLSPupUtils.recuperaStringIdMsg(bytesQueue)
															+ ") se añade el mensaje: " + RedCLSPupUtils.recuperaStringIdMsg(frameBuffer));
													responseQueue.add(auxByte);
													// Wakes a caller blocked in readStreamTimeOut.
													responseQueue.notify();
												}
											} else {
												Log.i(this.getClass().getName(), "La cola está vacia - Se añade");
												responseQueue.add(auxByte);
												responseQueue.notify();
											}
											// Ends the inner loop. The next outer pass allocates
											// new buffers, so bytes read after this frame in the
											// same read are dropped.
											frameComplete = true;
											break;
										}

									}
									// No start pair was found before the end pair, so the bytes
									// are discarded and a new frame begins.
									if (j >= i - 1) {
										Log.d(TAG, "No se ha encontrado la cabecera antes del fin del mensaje");
										frameComplete = true;
										break;
									}
								}
								break;
							}
						}
					}while(frameComplete==false);
				} catch (Exception e) {
					// Any read failure, including a socket closed by closeConnection, stops the
					// thread, replaces it with a fresh ReadThread, wakes waiters and reports the
					// PIN pad as not found.
					Log.i("redCLSConectionPinPad", "readStreamTimeOut:Error en la lectura del buffer de entrada");
					running = false;
					readThreadRunning = false;
					readThread = new ReadThread();
					synchronized (responseQueue) {
						responseQueue.notify();
					}
					pinPadInterface.pinPadNoEncontrado();
				}
			}
			while(running);
		}
	}

	public static final String TAG = RedCLSConnectionPinPadWifi.class.getName();

	private RedCLSPinPadInterface pinPadInterface;

	private Socket socket = null;
	
	private OutputStream outputStream;
	
	private InputStream inputStream;
	
	private RedCLSConfigurationPinPadData configuration;

	/**
	 * Holds complete frames from ReadThread in arrival order; it is also the lock and wait/notify
	 * monitor between the reader and readStreamTimeOut.
	 */
	private final Queue<byte[]> responseQueue = new LinkedList<byte[]>();
	
	private ReadThread readThread;
	private boolean readThreadRunning = false;


	/**
	 * The reader thread is created here but started only on the first readStreamTimeOut.
	 */
	public RedCLSConnectionPinPadWifi(RedCLSPinPadInterface pinPadInterface, RedCLSConfigurationPinPadData configurationParam) {
		super();

		this.pinPadInterface = pinPadInterface;
		this.readThread = new ReadThread();
		this.configuration = configurationParam;
	}
	
	/**
	 * Reads the next queued frame and lets isConfirmation judge it; a timeout propagates to the
	 * caller.
	 */
	private boolean waitConfirmation() throws RedCLSProcesoErroneoException, TimeoutException {
		return RedCLSPupProcessingManager.isConfirmation(readStreamTimeOut());
	}

	private void startReadThread() throws RedCLSProcesoErroneoException {

		//Se comprueba si ya se encuentra arrancado.
		if (!readThreadRunning) {
			if (isDeviceConnected()) {
				this.readThread.start(); 
			} else {
				// Reading is only possible after connectWithDevice has connected the socket.
				throw RedCLSErrorCodes.getExceptionFromCode(1009, "- Socket not connected, imposible start readThread");
			}
		}
	}
	
	private void openSocket (String ip, int port) throws IOException {
		try{
			// The address is checked against a dotted IPv4 pattern, so the name localhost is first
			// replaced by its loopback address.
			if(ip.equals("localhost"))
			{
				ip= "127.0.0.1";
			}
				 TpvLibUtils.validate(ip, "^(([0-9]|[1-9][0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5])\\.){3}([0-9]|[1-9][0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5])$");
				InetSocketAddress inetSocketAddress = new InetSocketAddress(ip, port);
				this.socket = new Socket();
				// Waits at most 5000 ms for the connect; a timeout is logged and rethrown.
				this.socket.connect(inetSocketAddress, 5000);
				this.inputStream = this.socket.getInputStream();
				this.outputStream = this.socket.getOutputStream();
		}
		catch (SocketTimeoutException e) {
			Log.w("Timeout", "Timed out waiting for the socket.");
			throw e;
		}
	}
	
	
	//Metodos sobreescritos
	@Override
	public void cleanQueue() {
		// Drops frames not yet read, so the next readStreamTimeOut waits for a newly arrived one.
		responseQueue.size();
		responseQueue.clear(); 		
	}

	@Override
	public int closeConnection() {
		// Closing the input stream unblocks ReadThread's read with an exception, which ends that
		// thread. Close errors are only logged; socket is nulled and 0 returned in every case.
		try {

			if ( this.inputStream != null ) {
				this.inputStream.close();
			}
			if ( this.outputStream != null) {
				this.outputStream.flush();
				this.outputStream.close();
			}
			if ( this.socket != null) {
				this.socket.close();
			}
		} catch (Exception e) {
			Log.w(getClass().getName(), "CloseSocket:"+e.getLocalizedMessage());
		}
		this.socket = null;
		return 0;
	}

	@Override
	public void connectWithDevice() {
		// Returns at once; the outcome arrives through the pinPadInterface callbacks in
		// ConnectTask.
		new ConnectTask().execute();		
	}

	@Override
	public RedCLSConfigurationPinPadData getConfigurationPinPad() {
		return configuration;
	}

	@Override
	public boolean isDeviceConnected() {
		return this.socket !=null && this.socket.isConnected();
	}

	@Override
	public boolean isUsbConnected() {
		// This transport is never USB.
		return false;
	}

	public String nameDeviceConnected() {
		if (isDeviceConnected()) {
			return configuration.getName();
		}
		return null;
	}	
	
	/**
	 * Metodo para leer, ya fraccionado, el input buffer.
	 */
	@Override
	public byte[] readStreamTimeOut() throws RedCLSProcesoErroneoException, TimeoutException {
		// Comprobar si esta el socket arrancado y arrancar el thread
		this.startReadThread();
		
		// Takes a queued frame if one is ready. Otherwise it waits up to getTimeOutUser ms and
		// tries once more. A notify from a failing reader also ends the wait early, and an empty
		// queue then gives TimeoutException.
		synchronized (responseQueue) {
			byte[] message = responseQueue.poll();
			if (message == null) {
				try {
					responseQueue.wait(configuration.getTimeOutUser());
				}
				catch (InterruptedException e) {
					Log.w("RedCLSConectionPinPad","InterruptedException in readStreamTimeOut");
					throw RedCLSErrorCodes.getExceptionFromCode(1008,e.getMessage());
				}
				message = responseQueue.poll();
			}
			if (message != null) {
				Log.d("MSG recibido", RedCLSPupUtils.recuperaMsgSinCabeceras(message));
				Logger.writeToFile("MSG recibido: " + RedCLSPupUtils.recuperaMsgSinCabeceras(message));
				return message;
			}else
			{
				throw new TimeoutException("readStreamTimeOut: TimeOut ("+configuration.getTimeOutUser()+")ms en la lectura vencido.");
			}
		}
	}
	
	/**
	 * Metodo para escritura de un mensaje en el output buffer.
	 */
	@Override
	public void sendMessage (byte[] msg) throws RedCLSProcesoErroneoException {
//		Se introduce ya montado con datos.
		Log.d("MSG Enviado", RedCLSPupUtils.recuperaMsgSinCabeceras(msg));
		Logger.writeToFile("MSG Enviado: " + RedCLSPupUtils.recuperaMsgSinCabeceras(msg));
		// The operation code from positions 2 to 5 is used for logging and to choose the block
		// builder for PUP version 0xB8.
		String operacion = RedCLSPupUtils.recuperaStringPosiciones(msg, 2, 5);
		// For an oversize message, headers are stripped and the payload is cut into blocks that
		// fit with headers and CRC. Example: buffer 100 and overhead 10 with a 250-byte payload
		// sends 90 bytes, then 90, then a final 70.
		if ( msg.length > configuration.getSizeBufferPinPad() ) {
			String telecarga = RedCLSPupUtils.recuperaMsgSinCabeceras(msg);
			byte [] bytesTelecarga = telecarga.getBytes();
			byte [] bloqueTelecarga;
			while (bytesTelecarga.length + RedCLSPupUtils.longitudCabecerasYCrc() > configuration.getSizeBufferPinPad()) {
				bloqueTelecarga = new byte[configuration.getSizeBufferPinPad() - RedCLSPupUtils.longitudCabecerasYCrc()];
				System.arraycopy(bytesTelecarga, 0, bloqueTelecarga, 0, bloqueTelecarga.length);
				// Version 0xB8 with operation 3000 builds intermediate blocks with the extra
				// argument 5.
				if(configuration.getPupVersion()==0xB8 && operacion.equals("3000")) {
					msg = RedCLSPupGenerationManager.finalizacionMSGSinCabecera(new String(bloqueTelecarga),true,5);
				}
				else
					msg = RedCLSPupGenerationManager.finalizacionMSGSinCabecera(new String(bloqueTelecarga),true);
				Log.e("Fragmento enviado con len: " + msg.length, RedCLSiTPVPCUtils.hexToString(RedCLSiTPVPCUtils.bytetoHex(msg)));
				try {
					outputStream.write(msg);
				} catch (IOException e) {
					throw RedCLSErrorCodes.getExceptionFromCode(1009, "Exception writing msg fragment in outputStream");
				}
				// Keeps the payload still unsent after the block just written.
				bloqueTelecarga = new byte[bytesTelecarga.length - configuration.getSizeBufferPinPad() + RedCLSPupUtils.longitudCabecerasYCrc()];
				System.arraycopy(bytesTelecarga, configuration.getSizeBufferPinPad() - RedCLSPupUtils.longitudCabecerasYCrc(), bloqueTelecarga, 0, bloqueTelecarga.length);
				bytesTelecarga = bloqueTelecarga;
				try {
					// Each intermediate block must be confirmed before the next is sent; a
					// negative answer or timeout aborts with code 1009.
					if (!waitConfirmation()){
						Log.d("RedCLSConectionPinPad", "Confirmacion negativa");
						throw RedCLSErrorCodes.getExceptionFromCode(1009, "RedCLSConectionPinPad: Se ha recibo una confirmación negativa al envio de un bloque que forma parte de un mensaje.");
					}
					else{
						Log.d("RedCLSConectionPinPad", "confirmacion = true");
					}
				} catch (TimeoutException e) {
					Log.e("RedCLSConectionPinPad", "TimeOutException waiting for a confirmation block");
					throw new RedCLSProcesoErroneoException(e, e.getMessage(), 1009);
				}
			}
			// The last block is built with false instead of true and is not followed by a
			// confirmation wait here.
			msg = RedCLSPupGenerationManager.finalizacionMSGSinCabecera(new String(bytesTelecarga),false);
			Log.d("se envia mensaje " + " len: " + msg.length, RedCLSiTPVPCUtils.bytetoHex(msg));
			try {
				outputStream.write(msg);
			} catch (IOException e) {
				throw RedCLSErrorCodes.getExceptionFromCode(1009, "Exception writing msg final fragment in outputStream");
			}
		}
		else {
			Log.i("redCLSConectionPinPad","Envio:"+operacion);
			//Envio sin fracionamiento
			try {
				// With no stream yet, nothing is written and no error is raised.
				if (this.outputStream != null ) {
					this.outputStream.write(msg);
					this.outputStream.flush();
				}
				Log.i("redCLSConectionPinPad","Enviado msg:"+operacion);
				Log.i("redCLSConectionPinPad", "Enviado msg:" + RedCLSiTPVPCUtils.bytetoHex(msg));
			} catch (Exception e) {
				// On a write failure the output stream is closed before error 1009 is thrown.
				try {
					this.outputStream.close();
				} catch (IOException e1) {
					throw RedCLSErrorCodes.getExceptionFromCode(1009, "Exception closing outputStream");
				}
				throw RedCLSErrorCodes.getExceptionFromCode(1009, "Exception writing msg 1 fragment in outputStream");
			}
		}
	}

	@Override
	public void sendMessageFractionated(
			RedCLSConnectionPinPad connectionPinPad, String msg, int longitudCabeceras) throws RedCLSProcesoErroneoException {
		// Sizes come from the configuration of the connection passed in, but the bytes go to this
		// object's outputStream.
		RedCLSConfigurationPinPadData configuration = connectionPinPad.getConfigurationPinPad();
		int tamanoBufferPinPad = configuration.getSizeBufferPinPad();
		// The block count uses longitudCabeceras - 16, while each block takes up to
		// tamanoBufferPinPad - 16 characters. Example: a 300-character msg with longitudCabeceras
		// 116 gives ceil(300 / 100) = 3 blocks.
		int numeroIteraciones = (int) Math.ceil((double) msg.length() / (longitudCabeceras-16));
		for (int i = 0; i < numeroIteraciones; i++) {
			String aux = "";
			if (msg.length() > (tamanoBufferPinPad - 16)) {
				aux = msg.substring(0, tamanoBufferPinPad - 16);
			}else{
				aux = msg;
			}
			msg = msg.substring(aux.length(), msg.length());
			aux = RedCLSiTPVPCUtils.hexToString(RedCLSiTPVPCUtils.duplicateDLEChar(aux));
			// The last block ends with the DlEx marker and earlier blocks with DlEb.
			if (i==(numeroIteraciones-1)){
				aux = aux.concat(RedCLSPupUtils.DlEx());
			}
			else{
				aux = aux.concat(RedCLSPupUtils.DlEb());
			}
			int crc = 0;
			// The CRC covers the body and end marker; the DlSx prefix is added afterwards, so it
			// is not included.
			crc = RedCLSPupUtils.CRC16Telecarga(aux.toCharArray());
			byte[] arrayCrc = new byte[2];
			// High byte first: a CRC of 0x1234 is sent as 0x12 then 0x34.
			arrayCrc[1] = (byte) (crc & 0xff);
			arrayCrc[0] = (byte) ((crc >> 8) & 0xff);
			aux = RedCLSPupUtils.DlSx().concat(aux);
			// ISO-8859-1 turns each character from 0 to 255 into one byte of the same value.
			byte[] byB = new byte[aux.getBytes(StandardCharsets.ISO_8859_1).length + 2];
			System.arraycopy(aux.getBytes(StandardCharsets.ISO_8859_1), 0, byB, 0, aux.getBytes(StandardCharsets.ISO_8859_1).length);
			System.arraycopy(arrayCrc, 0, byB, aux.getBytes(StandardCharsets.ISO_8859_1).length, 2);
			try {
				Log.e("Fragmento enviado con len: " + byB.length, RedCLSiTPVPCUtils.bytetoHex(byB));
				outputStream.write(byB);
				// Only the final block is flushed and sent without waiting for a confirmation.
				if (i==(numeroIteraciones-1))
					outputStream.flush();
				else{
					try {
						if (!waitConfirmation()){
							Log.i("RedCLSConectionPinPad", "Confirmacion negativa");
							throw RedCLSErrorCodes.getExceptionFromCode(1009, "RedCLSConectionPinPad: Se ha recibo una confirmación negativa al envio de un bloque que forma parte de un mensaje.");
						}
						else{
							Log.i("RedCLSConectionPinPad", "confirmacion = true");
						}
					} catch (TimeoutException e) {
						Log.e("RedCLSConectionPinPad", "TimeOutException waiting for a confirmation block");
						throw RedCLSErrorCodes.getExceptionFromCode(1009, e.getMessage());
					}
				}
			} catch (IOException e) {
				throw RedCLSErrorCodes.getExceptionFromCode(1009, "Exception writing msg in outputStream");
			}
		}
	}

	/**
	 * Blocks for the next frame like readStreamTimeOut, then turns it into a string with
	 * responseProcess.
	 */
	public String waitResponseInString() throws RedCLSProcesoErroneoException, TimeoutException {
		byte[] response = this.readStreamTimeOut();
		String strResult = RedCLSPupProcessingManager.responseProcess(this.configuration, response);	
		return strResult;
	}

}
