package ec.gob.sri.anexo.aps.validacion;

import ec.gob.sri.anexo.catalogo.api.carga.AdministradorCatalogos;
import ec.gob.sri.anexo.catalogo.api.enums.FuenteEnum;
import ec.gob.sri.anexo.catalogo.api.excepciones.InstaciacionExcepcion;
import ec.gob.sri.anexo.catalogo.carga.impl.AdministradorCargaCatalogosImpl;
import ec.gob.sri.anexo.catalogo.carga.impl.AdministradorCargaFiguraJuridicaImpl;
import ec.gob.sri.anexo.catalogo.carga.impl.AdministradorCargaPaisesImpl;
import ec.gob.sri.anexo.catalogo.carga.impl.AdministradorCargaPaisesSinParaisosImpl;
import ec.gob.sri.anexo.catalogo.carga.impl.AdministradorCargaParaisoFiscalImpl;
import ec.gob.sri.anexo.catalogo.carga.impl.AdministradorCargaUbicacionesImpl;
import ec.gob.sri.anexo.catalogo.modelo.AdmPais;
import ec.gob.sri.anexo.catalogo.modelo.AdmUbicacionesGeograficas;
import ec.gob.sri.anexo.catalogo.modelo.PaisSinParaiso;
import ec.gob.sri.anexo.catalogo.modelo.ParaisoFiscal;
import ec.gob.sri.anexo.catalogo.modelo.RigDetalleCatalogo;
import ec.gob.sri.anexo.catalogo.modelo.RigFiguraJuridica;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

/**
 * <p>
 * Singleton que centraliza las consultas de los catálogos que se utilizan en el
 * documento.
 * 
 */
public class UtilValidacion {
	private static final Logger logger = Logger
			.getLogger(UtilValidacion.class);

	private static final String CODIGO_OPERATIVO = "APS";

	private static final Object bloqueoInstancia = new Object();

	private static final Object bloqueoCatalogos = new Object();

	private static UtilValidacion instancia;

	private AdministradorCatalogos administradorCatalogos;

	private AdministradorCargaPaisesImpl adminPais;

	private AdministradorCargaPaisesSinParaisosImpl adminPaisesSinParaisos;

	private AdministradorCargaUbicacionesImpl administradorUbicaciones;

	private AdministradorCargaParaisoFiscalImpl adminParaisosFiscales;

	private AdministradorCargaFiguraJuridicaImpl adminFiguraJuridica;

	/**
	 * Crea la instancia única si aún no existe y la retorna.
	 */
	protected static UtilValidacion crearInstancia() {
		synchronized (bloqueoInstancia) {
			if (instancia == null) {
				instancia = new UtilValidacion();
			}
		}
		return instancia;
	}

	/**
	 * Obtiene el nombre del valor con el identificador de detalle.
	 * 
	 * @param nemonicoCatalogo
	 *            nemonico del catalogo deseado.
	 * @param valorElemento
	 *            el valor del elemento deseado.
	 * @return el nombre del elemento.
	 */
	public String obtenerNombreDetalleCatalogo(String nemonicoCatalogo, String valorElemento) {
		RigDetalleCatalogo valor = administradorCatalogos.getValor(nemonicoCatalogo, valorElemento);
		return valor == null ? "" : valor.getNombreDetalleCatalogo();
	}

	/**
	 * Obtiene la entidad que contiene todos los campos del detalle, esto
	 * incluye el nombre y todo el resto de información para el detalle.
	 * 
	 * @param nemonicoCatalogo
	 *            nemonico del catalogo deseado.
	 * @param valorElemento
	 *            el valor del elemento deseado.
	 * @return la entidad con la información completa del detalle.
	 */
	public RigDetalleCatalogo obtenerValorDetalleCatalogo(String nemonicoCatalogo, String valorElemento) {
		return administradorCatalogos.getValor(nemonicoCatalogo, valorElemento);
	}

	/**
	 * Obtiene los códigos de los tipos de sociedad.
	 * 
	 * @param nemonicoCatalogo
	 * @return los códigos, o null si el nemonico es nulo.
	 */
	public List<String> obtenerTiposSociedad(String nemonicoCatalogo) {

		List<String> tiposSociedad = null;
		
		if (nemonicoCatalogo != null) {
			tiposSociedad = new ArrayList<String>();
			tiposSociedad.add(TipoSociedad.FIDEICOMISOS.getTipoSociedad());
			tiposSociedad.add(TipoSociedad.SOCIEDADES_GENERAL.getTipoSociedad());
			tiposSociedad.add(TipoSociedad.SOCIEDADES_COTIZAN_ACCIONES.getTipoSociedad());
			tiposSociedad.add(TipoSociedad.FIDEICOMISOS.getTipoSociedad());
			tiposSociedad.add(TipoSociedad.INSTITUCIONES_SIN_LUCRO.getTipoSociedad());
			tiposSociedad.add(TipoSociedad.SECTOR_ECONOMICO.getTipoSociedad());
			tiposSociedad.add(TipoSociedad.SECTOR_FINANCIERO.getTipoSociedad());
			tiposSociedad.add(TipoSociedad.FONDOS_INVERSION.getTipoSociedad());
			tiposSociedad.add(TipoSociedad.SUCESION_INDIVISA.getTipoSociedad());
			tiposSociedad.add(TipoSociedad.ADMINISTRADORA_Y_JUNTA_DE_AGUA.getTipoSociedad());
			tiposSociedad.add(TipoSociedad.FIDEICOMISOS_Y_SIMILARES_EXTRANJEROS.getTipoSociedad());
		}
		return tiposSociedad;
	}

	/**
	 * Obtiene los códigos de los tipos de sociedad extranjera.
	 * 
	 * @param nemonicoCatalogo
	 * @return los códigos, o null si el nemonico es nulo.
	 */
	public List<String> obtenerTiposSociedadExtranjera(String nemonicoCatalogo) {

		List<String> tiposSociedad = null;
		if (nemonicoCatalogo != null) {
			tiposSociedad = new ArrayList<String>();

			tiposSociedad.add(TipoSociedadExtranjera.PERSONA_NATURAL.getTipoSociedad());
			tiposSociedad.add(TipoSociedadExtranjera.SOCIEDADES_GENERAL.getTipoSociedad());
			tiposSociedad.add(TipoSociedadExtranjera.SOCIEDADES_COTIZAN_ACCIONES.getTipoSociedad());
			tiposSociedad.add(TipoSociedadExtranjera.FIDEICOMISOS.getTipoSociedad());
			tiposSociedad.add(TipoSociedadExtranjera.INSTITUCIONES_SIN_LUCRO.getTipoSociedad());
			tiposSociedad.add(TipoSociedadExtranjera.FONDOS_INVERSION.getTipoSociedad());
		}
		return tiposSociedad;
	}
	
	/**
	 * tipos de sociedad para los anexos 2024
	 * @param nemonicoCatalogo
	 * @return los códigos, o null si el nemonico es nulo.
	 */
	public List<String> obtenerTiposSociedadExtranjeraDesdePeriodo2024(String nemonicoCatalogo) {

		List<String> sociedad = null;
		if (nemonicoCatalogo != null) {
			sociedad = new ArrayList<String>();

			sociedad.add(TipoSociedadExtranjera.PERSONA_NATURAL.getTipoSociedad());
			sociedad.add(TipoSociedadExtranjera.SOCIEDADES_GENERAL.getTipoSociedad());
			sociedad.add(TipoSociedadExtranjera.SOCIEDADES_COTIZAN_ACCIONES.getTipoSociedad());

			sociedad.add(TipoSociedadExtranjera.INSTITUCIONES_SIN_LUCRO.getTipoSociedad());
			sociedad.add(TipoSociedadExtranjera.FONDOS_INVERSION.getTipoSociedad());
			sociedad.add(TipoSociedadExtranjera.FIDEICOMISOS_Y_SIMILARES_EXTRANJEROS.getTipoSociedad());
		}
		return sociedad;
	}

	/**
	 * Inicializa todos los catálogos del anexo y cierra la conexión al terminar.
	 * 
	 * @param conexion
	 *            la conexión a la base de datos.
	 * @param fuente
	 *            la fuente de donde se deben cargar todos los catálogos
	 * @throws SQLException
	 *             excepción de tipo sql.
	 * @throws InstaciacionExcepcion
	 *             excepción de instanciación.
	 */
	protected void inicializarCatalogos(Connection conexion, FuenteEnum fuente) throws SQLException,
			InstaciacionExcepcion {
		try {
			synchronized (bloqueoCatalogos) {
				administradorCatalogos = AdministradorCargaCatalogosImpl.getInstancia(fuente);
				adminPais = AdministradorCargaPaisesImpl.getInstancia(fuente);
				administradorUbicaciones = AdministradorCargaUbicacionesImpl.getInstancia(fuente);
				adminPaisesSinParaisos = AdministradorCargaPaisesSinParaisosImpl.getInstancia(fuente);
				adminParaisosFiscales = AdministradorCargaParaisoFiscalImpl.getInstancia(fuente);
				adminFiguraJuridica = AdministradorCargaFiguraJuridicaImpl.getInstancia(fuente);

				administradorCatalogos.inicializarCatalogosPorAnexo(conexion, CODIGO_OPERATIVO, fuente);
				adminPais.inicializarPaises(conexion);
				administradorUbicaciones.inicializarUbicaciones(conexion);
				adminPaisesSinParaisos.inicializar(conexion);
				adminParaisosFiscales.inicializar(conexion);
				adminFiguraJuridica.inicializarFiguraJuridica(conexion);
			}
		} finally {
			if (conexion != null) {
				try {
					conexion.close();
				} catch (SQLException e) {
					logger.error("incializarCatalogos() --> NO se ha podido cerrar la conexion");
				}
			}
		}
	}

	/**
	 * Retorna el mapa con todos los paises en función del código.
	 * 
	 * @return un mapa con el código y nombre de los paises que hay en la base de
	 *         datos de la aplicación.
	 */
	public Map<String, String> obtenerPaises() {
		Map<String, String> respuesta = new TreeMap<String, String>();
		List<AdmPais> paises = adminPais.getListaPaises();
		for (AdmPais admPais : paises) {
			respuesta.put(admPais.getCodigo(), admPais.getDescripcion());
		}
		return respuesta;
	}

	/**
	 * @return mapa de paises sin paraisos.
	 */
	public Map<String, PaisSinParaiso> obtenerPaisesSinParaisos() {
		return adminPaisesSinParaisos.getMapa();
	}

	/**
	 * @return mapa de los paises con paraisos fiscales.
	 */
	public Map<Long, ParaisoFiscal> obtenerParaisosFiscales() {
		return adminParaisosFiscales.getMapa();
	}

	/**
	 * @return mapa de las figuras juridicas.
	 */
	public Map<Long, RigFiguraJuridica> obtenerFigurasJuridicas() {
		Map<Long, RigFiguraJuridica> mapFiguraJuridica = new ConcurrentHashMap<Long, RigFiguraJuridica>();
		List<RigFiguraJuridica> listaFiguraJuridica = adminFiguraJuridica.obtenerListaFiguraJuridica();
		for (RigFiguraJuridica rigFiguraJuridica : listaFiguraJuridica) {
			mapFiguraJuridica.put(rigFiguraJuridica.getIdentificadorFiguraJuridica(), rigFiguraJuridica);
		}
		return mapFiguraJuridica;
	}

	/**
	 * @return mapa de las figuras juridicas con indice pais-figuraJuridica.
	 */
	public Map<String, String> obtenerMapaFigurasJuridicasConIndicePaisFiguraJuridica() {
		return adminFiguraJuridica.obtenerMapaFigurasJuridicasConIndicePaisFiguraJuridica();
	}

	/**
	 * Obtiene todas las provincias.
	 * 
	 * @return las provincias.
	 */
	public Map<String, String> obtenerProvincias() {
		Map<String, String> respuesta = new TreeMap<String, String>();
		List<AdmUbicacionesGeograficas> provincias = administradorUbicaciones.getProvincias();
		for (AdmUbicacionesGeograficas admUbicacionesGeograficas : provincias) {
			respuesta.put(admUbicacionesGeograficas.getCodigo(), admUbicacionesGeograficas.getDescripcion());
		}
		return respuesta;
	}

	/**
	 * Obtiene los cantones por provincia.
	 * 
	 * @param codigoProvincia
	 *            código de la provincia.
	 * @return los cantones para una determanda provincia.
	 */
	public Map<String, String> obtenerCantonesPorProvincia(String codigoProvincia) {
		Map<String, String> respuesta = new TreeMap<String, String>();
		List<AdmUbicacionesGeograficas> cantones = administradorUbicaciones.getCantonesPorProvincia(codigoProvincia);
		for (AdmUbicacionesGeograficas admUbicacionesGeograficas : cantones) {
			respuesta.put(admUbicacionesGeograficas.getCodigo(), admUbicacionesGeograficas.getDescripcion());
		}
		return respuesta;
	}

	/**
	 * Obtiene las parroquias por cantón.
	 * 
	 * @param codigoCanton
	 *            el canton al cual pertenecen las parroquias.
	 * @return las parroquias para el determinado cantón.
	 */
	public Map<String, String> obtenerParroquiasPorCanton(String codigoCanton) {
		Map<String, String> respuesta = new TreeMap<String, String>();
		List<AdmUbicacionesGeograficas> parroquias = administradorUbicaciones.getParroquiasPorCanton(codigoCanton);
		for (AdmUbicacionesGeograficas admUbicacionesGeograficas : parroquias) {
			respuesta.put(admUbicacionesGeograficas.getCodigo(), admUbicacionesGeograficas.getDescripcion());
		}
		return respuesta;
	}

	/**
	 * Obtiene la fecha de la declaración.
	 * 
	 * @param anio
	 *            año de la declaración.
	 * @param mes
	 *            mes de la declaración.
	 * @return la fecha.
	 */
	public DateTime obtenerFechaDeclaracion(String anio, String mes) {
		synchronized (UtilValidacion.class) { 
			String patron = "yyyy/MM/dd";
			if ("00".equals(mes)) {
				return DateTime.parse(anio + "/01/01", DateTimeFormat.forPattern(patron));
			}
			return DateTime.parse(anio + "/" + mes + "/" + "01", DateTimeFormat.forPattern(patron));
		}
	}
	
	/**
	 * Valida si la suma de las cifras es distinta de 100.
	 * 
	 * @param cifraA
	 * @param cifraB
	 * @return true si alguna cifra es nula o la suma no es 100.
	 */
	public boolean sumaNoEs100 ( Double cifraA, Double cifraB ) {
		synchronized (UtilValidacion.class) {
			if (cifraA == null || cifraB == null) {
				return Boolean.TRUE;
			}
			
			Double suma = cifraA + cifraB;
			
			return !suma.equals(Double.parseDouble("100.00")); 

		}
		
	}
	
	/**
	 * Valida si una cadena es vacia, nula o con espacios en blanco.
	 * 
	 * @param cadena
	 * @return true si la cadena es nula, vacia o solo tiene espacios.
	 */
	public boolean esCadenaVaciaNulaOConEspaciosEnBlanco(String cadena) {
		int tamanio;
		if (cadena != null && (tamanio = cadena.length()) != 0) {
			for (int i = 0; i < tamanio; i++) {
				if (!Character.isWhitespace(cadena.charAt(i))) {
					return false;
				}
			}
			return true;
		}
		return true;
	}

	/**
	 * Valida si una cadena con espacios en blanco.
	 * Unicamente valida que todos los caracteres sean espacios.
	 * @param cadena
	 * @return true si todos los caracteres son espacios.
	 */
	public boolean esCadenaVaciaConEspaciosEnBlanco(String cadena) {
		for (int i = 0; i < cadena.length(); i++) {
			if (!Character.isWhitespace(cadena.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Indica si el periodo del anexo es octubre de 2024 o posterior.
	 * 
	 * @param anio
	 * @param mes
	 * @return true si el periodo es igual o posterior a 2024/10.
	 */
	public boolean esAnexoDesdePeriodo2024(String anio, String mes) {
		//si es declaraciones anuales (00) se valida 12
		String mesAnexo = "00".equals(mes) ? "12" : mes;
		
		DateTime mesAnioAnexo = obtenerFechaDeclaracion(anio, mesAnexo);
		DateTime mesAnioDesde = obtenerFechaDeclaracion("2024", "10");
		
		return mesAnioAnexo.isEqual(mesAnioDesde) || mesAnioAnexo.isAfter(mesAnioDesde);
	}
}
