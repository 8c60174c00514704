package bookserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

/**
 * Stands in for the book server behind http://203.0.113.10/api/v1/..., which can't be had. It answers
 * every call of the app's tasks from books.json beside it, computing each answer (filter, search, sort,
 * page), and serves a solid-colour placeholder PNG for each image URL and a bare page for other URLs.
 * It listens on 127.0.0.1 as the HTTP proxy that http.proxyHost/http.proxyPort name, so the requests
 * come with absolute URIs. Paged calls count pageID from 1 (0 reads as 1); past the last page the
 * answer leaves its array out.
 */
public class BookServer {

    public static final String HOST = "http://203.0.113.10";
    /** news/new hands out at most this many news after lastid, oldest first. */
    public static final int NEWS_PER_ANSWER = 4;

    private final HttpServer mServer;
    private final ExecutorService mExecutor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "bookserver");
        t.setDaemon(true);
        return t;
    });
    private final JsonObject mData;
    private final Map<Integer, JsonObject> mBooks = new LinkedHashMap<>();
    private final List<String> mRequests = new CopyOnWriteArrayList<>();

    private BookServer(int port) throws IOException {
        mData = JsonParser.parseReader(new InputStreamReader(
                BookServer.class.getResourceAsStream("books.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : mData.getAsJsonArray("books")) {
            JsonObject book = e.getAsJsonObject();
            int id = book.get("id").getAsInt();
            book.addProperty("bookimage", HOST + "/img/book300_" + id + ".png");
            book.addProperty("firsturl", HOST + "/read/" + id + "/1");
            mBooks.put(id, book);
        }
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", this::handle);
        mServer.setExecutor(mExecutor);
        mServer.start();
    }

    /** Starts the server on 127.0.0.1 at the port (0: a free one). */
    public static BookServer start(int port) throws IOException {
        return new BookServer(port);
    }

    /** Points this JVM's HTTP at the server (http.proxyHost/http.proxyPort). */
    public BookServer proxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        return this;
    }

    public int port() {
        return mServer.getAddress().getPort();
    }

    /** The URIs asked so far, as sent (absolute through the proxy), in order. */
    public List<String> requests() {
        return mRequests;
    }

    /** Stops answering: from now on the app's calls fail to connect. */
    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    private void handle(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        String path = uri.getPath();
        mRequests.add(uri.toString());
        byte[] body;
        String type;
        if (path.startsWith("/img/")) {
            body = png(path.substring(5));
            type = "image/png";
        } else if (path.startsWith("/api/v1/")) {
            JsonElement answer = answer(path.substring(8), query(uri.getRawQuery()));
            // An unknown call gives null, which is answered with 404 and no body rather than with
            // JSON.
            body = answer == null ? null : new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
            type = "application/json; charset=utf-8";
        } else {
            body = ("<html><head><meta charset=\"utf-8\"></head><body><p>" + path + "</p></body></html>")
                    .getBytes(StandardCharsets.UTF_8);
            type = "text/html; charset=utf-8";
        }
        if (body == null) {
            ex.sendResponseHeaders(404, -1);
        } else {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
        ex.close();
    }

    private JsonElement answer(String call, Map<String, String> q) {
        String key = q.getOrDefault("key", "");
        switch (call) {
        case "configs/config":
            return mData.get("config");
        case "configs/ad":
            return mData.get("ad");
        case "books/index": {
            JsonArray sections = new JsonArray();
            for (JsonElement e : mData.getAsJsonArray("sections")) {
                JsonObject section = new JsonObject();
                section.add("title", e.getAsJsonObject().get("title"));
                section.add("books", array(section(e.getAsJsonObject())));
                sections.add(section);
            }
            return sections;
        }
        case "books/categoryinfo": {
            JsonObject info = new JsonObject();
            for (String gender : new String[] {"male", "female"}) {
                Map<String, Integer> counts = new LinkedHashMap<>();
                for (JsonObject b : books(b -> gender.equals(str(b, "gender")))) {
                    counts.merge(str(b, "tag"), 1, Integer::sum);
                }
                JsonArray category = new JsonArray();
                counts.forEach((tag, number) -> {
                    JsonObject node = new JsonObject();
                    node.addProperty("tag", tag);
                    node.addProperty("number", number);
                    category.add(node);
                });
                JsonObject group = new JsonObject();
                group.add("category", category);
                info.add(gender, group);
            }
            return info;
        }
        case "books/category":
            return page("books", books(b -> str(b, "tag").equals(q.get("category"))), q);
        case "books/top":
            return page("books", top(q.getOrDefault("topType", "")), q);
        case "books/bookdetail": {
            JsonObject book = mBooks.get(num(q.get("bookid"), -1));
            JsonObject detail = new JsonObject();
            if (book != null) {
                List<JsonObject> one = new ArrayList<>();
                one.add(book);
                detail.add("detail", list("books", one));
                detail.add("guess", list("books", guess(book)));
            }
            return detail;
        }
        case "books/guess":
            return list("books", guess(mBooks.get(num(q.get("bookid"), -1))));
        case "books/search":
            return page("books", books(b -> str(b, "bookname").contains(key) || str(b, "author").contains(key)), q);
        case "books/searchexact":
            return list("books", books(b -> str(b, "bookname").equals(key)));
        case "news/new": {
            int lastid = num(q.get("lastid"), 0);
            List<JsonObject> news = new ArrayList<>();
            for (JsonElement e : mData.getAsJsonArray("news")) {
                JsonObject n = e.getAsJsonObject();
                // Keeps the first NEWS_PER_ANSWER entries, in books.json order, whose id is above
                // lastid; no sort by id is done here.
                if (n.get("id").getAsInt() > lastid && news.size() < NEWS_PER_ANSWER) {
                    news.add(news(n));
                }
            }
            return list("news", news);
        }
        case "news/detail": {
            List<JsonObject> entries = new ArrayList<>();
            for (JsonElement e : mData.getAsJsonArray("news")) {
                if (str(e.getAsJsonObject(), "guid").equals(q.get("guid"))) {
                    for (JsonElement entry : e.getAsJsonObject().getAsJsonArray("entries")) {
                        JsonObject book = mBooks.get(entry.getAsJsonObject().get("book").getAsInt());
                        JsonObject item = new JsonObject();
                        item.addProperty("order", entries.size() + 1);
                        item.add("img", book.get("bookimage"));
                        item.add("name", book.get("bookname"));
                        item.add("author", book.get("author"));
                        item.add("comment", entry.getAsJsonObject().get("comment"));
                        entries.add(item);
                    }
                }
            }
            return page("news", entries, q);
        }
        default:
            return null;
        }
    }

    /** A section title lists that section; 排行 all books, 完本 the finished, 男生/女生 by gender; by star. */
    private List<JsonObject> top(String type) {
        for (JsonElement e : mData.getAsJsonArray("sections")) {
            if (type.equals(str(e.getAsJsonObject(), "title"))) {
                return section(e.getAsJsonObject());
            }
        }
        Predicate<JsonObject> filter;
        switch (type) {
        case "排行":
            filter = b -> true;
            break;
        case "完本":
            filter = b -> "完本".equals(str(b, "state"));
            break;
        case "男生":
            filter = b -> "male".equals(str(b, "gender"));
            break;
        case "女生":
            filter = b -> "female".equals(str(b, "gender"));
            break;
        default:
            return new ArrayList<>();
        }
        return byStar(books(filter));
    }

    /** The other books for the same readers, the same tag first, then by star. */
    private List<JsonObject> guess(JsonObject book) {
        if (book == null) {
            return new ArrayList<>();
        }
        List<JsonObject> guess = byStar(books(b -> b != book && str(b, "gender").equals(str(book, "gender"))));
        // List.sort is stable, so each tag group keeps the star order from byStar.
        guess.sort(Comparator.comparing(b -> !str(b, "tag").equals(str(book, "tag"))));
        return guess;
    }

    private List<JsonObject> section(JsonObject section) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement id : section.getAsJsonArray("books")) {
            list.add(mBooks.get(id.getAsInt()));
        }
        return list;
    }

    private List<JsonObject> books(Predicate<JsonObject> filter) {
        return mBooks.values().stream().filter(filter).collect(Collectors.toList());
    }

    private static List<JsonObject> byStar(List<JsonObject> list) {
        // The star is negated so the highest comes first.
        list.sort(Comparator.comparing(b -> -Double.parseDouble(str(b, "star"))));
        return list;
    }

    /** A news item as news/new gives it: its thumbpic URLs are the covers of its first books. */
    private JsonObject news(JsonObject n) {
        JsonObject news = n.deepCopy();
        JsonArray entries = news.remove("entries").getAsJsonArray();
        int thumbs = news.remove("thumbs").getAsInt();
        JsonArray thumbpic = new JsonArray();
        for (int i = 0; i < thumbs && i < entries.size(); i++) {
            thumbpic.add(mBooks.get(entries.get(i).getAsJsonObject().get("book").getAsInt()).get("bookimage"));
        }
        news.add("thumbpic", thumbpic);
        news.addProperty("url", HOST + "/page/news/" + news.get("id").getAsInt());
        return news;
    }

    /** Page pageID (from 1) of queryNumber items (10 when absent). */
    private static JsonObject page(String name, List<JsonObject> all, Map<String, String> q) {
        int size = Math.max(num(q.get("queryNumber"), 10), 1);
        // Example: queryNumber 10 and pageID 3 give from 20, so items 20 to 29. A pageID of 0 or
        // below reads as page 1, and a queryNumber of 0 or below as 1.
        int from = (Math.max(num(q.get("pageID"), 1), 1) - 1) * size;
        // A page past the end gives an empty list, which list turns into {} with no array.
        return list(name, from < all.size() ? all.subList(from, Math.min(from + size, all.size())) : new ArrayList<>());
    }

    /** {name: [...]}, or {} when there is nothing to list. */
    private static JsonObject list(String name, List<JsonObject> items) {
        JsonObject o = new JsonObject();
        if (!items.isEmpty()) {
            o.add(name, array(items));
        }
        return o;
    }

    private static JsonArray array(List<JsonObject> items) {
        JsonArray array = new JsonArray();
        items.forEach(array::add);
        return array;
    }

    private static String str(JsonObject o, String name) {
        return o.has(name) ? o.get(name).getAsString() : "";
    }

    private static int num(String s, int otherwise) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** Query parameters, percent-decoded as UTF-8 (the tasks send them through URLEncoder). */
    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                // A pair with no '=' or with an empty name is dropped; a repeated name keeps its
                // last value.
                if (eq > 0) {
                    q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return q;
    }

    /** A solid-colour PNG, its colour from the name: 60x80 for covers, 180x300 for the ad. */
    private static byte[] png(String name) throws IOException {
        boolean ad = name.startsWith("ad");
        BufferedImage image = new BufferedImage(ad ? 180 : 60, ad ? 300 : 80, BufferedImage.TYPE_INT_RGB);
        // A name always gives the same colour, since only the low 8 bits of its hash set the hue.
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.45f, 0.85f);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
