/* Replacement HTTP backend: face login (UploadFaceServiceImpl). detectFace.do enrols the signed-in user's face image,
 * compareFace.do matches an image against the enrolled one before sign-in. Both are multipart posts with the fields
 * umId and file (a JPEG). Two images match when their brightness, reduced to a SIDE x SIDE grid and normalised
 * for light and contrast, correlate at least MATCH. */
package backend;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

class FaceApi {

	static final int SIDE = 24;

	static final double MATCH = 0.8;

	static void register(final Backend b) {
		// enrolled face images (JPEG) by upper-cased umId
		final Map<String, byte[]> faces = new HashMap<String, byte[]>();
		b.route("/mo/pamoPhone/detectFace.do", new Backend.Handler() {
			public void handle(Backend.Call c) throws Exception {
				Backend.Session s = c.signedIn();
				if (s == null) {
					c.json(c.result(403, "Not signed in."));
					return;
				}
				byte[] image = multipart(c).get("file");
				if (grid(image) == null) {
					c.json(c.result(300, "No face could be read from the image."));
					return;
				}
				faces.put(s.umId.toUpperCase(), image);
				Backend.log("face of " + s.umId + " enrolled");
				c.json(c.result(200, "The face is enrolled."));
			}
		});
		b.route("/mo/pamoPhone/compareFace.do", new Backend.Handler() {
			public void handle(Backend.Call c) throws Exception {
				Map<String, byte[]> parts = multipart(c);
				String umId = parts.get("umId") == null ? null : new String(parts.get("umId"), StandardCharsets.UTF_8);
				Backend.Account a = b.account(umId);
				double[] enrolled = a == null ? null : grid(faces.get(a.employee.umId.toUpperCase()));
				if (enrolled == null) {
					c.json(c.result(500, "No face is enrolled for this account."));
					return;
				}
				double[] face = grid(parts.get("file"));
				if (face == null) {
					c.json(c.result(300, "No face could be read from the image."));
					return;
				}
				double similarity = correlation(enrolled, face);
				Backend.log("face of " + umId + " compared: " + String.format("%.3f", similarity));
				if (similarity < MATCH) {
					c.json(c.result(500, "The face does not match."));
					return;
				}
				c.json(c.result(200, "The face matches."));
			}
		});
	}

	/** The parts of a multipart/form-data body by field name. */
	static Map<String, byte[]> multipart(Backend.Call c) throws Exception {
		Map<String, byte[]> parts = new HashMap<String, byte[]>();
		String type = c.exchange.getRequestHeaders().getFirst("Content-Type");
		int at = type == null ? -1 : type.indexOf("boundary=");
		if (at < 0) {
			return parts;
		}
		String boundary = type.substring(at + "boundary=".length()).split(";")[0].trim().replace("\"", "");
		byte[] body = Backend.readAll(c.exchange.getRequestBody());
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delimiter, 0);
		while (pos >= 0) {
			int start = pos + delimiter.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			int next = indexOf(body, delimiter, start);
			if (next < 0) {
				break;
			}
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headersEnd > 0 && headersEnd < next) {
				String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
				int nameAt = headers.indexOf("name=\"");
				if (nameAt >= 0) {
					String name = headers.substring(nameAt + 6, headers.indexOf('"', nameAt + 6));
					int from = headersEnd + 4;
					int to = next - 2; // the CRLF before the delimiter
					byte[] value = new byte[Math.max(0, to - from)];
					System.arraycopy(body, from, value, 0, value.length);
					parts.put(name, value);
				}
			}
			pos = next;
		}
		return parts;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	/** Mean brightness of SIDE x SIDE cells, less its mean and divided by its spread; null if unreadable or flat. */
	static double[] grid(byte[] jpeg) {
		if (jpeg == null || jpeg.length == 0) {
			return null;
		}
		BufferedImage image;
		try {
			image = ImageIO.read(new ByteArrayInputStream(jpeg));
		} catch (Exception e) {
			return null;
		}
		if (image == null || image.getWidth() < SIDE || image.getHeight() < SIDE) {
			return null;
		}
		double[] cells = new double[SIDE * SIDE];
		int[] counts = new int[SIDE * SIDE];
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				int rgb = image.getRGB(x, y);
				double luma = 0.299 * ((rgb >> 16) & 0xff) + 0.587 * ((rgb >> 8) & 0xff) + 0.114 * (rgb & 0xff);
				int cell = (y * SIDE / image.getHeight()) * SIDE + x * SIDE / image.getWidth();
				cells[cell] += luma;
				counts[cell]++;
			}
		}
		double mean = 0;
		for (int i = 0; i < cells.length; i++) {
			cells[i] /= counts[i];
			mean += cells[i];
		}
		mean /= cells.length;
		double variance = 0;
		for (double v : cells) {
			variance += (v - mean) * (v - mean);
		}
		double spread = Math.sqrt(variance / cells.length);
		if (spread < 1) {
			return null;
		}
		for (int i = 0; i < cells.length; i++) {
			cells[i] = (cells[i] - mean) / spread;
		}
		return cells;
	}

	static double correlation(double[] a, double[] b) {
		double sum = 0;
		for (int i = 0; i < a.length; i++) {
			sum += a[i] * b[i];
		}
		return sum / a.length;
	}
}
