/*
 * Public string constants hold the exact XML element names that the APS annex validation compares
 * against, so each name is written once instead of as a repeated literal. They are grouped in
 * blocks: the report header, the shareholder list and each shareholder, shareholding participation
 * data, and beneficial-owner, tax residence and address details. Each value must match its element
 * character for character, case included, and changing a value changes which element is matched.
 */
package ec.gob.sri.anexo.aps.validacion;

/**
 * Clase que almacena las etiquetas xml que se validan en el preXml para validar el anexo APS
 *
 */
public class EtiquetasAPS {
	
	/**
	 * The header names that follow start with a capital letter, while "aps" and the nested names
	 * further down use lower camel case, so comparisons must keep the case as written.
	 */
	public static final String APS = "aps";
	public static final String TIPO_ID_INFORMANTE = "TipoIDInformante";
	public static final String ID_INFORMANTE = "IdInformante";
	public static final String TIPO_SOCIEDAD = "TipoSociedad";
	public static final String ANIO = "Anio";   
	public static final String MES = "Mes";
	public static final String PORCENTAJE_ACCIONARIO_NO_NEGOCIA_BOLSA = "PorcentajeAccionarioNoBolsa";
	public static final String CODIGO_OPERATIVO = "codigoOperativo";
	public static final String PORCENTAJE_ACCIONARIO_NEGOCIA_BOLSA = "PorcentajeAccionarioBolsa";
	public static final String ANTICIPADA = "Anticipada";
	public static final String TIPO_DECLARACION = "TipoDeclaracion";
	
	/**
	 * The list element and its item element differ only by a final "s", so using the wrong
	 * constant silently reaches the other level.
	 */
	public static final String ACCIONISTAS = "accionistas";
	public static final String ACCIONISTA = "accionista";	
	public static final String TIPO_SUJETO = "tipoSujeto";
	public static final String TIPO_IDENTIFICACION= "tipoIdentificacion";
	public static final String NUMERO_IDENTIFICACION = "numeroIdentificacion";
	public static final String NOMBRES_RAZONSOCIAL= "nombresRazonSocial";
	public static final String TIPO_SOCIEDAD_EXTRANJERA = "tipoSociedadExt";
	public static final String FIGURA_JURIDICAEXT = "figuraJuridicaExt";
	public static final String SOCIEDAD_PUBLICA_EXTRANJERA = "esSociedadPublicaExt";
	/**
	 * The value does not follow the constant name: matching is done on the literal "Menor10porc",
	 * not on anything derived from the identifier.
	 */
	public static final String PORCENTAJE_PARTICIPACION_EFECTIVA_MENOR = "Menor10porc";
	public static final String NEGOCIA_BOLSAVALORES = "negociaBolsaValores";
	public static final String PORCENTAJE_ACCIONARIO_NO_BOLSA_EXT = "porcentajeAccionarioNoBolsaExt";
	public static final String PORCENTAJE_ACCIONARIO_BOLSA_EXT = "porcentajeAccionarioBolsaExt";
	public static final String IDENTIFICACION_INFORMANTE_PADRE = "identificacionInformantePadre";

	public static final String INFO_PARTICIPACION_ACCIONARIA = "infoParticipacionAccionaria";
	public static final String CODIGO_NIVEL = "codigoNivel";
	public static final String TIPO_RELACIONADO_SOCIEDAD = "tipoRelacionadoSociedad";
	public static final String PORCENTAJE_PARTICIPACION= "porcentajeParticipacion";
	public static final String PARTE_RELACIONADA_INFORMANTE = "parteRelacionadaInformante";
	
	/**
	 * From here on the names belong to the beneficial-owner details: regime, personal names, the
	 * grounds for being a beneficiary, nationalities, residence and location.
	 */
	public static final String TIPO_REGIMEN_FISCAL = "tipoRegimenFiscal";
	public static final String BENEFICIARIO_FINAL = "esBeneficiarioFinal";
	public static final String PRIMER_NOMBRE = "primerNombre";
	public static final String SEGUNDO_NOMBRE= "segundoNombre";
	public static final String PRIMER_APELLIDO= "primerApellido";
	public static final String SEGUNDO_APELLIDO= "segundoApellido";
	public static final String FIGURA_JURIDICA_OTRO_EXT= "figuraJuridicaOtroExt";
	public static final String BENEFICIARIO_FINAL_POR_PROPIEDAD = "porPropiedad";
	public static final String PORCENTAJE_PROPIEDAD  = "porcentajePropiedad";
	public static final String BENEFICIARIO_FINAL_POR_OTROS_MOTIVOS = "porOtrosMotivos";
	/**
	 * As with other entries, the element name is the value "porOtrosRelacionados"; the longer
	 * constant name is only an identifier.
	 */
	public static final String OTROS_RELACIONADOS_AL_CONTROL_ENTIDAD = "porOtrosRelacionados";
	public static final String BENEFICIARIO_FINAL_POR_ADMINISTRACION= "porAdministracion";
	/**
	 * Up to three nationality elements are distinguished by the number spelled out in the name
	 * (Uno, Dos, Tres).
	 */
	public static final String NACIONALIDAD1 = "nacionalidadUno";
	public static final String NACIONALIDAD2 = "nacionalidadDos";
	public static final String NACIONALIDAD3 = "nacionalidadTres";
	public static final String RESIDENCIA_FISCAL = "residenciaFiscal";
	public static final String JURISDICCION = "jurisdiccion";
	public static final String DOMICILIO = "domicilio";
	public static final String PAIS = "pais";
	public static final String PROVINCIA = "provincia";
	public static final String CANTON = "canton";
	public static final String PARROQUIA= "parroquia";
	public static final String ESTADO = "estado";
	public static final String CIUDAD= "ciudad";
	public static final String CALLE = "calle";
	public static final String INTERSECCION= "interseccion";
	public static final String NUMERO = "numero";
	public static final String REFERENCIA_UBICACION= "referenciaUbicacion";
	public static final String CODIGOPOSTAL= "codigoPostal";
	public static final String TELEFONO = "telefono";
	public static final String CORREO = "correo";
	public static final String REFERENCIA = "referencia";
	public static final String UBICACION_RESIDENCIA_FISCAL = "ubicacionResidenciaFiscal";
	public static final String UBICACION_JURISDICCION = "ubicacionJurisdiccion";
	/**
	 * The value is "paisResidenciaFiscal", which differs from RESIDENCIA_FISCAL only by its "pais"
	 * prefix and capital R, so the two must not be swapped.
	 */
	public static final String PAIS_REGIMEN_FISCAL = "paisResidenciaFiscal";
	public static final String PAIS_PARAISO_FISCAL = "paisParaisoFiscal";
	public static final String PAIS_RELACIONADO_PARAISOFISCAL = "paisRelacionadoParaisoFiscal";
	public static final String PAIS_REGIMENFISCAL_PREFERENTE = "paisRegimenFiscalPreferente";
	public static final String DENOMINACION_REGIMEN_FISCAL_PREFERENTE = "denominacionRegimenFiscalPreferente";
	public static final String PAIS_RELACIONADO_OTRO_REGIMENFISCAL = "paisRelacionadoOtroRegimenFiscal";
	
}
