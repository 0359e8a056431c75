/*
 * Shows a terms-and-conditions PDF and can let the user accept it. onCreate reads the PDF URL,
 * session, merchant list and login objects from the launching intent and starts DownloadTyCTask,
 * which reports the file back through onTyCDownloaded. The file's bytes go to getImagesTask, which
 * renders every page to a PNG, embeds each page as a base64 image in one HTML string and loads
 * that string into the WebView, while iText extracts the page text for the WebView's content
 * description. The accept button runs TYCAcceptTerms with the handler, and a response with code 0
 * closes the screen.
 */
package es.melvono.lorlavan.mPOS.movil.ui.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager.LayoutParams;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.sun.pdfview.PDFFile;
import com.sun.pdfview.PDFImage;
import com.sun.pdfview.PDFPage;
import com.sun.pdfview.PDFPaint;

import es.melvono.lorlavan.mPOS.movil.R;
import es.melvono.lorlavan.mPOS.movil.application.MyApp;
import es.melvono.lorlavan.mPOS.movil.task.DownloadTyCTask;
import es.melvono.lorlavan.mPOS.movil.task.TYCAcceptTerms;
import es.melvono.lorlavan.mPOS.movil.ui.customview.MyDialogFragment;
import es.melvono.lorlavan.mPOS.movil.ui.customview.MyProgressDialog;
import es.melvono.lorlavan.mPOS.movil.ui.customview.dialogcallback.OnOneButtonCallback;
import es.melvono.lorlavan.mPOS.movil.utils.TyCCallback;
import es.lorlavan.paysys.Operative.DTO.RedCLSLoginData;
import es.lorlavan.paysys.clientServicesSSM.RedCLSLoginDataResponse;
import es.lorlavan.paysys.clientServicesSSM.RedCLSLoginSsmResponse;
import es.lorlavan.paysys.clientServicesSSM.termsandcond.RedCLSTermsAndCondAcceptPetitionData;
import es.lorlavan.paysys.clientServicesSSM.termsandcond.RedCLSTermsAndCondAcceptPetitionResponse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.util.List;

import net.sf.andpdf.nio.ByteBuffer;
import net.sf.andpdf.refs.HardReference;

public class LegalActivity extends BaseActionBarActivity implements TyCCallback{
	
	private WebView wv;
	/**
	 * Set only from the intent extras; when it is null, onCreate starts no download.
	 */
	private String termsURL;
	private String session;
	private Button acceptTermsBtn;
	/**
	 * Sent unchanged in the acceptance request, together with the user from loginData.
	 */
	private List<String> merchantsToAccept;

    RedCLSLoginData loginData;
    RedCLSLoginSsmResponse loginSsmResponse;

	/**
	 * Decides whether the accept button appears once content is shown, either the rendered PDF or
	 * the fallback legal text; the button stays hidden until then.
	 */
	private boolean showAcceptButton;

    /**
     * Handles the outcome of the acceptance request. msg.obj is cast to the response type, so any
     * other object would throw. Code 0 closes the screen with the slide animation, any other code
     * shows its description as a long toast if it has one, and a null result does nothing.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(final Message msg) {
            final RedCLSTermsAndCondAcceptPetitionResponse result = (RedCLSTermsAndCondAcceptPetitionResponse) msg.obj;
            if (result != null && result.getCode() == 0) {
                LegalActivity.this.finish();
                overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
            } else if (result != null && result.getDescription() != null) {
                Toast.makeText(LegalActivity.this, result.getDescription(), Toast.LENGTH_LONG).show();
            }
            // Returning false lets the Handler's own handleMessage run as well, and that method is
            // not overridden here.
            return false;
        }
    });
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_legal);
		
		// Marks the window secure, so the system blocks screenshots and screen recording of the
		// terms.
		this.getWindow().setFlags(LayoutParams.FLAG_SECURE,
				LayoutParams.FLAG_SECURE);
		
		final MyApp app=(MyApp)getApplication();
		final Toolbar legalToolbar = (Toolbar) findViewById(R.id.tool_bar);
		setSupportActionBar(legalToolbar);
		
		setSupportActionBar(legalToolbar);
		if(getSupportActionBar()!=null) {
			getSupportActionBar().setDisplayShowTitleEnabled(false);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setHomeActionContentDescription(getResources().getString(R.string.backContentDescripción));
		}
		// Replace the title.
		TextView toolbarTitle = (TextView) legalToolbar.findViewById(R.id.title);
		toolbarTitle.setText(getString(R.string.legal_conditions));
		
		if (getIntent()!=null && getIntent().getExtras()!=null) {
			Bundle extras = getIntent().getExtras();
			termsURL = extras.getString("PDFURL");
			merchantsToAccept= extras.getStringArrayList("MERCHANTS");
			session= extras.getString("SESION");

            loginData= extras.getParcelable("LOGINDATA");
            loginSsmResponse= extras.getParcelable("LOGINRESPONSE");

            showAcceptButton= extras.getBoolean("SHOWACCEPT");
			
			// Without a URL nothing is downloaded on this path, so the WebView stays empty and the
			// button stays hidden.
			if (termsURL != null)
				new DownloadTyCTask(this, termsURL, session,this).execute();
		}

		
		
		//Imagenes pdf
		PDFImage.sShowImages = true; 
		// These renderer switches are static, so they hold for every later render in the process.
		PDFPaint.s_doAntiAlias = true;
		HardReference.sKeepCaches = true;
		wv = (WebView) findViewById(R.id.webView1);
		
		
	    ViewTreeObserver vto = wv.getViewTreeObserver(); 
	    vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
	        @SuppressWarnings("deprecation")
			@Override 
	        public void onGlobalLayout() { 
	            // The listener removes itself on the first layout pass and does nothing else.
	            wv.getViewTreeObserver().removeGlobalOnLayoutListener(this); 
	        } 
	    });

        // Overview mode and a wide viewport make the WebView honour the viewport meta tag that
        // getImagesTask writes.
        if (!wv.getSettings().getLoadWithOverviewMode()) {
            wv.getSettings().setLoadWithOverviewMode(true);
        }
        if (!wv.getSettings().getUseWideViewPort()) {
            wv.getSettings().setUseWideViewPort(true);
        }
        wv.getSettings().setSupportZoom(true);
        wv.getSettings().setBuiltInZoomControls(true);
        wv.setAccessibilityDelegate(new View.AccessibilityDelegate());
        
        
		acceptTermsBtn = (Button) findViewById(R.id.acceptConditionsBtn);
		// Hidden until content has loaded; updateWBItems or the fallback branch of onTyCDownloaded
		// may show it.
		acceptTermsBtn.setVisibility(View.GONE);
		acceptTermsBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				RedCLSLoginDataResponse redCLSLoginDataResponse = new RedCLSLoginDataResponse(loginData, loginSsmResponse);
				// Relies on LOGINDATA and LOGINRESPONSE having been passed as extras; if either is
				// missing, getUser or getVersionTYC throws.
				RedCLSTermsAndCondAcceptPetitionData redCLSTermsAndCondAcceptData = new RedCLSTermsAndCondAcceptPetitionData(merchantsToAccept,loginData.getUser(),loginSsmResponse.getVersionTYC());

				TYCAcceptTerms task=new TYCAcceptTerms(LegalActivity.this,redCLSTermsAndCondAcceptData,redCLSLoginDataResponse,handler);			
				task.execute();
			}
		});			
			
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		final MyApp app=(MyApp)getApplication(); 
		// Registers this screen as the application's current activity each time it returns to the
		// foreground.
		app.setCurrentActivity(this);
	}

	
	   @Override
	    public boolean onOptionsItemSelected(final MenuItem item) {
	        switch (item.getItemId()) {
	            case android.R.id.home:
	                // The toolbar home arrow closes the screen with the same slide animation as
	                // the back button.
	                finish();
	                overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
	                break;
	        }
	        return super.onOptionsItemSelected(item);
	    }
	   
	   @Override
		public void onBackPressed() {
			super.onBackPressed();
		  	// The animation is set after super.onBackPressed so that it replaces the default exit
		  	// transition.
		  	overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
		}

	@Override
	public void onTyCDownloaded(File pdfFile) {
		// An existing file is read whole into memory and rendered. A null or missing file falls
		// back to the built-in legal text.
		if (pdfFile != null && pdfFile.exists())
			try 
			{
				final RandomAccessFile raf = new RandomAccessFile(pdfFile, "r");
				// The length is cast to int, so the whole file must fit in one array. Any read
				// failure is caught and ignored, which leaves the WebView empty and the button
				// hidden.
				final byte[] data = new byte[(int) raf.length()];
			    raf.readFully(data);

			    pdfLoadImages(data);
			} catch (Exception e) {
			}
		else
		{
			acceptTermsBtn.setVisibility(this.showAcceptButton ? View.VISIBLE : View.GONE);
			// The fallback HTML comes from a string resource, not from the download.
			wv.loadDataWithBaseURL("", this.getResources().getString(R.string.legal), "text/html", "UTF-8", "");
		}
	}

	/**
	 * Called from getImagesTask.onPostExecute with the HTML it built (null if rendering failed)
	 * and the original PDF bytes.
	 */
	public void updateWBItems(final String encodedImage,final byte[] pdfImage) 
	{ 
		acceptTermsBtn.setVisibility(this.showAcceptButton ? View.VISIBLE : View.GONE);
		wv.loadDataWithBaseURL("",encodedImage, "text/html", "UTF-8", "");

        // The extracted text becomes the content description, so screen readers get words the page
        // images cannot give them.
        final String stringPdf = getTextFromPDF(pdfImage); 
        wv.setContentDescription(stringPdf);
    }

	/**
	 * iText numbers pages from 1, hence i + 1. Each page is trimmed and followed by a newline, so
	 * two pages reading "A" and "B" give "A\nB\n". Any failure returns "" and drops text already
	 * extracted.
	 */
	public String getTextFromPDF(byte[] data) {
		String out = "";
		try {
			PdfReader reader = new PdfReader(data);
			int number = reader.getNumberOfPages();
			for (int i = 0; i < number; i++) {
				String actual = "";
				actual = PdfTextExtractor.getTextFromPage(reader, i + 1).trim();
				out = out + actual + "\n";
			}
			reader.close();
		} catch (final Exception exc) {
			System.out.println(exc);
			return "";
		}
		return out;
	}

	private void pdfLoadImages(final byte[] data) {
        try {

            // The task keeps its own reference to the bytes. System.gc after starting it only
            // requests a collection.
            final getImagesTask task = new getImagesTask(this, data);
            task.execute();
            System.gc();
        } catch (final Exception ex) {
            Log.d("error", ex.toString());
        }
	}
	
    /**
     * Holds the activity through a WeakReference, so the running task does not keep the activity
     * itself reachable.
     */
    private static class getImagesTask extends AsyncTask<Void, Void, String> {

    	MyProgressDialog progressDialog;
        byte[] data;
        private WeakReference<LegalActivity> activityReference;
        

        getImagesTask(final LegalActivity  context, byte[] data) {
        	this.data=data;
            this.activityReference = new WeakReference<LegalActivity>(context);
        }

        protected void onPreExecute() {
            super.onPreExecute();
            this.progressDialog = new MyProgressDialog(this.activityReference.get(), this.activityReference.get().getString(R.string.loadingTYC),false);
            this.progressDialog.show();
        }

        protected String doInBackground(final Void... params) {
            String bodyHtmlString = null;
            ByteBuffer onBuffer = null;
            try {
                onBuffer = ByteBuffer.NEW(this.data);
                final PDFFile pdff = new PDFFile(onBuffer);
                // Page 1 is rendered apart from the others because its image is written together
                // with the opening body tag. The loop below handles pages 2 onward.
                final PDFPage pdfpage = pdff.getPage(1, true);
                final DisplayMetrics metrics = new DisplayMetrics();
                this.activityReference.get().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                // Each page is rendered at its own size in PDF points, so an A4 page gives a
                // bitmap of about 595 by 842 pixels.
                final int widtha = (int) pdfpage.getWidth();
                final int heighta = (int) pdfpage.getHeight();

                
                final Bitmap bitmap = pdfpage.getImage(widtha, heighta, null, true, true);

                final ByteArrayOutputStream bos = new ByteArrayOutputStream();

                // PNG is lossless, so Android ignores the quality value of 100 for this format.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                byte[] buffer = bos.toByteArray();
                // Resetting the stream lets each page reuse it without carrying over the previous
                // page's bytes.
                bos.reset();

                String imagenBase64 = Base64.encodeToString(buffer, Base64.DEFAULT);
                StringBuilder sb = new StringBuilder("<!DOCTYPE html><html>");
                
                //Indicar que la página se muestra a tamaño 55%
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					
					// Sets the initial scale to 55% with zooming allowed, and only on KitKat and
					// later. Older versions get no head element.
					sb.append("<head><meta name='viewport' content='target-densitydpi=device-dpi,initial-scale=0.55,minimum-scale=0.55,user-scalable=yes'/></head>");
				}                
                
                sb.append("<body ");
                sb.append("style= text-align: center; ");
                sb.append("bgcolor=#b4b4b4><img src=\"data:image/png;base64,");
                sb.append(imagenBase64);
                sb.append("\" hspace=10 vspace=1><br>");

                // Pages 2 to getNumPages are appended as further images. A one-page PDF skips the
                // loop.
                for (int x = 2; x <= pdff.getNumPages(); x++) {
                    final PDFPage pdf = pdff.getPage(x, true);
                    final int width = (int) pdf.getWidth();
                    final int height = (int) pdf.getHeight();
                    final Bitmap finalBitmap = pdf.getImage(width, height, null, true, true);
                    finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                    buffer = bos.toByteArray();
                    bos.reset();

                    imagenBase64 = Base64.encodeToString(buffer, Base64.DEFAULT);
                    sb.append("<img src=\"data:image/png;base64,");
                    sb.append(imagenBase64);
                    sb.append("\" hspace=10 vspace=1><br>");
                }
                bos.close();
                sb.append("</body></html>");
                // If any page throws, control skips this line and the method returns null instead
                // of partial HTML.
                bodyHtmlString = sb.toString();
            } catch (final Exception ex) {
                Log.d("error", ex.toString());
            }
            return bodyHtmlString;
        }

        @Override
        protected void onPostExecute(final String result) {
            super.onPostExecute(result);
            // The dialog is dismissed before the activity receives the HTML and the original bytes
            // for text extraction.
            this.progressDialog.dismiss();
            activityReference.get().updateWBItems (result,data);

        }
    }
    
    private void permissionRejected()
    {  
    	// Explains why the storage permission is needed. Pressing the button asks again with the
    	// same request code, so a denial can be followed by repeated requests.
    	MyDialogFragment myDialog = MyDialogFragment.instanceOneBoton(getString(R.string.info),getString(R.string.TYCDownloadRequestPermisionRejected) , null, new OnOneButtonCallback() {
			
			@Override
			public void onBackPressed() {
				 
			}
			
			@Override
			public void buttonAceptarPressed() {
				ActivityCompat.requestPermissions(LegalActivity.this, perms, permsRequestCode);
				
			}
		});
    	myDialog.show(getSupportFragmentManager(), null);
    }

	
	
    /**
     * Must stay equal to the literal 200 that onRequestPermissionsResult checks, or grants would
     * be ignored.
     */
    int permsRequestCode = 200;
    String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        switch(requestCode){
            case 200:
               
                // A grant restarts the download. A denial, or an empty result from a cancelled
                // request, shows the explanation dialog again.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                	
                	 new DownloadTyCTask(this, termsURL, session,this).execute();
                }
                else
                	permissionRejected();
                return;
        }

    }
}
