// A stand-in for the app's backend, which can't be had: the in-memory data it keeps.
package com.pelsanor.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Everything the stand-in holds. The seed file gives the lists and the admin-written content;
 * all the rest is made only through the endpoints. The server changes it under a lock on this
 * object; tests may read the public collections at any time and may set an account's Paied or
 * Approved to "Yes" (the stand-in itself never does).
 */
public final class Store {

    /** A client or a company; field names are the JSON keys the app reads. */
    public static final class Account {
        public String Id, Type, Email = "", Password = "", Name = "", NameAr = "", Phone = "",
                Address = "", CountryId = "", CityId = "", Funding = "", Build = "",
                CommercialActivitieId = "", DeptId = "", LegalForm = "", Fax = "",
                Classification = "", EstablishmentDate = "", FinishedProjectNumber = "",
                CurrentProjectNumber = "", Manager = "", Description = "", DescriptionAr = "",
                Facebook = "", Youtube = "", Whatapp = "", Inestegram = "", Web = "",
                Langitude = "", Longtude = "", Image = "", Star = "Not";
        public volatile String Paied = "Not", Approved = "Not";
    }

    /** A project, chart or design of a company. */
    public static final class Work {
        public String Id, ComId, Name, NameAr, Price = "", Description = "", Photo1, Photo2,
                Photo3, Photo4;
    }

    public static final class Rating { public String UserId, ComId; public double Rate; }
    public static final class Comment { public String ComId, UserId, Comment1; }
    /** FromClient true: ClientId wrote to CompanyId; false: the company wrote to the client. */
    public static final class Message { public String ClientId, CompanyId, Message; public boolean FromClient; }
    public static final class Remittance { public String AccountId, Type, Value; }

    /** The seed: Countries (each with Cities), Funding, Buildings, Departments,
     *  CommercialActivities, Adverts, Offers, Notices, Terms, HowToUse. */
    public final JsonObject seed;
    /** Folder of the seeded pictures (Images/ beside the seed file). */
    public final File imagesDir;

    /** Accounts by Id, in the order they were made. */
    public final Map<String, Account> accounts = Collections.synchronizedMap(new LinkedHashMap<String, Account>());
    public final List<Work> projects = new CopyOnWriteArrayList<Work>();
    public final List<Work> charts = new CopyOnWriteArrayList<Work>();
    public final List<Work> designs = new CopyOnWriteArrayList<Work>();
    public final List<Rating> ratings = new CopyOnWriteArrayList<Rating>();
    public final List<Comment> comments = new CopyOnWriteArrayList<Comment>();
    public final List<Message> messages = new CopyOnWriteArrayList<Message>();
    public final List<Remittance> remittances = new CopyOnWriteArrayList<Remittance>();
    /** Uploaded files by their own name, raw bytes. */
    public final Map<String, byte[]> uploads = new ConcurrentHashMap<String, byte[]>();

    private int nextId = 1;

    public Store(File seedFile) throws IOException {
        String text = new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8);
        seed = JsonParser.parseString(text).getAsJsonObject();
        imagesDir = new File(seedFile.getAbsoluteFile().getParentFile(), "Images");
    }

    synchronized String newId() { return String.valueOf(nextId++); }

    /** The account with that Id, or null. */
    public Account account(String id) { return id == null ? null : accounts.get(id.trim()); }

    /** The account with that email (case and surrounding blanks ignored), or null. */
    public Account accountByEmail(String email) {
        synchronized (accounts) {
            for (Account a : accounts.values()) {
                if (email != null && a.Email.trim().equalsIgnoreCase(email.trim())) return a;
            }
        }
        return null;
    }

    public List<Account> companies() {
        List<Account> out = new ArrayList<Account>();
        synchronized (accounts) {
            for (Account a : accounts.values()) if ("Company".equals(a.Type)) out.add(a);
        }
        return out;
    }

    /** A seeded list (a JSON array of objects) by its key. */
    public JsonArray list(String key) {
        JsonElement e = seed.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    /** The object with that Id in an array, or an empty object. */
    public static JsonObject byId(JsonArray array, String id) {
        for (JsonElement e : array) {
            JsonObject o = e.getAsJsonObject();
            if (o.has("Id") && o.get("Id").getAsString().equals(id)) return o;
        }
        return new JsonObject();
    }

    /** All cities, each tagged with its CountryId. */
    public JsonArray cities() {
        JsonArray out = new JsonArray();
        for (JsonElement c : list("Countries")) {
            JsonObject country = c.getAsJsonObject();
            for (JsonElement city : country.getAsJsonArray("Cities")) {
                JsonObject copy = city.getAsJsonObject().deepCopy();
                copy.add("CountryId", country.get("Id"));
                out.add(copy);
            }
        }
        return out;
    }

    /** The average of a company's ratings as text: "0" with none, else e.g. "4" or "3.5". */
    public String rate(String comId) {
        double sum = 0;
        int n = 0;
        for (Rating r : ratings) {
            if (r.ComId.equals(comId)) { sum += r.Rate; n++; }
        }
        if (n == 0) return "0";
        return new BigDecimal(sum / n).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }
}
