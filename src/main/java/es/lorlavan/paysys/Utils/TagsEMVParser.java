package es.lorlavan.paysys.Utils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Lectura de los datos EMV en BER-TLV (texto hexadecimal) que devuelve el pinpad.
 *
 */
public class TagsEMVParser {

	/**
	 * Lee las etiquetas de los datos, también las que van dentro de etiquetas construidas.
	 *
	 * @param hexTlv datos TLV en hexadecimal
	 * @return valores por etiqueta, ambos en hexadecimal en mayúsculas; si los datos se cortan se
	 *         devuelven las etiquetas leídas hasta ese punto (igual si no son hexadecimales)
	 */
	public Map<String, String> parse(String hexTlv) {
		Map<String, String> tags = new HashMap<>();
		if (hexTlv != null) {
			String data = hexTlv.trim().toUpperCase(Locale.ROOT);
			try {
				parse(data, 0, data.length(), tags);
			} catch (NumberFormatException e) {
				Log.e("TagsEMVParser", "Datos EMV no hexadecimales");
			}
		}
		return tags;
	}

	private void parse(String data, int start, int end, Map<String, String> tags) {
		int pos = start;
		while (pos + 4 <= end) {
			int first = Integer.parseInt(data.substring(pos, pos + 2), 16);
			// Relleno entre etiquetas
			if (first == 0x00 || first == 0xFF) {
				pos += 2;
				continue;
			}
			int tagEnd = pos + 2;
			if ((first & 0x1F) == 0x1F) {
				// Etiqueta de varios bytes: siguen bytes mientras tengan el bit 8 activo
				while (tagEnd + 2 <= end && (Integer.parseInt(data.substring(tagEnd, tagEnd + 2), 16) & 0x80) != 0) {
					tagEnd += 2;
				}
				tagEnd += 2;
			}
			if (tagEnd + 2 > end) {
				return;
			}
			String tag = data.substring(pos, tagEnd);
			int length = Integer.parseInt(data.substring(tagEnd, tagEnd + 2), 16);
			int valueStart = tagEnd + 2;
			if (length > 0x80) {
				// Longitud larga: 0x81 / 0x82 indican cuántos bytes siguen con la longitud
				int lengthBytes = length & 0x7F;
				if (valueStart + lengthBytes * 2 > end) {
					return;
				}
				length = Integer.parseInt(data.substring(valueStart, valueStart + lengthBytes * 2), 16);
				valueStart += lengthBytes * 2;
			}
			int valueEnd = valueStart + length * 2;
			if (valueEnd > end) {
				return;
			}
			if ((first & 0x20) != 0) {
				parse(data, valueStart, valueEnd, tags);
			} else {
				tags.put(tag, data.substring(valueStart, valueEnd));
			}
			pos = valueEnd;
		}
	}
}
