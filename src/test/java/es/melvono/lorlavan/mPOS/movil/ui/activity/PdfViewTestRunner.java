package es.melvono.lorlavan.mPOS.movil.ui.activity;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric's runner, with the PDF renderer that LegalActivity draws the terms with
 * (com.sun.pdfview, the stand-in in stubs/lib) loaded in the sandbox beside the app. Robolectric
 * leaves every com.sun. class to the JVM's own class loader, where that renderer's Android types
 * (Bitmap, the app's ByteBuffer) are not the app's and the pages cannot be drawn.
 */
public class PdfViewTestRunner extends RobolectricTestRunner {

    private static final String PDF_VIEW = "com.sun.pdfview.";

    public PdfViewTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // The package is also instrumented, which keeps this sandbox apart from the plain ones.
        return new Acquiring(new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .addInstrumentedPackage(PDF_VIEW));
    }

    private static final class Acquiring extends InstrumentationConfiguration {

        Acquiring(Builder b) {
            super(b.classNameTranslations, b.interceptedMethods, b.instrumentedPackages, b.instrumentedClasses,
                    b.classesToNotAcquire, b.packagesToNotAcquire, b.classesToNotInstrument, b.packagesToNotInstrument,
                    b.classesToNotInstrumentRegex);
        }

        @Override
        public boolean shouldAcquire(String name) {
            return name.startsWith(PDF_VIEW) || super.shouldAcquire(name);
        }
    }
}
