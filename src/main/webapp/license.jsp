<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- AuthenticationInterceptor redirects here when the license check fails --%>
<html>
	<head><title>License</title></head>
	<body>
		<c:choose>
			<c:when test="${param.type == '1'}">没有有效的许可证（no license）</c:when>
			<c:when test="${param.type == '2'}">许可证已于 <c:out value="${param.expire}" /> 过期（license expired）</c:when>
			<c:when test="${param.type == '3'}">该应用未获得许可（application not licensed）</c:when>
		</c:choose>
	</body>
</html>
