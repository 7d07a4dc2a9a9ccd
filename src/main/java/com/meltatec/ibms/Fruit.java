/*
 * Holds a colour int and two strings, set in the constructor and read through getters; the fields
 * have no access modifier, so code in the same package can also change them directly.
 */
package com.meltatec.ibms;

public class Fruit {

    int namecolor;
    String nametext;
    String namerepair;

    public Fruit(int namecolor,String nametext,String namerepair) {
        this.namecolor = namecolor;
        this.nametext = nametext;
        this.namerepair = namerepair;
    }

    public int getNamecolor() {
        return namecolor;
    }

    public String getNametext() {
        return nametext;
    }
    public String getNamerepair() {
        return namerepair;
    }
}
