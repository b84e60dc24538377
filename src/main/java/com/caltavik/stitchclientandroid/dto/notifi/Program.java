/*
 * Holds one program as plain bean state whose getters and setters pass values straight through,
 * with no checks.
 */
package com.caltavik.stitchclientandroid.dto.notifi;

import java.util.List;

/**
 * An alert program a contact can enroll in, with the variables it takes.
 */
public class Program {

    private String code;
    private String name;
    private String description;
    /**
     * Null until set, not empty; the getter returns the very list the setter received, so a
     * caller's changes to it show here.
     */
    private List<ProgramVariable> variables;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<ProgramVariable> getVariables() {
        return variables;
    }

    public void setVariables(List<ProgramVariable> variables) {
        this.variables = variables;
    }
}
