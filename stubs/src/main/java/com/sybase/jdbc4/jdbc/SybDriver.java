package com.sybase.jdbc4.jdbc;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;
import java.util.regex.Pattern;

/**
 * Stand-in for the jConnect driver of the practice databases (SQL Anywhere), which no registry serves. A URL
 * {@code jdbc:sybase:Tds:host:port/NAME} or {@code jdbc:sybase:Tds:host:port?ServiceName=NAME} opens the in-memory H2
 * database NAME (MSSQLServer mode, identifiers kept as written), created by the schema script db/practice.sql at its
 * first connection. Every statement is handed on to H2 unchanged, except that SQL Anywhere's
 * {@code SET TEMPORARY OPTION ...} statements (also as a prefix before {@code ;}) are dropped, and {@code count(*)} is
 * read as INT, as SQL Anywhere gives it.
 * Errors are thrown as {@link SybSQLException}.
 */
public class SybDriver implements Driver {

    private static final String PREFIX = "jdbc:sybase:Tds:";
    private static final String TEMPORARY_OPTION = "SET TEMPORARY OPTION";
    /** What is run in place of a dropped statement, so that executeUpdate still has a statement. */
    private static final String NO_OPERATION = "SET @TEMPORARY_OPTION = 0";
    /** count(*) other than as a window function, which H2 gives as BIGINT. */
    private static final Pattern COUNT = Pattern.compile("(?i)\\bcount\\s*\\(\\s*\\*\\s*\\)(?!\\s*over\\b)");

    /** The databases that the schema script has created; an in-memory database lives as long as this JVM. */
    private static final Set<String> CREATED = ConcurrentHashMap.newKeySet();

    static {
        try {
            DriverManager.registerDriver(new SybDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        String rest = url.substring(PREFIX.length());
        int service = rest.indexOf("ServiceName=");
        String name = service >= 0 ? rest.substring(service + "ServiceName=".length()).split("[&;]")[0]
                : rest.substring(rest.indexOf('/') + 1).split("[?;]")[0];
        String h2Url = "jdbc:h2:mem:" + name + ";MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE"
                + ";CASE_INSENSITIVE_IDENTIFIERS=TRUE;DB_CLOSE_DELAY=-1"
                + (CREATED.contains(name) ? "" : ";INIT=RUNSCRIPT FROM 'classpath:db/practice.sql'");
        Connection connection = new org.h2.Driver().connect(h2Url, info);
        CREATED.add(name);
        return wrap(Connection.class, connection);
    }

    /** Drops SET TEMPORARY OPTION statements, also where one stands as a prefix before a ';' outside quotes. */
    static String rewrite(String sql) {
        String trimmed = sql.trim();
        if (!trimmed.toUpperCase(Locale.ROOT).startsWith(TEMPORARY_OPTION)) {
            return COUNT.matcher(sql).replaceAll("CAST(COUNT(*) AS INT)");
        }
        int end = -1;
        boolean quoted = false;
        for (int i = 0; i < trimmed.length() && end < 0; i++) {
            char c = trimmed.charAt(i);
            quoted ^= c == '\'';
            end = c == ';' && !quoted ? i : -1;
        }
        return end < 0 || trimmed.substring(end + 1).isBlank() ? NO_OPERATION : rewrite(trimmed.substring(end + 1));
    }

    @SuppressWarnings("unchecked")
    private static <T> T wrap(Class<T> type, T target) {
        InvocationHandler handler = (proxy, method, args) -> invoke(target, method, args);
        return (T) Proxy.newProxyInstance(SybDriver.class.getClassLoader(), new Class<?>[] {type}, handler);
    }

    private static Object invoke(Object target, Method method, Object[] args) throws Throwable {
        if (args != null && args.length > 0 && args[0] instanceof String && isSqlMethod(method.getName())) {
            args[0] = rewrite((String) args[0]);
        }
        try {
            Object result = method.invoke(target, args);
            if (result instanceof CallableStatement) {
                return wrap(CallableStatement.class, (CallableStatement) result);
            }
            if (result instanceof PreparedStatement) {
                return wrap(PreparedStatement.class, (PreparedStatement) result);
            }
            if (result instanceof Statement) {
                return wrap(Statement.class, (Statement) result);
            }
            return result;
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof SQLException && !(cause instanceof SybSQLException)) {
                SQLException sqlException = (SQLException) cause;
                throw new SybSQLException(sqlException.getMessage(), sqlException.getSQLState(),
                        sqlException.getErrorCode(), sqlException);
            }
            throw cause;
        }
    }

    private static boolean isSqlMethod(String name) {
        return name.startsWith("prepare") || name.startsWith("execute") || "addBatch".equals(name)
                || "nativeSQL".equals(name);
    }

    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return 4;
    }

    @Override
    public int getMinorVersion() {
        return 0;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
