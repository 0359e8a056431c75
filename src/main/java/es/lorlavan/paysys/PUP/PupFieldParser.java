/*
 * Turns PUP response buffers into XML by reading fixed-layout fields into two parallel lists, one
 * of names and one of values, and handing both lists to the inherited buildXml. Each public method
 * walks one message layout with its own Cursor2 window. For each field it reads the text at the
 * window with RedCLSPupUtils.recuperaStringPosiciones, appends the name and the value, then calls
 * advanceCursor with the width of the field that follows. Length fields are also parsed with
 * Integer.parseInt to size the next variable field. Optional tail fields are gated by hasRemaining
 * or by explicit length checks. No state survives between calls, because every method is static
 * and uses only locals.
 */
package es.lorlavan.paysys.PUP;

import es.lorlavan.paysys.Utils.Log;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Package-private collection of static layout walkers. It extends PupResponseParser only so that
 * the methods can call advanceCursor, hasRemaining and buildXml directly. Each method is
 * independent: it builds its own cursor and lists and returns one XML string.
 */
class PupFieldParser extends PupResponseParser {

    /**
     * Reads a fixed header of thirteen fields. The parsed cajones count then drives a loop over
     * per-block layouts. Each block's layout is chosen by the first character of its block number.
     * Names inside "0"-type blocks get the loop index appended (numcajon0, versionCI0, ...) so
     * blocks stay distinguishable in the output.
     */
    public static String parseInformacionTerminal(byte[] respuesta) {

        // Names and values are appended in lockstep, one value per name. buildXml receives both
        // lists, so every name add must stay paired with exactly one value add.
        ArrayList<String> listaNombreInfo = new ArrayList<>();
        ArrayList<String> listaValorInfo = new ArrayList<>();
        // cimim and cimfm give the first window, which covers the id field. Every method in this
        // class starts from the same pair.
        Integer cimim = 0;
        Integer cimfm = 3;

        // The cursor is mutated in place by each advanceCursor call. Each read therefore depends
        // on every earlier advance, and removing or reordering one shifts all later fields.
        es.lorlavan.paysys.PUP.PupMessageParser.Cursor2 posiciones2 =
                new PupMessageParser.Cursor2(cimim, cimfm);

        // ID
        listaNombreInfo.add("id");
        // The same window is read once per field. Fields that also size something later are read a
        // second time for parsing, as at the cajones count.
        listaValorInfo.add(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
        // Header widths, in the order the following advances pass them: longitud 4, numserie 11,
        // buffer 8, clavepublica 3, clavepista 3, versionparam 3, fabricante 2, modelo 2,
        // funcionalidades 4, nombresoft 8, versionsoft 4, versionpup 2, cajones 2.
        advanceCursor(posiciones2, 4);
        // LONGITUD
        listaNombreInfo.add("longitud");
        listaValorInfo.add(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
        advanceCursor(posiciones2, 11);
        // NUMERO SERIE
        listaNombreInfo.add("numserie");
        listaValorInfo.add(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
        advanceCursor(posiciones2, 8);
        // BUFFER
        listaNombreInfo.add("buffer");
        listaValorInfo.add(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
        advanceCursor(posiciones2, 3);
        // CLAVE PUBLICA
        listaNombreInfo.add("clavepublica");
        listaValorInfo.add(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
        advanceCursor(posiciones2, 3);
        // CLAVE PISTA
        listaNombreInfo.add("clavepista");
        listaValorInfo.add(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
        advanceCursor(posiciones2, 3);
        // VERSION PARAMETROS
        listaNombreInfo.add("versionparam");
        listaValorInfo.add(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
        advanceCursor(posiciones2, 2);
        // FABRICANTE
        listaNombreInfo.add("fabricante");
        listaValorInfo.add(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
        advanceCursor(posiciones2, 2);
        // MODELO
        listaNombreInfo.add("modelo");
        listaValorInfo.add(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
        advanceCursor(posiciones2, 4);
        // FUNCIONALIDADES
        listaNombreInfo.add("funcionalidades");
        listaValorInfo.add(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
        advanceCursor(posiciones2, 8);
        // NOMBRE SOFT
        listaNombreInfo.add("nombresoft");
        listaValorInfo.add(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
        advanceCursor(posiciones2, 4);
        // VERSION SOFT
        listaNombreInfo.add("versionsoft");
        listaValorInfo.add(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
        advanceCursor(posiciones2, 2);
        // VERSION PUP
        listaNombreInfo.add("versionpup");
        listaValorInfo.add(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
        advanceCursor(posiciones2, 2);
        // CAJONES
        listaNombreInfo.add("cajones");
        listaValorInfo.add(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));

        // The cajones text is parsed as the block count. Objects.requireNonNull throws
        // NullPointerException if the helper returns null. Non-digit text throws
        // NumberFormatException, which nothing in this method catches, so the whole call fails
        // rather than returning a partial XML.
        int cajones = Integer.parseInt(Objects.requireNonNull(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd())));

        // diferentes cajones
        if (cajones > 0) {
            // A zero or negative count skips the loop, and the result holds the header fields
            // only. Each iteration begins by advancing 2 so that the window covers the block
            // number.
            for (int i = 0; i < cajones; i++) {
                // CAJON
                advanceCursor(posiciones2, 2);
                // NUMERO CAJON
                listaNombreInfo.add("numcajon" + i);
                // numcajon keeps the loop index in its name. For example, the second block yields
                // numcajon1.
                listaValorInfo.add(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
                // tipoBloque is the same 2-wide window as numcajon, read again. Only its first
                // character matters: "0" selects the length-driven layout, and anything else
                // selects the certificate layout.
                String tipoBloque = RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd());
                // Both branches read a 3-wide field next: longitudDatosCajon in the "0" branch,
                // and versionClaveRSAfabricante in the other.
                advanceCursor(posiciones2, 3);
                if (tipoBloque.startsWith("0")) {
                    // LONGITUD DATOS CAJON
                    listaNombreInfo.add("longitudDatosCajon" + i);
                    listaValorInfo.add(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
                    // long_datos is the block's declared data length. It decides how many of the
                    // optional trailing fields below are present.
                    int long_datos = Integer.parseInt(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
                    advanceCursor(posiciones2, 3);
                    // VERSION CI
                    listaNombreInfo.add("versionCI" + i);
                    listaValorInfo.add(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
                    // In this branch versionCI is 3 wide, and VCCdelaCI and VCCdelaCA are 6 wide
                    // each, giving the 15 fixed characters subtracted below.
                    advanceCursor(posiciones2, 6);
                    // VCCdelaCI
                    listaNombreInfo.add("VCCdelaCI" + i);
                    listaValorInfo.add(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
                    advanceCursor(posiciones2, 6);
                    // VCCdelaCA
                    listaNombreInfo.add("VCCdelaCA" + i);
                    listaValorInfo.add(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
                    // This removes the three fixed fields. The checks that follow run in order and
                    // consume from what remains. With 29: 14 left, so VCCdelaCTC is read (8 left),
                    // then VCCdeClavePin (2 left), then indiceCPin. With 17: 2 left, so both
                    // 6-wide checks fail and only indiceCPin is read.
                    long_datos -= 15;
                    // Each optional field is taken only if enough declared length remains.
                    // Otherwise the cursor is left alone, so the next check starts from the same
                    // position.
                    if (long_datos >= 6) {
                        advanceCursor(posiciones2, 6);
                        // VCCdelaCTC
                        listaNombreInfo.add("VCCdelaCTC" + i);
                        listaValorInfo.add(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
                        long_datos -= 6;
                    }
                    if (long_datos >= 6) {
                        advanceCursor(posiciones2, 6);
                        // VCCdeClavePin
                        listaNombreInfo.add("VCCdeClavePin" + i);
                        listaValorInfo.add(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
                        long_datos -= 6;
                    }
                    // indiceCPin is 2 wide. Nothing is subtracted after it, because no further
                    // field in the block depends on long_datos.
                    if (long_datos >= 2) {
                        advanceCursor(posiciones2, 2);
                        // indiceCPin
                        listaNombreInfo.add("indiceCPin" + i);
                        listaValorInfo.add(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
                    }
                } else {
                    // "versionClaveRSAfabricante"
                    listaNombreInfo.add("versionClaveRSAfabricante");
                    listaValorInfo.add(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
                    advanceCursor(posiciones2, 3);
                    // "versionClaveRSAProcesador"
                    listaNombreInfo.add("versionClaveRSAProcesador");
                    listaValorInfo.add(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
                    advanceCursor(posiciones2, 3);
                    // "lenCertificado"
                    listaNombreInfo.add("lenCertificado");
                    listaValorInfo.add(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
                    // lenCertificado (3 wide) is parsed to give the certificate's width, so the
                    // advance below sizes the certificado window from the message itself.
                    // Non-numeric text throws NumberFormatException.
                    int lencertificado = Integer.parseInt(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
                    advanceCursor(posiciones2, lencertificado);
                    // "certificado"
                    listaNombreInfo.add("certificado");
                    listaValorInfo.add(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
                    // After the certificate comes a fixed tail: versionCI 3, then VCCdelaCI,
                    // VCCdelaCA, VCCdelaCTC and VCCdeClavePin at 6 each. Unlike the "0" branch,
                    // all five are read without any length check.
                    advanceCursor(posiciones2, 3);
                    // VERSION CI
                    listaNombreInfo.add("versionCI");
                    listaValorInfo.add(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
                    advanceCursor(posiciones2, 6);
                    // VCCdelaCI
                    listaNombreInfo.add("VCCdelaCI");
                    listaValorInfo.add(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
                    advanceCursor(posiciones2, 6);
                    // VCCdelaCA
                    listaNombreInfo.add("VCCdelaCA");
                    listaValorInfo.add(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
                    advanceCursor(posiciones2, 6);
                    // VCCdelaCTC
                    listaNombreInfo.add("VCCdelaCTC");
                    listaValorInfo.add(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
                    advanceCursor(posiciones2, 6);
                    // VCCdeClavePin
                    listaNombreInfo.add("VCCdeClavePin");
                    listaValorInfo.add(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
                }
            }
        }

        // The pairs reach buildXml in append order, which follows the field order of the message.
        return buildXml(listaNombreInfo, listaValorInfo);
    }

    /**
     * Card payment-data layout. The fixed part is: longitud 4, contactless 1, lbin 2, bin (lbin
     * wide), codigoservicio 3, cifrado 1, idclave 1, lpeta 4, peta (lpeta wide), estado 4,
     * codigosaccion 30. Then come optional fields: numerocifrado 6, bloquepincifrado 16,
     * zonaclavepin 2, digitospin 1, cajonpinpad 2, a skipped 1-wide slot, and ldatospropietarios 2
     * with its data.
     */
    public static String parseDatosPago(byte[] respuesta) {
        ArrayList<String> listaNombreInfo = new ArrayList<>();
        ArrayList<String> listaValorInfo = new ArrayList<>();
        Integer cimim = 0;
        Integer cimfm = 3;

        es.lorlavan.paysys.PUP.PupMessageParser.Cursor2 posiciones2 =
                new PupMessageParser.Cursor2(cimim, cimfm);

        // ID
        listaNombreInfo.add("id");
        listaValorInfo.add(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
        advanceCursor(posiciones2, 4);
        // LONGITUD
        listaNombreInfo.add("longitud");
        listaValorInfo.add(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
        advanceCursor(posiciones2, 1);
        // contactless
        listaNombreInfo.add("contactless");
        listaValorInfo.add(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
        advanceCursor(posiciones2, 2);
        // lbin
        listaNombreInfo.add("lbin");
        listaValorInfo.add(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
        // lbin is parsed to size bin. For example, "06" makes the next window 6 wide.
        int lbin = Integer.parseInt(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
        // bin
        if (lbin > 0) {
            advanceCursor(posiciones2, lbin);
            listaNombreInfo.add("bin");
            listaValorInfo.add(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
        }
        advanceCursor(posiciones2, 3);
        // codigoservicio
        listaNombreInfo.add("codigoservicio");
        listaValorInfo.add(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
        advanceCursor(posiciones2, 1);
        // cifrado
        listaNombreInfo.add("cifrado");
        listaValorInfo.add(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
        advanceCursor(posiciones2, 1);
        // idclave
        listaNombreInfo.add("idclave");
        listaValorInfo.add(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
        advanceCursor(posiciones2, 4);
        // lpeta
        listaNombreInfo.add("lpeta");
        listaValorInfo.add(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
        // lpeta works like lbin. A positive value sizes peta; zero leaves peta out and leaves the
        // cursor unmoved.
        int lpeta = Integer.parseInt(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
        // peta
        if (lpeta > 0) {
            advanceCursor(posiciones2, lpeta);
            listaNombreInfo.add("peta");
            listaValorInfo.add(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
        }
        advanceCursor(posiciones2, 4);
        // estado
        listaNombreInfo.add("estado");
        listaValorInfo.add(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
        // codigosaccion is the widest fixed field in this layout, at 30.
        advanceCursor(posiciones2, 30);
        // codigosaccion
        listaNombreInfo.add("codigosaccion");
        listaValorInfo.add(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
        advanceCursor(posiciones2, 6);
        // numerocifrado
        if (hasRemaining(respuesta, posiciones2)) {
            listaNombreInfo.add("numerocifrado");
            listaValorInfo.add(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
        }
        advanceCursor(posiciones2, 16);
        // bloquepincifrado
        if (hasRemaining(respuesta, posiciones2)) {
            listaNombreInfo.add("bloquepincifrado");
            listaValorInfo.add(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
        }
        advanceCursor(posiciones2, 2);
        // zonaclavepin
        if (hasRemaining(respuesta, posiciones2)) {
            listaNombreInfo.add("zonaclavepin");
            listaValorInfo.add(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
        }
        advanceCursor(posiciones2, 1);
        // digitospin
        if (hasRemaining(respuesta, posiciones2)) {
            listaNombreInfo.add("digitospin");
            listaValorInfo.add(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
        }
        advanceCursor(posiciones2, 2);
        // cajonpinpad
        if (hasRemaining(respuesta, posiciones2)) {
            listaNombreInfo.add("cajonpinpad");
            listaValorInfo.add(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
        }
        // This 1-wide slot is stepped over without being read. The advance of 2 that follows
        // positions the cursor on ldatospropietarios.
        advanceCursor(posiciones2, 1);
        // reservado
        advanceCursor(posiciones2, 2);
        // ldatospropietarios
        if (hasRemaining(respuesta, posiciones2)) {
            listaNombreInfo.add("ldatospropietarios");
            listaValorInfo.add(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
            // The 2-wide length is parsed to size datospropietarios. Non-digit text throws
            // NumberFormatException, which is not caught here.
            int llongitudstringdatospropietarios = Integer.parseInt(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
            advanceCursor(posiciones2, llongitudstringdatospropietarios);
            listaNombreInfo.add("datospropietarios");
            listaValorInfo.add(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
            // This advance passes the count of bytes between the cursor's end and the buffer's
            // last index.
            advanceCursor(posiciones2, respuesta.length - posiciones2.getEnd() - 1);
        }

        return buildXml(listaNombreInfo, listaValorInfo);
    }

    /**
     * Chip-card data layout: longitud 4, flagcontrol 1, chip 1, caducada 1, tipotarjeta 1, lbin 2,
     * bin (lbin wide), codigoservicio 3, cifrado 1, idclave 1, lpista2 4, pista2 (lpista2 wide),
     * NUMALEATORIO 6. Then come an optional AID 14, a skipped 1-wide slot, and optional
     * ldatospropietarios 2 with its data.
     */
    public static String parseDatosTarjetaChip(byte[] respuesta) {
        ArrayList<String> listaNombreInfo = new ArrayList<>();
        ArrayList<String> listaValorInfo = new ArrayList<>();
        Integer cimim = 0;
        Integer cimfm = 3;

        es.lorlavan.paysys.PUP.PupMessageParser.Cursor2 posiciones2 =
                new PupMessageParser.Cursor2(cimim, cimfm);

        // ID
        listaNombreInfo.add("id");
        listaValorInfo.add(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
        advanceCursor(posiciones2, 4);
        // LONGITUD
        listaNombreInfo.add("longitud");
        listaValorInfo.add(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
        advanceCursor(posiciones2, 1);
        // flagcontrol
        listaNombreInfo.add("flagcontrol");
        listaValorInfo.add(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
        advanceCursor(posiciones2, 1);
        // chip
        listaNombreInfo.add("chip");
        listaValorInfo.add(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
        advanceCursor(posiciones2, 1);
        // caducada
        listaNombreInfo.add("caducada");
        listaValorInfo.add(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
        advanceCursor(posiciones2, 1);
        // tipotarjeta
        listaNombreInfo.add("tipotarjeta");
        listaValorInfo.add(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
        advanceCursor(posiciones2, 2);
        // lbin
        listaNombreInfo.add("lbin");
        listaValorInfo.add(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
        // Integer.parseInt on the lbin text sizes bin. A non-numeric value throws
        // NumberFormatException out of the method.
        int lbin = Integer.parseInt(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
        // bin
        advanceCursor(posiciones2, lbin);
        listaNombreInfo.add("bin");
        listaValorInfo.add(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
        advanceCursor(posiciones2, 3);
        // codigoservicio
        listaNombreInfo.add("codigoservicio");
        listaValorInfo.add(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
        advanceCursor(posiciones2, 1);
        // cifrado
        listaNombreInfo.add("cifrado");
        listaValorInfo.add(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
        advanceCursor(posiciones2, 1);
        // idclave
        listaNombreInfo.add("idclave");
        listaValorInfo.add(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
        advanceCursor(posiciones2, 4);
        // lpista2
        listaNombreInfo.add("lpista2");
        listaValorInfo.add(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
        // lpista2 (4 wide) is parsed to size pista2. For example, "0037" makes the next window 37
        // wide.
        int lpista2 = Integer.parseInt(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
        // pista2
        advanceCursor(posiciones2, lpista2);
        listaNombreInfo.add("pista2");
        listaValorInfo.add(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
        // NUMALEATORIO is 6 wide and always read; the hasRemaining checks start only at AID.
        advanceCursor(posiciones2, 6);
        // NÚMERO ALEATORIO
        listaNombreInfo.add("NUMALEATORIO");
        listaValorInfo.add(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
        advanceCursor(posiciones2, 14);
        // AID
        if (hasRemaining(respuesta, posiciones2)) {
            listaNombreInfo.add("AID");
            listaValorInfo.add(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
        }
        advanceCursor(posiciones2, 1);
        // reservado
        advanceCursor(posiciones2, 2);
        // ldatospropietarios
        if (hasRemaining(respuesta, posiciones2)) {
            listaNombreInfo.add("ldatospropietarios");
            listaValorInfo.add(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
            // The parsed length sizes datospropietarios. Non-numeric text throws
            // NumberFormatException, which this method does not catch.
            int llongitudstringdatospropietarios = Integer.parseInt(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
            advanceCursor(posiciones2, llongitudstringdatospropietarios);
            listaNombreInfo.add("datospropietarios");
            listaValorInfo.add(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
            // This advance passes the count of bytes between the cursor's end and the buffer's
            // last index.
            advanceCursor(posiciones2, respuesta.length - posiciones2.getEnd() - 1);
        }

        return buildXml(listaNombreInfo, listaValorInfo);
    }

    /**
     * Magnetic-stripe card layout: longitud 4, flagcontrol 1, ultimointentochip 1, tarjetacaducada
     * 1, contactless 1, lbin 2, bin (lbin wide), codigoservicio 3, cifrado 1, idclave 1, lpista1
     * 4, pista1 (lpista1 wide), lpista2 4, pista2 (lpista2 wide), numerocifrado 6. Everything
     * after numerocifrado is optional and guarded by explicit length comparisons instead of
     * hasRemaining.
     */
    public static String parseDatosTarjetaPistas(byte[] respuesta) {
        ArrayList<String> listaNombreInfo = new ArrayList<>();
        ArrayList<String> listaValorInfo = new ArrayList<>();
        Integer cimim = 0;
        Integer cimfm = 3;

        es.lorlavan.paysys.PUP.PupMessageParser.Cursor2 posiciones2 =
                new PupMessageParser.Cursor2(cimim, cimfm);

        // ID
        listaNombreInfo.add("id");
        listaValorInfo.add(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
        advanceCursor(posiciones2, 4);
        // LONGITUD
        listaNombreInfo.add("longitud");
        listaValorInfo.add(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
        advanceCursor(posiciones2, 1);
        // flagcontrol
        listaNombreInfo.add("flagcontrol");
        listaValorInfo.add(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
        advanceCursor(posiciones2, 1);
        // ultimointentochip
        listaNombreInfo.add("ultimointentochip");
        listaValorInfo.add(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
        advanceCursor(posiciones2, 1);
        // tarjetacaducada
        listaNombreInfo.add("tarjetacaducada");
        listaValorInfo.add(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
        advanceCursor(posiciones2, 1);
        // contactless
        listaNombreInfo.add("contactless");
        listaValorInfo.add(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
        advanceCursor(posiciones2, 2);
        // lbin
        listaNombreInfo.add("lbin");
        listaValorInfo.add(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
        int lbin = Integer.parseInt(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
        // bin
        advanceCursor(posiciones2, lbin);
        listaNombreInfo.add("bin");
        listaValorInfo.add(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
        advanceCursor(posiciones2, 3);
        // codigoservicio
        listaNombreInfo.add("codigoservicio");
        listaValorInfo.add(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
        advanceCursor(posiciones2, 1);
        // cifrado
        listaNombreInfo.add("cifrado");
        listaValorInfo.add(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
        advanceCursor(posiciones2, 1);
        // idclave
        listaNombreInfo.add("idclave");
        listaValorInfo.add(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
        advanceCursor(posiciones2, 4);
        // lpista1
        listaNombreInfo.add("lpista1");
        listaValorInfo.add(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
        // lpista1 is parsed to size pista1. Both tracks follow the same length-then-data pattern,
        // and each length is 4 wide.
        int lpista1 = Integer.parseInt(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
        // pista1
        advanceCursor(posiciones2, lpista1);
        listaNombreInfo.add("pista1");
        listaValorInfo.add(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
        advanceCursor(posiciones2, 4);
        // lpista2
        listaNombreInfo.add("lpista2");
        listaValorInfo.add(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
        int lpista2 = Integer.parseInt(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
        // pista2
        advanceCursor(posiciones2, lpista2);
        listaNombreInfo.add("pista2");
        listaValorInfo.add(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
        advanceCursor(posiciones2, 6);
        // NÚMERO CIFRADO
        listaNombreInfo.add("numerocifrado");
        // numerocifrado is the last field read without a check. Every optional field after it sits
        // inside the block below.
        listaValorInfo.add(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));

        // Every optional field is nested under this test, so if bloquepincifrado does not fit,
        // none of them is read. The test is strict: with the cursor's end at e, the buffer must be
        // longer than e + 16.
        if (respuesta.length > posiciones2.getEnd() + 16) {
            advanceCursor(posiciones2, 16);
            // bloquepincifrado
            listaNombreInfo.add("bloquepincifrado");
            listaValorInfo.add(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));

            // Each check below stands alone and advances only when it passes. A field that fails
            // leaves the cursor where it was, and a later, narrower field can then be read from
            // that position. For example, if only 4 bytes are left, zonaclavepin (2) passes,
            // autenticaciontitular (12) fails, and aceptacionmoviles (2) is tried next.
            if (respuesta.length > posiciones2.getEnd() + 2) {
                advanceCursor(posiciones2, 2);
                // zonaclavepin
                listaNombreInfo.add("zonaclavepin");
                listaValorInfo.add(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
            }

            // autenticaciontitular is 12 wide, the widest optional field in this tail.
            if (respuesta.length > posiciones2.getEnd() + 12) {
                advanceCursor(posiciones2, 12);
                // autenticaciontitular
                listaNombreInfo.add("autenticaciontitular");
                listaValorInfo.add(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
            }

            if (respuesta.length > posiciones2.getEnd() + 2) {
                advanceCursor(posiciones2, 2);
                // aceptacionmoviles
                listaNombreInfo.add("aceptacionmoviles");
                listaValorInfo.add(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
            }

            // digitospin is 1 wide, so it needs the buffer to be longer than the end position plus
            // 1.
            if (respuesta.length > posiciones2.getEnd() + 1) {
                advanceCursor(posiciones2, 1);
                // digitospin
                listaNombreInfo.add("digitospin");
                listaValorInfo.add(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
            }

            if (respuesta.length > posiciones2.getEnd() + 2) {
                advanceCursor(posiciones2, 2);
                // cajonpinpad
                listaNombreInfo.add("cajonpinpad");
                listaValorInfo.add(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
            }
            // The 1-wide reserved slot and the 2-wide length advance run unconditionally inside
            // this block, whichever optional fields above were present.
            advanceCursor(posiciones2, 1);
            // reservado
            advanceCursor(posiciones2, 2);
            // ldatospropietarios
            if (!(posiciones2.getEnd() + 1 == respuesta.length)) {
                if (hasRemaining(respuesta, posiciones2)) {
                    listaNombreInfo.add("ldatospropietarios");
                    listaValorInfo.add(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
                    // This is the only place in the class that catches NumberFormatException. On a
                    // non-numeric length it logs through Log.e and the method still returns XML.
                    // That XML includes ldatospropietarios but not datospropietarios.
                    try {
                        int llongitudstringdatospropietarios = Integer.parseInt(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
                        advanceCursor(posiciones2, llongitudstringdatospropietarios);
                        listaNombreInfo.add("datospropietarios");
                        listaValorInfo.add(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
                        // This advance passes the count of bytes between the cursor's end and the
                        // buffer's last index.
                        advanceCursor(posiciones2, respuesta.length - posiciones2.getEnd() - 1);
                    } catch (NumberFormatException e) {
                        Log.e("Numberformatexception", "no se ha podido recuperar el mensaje");
                    }
                }
            }
        }

        return buildXml(listaNombreInfo, listaValorInfo);
    }

    /**
     * Manually keyed card layout: longitud 4, flagcontrol 1, ultimointentochip 1, lbin 2, bin
     * (lbin wide), cifradotarjeta 1, idclave 1, lnumt 4, numerotarjeta (lnumt wide), caducidad 4,
     * cvc2cvv2 5, NUMALEATORIO 6. Two optional length-prefixed blocks follow, each preceded by a
     * skipped 1-wide slot: proprietary data, then encrypted card data.
     */
    public static String parseDatosTarjetaManual(byte[] respuesta) {
        ArrayList<String> listaNombreInfo = new ArrayList<>();
        ArrayList<String> listaValorInfo = new ArrayList<>();
        Integer cimim = 0;
        Integer cimfm = 3;

        es.lorlavan.paysys.PUP.PupMessageParser.Cursor2 posiciones2 =
                new PupMessageParser.Cursor2(cimim, cimfm);

        // ID
        listaNombreInfo.add("id");
        listaValorInfo.add(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
        advanceCursor(posiciones2, 4);
        // LONGITUD
        listaNombreInfo.add("longitud");
        listaValorInfo.add(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
        advanceCursor(posiciones2, 1);
        // flagcontrol
        listaNombreInfo.add("flagcontrol");
        listaValorInfo.add(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
        advanceCursor(posiciones2, 1);
        // ultimointentochip
        listaNombreInfo.add("ultimointentochip");
        listaValorInfo.add(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
        advanceCursor(posiciones2, 2);
        // lbin
        listaNombreInfo.add("lbin");
        listaValorInfo.add(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
        // Unlike parseDatosTarjetaChip, this layout has no codigoservicio after bin. The next
        // advance is 1, for cifradotarjeta.
        int lbin = Integer.parseInt(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
        // bin
        advanceCursor(posiciones2, lbin);
        listaNombreInfo.add("bin");
        listaValorInfo.add(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
        advanceCursor(posiciones2, 1);
        // cifradotarjeta
        listaNombreInfo.add("cifradotarjeta");
        listaValorInfo.add(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
        advanceCursor(posiciones2, 1);
        // idclave
        listaNombreInfo.add("idclave");
        listaValorInfo.add(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
        advanceCursor(posiciones2, 4);
        // lnumt
        listaNombreInfo.add("lnumt");
        listaValorInfo.add(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
        // lnt is parsed from lnumt to size numerotarjeta. For example, "0016" makes the
        // card-number window 16 wide.
        int lnt = Integer.parseInt(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
        // numerotarjeta
        advanceCursor(posiciones2, lnt);
        listaNombreInfo.add("numerotarjeta");
        listaValorInfo.add(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
        advanceCursor(posiciones2, 4);
        // caducidad
        listaNombreInfo.add("caducidad");
        listaValorInfo.add(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
        // cvc2cvv2 is 5 wide in this layout.
        advanceCursor(posiciones2, 5);
        // CVC2CVV2
        listaNombreInfo.add("cvc2cvv2");
        listaValorInfo.add(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
        advanceCursor(posiciones2, 6);
        // NÚMERO ALEATORIO
        listaNombreInfo.add("NUMALEATORIO");
        listaValorInfo.add(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
        advanceCursor(posiciones2, 1);
        // reservado
        advanceCursor(posiciones2, 2);
        // ldatospropietarios
        if (hasRemaining(respuesta, posiciones2)) {
            listaNombreInfo.add("ldatospropietarios");
            listaValorInfo.add(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
            int llongitudstringdatospropietarios = Integer.parseInt(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
            advanceCursor(posiciones2, llongitudstringdatospropietarios);
            listaNombreInfo.add("datospropietarios");
            listaValorInfo.add(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
            // Moves the cursor by the count of bytes between its end and the buffer's last index.
            // The second block below is then judged by hasRemaining from that new position.
            advanceCursor(posiciones2, respuesta.length - posiciones2.getEnd() - 1);
        }
        // This skip of the 1-wide slot and the following 2-wide advance run whether or not the
        // proprietary block above was present. ldatostarjeta is therefore read at whatever
        // position that block left.
        advanceCursor(posiciones2, 1);
        // reservado
        advanceCursor(posiciones2, 2);
        // ldatostarjeta
        if (hasRemaining(respuesta, posiciones2)) {
            listaNombreInfo.add("ldatostarjeta");
            listaValorInfo.add(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
            // The 2-wide length is parsed to size datostarjetacifrados. Non-numeric text throws
            // NumberFormatException, which is not caught here.
            int llongitudstringdatostarjeta = Integer.parseInt(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
            advanceCursor(posiciones2, llongitudstringdatostarjeta);
            listaNombreInfo.add("datostarjetacifrados");
            listaValorInfo.add(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
            advanceCursor(posiciones2, respuesta.length - posiciones2.getEnd() - 1);
        }

        return buildXml(listaNombreInfo, listaValorInfo);
    }

    /**
     * MAC response layout, all fields mandatory: longitud 4, indicadorproceso 3, numeroserie 11,
     * fabricante 2, cajon 2, rn2 8, vcc 6, mac1 8. It has no length-driven or optional fields, so
     * it never calls Integer.parseInt or hasRemaining, and every window is requested whatever the
     * buffer size.
     */
    public static String parseDatosRespuestaMac(byte[] respuesta) {
        ArrayList<String> listaNombreInfo = new ArrayList<>();
        ArrayList<String> listaValorInfo = new ArrayList<>();
        Integer cimim = 0;
        Integer cimfm = 3;

        es.lorlavan.paysys.PUP.PupMessageParser.Cursor2 posiciones2 =
                new PupMessageParser.Cursor2(cimim, cimfm);

        // ID
        listaNombreInfo.add("id");
        listaValorInfo.add(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
        advanceCursor(posiciones2, 4);
        // LONGITUD
        listaNombreInfo.add("longitud");
        listaValorInfo.add(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
        advanceCursor(posiciones2, 3);
        // indicadorproceso
        listaNombreInfo.add("indicadorproceso");
        listaValorInfo.add(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
        advanceCursor(posiciones2, 11);
        // NS
        listaNombreInfo.add("numeroserie");
        listaValorInfo.add(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
        advanceCursor(posiciones2, 2);
        // fabricante
        listaNombreInfo.add("fabricante");
        listaValorInfo.add(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
        advanceCursor(posiciones2, 2);
        // cajon
        listaNombreInfo.add("cajon");
        listaValorInfo.add(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
        advanceCursor(posiciones2, 8);
        // rn2
        listaNombreInfo.add("rn2");
        listaValorInfo.add(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
        advanceCursor(posiciones2, 6);
        // vcc
        listaNombreInfo.add("vcc");
        listaValorInfo.add(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));
        advanceCursor(posiciones2, 8);
        // mac1
        listaNombreInfo.add("mac1");
        listaValorInfo.add(RedCLSPupUtils.recuperaStringPosiciones(respuesta, posiciones2.getStart(), posiciones2.getEnd()));

        // The result always contains the same nine names in the same order, since no field here is
        // conditional.
        return buildXml(listaNombreInfo, listaValorInfo);
    }

}
