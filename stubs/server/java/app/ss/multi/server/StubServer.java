/*
 * Stand-in for the recharge business server, which can't be had here: a small working server that
 * answers the app's POST /api/<name> calls ({"Multi":{...}} in and out) from in-memory state seeded
 * by stub-server-data.json. It keeps balances, sessions and records, and does the checks the screens
 * rest on; it moves no real money and sends no SMS (OTPs and new passwords go to System.out).
 */
package app.ss.multi.server;

import app.ss.multi.server.Store.Bill;
import app.ss.multi.server.Store.Complaint;
import app.ss.multi.server.Store.Ledger;
import app.ss.multi.server.Store.Operator;
import app.ss.multi.server.Store.Order;
import app.ss.multi.server.Store.PaymentRequest;
import app.ss.multi.server.Store.Recharge;
import app.ss.multi.server.Store.Remitter;
import app.ss.multi.server.Store.Session;
import app.ss.multi.server.Store.Transfer;
import app.ss.multi.server.Store.User;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static app.ss.multi.server.Store.format;
import static app.ss.multi.server.Store.text;

public class StubServer {

    private static final int PAGE = 10;
    private static final String NO_RECORD = "No record found.";
    private static final String NOT_MEMBER = "This mobile number is not one of your members.";
    private static final Set<String> NAMES = new HashSet<>(Arrays.asList(
            "Login", "PlanList", "OfferList", "GetBalance", "UpiResponse", "GenerateUpiToken", "OperatorCode",
            "OperatorCommission", "AddPaymentRequest", "AddPaymentRequestToAdmin", "PaymentRequestList",
            "BalanceRecivedList", "AccountReport", "UtilityAccountReport", "PushNotificationHistory",
            "UpdatePassword", "AddFeedBack", "GetProfileDetails", "UpdateProfile", "BeneficiaryRegistration",
            "RemitterDetails", "AddComplains", "Complains", "DthCusomerInfo", "OperatorRecharge", "BillDetails",
            "BillPayment", "RechargeHistory", "UtilityRechargeHistory", "SearchRecharge", "RechargeCommission",
            "OutletOtp", "OutletRegister", "RemitterRegister", "RemitterValidation", "AutoSuggest", "TransferBal",
            "UtilityBalanceTransfer", "AddMember", "BalanceTransferList", "CreditHistory", "ReceivedPaymentList",
            "TransferList", "UtilityTransferList", "MemberList", "SearchMember", "MemberRechargeHistory",
            "UtilityMemberRechargeHistory", "RevertBal", "UtilityBalanceRevert"));

    private final Store store;
    private final HttpServer http;
    private final SecureRandom random = new SecureRandom();
    private volatile boolean down;

    private StubServer(int port, String dataResource) throws IOException {
        store = new Store(dataResource);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        http.start();
    }

    /** Starts a server on the port with fresh state from stub-server-data.json on the class path. */
    public static StubServer start(int port) throws IOException {
        return new StubServer(port, "/stub-server-data.json");
    }

    public void stop() {
        http.stop(0);
    }

    /** Test hook: the last OTP "sent" for a remitter mobile or (outlet registration) a userId. */
    public String lastOtp(String mobileOrUserId) {
        synchronized (store) {
            return store.otps.get(mobileOrUserId);
        }
    }

    /** Test hook: while a test holds this lock, requests wait and no reply is sent. */
    public Object lock() {
        return store;
    }

    /** Test hook: while down, every request is answered 503, as a network or server failure. */
    public void setDown(boolean down) {
        this.down = down;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        StubServer server = start(port);
        System.out.println("Stub server listening on port " + server.http.getAddress().getPort());
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String name = path.startsWith("/api/") ? path.substring(5) : "";
            if (down) {
                send(ex, 503, fail("Service unavailable."));
                return;
            }
            if (!NAMES.contains(name)) {
                send(ex, 404, fail("Unknown endpoint."));
                return;
            }
            if (!"POST".equals(ex.getRequestMethod())) {
                send(ex, 405, fail("Use POST."));
                return;
            }
            JSONObject multi;
            try {
                multi = new JSONObject(read(ex.getRequestBody())).getJSONObject("Multi");
            } catch (JSONException e) {
                send(ex, 400, fail("The body must be {\"Multi\":{...}}."));
                return;
            }
            JSONObject reply;
            synchronized (store) {
                reply = answer(name, multi, ex.getRequestHeaders().getFirst("Authentication"));
            }
            send(ex, 200, reply);
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, fail("Server error."));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, JSONObject reply) throws IOException {
        byte[] body;
        try {
            body = new JSONObject().put("Multi", reply).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private JSONObject answer(String name, JSONObject m, String auth) throws JSONException {
        if (name.equals("Login")) {
            return login(m);
        }
        User u = store.users.get(m.optString("userId"));
        Session s = u == null ? null : store.sessions.get(u.userId);
        if (s == null || !s.token.equals(m.optString("tokenNumber")) || !s.authKey.equals(auth)) {
            return fail("Session expired. Please log in again.");
        }
        JSONObject r = dispatch(name, u, m);
        if ("Success".equals(r.optString("response"))) {
            if (!r.has("Message")) {
                r.put("Message", "Success");
            }
            r.put("currentBalance", text(u.main)).put("utilityBalance", text(u.utility));
        }
        return r;
    }

    private JSONObject dispatch(String name, User u, JSONObject m) throws JSONException {
        switch (name) {
            case "GetBalance": return ok("Balance fetched.");
            case "PlanList": return plans(m);
            case "OfferList": return offers(m);
            case "OperatorCode": return operatorCodes();
            case "OperatorCommission": return operatorCommissions();
            case "OperatorRecharge": return recharge(u, m, false);
            case "BillPayment": return recharge(u, m, true);
            case "BillDetails": return billDetails(u, m);
            case "DthCusomerInfo": return dthInfo(m);
            case "RechargeHistory": return page(rechargeRows(u, false, null), m, "data");
            case "UtilityRechargeHistory": return page(rechargeRows(u, true, null), m, "data");
            case "SearchRecharge": return searchRecharge(u, m);
            case "MemberRechargeHistory": return memberRecharges(u, m, false);
            case "UtilityMemberRechargeHistory": return memberRecharges(u, m, true);
            case "RechargeCommission": return rechargeCommission(u, m);
            case "AccountReport": return accountReport(u, m, false);
            case "UtilityAccountReport": return accountReport(u, m, true);
            case "TransferBal": return transfer(u, m, "transferTo", false, false);
            case "UtilityBalanceTransfer": return transfer(u, m, "transferTo", true, false);
            case "RevertBal": return transfer(u, m, "mobileNumber", false, true);
            case "UtilityBalanceRevert": return transfer(u, m, "mobileNumber", true, true);
            case "BalanceTransferList": return transferRows(u, m, "Recharge".equals(m.optString("requestFor")) ? 0 : 1, true);
            case "BalanceRecivedList": return receivedRows(u, m);
            case "TransferList": return transferRows(u, m, 0, false);
            case "UtilityTransferList": return transferRows(u, m, 1, false);
            case "CreditHistory": return creditHistory(u, m);
            case "AddPaymentRequest": return addRequest(u, m, store.users.get(u.parentId));
            case "AddPaymentRequestToAdmin": return addRequest(u, m, store.users.get("1"));
            case "PaymentRequestList": return requestRows(u, m, false);
            case "ReceivedPaymentList": return requestRows(u, m, true);
            case "AddComplains": return addComplaint(u, m);
            case "Complains": return complaints(u, m);
            case "AddMember": return addMember(u, m);
            case "MemberList": return page(memberRows(u, null), m, "data");
            case "SearchMember": return searchMember(u, m);
            case "AutoSuggest": return autoSuggest(u, m);
            case "RemitterRegister": return remitterRegister(m);
            case "RemitterValidation": return remitterValidation(m);
            case "RemitterDetails": return remitterDetails(m);
            case "BeneficiaryRegistration": return beneficiary(m);
            case "OutletOtp": return outletOtp(u);
            case "OutletRegister": return outletRegister(u, m);
            case "GenerateUpiToken": return upiToken(u, m);
            case "UpiResponse": return upiResponse(u, m);
            case "UpdatePassword": return updatePassword(u, m);
            case "GetProfileDetails": return profile(u);
            case "UpdateProfile": return updateProfile(u, m);
            case "AddFeedBack": return feedback(u, m);
            case "PushNotificationHistory": return notifications(u, m);
            default: return fail("Unknown endpoint.");
        }
    }

    // ---- login and reference data ----

    private JSONObject login(JSONObject m) throws JSONException {
        User u = store.userByMobile(m.optString("mobileNumber").trim());
        if (u == null || u.password.isEmpty() || !u.password.equals(m.optString("password"))) {
            return fail("Invalid mobile number or password.");
        }
        Session s = new Session();
        s.token = hex(8);
        s.authKey = hex(16);
        store.sessions.put(u.userId, s);
        JSONArray holidays = new JSONArray();
        for (int i = 0; i < store.notices.length(); i++) {
            JSONObject n = store.notices.getJSONObject(i);
            long seconds;
            try {
                seconds = Store.parseTime(n.getString("date")) / 1000;
            } catch (ParseException e) {
                throw new JSONException("Bad notice date: " + n);
            }
            holidays.put(new JSONObject().put("dateTime", Long.toString(seconds)).put("message", n.getString("message")));
        }
        JSONArray banks = new JSONArray();
        for (int i = 0; i < store.banks.length(); i++) {
            JSONObject b = store.banks.getJSONObject(i);
            banks.put(new JSONObject().put("bankId", b.getString("bankId")).put("bankName", b.getString("bankName")));
        }
        JSONArray operators = new JSONArray();
        for (Operator op : store.operators.values()) {
            operators.put(new JSONObject().put("serviceName", op.service).put("operatorId", op.id)
                    .put("operatorName", op.name).put("imgUrl", op.imgUrl).put("instantPayCode", op.payCode));
        }
        return ok("Login successful.").put("userId", u.userId).put("tokenNumber", s.token).put("authoKey", s.authKey)
                .put("userType", u.role).put("parentId", u.parentId).put("companyName", u.companyName)
                .put("currentBalance", text(u.main)).put("utilityBalance", text(u.utility))
                .put("commissionType", u.commissionType).put("outletId", u.outletId)
                .put("bank_array", banks).put("acc_array", store.accounts).put("holiday_array", holidays)
                .put("operator", operators);
    }

    private JSONObject plans(JSONObject m) throws JSONException {
        String code = m.optString("operatorCode");
        String zone = m.optString("zoneCode");
        boolean known = false;
        for (Operator op : store.operators.values()) {
            known |= op.payCode.equals(code);
        }
        if (!known) {
            return fail("Unknown operator.");
        }
        JSONArray data = new JSONArray();
        for (int i = 0; i < store.plans.length(); i++) {
            JSONObject p = store.plans.getJSONObject(i);
            String z = p.getString("zoneCode");
            if (p.getString("operatorCode").equals(code) && (z.equals("ALL") || z.equals(zone))) {
                data.put(planRow(p));
            }
        }
        return data.length() == 0 ? fail("No plans found for this operator and circle.") : ok("Plans fetched.").put("data", data);
    }

    private JSONObject offers(JSONObject m) throws JSONException {
        Operator op = store.operators.get(m.optString("operatorId"));
        if (op == null) {
            return fail("Unknown operator.");
        }
        if (!m.optString("mobileNumber").trim().matches("\\d{10}")) {
            return fail("Enter a valid mobile number.");
        }
        JSONArray data = new JSONArray();
        for (int i = 0; i < store.offers.length(); i++) {
            JSONObject o = store.offers.getJSONObject(i);
            if (o.getString("operatorId").equals(op.id)) {
                data.put(planRow(o));
            }
        }
        return data.length() == 0 ? fail("No offers for this number.") : ok("Offers fetched.").put("data", data);
    }

    private static JSONObject planRow(JSONObject p) throws JSONException {
        return new JSONObject().put("recharge_short_description", p.getString("category"))
                .put("recharge_amount", p.getString("amount")).put("recharge_validity", p.getString("validity"))
                .put("recharge_long_description", p.getString("description"));
    }

    private JSONObject operatorCodes() throws JSONException {
        JSONArray data = new JSONArray();
        for (Operator op : store.operators.values()) {
            data.put(new JSONObject().put("operatorName", op.name).put("rechargeOperatorCode", op.rechargeCode)
                    .put("serviceName", op.service));
        }
        return ok("Operator codes fetched.").put("data", data);
    }

    private JSONObject operatorCommissions() throws JSONException {
        JSONArray data = new JSONArray();
        for (Operator op : store.operators.values()) {
            data.put(new JSONObject().put("commissionPercentage", text(op.commission)).put("operatorName", op.name)
                    .put("amountType", "%").put("serviceName", op.service));
        }
        return ok("Commission rates fetched.").put("data", data);
    }

    // ---- recharges and bills ----

    private JSONObject recharge(User u, JSONObject m, boolean bill) throws JSONException {
        Operator op = store.operators.get(m.optString("operator"));
        if (op == null) {
            return fail("Unknown operator.");
        }
        String number = m.optString("mobileNumber").trim();
        if (number.isEmpty()) {
            return fail("Enter the number to recharge.");
        }
        BigDecimal amount = amount(m.optString("amount"));
        if (amount == null) {
            return fail("Enter a valid amount.");
        }
        Bill b = null;
        if (bill) {
            b = store.bills.get(m.optString("referenceId"));
            if (!op.utility()) {
                return fail("Bills are paid only to electricity, gas and water operators.");
            }
            if (b == null || b.user != u || b.paid || b.op != op || !b.consumer.equals(number)) {
                return fail("Invalid bill reference. Fetch the bill again.");
            }
        }
        boolean util = op.utility();
        if (amount.compareTo(u.balance(util)) > 0) {
            return fail(util ? "Insufficient utility balance." : "Insufficient balance.");
        }
        Recharge r = new Recharge();
        r.id = store.nextId();
        r.user = u;
        r.op = op;
        r.number = number;
        r.amount = amount;
        r.commission = amount.multiply(op.commission).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
        r.time = System.currentTimeMillis();
        r.operatorNumber = op.rechargeCode + String.format(Locale.US, "%08d", random.nextInt(100000000));
        int count = 1;
        for (Recharge other : store.recharges) {
            if (other.user == u) {
                count++;
            }
        }
        r.userRcId = u.userId + "-" + count;
        store.recharges.add(r);
        store.post(u, util, amount.negate(), bill || util ? "Bill Payment" : "Recharge", op.name, number, r.time);
        if (b != null) {
            b.paid = true;
        }
        return ok((util ? "Bill payment" : "Recharge") + " of Rs " + text(amount) + " for " + number + " successful.");
    }

    private JSONObject billDetails(User u, JSONObject m) throws JSONException {
        Operator op = store.operators.get(m.optString("operator"));
        if (op == null || !op.utility()) {
            return fail("Unknown bill operator.");
        }
        String consumer = m.optString("mobileNumber").trim();
        if (consumer.length() < 4) {
            return fail("Enter a valid consumer number.");
        }
        // No biller to ask: the bill follows from the consumer number, the same for every fetch.
        int h = hash(op.id + ":" + consumer);
        Bill b = new Bill();
        b.reference = "BR" + store.nextId();
        b.consumer = consumer;
        b.user = u;
        b.op = op;
        b.due = new BigDecimal(5000 + h % 300000).movePointLeft(2);
        store.bills.put(b.reference, b);
        Calendar due = Calendar.getInstance();
        due.add(Calendar.MONTH, 1);
        due.set(Calendar.DAY_OF_MONTH, 1 + h % 28);
        return ok("Bill fetched.").put("Customername", "Consumer " + consumer.substring(consumer.length() - 4))
                .put("Duedate", new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(due.getTime()))
                .put("Dueamount", text(b.due)).put("Reference_id", b.reference);
    }

    private JSONObject dthInfo(JSONObject m) throws JSONException {
        Operator op = store.operators.get(m.optString("operator"));
        if (op == null || !op.service.equals("DTH")) {
            return fail("Choose a DTH operator.");
        }
        String id = m.optString("mobileNumber").trim();
        if (id.length() < 4) {
            return fail("Enter a valid customer id.");
        }
        JSONObject record = null;
        for (int i = 0; i < store.dthCustomers.length(); i++) {
            JSONObject c = store.dthCustomers.getJSONObject(i);
            if (c.getString("operatorId").equals(op.id) && c.getString("customerId").equals(id)) {
                record = new JSONObject().put("customerName", c.getString("customerName"))
                        .put("MonthlyRecharge", c.getString("MonthlyRecharge")).put("Balance", c.getString("Balance"))
                        .put("status", c.getString("status")).put("planname", c.getString("planname"));
            }
        }
        if (record == null) {
            // Not seeded: a record derived from the id, the same each time it is asked for.
            int h = hash(op.id + ":" + id);
            String[] packs = {"Basic Pack", "Family Pack", "Sports Pack", "HD Value Pack"};
            record = new JSONObject().put("customerName", "Customer " + id.substring(id.length() - 4))
                    .put("MonthlyRecharge", text(new BigDecimal(150 + 25 * (h % 12))))
                    .put("Balance", text(new BigDecimal(h % 40000).movePointLeft(2))).put("status", "Active")
                    .put("planname", packs[h % packs.length]);
        }
        // The balance lasts Balance / MonthlyRecharge months from today.
        BigDecimal days = new BigDecimal(record.getString("Balance")).multiply(new BigDecimal(30))
                .divide(new BigDecimal(record.getString("MonthlyRecharge")), 0, RoundingMode.DOWN);
        Calendar next = Calendar.getInstance();
        next.add(Calendar.DAY_OF_MONTH, days.intValue());
        record.put("NextRechargeDate", new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(next.getTime()));
        return ok("Customer details fetched.").put("records", new JSONArray().put(record));
    }

    private List<JSONObject> rechargeRows(User u, boolean util, String number) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (int i = store.recharges.size() - 1; i >= 0; i--) {
            Recharge r = store.recharges.get(i);
            if (r.user == u && (number != null ? r.number.equals(number) : r.op.utility() == util)) {
                rows.add(rechargeRow(r));
            }
        }
        return rows;
    }

    private static JSONObject rechargeRow(Recharge r) throws JSONException {
        return new JSONObject().put("rechargeId", r.id).put("userRcId", r.userRcId).put("addDate", format(r.time))
                .put("mobileNumber", r.number).put("rechargeAmount", text(r.amount)).put("operatorNumber", r.operatorNumber)
                .put("status", r.status).put("operatorName", r.op.name).put("operatorId", r.op.id)
                .put("serviceName", r.op.service).put("complainRecord", r.complained ? "1" : "0")
                .put("commission", text(r.commission)).put("companyName", r.user.companyName);
    }

    private JSONObject searchRecharge(User u, JSONObject m) throws JSONException {
        String number = m.optString("mobileNumber").trim();
        List<JSONObject> rows = number.isEmpty() ? new ArrayList<JSONObject>() : rechargeRows(u, false, number);
        return rows.isEmpty() ? fail(NO_RECORD) : ok("Recharges found.").put("data", new JSONArray(rows));
    }

    private JSONObject memberRecharges(User u, JSONObject m, boolean util) throws JSONException {
        long[] range = range(m);
        if (range == null) {
            return fail("Enter dates as dd-MM-yyyy.");
        }
        String mobile = m.optString("mobileNumber").trim();
        User only = null;
        if (!mobile.isEmpty() && !mobile.equals("0")) {
            only = store.userByMobile(mobile);
            if (only == null || !only.parentId.equals(u.userId)) {
                return fail(NOT_MEMBER);
            }
        }
        List<JSONObject> rows = new ArrayList<>();
        for (int i = store.recharges.size() - 1; i >= 0; i--) {
            Recharge r = store.recharges.get(i);
            if (r.user.parentId.equals(u.userId) && (only == null || r.user == only) && r.op.utility() == util
                    && in(range, r.time)) {
                rows.add(rechargeRow(r));
            }
        }
        return page(rows, m, "data");
    }

    private JSONObject rechargeCommission(User u, JSONObject m) throws JSONException {
        long[] range = range(m);
        if (range == null) {
            return fail("Enter dates as dd-MM-yyyy.");
        }
        JSONArray data = new JSONArray();
        for (Operator op : store.operators.values()) {
            BigDecimal sum = BigDecimal.ZERO;
            BigDecimal commission = BigDecimal.ZERO;
            boolean any = false;
            for (Recharge r : store.recharges) {
                if (r.user == u && r.op == op && in(range, r.time)) {
                    sum = sum.add(r.amount);
                    commission = commission.add(r.commission);
                    any = true;
                }
            }
            if (any) {
                data.put(new JSONObject().put("operatorName", op.name).put("rechargeAmount", text(sum))
                        .put("commissionAmount", text(commission)));
            }
        }
        return data.length() == 0 ? fail(NO_RECORD) : ok("Commission fetched.").put("data", data);
    }

    private JSONObject accountReport(User u, JSONObject m, boolean util) throws JSONException {
        long[] range = range(m);
        if (range == null) {
            return fail("Enter dates as dd-MM-yyyy.");
        }
        List<JSONObject> rows = new ArrayList<>();
        for (int i = store.ledger.size() - 1; i >= 0; i--) {
            Ledger l = store.ledger.get(i);
            if (l.user == u && l.utility == util && in(range, l.time)) {
                boolean credit = l.amount.signum() > 0;
                rows.add(new JSONObject().put("PAYMENT_TO", l.paymentTo).put("STATUS", "Success")
                        .put("DATE_TIME", format(l.time)).put("USERBALANCE", text(l.balance))
                        .put("CREDIT_DEBIT", credit ? "Credit" : "Debit").put("TRANSFERTYPE", l.type)
                        .put("AMOUNT", text(l.amount.abs())).put("MOBILENUMBER", l.mobile));
            }
        }
        return page(rows, m, "result");
    }

    // ---- balance transfers ----

    private JSONObject transfer(User u, JSONObject m, String memberKey, boolean util, boolean revert) throws JSONException {
        User member = store.userByMobile(m.optString(memberKey).trim());
        if (member == null || !member.parentId.equals(u.userId)) {
            return fail(NOT_MEMBER);
        }
        BigDecimal amount = amount(m.optString("amount"));
        if (amount == null) {
            return fail("Enter a valid amount.");
        }
        // commission (TransferBal, RevertBal) is a percentage of the amount moved on top of it.
        BigDecimal percent = BigDecimal.ZERO;
        if (!util) {
            String c = m.optString("commission").trim();
            try {
                percent = new BigDecimal(c.isEmpty() ? "0" : c);
            } catch (NumberFormatException e) {
                percent = null;
            }
            if (percent == null || percent.signum() < 0 || percent.compareTo(new BigDecimal(100)) > 0) {
                return fail("Enter a valid commission.");
            }
        }
        BigDecimal total = amount.add(amount.multiply(percent).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP));
        User giver = revert ? member : u;
        User taker = revert ? u : member;
        if (total.compareTo(giver.balance(util)) > 0) {
            return fail(revert ? "The member's balance is lower than the amount." : "Insufficient balance.");
        }
        Transfer t = new Transfer();
        t.parent = u;
        t.member = member;
        t.utility = util;
        t.revert = revert;
        t.amount = total;
        t.message = m.optString("message");
        t.time = System.currentTimeMillis();
        store.transfers.add(t);
        String type = revert ? "Balance Revert" : "Balance Transfer";
        store.post(giver, util, total.negate(), type, taker.companyName, taker.mobile, t.time);
        store.post(taker, util, total, type, giver.companyName, giver.mobile, t.time);
        return ok("Rs " + text(total) + (revert ? " reverted from " : " transferred to ") + member.companyName + ".");
    }

    /** Transfers the caller gave: wallet 0 main, 1 utility; dated rows filter by fromDate/toDate. */
    private JSONObject transferRows(User u, JSONObject m, int wallet, boolean dated) throws JSONException {
        long[] range = dated ? range(m) : new long[] {Long.MIN_VALUE, Long.MAX_VALUE};
        if (range == null) {
            return fail("Enter dates as dd-MM-yyyy.");
        }
        List<JSONObject> rows = new ArrayList<>();
        for (int i = store.transfers.size() - 1; i >= 0; i--) {
            Transfer t = store.transfers.get(i);
            if (t.parent == u && !t.revert && t.utility == (wallet == 1) && in(range, t.time)) {
                rows.add(transferRow(t, t.member));
            }
        }
        return page(rows, m, "data");
    }

    private JSONObject receivedRows(User u, JSONObject m) throws JSONException {
        long[] range = range(m);
        if (range == null) {
            return fail("Enter dates as dd-MM-yyyy.");
        }
        boolean util = "Utility".equals(m.optString("requestFor"));
        List<JSONObject> rows = new ArrayList<>();
        for (int i = store.transfers.size() - 1; i >= 0; i--) {
            Transfer t = store.transfers.get(i);
            if (t.member == u && !t.revert && t.utility == util && in(range, t.time)) {
                rows.add(transferRow(t, t.parent));
            }
        }
        return page(rows, m, "data");
    }

    private static JSONObject transferRow(Transfer t, User other) throws JSONException {
        return new JSONObject().put("transferAmount", text(t.amount)).put("addDate", format(t.time))
                .put("companyName", other.companyName).put("mobileNumber", other.mobile).put("message", t.message);
    }

    private JSONObject creditHistory(User u, JSONObject m) throws JSONException {
        String mobile = m.optString("mobileNumber").trim();
        User only = null;
        if (!mobile.isEmpty() && !mobile.equals("0")) {
            only = store.userByMobile(mobile);
            if (only == null || !only.parentId.equals(u.userId)) {
                return fail(NOT_MEMBER);
            }
        }
        // currentDue: what the member owes the parent after the row (transfers less reverts).
        Map<User, BigDecimal> due = new HashMap<>();
        List<JSONObject> rows = new ArrayList<>();
        for (Transfer t : store.transfers) {
            if (t.parent != u) {
                continue;
            }
            BigDecimal d = due.containsKey(t.member) ? due.get(t.member) : BigDecimal.ZERO;
            d = t.revert ? d.subtract(t.amount) : d.add(t.amount);
            due.put(t.member, d);
            if (only == null || t.member == only) {
                rows.add(new JSONObject().put("amount", text(t.amount)).put("currentDue", text(d))
                        .put("crDr", t.revert ? "Dr" : "Cr").put("addDate", format(t.time))
                        .put("companyName", t.member.companyName).put("mobileNumber", t.member.mobile)
                        .put("debitBy", u.companyName).put("wallet", t.utility ? "Utility" : "Recharge"));
            }
        }
        Collections.reverse(rows);
        return page(rows, m, "data");
    }

    // ---- payment requests and complaints ----

    private JSONObject addRequest(User u, JSONObject m, User to) throws JSONException {
        String requestFor = m.optString("requestFor");
        if (!requestFor.equals("Recharge") && !requestFor.equals("Utility")) {
            return fail("requestFor must be Recharge or Utility.");
        }
        JSONObject bank = Store.find(store.banks, "bankId", m.optString("bankId"));
        if (bank == null) {
            return fail("Choose a bank.");
        }
        if (m.has("accountId") && Store.find(store.accounts, "accountId", m.optString("accountId")) == null) {
            return fail("Choose an account to pay into.");
        }
        String reference = m.optString("referenceId").trim();
        if (reference.isEmpty()) {
            return fail("Enter the payment reference.");
        }
        BigDecimal amount = amount(m.optString("amount"));
        if (amount == null) {
            return fail("Enter a valid amount.");
        }
        if (to == null || to == u) {
            return fail("No one to send the request to.");
        }
        PaymentRequest r = new PaymentRequest();
        r.id = store.nextId();
        r.from = u;
        r.to = to;
        r.requestFor = requestFor;
        r.paymentId = reference;
        r.bankName = bank.getString("bankName");
        r.remark = m.optString("message");
        r.amount = amount;
        r.time = System.currentTimeMillis();
        store.requests.add(r);
        return ok("Payment request of Rs " + text(amount) + " sent to " + to.companyName + ".");
    }

    private JSONObject requestRows(User u, JSONObject m, boolean received) throws JSONException {
        String requestFor = m.optString("requestFor");
        List<JSONObject> rows = new ArrayList<>();
        for (int i = store.requests.size() - 1; i >= 0; i--) {
            PaymentRequest r = store.requests.get(i);
            if ((received ? r.to : r.from) == u && r.requestFor.equals(requestFor)) {
                JSONObject row = new JSONObject().put("requestId", r.id).put("paymentId", r.paymentId)
                        .put("addDate", format(r.time)).put("requestAmount", text(r.amount)).put("userRemark", r.remark)
                        .put("adminRemark", "").put("status", "Pending").put("bankName", r.bankName);
                if (received) {
                    row.put("senderName", r.from.companyName).put("userId", r.from.userId).put("mobileNumber", r.from.mobile);
                }
                rows.add(row);
            }
        }
        return page(rows, m, "data");
    }

    private JSONObject addComplaint(User u, JSONObject m) throws JSONException {
        String text = m.optString("complain").trim();
        if (text.isEmpty()) {
            return fail("Write the complaint.");
        }
        String rechargeId = m.optString("rechargeId").trim();
        Recharge recharge = null;
        if (!rechargeId.isEmpty()) {
            for (Recharge r : store.recharges) {
                if (r.id.equals(rechargeId) && r.user == u) {
                    recharge = r;
                }
            }
            if (recharge == null) {
                return fail("No such recharge.");
            }
        }
        Complaint c = new Complaint();
        c.id = store.nextId();
        c.user = u;
        c.rechargeId = rechargeId;
        c.text = text;
        c.time = System.currentTimeMillis();
        store.complaints.add(c);
        if (recharge != null) {
            recharge.complained = true;
        }
        return ok("Complaint registered. Complaint id " + c.id + ".");
    }

    private JSONObject complaints(User u, JSONObject m) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (int i = store.complaints.size() - 1; i >= 0; i--) {
            Complaint c = store.complaints.get(i);
            if (c.user == u) {
                rows.add(new JSONObject().put("complainId", c.id).put("rechargeId", c.rechargeId).put("solveBy", "")
                        .put("complain", c.text).put("status", "Pending").put("adminRemark", "")
                        .put("addDate", format(c.time)).put("solveDate", ""));
            }
        }
        return page(rows, m, "data");
    }

    // ---- members ----

    private JSONObject addMember(User u, JSONObject m) throws JSONException {
        if (!u.role.equals("Distributor")) {
            return fail("Only a distributor can add members.");
        }
        String company = m.optString("companyName").trim();
        String mobile = m.optString("mobileNumber").trim();
        if (company.isEmpty()) {
            return fail("Enter the company name.");
        }
        if (!mobile.matches("\\d{10}")) {
            return fail("Enter a valid mobile number.");
        }
        if (store.userByMobile(mobile) != null) {
            return fail("This mobile number is already registered.");
        }
        User n = new User();
        n.userId = Integer.toString(store.users.size() + 1);
        while (store.users.containsKey(n.userId)) {
            n.userId = Integer.toString(Integer.parseInt(n.userId) + 1);
        }
        n.role = "Retailer";
        n.mobile = mobile;
        n.password = String.format(Locale.US, "%06d", random.nextInt(1000000));
        n.companyName = company;
        n.lastName = "";
        n.parentId = u.userId;
        n.commissionType = "0";
        n.outletId = "0";
        n.status = "Active";
        n.address = m.optString("address").trim();
        n.pincode = m.optString("pincode").trim();
        n.emailId = "";
        n.panNumber = "";
        n.alternateNumber = "0";
        n.stateId = u.stateId;
        n.cityId = u.cityId;
        n.main = BigDecimal.ZERO.setScale(2);
        n.utility = BigDecimal.ZERO.setScale(2);
        n.added = System.currentTimeMillis();
        store.users.put(n.userId, n);
        System.out.println("[SMS to " + mobile + "] Your login password is " + n.password);
        return ok("Member " + company + " added. The password was sent to " + mobile + ".");
    }

    private List<JSONObject> memberRows(User u, String search) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        List<User> members = store.membersOf(u);
        for (int i = members.size() - 1; i >= 0; i--) {
            User n = members.get(i);
            if (search == null || matches(n, search)) {
                rows.add(new JSONObject().put("memberId", n.userId).put("companyName", n.companyName)
                        .put("status", n.status).put("currentBalance", text(n.main)).put("utilityBalance", text(n.utility))
                        .put("mobileNumber", n.mobile).put("addDate", format(n.added)));
            }
        }
        return rows;
    }

    private static boolean matches(User n, String search) {
        String s = search.toLowerCase(Locale.US);
        return n.mobile.contains(s) || n.companyName.toLowerCase(Locale.US).contains(s);
    }

    private JSONObject searchMember(User u, JSONObject m) throws JSONException {
        String search = m.optString("mobileNumber").trim();
        List<JSONObject> rows = search.isEmpty() ? new ArrayList<JSONObject>() : memberRows(u, search);
        return rows.isEmpty() ? fail(NO_RECORD) : ok("Members found.").put("data", new JSONArray(rows));
    }

    private JSONObject autoSuggest(User u, JSONObject m) throws JSONException {
        String key = m.optString("searchKey").trim();
        JSONArray result = new JSONArray();
        for (User n : store.membersOf(u)) {
            if (!key.isEmpty() && matches(n, key) && result.length() < PAGE) {
                result.put(new JSONObject().put("mobileNumber", n.mobile).put("companyName", n.companyName));
            }
        }
        return result.length() == 0 ? fail(NO_RECORD) : ok("Members found.").put("result", result);
    }

    // ---- remitters, beneficiaries, outlet ----

    private JSONObject remitterRegister(JSONObject m) throws JSONException {
        String mobile = m.optString("remitterMobile").trim();
        String name = m.optString("remitterName").trim();
        if (!mobile.matches("\\d{10}")) {
            return fail("Enter a valid mobile number.");
        }
        if (name.isEmpty()) {
            return fail("Enter the remitter's name.");
        }
        Remitter r = remitterByMobile(mobile);
        if (r != null && r.verified) {
            return fail("This remitter is already registered.");
        }
        if (r == null) {
            r = new Remitter();
            r.id = store.nextId();
            r.mobile = mobile;
            store.remitters.put(r.id, r);
        }
        r.name = name;
        r.surname = m.optString("remitterSurname").trim();
        r.pincode = m.optString("pincode").trim();
        sendOtp(mobile, mobile, "remitter registration");
        return ok("OTP sent to " + mobile + ".").put("data", new JSONObject().put("remitter", new JSONObject().put("id", r.id)));
    }

    private JSONObject remitterValidation(JSONObject m) throws JSONException {
        Remitter r = store.remitters.get(m.optString("remitterId"));
        if (r == null || !r.mobile.equals(m.optString("remitterMobile").trim())) {
            return fail("Unknown remitter.");
        }
        if (!checkOtp(r.mobile, m.optString("otp"))) {
            return fail("Invalid OTP.");
        }
        r.verified = true;
        return ok("Remitter verified.");
    }

    private JSONObject remitterDetails(JSONObject m) throws JSONException {
        Remitter r = remitterByMobile(m.optString("remitterMobile").trim());
        if (r == null || !r.verified) {
            return fail("Remitter not registered.");
        }
        JSONObject remitter = new JSONObject().put("id", r.id).put("name", r.name + " " + r.surname).put("mobile", r.mobile);
        return ok("Remitter found.").put("data", new JSONObject().put("remitter", remitter)
                .put("beneficiary", new JSONArray(r.beneficiaries)));
    }

    private JSONObject beneficiary(JSONObject m) throws JSONException {
        Remitter r = store.remitters.get(m.optString("remitterId"));
        if (r == null || !r.verified) {
            return fail("Unknown remitter.");
        }
        String name = m.optString("beneficiaryName").trim();
        String mobile = m.optString("mobileNumber").trim();
        String ifsc = m.optString("ifsc").trim().toUpperCase(Locale.US);
        String account = m.optString("accountNumber").trim();
        if (name.isEmpty()) {
            return fail("Enter the beneficiary's name.");
        }
        if (!mobile.matches("\\d{10}")) {
            return fail("Enter a valid mobile number.");
        }
        if (!ifsc.matches("[A-Z]{4}0[A-Z0-9]{6}")) {
            return fail("Enter a valid IFSC code.");
        }
        if (!account.matches("\\d{9,18}")) {
            return fail("Enter a valid account number.");
        }
        for (JSONObject b : r.beneficiaries) {
            if (b.getString("account").equals(account) && b.getString("ifsc").equals(ifsc)) {
                return fail("This beneficiary is already added.");
            }
        }
        JSONObject bank = Store.find(store.banks, "ifscPrefix", ifsc.substring(0, 4));
        r.beneficiaries.add(new JSONObject().put("id", store.nextId()).put("name", name).put("mobile", mobile)
                .put("account", account).put("bank", bank != null ? bank.getString("bankName") : ifsc.substring(0, 4))
                .put("status", "Active").put("last_success_date", "").put("last_success_name", "")
                .put("last_success_imps", "").put("ifsc", ifsc).put("imps", "1"));
        return ok("Beneficiary " + name + " added.");
    }

    private Remitter remitterByMobile(String mobile) {
        for (Remitter r : store.remitters.values()) {
            if (r.mobile.equals(mobile)) {
                return r;
            }
        }
        return null;
    }

    private JSONObject outletOtp(User u) throws JSONException {
        if (!u.outletId.equals("0")) {
            return fail("Your outlet is already registered.");
        }
        sendOtp(u.userId, u.mobile, "outlet registration");
        return ok("OTP sent to your registered mobile number.");
    }

    private JSONObject outletRegister(User u, JSONObject m) throws JSONException {
        if (!u.outletId.equals("0")) {
            return fail("Your outlet is already registered.");
        }
        if (!checkOtp(u.userId, m.optString("otp"))) {
            return fail("Invalid OTP.");
        }
        u.outletId = "OL" + u.userId + store.nextId();
        return ok("Outlet registered.").put("outletId", u.outletId);
    }

    private void sendOtp(String key, String mobile, String purpose) {
        String otp = String.format(Locale.US, "%06d", random.nextInt(1000000));
        store.otps.put(key, otp);
        System.out.println("[SMS to " + mobile + "] Your " + purpose + " OTP is " + otp);
    }

    private boolean checkOtp(String key, String otp) {
        String expected = store.otps.get(key);
        if (expected == null || !expected.equals(otp.trim())) {
            return false;
        }
        store.otps.remove(key);
        return true;
    }

    // ---- UPI add money ----

    private JSONObject upiToken(User u, JSONObject m) throws JSONException {
        BigDecimal amount = amount(m.optString("amount"));
        if (amount == null) {
            return fail("Enter a valid amount.");
        }
        Order o = new Order();
        o.id = "ORD" + store.nextId() + hex(3);
        o.user = u;
        o.amount = amount;
        store.orders.put(o.id, o);
        return ok("Order created.").put("OrderId", o.id);
    }

    private JSONObject upiResponse(User u, JSONObject m) throws JSONException {
        Order o = store.orders.get(m.optString("tokenId"));
        if (o == null || o.user != u) {
            return fail("Unknown order.");
        }
        if (o.used) {
            return fail("This order was already credited.");
        }
        if (!"Success".equals(m.optString("paymentStatus"))) {
            return fail("Payment was not successful; nothing was credited.");
        }
        BigDecimal amount = amount(m.optString("amount"));
        if (amount == null || amount.compareTo(o.amount) != 0) {
            return fail("The amount does not match the order.");
        }
        o.used = true;
        store.post(u, false, o.amount, "Add Money (UPI)", u.companyName, u.mobile, System.currentTimeMillis());
        return ok("Rs " + text(o.amount) + " added to your balance.");
    }

    // ---- profile, password, feedback, notices ----

    private JSONObject updatePassword(User u, JSONObject m) throws JSONException {
        if (!u.password.equals(m.optString("password"))) {
            return fail("The old password is wrong.");
        }
        String next = m.optString("newPassword");
        if (next.trim().length() < 4) {
            return fail("The new password needs at least 4 characters.");
        }
        u.password = next;
        return ok("Password changed.");
    }

    private JSONObject profile(User u) throws JSONException {
        JSONObject data = new JSONObject().put("stateId", u.stateId).put("cityId", u.cityId)
                .put("companyName", u.companyName).put("lastName", u.lastName).put("address", u.address)
                .put("pincode", u.pincode).put("emailId", u.emailId).put("panNumber", u.panNumber)
                .put("alternateNumber", u.alternateNumber);
        return ok("Profile fetched.").put("data", data).put("state", store.states).put("city", store.cities);
    }

    private JSONObject updateProfile(User u, JSONObject m) throws JSONException {
        String company = m.optString("companyName").trim();
        String stateId = m.optString("stateId");
        JSONObject city = Store.find(store.cities, "cityId", m.optString("cityId"));
        if (company.isEmpty()) {
            return fail("Enter the company name.");
        }
        if (Store.find(store.states, "stateId", stateId) == null || city == null || !city.getString("stateId").equals(stateId)) {
            return fail("Choose a state and one of its cities.");
        }
        String alternate = m.optString("alternateNumber").trim();
        u.companyName = company;
        u.lastName = m.optString("lastName").trim();
        u.emailId = m.optString("emailId").trim();
        u.alternateNumber = alternate.isEmpty() ? "0" : alternate;
        u.pincode = m.optString("pincode").trim();
        u.panNumber = m.optString("panNumber").trim();
        u.address = m.optString("address").trim();
        u.stateId = stateId;
        u.cityId = city.getString("cityId");
        return ok("Profile updated.");
    }

    private JSONObject feedback(User u, JSONObject m) throws JSONException {
        String text = m.optString("message").trim();
        if (text.isEmpty()) {
            return fail("Write your feedback.");
        }
        store.feedback.add(u.userId + ": " + text);
        return ok("Thank you for your feedback.");
    }

    private JSONObject notifications(User u, JSONObject m) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (int i = store.notifications.length() - 1; i >= 0; i--) {
            JSONObject n = store.notifications.getJSONObject(i);
            if (n.getString("userId").equals("0") || n.getString("userId").equals(u.userId)) {
                rows.add(new JSONObject().put("notificationId", n.getString("notificationId"))
                        .put("notification", n.getString("notification")).put("addDate", n.getString("addDate")));
            }
        }
        return page(rows, m, "data");
    }

    // ---- helpers ----

    private static JSONObject ok(String message) throws JSONException {
        return new JSONObject().put("response", "Success").put("Message", message);
    }

    private static JSONObject fail(String message) {
        try {
            return new JSONObject().put("response", "Fail").put("Message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Page "index" (from "0") of the rows, ten to a page; an empty page is a Fail. */
    private static JSONObject page(List<JSONObject> rows, JSONObject m, String key) throws JSONException {
        int index;
        try {
            index = Integer.parseInt(m.optString("index", "0").trim());
        } catch (NumberFormatException e) {
            return fail("Invalid page index.");
        }
        int from = index * PAGE;
        if (index < 0 || from >= rows.size()) {
            return fail(NO_RECORD);
        }
        return ok("Records fetched.").put(key, new JSONArray(rows.subList(from, Math.min(rows.size(), from + PAGE))));
    }

    /** fromDate/toDate (dd-MM-yyyy, both days included) as {from, to} millis; an empty end is open. */
    private static long[] range(JSONObject m) {
        SimpleDateFormat f = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        f.setLenient(false);
        long[] r = {Long.MIN_VALUE, Long.MAX_VALUE};
        try {
            String from = m.optString("fromDate").trim();
            String to = m.optString("toDate").trim();
            if (!from.isEmpty()) {
                r[0] = f.parse(from).getTime();
            }
            if (!to.isEmpty()) {
                Calendar end = Calendar.getInstance();
                end.setTime(f.parse(to));
                end.add(Calendar.DAY_OF_MONTH, 1);
                r[1] = end.getTimeInMillis() - 1;
            }
        } catch (ParseException e) {
            return null;
        }
        return r;
    }

    private static boolean in(long[] range, long time) {
        return time >= range[0] && time <= range[1];
    }

    /** A positive amount with at most two decimals, or null. */
    private static BigDecimal amount(String s) {
        try {
            BigDecimal a = new BigDecimal(s.trim());
            return a.signum() > 0 && a.scale() <= 2 ? a.setScale(2) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static int hash(String s) {
        return s.hashCode() & 0x7fffffff;
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format(Locale.US, "%02x", x));
        }
        return sb.toString();
    }
}
