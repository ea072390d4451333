// Stand-in for the maker's web service (SOAP, http://webservice.example/FooBooWallService.asmx),
// upload server (https://uploads.example/*.aspx) and image server (http://i.media.example/), as
// ../shared/PROTOCOL.md describes them. It answers HTTP on 127.0.0.1:80 and HTTPS on
// 127.0.0.1:443 for all three hosts and works on the data the app sends (kept in a Store).
// System properties: standin.keystore (PKCS12, password changeit), standin.data (fixed tables).
package de.jaldezo.standin;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

public class StandInServer {

    static final String NAMESPACE = "http://webservice.example/";
    static final Pattern IMAGE_PATH = Pattern.compile("/(u?)(\\d+)/[^/]+/i\\.jpg");

    private final Store store;
    private HttpServer http;
    private HttpsServer https;
    private ExecutorService executor;

    private StandInServer(Store store) {
        this.store = store;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Stand-in server: http://127.0.0.1:80, https://127.0.0.1:443");
        Thread.currentThread().join();
    }

    public static StandInServer start() throws Exception {
        Properties data = new Properties();
        InputStream in = new FileInputStream(System.getProperty("standin.data", "stubs/standin-data.properties"));
        try {
            data.load(new InputStreamReader(in, "UTF-8"));
        } finally {
            in.close();
        }
        StandInServer s = new StandInServer(new Store(data));

        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        String keyStore = System.getProperty("standin.keystore");
        if (keyStore == null) {
            throw new IllegalStateException("system property standin.keystore is not set");
        }
        in = new FileInputStream(keyStore);
        try {
            keys.load(in, password);
        } finally {
            in.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);

        s.executor = Executors.newCachedThreadPool();
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        s.https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        s.https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer server : new HttpServer[] { s.http, s.https }) {
            server.createContext("/FooBooWallService.asmx", s.new SoapHandler());
            server.createContext("/JaldezoPostUpload.aspx", s.new UploadHandler(false));
            server.createContext("/ProfilePictureUpload.aspx", s.new UploadHandler(true));
            server.createContext("/", s.new ImageHandler());
            server.setExecutor(s.executor);
            server.start();
        }
        return s;
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
        executor.shutdownNow();
    }

    public Store store() {
        return store;
    }

    // ---- SOAP

    /** A refused call, answered as a SOAP Fault. */
    static class Fault extends Exception {
        Fault(String message) {
            super(message);
        }
    }

    /** One DataSet row: element name and its columns. */
    static class Row extends LinkedHashMap<String, String> {
        final String name;

        Row(String name) {
            this.name = name;
        }

        Row(String name, Map<String, String> columns) {
            super(columns);
            this.name = name;
        }

        Row with(String column, Object value) {
            put(column, String.valueOf(value));
            return this;
        }
    }

    class SoapHandler implements HttpHandler {
        public void handle(HttpExchange ex) throws IOException {
            String answer;
            int code = 200;
            try {
                // A GET gets a SOAP fault here, whereas an ASP.NET .asmx endpoint answers GET with
                // an HTML help page.
                if (!"POST".equals(ex.getRequestMethod())) {
                    throw new Fault("POST expected");
                }
                Element method;
                try {
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    factory.setNamespaceAware(true);
                    Element envelope = factory.newDocumentBuilder().parse(ex.getRequestBody()).getDocumentElement();
                    // The method is taken from the first element inside Body. The SOAPAction
                    // header, which ASP.NET web services route on by default, is not read.
                    method = child(child(envelope, "Body"), null);
                } catch (Exception e) {
                    throw new Fault("invalid request: " + e.getMessage());
                }
                if (method == null) {
                    throw new Fault("no method in request");
                }
                Map<String, String> params = new HashMap<String, String>();
                for (Node n = method.getFirstChild(); n != null; n = n.getNextSibling()) {
                    if (n instanceof Element) {
                        params.put(n.getLocalName(), n.getTextContent());
                    }
                }
                Headers h = ex.getRequestHeaders();
                Store.User caller = store.caller(h.getFirst("ucUser"), h.getFirst("ucToken"));
                List<Row> rows = call(method.getLocalName(), params, caller);
                answer = dataSetAnswer(method.getLocalName(), rows);
            } catch (Fault f) {
                code = 500;
                answer = faultAnswer(f.getMessage());
            } catch (RuntimeException e) {
                code = 500;
                answer = faultAnswer(e.toString());
            }
            send(ex, code, "text/xml; charset=utf-8", answer.getBytes("UTF-8"));
        }
    }

    /** The rows of the method's DataSet; null for a diffgram without NewDataSet. */
    List<Row> call(String method, Map<String, String> p, Store.User caller) throws Fault {
        List<Row> rows = new ArrayList<Row>();
        if ("fbwLoadPosts".equals(method)) {
            page(rows, store.topLevelPosts(toInt(p.get("userID"))), p, caller);
        } else if ("fbwLoadPostComments".equals(method)) {
            page(rows, store.childrenNewestFirst(toInt(p.get("parentPostID")), Store.TYPE_COMMENT), p, caller);
        } else if ("fbwLoadImagePostsAndTop5CommentsWithLikeAndFollow".equals(method)) {
            Store.Post post = store.post(toInt(p.get("parentPostID")));
            if (post != null) {
                rows.add(new Row("Table", store.postRow(post, caller)));
                addPosts(rows, store.childrenNewestFirst(post.id, Store.TYPE_IMAGE), caller);
                List<Store.Post> comments = store.childrenNewestFirst(post.id, Store.TYPE_COMMENT);
                addPosts(rows, comments.subList(0, Math.min(5, comments.size())), caller);
            }
        } else if ("fbwLoadImagePostsFromPost".equals(method)) {
            addPosts(rows, store.childrenNewestFirst(toInt(p.get("parentPostID")), Store.TYPE_IMAGE), caller);
        } else if ("fbwInsertLike".equals(method)) {
            rows.add(new Row("success").with("result", store.like(login(caller), toInt(p.get("PostID")))));
        } else if ("fbwInsertReporting".equals(method)) {
            rows.add(new Row("success").with("result", store.report(login(caller), toInt(p.get("PostID")))));
        } else if ("fbwInsertFollow".equals(method)) {
            rows.add(new Row("success").with("result", store.follow(login(caller), toInt(p.get("followedUserID")))));
        } else if ("fbwDeleteFollow".equals(method)) {
            rows.add(new Row("success").with("result", store.unfollow(login(caller), toInt(p.get("followedUserID")))));
        } else if ("fbwCheckFollow".equals(method)) {
            int following = toInt(p.get("followingUserID"));
            if (following == 0 && caller != null) {
                following = caller.id;
            }
            rows.add(new Row("isFollowing").with("result", store.isFollowing(following, toInt(p.get("followedUserID")))));
        } else if ("fbwLoadFollower".equals(method)) {
            for (Store.User u : store.followList(toInt(p.get("userID")), "true".equalsIgnoreCase(p.get("loadFollowersNotFollowing")))) {
                rows.add(new Row("Table").with("User_ID", u.id).with("Nick", u.nick).with("UserPostsCount", store.postsCount(u.id)));
            }
        } else if ("fbwLoadNotificationTypesByClientType".equals(method)) {
            // the same types for every clientTypeID; the settings are the caller's
            Set<Integer> disabled = store.disabledNotificationTypes(login(caller));
            for (Map.Entry<Integer, String> type : store.notificationTypes.entrySet()) {
                rows.add(new Row("Table").with("ID", type.getKey()).with("Name", type.getValue())
                        .with("DisabledByUser", disabled.contains(type.getKey())));
            }
        } else if ("fbwInsertNotificationTypeDisabledByUser".equals(method)) {
            rows.add(new Row("success").with("result", store.setNotificationDisabled(login(caller),
                    toInt(p.get("notificationTypeID")), "true".equalsIgnoreCase(p.get("disabledByUser")))));
        } else if ("LoadJaldezoAppUpdateData".equals(method)) {
            for (Map.Entry<Integer, String> notice : store.updateNotices.entrySet()) {
                rows.add(new Row("Table").with("VersionID", notice.getKey()).with("AlertTxt", notice.getValue()));
            }
            if (rows.isEmpty()) {
                return null;
            }
        } else if ("CreateLogin".equals(method)) {
            Store.User u = store.login(text(p.get("userName")), p.get("password"));
            rows.add(u == null ? new Row("CreateLoginResult") : new Row("CreateLoginResult").with("userId", u.id)
                    .with("token", u.token).with("nick", u.nick).with("image", "http://i.media.example/u" + u.id + "/0/i.jpg"));
        } else if ("CreateCommunityUser".equals(method)) {
            String[] user = store.createUser(text(p.get("nick")), p.get("passwort"));
            rows.add(user == null ? new Row("CreateCommunityUserResult") : new Row("CreateCommunityUserResult")
                    .with("userId", user[0]).with("nick", text(p.get("nick")).trim()).with("token", user[1]));
        } else if ("CheckCommunityUserExists".equals(method)) {
            rows.add(new Row("UserExistsResult").with("UserExists", store.nickExists(text(p.get("nick")))));
        } else if ("fbwCreateFacebookUser".equals(method)) {
            String facebookId = text(p.get("fBUserID")).trim();
            if (facebookId.length() == 0) {
                rows.add(new Row("CreateFacebookUserResult"));
            } else {
                String name = text(p.get("name")).trim();
                if (name.length() < 2) {
                    name = (text(p.get("firstName")) + " " + text(p.get("lastName"))).trim();
                }
                if (name.length() < 2) {
                    name = text(p.get("userName")).trim();
                }
                Store.User u = store.facebookUser(facebookId, name);
                rows.add(new Row("CreateFacebookUserResult").with("userId", u.id).with("token", u.token).with("nick", u.nick));
            }
        } else {
            throw new Fault("unknown method " + method);
        }
        return rows;
    }

    /** Row 0 CompleteResultCount, then page pageIndex of pageSize posts. */
    private void page(List<Row> rows, List<Store.Post> posts, Map<String, String> p, Store.User caller) {
        int size = Math.max(0, toInt(p.get("pageSize")));
        int from = Math.min(posts.size(), Math.max(0, toInt(p.get("pageIndex"))) * size);
        rows.add(new Row("Table").with("CompleteResultCount", posts.size()));
        addPosts(rows, posts.subList(from, Math.min(posts.size(), from + size)), caller);
    }

    private void addPosts(List<Row> rows, List<Store.Post> posts, Store.User caller) {
        for (Store.Post post : posts) {
            rows.add(new Row("Table", store.postRow(post, caller)));
        }
    }

    private static int login(Store.User caller) throws Fault {
        if (caller == null) {
            throw new Fault("login required");
        }
        return caller.id;
    }

    /**
     * The .NET DataSet answer: result element holding the schema, then the diffgram with
     * NewDataSet (left out when rows is null). Empty columns are left out, as .NET leaves out NULL.
     */
    static String dataSetAnswer(String method, List<Row> rows) {
        StringBuilder sb = new StringBuilder(envelopeStart());
        sb.append('<').append(method).append("Response xmlns=\"").append(NAMESPACE).append("\"><")
                .append(method).append("Result>");

        // schema: each row element with the columns it has
        Map<String, Set<String>> tables = new LinkedHashMap<String, Set<String>>();
        for (Row row : rows == null ? new ArrayList<Row>() : rows) {
            if (!tables.containsKey(row.name)) {
                tables.put(row.name, new LinkedHashSet<String>());
            }
            tables.get(row.name).addAll(row.keySet());
        }
        sb.append("<xs:schema id=\"NewDataSet\" xmlns=\"\" xmlns:xs=\"http://www.w3.org/2001/XMLSchema\"")
                .append(" xmlns:msdata=\"urn:schemas-microsoft-com:xml-msdata\">")
                .append("<xs:element name=\"NewDataSet\" msdata:IsDataSet=\"true\" msdata:UseCurrentLocale=\"true\">")
                .append("<xs:complexType><xs:choice minOccurs=\"0\" maxOccurs=\"unbounded\">");
        for (Map.Entry<String, Set<String>> table : tables.entrySet()) {
            sb.append("<xs:element name=\"").append(table.getKey()).append("\"><xs:complexType><xs:sequence>");
            for (String column : table.getValue()) {
                sb.append("<xs:element name=\"").append(column).append("\" type=\"xs:string\" minOccurs=\"0\" />");
            }
            sb.append("</xs:sequence></xs:complexType></xs:element>");
        }
        sb.append("</xs:choice></xs:complexType></xs:element></xs:schema>");

        sb.append("<diffgr:diffgram xmlns:msdata=\"urn:schemas-microsoft-com:xml-msdata\"")
                .append(" xmlns:diffgr=\"urn:schemas-microsoft-com:xml-diffgram-v1\">");
        if (rows != null) {
            sb.append("<NewDataSet xmlns=\"\">");
            for (int i = 0; i < rows.size(); i++) {
                Row row = rows.get(i);
                sb.append('<').append(row.name).append(" diffgr:id=\"").append(row.name).append(i + 1)
                        .append("\" msdata:rowOrder=\"").append(i).append("\">");
                for (Map.Entry<String, String> column : row.entrySet()) {
                    if (column.getValue() != null && column.getValue().length() > 0) {
                        sb.append('<').append(column.getKey()).append('>').append(escape(column.getValue()))
                                .append("</").append(column.getKey()).append('>');
                    }
                }
                sb.append("</").append(row.name).append('>');
            }
            sb.append("</NewDataSet>");
        }
        sb.append("</diffgr:diffgram>");
        sb.append("</").append(method).append("Result></").append(method).append("Response>");
        return sb.append(envelopeEnd()).toString();
    }

    /**
     * Every fault gets faultcode soap:Client here, including a RuntimeException thrown by a call.
     * ASP.NET web services report an exception thrown inside the web method as soap:Server.
     */
    static String faultAnswer(String message) {
        return envelopeStart() + "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>"
                + escape(message) + "</faultstring><detail /></soap:Fault>" + envelopeEnd();
    }

    private static String envelopeStart() {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope"
                + " xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
                + " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>";
    }

    private static String envelopeEnd() {
        return "</soap:Body></soap:Envelope>";
    }

    // ---- uploads

    class UploadHandler implements HttpHandler {
        private final boolean profilePicture;

        UploadHandler(boolean profilePicture) {
            this.profilePicture = profilePicture;
        }

        public void handle(HttpExchange ex) throws IOException {
            if (!"POST".equals(ex.getRequestMethod())) {
                sendText(ex, 405, "POST expected");
                return;
            }
            Headers h = ex.getRequestHeaders();
            Store.User caller = store.caller(h.getFirst("ucUser"), h.getFirst("ucToken"));
            if (caller == null) {
                sendText(ex, 403, "login required");
                return;
            }
            Map<String, String> fields = new HashMap<String, String>();
            List<byte[]> images = new ArrayList<byte[]>();
            if (!readMultipart(ex, fields, images)) {
                sendText(ex, 400, "multipart/form-data expected");
                return;
            }

            if (profilePicture) {
                if (images.isEmpty()) {
                    sendText(ex, 400, "no picture");
                    return;
                }
                store.setProfilePicture(caller.id, images.get(0));
                sendText(ex, 200, "success");
                return;
            }

            String text = text(fields.get("postContentText"));
            int category = toInt(fields.get("postCategoryID"));
            int editPostId = toInt(fields.get("editPostID"));
            if (editPostId != 0) {
                if (!store.editPost(caller.id, editPostId, text, category, images)) {
                    sendText(ex, 403, "post " + editPostId + " cannot be edited by this user");
                    return;
                }
                sendText(ex, 200, "success:" + editPostId);
            } else {
                int postId = store.createPost(caller.id, text, category, toInt(fields.get("parentPostID")), images);
                if (postId == 0) {
                    sendText(ex, 404, "parent post not found");
                    return;
                }
                sendText(ex, 200, "success:" + postId);
            }
        }
    }

    /** Fields into fields, file parts (in their order) into files; false when not multipart. */
    static boolean readMultipart(HttpExchange ex, Map<String, String> fields, List<byte[]> files) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0 || !type.startsWith("multipart/form-data")) {
            return false;
        }
        String boundary = type.substring(b + 9).split(";")[0].trim().replace("\"", "");
        byte[] body = readAll(ex.getRequestBody());
        byte[] data = new byte[body.length + 2];
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);
        byte[] delimiter = ("\r\n--" + boundary).getBytes("ISO-8859-1");
        byte[] headerEnd = "\r\n\r\n".getBytes("ISO-8859-1");

        int pos = indexOf(data, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 >= data.length || (data[start] == '-' && data[start + 1] == '-')) {
                break;
            }
            int headersEnd = indexOf(data, headerEnd, start);
            int next = indexOf(data, delimiter, headersEnd < 0 ? start : headersEnd);
            if (headersEnd < 0 || next < 0) {
                return false;
            }
            String headers = new String(data, start, headersEnd - start, "UTF-8");
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            int contentStart = headersEnd + headerEnd.length;
            if (fileName != null) {
                byte[] content = new byte[next - contentStart];
                System.arraycopy(data, contentStart, content, 0, content.length);
                files.add(content);
            } else if (name != null) {
                fields.put(name, new String(data, contentStart, next - contentStart, "UTF-8"));
            }
            pos = next;
        }
        return true;
    }

    private static String attribute(String headers, String attribute) {
        Matcher m = Pattern.compile("[; ]" + attribute + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---- images

    class ImageHandler implements HttpHandler {
        public void handle(HttpExchange ex) throws IOException {
            ex.getRequestBody().close();
            Matcher m = IMAGE_PATH.matcher(ex.getRequestURI().getPath());
            byte[] image = null;
            if (m.matches()) {
                image = m.group(1).length() > 0 ? store.profilePicture(toInt(m.group(2)))
                        : store.media(Long.parseLong(m.group(2)));
            }
            if (image == null) {
                sendText(ex, 404, "not found");
            } else {
                send(ex, 200, "image/jpeg", image);
            }
        }
    }

    // ---- helpers

    private static Element child(Element parent, String localName) {
        for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) {
                return (Element) n;
            }
        }
        return null;
    }

    static void sendText(HttpExchange ex, int code, String text) throws IOException {
        send(ex, code, "text/plain; charset=utf-8", text.getBytes("UTF-8"));
    }

    static void send(HttpExchange ex, int code, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        in.close();
        return bos.toByteArray();
    }

    private static int toInt(String s) {
        return Store.toInt(s);
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
