/*
 * Stand-in for iText 5 (com.itextpdf.text, AGPL, not used): a thin layer handing on to OpenPDF
 * (com.lowagie.text), with only the members this app calls.
 */
package com.itextpdf.text;

/** Only Chunk.NEWLINE is used, inherited from OpenPDF. */
public class Chunk extends com.lowagie.text.Chunk {
}
