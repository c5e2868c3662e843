package com.alnerex.cas.support.id;

import org.jasig.cas.authentication.principal.UsernamePasswordCredentials;

/** 身份证号登录：用户名栏填写身份证号 **/
public class IDCardUsernamePasswordCredentials extends UsernamePasswordCredentials {
}
