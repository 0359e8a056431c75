/*
 * Checks the default Bluetooth adapter and, when it exists but is off, asks through a two-button
 * dialog whether to turn it on. Accepting calls enable(). If that returns false, a second dialog
 * offers the system enable request. If it returns true, the system request is started anyway. A
 * device with no adapter gets a one-button notice instead, and an adapter that is already on shows
 * no dialog.
 */
package es.melvono.lorlavan.mPOS.movil.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import es.melvono.lorlavan.mPOS.movil.R;
import es.melvono.lorlavan.mPOS.movil.ui.customview.MyDialogFragment;
import es.melvono.lorlavan.mPOS.movil.ui.customview.dialogcallback.OnTwoButtonCallback;

public class ManageBuetooth {
	public static void checkBluetooth(final AppCompatActivity activity) {
		final BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {

			MyDialogFragment
					.instanceTwoButton(activity.getString(R.string.info), activity.getString(R.string.do_you_wish_to_activate_bluetooth), activity.getString(R.string.accept), activity.getString(R.string.not_now),
							new OnTwoButtonCallback() {

								@Override
								public void onBackPressed() {

								}

								@Override
								public void checkboxSelected(boolean selected) {
								}

								// The cancel, back and checkbox callbacks are empty, so those
								// choices start nothing.
								@Override
								public void buttonCancelPressed() {

								}

								@Override
								public void buttonAceptarPressed() {

									// enable() returns false when the adapter could not begin
									// turning on, which leads to the manual path.
									if (!mBluetoothAdapter.enable()) {

										MyDialogFragment.instanceTwoButton(activity.getString(R.string.info), "Bluetooth no se pudo activar, ¿Desea hacerlo manualmente?", activity.getString(R.string.accept), activity.getString(R.string.not_now),
												new OnTwoButtonCallback() {

													@Override
													public void onBackPressed() {
													}

													@Override
													public void checkboxSelected(boolean selected) {

													}

													@Override
													public void buttonCancelPressed() {

													}

													@Override
													public void buttonAceptarPressed() {
														Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
														// Both paths use request code 1, so the host
														// activity gets the outcome in onActivityResult
														// under that code.
														activity.startActivityForResult(enableBtIntent, 1);
													}
												}).show(activity);

									} else {
										Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
										activity.startActivityForResult(enableBtIntent, 1);
									}
								}
							}).show(activity);
		} else if (mBluetoothAdapter == null) {
			MyDialogFragment.instanceOneBoton("Su dispositivo no dispone de bluetooth", null)
					.show(activity.getSupportFragmentManager(), null);
		}

	}

}
