/*
 * STAND-IN (part of the backend replacement, see Backend.java): the Qiniu upload store. Form
 * upload (POST / multipart token,key,file) and the block API (mkblk/bput/mkfile) as
 * qiniu-android-sdk 7.0.9 sends them, tokens checked with the access/secret key of
 * wave_config.h; GET /<key> serves what was stored, and seeded image keys as generated PNGs.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.CRC32;

/**
 * Keeps uploaded files in memory and serves them over HTTP. serve sends each POST to form or
 * block, and each GET either to the stored bytes or, for a seeded key with nothing stored, to
 * generate. Both upload paths end in store, which checks the token with checkToken and replies
 * with the key and its etag. Block uploads share the blocks map by ctx and must come in order:
 * mkblk opens a context, each bput must give an offset equal to the bytes already held, and mkfile
 * removes and joins the listed contexts.
 */
class Uploads {
    /**
     * Stored files exist only in this process's maps, so they are gone after a restart, unlike the
     * real Qiniu store, which keeps them.
     */
    static final Map<String, byte[]> files = new ConcurrentHashMap<>();
    static final Map<String, ByteArrayOutputStream> blocks = new ConcurrentHashMap<>();
    static final AtomicLong ids = new AtomicLong(1);
    static final int BLOCK = 4 * 1024 * 1024;

    static void serve(HttpExchange ex) throws IOException {
        ex.getResponseHeaders().set("X-Reqid", "local" + ids.incrementAndGet());
        String path = ex.getRequestURI().getPath();
        try {
            if (ex.getRequestMethod().equals("POST")) {
                Backend.Req r = new Backend.Req(ex);
                if (path.equals("/")) form(ex, r);
                else if (path.startsWith("/mkblk/") || path.startsWith("/bput/") || path.startsWith("/mkfile/")) block(ex, r, path);
                else json(ex, 404, Store.o("error", "no such entry"));
                return;
            }
            String key = URLDecoder.decode(path.substring(1), "UTF-8");
            byte[] data = files.get(key);
            // A seeded key that was never uploaded gets a generated file, cached in files, where
            // the real service would answer 404.
            if (data == null && Backend.store.seedKeys.contains(key)) data = files.computeIfAbsent(key, Uploads::generate);
            if (data == null) { Backend.send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8)); return; }
            Backend.send(ex, 200, contentType(key, data), data);
        } catch (RuntimeException e) {
            e.printStackTrace();
            json(ex, 500, Store.o("error", String.valueOf(e)));
        }
    }

    static void json(HttpExchange ex, int status, JSONObject o) throws IOException {
        Backend.send(ex, status, "application/json", JSON.toJSONString(o).getBytes(StandardCharsets.UTF_8));
    }

    /** null when the upload token is good for this key (null key: any key of the bucket), else Qiniu's error text. */
    static String checkToken(String token, String key) {
        String[] t = token == null ? new String[0] : token.split(":");
        if (t.length != 3 || !t[0].equals(Backend.cfg[4])) return "bad token";
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(Backend.cfg[5].getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            String sign = Base64.getUrlEncoder().encodeToString(mac.doFinal(t[2].getBytes(StandardCharsets.UTF_8)));
            if (!sign.replace("=", "").equals(t[1].replace("=", ""))) return "bad token";
            JSONObject policy = JSON.parseObject(new String(Base64.getUrlDecoder().decode(t[2]), StandardCharsets.UTF_8));
            String scope = policy.getString("scope");
            if (scope == null || (key != null && scope.contains(":") && !scope.substring(scope.indexOf(':') + 1).equals(key))) return "key doesn't match with scope";
            // Only the scope and deadline of the policy are enforced; other put-policy fields the
            // real service honours, such as returnBody or fsizeLimit, are ignored here.
            if (policy.getLongValue("deadline") < Store.now()) return "expired token";
            return null;
        } catch (Exception e) {
            return "bad token";
        }
    }

    static void store(HttpExchange ex, String token, String key, byte[] data) throws IOException {
        String bad = key == null ? "no key" : checkToken(token, key);
        if (bad != null) { json(ex, 401, Store.o("error", bad)); return; }
        files.put(key, data);
        System.err.println("upload " + key + " " + data.length + " bytes");
        json(ex, 200, Store.o("key", key, "hash", etag(data)));
    }

    /** multipart/form-data with fields token, key, file. */
    static void form(HttpExchange ex, Backend.Req r) throws IOException {
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        int bi = ct == null ? -1 : ct.indexOf("boundary=");
        if (bi < 0) { json(ex, 400, Store.o("error", "not multipart")); return; }
        byte[] boundary = ("--" + ct.substring(bi + 9).replace("\"", "").split(";")[0].trim()).getBytes(StandardCharsets.ISO_8859_1);
        String token = null, key = null;
        byte[] file = null, body = r.body;
        for (int at = indexOf(body, boundary, 0); at >= 0; ) {
            int start = at + boundary.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, boundary, headEnd);
            if (headEnd < 0 || next < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] value = Arrays.copyOfRange(body, headEnd + 4, next - 2);
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (m.find()) {
                if (m.group(1).equals("token")) token = new String(value, StandardCharsets.UTF_8);
                else if (m.group(1).equals("key")) key = new String(value, StandardCharsets.UTF_8);
                else if (m.group(1).equals("file")) file = value;
            }
            at = next;
        }
        if (file == null) { json(ex, 400, Store.o("error", "file is empty")); return; }
        store(ex, token, key, file);
    }

    /** Block API: mkblk/<size> and bput/<ctx>/<offset> return {ctx, crc32}; mkfile/<size>/key/<b64>... joins the blocks. */
    static void block(HttpExchange ex, Backend.Req r, String path) throws IOException {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String token = auth != null && auth.startsWith("UpToken ") ? auth.substring(8) : null;
        String[] seg = path.substring(1).split("/");
        if (seg[0].equals("mkfile")) {
            String key = null;
            for (int i = 2; i + 1 < seg.length; i += 2)
                if (seg[i].equals("key")) key = new String(Base64.getUrlDecoder().decode(seg[i + 1]), StandardCharsets.UTF_8);
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            for (String ctx : new String(r.body, StandardCharsets.UTF_8).split(",")) {
                ByteArrayOutputStream b = blocks.remove(ctx.trim());
                if (b == null) { json(ex, 701, Store.o("error", "invalid ctx")); return; }
                b.writeTo(all);
            }
            if (all.size() != Long.parseLong(seg[1])) { json(ex, 400, Store.o("error", "size mismatch")); return; }
            store(ex, token, key, all.toByteArray());
            return;
        }
        String bad = checkToken(token, null); // the key is only known at mkfile
        if (bad != null) { json(ex, 401, Store.o("error", bad)); return; }
        String ctx;
        if (seg[0].equals("mkblk")) {
            ctx = "blk" + ids.incrementAndGet();
            blocks.put(ctx, new ByteArrayOutputStream());
        } else {
            ctx = seg[1];
            if (!blocks.containsKey(ctx) || blocks.get(ctx).size() != Integer.parseInt(seg[2])) { json(ex, 701, Store.o("error", "invalid ctx")); return; }
        }
        blocks.get(ctx).write(r.body);
        CRC32 crc = new CRC32();
        crc.update(r.body);
        json(ex, 200, Store.o("ctx", ctx, "checksum", "", "crc32", crc.getValue(), "offset", blocks.get(ctx).size(), "host", "http://" + r.host));
    }

    static int indexOf(byte[] a, byte[] b, int from) {
        if (from < 0) return -1;
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** Qiniu etag: urlsafe-b64(0x16 + sha1(data)) up to 4 MB, else 0x96 + sha1(concat of block sha1s). */
    static String etag(byte[] data) {
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-1");
            byte[] out;
            if (data.length <= BLOCK) {
                out = concat(new byte[]{0x16}, sha.digest(data));
            } else {
                ByteArrayOutputStream all = new ByteArrayOutputStream();
                for (int i = 0; i < data.length; i += BLOCK) all.write(MessageDigest.getInstance("SHA-1").digest(Arrays.copyOfRange(data, i, Math.min(data.length, i + BLOCK))));
                out = concat(new byte[]{(byte) 0x96}, sha.digest(all.toByteArray()));
            }
            return Base64.getUrlEncoder().encodeToString(out);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] concat(byte[] a, byte[] b) {
        byte[] c = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }

    static String contentType(String key, byte[] d) {
        if (d.length > 3 && (d[0] & 0xff) == 0x89 && d[1] == 'P' && d[2] == 'N') return "image/png";
        if (d.length > 2 && (d[0] & 0xff) == 0xff && (d[1] & 0xff) == 0xd8) return "image/jpeg";
        if (d.length > 3 && d[0] == 'G' && d[1] == 'I' && d[2] == 'F') return "image/gif";
        if (key.endsWith(".mp4") || (d.length > 8 && d[4] == 'f' && d[5] == 't' && d[6] == 'y' && d[7] == 'p')) return "video/mp4";
        return "application/octet-stream";
    }

    /** A seeded key: a small solid PNG coloured by the key (a bare ftyp box for .mp4 keys). */
    static byte[] generate(String key) {
        if (key.endsWith(".mp4"))
            return new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = 0x404040 | (key.hashCode() & 0xbfbfbf);
        for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", bo);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bo.toByteArray();
    }
}
