package erpserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The ERP server's records, held in memory: one list of JSON records per collection (each seed key
 * but "settings" and "files"), the stored files (seed "files": name -> base64) and the settings.
 *
 * Seed strings "{today}" / "{today-3}" become dates (yyyy-MM-dd) at load. In templates evaluated by
 * {@link #eval}, an object {"$count": coll, "where": {...}} becomes the number of matching records
 * and {"$sum": coll, "field": f, "where": {...}} their total of f; where-values may be "$user_id",
 * "$employee_id", "$company_id", "$site_id", "$today" (the caller's) or arrays (any of).
 */
public class Db {
    private final Map<String, List<JSONObject>> colls = new LinkedHashMap<>();
    public final Map<String, byte[]> files = new LinkedHashMap<>();
    /** The seed's "settings": app versions, dashboard templates. */
    public JSONObject settings = new JSONObject();
    private int seq = 1000;

    /**
     * seed.json, then each module's seed-*.json beside it (its lists join the same collections,
     * its settings lists, e.g. approval_tiles and dashboard_tabs, join the same lists, its files are
     * added).
     */
    static Db load() throws IOException {
        File dir = new File("stubs/server");
        if (!new File(dir, "seed.json").isFile()) throw new IOException("seed.json not found: run from the project folder");
        List<File> seeds = new ArrayList<>();
        seeds.add(new File(dir, "seed.json"));
        File[] modules = dir.listFiles((d, name) -> name.startsWith("seed-") && name.endsWith(".json"));
        if (modules != null) {
            Arrays.sort(modules);
            seeds.addAll(Arrays.asList(modules));
        }
        try {
            JSONObject all = new JSONObject().put("settings", new JSONObject()).put("files", new JSONObject());
            for (File f : seeds) {
                Matcher m = Pattern.compile("\\{today([+-]\\d+)?\\}").matcher(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
                StringBuffer sb = new StringBuffer();
                while (m.find()) m.appendReplacement(sb, day(m.group(1) == null ? 0 : Integer.parseInt(m.group(1))));
                m.appendTail(sb);
                JSONObject seed = new JSONObject(sb.toString());
                for (Iterator<String> it = seed.keys(); it.hasNext(); ) {
                    String key = it.next();
                    if (seed.get(key) instanceof JSONObject) {
                        JSONObject from = seed.getJSONObject(key), to = all.getJSONObject(key);
                        for (Iterator<String> i = from.keys(); i.hasNext(); ) {
                            String k = i.next();
                            if (to.opt(k) instanceof JSONArray && from.get(k) instanceof JSONArray) {
                                for (int j = 0; j < from.getJSONArray(k).length(); j++) to.getJSONArray(k).put(from.getJSONArray(k).get(j));
                            } else {
                                to.put(k, from.get(k));
                            }
                        }
                    } else {
                        JSONArray to = all.optJSONArray(key), from = seed.getJSONArray(key);
                        if (to == null) all.put(key, to = new JSONArray());
                        for (int i = 0; i < from.length(); i++) to.put(from.get(i));
                    }
                }
            }
            return new Db(all);
        } catch (JSONException e) {
            throw new IOException("bad seed: " + e.getMessage(), e);
        }
    }

    private Db(JSONObject seed) throws JSONException {
        for (Iterator<String> it = seed.keys(); it.hasNext(); ) {
            String key = it.next();
            Object v = seed.get(key);
            if (key.equals("settings")) {
                settings = (JSONObject) v;
            } else if (key.equals("files")) {
                JSONObject fs = (JSONObject) v;
                for (Iterator<String> i = fs.keys(); i.hasNext(); ) {
                    String name = i.next();
                    files.put(name, Base64.getDecoder().decode(fs.getString(name)));
                }
            } else {
                JSONArray a = (JSONArray) v;
                for (int i = 0; i < a.length(); i++) all(key).add(a.getJSONObject(i));
            }
        }
    }

    public static JSONObject ok(String msg) {
        return ErpServer.reply("1", msg);
    }

    public String nextId() {
        return String.valueOf(++seq);
    }

    /** The live list of a collection (created empty if new). */
    public List<JSONObject> all(String coll) {
        List<JSONObject> l = colls.get(coll);
        if (l == null) colls.put(coll, l = new ArrayList<>());
        return l;
    }

    /** Records whose fields equal the given key/value pairs (ignoring case). */
    public List<JSONObject> find(String coll, String... kv) {
        List<JSONObject> out = new ArrayList<>();
        outer:
        for (JSONObject rec : all(coll)) {
            for (int i = 0; i < kv.length; i += 2) if (!rec.optString(kv[i]).equalsIgnoreCase(kv[i + 1])) continue outer;
            out.add(rec);
        }
        return out;
    }

    public JSONObject first(String coll, String... kv) {
        List<JSONObject> l = find(coll, kv);
        return l.isEmpty() ? null : l.get(0);
    }

    /** Stores the record with a new id under idKey; returns it. */
    public JSONObject add(String coll, String idKey, JSONObject rec) throws JSONException {
        rec.put(idKey, nextId());
        all(coll).add(rec);
        return rec;
    }

    /** Keeps an uploaded file; returns its stored name (served under /upload_vchrdoc/). */
    public String storeFile(ErpServer.Upload u) {
        String name = "f" + nextId() + "_" + u.fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        files.put(name, u.data);
        return name;
    }

    /** The caller's variables for where-clauses. */
    public static Map<String, String> vars(JSONObject user) {
        Map<String, String> v = new LinkedHashMap<>();
        v.put("$user_id", user.optString("user_id"));
        v.put("$employee_id", user.optString("employee_id"));
        v.put("$company_id", user.optString("lastcompanyid"));
        v.put("$site_id", user.optString("lastsiteid"));
        v.put("$today", day(0));
        return v;
    }

    public boolean matches(JSONObject rec, JSONObject where, Map<String, String> vars) throws JSONException {
        if (where == null) return true;
        for (Iterator<String> it = where.keys(); it.hasNext(); ) {
            String key = it.next();
            Object want = where.get(key);
            JSONArray any = want instanceof JSONArray ? (JSONArray) want : new JSONArray().put(want);
            boolean hit = false;
            for (int i = 0; i < any.length() && !hit; i++) {
                String w = any.getString(i);
                if (vars.containsKey(w)) w = vars.get(w);
                String have = rec.optString(key, null);
                hit = have != null && (have.equalsIgnoreCase(w) || have.startsWith(w + " "));
            }
            if (!hit) return false;
        }
        return true;
    }

    public List<JSONObject> where(String coll, JSONObject where, Map<String, String> vars) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject rec : all(coll)) if (matches(rec, where, vars)) out.add(rec);
        return out;
    }

    /** A copy of the template with every $count / $sum spec computed from the records. */
    public Object eval(Object t, Map<String, String> vars) throws JSONException {
        if (t instanceof JSONObject) {
            JSONObject o = (JSONObject) t;
            if (o.has("$count")) return String.valueOf(where(o.getString("$count"), o.optJSONObject("where"), vars).size());
            if (o.has("$sum")) {
                double total = 0;
                for (JSONObject rec : where(o.getString("$sum"), o.optJSONObject("where"), vars)) total += rec.optDouble(o.getString("field"), 0);
                return money(total);
            }
            JSONObject out = new JSONObject();
            for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                String k = it.next();
                out.put(k, eval(o.get(k), vars));
            }
            return out;
        }
        if (t instanceof JSONArray) {
            JSONArray a = (JSONArray) t, out = new JSONArray();
            for (int i = 0; i < a.length(); i++) out.put(eval(a.get(i), vars));
            return out;
        }
        return t;
    }

    public static String money(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    /** yyyy-MM-dd of today plus offset days. */
    public static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /** Reformats a stored "yyyy-MM-dd[ ...]" date with the given pattern. */
    public static String format(String stored, String pattern) {
        try {
            Date d = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(stored);
            return new SimpleDateFormat(pattern, Locale.US).format(d);
        } catch (Exception e) {
            return stored;
        }
    }
}
