<%@ page contentType="text/html; charset=UTF-8" %>
<jsp:directive.include file="includes/top.jsp" />
			<c:if test="${not empty error}"><div class="errors" id="status"><c:out value="${error}" /></div></c:if>
			<c:if test="${loginMode == 'usbKey'}">
			<form method="post" action="usbKeyLogin" id="fm2" class="fm-v clearfix">
				<div class="box" id="usbKeyLogin">
					<h2>USB Key</h2>
					<c:forEach var="field" items="${fn:split('u_username,u_password,u_key,rnd,return_EncData,username,password,url', ',')}">
					<div class="row"><label for="${field}">${field}</label><input id="${field}" name="${field}" type="${fn:endsWith(field, 'password') ? 'password' : 'text'}" size="25" /></div>
					</c:forEach>
					<div class="row btn-row"><input class="btn-submit" name="submit" value="<spring:message code="screen.welcome.button.login" />" type="submit" /></div>
				</div>
			</form>
			</c:if>
			<%-- the form of the flow's credentials: its class is the selected form mode --%>
			<c:if test="${not empty credentials}">
			<c:set var="mode" value="${credentials['class'].simpleName}" />
			<form:form method="post" id="fm1" cssClass="fm-v clearfix" commandName="${commandName}" htmlEscape="true">
			    <form:errors path="*" cssClass="errors" id="status" element="div" />
                <div class="box" id="login">
                <!-- <spring:message code="screen.welcome.welcome" /> -->
                    <h2><spring:message code="screen.welcome.instructions" /></h2>
                    <c:if test="${mode == 'CaCertCredentials'}">
                    <div class="row">
                        <label for="cert">CA证书</label>
                        <form:input cssClass="required" cssErrorClass="error" id="cert" size="25" tabindex="1" path="cert" htmlEscape="true" />
                    </div>
                    </c:if>
                    <c:if test="${mode != 'CaCertCredentials'}">
                    <div class="row">
                        <label for="username"><c:choose><c:when test="${mode == 'IDCardUsernamePasswordCredentials'}">身份证号</c:when><c:otherwise><spring:message code="screen.welcome.label.netid" /></c:otherwise></c:choose></label>
						<c:if test="${not empty sessionScope.openIdLocalId}">
						<strong>${sessionScope.openIdLocalId}</strong>
						<input type="hidden" id="username" name="username" value="${sessionScope.openIdLocalId}" />
						</c:if>
						
						<c:if test="${empty sessionScope.openIdLocalId}">
						<spring:message code="screen.welcome.label.netid.accesskey" var="userNameAccessKey" />
						<form:input cssClass="required" cssErrorClass="error" id="username" size="25" tabindex="1" accesskey="${userNameAccessKey}" path="username" autocomplete="false" htmlEscape="true" />
						</c:if>
                    </div>
                    <c:if test="${mode == 'CaCredentials'}">
                    <div class="row">
                        <label for="expired">证书有效期</label>
                        <form:input cssErrorClass="error" id="expired" size="25" tabindex="2" path="expired" htmlEscape="true" />
                    </div>
                    </c:if>
                    <c:if test="${mode != 'CaCredentials'}">
                    <div class="row">
                        <label for="password"><spring:message code="screen.welcome.label.password" /></label>
						<%--
						NOTE: Certain browsers will offer the option of caching passwords for a user.  There is a non-standard attribute,
						"autocomplete" that when set to "off" will tell certain browsers not to prompt to cache credentials.  For more
						information, see the following web page:
						http://www.geocities.com/technofundo/tech/web/ie_autocomplete.html
						--%>
						<spring:message code="screen.welcome.label.password.accesskey" var="passwordAccessKey" />
						<form:password cssClass="required" cssErrorClass="error" id="password" size="25" tabindex="2" path="password"  accesskey="${passwordAccessKey}" htmlEscape="true" autocomplete="off" />
                    </div>
                    </c:if>
                    </c:if>
                    <div class="row check">
                        <input id="warn" name="warn" value="true" tabindex="3" accesskey="<spring:message code="screen.welcome.label.warn.accesskey" />" type="checkbox" />
                        <label for="warn"><spring:message code="screen.welcome.label.warn" /></label>
                    </div>
                    <div class="row btn-row">
						<input type="hidden" name="lt" value="${flowExecutionKey}" />
						<input type="hidden" name="_eventId" value="submit" />

                        <input class="btn-submit" name="submit" accesskey="l" value="<spring:message code="screen.welcome.button.login" />" tabindex="4" type="submit" />
                        <input class="btn-reset" name="reset" accesskey="c" value="<spring:message code="screen.welcome.button.clear" />" tabindex="5" type="reset" />
                    </div>
                </div>
               
	            <div id="sidebar">
	                <p><spring:message code="screen.welcome.security" /></p>
	                <div id="list-languages">
	                <%final String queryString = request.getQueryString() == null ? "" : request.getQueryString().replaceAll("&locale=([A-Za-z][A-Za-z]_)?[A-Za-z][A-Za-z]|^locale=([A-Za-z][A-Za-z]_)?[A-Za-z][A-Za-z]", "");%>
						<c:set var='query' value='<%=queryString%>' />
						<c:set var="loginUrl" value="login?${query}${not empty query ? '&' : ''}locale=" />
	                    <h3>Languages:</h3>
						<ul
							><li class="first"><a href="login?${query}${not empty query ? '&' : ''}locale=en">English</a></li
							><li><a href="${loginUrl}es">Spanish</a></li				
							><li><a href="${loginUrl}fr">French</a></li
							><li><a href="${loginUrl}ru">Russian</a></li
							><li><a href="${loginUrl}nl">Nederlands</a></li
							><li><a href="${loginUrl}sv">Svenskt</a></li
							><li><a href="${loginUrl}it">Italiano</a></li
							><li><a href="${loginUrl}ur">Urdu</a></li
							><li><a href="${loginUrl}zh_CN">Chinese (Simplified)</a></li
							><li><a href="${loginUrl}de">Deutsch</a></li
							><li><a href="${loginUrl}ja">Japanese</a></li
							><li><a href="${loginUrl}hr">Croatian</a></li
							><li><a href="${loginUrl}cs">Czech</a></li
							><li><a href="${loginUrl}sl">Slovenian</a></li
							><li><a href="${loginUrl}pl">Polish</a></li
                            ><li><a href="${loginUrl}pt_BR">Portuguese (Brazil)</a></li
							><li class="last"><a href="${loginUrl}tr">Turkish</a></li
						></ul>
	                </div>
	            </div>
        	</form:form>
			</c:if>
<jsp:directive.include file="includes/bottom.jsp" />
