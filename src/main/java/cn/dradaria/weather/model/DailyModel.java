/*
 * Holds one forecast display entry: strings for time, type, temperature and link, plus an integer
 * icon, filled through the constructors or setters.
 */
package cn.dradaria.weather.model;

public class DailyModel {
    String mTime = null;
    String mType = null;
    String mTemp = null;
    String mLink = null;
    /**
     * -1 marks an icon that was not supplied.
     */
    int mIcon = -1;

    /**
     * Creates an entry with only the time; the other fields stay null and the icon stays -1.
     */
    public DailyModel(String time) {
        mTime = time;
        mType = null;
        mTemp = null;
        mLink = null;
        mIcon = -1;
    }

    /**
     * In this constructor the link argument comes before the icon, and the icon is stored without
     * any range check.
     */
    public DailyModel(String time, String type, String temp, String link, int icone) {
        mTime = time;
        mType = type;
        mTemp = temp;
        mIcon = icone;
        mLink = link;
    }

    public int getmIcon() {
        return mIcon;
    }

    public void setmIcon(int str) {
        this.mIcon = str;
    }

    public String getmLink() {
        return mLink;
    }

    public void setmLink(String str) {
        this.mLink = str;
    }

    public String getmTime() {
        return mTime;
    }

    public void setmTime(String str) {
        this.mTime = str;
    }

    public String getmType() {
        return mType;
    }

    public void setmType(String str) {
        this.mType = str;
    }

    public String getmTemp() {
        return mTemp;
    }

    public void setmTemp(String str) {
        this.mTemp = str;
    }
}
