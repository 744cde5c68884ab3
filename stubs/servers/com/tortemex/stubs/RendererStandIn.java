/*
 * A plain stand-in for a DLNA media renderer device, for the tests and runs on this machine: it
 * answers any M-SEARCH on a loopback UDP port with a unicast reply naming its description, serves
 * that description over HTTP on 127.0.0.1 (one AVTransport service) and carries out the
 * AVTransport actions SetAVTransportURI, Play, Pause and Stop by keeping the URI and the state.
 */
package com.tortemex.stubs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class RendererStandIn {
	public static final String MEDIA_RENDERER = "urn:schemas-upnp-org:device:MediaRenderer:1";
	private static final String AV_TRANSPORT = "urn:schemas-upnp-org:service:AVTransport:1";

	private final DatagramSocket ssdp;
	private final HttpServer http;
	private final String description;
	private volatile String currentUri;
	/** AVTransport TransportState */
	private volatile String state = "NO_MEDIA_PRESENT";

	/** Starts on free loopback ports; a device of any type answers every M-SEARCH, as plain devices do. */
	public static RendererStandIn start(String friendlyName, String deviceType, String udn) throws IOException {
		return new RendererStandIn(friendlyName, deviceType, udn);
	}

	private RendererStandIn(String friendlyName, String deviceType, String udn) throws IOException {
		description = "<?xml version=\"1.0\"?>\n<root xmlns=\"urn:schemas-upnp-org:device-1-0\">"
				+ "<specVersion><major>1</major><minor>0</minor></specVersion><device>"
				+ "<deviceType>" + deviceType + "</deviceType><friendlyName>" + friendlyName
				+ "</friendlyName><UDN>" + udn + "</UDN><serviceList><service><serviceType>"
				+ AV_TRANSPORT + "</serviceType><serviceId>urn:upnp-org:serviceId:AVTransport</serviceId>"
				+ "<controlURL>/AVTransport/control</controlURL></service></serviceList></device></root>";
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/description.xml", this::describe);
		http.createContext("/AVTransport/control", this::control);
		http.start();
		ssdp = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
		final String reply = "HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nEXT:\r\n"
				+ "LOCATION: http://127.0.0.1:" + http.getAddress().getPort() + "/description.xml\r\n"
				+ "ST: " + deviceType + "\r\nUSN: " + udn + "::" + deviceType + "\r\n\r\n";
		Thread answering = new Thread("renderer-ssdp") {
			@Override
			public void run() {
				byte[] buffer = new byte[4096];
				byte[] answer = reply.getBytes(StandardCharsets.ISO_8859_1);
				try {
					while (true) {
						DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
						ssdp.receive(packet);
						if (new String(buffer, 0, packet.getLength(), StandardCharsets.ISO_8859_1).startsWith("M-SEARCH")) {
							ssdp.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
						}
					}
				} catch (IOException closed) {
					// stop() closed the socket
				}
			}
		};
		answering.setDaemon(true);
		answering.start();
	}

	/** Where an M-SEARCH reaches it, for system property upnp.ssdp.address. */
	public String ssdpAddress() {
		return "127.0.0.1:" + ssdp.getLocalPort();
	}

	/** CurrentURI of the last SetAVTransportURI, null before any. */
	public String currentUri() {
		return currentUri;
	}

	/** NO_MEDIA_PRESENT, STOPPED, PLAYING or PAUSED_PLAYBACK. */
	public String state() {
		return state;
	}

	public void stop() {
		ssdp.close();
		http.stop(0);
	}

	private void describe(HttpExchange exchange) throws IOException {
		respond(exchange, 200, description);
	}

	/** A SOAP action; the name is the SOAPACTION header's part after '#'. */
	private void control(HttpExchange exchange) throws IOException {
		String soapAction = String.valueOf(exchange.getRequestHeaders().getFirst("SOAPACTION")).replace("\"", "");
		String action = soapAction.substring(soapAction.indexOf('#') + 1);
		Document body;
		try (InputStream in = exchange.getRequestBody()) {
			body = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
		} catch (Exception e) {
			respond(exchange, 400, "");
			return;
		}
		synchronized (this) {
			if ("SetAVTransportURI".equals(action) && body.getElementsByTagName("CurrentURI").getLength() == 1) {
				currentUri = body.getElementsByTagName("CurrentURI").item(0).getTextContent();
				state = "STOPPED";
			} else if ("Play".equals(action) && currentUri != null) {
				state = "PLAYING";
			} else if ("Pause".equals(action) && "PLAYING".equals(state)) {
				state = "PAUSED_PLAYBACK";
			} else if ("Stop".equals(action) && currentUri != null) {
				state = "STOPPED";
			} else {
				// 701 Transition not available, or an action it doesn't know
				respond(exchange, 500, "");
				return;
			}
		}
		respond(exchange, 200, "<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<s:Body><u:" + action + "Response xmlns:u=\"" + AV_TRANSPORT + "\"/></s:Body></s:Envelope>");
	}

	private static void respond(HttpExchange exchange, int code, String text) throws IOException {
		byte[] data = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=\"utf-8\"");
		exchange.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(data);
		}
	}
}
