package app.ss.multi.server;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The stand-in server's rules, through HTTP as the app sends them. A fresh server per test. */
public class StubServerTest {

    private static final String DISTRIBUTOR = "9000000002", RETAILER = "9000000003", ADMIN_RETAILER = "9000000004",
            OTHER_MEMBER = "9000000007";
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(8089);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // ---- sessions ----

    @Test
    public void loginChecksPasswordAndCallsCheckTheSession() throws Exception {
        assertEquals("Fail", call("Login", null, "mobileNumber", RETAILER, "password", "wrong").getString("response"));
        JSONObject s = login(RETAILER, "ret123");
        assertEquals("1000.00", s.getString("currentBalance"));
        assertEquals("Retailer", s.getString("userType"));
        assertEquals("2", s.getString("parentId"));

        assertEquals("Success", as(s, "GetBalance").getString("response"));
        JSONObject badToken = call("GetBalance", s.getString("authoKey"), "userId", s.getString("userId"), "tokenNumber", "x");
        assertEquals("Fail", badToken.getString("response"));
        assertTrue(badToken.getString("Message").contains("Session expired"));
        JSONObject badKey = call("GetBalance", "nope", "userId", s.getString("userId"), "tokenNumber", s.getString("tokenNumber"));
        assertEquals("Fail", badKey.getString("response"));

        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:8089/api/NoSuchThing").openConnection();
        c.setRequestMethod("POST");
        assertEquals(404, c.getResponseCode());
        assertTrue(read(c.getErrorStream()).contains("Unknown endpoint"));
    }

    // ---- recharges ----

    @Test
    public void rechargeDebitsTheRightWalletAndRefusesBadInput() throws Exception {
        JSONObject s = login(RETAILER, "ret123");
        JSONObject past = as(s, "OperatorRecharge", "operator", "1", "mobileNumber", "9811111111", "amount", "1000.01");
        assertEquals("Fail", past.getString("response"));
        assertEquals("Fail", as(s, "OperatorRecharge", "operator", "99", "mobileNumber", "9811111111", "amount", "10").getString("response"));
        assertEquals("Fail", as(s, "OperatorRecharge", "operator", "1", "mobileNumber", "9811111111", "amount", "0").getString("response"));
        assertEquals("Fail", as(s, "OperatorRecharge", "operator", "1", "mobileNumber", "9811111111", "amount", "ten").getString("response"));
        assertEquals("Fail", as(s, "OperatorRecharge", "operator", "1", "mobileNumber", "", "amount", "10").getString("response"));

        JSONObject ok = as(s, "OperatorRecharge", "operator", "1", "mobileNumber", "9811111111", "amount", "200");
        assertEquals("800.00", ok.getString("currentBalance"));
        assertEquals("500.00", ok.getString("utilityBalance"));
        JSONObject water = as(s, "OperatorRecharge", "operator", "11", "mobileNumber", "W12345", "amount", "100");
        assertEquals("800.00", water.getString("currentBalance"));
        assertEquals("400.00", water.getString("utilityBalance"));

        JSONArray main = as(s, "RechargeHistory", "index", "0").getJSONArray("data");
        assertEquals(1, main.length());
        assertEquals("Airtel", main.getJSONObject(0).getString("operatorName"));
        assertEquals("PRE-PAID", main.getJSONObject(0).getString("serviceName"));
        assertEquals("Success", as(s, "AddComplains", "rechargeId", main.getJSONObject(0).getString("rechargeId"), "complain", "late").getString("response"));
        assertEquals("1", as(s, "RechargeHistory", "index", "0").getJSONArray("data").getJSONObject(0).getString("complainRecord"));
        assertEquals("WATER", as(s, "UtilityRechargeHistory", "index", "0").getJSONArray("data").getJSONObject(0).getString("serviceName"));
        String today = today();
        JSONObject commission = as(s, "RechargeCommission", "fromDate", today, "toDate", today).getJSONArray("data").getJSONObject(0);
        assertEquals("200.00", commission.getString("rechargeAmount"));
        assertEquals("5.00", commission.getString("commissionAmount"));

        // The parent sees it in its member recharge report, for all members or for this one.
        JSONObject d = login(DISTRIBUTOR, "dist123");
        assertEquals(1, as(d, "MemberRechargeHistory", "mobileNumber", RETAILER, "fromDate", today, "toDate", today, "index", "0").getJSONArray("data").length());
        assertEquals("Fail", as(d, "MemberRechargeHistory", "mobileNumber", ADMIN_RETAILER, "fromDate", today, "toDate", today, "index", "0").getString("response"));
    }

    @Test
    public void billPaymentTakesOnlyItsOwnUnusedReference() throws Exception {
        JSONObject s = login(RETAILER, "ret123");
        JSONObject bill = as(s, "BillDetails", "operator", "8", "mobileNumber", "CON998877");
        String ref = bill.getString("Reference_id");
        assertEquals(bill.getString("Dueamount"), as(s, "BillDetails", "operator", "8", "mobileNumber", "CON998877").getString("Dueamount"));
        JSONObject other = login(ADMIN_RETAILER, "ret456");
        assertEquals("Fail", pay(other, ref).getString("response"));
        assertEquals("Fail", pay(s, "BR0").getString("response"));
        JSONObject paid = pay(s, ref);
        assertEquals("Success", paid.getString("response"));
        assertEquals("490.00", paid.getString("utilityBalance"));
        assertEquals("Fail", pay(s, ref).getString("response"));
    }

    // ---- balance transfers ----

    @Test
    public void transferGoesOnlyToOwnMembersWithinTheBalance() throws Exception {
        JSONObject d = login(DISTRIBUTOR, "dist123");
        assertEquals("Fail", transfer(d, OTHER_MEMBER, "10").getString("response"));
        assertEquals("Fail", transfer(d, ADMIN_RETAILER, "10").getString("response"));
        assertEquals("Fail", transfer(d, RETAILER, "5000.01").getString("response"));
        JSONObject ok = as(d, "TransferBal", "transferTo", RETAILER, "requestId", "0", "amount", "100", "commission", "2", "message", "stock");
        assertEquals("4898.00", ok.getString("currentBalance"));

        JSONObject r = login(RETAILER, "ret123");
        assertEquals("1102.00", as(r, "GetBalance").getString("currentBalance"));
        String today = today();
        JSONObject received = as(r, "BalanceRecivedList", "fromDate", today, "toDate", today, "requestFor", "Recharge", "index", "0");
        assertEquals("Sharma Distributors", received.getJSONArray("data").getJSONObject(0).getString("companyName"));
        JSONObject given = as(d, "BalanceTransferList", "fromDate", today, "toDate", today, "requestFor", "Recharge", "index", "0");
        assertEquals("102.00", given.getJSONArray("data").getJSONObject(0).getString("transferAmount"));
        assertEquals(RETAILER, as(d, "TransferList", "index", "0").getJSONArray("data").getJSONObject(0).getString("mobileNumber"));

        assertEquals("Fail", as(d, "UtilityBalanceRevert", "mobileNumber", RETAILER, "amount", "500.01").getString("response"));
        JSONObject revert = as(d, "RevertBal", "mobileNumber", RETAILER, "amount", "50", "commission", "0");
        assertEquals("4948.00", revert.getString("currentBalance"));
        JSONArray credit = as(d, "CreditHistory", "mobileNumber", "0", "index", "0").getJSONArray("data");
        assertEquals("Dr", credit.getJSONObject(0).getString("crDr"));
        assertEquals("52.00", credit.getJSONObject(0).getString("currentDue"));
        assertEquals("Fail", as(d, "CreditHistory", "mobileNumber", OTHER_MEMBER, "index", "0").getString("response"));
    }

    // ---- OTPs ----

    @Test
    public void outletAndRemitterNeedTheRightOtp() throws Exception {
        JSONObject s = login(ADMIN_RETAILER, "ret456");
        assertEquals("0", s.getString("outletId"));
        assertEquals("Success", as(s, "OutletOtp").getString("response"));
        String otp = server.lastOtp(s.getString("userId"));
        assertEquals("Fail", as(s, "OutletRegister", "otp", wrong(otp)).getString("response"));
        String outletId = as(s, "OutletRegister", "otp", otp).getString("outletId");
        assertEquals(outletId, login(ADMIN_RETAILER, "ret456").getString("outletId"));

        s = login(RETAILER, "ret123");
        assertEquals("Fail", as(s, "RemitterDetails", "remitterMobile", "9822222222").getString("response"));
        String id = as(s, "RemitterRegister", "remitterMobile", "9822222222", "remitterName", "Ravi", "remitterSurname", "Kumar",
                "pincode", "110001").getJSONObject("data").getJSONObject("remitter").getString("id");
        String rOtp = server.lastOtp("9822222222");
        assertEquals("Fail", as(s, "RemitterValidation", "remitterId", id, "remitterMobile", "9822222222", "otp", wrong(rOtp)).getString("response"));
        assertEquals("Success", as(s, "RemitterValidation", "remitterId", id, "remitterMobile", "9822222222", "otp", rOtp).getString("response"));
        assertEquals("Success", as(s, "BeneficiaryRegistration", "remitterId", id, "beneficiaryName", "Meena", "mobileNumber", "9833333333",
                "ifsc", "HDFC0001234", "accountNumber", "123456789012").getString("response"));
        JSONObject bene = as(s, "RemitterDetails", "remitterMobile", "9822222222").getJSONObject("data").getJSONArray("beneficiary").getJSONObject(0);
        assertEquals("HDFC Bank", bene.getString("bank"));
    }

    // ---- paging and dates ----

    @Test
    public void listsPageByTenAndFilterByDate() throws Exception {
        JSONObject s = login(RETAILER, "ret123");
        for (int i = 0; i < 11; i++) {
            as(s, "OperatorRecharge", "operator", "2", "mobileNumber", "98000000" + (10 + i), "amount", "10");
        }
        JSONArray first = as(s, "RechargeHistory", "index", "0").getJSONArray("data");
        assertEquals(10, first.length());
        assertEquals("9800000020", first.getJSONObject(0).getString("mobileNumber"));
        assertEquals(1, as(s, "RechargeHistory", "index", "1").getJSONArray("data").length());
        JSONObject empty = as(s, "RechargeHistory", "index", "2");
        assertEquals("Fail", empty.getString("response"));
        assertEquals("No record found.", empty.getString("Message"));

        String today = today();
        String yesterday = new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date(System.currentTimeMillis() - 86400000L));
        JSONObject ledger = as(s, "AccountReport", "fromDate", today, "toDate", today, "index", "1");
        assertEquals("990.00", ledger.getJSONArray("result").getJSONObject(0).getString("USERBALANCE"));
        assertEquals("Fail", as(s, "AccountReport", "fromDate", yesterday, "toDate", yesterday, "index", "0").getString("response"));
        assertEquals("Fail", as(s, "AccountReport", "fromDate", "31-02-2024", "toDate", today, "index", "0").getString("response"));
    }

    // ---- UPI ----

    @Test
    public void upiOrderIsCreditedOnce() throws Exception {
        JSONObject s = login(RETAILER, "ret123");
        String order = as(s, "GenerateUpiToken", "amount", "250").getString("OrderId");
        assertEquals("Fail", upi(s, order, "250", "Failure").getString("response"));
        assertEquals("Fail", upi(s, order, "999", "Success").getString("response"));
        JSONObject ok = upi(s, order, "250", "Success");
        assertEquals("1250.00", ok.getString("currentBalance"));
        assertEquals("Fail", upi(s, order, "250", "Success").getString("response"));
        assertEquals("Fail", upi(s, "ORD0", "250", "Success").getString("response"));
        assertEquals("1250.00", as(s, "GetBalance").getString("currentBalance"));
    }

    // ---- helpers ----

    private JSONObject pay(JSONObject s, String ref) throws Exception {
        return as(s, "BillPayment", "operator", "8", "mobileNumber", "CON998877", "amount", "10", "referenceId", ref, "deviceId", "d");
    }

    private JSONObject transfer(JSONObject s, String to, String amount) throws Exception {
        return as(s, "TransferBal", "transferTo", to, "requestId", "0", "amount", amount, "commission", "0", "message", "");
    }

    private JSONObject upi(JSONObject s, String order, String amount, String status) throws Exception {
        return as(s, "UpiResponse", "referenceNumber", "T1", "tokenId", order, "amount", amount, "paymentStatus", status,
                "deviceId", "d", "responseString", "txnId=T1");
    }

    private static String wrong(String otp) {
        return otp.equals("000000") ? "111111" : "000000";
    }

    private static String today() {
        return new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date());
    }

    private JSONObject login(String mobile, String password) throws Exception {
        JSONObject r = call("Login", null, "mobileNumber", mobile, "password", password, "deviceId", "test");
        assertEquals(r.toString(), "Success", r.getString("response"));
        return r;
    }

    /** Calls an endpoint as the logged-in user of session s. */
    private JSONObject as(JSONObject s, String name, String... fields) throws Exception {
        String[] all = new String[fields.length + 4];
        all[0] = "userId";
        all[1] = s.getString("userId");
        all[2] = "tokenNumber";
        all[3] = s.getString("tokenNumber");
        System.arraycopy(fields, 0, all, 4, fields.length);
        return call(name, s.getString("authoKey"), all);
    }

    private JSONObject call(String name, String authKey, String... fields) throws Exception {
        JSONObject multi = new JSONObject();
        for (int i = 0; i < fields.length; i += 2) {
            multi.put(fields[i], fields[i + 1]);
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:8089/api/" + name).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        if (authKey != null) {
            c.setRequestProperty("Authentication", authKey);
        }
        OutputStream out = c.getOutputStream();
        out.write(new JSONObject().put("Multi", multi).toString().getBytes(StandardCharsets.UTF_8));
        out.close();
        assertEquals(200, c.getResponseCode());
        return new JSONObject(read(c.getInputStream())).getJSONObject("Multi");
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        in.close();
        return new String(body.toByteArray(), StandardCharsets.UTF_8);
    }
}
