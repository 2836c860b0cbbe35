package com.brivono.fs.trframework;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import unnamed.JsonUtils2;
import unnamed.ParcelJsonUtils;
import unnamed.ReportableRecord;

/**
 * Wall-clock start and end marks in milliseconds; 0 means that mark has not been set.
 */
public class ElapsedTimer implements ReportableRecord, Parcelable {
	
	// ******************** Fields ********************
	
	public long startTime;
	public long endTime;
	
	
	
	
	// ******************** Properties ********************
	
	/**
	 * Gets the millisecond difference between the start and end times.
	 * @return The millisecond difference between the start and end times.
	 */
	public long getDurationMillis() {
		// Returns 0 while either mark is unset. Start 1000 and end 1500 give 500, and an end
		// marked before the start gives a negative value.
		if (startTime != 0L && endTime != 0L) {
			return endTime - startTime;
		}
		return 0;
	}

	
	// ******************** Constructors ********************
	
	/**
	 * Creates a new <code>ElapsedTimer</code>.
	 */
	public ElapsedTimer() {
		super();
	}
	
	
	
	
	// ******************** Public Methods ********************
	
	/**
	 * Marks the start time. 
	 */
	public void markStartNow() {
		markStart(true);
	}
	
	/**
	 * Marks the start time if not already set, or if the forceUpdate parameter is <code>true</code>.
	 * @param forceUpdate - Whether or not the time should be set even if it is already set.
	 */
	public void markStart(boolean forceUpdate) {
		// With forceUpdate false, only the first call sets the mark.
		if (startTime == 0 || forceUpdate) {
			startTime = System.currentTimeMillis();
		}
	}
	
	/**
	 * Marks the end time, regardless of whether or not it is already set.
	 */
	public void markEndNow() {
		markEnd(true);
	}
	
	/**
	 * Marks the end time if not already set, or if the forceUpdate parameter is <code>true</code>.
	 * @param forceUpdate - Whether or not the time should be set even if it is already set.
	 */
	public void markEnd(boolean forceUpdate) {
		if (endTime == 0 || forceUpdate) {
			endTime = System.currentTimeMillis();
		}
	}
	
	
	
	
	// ******************** ReportableRecord ********************
	
	public enum TimeMark {
		startTime,
		endTime
	}
	
	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		// The keys are the enum constant names, which fromJson reads back through name(); renaming
		// a TimeMark constant breaks JSON written earlier.
		JsonUtils2.put(json, TimeMark.startTime, startTime);
		JsonUtils2.put(json, TimeMark.endTime, endTime);
		return json;
	}

	@Override
	public void fromJson(JSONObject json) {
		startTime = JsonUtils2.getLong(json, TimeMark.startTime.name());
		endTime = JsonUtils2.getLong(json, TimeMark.endTime.name());
	}

	
	
	
	// ******************** Parcelable Support ********************
	
	public ElapsedTimer(Parcel in) {
		super();
		// Fields are filled through ParcelJsonUtils, so this must stay in step with writeParcel.
		readParcel(in);
	}
	

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		writeParcel(dest, flags);
	}

	@Override
	public void writeParcel(Parcel dest, int flags) {
		ParcelJsonUtils.writeToParcel(this, dest, flags);
	}

	@Override
	public void readParcel(Parcel in) {
		ParcelJsonUtils.readFromParcel(this, in);
	}

	/**
	 * Parcelable requires this; each instance is rebuilt through the Parcel constructor.
	 */
	public static final Parcelable.Creator<ElapsedTimer> CREATOR = new Parcelable.Creator<ElapsedTimer>() {
		@Override
		public ElapsedTimer createFromParcel(Parcel in) {
			return new ElapsedTimer(in);
		}
		@Override
		public ElapsedTimer[] newArray(int size) {
			return new ElapsedTimer[size];
		}
	};

	
}
