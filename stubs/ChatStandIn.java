// Stands in for the chat service that the MIDlet talks to, which cannot be had here: the gateway
// (GETSL/GETSR on 127.0.0.1:9009), the session server (ETX-framed commands on 127.0.0.1:9000), the bot
// users altp and dict (replies computed by StandInBots), and the image server (HTTP on 127.0.0.1:8080,
// /yodata/img.php). Loopback only. Written from the client's code in src/main/java; users, friends
// and texts come from the data folder (stubs/data).
//
// Run:  javac -d /tmp/standin stubs/*.java && java -cp /tmp/standin ChatStandIn stubs/data
// Then type "drop <user>" to cut a session without a message, or "quit".
// Ports: -Dstandin.sessionPort=9000 -Dstandin.httpPort=8080 (the gateway is always 9009, as in the client).

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChatStandIn {
    static final String HOST = "127.0.0.1";
    static final int GATEWAY_PORT = 9009;
    static final String GROUP = "Friends"; // group used for friendships made with ACCFR

    final File dataDir;
    final int sessionPort = Integer.getInteger("standin.sessionPort", 9000);
    final int httpPort = Integer.getInteger("standin.httpPort", 8080);

    // users.txt: user|password|activated(1/0)|package|level  (the last two are optional)
    final Map<String, String[]> users = new LinkedHashMap<String, String[]>();
    // friends.txt: user|group|friend  ->  user -> group -> friends
    final Map<String, Map<String, List<String>>> friends = new HashMap<String, Map<String, List<String>>>();
    final Map<String, Session> online = new HashMap<String, Session>();
    final Map<String, List<String[]>> offline = new HashMap<String, List<String[]>>(); // to -> {from, text}
    final List<String[]> requests = new ArrayList<String[]>();                      // {from, to, msg}
    final Map<String, Room> rooms = new HashMap<String, Room>();
    final StandInBots bots;

    final List<ServerSocket> servers = new ArrayList<ServerSocket>();
    final List<Thread> acceptors = new ArrayList<Thread>();
    final Set<Closeable> open = Collections.synchronizedSet(new HashSet<Closeable>());
    int nextSid = 1000, nextConn = 0, nextGateway = 0;

    public ChatStandIn(File dataDir) {
        this.dataDir = dataDir;
        this.bots = new StandInBots(dataDir);
        for (String[] u : StandInBots.readTable(new File(dataDir, "users.txt"), 3)) {
            users.put(u[0].toLowerCase(), u);
        }
        for (String[] f : StandInBots.readTable(new File(dataDir, "friends.txt"), 3)) {
            addFriend(f[0].toLowerCase(), f[1], f[2].toLowerCase());
        }
    }

    // ---------------------------------------------------------------- lifecycle

    public void start() throws IOException {
        try {
            listen(GATEWAY_PORT, "gateway");
            listen(sessionPort, "session");
            listen(httpPort, "http");
        } catch (IOException e) {
            stop();
            throw e;
        }
        log("stand-in up: gateway " + HOST + ":" + GATEWAY_PORT + ", session " + HOST + ":" + sessionPort
                + ", http " + HOST + ":" + httpPort + ", data " + dataDir);
    }

    public void stop() {
        List<Thread> waiting;
        synchronized (servers) {
            for (ServerSocket ss : servers) close(ss);
            servers.clear();
            waiting = new ArrayList<Thread>(acceptors);
            acceptors.clear();
        }
        for (Thread t : waiting) { // the port is free only once its accept() has returned
            try {
                t.join(2000L);
            } catch (InterruptedException e) {
                break;
            }
        }
        List<Closeable> all;
        synchronized (open) {
            all = new ArrayList<Closeable>(open);
            open.clear();
        }
        for (Closeable c : all) close(c);
        log("stand-in stopped");
    }

    public synchronized void drop(String user) {
        Session s = online.get(user.toLowerCase());
        if (s == null) {
            log("drop: " + user + " is not online");
            return;
        }
        log("drop: closing the session of " + s.user + " without a message");
        close(s.socket);
    }

    public static void main(String[] args) throws Exception {
        ChatStandIn server = new ChatStandIn(new File(args.length > 0 ? args[0] : "stubs/data"));
        server.start();
        java.io.BufferedReader in = new java.io.BufferedReader(
                new java.io.InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.equals("quit")) {
                server.stop();
                return;
            } else if (line.startsWith("drop ")) {
                server.drop(line.substring(5).trim());
            } else if (line.length() > 0) {
                log("console: commands are 'drop <user>' and 'quit'");
            }
        }
        // stdin closed (e.g. started in the background): keep serving until killed
        while (true) Thread.sleep(60000L);
    }

    private void listen(final int port, final String kind) throws IOException {
        final ServerSocket ss = new ServerSocket();
        ss.setReuseAddress(true);
        ss.bind(new InetSocketAddress(InetAddress.getByName(HOST), port));
        Thread acceptor = daemon(new Runnable() {
            public void run() {
                while (!ss.isClosed()) {
                    final Socket s;
                    try {
                        s = ss.accept();
                    } catch (IOException e) {
                        return;
                    }
                    if (ss.isClosed()) { // accepted while stop() was closing the port
                        close(s);
                        return;
                    }
                    open.add(s);
                    daemon(new Runnable() {
                        public void run() {
                            try {
                                if (kind.equals("gateway")) gateway(s);
                                else if (kind.equals("http")) http(s);
                                else new Session(s).run();
                            } catch (IOException e) {
                                log("[" + kind + "] " + e);
                            } finally {
                                close(s);
                                open.remove(s);
                            }
                        }
                    }, kind);
                }
            }
        }, kind + "-accept");
        synchronized (servers) {
            servers.add(ss);
            acceptors.add(acceptor);
        }
    }

    // ---------------------------------------------------------------- gateway (9009)

    void gateway(Socket s) throws IOException {
        s.setSoTimeout(5000);
        InputStream in = s.getInputStream();
        String request = readLine(in);
        log("[gateway] recv " + show(request));
        int id;
        synchronized (this) {
            id = ++nextGateway;
        }
        String reply = "GETSR:" + id + "," + HOST + "," + sessionPort;
        OutputStream out = s.getOutputStream();
        out.write((reply + "\r\n").getBytes(StandardCharsets.US_ASCII)); // one write: the client reads one batch
        out.flush();
        log("[gateway] send " + reply);
        s.setSoTimeout(2000);
        try {
            String after = readLine(in);
            log("[gateway] recv " + (after.length() == 0 ? "EOF" : show(after)));
        } catch (IOException e) {
            log("[gateway] no HGOTS (" + e.getMessage() + ")");
        }
    }

    // ---------------------------------------------------------------- HTTP image server (8080)

    void http(Socket s) throws IOException {
        s.setSoTimeout(5000);
        InputStream in = s.getInputStream();
        String requestLine = readLine(in).trim();
        while (readLine(in).trim().length() > 0) {
            // skip the headers
        }
        String[] parts = requestLine.split(" ");
        String target = parts.length > 1 ? parts[1] : "";
        if (target.startsWith("http://")) { // absolute form, as sent through a proxy
            int slash = target.indexOf('/', 7);
            target = slash < 0 ? "/" : target.substring(slash);
        }
        String path = target, query = "";
        int q = target.indexOf('?');
        if (q >= 0) {
            path = target.substring(0, q);
            query = target.substring(q + 1);
        }
        Map<String, String> params = new HashMap<String, String>();
        for (String kv : query.split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0) params.put(kv.substring(0, eq), kv.substring(eq + 1));
        }
        String name = params.get("k");
        File file = null;
        if (parts[0].equals("GET") && path.equals("/yodata/img.php") && name != null && name.matches("[A-Za-z0-9_]+")) {
            file = new File(new File(dataDir, "icons"), name + ".png");
        }
        OutputStream out = s.getOutputStream();
        if (file != null && file.isFile()) {
            byte[] body = Files.readAllBytes(file.toPath());
            String head = "HTTP/1.1 200 OK\r\nContent-Type: image/png\r\nContent-Length: " + body.length
                    + "\r\nConnection: close\r\n\r\n";
            out.write(head.getBytes(StandardCharsets.US_ASCII));
            out.write(body);
            log("[http] " + requestLine + " -> 200 " + file.getName() + " (" + body.length + " bytes)");
        } else {
            byte[] body = "not found\n".getBytes(StandardCharsets.US_ASCII);
            String head = "HTTP/1.1 404 Not Found\r\nContent-Type: text/plain\r\nContent-Length: " + body.length
                    + "\r\nConnection: close\r\n\r\n";
            out.write(head.getBytes(StandardCharsets.US_ASCII));
            out.write(body);
            log("[http] " + requestLine + " -> 404");
        }
        out.flush();
    }

    // ---------------------------------------------------------------- session server (9000)

    final class Session {
        final Socket socket;
        final OutputStream out;
        final int conn;
        String user;      // null until a successful LOGIN
        int sid;
        int level = 1;
        String note;      // null = no note

        Session(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
            synchronized (ChatStandIn.this) {
                this.conn = ++nextConn;
            }
        }

        String who() {
            return user != null ? user : "#" + conn;
        }

        void run() throws IOException {
            log("[session] " + who() + " connected");
            InputStream in = new java.io.BufferedInputStream(socket.getInputStream());
            ByteArrayOutputStream frame = new ByteArrayOutputStream();
            try {
                int b;
                while ((b = in.read()) >= 0) {
                    if (b == 3) {
                        String text = new String(frame.toByteArray(), StandardCharsets.UTF_8).replace("\u0000", "");
                        frame.reset();
                        if (text.length() == 0) continue;
                        log("[session] " + who() + " >> " + show(text));
                        synchronized (ChatStandIn.this) {
                            handle(this, text);
                        }
                    } else {
                        frame.write(b);
                    }
                }
            } catch (IOException e) {
                // closed by drop(), stop() or the client
            } finally {
                synchronized (ChatStandIn.this) {
                    log("[session] " + who() + " closed");
                    goOffline(this);
                }
            }
        }

        // R1-R5: NFC, no 0x00/0x03 inside, at least 2 characters, one write() plus flush per frame.
        void send(String line) {
            line = Normalizer.normalize(line, Normalizer.Form.NFC).replace("\u0000", "").replace("\u0003", "");
            if (line.length() < 2) {
                log("[session] !!! refusing to send a frame shorter than 2 chars: " + show(line));
                return;
            }
            byte[] text = line.getBytes(StandardCharsets.UTF_8);
            byte[] bytes = new byte[text.length + 1];
            System.arraycopy(text, 0, bytes, 0, text.length);
            bytes[text.length] = 3;
            try {
                synchronized (out) {
                    out.write(bytes);
                    out.flush();
                }
                log("[session] " + who() + " << " + show(line));
            } catch (IOException e) {
                log("[session] " + who() + " send failed: " + e.getMessage() + " (" + show(line) + ")");
            }
        }
    }

    static final class Room {
        final String creator;
        final Set<String> joined = new LinkedHashSet<String>();
        final Set<String> invited = new LinkedHashSet<String>();

        Room(String creator) {
            this.creator = creator;
        }

        Set<String> members() {
            Set<String> all = new LinkedHashSet<String>(joined);
            all.addAll(invited);
            return all;
        }
    }

    // Called with the lock held, once per client frame.
    void handle(Session s, String text) {
        int colon = text.indexOf(':');
        String code = (colon < 0 ? text : text.substring(0, colon)).trim();
        String args = colon < 0 ? "" : text.substring(colon + 1);
        if (code.equals("LOGIN")) {
            login(s, args);
            return;
        }
        if (s.user == null) {
            log("[session] " + s.who() + " !!! " + code + " before a successful LOGIN, ignored");
            return;
        }
        String u = s.user;
        String[] f = args.split(",", -1);
        if (code.equals("LGOUT")) {
            goOffline(s);
            close(s.socket);
        } else if (code.equals("STEXT")) {
            String to = f[0].trim().toLowerCase();
            String body = args.indexOf(',') < 0 ? "" : args.substring(args.indexOf(',') + 1);
            if (to.equals("altp")) {
                for (String line : bots.altp(u, body)) s.send(line);
            } else if (to.equals("dict")) {
                for (String line : bots.dict(u, body)) s.send(line);
            } else {
                deliver(u, to, body);
            }
        } else if (code.equals("SBUZZ")) {
            String to = args.trim().toLowerCase();
            Session t = online.get(to);
            if (t != null) t.send("SBUZZ:" + u + "," + to + ",BUZZ");
            else deliver(u, to, "Buzz!!!");
        } else if (code.equals("CHGST")) {
            if (f[0].trim().equals("10") && f.length >= 2) {
                // CHGST:10,<text>,<bool>: the text is everything between the first and the last comma
                int last = args.lastIndexOf(',');
                String note = f.length >= 3 ? args.substring(args.indexOf(',') + 1, last) : f[1];
                s.level = 10;
                s.note = note.trim().length() == 0 ? null : note.trim();
            } else {
                try {
                    s.level = Integer.parseInt(f[0].trim());
                } catch (NumberFormatException e) {
                    log("[session] !!! bad CHGST: " + show(text));
                    return;
                }
                if (s.level == 1 || s.level == 2 || s.level == 9) s.note = null; // as the client does
            }
            toWatchers(u, "INVIB:" + u + "," + s.level + "," + orNull(s.note));
        } else if (code.equals("FRADD")) {
            String to = f[0].trim().toLowerCase();
            String msg = args.indexOf(',') < 0 ? "" : args.substring(args.indexOf(',') + 1).trim();
            if (!users.containsKey(to) || to.equals(u)) {
                log("[session] !!! FRADD to unknown user or self: " + to);
                return;
            }
            removeRequests(u, to);
            requests.add(new String[] {u, to, msg});
            Session t = online.get(to);
            if (t != null) t.send("AFATH:3," + u + "," + to + "," + orNull(msg));
            else log("[session] " + to + " offline: friend request from " + u + " kept for its next login");
        } else if (code.equals("ACCFR")) {
            String r = f[0].trim().toLowerCase();
            if (!users.containsKey(r) || r.equals(u)) {
                log("[session] !!! ACCFR of unknown user or self: " + r);
                return;
            }
            removeRequests(r, u);
            removeRequests(u, r);
            boolean newForU = addFriend(u, GROUP, r);
            boolean newForR = addFriend(r, GROUP, u);
            Session t = online.get(r);
            if (newForU) s.send("FRILS:" + u + ",1,[" + GROUP + "]" + r + "&" + r);
            if (t != null) s.send("INVIB:" + r + "," + t.level + "," + orNull(t.note));
            if (t != null) {
                if (newForR) t.send("FRILS:" + r + ",1,[" + GROUP + "]" + u + "&" + u);
                t.send("INVIB:" + u + "," + s.level + "," + orNull(s.note));
            }
        } else if (code.equals("REJFR")) {
            String other = f[0].trim().equalsIgnoreCase(u) && f.length > 1 ? f[1].trim() : f[0].trim();
            removeRequests(other.toLowerCase(), u);
            removeRequests(u, other.toLowerCase());
            log("[session] " + u + " rejected the request of " + other);
        } else if (code.equals("FRDEL")) {
            String other = f[0].trim().toLowerCase();
            removeFriend(u, other);
            removeFriend(other, u);
            log("[session] " + u + " and " + other + " are no longer friends");
        } else if (code.equals("CFINV") || code.equals("CFAIV")) {
            String[] g = args.split(",", 4);
            if (g.length < 3) {
                log("[session] !!! bad " + code + ": " + show(text));
                return;
            }
            String key = pickRoom(g[0].trim(), g[1].trim(), u);
            if (key.indexOf('-') < 0) log("[session] !!! room key without '-' (the client needs <creator>-<n>): " + key);
            Room room = rooms.get(key);
            if (room == null) {
                room = new Room(u);
                room.joined.add(u);
                rooms.put(key, room);
            }
            List<String> fresh = new ArrayList<String>();
            for (String m : g[2].split("[:$]")) {
                m = m.trim().toLowerCase();
                if (m.length() > 0 && !m.equals(u) && !room.members().contains(m)) fresh.add(m);
            }
            room.invited.addAll(fresh);
            Set<String> rest = room.members();
            rest.remove(u);
            String recipients = join(rest, "$");
            String msg = g.length > 3 ? g[3].replace(',', ';').trim() : "";
            for (String m : fresh) {
                Session t = online.get(m);
                if (t != null) t.send("CFINV:" + u + "," + recipients + "," + key + "," + msg);
                else log("[session] " + m + " is offline, not invited to " + key);
            }
        } else if (code.equals("CFLON") || code.equals("CFDEC") || code.equals("CFLOF")) {
            String key = pickRoom(f[0].trim(), f.length > 1 ? f[1].trim() : "", u);
            Room room = rooms.get(key);
            if (room == null) {
                log("[session] !!! " + code + " for unknown room " + key);
                return;
            }
            if (code.equals("CFLON")) {
                room.invited.remove(u);
                room.joined.add(u);
            } else if (code.equals("CFDEC")) {
                room.invited.remove(u);
            } else {
                room.joined.remove(u);
            }
            for (String m : room.members()) {
                Session t = online.get(m);
                if (!m.equals(u) && t != null) t.send(code + ":" + u + "," + key);
            }
            if (room.joined.isEmpty()) rooms.remove(key);
        } else if (code.equals("CFMSG")) {
            String[] g = args.split(",", 3);
            String key = pickRoom(g[0].trim(), g.length > 1 ? g[1].trim() : "", u);
            Room room = rooms.get(key);
            if (room == null) {
                log("[session] !!! CFMSG for unknown room " + key);
                return;
            }
            String msg = g.length > 2 ? g[2] : "";
            for (String m : room.joined) {
                Session t = online.get(m);
                if (!m.equals(u) && t != null) t.send("CFMSG:" + u + "," + key + "," + msg);
            }
        } else if (code.equals("SGMSG")) {
            Map<String, List<String>> groups = groupsOf(u);
            String a = f[0].trim(), b = f.length > 1 ? args.substring(args.indexOf(',') + 1) : "";
            String group = groups.containsKey(a) ? a : groups.containsKey(b.trim()) ? b.trim() : null;
            if (group == null) {
                log("[session] !!! SGMSG names no group of " + u + ": " + show(text));
                return;
            }
            String msg = group.equals(a) ? b : a;
            for (String m : groups.get(group)) deliver(u, m, msg);
        } else if (code.equals("GTIMG")) {
            image(s, f);
        } else if (code.equals("GTVAS")) {
            try {
                int n = Integer.parseInt(args.trim());
                String[] acc = users.get(u);
                s.send("VASRL:" + n + "," + field(acc, 3, "Standard").replace(',', ' ') + "," + field(acc, 4, "1")
                        + "," + bots.text(activated(u) ? "status.active" : "status.inactive"));
            } catch (NumberFormatException e) {
                log("[session] !!! GTVAS with a non-numeric tab: " + show(text));
            }
        } else if (code.equals("GTINV")) {
            s.send("INVCD:" + bots.text("sms") + ",INV " + u);
        } else if (code.equals("GTGAM")) {
            s.send("GAMCD:" + bots.text("sms") + ",GAME " + u);
        } else if (code.equals("GTUVT")) {
            s.send("UPUVT:" + field(users.get(u), 4, "1"));
        } else if (code.equals("LINFB")) {
            s.send("LINFB:" + (activated(u) ? "1" : "0"));
        } else if (code.equals("GETFL")) {
            if (args.trim().equals("1")) s.send("FAVAI:" + u);
        } else if (code.equals("INVYO")) {
            String list = onlineFriends(u);
            if (list != null) s.send(list);
        } else if (code.equals("OUTFB") || code.equals("Y7CHS")) {
            // logged above; no reply
        } else {
            log("[session] !!! unknown command " + code + " from " + u + ", no reply");
        }
    }

    void login(Session s, String args) {
        // LOGIN:<user>,<password>,<true|false>,yoyo,<statusText>,<platform>:<model>[<encode>]
        String[] f = args.split(",", -1);
        String u = f[0].trim().toLowerCase();
        String pw = f.length > 1 ? f[1] : "";
        if (s.user != null) goOffline(s);
        String[] account = users.get(u);
        if (account == null) {
            s.send("LINRS:" + u + ",-2");
            return;
        }
        if (!account[1].equals(pw)) {
            s.send("LINRS:" + u + ",-1");
            return;
        }
        final Session old = online.get(u);
        if (old != null && old != s) {
            old.send("LINRS:" + u + ",-4");
            online.remove(u);
            old.user = null; // its close must not tell the friends that u left
            try {
                old.socket.shutdownOutput();
            } catch (IOException e) {
                // already gone
            }
            daemon(new Runnable() { // close a little later, so the -4 is read before the socket goes
                public void run() {
                    try {
                        Thread.sleep(2000L);
                    } catch (InterruptedException e) {
                        // close now
                    }
                    close(old.socket);
                }
            }, "close-old");
        }
        s.user = u;
        s.sid = ++nextSid;
        s.level = 1;
        s.note = null;
        online.put(u, s);
        s.send("LINRS:" + u + "," + s.sid);
        int i = 0;
        for (Map.Entry<String, List<String>> g : groupsOf(u).entrySet()) {
            if (g.getValue().isEmpty()) continue;
            StringBuilder list = new StringBuilder("[" + g.getKey() + "]");
            for (String name : g.getValue()) {
                if (list.charAt(list.length() - 1) != ']') list.append('%');
                list.append(name).append('&').append(name);
            }
            s.send("FRILS:" + u + "," + (++i) + "," + list);
        }
        String lssta = onlineFriends(u);
        if (lssta != null) s.send(lssta);
        for (String name : friendNames(u)) {
            Session t = online.get(name);
            if (t != null && t.level != 1) s.send("INVIB:" + name + "," + t.level + "," + orNull(t.note));
        }
        List<String[]> queued = offline.remove(u);
        if (queued != null) {
            for (String[] m : queued) s.send("OFFLI:" + m[0] + "," + m[1].replace(',', ';'));
            s.send("NEUMA:" + queued.size());
        }
        for (String[] r : requests) {
            if (r[1].equals(u)) s.send("AFATH:3," + r[0] + "," + u + "," + orNull(r[2]));
        }
        if (activated(u)) s.send("ACTED:" + bots.text("sms") + ",KEY " + u);
        else s.send("NOACT:" + bots.text("sms") + ",KEY " + u + ":" + bots.text("noact").replace(":", " "));
        toWatchers(u, null);
    }

    // Marks the session's user offline (LGOUT, closed socket) and tells friends and rooms.
    void goOffline(Session s) {
        String u = s.user;
        if (u == null || online.get(u) != s) return;
        online.remove(u);
        s.user = null;
        toWatchers(u, "INVIB:" + u + ",12,null");
        for (Iterator<Map.Entry<String, Room>> it = rooms.entrySet().iterator(); it.hasNext();) {
            Map.Entry<String, Room> e = it.next();
            Room room = e.getValue();
            if (!room.joined.remove(u)) continue;
            for (String m : room.members()) {
                Session t = online.get(m);
                if (t != null) t.send("CFLOF:" + u + "," + e.getKey());
            }
            if (room.joined.isEmpty()) it.remove();
        }
    }

    // A private message: relayed as FRIRP if the user is online, kept for OFFLI otherwise.
    void deliver(String from, String to, String text) {
        if (!users.containsKey(to)) {
            log("[session] !!! message from " + from + " to unknown user " + to + " dropped");
            return;
        }
        Session t = online.get(to);
        if (t != null) {
            t.send("FRIRP:" + from + "," + to + "," + text);
        } else {
            List<String[]> q = offline.get(to);
            if (q == null) offline.put(to, q = new ArrayList<String[]>());
            q.add(new String[] {from, text});
            log("[session] " + to + " offline: message from " + from + " kept for OFFLI");
        }
    }

    // Sends each online user who has u in a friend list either the given line or, when line is
    // null, the LSSTA that announces u.
    void toWatchers(String u, String line) {
        Session s = online.get(u);
        for (Session t : new ArrayList<Session>(online.values())) {
            if (t.user.equals(u) || !friendNames(t.user).contains(u)) continue;
            t.send(line != null ? line : "LSSTA:" + t.user + ",1," + u + "&" + listNote(s.note) + "%");
        }
    }

    // LSSTA of u's online friends, or null when none is online.
    String onlineFriends(String u) {
        StringBuilder list = new StringBuilder();
        int n = 0;
        for (String name : friendNames(u)) {
            Session t = online.get(name);
            if (t == null) continue;
            list.append(name).append('&').append(listNote(t.note)).append('%');
            n++;
        }
        return n == 0 ? null : "LSSTA:" + u + "," + n + "," + list;
    }

    // GTIMG:<a>,<type>,<key> -> IMAGE:<a>,<type>,<key>,0,<hex> ... IMAGE:<a>,<type>,<key>,<n>,END
    void image(Session s, String[] f) {
        if (f.length < 3) {
            log("[session] !!! GTIMG without a key, no reply");
            return;
        }
        String key = f[2].trim().toLowerCase();
        File file = new File(new File(dataDir, "avatars"), key + ".png");
        if (!key.matches("[a-z0-9_]+") || !file.isFile()) {
            log("[session] no avatar for " + key + ", no reply");
            return;
        }
        byte[] png;
        try {
            png = Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            log("[session] !!! cannot read " + file + ": " + e);
            return;
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : png) hex.append(String.format("%02X", b & 0xff));
        String prefix = "IMAGE:" + f[0].trim() + "," + f[1].trim() + "," + key + ",";
        int chunk = 12000, seq = 0;
        for (int at = 0; at < hex.length(); at += chunk) {
            s.send(prefix + seq++ + "," + hex.substring(at, Math.min(hex.length(), at + chunk)));
        }
        s.send(prefix + seq + ",END");
    }

    // ---------------------------------------------------------------- data helpers

    boolean addFriend(String u, String group, String friend) {
        if (friendNames(u).contains(friend)) return false;
        Map<String, List<String>> groups = friends.get(u);
        if (groups == null) friends.put(u, groups = new LinkedHashMap<String, List<String>>());
        List<String> list = groups.get(group);
        if (list == null) groups.put(group, list = new ArrayList<String>());
        list.add(friend);
        return true;
    }

    void removeFriend(String u, String friend) {
        for (List<String> list : groupsOf(u).values()) list.remove(friend);
    }

    Map<String, List<String>> groupsOf(String u) {
        Map<String, List<String>> g = friends.get(u);
        return g != null ? g : new LinkedHashMap<String, List<String>>();
    }

    List<String> friendNames(String u) {
        List<String> all = new ArrayList<String>();
        for (List<String> list : groupsOf(u).values()) all.addAll(list);
        return all;
    }

    void removeRequests(String from, String to) {
        for (Iterator<String[]> it = requests.iterator(); it.hasNext();) {
            String[] r = it.next();
            if (r[0].equals(from) && r[1].equals(to)) it.remove();
        }
    }

    boolean activated(String u) {
        return field(users.get(u), 2, "1").equals("1");
    }

    // The room key is whichever of the two fields is a known room, else the one that is not the sender.
    String pickRoom(String a, String b, String u) {
        if (rooms.containsKey(a)) return a;
        if (rooms.containsKey(b)) return b;
        if (a.equalsIgnoreCase(u)) return b;
        if (b.equalsIgnoreCase(u)) return a;
        return a.indexOf('-') >= 0 ? a : b;
    }

    static String field(String[] row, int i, String dflt) {
        return row != null && row.length > i && row[i].trim().length() > 0 ? row[i].trim() : dflt;
    }

    static String orNull(String s) {
        return s == null || s.length() == 0 ? "null" : s;
    }

    // A note inside a name&note%... list must not contain the list separators.
    static String listNote(String note) {
        return orNull(note == null ? null : note.replace('%', ' ').replace('&', ' ').trim());
    }

    static String join(Iterable<String> items, String sep) {
        StringBuilder b = new StringBuilder();
        for (String s : items) b.append(b.length() == 0 ? "" : sep).append(s);
        return b.toString();
    }

    // ---------------------------------------------------------------- small utilities

    static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0 && c != '\n') {
            if (b.size() < 8192) b.write(c);
        }
        return new String(b.toByteArray(), StandardCharsets.UTF_8).replace("\r", "");
    }

    static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, "standin-" + name);
        t.setDaemon(true);
        t.start();
        return t;
    }

    static void close(Closeable c) {
        try {
            c.close();
        } catch (IOException e) {
            // nothing to do
        }
    }

    static String show(String s) {
        s = s.replace("\r", "\\r").replace("\n", "\\n");
        return s.length() > 240 ? s.substring(0, 240) + "...(" + s.length() + " chars)" : s;
    }

    static synchronized void log(String msg) {
        System.out.println(new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()) + " " + msg);
        System.out.flush();
    }
}
