/*
 * Stand-in for the utility's other hosts: the remote configuration files (served from the app's
 * own res/raw files, with ETag), the sign-in web page, the bill PDFs, the news and carousel XML
 * feeds and their images, plain web pages for the links the app opens, and the Western Union card
 * payment API. PDFs and PNGs are made in code.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import static backend.Backend.Fail;
import static backend.Backend.Reply;
import static backend.Backend.account;
import static backend.Backend.find;
import static backend.Backend.id;
import static backend.Backend.required;
import static backend.Backend.state;
import static backend.Backend.str;

final class Content {

    private static final Pattern IMAGE_SIZE = Pattern.compile("_(\\d+)x(\\d+)\\.png$");
    /** Solid colours for the made images: each distinct from the others and from white text. */
    private static final int[] COLOURS = {0x1F5C99, 0x2E7D32, 0xB35900, 0x6A1B9A, 0x00695C, 0xAD1457};
    private static final String APP_REDIRECT = "msauth://com.mivimex.mobile.android.pacificpower/auth";

    private Content() {
    }

    // ---- configuration

    /** config_android_5_0_0.json is the app's res/raw/config_android.json, and so on. */
    static Reply config(String name, String ifNoneMatch) {
        File file = Backend.file("src/main/res/raw/" + name.replaceFirst("(_\\d+)+\\.json$", ".json"));
        if (!file.isFile()) {
            throw new Fail(404, "No configuration " + name);
        }
        try {
            byte[] body = Files.readAllBytes(file.toPath());
            String etag = "\"" + hex(MessageDigest.getInstance("SHA-1").digest(body)) + "\"";
            Reply reply = etag.equals(ifNoneMatch) ? new Reply() : Reply.of("application/json; charset=utf-8", body);
            reply.status = etag.equals(ifNoneMatch) ? 304 : 200;
            reply.headers.put("ETag", etag);
            return reply;
        } catch (IOException | NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- sign-in page

    /**
     * The page getAuthUrl names. Posting a known, activated user id redirects to the app's
     * msauth: address with a code that authenticateUser exchanges; the password is not checked.
     */
    static Reply signIn(String method, Map<String, String> form) {
        String message = "";
        if ("POST".equals(method)) {
            JsonObject user = find(state.getAsJsonArray("users"), "id", form.get("userId"));
            if (user != null && Backend.flag(user, "active")) {
                Reply reply = new Reply();
                reply.status = 302;
                reply.headers.put("Location", APP_REDIRECT + "?code=" + Stitch.issueAuthCode(str(user, "id")));
                return reply;
            }
            message = user == null ? "Unknown user ID." : "Please activate your account first.";
        }
        String page = "<html><head><title>Sign in</title></head><body><h1>Sign in</h1><p>" + message + "</p>"
                + "<form method=\"post\" action=\"/auth/signin\">"
                + "<input name=\"userId\" placeholder=\"User ID\"><input name=\"password\" type=\"password\" placeholder=\"Password\">"
                + "<button type=\"submit\">Sign in</button></form></body></html>";
        return Reply.of("text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    // ---- bills

    static Reply billPdf(String accountId, String uniqueId) {
        if (accountId == null || uniqueId == null) {
            throw new Fail(400, "Missing field: accountId or uniqueId");
        }
        JsonObject account = account(accountId);
        JsonObject bill = find(account.getAsJsonArray("bills"), "uniqueID", uniqueId);
        if (bill == null) {
            throw new Fail(404, "No bill " + uniqueId);
        }
        JsonObject summary = Stitch.summary(account);
        return Reply.of("application/pdf", pdf(
                "Statement for account " + str(summary, "customerAccount"),
                "Bill date: " + str(bill, "date"),
                "Amount due: $" + bill.get("amount").getAsBigDecimal().setScale(2).toPlainString(),
                "Statement " + uniqueId));
    }

    /** A one-page PDF with these lines. */
    static byte[] pdf(String... lines) {
        StringBuilder text = new StringBuilder("BT /F1 14 Tf 72 720 Td");
        for (String line : lines) {
            text.append(" (").append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj 0 -22 Td");
        }
        text.append(" ET");
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format(Locale.US, "%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    // ---- Western Union card payments

    static Reply westernUnion(String path, JsonObject body) {
        if (!path.equals("/wu/rest/payment/insert")) {
            throw new Fail(404, "No service " + path);
        }
        JsonObject account = account(required(body, "utilityAccountNum"));
        JsonObject payment = Stitch.object(body, "payment");
        BigDecimal amount = Stitch.amount(required(payment, "amount"));
        String card = required(payment, "accountNumber");
        JsonObject record = new JsonObject();
        record.addProperty("paymentId", id("WU"));
        record.addProperty("utilityAccountNum", Stitch.summary(account).get("customerAccount").getAsString());
        record.addProperty("amount", amount.toPlainString());
        record.addProperty("cardEnding", card.substring(Math.max(0, card.length() - 4)));
        for (String key : new String[]{"fullName", "emailAddress", "accountType", "operatingCompany"}) {
            record.addProperty(key, str(body, key));
        }
        state.getAsJsonArray("cardPayments").add(record);
        Stitch.pay(account, amount, LocalDate.now().toString());
        JsonObject reply = new JsonObject();
        reply.add("paymentId", record.get("paymentId"));
        reply.addProperty("message", "Your payment of $" + amount.toPlainString() + " was accepted.");
        return Reply.json(reply);
    }

    // ---- feeds, images and pages

    static Reply file(String path) {
        JsonObject feed = state.getAsJsonObject("feeds").getAsJsonObject(path);
        if (feed != null) {
            return Reply.of("application/xml; charset=utf-8", (feed.has("articles") ? carousel(feed) : rss(feed)).getBytes(StandardCharsets.UTF_8));
        }
        if (path.endsWith(".png")) {
            // The app asks for name_WIDTHxHEIGHT.png; the size suffix doesn't change the colour.
            Matcher size = IMAGE_SIZE.matcher(path);
            boolean sized = size.find();
            int colour = COLOURS[Math.floorMod(path.replaceAll("_\\d+x\\d+", "").hashCode(), COLOURS.length)];
            return Reply.of("image/png", png(sized ? Integer.parseInt(size.group(1)) : 64, sized ? Integer.parseInt(size.group(2)) : 64, colour));
        }
        if (path.startsWith("/web/")) {
            String title = path.substring(path.lastIndexOf('/') + 1).replaceFirst("\\.\\w+$", "").replaceAll("[-_]", " ");
            String page = "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1>"
                    + "<p>A page of the utility's website.</p></body></html>";
            return Reply.of("text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        }
        throw new Fail(404, "Nothing at " + path);
    }

    /** The sign-in carousel: a feed of articles with an image path and a link. */
    private static String carousel(JsonObject feed) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<feed>\n");
        for (JsonElement e : feed.getAsJsonArray("articles")) {
            xml.append("  <article>");
            elements(xml, e.getAsJsonObject(), "title", "image", "link");
            xml.append("</article>\n");
        }
        return xml.append("</feed>\n").toString();
    }

    /** An RSS 2.0 channel of items. */
    private static String rss(JsonObject feed) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\">\n<channel>\n");
        elements(xml, feed, "title");
        xml.append('\n');
        for (JsonElement e : feed.getAsJsonArray("items")) {
            JsonObject item = e.getAsJsonObject().deepCopy();
            item.addProperty("pubDate", LocalDate.parse(str(item, "pubDate")).atStartOfDay(ZoneOffset.UTC).format(DateTimeFormatter.RFC_1123_DATE_TIME));
            xml.append("  <item>");
            elements(xml, item, "title", "link", "description", "pubDate");
            xml.append("</item>\n");
        }
        return xml.append("</channel>\n</rss>\n").toString();
    }

    private static void elements(StringBuilder xml, JsonObject o, String... keys) {
        for (String key : keys) {
            String value = str(o, key) == null ? "" : str(o, key);
            xml.append('<').append(key).append('>')
                    .append(value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
                    .append("</").append(key).append('>');
        }
    }

    /** A PNG of one solid colour. */
    static byte[] png(int width, int height, int rgb) {
        try {
            ByteArrayOutputStream pixels = new ByteArrayOutputStream();
            try (DeflaterOutputStream deflater = new DeflaterOutputStream(pixels)) {
                byte[] row = new byte[1 + 3 * width];
                for (int x = 0; x < width; x++) {
                    row[1 + 3 * x] = (byte) (rgb >> 16);
                    row[2 + 3 * x] = (byte) (rgb >> 8);
                    row[3 + 3 * x] = (byte) rgb;
                }
                for (int y = 0; y < height; y++) {
                    deflater.write(row);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put(new byte[]{8, 2, 0, 0, 0}).array());
            chunk(png, "IDAT", pixels.toByteArray());
            chunk(png, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        png.write(ByteBuffer.allocate(4).putInt(data.length).array());
        png.write(type.getBytes(StandardCharsets.US_ASCII));
        png.write(data);
        png.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    private static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
