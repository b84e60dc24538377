/*
 * Holds account data for a load step: channels, programs, contact lists, enrollments and several
 * account-level values, each set and read through plain accessors. Unlike the other response types
 * here, it extends StitchCallback. An instance is therefore built with a StitchServiceManager and
 * a host, and it carries that base class's behaviour alongside its data.
 */
package com.caltavik.stitchclientandroid.dto.response;

import com.caltavik.stitchclientandroid.callbacks.StitchCallback;
import com.caltavik.stitchclientandroid.dto.notifi.Contact;
import com.caltavik.stitchclientandroid.dto.notifi.Enrollment;
import com.caltavik.stitchclientandroid.dto.notifi.Program;
import com.caltavik.stitchclientandroid.dto.notifi.collections.Contacts;
import com.caltavik.stitchclientandroid.manager.StitchServiceManager;

import java.util.List;

public class OnLoadResponse extends StitchCallback {

    private Integer notifiAccountArticleId;
    private List<String> channels;
    private List<Program> programs;
    /**
     * cisContacts and primaryCisContacts are separate lists; nothing here keeps the primary list a
     * subset of the other.
     */
    private List<Contact> cisContacts;
    private List<Contact> primaryCisContacts;
    /**
     * eligibleEnrollments and enrollments are independent lists of the same Enrollment type, each
     * set by its own setter.
     */
    private List<Enrollment> eligibleEnrollments;
    /**
     * Uses the Contacts collection type rather than a List<Contact>, unlike the two contact lists
     * above.
     */
    private Contacts contacts;
    private List<Enrollment> enrollments;
    private String accountRef;
    /**
     * Typed as Object, so callers must check or cast whatever value was set before using it.
     */
    private Object dndDefaults;
    private String articlePreferences;
    private String eBillProgram;

    /**
     * Both arguments go straight to the StitchCallback constructor; no field of this class is set
     * here, so every list and value stays null until its setter runs.
     */
    public OnLoadResponse(StitchServiceManager stitchSession, String host) {
        super(stitchSession, host);
    }

    public Integer getNotifiAccountArticleId() {
        return notifiAccountArticleId;
    }

    public void setNotifiAccountArticleId(Integer notifiAccountArticleId) {
        this.notifiAccountArticleId = notifiAccountArticleId;
    }


    public List<String> getChannels() {
        return channels;
    }

    public void setChannels(List<String> channels) {
        this.channels = channels;
    }

    public List<Program> getPrograms() {
        return programs;
    }

    public void setPrograms(List<Program> programs) {
        this.programs = programs;
    }

    public List<Contact> getCisContacts() {
        return cisContacts;
    }

    public void setCisContacts(List<Contact> cisContacts) {
        this.cisContacts = cisContacts;
    }

    public List<Contact> getPrimaryCisContacts() {
        return primaryCisContacts;
    }

    public void setPrimaryCisContacts(List<Contact> primaryCisContacts) {
        this.primaryCisContacts = primaryCisContacts;
    }

    public List<Enrollment> getEligibleEnrollments() {
        return eligibleEnrollments;
    }

    public void setEligibleEnrollments(List<Enrollment> eligibleEnrollments) {
        this.eligibleEnrollments = eligibleEnrollments;
    }

    public Contacts getContacts() {
        return contacts;
    }

    public void setContacts(Contacts contacts) {
        this.contacts = contacts;
    }

    public List<Enrollment> getEnrollments() {
        return enrollments;
    }

    public void setEnrollments(List<Enrollment> enrollments) {
        this.enrollments = enrollments;
    }

    public String getAccountRef() {
        return accountRef;
    }

    public void setAccountRef(String accountRef) {
        this.accountRef = accountRef;
    }

    public Object getDndDefaults() {
        return dndDefaults;
    }

    public void setDndDefaults(Object dndDefaults) {
        this.dndDefaults = dndDefaults;
    }

    public String getArticlePreferences() {
        return articlePreferences;
    }

    public void setArticlePreferences(String articlePreferences) {
        this.articlePreferences = articlePreferences;
    }

    /**
     * The accessor names keep the field's lower-case e, giving geteBillProgram and
     * seteBillProgram; anything that finds properties by accessor name relies on this exact
     * spelling.
     */
    public String geteBillProgram() {
        return eBillProgram;
    }

    public void seteBillProgram(String eBillProgram) {
        this.eBillProgram = eBillProgram;
    }
}
