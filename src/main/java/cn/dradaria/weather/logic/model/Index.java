/*
 * Serializable holder wrapping one list of IndexInfo entries in the field i, with one getter, one
 * setter and a toString.
 */
package cn.dradaria.weather.logic.model;

import java.io.Serializable;
import java.util.List;

public class Index implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<IndexInfo> i;

    public List<IndexInfo> getI() {
        return i;
    }

    public void setI(List<IndexInfo> i) {
        this.i = i;
    }

    @Override
    public String toString() {
        return "Index [indexInfo=" + i + "]";
    }
}
