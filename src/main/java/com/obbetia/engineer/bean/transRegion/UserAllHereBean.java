/*
 * Serializable pair of two strings, allHereName and allHerePwd, read and written through plain
 * accessors with no checks; both stay null until set.
 */
package com.obbetia.engineer.bean.transRegion;

import java.io.Serializable;

public class UserAllHereBean implements Serializable {
    private static long serialVersionUID = 1L;
    private String allHereName;
    private String allHerePwd;

    public String getAllHereName() {
        return allHereName;
    }

    public void setAllHereName(String allHereName) {
        this.allHereName = allHereName;
    }

    public String getAllHerePwd() {
        return allHerePwd;
    }

    public void setAllHerePwd(String allHerePwd) {
        this.allHerePwd = allHerePwd;
    }
}
