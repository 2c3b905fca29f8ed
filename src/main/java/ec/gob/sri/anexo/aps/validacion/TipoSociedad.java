/*
 * Lists company types with two-digit string codes from "01" to "10", which getTipoSociedad returns
 * in place of name() or ordinal().
 */
package ec.gob.sri.anexo.aps.validacion;

/**
 * Todos los identificadores del catalogo del tipo de sociedad.
 */
public enum TipoSociedad {
	SOCIEDADES_GENERAL("01"),
	SOCIEDADES_COTIZAN_ACCIONES("02"),
	FIDEICOMISOS("03"),
	INSTITUCIONES_SIN_LUCRO("04"),
	SECTOR_ECONOMICO("05"),
	SECTOR_FINANCIERO("06"),
	FONDOS_INVERSION("07"),
	SUCESION_INDIVISA("08"),	
	ADMINISTRADORA_Y_JUNTA_DE_AGUA("09"),
	FIDEICOMISOS_Y_SIMILARES_EXTRANJEROS("10");
	
	
	/**
	 * A string keeps the leading zero: SUCESION_INDIVISA yields "08", while its ordinal() is 7.
	 */
	private String value;

	TipoSociedad(String value) {
		this.value = value;
	}

	public String getTipoSociedad() {
		return value;
	}
}
