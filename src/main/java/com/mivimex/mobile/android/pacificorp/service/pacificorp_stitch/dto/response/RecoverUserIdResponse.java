package com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.response;

import java.util.List;

/**
 * Reply of recoverUserId: every user id registered with the given name and email.
 */
public class RecoverUserIdResponse {
    private List<String> userIds;

    public List<String> getUserIds() {
        return userIds;
    }

    public void setUserIds(List<String> userIds) {
        this.userIds = userIds;
    }
}
