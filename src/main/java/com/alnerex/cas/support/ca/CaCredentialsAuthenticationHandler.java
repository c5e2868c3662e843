/*
 * Authenticates CaCredentials by running a configured SQL count query with the username and
 * treating any positive count as success. Spring-style setters supply the SQL and the data source.
 * Setting the data source also builds the JDBC template that authenticate uses, so setDataSource
 * must run before the first authentication. supports decides which credentials reach authenticate,
 * which casts without checking the type.
 */
package com.alnerex.cas.support.ca;

import javax.sql.DataSource;

import org.inspektr.common.ioc.annotation.NotNull;
import org.jasig.cas.authentication.handler.AuthenticationException;
import org.jasig.cas.authentication.handler.AuthenticationHandler;
import org.jasig.cas.authentication.principal.Credentials;
import org.springframework.dao.IncorrectResultSizeDataAccessException;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class CaCredentialsAuthenticationHandler implements AuthenticationHandler {

    @NotNull
    private SimpleJdbcTemplate jdbcTemplate;

    /** DataSource to be used when validating credentials against a RDBMS. */
    @NotNull
    private DataSource dataSource;

    @NotNull
    private String sql;

    @Override
    public boolean authenticate(Credentials credentials) throws AuthenticationException {
        // The cast assumes supports returned true first; any other credentials type throws
        // ClassCastException here.
        CaCredentials caCredentials = (CaCredentials) credentials;
        final String username = caCredentials.getUsername();
        final String expired = caCredentials.getExpired();
        try {
            // The SQL must take the username as its only bind parameter and return one integer; a
            // count of 1 or 3 both mean success, 0 means failure.
            final int count = getJdbcTemplate().queryForInt(this.sql, username);
            return count > 0;
        }
        catch (final IncorrectResultSizeDataAccessException e) {
            // A query that yields no row or several rows is a failed login rather than an error.
            return false;
        }
    }

    @Override
    public boolean supports(Credentials credentials) {
        // Checks assignability, so subclasses of CaCredentials are accepted too.
        return credentials != null && CaCredentials.class.isAssignableFrom(credentials.getClass());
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
        // The template is rebuilt on every call, so the most recently set data source is the one
        // queried.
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
