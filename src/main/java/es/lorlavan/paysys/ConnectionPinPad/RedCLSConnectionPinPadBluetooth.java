/*
 * Keeps a Bluetooth serial link to a pin pad and moves framed PUP messages over it. Connecting
 * runs in an AsyncTask: a bonded device with the configured name is used directly; otherwise
 * discovery starts and a broadcast receiver connects when that name appears. A successful connect
 * opens the socket streams and starts a ReadThread. The ReadThread cuts incoming bytes into frames
 * at DLE markers and puts them on receivedMessages. readStreamTimeOut takes frames from that
 * queue, and the send methods split large messages, waiting for a confirmation frame after each
 * piece but the last. So connectWithDevice must succeed before sending or reading, and
 * closeConnection drops the socket that both paths use.
 */
package es.lorlavan.paysys.ConnectionPinPad;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import es.lorlavan.paysys.Exceptions.RedCLSProcesoErroneoException;
import es.lorlavan.paysys.Operative.DTO.RedCLSConfigurationPinPadData;
import es.lorlavan.paysys.Operative.RedCLSPinPadInterface;
import es.lorlavan.paysys.PUP.RedCLSPupGenerationManager;
import es.lorlavan.paysys.PUP.RedCLSPupProcessingManager;
import es.lorlavan.paysys.PUP.RedCLSPupUtils;
import es.lorlavan.paysys.Utils.Log;
import es.lorlavan.paysys.Utils.RedCLSErrorCodes;
import es.lorlavan.paysys.iTPVPC.RedCLSiTPVPCUtils;
import es.lorlavan.paysys.logger.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.LinkedList;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.TimeoutException;

public class RedCLSConnectionPinPadBluetooth implements RedCLSConnectionPinPad {

    /**
     * Discovery receiver; it stays null on the bonded-device path, and closeConnection unregisters
     * it on every close.
     */
    private BroadcastReceiver receiver = null;
    /**
     * Set by connectToDevice and cleared by closeConnection; isDeviceConnected treats null as not
     * connected.
     */
    private BluetoothSocket socket = null;
    private OutputStream outputStream;
    private InputStream inputStream;
    private RedCLSPinPadInterface pinPadInterface;
    /**
     * FIFO of complete frames filled by ReadThread and drained by readStreamTimeOut; its own
     * monitor guards it and carries the wait/notify signalling between them.
     */
    private final Queue<byte[]> receivedMessages = new LinkedList<>();
    private RedCLSConfigurationPinPadData configuration;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Created lazily by getConnectTask and then reused for later connection attempts.
     */
    private ConnectTask connectTask=null;

    /**
     * Monitor that serialises the broadcast receiver's handling of discovery events.
     */
    private Boolean lock = true;
    private ReadThread readThread;
    /**
     * Set when a ReadThread starts running and cleared when it stops on error or on a missing
     * stream; startReadThread reads it so that only one reader is started.
     */
    private boolean readThreadActive = false;
    /**
     * Result of the last bonded-device connect; closeConnection resets it, and connectWithDevice
     * does nothing while it is true.
     */
    private boolean connected = false;


    /**
     * Unregisters any earlier receiver before building a new one, so each discovery run has only
     * one live receiver and a fresh discoveryFound flag.
     */
    private BroadcastReceiver createReceiver() {
        if(receiver != null)
            pinPadInterface.getContext().unregisterReceiver(receiver);
        return receiver = new BroadcastReceiver() {
            // Per-receiver flag that stops DISCOVERY_FINISHED from reporting "not found" once a
            // matching device was seen.
            boolean discoveryFound = false;

            @Override
            public void onReceive(Context context, Intent intent) {

                String action = intent.getAction();

                synchronized (lock) {
                    // The device extra is only present for ACTION_FOUND; it is read here for both
                    // actions and used only in the found branch.
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                        //device found
                        if(device != null && device.getName() != null && (device.getName()).equals(configuration.getName())){

                            Log.i("redCLSConectionPinPad", "Se ha encontrado el Device con Address:"+device.getAddress());
                            discoveryFound = true;

                            // Unregisters before connecting so that further FOUND or FINISHED
                            // events do not start a second connection or a "not found" report.
                            pinPadInterface.getContext().unregisterReceiver(receiver);

                            // connectToDevice blocks this handler thread through up to three
                            // attempts and a one-second pause; its outcome chooses between
                            // reporting success and reporting the pin pad as not found.
                            if(connected == connectToDevice(device)) {
                                Logger.writeToFile("Conexion pinpad bluetooth realizada");
                                pinPadInterface.conexionPinPadRealizada();
                            }else{
                                Log.i("RedCLSConnectionPinPadBluetooth", "No se ha podido conectar con el pinpad: "+device.getName()+"Address: "+device.getAddress());
                                Logger.writeToFile("Error conectando a "+device.getName()+" Address: "+device.getAddress());
                                pinPadInterface.pinPadNoEncontrado();
                            }
                        }
                    } else if(BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)){
                        // Fires only when discovery ended without a name match; the receiver is
                        // unregistered once a match is found, so a finished event after a match is
                        // not expected here.
                        if(!discoveryFound) {
                            //device not found
                            Log.i("RedCLSConnectionPinPadBluetooth", "DISCOVERY_FINISHED - Pinpad no encontrado");
                            pinPadInterface.pinPadNoEncontrado();
                            closeConnection();
                        }
                    }
                }
            }
        };
    }

    /**
     * Reader loop: each pass allocates fresh buffers of the configured pin-pad buffer size and
     * reads until one frame has been queued or discarded. Any bytes after that frame in the same
     * read are dropped when the next pass reallocates the buffers. The outer loop goes on until an
     * error or a missing stream clears running.
     */
    private class ReadThread extends Thread {
        int bytesInBuffer = 0;
        int bytesRead = 0;
        byte[] readBuffer = null;
        byte[] accumulator = null;
        private Boolean running = true ;
        private Boolean messageComplete = false ;

        @Override
        public void run() {
            // Set from inside run, so startReadThread sees it only once this thread has begun
            // executing.
            readThreadActive = true;
            do {
                try {
                    bytesInBuffer = 0;
                    bytesRead = 0;
                    messageComplete = false;
                    readBuffer = new byte[getConfigurationPinPad().getSizeBufferPinPad()];
                    accumulator = new byte[getConfigurationPinPad().getSizeBufferPinPad()];

                    running = true;

                    do {
                        bytesRead = 0;
                        // A null stream means the connection was never set up. The thread then
                        // ends its loops and wakes any reader blocked in readStreamTimeOut, which
                        // then finds the queue empty and reports a timeout.
                        if(inputStream != null){
                            bytesRead = inputStream.read(readBuffer);
                        }else{
                            running = false;
                            messageComplete = true;
                            readThreadActive = false;
                            socket = null;
                            readThread = new ReadThread();
                            synchronized (receivedMessages) {
                                receivedMessages.notify();
                            }
                        }

                        try {
                            Log.i("RedCLSConectionPinPadBluetooth", "id:"+getId()+"-- Se han leido:" + bytesRead + " bytes");
                            // Appends this read to the accumulator. If the total passes the buffer
                            // size, or read returned -1 at end of stream, arraycopy throws
                            // IndexOutOfBoundsException and the connection is closed.
                            System.arraycopy(readBuffer, 0, accumulator, bytesInBuffer, bytesRead);
                            bytesInBuffer += bytesRead;
                        } catch (IndexOutOfBoundsException e) {
                            closeConnection();
                        }
                        // Analize the buffer
                        for (int i = 0; i < bytesInBuffer -1 ; i++) {
                            if ( (i < accumulator.length+1 && accumulator[i] == 0x10 && accumulator[i + 1] == 0x03) ||
                                    (accumulator[i] == 0x10 && accumulator[i + 1] == 0x06) ||
                                    (accumulator[i] == 0x10 && accumulator[i + 1] == 0x15)) {
                                // End marker (DLE ETX, DLE ACK or DLE NAK) at i and i+1
                                for (int j = 0; j <= i ; j++) {
                                    if ((accumulator[j] == 0x10 && accumulator[j + 1] == 0x02) ||
                                            (accumulator[j] == 0x10 && accumulator[j + 1] == 0x06) ||
                                            (accumulator[j] == 0x10 && accumulator[j + 1] == 0x15)) {
                                        // Start marker at j and j+1
                                        Log.i("RedCLSConnectionPinPadBluetooth", "Cabecera reconocida correctamente.");
                                        if (j != 0) {
                                            Log.i("RedCLSConnectionPinPadBluetooth", "Cabecera estaba desplazada " + j + " posiciones");
                                        }
                                        Log.i("RedCLSConnectionPinPadBluetooth", "LeidoFinish == TRUE");

                                        synchronized (receivedMessages) {
                                            byte[] valorRetorno = new byte[getConfigurationPinPad().getSizeBufferPinPad()];
                                            // Copies from the start marker up to the end marker plus the two CRC bytes
                                            int frameLength = Math.min(Math.min(i + 4, accumulator.length) - j, valorRetorno.length);
                                            System.arraycopy(accumulator, j, valorRetorno, 0, frameLength);

                                            // The frame is left out of the queue when its message
                                            // id equals the id of the unprocessed frame at the
                                            // head. The ids are taken from the queue head and from
                                            // the accumulator, so a repeated send is queued only
                                            // once.
                                            byte[] queuedMsg = receivedMessages.peek();
                                            if (queuedMsg != null) {
                                                if (RedCLSPupUtils.recuperaStringIdMsg(queuedMsg).equals(RedCLSPupUtils.recuperaStringIdMsg(accumulator))) {
                                                    Log.w(getClass().getName(), "Se ha recibo un mensaje reintento que todavía está en la cola sin tratar, no se añade a la misma");
                                                } else {
                                                    Log.i(getClass().getName(), "Existe un mensaje en la cabeza de la cola sin procesar(" + RedCLSPupUtils.recuperaStringIdMsg(queuedMsg) + ") se añade el mensaje: " + RedCLSPupUtils.recuperaStringIdMsg(accumulator));
                                                    receivedMessages.add(valorRetorno);
                                                    // Wakes a consumer waiting in readStreamTimeOut;
                                                    // this runs inside the synchronized block, as
                                                    // Object.notify requires.
                                                    receivedMessages.notify();
                                                }
                                            } else {
                                                Log.i(getClass().getName(), "La cola está vacia - Se añade");
                                                receivedMessages.add(valorRetorno);
                                                receivedMessages.notify();
                                            }
                                            messageComplete = true;

                                            break;
                                        }
                                    } else {
                                        // At j = i-1 with no start marker found, the bytes up to
                                        // the end marker are dropped as an unframed message and
                                        // the pass ends.
                                        if(j >= i-1){
                                            Log.d("RedCLSConnectionPinPadBluetooth", "No se ha encontrado la cabecera antes del fin del mensaje");
                                            messageComplete = true;
                                            break;
                                        }
                                    }
                                }
                                // Handles only the first end marker per pass; when no start marker
                                // was found yet, messageComplete stays false and reading goes on
                                // into the same accumulator.
                                break;
                            }
                        }
                    } while (!messageComplete);

                } catch (Exception e) {
                    Log.i("redCLSConectionPinPad", "readStreamTimeOut:Error en la lectura del buffer de entrada");
                    running = false;
                    readThreadActive = false;
                    // Replaces the reference with an unstarted thread; startReadThread creates and
                    // starts a new one when readThreadActive is false.
                    readThread = new ReadThread();
                    synchronized (receivedMessages) {
                        receivedMessages.notify();
                    }
                    pinPadInterface.pinPadNoEncontrado();
                }
            }while(running);
        }
    }

    /**
     * Starts a reader only when none is active. With no connected socket it closes everything and
     * throws error 1009 rather than start a thread that would fail at once.
     */
    private void startReadThread() throws RedCLSProcesoErroneoException {
        if(!readThreadActive) {
            if(!isDeviceConnected()) {
                closeConnection();
                throw new RedCLSProcesoErroneoException(getClass().getName()+"- Socket not connected, imposible start readThread", 1009);
            }
            readThread = new ReadThread();
            readThread.start();
        }
    }

    /**
     * Only stores its collaborators; no Bluetooth work happens until connectWithDevice.
     */
    public RedCLSConnectionPinPadBluetooth(RedCLSPinPadInterface pinPadInterface, RedCLSConfigurationPinPadData configuration){
        this.pinPadInterface = pinPadInterface;
        this.configuration=configuration;
    }

    /**
     * Try to connect the bluetooth device
     * @param device
     * @return true if device connected, otherwise return false
     */
    private boolean connectToDevice(BluetoothDevice device) {
        // Discovery is cancelled first because an inquiry still running slows down or breaks an
        // RFCOMM connect.
        bluetoothAdapter.cancelDiscovery();

        int retryNum = 0;
        do {
            try {
                retryNum++;
                Log.i("RedCLSConnectionPinPadBluetooth", "Connection Bluetooth Retry :" + retryNum);

                // Each attempt starts from a closed state. If a socket still reports itself
                // connected afterwards, the connect is abandoned instead of opening a second
                // socket.
                closeConnection();
                if(isDeviceConnected()) {
                    Log.e(getClass().getName(), "Se cancela la conexión por el socket ya esta abierto");
                    return false;
                }

                Method mMethod;

                try {
                    // Standard Serial Port Profile service UUID, which gives an RFCOMM socket
                    // found through the device's SDP record.
                    socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
                } catch (Exception e) {
                    Log.e("", "Error creating socket");
                }

                try {
                    socket.connect();
                    Log.e("", "Connected");
                } catch (IOException e) {
                    try {
                        Log.e("", "trying fallback...");
                        // Fallback when the SDP-based connect fails: the hidden createRfcommSocket
                        // method is called through reflection to open RFCOMM channel 1 directly.
                        mMethod = device.getClass().getMethod("createRfcommSocket", new Class[]{Integer.TYPE});
                        socket = (BluetoothSocket) mMethod.invoke(device, new Object[]{Integer.valueOf(1)});
                        socket.connect();
                    } catch (Exception e2) {
                        Log.e("RedCLSConnectionPinPadBluetooth", "Se ha producido una excepcion al realizar el connect con el device "+device.getName());
                        // continue in a do-while jumps to the retryNum < 3 test, so at most three
                        // attempts are made in total.
                        if(retryNum < 3)
                            continue;
                        else{
                            Log.i("RedCLSConnectionPinPadBluetooth", "Número máximo de reintentos alcanzado");
                            break;
                        }
                    }
                }

                // Waits one second after connecting before opening the streams; setupStreams also
                // starts the ReadThread, and a failure there is caught below and retried.
                Thread.sleep(1000);
                setupStreams();
                return true;
            } catch (Exception e) {
                Log.e("RedCLSConnectionPinPadBluetooth", "Se ha producido una excepcion al realizar el connect con el device "+device.getName());
                if(retryNum < 3)
                    continue;
                else{
                    Log.i("RedCLSConnectionPinPadBluetooth", "Número máximo de reintentos alcanzado");
                    break;
                }
            }
        }while (retryNum < 3);

        // Reached only after the third failed attempt; it leaves no half-open socket behind.
        closeConnection();
        return false;
    }

    /**
     * Must run after socket.connect(); the streams it stores are what sendMessage writes to and
     * what ReadThread reads from. A failure to get them becomes error 1009.
     */
    private void setupStreams() throws RedCLSProcesoErroneoException {
        try {
            inputStream = socket.getInputStream();
            outputStream = socket.getOutputStream();
            startReadThread();
        } catch (IOException x) {
            Log.e("redCLSConectionPinPad", "Error: Imposible obtener InputStream/OutputStream del socket.");
            throw RedCLSErrorCodes.getExceptionFromCode(1009,"Error: Imposible obtener InputStream/OutputStream del socket.");
        }
    }


    /**
     * Returns the first bonded device whose name equals the configured name, or null, which makes
     * the caller fall back to discovery.
     */
    private BluetoothDevice findBondedDevice(BluetoothAdapter mBluetoothAdapter, String name) {
        for (BluetoothDevice bluetoothDevice : mBluetoothAdapter.getBondedDevices()) {
            if (bluetoothDevice.getName().equals(name)) {
                //device found in paired devices
                Log.i("RedCLSConnectionPinPadBluetooth", "Se ha encontrado vinculación con el dispositivo: " + name);
                return bluetoothDevice;
            }
        }
        Log.i("RedCLSConnectionPinPadBluetooth", "No se ha encontrado vinculación con el dispositivo: " + name);
        return null;
    }

    /**
     * Wait confirmation message. Retrieve confirmation response.
     *
     * @return true if confirmation message received.
     * false if negative or rejected confirmation or was not a confirmation message.
     * @throws RedCLSProcesoErroneoException if conexion pin-pad fail.
     * @throws TimeoutException              if timeout waiting message.
     */
    private boolean waitConfirmation() throws RedCLSProcesoErroneoException, TimeoutException {
        // Uses up one queued frame, so a non-confirmation frame arriving here is lost to later
        // reads.
        byte[] readMsg = readStreamTimeOut();
        return RedCLSPupProcessingManager.isConfirmation(readMsg);
    }

    private ConnectTask getConnectTask(){
        if(connectTask == null)
            connectTask = new ConnectTask();
        return connectTask;
    }

    @Override
    public void sendMessage(byte[] message) throws RedCLSProcesoErroneoException {

        Log.d("MSG Enviado", RedCLSPupUtils.recuperaMsgSinCabeceras(message));
        Logger.writeToFile("MSG Enviado: " + RedCLSPupUtils.recuperaMsgSinCabeceras(message));

        // Characters at positions 2 to 5 serve only as the message id in log lines.
        String idMsg=RedCLSPupUtils.recuperaStringPosiciones(message,2,5);

        Log.i("RedCLSConectionPinPad","Enviando...");

        // Messages that fit the pin-pad buffer are written whole. Larger ones are stripped of
        // headers and sent as a series of framed fragments, each of which needs a confirmation.
        if (message.length > configuration.getSizeBufferPinPad()) {

            //Recuperar Mensaje sin cabeceras
            byte[] msgSinCabeceras = RedCLSPupUtils.recuperaMsgSinCabeceras(message).getBytes();
            int numFragmento = 1;

            // Example with buffer 100 and header+CRC length 10 for a 250-byte body. 260 > 100, so
            // 90 bytes go and 160 remain. 170 > 100, so 90 more go and 70 remain. 80 <= 100 ends
            // the loop, the last 70 bytes go as the final piece, and numFragmento ends at 3.
            while (msgSinCabeceras.length + RedCLSPupUtils.longitudCabecerasYCrc() > configuration.getSizeBufferPinPad()) {

                byte[] fragment = new byte[configuration.getSizeBufferPinPad()-RedCLSPupUtils.longitudCabecerasYCrc()];
                // se copia el primer fragmento del mensaje
                System.arraycopy(msgSinCabeceras, 0, fragment, 0, fragment.length);

                byte[] msgPpp;
                // PUP version 184 chooses a different overload of the fragment builder; the true
                // flag marks a fragment that is not the last one.
                if (configuration.getPupVersion() == 184) {
                    msgPpp = RedCLSPupGenerationManager.finalizacionMSGSinCabecera(new String(fragment), true,5);
                }else{
                    msgPpp = RedCLSPupGenerationManager.finalizacionMSGSinCabecera(new String(fragment), true);
                }

                Log.e("Fragmento enviado con len: "+msgPpp.length, RedCLSiTPVPCUtils.bytetoHex(msgPpp));
                Logger.writeToFile("Fragmento enviado con len: "+msgPpp.length+" -->"+RedCLSiTPVPCUtils.bytetoHex(msgPpp));

                try {
                    outputStream.write(msgPpp);
                } catch (IOException e) {
                    Logger.writeToFile("Excepcion enviando mensaje ");
                    throw RedCLSErrorCodes.getExceptionFromCode(1009,"Exception writing msg fragment in outputStream");
                }

                numFragmento++;

                // Drops the bytes just sent: the new length is the old length minus (buffer -
                // overhead), and copying starts at that same offset.
                byte[] msgfinal = new byte[msgSinCabeceras.length - configuration.getSizeBufferPinPad() + RedCLSPupUtils.longitudCabecerasYCrc()];
                System.arraycopy(msgSinCabeceras, configuration.getSizeBufferPinPad()-RedCLSPupUtils.longitudCabecerasYCrc(), msgfinal, 0, msgfinal.length);
                msgSinCabeceras = msgfinal;

                try {
                    // The next fragment is not sent until the pin pad confirms this one. A
                    // negative reply or a timeout aborts the whole message with error 1009.
                    boolean confirmacion = waitConfirmation();
                    if (!confirmacion) {
                        Log.i("RedCLSConectionPinPad", "Confirmacion negativa");
                        Logger.writeToFile("NACK recibido");
                        throw RedCLSErrorCodes.getExceptionFromCode(1009,
                                "RedCLSConectionPinPad: Se ha recibo una confirmación negativa al envio de un bloque que forma parte de un mensaje.");
                    } else {
                        Log.i("RedCLSConectionPinPad", "confirmacion = true");
                        Logger.writeToFile("ACK recibido");
                    }
                } catch (TimeoutException e) {
                    Logger.writeToFile("TimeOutException esperando bloque confirmación");
                    Log.e("RedCLSConectionPinPad", "TimeOutException waiting for a confirmation block");
                    throw new RedCLSProcesoErroneoException(e, e.getMessage(), 1009);
                }
            }

            // The final piece is built with false to mark the end of the message, using the
            // two-argument builder for every PUP version.
            byte[] msgfinal = RedCLSPupGenerationManager.finalizacionMSGSinCabecera(new String(msgSinCabeceras), false);

            try {
                outputStream.write(msgfinal);
            } catch (IOException e) {
                Logger.writeToFile("Excepcion enviando resto mensaje");
                throw RedCLSErrorCodes.getExceptionFromCode(1009,"Exception writing msg final fragment in outputStream");
            }

            Log.i("redCLSConectionPinPad", "Envio:"+idMsg+" divido en "+numFragmento+" trozos.");
            Logger.writeToFile("Envia "+idMsg+" dividido en "+numFragmento+" fragmentos");
        } else {
            Log.i("redCLSConectionPinPad","Envio:"+idMsg);

            try {
                // If the streams were never opened, the write is skipped without an error and only
                // the log lines run.
                if (outputStream != null) {
                    outputStream.write(message);
                    outputStream.flush();
                }
                Log.i("redCLSConectionPinPad","Enviado msg:"+idMsg);
                Log.i("redCLSConectionPinPad","Enviado msg:"+RedCLSiTPVPCUtils.bytetoHex(message));
            } catch (Exception e) {

                Logger.writeToFile("Exc.fin");
                try {
                    // A failed write closes the output stream before error 1009 is raised; an
                    // error while closing is raised instead.
                    outputStream.close();
                } catch (IOException e2) {
                    throw RedCLSErrorCodes.getExceptionFromCode(1009,"Exception closing outputStream");
                }
                throw RedCLSErrorCodes.getExceptionFromCode(1009,"Exception writing msg 1 fragment in outputStream");
            }

        }
    }

    @Override
    public RedCLSConfigurationPinPadData getConfigurationPinPad() {
        return configuration;
    }

    @Override
    public void sendMessageFractionated(RedCLSConnectionPinPad connectionPinPad, String msg, int msgLength) throws RedCLSProcesoErroneoException {
        // Pieces are cut at the configured buffer size minus 16 characters, while the count of
        // pieces is based on the msgLength argument. Example: 300 characters with both sizes at
        // 116 gives ceil(300/100) = 3 pieces of 100.
        int msgChunkSize = connectionPinPad.getConfigurationPinPad().getSizeBufferPinPad();
        int chunkCount = (int) Math.ceil((double)msg.length()/(double) (msgLength-16));
        int i = 0;
        while (i<chunkCount) {
            String chunk= msg.length()>msgChunkSize-16 ? msg.substring(0,msgChunkSize-16) :msg;
            msg=msg.substring(chunk.length(),msg.length());
            // DLE characters in the payload are doubled so that they cannot be read as frame
            // markers, and the hex text is then turned into raw characters.
            chunk= RedCLSiTPVPCUtils.duplicateDLEChar(chunk);
            chunk= RedCLSiTPVPCUtils.hexToString(chunk);
            // The last piece gets the end-of-message trailer and the others the end-of-block
            // trailer.
            chunk=chunk.concat(i==chunkCount-1? RedCLSPupUtils.DlEx():RedCLSPupUtils.DlEb());

            // The CRC covers the payload plus trailer but not the start header added after it, and
            // it is appended high byte first.
            int crc = RedCLSPupUtils.CRC16Telecarga(chunk.toCharArray());
            byte[]crcBytes={(byte)((crc>>8) &0xff),(byte)((crc) &0xff)};

            chunk=RedCLSPupUtils.DlSx().concat(chunk);
            // ISO-8859-1 maps each char from 0 to 255 to exactly one byte, so the raw values made
            // by hexToString pass through unchanged.
            byte[]chunkBytes= new byte[chunk.getBytes(StandardCharsets.ISO_8859_1).length+2];
            System.arraycopy(chunk.getBytes(StandardCharsets.ISO_8859_1), 0, chunkBytes, 0
                    , chunk.getBytes(StandardCharsets.ISO_8859_1).length);
            System.arraycopy(crcBytes, 0, chunkBytes, chunk.getBytes(StandardCharsets.ISO_8859_1).length
                    , 2);
            try {
                outputStream.write(chunkBytes);
                // The post-increment compares the index before it is advanced: only the last piece
                // is flushed, and every earlier piece waits for a confirmation.
                if (i++==chunkCount-1)
                    outputStream.flush();
                else {
                    try {
                        boolean confirmacion = waitConfirmation();
                        if (!confirmacion) {
                            Log.i("RedCLSConectionPinPad", "Confirmacion negativa");
                            throw RedCLSErrorCodes.getExceptionFromCode(1009,
                                    "RedCLSConectionPinPad: Se ha recibo una confirmación negativa al envio de un bloque que forma parte de un mensaje.");
                        } else {
                            Log.i("RedCLSConectionPinPad", "confirmacion = true");
                        }
                    } catch (TimeoutException e) {
                        Log.e("RedCLSConectionPinPad", "TimeOutException waiting for a confirmation block");
                        throw RedCLSErrorCodes.getExceptionFromCode(1009, e.getMessage());
                    }
                }
            } catch (IOException e) {
                throw RedCLSErrorCodes.getExceptionFromCode(1009,"Exception writing msg in outputStream");
            }
        }
    }

    /**
     * Read a message from the stream. Stops the reading if all msg complete read.
     * Throws exception if timeOut reading stream.
     *
     * @return readed message
     * @throws RedCLSProcesoErroneoException if conexion pin-pad fail.
     * @throws TimeoutException              if timeOut reading Stream.
     */
    @Override
    public byte[] readStreamTimeOut() throws RedCLSProcesoErroneoException, TimeoutException {

        // Makes sure a reader is running; this throws 1009 when the socket is not connected.
        startReadThread();

        synchronized (receivedMessages) {
            byte[] valorRetorno = receivedMessages.poll();

            if (valorRetorno == null) {

                try {
                    // Waits up to the configured message timeout for a notify from ReadThread. A
                    // notify sent after an error also ends the wait, and so does a spurious
                    // wakeup; the second poll below decides the result.
                    receivedMessages.wait(configuration.getTimeOutMsg());
                } catch (InterruptedException e) {
                    Log.e("RedCLSConectionPinPad", "InterruptedException in readStreamTimeOut");
                    throw RedCLSErrorCodes.getExceptionFromCode(1008, e.getMessage());
                }
            }else{
                Log.e("RedCLSConectionPinPad", "valorRetorno no null ");
            }

            // A queue that is still empty after the wait becomes a TimeoutException.
            if(valorRetorno == null){
                valorRetorno = receivedMessages.poll();
                if(valorRetorno == null){
                    throw new TimeoutException("readStreamTimeOut: TimeOut (" + configuration.getTimeOutUser() + ") ms en la lectura vencido.");
                }
            }else{
                Log.i(getClass().getName(), "valorRetorno with Value before wait");
            }

            Log.d("MSG recibido", RedCLSPupUtils.recuperaMsgSinCabeceras(valorRetorno));
            Logger.writeToFile("MSG recibido: "+RedCLSPupUtils.recuperaMsgSinCabeceras(valorRetorno));
            return valorRetorno;
        }
    }

    @Override
    public boolean isDeviceConnected(){
        // A socket exists only between a connect attempt and closeConnection; its connected state
        // then decides.
        if(socket != null)
            return socket.isConnected();
        return false;
    }

    public String nameDeviceConnected(){
        if(isDeviceConnected())
            return  socket.getRemoteDevice().getName();
        return null;
    }

    @Override
    public int closeConnection() {
        Log.i("RedCLSConnectionPinPadBluetooth", "Cerrar conexión bluetooth");
        connected = false;
        try {
            pinPadInterface.getContext().unregisterReceiver(receiver);
        } catch (Exception e) {
            Log.w("redCLSConectionPinPad", "Warning: " + e.getLocalizedMessage());
        }
        try {
            socket.close();
            outputStream.close();
        } catch (Exception e) {
            Log.w(getClass().getName(), "CloseSocket:" + e.getLocalizedMessage());
        }
        socket = null;
        return 0;
    }

    /**
     * Runs the connection off the UI thread: the adapter is fetched in onPreExecute, the lookup or
     * discovery start happens in doInBackground, and onPostExecute reports the bonded-path result.
     */
    private class ConnectTask extends AsyncTask<String,Integer,Integer> {
        boolean bondedDeviceFound = false;

        @Override
        protected void onPreExecute() {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }

        /**
         * Returns at once when already connected. The bonded path connects here, blocking this
         * thread. The discovery path only registers the receiver and starts discovery, so the
         * result of that path arrives later through the receiver.
         */
        protected synchronized Integer connectInBackground(String... par) {
            if (isDeviceConnected())
                return 0;
            BluetoothDevice mDevice = findBondedDevice(bluetoothAdapter,configuration.getName());
            if (mDevice != null) {
                //Device found in bonded devices, no need for discovery
                Log.i("RedCLSConnectionPinPadBluetooth", "Device found in bonded devices - NO discovery");
                bondedDeviceFound = true;
                connected = connectToDevice(mDevice);
            }
            else {
                Log.i("RedCLSConnectionPinPadBluetooth", "Device NOT found in bonded devices - START DISCOVERY");
                receiver = createReceiver();
                // A dedicated looper thread runs the receiver's onReceive, so the blocking connect
                // it performs stays off the main thread.
                HandlerThread handlerThread = new HandlerThread("Handler");
                handlerThread.start();
                Looper looper = handlerThread.getLooper();
                Handler handler = new Handler(looper);
                IntentFilter mIntent = new IntentFilter(BluetoothDevice.ACTION_FOUND);
                IntentFilter mIntent2 = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
                // With a broadcast-permission string, only senders that hold that permission can
                // deliver these actions to the receiver.
                pinPadInterface.getContext().registerReceiver(receiver, mIntent, "permission.ALLOW_BROADCAST", handler);
                pinPadInterface.getContext().registerReceiver(receiver, mIntent2, "permission.ALLOW_BROADCAST", handler);
                boolean discoveryStarted = bluetoothAdapter.startDiscovery();
                if(!discoveryStarted){
                    Log.w(getClass().getName(),"startDiscovery return false");
                    pinPadInterface.pinPadNoEncontrado();
                }
            }
            return 0;
        }

        /**
         * Reports only for the bonded path; on the discovery path the receiver has already
         * reported or will report.
         */
        protected void onResult(Integer status) {
            if (bondedDeviceFound) {
                if (connected) {
                   pinPadInterface.conexionPinPadRealizada();
                } else {
                    pinPadInterface.pinPadNoEncontrado();
                }
            }
        }

        @Override
        protected Integer doInBackground(String... par) {
            return connectInBackground(par);
        }

        @Override
        protected void onPostExecute(Integer result) {
            onResult(result);
        }
    }

    @Override
    public void connectWithDevice() {
        Log.i("RedCLSConnectionPinPadBluetooth", "Se inicia la conexión con el pinpad");
        // Does nothing while the last bonded connect is still marked connected; otherwise it runs
        // the cached ConnectTask.
        if(!connected) {
            synchronized (this) {
                getConnectTask().execute();
            }
        }
    }

    /**
     * Blocks like readStreamTimeOut, then turns the frame into its response string using the
     * current configuration.
     */
    public String waitResponseInString() throws RedCLSProcesoErroneoException, TimeoutException {

        byte[] contenidoLeido = readStreamTimeOut();

        return RedCLSPupProcessingManager.responseProcess(configuration, contenidoLeido);
    }


    @Override
    public boolean isUsbConnected() {
        return false;
    }

    @Override
    public void cleanQueue() {
        // Drops every queued frame, including any that were received but not read yet.
        receivedMessages.clear();
    }

    /**
     * Overrides the connected flag that connectWithDevice checks before starting a new connection.
     */
    public void setIsConnected(boolean connected){
        this.connected = connected;
    }
}
