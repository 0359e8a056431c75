/*
 * Decodes fixed-layout PUP records held in a byte buffer into XML strings, one public static
 * method per record layout. Each method walks a PupMessageParser.Cursor2 window forward from
 * position 0 and reads each field's text with RedCLSPupUtils.recuperaStringPosiciones. It collects
 * each field's tag name and text in two parallel lists, which buildXml turns into the result. A
 * field's width is either a fixed constant or the number parsed from a preceding length field, so
 * every position depends on all earlier reads and the reads must stay in order. Trailing fields
 * are gated by hasRemaining or by explicit length comparisons, so shorter buffers yield fewer
 * tags; the methods share no state, each building its own cursor and lists.
 */
package es.lorlavan.paysys.PUP;

import es.lorlavan.paysys.Utils.Log;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Holds only static parsers; advanceCursor, hasRemaining and buildXml are called unqualified, so
 * they are reached through PupFieldParser, while the cursor type is the nested Cursor2 of
 * PupMessageParser.
 */
class PupMessageParser2 extends PupFieldParser {
    /**
     * Nothing is stored per instance; callers use the static methods directly.
     */
    PupMessageParser2() {
    }

    /**
     * Reads the transaction-header layout, where both the BIN and the PETA are guarded by a zero
     * check on their length fields. Any non-numeric lbin or lpeta text makes Integer.parseInt
     * throw NumberFormatException, and nothing in this method catches it.
     */
    public static String parseCabeceraTransaccion(byte[] bytes) {
        // etiquetas and valores are parallel: every tag added below is followed by exactly one
        // value, so equal indices pair a name with its text when buildXml runs.
        ArrayList<String> etiquetas = new ArrayList<>();
        ArrayList<String> valores = new ArrayList<>();
        // The first window covers the id. Each later advanceCursor call takes the width of the
        // next field, so moving or removing any read shifts every field after it.
        PupMessageParser.Cursor2 cursor = new PupMessageParser.Cursor2(0, 3);
        etiquetas.add("id");
        valores.add(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd()));
        advanceCursor(cursor, 4);
        etiquetas.add("longitud");
        valores.add(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd()));
        advanceCursor(cursor, 1);
        etiquetas.add("contactless");
        valores.add(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd()));
        advanceCursor(cursor, 2);
        etiquetas.add("lbin");
        valores.add(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd()));
        // The two-character lbin is recorded and also parsed. For example "06" opens a six-wide
        // bin window, while "00" skips both the bin tag and its advance, so codigoservicio follows
        // lbin directly.
        int lbin = Integer.parseInt(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd()));
        if (lbin > 0) {
            advanceCursor(cursor, lbin);
            etiquetas.add("bin");
            valores.add(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd()));
        }
        advanceCursor(cursor, 3);
        etiquetas.add("codigoservicio");
        valores.add(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd()));
        advanceCursor(cursor, 1);
        etiquetas.add("cifrado");
        valores.add(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd()));
        advanceCursor(cursor, 1);
        etiquetas.add("idclave");
        valores.add(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd()));
        advanceCursor(cursor, 4);
        etiquetas.add("lpeta");
        valores.add(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd()));
        // Same zero-guarded pattern as lbin, but with a four-wide length. For example "0000"
        // leaves out the peta tag and the advance for it.
        int lpeta = Integer.parseInt(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd()));
        if (lpeta > 0) {
            advanceCursor(cursor, lpeta);
            etiquetas.add("peta");
            valores.add(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd()));
        }
        advanceCursor(cursor, 4);
        etiquetas.add("estado");
        valores.add(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd()));
        // codigosaccion is kept as one 30-wide value; it is not split into separate codes here.
        advanceCursor(cursor, 30);
        etiquetas.add("codigosaccion");
        valores.add(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd()));
        // The remaining fields are optional and only recorded when present
        advanceCursor(cursor, 6);
        // The advance comes before the hasRemaining check, so an absent field still consumes its
        // width and each later optional field keeps its fixed offset.
        if (hasRemaining(bytes, cursor)) {
            etiquetas.add("numerocifrado");
            valores.add(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd()));
        }
        advanceCursor(cursor, 16);
        if (hasRemaining(bytes, cursor)) {
            etiquetas.add("bloquepincifrado");
            valores.add(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd()));
        }
        advanceCursor(cursor, 2);
        if (hasRemaining(bytes, cursor)) {
            etiquetas.add("zonaclavepin");
            valores.add(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd()));
        }
        advanceCursor(cursor, 1);
        if (hasRemaining(bytes, cursor)) {
            etiquetas.add("digitospin");
            valores.add(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd()));
        }
        advanceCursor(cursor, 2);
        if (hasRemaining(bytes, cursor)) {
            etiquetas.add("cajonpinpad");
            valores.add(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd()));
        }
        // A one-wide position after cajonpinpad is passed over with no tag. The following two-wide
        // window holds the proprietary data length.
        advanceCursor(cursor, 1);
        advanceCursor(cursor, 2);
        if (hasRemaining(bytes, cursor)) {
            etiquetas.add("ldatospropietarios");
            valores.add(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd()));
            // The proprietary data width is the two-character length just read. For example "15"
            // opens a 15-wide datospropietarios window; non-numeric text throws
            // NumberFormatException out of the method.
            advanceCursor(cursor, Integer.parseInt(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd())));
            etiquetas.add("datospropietarios");
            valores.add(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd()));
            // The final advance is sized from the gap between the window end and bytes.length,
            // moving the cursor toward the end of the buffer; that window is never recorded.
            advanceCursor(cursor, (bytes.length - cursor.getEnd()) - 1);
        }
        // Tag order in the result follows the read order above.
        return buildXml(etiquetas, valores);
    }

    /**
     * Decodes the encrypted-card layout. Unlike the header parser, lbin and lnumt are applied
     * without a zero check, so the bin and numerotarjeta tags are always added whatever their
     * widths.
     */
    public static String parseTarjetaCifrada(byte[] bytes) {
        ArrayList<String> etiquetas = new ArrayList<>();
        ArrayList<String> valores = new ArrayList<>();
        PupMessageParser.Cursor2 cursor = new PupMessageParser.Cursor2(0, 3);
        etiquetas.add("id");
        valores.add(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd()));
        advanceCursor(cursor, 4);
        etiquetas.add("longitud");
        valores.add(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd()));
        advanceCursor(cursor, 1);
        etiquetas.add("flagcontrol");
        valores.add(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd()));
        advanceCursor(cursor, 1);
        etiquetas.add("ultimointentochip");
        valores.add(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd()));
        advanceCursor(cursor, 2);
        etiquetas.add("lbin");
        valores.add(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd()));
        // For example an lbin of "08" opens an eight-wide bin window. Non-numeric text throws
        // NumberFormatException, which is not caught here.
        advanceCursor(cursor, Integer.parseInt(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd())));
        etiquetas.add("bin");
        valores.add(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd()));
        advanceCursor(cursor, 1);
        etiquetas.add("cifradotarjeta");
        valores.add(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd()));
        advanceCursor(cursor, 1);
        etiquetas.add("idclave");
        valores.add(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd()));
        advanceCursor(cursor, 4);
        etiquetas.add("lnumt");
        valores.add(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd()));
        // lnumt is four wide. For example "0016" opens a 16-wide numerotarjeta window, and
        // caducidad follows right after it.
        advanceCursor(cursor, Integer.parseInt(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd())));
        etiquetas.add("numerotarjeta");
        valores.add(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd()));
        advanceCursor(cursor, 4);
        etiquetas.add("caducidad");
        valores.add(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd()));
        advanceCursor(cursor, 5);
        etiquetas.add("cvc2cvv2");
        valores.add(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd()));
        advanceCursor(cursor, 6);
        etiquetas.add("NUMALEATORIO");
        valores.add(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd()));
        // A one-wide position is skipped with no tag before the two-wide proprietary length, the
        // same as in the other layouts.
        advanceCursor(cursor, 1);
        advanceCursor(cursor, 2);
        if (hasRemaining(bytes, cursor)) {
            etiquetas.add("ldatospropietarios");
            valores.add(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd()));
            advanceCursor(cursor, Integer.parseInt(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd())));
            etiquetas.add("datospropietarios");
            valores.add(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd()));
            // This advance runs before the card-data section below, so that section's own skip and
            // hasRemaining check start from the moved position.
            advanceCursor(cursor, (bytes.length - cursor.getEnd()) - 1);
        }
        advanceCursor(cursor, 1);
        advanceCursor(cursor, 2);
        // The encrypted card data uses the same length-then-data pattern as the proprietary block,
        // with a two-wide length giving the width of datostarjetacifrados.
        if (hasRemaining(bytes, cursor)) {
            etiquetas.add("ldatostarjeta");
            valores.add(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd()));
            advanceCursor(cursor, Integer.parseInt(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd())));
            etiquetas.add("datostarjetacifrados");
            valores.add(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd()));
            advanceCursor(cursor, (bytes.length - cursor.getEnd()) - 1);
        }
        return buildXml(etiquetas, valores);
    }

    /**
     * Decodes the track-read layout: single-character flags, a length-prefixed BIN, service,
     * cipher and key fields, and two length-prefixed tracks. The encrypted number follows, then a
     * tail read only while the buffer is long enough.
     */
    public static String parseLecturaPistas(byte[] bytes) {
        ArrayList<String> etiquetas = new ArrayList<>();
        ArrayList<String> valores = new ArrayList<>();
        PupMessageParser.Cursor2 cursor = new PupMessageParser.Cursor2(0, 3);
        etiquetas.add("id");
        valores.add(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd()));
        advanceCursor(cursor, 4);
        etiquetas.add("longitud");
        valores.add(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd()));
        advanceCursor(cursor, 1);
        etiquetas.add("flagcontrol");
        valores.add(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd()));
        advanceCursor(cursor, 1);
        etiquetas.add("ultimointentochip");
        valores.add(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd()));
        advanceCursor(cursor, 1);
        etiquetas.add("tarjetacaducada");
        valores.add(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd()));
        advanceCursor(cursor, 1);
        etiquetas.add("contactless");
        valores.add(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd()));
        advanceCursor(cursor, 2);
        etiquetas.add("lbin");
        valores.add(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd()));
        // The bin width comes from lbin with no zero check. For example "06" gives a six-wide bin.
        advanceCursor(cursor, Integer.parseInt(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd())));
        etiquetas.add("bin");
        valores.add(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd()));
        advanceCursor(cursor, 3);
        etiquetas.add("codigoservicio");
        valores.add(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd()));
        advanceCursor(cursor, 1);
        etiquetas.add("cifrado");
        valores.add(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd()));
        advanceCursor(cursor, 1);
        etiquetas.add("idclave");
        valores.add(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd()));
        advanceCursor(cursor, 4);
        etiquetas.add("lpista1");
        valores.add(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd()));
        // lpista1 is four wide. For example "0037" opens a 37-wide pista1 window, and lpista2
        // starts right after it.
        advanceCursor(cursor, Integer.parseInt(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd())));
        etiquetas.add("pista1");
        valores.add(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd()));
        advanceCursor(cursor, 4);
        etiquetas.add("lpista2");
        valores.add(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd()));
        // Track 2 repeats the track 1 pattern. Non-numeric length text in either track throws
        // NumberFormatException out of the method.
        advanceCursor(cursor, Integer.parseInt(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd())));
        etiquetas.add("pista2");
        valores.add(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd()));
        advanceCursor(cursor, 6);
        etiquetas.add("numerocifrado");
        valores.add(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd()));
        // Here each optional field is checked before the advance: bytes.length must exceed the
        // current end by more than the field's width. If bloquepincifrado fails this check, none
        // of the trailing fields are read, including the proprietary block.
        if (bytes.length > cursor.getEnd() + 16) {
            advanceCursor(cursor, 16);
            etiquetas.add("bloquepincifrado");
            valores.add(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd()));
            // A field that fails its check consumes no width, so the next check runs from the same
            // end.
            if (bytes.length > cursor.getEnd() + 2) {
                advanceCursor(cursor, 2);
                etiquetas.add("zonaclavepin");
                valores.add(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd()));
            }
            // Because a skipped field moves nothing, a narrower field after it can be read from
            // the same spot. For example, if bytes.length exceeds the end by 5 here,
            // autenticaciontitular (12) is skipped and aceptacionmoviles (2) is taken from where
            // it would have begun.
            if (bytes.length > cursor.getEnd() + 12) {
                advanceCursor(cursor, 12);
                etiquetas.add("autenticaciontitular");
                valores.add(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd()));
            }
            if (bytes.length > cursor.getEnd() + 2) {
                advanceCursor(cursor, 2);
                etiquetas.add("aceptacionmoviles");
                valores.add(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd()));
            }
            if (bytes.length > cursor.getEnd() + 1) {
                advanceCursor(cursor, 1);
                etiquetas.add("digitospin");
                valores.add(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd()));
            }
            if (bytes.length > cursor.getEnd() + 2) {
                advanceCursor(cursor, 2);
                etiquetas.add("cajonpinpad");
                valores.add(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd()));
            }
            // A one-wide position is passed over without a tag, then a two-wide window is opened
            // for the proprietary length.
            advanceCursor(cursor, 1);
            advanceCursor(cursor, 2);
            // Besides hasRemaining, this rejects a window whose end sits exactly one short of
            // bytes.length.
            if (cursor.getEnd() + 1 != bytes.length && hasRemaining(bytes, cursor)) {
                etiquetas.add("ldatospropietarios");
                valores.add(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd()));
                // This is the only parser in the class that catches a bad length. Because
                // ldatospropietarios is added before the try, a failed parse leaves the length tag
                // in the output without datospropietarios, and the failure is only logged.
                try {
                    advanceCursor(cursor, Integer.parseInt(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd())));
                    etiquetas.add("datospropietarios");
                    valores.add(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd()));
                    advanceCursor(cursor, (bytes.length - cursor.getEnd()) - 1);
                } catch (NumberFormatException e) {
                    Log.e("Numberformatexception", "no se ha podido recuperar el mensaje");
                }
            }
        }
        return buildXml(etiquetas, valores);
    }

    /**
     * Decodes the card-with-AID layout: flags for control, chip, expiry and card type, a
     * length-prefixed BIN and track 2, and a six-wide random number. A fixed-width AID and an
     * optional proprietary block follow.
     */
    public static String parseTarjetaAid(byte[] bytes) {
        ArrayList<String> etiquetas = new ArrayList<>();
        ArrayList<String> valores = new ArrayList<>();
        PupMessageParser.Cursor2 cursor = new PupMessageParser.Cursor2(0, 3);
        etiquetas.add("id");
        valores.add(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd()));
        advanceCursor(cursor, 4);
        etiquetas.add("longitud");
        valores.add(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd()));
        advanceCursor(cursor, 1);
        etiquetas.add("flagcontrol");
        valores.add(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd()));
        advanceCursor(cursor, 1);
        etiquetas.add("chip");
        valores.add(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd()));
        advanceCursor(cursor, 1);
        etiquetas.add("caducada");
        valores.add(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd()));
        advanceCursor(cursor, 1);
        etiquetas.add("tipotarjeta");
        valores.add(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd()));
        advanceCursor(cursor, 2);
        etiquetas.add("lbin");
        valores.add(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd()));
        // The bin width comes from lbin without a zero check, the same as in the encrypted-card
        // and track-read layouts.
        advanceCursor(cursor, Integer.parseInt(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd())));
        etiquetas.add("bin");
        valores.add(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd()));
        advanceCursor(cursor, 3);
        etiquetas.add("codigoservicio");
        valores.add(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd()));
        advanceCursor(cursor, 1);
        etiquetas.add("cifrado");
        valores.add(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd()));
        advanceCursor(cursor, 1);
        etiquetas.add("idclave");
        valores.add(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd()));
        advanceCursor(cursor, 4);
        etiquetas.add("lpista2");
        valores.add(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd()));
        // lpista2 is four wide. For example "0037" opens a 37-wide pista2 window, and NUMALEATORIO
        // follows it.
        advanceCursor(cursor, Integer.parseInt(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd())));
        etiquetas.add("pista2");
        valores.add(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd()));
        advanceCursor(cursor, 6);
        etiquetas.add("NUMALEATORIO");
        valores.add(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd()));
        // The AID uses a fixed width of 14. Its width is consumed even when hasRemaining
        // rejects it, so the proprietary length still starts at a fixed offset.
        advanceCursor(cursor, 14);
        if (hasRemaining(bytes, cursor)) {
            etiquetas.add("AID");
            valores.add(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd()));
        }
        // A one-wide position is skipped with no tag. The two-wide window after it is the
        // proprietary length checked by hasRemaining.
        advanceCursor(cursor, 1);
        advanceCursor(cursor, 2);
        if (hasRemaining(bytes, cursor)) {
            etiquetas.add("ldatospropietarios");
            valores.add(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd()));
            advanceCursor(cursor, Integer.parseInt(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd())));
            etiquetas.add("datospropietarios");
            valores.add(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd()));
            // This moves the cursor toward the buffer end after the proprietary data. Nothing else
            // is read in this method.
            advanceCursor(cursor, (bytes.length - cursor.getEnd()) - 1);
        }
        return buildXml(etiquetas, valores);
    }

    /**
     * Decodes terminal data: a fixed run of identification, key-version and software-version
     * fields, then a drawer count followed by that many drawer records. Each record's layout is
     * chosen from its drawer number.
     */
    public static String parseDatosTerminal(byte[] bytes) {
        ArrayList<String> etiquetas = new ArrayList<>();
        ArrayList<String> valores = new ArrayList<>();
        PupMessageParser.Cursor2 cursor = new PupMessageParser.Cursor2(0, 3);
        etiquetas.add("id");
        valores.add(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd()));
        advanceCursor(cursor, 4);
        etiquetas.add("longitud");
        valores.add(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd()));
        // Serial number, buffer and the version fields below all have fixed widths, so their
        // offsets never vary.
        advanceCursor(cursor, 11);
        etiquetas.add("numserie");
        valores.add(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd()));
        advanceCursor(cursor, 8);
        etiquetas.add("buffer");
        valores.add(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd()));
        advanceCursor(cursor, 3);
        etiquetas.add("clavepublica");
        valores.add(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd()));
        advanceCursor(cursor, 3);
        etiquetas.add("clavepista");
        valores.add(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd()));
        advanceCursor(cursor, 3);
        etiquetas.add("versionparam");
        valores.add(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd()));
        advanceCursor(cursor, 2);
        etiquetas.add("fabricante");
        valores.add(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd()));
        advanceCursor(cursor, 2);
        etiquetas.add("modelo");
        valores.add(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd()));
        advanceCursor(cursor, 4);
        etiquetas.add("funcionalidades");
        valores.add(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd()));
        advanceCursor(cursor, 8);
        etiquetas.add("nombresoft");
        valores.add(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd()));
        advanceCursor(cursor, 4);
        etiquetas.add("versionsoft");
        valores.add(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd()));
        advanceCursor(cursor, 3);
        etiquetas.add("versionpup");
        valores.add(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd()));
        advanceCursor(cursor, 2);
        etiquetas.add("cajones");
        valores.add(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd()));
        // cajones drives the loop. requireNonNull throws NullPointerException if the extractor
        // returns null, non-numeric text throws NumberFormatException, and zero skips all drawer
        // records.
        int cajones = Integer.parseInt(Objects.requireNonNull(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd())));
        if (cajones > 0) {
            for (int i = 0; i < cajones; i++) {
                advanceCursor(cursor, 2);
                etiquetas.add("numcajon" + i);
                valores.add(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd()));
                // The first character of the two-wide drawer number picks the record layout: a
                // leading "0" selects the length-described record, and anything else selects the
                // RSA key and certificate record.
                boolean startsWith = RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd()).startsWith("0");
                // This three-wide window opens before the branch, so both layouts read it: as
                // longitudDatosCajon in the first and as versionClaveRSAfabricante in the second.
                advanceCursor(cursor, 3);
                if (startsWith) {
                    etiquetas.add("longitudDatosCajon" + i);
                    valores.add(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd()));
                    // The drawer length must be numeric, or NumberFormatException leaves the
                    // method mid-loop with no result.
                    int longitudDatosCajon = Integer.parseInt(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd()));
                    advanceCursor(cursor, 3);
                    etiquetas.add("versionCI" + i);
                    valores.add(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd()));
                    advanceCursor(cursor, 6);
                    etiquetas.add("VCCdelaCI" + i);
                    valores.add(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd()));
                    advanceCursor(cursor, 6);
                    etiquetas.add("VCCdelaCA" + i);
                    valores.add(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd()));
                    // Bytes of the drawer data left after the mandatory fields
                    int longitudDatosCajon2 = longitudDatosCajon - 15;
                    // Optional fields are taken in order while enough length remains. For example,
                    // length 27 leaves 12, enough for VCCdelaCTC (12 to 6) and VCCdeClavePin (6 to
                    // 0), so indiceCPin is skipped; length 29 leaves 2 more, so indiceCPin is read
                    // too.
                    if (longitudDatosCajon2 >= 6) {
                        advanceCursor(cursor, 6);
                        etiquetas.add("VCCdelaCTC" + i);
                        valores.add(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd()));
                        longitudDatosCajon2 -= 6;
                    }
                    if (longitudDatosCajon2 >= 6) {
                        advanceCursor(cursor, 6);
                        etiquetas.add("VCCdeClavePin" + i);
                        valores.add(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd()));
                        longitudDatosCajon2 -= 6;
                    }
                    // indiceCPin needs only 2 remaining. Once both VCC fields are read, this check
                    // sees what is left after subtracting 12.
                    if (longitudDatosCajon2 >= 2) {
                        advanceCursor(cursor, 2);
                        etiquetas.add("indiceCPin" + i);
                        valores.add(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd()));
                    }
                } else {
                    // Tags in this layout carry no drawer index, unlike the first layout, so two
                    // such drawers add the same tag names to etiquetas twice.
                    etiquetas.add("versionClaveRSAfabricante");
                    valores.add(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd()));
                    advanceCursor(cursor, 3);
                    etiquetas.add("versionClaveRSAProcesador");
                    valores.add(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd()));
                    advanceCursor(cursor, 3);
                    etiquetas.add("lenCertificado");
                    valores.add(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd()));
                    // lenCertificado is three wide. For example "128" opens a 128-wide certificado
                    // window, after which versionCI and four six-wide VCC fields follow at fixed
                    // widths.
                    advanceCursor(cursor, Integer.parseInt(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd())));
                    etiquetas.add("certificado");
                    valores.add(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd()));
                    advanceCursor(cursor, 3);
                    etiquetas.add("versionCI");
                    valores.add(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd()));
                    advanceCursor(cursor, 6);
                    etiquetas.add("VCCdelaCI");
                    valores.add(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd()));
                    advanceCursor(cursor, 6);
                    etiquetas.add("VCCdelaCA");
                    valores.add(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd()));
                    advanceCursor(cursor, 6);
                    etiquetas.add("VCCdelaCTC");
                    valores.add(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd()));
                    advanceCursor(cursor, 6);
                    etiquetas.add("VCCdeClavePin");
                    valores.add(RedCLSPupUtils.recuperaStringPosiciones(bytes, cursor.getStart(), cursor.getEnd()));
                }
            }
        }
        // Drawer records appear in the result in loop order, each record's tags after the fixed
        // terminal fields.
        return buildXml(etiquetas, valores);
    }
}
