/*
 * Stand-in for the evaluation server, which cannot be had here: a small JDK HttpServer that serves,
 * under /kindergarten/, every address the app's Constant names, doing the work from its data folder
 * (stubs/data). It checks accounts and tickets, builds each zip when asked, Base64-encodes the
 * question and formula texts it keeps as plain text, and stores uploaded answers for the next
 * process info.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class EvaluationServer {
    private static final String ROOT = "/kindergarten/";
    private static EvaluationServer local;

    private final HttpServer http;
    private final Path data;
    private final Set<String> tickets = ConcurrentHashMap.newKeySet();

    public EvaluationServer(int port, Path data) throws IOException {
        this.data = data;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext(ROOT, this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
    }

    /** Serves a data folder: java server.EvaluationServer [port] [data folder]. */
    public static void main(String[] args) throws IOException {
        EvaluationServer server = new EvaluationServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                Paths.get(args.length > 1 ? args[1] : "stubs/data"));
        server.http.start();
        System.out.println("evaluation server stand-in: " + server.address());
    }

    /**
     * The stand-in of this JVM, on a free port of 127.0.0.1, with the app's kindergarten.server
     * setting pointed at it; each call gives it a fresh copy of stubs/data and forgets its tickets.
     */
    public static synchronized EvaluationServer local() throws IOException {
        if (local == null) {
            local = new EvaluationServer(0, Files.createTempDirectory("kindergarten-server"));
            local.http.start();
            System.setProperty("kindergarten.server", local.address());
        }
        FileUtils.cleanDirectory(local.data.toFile());
        FileUtils.copyDirectory(new File("stubs/data"), local.data.toFile());
        local.tickets.clear();
        return local;
    }

    public String address() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + ROOT;
    }

    public Path data() {
        return data;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(ROOT.length());
            Map<String, byte[]> params = params(exchange);
            String ticket = text(params.get("ticketid"));
            if (path.equals("evaluation/app/login.do")) {
                reply(exchange, 200, login(text(params.get("account")), text(params.get("password"))));
            } else if (path.equals("evaluation/app/loginout.do")) {
                tickets.remove(ticket);
                reply(exchange, 200, result("1", ""));
            } else if (path.equals("version.xml")) {
                reply(exchange, 200, read("version.xml").replace("${server}", address()));
            } else if (path.equals("kindergarten.apk")) {
                reply(exchange, 200, Files.readAllBytes(data.resolve(path)));
            } else if (!tickets.contains(ticket)) {
                reply(exchange, 403, "invalid ticket");
            } else if (path.equals("evaluation/app/getprocessinfo.do")) {
                reply(exchange, 200, read("process.json"));
            } else if (path.equals("evaluation/app/downloadhelpdoc.do")) {
                reply(exchange, 200, zip(folder("helpdoc")));
            } else if (path.equals("evaluation/app/downloadlevelcontent.do")) {
                reply(exchange, 200, zip(Map.of("level.xml", Files.readAllBytes(data.resolve("level.xml")))));
            } else if (path.equals("evaluation/app/downloadpapercontent.do")) {
                reply(exchange, 200, zip(Map.of("paper.xml", encoded("paper.xml", "content", "description", "contenttip"))));
            } else if (path.equals("evaluation/app/downloadattachmentcontent.do")) {
                reply(exchange, 200, zip(folder("attachment")));
            } else if (path.equals("evaluation/app/downloadformulacontent.do")) {
                reply(exchange, 200, zip(Map.of("formula.xml", encoded("formula.xml", "expression"))));
            } else if (path.equals("evaluation/app/uploadevaluatedata.do")) {
                storeAnswers(params.get("file"));
                reply(exchange, 200, result("1", "上传成功"));
            } else {
                reply(exchange, 404, "not found");
            }
        } catch (Exception e) {
            reply(exchange, 500, e.toString());
        }
    }

    private String login(String account, String password) throws IOException {
        Properties accounts = new Properties();
        try (Reader reader = Files.newBufferedReader(data.resolve("accounts.properties"))) {
            accounts.load(reader);
        }
        if (account.isEmpty() || !password.equals(accounts.getProperty(account))) {
            return result("0", "账号或密码错误");
        }
        String ticket = UUID.randomUUID().toString().replace("-", "");
        tickets.add(ticket);
        JsonObject info = JsonParser.parseString(read("login.json")).getAsJsonObject();
        info.addProperty("success", "1");
        info.addProperty("message", "");
        info.addProperty("ticketid", ticket);
        return info.toString();
    }

    /** Keeps the answers of content.zip's answer.txt as the evaluation's process info. */
    private void storeAnswers(byte[] contentZip) throws IOException {
        JsonArray answers = null;
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(contentZip))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                if (entry.getName().equals("answer.txt")) {
                    answers = JsonParser.parseString(new String(zip.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonArray();
                }
            }
        }
        if (answers == null) {
            throw new IOException("content.zip holds no answer.txt");
        }
        JsonArray processinfo = new JsonArray();
        for (JsonElement answer : answers) {
            JsonObject item = new JsonObject();
            for (String key : new String[]{"fkQuestionid", "answer", "attachmentpath"}) {
                item.add(key, answer.getAsJsonObject().get(key));
            }
            processinfo.add(item);
        }
        JsonObject process = JsonParser.parseString(read("process.json")).getAsJsonObject();
        process.add("processinfo", processinfo);
        Files.write(data.resolve("process.json"), process.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The data file with the text of the named elements, and of every content attribute, in Base64. */
    private byte[] encoded(String file, String... elements) throws Exception {
        Document document = new SAXReader().read(data.resolve(file).toFile());
        for (Element item : document.getRootElement().elements()) {
            for (String name : elements) {
                Element element = item.element(name);
                element.setText(base64(element.getText()));
            }
            Element options = item.element("options");
            for (Element option : options == null ? List.<Element>of() : options.elements("option")) {
                Attribute content = option.attribute("content");
                content.setValue(base64(content.getValue()));
            }
        }
        return document.asXML().getBytes(StandardCharsets.UTF_8);
    }

    private static String base64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    private Map<String, byte[]> folder(String name) throws IOException {
        Map<String, byte[]> files = new HashMap<>();
        for (File file : data.resolve(name).toFile().listFiles()) {
            files.put(file.getName(), Files.readAllBytes(file.toPath()));
        }
        return files;
    }

    private static byte[] zip(Map<String, byte[]> files) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, byte[]> file : files.entrySet()) {
                zip.putNextEntry(new ZipEntry(file.getKey()));
                zip.write(file.getValue());
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /** The query's and the body's fields: url-encoded or multipart form data. */
    private static Map<String, byte[]> params(HttpExchange exchange) throws IOException {
        Map<String, byte[]> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (type.startsWith("multipart/form-data") && boundary.find()) {
            // ISO-8859-1 keeps every byte as one char, so file parts come back unchanged
            String text = new String(body, StandardCharsets.ISO_8859_1);
            Pattern name = Pattern.compile("name=\"([^\"]*)\"");
            for (String part : text.split(Pattern.quote("--" + boundary.group(1)))) {
                int split = part.indexOf("\r\n\r\n");
                Matcher field = name.matcher(part.substring(0, Math.max(split, 0)));
                if (split >= 0 && field.find()) {
                    params.put(field.group(1), part.substring(split + 4, part.length() - 2)
                            .getBytes(StandardCharsets.ISO_8859_1));
                }
            }
        } else {
            query = (query == null ? "" : query + "&") + new String(body, StandardCharsets.UTF_8);
        }
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8).getBytes(StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static String text(byte[] value) {
        return value == null ? "" : new String(value, StandardCharsets.UTF_8);
    }

    private String read(String file) throws IOException {
        return new String(Files.readAllBytes(data.resolve(file)), StandardCharsets.UTF_8);
    }

    private static String result(String success, String message) {
        JsonObject result = new JsonObject();
        result.addProperty("success", success);
        result.addProperty("message", message);
        return new Gson().toJson(result);
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        reply(exchange, status, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
