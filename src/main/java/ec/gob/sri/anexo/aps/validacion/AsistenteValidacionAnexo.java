package ec.gob.sri.anexo.aps.validacion;

import ec.gob.sri.anexo.aps.validacion.excepciones.ValidacionAPSRuntimeException;
import ec.gob.sri.anexo.exceptions.ExcepcionErroresExcedidos;
import ec.gob.sri.anexo.persistencia.dao.jdbc.impl.PersistenciaJdbcDao;
import ec.gob.sri.anexo.persistencia.dao.jdbc.service.IPersistenciaJdbcDao;
import ec.gob.sri.anexo.prepersistencia.modelo.RigTmpArchivoDetalle;
import ec.gob.sri.anexo.validacion.modelo.ContextoErrores;
import ec.gob.sri.anexo.validacion.modelo.ErrorDetalleAnexoValidacion;
import ec.gob.sri.anexo.validacion.modelo.ErrorValidacion;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.sql.DataSource;

import org.apache.log4j.Logger;

/**
 * Helpers for validating an annex file against its header, its related-party records and the
 * taxpayer registry. Most checks append to an ErrorDetalleAnexoValidacion instead of throwing, and
 * "NA" marks a field as not provided.
 */
public class AsistenteValidacionAnexo {

    /** The Constant LOGGER. */
    private static final Logger LOGGER = Logger.getLogger(AsistenteValidacionAnexo.class);

    /** Constantes para tipos de relacionado con el Sujeto Obligado. */
    private static final String ACCIONISTA = "01";
    private static final String SOCIO = "02";
    private static final String PARTICIPE = "03";

    /** Constante del tipo de sociedad extranjera en la base de datos. */
    private static final String TIPO_SOCIEDAD_EXTRANJERA = "TIPOSOCEXT";

    /** Constantes para las expresiones de validación. */
    private static final String CON_IDENTIFICACION = "], con Identificación [";
    /**
     * CONTRIBUYENTE_SOCIEDAD, CON_IDENTIFICACION and CADENA combine into messages of the form
     * "Señor contribuyente, para este tipo de sociedad [desc], con Identificación [id] -->
     * detail".
     */
    private static final String CONTRIBUYENTE_SOCIEDAD = "Señor contribuyente, para este tipo de sociedad [";
    private static final String CADENA = "] --> ";

    /**
     * Validar cabecera aps.
     *
     * @param cabecera el cabecera
     * @return the map
     */
    protected Map<Integer, List<RigTmpArchivoDetalle>> validarCabeceraAps(List<RigTmpArchivoDetalle> cabecera) {

        Map<Integer, List<RigTmpArchivoDetalle>> detallesCabecera = null;
        boolean cabeceraSinErrores = Boolean.TRUE;
        for (RigTmpArchivoDetalle cab : cabecera) {
            if ("TipoSociedad".equals(cab.getAtributoDetalle())) {
                // The result is true when any element has the attribute TipoSociedad. It is false
                // only when a non-empty list lacks it. An empty list keeps the initial true, so it
                // still yields a map.
                cabeceraSinErrores = true;
                break;
            }
            cabeceraSinErrores = false;
        }
        // The map holds a single entry under key 1 when the check passes. Otherwise the method
        // returns null rather than an empty map.
        if (cabeceraSinErrores) {
            detallesCabecera = new TreeMap<>();
            detallesCabecera.put(1, cabecera);
        }
        return detallesCabecera;
    }

    /**
     * Validar identificaciones por tipo.
     *
     * @param ctxErrores the ctx errores
     * @param codigoCabecera the codigo cabecera
     * @param tipoIdentifi the tipo identifi
     * @param secuencialAnexo the secuencial anexo
     * @param dataSourcePersona the data source persona
     * @throws ExcepcionErroresExcedidos the excepcion errores excedidos
     */
    protected void validarIdentificacionesPorTipo(ContextoErrores ctxErrores, long codigoCabecera, String tipoIdentifi,
                                                  long secuencialAnexo, DataSource dataSourcePersona) throws ExcepcionErroresExcedidos {

        IPersistenciaJdbcDao dao = new PersistenciaJdbcDao(dataSourcePersona);
        ErrorDetalleAnexoValidacion resumenErr = new ErrorDetalleAnexoValidacion();
        // The map goes from RUC to company name and holds only records whose tipoIdentificacion
        // equals tipoIdentifi.
        Map<String, String> mapaIdentificacionesDeAnexo = obtenerIdentifDeAnexo(codigoCabecera, tipoIdentifi,
                dataSourcePersona, secuencialAnexo);

        ConcurrentMap<String, String> mapaIdentificacionesDeAnexoTemp = new ConcurrentHashMap<>();

        int i = 0;
        if (mapaIdentificacionesDeAnexo != null && !mapaIdentificacionesDeAnexo.isEmpty()) {
            Iterator<Map.Entry<String, String>> it = mapaIdentificacionesDeAnexo.entrySet().iterator();

            while (it.hasNext()) {

                i++;
                Map.Entry<String, String> e = it.next();
                mapaIdentificacionesDeAnexoTemp.put(e.getKey(), e.getValue());
                if (!mapaIdentificacionesDeAnexoTemp.isEmpty()
                        && (i == mapaIdentificacionesDeAnexo.size() || mapaIdentificacionesDeAnexoTemp.size() == 999)) {

                    dao.consultarIdentificacionesPorTipo("R", mapaIdentificacionesDeAnexoTemp, null);
                    Iterator<Map.Entry<String, String>> itTemp = mapaIdentificacionesDeAnexoTemp.entrySet()
                            .iterator();

                    while (itTemp.hasNext()) {
                        Map.Entry<String, String> eTemp = itTemp.next();
                        agregarListaErrores(resumenErr,
                                "RUC: [" + eTemp.getKey() + "], Razón Social: [" + eTemp.getValue() + "]");

                    }
                    mapaIdentificacionesDeAnexoTemp.clear();
                }

            }
            mapaIdentificacionesDeAnexo = null;
        }

        // The error summary is recorded in the context before throwing, so the caller can read it
        // after catching ExcepcionErroresExcedidos. The method throws only when at least one RUC
        // was reported.
        if (!resumenErr.getListaErrores().isEmpty()) {
            ctxErrores.addErrorDetalleAnexoValidacion(resumenErr,
                    "EN EL ANEXO REBEFICS PRESENTADO LOS SIGUIENTES RUCs NO ESTAN REGISTRADOS EN EL SERVICIO DE RENTAS INTERNAS:\n");

            throw new ExcepcionErroresExcedidos("[RUCs No Válidos]");
        }

    }

    /**
     * Obtener identifs de anexo.
     *
     * @param codigoCabecera the codigo cabecera
     * @param tipoIdentifi the tipo identifi
     * @param dataSource the data source
     * @param secuencialAnexo el secuencial anexo
     * @return the map
     */
    protected Map<String, String> obtenerIdentifDeAnexo(long codigoCabecera, String tipoIdentifi,
                                                        DataSource dataSource, long secuencialAnexo) {

        PreparedStatement ps = null;
        ResultSet rs = null;
        Connection connection = null;
        ConcurrentMap<String, String> mapaIdentificacionesDeAnexo = new ConcurrentHashMap<>();

        // Rows under the beneficiarios/beneficiario path are excluded, so only related parties are
        // checked.
        final String consultaSql = "SELECT ATRIBUTO_DETALLE, VALOR_DETALLE, NUMERO_REGISTRO_NIVEL "
                + " FROM RIG_TMP_ARCHIVO_DETALLE WHERE CODIGO_TMP_ARCHIVO_CABECERA= ? "
                + " AND RUTA_VALOR_DETALLE <> 'beneficiarios/beneficiario' "
                + " AND ((ATRIBUTO_DETALLE = 'tipoIdentificacion' AND VALOR_DETALLE=?) "
                + " OR ATRIBUTO_DETALLE = 'numeroIdentificacion' OR ATRIBUTO_DETALLE = 'nombresRazonSocial' ) "
                + " ORDER BY NUMERO_REGISTRO_NIVEL";

        try {
            connection = dataSource.getConnection();
            ps = connection.prepareStatement(consultaSql);
            ps.setLong(1, codigoCabecera);
            ps.setString(2, tipoIdentifi);

            rs = ps.executeQuery();

            ConcurrentMap<String, String> valoresPorDetalle = new ConcurrentHashMap<>();

            String atDetalle;
            String valDetalle;

            long numRegNivelActual = 0;
            long numRegNivelAnterior = 0;

            while (rs.next()) {
                atDetalle = rs.getString("ATRIBUTO_DETALLE");
                valDetalle = rs.getString("VALOR_DETALLE");
                numRegNivelActual = rs.getLong("NUMERO_REGISTRO_NIVEL");

                // Rows arrive ordered by NUMERO_REGISTRO_NIVEL, so a change of number means the
                // previous record is complete and can be flushed. The first row has nothing to
                // flush, which is why a previous value of 0 is skipped.
                if (numRegNivelActual != numRegNivelAnterior && numRegNivelAnterior != 0) {
                    // The query returns numeroIdentificacion and nombresRazonSocial for every
                    // record, but returns tipoIdentificacion only when it matches the requested
                    // type. Records of other types therefore never get the key and are dropped
                    // here.
                    if (tipoIdentifi.equals(valoresPorDetalle.get("tipoIdentificacion"))) {
                        // ConcurrentHashMap rejects null keys and values. A record without
                        // numeroIdentificacion or nombresRazonSocial makes this put throw
                        // NullPointerException. When the same identification appears twice, the
                        // later record's name wins.
                        mapaIdentificacionesDeAnexo.put(valoresPorDetalle.get("numeroIdentificacion"),
                                valoresPorDetalle.get("nombresRazonSocial"));
                    }

                    valoresPorDetalle.clear();

                    if ("tipoIdentificacion".equals(atDetalle)) {
                        valoresPorDetalle.put("tipoIdentificacion", valDetalle.trim());
                    } else if ("numeroIdentificacion".equals(atDetalle)) {
                        valoresPorDetalle.put("numeroIdentificacion", valDetalle.trim());
                    } else if ("nombresRazonSocial".equals(atDetalle)) {
                        valoresPorDetalle.put("nombresRazonSocial", valDetalle.trim());
                    }
                } else {

                    if ("tipoIdentificacion".equals(atDetalle)) {
                        valoresPorDetalle.put("tipoIdentificacion", valDetalle.trim());
                    } else if ("numeroIdentificacion".equals(atDetalle)) {
                        valoresPorDetalle.put("numeroIdentificacion", valDetalle.trim());
                    } else if ("nombresRazonSocial".equals(atDetalle)) {
                        valoresPorDetalle.put("nombresRazonSocial", valDetalle.trim());
                    }
                }
                numRegNivelAnterior = numRegNivelActual;
            }

            // The loop flushes a record only when the next one starts, so the last record is
            // flushed here.
            if (!valoresPorDetalle.isEmpty()) {
                if (tipoIdentifi.equals(valoresPorDetalle.get("tipoIdentificacion"))) {
                    mapaIdentificacionesDeAnexo.put(valoresPorDetalle.get("numeroIdentificacion"),
                            valoresPorDetalle.get("nombresRazonSocial"));
                }

                valoresPorDetalle.clear();

            }

        } catch (SQLException e) {
            // Only the message of the SQLException is carried into ValidacionAPSRuntimeException.
            // The stack trace goes to the log at trace level.
            LOGGER.trace("No se pudo consultar las Identificaciones:: Anexo:" + secuencialAnexo
                    + ", Tipo de Identificaciones:" + tipoIdentifi, e);
            throw new ValidacionAPSRuntimeException("No se pudo consultar las Identificaciones:: Anexo:"
                    + secuencialAnexo + ", Tipo de Identificacion:" + tipoIdentifi + ", Mensage de Error:"
                    + e.getMessage());
        } finally {
            // Each close runs in its own try, so a failing close neither hides the original
            // exception nor skips the remaining closes.
            if (ps != null) {
                try {
                    ps.close();
                } catch (SQLException e) {
                    LOGGER.trace("Error al cerrar PreparedStatement", e);
                }
            }
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                    LOGGER.trace("Error al cerrar ResultSet", e);
                }
            }
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException e) {
                    LOGGER.trace("NO se ha podido cerrar la conexion", e);
                }
            }
        }
        return mapaIdentificacionesDeAnexo;
    }

    /**
     * Existe sociedad extranjera.
     *
     * @param nemonico el nemonico del catalogo de tipos de sociedad extranjera
     * @param tipoSociedad el tipo de sociedad
     * @return true, si el tipo de sociedad se encuentra en el catalogo
     */
    protected boolean existeSociedadExtranjera(String nemonico, String tipoSociedad) {

        boolean existe = false;

        List<String> tiposSociedad = UtilValidacion.crearInstancia().obtenerTiposSociedadExtranjera(nemonico);

        for (String tipoBDD : tiposSociedad) {
            // The comparison ignores case. A null tipoSociedad throws NullPointerException once
            // the catalog has at least one entry. An empty catalog always yields false.
            if (tipoSociedad.equalsIgnoreCase(tipoBDD)) {
                existe = true;
                break;
            }
        }

        return existe;

    }

    protected boolean existeSociedadExtranjeraDesdePeriodo2024(String nemonico, String tipoSociedad) {

        boolean existe = false;
        List<String> sociedad = UtilValidacion.crearInstancia().obtenerTiposSociedadExtranjeraDesdePeriodo2024(nemonico);
        for (String tipoBDD : sociedad) {
            if (tipoSociedad.equalsIgnoreCase(tipoBDD)) {
                existe = true;
                break;
            }
        }

        return existe;

    }

    /**
     * Existe accionista, participe o socio.
     *
     * @param iteradorRelacionados el iterador
     * @return true, si encuentra al menos un tipo relacionado del cual el sujeto obligado es accionista, socio o
     *         participe.
     */
    protected boolean existeAccionistaParticipeoSocio(Iterator<Map.Entry<String, List<String>>> iteradorRelacionados) {
        boolean existe = Boolean.FALSE;
        List<String> tiposRelacionadosSociedad = null;
        // The break only leaves the inner loop, so the iterator is always consumed to the end. The
        // caller cannot reuse it afterwards. The result is true if any entry lists 01, 02 or 03.
        while (iteradorRelacionados.hasNext()) {
            Map.Entry<String, List<String>> socExtranPrivOInformante = iteradorRelacionados.next();
            tiposRelacionadosSociedad = socExtranPrivOInformante.getValue();
            for (String tipo : tiposRelacionadosSociedad) {
                if (ACCIONISTA.equals(tipo) || SOCIO.equals(tipo) || PARTICIPE.equals(tipo)) {
                    existe = Boolean.TRUE;
                    break;
                }

            }
        }
        return existe;
    }

    /**
     * Agregar lista de errores.
     *
     * @param resumenErr el objeto que guarda los errores.
     * @param mensaje el mensaje del error.
     */
    private void agregarListaErrores(ErrorDetalleAnexoValidacion resumenErr, String mensaje) {
        resumenErr.getListaErrores().add(new ErrorValidacion(mensaje, ErrorValidacion.Severidad.ERROR));
    }

    /**
     * No es tipo de sociedad extranjera valida.
     *
     * @param tipoSociedad the tipo sociedad
     * @param esDesdePeriodo2024 the es desde periodo 2024
     * @return true, si la sociedad extranjera no es valida según el periodo
     */
    protected boolean noEsTipoSociedadExtranjeraValida(String tipoSociedad, boolean esDesdePeriodo2024) {
        // The period chooses which catalog applies. The pre-2024 catalog and the 2024 catalog are
        // never both consulted.
        return (!esDesdePeriodo2024 && !existeSociedadExtranjera(TIPO_SOCIEDAD_EXTRANJERA, tipoSociedad))
                || (esDesdePeriodo2024
                && !existeSociedadExtranjeraDesdePeriodo2024(TIPO_SOCIEDAD_EXTRANJERA, tipoSociedad));
    }

    /**
     * Es el tipo de identificacion invalido de acuerdo con el tipo sujeto.
     *
     * @param valoresPorDetalle el mapa con los valores por detalle
     * @return true, si el tipo de identificacion no corresponde al tipo sujeto
     */
    protected boolean esTipoDeIdentificacionInvalidoConTipoSujeto(Map<String, String> valoresPorDetalle) {
        // Subject type 02 cannot use identification type C or P. Any other subject type is never
        // flagged here.
        return "02".equals(valoresPorDetalle.get("tipoSujeto"))
                && ("C".equals(valoresPorDetalle.get("tipoIdentificacion"))
                || "P".equals(valoresPorDetalle.get("tipoIdentificacion")));
    }

    /**
     * Validar campo figura juridica extranjera con relacion pais ubicacion.
     *
     * @param resumenErr el resumen de errores
     * @param valoresPorDetalle el mapa con los valores por detalle
     * @param codigoPais el codigo del pais
     * @param tipoSociedad el tipo de sociedad
     */
    protected void validarCampoFiguraJuridicaExtranjeraConRelacionPaisUbicacion(
            ErrorDetalleAnexoValidacion resumenErr, Map<String, String> valoresPorDetalle, String codigoPais,
            String tipoSociedad) {
        // Foreign trusts and similar entities, a missing or "NA" country, and a missing or "NA"
        // figure all skip the country check.
        if (!TipoSociedad.FIDEICOMISOS_Y_SIMILARES_EXTRANJEROS.getTipoSociedad().equals(tipoSociedad)
                && codigoPais != null && !"NA".equals(codigoPais) && valoresPorDetalle.get("figuraJuridicaExt") != null
                && !"NA".equals(valoresPorDetalle.get("figuraJuridicaExt"))) {

            // The country code goes through Long and back to a String, which drops leading zeros.
            // For example, country "007" and figure "123" give the lookup key "7123". Any value
            // other than null or "NA" must be numeric, or parseLong throws NumberFormatException.
            Long codigoPaisNumerico = Long.parseLong(codigoPais);

            if (!UtilValidacion.crearInstancia().obtenerMapaFigurasJuridicasConIndicePaisFiguraJuridica()
                    .containsKey(codigoPaisNumerico.toString().concat(valoresPorDetalle.get("figuraJuridicaExt")))) {

                resumenErr.getListaErrores().add(new ErrorValidacion(
                        "El código de Figura Jurídica Extranjera ingresado no corresponde a un código válido para el País de Ubicación",
                        ErrorValidacion.Severidad.ERROR));
            }
        }
    }

    /**
     * Validar campo figura juridica otro extranjera.
     *
     * @param resumenErr el resumen de errores
     * @param valoresPorDetalle el mapa con los valores por detalle
     */
    protected void validarCampoFiguraJuridicaOtroExtranjera(ErrorDetalleAnexoValidacion resumenErr,
                                                            Map<String, String> valoresPorDetalle) {
        // The two fields must agree. figuraJuridicaOtroExt must be filled exactly when
        // figuraJuridicaExt is 89901 and must be "NA" otherwise. A missing figuraJuridicaOtroExt
        // counts as filled. Both mismatches produce the same message.
        if (("89901".equals(valoresPorDetalle.get("figuraJuridicaExt"))
                && "NA".equals(valoresPorDetalle.get("figuraJuridicaOtroExt")))
                || (!"89901".equals(valoresPorDetalle.get("figuraJuridicaExt"))
                && !"NA".equals(valoresPorDetalle.get("figuraJuridicaOtroExt")))) {

            resumenErr.getListaErrores().add(new ErrorValidacion(
                    "Señor contribuyente, debe ingresar el nombre de la Figura Jurídica del exterior cuando haya seleccionado la opción Otros en el campo [figuraJuridicaExt]",
                    ErrorValidacion.Severidad.ERROR));
        }
    }

    /**
     * Validar tipo sujeto.
     *
     * @param resumenErr el resumen de errores
     * @param valoresPorDetalle el mapa con los valores por detalle
     * @param esPeriodoDesde2024 the es periodo desde 2024
     */
    protected void validarTipoSujeto(ErrorDetalleAnexoValidacion resumenErr, Map<String, String> valoresPorDetalle,
                                     boolean esPeriodoDesde2024) {
        // From 2024 on, tipoSujeto is required. Before 2024 it must be "NA", and a missing key
        // counts as entered there.
        if (esPeriodoDesde2024 && "NA".equals(valoresPorDetalle.get("tipoSujeto"))) {
            resumenErr.getListaErrores().add(new ErrorValidacion(
                    "Señor contribuyente, para el periodo actual debe ingresar un tipo de sujeto.",
                    ErrorValidacion.Severidad.ERROR));
        } else if (!esPeriodoDesde2024 && !"NA".equals(valoresPorDetalle.get("tipoSujeto"))) {
            resumenErr.getListaErrores().add(new ErrorValidacion(
                    "Señor contribuyente, para un periodo anterior no debe ingresar un tipo de sujeto.",
                    ErrorValidacion.Severidad.ERROR));
        }
    }

    /**
     * Validar nombres razon social obligatorios en base al tipo sujeto.
     *
     * @param resumenErr el resumen de errores
     * @param valoresPorDetalle el mapa con los valores por detalle
     */
    protected void validarNombresRazonSocialEnBaseAlTipoSujeto(ErrorDetalleAnexoValidacion resumenErr,
                                                               Map<String, String> valoresPorDetalle) {
        // Subject type 01 needs the first given name and first surname and no company name. The
        // second names are not checked in that branch.
        if ("01".equals(valoresPorDetalle.get("tipoSujeto"))) {
            if (!"NA".equals(valoresPorDetalle.get("nombresRazonSocial")) || "NA".equals(valoresPorDetalle.get("primerNombre")) || "NA".equals(valoresPorDetalle.get("primerApellido"))) {
                resumenErr.getListaErrores().add(new ErrorValidacion(
                        "Señor contribuyente, si el tipo de sujeto es PERSONA NATURAL debe ingresar apellidos y nombres y no ingresar la razón social.",
                        ErrorValidacion.Severidad.ERROR));
            }
        } else if ("NA".equals(valoresPorDetalle.get("nombresRazonSocial")) || !"NA".equals(valoresPorDetalle.get("primerNombre"))
                || !"NA".equals(valoresPorDetalle.get("segundoNombre"))
                || !"NA".equals(valoresPorDetalle.get("primerApellido"))
                || !"NA".equals(valoresPorDetalle.get("segundoApellido"))) {
            resumenErr.getListaErrores().add(new ErrorValidacion(
                    "Señor contribuyente, si el tipo de sujeto es PERSONA O ESTRUCTURA JURIDICA debe ingresar la razón social y no ingresar los apellidos y nombres.",
                    ErrorValidacion.Severidad.ERROR));
        }
    }

    /**
     * Validar el campo es beneficiario final.
     *
     * @param resumenErr el resumen de errores
     * @param valoresPorDetalle el mapa con los valores por detalle
     * @param esPeriodoDesde2024 the es periodo desde 2024
     * @param tipoSociedad el tipo de sociedad
     */
    protected void validarCampoEsBeneficiarioFinal(ErrorDetalleAnexoValidacion resumenErr,
                                                   Map<String, String> valoresPorDetalle, boolean esPeriodoDesde2024, String tipoSociedad) {

        if (esPeriodoDesde2024) {
            if (TipoSociedad.FIDEICOMISOS.getTipoSociedad().equals(tipoSociedad)) {
                // codigoNivel is parsed only when tipoSujeto is 01, thanks to short-circuit
                // evaluation. It must then be an integer, or parseInt throws
                // NumberFormatException. For this company type, only level-1 natural persons are
                // checked.
                if ("01".equals(valoresPorDetalle.get("tipoSujeto"))
                        && Integer.parseInt(valoresPorDetalle.get("codigoNivel")) == 1
                        && !"SI".equals(valoresPorDetalle.get("esBeneficiarioFinal"))) {
                    resumenErr.getListaErrores().add(new ErrorValidacion(
                            "Señor contribuyente, el campo [esBeneficiarioFinal] es incorrecto para el tipo de sociedad y tipo de sujeto ingresados.",
                            ErrorValidacion.Severidad.ERROR));
                }
            } else {

                if (("01".equals(valoresPorDetalle.get("tipoSujeto"))
                        && "NA".equals(valoresPorDetalle.get("esBeneficiarioFinal")))
                        || ("02".equals(valoresPorDetalle.get("tipoSujeto"))
                        && !"NA".equals(valoresPorDetalle.get("esBeneficiarioFinal")))) {

                    resumenErr.getListaErrores().add(new ErrorValidacion(
                            "Señor contribuyente, el campo [esBeneficiarioFinal] es incorrecto para el tipo de sujeto ingresado.",
                            ErrorValidacion.Severidad.ERROR));
                }

                // This reads the key "TipoDeclaracion" with a capital T, unlike the other keys, so
                // the map must use exactly that spelling.
                if ("02".equals(valoresPorDetalle.get("TipoDeclaracion"))
                        && !"SI".equals(valoresPorDetalle.get("esBeneficiarioFinal"))) {
                    resumenErr.getListaErrores().add(new ErrorValidacion(
                            "Señor contribuyente, el campo [esBeneficiarioFinal] es incorrecto para el tipo de declaración.",
                            ErrorValidacion.Severidad.ERROR));
                }
            }
        } else if (!"NA".equals(valoresPorDetalle.get("esBeneficiarioFinal"))) {
            resumenErr.getListaErrores().add(new ErrorValidacion(
                    "Señor contribuyente, para un periodo anterior no debe ingresar el campo esBeneficiarioFinal.",
                    ErrorValidacion.Severidad.ERROR));
        }

    }

    /**
     * Retorna true si no se encuentra en la lista de tipo relacionado.
     *
     * @param band el indicador para validar tipo relacionado.
     * @param tipoRelacionadoSociedad el tipo relacionado.
     * @return true si el tipo relacionado no esta en la lista; en otro caso, el valor de band
     */
    protected boolean tipoRelacionadoSociedad07(boolean band, String tipoRelacionadoSociedad) {
        // band is only ever switched to true, never back to false. A caller that threads it
        // through several calls keeps true once any value falls outside its list. A null type is
        // outside every list.
        if (!TipoRelacionadoSociedad.ADMINISTRADOR.getValor().equals(tipoRelacionadoSociedad)
                && !TipoRelacionadoSociedad.APODERADO.getValor().equals(tipoRelacionadoSociedad)
                && !TipoRelacionadoSociedad.TITULARES_DE_DERECHO.getValor().equals(tipoRelacionadoSociedad)
                && !TipoRelacionadoSociedad.PODER_DE_DECISION_O_CONTROL.getValor().equals(tipoRelacionadoSociedad)) {
            band = true;
        }
        return band;
    }

    /**
     * Retorna true si no se encuentra en la lista de tipo relacionado.
     *
     * @param band el indicador para validar tipo relacionado.
     * @param tipoRelacionadoSociedad el tipo relacionado.
     * @return true si el tipo relacionado no esta en la lista; en otro caso, el valor de band
     */
    protected boolean tipoRelacionSociedad04(boolean band, String tipoRelacionadoSociedad) {
        // Allowed list: 04 board member, administrator, founding partner, attorney-in-fact, rights
        // holders, and decision or control power.
        if (!TipoRelacionadoSociedad.MIEMBRO_DE_DIRECTORIO.getValor().equals(tipoRelacionadoSociedad)
                && !TipoRelacionadoSociedad.ADMINISTRADOR.getValor().equals(tipoRelacionadoSociedad)
                && !TipoRelacionadoSociedad.SOCIOFUNDADOR.getValor().equals(tipoRelacionadoSociedad)
                && !TipoRelacionadoSociedad.APODERADO.getValor().equals(tipoRelacionadoSociedad)
                && !TipoRelacionadoSociedad.TITULARES_DE_DERECHO.getValor().equals(tipoRelacionadoSociedad)
                && !TipoRelacionadoSociedad.PODER_DE_DECISION_O_CONTROL.getValor().equals(tipoRelacionadoSociedad)) {
            band = true;
        }
        return band;
    }

    /**
     * Retorna true si no se encuentra en la lista de tipo relacionado.
     *
     * @param band el indicador para validar tipo relacionado.
     * @param tipoRelacionadoSociedad el tipo relacionado.
     * @return true si el tipo relacionado no esta en la lista; en otro caso, el valor de band
     */
    protected boolean tipoRelacionSociedad0310(boolean band, String tipoRelacionadoSociedad) {
        // Allowed list: board member, settlor, beneficiary, trustee, protector and adhering
        // settlor.
        if (!TipoRelacionadoSociedad.MIEMBRO_DE_DIRECTORIO.getValor().equals(tipoRelacionadoSociedad)
                && !TipoRelacionadoSociedad.CONSTITUYENTE.getValor().equals(tipoRelacionadoSociedad)
                && !TipoRelacionadoSociedad.BENEFICIARIO.getValor().equals(tipoRelacionadoSociedad)
                && !TipoRelacionadoSociedad.FIDUCIARIO.getValor().equals(tipoRelacionadoSociedad)
                && !TipoRelacionadoSociedad.PROTECTOR.getValor().equals(tipoRelacionadoSociedad)
                && !TipoRelacionadoSociedad.CONSTITUYENTE_ADHERENTE.getValor().equals(tipoRelacionadoSociedad)) {
            band = true;
        }
        return band;
    }

    /**
     * Retorna true si no se encuentra en la lista de tipo relacionado.
     *
     * @param band el indicador para validar tipo relacionado.
     * @param tipoRelacionadoSociedad el tipo relacionado.
     * @return true si el tipo relacionado no esta en la lista; en otro caso, el valor de band
     */
    protected boolean tipoRelacionSociedad01020506(boolean band, String tipoRelacionadoSociedad) {
        // Allowed list: board member, administrator, attorney-in-fact, rights holders, and
        // decision or control power.
        if (!TipoRelacionadoSociedad.MIEMBRO_DE_DIRECTORIO.getValor().equals(tipoRelacionadoSociedad)
                && !TipoRelacionadoSociedad.ADMINISTRADOR.getValor().equals(tipoRelacionadoSociedad)
                && !TipoRelacionadoSociedad.APODERADO.getValor().equals(tipoRelacionadoSociedad)
                && !TipoRelacionadoSociedad.TITULARES_DE_DERECHO.getValor().equals(tipoRelacionadoSociedad)
                && !TipoRelacionadoSociedad.PODER_DE_DECISION_O_CONTROL.getValor().equals(tipoRelacionadoSociedad)) {
            band = true;
        }
        return band;
    }

    /**
     * Validar campo porcentaje participacion nuevo.
     *
     * @param resumenErr el resumen de errores
     * @param valoresPorDetalle the mapa con los valores por detalle
     */
    protected void validarCampoPorcentajeParticipacionNuevo(ErrorDetalleAnexoValidacion resumenErr,
                                                            Map<String, String> valoresPorDetalle) {

        // The percentage is parsed before the relationship type is checked. A missing or
        // non-numeric value therefore throws for every type, including the ones that are not
        // validated below.
        double porcentajePar = Double.parseDouble(valoresPorDetalle.get("porcentajeParticipacion"));

        if ("06".equals(valoresPorDetalle.get("tipoRelacionadoSociedad"))
                || "07".equals(valoresPorDetalle.get("tipoRelacionadoSociedad"))
                || "10".equals(valoresPorDetalle.get("tipoRelacionadoSociedad"))) {

            // Types 06, 07 and 10 accept a percentage greater than 0 and at most 100. Relationship
            // types not listed in either branch are not checked here.
            if (porcentajePar <= 0 || porcentajePar > 100) {
                resumenErr.getListaErrores()
                        .add(new ErrorValidacion(
                                "Si el TIPO RELACIONADO con el sujeto obligado es igual a CONSTITUYENTE o FIDEICOMITENTE (06) o BENEFICIARIO O FIDEICOMISARIO (07) o TITULARES DE DERECHO (10) "
                                        + "el porcentaje de participación del relacionado debe ser mayor "
                                        + "a cero y menor o igual a 100%",
                                ErrorValidacion.Severidad.ERROR));
            }
        } else if ("04".equals(valoresPorDetalle.get("tipoRelacionadoSociedad"))
                || "05".equals(valoresPorDetalle.get("tipoRelacionadoSociedad"))
                || "09".equals(valoresPorDetalle.get("tipoRelacionadoSociedad"))
                || "11".equals(valoresPorDetalle.get("tipoRelacionadoSociedad"))
                || "08".equals(valoresPorDetalle.get("tipoRelacionadoSociedad"))
                || "12".equals(valoresPorDetalle.get("tipoRelacionadoSociedad"))
                || "13".equals(valoresPorDetalle.get("tipoRelacionadoSociedad"))
                || "14".equals(valoresPorDetalle.get("tipoRelacionadoSociedad"))) {

            // The comparison is numeric, so "0", "0.0" and "0.00" all pass.
            if (porcentajePar != 0) {
                resumenErr.getListaErrores()
                        .add(new ErrorValidacion(
                                "Si el TIPO RELACIONADO con el sujeto obligado es MIEMBRO DE DIRECTORIO (04), ADMINISTRADOR (05), APODERADO GENERAL (09), PODER DE DECISION O CONTROL (11), SOCIO FUNDADOR (08), FIDUCIARIO (12), PROTECTOR (13), CONSTITUYENTE ADHERENTE (14), "
                                        + "el porcentaje de participación debe ser 0.",
                                ErrorValidacion.Severidad.ERROR));
            }
        }
    }

    /**
     * Validar tipo relacionado segun tipo sociedad 03 10 desde periodo 2024.
     *
     * <p>
     * Se requieren los tipos de relacionado 06, 07 y 12.
     * </p>
     *
     * @param resumenErr el resumen de errores.
     * @param socExtranPrivOInformante el mapa con las identificaciones y los tipos de relacionados
     * @param descripTipoSociedad el tipo de sociedad
     */
    protected void validarTipoRelacionadoSegunTipoSociedad0310DesdePeriodo2024(ErrorDetalleAnexoValidacion resumenErr,
                                                                               Map.Entry<String, List<String>> socExtranPrivOInformante, String descripTipoSociedad) {

        List<String> tiposRelPorSocExtPriv = socExtranPrivOInformante.getValue();
        String mensaje = null;

        // All three codes 06, 07 and 12 must be present. Missing any one of them produces one
        // message naming all three.
        if (!(tiposRelPorSocExtPriv.contains("06")
                && tiposRelPorSocExtPriv.contains("07")
                && tiposRelPorSocExtPriv.contains("12"))) {
            mensaje = " No contiene CONSTITUYENTE o FIDEICOMITENTE, BENEFICIARIO O FIDEICOMISARIO y FIDUCIARIO";
        }

        if (mensaje != null) {
            agregarListaErrores(resumenErr, CONTRIBUYENTE_SOCIEDAD + descripTipoSociedad + CON_IDENTIFICACION
                    + socExtranPrivOInformante.getKey() + CADENA + mensaje);
        }
    }

    /**
     * Validar tipo relacionado segun tipo sociedad 04 desde periodo 2024.
     *
     * @param resumenErr el resumen de errores.
     * @param socExtranPrivOInformante el mapa con las identificaciones y los tipos de relacionados
     * @param descripTipoSociedad el tipo de sociedad
     */
    protected void validarTipoRelacionadoSegunTipoSociedad04DesdePeriodo2024(ErrorDetalleAnexoValidacion resumenErr,
                                                                             Map.Entry<String, List<String>> socExtranPrivOInformante, String descripTipoSociedad) {
        List<String> tiposRelPorSocExtPriv = socExtranPrivOInformante.getValue();
        String mensaje = null;

        // Both 05 and 08 must be present, and a single message covers either one missing.
        if (!(tiposRelPorSocExtPriv.contains("05")
                && tiposRelPorSocExtPriv.contains("08"))) {
            mensaje = " No contiene ADMINISTRADOR y SOCIO FUNDADOR";
        }

        if (mensaje != null) {
            agregarListaErrores(resumenErr, CONTRIBUYENTE_SOCIEDAD + descripTipoSociedad + CON_IDENTIFICACION
                    + socExtranPrivOInformante.getKey() + CADENA + mensaje);
        }
    }

    /**
     * Validar tipo relacionado segun tipo sociedad 05 06 desde periodo 2024.
     *
     * @param resumenErr el resumen de errores.
     * @param socExtranPrivOInformante el mapa con las identificaciones y los tipos de relacionados
     * @param descripTipoSociedad el tipo de sociedad
     */
    protected void validarTipoRelacionadoSegunTipoSociedad0506DesdePeriodo2024(ErrorDetalleAnexoValidacion resumenErr,
                                                                               Map.Entry<String, List<String>> socExtranPrivOInformante, String descripTipoSociedad) {
        List<String> tiposRelPorSocExtPriv = socExtranPrivOInformante.getValue();
        String mensaje = null;

        // Codes 04, 05 and 10 must all be present, and a single message covers any one missing.
        if (!(tiposRelPorSocExtPriv.contains("04")
                && tiposRelPorSocExtPriv.contains("05")
                && tiposRelPorSocExtPriv.contains("10"))) {
            mensaje = " No contiene TITULARES DE DERECHO, ADMINISTRADOR y MIEMBROS DE DIRECTORIO";
        }

        if (mensaje != null) {
            agregarListaErrores(resumenErr, CONTRIBUYENTE_SOCIEDAD + descripTipoSociedad + CON_IDENTIFICACION
                    + socExtranPrivOInformante.getKey() + CADENA + mensaje);
        }
    }

    /**
     * Validar tipo relacionado segun tipo sociedad 010207 desde periodo 2024.
     *
     * @param resumenErr el resumen de errores
     * @param socExtranPrivOInformante la identificación del relacionado y sus tipos de relacionados.
     * @param descripTipoSociedad descripción del tipo de sociedad.
     */
    protected void validarTipoRelacionadoSegunTipoSociedad010207DesdePeriodo2024(
            ErrorDetalleAnexoValidacion resumenErr, Map.Entry<String, List<String>> socExtranPrivOInformante,
            String descripTipoSociedad) {
        String mensaje = null;
        List<String> tiposRelPorSocExtPriv = socExtranPrivOInformante.getValue();

        // Both 05 and 10 must be present, and a single message covers either one missing.
        if (!(tiposRelPorSocExtPriv.contains("05")
                && tiposRelPorSocExtPriv.contains("10"))) {
            mensaje = " No contiene TITULARES DE DERECHO y ADMINISTRADOR.";
        }

        if (mensaje != null) {
            agregarListaErrores(resumenErr, CONTRIBUYENTE_SOCIEDAD + descripTipoSociedad + CON_IDENTIFICACION
                    + socExtranPrivOInformante.getKey() + CADENA + mensaje);
        }
    }

    /**
     * Validar si accionista beneficiario final esta en seccion beneficiario final.
     *
     * @param resumenErr el resumen de errores
     * @param mapaIdentificadores mapa con los identificadores de los beneficiarios finales existentes
     * @param valoresPorDetalle el mapa con los valores por detalle
     * @param esPeriodoDesde2024 the es periodo desde 2024
     */
    protected void validarSiAccionistaBeneficiarioFinalEstaEnSeccionBeneficiarioFinal(
            ErrorDetalleAnexoValidacion resumenErr, ConcurrentMap<String, String> mapaIdentificadores,
            Map<String, String> valoresPorDetalle, boolean esPeriodoDesde2024) {
        // The lookup key is tipoIdentificacion followed directly by numeroIdentificacion, for
        // example "X" and "123" give "X123". mapaIdentificadores must be keyed the same way. A
        // missing tipoIdentificacion throws NullPointerException when esBeneficiarioFinal is "SI".
        if (esPeriodoDesde2024 && "SI".equals(valoresPorDetalle.get("esBeneficiarioFinal")) && !mapaIdentificadores
                .containsKey(valoresPorDetalle.get("tipoIdentificacion").concat(valoresPorDetalle.get("numeroIdentificacion")))) {
            resumenErr.getListaErrores().add(new ErrorValidacion(
                    "Señor contribuyente, el Sujeto Relacionado no se encuentra en la sección de Beneficiarios Finales.",
                    ErrorValidacion.Severidad.ERROR));
        }

    }

    /**
     * Cerrar conexion.
     *
     * @param ps la clase {@code PreparedStatement}
     * @param rs la clase {@code ResultSet}
     * @param connection la clase {@code Connection}
     */
    protected void cerrarConexion(PreparedStatement ps, ResultSet rs, Connection connection) {
        // Each resource is closed in its own try. A failure is logged and never rethrown, so the
        // remaining resources still get closed.
        if (ps != null) {
            try {
                ps.close();
            } catch (SQLException e) {
                LOGGER.warn("construirMapaIdentificadoresBeneficiarios() --> Error al cerrar PreparedStatement", e);
            }
        }
        if (rs != null) {
            try {
                rs.close();
            } catch (SQLException e) {
                LOGGER.warn("construirMapaIdentificadoresBeneficiarios() --> Error al cerrar ResultSet", e);
            }
        }
        if (connection != null) {
            try {
                connection.close();
            } catch (SQLException e) {
                LOGGER.error("construirMapaIdentificadoresBeneficiarios() --> NO se ha podido cerrar la conexion", e);
            }
        }
    }
}
