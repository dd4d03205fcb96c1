/*
 * STAND-IN, not part of NHMCC: the JDBC driver of the Oracle database's stand-in (H2 in Oracle
 * mode). It accepts URLs "jdbc:oracle-standin:<rest>", opens "jdbc:h2:<rest>" with MODE=Oracle and
 * SCHEMA_SEARCH_PATH=RM,NHM, and in prepareStatement rewrites the two Oracle forms that the given
 * SQL uses and H2 lacks: a table alias after INSERT INTO, and untyped parameters in the
 * "USING (select ? ID, ... from dual)" source of a MERGE. Everything else goes to H2 unchanged.
 */
package stubs.oracle;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OracleStandInDriver implements Driver {

    public static final String PREFIX = "jdbc:oracle-standin:";

    private static final Pattern INSERT_ALIAS =
            Pattern.compile("^(\\s*insert\\s+into\\s+[\\w.]+)\\s+(?!values\\b)\\w+\\s*\\(", Pattern.CASE_INSENSITIVE);
    private static final Pattern MERGE_SOURCE =
            Pattern.compile("(using\\s*\\(\\s*select\\s)(.*?)(\\sfrom\\s+dual\\s*\\))", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    static {
        try {
            DriverManager.registerDriver(new OracleStandInDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /** The SQL as H2 takes it: the two Oracle forms rewritten, all else unchanged. */
    public static String rewrite(String sql) {
        Matcher m = INSERT_ALIAS.matcher(sql);
        if (m.find()) {
            sql = m.group(1) + " (" + sql.substring(m.end());
        }
        m = MERGE_SOURCE.matcher(sql);
        if (m.find()) {
            String source = m.group(2).replace("?", "CAST(? AS VARCHAR)");
            sql = sql.substring(0, m.start()) + m.group(1) + source + m.group(3) + sql.substring(m.end());
        }
        return sql;
    }

    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        final Connection h2 = DriverManager.getConnection(
                "jdbc:h2:" + url.substring(PREFIX.length()) + ";MODE=Oracle;SCHEMA_SEARCH_PATH=RM,NHM", info);
        return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(),
                new Class<?>[] { Connection.class }, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if (method.getName().equals("prepareStatement")) {
                            args[0] = rewrite((String) args[0]);
                        }
                        try {
                            return method.invoke(h2, args);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }
                    }
                });
    }

    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() {
        return 1;
    }

    public int getMinorVersion() {
        return 0;
    }

    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
