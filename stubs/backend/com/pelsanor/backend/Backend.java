// A stand-in for the app's backend, which can't be had: the HTTP side of it.
package com.pelsanor.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelsanor.backend.Store.Account;
import com.pelsanor.backend.Store.Work;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves /api/Default/&lt;endpoint&gt; (see shared/backend-api.md), POST /api/Upload (multipart,
 * file part "file") and GET /Images/&lt;name&gt; (uploads first, then the seeded pictures), on any
 * Host. Start with {@code Backend.start(80)}; the seed file is the system property backend.seed,
 * else stubs/backend/seed.json.
 */
public final class Backend {
    private static final Gson GSON = new Gson();
    private final HttpServer server;
    private final ExecutorService pool;
    private final Store store;

    private Backend(HttpServer server, ExecutorService pool, Store store) {
        this.server = server;
        this.pool = pool;
        this.store = store;
    }

    public static Backend start(int port) throws IOException {
        Store store = new Store(new File(System.getProperty("backend.seed", "stubs/backend/seed.json")));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "backend-stand-in");
                t.setDaemon(true);
                return t;
            }
        });
        final Backend backend = new Backend(server, pool, store);
        server.setExecutor(pool);
        server.createContext("/", new com.sun.net.httpserver.HttpHandler() {
            public void handle(HttpExchange ex) throws IOException { backend.handle(ex); }
        });
        server.start();
        return backend;
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public Store store() { return store; }

    public int port() { return server.getAddress().getPort(); }

    /** Runs the stand-in by itself: java com.pelsanor.backend.Backend [port]. */
    public static void main(String[] args) throws Exception {
        Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 80);
        System.out.println("backend stand-in on port " + b.port());
        Thread.currentThread().join();
    }

    /** A client error: the request names nothing the store holds, or lacks a value. */
    static final class Refused extends RuntimeException {
        final int status;
        Refused(int status, String message) { super(message); this.status = status; }
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
            String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            Object answer;
            if (path.startsWith("/Images/") && method.equals("GET")) {
                String name = path.substring("/Images/".length());
                byte[] data = store.uploads.get(name);
                File file = new File(store.imagesDir, name);
                if (data == null && !name.contains("/") && file.isFile()) data = Files.readAllBytes(file.toPath());
                if (data == null) throw new Refused(404, "No picture " + name);
                answer = data;
                type = mime(name);
            } else if (path.equalsIgnoreCase("/api/Upload") && method.equals("POST")) {
                answer = upload(ex.getRequestHeaders().getFirst("Content-Type"), readAll(ex.getRequestBody()));
            } else if (path.regionMatches(true, 0, "/api/Default/", 0, 13)) {
                Map<String, String> q = query(ex.getRequestURI().getRawQuery());
                String body = method.equals("POST") ? new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8) : "";
                synchronized (store) {
                    answer = api(path.substring(13).toLowerCase(Locale.ROOT), q, body);
                }
            } else {
                throw new Refused(404, "Unknown endpoint " + path);
            }
            if (answer instanceof String) type = "text/plain; charset=utf-8";
            out = answer instanceof byte[] ? (byte[]) answer : answer.toString().getBytes(StandardCharsets.UTF_8);
        } catch (Refused e) {
            status = e.status;
            type = "text/plain; charset=utf-8";
            out = e.getMessage().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            status = 500;
            type = "text/plain; charset=utf-8";
            out = ("Error: " + e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    /** One endpoint under /api/Default/: a String answers as text, a JsonElement as JSON. */
    private Object api(String name, Map<String, String> q, String body) {
        if (name.equals("userlogin")) {
            Account a = store.accountByEmail(q.get("Email"));
            if (a == null || !a.Password.equals(q.get("Password"))) return "Invalid Email or Password";
            return obj("Type", a.Type, "Id", a.Id, "Paied", a.Paied, "Approved", a.Approved);
        } else if (name.equals("clientregister")) {
            if (store.accountByEmail(need(q, "Email")) != null) return "Email Exist";
            Account a = newAccount("Client", q.get("Email"), need(q, "Password"));
            a.Name = str(q, "Name"); a.Address = str(q, "Address"); a.Phone = str(q, "Phone");
            a.CountryId = str(q, "CountryId"); a.CityId = str(q, "CityId");
            a.Funding = str(q, "Funding"); a.Build = str(q, "Build");
            return a.Id;
        } else if (name.equals("companyregister")) {
            JsonObject b = json(body);
            if (store.accountByEmail(need(b, "Email")) != null) return obj("Type", "Email Exist", "Id", "");
            Account a = newAccount("Company", str(b, "Email", ""), need(b, "Password"));
            a.Name = str(b, "Name", ""); a.NameAr = str(b, "NameAr", ""); a.Phone = str(b, "Phone", "");
            a.CountryId = str(b, "Country", ""); a.CityId = str(b, "City", "");
            a.CommercialActivitieId = str(b, "CommercialActivitie", ""); a.DeptId = str(b, "DeptId", "");
            a.LegalForm = str(b, "LegalForm", ""); a.Fax = str(b, "Fax", "");
            a.Classification = str(b, "Classification", ""); a.EstablishmentDate = str(b, "EstablishmentDate", "");
            a.FinishedProjectNumber = str(b, "FinishedProjectNumber", "");
            a.CurrentProjectNumber = str(b, "CurrentProjectNumber", ""); a.Manager = str(b, "Manager", "");
            return obj("Type", "Company", "Id", a.Id);
        } else if (name.equals("editcompany")) {
            JsonObject b = json(body);
            Account a = company(need(b, "Id"));
            Account other = store.accountByEmail(str(b, "Email", null));
            if (other != null && other != a) return obj("Type", "Email Exist", "Id", a.Id);
            a.Name = str(b, "Name", a.Name); a.NameAr = str(b, "NameAr", a.NameAr);
            a.Email = str(b, "Email", a.Email); a.Phone = str(b, "Phone", a.Phone);
            a.Password = str(b, "Password", a.Password);
            a.CountryId = str(b, "Country", a.CountryId); a.CityId = str(b, "City", a.CityId);
            a.CommercialActivitieId = str(b, "CommercialActivitie", a.CommercialActivitieId);
            a.DeptId = str(b, "Dept", a.DeptId); a.LegalForm = str(b, "LegalForm", a.LegalForm);
            a.Fax = str(b, "Fax", a.Fax); a.EstablishmentDate = str(b, "EstablishmentDate", a.EstablishmentDate);
            a.FinishedProjectNumber = str(b, "FinishedProjectNumber", a.FinishedProjectNumber);
            a.CurrentProjectNumber = str(b, "CurrentProjectNumber", a.CurrentProjectNumber);
            a.Manager = str(b, "Manager", a.Manager); a.Description = str(b, "Description", a.Description);
            a.DescriptionAr = str(b, "DescriptionAr", a.DescriptionAr); a.Facebook = str(b, "Facebook", a.Facebook);
            a.Youtube = str(b, "Youtube", a.Youtube); a.Whatapp = str(b, "Whatapp", a.Whatapp);
            a.Inestegram = str(b, "Inestegram", a.Inestegram); a.Web = str(b, "Web", a.Web);
            String lat = str(b, "Langitude", ""), lon = str(b, "Longtude", "");
            if (!lat.isEmpty()) a.Langitude = lat;
            if (!lon.isEmpty()) a.Longtude = lon;
            String photo = str(b, "Photo", "");
            if (!photo.isEmpty()) a.Image = path(photo);
            return obj("Type", "Company", "Id", a.Id);
        } else if (name.equals("getcountry")) {
            JsonArray out = new JsonArray();
            for (JsonElement c : store.list("Countries")) out.add(pick(c.getAsJsonObject(), "Id", "Name", "NameAr"));
            return out;
        } else if (name.equals("getcity")) {
            JsonArray out = new JsonArray();
            for (JsonElement c : store.cities()) {
                if (any(q.get("CountryId")) || c.getAsJsonObject().get("CountryId").getAsString().equals(q.get("CountryId"))) out.add(c);
            }
            return out;
        } else if (name.equals("getfunding")) {
            return store.list("Funding");
        } else if (name.equals("getbulding")) {
            return store.list("Buildings");
        } else if (name.equals("getcommercialactivitie")) {
            return store.list("CommercialActivities");
        } else if (name.equals("getdepartments")) {
            return store.list("Departments");
        } else if (name.equals("getadvirtesment")) {
            return store.list("Adverts");
        } else if (name.equals("getoffers")) {
            return store.list("Offers");
        } else if (name.equals("getnotify")) {
            return store.list("Notices");
        } else if (name.equals("getterms") || name.equals("gethowtouse")) {
            JsonArray out = new JsonArray();
            out.add(store.seed.getAsJsonObject(name.equals("getterms") ? "Terms" : "HowToUse"));
            return out;
        } else if (name.equals("getcompany")) {
            JsonArray out = new JsonArray();
            if (q.containsKey("Id")) {
                out.add(companyJson(company(q.get("Id")), true));
                return out;
            }
            for (Account a : store.companies()) {
                if (match(q.get("DeptId"), a.DeptId) && match(q.get("City"), a.CityId) && match(q.get("Country"), a.CountryId)) {
                    out.add(companyJson(a, false));
                }
            }
            return out;
        } else if (name.equals("getcompanydetails") || name.equals("getcompanycontacts")) {
            JsonArray out = new JsonArray();
            out.add(companyJson(company(q.get("Id")), false));
            return out;
        } else if (name.equals("addrate")) {
            String comId = company(q.get("ComId")).Id;
            String userId = account(q.get("UserId")).Id;
            double rate;
            try {
                rate = Double.parseDouble(need(q, "Rate"));
            } catch (NumberFormatException e) {
                throw new Refused(400, "Rate is not a number");
            }
            if (rate < 0 || rate > 5) throw new Refused(400, "Rate must be 0 to 5");
            for (Store.Rating r : store.ratings) {
                if (r.ComId.equals(comId) && r.UserId.equals(userId)) store.ratings.remove(r);
            }
            Store.Rating r = new Store.Rating();
            r.ComId = comId; r.UserId = userId; r.Rate = rate;
            store.ratings.add(r);
            return store.rate(comId);
        } else if (name.equals("getcomments")) {
            JsonArray out = new JsonArray();
            for (Store.Comment c : store.comments) {
                if (c.ComId.equals(trim(q.get("ComId")))) out.add(obj("Name", store.account(c.UserId).Name, "Comment1", c.Comment1));
            }
            return out;
        } else if (name.equals("addcomment")) {
            Store.Comment c = new Store.Comment();
            c.ComId = company(q.get("Id")).Id; c.UserId = account(q.get("UName")).Id; c.Comment1 = given(q, "Comment");
            store.comments.add(c);
            return "Added";
        } else if (name.equals("getprojects") || name.equals("getcharts") || name.equals("getdesigns")) {
            String comId = trim(q.containsKey("ComId") ? q.get("ComId") : q.get("Id"));
            JsonArray out = new JsonArray();
            for (Work w : works(name)) if (w.ComId.equals(comId)) out.add(GSON.toJsonTree(w));
            return out;
        } else if (name.equals("getprojectdetails")) {
            for (Work w : store.projects) if (w.Id.equals(trim(q.get("Id")))) return GSON.toJsonTree(w);
            throw new Refused(404, "No project " + q.get("Id"));
        } else if (name.equals("addproject") || name.equals("addchart") || name.equals("adddesign")) {
            Work w = new Work();
            w.Id = store.newId();
            w.ComId = company(q.containsKey("ComId") ? q.get("ComId") : q.get("Id")).Id;
            w.Name = need(q, "Name"); w.NameAr = str(q, "NameAr");
            w.Price = str(q, "Price"); w.Description = str(q, "Description");
            w.Photo1 = path(q.get("img1")); w.Photo2 = path(q.get("img2"));
            w.Photo3 = path(q.get("img3")); w.Photo4 = path(q.get("img4"));
            works(name.replace("add", "get") + "s").add(w);
            return w.Id;
        } else if (name.equals("search")) {
            JsonArray out = new JsonArray();
            String cn = str(q, "CompanyName").toLowerCase(Locale.ROOT);
            String pn = str(q, "ProjectName").toLowerCase(Locale.ROOT);
            for (Work w : store.projects) {
                Account c = store.account(w.ComId);
                if ((c.Name + "\n" + c.NameAr).toLowerCase(Locale.ROOT).contains(cn)
                        && (w.Name + "\n" + w.NameAr).toLowerCase(Locale.ROOT).contains(pn)
                        && match(q.get("DeptId"), c.DeptId)) {
                    out.add(obj("Id", w.Id, "Name", w.Name, "NameAr", w.NameAr));
                }
            }
            return out;
        } else if (name.equals("addfromclient") || name.equals("addfromcompany")) {
            Store.Message m = new Store.Message();
            m.FromClient = name.equals("addfromclient");
            m.ClientId = m.FromClient ? client(q.get("Id")).Id : client(q.get("ClientId")).Id;
            m.CompanyId = m.FromClient ? company(q.get("ComId")).Id : company(q.get("Id")).Id;
            m.Message = given(q, "Message");
            store.messages.add(m);
            return "Sent";
        } else if (name.equals("getcompanymessage") || name.equals("getclientmessage")) {
            boolean toCompany = name.equals("getcompanymessage");
            String id = toCompany ? company(q.get("Id")).Id : client(q.get("Id")).Id;
            JsonArray out = new JsonArray();
            for (Store.Message m : store.messages) {
                if (m.FromClient == toCompany && id.equals(toCompany ? m.CompanyId : m.ClientId)) {
                    Account from = store.account(toCompany ? m.ClientId : m.CompanyId);
                    out.add(obj("Name", from.Name, "NameAr", from.NameAr, "Message", m.Message,
                            toCompany ? "ClientId" : "CompanyId", from.Id));
                }
            }
            return out;
        } else if (name.equals("payitnow")) {
            account(q.get("Id"));
            return "Declined: the billing stand-in takes no payments";
        } else if (name.equals("paied") || name.equals("paiedcom")) {
            return account(q.get("Id")).Paied;
        } else if (name.equals("remitance") || name.equals("remitancecom")) {
            Store.Remittance r = new Store.Remittance();
            Account a = name.equals("remitance") ? client(q.get("Id")) : company(q.get("Id"));
            r.AccountId = a.Id; r.Type = a.Type; r.Value = need(q, "Value");
            store.remittances.add(r);
            return "Recorded";
        }
        throw new Refused(404, "Unknown endpoint " + name);
    }

    private java.util.List<Work> works(String getName) {
        return getName.equals("getprojects") ? store.projects : getName.equals("getcharts") ? store.charts : store.designs;
    }

    private Account newAccount(String type, String email, String password) {
        if (email == null || email.trim().isEmpty()) throw new Refused(400, "Email is needed");
        Account a = new Account();
        a.Id = store.newId(); a.Type = type; a.Email = email.trim(); a.Password = password;
        store.accounts.put(a.Id, a);
        return a;
    }

    private Account account(String id) {
        Account a = store.account(id);
        if (a == null) throw new Refused(404, "No account " + id);
        return a;
    }

    private Account company(String id) {
        Account a = account(id);
        if (!"Company".equals(a.Type)) throw new Refused(404, "No company " + id);
        return a;
    }

    private Account client(String id) {
        Account a = account(id);
        if (!"Client".equals(a.Type)) throw new Refused(404, "No client " + id);
        return a;
    }

    /** A company's record with its computed Rate, department and address; own adds Password. */
    private JsonObject companyJson(Account a, boolean own) {
        JsonObject o = GSON.toJsonTree(a).getAsJsonObject();
        o.remove("Paied"); o.remove("Approved"); o.remove("Funding"); o.remove("Build");
        if (!own) o.remove("Password");
        o.addProperty("Rate", store.rate(a.Id));
        JsonObject dept = Store.byId(store.list("Departments"), a.DeptId);
        o.addProperty("Department", str(dept, "Name", "")); o.addProperty("DepartmentAr", str(dept, "NameAr", ""));
        JsonObject country = Store.byId(store.list("Countries"), a.CountryId);
        JsonObject city = Store.byId(store.cities(), a.CityId);
        o.addProperty("Address", join(str(city, "Name", ""), str(country, "Name", "")));
        o.addProperty("AddressAr", join(str(city, "NameAr", ""), str(country, "NameAr", "")));
        return o;
    }

    /** Saves the file part of a multipart/form-data body under its own name. */
    private Object upload(String contentType, byte[] body) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType == null ? "" : contentType);
        if (!bm.find()) throw new Refused(400, "Not multipart/form-data");
        byte[] delim = ("\r\n--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, Arrays.copyOfRange(delim, 2, delim.length), 0);
        while (pos >= 0) {
            int start = pos + delim.length - 2;
            if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = headEnd < 0 ? -1 : indexOf(body, delim, headEnd + 4);
            if (next < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            Matcher fm = Pattern.compile("filename=\"?([^\";\r\n]*)\"?", Pattern.CASE_INSENSITIVE).matcher(head);
            if (fm.find()) {
                String[] parts = fm.group(1).split("[/\\\\]");
                String name = parts.length == 0 ? "" : parts[parts.length - 1].trim();
                if (name.isEmpty() || name.equals(".") || name.equals("..")) throw new Refused(400, "Bad file name");
                store.uploads.put(name, Arrays.copyOfRange(body, headEnd + 4, next));
                return obj("Name", name);
            }
            pos = next + 2;
        }
        throw new Refused(400, "No file part");
    }

    // ---- small helpers ----

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq)).trim();
            if (!k.isEmpty() && !q.containsKey(k)) q.put(k, eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return q;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** "-1", empty or absent is the app's "not chosen" and matches anything. */
    private static boolean any(String v) { return v == null || v.trim().isEmpty() || v.trim().equals("-1"); }

    private static boolean match(String wanted, String value) { return any(wanted) || wanted.trim().equals(value); }

    private static String trim(String v) { return v == null ? "" : v.trim(); }

    private static String str(Map<String, String> q, String k) { return q.containsKey(k) ? q.get(k) : ""; }

    private static String need(Map<String, String> q, String k) {
        String v = q.get(k);
        if (v == null || v.trim().isEmpty()) throw new Refused(400, k + " is needed");
        return v;
    }

    /** A value that must be sent, though it may be empty. */
    private static String given(Map<String, String> q, String k) {
        if (!q.containsKey(k)) throw new Refused(400, k + " is missing");
        return q.get(k);
    }

    private static String need(JsonObject o, String k) {
        String v = str(o, k, "");
        if (v.trim().isEmpty()) throw new Refused(400, k + " is needed");
        return v;
    }

    private static String str(JsonObject o, String k, String dflt) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? dflt : e.getAsString();
    }

    private static JsonObject json(String body) {
        try {
            return JsonParser.parseString(body).getAsJsonObject();
        } catch (Exception e) {
            throw new Refused(400, "The body is not a JSON object");
        }
    }

    /** A stored picture path like the real backend's, "../Images/name"; empty stays empty. */
    private static String path(String file) { return file == null || file.trim().isEmpty() ? "" : "../Images/" + file.trim(); }

    private static String join(String a, String b) { return a.isEmpty() ? b : b.isEmpty() ? a : a + ", " + b; }

    private static JsonObject obj(String... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.addProperty(kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
        return o;
    }

    private static JsonObject pick(JsonObject from, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) o.add(k, from.get(k));
        return o;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) if (data[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static String mime(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        return n.endsWith(".png") ? "image/png" : n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg"
                : n.endsWith(".gif") ? "image/gif" : n.endsWith(".zip") ? "application/zip" : "application/octet-stream";
    }
}
