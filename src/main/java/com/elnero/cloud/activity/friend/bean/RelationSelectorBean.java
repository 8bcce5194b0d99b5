package com.elnero.cloud.activity.friend.bean;

/**
 * A person the server offers when a kinship link is ambiguous (create/relation statusCode 2, result.data[]).
 * Gson-filled from {userId, name, realName}.
 */
public class RelationSelectorBean {
    private String userId;
    private String name;
    private String realName;

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getRealName() {
        return realName;
    }
}
