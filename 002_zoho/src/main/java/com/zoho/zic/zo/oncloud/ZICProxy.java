/*
 * Remote client for the agent API. getAgentAPI returns a java.lang.reflect.Proxy over ZICAgentAPI
 * whose handler is this object. Each interface call therefore lands in invoke and goes to
 * APIProxy.execute with the server domain from ZICSetup and the /zic/invoker path. The overrides
 * supply the request id from the logging thread local, a security signature, the agent's service
 * name, and a method signature with the ZIC name segment removed.
 */
package com.zoho.zic.zo.oncloud;

import com.adventnet.iam.security.SecurityUtil;
import com.zoho.logs.logclient.LogClientThreadLocal;
import com.zoho.zic.zo.ZICHandler;
import com.zoho.zic.zo.oncloud.api.APIProxy;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class ZICProxy extends APIProxy{
	private static final Logger LOGGER = Logger.getLogger(ZICProxy.class.getName());
	private static ZICProxy instance = null;
	private static final Double VERSION = 1.0;
	private static final String API_PATH = "/zic/invoker";
	
	private ZICAgentAPI agentAPI = null;
	
	private String zicUrl = null;
	
	private ZICProxy(String url) {
		super(API_PATH, VERSION);
		zicUrl = url;
	}

	public static ZICProxy getInstance() {
		if(instance == null) {
			synchronized (ZICProxy.class) {
				if(instance == null) {
					// The server domain is read once, when the instance is first created, so later
					// changes in ZICSetup are not picked up.
					instance = new ZICProxy(ZICSetup.getInstance().getZICServerDomain());
				}
			}
		}
		return instance;
	}

	public ZICAgentAPI getAgentAPI() {
		if(agentAPI == null) {
			agentAPI = (ZICAgentAPI)Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(), new Class[]{ZICAgentAPI.class}, this);
		}
		return agentAPI;
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		return execute(method, args, zicUrl, null, null);
	}

	@Override
	protected String getRequestId() {
		return LogClientThreadLocal.getRequestID();
	}
	
	@Override
	protected String createMethodSignature(Method method) {
		String sign = super.createMethodSignature(method);
		String zicName = ZICHandler.getZICName();
		if(ZICHandler.DEFAULT_ZIC_NAME.equals(zicName)) {
			return sign;
		}
		// For a non-default ZIC name, every ".name." segment is collapsed to ".", e.g. with name
		// "myzic", "a.myzic.b" becomes "a.b".
		sign = sign.replace("."+zicName+".", ".");
		return sign;
	}

	@Override
	protected String sign() {
		String sign = null;
		try {
			sign = SecurityUtil.sign();
		}catch(Exception e) {
			LOGGER.log(Level.SEVERE, "Exception when generating iscsign", e);
		}
		return sign;
	}

	@Override
	protected String getAgentName() {
		return ZICHandler.getInstance().getServiceName();
	}
}
