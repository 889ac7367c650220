/*
 * Keeps a sliding window of recent frame-rate samples in a shared instance and reports the
 * minimum, maximum, mean and population standard deviation over it. addSample appends a sample and
 * drops the oldest once the window exceeds maxSamples (30 by default). Every statistic returns 0
 * on an empty window.
 */
package com.belratix.dolphin.drive;

import java.util.Vector;

public class FpsTracker {
	public static final int DEFAULT_SAMPLES = 30;
	public static final FpsTracker instance = new FpsTracker();
	
	Vector<Float> fpsSamples = new Vector<Float>();
	int maxSamples=DEFAULT_SAMPLES;
	
	/**
	 * Existing samples are not trimmed here; after lowering the limit, each later addSample
	 * removes only one old sample.
	 */
	public void setMaxSamples(int maxSamples_) {
		maxSamples = maxSamples_;
	}
	
	public int sampleCount() {
		return fpsSamples.size();
	}
	
	public void addSample(float fps) {
		fpsSamples.add(new Float(fps));
		if (fpsSamples.size() > maxSamples)
			fpsSamples.remove(0);
	}
	
	public float lowest() {
		if (fpsSamples.size() == 0) {
			return 0.0f;
		} else {
			float min = fpsSamples.get(0);
			for (Float f : fpsSamples) {
				min = Math.min(min, f);
			}
			
			return min;
		}
	}
	
	public float highest() {
		if (fpsSamples.size() == 0) {
			return 0.0f;
		} else {
			float max = fpsSamples.get(0);
			for (Float f : fpsSamples) {
				max = Math.max(max, f);
			}
			
			return max;
		}
	}
	
	public float average() {
		if (fpsSamples.size() == 0) {
			return 0.0f;
		} else {
			float sum = 0.0f;
			for (Float f : fpsSamples) {
				sum += f;
			}
			
			return sum / fpsSamples.size();
		}
	}
	
	public float standardDeviation() {
		if (fpsSamples.size() == 0) {
			return 0.0f;
		} else {
			float stdev = 0.0f;
			float average = average();
			for (Float f : fpsSamples) {
				stdev += (f - average) * (f - average);
			}
			
			// Divides by n rather than n-1; samples 28 and 32 give mean 30 and sqrt((4+4)/2) = 2.
			return (float)Math.sqrt(stdev / fpsSamples.size());
		}
	}
}
