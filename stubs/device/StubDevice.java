/*
 * Plain stand-in for the portable Wi-Fi hotspot device the app drives, written for this project's
 * tests; not a rebuilt device. Every reply is built from the state it keeps.
 *   HTTP :8088   GET /info, POST /setWifiAp?ssid=..&&password=.. (both answer the info JSON);
 *                absent with --no-info, so the app's GET is refused and it falls back to UDP.
 *   UDP :55552, :55551   [code][len][TLV...], TLV = tag(1) len(1) value; replies go to the source.
 *   TCP phone:55553      after a 0x52 query: the update exchange described at update().
 * java -cp target/classes device.StubDevice [--no-info] [--sn SERIAL] [--dir CONFIG_DIR] [--KEY VALUE]
 * KEY is one of sn name ssid password pow signal hotAmount charge; a line "KEY VALUE" on stdin changes
 * it while running. One flushed stdout line per request and state change; "ready" once bound.
 * Run it in the namespace set up by netns.sh next to this file.
 */
package device;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.math.BigInteger;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubDevice {

    static final int HTTP_PORT = 8088, QUERY_PORT = 55552, CHAIN_PORT = 55551, PHONE_PORT = 55553;

    private String sn = "KNT0001";
    private String name;
    private String ssid;
    private String password = "12345678";
    private int pow = 85;
    private int signal = -85;
    private int hotAmount = 2;
    private int charge = 0;
    private File dir;
    /** Set when SSID/password were changed by the app; the next status reply is then 0x61. */
    private boolean wifiChanged;
    /** Update exchanges run one at a time, away from the UDP threads. */
    private final ExecutorService updates = Executors.newSingleThreadExecutor();

    public static void main(String[] args) throws Exception {
        StubDevice d = new StubDevice();
        boolean info = true;
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--no-info")) {
                info = false;
            } else if (!args[i].startsWith("--") || i + 1 == args.length || !d.set(args[i].substring(2), args[++i])) {
                System.err.println("usage: StubDevice [--no-info] [--sn SERIAL] [--dir CONFIG_DIR] [--KEY VALUE]");
                System.exit(2);
            }
        }
        if (d.name == null) d.name = "stub-" + d.sn;
        if (d.ssid == null) d.ssid = "Hotspot-" + d.sn.substring(Math.max(0, d.sn.length() - 4));
        if (d.dir == null) d.dir = Files.createTempDirectory("stubdevice-").toFile();
        d.dir.mkdirs();
        log("device sn=" + d.sn + " name=" + d.name + " ssid=" + d.ssid + " dir=" + d.dir + " http=" + (info ? "on" : "off"));
        if (info) d.startHttp();
        d.startUdp(QUERY_PORT);
        d.startUdp(CHAIN_PORT);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> log("stop")));
        log("ready");
        d.readCommands();
    }

    static synchronized void log(String line) {
        System.out.println(line);
        System.out.flush();
    }

    /** Changes one piece of state; false for an unknown key or a bad number. */
    synchronized boolean set(String key, String value) {
        try {
            switch (key) {
                case "sn": sn = value; break;
                case "name": name = value; break;
                case "ssid": ssid = value; break;
                case "password": password = value; break;
                case "pow": pow = Integer.parseInt(value); break;
                case "signal": signal = Integer.parseInt(value); break;
                case "hotAmount": hotAmount = Integer.parseInt(value); break;
                case "charge": charge = Integer.parseInt(value); break;
                case "dir": dir = new File(value); break;
                default: return false;
            }
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private void readCommands() throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            String[] kv = line.trim().split("\\s+", 2);
            if (kv[0].isEmpty()) continue;
            log(kv.length == 2 && !kv[0].equals("dir") && set(kv[0], kv[1]) ? "set " + kv[0] + "=" + kv[1] : "unknown " + line);
        }
    }

    /** The app stores the SSID/password it changed; missing values are kept. */
    private synchronized void setWifi(String newSsid, String newPassword, String what) {
        if (newSsid != null) ssid = newSsid;
        if (newPassword != null) password = newPassword;
        wifiChanged = true;
        log(what + " ssid=" + ssid + " password=" + password);
    }

    /** Signal bars as the app maps dBm: 4..1, or 5 for no usable signal. */
    private int bars() {
        if (signal >= -79) return 4;
        if (signal >= -89) return 3;
        if (signal >= -99) return 2;
        if (signal >= -109) return 1;
        return 5;
    }

    // ---- HTTP ----

    private void startHttp() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(HTTP_PORT), 16);
        http.createContext("/", this::serveHttp);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    private void serveHttp(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String ip = ex.getLocalAddress().getAddress().getHostAddress();
        int status = 200;
        String body;
        if (path.equals("/info")) {
            log("info");
            body = infoJson(ip);
        } else if (path.equals("/setWifiAp")) {
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            setWifi(q.get("ssid"), q.get("password"), "setWifiAp");
            body = infoJson(ip);
        } else {
            log("http " + ex.getRequestMethod() + " " + path + " not found");
            status = 404;
            body = "not found\n";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", status == 200 ? "application/json; charset=utf-8" : "text/plain");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Query pairs; empty parts (the app's "&&") are skipped, values are URL-decoded. */
    static Map<String, String> query(String raw) throws UnsupportedEncodingException {
        Map<String, String> map = new HashMap<>();
        for (String part : raw == null ? new String[0] : raw.split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) map.put(part.substring(0, eq), URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    private synchronized String infoJson(String ip) {
        int h = sn.hashCode();
        String mac = String.format("02:00:%02X:%02X:%02X:%02X", h >>> 24, (h >> 16) & 0xFF, (h >> 8) & 0xFF, h & 0xFF);
        return "{\"deviceSN\":" + json(sn) + ",\"deviceId\":" + json(name)
                + ",\"unixTime\":" + System.currentTimeMillis() / 1000 + ",\"ip\":" + json(ip) + ",\"mac\":" + json(mac)
                + ",\"sim1\":" + sim("001010123456789", "00101", signal, 4660, 22136, 100, 4)
                + ",\"sim2\":" + sim("", "", 0, 0, 0, 0, 0)
                + ",\"pow\":" + pow + ",\"charge\":" + charge + ",\"netStatus\":" + (bars() < 5 ? 1 : 0)
                + ",\"hotPoint\":1,\"adb\":0,\"hotAmount\":" + hotAmount + ",\"netBrock\":0}";
    }

    private static String sim(String imsi, String plmn, int dbm, int lac, int ci, int psc, int netMode) {
        return "{\"imsi\":" + json(imsi) + ",\"plmn\":" + json(plmn) + ",\"signal\":" + dbm + ",\"lac\":" + lac
                + ",\"ci\":" + ci + ",\"psc\":" + psc + ",\"netMode\":" + netMode + "}";
    }

    private static String json(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        return b.append('"').toString();
    }

    // ---- UDP ----

    private void startUdp(int port) throws SocketException {
        DatagramSocket socket = new DatagramSocket(new InetSocketAddress("0.0.0.0", port));
        new Thread(() -> serveUdp(socket), "udp-" + port).start();
    }

    private void serveUdp(DatagramSocket socket) {
        byte[] buf = new byte[2048];
        while (true) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            try {
                socket.receive(p);
                byte[] in = Arrays.copyOf(p.getData(), p.getLength());
                InetAddress from = p.getAddress();
                String src = from.getHostAddress() + ":" + p.getPort();
                byte[] reply = handle(in, src);
                if (reply == null) continue;
                socket.send(new DatagramPacket(reply, reply.length, p.getSocketAddress()));
                log("udp reply " + hex(reply) + " to " + src);
                if (in.length > 0 && in[0] == 0x52) updates.submit(() -> update(from));
            } catch (IOException e) {
                log("udp error " + e);
            }
        }
    }

    /** The reply to one datagram, or null for none. */
    private byte[] handle(byte[] in, String src) {
        if (in.length == 0) {
            log("udp empty from " + src);
            return status();
        }
        Map<Integer, byte[]> tlv = tlvs(in);
        String head = String.format("udp 0x%02x from %s", in[0] & 0xFF, src);
        switch (in[0] & 0xFF) {
            case 0x52:
                log(head + " name=" + text(tlv.get(0xA1)));
                return status();
            case 0x72:
                log(head);
                return frame(0x73, tlv(0xA1, sn, 32));
            case 0x64:
                log(head);
                setWifi(text(tlv.get(0xAA)), text(tlv.get(0xAC)), "setWifi");
                log("restart");
                return frame(0x65);
            default:
                log(head + " ignored");
                return null;
        }
    }

    /** 0x53 with the current state, or 0x61 once after the app changed SSID/password. */
    private synchronized byte[] status() {
        int code = wifiChanged ? 0x61 : 0x53;
        wifiChanged = false;
        return frame(code, tlv(0xA1, sn, 32), tlv(0xA2, String.valueOf(pow), 8), tlv(0xA4, String.valueOf(bars()), 1),
                tlv(0xA6, String.valueOf(hotAmount), 8), tlv(0xAA, ssid, 32), tlv(0xAC, password, 64));
    }

    /** TLVs after the 2-byte header; the first of a repeated tag wins, a value that overruns ends it. */
    static Map<Integer, byte[]> tlvs(byte[] in) {
        Map<Integer, byte[]> map = new HashMap<>();
        for (int i = 2; i + 1 < in.length; ) {
            int len = in[i + 1] & 0xFF;
            if (i + 2 + len > in.length) break;
            map.putIfAbsent(in[i] & 0xFF, Arrays.copyOfRange(in, i + 2, i + 2 + len));
            i += 2 + len;
        }
        return map;
    }

    private static String text(byte[] value) {
        return value == null ? null : new String(value, StandardCharsets.UTF_8);
    }

    /** One TLV; the value is cut to max bytes (at most 127: AddDevice reads the length signed). */
    static byte[] tlv(int tag, String value, int max) {
        byte[] v = value.getBytes(StandardCharsets.UTF_8);
        int n = Math.min(v.length, Math.min(max, 127));
        byte[] t = new byte[2 + n];
        t[0] = (byte) tag;
        t[1] = (byte) n;
        System.arraycopy(v, 0, t, 2, n);
        return t;
    }

    static byte[] frame(int code, byte[]... tlvs) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(code);
        out.write(0);
        for (byte[] t : tlvs) out.write(t, 0, t.length);
        byte[] f = out.toByteArray();
        if (f.length > 256) throw new IllegalStateException("frame over 256 bytes");
        f[1] = (byte) (f.length - 2);
        return f;
    }

    static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(s.length() == 0 ? "" : " ").append(String.format("%02X", x & 0xFF));
        return s.toString();
    }

    // ---- TCP config update ----

    /**
     * Sends one line "name=MD5 ..." (empty when the folder is), then reads files until EOF, each a
     * line "filename TAB filepath TAB filechmod TAB fileversion TAB length" and length bytes, and
     * writes them into the folder. If any came, connects again to report the new list.
     */
    private void update(InetAddress phone) {
        try {
            if (exchange(phone, "listed") > 0) exchange(phone, "reported");
        } catch (Exception e) {
            log("update failed " + e);
        }
    }

    private int exchange(InetAddress phone, String what) throws Exception {
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress(phone, PHONE_PORT), 5000);
            s.setSoTimeout(30000);
            String[] list = listFiles();
            OutputStream out = s.getOutputStream();
            out.write((String.join(" ", list) + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            log("update " + what + " " + list.length + " files to " + phone.getHostAddress() + ":" + PHONE_PORT);
            DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            int files = 0;
            for (String header; (header = readLine(in)) != null; files++) {
                String[] f = header.split("\t", -1);
                if (f.length != 5) throw new IOException("bad header: " + header);
                String fileName = new File(f[0]).getName();
                if (fileName.isEmpty() || fileName.equals("..")) throw new IOException("bad file name: " + f[0]);
                byte[] content = new byte[Integer.parseInt(f[4].trim())];
                in.readFully(content);
                Files.write(new File(dir, fileName).toPath(), content);
                log("update received " + fileName + " " + content.length + " bytes path=" + f[1]
                        + " chmod=" + f[2] + " version=" + f[3]);
            }
            if (files == 0) log("update reply empty");
            return files;
        }
    }

    /** A header line without its '\n', or null at EOF. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c; (c = in.read()) != '\n'; line.write(c)) {
            if (c < 0) {
                if (line.size() == 0) return null;
                throw new EOFException("header cut off");
            }
        }
        return new String(line.toByteArray(), StandardCharsets.UTF_8);
    }

    /** "name=MD5" (upper-case hex) for each file of the config folder, by name. */
    private String[] listFiles() throws Exception {
        File[] files = dir.listFiles(File::isFile);
        if (files == null) return new String[0];
        Arrays.sort(files);
        String[] list = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(files[i].toPath()));
            list[i] = files[i].getName() + "=" + String.format("%032X", new BigInteger(1, md5));
        }
        return list;
    }
}
