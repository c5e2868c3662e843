/*
 * Authenticates a username and password against the first row returned by a configurable SQL
 * query, then optionally asks an HTTP endpoint to approve the login. That row supplies USER_ID,
 * LOGIN_NAME and LOGIN_PASSWORD. The encoded submitted password must equal LOGIN_PASSWORD, unless
 * the credentials request simple login and checkPassWord is "false". A failure in this first stage
 * throws BadUsernameOrPasswordAuthenticationException carrying a message code. After it passes, an
 * enabled business check POSTs to logicCheckUrl and throws CustomMsgException unless the JSON
 * reply has result true.
 */
package com.alnerex.cas;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alnerex.cas.Exception.CustomMsgException;
import com.alnerex.cas.support.custom.UsernamePasswordCheckCredentials;

import java.net.URLDecoder;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;
import org.inspektr.common.ioc.annotation.NotNull;
import org.jasig.cas.authentication.handler.AuthenticationException;
import org.jasig.cas.authentication.handler.BadUsernameOrPasswordAuthenticationException;
import org.jasig.cas.authentication.handler.support.AbstractUsernamePasswordAuthenticationHandler;
import org.jasig.cas.authentication.principal.UsernamePasswordCredentials;
import org.springframework.dao.IncorrectResultSizeDataAccessException;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class CustomMsgAuthenticationHander extends AbstractUsernamePasswordAuthenticationHandler {
    /**
     * Replaced whenever setDataSource runs, so whichever of the two setters is called last decides
     * which template the query uses.
     */
    @NotNull
    private SimpleJdbcTemplate jdbcTemplate;
    @NotNull
    private DataSource dataSource;
    /**
     * Receives the username as its only bind argument; only the first returned row is read.
     */
    @NotNull
    private String sql;
    // 是否检查密码
    String checkPassWord;
    //  业务逻辑调用地址
    private String logicCheckUrl;
    /**
     * The HTTP business check runs only when this is true and logicCheckUrl is neither null nor
     * empty.
     */
    private boolean logicCheckEnabled;

    /**
     * CODE_BAD is thrown only when the query returns a first row that is itself null, because no
     * branch below then replaces it.
     */
    private static final String CODE_BAD = "error.authentication.credentials.bad";
    private static final String CODE_ERROR_PASS = "error.authentication.credentials.password";
    private static final String CODE_NOUSER = "error.authentication.credentials.nouser";
    private static final String CODE_NULL_USER = "error.authentication.credentials.bad.usernameorpassword.username";

    @Override
    protected boolean authenticateUsernamePasswordInternal(UsernamePasswordCredentials credentials)
            throws AuthenticationException
    {
        final String username = credentials.getUsername();
        final String password = credentials.getPassword();
        // Plain UsernamePasswordCredentials never take the simple-login path.
        boolean isSimpleLogin = false;
        if (credentials instanceof UsernamePasswordCheckCredentials) {
            UsernamePasswordCheckCredentials upsc = (UsernamePasswordCheckCredentials)credentials;
            isSimpleLogin = upsc.isSimpleLogin();
        }
        // A null code after the checks means success; any other value is thrown. The status values
        // are 1 matched, 2 wrong password, 3 no user and 4 empty username.
        String code = CODE_BAD;
        Integer status = 0;
        String userId = null;
        if (username != null && !username.equals("")) {
            // username为null不查询数据库
            try {
                // Only IncorrectResultSizeDataAccessException is turned into "no user" below;
                // other data access exceptions propagate out of the handler.
                final List<Map<String, Object>> list = getJdbcTemplate().queryForList(sql, username);
                if (list != null && list.size() > 0) {
                    final Map<String, Object> map = list.get(0);
                    if (map != null) {
                        userId = MapUtils.getString(map, "USER_ID");
                        // The password is skipped only when the credentials ask for simple login
                        // and checkPassWord equals "false" ignoring case. In that case the
                        // credentials' username becomes the stored LOGIN_NAME, while the local
                        // username still holds what was typed.
                        if (isSimpleLogin && checkPassWord != null && "false".equalsIgnoreCase(checkPassWord)) {
                            // 直接用登录UserName替换"LOGIN_NAME"
                            credentials.setUsername(MapUtils.getString(map, "LOGIN_NAME"));
                            status = 1;
                            code = null;
                        } else {
                            final String oldPass = MapUtils.getString(map, "LOGIN_PASSWORD");
                            // The submitted password goes through the base class's password
                            // encoder and is compared as a string, so a null submitted password or
                            // a null stored LOGIN_PASSWORD both count as a wrong password.
                            if (password != null && getPasswordEncoder().encode(password).equals(oldPass)) {
                                status = 1;
                                code = null;
                            } else {
                                // 输入密码错误！
                                status = 2;
                                code = CODE_ERROR_PASS;
                            }
                        }
                    }
                } else {
                    // 没有该用户！
                    status = 3;
                    code = CODE_NOUSER;
                }
            } catch (IncorrectResultSizeDataAccessException e) {
                // 查询数据库错误，按照没有该用户进行处理
                status = 3;
                code = CODE_NOUSER;
            }
        } else {
            // username为null或者空
            status = 4;
            code = CODE_NULL_USER;
        }

        // 调用存在错误，抛出异常
        if (code != null && !code.equals("")) {
            throw new BadUsernameOrPasswordAuthenticationException(code);
        }

        // 基础验证成功返回true，如果进一步业务逻辑处理拒绝则返回自定义异常
        if (logicCheckEnabled && logicCheckUrl != null && !logicCheckUrl.equals("")) {
            // Kept when the endpoint gives no reply, a non-200 status, unparsable JSON or JSON
            // without a "result" key.
            String checkMessage = "您所提供的凭证未通过当前认证！";
            // The username sent here is the typed value, not LOGIN_NAME, and userId is null if the
            // row lacks USER_ID.
            JSONObject jsonObject = doCheckBusiLogic(userId, username);
            if (jsonObject != null && jsonObject.containsKey("result")) {
                // A missing or unparsable "result" value reads as false.
                boolean checkResult = MapUtils.getBoolean(jsonObject, "result", false);
                if (checkResult)
                    return true;
                else {
                    // If the reply has no message, this is null and the exception carries no text.
                    checkMessage = MapUtils.getString(jsonObject, "message");
                }
            }
            throw new CustomMsgException(checkMessage);
        } else
            // 不包含业务逻辑验证
            return true;
    }

    /**
     * Post方式提交请求进行扩展业务处理
     */
    private JSONObject doCheckBusiLogic(String userId, String userCard) {
        // Every exception is swallowed and turned into null, which the caller treats as a
        // rejection.
        try {
            HttpClient httpClient = new HttpClient();
            PostMethod postMethod = new PostMethod(logicCheckUrl);
            try {
                // userId and the typed login name are sent as form fields named userId and
                // loginName.
                NameValuePair[] data = { new NameValuePair("userId", userId), new NameValuePair("loginName", userCard) };
                // 将表单的值放入postMethod中
                postMethod.setRequestBody(data);
                int status = httpClient.executeMethod(postMethod);
                if (status == HttpStatus.SC_OK) {
                    String result = postMethod.getResponseBodyAsString();
                    System.out.println("请求返回结果" + result);
                    if (result == null) {
                        return null;
                    }
                    // The body is URL-decoded as UTF-8 before JSON parsing, so
                    // %7B%22result%22%3Atrue%7D becomes {"result":true}.
                    return JSON.parseObject(URLDecoder.decode(result, "UTF-8"));
                } else {
                    return null;
                }
            } finally {
                // Runs on every exit path, including exceptions, so the connection from this
                // per-call HttpClient is released.
                postMethod.releaseConnection();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public SimpleJdbcTemplate getJdbcTemplate() {
        return this.jdbcTemplate;
    }

    public void setJdbcTemplate(final SimpleJdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    public DataSource getDataSource() {
        return this.dataSource;
    }

    /**
     * Builds a fresh SimpleJdbcTemplate from the data source, overwriting any template set
     * earlier.
     */
    public void setDataSource(final DataSource dataSource) {
        this.jdbcTemplate = new SimpleJdbcTemplate(dataSource);
        this.dataSource = dataSource;
    }

    public String getSql() {
        return this.sql;
    }

    public void setSql(final String sql) {
        this.sql = sql;
    }

    public String getCheckPassWord() {
        return this.checkPassWord;
    }

    public void setCheckPassWord(final String checkPassWord) {
        this.checkPassWord = checkPassWord;
    }

    public void setLogicCheckUrl(String logicCheckUrl) {
        this.logicCheckUrl = logicCheckUrl;
    }

    public void setLogicCheckEnabled(boolean logicCheckEnabled) {
        this.logicCheckEnabled = logicCheckEnabled;
    }
}
