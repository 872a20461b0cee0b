<%@ page import="java.util.*" %>
<%!
	String show(Object value){
		if(value instanceof Object[]){
			return Arrays.deepToString((Object[])value);
		}
		if(value instanceof Map){
			StringBuffer text=new StringBuffer();
			for(Iterator itr=((Map)value).entrySet().iterator();itr.hasNext();){
				Map.Entry entry=(Map.Entry)itr.next();
				text.append(entry.getKey()).append("=").append(show(entry.getValue())).append(" ");
			}
			return text.toString();
		}
		return String.valueOf(value);
	}
%>
<html>
<head><title>Upload done</title></head>
<body>
	<h2>Upload done</h2>
	<ul>
<%
	for(Enumeration names=request.getAttributeNames();names.hasMoreElements();){
		String name=(String)names.nextElement();
		if(!name.startsWith("org.apache.") && !name.startsWith("javax.")){
%>
		<li><%= name %>: <%= show(request.getAttribute(name)) %></li>
<%
		}
	}
%>
	</ul>
	<a href="index.html">Upload more</a>
</body>
</html>
