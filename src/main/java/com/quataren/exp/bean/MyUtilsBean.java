/*
 * Holds an int, a string and two lists of the nested types Tl and Newtl, each with a getter and
 * setter. Newtl has the same ten fields as Tl except visible. Only Tl implements Comparable,
 * ordering by its int field tbt. Both nested classes are declared without static, so each instance
 * belongs to an enclosing MyUtilsBean object.
 */
package com.quataren.exp.bean;

import android.support.annotation.NonNull;

import java.util.List;

public class MyUtilsBean {

    /**
     * c : 30
     * d : null
     * newtl : [{"dou":"","wu":"...","id":24,"tn":"活动","ia":2,"tt":1,"idt":2,"tbn":"...","ti":"...","tbt":1444060345}, ...]
     */

    private int c;
    private String d;
    /**
     * Both lists stay null until their setters run, and the getters return the stored list itself
     * rather than a copy, so changes made through it affect this object.
     */
    private List<Newtl> newtl;
    private List<Tl> tl;

    /**
     * An int, so it reads 0 when unset rather than null, unlike the string d.
     */
    public int getC() {
        return c;
    }

    public void setC(int c) {
        this.c = c;
    }

    public String getD() {
        return d;
    }

    public void setD(String d) {
        this.d = d;
    }

    public List<Newtl> getNewtl() {
        return newtl;
    }

    public void setNewtl(List<Newtl> newtl) {
        this.newtl = newtl;
    }

    public List<Tl> getTl() {
        return tl;
    }

    public void setTl(List<Tl> tl) {
        this.tl = tl;
    }

    /**
     * Because this is an inner class, creating one needs an enclosing instance, written as
     * outer.new Tl().
     */
    public class Tl implements Comparable<Tl> {
        /**
         * id : 2
         * tn : pc入口-首页顶部banner
         * ia : 1
         * tt : 1
         * idt : 2
         * tbn : HLS测试直播
         * ti :
         * tbt : 1478151900
         */
        private String dou;
        /**
         * Int fields such as id default to 0 when unassigned, while string fields such as dou
         * default to null.
         */
        private int id;
        private String tn;
        private int ia;
        private int tt;
        private int idt;
        private String tbn;
        private String ti;
        private int tbt;
        private String wu;

        /**
         * Not in the sample above and not printed by toString; it stays 0 until setVisible runs.
         */
        private int visible;
        public String getDou() {
            return dou;
        }

        public void setDou(String dou) {
            this.dou = dou;
        }
        public int getVisible() {
            return visible;
        }

        public void setVisible(int visible) {
            this.visible = visible;
        }

        public String getWu() {
            return wu;
        }

        public void setWu(String wu) {
            this.wu = wu;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getTn() {
            return tn;
        }

        public void setTn(String tn) {
            this.tn = tn;
        }

        public int getIa() {
            return ia;
        }

        public void setIa(int ia) {
            this.ia = ia;
        }

        public int getTt() {
            return tt;
        }

        public void setTt(int tt) {
            this.tt = tt;
        }

        public int getIdt() {
            return idt;
        }

        public void setIdt(int idt) {
            this.idt = idt;
        }

        public String getTbn() {
            return tbn;
        }

        public void setTbn(String tbn) {
            this.tbn = tbn;
        }

        public String getTi() {
            return ti;
        }

        public void setTi(String ti) {
            this.ti = ti;
        }

        public int getTbt() {
            return tbt;
        }

        public void setTbt(int tbt) {
            this.tbt = tbt;
        }

        /**
         * Leaves out dou, wu and visible, so two Tl values can print the same while differing in
         * those fields.
         */
        @Override
        public String toString() {
            return "Tl{" +
                    "id=" + id +
                    ", tn='" + tn + '\'' +
                    ", ia=" + ia +
                    ", tt=" + tt +
                    ", idt=" + idt +
                    ", tbn='" + tbn + '\'' +
                    ", ti='" + ti + '\'' +
                    ", tbt=" + tbt  +
                    '}';
        }

        /**
         * Sorts ascending by tbt using subtraction: comparing tbt 1478151900 with 1444060345
         * returns 34091555, a positive value, so the first sorts after the second. A null argument
         * would throw at getTbt.
         */
        @Override
        public int compareTo(@NonNull Tl tl) {
            return getTbt() - tl.getTbt();
        }
    }

    /**
     * Also an inner class, but it does not implement Comparable and has no toString, so a List of
     * Newtl needs an explicit Comparator to sort, and printing one shows the default Object form.
     */
    public class Newtl {
        /**
         * dou : 0
         * wu : /liveapp/test/13_talk.stream/playlist.m3u8
         * id : 13
         * tbn : 测试turbo直播
         * ia : 2
         * tn : 测试turbo香港
         * tt : 2
         * ti : /liveapp/test/13_talk.stream/playlist.m3u8
         * tbt : 1480524600
         * idt : 1
         */
        private String dou;

        private int ia;
        private int id;
        private String tbn;
        private String tn;
        private int tt;
        private String ti;
        /**
         * Held as an int, like tbt in Tl; the sample value 1480524600 fits within int range.
         */
        private int tbt;
        private int idt;
        private String wu;

        public String getDou() {
            return dou;
        }

        public void setDou(String dou) {
            this.dou = dou;
        }

        public String getWu() {
            return wu;
        }

        public void setWu(String wu) {
            this.wu = wu;
        }

        public int getIa() {
            return ia;
        }

        public void setIa(int ia) {
            this.ia = ia;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getTbn() {
            return tbn;
        }

        public void setTbn(String tbn) {
            this.tbn = tbn;
        }

        public String getTn() {
            return tn;
        }

        public void setTn(String tn) {
            this.tn = tn;
        }

        public int getTt() {
            return tt;
        }

        public void setTt(int tt) {
            this.tt = tt;
        }

        public String getTi() {
            return ti;
        }

        public void setTi(String ti) {
            this.ti = ti;
        }

        public int getTbt() {
            return tbt;
        }

        public void setTbt(int tbt) {
            this.tbt = tbt;
        }

        public int getIdt() {
            return idt;
        }

        public void setIdt(int idt) {
            this.idt = idt;
        }
    }
}
