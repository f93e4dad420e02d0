/*
 * Stand-in for the app's backend server, which does not exist here: the index.php API (app/mod/act
 * taken from the query string: accounts, tags, training, people, run groups, the event list and
 * sign-up), the admin host's payment check (bstp-dancebee/admin/api_search_pay.php), uploaded
 * avatars (/uploads/) and seed pictures (/files/, from data/files). The SMS gateway is a stand-in
 * too: each code it would send is logged with System.out. State lives in memory, seeded from the
 * tab-separated files in the directory named by system property backend.data (default
 * stubs/server/data). Status kinds follow shared/notes/server.md: integer 1/0 for app=api, match and
 * signup; boolean for the Register and Passport modules and Oauth/singup.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {

    public static class User {
        public String uid, mobile, password, uname, location = "", intro = "", avatar = "", rongyunToken, cate = "", verify = "";
        public int sex, height, weight;
        public Double lat, lng;
        public List<String> tags = new ArrayList<>();
        public long regTime, lastLogin;
    }

    public static class Run {
        public int id;
        public String uid, locations = "[]";
        public long from, to;
        public double distance, calories, pace, avgSpeed, maxSpeed;
    }

    public static class Group {
        public String gid, uid, name, logo = "", intro = "";
        public Double lat, lng;
        public long ctime;
        public List<String> members = new ArrayList<>();
    }

    private static BackendServer running;

    public static synchronized BackendServer start(int port) {
        if (running != null) {
            return running;
        }
        try {
            running = new BackendServer(port);
            return running;
        } catch (BindException e) {
            System.out.println("[backend] port " + port + " is taken: another copy runs");
            return null;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
    }

    // State, open to tests.
    public final String key;
    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, String[]> tokens = new HashMap<>(); // oauth_token -> {secret, uid}
    public final Set<String> follows = new LinkedHashSet<>(); // "from>to"
    public final List<Run> runs = new ArrayList<>();
    public final Map<String, Group> groups = new LinkedHashMap<>();
    public final List<String[]> tags = new ArrayList<>(); // {categoryId, categoryTitle, tagId, tagTitle}
    public final List<Map<String, String>> events = new ArrayList<>();
    public final Map<String, Map<String, String>> signups = new LinkedHashMap<>(); // by signid
    public final Set<String> paid = new HashSet<>();
    public final Map<String, String> captchas = new HashMap<>(); // mobile -> last code sent
    public final Map<String, byte[]> uploads = new HashMap<>(); // file name -> bytes

    private final int port;
    private final Path dataDir = Paths.get(System.getProperty("backend.data", "stubs/server/data"));
    private final SecureRandom random = new SecureRandom();
    private int nextUid = 1000, nextRun = 1, nextGid = 100, nextSign = 1, nextUpload = 1;

    private BackendServer(int port) throws IOException {
        this.port = port;
        key = randomString(8, "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789");
        seed();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        System.out.println("[backend] listening on http://127.0.0.1:" + port + " (data " + dataDir + ")");
    }

    /** Marks a sign-up order paid: the payment check answers paid for it from now on. */
    public synchronized void markPaid(String signId) {
        paid.add(signId);
    }

    /** The code last sent to a mobile by any of the SMS calls, or null. */
    public synchronized String lastCaptcha(String mobile) {
        return captchas.get(mobile);
    }

    // ---- seed ----

    private void seed() throws IOException {
        long now = System.currentTimeMillis();
        tags.addAll(rows("tags.tsv"));
        for (String[] r : rows("users.tsv")) {
            // uid mobile password uname sex height weight location intro lat lng tags cate verify
            User u = new User();
            u.uid = r[0]; u.mobile = r[1]; u.password = r[2]; u.uname = r[3];
            u.sex = Integer.parseInt(r[4]); u.height = Integer.parseInt(r[5]); u.weight = Integer.parseInt(r[6]);
            u.location = r[7]; u.intro = r[8];
            if (!r[9].isEmpty()) { u.lat = Double.valueOf(r[9]); u.lng = Double.valueOf(r[10]); }
            u.tags = knownTags(r[11]);
            u.cate = r[12]; u.verify = r[13];
            u.avatar = r.length > 14 ? r[14] : "";
            u.rongyunToken = randomString(24, null);
            u.regTime = now / 1000 - 86400L * 90; u.lastLogin = now / 1000 - 3600;
            users.put(u.uid, u);
        }
        for (String[] r : rows("follows.tsv")) {
            follows.add(r[0] + ">" + r[1]);
        }
        for (String[] r : rows("runs.tsv")) {
            // uid daysAgo start(HH:mm) minutes distance(m) calories maxSpeed(m/s)
            Run run = new Run();
            run.id = nextRun++;
            run.uid = r[0];
            String[] hm = r[2].split(":");
            run.from = LocalDate.now().minusDays(Integer.parseInt(r[1])).atTime(Integer.parseInt(hm[0]), Integer.parseInt(hm[1]))
                    .atZone(TimeZone.getDefault().toZoneId()).toInstant().toEpochMilli();
            long secs = Long.parseLong(r[3]) * 60;
            run.to = run.from + secs * 1000;
            run.distance = Double.parseDouble(r[4]);
            run.calories = Double.parseDouble(r[5]);
            run.maxSpeed = Double.parseDouble(r[6]);
            run.pace = secs / (run.distance / 1000);
            run.avgSpeed = run.distance / secs;
            runs.add(run);
        }
        for (String[] r : rows("groups.tsv")) {
            // gid uid name logo intro lat lng daysAgo members
            Group g = new Group();
            g.gid = r[0]; g.uid = r[1]; g.name = r[2]; g.logo = r[3]; g.intro = r[4];
            g.lat = Double.valueOf(r[5]); g.lng = Double.valueOf(r[6]);
            g.ctime = now / 1000 - 86400L * Integer.parseInt(r[7]);
            g.members.addAll(Arrays.asList(r[8].split(",")));
            groups.put(g.gid, g);
        }
        String[] cols = {"matchId", "competition_id", "name", "sSignTime", "eSignTime", "raceDay", "location",
                "logosrc", "project", "online", "fee", "readme"};
        for (String[] r : rows("events.tsv")) {
            Map<String, String> e = new LinkedHashMap<>();
            for (int i = 0; i < cols.length; i++) {
                e.put(cols[i], i >= 3 && i <= 5 ? day(r[i]) : r[i]);
            }
            events.add(e);
        }
    }

    private List<String[]> rows(String file) throws IOException {
        List<String[]> out = new ArrayList<>();
        for (String line : Files.readAllLines(dataDir.resolve(file), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                out.add(line.split("\t", -1));
            }
        }
        return out;
    }

    /** A date cell: yyyy-MM-dd as is, or a whole number of days from today. */
    private static String day(String cell) {
        return cell.matches("[+-]?\\d+") ? LocalDate.now().plusDays(Integer.parseInt(cell)).toString() : cell;
    }

    // ---- transport ----

    private void handle(HttpExchange ex) throws IOException {
        Object answer;
        int code = 200;
        try {
            Map<String, String> p = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), p);
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("multipart/")) {
                multipart(body, type, p, files);
            } else if (body.length > 0) {
                form(new String(body, StandardCharsets.UTF_8), p);
            }
            String path = ex.getRequestURI().getPath();
            System.out.println("[backend] " + ex.getRequestMethod() + " " + path
                    + (p.containsKey("act") ? " " + p.get("app") + "/" + p.get("mod") + "/" + p.get("act") : "")
                    + (p.containsKey("action") ? " action=" + p.get("action") + " sign_id=" + p.get("sign_id") : ""));
            String host = ex.getRequestHeaders().getFirst("Host");
            synchronized (this) {
                answer = route(path, p, files, "http://" + (host != null ? host : "127.0.0.1:" + port));
            }
        } catch (Exception e) {
            e.printStackTrace();
            answer = fail("server error: " + e);
            code = 500;
        }
        if (answer == null) {
            answer = fail("unknown call");
            code = 404;
        }
        byte[] out;
        String contentType;
        if (answer instanceof byte[]) {
            out = (byte[]) answer;
            String name = ex.getRequestURI().getPath().toLowerCase(Locale.ROOT);
            contentType = name.endsWith(".png") ? "image/png" : name.endsWith(".gif") ? "image/gif" : "image/jpeg";
        } else {
            StringBuilder sb = new StringBuilder();
            json(answer, sb);
            out = sb.toString().getBytes(StandardCharsets.UTF_8);
            contentType = "application/json; charset=utf-8";
        }
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(code, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private static void form(String s, Map<String, String> p) {
        if (s == null) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            p.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    private static void multipart(byte[] body, String type, Map<String, String> p, Map<String, byte[]> files) {
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
        String all = new String(body, StandardCharsets.ISO_8859_1); // one char per byte
        for (String part : all.split(Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) continue;
            String head = part.substring(0, h);
            String value = part.substring(h + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            Matcher n = NAME.matcher(head);
            if (!n.find()) continue;
            byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
            Matcher f = FILENAME.matcher(head);
            if (f.find()) {
                files.put(n.group(1), bytes);
                p.put(n.group(1) + ":filename", f.group(1));
            } else {
                p.put(n.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    // ---- routing ----

    private Object route(String path, Map<String, String> p, Map<String, byte[]> files, String host) throws IOException {
        if (path.equals("/index.php")) {
            return call(p.get("app") + "/" + p.get("mod") + "/" + p.get("act"), p, files, host);
        }
        if (path.equals("/bstp-dancebee/admin/api_search_pay.php")) {
            return payCheck(p);
        }
        if (path.startsWith("/uploads/")) {
            return uploads.get(path.substring(9));
        }
        if (path.startsWith("/files/") && path.substring(7).matches("[\\w.-]+") && !path.contains("..")) {
            Path f = dataDir.resolve("files").resolve(path.substring(7));
            return Files.isRegularFile(f) ? Files.readAllBytes(f) : null;
        }
        return null;
    }

    private Object call(String call, Map<String, String> p, Map<String, byte[]> files, String host) {
        User me = auth(p);
        boolean open = !call.startsWith("api/") || call.startsWith("api/Oauth/") && !call.equals("api/Oauth/signout");
        if (!open && me == null) {
            return fail("请先登录");
        }
        switch (call) {
            // accounts
            case "api/Oauth/request_key": return ok("", m("key", key));
            case "api/Oauth/authorize": return login(p);
            case "api/Oauth/singup": return register(p);
            case "api/Oauth/signout": tokens.remove(p.get("oauth_token")); return ok("退出成功", null);
            case "api/Oauth/getUserCategory": return ok("", categories());
            case "public/Register/isMobileAvailable": return mobileAvailable(p);
            case "public/Register/sendMobileCaptcha": return sendCaptcha(p.get("mobile"), false);
            case "public/Register/sendMobileResetCaptcha": return sendCaptcha(p.get("mobile"), true);
            case "public/Register/isMobileCaptchaAvailable":
                return codeMatches(p.get("mobile"), p.get("captcha")) ? yes("验证码正确") : no("验证码错误");
            case "public/Register/isUnameAvailable": return unameAvailable(p.get("uname"));
            case "public/Passport/doResetPasswd": return resetPasswd(p);
            case "signup/Index/mobile_sendMobileCaptcha": {
                String mobile = s(p, "mobile");
                if (!mobile.matches("1\\d{10}")) return fail("手机号格式不正确");
                sms(mobile);
                return ok("验证码已发送", null);
            }
            case "api/User/profile": return ok("", profile(me, host));
            case "api/User/saveprofile": return saveProfile(me, p);
            case "api/User/saveavatar": return saveAvatar(me, p, files, host);
            case "api/User/savepasswd": {
                if (!me.password.equals(s(p, "oldpassword"))) return fail("原密码错误");
                if (s(p, "password").length() < 6) return fail("新密码至少6位");
                me.password = s(p, "password");
                return ok("密码修改成功", null);
            }
            // training
            case "api/Train/saveTrain": return saveTrain(me, p);
            case "api/Train/getLastTrain": return lastTrain(p);
            case "api/Train/getTopTrainOfWeek": return ok("", usersJson(topOfWeek(), host));
            // people
            case "api/User/checkFollowState": return followState(me, p, 0);
            case "api/User/addFollow": return followState(me, p, 1);
            case "api/User/cancelFollow": return followState(me, p, -1);
            case "api/User/getFollowing": return ok("", usersJson(follows(who(me, p), true, false), host));
            case "api/User/getFollower": return ok("", usersJson(follows(who(me, p), false, true), host));
            case "api/User/getFriends": return ok("", usersJson(follows(who(me, p), true, true), host));
            case "api/User/getNeighbors": return userNeighbors(p, host);
            case "api/User/searchByName": return ok("", usersJson(page(search(me, u -> u.uname.toLowerCase().contains(s(p, "key").toLowerCase())), p), host));
            case "api/User/searchByTag": return ok("", usersJson(page(search(me, u -> tagged(u, s(p, "tagid"), i(p, "sex", 0))), p), host));
            case "api/User/searchByOfficialCategory": return ok("", usersJson(page(search(null, u -> u.cate.equals(s(p, "cateid"))), p), host));
            case "api/User/searchByVerifyCategory": return ok("", usersJson(page(search(null, u -> u.verify.equals(s(p, "verifyid"))), p), host));
            // run groups
            case "api/Group/getNeighbors": return groupNeighbors(me, p, host);
            case "api/Group/searchByName": {
                List<Group> found = new ArrayList<>();
                for (Group g : groups.values()) if (g.name.toLowerCase().contains(s(p, "key").toLowerCase())) found.add(g);
                return ok("", groupsJson(page(found, p), host));
            }
            case "api/Group/getInfo": case "api/Group/checkJoined": case "api/Group/join": case "api/Group/quit":
            case "api/Group/remove": case "api/Group/getMembers": case "api/Group/getUserRank": case "api/Group/getTopMembers":
                return group(call.substring(10), me, p, host);
            // events
            case "match/Index/mobile_list": {
                List<Object> list = new ArrayList<>();
                for (Map<String, String> e : page(events, i(p, "start", 0), i(p, "pageNum", events.size()))) list.add(eventJson(e, host));
                return ok("", m("list", list, "total", events.size()));
            }
            case "match/Index/mobile_baoming": return signUp(p);
            case "match/Index/mobile_mymatch": return myMatches(p);
            default: return fail("unknown call");
        }
    }

    private User auth(Map<String, String> p) {
        String[] t = tokens.get(p.get("oauth_token"));
        return t != null && t[0].equals(p.get("oauth_token_secret")) ? users.get(t[1]) : null;
    }

    // ---- accounts ----

    private Object login(Map<String, String> p) {
        String login, passwd;
        try {
            login = des(s(p, "login"));
            passwd = des(s(p, "passwd"));
        } catch (Exception e) {
            return fail("登录信息无法解密，请重新获取密钥");
        }
        User u = byMobile(login);
        if (u == null) {
            for (User x : users.values()) if (x.uname.equals(login)) u = x;
        }
        if (u == null || !u.password.equals(passwd)) {
            return fail("用户名或密码错误");
        }
        double lat = d(p, "latitude"), lng = d(p, "longitude");
        if (lat != 0 || lng != 0) {
            u.lat = lat;
            u.lng = lng;
        }
        long now = System.currentTimeMillis() / 1000;
        u.lastLogin = now;
        String token = randomString(32, "0123456789abcdef"), secret = randomString(32, "0123456789abcdef");
        tokens.put(token, new String[]{secret, u.uid});
        return ok("登录成功", m("uid", u.uid, "oauth_token", token, "oauth_token_secret", secret,
                "rongyun_token", u.rongyunToken, "expire", now + 30 * 86400L));
    }

    /** DES/CBC/PKCS5Padding, the key's first 8 UTF-8 bytes as key and IV, Base64 cipher text (as DESCoder). */
    private String des(String base64) throws Exception {
        byte[] k = key.getBytes(StandardCharsets.UTF_8);
        Cipher c = Cipher.getInstance("DES/CBC/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(k)),
                new IvParameterSpec(k, 0, 8));
        return new String(c.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
    }

    private Object register(Map<String, String> p) {
        String mobile = s(p, "mobile"), uname = s(p, "uname").trim();
        if (!mobile.matches("1\\d{10}")) return no("手机号格式不正确");
        if (byMobile(mobile) != null) return no("该手机号已注册");
        if (!codeMatches(mobile, p.get("mobilecode"))) return no("验证码错误");
        if (uname.isEmpty() || byUname(uname) != null) return no(uname.isEmpty() ? "昵称不能为空" : "昵称已被使用");
        if (s(p, "password").length() < 6) return no("密码至少6位");
        User u = new User();
        u.uid = String.valueOf(nextUid++);
        u.mobile = mobile; u.uname = uname; u.password = s(p, "password");
        int sex = i(p, "sex", 0);
        u.sex = sex >= 0 && sex <= 2 ? sex : 0;
        u.height = i(p, "height", 0); u.weight = i(p, "wight", 0);
        u.location = s(p, "location");
        u.tags = knownTags(s(p, "user_tags"));
        u.rongyunToken = randomString(24, null);
        u.regTime = u.lastLogin = System.currentTimeMillis() / 1000;
        users.put(u.uid, u);
        captchas.remove(mobile);
        return yes("注册成功");
    }

    private Object mobileAvailable(Map<String, String> p) {
        String mobile = s(p, "mobile");
        if (!mobile.matches("1\\d{10}")) return no("手机号格式不正确");
        boolean exists = byMobile(mobile) != null;
        if ("1".equals(p.get("reset"))) return exists ? yes("手机号可用") : no("该手机号未注册");
        return exists ? no("该手机号已注册") : yes("手机号可用");
    }

    private Object sendCaptcha(String mobile, boolean reset) {
        if (mobile == null || !mobile.matches("1\\d{10}")) return no("手机号格式不正确");
        if (reset && byMobile(mobile) == null) return no("该手机号未注册");
        if (!reset && byMobile(mobile) != null) return no("该手机号已注册");
        sms(mobile);
        return yes("验证码已发送");
    }

    private void sms(String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        captchas.put(mobile, code);
        System.out.println("[sms] to " + mobile + ": code " + code);
    }

    private boolean codeMatches(String mobile, String code) {
        return mobile != null && code != null && code.trim().equals(captchas.get(mobile));
    }

    private Object unameAvailable(String uname) {
        if (uname == null || uname.trim().isEmpty()) return no("昵称不能为空");
        return byUname(uname.trim()) == null ? yes("昵称可用") : no("昵称已被使用");
    }

    private Object resetPasswd(Map<String, String> p) {
        String mobile = s(p, "mobile");
        User u = byMobile(mobile);
        if (u == null) return no("该手机号未注册");
        if (!codeMatches(mobile, p.get("code"))) return no("验证码错误");
        if (s(p, "passwd").length() < 6) return no("密码至少6位");
        u.password = s(p, "passwd");
        captchas.remove(mobile);
        return yes("密码重置成功");
    }

    private Map<String, Object> profile(User u, String host) {
        Map<String, Object> tagObj = new LinkedHashMap<>();
        for (String t : u.tags) tagObj.put(t, tagTitle(t));
        Map<String, Object> data = userJson(u, host);
        data.put("space_url", host + "/index.php?app=public&mod=Profile&act=index&uid=" + u.uid);
        data.put("user_tag", tagObj);
        data.put("traing_location", u.location);
        data.put("height", String.valueOf(u.height));
        data.put("weight", String.valueOf(u.weight));
        return data;
    }

    private Object saveProfile(User me, Map<String, String> p) {
        if (p.containsKey("uname")) {
            String n = s(p, "uname").trim();
            User other = byUname(n);
            if (n.isEmpty()) return fail("昵称不能为空");
            if (other != null && other != me) return fail("昵称已被使用");
            me.uname = n;
        }
        if (p.containsKey("sex")) {
            int sex = i(p, "sex", -1);
            if (sex < 0 || sex > 2) return fail("性别参数错误");
            me.sex = sex;
        }
        for (String f : new String[]{"height", "weight"}) {
            if (p.containsKey(f)) {
                int v = i(p, f, -1);
                if (v <= 0 || v > 300) return fail(f.equals("height") ? "身高格式错误" : "体重格式错误");
                if (f.equals("height")) me.height = v; else me.weight = v;
            }
        }
        if (p.containsKey("user_tags")) me.tags = knownTags(s(p, "user_tags"));
        return ok("保存成功", m("uid", me.uid, "uname", me.uname, "sex", String.valueOf(me.sex),
                "height", String.valueOf(me.height), "weight", String.valueOf(me.weight), "user_tags", String.join(",", me.tags)));
    }

    private Object saveAvatar(User me, Map<String, String> p, Map<String, byte[]> files, String host) {
        byte[] img = files.get("Filedata");
        if (img == null || img.length == 0) return fail("请选择头像图片");
        String ext = s(p, "Filedata:filename").replaceAll(".*\\.", "").toLowerCase(Locale.ROOT);
        String name = "avatar_" + me.uid + "_" + nextUpload++ + "." + (ext.matches("png|gif|jpe?g") ? ext : "jpg");
        uploads.put(name, img);
        me.avatar = "/uploads/" + name;
        String url = host + me.avatar;
        return ok("头像上传成功", m("big", url, "middle", url, "small", url));
    }

    private List<Object> categories() {
        List<Object> out = new ArrayList<>();
        Map<String, List<Object>> children = new LinkedHashMap<>();
        for (String[] t : tags) {
            if (!children.containsKey(t[0])) {
                children.put(t[0], new ArrayList<>());
                out.add(m("id", t[0], "title", t[1], "child", children.get(t[0])));
            }
            children.get(t[0]).add(m("id", t[2], "title", t[3]));
        }
        return out;
    }

    private List<String> knownTags(String ids) {
        List<String> out = new ArrayList<>();
        for (String id : ids.split(",")) {
            if (tagTitle(id.trim()) != null && !out.contains(id.trim())) out.add(id.trim());
        }
        return out;
    }

    private String tagTitle(String id) {
        for (String[] t : tags) if (t[2].equals(id)) return t[3];
        return null;
    }

    // ---- training ----

    private Object saveTrain(User me, Map<String, String> p) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setLenient(false);
        Run r = new Run();
        try {
            r.from = f.parse(s(p, "fromTime")).getTime();
            r.to = f.parse(s(p, "toTime")).getTime();
        } catch (ParseException e) {
            return fail("训练时间格式错误");
        }
        r.distance = d(p, "distance");
        if (r.to < r.from || r.distance < 0 || Double.isNaN(r.distance)) return fail("训练数据有误");
        r.id = nextRun++;
        r.uid = me.uid;
        r.calories = d(p, "calories"); r.pace = d(p, "pace");
        r.avgSpeed = d(p, "avgSpeed"); r.maxSpeed = d(p, "maxSpeed");
        r.locations = s(p, "locations");
        runs.add(r);
        return ok("训练数据上传成功", runJson(r));
    }

    private Map<String, Object> runJson(Run r) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return m("train_id", r.id, "uid", r.uid, "distance", r.distance, "calories", r.calories, "pace", r.pace,
                "avg_speed", r.avgSpeed, "max_speed", r.maxSpeed, "from_time", f.format(new Date(r.from)),
                "to_time", f.format(new Date(r.to)));
    }

    /** The latest run of each asked uid, in the order asked; uids without runs are left out. */
    private Object lastTrain(Map<String, String> p) {
        List<Object> out = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (String uid : s(p, "user_id").split(",")) {
            Run last = null;
            for (Run r : runs) if (r.uid.equals(uid.trim()) && (last == null || r.to > last.to)) last = r;
            if (last != null && seen.add(last.uid)) out.add(runJson(last));
        }
        return out.isEmpty() ? fail("暂无训练数据") : ok("", out);
    }

    /** Users with runs in the last 7 days, most runs first (then most distance), at most 10. */
    private List<User> topOfWeek() {
        long since = System.currentTimeMillis() - 7 * 86400000L;
        Map<String, double[]> score = new HashMap<>();
        for (Run r : runs) {
            if (r.from >= since && users.containsKey(r.uid)) {
                double[] s = score.computeIfAbsent(r.uid, k -> new double[2]);
                s[0]++;
                s[1] += r.distance;
            }
        }
        List<User> out = new ArrayList<>();
        for (String uid : score.keySet()) out.add(users.get(uid));
        out.sort((a, b) -> {
            double[] x = score.get(a.uid), y = score.get(b.uid);
            return x[0] != y[0] ? Double.compare(y[0], x[0]) : Double.compare(y[1], x[1]);
        });
        return out.size() > 10 ? out.subList(0, 10) : out;
    }

    private double totalDistance(String uid) {
        double sum = 0;
        for (Run r : runs) if (r.uid.equals(uid)) sum += r.distance;
        return sum;
    }

    // ---- people ----

    /** mode 0 checks, 1 follows, -1 unfollows; answers data{following, follower} as seen by me. */
    private Object followState(User me, Map<String, String> p, int mode) {
        User other = users.get(s(p, "user_id"));
        if (other == null) return fail("用户不存在");
        if (other == me && mode != 0) return fail("不能关注自己");
        if (mode == 1) follows.add(me.uid + ">" + other.uid);
        if (mode == -1) follows.remove(me.uid + ">" + other.uid);
        return ok(mode == 1 ? "关注成功" : mode == -1 ? "已取消关注" : "",
                m("following", follows.contains(me.uid + ">" + other.uid) ? 1 : 0,
                        "follower", follows.contains(other.uid + ">" + me.uid) ? 1 : 0));
    }

    private User who(User me, Map<String, String> p) {
        User u = users.get(s(p, "user_id"));
        return u != null ? u : me;
    }

    /** Whom u follows (out), who follows u (in), or both ways (friends). */
    private List<User> follows(User u, boolean out, boolean in) {
        List<User> list = new ArrayList<>();
        for (User x : users.values()) {
            if (x == u) continue;
            boolean o = follows.contains(u.uid + ">" + x.uid), i = follows.contains(x.uid + ">" + u.uid);
            if ((!out || o) && (!in || i)) list.add(x);
        }
        return list;
    }

    private Object userNeighbors(Map<String, String> p, String host) {
        double lat = d(p, "latitude"), lng = d(p, "longitude"), km = d(p, "distance");
        if (Double.isNaN(lat) || Double.isNaN(lng)) return fail("无法获取你的位置");
        if (Double.isNaN(km)) km = Double.MAX_VALUE;
        List<User> near = new ArrayList<>();
        for (User u : users.values()) {
            if (u.lat != null && km(lat, lng, u.lat, u.lng) <= km) near.add(u);
        }
        near.sort(Comparator.comparingDouble(u -> km(lat, lng, u.lat, u.lng)));
        return ok("", usersJson(limit(near, i(p, "limit", 20)), host));
    }

    private interface Test { boolean ok(User u); }

    /** Every user but me that passes the test. */
    private List<User> search(User me, Test t) {
        List<User> out = new ArrayList<>();
        for (User u : users.values()) if (u != me && t.ok(u)) out.add(u);
        return out;
    }

    /** Tag id "0" or "" means all users; sex 1 男, 2 女, 0 either. */
    private static boolean tagged(User u, String tagid, int sex) {
        boolean tag = tagid.isEmpty() || tagid.equals("0") || u.tags.contains(tagid);
        return tag && (sex == 0 || u.sex == sex);
    }

    /** Great-circle distance in kilometres. */
    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private Map<String, Object> userJson(User u, String host) {
        return m("uid", u.uid, "uname", u.uname, "intro", u.intro, "mobile", u.mobile, "location", u.location,
                "reg_time", String.valueOf(u.regTime), "last_login", String.valueOf(u.lastLogin),
                "rongyun_token", u.rongyunToken, "avatar", url(u.avatar, host),
                "sex", u.sex == 1 ? "男" : u.sex == 2 ? "女" : "",
                "longitude", u.lng != null ? u.lng : 0, "latitude", u.lat != null ? u.lat : 0);
    }

    private List<Object> usersJson(List<User> list, String host) {
        List<Object> out = new ArrayList<>();
        for (User u : list) out.add(userJson(u, host));
        return out;
    }

    // ---- run groups ----

    private Object groupNeighbors(User me, Map<String, String> p, String host) {
        double lat = d(p, "latitude"), lng = d(p, "longitude"), km = d(p, "distance");
        if (Double.isNaN(lat) || Double.isNaN(lng)) { // RunGroupFragment sends "": use my last known place
            if (me.lat == null) return fail("无法获取你的位置");
            lat = me.lat;
            lng = me.lng;
        }
        if (Double.isNaN(km)) km = Double.MAX_VALUE;
        final double la = lat, ln = lng;
        List<Group> near = new ArrayList<>();
        for (Group g : groups.values()) if (km(la, ln, g.lat, g.lng) <= km) near.add(g);
        near.sort(Comparator.comparingDouble(g -> km(la, ln, g.lat, g.lng)));
        return ok("", groupsJson(limit(near, i(p, "limit", 20)), host));
    }

    private Object group(String act, User me, Map<String, String> p, String host) {
        Group g = groups.get(s(p, "gid"));
        if (g == null) return fail("跑团不存在");
        boolean member = g.members.contains(me.uid);
        switch (act) {
            case "getInfo": {
                Map<String, Object> data = groupJson(g, host);
                data.put("intro", g.intro);
                return ok("", data);
            }
            case "checkJoined": return member ? ok("已加入", null) : fail("未加入该跑团");
            case "join":
                if (member) return fail("你已加入该跑团");
                g.members.add(me.uid);
                return ok("加入成功", groupJson(g, host));
            case "quit":
                if (!member) return fail("你不是该跑团成员");
                if (g.uid.equals(me.uid)) return fail("创建者不能退出，请解散跑团");
                g.members.remove(me.uid);
                return ok("退出成功", null);
            case "remove":
                if (!g.uid.equals(me.uid)) return fail("只有创建者可以解散跑团");
                groups.remove(g.gid);
                return ok("跑团已解散", null);
            case "getMembers": {
                List<User> list = new ArrayList<>();
                for (String uid : g.members) if (users.containsKey(uid)) list.add(users.get(uid));
                return ok("", usersJson(page(list, p), host));
            }
            default: { // getUserRank, getTopMembers: members by the distance they ran, farthest first
                List<User> list = new ArrayList<>();
                for (String uid : g.members) if (users.containsKey(uid)) list.add(users.get(uid));
                list.sort(Comparator.comparingDouble(u -> -totalDistance(u.uid)));
                List<Object> out = new ArrayList<>();
                for (User u : act.equals("getTopMembers") ? limit(list, i(p, "limit", 3)) : page(list, p)) {
                    Map<String, Object> j = userJson(u, host);
                    j.put("distance", totalDistance(u.uid));
                    out.add(j);
                }
                return ok("", out);
            }
        }
    }

    private Map<String, Object> groupJson(Group g, String host) {
        return m("gid", g.gid, "uid", g.uid, "name", g.name, "logo", url(g.logo, host),
                "membercount", String.valueOf(g.members.size()), "ctime", g.ctime,
                "latitude", g.lat, "longitude", g.lng);
    }

    private List<Object> groupsJson(List<Group> list, String host) {
        List<Object> out = new ArrayList<>();
        for (Group g : list) out.add(groupJson(g, host));
        return out;
    }

    // ---- events ----

    private Map<String, Object> eventJson(Map<String, String> e, String host) {
        String today = LocalDate.now().toString();
        Map<String, Object> j = new LinkedHashMap<>(e);
        j.remove("raceDay");
        j.put("logosrc", url(e.get("logosrc"), host));
        j.put("status", today.compareTo(e.get("sSignTime")) < 0 ? "未开始" : today.compareTo(e.get("eSignTime")) > 0 ? "已截止" : "报名中");
        return j;
    }

    private Map<String, String> event(String matchId, String competitionId) {
        for (Map<String, String> e : events) {
            if (!matchId.isEmpty() && e.get("matchId").equals(matchId)) return e;
        }
        for (Map<String, String> e : events) {
            if (!competitionId.isEmpty() && e.get("competition_id").equals(competitionId)) return e;
        }
        return null;
    }

    private Object signUp(Map<String, String> p) {
        Map<String, String> e = event(s(p, "matchId"), s(p, "Competition_id"));
        if (e == null) return fail("赛事不存在");
        String today = LocalDate.now().toString();
        if (today.compareTo(e.get("sSignTime")) < 0) return fail("报名尚未开始");
        if (today.compareTo(e.get("eSignTime")) > 0) return fail("报名已截止");
        if (s(p, "Cn_name").trim().isEmpty()) return fail("请填写姓名");
        if (!s(p, "mobile").matches("1\\d{10}")) return fail("手机号格式不正确");
        Map<String, String> sign = new LinkedHashMap<>(p);
        String id = String.valueOf(nextSign++);
        sign.put("signid", id);
        sign.put("matchId", e.get("matchId"));
        sign.put("competition_name", e.get("name"));
        sign.put("project_name", s(p, "Cmpgroup_name").isEmpty() ? e.get("project") : s(p, "Cmpgroup_name"));
        sign.put("money", e.get("fee"));
        sign.put("_verify", s(p, "_verify"));
        signups.put(id, sign);
        return m("status", 1, "info", "报名成功", "signid", id,
                "data", m("signid", id, "competition_name", sign.get("competition_name"),
                        "project_name", sign.get("project_name"), "money", sign.get("money")));
    }

    /** The sign-ups made with the same _verify value (the app sends its stored "verify", so far always ""). */
    private Object myMatches(Map<String, String> p) {
        List<Object> list = new ArrayList<>();
        String today = LocalDate.now().toString();
        for (Map<String, String> sign : signups.values()) {
            if (!sign.get("_verify").equals(s(p, "_verify"))) continue;
            Map<String, String> e = event(sign.get("matchId"), "");
            boolean isPaid = paid.contains(sign.get("signid"));
            list.add(m("signid", sign.get("signid"), "competition_name", sign.get("competition_name"),
                    "project_name", sign.get("project_name"), "money", sign.get("money"),
                    "is_pay", isPaid ? "1" : "0",
                    "ccode", isPaid ? String.format("MC%06d", Integer.parseInt(sign.get("signid"))) : "",
                    "is_get", "0", "is_end", e != null && today.compareTo(e.get("raceDay")) > 0 ? "1" : "0"));
        }
        return ok("", m("competition", list));
    }

    private Object payCheck(Map<String, String> p) {
        if (!"pay".equals(p.get("action"))) return fail("unknown call");
        String id = s(p, "sign_id");
        if (!signups.containsKey(id)) return fail("订单不存在");
        boolean isPaid = paid.contains(id);
        return m("status", isPaid ? 1 : 0, "info", isPaid ? "已支付" : "未支付", "data", m("sign_id", id, "is_pay", isPaid ? "1" : "0"));
    }

    // ---- small helpers ----

    private User byMobile(String mobile) {
        for (User u : users.values()) if (u.mobile.equals(mobile)) return u;
        return null;
    }

    private User byUname(String uname) {
        for (User u : users.values()) if (u.uname.equals(uname)) return u;
        return null;
    }

    private static String url(String path, String host) {
        return path == null || path.isEmpty() || path.startsWith("http") ? (path == null ? "" : path) : host + path;
    }

    private static <T> List<T> page(List<T> list, Map<String, String> p) {
        int limit = i(p, "limit", 20);
        limit = limit > 0 ? limit : 20;
        return page(list, (Math.max(i(p, "page", 1), 1) - 1) * limit, limit);
    }

    private static <T> List<T> page(List<T> list, int start, int count) {
        start = Math.max(start, 0);
        int end = count > 0 ? Math.min(list.size(), start + count) : list.size();
        return start >= end ? new ArrayList<>() : new ArrayList<>(list.subList(start, end));
    }

    private static <T> List<T> limit(List<T> list, int limit) {
        return page(list, 0, limit);
    }

    private static String s(Map<String, String> p, String k) {
        String v = p.get(k);
        return v == null ? "" : v;
    }

    private static int i(Map<String, String> p, String k, int def) {
        try {
            return (int) Double.parseDouble(s(p, k).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static double d(Map<String, String> p, String k) {
        try {
            return Double.parseDouble(s(p, k).trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    private String randomString(int n, String alphabet) {
        String a = alphabet != null ? alphabet : "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder sb = new StringBuilder();
        for (int k = 0; k < n; k++) sb.append(a.charAt(random.nextInt(a.length())));
        return sb.toString();
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int k = 0; k < kv.length; k += 2) map.put((String) kv[k], kv[k + 1]);
        return map;
    }

    static Map<String, Object> ok(String info, Object data) {
        return m("status", 1, "info", info, "data", data);
    }

    static Map<String, Object> fail(String info) {
        return m("status", 0, "info", info);
    }

    static Map<String, Object> yes(String info) {
        return m("status", true, "info", info);
    }

    static Map<String, Object> no(String info) {
        return m("status", false, "info", info);
    }

    /** A tiny JSON writer: maps, lists, strings, numbers, booleans, null. */
    static void json(Object o, StringBuilder sb) {
        if (o == null) {
            sb.append("null");
        } else if (o instanceof String) {
            sb.append('"');
            for (char c : ((String) o).toCharArray()) {
                if (c == '"' || c == '\\') sb.append('\\').append(c);
                else if (c == '\n') sb.append("\\n");
                else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                else sb.append(c);
            }
            sb.append('"');
        } else if (o instanceof Double || o instanceof Float) {
            double v = ((Number) o).doubleValue();
            if (Double.isNaN(v) || Double.isInfinite(v)) sb.append(0);
            else if (v == Math.rint(v) && Math.abs(v) < 1e15) sb.append((long) v);
            else sb.append(v);
        } else if (o instanceof Number || o instanceof Boolean) {
            sb.append(o);
        } else if (o instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                if (!first) sb.append(',');
                first = false;
                json(String.valueOf(e.getKey()), sb);
                sb.append(':');
                json(e.getValue(), sb);
            }
            sb.append('}');
        } else if (o instanceof Collection) {
            sb.append('[');
            boolean first = true;
            for (Object x : (Collection<?>) o) {
                if (!first) sb.append(',');
                first = false;
                json(x, sb);
            }
            sb.append(']');
        } else {
            json(String.valueOf(o), sb);
        }
    }
}
