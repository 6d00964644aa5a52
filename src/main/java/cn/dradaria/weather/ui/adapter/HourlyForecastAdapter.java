/*
 * Binds hourly forecast entries to RecyclerView items, where some entries are sunrise or sunset
 * markers rather than forecast hours. An entry with no temperature or no type is shown as a
 * sunrise marker (flag 0), a sunset marker (flag 1) or a grey no-data cell. Any other entry shows
 * its temperature with a degree sign and a day or night icon, chosen using the time zone given to
 * setTimeZoneName. setData records where the markers sit. Tapping an ordinary hour's icon calls
 * clickToLink, which subtracts the markers before it so the link receives the hour's index among
 * forecast hours only.
 */
package cn.dradaria.weather.ui.adapter;

import android.content.Context;
import android.os.Trace;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dradaria.weather.R;
import cn.dradaria.weather.utils.CalendarUtil;
import cn.dradaria.weather.utils.LinkUtils;
import cn.dradaria.weather.utils.ReYunUtils;
import cn.dradaria.weather.utils.WeatherIconUtils;
import cn.dradaria.weather.utils.WeatherUtils;

import java.util.List;

public class HourlyForecastAdapter extends RecyclerView.Adapter<HourlyForecastAdapter.HourlyForecastViewHolder>{
        private Context mContext = null;
        private LayoutInflater mInflater = null;
        /**
         * May be null, in which case the list has no items; it is held by reference as passed in.
         */
        private List<WeatherUtils.HourTempAndWeather> mDatas = null;
        /**
         * Adapter positions of the sunrise and sunset markers, found by setData and recorded again
         * on each bind of a marker. They are -1 when not known, and clickToLink uses them.
         */
        private int mSunSetPos = -1;
        private int mSunRisePos = -1;
        /**
         * Used only to decide day or night for icons, and passed to CalendarUtil as is, even when
         * null; setTimeZoneName does not redraw, so set it before the data is bound.
         */
        private String mTimeZoneName = null;
        public HourlyForecastAdapter(Context context, List<WeatherUtils.HourTempAndWeather> datas) {
            this.mContext = context;
            mInflater = LayoutInflater.from(mContext);
            this.mDatas = datas;
        }
        /**
         * Both marker positions are reset first, so a list without markers leaves them at -1; if
         * several markers of one kind exist, the last one wins.
         */
        public void setData(List<WeatherUtils.HourTempAndWeather> datas) {
            this.mDatas = datas;
            mSunRisePos = -1;
            mSunSetPos = -1;
            for (int i = 0; datas != null && i < datas.size(); i++) {
                WeatherUtils.HourTempAndWeather item = datas.get(i);
                // Uses the same marker test as onBindViewHolder: an item counts as a marker only
                // when its temperature or type is missing.
                if (item.getmTemp() == null || item.getmType() == null) {
                    if (item.getSunRiseOrSetFlag() == 0) {
                        mSunRisePos = i;
                    } else if (item.getSunRiseOrSetFlag() == 1) {
                        mSunSetPos = i;
                    }
                }
            }
            notifyDataSetChanged();
        }
        public void setTimeZoneName(String timeZoneName) {
            this.mTimeZoneName = timeZoneName;
        }

        @Override
        public int getItemCount() {
            return mDatas == null ? 0 : mDatas.size();
        }

        @Override
        public HourlyForecastAdapter.HourlyForecastViewHolder onCreateViewHolder(ViewGroup parent,
                int viewType) {
            // The trace section marks inflation for profiling, and the finally block closes it
            // even if inflation throws.
            Trace.beginSection("ourlyForecastViewHolder onCreateViewHolder");
            try {
                View view = mInflater.inflate(R.layout.hourly_forecast_item, parent, false);
                HourlyForecastViewHolder viewHolder = new HourlyForecastViewHolder(view);
                viewHolder.tempText = (TextView) view.findViewById(R.id.hourly_temp_tv);
                viewHolder.timeText = (TextView) view.findViewById(R.id.hourly_time_tv);
                viewHolder.typeImg = (ImageView) view.findViewById(R.id.hourly_type_img);
                return viewHolder;
            } finally {
                Trace.endSection();
            }
        }

        @Override
        public void onBindViewHolder(HourlyForecastAdapter.HourlyForecastViewHolder holder, final int position) {
            Trace.beginSection("ourlyForecastViewHolder onBindViewHolder");
            try {
                // With an empty list, only the icon is hidden.
                if (mDatas != null && mDatas.size() != 0) {
                    final WeatherUtils.HourTempAndWeather hourlyForecastModel = mDatas.get(position);
                    final String areaId = hourlyForecastModel.getAreaID();
                    int sunRiseSetFlag = hourlyForecastModel.getSunRiseOrSetFlag();
                    holder.timeText.setText(hourlyForecastModel.getDateTime());
                    // Size and dark colour are reset on every bind because the no-data branch
                    // changes them and holders are recycled.
                    holder.tempText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    holder.tempText.setTextColor(mContext.getResources().getColor(
                            R.color.weather_main_text_dark));
                    if (hourlyForecastModel.getmTemp() == null
                            || hourlyForecastModel.getmType() == null) {
                        if (sunRiseSetFlag == 0) {
                            holder.typeImg.setVisibility(View.VISIBLE);
                            holder.typeImg.setImageResource(R.drawable.sunrise);
                            // The constructor stores its list without scanning it, so binding a
                            // marker is what records its position for that list.
                            mSunRisePos = position;
                            // Marker cells are made non-clickable.
                            holder.timeText.setClickable(false);
                            holder.typeImg.setClickable(false);
                            holder.tempText.setText(mContext.getString(R.string.sunrise));
                        } else if (1 == sunRiseSetFlag) {
                            holder.typeImg.setVisibility(View.VISIBLE);
                            holder.typeImg.setImageResource(R.drawable.sunset);
                            mSunSetPos = position;

                            holder.timeText.setClickable(false);
                            holder.typeImg.setClickable(false);
                            holder.tempText.setText(mContext.getString(R.string.sunset));
                        } else {
                            holder.tempText.setTextColor(mContext.getResources().getColor(R.color.no_data_text_color));
                            holder.tempText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                            holder.tempText.setText(mContext.getString(R.string.no_data_big));
                            holder.typeImg.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        // Unboxed here, which is why a null type was handled in the branch above.
                        int weatherType = hourlyForecastModel.getmType();
                        holder.tempText.setText(hourlyForecastModel.getmTemp() + "°");
                        holder.typeImg.setVisibility(View.VISIBLE);
                        // The icon depends on the weather type and on whether the item's date
                        // counts as night in the stored time zone.
                        holder.typeImg.setImageResource(WeatherIconUtils.getWeatherIcon(weatherType,
                                CalendarUtil.isTimeNightByTimezone(hourlyForecastModel.getmDate(), mTimeZoneName)));
                        // Only plain hours (flag -1) get a click listener; the areaId and position
                        // are captured when the item is bound.
                        if (sunRiseSetFlag == -1) {
                            holder.typeImg.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    HourlyForecastAdapter.this.clickToLink(areaId, position);
                                }
                            });
                        }
                    }
                } else {
                    holder.typeImg.setVisibility(View.INVISIBLE);
                }
            } finally {
                Trace.endSection();
            }
        }

        /**
         * Example: with sunrise at 3 and sunset at 10, a tap at 12 gives 12-1-1=10, a tap at 5
         * gives 4, and a tap at 2 stays 2, so each value is the hour's index in the list without
         * markers.
         */
        public void clickToLink(String areaId, int position) {
            LinkUtils linkHelper = new LinkUtils(areaId);
            int pos = position;
            if (mSunSetPos != -1) {
                if (position >= mSunSetPos) {
                    pos -= 1;
                }
            }
            if (mSunRisePos != -1) {
                if (position >= mSunRisePos) {
                    pos -= 1;
                }
            }
            linkHelper.startHourlyForecastLink(pos);
            // Reports a browser launch tagged HOURLY after the link is started.
            ReYunUtils.onLaunchBrowser("HOURLY");
        }

        /**
         * Its view fields are filled in once by onCreateViewHolder.
         */
        public static class HourlyForecastViewHolder extends RecyclerView.ViewHolder {

            TextView tempText = null;
            TextView timeText = null;
            ImageView typeImg = null;

            public HourlyForecastViewHolder(View itemView) {
                super(itemView);
            }
        }
    }
