/*
 * Holds a list of index entries behind a getter and setter, each entry a set of String fields with
 * an isValid check; the list is null until set.
 */
package cn.dradaria.weather.jsonbean.huafeng;

import cn.dradaria.weather.jsonbean.BaseJsonBean;

import java.io.Serializable;
import java.util.List;

public class IndicesJsonBean extends BaseJsonBean implements Serializable {
    private static final long serialVersionUID = 1L;

    public static class IndicesInfo implements Serializable {
        private static final long serialVersionUID = 1L;

        public String Name;
        public String ID;
        public String Ascending;
        public String LocalDateTime;
        public String EpochDateTime;
        public String Value;
        public String Category;
        public String CategoryValue;
        public String MobileLink;
        public String Link;

        public boolean isValid() {
            // An entry counts as valid when both ID and Category are non-null; Name, Value and the
            // date fields are not checked, and empty strings pass.
            boolean isUnknown = ID != null && Category != null;
            return isUnknown;
        }

        @Override
        public String toString() {
            return "IndicesInfo [Name=" + Name + ", ID=" + ID + ", Ascending=" + Ascending
                    + ", LocalDateTime=" + LocalDateTime + ", EpochDateTime=" + EpochDateTime
                    + ", Value=" + Value + ", Category=" + Category 
                    + ", CategoryValue=" + CategoryValue
                    + ", MobileLink=" + MobileLink
                    + ", Link=" + Link + "]";
        }
        
        
    }

    private List<IndicesInfo> mIndicesInfos = null;

    public List<IndicesInfo> getmIndicesInfos() {
        return mIndicesInfos;
    }

    /**
     * Keeps the passed reference, so later changes to that list show through the getter.
     */
    public void setmIndicesInfos(List<IndicesInfo> mIndicesInfos) {
        this.mIndicesInfos = mIndicesInfos;
    }
}
