/*
 * Single-method callback: implementers put their refresh reaction in onRefreshing.
 */
package cn.dradaria.weather.logic.listener;

public interface PullStatus {

    void onRefreshing();
}
