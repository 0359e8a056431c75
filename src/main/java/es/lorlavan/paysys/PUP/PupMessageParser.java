/*
 * Turns byte replies into XML strings, one method per reply layout. Each parse method walks its
 * layout with a Cursor2 that marks the first and last byte of the current field. advanceCursor
 * moves it by a fixed width, or by a width read from an earlier length field, and each field's tag
 * and text go into two parallel lists. buildXml then writes those lists as child elements of a
 * mensaje root. Most layouts end with one skipped byte, a two-character length and that many bytes
 * of proprietary data, which are read only when hasRemaining finds the length window inside the
 * array; checkConfirmation separately sorts a reply into accepted, rejected or unexpected.
 */
package es.lorlavan.paysys.PUP;

import android.util.Xml;

import es.lorlavan.paysys.Exceptions.RedCLSProcesoErroneoException;
import es.lorlavan.paysys.Utils.Log;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;

import org.xmlpull.v1.XmlSerializer;

/**
 * All members are static and package-private, and every parse method takes the whole reply array.
 * The parsers here add each tag immediately before its value, so the two lists they give buildXml
 * always have the same size.
 */
class PupMessageParser {

    /**
     * A mutable pair of array indexes for the field being read. Both ends lie inside the field, so
     * a field spans fin - ini + 1 bytes. Every parser starts it at (0, 3), the four bytes 0..3
     * that it tags as id.
     */
    static class Cursor2 {
        int ini;
        int fin;

        /**
         * There is no check that ini <= fin or that either index lies inside an array; after a
         * zero-length field, ini ends up one past fin.
         */
        Cursor2(int ini, int fin) {
            this.ini = ini;
            this.fin = fin;
        }

        int getIni() {
            return ini;
        }

        int getFin() {
            return fin;
        }

        void setFin(int valor) {
            this.fin = valor;
        }

        void setIni(int valor) {
            this.ini = valor;
        }

        // The subclasses' parsers use these names for the same two positions.
        int getStart() { return ini; }
        /**
         * These aliases read and write the same ini and fin fields as the getters and setters
         * above, so both naming styles can be mixed on one cursor.
         */
        int getEnd() { return fin; }
        void setStart(int valor) { this.ini = valor; }
        void setEnd(int valor) { this.fin = valor; }
    }

    // Avanza el cursor al siguiente campo, que ocupa la longitud indicada.
    static void advanceCursor(Cursor2 cursor, Integer len) {
        // The new field starts right after the old field's last byte and ends len bytes after that
        // last byte, with both ends inclusive. Example: from the id at (0, 3), len 4 gives (4, 7),
        // and len 0 gives (4, 3), an empty span with ini past fin. len is unboxed in the
        // arithmetic, so a null Integer throws NullPointerException.
        cursor.setIni(cursor.getFin() + 1);
        cursor.setFin(cursor.getFin() + len);
    }

    /**
     * Layout: id at 0..3, longitud at 4..7, a one-byte confirmation at 8, an untagged byte at 9,
     * and a two-character proprietary length at 10..11 when the reply is long enough.
     */
    static String parseConfirmationReply(byte[] resultB) {

        // Parallel lists: entry i of tagsList names the element that holds entry i of valuesList,
        // so every add to one list must be paired with an add to the other.
        ArrayList<String> tagsList = new ArrayList<>();
        ArrayList<String> valuesList = new ArrayList<>();

        java.lang.Integer longitudCampo;

        // Se crea la información del cursor.
        // En .ini se almacena la posicion inicial del campo
        // En .fin se almacena la posicion final del campo
        Cursor2 campo_actual = new Cursor2(0, 3);

        Integer longitud_longitud = 4;
        Integer longitud_confirmacion = 1;

        tagsList.add("id");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, campo_actual.getIni(), campo_actual.getFin()));

        advanceCursor(campo_actual ,longitud_longitud);
        tagsList.add("longitud");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, campo_actual.getIni(), campo_actual.getFin()));

        advanceCursor(campo_actual, longitud_confirmacion);
        tagsList.add("confirmation");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, campo_actual.getIni(), campo_actual.getFin()));

        // Byte 9 is stepped over without a tag, and the second advance places the cursor on the
        // two-character proprietary length at 10..11.
        advanceCursor(campo_actual, 1);
        advanceCursor(campo_actual, 2);

        // Both ends of the 10..11 window must be valid indexes. A reply of 12 bytes or more
        // therefore gets the proprietary fields, and a shorter one stops after confirmation.
        if (hasRemaining(resultB, campo_actual)) {
            // The length is parsed before any tag is added. A non-numeric value throws
            // NumberFormatException out of the method without leaving an ldatospropietarios entry
            // behind.
            longitudCampo = Integer.parseInt(RedCLSPupUtils.recuperaStringPosiciones(resultB, campo_actual.getIni(), campo_actual.getFin()));

            tagsList.add("ldatospropietarios");
            valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, campo_actual.getIni(), campo_actual.getFin()));

            // Example: a length of "03" places datospropietarios at 12..14.
            advanceCursor(campo_actual, longitudCampo);
            tagsList.add("datospropietarios");
            valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, campo_actual.getIni(), campo_actual.getFin()));

            advanceCursor(campo_actual, resultB.length - campo_actual.getFin() - 1);
        }

        return buildXml(tagsList, valuesList);
    }

    /**
     * Four one-byte flags are followed by three length-prefixed fields (bin sized by lbin, pista1
     * by lpista1, pista2 by lpista2). Each length is read first and then used as the width of the
     * next advance, so every later offset depends on the values read.
     */
    static String parseCardDataReply(byte[] resultB) {

        ArrayList<String> tagsList = new ArrayList<>();
        ArrayList<String> valuesList = new ArrayList<>();

        /*
        // En .ini se almacena la posición inicial del campo
        // En .fin se almacena la posición final del campo
        */
        Cursor2 campo_actual = new Cursor2(0, 3);

        // LONGITUDES DE LOS CAMPOS
        Integer longitud_longitud = 4;
        Integer longitud_flagcontrol = 1;
        Integer longitud_ultimointentochip = 1;
        Integer longitud_tarjetacaducada = 1;
        Integer longitud_contactless = 1;
        Integer longitud_lbin = 2;
        Integer longitud_codigoservicio = 3;
        Integer longitud_cifrado = 1;
        Integer longitud_idclave = 1;
        Integer longitud_Lpista1 = 4;
        Integer longitud_Lpista2 = 4;
        Integer longitud_numaleatoriocifrado = 6;
        Integer longitud_zonaclavepin = 2;


        tagsList.add("id");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, campo_actual.getIni(), campo_actual.getFin()));

        // All parsers read the same two opening fields: the four-byte id at 0..3 and the
        // four-character longitud at 4..7. The longitud value is never parsed or used to bound the
        // walk.
        advanceCursor(campo_actual, longitud_longitud);
        tagsList.add("longitud");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, campo_actual.getIni(), campo_actual.getFin()));

        // flagcontrol, ultimointentochip, tarjetacaducada and contactless take the single bytes 8,
        // 9, 10 and 11.
        advanceCursor(campo_actual, longitud_flagcontrol);
        tagsList.add("flagcontrol");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, campo_actual.getIni(), campo_actual.getFin()));

        advanceCursor(campo_actual, longitud_ultimointentochip);
        tagsList.add("ultimointentochip");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, campo_actual.getIni(), campo_actual.getFin()));

        advanceCursor(campo_actual, longitud_tarjetacaducada);
        tagsList.add("tarjetacaducada");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, campo_actual.getIni(), campo_actual.getFin()));

        advanceCursor(campo_actual, longitud_contactless);
        tagsList.add("contactless");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, campo_actual.getIni(), campo_actual.getFin()));


        advanceCursor(campo_actual, longitud_lbin);
        tagsList.add("lbin");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, campo_actual.getIni(), campo_actual.getFin()));

        // The two characters just stored as lbin become the width of bin. Example: lbin "06" at
        // 12..13 moves the cursor to 14..19, and codigoservicio then lands on 20..22. A
        // non-numeric lbin throws NumberFormatException.
        advanceCursor(campo_actual, Integer.parseInt(RedCLSPupUtils.recuperaStringPosiciones(resultB, campo_actual.getIni(), campo_actual.getFin())));
        tagsList.add("bin");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, campo_actual.getIni(), campo_actual.getFin()));

        advanceCursor(campo_actual, longitud_codigoservicio);
        tagsList.add("codigoservicio");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, campo_actual.getIni(), campo_actual.getFin()));


        advanceCursor(campo_actual, longitud_cifrado);
        tagsList.add("cifrado");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, campo_actual.getIni(), campo_actual.getFin()));


        advanceCursor(campo_actual, longitud_idclave);
        tagsList.add("idclave");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, campo_actual.getIni(), campo_actual.getFin()));


        advanceCursor(campo_actual, longitud_Lpista1);
        tagsList.add("lpista1");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, campo_actual.getIni(), campo_actual.getFin()));


        // Same pattern as bin: the four lpista1 characters give the width of pista1, so every
        // field after it shifts by that amount.
        advanceCursor(campo_actual, Integer.parseInt(RedCLSPupUtils.recuperaStringPosiciones(resultB, campo_actual.getIni(), campo_actual.getFin())));
        tagsList.add("pista1");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, campo_actual.getIni(), campo_actual.getFin()));


        advanceCursor(campo_actual, longitud_Lpista2);
        tagsList.add("lpista2");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, campo_actual.getIni(), campo_actual.getFin()));


        // The four lpista2 characters give the width of pista2, and numeroaleatoriocifrado follows
        // pista2 at a fixed width of 6.
        advanceCursor(campo_actual, Integer.parseInt(RedCLSPupUtils.recuperaStringPosiciones(resultB, campo_actual.getIni(), campo_actual.getFin())));
        tagsList.add("pista2");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, campo_actual.getIni(), campo_actual.getFin()));


        advanceCursor(campo_actual, longitud_numaleatoriocifrado);
        tagsList.add("numeroaleatoriocifrado");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, campo_actual.getIni(), campo_actual.getFin()));

        // The 16-byte block is read only if index fin + 16 exists, which means the whole block
        // fits. Example: with numeroaleatoriocifrado ending at 40, an array of 57 bytes or more
        // qualifies and the block covers 41..56. zonaclavepin is taken under the same test.
        if (resultB.length > campo_actual.getFin() + 16) {

            advanceCursor(campo_actual, 16);
            tagsList.add("bloquepincifrado");
            valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, campo_actual.getIni(), campo_actual.getFin()));


            advanceCursor(campo_actual, longitud_zonaclavepin);
            tagsList.add("zonaclavepin");
            valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, campo_actual.getIni(), campo_actual.getFin()));
        }

        // Whether or not the optional block was read, one byte is skipped and the cursor moves to
        // a two-character proprietary length.
        advanceCursor(campo_actual, 1);

        advanceCursor(campo_actual, 2);

        // Besides requiring the window to be inside the array, the first test excludes a window
        // that ends on the last byte. A reply that ends exactly with those two characters
        // therefore gets no ldatospropietarios tag.
        if (campo_actual.getFin() + 1 != resultB.length && hasRemaining(resultB, campo_actual)) {
            tagsList.add("ldatospropietarios");
            valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, campo_actual.getIni(), campo_actual.getFin()));

            // This is the only parser that catches a bad proprietary length. The error is logged,
            // and the XML keeps ldatospropietarios without a datospropietarios element, because
            // the exception is thrown before that tag is added.
            try {
                advanceCursor(campo_actual, Integer.parseInt(RedCLSPupUtils.recuperaStringPosiciones(resultB, campo_actual.getIni(), campo_actual.getFin())));
                tagsList.add("datospropietarios");
                valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, campo_actual.getIni(), campo_actual.getFin()));

                advanceCursor(campo_actual, resultB.length - campo_actual.getFin() - 1);
            } catch (NumberFormatException ex) {
                Log.e("NumberformatException", "no se ha podido analizar el mensaje");
            }
        }

        return buildXml(tagsList, valuesList);
    }

    /**
     * Only fixed-width fields are read, so the offsets never change: numserie at 8..18, buffer at
     * 19..26, and so on up to numcajon at 58..59, 60 bytes in all. Bytes past 59 are not read, and
     * there is no proprietary trailer.
     */
    static String parseTerminalInfoReply(byte[] resultB) {

        ArrayList<String> tagsList = new ArrayList<>();
        ArrayList<String> valuesList = new ArrayList<>();


        // Se crea la información del cursor. En .ini se almacena la posición
        // inicial del campo
        // En .fin se almacena la posición final del campo
        Cursor2 campo_actual = new Cursor2(0, 3);


        // Se crean las longitudes para tenerlas mas a mano.
        java.lang.Integer longitud_longitud = 4;
        java.lang.Integer longitud_numserie = 11;
        java.lang.Integer longitud_buffer = 8;
        java.lang.Integer longitud_clavepublica = 3;
        java.lang.Integer longitud_clavepista = 3;
        java.lang.Integer longitud_versionparam = 3;
        java.lang.Integer longitud_fabricante = 2;
        java.lang.Integer longitud_modelo = 2;
        java.lang.Integer longitud_funcionalidades = 2;
        java.lang.Integer longitud_nombresoft = 8;
        java.lang.Integer longitud_versionsoft = 4;
        java.lang.Integer longitud_versionpup = 2;
        java.lang.Integer longitud_cajones = 2;
        java.lang.Integer longitud_numcajon = 2;

        tagsList.add("id");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, campo_actual.getIni(), campo_actual.getFin()));

        advanceCursor(campo_actual, longitud_longitud);
        tagsList.add("longitud");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, campo_actual.getIni(), campo_actual.getFin()));


        advanceCursor(campo_actual, longitud_numserie);
        tagsList.add("numserie");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, campo_actual.getIni(), campo_actual.getFin()));


        advanceCursor(campo_actual, longitud_buffer);
        tagsList.add("buffer");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, campo_actual.getIni(), campo_actual.getFin()));


        // clavepublica, clavepista and versionparam are three bytes each, at 27..29, 30..32 and
        // 33..35.
        advanceCursor(campo_actual, longitud_clavepublica);
        tagsList.add("clavepublica");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, campo_actual.getIni(), campo_actual.getFin()));


        advanceCursor(campo_actual, longitud_clavepista);
        tagsList.add("clavepista");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, campo_actual.getIni(), campo_actual.getFin()));

        advanceCursor(campo_actual, longitud_versionparam);
        tagsList.add("versionparam");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, campo_actual.getIni(), campo_actual.getFin()));

        advanceCursor(campo_actual, longitud_fabricante);
        tagsList.add("fabricante");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, campo_actual.getIni(), campo_actual.getFin()));

        advanceCursor(campo_actual, longitud_modelo);
        tagsList.add("modelo");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, campo_actual.getIni(), campo_actual.getFin()));

        advanceCursor(campo_actual, longitud_funcionalidades);
        tagsList.add("funcionalidades");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, campo_actual.getIni(), campo_actual.getFin()));

        // nombresoft covers 42..49, right after fabricante, modelo and funcionalidades at 36..41.
        // versionsoft follows at 50..53.
        advanceCursor(campo_actual, longitud_nombresoft);
        tagsList.add("nombresoft");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, campo_actual.getIni(), campo_actual.getFin()));

        advanceCursor(campo_actual, longitud_versionsoft);
        tagsList.add("versionsoft");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, campo_actual.getIni(), campo_actual.getFin()));

        advanceCursor(campo_actual, longitud_versionpup);
        tagsList.add("versionpup");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, campo_actual.getIni(), campo_actual.getFin()));

        advanceCursor(campo_actual, longitud_cajones);
        tagsList.add("cajones");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, campo_actual.getIni(), campo_actual.getFin()));

        advanceCursor(campo_actual, longitud_numcajon);
        tagsList.add("numcajon");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, campo_actual.getIni(), campo_actual.getFin()));


        return buildXml(tagsList, valuesList);
    }

    /**
     * Fixed layout of 48 bytes: indicadorproceso 8..10, numeroserie 11..21, fabricante 22..23,
     * cajon 24..25, rn2 26..33, vcc 34..39 and mac1 40..47. No width here is read from the data.
     */
    static String parseSerialNumberReply(byte[] resultB) {

        ArrayList<String> tagsList = new ArrayList<>();
        ArrayList<String> valuesList = new ArrayList<>();


        // Se crea la información del cursor. En .ini se almacena la posición
        // inicial del campo
        // En .fin se almacena la posición final del campo
        Cursor2 campo_actual = new Cursor2(0, 3);


        // Se crean las longitudes para tenerlas mas a mano.
        java.lang.Integer longitud_longitud = 4;
        java.lang.Integer longitud_indicadorproceso = 3;
        java.lang.Integer longitud_numeroserie = 11;
        java.lang.Integer longitud_fabricante = 2;
        java.lang.Integer longitud_cajon = 2;
        java.lang.Integer longitud_rn2 = 8;
        java.lang.Integer longitud_vcc = 6;
        java.lang.Integer longitud_mac1 = 8;

        tagsList.add("id");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, campo_actual.getIni(), campo_actual.getFin()));

        advanceCursor(campo_actual, longitud_longitud);
        tagsList.add("longitud");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, campo_actual.getIni(), campo_actual.getFin()));


        advanceCursor(campo_actual, longitud_indicadorproceso);
        tagsList.add("indicadorproceso");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, campo_actual.getIni(), campo_actual.getFin()));


        advanceCursor(campo_actual, longitud_numeroserie);
        tagsList.add("numeroserie");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, campo_actual.getIni(), campo_actual.getFin()));


        advanceCursor(campo_actual, longitud_fabricante);
        tagsList.add("fabricante");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, campo_actual.getIni(), campo_actual.getFin()));


        advanceCursor(campo_actual, longitud_cajon);
        tagsList.add("cajon");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, campo_actual.getIni(), campo_actual.getFin()));

        advanceCursor(campo_actual, longitud_rn2);
        tagsList.add("rn2");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, campo_actual.getIni(), campo_actual.getFin()));

        advanceCursor(campo_actual, longitud_vcc);
        tagsList.add("vcc");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, campo_actual.getIni(), campo_actual.getFin()));

        advanceCursor(campo_actual, longitud_mac1);
        tagsList.add("mac1");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, campo_actual.getIni(), campo_actual.getFin()));

        return buildXml(tagsList, valuesList);
    }

    /**
     * Layout: estadolectura at 8..11, an untagged byte at 12 and the proprietary length at 13..14,
     * so the proprietary fields need a reply of at least 15 bytes.
     */
    static String parseReadStatusReply(byte[] resultB) {

        ArrayList<String> tagsList = new ArrayList<>();
        ArrayList<String> valuesList = new ArrayList<>();


        /*
         * Se crea la información del cursor.
         * En .ini se almacena la posición inicial del campo
         * En .fin se almacena la posición final del campo
         */
        Cursor2 campo_actual = new Cursor2(0, 3);

        // Se crean las longitudes para tenerlas mas a mano.
        java.lang.Integer longitud_longitud = 4;
        java.lang.Integer longitud_estadolectura = 4;

        tagsList.add("id");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, campo_actual.getIni(), campo_actual.getFin()));

        advanceCursor(campo_actual, longitud_longitud);
        tagsList.add("longitud");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, campo_actual.getIni(), campo_actual.getFin()));


        advanceCursor(campo_actual, longitud_estadolectura);
        tagsList.add("estadolectura");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, campo_actual.getIni(), campo_actual.getFin()));

        advanceCursor(campo_actual, 1);

        advanceCursor(campo_actual, 2);
        if (hasRemaining(resultB, campo_actual)) {

            tagsList.add("ldatospropietarios");
            valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, campo_actual.getIni(), campo_actual.getFin()));

            // The length is parsed after ldatospropietarios has been added. A non-numeric value
            // throws NumberFormatException, so the method returns no XML at all.
            advanceCursor(campo_actual, Integer.parseInt(RedCLSPupUtils.recuperaStringPosiciones(resultB, campo_actual.getIni(), campo_actual.getFin())));
            tagsList.add("datospropietarios");
            valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, campo_actual.getIni(), campo_actual.getFin()));
        }


        return buildXml(tagsList, valuesList);
    }

    /**
     * The smallest layout handled: id, longitud and a three-byte indicadorproceso at 8..10.
     * Nothing after byte 10 is read.
     */
    static String parseProcessIndicatorReply(byte[] resultB) {


        ArrayList<String> tagsList = new ArrayList<>();
        ArrayList<String> valuesList = new ArrayList<>();

        /*
         * Se crea la información del cursor.
         * En .ini se almacena la posición
         * inicial del campo
         * En .fin se almacena la posición final del campo
         */
        Cursor2 campo_actual = new Cursor2(0, 3);

		/*
         * Se crean las longitudes para tenerlas mas a mano.
		 */
        java.lang.Integer longitud_longitud = 4;
        java.lang.Integer longitud_indicadorproceso = 3;

        tagsList.add("id");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, campo_actual.getIni(), campo_actual.getFin()));


        advanceCursor(campo_actual, longitud_longitud);
        tagsList.add("longitud");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, campo_actual.getIni(), campo_actual.getFin()));


        advanceCursor(campo_actual, longitud_indicadorproceso);
        tagsList.add("indicadorproceso");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, campo_actual.getIni(), campo_actual.getFin()));


        return buildXml(tagsList, valuesList);
    }

    /**
     * The opening matches parseCardDataReply up to idclave, but there is only one track field
     * (lpista2 and pista2), followed by a six-byte NUMALEATORIO, the untagged byte and the
     * proprietary trailer.
     */
    static String parseChipCardReply(byte[] resultB) {

        ArrayList<String> tagsList = new ArrayList<>();
        ArrayList<String> valuesList = new ArrayList<>();

        /*
         * Se crea la información del cursor.
         * En .ini se almacena la posición inicial del campo
         * En .fin se almacena la posición final del campo
         */
        Cursor2 campo_actual = new Cursor2(0, 3);


        // Se crean las longitudes para tenerlas mas a mano.
        java.lang.Integer longitud_longitud = 4;
        java.lang.Integer longitud_flagcontrol = 1;
        java.lang.Integer longitud_chip = 1;
        java.lang.Integer longitud_caducada = 1;
        java.lang.Integer longitud_contactless = 1;
        java.lang.Integer longitud_lbin = 2;
        java.lang.Integer longitud_codigoservicio = 3;
        java.lang.Integer longitud_cifrado = 1;
        java.lang.Integer longitud_idclave = 1;
        java.lang.Integer longitud_lpista2 = 4;
        java.lang.Integer longitud_NUMALEATORIO = 6;

        tagsList.add("id");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, campo_actual.getIni(), campo_actual.getFin()));

        advanceCursor(campo_actual, longitud_longitud);
        tagsList.add("longitud");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, campo_actual.getIni(), campo_actual.getFin()));


        advanceCursor(campo_actual, longitud_flagcontrol);
        tagsList.add("flagcontrol");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, campo_actual.getIni(), campo_actual.getFin()));


        advanceCursor(campo_actual, longitud_chip);
        tagsList.add("chip");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, campo_actual.getIni(), campo_actual.getFin()));


        advanceCursor(campo_actual, longitud_caducada);
        tagsList.add("caducada");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, campo_actual.getIni(), campo_actual.getFin()));


        advanceCursor(campo_actual, longitud_contactless);
        tagsList.add("contactless");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, campo_actual.getIni(), campo_actual.getFin()));


        advanceCursor(campo_actual, longitud_lbin);
        tagsList.add("lbin");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, campo_actual.getIni(), campo_actual.getFin()));

        // Example: lbin "08" at 12..13 places bin at 14..21 and codigoservicio at 22..24.
        advanceCursor(campo_actual, Integer.parseInt(RedCLSPupUtils.recuperaStringPosiciones(resultB, campo_actual.getIni(), campo_actual.getFin())));
        tagsList.add("bin");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, campo_actual.getIni(), campo_actual.getFin()));


        advanceCursor(campo_actual, longitud_codigoservicio);
        tagsList.add("codigoservicio");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, campo_actual.getIni(), campo_actual.getFin()));

        advanceCursor(campo_actual, longitud_cifrado);
        tagsList.add("cifrado");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, campo_actual.getIni(), campo_actual.getFin()));


        advanceCursor(campo_actual, longitud_idclave);
        tagsList.add("idclave");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, campo_actual.getIni(), campo_actual.getFin()));


        advanceCursor(campo_actual, longitud_lpista2);
        tagsList.add("lpista2");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, campo_actual.getIni(), campo_actual.getFin()));


        // The width comes from the four lpista2 characters just read. If they parse to 0, pista2
        // is the empty span with ini one past fin, and NUMALEATORIO starts at that same index.
        advanceCursor(campo_actual, Integer.parseInt(RedCLSPupUtils.recuperaStringPosiciones(resultB, campo_actual.getIni(), campo_actual.getFin())));
        tagsList.add("pista2");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, campo_actual.getIni(), campo_actual.getFin()));


        advanceCursor(campo_actual, longitud_NUMALEATORIO);
        tagsList.add("NUMALEATORIO");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, campo_actual.getIni(), campo_actual.getFin()));


        advanceCursor(campo_actual, 1);

        advanceCursor(campo_actual, 2);
        // The proprietary fields are read only if the two-character length window after the
        // untagged byte is inside the array.
        if (hasRemaining(resultB, campo_actual)) {
            tagsList.add("ldatospropietarios");
            valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, campo_actual.getIni(), campo_actual.getFin()));


            advanceCursor(campo_actual, Integer.parseInt(RedCLSPupUtils.recuperaStringPosiciones(resultB, campo_actual.getIni(), campo_actual.getFin())));
            tagsList.add("datospropietarios");
            valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, campo_actual.getIni(), campo_actual.getFin()));

            advanceCursor(campo_actual, resultB.length - campo_actual.getFin() - 1);
        }

        return buildXml(tagsList, valuesList);
    }

    /**
     * Layout: estado 8..9, programa 10..17, vprograma 18..21, fichero 22..24, an untagged byte at
     * 25 and the proprietary length at 26..27.
     */
    static String parseProgramReply(byte[] resultB) {

        ArrayList<String> tagsList = new ArrayList<>();
        ArrayList<String> valuesList = new ArrayList<>();
        java.lang.Integer longitudCampo;

        /*
         * Se crea la información del cursor.
         * En .ini se almacena la posición inicial del campo
         * En .fin se almacena la posición final del campo
         */
        Cursor2 campo_actual = new Cursor2(0, 3);


        /*
         * Se crean las longitudes para tenerlas mas a mano.
         */
        java.lang.Integer longitud_longitud = 4;
        java.lang.Integer longitud_estado = 2;
        java.lang.Integer longitud_programa = 8;
        java.lang.Integer longitud_vprograma = 4;
        java.lang.Integer longitud_fichero = 3;

        tagsList.add("id");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, campo_actual.getIni(), campo_actual.getFin()));

        advanceCursor(campo_actual, longitud_longitud);
        tagsList.add("longitud");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, campo_actual.getIni(), campo_actual.getFin()));


        advanceCursor(campo_actual, longitud_estado);
        tagsList.add("estado");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, campo_actual.getIni(), campo_actual.getFin()));


        advanceCursor(campo_actual, longitud_programa);
        tagsList.add("programa");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, campo_actual.getIni(), campo_actual.getFin()));


        advanceCursor(campo_actual, longitud_vprograma);
        tagsList.add("vprograma");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, campo_actual.getIni(), campo_actual.getFin()));


        advanceCursor(campo_actual, longitud_fichero);
        tagsList.add("fichero");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, campo_actual.getIni(), campo_actual.getFin()));

        advanceCursor(campo_actual, 1);

        advanceCursor(campo_actual, 2);
        // The proprietary fields need a reply of at least 28 bytes. The length is parsed first, so
        // a bad value throws before any proprietary tag is added.
        if (hasRemaining(resultB, campo_actual)) {
            longitudCampo = Integer.parseInt(RedCLSPupUtils.recuperaStringPosiciones(resultB, campo_actual.getIni(), campo_actual.getFin()));

            tagsList.add("ldatospropietarios");
            valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, campo_actual.getIni(), campo_actual.getFin()));

            advanceCursor(campo_actual, longitudCampo);
            tagsList.add("datospropietarios");
            valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, campo_actual.getIni(), campo_actual.getFin()));

            advanceCursor(campo_actual, resultB.length - campo_actual.getFin() - 1);
        }

        return buildXml(tagsList, valuesList);
    }

    /**
     * Layout: datosActualizados at 8..11, an untagged byte at 12 and the proprietary length at
     * 13..14.
     */
    static String parseDataUpdateReply(byte[] resultB) {

        ArrayList<String> tagsList = new ArrayList<>();
        ArrayList<String> valuesList = new ArrayList<>();

        java.lang.Integer longitudCampo;

        /*
         * Se crea la información del cursor.
         * En .ini se almacena la posición inicial del campo
         * En .fin se almacena la posición final del campo
         */
        Cursor2 campo_actual = new Cursor2(0, 3);

        /*
         * Se crean las longitudes para tenerlas mas a mano.
         */
        java.lang.Integer longitud_longitud = 4;
        java.lang.Integer longitud_datosactualizados = 4;

        tagsList.add("id");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, campo_actual.getIni(), campo_actual.getFin()));

        advanceCursor(campo_actual, longitud_longitud);
        tagsList.add("longitud");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, campo_actual.getIni(), campo_actual.getFin()));


        advanceCursor(campo_actual, longitud_datosactualizados);
        tagsList.add("datosActualizados");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, campo_actual.getIni(), campo_actual.getFin()));

        advanceCursor(campo_actual, 1);

        advanceCursor(campo_actual, 2);
        if (hasRemaining(resultB, campo_actual)) {
            longitudCampo = Integer.parseInt(RedCLSPupUtils.recuperaStringPosiciones(resultB, campo_actual.getIni(), campo_actual.getFin()));

            tagsList.add("ldatospropietarios");
            valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, campo_actual.getIni(), campo_actual.getFin()));

            // Example: a length of "10" places datospropietarios at 15..24.
            advanceCursor(campo_actual, longitudCampo);
            tagsList.add("datospropietarios");
            valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, campo_actual.getIni(), campo_actual.getFin()));
        }

        return buildXml(tagsList, valuesList);
    }

    /**
     * Only the first two bytes are examined. 0x10 then 0x06 returns true, 0x10 then 0x15 returns
     * false, and any other pair throws RedCLSProcesoErroneoException with code 1012. An empty
     * array, or a one-byte array whose byte is 0x10, throws ArrayIndexOutOfBoundsException
     * instead.
     */
    static boolean checkConfirmation(byte[] resultB) throws RedCLSProcesoErroneoException {
        if (resultB[0] == 0x10 && resultB[1] == 0x06) {
            return true;
        } else if ((resultB[0] == 0x10) && (resultB[1] == 0x15)) {
            return false;
        }

        // The whole reply is turned into text with the platform default charset to build the
        // exception message.
        throw new RedCLSProcesoErroneoException("La respuesta \":" + new String(resultB) + "no es una confirmación", 1012);
    }

    // Indica si la posición actual del cursor sigue dentro del mensaje.
    static boolean hasRemaining(byte[] resultB, Cursor2 cursor) {
        // Both ends must be valid indexes. For a window at 13..14, a 14-byte array fails because
        // 14 is not below 14, and a 15-byte array passes. The check says nothing about whether the
        // fields read after the window fit.
        return  (cursor.getIni() < resultB.length &&
                cursor.getFin() < resultB.length);
    }

    /**
     * The same bytes are read twice. A text scan for the first '@' decides whether signature
     * fields are present, and then the cursor walk reads the fields from byte 0, wherever the '@'
     * was found.
     */
    static String parseSignedReply(byte[] resultB) {

        ArrayList<String> tagsList = new ArrayList<>();
        ArrayList<String> valuesList = new ArrayList<>();

        // Se obtiene el string del resultado.
        String res = new String(resultB);
        int pos = 0;
        boolean firmada = false;
        int longitud;
        while ((pos < res.length())
                && (res.charAt(pos) != '@')) {
            // Parseamos el resultado buscando @
            pos++;
        }
        // At least five characters must follow the '@'. Example: "@0002X" gives longitud 2 and
        // marks the reply as signed, "@0003X" does not, and a reply with no '@' stays unsigned.
        // Non-digits in those four characters throw NumberFormatException.
        if (pos < res.length() - 5) {
            // Si queda suficiente en el resultado, continuamos parseando
            // Extraemos la longitud del mensaje
            longitud = Integer.parseInt(res.substring(pos + 1, pos + 5));
            // Si la longitud es 2, el mensaje es firmado y con todos los
            // campos.
            if (longitud == 2) {
                firmada = true;
            }
        }

        /*
         * Se crea la información del cursor. En .ini se almacena la posición
         * inicial del campo
         * En .fin se almacena la posición final del campo
         */
        Cursor2 cursor = new Cursor2(0, 3);

        /*
         * Se crean las longitudes para tenerlas mas a mano.
         */
        java.lang.Integer longitud_longitud = 4;
        java.lang.Integer longitud_lbin = 2;
        java.lang.Integer longitud_cifrado = 1;
        java.lang.Integer longitud_idclave = 1;
        java.lang.Integer longitud_lrespa = 4;
        java.lang.Integer longitud_estado = 4;
        java.lang.Integer longitud_codigosaccion = 30;
        java.lang.Integer longitud_fecha = 6;

        tagsList.add("id");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, cursor.getIni(), cursor.getFin()));

        advanceCursor(cursor, longitud_longitud);
        tagsList.add("longitud");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, cursor.getIni(), cursor.getFin()));

        // Unlike the card layouts, lbin comes directly after longitud here, at 8..9.
        advanceCursor(cursor, longitud_lbin);
        tagsList.add("lbin");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, cursor.getIni(), cursor.getFin()));

        // lbin sets the width of bin. There is no codigoservicio in this layout, so cifradopistas
        // follows bin directly.
        advanceCursor(cursor, Integer.parseInt(RedCLSPupUtils.recuperaStringPosiciones(resultB, cursor.getIni(), cursor.getFin())));
        tagsList.add("bin");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, cursor.getIni(), cursor.getFin()));

        advanceCursor(cursor, longitud_cifrado);
        tagsList.add("cifradopistas");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, cursor.getIni(), cursor.getFin()));

        advanceCursor(cursor, longitud_idclave);
        tagsList.add("idclave");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, cursor.getIni(), cursor.getFin()));

        advanceCursor(cursor, longitud_lrespa);
        tagsList.add("lrespa");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, cursor.getIni(), cursor.getFin()));

        // The four lrespa characters give the width of respa. estado, the 30-byte codigosaccion
        // and the six-byte field tagged numerocifrado then follow at fixed widths from its end.
        advanceCursor(cursor, Integer.parseInt(RedCLSPupUtils.recuperaStringPosiciones(resultB, cursor.getIni(), cursor.getFin())));
        tagsList.add("respa");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, cursor.getIni(), cursor.getFin()));

        advanceCursor(cursor, longitud_estado);
        tagsList.add("estado");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, cursor.getIni(), cursor.getFin()));

        advanceCursor(cursor, longitud_codigosaccion);
        tagsList.add("codigosaccion");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, cursor.getIni(), cursor.getFin()));

        advanceCursor(cursor, longitud_fecha);
        tagsList.add("numerocifrado");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, cursor.getIni(), cursor.getFin()));

        // Si el mensaje viene firmado, añadimos los campos de la firma
        if (firmada) {

            // Se crean las longitudes para tenerlas mas a mano.
            java.lang.Integer longitud_lentradasp = 1;
            java.lang.Integer longitud_tipoinformacion = 4;
            java.lang.Integer longitud_longitudfirma = 4;

            // The single lentradasp byte is stepped over without a tag, then tipoinformacion and
            // longitudFirma follow. The four longitudFirma characters give the width of firma; for
            // example, "0128" makes firma 128 bytes.
            advanceCursor(cursor, longitud_lentradasp);

            advanceCursor(cursor, longitud_tipoinformacion);
            tagsList.add("tipoinformacion");
            valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, cursor.getIni(), cursor.getFin()));

            advanceCursor(cursor, longitud_longitudfirma);
            tagsList.add("longitudFirma");
            valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, cursor.getIni(), cursor.getFin()));

            advanceCursor(cursor, Integer.parseInt(RedCLSPupUtils.recuperaStringPosiciones(resultB, cursor.getIni(), cursor.getFin())));
            tagsList.add("firma");
            valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, cursor.getIni(), cursor.getFin()));
        }

        // Signed or not, the walk then skips one byte and takes a two-character proprietary
        // length. In a signed reply these positions come after firma, so the signature width moves
        // them.
        advanceCursor(cursor, 1);
        advanceCursor(cursor, 2);

        if (hasRemaining(resultB, cursor)) {
            // A non-numeric length throws NumberFormatException, since nothing is caught in this
            // method.
            longitud = Integer.parseInt(RedCLSPupUtils.recuperaStringPosiciones(resultB, cursor.getIni(), cursor.getFin()));

            tagsList.add("ldatospropietarios");
            valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, cursor.getIni(), cursor.getFin()));

            advanceCursor(cursor, longitud);
            tagsList.add("datospropietarios");
            valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, cursor.getIni(), cursor.getFin()));

            advanceCursor(cursor, resultB.length - cursor.getFin() - 1);
        }

        return buildXml(tagsList, valuesList);
    }

    /**
     * Same two-pass reading as parseSignedReply, with one extra three-byte codigoservicio between
     * bin and cifradopistas. For the same content, every later field sits three bytes further on.
     */
    static String parseSignedServiceReply(byte[] resultB) {

        ArrayList<String> tagsList = new ArrayList<>();
        ArrayList<String> valuesList = new ArrayList<>();

        // Se obtiene el string del resultado.
        String res = new String(resultB);
        int pos = 0;
        boolean firmada = false;
        int longitud;
        while ((pos < res.length())
                && (res.charAt(pos) != '@')) {
            // Parseamos el resultado buscando @
            pos++;
        }
        // Same test as in parseSignedReply: at least five characters must follow the first '@',
        // and the next four must parse to exactly 2 for the signature fields to be read.
        if (pos < res.length() - 5) {
            // Si queda suficiente en el resultado, continuamos parseando
            // Extraemos la longitud del mensaje
            longitud = Integer.parseInt(res.substring(pos + 1, pos + 5));
            // Si la longitud es 2, el mensaje es firmado y con todos los
            // campos.
            if (longitud == 2) {
                firmada = true;
            }
        }

        /*
         * Se crea la información del cursor. En .ini se almacena la posición
         * inicial del campo
         * En .fin se almacena la posición final del campo
         */
        Cursor2 cursor = new Cursor2(0, 3);


        java.lang.Integer longitud_longitud = 4;
        java.lang.Integer longitud_lbin = 2;
        java.lang.Integer longitud_codigoservicio = 3;
        java.lang.Integer longitud_cifrado = 1;
        java.lang.Integer longitud_idclave = 1;
        java.lang.Integer longitud_lrespa = 4;
        java.lang.Integer longitud_estado = 4;
        java.lang.Integer longitud_codigosaccion = 30;
        java.lang.Integer longitud_fecha = 6;

        tagsList.add("id");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, cursor.getIni(), cursor.getFin()));

        advanceCursor(cursor, longitud_longitud);
        tagsList.add("longitud");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, cursor.getIni(), cursor.getFin()));

        advanceCursor(cursor, longitud_lbin);
        tagsList.add("lbin");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, cursor.getIni(), cursor.getFin()));

        advanceCursor(cursor, Integer.parseInt(RedCLSPupUtils.recuperaStringPosiciones(resultB, cursor.getIni(), cursor.getFin())));
        tagsList.add("bin");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, cursor.getIni(), cursor.getFin()));

        // This field is the only layout difference from parseSignedReply.
        advanceCursor(cursor, longitud_codigoservicio);
        tagsList.add("codigoservicio");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, cursor.getIni(), cursor.getFin()));

        advanceCursor(cursor, longitud_cifrado);
        tagsList.add("cifradopistas");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, cursor.getIni(), cursor.getFin()));

        advanceCursor(cursor, longitud_idclave);
        tagsList.add("idclave");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, cursor.getIni(), cursor.getFin()));

        advanceCursor(cursor, longitud_lrespa);
        tagsList.add("lrespa");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, cursor.getIni(), cursor.getFin()));

        advanceCursor(cursor, Integer.parseInt(RedCLSPupUtils.recuperaStringPosiciones(resultB, cursor.getIni(), cursor.getFin())));
        tagsList.add("respa");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, cursor.getIni(), cursor.getFin()));

        advanceCursor(cursor, longitud_estado);
        tagsList.add("estado");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, cursor.getIni(), cursor.getFin()));

        advanceCursor(cursor, longitud_codigosaccion);
        tagsList.add("codigosaccion");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, cursor.getIni(), cursor.getFin()));

        advanceCursor(cursor, longitud_fecha);
        tagsList.add("numerocifrado");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, cursor.getIni(), cursor.getFin()));


        // Si el mensaje viene firmado, añadimos los campos de la firma
        if (firmada) {

            // Se crean las longitudes para tenerlas mas a mano.
            java.lang.Integer longitud_lentradasp = 1;
            java.lang.Integer longitud_tipoinformacion = 4;
            java.lang.Integer longitud_longitudfirma = 4;

            // lentradasp is stepped over, then tipoinformacion, longitudFirma and a firma of the
            // width given by longitudFirma follow.
            advanceCursor(cursor, longitud_lentradasp);

            advanceCursor(cursor, longitud_tipoinformacion);
            tagsList.add("tipoinformacion");
            valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, cursor.getIni(), cursor.getFin()));

            advanceCursor(cursor, longitud_longitudfirma);
            tagsList.add("longitudFirma");
            valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, cursor.getIni(), cursor.getFin()));

            advanceCursor(cursor, Integer.parseInt(RedCLSPupUtils.recuperaStringPosiciones(resultB, cursor.getIni(), cursor.getFin())));
            tagsList.add("firma");
            valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, cursor.getIni(), cursor.getFin()));
        }

        advanceCursor(cursor, 1);
        advanceCursor(cursor, 2);

        if (hasRemaining(resultB, cursor)) {
            longitud = Integer.parseInt(RedCLSPupUtils.recuperaStringPosiciones(resultB, cursor.getIni(), cursor.getFin()));

            tagsList.add("ldatospropietarios");
            valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, cursor.getIni(), cursor.getFin()));

            advanceCursor(cursor, longitud);
            tagsList.add("datospropietarios");
            valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, cursor.getIni(), cursor.getFin()));

            advanceCursor(cursor, resultB.length - cursor.getFin() - 1);
        }

        return buildXml(tagsList, valuesList);
    }

    /**
     * Reads a signature on its own: tipoinformacion at 8..11, longitudFirma at 12..15, then a
     * firma of that width, the untagged byte and the proprietary trailer.
     */
    static String parseSignatureReply(byte[] resultB) {
        ArrayList<String> tagsList = new ArrayList<>();
        ArrayList<String> valuesList = new ArrayList<>();

        int longitud;
        /*
         * Se crea la información del cursor. En .ini se almacena la posición
         * inicial del campo
         * En .fin se almacena la posición final del campo
         */
        Cursor2 cursor = new Cursor2(0, 3);

        /*
         * Se crean las longitudes para tenerlas mas a mano.
         */
        java.lang.Integer longitud_longitud = 4;
        java.lang.Integer longitud_tipoinformacion = 4;
        java.lang.Integer longitud_lfirma = 4;

        tagsList.add("id");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, cursor.getIni(), cursor.getFin()));

        advanceCursor(cursor, longitud_longitud);
        tagsList.add("longitud");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, cursor.getIni(), cursor.getFin()));

        advanceCursor(cursor, longitud_tipoinformacion);
        tagsList.add("tipoinformacion");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, cursor.getIni(), cursor.getFin()));

        advanceCursor(cursor, longitud_lfirma);
        tagsList.add("longitudFirma");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, cursor.getIni(), cursor.getFin()));

        // Example: longitudFirma "0064" places firma at 16..79, the untagged byte at 80 and the
        // proprietary length at 81..82.
        advanceCursor(cursor, Integer.parseInt(RedCLSPupUtils.recuperaStringPosiciones(resultB, cursor.getIni(), cursor.getFin())));
        tagsList.add("firma");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, cursor.getIni(), cursor.getFin()));

        advanceCursor(cursor, 1);
        advanceCursor(cursor, 2);

        // In that example the reply needs at least 83 bytes before ldatospropietarios is read.
        if (hasRemaining(resultB, cursor)) {
            longitud = Integer.parseInt(RedCLSPupUtils.recuperaStringPosiciones(resultB, cursor.getIni(), cursor.getFin()));

            tagsList.add("ldatospropietarios");
            valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, cursor.getIni(), cursor.getFin()));

            advanceCursor(cursor, longitud);
            tagsList.add("datospropietarios");
            valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, cursor.getIni(), cursor.getFin()));

            advanceCursor(cursor, resultB.length - cursor.getFin() - 1);
        }

        return buildXml(tagsList, valuesList);
    }

    /*
     * redCLSMSGGeneracionXML
     * Genera un XML con los campos recibidos en identificadores y los valores en datosObtenidos.
     * identificadores: collecion de los identificadores de los campos del XML.
     * datosObtenidos: colleción con los datos a guardar sobre cada campo.
     * Ambas collecions deben tener la misma longitud.
     * Valor devuelto: El XML generado, o null si las colecciones no tienen la misma longitud.
     */
    static String buildXml(ArrayList<String> tags, ArrayList<String> datosObtenidos) {
        // Output is collected in an in-memory StringWriter, whose contents are returned as a
        // string.
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        int i;
        final String metodo = "GeneracionXML";

        // The sizes are compared before anything is written to the serializer.
        if (tags.size() != datosObtenidos.size()) {
            Log.e("redCLSMSGTratamientoResuesta", "(" + metodo + ")Error:Identificadores y datos no tienen la misma longitud");
            return null;
        }
        try {
            serializer.setOutput(writer);
            // The header declares UTF-8 and standalone. Each field becomes a child element of
            // mensaje, named by its tag, holding its value as text, in list order; a tag that
            // appears twice is written as two elements.
            serializer.startDocument("UTF-8", true);
            serializer.startTag("", "mensaje");
            for (i = 0; i < tags.size(); i++) {
                serializer.startTag("", "" + tags.get(i));
                // The serializer escapes markup characters in text, so field bytes such as '<' or
                // '&' stay inside the element content.
                serializer.text(datosObtenidos.get(i));
                serializer.endTag("", "" + tags.get(i));
            }
            serializer.endTag("", "mensaje");
            serializer.endDocument();
        } catch (IllegalArgumentException e) {
            Log.e("redCLSMSGTratamientoRespuesta", "Error: (IllegalArgumentException) Se ha procido una excepci\u20acn al generar el XML del tratamiento de la respuesta.");
        } catch (IllegalStateException e) {
            Log.e("redCLSMSGTratamientoRespuesta", "Error: (IllegalStateException) Se ha procido una excepci\u20acn al generar el XML del tratamiento de la respuesta.");
        } catch (IOException e) {
            Log.e("redCLSMSGTratamientoRespuesta", "Error: (IOException) Se ha procido una excepci\u20acn al generar el XML del tratamiento de la respuesta.");
        }
        return writer.toString();
    }

    static String parseReadStatusDefault(byte[] resultB) {
        // The reply is passed through unchanged, so the result is identical to
        // parseReadStatusReply for the same bytes.
        return parseReadStatusReply(resultB);
    }

    /**
     * Reads id, longitud and the two-byte seleccionrealizada at 8..9. Nothing after byte 9 is
     * read, and there is no proprietary trailer.
     */
    static String parseSelectionReply(byte[] resultB) {

        ArrayList<String> tagsList = new ArrayList<>();
        ArrayList<String> valuesList = new ArrayList<>();

        Cursor2 fieldCursor = new Cursor2(0, 3);

        tagsList.add("id");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, fieldCursor.getIni(), fieldCursor.getFin()));

        advanceCursor(fieldCursor, 4);
        tagsList.add("longitud");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, fieldCursor.getIni(), fieldCursor.getFin()));


        advanceCursor(fieldCursor, 2);
        tagsList.add("seleccionrealizada");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, fieldCursor.getIni(), fieldCursor.getFin()));

        return buildXml(tagsList, valuesList);
    }

    /**
     * Layout: flagcontrol at 8, ultimointentochip at 9, lnumt at 10..13, then numerotarjeta sized
     * by lnumt, a four-byte caducidad, a five-byte cvc2cvv2 and a contactless byte that gets no
     * tag.
     */
    static String parseCardNumberReply(byte[] resultB) {
        ArrayList<String> tagsList = new ArrayList<>();
        ArrayList<String> valuesList = new ArrayList<>();

        /*
         * Se crea la información del cursor.
         * En .ini se almacena la posición inicial del campo
         * En .fin se almacena la posición final del campo
         */
        Cursor2 cursor = new Cursor2(0, 3);


        /*
         * Se crean las longitudes para tenerlas mas a mano.
         */
        java.lang.Integer longitud_longitud = 4;
        java.lang.Integer longitud_flagcontrol = 1;
        java.lang.Integer longitud_ultimointentochip = 1;
        java.lang.Integer longitud_lnumt = 4;
        java.lang.Integer longitud_caducidad = 4;
        java.lang.Integer longitud_cvc2cvv2 = 5;
        java.lang.Integer longitud_contactless = 1;
        java.lang.Integer longitudCampo;

        tagsList.add("id");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, cursor.getIni(), cursor.getFin()));

        advanceCursor(cursor, longitud_longitud);
        tagsList.add("longitud");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, cursor.getIni(), cursor.getFin()));

        advanceCursor(cursor, longitud_flagcontrol);
        tagsList.add("flagcontrol");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, cursor.getIni(), cursor.getFin()));

        advanceCursor(cursor, longitud_ultimointentochip);
        tagsList.add("ultimointentochip");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, cursor.getIni(), cursor.getFin()));

        advanceCursor(cursor, longitud_lnumt);
        tagsList.add("lnumt");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, cursor.getIni(), cursor.getFin()));

        // Example: lnumt "0016" places numerotarjeta at 14..29, caducidad at 30..33 and cvc2cvv2
        // at 34..38.
        advanceCursor(cursor, Integer.parseInt(RedCLSPupUtils.recuperaStringPosiciones(resultB, cursor.getIni(), cursor.getFin())));
        tagsList.add("numerotarjeta");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, cursor.getIni(), cursor.getFin()));

        advanceCursor(cursor, longitud_caducidad);
        tagsList.add("caducidad");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, cursor.getIni(), cursor.getFin()));

        advanceCursor(cursor, longitud_cvc2cvv2);
        tagsList.add("cvc2cvv2");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, cursor.getIni(), cursor.getFin()));

        // In this layout the byte stepped over before the proprietary length is the contactless
        // one. Continuing the example, it is byte 39, and the length sits at 40..41.
        advanceCursor(cursor, longitud_contactless);

        advanceCursor(cursor, 2);
        if (hasRemaining(resultB, cursor)) {
            longitudCampo = Integer.parseInt(RedCLSPupUtils.recuperaStringPosiciones(resultB, cursor.getIni(), cursor.getFin()));

            tagsList.add("ldatospropietarios");
            valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, cursor.getIni(), cursor.getFin()));

            advanceCursor(cursor, longitudCampo);
            tagsList.add("datospropietarios");
            valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, cursor.getIni(), cursor.getFin()));

            advanceCursor(cursor, resultB.length - cursor.getFin() - 1);
        }

        return buildXml(tagsList, valuesList);
    }

    /**
     * Layout: estado 8, buffer 9..16, numBloque 17..19, programa 20..27, vprograma 28..31, fichero
     * 32..33, totalficheros 34..35, an untagged cifrado byte at 36 and the proprietary length at
     * 37..38.
     */
    static String parseBlockReply(byte[] resultB) {
        ArrayList<String> tagsList = new ArrayList<>();
        ArrayList<String> valuesList = new ArrayList<>();
        java.lang.Integer longitudCampo;

        Cursor2 cursor = new Cursor2(0, 3);

        Integer longitud_longitud = 4;
        Integer longitud_estado = 1;
        Integer longitud_buffer = 8;
        Integer longitud_numbloque = 3;
        Integer longitud_programa = 8;
        Integer longitud_vprograma = 4;
        Integer longitud_fichero = 2;
        Integer longitud_totalficheros = 2;
        Integer longitud_cifrado = 1;

        tagsList.add("id");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, cursor.getIni(), cursor.getFin()));

        advanceCursor(cursor, longitud_longitud);
        tagsList.add("longitud");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, cursor.getIni(), cursor.getFin()));

        advanceCursor(cursor, longitud_estado);
        tagsList.add("estado");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, cursor.getIni(), cursor.getFin()));

        advanceCursor(cursor, longitud_buffer);
        tagsList.add("buffer");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, cursor.getIni(), cursor.getFin()));

        advanceCursor(cursor, longitud_numbloque);
        tagsList.add("numBloque");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, cursor.getIni(), cursor.getFin()));

        advanceCursor(cursor, longitud_programa);
        tagsList.add("programa");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, cursor.getIni(), cursor.getFin()));

        advanceCursor(cursor, longitud_vprograma);
        tagsList.add("vprograma");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, cursor.getIni(), cursor.getFin()));

        advanceCursor(cursor, longitud_fichero);
        tagsList.add("fichero");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, cursor.getIni(), cursor.getFin()));

        advanceCursor(cursor, longitud_totalficheros);
        tagsList.add("totalficheros");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, cursor.getIni(), cursor.getFin()));

        advanceCursor(cursor, longitud_cifrado);

        advanceCursor(cursor, 2);

        // The proprietary fields need a reply of at least 39 bytes.
        if (hasRemaining(resultB, cursor)) {

            longitudCampo = Integer.parseInt(RedCLSPupUtils.recuperaStringPosiciones(resultB, cursor.getIni(), cursor.getFin()));

            tagsList.add("ldatospropietarios");
            valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, cursor.getIni(), cursor.getFin()));

            advanceCursor(cursor, longitudCampo);
            tagsList.add("datospropietarios");
            valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, cursor.getIni(), cursor.getFin()));

            advanceCursor(cursor, resultB.length - cursor.getFin() - 1);
        }
        return buildXml(tagsList, valuesList);
    }

    /**
     * After the variable-width bin and peta and the fixed estado and codigosaccion, three trailing
     * fields are each read only if they fit. Each one is tested separately against the array
     * length.
     */
    static String parseCardPinReply(byte[] resultB) {

        ArrayList<String> tagsList = new ArrayList<>();
        ArrayList<String> valuesList = new ArrayList<>();

        /*
         * Se crea la información del cursor.
         * En .ini se almacena la posición inicial del campo
         * En .fin se almacena la posición final del campo
         */
        Cursor2 cursor = new Cursor2(0, 3);

        /*
         * Se crean las longitudes para tenerlas mas a mano.
         */
        java.lang.Integer longitud_longitud = 4;
        java.lang.Integer longitud_lbin = 2;
        java.lang.Integer longitud_codservicio = 3;
        java.lang.Integer longitud_cifrado = 1;
        java.lang.Integer longitud_idclave = 1;
        java.lang.Integer longitud_lpeta = 4;
        java.lang.Integer longitud_estado = 4;
        java.lang.Integer longitud_codigosaccion = 30;
        java.lang.Integer longitud_numaleatoriocifrado = 6;
        java.lang.Integer longitud_bloquepincifrado = 16;
        java.lang.Integer longitud_longitudzonaclave = 2;
        java.lang.Integer longitudCampo;

        tagsList.add("id");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, cursor.getIni(), cursor.getFin()));

        advanceCursor(cursor, longitud_longitud);
        tagsList.add("longitud");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, cursor.getIni(), cursor.getFin()));

        advanceCursor(cursor, longitud_lbin);
        tagsList.add("lbin");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, cursor.getIni(), cursor.getFin()));

        // lbin at 8..9 gives the width of bin. A value of "00" leaves bin empty, so codigoservicio
        // starts right after lbin.
        advanceCursor(cursor, Integer.parseInt(RedCLSPupUtils.recuperaStringPosiciones(resultB, cursor.getIni(), cursor.getFin())));
        tagsList.add("bin");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, cursor.getIni(), cursor.getFin()));

        advanceCursor(cursor, longitud_codservicio);
        tagsList.add("codigoservicio");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, cursor.getIni(), cursor.getFin()));

        advanceCursor(cursor, longitud_cifrado);
        tagsList.add("cifrado");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, cursor.getIni(), cursor.getFin()));

        advanceCursor(cursor, longitud_idclave);
        tagsList.add("idclave");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, cursor.getIni(), cursor.getFin()));

        advanceCursor(cursor, longitud_lpeta);
        tagsList.add("lpeta");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, cursor.getIni(), cursor.getFin()));

        // lpeta gives the width of peta, and every later position, including the optional fields,
        // moves with it.
        advanceCursor(cursor, Integer.parseInt(RedCLSPupUtils.recuperaStringPosiciones(resultB, cursor.getIni(), cursor.getFin())));
        tagsList.add("peta");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, cursor.getIni(), cursor.getFin()));

        advanceCursor(cursor, longitud_estado);
        tagsList.add("estado");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, cursor.getIni(), cursor.getFin()));

        advanceCursor(cursor, longitud_codigosaccion);
        tagsList.add("codigosaccion");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, cursor.getIni(), cursor.getFin()));

        // Each test checks that index fin + width exists, meaning the whole field fits. The tests
        // are independent, so a shorter field can still be read after a longer one was skipped.
        // Example: with codigosaccion ending at F and a length of F + 9, numerocifrado is
        // F+1..F+6, the 16-byte block is skipped, and zonaclavepin is F+7..F+8.
        if (resultB.length > cursor.getFin() + 6) {
            advanceCursor(cursor, longitud_numaleatoriocifrado);
            tagsList.add("numerocifrado");
            valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, cursor.getIni(), cursor.getFin()));

        }

        if (resultB.length > cursor.getFin() + 16) {
            advanceCursor(cursor, longitud_bloquepincifrado);
            tagsList.add("bloquepincifrado");
            valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, cursor.getIni(), cursor.getFin()));

        }

        if (resultB.length > cursor.getFin() + 2) {
            advanceCursor(cursor, longitud_longitudzonaclave);

            tagsList.add("zonaclavepin");
            valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, cursor.getIni(), cursor.getFin()));

        }

        // The untagged byte and the two-character proprietary length come after whichever optional
        // fields were read, so their positions shift with those fields.
        advanceCursor(cursor, 1);

        advanceCursor(cursor, 2);
        if (hasRemaining(resultB, cursor)) {
            longitudCampo = Integer.parseInt(RedCLSPupUtils.recuperaStringPosiciones(resultB, cursor.getIni(), cursor.getFin()));

            tagsList.add("ldatospropietarios");
            valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, cursor.getIni(), cursor.getFin()));

            // The width parsed just before is used here. Because that parse ran before the
            // ldatospropietarios tag was added, a bad value throws before any proprietary entry
            // exists.
            advanceCursor(cursor, longitudCampo);
            tagsList.add("datospropietarios");
            valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, cursor.getIni(), cursor.getFin()));
        }

        return buildXml(tagsList, valuesList);
    }

    /**
     * Layout: estadoresposo at 8..11, an untagged byte at 12 and the proprietary length at 13..14.
     * A reply of 15 bytes or more gets the proprietary fields.
     */
    static String parseIdleStatusReply(byte[] resultB) {

        ArrayList<String> tagsList = new ArrayList<>();
        ArrayList<String> valuesList = new ArrayList<>();
        java.lang.Integer longitudCampo;

        /*
         * Se crea la información del cursor.
         * En .ini se almacena la posición inicial del campo
         * En .fin se almacena la posición final del campo
         */
        Cursor2 cursor = new Cursor2(0, 3);


        /*
         * Se crean las longitudes para tenerlas mas a mano.
         */
        java.lang.Integer longitud_longitud = 4;
        java.lang.Integer longitud_estadoresposo = 4;

        tagsList.add("id");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, cursor.getIni(), cursor.getFin()));

        advanceCursor(cursor, longitud_longitud);
        tagsList.add("longitud");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, cursor.getIni(), cursor.getFin()));

        advanceCursor(cursor, longitud_estadoresposo);
        tagsList.add("estadoresposo");
        valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, cursor.getIni(), cursor.getFin()));

        advanceCursor(cursor, 1);

        advanceCursor(cursor, 2);
        if (hasRemaining(resultB, cursor)) {
            longitudCampo = Integer.parseInt(RedCLSPupUtils.recuperaStringPosiciones(resultB, cursor.getIni(), cursor.getFin()));


            tagsList.add("ldatospropietarios");
            valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, cursor.getIni(), cursor.getFin()));

            // Example: a length of "04" places datospropietarios at 15..18.
            advanceCursor(cursor, longitudCampo);
            tagsList.add("datospropietarios");
            valuesList.add(RedCLSPupUtils.recuperaStringPosiciones(resultB, cursor.getIni(), cursor.getFin()));
        }

        return buildXml(tagsList, valuesList);
    }

}
