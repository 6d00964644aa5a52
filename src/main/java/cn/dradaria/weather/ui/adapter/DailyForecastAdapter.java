/*
 * Fills a list of daily forecast rows from DailyModel items and reuses row views through a holder
 * kept in each view's tag. setData swaps the list and triggers a redraw. getView inflates or
 * recycles a row and passes it to updateView. updateView picks one of three states: an empty row,
 * a grey no-data row, or a full row with weather text, an icon, a two-colour temperature and a
 * clickable icon. The empty and no-data branches clear the icon, its click listener and the texts,
 * so a recycled row does not keep what the previous item left on it.
 */
package cn.dradaria.weather.ui.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dradaria.weather.R;
import cn.dradaria.weather.model.DailyModel;
import cn.dradaria.weather.utils.LinkUtils;
import cn.dradaria.weather.utils.ReYunUtils;

import java.util.List;

public class DailyForecastAdapter extends BaseAdapter {
        private Context mContext = null;
        private LayoutInflater mInflater = null;
        /**
         * Stays null until setData is called, and getCount then reports zero rows; the list is
         * held by reference as passed in.
         */
        private List<DailyModel> mDatas = null;

        public DailyForecastAdapter(Context context) {
            this.mContext = context;
            mInflater = LayoutInflater.from(mContext);
        }
        /**
         * Replaces the whole list and asks the list view to redraw; passing null leaves an empty
         * list.
         */
        public void setData(List<DailyModel> datas) {
            this.mDatas = datas;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mDatas == null ? 0 : mDatas.size();
        }

        @Override
        public Object getItem(int position) {
            // Expects a list to be set and the position to be in range, which holds when the list
            // view asks only for positions below getCount.
            return mDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position, so ids do not follow an item when setData reorders
            // the list.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            MyViewHolder viewHolder = null;
            // A new row is inflated and its child views are looked up once; the holder goes into
            // the view's tag so recycled rows skip the lookups.
            if (convertView == null) {
                viewHolder = new MyViewHolder();
                // attachToRoot is false because the list view adds the row to the parent itself.
                convertView = mInflater.inflate(R.layout.daily_forecast_item, parent, false);
                viewHolder.epochTimeTv = (TextView)convertView.findViewById(R.id.day);
                viewHolder.dayIv = (ImageView)convertView.findViewById(R.id.iv_day);
                viewHolder.weatherTv = (TextView)convertView.findViewById(R.id.day_weather);
                viewHolder.minMaxTempeTv = (TextView)convertView.findViewById(R.id.day_temp);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (MyViewHolder)convertView.getTag();
            }
            // Binding runs on both paths, so a recycled view always gets the content of the item
            // at this position.
            updateView(viewHolder, position);
            return convertView;
        }

        private void updateView(MyViewHolder viewHolder, final int pos) {
            // With no list set, the row is left as it is.
            if (mDatas != null) {
                final DailyModel dailyForecastModel = mDatas
                        .get(pos);
                // A row with no time label is cleared, so a recycled view shows nothing of the
                // previous item.
                if(dailyForecastModel == null || TextUtils.isEmpty(dailyForecastModel.getmTime())) {
                    viewHolder.epochTimeTv.setText("");
                    viewHolder.weatherTv.setText("");
                    viewHolder.dayIv.setImageDrawable(null);
                    viewHolder.dayIv.setOnClickListener(null);
                    viewHolder.minMaxTempeTv.setText("");
                    return;
                }
                viewHolder.epochTimeTv.setText(dailyForecastModel.getmTime());
                // A missing type or temperature, or an icon of -1, means the day has no data, so
                // it gets smaller grey placeholder text. weatherTv and dayIv are cleared in
                // this branch.
                if (dailyForecastModel.getmType() == null
                        || dailyForecastModel.getmTemp() == null || dailyForecastModel.getmIcon() == -1) {
                    viewHolder.minMaxTempeTv.setTextColor(mContext.getResources().getColor(R.color.no_data_text_color));
                    viewHolder.minMaxTempeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                    viewHolder.minMaxTempeTv.setText(mContext.getString(R.string.no_data_big) + " ");
                    viewHolder.weatherTv.setText("");
                    viewHolder.dayIv.setImageDrawable(null);
                    viewHolder.dayIv.setOnClickListener(null);
                } else {
                    // Size and colour are set back explicitly because a recycled row may still
                    // carry the smaller grey no-data styling.
                    viewHolder.minMaxTempeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    viewHolder.minMaxTempeTv.setTextColor(mContext.getResources().getColor(R.color.weather_main_text_light));
                    viewHolder.weatherTv.setText(dailyForecastModel.getmType());
                    // getmIcon is used directly as a drawable resource id.
                    viewHolder.dayIv.setImageResource(dailyForecastModel.getmIcon());
                    viewHolder.minMaxTempeTv.setText(dailyForecastModel.getmTemp());
                    String lowhigh = dailyForecastModel.getmTemp();
                    // For a value such as "12° / 20°", indexOf(" / ") is 3, so characters 0 to 3
                    // ("12°") get the dark colour and " / 20°" keeps the light colour set above;
                    // values without the separator are shown plain.
                    if (lowhigh.contains(" / ")) {
                        SpannableStringBuilder style = new SpannableStringBuilder(lowhigh);
                        int darkColor = mContext.getResources().getColor(
                                R.color.weather_main_text_dark);
                        int index = lowhigh.indexOf(" / ");
                        if (index >= 0) {
                            style.setSpan(new ForegroundColorSpan(
                                    darkColor), 0, index, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                            viewHolder.minMaxTempeTv.setText(style);
                        }
                    } else {
                        viewHolder.minMaxTempeTv.setText(lowhigh);
                    }

                    // The link is captured when the row is bound; binding the row again replaces
                    // this listener.
                    final String dailylink = dailyForecastModel.getmLink();
                    viewHolder.dayIv.setClickable(true);
                    viewHolder.dayIv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // A tap opens the day's link and reports a browser launch tagged
                            // DAILY.
                            LinkUtils linkHelper = new LinkUtils(null);
                            linkHelper.startViewLink(dailylink, true);
                            ReYunUtils.onLaunchBrowser("DAILY");
                        }
                    });
                }
            }
        }

        /**
         * Holds the four child views of one row and is stored as that row view's tag.
         */
        class MyViewHolder {
            private TextView epochTimeTv;
            private ImageView dayIv;
            private TextView weatherTv;
            private TextView minMaxTempeTv;
        }
    }
