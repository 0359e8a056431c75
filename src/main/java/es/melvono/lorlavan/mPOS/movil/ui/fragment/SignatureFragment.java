/*
 * Captures a handwritten signature drawn on a DrawView, stores it as a small JPEG in the app's
 * private files folder and sends its bytes to the payment platform through a SignatureTask. The
 * accept button first checks storage permissions, then runs savePicture and starts the task, whose
 * result comes back in onSignatureTaskFinished. State is shared through the ShoppingCart
 * singleton, which supplies the ticket and receives the final signature, and through a static
 * callback. Every exit path, whether accepted, empty, cancelled or rejected, ends by calling
 * onPaymentFinished with the paying type.
 */
package es.melvono.lorlavan.mPOS.movil.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import es.melvono.lorlavan.mPOS.movil.R;
import es.melvono.lorlavan.mPOS.movil.application.MyApp;
import es.melvono.lorlavan.mPOS.movil.model.ShoppingCart;
import es.melvono.lorlavan.mPOS.movil.task.SignatureTask;
import es.melvono.lorlavan.mPOS.movil.task.callback.SignatureTaskCallback;
import es.melvono.lorlavan.mPOS.movil.ui.customview.DrawView;
import es.melvono.lorlavan.mPOS.movil.ui.customview.MyDialogFragment;
import es.melvono.lorlavan.mPOS.movil.ui.customview.MyProgressDialog;
import es.melvono.lorlavan.mPOS.movil.ui.customview.dialogcallback.OnOneButtonCallback;
import es.melvono.lorlavan.mPOS.movil.ui.fragment.basefragment.BasePayingFragment;
import es.lorlavan.paysys.Operative.Managers.RedCLSSignatureResponse;
import es.lorlavan.paysys.Operative.Managers.RedCLSTerminalData;
import es.lorlavan.paysys.Operative.Managers.RedCLSTransactionData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SignatureFragment extends Fragment implements SignatureTaskCallback {

	public final String TAG = SignatureFragment.class.getName();

	private MyApp myApp = null;
	private RedCLSTerminalData terminalTPVPC = null;
	private DrawView drawView = null;
	private MyProgressDialog dialog = null;
	/**
	 * Bytes produced by the last savePicture call; onSignatureTaskFinished stores them in the cart
	 * once the platform accepts them.
	 */
	private byte[] signature = null;
	private int payingType = 0;
	private Context context = null;
	private RedCLSTransactionData ticket = null;
	private Button btn_cancelSignature = null;
	private LinearLayout linearDraw = null;

	/**
	 * Response code that, together with status 0, marks the signature as accepted.
	 */
	private static final String CORRECT_RESPONSE_CODE = "FRM000";

    private static int REQUEST_PERMISSION_SIGNATURE = 22;
    private static String[] perms = new String[] {
    		Manifest.permission.READ_EXTERNAL_STORAGE,
    		Manifest.permission.WRITE_EXTERNAL_STORAGE };

	/**
	 * Static, so it is shared by all instances and holds whatever the most recent newInstance call
	 * passed in.
	 */
	private static BasePayingFragment.BasePayingCallback activityCallback = null;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept for building the DrawView and finding the files directory; onAttach runs before
		// onCreateView.
		context = activity;
	}

	/**
	 * Obtiene una nueva instancia del fragmento.
	 * 
	 * @param payingMethod
	 *            tipo de operación que va a realizar.
	 * @return Devuelve una nueva instancia del fragmento.
	 */
	public static SignatureFragment newInstance(int payingMethod,
			BasePayingFragment.BasePayingCallback callback) {
		SignatureFragment frag = new SignatureFragment();
		Bundle b = new Bundle();
		// The same literal key is read back in onCreateView, so both strings must stay identical.
		b.putInt("es.melvono.lorlavan.mPOS.movil.ui.activity.payingactivity.PayingActivity.PAYMENT_TYPE", payingMethod);
		activityCallback = callback;

		frag.setArguments(b);
		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_signature, container,
				false);

		myApp = (MyApp) getActivity().getApplicationContext();
		payingType = getArguments().getInt(
				"es.melvono.lorlavan.mPOS.movil.ui.activity.payingactivity.PayingActivity.PAYMENT_TYPE");
		terminalTPVPC = myApp.getTerminalTPVPC();
		// The ticket's invoice number names the JPEG file written and later deleted.
		ticket = ShoppingCart.getInstance().getRedCLSTransactionData();
		dialog = new MyProgressDialog(getActivity(), null);

		linearDraw = (LinearLayout) view.findViewById(R.id.viewdraw);
		drawView = new DrawView(context);

		linearDraw.addView(drawView);
		// The drawing cache must be enabled here because savePicture reads the bitmap from it.
		drawView.setDrawingCacheEnabled(true);
		Button butAceptar = (Button) view
				.findViewById(R.id.button_signature_accept);
		butAceptar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
                if(askForPerms()){
                    requestPermissions(perms, REQUEST_PERMISSION_SIGNATURE);
                } else {
                    signature = savePicture();
                    // A blank pad is not sent: the cart signature is cleared and payment finishes,
                    // although a picture has already been saved.
                    if (drawView.getDrawSize() > 0) {
                        dialog.show();
                        new SignatureTask(signature, terminalTPVPC, ticket,
                                SignatureFragment.this).execute();
                    } else {
                        ShoppingCart.getInstance().setSignature(null);
                        activityCallback.onPaymentFinished(payingType);
                    }
                }
			}
		});

		Button butBorrar = (Button) view
				.findViewById(R.id.button_signature_delete);
		butBorrar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				drawView.limpiarPantalla();
			}
		});

		btn_cancelSignature = (Button) view
				.findViewById(R.id.button_signature_cancel);
		btn_cancelSignature.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancelling skips sending and leaves the cart with no signature.
				ShoppingCart.getInstance().setSignature(null);
				activityCallback.onPaymentFinished(payingType);
			}
		});

		return view;
	}

	/**
	 * Obtiene la imagen de la pantalla de las firma y la transforma en una
	 * imagen en formato JPEG, la cual se guardara en la memoria del dispositivo
	 * para, posteriormente, devolver su array de bytes con el contenido de la
	 * imagen.
	 * 
	 * @return Devuelve el array de bytes.
	 */
	private byte[] savePicture() {
        byte[] imagen = null;
		Bitmap bitmap = drawView.getDrawingCache(true);

		// Ratio of height to width, added to y on each step so that the scaled image keeps the
		// pad's proportions.
		float porcent = (float) bitmap.getHeight() / bitmap.getWidth();

		float x = 1;
		float y = 1;
		// Both sizes grow until either reaches 300. For a 600×300 pad the ratio is 0.5, so x stops
		// at 300 while y is 150.5, giving 300×150. For 300×600 the ratio is 2, so y passes 300 at
		// 301 while x is 151, giving 151×301.
		do {
			x += 1;
			y += porcent;
		} while (y < 300 && x < 300);

		Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) x,
				(int) y, true);

		File f = context.getFilesDir();
		String carpetaPaySys = f.getPath() + "/PaySys";

		File dir = new File(carpetaPaySys);
		if (!dir.exists())
			dir.mkdir();

		// The file is named after the invoice, so a later signature for the same invoice
		// overwrites it.
		f = new File(f, "/PaySys/" + ticket.getInvoice() + ".jpg");
		FileOutputStream ostream;
		try {
			ostream = new FileOutputStream(f);
			// JPEG quality 10 keeps the payload small at the cost of image detail.
			scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 10, ostream);
			ostream.flush();
			ostream.close();
		} catch (FileNotFoundException e) {
			Log.e(TAG, e.getMessage());
		} catch (IOException e) {
			Log.e(TAG, e.getLocalizedMessage());
		}

		// The file just written is read back to get the compressed bytes that are sent.
		FileInputStream inputStream = null;
		try {
			inputStream = new FileInputStream(f);
		} catch (FileNotFoundException e1) {
			Log.e(TAG, e1.getMessage());
		}

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int bytes = 0;
		try {
			// Copies in 1 KB chunks until read returns -1 at end of file.
			while (true) {
				if ((bytes = inputStream.read(buffer)) == -1)
					break;
				bos.write(buffer, 0, bytes);
				Log.w(TAG, "read " + bytes + " bytes,");
			}
		} catch (Exception e) {
			Log.e(TAG, e.getLocalizedMessage());
		}

		try {
			inputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		imagen = bos.toByteArray();
		return imagen;
	}

    private boolean askForPerms(){
        // checkPermission returns 0 for granted, so this is true when either storage permission is
        // missing and the device runs API 23 or later, where runtime requests apply.
        return ( getActivity().getPackageManager().checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, getActivity().getPackageName()) != 0 || getActivity().getPackageManager().checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, getActivity().getPackageName()) != 0  ) && Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
    }

	@Override
	public void onSignatureTaskFinished(RedCLSSignatureResponse response) {
		dialog.dismiss();
		// A null response code counts as failure, as does any status other than 0.
		if ((response.getStatus() == 0 && response.getResponseCode() != null && response
				.getResponseCode().equals(CORRECT_RESPONSE_CODE))) {
			try {
				File f = context.getFilesDir();
				f = new File(f, "/PaySys/" + ticket.getInvoice() + ".jpg");
				// The temporary JPEG is removed only on success and stays on disk after a
				// rejection.
				f.delete();
				ShoppingCart.getInstance().setSignature(signature);
				activityCallback.onPaymentFinished(payingType);

			} catch (Exception e) {
				Log.e(TAG, e.getMessage() != null ? e.getMessage() : "");
			}

		} else {
			// On rejection, dismissing the dialog in either way still finishes the payment, with
			// the cart signature left as it was.
			MyDialogFragment.instanceOneBoton(
					getString(R.string.info),
					getResources().getString(R.string.signatureError),
					null,
					new OnOneButtonCallback() {

						@Override
						public void onBackPressed() {
							activityCallback.onPaymentFinished(payingType);
						}

						@Override
						public void buttonAceptarPressed() {
							activityCallback.onPaymentFinished(payingType);
						}
					}).show(getFragmentManager(), null);

		}
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, so the grant state of the second requested permission
        // does not affect this branch.
        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            signature = savePicture();
            if (drawView.getDrawSize() > 0) {
                Log.i("Tama\u00f1o firma ", drawView.getDrawSize()+"");
                dialog.show();
                new SignatureTask(signature, terminalTPVPC, ticket, this).execute();
            } else {
                Log.w("Error envio firma", "se imprime recuadro");
                ShoppingCart.getInstance().setSignature(null);
                activityCallback.onPaymentFinished(payingType);
            }
        }
        else {
            // A denial asks again straight away and does not continue until permission is granted.
            requestPermissions(perms, REQUEST_PERMISSION_SIGNATURE);
        }
    }
}
