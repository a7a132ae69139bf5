/*
 * Serves agent POST requests for sync and reset and dispatches them to the handler registered
 * under the pkg parameter, or under the default ZIC name when pkg is missing or empty. The handler
 * is invoked by reflection. The sync path calls sync(int), and the reset path calls clear(String,
 * String, String[]). The result, or the message of any exception, is written as the response body.
 */
package com.zoho.zic.zo.oncloud;

import com.adventnet.iam.IAMUtil;
import com.zoho.accounts.cache.IAMZICHandlerImpl;
import com.zoho.zic.zo.ZICHandler;
import com.zoho.zic.zo.ZICUtil;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ZICAgentServlet extends HttpServlet {
	private static final long serialVersionUID = 8677189479168566417L;
	public static final String ZIC_AGENT_SYNC_URL = "/zic/agent/sync";
	public static final String ZIC_AGENT_RESET_URL = "/zic/agent/reset";
	
	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		String requestUri = request.getRequestURI();
        String cPath = request.getContextPath();
        String uri = requestUri;
        // Strips the context path so the endsWith checks see the servlet-relative URI, e.g.
        // "/app/zic/agent/sync" becomes "/zic/agent/sync".
        if(ZICUtil.isValid(cPath)){
            uri=requestUri.substring(cPath.length(),requestUri.length());
        }
        String pkg = request.getParameter("pkg");
        pkg = pkg != null && !pkg.isEmpty() ? pkg : ZICHandler.DEFAULT_ZIC_NAME;
		try {
		    ZICHandler.getInstance();
		    Object zicInstance = IAMZICHandlerImpl.getZICHandler(pkg);
		    if(zicInstance == null) {
		    	response.getWriter().print("Package not registered");
		    	return;
		    }
			if(uri.endsWith(ZIC_AGENT_SYNC_URL)) {
				// The type parameter is converted by IAMUtil.getInt and passed as the sync kind.
				int param = IAMUtil.getInt(request.getParameter("type"));
				response.getWriter().print(zicInstance.getClass().getMethod("sync", int.class).invoke(zicInstance, param));
			} else if(uri.endsWith(ZIC_AGENT_RESET_URL)) {
				String sname = request.getParameter("sname");
		        String cname = request.getParameter("cname");
				boolean output = false;
				// A reset needs sname. Without it nothing is cleared and "false" is printed. clear
				// receives cname first, then sname, then every "value" parameter.
				if(sname != null) {
					zicInstance.getClass().getMethod("clear", String.class, String.class, String[].class).invoke(zicInstance, cname, sname,request.getParameterValues("value"));
					output = true;
				}
				response.getWriter().print(output);
			}
		} catch (Exception e) {
			response.getWriter().print(e.getMessage());
		}
	}
}
