/*
 * Collects device and app details at construction and lets callers add fuc, terminal, type and
 * contact text. getPetition serialises the whole object with Gson into a message, signs it by
 * hashing that text together with the app license, and returns a second JSON that wraps the
 * message and its signature.
 */
package es.lorlavan.paysys.clientServicesSSM.logintransparente;

import android.content.Context;
import android.os.Build;

import com.google.gson.Gson;

import es.lorlavan.paysys.Operative.RedCLSConfigurationLibrary;
import es.lorlavan.paysys.clientServicesSSM.RedCLSClientServicesSSMUtils;
import es.lorlavan.paysys.clientServicesSSM.logintransparente.data.PetitionData;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;

public class RedCLSLoginTransSolicitudAccesoData implements Serializable {

	private static final long serialVersionUID = 3538163757980682577L;

	private String telefono;
	private String correo;
	private String descripcion;

	private String fuc;
	/**
	 * Both stay -1 until setTerminal or setTipo is called, and are serialised as -1 otherwise.
	 */
	private int terminal = -1;
	private int tipo = -1;

	private String idDisp;
	private String marca;
	private String modelo;
	private String bundle;
	private String versionLib;
	private String versionApp;
	private String so;
	/**
	 * Creation time in milliseconds, so a petition built later still carries the construction
	 * time.
	 */
	private long timestamp;

	public RedCLSLoginTransSolicitudAccesoData(Context context) {
		setIdDisp(RedCLSClientServicesSSMUtils.getUniqueDispotiveIdentifier(context));

		// Manufacturer and model pass through convertToUTF8 before they are stored.
		this.marca = convertToUTF8(Build.MANUFACTURER);

		this.modelo = convertToUTF8(Build.MODEL);

		this.bundle = context.getPackageName();

		this.versionApp = RedCLSClientServicesSSMUtils.getVerApp(context);

		this.versionLib = RedCLSConfigurationLibrary.getVerSdk();

		this.timestamp = System.currentTimeMillis();

		setSO();
	}

	/**
	 * Takes the ISO-8859-1 bytes of the string and decodes them as UTF-8, which repairs text whose
	 * UTF-8 bytes had been read as Latin-1: "Ã©" becomes "é". Characters outside Latin-1 turn into
	 * '?' first, and a null argument throws NullPointerException.
	 */
	private String convertToUTF8(String string) {
		return new String(string.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
	}

	private String getMarca() {
		return marca;
	}

	private String getModelo() {
		return modelo;
	}

	private void setIdDisp(String solicitudAcceso) {
		this.idDisp = solicitudAcceso;
	}

	private void setSO() {
		this.so = "Android";
	}

	public String getBundle() {
		return bundle;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public String getFuc() {
		return fuc;
	}

	public String getIdDisp() {
		return idDisp;
	}

	public String getPetition() {

		Gson gson = new Gson();
		// By default Gson writes every non-static instance field and skips null ones, so an unset
		// correo or telefono is left out and serialVersionUID is never included.
		String petition = gson.toJson(this);
		String firma = "";
		PetitionData petitionData = new PetitionData();

		try {
			// The signature covers the exact JSON text followed by the license. If hashing throws,
			// firma stays empty and the petition is still returned.
			firma = CifradoUtil.sha256(petition + RedCLSConfigurationLibrary.getAppLicense());
		} catch (Exception e) {
			e.printStackTrace();
		}

		petitionData.setMensaje(petition);
		petitionData.setFirma(firma);

		return gson.toJson(petitionData);
	}

	public String getSO() {
		return so;
	}

	public int getTerminal() {
		return terminal;
	}

	public int getTipo() {
		return tipo;
	}

	public String getVersionApp() {
		return versionApp;
	}

	public String getVersionLib() {
		return versionLib;
	}

	public void setCorreo(String correo) {
		this.correo = correo;
	}

	public void setDescripcion(String descripcion) {
		// The value goes through convertToUTF8, so passing null throws here.
		this.descripcion = convertToUTF8(descripcion);
	}

	public void setFuc(String fuc) {
		this.fuc = fuc;
	}

	public void setTelefono(String telefono) {
		this.telefono = telefono;
	}

	public void setTerminal(int terminal) {
		this.terminal = terminal;
	}

	public void setTipo(int tipo) {
		this.tipo = tipo;
	}

	@Override
	public String toString() {
		return "RedCLSLoginTransSolicitudAccesoData{" +
				"fuc='" + this.getFuc() + '\'' +
				", terminal=" + this.getTerminal() +
				", tipo=" + this.getTipo() +
				", idDisp='" + this.getIdDisp() + '\'' +
				", marca='" + this.getMarca() + '\'' +
				", modelo='" + this.getModelo() + '\'' +
				", bundle='" + this.getBundle() + '\'' +
				", versionLib='" + this.getVersionLib() + '\'' +
				", versionApp='" + this.versionApp + '\'' +
				", so='" + this.so + '\'' +
				", correo='" + this.correo + '\'' +
				", telefono='" + this.telefono + '\'' +
				", descripcion='" + this.descripcion + '\'' +
				", correo=" + this.correo +
				", telefono=" + this.telefono +
				", timestamp=" + this.timestamp +
				'}';
	}
}
