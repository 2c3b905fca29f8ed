/*
 * Validates an APS annex (its header, its accionista records and its beneficiary records) and adds
 * every error and warning to the ContextoErrores given by the caller. validar works in one of two
 * modes. With the full argument list (DIMM), it checks the in-memory sections it receives and
 * keeps cross-call state in caller-supplied maps until a call marked FIN. With a short list
 * (CORE), it reads the temporary tables itself, first builds lookup maps of society
 * identifications and beneficiary identifications, and then pages through the stored records in
 * blocks. For the per-record checks, each record's attribute rows are flattened into a
 * name-to-value map that the field validators read. The lookup maps and datosCab are instance
 * state that limpiarObjetos clears at the end of a run.
 */
package ec.gob.sri.anexo.aps.validacion;

import ec.gob.sri.anexo.aps.persistencia.util.NivelAnexoEnum;
import ec.gob.sri.anexo.aps.validacion.excepciones.ValidacionAPSRuntimeException;
import ec.gob.sri.anexo.catalogo.api.enums.FuenteEnum;
import ec.gob.sri.anexo.catalogo.api.excepciones.InstaciacionExcepcion;
import ec.gob.sri.anexo.catalogo.modelo.RigDetalleCatalogo;
import ec.gob.sri.anexo.exceptions.ExcepcionErroresExcedidos;
import ec.gob.sri.anexo.prepersistencia.dao.service.IPrepersistenciaDao;
import ec.gob.sri.anexo.prepersistencia.modelo.RigTmpArchivoCabecera;
import ec.gob.sri.anexo.prepersistencia.modelo.RigTmpArchivoDetalle;
import ec.gob.sri.anexo.validacion.modelo.ContextoErrores;
import ec.gob.sri.anexo.validacion.modelo.ErrorDetalleAnexoValidacion;
import ec.gob.sri.anexo.validacion.modelo.ErrorValidacion;
import ec.gob.sri.anexo.validacion.modelo.WarningValidacion;
import ec.gob.sri.anexo.validacion.reglas.ValidacionesGlobales;
import ec.gob.sri.anexo.validacion.service.IValidacion;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.annotation.Resource;
import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.jboss.ejb3.annotation.LocalBinding;
import org.joda.time.DateTime;

/**
 * Stateless session bean bound under the local JNDI name given here. The container may reuse one
 * instance for several calls. The non-static fields below, and the maps reached through the
 * setters, therefore keep their values between calls on that instance until validar or
 * limpiarObjetos replaces them.
 */
@Stateless
@LocalBinding(jndiBinding = "ValidacionAnexoAps/local")
public class ValidacionAnexoApsImpl extends ValidacionAnexoApsDetallesDatosAccionistas implements IValidacion {

    /**
     * Zero sentinel for record totals and page bounds. When a section total equals it, the paging
     * loops stop after their first pass.
     */
    private static final int CERO = 0;

    private static final Logger LOGGER = Logger.getLogger(ValidacionAnexoApsImpl.class);
    /**
     * Page size for CORE-mode reads of accionista and beneficiary records. The first page covers
     * records 1 to 10000. Each later page starts one past the previous end and ends
     * BLOQUE_VALIDACION further on, so the second page spans 10001 to 20001 and the third 20002 to
     * 30002.
     */
    private static final int BLOQUE_VALIDACION = 10000;
    
    /**
     * Connection pool for the temporary annex tables. In CORE mode validar loads the catalogs
     * through a connection from this pool. construirMapas and construirMapaBeneficiariosFinales
     * each open and close their own connection from it.
     */
    @Resource(mappedName = "java:/RigDS")
    private DataSource dataSource;
    
    @Resource(mappedName = "java:/PersonaDS")
    private DataSource dataSourcePersona;
    
    /**
     * DAO that resolves an annex's temporary header, returns its level-one rows and its paged
     * detail rows by route, and counts records per level.
     */
    @EJB(mappedName = "PrepersistenciaDaoLocal")
    IPrepersistenciaDao preService;
    
    /**
     * Mode of the current call, CORE or DIMM. It is set at the start of validar, is also passed
     * explicitly to the section validators, and appears in error messages.
     */
    private String source;

    /**
     * Header values returned by validarCabecera. Index 0 is compared with society types, and index
     * 2 serves as the informant's identification key in the lookup maps. Indexes 3 and 4 are
     * passed on as year and month. It is reassigned only when an aps section is present, and
     * limpiarObjetos resets it to null.
     */
    private String[] datosCab = null;
    
    /**
     * Counter incremented once for each record that validarDetalleAccionistas processes. It starts
     * at 1, and limpiarObjetos does not reset it.
     */
    int numDetalle = 1;

    /**
     * Beneficiary-section validator. validar creates a new one on every call, so whatever it holds
     * lasts only for that call.
     */
    private ValidacionDetalleBeneficiario validacionDetalleBeneficiario;
    
    public ValidacionAnexoApsImpl() {

    }

    /**
     * Entry point. args[0] is the annex sequence number, args[3] the ContextoErrores and args[4]
     * the temporary header code; both modes read these. A full call also passes, in args[5] to
     * args[13], the parsed sections, a JDBC connection, five lookup maps, the end indicator and
     * the beneficiary identification map. Header errors stop validation before any record is
     * checked. ExcepcionErroresExcedidos raised by the sub-validators reaches the caller
     * unchanged.
     */
    @Override
    public void validar(Object... args) throws ExcepcionErroresExcedidos {
        setSecuencialAnexo((Long) args[0]);
        LOGGER.info("ValidacionAnexoApsImpl --> validar() :: Validacion del anexo APS con codigo: " + getSecuencialAnexo());
        Connection conexion = null;
        // source starts as CORE and becomes DIMM only if every read and cast from args[5] to
        // args[13], and the catalog load, succeed. A short array keeps CORE; any other failure
        // here aborts the call.
        source = "CORE";
        Map<String, Map<Integer, List<RigTmpArchivoDetalle>>> detallesXML = null;
        String indicador = null;
        try {
            // Casts to generic types check only the raw class, so ClassCastException arises only
            // when an argument is not a Map, Connection or String at all. It is converted to
            // ValidacionAPSRuntimeException below.
            detallesXML = (Map<String, Map<Integer, List<RigTmpArchivoDetalle>>>) args[5];
            conexion = (Connection) args[6];
            setSociedadesPublicasExt((ConcurrentMap<String, String>) args[7]);
            setSociedadesPrivadasExt((ConcurrentMap<String, String>) args[8]);
            setMapaIdsInforPadreExtPriv((ConcurrentMap<String, String>) args[9]);
            setMapaCodsNivelInforPadreExtPriv((ConcurrentMap<String, Integer>) args[10]);
            setMapSocPrivadasExtObligaHijos((ConcurrentMap<String, Integer>) args[11]);
            indicador = (String) args[12];
            setIdentificacionesBeneficiariosFinales((ConcurrentMap<String, String>) args[13]);
            // In DIMM mode the catalogs are loaded through the caller's connection, which this
            // method does not close.
            UtilValidacion.crearInstancia().inicializarCatalogos(conexion, FuenteEnum.DIMM);
            source = "DIMM";
        } catch (IndexOutOfBoundsException indexEx) {
            LOGGER.trace("validar() -->Parametros no son enviados desde el motor del core [detallesXML,conexion], por lo tanto es una validacion con source:" + source);
        } catch (SQLException ex) {
            LOGGER.error("Los datos de catalogos no se han inicializado correctamente, desde:" + source);
            throw new ValidacionAPSRuntimeException("Los datos de catalogos no se han inicializado correctamente, desde:" + source);
        } catch (ClassCastException ex) {
            LOGGER.error("Error al tratar de convertir los parametros, desde:" + source);
            throw new ValidacionAPSRuntimeException("Error al tratar de convertir los parametros, desde:" + source);
        } catch (InstaciacionExcepcion ex) {
            LOGGER.error("Error al tratar de inicializar los catalogos", ex);
            throw new ValidacionAPSRuntimeException("Error al tratar de inicializar los catalogos " + source, ex);
        }

        Map<Integer, List<RigTmpArchivoDetalle>> detallesCabecera = null;
        // This read sits outside the try, so both modes need at least five arguments. In CORE mode
        // a value of 0 or less is replaced by the header code that the DAO finds for the annex
        // sequence number.
        long codigoCabecera = (Long) args[4];
        // Holds header-level errors only. While it stays empty the detail validation proceeds;
        // otherwise it is reported once at the end.
        ErrorDetalleAnexoValidacion resumenErr = new ErrorDetalleAnexoValidacion();

        if ("CORE".equals(source)) {
            try {

                // CORE mode takes a pooled connection, loads the catalogs from the server source,
                // and starts an empty sorted section map that only ever receives the aps header.
                conexion = dataSource.getConnection();
                UtilValidacion.crearInstancia().inicializarCatalogos(conexion, FuenteEnum.SERVIDOR);
                detallesXML = new TreeMap<String, Map<Integer, List<RigTmpArchivoDetalle>>>();
                if (codigoCabecera <= 0) {
                    codigoCabecera = obtenerCabeceraTemporalAnexo(getSecuencialAnexo());
                }
      
                detallesCabecera = obtenerDatosCabecera(codigoCabecera);
                // A null result from validarCabeceraAps is reported as a failure against the XSD
                // structure. That error makes resumenErr non-empty, so no further checks run.
                if (detallesCabecera == null) {
                    resumenErr.getListaErrores().add(new ErrorValidacion("El anexo APS presentado NO CUMPLE la estructura XSD", ErrorValidacion.Severidad.ERROR));
                } else {
                    detallesXML.put("aps", detallesCabecera);
                }
            } catch (SQLException ex) {
                LOGGER.trace("validar() --> SQLException::  Los datos de catalogos no se han inicializado correctamente, source:" + source, ex);
                throw new ValidacionAPSRuntimeException("Los datos de catalogos no se han inicializado correctamente, source:" + source + ", Mensage Error:" + ex.getMessage());
            } catch (Exception ex) {
                LOGGER.trace("validar() --> Exception::  Error en la consulta de la data de cabecera del Anexo: :" + getSecuencialAnexo(), ex);
                throw new ValidacionAPSRuntimeException("Error en la consulta de la data de cabecera del Anexo:" + getSecuencialAnexo()+ ", Mensage Error:" + ex.getMessage());
            }
        }
        // Fresh beneficiary validator, used by both branches below.
        validacionDetalleBeneficiario = new ValidacionDetalleBeneficiario();
        ContextoErrores ctxErrores = (ContextoErrores) args[3];
            
        if (resumenErr.getListaErrores().isEmpty()) {
      
            // Without an aps section datosCab is not reassigned here, so the reads of datosCab[0],
            // [3] and [4] that follow use the value it already holds.
            if (detallesXML.get("aps") != null) {
                datosCab = new ValidacionCabeceraAps().validarCabecera(ctxErrores, detallesXML.get("aps"), source);
            }

            String tipoSociedad = datosCab[0];
            // Header year and month set the period flag. The flag switches identification checks,
            // name checks and beneficiary rules between the pre-2024 and the 2024-onward rule
            // sets.
            boolean esPeriodoDesde2024 = UtilValidacion.crearInstancia().esAnexoDesdePeriodo2024(datosCab[3], datosCab[4]);

            // In CORE mode the order matters. The society lookup maps and the beneficiary
            // identification map are filled from the database before any accionista page is read,
            // because the per-record checks look up parents and final beneficiaries in them.
            if ("CORE".equals(source)) {
                if (esTipoSociedadValidaParaMapasAccionistas(tipoSociedad)){
                    validarIdentificacionesPorTipo(ctxErrores, codigoCabecera, "R", getSecuencialAnexo(), dataSource);
                    construirMapas(codigoCabecera, datosCab);
                    construirMapaBeneficiariosFinales(codigoCabecera);
                }
                // The header rows are not needed once datosCab is extracted. Records are counted
                // and read from the database page by page instead of being held in detallesXML.
                detallesCabecera.clear();
                detallesXML.clear();

                // The record totals per level drive both the section-presence checks and the end
                // condition of each paging loop.
                long hashNumeroDetallesTotal = preService.obtenerNumeroRegistrosTotalPorNivel(codigoCabecera, NivelAnexoEnum.ACCIONISTA.getRuta());
                long hashNumeroDetallesBeneficiarios = preService.obtenerNumeroRegistrosTotalPorNivel(codigoCabecera, NivelAnexoEnum.BENEFICIARIO.getRuta());
                validacionesSeccionAccionistas(ctxErrores, codigoCabecera,source, datosCab, tipoSociedad, hashNumeroDetallesTotal, esPeriodoDesde2024);
                validacionesSeccionBeneficiarios(ctxErrores, codigoCabecera, source, esPeriodoDesde2024, hashNumeroDetallesBeneficiarios);
                // CORE mode handles the whole annex in one call, so state is cleared right after
                // both sections.
                limpiarObjetos();
            } else {
                // DIMM mode validates only the sections handed in with this call. The lookup maps
                // come from the caller and persist across calls. The final cross-record checks and
                // the clearing of state run only when the indicator equals FIN, ignoring case.
                if (esTipoSociedadValidaParaDetalleAccionistas(tipoSociedad))
                    validarDetalleAccionistas(ctxErrores, detallesXML.get(NivelAnexoEnum.ACCIONISTA.getRuta()), datosCab, source, esPeriodoDesde2024);
                validacionDetalleBeneficiario.validarDetalleBeneficiarios(ctxErrores, detallesXML.get(NivelAnexoEnum.BENEFICIARIO.getRuta()), source, getSecuencialAnexo());
                if ("FIN".equalsIgnoreCase(indicador)) {
                    if (esTipoSociedadValidaParaMapasAccionistas(tipoSociedad))
                        validacionesFinales(ctxErrores, esPeriodoDesde2024, datosCab);
                    limpiarObjetos();
                }
                // Only the section map is emptied here. Outside the FIN call the lookup maps and
                // datosCab stay in place for the next call.
                detallesXML.clear();
            }
        } else {
            // Header errors are reported under one heading, and no detail section is examined.
            ctxErrores.addErrorDetalleAnexoValidacion(resumenErr, "--> LA CABECERA DEL ANEXO REBEFICS PRESENTA LOS SIGUIENTES ERRORES:");
        }
    }
    
    /**
     * True unless the type is SUCESION_INDIVISA or ADMINISTRADORA_Y_JUNTA_DE_AGUA; for those two
     * types no accionista record is validated. A null type returns true.
     */
    private boolean esTipoSociedadValidaParaDetalleAccionistas(String tipoSociedad) {
        return   !TipoSociedad.SUCESION_INDIVISA.getTipoSociedad().equals(tipoSociedad) 
                && !TipoSociedad.ADMINISTRADORA_Y_JUNTA_DE_AGUA.getTipoSociedad().equals(tipoSociedad);
    }
    
    /**
     * Same test as above, except that FIDEICOMISOS_Y_SIMILARES_EXTRANJEROS is also excluded. It
     * gates map building and validacionesFinales, so records of that type are still validated per
     * record but get neither.
     */
    private boolean esTipoSociedadValidaParaMapasAccionistas(String tipoSociedad) {
        return   !TipoSociedad.SUCESION_INDIVISA.getTipoSociedad().equals(tipoSociedad) 
                && !TipoSociedad.ADMINISTRADORA_Y_JUNTA_DE_AGUA.getTipoSociedad().equals(tipoSociedad)
                && !TipoSociedad.FIDEICOMISOS_Y_SIMILARES_EXTRANJEROS.getTipoSociedad().equals(tipoSociedad);
    }

    /**
     * Checks that the accionista count suits the society type, then reads and validates records
     * page by page. With a total of 25000 the pages are 1-10000, 10001-20001 and 20002-30002, and
     * the loop stops once the page end exceeds the total. With a total of exactly 10000 a second
     * read for 10001-20001 still runs; it returns nothing and the isEmpty check skips it.
     */
    private void validacionesSeccionAccionistas(ContextoErrores ctxErrores, long codigoCabecera, String source, String[] datosCab, String tipoSociedad, long hashNumeroDetallesTotal, boolean esPeriodoDesde2024) throws ExcepcionErroresExcedidos{
        Map<String, Map<Integer, List<RigTmpArchivoDetalle>>> detallesAccionistasXML = null;
        long hasta = 0;
        if (validarSeccionAccionistas(ctxErrores, hashNumeroDetallesTotal, tipoSociedad)) {
            if (esTipoSociedadValidaParaDetalleAccionistas(tipoSociedad)){
                //Se realiza una paginacion de los detalles de accionistas
                do {
                    long desde = hasta + 1;

                    //Se calcula el numero de registros desde y hasta para los movimientos
                    if (desde == 1) {
                        hasta = BLOQUE_VALIDACION;
                    } else {
                        hasta = desde + BLOQUE_VALIDACION;
                    }
                    //Se consulta por paquetes de detalles
                    detallesAccionistasXML = obtenerDatosAnexo(codigoCabecera, desde, hasta);

                    // An empty map means no record fell in this page. After validation the page
                    // map is cleared and dropped before the next read.
                    if (!detallesAccionistasXML.isEmpty()) {
                        validarDetalleAccionistas(ctxErrores, detallesAccionistasXML.get(NivelAnexoEnum.ACCIONISTA.getRuta()), datosCab, source, esPeriodoDesde2024);
                        detallesAccionistasXML.clear();
                        detallesAccionistasXML = null;
                    }
                } while (hashNumeroDetallesTotal != CERO && hasta <= hashNumeroDetallesTotal);

                // Cross-record checks run once, after every page has been validated.
                // FIDEICOMISOS_Y_SIMILARES_EXTRANJEROS skips them.
                if (!TipoSociedad.FIDEICOMISOS_Y_SIMILARES_EXTRANJEROS.getTipoSociedad().equals(tipoSociedad))
                    validacionesFinales(ctxErrores, esPeriodoDesde2024, datosCab);
            }
        }
    }
    
    /**
     * Decides whether the section may be validated at all. When the count breaks the rule for the
     * type, it adds one error and returns false. SUCESION_INDIVISA and
     * ADMINISTRADORA_Y_JUNTA_DE_AGUA must report no accionistas, other types a nonzero count, and
     * FIDEICOMISOS_Y_SIMILARES_EXTRANJEROS exactly one. For example, that type with 3 records gets
     * the only-one error and nothing is paged.
     */
    private boolean validarSeccionAccionistas(ContextoErrores ctxErrores, long hashNumeroDetallesTotal, String tipoSociedad) throws ExcepcionErroresExcedidos{
        String mensaje = "--> LA SECCION ACCIONISTAS PRESENTA LOS SIGUIENTES ERRORES:";
        if (TipoSociedad.SUCESION_INDIVISA.getTipoSociedad().equals(tipoSociedad) 
                || TipoSociedad.ADMINISTRADORA_Y_JUNTA_DE_AGUA.getTipoSociedad().equals(tipoSociedad)) {
            
            if (hashNumeroDetallesTotal > 0) {
                ErrorDetalleAnexoValidacion errores = new ErrorDetalleAnexoValidacion();
                errores.getListaErrores().add(new ErrorValidacion("Estimado Contribuyente, para el Tipo de Sociedad ingresado no se permite reportar accionistas.",
                        ErrorValidacion.Severidad.ERROR));
                ctxErrores.addErrorDetalleAnexoValidacion(errores, mensaje);
                return false;
            }
        }else{
             if(hashNumeroDetallesTotal == 0){
                    ErrorDetalleAnexoValidacion errores = new ErrorDetalleAnexoValidacion();
                    errores.getListaErrores().add(new ErrorValidacion("Estimado Contribuyente, para el Tipo de Sociedad ingresado se debe reportar la sección de Accionistas.",
                            ErrorValidacion.Severidad.ERROR));
                    ctxErrores.addErrorDetalleAnexoValidacion(errores, mensaje);
                    return false;
             }else {
                if (TipoSociedad.FIDEICOMISOS_Y_SIMILARES_EXTRANJEROS.getTipoSociedad().equals(tipoSociedad) && hashNumeroDetallesTotal != 1) {
                    ErrorDetalleAnexoValidacion errores = new ErrorDetalleAnexoValidacion();
                    errores.getListaErrores().add(new ErrorValidacion("Estimado Contribuyente, para el Tipo de Sociedad ingresado se debe reportar solo un accionista.",
                             ErrorValidacion.Severidad.ERROR));
                    ctxErrores.addErrorDetalleAnexoValidacion(errores, mensaje);
                    return false;
                }
             }
        }
        
        return true;
    }
    
    /**
     * Same paging scheme as the accionista section, driven by the beneficiary total.
     * validarSeccionBeneficiarios decides from that total and the period flag whether any page is
     * read.
     */
    private void validacionesSeccionBeneficiarios(ContextoErrores ctxErrores, long codigoCabecera, String source, boolean esPeriodoDesde2024, long hashNumeroDetallesBenefTotal) throws ExcepcionErroresExcedidos{
        Map<String, Map<Integer, List<RigTmpArchivoDetalle>>> detallesBeneficiariosXML = null;
        long hastaBeneficiario = 0;
        if(validacionDetalleBeneficiario.validarSeccionBeneficiarios(ctxErrores, hashNumeroDetallesBenefTotal, esPeriodoDesde2024)){
            do {            
                long desdeBeneficiario = hastaBeneficiario + 1;

                //Se calcula el numero de registros desde y hasta para los movimientos
                if (desdeBeneficiario == 1) {
                    hastaBeneficiario = BLOQUE_VALIDACION;
                } else {
                    hastaBeneficiario = desdeBeneficiario + BLOQUE_VALIDACION;
                }

                //Se consulta por paquetes de detalles
                detallesBeneficiariosXML = obtenerDatosAnexoBeneficiario(codigoCabecera, desdeBeneficiario, hastaBeneficiario);
                if (!detallesBeneficiariosXML.isEmpty()) {
                    validacionDetalleBeneficiario.validarDetalleBeneficiarios(ctxErrores, detallesBeneficiariosXML.get(NivelAnexoEnum.BENEFICIARIO.getRuta()), source, getSecuencialAnexo());
                    detallesBeneficiariosXML.clear();
                    detallesBeneficiariosXML = null;
                }
            } while (hashNumeroDetallesBenefTotal != CERO && hastaBeneficiario <= hashNumeroDetallesBenefTotal);
        }        
    }
        
    /**
     * Resolves an annex sequence number to its temporary header code through the DAO.
     */
    private Long obtenerCabeceraTemporalAnexo(long secuencialAnexo) {
        RigTmpArchivoCabecera regCabecera = preService.obtenerCabeceraPorAnexo(secuencialAnexo);
        return regCabecera.getCodigoTmpArchivoCabecera();
    }
    
    /**
     * Fills the society lookup maps for the whole annex from one query. Rows arrive ordered by
     * record number. Attributes of consecutive rows with the same number are gathered, and each
     * change of number closes a record, which is then classified and stored. Maps that are null
     * are created; existing ones are added to rather than replaced.
     */
    private void construirMapas(long codigoCabecera, String[] datosCab) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        Connection connection = null;
        LOGGER.info("ValidacionAnexoApsImpl --> construirMapas() :: Se construira Mapas de Sociedades Extranjeras.");
        // The query keeps only the attributes the classification needs, and filters their values.
        // tipoIdentificacion rows are kept only when E, porcentajeAccionarioNoBolsaExt only when
        // above 0, and tipoSociedadExt only when not NA. Record number 0 and the beneficiary route
        // are excluded. A missing key in the gathered map therefore means either absent or
        // filtered out.
        String consultaSql = "SELECT ATRIBUTO_DETALLE, VALOR_DETALLE, NUMERO_REGISTRO_NIVEL from RIG_TMP_ARCHIVO_DETALLE "
                + " where CODIGO_TMP_ARCHIVO_CABECERA= ? "
                + "and NUMERO_REGISTRO_NIVEL>0 "
                + "and RUTA_VALOR_DETALLE <> 'beneficiarios/beneficiario' "
                + " and (ATRIBUTO_DETALLE = 'numeroIdentificacion' or (ATRIBUTO_DETALLE = 'tipoIdentificacion' and VALOR_DETALLE='E') "
                + " or (ATRIBUTO_DETALLE = 'porcentajeAccionarioNoBolsaExt' and TO_NUMBER(VALOR_DETALLE) > 0) "
                + " or (ATRIBUTO_DETALLE = 'codigoNivel') or (ATRIBUTO_DETALLE = 'tipoSociedadExt' and VALOR_DETALLE!='NA') "
                + " or ATRIBUTO_DETALLE = 'esSociedadPublicaExt') "
                + " order by NUMERO_REGISTRO_NIVEL";
        try {
            connection = dataSource.getConnection();
            ps = connection.prepareStatement(consultaSql);
            ps.setLong(1, codigoCabecera);
            rs = ps.executeQuery();
            Map<String, String> valoresPorDetalle = new TreeMap<String, String>();
            long numRegNivelActual = 0;
            long numRegNivelAnterior = 0;

            // Before any row is read, the informant itself is seeded: datosCab[2] maps to the
            // society type, and datosCab[2] followed by 0 maps to level 0. A level-1 accionista
            // whose parent is the informant then passes validarCampoIdentificacionInformantePadre,
            // which looks up the parent identification followed by codigoNivel minus one, here 0.
            if (getMapaIdsInforPadreExtPriv() == null) {
                setMapaIdsInforPadreExtPriv(new ConcurrentHashMap<>());
            }
            getMapaIdsInforPadreExtPriv().put(datosCab[2], datosCab[0]);

            if (getMapaCodsNivelInforPadreExtPriv() == null) {
                setMapaCodsNivelInforPadreExtPriv(new ConcurrentHashMap<>());
            }
            getMapaCodsNivelInforPadreExtPriv().put(datosCab[2].concat("0"), 0);

            if (getMapSocPrivadasExtObligaHijos() == null) {
                setMapSocPrivadasExtObligaHijos(new ConcurrentHashMap<>());
            }
            getMapSocPrivadasExtObligaHijos().put(datosCab[2], 0);

            if (getSociedadesPrivadasExt() == null) {
                setSociedadesPrivadasExt(new ConcurrentHashMap<>());
            }

            // When the informant's own type is 02, its identification enters sociedadesPrivadasExt
            // with datosCab[1] as the value.
            if ("02".equals(datosCab[0])) {
                getSociedadesPrivadasExt().put(datosCab[2], datosCab[1]);
            }

            if (getSociedadesPublicasExt() == null) {
                setSociedadesPublicasExt(new ConcurrentHashMap<>());
            }
            while (rs.next()) {
                String atDetalle = rs.getString("ATRIBUTO_DETALLE");
                String valDetalle = rs.getString("VALOR_DETALLE");
                numRegNivelActual = rs.getLong("NUMERO_REGISTRO_NIVEL");
                // A change of record number after the first row closes the previous record. Its
                // values are stored only if tipoIdentificacion is E and tipoSociedadExt is present
                // and not 00. SI in esSociedadPublicaExt sends the record to
                // sociedadesPublicasExt; any other answer sends it to the three private-society
                // maps.
                if (numRegNivelActual != numRegNivelAnterior && numRegNivelAnterior != 0) {
                    if ("E".equals(valoresPorDetalle.get("tipoIdentificacion")) && !"00".equals(valoresPorDetalle.get("tipoSociedadExt")) && valoresPorDetalle.get("tipoSociedadExt") != null) {
                        if ("SI".equals(valoresPorDetalle.get("esSociedadPublicaExt"))) {
                            getSociedadesPublicasExt().put(valoresPorDetalle.get("numeroIdentificacion"), valoresPorDetalle.get("tipoIdentificacion"));
                        } else {
                            getMapaIdsInforPadreExtPriv().put(valoresPorDetalle.get("numeroIdentificacion"), valoresPorDetalle.get("tipoSociedadExt"));
                            // codigoNivel must be numeric here. A missing or non-numeric value
                            // throws, and the generic handler below turns it into a runtime
                            // exception that aborts the map build.
                            int codigoNivel = Integer.parseInt(valoresPorDetalle.get("codigoNivel"));
                            getMapSocPrivadasExtObligaHijos().put(valoresPorDetalle.get("numeroIdentificacion"), codigoNivel);
                            // The key is the identification followed by the level digits. For
                            // example, identification 123 at level 2 is stored as 1232, which is
                            // the key a level-3 child with parent 123 looks up.
                            getMapaCodsNivelInforPadreExtPriv().put(valoresPorDetalle.get("numeroIdentificacion")
                                    .concat(String.valueOf(codigoNivel)), codigoNivel);
                            if ("02".equals(valoresPorDetalle.get("tipoSociedadExt"))) {
                                String valorPorcenNoBolsa = valoresPorDetalle.get("porcentajeAccionarioNoBolsaExt");
                                // The query drops percentages of 0 or below, so an absent value is
                                // stored as 0.
                                if(valorPorcenNoBolsa == null)
                                    valorPorcenNoBolsa = "0";
                                getSociedadesPrivadasExt().put(valoresPorDetalle.get("numeroIdentificacion"), valorPorcenNoBolsa);
                            }
                        }
                    }
                    // The row that triggered the change belongs to the new record, so after
                    // clearing it is stored at once. Otherwise the first attribute of every record
                    // after the first would be lost.
                    valoresPorDetalle.clear();
                    if ("tipoIdentificacion".equals(atDetalle)) {
                        valoresPorDetalle.put("tipoIdentificacion", valDetalle.trim());
                    } else if ("numeroIdentificacion".equals(atDetalle)) {
                        valoresPorDetalle.put("numeroIdentificacion", valDetalle.trim());
                    } else if ("tipoSociedadExt".equals(atDetalle)) {
                        valoresPorDetalle.put("tipoSociedadExt", valDetalle.trim());
                    } else if ("esSociedadPublicaExt".equals(atDetalle)) {
                        valoresPorDetalle.put("esSociedadPublicaExt", valDetalle.trim());
                    } else if ("porcentajeAccionarioNoBolsaExt".equals(atDetalle)) {
                        valoresPorDetalle.put("porcentajeAccionarioNoBolsaExt", valDetalle.trim());
                    } else if ("codigoNivel".equals(atDetalle)) {
                        valoresPorDetalle.put("codigoNivel", valDetalle.trim());
                    }
                } else {
                    // Same record as the previous row, or the very first row, so the attribute is
                    // only accumulated.
                    if ("tipoIdentificacion".equals(atDetalle)) {
                        valoresPorDetalle.put("tipoIdentificacion", valDetalle.trim());
                    } else if ("numeroIdentificacion".equals(atDetalle)) {
                        valoresPorDetalle.put("numeroIdentificacion", valDetalle.trim());
                    } else if ("tipoSociedadExt".equals(atDetalle)) {
                        valoresPorDetalle.put("tipoSociedadExt", valDetalle.trim());
                    } else if ("esSociedadPublicaExt".equals(atDetalle)) {
                        valoresPorDetalle.put("esSociedadPublicaExt", valDetalle.trim());
                    } else if ("porcentajeAccionarioNoBolsaExt".equals(atDetalle)) {
                        valoresPorDetalle.put("porcentajeAccionarioNoBolsaExt", valDetalle.trim());
                    } else if ("codigoNivel".equals(atDetalle)) {
                        valoresPorDetalle.put("codigoNivel", valDetalle.trim());
                    }
                    numRegNivelAnterior = numRegNivelActual;
                    continue;
                }
                numRegNivelAnterior = numRegNivelActual;
            }

            // No following row closes the last record, so it is classified here with the same
            // rules.
            if (!valoresPorDetalle.isEmpty()) {
                if ("E".equals(valoresPorDetalle.get("tipoIdentificacion")) && !"00".equals(valoresPorDetalle.get("tipoSociedadExt")) && valoresPorDetalle.get("tipoSociedadExt") != null) {
                    if ("SI".equals(valoresPorDetalle.get("esSociedadPublicaExt"))) {
                        getSociedadesPublicasExt().put(valoresPorDetalle.get("numeroIdentificacion"), valoresPorDetalle.get("tipoIdentificacion"));
                    } else {
                        getMapaIdsInforPadreExtPriv().put(valoresPorDetalle.get("numeroIdentificacion"), valoresPorDetalle.get("tipoSociedadExt"));
                        int codigoNivel = Integer.parseInt(valoresPorDetalle.get("codigoNivel"));
                        getMapSocPrivadasExtObligaHijos().put(valoresPorDetalle.get("numeroIdentificacion"), codigoNivel);
                        getMapaCodsNivelInforPadreExtPriv().put(valoresPorDetalle.get("numeroIdentificacion").concat(String.valueOf(codigoNivel)), codigoNivel);
                        if ("02".equals(valoresPorDetalle.get("tipoSociedadExt"))) {
                            String valorPorcenNoBolsa = valoresPorDetalle.get("porcentajeAccionarioNoBolsaExt");
                            if(valorPorcenNoBolsa == null)
                                valorPorcenNoBolsa = "0";
                            getSociedadesPrivadasExt().put(valoresPorDetalle.get("numeroIdentificacion"), valorPorcenNoBolsa);
                        }
                    }
                }
                valoresPorDetalle.clear();
            }
        } catch (SQLException e) {
            LOGGER.trace("No se pudo consultar los datos para construir los Mapas de Sociedades Extranjeras, Anexo:" + getSecuencialAnexo());
            throw new ValidacionAPSRuntimeException("construirMapas() --> No se pudo consultar los datos para construir los Mapas de Sociedades Extranjeras :: "
                    + "Error al ejecutar la sentencia SQL: " + consultaSql, e);
        }catch(Exception ex){
            LOGGER.trace("construirMapas() --> Exception:: Error al contsruir mapas del anexo::" + getSecuencialAnexo(), ex);
            throw new ValidacionAPSRuntimeException("Error al contsruir mapas del Anexo:" + getSecuencialAnexo()+ ", Mensage Error:" + ex.getMessage());
        } finally {
            // Each resource is closed in its own try so that a failure closing one does not skip
            // the others. Close errors are only logged.
            if (ps != null) {
                try {
                    ps.close();
                } catch (SQLException e) {
                    LOGGER.warn("construirMapas() --> Error al cerrar PreparedStatement", e);
                }
            }
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                    LOGGER.warn("construirMapas() --> Error al cerrar ResultSet", e);
                }
            }
             if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException e) {
                    LOGGER.error("construirMapas() --> NO se ha podido cerrar la conexion");
                }
            }
        }
    }

    /**
     * Validates a batch of accionista records, one map entry per record, from construirData or
     * from the caller in DIMM mode. Each record's rows are flattened into valoresPorDetalle and
     * checked. Its warnings and errors reach the context under a per-record heading before the
     * next record starts. valoresPorDetalle is reused, and resumenErr is replaced by an empty
     * collector whenever it held anything.
     */
    public void validarDetalleAccionistas(ContextoErrores ctxErrores, Map<Integer, List<RigTmpArchivoDetalle>> detallesPorNivel, String[] datosCab, String source, boolean esPeriodoDesde2024) throws ExcepcionErroresExcedidos {
        LOGGER.trace("ValidacionAnexoApsImpl --> validarDetalleAccionistas() :: Se procede a validar los Detalles de Accionistas, con source:" + source + ", Numero de detalles:" + detallesPorNivel.size() + ", Secuencial Anexo:" + getSecuencialAnexo());
        ErrorDetalleAnexoValidacion resumenErr = new ErrorDetalleAnexoValidacion();
        Map<String, String> valoresPorDetalle = new TreeMap<String, String>();
        ValidacionDetalleAccionista validacionDetalle = new ValidacionDetalleAccionista();
        try {
            for (List<RigTmpArchivoDetalle> listaDetalles : detallesPorNivel.values()) {
                for (RigTmpArchivoDetalle rigTmpArchivoDetalle : listaDetalles) {

                    generarValoresPorDetalle(rigTmpArchivoDetalle, valoresPorDetalle);
                }
                // FIDEICOMISOS_Y_SIMILARES_EXTRANJEROS uses its own per-record rule set against
                // the informant identification datosCab[2]. Every other type goes through the
                // identification checks and then validarDetallesDatosAccionistas.
                if (TipoSociedad.FIDEICOMISOS_Y_SIMILARES_EXTRANJEROS.getTipoSociedad().equals(datosCab[0])) {
                    validacionDetalle.validarDetalleAccionistaParaFideicomisosSimilaresExtranjeros(resumenErr, valoresPorDetalle, datosCab[2], getSecuencialAnexo());
                } else {
                    //Valida datos del detalle de accionista
                    validarInfoIdentificacionAccionista(resumenErr, valoresPorDetalle, datosCab[3], datosCab[0], esPeriodoDesde2024);
                    validarDetallesDatosAccionistas(resumenErr, valoresPorDetalle, datosCab[0], datosCab[1],
                            datosCab[3], esPeriodoDesde2024);
                }

                String mensajeErrorPorcentajesCabecera = "Señor contribuyente, para el Tipo de Sociedad Extranjera [";
                String anio = datosCab[3];
                String mes = datosCab[4];

                // The declaration date built from header year and month is compared with the start
                // date of the FECHA_MIN_VAL catalog entry. Residence checks run only for
                // declarations on that date or later. Both dates are recomputed for every record.
                DateTime fechaDeclaracion = UtilValidacion.crearInstancia().obtenerFechaDeclaracion(anio, mes);
                RigDetalleCatalogo valor = UtilValidacion.crearInstancia().obtenerValorDetalleCatalogo("FECHA_MIN_VAL", "fechaInicioValidacion");
                DateTime fechaInicioValidacion = new DateTime(valor.getFechaIncio());

                if (fechaDeclaracion.isEqual(fechaInicioValidacion) || fechaDeclaracion.isAfter(fechaInicioValidacion)) {
                    validarUbicacionResidenciaFiscal(resumenErr, valoresPorDetalle, datosCab[0]);
                }

                if (!TipoSociedad.FIDEICOMISOS_Y_SIMILARES_EXTRANJEROS.getTipoSociedad().equals(datosCab[0])) {
                    // For types other than FIDEICOMISOS_Y_SIMILARES_EXTRANJEROS, a record whose
                    // tipoSociedadExt is SOCIEDADES_COTIZAN_ACCIONES and whose
                    // esSociedadPublicaExt reads NO after trimming and upper-casing has its two
                    // percentages checked.
                    String esSociedadPublicaExtranjera = valoresPorDetalle.get("esSociedadPublicaExt");
                    if (esSociedadPublicaExtranjera != null && !esSociedadPublicaExtranjera.isEmpty()) {
                        esSociedadPublicaExtranjera = esSociedadPublicaExtranjera.trim().toUpperCase();
                    }
                    //Validar el porcentaje acionario en caso de ser Sociedad que cotiza en bolsa de valores
                    if (TipoSociedadExtranjera.SOCIEDADES_COTIZAN_ACCIONES.getTipoSociedad().equals(valoresPorDetalle.get("tipoSociedadExt"))
                            && "NO".equals(esSociedadPublicaExtranjera)) {
                        resumenErr = validarPorcentajeAccionario(resumenErr, valoresPorDetalle, mensajeErrorPorcentajesCabecera, fechaDeclaracion, fechaInicioValidacion);
                    }
                }

                // Warnings go first so that a record with warnings only still gets a fresh
                // collector. The errors then reach the context, which can raise
                // ExcepcionErroresExcedidos and stop the whole validation.
                resumenErr = generarAdvertenciasValidacion(ctxErrores, resumenErr);
                resumenErr = generarErroresValidacion(ctxErrores, resumenErr, valoresPorDetalle);
                numDetalle ++;

                valoresPorDetalle.clear();

            }
        } catch (ExcepcionErroresExcedidos ex) {
               // Exceeding the error limit is rethrown unchanged. Every other failure, such as a
               // non-numeric country code in the residence checks or a null value in
               // generarValoresPorDetalle, becomes ValidacionAPSRuntimeException.
               LOGGER.trace("validarDetalleAccionistas() --> ExcepcionErroresExcedidos::  Errores excedidos del anexo::" + getSecuencialAnexo(), ex);
                throw ex;
            
        } catch(Exception ex){
            LOGGER.trace("validarDetalleAccionistas() --> Exception::  Error al validar los detalles de accionistas::" + getSecuencialAnexo(), ex);
            throw new ValidacionAPSRuntimeException("Error al validar los detalles de accionistas del Anexo:"+ getSecuencialAnexo()+ ", Mensage Error:" + ex.getMessage(), ex);
        }
        
    }

    /**
     * Checks that porcentajeAccionarioNoBolsaExt lies between 0 and 100 inclusive; 120 fails and
     * 40 passes. For declarations on or after the start date it then checks the other percentage
     * and the sum. Values are parsed with Double.parseDouble, so an absent one throws
     * NullPointerException and a non-numeric one NumberFormatException, both wrapped by
     * validarDetalleAccionistas.
     */
    private ErrorDetalleAnexoValidacion validarPorcentajeAccionario(ErrorDetalleAnexoValidacion resumenErr, Map<String, String> valoresPorDetalle, String mensajeErrorPorcentajesCabecera, DateTime fechaDeclaracion, DateTime fechaInicioValidacion) {
        String porcentajeAccionarioNoBolsa = valoresPorDetalle.get("porcentajeAccionarioNoBolsaExt");
        String porcentajeAccionarioBolsa = valoresPorDetalle.get("porcentajeAccionarioBolsaExt");
        String descripTipoSociedad = UtilValidacion.crearInstancia().obtenerNombreDetalleCatalogo(TIPOSOCEXT, valoresPorDetalle.get("tipoSociedadExt"));

        //valida que porcentaje Accionario este entre 0 y 100
        if (Double.parseDouble(porcentajeAccionarioNoBolsa) < 0
                || Double.parseDouble(porcentajeAccionarioNoBolsa) > 100) {
            resumenErr.getListaErrores().add(new ErrorValidacion(mensajeErrorPorcentajesCabecera + descripTipoSociedad + "] debe ingresar un porcentaje accionario de la sociedad que no cotiza en bolsa de valores, entre 0% y 100% ", ErrorValidacion.Severidad.ERROR));
        }

        if (fechaDeclaracion.isEqual(fechaInicioValidacion) || fechaDeclaracion.isAfter(fechaInicioValidacion)) {
            resumenErr = validarPorcentajeAccionario(resumenErr, valoresPorDetalle, mensajeErrorPorcentajesCabecera, porcentajeAccionarioNoBolsa, porcentajeAccionarioBolsa, descripTipoSociedad);
        }
        return resumenErr;
    }

    /**
     * A missing porcentajeAccionarioBolsaExt gives one error. A present value must lie between 0
     * and 100 inclusive, and the pair is passed to sumaNoEs100. On a mismatch, the sum error names
     * the record's identification. The range check and the sum check are independent, so one
     * record can receive both errors.
     */
    private ErrorDetalleAnexoValidacion validarPorcentajeAccionario(ErrorDetalleAnexoValidacion resumenErr, Map<String, String> valoresPorDetalle, String mensajeErrorPorcentajesCabecera, String porcentajeAccionarioNoBolsa, String porcentajeAccionarioBolsa, String descripTipoSociedad) {

        //valida si porcentajeAccionarioBolsaExt es nulo
        if (porcentajeAccionarioBolsa == null) {
            resumenErr.getListaErrores().add(new ErrorValidacion(mensajeErrorPorcentajesCabecera + descripTipoSociedad + "] debe ingresar un porcentaje accionario de la sociedad que cotiza en bolsa de valores, entre 0% y 100% ", ErrorValidacion.Severidad.ERROR));
        } else {

            //valida que porcentajeAccionarioBolsaExt este entre 0 y 100
            if (Double.parseDouble(porcentajeAccionarioBolsa) < 0
                    || Double.parseDouble(porcentajeAccionarioBolsa) > 100) {
                resumenErr.getListaErrores().add(new ErrorValidacion(mensajeErrorPorcentajesCabecera + descripTipoSociedad + "] debe ingresar un porcentaje accionario de la sociedad que cotiza en bolsa de valores, entre 0% y 100% ", ErrorValidacion.Severidad.ERROR));
            }

            //valida suma entre porcentajeAcionarioBolsa y porcentajeAcionarioNoBolsa vs el 100%
            if (UtilValidacion.crearInstancia().sumaNoEs100(Double.parseDouble(porcentajeAccionarioBolsa), Double.parseDouble(porcentajeAccionarioNoBolsa))) {
                resumenErr.getListaErrores().add(new ErrorValidacion(mensajeErrorPorcentajesCabecera + descripTipoSociedad + "] numero de indentificacion: " + valoresPorDetalle.get("numeroIdentificacion") + " la suma de los valores del porcentaje accionario de la sociedad que no cotiza en bolsa de valores mas el porcentaje accionario de la sociedad que cotiza en bolsa de valores debe ser igual al 100% ", ErrorValidacion.Severidad.ERROR));
            }

        }
        return resumenErr;
    }

    /**
     * Reports the collected errors under a heading with the record's identification and
     * codigoNivel, then returns a new empty collector so the next record starts clean. With no
     * errors the same object is returned.
     */
    private ErrorDetalleAnexoValidacion generarErroresValidacion(ContextoErrores ctxErrores, ErrorDetalleAnexoValidacion resumenErr, Map<String, String> valoresPorDetalle) throws ExcepcionErroresExcedidos {
        if (!resumenErr.getListaErrores().isEmpty()) {

            ctxErrores.addErrorDetalleAnexoValidacion(resumenErr, "--> EL DETALLE DEL SUJETO RELACIONADO CON IDENTIFICACIÓN ["
                    + valoresPorDetalle.get("numeroIdentificacion") + "] Y NIVEL "+valoresPorDetalle.get("codigoNivel")+" PRESENTA LOS SIGUIENTES ERRORES:");
            resumenErr = new ErrorDetalleAnexoValidacion();

        }
        return resumenErr;
    }

    /**
     * True when nombresRazonSocial is present and esCadenaVaciaConEspaciosEnBlanco does not flag
     * it.
     */
    private boolean tieneRazonSocial(Map<String, String> valoresPorDetalle) {
        return valoresPorDetalle.get("nombresRazonSocial") != null && !UtilValidacion.crearInstancia().esCadenaVaciaConEspaciosEnBlanco(valoresPorDetalle.get("nombresRazonSocial"));
    }

    /**
     * Copies each warning into the context. If the record also has errors, the same collector,
     * still holding its warnings, is returned and generarErroresValidacion replaces it afterwards.
     * With warnings only, a new collector is returned here.
     */
    private ErrorDetalleAnexoValidacion generarAdvertenciasValidacion(ContextoErrores ctxErrores, ErrorDetalleAnexoValidacion resumenErr) {
        if (!resumenErr.getListaWarnings().isEmpty()) {

            for (WarningValidacion advertencia : resumenErr.getListaWarnings()) {
                ctxErrores.addAdvertencia(advertencia);
            }

            resumenErr = resumenErr.getListaErrores().isEmpty() ? new ErrorDetalleAnexoValidacion() : resumenErr;

        }
        return resumenErr;
    }

    /**
     * Checks the identification type first (rule set chosen by the period flag) and then the
     * number. Only a record that passes both gets the remaining field checks, so a bad type never
     * also reports a bad number. Any exception becomes one generic error for the record instead of
     * stopping validation. Examples are a missing or empty tipoIdentificacion, a non-numeric year
     * or level, or a missing identificacionInformantePadre.
     */
    private void validarInfoIdentificacionAccionista(ErrorDetalleAnexoValidacion resumenErr, Map<String, String> valoresPorDetalle, String anioAnexo, String tipoSociedad, boolean esPeriodoDesde2024) {
        try {
            if (!esPeriodoDesde2024 && esTipoDeIdentificacionInvalido(valoresPorDetalle)) {
                resumenErr.getListaErrores().add(new ErrorValidacion("Señor contribuyente, el tipo de identificación es incorrecto.", ErrorValidacion.Severidad.ERROR));
            } else if (esPeriodoDesde2024 && esTipoDeIdentificacionInvalidoConTipoSujeto(valoresPorDetalle)) {
                resumenErr.getListaErrores().add(new ErrorValidacion("Señor contribuyente, el tipo de identificación [" + valoresPorDetalle.get("tipoIdentificacion") + "] es incorrecto para el tipo de sujeto [" + valoresPorDetalle.get("tipoSujeto") + "].", ErrorValidacion.Severidad.ERROR));
            } else if (esNumeroIdentificacionInvalido(valoresPorDetalle)) {
                resumenErr.getListaErrores().add(new ErrorValidacion("Señor contribuyente, debe ingresar un número de identificación válido.", ErrorValidacion.Severidad.ERROR));
            } else {
                if (esPeriodoDesde2024) {
                    validarNombresRazonSocialEnBaseAlTipoSujeto(resumenErr, valoresPorDetalle);
                } else {
                    validarNombreRazonSocialEnBaseAlTipoDeIdentificacion(resumenErr, valoresPorDetalle);
                }
                // The field checks below each add their own errors and do not stop one another, so
                // one record can collect several.
                validarTipoSujeto(resumenErr, valoresPorDetalle, esPeriodoDesde2024);

                // NA is kept literally. Any other code is translated through the TIPOSOCEXT
                // catalog, and validarCampoTipoSociedadExtranjera rejects an empty, null or blank
                // description.
                String descripTipoSociedadExt = "NA".equals(valoresPorDetalle.get("tipoSociedadExt")) ? "NA" : UtilValidacion.crearInstancia().obtenerNombreDetalleCatalogo(TIPOSOCEXT, valoresPorDetalle.get("tipoSociedadExt"));

                validarCampoTipoSociedadExtranjera(resumenErr, valoresPorDetalle, descripTipoSociedadExt, esPeriodoDesde2024);
                validarCampoFiguraJuridicaExtranjeraCuandoElTipoDeSociedadExtranjeraNoEsPersonaNatural(resumenErr, valoresPorDetalle);
                validarCampoFiguraJuridicaOtroExtranjera(resumenErr, valoresPorDetalle);
                validarCampoCuandoEsSociedadPublicaExtranjera(resumenErr, valoresPorDetalle);
                // The year is datosCab[3]. A non-numeric value ends up in the catch below.
                validarCampoPorcentajeParticipacionEfectivaMenor(resumenErr, valoresPorDetalle, Integer.parseInt(anioAnexo));
                validarCampoPorcentajeAccionarioNoBolsaExtranjera(resumenErr, valoresPorDetalle, descripTipoSociedadExt, valoresPorDetalle.get("porcentajeAccionarioNoBolsaExt"));
                validarCampoIdentificacionInformantePadre(resumenErr, valoresPorDetalle);
                validarCampoEsBeneficiarioFinal(resumenErr, valoresPorDetalle, esPeriodoDesde2024, tipoSociedad);
                validarSiAccionistaBeneficiarioFinalEstaEnSeccionBeneficiarioFinal(resumenErr, getIdentificacionesBeneficiariosFinales(), valoresPorDetalle, esPeriodoDesde2024);
        
            }
        } catch (Exception ex) {

            LOGGER.trace("Error en identificacion del accionista " + getSecuencialAnexo(), ex);
            resumenErr.getListaErrores().add(new ErrorValidacion("Señor contribuyente, el detalle de accionista contiene campos vacíos o con formato incorrecto.", ErrorValidacion.Severidad.ERROR));
        }
    }

    /**
     * The number is validated against the first character of tipoIdentificacion only; further
     * characters of the type are ignored.
     */
    private boolean esNumeroIdentificacionInvalido(Map<String, String> valoresPorDetalle) {
        return !ValidacionesGlobales.validaIdentificacion(valoresPorDetalle.get("tipoIdentificacion").charAt(0), valoresPorDetalle.get("numeroIdentificacion"));
    }

    /**
     * Pre-2024 type check, using the first character only.
     */
    private boolean esTipoDeIdentificacionInvalido(Map<String, String> valoresPorDetalle) {
        return !ValidacionesGlobales.validaTipoIdentificacion(valoresPorDetalle.get("tipoIdentificacion").charAt(0));

    }

    /**
     * The parent must either be in sociedadesPublicasExt or have been recorded one level above
     * this record. For codigoNivel 3 and parent P, the key looked up is P2; the informant counts
     * as level 0 through the seed in construirMapas. A parent found in sociedadesPublicasExt
     * passes the first test but always triggers the second error, because such a parent may not
     * have levels.
     */
    private void validarCampoIdentificacionInformantePadre(ErrorDetalleAnexoValidacion resumenErr, Map<String, String> valoresPorDetalle) {

        int codigoNivel = Integer.parseInt(valoresPorDetalle.get("codigoNivel"));
        //Validar campo Identificacion del Informante Padre, el cual debe existir
        if (!getSociedadesPublicasExt().containsKey(valoresPorDetalle.get("identificacionInformantePadre"))
                && !getMapaCodsNivelInforPadreExtPriv().containsKey(valoresPorDetalle.get("identificacionInformantePadre").concat(String.valueOf(codigoNivel - 1)))) {
            resumenErr.getListaErrores().add(new ErrorValidacion("Señor contribuyente, este accionario no tiene una Identificación de Informante Padre válido.", ErrorValidacion.Severidad.ERROR));
        }
        //Si el Informante Padre es una Sociedad Publica Extranjera, no debe tener niveles
        if (getSociedadesPublicasExt().containsKey(valoresPorDetalle.get("identificacionInformantePadre"))) {
            resumenErr.getListaErrores().add(new ErrorValidacion("Señor contribuyente, la Sociedad Pública Extranjera con número de identificación [" + valoresPorDetalle.get("identificacionInformantePadre") + "] NO debe tener niveles.", ErrorValidacion.Severidad.ERROR));
        }
    }

    /**
     * For tipoIdentificacion E with type 02 and NO in esSociedadPublicaExt, the percentage must be
     * 0 or more. For every other combination a value above 0 is an error, while 0 or a negative
     * value passes. An absent value throws in parseDouble and is caught by
     * validarInfoIdentificacionAccionista.
     */
    private void validarCampoPorcentajeAccionarioNoBolsaExtranjera(ErrorDetalleAnexoValidacion resumenErr, Map<String, String> valoresPorDetalle, String descripTipoSociedadExt, String porcentajeAccionarioNoBolsaExt) {
        //Validar porcentaje accionario de la sociedad extranjera que no cotiza en bolsa de valores
        //no debe ser negativo cuando el Tipo de Sociedad Extranjera es 02 y no es Sociedad Publica Extranjera
        if ("E".equals(valoresPorDetalle.get("tipoIdentificacion")) && "02".equals(valoresPorDetalle.get("tipoSociedadExt")) && "NO".equals(valoresPorDetalle.get("esSociedadPublicaExt"))) {

            if (Double.parseDouble(porcentajeAccionarioNoBolsaExt) < 0) {
                resumenErr.getListaErrores().add(new ErrorValidacion("Señor contribuyente, debe ingresar el porcentaje accionario de la sociedad extranjera que no cotiza en bolsa de valores.", ErrorValidacion.Severidad.ERROR));
            }
        } else if (Double.parseDouble(porcentajeAccionarioNoBolsaExt) > 0) {
            resumenErr.getListaErrores().add(new ErrorValidacion("Señor contribuyente, para el tipo de sociedad extranjera [" + descripTipoSociedadExt + "] NO debe ingresar el porcentaje accionario de la sociedad extranjera que no cotiza en bolsa de valores.", ErrorValidacion.Severidad.ERROR));
        }
    }

    /**
     * Applies only from year ANIO_2022 and only to tipoIdentificacion E. Type 00 requires
     * Menor10porc to be NA, and any other type forbids NA. A missing answer is an error for type
     * 00 and accepted otherwise.
     */
    private void validarCampoPorcentajeParticipacionEfectivaMenor(ErrorDetalleAnexoValidacion resumenErr, Map<String, String> valoresPorDetalle, Integer anioValidacion) {
        if (anioValidacion >= ANIO_2022 && "E".equals(valoresPorDetalle.get("tipoIdentificacion"))) {

            if ("00".equals(valoresPorDetalle.get("tipoSociedadExt"))) {

                if (!"NA".equals(valoresPorDetalle.get("Menor10porc"))) {
                    resumenErr.getListaErrores().add(new ErrorValidacion("Señor contribuyente, para este Tipo de Identificación y/o Tipo de Sociedad Extranjera el valor de la pregunta [Es menor 10 por ciento] es incorrecto.", ErrorValidacion.Severidad.ERROR));
                }
            } else {
                if ("NA".equals(valoresPorDetalle.get("Menor10porc"))) {
                    resumenErr.getListaErrores().add(new ErrorValidacion("Señor contribuyente, para este Tipo de Identificación y/o Tipo de Sociedad Extranjera el valor de la pregunta [Es menor 10 por ciento] es incorrecto.", ErrorValidacion.Severidad.ERROR));
                }
            }
        }
    }

    /**
     * SI is accepted only for tipoIdentificacion E with a type other than 00. NO or a missing
     * answer never triggers this error.
     */
    private void validarCampoCuandoEsSociedadPublicaExtranjera(ErrorDetalleAnexoValidacion resumenErr, Map<String, String> valoresPorDetalle) {
        if ((!"E".equals(valoresPorDetalle.get("tipoIdentificacion")) || "00".equals(valoresPorDetalle.get("tipoSociedadExt")))
                && "SI".equals(valoresPorDetalle.get("esSociedadPublicaExt"))) {
            resumenErr.getListaErrores().add(new ErrorValidacion("Señor contribuyente, para este Tipo de Identificación y/o Tipo de Sociedad Extranjera el valor de la pregunta [Es Sociedad Publica Extranjera] es incorrecto.", ErrorValidacion.Severidad.ERROR));
        }
    }

    /**
     * When tipoIdentificacion is E and the type is neither 00 nor NA, figuraJuridicaExt must not
     * be NA, and a missing value passes. In every other case it must be exactly NA, so a missing
     * value is an error there.
     */
    private void validarCampoFiguraJuridicaExtranjeraCuandoElTipoDeSociedadExtranjeraNoEsPersonaNatural(ErrorDetalleAnexoValidacion resumenErr, Map<String, String> valoresPorDetalle) {
        if ("E".equals(valoresPorDetalle.get("tipoIdentificacion")) && !"00".equals(valoresPorDetalle.get("tipoSociedadExt"))
                && !"NA".equals(valoresPorDetalle.get("tipoSociedadExt"))) {
            if ("NA".equals(valoresPorDetalle.get("figuraJuridicaExt"))) {
                resumenErr.getListaErrores().add(new ErrorValidacion("Señor contribuyente, en caso de ingresar Tipo de Sociedad Extranjera debe ingresar la Figura Jurídica Extranjera.", ErrorValidacion.Severidad.ERROR));
            }
        } else {
            if (!"NA".equals(valoresPorDetalle.get("figuraJuridicaExt"))) {
                resumenErr.getListaErrores().add(new ErrorValidacion("Señor contribuyente, para este tipo de identificación del relacionado y tipo de sociedad extranjera NO debe ingresar la Figura Jurídica Extranjera.", ErrorValidacion.Severidad.ERROR));
            }
        }
    }

    /**
     * For tipoIdentificacion E the type must not be NA, must have a catalog description, and must
     * pass noEsTipoSociedadExtranjeraValida for the period. Such records also get a warning, not
     * an error, when UtilitarioCaracteresRepetidosYSecuencias rejects the identification. For
     * other identification types the field must be NA, and a missing value counts as not NA.
     */
    private void validarCampoTipoSociedadExtranjera(ErrorDetalleAnexoValidacion resumenErr, Map<String, String> valoresPorDetalle, String descripTipoSociedadExt, boolean esPeriodoDesde2024) {
        if ("E".equals(valoresPorDetalle.get("tipoIdentificacion")) && "NA".equals(valoresPorDetalle.get("tipoSociedadExt"))) {
            resumenErr.getListaErrores().add(new ErrorValidacion("Señor contribuyente, debe ingresar el Tipo de Sociedad Extranjera que corresponda o se aproxime a su figura jurídica.", ErrorValidacion.Severidad.ERROR));
        } else if ("E".equals(valoresPorDetalle.get("tipoIdentificacion"))) {
            String tipoSociedad = valoresPorDetalle.get("tipoSociedadExt");
            if (UtilValidacion.crearInstancia().esCadenaVaciaNulaOConEspaciosEnBlanco(descripTipoSociedadExt) || noEsTipoSociedadExtranjeraValida(tipoSociedad, esPeriodoDesde2024)) {
                resumenErr.getListaErrores().add(new ErrorValidacion("Señor contribuyente, ingresar un Tipo de Sociedad Extranjera válido.", ErrorValidacion.Severidad.ERROR));
            }

            UtilitarioCaracteresRepetidosYSecuencias utilCaracteres = new UtilitarioCaracteresRepetidosYSecuencias(valoresPorDetalle.get("numeroIdentificacion"));
            if (!utilCaracteres.validar()) {
                resumenErr.getListaWarnings().add(new WarningValidacion("La identificación ingresada contiene números secuenciales, solo letras o repetición de un mismo carácter varias veces. "
                        + "Debe reportar un número o código de identificación fiscal otorgado por un organismo del Estado de donde sea residente", ErrorValidacion.Severidad.WARN, "numeroIdentificacion"));
            }

        } else if (!"NA".equals(valoresPorDetalle.get("tipoSociedadExt"))) {
            resumenErr.getListaErrores().add(new ErrorValidacion("Señor contribuyente, para este tipo de identificación del relacionado NO debe ingresar el Tipo de Sociedad Extranjera.", ErrorValidacion.Severidad.ERROR));
        }
    }

    /**
     * Pre-2024 name rule: for types other than R the name must not be NA, while for R any value
     * other than NA yields only a warning tied to nombresRazonSocial. A missing name passes for
     * types other than R and warns for R.
     */
    private void validarNombreRazonSocialEnBaseAlTipoDeIdentificacion(ErrorDetalleAnexoValidacion resumenErr, Map<String, String> valoresPorDetalle) {
        //Validar campo nombresRazonSocial con el tipo de identificacion
        //Si tipo de identificacion es R debe estar con NA el campo nombresRazonSocial
        if (!"R".equals(valoresPorDetalle.get("tipoIdentificacion"))) {
            if ("NA".equals(valoresPorDetalle.get("nombresRazonSocial"))) {
                resumenErr.getListaErrores().add(new ErrorValidacion("Señor contribuyente, debe ingresar APELLIDOS Y NOMBRES/RAZON SOCIAL del relacionado.", ErrorValidacion.Severidad.ERROR));
            }
        } else if (!"NA".equals(valoresPorDetalle.get("nombresRazonSocial"))) {
            resumenErr.getListaWarnings().add(new WarningValidacion("No es necesario ingresar APELLIDOS Y NOMBRES/RAZON SOCIAL.", ErrorValidacion.Severidad.WARN, "nombresRazonSocial"));
        }
    }

    /**
     * Residence checks apply only when tipoRegimenFiscal was reported, and each sub-check acts
     * only when that field equals its own code. They run outside the catch in
     * validarInfoIdentificacionAccionista. A non-numeric tax-haven code therefore escapes to
     * validarDetalleAccionistas and aborts validation.
     */
    private void validarUbicacionResidenciaFiscal(ErrorDetalleAnexoValidacion resumenErr, Map<String, String> valoresPorDetalle, String tipoSociedad) {
        if (valoresPorDetalle.get("tipoRegimenFiscal") == null) {
            return;
        }
        validarCampoTipoRegimenFiscalRegimenGeneral(resumenErr, valoresPorDetalle, tipoSociedad);
        validarCampoTipoRegimenFiscalParaisoFiscal(resumenErr, valoresPorDetalle, tipoSociedad);
        validarCampoTipoRegimenFiscalPreferente(resumenErr, valoresPorDetalle, tipoSociedad);
    }

    /**
     * Preferential regime: paisResidenciaFiscal, paisParaisoFiscal and
     * paisRelacionadoParaisoFiscal must all be absent; otherwise one invalid-combination error is
     * added. When they are absent, paisRegimenFiscalPreferente must be a key of
     * obtenerPaisesSinParaisos. The jurisdiction rule and the legal-form check then use that
     * country.
     */
    private void validarCampoTipoRegimenFiscalPreferente(ErrorDetalleAnexoValidacion resumenErr, Map<String, String> valoresPorDetalle, String tipoSociedad) {
        if (TipoRegimenFiscal.REGIMEN_FISCAL_PREFERENTE.getCodigo().equals(valoresPorDetalle.get("tipoRegimenFiscal"))) {
            if (valoresPorDetalle.get("paisResidenciaFiscal") == null && valoresPorDetalle.get("paisParaisoFiscal") == null && valoresPorDetalle.get("paisRelacionadoParaisoFiscal") == null) {
                if (valoresPorDetalle.get("paisRegimenFiscalPreferente") == null || UtilValidacion.crearInstancia().obtenerPaisesSinParaisos().get(valoresPorDetalle.get("paisRegimenFiscalPreferente")) == null) {
                    resumenErr.getListaErrores().add(new ErrorValidacion("El pais seleccionado no existe en los registros del SRI, escoja un pais con Regimen Fiscal Preferente válido", ErrorValidacion.Severidad.ERROR));
                }
                // ubicacionJurisdiccion must be present exactly when the country is not
                // CODIGO_PAIS_ECUADOR. Absent with another country is an error, and present with
                // CODIGO_PAIS_ECUADOR is also an error. All three regime checks repeat this rule,
                // each against its own country field.
                if (valoresPorDetalle.get("ubicacionJurisdiccion") == null && !CODIGO_PAIS_ECUADOR.equals(valoresPorDetalle.get("paisRegimenFiscalPreferente"))
                        || valoresPorDetalle.get("ubicacionJurisdiccion") != null && CODIGO_PAIS_ECUADOR.equals(valoresPorDetalle.get("paisRegimenFiscalPreferente"))) {
                    resumenErr.getListaErrores().add(new ErrorValidacion("Estado Jurisdicción es un campo obligatorio \u00fcnicamente cuando no se ha escogido Ecuador como residencia fiscal", ErrorValidacion.Severidad.ERROR));
                }

                validarCampoFiguraJuridicaExtranjeraConRelacionPaisUbicacion(resumenErr, valoresPorDetalle, valoresPorDetalle.get("paisRegimenFiscalPreferente"), tipoSociedad);
            } else {
                resumenErr.getListaErrores().add(new ErrorValidacion("Señor contribuyente, se ha escogido una selección inválida de valores de residencia fiscal", ErrorValidacion.Severidad.ERROR));
            }
        }
    }

    /**
     * Tax-haven regime: paisResidenciaFiscal, paisRegimenFiscalPreferente and
     * denominacionRegimenFiscalPreferente must be absent. paisParaisoFiscal, parsed as a Long,
     * must be a key of obtenerParaisosFiscales. That entry's getCodigoPais must equal
     * paisRelacionadoParaisoFiscal parsed the same way, and a missing related country counts as a
     * mismatch. For example, if key 7 maps to an entry with code 9, the related country must be 9.
     */
    private void validarCampoTipoRegimenFiscalParaisoFiscal(ErrorDetalleAnexoValidacion resumenErr, Map<String, String> valoresPorDetalle, String tipoSociedad) {
        if (TipoRegimenFiscal.PARAISO_FISCAL.getCodigo().equals(valoresPorDetalle.get("tipoRegimenFiscal"))) {
            if (valoresPorDetalle.get("paisResidenciaFiscal") == null && valoresPorDetalle.get("paisRegimenFiscalPreferente") == null && valoresPorDetalle.get("denominacionRegimenFiscalPreferente") == null) {

                if (valoresPorDetalle.get("paisParaisoFiscal") != null && UtilValidacion.crearInstancia().obtenerParaisosFiscales().get(Long.parseLong(valoresPorDetalle.get("paisParaisoFiscal"))) != null) {

                    if (valoresPorDetalle.get("paisRelacionadoParaisoFiscal") == null
                            || UtilValidacion.crearInstancia().obtenerParaisosFiscales().get(Long.parseLong(valoresPorDetalle.get("paisParaisoFiscal"))).getCodigoPais().longValue() != Long.parseLong(valoresPorDetalle.get("paisRelacionadoParaisoFiscal"))) {
                        resumenErr.getListaErrores().add(new ErrorValidacion("El código de país ingresado no corresponde con el código de país relacionado para el Paraíso Fiscal", ErrorValidacion.Severidad.ERROR));
                    }
                } else {
                    resumenErr.getListaErrores().add(new ErrorValidacion("El pais seleccionado no existe en los registros del SRI, escoja un Paraiso Fiscal válido", ErrorValidacion.Severidad.ERROR));
                }
                if (valoresPorDetalle.get("ubicacionJurisdiccion") == null && !CODIGO_PAIS_ECUADOR.equals(valoresPorDetalle.get("paisRelacionadoParaisoFiscal"))
                        || valoresPorDetalle.get("ubicacionJurisdiccion") != null && CODIGO_PAIS_ECUADOR.equals(valoresPorDetalle.get("paisRelacionadoParaisoFiscal"))) {
                    resumenErr.getListaErrores().add(new ErrorValidacion("Estado Jurisdicción es un campo obligatorio \u00fcnicamente cuando no se ha escogido Ecuador como residencia fiscal", ErrorValidacion.Severidad.ERROR));
                }

                validarCampoFiguraJuridicaExtranjeraConRelacionPaisUbicacion(resumenErr, valoresPorDetalle, valoresPorDetalle.get("paisRelacionadoParaisoFiscal"), tipoSociedad);
            } else {
                resumenErr.getListaErrores().add(new ErrorValidacion("Señor contribuyente, se ha escogido una selección inválida de valores de residencia fiscal", ErrorValidacion.Severidad.ERROR));
            }
        }
    }

    /**
     * General regime: the four fields of the other two regimes must all be absent.
     * paisResidenciaFiscal is looked up as-is in obtenerPaisesSinParaisos, and the jurisdiction
     * rule and the legal-form check use it.
     */
    private void validarCampoTipoRegimenFiscalRegimenGeneral(ErrorDetalleAnexoValidacion resumenErr, Map<String, String> valoresPorDetalle, String tipoSociedad) {
        if (TipoRegimenFiscal.REGIMEN_GENERAL.getCodigo().equals(valoresPorDetalle.get("tipoRegimenFiscal"))) {
            if (valoresPorDetalle.get("paisParaisoFiscal") == null && valoresPorDetalle.get("paisRelacionadoParaisoFiscal") == null
                    && valoresPorDetalle.get("paisRegimenFiscalPreferente") == null && valoresPorDetalle.get("denominacionRegimenFiscalPreferente") == null) {

                if (UtilValidacion.crearInstancia().obtenerPaisesSinParaisos().get(valoresPorDetalle.get("paisResidenciaFiscal")) == null) {
                    resumenErr.getListaErrores().add(new ErrorValidacion("El pais seleccionado no existe en los registros del SRI, escoja un pais con Regimen General válido", ErrorValidacion.Severidad.ERROR));
                }

                if (valoresPorDetalle.get("ubicacionJurisdiccion") == null && !CODIGO_PAIS_ECUADOR.equals(valoresPorDetalle.get("paisResidenciaFiscal"))
                        || valoresPorDetalle.get("ubicacionJurisdiccion") != null && CODIGO_PAIS_ECUADOR.equals(valoresPorDetalle.get("paisResidenciaFiscal"))) {
                    resumenErr.getListaErrores().add(new ErrorValidacion("Estado Jurisdicción es un campo obligatorio \u00fcnicamente cuando no se ha escogido Ecuador como residencia fiscal", ErrorValidacion.Severidad.ERROR));
                }

                validarCampoFiguraJuridicaExtranjeraConRelacionPaisUbicacion(resumenErr, valoresPorDetalle, valoresPorDetalle.get("paisResidenciaFiscal"), tipoSociedad);
            } else {
                resumenErr.getListaErrores().add(new ErrorValidacion("Señor contribuyente, se ha escogido una selección inválida  de valores para residencia fiscal", ErrorValidacion.Severidad.ERROR));
            }
        }
    }

    /**
     * Reads one page of accionista records under the accionista route. The route key is added only
     * when the page has records, so an empty result map signals an empty page to the caller.
     */
    private Map<String, Map<Integer, List<RigTmpArchivoDetalle>>> obtenerDatosAnexo(long codigoCabecera, long desde, long hasta) {
        Map<String, Map<Integer, List<RigTmpArchivoDetalle>>> detallesporRuta = new TreeMap<>();
        try {
            Map<Integer, List<RigTmpArchivoDetalle>> detallesDatosInfoAccionistas = consultarDatosNivel(codigoCabecera, NivelAnexoEnum.ACCIONISTA, desde, hasta);
            if (!detallesDatosInfoAccionistas.isEmpty()) {
                detallesporRuta.put(NivelAnexoEnum.ACCIONISTA.getRuta(), detallesDatosInfoAccionistas);
            }
            return detallesporRuta;
        } catch(Exception ex){
            LOGGER.trace("obtenerDatosAnexo() --> Exception:: Error al obtener datos del anexo::" + getSecuencialAnexo(), ex);
            throw new ValidacionAPSRuntimeException("Error al obtener datos del Anexo:" + getSecuencialAnexo()+ ", Mensage Error:" + ex.getMessage());
        }
       
    }
    
    /**
     * Beneficiary counterpart of obtenerDatosAnexo, with the same empty-page convention.
     */
    private Map<String, Map<Integer, List<RigTmpArchivoDetalle>>> obtenerDatosAnexoBeneficiario(long codigoCabecera, long desde, long hasta) {
        Map<String, Map<Integer, List<RigTmpArchivoDetalle>>> detalles = new ConcurrentHashMap<>();
        try{
            Map<Integer, List<RigTmpArchivoDetalle>> detallesDatosInfoBeneficiarios = consultarDatosNivel(codigoCabecera, NivelAnexoEnum.BENEFICIARIO, desde, hasta);
            if (!detallesDatosInfoBeneficiarios.isEmpty()) {
                detalles.put(NivelAnexoEnum.BENEFICIARIO.getRuta(), detallesDatosInfoBeneficiarios);
            }

            return detalles;
        } catch(Exception ex){
            LOGGER.trace("obtenerDatosAnexoBeneficiarios() --> Exception:: Error al obtener datos del anexo::" + getSecuencialAnexo(), ex);
            throw new ValidacionAPSRuntimeException("Error al obtener datos del Anexo Beneficiario:" + getSecuencialAnexo()+ ", Mensage Error:" + ex.getMessage());
        }
      
    }

    /**
     * Returns the records of the given route and range, keyed from 1. An upper bound of 0 or less
     * skips the query and returns an empty map, as does a null or empty DAO result.
     */
    private Map<Integer, List<RigTmpArchivoDetalle>> consultarDatosNivel(long codigoCabecera, NivelAnexoEnum enumSeccion, long desde, long hasta) {
        List<RigTmpArchivoDetalle> data;
        Map<Integer, List<RigTmpArchivoDetalle>> detallesParticipaAccionaria = new TreeMap<>();
        if (hasta > CERO) {
            data = preService.obtenerDetallesPorCabeceraRutaCodOperativo(codigoCabecera, enumSeccion.getRuta(), desde, hasta);
            if (data != null && !data.isEmpty()) {
                construirData(data, detallesParticipaAccionaria);
            }
        }
        return detallesParticipaAccionaria;
    }
    
    /**
     * Splits the DAO rows into records by numeroRegistroNivel, numbering the groups from 1 in
     * arrival order. Rows must arrive grouped: numbers 5,5,6,6,6,9 give {1:[5,5], 2:[6,6,6],
     * 3:[9]}, and a number that reappears later starts a new group. No following row closes the
     * last group, so it is added after the loop. consultarDatosNivel passes only non-empty lists,
     * so that group is never empty.
     */
    private void construirData(List<RigTmpArchivoDetalle> data, Map<Integer, List<RigTmpArchivoDetalle>> detalles) {
        int i = 1;
        long numRegNivelActual = 0;
        long numRegNivelAnterior = 0;
        List<RigTmpArchivoDetalle> detallesTemporal = new ArrayList<>();
       
        for (RigTmpArchivoDetalle rigTmpArchivoDetalle : data) {
            numRegNivelActual = rigTmpArchivoDetalle.getNumeroRegistroNivel();
            if (numRegNivelActual != numRegNivelAnterior && numRegNivelAnterior != 0) {
                detalles.put(i, detallesTemporal);
                detallesTemporal = new ArrayList<>();
                detallesTemporal.add(rigTmpArchivoDetalle);
                i++;
            } else
                detallesTemporal.add(rigTmpArchivoDetalle);
            numRegNivelAnterior = numRegNivelActual;
        }
        detalles.put(i, detallesTemporal);
    } 
    
    /**
     * The header's level-one rows go through validarCabeceraAps; validar reports a null result as
     * a structural error.
     */
    private Map<Integer, List<RigTmpArchivoDetalle>> obtenerDatosCabecera(long codigoCabecera) {
        List<RigTmpArchivoDetalle> cabecera = preService.obtenerDetallesNivelUno(codigoCabecera);
        return validarCabeceraAps(cabecera);
    }

    /**
     * Sets every lookup map, every running sum and datosCab to null so that a reused instance
     * starts the next annex empty. construirMapas and construirMapaBeneficiariosFinales create
     * fresh maps when they find null.
     */
    private void limpiarObjetos() {
        setSociedadesPublicasExt(null);
        setSociedadesPrivadasExt(null);
        setMapaIdsInforPadreExtPriv(null);
        setMapSocPrivadasExtObligaHijos(null);
        setMapaSocExtPrivYRelacionados(null);
        setMapaCodsNivelInforPadreExtPriv(null);
        setSumatPorcentPartTS010307(null);
        setSumatPorcentPartTS040506(null);
        setSumatPorcentPartTS02NoBolsa(null);
        setSumatPorcentPartFideicomisos(null);
        setSumatPorcentFondosInv(null);
        setIdentificacionesBeneficiariosFinales(null);
        datosCab = null;
    }

    /**
     * Copies the attributes the accionista checks read into valoresPorDetalle under the same
     * names, trimmed. Other attributes are ignored, and a repeated attribute overwrites the
     * earlier value. Only tipoRegimenFiscal and esBeneficiarioFinal are matched after trimming the
     * attribute name. A null value throws on trim, and validarDetalleAccionistas wraps the
     * exception.
     */
    private void generarValoresPorDetalle(RigTmpArchivoDetalle rigTmpArchivoDetalle, Map<String, String> valoresPorDetalle) {
        if ("tipoSujeto".equals(rigTmpArchivoDetalle.getAtributoDetalle())) {
            valoresPorDetalle.put("tipoSujeto", rigTmpArchivoDetalle.getValorDetalle().trim());
        } else if ("tipoIdentificacion".equals(rigTmpArchivoDetalle.getAtributoDetalle())) {
            valoresPorDetalle.put("tipoIdentificacion", rigTmpArchivoDetalle.getValorDetalle().trim());
        } else if ("numeroIdentificacion".equals(rigTmpArchivoDetalle.getAtributoDetalle())) {
            valoresPorDetalle.put("numeroIdentificacion", rigTmpArchivoDetalle.getValorDetalle().trim());
        } else if ("primerNombre".equals(rigTmpArchivoDetalle.getAtributoDetalle())) {
            valoresPorDetalle.put("primerNombre", rigTmpArchivoDetalle.getValorDetalle().trim());
        } else if ("segundoNombre".equals(rigTmpArchivoDetalle.getAtributoDetalle())) {
            valoresPorDetalle.put("segundoNombre", rigTmpArchivoDetalle.getValorDetalle().trim());
        } else if ("primerApellido".equals(rigTmpArchivoDetalle.getAtributoDetalle())) {
            valoresPorDetalle.put("primerApellido", rigTmpArchivoDetalle.getValorDetalle().trim());
        } else if ("segundoApellido".equals(rigTmpArchivoDetalle.getAtributoDetalle())) {
            valoresPorDetalle.put("segundoApellido", rigTmpArchivoDetalle.getValorDetalle().trim());
        } else if ("nombresRazonSocial".equals(rigTmpArchivoDetalle.getAtributoDetalle())) {
            valoresPorDetalle.put("nombresRazonSocial", rigTmpArchivoDetalle.getValorDetalle().trim());
        } else if ("tipoSociedadExt".equals(rigTmpArchivoDetalle.getAtributoDetalle())) {
            valoresPorDetalle.put("tipoSociedadExt", rigTmpArchivoDetalle.getValorDetalle().trim());
        } else if ("figuraJuridicaExt".equals(rigTmpArchivoDetalle.getAtributoDetalle())) {
            valoresPorDetalle.put("figuraJuridicaExt", rigTmpArchivoDetalle.getValorDetalle().trim());
        } else if ("figuraJuridicaOtroExt".equals(rigTmpArchivoDetalle.getAtributoDetalle())) {
            valoresPorDetalle.put("figuraJuridicaOtroExt", rigTmpArchivoDetalle.getValorDetalle().trim());
        } else if ("esSociedadPublicaExt".equals(rigTmpArchivoDetalle.getAtributoDetalle())) {
            valoresPorDetalle.put("esSociedadPublicaExt", rigTmpArchivoDetalle.getValorDetalle().trim());
        } else if ("Menor10porc".equals(rigTmpArchivoDetalle.getAtributoDetalle())) {
            valoresPorDetalle.put("Menor10porc", rigTmpArchivoDetalle.getValorDetalle().trim());
        } else if ("porcentajeAccionarioNoBolsaExt".equals(rigTmpArchivoDetalle.getAtributoDetalle())) {
            valoresPorDetalle.put("porcentajeAccionarioNoBolsaExt", rigTmpArchivoDetalle.getValorDetalle().trim());
        } else if ("porcentajeAccionarioBolsaExt".equals(rigTmpArchivoDetalle.getAtributoDetalle())) {
            valoresPorDetalle.put("porcentajeAccionarioBolsaExt", rigTmpArchivoDetalle.getValorDetalle().trim());
        } else if ("identificacionInformantePadre".equals(rigTmpArchivoDetalle.getAtributoDetalle())) {
            valoresPorDetalle.put("identificacionInformantePadre", rigTmpArchivoDetalle.getValorDetalle().trim());
        } else if ("tipoRegimenFiscal".equals(rigTmpArchivoDetalle.getAtributoDetalle().trim())) {
            valoresPorDetalle.put("tipoRegimenFiscal", rigTmpArchivoDetalle.getValorDetalle().trim());
        } else if ("esBeneficiarioFinal".equals(rigTmpArchivoDetalle.getAtributoDetalle().trim())) {
            valoresPorDetalle.put("esBeneficiarioFinal", rigTmpArchivoDetalle.getValorDetalle().trim());
        } else if ("codigoNivel".equals(rigTmpArchivoDetalle.getAtributoDetalle())) {
            valoresPorDetalle.put("codigoNivel", rigTmpArchivoDetalle.getValorDetalle().trim());
        }  else if ("tipoRelacionadoSociedad".equals(rigTmpArchivoDetalle.getAtributoDetalle())) {
            valoresPorDetalle.put("tipoRelacionadoSociedad", rigTmpArchivoDetalle.getValorDetalle().trim());
        } else if ("porcentajeParticipacion".equals(rigTmpArchivoDetalle.getAtributoDetalle())) {
            valoresPorDetalle.put("porcentajeParticipacion", rigTmpArchivoDetalle.getValorDetalle().trim());
        } else if ("parteRelacionadaInformante".equals(rigTmpArchivoDetalle.getAtributoDetalle())) {
            valoresPorDetalle.put("parteRelacionadaInformante", rigTmpArchivoDetalle.getValorDetalle().trim());
        }  else if ("paisResidenciaFiscal".equals(rigTmpArchivoDetalle.getAtributoDetalle())) {
            valoresPorDetalle.put("paisResidenciaFiscal", rigTmpArchivoDetalle.getValorDetalle().trim());
        } else if ("ubicacionJurisdiccion".equals(rigTmpArchivoDetalle.getAtributoDetalle())) {
            valoresPorDetalle.put("ubicacionJurisdiccion", rigTmpArchivoDetalle.getValorDetalle().trim());
        } else if ("paisParaisoFiscal".equals(rigTmpArchivoDetalle.getAtributoDetalle())) {
            valoresPorDetalle.put("paisParaisoFiscal", rigTmpArchivoDetalle.getValorDetalle().trim());
        } else if ("paisRelacionadoParaisoFiscal".equals(rigTmpArchivoDetalle.getAtributoDetalle())) {
            valoresPorDetalle.put("paisRelacionadoParaisoFiscal", rigTmpArchivoDetalle.getValorDetalle().trim());
        } else if ("paisRegimenFiscalPreferente".equals(rigTmpArchivoDetalle.getAtributoDetalle())) {
            valoresPorDetalle.put("paisRegimenFiscalPreferente", rigTmpArchivoDetalle.getValorDetalle().trim());
        } else if ("denominacionRegimenFiscalPreferente".equals(rigTmpArchivoDetalle.getAtributoDetalle())) {
            valoresPorDetalle.put("denominacionRegimenFiscalPreferente", rigTmpArchivoDetalle.getValorDetalle().trim());
        } else if ("paisRelacionadoOtroRegimenFiscal".equals(rigTmpArchivoDetalle.getAtributoDetalle())) {
            valoresPorDetalle.put("paisRelacionadoOtroRegimenFiscal", rigTmpArchivoDetalle.getValorDetalle().trim());
        }
    }
    
    /**
     * Builds the map of reported final beneficiaries: key is the identification type followed by
     * the number, value is the number, so type X and number 123 give key X123.
     * validarSiAccionistaBeneficiarioFinalEstaEnSeccionBeneficiarioFinal receives this map. Rows
     * are grouped by record number, with record 1 as the starting group. A new number stores the
     * previous group, then starts the next group with the current row.
     */
    private void construirMapaBeneficiariosFinales(long codigoCabecera) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        Connection connection = null;
        String consultaSql = "SELECT ATRIBUTO_DETALLE, VALOR_DETALLE, NUMERO_REGISTRO_NIVEL from RIG_TMP_ARCHIVO_DETALLE "
                + " where CODIGO_TMP_ARCHIVO_CABECERA = ? "
                + "and RUTA_VALOR_DETALLE = 'beneficiarios/beneficiario' "
                + " and (ATRIBUTO_DETALLE = 'numeroIdentificacion' or ATRIBUTO_DETALLE = 'tipoIdentificacion') "
                + "order by NUMERO_REGISTRO_NIVEL";
        try {
            connection = dataSource.getConnection();
            ps = connection.prepareStatement(consultaSql);
            ps.setLong(1, codigoCabecera);
            rs = ps.executeQuery();
            Map<String, String> valoresPorDetalle = new ConcurrentHashMap<>();
            long numRegNivelActual;
            long numRegNivelAnterior = 1L;
            
            if (getIdentificacionesBeneficiariosFinales() == null) {
                setIdentificacionesBeneficiariosFinales(new ConcurrentHashMap<>());
            }
            
            while (rs.next()) {
                String atDetalle = rs.getString("ATRIBUTO_DETALLE");
                String valDetalle = rs.getString("VALOR_DETALLE");
                numRegNivelActual = rs.getLong("NUMERO_REGISTRO_NIVEL");
                if (numRegNivelActual == numRegNivelAnterior) {
                    if ("tipoIdentificacion".equals(atDetalle)) {
                        valoresPorDetalle.put("tipoIdentificacion", valDetalle.trim());
                    } else if ("numeroIdentificacion".equals(atDetalle)) {
                        valoresPorDetalle.put("numeroIdentificacion", valDetalle.trim());
                    }
                } else {
                    // Both attributes of the closed record must be present. A missing one makes
                    // concat or the map insertion throw, and the generic handler below wraps the
                    // exception and aborts the build.
                    getIdentificacionesBeneficiariosFinales().put(valoresPorDetalle.get("tipoIdentificacion").concat(valoresPorDetalle.get("numeroIdentificacion")),
                            valoresPorDetalle.get("numeroIdentificacion"));
                    
                    valoresPorDetalle.clear();
                    if ("tipoIdentificacion".equals(atDetalle)) {
                        valoresPorDetalle.put("tipoIdentificacion", valDetalle.trim());
                    } else if ("numeroIdentificacion".equals(atDetalle)) {
                        valoresPorDetalle.put("numeroIdentificacion", valDetalle.trim());
                    }
                    numRegNivelAnterior = numRegNivelActual;
                }
            }

            // Stores the last record, which no following row closes.
            if (!valoresPorDetalle.isEmpty()) {
                
                getIdentificacionesBeneficiariosFinales().put(valoresPorDetalle.get("tipoIdentificacion").concat(valoresPorDetalle.get("numeroIdentificacion")),
                        valoresPorDetalle.get("numeroIdentificacion"));
                    
                valoresPorDetalle.clear();
            }
        } catch (SQLException e) {
            LOGGER.trace("No se pudo consultar los datos para construir el Mapa de Identificaciones Beneficiarios, Anexo:" + getSecuencialAnexo());
            throw new ValidacionAPSRuntimeException("construirMapaBeneficiariosFinales() --> No se pudo consultar los datos para construir el Mapa de Identificaciones Beneficiarios: "
                    + "Error al ejecutar la sentencia SQL: " + consultaSql, e);
        } catch(Exception ex){
            LOGGER.trace("construirMapaBeneficiariosFinales() --> Exception:: Error al construir el mapa de beneficiarios:"+ getSecuencialAnexo(), ex);
            throw new ValidacionAPSRuntimeException("Error al construir mapa de beneficiarios: "+ getSecuencialAnexo()+ ", Mensage Error:" + ex.getMessage());
        }finally {
             // Releases the statement, result set and connection on every exit path.
             cerrarConexion(ps, rs, connection);
        }
    }

}
