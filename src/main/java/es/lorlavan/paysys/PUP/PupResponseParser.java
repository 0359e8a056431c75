/*
 * Decodes two response layouts from raw bytes into XML text. Both methods walk one Cursor2 through
 * the buffer, reading each field with RedCLSPupUtils.recuperaStringPosiciones and moving on with
 * PupMessageParser.advanceCursor. Each method records a field name and its text in two parallel
 * lists that PupMessageParser.buildXml turns into the result. Some fields are length-prefixed: the
 * digits just read are parsed and passed as the next step, so the following field's size comes
 * from the message itself. parseLongFields also reads an optional signature block, chosen by
 * counting '@' characters, and an owner-data block read only when bytes remain.
 */
package es.lorlavan.paysys.PUP;

import java.util.ArrayList;

class PupResponseParser extends PupMessageParser {

    /**
     * Reads a fixed chain of fields ending at codigosaccion, with two length-prefixed fields and
     * no optional parts.
     */
    public static String parseShortFields(byte[] byteBuffer) {
        ArrayList<String> rawFields = new ArrayList<>();
        ArrayList<String> values = new ArrayList<>();
        // The cursor starts on the id span; each later field's span is set by the advanceCursor
        // call just before its read, whose argument is the step for that field.
        Cursor2 messageCursor = new Cursor2(0, 3);

        // Each name is added right before its value so index i of rawFields pairs with index i of
        // values in buildXml; adding to one list without the other would shift every later pair.
        rawFields.add("id");
        values.add(RedCLSPupUtils.recuperaStringPosiciones(
                byteBuffer, messageCursor.getStart(), messageCursor.getEnd()));
        PupMessageParser.advanceCursor(messageCursor, 4);

        rawFields.add("longitud");
        values.add(RedCLSPupUtils.recuperaStringPosiciones(
                byteBuffer, messageCursor.getStart(), messageCursor.getEnd()));
        PupMessageParser.advanceCursor(messageCursor, 1);

        rawFields.add("contactless");
        values.add(RedCLSPupUtils.recuperaStringPosiciones(
                byteBuffer, messageCursor.getStart(), messageCursor.getEnd()));
        PupMessageParser.advanceCursor(messageCursor, 2);

        rawFields.add("lbin");
        values.add(RedCLSPupUtils.recuperaStringPosiciones(
                byteBuffer, messageCursor.getStart(), messageCursor.getEnd()));

        // values.get(values.size() - 1) is the lbin text just read; "06" parses to 6 and becomes
        // the step for bin. Text that is not a decimal integer, spaces included, makes
        // Integer.parseInt throw NumberFormatException out of the method.
        int binLowerBound = Integer.parseInt(values.get(values.size() - 1));
        PupMessageParser.advanceCursor(messageCursor, binLowerBound);

        rawFields.add("bin");
        values.add(RedCLSPupUtils.recuperaStringPosiciones(
                byteBuffer, messageCursor.getStart(), messageCursor.getEnd()));
        PupMessageParser.advanceCursor(messageCursor, 3);

        rawFields.add("codigoservicio");
        values.add(RedCLSPupUtils.recuperaStringPosiciones(
                byteBuffer, messageCursor.getStart(), messageCursor.getEnd()));
        PupMessageParser.advanceCursor(messageCursor, 1);

        rawFields.add("cifrado");
        values.add(RedCLSPupUtils.recuperaStringPosiciones(
                byteBuffer, messageCursor.getStart(), messageCursor.getEnd()));
        PupMessageParser.advanceCursor(messageCursor, 1);

        rawFields.add("idclave");
        values.add(RedCLSPupUtils.recuperaStringPosiciones(
                byteBuffer, messageCursor.getStart(), messageCursor.getEnd()));
        PupMessageParser.advanceCursor(messageCursor, 4);

        rawFields.add("lpeta");
        values.add(RedCLSPupUtils.recuperaStringPosiciones(
                byteBuffer, messageCursor.getStart(), messageCursor.getEnd()));

        // Same length-prefix step, here setting the span of peta.
        int petaLength = Integer.parseInt(values.get(values.size() - 1));
        PupMessageParser.advanceCursor(messageCursor, petaLength);

        rawFields.add("peta");
        values.add(RedCLSPupUtils.recuperaStringPosiciones(
                byteBuffer, messageCursor.getStart(), messageCursor.getEnd()));
        PupMessageParser.advanceCursor(messageCursor, 4);

        rawFields.add("estado");
        values.add(RedCLSPupUtils.recuperaStringPosiciones(
                byteBuffer, messageCursor.getStart(), messageCursor.getEnd()));
        PupMessageParser.advanceCursor(messageCursor, 30);

        rawFields.add("codigosaccion");
        values.add(RedCLSPupUtils.recuperaStringPosiciones(
                byteBuffer, messageCursor.getStart(), messageCursor.getEnd()));

        return PupMessageParser.buildXml(rawFields, values);
    }

    public static String parseLongFields(byte[] byteBuffer) {

        // Decoded with the platform default charset only to count '@' characters; every field
        // below is read from the raw bytes.
        String data = new String(byteBuffer);
        int count = 0;
        // Every '@' counts, including one inside a field's text; any total other than exactly 2
        // leaves the signature block unread.
        for (int i = 0; i < data.length(); i++) {
            if (data.charAt(i) == '@')
                count++;
        }
        // Two '@' separators mean the signature block is present
        boolean hasShortCode = (count == 2);

        ArrayList<String> rawFields = new ArrayList<>();
        ArrayList<String> values = new ArrayList<>();
        Cursor2 messageCursor = new Cursor2(0, 3);

        // Up to codigosaccion the layout matches parseShortFields, with cifradopistas, lrespa and
        // respa in place of cifrado, lpeta and peta.
        rawFields.add("id");
        values.add(RedCLSPupUtils.recuperaStringPosiciones(
                byteBuffer, messageCursor.getStart(), messageCursor.getEnd()));
        PupMessageParser.advanceCursor(messageCursor, 4);

        rawFields.add("longitud");
        values.add(RedCLSPupUtils.recuperaStringPosiciones(
                byteBuffer, messageCursor.getStart(), messageCursor.getEnd()));
        PupMessageParser.advanceCursor(messageCursor, 1);

        rawFields.add("contactless");
        values.add(RedCLSPupUtils.recuperaStringPosiciones(
                byteBuffer, messageCursor.getStart(), messageCursor.getEnd()));
        PupMessageParser.advanceCursor(messageCursor, 2);

        rawFields.add("lbin");
        values.add(RedCLSPupUtils.recuperaStringPosiciones(
                byteBuffer, messageCursor.getStart(), messageCursor.getEnd()));

        int binLowerBound = Integer.parseInt(values.get(values.size() - 1));
        PupMessageParser.advanceCursor(messageCursor, binLowerBound);

        rawFields.add("bin");
        values.add(RedCLSPupUtils.recuperaStringPosiciones(
                byteBuffer, messageCursor.getStart(), messageCursor.getEnd()));
        PupMessageParser.advanceCursor(messageCursor, 3);

        rawFields.add("codigoservicio");
        values.add(RedCLSPupUtils.recuperaStringPosiciones(
                byteBuffer, messageCursor.getStart(), messageCursor.getEnd()));
        PupMessageParser.advanceCursor(messageCursor, 1);

        rawFields.add("cifradopistas");
        values.add(RedCLSPupUtils.recuperaStringPosiciones(
                byteBuffer, messageCursor.getStart(), messageCursor.getEnd()));
        PupMessageParser.advanceCursor(messageCursor, 1);

        rawFields.add("idclave");
        values.add(RedCLSPupUtils.recuperaStringPosiciones(
                byteBuffer, messageCursor.getStart(), messageCursor.getEnd()));
        PupMessageParser.advanceCursor(messageCursor, 4);

        rawFields.add("lrespa");
        values.add(RedCLSPupUtils.recuperaStringPosiciones(
                byteBuffer, messageCursor.getStart(), messageCursor.getEnd()));

        int respaLength = Integer.parseInt(values.get(values.size() - 1));
        PupMessageParser.advanceCursor(messageCursor, respaLength);

        rawFields.add("respa");
        values.add(RedCLSPupUtils.recuperaStringPosiciones(
                byteBuffer, messageCursor.getStart(), messageCursor.getEnd()));
        PupMessageParser.advanceCursor(messageCursor, 4);

        rawFields.add("estado");
        values.add(RedCLSPupUtils.recuperaStringPosiciones(
                byteBuffer, messageCursor.getStart(), messageCursor.getEnd()));
        PupMessageParser.advanceCursor(messageCursor, 30);

        rawFields.add("codigosaccion");
        values.add(RedCLSPupUtils.recuperaStringPosiciones(
                byteBuffer, messageCursor.getStart(), messageCursor.getEnd()));
        PupMessageParser.advanceCursor(messageCursor, 6);

        rawFields.add("numerocifrado");
        values.add(RedCLSPupUtils.recuperaStringPosiciones(
                byteBuffer, messageCursor.getStart(), messageCursor.getEnd()));

        if (hasShortCode) {
            // Only the second of these two advances is followed by a read, so whatever the first
            // step covers is skipped.
            PupMessageParser.advanceCursor(messageCursor, 1);
            PupMessageParser.advanceCursor(messageCursor, 4);

            rawFields.add("tipoinformacion");
            values.add(RedCLSPupUtils.recuperaStringPosiciones(
                    byteBuffer, messageCursor.getStart(), messageCursor.getEnd()));

            PupMessageParser.advanceCursor(messageCursor, 4);

            rawFields.add("longitudFirma");
            values.add(RedCLSPupUtils.recuperaStringPosiciones(
                    byteBuffer, messageCursor.getStart(), messageCursor.getEnd()));

            // The signature length text sets the step for firma and throws NumberFormatException
            // if it is not numeric.
            int signatureLength = Integer.parseInt(values.get(values.size() - 1));
            PupMessageParser.advanceCursor(messageCursor, signatureLength);

            rawFields.add("firma");
            values.add(RedCLSPupUtils.recuperaStringPosiciones(byteBuffer,
                    messageCursor.getStart(), messageCursor.getEnd()));
        }

        // Runs on both paths, after numerocifrado or after firma; again only the second step
        // precedes a read.
        PupMessageParser.advanceCursor(messageCursor, 1);
        PupMessageParser.advanceCursor(messageCursor, 2);

        // Owner data is optional: its length and text are read only when hasRemaining reports
        // bytes past the cursor; otherwise the XML ends at numerocifrado or firma.
        if (PupMessageParser.hasRemaining(byteBuffer, messageCursor)) {
            rawFields.add("ldatospropietarios");
            values.add(RedCLSPupUtils.recuperaStringPosiciones(
                    byteBuffer, messageCursor.getStart(), messageCursor.getEnd()));

            // Parsed into the step for datospropietarios, as with the other length prefixes.
            int ownerDataLength = Integer.parseInt(values.get(values.size() - 1));
            PupMessageParser.advanceCursor(messageCursor, ownerDataLength);

            rawFields.add("datospropietarios");
            values.add(RedCLSPupUtils.recuperaStringPosiciones(
                    byteBuffer, messageCursor.getStart(), messageCursor.getEnd()));
            PupMessageParser.advanceCursor(messageCursor, byteBuffer.length - messageCursor.getEnd() - 1);
        }

        return PupMessageParser.buildXml(rawFields, values);
    }
}
