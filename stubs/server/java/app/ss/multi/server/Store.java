package app.ss.multi.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The stand-in server's state: seeded from one JSON resource at start, then kept in memory.
 * Users and operators become objects; the reference lists (banks, states, plans, ...) stay JSON.
 */
final class Store {

    static final class User {
        String userId, role, mobile, password, companyName, lastName, parentId, commissionType, outletId,
                status, address, pincode, emailId, panNumber, alternateNumber, stateId, cityId;
        BigDecimal main, utility;
        long added;

        BigDecimal balance(boolean util) {
            return util ? utility : main;
        }
    }

    static final class Operator {
        String id, service, name, imgUrl, payCode, rechargeCode;
        BigDecimal commission;

        boolean utility() {
            return service.equals("ELECTRICITY") || service.equals("GAS") || service.equals("WATER");
        }
    }

    /** A recharge or bill payment. */
    static final class Recharge {
        String id, userRcId, number, operatorNumber, status = "Success";
        User user;
        Operator op;
        BigDecimal amount, commission;
        long time;
        boolean complained;
    }

    /** A balance transfer (parent to member) or revert (member to parent). */
    static final class Transfer {
        User parent, member;
        boolean utility, revert;
        BigDecimal amount;
        String message;
        long time;
    }

    /** One row of a user's ledger for one wallet. */
    static final class Ledger {
        User user;
        boolean utility;
        long time;
        String paymentTo, mobile, type;
        BigDecimal amount, balance;
    }

    static final class PaymentRequest {
        String id, requestFor, paymentId, bankName, remark;
        User from, to;
        BigDecimal amount;
        long time;
    }

    static final class Complaint {
        String id, rechargeId, text;
        User user;
        long time;
    }

    static final class Remitter {
        String id, mobile, name, surname, pincode;
        boolean verified;
        final List<JSONObject> beneficiaries = new ArrayList<>();
    }

    /** A bill fetched with BillDetails, payable once through its reference. */
    static final class Bill {
        String reference, consumer;
        User user;
        Operator op;
        BigDecimal due;
        boolean paid;
    }

    static final class Order {
        String id;
        User user;
        BigDecimal amount;
        boolean used;
    }

    static final class Session {
        String token, authKey;
    }

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Operator> operators = new LinkedHashMap<>();
    final JSONArray banks, accounts, states, cities, plans, offers, notices, notifications, dthCustomers;

    final List<Recharge> recharges = new ArrayList<>();
    final List<Transfer> transfers = new ArrayList<>();
    final List<Ledger> ledger = new ArrayList<>();
    final List<PaymentRequest> requests = new ArrayList<>();
    final List<Complaint> complaints = new ArrayList<>();
    final List<String> feedback = new ArrayList<>();
    final Map<String, Remitter> remitters = new LinkedHashMap<>();
    final Map<String, Bill> bills = new HashMap<>();
    final Map<String, Order> orders = new HashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    /** Last OTP sent, keyed by remitter mobile (remitters) or userId (outlets). */
    final Map<String, String> otps = new HashMap<>();
    private int sequence = 1000;

    Store(String resource) throws IOException {
        InputStream in = Store.class.getResourceAsStream(resource);
        if (in == null) {
            throw new IOException("Seed data not on the class path: " + resource);
        }
        try {
            JSONObject seed = new JSONObject(read(in));
            JSONArray u = seed.getJSONArray("users");
            for (int i = 0; i < u.length(); i++) {
                JSONObject o = u.getJSONObject(i);
                User user = new User();
                user.userId = o.getString("userId");
                user.role = o.getString("role");
                user.mobile = o.getString("mobile");
                user.password = o.getString("password");
                user.companyName = o.getString("companyName");
                user.lastName = o.getString("lastName");
                user.parentId = o.getString("parentId");
                user.main = money(o.getString("currentBalance"));
                user.utility = money(o.getString("utilityBalance"));
                user.commissionType = o.getString("commissionType");
                user.outletId = o.getString("outletId");
                user.status = "Active";
                user.address = o.getString("address");
                user.pincode = o.getString("pincode");
                user.emailId = o.getString("emailId");
                user.panNumber = o.getString("panNumber");
                user.alternateNumber = o.getString("alternateNumber");
                user.stateId = o.getString("stateId");
                user.cityId = o.getString("cityId");
                user.added = parseTime(o.getString("addDate"));
                users.put(user.userId, user);
            }
            JSONArray ops = seed.getJSONArray("operators");
            for (int i = 0; i < ops.length(); i++) {
                JSONObject o = ops.getJSONObject(i);
                Operator op = new Operator();
                op.id = o.getString("operatorId");
                op.service = o.getString("serviceName");
                op.name = o.getString("operatorName");
                op.imgUrl = o.getString("imgUrl");
                op.payCode = o.getString("instantPayCode");
                op.rechargeCode = o.getString("rechargeOperatorCode");
                op.commission = new BigDecimal(o.getString("commission"));
                operators.put(op.id, op);
            }
            banks = seed.getJSONArray("banks");
            accounts = seed.getJSONArray("adminAccounts");
            states = seed.getJSONArray("states");
            cities = seed.getJSONArray("cities");
            plans = seed.getJSONArray("plans");
            offers = seed.getJSONArray("offers");
            notices = seed.getJSONArray("notices");
            notifications = seed.getJSONArray("notifications");
            dthCustomers = seed.getJSONArray("dthCustomers");
            JSONArray rem = seed.getJSONArray("remitters");
            for (int i = 0; i < rem.length(); i++) {
                JSONObject o = rem.getJSONObject(i);
                Remitter r = new Remitter();
                r.id = o.getString("id");
                r.mobile = o.getString("mobile");
                r.name = o.getString("name");
                r.surname = o.getString("surname");
                r.pincode = o.getString("pincode");
                r.verified = true;
                JSONArray b = o.getJSONArray("beneficiary");
                for (int j = 0; j < b.length(); j++) {
                    r.beneficiaries.add(b.getJSONObject(j));
                }
                remitters.put(r.id, r);
            }
        } catch (JSONException | ParseException e) {
            throw new IOException("Bad seed data in " + resource + ": " + e.getMessage(), e);
        } finally {
            in.close();
        }
    }

    String nextId() {
        return Integer.toString(++sequence);
    }

    User userByMobile(String mobile) {
        for (User u : users.values()) {
            if (u.mobile.equals(mobile)) {
                return u;
            }
        }
        return null;
    }

    List<User> membersOf(User parent) {
        List<User> list = new ArrayList<>();
        for (User u : users.values()) {
            if (u.parentId.equals(parent.userId)) {
                list.add(u);
            }
        }
        return list;
    }

    /** Finds the row of a JSON array whose key holds value, or null. */
    static JSONObject find(JSONArray array, String key, String value) {
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o != null && o.optString(key).equals(value)) {
                return o;
            }
        }
        return null;
    }

    /** Changes a wallet by a signed amount and writes the ledger row with the balance after it. */
    void post(User u, boolean util, BigDecimal signed, String type, String paymentTo, String mobile, long time) {
        if (util) {
            u.utility = u.utility.add(signed);
        } else {
            u.main = u.main.add(signed);
        }
        Ledger row = new Ledger();
        row.user = u;
        row.utility = util;
        row.time = time;
        row.type = type;
        row.paymentTo = paymentTo;
        row.mobile = mobile;
        row.amount = signed;
        row.balance = u.balance(util);
        ledger.add(row);
    }

    static BigDecimal money(String s) {
        return new BigDecimal(s.trim()).setScale(2, RoundingMode.HALF_UP);
    }

    static String text(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    static String format(long time) {
        return new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US).format(time);
    }

    static long parseTime(String s) throws ParseException {
        return new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US).parse(s).getTime();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
