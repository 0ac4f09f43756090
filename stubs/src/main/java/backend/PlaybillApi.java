/* Replacement HTTP backend: the workspace banners (AdvertServiceImpl, playbill/find.do) and the image stream
 * MoEnvironment.getImageAction() (GET playbill/getFileStream.do?imageUrl=). A banner image is drawn from its
 * seed entry (colour and title) as a PNG. */
package backend;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

class PlaybillApi {

	static void register(final Backend b) {
		b.route("/mo/playbill/find.do", new Backend.Handler() {
			public void handle(Backend.Call c) throws Exception {
				find(b, c);
			}
		});
		b.route("/mo/playbill/getFileStream.do", new Backend.Handler() {
			public void handle(Backend.Call c) throws Exception {
				fileStream(b, c);
			}
		});
	}

	/** Empty form; answers 200 with [{redirectUrl, titie, image, staticPageFag}]. */
	static void find(Backend b, Backend.Call c) throws Exception {
		if (c.signedIn() == null) {
			c.json(c.result(403, "Not signed in."));
			return;
		}
		List<Map<String, Object>> value = new ArrayList<Map<String, Object>>();
		for (Seed.Playbill p : b.seed.playbills) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("redirectUrl", c.baseUrl() + p.redirectPath);
			m.put("titie", p.titie);
			m.put("image", p.image);
			m.put("staticPageFag", p.staticPageFag);
			value.add(m);
		}
		Map<String, Object> r = c.result(200, "OK");
		r.put("value", value);
		c.json(r);
	}

	/** imageUrl: the "image" of a playbill; answers the PNG, or HTTP 404 for an unknown image. */
	static void fileStream(Backend b, Backend.Call c) throws Exception {
		String image = c.param("imageUrl");
		for (Seed.Playbill p : b.seed.playbills) {
			if (p.image.equals(image)) {
				c.send(200, "image/png", banner(p));
				return;
			}
		}
		byte[] other = image == null ? null : WorkspaceApi.image(image);
		if (other != null) {
			c.send(200, "image/png", other);
			return;
		}
		c.send(404, "text/plain", new byte[0]);
	}

	static byte[] banner(Seed.Playbill p) throws Exception {
		System.setProperty("java.awt.headless", "true");
		BufferedImage image = new BufferedImage(720, 300, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		Color color = Color.decode(p.color);
		g.setColor(color);
		g.fillRect(0, 0, 720, 300);
		g.setColor(color.darker());
		g.fillRect(0, 240, 720, 60);
		try {
			g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			g.setColor(Color.WHITE);
			g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 40));
			g.drawString(p.titie, 40, 140);
		} catch (Throwable noFonts) {
			// a machine without fonts still gets the coloured banner
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
