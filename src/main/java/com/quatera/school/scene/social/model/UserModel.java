/*
 * Mutable holder for another user's name, code, level and relationship state; the social views
 * read its code to fetch that user's farm and to set up the follow control.
 */
package com.quatera.school.scene.social.model;

public class UserModel {
    public String name;
    public String code;
    public int level;
    public FollowModel followModel;

    public UserModel(String name, String code, int level, FollowModel followModel) {
        this.name = name;
        this.code = code;
        this.level = level;
        this.followModel = followModel;
    }

    /**
     * Renders all four fields, including the enum constant name, for logging.
     */
    @Override
    public String toString() {
        return "UserModel{" +
                "name='" + name + '\'' +
                ", code='" + code + '\'' +
                ", level=" + level +
                ", followModel=" + followModel +
                '}';
    }
}
