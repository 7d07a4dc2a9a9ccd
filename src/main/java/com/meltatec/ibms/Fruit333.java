/*
 * Plain holder of four display strings. The fields have no setters and are package-visible, so
 * only code in this package can change them after construction.
 */
package com.meltatec.ibms;

/**
 * One row of Record: four texts set once in the constructor.
 */
public class Fruit333 {

    String text1;
    String text2;
    String text3;
    String text4;

    public Fruit333(String text1, String text2, String text3, String text4) {
        this.text1 = text1;
        this.text2 = text2;
        this.text3 = text3;
        this.text4 = text4;
    }

    public String gettext1() {
        return text1;
    }

    public String gettext2() {
        return text2;
    }

    public String gettext3() {
        return text3;
    }

    public String gettext4() {
        return text4;
    }
}
