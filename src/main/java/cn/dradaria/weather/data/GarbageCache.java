/*
 * Keeps a small in-memory cache of recent weather results, at most 8 entries, each valid for 10
 * minutes, shared through a lazily created singleton. Every public read or write first calls
 * refreshData to drop stale entries, then scans the queue from oldest to newest. Entries of type 1
 * get special treatment: only one is kept, and the bounded queue prefers to evict something else
 * when it is full.
 */
package cn.dradaria.weather.data;

import cn.dradaria.weather.model.WeatherModel;
import cn.dradaria.weather.utils.ZLog;

import java.util.Collection;
import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class GarbageCache {
	private static final String TAG="GarbageCache";
	private LimitQueue<WeatherModel> mLimitQueue=null;
	/**
	 * Capacity handed to LimitQueue; the eleventh offer never grows the queue past this.
	 */
	private static int mLimitSize=8;
	/**
	 * Validity window in milliseconds (600000 ms = 10 minutes).
	 */
	private static long mValidTime=600000L;

		
	private GarbageCache(){
		mLimitQueue=new LimitQueue<WeatherModel>(mLimitSize);
	}
	
	
	/**
	 * Math.abs means an entry is dropped when its time is more than 10 minutes in the past or in
	 * the future; the queue's iterator tolerates removal during the loop.
	 */
	private void refreshData(){
		for(WeatherModel model:mLimitQueue.getQueue()){
			if(Math.abs(model.getmTime()-System.currentTimeMillis())>mValidTime){
				mLimitQueue.remove(model);
			}
		}
	}
	
	/**
	 * A new type-1 entry replaces every stored type-1 entry; any other entry replaces a same-name
	 * entry only if that entry is strictly older, so an equal or newer one stays beside it.
	 */
	public void addWeatherModel(WeatherModel model){
		ZLog.d(TAG,"addWeatherModel Name is "+model.getmCityName());
		refreshData();
		for(WeatherModel oldModel:mLimitQueue.getQueue()){			
			if(model.getmType()==1){
				if(oldModel.getmType()==1){
					mLimitQueue.remove(oldModel);
				}
			}else{
				if(oldModel.getmCityName().equals(model.getmCityName())){
					if(oldModel.getmTime()<model.getmTime()){
						mLimitQueue.remove(oldModel);
					}
				}	
			}
		}
		mLimitQueue.offer(model);
		ZLog.d(TAG,"addWeatherModel offer .Size is "+mLimitQueue.size());
	}
	
	/**
	 * Returns the oldest surviving type-1 entry, or null when none is left after expiry.
	 */
	public WeatherModel getLocationWeather(){
		refreshData();
		ZLog.d(TAG,"getLocationWeather. Queue size = "+mLimitQueue.size());
		WeatherModel result=null;
		Queue<WeatherModel> queue = mLimitQueue.getQueue();
		for(WeatherModel model:queue){
			if(model.getmType()==1){
				ZLog.d(TAG,"getLocationWeather. result = "+model);
				result=model;
				break;	
			}
		}
		return result;
	}
	
	/**
	 * All three of type, area ID and city name must match; the first match in insertion order is
	 * returned, else null.
	 */
	public WeatherModel getWeatherModel(int type,String areaID,String cityName){
		refreshData();
		WeatherModel result=null;
		Queue<WeatherModel> queue = mLimitQueue.getQueue();
		for(WeatherModel model:queue){
			if(model.getmType()==type 
					&& model.getmAreaID().equals(areaID)
					&& model.getmCityName().equals(cityName)){
				result=model;
				break;
			}
		}
		return result;
	}
	
	
	private static GarbageCache mInstance=null;

	/**
	 * Synchronized so concurrent first calls create only one instance.
	 */
	public static synchronized  GarbageCache getInstance(){
		if(mInstance==null){
			mInstance=new GarbageCache();
		}
		return mInstance;
		
	}
	

	
	/**
	 * Bounded wrapper over a ConcurrentLinkedQueue; callers also iterate the inner queue directly
	 * through getQueue.
	 */
	private class LimitQueue<E> implements  Queue<E> {
		private int mLimit=0;
		private Queue<E> mQueue=new ConcurrentLinkedQueue<E>();
		
		public LimitQueue(int limit){
			mLimit=limit;
		}
		
		public Queue<E> getQueue(){
			return mQueue;
		}


		@Override
		public boolean addAll(Collection<? extends E> arg0) {
			return false;
		}

		@Override
		public void clear() {
			mQueue.clear();
		}

		@Override
		public boolean contains(Object o) {
			return mQueue.contains(o);
		}

		@Override
		public boolean containsAll(Collection<?> arg0) {
			return mQueue.containsAll(arg0);
		}

		@Override
		public boolean isEmpty() {
			return mQueue.isEmpty();
		}

		@Override
		public Iterator<E> iterator() {
			return mQueue.iterator();
		}

		@Override
		public boolean remove(Object arg0) {
			return mQueue.remove(arg0);
		}

		@Override
		public boolean removeAll(Collection<?> arg0) {
			return mQueue.removeAll(arg0);
		}

		@Override
		public boolean retainAll(Collection<?> arg0) {
			return mQueue.retainAll(arg0);
		}

		@Override
		public int size() {
			return mQueue.size();
		}

		@Override
		public Object[] toArray() {
			return mQueue.toArray();
		}

		@Override
		public <T> T[] toArray(T[] arg0) {
			
			return mQueue.toArray(arg0);
		}

		@Override
		public boolean add(E arg0) {
			// Unlike offer, add evicts the head whatever its type.
			if(mQueue.size()>=mLimit){
				mQueue.poll();
			}
			return mQueue.add(arg0);
		}

		@Override
		public E element() {
			return mQueue.element();
		}

		@Override
		public boolean offer(E arg0) {
			// Example with limit 8 and queue [L, A, B, …] where L is type 1: L is polled and
			// re-offered at the tail, then A is polled, leaving 7 entries before the new one is
			// added. The cast assumes the element type is WeatherModel.
			if(mQueue.size()>=mLimit){
				// when full, a location entry at the head is kept and the next entry is evicted instead
				E firstItem=mQueue.poll();
				if(firstItem!=null){
					WeatherModel firstModel = (WeatherModel)firstItem;
					if(firstModel.getmType()==1){
						mQueue.offer(firstItem);
						mQueue.poll();
					}
				}
				
			}	
			return mQueue.offer(arg0);
		}

		@Override
		public E peek() {
			return mQueue.peek();
		}

		@Override
		public E poll() {
			return mQueue.poll();
		}

		@Override
		public E remove() {
			return mQueue.remove();
		}
	}

	
	
}
