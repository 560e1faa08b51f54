/*
 * Part of the backend replacement (stand-in for the app's real server) in stubs/: the pictures it
 * holds in memory, uploaded as Base64 by the app or drawn at start-up, and the URLs they are served at.
 */
package backend;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import javax.imageio.ImageIO;

final class Images {
	/** The host and path of HttpUtils.photourl, over http, for the picture addresses handed out. */
	static final String PHOTOURL = "http://www.travelshop.example/api";

	private final Map<String, byte[]> pictures = new ConcurrentHashMap<>();
	private final AtomicInteger seq = new AtomicInteger(1000);

	/** Path relative to photourl, for callers that prefix it. */
	static String rel(String id) {
		return "/data/upload/" + id + ".png";
	}

	/** Absolute URL, for callers that load the value as it is. */
	static String abs(String id) {
		return PHOTOURL + rel(id);
	}

	/** For live items in /live rows: the caller prefixes photourl + "/data". */
	static String liveRel(String id) {
		return "/upload/" + id + ".png";
	}

	static List<String> abs(List<String> ids) {
		List<String> out = new ArrayList<>();
		for (String id : ids) {
			out.add(abs(id));
		}
		return out;
	}

	byte[] get(String id) {
		return pictures.get(id);
	}

	String put(byte[] bytes) {
		String id = String.valueOf(seq.incrementAndGet());
		pictures.put(id, bytes);
		return id;
	}

	/** One Base64 picture; line breaks are dropped and spaces taken for '+'. Null when it is not Base64. */
	String fromBase64(String text) {
		if (text == null) {
			return null;
		}
		String clean = text.replaceAll("[\\r\\n\\t]", "").replace(' ', '+');
		if (clean.isEmpty()) {
			return null;
		}
		try {
			byte[] bytes = Base64.getMimeDecoder().decode(clean);
			return bytes.length == 0 ? null : put(bytes);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/** Comma-joined Base64 pictures, as the app sends them; the ids of those that decode. */
	List<String> fromBase64List(String joined) {
		List<String> ids = new ArrayList<>();
		if (joined != null) {
			for (String part : joined.split(",")) {
				String id = fromBase64(part);
				if (id != null) {
					ids.add(id);
				}
			}
		}
		return ids;
	}

	/** A small solid-colour PNG, stored like an upload. */
	String solid(Color color) {
		BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, 96, 96);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return put(out.toByteArray());
	}

	/** Content type from the first bytes. */
	static String contentType(byte[] b) {
		if (b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
			return "image/png";
		}
		if (b.length > 2 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) {
			return "image/jpeg";
		}
		if (b.length > 2 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') {
			return "image/gif";
		}
		if (b.length > 11 && b[0] == 'R' && b[1] == 'I' && b[8] == 'W' && b[9] == 'E') {
			return "image/webp";
		}
		return "application/octet-stream";
	}
}
