/*
 * The two genders read from a user's "gender" text; MALE is the default.
 */
package com.melnodex.child.story.data.user;

/**
 * The gender a sign-in platform reports for the user.
 */
public enum Gender {
    MALE,
    FEMALE
}
