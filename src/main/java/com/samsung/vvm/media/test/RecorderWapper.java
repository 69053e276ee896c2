package com.samsung.vvm.media.test;

import android.os.Parcel;
import android.os.Parcelable;

import com.samsung.vvm.media.IRecorder;

/**
 * Wraps a recorder reference so it can be stored in a Bundle. writeToParcel writes nothing, so the
 * recorder is carried only by the mRecorder field.
 */
public class RecorderWapper implements Parcelable {

	public IRecorder mRecorder;

	private RecorderWapper() {

	}

	public RecorderWapper(IRecorder recorder) {
		mRecorder = recorder;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}

	public static final Parcelable.Creator<RecorderWapper> CREATOR = new Parcelable.Creator<RecorderWapper>() {
		public RecorderWapper createFromParcel(Parcel in) {
			return new RecorderWapper(in);
		}

		public RecorderWapper[] newArray(int size) {
			return new RecorderWapper[size];
		}
	};

	protected RecorderWapper(Parcel in) {
		/*
		 * Nothing is read from the parcel; the recorder reference is only set through the
		 * constructor that takes the recorder.
		 */
	}
}
