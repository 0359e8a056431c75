/*
 * Turns fixed-layout PUP byte messages into tag/value lists and hands them to buildXml, with one
 * static decoder per message layout; decodeBasicMessage instead passes the whole message to
 * parseReadStatusDefault. Each of the other decoders walks a fresh PupMessageParser.Cursor2 across
 * the array. It reads each field with RedCLSPupUtils.recuperaStringPosiciones and appends the
 * field's tag and text to two parallel lists in the same order. Length-prefixed fields are read as
 * decimal text, parsed, and used as the width of the next step, so one misread length shifts every
 * later field. Optional trailing fields are guarded by hasRemaining or by explicit bounds checks
 * against message.length, and no state is shared between calls because every list and cursor is
 * local.
 */
package es.lorlavan.paysys.PUP;

import es.lorlavan.paysys.Utils.Log;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Holds only static decoders; advanceCursor, hasRemaining, buildXml and parseReadStatusDefault are
 * inherited from PupFieldParser, so the cursor stepping and output building are governed there.
 */
class PupMessageDecoder extends PupFieldParser {

    /**
     * Decodes a contactless reading: a fixed header, optional bin and peta blocks whose presence
     * depends on their length fields, a fixed 4-byte estado and 30-byte codigosaccion, then a
     * chain of optional fields recorded only while data remains. Tags and values must be appended
     * in pairs, because a tag added without its value, or the reverse, misaligns every later pair
     * passed to buildXml.
     */
    public static String decodeContactlessMessage(byte[] message) {
        ArrayList<String> tagsArrayList = new ArrayList<>();
        ArrayList<String> valuesArrayList = new ArrayList<>();
        // The cursor begins on indices 0 to 3, the 4-byte id. Bounds checks in this file such as
        // end + 16 < message.length treat end as an inclusive index, and each advanceCursor width
        // is the byte size of the next field.
        PupMessageParser.Cursor2 cursor2 = new PupMessageParser.Cursor2(0, 3);
        tagsArrayList.add("id");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));
        // With fields packed back to back this gives id 0..3, longitud 4..7, contactless 8..8 and
        // lbin 9..10; with lbin "06" the bin spans 11..16 and codigoservicio 17..19.
        advanceCursor(cursor2, 4);
        tagsArrayList.add("longitud");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));
        // The contactless flag is a single byte and is kept as text; it is never parsed or tested
        // here.
        advanceCursor(cursor2, 1);
        tagsArrayList.add("contactless");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));

        advanceCursor(cursor2, 2);
        tagsArrayList.add("lbin");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));

        // The 2-digit lbin text is read a second time for parsing. Integer.parseInt accepts
        // leading zeros ("06" gives 6) but throws NumberFormatException on non-digit text, which
        // is not caught in this method and ends the decode.
        int lbin = Integer.parseInt(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));
        // With lbin 0 no bin tag is emitted and the cursor stays on the lbin field, so the 3-byte
        // codigoservicio starts right after lbin.
        if (lbin > 0) {
            advanceCursor(cursor2, lbin);
            tagsArrayList.add("bin");
            valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));
        }

        // codigoservicio (3 bytes), cifrado (1) and idclave (1) are fixed-width and always read,
        // with no check on message length.
        advanceCursor(cursor2, 3);
        tagsArrayList.add("codigoservicio");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));

        advanceCursor(cursor2, 1);
        tagsArrayList.add("cifrado");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));

        advanceCursor(cursor2, 1);
        tagsArrayList.add("idclave");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));

        advanceCursor(cursor2, 4);
        tagsArrayList.add("lpeta");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));

        // Same optional-length pattern as lbin, but lpeta is kept in a local because it is reused
        // after the optional fields to size the window ahead of the pin block candidate.
        int lpeta = Integer.parseInt(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));
        if (lpeta > 0) {
            advanceCursor(cursor2, lpeta);
            tagsArrayList.add("peta");
            valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));
        }

        // estado (4 bytes) and the 30-byte codigosaccion are read unconditionally, whatever the
        // peta block contained.
        advanceCursor(cursor2, 4);
        tagsArrayList.add("estado");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));

        advanceCursor(cursor2, 30);
        tagsArrayList.add("codigosaccion");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));

        // From here on fields are optional: the cursor is advanced first and the field is recorded
        // only if hasRemaining accepts the new window, so a short message yields fewer tags rather
        // than an early return.
        advanceCursor(cursor2, 6);
        if (hasRemaining(message, cursor2)) {
            tagsArrayList.add("numerocifrado");
            valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));
        }

        // One byte is stepped over without being recorded before the window is set by hand.
        advanceCursor(cursor2, 1);
        // The start moves just past the current end and the end then grows by lpeta, in that
        // order, because the start must be taken from the old end. With end 81 and lpeta 0 the
        // start becomes 82 and the end stays 81.
        cursor2.setStart(cursor2.getEnd() + 1);
        cursor2.setEnd(cursor2.getEnd() + lpeta);

        // Both tests must pass before reading: the start must be inside the array and end + 16
        // must be a valid index, since the candidate block is read from the start through end +
        // 16.
        if ((cursor2.getStart() < message.length) && (cursor2.getEnd() + 16 < message.length)) {
            String sCodeBloquePinCifrado = RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd() + 16);
            // A candidate that contains '@' is not treated as a pin block: no tag is emitted and
            // the cursor is not moved, so the cajonpinpad read below continues from the hand-set
            // window.
            if (!sCodeBloquePinCifrado.contains("@")) {
                // The stored value is the candidate string read above, not a fresh read of the
                // advanced window.
                advanceCursor(cursor2, 16);
                tagsArrayList.add("bloquepincifrado");
                valuesArrayList.add(sCodeBloquePinCifrado);

                // zonaclavepin (2 bytes) and digitospin (1 byte) are each recorded only if
                // hasRemaining allows. The cursor still advances past each one when it is absent,
                // as it does for every optional field here.
                advanceCursor(cursor2, 2);
                if (hasRemaining(message, cursor2)) {
                    tagsArrayList.add("zonaclavepin");
                    valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));
                }

                advanceCursor(cursor2, 1);
                if (hasRemaining(message, cursor2)) {
                    tagsArrayList.add("digitospin");
                    valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));
                }
            }
        }
        // cajonpinpad is sought whether or not a pin block was found, so its position depends on
        // which branch ran above.
        advanceCursor(cursor2, 2);
        if (hasRemaining(message, cursor2)) {
            tagsArrayList.add("cajonpinpad");
            valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));
        }

        // A 1-byte field is stepped over without being recorded, and the next 2 bytes hold the
        // length of the proprietary data block that follows.
        advanceCursor(cursor2, 1);
        advanceCursor(cursor2, 2);
        if (hasRemaining(message, cursor2)) {

            tagsArrayList.add("ldatospropietarios");
            valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));

            // The length text is recorded as ldatospropietarios and also parsed to size the
            // datospropietarios read. A non-numeric value throws NumberFormatException, which this
            // method does not catch.
            int ldato = Integer.parseInt(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));
            advanceCursor(cursor2, ldato);
            tagsArrayList.add("datospropietarios");
            valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));
            // The width message.length - end - 1 lands the end on the final index, so everything
            // after the proprietary data is passed over. For example, length 120 and end 100 give
            // a width of 19 and an end of 119.
            advanceCursor(cursor2, message.length - cursor2.getEnd() - 1);
        }
        // buildXml receives both lists in parallel order, so the i-th tag labels the i-th value.
        String xml = buildXml(tagsArrayList, valuesArrayList);
        return xml;
    }

    /**
     * Decodes card data: a header with two flag bytes, then a bin and a card number each sized by
     * its own length field (2 and 4 digits). Next come a fixed 4-byte caducidad, a 5-byte cvc2cvv2
     * and a 6-byte numeroaleatoriocifrado, then two optional length-prefixed blocks.
     */
    public static String decodeCardDataMessage(byte[] message) {
        ArrayList<String> tagsArrayList = new ArrayList<>();
        ArrayList<String> valuesArrayList = new ArrayList<>();
        PupMessageParser.Cursor2 cursor2 = new PupMessageParser.Cursor2(0, 3);
        tagsArrayList.add("id");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));
        advanceCursor(cursor2, 4);
        tagsArrayList.add("longitud");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));

        advanceCursor(cursor2, 1);
        tagsArrayList.add("flagcontrol");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));

        advanceCursor(cursor2, 1);
        tagsArrayList.add("ultimointentochip");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));

        advanceCursor(cursor2, 2);
        tagsArrayList.add("lbin");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));

        // Unlike the contactless decoder, lbin is not checked for zero here: a bin tag and a value
        // are always emitted, read from the window left after advancing by lbin.
        int lbin = Integer.parseInt(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));
        advanceCursor(cursor2, lbin);
        tagsArrayList.add("bin");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));

        advanceCursor(cursor2, 1);
        tagsArrayList.add("cifradotarjeta");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));

        advanceCursor(cursor2, 1);
        tagsArrayList.add("idclave");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));

        advanceCursor(cursor2, 4);
        tagsArrayList.add("lnumt");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));

        // lnumt is four digits, so this parse allows a card number of up to 9999 bytes; the parsed
        // value sizes the numerotarjeta read directly.
        int lnumt = Integer.parseInt(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));
        advanceCursor(cursor2, lnumt);
        tagsArrayList.add("numerotarjeta");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));

        advanceCursor(cursor2, 4);
        tagsArrayList.add("caducidad");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));

        advanceCursor(cursor2, 5);
        tagsArrayList.add("cvc2cvv2");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));

        // numeroaleatoriocifrado is the last field of the mandatory part; everything after it is
        // guarded.
        advanceCursor(cursor2, 6);
        tagsArrayList.add("numeroaleatoriocifrado");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));

        // A byte is stepped over, then a 2-digit proprietary length is selected. When hasRemaining
        // rejects that window, no proprietary tags are emitted.
        advanceCursor(cursor2, 1);
        advanceCursor(cursor2, 2);
        if (hasRemaining(message, cursor2)) {
            tagsArrayList.add("ldatospropietarios");
            valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));

            int ldato = Integer.parseInt(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));
            advanceCursor(cursor2, ldato);
            tagsArrayList.add("datospropietarios");
            valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));
            advanceCursor(cursor2, message.length - cursor2.getEnd() - 1);
        }
        // A second optional block with the same skip-and-length layout holds encrypted card data.
        // It is sought from wherever the first block left the cursor, including the jump to the
        // final index when the first block was present.
        advanceCursor(cursor2, 1);
        advanceCursor(cursor2, 2);
        if (hasRemaining(message, cursor2)) {
            tagsArrayList.add("ldatostarjeta");
            valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));

            int ldato = Integer.parseInt(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));
            advanceCursor(cursor2, ldato);
            tagsArrayList.add("datostarjetacifrados");
            valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));
            advanceCursor(cursor2, message.length - cursor2.getEnd() - 1);
        }
        String xml = buildXml(tagsArrayList, valuesArrayList);
        return xml;
    }

    /**
     * Decodes a track reading: header flags; bin, pista1, pista2 and peta blocks each sized by the
     * length field before it; a fixed estado and numerocifrado; then an optional pin block and a
     * run of optional trailing fields. It is the one decoder here that catches
     * NumberFormatException, and only for the proprietary length.
     */
    public static String decodeTrackDataMessage(byte[] message) {
        ArrayList<String> tagsArrayList = new ArrayList<>();
        ArrayList<String> valuesArrayList = new ArrayList<>();
        PupMessageParser.Cursor2 cursor2 = new PupMessageParser.Cursor2(0, 3);
        tagsArrayList.add("id");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));
        advanceCursor(cursor2, 4);
        tagsArrayList.add("longitud");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));

        advanceCursor(cursor2, 1);
        tagsArrayList.add("flagcontrol");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));

        advanceCursor(cursor2, 1);
        tagsArrayList.add("ultimointentochip");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));

        advanceCursor(cursor2, 1);
        tagsArrayList.add("tarjetacaducada");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));

        advanceCursor(cursor2, 1);
        tagsArrayList.add("contactless");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));

        // lbin is two digits while the track and peta lengths below are four, so the width of each
        // length field must match the layout exactly.
        advanceCursor(cursor2, 2);
        tagsArrayList.add("lbin");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));

        // The length is parsed inline and used as the bin width at once; lbin 0 gets no special
        // case, unlike in decodeContactlessMessage.
        advanceCursor(cursor2, Integer.parseInt(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd())));
        tagsArrayList.add("bin");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));

        advanceCursor(cursor2, 3);
        tagsArrayList.add("codigoservicio");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));

        advanceCursor(cursor2, 1);
        tagsArrayList.add("cifrado");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));

        advanceCursor(cursor2, 1);
        tagsArrayList.add("idclave");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));

        advanceCursor(cursor2, 4);
        tagsArrayList.add("lpista1");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));

        // lpista1 is a 4-digit length, so pista1 is sized by its value; for example, "0076" gives
        // a 76-byte track. pista2 and peta below follow the same pattern.
        advanceCursor(cursor2, Integer.parseInt(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd())));
        tagsArrayList.add("pista1");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));

        advanceCursor(cursor2, 4);
        tagsArrayList.add("lpista2");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));

        advanceCursor(cursor2, Integer.parseInt(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd())));
        tagsArrayList.add("pista2");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));

        advanceCursor(cursor2, 4);
        tagsArrayList.add("lpeta");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));

        advanceCursor(cursor2, Integer.parseInt(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd())));
        tagsArrayList.add("peta");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));

        advanceCursor(cursor2, 4);
        tagsArrayList.add("estado");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));

        // numerocifrado is read unconditionally here, whereas the contactless decoder records it
        // only when hasRemaining allows.
        advanceCursor(cursor2, 6);
        tagsArrayList.add("numerocifrado");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));

        // One byte is stepped over, then a 16-byte pin block candidate is checked. Unlike the
        // contactless decoder, the window is not resized by lpeta first, so the candidate runs
        // from the current start through end + 16.
        advanceCursor(cursor2, 1);
        // The guard makes sure both the window start and the candidate's last index, end + 16, lie
        // inside the array before anything is read.
        if ((cursor2.getStart() < message.length) && (cursor2.getEnd() + 16 < message.length)) {
            String sCodeBloquePinCifrado = RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd() + 16);
            // A '@' in the candidate means there is no pin block: nothing is recorded and the
            // cursor is not moved past the candidate.
            if (!sCodeBloquePinCifrado.contains("@")) {
                advanceCursor(cursor2, 16);
                tagsArrayList.add("bloquepincifrado");
                valuesArrayList.add(sCodeBloquePinCifrado);

                advanceCursor(cursor2, 2);
                if (hasRemaining(message, cursor2)) {
                    tagsArrayList.add("zonaclavepin");
                    valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));
                }
                advanceCursor(cursor2, 1);
                if (hasRemaining(message, cursor2)) {
                    tagsArrayList.add("digitospin");
                    valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));
                }
            }
        }
        // Here hasRemaining is checked before advancing, the reverse of the contactless decoder,
        // so the test applies to the current window rather than to the 2-byte cajonpinpad field
        // itself.
        if (hasRemaining(message, cursor2)) {
            advanceCursor(cursor2, 2);
            tagsArrayList.add("cajonpinpad");
            valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));
        }

        // The same check-then-advance order applies to the 2-byte idioma, after one byte is
        // stepped over.
        advanceCursor(cursor2, 1);
        if (hasRemaining(message, cursor2)) {
            advanceCursor(cursor2, 2);
            tagsArrayList.add("idioma");
            valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));
        }

        // A byte is stepped over and the 2-digit proprietary length is selected.
        advanceCursor(cursor2, 1);
        advanceCursor(cursor2, 2);
        // The extra test end + 1 != message.length excludes a length field that ends exactly on
        // the last byte, where no data could follow it.
        if ((cursor2.getEnd() + 1 != message.length) && (hasRemaining(message, cursor2))) {
            tagsArrayList.add("ldatospropietarios");
            valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));
            // A non-numeric length is logged and swallowed. By then ldatospropietarios has been
            // emitted but datospropietarios has not, and the cursor stays on the length field, so
            // the trailing reads below start from there.
            try {
                advanceCursor(cursor2, Integer.parseInt(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd())));
                tagsArrayList.add("datospropietarios");
                valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));
                advanceCursor(cursor2, message.length - cursor2.getEnd() - 1);
            } catch (NumberFormatException e) {
                Log.e("NumberFormatException", "no se ha podido leer el mensaje", e);
            }
        }
        // The trailing fields use explicit guards of the form message.length > end + width, which
        // hold exactly when the field's last index end + width is inside the array. For example,
        // length 200 and end 189 let the 10-byte importetrans be read at 190 through 199.
        advanceCursor(cursor2, 1);
        if (message.length > cursor2.getEnd() + 10) {
            advanceCursor(cursor2, 10);
            tagsArrayList.add("importetrans");
            valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));
        }
        // A byte is stepped over before indiceclaveautent (2 bytes), but algoritmofirma (5 bytes)
        // and firmamensaje (8 bytes) follow each other with no byte between them.
        advanceCursor(cursor2, 1);
        if (message.length > cursor2.getEnd() + 2) {
            advanceCursor(cursor2, 2);
            tagsArrayList.add("indiceclaveautent");
            valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));
        }
        if (message.length > cursor2.getEnd() + 5) {
            advanceCursor(cursor2, 5);
            tagsArrayList.add("algoritmofirma");
            valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));
        }
        // A guard that fails leaves the cursor where it was, so the next guard tests from the same
        // position rather than from where the skipped field would have ended.
        if (message.length > cursor2.getEnd() + 8) {
            advanceCursor(cursor2, 8);
            tagsArrayList.add("firmamensaje");
            valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));
        }
        String xml = buildXml(tagsArrayList, valuesArrayList);
        return xml;
    }

    /**
     * Hands the whole message to parseReadStatusDefault and returns its result unchanged; no
     * cursor or tag lists are built here.
     */
    static String decodeBasicMessage(byte[] message) {
        return parseReadStatusDefault(message);
    }

    /**
     * Decodes terminal information: fixed-width identification fields, then a count of drawers
     * (cajones). Each drawer is described by a 2-byte number and a block whose layout depends on
     * whether that number starts with '0'.
     */
    public static String decodeTerminalInfoMessage(byte[] message) {
        ArrayList<String> tagsArrayList = new ArrayList<>();
        ArrayList<String> valuesArrayList = new ArrayList<>();
        PupMessageParser.Cursor2 cursor2 = new PupMessageParser.Cursor2(0, 3);
        tagsArrayList.add("id");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));
        advanceCursor(cursor2, 4);
        tagsArrayList.add("longitud");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));

        // numserie takes 11 bytes right after the 8-byte header. With the header, the fixed fields
        // down to cajones fill 61 bytes, so the drawer count ends at index 60 when the fields sit
        // back to back.
        advanceCursor(cursor2, 11);
        tagsArrayList.add("numserie");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));

        advanceCursor(cursor2, 8);
        tagsArrayList.add("buffer");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));

        advanceCursor(cursor2, 3);
        tagsArrayList.add("clavepublica");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));

        advanceCursor(cursor2, 3);
        tagsArrayList.add("clavepista");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));

        advanceCursor(cursor2, 3);
        tagsArrayList.add("versionparam");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));

        advanceCursor(cursor2, 2);
        tagsArrayList.add("fabricante");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));

        advanceCursor(cursor2, 2);
        tagsArrayList.add("modelo");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));

        advanceCursor(cursor2, 4);
        tagsArrayList.add("funcionalidades");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));

        advanceCursor(cursor2, 8);
        tagsArrayList.add("nombresoft");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));

        advanceCursor(cursor2, 4);
        tagsArrayList.add("versionsoft");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));

        advanceCursor(cursor2, 3);
        tagsArrayList.add("versionpup");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));

        advanceCursor(cursor2, 2);
        tagsArrayList.add("cajones");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));

        // requireNonNull turns a null slice into a NullPointerException before parsing. The count
        // then drives the loop, and a count of 0 or below emits no drawer tags.
        int cajones = Integer.parseInt(Objects.requireNonNull(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd())));
        if (cajones > 0) {
            for (int i = 0; i < cajones; i++) {
                // Every drawer starts with a 2-byte number recorded under numcajon plus the loop
                // index, such as numcajon0 and numcajon1, so repeated drawers get distinct tags.
                advanceCursor(cursor2, 2);
                tagsArrayList.add("numcajon" + i);
                valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));
                // The first character of the drawer number selects the layout: a number starting
                // with "0" carries a length-prefixed VCC block, and any other number carries RSA
                // key versions and a certificate.
                boolean lecturaVCC = RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()).startsWith("0");
                advanceCursor(cursor2, 3);
                if (lecturaVCC) {
                    tagsArrayList.add("longitudDatosCajon" + i);
                    valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));
                    // The 3-digit length covers the drawer's remaining data. If end + lDatosCajon
                    // reaches the array length or beyond, the drawer is abandoned with continue,
                    // after numcajon and longitudDatosCajon have already been emitted as complete
                    // pairs.
                    int lDatosCajon = Integer.parseInt(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));
                    if ((cursor2.getEnd() + lDatosCajon) >= message.length) {
                        continue;
                    }
                    advanceCursor(cursor2, 3);
                    tagsArrayList.add("versionCI" + i);
                    valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));
                    advanceCursor(cursor2, 6);
                    tagsArrayList.add("VCCdelaCI" + i);
                    valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));
                    advanceCursor(cursor2, 6);
                    tagsArrayList.add("VCCdelaCA" + i);
                    valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));

                    // The 15 bytes subtracted are those just consumed: versionCI (3), VCCdelaCI
                    // (6) and VCCdelaCA (6). What remains decides which optional VCC fields
                    // follow.
                    lDatosCajon = lDatosCajon - (3 + 3 + 3 + 6);//version,VCCdelaCI, VCCdelaCA

                    // Optional fields are taken in a fixed order while enough length remains. For
                    // example, lDatosCajon 43 leaves 28, then CTC (6) leaves 22, ClavePin (6)
                    // leaves 16, indiceCPin (2) leaves 14 and VCCMac (6) leaves 8, so indiceCMac
                    // (2) is read.
                    if (lDatosCajon >= 6) {
                        advanceCursor(cursor2, 6);
                        tagsArrayList.add("VCCdelaCTC" + i);
                        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));
                        lDatosCajon = lDatosCajon - 6;
                    }

                    if (lDatosCajon >= 6) {
                        advanceCursor(cursor2, 6);
                        tagsArrayList.add("VCCdeClavePin" + i);
                        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));
                        lDatosCajon = lDatosCajon - 6;
                    }

                    if (lDatosCajon >= 2) {
                        advanceCursor(cursor2, 2);
                        tagsArrayList.add("indiceCPin" + i);
                        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));
                        lDatosCajon = lDatosCajon - 2;
                    }

                    if (lDatosCajon >= 6) {
                        advanceCursor(cursor2, 6);
                        tagsArrayList.add("VCCMac" + i);
                        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));
                        lDatosCajon = lDatosCajon - 6;
                    }

                    // indiceCMac gets only its tag here; its value is appended by the shared add
                    // after the branch. When fewer than 2 bytes remain, continue skips that shared
                    // add, so no tag is left without a value.
                    if (lDatosCajon >= 2) {
                        advanceCursor(cursor2, 2);
                        tagsArrayList.add("indiceCMac" + i);
                    } else {
                        continue;
                    }
                } else {
                    // The 3-byte window already selected after numcajon is read as
                    // versionClaveRSAfabricante. The tags in this branch carry no drawer index, so
                    // two such drawers produce repeated tag names.
                    tagsArrayList.add("versionClaveRSAfabricante");
                    valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));
                    advanceCursor(cursor2, 3);
                    tagsArrayList.add("versionClaveRSAProcesador");
                    valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));
                    advanceCursor(cursor2, 3);
                    tagsArrayList.add("lenCertificado");
                    valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));

                    // The 3-digit lenCertificado value sizes the certificate read; a non-numeric
                    // value throws NumberFormatException out of the method.
                    advanceCursor(cursor2, Integer.parseInt(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd())));

                    tagsArrayList.add("certificado");
                    valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));
                    advanceCursor(cursor2, 3);
                    tagsArrayList.add("versionCI");
                    valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));
                    advanceCursor(cursor2, 6);
                    tagsArrayList.add("VCCdelaCI");
                    valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));
                    advanceCursor(cursor2, 6);
                    tagsArrayList.add("VCCdelaCA");
                    valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));
                    advanceCursor(cursor2, 6);
                    tagsArrayList.add("VCCdelaCTC");
                    valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));
                    advanceCursor(cursor2, 6);
                    tagsArrayList.add("VCCdeClavePin");
                }
                // Supplies the value for the last tag of whichever branch ran, indiceCMac or
                // VCCdeClavePin, which keeps the two lists the same length.
                valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));
            }
        }
        String xml = buildXml(tagsArrayList, valuesArrayList);
        return xml;
    }

    /**
     * Decodes a serial-number response of fixed layout with no optional fields. After the 8-byte
     * header come fields of 3, 11, 2, 2, 8, 6 and 8 bytes, 48 bytes in all when packed back to
     * back.
     */
    public static String decodeSerialResponseMessage(byte[] message) {
        ArrayList<String> tagsArrayList = new ArrayList<>();
        ArrayList<String> valuesArrayList = new ArrayList<>();
        PupMessageParser.Cursor2 cursor2 = new PupMessageParser.Cursor2(0, 3);
        tagsArrayList.add("id");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));
        advanceCursor(cursor2, 4);
        tagsArrayList.add("longitud");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));
        advanceCursor(cursor2, 3);
        tagsArrayList.add("indicadorproceso");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));
        advanceCursor(cursor2, 11);
        tagsArrayList.add("numeroserie");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));
        advanceCursor(cursor2, 2);
        tagsArrayList.add("fabricante");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));
        advanceCursor(cursor2, 2);
        tagsArrayList.add("cajon");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));
        advanceCursor(cursor2, 8);
        tagsArrayList.add("rn2");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));
        advanceCursor(cursor2, 6);
        tagsArrayList.add("vcc");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));
        advanceCursor(cursor2, 8);
        tagsArrayList.add("mac1");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));
        String xml = buildXml(tagsArrayList, valuesArrayList);
        return xml;
    }

    /**
     * Decodes a card-type message: a header and a tipotarjeta byte; a bin and two tracks sized by
     * their length fields; fixed estado, NUMALEATORIO, idioma and cajon fields; then optional
     * proprietary data and optional amount and signature fields.
     */
    static String decodeCardTypeMessage(byte[] message) {
        ArrayList<String> tagsArrayList = new ArrayList<>();
        ArrayList<String> valuesArrayList = new ArrayList<>();
        PupMessageParser.Cursor2 cursor2 = new PupMessageParser.Cursor2(0, 3);
        tagsArrayList.add("id");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));
        advanceCursor(cursor2, 4);
        tagsArrayList.add("longitud");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));
        advanceCursor(cursor2, 1);
        tagsArrayList.add("tipotarjeta");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));
        advanceCursor(cursor2, 2);
        tagsArrayList.add("lbin");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));
        // lbin is parsed inline and not checked for zero, so a bin value is always emitted.
        advanceCursor(cursor2, Integer.parseInt(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd())));
        tagsArrayList.add("bin");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));
        advanceCursor(cursor2, 3);
        tagsArrayList.add("codigoservicio");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));
        advanceCursor(cursor2, 1);
        tagsArrayList.add("cifrado");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));
        advanceCursor(cursor2, 1);
        tagsArrayList.add("idclave");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));
        advanceCursor(cursor2, 4);
        tagsArrayList.add("lpista1");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));
        advanceCursor(cursor2, Integer.parseInt(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd())));
        tagsArrayList.add("pista1");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));
        advanceCursor(cursor2, 4);
        tagsArrayList.add("lpista2");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));
        advanceCursor(cursor2, Integer.parseInt(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd())));
        tagsArrayList.add("pista2");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));
        advanceCursor(cursor2, 4);
        tagsArrayList.add("estado");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));
        advanceCursor(cursor2, 6);
        tagsArrayList.add("NUMALEATORIO");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));
        advanceCursor(cursor2, 2);
        tagsArrayList.add("idioma");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));
        advanceCursor(cursor2, 2);
        tagsArrayList.add("cajon");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));
        // One byte is stepped over, then the 2-digit proprietary length is selected; it is
        // recorded only if hasRemaining accepts it.
        advanceCursor(cursor2, 1);
        advanceCursor(cursor2, 2);
        if (hasRemaining(message, cursor2)) {
            tagsArrayList.add("ldatospropietarios");
            valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));
            advanceCursor(cursor2, Integer.parseInt(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd())));
            tagsArrayList.add("datospropietarios");
            valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));
            advanceCursor(cursor2, message.length - cursor2.getEnd() - 1);
        }
        // The trailing fields follow the advance-then-check pattern: the cursor moves even when a
        // field is absent, so later checks test positions further along. importe is 10 bytes and
        // comes after one byte that is stepped over.
        advanceCursor(cursor2, 1);
        advanceCursor(cursor2, 10);
        if (hasRemaining(message, cursor2)) {
            tagsArrayList.add("importe");
            valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));
        }
        // A byte separates importe from indiceAutenticacion (2 bytes), while algoritmoFirma (5)
        // and firmaMensajeMAC (8) follow with no gap.
        advanceCursor(cursor2, 1);
        advanceCursor(cursor2, 2);
        if (hasRemaining(message, cursor2)) {
            tagsArrayList.add("indiceAutenticacion");
            valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));
        }
        advanceCursor(cursor2, 5);
        if (hasRemaining(message, cursor2)) {
            tagsArrayList.add("algoritmoFirma");
            valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));
        }
        advanceCursor(cursor2, 8);
        if (hasRemaining(message, cursor2)) {
            tagsArrayList.add("firmaMensajeMAC");
            valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));
        }
        String xml = buildXml(tagsArrayList, valuesArrayList);
        return xml;
    }

    /**
     * Decodes a chip card reading. Its lbin is kept in a local because a zero bin length also
     * suppresses the NUMALEATORIO and AID fields further on.
     */
    public static String decodeChipCardMessage(byte[] message) {
        ArrayList<String> tagsArrayList = new ArrayList<>();
        ArrayList<String> valuesArrayList = new ArrayList<>();
        PupMessageParser.Cursor2 cursor2 = new PupMessageParser.Cursor2(0, 3);
        tagsArrayList.add("id");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));
        advanceCursor(cursor2, 4);
        tagsArrayList.add("longitud");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));
        advanceCursor(cursor2, 1);
        tagsArrayList.add("flagcontrol");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));
        advanceCursor(cursor2, 1);
        tagsArrayList.add("chip");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));
        advanceCursor(cursor2, 1);
        tagsArrayList.add("caducada");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));
        advanceCursor(cursor2, 1);
        tagsArrayList.add("tipotarjeta");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));
        advanceCursor(cursor2, 2);
        tagsArrayList.add("lbin");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));
        int lbin = Integer.parseInt(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));
        advanceCursor(cursor2, lbin);
        tagsArrayList.add("bin");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));
        advanceCursor(cursor2, 3);
        tagsArrayList.add("codigoservicio");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));
        advanceCursor(cursor2, 1);
        tagsArrayList.add("cifrado");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));
        advanceCursor(cursor2, 1);
        tagsArrayList.add("idclave");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));
        advanceCursor(cursor2, 4);
        tagsArrayList.add("lpista2");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));
        // pista2 and peta are sized by their 4-digit length fields; there is no pista1 in this
        // layout.
        advanceCursor(cursor2, Integer.parseInt(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd())));
        tagsArrayList.add("pista2");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));
        advanceCursor(cursor2, 4);
        tagsArrayList.add("lpeta");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));
        advanceCursor(cursor2, Integer.parseInt(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd())));
        tagsArrayList.add("peta");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));
        advanceCursor(cursor2, 4);
        tagsArrayList.add("estado");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));
        // NUMALEATORIO (6 bytes) is read only when data remains and lbin is non-zero, and the
        // check is made before advancing.
        if (hasRemaining(message, cursor2) && lbin != 0) {
            advanceCursor(cursor2, 6);
            tagsArrayList.add("NUMALEATORIO");
            valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));
        }
        // The 32-byte AID needs its last index, end + 32, inside the array; for example, length
        // 150 and end 100 pass since 132 < 150.
        if ((message.length > cursor2.getEnd() + 32) && lbin != 0) {
            advanceCursor(cursor2, 32);
            tagsArrayList.add("AID");
            valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));
        }
        // cajon and the fields after it are read unconditionally, from wherever the optional
        // NUMALEATORIO and AID steps left the cursor.
        advanceCursor(cursor2, 2);
        tagsArrayList.add("cajon");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));
        // One byte is stepped over before idioma, and another after modoSeleccion, before the
        // 3-digit proprietary length.
        advanceCursor(cursor2, 1);
        advanceCursor(cursor2, 2);
        tagsArrayList.add("idioma");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));
        advanceCursor(cursor2, 1);
        tagsArrayList.add("modoSeleccion");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));
        advanceCursor(cursor2, 1);
        advanceCursor(cursor2, 3);
        if (hasRemaining(message, cursor2)) {
            tagsArrayList.add("ldatospropietarios");
            valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));
            advanceCursor(cursor2, Integer.parseInt(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd())));
            tagsArrayList.add("datospropietarios");
            valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));
            advanceCursor(cursor2, message.length - cursor2.getEnd() - 1);
        }
        // Same trailing layout as decodeCardTypeMessage: a byte stepped over, the 10-byte importe,
        // another byte, then the 2-, 5- and 8-byte signature fields, each recorded only if
        // hasRemaining allows.
        advanceCursor(cursor2, 1);
        advanceCursor(cursor2, 10);
        if (hasRemaining(message, cursor2)) {
            tagsArrayList.add("importe");
            valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));
        }
        advanceCursor(cursor2, 1);
        advanceCursor(cursor2, 2);
        if (hasRemaining(message, cursor2)) {
            tagsArrayList.add("indiceAutenticacion");
            valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));
        }
        advanceCursor(cursor2, 5);
        if (hasRemaining(message, cursor2)) {
            tagsArrayList.add("algoritmoFirma");
            valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));
        }
        advanceCursor(cursor2, 8);
        if (hasRemaining(message, cursor2)) {
            tagsArrayList.add("firmaMensajeMAC");
            valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));
        }
        String xml = buildXml(tagsArrayList, valuesArrayList);
        return xml;
    }

    /**
     * Decodes a signed card message whose layout depends on how many '@' characters it contains.
     * Exactly two means a signature block (tipoinformacion, longitudFirma, firma) sits after
     * numerocifrado; any other count, including zero or three, takes the layout without it.
     */
    public static String decodeSignedCardMessage(byte[] message) {

        // The bytes become a String with the platform default charset only so the '@' characters
        // can be counted; the decode itself works on the original byte array.
        String str = new String(message);
        int cont = 0;
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) == '@') {
                cont++;
            }
        }
        //Si tenemos dos @ significa que tenemos la firma, sino no
        boolean tramaNueva = (cont == 2);

        ArrayList<String> tagsArrayList = new ArrayList<>();
        ArrayList<String> valuesArrayList = new ArrayList<>();
        PupMessageParser.Cursor2 cursor2 = new PupMessageParser.Cursor2(0, 3);

        tagsArrayList.add("id");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));
        advanceCursor(cursor2, 4);
        tagsArrayList.add("longitud");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));

        advanceCursor(cursor2, 1);
        tagsArrayList.add("contactless");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));

        advanceCursor(cursor2, 2);
        tagsArrayList.add("lbin");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));

        advanceCursor(cursor2, Integer.parseInt(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd())));
        tagsArrayList.add("bin");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));

        advanceCursor(cursor2, 3);
        tagsArrayList.add("codigoservicio");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));

        advanceCursor(cursor2, 1);
        tagsArrayList.add("cifradopistas");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));

        advanceCursor(cursor2, 1);
        tagsArrayList.add("idclave");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));

        advanceCursor(cursor2, 4);
        tagsArrayList.add("lrespa");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));

        // The 4-digit lrespa value sizes the respa field that follows it.
        advanceCursor(cursor2, Integer.parseInt(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd())));
        tagsArrayList.add("respa");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));

        advanceCursor(cursor2, 4);
        tagsArrayList.add("estado");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));

        // codigosaccion (30 bytes) and numerocifrado (6 bytes) are read unconditionally in both
        // layouts.
        advanceCursor(cursor2, 30);
        tagsArrayList.add("codigosaccion");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));

        advanceCursor(cursor2, 6);
        tagsArrayList.add("numerocifrado");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));

        // The signature block begins after one byte that is stepped over, with a 4-byte
        // tipoinformacion and a 4-byte longitudFirma. The parsed longitudFirma sizes firma; for
        // example, "0128" reads 128 bytes.
        if (tramaNueva) {
            advanceCursor(cursor2, 1);

            advanceCursor(cursor2, 4);
            tagsArrayList.add("tipoinformacion");
            valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));

            advanceCursor(cursor2, 4);
            tagsArrayList.add("longitudFirma");
            valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));

            // The same length text is read again for parsing, because the list holds only the
            // recorded string.
            String longitudFirma = RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd());
            advanceCursor(cursor2, Integer.parseInt(longitudFirma));

            tagsArrayList.add("firma");
            valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));
        }
        // cajon follows either the signature or numerocifrado, depending on tramaNueva, so both
        // layouts share the rest of the parse.
        advanceCursor(cursor2, 2);
        tagsArrayList.add("cajon");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));

        advanceCursor(cursor2, 1);
        advanceCursor(cursor2, 2);
        tagsArrayList.add("idioma");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));

        advanceCursor(cursor2, 1);
        tagsArrayList.add("modoSeleccion");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));

        advanceCursor(cursor2, 1);

        // Unlike the chip and random-card decoders, the proprietary length here is two digits
        // wide.
        advanceCursor(cursor2, 2);
        if (hasRemaining(message, cursor2)) {
            tagsArrayList.add("ldatospropietarios");
            valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));
            advanceCursor(cursor2, Integer.parseInt(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd())));
            tagsArrayList.add("datospropietarios");
            valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));
            advanceCursor(cursor2, message.length - cursor2.getEnd() - 1);
        }
        advanceCursor(cursor2, 1);

        advanceCursor(cursor2, 10);
        if (hasRemaining(message, cursor2)) {
            tagsArrayList.add("importe");
            valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));
        }

        advanceCursor(cursor2, 1);
        advanceCursor(cursor2, 2);
        if (hasRemaining(message, cursor2)) {
            tagsArrayList.add("indiceAutenticacion");
            valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));
        }

        advanceCursor(cursor2, 5);
        if (hasRemaining(message, cursor2)) {
            tagsArrayList.add("algoritmoFirma");
            valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));
        }

        advanceCursor(cursor2, 8);
        if (hasRemaining(message, cursor2)) {
            tagsArrayList.add("firmaMensajeMAC");
            valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));
        }

        String xml = buildXml(tagsArrayList, valuesArrayList);
        return xml;
    }

    /**
     * Decodes a random-number card message: flag bytes; a bin and two tracks sized by their
     * lengths; fixed estado, numeroaleatorio, idioma and cajon fields; then a 3-digit proprietary
     * length and the same optional amount and signature fields as the card-type decoder.
     */
    static String decodeRandomCardMessage(byte[] message) {
        ArrayList<String> tagsArrayList = new ArrayList<>();
        ArrayList<String> valuesArrayList = new ArrayList<>();
        PupMessageParser.Cursor2 cursor2 = new PupMessageParser.Cursor2(0, 3);

        tagsArrayList.add("id");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));
        advanceCursor(cursor2, 4);
        tagsArrayList.add("longitud");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));

        advanceCursor(cursor2, 1);
        tagsArrayList.add("flagcontrol");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));

        advanceCursor(cursor2, 1);
        tagsArrayList.add("chip");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));

        advanceCursor(cursor2, 1);
        tagsArrayList.add("caducada");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));

        advanceCursor(cursor2, 1);
        tagsArrayList.add("tipotarjeta");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));

        advanceCursor(cursor2, 2);
        tagsArrayList.add("lbin");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));

        advanceCursor(cursor2, Integer.parseInt(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd())));
        tagsArrayList.add("bin");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));

        advanceCursor(cursor2, 3);
        tagsArrayList.add("codigoservicio");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));

        advanceCursor(cursor2, 1);
        tagsArrayList.add("cifrado");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));

        advanceCursor(cursor2, 1);
        tagsArrayList.add("idclave");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));

        advanceCursor(cursor2, 4);
        tagsArrayList.add("lpista1");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));

        advanceCursor(cursor2, Integer.parseInt(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd())));
        tagsArrayList.add("pista1");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));

        advanceCursor(cursor2, 4);
        tagsArrayList.add("lpista2");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));

        advanceCursor(cursor2, Integer.parseInt(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd())));
        tagsArrayList.add("pista2");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));

        advanceCursor(cursor2, 4);
        tagsArrayList.add("estado");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));

        // numeroaleatorio is a fixed 6-byte field read without a bounds check, unlike the guarded
        // NUMALEATORIO of the chip decoder.
        advanceCursor(cursor2, 6);
        tagsArrayList.add("numeroaleatorio");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));

        advanceCursor(cursor2, 2);
        tagsArrayList.add("idioma");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));

        advanceCursor(cursor2, 2);
        tagsArrayList.add("cajon");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));

        // One byte is stepped over; the proprietary length that follows is three digits here,
        // against two in decodeCardTypeMessage.
        advanceCursor(cursor2, 1);

        advanceCursor(cursor2, 3);
        if (hasRemaining(message, cursor2)) {
            tagsArrayList.add("ldatospropietarios");
            valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));
            advanceCursor(cursor2, Integer.parseInt(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd())));
            tagsArrayList.add("datospropietarios");
            valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));
            advanceCursor(cursor2, message.length - cursor2.getEnd() - 1);
        }
        advanceCursor(cursor2, 1);

        advanceCursor(cursor2, 10);
        if (hasRemaining(message, cursor2)) {
            tagsArrayList.add("importe");
            valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));
        }

        advanceCursor(cursor2, 1);
        advanceCursor(cursor2, 2);
        if (hasRemaining(message, cursor2)) {
            tagsArrayList.add("indiceAutenticacion");
            valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));
        }

        advanceCursor(cursor2, 5);
        if (hasRemaining(message, cursor2)) {
            tagsArrayList.add("algoritmoFirma");
            valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));
        }

        advanceCursor(cursor2, 8);
        if (hasRemaining(message, cursor2)) {
            tagsArrayList.add("firmaMensajeMAC");
            valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));
        }

        String xml = buildXml(tagsArrayList, valuesArrayList);
        return xml;
    }

    /**
     * Decodes the shortest layout: the 8-byte header and a 4-byte indicadorproceso, 12 bytes in
     * all; nothing past them is read.
     */
    static String decodeShortMessage(byte[] message) {
        ArrayList<String> tagsArrayList = new ArrayList<>();
        ArrayList<String> valuesArrayList = new ArrayList<>();
        PupMessageParser.Cursor2 cursor2 = new PupMessageParser.Cursor2(0, 3);

        tagsArrayList.add("id");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));
        advanceCursor(cursor2, 4);
        tagsArrayList.add("longitud");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));

        advanceCursor(cursor2, 4);
        tagsArrayList.add("indicadorproceso");
        valuesArrayList.add(RedCLSPupUtils.recuperaStringPosiciones(message, cursor2.getStart(), cursor2.getEnd()));

        String xml = buildXml(tagsArrayList, valuesArrayList);
        return xml;
    }
}
