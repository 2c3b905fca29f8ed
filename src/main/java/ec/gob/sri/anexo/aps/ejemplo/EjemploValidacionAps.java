package ec.gob.sri.anexo.aps.ejemplo;

import ec.gob.sri.anexo.aps.validacion.ValidacionAnexoApsImpl;
import ec.gob.sri.anexo.aps.validacion.ValidacionCargaCeroApsImpl;
import ec.gob.sri.anexo.aps.validacion.ValidacionDuplicadosApsImpl;
import ec.gob.sri.anexo.exceptions.ExcepcionErroresExcedidos;
import ec.gob.sri.anexo.prepersistencia.dao.impl.PrepersistenciaDao;
import ec.gob.sri.anexo.validacion.modelo.ContextoErrores;
import ec.gob.sri.anexo.validacion.modelo.WarningValidacion;
import ec.gob.sri.anexo.validacion.service.IValidacion;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Resource;
import javax.ejb.EJB;
import javax.sql.DataSource;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.h2.jdbcx.JdbcDataSource;

/**
 * Ejemplo que hace la parte del servidor JBoss AS 5 y del motor de validación de anexos del SRI, que aquí no
 * existen: una base H2 en memoria (modo Oracle) reemplaza a las bases Oracle de java:/RigDS y java:/PersonaDS,
 * los recursos y beans se inyectan como lo hace el contenedor y las validaciones del anexo APS se invocan en el
 * orden del motor.
 *
 * <p>
 * Uso: {@code <script.sql> <secuencialAnexo> [ambiente]}; el script carga las tablas temporales del anexo y
 * los datos de referencia (países, ubicaciones, RUCs registrados...).
 */
public final class EjemploValidacionAps {

    private static final int MAXIMO_ERRORES = 100;

    private static final AtomicInteger NUMERO_BASE = new AtomicInteger();

    private EjemploValidacionAps() {
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("Uso: <script.sql> <secuencialAnexo> [ambiente]");
            System.exit(1);
        }
        // El servidor configura el log; aquí solo se muestran advertencias y errores
        BasicConfigurator.configure();
        Logger.getRootLogger().setLevel(Level.WARN);
        DataSource baseDatos = crearBaseDatos();
        try (Connection conexion = baseDatos.getConnection(); Statement sentencia = conexion.createStatement()) {
            sentencia.execute("RUNSCRIPT FROM '" + args[0] + "'");
        }
        ContextoErrores contexto = validar(baseDatos, Long.parseLong(args[1]), args.length > 2 ? args[2] : "PRODUCCION");
        for (String error : contexto.getErrores()) {
            System.out.println(error);
        }
        for (WarningValidacion advertencia : contexto.getAdvertencias()) {
            System.out.println("ADVERTENCIA: " + advertencia.getMensaje());
        }
        if (contexto.getErrores().isEmpty()) {
            System.out.println("El anexo no presenta errores.");
        }
    }

    /**
     * Crea una base H2 en memoria con el esquema del módulo y las funciones de Oracle que le faltan a H2.
     *
     * @return el DataSource de la base.
     */
    public static DataSource crearBaseDatos() throws SQLException {
        JdbcDataSource baseDatos = new JdbcDataSource();
        baseDatos.setURL("jdbc:h2:mem:anexo" + NUMERO_BASE.incrementAndGet() + ";MODE=Oracle;DB_CLOSE_DELAY=-1");
        try (Connection conexion = baseDatos.getConnection(); Statement sentencia = conexion.createStatement()) {
            sentencia.execute("RUNSCRIPT FROM 'classpath:/esquema-anexo-aps.sql' CHARSET 'UTF-8'");
            sentencia.execute("RUNSCRIPT FROM 'stubs/oracle-h2.sql'");
        }
        return baseDatos;
    }

    /**
     * Invoca, como el motor, la validación de carga cero, la de duplicados y la del anexo, y se detiene en la
     * primera que lanza {@link ExcepcionErroresExcedidos}.
     *
     * @return el contexto con los errores y advertencias.
     */
    public static ContextoErrores validar(DataSource baseDatos, long secuencialAnexo, String ambiente)
            throws IllegalAccessException {
        PrepersistenciaDao preService = inyectar(new PrepersistenciaDao(), baseDatos);
        long codigoCabecera = preService.obtenerCabeceraPorAnexo(secuencialAnexo).getCodigoTmpArchivoCabecera();
        ContextoErrores contexto = new ContextoErrores(MAXIMO_ERRORES);
        IValidacion[] validaciones = {new ValidacionCargaCeroApsImpl(), new ValidacionDuplicadosApsImpl(),
                new ValidacionAnexoApsImpl()};
        try {
            for (IValidacion validacion : validaciones) {
                inyectar(validacion, baseDatos).validar(secuencialAnexo, ambiente, null, contexto, codigoCabecera);
            }
        } catch (ExcepcionErroresExcedidos ex) {
            System.out.println("Validación detenida: " + ex.getMessage());
        }
        return contexto;
    }

    /**
     * Inyecta, como el contenedor, los campos anotados con {@code @Resource(mappedName)} y
     * {@code @EJB(mappedName)} del bean y de sus superclases.
     */
    public static <T> T inyectar(T bean, DataSource baseDatos) throws IllegalAccessException {
        for (Class<?> clase = bean.getClass(); clase != null; clase = clase.getSuperclass()) {
            for (Field campo : clase.getDeclaredFields()) {
                Resource recurso = campo.getAnnotation(Resource.class);
                EJB ejb = campo.getAnnotation(EJB.class);
                if (recurso != null || ejb != null) {
                    campo.setAccessible(true);
                    campo.set(bean, buscar(recurso != null ? recurso.mappedName() : ejb.mappedName(), baseDatos));
                }
            }
        }
        return bean;
    }

    private static Object buscar(String nombreJndi, DataSource baseDatos) throws IllegalAccessException {
        switch (nombreJndi) {
            case "java:/RigDS":
            case "java:/PersonaDS":
                // Una sola base H2 sirve a los dos DataSource
                return baseDatos;
            case "PrepersistenciaDaoLocal":
                return inyectar(new PrepersistenciaDao(), baseDatos);
            default:
                throw new IllegalStateException("Nombre JNDI desconocido: " + nombreJndi);
        }
    }
}
