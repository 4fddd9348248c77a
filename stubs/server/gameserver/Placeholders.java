package gameserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Placeholder art for the static hosts, made on request from the path:
 * <ul>
 * <li>{@code .../items/item_<id>/pack} and its {@code pack.png}: a libGDX atlas with the regions
 * GameStage looks up for that item's type ({@code <id>-1..3} build frames and finished look, the
 * bare id for decorations, {@code <id>-upN} upgrades, {@code -layerN} food layers (N a farm contract, four frames each), {@code -layer}
 * frames for nests and baskets, {@code -layer-N} frames 0 to 74 for the nursery's egg slots).</li>
 * <li>{@code .../<creature dir>/<id>/pack.atlas|pack.png|skeleton.json}: a Spine 3.5 skeleton with
 * the skins "adult" and "baby" and the animations SpineAnimatedActor plays; gods (a path with
 * {@code /gods/}) get one "god" skin and show, hide and breath.</li>
 * <li>{@code .../genes/pack} and {@code pack.png}: one region per gene id.</li>
 * <li>Any other {@code .png}: one filled circle in a colour taken from the path.</li>
 * </ul>
 * Each region of a page is a solid rectangle of its own colour.
 */
final class Placeholders {

	static {
		System.setProperty("java.awt.headless", "true");
	}

	private Placeholders() {
	}

	static final class Asset {
		final String contentType;
		final byte[] bytes;

		Asset(String contentType, byte[] bytes) {
			this.contentType = contentType;
			this.bytes = bytes;
		}
	}

	private static final class Region {
		final String name;
		final int index;
		int x, y;
		final int w, h;
		/** Where the region is drawn, as the game reads an atlas's offset (x from the left, y down). */
		int offsetX, offsetY;
		/** What the colour is taken from: the name and index, or the name and this phase. */
		final String colourKey;

		Region(String name, int index, int w, int h) {
			this(name, index, w, h, String.valueOf(index));
		}

		Region(String name, int index, int w, int h, String phase) {
			this.name = name;
			this.index = index;
			this.w = w;
			this.h = h;
			this.colourKey = name + "#" + phase;
		}
	}

	static Asset serve(Game game, String path) throws IOException {
		String dir = path.substring(0, path.lastIndexOf('/') + 1);
		String file = path.substring(path.lastIndexOf('/') + 1);
		try {
			if (file.equals("pack") || file.equals("pack.atlas")) {
				List<Region> regions = regions(game, dir);
				return regions == null ? null : new Asset("text/plain", atlas(regions).getBytes(StandardCharsets.UTF_8));
			}
			if (file.equals("pack.png")) {
				List<Region> regions = regions(game, dir);
				if (regions != null) {
					return new Asset("image/png", page(regions));
				}
			}
			if (file.equals("skeleton.json")) {
				return new Asset("application/json", skeleton(dir.contains("/gods/")).getBytes(StandardCharsets.UTF_8));
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		if (file.endsWith(".png")) {
			return new Asset("image/png", shape(path, 64, 64));
		}
		return null;
	}

	/** The regions a pack directory holds, or null when the path names no pack. */
	private static List<Region> regions(Game game, String dir) throws JSONException {
		String[] parts = dir.split("/");
		String last = parts.length > 0 ? parts[parts.length - 1] : "";
		List<Region> r = new ArrayList<>();
		if (dir.contains("/items/")) {
			JSONObject def = game.itemDefByPack(last);
			if (def == null) {
				return null;
			}
			String id = def.getString("item_id");
			String type = def.optString("category");
			// The footprint's box: 16 by 9 pixels a tile each way.
			int w = 16 * (def.optInt("width_in_tiles", 1) + def.optInt("height_in_tiles", 1));
			int h = w * 3 / 4;
			if (type.equals("decorative")) {
				r.add(onFootprint(new Region(id, -1, w, h)));
			} else {
				for (int i = 1; i <= 3; i++) {
					r.add(onFootprint(new Region(id + "-" + i, -1, w, h)));
				}
				JSONArray states = def.optJSONArray("item_states");
				int last2 = states == null ? 0 : states.length() - 1;
				for (int i = 2; i <= last2; i++) {
					r.add(onFootprint(new Region(id + "-up" + i, -1, w, h)));
				}
			}
			if (type.equals("food")) {
				// One crop layer per farm contract of the item's world, named by the contract's id,
				// growing through four frames.
				JSONArray contracts = game.content.optJSONArray("farm_contracts");
				for (int c = 0; contracts != null && c < contracts.length(); c++) {
					JSONObject contract = contracts.getJSONObject(c);
					if (contract.optString("world_type").equals(def.optString("world_type"))) {
						for (int i = 0; i < 4; i++) {
							r.add(onFootprint(new Region(id + "-layer" + contract.getInt("id"), i, w, h / 2)));
						}
					}
				}
			} else if (type.equals("breed") || type.equals("collect")) {
				// A friend's basket shows 1 to 3 gifts and one more once a gift is put in (GiftsListDialog).
				for (int i = 0; i < (type.equals("collect") ? 5 : 4); i++) {
					r.add(new Region(id + "-layer", i, w / 2, h / 2));
				}
			} else if (type.equals("nursery")) {
				// Each egg slot plays frames 0 (the empty bed), 1 to 20 (the growing baby) and 21 to
				// 74 (the baby ready to hatch), as EggItemAnimatedActor counts them.
				for (int slot = 0; slot < 2; slot++) {
					for (int i = 0; i <= 74; i++) {
						r.add(new Region(id + "-layer-" + slot, i, w / 3, h / 3, i == 0 ? "bed" : i <= 20 ? "baby" : "ready"));
					}
				}
			}
		} else if (dir.endsWith("/genes/")) {
			for (int i = 1; i <= game.geneCount(); i++) {
				r.add(new Region(String.valueOf(i), -1, 32, 32));
			}
		} else if (dir.contains("/gods/")) {
			r.add(new Region("god", -1, 96, 128));
		} else if (dir.startsWith("/isogame/resources/")) {
			r.add(new Region("adult", -1, 64, 64));
			r.add(new Region("baby", -1, 40, 40));
		} else {
			return null;
		}
		layout(r);
		return r;
	}

	/**
	 * ItemActor draws the art 16 pixels right of the item, and GridContainer puts an item without a
	 * standing point 9 pixels above its footprint's lowest corner: from there the region's box
	 * starts at the footprint's left corner and rises from its lowest, so the middle of the art
	 * lies on the footprint, where ItemActor.hit takes a tap.
	 */
	private static Region onFootprint(Region r) {
		r.offsetX = -16;
		r.offsetY = 9;
		return r;
	}

	private static int pageWidth(List<Region> regions) {
		int w = 0;
		for (Region r : regions) {
			w = Math.max(w, r.x + r.w);
		}
		return Math.max(1, w);
	}

	private static int pageHeight(List<Region> regions) {
		int h = 0;
		for (Region r : regions) {
			h = Math.max(h, r.y + r.h);
		}
		return Math.max(1, h);
	}

	/** Left to right in rows at most 512 pixels wide, one pixel apart. */
	private static void layout(List<Region> regions) {
		int x = 0, y = 0, rowH = 0;
		for (Region r : regions) {
			if (x + r.w > 512 && x > 0) {
				x = 0;
				y += rowH + 1;
				rowH = 0;
			}
			r.x = x;
			r.y = y;
			x += r.w + 1;
			rowH = Math.max(rowH, r.h);
		}
	}

	private static String atlas(List<Region> regions) {
		StringBuilder sb = new StringBuilder();
		sb.append('\n').append("pack.png\n");
		sb.append("size: ").append(pageWidth(regions)).append(',').append(pageHeight(regions)).append('\n');
		sb.append("format: RGBA8888\nfilter: Linear,Linear\nrepeat: none\n");
		for (Region r : regions) {
			sb.append(r.name).append('\n');
			sb.append("  rotate: false\n");
			sb.append("  xy: ").append(r.x).append(", ").append(r.y).append('\n');
			sb.append("  size: ").append(r.w).append(", ").append(r.h).append('\n');
			sb.append("  orig: ").append(r.w).append(", ").append(r.h).append('\n');
			sb.append("  offset: ").append(r.offsetX).append(", ").append(r.offsetY).append('\n');
			sb.append("  index: ").append(r.index).append('\n');
		}
		return sb.toString();
	}

	private static byte[] page(List<Region> regions) throws IOException {
		BufferedImage img = new BufferedImage(pageWidth(regions), pageHeight(regions), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		for (Region r : regions) {
			g.setColor(colour(r.colourKey));
			g.fillRect(r.x, r.y, r.w, r.h);
		}
		g.dispose();
		return png(img);
	}

	private static byte[] shape(String key, int w, int h) throws IOException {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(colour(key));
		g.fillOval(2, 2, w - 4, h - 4);
		g.dispose();
		return png(img);
	}

	private static byte[] png(BufferedImage img) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ImageIO.write(img, "png", bos);
		return bos.toByteArray();
	}

	/** A strong, distinct colour per name: the hue comes from the name's hash. */
	private static Color colour(String key) {
		int hash = key.hashCode() * 0x9E3779B1;
		float hue = ((hash >>> 8) & 0xFFFF) / 65536f;
		return Color.getHSBColor(hue, 0.75f, 0.9f);
	}

	/**
	 * A Spine 3.5 skeleton: one root bone and one slot whose attachment is the region of the
	 * chosen skin. Each animation turns the root a little over one second.
	 */
	private static String skeleton(boolean god) throws JSONException {
		JSONObject s = new JSONObject();
		s.put("skeleton", new JSONObject().put("hash", god ? "god" : "creature").put("spine", "3.5.51")
				.put("width", god ? 96 : 64).put("height", god ? 128 : 64).put("images", ""));
		s.put("bones", new JSONArray().put(new JSONObject().put("name", "root")));
		s.put("slots", new JSONArray().put(new JSONObject().put("name", "body").put("bone", "root").put("attachment", "body")));
		JSONObject skins = new JSONObject();
		if (god) {
			skins.put("default", skin("god", 96, 128));
		} else {
			skins.put("default", new JSONObject());
			skins.put("adult", skin("adult", 64, 64));
			skins.put("baby", skin("baby", 40, 40));
		}
		s.put("skins", skins);
		JSONObject anims = new JSONObject();
		String[] names = god ? new String[] { "show", "hide", "breath" }
				: new String[] { "walk", "breath", "random1", "random2", "fly", "pray", "plow", "earth-move", "air-move",
						"water-move", "earth-move-random1", "earth-stand-random2", "air-move-random1", "air-stand-random2",
						"water-move-random1", "water-stand-random2" };
		for (String n : names) {
			JSONArray rotate = new JSONArray().put(new JSONObject().put("time", 0).put("angle", 0))
					.put(new JSONObject().put("time", 0.5).put("angle", 3)).put(new JSONObject().put("time", 1).put("angle", 0));
			anims.put(n, new JSONObject().put("bones", new JSONObject().put("root", new JSONObject().put("rotate", rotate))));
		}
		s.put("animations", anims);
		return s.toString();
	}

	private static JSONObject skin(String region, int w, int h) throws JSONException {
		return new JSONObject().put("body", new JSONObject().put("body",
				new JSONObject().put("name", region).put("x", 0).put("y", h / 2).put("width", w).put("height", h)));
	}
}
