/*
 * Base InvocationHandler that turns a reflective method call into a protobuf APIRequest, posts it
 * over HTTP and decodes the APIResponse into a return value. execute builds the request from a
 * subclass-supplied request id, arguments converted by the ArgumentConverter, and a method id
 * hashed from the method signature. It then runs executeRemote, invokeHttp and processResponse in
 * turn. Subclasses provide the request id, the system auth token and the agent name, and can
 * replace the protocol, path, hasher and converter through the chained setters. The method-id
 * cache is shared by all threads using one proxy.
 */
package com.zoho.zic.zo.oncloud.api;

import com.zoho.iam.zic.api.ZICProxyProto;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class APIProxy implements InvocationHandler {

	private static final Logger LOGGER = Logger.getLogger(APIProxy.class.getName());

	private String path = APIConstants.DEFAULT_INVOKER_URL_SUFFIX;
	private Double version;
	private int connectionTimeOut = 5000;
	private int readTimeOut = 60000;
	private APIConstants.APIProtocol protocol = APIConstants.APIProtocol.HTTP1;
	private ArgumentConverter converter = new DefaultArgumentConverter();
	private MethodHasher hashImpl = new DefaultMethodHasher();
	/**
	 * Caches each Method's hash so the signature is built and hashed at most once per method per
	 * proxy instance.
	 */
	private Map<Method, String> methodHashMap = new ConcurrentHashMap<>();

	/**
	 * The version becomes the last URL path segment, after path.
	 */
	protected APIProxy(String path, Double version) {
		this.version = version;
		this.path = path;
	}

	protected APIProxy setProtocol(APIConstants.APIProtocol protocol) {
		this.protocol = protocol;
		return this;
	}

	protected APIProxy setPath(String path) {
		this.path = path;
		return this;
	}

	protected APIProxy setMethodHasher(MethodHasher hasher) {
		this.hashImpl = hasher;
		return this;
	}

	protected APIProxy setArgumentConverter(ArgumentConverter converter) {
		this.converter = converter;
		return this;
	}

	/**
	 * Builds "declaringClass.name(paramTypes)-returnType". For example, a method foo(int, String)
	 * on a.B returning void gives "a.B.foo(int,java.lang.String)-void".
	 */
	public static String getMethodSignature(Method m) {
		Class rt = m.getReturnType();
		Class dc = m.getDeclaringClass();
		String name = m.getName();
		Class[] args = m.getParameterTypes();
		String mid = dc.getCanonicalName() + "." + name + "(";
		for (Class a : args) {
			mid += a.getName() + ",";
		}
		// Drops the comma left after the last parameter type before closing the bracket and
		// appending the return type.
		mid = mid.substring(0, mid.length() - 1) + ")-" + rt.getName();
		return mid;
	}

	protected String createMethodSignature(Method m) {
		return getMethodSignature(m);
	}

	/**
	 * Double-checked lookup: a lock-free read first, then a recheck while synchronized on the
	 * Method, so two threads racing on the same method compute its hash only once.
	 */
	private String getMethodId(Method m) {
		if (this.methodHashMap.containsKey(m)) {
			return this.methodHashMap.get(m);
		}
		synchronized (m) {
			if (this.methodHashMap.containsKey(m)) {
				return this.methodHashMap.get(m);
			}
			String methodSign = createMethodSignature(m);
			String hash = hashImpl.getHash(methodSign);
			this.methodHashMap.put(m, hash);
			return hash;
		}
	}

	/**
	 * Arguments keep their call order; each is converted by the configured converter, and any
	 * exception the converter throws propagates to execute.
	 */
	private ZICProxyProto.APIRequest.MethodArguments convertArgs(Object[] args) throws Exception {
		ZICProxyProto.APIRequest.MethodArguments.Builder builder = ZICProxyProto.APIRequest.MethodArguments.newBuilder();
		for (Object arg : args) {
			builder.addArg(converter.convertToArg(arg));
		}
		return builder.build();
	}

	/**
	 * ZICAPIException from the converter passes through unchanged; any other conversion failure is
	 * wrapped as ARG106.
	 */
	private Object processResponse(ZICProxyProto.APIResponse resp) throws ZICAPIException {
		if (resp.getStatus() == APIConstants.ResponseStatus.ERROR) {
			ZICAPIException.handleErrorResponse(resp.getErrorResponse());
		}
		try {
			ZICProxyProto.Arg arg = resp.getReturnValue();
			return converter.getObject(arg);
		} catch (ZICAPIException ze) {
			throw ze;
		} catch (Exception e) {
			throw new ZICAPIException(ZICAPIException.ZICAPIErrorCode.ARG106, e);
		}
	}

	protected abstract String getRequestId();

	/**
	 * should return the zic system auth token.
	 */
	protected abstract String sign();

	protected abstract String getAgentName();

	/**
	 * Failures while building the request become ARG107, except ZICAPIException, which is rethrown
	 * as is.
	 */
	protected final Object execute(Method method, Object[] args, String serverDomain, Map<String, String> params,
			Map<String, String> requestHeaders) throws ZICAPIException {
		ZICProxyProto.APIRequest.Builder req = ZICProxyProto.APIRequest.newBuilder();
		try {
			req.setRequestId(getRequestId()).setArgs(convertArgs(args)).setMethodId(getMethodId(method));
		} catch (ZICAPIException ze) {
			throw ze;
		} catch (Exception e) {
			throw new ZICAPIException(ZICAPIException.ZICAPIErrorCode.ARG107, e);
		}
		// The Double is concatenated as text, so path "/invoker" with version 1.0 gives
		// "/invoker/1.0", which is then appended to serverDomain.
		String urlPath = path + "/" + version;
		ZICProxyProto.APIResponse resp = executeRemote(serverDomain, urlPath, params, requestHeaders, req.build());
		return processResponse(resp);
	}

	private ZICProxyProto.APIResponse executeRemote(String serverDomain, String urlPath, Map<String, String> params,
			Map<String, String> requestHeaders, ZICProxyProto.APIRequest req) throws ZICAPIException {
		// Only HTTP1 has a transport; any other protocol fails with API102.
		if (this.protocol == APIConstants.APIProtocol.HTTP1) {
			return invokeHttp(serverDomain, urlPath, req, params, requestHeaders);
		}
		throw new ZICAPIException(ZICAPIException.ZICAPIErrorCode.API102);
	}

	private ZICProxyProto.APIResponse invokeHttp(String serverDomain, String urlPath, ZICProxyProto.APIRequest req,
			Map<String, String> params, Map<String, String> requestHeaders) throws ZICAPIException {
		// The token is fetched before any connection is opened; a null token fails with API103
		// without network traffic.
		String sign = sign();
		if (sign == null) {
			throw new ZICAPIException(ZICAPIException.ZICAPIErrorCode.API103);
		}
		String serverUrl = serverDomain + urlPath;
		OutputStream os = null;
		InputStream is = null;
		BufferedReader br = null;
		try {
			URL url = new URL(serverUrl);
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.addRequestProperty("mi.invoke.domain", serverDomain);
			urlConnection.setDoOutput(true);
			urlConnection.setDoInput(true);
			urlConnection.setRequestMethod("POST");
			urlConnection.setConnectTimeout(connectionTimeOut);
			urlConnection.setReadTimeout(readTimeOut);
			urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			// Caller headers are added before the system-authorization header, which always gets
			// the "SystemAuth " prefix.
			if (requestHeaders != null && !requestHeaders.isEmpty()) {
				for (Map.Entry<String, String> header : requestHeaders.entrySet()) {
					urlConnection.addRequestProperty(header.getKey(), header.getValue());
				}
			}
			urlConnection.addRequestProperty(APIConstants.SYSTEM_AUTHORIZATION, "SystemAuth " + sign);
			// Form body: each caller parameter as an encoded key=value followed by "&", then the
			// agent name, then the serialized request.
			String body = "";
			if (params != null) {
				for (Map.Entry<String, String> param : params.entrySet()) {
					body += ENCODE(param.getKey()) + "=" + ENCODE(param.getValue()) + "&";
				}
			}
			body += APIConstants.AGENT_PARAM_NAME + "=" + ENCODE(getAgentName()) + "&";
			// ISO-8859-1 maps each request byte to one character, and URL encoding then makes the
			// body plain form text.
			body += APIConstants.INVOKER_PARAM_NAME + "=" + ((
					ENCODE(req.toByteString().toString(APIConstants.ENCODING))
			));
			os = urlConnection.getOutputStream();
			os.write(body.getBytes());
			os.flush();
			os.close();
			urlConnection.connect();
			// Only status 200 is parsed as a protobuf APIResponse from the raw input stream; any
			// other status becomes API101 carrying the response code.
			int code = urlConnection.getResponseCode();
			if (code == 200) {
				is = urlConnection.getInputStream();
				ZICProxyProto.APIResponse.Builder resp = ZICProxyProto.APIResponse.newBuilder();
				resp.mergeFrom(is);
				return resp.build();
			}
			throw new ZICAPIException(ZICAPIException.ZICAPIErrorCode.API101.setResponseCode(code));
		} catch (ZICAPIException ze) {
			throw ze;
		} catch (SocketTimeoutException se) {
			LOGGER.log(Level.FINE, serverUrl, se);
			throw new RuntimeException(se);
		} catch (Exception ioException) {
			LOGGER.log(Level.FINE, serverUrl, ioException);
			throw new RuntimeException(ioException);
		} finally {
			try {
				if (br != null) {
					br.close();
				}
			} catch (IOException ioe) {
				LOGGER.log(Level.WARNING, "@@@IAMProxy IO Exception", ioe);
			}
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException ioe) {
				LOGGER.log(Level.WARNING, "@@@IAMProxy IO Exception", ioe);
			}
			try {
				if (os != null) {
					os.close();
				}
			} catch (IOException ioe) {
				LOGGER.log(Level.WARNING, "@@@IAMProxy IO Exception", ioe);
			}
		}
	}

	/**
	 * A null input becomes the literal text "null". If encoding throws, the failure is logged and
	 * the raw input is returned unencoded.
	 */
	public static String ENCODE(String input) {
		try {
			return input == null ? "null" : URLEncoder.encode(input, "UTF-8");
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, null, e);
		}
		return input;
	}
}
