// Stand-in for the cloud registry that ZICProxy calls at zic.url: an HTTP server on loopback
// (setting zic.registry.port, 0 takes a free port) answering POST /zic/invoker/1.0. It checks the
// SecurityUtil token (setting iam.security.secret), finds the ZICAgentAPI method whose
// DefaultMethodHasher id is the request's method id, decodes the arguments and encodes the return
// value with DefaultArgumentConverter, and answers an APIResponse (status 2 with an ErrorResponse
// on failure). Its data are protobuf text files a user writes under the folder named by the
// setting zic.registry.dir (default "registry"):
//   <service>/agent.txtpb          AgentConfig
//   <service>/pool/<cluster>.txtpb ClusterPool
//   <service>/node/<name>.txtpb    MessengerNode (message_type 1 pub/sub, 2 message; topics name
//                                  the topics whose node name getMessengerNodeName gives)
// The deployment argument of the calls is not used.
package com.zoho.iam.zic.registry;

import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.security.SecurityUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.zoho.iam.zic.ZICAgentAPIProto;
import com.zoho.iam.zic.api.ZICProxyProto.APIRequest;
import com.zoho.iam.zic.api.ZICProxyProto.APIResponse;
import com.zoho.protobuf.Message;
import com.zoho.protobuf.TextFormat;
import com.zoho.zic.zo.ZICAgentConstants;
import com.zoho.zic.zo.ZICException;
import com.zoho.zic.zo.oncloud.ZICAgentAPI;
import com.zoho.zic.zo.oncloud.api.APIConstants;
import com.zoho.zic.zo.oncloud.api.APIProxy;
import com.zoho.zic.zo.oncloud.api.ArgumentConverter;
import com.zoho.zic.zo.oncloud.api.DefaultArgumentConverter;
import com.zoho.zic.zo.oncloud.api.DefaultMethodHasher;
import com.zoho.zic.zo.oncloud.api.ZICAPIException;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public final class ZICRegistryServer implements HttpHandler {

	private static final Logger LOGGER = Logger.getLogger(ZICRegistryServer.class.getName());
	/** The registry knows the agent API under this name, whatever package the client has it in. */
	private static final String REGISTRY_API_NAME = "com.zoho.zic.oncloud.ZICAgentAPI";

	private final HttpServer server;
	private final Map<String, Method> methods = new HashMap<>();
	private final ArgumentConverter converter = new DefaultArgumentConverter();
	private final Data data;

	private ZICRegistryServer(int port, Path dir) throws IOException {
		this.data = new Data(dir);
		for (Method m : ZICAgentAPI.class.getMethods()) {
			String sign = APIProxy.getMethodSignature(m).replace(ZICAgentAPI.class.getName() + ".", REGISTRY_API_NAME + ".");
			methods.put(new DefaultMethodHasher().getHash(sign), m);
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/zic/invoker/1.0", this);
		server.start();
	}

	public static ZICRegistryServer start(int port, Path dir) throws IOException {
		return new ZICRegistryServer(port, dir);
	}

	public static void main(String[] args) throws Exception {
		ZICRegistryServer registry = start(Integer.parseInt(IAMProxy.getProperty("zic.registry.port", "8095")),
				Paths.get(IAMProxy.getProperty("zic.registry.dir", "registry")));
		LOGGER.info("ZIC registry at http://127.0.0.1:" + registry.getPort() + " serving " + registry.data.dir.toAbsolutePath());
		Thread.currentThread().join();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		APIResponse.Builder resp = APIResponse.newBuilder();
		try {
			Map<String, String> form = new HashMap<>();
			for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
			checkToken(exchange.getRequestHeaders().getFirst(APIConstants.SYSTEM_AUTHORIZATION), form.get(APIConstants.AGENT_PARAM_NAME));
			String invoker = form.get(APIConstants.INVOKER_PARAM_NAME);
			if (invoker == null) {
				throw new ZICAPIException(ZICAPIException.ZICAPIErrorCode.API100, null, "No invoker parameter");
			}
			APIRequest req = APIRequest.parseFrom(invoker.getBytes(APIConstants.ENCODING));
			Method method = methods.get(req.getMethodId());
			if (method == null) {
				throw new ZICAPIException(ZICAPIException.ZICAPIErrorCode.API100, null, "Unknown method id " + req.getMethodId());
			}
			Object[] args = new Object[req.getArgs().getArgCount()];
			for (int i = 0; i < args.length; i++) {
				args[i] = converter.getObject(req.getArgs().getArg(i));
			}
			Object result;
			try {
				result = method.invoke(data, args);
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
			resp.setStatus(APIConstants.ResponseStatus.SUCCESS).setReturnValue(converter.convertToArg(result));
		} catch (ZICException e) {
			resp.setStatus(APIConstants.ResponseStatus.ERROR).setErrorResponse(ZICAPIException.getErrorResponse(e));
		} catch (Throwable e) {
			resp.setStatus(APIConstants.ResponseStatus.ERROR).setErrorResponse(
					ZICAPIException.getErrorResponse(new ZICException(ZICException.ZICErrorCode.G101, null, String.valueOf(e))));
		}
		byte[] body = resp.build().toByteArray();
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(body);
		}
	}

	/** The header is "SystemAuth <service>:<millis>:<mac>", signed for the calling agent. */
	private static void checkToken(String header, String agent) throws Exception {
		String token = header != null && header.startsWith("SystemAuth ") ? header.substring("SystemAuth ".length()) : "";
		int sep = token.lastIndexOf(':');
		if (sep < 0 || !token.startsWith(agent + ":") || !SecurityUtil.mac(token.substring(0, sep)).equals(token.substring(sep + 1))) {
			throw new ZICAPIException(ZICAPIException.ZICAPIErrorCode.API103, null, "Invalid system auth token for " + agent);
		}
	}

	/** The registry's answers, read from the data files on each call. */
	private static final class Data implements ZICAgentAPI {
		private final Path dir;

		Data(Path dir) {
			this.dir = dir;
		}

		private <T extends Message> T read(Path file, Message.Builder builder) throws ZICException {
			if (!Files.isRegularFile(file)) {
				throw new ZICException(ZICException.ZICErrorCode.G102, null, "Not found: " + dir.relativize(file));
			}
			try {
				TextFormat.merge(Files.readString(file), builder);
			} catch (IOException e) {
				throw new ZICException(ZICException.ZICErrorCode.G102, null, "Cannot read " + file + ": " + e);
			}
			@SuppressWarnings("unchecked")
			T message = (T) builder.build();
			return message;
		}

		private List<ZICAgentAPIProto.MessengerNode> nodes(String serviceName) throws ZICException {
			List<ZICAgentAPIProto.MessengerNode> nodes = new ArrayList<>();
			Path nodeDir = dir.resolve(serviceName).resolve("node");
			if (Files.isDirectory(nodeDir)) {
				try (DirectoryStream<Path> files = Files.newDirectoryStream(nodeDir, "*.txtpb")) {
					for (Path file : files) {
						nodes.add(read(file, ZICAgentAPIProto.MessengerNode.newBuilder()));
					}
				} catch (IOException e) {
					throw new ZICException(ZICException.ZICErrorCode.G102, null, "Cannot list " + nodeDir + ": " + e);
				}
			}
			nodes.sort((a, b) -> a.getNodeName().compareTo(b.getNodeName()));
			return nodes;
		}

		@Override
		public ZICAgentAPIProto.AgentConfig getAgentConfiguration(String serviceName) throws ZICException {
			return read(dir.resolve(serviceName).resolve("agent.txtpb"), ZICAgentAPIProto.AgentConfig.newBuilder());
		}

		@Override
		public ZICAgentAPIProto.MessengerNode getMessageNode(String serviceName, String nodeName, int msgType, String deployment) throws ZICException {
			ZICAgentAPIProto.MessengerNode node = read(dir.resolve(serviceName).resolve("node").resolve(nodeName + ".txtpb"),
					ZICAgentAPIProto.MessengerNode.newBuilder());
			if (node.getMessageType() != msgType) {
				throw new ZICException(ZICException.ZICErrorCode.G102, null, "Node " + nodeName + " is not of message type " + msgType);
			}
			return node;
		}

		/** The first node, by name, that lists the topic; null when none does. */
		@Override
		public String getMessengerNodeName(String serviceName, String topic) throws ZICException {
			for (ZICAgentAPIProto.MessengerNode node : nodes(serviceName)) {
				if (node.getTopicsList().contains(topic)) {
					return node.getNodeName();
				}
			}
			return null;
		}

		@Override
		public ZICAgentAPIProto.ClusterPool getCachePool(String serviceName, String clusterName, String deployment) throws ZICException {
			return read(dir.resolve(serviceName).resolve("pool").resolve(clusterName + ".txtpb"), ZICAgentAPIProto.ClusterPool.newBuilder());
		}

		@Override
		public List<ZICAgentAPIProto.MessengerNode> getPubSubNodes(String serviceName, String deployment) throws ZICException {
			List<ZICAgentAPIProto.MessengerNode> pubsub = new ArrayList<>();
			for (ZICAgentAPIProto.MessengerNode node : nodes(serviceName)) {
				if (node.getMessageType() == ZICAgentConstants.MessageType.PUBSUB.getType()) {
					pubsub.add(node);
				}
			}
			return pubsub;
		}
	}
}
