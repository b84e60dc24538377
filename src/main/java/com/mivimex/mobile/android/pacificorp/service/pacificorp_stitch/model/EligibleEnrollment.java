package com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.model;

import com.caltavik.stitchclientandroid.dto.notifi.Enrollment;

/**
 * An alert program the account may enroll in, as onLoad lists it: its programCode and the
 * default values of the program's variables. It has the shape of an enrollment.
 */
public class EligibleEnrollment extends Enrollment {
}
