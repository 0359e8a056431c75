package es.lorlavan.paysys.Utils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Cliente SNTP (RFC 4330, versión 3) para obtener la hora de un servidor NTP.
 *
 */
public class SntpClient {

	private static final int NTP_PORT = 123;
	private static final int NTP_PACKET_SIZE = 48;
	private static final int TIMEOUT = 5000;
	private static final int ORIGINATE_OFFSET = 24;
	private static final int RECEIVE_OFFSET = 32;
	private static final int TRANSMIT_OFFSET = 40;
	/**
	 * Segundos entre 1900 (época NTP) y 1970.
	 */
	private static final long OFFSET_1900_TO_1970 = 2208988800L;

	private long ntpTime;

	/**
	 * Pide la hora al servidor.
	 *
	 * @param host servidor NTP
	 * @return true si el servidor ha dado una hora válida
	 */
	public boolean requestTime(String host) {
		try (DatagramSocket socket = new DatagramSocket()) {
			socket.setSoTimeout(TIMEOUT);
			byte[] buffer = new byte[NTP_PACKET_SIZE];
			// LI 0, versión 3, modo 3 (cliente)
			buffer[0] = 0x1B;
			long requestTime = System.currentTimeMillis();
			writeTimeStamp(buffer, TRANSMIT_OFFSET, requestTime);
			socket.send(new DatagramPacket(buffer, buffer.length, InetAddress.getByName(host), NTP_PORT));

			DatagramPacket response = new DatagramPacket(new byte[NTP_PACKET_SIZE], NTP_PACKET_SIZE);
			socket.receive(response);
			long responseTime = System.currentTimeMillis();
			byte[] data = response.getData();

			int leap = (data[0] >> 6) & 0x3;
			int mode = data[0] & 0x7;
			int stratum = data[1] & 0xFF;
			long originateTime = readTimeStamp(data, ORIGINATE_OFFSET);
			long receiveTime = readTimeStamp(data, RECEIVE_OFFSET);
			long transmitTime = readTimeStamp(data, TRANSMIT_OFFSET);
			// Respuesta de un servidor sincronizado y a esta petición
			if (response.getLength() < NTP_PACKET_SIZE || leap == 3 || (mode != 4 && mode != 5)
					|| stratum < 1 || stratum > 15 || transmitTime == 0 || originateTime != readTimeStamp(buffer, TRANSMIT_OFFSET)) {
				return false;
			}
			long clockOffset = ((receiveTime - originateTime) + (transmitTime - responseTime)) / 2;
			ntpTime = responseTime + clockOffset;
			return true;
		} catch (Exception e) {
			Log.e("SntpClient", "No se ha obtenido la hora de " + host + ": " + e.getMessage());
			return false;
		}
	}

	/**
	 * @return hora del servidor (ms desde 1970) en el momento de la respuesta
	 */
	public long getNtpTime() {
		return ntpTime;
	}

	private static long readTimeStamp(byte[] buffer, int offset) {
		long seconds = readUnsigned32(buffer, offset);
		long fraction = readUnsigned32(buffer, offset + 4);
		if (seconds == 0 && fraction == 0) {
			return 0;
		}
		return (seconds - OFFSET_1900_TO_1970) * 1000 + (fraction * 1000L >>> 32);
	}

	private static long readUnsigned32(byte[] buffer, int offset) {
		return ((buffer[offset] & 0xFFL) << 24) | ((buffer[offset + 1] & 0xFFL) << 16)
				| ((buffer[offset + 2] & 0xFFL) << 8) | (buffer[offset + 3] & 0xFFL);
	}

	private static void writeTimeStamp(byte[] buffer, int offset, long time) {
		long seconds = time / 1000L + OFFSET_1900_TO_1970;
		long fraction = (time % 1000L) * 0x100000000L / 1000L;
		for (int i = 3; i >= 0; i--) {
			buffer[offset + i] = (byte) seconds;
			seconds >>= 8;
			buffer[offset + 4 + i] = (byte) fraction;
			fraction >>= 8;
		}
	}
}
