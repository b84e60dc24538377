/*
 * Stand-in for the utility's Stitch REST API (the /1.0.0/... paths of the app's PacStitchClient
 * and of CommonService): users and sign-in, energy accounts, bills, payments, payment methods,
 * outages and the Notifi alert contacts and enrolments, all read from and written to the
 * in-memory state of Backend. Replies use the app's field names.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Base64;
import java.util.Iterator;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import static backend.Backend.Fail;
import static backend.Backend.Reply;
import static backend.Backend.account;
import static backend.Backend.customerAccount;
import static backend.Backend.field;
import static backend.Backend.find;
import static backend.Backend.flag;
import static backend.Backend.id;
import static backend.Backend.outbox;
import static backend.Backend.required;
import static backend.Backend.state;
import static backend.Backend.str;
import static backend.Backend.user;
import static backend.Backend.without;

final class Stitch {

    /** The user members that go out as the app's PacUserResponse. */
    private static final String[] USER_FIELDS = {"id", "email", "firstName", "lastName", "mfaStatus",
            "smsPhoneNumberStatus", "smsPhoneNumber", "oneLoginId", "deviceId", "stateToken"};

    private Stitch() {
    }

    /** Answers one Stitch call; op is the path after /1.0.0/. */
    static Reply call(String op, JsonObject body, String authToken) {
        switch (op) {
            // ---- user
            case "user/getAuthUrl.json": {
                JsonObject reply = new JsonObject();
                reply.addProperty("authUrl", Backend.baseUrl() + "/auth/signin?brand=" + str(body, "brand"));
                return Reply.json(reply);
            }
            case "user/authenticateUser.json":
                return authenticate(required(body, "token"));
            case "user/getUserInformation.json":
                return Reply.json(userJson(sessionUser(authToken), null));
            case "user/createNewUser.json":
                return createUser(body);
            case "user/activateUser.json": {
                JsonObject user = user(required(body, "userId"));
                if (!flag(user, "active")) {
                    if (!required(body, "token").equals(str(user, "activationToken"))) {
                        throw new Fail(400, "This activation link is not valid.");
                    }
                    user.addProperty("active", true);
                    user.remove("activationToken");
                }
                return ok();
            }
            case "user/recoverUserId.json":
                return recoverUserId(required(body, "email"));
            case "user/recoverPassword.json": {
                JsonObject user = user(required(body, "userId"));
                String email = required(body, "email");
                if (!email.equalsIgnoreCase(str(user, "email"))) {
                    throw new Fail(404, "The user ID and e-mail address don't match.");
                }
                user.addProperty("recoveryToken", required(body, "securityToken"));
                send(email, "Reset your password", link(str(body, "verificationUrl"), user, required(body, "securityToken")));
                return ok();
            }
            case "user/changePassword.json":
                return changePassword(body);
            case "user/verifyCredentials.json":
                if (!required(body, "password").equals(str(user(required(body, "userId")), "password"))) {
                    throw new Fail(400, "The user ID or password is not correct.");
                }
                return ok();
            case "user/enrollMfa.json": {
                JsonObject user = user(required(body, "userId"));
                user.addProperty("mfaStatus", "ENABLED");
                user.addProperty("deviceId", required(body, "number"));
                return Reply.json(userFields(user));
            }
            case "user/removeMfa.json": {
                JsonObject user = user(required(body, "userId"));
                user.addProperty("mfaStatus", flag(body, "changeExistingMFA") ? "NOT_SET" : "DISABLED");
                user.remove("deviceId");
                return ok();
            }
            case "user/verifyMfa.json": {
                JsonObject user = user(required(body, "userId"));
                String stateToken = field(body, "stateToken");
                if (!required(body, "otpToken").equals(str(user, "otp"))) {
                    throw new Fail(400, "The code you entered is not correct.");
                }
                if (stateToken != null && !stateToken.equals(str(user, "stateToken"))) {
                    throw new Fail(400, "This code has expired. Please request a new one.");
                }
                user.remove("otp");
                return ok();
            }
            case "user/resendMfa.json": {
                JsonObject user = user(required(body, "userId"));
                sendOtp(user);
                JsonObject reply = new JsonObject();
                reply.add("stateToken", user.get("stateToken"));
                reply.addProperty("deviceId", str(user, "deviceId") != null ? str(user, "deviceId") : str(user, "smsPhoneNumber"));
                return Reply.json(reply);
            }

            // ---- account
            case "account/getUserAccountDetails.json": {
                JsonObject user = user(required(body, "userId"));
                String accountId = field(body, "accountId");
                return Reply.json(userJson(user, accountId == null ? null : account(accountId)));
            }
            case "account/validateAccount.json": {
                JsonObject account = account(required(body, "accountId"));
                if (linked(user(required(body, "userId")), account)) {
                    throw new Fail(409, "This account is already linked to your profile.");
                }
                JsonObject reply = new JsonObject();
                reply.addProperty("accountType", str(summary(account), "type"));
                reply.addProperty("passwordProtectedAccount", str(account.getAsJsonObject("identity"), "password") != null ? "Y" : "N");
                return Reply.json(reply);
            }
            case "account/verifyIdentity.json":
                return verifyIdentity(body);
            case "account/addEnergyAccount.json": {
                JsonObject user = user(required(body, "userId"));
                JsonObject account = account(required(body, "accountId"));
                if (!array(user, "verifiedAccounts").contains(summary(account).get("customerAccount"))) {
                    throw new Fail(403, "Please verify your identity for this account first.");
                }
                if (!linked(user, account)) {
                    array(user, "accounts").add(customerAccount(account));
                }
                if (field(body, "nickname") != null) {
                    summary(account).addProperty("nickname", field(body, "nickname"));
                }
                return ok();
            }
            case "account/getBillHistory.json": {
                JsonArray bills = new JsonArray();
                for (JsonElement bill : account(required(body, "accountId")).getAsJsonArray("bills")) {
                    bills.add(without(bill.getAsJsonObject(), "amount"));
                }
                return Reply.json(bills);
            }
            case "account/budgetBillingInfo.json": {
                JsonObject energyAccount = account(required(body, "accountId")).getAsJsonObject("energyAccount");
                if (!flag(energyAccount, "budgetBillingEligible")) {
                    throw new Fail(400, "This account is not eligible for Equal Pay.");
                }
                return Reply.json(energyAccount.get("budgetBillingInfo"));
            }
            case "account/budgetBillingEnroll.json": {
                JsonObject energyAccount = account(required(body, "accountId")).getAsJsonObject("energyAccount");
                if (!flag(energyAccount, "budgetBillingEligible") || flag(energyAccount, "budgetBilling")) {
                    throw new Fail(400, "This account can't be enrolled in Equal Pay.");
                }
                JsonObject info = energyAccount.getAsJsonObject("budgetBillingInfo");
                info.addProperty("paymentAmount", new BigDecimal(required(body, "monthlyAmount")));
                info.addProperty("reviewType", required(body, "reviewType"));
                energyAccount.addProperty("budgetBilling", true);
                return ok();
            }
            case "account/ebillEnroll.json": {
                JsonObject energyAccount = account(required(body, "accountId")).getAsJsonObject("energyAccount");
                if (!flag(energyAccount, "paperlessBillingEligible")) {
                    throw new Fail(400, "This account is not eligible for paperless billing.");
                }
                energyAccount.addProperty("paperlessBilling", true);
                return ok();
            }
            case "account/getServicePoints.json":
                return Reply.json(servicePoints(body));
            case "account/getMeteredAgreements.json": {
                JsonObject account = account(required(body, "accountId"));
                JsonObject reply = new JsonObject();
                reply.add("servicePoints", servicePointsOf(account, null));
                return Reply.json(reply);
            }

            // ---- outage
            case "outage/getOutageStatus.json": {
                JsonObject[] found = servicePoint(required(body, "id"));
                return Reply.json(outageStatus(found[1]));
            }
            case "outage/submitOutageReport.json":
                return submitOutageReport(body);

            // ---- payments
            case "payments/getBalance.json": {
                JsonObject account = account(required(body, "accountId"));
                return Reply.json(balance(account, field(body, "paymentMode")));
            }
            case "payments/getPaymentInfo.json": {
                JsonObject account = account(required(body, "accountId"));
                JsonObject reply = new JsonObject();
                reply.add("paymentMethods", array(user(required(body, "userId")), "paymentMethods"));
                reply.add("accountBalance", balance(account, field(body, "paymentMode")));
                return Reply.json(reply);
            }
            case "payments/getPaymentHistory.json": {
                JsonObject reply = new JsonObject();
                reply.add("payments", account(required(body, "accountId")).get("payments"));
                return Reply.json(reply);
            }
            case "payments/authorizePayment.json":
                return authorizePayment(body);
            case "payments/cancelPayment.json": {
                JsonObject account = account(required(body, "accountId"));
                JsonObject payment = find(account.getAsJsonArray("payments"), "id", required(body, "paymentId"));
                if (payment == null) {
                    throw new Fail(404, "No pending payment " + field(body, "paymentId"));
                }
                account.getAsJsonArray("payments").remove(payment);
                JsonObject balance = account.getAsJsonObject("balance");
                BigDecimal amount = new BigDecimal(str(payment, "amount"));
                balance.addProperty("balance", balance.get("balance").getAsBigDecimal().add(amount));
                balance.addProperty("currentChargesAmount", balance.get("currentChargesAmount").getAsBigDecimal().add(amount));
                return ok();
            }
            case "payments/addPaymentMethod.json":
                return addPaymentMethod(body);
            case "payments/updatePaymentMethod.json": {
                JsonObject changes = object(body, "paymentMethod");
                JsonObject method = paymentMethod(user(required(body, "userId")), required(changes, "achSequence"));
                for (String key : new String[]{"billingName", "nickname", "accountUse"}) {
                    if (str(changes, key) != null) {
                        method.addProperty(key, str(changes, key));
                    }
                }
                return ok();
            }
            case "payments/removePaymentMethod.json": {
                JsonObject user = user(required(body, "userId"));
                array(user, "paymentMethods").remove(paymentMethod(user, required(body, "achSequence")));
                return ok();
            }
            case "payments/enrollDde.json": {
                JsonObject account = account(required(body, "accountId"));
                JsonObject dde = account.getAsJsonObject("energyAccount").getAsJsonObject("ddeInfo");
                if (!flag(dde, "ddeEligible") || flag(dde, "ddeEnrolled")) {
                    throw new Fail(400, "This account is not eligible to extend its due date.");
                }
                JsonObject balance = account.getAsJsonObject("balance");
                balance.add("dueDate", dde.get("ddeDate"));
                dde.addProperty("ddeEnrolled", true);
                dde.addProperty("ddeEligible", false);
                dde.addProperty("ddeExtendedOn", LocalDate.now().toString());
                JsonObject reply = new JsonObject();
                reply.add("extendedDueDate", dde.get("ddeDate"));
                reply.add("totalAmountDue", balance.get("balance"));
                return Reply.json(reply);
            }
            case "payments/enrollTpp.json": {
                JsonObject tpp = account(required(body, "accountId")).getAsJsonObject("energyAccount").getAsJsonObject("tppInfo");
                if (!flag(tpp, "tppEligible") || flag(tpp, "tppEnrolled")) {
                    throw new Fail(400, "This account is not eligible for a time payment plan.");
                }
                tpp.addProperty("tppEnrolled", true);
                tpp.addProperty("tppEligible", false);
                return ok();
            }

            // ---- notifications
            case "notifications/register.json": {
                String token = required(body, "deviceToken");
                JsonArray devices = state.getAsJsonArray("devices");
                devices.remove(find(devices, "deviceToken", token));
                devices.add(body);
                return ok();
            }
            case "notifications/getMessages.json":
                return Reply.json(undelivered(user(required(body, "userId")), field(body, "deviceToken")));
            case "notifications/onLoad.json":
                return Reply.json(onLoad(account(required(body, "accountId"))));
            case "notifications/getPushNotificationStatus.json": {
                JsonObject reply = new JsonObject();
                reply.add("enrollments", account(required(body, "accountId")).get("pushNotifications"));
                return Reply.json(reply);
            }
            case "notifications/addPushNotification.json":
            case "notifications/removePushNotification.json": {
                JsonObject account = account(required(body, "accountId"));
                JsonObject alert = find(account.getAsJsonArray("pushNotifications"), "type", required(body, "alertType"));
                if (alert == null) {
                    throw new Fail(404, "No alert of type " + field(body, "alertType"));
                }
                alert.addProperty("enabled", op.startsWith("notifications/add"));
                return ok();
            }
            default:
                return Notifi.call(op, body);
        }
    }

    // ---- users and sign-in

    private static Reply authenticate(String code) {
        JsonObject codes = state.getAsJsonObject("authCodes");
        String userId = str(codes, code);
        if (userId == null) {
            throw new Fail(400, "Your sign-in could not be completed. Please sign in again.");
        }
        codes.remove(code);
        JsonObject user = user(userId);
        if (flag(user, "passwordExpired")) {
            throw new Fail(409, "Your password has expired. Please choose a new password.");
        }
        if ("ENABLED".equals(str(user, "mfaStatus"))) {
            sendOtp(user);
        }
        String token = UUID.randomUUID().toString();
        state.getAsJsonObject("sessions").addProperty(token, str(user, "id"));
        Reply reply = Reply.json(userJson(user, null));
        reply.headers.put("UserAuthToken", token);
        return reply;
    }

    /** Issues a single-use code for the user that the sign-in page redirects with. */
    static String issueAuthCode(String userId) {
        String code = UUID.randomUUID().toString().replace("-", "");
        state.getAsJsonObject("authCodes").addProperty(code, userId);
        return code;
    }

    /**
     * The user of the app's UserAuthToken header: the raw token of a sign-in, or the app's
     * Base64 of "userId:token" (what it sends after sign-in and with fingerprint sign-in).
     */
    private static JsonObject sessionUser(String authToken) {
        JsonObject sessions = state.getAsJsonObject("sessions");
        String token = authToken;
        if (authToken != null && !sessions.has(authToken)) {
            try {
                String decoded = new String(Base64.getDecoder().decode(authToken), StandardCharsets.UTF_8);
                token = decoded.substring(decoded.indexOf(':') + 1);
            } catch (IllegalArgumentException e) {
                token = null;
            }
        }
        if (token == null || !sessions.has(token)) {
            throw new Fail(401, "Your sign-in has expired. Please sign in again.");
        }
        return user(str(sessions, token));
    }

    /** The app's PacUserResponse: the user with all linked energy accounts, or only the given one. */
    private static JsonObject userJson(JsonObject user, JsonObject onlyAccount) {
        JsonObject json = userFields(user);
        JsonArray accounts = new JsonArray();
        if (onlyAccount != null) {
            accounts.add(energyAccount(onlyAccount));
        } else {
            for (JsonElement number : array(user, "accounts")) {
                accounts.add(energyAccount(account(number.getAsString())));
            }
        }
        json.add("energyAccounts", accounts);
        return json;
    }

    private static JsonObject userFields(JsonObject user) {
        JsonObject json = new JsonObject();
        for (String key : USER_FIELDS) {
            if (user.has(key)) {
                json.add(key, user.get(key));
            }
        }
        return json;
    }

    private static Reply createUser(JsonObject body) {
        JsonObject given = object(body, "user");
        String id = required(given, "id");
        if (find(state.getAsJsonArray("users"), "id", id) != null) {
            throw new Fail(409, "The user ID " + id + " is already taken.");
        }
        JsonObject user = new JsonObject();
        user.addProperty("id", id);
        for (String key : new String[]{"email", "firstName", "lastName"}) {
            user.addProperty(key, required(given, key));
        }
        user.addProperty("password", required(body, "password"));
        user.addProperty("active", false);
        user.addProperty("activationToken", required(body, "token"));
        user.addProperty("oneLoginId", id(""));
        user.addProperty("mfaStatus", "NOT_SET");
        user.addProperty("smsPhoneNumberStatus", "NOT_SET");
        user.addProperty("smsPhoneNumber", "");
        user.add("accounts", new JsonArray());
        user.add("messages", new JsonArray());
        state.getAsJsonArray("users").add(user);
        send(str(user, "email"), "Activate your account", link(str(body, "verificationUrl"), user, required(body, "token")));
        return ok();
    }

    private static Reply recoverUserId(String email) {
        JsonArray ids = new JsonArray();
        for (JsonElement e : state.getAsJsonArray("users")) {
            if (email.equalsIgnoreCase(str(e.getAsJsonObject(), "email"))) {
                ids.add(e.getAsJsonObject().get("id"));
            }
        }
        if (ids.size() == 0) {
            throw new Fail(404, "No user ID is registered with that e-mail address.");
        }
        JsonObject reply = new JsonObject();
        reply.add("userIds", ids);
        return Reply.json(reply);
    }

    private static Reply changePassword(JsonObject body) {
        JsonObject user = user(required(body, "userId"));
        String securityToken = field(body, "securityToken");
        if (securityToken != null) {
            if (!securityToken.equals(str(user, "recoveryToken"))) {
                throw new Fail(400, "This password reset link is not valid.");
            }
            user.remove("recoveryToken");
        } else if (!required(body, "password").equals(str(user, "password"))) {
            throw new Fail(400, "The current password is not correct.");
        }
        user.addProperty("password", required(body, "newPassword"));
        user.remove("passwordExpired");
        return ok();
    }

    /** Sends a new sign-in code by SMS and starts a new MFA state. */
    private static void sendOtp(JsonObject user) {
        user.addProperty("otp", code());
        user.addProperty("stateToken", id("ST"));
        String to = str(user, "deviceId") != null ? str(user, "deviceId") : str(user, "smsPhoneNumber");
        sms(to, str(user, "otp"));
    }

    static String code() {
        return String.valueOf(ThreadLocalRandom.current().nextInt(100000, 1000000));
    }

    static void sms(String to, String code) {
        JsonObject message = new JsonObject();
        message.addProperty("to", to);
        message.addProperty("code", code);
        outbox().add(message);
    }

    /**
     * The mailed link: the app's verification address with what the app reads back from it, the
     * record's id (the user id), the token as code, the e-mail address and the user id.
     */
    private static String link(String verificationUrl, JsonObject user, String token) {
        if (verificationUrl == null) {
            return null;
        }
        try {
            String id = URLEncoder.encode(str(user, "id"), "UTF-8");
            return verificationUrl + (verificationUrl.contains("?") ? "&" : "?") + "id=" + id
                    + "&code=" + URLEncoder.encode(token, "UTF-8")
                    + "&mail=" + URLEncoder.encode(str(user, "email"), "UTF-8") + "&uid=" + id;
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(String to, String subject, String link) {
        JsonObject message = new JsonObject();
        message.addProperty("to", to);
        message.addProperty("subject", subject);
        message.addProperty("link", link);
        outbox().add(message);
    }

    // ---- accounts

    static JsonObject summary(JsonObject account) {
        return account.getAsJsonObject("energyAccount").getAsJsonObject("accountSummary");
    }

    private static boolean linked(JsonObject user, JsonObject account) {
        return array(user, "accounts").contains(summary(account).get("customerAccount"));
    }

    /** The app's EnergyAccount: the stored one with its amounts and dates taken from the balance. */
    static JsonObject energyAccount(JsonObject account) {
        JsonObject json = account.getAsJsonObject("energyAccount").deepCopy();
        JsonObject balance = account.getAsJsonObject("balance");
        json.add("amountDue", balance.get("currentChargesAmount"));
        json.add("amountDueDate", balance.get("dueDate"));
        json.add("pastDueAmount", balance.get("pastAmountDue"));
        json.add("pastDueDate", balance.get("pastDueDate"));
        json.add("totalAmountDue", balance.get("balance"));
        json.add("lastPaymentAmount", balance.getAsJsonObject("lastPayment").get("amount"));
        json.add("lastPaymentDate", balance.getAsJsonObject("lastPayment").get("paidAt"));
        return json;
    }

    private static JsonObject balance(JsonObject account, String paymentMode) {
        JsonObject json = account.getAsJsonObject("balance").deepCopy();
        JsonObject fees = account.getAsJsonObject("fees");
        json.add("transactionFee", paymentMode != null && fees.has(paymentMode) ? fees.get(paymentMode) : fees.get("ACH"));
        return json;
    }

    private static Reply verifyIdentity(JsonObject body) {
        JsonObject user = user(required(body, "userId"));
        JsonObject account = account(required(body, "accountId"));
        JsonObject identity = account.getAsJsonObject("identity");
        int checked = 0;
        for (String key : new String[]{"socialSecurityNo", "taxId", "drivingLicenseNo", "drivingLicenseState", "dob"}) {
            String given = field(body, key);
            if (given != null) {
                String known = str(identity, key);
                // The app asks for the last four digits of the social security number.
                boolean same = known != null && (key.equals("dob")
                        ? given.startsWith(known)
                        : key.equals("socialSecurityNo")
                        ? given.length() >= 4 && known.replaceAll("[\\s-]", "").endsWith(given.replaceAll("[\\s-]", ""))
                        : given.replaceAll("[\\s-]", "").equalsIgnoreCase(known.replaceAll("[\\s-]", "")));
                if (!same) {
                    throw new Fail(400, "The information you entered does not match our records.");
                }
                checked++;
            }
        }
        if (checked == 0) {
            throw new Fail(400, "Missing field: socialSecurityNo, taxId or drivingLicenseNo");
        }
        String password = str(identity, "password");
        if (password != null && !password.equals(field(body, "custAcctPassword"))) {
            throw new Fail(400, "The account password is not correct.");
        }
        array(user, "verifiedAccounts").add(customerAccount(account));
        return ok();
    }

    // ---- service points and outages

    private static JsonObject servicePoints(JsonObject body) {
        JsonArray points = new JsonArray();
        String accountId = field(body, "accountId");
        if (accountId != null) {
            points = servicePointsOf(account(accountId), null);
        } else {
            String phone = required(body, "phone").replaceAll("\\D", "");
            String postalCode = required(body, "postalCode");
            for (JsonElement e : state.getAsJsonArray("accounts")) {
                JsonObject account = e.getAsJsonObject();
                if (phone.equals(str(account.getAsJsonObject("energyAccount"), "phoneNumber").replaceAll("\\D", ""))) {
                    points.addAll(servicePointsOf(account, postalCode));
                }
            }
            if (points.size() == 0) {
                throw new Fail(404, "We could not find service for that phone number and ZIP code.");
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("servicePoints", points);
        return reply;
    }

    /** The app's ServicePoint entries of an account, each with its energy account. */
    private static JsonArray servicePointsOf(JsonObject account, String postalCode) {
        JsonArray points = new JsonArray();
        for (JsonElement e : account.getAsJsonArray("servicePoints")) {
            JsonObject point = e.getAsJsonObject();
            if (postalCode == null || postalCode.equals(str(point.getAsJsonObject("address"), "postalCode"))) {
                JsonObject json = without(point, "outage");
                json.add("energyAccount", energyAccount(account));
                points.add(json);
            }
        }
        return points;
    }

    /** {account, service point} of a service point id. */
    private static JsonObject[] servicePoint(String id) {
        for (JsonElement a : state.getAsJsonArray("accounts")) {
            JsonObject point = find(a.getAsJsonObject().getAsJsonArray("servicePoints"), "id", id);
            if (point != null) {
                return new JsonObject[]{a.getAsJsonObject(), point};
            }
        }
        throw new Fail(404, "No service point " + id);
    }

    /** The app's GetOutageStatusResponse of a service point. */
    private static JsonObject outageStatus(JsonObject point) {
        JsonObject status = point.getAsJsonObject("outage").deepCopy();
        JsonObject address = point.getAsJsonObject("address");
        status.addProperty("servicePointId", str(point, "id"));
        status.addProperty("address", str(address, "address1") + ", " + str(address, "city") + ", " + str(address, "state") + " " + str(address, "postalCode"));
        return status;
    }

    private static Reply submitOutageReport(JsonObject body) {
        JsonObject point = servicePoint(required(body, "servicePointId"))[1];
        JsonObject outage = point.getAsJsonObject("outage");
        if (!flag(outage, "eligible")) {
            throw new Fail(400, "An outage can't be reported for this service point.");
        }
        JsonObject report = body.deepCopy();
        report.addProperty("reportId", id("R"));
        report.addProperty("reportedOn", LocalDate.now().toString());
        state.getAsJsonArray("outageReports").add(report);
        outage.addProperty("reported", true);
        JsonObject reply = new JsonObject();
        reply.add("reportId", report.get("reportId"));
        return Reply.json(reply);
    }

    // ---- payments

    private static Reply authorizePayment(JsonObject body) {
        JsonObject account = account(required(body, "accountId"));
        JsonObject payment = object(body, "payment");
        JsonObject method = object(body, "paymentMethod");
        BigDecimal amount = amount(required(payment, "amount"));
        JsonObject balance = account.getAsJsonObject("balance");
        if (amount.compareTo(balance.get("paymentAmountMin").getAsBigDecimal()) < 0
                || amount.compareTo(balance.get("paymentAmountMax").getAsBigDecimal()) > 0) {
            throw new Fail(400, "The payment amount must be between $" + balance.get("paymentAmountMin").getAsString()
                    + " and $" + balance.get("paymentAmountMax").getAsString() + ".");
        }
        JsonObject record = new JsonObject();
        record.addProperty("id", id("P-"));
        record.addProperty("amount", amount.toPlainString());
        String date = str(payment, "date") != null ? str(payment, "date") : LocalDate.now().toString();
        record.addProperty("date", date.length() > 10 ? date.substring(0, 10) : date);
        record.addProperty("arrangementSequence", id(""));
        record.addProperty("paymentMethodLabel", str(method, "label") != null ? str(method, "label")
                : bankName(str(method, "routingNumber")) + " " + mask(str(method, "accountNumber")));
        account.getAsJsonArray("payments").add(record);
        pay(account, amount, str(record, "date"));
        return Reply.json(record);
    }

    /** A payment lowers what is past due first, then the current charges. */
    static void pay(JsonObject account, BigDecimal amount, String date) {
        JsonObject balance = account.getAsJsonObject("balance");
        BigDecimal pastDue = balance.get("pastAmountDue").getAsBigDecimal();
        BigDecimal toPastDue = pastDue.min(amount);
        balance.addProperty("pastAmountDue", pastDue.subtract(toPastDue));
        balance.addProperty("currentChargesAmount", balance.get("currentChargesAmount").getAsBigDecimal()
                .subtract(amount.subtract(toPastDue)).max(BigDecimal.ZERO));
        balance.addProperty("balance", balance.get("balance").getAsBigDecimal().subtract(amount));
        JsonObject last = new JsonObject();
        last.addProperty("amount", amount);
        last.addProperty("paidAt", date);
        balance.add("lastPayment", last);
    }

    static BigDecimal amount(String text) {
        try {
            BigDecimal amount = new BigDecimal(text.trim()).setScale(2, RoundingMode.HALF_UP);
            if (amount.signum() > 0) {
                return amount;
            }
        } catch (NumberFormatException e) {
            // answered below
        }
        throw new Fail(400, "The payment amount " + text + " is not valid.");
    }

    private static Reply addPaymentMethod(JsonObject body) {
        JsonObject user = user(required(body, "userId"));
        JsonObject given = object(body, "paymentMethod");
        String routing = required(given, "routingNumber");
        String number = required(given, "accountNumber");
        JsonObject method = new JsonObject();
        boolean save = flag(given, "shouldSave");
        method.addProperty("achSequence", save ? id("") : "0");
        method.addProperty("routingNumberMasked", mask(routing));
        method.addProperty("accountNumberMasked", mask(number));
        for (String key : new String[]{"billingName", "nickname", "type", "accountUse"}) {
            method.addProperty(key, str(given, key));
        }
        method.addProperty("finInstName", bankName(routing));
        method.addProperty("label", bankName(routing) + " " + mask(number));
        if (save) {
            array(user, "paymentMethods").add(method);
        }
        return Reply.json(method);
    }

    /** Saved bank accounts belong to the user (the app names no account when it changes them). */
    private static JsonObject paymentMethod(JsonObject user, String achSequence) {
        JsonObject method = find(array(user, "paymentMethods"), "achSequence", achSequence);
        if (method == null) {
            throw new Fail(404, "No payment method " + achSequence);
        }
        return method;
    }

    private static String bankName(String routing) {
        String name = str(state.getAsJsonObject("banks"), routing == null ? "" : routing);
        return name != null ? name : "Bank";
    }

    private static String mask(String number) {
        if (number == null) {
            return "";
        }
        int shown = Math.min(4, number.length());
        return number.substring(0, number.length() - shown).replaceAll(".", "*") + number.substring(number.length() - shown);
    }

    // ---- notifications

    /**
     * The user's alert messages not yet delivered to this device, which keeps those it has; each
     * is delivered once. A request without a device token gets them all.
     */
    private static JsonArray undelivered(JsonObject user, String deviceToken) {
        JsonArray messages = array(user, "messages");
        if (deviceToken == null) {
            return messages;
        }
        JsonObject deliveries = user.get("delivered") instanceof JsonObject ? user.getAsJsonObject("delivered") : new JsonObject();
        user.add("delivered", deliveries);
        JsonArray delivered = array(deliveries, deviceToken);
        JsonArray reply = new JsonArray();
        for (JsonElement message : messages) {
            if (!delivered.contains(message.getAsJsonObject().get("id"))) {
                delivered.add(message.getAsJsonObject().get("id"));
                reply.add(message);
            }
        }
        return reply;
    }

    /** The app's OnLoadResponse of an account. */
    private static JsonObject onLoad(JsonObject account) {
        JsonObject json = new JsonObject();
        json.addProperty("accountRef", customerAccount(account));
        JsonArray channels = new JsonArray();
        for (String channel : new String[]{"E_MAIL", "SMS", "PUSH", "IVR"}) {
            channels.add(channel);
        }
        json.add("channels", channels);
        json.add("programs", state.get("programs"));
        json.add("eligibleEnrollments", account.get("eligibleEnrollments"));
        json.add("enrollments", account.get("enrollments"));
        json.add("contacts", account.get("contacts"));
        json.add("smsVerificationSeqId", account.get("smsVerificationSeqId"));
        return json;
    }

    // ---- small helpers

    static Reply ok() {
        return Reply.json(new JsonObject());
    }

    static JsonArray array(JsonObject o, String key) {
        if (!(o.get(key) instanceof JsonArray)) {
            o.add(key, new JsonArray());
        }
        return o.getAsJsonArray(key);
    }

    static JsonObject object(JsonObject body, String key) {
        if (!(body.get(key) instanceof JsonObject)) {
            throw new Fail(400, "Missing field: " + key);
        }
        return body.getAsJsonObject(key);
    }

    /** Removes the elements whose member key has this value. */
    static void removeAll(JsonArray array, String key, String value) {
        for (Iterator<JsonElement> it = array.iterator(); it.hasNext(); ) {
            if (value.equals(str(it.next().getAsJsonObject(), key))) {
                it.remove();
            }
        }
    }
}
