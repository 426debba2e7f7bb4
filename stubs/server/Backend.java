/*
 * Stand-in for the app's server, written for this project for local runs and tests: the
 * in-memory state and the endpoints behind /api/interface.php.
 */
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.*;

/**
 * State seeded from data/seed.json and data/startup.json, kept as JSONObject records with ids
 * from one counter. Replies use the shapes AppManager.getJSON reads: data in KB, costs in cents,
 * dates as the app parses them, never JSON null. Requests are handled one at a time.
 */
class Backend {

    /** A refused request; the message reaches the app as display_message with result 1. */
    static class Refused extends RuntimeException {
        Refused(String message) {
            super(message);
        }
    }

    private static final String[] LANGS = {"eng", "cht", "chs"};
    private static final long FREE = 999999;
    private static final String[] USER_INFO = {"token", "user_info_id", "display_name", "user_no", "first_name",
            "last_name", "is_mobile_verified", "profile_pic", "status", "lang", "region", "home_country",
            "country_code", "email", "mobile", "staff_id", "is_working", "mcc", "full_proxy_mcc"};

    private final File data;
    private final JSONObject seed;
    private final JSONObject startup;
    private final List<JSONObject> news;
    private final List<JSONObject> packages;
    private final List<JSONObject> history;
    private final Map<String, JSONObject> installs = new HashMap<>();
    private final List<JSONObject> accounts = new ArrayList<>();
    private final Map<String, JSONObject> devices = new LinkedHashMap<>();
    /** Reader ("user:<id>" or "uuid:<uuid>") → news_id → chosen answer, "" when only read. A read
     *  message has user_response "yes". */
    private final Map<String, Map<String, String>> reads = new HashMap<>();
    private final List<JSONObject> subscriptions = new ArrayList<>();
    private final List<JSONObject> invoices = new ArrayList<>();
    private final List<JSONObject> activated = new ArrayList<>();
    private int lastId = 1000;
    /** The parameters of the request being handled. */
    private Map<String, String> p;

    Backend(File data) throws Exception {
        this.data = data;
        seed = new JSONObject(text(new File(data, "seed.json")));
        startup = new JSONObject(text(new File(data, "startup.json")));
        news = rows(seed.getJSONArray("news"));
        packages = rows(seed.getJSONArray("packages"));
        history = rows(seed.optJSONArray("used_package"));
        for (JSONObject seeded : rows(seed.optJSONArray("accounts"))) {
            JSONObject a = new JSONObject(seeded.toString());
            addAccount(a, (String) a.remove("password"));
        }
        // A seeded device may already be linked to a seeded account, named by its email.
        for (JSONObject d : rows(seed.getJSONArray("devices"))) {
            if (d.has("owner")) set(d, "owner", id(account(d.getString("owner"))), "user_device_id", nextId());
            devices.put(s(d, "device_sn"), d);
        }
        for (JSONObject row : rows(seed.optJSONArray("activated_package"))) activated.add(set(row, "device_package_id", nextId()));
        for (JSONObject sub : rows(seed.optJSONArray("subscriptions"))) {
            subscriptions.add(set(sub, "user_info_id", id(account((String) sub.remove("owner"))), "roaming_plan_subscribe_record_id", nextId()));
        }
    }

    JSONObject handle(String php, Map<String, String> params) {
        p = params;
        touch();
        switch (php) {
            case "appchecking.php": return appChecking();
            case "doLogin.php": return login();
            case "doLoginByToken.php": return snapshot(user());
            case "doLogout.php": set(user(), "token", ""); return ok();
            case "memberRegistration.php": return register();
            case "updateUserInfo.php": return snapshot(profile(checkPassword(user())));
            case "changePassword.php": return changePassword();
            case "doForgotPassword.php": return forgotPassword();
            case "doForgotEmail.php": return forgotEmail();
            case "getNewsList.php": return set(ok(), "news_list", newsList());
            case "doRecordReadNews.php": return readNews(null);
            case "doResponseNewsAnswer.php": return readNews(get("answer"));
            case "doGetDeviceList.php": return set(ok(), "device_list", deviceList(user()));
            case "doCheckDeviceSN.php": return checkDevice();
            case "doLinkupDevice.php": return linkDevice();
            case "doUnlinkDevice.php": return unlinkDevice();
            case "doUpdateDeviceInfo.php": return renameDevice();
            case "doSubmitDeviceInfo.php": return submitDeviceInfo();
            case "doCheckDataUsageV2.php": return dataUsage();
            case "doGetUserPackageDetailV2.php": return packageDetail();
            case "getSubscriptionList.php": return set(ok(), "subscription_list", subscriptionList(user()));
            case "assignPackageToDevice.php": return assign();
            case "doGetAvailablePackageForDevice.php":
                return set(ok(), "product_list", seed.optJSONArray("packages"), "device_sn", s(device(), "device_sn"));
            case "prepareForPaymentV2.php": return prepare();
            case "completePaymentForRetailCustomer.php": return completeRetail();
            case "completePaymentV2.php": return completePayPal();
            case "activateInvoicePackageToDevice.php": return activate(paid(invoice()));
            default: throw new Refused("Unknown request " + php);
        }
    }

    // ---- installations, accounts, sessions

    /** Keeps the installation's common fields when the request names its uuid. */
    private void touch() {
        String uuid = get("uuid");
        if (uuid.isEmpty()) return;
        if (!installs.containsKey(uuid)) installs.put(uuid, obj("uuid", uuid, "create_dt", now()));
        set(installs.get(uuid), "push_key", get("push_key"), "platform", get("platform"), "device", get("device"),
                "os_version", get("os_version"), "version", get("version"), "lastupdate_dt", now());
    }

    /** The request's uuid; one is issued when none was sent. */
    private String uuid() {
        if (get("uuid").isEmpty()) {
            p.put("uuid", UUID.randomUUID().toString());
            touch();
        }
        return get("uuid");
    }

    private JSONObject appChecking() {
        JSONObject a = session();
        // The sent token is echoed: a stale one then fails at doLoginByToken and the app logs out.
        JSONObject r = set(ok(), "app_user_info", obj("uuid", uuid(), "token", get("token")),
                "config_files", configFiles(), "default_mcc_origin_new", seed.optString("default_mcc_origin_new"),
                "default_full_proxy_mcc", seed.optString("default_full_proxy_mcc"));
        if (!startup.optString("message").isEmpty()) {
            set(r, "startupMessage", pick(startup, "title", "message", "must_update", "go_to_link"));
        }
        if (a != null) set(r, "user_info", pick(a, USER_INFO), "news_list", newsList(), "purchase_record", purchases(id(a), ""));
        return r;
    }

    /** Every file of data/conf with its byte count and upper-case MD5, as GET /api/conf/ serves it. */
    private JSONArray configFiles() {
        JSONArray list = new JSONArray();
        File[] files = new File(data, "conf").listFiles();
        if (files == null) return list;
        Arrays.sort(files);
        for (File f : files) {
            if (!f.isFile() || !StubServer.safeName(f.getName())) continue;
            byte[] bytes = StubServer.bytes(f);
            String mtime = String.valueOf(f.lastModified() / 1000);
            list.put(obj("filename", f.getName(), "filesize", String.valueOf(bytes.length), "filemtime", mtime,
                    "filemd5", hex("MD5", bytes), "filepath", "/data/conf", "filechmod", "644", "fileversion", mtime));
        }
        return list;
    }

    /** Session reply: full user_info, app_user_info and the user's devices. */
    private JSONObject snapshot(JSONObject a) {
        set(installs.get(uuid()), "user_info_id", id(a));
        return set(ok(), "user_info", pick(a, USER_INFO), "app_user_info", obj("uuid", uuid(), "token", s(a, "token")),
                "device_list", deviceList(a));
    }

    private JSONObject login() {
        JSONObject a = account(get("username"));
        if (a == null || !hash(get("password")).equals(s(a, "password"))) throw new Refused("Wrong email or password");
        if (s(a, "token").isEmpty()) a = set(a, "token", newToken());
        return snapshot(a);
    }

    private JSONObject register() {
        String email = get("email").trim();
        if (!email.matches("[^@\\s]+@[^@\\s]+")) throw new Refused("Please enter a valid email address");
        if (get("password").isEmpty()) throw new Refused("Please enter a password");
        if (account(email) != null) throw new Refused("This email is already registered");
        JSONObject a = profile(obj("email", email, "lang", "eng"));
        if (s(a, "home_country").isEmpty()) set(a, "home_country", s(a, "region"));
        return snapshot(set(addAccount(a, get("password")), "token", newToken()));
    }

    private JSONObject changePassword() {
        JSONObject a = checkPassword(user());
        if (get("newpassword").isEmpty()) throw new Refused("Please enter a new password");
        set(a, "password", hash(get("newpassword")));
        return ok();
    }

    private JSONObject forgotPassword() {
        if (account(get("email")) == null) throw new Refused("This email is not registered");
        return ok();
    }

    private JSONObject forgotEmail() {
        String mobile = get("mobile").replaceAll("\\D", "");
        if (mobile.isEmpty()) throw new Refused("Please enter your mobile number");
        for (JSONObject a : accounts) {
            if (mobile.equals(s(a, "mobile").replaceAll("\\D", ""))) return set(ok(), "receiver_email", s(a, "email"));
        }
        throw new Refused("No account uses this mobile number");
    }

    private JSONObject addAccount(JSONObject a, String password) {
        String id = nextId();
        accounts.add(set(a, "password", hash(password), "user_info_id", id, "user_no", "U" + id, "status", "active",
                "is_mobile_verified", "no", "token", ""));
        return a;
    }

    /** Copies the profile fields the request carries (registration and profile form). */
    private JSONObject profile(JSONObject a) {
        String[][] fields = {{"name", "display_name"}, {"countryCode", "country_code"}, {"mobile", "mobile"},
                {"region", "region"}, {"home_country", "home_country"}, {"lang", "lang"}};
        for (String[] f : fields) {
            if (!get(f[0]).isEmpty()) set(a, f[1], get(f[0]));
        }
        return a;
    }

    private JSONObject checkPassword(JSONObject a) {
        if (!hash(get("password")).equals(s(a, "password"))) throw new Refused("Wrong password");
        return a;
    }

    private JSONObject account(String email) {
        for (JSONObject a : accounts) {
            if (s(a, "email").equalsIgnoreCase(email.trim())) return a;
        }
        return null;
    }

    /** The account whose username and token the request carries, or null. */
    private JSONObject session() {
        JSONObject a = account(get("username"));
        return a != null && !get("token").isEmpty() && get("token").equals(s(a, "token")) ? a : null;
    }

    private JSONObject user() {
        JSONObject a = session();
        if (a == null) throw new Refused("Invalid session");
        return a;
    }

    // ---- news

    /** Read flags and answers belong to the logged-in user, or else to the installation. */
    private String reader() {
        JSONObject a = session();
        if (a != null) return "user:" + id(a);
        return get("uuid").isEmpty() ? "" : "uuid:" + get("uuid");
    }

    private JSONArray newsList() {
        Map<String, String> mine = reads.get(reader());
        JSONArray list = new JSONArray();
        for (JSONObject n : news) {
            JSONObject o = pick(n, "news_id", "news_type", "message_type", "send_to", "create_dt", "start_date", "end_date");
            JSONArray answers = n.optJSONArray("answers"), names = n.optJSONArray("images"), images = new JSONArray();
            for (String lang : LANGS) {
                set(o, "title_" + lang, n.optJSONObject("title").optString(lang),
                        "content_" + lang, n.optJSONObject("content").optString(lang));
                for (int k = 1; k <= 4; k++) {
                    JSONObject text = answers == null ? null : answers.optJSONObject(k - 1);
                    set(o, "answer_" + k + "_" + lang, text == null ? "" : text.optString(lang));
                }
            }
            for (int k = 0; names != null && k < names.length(); k++) {
                images.put(obj("image", names.optString(k), "thumbnail", names.optString(k)));
            }
            String answer = mine == null ? null : mine.get(s(n, "news_id"));
            list.put(set(o, "images", images, "user_response", answer == null ? "no" : "yes",
                    "response_answer", answer == null ? "" : answer));
        }
        return list;
    }

    /** Marks the message read; with an answer ("1".."4") also stores the chosen answer. */
    private JSONObject readNews(String answer) {
        String reader = reader(), id = get("news_id");
        if (reader.isEmpty()) throw new Refused("Unknown installation");
        JSONArray answers = find(news, "news_id", id, "Unknown news message").optJSONArray("answers");
        if (answer != null && (answers == null || answers.length() == 0)) throw new Refused("This message takes no answer");
        if (answer != null && (toInt(answer) < 1 || toInt(answer) > Math.min(4, answers.length()))) {
            throw new Refused("Please choose one of the answers");
        }
        if (!reads.containsKey(reader)) reads.put(reader, new HashMap<String, String>());
        Map<String, String> mine = reads.get(reader);
        if (answer != null) mine.put(id, String.valueOf(toInt(answer)));
        else if (!mine.containsKey(id)) mine.put(id, "");
        return set(ok(), "news_list", newsList());
    }

    // ---- devices

    private String serial() {
        return get("device_sn").trim().toUpperCase(Locale.ROOT);
    }

    private JSONObject device() {
        if (serial().isEmpty()) throw new Refused("Missing device serial number");
        if (!devices.containsKey(serial())) throw new Refused("Unknown serial number");
        return devices.get(serial());
    }

    private JSONObject owned(JSONObject a) {
        JSONObject d = device();
        if (!id(a).equals(s(d, "owner"))) throw new Refused("This device is not linked to your account");
        return d;
    }

    private JSONArray deviceList(JSONObject a) {
        JSONArray list = new JSONArray();
        for (JSONObject d : devices.values()) {
            if (id(a).equals(s(d, "owner"))) list.put(pick(d, "user_device_id", "device_sn", "device_name", "create_dt"));
        }
        return list;
    }

    private JSONObject checkDevice() {
        JSONObject d = devices.get(serial());
        return set(ok(), "device_sn", serial(), "is_active", d == null ? "no" : "yes",
                "is_linkup", d != null && !s(d, "owner").isEmpty() ? "yes" : "no");
    }

    private JSONObject linkDevice() {
        JSONObject a = user(), d = device();
        String owner = s(d, "owner"), name = get("device_name").trim();
        if (!owner.isEmpty() && !owner.equals(id(a))) throw new Refused("This device is linked to another account");
        if (owner.isEmpty()) set(d, "owner", id(a), "user_device_id", nextId(), "create_dt", now());
        set(d, "device_name", name.isEmpty() ? s(d, "device_sn") : name, "ssid", get("ssid"),
                "wifipassword", get("wifipassword"), "region", get("regoin"));
        return set(ok(), "device_list", deviceList(a));
    }

    private JSONObject unlinkDevice() {
        JSONObject a = user(), d = owned(a);
        for (String k : new String[]{"owner", "user_device_id", "create_dt"}) d.remove(k);
        return set(ok(), "device_list", deviceList(a));
    }

    private JSONObject renameDevice() {
        JSONObject a = user(), d = owned(a);
        if (get("device_name").trim().isEmpty()) throw new Refused("Please enter a device name");
        set(d, "device_name", get("device_name").trim());
        return set(ok(), "device_list", deviceList(a));
    }

    /** Home sends the device's new WiFi settings after its 0x61 report. */
    private JSONObject submitDeviceInfo() {
        set(device(), "master_ssid", get("master_ssid"), "master_pw", get("master_pw"), "ssid", get("ssid"),
                "wifipassword", get("wifipassword"));
        return ok();
    }

    // ---- packages on devices

    private static String status(JSONObject row) {
        String today = format("yyyyMMdd", new Date());
        if (s(row, "begin_date").compareTo(today) > 0) return "scheduled";
        return s(row, "end_date").compareTo(today) < 0 ? "expired" : "active";
    }

    /** Usage of the packages active today; total is at least 1 KB since the app divides by it. */
    private JSONObject dataUsage() {
        long used = 0, total = 0;
        StringBuilder detail = new StringBuilder();
        for (JSONObject row : activated) {
            if (!serial().equals(s(row, "device_sn")) || !"active".equals(status(row))) continue;
            used += row.optLong("used_data");
            total += row.optLong("data");
            detail.append(s(row, "package_name")).append(": ").append(s(row, "used_data")).append(" / ")
                    .append(s(row, "data")).append(" KB\n");
        }
        return set(ok(), "used_data", String.valueOf(used), "total_data", String.valueOf(Math.max(total, 1)),
                "data_detail", detail.toString().trim());
    }

    private JSONArray activatedPackage(String sn) {
        JSONArray list = new JSONArray();
        for (JSONObject row : activated) {
            if (!sn.equals(s(row, "device_sn")) || "expired".equals(status(row))) continue;
            list.put(set(pick(row, "package_id", "package_name", "device_package_id", "begin_date", "end_date",
                    "order_time", "data", "used_data"), "status", status(row)));
        }
        return list;
    }

    /** Scheduled and active rows; expired rows and the seeded history make used_package. */
    private JSONObject packageDetail() {
        JSONArray used = new JSONArray();
        for (JSONObject row : activated) {
            if (!serial().equals(s(row, "device_sn")) || !"expired".equals(status(row))) continue;
            used.put(set(pick(row, "package_name", "begin_date", "end_date", "order_time"), "country", "",
                    "used_data", row.optInt("used_data"), "data", row.optInt("data")));
        }
        for (JSONObject row : history) {
            if (serial().equals(s(row, "device_sn"))) used.put(row);
        }
        return set(ok(), "activated_package", activatedPackage(serial()), "used_package", used);
    }

    /** Puts the subscription's package on the device from begin, replacing its earlier row. */
    private void place(JSONObject sub, String sn, Date begin) {
        String id = s(sub, "roaming_plan_subscribe_record_id");
        for (Iterator<JSONObject> it = activated.iterator(); it.hasNext(); ) {
            if (id.equals(s(it.next(), "roaming_plan_subscribe_record_id"))) it.remove();
        }
        JSONObject pkg = find(packages, "package_id", s(sub, "package_id"), "Unknown package");
        Calendar end = Calendar.getInstance();
        end.setTime(begin);
        end.add("month".equals(s(pkg, "cycle_time_type")) ? Calendar.MONTH : Calendar.DAY_OF_MONTH,
                pkg.optInt("cycle_time", 1) * sub.optInt("qty", 1));
        end.add(Calendar.DAY_OF_MONTH, -1);
        activated.add(obj("device_package_id", nextId(), "package_id", s(pkg, "package_id"),
                "package_name", s(pkg, "package_name"), "begin_date", format("yyyyMMdd", begin),
                "end_date", format("yyyyMMdd", end.getTime()), "order_time", s(sub, "order_time"),
                "data", s(sub, "data_total"), "used_data", "0", "device_sn", sn, "roaming_plan_subscribe_record_id", id));
        set(sub, "device_sn", sn, "start_date", format("yyyy-MM-dd", begin), "end_date", format("yyyy-MM-dd", end.getTime()),
                "activate_dt", now(), "status", "active", "lastupdate_dt", now());
    }

    private JSONArray subscriptionList(JSONObject a) {
        JSONArray list = new JSONArray();
        for (JSONObject sub : subscriptions) {
            if (id(a).equals(s(sub, "user_info_id"))) list.put(sub);
        }
        return list;
    }

    /** Purchase records of a user, or (user "") of a guest installation. */
    private JSONArray purchases(String user, String uuid) {
        JSONArray list = new JSONArray();
        for (JSONObject sub : subscriptions) {
            if (user.equals(s(sub, "user_info_id")) && (!user.isEmpty() || !uuid.isEmpty() && uuid.equals(s(sub, "uuid")))) {
                list.put(pick(sub, "device_sn", "roaming_plan_subscribe_record_id", "plan_name_eng", "end_date", "start_date"));
            }
        }
        return list;
    }

    private JSONObject assign() {
        JSONObject a = user(), d = device();
        JSONObject sub = find(subscriptions, "roaming_plan_subscribe_record_id", get("roaming_plan_subscribe_record_id"), "Unknown subscription");
        if (!id(a).equals(s(sub, "user_info_id"))) throw new Refused("Unknown subscription");
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        day.setLenient(false);
        Date begin;
        try {
            begin = day.parse(get("begin_date"));
        } catch (ParseException e) {
            throw new Refused("Please choose a valid start date");
        }
        if (day.format(begin).compareTo(format("yyyy-MM-dd", new Date())) < 0) throw new Refused("The start date is in the past");
        if (day.format(begin).compareTo(s(sub, "effective_end_dt")) > 0) throw new Refused("The start date is after the plan's validity");
        place(sub, s(d, "device_sn"), begin);
        return set(ok(), "subscription_list", subscriptionList(a), "activated_package", activatedPackage(s(d, "device_sn")));
    }

    // ---- invoices and payment

    /** A pending invoice; cost 0 skips PayPal. amount = cost * qty / 100, e.g. "12.00". */
    private JSONObject prepare() {
        JSONObject d = device(), pkg = find(packages, "package_id", get("package_id"), "Unknown package"), a = session();
        int qty = toInt(get("qty"));
        if (qty < 1 || qty > 99) throw new Refused("Please choose a quantity from 1 to 99");
        // The app shows a cost of 999999 cents (9999.99) as "Free".
        long cents = pkg.optLong("cost") == FREE ? 0 : pkg.optLong("cost") * qty;
        String id = nextId(), skip = cents == 0 ? "yes" : "no";
        JSONObject invoice = obj("invoice_id", id,
                "invoice_no", "INV" + format("yyyyMMdd", new Date()) + "-" + id, "user_info_id", a == null ? "" : id(a),
                "uuid", get("uuid"), "region", get("region"), "currency", s(pkg, "currency"),
                "amount", BigDecimal.valueOf(cents, 2).toPlainString(), "payment_method", cents == 0 ? "free" : "paypal",
                "payment_status", "pending", "payment_gateway_ref_no", "", "payment_gateway_return", "",
                "create_dt", now(), "payment_success_dt", "", "lastupdate_dt", now(), "lang", get("lang"),
                "is_skip_paypal", skip, "device_sn", s(d, "device_sn"), "package_id", s(pkg, "package_id"),
                "qty", String.valueOf(qty), "roaming_plan_subscribe_record_id", "");
        invoices.add(invoice);
        return set(ok(), "invoice_detail", invoice, "is_skip_paypal", skip);
    }

    private JSONObject invoice() {
        JSONObject invoice = find(invoices, "invoice_no", get("invoice_no"), "Unknown invoice number");
        if (!serial().isEmpty() && !serial().equals(s(invoice, "device_sn"))) throw new Refused("This invoice is for another device");
        return invoice;
    }

    private static JSONObject paid(JSONObject invoice) {
        if (!"paid".equals(s(invoice, "payment_status"))) throw new Refused("This invoice has not been paid");
        return invoice;
    }

    private JSONObject completeRetail() {
        JSONObject invoice = invoice();
        if (!"yes".equals(s(invoice, "is_skip_paypal"))) throw new Refused("This invoice must be paid with PayPal");
        if (!"paid".equals(s(invoice, "payment_status"))) set(invoice, "payment_status", "paid", "payment_success_dt", now());
        return activate(invoice);
    }

    /** An approved PayPal payment pays the newest pending invoice of the device. */
    private JSONObject completePayPal() {
        JSONObject response;
        try {
            response = new JSONObject(get("paypal_return")).optJSONObject("response");
        } catch (JSONException e) {
            throw new Refused("Invalid PayPal confirmation");
        }
        if (response == null || !"approved".equals(response.optString("state"))) throw new Refused("The payment was not approved");
        JSONObject invoice = null;
        for (JSONObject i : invoices) {
            if (serial().equals(s(i, "device_sn")) && "pending".equals(s(i, "payment_status"))) invoice = i;
        }
        if (invoice == null) throw new Refused("No pending invoice for this device");
        set(invoice, "payment_status", "paid", "payment_method", "paypal", "payment_gateway_ref_no", response.optString("id"),
                "payment_gateway_return", get("paypal_return"), "payment_success_dt", now());
        return activate(invoice);
    }

    /**
     * Once per paid invoice: a subscription record (listed for a logged-in buyer) whose package
     * starts today on the invoice's device. Replies with the refreshed lists.
     */
    private JSONObject activate(JSONObject invoice) {
        if (s(invoice, "roaming_plan_subscribe_record_id").isEmpty()) {
            JSONObject pkg = find(packages, "package_id", s(invoice, "package_id"), "Unknown package");
            Calendar validity = Calendar.getInstance();
            validity.add(Calendar.YEAR, 1);
            String id = nextId(), qty = s(invoice, "qty");
            JSONObject sub = obj("roaming_plan_subscribe_record_id", id, "roaming_plan_id", s(pkg, "package_id"),
                    "package_id", s(pkg, "package_id"), "invoice_id", s(invoice, "invoice_id"), "qty", qty,
                    "effective_start_dt", format("yyyy-MM-dd", new Date()),
                    "effective_end_dt", format("yyyy-MM-dd", validity.getTime()), "effective_month", "12",
                    "data_used", "0", "data_total", String.valueOf(pkg.optLong("data") * toInt(qty)),
                    "plan_name_eng", s(pkg, "package_name"), "plan_name_cht", s(pkg, "package_name"),
                    "plan_detail_eng", "", "plan_detail_cht", "", "price", s(invoice, "amount"),
                    "currency", s(invoice, "currency"), "create_dt", now(), "order_time", format("yyyyMMdd", new Date()),
                    "user_info_id", s(invoice, "user_info_id"), "uuid", s(invoice, "uuid"));
            subscriptions.add(sub);
            place(sub, s(invoice, "device_sn"), new Date());
            set(invoice, "roaming_plan_subscribe_record_id", id, "lastupdate_dt", now());
        }
        JSONObject r = set(ok(), "invoice_detail", invoice, "activated_package", activatedPackage(s(invoice, "device_sn")),
                "purchase_record", purchases(s(invoice, "user_info_id"), s(invoice, "uuid")));
        return session() == null ? r : set(r, "subscription_list", subscriptionList(session()));
    }

    // ---- helpers

    private static JSONObject ok() {
        return obj("result", 1000);
    }

    private static JSONObject obj(Object... pairs) {
        return set(new JSONObject(), pairs);
    }

    /** Puts name/value pairs; org.json's checked exception cannot happen for these values. */
    private static JSONObject set(JSONObject o, Object... pairs) {
        try {
            for (int i = 0; i < pairs.length; i += 2) o.put((String) pairs[i], pairs[i + 1]);
            return o;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The named fields of o as strings, "" when absent. */
    private static JSONObject pick(JSONObject o, String... keys) {
        JSONObject copy = new JSONObject();
        for (String k : keys) set(copy, k, s(o, k));
        return copy;
    }

    private static JSONObject find(List<JSONObject> list, String key, String value, String refusal) {
        for (JSONObject o : list) {
            if (s(o, key).equals(value)) return o;
        }
        throw new Refused(refusal);
    }

    private static List<JSONObject> rows(JSONArray array) {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) list.add(array.optJSONObject(i));
        return list;
    }

    private String get(String key) {
        return p.containsKey(key) ? p.get(key) : "";
    }

    private static String s(JSONObject o, String key) {
        return o.optString(key, "");
    }

    private static String id(JSONObject account) {
        return s(account, "user_info_id");
    }

    private String nextId() {
        return String.valueOf(++lastId);
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String now() {
        return format("yyyy-MM-dd HH:mm:ss", new Date());
    }

    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    private static String hash(String password) {
        return hex("SHA-256", password.getBytes(StandardCharsets.UTF_8));
    }

    /** Upper-case hex digest; filemd5 must equal the app's MD5(file).toUpperCase(). */
    private static String hex(String algorithm, byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(bytes)) hex.append(String.format("%02X", b));
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String text(File file) {
        return new String(StubServer.bytes(file), StandardCharsets.UTF_8);
    }
}
