/*
 * Holds four values as a serializable bean: an int id, an int state and two strings that start
 * empty, with getters, setters and a toString that lists all four. clodSquareMeter is stored as
 * text, so no numeric parsing happens here.
 */
package app.dalrivan.cn.xiaozhu_online.entity;

import java.io.Serializable;

public class Clod implements Serializable{

    private int clodId;
    private String clodNo = "";
    private String clodSquareMeter = "";
    /**
     * clodState is a plain int that starts at 0, and no value is checked here.
     */
    private int clodState;

    public int getClodId() {
        return clodId;
    }

    public void setClodId(int clodId) {
        this.clodId = clodId;
    }

    public String getClodNo() {
        return clodNo;
    }

    public void setClodNo(String clodNo) {
        this.clodNo = clodNo;
    }

    public String getClodSquareMeter() {
        return clodSquareMeter;
    }

    public void setClodSquareMeter(String clodSquareMeter) {
        this.clodSquareMeter = clodSquareMeter;
    }

    public int getClodState() {
        return clodState;
    }

    public void setClodState(int clodState) {
        this.clodState = clodState;
    }

    @Override
    public String toString() {
        return "Clod{" +
                "clodId=" + clodId +
                ", clodNo='" + clodNo + '\'' +
                ", clodSquareMeter='" + clodSquareMeter + '\'' +
                ", clodState=" + clodState +
                '}';
    }
}
