/*
 * Immutable record of one change to XP, shell, ruby or roulette tickets, with the cause it is
 * charged to; instances come only from create, which may swap the cause.
 */
package com.quatera.school.entity;

import com.quatera.school.framework.ApiCause;

public class ApiDetail {
    public final Type type;
    public final int value;
    public final ApiCause apiCause;

    private ApiDetail(Type type, int value, ApiCause apiCause) {
        this.type = type;
        this.value = value;
        this.apiCause = apiCause;
    }

    public static ApiDetail create(SessionData sessionData, Type type, int value, ApiCause apiCause) {
        // While the story is active the cause becomes a TUTORIAL cause that keeps the original
        // note and id.
        if (sessionData.storyActive) {
            ApiCause tutorialCause = new ApiCause(ApiCause.CauseType.TUTORIAL, apiCause.note);
            tutorialCause.id = apiCause.id;
            apiCause = tutorialCause;
        }
        return new ApiDetail(type, value, apiCause);
    }

    public enum Type {
        XP, SHELL, RUBY, ROULETTE_TICKET
    }
}
