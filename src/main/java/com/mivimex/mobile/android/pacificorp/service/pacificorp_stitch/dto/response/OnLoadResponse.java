/*
 * Holds the result of a load call as plain properties on a StitchCallback subclass. The
 * constructor passes the service manager and key straight to the parent, and every other member
 * only stores or returns one field. Nothing here fills the fields in or checks them, so each stays
 * null until its setter runs. The getters hand back the stored objects themselves, not copies.
 */
package com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.response;

import com.caltavik.stitchclientandroid.callbacks.StitchCallback;
import com.caltavik.stitchclientandroid.dto.notifi.Contact;
import com.caltavik.stitchclientandroid.dto.notifi.Enrollment;
import com.caltavik.stitchclientandroid.dto.notifi.Program;
import com.caltavik.stitchclientandroid.dto.notifi.collections.Contacts;
import com.caltavik.stitchclientandroid.manager.StitchServiceManager;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.model.EligibleEnrollment;

import java.util.List;

public class OnLoadResponse extends StitchCallback {
	/**
	 * Takes no response data. Both arguments go only to the StitchCallback constructor, and all
	 * fields here start as null.
	 */
	public OnLoadResponse(StitchServiceManager stitchServiceManager, String key) {
		super(stitchServiceManager, key);
	}

	private List<String> channels;
	private List<Program> programs;
	private List<Contact> cisContacts;
	private List<Contact> primaryCisContacts;
	private List<EligibleEnrollment> eligibleEnrollments;
	/**
	 * Uses the Contacts collection type, while cisContacts and primaryCisContacts are plain lists
	 * of Contact. Setting one of them leaves the others unchanged.
	 */
	private Contacts contacts;
	private List<Enrollment> enrollments;
	private String accountRef;
	/**
	 * Typed as Object, so any value can be stored here and readers must check or cast it before
	 * use.
	 */
	private Object dndDefaults;
	/**
	 * A boxed Integer rather than an int, so an unset id reads as null, and unboxing it into an
	 * int then throws NullPointerException.
	 */
	private Integer notifiAccountArticleId;
	private String articlePreferences;
	private String eBillProgram;
	private String smsVerificationSeqId;

	public Integer getNotifiAccountArticleId() {
		return notifiAccountArticleId;
	}

	public void setNotifiAccountArticleId(Integer notifiAccountArticleId) {
		this.notifiAccountArticleId = notifiAccountArticleId;
	}

	/**
	 * Returns the list held in the field, not a copy, so adding to or removing from it changes
	 * this response as well.
	 */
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

	public List<EligibleEnrollment> getEligibleEnrollments() {
		return eligibleEnrollments;
	}

	public void setEligibleEnrollments(List<EligibleEnrollment> eligibleEnrollments) {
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

	public String geteBillProgram() {
		return eBillProgram;
	}

	public void seteBillProgram(String eBillProgram) {
		this.eBillProgram = eBillProgram;
	}

	public String getSmsVerificationSeqId() {
		return smsVerificationSeqId;
	}

	public void setSmsVerificationSeqId(String smsVerificationSeqId) {
		this.smsVerificationSeqId = smsVerificationSeqId;
	}
}
