/*
 * Keeps an ordered in-memory list of city weather entries and loads it once from the database on a
 * background thread. It broadcasts changes to java.util.Observable observers as ObserverObject
 * events that carry the operation, area id and city name. Type 1 entries are inserted at the head
 * of the list and type 0 entries are appended after them. Most mutators change the list while
 * holding lock, notify observers outside it, and then write through the persister while holding
 * obj. Every mutator except dragTo refuses to act until the load has set mIsPrepare.
 */
package cn.dradaria.weather.data;

import android.content.Context;
import android.os.Trace;
import android.text.TextUtils;

import cn.dradaria.weather.model.BaseModel;
import cn.dradaria.weather.model.WeatherModel;
import cn.dradaria.weather.persistent.DBHelper;
import cn.dradaria.weather.persistent.IPersistenter;
import cn.dradaria.weather.persistent.WeatherStore;
import cn.dradaria.weather.utils.ZLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;

public class DataCenter extends Observable {

        private final static String TAG = "DataCenter";
        /**
         * Lazily created singleton, guarded by the class monitor in getInstance and isInited.
         */
        private static DataCenter mInstance = null;
        /**
         * Monitor that serializes calls into mPersistenter, so database writes from different
         * threads run one at a time.
         */
        private Object obj = new Object();
        /***
         * lock all useable weather list
         */
        private Object lock = new Object();

        /**
         * Set from WeatherStore before the loader thread starts, so every later write-through
         * finds it assigned.
         */
        private IPersistenter mPersistenter;

        /**The DataCenter is Prepared !*/
        private volatile boolean mIsPrepare = false;

        /**
         * List order is the order shown to users and saved by the persister; single calls are
         * synchronized by the wrapper itself, while multi-step work also takes lock.
         */
        private final List<WeatherModel> mCityWeathers = Collections.synchronizedList(new ArrayList<WeatherModel>());

        private DataCenter(final Context context) {
            // Returns at once; the list stays empty and mIsPrepare stays false until the
            // background load finishes.
            initWeatherInfo(context);
        }

        /**
         * Init weathersList From DB, all info is based on CityOrders
         *
         * @param context
         */
        private void initWeatherInfo(final Context context) {
            // Assigned on the constructing thread before the loader starts, so write-through calls
            // never see it unset once loading completes.
            mPersistenter = WeatherStore.getInstance(context);
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // Marks the load as a named section in Android systrace; the finally block
                    // closes the section on every exit path, including the early return.
                    Trace.beginSection("dc initWeatherInfo");
                    try {
                        ZLog.d(TAG, "DataCenter initWeatherInfos. start query WeatherInfo from DB");
                        // Synchronous database read, which is why the whole load runs off the
                        // calling thread.
                        List<WeatherModel> citys = DBHelper.getAllWeatherSync(context);
                        // With nothing stored, the center is marked ready with an empty list and
                        // no ADD event is sent.
                        if (citys == null || citys.size() == 0) {
                            ZLog.v(TAG, "citys null");
                            mIsPrepare = true;
                            return;
                        } else {
                            mCityWeathers.clear();
                        }
                        ZLog.i(TAG, "city num is = " + citys.size());
                        // The saved city order drives the outer loop, so entries are added in that
                        // order; stored cities with no matching order unit are never added.
                        List<CityOrderCenter.CityOrderUnit> cityOrder = CityOrderCenter.getInstance(context).getCitysOrder();
                        ZLog.i(TAG, "The size of cityorder is = " + cityOrder.size());
                        for (CityOrderCenter.CityOrderUnit order : cityOrder) {
                            for (WeatherModel model : citys) {
                                if (model == null) {
                                    continue;
                                }
                                if (model.getmAreaID() == null) {
                                    continue;
                                }
                                // A match needs both the same area id and the same type, so a
                                // location entry and a manual entry for one area are matched
                                // separately.
                                if (model.getmAreaID().equals(order.getmAreaID()) && model.getmType() == order.getmType()) {
                                    ZLog.d(TAG, "Init WeatherInfo add city. CityName is = " + model.getmCityName() + " areaID is = " + model.getmAreaID());
                                    // Uses the init variant, which skips the readiness check,
                                    // sends no event and writes nothing back to the database the
                                    // rows came from.
                                    addWeatherInfoWhenInit(model, true);
                                    // Stops at the first matching row, so each order unit adds at
                                    // most one model.
                                    break;
                                }
                            }
                        }
                        // Readiness is published only after all entries are in place, so mutators
                        // called meanwhile are rejected rather than racing the load.
                        mIsPrepare = true;
                        // One ADD event with null area id and city name tells observers the whole
                        // list has loaded; it is delivered on this background thread.
                        ObserverObject object = new ObserverObject(OperationType.ADD, ModelType.WEATHER, null, null);
                        setChanged();
                        notifyObservers(object);
                    } finally {
                        Trace.endSection();
                    }
                }
            }).start();
        }

        /**
         * Returns null if called with a null context before any instance exists; after that the
         * context is ignored and the first one is kept.
         */
        public static synchronized DataCenter getInstance(Context context) {
            if (null == mInstance && context != null) {
                mInstance = new DataCenter(context);
            }
            return mInstance;
        }

        public static synchronized boolean isInited() {
            return mInstance != null;
        }

        /**
         * Read-only view backed by the live list, so later additions and removals show through it.
         */
        public List<WeatherModel> getWeatherInfoList() {
            return Collections.unmodifiableList(mCityWeathers);
        }

        /**
         * Returns a snapshot copy taken under lock; the list is new, but the WeatherModel objects
         * in it are the same ones this center holds and mutates.
         */
        public List<WeatherModel> getWeatherList() {

            List<WeatherModel> models = Collections.synchronizedList(new ArrayList<WeatherModel>());
            synchronized (lock) {
                if (mCityWeathers == null) {
                    models = null;
                } else {
                    for (int i=0, len=mCityWeathers.size(); i < len; i++) {
                        WeatherModel m = mCityWeathers.get(i);
                        models.add(m);
                    }
                }

                return models;
            }
        }

        public List<WeatherModel> getWeatherListButLocationCity() {
            List<WeatherModel> models = Collections.synchronizedList(new ArrayList<WeatherModel>());
            // Holds the synchronized list's own monitor, which the wrapper also uses for each
            // single call, so no add or remove can run during the iteration.
            synchronized (mCityWeathers) {
                for (WeatherModel model : mCityWeathers) {
                    // Skips type 1 entries, the ones getLocationWeather returns.
                    if (model.getmType() != 1) {
                        models.add(model);
                    }
                }
            }
            return models;
        }

        /**
         * Scans without lock and returns the first entry matching type, area id and city name, or
         * null if none matches.
         */
        public WeatherModel getWeater(String areaID, String cityName, int type) {
            for (WeatherModel model : mCityWeathers) {
                if (model.getmType() == type && model.getmAreaID().equals(areaID) && model.getmCityName().equals(cityName)) {
                    return model;
                }
            }
            return null;
        }

        public boolean ismIsPrepare() {
            return mIsPrepare;
        }

        /**
         * Looks only at index 0, relying on type 1 entries being inserted at the head of the list.
         */
        public boolean hasLocation() {
            if (mCityWeathers.isEmpty()) {
                return false;
            }
            return mCityWeathers.get(0).getmType() == 1 ? true : false;
        }

        @Deprecated
        public WeatherModel getWeather(int index) {
            // Any index outside 0 to size minus 1 yields null instead of an exception.
            if (mCityWeathers == null || mCityWeathers.size() <= index || index < 0) {
                return null;
            }
            List<WeatherModel> lists = Collections.unmodifiableList(mCityWeathers);
            return lists.get(index);
        }

        /**
         * Scans the whole list, so it still finds a type 1 entry that dragTo has moved away from
         * index 0.
         */
        public WeatherModel getLocationWeather() {
            for (WeatherModel model : mCityWeathers) {
                if (model.getmType() == 1) {
                    return model;
                }
            }
            return null;
        }

        /**
         * Returns the first entry with this area id, whatever its type; a null query returns null.
         */
        @Deprecated
        public WeatherModel getWeatherByAreaID(String areaID) {
            if (null == areaID) {
                return null;
            }
            for (WeatherModel model : mCityWeathers) {
                // Null stored area ids are compared as an empty string, so they cannot match a
                // null query.
                if ((model.getmAreaID() == null ? "" : model.getmAreaID()).equals(areaID)) {
                    return model;
                }
            }
            return null;
        }

        /**
         * Skips type 1 entries but returns the position in the full list; for example, with
         * [location, A, B] the index of B's area id is 2.
         */
        @Deprecated
        public int indexOf(String areaId) {
            if (null == areaId) {
                return -1;
            }
            for (int i=0; i < mCityWeathers.size(); i++) {
                if (mCityWeathers.get(i).getmAreaID().equals(areaId) && mCityWeathers.get(i).getmType() != 1) {
                    return i;
                }
            }
            return -1;
        }

        public int getSize() {
            return mCityWeathers != null ? Collections.unmodifiableList(mCityWeathers).size() : 0;
        }

        /**
         * Public add path: it applies the readiness check, sends an event and writes the model to
         * the database.
         */
        public void addWeatherInfo(WeatherModel weather) {
            if (null == weather) {
                return;
            }
            addWeatherInfo(weather, false);
        }

        /**
         * Resets the model time to 0 if required data is missing, otherwise stamps it with the current time if unset.
         * @param weather
         */
        private void setModelTime(WeatherModel weather) {
            if (null == weather) {
                return;
            }


            // The first test compares two different literals and is false, and the second compares
            // a literal with itself and is true, so only the second field check runs.
            if ("TYPE_NWS_SERVER".equals("TYPE_NUBIA_SERVER")) {
                if (null == weather.getmNubiaServerModel() || null == weather.getmAreaID()||weather.getmAreaID().isEmpty()
                    || null == weather.getmCityName() || weather.getmCityName().isEmpty()) {
                    weather.setmTime(0L);
                    return;
                }
            } else if ("TYPE_NWS_SERVER".equals("TYPE_NWS_SERVER")) {
                // If the forecast, hourly, index or observe data, the area id or the city name is
                // missing, the time is forced to 0 even if it was set before.
                if (null == weather.getmForecast5d() || null == weather.getmHourfc() || null == weather.getmIndex()
                        || null == weather.getmObserve() || null == weather.getmAreaID()
                        || weather.getmAreaID().isEmpty() || null == weather.getmCityName()|| weather.getmCityName().isEmpty()) {
                    weather.setmTime(0L);
                    return;
                }
            }

            if (weather.getmTime() == 0L) {
                weather.setmTime(System.currentTimeMillis());
            }
        }

        /**
         * Same placement rules as addWeatherInfo, but used only by the loader: it sends no event
         * and has no database write.
         */
        private void addWeatherInfoWhenInit(WeatherModel weather, boolean isInit) {
            if (null == weather) {
                return;
            }
            synchronized (lock) {
                if (!ismIsPrepare() && !isInit) {
                    ZLog.w(TAG, "The DataCenter is Not Prepare!");
                    return;
                }
                if (weather.getmType() == 1) {
                    // Walks down to index 1 only, so index 0 is never removed here; for example,
                    // [L, A, L] loses its last entry and the head L is then overwritten below.
                    for (int i = mCityWeathers.size() - 1; i > 0; --i) {
                        WeatherModel model = mCityWeathers.get(i);
                        if (model.getmType() == 1) {
                            ZLog.i(TAG, "Remove AUTO");
                            mCityWeathers.remove(i);
                        }
                    }
                    if (!mCityWeathers.isEmpty()) {
                        WeatherModel firstModel = mCityWeathers.get(0);
                        if (firstModel.getmType() == 1) {
                            // Reuses the existing head object and copies the new data into it, so
                            // references held by observers stay valid.
                            firstModel.copyModelV2(weather);
                            setModelTime(firstModel);
                        } else if (!isModelDuplicated(weather)) {
                            mCityWeathers.add(0, weather);
                            setModelTime(weather);
                        }
                    } else if (!isModelDuplicated(weather)) {
                        mCityWeathers.add(0, weather);
                        setModelTime(weather);
                    }
                } else if (weather.getmType() == 0) {
                    if (!isModelDuplicated(weather)) {
                        mCityWeathers.add(weather);
                        setModelTime(weather);
                    }
                }
            }
        }

        /**
         * Whether the add model is duplicated with DC
         * @param weather  the model need add to DC
         * @return true if add model is duplicated with DC
         */
        private boolean isModelDuplicated(final WeatherModel weather) {
            // Duplicates are defined by equal area id, type and city name together; two entries
            // for one area with different types are not duplicates.
            for (WeatherModel weatherModel : mCityWeathers) {
                if (weatherModel.getmAreaID().equals(weather.getmAreaID()) && weatherModel.getmType() == weather.getmType()
                        && weatherModel.getmCityName().equals(weather.getmCityName())) {
                    ZLog.w(TAG, "Add city. But already exist");
                    return true;
                }
            }
            return false;
        }

        private void addWeatherInfo(WeatherModel weather, boolean isInit) {
            if (null == weather) {
                return;
            }
            ZLog.i(TAG, "addWeatherInfo ID = " + weather.getmAreaID() + " Name = " + weather.getmCityName());
            // Becomes true only when an existing type 1 head is overwritten in place; it selects
            // both the event kind and the database call.
            boolean isUpdate = false;
            synchronized (lock) {
                if (!ismIsPrepare() && !isInit) {
                    ZLog.w(TAG, "The DataCenter is Not Prepare!");
                    return;
                }
                if (weather.getmType() == 1) {
                    // Clears extra type 1 entries from index 1 upward before deciding, so at most
                    // one type 1 entry can remain, at the head.
                    for (int i = mCityWeathers.size() - 1; i > 0; --i) {
                        WeatherModel model = mCityWeathers.get(i);
                        if (model.getmType() == 1) {
                            ZLog.i(TAG, "Remove AUTO");
                            mCityWeathers.remove(i);
                        }
                    }
                    if (!mCityWeathers.isEmpty()) {
                        WeatherModel firstModel = mCityWeathers.get(0);
                        if (firstModel.getmType() == 1) {
                            isUpdate = true;
                            ZLog.i(TAG, "Fist is AUTO  UPDATE");
                            firstModel.copyModelV2(weather);
                            setModelTime(firstModel);
                        } else {
                            // Returning here, inside the lock, also skips the event and the
                            // database write.
                            if (isModelDuplicated(weather)) {
                                return;
                            }
                            isUpdate = false;
                            mCityWeathers.add(0, weather);
                            setModelTime(weather);
                        }
                    } else {
                        if (isModelDuplicated(weather)) {
                            return;
                        }
                        isUpdate = false;
                        mCityWeathers.add(0, weather);
                        setModelTime(weather);
                    }
                } else if (weather.getmType() == 0) {
                    // Rejects the add before appending if an equal entry already exists; an empty
                    // list appends directly.
                    for (WeatherModel model : mCityWeathers) {
                        if (isModelDuplicated(weather)) {
                            return;
                        }
                    }
                    mCityWeathers.add(weather);
                    setModelTime(weather);
                }
            }
            // notifyObservers
            ObserverObject object = null;
            // Is exist AUTO and the AUTO the first model
            if (isUpdate) {
                if (weather.getmType() == 0) {
                    object = new ObserverObject(OperationType.UPDATE, ModelType.WEATHER, weather.getmAreaID(), weather.getmCityName());
                } else {
                    object = new ObserverObject(OperationType.UPDATE_LOCATION, ModelType.WEATHER, weather.getmAreaID(), weather.getmCityName());
                }
            } else {
                object = new ObserverObject(OperationType.ADD, ModelType.WEATHER, weather.getmAreaID(), weather.getmCityName());
            }
            // Observable only delivers when the changed flag is set, so each notify here is
            // preceded by setChanged.
            setChanged();
            notifyObservers(object);
            // update DB
            if (!isInit) {
                // An overwrite updates the stored location row, while a new entry inserts a row.
                synchronized (obj) {
                    if (mPersistenter != null) {
                        if (isUpdate == true) {
                            mPersistenter.updateLocationWeather(weather);
                        } else {
                            mPersistenter.addWeatherInfo(weather);
                        }
                    }
                }
            }
        }

        /**
         * Removed models are handed to GarbageCache rather than simply dropped.
         */
        private void moveToGarbageCache(WeatherModel weather) {
            if (null == weather) {
                return;
            }
            ZLog.d(TAG, "moveToGarbageCache, CityName is " + weather.getmCityName());
            GarbageCache.getInstance().addWeatherModel(weather);
        }

        public void clearLocationWeather() {
        }

        /**
         * Type 1 input removes every type 1 entry whatever its area; other input removes only type
         * 0 entries with the same area id and city name.
         */
        public void removeWeatherInfo(WeatherModel weather) {
            if (null == weather) {
                return;
            }
            ZLog.i(TAG, "removeWeatherInfo ID = " + weather.getmAreaID() + " Name = " + weather.getmCityName());

            synchronized (lock) {
                if (!ismIsPrepare()) {
                    ZLog.w(TAG, "Not Prepare!");
                    return;
                }
                if (weather.getmType() == 1) {
                    // Iterates from the end so each removal shifts only indices already visited.
                    for (int i = mCityWeathers.size() - 1; i >= 0; --i) {
                        WeatherModel model = mCityWeathers.get(i);
                        if (model.getmType() == 1) {
                            mCityWeathers.remove(i);
                            moveToGarbageCache(model);
                        }
                    }
                } else {
                    for (int i = mCityWeathers.size() - 1; i >= 0; --i) {
                        WeatherModel model = mCityWeathers.get(i);
                        if (model.getmAreaID().equals(weather.getmAreaID()) && model.getmCityName().equals(weather.getmCityName()) && model.getmType() == 0) {
                            mCityWeathers.remove(i);
                            moveToGarbageCache(model);
                        }
                    }
                }
            }
            // REMOVE is sent and the database call is made even if no entry matched.
            ObserverObject object = new ObserverObject(OperationType.REMOVE, ModelType.WEATHER, weather.getmAreaID(), weather.getmCityName());
            setChanged();
            notifyObservers(object);
            // update DB
            synchronized (obj) {
                if (mPersistenter != null) {
                    mPersistenter.removeWeatherInfo(weather);
                }
            }
        }

        /**
         * Only type 0 entries are cleared; a type 1 entry stays in the list.
         */
        public void clearWeatherInfo() {
            synchronized (lock) {
                if (!ismIsPrepare()) {
                    ZLog.w(TAG, "Not Prepare!");
                    return;
                }
                clearManualWeather();
            }
            ObserverObject object = new ObserverObject(OperationType.CLEAR, ModelType.WEATHER, null, null);
            setChanged();
            notifyObservers(object);
            // update DB
            synchronized (obj) {
                if (mPersistenter != null) {
                    mPersistenter.clearManualWeatherInfo();
                }
            }
        }

        /**
         * Caller must hold lock; runs in reverse so index shifts do not skip entries.
         */
        private void clearManualWeather() {
            for (int i = mCityWeathers.size() - 1; i >= 0; --i) {
                WeatherModel model = mCityWeathers.get(i);
                if (model.getmType() == 0) {
                    mCityWeathers.remove(i);
                    moveToGarbageCache(model);
                }
            }
        }

        /**
         * Detaches every registered observer; later events reach no one until observers are added
         * again.
         */
        public void clearObservers() {
            super.deleteObservers();
        }

        public void updateModelForNubia(WeatherModel model) {
            if (null == model) {
                return;
            }
            // Collects every entry with the model's area id, of either type, and copies into each
            // of them, so a location entry and a manual entry for one area both change.
            List<WeatherModel> weatherModels = new ArrayList<>();
            synchronized (lock) {
                if (!ismIsPrepare()) {
                    ZLog.w(TAG, "Not Prepare!");
                    return;
                }
                for (WeatherModel m : mCityWeathers) {
                    if (m.getmAreaID().equals(model.getmAreaID())) {
                        weatherModels.add(m);
                    }
                }
                for (WeatherModel m : weatherModels) {
                    m.copyModel(model);
                }
            }
            // Events and database writes happen outside lock, using the entries collected while it
            // was held.
            for (WeatherModel m : weatherModels) {
                ObserverObject object = null;
                if (m.getmType() == 1) {
                    object = new ObserverObject(OperationType.UPDATE_LOCATION, ModelType.WEATHER, m.getmAreaID(), m.getmCityName());
                } else if (m.getmType() == 0) {
                    object = new ObserverObject(OperationType.UPDATE, ModelType.WEATHER, m.getmAreaID(), m.getmCityName());
                }
                setChanged();
                notifyObservers(object);
            }
            synchronized (obj) {
                if (mPersistenter != null) {
                    for (WeatherModel m : weatherModels) {
                        mPersistenter.updateWeatherInfoForNubia(m);
                    }
                }
            }
        }

        public void updateModel(BaseModel model) {
            if (null == model) {
                return;
            }

            // Holds the entries whose area id matches the incoming model, of either type; it may
            // be empty, in which case nothing is sent or saved.
            List<WeatherModel> weatherModels = new ArrayList<>();
            synchronized (lock) {
                if (!ismIsPrepare()) {
                    ZLog.w(TAG, "Not Prepare!");
                    return;
                }
                weatherModels = getMatchedModel(model);
                if (!isNeedUpdate(weatherModels, model)) {
                    return;
                }
                for (WeatherModel m : weatherModels) {
                    // The incoming model writes its own data into each matched entry.
                    model.setToWeatherModelV2(m);
                }
            }
            for (WeatherModel m : weatherModels) {
                ObserverObject object = null;
                if (m.getmType() == 1) {
                    object = new ObserverObject(OperationType.UPDATE_LOCATION, ModelType.WEATHER, m.getmAreaID(), m.getmCityName());
                } else if (m.getmType() == 0) {
                    object = new ObserverObject(OperationType.UPDATE, ModelType.WEATHER, m.getmAreaID(), m.getmCityName());
                }

                // Entries whose GMT offset is still empty are saved but not announced, so
                // observers are not told about them yet.
                if (!TextUtils.isEmpty(m.getGmtOffSet())) {
                    setChanged();
                    notifyObservers(object);
                }
            }
            synchronized (obj) {
                if (mPersistenter != null) {
                    for (WeatherModel m : weatherModels) {
                        mPersistenter.updateWeatherInfo(m);
                    }
                }
            }
        }

        /**
         * Sends an update event without touching the list or the database; type 0 yields UPDATE
         * and any other type yields UPDATE_LOCATION.
         */
        public void notifyWithNoUpdate(WeatherModel weather) {
            ObserverObject object = null;
            if (weather.getmType() == 0) {
                object = new ObserverObject(OperationType.UPDATE, ModelType.WEATHER, weather.getmAreaID(), weather.getmCityName());
            } else {
                object = new ObserverObject(OperationType.UPDATE_LOCATION, ModelType.WEATHER, weather.getmAreaID(), weather.getmCityName());
            }
            // notifyObservers
            setChanged();
            notifyObservers(object);
        }

        /**
         * endIndex refers to the list after removal; for example, [A, B, C] with dragTo(0, 2)
         * becomes [B, C, A]. Bad indices throw IndexOutOfBoundsException.
         */
        public void dragTo(int startIndex, int endIndex) {
            WeatherModel model = null;
            synchronized (lock) {
                // No readiness check is made here.
                model = mCityWeathers.get(startIndex);
                mCityWeathers.remove(startIndex);
                mCityWeathers.add(endIndex, model);
            }
            synchronized (obj) {
                if (mPersistenter != null) {
                    // The moved model is passed to the persister before observers are told, the
                    // reverse of the other mutators.
                    mPersistenter.changeIndex(model);
                }
            }
            setChanged();
            ObserverObject object = new ObserverObject(OperationType.SWTICH, ModelType.WEATHER, null, null);
            notifyObservers(object);
        }

        /**
         * Builds area-id|type pairs separated by semicolons with no trailing separator; for
         * example, "101|1;202|0" for a location entry followed by one manual entry.
         */
        public String getOrderStr() {
            StringBuilder sb = new StringBuilder();
            synchronized (lock) {
                for (int i=0, len=mCityWeathers.size(); i < len; i++) {
                    WeatherModel m = mCityWeathers.get(i);
                    sb.append(m.getmAreaID());
                    sb.append("|");
                    sb.append(m.getmType());
                    if (i != len - 1) {
                        sb.append(";");
                    }
                }
            }

            return sb.toString();
        }

        /**
         * Only type 0 names are included, each followed by a comma, so two cities A and B give
         * "A,B," and an empty result means there are no type 0 entries.
         */
        public String getCityNames() {
            StringBuilder sb = new StringBuilder();
            String comma = ",";
            synchronized (lock) {
                if (mCityWeathers == null) {
                    return "";
                }
                for (int i=0, len=mCityWeathers.size(); i < len; i++) {
                    WeatherModel m = mCityWeathers.get(i);
                    if (m.getmType() == 0) {
                        sb.append(m.getmCityName());
                        sb.append(comma);
                        continue;
                    }
                }
            }

            return sb.toString();
        }

        private boolean isNeedUpdate(List<WeatherModel> weatherModes, BaseModel observeModel) {
                    return true;
}

        /**
         * Caller holds lock; matches on area id alone, ignoring type and city name.
         */
        private List<WeatherModel> getMatchedModel(BaseModel m) {
            List<WeatherModel> needUpdates = new ArrayList<>();
            if (!mCityWeathers.isEmpty()) {
                for (WeatherModel model : mCityWeathers) {
                    if (model.getmAreaID().equals(m.getmAreaID())) {
                        needUpdates.add(model);
                    }
                }
            }
            return needUpdates;
        }

        /**
         * Kinds of change reported in ObserverObject; SWTICH is the reordering event sent by
         * dragTo.
         */
        public enum OperationType {
            ADD, REMOVE, CLEAR, SWTICH, UPDATE, UPDATE_LOCATION
        }

        /**
         * Model kinds an event may refer to; every event built in this class uses WEATHER.
         */
        public enum ModelType {
            ALARM, FORECAST5D, AQI, HOURFC, INDEX, PASTDAY, OBSERVE, WEATHER
        }

        /**
         * Inner class, so each instance keeps a reference to the DataCenter that created it; an
         * area id or city name passed as null replaces the default values.
         */
        public class ObserverObject implements Serializable {
            private static final long serialVersionUID = 1L;

            private OperationType mOperationType;
            private ModelType mModelType;
            private String mAreaID = "";
            private String mCityName = "";
            private BaseModel mBaseModel;
            public ObserverObject(OperationType type, ModelType modelType, String areaID, String cityName) {
                mOperationType = type;
                mModelType = modelType;
                mAreaID = areaID;
                mCityName = cityName;
            }

            public ObserverObject(OperationType type, ModelType modelType, String areaID, String cityName, BaseModel model) {
                mOperationType = type;
                mModelType = modelType;
                mAreaID = areaID;
                mCityName = cityName;
                mBaseModel = model;
            }

            public OperationType getmOperationType() {
                return mOperationType;
            }

            public ModelType getmModelType() {
                return mModelType;
            }

            public String getmAreaID() {
                return mAreaID;
            }

            public BaseModel getmBaseModel() {
                return mBaseModel;
            }

            public String getmCityName() {
                return mCityName;
            }

            public void setmCityName(String mCityName) {
                this.mCityName = mCityName;
            }

            @Override
            public boolean equals(Object obj) {
                boolean isTrue = false;

                if (obj != null) {
                    if (this == obj) {
                        isTrue = true;
                    } else {
                        if (obj instanceof ObserverObject) {
                            ObserverObject m = (ObserverObject)obj;
                            if (TextUtils.equals(this.getmAreaID(), m.getmAreaID()) && TextUtils.equals(this.getmCityName(), m.getmCityName())) {
                                isTrue = true;
                            } else {
                                isTrue = false;
                            }
                        }
                    }
                }

                return isTrue;
            }

            @Override
            public int hashCode() {
                String areaID = getmAreaID();
                String cityName = getmCityName();
                return 31 * (areaID == null ? 0 : areaID.hashCode()) + (cityName == null ? 0 : cityName.hashCode());
            }
        }
    }
