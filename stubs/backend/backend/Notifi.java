/*
 * Stand-in for the alert contacts and enrolments of the utility's Stitch API (the
 * /1.0.0/notifications/... contact and enrolment calls): each energy account keeps its contacts
 * (e-mail, text, push, voice), its enrolments in alert programs, and the pending text verification
 * code, in the in-memory state of Backend.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import static backend.Backend.Fail;
import static backend.Backend.Reply;
import static backend.Backend.account;
import static backend.Backend.field;
import static backend.Backend.find;
import static backend.Backend.id;
import static backend.Backend.required;
import static backend.Backend.state;
import static backend.Backend.str;

final class Notifi {

    private Notifi() {
    }

    static Reply call(String op, JsonObject body) {
        if (!op.startsWith("notifications/")) {
            throw new Fail(404, "No service " + op);
        }
        JsonObject account = account(required(body, "accountId"));
        JsonArray contacts = account.getAsJsonArray("contacts");
        switch (op) {
            case "notifications/addTextContact.json": {
                if (find(contacts, "channelType", "SMS") != null) {
                    throw new Fail(409, "A text number is already on file. Change it instead.");
                }
                JsonObject contact = add(contacts, "SMS", required(body, "newTextPhoneNumber"), false);
                return verify(account, contact, body);
            }
            case "notifications/changeTextContact.json": {
                JsonObject contact = contact(account, body);
                contact.addProperty("contact", required(body, "newTextPhoneNumber"));
                contact.addProperty("enabled", false);
                return verify(account, contact, body);
            }
            case "notifications/verifyTextContact.json":
                return verify(account, contact(account, body), body);
            case "notifications/activateTextContact.json": {
                JsonObject contact = contact(account, body);
                String seqId = field(body, "verificationSeqId");
                if (!required(body, "verificationCode").equals(str(account, "smsCode"))
                        || (seqId != null && !seqId.equals(str(account, "smsVerificationSeqId")))) {
                    throw new Fail(400, "The verification code is not correct.");
                }
                account.remove("smsCode");
                contact.addProperty("enabled", true);
                mirrorSms(body, contact);
                return Reply.json(contact);
            }
            case "notifications/removeTextContact.json":
            case "notifications/deleteContact.json": {
                JsonObject contact = contact(account, body);
                contacts.remove(contact);
                Stitch.removeAll(account.getAsJsonArray("enrollments"), "contactId", str(contact, "id"));
                if ("SMS".equals(str(contact, "channelType"))) {
                    mirrorSms(body, null);
                }
                return Reply.json(contact);
            }
            case "notifications/addContact.json": {
                String channel = required(body, "channel");
                String value = field(body, "newContact") != null ? field(body, "newContact") : required(body, "deviceToken");
                JsonObject contact = find(contacts, "contact", value);
                if (contact == null || !channel.equals(str(contact, "channelType"))) {
                    contact = add(contacts, channel, value, true);
                }
                return Reply.json(contact);
            }
            case "notifications/updateContact.json": {
                JsonObject contact = contact(account, body);
                contact.addProperty("contact", required(body, "newContact"));
                return Reply.json(contact);
            }
            case "notifications/addEnrollments.json":
                return Reply.json(enroll(account, body));
            case "notifications/removeEnrollments.json": {
                JsonArray enrollments = account.getAsJsonArray("enrollments");
                JsonObject enrollment = find(enrollments, "refId", field(body, "id"));
                if (enrollment == null) {
                    throw new Fail(404, "No enrollment " + field(body, "id"));
                }
                enrollments.remove(enrollment);
                return Stitch.ok();
            }
            case "notifications/updateEnrollment.json":
                return Reply.json(updateEnrollment(account, body));
            default:
                throw new Fail(404, "No service " + op);
        }
    }

    private static JsonObject add(JsonArray contacts, String channel, String value, boolean enabled) {
        JsonObject contact = new JsonObject();
        contact.addProperty("id", Integer.parseInt(id("")));
        contact.addProperty("contact", value);
        contact.addProperty("channelType", channel);
        contact.addProperty("channel", channel);
        contact.addProperty("enabled", enabled);
        contacts.add(contact);
        return contact;
    }

    private static JsonObject contact(JsonObject account, JsonObject body) {
        JsonObject contact = find(account.getAsJsonArray("contacts"), "id", required(body, "contactId"));
        if (contact == null) {
            throw new Fail(404, "No contact " + field(body, "contactId"));
        }
        return contact;
    }

    /** Texts a new verification code to a pending text contact: {contact, verificationSeqId}. */
    private static Reply verify(JsonObject account, JsonObject contact, JsonObject body) {
        account.addProperty("smsCode", Stitch.code());
        account.addProperty("smsVerificationSeqId", id("SEQ"));
        Stitch.sms(str(contact, "contact"), str(account, "smsCode"));
        mirrorSms(body, contact);
        JsonObject reply = new JsonObject();
        reply.add("contact", contact);
        reply.add("verificationSeqId", account.get("smsVerificationSeqId"));
        return Reply.json(reply);
    }

    /** The signed-in user's text number and its status follow the account's text contact. */
    private static void mirrorSms(JsonObject body, JsonObject contact) {
        JsonObject user = find(state.getAsJsonArray("users"), "id", field(body, "userId"));
        if (user != null) {
            user.addProperty("smsPhoneNumber", contact == null ? "" : str(contact, "contact"));
            user.addProperty("smsPhoneNumberStatus", contact == null ? "NOT_SET"
                    : Backend.flag(contact, "enabled") ? "ENABLED" : "PENDING");
        }
    }

    private static JsonObject enroll(JsonObject account, JsonObject body) {
        String program = required(body, "programCode");
        String channel = required(body, "channelType");
        if (find(account.getAsJsonArray("eligibleEnrollments"), "programCode", program) == null) {
            throw new Fail(400, "This account is not eligible for " + program + " alerts.");
        }
        JsonObject contact = find(account.getAsJsonArray("contacts"), "channelType", channel);
        if (contact == null) {
            throw new Fail(400, "Add a " + channel + " contact before enrolling in alerts on it.");
        }
        JsonObject enrollment = null;
        for (JsonElement e : account.getAsJsonArray("enrollments")) {
            JsonObject candidate = e.getAsJsonObject();
            if (program.equals(str(candidate, "programCode")) && str(contact, "id").equals(str(candidate, "contactId"))) {
                enrollment = candidate;
            }
        }
        if (enrollment == null) {
            enrollment = new JsonObject();
            enrollment.addProperty("refId", Integer.parseInt(id("")));
            enrollment.addProperty("programCode", program);
            enrollment.add("contactId", contact.get("id"));
            enrollment.add("variables", new JsonObject());
            account.getAsJsonArray("enrollments").add(enrollment);
        }
        enrollment.addProperty("active", true);
        setVariables(enrollment.getAsJsonObject("variables"), body);
        return enrollment;
    }

    /** Id "0" (no e-mail enrolment known to the app) changes every enrolment of the program. */
    private static JsonObject updateEnrollment(JsonObject account, JsonObject body) {
        String program = required(body, "programCode");
        String refId = field(body, "id");
        JsonObject result = null;
        for (JsonElement e : account.getAsJsonArray("enrollments")) {
            JsonObject enrollment = e.getAsJsonObject();
            if (program.equals(str(enrollment, "programCode")) && ("0".equals(refId) || refId == null || refId.equals(str(enrollment, "refId")))) {
                setVariables(enrollment.getAsJsonObject("variables"), body);
                result = result == null ? enrollment : result;
            }
        }
        JsonObject eligible = find(account.getAsJsonArray("eligibleEnrollments"), "programCode", program);
        if (eligible == null) {
            throw new Fail(400, "This account is not eligible for " + program + " alerts.");
        }
        setVariables(eligible.getAsJsonObject("variables"), body);
        return result != null ? result : eligible;
    }

    /** Copies the request's variables; the app sends {"": null} for programs without one. */
    private static void setVariables(JsonObject variables, JsonObject body) {
        if (body.get("variables") instanceof JsonObject) {
            for (Map.Entry<String, JsonElement> entry : body.getAsJsonObject("variables").entrySet()) {
                if (!entry.getKey().isEmpty() && !entry.getValue().isJsonNull()) {
                    variables.addProperty(entry.getKey(), entry.getValue().getAsString());
                }
            }
        }
    }
}
