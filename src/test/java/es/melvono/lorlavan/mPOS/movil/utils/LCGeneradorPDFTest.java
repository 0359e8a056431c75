package es.melvono.lorlavan.mPOS.movil.utils;

import static org.junit.Assert.assertTrue;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import es.lorlavan.paysys.Operative.Managers.ReceiptFixtures;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LCGeneradorPDFTest {

    @Test
    public void paymentReceiptHoldsAmountAndAuthorisation() throws Exception {
        File pdf = LCGeneradorPDF.createPDF(RuntimeEnvironment.getApplication(), ReceiptFixtures.terminal(),
                ReceiptFixtures.authorisedCardPayment(12.34, "A1B2C3"), null, false);

        PdfReader reader = new PdfReader(Files.readAllBytes(pdf.toPath()));
        String text = PdfTextExtractor.getTextFromPage(reader, 1);
        reader.close();

        assertTrue(text, text.contains("12.34 EUR"));
        assertTrue(text, text.contains("Aut: A1B2C3"));
    }
}
