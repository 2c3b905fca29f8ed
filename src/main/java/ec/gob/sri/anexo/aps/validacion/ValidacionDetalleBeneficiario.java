/*
 * Validates the final-beneficiary section of an annex in two stages: a section-level check that
 * ties the presence of beneficiary details to whether the period is from 2024 onward, and a
 * per-beneficiary pass over grouped attribute rows. In the per-beneficiary pass, each group's rows
 * are flattened into one shared name-to-value map, and the identification and field rules read
 * that map and append messages to a summary object. The summary is flushed to the error context
 * under a heading that carries the identification number, and the map is cleared before the next
 * group. Rule failures become error messages rather than exceptions. An exceeded-errors exception
 * from the context propagates unchanged, and any other exception is wrapped in a runtime
 * exception.
 */
package ec.gob.sri.anexo.aps.validacion;

import ec.gob.sri.anexo.aps.validacion.excepciones.ValidacionAPSRuntimeException;
import ec.gob.sri.anexo.exceptions.ExcepcionErroresExcedidos;
import ec.gob.sri.anexo.prepersistencia.modelo.RigTmpArchivoDetalle;
import ec.gob.sri.anexo.validacion.modelo.ContextoErrores;
import ec.gob.sri.anexo.validacion.modelo.ErrorDetalleAnexoValidacion;
import ec.gob.sri.anexo.validacion.modelo.ErrorValidacion;
import ec.gob.sri.anexo.validacion.modelo.ErrorValidacion.Severidad;
import ec.gob.sri.anexo.validacion.reglas.ValidacionesGlobales;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

public class ValidacionDetalleBeneficiario {
	private static final Logger LOGGER = Logger.getLogger(ValidacionDetalleBeneficiario.class);
	/**
	 * Ecuador's country code is compared with residenciaFiscal. It decides whether jurisdiccion
	 * and ciudad must be NA and whether provincia, canton and parroquia are looked up or must be
	 * NA.
	 */
	private static final String CODIGO_PAIS_ECUADOR = "593";

	/**
	 * Establecer reglas de validación a seccion entera.
	 * 
	 * @param ctxErrores
	 * @param hashNumeroDetallesTotal
	 * @param esPeriodoDesde2024
	 * @return TRUE no hay errores, FALSE existen errores.
	 * @throws ExcepcionErroresExcedidos
	 */
	public boolean validarSeccionBeneficiarios(ContextoErrores ctxErrores, long hashNumeroDetallesTotal,
			boolean esPeriodoDesde2024) throws ExcepcionErroresExcedidos {

		// From 2024 on, the section may not be empty: with the flag true and a count of 0, one
		// error is recorded and false is returned.
		if (esPeriodoDesde2024 && hashNumeroDetallesTotal == 0) {
			// Se genera el error en la sección
			ErrorDetalleAnexoValidacion resumenErr = new ErrorDetalleAnexoValidacion();
			resumenErr.getListaErrores().add(new ErrorValidacion(
					"Estimado Contribuyente, debe reportar al menos un beneficiario final.", Severidad.ERROR));
			// The context may throw ExcepcionErroresExcedidos here, which leaves this method
			// without returning a value.
			ctxErrores.addErrorDetalleAnexoValidacion(resumenErr,
					"--> LA SECCION BENEFICIARIO FINAL PRESENTA LOS SIGUIENTES ERRORES:");
			return false;
		}

		// Before 2024 the section must be empty, so any nonzero count, e.g. 3, is rejected. This
		// case cannot overlap the one above because the flag differs, so at most one error is ever
		// recorded.
		if (!esPeriodoDesde2024 && hashNumeroDetallesTotal != 0) {
			ErrorDetalleAnexoValidacion resumenErr = new ErrorDetalleAnexoValidacion();
			resumenErr.getListaErrores()
					.add(new ErrorValidacion("Estimado Contribuyente, la sección de beneficiario final no se puede "
							+ "reportar para un periodo anterior.", Severidad.ERROR));
			ctxErrores.addErrorDetalleAnexoValidacion(resumenErr,
					"--> LA SECCION BENEFICIARIO FINAL PRESENTA LOS SIGUIENTES ERRORES:");
			return false;
		}

		// Retorna true, sin errores.
		return true;
	}

	/**
	 * Validar los detalle de los beneficiarios.
	 * 
	 * @param ctxErrores
	 * @param detallesPorNivel
	 * @param source
	 * @param secuencialAnexo
	 * @throws ExcepcionErroresExcedidos
	 */
	public void validarDetalleBeneficiarios(ContextoErrores ctxErrores, Map<Integer, List<RigTmpArchivoDetalle>> detallesPorNivel,
			String source, long secuencialAnexo) throws ExcepcionErroresExcedidos {
		LOGGER.trace("ValidacionAnexoApsImpl --> validarDetalleBeneficiarios() :: "
				+ "Se procede a validar los Detalles de Beneficiarios, con source:" + source + ", Numero de detalles:"
				+ detallesPorNivel.size() + ", Secuencial Anexo:" + secuencialAnexo);
		// One summary object collects the errors of the current beneficiary only. The flush step
		// below replaces it with a fresh one whenever it held errors.
		ErrorDetalleAnexoValidacion resumenErr = new ErrorDetalleAnexoValidacion();
		// Keys are attribute names and values are the trimmed cell values. If a group repeats an
		// attribute, the later row overwrites the earlier one. A rule that reads an absent key
		// gets null.
		Map<String, String> valoresPorDetalle = new ConcurrentHashMap<String, String>();
		try {
			// Each list in the map is treated as one beneficiary. The integer keys are not
			// otherwise used, and groups are visited in the map's own iteration order.
			for (List<RigTmpArchivoDetalle> listaDetalles : detallesPorNivel.values()) {
				for (RigTmpArchivoDetalle rigTmpArchivoDetalle : listaDetalles) {
					// Every row of the group must be loaded before any rule runs, because several
					// rules compare two or three fields together.
					generarValoresDetalleBeneficiarios(rigTmpArchivoDetalle, valoresPorDetalle);
				}
				// Validación del número de identificación de los beneficiarios.
				validarInfoIdentificacionBeneficiario(resumenErr, valoresPorDetalle, secuencialAnexo);

				// Validación de campos
				validarDetalleDatosBeneficiario(resumenErr, valoresPorDetalle, secuencialAnexo);

				// SE EVIAN LOS ERRORES GENERADOS
				resumenErr = generarErroresValidacionBeneficiarios(ctxErrores, resumenErr, valoresPorDetalle);
				// Without clearing, a field missing from the next beneficiary would silently take
				// the previous beneficiary's value.
				valoresPorDetalle.clear();
			}
		} catch (ExcepcionErroresExcedidos ex) {
			// Rethrown as is so that the caller can stop processing once the error limit is
			// reached, instead of getting a wrapped exception.
			LOGGER.trace("validarDetalleBeneficiarios() --> ExcepcionErroresExcedidos:: "
					+ " Errores excedidos del anexo::" + secuencialAnexo, ex);
			throw ex;
		} catch (Exception ex) {
			LOGGER.trace("validarDetalleBeneficiarios() --> Exception:: "
					+ " Error al validar los detalles de beneficiarios::" + secuencialAnexo, ex);
			// Any other failure, e.g. a row whose value is null so that trim() throws, ends the
			// whole pass and carries the annex sequence number in the message.
			throw new ValidacionAPSRuntimeException(
					"Error al validar los detalles de beneficiarios del Anexo:" + secuencialAnexo + ", Mensage Error:"
							+ ex.getMessage(),
					ex);
		}
	}

	private ErrorDetalleAnexoValidacion generarErroresValidacionBeneficiarios(ContextoErrores ctxErrores,
			ErrorDetalleAnexoValidacion resumenErr, Map<String, String> valoresPorDetalle)
			throws ExcepcionErroresExcedidos {
		// Only a non-empty summary is sent to the context. After sending, a new instance is
		// returned so the next beneficiary starts without errors; otherwise the same object is
		// reused.
		if (!resumenErr.getListaErrores().isEmpty()) {
			ctxErrores.addErrorDetalleAnexoValidacion(resumenErr,
					"--> EL DETALLE DEL BENEFICIARIO CON IDENTIFICACIóN [" + valoresPorDetalle.get("numeroIdentificacion")
							+ "] PRESENTA LOS SIGUIENTES ERRORES:");
			resumenErr = new ErrorDetalleAnexoValidacion();
		}
		return resumenErr;
	}

	private void generarValoresDetalleBeneficiarios(RigTmpArchivoDetalle rigTmpArchivoDetalle,
			Map<String, String> valoresPorDetalle) {
		// Attribute names must match exactly, and rows with unknown names are ignored here. Each
		// matched value is trimmed, so surrounding spaces never reach the rules.
		if ("tipoIdentificacion".equals(rigTmpArchivoDetalle.getAtributoDetalle())) {
			valoresPorDetalle.put("tipoIdentificacion", rigTmpArchivoDetalle.getValorDetalle().trim());
		} else if ("numeroIdentificacion".equals(rigTmpArchivoDetalle.getAtributoDetalle())) {
			valoresPorDetalle.put("numeroIdentificacion", rigTmpArchivoDetalle.getValorDetalle().trim());
		} else if ("primerApellido".equals(rigTmpArchivoDetalle.getAtributoDetalle())) {
			valoresPorDetalle.put("primerApellido", rigTmpArchivoDetalle.getValorDetalle().trim());
		} else if ("segundoApellido".equals(rigTmpArchivoDetalle.getAtributoDetalle())) {
			valoresPorDetalle.put("segundoApellido", rigTmpArchivoDetalle.getValorDetalle().trim());
		} else if ("primerNombre".equals(rigTmpArchivoDetalle.getAtributoDetalle())) {
			valoresPorDetalle.put("primerNombre", rigTmpArchivoDetalle.getValorDetalle().trim());
		} else if ("segundoNombre".equals(rigTmpArchivoDetalle.getAtributoDetalle())) {
			valoresPorDetalle.put("segundoNombre", rigTmpArchivoDetalle.getValorDetalle().trim());
		} else if ("porPropiedad".equals(rigTmpArchivoDetalle.getAtributoDetalle())) {
			valoresPorDetalle.put("porPropiedad", rigTmpArchivoDetalle.getValorDetalle().trim());
		} else if ("porcentajePropiedad".equals(rigTmpArchivoDetalle.getAtributoDetalle())) {
			valoresPorDetalle.put("porcentajePropiedad", rigTmpArchivoDetalle.getValorDetalle().trim());
		} else if ("porOtrosMotivos".equals(rigTmpArchivoDetalle.getAtributoDetalle())) {
			valoresPorDetalle.put("porOtrosMotivos", rigTmpArchivoDetalle.getValorDetalle().trim());
		} else if ("porOtrosRelacionados".equals(rigTmpArchivoDetalle.getAtributoDetalle())) {
			valoresPorDetalle.put("porOtrosRelacionados", rigTmpArchivoDetalle.getValorDetalle().trim());
		} else if ("porAdministracion".equals(rigTmpArchivoDetalle.getAtributoDetalle())) {
			valoresPorDetalle.put("porAdministracion", rigTmpArchivoDetalle.getValorDetalle().trim());
		} else if ("nacionalidadUno".equals(rigTmpArchivoDetalle.getAtributoDetalle())) {
			valoresPorDetalle.put("nacionalidadUno", rigTmpArchivoDetalle.getValorDetalle().trim());
		} else if ("nacionalidadDos".equals(rigTmpArchivoDetalle.getAtributoDetalle())) {
			valoresPorDetalle.put("nacionalidadDos", rigTmpArchivoDetalle.getValorDetalle().trim());
		} else if ("nacionalidadTres".equals(rigTmpArchivoDetalle.getAtributoDetalle())) {
			valoresPorDetalle.put("nacionalidadTres", rigTmpArchivoDetalle.getValorDetalle().trim());
		} else if ("residenciaFiscal".equals(rigTmpArchivoDetalle.getAtributoDetalle().trim())) {
			valoresPorDetalle.put("residenciaFiscal", rigTmpArchivoDetalle.getValorDetalle().trim());
		}
		// Always called, even after a match above. The location names do not overlap the ones
		// above, so each row is stored at most once.
		generarValoresDetalleBenefUbicacion(rigTmpArchivoDetalle, valoresPorDetalle);
	}

	private void generarValoresDetalleBenefUbicacion(RigTmpArchivoDetalle rigTmpArchivoDetalle,
			Map<String, String> valoresPorDetalle) {
		if ("jurisdiccion".equals(rigTmpArchivoDetalle.getAtributoDetalle())) {
			valoresPorDetalle.put("jurisdiccion", rigTmpArchivoDetalle.getValorDetalle().trim());
		} else if ("ciudad".equals(rigTmpArchivoDetalle.getAtributoDetalle())) {
			valoresPorDetalle.put("ciudad", rigTmpArchivoDetalle.getValorDetalle().trim());
		} else if ("provincia".equals(rigTmpArchivoDetalle.getAtributoDetalle())) {
			valoresPorDetalle.put("provincia", rigTmpArchivoDetalle.getValorDetalle().trim());
		} else if ("canton".equals(rigTmpArchivoDetalle.getAtributoDetalle())) {
			valoresPorDetalle.put("canton", rigTmpArchivoDetalle.getValorDetalle().trim());
		} else if ("parroquia".equals(rigTmpArchivoDetalle.getAtributoDetalle())) {
			valoresPorDetalle.put("parroquia", rigTmpArchivoDetalle.getValorDetalle().trim());
		} else if ("calle".equals(rigTmpArchivoDetalle.getAtributoDetalle())) {
			valoresPorDetalle.put("calle", rigTmpArchivoDetalle.getValorDetalle().trim());
		} else if ("numero".equals(rigTmpArchivoDetalle.getAtributoDetalle())) {
			valoresPorDetalle.put("numero", rigTmpArchivoDetalle.getValorDetalle().trim());
		} else if ("interseccion".equals(rigTmpArchivoDetalle.getAtributoDetalle())) {
			valoresPorDetalle.put("interseccion", rigTmpArchivoDetalle.getValorDetalle().trim());
		} else if ("codigoPostal".equals(rigTmpArchivoDetalle.getAtributoDetalle())) {
			valoresPorDetalle.put("codigoPostal", rigTmpArchivoDetalle.getValorDetalle().trim());
		} else if ("referencia".equals(rigTmpArchivoDetalle.getAtributoDetalle())) {
			valoresPorDetalle.put("referencia", rigTmpArchivoDetalle.getValorDetalle().trim());
		}
	}

	private void validarInfoIdentificacionBeneficiario(ErrorDetalleAnexoValidacion resumenErr,
			Map<String, String> valoresPorDetalle, long secuencialAnexo) {
		try {
			// The number is checked only when the type passed, so at most one identification error
			// is added. A missing or empty tipoIdentificacion makes get() or charAt(0) throw, and
			// that is caught below and reported as a wrong type.
			if (esTipoDeIdentificacionInvalido(valoresPorDetalle)) {
				resumenErr.getListaErrores().add(new ErrorValidacion(
						"Señor contribuyente, el tipo de identificación es incorrecto.", Severidad.ERROR));
			} else if (esNumeroIdentificacionInvalido(valoresPorDetalle)) {
				resumenErr.getListaErrores().add(new ErrorValidacion(
						"Señor contribuyente, debe ingresar un número de identificación válido.", Severidad.ERROR));
			}
		} catch (Exception ex) {
			// Para que no salte la excepcion
			LOGGER.trace("Error en identificacion del beneficiario " + secuencialAnexo, ex);
			// The same wrong-type message is used for any exception, including one raised while
			// checking the number.
			resumenErr.getListaErrores().add(new ErrorValidacion(
					"Señor contribuyente, el tipo de identificación es incorrecto.", Severidad.ERROR));
		}
	}

	private boolean esTipoDeIdentificacionInvalido(Map<String, String> valoresPorDetalle) {
		// Only the first character of the stored type is passed to the global rule.
		return !ValidacionesGlobales.validaTipoIdentificacion(valoresPorDetalle.get("tipoIdentificacion").charAt(0));
	}

	private boolean esNumeroIdentificacionInvalido(Map<String, String> valoresPorDetalle) {
		// The number is validated against the first character of the type, so both fields must be
		// present.
		return !ValidacionesGlobales.validaIdentificacion(valoresPorDetalle.get("tipoIdentificacion").charAt(0),
				valoresPorDetalle.get("numeroIdentificacion"));
	}

	private void validarDetalleDatosBeneficiario(ErrorDetalleAnexoValidacion resumenErr,
			Map<String, String> valoresPorDetalle, long secuencialAnexo) {
		try {
			// The checks run in order and each appends its own error. If one throws, e.g.
			// porcentajePropiedad "abc" gives a NumberFormatException, the remaining checks are
			// skipped and only the single generic message below is added.
			validarCampoPorcentajePropiedad(resumenErr, valoresPorDetalle);
			validarCampoPorOtrosRelacionados(resumenErr, valoresPorDetalle);
			validarCampoPorAdministracion(resumenErr, valoresPorDetalle);
			validarCampoDePaisesAdm(resumenErr, valoresPorDetalle, "nacionalidadUno");
			// Se valida estos campos siempre y cuando no sean NA. (Campo opcional)
			if (!"NA".contentEquals(valoresPorDetalle.get("nacionalidadDos"))) {
				validarCampoDePaisesAdm(resumenErr, valoresPorDetalle, "nacionalidadDos");
			}
			if (!"NA".contentEquals(valoresPorDetalle.get("nacionalidadTres"))) {
				validarCampoDePaisesAdm(resumenErr, valoresPorDetalle, "nacionalidadTres");
			}

			// Residencia fiscal
			validarCampoDePaisesAdm(resumenErr, valoresPorDetalle, "residenciaFiscal");

			// Jurisdicción
			validarCampoJurisdiccion(resumenErr, valoresPorDetalle);

			// Ciudad
			validarCampoCiudad(resumenErr, valoresPorDetalle);

			validarCamposDeUbicacionGeograficaAdm(resumenErr, valoresPorDetalle);
		} catch (Exception ex) {
			// Para que no salte la excepcion
			LOGGER.trace("Error en el detalle del beneficiario " + secuencialAnexo, ex);
			// This generic message replaces whatever specific checks did not get to run after the
			// exception.
			resumenErr.getListaErrores().add(new ErrorValidacion(
					"Señor contribuyente, el detalle del beneficiario contiene campos vacíos o con formato incorrecto.",
					Severidad.ERROR));
		}

	}

	private void validarCampoPorcentajePropiedad(ErrorDetalleAnexoValidacion resumenErr,
			Map<String, String> valoresPorDetalle) {
		// The percentage must be positive exactly when porPropiedad is SI. Example: NO with 25.5
		// fails, SI with 0 fails, and SI with 10 passes. Only one parse happens per call because
		// of short-circuiting, and a missing or non-numeric percentage throws to the caller's
		// catch.
		if ((!"SI".equals(valoresPorDetalle.get("porPropiedad"))
				&& Double.parseDouble(valoresPorDetalle.get("porcentajePropiedad")) > 0)
				|| ("SI".equals(valoresPorDetalle.get("porPropiedad"))
						&& Double.parseDouble(valoresPorDetalle.get("porcentajePropiedad")) == 0)) {
			resumenErr.getListaErrores()
					.add(new ErrorValidacion(
							"Señor contribuyente, solo se permite porcentaje de propiedad si el campo [porPropiedad]"
									+ " es SI.",
							Severidad.ERROR));
		}
	}

	private void validarCampoPorOtrosRelacionados(ErrorDetalleAnexoValidacion resumenErr,
			Map<String, String> valoresPorDetalle) {
		// porOtrosRelacionados must be NA exactly when porOtrosMotivos is not 08. Example: 03 with
		// NA passes, 03 with a value fails, 08 with NA fails, and 08 with a value passes.
		if ((!"08".equals(valoresPorDetalle.get("porOtrosMotivos"))
				&& !"NA".equals(valoresPorDetalle.get("porOtrosRelacionados")))
				|| ("08".equals(valoresPorDetalle.get("porOtrosMotivos"))
						&& "NA".equals(valoresPorDetalle.get("porOtrosRelacionados")))) {
			resumenErr.getListaErrores()
					.add(new ErrorValidacion("Señor contribuyente, solo se permite valor en el campo "
							+ "[porOtrosRelacionados] si el campo [porOtrosMotivos]"
							+ " es OTROS RELACIONADO A CONTROL DE LA ENTIDAD.", Severidad.ERROR));
		}
	}

	private void validarCampoPorAdministracion(ErrorDetalleAnexoValidacion resumenErr,
			Map<String, String> valoresPorDetalle) {
		// porAdministracion may differ from NA only when porPropiedad is NO and porOtrosMotivos is
		// NA, and in that case it must differ. Example: NO, NA, NA fails; SI, NA, 02 fails; NO,
		// NA, 02 passes.
		if (((!"NO".equals(valoresPorDetalle.get("porPropiedad"))
				|| !"NA".equals(valoresPorDetalle.get("porOtrosMotivos")))
				&& !"NA".equals(valoresPorDetalle.get("porAdministracion")))
				|| ("NO".equals(valoresPorDetalle.get("porPropiedad"))
						&& "NA".equals(valoresPorDetalle.get("porOtrosMotivos"))
						&& "NA".equals(valoresPorDetalle.get("porAdministracion")))) {
			resumenErr.getListaErrores()
					.add(new ErrorValidacion("Señor contribuyente, solo se permite valor diferente a NA en "
							+ "[porAdministracion] si el campo [porPropiedad]"
							+ " es NO y el campo [porOtrosMotivos] es NA.", Severidad.ERROR));
		}
	}

	private void validarCampoDePaisesAdm(ErrorDetalleAnexoValidacion resumenErr,
			Map<String, String> valoresPorDetalle, String etiquetaDetalle) {
		// A country is valid when the lookup map from UtilValidacion has an entry for the stored
		// code. The field name is included in the message so the user can tell which of the four
		// country fields failed.
		if (UtilValidacion.crearInstancia().obtenerPaises().get(valoresPorDetalle.get(etiquetaDetalle)) == null) {
			resumenErr.getListaErrores()
					.add(new ErrorValidacion("El país ingresado no existe en los registros del SRI, "
							+ "escoja un país para el campo " + etiquetaDetalle + " válido", Severidad.ERROR));
		}
	}

	private void validarCampoJurisdiccion(ErrorDetalleAnexoValidacion resumenErr,
			Map<String, String> valoresPorDetalle) {
		// jurisdiccion must be NA exactly when residenciaFiscal is 593. Example: 593 with NA
		// passes, and a foreign code with NA fails. An absent residenciaFiscal is null, which does
		// not equal 593, so it is treated as foreign.
		if ((CODIGO_PAIS_ECUADOR.equals(valoresPorDetalle.get("residenciaFiscal"))
				&& !"NA".equals(valoresPorDetalle.get("jurisdiccion")))
				|| (!CODIGO_PAIS_ECUADOR.equals(valoresPorDetalle.get("residenciaFiscal"))
						&& "NA".equals(valoresPorDetalle.get("jurisdiccion")))) {
			resumenErr.getListaErrores()
					.add(new ErrorValidacion("Señor contribuyente, solo se permite valor en [jurisdiccion]"
							+ " si el campo [residenciaFiscal] es diferente de Ecuador.", Severidad.ERROR));
		}
	}

	private void validarCampoCiudad(ErrorDetalleAnexoValidacion resumenErr, Map<String, String> valoresPorDetalle) {
		// Same pairing rule as jurisdiccion, applied to ciudad: NA is required for 593 and
		// forbidden otherwise.
		if ((CODIGO_PAIS_ECUADOR.equals(valoresPorDetalle.get("residenciaFiscal"))
				&& !"NA".equals(valoresPorDetalle.get("ciudad")))
				|| (!CODIGO_PAIS_ECUADOR.equals(valoresPorDetalle.get("residenciaFiscal"))
						&& "NA".equals(valoresPorDetalle.get("ciudad")))) {
			resumenErr.getListaErrores()
					.add(new ErrorValidacion("Señor contribuyente, solo se permite valor en [ciudad]"
							+ " si el campo [residenciaFiscal] es diferente de Ecuador.", Severidad.ERROR));
		}
	}

	private void validarCamposDeUbicacionGeograficaAdm(ErrorDetalleAnexoValidacion resumenErr,
			Map<String, String> valoresPorDetalle) {
		// For Ecuador the lookups are chained: province, then canton within that province, then
		// parish within that canton. The else-if chain reports only the first level that fails,
		// because later lookups depend on the earlier value being valid.
		if (CODIGO_PAIS_ECUADOR.equals(valoresPorDetalle.get("residenciaFiscal"))) {
			if (UtilValidacion.crearInstancia().obtenerProvincias().get(valoresPorDetalle.get("provincia")) == null) {
				resumenErr.getListaErrores().add(new ErrorValidacion(
						"La provincia ingresada no existe en los registros del SRI, escoja una provincia válida",
						Severidad.ERROR));
			} else if (UtilValidacion.crearInstancia().obtenerCantonesPorProvincia(valoresPorDetalle.get("provincia"))
					.get(valoresPorDetalle.get("canton")) == null) {
				resumenErr.getListaErrores()
						.add(new ErrorValidacion(
								"El cantón ingresado no existe en los registros del SRI, "
										+ "escoja un cantón válido para la provincia ingresada",
								Severidad.ERROR));
			} else if (UtilValidacion.crearInstancia().obtenerParroquiasPorCanton(valoresPorDetalle.get("canton"))
					.get(valoresPorDetalle.get("parroquia")) == null) {
				resumenErr.getListaErrores()
						.add(new ErrorValidacion(
								"La parroquia ingresada no existe en los registros del SRI, "
										+ "escoja una parroquia válidp para el cantón ingresado",
								Severidad.ERROR));
			}
		} else if (!"NA".equals(valoresPorDetalle.get("provincia")) || !"NA".equals(valoresPorDetalle.get("canton"))
				|| !"NA".equals(valoresPorDetalle.get("parroquia"))) {
			resumenErr.getListaErrores()
					.add(new ErrorValidacion(
							"Señor contribuyente, solo se permite valores en los campos provincia, cantón, parroquia "
									+ "si el campo [residenciaFiscal] es Ecuador.",
							Severidad.ERROR));
		}
	}

}
