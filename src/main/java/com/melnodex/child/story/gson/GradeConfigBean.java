/*
 * Data holder Gson fills from the config JSON with two lists of id and name options, one for sex
 * and one for grade. There are no setters, so Gson sets the fields directly, and a list stays null
 * when its key is absent.
 */
package com.melnodex.child.story.gson;

import java.util.List;

/**
 * The config's "grade" section: the sex and grade choices offered to the user. The chosen ids are
 * kept in the prefs global_sex and global_grade and sent with every list request.
 */
public class GradeConfigBean {
    private List<Option> sex;
    private List<Option> grade;

    public List<Option> getSex() {
        return sex;
    }

    public List<Option> getGrade() {
        return grade;
    }

    public static class Option {
        private int id;
        private String name;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
