package ec.gob.sri.anexo.aps.validacion;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p>
 * Clase para la verificación y comprobación de caracteres repetidos o secuenciales.
 *
 */
public class UtilitarioCaracteresRepetidosYSecuencias {

	private String cadenaAValidar;
	
	public UtilitarioCaracteresRepetidosYSecuencias(String cadenaAValidar) {
		super();
		this.cadenaAValidar = cadenaAValidar;
	}

	/**
	 * Verifica si existen caracteres repetidos en la cadena.
	 * @return true si hay caracteres repetidos
	 */
	public boolean existenCaracteresRepetidos() {
		Pattern pattern = Pattern.compile("(.)\\1{3,}");
		Matcher matcher = pattern.matcher(cadenaAValidar);
		return matcher.find();
	}

	/**
	 * Verifica si existen digitos secuenciales en la cadena.
	 * @return true si existen digitos secuenciales
	 */
	public boolean existenDigitosSecuenciales() {
		Pattern pattern = Pattern.compile("0123|1234|2345|3456|4567|5678|6789");
		Matcher matcher = pattern.matcher(cadenaAValidar);
		return matcher.find();
	}

	/**
	 * Verifica si existen digitos numericos dentro de la cadena
	 * 
	 * @return true si existe al menos un digito numerico dentro de la cadena
	 */
	public boolean existenDigitos() {
		Pattern pattern = Pattern.compile("[0-9]");
		Matcher matcher = pattern.matcher(cadenaAValidar);
		return matcher.find();
	}

	/**
	 * Valida si la cadena contiene caracteres repetidos y secuenciales.
	 * 
	 * @return true si es valida caso contrario retorna falso.
	 */
	public boolean validar() {
		boolean existenRepetidosOSecuenciales;

		if (existenDigitos()) {
			existenRepetidosOSecuenciales = existenCaracteresRepetidos() || existenDigitosSecuenciales();
		} else {
			existenRepetidosOSecuenciales = existenCaracteresRepetidos();
		}

		return !existenRepetidosOSecuenciales;
	}

	/**
	 * Obtiene la cadena a validar.
	 * 
	 * @return la cadena.
	 */
	public String getCadenaAValidar() {
		return cadenaAValidar;
	}

	/**
	 * Modifica la cadena que se va a usar como fuente de validación.
	 * 
	 * @param cadenaAValidar
	 */
	public void setCadenaAValidar(String cadenaAValidar) {
		this.cadenaAValidar = cadenaAValidar;
	}

}
