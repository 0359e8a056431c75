package es.lorlavan.paysys.PUP;

import es.lorlavan.paysys.Exceptions.RedCLSProcesoErroneoException;
import es.lorlavan.paysys.Operative.DTO.RedCLSConfigurationPinPadData;

import java.nio.charset.StandardCharsets;

/**
 * Reads the messages of the pin pad with the parser that matches the configured PUP version; the
 * parsers' classes mirror the builders' in RedCLSPupGenerationManager: 14 PupMessageParser, 15
 * PupResponseParser, 16 PupFieldParser, 171 PupMessageParser2 and 184 PupMessageDecoder, each
 * inheriting the layouts it does not redefine.
 * <p>
 * Message id to parser (14 / 15 / 16 / 171 / 184, "=" repeats the one on its left):
 * 0010 parseCardDataReply / = / parseDatosTarjetaPistas / parseLecturaPistas / decodeTrackDataMessage;
 * 0100, 0102 parseCardPinReply / parseShortFields / parseDatosPago / parseCabeceraTransaccion / decodeContactlessMessage;
 * 0101 parseSignedServiceReply / parseLongFields / = / = / decodeSignedCardMessage;
 * 0200 parseCardNumberReply / = / parseDatosTarjetaManual / parseTarjetaCifrada / decodeCardDataMessage;
 * 0300 parseChipCardReply / = / parseDatosTarjetaChip / parseTarjetaAid / decodeChipCardMessage;
 * 0060 parseSerialNumberReply / = / parseDatosRespuestaMac / = / decodeSerialResponseMessage;
 * 2010 parseTerminalInfoReply / = / parseInformacionTerminal / parseDatosTerminal / decodeTerminalInfoMessage;
 * 1010, 1011, 1013 parseReadStatusReply, on 184 decodeBasicMessage;
 * 184 only: 0320 decodeCardTypeMessage, 0400 decodeRandomCardMessage, 1014 decodeShortMessage;
 * every version: 0040 parseSignatureReply, 1012 parseSelectionReply, 2011 parseIdleStatusReply,
 * 2012 and 2013 parseProcessIndicatorReply, 3010 parseDataUpdateReply, 4011 parseBlockReply,
 * 4012 parseProgramReply, 4013 parseConfirmationReply.
 */
public class RedCLSPupProcessingManager {

    /**
     * True for DLE ACK, false for DLE NAK; anything else throws code 1012.
     */
    public static boolean isConfirmation(byte[] message) throws RedCLSProcesoErroneoException {
        return PupMessageParser.checkConfirmation(message);
    }

    /**
     * Returns the fields of the framed message as the XML of PupMessageParser.buildXml, or null
     * when the message has no id known to the configured version. An unknown version throws
     * code 1020, a message shorter than its layout code 1011.
     */
    public static String responseProcess(RedCLSConfigurationPinPadData configurationPinPadData, byte[] message) throws RedCLSProcesoErroneoException {
        int v = configurationPinPadData.getPupVersion();
        if (v != 14 && v != 15 && v != 16 && v != 171 && v != 184) {
            throw new RedCLSProcesoErroneoException("ProcessingMSG: PUP Version Incorrect, " + v, 1020);
        }
        String body = RedCLSPupUtils.recuperaMsgSinCabeceras(message);
        if (body.length() < 4 || !body.substring(0, 4).matches("[0-9]{4}")) {
            return null;
        }
        byte[] b = body.getBytes(StandardCharsets.ISO_8859_1);
        try {
            switch (Integer.parseInt(body.substring(0, 4))) {
                case 10:
                    return v == 184 ? PupMessageDecoder.decodeTrackDataMessage(b) : v == 171 ? PupMessageParser2.parseLecturaPistas(b)
                            : v == 16 ? PupFieldParser.parseDatosTarjetaPistas(b) : PupMessageParser.parseCardDataReply(b);
                case 100:
                case 102:
                    return v == 184 ? PupMessageDecoder.decodeContactlessMessage(b) : v == 171 ? PupMessageParser2.parseCabeceraTransaccion(b)
                            : v == 16 ? PupFieldParser.parseDatosPago(b) : v == 15 ? PupResponseParser.parseShortFields(b)
                            : PupMessageParser.parseCardPinReply(b);
                case 101:
                    return v == 184 ? PupMessageDecoder.decodeSignedCardMessage(b) : v == 14 ? PupMessageParser.parseSignedServiceReply(b)
                            : PupResponseParser.parseLongFields(b);
                case 200:
                    return v == 184 ? PupMessageDecoder.decodeCardDataMessage(b) : v == 171 ? PupMessageParser2.parseTarjetaCifrada(b)
                            : v == 16 ? PupFieldParser.parseDatosTarjetaManual(b) : PupMessageParser.parseCardNumberReply(b);
                case 300:
                    return v == 184 ? PupMessageDecoder.decodeChipCardMessage(b) : v == 171 ? PupMessageParser2.parseTarjetaAid(b)
                            : v == 16 ? PupFieldParser.parseDatosTarjetaChip(b) : PupMessageParser.parseChipCardReply(b);
                case 60:
                    return v == 184 ? PupMessageDecoder.decodeSerialResponseMessage(b) : v >= 16 ? PupFieldParser.parseDatosRespuestaMac(b)
                            : PupMessageParser.parseSerialNumberReply(b);
                case 2010:
                    return v == 184 ? PupMessageDecoder.decodeTerminalInfoMessage(b) : v == 171 ? PupMessageParser2.parseDatosTerminal(b)
                            : v == 16 ? PupFieldParser.parseInformacionTerminal(b) : PupMessageParser.parseTerminalInfoReply(b);
                case 1010:
                case 1011:
                case 1013:
                    return v == 184 ? PupMessageDecoder.decodeBasicMessage(b) : PupMessageParser.parseReadStatusReply(b);
                case 320:
                    return v == 184 ? PupMessageDecoder.decodeCardTypeMessage(b) : null;
                case 400:
                    return v == 184 ? PupMessageDecoder.decodeRandomCardMessage(b) : null;
                case 1014:
                    return v == 184 ? PupMessageDecoder.decodeShortMessage(b) : null;
                case 40:
                    return PupMessageParser.parseSignatureReply(b);
                case 1012:
                    return PupMessageParser.parseSelectionReply(b);
                case 2011:
                    return PupMessageParser.parseIdleStatusReply(b);
                case 2012:
                case 2013:
                    return PupMessageParser.parseProcessIndicatorReply(b);
                case 3010:
                    return PupMessageParser.parseDataUpdateReply(b);
                case 4011:
                    return PupMessageParser.parseBlockReply(b);
                case 4012:
                    return PupMessageParser.parseProgramReply(b);
                case 4013:
                    return PupMessageParser.parseConfirmationReply(b);
                default:
                    return null;
            }
        } catch (IndexOutOfBoundsException | NumberFormatException e) {
            throw new RedCLSProcesoErroneoException("ProcessingMSG: malformed message " + body, 1011);
        }
    }
}
