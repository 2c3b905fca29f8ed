/*
 * Pairs each related-party role with a two-digit string code, from "01" to "14", which getValor
 * returns.
 */
package ec.gob.sri.anexo.aps.validacion;

public enum TipoRelacionadoSociedad {	
	ACCIONISTA("01"),
	SOCIO("02"),
	PARTICIPE("03"),
	MIEMBRO_DE_DIRECTORIO("04"),
	ADMINISTRADOR("05"),
	CONSTITUYENTE("06"),
	BENEFICIARIO("07"),
	SOCIOFUNDADOR("08"),
	APODERADO("09"),
	TITULARES_DE_DERECHO("10"),
	PODER_DE_DECISION_O_CONTROL("11"),
	FIDUCIARIO("12"),
	PROTECTOR("13"),
	CONSTITUYENTE_ADHERENTE("14");
		
	/**
	 * A string keeps leading zeros such as "04".
	 */
	private String valor;
	
	TipoRelacionadoSociedad(String identificadorTipoRelacionado) {
		this.valor = identificadorTipoRelacionado;
	}
	
	public String getValor() {
		return this.valor;
	}

	
}
