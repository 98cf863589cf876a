// Stand-in for the app's server (not the real one): keeps usage uploads per imei+imsi and sums them by day, week and month.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Predicate;

class UsageStore {
    static class Traffic { LocalDate day; long mobileDown, mobileUp, wifiDown, wifiUp; }
    static class AppUse { LocalDate day; String pkg, name; long down, up; }
    static class Call { LocalDate day; long seconds; }
    static class Device {
        final List<Traffic> traffic = new ArrayList<>();
        final List<AppUse> apps = new ArrayList<>();
        final List<Call> calls = new ArrayList<>();
    }

    private static final String[] DAYS = {"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"};
    private static final int OUTGOING = 2; // CallLog.Calls.OUTGOING_TYPE
    private final Map<String, Device> devices = new ConcurrentHashMap<>();

    Device device(String imei, String imsi) {
        return devices.computeIfAbsent(imei + "|" + imsi, k -> new Device());
    }

    /** AllData's parts: totalData (TotalData), appData (package -> APPDATA), appNames (package -> label), calls ([{date, duration, type}]). */
    int addUpload(String imei, String imsi, Map<String, String> fields) {
        LocalDate fallback = parseDay(fields.get("userTime"), LocalDate.now());
        Device d = device(imei, imsi);
        JsonObject total = json(fields.get("totalData")).getAsJsonObject();
        JsonObject apps = json(fields.get("appData")).getAsJsonObject();
        JsonObject names = json(fields.get("appNames")).getAsJsonObject();
        JsonArray calls = json(fields.containsKey("calls") ? fields.get("calls") : "[]").getAsJsonArray();
        synchronized (d) {
            if (total.has("date")) {
                Traffic t = new Traffic();
                t.day = parseDay(str(total, "date"), fallback);
                t.mobileDown = num(total, "mobileReceived");
                t.mobileUp = num(total, "mobileSent");
                t.wifiDown = num(total, "wifiReceived");
                t.wifiUp = num(total, "wifiSent");
                d.traffic.add(t);
            }
            for (Map.Entry<String, JsonElement> e : apps.entrySet()) {
                JsonObject o = e.getValue().getAsJsonObject();
                AppUse a = new AppUse();
                a.day = parseDay(str(o, "date"), fallback);
                a.pkg = e.getKey();
                a.name = names.has(a.pkg) ? names.get(a.pkg).getAsString() : a.pkg;
                a.down = num(o, "appDataRecieved");
                a.up = num(o, "appDataSent");
                d.apps.add(a);
            }
            for (JsonElement e : calls) {
                JsonObject o = e.getAsJsonObject();
                if (num(o, "type") != OUTGOING) continue;
                Call c = new Call();
                c.day = parseDay(str(o, "date"), fallback);
                c.seconds = num(o, "duration");
                d.calls.add(c);
            }
        }
        return (total.has("date") ? 1 : 0) + apps.size() + calls.size();
    }

    private static JsonElement json(String text) {
        return JsonParser.parseString(text == null || text.trim().isEmpty() ? "{}" : text);
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static long num(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }

    /** The day of a "yyyy-MM-dd HH:mm:ss" text (ConfigManager.MobileDate); the fallback when it does not read. */
    static LocalDate parseDay(String text, LocalDate fallback) {
        try {
            return LocalDate.parse(text.trim().substring(0, 10));
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    // ---- answers

    JsonObject yesterday(Device d, LocalDate userDay) {
        LocalDate y = userDay.minusDays(1);
        long calls = 0, seconds = 0, mobile = 0, wifi = 0;
        synchronized (d) {
            for (Call c : d.calls) if (c.day.equals(y)) { calls++; seconds += c.seconds; }
            for (Traffic t : d.traffic) if (t.day.equals(y)) { mobile += t.mobileDown + t.mobileUp; wifi += t.wifiDown + t.wifiUp; }
        }
        JsonObject o = ok();
        o.addProperty("nb_of_calls", calls);
        o.addProperty("calls_duration", duration(seconds));
        o.addProperty("mobile_consumption", bytes(mobile));
        o.addProperty("wifi_consumption", bytes(wifi));
        return o;
    }

    JsonObject totalConsumption(Device d, LocalDate today) {
        JsonObject o = ok();
        o.add("totalConsumptionData", periods(today, when -> dataValues(d, when), "thisWeek", "thisMonth", "lastMonth"));
        return o;
    }

    /** This week's days Monday..Sunday, then this and last month's Week1..Week5, under the given names. */
    private static JsonObject periods(LocalDate today, Function<Predicate<LocalDate>, JsonObject> values, String... names) {
        JsonObject week = new JsonObject();
        LocalDate monday = today.with(DayOfWeek.MONDAY);
        for (int i = 0; i < 7; i++) week.add(DAYS[i], values.apply(monday.plusDays(i)::equals));
        JsonObject periods = new JsonObject();
        periods.add(names[0], week);
        for (int m = 0; m < 2; m++) {
            LocalDate firstOfMonth = today.withDayOfMonth(1).minusMonths(m);
            JsonObject weeks = new JsonObject();
            for (int w = 0; w < 5; w++) weeks.add("Week" + (w + 1), values.apply(inWeek(firstOfMonth, w)));
            periods.add(names[m + 1], weeks);
        }
        return periods;
    }

    private JsonObject dataValues(Device d, Predicate<LocalDate> when) {
        long md = 0, mu = 0, wd = 0, wu = 0;
        synchronized (d) {
            for (Traffic t : d.traffic) {
                if (when.test(t.day)) { md += t.mobileDown; mu += t.mobileUp; wd += t.wifiDown; wu += t.wifiUp; }
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("wifiDown", mb(wd));
        o.addProperty("mobileDown", mb(md));
        o.addProperty("mobileUp", mb(mu));
        o.addProperty("wifiUp", mb(wu));
        return o;
    }

    JsonObject appConsumption(Device d, LocalDate today) {
        LocalDate monday = today.with(DayOfWeek.MONDAY);
        LocalDate first = today.withDayOfMonth(1);
        JsonObject data = new JsonObject();
        data.add("thisWeek", apps(d, day -> !day.isBefore(monday) && day.isBefore(monday.plusDays(7))));
        data.add("thisMonth", apps(d, day -> day.getYear() == first.getYear() && day.getMonth() == first.getMonth()));
        LocalDate last = first.minusMonths(1);
        data.add("lastMonth", apps(d, day -> day.getYear() == last.getYear() && day.getMonth() == last.getMonth()));
        JsonObject o = ok();
        o.add("appConsumptionData", data);
        return o;
    }

    private JsonArray apps(Device d, Predicate<LocalDate> when) {
        Map<String, long[]> sums = new LinkedHashMap<>();
        Map<String, String> names = new LinkedHashMap<>();
        synchronized (d) {
            for (AppUse a : d.apps) {
                if (a.pkg == null || !when.test(a.day)) continue;
                long[] s = sums.computeIfAbsent(a.pkg, k -> new long[2]);
                s[0] += a.down;
                s[1] += a.up;
                names.put(a.pkg, a.name);
            }
        }
        List<Map.Entry<String, long[]>> rows = new ArrayList<>(sums.entrySet());
        rows.sort((x, y) -> Long.compare(y.getValue()[0] + y.getValue()[1], x.getValue()[0] + x.getValue()[1]));
        JsonArray list = new JsonArray();
        for (Map.Entry<String, long[]> r : rows) {
            JsonObject o = new JsonObject();
            o.addProperty("packageName", r.getKey());
            o.addProperty("name", names.get(r.getKey()));
            o.addProperty("down", mb(r.getValue()[0]));
            o.addProperty("up", mb(r.getValue()[1]));
            list.add(o);
        }
        return list;
    }

    JsonObject callsConsumption(Device d, LocalDate today) {
        JsonObject o = ok();
        o.add("callsUsageTotal", periods(today, when -> callValues(d, when), "this_week", "this_month", "last_month"));
        return o;
    }

    private JsonObject callValues(Device d, Predicate<LocalDate> when) {
        long n = 0, seconds = 0;
        synchronized (d) {
            for (Call c : d.calls) if (when.test(c.day)) { n++; seconds += c.seconds; }
        }
        JsonObject o = new JsonObject();
        o.addProperty("totalDuration", seconds);
        o.addProperty("totalNumberOfCalls", n);
        o.addProperty("formattedDuration", duration(seconds));
        return o;
    }

    /** Week w (0..4) of a month: days 1-7, 8-14, 15-21, 22-28, 29-31. */
    private static Predicate<LocalDate> inWeek(LocalDate firstOfMonth, int w) {
        return day -> day.getYear() == firstOfMonth.getYear() && day.getMonth() == firstOfMonth.getMonth()
                && (day.getDayOfMonth() - 1) / 7 == w;
    }

    static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("status", "OK");
        return o;
    }

    private static float mb(long bytes) {
        return Math.round(bytes / 1048576.0 * 100) / 100f;
    }

    static String bytes(long b) {
        if (b < 1048576) return String.format(Locale.ENGLISH, "%.2f KB", b / 1024.0);
        if (b < 1073741824) return String.format(Locale.ENGLISH, "%.2f MB", b / 1048576.0);
        return String.format(Locale.ENGLISH, "%.2f GB", b / 1073741824.0);
    }

    static String duration(long s) {
        if (s >= 3600) return String.format(Locale.ENGLISH, "%d h %d min %d sec", s / 3600, s % 3600 / 60, s % 60);
        if (s >= 60) return String.format(Locale.ENGLISH, "%d min %d sec", s / 60, s % 60);
        return s + " sec";
    }
}
