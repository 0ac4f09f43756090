/* Replacement HTTP backend: the file server of the greeting cards. GreetingCardFactory names its host
 * (cards-stg.example:8080, cards.example:8080); the JVM's proxy settings (http.proxyHost=127.0.0.1,
 * http.proxyPort=8180) point that host at this backend. GET getFileServlet?path=<day>/<time>/<file> answers the
 * picture of that card: a PNG drawn for the path. */
package backend;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

class CardApi {

	static void register(final Backend b) {
		b.route("/getFileServlet", new Backend.Handler() {
			public void handle(Backend.Call c) throws Exception {
				card(c);
			}
		});
	}

	static void card(Backend.Call c) throws Exception {
		String path = c.param("path");
		if (path == null || path.split("/").length != 3) {
			c.send(404, "text/plain", new byte[0]);
			return;
		}
		System.setProperty("java.awt.headless", "true");
		BufferedImage image = new BufferedImage(480, 640, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		// each card its own colour, taken from its path
		Color color = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.5f, 0.9f);
		g.setColor(color);
		g.fillRect(0, 0, 480, 640);
		g.setColor(color.darker());
		g.fillRect(40, 40, 400, 560);
		try {
			g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			g.setColor(Color.WHITE);
			g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 44));
			g.drawString("Best wishes", 100, 320);
		} catch (Throwable noFonts) {
			// a machine without fonts still gets the coloured card
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		c.send(200, "image/png", out.toByteArray());
	}
}
