/*
 * Authenticates CaCertCredentials by looking up the certificate string with a configured SQL query
 * and, on a match, writes the LOGIN_NAME of the first returned row into the credentials as their
 * username. The matching principal resolver reads that username, so authentication must happen
 * before resolution. Setting the data source also creates the JDBC template, so setDataSource must
 * be called before authenticate. An empty certificate returns false, while a certificate with no
 * matching user throws an authentication exception carrying the no-user message code.
 */
package com.alnerex.cas.support.cert;

import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.collections.CollectionUtils;
import org.inspektr.common.ioc.annotation.NotNull;
import org.jasig.cas.authentication.handler.AuthenticationException;
import org.jasig.cas.authentication.handler.AuthenticationHandler;
import org.jasig.cas.authentication.handler.BadUsernameOrPasswordAuthenticationException;
import org.jasig.cas.authentication.principal.Credentials;
import org.springframework.dao.IncorrectResultSizeDataAccessException;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class CaCertCredentialsAuthenticationHandler implements AuthenticationHandler {

    @NotNull
    private SimpleJdbcTemplate jdbcTemplate;

    /** DataSource to be used when validating credentials against a RDBMS. */
    @NotNull
    private DataSource dataSource;

    @NotNull
    private String sql;


    /**
     * Message code carried by the exception thrown when no user matches the certificate.
     */
    private static final String CODE_NOUSER = "error.authentication.credentials.nouser";

    @Override
    public boolean authenticate(Credentials credentials) throws AuthenticationException {
        CaCertCredentials caCredentials = (CaCertCredentials) credentials;
        final String cert = caCredentials.getCert();
        // A null or empty certificate fails quietly with false instead of throwing.
        if (cert == null || cert.equals("")) {
            return false;
        }
        try {
            // The SQL takes the certificate as its only bind parameter; each returned row is a map
            // from column name to value, and the rows must include a LOGIN_NAME column.
            List<Map<String,Object>> loginList = getJdbcTemplate().queryForList(this.sql, cert);
            // No rows raises the no-user error; when several rows match, only the first row's
            // LOGIN_NAME becomes the username.
            if(!CollectionUtils.isNotEmpty(loginList)) {
                throw new BadUsernameOrPasswordAuthenticationException(CODE_NOUSER);
            }
            //第一个用户登录
           caCredentials.setUsername(loginList.get(0).get("LOGIN_NAME").toString());
            return true;
        }
        catch (final IncorrectResultSizeDataAccessException e) {
            // A result-size error is reported with the same no-user code as an empty result.
            throw new BadUsernameOrPasswordAuthenticationException(CODE_NOUSER);
        }
    }

    @Override
    public boolean supports(Credentials credentials) {
        return credentials != null && CaCertCredentials.class.isAssignableFrom(credentials.getClass());
    }

    public SimpleJdbcTemplate getJdbcTemplate() {
        return this.jdbcTemplate;
    }

    public DataSource getDataSource() {
        return dataSource;
    }

    /**
     * Method to set the datasource for this instance. Also creates a JdbcTemplate for this object based on the
     * datasource.
     *
     * @param dataSource the DataSource to be used.
     */
    public void setDataSource(final DataSource dataSource) {
        this.jdbcTemplate = new SimpleJdbcTemplate(dataSource);
        this.dataSource = dataSource;
    }

    public String getSql() {
        return sql;
    }

    public void setSql(final String sql) {
        this.sql = sql;
    }

}
