/*
 * Builds the PDF receipts and reports that the point-of-sale app prints or shares. These cover
 * card receipts and their copies, refunds, confirmations, cash and remote payments, shift totals,
 * a credit summary and two movement listings. Each public create method first rewrites the shared
 * static fonts through createFonts, binds an iText Document to a file in the folder from
 * generaRutaPDF, and sets a 160-point-wide page sized from the receipt type and flags. It then
 * appends logo, merchant block, two-column tables and centred paragraphs in a fixed top-to-bottom
 * order before closing the document. Exceptions raised inside that sequence are caught, the
 * document is closed and the File built so far is returned, so a caller may receive a path whose
 * file is partial or was never written.
 */
package es.melvono.lorlavan.mPOS.movil.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.itextpdf.text.BadElementException;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import es.melvono.lorlavan.mPOS.movil.R;
import es.melvono.lorlavan.mPOS.movil.application.MyApp;
import es.melvono.lorlavan.mPOS.movil.model.Transaction;
import es.lorlavan.paysys.Operative.Managers.RedCLSConfirmationResponse;
import es.lorlavan.paysys.Operative.Managers.RedCLSDccSelectionData;
import es.lorlavan.paysys.Operative.Managers.RedCLSMerchantConfigurationManager;
import es.lorlavan.paysys.Operative.Managers.RedCLSRefundResponse;
import es.lorlavan.paysys.Operative.Managers.RedCLSTerminalData;
import es.lorlavan.paysys.Operative.Managers.RedCLSTotalsTurno;
import es.lorlavan.paysys.Operative.Managers.RedCLSTransactionData;
import es.lorlavan.paysys.Operative.Managers.RedCLSVirtualTransactionData;
import es.lorlavan.paysys.Operative.Managers.creditpv.RedCLSCrediTPVContratacionResponse;
import es.lorlavan.paysys.Utils.RedCLSCurrencyUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Static-only receipt builder: each public method writes one PDF file and returns it. The private
 * helpers add shared blocks (logo, merchant data, signature, movement rows) to a Document or table
 * that the caller has already opened.
 */
public class LCGeneradorPDF {

    /**
     * Log tag used only by the image helper. The other helpers log under fixed literal tags
     * instead.
     */
    private static final String TAG = LCGeneradorPDF.class.getName();

    /**
     * Subfolder created under the storage root by generaRutaPDF. java.io.File drops the trailing
     * slash when it normalises the path, so the folder name is simply "ticket".
     */
    private static final String TICKET_SUBFOLDER = "ticket/";

    //características comunes de los documentos PDF
    private static Font fontSmall = new Font(Font.FontFamily.COURIER, 7, Font.BOLD, BaseColor.BLACK);
    /**
     * These Courier values match the fallback set in createFonts. All eleven public builders call
     * createFonts before adding any text, so these initial values only apply until the first
     * build. The fonts are shared mutable state, and whichever createFonts call ran last decides
     * the sizes used by paragraphs created afterwards.
     */
    private static Font fontPrincipal = new Font(Font.FontFamily.COURIER, 7, Font.BOLD, BaseColor.BLACK);
    private static Font fontImporte = new Font(Font.FontFamily.COURIER, 12, Font.BOLD, BaseColor.BLACK);
    private static Font fontTitle = new Font(Font.FontFamily.COURIER, 8, Font.BOLD, BaseColor.BLACK);
    private static Font fontDCC = new Font(Font.FontFamily.COURIER, 6, Font.BOLD, BaseColor.BLACK);
    private static Font fontMovimiento = new Font(Font.FontFamily.COURIER, 5, Font.BOLD, BaseColor.BLACK);


    /**
     * Private constructor: the class holds only static methods and is never instantiated.
     */
    private LCGeneradorPDF() {

    }

    /**
     * Método para crear las fuentes con los parámetros introducidos.
     * Si no se puede cargar la fuente de los assets se usa COURIER.
     */
    private static void createFonts(boolean shortPrint) {
        // Loads the TrueType font from the classpath path "assets/ticketing.ttf". The third
        // argument embeds it in each PDF, so the receipt renders the same on any viewer. If
        // loading fails for any reason, the catch block below swaps in the built-in Courier set.
        try {
            BaseFont bf = BaseFont.createFont("assets/ticketing.ttf", "UTF-8", true);

            // Only fontSmall depends on the print format: 9 points for short print, 7 otherwise.
            // The other five fonts use fixed sizes, for example amounts at 13 points and titles at
            // 9.
            int fontSize = shortPrint ? 9 : 7;
            fontSmall = new Font(bf, fontSize, Font.BOLD, BaseColor.BLACK);
            fontPrincipal = new Font(bf, 10, Font.BOLD, BaseColor.BLACK);
            fontImporte = new Font(bf, 13, Font.BOLD, BaseColor.BLACK);
            fontTitle = new Font(bf, 9, Font.BOLD, BaseColor.BLACK);
            fontDCC = new Font(bf, 8, Font.BOLD, BaseColor.BLACK);
            fontMovimiento = new Font(bf, 8, Font.BOLD, BaseColor.BLACK);

        } catch (Exception e) {
            // Resets all six fonts, not just the failing one, so a document never mixes the
            // embedded font from an earlier successful call with Courier from this one. The sizes
            // here are smaller than the embedded-font sizes above.
            fontSmall = new Font(Font.FontFamily.COURIER, 7, Font.BOLD, BaseColor.BLACK);
            fontPrincipal = new Font(Font.FontFamily.COURIER, 7, Font.BOLD, BaseColor.BLACK);
            fontImporte = new Font(Font.FontFamily.COURIER, 12, Font.BOLD, BaseColor.BLACK);
            fontTitle = new Font(Font.FontFamily.COURIER, 8, Font.BOLD, BaseColor.BLACK);
            fontDCC = new Font(Font.FontFamily.COURIER, 6, Font.BOLD, BaseColor.BLACK);
            fontMovimiento = new Font(Font.FontFamily.COURIER, 5, Font.BOLD, BaseColor.BLACK);
        }
    }

    /**
     * Draws an empty box for a handwritten signature: a one-column table locked to 100 points wide
     * holding a single cell with a full 1-point border and a fixed height of 70. The cell holds a
     * single space because a fixed-height cell still needs a paragraph to lay out. If iText
     * rejects the table, the box is just left out and an error is logged.
     */
    private static void agregarRecuadroFirma(Document document) {
        PdfPTable tablita = new PdfPTable(1);
        tablita.setTotalWidth(100);
        tablita.setLockedWidth(true);
        try {

            // A single relative width of 1 gives the only column the whole locked 100 points.
            tablita.setWidths(new float[]{1});
            PdfPCell cell;
            cell = new PdfPCell(new Paragraph(" ", fontPrincipal));
            cell.setBorder(Rectangle.BOX);
            cell.setBorderWidth(1);
            cell.setFixedHeight(70);
            tablita.addCell(cell);
            document.add(tablita);
        } catch (DocumentException e1) {
            Log.e("Exception", "cannot add sign image");
        }
    }

    /**
     * Convenience overload: passing -1 as the alternative image id means "no alternative", so a
     * failed logo lookup falls back to the tool_bar_logo mipmap.
     */
    private static void addImagenMain(Document document, Context context, boolean shortPrint) {
        addImagenMain(document, context, -1, shortPrint);
    }

    /**
     * Looks up the logo by resource name at run time rather than through a generated R constant.
     * The fallback branch runs only when that lookup returns exactly -1. It then uses auxImageId
     * if the caller gave one, or else the tool_bar_logo mipmap. createPDFCrediTPV is the only
     * caller that passes its own image.
     */
    private static void addImagenMain(Document document, Context context, int auxImageId, boolean shortPrint) {
        int imageRscId = context.getResources().getIdentifier("boleta_logo_print", "mipmap", context.getPackageName());
        if (imageRscId == -1) {
            if (auxImageId == -1) {
                imageRscId = context.getResources().getIdentifier("tool_bar_logo", "mipmap", context.getPackageName());
            } else {
                imageRscId = auxImageId;
            }

        }

        // The bitmap is re-encoded into a byte array because iText's Image.getInstance accepts
        // encoded image bytes, not Android Bitmaps. JPEG at quality 100 keeps detail, but JPEG has
        // no alpha channel, so transparent areas of the logo are flattened.
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), imageRscId);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        largeIcon.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);

        byte[] byteArray = outputStream.toByteArray();
        Image preNewIm;
        try {
            preNewIm = Image.getInstance(byteArray);
            // scaleAbsolute ignores the source aspect ratio and forces 120x40 points for short
            // print or 130x40 otherwise, so both stay inside the 130-point text width left by the
            // 15-point margins.
            if (shortPrint) {
                preNewIm.scaleAbsolute(120f, 40f);
            } else {
                preNewIm.scaleAbsolute(130f, 40f);
            }

            preNewIm.setAlignment(Image.ALIGN_CENTER);
            document.add(preNewIm);
        } catch (BadElementException e) {
            // Every failure type is only logged, so the receipt carries on without a logo. The
            // message falls back to the exception type name because getLocalizedMessage may return
            // null.
            Log.e(TAG, e.getLocalizedMessage() != null ? e.getLocalizedMessage() : "BadElementException");
        } catch (MalformedURLException e) {
            Log.e(TAG, e.getLocalizedMessage() != null ? e.getLocalizedMessage() : "MalformedURLException");
        } catch (DocumentException e) {
            Log.e(TAG, e.getLocalizedMessage() != null ? e.getLocalizedMessage() : "DocumentException");
        } catch (IOException e) {
            Log.e(TAG, e.getLocalizedMessage() != null ? e.getLocalizedMessage() : "IOException");
        } catch (Exception e) {
            Log.e(TAG, e.getLocalizedMessage() != null ? e.getLocalizedMessage() : "Exception");
        }
    }

    /**
     * Adds one of two small icons above the logo. When isAlipay is true it uses ic_alipay,
     * otherwise the contactless icon. PNG is used here, unlike the logo, so icon transparency
     * survives. scaleToFit keeps the aspect ratio inside a 50x30-point box.
     */
    private static void addImageContactlessAlipay(Document document, Context context, boolean isAlipay) {
        Bitmap largeIcon;

        if (isAlipay) {
            largeIcon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_alipay);
        } else {
            largeIcon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_contactless_print);
        }
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        largeIcon.compress(Bitmap.CompressFormat.PNG, 100, outputStream);

        byte[] byteArray = outputStream.toByteArray();
        Image preNewIm;
        try {
            preNewIm = Image.getInstance(byteArray);
            preNewIm.scaleToFit(50f, 30f);
            preNewIm.setAlignment(Image.ALIGN_CENTER);
            document.add(preNewIm);
        } catch (IOException | DocumentException e1) {
            Log.e("Exception", "cannot add image contactless");
        }
    }

    /**
     * Treats null, the empty string and the text "null" in any letter case as missing, so a value
     * that reached the data as the word "null" is not printed. Whitespace counts as valid, for
     * example " " returns true while "NULL" returns false.
     */
    private static boolean isValidString(String string) {
        return string != null && !string.equals("") && !string.toLowerCase(Locale.getDefault()).equals("null");
    }

    /**
     * Places the captured signature image scaled to exactly 80x60 points. Any failure, including
     * null or undecodable bytes, lands in the catch block, which adds a blank bordered area
     * instead.
     */
    private static void agregarFirma(Document document, byte[] bA) {
        try {
            Image img = Image.getInstance(bA);
            img.scaleAbsolute(80f, 60f);
            img.setAlignment(5);
            img.setBorder(Rectangle.TOP | Rectangle.BOTTOM);
            document.add(img);
        } catch (Exception e) {
            // si no hay imagen de firma, se agrega un recuadro vacío
            try {
                // Fallback signature area: four blank lines in a cell fixed at 60 points high with
                // top and bottom rules, matching the height of the image it replaces. If this add
                // also fails, only an error is logged and no signature area appears.
                PdfPCell cell =    new PdfPCell(new Paragraph("\n\n\n\n"));
                cell.setFixedHeight(60f);
                cell.setBorder(Rectangle.TOP | Rectangle.BOTTOM);
                document.add(cell);
            } catch (DocumentException e1) {
                Log.e("exception", "no se puede agregar firma", e1);
            }
        }
    }

    /**
     * Builds the file name from the order. For example, order "123456" with devolucion true gives
     * "ticket_devolucion_123456.pdf", and with false gives "ticket_123456.pdf". Null data or a
     * null order gives "ticket_.pdf", so all such receipts share that single name.
     */
    private static String generaNombrePDF(RedCLSTransactionData transactionData, boolean devolucion) {
        String nombrePDF;

        if (transactionData != null && transactionData.getOrder() != null) {
            nombrePDF = "ticket_" + (devolucion ? "devolucion_" : "") + transactionData.getOrder() + ".pdf";
        } else {
            nombrePDF = "ticket_.pdf";
        }
        return nombrePDF;
    }

    /**
     * Chooses the folder for every receipt: the external storage root, or the app's private files
     * directory when that root is null. mkdir creates only the last folder level, and a failure is
     * only logged. In that case the FileOutputStream opened by the caller fails, and the caller's
     * catch returns the unwritten path.
     */
    private static File generaRutaPDF(Context context) {
        File route = Environment.getExternalStorageDirectory();
        if (route == null) {
            route = context.getFilesDir();
        }
        route = new File(route, TICKET_SUBFOLDER);
        if (!route.exists()) {
            if (!route.mkdir()) {
                Log.d("Create ticket folder", "was not successful.");
            }
        }
        return route;
    }

    /**
     * Crea el documento PDF con la copia del recibo de una transacción.
     *
     * @param transactionData   Los datos de una transacción.
     * @param terminalData      Los datos del terminal.
     * @param shortPrint        Indica si se usa el formato de impresión corto.
     * @return                  El fichero creado.
     */
    public static File createPDFDuplicado(Context context, RedCLSTransactionData transactionData, RedCLSTerminalData terminalData, boolean shortPrint) {
        // Fonts must be reset before any Paragraph is built, because each Paragraph keeps the Font
        // object current at its creation.
        createFonts(shortPrint);
        Document document = new Document();
        // Placeholder returned if an exception is thrown before the real path below is assigned.
        File file = new File("");
        try {
            // Uses its own "ticket_duplicado_" prefix, so the copy never replaces the original
            // receipt written by createPDF. A null order is concatenated as the text "null".
            file = new File(generaRutaPDF(context), "ticket_duplicado_" + transactionData.getOrder() + ".pdf");
            // The writer is bound to the stream before the page size and margins are set. Those
            // settings must come before document.open(), which starts the first page with them.
            FileOutputStream fOut = new FileOutputStream(file.getAbsolutePath());
            PdfWriter.getInstance(document, fOut);
            // The width is always 160 points. Short print uses 420 points of height with the DCC
            // block or 340 without it, and long print uses 300. Content longer than the page
            // continues on a further page.
            if (shortPrint) {
                if (transactionData.isDCC()) {
                    document.setPageSize(new Rectangle(160, 420));
                } else {
                    document.setPageSize(new Rectangle(160, 340));
                }

            } else {
                document.setPageSize(new Rectangle(160, 300));
            }
            // 15-point margins leave 130 points of text width. Tables locked at 160 points are
            // centred by iText's default table alignment, so they reach into both margins to span
            // the full page.
            document.setMargins(15, 15, 15, 15);
            document.open();
            // Heading line that marks this PDF as a copy. It is the first element of the page,
            // above the icons and logo.
            Paragraph preface0 = new Paragraph(new Paragraph("COPIA DE RECIBO\n", fontPrincipal));
            preface0.setAlignment(Paragraph.ALIGN_CENTER);
            document.add(preface0);

            //contactless
            if (transactionData.isContactlessOperation() != null && transactionData.isContactlessOperation()) {
                // Runs only when the contactless flag is non-null and true. The null test comes
                // first because isContactlessOperation returns a Boolean, and unboxing a null
                // would throw.
                addImageContactlessAlipay(document, context, false);
            }

            // añadimos imagen alipay
            if ((transactionData.isAlipayOperation() != null && transactionData.isAlipayOperation()) || (transactionData.getCardType() != null && transactionData.getCardType().equals("99"))) {
                // The wallet icon is added either when the flag says so or when the card type is
                // "99", the same code getCardNameFromCode maps to a wallet name.
                addImageContactlessAlipay(document, context, true);
            }

            // The logo and merchant block come after the optional icons, so the icons print at the
            // very top.
            addImagenMain(document, context, shortPrint);
            addMerchantData(document, context, terminalData, shortPrint);
            // The application line prefers the id and uses the label only when no valid id exists.
            // In short print the -13 left indentation pulls the text into the left margin so it
            // lines up with the full-width tables.
            if (isValidString(transactionData.getIdApp())) {
                Paragraph appName = new Paragraph("APLIC.: " + transactionData.getIdApp(), fontSmall);
                appName.setAlignment(Paragraph.ALIGN_LEFT);
                appName.setIndentationLeft(shortPrint ? -13 : 0);
                document.add(appName);
            } else if (isValidString(transactionData.getLabelApp())) {
                Paragraph appName = new Paragraph("APLIC.: " + transactionData.getLabelApp(), fontSmall);
                appName.setIndentationLeft(shortPrint ? -13 : 0);
                appName.setAlignment(Paragraph.ALIGN_LEFT);
                document.add(appName);
            }
            if (isValidString(transactionData.getLabelApp())) {
                Paragraph cardApp = new Paragraph(transactionData.getLabelApp(), fontSmall);
                cardApp.setAlignment(Paragraph.ALIGN_LEFT);
                cardApp.setIndentationLeft(shortPrint ? -13 : 0);
            } else if (isValidString(transactionData.getCardBrand())) {
                // Maps the numeric brand code to its printed name, for example "8" to its scheme
                // name. Unknown codes are printed unchanged.
                String cardBrand = getCardNameFromCode(transactionData.getCardBrand());
                Paragraph cardApp = new Paragraph(cardBrand, fontSmall);
                cardApp.setAlignment(Paragraph.ALIGN_LEFT);
                cardApp.setIndentationLeft(shortPrint ? -13 : 0);
                document.add(cardApp);
            }
            // The card value is printed centred in the title font, followed by a newline that adds
            // space before the next table.
            if (isValidString(transactionData.getCard())) {
                Paragraph preface3 = new Paragraph(transactionData.getCard() + "\n", fontTitle);
                preface3.setAlignment(Paragraph.ALIGN_CENTER);
                document.add(preface3);
            }

            //modificación para que se vean 2 columnas en el recibo del cliente
            PdfPTable table1 = new PdfPTable(2);
            PdfPCell cell1;
            // Two equal columns, 160 points wide in short print or 134 otherwise. setLockedWidth
            // makes iText use this absolute width instead of its default percentage of the page.
            table1.setTotalWidth(shortPrint ? 160 : 134);
            table1.setLockedWidth(true);
            table1.setWidths(new float[]{1f, 1f});

            // sec y tran
            if (isValidString(transactionData.getContTrans())) {
                // The transaction counter goes in the left cell and the card sequence in the
                // right. This row exists only when the counter is valid, so a receipt without one
                // gets an empty table that prints nothing.
                Paragraph Tran = new Paragraph("Tran: " + transactionData.getContTrans(), fontSmall);
                Tran.setIndentationLeft(shortPrint ? -13.f : 0.f);
                cell1 = new PdfPCell((Tran));
                cell1.setBorder(Rectangle.NO_BORDER);
                table1.addCell(cell1);
                if (isValidString(transactionData.getSecTarjeta())) {
                    Paragraph Sec = new Paragraph("Sec: " + transactionData.getSecTarjeta(), fontSmall);
                    Sec.setIndentationLeft(shortPrint ? -13.f : 0.f);
                    cell1 = new PdfPCell((Sec));
                    cell1.setBorder(Rectangle.NO_BORDER);
                    cell1.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    table1.addCell(cell1);
                } else {
                    // An empty right cell is still added so that the row has both cells. iText 5
                    // does not draw a table row that has fewer cells than columns.
                    Paragraph Sec = new Paragraph("", fontSmall);
                    Sec.setIndentationLeft(shortPrint ? -13.f : 0.f);
                    cell1 = new PdfPCell((Sec));
                    cell1.setBorder(Rectangle.NO_BORDER);
                    cell1.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    table1.addCell(cell1);
                }


            }
            document.add(table1);

            // Authorisation types written with or without the accent, and "PAGO", are replaced by
            // the localised sale text. For example, "AUTORIZACIÓN" prints as that text, while a
            // type such as "DEVOLUCION" prints unchanged.
            if (isValidString(transactionData.getType())) {
                String tipoTransaccion = transactionData.getType();
                if (transactionData.getType().toLowerCase(Locale.getDefault()).equalsIgnoreCase("autorización") ||
                        transactionData.getType().toLowerCase(Locale.getDefault()).equalsIgnoreCase("autorizacion") ||
                        transactionData.getType().equalsIgnoreCase("PAGO")) {

                    tipoTransaccion = context.getResources().getString(R.string.sale);
                }
                Paragraph preface5 = new Paragraph(tipoTransaccion, fontPrincipal);
                preface5.setAlignment(Paragraph.ALIGN_CENTER);
                document.add(preface5);
            }

            // Second two-column table. Cells fill left to right in the order Aut, Op, Resp plus a
            // blank cell, then Fecha and Hora. If Aut or Op is missing, every later cell shifts to
            // the other column.
            PdfPTable table2 = new PdfPTable(2);
            PdfPCell cell2;
            table2.setTotalWidth(shortPrint ? 160 : 134);
            table2.setLockedWidth(true);
            table2.setWidths(new float[]{1f, 1f});

            // AUT y OP
            if (isValidString(transactionData.getAutorizationNumber())) {
                //se concatena el rate aplicado si viene informado
                String textoAut = "";
                // getResult must be non-null here, otherwise the exception ends the build in the
                // outer catch. A result of "DENEGADA" in any case replaces the authorisation
                // number with the localised denied text.
                if (transactionData.getResult().equalsIgnoreCase("DENEGADA")) {
                    textoAut = context.getResources().getString(R.string.saleDenied);
                } else {
                    textoAut = transactionData.getAutorizationNumber();
                }

                // Any applied rate follows a space. For example, authorisation "654321" with no
                // valid rate prints "Aut: 654321 " with a trailing space.
                Paragraph Aut = new Paragraph("Aut: " + textoAut + " " + (isValidString(transactionData.getRateApplied()) ? (transactionData.getRateApplied()) : ""), fontSmall);
                Aut.setIndentationLeft(shortPrint ? -13.f : 0.f);
                cell2 = new PdfPCell((Aut));
                cell2.setBorder(Rectangle.NO_BORDER);
                cell2.setPaddingBottom(2.0f);
                table2.addCell(cell2);
            } else if (isValidString(transactionData.getResponseCode())) {
                //se concatena el rate aplicado si viene informado
                Paragraph Aut = new Paragraph("Aut: " + transactionData.getResponseCode() + " " + (isValidString(transactionData.getRateApplied()) ? (transactionData.getRateApplied()) : ""), fontSmall);
                // Fallback when there is no authorisation number: the response code takes the Aut
                // slot, again followed by any applied rate.
                Aut.setIndentationLeft(shortPrint ? -13.f : 0.f);
                cell2 = new PdfPCell((Aut));
                cell2.setBorder(Rectangle.NO_BORDER);
                cell2.setPaddingBottom(2.0f);
                table2.addCell(cell2);
            }

            // The order number takes the right-hand cell of the Aut row, with 2 points of bottom
            // padding to match the Aut cell.
            if (isValidString(transactionData.getOrder())) {
                Paragraph OP = new Paragraph("Op: " + transactionData.getOrder(), fontSmall);
                OP.setIndentationLeft(shortPrint ? -13.f : 0.f);
                cell2 = new PdfPCell((OP));
                cell2.setBorder(Rectangle.NO_BORDER);
                cell2.setHorizontalAlignment(Element.ALIGN_RIGHT);
                cell2.setPaddingBottom(2.0f);
                table2.addCell(cell2);
            }
            // RESPONSECODE (ARC) y FECHA
            if (isValidString(transactionData.getArc())) {
                // The response line appears only when an ARC value exists and EMV data is present.
                // Its blank partner cell completes the row so Fecha still starts in the left
                // column.
                if (transactionData.getEMVData() != null && !transactionData.getEMVData().isEmpty()) {
                    Paragraph Arc = new Paragraph("Resp: " + transactionData.getArc(), fontSmall);
                    Arc.setIndentationLeft(shortPrint ? -13.f : 0.f);
                    cell2 = new PdfPCell((Arc));
                    cell2.setBorder(Rectangle.NO_BORDER);
                    table2.addCell(cell2);
                    cell2 = new PdfPCell(new Paragraph("", fontSmall));
                    cell2.setBorder(Rectangle.NO_BORDER);
                    table2.addCell(cell2);
                }
            }
            // Date and time are both derived by TimeUtil from the same operation date string, and
            // they share one row.
            Paragraph preface8 = new Paragraph("Fecha: " + TimeUtil.getFechaSoap(transactionData.getOperationDate()), fontSmall);
            preface8.setIndentationLeft(shortPrint ? -13.f : 0.f);
            cell2 = new PdfPCell((preface8));
            cell2.setBorder(Rectangle.NO_BORDER);
            table2.addCell(cell2);
            Paragraph preface9 = new Paragraph("Hora: " + TimeUtil.getHoraSoap(transactionData.getOperationDate()), fontSmall);
            preface9.setIndentationLeft(shortPrint ? -13.f : 0.f);
            cell2 = new PdfPCell((preface9));
            cell2.setBorder(Rectangle.NO_BORDER);
            cell2.setHorizontalAlignment(Element.ALIGN_RIGHT);
            table2.addCell(cell2);

            document.add(table2);
            // Read before the DCC test because the info-exchange block near the end also uses it.
            // When isDCC is true the selection data must be non-null: the branch below
            // dereferences it without a check, and a null there ends the build in the catch.
            RedCLSDccSelectionData dccSelectionData = transactionData.getDccSelectionData();
            if (transactionData.isDCC()) {
                // The DCC block prints the bank's literal lines in order: transaction text, the
                // converted amount with its currency literal, and the original amount with the ISO
                // code from RedCLSCurrencyUtils. Brand, markup and commission lines follow.
                Paragraph preface11 = new Paragraph("\n" + dccSelectionData.getLiteralLinLitTrans(), fontDCC);
                preface11.setAlignment(Paragraph.ALIGN_CENTER);
                document.add(preface11);
                Paragraph preface12 = new Paragraph(dccSelectionData.getLiteralLinLitDivisa() + " " + dccSelectionData.getCurrencyChangeAmount(), fontPrincipal);
                preface12.setAlignment(Paragraph.ALIGN_CENTER);
                document.add(preface12);
                Paragraph preface13 = new Paragraph("\n" + transactionData.getAmount() + " " + RedCLSCurrencyUtils.getCurrencyCode(transactionData.getCurrency()), fontDCC);
                preface13.setAlignment(Paragraph.ALIGN_CENTER);
                document.add(preface13);
                Paragraph preface14 = new Paragraph("\n" + dccSelectionData.getLiteralLinMarca(), fontDCC);
                preface14.setAlignment(Paragraph.ALIGN_CENTER);
                document.add(preface14);
                Paragraph preface15 = new Paragraph("\n" + dccSelectionData.getLiteralLinMarkUp(), fontDCC);
                preface15.setAlignment(Paragraph.ALIGN_CENTER);
                document.add(preface15);
                Paragraph preface16 = new Paragraph(dccSelectionData.getLiteralLinLitComision(), fontDCC);
                preface16.setAlignment(Paragraph.ALIGN_CENTER);
                document.add(preface16);
                // The entity, exchange and exchange-info lines are optional. Each is added only
                // when its literal is non-null.
                if (dccSelectionData.getLiteralLinLitEntidad() != null) {
                    Paragraph preface16b = new Paragraph("\n" + dccSelectionData.getLiteralLinLitEntidad(), fontDCC);
                    preface16b.setAlignment(Paragraph.ALIGN_CENTER);
                    document.add(preface16b);

                }
                if (dccSelectionData.getLiteralLinCambio() != null) {
                    Paragraph preface16d = new Paragraph(dccSelectionData.getLiteralLinCambio(), fontDCC);
                    preface16d.setAlignment(Paragraph.ALIGN_CENTER);
                    document.add(preface16d);
                }
                if (dccSelectionData.getLiteralLinLitInfCambio() != null){
                    Paragraph preface16c = new Paragraph(dccSelectionData.getLiteralLinLitInfCambio(), fontDCC);
                    preface16c.setAlignment(Paragraph.ALIGN_CENTER);
                    document.add(preface16c);
                }
            } else {
                // Without DCC, only the amount and currency code print, in the 13-point amount
                // font after a blank line.
                document.add( Chunk.NEWLINE );
                Paragraph preface16 = new Paragraph(transactionData.getAmount() + " " + RedCLSCurrencyUtils.getCurrencyCode(transactionData.getCurrency()), fontImporte);
                preface16.setAlignment(Paragraph.ALIGN_CENTER);
                document.add(preface16);
            }
            // The literals block runs when either list exists. The PIN literal comes first, then
            // restLiterals, which take precedence over literals. A literal is skipped when its
            // text already appears anywhere in the accumulated string. For example, "PIN" is
            // skipped after "VERIFICADO POR PIN" because the check is a substring match.
            if (transactionData.getLiterals() != null || transactionData.getRestLiterals() != null) {
                StringBuilder cadenaLiternello = new StringBuilder();
                if (transactionData.getPinAuthenticatedLiteral() != null) {
                    cadenaLiternello.append(transactionData.getPinAuthenticatedLiteral());
                    cadenaLiternello.append("\n\n");

                }

                if (transactionData.getRestLiterals() != null && !transactionData.getRestLiterals().isEmpty()) {
                    // Adds an extra blank gap between the PIN literal and the first of the
                    // remaining literals.
                    cadenaLiternello.append("\n\n");
                    for (String literal : transactionData.getRestLiterals()) {
                        if (literal != null && !(cadenaLiternello.toString().contains(literal))) {
                            cadenaLiternello.append(literal);
                            cadenaLiternello.append("\n\n");
                        }
                    }
                } else if (transactionData.getLiterals() != null && !transactionData.getLiterals().isEmpty()) {
                    for (String literal : transactionData.getLiterals()) {
                        if (literal != null && !(cadenaLiternello.toString().contains(literal))) {
                            cadenaLiternello.append(literal);
                            cadenaLiternello.append("\n\n");
                        }
                    }
                }
                // The whole literals string goes out as one centred paragraph in the small DCC
                // font, so each "\n\n" pair becomes a blank line between literals.
                Paragraph preface14 = new Paragraph(cadenaLiternello.toString(), fontDCC);
                preface14.setAlignment(Paragraph.ALIGN_CENTER);
                document.add(preface14);
            }

            //si hay dccInfo y porcentajeECB = false, se pone el dccInfo
            if (dccSelectionData != null) {
                // When selection data exists and its ECB percentage flag is false, the
                // exchange-info literal is printed after the literals. This test does not depend
                // on isDCC.
                if (!dccSelectionData.isPorcentajeECB()) {
                    if (dccSelectionData.getLiteralLinLitInfCambio() != null) {
                        Paragraph preface16c = new Paragraph("\n" + dccSelectionData.getLiteralLinLitInfCambio(), fontDCC);
                        preface16c.setAlignment(Paragraph.ALIGN_CENTER);
                        document.add(preface16c);
                    }
                }
            }
            // Closing the document writes the PDF trailer and closes the output stream bound to
            // the writer.
            document.close();

        } catch (Exception e) {
            // Closes whatever was written so far and prints the stack trace. The caller still
            // receives the file path.
            document.close();
            e.printStackTrace();
        }
        return file;
    }

    /**
     * Builds the main receipt for a card operation. The optional signature is used both to size
     * the page and, where a signature area is printed, as the image inside it. The blocks follow
     * the same order as the copy, plus wallet ids and a signature area at the end.
     */
    public static File createPDF(Context context, RedCLSTerminalData terminalData, RedCLSTransactionData transactionData, byte[] signature, boolean shortPrint) {
        // Fonts are reset first, because every paragraph below keeps the font object current at
        // its creation.
        createFonts(shortPrint);

        Document document = new Document();
        File file = new File("");
        try {
            // Non-refund name, for example "ticket_123456.pdf" for order "123456".
            file = new File(generaRutaPDF(context), generaNombrePDF(transactionData, false));
            FileOutputStream fOut = new FileOutputStream(file.getAbsolutePath());
            PdfWriter.getInstance(document, fOut);

            // The short-print height is chosen by the first matching case: DCC (770 with a
            // signature, 670 without), wallet flag (340), a signature (6000 for EMV, else 520), an
            // unsigned non-PIN receipt needing a box (430), contactless (320), otherwise 370. For
            // example, a short non-DCC chip sale with PIN, no signature and no contactless gets
            // 370. Here isAlipayOperation and isContactlessOperation are unboxed directly, so they
            // must be non-null when reached.
            if (shortPrint) {
                if (transactionData.isDCC()) {
                    if (signature != null) {
                        document.setPageSize(new Rectangle(160, 770));
                    } else {
                        document.setPageSize(new Rectangle(160, 670));
                    }
                } else if (transactionData.isAlipayOperation()) {
                    document.setPageSize(new Rectangle(160, 340));
                } else if (signature != null) {
                    if (transactionData.isEmvOperation() != null && transactionData.isEmvOperation()) {
                        document.setPageSize(new Rectangle(160, 6000));
                    } else {
                        document.setPageSize(new Rectangle(160, 520));
                    }
                } else if (transactionData.isPinAuthenticated() != null && !transactionData.isPinAuthenticated()
                        && !transactionData.isAlipayOperation() && !transactionData.getReciboSoloCliente()) {
                    // recibo con recuadro para la firma del cliente
                    document.setPageSize(new Rectangle(160, 430));
                } else if (transactionData.isContactlessOperation()) {
                    document.setPageSize(new Rectangle(160, 320));
                } else {
                    document.setPageSize(new Rectangle(160, 370));
                }

            } else {
                // Long print uses one fixed 480-point height for every case.
                document.setPageSize(new Rectangle(160, 480));
            }
            document.setMargins(15, 15, 15, 15);
            document.open();

            //contactless
            if (transactionData.isContactlessOperation() != null && transactionData.isContactlessOperation()) {
                addImageContactlessAlipay(document, context, false);
            }

            // añadimos imagen alipay
            if ((transactionData.isAlipayOperation() != null && transactionData.isAlipayOperation()) || (isValidString(transactionData.getCardType()) && transactionData.getCardType().equals("99"))) {
                addImageContactlessAlipay(document, context, true);
            }

            addImagenMain(document, context, shortPrint);
            addMerchantData(document, context, terminalData, shortPrint);

            if (isValidString(transactionData.getIdApp())) {
                Paragraph appName = new Paragraph("APLIC.: " + transactionData.getIdApp(), fontSmall);
                appName.setAlignment(Paragraph.ALIGN_LEFT);
                appName.setIndentationLeft(shortPrint ? -13 : 0);
                document.add(appName);
            } else if (isValidString(transactionData.getLabelApp())) {
                Paragraph appName = new Paragraph("APLIC.: " + transactionData.getLabelApp(), fontSmall);
                appName.setIndentationLeft(shortPrint ? -13 : 0);
                appName.setAlignment(Paragraph.ALIGN_LEFT);
                document.add(appName);
            }

            // The card label line is printed when valid; otherwise the brand code is mapped to a
            // name.
            if (isValidString(transactionData.getLabelApp())) {
                Paragraph cardApp = new Paragraph(transactionData.getLabelApp(), fontSmall);
                cardApp.setAlignment(Paragraph.ALIGN_LEFT);
                cardApp.setIndentationLeft(shortPrint ? -13 : 0);
                document.add(cardApp);
            } else if (isValidString(transactionData.getCardBrand())) {
                String cardBrand = getCardNameFromCode(transactionData.getCardBrand());
                Paragraph cardApp = new Paragraph(cardBrand, fontSmall);
                cardApp.setAlignment(Paragraph.ALIGN_LEFT);
                cardApp.setIndentationLeft(shortPrint ? -13 : 0);
                document.add(cardApp);
            }
            if (isValidString(transactionData.getCard())) {
                Paragraph preface3 = new Paragraph(transactionData.getCard() + "\n", fontTitle);
                preface3.setAlignment(Paragraph.ALIGN_CENTER);
                document.add(preface3);
            }

            //modificación para que se vean 2 columnas en el recibo del cliente
            PdfPTable table1 = new PdfPTable(2);
            PdfPCell cell1;
            table1.setTotalWidth(shortPrint ?  160 : 134);
            table1.setLockedWidth(true);
            table1.setWidths(new float[]{1f, 1f});

            // sec y tran
            if (isValidString(transactionData.getContTrans())) {
                Paragraph Tran = new Paragraph("Tran: " + transactionData.getContTrans(), fontSmall);
                Tran.setIndentationLeft(shortPrint ? -13.f : 0.f);
                cell1 = new PdfPCell((Tran));
                cell1.setBorder(Rectangle.NO_BORDER);
                table1.addCell(cell1);
                if (isValidString(transactionData.getSecTarjeta())) {
                    Paragraph Sec = new Paragraph("Sec: " + transactionData.getSecTarjeta(), fontSmall);
                    Sec.setIndentationLeft(shortPrint ? -13.f : 0.f);
                    cell1 = new PdfPCell((Sec));
                    cell1.setBorder(Rectangle.NO_BORDER);
                    cell1.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    table1.addCell(cell1);
                } else {
                    Paragraph Sec = new Paragraph("", fontSmall);
                    Sec.setIndentationLeft(shortPrint ? -13.f : 0.f);
                    cell1 = new PdfPCell((Sec));
                    cell1.setBorder(Rectangle.NO_BORDER);
                    cell1.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    table1.addCell(cell1);
                }
            }
            document.add(table1);

            // Authorisation types and "PAGO" become the sale text. getCardBrand must be non-null
            // here because equals is called on it. Brand "99" adds the alipay string resource
            // after the sale text.
            if (isValidString(transactionData.getType())) {
                String tipoTransaccion = transactionData.getType();

                if (transactionData.getType().toLowerCase(Locale.getDefault()).equalsIgnoreCase("autorización") ||
                        transactionData.getType().toLowerCase(Locale.getDefault()).equalsIgnoreCase("autorizacion") ||
                        transactionData.getType().equalsIgnoreCase("PAGO")) {

                    if (transactionData.getCardBrand().equals("99")) {
                        tipoTransaccion = context.getResources().getString(R.string.sale) + " " + context.getResources().getString(R.string.alipay);
                    } else {
                        tipoTransaccion = context.getResources().getString(R.string.sale);
                    }
                }


                Paragraph preface5 = new Paragraph(tipoTransaccion, fontPrincipal);
                preface5.setAlignment(Paragraph.ALIGN_CENTER);
                document.add(preface5);
            }
            // Same Aut, Op, Resp, Fecha and Hora table as the copy, with the same left-to-right
            // cell flow.
            PdfPTable table2 = new PdfPTable(2);
            PdfPCell cell2;
            table2.setTotalWidth(shortPrint ? 160 : 134);

            table2.setLockedWidth(true);
            table2.setWidths(new float[]{1f, 1f});

            // AUT y OP
            if (isValidString(transactionData.getAutorizationNumber())) {
                //se concatena el rate aplicado si viene informado
                String textoAut = "";
                if (transactionData.getResult().equalsIgnoreCase("DENEGADA")) {
                    textoAut = context.getResources().getString(R.string.saleDenied);
                } else {
                    textoAut = transactionData.getAutorizationNumber();
                }

                Paragraph Aut = new Paragraph("Aut: " + textoAut + " " + (isValidString(transactionData.getRateApplied()) ? (transactionData.getRateApplied()) : ""), fontSmall);
                Aut.setIndentationLeft(shortPrint ? -13.f : 0.f);
                cell2 = new PdfPCell((Aut));
                cell2.setBorder(Rectangle.NO_BORDER);
                cell2.setPaddingBottom(2.0f);
                table2.addCell(cell2);
            } else if (isValidString(transactionData.getResponseCode())) {
                //se concatena el rate aplicado si viene informado
                Paragraph Aut = new Paragraph("Aut: " + transactionData.getResponseCode() + " " + (isValidString(transactionData.getRateApplied()) ? (transactionData.getRateApplied()) : ""), fontSmall);
                Aut.setIndentationLeft(shortPrint ? -13.f : 0.f);
                cell2 = new PdfPCell((Aut));
                cell2.setBorder(Rectangle.NO_BORDER);
                cell2.setPaddingBottom(2.0f);
                table2.addCell(cell2);
            }

            if (isValidString(transactionData.getOrder())) {
                Paragraph OP = new Paragraph("Op: " + transactionData.getOrder(), fontSmall);
                OP.setIndentationLeft(shortPrint ? -13.f : 0.f);
                cell2 = new PdfPCell((OP));
                cell2.setBorder(Rectangle.NO_BORDER);
                cell2.setHorizontalAlignment(Element.ALIGN_RIGHT);
                cell2.setPaddingBottom(2.0f);
                table2.addCell(cell2);
            }
            // RESPONSECODE (ARC) y FECHA
            if (isValidString(transactionData.getArc())) {
                if (transactionData.getEMVData() != null && !transactionData.getEMVData().isEmpty()) {
                    Paragraph Arc = new Paragraph("Resp: " + transactionData.getArc(), fontSmall);
                    Arc.setIndentationLeft(shortPrint ? -13.f : 0.f);
                    cell2 = new PdfPCell((Arc));
                    cell2.setBorder(Rectangle.NO_BORDER);
                    table2.addCell(cell2);
                    cell2 = new PdfPCell(new Paragraph("", fontSmall));
                    cell2.setBorder(Rectangle.NO_BORDER);
                    table2.addCell(cell2);
                }
            }
            Paragraph preface8 = new Paragraph("Fecha: " + TimeUtil.getFechaSoap(transactionData.getOperationDate()), fontSmall);
            preface8.setIndentationLeft(shortPrint ? -13.f : 0.f);
            cell2 = new PdfPCell((preface8));
            cell2.setBorder(Rectangle.NO_BORDER);
            table2.addCell(cell2);
            Paragraph preface9 = new Paragraph("Hora: " + TimeUtil.getHoraSoap(transactionData.getOperationDate()), fontSmall);
            preface9.setIndentationLeft(shortPrint ? -13.f : 0.f);
            cell2 = new PdfPCell((preface9));
            cell2.setBorder(Rectangle.NO_BORDER);
            cell2.setHorizontalAlignment(Element.ALIGN_RIGHT);
            table2.addCell(cell2);

            document.add(table2);

            // The amount appears here only for non-DCC receipts. DCC receipts show both amounts
            // inside the DCC block instead.
            document.add( Chunk.NEWLINE );
            Paragraph preface10;
            if (!transactionData.isDCC()) {
                preface10 = new Paragraph(transactionData.getAmount() + " " + RedCLSCurrencyUtils.getCurrencyCode(transactionData.getCurrency()), fontImporte);
                preface10.setAlignment(Paragraph.ALIGN_CENTER);
                document.add(preface10);
            }

            // Extra reference lines for wallet operations. Each id prints only when valid, but the
            // description prints whenever it is non-null, even if empty.
            if(transactionData.isAlipayOperation() != null && transactionData.isAlipayOperation()){
                if(isValidString(transactionData.getAlipayTransId())){
                    Paragraph transactionId = new Paragraph("Trans.Id: " + transactionData.getAlipayTransId(), fontSmall);
                    transactionId.setAlignment(Paragraph.ALIGN_LEFT);
                    transactionId.setIndentationLeft(shortPrint ? -13 : 0);
                    document.add(transactionId);
                }
                if(isValidString(transactionData.getAlipayPartnerTransId())){
                    Paragraph transactionPartnerId = new Paragraph("Partner Trans.Id: " + transactionData.getAlipayPartnerTransId(), fontSmall);
                    transactionPartnerId.setAlignment(Paragraph.ALIGN_LEFT);
                    transactionPartnerId.setIndentationLeft(shortPrint ? -13 : 0);
                    document.add(transactionPartnerId);
                }
                if(isValidString(transactionData.getResponseCodeAlipay())){
                    Paragraph transactionResponseCode = new Paragraph("Resp. Code: " + transactionData.getResponseCodeAlipay(), fontSmall);
                    transactionResponseCode.setAlignment(Paragraph.ALIGN_LEFT);
                    transactionResponseCode.setIndentationLeft(shortPrint ? -13 : 0);
                    document.add(transactionResponseCode);
                }

                if (transactionData.getResponseDescriptionAlipay() != null) {
                    Paragraph transactionMessage = new Paragraph(transactionData.getResponseDescriptionAlipay(), fontSmall);
                    transactionMessage.setAlignment(Paragraph.ALIGN_CENTER);
                    document.add(transactionMessage);
                }
            }

            // In the DCC block the converted amount uses the 13-point amount font and the original
            // amount the 10-point font. When the ECB percentage flag is true it prints the
            // exchange line, brand and markup. Otherwise it prints brand, markup, commission and
            // an optional entity line.
            RedCLSDccSelectionData dccSelectionData = transactionData.getDccSelectionData();
            if (transactionData.isDCC()) {

                Paragraph preface11 = new Paragraph("\n" + dccSelectionData.getLiteralLinLitTrans(), fontDCC);
                preface11.setAlignment(Paragraph.ALIGN_CENTER);
                document.add(preface11);
                Paragraph preface12 = new Paragraph(dccSelectionData.getLiteralLinLitDivisa() + " " + dccSelectionData.getCurrencyChangeAmount(), fontImporte);
                preface12.setAlignment(Paragraph.ALIGN_CENTER);
                document.add(preface12);
                Paragraph preface13 = new Paragraph("\n" + transactionData.getAmount() + " " + RedCLSCurrencyUtils.getCurrencyCode(transactionData.getCurrency()), fontPrincipal);
                preface13.setAlignment(Paragraph.ALIGN_CENTER);
                document.add(preface13);

                if(dccSelectionData.isPorcentajeECB()){
                    Paragraph preface17 = new Paragraph("\n" + dccSelectionData.getLiteralLinCambio(), fontDCC);
                    preface17.setAlignment(Paragraph.ALIGN_CENTER);
                    document.add(preface17);

                    Paragraph preface14 = new Paragraph("\n" + dccSelectionData.getLiteralLinMarca(), fontDCC);
                    preface14.setAlignment(Paragraph.ALIGN_CENTER);
                    document.add(preface14);
                    Paragraph preface15 = new Paragraph("\n" + dccSelectionData.getLiteralLinMarkUp(), fontDCC);
                    preface15.setAlignment(Paragraph.ALIGN_CENTER);
                    document.add(preface15);

                }else {
                    Paragraph preface14 = new Paragraph("\n" + dccSelectionData.getLiteralLinMarca(), fontDCC);
                    preface14.setAlignment(Paragraph.ALIGN_CENTER);
                    document.add(preface14);
                    Paragraph preface15 = new Paragraph("\n" + dccSelectionData.getLiteralLinMarkUp(), fontDCC);
                    preface15.setAlignment(Paragraph.ALIGN_CENTER);
                    document.add(preface15);
                    Paragraph preface16 = new Paragraph(dccSelectionData.getLiteralLinLitComision(), fontDCC);
                    preface16.setAlignment(Paragraph.ALIGN_CENTER);
                    document.add(preface16);
                    if (dccSelectionData.getLiteralLinLitEntidad() != null) {
                        Paragraph preface16b = new Paragraph("\n" + dccSelectionData.getLiteralLinLitEntidad(), fontDCC);
                        preface16b.setAlignment(Paragraph.ALIGN_CENTER);
                        document.add(preface16b);

                    }
                }
            }
            // Either list enables this block, but only restLiterals are appended after the PIN
            // literal. When only literals is non-null, the block holds just the PIN literal, or is
            // empty.
            if (transactionData.getLiterals() != null || transactionData.getRestLiterals() != null) {
                StringBuilder cadenaLiternello = new StringBuilder();

                if (transactionData.getPinAuthenticatedLiteral() != null) {
                    cadenaLiternello.append(transactionData.getPinAuthenticatedLiteral());
                    cadenaLiternello.append("\n\n");
                }

                if (transactionData.getRestLiterals() != null && !transactionData.getRestLiterals().isEmpty()) {
                    cadenaLiternello.append("\n\n");
                    for (String literal : transactionData.getRestLiterals()) {
                        if (literal != null && !(cadenaLiternello.toString().contains(literal))) {
                            cadenaLiternello.append(literal);
                            cadenaLiternello.append("\n\n");
                        }
                    }
                }
                // As in the copy, the assembled string is printed as one centred paragraph in the
                // DCC font.
                Paragraph preface14 = new Paragraph(cadenaLiternello.toString(), fontDCC);
                preface14.setAlignment(Paragraph.ALIGN_CENTER);
                document.add(preface14);
            }

            //si hay dccInfo y porcentajeECB = false, se pone el dccInfo
            if (dccSelectionData != null) {
                // As in the copy, the exchange-info literal follows whenever selection data exists
                // and the ECB percentage flag is false.
                if (!dccSelectionData.isPorcentajeECB()) {
                    if (dccSelectionData.getLiteralLinLitInfCambio() != null) {
                        Paragraph preface16c = new Paragraph("\n" + dccSelectionData.getLiteralLinLitInfCambio(), fontDCC);
                        preface16c.setAlignment(Paragraph.ALIGN_CENTER);
                        document.add(preface16c);
                    }
                }
            }

            // The customer signature box is added only when PIN authentication is known and false,
            // the operation is not Alipay, the receipt is not customer-only, and no signature was
            // taken on the pinpad. A null PIN flag never prints the box. A signature taken on the
            // signature screen is drawn in place of the empty box.
            if (transactionData.isPinAuthenticated() != null) {
                if (!transactionData.isPinAuthenticated()) {
                    if (!transactionData.isAlipayOperation() && !transactionData.getReciboSoloCliente() && !transactionData.isFirmaPinpadRealizada()) {

                        Paragraph preface17 = new Paragraph("\nFIRMA CLIENTE: \n\n", fontPrincipal);
                        preface17.setAlignment(Paragraph.ALIGN_CENTER);
                        document.add(preface17);
                        if (signature != null) {
                            agregarFirma(document, signature);
                        } else {
                            agregarRecuadroFirma(document);
                        }
                    }
                }
            }

            // A normal close flushes and finishes the file.
            document.close();
        } catch (Exception e) {
            // Unlike the other builders, this catch closes the document only when it was opened
            // and has started a page, so a failure before open() leaves it untouched.
            if (document.isOpen() && document.getPageNumber() > 0)
                document.close();
        }

        return file;
    }

    /**
     * Builds the receipt for a cash payment. The amount, date and reference come from the app's
     * own Transaction record, not from payment-host data. transaction.getFecha() is formatted
     * before the try block, so a null date throws to the caller.
     */
    public static File createPDFCash(Context context, Transaction transaction, String headerTitle, boolean shortPrint) {
        createFonts(shortPrint);
        // A 14-digit timestamp (year, month, day, hour, minute, second) that names the file and is
        // printed as the reference. Two cash receipts in the same second therefore share both name
        // and reference.
        String datetimeId = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(transaction.getFecha());
        Document document = new Document();
        File file = new File("");
        try {
            file = new File(generaRutaPDF(context), "ticket_cash_" + datetimeId + ".pdf");
            FileOutputStream fOut = new FileOutputStream(file.getAbsolutePath());
            PdfWriter.getInstance(document, fOut);
            // For short print, a printer id containing "DPP" gets a 220-point page and all other
            // cases get 260. getPrinterId must be non-null when short print is on.
            if (shortPrint && new PreferencesMpos(context).getPrinterId().contains("DPP")) {
                document.setPageSize(new Rectangle(160, 220));
            } else {
                document.setPageSize(new Rectangle(160, 260));
            }
            document.setMargins(15, 15, 15, 15);
            document.open();

            addImagenMain(document, context, shortPrint);

            if (isValidString(headerTitle)) {

                Paragraph tipoRecibo = new Paragraph(headerTitle, fontSmall);
                tipoRecibo.setAlignment(Paragraph.ALIGN_LEFT);
                tipoRecibo.setIndentationLeft(shortPrint ? -13 : 0);
                document.add(tipoRecibo);
            }

            // The amount is labelled with the euros string resource whatever the currency, because
            // the cash Transaction carries no currency here.
            Paragraph preface5 = new Paragraph(transaction.getImporte() + " " + context.getResources().getString(R.string.euros), fontImporte);
            preface5.setAlignment(Paragraph.ALIGN_CENTER);
            document.add(preface5);


            Paragraph textoOperacionCash = new Paragraph(context.getResources().getString(R.string.transaction_done_with_cash) + "\n\n", fontPrincipal);
            textoOperacionCash.setAlignment(Paragraph.ALIGN_CENTER);
            document.add(textoOperacionCash);


            PdfPTable table2 = new PdfPTable(2);
            PdfPCell cell2 = null;
            table2.setTotalWidth(shortPrint ? 160 : 134);

            table2.setLockedWidth(true);
            table2.setWidths(new float[]{1f, 1f});

            // Date and time are formatted separately in the default locale for the two cells of
            // one row.
            SimpleDateFormat dateformat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
            SimpleDateFormat dateformatHours = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
            String date = dateformat.format(transaction.getFecha());
            String hours = dateformatHours.format(transaction.getFecha());

            if (isValidString(date) && isValidString(hours)) {
                Paragraph Fecha = new Paragraph("Fecha: " + date, fontPrincipal);
                Fecha.setIndentationLeft(shortPrint ? -13 : 0);
                cell2 = new PdfPCell((Fecha));
                cell2.setBorder(Rectangle.NO_BORDER);
                table2.addCell(cell2);
                Paragraph Hora = new Paragraph("Hora: " + hours, fontPrincipal);
                Hora.setIndentationLeft(shortPrint ? -13 : 0);
                cell2 = new PdfPCell((Hora));
                cell2.setBorder(Rectangle.NO_BORDER);
                cell2.setHorizontalAlignment(Element.ALIGN_RIGHT);
                table2.addCell(cell2);
            }

            document.add(table2);

            // Uses the same timestamp as the file name, so the printed reference identifies the
            // file.
            Paragraph preface6 = new Paragraph("\n\t Referencia: " + datetimeId, fontPrincipal);
            preface6.setAlignment(Paragraph.ALIGN_CENTER);
            document.add(preface6);

            document.close();
        } catch (Exception e) {
            document.close();
        }

        return file;
    }

    /**
     * Builds the receipt for a confirmation of an earlier operation. The merchant block comes from
     * the terminal held in MyApp rather than from a parameter. The file name uses the
     * confirmation's operation date.
     */
    public static File createPDFConfirmation(Context context, String transactionReferenceCash, RedCLSConfirmationResponse confirmationResponse, String fechaConfirmation, boolean shortPrint) {
        createFonts(shortPrint);
        Document document = new Document();
        File file = new File("");
        try {
            file = new File(generaRutaPDF(context), "ticket_confirmation_" + confirmationResponse.getOperationDate() + ".pdf");
            FileOutputStream fOut = new FileOutputStream(file.getAbsolutePath());
            PdfWriter.getInstance(document, fOut);
            // Same sizes as the refund receipt built from transaction data: short print gives 260
            // for a printer id containing "DPP" or 290 otherwise, and long print gives 250.
            if (shortPrint) {
                PreferencesMpos preferencesMpos = new PreferencesMpos(context);
                String printerId = preferencesMpos.getPrinterId();
                if (printerId.contains("DPP")) {
                    document.setPageSize(new Rectangle(160, 260));
                } else {
                    document.setPageSize(new Rectangle(160, 290));
                }
            } else {
                document.setPageSize(new Rectangle(160, 250));
            }
            document.setMargins(15, 15, 15, 15);
            document.open();

            addImagenMain(document, context, shortPrint);
            // The application context must be a MyApp, or the cast fails and the build ends in the
            // catch.
            addMerchantData(document, context, ((MyApp) context.getApplicationContext()).getTerminalTPVPC(), shortPrint);

            Paragraph tipoRecibo = new Paragraph(fechaConfirmation, fontPrincipal);
            tipoRecibo.setAlignment(Paragraph.ALIGN_CENTER);
            document.add(tipoRecibo);
            Paragraph confirmation = new Paragraph(context.getResources().getString(R.string.confirmacion).toUpperCase(), fontPrincipal);
            confirmation.setAlignment(Paragraph.ALIGN_CENTER);
            document.add(confirmation);

            // Prints the order of the original operation being confirmed, above the table with
            // this confirmation's own order.
            Paragraph baseOrder = new Paragraph("Op. Original: " + confirmationResponse.getBaseOrder(), fontSmall);
            baseOrder.setAlignment(Paragraph.ALIGN_CENTER);
            document.add(baseOrder);

            document.add( Chunk.NEWLINE );
            PdfPTable table2 = new PdfPTable(2);
            PdfPCell cell2;
            table2.setTotalWidth(shortPrint ? 160 : 134);
            table2.setLockedWidth(true);
            table2.setWidths(new float[]{1f, 1f});

            Paragraph Fecha = new Paragraph("Fecha: " + TimeUtil.getFechaSoap(confirmationResponse.getOperationDate()), fontSmall);
            Fecha.setIndentationLeft(shortPrint ? -13 : 0);
            cell2 = new PdfPCell((Fecha));
            cell2.setBorder(Rectangle.NO_BORDER);
            table2.addCell(cell2);
            Paragraph Hora = new Paragraph("Hora: " + TimeUtil.getHoraSoap(confirmationResponse.getOperationDate()), fontSmall);
            Hora.setIndentationLeft(shortPrint ? -13 : 0);
            cell2 = new PdfPCell((Hora));
            cell2.setBorder(Rectangle.NO_BORDER);
            cell2.setHorizontalAlignment(Element.ALIGN_RIGHT);
            table2.addCell(cell2);

            // The order takes the left cell and a blank right cell completes the row, so the table
            // ends with whole rows only.
            Paragraph OP = new Paragraph("Op: " + confirmationResponse.getOrder(), fontSmall);
            cell2 = new PdfPCell((OP));
            cell2.setBorder(Rectangle.NO_BORDER);
            cell2.setHorizontalAlignment(Element.ALIGN_LEFT);
            cell2.setPaddingBottom(2.0f);
            table2.addCell(cell2);

            cell2 = new PdfPCell(new Paragraph(" ", fontSmall));
            cell2.setBorder(Rectangle.NO_BORDER);
            cell2.setHorizontalAlignment(Element.ALIGN_RIGHT);
            cell2.setPaddingBottom(2.0f);
            table2.addCell(cell2);

            document.add(table2);

            // The currency arrives as text and is parsed with Integer.valueOf. A non-numeric value
            // throws NumberFormatException, leaving a file that stops before the amount.
            Paragraph preface5 = new Paragraph(confirmationResponse.getAmount() + " " + RedCLSCurrencyUtils.getCurrencyCode(Integer.valueOf(confirmationResponse.getCurrency())), fontImporte);
            preface5.setAlignment(Paragraph.ALIGN_CENTER);
            document.add(preface5);
            // The invoice reference line is printed only when it is non-null.
            if(confirmationResponse.getInvoice() != null){
                 Paragraph reference = new Paragraph("\nReferencia: " + confirmationResponse.getInvoice(), fontPrincipal);
                 reference.setAlignment(Paragraph.ALIGN_CENTER);
                 document.add(reference);
            }

            document.close();
        } catch (Exception e) {
            document.close();
        }

        return file;
    }

    /**
     * Builds a refund receipt from card transaction data. The file name comes from generaNombrePDF
     * with the refund flag, for example "ticket_devolucion_123456.pdf". The optional label prints
     * as a title above the operation type.
     */
    public static File createPDFRefundPC(Context context, RedCLSTransactionData transactionData, RedCLSTerminalData terminalData, boolean shortPrint, String label) {
        createFonts(shortPrint);

        Document document = new Document();
        File file = new File("");
        try {
            file = new File(generaRutaPDF(context), generaNombrePDF(transactionData, true));
            FileOutputStream fOut = new FileOutputStream(file.getAbsolutePath());
            PdfWriter.getInstance(document, fOut);
            // For short print, a printer id containing "DPP" gets 260 points and other printers
            // 290. Long print gets 250.
            if (shortPrint) {
                PreferencesMpos preferencesMpos = new PreferencesMpos(context);
                String printerId = preferencesMpos.getPrinterId();
                if (printerId.contains("DPP")) {
                    document.setPageSize(new Rectangle(160, 260));
                } else {
                    document.setPageSize(new Rectangle(160, 290));
                }
            } else {
                document.setPageSize(new Rectangle(160, 250));
            }
            document.setMargins(15, 15, 15, 15);
            document.open();

            addImagenMain(document, context, shortPrint);
            MyApp aMy = (MyApp) context.getApplicationContext();
            // MyApp is passed as the Context. addMerchantData calls getApplicationContext on it
            // again and casts the result to MyApp.
            addMerchantData(document, aMy, terminalData, shortPrint);

            if (isValidString(transactionData.getIdApp())) {
                Paragraph appName = new Paragraph("APLIC.: " + transactionData.getIdApp(), fontSmall);
                appName.setAlignment(Paragraph.ALIGN_LEFT);
                appName.setIndentationLeft(shortPrint ? -13 : 0);
                document.add(appName);
            } else if (isValidString(transactionData.getLabelApp())) {
                Paragraph appName = new Paragraph("APLIC.: " + transactionData.getLabelApp(), fontSmall);
                appName.setIndentationLeft(shortPrint ? -13 : 0);
                appName.setAlignment(Paragraph.ALIGN_LEFT);
                document.add(appName);
            }

            // The brand is printed as its raw code here, without the name mapping used by the sale
            // receipts.
            if (isValidString(transactionData.getCardBrand())) {
                Paragraph cardApp = new Paragraph(transactionData.getCardBrand(), fontSmall);
                cardApp.setAlignment(Paragraph.ALIGN_LEFT);
                cardApp.setIndentationLeft(shortPrint ? -13 : 0);
                document.add(cardApp);
            }

            if (isValidString(label)) {
                Paragraph labelTexto = new Paragraph(label + "\n", fontTitle);
                labelTexto.setAlignment(Paragraph.ALIGN_CENTER);
                document.add(labelTexto);
            }

            if (isValidString(transactionData.getType())) {
                Paragraph tipoOperacion = new Paragraph(transactionData.getType().toUpperCase(), fontPrincipal);
                tipoOperacion.setAlignment(Paragraph.ALIGN_CENTER);
                document.add(tipoOperacion);
            }

            PdfPTable table2 = new PdfPTable(2);
            PdfPCell cell2;
            table2.setTotalWidth(shortPrint ? 160 : 134);
            table2.setLockedWidth(true);
            table2.setWidths(new float[]{1f, 1f});

            // The Aut cell shows the denied text for "DENEGADA" and a blank otherwise. The
            // response code only decides whether the cell exists. getResult must be non-null.
            if (isValidString(transactionData.getResponseCode())) {

                String textoAut = "";
                if (transactionData.getResult().equalsIgnoreCase("DENEGADA")) {
                    textoAut = context.getResources().getString(R.string.saleDenied);
                } else {
                    textoAut = " ";
                }
                cell2 = new PdfPCell(new Paragraph("Aut: " + textoAut + " " + (isValidString(transactionData.getRateApplied()) ? (transactionData.getRateApplied()) : ""), fontSmall));
                cell2.setBorder(Rectangle.NO_BORDER);
                cell2.setPaddingBottom(2.0f);
                table2.addCell(cell2);
            }

            if (isValidString(transactionData.getOrder())) {
                cell2 = new PdfPCell(new Paragraph("Op: " + transactionData.getOrder(), fontSmall));
                cell2.setBorder(Rectangle.NO_BORDER);
                cell2.setHorizontalAlignment(Element.ALIGN_RIGHT);
                cell2.setPaddingBottom(2.0f);
                table2.addCell(cell2);
            }

            // The response line uses the 10-point principal font here, with a blank partner cell
            // that completes the row.
            if (isValidString(transactionData.getArc())) {
                if (transactionData.getEMVData() != null && !transactionData.getEMVData().isEmpty()) {
                    cell2 = new PdfPCell(new Paragraph("Resp: " + transactionData.getArc(), fontPrincipal));
                    cell2.setBorder(Rectangle.NO_BORDER);
                    table2.addCell(cell2);
                    cell2 = new PdfPCell(new Paragraph("", fontPrincipal));
                    cell2.setBorder(Rectangle.NO_BORDER);
                    table2.addCell(cell2);

                }
            }
            cell2 = new PdfPCell(new Paragraph("Fecha: " + TimeUtil.getFechaSoap(transactionData.getOperationDate()), fontSmall));
            cell2.setBorder(Rectangle.NO_BORDER);
            table2.addCell(cell2);
            cell2 = new PdfPCell(new Paragraph("Hora: " + TimeUtil.getHoraSoap(transactionData.getOperationDate()), fontSmall));
            cell2.setBorder(Rectangle.NO_BORDER);
            cell2.setHorizontalAlignment(Element.ALIGN_RIGHT);
            table2.addCell(cell2);

            document.add(table2);

            // The amount line uses the ISO code for the transaction's own currency.
            Paragraph preface5 = new Paragraph(transactionData.getAmount() + " " + RedCLSCurrencyUtils.getCurrencyCode(transactionData.getCurrency()), fontImporte);
            preface5.setAlignment(Paragraph.ALIGN_CENTER);
            document.add(preface5);

            document.close();
        } catch (Exception e) {
            document.close();
        }

        return file;
    }

    /**
     * Builds a refund receipt from a refund response, with the merchant block written inline
     * instead of through addMerchantData. The file is named "ticketRefund_" plus the refund order,
     * so it does not collide with the other refund receipt's names.
     */
    public static File createPDFRefund(Context context, RedCLSRefundResponse refundResponse, RedCLSTerminalData terminalData, String label, boolean shortPrint) {
        createFonts(shortPrint);
        Document document = new Document();
        File file = new File("");
        try {
            file = new File(generaRutaPDF(context), "ticketRefund_" + refundResponse.getOrder() + ".pdf");
            FileOutputStream fOut = new FileOutputStream(file.getAbsolutePath());
            PdfWriter.getInstance(document, fOut);
            // Short print gives 260 points and long print 300. No printer check is made here.
            if (shortPrint) {
                document.setPageSize(new Rectangle(160, 260));
            } else {
                document.setPageSize(new Rectangle(160, 300));
            }
            document.setMargins(15, 15, 15, 15);
            document.open();

            // The logo is always sized as for short print (120x40), whatever shortPrint says.
            addImagenMain(document, context, true);
            MyApp aMy = (MyApp) context.getApplicationContext();


            // The merchant name comes from MyApp, while city, FUC and TPV come from the terminal
            // data parameter.
            if (isValidString(aMy.getMerchantName())) {
                Paragraph merchant = new Paragraph(aMy.getMerchantName(), fontSmall);
                merchant.setAlignment(Paragraph.ALIGN_LEFT);
                merchant.setIndentationLeft(shortPrint ? -13 : 0);
                document.add(merchant);
            }
            if (isValidString(terminalData.getCity())) {
                Paragraph city = new Paragraph(terminalData.getCity(), fontSmall);
                city.setAlignment(Paragraph.ALIGN_LEFT);
                city.setIndentationLeft(shortPrint ? -13 : 0);
                document.add(city);
            } else {
                //se intenta sacar la ciudad del merchantname
                if (terminalData.getMerchantName().contains("(")) {
                    // Takes the city from between the first "(" and the next ")". For example,
                    // "TIENDA (CIUDAD) CENTRO" gives "CIUDAD". If no ")" follows, indexOf returns
                    // -1 and substring throws, which ends the build in the catch.
                    String mName = terminalData.getMerchantName();
                    String ciudad = mName.substring(mName.indexOf('(') + 1);
                    ciudad = ciudad.substring(0, ciudad.indexOf(')'));
                    Paragraph city = new Paragraph(ciudad, fontSmall);
                    city.setAlignment(Paragraph.ALIGN_LEFT);
                    // This fallback city line always uses the -13 indentation, while the direct
                    // city line above follows shortPrint.
                    city.setIndentationLeft(-13);
                    document.add(city);
                }
            }
            PdfPTable table2 = new PdfPTable(2);
            PdfPCell cell2;
            table2.setTotalWidth(shortPrint ? 160 : 134);
            table2.setLockedWidth(true);
            // Relative widths 54:46 give the COMERCIO cell more room. With a 160-point table that
            // is 86.4 and 73.6 points.
            table2.setWidths(new float[]{54f, 46f});
            if (isValidString(terminalData.getFuc())) {
                cell2 = new PdfPCell(new Paragraph("COMERCIO: " + terminalData.getFuc(), fontSmall));
                cell2.setBorder(Rectangle.NO_BORDER);
                cell2.setHorizontalAlignment(Element.ALIGN_LEFT);
                table2.addCell(cell2);
            }
            // The TPV cell prefers the serial number and falls back to the terminal number, so the
            // cell is always present even when the value is null.
            if (isValidString(terminalData.getN_serie())) {
                cell2 = new PdfPCell(new Paragraph("TPV: " + terminalData.getN_serie(), fontSmall));
                cell2.setBorder(Rectangle.NO_BORDER);
                cell2.setHorizontalAlignment(Element.ALIGN_RIGHT);
                table2.addCell(cell2);
            } else {
                cell2 = new PdfPCell(new Paragraph("TPV: " + terminalData.getTerminal(), fontSmall));
                cell2.setBorder(Rectangle.NO_BORDER);
                cell2.setHorizontalAlignment(Element.ALIGN_RIGHT);
                table2.addCell(cell2);
            }

            document.add(table2);

            if (isValidString(label)) {
                Paragraph labelTexto = new Paragraph(label + "\n", fontTitle);
                labelTexto.setAlignment(Paragraph.ALIGN_CENTER);
                document.add(labelTexto);
            }

            Paragraph tipoOperacion = new Paragraph("DEVOLUCION", fontPrincipal);
            tipoOperacion.setAlignment(Paragraph.ALIGN_CENTER);
            document.add(tipoOperacion);

            PdfPTable tabla2 = new PdfPTable(2);
            PdfPCell cell21;
            tabla2.setTotalWidth(shortPrint ? 160 : 134);
            tabla2.setLockedWidth(true);
            tabla2.setWidths(new float[]{1f, 1f});
            // A "DENEGADA" result shows the denied text; any other valid result leaves a blank
            // after "Aut: ".
            if (isValidString(refundResponse.getResult())) {
                String textoAut = "";
                if (refundResponse.getResult().equalsIgnoreCase("DENEGADA")) {
                    textoAut = context.getResources().getString(R.string.saleDenied);
                } else {
                    textoAut = " ";
                }
                cell21 = new PdfPCell(new Paragraph("Aut: " + textoAut, fontSmall));
                cell21.setBorder(Rectangle.NO_BORDER);
                cell21.setPaddingBottom(2.0f);

                tabla2.addCell(cell21);
            }

            if (isValidString(refundResponse.getOrder())) {
                cell21 = new PdfPCell(new Paragraph("Op: " + refundResponse.getOrder(), fontSmall));
                cell21.setBorder(Rectangle.NO_BORDER);
                cell21.setHorizontalAlignment(Element.ALIGN_RIGHT);
                cell21.setPaddingBottom(2.0f);
                tabla2.addCell(cell21);
            }

            cell21 = new PdfPCell(new Paragraph("Fecha: " + TimeUtil.getFechaSoap(refundResponse.getOperationDate()), fontSmall));
            cell21.setBorder(Rectangle.NO_BORDER);
            tabla2.addCell(cell21);
            cell21 = new PdfPCell(new Paragraph("Hora: " + TimeUtil.getHoraSoap(refundResponse.getOperationDate()), fontSmall));
            cell21.setBorder(Rectangle.NO_BORDER);
            cell21.setHorizontalAlignment(Element.ALIGN_RIGHT);
            tabla2.addCell(cell21);

            document.add(tabla2);

            // The currency code comes from the terminal data, because the amount line uses the
            // terminal's currency rather than one from the refund response.
            Paragraph preface5 = new Paragraph(refundResponse.getAmount() + " " + RedCLSCurrencyUtils.getCurrencyCode(terminalData.getCurrency()), fontImporte);
            preface5.setAlignment(Paragraph.ALIGN_CENTER);
            document.add(preface5);

            document.close();
        } catch (Exception e) {
            document.close();
        }
        return file;
    }

    /**
     * Builds the receipt for a remote payment made without a card on the terminal. The data comes
     * from the virtual transaction held by the Transaction. That data is fetched before the try
     * block, so a null transaction throws to the caller.
     */
    public static File createPDFVirtual(Context context, Transaction transaction, RedCLSTerminalData terminalData, boolean shortPrint) {
        createFonts(shortPrint);
        RedCLSVirtualTransactionData virtualTransactionData = transaction.getRedCLSVirtualTransactionData();

        Document document = new Document();
        File file = new File("");
        try {
            // The order names the file, for example "ticket_virtual_123456.pdf", and is printed as
            // the OPERACIÓN line.
            String numberRef = virtualTransactionData.getOrder();

            file = new File(generaRutaPDF(context), "ticket_virtual_" + numberRef + ".pdf");
            FileOutputStream fOut = new FileOutputStream(file.getAbsolutePath());
            PdfWriter.getInstance(document, fOut);
            // This receipt is taller in short print (240) than in long print (200).
            if (shortPrint) {
                document.setPageSize(new Rectangle(160, 240));
            } else {
                document.setPageSize(new Rectangle(160, 200));
            }
            document.setMargins(15, 15, 15, 15);
            document.open();

            addImagenMain(document, context, shortPrint);
            addMerchantData(document, context, terminalData, shortPrint);

            // The transaction type text comes from the Transaction itself and is printed in the
            // large amount font as the heading.
            Paragraph preface5 = new Paragraph(transaction.getTransactionTypeTPVVirtualString(context), fontImporte);
            preface5.setAlignment(Paragraph.ALIGN_CENTER);
            document.add(preface5);

            Paragraph referenciaTexto = new Paragraph("\nOPERACIÓN: " + numberRef + "\n\n", fontPrincipal);
            referenciaTexto.setAlignment(Paragraph.ALIGN_CENTER);

            document.add(referenciaTexto);
            PdfPTable table2 = new PdfPTable(2);
            PdfPCell cell2;
            table2.setTotalWidth(shortPrint ? 160 : 134);
            table2.setLockedWidth(true);
            table2.setWidths(new float[]{1f, 1f});

            // Date and time come from the local Transaction date, not from the virtual data's own
            // operation date.
            SimpleDateFormat dateformat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
            SimpleDateFormat dateformatHours = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
            String date = dateformat.format(transaction.getFecha());
            String hours = dateformatHours.format(transaction.getFecha());

            Paragraph Fecha = new Paragraph("Fecha: " + date, fontPrincipal);
            cell2 = new PdfPCell((Fecha));
            cell2.setBorder(Rectangle.NO_BORDER);
            table2.addCell(cell2);
            Paragraph Hora = new Paragraph("Hora: " + hours, fontPrincipal);
            cell2 = new PdfPCell((Hora));
            cell2.setBorder(Rectangle.NO_BORDER);
            cell2.setHorizontalAlignment(Element.ALIGN_RIGHT);
            table2.addCell(cell2);

            document.add(table2);

            // Total line with the virtual amount and the ISO code for its currency, printed in the
            // amount font.
            Paragraph preface16 = new Paragraph(" \t TOTAL............ \t " + virtualTransactionData.getAmount() + " " + RedCLSCurrencyUtils.getCurrencyCode(virtualTransactionData.getCurrency()), fontImporte);
            preface16.setAlignment(Paragraph.ALIGN_CENTER);
            document.add(preface16);
            Paragraph preface8 = new Paragraph("\n" + context.getResources().getString(R.string.transaction_done_with_paygold), fontPrincipal);
            preface8.setAlignment(Paragraph.ALIGN_CENTER);
            document.add(preface8);

            document.close();
        } catch (Exception e) {
            document.close();
        }
        return file;
    }

    /**
     * Builds a full-page listing of mixed movements between two dates. It uses the Document
     * default page size and margins, not the narrow receipt format. Fonts are always reset to the
     * long-print sizes. Rows come from three helpers chosen by transaction kind.
     */
    public static File createMovementsList(Context context, List<Transaction> transactionsList, Date dateIni, Date dateFin) {
        createFonts(false);
        Document document = new Document();
        File file = new File("");
        try {
            // Both ends of the range are formatted as day, month, two-digit year, hour, minute and
            // second, and joined with "-" in the file name.
            String ddMMyyHHmmss = "ddMMyyHHmmss";
            SimpleDateFormat dateFormatElem = new SimpleDateFormat(ddMMyyHHmmss, Locale.getDefault());
            String dIni = dateFormatElem.format(dateIni);
            String dFin = dateFormatElem.format(dateFin);
            file = new File(generaRutaPDF(context), "ticket_movimientos_" + dIni + "-" + dFin + ".pdf");
            FileOutputStream fOut = new FileOutputStream(file.getAbsolutePath());
            PdfWriter.getInstance(document, fOut);
            document.open();
            addImagenMain(document, context, false);
            MyApp aMy = (MyApp) context.getApplicationContext();
            // Header table of merchant name, city, FUC and TPV, with widths 54:46 inside a locked
            // 250-point table.
            PdfPTable table0 = new PdfPTable(2);
            table0.setTotalWidth(250);
            table0.setLockedWidth(true);
            table0.setWidths(new float[]{54f, 46f});
            Paragraph comercio;
            Paragraph ciudad;
            // The terminal from MyApp must be non-null, since its city, FUC and numbers are read
            // without a check.
            RedCLSTerminalData terminal = aMy.getTerminalTPVPC();
            if (isValidString(aMy.getMerchantName())) {
                comercio = new Paragraph(aMy.getMerchantName(), fontSmall);
                PdfPCell celdaComercio = new PdfPCell(comercio);
                celdaComercio.setBorder(Rectangle.NO_BORDER);
                celdaComercio.setHorizontalAlignment(Element.ALIGN_LEFT);
                table0.addCell(celdaComercio);
            }
            if (isValidString(terminal.getCity())) {
                ciudad = new Paragraph(terminal.getCity(), fontSmall);
                PdfPCell celdaCiudad = new PdfPCell(ciudad);
                celdaCiudad.setBorder(Rectangle.NO_BORDER);
                celdaCiudad.setHorizontalAlignment(Element.ALIGN_RIGHT);
                table0.addCell(celdaCiudad);
            } else {
                //se intenta sacar la ciudad del merchantname
                if (terminal.getMerchantName().contains("(")) {
                    // Same parenthesis extraction as the refund receipt. For example, "TIENDA
                    // (CIUDAD)" gives "CIUDAD".
                    String mName = terminal.getMerchantName();
                    String ciudadPcl = mName.substring(mName.indexOf('(') + 1);
                    ciudadPcl = ciudadPcl.substring(0, ciudadPcl.indexOf(')'));
                    ciudad = new Paragraph(ciudadPcl, fontSmall);
                    PdfPCell cell3 = new PdfPCell(ciudad);
                    cell3.setBorder(Rectangle.NO_BORDER);
                    cell3.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    table0.addCell(cell3);
                }
            }
            if (isValidString(aMy.getTerminalTPVPC().getFuc())) {
                Paragraph fuc = new Paragraph("COMERCIO: " + terminal.getFuc(), fontSmall);
                PdfPCell celdafuc = new PdfPCell(fuc);
                celdafuc.setBorder(Rectangle.NO_BORDER);
                celdafuc.setHorizontalAlignment(Element.ALIGN_LEFT);
                table0.addCell(celdafuc);
            }
            if (isValidString(terminal.getN_serie())) {
                Paragraph tpv = new Paragraph("TPV: " + terminal.getN_serie(), fontSmall);
                PdfPCell celdatpv = new PdfPCell(tpv);
                celdatpv.setBorder(Rectangle.NO_BORDER);
                celdatpv.setHorizontalAlignment(Element.ALIGN_RIGHT);
                table0.addCell(celdatpv);
            } else {
                Paragraph tpv = new Paragraph("TPV: " + terminal.getTerminal(), fontSmall);
                PdfPCell celdatpv = new PdfPCell(tpv);
                celdatpv.setBorder(Rectangle.NO_BORDER);
                celdatpv.setHorizontalAlignment(Element.ALIGN_RIGHT);
                table0.addCell(celdatpv);
            }
            document.add(table0);
            document.add( Chunk.NEWLINE );
            Paragraph p = new Paragraph("", fontSmall);
            document.add(p);

            // Column header row. Width is not locked here, so the 250-point total is ignored and
            // iText's width percentage of the page applies. Every row table below uses the same
            // setting, so all columns line up.
            PdfPTable table = new PdfPTable(7);
            table.setTotalWidth(250);
            table.setLockedWidth(false);
            PdfPCell cell = new PdfPCell(new Paragraph(context.getResources().getString(R.string.boletaTipoPedido), fontSmall));
            cell.setBorder(Rectangle.BOTTOM);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(cell);

            PdfPCell cell2 = new PdfPCell(new Paragraph(context.getResources().getString(R.string.boletaComercio) + "/\n" + context.getResources().getString(R.string.boletaTerminal), fontSmall));
            cell2.setBorder(Rectangle.BOTTOM);
            cell2.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(cell2);

            PdfPCell cell3 = new PdfPCell(new Paragraph(context.getResources().getString(R.string.boletaImporte), fontSmall));
            cell3.setBorder(Rectangle.BOTTOM);
            cell3.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(cell3);

            PdfPCell cell4 = new PdfPCell(new Paragraph(context.getResources().getString(R.string.boletaFecha), fontSmall));
            cell4.setBorder(Rectangle.BOTTOM);
            cell4.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(cell4);

            PdfPCell cell5 = new PdfPCell(new Paragraph(context.getResources().getString(R.string.boletaTarjeta) + "/\n" + context.getResources().getString(R.string.boletaResultado), fontSmall));
            cell5.setBorder(Rectangle.BOTTOM);
            cell5.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(cell5);

            PdfPCell cell6 = new PdfPCell(new Paragraph(context.getResources().getString(R.string.boletaReferencia), fontSmall));
            cell6.setBorder(Rectangle.BOTTOM);
            cell6.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(cell6);

            PdfPCell cell7 = new PdfPCell(new Paragraph(context.getResources().getString(R.string.boletaIdRts), fontSmall));
            cell7.setBorder(Rectangle.BOTTOM);
            cell7.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(cell7);

            document.add(table);

            // Logs the number of rows to print at error level.
            Log.e("Numero de ops", " a mostrar: " + transactionsList.size());
            for (Transaction transaction : transactionsList) {
                // Each movement gets its own seven-column table. All three helpers add exactly
                // seven cells, so every row is complete and drawn.
                PdfPTable tabla2 = new PdfPTable(7);
                tabla2.setTotalWidth(250);
                tabla2.setLockedWidth(false);
                // 0: operación con tarjeta, 1: TPV virtual, 2: efectivo
                switch (transaction.getTipo()) {
                    case 0:
                        addRedCLSTransactionData(aMy, transaction.getRedCLSTransactionData(), tabla2);
                        break;
                    case 1:
                        addRedCLSVirtualTransactionData(transaction.getRedCLSVirtualTransactionData(), tabla2);
                        break;
                    case 2:
                        addRedCLSCashData(aMy, context, transaction, tabla2);
                        break;
                    default:
                        // An unknown kind adds no cells, so its empty table prints nothing.
                        break;
                }
                document.add(tabla2);
            }


            document.close();
        } catch (Exception e) {
            document.close();
        }
        return file;
    }

    /**
     * Builds the shift totals slip. The date in the file name comes from the totals, but the
     * header shows the current device date and time. The page is 280 points high in both print
     * formats.
     */
    public static File createPDFTotals(Context context, RedCLSTotalsTurno total, RedCLSTerminalData terminalData, boolean shortPrint) {
        createFonts(shortPrint);
        Document document = new Document();
        File file = new File("");
        try {
            file = new File(generaRutaPDF(context), "ticket_totales_" + total.getDate() + ".pdf");

            FileOutputStream fOut = new FileOutputStream(file.getAbsolutePath());
            PdfWriter.getInstance(document, fOut);

            document.setPageSize(new Rectangle(160, 280));
            document.setMargins(15, 15, 15, 15);
            document.open();

            addImagenMain(document, context, shortPrint);
            addMerchantData(document, context, terminalData, shortPrint);

            // Three-column header: today's date, current time, and the entity code when valid.
            PdfPTable table0 = new PdfPTable(3);
            table0.setTotalWidth(shortPrint ? 160 : 134);
            table0.setLockedWidth(true);
            PdfPCell cell0;
            SimpleDateFormat dateformat = new SimpleDateFormat("dd.MM.yy", Locale.getDefault());
            SimpleDateFormat dateformatHours = new SimpleDateFormat("HH:mm", Locale.getDefault());
            Paragraph preface0 = new Paragraph("" + dateformat.format(new Date()), fontPrincipal);
            cell0 = new PdfPCell(preface0);
            cell0.setBorder(Rectangle.NO_BORDER);
            cell0.setHorizontalAlignment(Element.ALIGN_LEFT);
            table0.addCell(cell0);
            preface0 = new Paragraph("" + dateformatHours.format(new Date()), fontPrincipal);
            cell0 = new PdfPCell(preface0);
            cell0.setBorder(Rectangle.NO_BORDER);
            cell0.setHorizontalAlignment(Element.ALIGN_CENTER);
            table0.addCell(cell0);

            if (isValidString(terminalData.getCsb())) {
                preface0 = new Paragraph("Ent: " + terminalData.getCsb(), fontPrincipal);
                cell0 = new PdfPCell(preface0);
                cell0.setHorizontalAlignment(Element.ALIGN_RIGHT);
                cell0.setBorder(Rectangle.NO_BORDER);
                table0.addCell(cell0);
            }

            document.add(table0);
            document.add( Chunk.NEWLINE );
            Paragraph preface1 = new Paragraph(context.getResources().getString(R.string.totalsQuery).toUpperCase() + "\n", fontImporte);
            preface1.setAlignment(Paragraph.ALIGN_CENTER);
            document.add(preface1);

            PdfPTable table1 = new PdfPTable(3);
            table1.setTotalWidth(140);
            table1.setLockedWidth(true);
            PdfPCell cell = new PdfPCell(new Paragraph(context.getResources().getString(R.string.totalsTitlePrintOp), fontPrincipal));
            cell.setBorder(Rectangle.NO_BORDER);
            cell.setHorizontalAlignment(Element.ALIGN_LEFT);
            table1.addCell(cell);
            cell = new PdfPCell(new Paragraph(context.getResources().getString(R.string.totalsTitlePrintAmount), fontPrincipal));
            cell.setBorder(Rectangle.NO_BORDER);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            table1.addCell(cell);
            cell = new PdfPCell(new Paragraph(context.getResources().getString(R.string.totalsTitlePrintOps), fontPrincipal));
            cell.setBorder(Rectangle.NO_BORDER);
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            table1.addCell(cell);

            // Sales row: authorisations plus confirmations. For example, amounts 100.00 and 20.50
            // give 120.50, and counts 3 and 1 give 4.
            cell = new PdfPCell(new Paragraph("V", fontPrincipal));
            cell.setBorder(Rectangle.NO_BORDER);
            cell.setHorizontalAlignment(Element.ALIGN_LEFT);
            table1.addCell(cell);
            double authAmount = total.getAuthorizations().getAmountAuthorizations() + total.getConfirmations().getAmountAuthorizations();
            // %.2f follows the device locale, so a Spanish locale prints the decimal comma, for
            // example "120,50".
            cell = new PdfPCell(new Paragraph(String.format(Locale.getDefault(), "%.2f", authAmount), fontPrincipal));
            cell.setBorder(Rectangle.NO_BORDER);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            table1.addCell(cell);
            int authTransactions = total.getAuthorizations().getAuthorizedTransactions() + total.getConfirmations().getAuthorizedTransactions();
            cell = new PdfPCell(new Paragraph(authTransactions + "", fontPrincipal));
            cell.setBorder(Rectangle.NO_BORDER);
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            table1.addCell(cell);

            // Refund row: the amount is prefixed with "- " and underlined by bottom borders on the
            // value cells, above the total.
            cell = new PdfPCell(new Paragraph("AV", fontPrincipal));
            cell.setBorder(Rectangle.NO_BORDER);
            cell.setHorizontalAlignment(Element.ALIGN_LEFT);
            table1.addCell(cell);
            double refundAmount = total.getRefunds().getAmountAuthorizations();
            cell = new PdfPCell(new Paragraph("- " + String.format(Locale.getDefault(), "%.2f", refundAmount), fontPrincipal));
            cell.setBorder(Rectangle.BOTTOM);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            table1.addCell(cell);
            cell = new PdfPCell(new Paragraph(total.getRefunds().getAuthorizedTransactions() + "", fontPrincipal));
            cell.setBorder(Rectangle.BOTTOM);
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            table1.addCell(cell);

            cell = new PdfPCell(new Paragraph("TOTAL", fontPrincipal));
            cell.setBorder(Rectangle.NO_BORDER);
            cell.setHorizontalAlignment(Element.ALIGN_LEFT);
            // The amount total subtracts refunds, for example 100.00 - 15.00 + 20.50 = 105.50. The
            // count total adds all three groups, for example 3 + 2 + 1 = 6.
            double totalAmount = total.getAuthorizations().getAmountAuthorizations() - total.getRefunds().getAmountAuthorizations() + total.getConfirmations().getAmountAuthorizations();
            table1.addCell(cell);
            cell = new PdfPCell(new Paragraph(String.format(Locale.getDefault(), "%.2f", totalAmount), fontPrincipal));
            cell.setBorder(Rectangle.NO_BORDER);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            table1.addCell(cell);
            int totalTransacciones = total.getAuthorizations().getAuthorizedTransactions() + total.getRefunds().getAuthorizedTransactions() + total.getConfirmations().getAuthorizedTransactions();
            cell = new PdfPCell(new Paragraph(totalTransacciones + "", fontPrincipal));
            cell.setBorder(Rectangle.NO_BORDER);
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            table1.addCell(cell);
            document.add(table1);

            document.close();
        } catch (Exception e) {
            document.close();
        }
        return file;
    }

    /**
     * Builds a narrow listing of card operations, one text line per operation, between the given
     * start and end labels, with a footer message. Entries without card data are skipped.
     */
    public static File createPDFTransactionList(Context context, List<Transaction> transactions, RedCLSTerminalData terminalData, String startTime, String endTime, boolean shorPrint, String mensaje) {
        createFonts(shorPrint);
        File file;
        Document document = new Document();
        file = new File("");
        try {
            // The name is fixed, so each call replaces the previous listing file.
            file = new File(generaRutaPDF(context), "ticket_operaciones.pdf");

            FileOutputStream fOut = new FileOutputStream(file.getAbsolutePath());
            PdfWriter.getInstance(document, fOut);

            // The height grows by 20 points per entry, for example 320 + 10 × 20 = 520 for ten
            // entries. Skipped non-card entries still count.
            document.setPageSize(new Rectangle(160, 320 + (transactions.size() * 20)));
            document.setMargins(15, 15, 15, 15);
            document.open();

            addImagenMain(document, context, shorPrint);
            addMerchantData(document, context, terminalData, shorPrint);
            // Same three-column date, time and entity header as the totals slip, in the small
            // font.
            PdfPTable table0 = new PdfPTable(3);
            table0.setTotalWidth(shorPrint ? 160 : 134);
            table0.setLockedWidth(true);
            PdfPCell cell0;
            SimpleDateFormat dateformat = new SimpleDateFormat("dd.MM.yy", Locale.getDefault());
            SimpleDateFormat dateformatHours = new SimpleDateFormat("HH:mm", Locale.getDefault());
            Paragraph preface0 = new Paragraph("" + dateformat.format(new Date()), fontSmall);
            cell0 = new PdfPCell(preface0);
            cell0.setBorder(Rectangle.NO_BORDER);
            cell0.setHorizontalAlignment(Element.ALIGN_LEFT);
            table0.addCell(cell0);
            preface0 = new Paragraph("" + dateformatHours.format(new Date()), fontSmall);
            cell0 = new PdfPCell(preface0);
            cell0.setBorder(Rectangle.NO_BORDER);
            cell0.setHorizontalAlignment(Element.ALIGN_CENTER);
            table0.addCell(cell0);

            if (isValidString(terminalData.getCsb())) {
                preface0 = new Paragraph("Ent: " + terminalData.getCsb(), fontSmall);
                cell0 = new PdfPCell(preface0);
                cell0.setHorizontalAlignment(Element.ALIGN_RIGHT);
                cell0.setBorder(Rectangle.NO_BORDER);
                table0.addCell(cell0);
            }
            document.add(table0);

            Paragraph preface1 = new Paragraph(context.getResources().getString(R.string.movementsList).toUpperCase() + "\n", fontImporte);
            preface1.setAlignment(Paragraph.ALIGN_CENTER);
            document.add(preface1);
            Paragraph arangeTimes = new Paragraph(context.getResources().getString(R.string.from) + " " + startTime + " " + context.getResources().getString(R.string.until) + " " + endTime + "\n\n", fontSmall);
            arangeTimes.setAlignment(Paragraph.ALIGN_CENTER);
            document.add(arangeTimes);


            // A single-column table locked to the full 160-point page width, with one borderless
            // cell per operation line.
            PdfPTable table1 = new PdfPTable(1);
            table1.setTotalWidth(160);
            table1.setLockedWidth(true);
            for (int i = 0; i < transactions.size(); i++) {
                Transaction transaction = transactions.get(i);
                // Only card operations have the fields of a line; cash and PayGold ones are left out.
                if (transaction.getRedCLSTransactionData() == null) {
                    continue;
                }
                // Authorisations show the sale text, or the alipay string resource for brand "99",
                // padded with three spaces. Other types print upper-cased.
                String authLabel;
                if (transaction.getRedCLSTransactionData().getType().toLowerCase(Locale.getDefault()).equalsIgnoreCase("autorización") ||
                        transaction.getRedCLSTransactionData().getType().toLowerCase(Locale.getDefault()).equalsIgnoreCase("autorizacion")) {
                    if (transaction.getRedCLSTransactionData().getCardBrand() != null && transaction.getRedCLSTransactionData().getCardBrand().equalsIgnoreCase("99")) {
                        authLabel = context.getResources().getString(R.string.alipay) + "   ";
                    } else {
                        authLabel = context.getResources().getString(R.string.sale) + "   ";
                    }

                } else {
                    authLabel = transaction.getRedCLSTransactionData().getType().toUpperCase(Locale.getDefault());
                }

                // Each line joins, with two spaces between fields: date, time, order, label, sale
                // text, amount with "EUR" for code 978, card, and optionally the authorisation
                // number and invoice.
                StringBuilder trx = new StringBuilder();
                trx.append(dateformat.format(transaction.getFecha()));
                trx.append(" ");
                trx.append(dateformatHours.format(transaction.getFecha()));
                trx.append("  ");
                trx.append(transaction.getRedCLSTransactionData().getOrder());
                trx.append("  ");
                trx.append(authLabel);
                trx.append("  ");
                trx.append(getSaleText(transaction.getRedCLSTransactionData()));
                trx.append("  ");
                trx.append(transaction.getRedCLSTransactionData().getAmount());
                // 978: código ISO 4217 del euro
                trx.append(transaction.getRedCLSTransactionData().getCurrency() == 978 ? "EUR" : "");
                trx.append("  ");
                trx.append(transaction.getRedCLSTransactionData().getCard() != null ? transaction.getRedCLSTransactionData().getCard() : "");
                if (isValidString(transaction.getRedCLSTransactionData().getAutorizationNumber())) {
                    trx.append("  ");
                    trx.append(transaction.getRedCLSTransactionData().getAutorizationNumber());
                }
                if (isValidString(transaction.getRedCLSTransactionData().getInvoice())) {
                    trx.append("  ");
                    trx.append(transaction.getRedCLSTransactionData().getInvoice());
                }

                // The line uses the 8-point movement font so that the fields fit the narrow page.
                PdfPCell cella = new PdfPCell(new Paragraph(trx.toString(), fontMovimiento));
                cella.setBorder(Rectangle.NO_BORDER);
                table1.addCell(cella);
            }

            document.add(table1);

            Paragraph footer = new Paragraph(mensaje, fontPrincipal);
            footer.setAlignment(Paragraph.ALIGN_CENTER);
            document.add(footer);
            document.close();

        } catch (Exception e) {
            Log.e("Ex generating ticket", "error generating movements list", e);
            document.close();
        }

        return file;
    }

    /**
     * Builds the credit contract summary from a contracting response: status, merchant and order
     * data, then a conditions table. The page is a fixed 380 points high, and the file is named
     * after the RTS identifier.
     */
    public static File createPDFCrediTPV(Context context, RedCLSCrediTPVContratacionResponse aCrediTPVRespuesta, String statusDescription, boolean shortPrint) {
        createFonts(shortPrint);
        Document document = new Document();
        File file = new File("");
        try {
            file = new File(generaRutaPDF(context), "ticket_crediTPV_" + aCrediTPVRespuesta.getIdentificadorRTS() + ".pdf");
            FileOutputStream fOut = new FileOutputStream(file.getAbsolutePath());
            PdfWriter.getInstance(document, fOut);
            document.setPageSize(new Rectangle(160, 380));

            document.setMargins(15, 15, 15, 15);
            document.open();
            // logo_boleta_credi is passed as the alternative image, so addImagenMain uses it only
            // when its own lookup returns -1.
            addImagenMain(document, context, R.mipmap.logo_boleta_credi, shortPrint);
            if (isValidString(statusDescription)) {

                Paragraph preface4 = new Paragraph("\n" + statusDescription, fontTitle);
                preface4.setAlignment(Paragraph.ALIGN_CENTER);
                document.add(preface4);
            }

            PdfPTable tabla3 = new PdfPTable(2);
            PdfPCell cell3;
            tabla3.setTotalWidth(160);
            tabla3.setLockedWidth(true);
            tabla3.setWidths(new float[]{1f, 1f});

            // Each data row is a label and value pair, with the label on the left and the value
            // right-aligned. The first row has 10 points of top padding to separate it from the
            // status line.
            if (isValidString(aCrediTPVRespuesta.getComercio())) {
                Paragraph labelComercio = new Paragraph("COMERCIO: ", fontPrincipal);
                cell3 = new PdfPCell(labelComercio);
                cell3.setBorder(Rectangle.NO_BORDER);
                cell3.setPaddingTop(10.0f);
                tabla3.addCell(cell3);
                labelComercio = new Paragraph(aCrediTPVRespuesta.getComercio(), fontPrincipal);
                cell3 = new PdfPCell(labelComercio);
                cell3.setBorder(Rectangle.NO_BORDER);
                cell3.setPaddingTop(10.0f);
                cell3.setHorizontalAlignment(Element.ALIGN_RIGHT);
                tabla3.addCell(cell3);
            }


            if (isValidString(aCrediTPVRespuesta.getTerminal())) {
                Paragraph labelTPV = new Paragraph("TPV: ", fontPrincipal);
                cell3 = new PdfPCell(labelTPV);
                cell3.setBorder(Rectangle.NO_BORDER);
                tabla3.addCell(cell3);
                labelTPV = new Paragraph(aCrediTPVRespuesta.getTerminal(), fontPrincipal);
                cell3 = new PdfPCell(labelTPV);
                cell3.setBorder(Rectangle.NO_BORDER);
                cell3.setHorizontalAlignment(Element.ALIGN_RIGHT);
                tabla3.addCell(cell3);
            }

            // The PEDIDO row is shown under the same terminal test as the TPV row.
            if (isValidString(aCrediTPVRespuesta.getTerminal())) {
                Paragraph labelPedido = new Paragraph("PEDIDO: ", fontPrincipal);
                cell3 = new PdfPCell(labelPedido);
                cell3.setBorder(Rectangle.NO_BORDER);
                tabla3.addCell(cell3);
                labelPedido = new Paragraph(aCrediTPVRespuesta.getPedido(), fontPrincipal);
                cell3 = new PdfPCell(labelPedido);
                cell3.setBorder(Rectangle.NO_BORDER);
                cell3.setHorizontalAlignment(Element.ALIGN_RIGHT);
                tabla3.addCell(cell3);
            }

            // The server's date text is parsed with the "yyyyMMdd HHmmss" pattern through TimeUtil
            // overloads that take a format, so the printed date and time come from one parse
            // pattern.
            if (isValidString(aCrediTPVRespuesta.getFechaOperacion())) {
                String dateFormatFromServer = "yyyyMMdd HHmmss";
                SimpleDateFormat format = new SimpleDateFormat(dateFormatFromServer, Locale.getDefault());
                Paragraph labelFecha = new Paragraph("FECHA: " + TimeUtil.getFechaSoap(aCrediTPVRespuesta.getFechaOperacion(), format), fontPrincipal);
                cell3 = new PdfPCell(labelFecha);
                cell3.setBorder(Rectangle.NO_BORDER);
                tabla3.addCell(cell3);
                labelFecha = new Paragraph("HORA: " + TimeUtil.getHoraSoap(aCrediTPVRespuesta.getFechaOperacion(), format), fontPrincipal);
                cell3 = new PdfPCell(labelFecha);
                cell3.setBorder(Rectangle.NO_BORDER);
                cell3.setHorizontalAlignment(Element.ALIGN_RIGHT);
                tabla3.addCell(cell3);

            }

            document.add(tabla3);

            Paragraph preface8 = new Paragraph("\n" + context.getResources().getString(R.string.conditions) + "\n\n", fontImporte);
            preface8.setAlignment(Paragraph.ALIGN_CENTER);
            document.add(preface8);


            PdfPTable table1 = new PdfPTable(2);
            PdfPCell cell1;
            table1.setTotalWidth(160);
            table1.setLockedWidth(true);
            table1.setWidths(new float[]{1f, 1f});

            // Conditions table: loan number, amount requested, payment plan, instalment,
            // commission percentage, commission amount and TAE percentage. Amounts get the euros
            // string resource appended directly, and percentages get "%".
            Paragraph pImporte = new Paragraph(context.getResources().getString(R.string.nprest), fontPrincipal);
            cell1 = new PdfPCell(pImporte);
            cell1.setBorder(Rectangle.NO_BORDER);
            cell1.setPaddingTop(12.0f);
            table1.addCell(cell1);
            pImporte = new Paragraph(aCrediTPVRespuesta.getNprestamo(), fontPrincipal);
            cell1 = new PdfPCell(pImporte);
            cell1.setBorder(Rectangle.NO_BORDER);
            cell1.setHorizontalAlignment(Element.ALIGN_RIGHT);
            cell1.setPaddingTop(12.0f);
            table1.addCell(cell1);

            Paragraph pImporte1 = new Paragraph(context.getResources().getString(R.string.amountRequested), fontPrincipal);
            PdfPCell cell11 = new PdfPCell(pImporte1);
            cell11.setBorder(Rectangle.NO_BORDER);

            table1.addCell(cell11);
            pImporte1 = new Paragraph(aCrediTPVRespuesta.getImporteAnticipo() + context.getResources().getString(R.string.euros), fontPrincipal);
            cell11 = new PdfPCell(pImporte1);
            cell11.setBorder(Rectangle.NO_BORDER);
            cell11.setHorizontalAlignment(Element.ALIGN_RIGHT);
            table1.addCell(cell11);

            Paragraph pImporte2 = new Paragraph(context.getString(R.string.plazos), fontPrincipal);
            PdfPCell cell12 = new PdfPCell(pImporte2);
            cell12.setBorder(Rectangle.NO_BORDER);
            table1.addCell(cell12);
            pImporte2 = new Paragraph(aCrediTPVRespuesta.getFormaPago(), fontPrincipal);
            cell12 = new PdfPCell(pImporte2);
            cell12.setBorder(Rectangle.NO_BORDER);
            cell12.setHorizontalAlignment(Element.ALIGN_RIGHT);
            table1.addCell(cell12);

            pImporte2 = new Paragraph(context.getString(R.string.cuotas), fontPrincipal);
            cell12 = new PdfPCell(pImporte2);
            cell12.setBorder(Rectangle.NO_BORDER);
            table1.addCell(cell12);
            pImporte2 = new Paragraph(aCrediTPVRespuesta.getCuota() + context.getResources().getString(R.string.euros), fontPrincipal);
            cell12 = new PdfPCell(pImporte2);
            cell12.setBorder(Rectangle.NO_BORDER);
            cell12.setHorizontalAlignment(Element.ALIGN_RIGHT);
            table1.addCell(cell12);

            pImporte2 = new Paragraph(context.getString(R.string.comisions), fontPrincipal);
            cell12 = new PdfPCell(pImporte2);
            cell12.setBorder(Rectangle.NO_BORDER);
            table1.addCell(cell12);
            pImporte2 = new Paragraph(aCrediTPVRespuesta.getComision() + "%", fontPrincipal);
            cell12 = new PdfPCell(pImporte2);
            cell12.setBorder(Rectangle.NO_BORDER);
            cell12.setHorizontalAlignment(Element.ALIGN_RIGHT);
            table1.addCell(cell12);

            pImporte2 = new Paragraph(context.getString(R.string.comisionAmount), fontPrincipal);
            cell12 = new PdfPCell(pImporte2);
            cell12.setBorder(Rectangle.NO_BORDER);
            table1.addCell(cell12);
            pImporte2 = new Paragraph(aCrediTPVRespuesta.getImporteAbonado() + context.getResources().getString(R.string.euros), fontPrincipal);
            cell12 = new PdfPCell(pImporte2);
            cell12.setBorder(Rectangle.NO_BORDER);
            cell12.setHorizontalAlignment(Element.ALIGN_RIGHT);
            table1.addCell(cell12);

            pImporte2 = new Paragraph(context.getString(R.string.TAEs), fontPrincipal);
            cell12 = new PdfPCell(pImporte2);
            cell12.setBorder(Rectangle.NO_BORDER);
            table1.addCell(cell12);
            pImporte2 = new Paragraph(aCrediTPVRespuesta.getTae() + "%", fontPrincipal);
            cell12 = new PdfPCell(pImporte2);
            cell12.setBorder(Rectangle.NO_BORDER);
            cell12.setHorizontalAlignment(Element.ALIGN_RIGHT);
            table1.addCell(cell12);

            document.add(table1);

            Paragraph preface13b = new Paragraph("\n\n" + context.getResources().getString(R.string.moreInfoCredi) + "\n\n", fontImporte);
            preface13b.setAlignment(Paragraph.ALIGN_CENTER);
            document.add(preface13b);
            document.close();
        } catch (Exception e) {
            document.close();
        }

        return file;
    }

    /**
     * Adds the seven cells of one card-operation row in column order: type and order, FUC and
     * terminal, amount, date, card and result, invoice, RTS id. Missing values print as "----".
     */
    private static void addRedCLSTransactionData(MyApp aMy, RedCLSTransactionData transactionData, PdfPTable tabla2) {
        PdfPCell cell2;
        Paragraph preface4;

        {
            // The "/\n" separator puts two values in one cell on two lines, with a slash ending
            // the first.
            final String COLUMNA_NOT_GONNA_BREAK = "/\n";
            final String LABEL_NOT_FOUND = "----";

            StringBuilder label = new StringBuilder();
            // Authorisation types become the sale text; others print upper-cased. The text comes
            // from the static context in RedCLSMerchantConfigurationManager, which must be set
            // before this runs.
            String tipoTransaccion = !transactionData.getType().toLowerCase(Locale.getDefault()).equalsIgnoreCase("autorización") &&
                    !transactionData.getType().toLowerCase(Locale.getDefault()).equalsIgnoreCase("autorizacion") ?
                    transactionData.getType().toUpperCase(Locale.getDefault()) :
                    RedCLSMerchantConfigurationManager.context.getResources().getString(R.string.sale);
            label.append(tipoTransaccion).append(COLUMNA_NOT_GONNA_BREAK);
            label.append(transactionData.getOrder() != null ? transactionData.getOrder() : LABEL_NOT_FOUND);


            preface4 = new Paragraph(label.toString(), fontSmall);
            cell2 = new PdfPCell((preface4));
            cell2.setUseVariableBorders(true);
            // The first two cells have left borders and the rest only right and bottom borders.
            // Variable borders let each cell draw just its own sides.
            cell2.setBorder(Rectangle.LEFT | Rectangle.RIGHT | Rectangle.BOTTOM);
            cell2.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell2.setVerticalAlignment(Element.ALIGN_CENTER);
            tabla2.addCell(cell2);

            label = new StringBuilder();
            // The FUC comes from the app's terminal, and the terminal number from the transaction
            // itself.
            String com = aMy.getTerminalTPVPC().getFuc() != null ? aMy.getTerminalTPVPC().getFuc() : LABEL_NOT_FOUND;

            String term = transactionData.getTerminal() != null ? transactionData.getTerminal() : LABEL_NOT_FOUND;
            label.append(com).append(COLUMNA_NOT_GONNA_BREAK).append(term);
            preface4 = new Paragraph(label.toString(), fontSmall);

            cell2 = new PdfPCell((preface4));
            cell2.setUseVariableBorders(true);
            cell2.setBorder(Rectangle.LEFT | Rectangle.RIGHT | Rectangle.BOTTOM);
            cell2.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell2.setVerticalAlignment(Element.ALIGN_CENTER);
            tabla2.addCell(cell2);

            preface4 = new Paragraph(transactionData.getAmount() != null ? transactionData.getAmount() : LABEL_NOT_FOUND, fontSmall);
            cell2 = new PdfPCell((preface4));
            cell2.setUseVariableBorders(true);
            cell2.setBorder(Rectangle.RIGHT | Rectangle.BOTTOM);
            cell2.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell2.setVerticalAlignment(Element.ALIGN_CENTER);
            tabla2.addCell(cell2);
            preface4 = new Paragraph(transactionData.getOperationDate() != null ? transactionData.getOperationDate() : LABEL_NOT_FOUND, fontSmall);
            cell2 = new PdfPCell((preface4));
            cell2.setUseVariableBorders(true);
            cell2.setBorder(Rectangle.RIGHT | Rectangle.BOTTOM);
            cell2.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell2.setVerticalAlignment(Element.ALIGN_CENTER);
            tabla2.addCell(cell2);
            label = new StringBuilder();
            String card = transactionData.getCard() != null ? transactionData.getCard() : LABEL_NOT_FOUND;
            // The result is appended without a check, so a null result prints as the text "null".
            label.append(card).append(COLUMNA_NOT_GONNA_BREAK).append(transactionData.getResult());
            preface4 = new Paragraph(label.toString(), fontSmall);
            cell2 = new PdfPCell((preface4));
            cell2.setUseVariableBorders(true);
            cell2.setBorder(Rectangle.RIGHT | Rectangle.BOTTOM);
            cell2.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell2.setVerticalAlignment(Element.ALIGN_CENTER);
            tabla2.addCell(cell2);


            preface4 = new Paragraph(transactionData.getInvoice() != null ? transactionData.getInvoice() : LABEL_NOT_FOUND, fontSmall);
            cell2 = new PdfPCell((preface4));
            cell2.setUseVariableBorders(true);
            cell2.setBorder(Rectangle.RIGHT | Rectangle.BOTTOM);
            cell2.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell2.setVerticalAlignment(Element.ALIGN_CENTER);
            tabla2.addCell(cell2);
            preface4 = new Paragraph(transactionData.getIdentifierRTS() != null ? transactionData.getIdentifierRTS() : LABEL_NOT_FOUND, fontSmall);
            cell2 = new PdfPCell((preface4));
            cell2.setUseVariableBorders(true);
            cell2.setBorder(Rectangle.RIGHT | Rectangle.BOTTOM);
            cell2.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell2.setVerticalAlignment(Element.ALIGN_CENTER);
            tabla2.addCell(cell2);

        }
    }

    /**
     * Adds the seven cells of one cash row: payment method, FUC and terminal, amount, date and
     * time, a blank marker, the cash reference and a blank marker. Cash has no card, result or RTS
     * data.
     */
    private static void addRedCLSCashData(MyApp aMy, Context context, Transaction transaction, PdfPTable tabla2) {
        PdfPCell cell2;
        Paragraph preface4;

        {
            final String LABEL_NOT_FOUND = "----";

            StringBuilder label = new StringBuilder();
            String tipoTransaccion = context.getResources().getString(R.string.payment_method_cash).toUpperCase(Locale.getDefault());
            label.append(tipoTransaccion);


            preface4 = new Paragraph(label.toString(), fontSmall);
            cell2 = new PdfPCell((preface4));
            cell2.setUseVariableBorders(true);
            cell2.setBorder(Rectangle.LEFT | Rectangle.RIGHT | Rectangle.BOTTOM);
            cell2.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell2.setVerticalAlignment(Element.ALIGN_CENTER);
            tabla2.addCell(cell2);

            label = new StringBuilder();
            String com = LABEL_NOT_FOUND;
            // Prefers the physical terminal's FUC and number and falls back to the virtual
            // terminal. Both values sit on separate lines of one cell, and "----" is used when
            // neither terminal exists.
            if (aMy.getTerminalTPVPC() != null) {
                com = aMy.getTerminalTPVPC().getFuc() + "\n" + aMy.getTerminalTPVPC().getTerminal();
            } else if (aMy.getTerminalVirtual() != null) {
                com = aMy.getTerminalVirtual().getFuc() + "\n" + aMy.getTerminalVirtual().getTerminal();

            }
            label.append(com);
            preface4 = new Paragraph(label.toString(), fontSmall);

            cell2 = new PdfPCell((preface4));
            cell2.setUseVariableBorders(true);
            cell2.setBorder(Rectangle.LEFT | Rectangle.RIGHT | Rectangle.BOTTOM);
            cell2.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell2.setVerticalAlignment(Element.ALIGN_CENTER);
            tabla2.addCell(cell2);

            String amount = transaction.getImporte() != null ? transaction.getImporte() : LABEL_NOT_FOUND;

            preface4 = new Paragraph(amount, fontSmall);
            cell2 = new PdfPCell((preface4));
            cell2.setUseVariableBorders(true);
            cell2.setBorder(Rectangle.RIGHT | Rectangle.BOTTOM);
            cell2.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell2.setVerticalAlignment(Element.ALIGN_CENTER);
            tabla2.addCell(cell2);

            // The date and time share one cell here, unlike card rows, which print the operation
            // date text.
            SimpleDateFormat dateformat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
            String date = dateformat.format(transaction.getFecha());
            date = date != null ? date : LABEL_NOT_FOUND;

            preface4 = new Paragraph(date, fontSmall);
            cell2 = new PdfPCell((preface4));
            cell2.setUseVariableBorders(true);
            cell2.setBorder(Rectangle.RIGHT | Rectangle.BOTTOM);
            cell2.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell2.setVerticalAlignment(Element.ALIGN_CENTER);
            tabla2.addCell(cell2);

            String date2 = LABEL_NOT_FOUND;

            preface4 = new Paragraph(date2, fontSmall);
            cell2 = new PdfPCell((preface4));
            cell2.setUseVariableBorders(true);
            cell2.setBorder(Rectangle.RIGHT | Rectangle.BOTTOM);
            cell2.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell2.setVerticalAlignment(Element.ALIGN_CENTER);
            tabla2.addCell(cell2);


            preface4 = new Paragraph(transaction.getReferenceCash() != null ? transaction.getReferenceCash() : LABEL_NOT_FOUND, fontSmall);
            cell2 = new PdfPCell((preface4));
            cell2.setUseVariableBorders(true);
            cell2.setBorder(Rectangle.RIGHT | Rectangle.BOTTOM);
            cell2.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell2.setVerticalAlignment(Element.ALIGN_CENTER);
            tabla2.addCell(cell2);

            String date3 = LABEL_NOT_FOUND;

            preface4 = new Paragraph(date3, fontSmall);
            cell2 = new PdfPCell((preface4));
            cell2.setUseVariableBorders(true);
            cell2.setBorder(Rectangle.RIGHT | Rectangle.BOTTOM);
            cell2.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell2.setVerticalAlignment(Element.ALIGN_CENTER);
            tabla2.addCell(cell2);

        }


    }

    /**
     * Adds the seven cells of one remote-payment row: type and order, merchant, amount, date, a
     * card marker with the response, and two "----" cells. The type text comes from the static
     * context in RedCLSMerchantConfigurationManager.
     */
    private static void addRedCLSVirtualTransactionData(RedCLSVirtualTransactionData data, PdfPTable tabla2) {
        PdfPCell cell2;
        Paragraph preface4;

        {
            final String COLUMNA_NOT_GONNA_BREAK = "/\n";
            final String LABEL_NOT_FOUND = "----";

            StringBuilder label = new StringBuilder();
            String tipoTransaccion = RedCLSMerchantConfigurationManager.context.getString(R.string.payment_method_paygold).toUpperCase(Locale.getDefault());

            label.append(tipoTransaccion).append(COLUMNA_NOT_GONNA_BREAK).append(data.getOrder());

            preface4 = new Paragraph(label.toString(), fontSmall);
            cell2 = new PdfPCell((preface4));
            cell2.setUseVariableBorders(true);
            cell2.setBorder(Rectangle.LEFT | Rectangle.RIGHT | Rectangle.BOTTOM);
            cell2.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell2.setVerticalAlignment(Element.ALIGN_CENTER);
            tabla2.addCell(cell2);

            // The merchant is shown when non-null; otherwise the text "----" followed by the "/\n"
            // separator and the terminal is shown.
            preface4 = new Paragraph(data.getMerchant() != null ? data.getMerchant() : LABEL_NOT_FOUND + COLUMNA_NOT_GONNA_BREAK + data.getTerminal(), fontSmall);

            cell2 = new PdfPCell((preface4));
            cell2.setUseVariableBorders(true);
            cell2.setBorder(Rectangle.LEFT | Rectangle.RIGHT | Rectangle.BOTTOM);
            cell2.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell2.setVerticalAlignment(Element.ALIGN_CENTER);
            tabla2.addCell(cell2);

            // The leading empty string turns the amount into text whatever its type; a null
            // becomes "null".
            preface4 = new Paragraph("" + data.getAmount(), fontSmall);
            cell2 = new PdfPCell((preface4));
            cell2.setUseVariableBorders(true);
            cell2.setBorder(Rectangle.RIGHT | Rectangle.BOTTOM);
            cell2.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell2.setVerticalAlignment(Element.ALIGN_CENTER);
            tabla2.addCell(cell2);
            preface4 = new Paragraph(data.getOperationDate() != null ? data.getOperationDate() : LABEL_NOT_FOUND, fontSmall);
            cell2 = new PdfPCell((preface4));
            cell2.setUseVariableBorders(true);
            cell2.setBorder(Rectangle.RIGHT | Rectangle.BOTTOM);
            cell2.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell2.setVerticalAlignment(Element.ALIGN_CENTER);
            tabla2.addCell(cell2);
            label = new StringBuilder();
            String card = LABEL_NOT_FOUND;

            // The card part is always "----", because remote payments carry no card on this row.
            // It is followed by the response value.
            label.append(card).append(COLUMNA_NOT_GONNA_BREAK).append(data.getDsResponse());
            preface4 = new Paragraph(label.toString(), fontSmall);
            cell2 = new PdfPCell((preface4));
            cell2.setUseVariableBorders(true);
            cell2.setBorder(Rectangle.RIGHT | Rectangle.BOTTOM);
            cell2.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell2.setVerticalAlignment(Element.ALIGN_CENTER);
            tabla2.addCell(cell2);


            preface4 = new Paragraph(LABEL_NOT_FOUND, fontSmall);
            cell2 = new PdfPCell((preface4));
            cell2.setUseVariableBorders(true);
            cell2.setBorder(Rectangle.RIGHT | Rectangle.BOTTOM);
            cell2.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell2.setVerticalAlignment(Element.ALIGN_CENTER);
            tabla2.addCell(cell2);
            preface4 = new Paragraph(LABEL_NOT_FOUND, fontSmall);
            cell2 = new PdfPCell((preface4));
            cell2.setUseVariableBorders(true);
            cell2.setBorder(Rectangle.RIGHT | Rectangle.BOTTOM);
            cell2.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell2.setVerticalAlignment(Element.ALIGN_CENTER);
            tabla2.addCell(cell2);


        }


    }

    /*
 * Funcion para obtener el texto informativo de la transaccion
 */
    private static String getSaleText(RedCLSTransactionData transaction_response) {
        // Non-authorisation types print the result upper-cased. Authorisations print the denied or
        // authorised text depending on "DENEGADA". Brand "99" then replaces either with the sale
        // text plus the alipay string resource. For example, an authorisation with result
        // "AUTORIZADA" and brand "1" gives the authorised text.
        StringBuilder sale = new StringBuilder();

        if (!(transaction_response.getType().toLowerCase(Locale.getDefault()).equalsIgnoreCase("autorización") ||
                transaction_response.getType().toLowerCase(Locale.getDefault()).equalsIgnoreCase("autorizacion"))) {
            sale.append(transaction_response.getResult().toUpperCase(Locale.getDefault()));
        } else {
            String textoSaleAutorizada;
            if (transaction_response.getResult().equalsIgnoreCase("DENEGADA")) {
                textoSaleAutorizada = RedCLSMerchantConfigurationManager.context.getResources().getString(R.string.saleDenied);
            } else {
                textoSaleAutorizada = RedCLSMerchantConfigurationManager.context.getResources().getString(R.string.saleAuthorized);
            }
            sale.append(textoSaleAutorizada);
        }

        if (transaction_response.getCardBrand() != null && transaction_response.getCardBrand().equals("99")) {
            sale = new StringBuilder(RedCLSMerchantConfigurationManager.context.getResources().getString(R.string.sale) + " " + RedCLSMerchantConfigurationManager.context.getResources().getString(R.string.alipay));
        }

        return sale.toString();
    }

    /**
     * Maps known brand codes to scheme names and returns any other code unchanged, for example "5"
     * stays "5". A null code would throw in the switch, and the callers here check it with
     * isValidString first.
     */
    private static String getCardNameFromCode(String code) {
        switch (code) {
            case "1":
                return "VISA";
            case "2":
                return "MASTERCARD";
            case "6":
                return "DINERS";
            case "8":
                return "AMEX";
            case "9":
                return "JCB";
            case "22":
                return "CUP";
            case "99":
                return "ALIPAY";
            case "98":
                return "WECHAT";
            default:
                return code;
        }
    }
    /**
     * Adds the merchant name, city and a FUC and TPV row. The Boolean is unboxed, so a null
     * shortPrint throws. Only DocumentException is caught here; runtime failures such as a missing
     * ")" reach the calling builder's catch. The application context must be a MyApp.
     */
    private static void addMerchantData(Document document, Context context, RedCLSTerminalData terminalData, Boolean shortPrint) {
        try {
            MyApp aMy = (MyApp) context.getApplicationContext();

            if (isValidString(aMy.getMerchantName())) {
                Paragraph preface1 = new Paragraph(aMy.getMerchantName(), fontSmall);
                preface1.setAlignment(Paragraph.ALIGN_LEFT);
                preface1.setIndentationLeft(shortPrint ? -13 : 0);
                document.add(preface1);
            }
            if (isValidString(terminalData.getCity())) {
                Paragraph preface2 = new Paragraph(terminalData.getCity(), fontSmall);
                preface2.setAlignment(Paragraph.ALIGN_LEFT);
                preface2.setIndentationLeft(shortPrint ? -13 : 0);
                document.add(preface2);
            } else {
                //se intenta sacar la ciudad del merchantname
                if (terminalData.getMerchantName().contains("(")) {
                    String mName = terminalData.getMerchantName();
                    String ciudad = mName.substring(mName.indexOf('(') + 1);
                    ciudad = ciudad.substring(0, ciudad.indexOf(')'));
                    Paragraph preface2 = new Paragraph(ciudad, fontSmall);
                    preface2.setAlignment(Paragraph.ALIGN_LEFT);
                    preface2.setIndentationLeft(shortPrint ? -13 : 0);
                    document.add(preface2);
                }
            }
            PdfPTable table2 = new PdfPTable(2);
            PdfPCell cell2;
            table2.setTotalWidth(shortPrint ? 160 : 134);
            table2.setLockedWidth(true);
            // 54:46 widths give the FUC cell more room. With the 134-point long-print table that
            // is about 72.4 and 61.6 points.
            table2.setWidths(new float[]{54f, 46f});
            if (isValidString(terminalData.getFuc())) {
                Paragraph preface4 = new Paragraph("COMERCIO: " + terminalData.getFuc(), fontSmall);
                preface4.setIndentationLeft(shortPrint ? -13 : 0);
                cell2 = new PdfPCell((preface4));
                cell2.setBorder(Rectangle.NO_BORDER);
                cell2.setHorizontalAlignment(Element.ALIGN_LEFT);
                table2.addCell(cell2);
            }
            // The TPV cell prefers the serial number and falls back to the terminal number.
            if (isValidString(terminalData.getN_serie())) {
                Paragraph preface5 = new Paragraph("TPV: " + terminalData.getN_serie(), fontSmall);
                preface5.setIndentationLeft(shortPrint ? -13 : 0);
                cell2 = new PdfPCell((preface5));
                cell2.setBorder(Rectangle.NO_BORDER);
                cell2.setHorizontalAlignment(Element.ALIGN_RIGHT);
                table2.addCell(cell2);
            } else {
                Paragraph preface5 = new Paragraph("TPV: " + terminalData.getTerminal(), fontSmall);
                preface5.setIndentationLeft(shortPrint ? -13 : 0);
                cell2 = new PdfPCell((preface5));
                cell2.setBorder(Rectangle.NO_BORDER);
                cell2.setHorizontalAlignment(Element.ALIGN_RIGHT);
                table2.addCell(cell2);
            }
            document.add(table2);
        }catch (DocumentException e){
            Log.e("DocumentException", "cannot add merchant data", e);
        }
    }
}
