/*
 * Converts life-index JSON into an IndexModel that holds one IndexInfoModel per index, from two
 * input shapes. build parses an IndexJsonBean whose i list carries the i1 to i5 fields, and
 * buildForHuaFeng parses a bare JSON array of IndicesInfo objects. Each String entry point stores
 * the raw JSON on the bean and delegates to a bean overload, which converts entries through the
 * matching IndexInfoModel factory. The two paths treat bad entries differently: build rejects the
 * whole model on one invalid entry, while buildForHuaFeng skips it.
 */
package cn.dradaria.weather.model;

import android.text.TextUtils;

import cn.dradaria.weather.data.DataCenter;
import cn.dradaria.weather.jsonbean.IndexJsonBean;
import cn.dradaria.weather.jsonbean.huafeng.IndicesJsonBean;
import cn.dradaria.weather.utils.ZLog;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class IndexModel extends BaseModel {

    private static final long serialVersionUID = 1L;

    private static final String TAG = "IndexModel";

    @Override
    public boolean equalsByPublishTimeAndID(Object object) {
        // Unlike HourfcModel, publish times are compared null-safely here, so two null times count
        // as equal when the area IDs match.
        boolean result = false;
        if (null != object) {
            if (this == object) {
                result = true;
            } else {
                if (object instanceof IndexModel) {
                    IndexModel theInfo = (IndexModel) object;
                    result = (getmAreaID().equals(theInfo.getmAreaID()) && (getmPublishTime() == null
                            ? theInfo.getmPublishTime() == null : getmPublishTime().equals(theInfo.getmPublishTime())));

                }
            }
        }
        return result;
    }

    private Date mPublishTime; // 发布时间。

    /**
     * In source order; null when conversion in build throws partway.
     */
    private List<IndexInfoModel> mIndexes;

    public Date getmPublishTime() {
        return mPublishTime;
    }

    public void setmPublishTime(Date mPublishTime) {
        this.mPublishTime = mPublishTime;
    }

    public List<IndexInfoModel> getmIndexes() {
        return mIndexes;
    }

    public void setmIndexes(List<IndexInfoModel> mIndexes) {
        this.mIndexes = mIndexes;
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public String toString() {
        return "IndexModel [mPublishTime=" + mPublishTime + ", mIndexes=" + mIndexes + "]";
    }


    /**
     * Returns null for empty json or a JSON null literal. A syntax error is logged, and the bean
     * keeps no list, so the bean overload then returns null.
     */
    public static IndexModel buildForHuaFeng(String areaId, String json) {
        if (!TextUtils.isEmpty(json)) {
            IndicesJsonBean indicesJsonBean = new IndicesJsonBean();
            Gson gson = new Gson();
            try {
                IndicesJsonBean.IndicesInfo[] indexInfos =  gson.fromJson(json, IndicesJsonBean.IndicesInfo[].class);
                if (indexInfos == null) {
                    return null;
                }
                indicesJsonBean.setmIndicesInfos(Arrays.asList(indexInfos));
                indicesJsonBean.setmJsonStr(json);
            } catch (JsonSyntaxException e) {
                ZLog.e(TAG, "buildForHuaFeng e = " + e.toString());
                e.printStackTrace();
            }
            return buildForHuaFeng(areaId, indicesJsonBean);
        }
        return null;
    }

    /**
     * 从Bean对象转换为Model对象
     *
     */
    private static IndexModel buildForHuaFeng(String mAreaID, IndicesJsonBean indicesJsonBean) {
        IndexModel mRet = null;
        if (null != indicesJsonBean && indicesJsonBean.getmIndicesInfos() != null) {
            // 生成Index 总的数据对象
            mRet = new IndexModel();
            mRet.setmAreaID(mAreaID);
            mRet.setBean(indicesJsonBean);
            List<IndexInfoModel> mIndexInfoList = new ArrayList<>();
            for (IndicesJsonBean.IndicesInfo i : indicesJsonBean.getmIndicesInfos()) {
                // Null or invalid entries are dropped rather than failing the model, so the result
                // can hold fewer entries than the array, or none, and is still returned.
                if (null != i && i.isValid()) {
                    IndexInfoModel mModel = IndexInfoModel.buildForHuaFeng(mAreaID, i);
                    if (mModel != null) {
                        mIndexInfoList.add(mModel);
                    }
                }
            }
            mRet.mIndexes = mIndexInfoList;
            return mRet;
        }
        return null;
    }

    /**
     * Gson syntax errors propagate to the caller; a JSON null literal yields null.
     */
    public static IndexModel build(String areaId, String json) {
        if (!TextUtils.isEmpty(json)) {
            IndexJsonBean mIndexJsonBean = null;
            IndexModel mIndexModel = null;
            // 构建Bean。
            Gson gson = new Gson();
            mIndexJsonBean = gson.fromJson(json, IndexJsonBean.class);
            if (null != mIndexJsonBean) {
                mIndexJsonBean.setmJsonStr(json);
                mIndexModel = new IndexModel();
                return build(areaId, mIndexJsonBean);
            }
        }
        return null;
    }

    /**
     * 从Bean对象转换为Model对象
     *
     */
    public static IndexModel build(String mAreaID, IndexJsonBean mIndexJsonBean) {
        IndexModel mRet = null;
        if (null != mIndexJsonBean) {
            // 生成Index 总的数据对象
            mRet = new IndexModel();
            // 设置 AreaID
            mRet.setmAreaID(mAreaID);
            mRet.setBean(mIndexJsonBean);
            // 获取单条Index数据
            try {

                List<IndexInfoModel> mIndexInfoList = new ArrayList<IndexModel.IndexInfoModel>();
                for (IndexJsonBean.IndexOneJsonBean i : mIndexJsonBean.getI()) {
                    // 若Index 单条数据解析正常，才去构建一条IndexInfoModel。
                    if (i.isValid()) {
                        IndexInfoModel mModel = IndexInfoModel.build(mAreaID, i);
                        mIndexInfoList.add(mModel);
                    } else {
                        return null;
                    }
                }
                // Assigned only after every entry converted, so a partial list is never stored.
                mRet.mIndexes = mIndexInfoList;
            } catch (Exception e) {
                ZLog.e(TAG, "Convert IndexJsonBean  To IndexModel Fail. ", e);
            }

        }
        return mRet;
    }

    public static class IndexInfoModel implements Serializable {

        private static final long serialVersionUID = 1L;
        private String mIndexAbbr; // i1 指数缩写
        private String mIndexName; // i2 指数名称
        private String mIndexAlias; // i3 指数别名
        private String mIndexlevel; // i4 指数等级
        private String mIndexDetail; // i5 指数详细
        /**
         * Filled only by buildForHuaFeng, and left out of toString.
         */
        private String mIndexLink;

        public String getIndexLink() {
            return mIndexLink;
        }

        public void setIndexLink(String mIndexLink) {
            this.mIndexLink = mIndexLink;
        }

        public String getmIndexAbbr() {
            return mIndexAbbr;
        }

        public void setmIndexAbbr(String mIndexAbbr) {
            this.mIndexAbbr = mIndexAbbr;
        }

        public String getmIndexName() {
            return mIndexName;
        }

        public void setmIndexName(String mIndexName) {
            this.mIndexName = mIndexName;
        }

        public String getmIndexAlias() {
            return mIndexAlias;
        }

        public void setmIndexAlias(String mIndexAlias) {
            this.mIndexAlias = mIndexAlias;
        }

        public String getmIndexlevel() {
            return mIndexlevel;
        }

        public void setmIndexlevel(String mIndexlevel) {
            this.mIndexlevel = mIndexlevel;
        }

        public String getmIndexDetail() {
            return mIndexDetail;
        }

        public void setmIndexDetail(String mIndexDetial) {
            this.mIndexDetail = mIndexDetial;
        }

        @Override
        public String toString() {
            return "IndexInfoModel [mIndexAbbr=" + mIndexAbbr + ", mIndexName=" + mIndexName + ", mIndexAlias="
             + mIndexAlias + ", mIndexlevel=" + mIndexlevel + ", mIndexDetail=" + mIndexDetail + "]";
        }

        /**
         * Copies i1 through i5 one to one; mIndexLink stays null on this path.
         */
        public static IndexInfoModel build(String mAreaID, IndexJsonBean.IndexOneJsonBean i) {
            IndexInfoModel mRet = new IndexInfoModel();
            try {
                mRet.mIndexAbbr = i.getI1();
                mRet.mIndexName = i.getI2();
                mRet.mIndexAlias = i.getI3();
                mRet.mIndexlevel = i.getI4();
                mRet.mIndexDetail = i.getI5();
            } catch (Exception e) {
                ZLog.e(TAG, "Convert IndexOneJsonBean  To IndexInfoModel Fail. ", e);

            }
            return mRet;
        }

        /**
         * Maps ID to the abbreviation, Value to the level and MobileLink to the link; name, alias
         * and detail stay null on this path.
         */
        public static IndexInfoModel buildForHuaFeng(String mAreaID, IndicesJsonBean.IndicesInfo indexInfo) {
            IndexInfoModel mRet = new IndexInfoModel();
            try {
                mRet.mIndexAbbr = indexInfo.ID;
                mRet.mIndexlevel = indexInfo.Value;
                mRet.mIndexLink = indexInfo.MobileLink;
            } catch (Exception e) {
                ZLog.e(TAG, "Convert IndexOneJsonBean To IndexInfoModel Fail. ", e);
            }
            return mRet;
        }
    }

    @Override
    public void setToWeatherModel(WeatherModel weatherModel) {
        // Registers this model as the index section of the given WeatherModel.
        weatherModel.setmIndex(this);
    }

    @Override
    protected void setType() {
        mType = DataCenter.ModelType.INDEX;
    }
}
