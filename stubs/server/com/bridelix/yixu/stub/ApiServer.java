// API 服务的替身（stand-in）：在本机内存里模拟易续的 /api/*.php 接口，供开发和测试用，不是真正的服务端。
// 启动（在项目根目录）：java stubs/server/com/bridelix/yixu/stub/ApiServer.java [端口]   默认端口 1733
// 然后让 App 指向它：-Dyixu.server=127.0.0.1:端口
package com.bridelix.yixu.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.imageio.ImageIO;

public class ApiServer {

    // 一个账户
    private static class Account {
        String password;
        String acctName;
        String balance = "10.00";
        String expiry;
    }

    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final Map<String, String> tasks = new ConcurrentHashMap<>(); // 主叫 -> 被叫（进行中的回拨任务）
    private int registered = 0;
    private final HttpServer http;

    private ApiServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    // 启动替身；port 为 0 时用任意空闲端口
    public static ApiServer start(int port) throws IOException {
        return new ApiServer(port);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    // 主叫当前回拨任务的被叫号码，没有则为 null
    public String callee(String caller) {
        return caller == null ? null : tasks.get(caller);
    }

    public synchronized void setBalance(String regnum, String val) {
        Account a = accounts.get(regnum);
        if (a == null) {
            throw new IllegalArgumentException("没有这个账户：" + regnum);
        }
        a.balance = new BigDecimal(val.trim()).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    // 账户密码，未知账户为 null
    public String password(String regnum) {
        Account a = regnum == null ? null : accounts.get(regnum);
        return a == null ? null : a.password;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 1733;
        ApiServer s = start(port);
        System.out.println("易续 API 替身在 http://127.0.0.1:" + s.port() + "/ 监听（App 用 -Dyixu.server=127.0.0.1:" + s.port() + "）");
    }

    // ---- 请求分发 ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host == null || host.isEmpty()) {
                host = "127.0.0.1:" + port();
            }
            if (path.startsWith("/api/")) {
                Map<String, String> q = query(ex.getRequestURI().getRawQuery());
                Map<String, String> r = api(path, q, host);
                if (r == null) {
                    send(ex, 404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "text/xml; charset=UTF-8", xml(r).getBytes(StandardCharsets.UTF_8));
                }
            } else if (path.startsWith("/img/") && path.endsWith(".png")) {
                send(ex, 200, "image/png", png(path.substring(5)));
            } else if (path.startsWith("/web/") || path.equals("/download.php") || path.equals("/astgo2015/index.php")) {
                String html = "<html><body><h3>" + esc(path) + "</h3></body></html>";
                send(ex, 200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    private synchronized Map<String, String> api(String path, Map<String, String> q, String host) {
        Map<String, String> r = new LinkedHashMap<>();
        String regnum = q.getOrDefault("regnum", "");
        Account a = accounts.get(regnum);
        switch (path) {
            case "/api/userregister.php": {
                String pwd = q.getOrDefault("regpwd", "");
                if (regnum.isEmpty() || pwd.isEmpty()) {
                    return ret(r, 2);
                }
                if (a != null) {
                    return ret(r, 1);
                }
                a = new Account();
                a.password = pwd;
                a.acctName = String.valueOf(80000 + (++registered));
                a.expiry = LocalDate.now().plusDays(365).toString();
                accounts.put(regnum, a);
                return ret(r, 0);
            }
            case "/api/userlogin.php": {
                if (a == null) {
                    return ret(r, 1);
                }
                if (!a.password.equals(q.getOrDefault("regpwd", ""))) {
                    return ret(r, 2);
                }
                String base = "http://" + host;
                ret(r, 0);
                r.put("AcctName", a.acctName);
                r.put("BindTel", regnum);
                r.put("HomePage", "我在用易续网络电话，打电话省钱又清晰，下载地址：" + base + "/download.php");
                r.put("imageurl", base + "/img/call_bg.png");
                r.put("linkurl", base + "/web/call.php");
                for (int i = 1; i <= 5; i++) {
                    r.put("gallery_imageurl" + i, i <= 3 ? base + "/img/banner" + i + ".png" : "");
                    r.put("gallery_linkurl" + i, i <= 3 ? base + "/web/banner" + i + ".php" : "");
                }
                r.put("newffers_caption", "最新优惠");
                r.put("Newffers", base + "/web/newffers.php");
                r.put("service_caption", "专属客服");
                r.put("service", base + "/web/service.php?tel=[tel]");
                r.put("gotowap_caption", "手机站登录");
                r.put("gotowap", base + "/web/wap.php?tel=[tel]");
                r.put("help_caption", "使用帮助");
                r.put("help", base + "/web/help.php");
                return r;
            }
            case "/api/getpwdsms.php": {
                if (a == null) {
                    return ret(r, 1);
                }
                System.out.println("[短信] 发往 " + regnum + "：您的密码是 " + a.password);
                return ret(r, 0);
            }
            case "/api/queryaccount.php": {
                if (a == null) {
                    return ret(r, 1);
                }
                // 每分钟 0.10 元
                BigDecimal minutes = new BigDecimal(a.balance).divide(new BigDecimal("0.10"), 0, RoundingMode.DOWN);
                ret(r, 0);
                r.put("Val", a.balance);
                r.put("TimeLong", minutes.max(BigDecimal.ZERO).toPlainString());
                r.put("Date", a.expiry);
                return r;
            }
            case "/api/editpassword.php": {
                if (a == null) {
                    return ret(r, 2);
                }
                if (!a.password.equals(q.getOrDefault("oldpwd", ""))) {
                    return ret(r, 1);
                }
                String np = q.getOrDefault("newpwd", "");
                if (np.isEmpty()) {
                    return ret(r, 2);
                }
                a.password = np;
                return ret(r, 0);
            }
            case "/api/subcalltask.php": {
                String caller = q.getOrDefault("caller", "");
                String called = q.getOrDefault("called", "");
                Account c = accounts.get(caller);
                // 被叫须是完整号码：至少 7 位数字
                if (c == null || !called.matches("\\d{7,}")) {
                    return ret(r, 1);
                }
                if (new BigDecimal(c.balance).signum() <= 0) {
                    return ret(r, 5);
                }
                tasks.put(caller, called);
                System.out.println("[回拨] 先呼叫 " + caller + "，接通后转接 " + called);
                return ret(r, 0);
            }
            case "/api/hangup.php": {
                if (a == null || !a.password.equals(q.getOrDefault("regpwd", ""))) {
                    return ret(r, 1);
                }
                if (tasks.remove(regnum) == null) {
                    return ret(r, 1);
                }
                System.out.println("[挂断] " + regnum);
                return ret(r, 0);
            }
            default:
                return null;
        }
    }

    // ---- 小工具 ----

    private static Map<String, String> ret(Map<String, String> r, int code) {
        r.put("Ret", String.valueOf(code));
        return r;
    }

    // 解析查询串；空值和 "null" 都当作空串
    private static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return m;
        }
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            String k = decode(i < 0 ? pair : pair.substring(0, i));
            String v = i < 0 ? "" : decode(pair.substring(i + 1));
            m.put(k, v.equals("null") ? "" : v);
        }
        return m;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s; // 编码不合法时原样保留
        }
    }

    private static String xml(Map<String, String> r) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><root>");
        for (Map.Entry<String, String> e : r.entrySet()) {
            sb.append('<').append(e.getKey()).append('>').append(esc(e.getValue()))
                    .append("</").append(e.getKey()).append('>');
        }
        return sb.append("</root>").toString();
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    // 纯色小图，颜色由文件名决定
    private static byte[] png(String name) throws IOException {
        BufferedImage img = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
        Color c = new Color(name.hashCode() & 0xFFFFFF);
        for (int y = 0; y < 32; y++) {
            for (int x = 0; x < 64; x++) {
                img.setRGB(x, y, c.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
